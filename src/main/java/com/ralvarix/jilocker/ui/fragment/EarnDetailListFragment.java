/*
 * Shows one paged earnings log, chosen by a request type passed in the arguments, in a
 * pull-to-refresh list. Requests go through a manager whose callbacks post messages to mHandler.
 * doHandleOK then replaces or appends rows depending on mNotifyState, and doHandleErr reports the
 * failure and rolls back a load-more page. mUploadState records whether a request came from the
 * first load, a pull refresh or a load-more, which decides the page number and whether the refresh
 * indicators are stopped. An image view doubles as an empty or offline placeholder, and its tag
 * selects what a tap does.
 */
package com.ralvarix.jilocker.ui.fragment;

import android.content.Context;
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

import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.data.JiEarnDetailListData;
import com.ralvarix.jilocker.data.JiIndexData;
import com.ralvarix.jilocker.request.JiEarnDetailListManager;
import com.ralvarix.jilocker.ui.activity.JiEarnDetailListActivity;
import com.ralvarix.jilocker.ui.view.JiPollToRefreshListView;
import com.ralvarix.jilocker.utils.JiCommonUtils;
import com.ralvarix.jilocker.utils.JiLog;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class EarnDetailListFragment extends Fragment implements JiPollToRefreshListView.IXListViewListener {
    private static final String TAG = EarnDetailListFragment.class.getSimpleName();
    
    /**
     * 赚钱日志正确
     */
    public static final int EARN_FTYPE_RIGHT        = 0;
    /**
     * 赚钱日志作弊
     */
    public static final int EARN_FTYPE_CHEAT        = -1;
    /**
     * 赚钱日志分享
     */
    public static final int EARN_FTYPE_SHARE        = 2;
    /**
     * 赚钱日志下载
     */
    public static final int EARN_FTYPE_DOWN         = 3;
    /**
     * 赚钱日志邀请
     */
    public static final int EARN_FTYPE_INVITE       = 4;
    /**
     * 赚钱日志个人资料
     */
    public static final int EARN_FTYPE_PROFILE      = 5;
    /**
     * 赚钱日志其他
     */
    public static final int EARN_FTYPE_OTHER        = 6;
    /**
     * 赚钱日志上传图片
     */
    public static final int EARN_FTYPE_UPPIC        = 7;
    /**
     * 赚钱日志任务墙
     */
    public static final int EARN_FTYPE_WALL         = 30;
    /**
     * 国盟
     */
    public static final int EARN_SUBTYPE_GUOMENT    = (EARN_FTYPE_WALL*10) + 1;
    /**
     * 有米
     */
    public static final int EARN_SUBTYPE_YOUMI      = (EARN_FTYPE_WALL*10) + 2;
    /**
     * Like every subtype here, this is its type times ten plus an index: 30*10+3 gives 303, and
     * 303/10 gives back 30, which is how rows and icons find their type.
     */
    public static final int EARN_SUBTYPE_YEGUO      = (EARN_FTYPE_WALL*10) + 3;
    /**
     * 点乐
     */
    public static final int EARN_SUBTYPE_DIANLE     = (EARN_FTYPE_WALL*10) + 4;
    /**
     * 启点
     */
    public static final int EARN_SUBTYPE_QIDIAN     = (EARN_FTYPE_WALL*10) + 5;
    /**
     * 小飞
     */
    public static final int EARN_SUBTYPE_XIAOFEI    = (EARN_FTYPE_WALL*10) + 6;
    /**
     * 小朵
     */
    public static final int EARN_SUBTYPE_XIAODUO    = (EARN_FTYPE_WALL*10) + 7;
    /**
     * 小如
     */
    public static final int EARN_SUBTYPE_XIAORU     = (EARN_FTYPE_WALL*10) + 8;
    /**
     * 小北
     */
    public static final int EARN_SUBTYPE_XIAOBEI    = (EARN_FTYPE_WALL*10) + 9;
    /**
     * 新用户
     */
    public static final int EARN_SUBTYPE_NEWUSER    = (EARN_FTYPE_OTHER*10) + 1;
    /**
     * 特殊奖励
     */
    public static final int EARN_SUBTYPE_REWARD     = (EARN_FTYPE_OTHER*10) + 2;
    /**
     * 完成任务赠送
     */
    public static final int EARN_SUBTYPE_FINISHTASK = (EARN_FTYPE_OTHER*10) + 3;
    /**
     * 升级赠送
     */
    public static final int EARN_SUBTYPE_LEVELUP    = (EARN_FTYPE_OTHER*10) + 4;
    /**
     * Message codes for mHandler: HANDLE_OK carries the page list in obj and the last-page flag in
     * arg1, while HANDLE_ERROR carries an error string in obj.
     */
    private static final int HANDLE_OK = 0;
    private static final int HANDLE_ERROR = -1;
    /**
     * Reminder-image tags: NO_CONNECT makes a tap retry the request, and any other tag makes it
     * post an index event and close the activity.
     */
    private static final int NO_DATA = 1;
    private static final int NO_CONNECT = 2;
    
    /**
     * Request origins stored in mUploadState: UPLOAD_INIT for the first or retried load, UPLOAD_UP
     * for pull-to-refresh and UPLOAD_DOWN for load-more. Each one sets the page differently in
     * asyncEarnListReq.
     */
    private static final int UPLOAD_INIT = 0;
    private static final int UPLOAD_UP = 1;
    private static final int UPLOAD_DOWN = 2;
    
    @Bind(R.id.earn_list_use_lv)
    JiPollToRefreshListView mListView;
    @Bind(R.id.earn_item_no_iv)
    ImageView mReminderIv;
    private int mUploadState;

    private Context mContext;
    private JiEarnDetailListManager mEarnListManager;
    /**
     * The rows shown by the adapter; the adapter holds this same list object, so it is changed in
     * place rather than reassigned.
     */
    private ArrayList<JiEarnDetailListData> mEarnListDatas;
    /**
     * The last page received, kept so that refresh and load-more can clear it before the next
     * request.
     */
    private ArrayList<JiEarnDetailListData> mTempEarnListDatas;
    private int mEarnRequestType;
    
    // 下拉刷新下拉加载
    private int mCurrentPage;   //当前页
    /**
     * Copied from arg1 of the last success; a value of 1 means no further pages, which hides the
     * footer and blocks load-more.
     */
    private int mIsLastPage;
    /**
     * True when the next success replaces the rows and rebuilds the adapter; false when it appends
     * rows and only notifies.
     */
    private boolean mNotifyState;
    private MyAdapter myAdapter;
    
    @OnClick(R.id.earn_item_no_iv)
    void onClickReminder(){
        try {
            // The tag is unboxed from Object, so a missing tag throws NullPointerException; the
            // catch swallows that, as well as a null activity.
            if((Integer)mReminderIv.getTag() == NO_CONNECT){
                //重新请求网络
                asyncEarnListReq(UPLOAD_INIT);
            }else{
                //跳转做任务
                EventBus.getDefault().post(new JiIndexData(1, 1));
                getActivity().finish();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Created with the looper of the thread that builds the fragment, so manager callbacks are
     * handled on that thread; other what codes are ignored.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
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
    
    private void doHandleOK(android.os.Message msg){
        if(msg != null ){
            mTempEarnListDatas = (ArrayList<JiEarnDetailListData>)msg.obj;
            // Replace mode empties the rows first; because the list object itself is kept, an
            // existing adapter still sees it.
            if(mNotifyState){
                mEarnListDatas.clear();
            }
            // A null page still updates the last-page flag and the adapter, and shows the empty
            // placeholder if no rows remain.
            if(mTempEarnListDatas != null){
                for(int i = 0; i < mTempEarnListDatas.size(); i++){
                    mEarnListDatas.add(mTempEarnListDatas.get(i));
                }
            }
            
            mIsLastPage = msg.arg1;
            if(mIsLastPage == 1){
                mListView.setFooterHide();
            }else{
                mListView.setFooterShow();
            }
            setAdapterData();
            // The first load shows no refresh indicator, so only refresh and load-more results
            // stop one.
            if(mUploadState != UPLOAD_INIT){
                onLoad();
            }
        }
    }
    
    private void doHandleErr(String errMsg){
        if(!TextUtils.isEmpty(errMsg)){
            Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(mContext, R.string.global_try_again, Toast.LENGTH_SHORT).show();
        }
        // The rows are left as they were, but setAdapterData still runs, so the empty placeholder
        // appears when there are none.
        setAdapterData();
        // A failed load-more did not fetch its page, so the next attempt asks for it again.
        if(mUploadState == UPLOAD_DOWN){
            mCurrentPage = mCurrentPage-1;
        }
        if(mUploadState != UPLOAD_INIT){
            onLoad();
        }
    }
    
    /**
     * With rows, it hides the placeholder and either installs a new adapter plus the refresh
     * listener (replace mode) or notifies the existing adapter. With no rows, it shows the empty
     * image tagged NO_DATA, so a tap closes the activity instead of retrying.
     */
    private void setAdapterData() {
        if(mEarnListDatas != null && mEarnListDatas.size() > 0) {
            mReminderIv.setVisibility(View.GONE);
            if (mNotifyState) {
                myAdapter = new MyAdapter(mContext, mEarnListDatas);
                mListView.setAdapter(myAdapter);
                // This is the only place the refresh and load-more listener is attached, so pull
                // gestures reach the fragment only after the first non-empty result.
                mListView.setXListViewListener(EarnDetailListFragment.this);
            }else{
                myAdapter.notifyDataSetChanged();
            }
        } else {
            mReminderIv.setVisibility(View.VISIBLE);
            mReminderIv.setImageResource(R.mipmap.loading_earn_detail_none);
            mReminderIv.setTag(NO_DATA);
            if(myAdapter != null){
                myAdapter.notifyDataSetChanged();
            }
        }
    }
    
    /**
     * Factory that stores the request type under requesttype; init reads it back, so the fragment
     * needs this argument to start.
     */
    public static EarnDetailListFragment getInstance(int requestType){
        EarnDetailListFragment f = new EarnDetailListFragment();
        Bundle bundle = new Bundle ();
        bundle.putInt("requesttype", requestType);
        f.setArguments(bundle);
        return f;
    }
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        init();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout parameters from the XML are not
        // applied.
        View view = inflater.inflate(R.layout.fragment_item_earn_list, null);
        ButterKnife.bind(this,view);
        initView();
        return view;
    }

    private void init(){
        mEarnRequestType = getArguments().getInt("requesttype");
        mEarnListDatas = new ArrayList<JiEarnDetailListData>();
        
        mCurrentPage = 1;
        //加入定制状态
        mNotifyState = true;
        
    }
    
    private void initView(){
        // Load-more is enabled and the header hidden here, but refresh and load-more callbacks
        // only arrive once setAdapterData attaches the listener.
        mListView.setPullLoadEnable(true);
        mListView.setHeaderHide();
        
        
    }
    
    @Override
    public void onResume() {
        super.onResume();
        //可见状态再加载
        if(isVisible()){
            asyncEarnListReq(UPLOAD_INIT);
        }
    }
    
    /**
     * Stops both indicators, whichever one is active.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }
    
    private void asyncEarnListReq(int uploadstate){
        // The origin is recorded first, so the handler later knows whether to stop indicators or
        // roll back a page.
        this.mUploadState = uploadstate;
        // When offline, nothing is requested: the placeholder shows the no-connection image tagged
        // NO_CONNECT, so a tap retries with UPLOAD_INIT.
        if( !JiCommonUtils.isNetworkConnected(mContext)){
            Toast.makeText(mContext, R.string.global_net_invalid, Toast.LENGTH_LONG).show();
            mReminderIv.setVisibility(View.VISIBLE);
            mReminderIv.setImageResource(R.mipmap.no_connect_web);
            mReminderIv.setTag(NO_CONNECT);
            onLoad();
        }else{
            // The manager is built once with the request type and reused; each call only changes
            // its page before req().
            if(mEarnListManager == null){
                mEarnListManager = new JiEarnDetailListManager(mContext,mEarnRequestType, new JiEarnDetailListManager.OnEarnListListener() {

                    @Override
                    public void onFailure(String errMsg) {
                        Message msg = new Message();
                        msg.what = HANDLE_ERROR;
                        msg.obj = errMsg;
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onSuccess(ArrayList<JiEarnDetailListData> listDatas, int comp) {
                        Message msg = new Message();
                        msg.what = HANDLE_OK;
                        msg.obj = listDatas;
                        msg.arg1 = comp;
                        mHandler.sendMessage(msg);
                    }
                });
            }
            // Paging example: the first load sets page 1, and two load-mores request pages 2 and
            // 3. If page 3 fails, doHandleErr steps back to 2, so the next load-more asks for 3
            // again.
            if(uploadstate == UPLOAD_DOWN){
                mCurrentPage = mCurrentPage+1 ;
            }
            if(uploadstate == UPLOAD_UP){
                mCurrentPage = 1;
            }
            // Only the first load forces replace mode here; refresh sets it in onRefresh and
            // load-more clears it in onLoadMore.
            if(uploadstate == UPLOAD_INIT){
                mCurrentPage = 1;
                mNotifyState = true;
            }
            mEarnListManager.setCurrentPage(mCurrentPage);
            mEarnListManager.req();
        }
    }

    @Override
    public void onRefresh() {
        // Posting defers the work to the handler's thread, after the list's current callback
        // returns.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mNotifyState = true;
                if(mTempEarnListDatas != null){
                    mTempEarnListDatas.clear();
                }
                asyncEarnListReq(UPLOAD_UP);
            }
        });
    }
    
    @Override
    public void onLoadMore() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mNotifyState = false;
                if(mTempEarnListDatas != null){
                    mTempEarnListDatas.clear();
                }
                // On the last page no request is made, and mCurrentPage stays unchanged.
                if(mIsLastPage != 1){
                    asyncEarnListReq(UPLOAD_DOWN);
                }
            }
        });
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The manager is told to cancel when the view is destroyed; the data lists are kept on the
        // fragment.
        if(mEarnListManager != null){
            mEarnListManager.cancel();
        }
    }
    
    private class MyAdapter extends BaseAdapter{
        
        private Context context;
        private ArrayList<JiEarnDetailListData> dataList;
        /**
         * Also installs the scroll listener that pauses image loading; if BitmapUtils cannot be
         * created, the error is logged and no scroll listener is set.
         */
        private BitmapUtils bitmapUtils;
        
        public MyAdapter(Context context,ArrayList<JiEarnDetailListData> dataList){
            this.dataList = dataList;
            this.context = context;
            try {
                bitmapUtils = new BitmapUtils(this.context);
                // 快速滑动时暂停加载图片,停止后恢复.
                mListView.setOnScrollListener(new PauseOnScrollListener(bitmapUtils,
                        false, true));
            } catch (Exception e) {
                JiLog.key(TAG, "bitmap util exception");
            }
        }
        
        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return dataList.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder=null;   
            if(convertView ==null){   
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.earn_detail_list_item, null);   
                    viewHolder = new ViewHolder();   
                            viewHolder.logo = (ImageView) convertView.findViewById(R.id.earn_detail_icon_iv);
                            viewHolder.title = (TextView) convertView.findViewById(R.id.earn_detail_title);
                            viewHolder.message1 = (TextView) convertView.findViewById(R.id.earn_detail_message);
                            viewHolder.allMoney = (TextView) convertView.findViewById(R.id.earn_detail_balance_tv);
                            convertView.setTag(viewHolder);
            }else{
                viewHolder=(ViewHolder)convertView.getTag();   
            }
            // The subtype keys the activity's shared name map. With no entry there, wall subtypes
            // (for example 305/10 = 30) fall back to the generic download-task string.
            int subtype = dataList.get(position).getSubType();
            int subtypeInt = subtype/10;
            String result = JiEarnDetailListActivity.mapArrayList.get(subtype);
            if(!TextUtils.isEmpty(result)){
                viewHolder.title.setText(result);    
            }else{
                if(subtypeInt == EARN_FTYPE_WALL){
                    viewHolder.title.setText(R.string.earn_detail_download_task);
                }
            }
            // initItemIconBitmap returns 0 for a subtype it does not map, and passing 0 to
            // setBackgroundResource clears the background.
            viewHolder.logo.setBackgroundResource(initItemIconBitmap(subtype));
            try {
            // Money arrives as a string and is shown with two decimals after the currency symbol,
            // so "3.5" becomes the symbol followed by 3.50. An unparsable value prints a stack
            // trace and the text is not set.
            viewHolder.allMoney.setText(getString(R.string.global_symbol)+String.format("%.2f", Float.parseFloat(dataList.get(position).getMoney())));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The ad-name line is set to GONE when empty, so it takes no space.
            if(!TextUtils.isEmpty(dataList.get(position).getAdname())){
                viewHolder.message1.setVisibility(View.VISIBLE);
            viewHolder.message1.setText(dataList.get(position).getAdname());
            }else{
                viewHolder.message1.setVisibility(View.GONE);
            }
            return convertView;
        }
        class ViewHolder{
            ImageView logo;
            TextView title;
            TextView message1;
            TextView allMoney;
        }
    }

    /**
     * Maps a subtype to an icon by its type, subType/10. Cheat (-1) is tested first because -1/10
     * is 0 in Java integer division and would otherwise count as the right type. Within the other
     * and wall types, each known subtype gets its own icon. Unmatched subtypes, such as
     * EARN_SUBTYPE_YEGUO (303), return 0, while unknown types get the launcher icon.
     */
    private int initItemIconBitmap(int subType){
        int iconId = 0;
        if(subType == EARN_FTYPE_CHEAT){
            iconId = R.mipmap.level_up_icon;
        }else{
            switch (subType/10) {
            case EARN_FTYPE_RIGHT:
                iconId = R.mipmap.earn_right_item;
                break;
            case EARN_FTYPE_SHARE:
                iconId = R.mipmap.earn_share_item;
                break;
            case EARN_FTYPE_DOWN:
                iconId = R.mipmap.task_download_icon;
                break;
            case EARN_FTYPE_INVITE:
                iconId = R.mipmap.invite_item;
                break;
            case EARN_FTYPE_OTHER:
                if(subType == EARN_SUBTYPE_NEWUSER){
                    iconId = R.mipmap.earn_detail_item;
                }else if(subType == EARN_SUBTYPE_REWARD){
                    iconId = R.mipmap.earn_gold_item;
                }else if(subType == EARN_SUBTYPE_FINISHTASK){
                    iconId = R.mipmap.earn_gift_item;
                }else if(subType == EARN_SUBTYPE_LEVELUP){
                    iconId = R.mipmap.level_up_icon;
                }
                break;
            case EARN_FTYPE_PROFILE:
                iconId = R.mipmap.earn_detail_item;
                break;
            case EARN_FTYPE_UPPIC:
                iconId = R.mipmap.task_image_icon;
                break;
            case EARN_FTYPE_WALL:
                if(subType == EARN_SUBTYPE_GUOMENT){
                    iconId = R.mipmap.task_guo_icon;
                }else if(subType == EARN_SUBTYPE_YOUMI){
                    iconId = R.mipmap.task_mi_icon;
                }else if(subType == EARN_SUBTYPE_DIANLE){
                    iconId = R.mipmap.task_dian_icon;
                }else if(subType == EARN_SUBTYPE_QIDIAN){
                    iconId = R.mipmap.task_qi_icon;
                }else if(subType == EARN_SUBTYPE_XIAOFEI){
                    iconId = R.mipmap.task_da_icon;
                }else if(subType == EARN_SUBTYPE_XIAODUO){
                    iconId = R.mipmap.task_yee_icon;
                }else if(subType == EARN_SUBTYPE_XIAORU){
                    iconId = R.mipmap.task_ru_icon;
                }else if(subType == EARN_SUBTYPE_XIAOBEI){
                    iconId = R.mipmap.task_bei_icon;
                }
                break;
            default:
                iconId = R.mipmap.ic_launcher;
                break;
            }
        }
        return iconId;
    }
}
