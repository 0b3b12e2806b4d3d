/*
 * Runs a two-stage sign-up screen: first a phone number and a verification code, then a password
 * typed twice. In the registration stage the user asks for a code by SMS or voice. That starts a
 * 60-second countdown on the resend buttons, and the server returns the code that onClickOkBtn
 * later checks against the entry. A match sends the phone number, plus an optional invite code, to
 * the server. On success the screen switches to the password stage and saves profile state in
 * JiConfig. Every network callback is posted as a Message to mHandler so results reach the views
 * on the main thread, while an SMS observer active between onResume and onPause can fill in the
 * code.
 */
package com.ralvarix.jilocker.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.config.JiBaseInfo;
import com.ralvarix.jilocker.config.JiConfig;
import com.ralvarix.jilocker.network.JiEnDeCode;
import com.ralvarix.jilocker.network.JiParameters;
import com.ralvarix.jilocker.provider.JiSmsContentObserver;
import com.ralvarix.jilocker.request.JiInviteCodeManager;
import com.ralvarix.jilocker.request.JiSMSCodeManager;
import com.ralvarix.jilocker.request.JiUpdateProfilesManager;
import com.ralvarix.jilocker.ui.view.JiLoadingDialog;
import com.ralvarix.jilocker.utils.JiCommonUtils;
import com.ralvarix.jilocker.utils.JiLog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * <p>
 * DESCRIPTION: 注册界面 </p>
 */
public class JiRegisterActivity extends JiBaseActivity {
    public static final String TAG = JiRegisterActivity.class.getSimpleName();
    /**
     * Key of a boolean intent extra read in initView. True, the default, shows the link to the
     * login screen, and false hides it.
     */
    public static final String LOGIN_MODE_KEY = "login_mode_key";
    public static final boolean LOGIN_MODE_VALUE_SHOW = true;
    public static final boolean LOGIN_MODE_VALUE_HIDE = false;
    /**
     * Key of the extra that picks the starting stage: STATE_VALUE_REG for phone and code,
     * STATE_VALUE_PWD for setting the password. initView defaults to REG.
     */
    public static final String STATE_KEY = "state_key";
    public static final int STATE_VALUE_REG = 0;
    public static final int STATE_VALUE_PWD = 1;

    /**
     * Both codes are 9. The login screen is started with REQUEST_CODE_FINISH, and this screen
     * closes when it gets RESULT_CODE_FINISH back. This screen also sets the same result after a
     * successful registration.
     */
    public static final int REQUEST_CODE_FINISH = 9;
    public static final int RESULT_CODE_FINISH = 9;

    /**
     * This string is the key of a boolean extra. When it is true, leaving by back opens
     * JiMainActivity before this screen finishes.
     */
    public static final String REGISTER_FROM_FLAG = "not_from_main";
    /**
     * Passed to JiSMSCodeManager.setmIsSms to choose how the code is delivered.
     */
    public static final int TYPE_SMS = 0;
    public static final int TYPE_VOICE = 1;

    private Context mContext;

    @Bind(R.id.register_title_tv)
    TextView mTitleTv;

    @Bind(R.id.register_one_et)
    EditText mInputLineOneEt;

    @Bind(R.id.register_two_et)
    EditText mInputLineTwoEt;

    @Bind(R.id.register_three_et)
    EditText mInputLineThreeEt;

    @Bind(R.id.register_getcode_sms_btn)
    Button mGetCodeBtn;

    @Bind(R.id.register_getcode_sound_btn)
    Button mGetVoiceBtn;

    @Bind(R.id.register_ok_btn)
    Button mOKBtn;

    @Bind(R.id.register_protocol_ll)
    LinearLayout mProtocolLl;

    @Bind(R.id.register_yzm_ll)
    LinearLayout mAuthCodeLl;

    @Bind(R.id.register_protocol_cb)
    CheckBox mProtocolCb;

    @Bind(R.id.register_protocol_tv)
    TextView mProtocolLinkTv;

    @Bind(R.id.register_tell_tv)
    TextView mTellTv;

    @Bind(R.id.regist_login_tv)
    TextView mLogin;

    @Bind(R.id.register_eye_iv)
    ImageView mRegisterEyeIv;

    private JiLoadingDialog mLoadingDialog;
    private JiUpdateProfilesManager mUpdateNameManager;
    private JiUpdateProfilesManager mUpdatePwdManager;
    private JiSMSCodeManager mSMSCodeManager;
    private JiInviteCodeManager mInviteCodeManager;
    /**
     * Code returned by the last successful code request. onClickOkBtn requires the typed code to
     * equal it exactly, and it stays null until a request succeeds.
     */
    private String mReceiveCode;
    /**
     * Phone number accepted by the last code request. It is sent as the login name, and
     * buildUpdateProfilesPwdParam reloads it from JiConfig.
     */
    private String mPhoneNum;
    /**
     * Set in onClickFinishBtn just before the request, whose buildParam reads it.
     */
    private String mPwd;

    /**
     * Values of Message.what for mHandler. Each callback posts one of them, with its error text,
     * code or invite code in obj.
     */
    private static final int HANDLE_UPDATE_PWD_OK = 1;
    private static final int HANDLE_UPDATE_PWD_ERROR = -2;
    private static final int HANDLE_UPDATE_NAME_OK = 2;
    private static final int HANDLE_UPDATE_NAME_ERROR = -3;
    private static final int HANDLE_CODE_OK = 0;
    private static final int HANDLE_CODE_ERROR = -1;
    private static final int HANDLE_MSG_CODE = 3;
    private static final int HANDLER_INVITE_CODE_OK = 4;
    private static final int HANDLER_INVITE_CODE_ERROR = 5;

    /**
     * Current stage, set only through initView and switchStatus. onClickOk branches on it.
     */
    private int mState;
    private boolean mNotFromMain = false;

    private JiSmsContentObserver mSmsContentObserver;
    /**
     * Time in milliseconds when the code arrived. doHandleUpdateNameOk reports the time from here
     * to registration success.
     */
    private long mDuration;

    /**
     * Created on the main thread, so callbacks from the request managers and the SMS observer,
     * which send Messages here, touch views on that thread. The casts expect obj to be a String
     * for the error and code cases; the invite code case reads obj itself.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case HANDLE_UPDATE_PWD_ERROR:
                doHandleUpdatePwdErr((String)msg.obj);
                break;

            case HANDLE_UPDATE_PWD_OK:
                doHandleUpdatePwdOk();
                break;

            case HANDLE_UPDATE_NAME_ERROR:
                doHandleUpdateNameErr((String)msg.obj);
                break;

            case HANDLE_UPDATE_NAME_OK:
                doHandleUpdateNameOk();
                break;

            case HANDLE_CODE_ERROR:
                doHandleCodeErr((String)msg.obj);
                break;

            case HANDLE_CODE_OK:
                doHandleCodeOk((String)msg.obj);
                break;

            case HANDLE_MSG_CODE:
                setVerificationCode((String)msg.obj);
                break;

            case HANDLER_INVITE_CODE_OK: {
                doHandlerInviteCodeOk(msg);
            }
                break;

            case HANDLER_INVITE_CODE_ERROR: {
                doHandlerInviteCodeError((String)msg.obj);
            }
                break;
            }
        }

    };

    /**
     * Seconds left before a code can be requested again. The resend buttons show it, and
     * mWaitTimeRunnable counts it down.
     */
    private int mWaitTime = JiRegisterActivity.DEFAULT_WAIT_TIME;
    private static final int DEFAULT_WAIT_TIME = 60;
    /**
     * Runs once per second while the countdown is active. It refreshes both buttons, reposts
     * itself unless the value is zero, then decrements. Example: after onClickGetCodeBtn sets 60,
     * the buttons show 60, 59, and so on down to 1. On the run that sees 0 they are enabled again
     * and nothing more is posted.
     */
    private Runnable mWaitTimeRunnable = new Runnable() {
        @Override
        public void run() {
            updateGetSmsCodeBtn();
            updateGetVoiceCodeBtn();
            if (mWaitTime != 0) {
                mHandler.postDelayed(mWaitTimeRunnable, 1000);
            }

            mWaitTime--;
        }
    };

    /**
     * Same as back in onKeyDown: if the screen was opened with the REGISTER_FROM_FLAG extra set,
     * the main screen is started before this one finishes.
     */
    @OnClick(R.id.title_back_ib)
    void onClickBack() {
        if (mNotFromMain) {
            Intent intent = new Intent();
            intent.setClass(mContext, JiMainActivity.class);
            startActivity(intent);
        }

        finish();
    }

    @OnClick(R.id.register_getcode_sms_btn)
    void onClickSmsCode() {
        // The analytics event is logged before any check, so it counts taps, not requests sent.
        MobclickAgent.onEvent(mContext, "register_SMS_code");
        onClickGetCodeBtn(JiRegisterActivity.TYPE_SMS);
    }

    @OnClick(R.id.register_getcode_sound_btn)
    void onClickVoiceCode() {
        MobclickAgent.onEvent(mContext, "register_voice_code");
        onClickGetCodeBtn(JiRegisterActivity.TYPE_VOICE);
    }

    /**
     * One button submits either the phone stage or the password stage, depending on mState as last
     * set by switchStatus.
     */
    @OnClick(R.id.register_ok_btn)
    void onClickOk() {
        if (mState == STATE_VALUE_REG) {
            onClickOkBtn();
        } else if (mState == STATE_VALUE_PWD) {
            onClickFinishBtn();
        }
    }

    @OnClick(R.id.regist_login_tv)
    void onClickLogin() {
        // Opens the login screen with its registration link hidden and waits for its result, which
        // onActivityResult handles.
        Intent intent = new Intent(this, JiLoginActivity.class);
        intent.putExtra("reg_mode_key", false);
        startActivityForResult(intent, REQUEST_CODE_FINISH);
    }

    @OnClick(R.id.register_protocol_tv)
    void onClickprotocol() {
        // Shows the user agreement page in JiWebActivity.
        Intent intent = new Intent(mContext, JiWebActivity.class);
        intent.putExtra("fun", 0);
        intent.putExtra("url", "http://www.lockscreen-app.example/m_xieyi.htm");
        startActivity(intent);
    }

    /**
     * Switches both password fields together between masked and plain text. The current state is
     * read from the first field only, and the eye icon is swapped to match. Changing the
     * transformation method can move the cursor, so sequenceEditText puts it back at the end of
     * each field.
     */
    @OnClick(R.id.register_eye_iv)
    void onClickEye() {
        MobclickAgent.onEvent(mContext, "register_eye_click");
        TransformationMethod method = mInputLineOneEt.getTransformationMethod();
        if (method instanceof PasswordTransformationMethod) {
            mInputLineOneEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            mInputLineTwoEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            mRegisterEyeIv.setImageResource(R.mipmap.register_eye_close);
        } else {
            mInputLineOneEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
            mInputLineTwoEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
            mRegisterEyeIv.setImageResource(R.mipmap.register_eye_open);
        }

        mInputLineOneEt.postInvalidate();
        mInputLineTwoEt.postInvalidate();
        sequenceEditText(mInputLineOneEt);
        sequenceEditText(mInputLineTwoEt);
    }

    /**
     * Puts the cursor after the last character. It does nothing when the text is not a Spannable,
     * because Selection works on Spannable text.
     */
    private void sequenceEditText(EditText editText) {
        CharSequence charSequenceOne = editText.getText();
        if (charSequenceOne instanceof Spannable) {
            Spannable spanText = (Spannable)charSequenceOne;
            Selection.setSelection(spanText, charSequenceOne.length());
        }
    }

    /**
     * Fills the invite code field and locks it against editing and focus when the server returns a
     * positive code. Zero or a negative value leaves the field as it was. The cast expects obj to
     * hold the int that getInviteCode's listener stores there.
     */
    private void doHandlerInviteCodeOk(Message msg) {
        if (msg != null) {
            int inviteCode = (int)msg.obj;
            if (inviteCode > 0) {
                mInputLineThreeEt.setText(inviteCode + "");
                mInputLineThreeEt.setEnabled(false);
                mInputLineThreeEt.setFocusable(false);
            }
        }
    }

    /**
     * Shows the server's error text, or a generic retry message when it is empty.
     */
    private void doHandlerInviteCodeError(String errMsg) {
        if (TextUtils.isEmpty(errMsg)) {
            Toast.makeText(mContext, R.string.global_try_again, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(mContext, errMsg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Receives code text from the SMS observer and places the cursor after it, so further typing
     * adds to the end.
     */
    private void setVerificationCode(String data) {
        String code = data;
        mInputLineTwoEt.setText(code);
        mInputLineTwoEt.setSelection(code.length());
    }

    /**
     * The window feature has to be requested before setContentView, and ButterKnife.bind has to
     * follow setContentView so its lookups find the layout. initView relies on the bound fields.
     * The invite code request starts right away so the field can be filled before the user gets to
     * it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_register);

        mContext = this;

        ButterKnife.bind(this);

        initView();

        getInviteCode();
    }

    /**
     * A new observer is registered on every resume and removed in onPause, so SMS changes are
     * watched only while this screen is in front. A match is posted to mHandler as
     * HANDLE_MSG_CODE.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mSmsContentObserver = new JiSmsContentObserver(mHandler, mContext, HANDLE_MSG_CODE);
        this.getContentResolver().registerContentObserver(Uri.parse("content://sms"), true, mSmsContentObserver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.getContentResolver().unregisterContentObserver(mSmsContentObserver);
    }

    /**
     * Cancels whichever request managers were created and dismisses the loading dialog. It also
     * removes the pending countdown runnable so the runnable stops reposting itself after the
     * activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mUpdatePwdManager != null) {
            mUpdatePwdManager.cancel();
        }

        if (mUpdateNameManager != null) {
            mUpdateNameManager.cancel();
        }

        if (mSMSCodeManager != null) {
            mSMSCodeManager.cancel();
        }

        if (mInviteCodeManager != null) {
            mInviteCodeManager.cancel();
        }

        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }

        mHandler.removeCallbacks(mWaitTimeRunnable);
    }

    /**
     * Reads the three launch extras and underlines the agreement and login link texts through
     * HTML. It then applies the starting stage with switchStatus, which needs the loading dialog
     * and bound views to be ready.
     */
    private void initView() {
        Intent intent = getIntent();
        boolean loginMode = intent.getBooleanExtra(LOGIN_MODE_KEY, LOGIN_MODE_VALUE_SHOW);
        mState = intent.getIntExtra(STATE_KEY, STATE_VALUE_REG);
        mNotFromMain = intent.getBooleanExtra(REGISTER_FROM_FLAG, false);

        mProtocolLinkTv.setText(Html
                .fromHtml("<u>" + getString(R.string.login_protocol) + "</u>"));
        mLogin.setText(Html.fromHtml(this.getString(R.string.login_login_txt) + "<u>"
                + this.getString(R.string.login_login_link_txt) + "</u>"));

        mLoadingDialog = new JiLoadingDialog(mContext);

        if (loginMode) {
            mLogin.setVisibility(View.VISIBLE);
        } else {
            mLogin.setVisibility(View.GONE);
        }

        switchStatus(mState);
    }

    /**
     * At zero the button becomes the resend prompt and the countdown runnable is removed from the
     * handler. Otherwise the button is disabled and shows the seconds left.
     */
    private void updateGetSmsCodeBtn() {
        if (mWaitTime == 0) {
            mGetCodeBtn.setEnabled(true);
            mGetCodeBtn.setText(R.string.login_again_checkcode);
            mHandler.removeCallbacks(mWaitTimeRunnable);
        } else {
            mGetCodeBtn.setEnabled(false);
            mGetCodeBtn.setText(String.valueOf(mWaitTime));
        }
    }

    /**
     * Updates the voice button the same way updateGetSmsCodeBtn updates the SMS button.
     */
    private void updateGetVoiceCodeBtn() {
        if (mWaitTime == 0) {
            mGetVoiceBtn.setEnabled(true);
            mGetVoiceBtn.setText(R.string.login_again_checkcode);
            mGetVoiceBtn.removeCallbacks(mWaitTimeRunnable);
        } else {
            mGetVoiceBtn.setEnabled(false);
            mGetVoiceBtn.setText(String.valueOf(mWaitTime));
        }
    }

    private void showWarnDialog(String msg) {
        new AlertDialog.Builder(mContext).setTitle(R.string.global_warn).setMessage(msg)
                .setPositiveButton(R.string.global_ok, null).create().show();
    }

    /**
     * A failed code request ends the countdown at once. Both buttons get their original labels
     * back and are enabled, and the runnable is removed, so the user can retry without waiting. An
     * empty error text falls back to a generic retry message.
     */
    private void doHandleCodeErr(String errMsg) {
        mGetCodeBtn.setEnabled(true);
        mGetVoiceBtn.setEnabled(true);

        mGetCodeBtn.setText(R.string.login_get_checkcode_sms);
        mGetVoiceBtn.setText(R.string.login_get_checkcode_sound);

        mHandler.removeCallbacks(mWaitTimeRunnable);
        if (TextUtils.isEmpty(errMsg)) {
            Toast.makeText(mContext, R.string.global_try_again, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(mContext, errMsg, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Saves the server's code for the comparison in onClickOkBtn, starts the registration timer,
     * then makes the code field focusable and moves focus to it.
     */
    private void doHandleCodeOk(String code) {
        MobclickAgent.onEvent(mContext, "register_ num");
        mDuration = System.currentTimeMillis();
        mReceiveCode = code;

        // do request focus.
        mInputLineTwoEt.setFocusable(true);
        mInputLineTwoEt.setFocusableInTouchMode(true);
        mInputLineTwoEt.requestFocus();
        mInputLineTwoEt.findFocus();
    }

    /**
     * Checks the network first, then requires a non-empty trimmed phone number that passes
     * isLegalPhoneNum before anything is sent. The manager is created once and reused. Its phone
     * number and delivery type are set again on every call.
     */
    private void onClickGetCodeBtn(int type) {
        if (!(JiCommonUtils.isNetworkConnected(mContext))) {
            showWarnDialog(getString(R.string.global_net_invalid));
            return;
        }

        String num = mInputLineOneEt.getText().toString().trim();
        if (TextUtils.isEmpty(num)) {
            Toast.makeText(mContext, R.string.login_err_phonenum_empty, Toast.LENGTH_SHORT).show();
        } else if (!JiCommonUtils.isLegalPhoneNum(num)) {
            Toast.makeText(mContext, R.string.login_err_phonenum_length, Toast.LENGTH_SHORT)
                    .show();
        } else {
            mPhoneNum = num;

            // start the resend countdown
            mWaitTime = DEFAULT_WAIT_TIME;
            // The countdown starts before the request, so both buttons are disabled while the
            // request is in flight. The direct update calls disable them right away instead of on
            // the next pass of the message loop. doHandleCodeErr undoes this on failure.
            mHandler.post(mWaitTimeRunnable);
            updateGetSmsCodeBtn();
            updateGetVoiceCodeBtn();

            if (mSMSCodeManager == null) {
                mSMSCodeManager = new JiSMSCodeManager(mContext,
                        new JiSMSCodeManager.OnSMSCodeListener() {
                    @Override
                    public void onFailure(String errMsg) {
                        Message msg = Message.obtain();
                        msg.what = HANDLE_CODE_ERROR;
                        msg.obj = errMsg;
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onSuccess(String code) {
                        Message msg = Message.obtain();
                        msg.what = HANDLE_CODE_OK;
                        msg.obj = code;
                        mHandler.sendMessage(msg);
                    }
                });
            }
            mSMSCodeManager.setPhoneNum(mPhoneNum);
            mSMSCodeManager.setAction(1);
            mSMSCodeManager.setmIsSms(type);
            mSMSCodeManager.req();
        }
    }

    private void doHandleUpdateNameErr(String errMsg) {
        mLoadingDialog.dismiss();
        if (TextUtils.isEmpty(errMsg)) {
            Toast.makeText(mContext, R.string.global_try_again, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(mContext, errMsg, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Reports the time from code arrival to success as an analytics value. For example, a code at
     * 10,000 ms and success at 55,000 ms gives 45,000. The screen then moves to the password stage
     * and sets the finish result for a caller that started it for result. Finally it saves the
     * phone number in JiConfig as both login name and phone number, which
     * buildUpdateProfilesPwdParam reads back.
     */
    private void doHandleUpdateNameOk() {
        long duration = System.currentTimeMillis();
        HashMap<String, String> mapValue = new HashMap<String, String>();
        mapValue.put("register", "success");
        MobclickAgent.onEventValue(mContext, "register_duration", mapValue,
                (int)(duration - mDuration));

        // loading end
        mLoadingDialog.dismiss();

        // switch to set password page.
        Toast.makeText(mContext, this.getString(R.string.login_reg_success), Toast.LENGTH_SHORT)
                .show();
        switchStatus(STATE_VALUE_PWD);

        this.setResult(RESULT_CODE_FINISH);

        JiConfig.setLoginMode(1);
        JiConfig.setRegStatus(1);
        JiConfig.setProfilesState(1);
        JiConfig.setProfilesLoginName(mPhoneNum);
        JiConfig.setProfilesPhoneNum(mPhoneNum);
    }

    /**
     * Logs an error and returns null when there is no positive stored profile id or no phone
     * number. Otherwise it adds uname to the base parameters, adds rcode only if an invite code
     * was entered, and encodes them with JiEnDeCode.
     */
    private String buildUpdateProfilesLoginNameParam() {
        String param = null;
        int uId = JiConfig.getProfilesId();
        if (uId <= 0 || TextUtils.isEmpty(mPhoneNum)) {
            JiLog.error(TAG, "buildUpdateProfilesLoginNameParam | params error!");
        } else {
            String inviteCode = mInputLineThreeEt.getText().toString().trim();

            JiParameters params = JiBaseInfo.getBaseParams();
            params.add("uname", mPhoneNum);
            if (!TextUtils.isEmpty(inviteCode)) {
                params.add("rcode", inviteCode);
            }

            param = JiEnDeCode.buildUrlParam(params);
        }

        return param;
    }

    /**
     * Checks run in this order: agreement box, phone number format, then an exact match of the
     * typed code against mReceiveCode. Since mReceiveCode is null until a code request succeeds,
     * nothing is sent before that. The countdown is stopped before the request goes out.
     */
    private void onClickOkBtn() {
        MobclickAgent.onEvent(mContext, "register_set_password");
        if (!mProtocolCb.isChecked()) {
            Toast.makeText(mContext, R.string.login_err_no_check, Toast.LENGTH_SHORT).show();
        } else {
            // update login name
            String num = mInputLineOneEt.getText().toString();
            String code = mInputLineTwoEt.getText().toString();

            if (!JiCommonUtils.isLegalPhoneNum(num)) {
                Toast.makeText(mContext, R.string.login_err_phonenum_length, Toast.LENGTH_SHORT)
                        .show();
            } else if (!code.equals(mReceiveCode)) {
                Toast.makeText(mContext, R.string.login_err_checkcode, Toast.LENGTH_SHORT).show();
            } else {
                mHandler.removeCallbacks(mWaitTimeRunnable);
                // loading start
                mLoadingDialog.showDialog();

                if (mUpdateNameManager == null) {
                    // Created once with buildParam overridden, so each req call rebuilds the
                    // parameters from the current fields and mPhoneNum.
                    mUpdateNameManager = new JiUpdateProfilesManager(mContext,
                            new JiUpdateProfilesManager.OnUpdateProfilesListener() {
                        @Override
                        public void onFailure(String errMsg) {
                            Message msg = Message.obtain();
                            msg.what = HANDLE_UPDATE_NAME_ERROR;
                            msg.obj = errMsg;
                            mHandler.sendMessage(msg);
                        }

                        @Override
                        public void onSuccess(int ret, float money, String errMsg) {
                            // A success callback whose ret is not 1 is treated as a failure, and
                            // its code and text are combined into the error message.
                            if (ret == 1) {
                                Message msg = Message.obtain();
                                msg.what = HANDLE_UPDATE_NAME_OK;
                                mHandler.sendMessage(msg);
                            } else {
                                Message msg = Message.obtain();
                                msg.what = HANDLE_UPDATE_NAME_ERROR;
                                msg.obj = "errCode: " + ret + " - " + errMsg;
                                mHandler.sendMessage(msg);
                            }

                        }
                    }) {
                        @Override
                        public String buildParam() {
                            return JiRegisterActivity.this.buildUpdateProfilesLoginNameParam();
                        }

                    };
                }

                mUpdateNameManager.req();
            }
        }
    }

    /**
     * Closes the loading dialog, then shows the error text, or the retry message when it is empty.
     */
    private void doHandleUpdatePwdErr(String errMsg) {
        mLoadingDialog.dismiss();
        if (TextUtils.isEmpty(errMsg)) {
            Toast.makeText(mContext, R.string.global_try_again, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(mContext, errMsg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stores a fixed mask string, not the entered password, then opens the main screen and closes
     * this one.
     */
    private void doHandleUpdatePwdOk() {
        mLoadingDialog.dismiss();
        JiConfig.setProfilesPassword("******");

        Intent intent = new Intent();
        intent.setClass(mContext, JiMainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Reloads the phone number saved in doHandleUpdateNameOk, so this stage also works when the
     * screen opens directly in STATE_VALUE_PWD. That number is sent as oldpwd and mPwd as newpwd.
     * A missing id, number or password logs an error and returns null.
     */
    private String buildUpdateProfilesPwdParam() {
        String param = null;
        int uId = JiConfig.getProfilesId();
        mPhoneNum = JiConfig.getProfilesPhoneNum();
        if (uId <= 0 || TextUtils.isEmpty(mPhoneNum) || TextUtils.isEmpty(mPwd)) {
            JiLog.error(TAG, "buildUpdateProfilesPwdParam | params error!");
        } else {
            JiParameters params = JiBaseInfo.getBaseParams();
            params.add("oldpwd", mPhoneNum);
            params.add("newpwd", mPwd);

            param = JiEnDeCode.buildUrlParam(params);
        }

        return param;
    }

    /**
     * Needs a network connection. The empty message appears only when both entries are empty;
     * otherwise they must be equal and then pass isLegalPsw. Example: "abc" and "" gives the
     * mismatch message, while two equal entries still have to pass the format check.
     */
    private void onClickFinishBtn() {
        // Logged before the network and input checks, so it counts taps on the finish button.
        MobclickAgent.onEvent(mContext, "register_register_ok");

        if (!(JiCommonUtils.isNetworkConnected(mContext))) {
            showWarnDialog(getString(R.string.global_net_invalid));
            return;
        }

        // update pwd
        String pwd1 = mInputLineOneEt.getText().toString();
        String pwd2 = mInputLineTwoEt.getText().toString();

        if (pwd1 == null)
            pwd1 = "";
        if (pwd2 == null)
            pwd2 = "";

        if (TextUtils.isEmpty(pwd1) && TextUtils.isEmpty(pwd2)) {
            Toast.makeText(mContext, R.string.login_err_pwd_null, Toast.LENGTH_SHORT).show();
        } else if (!pwd1.equals(pwd2)) {
            Toast.makeText(mContext, R.string.login_err_pwd_match, Toast.LENGTH_SHORT).show();
        } else if (!JiCommonUtils.isLegalPsw(pwd1) || !JiCommonUtils.isLegalPsw(pwd2)) {
            Toast.makeText(mContext, R.string.login_err_pwd_format, Toast.LENGTH_SHORT).show();
        } else {
            // loading start
            mLoadingDialog.showDialog();

            // Set before req so that buildParam reads the validated password.
            mPwd = pwd1;

            if (mUpdatePwdManager == null) {
                mUpdatePwdManager = new JiUpdateProfilesManager(mContext,
                        new JiUpdateProfilesManager.OnUpdateProfilesListener() {
                    @Override
                    public void onFailure(String errMsg) {
                        Message msg = Message.obtain();
                        msg.what = HANDLE_UPDATE_PWD_ERROR;
                        msg.obj = errMsg;
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onSuccess(int ret, float money, String errMsg) {
                        if (ret == 1) {
                            Message msg = Message.obtain();
                            msg.what = HANDLE_UPDATE_PWD_OK;
                            mHandler.sendMessage(msg);
                        } else {
                            Message msg = Message.obtain();
                            msg.what = HANDLE_UPDATE_PWD_ERROR;
                            msg.obj = "errCode: " + ret + " - " + errMsg;
                            mHandler.sendMessage(msg);
                        }
                    }
                }) {

                    @Override
                    public String buildParam() {
                        return JiRegisterActivity.this.buildUpdateProfilesPwdParam();
                    }
                };
            }

            mUpdatePwdManager.req();
        }
    }

    /**
     * A request is made only when JiConfig holds a positive upid. Otherwise the invite field is
     * left as it is. The manager is created once and reused.
     */
    private void getInviteCode() {
        int upid = JiConfig.getProfilesUpId();

        if (upid > 0) {
            if (mInviteCodeManager == null) {
                mInviteCodeManager = new JiInviteCodeManager(mContext, upid,
                        new JiInviteCodeManager.OnInviteCodeListener() {

                    @Override
                    public void onSuccess(int code) {
                        Message msg = new Message();
                        msg.what = HANDLER_INVITE_CODE_OK;
                        msg.obj = code;
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onFailure(String errMsg) {
                        Message msg = new Message();
                        msg.what = HANDLER_INVITE_CODE_ERROR;
                        msg.obj = errMsg;
                        mHandler.sendMessage(msg);
                    }
                });
            }
            mInviteCodeManager.inviteCodeRequest();
        }
    }

    /**
     * Records the stage and reconfigures the shared widgets. In REG the first field takes a phone
     * number in plain text and the second takes the code, with the agreement row and code buttons
     * visible. In PWD both fields are cleared and switched to masked password entry, the eye
     * toggle appears, and the code row and agreement are hidden.
     */
    private void switchStatus(int value) {
        mState = value;
        if (value == STATE_VALUE_REG) {
            mRegisterEyeIv.setVisibility(View.GONE);
            mAuthCodeLl.setVisibility(View.VISIBLE);
            mTellTv.setVisibility(View.VISIBLE);
            mTitleTv.setText(this.getString(R.string.login_register));
            mInputLineOneEt.setHint(this.getString(R.string.login_input_telenum));
            mInputLineOneEt.setInputType(InputType.TYPE_CLASS_PHONE);
            mInputLineOneEt.setTransformationMethod(null);
            mInputLineTwoEt.setHint(this.getString(R.string.login_input_checkcode));
            mInputLineTwoEt.setTransformationMethod(null);
            mOKBtn.setText(this.getString(R.string.global_ok));

            mProtocolLl.setVisibility(View.VISIBLE);
            mGetCodeBtn.setVisibility(View.VISIBLE);
        } else {
            mRegisterEyeIv.setVisibility(View.VISIBLE);
            mAuthCodeLl.setVisibility(View.GONE);
            mTellTv.setVisibility(View.GONE);
            mTitleTv.setText(this.getString(R.string.login_setpwd));
            mInputLineOneEt.setFocusable(true);
            mInputLineOneEt.setFocusableInTouchMode(true);
            mInputLineOneEt.requestFocus();
            mInputLineOneEt.findFocus();
            mInputLineOneEt.setText("");

            mInputLineOneEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mInputLineOneEt.setHint(this.getString(R.string.login_inputpwd));
            mInputLineOneEt.setTransformationMethod(PasswordTransformationMethod.getInstance());

            mInputLineTwoEt.setText("");
            mInputLineTwoEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mInputLineTwoEt.setHint(this.getString(R.string.login_againpwd));
            mInputLineTwoEt.setTransformationMethod(PasswordTransformationMethod.getInstance());

            mProtocolLl.setVisibility(View.GONE);
            mGetCodeBtn.setVisibility(View.GONE);

            // The invite field is locked in the password stage only when it already holds text.
            if (!TextUtils.isEmpty(mInputLineThreeEt.getText())) {
                mInputLineThreeEt.setEnabled(false);
            }

            mOKBtn.setText(this.getString(R.string.global_finish));
        }
    }

    /**
     * When the login screen finishes with RESULT_CODE_FINISH, this screen passes the same result
     * to its own caller and closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_FINISH
                && resultCode == RESULT_CODE_FINISH) {
            this.setResult(RESULT_CODE_FINISH);
            finish();
        }
    }

    /**
     * Back behaves like the title back button. The method returns true for every key code, so no
     * key event falls through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mNotFromMain) {
                Intent intent = new Intent();
                intent.setClass(mContext, JiMainActivity.class);
                startActivity(intent);
            }

            finish();
        }
        return true;
    }

}
