/*
 * Shows one shop product and lets the user go on to order it. The product id and kind arrive as
 * intent extras. Each onResume requests the product details and, for physical goods, the user's
 * address list. Both request callbacks wrap their results in Messages for mHandler, which
 * dispatches them to the doHandle methods that fill the views. The purchase click checks the
 * address list, the loaded product and the buy limit, then passes a trimmed product copy plus the
 * chosen address name and id to JiOrderFormActivity. Picking another address elsewhere returns a
 * list position through onActivityResult, and getAddressData uses it on the next reload.
 */
package com.ralvarix.jilocker.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.data.JiShopListInfoData;
import com.ralvarix.jilocker.provider.JiProfilesAddrData;
import com.ralvarix.jilocker.request.JiProductInfoManager;
import com.ralvarix.jilocker.request.JiSelectAddressManager;
import com.ralvarix.jilocker.utils.JiCommonUtils;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品详情界面
 */
public class JiShopDetailInfoActivity extends JiBaseActivity {

    private static final String TAG = JiShopDetailInfoActivity.class.getSimpleName();

    @Bind(R.id.title_title_tv)
    TextView mBarTitle;

    @Bind(R.id.id_banner_image)
    ImageView mBannerImgIv;

    @Bind(R.id.id_good_name)
    TextView mProductNameTv;

    @Bind(R.id.id_good_count)
    TextView mProductCountTv;

    @Bind(R.id.id_good_exchange_count)
    TextView mProductExchangeCountTv;

    @Bind(R.id.id_good_unit_price_tv)
    TextView mUnitPriceTv;

    @Bind(R.id.id_good_des_tv)
    TextView mProductDesTv;

    @Bind(R.id.id_good_use_info_tv)
    TextView mProductUseInfoTv;

    @Bind(R.id.id_good_address_layout)
    LinearLayout mProductAddressLl;

    @Bind(R.id.id_good_address)
    TextView mProductAddressTv;

    @Bind(R.id.id_product_info_pb)
    RelativeLayout mProgressBar;

    @Bind(R.id.id_good_purchase_tv)
    TextView mPurchaseGoodTv;

    /**
     * Set to this activity in onCreate. It is used for toasts, intents and the request managers.
     */
    private Context mContext;
    private JiProductInfoManager mProductInfoManager;
    private JiSelectAddressManager selectAddressManager;
    private BitmapUtils bitmapUtils;
    /**
     * Null until the first successful product response. onClickPurchareBtn refuses to continue
     * while it is null.
     */
    private JiShopListInfoData mProductInfoData;
    /**
     * Holds the parsed addresses from the latest address response. It is cleared on every onResume
     * and again before each parse, so entries never pile up across reloads.
     */
    private List<JiProfilesAddrData> mAddrDatas;

    private int mPid;
    private int mFtype;
    private int mType;

    /**
     * Stays true until getAddressData finds an entry with priority 1. After that, the address is
     * chosen by mAddressPosition instead.
     */
    private boolean isFirstGetAddress = true;
    /**
     * The text shown for the chosen address, or null. onClickAddressLayout uses its emptiness to
     * decide which address screen to open.
     */
    private String mAddress;
    private String mName;
    /**
     * The sid of the chosen address, sent as the "addr" extra when ordering. mName, set alongside
     * it, becomes the "name" extra.
     */
    private int mAddr;
    /**
     * The list index returned by the address picker. It starts at 0, and getAddressData reads it
     * once isFirstGetAddress is false.
     */
    private int mAddressPosition = 0;
    private String mLogo;

    /**
     * The what codes that the request callbacks put on Messages for mHandler to dispatch.
     */
    private static final int HANDLE_ADDRESS_OK = 0;
    private static final int HANDLE_PRODUCT_INFO_ERROR = 1;
    private static final int HANDLE_PRODUCT_INFO_OK = 2;
    private static final int HANDLE_ADDRESS_ERROR = -1;

    private static final int PRODUCT_TYPE_VIRTUAL = 1;//虚拟商品
    private static final int PRODUCT_TYPE_REAL = 2;//实物商品


    /**
     * ButterKnife.bind must follow setContentView, because it looks the views up in that layout.
     * mAddrDatas is created here before onResume first touches it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_info);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //锁定竖屏
        mContext = this;
        ButterKnife.bind(this);
        mAddrDatas = new ArrayList<JiProfilesAddrData>();
        bitmapUtils = new BitmapUtils(mContext);
        initView();

    }

    @OnClick(R.id.title_back_ib)
    void onClickFinish() {
        finish();
    }

    /**
     * Hides the loading overlay and shows the server's message. If that message is null or empty,
     * a generic retry text is shown instead.
     */
    @SuppressWarnings("deprecation")
	private void doHandlerProductError(String errMsg) {
        mProgressBar.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(errMsg)) {
            Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, R.string.global_try_again, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fills every product view from the response. A null response only hides the loading overlay.
     */
    @SuppressLint("DefaultLocale")
	private void doHandleProductOk(JiShopListInfoData data) {
        mProgressBar.setVisibility(View.GONE);
        mProductInfoData = data;
        if (mProductInfoData != null) {
            String url = mProductInfoData.getBanner();
            bitmapUtils.display(mBannerImgIv, url);
            mBarTitle.setText(mProductInfoData.getTitle());
            mProductNameTv.setText(mProductInfoData.getTitle());
            mProductCountTv.setText(String.valueOf(mProductInfoData.getSy()));
            mProductExchangeCountTv.setText(String.valueOf(mProductInfoData.getYx()));
            try {
                // The price is shown with two decimals, so 12.5 becomes "12.50". If the conversion
                // throws, the exception is caught and the price view keeps its previous text.
                mUnitPriceTv.setText(String.format("%.2f", Float.valueOf(mProductInfoData.getPrice())));
            } catch (Exception e) {
                e.printStackTrace();
            }
            mProductDesTv.setText(mProductInfoData.getJieshao());
            mProductUseInfoTv.setText(mProductInfoData.getShuoming());
            // A value of 0 greys out and disables the purchase button. Nothing in this class
            // enables it again.
            if (mProductInfoData.getCanBuy() == 0) {//0：不可购买
                mPurchaseGoodTv.setClickable(false);
                mPurchaseGoodTv.setBackgroundResource(R.drawable.btn_grey);
            }
        }
    }

    /**
     * Does nothing except toast when offline. Otherwise it fires the product request, whose
     * callbacks hand off to mHandler.
     */
    private void reqProductInfoData() {
        if (!JiCommonUtils.isNetworkConnected(mContext)) {
            Toast.makeText(mContext, R.string.global_net_invalid, Toast.LENGTH_LONG).show();
        } else {
            // The manager is built once, on the first online call, with the mPid value at that
            // moment. Later resumes reuse it and simply call productInfoRequest again.
            if (mProductInfoManager == null) {
                mProductInfoManager = new JiProductInfoManager(mContext, mPid, new JiProductInfoManager.OnProductInfoListener() {
                    @Override
                    public void onSuccess(JiShopListInfoData dto) {
                        Message msg = Message.obtain();
                        msg.what = HANDLE_PRODUCT_INFO_OK;
                        msg.obj = dto;
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onFailure(String errMsg) {
                        Message msg = Message.obtain();
                        msg.what = HANDLE_PRODUCT_INFO_ERROR;
                        msg.obj = errMsg;
                        mHandler.sendMessage(msg);
                    }
                });
            }
            mProductInfoManager.productInfoRequest();
        }
    }

    /**
     * With an address already shown, opens the address list. Without one, opens the screen for
     * entering an address. Both are started for a result, but onActivityResult only looks at the
     * result code.
     */
    @OnClick(R.id.id_good_address_layout)
    void onClickAddressLayout() {
        if (!TextUtils.isEmpty(mAddress)) {
            Intent intent = new Intent();
            intent.putExtra("get_default_address", "get_default_address");
            intent.setClass(mContext, JiAddressActivity.class);
            startActivityForResult(intent, 0);
        } else {
            Intent intent = new Intent();
            intent.setClass(mContext, JiAddressDetailActivity.class);
            intent.putExtra("isFirst", "no");
            startActivityForResult(intent, 85);
        }
    }

    @OnClick(R.id.id_good_purchase_tv)
    void onClickPurchareBtn() {
        // For physical goods an address must be loaded before anything else is checked. For other
        // kinds this check is skipped.
        if (mFtype == PRODUCT_TYPE_REAL && mAddrDatas.size() < 1) {
            Toast.makeText(mContext, R.string.shop_prod_no_write_address_tip, Toast.LENGTH_SHORT).show();
        } else if (mProductInfoData == null) {
            Toast.makeText(mContext, R.string.shop_product_data_null, Toast.LENGTH_SHORT).show();
        } else {
            // For example, with limit 3 and pnum 3, countCanBuy is 0 and the purchase is blocked.
            // With limit 0 or less the check is skipped, and the difference (zero or negative) is
            // still passed on as "limit".
            int countCanBuy = mProductInfoData.getLimit() - mProductInfoData.getPnum();
            if (mProductInfoData.getLimit() > 0 && countCanBuy <= 0) {
                Toast.makeText(mContext, R.string.shop_product_count_buy, Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(mContext, JiOrderFormActivity.class);
                Bundle bundle = new Bundle();
                // Sends a new object holding only the fields the order form needs. The pid, ftype
                // and type come from the intent extras rather than from the response.
                JiShopListInfoData data = new JiShopListInfoData();
                data.setTitle(mProductInfoData.getTitle());
                data.setPrice(mProductInfoData.getPrice());
                data.setPid(mPid);
                data.setFtype(mFtype);
                data.setType(mType);
                data.setBal(mProductInfoData.getBal());
                data.setUrl(mProductInfoData.getUrl());
                data.setBanner(mProductInfoData.getBanner());
                data.setJieshao(mProductInfoData.getJieshao());
                data.setLogo(mLogo);
                bundle.putParcelable("product_info", data);
                intent.putExtras(bundle);
                intent.putExtra("name", mName);
                intent.putExtra("addr", mAddr);
                intent.putExtra("limit", countCanBuy);
                // The upper bound handed to the order form is getSy minus getYx, worked out from
                // the loaded product.
                intent.putExtra("max_limit", mProductInfoData.getSy() - mProductInfoData.getYx());
                startActivity(intent);
            }
        }
    }
	
	
	/**
	 * Android delivers onActivityResult before onResume, so a position picked in the address list
	 * is already stored when the address reload below runs.
	 */
	@Override
    protected void onResume() {
        super.onResume();
        reqProductInfoData();
        // Only physical goods load addresses. The placeholder text shows until the response or
        // error arrives.
        if (mFtype == PRODUCT_TYPE_REAL) {
            if (mAddrDatas != null && mAddrDatas.size() > 0) {
                mAddrDatas.clear();
            }
            mProductAddressTv.setText(R.string.shop_prod_get_address_tip);
            uploadAddress();
        }
    }

    /**
     * The position extra is read only for result code 1, and it falls back to 0 when missing. The
     * request code is not checked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            mAddressPosition = data.getIntExtra("position", 0);
        }
    }

    /**
     * Reads the product id, kind, type and logo from the launching intent. Any missing number
     * defaults to 0.
     */
    private void initView() {
        Intent intent = getIntent();
        if (intent != null) {
            mPid = intent.getIntExtra("pid", 0);
            mFtype = intent.getIntExtra("ftype", 0);
            mType = intent.getIntExtra("type", 0);
            mLogo = intent.getStringExtra("logo");

        }

        // The address row is hidden only for virtual goods. Any other ftype, including a missing
        // 0, shows it, but addresses are loaded only for ftype 2.
        if (mFtype == PRODUCT_TYPE_VIRTUAL) {//虚拟商品
            mProductAddressLl.setVisibility(View.GONE);
        } else {
            mProductAddressLl.setVisibility(View.VISIBLE);
        }

    }
	
	
	/**
	 * Rebuilds mAddrDatas from the Bundle that the address callback filled, then shows the chosen
	 * address. The value of num selects the format: 1 means plain single values, more than 1 means
	 * comma-joined lists with one item per address, and 0 or less adds nothing.
	 */
	private void doHandlerAddrOk(Message msg) {
        if (mAddrDatas != null && mAddrDatas.size() > 0) {
            mAddrDatas.clear();
        }
        Bundle bundle = msg.getData();
        String id = bundle.getString("id");
        String realName = bundle.getString("realname");
        String address = bundle.getString("address");
        String post = bundle.getString("post");
        String mobile = bundle.getString("mobile");
        String tel = bundle.getString("tel");
        String pri = bundle.getString("pri");
        int num = bundle.getInt("num");

        if (num == 1) {
            JiProfilesAddrData data = new JiProfilesAddrData();
            data.setSid(Integer.parseInt(id));
            data.setName(realName);
            data.setPhoneNum(mobile);
            data.setPostcode(post);
            data.setPriority(Integer.parseInt(pri));

            // Region (the picker's three names), then the detail address with its spaces.
            String[] addrss = address.split(" ", 4);
            // With limit 4, everything after the third space stays in the last part. So "A B C
            // Room 5" gives the region "A B C" and the detail "Room 5".
            String detailAddr = addrss[addrss.length - 1];
            StringBuffer buffer = new StringBuffer();
            for (int j = 0; j < addrss.length - 1; j++) {
                buffer.append(addrss[j]).append(" ");
            }
            // Removes the trailing space that the loop appended after the last region part.
            String zoom = buffer.deleteCharAt(buffer.length() - 1).toString();
            data.setRegion(zoom);
            data.setDetailAddr(detailAddr);
            data.setTimestamp(System.currentTimeMillis());
            mAddrDatas.add(data);
        } else if (num > 1) {
            String[] ids = id.split(",");
            String[] realNames = realName.split(",");
            // String.split drops trailing empty strings, so an empty first or last postcode would
            // leave posts shorter than num. Padding with "000000" gives every address a postcode
            // entry. Empty middle entries already split to "".
            if (post.equals(",")) {
                post = "000000" + "," + "000000";
            }
            if (post.startsWith(",")) {
                post = "000000" + post;
            }
            if (post.endsWith(",")) {
                post = post + "000000";
            }
            String[] posts = post.split(",");
            String[] addrs = address.split(",");
            String[] mobiles = mobile.split(",");
            tel.split(",");
            String[] pris = pri.split(",");

            // Index i is assumed to line up across ids, names, mobiles, posts, pris and addrs,
            // each holding at least num items.
            for (int i = 0; i < num; i++) {
                JiProfilesAddrData data = new JiProfilesAddrData();
                data.setSid(Integer.parseInt(ids[i]));
                data.setName(realNames[i]);
                data.setPhoneNum(mobiles[i]);
                data.setPostcode(posts[i]);
                data.setPriority(Integer.parseInt(pris[i]));

                String[] addresss = addrs[i].split(" ", 4);
                String detailAddrs = addresss[addresss.length - 1];
                StringBuffer buffer = new StringBuffer();
                for (int j = 0; j < addresss.length - 1; j++) {
                    buffer.append(addresss[j]).append(" ");
                }
                String zoom = buffer.deleteCharAt(buffer.length() - 1).toString();
                data.setRegion(zoom);
                data.setDetailAddr(detailAddrs);
                data.setTimestamp(System.currentTimeMillis());
                mAddrDatas.add(data);
            }

        }
        // Chooses which address to show and records its name and sid for ordering. A null result
        // shows the prompt to enter an address.
        mAddress = getAddressData();
        if (!TextUtils.isEmpty(mAddress)) {
            mProductAddressTv.setText(mAddress);
        } else {
            mProductAddressTv.setText(R.string.shop_prod_to_write_address_tip);
        }

    }

    /**
     * Like the product error path, but it also resets the address row to the loading prompt.
     */
    private void doHandlerAddrError(String errMsg) {
        if (!TextUtils.isEmpty(errMsg)) {
            Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, R.string.global_try_again, Toast.LENGTH_SHORT).show();
        }
        mProductAddressTv.setText(R.string.shop_prod_get_address_tip);
    }

    /**
     * Skipped with a toast when offline. The manager is created once, and its callbacks post
     * either the address fields in a Bundle or the error text to mHandler.
     */
    private void uploadAddress() {
        if (!JiCommonUtils.isNetworkConnected(mContext)) {
            Toast.makeText(mContext, R.string.global_net_invalid, Toast.LENGTH_LONG).show();
        } else {
            if (selectAddressManager == null) {
                selectAddressManager = new JiSelectAddressManager(mContext, new JiSelectAddressManager.onGetAddressListener() {
                    @Override
                    public void onFailure(String errMsg) {
                        Message msg = Message.obtain();
                        msg.what = HANDLE_ADDRESS_ERROR;
                        msg.obj = errMsg;
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onSuccess(String id, String realname, String address, String post, String mobile, String tel, String pri, int num) {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", id);
                        bundle.putString("realname", realname);
                        bundle.putString("address", address);
                        bundle.putString("post", post);
                        bundle.putString("mobile", mobile);
                        bundle.putString("tel", tel);
                        bundle.putString("pri", pri);
                        bundle.putInt("num", num);
                        Message msg = Message.obtain();
                        msg.what = HANDLE_ADDRESS_OK;
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    }
                });
            }
            selectAddressManager.uploadAddress();
        }
    }

    /**
     * Returns "region detail" for the chosen entry and updates mName and mAddr as a side effect.
     * It returns null, and leaves them unchanged, when the list is empty.
     */
    public String getAddressData() {
        String address = null;
        if (mAddrDatas != null && mAddrDatas.size() > 0) {//存在地址信息
            if (isFirstGetAddress) {
                // The loop does not stop at the first match, so when several entries have priority
                // 1 the last one wins.
                for (JiProfilesAddrData data : mAddrDatas) {
                    if (data.getPriority() == 1) {
                        address = data.getRegion() + " " + data.getDetailAddr();
                        mName = data.getName();
                        mAddr = data.getSid();
                        isFirstGetAddress = false;
                    }
                }
                // If no entry has priority 1, the first entry is used, and the flag stays true so
                // the next reload searches again.
                if (isFirstGetAddress) {
                    JiProfilesAddrData data = mAddrDatas.get(0);
                    address = data.getRegion() + " " + data.getDetailAddr();
                    mName = data.getName();
                    mAddr = data.getSid();
                }
            } else {
                // Once a priority-1 entry has been found, the user's picked position decides,
                // starting from index 0.
                JiProfilesAddrData data = mAddrDatas.get(mAddressPosition);
                address = data.getRegion() + " " + data.getDetailAddr();
                mName = data.getName();
                mAddr = data.getSid();
            }
        }
        return address;
    }

    /**
     * Created with the activity, this Handler runs on the activity's main thread. Every view
     * update from the two request managers arrives here as a Message.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLE_ADDRESS_OK:
                    doHandlerAddrOk(msg);
                    break;
                case HANDLE_PRODUCT_INFO_ERROR:
                    doHandlerProductError((String) msg.obj);
                    break;
                case HANDLE_PRODUCT_INFO_OK:
                    doHandleProductOk((JiShopListInfoData) msg.obj);
                    break;
                case HANDLE_ADDRESS_ERROR:
                    doHandlerAddrError((String) msg.obj);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Cancels the product request, if one was ever created.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mProductInfoManager != null) {
            mProductInfoManager.cancel();
        }
    }
	
}
