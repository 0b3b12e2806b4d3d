/*
 * Shows a web page inside the app with a title bar, an off-line panel and a bottom bar of back,
 * forward, refresh/stop and open-in-browser controls. onCreate reads the address, the function
 * code mFun and the caller code mFrom from the launching Intent, prepares the web view through the
 * base class, and calls switchFunction. That method loads the page plainly, loads it with extra
 * request headers, or hands it to the system browser. OnWebViewListener callbacks keep mUrl and
 * isWebLoaded current, and the navigation and refresh controls read those two fields. String
 * events on EventBus hide or show both bars, and a JavaScript bridge named client lets the page
 * open the share and main screens.
 */
package com.ralvarix.jilocker.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.config.JiConfig;
import com.ralvarix.jilocker.data.JiIndexData;
import com.ralvarix.jilocker.data.JiTaskPicAndShareInfoData;
import com.ralvarix.jilocker.network.JiEnDeCode;
import com.ralvarix.jilocker.provider.JiAppInfoData;
import com.ralvarix.jilocker.ui.view.JiWebView;
import com.ralvarix.jilocker.utils.JiCommonUtils;
import com.loopj.android.http.Base64;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * 网页界面
 */
public class JiWebActivity extends JiBaseWebActivity implements JiBaseWebActivity.OnWebViewListener {
    private static final String TAG = JiWebActivity.class.getSimpleName();
    /******************************************************************************
     *****************************   界面变量  ***************************************
     *****************************************************************************/
    // 中间标题栏
    @Bind(R.id.webview_title_layout)
    LinearLayout mTitleLl;
    @Bind(R.id.title_tv)
    TextView mTitleTop;

   // webview
    @Bind(R.id.webProgress_pb)
    ProgressBar mWebProgressBar;
    @Bind(R.id.webview)
    JiWebView mWebView;
    // off layout
    @Bind(R.id.webview_off_line_ll)
    LinearLayout mOfflineLl;
    // 底部标题栏  底部-刷新
    @Bind(R.id.webview_bottom_layout)
    LinearLayout mBottomLl;
    @Bind(R.id.title_right_ib)
    ImageButton mTitleShare;
    @Bind(R.id.webview_refresh_tv)
    TextView mBottomRefresh;

    /******************************************************************************
     *****************************   变量   ******************************************
     *****************************************************************************/
    public static final int FROM_JIPUSH = 0x01;
    // 打开的网页的当前链接地址 网页后退的时候，需要用到！
    private String mUrl = "";
    /**
     * Holds the address of the neighbouring history entry, read just before a back or forward
     * move. doWebViewBack tests it to decide whether to close the screen instead of going back.
     */
    private String mHistoryUrl = "";
    // 记录网页是否加载完成
    private boolean isWebLoaded = false;

    /**
     * Caller code from the Intent extra "mFrom", 0 when absent. Only FROM_JIPUSH (1) changes
     * behaviour, in doWebViewBack.
     */
    private int mFrom;
    private Context mContext;

    /**
     * Function code from the Intent extra "fun", FUN_NORMAL when absent. switchFunction branches
     * on it, and onEvent ignores bar events while it is FUN_SIGNIN or FUN_LUCKY. FUN_COLLECTOR is
     * 6, out of order with the other codes, so always match on the constant.
     */
    private int mFun;
    public static final int FUN_NORMAL = 0x00;
    public static final int FUN_SIGNIN = 0x01;
    public static final int FUN_SHARE = 0x02;
    public static final int FUN_COLLECTOR = 0x06;
    public static final int FUN_LUCKY = 0x03;
    public static final int FUN_TOP_LIST = 0x04;
    public static final int FUN_USER_LEVEL = 0x05;
    /**
     * Parcelable read from the extra "app_info". It stays null when the Intent has no extras, and
     * it is passed on as "share_data" to the share screen.
     */
    private JiAppInfoData mAppInfoData;

    // 顶部和底部界面的移动动画
    private Animation mShowTopAction, mShowBottomAction, mHiddenAction;

    /**
     * With no network this shows a toast and the off-line panel again. With network it hides the
     * panel, then reruns switchFunction if the last progress report reached 100, or otherwise
     * stops the load still running.
     */
    @OnClick(R.id.webview_off_line_iv)
    void onClickOffLine() {
        if (!JiCommonUtils.isNetworkConnected(mContext)) {
            Toast.makeText(mContext, R.string.global_net_invalid, Toast.LENGTH_LONG).show();
            mOfflineLl.setVisibility(View.VISIBLE);
        } else {
            // 有网络的时候，重新加载网页
            mOfflineLl.setVisibility(View.GONE);
            if (isWebLoaded) {
                // 如果网页已经加载过一次的话，重新加载网页
                switchFunction();
            } else {
                // 如果网页没有加载成功过，点击后停止当前加载
                mWebView.stopLoading();
            }
        }
    }

    /**
     * The left title button behaves like the hardware back key: it steps back in history when it
     * can and closes the screen only when there is none.
     */
    @OnClick(R.id.title_left_ib)
    void onClickFinish() {
        doWebViewBack();
    }

    @OnClick(R.id.title_right_ib)
    void onClickWebShare() {
        // Records a "web_share" analytics event, then opens the share screen with share_from 1 and
        // mAppInfoData. mAppInfoData may be null.
        MobclickAgent.onEvent(mContext, "web_share");
        Intent mIntent = new Intent(mContext, JiShareActivity.class);
        Bundle mBundle = new Bundle();
        // 给点赞 分享 传递数据
        mBundle.putParcelable("share_data", mAppInfoData);
        mIntent.putExtras(mBundle);
        mIntent.putExtra("share_from", 1);
        startActivity(mIntent);
    }

    @OnClick(R.id.webview_back_tv)
    void onClickWebViewBack() {
        // Takes a snapshot of the history so the target entry's address can be read before goBack
        // moves the current index. Example: with current index 3, the address of entry 2 becomes
        // mUrl, so refresh and open-in-browser act on the page about to show.
        WebBackForwardList mWebBackForwardList = mWebView.copyBackForwardList();
        if (mWebView.canGoBack()) {

            if (mWebBackForwardList.getCurrentIndex() > 0) {
                mHistoryUrl = mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getCurrentIndex() - 1).getUrl();
                mUrl = mHistoryUrl;
            }
            mWebView.goBack();
        }
    }

    @OnClick(R.id.webview_forward_tv)
    void onClickWebViewForward() {
        WebBackForwardList mWebBackForwardList = mWebView.copyBackForwardList();
        if (mWebView.canGoForward()) {
            // The bound check keeps getItemAtIndex inside the list. With 5 entries and current
            // index 4 there is no next entry, and mUrl is left unchanged.
            if (mWebBackForwardList.getCurrentIndex() + 1 < mWebBackForwardList.getSize()) {
                mHistoryUrl = mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getCurrentIndex() + 1).getUrl();
                mUrl = mHistoryUrl;
            }
            mWebView.goForward();
        }
    }

    @OnClick(R.id.webview_refresh_tv)
    void onClickWebViewRefresh() {

        // The refresh control doubles as a stop control, matching the image set in
        // onProgressChanged. After a full load it reloads mUrl with a plain loadUrl, without the
        // extra headers that functionCollector and functionLucky add. While a load is running it
        // stops it.
        if (isWebLoaded) {
            mWebView.loadUrl(mUrl);
        } else {
            mWebView.stopLoading();
        }
    }
    @OnClick(R.id.webview_link_tv)
    void onClickWebViewLink() {
        useOSBrowser(mUrl);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locker_webview);
        mContext = this;
        // Views must be bound before onCreateInit touches mWebView, and the Intent must be read
        // before switchFunction uses mUrl and mFun. The EventBus register here pairs with the
        // unregister in onDestroy.
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        onCreateGetWebData();
        onCreateInit();
    }

    /**
     *   启动的时候，获取数据
     */
    private void onCreateGetWebData() {
        Intent mIntent = getIntent();
        mUrl = mIntent.getStringExtra("url");
        mFun = mIntent.getIntExtra("fun", FUN_NORMAL);
        mFrom = mIntent.getIntExtra("mFrom", 0);
        // 分享网页相关信息
        Bundle bundle = mIntent.getExtras();
        // getExtras returns null when the Intent carries no extras, and mAppInfoData then stays
        // null.
        if (bundle != null) {
            mAppInfoData = bundle.getParcelable("app_info");
        }

    }

    /**
     *   启动的时候初始化
     */
    private void onCreateInit() {
        initWebViewData(mWebView);
        // Registering this activity as the listener lets progress, title and link callbacks update
        // the bars, isWebLoaded and mUrl.
        setOnWebViewListener(this);
        switchFunction();
        // Exposes a JsOperation under the name client, so page scripts can call gotoInvite,
        // gotoShop and getArticleId on it.
        mWebView.addJavascriptInterface(new JsOperation(this), "client");
        initAnimations();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Connectivity is checked each time the screen becomes visible, so coming back after the
        // network changed shows or hides the off-line panel.
        if (!JiCommonUtils.isNetworkConnected(mContext)) {
            mOfflineLl.setVisibility(View.VISIBLE);
        } else {
            mOfflineLl.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Stops any bar animation still running when the screen is destroyed.
        mTitleLl.clearAnimation();
        mBottomLl.clearAnimation();
    }

    private void switchFunction() {
        // Addresses that start with the prefix tested here are never loaded in this screen: they
        // go to the system browser and the screen closes. The return keeps the switch from also
        // loading them. An empty or null mUrl skips this test.
        if (!TextUtils.isEmpty(mUrl) && mUrl.startsWith("http://shop")) {
            useOSBrowser(mUrl);
            finish();
            return;
        }
        // FUN_SIGNIN and FUN_LUCKY share functionLucky, which picks the address by mFun. FUN_SHARE
        // also shows the share button, and FUN_TOP_LIST, FUN_USER_LEVEL and FUN_COLLECTOR hide the
        // bottom bar before loading. Unknown codes load nothing.
        switch (mFun) {
            case FUN_NORMAL:
                mWebView.loadUrl(mUrl);
                break;
            case FUN_SIGNIN://签到
            case FUN_LUCKY: //砸蛋
                functionLucky();
                break;
            case FUN_SHARE:
                mTitleShare.setVisibility(View.VISIBLE);
                mWebView.loadUrl(mUrl);
                break;
            case FUN_TOP_LIST:

                mTitleLl.setVisibility(View.VISIBLE);
                mBottomLl.setVisibility(View.GONE);
                mWebView.loadUrl(mUrl);
                break;
            case FUN_USER_LEVEL:
                functionLevel();
                break;
            case FUN_COLLECTOR:
                functionCollector();
                break;
            default:
                break;
        }
    }
    // 集福
    private void functionCollector() {
        mTitleLl.setVisibility(View.VISIBLE);
        mBottomLl.setVisibility(View.GONE);
        // header
        HashMap<String, String> extraHeaders = new HashMap<>();
        // The authorization header is the profile id and the current time in milliseconds joined
        // by a colon, then Base64 encoded. For id 42 at time 1000 the encoded text is "42:1000",
        // so the header differs on every call.
        String token = JiConfig.getProfilesId() + ":" + System.currentTimeMillis();
        String encode = Base64.encodeToString(token.getBytes(), Base64.DEFAULT);
        extraHeaders.put("authorization", encode);
        mWebView.loadUrl(mUrl, extraHeaders);
    }
    // 等级
    private void functionLevel() {

        mTitleLl.setVisibility(View.VISIBLE);
        mBottomLl.setVisibility(View.GONE);

        mWebView.loadUrl(mUrl);
    }

    /**
     * 锁屏抽奖和签到
     */
    private void functionLucky() {
        mTitleLl.setVisibility(View.VISIBLE);
        mBottomLl.setVisibility(View.GONE);
        // A fixed address is chosen for each of the two functions, replacing any url from the
        // Intent. The uid header carries the profile id as text, passed through JiEnDeCode.encode.
        if (mFun == FUN_SIGNIN) {
            mUrl = "http://data.lockapp.example/UserCheckIn.ashx";
        } else if (mFun == FUN_LUCKY) {
            mUrl = "http://data.lockapp.example/UserRaffle.ashx?type=choujiang";
        }
        // header
        HashMap<String, String> extraHeaders = new HashMap<>();
        String rawToken = String.valueOf(JiConfig.getProfilesId());

        String encodeToken = JiEnDeCode.encode(rawToken.getBytes());
        extraHeaders.put("uid", encodeToken);
        mWebView.loadUrl(mUrl, extraHeaders);
    }

    /******************************************************************************
     *****************************界面显示和消失 ***********************************
     *****************************************************************************/
    private void hideTitleBottomBar() {
        // Both bars must be visible before either is hidden, so the bars always move as a pair.
        // Screens where switchFunction left only the title bar showing never react to scroll
        // events, here or in showTittleBottomBar.
        if (mTitleLl.getVisibility() == View.VISIBLE && mBottomLl.getVisibility() == View.VISIBLE) {
            mTitleLl.setVisibility(View.GONE);
            mBottomLl.setVisibility(View.GONE);
            mTitleLl.startAnimation(mHiddenAction);
            mBottomLl.startAnimation(mHiddenAction);
        }
    }

    private void showTittleBottomBar() {

        if (mTitleLl.getVisibility() == View.GONE && mBottomLl.getVisibility() == View.GONE) {
            mTitleLl.setVisibility(View.VISIBLE);
            mBottomLl.setVisibility(View.VISIBLE);
            mTitleLl.startAnimation(mShowTopAction);
            mBottomLl.startAnimation(mShowBottomAction);
        }
    }

    /**
     * Receives String events from EventBus. The sign-in and lucky screens keep their bars fixed.
     * "move up" hides both bars and "move down" shows them, while "up", "down" and any other text
     * do nothing.
     */
    public void onEvent(String flag) {
        if (mFun == FUN_SIGNIN || mFun == FUN_LUCKY) {
            return;
        }
        switch (flag) {
            case "up":

                break;
            case "down":

                break;
            case "move up":
                hideTitleBottomBar();
                break;
            case "move down":
                showTittleBottomBar();
                break;
            default:
                break;
        }
    }

    private void initAnimations() {

        mShowTopAction = AnimationUtils.loadAnimation(mContext, R.anim.pushup_top_in);
        mShowBottomAction = AnimationUtils.loadAnimation(mContext, R.anim.pushup_bottom_in);
        mHiddenAction = AnimationUtils.loadAnimation(mContext, R.anim.pushup_out);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {

        // Progress 100 marks the page as loaded: the progress bar is hidden and the bottom control
        // shows the refresh image. Any lower value marks it as loading: it shows the progress and
        // the stop image, and copies the page's current title into the title bar.
        if (newProgress == 100) {

            mWebProgressBar.setVisibility(View.GONE);
            // 底部栏 刷新按钮 切给换页面文字
            isWebLoaded = true;
            mBottomRefresh.setBackgroundResource(R.mipmap.webview_refresh);
        } else {

            mWebProgressBar.setVisibility(View.VISIBLE);

            mWebProgressBar.setProgress(newProgress);
            // 网页没加载好  切给底部刷新的文字
            isWebLoaded = false;
            mBottomRefresh.setBackgroundResource(R.mipmap.webview_stop);

            String title = view.getTitle();
            mTitleTop.setText(title);

        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        mTitleTop.setText(title);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    @Override
    public void onPageFinished(WebView view, String url) {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Records each address the page navigates to, so refresh and open-in-browser act on it,
        // and returns false.
        mUrl = url;
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed to doWebViewBack. Every key, back included, then returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doWebViewBack();
        }
        return false;
    }

    /**
     * When history allows, the previous entry's address decides the outcome: an address with the
     * prefix tested here closes the screen, and any other address goes back one page. With no
     * history the screen closes. When mFrom is FROM_JIPUSH, JiMainActivity is opened first.
     */
    private void doWebViewBack() {

        WebBackForwardList mWebBackForwardList = mWebView.copyBackForwardList();
        if (mWebView.canGoBack()) {

            if (mWebBackForwardList.getCurrentIndex() > 0) {
                mHistoryUrl = mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getCurrentIndex() - 1).getUrl();
                if (!TextUtils.isEmpty(mHistoryUrl) && mHistoryUrl.startsWith("http://cpc.adpartner.example")) {
                    finish();
                } else {
                    mWebView.goBack();
                }
            }
        } else {
            if (mFrom == FROM_JIPUSH) {
                Intent mIntent = new Intent(this, JiMainActivity.class);
                startActivity(mIntent);
            }
            finish();
        }
    }


    /**
     * Page scripts call these methods through the client name, and WebView runs them off the main
     * thread. getArticleId posts its work with runOnUiThread, while the other two methods start
     * activities directly through the outer activity.
     */
    class JsOperation {
        Activity mActivity;

        public JsOperation(Activity activity) {
            mActivity = activity;
        }

        /**
         * 邀请好友
         */
        @JavascriptInterface
        public void gotoInvite() {


            Intent mIntent = new Intent(mActivity, JiShareActivity.class);
            // share_from 0 opens the share screen without any share data.
            mIntent.putExtra("share_from", 0);
            startActivity(mIntent);
        }

        /**
         * 跳转到集市
         */
        @JavascriptInterface
        public void gotoShop() {

            Intent mIntent = new Intent(mActivity, JiMainActivity.class);
            startActivity(mIntent);
            // After starting JiMainActivity, posts a JiIndexData(3, 0) on EventBus; what it means
            // is up to the receivers.
            EventBus.getDefault().post(new JiIndexData(3, 0));
        }

        @JavascriptInterface
        public void getArticleId(final String id, final String title,final String picurl) {

            // 页面链接
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                   // Builds the share link from the article id the page supplies. The title serves
                   // as both title and subtitle, and picurl serves as the logo. The share screen
                   // opens with share_from 3 and task_type 1.
                   String post = "http://share.articlehost.example/article/"+id+"?asrc=cj";
                    JiTaskPicAndShareInfoData shareData = new JiTaskPicAndShareInfoData();
                    shareData.setGourl(post);
                    shareData.setTitle(title);
                    shareData.setFtitle(title);
                    shareData.setLogo(picurl);
                    shareData.setOptional("10001");
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("share_data", shareData);
                    bundle.putInt("task_type", 1);
                    Intent mIntent = new Intent(mActivity, JiShareActivity.class);
                    mIntent.putExtra("share_from", 3);
                    mIntent.putExtras(bundle);
                    startActivity(mIntent);

                }
            });
        }
    }
}
