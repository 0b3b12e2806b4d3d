/*
 * Shows one app's offer and drives its download, install or launch from a single button. onCreate
 * reads the extras and either shows the passed data at once and loads only the steps, or loads
 * everything behind a loading dialog; JiAppInfoManager's callbacks post to mHandler, which fills
 * the page on the main thread. refreshDownloadButton derives mBtnState from the installed app, a
 * running download and the file on disk, and onClickDownload acts on that state. A download
 * reports through DownloadRequestCallBack, which records the finished task, starts the installer
 * and refreshes the button.
 */
package com.ralvarix.jilocker.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.config.JiConsts;
import com.ralvarix.jilocker.download.JiDownloadManager;
import com.ralvarix.jilocker.download.JiDownloadService;
import com.ralvarix.jilocker.provider.JiAppInfoData;
import com.ralvarix.jilocker.provider.JiTask;
import com.ralvarix.jilocker.request.JiAppInfoManager;
import com.ralvarix.jilocker.ui.adapter.JiAppInfoTaskAdapter;
import com.ralvarix.jilocker.ui.view.JiLoadingDialog;
import com.ralvarix.jilocker.utils.JiCommonUtils;
import com.ralvarix.jilocker.utils.JiLog;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;

/**
 * Detail of an app ad or app task: icon, title, size, reward, the reward steps and the
 * introduction, with a button that downloads and installs the app, or opens it once installed.
 * Started with the Parcelable "app_info" (lock screen ad, already filled; only the steps are
 * loaded) or the Bundle int "adid" (task lists; everything is loaded).
 */
public class JiAppInfoActivity extends JiBaseActivity {
    private static final String TAG = JiAppInfoActivity.class.getSimpleName();

    /**
     * Message codes from the JiAppInfoManager callbacks to mHandler: everything loaded, steps
     * loaded, full load failed.
     */
    private static final int HANDLE_ALL_OK = 0;
    private static final int HANDLE_TASK_OK = 1;
    private static final int HANDLE_ERROR = -1;

    /**
     * Button states set by refreshDownloadButton and read by onClickDownload; BTN_DOWNLOADING
     * falls to the default branch, which only asks the user to wait.
     */
    private static final int BTN_DOWNLOAD = 0;
    private static final int BTN_DOWNLOADING = 1;
    private static final int BTN_INSTALL = 2;
    private static final int BTN_OPEN = 3;

    private Context mContext;
    private TextView mTitleTv;
    private ImageView mIconIv;
    private TextView mAppTitleTv;
    private TextView mSubTitleTv;
    private TextView mSizeTv;
    private TextView mRewardTv;
    private ImageView mPicIv;
    private LinearLayout mTaskLl;
    private TextView mIntroTv;
    private TextView mExplainTv;
    private Button mDownloadBtn;
    private JiLoadingDialog mLoadingDialog;

    private JiAppInfoData mAppInfoData;
    private int mAdId;
    /**
     * True when started with the Parcelable; then showInfo may use the picture at
     * TMP_SMALL_IMG_FULL_PATH.
     */
    private boolean mFromLocker;
    private int mBtnState;
    /**
     * Set only while this screen's own download runs, from clickDownloadCtrl until a success,
     * failure or cancel callback clears it.
     */
    private boolean mDownloading;
    /**
     * APK path from getLocalFile, recomputed on every refreshDownloadButton and used by the
     * install and download branches.
     */
    private String mLocalFile;

    private JiAppInfoManager mAppInfoManager;
    private JiAppInfoTaskAdapter mTaskAdapter;

    /**
     * Created with the activity on the main thread, so handleMessage runs there and may touch the
     * views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply after the screen closed has nothing left to show.
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case HANDLE_ALL_OK:
                    mLoadingDialog.dismiss();
                    // A full load replaces the data, so later step refreshes and button checks use
                    // the server's record.
                    mAppInfoData = (JiAppInfoData) msg.obj;
                    showInfo();
                    // Passed the same object as mAppInfoData, so showTasks skips copying the
                    // finish flag onto itself.
                    showTasks(mAppInfoData);
                    break;
                case HANDLE_TASK_OK:
                    showTasks((JiAppInfoData) msg.obj);
                    break;
                case HANDLE_ERROR:
                    mLoadingDialog.dismiss();
                    String errMsg = (String) msg.obj;
                    if (!TextUtils.isEmpty(errMsg)) {
                        Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, R.string.global_try_again, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_appinfo);
        mContext = this;
        mLoadingDialog = new JiLoadingDialog(mContext);
        initView();

        // With no extras neither branch runs: mAdId stays 0 and the full request is sent for that
        // id.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A Parcelable "app_info" wins over "adid"; when both are present the ad id comes from
            // the parcel.
            mAppInfoData = bundle.getParcelable("app_info");
            if (mAppInfoData != null) {
                mFromLocker = true;
                mAdId = mAppInfoData.getAdId();
            } else {
                mAdId = bundle.getInt("adid");
            }
        }

        if (mAppInfoData != null) {
            showInfo();
            asyncTaskDetailReq();
        } else {
            asyncAllInfoReq();
        }
        // While the full request is pending mAppInfoData is null, so this leaves the button
        // disabled.
        refreshDownloadButton();
    }

    private void initView() {
        mTitleTv = (TextView) findViewById(R.id.title_title_tv);
        mIconIv = (ImageView) findViewById(R.id.app_info_icon_iv);
        mAppTitleTv = (TextView) findViewById(R.id.app_info_title_tv);
        mSubTitleTv = (TextView) findViewById(R.id.app_info_subtitle_tv);
        mSizeTv = (TextView) findViewById(R.id.app_info_size_tv);
        mRewardTv = (TextView) findViewById(R.id.app_info_reward_tv);
        mPicIv = (ImageView) findViewById(R.id.app_info_pic_iv);
        mTaskLl = (LinearLayout) findViewById(R.id.app_info_task_ll);
        mIntroTv = (TextView) findViewById(R.id.app_info_intro_tv);
        mExplainTv = (TextView) findViewById(R.id.app_info_explain_tv);
        mDownloadBtn = (Button) findViewById(R.id.app_info_download_btn);

        findViewById(R.id.title_back_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mDownloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickDownload();
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from the installer or the app: the steps may have moved on.
        if (mAppInfoData != null) {
            // Opened by ad id with a failed full load, mAppInfoData is null and nothing is asked
            // again.
            asyncTaskDetailReq();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every return, since the app may have been installed or removed meanwhile,
        // which moves the button to or from Open.
        refreshDownloadButton();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        if (mAppInfoManager != null) {
            // Cancelling the manager and the adapter ends their work with the screen; mHandler
            // also drops late messages through isFinishing.
            mAppInfoManager.cancel();
        }
        if (mTaskAdapter != null) {
            mTaskAdapter.cancelCount();
        }
    }

    private JiAppInfoManager getAppInfoManager() {
        // Created lazily and once with the mAdId read in onCreate, so it must not be built before
        // the extras are read.
        if (mAppInfoManager == null) {
            mAppInfoManager = new JiAppInfoManager(mContext, mAdId, new JiAppInfoManager.OnAppInfoListener() {
                @Override
                public void onTaskDetailSuccess(JiAppInfoData infoData, int ret) {
                    // Each callback only posts a message, so the views are touched on mHandler's
                    // thread whatever thread calls back.
                    Message msg = Message.obtain();
                    msg.what = HANDLE_TASK_OK;
                    msg.obj = infoData;
                    mHandler.sendMessage(msg);
                }

                @Override
                public void onTaskDetailFailure(String errMeg) {
                    // The steps only refresh what is shown; the page stays usable without them.
                    JiLog.error(TAG, "onTaskDetailFailure " + errMeg);
                }

                @Override
                public void onAllInfoSuccess(JiAppInfoData info, int ret) {
                    Message msg = Message.obtain();
                    msg.what = HANDLE_ALL_OK;
                    msg.obj = info;
                    mHandler.sendMessage(msg);
                }

                @Override
                public void onAllInfoFailure(String errMeg) {
                    Message msg = Message.obtain();
                    msg.what = HANDLE_ERROR;
                    msg.obj = errMeg;
                    mHandler.sendMessage(msg);
                }
            });
        }
        return mAppInfoManager;
    }

    private void asyncAllInfoReq() {
        // Offline the dialog never shows and the page stays empty with a disabled button; nothing
        // retries the full load later.
        if (!JiCommonUtils.isNetworkConnected(mContext)) {
            Toast.makeText(mContext, R.string.global_net_invalid, Toast.LENGTH_SHORT).show();
            return;
        }
        mLoadingDialog.showDialog();
        getAppInfoManager().asyncAllInfoReq();
    }

    private void asyncTaskDetailReq() {
        // Silent when offline: the steps already shown stay as they are.
        if (JiCommonUtils.isNetworkConnected(mContext)) {
            getAppInfoManager().asyncTaskDetailReq();
        }
    }

    private void showInfo() {
        if (mAppInfoData == null) {
            return;
        }
        mTitleTv.setText(mAppInfoData.getTitle());
        mAppTitleTv.setText(mAppInfoData.getTitle());
        mSubTitleTv.setText(mAppInfoData.getSubTitle());
        mSizeTv.setText(getString(R.string.screens_app_info_size,
                Formatter.formatFileSize(mContext, mAppInfoData.getSize())));
        // "%.2f" gives two decimals after the currency symbol, e.g. a total of 1.5 shows as 1.50;
        // the default locale may use a comma.
        mRewardTv.setText(getString(R.string.screens_app_info_reward,
                getString(R.string.global_symbol) + String.format("%.2f", mAppInfoData.getTotalRewards())));
        mIntroTv.setText(mAppInfoData.getIntroduction());
        mExplainTv.setText(mAppInfoData.getExplanation());

        // The lock screen has the pictures on disk already; the small one was copied for this screen.
        if (JiCommonUtils.isFileExist(mAppInfoData.getIconPath())) {
            Glide.with(mContext).load(new File(mAppInfoData.getIconPath())).into(mIconIv);
        } else if (!TextUtils.isEmpty(mAppInfoData.getIconUrl())) {
            Glide.with(mContext).load(mAppInfoData.getIconUrl()).placeholder(R.mipmap.default_app_icon).into(mIconIv);
        } else {
            mIconIv.setImageResource(R.mipmap.default_app_icon);
        }
        // The fixed temp picture is read only when opened from the lock screen; otherwise the
        // small picture URL, and with neither the picture view is hidden.
        if (mFromLocker && JiCommonUtils.isFileExist(JiConsts.TMP_SMALL_IMG_FULL_PATH)) {
            Glide.with(mContext).load(new File(JiConsts.TMP_SMALL_IMG_FULL_PATH)).into(mPicIv);
        } else if (!TextUtils.isEmpty(mAppInfoData.getPicSUrl())) {
            Glide.with(mContext).load(mAppInfoData.getPicSUrl()).into(mPicIv);
        } else {
            mPicIv.setVisibility(View.GONE);
        }
        // The button and the file name depend on the title, ad id and package now shown, so they
        // are derived again.
        refreshDownloadButton();
    }

    /**
     * The reply keeps up to five steps in the slots 0..4; a slot without a title is no step.
     */
    private void showTasks(JiAppInfoData data) {
        if (data == null) {
            return;
        }
        // A steps reply is a separate object; only its overall finish flag is copied into the kept
        // data, the other fields shown stay as they were.
        if (mAppInfoData != null && mAppInfoData != data) {
            mAppInfoData.setTaskFinish(data.isTaskFinish());
        }
        // Parallel arrays indexed by slot, so slot i's title, money, dependency, monitor time and
        // states stay together.
        String[] titles = {data.getTaskTitle0(), data.getTaskTitle1(), data.getTaskTitle2(),
                data.getTaskTitle3(), data.getTaskTitle4()};
        String[] moneys = {data.getTaskMoney0(), data.getTaskMoney1(), data.getTaskMoney2(),
                data.getTaskMoney3(), data.getTaskMoney4()};
        int[] depends = {data.getTaskDepend0(), data.getTaskDepend1(), data.getTaskDepend2(),
                data.getTaskDepend3(), data.getTaskDepend4()};
        String[] others = {data.getTaskOther0(), data.getTaskOther1(), data.getTaskOther2(),
                data.getTaskOther3(), data.getTaskOther4()};
        int[] monitorTimes = {data.getTaskMonitorTime0(), data.getTaskMonitorTime1(),
                data.getTaskMonitorTime2(), data.getTaskMonitorTime3(), data.getTaskMonitorTime4()};
        String[] doStates = {data.getTaskDoState0(), data.getTaskDoState1(), data.getTaskDoState2(),
                data.getTaskDoState3(), data.getTaskDoState4()};
        boolean[] finishes = {data.isTaskFinish0(), data.isTaskFinish1(), data.isTaskFinish2(),
                data.isTaskFinish3(), data.isTaskFinish4()};

        ArrayList<JiAppInfoTaskAdapter.TaskInfoData> tasks = new ArrayList<JiAppInfoTaskAdapter.TaskInfoData>();
        boolean unFinFirstSet = false;
        for (int i = 0; i < titles.length; i++) {
            if (TextUtils.isEmpty(titles[i])) {
                continue;
            }
            JiAppInfoTaskAdapter.TaskInfoData task = new JiAppInfoTaskAdapter.TaskInfoData();
            String title = titles[i];
            float money = 0;
            try {
                // A money that does not parse (null, empty or not a number) leaves 0 and a title
                // without amount; e.g. "0.5" appends two spaces, the currency symbol and 0.50.
                money = Float.parseFloat(moneys[i]);
                title = title + "  " + getString(R.string.global_symbol) + String.format("%.2f", money);
            } catch (Exception e) {
                JiLog.trace(TAG, "task money " + moneys[i]);
            }
            task.setTaskTitle(title);
            task.setTaskMoney(money);
            task.setTaskDepend(depends[i]);
            task.setTaskOther(others[i]);
            task.setMonitorTime(monitorTimes[i]);
            task.setTaskFinish(finishes[i]);
            // doState is 0 unfinished, 1 finished, -1 expired; without it the finish flag decides.
            int state;
            try {
                // trim allows padded numbers such as " 1 "; a null or non-numeric value throws and
                // is caught below.
                state = Integer.parseInt(doStates[i].trim());
            } catch (Exception e) {
                state = finishes[i] ? JiAppInfoTaskAdapter.STATE_FINISHED : JiAppInfoTaskAdapter.STATE_UNFINISHED_NOW;
            }
            task.setTaskState(state);
            // Marks only the first step that is unfinished now and not flagged finished; e.g.
            // slots finished, unfinished, unfinished mark slot 1 only.
            if (!unFinFirstSet && state == JiAppInfoTaskAdapter.STATE_UNFINISHED_NOW && !finishes[i]) {
                task.setIsUnFinFirst(true);
                unFinFirstSet = true;
            }
            tasks.add(task);
        }

        if (mTaskAdapter != null) {
            // The old adapter is cancelled before its rows are removed and it is replaced, as
            // onDestroy does for the current one.
            mTaskAdapter.cancelCount();
        }
        mTaskLl.removeAllViews();
        // The state of each step is shown once the first step (getting the app) is done.
        boolean firstFinished = !tasks.isEmpty() && tasks.get(0).isTaskFinish();
        // tasks.get(0) is the first slot with a title, which is not always slot 0.
        mTaskAdapter = new JiAppInfoTaskAdapter(mContext, tasks, firstFinished);
        // Rows go straight into the LinearLayout with no recycling; each getView gets a null
        // convertView.
        for (int i = 0; i < mTaskAdapter.getCount(); i++) {
            mTaskLl.addView(mTaskAdapter.getView(i, null, mTaskLl));
        }
    }

    private String getLocalFile() {
        // String.valueOf turns a null title into "null" rather than throwing; slashes become
        // underscores so the title adds no folders, e.g. title "A/B" with ad id 7 gives A_B-7.apk
        // in the APK folder.
        String title = String.valueOf(mAppInfoData.getTitle()).replace('/', '_').replace('\\', '_');
        // The same name the task list uses, so either screen finds a file the other downloaded.
        return JiCommonUtils.getApkPath() + "/" + title + "-" + mAppInfoData.getAdId() + ".apk";
    }

    private void refreshDownloadButton() {
        // Without data, while the full load runs or after it failed, the button stays disabled.
        if (mAppInfoData == null) {
            mDownloadBtn.setEnabled(false);
            mDownloadBtn.setText(R.string.faq_download);
            return;
        }
        mDownloadBtn.setEnabled(true);
        mLocalFile = getLocalFile();
        // Order matters: an installed app always shows Open, even during a download, and a file on
        // disk counts only when it reads as an APK.
        if (JiCommonUtils.isAppInstalled(mContext, mAppInfoData.getPackageName())) {
            mBtnState = BTN_OPEN;
            mDownloadBtn.setText(R.string.screens_app_info_open);
        } else if (mDownloading) {
            mBtnState = BTN_DOWNLOADING;
            mDownloadBtn.setText(R.string.global_wait);
        } else if (JiCommonUtils.isFileExist(mLocalFile) && checkAppPackage(mContext, mLocalFile)) {
            mBtnState = BTN_INSTALL;
            mDownloadBtn.setText(R.string.screens_app_info_install);
        } else {
            mBtnState = BTN_DOWNLOAD;
            mDownloadBtn.setText(R.string.faq_download);
        }
    }

    private void onClickDownload() {
        if (mAppInfoData == null) {
            return;
        }
        switch (mBtnState) {
            case BTN_OPEN:
                // A nonzero result from launcherApp is taken as a failure, and the state is
                // derived again.
                if (JiCommonUtils.launcherApp(mContext, mAppInfoData.getPackageName()) != 0) {
                    refreshDownloadButton();
                }
                break;
            case BTN_INSTALL:
                installApk(mLocalFile);
                break;
            case BTN_DOWNLOAD:
                clickDownloadCtrl();
                break;
            default:
                Toast.makeText(mContext, R.string.global_wait, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private void clickDownloadCtrl() {
        if (!JiCommonUtils.isExternalStorageWriteable()) {
            Toast.makeText(mContext, R.string.app_info_storage_error, Toast.LENGTH_LONG).show();
            return;
        }
        if (!JiCommonUtils.isNetworkConnected(mContext)) {
            Toast.makeText(mContext, R.string.global_net_invalid, Toast.LENGTH_SHORT).show();
            return;
        }
        // Captured so the callback keeps the path this download started with, even if mLocalFile
        // changes later.
        final String localFile = mLocalFile;
        if (JiCommonUtils.isFileExist(localFile)) {
            // This branch is reached only when the file is missing or does not read as an APK, so
            // a leftover file is deleted and the download starts from nothing.
            JiCommonUtils.deleteFile(localFile);
        }
        JiDownloadManager downloadManager = JiDownloadService.getDownloadManager(mContext);
        try {
            // Set before addNewDownload so the button already shows the wait text; a DbException
            // undoes it.
            mDownloading = true;
            refreshDownloadButton();
            downloadManager.addNewDownload(mAppInfoData.getGoUrl(), mAppInfoData.getTitle(), localFile,
                    mAppInfoData.getAdId(), true, false, true, new DownloadRequestCallBack(localFile));
        } catch (DbException e) {
            JiLog.printExceptionStackTrace(e);
            mDownloading = false;
            refreshDownloadButton();
        }
    }

    /**
     * A finished download is kept in the task table, which the APK cleanup page lists.
     */
    private void recordDownloaded() {
        // Marks the kept data as downloaded and stamps the current time before it is written.
        mAppInfoData.setDownloadState(JiTask.DOWNLOAD_STATE_DOWNLOADED);
        mAppInfoData.setDownloadedTime(System.currentTimeMillis());
        // Delete then insert keeps one row per ad id: a second download replaces the first row.
        JiTask.delete(mContext, JiTask.TaskColumns.AD_ID + "=?",
                new String[]{String.valueOf(mAppInfoData.getAdId())});
        JiTask.insert(mContext, mAppInfoData);
    }

    private void installApk(String localFile) {
        // Checked again because the file may have changed since the button state was set.
        if (!checkAppPackage(mContext, localFile)) {
            Toast.makeText(mContext, R.string.app_info_install_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            Intent install = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is required to start an activity from the application context.
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            install.setDataAndType(Uri.fromFile(new File(localFile)), "application/vnd.android.package-archive");
            // The application context: the download may end after this screen has closed.
            getApplicationContext().startActivity(install);
        } catch (Exception e) {
            Toast.makeText(mContext, R.string.app_info_install_fail, Toast.LENGTH_SHORT).show();
        }
    }

    private boolean checkAppPackage(Context context, String filePath) {
        if (context == null || TextUtils.isEmpty(filePath)) {
            return false;
        }
        PackageInfo info = null;
        try {
            PackageManager pm = context.getPackageManager();
            info = pm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            // A file that makes the parser throw is deleted, so the next refresh offers a new
            // download; a file the parser merely returns null for is kept.
            JiCommonUtils.deleteFile(filePath);
        }
        return info != null;
    }

    /**
     * The callbacks may come from the download thread, so the screen is touched through mHandler.
     */
    private class DownloadRequestCallBack extends RequestCallBack<File> {
        /**
         * The path fixed at start, not mLocalFile, is the one installed on success.
         */
        private final String mFile;

        DownloadRequestCallBack(String file) {
            mFile = file;
        }

        @Override
        public void onStart() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, R.string.global_wait, Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public void onLoading(final long total, final long current, boolean isUploading) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Ignored once mDownloading is cleared, and when the total is unknown (0 or
                    // less) so there is no division by zero; e.g. 3000000 of 12000000 bytes shows
                    // 25.
                    if (mDownloading && total > 0) {
                        mDownloadBtn.setText(getString(R.string.screens_app_info_downloading,
                                (int) (current * 100 / total)));
                    }
                }
            });
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Order: clear the flag, record the task, start the installer, then refresh,
                    // which shows Install while the file reads as an APK and the app is not yet
                    // installed.
                    mDownloading = false;
                    recordDownloaded();
                    installApk(mFile);
                    refreshDownloadButton();
                }
            });
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // Logged on the calling thread; only the toast and button update are posted.
            JiLog.error(TAG, "download failed: " + msg);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mDownloading = false;
                    Toast.makeText(mContext, R.string.app_info_download_err, Toast.LENGTH_SHORT).show();
                    refreshDownloadButton();
                }
            });
        }

        @Override
        public void onCancelled() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mDownloading = false;
                    refreshDownloadButton();
                }
            });
        }
    }
}
