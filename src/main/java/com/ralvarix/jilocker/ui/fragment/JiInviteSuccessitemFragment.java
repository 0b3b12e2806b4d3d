/*
 * Shows a paged list of successful invites for one request type, taken from the fragment
 * arguments. upLoadInviteSuccess() sets the page on a shared JiInviteItemManager and starts a
 * request. The manager's callbacks become Messages for mHandler, and diHandlerOk either replaces
 * or extends jiInviteSuccessDatas depending on notifyState, then toggles the load-more footer from
 * the last-page flag. Loads are triggered by onResume when the fragment is visible, by an EventBus
 * string "3", and by the list's load-more gesture. EventBus registration in onCreate is paired
 * with unregistration in onDestroy.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.data.JiInviteSuccessData;
import com.ralvarix.jilocker.request.JiInviteItemManager;
import com.ralvarix.jilocker.ui.view.JiPollToRefreshListView;
import com.ralvarix.jilocker.utils.JiCommonUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class JiInviteSuccessitemFragment extends Fragment implements JiPollToRefreshListView.IXListViewListener {

    private static final String TAG = JiInviteSuccessitemFragment.class.getSimpleName();

    private JiPollToRefreshListView mListView;
    private MyAdapter myAdapter;
    private ArrayList<JiInviteSuccessData> jiInviteSuccessDatas;
    private JiInviteItemManager mInviteItemManager;
    /**
     * 请求的类型
     */
    private int mRequestType;
    /**
     * 当前的页数
     */
    private int currentPage;
    /**
     * 是否为最后一页的数据
     */
    private int isLastPage;

    /**
     * When true, the next result clears the list and installs a fresh adapter; when false, the
     * result is appended and the existing adapter is notified.
     */
    private boolean notifyState;

    private static final int HANDLE_OK = 0;
    private static final int HANDLE_ERROR = -1;

    /**
     * The page most recently delivered by the manager, emptied before each refresh or load-more
     * request.
     */
    private ArrayList<JiInviteSuccessData> tempJiInviteSuccessDatas;

    //界面是否刷新的状态
    private static final int UPLOAD_INIT = 0;
    /**
     * Load modes: UPLOAD_INIT and UPLOAD_UP reset to page 1, and UPLOAD_DOWN advances one page.
     */
    private static final int UPLOAD_UP = 1;
    private static final int UPLOAD_DOWN = 2;

    private LinearLayout mTaskNoTaskLl;

    private TextView mTaskReminderTv;

    private TextView mEarnMoney;

    /**
     * Manager callbacks arrive here as messages, so the data list and views are changed only
     * inside handleMessage.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLE_OK:
                    diHandlerOk(msg);
                    break;

                case HANDLE_ERROR:
                    doHandlerError((String) msg.obj);
                    break;
            }
        }
    };

    /**
     * The "invite_list" key and arg1 must match what onSuccess puts into the message; arg1 equal
     * to 1 marks the last page and hides the footer.
     */
    private void diHandlerOk(Message msg) {
        Bundle bundle = msg.getData();
        if (bundle == null) {
            return;
        }
        tempJiInviteSuccessDatas = bundle.getParcelableArrayList("invite_list");
        if (notifyState) jiInviteSuccessDatas.clear();
        if (tempJiInviteSuccessDatas != null && tempJiInviteSuccessDatas.size() > 0) {
            for (int i = 0; i < tempJiInviteSuccessDatas.size(); i++) {
                jiInviteSuccessDatas.add(tempJiInviteSuccessDatas.get(i));
            }
        }

        isLastPage = msg.arg1;
        if (isLastPage == 1) {
            mListView.setFooterHide();
        } else {
            mListView.setFooterShow();
        }
        //判断jiInviteSuccessDatas是否为空
        if (jiInviteSuccessDatas != null && jiInviteSuccessDatas.size() > 0) {
            mTaskNoTaskLl.setVisibility(View.GONE);
            if (notifyState) {
                myAdapter = new MyAdapter(jiInviteSuccessDatas);
                mListView.setAdapter(myAdapter);
                mListView.setXListViewListener(this);
            } else {
                myAdapter.notifyDataSetChanged();
            }
        } else {
            mTaskNoTaskLl.setVisibility(View.VISIBLE);
        }
        onLoad();
    }

    /**
     * Shows the toast only for a non-empty message while the activity is still running; the
     * empty-state reminder is shown either way.
     */
    private void doHandlerError(String obj) {
        if (!TextUtils.isEmpty(obj) && !getActivity().isFinishing()) {
            Toast.makeText(getActivity(), obj, Toast.LENGTH_SHORT).show();
        }
        mTaskNoTaskLl.setVisibility(View.VISIBLE);
    }

    /**
     * Stores the type under "requesttype", which init() reads. Type 0 shows the earnings header
     * and money column, and type 1 hides them.
     */
    public static JiInviteSuccessitemFragment getInstance(int type) {
        JiInviteSuccessitemFragment jiInviteSuccessitemFragment = new JiInviteSuccessitemFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("requesttype", type);
        jiInviteSuccessitemFragment.setArguments(bundle);
        return jiInviteSuccessitemFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        // Requires creation through getInstance; otherwise getArguments() returns null and this
        // line throws.
        mRequestType = getArguments().getInt("requesttype");
        jiInviteSuccessDatas = new ArrayList<>();
        currentPage = 1;
        notifyState = true;
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_suc_item, null);
        mEarnMoney = (TextView) view.findViewById(R.id.invite_earn_money);
        mListView = (JiPollToRefreshListView) view.findViewById(R.id.invite_sucindir_getmoney_lv);
        mTaskNoTaskLl = (LinearLayout) view.findViewById(R.id.invite_item_reminder_ll);
        mTaskReminderTv = (TextView) view.findViewById(R.id.invite_item_reminder_tv);
        // Only load-more is enabled, so paging happens through onLoadMore and the refresh header
        // stays hidden.
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(false);
        mListView.setHeaderHide();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mRequestType == 0) {
            mEarnMoney.setVisibility(View.VISIBLE);
        } else {
            mEarnMoney.setVisibility(View.GONE);
        }
        // Requests only when the fragment is added and visible, so off-screen instances do not
        // load on resume.
        if (isVisible()) {
            //请求邀请成功的人的信息
            upLoadInviteSuccess(UPLOAD_INIT);
        }
    }

    /**
     * EventBus delivers String events here on the main thread; only the value "3" reloads from
     * page 1.
     */
    public void onEventMainThread(String msg) {
        if (msg != null && msg.equals("3")) {
            //请求邀请成功的人的信息
            upLoadInviteSuccess(UPLOAD_INIT);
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
        // Posting defers the state change and request to a later pass of the main looper instead
        // of running inside the list view's callback.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyState = true;
                if (tempJiInviteSuccessDatas != null) tempJiInviteSuccessDatas.clear();
                upLoadInviteSuccess(UPLOAD_UP);
            }
        });
    }

    @Override
    public void onLoadMore() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyState = false;
                if (tempJiInviteSuccessDatas != null) tempJiInviteSuccessDatas.clear();
                upLoadInviteSuccess(UPLOAD_DOWN);
            }
        });
    }

    /**
     * When offline it shows a toast and the offline reminder and returns before currentPage
     * changes, so a failed load-more does not skip a page.
     */
    private void upLoadInviteSuccess(int uploadstate) {
        if (!JiCommonUtils.isNetworkConnected(getActivity())) {
            Toast.makeText(getActivity(), R.string.global_net_invalid, Toast.LENGTH_LONG).show();
            mTaskNoTaskLl.setVisibility(View.VISIBLE);
            mTaskReminderTv.setText(R.string.global_off_line);
            return;
        }

        // The manager and its listener are created once and reused; later calls only change its
        // current page.
        if (mInviteItemManager == null) {
            mInviteItemManager = new JiInviteItemManager(getActivity(), mRequestType, new JiInviteItemManager.OnInviteItemListener() {
                @Override
                public void onFailure(String errMsg) {
                    Message msg = Message.obtain();
                    msg.what = HANDLE_ERROR;
                    msg.obj = errMsg;
                    mHandler.sendMessage(msg);
                }

                @Override
                public void onSuccess(ArrayList<JiInviteSuccessData> jiInviteSuccessDatas, int isLastPage) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("invite_list", jiInviteSuccessDatas);
                    Message msg = Message.obtain();
                    msg.setData(bundle);
                    msg.arg1 = isLastPage;
                    msg.what = HANDLE_OK;
                    mHandler.sendMessage(msg);
                }
            });
        }

        // Load-more advances before the request: after page 2 this asks for page 3.
        if (uploadstate == UPLOAD_DOWN) {
            currentPage++;
        }

        //刷新
        if (uploadstate == UPLOAD_UP) {
            currentPage = 1;
        }

        //第一次请求数据
        if (uploadstate == UPLOAD_INIT) {
            // An initial load also forces notifyState true, so its result replaces whatever list
            // was shown before.
            currentPage = 1;
            notifyState = true;
        }
        mInviteItemManager.setCurrentPage(currentPage);
        mInviteItemManager.upLoadInviteSuccess();
    }

    private class MyAdapter extends BaseAdapter {

        /**
         * The same list object the fragment fills, so entries appended in diHandlerOk show up
         * after notifyDataSetChanged.
         */
        ArrayList<JiInviteSuccessData> jiInviteSuccessDatas;

        public MyAdapter(ArrayList<JiInviteSuccessData> jiInviteSuccessDatas) {
            super();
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
            // The item id is the data object's hashCode, not its position.
            return jiInviteSuccessDatas.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_invite_success_item, null);
                viewHolder.timeTv = (TextView) convertView.findViewById(R.id.invite_success_time);
                viewHolder.phoneTv = (TextView) convertView.findViewById(R.id.invite_success_phonenum);
                viewHolder.priceTv = (TextView) convertView.findViewById(R.id.invite_success_money);
                viewHolder.priceTv2 = (TextView) convertView.findViewById(R.id.invite_success_money2);
                viewHolder.linearLayout = (LinearLayout) convertView.findViewById(R.id.invite_success_ll);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            String phoneNum = jiInviteSuccessDatas.get(position).getDetailPhonenum();
            StringBuffer sb = new StringBuffer();
            // Masks the number by keeping the first three characters and everything from index 7
            // on, e.g. "12345678901" becomes "123****8901"; at least seven characters are
            // required.
            sb.append(phoneNum.substring(0, 3)).append("****").append(phoneNum.substring(7, phoneNum.length()));
            viewHolder.timeTv.setText(jiInviteSuccessDatas.get(position).getDetailTime());
            viewHolder.phoneTv.setText(sb.toString());
            // Type 1 hides the money row. Type 0 shows the amount parsed as a float with two
            // decimals ("3.5" → "3.50"), with the predicted label when the state is 0 and the
            // confirmed label otherwise.
            if (mRequestType == 1) {
                viewHolder.linearLayout.setVisibility(View.GONE);
            } else if (mRequestType == 0) {
                viewHolder.linearLayout.setVisibility(View.VISIBLE);
                viewHolder.priceTv.setText(String.format("%.2f", Float.parseFloat(jiInviteSuccessDatas.get(position).getDetailMoney())));
                if (jiInviteSuccessDatas.get(position).getDetailState() == 0) {
                    viewHolder.priceTv2.setText(R.string.invite_success_predict);
                } else {
                    viewHolder.priceTv2.setText(R.string.invite_success_ok);
                }
            }
            return convertView;
        }

        class ViewHolder {
            TextView timeTv;
            TextView phoneTv;
            TextView priceTv;
            TextView priceTv2;
            LinearLayout linearLayout;
        }
    }
}
