/*
 * Shows the user's earnings screen: name and login state, avatar, level badge, today's, total and
 * pool income, a news line and a horizontally scrolling strip of recommended ads. Data comes from
 * four request managers; each callback packs its result into a Message for mHandler, whose switch
 * hands it to a doHandler method that updates the views on the handler's thread. A reported
 * upgrade status of 1 chains into the experience request, which opens a level-up dialog that
 * closes itself after a delay. Requests start in init when the view is created, again when the
 * fragment is shown (governed by mRequestType and mIsDataReady), and on an EventBus String "0";
 * onDestroy cancels the managers and unregisters from EventBus. Clicks record an analytics event,
 * then open another activity or post a JiIndexData event.
 */
package com.ralvarix.jilocker.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.config.JiConfig;
import com.ralvarix.jilocker.config.JiConsts;
import com.ralvarix.jilocker.data.JiEarnDetailData;
import com.ralvarix.jilocker.data.JiIndexData;
import com.ralvarix.jilocker.data.JiRecommendAdData;
import com.ralvarix.jilocker.data.JiTaskPicAndShareInfoData;
import com.ralvarix.jilocker.network.JiAsyncHttpClient;
import com.ralvarix.jilocker.request.JiEarnDetailManager;
import com.ralvarix.jilocker.request.JiGetUpgradeUserStatusManager;
import com.ralvarix.jilocker.request.JiGetUserExpInfoManager;
import com.ralvarix.jilocker.request.JiRecommendAdManager;
import com.ralvarix.jilocker.ui.activity.JiAppInfoActivity;
import com.ralvarix.jilocker.ui.activity.JiDailyTaskActivity;
import com.ralvarix.jilocker.ui.activity.JiEarnCurrentActivity;
import com.ralvarix.jilocker.ui.activity.JiEarnDetailListActivity;
import com.ralvarix.jilocker.ui.activity.JiLoginActivity;
import com.ralvarix.jilocker.ui.activity.JiMainTaskActivity;
import com.ralvarix.jilocker.ui.activity.JiMyProfilesActivity;
import com.ralvarix.jilocker.ui.activity.JiPicWebActivity;
import com.ralvarix.jilocker.ui.activity.JiRegisterActivity;
import com.ralvarix.jilocker.ui.activity.JiWebActivity;
import com.ralvarix.jilocker.ui.view.JiCommonItemView;
import com.ralvarix.jilocker.ui.view.JiHorizontalScrollView;
import com.ralvarix.jilocker.ui.view.JiLevelUpDialog;
import com.ralvarix.jilocker.ui.view.JiRiseTextView;
import com.ralvarix.jilocker.utils.JiBitmapUtils;
import com.ralvarix.jilocker.utils.JiCommonUtils;
import com.ralvarix.jilocker.utils.JiLog;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 赚钱的界面.
 */
public class EarnFragment extends Fragment {
    /**
     * The class's simple name, used as the log tag and as the analytics page name in onResume and
     * onPause.
     */
    public static final String TAG = EarnFragment.class.getSimpleName();
    /**
     * File name of the temporary avatar inside the avatar directory; the download callbacks rename
     * or delete the file at this path.
     */
    private static final String IMAGE_FILE_TEMP_NAME = "faceIcon.0.png";
    /**
     * recommendWeb compares ad URLs against this prefix to choose between the in-app web view and
     * an external VIEW intent.
     */
    private static final String URL_SHARE_AD_DOMAIN = "http://share.adhost.example";

    /**
     * Message.what codes shared by the request callbacks and mHandler; the three error codes other
     * than HANDLE_ERROR all go to doHandlerReqError.
     */
    private static final int HANDLE_OK = 0;
    private static final int HANDLE_ERROR = -1;
    private static final int HANDLER_UPGRADE_OK = 1;
    private static final int HANDLER_UPGRADE_ERROR = 2;
    private static final int HANDLER_EXPINFO_OK = 3;
    private static final int HANDLER_EXPINFO_ERROR = 4;

    private static final int HANDLER_RECOMMEND_AD_OK = 5;
    private static final int HANDLER_RECOMMEND_AD_ERROR = 6;
    /**
     * Income series from the latest earn-detail response, passed as extras to
     * JiEarnCurrentActivity; init starts them as empty lists so a click on the total item works
     * before any data arrives.
     */
    private List<Double> detailArray;
    private List<Double> weekArray;
    private Context mContext;
    /**
     * Built when the instance is constructed, from whatever JiCommonUtils.getAvatarPath returns at
     * that moment.
     */
    private String mTempPhotoPath = JiCommonUtils.getAvatarPath() + File.separator + IMAGE_FILE_TEMP_NAME;
    private JiLevelUpDialog mLevelUpDialog;
    /**
     * Milliseconds the level-up dialog stays open before the delayed runnable in showLevelUpDialog
     * closes it.
     */
    private static final int LEVEL_DIALOG_CLOSE_TIME = 5000;

    /**
     * Set true by doHandlerOk and false by doHandlerError; with request type 2, onHiddenChanged
     * refreshes only while this is false.
     */
    private boolean mIsDataReady = false;

    /**
     * 1：显示时总是刷新，2：数据未就绪时才刷新.
     */
    private int mRequestType;

    /**
     * The bound fields are package-private because the generated binder assigns them directly;
     * they are null until onCreateView binds them.
     */
    @Bind(R.id.earn_userId_tv)
    TextView mUserTeleId;
    @Bind(R.id.earn_user_tv)
    TextView mUserNikcName;
    @Bind(R.id.earn_avator_point)
    ImageView mPointIv;
    @Bind(R.id.earn_current_tv)
    JiRiseTextView mCurrentEarnTv;
    @Bind(R.id.earn_userFace_iv)
    ImageView mIconIv;
    @Bind(R.id.earn_today_view)
    JiCommonItemView mEarnTodyView;
    @Bind(R.id.earn_total_view)
    JiCommonItemView mEarnTotalView;
    @Bind(R.id.earn_undone_view)
    JiCommonItemView mEarnUndoneView;
    @Bind(R.id.earn_news_view)
    JiCommonItemView mEarnNewsView;
    @Bind(R.id.earn_user_level_iv)
    ImageView mUserLevelIv;
    @Bind(R.id.earn_recommend_container_ll)
    LinearLayout mContainer;
    @Bind(R.id.earn_recommend_line_ll)
    LinearLayout mRecommendSmallLine;
    @Bind(R.id.earn_scrollview)
    JiHorizontalScrollView mScrollView;

    private JiGetUpgradeUserStatusManager mUpgradeUserStatusManager;
    private JiEarnDetailManager mEarnDetailManager;
    private JiGetUserExpInfoManager mExpInfoManager;
    /**
     * init sets this to an empty JiEarnDetailData, and each successful detail response replaces
     * it.
     */
    private JiEarnDetailData mEarnDetailData;
    /**
     * Experience page URL opened by onClickLevel; userLevelData and doHandlerExpInfoOk set it, and
     * it stays null until one of them has run.
     */
    private String mLevelUrl;

    /**
     * Ad list from the last response whose open flag was nonzero; RecommendAdapter and the click
     * handlers index into it by position.
     */
    private ArrayList<JiRecommendAdData> mRecommendAdDatas;
    private JiRecommendAdManager mRecommendAdManager;

    /**
     * A no-argument Handler is bound to the Looper of the thread that creates the fragment, so
     * request results reach the views on that thread instead of on the callback's thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Error codes carry their text in msg.obj; success codes carry data in obj, arg1 or
            // arg2.
            switch (msg.what) {
                case HANDLE_OK:
                    doHandlerOk(msg);
                    break;
                case HANDLE_ERROR:
                    doHandlerError((String)msg.obj);
                    break;
                case HANDLER_UPGRADE_OK:
                    doHandlerUpgradeOk(msg);
                    break;
                case HANDLER_UPGRADE_ERROR:
                	// Unlike doHandlerError, this path leaves mIsDataReady unchanged, so failed
                	// upgrade, experience or ad requests do not trigger a retry on the next show.
                	doHandlerReqError((String)msg.obj);
                	break;
                case HANDLER_EXPINFO_OK:
                    doHandlerExpInfoOk(msg);
                    break;
                case HANDLER_EXPINFO_ERROR:
                	doHandlerReqError((String)msg.obj);
                    break;
                case HANDLER_RECOMMEND_AD_OK:
                	doHandlerRecommendAdOk(msg);
                	break;
                case HANDLER_RECOMMEND_AD_ERROR:
                	doHandlerReqError((String)msg.obj);
                	break;
                default:
                	break;
            }
        }

    };

    /**
     * Posts the same JiIndexData(1, 1) event as onClickEarnPool, so both controls produce an
     * identical event for its subscribers.
     */
    @OnClick(R.id.earn_recommend_more_tv)
    void onClickMoreTask() {
        MobclickAgent.onEvent(mContext,"earn_click_more_task");
        EventBus.getDefault().post(new JiIndexData(1, 1));
    }

    /**
     * Passes mLevelUrl with fun 5; before any detail or experience response has arrived, the url
     * extra is null.
     */
    @OnClick(R.id.earn_user_level_iv)
    void onClickLevel() {
        MobclickAgent.onEvent(mContext,"earn_click_level");
        Intent intent = new Intent(getActivity(), JiWebActivity.class);
        intent.putExtra("fun", 5);
        intent.putExtra("url", mLevelUrl);
        startActivity(intent);
    }

    @OnClick(R.id.earn_today_view)
    void onClickEarnToday() {
        MobclickAgent.onEvent(mContext, "earn_click_today");
        Intent intentToday = new Intent(mContext, JiEarnDetailListActivity.class);
        startActivity(intentToday);
    }

    /**
     * Proceeds only when mEarnDetailData is non-null; until doHandlerOk replaces it, the extras
     * come from the empty object and the empty lists set in init.
     */
    @OnClick(R.id.earn_total_view)
    void onClickEarnTotal() {
        if (mEarnDetailData != null) {
            MobclickAgent.onEvent(mContext, "earn_click_total");
            Intent intent = new Intent();
            // The cast picks the Serializable overload of putExtra for the lists.
            intent.putExtra("detailArray", (Serializable) detailArray);
            intent.putExtra("weekArray", (Serializable) weekArray);
            // If building the extras throws a NullPointerException, it is logged and the activity
            // is not started.
            try {
                intent.putExtra("todayEarn", Double.toString(mEarnDetailData.getCincome()));
                intent.putExtra("earnPercent", mEarnDetailData.getPercent());
                intent.setClass(getActivity(), JiEarnCurrentActivity.class);
                startActivity(intent);
            } catch (NullPointerException e) {
                JiLog.error(TAG, "earnFragment | translate double to string" + e);
            }
        }
    }

    @OnClick(R.id.earn_undone_view)
    void onClickEarnPool() {
        MobclickAgent.onEvent(mContext, "earn_click_money_pool");
        EventBus.getDefault().post(new JiIndexData(1, 1));
    }

    @OnClick(R.id.earn_news_view)
    void onClickEarnUNews() {
        MobclickAgent.onEvent(mContext, "earn_click_news_message");
        Intent intentNew = new Intent(mContext, JiWebActivity.class);
        intentNew.putExtra("fun", 0);
        intentNew.putExtra("url", "http://my.sampleapp.example/notice/m_newsinfolist.htm");
        startActivity(intentNew);
    }

    /**
     * Registration status 1 opens the profile. Otherwise the profile state chooses: 0 opens
     * registration, 1 opens login with reg_mode_key false, and 2, 3 or any other value shows a
     * toast.
     */
    @OnClick(R.id.earn_userinfo_rl)
    void onClickUserInfo() {
        MobclickAgent.onEvent(mContext, "earn_click_login");
        if (JiConfig.getRegStatus() == 1) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), JiMyProfilesActivity.class);
            startActivity(intent);
        } else if (JiConfig.getProfilesState() == 0) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), JiRegisterActivity.class);
            startActivity(intent);
        } else if (JiConfig.getProfilesState() == 1) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), JiLoginActivity.class);
            intent.putExtra("reg_mode_key", false);
            startActivity(intent);
        } else if (JiConfig.getProfilesState() == 2) {
            Toast.makeText(mContext, R.string.global_user_state_abnornal, Toast.LENGTH_LONG).show();
        } else if (JiConfig.getProfilesState() == 3) {
            Toast.makeText(mContext, R.string.global_user_state_frozen, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(mContext, R.string.global_error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Requires registration status 1; otherwise it shows a login prompt and records no analytics
     * event. onClickEarnSign follows the same rule.
     */
    @OnClick(R.id.earn_award_ll)
    void onClickEarnAward() {
        if (JiConfig.getRegStatus() != 1) {
            Toast.makeText(mContext, R.string.earn_login_award, Toast.LENGTH_SHORT).show();
        } else {
            MobclickAgent.onEvent(mContext, "earn_fun_lucky");
            Intent intentA = new Intent(mContext, JiWebActivity.class);
            intentA.putExtra("fun", 3);
            startActivity(intentA);
        }
    }

    @OnClick(R.id.earn_sign_ll)
    void onClickEarnSign() {
        if (JiConfig.getRegStatus() != 1) {
            Toast.makeText(mContext, R.string.earn_login_sign, Toast.LENGTH_SHORT).show();
        } else {
            MobclickAgent.onEvent(mContext, "earn_fun_sign");
            Intent intentSign = new Intent(mContext, JiWebActivity.class);
            intentSign.putExtra("fun", 1);
            startActivity(intentSign);
        }
    }

    @OnClick(R.id.earn_quick_ll)
    void onClickQuick() {
    	MobclickAgent.onEvent(mContext, "earn_click_quick");
        startActivity(new Intent(mContext, JiDailyTaskActivity.class));
    }
    
    /**
     * Only records an analytics event; taps on earn_current_rl are counted through this handler.
     */
    @OnClick(R.id.earn_current_rl)
    void onClickNoClick() {
        MobclickAgent.onEvent(mContext, "earn_click_no_click");
    }

    /**
     * Returns the refresh policy described on mRequestType.
     */
    public int getRequestType() {
        return mRequestType;
    }

    /**
     * A new value takes effect at the next onHiddenChanged call.
     */
    public void setRequestType(int mRequestType) {
        this.mRequestType = mRequestType;
    }

    /**
     * Returns early when the host activity is gone or finishing, so no views are touched after
     * teardown. An open flag of zero in arg1 changes nothing; a nonzero flag shows the container
     * and divider and loads the received list.
     */
    private void doHandlerRecommendAdOk(Message msg) {
        if (getActivity() == null || getActivity().isFinishing() || msg == null) {
            return;
        }
        int open = msg.arg1;

        if (open != 0) {
            mRecommendAdDatas = (ArrayList<JiRecommendAdData>)msg.obj;

            mContainer.setVisibility(View.VISIBLE);
            mRecommendSmallLine.setVisibility(View.VISIBLE);
            // A null list still shows the container but installs no new adapter.
            if (mRecommendAdDatas != null) {
                RecommendAdapter recommendAdapter = new RecommendAdapter(mContext);
                mScrollView.initDatas(recommendAdapter);
            }

            // The listener reads mRecommendAdDatas at click time, so a position refers to
            // whichever list was received last.
            mScrollView.setOnItemClickListener(new JiHorizontalScrollView.OnItemClickListener()
            {
                @Override
                public void onClick(View view, int pos)
                {
                    onRecommendClick(pos);
                    onClickRecommendStatistics(pos);
                }
            });
        }
    }

    /**
     * Positions are 0-based and the event suffix is 1-based, so position 0 logs
     * earn_recommend_click_1.
     */
    private void onClickRecommendStatistics(int pos) {
        MobclickAgent.onEvent(mContext, "earn_recommend_click_"+(pos+1));
    }

    /**
     * A null message is ignored silently, whereas doHandlerError falls back to a generic try-again
     * toast.
     */
    private void doHandlerReqError(String errMsg) {
        if (errMsg != null) {
            Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * arg1 is the level and arg2 the experience. The gap to the next level is the array entry at
     * that level minus exp: an entry of 500 with exp 320 gives c=180. A level at or beyond the
     * array length leaves c at 0.
     */
    private void doHandlerExpInfoOk(Message msg) {
        if (msg != null) {
            int[] levelList = mContext.getResources().getIntArray(R.array.user_level_exp);
            int level = msg.arg1;
            int exp = msg.arg2;
            int nextExp = 0;

            if (level < levelList.length) {
                nextExp = levelList[level] - exp;
            }
            String levelUrl = "http://www.sampleapp.example/exp.html" +"?a="+level
                    +"&b="+exp+"&c="+nextExp;
            mLevelUrl = levelUrl;

            // The same URL goes to onClickLevel through mLevelUrl and to the dialog.
            showLevelUpDialog(level, levelUrl);
        }
    }

    /**
     * Only upgrade status 1 starts the experience request; any other status ends the chain with no
     * dialog.
     */
    private void doHandlerUpgradeOk(Message msg) {
        if (msg != null) {
            int upgradeStatus = msg.arg1;
            if (upgradeStatus == 1) {
                asyncGetExpInfo();
            }
        }
    }

    /**
     * Called from the delayed runnable, which can fire after the activity has started finishing,
     * so that case is checked first.
     */
    private void closeLevelDialog() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (mLevelUpDialog != null) {
            if (mLevelUpDialog.isShowing()) {
                mLevelUpDialog.dismiss();
            }
        }
    }

    /**
     * Registers for EventBus here, matched by the unregister in onDestroy; mContext is the hosting
     * activity, captured once.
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
        View view = inflater.inflate(R.layout.fragment_earn, container, false);
        // Binding must come before init, which writes to the bound views.
        ButterKnife.bind(this, view);
        init();
        return view;
    }

    /**
     * Reloads the avatar on every start, so an image saved while the fragment was stopped is
     * picked up.
     */
    @Override
    public void onStart() {
        super.onStart();
        getAvatarUrl();
    }

    /**
     * Fires on show and hide through fragment transactions. When the fragment is shown and its
     * user-visible hint is true, type 2 requests data only while mIsDataReady is false, and type 1
     * requests it every time.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if(!hidden && getUserVisibleHint()) {
            if (mRequestType == 2) {
                if (!mIsDataReady) {
                    asyncEarnDetailReq();
                    asyncGetUpgradeUserInfo();
                    requestRecommendAd();
                }
            }
            if (mRequestType == 1) {
                asyncEarnDetailReq();
                asyncGetUpgradeUserInfo();
                requestRecommendAd();
            }
        }
    }

    /**
     * EventBus delivers posted String events here on the main thread because of the
     * onEventMainThread name; only the exact text "0" triggers the three requests.
     */
    public void onEventMainThread(String event) {
        if (event != null && event.equals("0")) {
            asyncEarnDetailReq();
            asyncGetUpgradeUserInfo();
            requestRecommendAd();
        }
    }

    /**
     * Runs on every onCreateView, so a recreated view resets the lists and detail data and sends
     * all three requests again. The requests go out before the item views are styled, but results
     * are handled later through mHandler on the same thread, after init returns.
     */
    private void init() {
        detailArray = new ArrayList<Double>();
        weekArray = new ArrayList<Double>();
        mEarnDetailData = new JiEarnDetailData();
        getNicknameAndTeleNum();
        asyncEarnDetailReq();
        asyncGetUpgradeUserInfo();
        requestRecommendAd();
        mRequestType = getRequestType();
        // The gray is resolved once and shared by the four item tips.
        int color = getResources().getColor(R.color.global_gray);
        mEarnTodyView.setItemIcon(R.mipmap.earn_today_income_icon);
        mEarnTodyView.setItemTitleById(R.string.earn_today);
        mEarnTodyView.setItemTipSize(20);
        mEarnTodyView.setItemTipColor(color);

        mEarnTotalView.setItemIcon(R.mipmap.earn_total_income_icon);
        mEarnTotalView.setItemTitleById(R.string.earn_total);
        mEarnTotalView.setItemTipSize(20);
        mEarnTotalView.setItemTipColor(color);

        mEarnUndoneView.setItemIcon(R.mipmap.earn_pool_income_icon);
        mEarnUndoneView.setItemTitleById(R.string.earn_pool);
        mEarnUndoneView.setItemTipSize(20);
        mEarnUndoneView.setItemTipColor(color);

        mEarnNewsView.setItemIcon(R.mipmap.earn_bell_incom_icon);
        mEarnNewsView.setItemTitleById(R.string.earn_undone);
        // The news item hides its arrow and keeps its default tip size, unlike the three income
        // items.
        mEarnNewsView.hiddenRightArrow();
        mEarnNewsView.setItemTipColor(color);
    }

    /**
     * Dispatches on ad type: 1 download, 2 web link, 3 share task, 4 picture task. Other types
     * record only the generic click event.
     */
    private void onRecommendClick(int pos) {
    	MobclickAgent.onEvent(mContext, "recommend_item_click");
    	int type = mRecommendAdDatas.get(pos).getType();

    	switch (type) {
    	case 1:
    		recommendDownload(pos);
    		break;
    	case 2:
    		recommendWeb(pos);
    		break;
    	case 3:
    		recommendShare(pos);
    		break;
    	case 4:
    		recommendPic(pos);
    		break;
    	default:
    		break;
    	}
    }

    /**
     * State 0 opens the app detail screen for the ad id; any other state opens the main task list
     * with check=1.
     */
    private void recommendDownload(int pos) {
    	MobclickAgent.onEvent(mContext, "recommend_item_download");
        int state = mRecommendAdDatas.get(pos).getState();
        if (state == 0) {
            Intent intent = new Intent(getActivity(), JiAppInfoActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("adid", mRecommendAdDatas.get(pos).getAdid());
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), JiMainTaskActivity.class);
            intent.putExtra("check", 1);
            startActivity(intent);
        }
    }

    /**
     * URLs that start with URL_SHARE_AD_DOMAIN open in JiWebActivity with fun 0; other URLs go to
     * an ACTION_VIEW intent so the system picks a handler such as a browser.
     */
    private void recommendWeb(int pos) {
    	MobclickAgent.onEvent(mContext, "recommend_item_web");
        String gourl  = mRecommendAdDatas.get(pos).getGourl();
        if (gourl.startsWith(URL_SHARE_AD_DOMAIN)) {
            Intent intent = new Intent(mContext, JiWebActivity.class);
            intent.putExtra("fun", 0);
            intent.putExtra("url", gourl);
            mContext.startActivity(intent);
        } else {
            MobclickAgent.onEvent(mContext, "recommend_item_web_system");
            Intent intent= new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(gourl);
            intent.setData(content_url);
            mContext.startActivity(intent);
        }
    }

    /**
     * Copies the ad's fields into a JiTaskPicAndShareInfoData, using the title for both title and
     * ftitle.
     */
    private void recommendShare(int pos) {
    	MobclickAgent.onEvent(mContext, "recommend_item_share");
        int adid = mRecommendAdDatas.get(pos).getAdid();
        int state = mRecommendAdDatas.get(pos).getState();
        int shareType = mRecommendAdDatas.get(pos).getShareType();

        JiTaskPicAndShareInfoData data = new JiTaskPicAndShareInfoData();
        data.setId(adid);
        data.setState(state);
        data.setTitle(mRecommendAdDatas.get(pos).getTitle());
        data.setFtitle(mRecommendAdDatas.get(pos).getTitle());
        data.setOptional(mRecommendAdDatas.get(pos).getOptional());
        data.setNumber(mRecommendAdDatas.get(pos).getShareNum());
        data.setExplain(mRecommendAdDatas.get(pos).getDesc());
        data.setLogo(mRecommendAdDatas.get(pos).getLogo());
        data.setPrice(mRecommendAdDatas.get(pos).getPrice());
        data.setGourl(mRecommendAdDatas.get(pos).getGourl());

        Bundle bundle = new Bundle();

        // The ad's own gourl, set just above, is overwritten with a share link built from the
        // profile id, ad id and share type: uid 42, ad 7 and type 3 give ?uid=42&aid=7&lbl=3.
        String showUrl = "http://data.sampleapp.example/ShareUrl.ashx"+"?uid="
        		+JiConfig.getProfilesId()+"&aid="+adid+"&lbl="+shareType;

        data.setGourl(showUrl);

        bundle.putParcelable("picinfo", data);
        // reqtype is 1 for state 0 and 2 for any other state; from is 2 here and 1 in
        // recommendPic.
        if (state == 0) {
            bundle.putInt("reqtype", 1);
        } else {
            bundle.putInt("reqtype", 2);
        }
        bundle.putInt("from", 2);
        bundle.putInt("sharetasktype", shareType);
        Intent intent = new Intent(mContext, JiPicWebActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Builds the same data object as recommendShare but without price, logo or a rewritten URL,
     * and maps the ad state to reqtype through the table below.
     */
    private void recommendPic(int pos) {
    	MobclickAgent.onEvent(mContext, "recommend_item_pic");
        JiTaskPicAndShareInfoData data = new JiTaskPicAndShareInfoData();
        data.setId(mRecommendAdDatas.get(pos).getAdid());
        data.setState(mRecommendAdDatas.get(pos).getState());
        data.setTitle(mRecommendAdDatas.get(pos).getTitle());
        data.setFtitle(mRecommendAdDatas.get(pos).getTitle());
        data.setGourl(mRecommendAdDatas.get(pos).getGourl());

        // state=-1 : reqtype=2
        // state=0 : reqtype=3
        // state=1 : reqtype=4
        // state=2 : reqtype=1
        Map<Integer, Integer> recommendState = new HashMap<>();
        recommendState.put(-1, 2);
        recommendState.put(0, 3);
        recommendState.put(1, 4);
        recommendState.put(2, 1);
        // The state must be one of the four keys, because the Integer from the lookup is unboxed
        // into an int.
        int reqState = recommendState.get(mRecommendAdDatas.get(pos).getState());

        Bundle bundle = new Bundle();
        bundle.putParcelable("picinfo", data);
        bundle.putInt("reqtype", reqState);
        bundle.putInt("from", 1);
        Intent intent = new Intent(mContext, JiPicWebActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * With no network it shows a toast, sends nothing and leaves mIsDataReady unchanged. The
     * manager and its listener are created on the first call and reused, and each call issues
     * req() again.
     */
    private void asyncEarnDetailReq() {
        if (!JiCommonUtils.isNetworkConnected(mContext)) {
            Toast.makeText(mContext, R.string.global_net_invalid,
                    Toast.LENGTH_LONG).show();
        } else {
            if (mEarnDetailManager == null) {
                mEarnDetailManager = new JiEarnDetailManager(mContext, new JiEarnDetailManager.OnEarnDetailListener() {


                    @Override
                    public void onFailure(String errMsg) {
                        // Message.obtain takes a pooled message; the upgrade and experience
                        // listeners use new Message instead, and both work with sendMessage.
                        Message msg = Message.obtain();
                        msg.what = HANDLE_ERROR;
                        msg.obj = errMsg;
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onSuccess(JiEarnDetailData data) {
                        Message msg = Message.obtain();
                        msg.what = HANDLE_OK;
                        msg.obj = data;
                        mHandler.sendMessage(msg);
                    }
                });
            }
            mEarnDetailManager.req();
        }
    }

    /**
     * Marks the data ready before filling the views. Amounts use the "0.00" pattern, so 12.5 shows
     * as 12.50 and 3.456 as 3.46.
     */
    private void doHandlerOk(Message msg) {
        if (msg != null) {
        	mIsDataReady = true;
            mEarnDetailData = (JiEarnDetailData)msg.obj;

            // These lists replace the ones from init and are what onClickEarnTotal later passes
            // on.
            detailArray = mEarnDetailData.getIncomes();
            weekArray = mEarnDetailData.getHincome();
            double currentIncome = mEarnDetailData.getPincome();
            DecimalFormat df = new DecimalFormat( "0.00");
            mEarnTodyView.setItemTip(df.format(mEarnDetailData.getCincome()));
            mEarnTotalView.setItemTip(df.format(mEarnDetailData.getTincome()));
            mEarnUndoneView.setItemTip(df.format(mEarnDetailData.getPool()));

            String hotNews = mEarnDetailData.getHotnews();

            // A failure in the rise animation is logged and does not stop the remaining updates.
            try {
                mCurrentEarnTv.showNumberAnim((float)currentIncome);
            } catch (Exception e) {
                JiLog.key(TAG, "translate float exception");
            }

            TextView newsTip = mEarnNewsView.getItemTipTextView();

            // A headline longer than 14 characters is limited to 14 ems on one line with a
            // trailing ellipsis; shorter text does not reset these settings, so they stay after a
            // long headline. valueOf("END") is TruncateAt.END.
            if (hotNews != null && hotNews.length() > 14) {
            	newsTip.setMaxEms(14);
            	newsTip.setSingleLine(true);
            	newsTip.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
            }

            newsTip.setText(hotNews);

            // Level and experience arrive as strings and must be decimal integers, because
            // userLevelData parses them with Integer.parseInt.
            userLevelData(mEarnDetailData.getExp(), mEarnDetailData.getLevel(),mEarnDetailData.getLevelimg());
        }
    }

    /**
     * Returns early when the activity is gone, leaving mLevelUrl as it was. Otherwise it loads the
     * level image and rebuilds mLevelUrl with the same gap calculation as doHandlerExpInfoOk,
     * inserting the original strings into the query.
     */
    private void userLevelData(String exp, String level, String levelPic) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        Glide.with(mContext).load(levelPic).into(mUserLevelIv);


        int[] levelList = mContext.getResources().getIntArray(R.array.user_level_exp);
        int userExpInt = Integer.parseInt(exp);
        int userLevelInt = Integer.parseInt(level);
        int nextExp = 0;

        if (userLevelInt < levelList.length) {
            nextExp = levelList[userLevelInt] - userExpInt;
        }
        mLevelUrl = "http://www.sampleapp.example/exp.html?a="+level
                +"&b="+exp+"&c="+nextExp;
    }

    /**
     * The dialog is built with the level and URL of the first call only; later calls show that
     * same instance again. Each call schedules its own close after LEVEL_DIALOG_CLOSE_TIME on a
     * Handler bound to the calling thread.
     */
    private void showLevelUpDialog(int level, String levelUrl) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (mLevelUpDialog == null) {
            mLevelUpDialog = new JiLevelUpDialog(mContext,
                    levelUrl, level, R.style.circle_dialog);
        }

        mLevelUpDialog.show();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                closeLevelDialog();
            }
        }, LEVEL_DIALOG_CLOSE_TIME);
    }


    /**
     * Clearing mIsDataReady lets a type 2 fragment retry the next time it is shown.
     */
    private void doHandlerError(String errMsg) {
    	mIsDataReady = false;
        if (errMsg != null) {
            Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, R.string.global_try_again, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Cancels each manager that was created and dismisses the level dialog, then unregisters from
     * EventBus so no "0" event starts new requests on a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mEarnDetailManager != null) {
            mEarnDetailManager.cancel();
        }

        if (mUpgradeUserStatusManager != null) {
            mUpgradeUserStatusManager.cancel();
        }
        if (mExpInfoManager != null) {
            mExpInfoManager.cancel();
        }
        if (mLevelUpDialog != null) {
            mLevelUpDialog.dismiss();
        }

        if (mRecommendAdManager != null) {
            mRecommendAdManager.cancel();
        }
        EventBus.getDefault().unregister(this);

    }

    /**
     * desc: 推荐app下载
     */
    private void requestRecommendAd() {
    	// Without network it returns silently, unlike the other requests, which show a toast. On
    	// success, arg1 carries the open flag and obj the list.
    	if (JiCommonUtils.isNetworkConnected(mContext)) {
    		if (mRecommendAdManager == null) {
    			mRecommendAdManager = new JiRecommendAdManager(mContext, new JiRecommendAdManager.OnRecommendAdListener() {

					@Override
					public void onSuccess(int open, ArrayList<JiRecommendAdData> adList) {
						Message message = Message.obtain();
					    message.what = HANDLER_RECOMMEND_AD_OK;
					    message.obj = adList;
			            message.arg1 = open;
			            mHandler.sendMessage(message);
					}

					@Override
					public void onFailure(String errMsg) {
						Message message = Message.obtain();
						message.what = HANDLER_RECOMMEND_AD_ERROR;
						message.obj = errMsg;
						mHandler.sendMessage(message);
					}

    			});
    		}

			mRecommendAdManager.recommendAdRequest();
    	}
    }

    /**
     * Uses the saved avatar file first, decoded at 80 by 80. Failing that, it loads the remote URL
     * with Glide, using the default avatar as placeholder and error image, and also downloads the
     * image to disk. With neither, it shows the default avatar.
     */
    private void getAvatarUrl() {
        String url = JiConfig.getProfilesAvatarUrl();
        String path = JiConfig.getProfilesAvatarPath();


        if (JiCommonUtils.isFileExist(path)) {
            Bitmap bm = JiBitmapUtils.file2Bitmap(path, 80, 80);
            mIconIv.setImageBitmap(bm);
        } else if (!TextUtils.isEmpty(url)) {
            Glide.with(mContext).load(JiConfig.getProfilesAvatarUrl()).placeholder(R.mipmap.earn_user_avatar)
                    .error(R.mipmap.earn_user_avatar).into(mIconIv);
            asyncToDownloadIcon(url);
        } else {
            mIconIv.setImageResource(R.mipmap.earn_user_avatar);
        }
    }

    /**
     * On success, the temp file is renamed to JiConsts.PHOTO_PATH and any remaining temp file is
     * deleted. The received bytes are then decoded and written to PHOTO_PATH as JPEG at quality
     * 100, after deleting whatever the rename left there. On failure, only the temp file is
     * deleted.
     */
    private void asyncToDownloadIcon(String downloadIconUrl) {
        JiAsyncHttpClient.get(mContext, downloadIconUrl,
                new BinaryHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] binaryData) {

                        File fileRename = new File(mTempPhotoPath);
                        fileRename.renameTo(new File(JiConsts.PHOTO_PATH));
                        if (fileRename.exists()) {
                            fileRename.delete();
                        }

                        Bitmap bmp = BitmapFactory.decodeByteArray(binaryData, 0,
                                binaryData.length);
                        File file = new File(JiConsts.PHOTO_PATH);
                        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
                        int quality = 100;
                        OutputStream stream = null;
                        try {
                            // The old file is removed so that createNewFile starts from an empty
                            // file.
                            if (file.exists()) {
                                file.delete();
                            }
                            file.createNewFile();
                            stream = new FileOutputStream(file);
                            bmp.compress(format, quality, stream);
                            stream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // onProgress and onRetry only call the superclass.
                    @Override
                    public void onProgress(int bytesWritten, int totalSize) {
                        super.onProgress(bytesWritten, totalSize);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] bytes, Throwable throwable) {
                        File file = new File(mTempPhotoPath);
                        if (file.exists()) {
                            file.delete();
                        }

                    }

                    @Override
                    public void onRetry(int retryNo) {
                        super.onRetry(retryNo);
                    }
                });
    }

    /**
     * Runs from init and from every onResume, so profile changes made in other screens show up on
     * return. Registration status 1 shows the nickname, or a no-nickname text, plus the login
     * name; profile state 0 shows visitor texts; state 1 shows the nickname with a login prompt;
     * other states leave both texts as they were.
     */
    private void getNicknameAndTeleNum() {
        if (JiConfig.getRegStatus() == 1) {
            if (TextUtils.isEmpty(JiConfig.getProfilesNickname())) {
                mUserNikcName.setText(getString(R.string.my_dear) +"，"
                        + getString(R.string.my_no_nickname));
            } else {
                mUserNikcName.setText(getString(R.string.my_dear)
                        + JiConfig.getProfilesNickname());
            }
            mUserTeleId.setVisibility(View.VISIBLE);
            mUserTeleId.setText(JiConfig.getProfilesLoginName());
        } else if (JiConfig.getProfilesState() == 0) {
            mUserNikcName.setText(getString(R.string.my_is_visitor));
            mUserTeleId.setText(getString(R.string.my_is_visitor_code));
        } else if (JiConfig.getProfilesState() == 1) {
            mUserNikcName.setText(getString(R.string.my_dear)
                    + JiConfig.getProfilesNickname());
            mUserTeleId.setText(getString(R.string.my_is_login));
        }

        // The dot shows when any profile detail is missing: empty birthday, job, interest or
        // weixin, or a sex value other than 0 or 1. A sex value of 2 shows it even when every text
        // field is filled.
        if (TextUtils.isEmpty(JiConfig.getProfilesBirthday())
                || (JiConfig.getProfilesSex() != 0 && JiConfig.getProfilesSex() != 1)
                || TextUtils.isEmpty(JiConfig.getProfilesJob())
                || TextUtils.isEmpty(JiConfig.getProfilesInterest())
                || TextUtils.isEmpty(JiConfig.getProfilesWeixin())) {
            mPointIv.setVisibility(View.VISIBLE);
        } else {
            mPointIv.setVisibility(View.GONE);
        }
    }

    /**
     * Follows the same create-once, then req() pattern as asyncEarnDetailReq; the result reaches
     * doHandlerUpgradeOk through HANDLER_UPGRADE_OK, carried in arg1.
     */
    private void asyncGetUpgradeUserInfo() {
        if (!JiCommonUtils.isNetworkConnected(mContext)) {
            Toast.makeText(mContext, R.string.global_net_invalid,
                    Toast.LENGTH_LONG).show();
        } else {
            if (mUpgradeUserStatusManager == null) {
                mUpgradeUserStatusManager = new JiGetUpgradeUserStatusManager(
                        mContext, new JiGetUpgradeUserStatusManager.OnGradeListener() {

                            @Override
                            public void onFailure(String errMsg) {
                                Message msg = new Message();
                                msg.what = HANDLER_UPGRADE_ERROR;
                                msg.obj = errMsg;
                                mHandler.sendMessage(msg);
                            }

                            @Override
                            public void onSuccess(int upgrade) {
                                Message msg = new Message();
                                msg.what = HANDLER_UPGRADE_OK;
                                msg.arg1 = upgrade;
                                mHandler.sendMessage(msg);
                            }

                        });
            }
            mUpgradeUserStatusManager.req();
        }
    }

    /**
     * Reached from doHandlerUpgradeOk when the upgrade status is 1; level and experience come back
     * in arg1 and arg2.
     */
    private void asyncGetExpInfo() {
        if (!JiCommonUtils.isNetworkConnected(mContext)) {
            Toast.makeText(mContext, R.string.global_net_invalid,
                    Toast.LENGTH_LONG).show();
        } else {
            if (mExpInfoManager == null) {
                mExpInfoManager = new JiGetUserExpInfoManager(
                        mContext, new JiGetUserExpInfoManager.OnExpInfoListener() {

                            @Override
                            public void onFailure(String errMsg) {
                                Message msg = new Message();
                                msg.what = HANDLER_EXPINFO_ERROR;
                                msg.obj = errMsg;
                                mHandler.sendMessage(msg);
                            }

                            @Override
                            public void onSuccess(int level, int exp) {
                                Message msg = new Message();
                                msg.what = HANDLER_EXPINFO_OK;
                                msg.arg1 = level;
                                msg.arg2 = exp;
                                mHandler.sendMessage(msg);
                            }

                        });
            }
            mExpInfoManager.req();
        }
    }

    /**
     * Refreshes the name texts and starts analytics page timing, which onPause ends.
     */
    @Override
    public void onResume() {
        super.onResume();
        getNicknameAndTeleNum();
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    /**
     * Only requestCode 1 with resultCode 9 has an effect: it finishes the host activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1
                && resultCode == 9) {
            getActivity().finish();
        }
    }

    /**
     * Reads the outer mRecommendAdDatas directly instead of holding a copy, so its count and items
     * follow that field; item ids are the data objects' hash codes.
     */
    private class RecommendAdapter extends BaseAdapter {
        private Context context;

        public RecommendAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return mRecommendAdDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mRecommendAdDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return mRecommendAdDatas.get(position).hashCode();
        }

        /**
         * Inflates a row only when there is no view to recycle and caches its image view in a
         * ViewHolder tag, so recycled rows skip findViewById.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.earn_recomment_item, null);
                holder.imageView = (ImageView) convertView
                        .findViewById(R.id.recommend_item_iv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The bounds check skips the image load when the position is outside the current list.
            if (position < mRecommendAdDatas.size()) {
                 Glide.with(context).load(mRecommendAdDatas.get(position).getShowIcon()).into(holder.imageView);
            }

            return convertView;
        }

        class ViewHolder {
            ImageView imageView;
        }
    }
}
