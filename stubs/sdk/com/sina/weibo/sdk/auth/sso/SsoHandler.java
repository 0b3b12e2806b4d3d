// Stand-in for the Weibo SDK. It plays the Weibo app on this device: an authorization is granted
// at once, on the main thread, with a token valid for a day.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
    private static final String EXPIRES_IN_SECONDS = "86400";

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final AuthInfo mAuthInfo;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        mAuthInfo = authInfo;
    }

    public void authorize(final WeiboAuthListener listener) {
        if (listener == null) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                Bundle values = new Bundle();
                // Every authorization gets uid 1 and a token built from the app key, where Weibo
                // returns the signed-in user's id and a server-issued token.
                values.putString(Oauth2AccessToken.KEY_UID, "1");
                values.putString(Oauth2AccessToken.KEY_ACCESS_TOKEN, "token-" + mAuthInfo.getAppKey());
                values.putString(Oauth2AccessToken.KEY_EXPIRES_IN, EXPIRES_IN_SECONDS);
                listener.onComplete(values);
            }
        });
    }

    /** The answer went straight to the listener, so no activity result carries one. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
