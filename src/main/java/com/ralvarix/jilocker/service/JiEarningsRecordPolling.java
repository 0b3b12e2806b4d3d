/*
 * Background thread that repeatedly uploads earnings records through JiEarningsRecordApi until
 * told to stop. start launches the thread only from the initial state. stop sets mThreadFlag and
 * bumps a counter that the loop checks once per cycle, so the thread ends after its current sleep.
 * forceStop interrupts a sleep so the thread ends sooner.
 */
package com.ralvarix.jilocker.service;

import android.content.Context;

import com.ralvarix.jilocker.request.JiEarningsRecordApi;
import com.ralvarix.jilocker.utils.JiCommonUtils;
import com.ralvarix.jilocker.utils.JiLog;

import java.util.concurrent.atomic.AtomicInteger;

public class JiEarningsRecordPolling implements Runnable {

    private final String TAG = JiEarningsRecordPolling.class.getSimpleName();
    private static final int STATUS_FLAG_INIT = 0;
    private static final int STATUS_FLAG_RUN = 1;
    private static final int STATUS_FLAG_STOP_NORMAL = 2;
    private static final int STATUS_FLAG_STOP_EXCEPTION = 3;

    Context mContext;
    Thread mThread;
    int mThreadFlag;

    /**
     * Zero means keep looping. Each stop call raises it, and nothing lowers it again, so a stopped
     * instance never loops again.
     */
    private AtomicInteger mAtomicInteger = new AtomicInteger(0);

    public JiEarningsRecordPolling(Context context) {
        mContext = context;
        mThread = new Thread(this);
        mThread.setName(TAG);
        mThreadFlag = STATUS_FLAG_INIT;
    }

    public void start() {
        // The check is on STATUS_FLAG_INIT, and run replaces it with STATUS_FLAG_RUN, so calls
        // that come after the thread has begun running are ignored.
        if (mThread != null && mThreadFlag == STATUS_FLAG_INIT) {
            mThread.start();
        }
    }

    public void stop() {
        // Does not interrupt the thread. If the loop is in its 30000 ms sleep, up to about 30 s
        // pass before it sees the counter and exits.
        mThreadFlag = STATUS_FLAG_STOP_NORMAL;
        mAtomicInteger.incrementAndGet();
    }

    public void forceStop() {
        if (mThread != null && mThread.isAlive()) {
            mThread.interrupt();
        }
    }

    /**
     * Also true before start, because a thread that has not started is not alive.
     */
    public boolean isStoped() {
        return mThread == null || !mThread.isAlive();
    }

    @Override
    public void run() {
        mThreadFlag = STATUS_FLAG_RUN;
        JiLog.key(TAG, "thread run.");

        // A cycle lasts 0.1 s plus 10 s. Without network, or when an upload failed, it lasts 0.1 s
        // plus 30 s: syncReqSrcDB returns the number of records that failed.
        while (mAtomicInteger.get() == 0) {
            try {
                Thread.sleep(100);  // 在这个点捕获信号
                if (!JiCommonUtils.isNetworkConnected(mContext)) { // 没网络，就休眠
                    Thread.sleep(30000);
                    continue;
                }
                int count = JiEarningsRecordApi.getInstance().syncReqSrcDB();
                if (count != 0) {   // 没上传成功就休眠久一点
                    Thread.sleep(30000);
                    continue;
                }
                Thread.sleep(10000);

            } catch (InterruptedException e) { // 当调用Thread.sleep()/wait()等被阻塞状态中，
                // 如果此时interrupt()被调用，就会被阻塞状态中抛出这个异常
                mThreadFlag = STATUS_FLAG_STOP_NORMAL;
                break;
            } catch (Exception e) {
                // Any other exception is logged and the loop goes on. A failure that keeps
                // repeating therefore retries about every 0.1 s, with only the first sleep between
                // tries.
                JiLog.printExceptionStackTrace(e);
            }
        }

        // STOP_EXCEPTION is recorded only when neither stop() nor an interrupt has set
        // STOP_NORMAL.
        if (mThreadFlag != STATUS_FLAG_STOP_NORMAL) {
            mThreadFlag = STATUS_FLAG_STOP_EXCEPTION;
        }
        JiLog.key(TAG, "thread stop. flag: " + mThreadFlag);
    }
}
