// Stand-in for the QQ connect SDK. It plays the QQ app on this device: every share to QQ or Qzone
// is answered as a user who shared would, with onComplete on the main thread.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        // Nothing is launched and params are never read, so share content is not validated; the QQ
        // SDK opens QQ with them.
        answer(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        answer(listener);
    }

    /** The answer went straight to the listener, so no activity result carries one. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    private void answer(final IUiListener listener) {
        if (listener == null) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject response = new JSONObject();
                try {
                    response.put("ret", 0);
                } catch (JSONException e) {
                    // Cannot happen with a constant key and value.
                }
                listener.onComplete(response);
            }
        });
    }
}
