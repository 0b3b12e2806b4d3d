/*
 * Hosts four main tabs (earn, task, invite and shop fragments) in one container and switches
 * between them by hiding and showing, not replacing. Bottom-layout clicks and some EventBus events
 * set btnIndex and call setClickData, which moves the visible fragment and the selected bottom
 * layout together and keeps mFragments, mBottomLls and currentBtnIndex in step. String tags posted
 * on EventBus ask fragments to reload. The flags isFroce and mGuideFlag carry state from an event
 * to a later click or restart. onCreate binds views and registers with EventBus before initView
 * builds the fragments and checkUpdate may call back into showUserGuide.
 */
package com.ralvarix.jilocker.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jpush.android.api.JPushInterface;

import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.config.JiConfig;
import com.ralvarix.jilocker.config.JiConsts;
import com.ralvarix.jilocker.data.JiIndexData;
import com.ralvarix.jilocker.provider.JiEarningsRecordData;
import com.ralvarix.jilocker.request.JiUpdateManager;
import com.ralvarix.jilocker.ui.fragment.EarnFragment;
import com.ralvarix.jilocker.ui.fragment.InviteFragment;
import com.ralvarix.jilocker.ui.fragment.ShopFragment;
import com.ralvarix.jilocker.ui.fragment.TaskFragment;
import com.ralvarix.jilocker.utils.JiCommonUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

/**
 * @Name: JiMainActivity
 * @Description: 主界面
 */
public class JiMainActivity extends JiBaseFragmentActivity implements JiUpdateManager.OnUserGuideListener {

    public static final String TAG = JiMainActivity.class.getSimpleName();
    /**
     * Compared in onActivityResult. It shares the value 1 with REQUEST_TYPE_FROCEREQ, but the two
     * are used in unrelated places.
     */
    public static final int REQUEST_CODE_MAINACT = 1; // 跳转到设置界面的请求码
    /**
     * The request types are passed to fragments: NORMALREQ on an ordinary tab tap, FROCEREQ on the
     * first earn tap after a successful earnings upload, and NOTHING as the starting requestCode
     * argument of the task and invite fragments.
     */
    public static final int REQUEST_TYPE_NORMALREQ = 2;

    /**
     * 请求类型：无请求
     */
    public static final int REQUEST_TYPE_NOTHING = 0;
    public static final int REQUEST_TYPE_FROCEREQ = 1;
    /**
     * onResume and the network handler post these string tags on EventBus to ask the named
     * fragment to reload.
     */
    public static final String FROCEREQ_EARNFRAGMENT = "0"; // EarnFragment强制请求的tag
    public static final String FROCEREQ_TASKDOINGFRAGMENT = "1"; // TaskFragment强制请求任务的tag
    public static final String FROCEREQ_TASKUNDOFRAGMENT = "2"; // TaskFragment强制请求任务的tag
    public static final String FROCEREQ_INVITEFRAGMENT = "3"; // InviteFragment强制请求邀请的tag
    public static final String FROCEREQ_SHOPFRAGMENT = "4";// ShopFragment强制请求商店的tag

    public static final String MESSAGE_RECEIVED_ACTION = "com.ralvarix.jilocker.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    /**
     * Static, so it can be read without an instance; it is true only between onResume and onPause.
     */
    public static boolean isPushActivityForeground = false; // JPush前台判断标识

    private Context mContext;
    private FragmentManager mFragmentManager;
    /**
     * Built in initFragment. Its indices must match mBottomLls and btnIndex, because setClickData
     * uses one index for both arrays.
     */
    private Fragment mFragments[];// 顺序：赚钱、任务、邀请、商店

    /**
     * Starts at 0 because initFragment shows the earn fragment and initView selects the first
     * bottom layout.
     */
    private int currentBtnIndex = 0;// 当前点击按钮索引
    private int btnIndex;// 其它点击按钮索引

    private EarnFragment mEarnFragment;
    private TaskFragment mTaskFragment;
    private InviteFragment mInviteFragment;
    private ShopFragment mShopFragment;
    // 是否为强制请求，切换到赚钱Fragment时使用
    private boolean isFroce = false;
    @Bind(R.id.title_title_tv)
    TextView mTitleTv;
    @Bind(R.id.earn_guide_bg_iv)
    ImageView mEarnGuideIv;
    // 使用引导图片
    private int[] mGuidePics = {
            R.mipmap.main_guide1, R.mipmap.main_guide2, R.mipmap.main_guide3, R.mipmap.main_guide4
    };
    /**
     * Index into mGuidePics of the picture shown. onEarnGuideClick resets it to 0 after the last
     * picture, so the next showing starts from the first.
     */
    private int mGuideIndex = 0;
    /**
     * showUserGuide(false) sets this to false, which defers the guide to the next onRestart;
     * onRestart shows it and flips the flag back to true, so each deferral shows the guide once.
     */
    private boolean mGuideFlag = true; // 引导界面显示标识

    @Bind({R.id.main_bottom1_ll, R.id.main_bottom2_ll, R.id.main_bottom3_ll, R.id.main_bottom4_ll})
    LinearLayout[] mBottomLls = new LinearLayout[4];// 顺序：赚钱、任务、邀请、商店

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取FragmentManager
        mFragmentManager = this.getSupportFragmentManager();
        // After recreation the FragmentManager has already restored the fragments added under
        // these tags. Looking them up lets initFragment reuse them instead of adding a second set.
        if (savedInstanceState != null) {
            // 查询旧版Fragment
            mEarnFragment = (EarnFragment) mFragmentManager.findFragmentByTag("earnFragment");
            mTaskFragment = (TaskFragment) mFragmentManager.findFragmentByTag("taskFragment");
            mInviteFragment = (InviteFragment) mFragmentManager.findFragmentByTag("inviteFragment");
            mShopFragment = (ShopFragment) mFragmentManager.findFragmentByTag("shopFragment");
        }
        // Must come before setContentView, because requesting a window feature after the content
        // is set throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        // 保持竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 竖屏
        mContext = this;
        // 依赖注射器
        ButterKnife.bind(this);
        // Registered after ButterKnife.bind, so handlers that use mTitleTv find it bound.
        EventBus.getDefault().register(this);
        initView();// 初始化
        checkUpdate();// 在线检测更新
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Acts only when showUserGuide(false) deferred the guide; after the flip, later restarts
        // do nothing until the next deferral.
        if (!mGuideFlag) {
            initUserGuide();// 若为true，新安装显示引导图片；若为false，用户手动点击显示引导图片
            mGuideFlag = !mGuideFlag;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume asks the earn fragment to reload through its tag, even when another tab is
        // visible.
        EventBus.getDefault().post(FROCEREQ_EARNFRAGMENT);
        isPushActivityForeground = true;
        // Push delivery through JPush is resumed each time the activity returns to the foreground.
        JPushInterface.resumePush(getApplicationContext());
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPushActivityForeground = false;
    }

    @Override
    protected void onDestroy() { // 销毁时调用
        // Unregistered before super.onDestroy, so no event reaches this activity while it is being
        // torn down.
        EventBus.getDefault().unregister(this);// EventBus取消注册
        super.onDestroy();
    }

    /**
     * 使用引导图片点击事件
     */
    @OnClick(R.id.earn_guide_bg_iv)
    void onEarnGuideClick() {
        // With four pictures, taps at index 0, 1 and 2 advance; the tap on index 3 hides the guide
        // and stores state 1. mGuideIndex is then reset to 0 for the next request.
        if (mGuideIndex < mGuidePics.length - 1) {
            mGuideIndex++;
            mEarnGuideIv.setImageResource(mGuidePics[mGuideIndex]);
        } else {
            mEarnGuideIv.setVisibility(View.GONE); // 隐藏
            JiConfig.setNewGuideState(1);// 标识已看过使用引导
            mGuideIndex = 0;
        }
    }

    /**
     * 任务界面底部布局点击事件
     *
     * @param view
     */
    @OnClick({R.id.main_bottom1_ll, R.id.main_bottom2_ll, R.id.main_bottom3_ll, R.id.main_bottom4_ll})
    void onBottomLayoutClick(View view) {
        // Each case sets btnIndex to the matching position in mFragments. An id outside the four
        // leaves btnIndex unchanged, so setClickData only reapplies the current selection.
        switch (view.getId()) {
            case R.id.main_bottom1_ll:
                MobclickAgent.onEvent(mContext, "main_menu_earn");
                // isFroce is used up here: the first earn tap after a successful upload gets
                // REQUEST_TYPE_FROCEREQ, and later taps get REQUEST_TYPE_NORMALREQ.
                if (isFroce) {
                    mEarnFragment.setRequestType(REQUEST_TYPE_FROCEREQ);
                    isFroce = false;
                } else {
                    mEarnFragment.setRequestType(REQUEST_TYPE_NORMALREQ);
                }
                btnIndex = 0;
                break;
            case R.id.main_bottom2_ll:
                MobclickAgent.onEvent(mContext, "main_menu_money");
                // The task and shop tabs switch without setting a request type.
                btnIndex = 1;
                break;
            case R.id.main_bottom3_ll:
                MobclickAgent.onEvent(mContext, "main_menu_invite");
                btnIndex = 2;
                // “邀请”Fragment在点击时触发一次普通请求
                mInviteFragment.setRequestType(REQUEST_TYPE_NORMALREQ);
                break;
            case R.id.main_bottom4_ll:
                MobclickAgent.onEvent(mContext, "main_menu_exchange");
                btnIndex = 3;
                break;
        }
        setClickData();
    }

    /**
     * 事件：跳转设置界面
     */
    @OnClick(R.id.title_setting_ll)
    void onSettingClick() {
        Intent gotoSettingIntent = new Intent(mContext, JiSettingsActivity.class);
        // The settings screen can close this activity by returning result code 9 for this request
        // code, as handled in onActivityResult.
        startActivityForResult(gotoSettingIntent, REQUEST_CODE_MAINACT);
    }

    /**
     * 接收事件
     *
     * @param event
     */
    public void onEventMainThread(JiIndexData event) {
        if (event != null) {
            // Only tabs 1 and 3 switch the view, and any other tab value is ignored. Each logs the
            // same analytics event as the matching bottom tap.
            if (event.getTab() == 1) {
                MobclickAgent.onEvent(mContext, "main_menu_money");
                btnIndex = 1;
                setClickData();
            }
            if (event.getTab() == 3) {
                MobclickAgent.onEvent(mContext, "main_menu_exchange");
                btnIndex = 3;
                setClickData();
                // After switching to the shop tab, the Integer 3 is posted on EventBus for
                // subscribers of that type.
                EventBus.getDefault().post(3);
            }
        }
    }

    private void setClickData() {
        // Example: going from currentBtnIndex 0 to btnIndex 2 hides the earn fragment, adds the
        // invite fragment if needed, shows it, deselects layout 0 and selects layout 2. When the
        // two indices are equal, no transaction runs and only the selection is reapplied.
        if (currentBtnIndex != btnIndex) {
            FragmentTransaction trx = mFragmentManager.beginTransaction();
            trx.hide(mFragments[currentBtnIndex]);
            // The fragment is added only when it is not yet attached, because adding the same
            // fragment twice makes the FragmentManager throw.
            if (!mFragments[btnIndex].isAdded()) {
                trx.add(R.id.main_fragment_container, mFragments[btnIndex]);
            }
            trx.show(mFragments[btnIndex]);
            // Allows the switch even after state has been saved, for example when an event arrives
            // while paused; the change may then be lost on recreation.
            trx.commitAllowingStateLoss();  // 允许状态丢失的提交
        }
        mBottomLls[currentBtnIndex].setSelected(false);
        mBottomLls[btnIndex].setSelected(true);
        // Stored last, so the next call hides the fragment that is shown now.
        currentBtnIndex = btnIndex;
    }

    /**
     * 接收事件，网络状态发生变化时
     *
     * @param event
     */
    public void onEventMainThread(JiConsts.NetworkType event) {
        if (event != null) {
            // The two checks are complementary: an unknown network shows the warning text, and any
            // other type hides it and posts a reload tag for each visible fragment.
            if (event.equals(JiConsts.NetworkType.NETWORK_TYPE_UNKNOWN)) {
                mTitleTv.setText(R.string.global_net_invalid);
                mTitleTv.setVisibility(View.VISIBLE);
            }
            if (!event.equals(JiConsts.NetworkType.NETWORK_TYPE_UNKNOWN)) {
                mTitleTv.setVisibility(View.INVISIBLE);
                if (mEarnFragment.isVisible()) {
                    EventBus.getDefault().post(FROCEREQ_EARNFRAGMENT);
                }
                if (mTaskFragment.isVisible()) {
                    EventBus.getDefault().post(FROCEREQ_TASKDOINGFRAGMENT);
                }
                if (mInviteFragment.isVisible()) {
                    EventBus.getDefault().post(FROCEREQ_INVITEFRAGMENT);
                }
                if (mShopFragment.isVisible()) {
                    EventBus.getDefault().post(FROCEREQ_SHOPFRAGMENT);
                }
            }
        }
    }

    /**
     * 收益记录上传成功后，EarnFragment强刷“赚钱”信息，进行强制请求
     *
     * @param event
     */
    public void onEventMainThread(JiEarningsRecordData event) {
        if (event != null) {
            // The flag makes the next earn-tab tap a forced request, and the posted tag asks for
            // an immediate reload.
            if (event.isUploadSuccess()) {
                isFroce = true;
                EventBus.getDefault().post(FROCEREQ_EARNFRAGMENT);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onNewIntent runs on the existing instance, so without this getIntent would keep
        // returning the intent that first started the activity.
        setIntent(intent);
    }

    /**
     * 在线检测更新
     */
    private void checkUpdate() {
        // The listener is registered on the class before the check runs, so showUserGuide can be
        // called back during or after the check.
        JiUpdateManager.setOnUserGuideListener(this);
        JiUpdateManager updateManager = new JiUpdateManager(this,
                0);
        updateManager.checkUpdate();
    }

    /**
     * 初始化
     */
    private void initView() {
        // Without a network, the current title gets a "--" prefix and is made visible; for
        // example, a title "A" becomes "--A".
        if (!JiCommonUtils.isNetworkConnected(mContext)) {
            String s = mTitleTv.getText().toString();
            mTitleTv.setText("--" + s);
            mTitleTv.setVisibility(View.VISIBLE);
        }
        // Index 0 matches the starting value of currentBtnIndex, so the first setClickData
        // deselects the right layout.
        mBottomLls[0].setSelected(true);// 选中当前按钮（赚钱）
        initFragment();// 初始化Fragment
    }

    /**
     * 初始化Fragment
     */
    private void initFragment() {
        // Finding all four by tag means the activity was recreated: the fragments are reused and
        // only their visibility is reset to show the earn tab. Otherwise a fresh set is created
        // below.
        if (mEarnFragment != null && mTaskFragment != null && mInviteFragment != null && mShopFragment != null) {
            mFragments = new Fragment[]{
                    mEarnFragment, mTaskFragment, mInviteFragment, mShopFragment
            };
            mFragmentManager.beginTransaction()
                    .hide(mTaskFragment).hide(mInviteFragment).hide(mShopFragment)
                    .show(mEarnFragment)
                    .commitAllowingStateLoss();
            return;
        }
        mEarnFragment = new EarnFragment();
        mTaskFragment = new TaskFragment();
        mInviteFragment = new InviteFragment();
        mShopFragment = ShopFragment.getInstance(2);
        mFragments = new Fragment[]{
                mEarnFragment, mTaskFragment, mInviteFragment, mShopFragment
        };
        // 设置mTaskFragment和mInviteFragment的标识requestCode
        Bundle bundle = new Bundle();
        // One Bundle is shared by the task and invite fragments, so both start with
        // REQUEST_TYPE_NOTHING under the key requestCode. setArguments must run before the
        // fragments are added.
        bundle.putInt("requestCode", REQUEST_TYPE_NOTHING);
        mFragments[1].setArguments(bundle);
        mFragments[2].setArguments(bundle);
        // 将Fragment添加至界面
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        // These tags are the ones onCreate looks up after recreation. All four fragments enter the
        // container in one transaction, and only the earn fragment is left shown.
        transaction
                .add(R.id.main_fragment_container, mEarnFragment, "earnFragment")
                .add(R.id.main_fragment_container, mTaskFragment, "taskFragment")
                .add(R.id.main_fragment_container, mInviteFragment, "inviteFragment")
                .add(R.id.main_fragment_container, mShopFragment, "shopFragment")
                .hide(mTaskFragment).hide(mInviteFragment).hide(mShopFragment)
                .show(mEarnFragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * 显示使用引导界面
     */
    private void initUserGuide() {
        mEarnGuideIv.setVisibility(View.VISIBLE);// 显示引导图片
        // Making the image focusable and requesting focus, in touch mode too, moves input focus to
        // the guide image while it is shown.
        mEarnGuideIv.setFocusable(true);
        mEarnGuideIv.setFocusableInTouchMode(true);
        mEarnGuideIv.requestFocus();
        mEarnGuideIv.requestFocusFromTouch();
        // Shows the picture at mGuideIndex, which is 0 unless an earlier showing ended before the
        // last picture.
        mEarnGuideIv.setImageResource(mGuidePics[mGuideIndex]);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 设置界面返回码为9时关闭主界面
        if (requestCode == REQUEST_CODE_MAINACT && resultCode == 9) {
            finish();// 直接关闭
        }
    }

    @Override
    public void showUserGuide(boolean isDirectShow) {
        // true shows the guide at once; false only records that it should appear on the next
        // onRestart.
        if (isDirectShow) {
            initUserGuide();// 若为true，新安装显示引导图片
        } else {
            mGuideFlag = isDirectShow; // 若为false，为用户手动点击引导精灵图标
        }
    }
}
