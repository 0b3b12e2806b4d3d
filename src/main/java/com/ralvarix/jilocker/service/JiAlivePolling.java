package com.ralvarix.jilocker.service;

import android.content.Context;

import com.ralvarix.jilocker.request.JiAliveApi;
import com.ralvarix.jilocker.utils.JiCommonUtils;
import com.ralvarix.jilocker.utils.JiLog;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The heartbeat: sends JiAliveApi.syncReq() on its own thread, whose reply carries the server's
 * command (nothing, re-enter, re-register, fetch ads).
 */
public class JiAlivePolling implements Runnable {

    private final String TAG = JiAlivePolling.class.getSimpleName();
    private static final int STATUS_FLAG_INIT = 0;
    private static final int STATUS_FLAG_RUN = 1;
    private static final int STATUS_FLAG_STOP_NORMAL = 2;
    private static final int STATUS_FLAG_STOP_EXCEPTION = 3;

    /**
     * Time between two heartbeats (mS).
     */
    private static final int ALIVE_INTERVAL = 5 * 60 * 1000;
    /**
     * Time before trying again after a failed heartbeat (mS).
     */
    private static final int RETRY_INTERVAL = 60 * 1000;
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

    public JiAlivePolling(Context context) {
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
     * Also interrupts the sleep, which can last minutes here.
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

        while (mAtomicInteger.get() == 0) {
            try {
                Thread.sleep(100);
                if (!JiCommonUtils.isNetworkConnected(mContext)) {
                    Thread.sleep(NO_NETWORK_INTERVAL);
                    continue;
                }
                int err = JiAliveApi.getInstance().syncReq();
                Thread.sleep(err == 0 ? ALIVE_INTERVAL : RETRY_INTERVAL);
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
