/*
 * Lets a signed-in user change the password. The old password and the new one typed twice are
 * checked locally, then sent through JiUpdateUserInfoManager with the shared base parameters. The
 * manager's callbacks become HANDLE_OK or HANDLE_ERROR messages for mHandler, which dismisses the
 * loading dialog, shows the outcome and closes the screen either way. An eye icon switches all
 * three fields between masked and plain text together.
 */
package com.ralvarix.jilocker.ui.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.config.JiBaseInfo;
import com.ralvarix.jilocker.network.JiParameters;
import com.ralvarix.jilocker.request.JiUpdateUserInfoManager;
import com.ralvarix.jilocker.ui.view.JiLoadingDialog;
import com.ralvarix.jilocker.utils.JiCommonUtils;

/**
 * 修改密码
 */
public class JiModifyPwdActivity extends JiBaseActivity {

    @Bind(R.id.title_title_tv)              TextView  mTitleTv;         //标题
    @Bind(R.id.modify_pass_oldword_et)      EditText  mOldPassEt;       //原密码
    @Bind(R.id.modify_pass_newword_et)      EditText  mNewPassEt;       //新密码
    @Bind(R.id.modify_pass_snewword_et)     EditText  mSNewPassEt;      //再次输入新密码
    @Bind(R.id.modify_passcode_eye_iv)      ImageView mModifyEyeIv;     //查看密码

    private JiUpdateUserInfoManager     mUserInfoManager;           // 更新用户信息(修改密码）
    private JiLoadingDialog             mLoadingDialog;             // 加载提示框

    private Context     mContext;
    private String      mNewPassword;                       // 新密码
    private String      mOldPassword ;                       //原密码

    private static final String TAG = JiModifyPwdActivity.class.getSimpleName();
    private static final int    HANDLE_OK        = 0;          // 修改成功
    private static final int    HANDLE_ERROR     = -1;         // 修改失败


    /**
     * Uses the main thread's looper, so UI work triggered by network callbacks happens there.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case HANDLE_OK:
                    doHandlerOk(msg);
                    break;
                case HANDLE_ERROR:
                    doHandlerError((String) msg.obj);
                    break;
            }
        }
    };

    /**
     * 返回
     */
    @OnClick(R.id.title_back_ib)
    void onClickBack(){
        finish();
    }

    /**
     * 提交密码
     */
    @OnClick(R.id.modify_pass_comment_btn)
    void getPassword(){
        // Values are trimmed before every check and before sending. So " abcde " counts as 5
        // characters and fails the six-character minimum, while the old password only has to be
        // non-empty.
        mOldPassword = mOldPassEt.getText().toString().trim();
        String newFirst = mNewPassEt.getText().toString().trim();
        String newSecond = mSNewPassEt.getText().toString().trim();

        /** 没有填入密码 **/
        if(TextUtils.isEmpty(newFirst) || TextUtils.isEmpty(newSecond) || TextUtils.isEmpty(mOldPassword)){
            Toast.makeText(mContext, R.string.modify_password_not_null,Toast.LENGTH_SHORT).show();
            return;
        }
        /** 密码不能小于6位 **/
        if(newFirst.length()<6 || newSecond.length()<6 ){
            Toast.makeText(mContext, R.string.modify_lenth_small,Toast.LENGTH_SHORT).show();
            return;
        }
        // Only an exact match is sent. On a mismatch both new-password fields are cleared, but the
        // old password is kept.
        if (newFirst.equals(newSecond)) {
            mNewPassword = newFirst;
            asyncModifyPassword();
        } else {
            /** 两次密码输入不一致 **/
            Toast.makeText(mContext, R.string.set_phone_input_passcode_not,Toast.LENGTH_SHORT).show();
            mNewPassEt.setText("");
            mSNewPassEt.setText("");
        }
    }

    /**
     * 监听眼睛
     */
    @OnClick(R.id.modify_passcode_eye_iv)
    void onClickEye(){
        // The old-password field's current mode decides the toggle, and all three fields are set
        // to the opposite mode, so they always switch as one.
        TransformationMethod method = mOldPassEt.getTransformationMethod();
        if (method instanceof PasswordTransformationMethod){// 明文显示
            mOldPassEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            mNewPassEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            mSNewPassEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            // The closed-eye image shows while text is plain, and the open-eye image while it is
            // masked.
            mModifyEyeIv.setImageResource(R.mipmap.register_eye_close);
        } else { // 密态显示
            mOldPassEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
            mNewPassEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
            mSNewPassEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
            mModifyEyeIv.setImageResource(R.mipmap.register_eye_open);
        }
        mOldPassEt.postInvalidate();
        mNewPassEt.postInvalidate();
        mSNewPassEt.postInvalidate();
        // Puts each cursor back at the end of its text after the mode switch.
        sequenceEditText(mOldPassEt);
        sequenceEditText(mNewPassEt);
        sequenceEditText(mSNewPassEt);
    }
    /**
     * 修改密码成功
     */
    private void doHandlerOk(Message msg){
        mLoadingDialog.dismiss();
        Toast.makeText(mContext, R.string.modify_success,Toast.LENGTH_LONG).show();
        finish();
    }
    /**
     * 修改密码失败
     */
    private void doHandlerError(String errMsg){
        mLoadingDialog.dismiss();
        // Server text is shown when present; a null or empty text falls back to the generic retry
        // message. Both outcomes close the screen.
        if(!TextUtils.isEmpty(errMsg)){
            Toast.makeText(mContext, errMsg,Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, R.string.global_try_again,Toast.LENGTH_SHORT).show();
        }
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 竖屏
        setContentView(R.layout.activity_modify_pass);
        mContext = this;
        // Binding needs the layout set above and must run before init, which writes to mTitleTv.
        ButterKnife.bind(this);
        init();
    }
    // 初始化
    private void init(){
        mTitleTv.setText(R.string.modify_title);
        mLoadingDialog = new JiLoadingDialog(mContext);
    }
    /**
     *  执行修改密码操作
     */
    private void asyncModifyPassword() {
        boolean isConnected = JiCommonUtils.isNetworkConnected(mContext);

        // When offline, no request is sent and no dialog is shown; the screen stays open for
        // another try.
        if (!isConnected) {
            Toast.makeText(mContext,
                    R.string.connect_wrong, Toast.LENGTH_SHORT).show();
            return;
        }

        // Adds the old and new passwords to the shared base parameters for the update request.
        JiParameters baseParams = JiBaseInfo.getBaseParams();
        baseParams.add("oldpwd", this.mOldPassword);
        baseParams.add("newpwd", mNewPassword);

        // The manager and its listener are created once and reused if the user submits again.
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
        // The dialog stays up until mHandler dismisses it on HANDLE_OK or HANDLE_ERROR, or
        // onDestroy does.
        mLoadingDialog.showDialog();
        mUserInfoManager.setBaseParams(baseParams);
        mUserInfoManager.userInfoPost();
    }
    /**
     * 光标移到editText末尾
     */
    private void sequenceEditText(EditText editText) {
        CharSequence charSequenceOne = editText.getText();
        // Only Spannable text can carry a selection. An EditText's editable text is Spannable, so
        // the cursor is set to index length, the end of the text.
        if (charSequenceOne instanceof Spannable) {
            Spannable spanText = (Spannable) charSequenceOne;
            Selection.setSelection(spanText, charSequenceOne.length());
        }
    }
    @Override
    protected void onDestroy() {
        // Dismisses the dialog and cancels the manager's pending request, each only if it was
        // created.
        super.onDestroy();
        if(null != mLoadingDialog){
            mLoadingDialog.dismiss();
        }
        if(null != mUserInfoManager){
            mUserInfoManager.cancel();
        }
    }
}
