/*
 * Shows one exchange record. The list item and a balance string come in through the starting
 * intent, and initView fills what they already tell. uploadDetailData then asks
 * JiExchangeDetailManager for the rest, and its success and failure callbacks become Messages on
 * mHandler, so doHandleOK and doHandleErr update views on the handler's thread. The item's ftype
 * picks the panels shown, both at start and when the detail arrives. onDestroy cancels image
 * loading and the request.
 */
package com.ralvarix.jilocker.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.data.JiExDetailData;
import com.ralvarix.jilocker.data.JiExchangeListData;
import com.ralvarix.jilocker.request.JiExchangeDetailManager;
import com.ralvarix.jilocker.utils.JiCommonUtils;
import com.ralvarix.jilocker.utils.JiLog;
import com.lidroid.xutils.BitmapUtils;

public class JiExchangeDetailActivity extends JiBaseActivity {

    /**
     * Message.what for a delivered detail; HANDLE_ERROR below marks a failure message whose obj is
     * the error text.
     */
    private static final int HANDLE_OK = 0;

    private static final int HANDLE_ERROR = -1;

    private static final String TAG = JiExchangeDetailActivity.class.getName();

    /* 页面标题 */
    @Bind(R.id.title_title_tv)
    TextView mTitle;

    /* icon */
    @Bind(R.id.exchange_detail_type_iv)
    ImageView mIconIv;

    /** 兑换名称 */
    @Bind(R.id.exchange_detail_type_tv)
    TextView mAtitleTv;

    /* 兑换花费 */
    @Bind(R.id.exchange_balance_tv)
    TextView price1Tv;

    @Bind(R.id.exchange_detail_price_tv)
    TextView price2Tv;

    /* 兑换账号 */
    @Bind(R.id.exchange_detail_username_tv)
    TextView mZHTv;

    /* 收货人 */
    @Bind(R.id.exchange_detail_usertele_tv)
    TextView mNameTv;

    /* 时间 */
    @Bind(R.id.exchange_detail_mytime_tv)
    TextView mTimeTv;

    /* 兑换状态图 */
    @Bind(R.id.exchange_detail_duihao_iv)
    ImageView mDuihaoIv;

    /* 兑换状态描述 */
    @Bind(R.id.exchange_detail_duihao_tv)
    TextView mIsokTv;

    /* 虚拟商品显示兑换码 */
    @Bind(R.id.exchange_detail_virtual_ll)
    RelativeLayout mVirtualLl;

    /* 实物或者话费捧油显示账号或者手机号 */
    @Bind(R.id.exchange_detail_entity_ll)
    LinearLayout mEntityLl;

    /* 虚拟商品兑换码 */
    @Bind(R.id.exchange_detail_code_tv)
    TextView mExCodeTv;

    /* 单击复制 */
    @Bind(R.id.exchange_detail_code_btn)
    Button mExCodeBtn;

    /* 物流公司 */
    @Bind(R.id.exchange_detail_shipcomp_tv)
    TextView mShipCompTv;

    /* 物流单号 */
    @Bind(R.id.exchange_detail_shipid_tv)
    TextView mShipidTv;

    /* 物流信息 */
    @Bind(R.id.exchange_detail_shipinfo_ll)
    LinearLayout mShipInfoLl;

    /* 收货人 */
    @Bind(R.id.exchange_detail_name_rl)
    RelativeLayout mNameRl;

    /* 细线 */
    @Bind(R.id.exchange_small_line)
    View mSmallLine;

    /* 收货地址 */
    @Bind(R.id.exchange_detail_addr_tv)
    TextView mAddrTv;

    /* 收货地址整体 */
    @Bind(R.id.exchange_detail_addr_rl)
    RelativeLayout mAddrRl;

    /* 手机号码  账号*/
    @Bind(R.id.exchange_detail_username_text_tv)
    TextView mAccountTv;

    /* 提示 */
    @Bind(R.id.exchange_detail_mytell_tv)
    TextView mTellTv;

    /* 跳转网页 */
    @Bind(R.id.exchange_detail_btn)
    Button mExpBtn;

    /* 兑换提示信息 */
    @Bind(R.id.exchange_detail_tell_tv)
    TextView mDetailTellTv;

    private Context mContext;
    private BitmapUtils mBitmapUtils;
    /**
     * Created once, on the first request made while online, and reused by later calls.
     */
    private JiExchangeDetailManager detailManager;
    private JiExDetailData mDetailData;
    /**
     * Stays null until a detail arrives, so before then, or when the detail has no url, the detail
     * button only shows a toast.
     */
    private String mGoUrl;
    /**
     * List item from the 'detail_data' extra; its ftype, type, price and num decide which panels
     * are shown and the cost displayed.
     */
    private JiExchangeListData mListData;
    /**
     * Balance string from the 'bal' extra; it is parsed only for display in initView and is
     * forwarded unchanged to JiExchangeActivity.
     */
    private String mBal;

    /**
     * A Handler built without a Looper uses the looper of the thread that creates it, here the
     * activity's thread, so manager callbacks reach the views on that thread whatever thread they
     * ran on.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(final Message msg) {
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

    @OnClick(R.id.exchange_detail_btn)
    void onClickExchangeDetail() {
        // TextUtils.isEmpty treats null and empty alike, so this also covers the time before the
        // detail has arrived.
        if (!TextUtils.isEmpty(mGoUrl)) {
            Intent intent = new Intent(mContext, JiWebActivity.class);
            intent.putExtra("fun", 0);
            intent.putExtra("url", mGoUrl);
            startActivity(intent);
        } else {
            Toast.makeText(mContext, R.string.exchange_donot_exchange, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @OnClick(R.id.exchange_title_ll)
    void onClickShopDetail() {
        // ftype 1 and 2 open the shop detail screen with ftype, type and pid. ftype 3 opens the
        // exchange screen and also passes balance, price and logo url. Any other value makes the
        // tap do nothing.
        int fTyle = mListData.getFtype();
        if (fTyle == 1 || fTyle == 2) {
            /* 去商家详情页 */
            Intent intent = new Intent(mContext, JiShopDetailInfoActivity.class);
            intent.putExtra("ftype", fTyle);
            intent.putExtra("type", mListData.getType());
            intent.putExtra("pid", mListData.getPid());
            startActivity(intent);
        } else if (fTyle == 3) {
            Intent intent = new Intent(mContext, JiExchangeActivity.class);
            intent.putExtra("ftype", fTyle);
            intent.putExtra("type", mListData.getType());
            intent.putExtra("pid", mListData.getPid());
            intent.putExtra("bal", mBal);
            intent.putExtra("price", mListData.getPrice());
            intent.putExtra("url", mListData.getLogo());
            startActivity(intent);
        }
    }

    @OnClick(R.id.exchange_detail_code_btn)
    void onClickCopyExchangeCode() {
        // The code is read from the shown text, not from mDetailData, so several codes are copied
        // as the lines shown; trim drops the newline left after the last one.
        String content = mExCodeTv.getText().toString().trim();
        if (!TextUtils.isEmpty(content)) {
            copy(content);
        } else {
            Toast.makeText(mContext, R.string.exchange_code_is_null, Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.title_back_ib)
    void onClickFinish() {
        finish();
    }

    private void doHandleErr(String errMsg) {
        Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Ignores a null message or a null payload. Otherwise it stores the detail, fills the panels
     * for the item's ftype, and then sets the tip text and mGoUrl whatever the ftype.
     */
    private void doHandleOK(Message msg) {
        if (msg != null) {
            mDetailData = (JiExDetailData) msg.obj;
            if (mDetailData != null) {
                int isprize = mDetailData.getIsprize();

                // 虚拟商品
                if (mListData.getFtype() == 1) {
                    mVirtualLl.setVisibility(View.VISIBLE);
                    mEntityLl.setVisibility(View.GONE);
                    String excode = mDetailData.getExcode();
                    String lastCode;
                    /* 多个兑换码以#区分，每个一行 */
                    if (excode.contains("#")) {
                        // String.split drops trailing empty pieces, so 'A#B#' gives lastCode 'A'
                        // and 'B', each followed by a newline, while an excode of only '#' gives
                        // no pieces and an empty lastCode.
                        String[] excodes = excode.split("#");
                        StringBuffer buffer = new StringBuffer();
                        for (int i = 0; i < excodes.length; i++) {
                            buffer.append(excodes[i]).append("\n");
                        }
                        lastCode = buffer.toString();
                    } else {
                        lastCode = excode;
                    }
                    // The copy button is hidden when there is nothing to copy, for example an
                    // empty excode or one made only of '#'.
                    if (TextUtils.isEmpty(lastCode)) {
                        mExCodeBtn.setVisibility(View.GONE);
                    } else {
                        mExCodeBtn.setVisibility(View.VISIBLE);
                    }
                    // isprize 1 replaces the cost with the prize text; any other value shows the
                    // computed cost.
                    if (isprize == 1) {
                        price1Tv.setText(R.string.exchange_isprize);
                    } else {
                        initPriceTextView();
                    }
                    mExCodeTv.setText(lastCode);

                } else if (mListData.getFtype() == 2) {

                    // 实物
                    mVirtualLl.setVisibility(View.GONE);
                    mEntityLl.setVisibility(View.VISIBLE);

                    /* 手机号 */
                    mZHTv.setText(mDetailData.getMobile());
                    /* 收货人 */
                    mNameTv.setText(mDetailData.getRname());
                    // The shipping block and its divider are hidden only when both company and
                    // number are empty; either one is enough to show them.
                    if (TextUtils.isEmpty(mDetailData.getExpress())
                            && TextUtils.isEmpty(mDetailData.getExpnumber())) {
                        mShipInfoLl.setVisibility(View.GONE);
                        mSmallLine.setVisibility(View.GONE);
                    } else {
                        mShipInfoLl.setVisibility(View.VISIBLE);
                        mSmallLine.setVisibility(View.VISIBLE);
                    }
                    mShipCompTv.setText(mDetailData.getExpress());
                    mShipidTv.setText(mDetailData.getExpnumber());
                    /* 收货人地址 */
                    mAddrTv.setText(mDetailData.getAddr());
                    /* 兑奖1 未中奖0  */
                    if (isprize == 0) {
                        // Only isprize 0 writes the cost here. For other values price1Tv keeps
                        // what it showed, since initView never sets it.
                        initPriceTextView();
                    }
                } else if (mListData.getFtype() == 3) {

                    // 话费捧油
                    mVirtualLl.setVisibility(View.GONE);
                    mEntityLl.setVisibility(View.VISIBLE);
                    // ftype 3 never shows shipping, and the divider stays hidden in both type
                    // branches below.
                    mShipInfoLl.setVisibility(View.GONE);
                    mSmallLine.setVisibility(View.GONE);
                    mZHTv.setText(mDetailData.getAccount());
                    mNameTv.setText(mDetailData.getRname());
                    /* 类型5显示收货人 */
                    if (mListData.getType() == 5) {
                        mNameRl.setVisibility(View.VISIBLE);
                        mSmallLine.setVisibility(View.GONE);
                    } else {
                        mNameRl.setVisibility(View.GONE);
                        mSmallLine.setVisibility(View.GONE);
                    }
                    /* 兑奖1 未中奖0  */
                    if (isprize == 0) {
                        initPriceTextView();
                    }
                }

                /* 兑换后提示信息 */
                if (mDetailData.getState() == -1) {
                    // State -1 puts the detail's error text in the tip view; any other state shows
                    // its normal prompt.
                    String errMsg = mDetailData.getErrMsg();
                    /* 返回错误信息 */
                    mTellTv.setText(errMsg);
                } else {
                    /* 正常提示信息 */
                    mTellTv.setText(mDetailData.getPrompt());
                }

                /* 跳转网页地址 */
                mGoUrl = mDetailData.getGoUrl();
            }
        }
    }

    /**
     * Writes the cost as a negative number with two decimals, and num 0 counts as one item. For
     * example, price '2.5' with num 0 gives '-2.50', and with num 4 gives '-10.00'.
     */
    private void initPriceTextView() {
        if (mListData.getNum() == 0) {
            price1Tv.setText("-" + String.format("%.2f", Float.parseFloat(mListData.getPrice())));
        } else {
            price1Tv.setText("-" + String.format("%.2f", (mListData.getNum() * Float.parseFloat(mListData.getPrice()))));
        }
    }

    /**
     * Order matters here. The layout must be set before ButterKnife.bind finds views, and the
     * extras and mContext must be set before initView reads them. The request comes last, once the
     * views it fills are bound.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_exchange_detail);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        mListData = bundle.getParcelable("detail_data");
        mBal = bundle.getString("bal");
        mContext = this;
        ButterKnife.bind(this);
        initView();
        uploadDetailData();
    }

    /**
     * With no network this only shows a long toast and makes no request, and nothing here retries.
     * Otherwise the manager, keyed by the item's oid, is built once and asked to request again on
     * each call.
     */
    private void uploadDetailData() {
        if (!JiCommonUtils.isNetworkConnected(mContext)) {
            Toast.makeText(mContext, R.string.global_net_invalid, Toast.LENGTH_LONG).show();
        } else {
            if (detailManager == null) {
                detailManager = new JiExchangeDetailManager(mContext, mListData.getOid(),
                        new JiExchangeDetailManager.onExchangeListener() {
                            @Override
                            public void onFailure(String errMsg) {
                                Message msg = new Message();
                                msg.what = HANDLE_ERROR;
                                msg.obj = errMsg;
                                mHandler.sendMessage(msg);
                            }

                            @Override
                            public void onSuccess(JiExDetailData detailData) {
                                Message msg = new Message();
                                msg.what = HANDLE_OK;
                                msg.obj = detailData;
                                mHandler.sendMessage(msg);
                            }
                        });
            }

            detailManager.req();
        }

    }

    /**
     * Fills what is known before the detail arrives. The title and BitmapUtils are always set;
     * everything else waits on a non-null mListData.
     */
    private void initView() {
        mTitle.setText(R.string.exchange_detail_title);
        mBitmapUtils = new BitmapUtils(mContext);
        if (mListData != null) {
            // logo
            if (!TextUtils.isEmpty(mListData.getLogo())) {
                // A logo url loads through BitmapUtils; without one, the default icon is set as
                // the background, not as the image.
                mBitmapUtils.display(mIconIv, mListData.getLogo());
            } else {
                mIconIv.setBackgroundResource(R.mipmap.default_app_icon);
            }
            // The address row is hidden by default and shown again only for ftype 2.
            mAddrRl.setVisibility(View.GONE);

            if (mListData.getFtype() == 1) {

                // 虚拟商品
                mVirtualLl.setVisibility(View.VISIBLE);
                mEntityLl.setVisibility(View.GONE);

                // Only ftype 1 makes the detail button visible; other ftypes leave it as the
                // layout defines.
                mExpBtn.setVisibility(View.VISIBLE);

            } else if (mListData.getFtype() == 2) {

                // 实物
                mAccountTv.setText(R.string.exchange_detail_phone);
                mVirtualLl.setVisibility(View.GONE);
                mEntityLl.setVisibility(View.VISIBLE);

                mAddrRl.setVisibility(View.VISIBLE);
            } else if (mListData.getFtype() == 3) {

                // 话费捧油
                mShipInfoLl.setVisibility(View.GONE);
                mSmallLine.setVisibility(View.GONE);
                if (mListData.getType() == 5) {
                    mNameRl.setVisibility(View.VISIBLE);
                } else {
                    mNameRl.setVisibility(View.GONE);
                }

            }
            mAtitleTv.setText(mListData.getTitle());
            try {
                // A null or non-numeric mBal makes parseFloat throw, and the catch logs it while
                // price2Tv keeps its layout text. For '12.3' the text is the label, a space and
                // '12.30'.
                price2Tv.setText(getResources().getString(R.string.shop_pd_03) + " "
                        + String.format("%.2f", Float.parseFloat(mBal)));
            } catch (Exception e) {
                JiLog.error(TAG, "initView | translate float error");
            }
            // The shown time is the current time minus getDt(), so dt acts as an age in
            // milliseconds; a dt of 3600000 shows the time one hour ago.
            mTimeTv.setText(JiCommonUtils.formatTime(System.currentTimeMillis()
                    - mListData.getDt(), "yyyy-MM-dd HH:mm"));
            mDetailTellTv.setText(R.string.app_info_notify_title);

            // States -1 to 2 show the undone tick with their own wait text, and 3 shows the done
            // tick. Any other state leaves both views as the layout has them.
            switch (mListData.getState()) {
                case -1:
                    mDuihaoIv.setImageResource(R.mipmap.app_info_tick_undone);
                    mIsokTv.setText(R.string.exchange_wait0);
                    mDetailTellTv.setText(R.string.exchange_notify_back);
                    break;

                case 0:
                    mDuihaoIv.setImageResource(R.mipmap.app_info_tick_undone);
                    mIsokTv.setText(R.string.exchange_wait1);
                    break;

                case 1:
                    mDuihaoIv.setImageResource(R.mipmap.app_info_tick_undone);
                    mIsokTv.setText(R.string.exchange_wait2);
                    break;

                case 2:
                    mDuihaoIv.setImageResource(R.mipmap.app_info_tick_undone);
                    mIsokTv.setText(R.string.exchange_wait3);
                    break;

                case 3:
                    mDuihaoIv.setImageResource(R.mipmap.tick);
                    mIsokTv.setText(R.string.exchange_wait4);
                    break;
            }
        }
    }

    /**
     * Puts the trimmed text on the clipboard through the text-only clipboard API; any exception is
     * logged and then no success toast appears.
     */
    private void copy(String content) {
        try {
            ClipboardManager cmb = (ClipboardManager) mContext
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(content.trim());
            Toast.makeText(mContext, R.string.exchange_copy_success, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            JiLog.error(TAG, e.toString());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mBitmapUtils is set by initView during onCreate; this cancels its pending image loads
        // for the screen.
        mBitmapUtils.cancel();
        if (detailManager != null) {
            detailManager.cancel();
        }
    }

}
