package com.ralvarix.jilocker.service;

import android.content.Context;

import com.ralvarix.jilocker.request.JiAdvertiseApi2;
import com.ralvarix.jilocker.utils.JiCommonUtils;
import com.ralvarix.jilocker.utils.JiLog;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Ad housekeeping on its own thread: JiAdvertiseApi2.checkData() drops hidden ads, asks again for
 * the images of ads that are not ready and prunes the image folder.
 */
public class JiAdvertisePolling implements Runnable {

    private final String TAG = JiAdvertisePolling.class.getSimpleName();
    private static final int STATUS_FLAG_INIT = 0;
    private static final int STATUS_FLAG_RUN = 1;
    private static final int STATUS_FLAG_STOP_NORMAL = 2;
    private static final int STATUS_FLAG_STOP_EXCEPTION = 3;

    /**
     * Time between two checks (mS).
     */
    private static final int CHECK_INTERVAL = 60 * 60 * 1000;
    /**
     * Time before the first check, so the service has taken its ad list first (mS).
     */
    private static final int FIRST_CHECK_DELAY = 60 * 1000;
    /**
     * Time between two network checks while there is none (mS).
     */
    private static final int NO_NETWORK_INTERVAL = 30 * 1000;

    Context mContext;
    Thread mThread;
    int mThreadFlag;

    /**
     * Any nonzero count ends the loop; stop() increments it.
     */
    private AtomicInteger mAtomicInteger = new AtomicInteger(0);

    public JiAdvertisePolling(Context context) {
        mContext = context;
        mThread = new Thread(this);
        mThread.setName(TAG);
        mThreadFlag = STATUS_FLAG_INIT;
    }

    public void start() {
        if (mThread != null && mThreadFlag == STATUS_FLAG_INIT) {
            mThread.start();
        }
    }

    /**
     * Also interrupts the sleep, which can last an hour here.
     */
    public void stop() {
        mThreadFlag = STATUS_FLAG_STOP_NORMAL;
        mAtomicInteger.incrementAndGet();
        if (mThread != null && mThread.isAlive()) {
            mThread.interrupt();
        }
    }

    @Override
    public void run() {
        mThreadFlag = STATUS_FLAG_RUN;
        JiLog.key(TAG, "thread run.");

        try {
            Thread.sleep(FIRST_CHECK_DELAY);
        } catch (InterruptedException e) {
            mAtomicInteger.incrementAndGet();
        }

        while (mAtomicInteger.get() == 0) {
            try {
                Thread.sleep(100);
                if (!JiCommonUtils.isNetworkConnected(mContext)) {
                    Thread.sleep(NO_NETWORK_INTERVAL);
                    continue;
                }
                JiAdvertiseApi2.getInstance().checkData();
                Thread.sleep(CHECK_INTERVAL);
            } catch (InterruptedException e) {
                mThreadFlag = STATUS_FLAG_STOP_NORMAL;
                break;
            } catch (Exception e) {
                JiLog.printExceptionStackTrace(e);
            }
        }

        if (mThreadFlag != STATUS_FLAG_STOP_NORMAL) {
            mThreadFlag = STATUS_FLAG_STOP_EXCEPTION;
        }
        JiLog.key(TAG, "thread stop. flag: " + mThreadFlag);
    }
}
