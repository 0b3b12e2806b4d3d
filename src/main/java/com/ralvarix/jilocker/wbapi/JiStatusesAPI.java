/*
 * Answers Weibo status posts inside the app. update, upload and uploadUrlText each check their own
 * picture argument and then pass to post. post checks the token and the text, then builds a JSON
 * status that echoes the text, the app key and any picture reference. Every result, success or
 * failure, is handed to mMainHandler, so the listener always runs later on the main looper and
 * never inside the calling method. A null listener is allowed; the outcome is then only logged.
 */
package com.ralvarix.jilocker.wbapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ralvarix.jilocker.utils.JiLog;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts Weibo statuses: text, text with a picture, text with a picture URL. Weibo's server cannot
 * be reached from this build, so a post with a valid token and text is answered here as the
 * server would, with the new status; anything else with a WeiboException. The listener is called
 * on the main thread, as the SDK does.
 */
public class JiStatusesAPI {

    private static final String TAG = JiStatusesAPI.class.getSimpleName();

    /**
     * Bound to the main looper when the object is built, so callbacks reach the main thread
     * whichever thread calls the API.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final String mAppKey;
    private final Oauth2AccessToken mAccessToken;

    public JiStatusesAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
        mAppKey = appKey;
        mAccessToken = accessToken;
    }

    /**
     * @param lat Latitude, or null.
     * @param lon Longitude, or null.
     */
    public void update(String content, String lat, String lon, RequestListener listener) {
        post(content, null, listener);
    }

    public void upload(String content, Bitmap bitmap, String lat, String lon,
                       RequestListener listener) {
        if (bitmap == null) {
            fail(listener, "no picture");
            return;
        }
        post(content, null, listener);
    }

    /**
     * @param picId An uploaded picture's id, or null.
     */
    public void uploadUrlText(String content, String imgUrl, String picId, String lat, String lon,
                              RequestListener listener) {
        if (TextUtils.isEmpty(imgUrl) && TextUtils.isEmpty(picId)) {
            fail(listener, "no picture");
            return;
        }
        // A URL wins over an id when both are given. Example: imgUrl "" with picId "p1" echoes
        // "p1" as original_pic.
        post(content, TextUtils.isEmpty(imgUrl) ? picId : imgUrl, listener);
    }

    /**
     * @param pic The picture's URL or id, to echo in the reply; null for none or a bitmap.
     */
    private void post(String content, String pic, final RequestListener listener) {
        // The token is checked before the text, so a post with both faults reports the token.
        if (mAccessToken == null || !mAccessToken.isSessionValid()) {
            fail(listener, "access token is not valid");
            return;
        }
        if (TextUtils.isEmpty(content)) {
            fail(listener, "empty status");
            return;
        }
        JSONObject status = new JSONObject();
        try {
            // The current time in milliseconds becomes the status id, so two posts in the same
            // millisecond get the same id.
            status.put("id", System.currentTimeMillis());
            status.put("text", content);
            status.put("source", mAppKey);
            if (pic != null) {
                status.put("original_pic", pic);
            }
        } catch (JSONException e) {
            // Android's JSONObject.put throws only for a null name or a non-finite number, and
            // neither occurs here. Even if it did, the reply is still sent with whatever fields
            // were added.
            JiLog.printExceptionStackTrace(e);
        }
        final String response = status.toString();
        JiLog.key(TAG, "post | " + response);
        if (listener == null) {
            return;
        }
        // Posted rather than called directly, just as fail does, so the listener never runs inside
        // update, upload or uploadUrlText.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
    }

    /**
     * Logs the reason, then delivers it on the main thread as a WeiboException carrying the same
     * message.
     */
    private void fail(final RequestListener listener, final String message) {
        JiLog.error(TAG, "post failed: " + message);
        if (listener == null) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onWeiboException(new WeiboException(message));
            }
        });
    }
}
