/*
 * Reacts to connectivity-change broadcasts in three ways. While a connection is up, it schedules
 * one JiAliveApi.asyncReq a second later, and mIsPosting merges bursts of broadcasts into that
 * single request. On every such broadcast it posts the current JiConsts.NetworkType on the default
 * EventBus. When the type is Wi-Fi it also starts an update check.
 */
package com.ralvarix.jilocker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.ralvarix.jilocker.config.JiBaseInfo;
import com.ralvarix.jilocker.config.JiConsts;
import com.ralvarix.jilocker.request.JiAliveApi;
import com.ralvarix.jilocker.request.JiUpdateManager;
import com.ralvarix.jilocker.utils.JiCommonUtils;
import com.ralvarix.jilocker.utils.JiLog;

import de.greenrobot.event.EventBus;

/**
 * 网络状态变化实时监听.
 */
public class JiNetworkStateReceiver extends BroadcastReceiver {
    public static final String TAG = "JiNetworkStateReceiver";
    public static final String ACTION_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";

    /**
     * Built when the receiver is built, so the delayed alive request runs on that thread's looper.
     */
    private Handler mHandler = new Handler();
    /**
     * Set when a request is scheduled and cleared when it runs. Broadcasts at 0, 300 and 600 ms
     * therefore give one asyncReq near 1000 ms.
     */
    private boolean mIsPosting = false;

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        String action = intent.getAction();

        //
        // 网络状态发生变化.
        //
        if (ACTION_CONNECTIVITY_CHANGE.equals(action)) {
            if (JiCommonUtils.isNetworkConnected(context)) {
                if (! mIsPosting) {
                    mIsPosting = true;
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mIsPosting = false;

                            JiAliveApi.getInstance().asyncReq();
                        }
                    }, 1000);
                }
            }

            // Read and posted whether or not a connection is up, so subscribers also see a lost
            // connection.
            JiConsts.NetworkType curNetwork = JiBaseInfo.getCurrentNetworkType();
            JiLog.trace(TAG, "curNetwork: " + curNetwork);
            EventBus.getDefault().post(curNetwork);

            //
            // wifi 环境下检测更新包.
            //
            if (curNetwork == JiConsts.NetworkType.NETWORK_TYPE_WIFI) {
                JiUpdateManager updateManager = new JiUpdateManager(null, 2);
                updateManager.checkUpdate();
            }
        }
    }
}
