/*
 * Sends the heartbeat on the shared polling thread, every five minutes after a success and every
 * minute after a failure.
 */
package com.ralvarix.jilocker.service;

import android.content.Context;

import com.ralvarix.jilocker.request.JiAliveApi;

/**
 * The heartbeat: sends JiAliveApi.syncReq(), whose reply carries the server's command (nothing,
 * re-enter, re-register, fetch ads).
 */
public class JiAlivePolling extends JiPolling {
    /**
     * Time between two heartbeats (mS).
     */
    private static final int ALIVE_INTERVAL = 5 * 60 * 1000;
    /**
     * Time before trying again after a failed heartbeat (mS).
     */
    private static final int RETRY_INTERVAL = 60 * 1000;

    public JiAlivePolling(Context context) {
        // No first delay: the first heartbeat goes out about 100 mS after the thread starts, once
        // a network is found.
        super(context, 0);
    }

    @Override
    long poll() {
        // Any result other than 0 counts as a failure and takes the shorter retry interval.
        return JiAliveApi.getInstance().syncReq() == 0 ? ALIVE_INTERVAL : RETRY_INTERVAL;
    }
}
