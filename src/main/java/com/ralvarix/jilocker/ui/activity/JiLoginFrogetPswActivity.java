/*
 * Drives a two-step password recovery screen that reuses two input rows. In find mode the first
 * row takes an 11-digit phone number and the second a verification code. Once the typed code
 * matches the one the server returned, switchStatus turns both rows into password fields for the
 * modify step. The request listeners and the SMS content observer are given mHandler and report
 * through Messages, which handleMessage dispatches on msg.what. A shared countdown in mWaitTime,
 * stepped by mWaitTimeRunnable on the same handler, keeps both code buttons disabled for 60
 * seconds after each request.
 */
package com.ralvarix.jilocker.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.config.JiBaseInfo;
import com.ralvarix.jilocker.config.JiConfig;
import com.ralvarix.jilocker.network.JiEnDeCode;
import com.ralvarix.jilocker.network.JiParameters;
import com.ralvarix.jilocker.provider.JiSmsContentObserver;
import com.ralvarix.jilocker.request.JiSMSCodeManager;
import com.ralvarix.jilocker.request.JiUpdateProfilesManager;
import com.ralvarix.jilocker.ui.view.JiLoadingDialog;
import com.ralvarix.jilocker.utils.JiCommonUtils;
import com.ralvarix.jilocker.utils.JiLog;

/**
 * 登录已有用户忘记密码页面
 * 
 */
public class JiLoginFrogetPswActivity extends JiBaseActivity implements
		View.OnClickListener {

	public static final String TAG = JiLoginFrogetPswActivity.class
			.getSimpleName();

	private Button mGetCodeBtn;// 获取验证码按钮
	private Button mDoneBtn;// 密码找回或密码修改按钮
	private ImageButton mBackIb;// 返回按钮
	private TextView mTitleTv;
	private EditText mInputLineOneEt;// 第一行输入
	private EditText mInputLineTwoEt;// 第二行输入
	private Button mGetVoiceBtn;
	private LinearLayout mVoiceSmsLl;
	private Context mContext;
	private JiLoadingDialog mLoadingDialog;
	/**
	 * Current step, STATE_VALUE_FIND or STATE_VALUE_MODIFY. initView reads it from the intent,
	 * defaulting to find, and only switchStatus changes it afterwards. onClick reads it to decide
	 * what the done button does.
	 */
	private int mState;
	/**
	 * Seconds left in the resend countdown. The runnable decrements after its last update, so it
	 * stops at 0 and then ends at -1.
	 */
	private int mWaitTime = DEFAULT_WAIT_TIME;
	
	private JiSmsContentObserver mSmsContentObserver;

	/**
	 * Number the last code request was sent for. onClickFindBtn rejects the step if the first row
	 * no longer holds it, and the reset request sends it as the mobile parameter.
	 */
	private String mPhoneNum;
	/**
	 * Code delivered through OnSMSCodeListener.onSuccess. Until a request succeeds it is null, so
	 * no typed text can equal it in onClickFindBtn.
	 */
	private String mReceiveCode;
	private JiSMSCodeManager mSMSCodeManager;
	private JiUpdateProfilesManager mUpdateProfilesManager;

	/**
	 * Password confirmed in the modify step, read by buildUpdateProfilesPwdParam when the request
	 * builds its parameters.
	 */
	private String mPwd;

	public static final String STATE_KEY = "state_key";

	public static final int STATE_VALUE_FIND = 0;

	public static final int STATE_VALUE_MODIFY = 1;

	private static final int DEFAULT_WAIT_TIME = 60;

	/**
	 * Required exact length, not an upper bound: onClickGetCodeBtn rejects any other length.
	 */
	private static final int MAX_PHONE_NUM_LEN = 11;

	private static final int HANDLE_CODE_OK = 0;
	private static final int HANDLE_CODE_ERROR = -1;
	private static final int HANDLE_UPDATE_PWD_OK = 1;
	private static final int HANDLE_UPDATE_PWD_ERROR = -2;
	/**
	 * Error codes are negative. Every message carries a String in msg.obj except
	 * HANDLE_UPDATE_PWD_OK.
	 */
	private static final int HANDLE_MSG_CODE = 2;

	/**
	 * handler
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case HANDLE_CODE_ERROR:
				doHandleCodeErr((String) msg.obj);
				break;
			case HANDLE_CODE_OK:
				doHandleCodeOk((String) msg.obj);
				break;
			case HANDLE_UPDATE_PWD_OK:
				doHandleUpdatePwdOk();
				break;
			case HANDLE_UPDATE_PWD_ERROR:
				doHandleUpdatePwdErr((String) msg.obj);
				break;
			// Sent by the SMS content observer, which was handed this what value in onResume; the
			// payload is written into the code row.
			case HANDLE_MSG_CODE:
				setVerificationCode((String) msg.obj);
				break;
			default:
				break;
			}

		}
	};
	
	private void setVerificationCode(String data) {
		final String code = data;
		// The payload must be non-null because its length is read. Putting the cursor after the
		// last character lets the user keep typing.
		mInputLineTwoEt.setText(code);
		mInputLineTwoEt.setSelection(code.length());
	}
	

	/**
	 * runnable
	 */
	private Runnable mWaitTimeRunnable = new Runnable() {

		// Runs on mHandler once a second. The button updates read mWaitTime before the decrement,
		// so they show the current value.
		@Override
		public void run() {
			// 更新获取验证码按钮
			updateGetCodeBtn();
			// 更新语音验证码按钮
			updateGetVoiceCodeBtn();

			// 每隔1S,调用自身1次
			if (mWaitTime != 0) {
				// Reschedules itself only while the count is non-zero, so a start of 60 shows 60,
				// 59, ... 0 over about a minute and then stops.
				mHandler.postDelayed(mWaitTimeRunnable, 1000);
			}

			// 计数器减1
			mWaitTime--;
		}
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 无title栏
		requestWindowFeature(1);
		// 防止横竖屏切换
		setRequestedOrientation(1);

		setContentView(R.layout.activity_login_froget_psw);

		mContext = this;

		// 初始化View
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
        // 注册短信变化监听   
		mSmsContentObserver = new JiSmsContentObserver(mHandler, mContext, HANDLE_MSG_CODE);
		// A new observer is registered on every resume and removed in onPause, so only one listens
		// while the screen is in front. The true flag also reports changes to URIs below the SMS
		// provider URI.
		getContentResolver().registerContentObserver(   
            Uri.parse("content://sms"), true, mSmsContentObserver); 
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// 反注册短信变化监听 
		getContentResolver().unregisterContentObserver(
				mSmsContentObserver);
	}
	
	

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// 取消Loading对话框
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}

		// 取消网络请求
		if (mUpdateProfilesManager != null) {
			mUpdateProfilesManager.cancel();
		}

		// 取消网络请求
		if (mSMSCodeManager != null) {
			mSMSCodeManager.cancel();
		}

		// Stops the countdown so no tick stays queued on the handler after the activity is gone.
		mHandler.removeCallbacks(mWaitTimeRunnable);
	}

	/**
	 * 控件初始化
	 */
	private void initView() {
		// 获取传递的值
		mState = getIntent().getIntExtra(STATE_KEY, STATE_VALUE_FIND);
		// Loading对话框
		mLoadingDialog = new JiLoadingDialog(mContext);
		// 返回按钮
		mBackIb = (ImageButton) findViewById(R.id.title_back_ib);
		// 标题
		mTitleTv = (TextView) findViewById(R.id.login_title_tv);
		// 第一行输入框
		mInputLineOneEt = (EditText) findViewById(R.id.forget_telenum_et);
		// 第二行输入框
		mInputLineTwoEt = (EditText) findViewById(R.id.forget_checkcode_et);
		// 获取验证码按钮
		mGetCodeBtn = (Button) findViewById(R.id.forget_getcode_btn);
		// 获取语音验证码按钮
		mGetVoiceBtn = (Button) findViewById(R.id.forget_getcode_sound_btn);
		// 密码修改按钮
		mDoneBtn = (Button) findViewById(R.id.forget_modify_btn);
		// 外层容器
		mVoiceSmsLl = (LinearLayout) findViewById(R.id.forget_voiceAsms_ll);

		// 设置监听
		mBackIb.setOnClickListener(this);
		mGetCodeBtn.setOnClickListener(this);
		mGetVoiceBtn.setOnClickListener(this);
		mDoneBtn.setOnClickListener(this);

		// 初始化状态
		switchStatus(mState);
	}

	/**
	 * 更新获取验证码按钮
	 */
	private void updateGetCodeBtn() {
		// Called both from the runnable and directly when a request starts. At 0 it re-enables the
		// button with the retry label and drops any pending tick; otherwise the seconds left
		// become the label.
		if (mWaitTime == 0) {
			mGetCodeBtn.setEnabled(true);
			mGetCodeBtn.setText(R.string.login_again_checkcode);

			// 移除当前线程runnable
			mHandler.removeCallbacks(mWaitTimeRunnable);
		} else {
			mGetCodeBtn.setEnabled(false);
			mGetCodeBtn.setText(String.valueOf(mWaitTime));
		}
	}

	/**
	 * 更新语音验证码按钮
	 */
	private void updateGetVoiceCodeBtn() {
		// Mirrors updateGetCodeBtn for the voice button, using the same countdown value so both
		// buttons change together.
		if (mWaitTime == 0) {
			mGetVoiceBtn.setEnabled(true);
			mGetVoiceBtn.setText(R.string.login_again_checkcode);

			// 移除当前线程runnable
			mGetVoiceBtn.removeCallbacks(mWaitTimeRunnable);
		} else {
			mGetVoiceBtn.setEnabled(false);
			mGetVoiceBtn.setText(String.valueOf(mWaitTime));
		}
	}

	/**
	 * 弹窗提示
	 * 
	 * @param msg
	 */
	private void showWarnDialog(String msg) {
		// A null positive listener means the OK button only closes the dialog.
		AlertDialog dialog = new AlertDialog.Builder(mContext)
				.setTitle(R.string.global_warn).setMessage(msg)
				.setPositiveButton(R.string.global_ok, null).create();
		dialog.show();
	}

	/**
	 * 获取用户验证码失败
	 * 
	 * @param errMsg
	 */
	private void doHandleCodeErr(String errMsg) {
		// Ends the countdown early so a new request can start at once. Both buttons get their
		// first labels back and the pending tick is removed. An empty server message falls back to
		// the generic retry text.
		mGetCodeBtn.setEnabled(true);
		mGetVoiceBtn.setEnabled(true);

		mGetCodeBtn.setText(R.string.login_get_checkcode_sms);
		mGetVoiceBtn.setText(R.string.login_get_checkcode_sound);

		// 移除当前线程runnable
		mHandler.removeCallbacks(mWaitTimeRunnable);

		if (TextUtils.isEmpty(errMsg)) {
			Toast.makeText(mContext, R.string.global_try_again,
					Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(mContext, errMsg, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 获取用户验证码成功
	 * 
	 * @param code
	 */
	private void doHandleCodeOk(String code) {
		// 服务下发的验证码
		mReceiveCode = code;

		// Only stores the code and moves focus to the code row; the page stays in find mode until
		// onClickFindBtn checks what the user typed.
		mInputLineTwoEt.setFocusable(true);
		mInputLineTwoEt.setFocusableInTouchMode(true);
		mInputLineTwoEt.requestFocus();
		mInputLineTwoEt.findFocus();
	}

	/**
	 * 点击获取用户验证码
	 * 
	 * @param type
	 */
	private void onClickGetCodeBtn(int type) {
		// 判断网络是否联通
		if (!JiCommonUtils.isNetworkConnected(mContext)) {
			showWarnDialog(getString(R.string.global_net_invalid));
		} else {
			String num = mInputLineOneEt.getText().toString();

			// 检查手机号码是否合法
			if (TextUtils.isEmpty(num) || num.length() != MAX_PHONE_NUM_LEN) {
				Toast.makeText(mContext, R.string.login_err_phonenum_empty,
						Toast.LENGTH_SHORT).show();
			} else {
				// A number is accepted only if it is non-empty and exactly 11 characters long; for
				// example, 10 digits shows the phone-number error and sends nothing.
				mPhoneNum = num;

				// 开始计数
				mWaitTime = DEFAULT_WAIT_TIME;
				// 开始循环计数
				mHandler.post(mWaitTimeRunnable);
				// 更新获取验证码按钮
				updateGetCodeBtn();
				// 更新语音验证码按钮
				updateGetVoiceCodeBtn();

				// The manager and its listener are built once and reused for every later request,
				// including a switch between SMS and voice. Each call only refreshes the number,
				// action and type before req().
				if (mSMSCodeManager == null) {
					mSMSCodeManager = new JiSMSCodeManager(mContext, new JiSMSCodeManager.OnSMSCodeListener() {

						@Override
						public void onFailure(String errMsg) {
							// Results go to mHandler as Messages, so the view updates run in
							// handleMessage.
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
				mSMSCodeManager.setAction(2);
				// Type is 0 from the SMS button and 1 from the voice button, as passed by onClick.
				mSMSCodeManager.setmIsSms(type);
				mSMSCodeManager.req();
			}
		}
	}

	/**
	 * 点击密码找回
	 */
	private void onClickFindBtn() {
		// Both checks compare against values saved from the last code request. Passing them stops
		// the countdown and turns the page into the modify step without any network call.
		String num = mInputLineOneEt.getText().toString();
		String code = mInputLineTwoEt.getText().toString();

		// 检查电话号码
		if (!num.equals(mPhoneNum)) {
			Toast.makeText(mContext, R.string.login_err_phonenum_empty,
					Toast.LENGTH_SHORT).show();
		}
		// 检查验证码
		else if (!code.equals(mReceiveCode)) {
			Toast.makeText(mContext, R.string.login_err_checkcode,
					Toast.LENGTH_SHORT).show();
		} else {
			// 移除当前线程runnable
			mHandler.removeCallbacks(mWaitTimeRunnable);
			switchStatus(STATE_VALUE_MODIFY);
		}
	}

	/**
	 * 处理修改密码请求失败
	 */
	private void doHandleUpdatePwdErr(String errMsg) {
		mLoadingDialog.dismiss();
		
		// Same fallback as the code error: an empty message shows the generic retry text.
		if (TextUtils.isEmpty(errMsg)) {
			Toast.makeText(mContext, R.string.global_try_again,
					Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(mContext, errMsg, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 处理修改密码请求成功
	 */
	private void doHandleUpdatePwdOk() {
		mLoadingDialog.dismiss();

		// 传给服务器的密码不进行本地存储
		JiConfig.setProfilesPassword("******");
		// 关闭页面
		finish();
	}

	/**
	 * 拼装修改密码参数
	 * 
	 * @return
	 */
	private String buildUpdateProfilesPwdParam() {
		// Returns null when no stored profile id is above 0 or no password is confirmed. Otherwise
		// it takes the base params, adds act 2, the new password and the verified number, and
		// encodes them with JiEnDeCode.
		String url = null;
		int uId = JiConfig.getProfilesId();

		if (uId > 0 && !TextUtils.isEmpty(mPwd)) {
			JiParameters params = JiBaseInfo.getBaseParams();
			params.add("act", 2);
			params.add("newpwd", mPwd);
			// the account to reset is the one of the phone verified by SMS
			params.add("mobile", mPhoneNum);
			url = JiEnDeCode.buildUrlParam(params);
		} else {
			JiLog.error(TAG, "buildUpdateProfilesPwdParam | params error!");
		}

		return url;
	}

	/**
	 * 点击完成密码修改按钮
	 */
	private void onClickModifyBtn() {
		// 判断网络是否联通
		if (!JiCommonUtils.isNetworkConnected(mContext)) {
			showWarnDialog(getString(R.string.global_net_invalid));
		} else {

			String pwd1 = mInputLineOneEt.getText().toString();
			String pwd2 = mInputLineTwoEt.getText().toString();
			// The empty check below fires only when both rows are empty. One empty and one filled
			// falls through to the mismatch message; for example, "abc" and "" shows
			// login_err_pwd_match.
			pwd1 = pwd1 == null ? "" : pwd1;
			pwd2 = pwd2 == null ? "" : pwd2;

			// 检查密码是否为空
			if (TextUtils.isEmpty(pwd1) && TextUtils.isEmpty(pwd2)) {
				Toast.makeText(mContext, R.string.login_err_pwd_null,
						Toast.LENGTH_SHORT).show();
			}
			// 检查密码是否一致
			else if (!pwd1.equals(pwd2)) {
				Toast.makeText(mContext, R.string.login_err_pwd_match,
						Toast.LENGTH_SHORT).show();
			} else {
				// 显示Loading进度框
				mLoadingDialog.showDialog();

				// Stored before req() so buildUpdateProfilesPwdParam can read it when the
				// parameters are built.
				mPwd = pwd1;

				// Created once. The anonymous subclass supplies buildParam from
				// buildUpdateProfilesPwdParam, so each reuse picks up the current mPwd and
				// mPhoneNum.
				if (mUpdateProfilesManager == null) {
					mUpdateProfilesManager = new JiUpdateProfilesManager(mContext, new JiUpdateProfilesManager.OnUpdateProfilesListener() {

						@Override
						public void onFailure(String errMsg) {
							Message msg = Message.obtain();
							msg.what = HANDLE_UPDATE_PWD_ERROR;
							msg.obj = errMsg;
							mHandler.sendMessage(msg);
						}

						@Override
						public void onSuccess(int ret, float money,
								String errMsg) {
							// Only ret 1 counts as success. Any other value becomes an error text;
							// for example, ret 3 with "busy" gives "errCode: 3 - busy".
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
							return buildUpdateProfilesPwdParam();
						}
						
					};
				}

				mUpdateProfilesManager.req();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_ib:
			finish();
			break;
		case R.id.forget_getcode_sound_btn:
			onClickGetCodeBtn(1);
			break;

		case R.id.forget_getcode_btn:
			onClickGetCodeBtn(0);
			break;

		case R.id.forget_modify_btn:

			// The same button checks the code in find mode and sends the new password in modify
			// mode.
			if (mState == STATE_VALUE_FIND) {
				onClickFindBtn();
			} else if (mState == STATE_VALUE_MODIFY) {
				onClickModifyBtn();
			}
			break;
		}
	}

	/**
	 * 切换状态
	 * 
	 * @param value
	 */
	private void switchStatus(int value) {
		// mState is set first so onClick follows the new step. The modify branch clears both rows
		// so the number and code do not stay in the password fields, and it hides the SMS and
		// voice buttons.
		mState = value;

		if (value == STATE_VALUE_FIND) {
			mTitleTv.setText(getString(R.string.login_findpwd));

			mInputLineOneEt.setHint(getString(R.string.login_input_telenum));
			// In find mode the first row uses the phone keypad and plain text, which undoes the
			// password settings of the modify branch.
			mInputLineOneEt.setInputType(InputType.TYPE_CLASS_PHONE);
			mInputLineOneEt.setTransformationMethod(null);

			mInputLineTwoEt.setHint(getString(R.string.login_input_checkcode));
			mInputLineTwoEt.setTransformationMethod(null);

			mDoneBtn.setText(getString(R.string.login_modifypwd));
			mVoiceSmsLl.setVisibility(View.VISIBLE);
		} else {
			mTitleTv.setText(getString(R.string.login_modifypwd));

			mInputLineOneEt.setFocusable(true);
			mInputLineOneEt.setFocusableInTouchMode(true);
			mInputLineOneEt.requestFocus();
			mInputLineOneEt.findFocus();
			mInputLineOneEt.setText("");
			mInputLineOneEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			mInputLineOneEt.setHint(getString(R.string.login_inputpwd));
			mInputLineOneEt
					.setTransformationMethod(PasswordTransformationMethod
							.getInstance());

			mInputLineTwoEt.setText("");
			mInputLineTwoEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			mInputLineTwoEt.setHint(getString(R.string.login_againpwd));
			mInputLineTwoEt
					.setTransformationMethod(PasswordTransformationMethod
							.getInstance());

			mVoiceSmsLl.setVisibility(View.GONE);

			mDoneBtn.setText(getString(R.string.global_finish));
		}
	}
}
