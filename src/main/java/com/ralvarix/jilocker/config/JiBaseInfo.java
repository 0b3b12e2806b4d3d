/*
 * Gathers device, app and network facts through Android system services. Most lookups sit in a try
 * block, so a failure yields a fallback such as -1, an empty value or UNKNOWN instead of throwing.
 * getBaseParams is the main consumer: it calls the other getters and packs their results, together
 * with a message id and a timestamp, into one JiParameters set for requests. Every lookup reaches
 * the system through JiApplication.getAppContext, so these methods must run only after the
 * application's onCreate has set it. Nothing is cached, and each call reads fresh values.
 */
package com.ralvarix.jilocker.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.ralvarix.jilocker.JiApplication;
import com.ralvarix.jilocker.config.JiConsts.NetworkType;
import com.ralvarix.jilocker.network.JiParameters;
import com.ralvarix.jilocker.utils.JiLog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JiBaseInfo {
    public final static String TAG = JiBaseInfo.class.getSimpleName();

    /**
     * Re-queries every source on each call, so two calls can differ, at least in t. Stored ids of
     * 0 or below are sent as an empty value rather than a number; for example, a uid of -1 goes
     * out empty, while a uid of 42 goes out as 42.
     */
    public static JiParameters getBaseParams(int msgid) {
        int uid = JiConfig.getProfilesId();
        int mid = JiConfig.getDeviceMid();
        int upid = getUpId();
        int cl = getChannelId();
        int scl = getSubChannelId();
        String devid = getDevId();
        String myid = getAppVersionName();
        String nets = getNetworkOperator();
        // Sends the enum's position rather than its name, so reordering the NetworkType constants
        // changes the number the server receives.
        int nett = getCurrentNetworkType().ordinal();
        int sw = getScreenWidth();
        int sh = getScreenHeight();
        String ver = getSystemVersion();
        String mod = getPhoneModel();
        int sim = getSIMState();
        int os = getOSType();

        JiParameters params = new JiParameters();
        params.add("msgid", msgid);
        params.add("uid", uid <= 0 ? "" : uid + "");
        params.add("upid", upid);
        params.add("cl", cl);
        params.add("scl", scl);
        params.add("devid", devid);
        params.add("mid", mid <= 0 ? "" : mid + "");
        params.add("myid", myid);
        params.add("nets", nets);
        params.add("nett", nett);
        params.add("sw", sw);
        params.add("sh", sh);
        params.add("ver", ver);
        params.add("mod", mod);
        params.add("sim", sim);
        params.add("os", os);
        params.add("t", getCurrentTimeMillis());

        return params;
    }

    /**
     * Sends the same fields, with msgid set to 0.
     */
    public static JiParameters getBaseParams() {
        return getBaseParams(0);
    }

    /**
     * Reads an integer from the app's manifest meta-data. When the app declares no meta-data at
     * all, the bundle is null, the resulting exception is caught and -1 is returned; when only
     * this key is absent, Bundle.getInt returns its default of 0.
     */
    public static int getUpId() {
        int upid = -1;
        try {
            Context context = JiApplication.getAppContext();
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            upid = ai.metaData.getInt("RALVARIX_UPID");
        } catch (Exception e) {
            JiLog.key(TAG, "no key: RALVARIX_UPID");
        }
        return upid;
    }

    /**
     * Follows the same meta-data lookup as getUpId, with the same outcomes: -1 when there is no
     * bundle and 0 when only the key is absent.
     */
    public static int getChannelId() {
        int clid = -1;
        try {
            Context context = JiApplication.getAppContext();
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            clid = ai.metaData.getInt("RALVARIX_JHCH");
        } catch (Exception e) {
            JiLog.key(TAG, "no key: RALVARIX_JHCH");
        }
        return clid;
    }

    /**
     * Follows the same meta-data lookup as getUpId, with the same -1 and 0 outcomes.
     */
    public static int getSubChannelId() {
        int sclid = -1;
        try {
            Context context = JiApplication.getAppContext();
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            sclid = ai.metaData.getInt("RALVARIX_JHSUBCH");
        } catch (Exception e) {
            JiLog.key(TAG, "no key: RALVARIX_JHSUBCH");
        }
        return sclid;
    }

    /**
     * Returns -1 when the package lookup fails, and logs the failure with its stack trace.
     */
    public static int getAppVersionCode() {
        int versionCode = -1;
        try {
            PackageManager manager = JiApplication.getAppContext()
                    .getPackageManager();
            PackageInfo info = manager.getPackageInfo(JiApplication
                    .getAppContext().getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (Exception e) {
            JiLog.printExceptionStackTrace(e);
        }

        return versionCode;
    }

    /**
     * Returns null on failure, and getBaseParams passes that null on as myid.
     */
    public static String getAppVersionName() {
        String versionName = null;
        try {
            PackageManager manager = JiApplication.getAppContext()
                    .getPackageManager();
            PackageInfo info = manager.getPackageInfo(JiApplication
                    .getAppContext().getPackageName(), 0);
            versionName = info.versionName;
        } catch (Exception e) {
            JiLog.printExceptionStackTrace(e);
        }
        return versionName;
    }

    /**
     * Falls back to an empty value only when the call throws, for example when the phone-state
     * permission is missing; a null returned by the platform is passed back unchanged.
     */
    public static String getDevId() {
        String devid = "";
        try {
            TelephonyManager tm = (TelephonyManager) JiApplication
                    .getAppContext().getSystemService(
                            Context.TELEPHONY_SERVICE);
            devid = tm.getDeviceId();
        } catch (Exception e) {
        }
        return devid;
    }

    /**
     * Returns whatever address the Wi-Fi service reports, or an empty value if any step throws.
     */
    public static String getWlanMacAddress() {
        String mac = "";
        try {
            WifiManager wifi = (WifiManager) JiApplication.getAppContext()
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            mac = info.getMacAddress();
        } catch (Exception e) {
        }
        return mac;
    }

    /**
     * Returns one of TelephonyManager's SIM_STATE_ constants unchanged, or 0 if the service call
     * throws.
     */
    public static int getSIMState() {
        // 读取SIM卡状态
        int sim = 0;
        try {
            TelephonyManager tm = (TelephonyManager) JiApplication
                    .getAppContext().getSystemService(
                            Context.TELEPHONY_SERVICE);
            sim = tm.getSimState();
        } catch (Exception e) {
        }
        return sim;
    }

    public static String getNetworkOperator() {
        String networkOperator = "";
        try {
            TelephonyManager tm = (TelephonyManager) JiApplication
                    .getAppContext().getSystemService(
                            Context.TELEPHONY_SERVICE);
            // MCC+MNC (mobile country code + mobile network code)
            networkOperator = tm.getNetworkOperator();
        } catch (Exception e) {
        }

        // Returns an empty value if the lookup throws.
        return networkOperator;
    }

    // 获取当前网络类型
    public static NetworkType getCurrentNetworkType() {
        NetworkType netType = null;
        try {
            ConnectivityManager cm = (ConnectivityManager) JiApplication
                    .getAppContext().getSystemService(
                            Context.CONNECTIVITY_SERVICE);

            if (State.CONNECTED == cm.getNetworkInfo(
                    ConnectivityManager.TYPE_WIFI).getState()) {
                // 判断wifi是否连接状态
                netType = NetworkType.NETWORK_TYPE_WIFI;
            } else if (State.CONNECTED == cm.getNetworkInfo(
                    ConnectivityManager.TYPE_MOBILE).getState()) {
                int mobileNetType = cm.getNetworkInfo(
                        ConnectivityManager.TYPE_MOBILE).getSubtype();
                netType = getMobileNetworkType(mobileNetType);
            } else {
                netType = NetworkType.NETWORK_TYPE_UNKNOWN;
            }
        } catch (Exception e) {
            netType = NetworkType.NETWORK_TYPE_UNKNOWN;
        }
        return netType;
    }

    // getSubtype, 2g/3g/4g
    @SuppressWarnings("deprecation")
	private static NetworkType getMobileNetworkType(int mobileNetType) {
        NetworkType netType = NetworkType.NETWORK_TYPE_UNKNOWN;
        switch (mobileNetType) { // 手机所有网络类型
            case TelephonyManager.NETWORK_TYPE_GPRS: // 2G, GPRS(General
                                                        // Packet Radio
                                                        // Service:通用分组无线服务技术)
                netType = NetworkType.NETWORK_TYPE_2G;
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE: // 2G, EDGE(Enhanced
                                                        // Data Rate for GSM
                                                        // Evolution:增强型数据速率GSM演进技术)
                netType = NetworkType.NETWORK_TYPE_2G;
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS: // 3G,
                                                        // UMTS(Universal Mobile
                                                        // Telecommunications
                                                        // System:通用移动通信系统)
                netType = NetworkType.NETWORK_TYPE_3G;
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA: // 3G, HSDPA(High Speed
                                                        // Downlink Packet
                                                        // Access:高速下行分组接入)
                netType = NetworkType.NETWORK_TYPE_3G;
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA: // 3G, HSUPA(High Speed Uplink
                                                        // Packet Access:高速上行分组接入)
                netType = NetworkType.NETWORK_TYPE_3G;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0: // 3G, EVDO(Evolution Data
                                                        // Only: 数据优化演化) Rev.0
                netType = NetworkType.NETWORK_TYPE_3G;
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA: // 3G, HSPA(High
                                                        // Speed Packet
                                                        // Access:高速分组接入)
                netType = NetworkType.NETWORK_TYPE_3G;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A: // 3G, EVDO(Evolution Data
                                                        // Only: 数据优化演化) Rev.A
                netType = NetworkType.NETWORK_TYPE_3G;
                break;
            case TelephonyManager.NETWORK_TYPE_1xRTT: // 2G, CDMA2000
                                                        // 1xRTT(RTT - 无线电传输技术)
                netType = NetworkType.NETWORK_TYPE_2G;
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP: // 3G, HSPA+ (Evolved
                                                        // High Speed Packet
                                                        // Access)
                netType = NetworkType.NETWORK_TYPE_3G;
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA: // 2G, CDMA(Code Division
                                                        // Multiple Access)
                                                        // 码分多址.
                netType = NetworkType.NETWORK_TYPE_2G;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B: // 3G, EVDO Rev.B
                netType = NetworkType.NETWORK_TYPE_3G;
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN: // 2G, iDEN
                netType = NetworkType.NETWORK_TYPE_2G;
                break;
            case TelephonyManager.NETWORK_TYPE_LTE: // 4G, LTE (Long
                                                    // Term
                                                    // Evolution)
                netType = NetworkType.NETWORK_TYPE_4G;
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD: // 3G, eHRPD
                netType = NetworkType.NETWORK_TYPE_3G;
                break;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN: // 未知类型
                netType = NetworkType.NETWORK_TYPE_UNKNOWN;
                break;
        }
        return netType;
    }

    /**
     * 获取屏幕宽度：480、540、720、
     */
    @SuppressWarnings("deprecation")
	public static int getScreenWidth() {
        int screen_width = -1;

        WindowManager wm = null;
        Display display = null;

        try {
            wm = (WindowManager) JiApplication.getAppContext().getSystemService(
                    Context.WINDOW_SERVICE);
            display = wm.getDefaultDisplay();
            screen_width = display.getWidth();
        } catch (Exception e) {
        }

        return screen_width;
    }

    /**
     * 获取屏幕高度：400、800
     */
    @SuppressWarnings("deprecation")
	public static int getScreenHeight() {
        int height = -1;

        WindowManager wm = null;
        Display display = null;

        try {
            wm = (WindowManager) JiApplication.getAppContext().getSystemService(
                    Context.WINDOW_SERVICE);
            display = wm.getDefaultDisplay();
            height = display.getHeight();
        } catch (Exception e) {
        }

        return height;
    }

    /**
     * 获取操作系统版本号:5.1、4.3 ...
     */
    public static String getSystemVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * 获取手机型号
     */
    public static String getPhoneModel() {
        return android.os.Build.MODEL;
    }

    /**
     * 获取手机厂商
     */
    public static String getPhoneManuf() {
        return android.os.Build.MANUFACTURER;
    }

    /**
     * 获取操作系统类型
     * 
     * @return 1表示Android
     */
    public static int getOSType() {
        return 1;
    }

    /**
     * 获取当前毫秒
     */
    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * 获取应用列表
     */
    public static String getInstalledAppList() {
        String appList = "";

        ArrayList<String> appLists = getInstalledAppNames();

        if (appLists != null && appLists.size() > 0) {
            boolean isFirst = true;
            StringBuilder sbApp = new StringBuilder();
            for (String appName : appLists) {
                if (isFirst) {
                    isFirst = false;
                } else {
                    sbApp.append(";");
                }
                sbApp.append(appName);
            }
            appList = sbApp.toString();
        }

        return appList;
    }

    /**
     * 获取已经安装的应用程序列表
     */
    private static ArrayList<String> getInstalledAppNames() {
        PackageManager packageManager = JiApplication.getAppContext()
                .getPackageManager();

        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        if (packageInfos == null) {
            return null;
        }

        ArrayList<String> apps = new ArrayList<String>();

        for (int i = 0; i < packageInfos.size(); i++) {
            PackageInfo packageInfo = packageInfos.get(i);
            int flags = packageInfo.applicationInfo.flags;

            // Skips any package carrying FLAG_SYSTEM, so preinstalled packages are left out; each
            // kept entry is the package name and its loaded label joined by a comma.
            boolean isSystemApp = (flags & ApplicationInfo.FLAG_SYSTEM) != 0; // 只保留非系统应用
            if (!isSystemApp) {
                String packageName = packageInfo.packageName;
                String appName = packageInfo.applicationInfo.loadLabel(
                        packageManager).toString();

                apps.add(packageName + "," + appName);
            }
        }

        return apps;
    }

    /**
     * Deletes every non-digit character; for example, "5.1.1" becomes "511". Null or empty input
     * gives an empty value.
     */
    private static String removeNotNumber(String ver) {
        if (TextUtils.isEmpty(ver)) {
            return "";
        }

        // 去除非数字字符
        String regEx = "\\D";
        Pattern pt = Pattern.compile(regEx);
        Matcher mc = pt.matcher(ver);
        return mc.replaceAll("");
    }

}
