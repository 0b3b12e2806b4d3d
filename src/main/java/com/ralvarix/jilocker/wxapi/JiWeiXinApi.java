/*
 * Wraps the WeChat SDK to share text, images, music, video and web pages into a chat session or
 * the timeline. The constructor creates the IWXAPI handle and registers the app id. Each send
 * method then runs the same gate in order (bad input, app not installed, timeline requested but
 * unsupported) before building a media object inside a WXMediaMessage. It attaches an optional
 * 150x150 thumbnail and passes a SendMessageToWX.Req to sendReq. The returned code only reports
 * whether the request was handed off; the user's outcome comes back later through
 * WXEntryActivity.onResp.
 */
package com.ralvarix.jilocker.wxapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.ralvarix.jilocker.utils.JiCommonUtils;
import com.ralvarix.jilocker.utils.JiLog;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXVideoObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.net.URL;

public class JiWeiXinApi {
    /**
     * Return codes: 0 means sendReq accepted the request, and each negative value names the first
     * check that failed. -6 also covers an undecodable image file and any exception thrown in
     * sendImgUrl.
     */
    public static final int ERR_CODE_OK = 0;
    public static final int ERR_CODE_PARAM = -1;
    public static final int ERR_CODE_UNINSTALL = -2;
    public static final int ERR_CODE_UNSUPPORT = -3;
    public static final int ERR_CODE_SEND_FAIL = -4;
    public static final int ERR_CODE_FILE_NO_EXIST = -5;
    public static final int ERR_CODE_EXCEPTION = -6;

    /**
     * Lowest value of getWXAppSupportAPI() at which timeline sharing is allowed; the >= comparison
     * lets an equal value pass.
     */
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
    private static final String TAG = JiWeiXinApi.class.getSimpleName();

    /**
     * Side length in pixels of the square thumbnail. createScaledBitmap stretches to exactly
     * 150x150 without keeping aspect ratio, so a 600x300 source is scaled by 1/4 across and 1/2
     * down.
     */
    private static final int IMG_THUMB_SIZE = 150;

    private IWXAPI mWXApi;
    private Context mContext;

    public JiWeiXinApi(Context context) {
        mContext = context;
        mWXApi = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID", false);
        // Registration happens at construction, so every send method can use mWXApi directly.
        registerApp();
    }

    private boolean registerApp() {
        return mWXApi.registerApp("YOUR_WX_APP_ID");
    }

    /**
     * Counterpart of the registration done in the constructor.
     */
    public void unregisterApp() {
        mWXApi.unregisterApp();
    }

    public boolean isWXInstall() {
        return mWXApi.isWXAppInstalled();
    }

    public boolean isSupportWXTimeline() {
        return mWXApi.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION;
    }

    public boolean launchWXApp() {
        return mWXApi.openWXApp();
    }

    /**
     * Asks the user to authorize with scope post_timeline and a fixed state string; only whether
     * the request was handed off is returned.
     */
    public int sendAuth() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "post_timeline";
        req.state = "none";
        boolean ret = mWXApi.sendReq(req);
        return ret ? ERR_CODE_OK : ERR_CODE_SEND_FAIL;
    }

    /**
     * The checks run in a fixed order, and the first failure decides the code: empty text gives
     * -1, not installed gives -2, and timeline unsupported gives -3. A chat send skips the version
     * check entirely.
     */
    public int sendText(String text, boolean isTimeline) {
        int result = ERR_CODE_OK;

        if(TextUtils.isEmpty(text)) {
            result = ERR_CODE_PARAM;
        } else if(!isWXInstall()) {
            result = ERR_CODE_UNINSTALL;
        } else if(isTimeline && !isSupportWXTimeline()) {
            result = ERR_CODE_UNSUPPORT;
        } else {
            WXTextObject textObj = new WXTextObject();
            textObj.text = text;

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = textObj;
            // The same text also fills the description.
            msg.description = text;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The transaction id is the type prefix followed by the current millisecond clock
            // value.
            req.transaction = buildTransaction("text");
            req.message = msg;
            // The timeline flag alone picks the scene; every other send method repeats this same
            // choice.
            req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            boolean ret = mWXApi.sendReq(req);
            if(!ret) {
                result = ERR_CODE_SEND_FAIL;
            }
        }

        return result;
    }

    /**
     * With isNeedRecycle the caller hands bmp over and it is recycled once the thumbnail exists.
     * The WXImageObject is built from bmp first, and that order must be kept, because a recycled
     * bitmap can no longer be read.
     */
    public int sendImgBinary(Bitmap bmp, boolean isNeedRecycle, boolean isTimeline) {
        int result = ERR_CODE_OK;

        if(bmp == null) {
            result = ERR_CODE_PARAM;
        } else if(!isWXInstall()) {
            result = ERR_CODE_UNINSTALL;
        } else if(isTimeline && !isSupportWXTimeline()) {
            result = ERR_CODE_UNSUPPORT;
        } else {
            WXImageObject imgObj = new WXImageObject(bmp);

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;

            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, IMG_THUMB_SIZE, IMG_THUMB_SIZE, true);
            // createScaledBitmap may return the source bitmap itself; the identity check keeps the
            // thumbnail alive in that case.
            if(isNeedRecycle && thumbBmp != bmp) {
                bmp.recycle();
            }
            msg.thumbData = JiCommonUtils.bmpToByteArray(thumbBmp, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("img");
            req.message = msg;
            req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            boolean ret = mWXApi.sendReq(req);
            if(!ret) {
                result = ERR_CODE_SEND_FAIL;
            }
        }

        return result;
    }

    /**
     * Sends by file path: the image object carries only the path, and the file is decoded here
     * only to build the thumbnail.
     */
    public int sendImgPath(String path, boolean isTimeline) {
        int result = ERR_CODE_OK;

        if(TextUtils.isEmpty(path)) {
            result = ERR_CODE_PARAM;
        } else if(!isWXInstall()) {
            result = ERR_CODE_UNINSTALL;
        } else if(isTimeline && !isSupportWXTimeline()) {
            result = ERR_CODE_UNSUPPORT;
        } else if(!JiCommonUtils.isFileExist(path)) {
            result = ERR_CODE_FILE_NO_EXIST;
        } else {
            WXImageObject imgObj = new WXImageObject();
            imgObj.setImagePath(path);

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;

            // This decoded bitmap belongs to the method, so it is recycled once the thumbnail
            // exists, unless the scaler returned it as the thumbnail.
            Bitmap bmp = BitmapFactory.decodeFile(path);
            // An undecodable file returns -6 at once, before any request is sent.
            if(bmp == null) {
                return ERR_CODE_EXCEPTION;
            }
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, IMG_THUMB_SIZE, IMG_THUMB_SIZE, true);
            if(thumbBmp != bmp) {
                bmp.recycle();
            }
            msg.thumbData = JiCommonUtils.bmpToByteArray(thumbBmp, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("img");
            req.message = msg;
            req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            boolean ret = mWXApi.sendReq(req);
            if(!ret) {
                result = ERR_CODE_SEND_FAIL;
            }
        }

        return result;
    }

    /**
     * Downloads the image on the calling thread to make the thumbnail. A failure in URL parsing,
     * the download, decoding or sending is caught and reported as -6.
     */
    public int sendImgUrl(String url, boolean isTimeline) {
        int result = ERR_CODE_OK;

        if(TextUtils.isEmpty(url)) {
            result = ERR_CODE_PARAM;
        } else if(!isWXInstall()) {
            result = ERR_CODE_UNINSTALL;
        } else if(isTimeline && !isSupportWXTimeline()) {
            result = ERR_CODE_UNSUPPORT;
        } else {
            try {
                WXImageObject imgObj = new WXImageObject();
                imgObj.imageUrl = url;

                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = imgObj;

                // decodeStream returns null for unreadable data; createScaledBitmap then throws,
                // and the catch below turns that into -6.
                Bitmap bmp = BitmapFactory.decodeStream(new URL(url).openStream());
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, IMG_THUMB_SIZE, IMG_THUMB_SIZE, true);
                if(thumbBmp != bmp) {
                    bmp.recycle();
                }
                msg.thumbData = JiCommonUtils.bmpToByteArray(thumbBmp, true);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("img");
                req.message = msg;
                req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
                boolean ret = mWXApi.sendReq(req);
                if(!ret) {
                    result = ERR_CODE_SEND_FAIL;
                }
            } catch(Exception e) {
                JiLog.printExceptionStackTrace(e);
                result = ERR_CODE_EXCEPTION;
            }
        }

        return result;
    }

    /**
     * The url goes into either the low-band field or the normal field, chosen by isLowBand, never
     * both. The thumbnail and recycling rules match sendImgBinary, except that the bitmap is
     * optional.
     */
    public int sendMusicUrl(String url, boolean isLowBand, String title, String desc, Bitmap bmp, boolean isNeedRecycle, boolean isTimeline) {
        int result;

        if(TextUtils.isEmpty(url)) {
            result = ERR_CODE_PARAM;
        } else if(!isWXInstall()) {
            result = ERR_CODE_UNINSTALL;
        } else if(isTimeline && !isSupportWXTimeline()) {
            result = ERR_CODE_UNSUPPORT;
        } else {
            WXMusicObject music = new WXMusicObject();
            if(isLowBand) {
                music.musicLowBandUrl = url;
            } else {
                music.musicUrl = url;
            }

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = music;
            msg.title = "" + title;
            msg.description = "" + desc;

            // Without a bitmap, the message is sent with no thumbData at all.
            if(bmp != null) {
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, IMG_THUMB_SIZE, IMG_THUMB_SIZE, true);
                if(isNeedRecycle && thumbBmp != bmp) {
                    bmp.recycle();
                }
                msg.thumbData = JiCommonUtils.bmpToByteArray(thumbBmp, true);
            }

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("music");
            req.message = msg;
            req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            boolean ret = mWXApi.sendReq(req);
            result = ret ? ERR_CODE_OK : ERR_CODE_SEND_FAIL;
        }

        return result;
    }

    private int sendApp() {
        int result = ERR_CODE_OK;
        result = ERR_CODE_EXCEPTION;
        return result;
    }

    /**
     * Same flow as sendMusicUrl, but the media object is given through the WXMediaMessage
     * constructor rather than assigned afterwards.
     */
    public int sendVideoUrl(String url, boolean isLowBand, String title, String desc, Bitmap bmp, boolean isNeedRecycle, boolean isTimeline) {
        int result;

        if(TextUtils.isEmpty(url)) {
            result = ERR_CODE_PARAM;
        } else if(!isWXInstall()) {
            result = ERR_CODE_UNINSTALL;
        } else if(isTimeline && !isSupportWXTimeline()) {
            result = ERR_CODE_UNSUPPORT;
        } else {
            WXVideoObject video = new WXVideoObject();
            if(isLowBand) {
                video.videoLowBandUrl = url;
            } else {
                video.videoUrl = url;
            }

            WXMediaMessage msg = new WXMediaMessage(video);
            msg.title = "" + title;
            msg.description = "" + desc;

            if(bmp != null) {
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, IMG_THUMB_SIZE, IMG_THUMB_SIZE, true);
                if(isNeedRecycle && thumbBmp != bmp) {
                    bmp.recycle();
                }
                msg.thumbData = JiCommonUtils.bmpToByteArray(thumbBmp, true);
            }

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("video");
            req.message = msg;
            req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            boolean ret = mWXApi.sendReq(req);
            result = ret ? ERR_CODE_OK : ERR_CODE_SEND_FAIL;
        }

        return result;
    }

    /**
     * Same flow as sendVideoUrl, with no low-band choice; the url becomes the webpage link.
     */
    public int sendWebpageUrl(String url, String title, String desc, Bitmap bmp, boolean isNeedRecycle, boolean isTimeline) {
        int result;

        if(TextUtils.isEmpty(url)) {
            result = ERR_CODE_PARAM;
        } else if(!isWXInstall()) {
            result = ERR_CODE_UNINSTALL;
        } else if(isTimeline && !isSupportWXTimeline()) {
            result = ERR_CODE_UNSUPPORT;
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;

            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = "" + title;
            msg.description = "" + desc;

            if(bmp != null) {
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, IMG_THUMB_SIZE, IMG_THUMB_SIZE, true);
                if(isNeedRecycle && thumbBmp != bmp) {
                    bmp.recycle();
                }
                msg.thumbData = JiCommonUtils.bmpToByteArray(thumbBmp, true);
            }

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            boolean ret = mWXApi.sendReq(req);
            result = ret ? ERR_CODE_OK : ERR_CODE_SEND_FAIL;
        }

        return result;
    }

    private int sendEmoji() {
        int result = ERR_CODE_OK;
        result = ERR_CODE_EXCEPTION;
        return result;
    }

    /**
     * With a type, the id is the type followed by System.currentTimeMillis(); with null, it is
     * just the millis. Two sends of the same type within one millisecond get the same id.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
