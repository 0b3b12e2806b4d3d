/*
 * Shows a user's invitation earnings and invite code, and routes taps to sharing, web and list
 * screens. Two request managers fetch the counts and the code, and their callbacks package the
 * results into Messages for mHandler. handleMessage dispatches these to the doHandle methods,
 * which store the values in fields and write them to the bound TextViews. Requests start when the
 * fragment is unhidden, depending on mRequestType, or when an EventBus String event "3" arrives.
 * The invite-code dialog and the share data both read mInviteCode, so they show 0 until a code
 * request has succeeded.
 */
package com.ralvarix.jilocker.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.config.JiConfig;
import com.ralvarix.jilocker.data.JiTaskPicAndShareInfoData;
import com.ralvarix.jilocker.request.JiInviteCodeManager;
import com.ralvarix.jilocker.request.JiInviteManager;
import com.ralvarix.jilocker.ui.activity.JiInviteItemSuccessActivity;
import com.ralvarix.jilocker.ui.activity.JiShareActivity;
import com.ralvarix.jilocker.ui.activity.JiWebActivity;
import com.ralvarix.jilocker.ui.view.JiLoadingDialog;
import com.ralvarix.jilocker.utils.JiCommonUtils;
import com.ralvarix.jilocker.utils.JiLog;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

/**
 * 邀请好友
 */
public class InviteFragment extends Fragment {
    private static final String TAG = InviteFragment.class.getSimpleName();

    private static final String INVITE_BASE_INVITE_URL = "http://data.invite-share.example/share/loadpage/loadpage_img.html";

    private static final String INVITE_SECRET = "http://mp.weixin.qq.com/s?__biz=YOUR_BIZ_ID&mid=YOUR_MSG_ID&idx=1&sn=YOUR_SIGNATURE#rd";

    private static final String TOP20_LIST= "http://rank.invite-share.example/locker/top20.html";

    /**
     * These four what-codes let mHandler tell apart the success and failure messages of the two
     * managers, so each value must stay distinct.
     */
    private static final int HANDLE_OK = 0;

    private static final int HANDLE_ERROR = -1;

    private static final int HANDLE_INVITE_CODE_OK = 1;

    private static final int HANDLE_INVITE_CODE_ERROR = 2;

    private Context mContext;

    @Bind(R.id.invite_getallmoney_tv)
    TextView mTotalMoneyTv;
    @Bind(R.id.invite_friend_number_tv)
    TextView mInviteFriendNumTv;
    @Bind(R.id.invite_get_friend_num_tv)
    TextView mInviteSuccessFriendNumTv;
    @Bind(R.id.invite_get_money_invite_tv)
    TextView mInviteSuccessMoneyTv;
    @Bind(R.id.invite_friend_number_wait_tv)
    TextView mInviteWaitFriendNumTv;
    @Bind(R.id.invite_get_money_invite_wait_tv)
    TextView mInviteWaitMoneyTv;
    @Bind(R.id.invite_invite_earn_get_tv)
    TextView mInviteEarnGetTv;
    @Bind(R.id.invite_invite_code_tv)
    TextView mInviteCodeTv;

    private JiInviteCodeManager mInviteCodeManager;

    private JiInviteManager mInviteManager;

    /**
     * Holds the raw price string from the data request. setInviteData parses it as a float, so a
     * non-numeric or null value aborts the remaining text updates there.
     */
    private String mPrice;

    /**
     * These hold the counts from the data request. mNum1 feeds the success rows and the total, and
     * mNum2 feeds the waiting rows; both feed the friend count.
     */
    private int mNum1, mNum2, mNum3;

    private int mInviteCode;

    private JiLoadingDialog mLoadingDialog;

    /**
     * Set only by a successful data message and cleared by an error message. With request type 2
     * it stops onHiddenChanged from fetching again.
     */
    private boolean mIsDataReqSuccess = false;

    /**
     * Chooses the refresh policy in onHiddenChanged. Type 1 refetches on every reveal and type 2
     * refetches only until data has loaded once. Any other value fetches only through the EventBus
     * event.
     */
    private int mRequestType;

    private AlertDialog mInviteCodeDialog;

    /**
     * Opens the share screen with share_from 0 and no share data. The dialog path instead passes 4
     * together with a prepared share_data bundle.
     */
    @OnClick(R.id.invite_invite_tv)void onClickInvite(){//立即邀请
        MobclickAgent.onEvent(mContext, "invite_to_share");

        Intent intentShare = new Intent(getActivity(), JiShareActivity.class);
        intentShare.putExtra("share_from", 0);
        getActivity().startActivity(intentShare);
    }

    @OnClick(R.id.invite_invite_code_ll)void onClickInviteCode(){//显示邀请码对话框
        MobclickAgent.onEvent(mContext, "invite_show_code_dialog");
        showInviteCodeDialog();
    }

    @OnClick(R.id.invite_invite_secret)void onClickSeeSecret(){//查看邀请秘笈
        MobclickAgent.onEvent(mContext, "invite_see_secret");
        Intent intent = new Intent(getActivity(), JiWebActivity.class);
        intent.putExtra("url", INVITE_SECRET);
        startActivity(intent);
    }

    @OnClick(R.id.invite_invite_friend_num_ll)void onClickInviteNum(){//邀请列表
        MobclickAgent.onEvent(mContext, "invite_detail_list");
        Intent intentSuccess = new Intent(getActivity(), JiInviteItemSuccessActivity.class);
        intentSuccess.putExtra("from", 1);
        getActivity().startActivity(intentSuccess);
    }

    @OnClick(R.id.invite_invite_earn_list_ll)void onClickEarnList(){//赚最多的用户列表
        MobclickAgent.onEvent(mContext, "invite_invite_list");
        Intent intent = new Intent(getActivity(), JiWebActivity.class);
        intent.putExtra("url", TOP20_LIST);
        intent.putExtra("fun", 4);
        startActivity(intent);
    }

    //========================================== Start 请求更新 ==================================THE START
    public int getRequestType() {
        return mRequestType;
    }

    public void setRequestType(int type) {
        mRequestType = type;
    }


    /**
     * Dismisses the loading dialog on failure as well as on success. An empty or null message
     * shows no toast.
     */
    private void doHandleInviteCodeError(String errMsg) {
        mLoadingDialog.dismiss();
        if (!TextUtils.isEmpty(errMsg)) {
            Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The code is stored and shown only while the host activity is alive. When the activity is
     * finishing, the result is dropped, although the loading dialog has already been dismissed.
     */
    private void doHandleInviteCodeOk(int code) {
        mLoadingDialog.dismiss();
        if (getActivity() != null && !getActivity().isFinishing()) {
            mInviteCode = code;
            mInviteCodeTv.setText("" + mInviteCode);
        }
    }

    /**
     * Reads back the Bundle built by reqInviteData's success callback, using the same four keys. A
     * missing key yields 0 for the ints and null for price, and a null price makes the parse in
     * setInviteData throw.
     */
    private void doHandlerOk(Message msg) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            Bundle bundle = msg.getData();
            if (bundle != null) {
                mNum1 = bundle.getInt("num1");
                mNum2 = bundle.getInt("num2");
                mNum3 = bundle.getInt("num3");
                mPrice = bundle.getString("price");
                mIsDataReqSuccess = true;
                setInviteData();
            }
        }
    }

    private void doHandlerError(String errMsg) {
        mIsDataReqSuccess = false;
        if (!TextUtils.isEmpty(errMsg)) {
            Toast.makeText(getActivity(), errMsg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Derives the money text from the counts at 2 per person. For example, mNum1 = 3, mNum2 = 2
     * and mPrice = "1.5" give a success amount of 6.0000, a waiting amount of 4.0000, earnings of
     * 1.5000 and a total of 2*3 + 1.5 = 7.5000.
     */
    private void setInviteData() {
        // The catch only logs. Rows set before a failing parse keep their new text, and every row
        // from the failing line onward keeps its old text.
        try{
            mInviteSuccessFriendNumTv.setText(mNum1 + getString(R.string.invite_person));
            mInviteSuccessMoneyTv.setText(getString(R.string.global_symbol) + String.format("%.4f", Float.parseFloat(2*mNum1 + "")));
            mInviteWaitFriendNumTv.setText(mNum2 + getString(R.string.invite_person));
            mInviteWaitMoneyTv.setText(getString(R.string.global_symbol) + String.format("%.4f", Float.parseFloat(2*mNum2+"")));
            mInviteEarnGetTv.setText(getString(R.string.global_symbol) + String.format("%.4f", Float.parseFloat(mPrice)));

            float allMoney = 2 * mNum1 + Float.parseFloat(mPrice);
            mTotalMoneyTv.setText(String.format("%.4f", allMoney));
            // The two ints are added before the empty string is appended, so 3 and 2 display as 5,
            // not 32.
            mInviteFriendNumTv.setText(mNum1 + mNum2 + "");
        } catch (Exception e) {
            JiLog.error(TAG, "string translation float exception"+e);
        }
    }
    //========================================== END 请求更新 ====================================THE END


    //=========================================Start 字段赋值 ========================================THE START
    public InviteFragment(){}
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mContext is the host activity captured here; the dialog handlers later cast it to
        // Activity.
        mContext = getActivity();
        // The subscription spans the fragment's whole lifetime, from onCreate to onDestroy, not
        // just the lifetime of its view.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invite, container, false);
        // Binding must come before init and before any request, since the handler methods write
        // into the bound TextViews.
        ButterKnife.bind(this, view);
        init();
        return view;
    }

    /**
     * Creates the loading dialog that both invite-code handlers dismiss, so it must exist before
     * any code response is handled.
     */
    private void init() {
        mRequestType = getRequestType();
        mLoadingDialog = new JiLoadingDialog(mContext);
    }

    //用于判断具体的界面显示，界面每次更新这个方法会被重新调用
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Fetches only when the fragment is both unhidden and marked visible to the user.
        if (!hidden && getUserVisibleHint()) {
            if (mRequestType == 2 && !mIsDataReqSuccess) {
                reqInviteData();
                reqInviteCode();
            }
            if (mRequestType == 1) {
                reqInviteData();
                reqInviteCode();
            }
        }
    }

    /**
     * Without a network this only shows a toast. The manager and its listener are created once and
     * reused, so later calls just reissue inviteCodeRequest. The listener forwards results to
     * mHandler instead of touching views itself.
     */
    private void reqInviteCode() {
         if (!JiCommonUtils.isNetworkConnected(mContext)) {
             Toast.makeText(mContext, R.string.global_net_invalid, Toast.LENGTH_LONG).show();
         } else {
             if (mInviteCodeManager == null) {
                 mInviteCodeManager = new JiInviteCodeManager(mContext, JiConfig.getProfilesId(), new JiInviteCodeManager.OnInviteCodeListener() {
                        @Override
                        public void onSuccess(int code) {
                            // The code travels in arg1 and the error text in obj, matching what
                            // handleMessage reads for these two what-codes.
                            Message message = Message.obtain();
                            message.what = HANDLE_INVITE_CODE_OK;
                            message.arg1 = code;
                            mHandler.sendMessage(message);
                        }

                     @Override
                     public void onFailure(String errMsg) {
                         Message message = Message.obtain();
                         message.what = HANDLE_INVITE_CODE_ERROR;
                         message.obj = errMsg;
                         mHandler.sendMessage(message);
                     }
                 });
             }
             mInviteCodeManager.inviteCodeRequest();
         }
    }

    /**
     * Follows the same lazy-create pattern as reqInviteCode, but the manager is built with
     * getActivity(). Its success callback packs all four values into a Bundle under the keys that
     * doHandlerOk reads back.
     */
    private void reqInviteData() {
        if (!JiCommonUtils.isNetworkConnected(mContext)) {
            Toast.makeText(mContext, R.string.global_net_invalid, Toast.LENGTH_LONG).show();
        } else {
            if (mInviteManager == null) {
                mInviteManager = new JiInviteManager(getActivity(), new JiInviteManager.OnInviteListener() {
                    @Override
                    public void onFailure(String errMsg) {
                        Message msg = Message.obtain();
                        msg.what = HANDLE_ERROR;
                        msg.obj = errMsg;
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onSuccess(int num1, int num2, int num3, String price) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("num1", num1);
                        bundle.putInt("num2", num2);
                        bundle.putInt("num3", num3);
                        bundle.putString("price", price);
                        Message msg = Message.obtain();
                        msg.what = HANDLE_OK;
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    }
                });
            }
            mInviteManager.req();
        }
    }

    /**
     * EventBus calls this on the main thread for every posted String. Only the value "3" refreshes
     * both the data and the code, regardless of mRequestType.
     */
    public void onEventMainThread(String event) {
        if (event != null && event.equals("3")) {
            reqInviteData();
            reqInviteCode();
        }
    }
    //=========================================END 字段赋值 ========================================THE END

    //=======================================Start 弹出邀请码对话框 =====================================THE START
    /**
     * 弹出邀请码对话框
     */
    private void showInviteCodeDialog() {

        // Builds a fresh dialog on each tap and stores it in mInviteCodeDialog, so the button
        // handlers always act on the most recently shown one.
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog1, null,false);
        TextView title = (TextView) view.findViewById(R.id.dialog_title_tv);
        TextView content = (TextView) view.findViewById(R.id.dialog_desc_tv);
        TextView content2 = (TextView) view.findViewById(R.id.dialog_desc2_tv);
        Button copy = (Button) view.findViewById(R.id.dialog_update_negative_btn);
        Button lookWay = (Button) view.findViewById(R.id.dialog_positive_btn);
        ImageView closeBtn = (ImageView) view.findViewById(R.id.dialog_close_iv);
        title.setText(R.string.invite_invite_code);

        // Shows the stored code, which stays 0 until a code request has succeeded.
        content.setText(String.valueOf(mInviteCode));
        content.setTextSize(50);
        content.setGravity(Gravity.CENTER);
        content2.setVisibility(View.VISIBLE);
        content2.setText(R.string.invite_code_dialog_content);
        content2.setGravity(Gravity.CENTER);
        copy.setText(R.string.invite_code_copy_tv);
        copy.setBackgroundResource(R.drawable.btn_yellow);
        lookWay.setText(R.string.invite_code_lookup_way_tv);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(view);
        mInviteCodeDialog = builder.create();
        mInviteCodeDialog.show();

        lookWay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDialogClickInvite();
            }
        });

        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mContext must be an Activity here, and nothing happens while it is finishing.
                // The dialog is cancelled first, and then the code is placed on the clipboard as
                // plain text.
                if (!((Activity) mContext).isFinishing()) {
                    if (mInviteCodeDialog != null)
                        mInviteCodeDialog.cancel();
                    ClipboardManager cbm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    cbm.setText("" + mInviteCode);
                    Toast.makeText(mContext, R.string.invite_code_copy_tip, Toast.LENGTH_SHORT).show();
                }
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!((Activity) mContext).isFinishing()) {
                    mInviteCodeDialog.dismiss();
                }
            }
        });
    }

    /**
     * Closes the dialog before launching the share screen with share_from 4 and the Parcelable
     * built by getClickInviteData.
     */
    private void onDialogClickInvite() {// 立即邀请
        if (!((Activity) mContext).isFinishing()) {
            if (mInviteCodeDialog != null)
                mInviteCodeDialog.cancel();
            JiTaskPicAndShareInfoData data = getClickInviteData();
            Bundle bundle = new Bundle();
            bundle.putParcelable("share_data", data);

            Intent intent = new Intent(mContext, JiShareActivity.class);
            intent.putExtras(bundle);
            intent.putExtra("share_from", 4);
            startActivity(intent);
        }
    }

    /**
     * For example, code 123456 makes the share link the base URL followed by ?cid=123456, and the
     * subtitle is the first content string, then 123456, then the second content string.
     */
    private JiTaskPicAndShareInfoData getClickInviteData() {
        String inviteUrl = INVITE_BASE_INVITE_URL+"?cid="+mInviteCode;
        JiTaskPicAndShareInfoData data = new JiTaskPicAndShareInfoData();
        data.setGourl(inviteUrl);
        data.setTitle(getString(R.string.invite_share_qq_title));
        data.setFtitle(getString(R.string.invite_share_code_content1) + mInviteCode + getString(R.string.invite_share_code_content2));
        data.setOptional("10001");
        return data;
    }
    //=======================================END 弹出邀请码对话框 =====================================THE END

    //======================================Start 框架入口 ======================================THE START

    private Handler mHandler = new Handler() {
        // The no-argument Handler binds to the Looper of the thread that constructs this fragment.
        // These dispatches, and the view updates they make, therefore run on that thread, whatever
        // thread the manager callbacks use. A what-code outside the four is ignored.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLE_OK:
                    doHandlerOk(msg);
                    break;
                case HANDLE_ERROR:
                    doHandlerError((String) msg.obj);
                    break;
                case HANDLE_INVITE_CODE_OK:
                    doHandleInviteCodeOk(msg.arg1);
                    break;
                case HANDLE_INVITE_CODE_ERROR:
                    doHandleInviteCodeError((String) msg.obj);
                    break;
            }
        }
    };

    /**
     * Page start and end use the same TAG, which pairs them for the analytics library to time this
     * screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }


    /**
     * Cancels whichever managers have been created, then drops the EventBus subscription made in
     * onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mInviteManager != null)
            mInviteManager.cancel();
        if (mInviteCodeManager != null)
            mInviteCodeManager.cancel();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Finishes the host activity only when request code 1 returns result code 9. All other results
     * are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1
                && resultCode == 9) {
            getActivity().finish();
        }
    }
    //======================================END 框架入口 ======================================THE END
}
