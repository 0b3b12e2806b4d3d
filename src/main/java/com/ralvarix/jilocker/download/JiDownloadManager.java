/*
 * Passes each download request straight to one xUtils HttpUtils and logs it. HttpUtils runs the
 * transfer and reports progress and the result to the caller's RequestCallBack. JiDownloadService
 * creates the single instance.
 */
package com.ralvarix.jilocker.download;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.ralvarix.jilocker.utils.JiLog;

import java.io.File;

/**
 * Starts file downloads (APKs of tasks and of the app's own updates) through xUtils' HttpUtils;
 * the caller's callback gets the progress and the result. No download list is kept: no screen
 * reads one.
 */
public class JiDownloadManager {

    public static final String TAG = JiDownloadManager.class.getSimpleName();

    /**
     * Only one manager exists, so every download in the app shares this HttpUtils and its
     * settings.
     */
    private final HttpUtils mHttpUtils = new HttpUtils();

    /**
     * Package-private, so only code in this package, JiDownloadService, creates it.
     */
    JiDownloadManager() {
    }

    /**
     * Downloads url to target.
     *
     * @param url        Remote file.
     * @param fileName   Name shown for the download.
     * @param target     Full local path.
     * @param adId       The task's ad id; 0 for the app's own update.
     * @param autoResume Continue a partial file at target.
     * @param autoRename Rename to the server's file name.
     * @param isVisible  true when the user asked for it, false for a silent background download.
     * @param callback   Progress and result.
     * @throws DbException Declared for the callers' sake: with no stored list nothing throws it.
     */
    public void addNewDownload(String url, String fileName, String target, int adId,
                               boolean autoResume, boolean autoRename, boolean isVisible,
                               RequestCallBack<File> callback) throws DbException {
        JiLog.key(TAG, "addNewDownload | name=" + fileName + ", adId=" + adId + ", visible="
                + isVisible + ", url=" + url + ", target=" + target);
        // fileName, adId and isVisible only reach the log; url, target, autoResume and autoRename
        // go to HttpUtils. The call returns at once, and the value that download returns is not
        // kept.
        mHttpUtils.download(url, target, autoResume, autoRename, callback);
    }
}
