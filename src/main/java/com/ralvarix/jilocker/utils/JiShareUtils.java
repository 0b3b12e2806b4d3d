/*
 * Builds share requests for one JiAppInfoData to each network and reports the answers back through
 * static listeners. All state is static: a QQ SDK instance made once, the JiWeiBoApi of the latest
 * Weibo share, the latest share screen's listeners and a Weibo share held while authorization
 * runs. The calling activity must pass its onActivityResult to onActivityResultQQ and
 * onActivityResultWeiBo, because the QQ and Weibo answers arrive there. Pictures come from
 * getThumbPath and getThumb: the stored icon file for a shared item, the app icon for the invite.
 */
package com.ralvarix.jilocker.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.config.JiConsts;
import com.ralvarix.jilocker.provider.JiAppInfoData;
import com.ralvarix.jilocker.wbapi.JiWeiBoApi;
import com.ralvarix.jilocker.wxapi.JiWeiXinApi;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

/**
 * Shares a web page (goUrl, title, introduction, picture) to WeChat, QQ, Qzone or Weibo. WeChat
 * and Weibo go through JiWeiXinApi and JiWeiBoApi; QQ through the QQ SDK. WeChat answers in
 * WXEntryActivity, QQ and Weibo through the listeners set here.
 */
public class JiShareUtils {

    private static final String TAG = JiShareUtils.class.getSimpleName();

    public static final int RESULT_OK = 0;
    /**
     * doWebShareWeiBo also returns this for any Weibo error after its arguments were accepted.
     */
    public static final int RESULT_PARAM = -1;
    /**
     * Weibo is authorizing first; the share follows, so the caller should stay open.
     */
    public static final int RESULT_WAIT = 1;

    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    // Bundle keys and values of the QQ SDK's share requests.
    private static final String QQ_KEY_TYPE = "req_type";
    private static final int QQ_TYPE_DEFAULT = 1;
    private static final int QZONE_TYPE_IMAGE_TEXT = 1;
    private static final String QQ_TITLE = "title";
    private static final String QQ_SUMMARY = "summary";
    private static final String QQ_TARGET_URL = "targetUrl";
    private static final String QQ_IMAGE_URL = "imageUrl";
    private static final String QQ_IMAGE_LOCAL_URL = "imageLocalUrl";

    /**
     * Decode size of a thumbnail; WeChat scales it to 150x150 anyway.
     */
    private static final int THUMB_SIZE = 150;

    public interface OnQQShareListener {
        void onQQShareComplete(boolean isQzone);

        void onQQShareError(UiError uiError);

        void onQQShareCancel();
    }

    public interface OnWeiBoShareListener {
        void onWeiBoAuthorizeCancel();

        void onWeiBoAuthorizeException(WeiboException e);

        void onWeiBoShareComplete();

        void onWeiBoShareException(WeiboException e);
    }

    /**
     * Static, like WXEntryActivity's listener: the answer may come after the sharing screen has
     * asked to finish. Each share screen replaces the previous one.
     */
    private static OnQQShareListener sOnQQShareListener;
    private static OnWeiBoShareListener sOnWeiBoShareListener;

    /**
     * Made on the first QQ share with the application context and kept for the process.
     */
    private static Tencent sTencent;
    /**
     * Replaced by every Weibo share; onActivityResultWeiBo forwards results to the latest one.
     */
    private static JiWeiBoApi sWeiBoApi;

    /**
     * The Weibo share waiting for its authorization.
     */
    private static String sPendingWeiBoText;
    private static String sPendingWeiBoImgUrl;
    /**
     * Filled only when there is no picture URL, so shareWeiBo prefers the URL.
     */
    private static Bitmap sPendingWeiBoBitmap;

    public static void setOnQQShareListener(OnQQShareListener listener) {
        sOnQQShareListener = listener;
    }

    public static void setOnWeiBoShareListener(OnWeiBoShareListener listener) {
        sOnWeiBoShareListener = listener;
    }

    /**
     * @param isTimeline true for Moments, false for a chat.
     * @param from       The share screen's share_from (0 is the invite).
     * @return A JiWeiXinApi.ERR_CODE_* value; OK means WeChat took the request.
     */
    public static int doWebShareWeiXin(Context context, boolean isTimeline, int from,
                                       JiAppInfoData data) {
        if (context == null || data == null) {
            return RESULT_PARAM;
        }
        // A new JiWeiXinApi per share, and the thumbnail is decoded again on each call.
        JiWeiXinApi api = new JiWeiXinApi(context);
        int result = api.sendWebpageUrl(data.getGoUrl(), data.getTitle(), data.getIntroduction(),
                getThumb(context, from), true, isTimeline);
        JiLog.key(TAG, "doWebShareWeiXin | timeline=" + isTimeline + ", from=" + from
                + ", result=" + result);
        // The JiWeiXinApi code is passed on unchanged, unlike in the QQ and Weibo methods.
        return result;
    }

    /**
     * @param isQzone true for Qzone, false for a QQ chat.
     * @return RESULT_OK once the request is sent, RESULT_PARAM without an activity or data.
     */
    public static int doWebShareQQ(Context context, final boolean isQzone, int from,
                                   JiAppInfoData data) {
        // The QQ SDK shares from an activity, and an empty target URL is refused before the SDK
        // instance is created.
        if (!(context instanceof Activity) || data == null || TextUtils.isEmpty(data.getGoUrl())) {
            return RESULT_PARAM;
        }
        if (sTencent == null) {
            sTencent = Tencent.createInstance(QQ_APP_ID, context.getApplicationContext());
        }

        Bundle params = new Bundle();
        params.putString(QQ_TITLE, data.getTitle());
        params.putString(QQ_SUMMARY, data.getIntroduction());
        params.putString(QQ_TARGET_URL, data.getGoUrl());
        String localImg = getThumbPath(from);
        // The callbacks read the static listener when the answer arrives, so it reaches whichever
        // screen registered last.
        IUiListener listener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                if (sOnQQShareListener != null) {
                    sOnQQShareListener.onQQShareComplete(isQzone);
                }
            }

            @Override
            public void onError(UiError uiError) {
                if (sOnQQShareListener != null) {
                    sOnQQShareListener.onQQShareError(uiError);
                }
            }

            @Override
            public void onCancel() {
                if (sOnQQShareListener != null) {
                    sOnQQShareListener.onQQShareCancel();
                }
            }
        };
        if (isQzone) {
            params.putInt(QQ_KEY_TYPE, QZONE_TYPE_IMAGE_TEXT);
            // Qzone takes a list of pictures, local files or URLs.
            ArrayList<String> images = new ArrayList<>();
            // A stored icon file wins over the picture URL; with neither, the list is empty.
            if (localImg != null) {
                images.add(localImg);
            } else if (!TextUtils.isEmpty(data.getPicLUrl())) {
                images.add(data.getPicLUrl());
            }
            params.putStringArrayList(QQ_IMAGE_URL, images);
            sTencent.shareToQzone((Activity) context, params, listener);
        } else {
            params.putInt(QQ_KEY_TYPE, QQ_TYPE_DEFAULT);
            // A QQ chat takes one picture: the local file under its own key, else the URL.
            if (localImg != null) {
                params.putString(QQ_IMAGE_LOCAL_URL, localImg);
            } else if (!TextUtils.isEmpty(data.getPicLUrl())) {
                params.putString(QQ_IMAGE_URL, data.getPicLUrl());
            }
            sTencent.shareToQQ((Activity) context, params, listener);
        }
        JiLog.key(TAG, "doWebShareQQ | qzone=" + isQzone + ", from=" + from);
        return RESULT_OK;
    }

    /**
     * Posts "title url" with the picture (its URL, else the thumbnail).
     *
     * @return RESULT_OK once the post is sent, RESULT_WAIT while authorizing first (the post
     * follows), RESULT_PARAM without an activity or data.
     */
    public static int doWebShareWeiBo(Context context, int from, JiAppInfoData data) {
        if (!(context instanceof Activity) || data == null) {
            return RESULT_PARAM;
        }
        // Example: title Lock and URL u give Lock u; with only a URL the text is just u.
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(data.getTitle())) {
            text.append(data.getTitle());
        }
        if (!TextUtils.isEmpty(data.getGoUrl())) {
            if (text.length() > 0) {
                text.append(" ");
            }
            text.append(data.getGoUrl());
        }
        // Stored before sending, because an authorization in between resends the share from these
        // fields.
        sPendingWeiBoText = text.toString();
        sPendingWeiBoImgUrl = data.getPicLUrl();
        sPendingWeiBoBitmap = TextUtils.isEmpty(sPendingWeiBoImgUrl) ? getThumb(context, from) : null;

        // A new JiWeiBoApi bound to this activity, kept so onActivityResultWeiBo can hand it the
        // authorization answer.
        sWeiBoApi = new JiWeiBoApi((Activity) context, sWeiBoListener);
        int result = shareWeiBo();
        JiLog.key(TAG, "doWebShareWeiBo | from=" + from + ", result=" + result);
        return result;
    }

    public static void onActivityResultQQ(int requestCode, int resultCode, Intent data) {
        // Before the first QQ share there is no instance, and the result is ignored.
        if (sTencent != null) {
            sTencent.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void onActivityResultWeiBo(int requestCode, int resultCode, Intent data) {
        if (sWeiBoApi != null) {
            sWeiBoApi.getSsoHandler().authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Sends the pending Weibo share with the richest form it has.
     */
    private static int shareWeiBo() {
        int result;
        if (!TextUtils.isEmpty(sPendingWeiBoImgUrl)) {
            result = sWeiBoApi.shareSinaUrlText(sPendingWeiBoText, sPendingWeiBoImgUrl);
        } else if (sPendingWeiBoBitmap != null) {
            result = sWeiBoApi.shareSinaBitmapText(sPendingWeiBoText, sPendingWeiBoBitmap);
        } else {
            result = sWeiBoApi.shareSinaText(sPendingWeiBoText);
        }
        // While authorizing, the pending fields are kept for onAuthorizeComplete; any other
        // outcome clears them.
        if (result == JiWeiBoApi.ERR_CODE_WAIT_AUTHORIZE) {
            return RESULT_WAIT;
        }
        clearPendingWeiBo();
        return result == JiWeiBoApi.ERR_CODE_OK ? RESULT_OK : RESULT_PARAM;
    }

    private static void clearPendingWeiBo() {
        sPendingWeiBoText = null;
        sPendingWeiBoImgUrl = null;
        sPendingWeiBoBitmap = null;
    }

    /**
     * Turns JiWeiBoApi's callbacks into OnWeiBoShareListener calls; every end of authorization
     * other than success drops the pending share.
     */
    private static JiWeiBoApi.JiWeiBoListener sWeiBoListener = new JiWeiBoApi.JiWeiBoListener() {
        @Override
        public void onShareComplete() {
            if (sOnWeiBoShareListener != null) {
                sOnWeiBoShareListener.onWeiBoShareComplete();
            }
        }

        @Override
        public void onShareException(WeiboException e) {
            if (sOnWeiBoShareListener != null) {
                sOnWeiBoShareListener.onWeiBoShareException(e);
            }
        }

        /**
         * JiWeiBoApi drops the share while it authorizes: send it now.
         */
        @Override
        public void onAuthorizeComplete(boolean isSuccess) {
            // Success with nothing pending does nothing. A failed authorization clears the share
            // and is reported as an authorization exception.
            if (isSuccess && sWeiBoApi != null && sPendingWeiBoText != null) {
                shareWeiBo();
            } else if (!isSuccess) {
                clearPendingWeiBo();
                if (sOnWeiBoShareListener != null) {
                    sOnWeiBoShareListener.onWeiBoAuthorizeException(
                            new WeiboException("authorization gave no valid token"));
                }
            }
        }

        @Override
        public void onAuthorizeCancel() {
            clearPendingWeiBo();
            if (sOnWeiBoShareListener != null) {
                sOnWeiBoShareListener.onWeiBoAuthorizeCancel();
            }
        }

        @Override
        public void onAuthorizeException(WeiboException e) {
            clearPendingWeiBo();
            if (sOnWeiBoShareListener != null) {
                sOnWeiBoShareListener.onWeiBoAuthorizeException(e);
            }
        }
    };

    /**
     * The share screens leave the picture of the thing shared in TMP_ICON_IMG_FULL_PATH; the
     * invite (from 0) has none, so it gets the app icon.
     *
     * @return The file, or null when the app icon is to be used.
     */
    private static String getThumbPath(int from) {
        // Also null when the file is absent, so callers fall back to the app icon or to the
        // picture URL.
        if (from != 0 && JiCommonUtils.isFileExist(JiConsts.TMP_ICON_IMG_FULL_PATH)) {
            return JiConsts.TMP_ICON_IMG_FULL_PATH;
        }
        return null;
    }

    private static Bitmap getThumb(Context context, int from) {
        String path = getThumbPath(from);
        Bitmap bitmap = null;
        if (path != null) {
            // Decoded near THUMB_SIZE, so a large photo is not loaded at full size.
            bitmap = JiBitmapUtils.file2Bitmap(path, THUMB_SIZE, THUMB_SIZE);
        }
        // An absent or undecodable file falls back to the launcher icon at its own size.
        if (bitmap == null) {
            bitmap = JiBitmapUtils.resource2Bitmap(context.getResources(), R.mipmap.ic_launcher,
                    0, 0);
        }
        return bitmap;
    }
}
