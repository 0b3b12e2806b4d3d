/*
 * Long-lived Android service that keeps an ongoing notification posted, listens for screen on/off
 * broadcasts and runs three polling workers for as long as it exists. onStartCommand dispatches on
 * the intent action. Keyguard toggling and app re-entry run at once on the calling thread.
 * Database/cache setup, registration and ad requests are posted as messages to AliveHandler, which
 * runs them one at a time on a private HandlerThread. Android calls onCreate before
 * onStartCommand, and onStartCommand relies on that, since it uses the handler and keyguard lock
 * with no null checks.
 */
package com.ralvarix.jilocker.service;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ralvarix.jilocker.JiApplication;
import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.config.JiConsts;
import com.ralvarix.jilocker.receiver.JiScreenStateReceiver;
import com.ralvarix.jilocker.request.JiAdvertiseApi2;
import com.ralvarix.jilocker.request.JiRegisterApi;
import com.ralvarix.jilocker.ui.activity.JiLogoActivity;
import com.ralvarix.jilocker.utils.JiCommonUtils;
import com.ralvarix.jilocker.utils.JiLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class JiCoreService extends Service {

    public static final String TAG = JiCoreService.class.getSimpleName();
    /**
     * Message codes for AliveHandler; onStartCommand maps each work action to one of these and
     * handleMessage switches on them.
     */
    private static final int HANDLE_STH_INIT_DB_CACHE = 1;
    private static final int HANDLE_STH_REG = 2;
    private static final int HANDLE_STH_AD = 3;
    private static final int HANDLE_STH_AD_IMG = 4;

    /**
     * Actions understood by onStartCommand; ACTION_START, an empty action and any unlisted action
     * trigger no work and only keep the service running.
     */
    public static final String
            ACTION_START = "ralvarix.jilocker.intent.action.START",
            ACTION_INIT_DB_CACHE = "ralvarix.jilocker.intent.action.INIT_DB_CACHE",
            ACTION_LOCKER_ON = "ralvarix.jilocker.intent.action.LOCKER_ON",
            ACTION_LOCKER_OFF = "ralvarix.jilocker.intent.action.LOCKER_OFF",
            ACTION_STH_REENTRY = "ralvarix.jilocker.intent.action.STH_EXIT",
            ACTION_STH_REG = "ralvarix.jilocker.intent.action.STH_REG",
            ACTION_STH_AD = "ralvarix.jilocker.intent.action.STH_AD",
            ACTION_STH_AD_IMG = "ralvarix.jilocker.intent.action.STH_AD_IMG";

    private Context mContext;
    private JiScreenStateReceiver mScreenStateReceiver;

    /**
     * Written once in onCreate and read when commands arrive; volatile makes those writes visible
     * to any thread that reads them.
     */
    private volatile Looper mCoreLooper;
    private volatile AliveHandler mCoreHandler;

    private KeyguardManager mKeyguardManager;
    /**
     * One lock object obtained in onCreate; disableKeyguard and reenableKeyguard both act through
     * it, so LOCKER_ON and LOCKER_OFF undo each other.
     */
    private KeyguardManager.KeyguardLock mKeyguardLock;

    /**
     * Each poller is created and started in onCreate and stopped and nulled in onDestroy; the null
     * checks keep a poller from being created twice.
     */
    private JiAlivePolling mAlivePolling;
    private JiEarningsRecordPolling mERPolling;
    private JiAdvertisePolling mAdPolling;

    private NotificationManager mNM;

    /**
     * Argument arrays reused on every reflective call; their sizes match the signatures below: one
     * boolean, an int plus a Notification, and one boolean.
     */
    private Object[] mSetForegroundArgs = new Object[1];
    private Object[] mStartForegroundArgs = new Object[2];
    private Object[] mStopForegroundArgs = new Object[1];

    private Method mSetForeground;
    private Method mStartForeground;
    private Method mStopForeground;

    private static final Class<?>[] mStartForegroundSignature = new Class[]{
            int.class, Notification.class};
    private static final Class<?>[] mStopForegroundSignature = new Class[]{
            boolean.class};

    private static final Class<?>[] mSetForegroundSignature = new Class[]{
            boolean.class};

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused, so the service is driven only by startService intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // Creating the lock changes nothing yet; the system lock screen is only affected once
        // ACTION_LOCKER_ON calls disableKeyguard.
        mKeyguardLock = mKeyguardManager.newKeyguardLock("");
        mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // 显示常驻通知
        startForeground();

        // 注册屏幕亮灭广播
        regScreenStateReceiver();

        // 另起一个线程以在线程中执行事务
        HandlerThread ht = new HandlerThread("JiCoreService - core");
        // The thread must be started before getLooper, which waits until the thread's looper
        // exists and returns null for a thread that was never started.
        ht.start();
        mCoreLooper = ht.getLooper();
        mCoreHandler = new AliveHandler(mCoreLooper);

        // 启动轮询
        if (mAlivePolling == null) {
            mAlivePolling = new JiAlivePolling(mContext);
            mAlivePolling.start();
        }

        if (mERPolling == null) {
            mERPolling = new JiEarningsRecordPolling(mContext);
            mERPolling.start();
        }

        if (mAdPolling == null) {
            mAdPolling = new JiAdvertisePolling(mContext);
            mAdPolling.start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // quit discards messages still queued, so registration or ad requests that have not run
        // yet are dropped and the core thread ends.
        mCoreLooper.quit();

        if (mAlivePolling != null) {
            mAlivePolling.stop();
            mAlivePolling = null;
        }

        if (mERPolling != null) {
            mERPolling.stop();
            mERPolling = null;
        }

        if (mAdPolling != null) {
            mAdPolling.stop();
            mAdPolling = null;
        }

        unRegScreenStateReceiver();
        // The keyguard is re-enabled on the way out, so the system lock screen is not left
        // disabled after the service is gone.
        reenableKeyguard();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is what a START_STICKY service receives when the system recreates it after
        // killing it; nothing is dispatched then.
        if (intent == null) {
            JiLog.warn(TAG, "intent == null");
        } else {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action) && !action.equals(ACTION_START)) {
                if (action.equals(ACTION_INIT_DB_CACHE)) {  // 初始化本地数据库，解压资源文件
                    mCoreHandler.sendEmptyMessage(HANDLE_STH_INIT_DB_CACHE);
                } else if (action.equals(ACTION_LOCKER_ON)) { // 禁用系统锁屏
                    disableKeyguard();
                } else if (action.equals(ACTION_LOCKER_OFF)) { // 恢复系统锁屏
                    reenableKeyguard();
                } else if (action.equals(ACTION_STH_REENTRY)) { // 结束所有activity并重新进入
                    reEntryApp();
                } else if (action.equals(ACTION_STH_REG)) { // 执行用户注册
                    mCoreHandler.sendEmptyMessage(HANDLE_STH_REG);
                } else if (action.equals(ACTION_STH_AD)) { // 执行广告请求
                    mCoreHandler.sendEmptyMessage(HANDLE_STH_AD);
                } else if (action.equals(ACTION_STH_AD_IMG)) { // 下载广告原图
                    // The URI travels to the core thread in msg.obj; if the intent carries no data
                    // it is null and is passed on to asyncAdImgReq as null.
                    Uri data = intent.getData();
                    Message msg = mCoreHandler.obtainMessage();
                    msg.what = HANDLE_STH_AD_IMG;
                    msg.obj = data;
                    mCoreHandler.sendMessage(msg);
                }
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, which leads to
        // the null-intent case above.
        return Service.START_STICKY;
    }

    /**
     * Shows a notice, finishes the activities JiApplication tracks, and then relaunches the app
     * from JiLogoActivity.
     */
    private void reEntryApp() {
        Toast.makeText(mContext, R.string.global_re_entry, Toast.LENGTH_LONG).show();
        JiApplication.getInstance().finishAllActivity();
        Intent intent = new Intent(mContext, JiLogoActivity.class);
        // NEW_TASK is required because a Service context has no activity task to start an activity
        // into.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Posts an ongoing notification that cannot be swiped away; tapping it opens JiLogoActivity.
     * It is posted through NotificationManager.notify and is not passed to
     * Service.startForeground.
     */
    private void startForeground() {
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, new Intent
                (mContext, JiLogoActivity.class), 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
                .setContentTitle(getText(R.string.global_notify_one))
                .setContentText(getText(R.string.global_notify_two))
                .setSmallIcon(R.mipmap.ic_small_notify)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                        R.mipmap.ic_launcher))
                .setOngoing(true)
                .setAutoCancel(false)
                .setContentIntent(contentIntent)
                .setWhen(0L);

        NotificationManager notificationManager = (NotificationManager) getSystemService
                (Context.NOTIFICATION_SERVICE);
        // The string resource ID serves as the notification ID, so posting again replaces this
        // notification rather than adding a second one.
        notificationManager.notify(R.string.global_notify_one, builder.build());
    }

    private void stopForeground() {
    }

    private void regScreenStateReceiver() {
        // The null guard makes repeated calls register only once; unRegScreenStateReceiver clears
        // the field so the receiver can be registered again.
        if (mScreenStateReceiver == null) {
            mScreenStateReceiver = new JiScreenStateReceiver();
            IntentFilter screenStateFilter = new IntentFilter();
            screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
            screenStateFilter.addAction(Intent.ACTION_SCREEN_ON);
            // Screen on/off broadcasts reach only receivers registered at runtime like this one,
            // not receivers declared in the manifest.
            registerReceiver(mScreenStateReceiver, screenStateFilter);
        }
    }

    private void unRegScreenStateReceiver() {
        if (mScreenStateReceiver != null) {
            unregisterReceiver(mScreenStateReceiver);
            mScreenStateReceiver = null;
        }
    }

    private void disableKeyguard() {
        mKeyguardLock.disableKeyguard();
    }

    private void reenableKeyguard() {
        mKeyguardLock.reenableKeyguard();
    }

    /**
     * Runs on the core thread. It builds the ad cache list, then copies the bundled address
     * database out of raw resources only when the target file is absent, so an existing copy is
     * never overwritten.
     */
    private void initDbAndCache() {
        // 建立缓存宣传单列表
        JiAdvertiseApi2.getInstance().getCacheList();

        // 默认拷贝中国详细地址数据库
        String dstDbDir = JiConsts.CHINA_ADDR_DB_DIR;
        JiCommonUtils.checkDirectory(dstDbDir);
        // The file name is appended directly to the directory string, with no separator added
        // between them.
        String chinaAddressDb = dstDbDir + "china_address.db3";
        if (!JiCommonUtils.isFileExist(chinaAddressDb)) {
            JiCommonUtils.copyRawFile(mContext, R.raw.china_address, chinaAddressDb);
        }
    }

    /**
     * getMethod searches public methods, including those inherited from Service. If
     * startForeground(int, Notification) or stopForeground(boolean) is missing, both fields are
     * nulled and setForeground(boolean) is looked up instead. If that is missing too,
     * IllegalStateException is thrown.
     */
    private void getMethodViaReflect() {
        try {
            mStartForeground = getClass().getMethod("startForeground", mStartForegroundSignature);
            mStopForeground = getClass().getMethod("stopForeground", mStopForegroundSignature);
        } catch (NoSuchMethodException e) {
            // Running on an older platform.
            mStopForeground = mStartForeground = null;
            try {
                mSetForeground = getClass().getMethod("setForeground", mSetForegroundSignature);
            } catch (NoSuchMethodException e1) {
                throw new IllegalStateException(
                        "OS doesn't have Service.startForeground OR Service.setForeground!");
            }
        }
    }

    /**
     * Invocation errors are logged and swallowed, so the caller carries on. A null method is not
     * guarded and would throw NullPointerException.
     */
    private void invokeMethod(Method method, Object[] args) {
        try {
            method.invoke(this, args);
        } catch (InvocationTargetException e) {
            // Should not happen.
            Log.w(TAG, "Unable to invoke method", e);
        } catch (IllegalAccessException e) {
            // Should not happen.
            Log.w(TAG, "Unable to invoke method", e);
        }
    }

    /**
     * Relies on getMethodViaReflect having filled the Method fields. With the newer API the
     * platform handles the notification. On the older path the foreground flag is set first and
     * the notification is then posted by hand.
     */
    private void startForegroundCompat(int id, Notification notification) {
        // If we have the new startForeground API, then use it.
        if (mStartForeground != null) {
            mStartForegroundArgs[0] = id;
            mStartForegroundArgs[1] = notification;
            invokeMethod(mStartForeground, mStartForegroundArgs);
            return;
        }

        // Fall back on the old API.
        mSetForegroundArgs[0] = true;
        invokeMethod(mSetForeground, mSetForegroundArgs);
        mNM.notify(id, notification);
    }

    /**
     * The newer path passes true, which also removes the notification; id is used only by the
     * older path.
     */
    private void stopForegroundCompat(int id) {
        // If we have the new stopForeground API, then use it.
        if (mStopForeground != null) {
            mStopForegroundArgs[0] = true;
            invokeMethod(mStopForeground, mStopForegroundArgs);
            return;
        }

        // Fall back on the old API.  Note to cancel BEFORE changing the
        // foreground state, since we could be killed at that point.
        mNM.cancel(id);
        mSetForegroundArgs[0] = false;
        invokeMethod(mSetForeground, mSetForegroundArgs);
    }

    /**
     * Bound to the core looper, so the tasks run one after another in arrival order; unknown codes
     * fall through to default and are ignored.
     */
    private final class AliveHandler extends Handler {
        public AliveHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case HANDLE_STH_INIT_DB_CACHE:
                    initDbAndCache();
                    break;
                case HANDLE_STH_REG:
                    JiRegisterApi.getInstance().asyncReq();
                    break;
                case HANDLE_STH_AD:
                    JiAdvertiseApi2.getInstance().asyncAdReq();
                    break;
                case HANDLE_STH_AD_IMG:
                    // onStartCommand only ever stores intent.getData() here, so the cast sees a
                    // Uri or null.
                    Uri requestUri = (Uri) msg.obj;
                    JiAdvertiseApi2.getInstance().asyncAdImgReq(requestUri);
                    break;
                default:
                    break;
            }
        }
    }

}
