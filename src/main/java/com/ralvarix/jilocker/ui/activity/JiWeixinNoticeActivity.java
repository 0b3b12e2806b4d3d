/*
 * Screen that puts a fixed account name on the clipboard and then tries to launch another app by
 * its package name. The search button runs copy, which sets the clipboard text and shows a notice,
 * and then calls JiCommonUtils.launcherApp. Any non-zero result shows a launch-failure toast,
 * while the copied text stays on the clipboard. The screen is locked to portrait.
 */
package com.ralvarix.jilocker.ui.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.utils.JiCommonUtils;

/**
 * 加微信群界面
 * <p>
 * 点击搜一搜，到微信界面
 */
public class JiWeixinNoticeActivity extends JiBaseActivity {
    private static final String TAG = JiWeixinNoticeActivity.class.getSimpleName();

    private static final String WEIXIN_PACKAGE_NAME = "com.tencent.mm";

    /**
     * The exact text that copy places on the clipboard.
     */
    private static final String JISUPPING = "lockapp_official";
    private Context mContext;

    @Bind(R.id.title_title_tv)
    TextView mTitle;


    @OnClick(R.id.title_back_ib)
    void onClickBack() {
        finish();
    }

    @OnClick(R.id.weixin_notice_btn)
    void onClickFind() {

        copy();
        int result = JiCommonUtils.launcherApp(mContext, WEIXIN_PACKAGE_NAME);

        if (result != 0) {
            Toast.makeText(mContext, R.string.my_weixin_launch_fail, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weixin_notice);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mContext = this;
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        mTitle.setText(R.string.my_weixin_title);
    }

    /**
     * 复制字符
     */
    private void copy() {

        // Uses the older text-only clipboard, android.text.ClipboardManager; its setText replaces
        // whatever text was on the clipboard before.
        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        // 设置文本  ID
        clipboard.setText(JISUPPING);
        Toast.makeText(mContext, R.string.my_weixin_copy_notice, Toast.LENGTH_LONG).show();
    }
}
