/*
 * Shows a task's web page with a single action button whose label and target follow the task kind
 * in mFrom and its state in mRequestType. onCreate reads the extras and finishes at once without
 * task data; otherwise it builds the views, registers with EventBus and loads the task's gourl
 * through loadPage. The state changes on two paths only, a successful upload in onActivityResult
 * and an accepted earnings record in onEventMainThread; both move it forward, relabel the button
 * and post "1" on EventBus. The WebView callbacks only drive the progress bar, and Back steps
 * through the page history before leaving.
 */
package com.ralvarix.jilocker.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.config.JiConfig;
import com.ralvarix.jilocker.data.JiTaskPicAndShareInfoData;
import com.ralvarix.jilocker.network.JiEnDeCode;
import com.ralvarix.jilocker.provider.JiEarningsRecordData;
import com.ralvarix.jilocker.utils.JiCommonUtils;
import com.ralvarix.jilocker.utils.JiLog;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * The page of a picture task or a share task. Extras (Bundle): "picinfo" the task, "reqtype" its
 * state, "from" 1 picture task / 2 share task, "sharetasktype" the share task's type.
 * A picture task's button opens JiUploadPicActivity in the mode of its state (1 upload, 2 upload
 * again, 3 and 4 view the uploaded pictures); a share task's button opens the share popup, whose
 * earnings are reported for this task.
 */
public class JiPicWebActivity extends JiBaseWebActivity implements JiBaseWebActivity.OnWebViewListener {
    private static final String TAG = JiPicWebActivity.class.getSimpleName();

    /**
     * Values of the "from" extra; any other value, including 0 when it is missing, is handled as a
     * picture task.
     */
    public static final int FROM_PIC_TASK = 1;
    public static final int FROM_SHARE_TASK = 2;

    // Picture task states, the modes of JiUploadPicActivity.
    private static final int PIC_UPLOAD = 1;
    private static final int PIC_REUPLOAD = 2;
    private static final int PIC_CHECKING = 3;
    private static final int PIC_FINISHED = 4;

    // Share task states: 1 not shared yet, 2 shared.
    private static final int SHARE_NOT_SHARED = 1;
    private static final int SHARE_SHARED = 2;

    /**
     * Lets onActivityResult pick out the upload screen's result.
     */
    private static final int REQUEST_UPLOAD_PIC = 1;

    private Context mContext;
    private TextView mTitleTv;
    private ProgressBar mProgressBar;
    private WebView mWebView;
    private TextView mOfflineTv;
    private Button mActionBtn;

    private JiTaskPicAndShareInfoData mInfoData;
    /**
     * Starts as the "reqtype" extra, 0 when missing, and is then advanced by the upload and share
     * callbacks; updateActionButton reads it.
     */
    private int mRequestType;
    private int mFrom;
    private int mShareTaskType;
    /**
     * Read once in onCreate; the retry tap reuses it.
     */
    private String mUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_pic_web);
        mContext = this;

        Bundle bundle = getIntent().getExtras();
        // Missing extras leave the ints at 0 and mInfoData null, which the check below handles.
        if (bundle != null) {
            mInfoData = bundle.getParcelable("picinfo");
            mRequestType = bundle.getInt("reqtype");
            mFrom = bundle.getInt("from");
            mShareTaskType = bundle.getInt("sharetasktype");
        }
        // Every later step reads mInfoData, so the screen closes before building any view.
        if (mInfoData == null) {
            JiLog.error(TAG, "picinfo is null");
            Toast.makeText(mContext, R.string.global_try_again, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        mUrl = mInfoData.getGourl();

        initView();
        // Lets onEventMainThread receive earnings records; onDestroy unregisters.
        EventBus.getDefault().register(this);

        // The WebView is prepared and this activity set as its listener before loadPage starts the
        // first load.
        initWebViewData(mWebView);
        setOnWebViewListener(this);
        loadPage();
    }

    private void initView() {
        mTitleTv = (TextView) findViewById(R.id.title_title_tv);
        mProgressBar = (ProgressBar) findViewById(R.id.pic_web_progress_pb);
        mWebView = (WebView) findViewById(R.id.pic_web_wv);
        mOfflineTv = (TextView) findViewById(R.id.pic_web_off_line_tv);
        mActionBtn = (Button) findViewById(R.id.pic_web_action_btn);

        mTitleTv.setText(mInfoData.getTitle());
        findViewById(R.id.title_back_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The offline text doubles as the retry button: a tap reruns loadPage, which hides it
        // again once the network is back.
        mOfflineTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPage();
            }
        });
        mActionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFrom == FROM_SHARE_TASK) {
                    gotoShare();
                } else {
                    gotoUploadPic();
                }
            }
        });
        // Runs once here and again each time mRequestType changes.
        updateActionButton();
    }

    private void updateActionButton() {
        if (mFrom == FROM_SHARE_TASK) {
            // Any state other than shared, including 0, shows the first-share label.
            mActionBtn.setText(mRequestType == SHARE_SHARED ? R.string.screens_share_again
                    : R.string.screens_share_earn);
        } else {
            // Only states 1 to 4 keep the button; once hidden it is not made visible again, since
            // no branch sets it visible.
            switch (mRequestType) {
                case PIC_UPLOAD:
                    mActionBtn.setText(R.string.task_upload);
                    break;
                case PIC_REUPLOAD:
                    mActionBtn.setText(R.string.task_reupload);
                    break;
                case PIC_CHECKING:
                case PIC_FINISHED:
                    mActionBtn.setText(R.string.screens_pic_view);
                    break;
                default:
                    // A state the upload screen has no mode for.
                    mActionBtn.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * The page gets the profile id as the "uid" header, encoded as the sign-in page gets it.
     */
    private void loadPage() {
        // Offline: the retry text shows and nothing loads.
        if (!JiCommonUtils.isNetworkConnected(mContext)) {
            Toast.makeText(mContext, R.string.global_net_invalid, Toast.LENGTH_SHORT).show();
            mOfflineTv.setVisibility(View.VISIBLE);
            return;
        }
        mOfflineTv.setVisibility(View.GONE);
        // An empty gourl leaves the page blank, with only a log line.
        if (TextUtils.isEmpty(mUrl)) {
            JiLog.error(TAG, "gourl is empty");
            return;
        }
        HashMap<String, String> extraHeaders = new HashMap<String, String>();
        // The header goes with this loadUrl request only; pages the WebView reaches through links
        // load without it.
        extraHeaders.put("uid", JiEnDeCode.encode(String.valueOf(JiConfig.getProfilesId()).getBytes()));
        mWebView.loadUrl(mUrl, extraHeaders);
    }

    private void gotoUploadPic() {
        Intent intent = new Intent(mContext, JiUploadPicActivity.class);
        Bundle bundle = new Bundle();
        // The same keys this screen received, so the upload screen gets the task and its current
        // state.
        bundle.putParcelable("picinfo", mInfoData);
        bundle.putInt("reqtype", mRequestType);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_UPLOAD_PIC);
    }

    /**
     * share_platform (the task's share type) goes into the earnings sub-type; task_type 0 keeps the
     * task data, so the share is reported as this task's earnings.
     */
    private void gotoShare() {
        Intent intent = new Intent(mContext, JiShareActivity.class);
        Bundle bundle = new Bundle();
        // share_from goes onto the intent directly rather than into the bundle; putExtras and
        // putExtra end up in the same extras.
        bundle.putParcelable("share_data", mInfoData);
        bundle.putInt("share_platform", mShareTaskType);
        bundle.putInt("task_type", 0);
        intent.putExtras(bundle);
        intent.putExtra("share_from", 3);
        // Started without a result: the outcome returns as an EventBus record to
        // onEventMainThread.
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful upload counts; a cancelled or failed one leaves the state and the
        // button as they were.
        if (requestCode == REQUEST_UPLOAD_PIC
                && resultCode == JiUploadPicActivity.RESULT_UPLOADPIUC_SUC) {
            // Uploaded pictures wait for review; the task lists move the task to that page.
            mRequestType = PIC_CHECKING;
            updateActionButton();
            EventBus.getDefault().post("1");
        }
    }

    /**
     * JiShareActivity reports a share's earnings through JiEarningsRecordApi, which posts the
     * record; once this task's record is accepted the task is shared.
     */
    public void onEventMainThread(JiEarningsRecordData record) {
        // The EventBus naming runs this on the main thread, so the button can change here; records
        // of other tasks, failed uploads or a picture-task page are ignored, and the ids are
        // compared with ==.
        if (record != null && record.isUploadSuccess() && mFrom == FROM_SHARE_TASK
                && record.getAdId() == mInfoData.getId()) {
            mRequestType = SHARE_SHARED;
            updateActionButton();
            EventBus.getDefault().post("1");
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // At 100 the bar hides; any lower value shows it again, so each new load brings it back.
        if (newProgress == 100) {
            mProgressBar.setVisibility(View.GONE);
        } else {
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.setProgress(newProgress);
        }
    }

    /**
     * The page's own title is not used; the heading keeps the task title set in initView.
     */
    @Override
    public void onReceivedTitle(WebView view, String title) {
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    @Override
    public void onPageFinished(WebView view, String url) {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the page history; only on the first page does it close the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Checked because onCreate can finish before registering.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (mWebView != null) {
            // mWebView is null when onCreate ended before initView.
            mWebView.stopLoading();
        }
    }
}
