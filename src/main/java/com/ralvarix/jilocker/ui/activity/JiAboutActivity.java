/*
 * Shows the about screen in portrait. onCreate inflates the layout, binds views with ButterKnife
 * and fills the title, an underlined protocol label and a version line. The first list row opens
 * the guide screen, the other rows and both labels open JiWebActivity with a page address, and the
 * back button finishes. Three quick taps on the icon flip the global JiConsts.DEBUG flag.
 */
package com.ralvarix.jilocker.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.config.JiBaseInfo;
import com.ralvarix.jilocker.config.JiConsts;
import com.ralvarix.jilocker.utils.JiCommonUtils;

public class JiAboutActivity extends JiBaseActivity {
    private static final String TAG = JiAboutActivity.class.getSimpleName();

    @Bind(R.id.title_title_tv)
    TextView mTitle;
    @Bind(R.id.about_ji_know_no_tv)
    TextView mProtocol;
    @Bind(R.id.about_main_no_tv)
    TextView mVersion;

    private Context mContext;
    /**
     * mLastTime and mCount track the tap streak for onClickSwitchLog. Both start at zero, so the
     * first tap always starts a streak of one.
     */
    long mLastTime;
    int mCount;

    @OnClick(R.id.about_main_icon_iv)
    void onClickSwitchLog() {
        // 连续快速点击三次切换日志开关
        long curTime = System.currentTimeMillis();
        // A tap within 500 ms of the previous one extends the streak, and a slower tap restarts
        // it. For example, taps at 0, 400 and 800 ms give counts 1, 2 and 3, and the third tap
        // toggles the flag.
        if (mLastTime + 500 > curTime) {
            mCount++;
        } else {
            mCount = 1;
        }
        mLastTime = curTime;
        // The count is not reset after toggling, so a fourth quick tap toggles the flag back.
        if (mCount >= 3) {
            if (JiConsts.DEBUG) {
                JiConsts.DEBUG = false;
                Toast.makeText(mContext, R.string.global_close_log, Toast.LENGTH_SHORT).show();
            } else {
                JiConsts.DEBUG = true;
                Toast.makeText(mContext, R.string.global_open_log, Toast.LENGTH_SHORT).show();
            }
            JiCommonUtils.resetDebug();
        }
    }

    @OnClick(R.id.about_list_rl_01)
    void onClickWelcome() {
        // 引导页面
        Intent intent = new Intent(mContext, JiGuideActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.about_list_rl_02)
    void onClickIntroduce() {
        // 产品介绍
        Intent intent = new Intent(mContext, JiWebActivity.class);
        // Each web entry passes a url and a fun extra. These three rows and the protocol label use
        // fun 0, while onClickArticle uses 6.
        intent.putExtra("fun", 0);
        intent.putExtra("url", "http://www.maker.example/m_update.htm");
        startActivity(intent);
    }

    @OnClick(R.id.about_list_rl_03)
    void onClickCooperation() {
        // 渠道合作
        Intent intent = new Intent(mContext, JiWebActivity.class);
        intent.putExtra("fun", 0);
        intent.putExtra("url", "http://www.maker.example/m_partner.htm");
        startActivity(intent);
    }

    @OnClick(R.id.about_list_rl_04)
    void onClickJoinUs() {
        // 加入我们
        Intent intent = new Intent(mContext, JiWebActivity.class);
        intent.putExtra("fun", 0);
        intent.putExtra("url", "http://www.maker.example/m_joinus.htm");
        startActivity(intent);
    }

    @OnClick(R.id.about_ji_know_no_tv)
    void onClickProtocol() {
        // 产品协议
        Intent intent = new Intent(mContext, JiWebActivity.class);
        intent.putExtra("fun", 0);
        intent.putExtra("url", "http://www.maker.example/m_xieyi.htm");
        startActivity(intent);
    }

    @OnClick(R.id.title_back_ib)
    void onClickFinish() {
        finish();
    }

    @OnClick(R.id.about_bottom_tv)
    void onClickArticle() {
        Intent intent = new Intent(mContext, JiWebActivity.class);
        intent.putExtra("url", "http://article.partner.example");
        intent.putExtra("fun", 6);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_about);
        // mContext must be set before initView reads resources through it. ButterKnife.bind must
        // follow setContentView so the ids resolve in the inflated layout.
        mContext = this;
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        mTitle.setText(R.string.about_title);
        // Html.fromHtml turns the u tags into an underline span on the protocol text.
        mProtocol.setText(Html.fromHtml("<u>" + getString(R.string.about_ji_know) + "</u>"));
        // The version line is the localized label, a space, then the version name from JiBaseInfo.
        mVersion.setText(mContext.getResources().getString(R.string.about_versin) + " "
                + JiBaseInfo.getAppVersionName());
    }
}
