/*
 * Serves as the process-wide entry point. On creation it publishes itself and its application
 * context through static getters, then runs a fixed start-up sequence: logging, preferences,
 * stored config defaults, the request manager, a background service and push messaging. It also
 * keeps a stack of live activities that screens register into, so the newest one can be looked up
 * or finished and all of them closed at once. The native library is loaded when the class is first
 * initialised, before any instance exists, and the native methods are reached through the instance
 * that getInstance returns.
 */
package com.ralvarix.jilocker;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.ralvarix.jilocker.config.JiBaseInfo;
import com.ralvarix.jilocker.config.JiConfig;
import com.ralvarix.jilocker.config.JiConsts;
import com.ralvarix.jilocker.network.JiVolleyRequestManager;
import com.ralvarix.jilocker.service.JiCoreService;
import com.ralvarix.jilocker.utils.JiCommonUtils;
import com.ralvarix.jilocker.utils.JiLog;
import com.ralvarix.jilocker.utils.JiPreferences;

import im.fir.sdk.FIR;

import java.util.Stack;

public class JiApplication extends Application {
    public static final String TAG = JiApplication.class.getSimpleName();
    /**
     * Assigned in onCreate, so both getters return null to any code that runs before the platform
     * has created the application.
     */
    private static JiApplication mInstance = null;
    private static Context mContext = null;

    private Stack<Activity> mActivityStack;

    static {
        // Runs once when the class is initialised; if the library cannot be found, the resulting
        // UnsatisfiedLinkError stops the class from loading at all.
        System.loadLibrary("JiLockerUtils");
    }

    public static JiApplication getInstance() {
        return mInstance;
    }

    public static Context getAppContext() {
        return mContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Both statics must be set before init() runs, because helpers called from it, such as
        // JiBaseInfo's screen lookups, reach the system only through getAppContext.
        mInstance = this;
        mContext = getApplicationContext();

        init();

        JiLog.key(TAG, "=Alex= JiLocker APP init done! =Sam=");
    }

    /**
     * Steps run in this order on the main thread during onCreate: logging and preferences come
     * first, then initConfig reads and writes stored settings, then networking, the service start
     * and push set-up follow.
     */
    private void init() {
        JiLog.init();
        JiPreferences.initPreferences(mContext);
        initConfig();
        JiVolleyRequestManager.init(mContext);
        initDbAndCache();
        FIR.init(this);

        JPushInterface.setDebugMode(false); // 设置开启日志，发布时请关闭日志
        JPushInterface.init(this);
    }

    private void initDbAndCache() {
        Intent mIntent = new Intent(mContext, JiCoreService.class);
        mIntent.setAction("ralvarix.jilocker.intent.action.INIT_DB_CACHE");
        // startService only queues the action, so the database and cache are not yet prepared when
        // onCreate returns.
        startService(mIntent);
    }

    /**
     * A negative stored value means never set, so defaults are written only when nothing is stored
     * yet and earlier choices survive restarts; the domain uses null for the same purpose.
     */
    private void initConfig() {
        JiCommonUtils.resetDebug();

        // 服务域名，未设置时使用默认值
        if (JiConfig.getServiceDomain() == null) {
            JiConfig.setServiceDomain("http://data.lockscreen.example");
        }

        // 享受广告推送服务后的收益
        if (JiConfig.getEarningsNotifyFlag() < 0) {
            JiConfig.setEarningsNotifyFlag(1);
        }

        // 是否仅在WIFI环境下更新广告，默认是关闭
        if (JiConfig.getOnlyWifiUpdateADFlag() < 0) {
            JiConfig.setOnlyWifiUpdateADFlag(0);
        }

        // 初始化锁屏开关
        if (JiConfig.getLockerStatus() < 0) {
            JiConfig.setLockerStatus(1);
            Intent mIntent = new Intent(mContext, JiCoreService.class);
            mIntent.setAction("ralvarix.jilocker.intent.action.LOCKER_ON");
            startService(mIntent);
        } else if (JiConfig.getLockerStatus() == 0) { // 锁屏是关闭状态
            Intent mIntent = new Intent(mContext, JiCoreService.class);
            mIntent.setAction("ralvarix.jilocker.intent.action.LOCKER_OFF");
            startService(mIntent);
        } else if (JiConfig.getLockerStatus() == 1) { // 锁屏是开启状态
            Intent mIntent = new Intent(mContext, JiCoreService.class);
            mIntent.setAction("ralvarix.jilocker.intent.action.LOCKER_ON");
            startService(mIntent);
        }

        if (JiConfig.getAdReqCountNum() < 0) {
            JiConfig.setAdReqCountNum(0);
        }
        
        // 设置广告图的宽高参数，在锁屏广告界面使用
        JiConfig.setAdImgLWidth(JiBaseInfo.getScreenWidth() - JiConsts.LOCK_MAIN_IMG_MARGIN_LEFT_PX - JiConsts.LOCK_MAIN_IMG_MARGIN_RIGHT_PX);
        JiConfig.setAdImgLHeight(JiBaseInfo.getScreenHeight() - JiConsts.LOCK_MAIN_IMG_MARGIN_TOP_PX - JiConsts.LOCK_MAIN_IMG_MARGIN_BOTTOM_PX);
    }

    // 将Activity压入栈中保存
    @SuppressWarnings("deprecation")
	public void addActivity(Activity activity) {
        if (mActivityStack == null) {
            mActivityStack = new Stack<Activity>();
        }
        mActivityStack.add(activity);
    }

    // remove activity in stack
    public void removeActivity(Activity mActivity) {
        if (mActivity != null) {
            mActivityStack.remove(mActivity);
            mActivity.finish();
        }
    }

    // 获取当前的Activity
    public Activity currentActivity() {
        Activity activity = null;

        if (mActivityStack == null || mActivityStack.isEmpty()) {
            JiLog.error(TAG, "mActivityStack is null.");
        } else {
            activity = mActivityStack.lastElement();
        }

        return activity;
    }

    // 结束当前的Activity
    public void finishLastActivity() {
        if (mActivityStack == null || mActivityStack.isEmpty()) {
            JiLog.error(TAG, "mActivityStack is null.");
        } else {
            Activity activity = mActivityStack.lastElement();
            removeActivity(activity);
        }
    }

    // 清栈，结束所有Activity
    public void finishAllActivity() {
        if (mActivityStack == null) {
            JiLog.warn(TAG, "mActivityStack is null.");
        } else {
            for (int i = 0, size = mActivityStack.size(); i < size; i++) {
                if (null != mActivityStack.get(i) && !mActivityStack.get(i).isFinishing()) {
                    mActivityStack.get(i).finish();
                }
            }
            mActivityStack.clear();
        }
    }

    /**
     * These native methods are resolved from the library loaded in the static block; each takes
     * its data and key as byte arrays.
     */
    public native byte[] doEncrypt(byte[] data, byte[] key);

    public native byte[] doDecrypt(byte[] data, byte[] key);

    public native byte[] testEncrypt1(byte[] data, byte[] key);

    public native byte[] testDecrypt1(byte[] data, byte[] key);

    public native byte[] testEncrypt2(byte[] data, byte[] key);

    public native byte[] testDecrypt2(byte[] data, byte[] key);

    public native int check();

}
