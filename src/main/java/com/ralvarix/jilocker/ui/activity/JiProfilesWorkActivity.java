/*
 * Picks a job from a fixed string array and saves it through the server. onCreate fills a
 * single-choice list from R.array.screens_jobs and checks the stored job; a tap calls postJob,
 * which keeps the pick in mSelectJob, adds it to the base parameters and starts
 * JiUpdateUserInfoManager. The manager's listener forwards the reply to mHandler, whose handlers
 * dismiss the loading dialog and then either store the job and close, or show the error and leave
 * the screen open for another try.
 */
package com.ralvarix.jilocker.ui.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.config.JiBaseInfo;
import com.ralvarix.jilocker.config.JiConfig;
import com.ralvarix.jilocker.network.JiParameters;
import com.ralvarix.jilocker.request.JiUpdateUserInfoManager;
import com.ralvarix.jilocker.ui.view.JiLoadingDialog;
import com.ralvarix.jilocker.utils.JiCommonUtils;
import com.ralvarix.jilocker.utils.JiLog;

/**
 * Job picker for the "job" row of My profile. A tap on a job sends it to the server; only after
 * the server accepts it is it stored in JiConfig, and the profile screen rereads it in onStart.
 */
public class JiProfilesWorkActivity extends JiBaseActivity {
    private static final String TAG = JiProfilesWorkActivity.class.getSimpleName();

    private static final int HANDLE_OK = 0;
    private static final int HANDLE_ERROR = -1;

    // The server reads the job under the same key GetUser.ashx returns it with.
    private static final String KEY_JOB = "job";

    private Context mContext;
    private ListView mListView;
    private String[] mJobs;
    /**
     * Carries the tapped job from postJob to doHandlerOk; after two quick taps the later job is
     * the one stored, whichever reply comes first.
     */
    private String mSelectJob;

    private JiUpdateUserInfoManager mUserInfoManager;
    private JiLoadingDialog mLoadingDialog;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLE_OK:
                    doHandlerOk((String) msg.obj);
                    break;
                case HANDLE_ERROR:
                    doHandlerError((String) msg.obj);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_profiles_work);
        mContext = this;
        mLoadingDialog = new JiLoadingDialog(mContext);

        TextView title = (TextView) findViewById(R.id.title_title_tv);
        title.setText(R.string.profiles_set_job);
        findViewById(R.id.title_back_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mJobs = getResources().getStringArray(R.array.screens_jobs);
        mListView = (ListView) findViewById(R.id.profiles_work_lv);
        mListView.setAdapter(new ArrayAdapter<String>(mContext,
                android.R.layout.simple_list_item_single_choice, mJobs));
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The stored job is checked, so the user sees the current choice.
        String job = JiConfig.getProfilesJob();
        for (int i = 0; i < mJobs.length; i++) {
            if (mJobs[i].equals(job)) {
                mListView.setItemChecked(i, true);
                break;
            }
        }
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list checks the tapped row itself on the click, before the server answers.
                postJob(mJobs[position]);
            }
        });
    }

    private void postJob(String job) {
        if (!JiCommonUtils.isNetworkConnected(mContext)) {
            // Offline nothing is sent and mSelectJob keeps its previous value.
            Toast.makeText(mContext, R.string.connect_wrong, Toast.LENGTH_SHORT).show();
            return;
        }
        mSelectJob = job;
        JiParameters params = JiBaseInfo.getBaseParams();
        params.add(KEY_JOB, job);
        // Built once and reused for every tap; onDestroy cancels this instance.
        if (mUserInfoManager == null) {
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
        mLoadingDialog.showDialog();
        // Set on each tap before userInfoPost, so the reused manager sends this tap's job.
        mUserInfoManager.setBaseParams(params);
        mUserInfoManager.userInfoPost();
    }

    private void doHandlerOk(String money) {
        mLoadingDialog.dismiss();
        // The job is stored only here, after the server accepted it.
        JiConfig.setProfilesJob(mSelectJob);
        // A reward comes back as money above zero, as for the other profile rows.
        float reward = 0;
        // A null or non-numeric money throws, is caught and counts as 0; "0.5" parses to 0.5 and
        // gives the reward text.
        try {
            reward = Float.parseFloat(money);
        } catch (Exception e) {
            JiLog.error(TAG, "translate float exception");
        }
        // Only a positive amount counts: "0" or "-1" gives the plain success text.
        if (reward > 0.000001) {
            Toast.makeText(mContext, R.string.profiles_get_money, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, R.string.modify_success, Toast.LENGTH_SHORT).show();
        }
        finish();
    }

    private void doHandlerError(String errMsg) {
        mLoadingDialog.dismiss();
        // The screen stays open on failure, so another job can be tapped.
        if (!TextUtils.isEmpty(errMsg)) {
            Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, R.string.global_try_again, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the dialog and stops a request still running when the screen goes away.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        if (mUserInfoManager != null) {
            mUserInfoManager.cancel();
        }
    }
}
