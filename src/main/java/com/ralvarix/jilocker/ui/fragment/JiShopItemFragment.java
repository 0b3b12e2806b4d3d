/*
 * Shows one tab of a paged shop item list, with the request type taken from the arguments that
 * getInstance sets. ShopListManager fetches pages, and its callbacks are turned into mHandler
 * messages, so the results are applied on the handler's thread. doHandleOK either replaces or
 * appends to mShopListInfos depending on mNotifyState, then setAdapterData either installs a new
 * adapter or notifies the existing one. mUploadState records whether the request was an initial
 * load, a refresh or a load-more, and only the last two stop the list's progress indicators. The
 * EventBus registration made in onCreate is removed in onDestroy.
 */
package com.ralvarix.jilocker.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.ralvarix.jilocker.data.JiShopListInfoData;
import com.ralvarix.jilocker.request.ShopListManager;
import com.ralvarix.jilocker.ui.activity.JiExchangeActivity;
import com.ralvarix.jilocker.ui.activity.JiShopDetailInfoActivity;
import com.ralvarix.jilocker.ui.view.JiPollToRefreshListView;
import com.ralvarix.jilocker.utils.JiCommonUtils;
import com.ralvarix.jilocker.utils.JiLog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class JiShopItemFragment extends Fragment implements JiPollToRefreshListView.IXListViewListener {

    private static final String TAG = JiShopItemFragment.class.getName();

    /**
     * Values of msg.what; HANDLE_OK carries the result Bundle and HANDLE_ERROR carries the error
     * string in obj.
     */
    private static final int HANDLE_OK = 0;
    private static final int HANDLE_ERROR = -1;

    /**
     * UPLOAD_INIT is a silent load of page 1, UPLOAD_UP is a refresh that resets to page 1, and
     * UPLOAD_DOWN is a load-more that advances the page.
     */
    private static final int UPLOAD_INIT = 0;
    private static final int UPLOAD_UP = 1;
    private static final int UPLOAD_DOWN = 2;

    @Bind(R.id.fragment_shop_tell_tv)
    TextView mTellReaderTv;

    @Bind(R.id.shop_item_no_iv)
    ImageView mReminderIv;

    @Bind(R.id.fragment_shop_item_lv)
    JiPollToRefreshListView mListView;

    /**
     * Tags stored on mReminderIv: NO_CONNECT makes a tap retry the load, while NO_DATA makes a tap
     * post a JiIndexData event instead.
     */
    private static final int NO_CONNECT = 2;
    private static final int NO_DATA = 1;

    private int mRequestType;
    private Context mContext;

    private ShopListManager mShopListManager;

    /**
     * Holds only the most recently received page.
     */
    private ArrayList<JiShopListInfoData> mTempShopListInfos;
    /**
     * The accumulated list; MyAdapter holds this same reference, so clearing or adding here
     * changes what the adapter shows.
     */
    private ArrayList<JiShopListInfoData> mShopListInfos;

    private String mBal;
    /**
     * 1 means the server has no more pages; it hides the footer and blocks onLoadMore.
     */
    private int mComp;
    private int mCurrentPage;
    private int mUploadState;
    /**
     * When true, the next result replaces the list and a new adapter is installed; when false, it
     * is appended and the existing adapter is notified.
     */
    private boolean mNotifyState;

    private MyAdapter myAdapter;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case HANDLE_OK:
                    doHandleOK(msg);
                    break;
                case HANDLE_ERROR:
                    doHandleErr((String)msg.obj);
                    break;
            }

        }
    };
    @OnClick(R.id.shop_item_no_iv)
    void onClickReminder(){
        try {
            // If no tag was ever set, unboxing the null tag throws NullPointerException; the catch
            // absorbs it, so the tap does nothing.
            if((Integer)mReminderIv.getTag() == NO_CONNECT){
                asyncShopList(UPLOAD_INIT);
            }else{
                EventBus.getDefault().post(new JiIndexData(1,1));

            }
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    @OnItemClick(R.id.fragment_shop_item_lv)
    void onItemClickListView(int pos) {
        // Maps the list position to a data index one lower; for example, position 1 opens
        // mShopListInfos.get(0).
        pos--;
        // Only a registration status of 1 may open items; anyone else gets a not-logged-in toast.
        if(JiConfig.getRegStatus() == 1){
            // ftype 1 and 2 open the detail screen, 3 opens the exchange screen with the balance,
            // price and logo, and 4 only logs.
            switch (mShopListInfos.get(pos).getFtype()){
                case 1:
                case 2:
                    Intent intent = new Intent(getActivity(), JiShopDetailInfoActivity.class);
                    intent.putExtra("ftype",mShopListInfos.get(pos).getFtype());
                    intent.putExtra("type",mShopListInfos.get(pos).getType());
                    intent.putExtra("pid",mShopListInfos.get(pos).getPid());
                    startActivity(intent);
                    break;
                case 3:
                    Intent intent2 = new Intent(getActivity(), JiExchangeActivity.class);
                    intent2.putExtra("ftype",mShopListInfos.get(pos).getFtype());
                    intent2.putExtra("bal",mBal);
                    intent2.putExtra("type",mShopListInfos.get(pos).getType());
                    intent2.putExtra("price",mShopListInfos.get(pos).getPrice());
                    intent2.putExtra("pid",mShopListInfos.get(pos).getPid());
                    intent2.putExtra("url",mShopListInfos.get(pos).getLogo());
                    startActivity(intent2);
                    break;
                case 4:
                    JiLog.error(TAG,"more");
                    break;
            }
        }else {
            Toast.makeText(getActivity(), getString(R.string.global_unLogin), Toast.LENGTH_SHORT).show();

        }
    }

    private void doHandleOK(Message msg){
        // For request type 4, mTellReaderTv is shown after a response, whether it succeeded or
        // failed.
        if(mRequestType == 4){
            mTellReaderTv.setVisibility(View.VISIBLE);
        }

        if(msg != null){
            Bundle b = msg.getData();
            if(b != null) {
                mTempShopListInfos = b.getParcelableArrayList("shoplist");
                mBal = b.getString("bal");
                mComp = b.getInt("comp");
                // A fresh load or refresh drops the old items before the new page is added.
                if(mNotifyState == true){
                    mShopListInfos.clear();
                }
                if(mTempShopListInfos != null && mTempShopListInfos.size() > 0){
                    for(int i = 0; i < mTempShopListInfos.size(); i++){
                        mShopListInfos.add(mTempShopListInfos.get(i));
                    }
                }

                // With mComp equal to 1, the load-more footer is hidden because no further page
                // exists.
                if(mComp == 1){
                    mListView.setFooterHide();
                }else{
                    mListView.setFooterShow();
                }
                setAdapterData();
                // An initial load shows no indicator, so only a refresh or load-more needs it
                // stopped.
                if(mUploadState != UPLOAD_INIT){
                    onLoad();
                }
            }
        }

    }

    private void doHandleErr(String err){
        if(mRequestType == 4){
            mTellReaderTv.setVisibility(View.VISIBLE);
        }
        // Undoes the page increment of a failed load-more, so the next attempt asks for the same
        // page; for example, if page 3 fails, mCurrentPage returns to 2 and the next load-more
        // requests 3 again.
        if(mUploadState == UPLOAD_DOWN && mCurrentPage > 1){
            mCurrentPage--;
        }
        if(mUploadState != UPLOAD_INIT){
            onLoad();
        }
    }

    /**
     * Stores requestType in the arguments, where init reads it back.
     */
    public static JiShopItemFragment getInstance(int requestType){
        JiShopItemFragment fragment = new JiShopItemFragment();
        Bundle args = new Bundle();
        args.putInt("shoprequesttype",requestType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop_shop,container,false);
        ButterKnife.bind(this,view);
        initView();
        return view;
    }

    private void init(){
        Bundle bundle = getArguments();
        if(bundle != null){
            mRequestType = bundle.getInt("shoprequesttype");
        }
        // Captured in onCreate; asyncShopList and the toasts depend on it.
        mContext = getActivity();
        mShopListInfos = new ArrayList<>();
        mCurrentPage = 1;
        mNotifyState = true;
        EventBus.getDefault().register(this);
    }
    private void initView(){
        // Only load-more is enabled; the refresh header is disabled and hidden.
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(false);
        mListView.setHeaderHide();
        if(!JiCommonUtils.isNetworkConnected(mContext)){
            Toast.makeText(mContext,R.string.global_net_invalid,Toast.LENGTH_LONG).show();
            mReminderIv.setVisibility(View.VISIBLE);
            mReminderIv.setImageResource(R.mipmap.no_connect_web);
            mReminderIv.setTag(NO_CONNECT);
        }
        // Loads immediately only if the fragment is already visible; otherwise setUserVisibleHint
        // starts the load when the tab is shown.
        if(getUserVisibleHint()){
            asyncShopList(UPLOAD_INIT);
        }
    }
    private void setAdapterData(){

        if(mShopListInfos != null && mShopListInfos.size() > 0){
            mReminderIv.setVisibility(View.GONE);
            // After a replacing load, a new adapter wraps the shared list, and this fragment
            // registers as the refresh and load-more listener.
            if (mNotifyState == true) {
                myAdapter = new MyAdapter(getActivity(), mShopListInfos);
                mListView.setAdapter(myAdapter);
                mListView.setXListViewListener(this);
            } else {
                myAdapter.notifyDataSetChanged();
            }
        }else {
            mReminderIv.setVisibility(View.VISIBLE);
            mReminderIv.setImageResource(R.mipmap.loading_shop_none);
            mReminderIv.setTag(NO_DATA);
            // The adapter can still be null when the very first result is empty.
            if (myAdapter != null) {
                myAdapter.notifyDataSetChanged();
            }
        }

        // Replaced on every result. On each scroll it posts a Boolean telling EventBus subscribers
        // whether the list sits at its top.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                switch (scrollState){
                    case SCROLL_STATE_TOUCH_SCROLL:
                     break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                EventBus.getDefault().post(isAdapterViewAttach(absListView));
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the tab becomes visible it reloads from page 1. The pager shows the first tab
        // before the fragment is added: initView loads that one.
        if(isVisibleToUser && isAdded()){
            asyncShopList(UPLOAD_INIT);

        }
    }

    //更新广场商品
    public void onEventMainThread(String firstNode){
        // Any String posted on EventBus arrives here; only "4" reloads from page 1.
        if((firstNode == null) || (firstNode.equals("")))
            return;
        else if(firstNode.equals("4")){
            asyncShopList(UPLOAD_INIT);
        }

    }


    private void asyncShopList(int type){
        mUploadState = type;
        // When offline, the page and list stay unchanged, and any pending refresh or load-more
        // indicator is stopped.
        if(!JiCommonUtils.isNetworkConnected(mContext)){
            Toast.makeText(mContext,R.string.global_net_invalid,Toast.LENGTH_LONG).show();
            if(type != UPLOAD_INIT){
                onLoad();
            }
        }else {
            // Created once, lazily, so its callbacks and the mRequestType passed here are reused
            // for every later page.
            if(mShopListManager == null){
                mShopListManager = new ShopListManager(mContext,mRequestType, new ShopListManager.OnShopListener() {
                    @Override
                    public void onFailure(String err) {
                        // Failures and successes are posted as messages so that they are handled
                        // on mHandler's thread rather than the callback's thread.
                        Message msg = new Message();
                        msg.what = HANDLE_ERROR;
                        msg.obj = err;
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onSuccess(ArrayList<JiShopListInfoData> hfDataList, String bal, int comp) {
                        Message msg = new Message();
                        msg.what = HANDLE_OK;
                        Bundle b = new Bundle();
                        b.putParcelableArrayList("shoplist",hfDataList);
                        b.putString("bal",bal);
                        b.putInt("comp",comp);
                        msg.setData(b);
                        mHandler.sendMessage(msg);
                    }
                });
            }

            // Page arithmetic by request kind; a refresh gets mNotifyState from onRefresh, and an
            // initial load sets it here.
            if(type == UPLOAD_DOWN){
                mCurrentPage++;
            }
            if(type == UPLOAD_UP){
                mCurrentPage = 1;
            }

            if(type == UPLOAD_INIT){
                mCurrentPage = 1;
                mNotifyState = true;
            }

            // The page must be set before req() so that the request asks for it.
            mShopListManager.setmPage(mCurrentPage);
            mShopListManager.req();
        }
    }

    private void onLoad() {
        // Stops both indicators, because the caller may be either a refresh or a load-more.
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any in-flight request and removes this fragment from EventBus, matching the
        // registration in init.
        if(mShopListManager != null){
            mShopListManager.cancel();
        }
        EventBus.getDefault().unregister(this);

    }

    @Override
    public void onRefresh() {
        // Posting to mHandler runs the state change and the request on the handler's thread, in
        // order with queued results.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mNotifyState = true;
                if(mTempShopListInfos != null){
                    mTempShopListInfos.clear();
                }
                asyncShopList(UPLOAD_UP);
            }
        });
    }

    @Override
    public void onLoadMore() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Marks the next result to be appended rather than replacing the list.
                mNotifyState = false;
                if(mTempShopListInfos != null){
                    mTempShopListInfos.clear();
                }
                // When the last page has already arrived, no request is made.
                if(mComp != 1){
                    asyncShopList(UPLOAD_DOWN);
                }
            }
        });
    }

    private static boolean isAdapterViewAttach(AbsListView view) {
        // True when the list is missing, empty, or its first visible child starts at or below the
        // top edge; for example, a list scrolled by 10px has a first-child top of -10, so it
        // returns false.
        return view == null || view.getChildCount() <= 0 || view.getChildAt(0).getTop() >= 0;
    }
    //	ListView的Adapter
    class MyAdapter extends BaseAdapter{
        Context context;
        ArrayList<JiShopListInfoData> shopListInfos;
        LayoutInflater inflater;



        public MyAdapter(Context context, ArrayList<JiShopListInfoData> shopListInfos) {
            this.context = context;
            // The list is shared, not copied, so the fragment's changes appear after
            // notifyDataSetChanged.
            this.shopListInfos = shopListInfos;

        }

        @Override
        public int getCount() {
            return shopListInfos == null? 0:shopListInfos.size();
        }
        @Override
        public Object getItem(int position) {
            return shopListInfos == null?null : shopListInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is the product's pid.
            return shopListInfos == null? 0 : shopListInfos.get(position).getPid();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Inflates a row only when there is no recycled view, caching the child lookups in a
            // ViewHolder stored as the row's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_shop_shop_item, null);
                holder = new ViewHolder();
                holder.iconIv = (ImageView) convertView.findViewById(R.id.shop_list_icon_iv);
                holder.titleTv = (TextView) convertView.findViewById(R.id.shop_list_title);
                holder.price = (TextView) convertView.findViewById(R.id.shop_list_balance_tv);
                holder.remainderTv  = (TextView) convertView.findViewById(R.id.shop_list_message);
                holder.subTitleTv= (TextView) convertView.findViewById(R.id.shop_list_subtitle);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.titleTv.setText(shopListInfos.get(position).getTitle());
            // The price string is parsed as a double and shown with two decimals, so "12.5"
            // becomes "12.50"; a non-numeric string makes parseDouble throw NumberFormatException.
            holder.price.setText(""+String.format("%.2f",(Double.parseDouble(shopListInfos.get(position).getPrice()))));
            holder.subTitleTv.setText(shopListInfos.get(position).getSubtitle());
            Glide.with(context)
                    .load(shopListInfos.get(position).getLogo())
                    .into(holder.iconIv);
            // Puts the item's yx value between the two shop_pd string resources.
            holder.remainderTv.setText(getResources().getString(R.string.shop_pd_01)+shopListInfos.get(position).getYx()+getResources().getString(R.string.shop_pd_02));

            return convertView;
        }
        class ViewHolder {
            ImageView iconIv;
            TextView titleTv,subTitleTv,price,remainderTv;

        }

    }
}
