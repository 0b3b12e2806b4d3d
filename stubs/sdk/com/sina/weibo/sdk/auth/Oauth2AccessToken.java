// Stand-in for the Weibo SDK: an OAuth 2 access token. The getters and setters let the app keep
// one between runs.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
    public static final String KEY_UID = "uid";
    public static final String KEY_ACCESS_TOKEN = "access_token";
    /** Seconds from now. */
    public static final String KEY_EXPIRES_IN = "expires_in";

    private String mUid = "";
    private String mToken = "";
    /** Absolute time in milliseconds. */
    private long mExpiresTime;

    public Oauth2AccessToken() {
    }

    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        Oauth2AccessToken token = new Oauth2AccessToken();
        // A null bundle still gives an empty token in this stub, unlike the Weibo SDK, which
        // returns null for it.
        if (values != null) {
            token.setUid(values.getString(KEY_UID, ""));
            token.setToken(values.getString(KEY_ACCESS_TOKEN, ""));
            try {
                long expiresIn = Long.parseLong(values.getString(KEY_EXPIRES_IN, "0"));
                token.setExpiresTime(System.currentTimeMillis() + expiresIn * 1000);
            } catch (NumberFormatException e) {
                token.setExpiresTime(0);
            }
        }
        return token;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(mToken) && mExpiresTime > System.currentTimeMillis();
    }

    public String getUid() {
        return mUid;
    }

    public void setUid(String uid) {
        mUid = uid;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public long getExpiresTime() {
        return mExpiresTime;
    }

    public void setExpiresTime(long expiresTime) {
        mExpiresTime = expiresTime;
    }
}
