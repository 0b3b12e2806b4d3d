// Stand-in for the WeChat open SDK: the app's handle on the WeChat app.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    void unregisterApp();

    boolean isWXAppInstalled();

    int getWXAppSupportAPI();

    boolean openWXApp();

    /** Hands the request to WeChat; the answer arrives later in the app's WXEntryActivity. */
    boolean sendReq(BaseReq req);

    /** Passes an answer that WeChat delivered in this intent to the handler. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
