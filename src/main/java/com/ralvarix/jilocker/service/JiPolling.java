/*
 * Base for requests that repeat on a thread of their own: each subclass supplies poll(), whose
 * return value sets the sleep before the next call. The thread waits the first delay, then loops:
 * pause 100 mS, check the network (waiting 30 s while there is none), call poll, sleep the time it
 * returned. stop sets a volatile flag and interrupts, so whichever sleep is running ends at once
 * and the loop exits.
 */
package com.ralvarix.jilocker.service;

import android.content.Context;

import com.ralvarix.jilocker.utils.JiCommonUtils;
import com.ralvarix.jilocker.utils.JiLog;

/**
 * A request that the core service repeats on its own thread while there is a network, like
 * JiEarningsRecordPolling: the heartbeat and the ad housekeeping.
 */
abstract class JiPolling implements Runnable {
    /**
     * Time between two network checks while there is none (mS).
     */
    private static final int NO_NETWORK_INTERVAL = 30 * 1000;

    private final String TAG = getClass().getSimpleName();
    private final Context mContext;
    private final Thread mThread;
    private final long mFirstDelay;
    /**
     * Volatile so the polling thread sees the flag that stop() sets from another thread.
     */
    private volatile boolean mStopped;

    JiPolling(Context context, long firstDelay) {
        mContext = context;
        mFirstDelay = firstDelay;
        // One thread per instance, created up front; a Thread can be started only once, so a
        // poller that has run cannot run again.
        mThread = new Thread(this);
        mThread.setName(TAG);
    }

    /**
     * Makes one request.
     *
     * @return the time until the next one (mS)
     */
    abstract long poll();

    public void start() {
        // Only a thread never started is started; a second call does nothing rather than throwing
        // IllegalThreadStateException.
        if (mThread.getState() == Thread.State.NEW) {
            mThread.start();
        }
    }

    /**
     * Also interrupts the sleep, which can last long.
     */
    public void stop() {
        mStopped = true;
        mThread.interrupt();
    }

    @Override
    public void run() {
        JiLog.key(TAG, "thread run.");
        try {
            Thread.sleep(mFirstDelay);
            while (!mStopped) {
                // The short pause also paces a failing poll: after an exception the loop comes
                // back here after 100 mS.
                Thread.sleep(100);
                if (!JiCommonUtils.isNetworkConnected(mContext)) {
                    // An interrupt here ends the thread too, as in any sleep, since
                    // InterruptedException leaves the whole loop.
                    Thread.sleep(NO_NETWORK_INTERVAL);
                    continue;
                }
                long next;
                try {
                    next = poll();
                } catch (Exception e) {
                    JiLog.printExceptionStackTrace(e);
                    // A failed poll has no returned interval, so it is retried after only the 100
                    // mS pause.
                    continue;
                }
                // E.g. JiAlivePolling returns 300000 after a successful heartbeat, so the thread
                // sleeps five minutes here.
                Thread.sleep(next);
            }
        } catch (InterruptedException e) {
            // stopped
        }
        JiLog.key(TAG, "thread stop.");
    }
}
