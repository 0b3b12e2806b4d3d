/*
 * Shows the task screen: a column of item rows that open task activities or score walls, plus two
 * text views with earnings figures from a pool-money request. onCreateView inflates the layout,
 * binds the views through ButterKnife and then fills each row's icon, title and tip. The tip comes
 * from a '+'-separated string read from JiConfig. The figures are refreshed when the fragment is
 * shown with a true user-visible hint, or when EventBus delivers the String "1". uploadPoolMoney
 * sends the request through a lazily built JiPoolMoneyManager whose callbacks post Messages to
 * mHandler, which writes the formatted numbers into the text views. EventBus registration spans
 * onCreate to onDestroy, while the pending request is cancelled as soon as the view is destroyed.
 */
package com.ralvarix.jilocker.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.config.JiConfig;
import com.ralvarix.jilocker.request.JiPoolMoneyManager;
import com.ralvarix.jilocker.ui.activity.JiDailyTaskActivity;
import com.ralvarix.jilocker.ui.activity.JiMainTaskActivity;
import com.ralvarix.jilocker.ui.activity.JiTaskPicListActivity;
import com.ralvarix.jilocker.ui.activity.JiTaskShareListActivity;
import com.ralvarix.jilocker.ui.view.JiCommonItemView;
import com.ralvarix.jilocker.utils.JiLog;
import com.ralvarix.jilocker.utils.JiScoreWallUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.List;

/**
 * 任务界面
 */
public class TaskFragment extends Fragment {

    /**
     * Serves both as the log tag and as the page name passed to the analytics page start and end
     * calls.
     */
    private static final String TAG = TaskFragment.class.getSimpleName();
    @Bind(R.id.task_done_today_tv)
    TextView mTodayTv;
    @Bind(R.id.task_done_lastmonth_tv)
    TextView mLastMonthTv;
    @Bind(R.id.task_sign_view)
    JiCommonItemView mTaskSignView;
    @Bind(R.id.task_main_view)
    JiCommonItemView mTaskMainView;
    @Bind(R.id.task_share_view)
    JiCommonItemView mTaskShareView;
    @Bind(R.id.task_uploadpic_view)
    JiCommonItemView mTaskUploadPicView;
    @Bind(R.id.task_duomeng_view)
    JiCommonItemView mTaskDuomengView;
    @Bind(R.id.task_dianle_view)
    JiCommonItemView mTaskDianleView;
    @Bind(R.id.task_youmi_view)
    JiCommonItemView mTaskYoumiView;
    @Bind(R.id.task_dianru_view)
    JiCommonItemView mTaskDianruView;
    @Bind(R.id.task_beiduo_view)
    JiCommonItemView mTaskBeiduoView;
    @Bind(R.id.task_datouniao_view)
    JiCommonItemView mTaskDatouniaoView;
    @Bind(R.id.task_qidian_view)
    JiCommonItemView mTaskQidianView;
    @Bind(R.id.task_share_guomeng_view)
    JiCommonItemView mTaskGuomengView;
    /**
     * Set to the host activity in onCreate, so every click handler and the pool-money manager rely
     * on onCreate having run.
     */
    private Context mContext;
    /**
     * Built on the first refresh and reused for every later one; onDestroyView cancels it but
     * keeps the instance.
     */
    private JiPoolMoneyManager mPoolMoneyManager;
    /**
     * Values for Message.what; any other value reaching mHandler falls through the switch and is
     * ignored.
     */
    private final static int HANDLE_ERROR = 0;
    private final static int HANDLE_OK = 1;
    /**
     * A Handler built without a Looper argument attaches to the looper of the thread that creates
     * the fragment, so the text views are updated there, whatever thread the pool-money callbacks
     * arrive on.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLE_ERROR:
                    // The cast relies on onFailure storing the error text in msg.obj.
                    doHandlerError((String) msg.obj);
                    break;
                case HANDLE_OK:
                    doHandlerOk(msg);
                    break;
            }
        }
    };

    /**
     * Holds the last parsed tip list; it stays null until the config string is non-empty, and
     * keeps its old contents if the string is later empty.
     */
    private List<String> mTaskTipsArray;

    @OnClick(R.id.task_sign_view)
    void onClickSign() {
        MobclickAgent.onEvent(mContext, "task_click_sign");
        startActivity(new Intent(mContext, JiDailyTaskActivity.class));
    }

    @OnClick(R.id.task_main_view)
    void onClickMain() {
        MobclickAgent.onEvent(mContext, "task_click_main");
        // Unlike the other handlers, this one starts the screen through the host activity rather
        // than through the fragment.
        Intent intent = new Intent(getActivity(), JiMainTaskActivity.class);
        getActivity().startActivity(intent);
    }

    @OnClick(R.id.task_share_view)
    void onClickShare() {
        MobclickAgent.onEvent(mContext, "task_click_share");
        Intent intent = new Intent(mContext, JiTaskShareListActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.task_uploadpic_view)
    void onClickUploadpic() {
        MobclickAgent.onEvent(mContext, "task_click_pic");
        Intent intent = new Intent(mContext, JiTaskPicListActivity.class);
        startActivity(intent);
    }

    /**
     * Each score-wall handler records its own analytics event first and then delegates to
     * JiScoreWallUtils with the activity context.
     */
    @OnClick(R.id.task_share_guomeng_view)
    void onClickGuomengScore() {
        MobclickAgent.onEvent(mContext, "task_click_guomeng");
        JiScoreWallUtils.showGuoMengScoreWall(mContext);
    }

    @OnClick(R.id.task_duomeng_view)
    void onClickDuomengScore() {
        MobclickAgent.onEvent(mContext, "task_click_duomeng");
        JiScoreWallUtils.showDuoMengScoreWall(mContext);
    }

    @OnClick(R.id.task_dianle_view)
    void onClickDianleScore() {
        MobclickAgent.onEvent(mContext, "task_click_dianle");
        JiScoreWallUtils.showDianLeScoreWall(mContext);
    }

    @OnClick(R.id.task_youmi_view)
    void onClickYoumiScore() {
        MobclickAgent.onEvent(mContext, "task_click_youmi");
        JiScoreWallUtils.showYouMiScoreWall(mContext);
    }

    @OnClick(R.id.task_dianru_view)
    void onClickDianruScore() {
        MobclickAgent.onEvent(mContext, "task_click_dianru");
        JiScoreWallUtils.showDianRuScoreWall(mContext);
    }

    @OnClick(R.id.task_beiduo_view)
    void onClickBeiduoScore() {
        MobclickAgent.onEvent(mContext, "task_click_beiduo");
        JiScoreWallUtils.showBeiDuoScoreWall(mContext);
    }

    @OnClick(R.id.task_datouniao_view)
    void onClickDatouniaoScore() {
        MobclickAgent.onEvent(mContext, "task_click_datouniao");
        JiScoreWallUtils.showDaTouNiaoScoreWall(mContext);
    }

    @OnClick(R.id.task_qidian_view)
    void onClickQidianScore() {
        MobclickAgent.onEvent(mContext, "task_click_qidian");
        JiScoreWallUtils.showQiDianScoreWall(mContext);
    }

    /**
     * Reads the "yesterday" and "lastmonth" keys that uploadPoolMoney's onSuccess puts into the
     * bundle.
     */
    private void doHandlerOk(Message msg) {
        if (msg != null) {
            Bundle bundle = msg.getData();
            if (bundle != null) {
                String yesterday = bundle.getString("yesterday");
                String lastmonth = bundle.getString("lastmonth");
                try {
                    // The "yesterday" value goes into mTodayTv rounded to two places, e.g. "3.456"
                    // becomes "3.46"; String.format uses the default locale, so the separator may
                    // be a comma. A null or non-numeric value throws, and the catch below absorbs
                    // it.
                    mTodayTv.setText(String.format("%.2f", Float.parseFloat(yesterday)));
                    // Prefixes the currency symbol resource, e.g. "12" becomes the symbol followed
                    // by "12.00". If only this value fails to parse, mTodayTv has already been
                    // updated and only this view keeps its old text.
                    mLastMonthTv.setText(getString(R.string.global_symbol) + String.format("%.2f", Float.parseFloat(lastmonth)));
                } catch (Exception e) {
                    JiLog.error(TAG, "translate float exception");
                }
            }
        }
    }

    private void doHandlerError(String errMsg) {
        JiLog.error(TAG, "doHandlerError" + errMsg);
    }

    /**
     * Registering here, not in onCreateView, keeps events flowing across view recreations until
     * onDestroy unregisters.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBus.getDefault().register(this);

        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_task, container, false);
        // Binding must come before initView, which dereferences every bound field.
        ButterKnife.bind(this, view);

        initView();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs when a fragment transaction shows or hides this fragment. The figures are refreshed
     * only when it becomes shown and its user-visible hint is true. The two score-wall destroy
     * calls run on every show.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (getUserVisibleHint()) {
                uploadPoolMoney();
            }

            JiScoreWallUtils.destroyYouMiScoreWall(mContext);
            JiScoreWallUtils.destroyDaTouNiaoScoreWall();
        }
    }

    /**
     * 从本地Sp中解析各Task的提示，以"+"分隔。
     *
     * @return 返回解析出的字符数组
     */
    private List<String> parseTaskTipsFromSp() {
        // The regex escapes '+' because it is a metacharacter, e.g. "a+null+b" gives ["a", "null",
        // "b"]; split drops trailing empty pieces. Arrays.asList returns a fixed-size list backed
        // by that array.
        String content = JiConfig.getTaskTips();
        if (!TextUtils.isEmpty(content)) {
            String[] tips = content.split("\\+");
            mTaskTipsArray = Arrays.asList(tips);
        }

        // Returns the earlier list, or null if no non-empty string has ever been read.
        return mTaskTipsArray;
    }

    /**
     * 收到事件"1"时刷新资金池数据
     */
    public void onEventMainThread(String event) {
        // Only the exact String "1" triggers a refresh; any other String event is ignored.
        // EventBus calls this method on the main thread because of its name.
        if (event != null && event.equals("1")) {
            uploadPoolMoney();
        }
    }

    /**
     * Every row gets an icon and a title; only the main, share and upload-picture rows also show
     * the extra corner icon, and the share row's tip gets a different colour.
     */
    private void initView() {
        mTaskSignView.setItemIcon(R.mipmap.task_quick_icon);
        mTaskSignView.setItemTitleById(R.string.newuser_title);

        mTaskMainView.setItemIcon(R.mipmap.task_download_icon);
        mTaskMainView.setItemTitleById(R.string.task_main_tas);
        mTaskMainView.showAaIcon();
        mTaskMainView.setAaIcon(R.mipmap.task_new_icon);

        mTaskShareView.setItemIcon(R.mipmap.task_share_icon);
        mTaskShareView.setItemTitleById(R.string.task_share_tas);
        mTaskShareView.showAaIcon();
        mTaskShareView.setItemTipColor(getResources().getColor(R.color.bottom_btn_pressed));

        mTaskUploadPicView.setItemIcon(R.mipmap.task_image_icon);
        mTaskUploadPicView.setItemTitleById(R.string.task_up_pic);
        mTaskUploadPicView.setAaIcon(R.mipmap.task_cool_icon);
        mTaskUploadPicView.showAaIcon();

        mTaskDuomengView.setItemIcon(R.mipmap.task_yee_icon);
        mTaskDuomengView.setItemTitleById(R.string.task_duo);

        mTaskDianleView.setItemIcon(R.mipmap.task_dian_icon);
        mTaskDianleView.setItemTitleById(R.string.task_dian);

        mTaskYoumiView.setItemIcon(R.mipmap.task_mi_icon);
        mTaskYoumiView.setItemTitleById(R.string.task_mi);

        mTaskGuomengView.setItemIcon(R.mipmap.task_guo_icon);
        mTaskGuomengView.setItemTitleById(R.string.task_guo);

        mTaskDianruView.setItemIcon(R.mipmap.task_ru_icon);
        mTaskDianruView.setItemTitleById(R.string.task_ru);

        mTaskBeiduoView.setItemIcon(R.mipmap.task_bei_icon);
        mTaskBeiduoView.setItemTitleById(R.string.task_bei);

        mTaskDatouniaoView.setItemIcon(R.mipmap.task_da_icon);
        mTaskDatouniaoView.setItemTitleById(R.string.task_da);

        mTaskQidianView.setItemIcon(R.mipmap.task_qi_icon);
        mTaskQidianView.setItemTitleById(R.string.task_qi);

        initTipTextView();
    }

    /**
     * 初始化各Item的提示文本
     */
    private void initTipTextView() {
        // Tip positions map to rows in a fixed order that differs from the order used above: index
        // 4 is the Guomeng row, before Duomeng. Entries past index 11 are ignored, and rows with
        // no entry keep their tip unchanged.
        mTaskTipsArray = parseTaskTipsFromSp();
        if (mTaskTipsArray != null) {
            String tip;
            for (int i = 0; i < mTaskTipsArray.size(); i++) {
                tip = mTaskTipsArray.get(i);
                // The literal text "null" in the config string stands for an empty tip.
                if (tip.equals("null")) {
                    tip = "";
                }
                switch (i) {
                    case 0:
                        mTaskSignView.setItemTip(tip);
                        break;
                    case 1:
                        mTaskMainView.setItemTip(tip);
                        break;
                    case 2:
                        mTaskShareView.setItemTip(tip);
                        break;
                    case 3:
                        mTaskUploadPicView.setItemTip(tip);
                        break;
                    case 4:
                        mTaskGuomengView.setItemTip(tip);
                        break;
                    case 5:
                        mTaskDuomengView.setItemTip(tip);
                        break;
                    case 6:
                        mTaskDianleView.setItemTip(tip);
                        break;
                    case 7:
                        mTaskYoumiView.setItemTip(tip);
                        break;
                    case 8:
                        mTaskDianruView.setItemTip(tip);
                        break;
                    case 9:
                        mTaskBeiduoView.setItemTip(tip);
                        break;
                    case 10:
                        mTaskDatouniaoView.setItemTip(tip);
                        break;
                    case 11:
                        mTaskQidianView.setItemTip(tip);
                        break;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with onPageEnd in onPause so each visible period is reported as one page view.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd(TAG);
    }


    /**
     * Called from onHiddenChanged and from the EventBus handler; every call issues a fresh req()
     * on the same manager.
     */
    private void uploadPoolMoney() {
        if (mPoolMoneyManager == null) {
            mPoolMoneyManager = new JiPoolMoneyManager(mContext,
                    new JiPoolMoneyManager.OnPoolMoneyListener() {
                        @Override
                        public void onSuccess(String yesterday, String lastmonth) {
                            Message msg = new Message();
                            msg.what = HANDLE_OK;
                            Bundle bundle = new Bundle();
                            bundle.putString("yesterday", yesterday);
                            bundle.putString("lastmonth", lastmonth);
                            msg.setData(bundle);
                            // Handing the values to mHandler moves the text-view update onto the
                            // handler's looper thread.
                            mHandler.sendMessage(msg);
                        }

                        @Override
                        public void onFailure(String errMsg) {
                            Message msg = new Message();
                            msg.what = HANDLE_ERROR;
                            msg.obj = errMsg;
                            mHandler.sendMessage(msg);
                        }
                    });
        }
        mPoolMoneyManager.req();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels any request still pending, so no result arrives after the bound views are gone.
        if (mPoolMoneyManager != null) {
            mPoolMoneyManager.cancel();
        }
    }
}
