/*
 * Shows the user's saved delivery addresses and lets them add, edit, delete or pick the default
 * one. Every server call follows the same path: show the loading dialog, call a manager that is
 * built once, have its listener post a Message to mHandler, and handle the result in
 * handleMessage. A successful change leads to asyncGetAddress, which reloads the list. doHandlerOk
 * parses the comma-joined response into mAddrDatas, which MyAdapter shares by reference. Returning
 * from any started screen also reloads. When the activity is launched with the get_default_address
 * extra, a row tap returns that row's position to the caller.
 */
package com.ralvarix.jilocker.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;
import butterknife.OnItemLongClick;

import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.config.JiBaseInfo;
import com.ralvarix.jilocker.network.JiEnDeCode;
import com.ralvarix.jilocker.network.JiParameters;
import com.ralvarix.jilocker.provider.JiProfilesAddrData;
import com.ralvarix.jilocker.request.JiSelectAddressManager;
import com.ralvarix.jilocker.request.JiUpdateAddressManager;
import com.ralvarix.jilocker.ui.view.JiLoadingDialog;
import com.ralvarix.jilocker.utils.JiCommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件名         : JiAddressActivity.java
 * 功 能          :  我的收货地址
 */
public class JiAddressActivity extends JiBaseActivity {

    /**
     * ButterKnife.bind in onCreate fills these fields, so they are null before that and must stay
     * non-private for the binder to assign them.
     */
    @Bind(R.id.title_title_tv)
    TextView mTitle;
    @Bind(R.id.title_setting_ib)
    ImageButton mAddAddressIb;
    @Bind(R.id.address_lv)
    ListView mListView;

    /**
     * Set to this activity in onCreate and used for dialogs, toasts, intents and inflation.
     */
    private Context mContext;
    /**
     * Created once in init and refilled in place; MyAdapter holds this same reference, so the
     * field must not be reassigned once the adapter exists.
     */
    private List<JiProfilesAddrData> mAddrDatas;
    /**
     * There are separate modify and delete managers because each is built once with its own
     * listener and buildParam; sharing one would send delete results to the default-setting codes.
     */
    private JiUpdateAddressManager mAddressModifyManager;
    private JiUpdateAddressManager mAddressDeleteManager;
    private JiSelectAddressManager mSelectAddressManager;
    private JiLoadingDialog mLoadingDialog;
    /**
     * These are passed as request codes, but onActivityResult reloads the same way for all of
     * them.
     */
    public static final int JI_ADDRESS_ACTIVITY_CODE = 0x55; // 新建地址Activity
    public static final int JI_ADDRESS_ACTIVITY_FIRST = 0x56; // 新建第一个地址
    public static final int JI_ADDRESS_ACTIVITY_MODIFY = 0x57; // 修改地址

    /**
     * Read by the modify manager's buildParam, so it must be set before req is called.
     */
    private int mAid; // 当前指定地址id
    private int mDelAid; // 需要删除的当前指定地址id
    private int mItemPosition; // listView item点击位置

    private final static String TAG = JiAddressActivity.class.getSimpleName();

    /**
     * Message codes for mHandler; all three error codes end in doHandlerError, and both success
     * codes of the update calls lead to a reload.
     */
    private static final int HANDLE_ERROR = -1;
    private static final int HANDLE_OK = 0;
    private static final int HANDLE_DEL_OK = 1;
    private static final int HANDLE_DEL_ERROR = 2;
    private static final int HANDLER_DEFAULT_OK = 3;
    private static final int HANDLER_DEFAULT_ERROR = 4;

    /**
     * Stored in mUpLoadState to record why a load ran; only STATE_NO changes behaviour, when the
     * first load finds no address.
     */
    private static final int STATE_NO = 5;
    private static final int STATE_DEFAULT = 6;
    private static final int STATE_DEL = 7;
    private static final int STATE_MODIFY = 8;

    private MyAdapter myAdapter;
    private int mUpLoadState; // listView 数据加载状态

    /**
     * Built without a Looper argument, so it uses the looper of the thread that constructs the
     * activity, the main thread, and results are handled where views can be touched.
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
                // After a delete or a default change succeeds, the list is fetched again instead
                // of edited locally, so ids and priorities come from the server.
                case HANDLE_DEL_OK:
                    mLoadingDialog.dismiss();
                    asyncGetAddress(STATE_DEL);
                    break;
                case HANDLE_DEL_ERROR:
                    doHandlerError((String) msg.obj);
                    break;
                case HANDLER_DEFAULT_OK:
                    mLoadingDialog.dismiss();
                    asyncGetAddress(STATE_DEFAULT);
                    break;
                case HANDLER_DEFAULT_ERROR:
                    doHandlerError((String) msg.obj);
                    break;
            }
        }
    };

    /**
     * Falls back to the generic retry string when the server message is null or empty.
     */
    private void doHandlerError(String errMsg) {
        mLoadingDialog.dismiss();
        if (!TextUtils.isEmpty(errMsg)) {
            Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, R.string.global_try_again, Toast.LENGTH_SHORT).show();
        }
    }

    private void doHandlerOk(Message msg) {
        mLoadingDialog.dismiss();
        // The list is emptied before parsing, so a response with num 0, such as after deleting the
        // last address, leaves an empty list for the adapter.
        if (mAddrDatas != null && mAddrDatas.size() > 0) {
            mAddrDatas.clear();
        }
        Bundle bundle = msg.getData();
        if (bundle != null) {
            String id = bundle.getString("id");
            String realName = bundle.getString("realname");
            String address = bundle.getString("address");
            String post = bundle.getString("post");
            String mobile = bundle.getString("mobile");
            String tel = bundle.getString("tel");
            String pri = bundle.getString("pri");
            // num is the address count; each string field holds one value, or num values joined by
            // commas when num is above 1.
            int num = bundle.getInt("num");
            // Only the initial load, with state STATE_NO, opens the first-address screen; reloads
            // with no result just show the empty list.
            if (num == 0) { // 首次加载没有地址时跳入新建地址界面
                if (mUpLoadState == STATE_NO) {
                    Intent intentAdd = new Intent(mContext, JiAddressDetailActivity.class);
                    intentAdd.putExtra("isFirst", "yes");
                    startActivityForResult(intentAdd, JI_ADDRESS_ACTIVITY_FIRST);
                }
            } else if (num == 1) { // 服务器返回一个地址
                JiProfilesAddrData addrData = new JiProfilesAddrData();
                // Integer.parseInt throws NumberFormatException if id or pri is not a plain
                // number.
                addrData.setSid(Integer.parseInt(id));
                addrData.setName(realName);
                addrData.setPhoneNum(mobile);
                addrData.setPostcode(post);
                addrData.setPriority(Integer.parseInt(pri));
                // The region picker's three names come first and the detail address is the rest,
                // spaces and all. For example, "P C Z 12 Main Road" gives region "P C Z" and detail
                // "12 Main Road". deleteCharAt removes the trailing space added by the loop.
                String[] addresses = address.split(" ", 4);
                // With limit 4, the last element holds everything after the third space. A shorter
                // address loses region words: "P C" gives region "P" and detail "C". The address
                // needs at least one space so that the buffer is not empty before deleteCharAt.
                String detailAddr = addresses[addresses.length - 1];
                StringBuffer buffer = new StringBuffer(); // 使用StringBuffer拼接地址除了最后一个
                for (int j = 0; j < addresses.length - 1; j++) {
                    buffer.append(addresses[j]).append(" ");
                }
                String zoom = buffer.deleteCharAt(buffer.length() - 1).toString();
                addrData.setRegion(zoom); // 地址
                addrData.setDetailAddr(detailAddr); // 详细地址
                // The timestamp is the parse time on this device, not a server value.
                addrData.setTimestamp(System.currentTimeMillis()); // 时间戳
                mAddrDatas.add(addrData);
            } else if (num > 1) { // 服务器返回一个以上地址
                // The fields are parallel comma-joined lists, so index i of every array describes
                // the i-th address.
                String[] ids = id.split(",");
                String[] names = realName.split(",");
                // split drops trailing empty strings, so missing postcodes are filled with
                // "000000", which getView shows as blank. For example, ",100000" becomes
                // "000000,100000" and "100000," becomes "100000,000000".
                if (post.equals(",")) {
                    post = "000000,000000";
                }
                if (post.startsWith(",")) {
                    post = "000000" + post;
                }
                if (post.endsWith(",")) {
                    post += "000000";
                }

                String[] posts = post.split(",");
                String[] addresses = address.split(",");
                String[] mobiles = mobile.split(",");
                String[] tels = tel.split(",");
                String[] pris = pri.split(",");
                // Runs num times, so every array used here needs at least num elements or indexing
                // throws ArrayIndexOutOfBoundsException.
                for (int i = 0; i < num; i++) {
                    JiProfilesAddrData addrData = new JiProfilesAddrData();
                    addrData.setSid(Integer.parseInt(ids[i]));
                    addrData.setName(names[i]);
                    addrData.setPhoneNum(mobiles[i]);
                    addrData.setPostcode(posts[i]);
                    addrData.setPriority(Integer.parseInt(pris[i]));
                    // Same region and detail split as the single-address case above.
                    String[] addresses2 = addresses[i].split(" ", 4);
                    String detailAddr = addresses2[addresses2.length - 1];
                    StringBuffer buffer = new StringBuffer();
                    for (int j = 0; j < addresses2.length - 1; j++) {
                        buffer.append(addresses2[j]).append(" ");
                    }
                    String zoom = buffer.deleteCharAt(buffer.length() - 1).toString();
                    addrData.setRegion(zoom); // 地址
                    addrData.setDetailAddr(detailAddr); // 详细地址
                    addrData.setTimestamp(System.currentTimeMillis()); // 时间戳
                    mAddrDatas.add(addrData);
                }
            }
            // The first successful load creates the adapter. Later loads reuse it and just notify it,
            // because the list it holds was refilled in place.
            if (myAdapter == null) {
                setListView();
            } else {
                if (myAdapter != null) {
                    myAdapter.notifyDataSetChanged();
                }
            }
        }

    }

    /**
     * bind must follow setContentView, and init must follow bind because it writes to bound views.
     * The first load uses STATE_NO so that an empty result opens the new-address screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        mContext = JiAddressActivity.this;
        ButterKnife.bind(this);
        init();
        asyncGetAddress(STATE_NO);
    }

    /**
     * The list is created before any load is started, since doHandlerOk adds to it.
     */
    private void init() {
        mAddrDatas = new ArrayList<JiProfilesAddrData>();
        mLoadingDialog = new JiLoadingDialog(mContext);
        mTitle.setText(R.string.address_activity_title);
        mAddAddressIb.setImageResource(R.mipmap.add_address); // 新建地址


    }

    /**
     * 异步方式获取服务器地址
     */
    private void asyncGetAddress(int state) {
        // Without a network the load is skipped silently: no dialog, no toast, and mUpLoadState
        // keeps its old value.
        if (!JiCommonUtils.isNetworkConnected(mContext)) {
            return;
        }
        mUpLoadState = state;
        mLoadingDialog.showDialog();
        // The manager and its listener are built on the first call and reused for every reload.
        if (mSelectAddressManager == null) {
            mSelectAddressManager = new JiSelectAddressManager(mContext, new JiSelectAddressManager.onGetAddressListener() {
                @Override
                public void onFailure(String errMsg) {
                    Message msg = Message.obtain();
                    msg.what = HANDLE_ERROR;
                    msg.obj = errMsg;
                    mHandler.sendMessage(msg);
                }

                @Override
                public void onSuccess(String id, String realname, String address, String post, String mobile, String tel, String pri, int num) {
                    // Packs the callback's values into a Bundle under the exact keys that
                    // doHandlerOk reads back.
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
                    msg.what = HANDLE_OK;
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
            });
        }
        mSelectAddressManager.uploadAddress();
    }

    /**
     * 点击返回
     */
    @OnClick(R.id.title_back_ib)
    void onClickBack() {
        this.finish();
    }

    /**
     * 新建地址
     */
    @OnClick(R.id.title_setting_ib)
    void onClickAddAddress() {
        // isFirst tells the detail screen which case it is in: "no" here for an extra address,
        // "yes" for the first address and "modify" for an edit.
        Intent intentAdd = new Intent(mContext, JiAddressDetailActivity.class);
        intentAdd.putExtra("isFirst", "no");
        startActivityForResult(intentAdd, JI_ADDRESS_ACTIVITY_CODE);
    }

    /**
     * 默认位置list item点击事件
     */
    @OnItemClick(R.id.address_lv)
    void onListItemClick(int position) {
        // Tapping a row makes it the default; mAid is set before modifySelectAddr because
        // buildParam reads the field.
        mAid = mAddrDatas.get(position).getSid();
        mItemPosition = position;
        modifySelectAddr();
        // 索取默认位置
        String result = getIntent().getStringExtra("get_default_address");
        // Only when the caller asked for an address is the position returned with result code
        // 0x01; the screen then finishes right after starting the default request.
        if (!TextUtils.isEmpty(result)) {
            if (result.equals("get_default_address")) {
                Intent intent = new Intent();
                intent.putExtra("position", position);
                intent.setClass(mContext, JiShopDetailInfoActivity.class);
                setResult(0x01, intent);
                finish();
            }
        }
    }

    /**
     * 长按弹出修改或删除地址选项
     */
    @OnItemLongClick(R.id.address_lv)
    boolean onListLongItemClick(int position) {
        // Returning true consumes the long press, so the item click that would set the default
        // does not fire as well.
        mItemPosition = position;
        modifyOrDelAddress();
        return true;
    }

    /**
     * 从其他界面返回后刷新地址列表
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads after every result, whatever the request or result code, including when the
        // detail screen was cancelled.
        asyncGetAddress(STATE_MODIFY);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 使用MyAdapter显示listView
     */
    private void setListView() {
        // The adapter gets mAddrDatas itself, so later in-place refills only need
        // notifyDataSetChanged.
        myAdapter = new MyAdapter(mAddrDatas);
        mListView.setAdapter(myAdapter);
    }

    /**
     * 设置指定地址
     */
    private void modifySelectAddr() {
        if (!JiCommonUtils.isNetworkConnected(mContext)) {
            return;
        }
        mLoadingDialog.showDialog();
        // buildParam reads mAid from the field instead of capturing it, so each build uses
        // whatever row was tapped last.
        if (mAddressModifyManager == null) {
            mAddressModifyManager = new JiUpdateAddressManager(mContext,
                    new JiUpdateAddressManager.onUpdateAddressListener() {
                        @Override
                        public void onFailure(String errMsg) {
                            Message msg = Message.obtain();
                            msg.what = HANDLER_DEFAULT_ERROR;
                            msg.obj = errMsg;
                            mHandler.sendMessage(msg);
                        }

                        @Override
                        public void onSuccess(String money) {
                            Message msg = Message.obtain();
                            msg.what = HANDLER_DEFAULT_OK;
                            mHandler.sendMessage(msg);
                        }
                    }) {
                @Override
                public String buildParam() {
                    JiParameters params = JiBaseInfo.getBaseParams();
                    params.add("id", mAid);
                    // Priority 1 is the value getView marks as the default address.
                    params.add("pri", 1);
                    String result = JiEnDeCode.buildUrlParam(params);
                    return result;
                }
            };
        }
        mAddressModifyManager.req();
    }

    /**
     * 显示修改或删除地址弹窗
     */
    private void modifyOrDelAddress() {
        // The inflated layout's two rows act as buttons, and each one dismisses the dialog after
        // it acts.
        AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        View view = LayoutInflater.from(mContext).inflate(R.layout.activity_address_item_modify_addr, null);
        RelativeLayout modifyRl = ButterKnife.findById(view, R.id.address_item_modify_rl);
        RelativeLayout deleteRl = ButterKnife.findById(view, R.id.address_item_delete_rl);

        modifyRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentModify = new Intent(mContext, JiAddressDetailActivity.class);
                // All values come from the row saved in mItemPosition at long-press time, so the
                // detail screen can be prefilled for editing; sid identifies the server record.
                intentModify.putExtra("name", mAddrDatas.get(mItemPosition).getName());
                intentModify.putExtra("phoneNum", mAddrDatas.get(mItemPosition).getPhoneNum());
                intentModify.putExtra("addressNum", mAddrDatas.get(mItemPosition).getPostcode());
                intentModify.putExtra("zoom", mAddrDatas.get(mItemPosition).getRegion());
                intentModify.putExtra("detailAddress", mAddrDatas.get(mItemPosition).getDetailAddr());
                intentModify.putExtra("id", mAddrDatas.get(mItemPosition).getId());
                intentModify.putExtra("isFirst", "modify");
                intentModify.putExtra("sid", mAddrDatas.get(mItemPosition).getSid());
                startActivityForResult(intentModify, JI_ADDRESS_ACTIVITY_MODIFY);
                dialog.dismiss();
            }
        });

        deleteRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mDelAid is captured when the button is tapped because the delete manager's
                // buildParam reads it.
                mDelAid = mAddrDatas.get(mItemPosition).getSid();
                deleteSAddress();
                dialog.dismiss();
            }
        });
        dialog.setView(view);
        dialog.show();
    }

    /**
     * 删除选中地址
     */
    private void deleteSAddress() {
        if (!JiCommonUtils.isNetworkConnected(mContext)) {
            return;
        }
        mLoadingDialog.showDialog();
        if (mAddressDeleteManager == null) {
            mAddressDeleteManager = new JiUpdateAddressManager(mContext,
                    new JiUpdateAddressManager.onUpdateAddressListener() {
                        @Override
                        public void onFailure(String errMsg) {
                            Message msg = Message.obtain();
                            msg.what = HANDLE_DEL_ERROR;
                            msg.obj = errMsg;
                            mHandler.sendMessage(msg);
                        }

                        @Override
                        public void onSuccess(String money) {
                            Message msg = Message.obtain();
                            msg.what = HANDLE_DEL_OK;
                            mHandler.sendMessage(msg);
                        }
                    }) {
                @Override
                public String buildParam() {
                    // The id is sent with a leading asterisk; address 12 is sent as "*12".
                    String aaid = "*" + String.valueOf(mDelAid);
                    JiParameters params = JiBaseInfo.getBaseParams();
                    params.add("id", aaid);
                    String result = JiEnDeCode.buildUrlParam(params);
                    return result;
                }
            };
        }
        mAddressDeleteManager.req();
    }

    /**
     * Dismisses the dialog and calls cancel on each manager that was built; managers never built
     * are still null and are skipped.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        if (mAddressModifyManager != null) {
            mAddressModifyManager.cancel();
        }
        if (mAddressDeleteManager != null) {
            mAddressDeleteManager.cancel();
        }
        if (mSelectAddressManager != null) {
            mSelectAddressManager.cancel();
        }
    }

    /**
     * 地址listView适配器
     */
    private class MyAdapter extends BaseAdapter {
        /**
         * The same list object as mAddrDatas, so changes made in doHandlerOk appear here after
         * notifyDataSetChanged.
         */
        List<JiProfilesAddrData> addrDatas;

        public MyAdapter(List<JiProfilesAddrData> addrDatas) {
            this.addrDatas = addrDatas;
        }

        @Override
        public int getCount() {
            return addrDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return addrDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return addrDatas.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A recycled row keeps its ViewHolder in its tag, so findViewById runs only when a row
            // is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_address_item, null);
                viewHolder = new ViewHolder();
                viewHolder.addressTv = (TextView) convertView.findViewById(R.id.address_item_addr_tv);
                viewHolder.defalutTv = (TextView) convertView.findViewById(R.id.address_item_default_tv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            String postcode = addrDatas.get(position).getPostcode();
            // The "000000" filler added in doHandlerOk is shown as an empty postcode.
            if (postcode.equals("000000")) {
                postcode = "";
            }
            String addressText = addrDatas.get(position).getRegion() + " " + postcode + "\n" // 地址+邮编
                    + addrDatas.get(position).getDetailAddr() + "\n" // 详细地址
                    + addrDatas.get(position).getName() + " " + addrDatas.get(position).getPhoneNum(); // 姓名+手机号
            viewHolder.addressTv.setText(addressText);
            // Both branches set the label visibility and the background, because a recycled row
            // would otherwise keep the previous row's look.
            if (addrDatas.get(position).getPriority() == 1) {
                viewHolder.defalutTv.setVisibility(View.VISIBLE);
                convertView.setBackgroundColor(getResources().getColor(R.color.address_select));
            } else {
                viewHolder.defalutTv.setVisibility(View.GONE);
                convertView.setBackgroundColor(getResources().getColor(R.color.global_white_color));
            }
            return convertView;
        }

        class ViewHolder {
            TextView addressTv;
            TextView defalutTv;
        }
    }
}
