// Stand-in for the QQ connect SDK: receives the outcome of a QQ or Qzone share.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
