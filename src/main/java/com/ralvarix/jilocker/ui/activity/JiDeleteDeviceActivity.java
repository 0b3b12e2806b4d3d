/*
 * Confirms and performs removal of the device whose id comes in the "mid" extra. The user types a
 * password twice; after a match it is checked by logging in again with the stored login name, and
 * only a successful login starts the delete request. Both request listeners post Messages to
 * mHandler, so every result is handled on the thread that built the activity. If the deleted id
 * equals this device's configured id, local profile settings are cleared and the app restarts at
 * JiLogoActivity. Otherwise the activity returns RESULT_OTHER_DEVICE. Any failure shows a toast
 * and closes the screen.
 */
package com.ralvarix.jilocker.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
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

import com.ralvarix.jilocker.JiApplication;
import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.config.JiConfig;
import com.ralvarix.jilocker.request.JiDeleteDeviceManager;
import com.ralvarix.jilocker.request.JiLoginManager;
import com.ralvarix.jilocker.ui.view.JiLoadingDialog;
import com.ralvarix.jilocker.utils.JiCommonUtils;

public class JiDeleteDeviceActivity extends JiBaseActivity {

    private static final String TAG = JiDeleteDeviceActivity.class
            .getSimpleName();

    /**
     * HANDLE_OK/HANDLE_ERROR carry the login result and HANDLE_DEL_OK/HANDLE_DEL_ERROR the delete
     * result; the values must stay distinct because one switch dispatches all four.
     */
    private static final int HANDLE_OK = 0;
    private static final int HANDLE_ERROR = -1;

    private static final int HANDLE_DEL_OK = 1;
    private static final int HANDLE_DEL_ERROR = 2;

    public static final int RESULT_OTHER_DEVICE = 12;
    public static final int RESULT_MY_DEVICE = 13;

    @Bind(R.id.title_title_tv)
    TextView mTitle;

    @Bind(R.id.del_device_telenum_et)
    EditText mTelenum;
    @Bind(R.id.del_device_checkcode_et)
    EditText mCheckcode;

    Context mContext;
    private JiLoadingDialog mLoadingDialog;
    private JiDeleteDeviceManager mDelDeviceManager;
    private JiLoginManager mLoginManager;
    /**
     * Raw "mid" extra; it stays null if the extra is missing, and doHandlerOk then skips the
     * delete.
     */
    private String mDelId;
    private String mPassword;

    /**
     * Built as a field with no Looper argument, so it runs on the looper of the thread that
     * constructs the activity; each handler method below therefore touches views and dialogs on
     * that thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLE_OK:
                    doHandlerOk();
                    break;
                case HANDLE_ERROR:
                    String errMsg = (String) msg.obj;
                    doHandlerError(errMsg);
                    break;
                case HANDLE_DEL_OK:
                    doHandlerDelOk();
                    break;
                case HANDLE_DEL_ERROR:
                    String errMsgDel = (String) msg.obj;
                    doHandlerDelError(errMsgDel);
                    break;
            }
        }

    };

    /**
     * The login succeeded, so the delete is chained. The dialog is dismissed first, and the delete
     * itself runs without it.
     */
    private void doHandlerOk() {
        mLoadingDialog.dismiss();

        if (!TextUtils.isEmpty(mDelId)) {
            asyncDeleteDevice();
        } else {
            Toast.makeText(mContext, R.string.global_try_again,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The login failed. The activity closes instead of letting the user retry; a null or empty
     * server message falls back to the generic retry text.
     */
    private void doHandlerError(String errMsg) {
        mLoadingDialog.dismiss();

        if (!TextUtils.isEmpty(errMsg)) {
            Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, R.string.global_try_again,
                    Toast.LENGTH_SHORT).show();
        }
        finish();
    }

    /**
     * The integer payload of HANDLE_DEL_OK is ignored. For example, a configured mid of 5 with
     * mDelId "5" removes this device's data, while "7" returns RESULT_OTHER_DEVICE to the caller.
     */
    private void doHandlerDelOk() {
        boolean isMy = false;

        Toast.makeText(mContext, R.string.bind_devide_success,
                Toast.LENGTH_SHORT).show();

        int selfMid = JiConfig.getDeviceMid();
        int deleteMid = Integer.parseInt(mDelId);
        if ( selfMid == deleteMid) {
            isMy = true;
        }

        if (isMy) {
            removeDevice();
        } else {
            setResult(RESULT_OTHER_DEVICE);
            finish();
        }
    }

    /**
     * Resets every stored profile value: numeric ids and modes become -1 and strings become "".
     */
    private void deleteProfilesInfo() {
        JiConfig.setLoginMode(-1);
        JiConfig.setRegStatus(-1);
        JiConfig.setProfilesId(-1);
        JiConfig.setProfilesLoginName("");
        JiConfig.setProfilesPhoneNum("");
        JiConfig.setProfilesPassword("");
        JiConfig.setProfilesNickname("");
        JiConfig.setProfilesPassword("");
        JiConfig.setProfilesRealName("");
        JiConfig.setProfilesAvatarPath("");
        JiConfig.setProfilesAvatarUrl("");
    }

    /**
     * Order: clear stored credentials, start the logo screen, then close every tracked activity
     * and this one.
     */
    private void removeDevice() {
        // 当前设备已被删除：清除账号信息并回到启动页
        deleteProfilesInfo();

        Intent intent = new Intent(mContext, JiLogoActivity.class);
        startActivity(intent);
        JiApplication.getInstance().finishAllActivity();
        finish();
    }

    /**
     * No dismiss here, because doHandlerOk already closed the dialog before the delete began and
     * nothing reopens it.
     */
    private void doHandlerDelError(String errMsg) {
        if (!TextUtils.isEmpty(errMsg)) {
            Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, R.string.global_try_again,
                    Toast.LENGTH_SHORT).show();
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_delete_device);
        mContext = JiDeleteDeviceActivity.this;

        // Must follow setContentView so the ids resolve, and must precede init, which writes to
        // mTitle.
        ButterKnife.bind(this);
        mDelId = getIntent().getStringExtra("mid");

        init();
    }

    private void init() {
        mTitle.setText(R.string.bind_title2);

        mLoadingDialog = new JiLoadingDialog(mContext);
    }

    @OnClick(R.id.title_back_ib)
    void onClickBack() {
        finish();
    }


    @OnClick(R.id.del_device_comment_btn)
    void onClickComment() {
        // Both inputs are trimmed, so " abc" and "abc" count as equal. Both must be non-empty and
        // identical: "abc"/"abc" starts the login with "abc", and "abc"/"abd" shows the mismatch
        // toast.
        String tel = mTelenum.getText().toString().trim();
        String check = mCheckcode.getText().toString().trim();
        if (TextUtils.isEmpty(tel) | TextUtils.isEmpty(check)) {
            Toast.makeText(mContext,
                    R.string.set_phone_input_passcode,
                    Toast.LENGTH_SHORT).show();
        } else if (!tel.equals(check)) {
            Toast.makeText(mContext,
                    R.string.set_phone_input_passcode_not,
                    Toast.LENGTH_SHORT).show();
        } else {
            mPassword = tel;
            upLoadPassword();
        }
    }

    /**
     * Without a network connection this returns silently with no toast. The manager is built on
     * first use and reused, and the id is set again before every request.
     */
    private void asyncDeleteDevice() {
        if (JiCommonUtils.isNetworkConnected(mContext)) {

            if (mDelDeviceManager == null) {
                mDelDeviceManager = new JiDeleteDeviceManager(mContext,
                        new JiDeleteDeviceManager.onDeleteDeviceListener() {
                            @Override
                            public void onFailure(String errMsg) {
                                Message msg = Message.obtain();
                                msg.what = HANDLE_DEL_ERROR;
                                msg.obj = errMsg;
                                mHandler.sendMessage(msg);
                            }

                            @Override
                            public void onSuccess(int success) {
                                Message msg = Message.obtain();
                                msg.what = HANDLE_DEL_OK;
                                msg.obj = success;
                                mHandler.sendMessage(msg);
                            }
                        }
                );
            }

            mDelDeviceManager.setMId(mDelId);
            mDelDeviceManager.req();
        }
    }

    /**
     * The loading dialog is shown only when a request will actually go out. The login uses the
     * stored login name with the new password; the uid and mid returned on success are not used.
     */
    private void upLoadPassword() {
        if (JiCommonUtils.isNetworkConnected(mContext)) {
            mLoadingDialog.showDialog();

            if (mLoginManager == null) {
                mLoginManager = new JiLoginManager(mContext,
                        new JiLoginManager.OnLoginListener() {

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
                                msg.what = HANDLE_OK;
                                mHandler.sendMessage(msg);
                            }
                        });
            }

            String username = JiConfig.getProfilesLoginName();
            mLoginManager.setUserName(username);
            mLoginManager.setPassword(mPassword);
            mLoginManager.req();
        }
    }

    /**
     * Dismisses the dialog and cancels any request still held by either manager. Each is
     * null-checked, because a manager exists only once its request path has run.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }

        if (mDelDeviceManager != null) {
        	mDelDeviceManager.cancel();
        }
        if (mLoginManager != null) {
        	mLoginManager.cancel();
        }

    }

}
