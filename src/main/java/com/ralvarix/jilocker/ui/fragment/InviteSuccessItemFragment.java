/*
 * Shows a paged list of successful invites fetched through JiInviteItemManager. Loading restarts
 * at page 1 on resume while visible, on the EventBus string "3" and on a reminder-image tap after
 * a connection failure; scrolling to the end fetches the next page. The manager's callbacks are
 * turned into Handler messages, so doHandlerOk or doHandlerError update the list and views on the
 * handler's thread. mNotifyState, shared by these steps, decides whether a response replaces the
 * list or is appended to it. The reminder image serves as both the empty-list and the no-network
 * indicator, and its tag tells the tap handler which one it shows.
 */
package com.ralvarix.jilocker.ui.fragment;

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

import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.data.JiInviteSuccessData;
import com.ralvarix.jilocker.request.JiInviteItemManager;
import com.ralvarix.jilocker.ui.view.JiPollToRefreshListView;
import com.ralvarix.jilocker.utils.JiCommonUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class InviteSuccessItemFragment extends Fragment implements JiPollToRefreshListView.IXListViewListener {

    private static final String TAG = InviteSuccessItemFragment.class.getSimpleName();
    @Bind(R.id.invite_sucindir_getmoney_lv)
    JiPollToRefreshListView mListView;
    @Bind(R.id.invite_earn_money)
    TextView mEarnMoney;
    @Bind(R.id.invite_success_item_no_iv)
    ImageView mReminderIv;
    /**
     * Tag values put on mReminderIv so a tap can tell an empty list from a lost connection.
     */
    private static final int NO_DATA = 1;
    private static final int NO_CONNECT = 2;
    private MyAdapter mMyAdapter;
    private JiInviteItemManager mInviteItemManager;
    //mRequestType类型:
    // 0,显示金额;
    // 1,不显示金额;
    private int mRequestType;
    //刷新加载上拉，是否改变当前列表数据标识
    private boolean mNotifyState;
    /**
     * Page to request next: set to 1 by initial and refresh loads, raised by one for load more.
     */
    private int mCurrentPage;
    /**
     * Passed to the adapter by reference, so it is changed in place and an append only needs
     * notifyDataSetChanged.
     */
    private ArrayList<JiInviteSuccessData> mInviteSuccessDatas;
    private ArrayList<JiInviteSuccessData> mTempInviteSuccessDatas;
    //上传状态;
    //0,初始刷新;
    //1,下拉刷新;
    //2,上拉加载;
    private static final int UPLOAD_INIT = 0, UPLOAD_UP = 1, UPLOAD_DOWN = 2;
    /**
     * Message.what codes sent by the manager listener in reqSuccessInvite.
     */
    private static final int HANDLE_ERROR = -1;
    private static final int HANDLE_OK = 0;

    @OnClick(R.id.invite_success_item_no_iv)
    void onClickInviteSuccess() {

        try {
            // Before any tag is set, getTag returns null and unboxing it throws
            // NullPointerException, which is caught so the tap does nothing; a NO_DATA tag closes
            // the activity.
            if ((Integer) mReminderIv.getTag() == NO_CONNECT) {
                reqSuccessInvite(UPLOAD_INIT);
            } else {
                getActivity().finish();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }


    }

    /**
     * Built without a Looper, it is bound to the thread that constructs the fragment; manager
     * callbacks send messages here so views are touched only on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLE_ERROR:
                    doHandlerError((String) msg.obj);
                    break;
                case HANDLE_OK:
                    doHandlerOk(msg);
                    break;
                default:
                    break;
            }


        }
    };

    private void doHandlerOk(Message msg) {
        Bundle bundle = msg.getData();
        if (bundle != null) {
            // The key must match the one used in onSuccess.
            mTempInviteSuccessDatas = bundle.getParcelableArrayList("invite_list");
            if (mNotifyState)
                mInviteSuccessDatas.clear();
            if (mTempInviteSuccessDatas != null && mTempInviteSuccessDatas.size() > 0) {
                for (int i = 0; i < mTempInviteSuccessDatas.size(); i++) {
                    mInviteSuccessDatas.add(mTempInviteSuccessDatas.get(i));
                }
            }
            // arg1 carries isLastPage from onSuccess: 1 hides the load-more footer and any other
            // value shows it.
            if (msg.arg1 == 1) {
                mListView.setFooterHide();
            } else {
                mListView.setFooterShow();
            }
            setAdapterData();
            // Stops both indicators, since the response may come from either a refresh or a load
            // more.
            onLoad();

        }
    }


    private void doHandlerError(String errMsg) {
        // The toast is shown only while the fragment is attached to an activity that is not
        // finishing.
        if (!TextUtils.isEmpty(errMsg) && getActivity() != null && !getActivity().isFinishing()) {
            Toast.makeText(getActivity(), errMsg,
                    Toast.LENGTH_SHORT)
                    .show();
        }
        // A failed load-more did not fetch its page, so the next attempt asks for it again.
        if (!mNotifyState) {
            mCurrentPage--;
        }
        setAdapterData();
        onLoad();
    }

    private void setAdapterData() {

        if (mInviteSuccessDatas != null && mInviteSuccessDatas.size() > 0) {
            mReminderIv.setVisibility(View.GONE);
            // A replacing response installs a new adapter and attaches the list listener; load
            // more can only start after this branch has run once, which ensures mMyAdapter exists
            // when an append reaches the else branch.
            if (mNotifyState) {
                mMyAdapter = new MyAdapter(mInviteSuccessDatas);
                mListView.setAdapter(mMyAdapter);
                mListView.setXListViewListener(this);
            } else {
                mMyAdapter.notifyDataSetChanged();
            }
        } else {
            // An empty list shows the no-data image and tags it NO_DATA, so a tap then closes the
            // activity.
            mReminderIv.setVisibility(View.VISIBLE);
            mReminderIv.setImageResource(R.mipmap.loading_invite_none);
            mReminderIv.setTag(NO_DATA);
            if (mMyAdapter != null)
                mMyAdapter.notifyDataSetChanged();
        }
    }


    /**
     * The request type goes into the arguments so getDataAndInit can read it when the fragment is
     * recreated.
     */
    public static InviteSuccessItemFragment getInstance(int requestType) {
        InviteSuccessItemFragment f = new InviteSuccessItemFragment();
        Bundle args = new Bundle();
        args.putInt("requesttype", requestType);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getDataAndInit();

    }

    /**
     * get data and init
     */
    private void getDataAndInit() {
        // getArguments is null unless the fragment came from getInstance, so this line requires
        // that factory.
        mRequestType = getArguments().getInt("requesttype");
        mInviteSuccessDatas = new ArrayList<>();
        mCurrentPage = 1;
        mNotifyState = true;
        // Paired with the unregister in onDestroy, so events are received for the whole life of
        // the fragment, not just of its view.
        EventBus.getDefault().register(this);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_suc_item, container, false);
        ButterKnife.bind(this, view);
        initView();
        return view;
    }

    /**
     * init view
     */
    private void initView() {
        // Only pull-up load more is enabled here; the header is hidden because pull refresh is
        // off.
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(false);
        mListView.setHeaderHide();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Type 0 shows the earnings header and any other type hides it.
        if (mRequestType == 0) {
            mEarnMoney.setVisibility(View.VISIBLE);
        } else {
            mEarnMoney.setVisibility(View.GONE);
        }

        // isVisible is false until the fragment is added, shown and has a view attached, so a
        // hidden fragment does not reload.
        if (isVisible())
            reqSuccessInvite(UPLOAD_INIT);
    }


    /**
     * EventBus delivers every posted String here on the main thread; only "3" causes a reload.
     */
    public void onEventMainThread(String s) {
        // 3,刷新邀请列表
        if (s != null && s.equals("3")) {
            reqSuccessInvite(UPLOAD_INIT);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }

    @Override
    public void onRefresh() {
        // Posted rather than run at once, so the state change and request run on the handler's
        // thread after the list's current callback returns.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mNotifyState = true;
                if (mTempInviteSuccessDatas != null)
                    mTempInviteSuccessDatas.clear();
                reqSuccessInvite(UPLOAD_UP);
            }
        });

    }

    @Override
    public void onLoadMore() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // False makes the next response append to the list instead of replacing it.
                mNotifyState = false;
                if (mTempInviteSuccessDatas != null)
                    mTempInviteSuccessDatas.clear();
                reqSuccessInvite(UPLOAD_DOWN);
            }
        });
    }

    private class MyAdapter extends BaseAdapter {
        ArrayList<JiInviteSuccessData> jiInviteSuccessDatas;

        public MyAdapter(ArrayList<JiInviteSuccessData> jiInviteSuccessDatas) {
            this.jiInviteSuccessDatas = jiInviteSuccessDatas;
        }

        @Override
        public int getCount() {
            return jiInviteSuccessDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return jiInviteSuccessDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids come from the item's hashCode, so they do not follow positions.
            return jiInviteSuccessDatas.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_invite_success_item, null);
                holder.timeTv = (TextView) convertView.findViewById(R.id.invite_success_time);
                holder.phoneTv = (TextView) convertView.findViewById(R.id.invite_success_phonenum);
                holder.priceTv = (TextView) convertView.findViewById(R.id.invite_success_money);
                holder.priceTv2 = (TextView) convertView.findViewById(R.id.invite_success_money2);
                holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.invite_success_ll);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            StringBuffer stringBuffer = new StringBuffer();
            String s = jiInviteSuccessDatas.get(position).getDetailPhonenum();
            // Keeps the first three characters and everything from index 7, so "12345678901"
            // becomes "123****8901".
            stringBuffer.append(s.substring(0, 3)).append("****").append(s.substring(7, s.length()));
            holder.timeTv.setText(jiInviteSuccessDatas.get(position).getDetailTime());//时间;
            holder.phoneTv.setText(stringBuffer.toString());//手机号码;
            // Type 1 hides the money row and type 0 fills it; any other type leaves the row as the
            // recycled view had it.
            if (mRequestType == 1) {
                holder.linearLayout.setVisibility(View.GONE);
            } else if (mRequestType == 0) {
                //邀请赚钱;
                holder.linearLayout.setVisibility(View.VISIBLE);
                // The money string is parsed and shown with two decimals, so "3.5" becomes "3.50";
                // String.format uses the default locale for the decimal separator.
                holder.priceTv.setText(String.format("%.2f", Float.parseFloat(jiInviteSuccessDatas.get(position).getDetailMoney())));
                // State 0 shows the predicted label and every other state shows the confirmed one.
                if (jiInviteSuccessDatas.get(position).getDetailState() == 0) {
                    holder.priceTv2.setText(R.string.invite_success_predict);
                } else {
                    holder.priceTv2.setText(R.string.invite_success_ok);
                }
            }
            return convertView;
        }

        class ViewHolder {
            TextView timeTv, phoneTv, priceTv, priceTv2;
            LinearLayout linearLayout;

        }
    }

    /**
     * request success invite;
     */
    private void reqSuccessInvite(int uploadstate) {
        // Offline, no request is sent and the page number and mNotifyState stay as they were; the
        // image is tagged NO_CONNECT so a tap retries an initial load.
        if (!JiCommonUtils.isNetworkConnected(getActivity())) {
            Toast.makeText(getActivity(), R.string.global_net_invalid,
                    Toast.LENGTH_LONG).show();
            mReminderIv.setVisibility(View.VISIBLE);
            mReminderIv.setImageResource(R.mipmap.no_connect_web);
            mReminderIv.setTag(NO_CONNECT);
            onLoad();
        } else {
            // Created once, with the request type read in onCreate; later calls reuse it and only
            // change the page.
            if (mInviteItemManager == null) {
                mInviteItemManager = new JiInviteItemManager
                        (getActivity(), mRequestType, new JiInviteItemManager.OnInviteItemListener() {

                    @Override
                    public void onFailure(String errMsg) {
                        Message message = Message.obtain();
                        message.what = HANDLE_ERROR;
                        message.obj = errMsg;
                        mHandler.sendMessage(message);
                    }

                    @Override
                    public void onSuccess(ArrayList<JiInviteSuccessData> jiInviteSuccessDatas, int isLastPage) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("invite_list", jiInviteSuccessDatas);
                        Message message = Message.obtain();
                        message.setData(bundle);
                        message.arg1 = isLastPage;
                        message.what = HANDLE_OK;
                        mHandler.sendMessage(message);
                    }
                });
            }
            // Example: after page 1 is shown, load more requests page 2; if that fails,
            // doHandlerError returns the counter to 1.
            if (uploadstate == UPLOAD_DOWN) {
                mCurrentPage++;
            }
            if (uploadstate == UPLOAD_UP) {
                mCurrentPage = 1;
            }
            // An initial load also forces replace mode itself, while a refresh relies on onRefresh
            // having set it.
            if (uploadstate == UPLOAD_INIT) {
                mCurrentPage = 1;
                mNotifyState = true;
            }
            // The page must be set before the request starts; results come back through the
            // listener above.
            mInviteItemManager.setCurrentPage(mCurrentPage);
            mInviteItemManager.upLoadInviteSuccess();
        }
    }
}
