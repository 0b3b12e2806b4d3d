/*
 * Shows share tasks grouped into tabs, with totals and an optional event row. A grid of tab cells
 * sits above a pager of TaskShareItemFragment pages built in the same tab order, so grid position
 * i and page i name the same tab. onCreate binds views, registers with EventBus and starts the tab
 * request, and onResume reloads the totals. Both request managers report through listeners that
 * repack the results into Messages for mHandler, whose switch calls the doHandle methods that
 * update the shared tab lists and views. The grid switches between a collapsed form (up to nine
 * tabs plus a more cell) and an expanded form with every tab; the back icon's visibility tells the
 * two apart.
 */
package com.ralvarix.jilocker.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.bumptech.glide.Glide;
import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.config.JiConfig;
import com.ralvarix.jilocker.data.JiTaskPicAndShareInfoData;
import com.ralvarix.jilocker.request.JiTaskShareListManager;
import com.ralvarix.jilocker.request.JiTaskShareProfileManager;
import com.ralvarix.jilocker.ui.fragment.TaskShareItemFragment;
import com.ralvarix.jilocker.ui.view.JiCanSlideViewPager;
import com.ralvarix.jilocker.ui.view.JiStickyNavLayout;
import com.ralvarix.jilocker.utils.JiCommonUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

public class JiTaskShareListActivity extends JiBaseFragmentActivity {
    private static final String TAG = JiTaskShareListActivity.class.getSimpleName();

    /**
     * Filled by the generated view binder during ButterKnife.bind in onCreate, so these stay null
     * until then; they are package-private so the binder can write them.
     */
    @Bind(R.id.taskshare_switch_vp)
    JiCanSlideViewPager mViewPager;
    @Bind(R.id.title_title_tv)
    TextView mTitle;
    @Bind(R.id.total_transmit_profile)
    TextView mTotalTransProfile;
    @Bind(R.id.total_scan_profile)
    TextView mTotalScanProfile;
    @Bind(R.id.total_scan_count)
    TextView mTotalScanCount;
    @Bind(R.id.share_task_title_gv)
    GridView mGridView;
    @Bind(R.id.share_task_event_text_tv)
    TextView mEventTv;
    @Bind(R.id.share_task_back_gridview_iv)
    ImageView mGridViewBackIv;
    @Bind(R.id.id_stickynavlayout_to_top)
    ImageView mToTopView;
    @Bind(R.id.id_sticky_nav_layout)
    JiStickyNavLayout mStickyNavLayout;
    @Bind(R.id.share_task_item_no_iv)
    ImageView mReminderIv;
    @Bind(R.id.share_task_event_ll)
    LinearLayout mEventLl;
    @Bind(R.id.share_task_event_view)
    View mEventSmallLine;

    /**
     * Pages currently held by the pager adapter, rebuilt from mIdList and mTabList on each
     * initViewPagerData call.
     */
    private ArrayList<Fragment> mFragments;
    /**
     * Bumped once per new pager adapter and placed in the high 32 bits of its item ids, so
     * fragments created for an earlier tab list are not reused for the same position.
     */
    private long mPagerGeneration;
    private Context mContext;
    private JiTaskShareListManager mTaskShareListManager;
    private JiTaskShareProfileManager mTaskShareProfileManager;
    /**
     * Parallel lists where index i describes one tab: its title, the page id handed to its
     * fragment, and its grid image address. doHandleTabOk swaps in the lists from the response.
     */
    private ArrayList<String> mTabList = new ArrayList<>();
    private ArrayList<Integer> mIdList = new ArrayList<>();
    private ArrayList<String> mPicList = new ArrayList<>();
    /**
     * Event shown in the event row, and the tab number sent with it; onEventClick needs both.
     */
    private JiTaskPicAndShareInfoData mEventData;
    private int mEventTab;

    public static final int TASK_SHARE_STATE_START = 1; // 分享状态之任务开启
    public static final int TASK_SHARE_STATE_FINISH = 2; // 分享状态之任务完成
    /**
     * EventBus string that makes onEventMainThread collapse the grid.
     */
    public static final String STICKY_NAV_LAYOUT_UP = "up";

    private static final String gotoUrl = "http://mp.weixin.qq.com/s?__biz=MzAwMTM1NjU3NA==&mid=208993570&idx=1&sn=94ab65ab023426bfd3372122018b016b";

    private static final int HANDLE_PROFILE_ERROR = 1;
    private static final int HANDLE_PROFILE_OK = 2;
    private static final int HANDLE_TAB_OK = 3;
    private static final int HANDLE_TAB_ERROR = 4;
    /**
     * Created while the activity is constructed on the main thread, so messages posted from the
     * request listeners are handled there, where the doHandle methods may update views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLE_PROFILE_ERROR:
                    doHandleProfileError((String) (msg.obj));
                    break;
                case HANDLE_PROFILE_OK:
                    doHandleProfileOk(msg);
                    break;
                case HANDLE_TAB_OK:
                    doHandleTabOk(msg);
                    break;
                case HANDLE_TAB_ERROR:
                    doHandleTabError((String) (msg.obj));
                    break;
            }
        }
    };
    /**
     * Rows the grid adapter reads through the keys itemImage and itemText, built from the two menu
     * lists below. All three stay null until the first doHandleTabOk.
     */
    private ArrayList<HashMap<String, String>> mGridViewData;
    private ArrayList<String> menuGridViewTextArr;
    private ArrayList<String> menuGridViewPicArr;
    MyGridViewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_task);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mContext = this;
        // Binding has to follow setContentView, since the binder requires every id to be present
        // in the inflated layout. It must also precede the tab request and init, which touch the
        // bound views.
        ButterKnife.bind(this);
        // Registration lets onEventMainThread receive posted strings; onDestroy undoes it.
        EventBus.getDefault().register(this);

        reqTaskShareTabList();
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate too, so the totals are requested on the first start and on every
        // return to the foreground.
        reqTaskShareProfile();
    }

    @OnClick(R.id.title_text_tv)
    void onClickSecret() {
        Intent gotoUrlIntent = new Intent(JiTaskShareListActivity.this, JiWebActivity.class);
        gotoUrlIntent.putExtra("url", gotoUrl);
        startActivity(gotoUrlIntent);
    }

    /**
     * EventBus delivers posted String events here on the main thread. "1" reloads both the totals
     * and the tab list, and STICKY_NAV_LAYOUT_UP collapses the grid to its short form. The two
     * checks are independent, but no string matches both.
     */
    public void onEventMainThread(String data) {
        if (data != null) {
            if (data.equals("1")) {
                reqTaskShareProfile();
                reqTaskShareTabList();
            }
            if (data.equals(STICKY_NAV_LAYOUT_UP)) {
                onGridViewBackClick();
            }
        }
    }

    @OnClick(R.id.title_back_ib)
    void onClickBack() {
        finish();
    }

    @OnItemClick(R.id.share_task_title_gv)
    void onGridViewItemClick(int position) {
        int tabListSize = mTabList.size();
        // Tapping the last cell of the collapsed grid counts as tapping "more": the grid
        // is refilled with every tab and grown from 120dp to 185dp. Any other tap selects the page
        // with the same index, since cells list tabs in pager order.
        if ((menuGridViewTextArr.size() - 1 == position) && mGridViewBackIv.getVisibility() != View.VISIBLE) {
            // The collapsed grid holds at most ten cells, so this refill runs on expand. With 12
            // tabs the ten collapsed cells become twelve; with 4 tabs the five cells (four tabs
            // plus more) become four.
            if (menuGridViewTextArr.size() <= 10) {
                menuGridViewTextArr.clear();
                menuGridViewPicArr.clear();
                for (int i = 0; i < tabListSize; i++) {
                    menuGridViewTextArr.add(mTabList.get(i));
                    menuGridViewPicArr.add(mPicList.get(i));
                }
            }
            // The rows are rebuilt from the menu lists, and resetGridViewHeight gives the grid a
            // fresh adapter, which is what makes the new cells appear.
            mGridViewData.clear();
            int menuSize = menuGridViewTextArr.size();
            for (int i = 0; i < menuSize; i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("itemImage", menuGridViewPicArr.get(i));
                map.put("itemText", menuGridViewTextArr.get(i));
                mGridViewData.add(map);
            }
            resetGridViewHeight(185);
            mGridViewBackIv.setVisibility(View.VISIBLE);
        } else {
            // Once expanded, the last cell is a real tab, and the visible back icon sends its tap
            // here instead of re-expanding.
            mViewPager.setCurrentItem(position);

            // 友盟统计分享任务事件
            statisticsNum(position);
        }
    }

    /**
     * Sends one analytics event for each grid position from 0 to 10; taps on later positions send
     * no event.
     */
    private void statisticsNum(int position) {
        switch (position) {
            case 0:
                MobclickAgent.onEvent(mContext, "share_task_first");
                break;
            case 1:
                MobclickAgent.onEvent(mContext, "share_task_second");
                break;
            case 2:
                MobclickAgent.onEvent(mContext, "share_task_third");
                break;
            case 3:
                MobclickAgent.onEvent(mContext, "share_task_four");
                break;
            case 4:
                MobclickAgent.onEvent(mContext, "share_task_five");
                break;
            case 5:
                MobclickAgent.onEvent(mContext, "share_task_six");
                break;
            case 6:
                MobclickAgent.onEvent(mContext, "share_task_seven");
                break;
            case 7:
                MobclickAgent.onEvent(mContext, "share_task_eight");
                break;
            case 8:
                MobclickAgent.onEvent(mContext, "share_task_nine");
                break;
            case 9:
                MobclickAgent.onEvent(mContext, "share_task_ten");
                break;
            case 10:
                MobclickAgent.onEvent(mContext, "share_task_eleven");
                break;
        }
    }

    /**
     * Restores the collapsed grid: at most the first nine tabs, then the more cell with its fixed
     * image, at 120dp with the back icon hidden. It also runs when EventBus posts
     * STICKY_NAV_LAYOUT_UP.
     */
    @OnClick(R.id.share_task_back_gridview_iv)
    void onGridViewBackClick() {
        int tabListSize = mTabList.size();
        menuGridViewTextArr.clear();
        menuGridViewPicArr.clear();
        // Example: with 4 tabs the grid gets 5 cells. With 15 tabs it gets 10, with the ninth tab
        // at position 8 and more at position 9.
        for (int i = 0; i < tabListSize && i < 9; i++) {
            menuGridViewTextArr.add(mTabList.get(i));
            menuGridViewPicArr.add(mPicList.get(i));
        }
        menuGridViewTextArr.add(getString(R.string.shop_more_btn));
        menuGridViewPicArr.add("http://images.example/image/20150906110756905.png");
        mGridViewData.clear();
        int menuSize = menuGridViewTextArr.size();
        for (int i = 0; i < menuSize; i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("itemImage", menuGridViewPicArr.get(i));
            map.put("itemText", menuGridViewTextArr.get(i));
            mGridViewData.add(map);
        }
        resetGridViewHeight(120);
        mGridViewBackIv.setVisibility(View.GONE);
    }

    /**
     * Converts the dp height to pixels with the screen density, so 120dp becomes 240px at density
     * 2.0. It then sets a new adapter so the grid redraws from the current mGridViewData.
     */
    private void resetGridViewHeight(int height) {
        ViewGroup.LayoutParams p = mGridView.getLayoutParams();
        p.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, getResources().getDisplayMetrics());
        mGridView.setLayoutParams(p);
        adapter = new MyGridViewAdapter(mContext, mGridViewData);
        mGridView.setAdapter(adapter);
    }

    /**
     * Does nothing until a tab response has delivered an event. Otherwise it builds the share
     * address from the profile id, event id and event tab, and writes it into the event object
     * before parceling it. It picks reqtype 1 for state 0 and 2 for any other state.
     */
    @OnClick(R.id.share_task_event_ll)
    void onEventClick() {
        if (mEventData != null) {
            Bundle bundle = new Bundle();
            mEventData.setGourl("http://data.example/ShareUrl.ashx?uid=" + JiConfig.getProfilesId()
                    + "&aid=" + mEventData.getId() + "&lbl=" + mEventTab);
            bundle.putParcelable("picinfo", mEventData);
            if (mEventData.getState() == 0) {
                bundle.putInt("reqtype", 1);
            } else {
                bundle.putInt("reqtype", 2);
            }
            bundle.putInt("from", 2);
            bundle.putInt("sharetasktype", mEventTab);
            Intent intent = new Intent(mContext, JiPicWebActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Falls back to the task_share_types array, using page ids 0..n-1 by index. The grid cells are
     * left as they were, and mPicList is padded with empty addresses up to the tab count.
     */
    private void doHandleTabError(String msg) {
        // The reminder and event row are hidden because this fallback carries no event.
        mReminderIv.setVisibility(View.GONE);
        mEventLl.setVisibility(View.GONE);
        String[] types = getResources().getStringArray(R.array.task_share_types);
        // Fall back to the built-in tab list, replacing whatever was there before
        mIdList.clear();
        mTabList.clear();
        for(int i = 0; i < types.length; i++){
            mIdList.add(i);
            mTabList.add(types[i]);
        }
        while (mPicList.size() < mTabList.size()) {
            mPicList.add("");
        }
        // The pager is rebuilt with one page per built-in type even though no request succeeded.
        initViewPagerData();
    }

    /**
     * Applies a successful tab response. It replaces the tab lists with the ones from the bundle,
     * fills or hides the event row, builds the collapsed grid from scratch and rebuilds the pager.
     */
    private void doHandleTabOk(Message msg) {
        mReminderIv.setVisibility(View.GONE);
        mEventLl.setVisibility(View.VISIBLE);
        mViewPager.setHorizontalScrollable(false);
        Bundle data = msg.getData();
        if (data != null) {
            mTabList = data.getStringArrayList("tabList");
            mIdList = data.getIntegerArrayList("idList");
            mPicList = data.getStringArrayList("picList");
            mEventData = data.getParcelable("eventData");
            mEventTab = data.getInt("eventTab");
            mEventSmallLine.setVisibility(View.VISIBLE);
            // The row stays hidden when no event came back or its title is empty, while the
            // separator line is shown either way.
            if (mEventData == null || TextUtils.isEmpty(mEventData.getTitle())) {
                mEventLl.setVisibility(View.GONE);
            } else {
                mEventTv.setText(mEventData.getTitle());
            }
            // Fresh lists are created here, so this is where the menu lists first exist; the grid
            // keeps its current height.
            menuGridViewTextArr = new ArrayList<>();
            menuGridViewPicArr = new ArrayList<>();
            int tabListSize = mTabList.size();
            // Same nine-tab limit as onGridViewBackClick, leaving room for the more cell.
            for (int i = 0; i < tabListSize && i < 9; i++) {
                menuGridViewTextArr.add(mTabList.get(i));
                menuGridViewPicArr.add(mPicList.get(i));
            }
            menuGridViewTextArr.add(getString(R.string.shop_more_btn));
            menuGridViewPicArr.add("http://images.example/image/20150906110756905.png");
            mGridViewData = new ArrayList<>();
            int menuSize = menuGridViewTextArr.size();
            for (int i = 0; i < menuSize; i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("itemImage", menuGridViewPicArr.get(i));
                map.put("itemText", menuGridViewTextArr.get(i));
                mGridViewData.add(map);
            }
            adapter = new MyGridViewAdapter(mContext, mGridViewData);
            mGridView.setAdapter(adapter);
            mGridViewBackIv.setVisibility(View.GONE);

            initViewPagerData();
        }
    }

    /**
     * Skipped once the activity is finishing. With no page ids the previous adapter is kept.
     * Otherwise one fragment is built per id, titled from mTabList at the same index, and a new
     * adapter replaces the old one. ViewPager's scroller is also replaced on each call.
     */
    private void initViewPagerData() {
        if (!JiTaskShareListActivity.this.isFinishing()) {
            int mIdListSize = mIdList.size();
            if (mIdListSize > 0) {
                mFragments = new ArrayList<>();
                for (int i = 0; i < mIdListSize; i++) {
                    mFragments.add(TaskShareItemFragment.getInstance(mIdList.get(i), mTabList.get(i)));
                }
                final long generation = ++mPagerGeneration;
                mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
                    @Override
                    public Fragment getItem(int position) {
                        return mFragments.get(position);
                    }

                    @Override
                    public long getItemId(int position) {
                        // Example: the third adapter has generation 3, so page 2 gets id (3 << 32)
                        // | 2 = 12884901890, unlike 8589934594 for page 2 of the second adapter.
                        // FragmentPagerAdapter tags fragments by item id, so the new id makes it
                        // call getItem instead of reattaching an old page.
                        return (generation << 32) | position;
                    }

                    @Override
                    public int getCount() {
                        return mFragments.size();
                    }
                });
            }
            // Swaps ViewPager's private mScroller by reflection for a FixedSpeedScroller, so
            // setCurrentItem from a grid tap reaches the page with zero scroll duration. If the
            // field cannot be found or set, the stack trace is printed and the pager keeps its own
            // scroller.
            try {
                Field field = ViewPager.class.getDeclaredField("mScroller");
                field.setAccessible(true);
                FixedSpeedScroller scroller = new FixedSpeedScroller(mViewPager.getContext(),
                        new AccelerateInterpolator());
                field.set(mViewPager, scroller);
                scroller.setmDuration(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void doHandleProfileError(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Incomes are scaled by 100 and truncated before the unit text is appended, so 1.25 becomes
     * "125"; the count is shown as is.
     */
    private void doHandleProfileOk(Message msg) {
        Bundle data = msg.getData();
        if (data != null) {
            float income1 = data.getFloat("income1");
            float income2 = data.getFloat("income2");
            int number = data.getInt("number");
            try {
                mTotalTransProfile.setText(String.valueOf((int) (income1 * 100f)) + getString(R.string.app_info_minite));
                mTotalScanProfile.setText(String.valueOf((int) (income2 * 100f)) + getString(R.string.app_info_minite));
            } catch (Exception e) {
                e.printStackTrace();
            }
            mTotalScanCount.setText(String.valueOf(number) + getString(R.string.task_share_count_unit));
        }
    }

    /**
     * The separator line stays hidden until a tab response arrives. A tap on the reminder image
     * retries the tab request, which is how the user reloads after an offline start.
     */
    private void init() {
        mTitle.setText(R.string.task_share_tas);
        mEventSmallLine.setVisibility(View.GONE);
        mStickyNavLayout.setToTopImageView(mToTopView);
        mReminderIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reqTaskShareTabList();
            }
        });
    }

    /**
     * Hides the event row before reloading. When offline it shows a toast and the reminder image
     * instead of sending anything. The manager is created once and reused, so its listener is
     * registered a single time.
     */
    private void reqTaskShareTabList() {
        mEventLl.setVisibility(View.GONE);
        if (!JiCommonUtils.isNetworkConnected(mContext)) {
            Toast.makeText(mContext, R.string.global_net_invalid, Toast.LENGTH_LONG).show();
            mReminderIv.setVisibility(View.VISIBLE);
            mReminderIv.setImageResource(R.mipmap.no_connect_web);
        } else {
            if (mTaskShareListManager == null) {
                mTaskShareListManager = new JiTaskShareListManager(mContext,
                        1,
                        new JiTaskShareListManager.OnShareTaskListListener() {
                            @Override
                            public void onSuccess(ArrayList<JiTaskPicAndShareInfoData> dataList,
                                                  ArrayList<String> tabList, ArrayList<Integer> idList,
                                                  ArrayList<String> picList, JiTaskPicAndShareInfoData eventData,
                                                  final int eventTab, int comp) {
                                // Results are copied into a Bundle and posted to mHandler rather
                                // than applied here, so doHandleTabOk updates the views on the
                                // main thread whichever thread calls this listener.
                                Message msg = Message.obtain();
                                msg.what = HANDLE_TAB_OK;
                                Bundle data = new Bundle();
                                data.putStringArrayList("tabList", tabList);
                                data.putIntegerArrayList("idList", idList);
                                data.putStringArrayList("picList", picList);
                                data.putParcelable("eventData", eventData);
                                data.putInt("eventTab", eventTab);
                                msg.setData(data);
                                mHandler.sendMessage(msg);
                            }

                            @Override
                            public void onFailure(String msg) {
                                Message message = Message.obtain();
                                message.what = HANDLE_TAB_ERROR;
                                message.obj = msg;
                                mHandler.sendMessage(message);
                            }
                        });
            }
            mTaskShareListManager.shareTaskListRequest();
        }
    }

    /**
     * Same single, lazily created manager as the tab request, but without a connectivity check;
     * failures reach the user only as a toast with the message.
     */
    private void reqTaskShareProfile() {
        if (mTaskShareProfileManager == null) {
            mTaskShareProfileManager = new JiTaskShareProfileManager(mContext,
                    new JiTaskShareProfileManager.OnTaskShareProfileListener() {
                        @Override
                        public void onSuccess(float income1, float income2, int number) {
                            Message message = Message.obtain();
                            message.what = HANDLE_PROFILE_OK;
                            Bundle bundle = new Bundle();
                            bundle.putFloat("income1", income1);
                            bundle.putFloat("income2", income2);
                            bundle.putInt("number", number);
                            message.setData(bundle);
                            mHandler.sendMessage(message);
                        }

                        @Override
                        public void onFailure(String msg) {
                            Message message = Message.obtain();
                            message.what = HANDLE_PROFILE_ERROR;
                            message.obj = msg;
                            mHandler.sendMessage(message);
                        }
                    });
        }
        mTaskShareProfileManager.taskShareProfileRequest();
    }

    /**
     * Cancels the pending totals request and unregisters from EventBus, matching the registration
     * in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTaskShareProfileManager != null) {
            mTaskShareProfileManager.cancel();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Adapter over the grid rows, showing each row's itemImage through Glide and its itemText as
     * the title. It keeps the list it was given by reference, and clicks use only the position,
     * not getItem or getItemId.
     */
    private class MyGridViewAdapter extends BaseAdapter {
        ArrayList<HashMap<String, String>> maps;
        Context context;
        LayoutInflater inflater;

        public MyGridViewAdapter(Context context, ArrayList<HashMap<String, String>> maps) {
            this.maps = maps;
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return maps.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell's ViewHolder is read from its tag, so findViewById runs only for
            // newly inflated cells.
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.activity_share_task_gridview_menu, null);
                holder.picIv = (ImageView) convertView.findViewById(R.id.share_task_item_image);
                holder.titleTv = (TextView) convertView.findViewById(R.id.share_task_item_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Glide.with(context).load(maps.get(position).get("itemImage")).into(holder.picIv);
            holder.titleTv.setText(maps.get(position).get("itemText"));
            return convertView;
        }

        class ViewHolder {
            ImageView picIv;
            TextView titleTv;
        }
    }

    /**
     * Scroller that ignores the duration ViewPager asks for and uses mDuration in both startScroll
     * variants. With the 0 set in initViewPagerData, a scroll reaches its end on the first offset
     * computation.
     */
    private class FixedSpeedScroller extends Scroller {
        private int mDuration = 0;

        public FixedSpeedScroller(Context context) {
            super(context);
        }

        public FixedSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        public void setmDuration(int time) {
            mDuration = time;
        }

        public int getmDuration() {
            return mDuration;
        }
    }
}
