/*
 * Shows a paged, pull-to-refresh list of tasks of one kind, chosen by the "requesttype" argument
 * (1, 2 or 3). A tap opens a detail screen, or for kind 3 it launches, installs or downloads the
 * task's app. Loading runs from asyncGetDoingTaskData to the JiTaskManager listener, then through
 * a Message to mHandler, into doHandleOK or doHandleErr, and ends in setAdapterData, so all list
 * and view updates happen on the handler's thread. The fields mUploadState, currentPage,
 * notifyState and isLastPage are shared across those steps and decide whether a result replaces or
 * extends taskInfoDatas. EventBus registration in onCreate is paired with unregister in onDestroy,
 * and the string "1" posted on the bus triggers a reload.
 */
package com.ralvarix.jilocker.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.data.JiTaskInfoData;
import com.ralvarix.jilocker.download.JiDownloadManager;
import com.ralvarix.jilocker.download.JiDownloadService;
import com.ralvarix.jilocker.request.JiRoutineManager;
import com.ralvarix.jilocker.request.JiTaskManager;
import com.ralvarix.jilocker.ui.activity.JiAppInfoActivity;
import com.ralvarix.jilocker.ui.activity.JiTaskShareListActivity;
import com.ralvarix.jilocker.ui.view.JiPollToRefreshListView;
import com.ralvarix.jilocker.utils.JiCommonUtils;
import com.ralvarix.jilocker.utils.JiLog;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

/**
 * 信息项fragment
 */
public class TaskItemFragment extends Fragment implements JiPollToRefreshListView.IXListViewListener {

    /**
     * Set to the hosting activity in onCreate and used for toasts, dialogs, network checks and
     * package lookups, so none of those calls may run before onCreate.
     */
    private Context mContext;

    private static final String TAG = TaskItemFragment.class.getSimpleName();

    /**
     * Backs the adapter: MyAdapter keeps this same list reference, so additions and removals made
     * here show once notifyDataSetChanged runs or a new adapter is built.
     */
    private ArrayList<JiTaskInfoData> taskInfoDatas;

    /**
     * Created on the first load and then reused, so its page number and listener persist across
     * refreshes.
     */
    private JiTaskManager mTaskManager;
    private JiRoutineManager mRoutineManager; // 轮询请求
    private JiDownloadManager mJiDownloadManager; // 下载请求
    /**
     * Index into taskInfoDatas of the last tapped row, with the header already subtracted;
     * restored with setSelection whenever the adapter is rebuilt.
     */
    private int mCurrentPosition; // list item position

    /**
     * Holds the page most recently received; cleared before every refresh or load-more request.
     */
    private ArrayList<JiTaskInfoData> tempTaskInfoDatas;

    // 请求类型
    private int mRequestType;
    // 拉取状态
    private int mUploadState;
    /**
     * Values stored in mUploadState: UPLOAD_INIT shows the progress bar and skips onLoad, while
     * the other two stop the list's pull animations when the result arrives.
     */
    private static final int UPLOAD_INIT = 0; // 默认请求
    private static final int UPLOAD_UP = 1;   // 下拉刷新
    private static final int UPLOAD_DOWN = 2; //上拉加载
    // 加载数据
    private static final int HANDLE_OK = 0; // 成功
    /**
     * These are msg.what codes that the listeners post and mHandler routes to the matching
     * doHandle method.
     */
    private static final int HANDLE_ERROR = -1; //失败
    private static final int HANDLE_RO_OK = 2; // 轮询完成成功
    private static final int HANDLE_RO_ERROR = 1; // 轮询完成失败
    // 提示图标标签
    private static final int NO_DATA = 1;
    /**
     * Stored as the tag of mReminderIv; its click listener reads the tag to choose between
     * reloading and opening the share list.
     */
    private static final int NO_CONNECT = 2;
    // 当前页码
    private int currentPage ;
    // 是否是最后一页
    private int isLastPage;
    // 默认刷新item
    private boolean notifyState;

    // 已完成状态
    public static final int DONE_ITEM_WAIT = 0; // 待开启
    /**
     * Compared against getState() for kind 3 rows; any value other than 0 or 1 is rendered as
     * finished.
     */
    public static final int DONE_ITEM_FIN = 1; // 可领取
    public static final int DONE_ITEM_OVER = 2; // 已完成

    private MyAdapter myAdapter;

    private JiPollToRefreshListView mListView;

    /**
     * Placeholder image shown in place of the list when there are no rows or no network.
     */
    private ImageView mReminderIv;

    // 本地apk
    private String mLocalFile;

    // 请求标签
    private int mTaskRequestType;

    private ProgressBar mProgress;

    /**
     * 获取请求类型
     *
     * @return 请求类型
     */
    public int getRequestType() {
        // Distinct from mTaskRequestType, which comes from the arguments; only onResume reads this
        // value.
        return mRequestType;
    }

    /**
     * 设置请求类型
     */
    public void setRequestType(int requestType) {
        this.mRequestType = requestType;
    }

    /**
     * Bound to the looper of the thread that creates the fragment; manager callbacks post Messages
     * here so that taskInfoDatas and the views are only touched on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLE_OK:
                    doHandleOK(msg);
                    break;
                case HANDLE_ERROR:
                    doHandleErr((String) msg.obj);
                    break;
                case HANDLE_RO_OK: // 轮询成功
                    doHandleRoOk(msg);
                    break;
                case HANDLE_RO_ERROR: // 轮询失败
                    doHandleRoErr((String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 处理轮询成功
     *
     * @param msg Message
     */
    private void doHandleRoOk(Message msg) {
        if (null != msg) {
            // arg1 carries the amount passed to the routine listener's onSuccess; it is only
            // logged.
            int money = msg.arg1;
            JiLog.error(TAG, "doHandleRoOk" + money);
        }
    }

    /**
     * 处理轮询失败
     */
    private void doHandleRoErr(String errMsg) {
        JiLog.error(TAG, "doHandleRoErr" + errMsg);
    }

    /**
     * 处理请求成功
     *
     * @param msg Message
     */
    private void doHandleOK(Message msg) {
        if (null != msg) {
            // obj is the list that the task listener's onSuccess put into the Message, so the cast
            // matches what was sent.
            tempTaskInfoDatas = (ArrayList<JiTaskInfoData>) msg.obj;
            // notifyState true (initial load or pull-down) means the new page replaces the
            // contents, while false (load more) appends it to the rows already shown.
            if (notifyState) {
                taskInfoDatas.clear();
            }
            if (tempTaskInfoDatas != null && tempTaskInfoDatas.size() > 0) {
                for (int i = 0; i < tempTaskInfoDatas.size(); i++) {
                    taskInfoDatas.add(tempTaskInfoDatas.get(i));
                }
            }

            // A value of 1 hides the footer and makes onLoadMore skip further requests.
            isLastPage = msg.arg1;
            if (isLastPage == 1) {
                mListView.setFooterHide();
            } else {
                mListView.setFooterShow();
            }
            mProgress.setVisibility(View.GONE);
            // Kind 2 drops tasks whose package is already installed. The i-- re-checks the element
            // that slid into the removed slot: for [A,B,C] with A installed, A is removed at 0, i
            // goes to -1 and then 0, and B is checked next.
            if (mTaskRequestType == 2 && taskInfoDatas != null && taskInfoDatas.size() > 0) {
                // 已安装的应用不再显示
                for (int i = 0; i < taskInfoDatas.size(); i++) {
                    if (JiCommonUtils.isAppInstalled(mContext, taskInfoDatas.get(i).getPkg())) {
                        taskInfoDatas.remove(i);
                        i--;
                    }
                }
            }
            // Runs after filtering, so a page that becomes empty shows the placeholder instead of
            // an empty list.
            setAdapterData();
            // 停止刷新
            if (mUploadState != UPLOAD_INIT) {
                onLoad();
            }
        }
    }

    /**
     * 处理请求失败
     *
     * @param errMsg String
     */
    private void doHandleErr(String errMsg) {
        mProgress.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(errMsg)) {
            Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, R.string.global_try_again, Toast.LENGTH_SHORT).show();
        }
        // A failed load-more undoes the increment made before the request. For example,
        // currentPage 3 drops back to 2, so the next pull retries page 3.
        if (mUploadState == UPLOAD_DOWN) {
            currentPage--;
        }
        // Re-renders the rows already held, or shows the placeholder if there are none, so the
        // view stays consistent after a failure.
        setAdapterData();
        // 停止刷新
        if (mUploadState != UPLOAD_INIT) {
            onLoad();
        }
    }

    /**
     * 创建实例
     *
     * @param requestType 请求类型
     * @return 对象实例
     */
    public static TaskItemFragment newInstance(int requestType) {
        // The argument bundle is restored when the fragment is recreated, which keeps the kind
        // stable; onCreate reads it under the same "requesttype" key.
        TaskItemFragment fragment = new TaskItemFragment();
        Bundle b = new Bundle();
        b.putInt("requesttype", requestType);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Without arguments mTaskRequestType stays 0, which matches no case in the switches,
            // so rows get no click action, no kind-specific text and no placeholder image.
            mTaskRequestType = getArguments().getInt("requesttype");
        }
        mContext = getActivity();
        // 注册Eventbus
        EventBus.getDefault().register(this);
        // Starts at page 1 with notifyState true, so the first result builds a fresh adapter.
        taskInfoDatas = new ArrayList<JiTaskInfoData>();
        currentPage = 1;
        notifyState = true;
        mCurrentPosition = 0;
        mJiDownloadManager = JiDownloadService.getDownloadManager(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout parameters of the root element are not applied.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_item_task, null);
        mListView = (JiPollToRefreshListView) view.findViewById(R.id.task_use_lv);
        mProgress = (ProgressBar) view.findViewById(R.id.task_progress_bar);
        mReminderIv = (ImageView) view.findViewById(R.id.task_item_no_iv);
        // initView relies on mListView and mReminderIv, so it must run after the findViewById
        // calls.
        initView();
        return view;
    }

    private void initView() {
        // 设置listView可加载
        mListView.setPullLoadEnable(true);
        // The header is hidden, yet it still occupies adapter position 0, which the item click
        // handler offsets by one.
        mListView.setHeaderHide();
        // 设置监听
        mReminderIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getTag() is null until a reminder tag has been set; unboxing a null tag throws a
                // NullPointerException that is caught here, so such a tap does nothing.
                try {
                    // 无网络时重新加载
                    if ((Integer)mReminderIv.getTag() == NO_CONNECT) {
                        asyncGetDoingTaskData(UPLOAD_INIT);
                    } else {
                        // 无数据时跳转到share页面
                        startActivity(new Intent(mContext, JiTaskShareListActivity.class));
                        // 完成后结束本页面
                        getActivity().finish();
                    }
                } catch (NullPointerException e){
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts analytics page timing, which is paired with onPageEnd in onPause.
        MobclickAgent.onPageStart(TAG);
        // Reloads only while the fragment is added and visible, and sets notifyState true so the
        // list is rebuilt from page 1.
        if (isVisible()) {
            notifyState = true;
            asyncGetDoingTaskData(UPLOAD_INIT);
            if (mRequestType == 1) {
                asyncGetDoingTaskData(UPLOAD_INIT);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //unregister
        EventBus.getDefault().unregister(this);
    }

    /**
     * Ends both the pull-down and load-more animations whichever one was active, so it is safe to
     * call after either action.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }

    /**
     * 事件总线回调
     *
     * @param s String
     */
    public void onEventMainThread(String s) {
        // Only the exact string "1" triggers a reload; null and any other string posted on the bus
        // are ignored.
        if (s != null && s.equals("1")) {
            asyncGetDoingTaskData(UPLOAD_INIT);
        }
    }

    /**
     * 设置适配器数据
     */
    private void setAdapterData() {
        if (taskInfoDatas != null && taskInfoDatas.size() > 0) {
            mReminderIv.setVisibility(View.GONE);
            // When notifyState is true, a new adapter is built over the same list, the pull
            // listener is re-registered and the scroll returns to mCurrentPosition; otherwise only
            // a notify runs, which keeps the current scroll.
            if (notifyState) {
                myAdapter = new MyAdapter(mContext, taskInfoDatas);
                mListView.setAdapter(myAdapter);
                mListView.setXListViewListener(this);
                mListView.setSelection(mCurrentPosition);
            } else {
                myAdapter.notifyDataSetChanged();
            }
            mProgress.setVisibility(View.GONE);
            // The click listener is replaced on every call, so it always reads the current
            // taskInfoDatas and mTaskRequestType.
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 is the header, so the first task is at position 1 and maps to i =
                    // 0. A tap on the footer gives i = size, fails the bounds check and shows the
                    // retry toast.
                    int i = position - 1;
                    mCurrentPosition = i;
                    if (null != taskInfoDatas && i < taskInfoDatas.size()) {
                        switch (mTaskRequestType) {
                            case 1:
                                MobclickAgent.onEvent(mContext, "task_main_doing");
                                intentToAppInfo(taskInfoDatas.get(i).getTaskId());
                                break;
                            case 2:
                                MobclickAgent.onEvent(mContext, "task_main_undo");
                                intentToAppInfo(taskInfoDatas.get(i).getTaskId());
                                break;
                            case 3:
                                MobclickAgent.onEvent(mContext, "task_main_done");
                                // 点击启动apk
                                gotoLaunchApp(taskInfoDatas.get(i));
                                break;
                        }
                    } else {
                        Toast.makeText(mContext, R.string.global_try_again, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            // Notifies even when empty so that rows from an earlier page disappear behind the
            // placeholder.
            if (null != myAdapter) {
                myAdapter.notifyDataSetChanged();
            }
            mReminderIv.setVisibility(View.VISIBLE);
            // The NO_DATA tag makes a tap on the placeholder open the share list and finish this
            // activity.
            mReminderIv.setTag(NO_DATA);
            switch (mTaskRequestType) {
                case 1:
                    mReminderIv.setImageResource(R.mipmap.loading_main_task_doing);
                    break;
                case 2:
                    mReminderIv.setImageResource(R.mipmap.loading_main_task_undo);
                    break;
                case 3:
                    mReminderIv.setImageResource(R.mipmap.loading_main_task_done);
                    break;
            }
        }
    }

    /**
     * 跳转到App信息详情
     *
     * @param adid 任务ID
     */
    private void intentToAppInfo(int adid) {
        // Passes the task id under the key "adid" to the details screen.
        Intent intent = new Intent(getActivity(), JiAppInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("adid", adid);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 提示对话框
     */
    private void dialogToDownloadApk(final JiTaskInfoData infoData) {
        // Uses a custom layout with three exits (download, cancel, close), and each one dismisses
        // the same dialog instance.
        final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog1, null);
        TextView title = (TextView) dialogView.findViewById(R.id.dialog_title_tv);
        ImageView closeIv = (ImageView) dialogView.findViewById(R.id.dialog_close_iv);
        TextView content = (TextView) dialogView.findViewById(R.id.dialog_desc_tv);
        title.setText(R.string.task_item_download_title);
        // The message is the resource text followed by the task title and a question mark.
        content.setText(getString(R.string.task_item_download_content) + infoData.getTitle() + "?");
        Button dialogCommit = (Button) dialogView.findViewById(R.id.dialog_positive_btn);
        dialogCommit.setText(R.string.faq_download);
        dialogCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 执行下载逻辑
                clickDownloadCtrl(infoData.getGoUrl(), infoData.getTitle(), infoData.getTaskId());
                // Dismisses only while the host activity is not finishing, so the dialog is never
                // dismissed against a window that is being torn down.
                if (!getActivity().isFinishing()) {
                    dialog.dismiss();
                }
            }
        });
        Button dialogCancelBtn = (Button) dialogView.findViewById(R.id.dialog_update_negative_btn);
        dialogCancelBtn.setText(R.string.global_cancel);
        dialogCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!getActivity().isFinishing()) {
                    dialog.dismiss();
                }
            }
        });
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!getActivity().isFinishing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.setView(dialogView);
        dialog.show();
    }

    /**
     * 点击下载
     * 错误提示 ，添加下载任务 ，请求下载
     *
     * @param goUrl    下载地址
     * @param fileName 文件名
     * @param adid     任务id
     */
    private void clickDownloadCtrl(String goUrl, String fileName, int adid) {
        // Checks run in order: writable storage first, then network; each failure shows its own
        // toast and starts no download.
        if (!JiCommonUtils.isExternalStorageWriteable()) {
            Toast.makeText(mContext, R.string.app_info_storage_error, Toast.LENGTH_LONG).show();
        } else if (!JiCommonUtils.isNetworkConnected(mContext)) {
            Toast.makeText(mContext, R.string.global_net_invalid, Toast.LENGTH_SHORT).show();
        } else {
            // mLocalFile was set by gotoLaunchApp before this dialog opened; an existing file at
            // that path is deleted so the download writes a fresh copy.
            if (JiCommonUtils.isFileExist(mLocalFile)) {
                JiCommonUtils.deleteFile(mLocalFile);
            }
            try {
                // DownloadRequestCallBack installs from mLocalFile when the download succeeds.
                mJiDownloadManager.addNewDownload(
                        goUrl,
                        fileName,
                        mLocalFile,
                        adid,
                        true,
                        false,
                        true,
                        new DownloadRequestCallBack());
            } catch (DbException e) {
                // A DbException from the download manager is only printed; the user gets no toast.
                e.printStackTrace();
            }
        }
    }

    /**
     * 判断是否安装非空、是否按照完成、是否启动app
     *
     * @param infoData 任务数据类
     */
    private void gotoLaunchApp(JiTaskInfoData infoData) {
        String pkg = infoData.getPkg();
        int adid = infoData.getTaskId();
        // The local APK path is the APK directory plus "/" plus the sanitized title, "-", the task
        // id and ".apk". For example, title "a/b" with id 7 gives ".../a_b-7.apk". It is kept in
        // mLocalFile for clickDownloadCtrl and installApk.
        String money = infoData.getDaily();
        // 检测本地文件是否存在
        mLocalFile = JiCommonUtils.getApkPath() + "/" + toFileName(infoData.getTitle()) + "-" + infoData.getTaskId() + ".apk";
        // 以包名为参数，启动app,是否启动成功
        int launchRs = JiCommonUtils.launcherApp(mContext, pkg);
        // A result of 0 is treated as a successful launch; any other value falls back to
        // installing a valid local archive, or else to offering a download.
        if (launchRs != 0) {
            // 没有安装
            // 判断本地支持包是否存在
            if (JiCommonUtils.isFileExist(mLocalFile) && checkAppPackage(mContext, mLocalFile)) {
                // 执行安装
                installApk();
            } else {
                // 提示下载
                dialogToDownloadApk(infoData);
            }
        } else {
            // 启动成功
            if (!TextUtils.isEmpty(pkg)) {
                // The reward request is sent only when both the package name and the daily amount
                // are non-empty.
                if (!TextUtils.isEmpty(money)) {
                    // 上报服务器
                    asyncDoneEarnReq(adid, money);
                }
            } else {
                JiLog.error(TAG, "launcherApp | pkg is null");
            }
        }
    }

    /**
     * 安装apk
     */
    private void installApk() {
        // mLocalFile stays null until a kind 3 row has been tapped, so installApk does nothing
        // before that.
        if (TextUtils.isEmpty(mLocalFile)) {
            JiLog.error(TAG, "installApk | mLocalFile is empty.");
            return;
        }
        // The archive is re-validated just before the installer starts, since the file may have
        // changed after the download.
        if (checkAppPackage(mContext, mLocalFile)) {
            try {
                Intent install = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK starts the package installer in a task of its own.
                install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                install.setDataAndType(Uri.fromFile(new File(mLocalFile)), "application/vnd.android.package-archive");
                startActivity(install);
            } catch (Exception e) {
                Toast.makeText(mContext, R.string.app_info_install_fail, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private static String toFileName(String title) {
        // String.valueOf turns a null title into "null", and both slash kinds become underscores
        // so the title cannot add directory levels to the path.
        return String.valueOf(title).replace('/', '_').replace('\\', '_');
    }

    /**
     * Returns true only when context and path are present and PackageManager can parse the file as
     * an archive. A parse exception deletes the file, and a null result gives false.
     */
    private boolean checkAppPackage(Context context, String filePath) {
        boolean flag = true;
        if (null != context && !TextUtils.isEmpty(filePath)) {
            PackageInfo info = null;
            try {
                PackageManager pm = context.getPackageManager();
                info = pm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
            } catch (Exception e) {
                JiCommonUtils.deleteFile(filePath);
            }
            if (null == info) {
                flag = false;
            }
        } else {
            flag = false;
        }
        return flag;
    }

    /**
     * 领取任务完成奖励
     *
     * @param adid  任务ID
     * @param money 任务金额
     */
    private void asyncDoneEarnReq(int adid, String money) {
        // Without a network, the placeholder is shown with the NO_CONNECT tag, so tapping it
        // retries the list load rather than the reward request.
        if (!JiCommonUtils.isNetworkConnected(mContext)) {
            Toast.makeText(mContext, R.string.global_net_invalid, Toast.LENGTH_LONG)
                    .show();
            mReminderIv.setVisibility(View.VISIBLE);
            mReminderIv.setImageResource(R.mipmap.no_connect_web);
            mReminderIv.setTag(NO_CONNECT);
        } else {
            // The manager carries one task's adid and money: each claim needs its own.
            mRoutineManager = null;
            if (mRoutineManager == null) {
                mRoutineManager = new JiRoutineManager(mContext, adid, money,
                        new JiRoutineManager.OnRoutineListener() {
                            @Override
                            public void onFailure(String err) {
                                Message msg = new Message();
                                msg.what = HANDLE_RO_ERROR;
                                msg.obj = err;
                                mHandler.sendMessage(msg);
                            }

                            @Override
                            public void onSuccess(int money) {
                                Message msg = new Message();
                                msg.what = HANDLE_RO_OK;
                                msg.arg1 = money;
                                mHandler.sendMessage(msg);
                            }
                        });
            }
            // The outcome comes back through mHandler as HANDLE_RO_OK or HANDLE_RO_ERROR, and both
            // are only logged.
            mRoutineManager.req();
        }
    }

    /**
     * 异步获取任务数据
     *
     * @param uploadstate 拉取状态
     */
    private void asyncGetDoingTaskData(final int uploadstate) {
        // Set before the network check so that onLoad and the later result handlers see which kind
        // of pull started this load.
        this.mUploadState = uploadstate;
        if (!JiCommonUtils.isNetworkConnected(mContext)) {
            Toast.makeText(mContext, R.string.global_net_invalid, Toast.LENGTH_LONG)
                    .show();
            mReminderIv.setVisibility(View.VISIBLE);
            mReminderIv.setImageResource(R.mipmap.no_connect_web);
            mReminderIv.setTag(NO_CONNECT);
            // Stops any pull animation even though no request was sent.
            onLoad();
        } else {
            if (mTaskManager == null) {
                // The manager is tied to the activity and the task kind at its first creation and
                // reused for every later page.
                mTaskManager = new JiTaskManager(getActivity(), mTaskRequestType);
                mTaskManager.setOnTaskRequestCompleteListener(new JiTaskManager.OnTaskListener() {
                    @Override
                    public void onFailure(String s) {
                        Message msg = Message.obtain();
                        msg.what = HANDLE_ERROR;
                        msg.obj = s;
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onSuccess(ArrayList<JiTaskInfoData> taskInfo, int islastpage) {
                        Message msg = Message.obtain();
                        msg.what = HANDLE_OK;
                        msg.obj = taskInfo;
                        msg.arg1 = islastpage;
                        mHandler.sendMessage(msg);
                    }
                });
            }
            // Load-more advances the page, while refresh and initial load reset it to 1. For
            // example, pages 1 and 2 loaded and then a pull-down gives page 1 again.
            if (uploadstate == UPLOAD_DOWN) {
                currentPage ++;
            }
            if (uploadstate == UPLOAD_UP) {
                currentPage = 1;
            }
            if (uploadstate == UPLOAD_INIT) {
                currentPage = 1;
                notifyState = true;
                // Only the initial load shows the full-screen progress bar; pull actions rely on
                // the list's own indicators.
                mProgress.setVisibility(View.VISIBLE);
            }
            // The page must be set before req(), which sends the request for whatever page the
            // manager holds.
            mTaskManager.setCurrentPage(currentPage);
            mTaskManager.req();
        }
    }

    @Override
    public void onRefresh() {
        // Work is posted to mHandler so it runs after the list's own touch handling; a refresh
        // always rebuilds the adapter.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyState = true;
                if (null != tempTaskInfoDatas) {
                    tempTaskInfoDatas.clear();
                }
                asyncGetDoingTaskData(UPLOAD_UP);
            }
        });
    }

    @Override
    public void onLoadMore() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyState = false;
                if (null != tempTaskInfoDatas) {
                    tempTaskInfoDatas.clear();
                }
                // At the last page no request is sent and onLoad is not called.
                if (isLastPage != 1) {
                    asyncGetDoingTaskData(UPLOAD_DOWN);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //停止请求
        if (null != mTaskManager) {
            // Pending requests of both managers are cancelled when the view is torn down, before
            // the views they update are gone.
            mTaskManager.cancel();
        }
        if (null != mRoutineManager) {
            mRoutineManager.cancel();
        }
    }


    /**
     * 适配器
     */
    private class MyAdapter extends BaseAdapter {
        private ArrayList<JiTaskInfoData> mDataList;
        private Context context;
        private BitmapUtils bitmapUtils;

        /**
         * The constructor also installs a scroll listener on mListView that pauses image loading
         * while the list flings; if BitmapUtils fails to build, it stays null and logos are
         * skipped.
         */
        public MyAdapter(Context context, ArrayList<JiTaskInfoData> system) {
            mDataList = system;
            this.context = context;
            try {
                bitmapUtils = new BitmapUtils(this.context);
                mListView.setOnScrollListener(new PauseOnScrollListener(bitmapUtils, false, true));
            } catch (Exception e) {
                JiLog.key(TAG, "bitmap util exception");
            }

        }

        @Override
        public int getCount() {
            return mDataList == null ? 0 : mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDataList == null ? null : mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the task id, not the position.
            return mDataList == null ? 0 : mDataList.get(position).getTaskId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;

            // Rows are reused: the ViewHolder is built once per inflated view and kept as its tag,
            // so every branch below must set each field it shows.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_task_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.mtitle = (TextView) convertView.findViewById(R.id.task_doing_balance_text_tv);
                viewHolder.logo = (ImageView) convertView.findViewById(R.id.task_doing_icon_iv);
                viewHolder.title = (TextView) convertView.findViewById(R.id.task_doing_title);
                viewHolder.message1 = (TextView) convertView.findViewById(R.id.task_doing_message);
                viewHolder.message2 = (TextView) convertView.findViewById(R.id.task_doing_message2);
                viewHolder.message3 = (TextView) convertView.findViewById(R.id.task_doing_message3);
                viewHolder.allMoney = (TextView) convertView.findViewById(R.id.task_doing_balance_tv);
                viewHolder.linearLayout = (LinearLayout) convertView.findViewById(R.id.task_item_data_ll);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            switch (mTaskRequestType) {
                case 1 :
                    viewHolder.mtitle.setText(R.string.task_reward_remain);
                    // A time of zero or less prompts the user to start the task; otherwise it is
                    // shown in whole hours with truncation, so 7200 gives 2 and 5000 gives 1.
                    if (mDataList.get(position).getTime() <= 0) {
                        viewHolder.message1.setText(R.string.task_doing_gotostart);
                        viewHolder.message2.setText("");
                        viewHolder.message3.setText("");
                    } else {
                        viewHolder.message1.setText(R.string.task_doing_tell_no);
                        int h = mDataList.get(position).getTime();
                        h = h / 60 / 60;
                        viewHolder.message2.setText(h + "");
                        viewHolder.message3.setText(R.string.task_doing_gotoend);
                    }
                    // The balance text is parsed as a float and shown with two decimals after the
                    // currency symbol; for example, "3.5" becomes the symbol followed by "3.50".
                    viewHolder.allMoney.setText(getActivity().getString(R.string.global_symbol) + String.format("%.2f", Float.parseFloat(mDataList.get(position).getBal())));
                    break;
                case 2 :
                    viewHolder.mtitle.setText(R.string.task_reward_balance);
                    viewHolder.message1.setText(R.string.task_get_reward);
                    viewHolder.message2.setText(String.format("%.2f", Float.parseFloat(mDataList.get(position).getPrice())));
                    viewHolder.message2.setTextColor(getResources().getColor(R.color.global_pink_color));
                    viewHolder.message3.setText(R.string.task_yuan);
                    viewHolder.allMoney.setText(getActivity().getString(R.string.global_symbol) + String.format("%.2f", Float.parseFloat(mDataList.get(position).getBal())));
                    break;
                case 3 :
                    // Parse errors in the daily amount are caught and logged, which leaves the row
                    // with whatever text the reused view already held.
                    try {
                        // Kind 3 hides the time and price block, so its rows show only the title,
                        // logo, status and daily amount.
                        viewHolder.linearLayout.setVisibility(View.GONE);
                        if (mDataList.get(position).getState() == DONE_ITEM_WAIT) {
                            // 待开启
                            viewHolder.allMoney.setVisibility(View.VISIBLE);
                            viewHolder.allMoney.setText(getString(R.string.global_symbol) + String.format("%.2f", Float.parseFloat(mDataList.get(position).getDaily())));
                            viewHolder.mtitle.setText(getString(R.string.task_done_open));
                        } else if (mDataList.get(position).getState() == DONE_ITEM_FIN) {
                            // 可领取
                            viewHolder.allMoney.setVisibility(View.VISIBLE);
                            viewHolder.allMoney.setText(getString(R.string.global_symbol) + String.format("%.2f", Float.parseFloat(mDataList.get(position).getDaily())));
                            viewHolder.mtitle.setText(getString(R.string.task_done_get));
                        } else {
                            // 已结束
                            viewHolder.allMoney.setVisibility(View.GONE);
                            viewHolder.mtitle.setText(R.string.task_done_taskover);
                        }
                    } catch (Exception e) {
                        JiLog.error(TAG, "task item translate float exception");
                    }


                    break;
            }

            // bitmapUtils is null if its construction failed; logos are then not loaded.
            if(null != bitmapUtils) {
                bitmapUtils.display(viewHolder.logo, mDataList.get(position).getLogo());
            }
            viewHolder.title.setText(mDataList.get(position).getTitle());



            return convertView;
        }

        class ViewHolder {
            TextView message1;
            TextView message2;
            TextView message3;
            TextView title;
            ImageView logo;
            TextView mtitle;
            TextView allMoney;
            LinearLayout linearLayout;
        }

    }


    /**
     * Receives progress from JiDownloadManager for a download started in clickDownloadCtrl; only
     * start, success and failure produce visible effects.
     */
    private class DownloadRequestCallBack extends RequestCallBack<File> {

        @Override
        public void onStart() {
            JiLog.error(TAG, "OnStart");
            Toast.makeText(mContext, R.string.global_wait, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
        }

        /**
         * installApk reads mLocalFile as it is when the download completes.
         */
        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            // 执行安装
            installApk();
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // A failed download only logs the error and shows a toast; the partly written file is
            // left as it is.
            JiLog.error(TAG, "recive ACTION_DOWNLOAD_ERR. errCode=" + error);
            Toast.makeText(mContext, R.string.app_info_download_err, Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onCancelled() {
            JiLog.error(TAG, "OnCancelled");
        }

        private void refreshListItem() {
        }
    }
}
