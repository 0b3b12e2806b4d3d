/*
 * Runs the ad housekeeping on the shared polling thread once an hour, starting a minute after the
 * thread starts and only while a network is connected.
 */
package com.ralvarix.jilocker.service;

import android.content.Context;

import com.ralvarix.jilocker.request.JiAdvertiseApi2;

/**
 * Ad housekeeping: JiAdvertiseApi2.checkData() drops hidden ads, asks again for the images of ads
 * that are not ready and prunes the image folder.
 */
public class JiAdvertisePolling extends JiPolling {
    /**
     * Time between two checks (mS).
     */
    private static final int CHECK_INTERVAL = 60 * 60 * 1000;
    /**
     * Time before the first check, so the service has taken its ad list first (mS).
     */
    private static final int FIRST_CHECK_DELAY = 60 * 1000;

    public JiAdvertisePolling(Context context) {
        super(context, FIRST_CHECK_DELAY);
    }

    @Override
    long poll() {
        JiAdvertiseApi2.getInstance().checkData();
        // Returned whatever checkData did, so a finished check always waits the full hour; only an
        // exception, caught by the loop, brings the next check after about 100 mS.
        return CHECK_INTERVAL;
    }
}
