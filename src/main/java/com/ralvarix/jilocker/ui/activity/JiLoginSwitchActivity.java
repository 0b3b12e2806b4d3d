/*
 * Entry screen offering three routes. Trial and registration both store login mode 0 and then
 * replace this screen. Existing-user login is started for a result, and this screen closes only
 * when that returns REQUEST_CODE_FINISH. The underlined protocol text opens a web page in
 * JiWebActivity.
 */
package com.ralvarix.jilocker.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.config.JiConfig;

/**
 * 登录和注册切换页面
 * 
 */
public class JiLoginSwitchActivity extends JiBaseActivity implements View.OnClickListener {
	
	public static final String TAG = JiLoginSwitchActivity.class.getSimpleName();

	private Button mNewUserTasteBtn;// 新用户体验按钮
	private Button mNewUserRegisterBtn;// 新用户注册按钮
	private TextView mOldUserLoginBtn;// 老用户登录按钮
	private TextView mLinkTv;
	private Context mContext;
	
	/**
	 * Serves as the request code for the login screen and as the result code that screen must send
	 * back for this one to finish.
	 */
	public static final int REQUEST_CODE_FINISH = 9;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 无title栏
		requestWindowFeature(1);
		// 防止横竖屏切换
		setRequestedOrientation(1);
		
		setContentView(R.layout.activity_login_switch);
		mContext = this;
		
		initView();
	}

	/**
	 * 控件初始化
	 */
	private void initView() {
		mNewUserTasteBtn = (Button) findViewById(R.id.login_newuser_btn);
		mNewUserRegisterBtn = (Button) findViewById(R.id.register_newuser_btn);
		mOldUserLoginBtn = (TextView) findViewById(R.id.login_olduser_btn);
		mLinkTv=(TextView) findViewById(R.id.register_protocol_tv);
		// Wrapping the protocol label in u tags through Html.fromHtml underlines it so it reads as
		// a link.
		mLinkTv.setText(Html.fromHtml("<u>"+ getString(R.string.login_protocol)+"</u>"));
		
		mNewUserTasteBtn.setOnClickListener(this);
		mOldUserLoginBtn.setOnClickListener(this);
		mNewUserRegisterBtn.setOnClickListener(this);
		mLinkTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		
		switch (v.getId()) {
		// 体验模式进入主页面
		case R.id.login_newuser_btn:
			// 存储登录模式：普通模式登录
			JiConfig.setLoginMode(0);
			intent = new Intent();
			intent.setClass(mContext, JiMainActivity.class);
			startActivity(intent);
			finish();
			break;
			
		// 进入用户注册页面
		case R.id.register_newuser_btn:
			// 存储登录模式：普通模式登录
			JiConfig.setLoginMode(0);
			intent = new Intent(mContext, JiRegisterActivity.class);
			// 不是从主页面进入注册页面标志
			intent.putExtra("not_from_main", true);
			startActivity(intent);
			finish();
			break;
			
		// 进入登录页面	
		case R.id.login_olduser_btn:
			intent = new Intent();
			intent.setClass(mContext, JiLoginActivity.class);
			// 检测用户是否初次登录
			if (JiConfig.getProfilesState() == 1) {
				intent.putExtra("reg_mode_key", false);
			}
			startActivityForResult(intent,REQUEST_CODE_FINISH);
			break;
		case R.id.register_protocol_tv:
			intent = new Intent(mContext,JiWebActivity.class);
			intent.putExtra("fun", 0);
			intent.putExtra("url", "http://www.app.example/m_xieyi.htm");
			startActivity(intent);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Both codes must equal 9. Pressing back on the login screen, or any other result, leaves
		// this screen open.
		if(requestCode==REQUEST_CODE_FINISH&&resultCode==REQUEST_CODE_FINISH){
			finish();
		}
	}

}
