/*
 * Lets the user enter a new delivery address or edit an existing one, then sends it to the server.
 * onCreate binds the views, then setGetData reads the launching intent, whose isFirst extra picks
 * the mode and, for "modify", pre-fills the form. The region label is filled from a picker started
 * for a result. commitUpData validates the fields, copies them into the pending-request fields and
 * calls asyncGetAddress, whose request manager reads those fields when it builds its parameters.
 * The manager's callbacks post messages to mHandler, which dismisses the loading dialog, shows a
 * toast and closes the screen on both success and failure.
 */
package com.ralvarix.jilocker.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.config.JiBaseInfo;
import com.ralvarix.jilocker.network.JiEnDeCode;
import com.ralvarix.jilocker.network.JiParameters;
import com.ralvarix.jilocker.request.JiUpdateAddressManager;
import com.ralvarix.jilocker.ui.view.JiLoadingDialog;
import com.ralvarix.jilocker.utils.JiCommonUtils;
import com.ralvarix.jilocker.utils.JiLog;

public class JiAddressDetailActivity extends JiBaseActivity {
    private static final String TAG = JiAddressDetailActivity.class.getSimpleName();

    @Bind(R.id.title_title_tv)
    TextView mTitle;
    @Bind(R.id.add_detail_name_et)
    EditText mNameEt;
    @Bind(R.id.add_detail_phonenum_et)
    EditText mPhoneNumEt;
    @Bind(R.id.add_detail_addressnum_et)
    EditText mAddressNumEt;
    @Bind(R.id.add_detail_zoom_tv)
    TextView mZoomEt;
    @Bind(R.id.address_detailaddr_et)
    EditText mDetailAddressEt;

    /**
     * Values captured by the last valid commit. buildParam reads them when the request is built,
     * so they must be set before req is called.
     */
    private String mNameD;
    private String mAddrD;
    private String mMobileD;
    private String mPostD;
    private String mTelD;

    private Context mContext;
    /**
     * Mode string from the intent. "yes" and "no" mean a new address, and "yes" also marks it as
     * default; "modify" means editing the address identified by modifySId.
     */
    private String mIsFirst;
    private static final int NEW_ADDRESS = 1;
    private static final int MODIFY_ADDRESS = 2;
    private int mAddressState;
    private JiUpdateAddressManager mAddressManager;
    private JiLoadingDialog mLoadingDialog;

    private static final int HANDLE_OK = 0;
    private static final int HANDLE_ERROR = -1;
    /**
     * Server id of the address being edited. It is -1 when the intent carried no sid, and in that
     * case an edit is sent with id 0.
     */
    private int modifySId;

    public static final int JI_ADDRESS_DETAIL_ZOOM = 1;

    /**
     * Created on the thread that constructs the activity, so the manager's callbacks are relayed
     * here and the dialog, toast and finish calls run on that thread's looper.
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

    private void doHandlerError(String errMsg) {
        mLoadingDialog.dismiss();
        if (!TextUtils.isEmpty(errMsg)) {
            Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, R.string.global_try_again, Toast.LENGTH_SHORT).show();
        }
        // The screen closes even after an error, so the user must reopen it to retry.
        finish();
    }

    private void doHandlerOk(Message msg) {
        boolean isNoMoney = false;
        mLoadingDialog.dismiss();
        try {
            String money = (String) msg.obj;
            // Any amount below 0.000001 counts as zero, so "0" gives no toast while "5" shows the
            // money message. A null or non-numeric value throws, is caught and only logged.
            if (Float.parseFloat(money) < 0.000001) {
                isNoMoney = true;
            }
            if (!isNoMoney) {
                Toast.makeText(mContext, getString(R.string.profiles_get_money), Toast
                        .LENGTH_SHORT)
                        .show();
            }
        } catch (Exception e) {
            JiLog.error(TAG, "translate float exception");
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去标题
        setContentView(R.layout.activity_address_detail);
        mContext = this;
        ButterKnife.bind(this);
        init();
        setGetData();
    }

    private void init() {
        mLoadingDialog = new JiLoadingDialog(mContext);
        mTitle.setText(R.string.address_activity_title);
        // With sign false and decimal true, the postcode field accepts digits and a decimal point
        // but no minus sign.
        mAddressNumEt.setKeyListener(new DigitsKeyListener(false, true));
    }

    @OnClick(R.id.title_back_ib)
    void onClickBack() {
        finish();
    }

    @OnClick(R.id.add_detail_zoom_tv)
    void onClickSetZoom() {
        Intent intentSetZoom = new Intent(this, JiSetZoomActivity.class);
        // The request code lets onActivityResult pick out the picker's reply.
        startActivityForResult(intentSetZoom, JI_ADDRESS_DETAIL_ZOOM);
    }

    @OnClick(R.id.address_detail_ok)
    void commitUpData() {
        // Checks run in order and only the first failure is reported; nothing is sent until all
        // pass. Lengths are counted after trimming: the name may have up to 20 characters, the
        // detail address up to 100 and the postcode up to 10.
        String name = mNameEt.getText().toString().trim();
        String phoneNum = mPhoneNumEt.getText().toString().trim();
        String addressNum = mAddressNumEt.getText().toString().trim();
        String zoom = mZoomEt.getText().toString().trim();
        String detailAddress = mDetailAddressEt.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(mContext, R.string.address_name_not_null, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(phoneNum)) {
            Toast.makeText(mContext, R.string.address_phone_num_not_null, Toast.LENGTH_SHORT)
                    .show();
        } else if (TextUtils.isEmpty(zoom)) {
            Toast.makeText(mContext, R.string.address_zoom_not_null, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(detailAddress)) {
            Toast.makeText(mContext, R.string.address_detail_address_not_null, Toast
                    .LENGTH_SHORT).show();
        } else if (name.length() > 20) {
            Toast.makeText(mContext, R.string.address_name_too_long, Toast.LENGTH_SHORT).show();
        } else if (detailAddress.length() > 100) {
            Toast.makeText(mContext, R.string.address_detail_address_too_long, Toast
                    .LENGTH_SHORT).show();
        } else if (!JiCommonUtils.isLegalPhoneNum(phoneNum)) {
            Toast.makeText(mContext, R.string.address_phonenum_wrong, Toast.LENGTH_SHORT).show();
        } else if (addressNum.length() > 10) {
            Toast.makeText(mContext, R.string.address_postcode_wrong, Toast.LENGTH_SHORT).show();
        } else {
            mNameD = name;
            // Region and street are joined by one space, so "P C Z" and "Road 1" give "P C Z Road
            // 1".
            mAddrD = zoom + " " + detailAddress;
            mMobileD = phoneNum;
            if (TextUtils.isEmpty(addressNum)) {
                // The postcode is optional; an empty one is sent as six zeros.
                addressNum = "000000";
            }
            mPostD = addressNum;
            mTelD = "";
            // Any other isFirst value leaves the form as it is and sends nothing.
            if (mIsFirst.equals("yes") || mIsFirst.equals("no")) {
                mAddressState = NEW_ADDRESS;
                asyncGetAddress();
            }
            if (mIsFirst.equals("modify")) {
                mAddressState = MODIFY_ADDRESS;
                asyncGetAddress();
            }
        }
    }

    private void setGetData() {
        Intent intent = getIntent();
        if (intent != null) {
            String name = intent.getStringExtra("name");
            String phoneNum = intent.getStringExtra("phoneNum");
            String addressNum = intent.getStringExtra("addressNum");
            String zoom = intent.getStringExtra("zoom");
            String detailAddress = intent.getStringExtra("detailAddress");
            // isFirst must be present, since it is compared below without a null check.
            mIsFirst = intent.getStringExtra("isFirst");
            modifySId = intent.getIntExtra("sid", -1);
            intent.getIntExtra("id", 0);
            if (mIsFirst.equals("modify")) {// 修改地址传过来的数
                mNameEt.setText(name);
                CharSequence text = mNameEt.getText();
                if (text instanceof Spannable) {
                    Spannable spanText = (Spannable) text;
                    // Moves the cursor to the end of the pre-filled name so typing appends to it.
                    Selection.setSelection(spanText, text.length());
                }
                mPhoneNumEt.setText(phoneNum);
                mAddressNumEt.setText(addressNum);
                mZoomEt.setText(zoom);
                mDetailAddressEt.setText(detailAddress);
            }
        }
    }

    /*添加或修改地址发出异步请求*/
    private void asyncGetAddress() {
        // Without a connection it returns silently: no dialog, no toast, and the screen stays
        // open.
        if (!JiCommonUtils.isNetworkConnected(mContext)) {
            return;
        }
        mLoadingDialog.showDialog();
        // The manager is built once and reused. Because buildParam reads the activity's fields at
        // request time, a second commit sends the current values and mode.
        if (mAddressManager == null) {
            mAddressManager = new JiUpdateAddressManager(mContext, new JiUpdateAddressManager
                    .onUpdateAddressListener() {
                @Override
                public void onFailure(String errMsg) {
                    Message msg = Message.obtain();
                    msg.what = HANDLE_ERROR;
                    msg.obj = errMsg;
                    mHandler.sendMessage(msg);
                }

                @Override
                public void onSuccess(String money) {
                    Message msg = Message.obtain();
                    msg.what = HANDLE_OK;
                    msg.obj = money;
                    mHandler.sendMessage(msg);
                }
            }) {

                @Override
                public String buildParam() {
                    int id = 0;
                    int pri = 0;
                    // For a new address, id is 0, and pri is 1 only when isFirst is "yes", so a
                    // first address becomes the default. For an edit, id is the passed sid (0 if
                    // it was -1) and pri stays 0.
                    if (mAddressState == NEW_ADDRESS) {
                        id = 0; //0-新添加
                        if (mIsFirst.equals("yes")) {
                            pri = 1; // 1-设置为默认
                        }

                    }
                    if (mAddressState == MODIFY_ADDRESS) {
                        if (modifySId != -1) {
                            id = modifySId;
                        }
                    }
                    JiParameters params = JiBaseInfo.getBaseParams();
                    params.add("id", id);
                    params.add("rlname", mNameD);
                    params.add("addr", mAddrD);
                    params.add("post", mPostD);
                    params.add("mobile", mMobileD);
                    params.add("tel", mTelD);
                    params.add("pri", pri);
                    // The base parameters plus these seven fields are encoded into one parameter
                    // string by JiEnDeCode.
                    String result = JiEnDeCode.buildUrlParam(params);
                    return result;
                }
            };
        }
        mAddressManager.req();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        // The manager exists only after a request was attempted, hence the null check.
        if (mAddressManager != null) {
            mAddressManager.cancel();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Builds the region label from whatever parts came back. An empty province clears it to
        // the placeholder hint, and zoom is only appended when city is present.
        if (JI_ADDRESS_DETAIL_ZOOM == requestCode) {
            // A null result shows an error toast and leaves the current label unchanged;
            // resultCode is not consulted.
            if (data != null) {
                String province = data.getExtras().getString("province");
                String city = data.getExtras().getString("city");
                String zoom = data.getExtras().getString("zoom");
                if (TextUtils.isEmpty(province)) {
                    mZoomEt.setText("");
                    mZoomEt.setHint(R.string.address_detail_zoom);
                } else {
                    if (TextUtils.isEmpty(city)) {
                        mZoomEt.setText(province);
                    } else {
                        if (TextUtils.isEmpty(zoom)) {
                            // For example, province "P", city "C" and no zoom give "P C".
                            mZoomEt.setText(province + " " + city);
                        } else {
                            mZoomEt.setText(province + " " + city + " " + zoom);
                        }
                    }
                }
            } else {
                Toast.makeText(mContext, getString(R.string.address_zoom_error), Toast
                        .LENGTH_SHORT).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


}
