/*
 * Screen that takes two matching entries and submits the configured login name, with that value as
 * the password, through JiLoginManager. The manager's callbacks post to mHandler: success opens
 * JiModifyPhoneSecondActivity, and failure shows a toast; both outcomes close this screen. An SMS
 * content observer is registered in onResume and unregistered in onPause. It is given mHandler and
 * HANDLE_MSG_CODE, and that message fills the check-code field with msg.obj.
 */
package com.ralvarix.jilocker.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.config.JiConfig;
import com.ralvarix.jilocker.provider.JiSmsContentObserver;
import com.ralvarix.jilocker.request.JiLoginManager;
import com.ralvarix.jilocker.ui.view.JiLoadingDialog;
import com.ralvarix.jilocker.utils.JiCommonUtils;

/**
 * 修改手机流程第一步。
 */
public class JiModifyPhoneActivity extends JiBaseActivity {

    private static final String TAG = JiModifyPhoneActivity.class.getSimpleName();

    /**
     * These codes link what the listener and the observer post to the branches of handleMessage.
     */
    private static final int HANDLE_ERROR = -1;
    private static final int HANDLE_OK = 0;
    private static final int HANDLE_MSG_CODE = 1;

    @Bind(R.id.title_title_tv)
    TextView mTitle;
    @Bind(R.id.setphone_telenum_et)
    EditText mTelenumEt;
    @Bind(R.id.setphone_checkcode_et)
    EditText mCheckcodeEt;


    Context mContext;

    /**
     * 短信内容监听
     */
    private JiSmsContentObserver mSmsContentObserver;
    private JiLoginManager mLoginManager;
    private JiLoadingDialog mLoadingDialog;
    private String mPassword;


    /**
     * Created during construction on the main thread, so handleMessage runs there and may update
     * views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);


            switch (msg.what) {
                case HANDLE_ERROR:
                    doHandlerError((String) msg.obj);
                    break;
                case HANDLE_OK:
                    doHandlerOk();
                    break;
                case HANDLE_MSG_CODE:
                    setVerificationCode((String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 设置验证码自动填写
     */
    private void setVerificationCode(String code) {
        mCheckcodeEt.setText(code);
        // Places the cursor after the filled-in code.
        mCheckcodeEt.setSelection(code.length());
    }

    private void doHandlerOk() {
        mLoadingDialog.dismiss();
        startActivity(new Intent(mContext, JiModifyPhoneSecondActivity.class));
        finish();
    }

    private void doHandlerError(String errMsg) {
        mLoadingDialog.dismiss();
        if (!TextUtils.isEmpty(errMsg)) {
            Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, R.string.global_try_again, Toast.LENGTH_SHORT).show();
        }
        // The screen closes even after an error, so a retry means opening it again.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_modifyphone);
        mContext = JiModifyPhoneActivity.this;
        ButterKnife.bind(this);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSmsContentObserver = new JiSmsContentObserver(mHandler, mContext, HANDLE_MSG_CODE);
        //注册短信监听
        this.getContentResolver().registerContentObserver(Uri.parse("content://sms"), true, mSmsContentObserver);
    }

    private void init() {
        mTitle.setText(R.string.set_phone_reband);
        mLoadingDialog = new JiLoadingDialog(mContext);
    }

    // 返回按钮点击事件监听器
    @OnClick(R.id.title_back_ib)
    void onClickBack() {
        finish();
    }

    @OnClick(R.id.setphone_comment_btn)
    void onClickComment() {
        String passCodeFirst = mTelenumEt.getText().toString().trim();
        String passwordSecond = mCheckcodeEt.getText().toString().trim();
        // Both fields must be non-empty; the single | evaluates both isEmpty calls, which gives
        // the same result.
        if (TextUtils.isEmpty(passCodeFirst)
                | TextUtils.isEmpty(passwordSecond)) {
            Toast.makeText(mContext, R.string.set_phone_input_passcode,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // The entries must match exactly after trimming: "1234" against "1243" is rejected with a
        // toast.
        if (!passCodeFirst.equals(passwordSecond)) {
            Toast.makeText(mContext, R.string.set_phone_input_passcode_not,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        mPassword = passCodeFirst;
        upLoadPassword();
    }

    /**
     * 上传新密码
     */
    private void upLoadPassword() {
        // Without a network only a toast is shown; no loading dialog and no request.
        if (!JiCommonUtils.isNetworkConnected(mContext)) {
            Toast.makeText(mContext, R.string.global_net_invalid, Toast.LENGTH_LONG).show();
            return;
        }
        mLoadingDialog.showDialog();

        // The manager is built once and reused on later attempts; its results go through mHandler,
        // so the UI work runs on the handler's thread.
        if (mLoginManager == null) {
            mLoginManager = new JiLoginManager(mContext, new JiLoginManager.OnLoginListener() {
                @Override
                public void onSuccess(int uid, int mid) {
                    mHandler.sendEmptyMessage(HANDLE_OK);
                }

                @Override
                public void onFailure(String errMsg) {
                    Message msg = Message.obtain();
                    msg.what = HANDLE_ERROR;
                    msg.obj = errMsg;
                    mHandler.sendMessage(msg);
                }
            });
        }

        // Credentials are set again on every attempt, before req() is called.
        mLoginManager.setUserName(JiConfig.getProfilesLoginName());
        mLoginManager.setPassword(mPassword);
        mLoginManager.req();
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.getContentResolver().unregisterContentObserver(mSmsContentObserver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards against a destroy that happens before init created the dialog.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }
}
