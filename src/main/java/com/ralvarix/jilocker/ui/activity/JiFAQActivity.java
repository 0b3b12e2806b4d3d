/*
 * Shows a bundled HTML FAQ page in a WebView with five topic tabs that scroll the page to
 * sections. Each tab handler highlights its tab through setBtnColor and runs a JavaScript glide
 * call on the loaded page. onCreate reads an int extra into mPositionState before loading the
 * page. When that value is TASK_STATE, the page-finished callback clicks the task tab itself, and
 * that handler then targets the faq31 section instead of faq3.
 */
package com.ralvarix.jilocker.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralvarix.jilocker.R;

public class JiFAQActivity extends JiBaseActivity {

	/**
	 * Tab identifiers passed to setBtnColor; TASK_STATE is instead the extra value that selects
	 * the alternate task section.
	 */
	public static final int DOWNLOAD = 1;
	public static final int ACCOUNT = 2;
	public static final int TASK = 3;
	public static final int INVITE = 4;
	public static final int SHOP = 5;
	public static final int TASK_STATE = 6;

	private static final String TAG = JiFAQActivity.class.getSimpleName();
	@Bind(R.id.title_title_tv) TextView mTitle;
	@Bind(R.id.faq_wb) WebView mWebView;

	@Bind(R.id.faq_download_tv) TextView mDownload;
	@Bind(R.id.faq_account_tv) TextView mAccount;
	@Bind(R.id.faq_task_tv) TextView mTask;
	@Bind(R.id.faq_invite_tv) TextView mInvite;
	@Bind(R.id.faq_shop_tv) TextView mShop;

	/**
	 * Holds the "appinfo" extra, 0 when absent; only the value 6 changes behaviour.
	 */
	private int mPositionState;

	@OnClick(R.id.faq_download_tv)
	void onClickDownload() {
		setBtnColor(DOWNLOAD);
		// The glide calls only work once m_faq.html has loaded and JavaScript is enabled, as
		// showHtmlInAssets sets up.
		mWebView.loadUrl("javascript:glide('faq1',1)");
	}

	@OnClick(R.id.faq_account_tv)
	void onClickAccount() {
		setBtnColor(ACCOUNT);
		mWebView.loadUrl("javascript:glide('faq2',1)");
	}

	@OnClick(R.id.faq_task_tv)
	void onClickTask() {
		setBtnColor(TASK);
		// Example: opened with appinfo 6, this loads the faq31 anchor; with any other value it
		// loads faq3.
		if (mPositionState == TASK_STATE) {
			mWebView.loadUrl("javascript:glide('faq31',1)");
		} else {
			mWebView.loadUrl("javascript:glide('faq3',1)");
		}
	}

	@OnClick(R.id.faq_invite_tv)
	void onClickInvite() {
		setBtnColor(INVITE);
		mWebView.loadUrl("javascript:glide('faq4',1)");
	}

	@OnClick(R.id.faq_shop_tv)
	void onClickShop() {
		setBtnColor(SHOP);
		mWebView.loadUrl("javascript:glide('faq5',1)");
	}

	@OnClick(R.id.title_back_ib)
	void onClickFinish() {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_faq);
		ButterKnife.bind(this);
		// initView installs the WebViewClient before the page load starts, so onPageFinished fires
		// for the first load.
		initView();
		Intent intent = getIntent();
		if (intent != null) {
			// Read before showHtmlInAssets, so the page-finished callback already sees the
			// requested state.
			mPositionState = intent.getIntExtra("appinfo", 0);
		}
		showHtmlInAssets();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		mTitle.setText(R.string.faq_title);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// performClick goes through the tab's listener, so the tab colour and scroll match
				// a user tap.
				if (mPositionState == TASK_STATE) {
					mTask.performClick();
				}
			}
		});
	}

	/**
	 * Resets all five tabs to the normal colour, then highlights only the tab for id. An id
	 * outside 1 to 5, such as TASK_STATE, leaves every tab in the normal colour.
	 */
	private void setBtnColor(int id) {
		mDownload.setTextColor(getResources().getColor(R.color.black_normal));
		mAccount.setTextColor(getResources().getColor(R.color.black_normal));
		mTask.setTextColor(getResources().getColor(R.color.black_normal));
		mInvite.setTextColor(getResources().getColor(R.color.black_normal));
		mShop.setTextColor(getResources().getColor(R.color.black_normal));
		switch (id) {
			case DOWNLOAD:
				mDownload.setTextColor(getResources().getColor(R.color.bottom_btn_pressed));
				break;
			case ACCOUNT:
				mAccount.setTextColor(getResources().getColor(R.color.bottom_btn_pressed));
				break;
			case TASK:
				mTask.setTextColor(getResources().getColor(R.color.bottom_btn_pressed));
				break;
			case INVITE:
				mInvite.setTextColor(getResources().getColor(R.color.bottom_btn_pressed));
				break;
			case SHOP:
				mShop.setTextColor(getResources().getColor(R.color.bottom_btn_pressed));
				break;
		}
	}

	private void showHtmlInAssets() {
		WebSettings webSettings = mWebView.getSettings();
		// JavaScript must be on for the javascript: URLs used by the tab handlers to run.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		mWebView.loadUrl("file:///android_asset/m_faq.html");
	}

}
