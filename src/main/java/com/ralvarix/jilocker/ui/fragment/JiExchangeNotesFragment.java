/*
 * Shows one kind of exchange record, picked by the type given to getInstance, as a list that grows
 * page by page. asyncExchangeListReq records why it was called, sets the page and asks
 * JiExchangeListManager for it. The manager's callbacks wrap the reply in a Message, and mHandler
 * passes it to doHandleOK or doHandleErr, which update mListDatas and the views. mNotifyState
 * decides whether a reply replaces the rows (first load, refresh) or is appended (load-more), and
 * each reply's last-page flag decides whether load-more is still offered. With no network or no
 * rows a reminder image shows, and its tag decides what a tap does.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.data.JiExchangeListData;
import com.ralvarix.jilocker.data.JiIndexData;
import com.ralvarix.jilocker.request.JiExchangeListManager;
import com.ralvarix.jilocker.ui.activity.JiExchangeDetailActivity;
import com.ralvarix.jilocker.ui.view.JiPollToRefreshListView;
import com.ralvarix.jilocker.utils.JiCommonUtils;
import com.ralvarix.jilocker.utils.JiLog;
import com.lidroid.xutils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * One page of the exchange records (0 all, 1 in progress, 2 finished), paged with pull-to-refresh
 * and load-more. A row opens the record's detail.
 */
public class JiExchangeNotesFragment extends Fragment implements JiPollToRefreshListView.IXListViewListener {
    private static final String TAG = JiExchangeNotesFragment.class.getSimpleName();

    /**
     * The what codes of the messages that the manager's callbacks send to mHandler.
     */
    private static final int HANDLE_OK = 0;
    private static final int HANDLE_ERROR = -1;
    /**
     * Tags set on the reminder image: NO_CONNECT makes a tap retry the first load, and NO_DATA
     * makes it leave this screen.
     */
    private static final int NO_DATA = 1;
    private static final int NO_CONNECT = 2;

    /**
     * Why the latest request was made: first load, pull-to-refresh or load-more. Load-more moves
     * the page forward, and a failed load-more moves it back. The first load runs no list spinner,
     * so doHandleOK stops spinners only for the other two.
     */
    private static final int UPLOAD_INIT = 0;
    private static final int UPLOAD_UP = 1;
    private static final int UPLOAD_DOWN = 2;

    private Context mContext;
    private JiPollToRefreshListView mListView;
    private ImageView mReminderIv;

    /**
     * Record type, given to the manager once, when the manager is first made.
     */
    private int mRequestType;
    private int mUploadState;
    /**
     * The 1-based page sent with the next request.
     */
    private int mCurrentPage;
    /**
     * The comp value of the last reply; 1 means no page follows, which hides the footer and makes
     * load-more do nothing.
     */
    private int mIsLastPage;
    // True: the next result replaces the list; false: it is appended.
    private boolean mNotifyState;
    // The balance of the last reply; the detail screen shows it.
    private String mBal;

    private ArrayList<JiExchangeListData> mListDatas;
    private JiExchangeListManager mListManager;
    private MyAdapter mAdapter;

    /**
     * Bound to the looper of the thread that builds the fragment, so replies are applied to
     * mListDatas and the views there, whatever thread the manager calls back on.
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
            }
        }
    };

    /**
     * The type is kept in the arguments Bundle, which the system keeps when it recreates the
     * fragment. onCreate reads it back, and a fragment made without arguments keeps type 0.
     */
    public static Fragment getInstance(int requestType) {
        JiExchangeNotesFragment f = new JiExchangeNotesFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("requesttype", requestType);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity, used as the context for toasts, the manager and the row layouts.
        mContext = getActivity();
        if (getArguments() != null) {
            mRequestType = getArguments().getInt("requesttype");
        }
        mListDatas = new ArrayList<JiExchangeListData>();
        // Start on page 1, replacing the rows.
        mCurrentPage = 1;
        mNotifyState = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exchange_notes, container, false);
        mListView = (JiPollToRefreshListView) view.findViewById(R.id.exchange_notes_lv);
        mReminderIv = (ImageView) view.findViewById(R.id.exchange_notes_no_iv);
        mListView.setPullLoadEnable(true);
        mListView.setHeaderHide();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pull header takes position 0.
                int i = position - mListView.getHeaderViewsCount();
                // Taps on the header or the load-more footer give an index outside the rows and
                // are ignored.
                if (i >= 0 && i < mListDatas.size()) {
                    intentToDetail(mListDatas.get(i));
                }
            }
        });
        mReminderIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before any tag is set does nothing.
                Object tag = mReminderIv.getTag();
                if (tag != null && (Integer) tag == NO_CONNECT) {
                    asyncExchangeListReq(UPLOAD_INIT);
                } else if (tag != null) {
                    // No records yet: the shop tab of the main screen is where they come from.
                    EventBus.getDefault().post(new JiIndexData(3, 0));
                    getActivity().finish();
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page timing for the analytics library; onPause ends it.
        MobclickAgent.onPageStart(TAG);
        // Each resume reloads from page 1 and replaces the rows. A page that is not visible does
        // not make a request.
        if (isVisible()) {
            asyncExchangeListReq(UPLOAD_INIT);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The manager is cancelled along with the views, since a reply would be applied to
        // mListView and mReminderIv.
        if (mListManager != null) {
            mListManager.cancel();
        }
    }

    private void intentToDetail(JiExchangeListData data) {
        // The detail screen gets the record as a Parcelable and the balance from the reply that
        // filled the list.
        Intent intent = new Intent(mContext, JiExchangeDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("detail_data", data);
        bundle.putString("bal", mBal);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void doHandleOK(Message msg) {
        // msg.obj is the list from onSuccess and may be null; a null list adds nothing.
        ArrayList<JiExchangeListData> datas = (ArrayList<JiExchangeListData>) msg.obj;
        if (mNotifyState) {
            // In replace mode the old rows go first, so an empty or null reply leaves no rows and
            // shows the no-data image.
            mListDatas.clear();
        }
        if (datas != null) {
            mListDatas.addAll(datas);
        }
        mIsLastPage = msg.arg1;
        // Example: comp 0 after page 1 keeps the footer, so load-more can ask for page 2.
        if (mIsLastPage == 1) {
            mListView.setFooterHide();
        } else {
            mListView.setFooterShow();
        }
        setAdapterData();
        if (mUploadState != UPLOAD_INIT) {
            onLoad();
        }
    }

    private void doHandleErr(String errMsg) {
        if (!TextUtils.isEmpty(errMsg)) {
            Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, R.string.global_try_again, Toast.LENGTH_SHORT).show();
        }
        // A failed page is asked for again by the next load-more.
        if (mUploadState == UPLOAD_DOWN && mCurrentPage > 1) {
            // Example: load-more raised the page from 2 to 3; on failure it drops back to 2, so
            // the next load-more asks for 3 again.
            mCurrentPage--;
        }
        // The rows are redrawn even on failure, so a list that is still empty shows the no-data
        // image, and a tap on it leaves for the shop.
        setAdapterData();
        onLoad();
    }

    /**
     * Replace mode sets a new adapter and registers this fragment as the list's listener; an
     * append only notifies the adapter. Registration happens only here, so pull-to-refresh and
     * load-more call back only after a first non-empty result.
     */
    private void setAdapterData() {
        if (mListDatas.size() > 0) {
            mReminderIv.setVisibility(View.GONE);
            if (mAdapter == null || mNotifyState) {
                mAdapter = new MyAdapter();
                mListView.setAdapter(mAdapter);
                mListView.setXListViewListener(this);
            } else {
                mAdapter.notifyDataSetChanged();
            }
        } else {
            mReminderIv.setVisibility(View.VISIBLE);
            mReminderIv.setImageResource(R.mipmap.loading_shop_none);
            mReminderIv.setTag(NO_DATA);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Ends both the pull spinner and the load-more spinner. It is called whenever a request ends
     * or cannot start.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }

    private void asyncExchangeListReq(int uploadState) {
        mUploadState = uploadState;
        // When offline, the no-connect image is shown and a tap on it retries the first load. The
        // page and the rows stay as they were.
        if (!JiCommonUtils.isNetworkConnected(mContext)) {
            Toast.makeText(mContext, R.string.global_net_invalid, Toast.LENGTH_LONG).show();
            mReminderIv.setVisibility(View.VISIBLE);
            mReminderIv.setImageResource(R.mipmap.no_connect_web);
            mReminderIv.setTag(NO_CONNECT);
            onLoad();
            return;
        }
        // The manager is made once, with the type and the callbacks, and is then reused; each
        // request only sets its page before req.
        if (mListManager == null) {
            mListManager = new JiExchangeListManager(mContext, mRequestType,
                    new JiExchangeListManager.onExchangeDetailListener() {
                        @Override
                        public void onSuccess(ArrayList<JiExchangeListData> detailDatas, String bal, int comp) {
                            // The balance is stored at once, while the rows go to mHandler in a
                            // Message with comp in arg1.
                            mBal = bal;
                            Message msg = Message.obtain();
                            msg.what = HANDLE_OK;
                            msg.obj = detailDatas;
                            msg.arg1 = comp;
                            mHandler.sendMessage(msg);
                        }

                        @Override
                        public void onFailure(String errMsg) {
                            Message msg = Message.obtain();
                            msg.what = HANDLE_ERROR;
                            msg.obj = errMsg;
                            mHandler.sendMessage(msg);
                        }
                    });
        }
        // Load-more asks for the next page in append mode, which onLoadMore sets. Anything else
        // goes back to page 1 in replace mode: for example, page 3 after two load-mores becomes
        // page 1 on refresh.
        if (uploadState == UPLOAD_DOWN) {
            mCurrentPage++;
        } else {
            mCurrentPage = 1;
            mNotifyState = true;
        }
        mListManager.setCurrentPage(mCurrentPage);
        mListManager.req();
    }

    @Override
    public void onRefresh() {
        // Posted, so the request starts on mHandler's looper after the list's callback has
        // returned.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                asyncExchangeListReq(UPLOAD_UP);
            }
        });
    }

    @Override
    public void onLoadMore() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // On the last page, load-more only stops its spinner. Otherwise append mode is set
                // before the request, so the reply is added after the existing rows.
                if (mIsLastPage != 1) {
                    mNotifyState = false;
                    asyncExchangeListReq(UPLOAD_DOWN);
                } else {
                    onLoad();
                }
            }
        });
    }

    /**
     * Reads mListDatas directly, so it always shows the current rows. If BitmapUtils cannot be
     * made, it stays null and every row shows the default icon.
     */
    private class MyAdapter extends BaseAdapter {
        private BitmapUtils bitmapUtils;

        MyAdapter() {
            try {
                bitmapUtils = new BitmapUtils(mContext);
            } catch (Exception e) {
                JiLog.key(TAG, "bitmap util exception");
            }
        }

        @Override
        public int getCount() {
            return mListDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mListDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the record's oid.
            return mListDatas.get(position).getOid();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_exchange_notes_item, parent, false);
                holder = new ViewHolder();
                holder.logo = (ImageView) convertView.findViewById(R.id.exchange_notes_icon_iv);
                holder.title = (TextView) convertView.findViewById(R.id.exchange_notes_title_tv);
                holder.time = (TextView) convertView.findViewById(R.id.exchange_notes_time_tv);
                holder.price = (TextView) convertView.findViewById(R.id.exchange_notes_price_tv);
                holder.state = (TextView) convertView.findViewById(R.id.exchange_notes_state_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            JiExchangeListData data = mListDatas.get(position);
            if (bitmapUtils != null && !TextUtils.isEmpty(data.getLogo())) {
                bitmapUtils.display(holder.logo, data.getLogo());
            } else {
                holder.logo.setImageResource(R.mipmap.default_app_icon);
            }
            holder.title.setText(data.getTitle());
            // dt is the record's age in ms, as the detail screen reads it.
            holder.time.setText(JiCommonUtils.formatTime(System.currentTimeMillis() - data.getDt(),
                    "yyyy-MM-dd HH:mm"));
            // The amount is the unit price times the count, or the price alone when the count is 0.
            try {
                // Example: price "2.5" with count 4 shows "-10.00", and with count 0 shows
                // "-2.50". A price that does not parse leaves the text empty.
                float price = Float.parseFloat(data.getPrice());
                if (data.getNum() != 0) {
                    price = price * data.getNum();
                }
                holder.price.setText("-" + String.format("%.2f", price));
            } catch (Exception e) {
                holder.price.setText("");
                JiLog.error(TAG, "translate float error");
            }
            // States -1 to 3 each have a string; any other state leaves the text blank.
            switch (data.getState()) {
                case -1:
                    holder.state.setText(R.string.exchange_wait0);
                    break;
                case 0:
                    holder.state.setText(R.string.exchange_wait1);
                    break;
                case 1:
                    holder.state.setText(R.string.exchange_wait2);
                    break;
                case 2:
                    holder.state.setText(R.string.exchange_wait3);
                    break;
                case 3:
                    holder.state.setText(R.string.exchange_wait4);
                    break;
                default:
                    holder.state.setText("");
                    break;
            }
            return convertView;
        }

        class ViewHolder {
            ImageView logo;
            TextView title;
            TextView time;
            TextView price;
            TextView state;
        }
    }
}
