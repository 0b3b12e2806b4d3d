/*
 * Shares content to WeChat (chat or timeline), QQ, QZone, Weibo, SMS or a QR code screen, then
 * reports earnings when a share succeeds. onCreate calls init, which reads the "share_from" mode
 * and its parcel. In mode 0 it also fetches a long and a short self-apk link through two requests.
 * Every mode except 5 and 6 builds a grid of platforms inside a full-screen popup, which is shown
 * once the window is attached; modes 5 and 6 start a share at once without it. Share outcomes
 * arrive through the WeChat, QQ and Weibo listener callbacks, which toast, upload earnings records
 * and post HANDLE_FINISH to the main-thread handler to close the screen.
 */
package com.ralvarix.jilocker.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.config.JiBaseInfo;
import com.ralvarix.jilocker.config.JiConfig;
import com.ralvarix.jilocker.config.JiConsts;
import com.ralvarix.jilocker.data.JiTaskPicAndShareInfoData;
import com.ralvarix.jilocker.network.JiAsyncHttpClient;
import com.ralvarix.jilocker.provider.JiAppInfoData;
import com.ralvarix.jilocker.provider.JiEarningsRecordData;
import com.ralvarix.jilocker.request.JiEarningsRecordApi;
import com.ralvarix.jilocker.request.JiSelfApkManager;
import com.ralvarix.jilocker.ui.view.JiLoadingDialog;
import com.ralvarix.jilocker.utils.JiBitmapUtils;
import com.ralvarix.jilocker.utils.JiCommonUtils;
import com.ralvarix.jilocker.utils.JiLog;
import com.ralvarix.jilocker.utils.JiShareUtils;
import com.ralvarix.jilocker.wxapi.WXEntryActivity;
import com.ralvarix.jilocker.zxing.encoding.EncodingHandler;
import com.google.zxing.WriterException;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

/**
 * 分享界面，包括普通分享和任务分享
 *
 */
public class JiShareActivity extends JiBaseActivity implements WXEntryActivity.OnWeiXinShareListener,
        JiShareUtils.OnQQShareListener, JiShareUtils.OnWeiBoShareListener {

    /**
     * Log tag taken from the class name.
     */
    private static final String TAG = JiShareActivity.class.getSimpleName();

    /**
     * Set to this activity in onCreate before init runs, because the loading dialog, toasts and
     * adapters built in init need it.
     */
    private Context mContext;

    /**
     * Stays null in modes 5 and 6 because initView is skipped; doHandleFinish relies on that to
     * choose between dismissing the popup and calling finish directly.
     */
    private PopupWindow mPopupWindow;

    // share platform
    private static final int SHARE_WEIXIN = 0;
    /**
     * These values are also grid positions: in mode 0 the seven icons are listed in exactly this
     * order, and other modes show only positions 0 to 4.
     */
    private static final int SHARE_QQ_ZONE = 1;
    private static final int SHARE_WEIBO = 2;
    private static final int SHARE_QQ = 3;
    private static final int SHARE_WEIXIN_TIMELINE = 4;
    private static final int SHARE_SMS = 5;
    private static final int SHARE_QR_CODE = 6;

    // handle message
    private static final int HANDLE_REQ_SUCCESS = 0;
    /**
     * Message codes for mHandler; background callbacks post these so that dialogs and toasts run
     * on the main thread.
     */
    private static final int HANDLE_FINISH = 1;
    private static final int HANDLE_REQ_FAILED = -1;

    public static final int SHARE_ADDRESS_TYPE = 3;

    /**
     * Read from the "share_platform" extra in mode 3 only; reqTaskUploadEarnings adds it times 100
     * to the earnings subtype.
     */
    private int mShareTaskType;
    /**
     * From the "task_type" extra in mode 3; a value of 1 clears the task data in initView so that
     * no task earnings are reported.
     */
    private int mShareFromTaskSubtype;

    /**
     * Created in a field initializer, so it binds to the main looper of the thread that builds the
     * activity.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLE_REQ_FAILED:
                    doHandleReqFailed((String) msg.obj);
                    break;
                case HANDLE_REQ_SUCCESS:
                    doHandleReqSuccess(msg);
                    break;
                case HANDLE_FINISH:
                    doHandleFinish();
                    break;
            }
        }
    };

    /**
     * Does nothing while finishing. Otherwise dismissing the popup triggers its dismiss listener,
     * which finishes the activity; without a popup (modes 5 and 6) it finishes directly.
     */
    private void doHandleFinish() {
        if (!isFinishing()) {
            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
            } else {
                this.finish();
            }
        }
    }

    /**
     * Any failed self-apk request closes the loading dialog and shows the server message, or a
     * generic retry text when that message is null or empty.
     */
    private void doHandleReqFailed(String errMsg) {
        mLoadingDialog.dismiss();
        if (TextUtils.isEmpty(errMsg)) {
            Toast.makeText(mContext, R.string.global_try_again, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(mContext, errMsg, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Handles both self-apk replies: arg1 is 1 for the short-link request and stays 0 for the
     * long-link request, because obtainMessage leaves arg1 at 0.
     */
    private void doHandleReqSuccess(Message msg) {
        final String url = (String) msg.obj;
        if (!isFinishing()) {
            mLoadingDialog.dismiss();

            // An empty reply only shows a toast and is not processed further.
            if (TextUtils.isEmpty(url)) {
                Toast.makeText(mContext, R.string.global_try_again, Toast.LENGTH_LONG).show();
                return;
            }

            // invite
            if (msg.arg1 == 1) {
                mShortUrl = url;
            } else {
                // The long link is persisted in JiConfig, and the QR image is rebuilt only when it
                // differs from the stored value, so repeated opens with the same link skip the
                // encoding.
                if (!url.equals(JiConfig.getProfilesApkSelfUrl())) {
                    JiConfig.setProfilesApkSelfUrl(url);
                    if (!TextUtils.isEmpty(JiConfig.getProfilesApkSelfUrl())) {
                        // QR encoding and file writing run on a plain worker thread to keep them
                        // off the UI thread.
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                if (!TextUtils.isEmpty(JiConfig.getProfilesApkSelfUrl())) {
                                    try {
                                        // 生成二维码图片
                                        Bitmap bitmap = EncodingHandler.createQRCode(
                                                JiConfig.getProfilesApkSelfUrl(), 400);
                                        // The QR bitmap is created at size 400 from the stored
                                        // link.
                                        if (bitmap != null) {
                                            // Writing to a ".tmp" sibling first means the final
                                            // path only ever receives a fully written PNG; if the
                                            // write fails, the previous QR file is left untouched.
                                            String tmpPath = JiConsts.SELF_APK_QR_CODE_FULL_PATH
                                                    + ".tmp";

                                            boolean ret = JiBitmapUtils.bitmap2File(bitmap,
                                                    tmpPath, 100, Bitmap.CompressFormat.PNG);

                                            // The old image is deleted before the rename so the
                                            // temp file can take its place.
                                            if (ret) {
                                                JiCommonUtils
                                                        .deleteFile(JiConsts.SELF_APK_QR_CODE_FULL_PATH);
                                                JiCommonUtils.fileRename(tmpPath,
                                                        JiConsts.SELF_APK_QR_CODE_FULL_PATH);
                                            }
                                        }
                                    } catch (WriterException e) {
                                        // An encoding failure is only logged, and any existing QR
                                        // file stays as it was.
                                        JiLog.printExceptionStackTrace(e);
                                    }
                                }
                            }
                        }).start();
                    }
                }
            }
        }
    }

    /**
     * Maps filtered grid positions back to platform constants. It stays empty when no filtering
     * applies, and positions are then used as they are.
     */
    private ArrayList<Integer> mSharePlatformIndexs = new ArrayList<Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // must before setContentView
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_share);

        // Assigned before init because init immediately builds the loading dialog with it.
        mContext = this;

        init();

        // Registers this activity through static setters so the WeChat entry activity and
        // JiShareUtils can report share outcomes to the callbacks at the end of this class.
        WXEntryActivity.setOnWeiXinShareListener(this);
        JiShareUtils.setOnQQShareListener(this);
        JiShareUtils.setOnWeiBoShareListener(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Long self-apk link, read again from JiConfig on every grid click; used for QQ, QZone and
     * Weibo invites and appended to the SMS text.
     */
    private String mUrl;
    /**
     * Short link from the second request, used only for WeChat invites; it is null until that
     * reply arrives.
     */
    private String mShortUrl;
    private JiAppInfoData mShareInfoData;
    /**
     * Remembered here because the WeChat callback only delivers an error code; it selects earnings
     * subtype 21 (timeline) or 22 (chat).
     */
    private boolean mIsTimeLineShare;
    /**
     * Mode from the "share_from" extra, defaulting to 0: 0 invite with self-apk links, 1 and 2 a
     * JiAppInfoData parcel, 3 and 4 a task parcel, 5 and 6 direct share without the popup.
     */
    private int mFrom;

    private JiLoadingDialog mLoadingDialog;
    private JiSelfApkManager mSelfApkManager;

    /**
     * Cancels the pending self-apk request and closes the loading dialog so neither outlives the
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSelfApkManager != null)
            mSelfApkManager.cancel();
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Task parcel for modes 3 and 4; while it is non-null it enables platform filtering, the icon
     * download and task earnings records.
     */
    private JiTaskPicAndShareInfoData mTaskShareInfoData;

    private void init() {
        Intent intent = getIntent();
        if (intent != null) {
            // loading view
            mLoadingDialog = new JiLoadingDialog(mContext);

            // Without the extra the screen falls back to mode 0, the invite flow.
            mFrom = intent.getIntExtra("share_from", 0);
            Bundle bundle = intent.getExtras();
            switch (mFrom) {
                case 0:
                    // req qr code url
                    checkSelfApkUrl();
                    break;
                case 1:
                    mShareInfoData = bundle.getParcelable("share_data");
                    break;
                case 2:
                    mShareInfoData = bundle.getParcelable("share_data");
                    break;
                case 3:
                    mTaskShareInfoData = bundle.getParcelable("share_data");

                    // Task data is copied into a JiAppInfoData because the JiShareUtils share
                    // calls take that type: title, subtitle as introduction, go URL and logo as
                    // picture URL.
                    mShareInfoData = new JiAppInfoData();
                    mShareInfoData.setTitle(mTaskShareInfoData.getTitle());
                    mShareInfoData.setIntroduction(mTaskShareInfoData.getFtitle());
                    mShareInfoData.setGoUrl(mTaskShareInfoData.getGourl());
                    mShareInfoData.setPicLUrl(mTaskShareInfoData.getLogo());

                    mShareTaskType = bundle.getInt("share_platform");
                    mShareFromTaskSubtype = bundle.getInt("task_type", 0);

                    break;
                case 4:
                    mTaskShareInfoData = bundle.getParcelable("share_data");

                    mShareInfoData = new JiAppInfoData();
                    mShareInfoData.setTitle(mTaskShareInfoData.getTitle());
                    mShareInfoData.setIntroduction(mTaskShareInfoData.getFtitle());
                    mShareInfoData.setGoUrl(mTaskShareInfoData.getGourl());
                    mShareInfoData.setPicLUrl(mTaskShareInfoData.getLogo());

                    break;
                case 5:
                case 6:
                    mShareInfoData = bundle.getParcelable("share_data");

                    // Modes 5 and 6 choose the platform from the parcel's share type instead of
                    // from a user tap.
                    directShare();
                    break;
            }

            // Skipping initView leaves mPopupWindow null, which onAttachedToWindow and
            // doHandleFinish both check for.
            if (mFrom != 5 && mFrom != 6) {
                initView();
            }
        }
    }

    private void initView() {
        String[] mShareNames;
        int[] mShareImages;

        // Only the invite mode offers SMS and QR code; other modes list the first five platforms
        // in constant order.
        if (mFrom == 0) {
            mShareNames = getResources().getStringArray(R.array.share_titles);
            mShareImages = new int[]{R.mipmap.share_weixin, R.mipmap.share_qqzone,
                    R.mipmap.share_weibo, R.mipmap.share_qq, R.mipmap.share_pengyouquan,
                    R.mipmap.share_duanxin, R.mipmap.share_erweima};
        } else {
            mShareNames = getResources().getStringArray(R.array.share_titles_se);
            mShareImages = new int[]{R.mipmap.share_weixin, R.mipmap.share_qqzone,
                    R.mipmap.share_weibo, R.mipmap.share_qq, R.mipmap.share_pengyouquan};
            if (mTaskShareInfoData != null) {
                String mSharePlatforms = mTaskShareInfoData.getOptional();
                // The optional string filters platforms only when it is exactly five characters
                // long, one per constant 0 to 4, with '1' meaning shown. For example, "10110"
                // gives indexes [0,2,3], showing WeChat, Weibo and QQ, and grid position 1 then
                // maps to SHARE_WEIBO. Any other length shows all five, and "00000" gives an empty
                // grid.
                if (!TextUtils.isEmpty(mSharePlatforms) && mSharePlatforms.length() == 5) {
                    for (int i = 0; i < mSharePlatforms.length(); i++) {
                        if (mSharePlatforms.charAt(i) == '1') {
                            mSharePlatformIndexs.add(i);
                        }
                    }
                    int count = mSharePlatformIndexs.size();
                    String[] shareNames = new String[count];
                    int[] shareImages = new int[count];
                    for (int i = 0; i < count; i++) {
                        shareNames[i] = mShareNames[mSharePlatformIndexs.get(i)];
                        shareImages[i] = mShareImages[mSharePlatformIndexs.get(i)];
                    }
                    mShareNames = shareNames;
                    mShareImages = shareImages;
                }
                // loading bitmap
                loadTaskBitmapByUrl();
                // Clearing the task data here makes reqTaskUploadEarnings a no-op, so mode 4
                // shares record no task earnings.
                if (mFrom == 4) {
                    mTaskShareInfoData = null;
                }

                if (mFrom == 3 && mShareFromTaskSubtype == 1) {
                    mTaskShareInfoData = null;
                }
            }
        }

        // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
        ViewGroup viewGroup = (ViewGroup) ((LayoutInflater) mContext
                .getSystemService("layout_inflater")).inflate(
                R.layout.activity_invitefragment_item_dialog, null, true);

        TextView viewCancel = (TextView) viewGroup.findViewById(R.id.invite_item_dialog_cancel_tv);
        viewCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancel goes through the same HANDLE_FINISH path as the share actions.
                mHandler.sendEmptyMessage(HANDLE_FINISH);
            }
        });

        // Full-screen and focusable, so the popup takes key and touch input while it is shown.
        mPopupWindow = new PopupWindow(viewGroup, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, true);

        // Giving the popup a background drawable lets back presses and outside touches dismiss it,
        // which then finishes the activity through the listener below.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.update();
        // Every dismissal, whatever its cause, ends the activity.
        mPopupWindow.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                JiShareActivity.this.finish();
            }
        });

        GridView mGridView = (GridView) viewGroup.findViewById(R.id.invite_item_dialog_gv);
        SimpleAdapter simperAdapter = (SimpleAdapter) getMenuAdapter(mShareNames, mShareImages);
        mGridView.setAdapter(simperAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Refreshed on each click so it picks up a long link that doHandleReqSuccess may
                // have stored after the grid was built.
                mUrl = JiConfig.getProfilesApkSelfUrl();

                // Converts the filtered grid position into a platform constant before the switch
                // below.
                if (mSharePlatformIndexs.size() > 0) {
                    position = mSharePlatformIndexs.get(position);
                }

                // In invite mode the share content is rebuilt for each click because every
                // platform gets its own title, text and link.
                if (mFrom == 0) {
                    initInviteData(position);
                }

                switch (position) {
                    case SHARE_WEIXIN_TIMELINE:
                        startWeiXinShare(true, mFrom);
                        break;
                    case SHARE_QQ_ZONE:
                        startQQShare(true, mFrom);
                        break;
                    case SHARE_WEIXIN:
                        startWeiXinShare(false, mFrom);
                        break;
                    case SHARE_WEIBO:
                        startWeiBoShare(mFrom);
                        break;
                    case SHARE_QQ:
                        startQQShare(false, mFrom);
                        break;
                    case SHARE_SMS:
                        startSmsShare();
                        break;
                    case SHARE_QR_CODE:
                        startQRCodeShare();
                        break;
                }
            }
        });

        // Returns true for every key, so the grid consumes all key events; only the menu key has
        // an effect, dismissing the popup.
        mGridView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_MENU:
                        if (mPopupWindow != null && mPopupWindow.isShowing()) {
                            mPopupWindow.dismiss();
                        }
                        break;
                }

                return true;
            }
        });
    }

    /**
     * The popup needs the activity window's token, which exists only once the window is attached,
     * so it is shown here rather than in onCreate.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (mFrom != 5 && mFrom != 6) {
            mPopupWindow.showAtLocation((View) this.findViewById(R.id.my_root_ll), Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Replaces mShareInfoData with fresh invite content. WeChat chat and timeline use the short
     * link; QZone, Weibo and QQ use the long link, and Weibo gets only a title. SMS and QR code
     * positions leave the object empty, since their actions do not read it.
     */
    private void initInviteData(int position) {
        mShareInfoData = new JiAppInfoData();

        switch (position) {
            case SHARE_WEIXIN:
            case SHARE_WEIXIN_TIMELINE:
                mShareInfoData.setIntroduction(getString(R.string.invite_share_wechat_content));
                mShareInfoData.setTitle(getString(R.string.invite_share_wechat_title));
                mShareInfoData.setGoUrl(mShortUrl);
                break;
            case SHARE_QQ_ZONE:
                mShareInfoData.setIntroduction(getString(R.string.invite_share_qqzone_content));
                mShareInfoData.setTitle(getString(R.string.invite_share_qqzone_title));
                mShareInfoData.setGoUrl(mUrl);
                break;
            case SHARE_WEIBO:
                mShareInfoData.setTitle(getString(R.string.invite_share_weibo_content));
                mShareInfoData.setGoUrl(mUrl);
                break;
            case SHARE_QQ:
                mShareInfoData.setIntroduction(getString(R.string.invite_share_qq_content));
                mShareInfoData.setTitle(getString(R.string.invite_share_qq_title));
                mShareInfoData.setGoUrl(mUrl);
                break;
        }
    }

    /**
     * Sends two self-apk requests: the first (flag false) returns the long link and the second
     * (flag true) the short link. Both reply through mHandler, and the first reply of either kind
     * closes the loading dialog.
     */
    private void checkSelfApkUrl() {
        mLoadingDialog.showDialog();

        // req long url
        mSelfApkManager = new JiSelfApkManager(mContext, false,
                new JiSelfApkManager.OnSelfApkListener() {

                    @Override
                    public void onFailure(String errMsg) {
                        // obtainMessage takes a pooled Message with arg1 at 0, which marks this
                        // reply as the long link.
                        Message msg = mHandler.obtainMessage();
                        msg.what = HANDLE_REQ_FAILED;
                        msg.obj = errMsg;
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onSuccess(String url) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = HANDLE_REQ_SUCCESS;
                        msg.obj = url;

                        mHandler.sendMessage(msg);
                    }
                });
        mSelfApkManager.req();

        // req short url
        mSelfApkManager = new JiSelfApkManager(mContext, true,
                new JiSelfApkManager.OnSelfApkListener() {

                    @Override
                    public void onFailure(String errMsg) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = HANDLE_REQ_FAILED;
                        msg.obj = errMsg;
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onSuccess(String url) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = HANDLE_REQ_SUCCESS;
                        msg.obj = url;
                        // arg1 = 1 tells doHandleReqSuccess to store this reply as the short link.
                        msg.arg1 = 1;

                        mHandler.sendMessage(msg);
                    }
                });
        mSelfApkManager.req();
    }

    /**
     * Share types 1 to 5 map to WeChat timeline, WeChat chat, Weibo, QZone and QQ; any other
     * value, or a missing parcel, starts no share.
     */
    private void directShare() {
        if (mShareInfoData != null) {
            int shareType = mShareInfoData.getShareType();
            switch (shareType) {
                case 1:
                    startWeiXinShare(true, mFrom);
                    break;
                case 2:
                    startWeiXinShare(false, mFrom);
                    break;
                case 3:
                    startWeiBoShare(mFrom);
                    break;
                case 4:
                    startQQShare(true, mFrom);
                    break;
                case 5:
                    startQQShare(false, mFrom);
                    break;
            }
        }
    }

    /**
     * The result code is only logged. The screen is not closed here, because onWeiXinShareComplete
     * later closes it for every outcome.
     */
    private void startWeiXinShare(boolean isTimeLine, int from) {
        mIsTimeLineShare = isTimeLine;

        int result = 0;
        if (isTimeLine) {
            result = JiShareUtils.doWebShareWeiXin(mContext, true, from, mShareInfoData);
        } else {
            result = JiShareUtils.doWebShareWeiXin(mContext, false, from, mShareInfoData);
        }
        Log.e(TAG, "startWeiXinShare_result:" + result);

    }

    /**
     * Closes the screen right after launching the share; the QQ outcome arrives through
     * onActivityResult, which forwards it to JiShareUtils.
     */
    private void startQQShare(boolean isQzone, int from) {
        int result = 0;
        if (isQzone) {
            result = JiShareUtils.doWebShareQQ(mContext, true, from, mShareInfoData);
        } else {
            result = JiShareUtils.doWebShareQQ(mContext, false, from, mShareInfoData);
        }
        Log.e(TAG, "startQQShare_result:" + result);

        mHandler.sendEmptyMessage(HANDLE_FINISH);
    }

    /**
     * A result of 1 keeps the screen open to wait for the Weibo callbacks; any other result closes
     * it immediately.
     */
    private void startWeiBoShare(int from) {
        int result = JiShareUtils.doWebShareWeiBo(mContext, from, mShareInfoData);
        Log.e(TAG, "startWeiBoShare_result:" + result);

        if (result != 1) {
            mHandler.sendEmptyMessage(HANDLE_FINISH);
        }
    }

    /**
     * The SMS text is the invite string followed by the long link; if mUrl is null, string
     * concatenation appends "null".
     */
    private void startSmsShare() {
        Intent msgIntent = new Intent();
        msgIntent.putExtra("isWebShare", "no");
        msgIntent.putExtra("content", getText(R.string.invite_share_sms_content).toString() + mUrl);
        msgIntent.setClass(mContext, JiMessageShareActivity.class);
        startActivity(msgIntent);

        mHandler.sendEmptyMessage(HANDLE_FINISH);
    }

    /**
     * Opens JiQRCodeActivity and then closes this screen.
     */
    private void startQRCodeShare() {
        Intent intent = new Intent();
        intent.setClass(mContext, JiQRCodeActivity.class);
        startActivity(intent);

        mHandler.sendEmptyMessage(HANDLE_FINISH);
    }

    /**
     * format share data
     * 
     * @param menuNameArray
     *            share platform names
     * @param menuImageArray
     *            share images
     * @return SimpleAdapter
     */
    private ListAdapter getMenuAdapter(String[] menuNameArray, int[] menuImageArray) {
        // Builds one row per name and reads the image at the same index, so the image array must
        // be at least as long as the name array. The two keys bind in order to the item's image
        // and text views.
        ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < menuNameArray.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("itemImage", menuImageArray[i]);
            map.put("itemText", menuNameArray[i]);
            data.add(map);
        }
        return new SimpleAdapter(mContext, data, R.layout.activity_invite_dialog_item_menu,
                new String[]{"itemImage", "itemText"}, new int[]{R.id.invite_dialog_item_image,
                        R.id.invite_dialog_item_text});
    }

    /**
     * Sends no record when there is no share data or when the reward is zero or negative;
     * otherwise it builds a record from the share data's ad id, earnings type, subtype and reward.
     */
    private void reqUploadEarnings() {
        if (mShareInfoData == null || mShareInfoData.getTotalRewards() <= 0)
            return;

        JiEarningsRecordData erData = new JiEarningsRecordData();
        erData.setAdId(mShareInfoData.getAdId());
        erData.setUid(JiConfig.getProfilesId());
        erData.setMid(JiConfig.getDeviceMid());
        erData.setType(mShareInfoData.getEarningsType());
        erData.setSubType(mShareInfoData.getEarningsSubType());
        erData.setMoney(mShareInfoData.getTotalRewards());
        erData.setTimestamp(JiBaseInfo.getCurrentTimeMillis());

        JiEarningsRecordApi.getInstance().uiAsyncReq(erData, true);
    }

    /**
     * Sends nothing once mTaskShareInfoData is null. In mode 3 the platform code is added in
     * hundreds: with mShareTaskType 2, a timeline share's subtype 21 becomes 221.
     */
    private void reqTaskUploadEarnings(int subType) {
        if (mTaskShareInfoData != null) {
            if (mFrom == 3 && mShareTaskType > 0) {
                subType += mShareTaskType * 100;
            }

            JiEarningsRecordData erData = new JiEarningsRecordData();
            erData.setAdId(mTaskShareInfoData.getId());
            erData.setUid(JiConfig.getProfilesId());
            erData.setMid(JiConfig.getDeviceMid());
            // Task records always use type 2, with the task id as the ad id and the task price as
            // the amount.
            erData.setType(2);
            erData.setSubType(subType);
            erData.setMoney(Float.valueOf(mTaskShareInfoData.getPrice()));
            erData.setTimestamp(JiBaseInfo.getCurrentTimeMillis());

            JiEarningsRecordApi.getInstance().uiAsyncReq(erData, true);
        }
    }

    /**
     * Forwards every result to both the QQ and Weibo helpers without calling super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        JiShareUtils.onActivityResultQQ(requestCode, resultCode, data);
        JiShareUtils.onActivityResultWeiBo(requestCode, resultCode, data);
    }

    /**
     * download bitmap by url
     */
    private void loadTaskBitmapByUrl() {
        // Deletes the previous temporary icon first, so a failed download never leaves an older
        // share's icon at that path.
        if (mTaskShareInfoData == null)
            return;

        if (JiCommonUtils.isFileExist(JiConsts.TMP_ICON_IMG_FULL_PATH)) {
            JiCommonUtils.deleteFile(JiConsts.TMP_ICON_IMG_FULL_PATH);
        }

        String url = mTaskShareInfoData.getLogo();
        if (!TextUtils.isEmpty(url)) {
            JiAsyncHttpClient.get(mContext, url, new BinaryHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    // The downloaded bytes are saved to the temporary icon path; success or
                    // failure is only logged.
                    if (JiCommonUtils.stream2File(bytes, JiConsts.TMP_ICON_IMG_FULL_PATH)) {
                        JiLog.error(TAG, "share icon save success");
                    } else {
                        JiLog.error(TAG, "share icon save failed");
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    JiLog.error(TAG, "req share icon failed");
                }
            });
        }
    }

    /**
     * Code 0 counts as success: it records task earnings, then ordinary earnings (each is skipped
     * when its data is missing), deletes the temporary images and toasts. -2 shows cancel, -4 an
     * authorization error, -5 unsupported, and every other code shows failure.
     */
    @Override
    public void onWeiXinShareComplete(int keyErrCode) {
        if (keyErrCode == 0) {
            if (mIsTimeLineShare) {
                reqTaskUploadEarnings(21);
                JiLog.error(TAG, "success");
            } else {
                reqTaskUploadEarnings(22);
                JiLog.error(TAG, "success");
            }
            reqUploadEarnings();

            // delete tmp icon
            JiCommonUtils.deleteFile(JiConsts.TMP_ICON_IMG_FULL_PATH);

            JiCommonUtils.deleteFile(JiConsts.TMP_SMALL_IMG_FULL_PATH);

            Toast.makeText(mContext, R.string.share_success, Toast.LENGTH_SHORT).show();

            if (mFrom == 1) {
                // umeng event
                MobclickAgent.onEvent(mContext, "web_share_success");
            }
        } else if (keyErrCode == -1) {
            Toast.makeText(mContext, R.string.share_failed, Toast.LENGTH_SHORT).show();
        } else if (keyErrCode == -2) {
            Toast.makeText(mContext, R.string.share_cancel, Toast.LENGTH_SHORT).show();
        } else if (keyErrCode == -3) {
            Toast.makeText(mContext, R.string.share_failed, Toast.LENGTH_SHORT).show();
        } else if (keyErrCode == -4) {
            Toast.makeText(mContext, R.string.share_author_err, Toast.LENGTH_SHORT).show();
        } else if (keyErrCode == -5) {
            Toast.makeText(mContext, R.string.share_weixin_no_support, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, R.string.share_failed, Toast.LENGTH_SHORT).show();
        }

        // In mode 5 the raw WeChat code is passed back to the caller under "result", with result
        // code 12.
        if (mFrom == 5) {
            // return the share result to the caller
            Intent intent = new Intent();
            intent.putExtra("result", keyErrCode);
            setResult(12, intent);
        }

        // Every WeChat outcome, success or not, closes the screen.
        mHandler.sendEmptyMessage(HANDLE_FINISH);

        Log.e(TAG, "backWeiXinShare_result:" + keyErrCode);
    }

    /**
     * Records both earnings kinds, with subtype 24 for QZone and 25 for QQ. It does not post
     * HANDLE_FINISH, because startQQShare already did.
     */
    @Override
    public void onQQShareComplete(boolean isQzone) {
        reqUploadEarnings();
        if (isQzone) {
            reqTaskUploadEarnings(24);
            JiLog.error(TAG, "success");
        } else {
            reqTaskUploadEarnings(25);
            JiLog.error(TAG, "success");
        }

        Toast.makeText(mContext, R.string.share_success, Toast.LENGTH_SHORT).show();

    }

    /**
     * Logs the SDK's error message and detail when present, then toasts a failure without closing
     * the screen.
     */
    @Override
    public void onQQShareError(UiError uiError) {
        if (uiError != null) {
            JiLog.error(TAG, "doShareQQ | error. " + uiError.errorMessage + ":"
                    + uiError.errorDetail);
        }
        Toast.makeText(mContext, R.string.share_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onQQShareCancel() {
        Toast.makeText(mContext, R.string.share_cancel, Toast.LENGTH_SHORT).show();

    }

    /**
     * Weibo authorization outcomes only toast; the screen is left open.
     */
    @Override
    public void onWeiBoAuthorizeCancel() {
        Toast.makeText(mContext, R.string.share_cancel, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onWeiBoAuthorizeException(WeiboException e) {
        Toast.makeText(mContext, R.string.share_author_err, Toast.LENGTH_SHORT).show();
    }

    /**
     * Records ordinary earnings and task earnings with subtype 23, then closes the screen.
     */
    @Override
    public void onWeiBoShareComplete() {
        reqUploadEarnings();
        reqTaskUploadEarnings(23);
        JiLog.error(TAG, "success");
        Toast.makeText(mContext, R.string.share_success, Toast.LENGTH_SHORT).show();
        mHandler.sendEmptyMessage(HANDLE_FINISH);
    }

    /**
     * A Weibo share exception toasts a failure and closes the screen, unlike the authorization
     * callbacks above.
     */
    @Override
    public void onWeiBoShareException(WeiboException e) {
        Toast.makeText(mContext, R.string.share_failed, Toast.LENGTH_SHORT).show();
        mHandler.sendEmptyMessage(HANDLE_FINISH);
    }
}
