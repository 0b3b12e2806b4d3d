/*
 * Static helpers shared across the app. They cover network state from ConnectivityManager,
 * per-feature folders under the app's storage path and file copy, rename and delete. They also
 * launch other apps, add a launcher shortcut, switch logging, format times and check input. The
 * file helpers build on isFileExist, checkDirectory and inputStreamToFile, so one copy loop serves
 * streams, byte arrays, files and raw resources.
 */
package com.ralvarix.jilocker.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.TextUtils;

import com.ralvarix.jilocker.JiApplication;
import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.config.JiConsts;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

public class JiCommonUtils {
    public final static String TAG = JiCommonUtils.class.getSimpleName();

    //---------------------------------------------------------------------------------------------
    // network

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        // A null context falls back to the application context, so callers without one can still
        // ask.
        Context ctx = context == null ? JiApplication.getAppContext() : context;
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both come back as null, which the
        // callers read as not connected.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Any other connected type, such as mobile data, reads false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    //---------------------------------------------------------------------------------------------
    // paths

    public static boolean isExternalStorageWriteable() {
        // Only the fully mounted state counts; read-only media returns false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    private static String getAppPath(String name) {
        // Example: getAdImgPath() gives APP_INTERNAL_STORAGE_PATH, the separator and ad. The
        // folder is created on every call, so the caller can write into it at once.
        String path = JiConsts.APP_INTERNAL_STORAGE_PATH + File.separator + name;
        checkDirectory(path);
        return path;
    }

    public static String getAdImgPath() {
        return getAppPath("ad");
    }

    public static String getTaskImgPath() {
        return getAppPath("task");
    }

    public static String getApkPath() {
        return getAppPath("apk");
    }

    public static String getAvatarPath() {
        return getAppPath("avatar");
    }

    public static String getPhotoPicPath() {
        return getAppPath("photo");
    }

    //---------------------------------------------------------------------------------------------
    // files

    public static void checkDirectory(String path) {
        // Null or empty paths are ignored, and a failed mkdirs is not reported, so callers find
        // out only when writing fails.
        if (!TextUtils.isEmpty(path)) {
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
    }

    public static boolean isFileExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean deleteFile(String path) {
        // False for a missing file as well as for a failed delete.
        return isFileExist(path) && new File(path).delete();
    }

    public static boolean fileRename(String src, String dst) {
        // A missing source returns false without touching dst.
        return isFileExist(src) && new File(src).renameTo(new File(dst));
    }

    /**
     * The last part of a path or URL; without its extension when noExtension is set.
     */
    public static String extractFileName(String path, boolean noExtension) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        // Keeps everything after the last slash; with no slash, lastIndexOf gives -1 and the whole
        // string is kept. Example: dir/sub/pic.png gives pic.png, or pic without the extension. A
        // name like .nomedia has its dot at 0 and keeps it.
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return noExtension && dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * Once past the argument check, the input stream is closed in every case, so callers hand it
     * over and must not reuse it. The destination's folders are created and an existing file is
     * overwritten.
     */
    public static boolean inputStreamToFile(InputStream is, String dst) {
        if (is == null || TextUtils.isEmpty(dst)) {
            return false;
        }
        FileOutputStream os = null;
        try {
            File file = new File(dst);
            checkDirectory(file.getParent());
            os = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int len;
            while ((len = is.read(buf)) > 0) {
                os.write(buf, 0, len);
            }
            return true;
        } catch (Exception e) {
            JiLog.error(TAG, "inputStreamToFile failed: " + e.getMessage());
            return false;
        } finally {
            try {
                is.close();
                if (os != null) {
                    os.close();
                }
            } catch (Exception e) {
                JiLog.error(TAG, e.getMessage());
            }
        }
    }

    public static boolean stream2File(byte[] data, String dst) {
        return data != null && inputStreamToFile(new java.io.ByteArrayInputStream(data), dst);
    }

    public static boolean copyFile(String src, String dst) {
        try {
            // The input stream is opened only for an existing file; a failure to open it lands in
            // the catch.
            return isFileExist(src) && inputStreamToFile(new FileInputStream(src), dst);
        } catch (Exception e) {
            JiLog.error(TAG, "copyFile failed: " + e.getMessage());
            return false;
        }
    }

    public static boolean copyRawFile(Context context, int rawId, String dst) {
        // The raw resource stream is closed by inputStreamToFile.
        return inputStreamToFile(context.getResources().openRawResource(rawId), dst);
    }

    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect. Recycling comes after compress,
        // when the bytes are already in the buffer.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }

    //---------------------------------------------------------------------------------------------
    // apps

    public static boolean isAppInstalled(Context context, String pkg) {
        try {
            // Flags 0 asks only for the basic package record; a failed lookup means not installed.
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * @return 0 when the app was started, -1 when it is not installed or cannot start
     */
    public static int launcherApp(Context context, String pkg) {
        Intent intent = TextUtils.isEmpty(pkg) ? null : context.getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent == null) {
            return -1;
        }
        // NEW_TASK is needed when the context is not an activity, such as the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return 0;
    }

    public static void createDeskShortCut(String pkg, String className, Context context) {
        // The shortcut opens pkg's launch activity but carries this app's name and icon; without a
        // launch intent no shortcut is made.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(pkg);
        if (launch == null) {
            return;
        }
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // Asks the launcher not to add a second icon when one already exists.
        shortcut.putExtra("duplicate", false);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(context, R.mipmap.ic_launcher));
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
        context.sendBroadcast(shortcut);
    }

    //---------------------------------------------------------------------------------------------
    // misc

    public static void resetDebug() {
        // Full tracing in debug builds, logging off otherwise.
        if (JiConsts.DEBUG) {
            JiLog.openLog(JiLog.LEVEL_TRACE);
        } else {
            JiLog.closeLog();
        }
    }

    public static String formatTime(long time, String pattern) {
        // A new formatter per call, because SimpleDateFormat is not thread-safe. The output
        // follows the pattern and the default locale, and a bad pattern throws
        // IllegalArgumentException.
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    // A mainland mobile number: 11 digits starting with 1.
    public static boolean isLegalPhoneNum(String num) {
        return num != null && Pattern.matches("^1\\d{10}$", num);
    }

    // 6 to 16 letters or digits.
    public static boolean isLegalPsw(String psw) {
        return psw != null && Pattern.matches("^[A-Za-z0-9]{6,16}$", psw);
    }
}
