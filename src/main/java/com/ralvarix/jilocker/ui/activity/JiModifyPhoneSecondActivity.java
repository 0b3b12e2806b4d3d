/*
 * Runs the second step of changing the bound phone number: the user types a new number, requests a
 * verification code by SMS or voice, enters or auto-fills it, and submits. Requesting a code
 * records the number in mCodePhoneNum, starts a one-second countdown that locks both request
 * buttons, and asks JiSMSCodeManager for a code, which is kept in mYzm. Submitting checks the
 * typed code against mYzm and the number against that record before JiUpdateUserInfoManager posts
 * the change. Network results come back as Message objects to mHandler, which updates the UI and
 * the stored profile; any failure ends the activity.
 */
package com.ralvarix.jilocker.ui.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.config.JiBaseInfo;
import com.ralvarix.jilocker.config.JiConfig;
import com.ralvarix.jilocker.network.JiParameters;
import com.ralvarix.jilocker.provider.JiSmsContentObserver;
import com.ralvarix.jilocker.request.JiSMSCodeManager;
import com.ralvarix.jilocker.request.JiUpdateUserInfoManager;
import com.ralvarix.jilocker.ui.view.JiLoadingDialog;
import com.ralvarix.jilocker.utils.JiCommonUtils;

/**
 * 修改绑定手机号码第二步
 *
 */
public class JiModifyPhoneSecondActivity extends JiBaseActivity{

    /**
     * These are filled by ButterKnife.bind in onCreate, so none of them can be used before that
     * call.
     */
    @Bind(R.id.title_title_tv)          TextView mTitle;                // 标题
    @Bind(R.id.setphone_telenum_et)     EditText mTelenumEt;            // 电话号码
    @Bind(R.id.setphone_checkcode_et)   EditText mCheckcodeEt;          // 验证码
    @Bind(R.id.setphone_checkcode_btn)  Button   mGetCodeBtn;           // 获取验证码
    @Bind(R.id.register_getcode_sound_btn) Button   mGetVoiceBtn;       // 获取语音验证码

    private Context               mContext;
    private JiLoadingDialog       mLoadingDialog;
    private String                mPhoneNum;                          // 电话号码
    /**
     * Set only when a code request succeeds. It stays null until then, which makes submit fail the
     * code check.
     */
    private String                mYzm;                               // API解析出来的验证码
    /**
     * Holds the number the last code was requested for. Submit compares against it, so a code
     * cannot be used with a number edited afterwards.
     */
    private String                mCodePhoneNum;                      // 获取验证码时的电话号码
    private JiSMSCodeManager              mSMSCodeManager;                    // 获取验证码
    private JiUpdateUserInfoManager       mUserInfoManager;                   // 更新用户的信息
    private JiSmsContentObserver          mSmsContentObserver;                // 自动填写验证码
    /**
     * Seconds left in the countdown. The runnable counts it down to 0 and then leaves it at -1
     * until the next request resets it to DEFAULT_WAIT_TIME.
     */
    private int                   mWaitTime = DEFAULT_WAIT_TIME;             // 等待时间

    private static final String TAG = JiModifyPhoneSecondActivity.class.getSimpleName();
    private static final int        HANDLE_OK       = 0;                      // 修改成功
    private static final int        HANDLE_SMS_OK   = 1;                      // 发送验证码成功
    private static final int        HANDLE_SMS_ERROR= 2;                      // 发送验证码失败
    private static final int        HANDLE_MSG_CODE = 3;                      // 处理收到的短信
    private static final int        HANDLE_ERROR    = -1;                     // 修改失败
    private static final int        DEFAULT_WAIT_TIME = 60;
    private static final int        MAX_PHONE_NUM_LEN = 11;                   // 最大电话号码长度

    /**
     * Created on the main thread with that thread's looper, so listener callbacks that send
     * messages here have their UI work run on the main thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case HANDLE_OK:
                    mLoadingDialog.dismiss();
                    // On success the new number becomes both the saved login name and the saved
                    // phone number before the activity closes.
                    JiConfig.setProfilesLoginName(mPhoneNum);
                    JiConfig.setProfilesPhoneNum(mPhoneNum);
                    Toast.makeText(mContext, R.string.modify_success,Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case HANDLE_SMS_OK:
                    mLoadingDialog.dismiss();
                    mYzm = (String) msg.obj;
                    break;
                case HANDLE_SMS_ERROR:
                    doHandlerSMSError((String) msg.obj);
                    break;
                case HANDLE_MSG_CODE:
                    // Only the observer created in onResume is given HANDLE_MSG_CODE, so this text
                    // comes from it.
                    setVerificationCode((String) msg.obj);

                    break;
                case HANDLE_ERROR:
                    mLoadingDialog.dismiss();
                    Toast.makeText(mContext, R.string.modify_fail,Toast.LENGTH_SHORT).show();
                    // A failed update also closes the screen, so the user restarts the flow rather
                    // than retrying here.
                    finish();
                    break;
            }
        }
    };


    /**
     * 获取短信验证码失败
     */
    private void doHandlerSMSError(String errMsg){
        // Undoes the countdown: both buttons are re-enabled with their original labels, and the
        // pending tick is removed so it cannot relabel them afterwards.
        mLoadingDialog.dismiss();
        mGetCodeBtn.setEnabled(true);
        mGetVoiceBtn.setEnabled(true);
        mGetCodeBtn.setText(R.string.login_get_checkcode_sms);
        mGetVoiceBtn.setText(R.string.login_get_checkcode_sound);
        mHandler.removeCallbacks(mWaitTimeRunnable);         // 取消倒计时
        // A null or empty error text falls back to the generic retry message; the offline path in
        // upLoadSms sends no obj and so lands here.
        if (TextUtils.isEmpty(errMsg)){
            Toast.makeText(mContext, R.string.global_try_again,Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, errMsg,Toast.LENGTH_SHORT).show();
        }
        finish();
    }

    /**
     * 自动填写验证码
     */
    private void setVerificationCode(String data){
        String code = data;
        mCheckcodeEt.setText(code);
        // Places the cursor after the filled code at index code.length(); a six-digit code, for
        // example, leaves it at 6.
        mCheckcodeEt.setSelection(code.length());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifyphone_second);
        mContext =  this;
        // Binding must follow setContentView because it finds views in the inflated layout. It
        // must also precede init, which writes to mTitle.
        ButterKnife.bind(this);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new observer is made on every resume and registered for the whole SMS tree,
        // descendants included. onPause unregisters that same instance, so the two calls must stay
        // paired.
        mSmsContentObserver = new JiSmsContentObserver(mHandler,mContext, HANDLE_MSG_CODE);
        getContentResolver().registerContentObserver(Uri.parse("content://sms"),true,mSmsContentObserver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getContentResolver().unregisterContentObserver(mSmsContentObserver);
    }
    /**
     * 初始化
     */
    private void init(){
        mTitle.setText(R.string.modify_phone_num_second_title);
        mLoadingDialog = new JiLoadingDialog(mContext);
    }

    @OnClick(R.id.title_back_ib)
    void onClickBack(){
        finish();
    }
    /**
     * 提交
     */
    @OnClick(R.id.setphone_comment_btn)
    void onClickComment(){
              String yzm = mCheckcodeEt.getText().toString().trim();
              mPhoneNum = mTelenumEt.getText().toString().trim();

              if (!JiCommonUtils.isLegalPhoneNum( mPhoneNum)) {
                  Toast.makeText(mContext,
                          R.string.modify_phone_num_second_phone_wrong,
                          Toast.LENGTH_SHORT).show();
                  return;
              }
              // Rejects the submit when no code has arrived yet, the typed code differs, or the
              // number was edited after requesting. For example, if a code was requested for
              // number A and the field was then changed to B, submit shows the wrong-code toast.
              if (TextUtils.isEmpty(mYzm) || !mYzm.equals(yzm) || !mPhoneNum.equals(mCodePhoneNum)) {
                  Toast.makeText(mContext,
                          R.string.modify_phone_num_second_yzm_wrong,
                          Toast.LENGTH_SHORT).show();
                  return;
              }
              // Locks the number field once the checks pass, so it cannot change while the update
              // is in flight.
              mTelenumEt.setFocusable(false);
              mTelenumEt.setEnabled(false);
              postUserInfo();
    }

    /**
     *  获取短信验证码
     */
    @OnClick(R.id.setphone_checkcode_btn)
    void clickCheckCodeSms(){
        clickToGetCode(0);
    }
    /**
     *  获取语音验证码
     */
    @OnClick(R.id.register_getcode_sound_btn)
    void clickCheckCodeVoice(){
        clickToGetCode(1);
    }
    /**
     * type is passed unchanged to setmIsSms: 0 comes from the SMS button and 1 from the voice
     * button.
     */
    void clickToGetCode(int type) {
        if (!JiCommonUtils.isNetworkConnected(mContext)) {
            Toast.makeText(mContext,
                    R.string.global_net_invalid, Toast.LENGTH_SHORT).show();
            return;
        }

        this.mPhoneNum = mTelenumEt.getText().toString().trim();

        if (!JiCommonUtils.isLegalPhoneNum(this.mPhoneNum)) {
            Toast.makeText(mContext,
                    R.string.modify_phone_num_second_phone_wrong,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // Resets the countdown to 60 and records which number this code belongs to.
        mWaitTime = DEFAULT_WAIT_TIME;
        mCodePhoneNum = this.mPhoneNum;

        updateGetCodeBtn();
        updateGetVoiceCodeBtn();
        // Both buttons already show 60 and are disabled. Posting runs the first tick immediately,
        // which redraws 60 and schedules the next tick one second later.
        mHandler.post(mWaitTimeRunnable);
        upLoadSms(type);          // 获取验证码
    }
    private Runnable mWaitTimeRunnable = new Runnable() {
        @Override
        public void run() {
                // Each tick shows the current value, schedules itself again while the value is not
                // 0, then decrements. So 60, 59 … 1 appear a second apart, and the tick that sees
                // 0 re-enables the buttons without rescheduling.
                updateGetCodeBtn();
                updateGetVoiceCodeBtn();
                if (mWaitTime != 0)
                mHandler.postDelayed(mWaitTimeRunnable, 1000);
                mWaitTime--;
        }
    };
    /**
     * 更新获取验证码的按钮状态
     */
    private void updateGetCodeBtn() {
        // At 0 the button becomes a request-again button; otherwise it is disabled and shows the
        // remaining seconds.
        if (mWaitTime == 0) {
            mGetCodeBtn.setEnabled(true);
            mGetCodeBtn.setText(R.string.login_again_checkcode);
            mHandler.removeCallbacks(mWaitTimeRunnable);         // 取消倒计时
        } else {
            mGetCodeBtn.setEnabled(false);
            mGetCodeBtn.setText(String.valueOf(mWaitTime));
        }
    }
    /**
     * 更新获取语音验证码的按钮状态
     */
    private void updateGetVoiceCodeBtn() {
        // Applies the same rule to the voice button, so both buttons unlock on the same tick.
        if (mWaitTime == 0) {
            mGetVoiceBtn.setEnabled(true);
            mGetVoiceBtn.setText(R.string.login_again_checkcode);
            mGetVoiceBtn.removeCallbacks(mWaitTimeRunnable);         // 取消倒计时
        } else {
            mGetVoiceBtn.setEnabled(false);
            mGetVoiceBtn.setText(String.valueOf(mWaitTime));
        }
    }
    /**
     * 验证手机号码有效性以后获取验证码
     */
    private void upLoadSms(int type) {
        // The offline case reports through HANDLE_SMS_ERROR with no text, which resets the
        // buttons, shows the generic toast and closes the screen.
        boolean isConnected = JiCommonUtils.isNetworkConnected(mContext);
        if (!isConnected) {
            Message msg = Message.obtain();
            msg.what = HANDLE_SMS_ERROR;
            mHandler.sendMessage(msg);
            return;
            }

            // The manager and its listener are built once and reused for later requests. The
            // listener only forwards results to mHandler.
            if (null == mSMSCodeManager) {
                mSMSCodeManager = new JiSMSCodeManager(mContext, new JiSMSCodeManager.OnSMSCodeListener() {
                    @Override
                    public void onFailure(String errMsg) {
                        Message msg = Message.obtain();
                        msg.what = HANDLE_SMS_ERROR;
                        msg.obj = errMsg;
                        mHandler.sendMessage(msg);
                        }

                    @Override
                    public void onSuccess(String code) {
                        Message msg = Message.obtain();
                        msg.what = HANDLE_SMS_OK;
                        msg.obj = code;
                        mHandler.sendMessage(msg);
                        }
                });
            }
        // Parameters are set on the shared manager before each req(), so every request carries the
        // current number and the SMS or voice choice.
        mSMSCodeManager.setPhoneNum( mPhoneNum );        // 设置电话号码
        mSMSCodeManager.setAction( 1 );
        mSMSCodeManager.setmIsSms(type);
        mSMSCodeManager.req();
    }
    /**
     *  提交用户信息
     */
    private void postUserInfo() {
        // When offline this only shows a toast and returns, and the number field stays locked from
        // onClickComment.
        boolean isConnected = JiCommonUtils.isNetworkConnected(mContext);

        if (!isConnected) {
            Toast.makeText(mContext,
                    R.string.connect_wrong, Toast.LENGTH_SHORT).show();
            return;
        }

        JiParameters baseParams = JiBaseInfo.getBaseParams();
        baseParams.add("mobile", mPhoneNum);               // the verified new number the server changes to

        // Built once. Its listener turns success and failure into HANDLE_OK and HANDLE_ERROR
        // messages so the handler does the UI work.
        if(null == mUserInfoManager){
            mUserInfoManager = new JiUpdateUserInfoManager(mContext, new JiUpdateUserInfoManager.OnUpdateUserInfoListener() {
                @Override
                public void onSuccess(String money) {
                    Message message = Message.obtain();
                    message.what = HANDLE_OK;
                    message.obj = money;
                    mHandler.sendMessage(message);
                }

                @Override
                public void onFailure(String errMsg) {
                    Message message = Message.obtain();
                    message.what = HANDLE_ERROR;
                    message.obj = errMsg;
                    mHandler.sendMessage(message);
                }
            });
        }
        // The dialog shown here is dismissed by the HANDLE_OK or HANDLE_ERROR branch of mHandler,
        // or in onDestroy.
        mLoadingDialog.showDialog();
        mUserInfoManager.setBaseParams(baseParams);
        mUserInfoManager.userInfoPost();
    }
    @Override
    protected void onDestroy() {
        // Dismisses the dialog and cancels any update request the manager holds, each only if it
        // was created.
        super.onDestroy();
        if(null != mLoadingDialog){
            mLoadingDialog.dismiss();
        }
        if(null != mUserInfoManager){
            mUserInfoManager.cancel();
        }
    }
}
