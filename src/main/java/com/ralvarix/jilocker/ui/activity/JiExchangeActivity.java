/*
 * Runs one item's exchange. It reads the item's price, type, ids, balance and icon url from the
 * launching Intent and fills the screen. initView uses price and balance to choose between the
 * input form with checkout and the go-earn panels, and uses the type to choose hints and button
 * text. A checkout click validates the inputs, then a JiExchangeManager builds the request
 * parameters in buildExchange and sends them with req. Its callbacks post messages to mHandler,
 * which shows the result and, on success, opens JiExchangeNotesActivity. onDestroy cancels through
 * the manager if one was created.
 */
package com.ralvarix.jilocker.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.config.JiBaseInfo;
import com.ralvarix.jilocker.data.JiIndexData;
import com.ralvarix.jilocker.network.JiEnDeCode;
import com.ralvarix.jilocker.network.JiParameters;
import com.ralvarix.jilocker.request.JiExchangeManager;
import com.ralvarix.jilocker.utils.JiCommonUtils;
import com.ralvarix.jilocker.utils.JiLog;

import de.greenrobot.event.EventBus;

/**
 * 兑换界面
 */
public class JiExchangeActivity extends JiBaseActivity {
    private static String TAG = JiExchangeActivity.class.getName();

    @Bind(R.id.title_title_tv)
    TextView mTitleTv;
    @Bind(R.id.exchange_type_iv)
    ImageView mTypeIv;
    @Bind(R.id.exchange_type_tv)
    TextView mPriceTv;
    @Bind(R.id.exchange_price_tv)
    TextView mTypeTv;
    @Bind(R.id.exchange_balance_tv)
    TextView mHasMoneyTv;
    @Bind(R.id.exchange_input_line1_et)
    EditText mInputLine1Et;
    @Bind(R.id.exchange_input_line2_et)
    EditText mInputLine2Et;
    @Bind(R.id.exchange_checkout_btn)
    Button mCheckoutBtn;

    @Bind(R.id.exchange_gointo_ll)
    LinearLayout mGoIntoLl;
    @Bind(R.id.exchange_input_ll)
    LinearLayout mInputLl;
    @Bind(R.id.exchange_unexchange_ll)
    LinearLayout mUnExchangeLl;

    private Context mContext;

    //参数--类别ID
    public static final int TYPE_LIANTONG = 1;
    public static final int TYPE_YIDONG = 2;
    public static final int TYPE_DIANXIN = 3;
    public static final int TYPE_QQ = 4;
    public static final int TYPE_ZHIFUBAO = 5;

    //参数--兑换返回状态
    public static final int RETURN_STATE_LACK = -1;
    public static final int RETURN_STATE_UNSUCCESS = 0;
    public static final int RETURN_STATE_SUCCESS = 1;

    //参数--handlerMessage.what
    private static final int HANDLE_OK = 0;
    private static final int HANDLE_ERROR = -1;

    //请求参数
    private String mGoodPrice;
    private int mGoodType;
    private int mGoodId;
    private int mFType;
    private String mUrl;

    private String mBalance;
    /**
     * Set from the two input lines on each checkout and read by buildExchange when the request is
     * built.
     */
    private String mUserID;
    private String mUserName;
    private int mOrderId;

    //http_req
    private JiExchangeManager exchangeManager;

    //collect event
    @OnClick(R.id.exchange_jump_right_btn)
    void onClickInviteFriendEarn() {
        Intent intent = new Intent(mContext, JiShareActivity.class);
        intent.putExtra("share_from", 0);
        startActivity(intent);
    }

    @OnClick(R.id.exchange_jump_left_btn)
    void onClickGetTaskEarn() {
        // Posts the event on the default EventBus before closing, so subscribers receive it while
        // this screen is finishing.
        EventBus.getDefault().post(new JiIndexData(1, 1));
        finish();
    }

    @OnClick(R.id.exchange_checkout_btn)
    void onClickCheckOut() {
        // Submits only while mGoIntoLl is GONE, which stateSufficient sets. After
        // stateInsufficient the panel is visible and the click is ignored.
        if (mGoIntoLl.getVisibility() == View.GONE) {
            onClickCheckOutBtn();
        }
    }

    @OnClick(R.id.title_back_ib)
    void onClickFinish() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_exchange);

        mContext = JiExchangeActivity.this;
        ButterKnife.bind(this);

        // getGoodData runs inside initView, so the Intent fields are filled before any view is set
        // from them.
        initView();
    }

    //handler
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLE_OK:
                    doHandlerOK();
                    break;
                case HANDLE_ERROR:
                    doHandlerErr(msg);
                    break;
            }
        }
    };

    private void initView() {
        mTitleTv.setText(R.string.shop_exchange);
        getGoodData();

        // A missing or empty url falls back to the default icon.
        if (!TextUtils.isEmpty(mUrl)) {
            Glide.with(mContext).load(mUrl).into(mTypeIv);
        } else {
            mTypeIv.setImageResource(R.mipmap.default_app_icon);
        }

        // A balance state is chosen only when both price and balance came with the Intent;
        // otherwise the panels keep their layout visibility.
        if (!TextUtils.isEmpty(mGoodPrice)&&!TextUtils.isEmpty(mBalance)){
            String moneyStr = mHasMoneyTv.getText().toString();
            try {
                // The layout's label text is kept as a prefix. Example: balance "12.5" shows as
                // the label plus "12.50", and price "3" shows as "-3.00". A value that fails to
                // parse is only logged, and no balance state is chosen.
                mHasMoneyTv.setText(moneyStr + String.format("%.2f", Double.parseDouble(mBalance)));
                mPriceTv.setText("-" + String.format("%.2f", Double.parseDouble(mGoodPrice)));
                initExchangeState(mGoodPrice,mBalance);
            }catch (Exception e){
                JiLog.error(TAG, "exchange translate double exception");
            }
        }

        // Runs even when the parsing above failed, so hints and button text still follow the type.
        initExchangeType(mGoodType);

    }

    private void doHandlerOK() {
        Toast.makeText(mContext, R.string.shop_recharge_ok, Toast.LENGTH_SHORT).show();

        Intent intent = new Intent();
        intent.setClass(mContext, JiExchangeNotesActivity.class);
        startActivity(intent);
        finish();
    }

    private void doHandlerErr(Message msg) {
        // Uses the error text passed by the manager when there is one, and a generic retry message
        // otherwise.
        if (msg.obj != null) {
            Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(mContext, R.string.global_try_again, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 获取商品数据
     */
    private void getGoodData() {
        Intent intent = this.getIntent();
        mGoodPrice = intent.getStringExtra("price");
        // Missing int extras become 0 and missing strings become null. A type of 0 matches no case
        // in initExchangeType.
        mGoodType = intent.getIntExtra("type", 0);
        mGoodId = intent.getIntExtra("pid", 0);
        mBalance = intent.getStringExtra("bal");
        mFType = intent.getIntExtra("ftype", 0);
        mUrl = intent.getStringExtra("url");
    }

    /**
     * Type 5 is the only one that shows the second input line, and onClickCheckOutBtn then
     * requires it. Any other value not listed leaves the views as the layout set them.
     */
    private void initExchangeType(int givetype) {
        switch (givetype) {
            case TYPE_LIANTONG:
                mTypeTv.setText(R.string.shop_huafei_btn);
                mInputLine1Et.setHint(R.string.shop_input_tele_num);
                mInputLine2Et.setVisibility(View.GONE);
                mCheckoutBtn.setText(R.string.shop_recharge);
                break;
            case TYPE_YIDONG:
                mTypeTv.setText(R.string.shop_huafei_btn);
                mInputLine1Et.setHint(R.string.shop_input_tele_num);
                mInputLine2Et.setVisibility(View.GONE);
                mCheckoutBtn.setText(R.string.shop_recharge);
                break;
            case TYPE_DIANXIN:
                mTypeTv.setText(R.string.shop_huafei_btn);
                mInputLine1Et.setHint(R.string.shop_input_tele_num);
                mInputLine2Et.setVisibility(View.GONE);
                mCheckoutBtn.setText(R.string.shop_recharge);
                break;
            case TYPE_QQ:
                mTypeTv.setText(R.string.shop_qbi_btn);
                mInputLine1Et.setHint(R.string.shop_input_qq_num);
                mInputLine2Et.setVisibility(View.GONE);
                mCheckoutBtn.setText(R.string.shop_recharge);
                break;
            case TYPE_ZHIFUBAO:
                mTypeTv.setText(R.string.shop_zhifubao_btn);
                mInputLine1Et.setHint(R.string.shop_input_zfb_id);
                mInputLine2Et.setVisibility(View.VISIBLE);
                mInputLine2Et.setHint(R.string.shop_input_zfb_name);
                mCheckoutBtn.setText(R.string.shop_checkout);
                break;
        }
    }

    //判断余额是否充足
    private void initExchangeState(String price, String balance) {
        // Reached only after initView has already parsed both strings. For example, price 3
        // against balance 2.5 is insufficient, and equal values count as sufficient.
        Double mPriceFl = Double.parseDouble(price);
        Double mBalanceFl = Double.parseDouble(balance);

        if (mPriceFl > mBalanceFl) {
            stateInsufficient();
        } else {
            stateSufficient();
        }
    }

    /**
     * 余额充足情况下显示效果
     */
    private void stateSufficient() {
        // Ends with the form and checkout visible and the go-earn and unexchange panels gone.
        // mGoIntoLl being GONE is what lets onClickCheckOut submit.
        mInputLl.setVisibility(View.INVISIBLE);
        mGoIntoLl.setVisibility(View.GONE);

        mInputLl.setVisibility(View.VISIBLE);
        mCheckoutBtn.setVisibility(View.VISIBLE);

        mUnExchangeLl.setVisibility(View.GONE);
    }

    /**
     * 余额不足情况下显示效果
     */
    private void stateInsufficient() {
        // Hides the form and checkout and shows the go-earn and unexchange panels. With mGoIntoLl
        // visible, checkout clicks are ignored.
        mInputLl.setVisibility(View.GONE);
        mGoIntoLl.setVisibility(View.VISIBLE);

        mCheckoutBtn.setVisibility(View.GONE);
        mUnExchangeLl.setVisibility(View.VISIBLE);
    }

    //提交
    private void onClickCheckOutBtn() {
        // Read again on every submit, so buildExchange always sees the latest text.
        mUserID = mInputLine1Et.getText().toString().trim();
        mUserName = mInputLine2Et.getText().toString().trim();

        if (TextUtils.isEmpty(mUserID)) {
            Toast.makeText(mContext, R.string.shop_check_input, Toast.LENGTH_SHORT).show();
            return;
        }

        // Rejects only a second line that is VISIBLE and empty. A hidden line passes, whether GONE
        // or INVISIBLE.
        if (!(mInputLine2Et.getVisibility() != View.VISIBLE || (mInputLine2Et.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(mUserName)))) {
            Toast.makeText(mContext, R.string.shop_check_input, Toast.LENGTH_SHORT).show();
            return;
        }

        // A GONE second line sends an empty name, whatever text it holds.
        if (mInputLine2Et.getVisibility() == View.GONE) {
            mUserName = "";
        }

        // The phone check applies only when the first line carries the phone hint, which
        // initExchangeType sets for types 1 to 3. The network check comes next, and the request is
        // sent only when both pass.
        if (mInputLine1Et.getHint().toString().equals(getString(R.string.shop_input_tele_num))&&!JiCommonUtils.isLegalPhoneNum(mUserID)){
            Toast.makeText(mContext, R.string.login_err_phonenum_length, Toast.LENGTH_SHORT).show();
            return;
        }else if (!JiCommonUtils.isNetworkConnected(mContext)) {
            Toast.makeText(mContext, R.string.global_net_invalid, Toast.LENGTH_LONG).show();
            return;
        }else {
            // The manager and its overrides are built once. Later submits reuse it, and
            // buildExchange reads the fields at call time, so new input is still sent.
            if (exchangeManager == null) {
                exchangeManager = new JiExchangeManager(mContext, new JiExchangeManager.onExchangeListener() {
                    @Override
                    public void onFailure(String error) {
                        Message msg = Message.obtain();
                        msg.what = HANDLE_ERROR;
                        msg.obj = error;
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onSuccess() {
                        Message msg = Message.obtain();
                        msg.what = HANDLE_OK;
                        mHandler.sendMessage(msg);
                    }
                }) {
                    @Override
                    public String buildExchange() {
                        String buildURL = null;
                        // Returns null when there is no account text; after the checks above,
                        // mUserID is non-empty whenever req runs.
                        if (!TextUtils.isEmpty(mUserID)) {
                            // Adds the Intent values and the two inputs to the base parameters.
                            // pid, type and ftype go in as ints, and price and balance go in as
                            // the strings received.
                            JiParameters params = JiBaseInfo.getBaseParams();
                            params.add("pid", mGoodId);
                            params.add("type", mGoodType);//integer
                            params.add("ftype", mFType);
                            params.add("zh", mUserID);
                            params.add("name", mUserName);
                            params.add("price", mGoodPrice);
                            params.add("bal", mBalance);

                            buildURL = JiEnDeCode.buildUrlParam(params);
                        }

                        return buildURL;
                    }
                };
            }
            // Every submit that passes validation sends a request; its result comes back through
            // the listener above.
            exchangeManager.req();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // exchangeManager is null if no checkout ever passed validation, so cancel is called only
        // when a manager exists.
        if (exchangeManager != null) {
            exchangeManager.cancel();
        }
    }
}
