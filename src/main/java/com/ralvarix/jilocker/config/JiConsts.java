/*
 * Holds app-wide constants: a run-time debug switch, a build-time ad switch, file paths under one
 * folder on external storage, the lock-screen picture margins and the network type codes.
 */
package com.ralvarix.jilocker.config;

import android.os.Environment;

import com.ralvarix.jilocker.BuildConfig;

import java.io.File;

public class JiConsts {
    // Flipped at run time by the About screen.
    public static boolean DEBUG = BuildConfig.LOG_DEBUG;

    // Shows the bundled ad instead of the ad table (old ad API).
    public static final boolean IS_HIDE_JJC = false;

    /**
     * Computed once when the class loads, and every path below is built from it, so all of them
     * stay fixed for the life of the process.
     */
    public static final String APP_INTERNAL_STORAGE_PATH = Environment.getExternalStorageDirectory().getPath()
            + File.separator + "JiLocker";

    /**
     * Ends in a slash, so a file name can be appended directly.
     */
    public static final String CHINA_ADDR_DB_DIR = APP_INTERNAL_STORAGE_PATH + "/db/";

    public static final String PHOTO_PATH = APP_INTERNAL_STORAGE_PATH + "/avatar/avatar.jpg";

    public static final String SELF_APK_QR_CODE_FULL_PATH = APP_INTERNAL_STORAGE_PATH + "/temp/self_apk_qr.png";

    public static final String TMP_ICON_IMG_FULL_PATH = APP_INTERNAL_STORAGE_PATH + "/temp/tmp_icon.png";

    public static final String TMP_SMALL_IMG_FULL_PATH = APP_INTERNAL_STORAGE_PATH + "/temp/tmp_small.png";

    public static final String TMP_LOGO_IMG_PREFULL_PATH = APP_INTERNAL_STORAGE_PATH + "/temp/logo_pic.png";

    // Margins of the ad picture on the lock screen.
    public static final int LOCK_MAIN_IMG_MARGIN_LEFT_PX = 40;
    public static final int LOCK_MAIN_IMG_MARGIN_RIGHT_PX = 40;
    public static final int LOCK_MAIN_IMG_MARGIN_TOP_PX = 200;
    public static final int LOCK_MAIN_IMG_MARGIN_BOTTOM_PX = 300;

    // The ordinal is sent to the server as "nett": keep the order.
    public enum NetworkType {
        /**
         * The ordinals are WIFI 0, 2G 1, 3G 2, 4G 3 and UNKNOWN 4; inserting a value shifts the
         * code of every value after it.
         */
        NETWORK_TYPE_WIFI, NETWORK_TYPE_2G, NETWORK_TYPE_3G, NETWORK_TYPE_4G, NETWORK_TYPE_UNKNOWN
    }
}
