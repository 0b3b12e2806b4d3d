/*
 * Offers feedback routes: an email with device details and zipped logs, a tip toast for online
 * service, and a screen with WeChat contact details. onCreate stores the context and binds views,
 * and the click handlers run afterwards, using mContext for analytics events, toasts and intents.
 */
package com.ralvarix.jilocker.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.config.JiBaseInfo;
import com.ralvarix.jilocker.utils.JiLog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class JiFeedbackActivity extends JiBaseActivity{

    @Bind(R.id.title_title_tv) TextView mBraTitle;
    /**
     * Set in onCreate before binding, so every click handler sees it set.
     */
    private Context mContext;

    @OnClick(R.id.id_mail_feedback)
    void onClickMailFeedback() {
        // Records an analytics event before building the mail.
        MobclickAgent.onEvent(mContext, "feedback_click_mail");
        String subject = getString(R.string.my_feedback_subject);
        subject += "-";
        // Subject format is "<subject>-<model> <system version>/<app version>", e.g.
        // "Feedback-ModelX 9/1.0".
        subject += JiBaseInfo.getPhoneModel() + " " + JiBaseInfo.getSystemVersion() + "/" + JiBaseInfo.getAppVersionName();
        String[] extra = {"support@feedback.example"};
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, extra);
        // The message/rfc822 type limits the chooser to mail-capable apps.
        emailIntent.setType("message/rfc822");

        // Attaches the zipped logs only when zipLogFiles returns a non-empty path; otherwise the
        // mail is sent without them.
        String logPath = JiLog.zipLogFiles();
        if(!TextUtils.isEmpty(logPath)) {
            File file = new File(logPath);
            if (file != null) {
                emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }
        }
        // With no app able to take the intent, the exception is caught and a "not supported" toast
        // is shown instead.
        try {
            startActivity(Intent.createChooser(emailIntent, getText(R.string.global_select_client)));
        } catch (Exception e) {
            Toast.makeText(mContext, R.string.global_nonsupport, Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.id_online_service)
    void onClickOnLineFeedback() {
        // Shows a toast and opens nothing.
        Toast.makeText(mContext, getResources().getText(R.string.my_tip).toString(), Toast.LENGTH_SHORT).show();
    }

    @OnClick(R.id.title_back_ib)
    void onClickFinish() {
        finish();
    }

    @OnClick(R.id.id_weixin_service)
    void onClickWeixinServer() {
        MobclickAgent.onEvent(mContext, "feedback_click_weixin");
        // Opens the WeChat notice screen after logging its own analytics event.
        startActivity(new Intent(mContext, JiWeixinNoticeActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_feed_back);
        mContext = this;
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        mBraTitle.setText(R.string.my_yijian);
    }

}
