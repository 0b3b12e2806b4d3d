package com.ralvarix.jilocker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.ralvarix.jilocker.config.JiConfig;
import com.ralvarix.jilocker.ui.activity.JiLockerMainActivity;

public class JiScreenStateReceiver extends BroadcastReceiver {
    public static final String TAG = JiScreenStateReceiver.class.getSimpleName();
    private Handler mHandler = new Handler();
    private boolean mIsPosting = false;
    private boolean mIsCalling = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null) {
            return;
        }

        if (intent == null) {
            return;
        }

        String action = intent.getAction();

        //
        // 监听到屏幕暗了.
        //
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            checkEnv(context);
        }

        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            checkEnv(context);
        }
    }

    private class JiPhoneStateListener extends PhoneStateListener {
        private Context nContext;

        JiPhoneStateListener(Context context) {
            nContext = context;
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                //电话挂断
                case TelephonyManager.CALL_STATE_IDLE: {
                    mIsCalling = false;
                    doCallStateIdle(nContext);
                    break;
                }

                //电话响铃
                case TelephonyManager.CALL_STATE_RINGING: {
                    mIsCalling = true;
                    break;
                }

                //电话接听
                case TelephonyManager.CALL_STATE_OFFHOOK: {
                    mIsCalling = true;
                    break;
                }
            }
        }
    }

    private void checkEnv(Context context) {
        PhoneStateListener phoneStateListener = new JiPhoneStateListener(context);
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    private void startLockerMainActivity(Context context) {
        Intent startIntent = new Intent(context, JiLockerMainActivity.class);
        startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(startIntent);
    }

    private void preStartActivity(Context context) {
        if (! mIsCalling) {
            startLockerMainActivity(context);
        }
    }

    //
    // 电话空闲（挂断）时，若锁屏功能开启，300ms 后启动锁屏.
    // 通话中不启动锁屏.
    //
    private void doCallStateIdle(final Context context) {
        if (JiConfig.getLockerStatus() == 1) {
            if (! mIsPosting) {
                mIsPosting = true;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mIsPosting = false;
                        preStartActivity(context);
                    }
                }, 300);
            }
        }
    }
}
