/*
 * Shows one paged list of task picture entries for a request type given at creation, fetching
 * pages through JiTaskPicListManager and showing a reminder image when the list is empty or the
 * network is down. Loads start on resume, on an EventBus string "1", on a tap of the no-network
 * reminder, and on an idle scroll that stops at the bottom while moving down. The manager's
 * callbacks post results to mHandler, which merges them into mTaskPicInfoDatas. mNotifyState
 * chooses between replacing and appending, mCurrentPage holds the page to ask for, and mIsLastPage
 * decides whether the loading footer shows. The adapter holds the same list object, so merges
 * appear through notifyDataSetChanged.
 */
package com.ralvarix.jilocker.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.data.JiTaskPicAndShareInfoData;
import com.ralvarix.jilocker.request.JiTaskPicListManager;
import com.ralvarix.jilocker.ui.activity.JiPicWebActivity;
import com.ralvarix.jilocker.ui.activity.JiTaskShareListActivity;
import com.ralvarix.jilocker.ui.view.DividerItemDecoration;
import com.ralvarix.jilocker.utils.JiCommonUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class TaskPicItemFragment extends Fragment {

    private final static String TAG = TaskPicItemFragment.class.getSimpleName();
    @Bind(R.id.tasklist_rv)
    RecyclerView mRecyclerView;
    @Bind(R.id.task_item_no_iv)
    ImageView mReminderIv;
    private Context mContext;
    /**
     * Read from the "requesttype" argument; passed to the list manager, used to pick the
     * empty-state image (1 to 4) and forwarded to JiPicWebActivity.
     */
    private int mTaskRequestType;
    private JiTaskPicListManager mPicListManager;
    private ArrayList<JiTaskPicAndShareInfoData> mTaskPicInfoDatas;
    /**
     * The page most recently unpacked from a handler message; doHandleOK copies its entries into
     * mTaskPicInfoDatas.
     */
    private ArrayList<JiTaskPicAndShareInfoData> mTempTaskPicInfoDatas;
    //上一页还是下一页
    private static final int UPLOAD_INIT = 0;
    /**
     * UPLOAD_DOWN advances mCurrentPage before the request, UPLOAD_INIT resets it to 1.
     */
    private static final int UPLOAD_DOWN = 2;

    private static final int HANDLE_OK = 0;
    private static final int HANDLE_ERROR = -1;

    /**
     * Stored as the reminder image's tag; onClickReminder reads it to choose between retrying and
     * leaving the screen.
     */
    private static final int NO_DATA = 1;
    private static final int NO_CONNECT = 2;

    /**
     * Page number sent to the manager, starting at 1.
     */
    private int mCurrentPage;
    private ShareListAdapter mAdapter;
    /**
     * 1表示最后一页，否则为0，是否是最后一页，判断Footer显示与否
     */
    private int mIsLastPage;
    /**
     * True means the next successful result replaces the list (first load or refresh); false means
     * it is appended (load-more).
     */
    private boolean mNotifyState;

    @OnClick(R.id.task_item_no_iv)
    void onClickReminder() {
        // With the NO_CONNECT tag a tap retries page 1; with NO_DATA it opens
        // JiTaskShareListActivity and finishes the host. The catch covers a tap before any tag was
        // set, since unboxing a null Integer throws NullPointerException.
        try {
            if ((Integer) mReminderIv.getTag() == NO_CONNECT)
                asyncTaskPicList(UPLOAD_INIT);
            else {
                startActivity(new Intent(mContext, JiTaskShareListActivity.class));
                getActivity().finish();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unpacks the page and its last-page flag, clears the list first when mNotifyState is set,
     * appends the page, then decides the footer: hidden when comp is 1 or the last row is already
     * fully visible, shown otherwise.
     */
    private void doHandleOK(Message msg) {
        if (null != msg) {
            Bundle bundle = msg.getData();
            if (null != bundle) {
                mTempTaskPicInfoDatas = bundle.getParcelableArrayList("taskpiclist");
                mIsLastPage = bundle.getInt("comp");
                // Dropping the old rows here keeps a refresh from mixing the old and new first
                // pages.
                if (mNotifyState) mTaskPicInfoDatas.clear();
                if (mTempTaskPicInfoDatas != null && mTempTaskPicInfoDatas.size() > 0) {
                    for (int i = 0; i < mTempTaskPicInfoDatas.size(); i++) {
                        mTaskPicInfoDatas.add(mTempTaskPicInfoDatas.get(i));
                    }
                }
                // comp 1 marks the final page, so no loading row is needed.
                if (mIsLastPage == 1) {
                    mAdapter.setHasFooter(false);
                } else {
                    mAdapter.setHasFooter(true);
                }

                if (isLastVisibleItem()) {
                    mAdapter.setHasFooter(false);
                }
                setAdapterData();
            }
        }
    }

    /**
     * Shows the server message, or global_try_again when it is null or empty, then redraws so an
     * empty list brings up the reminder.
     */
    private void doHandleErr(String errMsg) {
        if (!TextUtils.isEmpty(errMsg)) {
            Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, R.string.global_try_again, Toast.LENGTH_SHORT).show();
        }
        // A failed next page is asked for again by the next load-more.
        if (!mNotifyState) {
            mCurrentPage--;
        }
        setAdapterData();
    }

    /**
     * Handle the process results
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The Handler was created on the thread that constructed the fragment, so both
            // callbacks' list and view changes run on that thread.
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

    /**
     * 储存信息，标记显示界面
     */
    public static TaskPicItemFragment getInstance(int taskReqType) {
        TaskPicItemFragment fragment = new TaskPicItemFragment();
        Bundle bundle = new Bundle();
        // The request type travels in the arguments bundle, which init reads back in onCreate.
        bundle.putInt("requesttype", taskReqType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init runs before onCreateView, so the list and page state exist when initView builds the
        // adapter.
        init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_item_task_recyclerview, container, false);
        ButterKnife.bind(this, v);
        initView();
        return v;
    }

    private void init() {
        mTaskRequestType = getArguments().getInt("requesttype");
        mContext = getActivity();
        // Paired with unregister in onDestroy; String events then arrive through
        // onEventMainThread.
        EventBus.getDefault().register(this);
        mTaskPicInfoDatas = new ArrayList<>();
        mCurrentPage = 1;
        mNotifyState = true;
    }

    private void initView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter shares mTaskPicInfoDatas by reference, so doHandleOK only has to notify it
        // after editing the list.
        mAdapter = new ShareListAdapter(getActivity(), mTaskPicInfoDatas);
        mAdapter.setHasFooter(false);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        // Load-more fires only when scrolling stops, the last completely visible position is the
        // final adapter item, and the latest scroll step went down.
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            boolean isSlidingToLast = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // 当不滚动时
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //获取最后一个完全显示的itemposition
                    int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
                    int totalItemCount = manager.getItemCount();

                    // 判断是否滚动到底部，并且是向下滚动
                    if (isSlidingToLast && lastVisibleItem + 1 == totalItemCount) {
                        // Marks the next result as an append and drops the previous page; on the
                        // final page it returns before any request.
                        mNotifyState = false;
                        if (mTempTaskPicInfoDatas != null) mTempTaskPicInfoDatas.clear();
                        if (mIsLastPage == 1) return;
                        asyncTaskPicList(UPLOAD_DOWN);
                        // The footer turns on after the request is sent, so the loading row shows
                        // while the page is fetched.
                        mAdapter.setHasFooter(true);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //dy大于0表示，向下滚动
                if (dy > 0) {
                    isSlidingToLast = true;
                } else {
                    isSlidingToLast = false;
                }

            }
        });
    }

    /**
     * True when the final adapter position is completely visible; with an empty list the position
     * is -1 and the count 0, so it also returns true.
     */
    private boolean isLastVisibleItem() {
        LinearLayoutManager manager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
        int totalItemCount = manager.getItemCount();
        return lastVisibleItem + 1 == totalItemCount;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume while visible reloads page 1 and replaces the list.
        if (isVisible()) {
            mNotifyState = true;
            asyncTaskPicList(UPLOAD_INIT);
        }
    }

    /**
     * 接收领取图片之后广播，更新接口
     */
    public void onEventMainThread(String type) {
        // Only the string "1" reloads; other strings are ignored.
        if (type != null && type.equals("1")) {
            asyncTaskPicList(UPLOAD_INIT);
        }
    }

    /**
     * 适配器适配信息 无数据时，显示无数据界面
     */
    private void setAdapterData() {
        // A non-empty list hides the reminder; an empty one shows it tagged NO_DATA, with an image
        // picked by request type 1 to 4, while other types keep the current image.
        if (mTaskPicInfoDatas != null && mTaskPicInfoDatas.size() > 0) {
            mReminderIv.setVisibility(View.GONE);
            mAdapter.notifyDataSetChanged();
        } else {
            mReminderIv.setVisibility(View.VISIBLE);
            mReminderIv.setTag(NO_DATA);
            mAdapter.notifyDataSetChanged();
            switch (mTaskRequestType) {
                case 1:
                    mReminderIv.setImageResource(R.mipmap.loading_pic_task_undo);
                    break;
                case 2:
                    mReminderIv.setImageResource(R.mipmap.loading_pic_task_doing);
                    break;
                case 3:
                    mReminderIv.setImageResource(R.mipmap.loading_pic_task_check);
                    break;
                case 4:
                    mReminderIv.setImageResource(R.mipmap.loading_pic_task_done);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Update Task list
     */
    private void asyncTaskPicList(int uploadState) {
        //判断网络情况
        if (!JiCommonUtils.isNetworkConnected(mContext)) {
            // Offline, no request is sent and mCurrentPage stays as it was; the reminder is tagged
            // NO_CONNECT so a tap retries.
            Toast.makeText(mContext, R.string.global_net_invalid, Toast.LENGTH_LONG).show();
            mReminderIv.setVisibility(View.VISIBLE);
            mReminderIv.setImageResource(R.mipmap.no_connect_web);
            mReminderIv.setTag(NO_CONNECT);
        } else {
            //请求后，设置显示
            if (null == mPicListManager)
                mPicListManager = new JiTaskPicListManager(mContext, mTaskRequestType, new JiTaskPicListManager.OnTaskPicListListener() {

                    @Override
                    public void onFailure(String message) {
                        // Both callbacks hand their data to mHandler rather than touching views or
                        // the list themselves.
                        Message msg = new Message();
                        msg.what = HANDLE_ERROR;
                        msg.obj = message;
                        mHandler.sendMessage(msg);

                    }

                    @Override
                    public void onSuccess(ArrayList<JiTaskPicAndShareInfoData> taskPicInfoDatas, int comp) {
                        Message msg = new Message();
                        msg.what = HANDLE_OK;
                        Bundle bundle = new Bundle();
                        // These keys must match the ones doHandleOK reads.
                        bundle.putParcelableArrayList("taskpiclist", taskPicInfoDatas);
                        bundle.putInt("comp", comp);
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    }
                });
            // The page moves before the request; doHandleErr moves it back when the next page
            // fails.
            if (uploadState == UPLOAD_DOWN) {
                mCurrentPage++;
            }
            // A first load or refresh restarts at page 1 and marks the result as a replace.
            if (uploadState == UPLOAD_INIT) {
                mCurrentPage = 1;
                mNotifyState = true;
            }
            // The manager is built once with its listener and reused. Example: after page 1,
            // load-more sends page 2; if that fails, doHandleErr moves back to 1, so the next
            // load-more asks for 2 again.
            mPicListManager.setmPage(mCurrentPage);
            mPicListManager.req();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 取消request
        if (mPicListManager != null) {
            // Stops a pending request when the view goes away; the manager and its listener stay
            // for the next view.
            mPicListManager.cancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 分享图片列表适配器
     */
    public class ShareListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ArrayList<JiTaskPicAndShareInfoData> mDataList;

        private final LayoutInflater mLayoutInflater;

        private final Context mContext;

        /**
         * When true, one extra row sits at position mDataList.size() for the loading footer.
         */
        private boolean hasFooter;
        /**
         * 0代表普通的item
         * 1代表Footeriten
         */
        private static final int TYPE_ITEM = 0;
        private static final int TYPE_FOOTER = 1;

        /**
         * This constructor leaves mDataList null, for which getItemCount reports 0.
         */
        public ShareListAdapter(Context context) {
            mContext = context;
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemViewType(int position) {
            // The footer is the position just past the data: 5 rows with a footer give items at 0
            // to 4 and the footer at 5.
            if (position == mDataList.size() && hasFooter) {
                return TYPE_FOOTER;
            } else {
                return TYPE_ITEM;
            }

        }

        public ShareListAdapter(Context context, ArrayList<JiTaskPicAndShareInfoData> mData) {
            mDataList = mData;
            mContext = context;
            mLayoutInflater = LayoutInflater.from(context);

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            if (viewType == TYPE_FOOTER) {
                View view = mLayoutInflater.inflate(R.layout.polltorefresh_footer, parent, false);
                holder = new FooterViewHolder(view);
            } else {
                holder = new ShareListHolder(mLayoutInflater.inflate(R.layout.fragment_task_list_item, parent, false));
            }
            return holder;
        }

        public class FooterViewHolder extends RecyclerView.ViewHolder {

            @Bind(R.id.polltorefresh_footer_progressbar)
            ProgressBar mProgressBar;
            @Bind(R.id.polltorefresh_footer_hint_textview)
            TextView mTextView;

            FooterViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Footer holders carry no data, so only row holders are filled.
            if (holder instanceof ShareListHolder) {
                ShareListHolder shareListHolder = (ShareListHolder) holder;
                shareListHolder.mTitle2.setText(mDataList.get(position).getTitle());
                shareListHolder.mMessage1.setText(mDataList.get(position).getFtitle());
                shareListHolder.mTitle.setText(R.string.task_reward_balance);
                // The price string is parsed as a float and shown with two decimals after the
                // currency symbol, so "3.5" shows as the symbol and 3.50; a non-numeric price
                // throws NumberFormatException here.
                shareListHolder.mAllMoney.setText(getString(R.string.global_symbol) + String.format("%.2f", Float.parseFloat(mDataList.get(position).getPrice())));
                // Glide tied to mContext follows that context's lifecycle for the image load.
                Glide.with(mContext)
                        .load(mDataList.get(position).getLogo())
                        .into(shareListHolder.mLogo);
            }
        }

        public class ShareListHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            @Bind(R.id.task_doing_balance_text_tv)
            TextView mTitle;
            @Bind(R.id.task_doing_icon_iv)
            ImageView mLogo;
            @Bind(R.id.task_doing_title)
            TextView mTitle2;
            @Bind(R.id.task_doing_message)
            TextView mMessage1;
            @Bind(R.id.task_doing_message2)
            TextView mMessage2;
            @Bind(R.id.task_doing_message3)
            TextView mMessage3;
            @Bind(R.id.task_doing_balance_tv)
            TextView mAllMoney;
            @Bind(R.id.task_item_data_ll)
            LinearLayout mLayout;

            ShareListHolder(View view) {
                super(view);
                ButterKnife.bind(this, view);
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // getPosition() indexes mTaskPicInfoDatas, the same list the adapter shows; only
                // row holders get this listener, never the footer.
                bundle.putParcelable("picinfo", mTaskPicInfoDatas.get(getPosition()));
                bundle.putInt("reqtype", mTaskRequestType);
                bundle.putInt("from", 1);
                Intent intent = new Intent(mContext, JiPicWebActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }

        @Override
        public int getItemCount() {
            // Data count plus one when the footer is on; a null list gives 0 even with the footer
            // on.
            return mDataList == null ? 0 : mDataList.size() + (hasFooter ? 1 : 0);
        }

        public boolean isHasFooter() {
            return hasFooter;
        }

        public void setHasFooter(boolean hasFooter) {
            // Notifies only on a real change, so repeated calls with the same value redraw
            // nothing.
            if (this.hasFooter != hasFooter) {
                this.hasFooter = hasFooter;
                this.notifyDataSetChanged();
            }
        }
    }
}
