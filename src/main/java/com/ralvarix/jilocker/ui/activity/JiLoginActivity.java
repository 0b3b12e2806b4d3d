/*
 * Runs the phone-and-password login screen: it checks the input, sends a login request, then asks
 * for the user's profile and opens the main screen. Each request listener turns its result into a
 * Message for mHandler, so follow-up work runs on the thread that created the activity. On success
 * the chain is HANDLE_LOGIN_SUCCESS, then getUserInfo, then HANDLE_REQ_USER_INFO_SUCCESS, and
 * finally HANDLE_OK or HANDLE_ERROR. The loading dialog opens when the form is submitted and
 * closes only in doHandleErr or doHandleOK. The number the user typed is kept in mPhoneNum between
 * steps, because the profile step saves it.
 */
package com.ralvarix.jilocker.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.config.JiConfig;
import com.ralvarix.jilocker.data.JiProfilesData;
import com.ralvarix.jilocker.request.JiLoginManager;
import com.ralvarix.jilocker.request.JiUserInfoManager;
import com.ralvarix.jilocker.ui.view.JiLoadingDialog;
import com.ralvarix.jilocker.utils.JiCommonUtils;

/**
 * 登录
 *
 */

public class JiLoginActivity extends JiBaseActivity implements View.OnClickListener {

    public static final String TAG = JiLoginActivity.class.getSimpleName();

    /**
     * Intent extra that initView reads: true shows the register link and false hides it. If the
     * extra is absent, the link is shown.
     */
    public static final String REG_MODE_KEY = "reg_mode_key";
    public static final boolean REG_MODE_VALUE_HIDE = false;
    public static final boolean REG_MODE_VALUE_SHOW = true;

    /**
     * Sent when starting the register screen. If that screen returns RESULT_CODE_FINISH, this
     * screen also finishes and passes the same code on to its caller.
     */
    public static final int REQUEST_CODE_FINISH = 9;             // 请求码  关闭激活页面
    public static final int RESULT_CODE_FINISH = 9;             // 响应码  关闭激活页面

    /**
     * The required exact length, not just an upper bound: onClickLoginBtn rejects any number whose
     * length is not 11.
     */
    private static final int MAX_PHONE_NUM_LEN = 11;

    /**
     * The what codes of mHandler messages, posted by the request listeners and by the profile
     * check.
     */
    private static final int HANDLE_ERROR = -1;

    private static final int HANDLE_LOGIN_SUCCESS = 1;

    private static final int HANDLE_REQ_USER_INFO_SUCCESS = 2;

    private static final int HANDLE_OK = 3;

    // UI references.
    private EditText mLoginNumEt;
    private EditText mLoginPwdEt;

    private Button mLoginBtn;
    private TextView mForgetPwdTv;
    private TextView mRegisterTv;

    private ImageButton mBackIb;

    private TextView mTellText;

    private Context mContext;

    private JiLoadingDialog mLoadingDialog;

    private String mPhoneNum;
    private String mPwd;

    private JiLoginManager mLoginManager;
    private JiUserInfoManager mUserInfoManager;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLE_ERROR:
                    doHandleErr((String) msg.obj);
                    break;
                case HANDLE_LOGIN_SUCCESS:
                    // The login success message carries the uid in arg1 and the mid in arg2.
                    doHandleLoginSuccess(msg.arg1, msg.arg2);
                    break;
                case HANDLE_REQ_USER_INFO_SUCCESS:
                    doHandleReqUserInfoSuccess((JiProfilesData) msg.obj);
                    break;
                case HANDLE_OK:
                    doHandleOK();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to be called before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_login);

        mContext = this;

        initView();

        setTellText();
    }

    /**
     * Masks the saved login name by keeping the first three characters and everything from index 7
     * on, e.g. "12345678901" becomes "123****8901". Nothing is shown if no login name is saved.
     */
    private void setTellText() {
        String phoneNum = JiConfig.getProfilesLoginName();
        if(!TextUtils.isEmpty(phoneNum)){
            StringBuffer buffer = new StringBuffer();
            buffer.append(phoneNum.substring(0, 3))
                    .append("****")
                    .append(phoneNum.substring(7, phoneNum.length()));
            mTellText.setText(getString(R.string.login_toast_1) + buffer.toString() + getString(R.string.login_toast_2));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both managers are created lazily on first use, so either one may still be null here.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        if (mLoginManager != null) {
            mLoginManager.cancel();
        }
        if (mUserInfoManager != null) {
            mUserInfoManager.cancel();
        }
    }

    /**
     * 初始化界面视图
     */
    private void initView() {
        // Defaults to REG_MODE_VALUE_SHOW when the caller passed no extra.
        boolean regMode = getIntent().getBooleanExtra(REG_MODE_KEY, REG_MODE_VALUE_SHOW);

        mLoadingDialog = new JiLoadingDialog(mContext);
        mBackIb = (ImageButton) findViewById(R.id.title_back_ib);
        mLoginBtn = (Button) findViewById(R.id.login_login_btn);
        mForgetPwdTv = (TextView) findViewById(R.id.login_forgetpwd_tv);
        mRegisterTv = (TextView) findViewById(R.id.login_register_tv);
        mLoginNumEt = (EditText) findViewById(R.id.login_inputnum_et);
        mLoginPwdEt = (EditText) findViewById(R.id.login_inputpwd_et);
        mTellText = (TextView) findViewById(R.id.login_tell_tv);

        mBackIb.setOnClickListener(this);
        mLoginBtn.setOnClickListener(this);
        mForgetPwdTv.setOnClickListener(this);
        mRegisterTv.setOnClickListener(this);


        // Shows a phone keypad for the number and masks the characters of the password.
        mLoginNumEt.setInputType(InputType.TYPE_CLASS_PHONE);
        mLoginPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());

        if (regMode) {
            mRegisterTv.setVisibility(View.VISIBLE);
        } else {
            mRegisterTv.setVisibility(View.GONE);
        }
    }

    /**
     * 显示警告Dialog
     *
     * @param msg 显示信息
     */
    private void showWarnDialog(String msg) {
        // The OK button has no listener, so it only closes the dialog.
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.global_warn)
                .setMessage(msg)
                .setPositiveButton(R.string.global_ok, null)
                .create().show();
    }

    /**
     * Every failure ends here. A null or empty message, such as from the profile check, falls back
     * to the generic try-again text.
     */
    private void doHandleErr(String errMsg) {
        mLoadingDialog.dismiss();
        if (TextUtils.isEmpty(errMsg)) {
            Toast.makeText(mContext, R.string.global_try_again, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(mContext, errMsg, Toast.LENGTH_LONG).show();
        }
    }

    private void doHandleOK() {

        mLoadingDialog.dismiss();

        // With FLAG_ACTIVITY_CLEAR_TOP, if the main activity is already in the task, the
        // activities above it are closed rather than a second copy being stacked.
        Intent intent = new Intent(this, JiMainActivity.class);
        // clear top
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Lets a caller that started this screen for a result close itself too, just as
        // onActivityResult does for the register screen.
        setResult(RESULT_CODE_FINISH);
        finish();

    }

    /**
     * Stores the mid first, then chains straight into the profile request. The loading dialog
     * stays up across both requests.
     */
    private void doHandleLoginSuccess(int uid, int mid) {

        JiConfig.setDeviceMid(mid);
        getUserInfo(uid);

    }

    private void doHandleReqUserInfoSuccess(JiProfilesData data) {

        // A missing profile is treated as an error with no text, which shows the generic toast.
        if (data == null) {
            Message msg = Message.obtain();
            msg.what = HANDLE_ERROR;
            mHandler.sendMessage(msg);
        } else {
            int state = data.getState();

            // State 2 is abnormal and state 3 is frozen. Each shows its own toast, and the error
            // message below then adds the generic toast and closes the dialog.
            switch (state) {
                case 2:
                    Toast.makeText(mContext, R.string.global_user_state_abnornal, Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    Toast.makeText(mContext, R.string.global_user_state_frozen, Toast.LENGTH_LONG).show();
                    break;
            }

            if (state == 2 ||
                    state == 3) {
                Message msg = Message.obtain();
                msg.what = HANDLE_ERROR;
                mHandler.sendMessage(msg);
            } else {
                // Only state 1 writes the profile into JiConfig. Any state other than 1, 2 or 3
                // still goes on to the main screen without saving anything.
                if (state == 1) {
                    JiConfig.setLoginMode(1);
                    JiConfig.setRegStatus(1);
                    JiConfig.setProfilesId(data.getId());
                    JiConfig.setProfilesState(1);
                    // The login name and phone come from the number the user typed, not from the
                    // server data.
                    JiConfig.setProfilesLoginName(mPhoneNum);
                    JiConfig.setProfilesPhoneNum(mPhoneNum);
                    JiConfig.setProfilesPassword("******");              // 密码不写明文
                    JiConfig.setProfilesUpId(data.getUpId());
                    JiConfig.setProfilesSex(data.getSex());
                    JiConfig.setProfilesWeixin(data.getWeixin());
                    JiConfig.setProfilesBirthday(data.getBirthday());
                    JiConfig.setProfilesRealName(data.getRealName());
                    JiConfig.setProfilesBank(data.getBank());
                    JiConfig.setProfilesBankAcc(data.getBankAcc());
                    JiConfig.setProfilesNickname(data.getNickname());
                    JiConfig.setProfilesAvatarUrl(data.getAvatarUrl());
                    JiConfig.setProfilesInterest(data.getInterest());
                    JiConfig.setProfilesJob(data.getJob());
                }

                Message msg = Message.obtain();
                msg.what = HANDLE_OK;
                mHandler.sendMessage(msg);
            }

        }

    }

    private void getUserInfo(int uid) {

        // Network is checked again here because time has passed since the button check.
        if (!JiCommonUtils.isNetworkConnected(mContext)) {
            Message msg = Message.obtain();
            msg.what = HANDLE_ERROR;
            msg.obj = getString(R.string.global_net_invalid);
            mHandler.sendMessage(msg);
        } else {
            // Built once and reused for later attempts. setUId is applied before every req, so
            // each request uses the current uid.
            if (mUserInfoManager == null) {
                mUserInfoManager = new JiUserInfoManager(mContext,
                        new JiUserInfoManager.OnUserInfoListener() {
                            @Override
                            public void onFailure(String errMsg) {
                                Message msg = Message.obtain();
                                msg.what = HANDLE_ERROR;
                                msg.obj = errMsg;
                                mHandler.sendMessage(msg);
                            }

                            @Override
                            public void onSuccess(JiProfilesData data) {
                                // obtainMessage and Message.obtain both work here, because
                                // sendMessage sets the target handler anyway.
                                Message msg = mHandler.obtainMessage();
                                msg.what = HANDLE_REQ_USER_INFO_SUCCESS;
                                msg.obj = data;
                                mHandler.sendMessage(msg);
                            }
                        });
            }
            // set uid
            mUserInfoManager.setUId(uid);
            // start request
            mUserInfoManager.req();

        }

    }

    /**
     * 点击登录按钮
     */
    private void onClickLoginBtn() {
        // Checks run in order: network, then number, then password. Only the first failure is
        // reported and no request is sent.
        if(!JiCommonUtils.isNetworkConnected(mContext)) {
            showWarnDialog(getString(R.string.global_net_invalid));
        }else {
            String num = mLoginNumEt.getText().toString();
            String pwd = mLoginPwdEt.getText().toString();
            // A 10- or 12-character entry gets the same message as an empty one, since only the
            // length is checked.
            if (TextUtils.isEmpty(num) || num.length() != MAX_PHONE_NUM_LEN) {
                Toast.makeText(mContext, R.string.login_err_phonenum_empty, Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(pwd)) {
                Toast.makeText(mContext, R.string.login_err_pwd, Toast.LENGTH_SHORT).show();
            } else {
                mPhoneNum = num;
                mPwd = pwd;
                // Shown before the request starts. It closes only when a HANDLE_ERROR or HANDLE_OK
                // message is handled.
                mLoadingDialog.showDialog();

                // Reused across attempts. The username and password are set again before each req
                // so that a retry sends the latest input.
                if(mLoginManager == null) {
                    mLoginManager = new JiLoginManager(mContext, new JiLoginManager.OnLoginListener() {
                        @Override
                        public void onFailure(String errMsg) {
                            Message msg = Message.obtain();
                            msg.what = HANDLE_ERROR;
                            msg.obj = errMsg;
                            mHandler.sendMessage(msg);
                        }

                        @Override
                        public void onSuccess(int uid, int mid) {
                            Message msg = Message.obtain();
                            msg.what = HANDLE_LOGIN_SUCCESS;
                            msg.arg1 = uid;
                            msg.arg2 = mid;
                            mHandler.sendMessage(msg);
                        }
                    });
                }

                mLoginManager.setUserName(mPhoneNum);
                mLoginManager.setPassword(mPwd);

                mLoginManager.req();

            }
        }
    }

    /**
     * 点击注册
     */
    private void onClickRegBtn() {
        Intent intent = new Intent(this, JiRegisterActivity.class);
        // Opens registration with login_mode_key false and state_key 0. It is started for a result
        // so that finishing registration can close this screen too.
        intent.putExtra("login_mode_key", false);
        intent.putExtra("state_key", 0);
        startActivityForResult(intent, REQUEST_CODE_FINISH);
    }

    /**
     * 点击忘记密码
     */
    private void onClickForgetPwdBtn() {
        Intent gotoForgetPswIntent = new Intent(JiLoginActivity.this,
                JiLoginFrogetPswActivity.class);
        startActivity(gotoForgetPswIntent);
    }

    @Override
    public void onClick(View view) {
        // The back button only finishes this screen and sets no result, so a caller waiting for
        // RESULT_CODE_FINISH does not get it.
        switch (view.getId()) {
            case R.id.title_back_ib:
                finish();
                break;
            case R.id.login_login_btn:  // 登录
                onClickLoginBtn();
                break;
            case R.id.login_forgetpwd_tv: // 忘记密码
                onClickForgetPwdBtn();
                break;
            case R.id.login_register_tv:    // 立即注册
                onClickRegBtn();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request or result code leaves the login screen open.
        if (requestCode == REQUEST_CODE_FINISH && resultCode == RESULT_CODE_FINISH) {
            setResult(RESULT_CODE_FINISH);
            finish();
        }
    }
}
