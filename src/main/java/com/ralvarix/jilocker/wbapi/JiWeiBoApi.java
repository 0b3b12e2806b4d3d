/*
 * Posts text, text with a bitmap, or text with an image URL to Weibo for the user, using an OAuth2
 * token kept by JiAccessTokenKeeper. Each public share call checks its input and trims the text to
 * 140 characters. It then looks for a stored valid token: with one it builds a JiStatusesAPI
 * request, and without one it starts SSO authorization and returns at once. Results arrive later
 * through the JiWeiBoListener callbacks, and the int return only says whether a post was started,
 * the input was rejected, or authorization is pending.
 */
package com.ralvarix.jilocker.wbapi;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralvarix.jilocker.utils.JiLog;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class JiWeiBoApi {
    /**
     * Return codes of the share methods. ERR_CODE_OK means a post request was started, not that it
     * succeeded. ERR_CODE_WAIT_AUTHORIZE means nothing was posted, and the caller must share again
     * once authorization completes.
     */
    public static final int ERR_CODE_OK = 0;
    public static final int ERR_CODE_PARAM = -1;
    public static final int ERR_CODE_WAIT_AUTHORIZE = 1;

    private static final String TAG = JiWeiBoApi.class.getName();
    private static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    private static final String SCOPE = "all";

    private Context mContext;
    private AuthInfo mAuthInfo;
    private SsoHandler mSsoHandler;
    /**
     * Token used by every post request; it is set by checkEnv() from storage or by a completed
     * authorization, and read by the doShareSina overloads.
     */
    private Oauth2AccessToken mAccessToken;
    /**
     * Optional; every callback checks it for null, so without a listener the outcomes are dropped.
     */
    private JiWeiBoListener mWeiBoListener;

    public interface JiWeiBoListener {
        public void onShareComplete();
        public void onShareException(WeiboException e);
        public void onAuthorizeComplete(boolean isSuccess);
        public void onAuthorizeCancel();
        public void onAuthorizeException(WeiboException e);
    }

    public JiWeiBoApi(Activity activity) {
        mContext = activity;
        mAuthInfo = new AuthInfo(mContext, "YOUR_WEIBO_APP_KEY", REDIRECT_URL, SCOPE);
        mSsoHandler = new SsoHandler((Activity)mContext, mAuthInfo);
    }

    public JiWeiBoApi(Activity activity, JiWeiBoListener listener) {
        this(activity);
        mWeiBoListener = listener;
    }

    public void setWeiBoListener(JiWeiBoListener listener) {
        mWeiBoListener = listener;
    }

    public SsoHandler getSsoHandler() {
        return mSsoHandler;
    }

    /**
     * Starts SSO login. A valid token is persisted, so the next share call's checkEnv() finds it,
     * but the share that triggered the login is not resent.
     */
    private void authorize() {
        mSsoHandler.authorize(new WeiboAuthListener() {
            @Override
            public void onComplete(Bundle values) {
                // mAccessToken is replaced even when the parsed token is invalid; only a valid one
                // is written to storage and reported as success.
                mAccessToken = Oauth2AccessToken.parseAccessToken(values);
                if(mAccessToken.isSessionValid()) {
                    JiAccessTokenKeeper.writeAccessToken(mContext, mAccessToken);
                    if(mWeiBoListener != null) {
                        mWeiBoListener.onAuthorizeComplete(true);
                    }
                } else {
                    if(mWeiBoListener != null) {
                        mWeiBoListener.onAuthorizeComplete(false);
                    }
                }
            }
            @Override
            public void onCancel() {
                if(mWeiBoListener != null) {
                    mWeiBoListener.onAuthorizeCancel();
                }
            }
            @Override
            public void onWeiboException(WeiboException e) {
                if(mWeiBoListener != null) {
                    mWeiBoListener.onAuthorizeException(e);
                }
            }
        });
    }

    private boolean checkEnv() {
        boolean result = false;
        // Reads the persisted token on every call, so a token saved by authorize() is picked up.
        // An invalid stored token leaves mAccessToken unchanged and returns false.
        Oauth2AccessToken token = JiAccessTokenKeeper.readAccessToken(mContext);
        if(token.isSessionValid()) {
            mAccessToken = token;
            result = true;
        }
        return result;
    }

    /**
     * Call only after checkEnv() returned true, since the request uses whatever mAccessToken holds
     * at that moment.
     */
    private void doShareSina(String content) {
        JiStatusesAPI statusesAPI = new JiStatusesAPI(mContext, "YOUR_WEIBO_APP_KEY", mAccessToken);
        statusesAPI.update(content, null, null, mRequestListener);
    }

    private void doShareSina(String content, Bitmap bitmap) {
        JiStatusesAPI statusesAPI = new JiStatusesAPI(mContext, "YOUR_WEIBO_APP_KEY", mAccessToken);
        statusesAPI.upload(content, bitmap, null, null, mRequestListener);
    }

    private void doShareSina(String content, String imgUrl) {
        JiStatusesAPI statusesAPI = new JiStatusesAPI(mContext, "YOUR_WEIBO_APP_KEY", mAccessToken);
        statusesAPI.uploadUrlText(content, imgUrl, null, null, null, mRequestListener);
    }

    /**
     * Shared by all three doShareSina variants. The response body is ignored; only success or the
     * exception reaches the listener.
     */
    private RequestListener mRequestListener = new RequestListener() {
        @Override
        public void onComplete(String response) {
            if(mWeiBoListener != null) {
                mWeiBoListener.onShareComplete();
            }
        }
        @Override
        public void onWeiboException(WeiboException e) {
            if(mWeiBoListener != null) {
                JiLog.printExceptionStackTrace(e);
                mWeiBoListener.onShareException(e);
            }
        }
    };

    public int shareSinaText(String content) {
        int result = ERR_CODE_OK;

        // TextUtils.isEmpty treats null as empty, so null content also returns ERR_CODE_PARAM
        // without touching the network.
        if(TextUtils.isEmpty(content)) {
            result = ERR_CODE_PARAM;
        } else {
            // Keeps the first 140 UTF-16 chars, so a 200-char text is posted as chars 0 to 139.
            if(content.length() > 140) {
                content = content.substring(0, 140);
            }
            if(checkEnv()) {
                doShareSina(content);
            } else {
                authorize();
                result = ERR_CODE_WAIT_AUTHORIZE;
            }
        }

        return result;
    }

    public int shareSinaBitmapText(String content, Bitmap bitmap) {
        // Unlike shareSinaText, starts from ERR_CODE_PARAM and leaves it only when both text and
        // bitmap are present. For example, valid text with a null bitmap returns -1.
        int result = ERR_CODE_PARAM;

        if(!TextUtils.isEmpty(content) && (bitmap != null)) {
            if(content.length() > 140) {
                content = content.substring(0, 140);
            }
            if(checkEnv()) {
                result = ERR_CODE_OK;
                doShareSina(content, bitmap);
            } else {
                authorize();
                result = ERR_CODE_WAIT_AUTHORIZE;
            }
        }

        return result;
    }

    public int shareSinaUrlText(String content, String imgUrl) {
        int result = ERR_CODE_PARAM;

        // Both the text and the image URL are required; if either is null or empty, the method
        // returns ERR_CODE_PARAM.
        if(!TextUtils.isEmpty(content) && !TextUtils.isEmpty(imgUrl)) {
            if(content.length() > 140) {
                content = content.substring(0, 140);
            }
            if(checkEnv()) {
                result = ERR_CODE_OK;
                doShareSina(content, imgUrl);
            } else {
                authorize();
                result = ERR_CODE_WAIT_AUTHORIZE;
            }
        }

        return result;

    }
}
