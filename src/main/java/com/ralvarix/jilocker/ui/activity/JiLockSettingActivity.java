/*
 * Settings screen with three on/off switches kept in JiConfig (locker state, earnings
 * notification, ad updates over Wi-Fi only) and a grid of phone types, each opening a guide page
 * in JiWebActivity. onCreate binds the views, fills the title and grid, and shows one extra row
 * only on a single manufacturer. onStart reloads every switch from JiConfig so its image and
 * boolean flag match the stored value. Each tap flips the flag, swaps the image and writes
 * JiConfig; the locker switch also sends an on or off action to JiCoreService.
 */
package com.ralvarix.jilocker.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.config.JiConfig;
import com.ralvarix.jilocker.service.JiCoreService;
import com.ralvarix.jilocker.utils.JiCommonUtils;

/** 锁机设置界面
 *
 */
public class JiLockSettingActivity extends JiBaseActivity{

    private static final String TAG = JiLockSettingActivity.class.getSimpleName();

    /**
     * Each guide address is this shared prefix plus its own query string.
     */
    private static final String BASE_URL = "http://mp.weixin.qq.com/";
    private static final String XIAOMI_URL = BASE_URL + "s?__biz=MzAwMTM1NjU3NA==" +
            "&mid=206075419&idx=1&sn=6dc25e1174d60795c5867c68a7b204f8#rd";
    private static final String MEIZHU_URL = BASE_URL + "s?__biz=MzAwMTM1NjU3NA==" +
            "&mid=205961925&idx=1&sn=101462de2c6a8dc1d7fe199a70f42027#rd";
    private static final String OPPO_URL = BASE_URL + "s?__biz=MzAwMTM1NjU3NA==" +
            "&mid=206070789&idx=1&sn=12021023dabbafeb5fdaa3af6946e46f#rd";
    private static final String HUAWEI_URL = BASE_URL + "s?__biz=MzAwMTM1NjU3NA==" +
            "&mid=206080692&idx=1&sn=5542b7a7f52963e47eed1e93868cbe85#rd";
    /**
     * Not part of phoneUrls; only the advance_set_rl row opens this page.
     */
    private static final String M360_URL = BASE_URL + "s?__biz=MzAwMTM1NjU3NA==" +
            "&mid=206233156&idx=1&sn=01d2de5b22243f5261578bc304d76021#rd";
    private static final String VIVO_URL = BASE_URL + "s?__biz=MzAwMTM1NjU3NA==" +
            "&mid=205990666&idx=1&sn=a1ec5af05a621b1a6dca31c7c21dd07a#rd";
    private static final String LIANXIANG_URL = BASE_URL + "s?__biz=MzAwMTM1NjU3NA==" +
            "&mid=206056450&idx=1&sn=0f04a80d183b5f0c1bfb80c9b7caa97d#rd";

    /**
     * Package launched from the manufacturer-only row; showInfo compares the next constant with
     * Build.MANUFACTURER.
     */
    private static final String XIAOMI_APK_PKG = "com.miui.securitycenter";
    private static final String XIAOMI_MANUFACTURER = "Xiaomi";

    /**
     * Values passed to JiConfig.setLockerStatus. setConfigData treats any stored value other than
     * 0 as locked.
     */
    public static final int LOCK_STATE_UNLOCK = 0;
    public static final int LOCK_STATE_LOCK = 1;

    @Bind(R.id.title_title_tv)
    TextView mTitle;

    @Bind(R.id.advance_setmm_rl)
    RelativeLayout mSmallMiRl;
    @Bind(R.id.advance_small_line)
    View mSmallLine;

    /**
     * The handler opens the package through JiCommonUtils.launcherApp. Only when that returns 0
     * does it post a custom toast one second later on a Handler made on the main thread.
     */
    @OnClick(R.id.advance_setmm_rl)
    void onClickLockSetMi() {
        int result = JiCommonUtils.launcherApp(mContext, XIAOMI_APK_PKG);
        if (result == 0) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Passing null keeps the text from the layout, because MyToast only replaces
                    // it with a non-empty string.
                    MyToast(null);
                }
            }, 1000L);
        }
    }

    /**
     * Uses the same "fun" 0 and "url" extras as the grid items, but with its own fixed page.
     */
    @OnClick(R.id.advance_set_rl)
    void onClickLockSet360White(){
        Intent intent = new Intent(mContext, JiWebActivity.class);
        intent.putExtra("fun", 0);
        intent.putExtra("url", M360_URL);
        startActivity(intent);
    }


    @Bind(R.id.locksetting_wifi_iv)
    ImageView mWifiIv;
    @Bind(R.id.locksetting_start_iv)
    ImageView mStartIv;
    @Bind(R.id.locksetting_start_n_iv)
    ImageView mInformIv;
    @Bind(R.id.advance_set_gv)
    GridView mGridView;
    @Bind(R.id.advance_setmm_tv)
    TextView mSmallMiTv;

    /**
     * Holds the activity itself. It is set in onCreate before binding, so init and the click
     * handlers can use it.
     */
    private Context mContext;
    /**
     * isWifiOpen is true while the Wi-Fi-only switch is on. The next two flags are reversed: each
     * is true while its switch is shown off, meaning the next tap turns it on.
     */
    private boolean isWifiOpen;
    private boolean isChangeImage;
    private boolean isInformImage;
    private String[] phoneTypes;
    private String[] phoneUrls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before ButterKnife.bind because bind finds the fields in that
        // content. init and showInfo then rely on those bound fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locksetting);
        mContext = this;
        ButterKnife.bind(this);
        init();
        showInfo();
    }

    private void init() {
        mTitle.setText(R.string.lockset_title);
        // The label joins two string resources with "&".
        mSmallMiTv.setText(getString(R.string.advance_set_3602) + "&" + getString(R.string.advance_set_xiaomi2));

        // Grid position maps directly to this array, so phone_types must list its entries in this
        // order and no more than six. Otherwise a later item has no address.
        phoneUrls = new String[]{XIAOMI_URL, MEIZHU_URL, OPPO_URL, HUAWEI_URL, VIVO_URL, LIANXIANG_URL};
        phoneTypes = getResources().getStringArray(R.array.phone_types);
        // With an empty array the grid gets no adapter and shows nothing.
        if (phoneTypes.length>0){
            MyGridViewAdapter adapter = new MyGridViewAdapter(mContext,phoneTypes);
            mGridView.setAdapter(adapter);
        }
    }

    /** mui情况下，显示小米特有事项 */
    private void showInfo() {
        // An exact, case-sensitive match. Any other manufacturer string hides both the row and its
        // divider line.
        if (XIAOMI_MANUFACTURER.equals(Build.MANUFACTURER)) {
            mSmallMiRl.setVisibility(View.VISIBLE);
            mSmallLine.setVisibility(View.VISIBLE);
        } else {
            mSmallMiRl.setVisibility(View.GONE);
            mSmallLine.setVisibility(View.GONE);
        }
    }

    private Toast toast;

    /**
     * Builds a centered long toast from a custom layout. It uses the application context and
     * stores the newest toast in the toast field.
     */
    private void MyToast(String miStr) {
        View toastView = LayoutInflater.from(mContext).inflate(R.layout.advance_toast, null);
        TextView tv = (TextView) toastView.findViewById(R.id.advance_toast_tv);
        if (!TextUtils.isEmpty(miStr)) {
            tv.setText(miStr);
        }
        toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(toastView);
        toast.show();
    }

    @OnItemClick(R.id.advance_set_gv)
    void onItemClicked(int position){
        Intent intent = new Intent(mContext,JiWebActivity.class);
        intent.putExtra("fun",0);
        intent.putExtra("url",phoneUrls[position]);
        startActivity(intent);
    }

    @OnClick(R.id.title_back_ib)
    void OnClickFinish(){
        finish();
    }
    @OnClick(R.id.locksetting_wifi_rl)
    void OnClickLockSetWifi(){
        // The stored flag is 1 for Wi-Fi-only updates and 0 otherwise. setConfigData reads it back
        // the same way.
        if (isWifiOpen) {
            mWifiIv.setImageResource(R.mipmap.turn_me_off_grey_bacground);
            isWifiOpen = false;
            JiConfig.setOnlyWifiUpdateADFlag(0);
        } else {
            mWifiIv.setImageResource(R.mipmap.turn_me_on_red_background);
            isWifiOpen = true;
            JiConfig.setOnlyWifiUpdateADFlag(1);
        }
    }

    @OnClick(R.id.locksetting_start_rl)
    void onClickLockSetStart(){
        // The switch is currently off: show it on, store LOCK_STATE_LOCK, then tell JiCoreService
        // through the LOCKER_ON action.
        if (isChangeImage) {
            mStartIv.setImageResource(R.mipmap.turn_me_on_red_background);
            isChangeImage = false;
            JiConfig.setLockerStatus(LOCK_STATE_LOCK);
            Intent lockerOnIntent = new Intent(this, JiCoreService.class);
            lockerOnIntent.setAction("ralvarix.jilocker.intent.action.LOCKER_ON");
            startService(lockerOnIntent);
        } else {
            // The opposite case stores LOCK_STATE_UNLOCK and sends LOCKER_OFF, so each tap sends
            // exactly one action to the service.
            mStartIv.setImageResource(R.mipmap.turn_me_off_grey_bacground);
            isChangeImage = true;
            JiConfig.setLockerStatus(LOCK_STATE_UNLOCK);
            Intent lockerOffIntent = new Intent(this, JiCoreService.class);
            lockerOffIntent.setAction("ralvarix.jilocker.intent.action.LOCKER_OFF");
            startService(lockerOffIntent);
        }
    }

    @OnClick(R.id.locksetting_start_n_rl)
    void onClickLockSetEarn(){
        // The switch is currently off, so the tap turns notifications on by storing 1. The else
        // branch stores 0.
        if (isInformImage) {
            mInformIv.setImageResource(R.mipmap.turn_me_on_red_background);
            isInformImage = false;
            JiConfig.setEarningsNotifyFlag(1);
        } else {
            mInformIv.setImageResource(R.mipmap.turn_me_off_grey_bacground);
            isInformImage = true;
            JiConfig.setEarningsNotifyFlag(0);
        }
    }


    @Override
    protected void onStart() {
        // This runs every time the screen becomes visible, so the in-memory flags are rebuilt from
        // JiConfig and any change made elsewhere shows up.
        super.onStart();
        setConfigData();
    }

    /**
     * Example: a stored locker status of 0 shows the grey image and sets isChangeImage true, so
     * the next tap locks and sends LOCKER_ON.
     */
    public void setConfigData(){
        int lockState = JiConfig.getLockerStatus();
        if (lockState == LOCK_STATE_UNLOCK) {
            mStartIv.setImageResource(R.mipmap.turn_me_off_grey_bacground);
            isChangeImage = true;
        } else {
            mStartIv.setImageResource(R.mipmap.turn_me_on_red_background);
            isChangeImage = false;
        }

        // For both this flag and the Wi-Fi flag, only 0 counts as off; any other stored value is
        // shown as on.
        int InformState = JiConfig.getEarningsNotifyFlag();
        if (InformState == 0) {
            mInformIv.setImageResource(R.mipmap.turn_me_off_grey_bacground);
            isInformImage = true;
        } else {
            mInformIv.setImageResource(R.mipmap.turn_me_on_red_background);
            isInformImage = false;
        }

        int wifi_ad = JiConfig.getOnlyWifiUpdateADFlag();
        if (wifi_ad == 0) {
            mWifiIv.setImageResource(R.mipmap.turn_me_off_grey_bacground);
            isWifiOpen = false;
        } else {
            mWifiIv.setImageResource(R.mipmap.turn_me_on_red_background);
            isWifiOpen = true;
        }
    }

    /**
     * Adapter that shows one text cell per phone type string.
     */
    private class MyGridViewAdapter extends BaseAdapter{
        private Context context;
        private String[] phoneTypes;

        public MyGridViewAdapter(Context context, String[] phoneTypes) {
            this.context = context;
            // init only creates the adapter for a non-empty array, so the field is set for every
            // adapter built on this screen.
            if (phoneTypes.length!=0) {
                this.phoneTypes = phoneTypes;
            }
        }

        @Override
        public int getCount() {
            return phoneTypes.length;
        }

        @Override
        public Object getItem(int position) {
            return phoneTypes[position];
        }

        @Override
        public long getItemId(int position) {
            // The id is the label's hashCode, so two identical labels get the same id.
            return phoneTypes[position].hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when there is no recycled view. A reused row gets its
            // ViewHolder back from the tag and skips the findViewById lookup.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.activity_advance_set_item, null);
                holder.textView = (TextView) convertView.findViewById(R.id.advance_item_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.textView.setText(phoneTypes[position]);
            return convertView;
        }

        /**
         * Caches the row's TextView. It is stored as the row's tag and read back when the row is
         * reused.
         */
        class ViewHolder {
            TextView textView;
        }
    }
}
