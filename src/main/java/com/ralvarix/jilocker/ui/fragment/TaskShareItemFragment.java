/*
 * Shows one paged list of share tasks for a request type and tab, with a pinned header item, sort
 * tabs and a reminder image for the empty and offline states. Every load goes through
 * asyncTaskShareListReq, which sets the page and fires a request on one lazily made manager. The
 * manager's callbacks post results to mHandler, whose handlers fill the rows through
 * getAdapterData and then setAdapterData. notifyState decides whether a result replaces the rows
 * or is appended, and mUploadState records which kind of load is running so the handlers know
 * whether to stop the pull indicators or roll the page back. Arguments are read and EventBus
 * registered in onCreate and released in onDestroy; pending requests are cancelled in
 * onDestroyView.
 */
package com.ralvarix.jilocker.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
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
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.bumptech.glide.Glide;
import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.config.JiConfig;
import com.ralvarix.jilocker.data.JiIndexData;
import com.ralvarix.jilocker.data.JiTaskPicAndShareInfoData;
import com.ralvarix.jilocker.request.JiTaskShareListManager;
import com.ralvarix.jilocker.ui.activity.JiPicWebActivity;
import com.ralvarix.jilocker.ui.view.JiPollToRefreshListView;
import com.ralvarix.jilocker.utils.JiCommonUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Share screen list of content item page
 */
public class TaskShareItemFragment extends Fragment implements JiPollToRefreshListView.IXListViewListener, View.OnClickListener {
    private final static String TAG = TaskShareItemFragment.class.getSimpleName();

    /**
     * EventBus string that scrolls the list back to its first row.
     */
    public final static String SHOW_FIRST_ITEM = "first";
    /**
     * Handle message list
     */
    private final static int HANDLE_ERROR = -1;
    private final static int HANDLE_OK = 0;

    /**
     * Refresh states
     */
    private final static int UPLOAD_INIT = 0;
    private final static int UPLOAD_UP = 1;
    private final static int UPLOAD_DOWN = 2;
    /**
     * Kind of load in flight, set by asyncTaskShareListReq; the result handlers read it to decide
     * whether to stop the pull indicators (not for UPLOAD_INIT) and, for UPLOAD_DOWN, whether to
     * step the page back on failure.
     */
    private int mUploadState;

    /**
     * First pinned item (istop not 0) found since the last reset; it fills the large list header
     * and is opened by a tap on row 0. It is set to null before reloads so the new data can supply
     * one.
     */
    private JiTaskPicAndShareInfoData mHeaderData;
    /**
     * Rows the adapter shows; the adapter holds this same list object, so it is changed in place
     * and never reassigned.
     */
    private ArrayList<JiTaskPicAndShareInfoData> mTaskShareInfoDatas;
    /**
     * Raw items of the latest response, before getAdapterData splits off the header.
     */
    private ArrayList<JiTaskPicAndShareInfoData> tempTaskShareInfoDatas;
    private int mTaskRequestType;
    private String mTaskRequestTab;
    /**
     * Last-page flag taken from the response's statepage; 1 hides the footer and stops further
     * load-more requests.
     */
    private int isLastPage;
    private MyAdapter myAdapter;
    /**
     * True makes the next result replace the rows and set a new adapter; false appends to the
     * current rows.
     */
    private boolean notifyState;
    private Context mContext;
    /**
     * Page sent with the next request, starting at 1.
     */
    private int currentPage;
    /**
     * Made on the first online request and then reused, so a sort set by a tab click stays in
     * effect for later pages.
     */
    private JiTaskShareListManager mShareTaskListManager;

    private final static int SORT_TYPE_DEFAULT = 0;
    private final static int SORT_TYPE_WEEK = 1;
    private final static int SORT_TYPE_MONTH = 2;
    private final static int SORT_TYPE_TOTAL = 3;

    /**
     * Set when a row opens the detail page, so that the following onResume skips one reload. A share
     * there ("1") clears it: the screen then makes its pages again, and they load on resume.
     */
    private boolean isJumpOtherActivity;

    @Bind(R.id.task_use_lv)
    JiPollToRefreshListView mListView;

    @Bind(R.id.task_item_no_iv)
    ImageView mReminderIv;

    /**
     * Tags on the reminder image that tell onClickReminder whether it shows the empty list or the
     * offline state.
     */
    private final static int NO_DATA = 1;
    private final static int NO_CONNECT = 2;

    /**
     * init reads these two arguments back under the same keys, so the fragment needs to be made
     * through this method.
     */
    public static TaskShareItemFragment getInstance(int requestType, String requestTab) {
        TaskShareItemFragment taskItemFragment = new TaskShareItemFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("requesttype", requestType);
        bundle.putString("requesttab", requestTab);
        taskItemFragment.setArguments(bundle);
        return taskItemFragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_item_task, container, false);
        // Binding has to come before initView, which uses mListView.
        ButterKnife.bind(this, view);
        initView();
        return view;
    }

    /**
     * Initialization
     */
    private void init() {
        // getArguments is non-null only when getInstance supplied a bundle; it is used here
        // without a check.
        Bundle bundle = getArguments();
        mTaskRequestType = bundle.getInt("requesttype");
        mTaskRequestTab = bundle.getString("requesttab");
        mContext = getActivity();

        // Registration lets onEventMainThread receive posted strings; the matching unregister is
        // in onDestroy.
        EventBus.getDefault().register(this);

        mTaskShareInfoDatas = new ArrayList<JiTaskPicAndShareInfoData>();
        currentPage = 1;
        notifyState = true;

        isJumpOtherActivity = false;
    }

    private void initView() {
        // Only load-more at the bottom is enabled; pull-down refresh is switched off.
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(false); //Does not allow pull-down refresh
        mListView.setHeaderHide();

        // Marks the All tab at start; later tab changes come through onClick.
        setTextSelect(1, 0, 0, 0); //Default choice
    }

    /**
     * Reloads the list unless returning from a detail page
     */
    @Override
    public void onResume() {
        super.onResume();

        // Clearing mHeaderData lets the reload pick the first pinned item of the new data. The
        // flag is reset after the check, so a return from a detail page skips exactly one reload.
        if (isVisible() && !isJumpOtherActivity) {
            notifyState = true;
            if (mHeaderData != null) {
                mHeaderData = null;
            }
            asyncTaskShareListReq(UPLOAD_INIT);
        }
        isJumpOtherActivity = false;
    }

    /**
     * "1" requests the data again, "first" scrolls to the top
     *
     * @param msg
     */
    public void onEventMainThread(String msg) {
        if (msg != null) {
            if (msg.equals("1")) {
                isJumpOtherActivity = false;
                asyncTaskShareListReq(UPLOAD_INIT);
            }
            if (msg.equals(SHOW_FIRST_ITEM)) {
                mListView.setSelection(0);
            }
        }
    }

    /**
     * Processing the data for Adapter
     */
    private void getAdapterData() {
        // Replace mode starts the rows afresh; in append mode (load-more) the new page goes after
        // the current rows.
        if (notifyState) {
            mTaskShareInfoDatas.clear();
        }
        if (tempTaskShareInfoDatas != null && tempTaskShareInfoDatas.size() > 0) {
            final int tempSize = tempTaskShareInfoDatas.size();
            for (int i = 0; i < tempSize; i++) {
                // Example with header null: items [A istop 1, B istop 0, C istop 1] give header A
                // and rows [B, C], since only the first pinned item becomes the header. In append
                // mode the header is already set, so pinned items of later pages go to the rows.
                if (tempTaskShareInfoDatas.get(i).getIstop() == 0) {
                    mTaskShareInfoDatas.add(tempTaskShareInfoDatas.get(i));
                } else {
                    if (mHeaderData == null) {
                        mHeaderData = tempTaskShareInfoDatas.get(i);
                    } else {
                        mTaskShareInfoDatas.add(tempTaskShareInfoDatas.get(i));
                    }

                }
            }
        }

        // Without a header the list header height is set to 36 and shows the tab bar with its
        // divider line; with one it is set to 140 and also shows that item's big picture and
        // title.
        if (mHeaderData == null) {
            mListView.setHeadVisibleHeight(mContext, 36);
            mListView.setSmallLineVisibility(View.VISIBLE);
            mListView.setShareTaskHeaderTab(mTaskRequestTab);
        } else {
            mListView.setHeadVisibleHeight(mContext, 140);
            mListView.setShareTaskHeaderImg(mHeaderData.getBigPic());
            mListView.setShareTaskHeaderTitle(mHeaderData.getTitle());
            mListView.setShareTaskHeaderTab(mTaskRequestTab);
            mListView.setSmallLineVisibility(View.GONE);
        }

        // isLastPage equal to 1 hides the footer; any other value shows it.
        if (isLastPage == 1) {
            mListView.setFooterHide();
        } else {
            mListView.setFooterShow();
        }
    }

    /**
     * Shows the rows, or the no-data reminder when there are none. Because the adapter wraps
     * mTaskShareInfoDatas itself, append mode only needs notifyDataSetChanged, while replace mode
     * sets a new adapter and hooks up onRefresh and onLoadMore.
     */
    private void setAdapterData() {
        if (mTaskShareInfoDatas != null && mTaskShareInfoDatas.size() > 0) {
            mReminderIv.setVisibility(View.GONE);
            if (notifyState) {
                myAdapter = new MyAdapter(getActivity(), mTaskShareInfoDatas);
                mListView.setAdapter(myAdapter);
                mListView.setXListViewListener(this);
            } else {
                myAdapter.notifyDataSetChanged();
            }
        } else {
            mReminderIv.setVisibility(View.VISIBLE);
            mReminderIv.setImageResource(R.mipmap.loading_share_task_none);
            mReminderIv.setTag(NO_DATA);
            // An existing adapter is still notified, since its shared list may just have been
            // cleared.
            if (myAdapter != null) {
                myAdapter.notifyDataSetChanged();
            }
        }

        // The tab listeners are attached only here, after a response, so onClick runs only once
        // mShareTaskListManager exists.
        mListView.getmAllRl().setOnClickListener(this);
        mListView.getmWeekRankingRl().setOnClickListener(this);
        mListView.getmMonthRankingRl().setOnClickListener(this);
        mListView.getmTotalRankingRl().setOnClickListener(this);
    }

    /**
     * Opens the detail page for the given item
     */
    private void onItemCliCkData(final JiTaskPicAndShareInfoData bean) {
        Bundle bundle = new Bundle();
        // The detail URL is written into the item itself, built from the profile id, the item id
        // and the request type, before the item is parcelled for JiPicWebActivity.
        bean.setGourl("http://data.share-host.example/ShareUrl.ashx?uid=" + JiConfig.getProfilesId() + "&aid=" + bean.getId() + "&lbl=" + mTaskRequestType);
        bundle.putParcelable("picinfo", bean);

        // State 0 opens the detail page with reqtype 1 and any other state with reqtype 2; from is
        // always 2.
        if (bean.getState() == 0) {
            bundle.putInt("reqtype", 1);
        } else {
            bundle.putInt("reqtype", 2);
        }

        bundle.putInt("from", 2);
        bundle.putInt("sharetasktype", mTaskRequestType);
        Intent intent = new Intent(mContext, JiPicWebActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * The share task list request is made asynchronously
     */
    private void asyncTaskShareListReq(int state) {
        mUploadState = state;

        // Offline, no request is made and currentPage stays as it is: the offline image is tagged
        // NO_CONNECT so tapping it retries, and any pull indicator is stopped.
        if (!JiCommonUtils.isNetworkConnected(mContext)) {
            Toast.makeText(mContext, R.string.global_net_invalid, Toast.LENGTH_LONG).show();
            mReminderIv.setVisibility(View.VISIBLE);
            mReminderIv.setImageResource(R.mipmap.no_connect_web);
            mReminderIv.setTag(NO_CONNECT);
            onLoad();
            return;
        } else {
            if (mShareTaskListManager == null) {
                // The callbacks only package the result into a Message, so list work happens in
                // handleMessage on mHandler's thread. Only data and statepage are forwarded;
                // statepage becomes isLastPage.
                mShareTaskListManager = new JiTaskShareListManager(mContext, mTaskRequestType, new JiTaskShareListManager.OnShareTaskListListener() {
                    @Override
                    public void onSuccess(ArrayList<JiTaskPicAndShareInfoData> data, ArrayList<String> jiIndexData, ArrayList<Integer> jiUpstoptopicData, ArrayList<String> bannelpic, JiTaskPicAndShareInfoData jiSinglePicAndShareInfoData, int allpage, int statepage) {
                        final Message msg = Message.obtain();
                        msg.what = HANDLE_OK;
                        msg.obj = data;
                        msg.arg1 = statepage;
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onFailure(String errMsg) {
                        final Message msg = Message.obtain();
                        msg.what = HANDLE_ERROR;
                        msg.obj = errMsg;
                        mHandler.sendMessage(msg);
                    }
                });
            }
            // Load-more moves to the next page, while refresh and the initial load go back to page
            // 1. Example: on page 2 a load-more asks for page 3, and if it fails doHandleErr sets
            // currentPage back to 2.
            if (state == UPLOAD_DOWN) {
                currentPage = currentPage + 1;
            }
            if (state == UPLOAD_UP) {
                currentPage = 1;
            }
            if (state == UPLOAD_INIT) {
                currentPage = 1;
                // An initial load always replaces the rows, even after a load-more set notifyState
                // to false.
                notifyState = true;
            }
            mShareTaskListManager.setmPage(currentPage);
            mShareTaskListManager.shareTaskListRequest();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mShareTaskListManager != null) {
            // The pending request is cancelled here because its result handlers use the list
            // views.
            mShareTaskListManager.cancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Stops the refresh and load-more indicators
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }

    @Override
    public void onRefresh() {
        // Work is posted to mHandler rather than run inside the list's callback; a refresh returns
        // to page 1 and replaces the rows.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyState = true;
                if (tempTaskShareInfoDatas != null) {
                    tempTaskShareInfoDatas.clear();
                }
                asyncTaskShareListReq(UPLOAD_UP);
            }
        });
    }

    @Override
    public void onLoadMore() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Append mode adds the next page after the current rows. On the last page no
                // request is sent.
                notifyState = false;
                if (tempTaskShareInfoDatas != null) {
                    tempTaskShareInfoDatas.clear();
                }

                //Refresh when it is not the last page
                if (isLastPage != 1) {
                    asyncTaskShareListReq(UPLOAD_DOWN);
                }
            }
        });
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();
        // Each tab sets the manager's sort and marks itself; after the switch every click clears
        // the header and reloads from page 1, so the new order supplies its own pinned item.
        switch (id) {
            case R.id.share_task_all_rl:
                MobclickAgent.onEvent(mContext, "share_task_all");
                // mShareTaskListManager is non-null here because these listeners are set in
                // setAdapterData, which only runs after a request was made.
                mShareTaskListManager.setmSort(SORT_TYPE_DEFAULT);
                setTextSelect(1, 0, 0, 0);
                break;

            case R.id.share_task_week_ranking_rl:
                MobclickAgent.onEvent(mContext, "share_task_week_ranking");
                mShareTaskListManager.setmSort(SORT_TYPE_WEEK);
                setTextSelect(0, 1, 0, 0);
                break;

            case R.id.share_task_monthly_ranking_rl:
                MobclickAgent.onEvent(mContext, "share_task_month_ranking");
                mShareTaskListManager.setmSort(SORT_TYPE_MONTH);
                setTextSelect(0, 0, 1, 0);
                break;

            case R.id.share_task_total_ranking_rl:
                MobclickAgent.onEvent(mContext, "share_task_total_ranking");
                mShareTaskListManager.setmSort(SORT_TYPE_TOTAL);
                setTextSelect(0, 0, 0, 1);
                break;
        }
        mHeaderData = null;
        asyncTaskShareListReq(UPLOAD_INIT);
    }

    @OnItemClick(R.id.task_use_lv)
    void onClickListItem(int position) {
        // The flag is set before the page opens, so the onResume on return does not reload.
        isJumpOtherActivity = true;
        // Row 0 is the list header: it opens the pinned item if there is one and otherwise does
        // nothing. Data rows are shifted by one, so position 3 opens mTaskShareInfoDatas index 2.
        if (position == 0) {
            if (mHeaderData == null) {
                return;
            }
            onItemCliCkData(mHeaderData);
        } else {
            onItemCliCkData(mTaskShareInfoDatas.get(position - 1));
        }
    }

    @OnClick(R.id.task_item_no_iv)
    void onClickReminder() {
        try {
            // The tag is an Integer set by asyncTaskShareListReq or setAdapterData; an untagged
            // image unboxes null and throws, which the catch absorbs. NO_CONNECT retries the load,
            // while NO_DATA posts JiIndexData(1, 1) to other subscribers and closes the activity.
            int tag = (int) mReminderIv.getTag();
            if (tag == NO_CONNECT) {
                asyncTaskShareListReq(UPLOAD_INIT);
            } else {
                EventBus.getDefault().post(new JiIndexData(1, 1));
                getActivity().finish();
            }
        } catch (NullPointerException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Marks the selected sort tab as selected and bold
     *
     * @param tabAll
     * @param tabWeek
     * @param tabMonth
     * @param tabTotal
     */
    private void setTextSelect(int tabAll, int tabWeek, int tabMonth, int tabTotal) {
        // Every caller passes exactly one 1: that tab becomes selected and bold, and the rest are
        // unselected and normal.
        mListView.getTextViewAll().setSelected((tabAll == 1));
        mListView.getTextViewWeek().setSelected((tabWeek == 1));
        mListView.getTextViewMonth().setSelected((tabMonth == 1));
        mListView.getTextViewTotal().setSelected((tabTotal == 1));

        mListView.getTextViewAll().setTypeface(Typeface.defaultFromStyle((tabAll == 1) ? Typeface.BOLD : Typeface.NORMAL));
        mListView.getTextViewWeek().setTypeface(Typeface.defaultFromStyle((tabWeek == 1) ? Typeface.BOLD : Typeface.NORMAL));
        mListView.getTextViewMonth().setTypeface(Typeface.defaultFromStyle((tabMonth == 1) ? Typeface.BOLD : Typeface.NORMAL));
        mListView.getTextViewTotal().setTypeface(Typeface.defaultFromStyle((tabTotal == 1) ? Typeface.BOLD : Typeface.NORMAL));
    }


    /**
     * Adapter for the share task list
     */
    private class MyAdapter extends BaseAdapter {
        /**
         * Same list object as mTaskShareInfoDatas, so changes made by getAdapterData show after
         * notifyDataSetChanged.
         */
        private ArrayList<JiTaskPicAndShareInfoData> mDataList;
        private Context context;

        public MyAdapter(Context context, ArrayList<JiTaskPicAndShareInfoData> datas) {
            mDataList = datas;
            this.context = context;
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
            // The item's own id serves as the row id.
            return mDataList == null ? 0 : mDataList.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Child views are looked up once per inflated row and kept in a ViewHolder tag, so
            // recycled rows skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_task_share_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.title = (TextView) convertView.findViewById(R.id.task_share_title);
                viewHolder.logo = (ImageView) convertView.findViewById(R.id.task_share_icon_iv);
                viewHolder.shareCount = (TextView) convertView.findViewById(R.id.task_share_count_tv);
                viewHolder.shareTime = (TextView) convertView.findViewById(R.id.task_share_item_time_tv);
                viewHolder.istopIv = (ImageView) convertView.findViewById(R.id.task_share_istop_iv);
                viewHolder.price = (TextView) convertView.findViewById(R.id.task_share_money_tv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.title.setText(mDataList.get(position).getTitle());
            viewHolder.shareCount.setText(String.valueOf(mDataList.get(position).getNumber()));
            viewHolder.shareTime.setText(mDataList.get(position).getDate());

            //Show the price only when above one cent
            final float price = Float.parseFloat(mDataList.get(position).getPrice());
            // Example: price "3.5" shows the currency symbol followed by "3.50", while "0.005" is
            // not above 0.01 and leaves the text empty. The price string has to parse as a float.
            if (price > 0.01) {
                viewHolder.price.setText(getString(R.string.global_symbol) + String.format("%.2f", price));
            } else {
                viewHolder.price.setText("");
            }

            // Pinned rows show the pin icon in place of the date. Both visibilities are set on
            // every call because rows are recycled.
            if (mDataList.get(position).getIstop() == 1) {
                viewHolder.istopIv.setVisibility(View.VISIBLE);
                viewHolder.shareTime.setVisibility(View.GONE);
            } else {
                viewHolder.istopIv.setVisibility(View.GONE);
                viewHolder.shareTime.setVisibility(View.VISIBLE);
            }

            //Load the logo image
            Glide.with(context).load(mDataList.get(position).getLogo()).into(viewHolder.logo);

            return convertView;
        }

        /**
         * Holds one row's child views for reuse.
         */
        class ViewHolder {
            TextView title;
            ImageView logo;
            TextView shareCount;
            TextView shareTime;

            ImageView istopIv;
            //Money
            TextView price;
        }
    }

    /**
     * Stores the page and the last-page flag and rebuilds the rows, then stops the pull indicators
     * unless this was an initial load.
     */
    private void doHandleOK(final Message msg) {
        Bundle data;
        if (msg != null) {
            data = msg.getData();
            if (data != null) {
                // msg.obj holds the data list put there by onSuccess, and arg1 holds statepage.
                tempTaskShareInfoDatas = (ArrayList<JiTaskPicAndShareInfoData>) msg.obj;
                isLastPage = msg.arg1;
                getAdapterData();
                setAdapterData();
                if (mUploadState != UPLOAD_INIT) {
                    onLoad();
                }
            }
        }
    }

    private void doHandleErr(final String msgError) {
        // On failure the current rows are shown again, or the no-data image if there are none.
        setAdapterData();
        if (mUploadState == UPLOAD_DOWN) {
            // Undoes the increment made in asyncTaskShareListReq, so the next load-more asks for
            // the same page.
            currentPage--;
        }
        if (mUploadState != UPLOAD_INIT) {
            onLoad();
        }
        // Shows the server's message when there is one, else a generic try-again text.
        if (!TextUtils.isEmpty(msgError)) {
            Toast.makeText(mContext, msgError, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, R.string.global_try_again, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles request results on the main thread
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            // Message codes other than HANDLE_OK and HANDLE_ERROR are ignored.
            switch (msg.what) {
                case HANDLE_OK:
                    doHandleOK(msg);
                    break;
                case HANDLE_ERROR:
                    doHandleErr((String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };
}
