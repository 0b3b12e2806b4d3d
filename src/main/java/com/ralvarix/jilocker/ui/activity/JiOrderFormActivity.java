/*
 * Shows an order form for one product taken from the launch intent, lets the user pick a quantity
 * up to a limit, and submits the order through JiOrderExchangeManager. The count widget's text
 * field is the single place the quantity is written. Its watcher clamps the value to between 1 and
 * mLimitCount, enables or disables the plus and minus buttons, and recomputes mTotalPrice from
 * mTotalCount. Commit compares that price with the local balance, deducts it, and posts the order.
 * The manager's callbacks are turned into Handler messages, which show toasts or dialogs and
 * restore the balance when the order is refused. onCreate binds the views before initView and
 * initEvent, because both read the bound fields.
 */
package com.ralvarix.jilocker.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.config.JiConfig;
import com.ralvarix.jilocker.config.JiConsts;
import com.ralvarix.jilocker.data.JiShopListInfoData;
import com.ralvarix.jilocker.provider.JiAppInfoData;
import com.ralvarix.jilocker.request.JiOrderExchangeManager;
import com.ralvarix.jilocker.ui.view.JiChangeGoodCount;
import com.ralvarix.jilocker.utils.JiBitmapUtils;
import com.ralvarix.jilocker.utils.JiCommonUtils;
import com.ralvarix.jilocker.utils.JiLog;
import com.ralvarix.jilocker.utils.JiRomUtils;

import java.io.ByteArrayOutputStream;

public class JiOrderFormActivity extends JiBaseActivity {
    private static final String TAG = JiOrderFormActivity.class.getSimpleName();

    /**
     * Message codes the order callbacks send to mHandler; the same values select the branch in
     * handleMessage.
     */
    private static final int HANDLE_POST_SUCCESS = 2;
    private static final int HANDLE_POST_ERROR = 3;
    private static final int HANDLE_POST_BAL_UNENOUGH = 4;
    private static final int HANDLE_POST_FAIL = 5;

    // 购买一个商品的最小数量
    private static final int MIN_COUNT_CAN_BUY = 1;

    /**
     * Product fields copied from the parcelable in initView; the ids go to the order request and
     * the URLs and intro go to the share screen.
     */
    private int mPid;
    private int mFtype;
    private String mProductName;
    private String mGoUrl, mBannerUrl, mJieShao;

    // 购买一个商品的总数量
    private int mTotalCount = 1;

    // 用于弹出框内更新商品的总数
    private int tempTotalCount = 0;

    // 单价
    private float mUnitPrice = 0f;

    // 总价
    private float mTotalPrice = 0f;

    private float mAccountBalance = 0f;

    /**
     * Balance read from the product parcel; it is used only to seed mAccountBalance in initView.
     */
    private float mBal;
    private Context mContext;
    @Bind(R.id.id_order_change_good_count)
    JiChangeGoodCount mChangeGoodCount;
    @Bind(R.id.title_title_tv)
    TextView mBarTitleTv;
    @Bind(R.id.title_back_ib)
    ImageButton mBarBack;
    /**
     * The text field inside the on-screen count widget; every count change is written here so its
     * watcher runs.
     */
    private EditText mTotalCountTv;
    /**
     * Count field of the change-count dialog most recently built by showChangeCountDialog.
     */
    private EditText dialogEditText;

    @Bind(R.id.id_order_unit_price)
    TextView mUnitPriceTv;

    @Bind(R.id.id_order_total_price)
    TextView mTotalPriceTv;

    @Bind(R.id.id_order_account_balance)
    TextView mAccountBalanceTv;

    @Bind(R.id.id_order_commit)
    TextView mOrderCommitBtn;

    private String mLogo;
    private int mType;
    /**
     * Never assigned after this, so the order request always receives the empty string.
     */
    private String mZh = "";
    private int mAddr;
    private String mName;
    /**
     * Upper bound used by both watchers; when the intent's "limit" is not positive, initView
     * replaces it with "max_limit".
     */
    private int mLimitCount;

    @Bind(R.id.id_order_good_name)
    TextView mProductNameTv;

    @Bind(R.id.id_limit_count_tv)
    TextView mLimitCountTv;
    private int mMaxLimitCount;

    /**
     * One field shared by all three dialogs; it holds whichever was created last, and the button
     * handlers close the dialog through it.
     */
    private AlertDialog dialog;

    /**
     * Lets the over-limit toast in the count dialog show once until the typed value returns to 0,
     * 1 or strictly between 1 and the limit.
     */
    private boolean isFirstOverMaxCount = true;

    private JiOrderExchangeManager mOrderExchangeManager;

    /**
     * An equal price passes. For example, unit price 2.5 and count 3 give 7.5: with balance 10 the
     * local balance drops to 2.5 and the order is posted, while with balance 7 only the tip dialog
     * opens.
     */
    @OnClick(R.id.id_order_commit)
    void onClickCommit() {
        if (mTotalPrice > mAccountBalance) {
            showTipDialog();
        } else {
            mAccountBalance -= mTotalPrice;

            postOrderFormInfo();
        }
    }

    @OnClick(R.id.title_back_ib)
    void onClickFinish() {
        finish();
    }

    /**
     * Created on the thread that builds the activity, the main thread here, so the work done for
     * callbacks from the order manager runs on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A refused order gives back what onClickCommit took from the local balance, and the
            // next try builds a manager with the count and balance of that moment.
            if (msg.what != HANDLE_POST_SUCCESS) {
                mAccountBalance += mTotalPrice;
                mOrderExchangeManager = null;
            }
            switch (msg.what) {
                case HANDLE_POST_ERROR:
                    Toast.makeText(mContext, R.string.global_try_again, Toast.LENGTH_SHORT).show();
                    break;
                case HANDLE_POST_BAL_UNENOUGH:
                    Toast.makeText(mContext, R.string.shop_order_bal_unenough, Toast.LENGTH_LONG).show();
                    break;
                case HANDLE_POST_SUCCESS:
                    // The success dialog is built before the reset; the balance stays deducted, so
                    // resetPurchaseInfo shows the reduced amount.
                    showBuySuccessDialog();
                    resetPurchaseInfo();
                    break;
                case HANDLE_POST_FAIL:
                    doHandlerPostFail((String) msg.obj);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_form);
        // 锁定竖屏显示
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ButterKnife.bind(this);
        mContext = this;
        initView();
        initEvent();
    }

    /**
     * TextUtils.isEmpty treats null as empty, so a callback without text falls back to the generic
     * retry message.
     */
    private void doHandlerPostFail(String errMsg) {
        if (!TextUtils.isEmpty((errMsg))) {
            Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, R.string.global_try_again, Toast.LENGTH_SHORT).show();
        }
    }

    private void initView() {
        Intent intent = getIntent();
        if (null != intent) {
            // The price arrives as a string; a non-numeric value makes Float.valueOf throw
            // NumberFormatException.
            JiShopListInfoData jiProdInfo = intent.getExtras().getParcelable("product_info");
            // 商品名称
            mProductName = jiProdInfo.getTitle();
            mUnitPrice = Float.valueOf(jiProdInfo.getPrice());
            mPid = jiProdInfo.getPid();
            mFtype = jiProdInfo.getFtype();
            mType = jiProdInfo.getType();
            mBal = jiProdInfo.getBal();
            mGoUrl = jiProdInfo.getUrl();
            mBannerUrl = jiProdInfo.getBanner();
            mJieShao = jiProdInfo.getJieshao();
            mLogo = jiProdInfo.getLogo();
            mLimitCount = intent.getIntExtra("limit", 0);
            mMaxLimitCount = intent.getIntExtra("max_limit", 0);
            mName = intent.getStringExtra("name");
            mAddr = intent.getIntExtra("addr", 0);
        }

        // The field is not focusable, so the keyboard never edits it directly; only the plus and
        // minus buttons and the count dialog change it.
        mTotalCountTv = mChangeGoodCount.getCountText();
        mTotalCountTv.setFocusable(false);
        mBarTitleTv.setText(R.string.shop_prod_commit_order_title);
        mProductNameTv.setText(mProductName);
        mAccountBalance = mBal;
        // The count starts at 1, so the first total equals the unit price.
        mTotalPrice = mTotalCount * mUnitPrice;

        // The limit label is filled only for a positive limit; otherwise the label keeps its
        // layout text and max_limit becomes the bound.
        if (mLimitCount > 0) {
            CharSequence start = getText(R.string.shop_product_limit_count_start);
            CharSequence end = getText(R.string.shop_product_limit_count_end);
            String limitCountText = String.valueOf(start) + String.valueOf(mLimitCount) + String.valueOf(end);
            mLimitCountTv.setText(limitCountText);
        } else {
            mLimitCount = mMaxLimitCount;
        }

        try {
            // The values are formatted with the default locale and two decimals, e.g. 7.5 shows as
            // "7.50", or "7,50" in a comma locale.
            mUnitPriceTv.setText(String.format("%.2f", mUnitPrice));
            mAccountBalanceTv.setText(String.format("%.2f", mAccountBalance));
            mTotalPriceTv.setText(String.format("%.2f", mTotalPrice));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initEvent() {
        mChangeGoodCount.setSubButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing checks for a lower bound here; the watcher disables this button once the
                // count reaches 1.
                mTotalCount -= 1;
                mTotalCountTv.setText(String.valueOf(mTotalCount));
            }
        });

        mChangeGoodCount.setAddButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTotalCount += 1;
                mTotalCountTv.setText(String.valueOf(mTotalCount));
            }
        });

        mChangeGoodCount.setCountListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChangeCountDialog();
            }
        });

        mTotalCountTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // A setText call inside this method runs the watcher again before the outer call goes
            // on. For example, with limit 5 and text "7", the nested call for "5" disables plus,
            // and the outer call then prices 5 units.
            @Override
            public void afterTextChanged(Editable s) {
                String countString = s.toString();
                if (TextUtils.isEmpty(countString))
                    return;

                // A count of 0 is rewritten to the minimum of 1; empty text returned earlier
                // without changing anything.
                if (Integer.valueOf(countString) == 0) {
                    mTotalCountTv.setText(String.valueOf(MIN_COUNT_CAN_BUY));
                    mTotalCount = MIN_COUNT_CAN_BUY;
                }

                if (Integer.valueOf(countString) == MIN_COUNT_CAN_BUY) {
                    mChangeGoodCount.setSubButtonDisable();
                    mChangeGoodCount.setAddButtonAble();
                }

                if (Integer.valueOf(countString) > mLimitCount) {
                    mTotalCountTv.setText(String.valueOf(mLimitCount));
                    mTotalCount = mLimitCount;
                }

                if (Integer.valueOf(countString) == mLimitCount) {
                    mChangeGoodCount.setAddButtonDisable();
                    mChangeGoodCount.setSubButtonAble();
                }

                // Only strictly inner values enable both buttons; the two ends disable one button
                // each above.
                if (MIN_COUNT_CAN_BUY < Integer.valueOf(countString) && Integer.valueOf(countString) < mLimitCount) {
                    mChangeGoodCount.setSubButtonAble();
                    mChangeGoodCount.setAddButtonAble();
                }

                // The price is taken from mTotalCount, not from the text; e.g. 3 units at 2.5 give
                // "7.50".
                mTotalPrice = mTotalCount * mUnitPrice;
                try {
                    mTotalPriceTv.setText(String.format("%.2f", mTotalPrice));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void resetPurchaseInfo() {
        mTotalCount = 1;
        // Writing the count text below triggers the watcher, which sets the buttons for a count of
        // 1 and recomputes the same price.
        mTotalPrice = mTotalCount * mUnitPrice;
        mTotalCountTv.setText(String.valueOf(mTotalCount));
        try {
            mAccountBalanceTv.setText(String.format("%.2f", mAccountBalance));
            mTotalPriceTv.setText(String.format("%.2f", mTotalPrice));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens when the total exceeds the balance. The button labelled as OK cancels the dialog and
     * finishes the activity, the other button only closes the dialog, and the close icon dismisses
     * it.
     */
    private void showTipDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        LayoutInflater factory = LayoutInflater.from(mContext);
        final View view = factory.inflate(R.layout.dialog1, null, false);
        builder.setView(view);
        // Not cancelable, so the back key does not close it; only its buttons do.
        builder.setCancelable(false);

        TextView dialogTitleTv = (TextView) view.findViewById(R.id.dialog_title_tv);
        dialogTitleTv.setText(R.string.shop_prod_buy_fail_title);

        TextView dialogDescriptionTv = (TextView) view.findViewById(R.id.dialog_desc_tv);
        dialogDescriptionTv.setText(R.string.shop_prod_buy_fail_content);

        Button negativeBtn = (Button) view.findViewById(R.id.dialog_update_negative_btn);
        negativeBtn.setText(R.string.shop_prod_buy_fail_ok);

        Button positiveBtn = (Button) view.findViewById(R.id.dialog_positive_btn);
        positiveBtn.setText(R.string.shop_prod_buy_fail_cancel);

        ImageView closeBtn = (ImageView) view.findViewById(R.id.dialog_close_iv);

        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.cancel();
                }
                finish();
            }
        });

        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (dialog != null) {
                    dialog.cancel();
                }
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog = builder.create();
        // The window is given the system alert type instead of attaching to the activity's window.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
    }

    /**
     * Each of its three controls finishes the activity: share opens the share screen first, and
     * the other button opens the exchange notes screen first.
     */
    private void showBuySuccessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        LayoutInflater factory = LayoutInflater.from(mContext);
        final View view = factory.inflate(R.layout.dialog1, null, false);
        builder.setView(view);
        builder.setCancelable(false);
        TextView dialogTitleTv = (TextView) view.findViewById(R.id.dialog_title_tv);
        dialogTitleTv.setText(R.string.shop_prod_buy_success_title);
        TextView dialogDescriptionTv = (TextView) view.findViewById(R.id.dialog_desc_tv);
        CharSequence start = getText(R.string.shop_prod_buy_success_tip_start);
        CharSequence end = getText(R.string.shop_prod_buy_success_tip_end);
        // The product name is read back from the name label set in initView.
        dialogDescriptionTv.setText(String.valueOf(start) + mProductNameTv.getText().toString() + String.valueOf(end));
        Button negativeBtn = (Button) view.findViewById(R.id.dialog_update_negative_btn);
        negativeBtn.setText(R.string.shop_prod_share_btn_text);
        negativeBtn.setBackgroundResource(R.drawable.btn_yellow);
        Button positiveBtn = (Button) view.findViewById(R.id.dialog_positive_btn);
        positiveBtn.setText(R.string.shop_prod_lookup_btn_text);
        ImageView closeBtn = (ImageView) view.findViewById(R.id.dialog_close_iv);

        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.cancel();
                }
                doProductInfoShare();
                finish();
            }
        });

        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.cancel();
                }
                Intent intent = new Intent();
                intent.setClass(mContext, JiExchangeNotesActivity.class);
                startActivity(intent);

                finish();
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });

        dialog = builder.create();

        // On a MIUI ROM the dialog keeps its default window type; elsewhere it is raised to a
        // system alert window.
        if (!JiRomUtils.isMIUIRom()) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        dialog.show();
    }

    /**
     * The share title is start text plus product name plus end text. The product URL from the
     * intent is replaced by the configured self URL, with a fixed fallback when that is empty.
     */
    private void doProductInfoShare() {
        CharSequence start = getText(R.string.shop_product_share_start);
        CharSequence end = getText(R.string.shop_product_share_end);
        String title = String.valueOf(start) + mProductName + String.valueOf(end);
        // The icon file is written before the share screen starts.
        loadProductIcon();
        mGoUrl = JiConfig.getProfilesApkSelfUrl();
        if (TextUtils.isEmpty(mGoUrl)) {
            mGoUrl = "http://www.lockapp.example";
        }
        Intent intent = new Intent(mContext, JiShareActivity.class);
        Bundle bundle = new Bundle();
        JiAppInfoData appInfo = new JiAppInfoData();
        appInfo.setTitle(title);
        appInfo.setGoUrl(mGoUrl);
        appInfo.setPicLUrl(mBannerUrl);
        appInfo.setIntroduction(mJieShao);
        bundle.putParcelable("share_data", appInfo);
        intent.putExtras(bundle);
        // The value 2 is passed as given in "share_from".
        intent.putExtra("share_from", 2);
        startActivity(intent);
    }

    /**
     * Writes the app's launcher icon, not a product image, as PNG to a temp path, and copies it to
     * the shared icon path only when the write succeeds.
     */
    private void loadProductIcon() {
        String destPath = JiConsts.APP_INTERNAL_STORAGE_PATH + "/temp/product_icon";
        Bitmap bitmap = JiBitmapUtils.resource2Bitmap(getResources(), R.mipmap.ic_launcher, 0, 0);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        try {
            // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
            // compressed bytes.
            baos.flush();
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] imgData = baos.toByteArray();
        boolean result = JiCommonUtils.stream2File(imgData, destPath);
        if (result) {
            JiLog.error(TAG, "asyncProductIconReq.save success. destPath=" + destPath);
            JiCommonUtils.copyFile(destPath, JiConsts.TMP_ICON_IMG_FULL_PATH);
        } else {
            JiLog.error(TAG, "asyncProductIconReq.save failed. destPath=" + destPath);
        }

    }

    /**
     * The dialog edits tempTotalCount, a copy of the current count; only the positive button
     * copies it back to mTotalCount.
     */
    private void showChangeCountDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        LayoutInflater factory = LayoutInflater.from(mContext);
        final View view = factory.inflate(R.layout.dialog3, null, false);
        builder.setView(view);
        builder.setCancelable(false);
        TextView dialogTitleTv = (TextView) view.findViewById(R.id.dialog_title_tv);
        dialogTitleTv.setText(R.string.shop_prod_dialog_change_count_title);

        tempTotalCount = mTotalCount;

        final JiChangeGoodCount changeGoodCount = (JiChangeGoodCount) view.findViewById(R.id.id_change_good_count);
        dialogEditText = changeGoodCount.getCountText();

        // Focusing the dialog's field asks for the soft keyboard to stay visible.
        dialogEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    dialog.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        dialogEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Empty text sets the copy to 0 and disables minus; the positive button then refuses
            // to close. Over-limit input is clamped, e.g. limit 5 and "8" become "5" with a single
            // toast. The final read takes the text after any nested rewrite.
            @Override
            public void afterTextChanged(Editable s) {
                String tempCount = s.toString();

                if (TextUtils.isEmpty(tempCount)) {
                    tempTotalCount = 0;
                    changeGoodCount.setSubButtonDisable();
                } else {
                    if (Integer.valueOf(tempCount) == 0) {
                        isFirstOverMaxCount = true;
                        dialogEditText.setText(String.valueOf(MIN_COUNT_CAN_BUY));
                    }

                    if (Integer.valueOf(tempCount) > mLimitCount) {
                        dialogEditText.setText(String.valueOf(mLimitCount));
                        if (isFirstOverMaxCount) {
                            Toast.makeText(mContext, getText(R.string.shop_prod_max_count_tip_start).toString()
                                    + mLimitCount + getText(R.string.shop_prod_max_count_tip_end).toString(), Toast.LENGTH_SHORT).show();
                            isFirstOverMaxCount = false;
                        }
                    }

                    if (Integer.valueOf(tempCount) == MIN_COUNT_CAN_BUY) {
                        isFirstOverMaxCount = true;
                        changeGoodCount.setSubButtonDisable();
                        changeGoodCount.setAddButtonAble();
                    }

                    if (Integer.valueOf(tempCount) == mLimitCount) {
                        changeGoodCount.setAddButtonDisable();
                        changeGoodCount.setSubButtonAble();
                    }

                    if (MIN_COUNT_CAN_BUY < Integer.valueOf(tempCount) && Integer.valueOf(tempCount) < mLimitCount) {
                        isFirstOverMaxCount = true;
                        changeGoodCount.setSubButtonAble();
                        changeGoodCount.setAddButtonAble();
                    }

                    // setText moves the cursor to the start, so it is put back at the end for
                    // further typing.
                    dialogEditText.setSelection(dialogEditText.getText().toString().length());
                    tempTotalCount = Integer.valueOf(dialogEditText.getText().toString());
                }
            }
        });

        // This is set after the watcher is attached, so the opening value already enables or
        // disables the buttons.
        dialogEditText.setText(String.valueOf(tempTotalCount));

        changeGoodCount.setSubButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tempTotalCount -= 1;
                dialogEditText.setText(String.valueOf(tempTotalCount));
            }
        });

        changeGoodCount.setAddButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tempTotalCount += 1;
                dialogEditText.setText(String.valueOf(tempTotalCount));
            }
        });

        Button negativeBtn = (Button) view.findViewById(R.id.dialog_update_negative_btn);
        Button positiveBtn = (Button) view.findViewById(R.id.dialog_positive_btn);
        ImageView closeBtn = (ImageView) view.findViewById(R.id.dialog_close_iv);

        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tempCount = dialogEditText.getText().toString();
                if (!tempCount.equals("")) {
                    if (dialog != null) {
                        dialog.cancel();
                    }
                    // Writing the main field runs its watcher, which recomputes the total price.
                    mTotalCount = tempTotalCount;
                    mTotalCountTv.setText(String.valueOf(mTotalCount));
                }
            }
        });

        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.cancel();
                }
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog = builder.create();
        dialog.show();
    }

    /**
     * The manager is built on the first call and again after a refusal. It receives the count and
     * the already reduced balance at that moment.
     */
    private void postOrderFormInfo() {
        if (null == mOrderExchangeManager) {
            mOrderExchangeManager = new JiOrderExchangeManager(mContext, new JiOrderExchangeManager.OnOrderListener() {
                @Override
                public void onSuccess(int status, int oid) {
                    // Statuses -1, 0 and 1 map to insufficient balance, error and success; any
                    // other status sends no message.
                    if (status == -1) {
                        mHandler.sendEmptyMessage(HANDLE_POST_BAL_UNENOUGH);
                    }

                    if (status == 0) {
                        mHandler.sendEmptyMessage(HANDLE_POST_ERROR);
                    }

                    if (status == 1) {
                        mHandler.sendEmptyMessage(HANDLE_POST_SUCCESS);
                    }
                }

                @Override
                public void onFailure(String errorDesc) {
                    // The error text travels in the message's obj, which doHandlerPostFail reads
                    // as a String.
                    Message message = Message.obtain();
                    message.what = HANDLE_POST_FAIL;
                    message.obj = errorDesc;
                    mHandler.sendMessage(message);
                }
            }, mPid, mFtype, mType, mZh, mName, mAddr, mUnitPrice, mTotalCount, mAccountBalance);
        }

        mOrderExchangeManager.postOrderFormRequest();
    }

    /**
     * Asks the manager to cancel its request when the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mOrderExchangeManager) {
            mOrderExchangeManager.cancel();
        }
    }
}
