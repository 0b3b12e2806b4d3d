// Stand-in for the Weibo SDK: the app key, redirect URL and scope an authorization asks for.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    private final String mAppKey;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        // The redirect URL and scope are dropped, where the Weibo SDK keeps them.
        mAppKey = appKey;
    }

    public String getAppKey() {
        return mAppKey;
    }
}
