/*
 * Shows and edits the signed-in user's profile. On each start it fills every setting row from
 * values cached in JiConfig and asks JiSelectAddressManager whether an address exists. Edits made
 * in dialogs go through postUserInfo, which sends one key/value pair to the server via
 * JiUpdateUserInfoManager, while address, phone, work and interest edits happen on other screens.
 * Both managers report through callbacks that post Messages to mHandler. On success,
 * saveProfileInfo copies the pending value (held in a field chosen by mUserInfoType) into JiConfig
 * and the row. Avatar changes run gallery or camera, then the system crop screen, then a base64
 * upload, with onActivityResult dispatching on the request code.
 */
package com.ralvarix.jilocker.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.ralvarix.jilocker.JiApplication;
import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.config.JiBaseInfo;
import com.ralvarix.jilocker.config.JiConfig;
import com.ralvarix.jilocker.config.JiConsts;
import com.ralvarix.jilocker.network.JiEnDeCode;
import com.ralvarix.jilocker.network.JiParameters;
import com.ralvarix.jilocker.request.JiSelectAddressManager;
import com.ralvarix.jilocker.request.JiUpdateUserInfoManager;
import com.ralvarix.jilocker.ui.view.JiDataTimePickerDialog;
import com.ralvarix.jilocker.ui.view.JiLoadingDialog;
import com.ralvarix.jilocker.ui.view.JiSettingItemView;
import com.ralvarix.jilocker.utils.JiBitmapUtils;
import com.ralvarix.jilocker.utils.JiCommonUtils;
import com.ralvarix.jilocker.utils.JiLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JiMyProfilesActivity extends JiBaseActivity {
    private static final String TAG = JiMyProfilesActivity.class.getSimpleName();

    @Bind(R.id.detail_setname_rl)
    JiSettingItemView mSetNameSv;// 设置姓名
    @Bind(R.id.detail_setaddress_rl)
    JiSettingItemView mSetAddressSv;// 设置地址
    @Bind(R.id.detail_setphone_rl)
    JiSettingItemView mSetPhoneSv;// 设置手机号
    @Bind(R.id.detail_setsex_rl)
    JiSettingItemView mSetSexSv;// 设置性别
    @Bind(R.id.detail_weixin_rl)
    JiSettingItemView mSetWeixinSv;// 设置微信号
    @Bind(R.id.detail_setbirthday_rl)
    JiSettingItemView mSetBirthdaySv;// 设置生日
    @Bind(R.id.detail_setinterest_rl)
    JiSettingItemView mSetInterestSv;// 设置兴趣爱好
    @Bind(R.id.detail_setwork_rl)
    JiSettingItemView mSetWorkSv;// 设置工作
    @Bind(R.id.detail_modefy_code_rl)
    JiSettingItemView mModefyCodeSv;// 修改密码
    @Bind(R.id.detail_jie_bangding_rl)
    JiSettingItemView mUnbandSv;// 解绑绑定
    @Bind(R.id.detail_exit_rl)
    JiSettingItemView mExitSv;// 退出登录
    @Bind(R.id.detail_seticon_iv)
    ImageView mIconIv;// 头像
    @Bind(R.id.detail_seticon_tv)
    TextView mIconRewardTv;// 头像上的赏金
    @Bind(R.id.detail_point_icon)
    ImageView mPointIconIv;// 没有头像时的小红点
    @Bind(R.id.title_title_tv)
    TextView mTitle;// title
    /**
     * Set to this in onCreate before anything else reads it; dialogs, toasts and managers all use
     * it.
     */
    private Context mContext;
    /**
     * nikName, birthday_select, mWeixin and sex_select hold the value most recently sent.
     * saveProfileInfo reads them back only when the server confirms, so a second edit made before
     * the reply changes what gets saved.
     */
    private String nikName;//名字
    private String birthday_select;//生日
    private String mWeixin;//微信号
    private int sex_select;//性别

    private JiSelectAddressManager selectAddressManager;
    /**
     * Message codes for mHandler; HANDLER_ADDR_ERROR has no case of its own and falls to default,
     * so a failed address query changes nothing on screen.
     */
    private static final int HANDLER_ADDR_OK = 2, HANDLER_ADDR_ERROR = 1, HANDLE_OK = 0, HANDLE_ERROR = -1;// handler逻辑处理
    private JiUpdateUserInfoManager mUserInfoManager;
    private JiLoadingDialog mLoadingDialog;

    /**
     * Identify which field a request updates: postUserInfo stores the code in mUserInfoType, the
     * failure callback copies it into msg.arg1, and saveProfileInfo switches on it.
     */
    public static final int SET_NIKNAME = 4;// 设置昵称
    public static final int SET_ICON = 3;// 头像
    public static final int SET_SEX = 5;// 男=0，女=1
    public static final int SET_BIRTHDAY = 6;// 出生日期
    public static final int SET_PHONE = 7;// 手机号
    public static final int SET_PASSWORD = 8;// 密码
    public static final int SET_WORK = 9;//职业
    public static final int SET_INTEREST = 10;//爱好
    public static final int SET_WEIXIN = 11;//微信号
    /**
     * Written only when a request is actually sent; the shared update listener reads it when a
     * reply arrives, so it reflects the latest request.
     */
    private int mUserInfoType;
    /**
     * Used both as the request code when opening the bind-device screen and as the result code
     * this screen returns when that screen reports 11.
     */
    public static final int RESULT_CODE_ACTIVITY = 10;
    @OnClick(R.id.title_back_ib)
    void onClickBack() {
        finish();
    }

    /**
     * File path of the last gallery pick, read from the media DATA column; empty until a gallery
     * pick sets it. Both upload paths copy it to the avatar path when it is not empty.
     */
    private String getImagePath = "";
    /**
     * Sex is sent to the server as "0" or "1" via String.valueOf. A stored value other than these
     * two leaves the sex row showing the reward prompt.
     */
    private static final int SEX_MAIL = 0, SEX_FEMAIL = 1;


    /**
     * 点击设置头像
     */
    @OnClick(R.id.detail_seticon_rl)
    void dialogSetIcon() {
        // The dialog is final so each option's listener can dismiss it after starting the chosen
        // picker.
        final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        View view = LayoutInflater.from(this).inflate(R.layout.activity_item_dialog_seticon, null);
        LinearLayout selectLl = (LinearLayout) ButterKnife.findById(view, R.id.dialog_seticon_select_photo_ll);
        LinearLayout takeLl = (LinearLayout) ButterKnife.findById(view, R.id.dialog_seticon_take_photo_ll);

        selectLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no app can handle ACTION_GET_CONTENT, startActivityForResult throws; the
                // catch shows the unsupported toast and leaves the dialog open.
                try {
                    // 设置照片
                    Intent intentFromGallery = new Intent(Intent.ACTION_GET_CONTENT);
                    intentFromGallery.setType("image/*"); // 设置文件类型
                    startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
                    dialog.dismiss();
                } catch (Exception e) {
                    JiLog.error(TAG, "Intent.ACTION_CONTENT failed");
                    Toast.makeText(mContext, R.string.global_nonsupport, Toast.LENGTH_SHORT).show();
                }
            }
        });

        takeLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No output Uri is supplied, so the camera app returns a small bitmap in the
                // "data" extra, which the CAMERA_REQUEST_CODE branch reads.
                Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
                dialog.dismiss();
            }
        });

        dialog.setView(view);
        dialog.show();
    }

    private EditText mEtextEt;

    /**
     * 弹出设置名字DIalog
     */
    @OnClick(R.id.detail_setname_rl)
    void dialogSetName() {
        // The current nickname pre-fills the field; when none is stored the field starts empty and
        // shows its layout hint.
        final String nkname = JiConfig.getProfilesNickname();

        final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        View view = LayoutInflater.from(mContext).inflate(R.layout.activity_item_dialog_setname, null);
        // mEtextEt is a field shared with the WeChat dialog, and each click listener reads the
        // field, so it holds the EditText of whichever dialog was inflated last.
        mEtextEt = (EditText) ButterKnife.findById(view, R.id.dialog_setname_et);
        if (!TextUtils.isEmpty(nkname)) {
            mEtextEt.setText(nkname);
            Editable editable = mEtextEt.getText();
            if (editable != null) {
                // Places the cursor after the pre-filled text so typing appends instead of
                // inserting at the start.
                Selection.setSelection(editable, editable.length());
            }
        }
        Button btn = (Button) ButterKnife.findById(view, R.id.dialog_setname_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed, so whitespace-only input counts as empty: the dialog stays
                // open with a toast and no request is sent.
                nikName = mEtextEt.getText().toString().trim();
                if (!TextUtils.isEmpty(nikName)) {
                    postUserInfo("nkname", nikName, SET_NIKNAME);
                    dialog.dismiss();
                } else {
                    Toast.makeText(mContext, getString(R.string.profiles_niikName_tell), Toast.LENGTH_SHORT).show();
                }
            }
        });
        ImageView close = (ImageView) ButterKnife.findById(view, R.id.dialog_close_iv);
        close.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.setView(view);
        dialog.show();
    }

    /**
     * 进入填写地址界面
     */
    @OnClick(R.id.detail_setaddress_rl)
    void onClickSetAddress() {
        Intent intentAddress = new Intent(mContext, JiAddressActivity.class);
        startActivity(intentAddress);
    }

    /**
     * 进入修改手机号界面
     */
    @OnClick(R.id.detail_setphone_rl)
    void onClickSetPhone() {
        Intent intentPhone = new Intent(mContext, JiModifyPhoneActivity.class);
        // The "state" extra set to "phone" tells the shared modify screen which mode to open in.
        intentPhone.putExtra("state", "phone");
        startActivity(intentPhone);
    }

    /**
     * DialOG设置性别
     */
    @OnClick(R.id.detail_setsex_rl)
    void outADialogSetSex() {
        final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        View view = LayoutInflater.from(this).inflate(R.layout.activity_item_dialog_setsex, null);
        LinearLayout isGirl = (LinearLayout) ButterKnife.findById(view, R.id.item_dialog_setsex_girl_ll);
        LinearLayout isBoy = (LinearLayout) ButterKnife.findById(view, R.id.item_dialog_setsex_boy_ll);
        isGirl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // sex_select is set before posting because saveProfileInfo reads it when the
                // server replies; choosing female sends "1", male sends "0".
                sex_select = SEX_FEMAIL;
                postUserInfo("sex", String.valueOf(sex_select), SET_SEX);
                dialog.dismiss();
            }
        });
        isBoy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sex_select = SEX_MAIL;
                postUserInfo("sex", String.valueOf(sex_select), SET_SEX);
                dialog.dismiss();
            }
        });
        dialog.setView(view);
        dialog.show();
    }

    /**
     * dialog设置微信号
     */
    @OnClick(R.id.detail_weixin_rl)
    void outDialogSetWeixin() {
        final String weixin = JiConfig.getProfilesWeixin();

        final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        // Reuses the nickname dialog layout and relabels its title, prompt and hint for the WeChat
        // id.
        View view = LayoutInflater.from(mContext).inflate(R.layout.activity_item_dialog_setname, null);
        TextView dialogTell = (TextView) ButterKnife.findById(view, R.id.dialog_setname_tell);
        dialogTell.setText(R.string.profile_dialog_set_weixin_tell);
        TextView dialogNikeName = (TextView) ButterKnife.findById(view, R.id.dialog_setname_no_tv);
        dialogNikeName.setText(R.string.profile_dialog_set_weixin);
        mEtextEt = (EditText) ButterKnife.findById(view, R.id.dialog_setname_et);
        mEtextEt.setHint(R.string.profile_dialog_set_weixin2);
        if (!TextUtils.isEmpty(weixin)) {
            mEtextEt.setText(weixin);
            Editable editable = mEtextEt.getText();
            if (editable != null) {
                Selection.setSelection(editable, editable.length());
            }
        }
        Button btn = (Button) ButterKnife.findById(view, R.id.dialog_setname_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWeixin = mEtextEt.getText().toString().trim();
                // Empty or non-matching input keeps the dialog open with a toast; only a value
                // accepted by isWeixinNum is posted.
                if (!TextUtils.isEmpty(mWeixin) && isWeixinNum(mWeixin)) {
                    postUserInfo("weixin", mWeixin, SET_WEIXIN);
                    dialog.dismiss();
                } else {
                    Toast.makeText(mContext, R.string.profile_dialog_set_weixin3, Toast.LENGTH_SHORT).show();
                }
            }
        });
        ImageView close = (ImageView) ButterKnife.findById(view, R.id.dialog_close_iv);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setView(view);
        dialog.show();
    }

    /**
     * Accepts one or more lowercase letters, digits or underscores across the whole string:
     * "wx_01" matches, while "Wx01" (uppercase), "wx-01" (hyphen) and "" fail.
     */
    private boolean isWeixinNum(String mWeixin) {
        String regEx = "^[a-z_\\d]+$";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(mWeixin);
        return m.matches();
    }

    /**
     * Dialog设置生日
     */
    @OnClick(R.id.detail_setbirthday_rl)
    void outDialogSetBirthday() {
        // The stored birthday is expected as "year-month-day", the format onDateSet writes.
        // "1995-7-3" gives 1995, 7 and 3. A value with fewer than three parts or non-numeric parts
        // throws here. With nothing stored the picker opens at 1990-1-1.
        String birthday = JiConfig.getProfilesBirthday();
        int year = 1990;
        int month = 1;
        int day = 1;
        if (!TextUtils.isEmpty(birthday)) {
            String[] birs = birthday.split("-");
            year = Integer.parseInt(birs[0]);
            month = Integer.parseInt(birs[1]);
            day = Integer.parseInt(birs[2]);
        }
        // The picker takes a zero-based month, hence month - 1 below, and onDateSet adds 1 back
        // before building the string.
        JiDataTimePickerDialog datePickerView = new JiDataTimePickerDialog(this, new JiDataTimePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // No zero padding: a pick of year 2001, monthOfYear 0, day 9 gives "2001-1-9",
                // which the split above reads back as 2001, 1, 9.
                birthday_select = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                postUserInfo("bsday", birthday_select, SET_BIRTHDAY);
            }
        }, year, month - 1, day);
        datePickerView.myShow();
    }


    /**
     * 设置职业
     */
    @OnClick(R.id.detail_setwork_rl)
    void onClickSetWork() {
        Intent intentWork = new Intent(mContext, JiProfilesWorkActivity.class);
        startActivity(intentWork);
    }

    /**
     * 设置兴趣爱好
     */
    @OnClick(R.id.detail_setinterest_rl)
    void onClickSetInterest() {
        Intent intentInterest = new Intent(mContext, JiSetInterestActivity.class);
        startActivity(intentInterest);
    }

    /**
     * 进入修改登录密码界面
     */
    @OnClick(R.id.detail_modefy_code_rl)
    void onClickModefyCode() {
        Intent intentPassword = new Intent(mContext, JiModifyPwdActivity.class);
        // Started through mContext, which is this activity, so this behaves like a plain
        // startActivity.
        mContext.startActivity(intentPassword);
    }


    /**
     * 进入绑定设备界面
     */
    @OnClick(R.id.detail_jie_bangding_rl)
    void onClickBand() {
        Intent intentBandDevice = new Intent(mContext, JiBindDeviceActivity.class);
        // Opened for a result so that, when the bind-device screen returns 11, onActivityResult
        // can close this screen as well.
        startActivityForResult(intentBandDevice, RESULT_CODE_ACTIVITY);
    }

    /**
     * 点击退出登录按钮
     */
    @OnClick(R.id.detail_exit_rl)
    void exitDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        View view = LayoutInflater.from(this).inflate(R.layout.activity_item_dialog_exit, null);
        Button btnExit = (Button) ButterKnife.findById(view, R.id.dialog_exit_exit_btn);
        Button btnGoon = (Button) ButterKnife.findById(view, R.id.dialog_exit_goon_btn);
        ImageView closeBtn = (ImageView) view.findViewById(R.id.dialog_close_iv);

        // Logging out runs before dismiss; exitLogin finishes this activity, and the dialog is
        // dismissed afterwards.
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitLogin();
                dialog.dismiss();
            }
        });

        btnGoon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setView(view);
        dialog.show();
    }


    /**
     * The Handler is created with the looper of the thread that constructs the activity, the main
     * thread. Manager callbacks post here, so the UI is updated on that thread whatever thread the
     * reply arrived on.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLE_OK:
                    doHandlerOk(msg);
                    break;
                case HANDLE_ERROR:
                    doHandlerError(msg);
                    break;
                case HANDLER_ADDR_OK:
                    doHandlerAddrOk(msg);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only "num" is read from the bundle the address callback fills. A count of 0 shows the red
     * dot and reward text on the address row, while any other count hides both.
     */
    private void doHandlerAddrOk(Message msg) {
        if (msg != null) {
            Bundle bundle = msg.getData();
            if (bundle != null) {
                int num = bundle.getInt("num");
                if (0 == num) {
                    mSetAddressSv.showPoint();
                    mSetAddressSv.setIntroduce(R.string.profiles_set_jiangli);
                } else {
                    mSetAddressSv.hiddenPoint();
                    mSetAddressSv.setIntroduce("");
                }
            }
        }
    }

    /**
     * The loading dialog shown by postUserInfo is closed first. msg.obj carries the reward amount
     * string passed to onSuccess.
     */
    private void doHandlerOk(Message msg) {
        mLoadingDialog.dismiss();
        if (msg != null) {
            String money = (String) msg.obj;
            saveProfileInfo(mUserInfoType, money);
        }
    }

    /**
     * msg.arg1 holds the request type copied at failure time. For an avatar failure the cached
     * local path is cleared and the icon redrawn, so it falls back to the remote URL or the
     * default image.
     */
    private void doHandlerError(Message msg) {
        mLoadingDialog.dismiss();
        if (msg != null) {
            if (msg.arg1 == SET_ICON) {
                // 清空本地存储的头像地址
                JiConfig.setProfilesAvatarPath("");
                myIcon();
            }
            String error_message = (String) msg.obj;
            // A null or empty server message falls back to the generic retry toast.
            if (!TextUtils.isEmpty(error_message)) {
                Toast.makeText(mContext, error_message, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, R.string.global_try_again, Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Sends one profile field. Offline, nothing is sent and mUserInfoType is left unchanged, and
     * for an avatar the cached path is cleared so a local file that never reached the server is
     * not shown.
     */
    private void postUserInfo(String key, String value, int userInfoType) {
        if (!JiCommonUtils.isNetworkConnected(mContext)) {
            if (userInfoType == SET_ICON) {
                JiConfig.setProfilesAvatarPath("");
            }
            Toast.makeText(mContext, R.string.connect_wrong, Toast.LENGTH_SHORT).show();
        } else {
            mUserInfoType = userInfoType;
            JiParameters params = JiBaseInfo.getBaseParams();
            params.add(key, value);
            // The manager and its listener are created once and reused, so the listener reads
            // mUserInfoType when a reply arrives rather than when it was created.
            if (mUserInfoManager == null) {
                mUserInfoManager = new JiUpdateUserInfoManager(mContext, new JiUpdateUserInfoManager.OnUpdateUserInfoListener() {
                    @Override
                    public void onSuccess(String money) {
                        Message message = Message.obtain();
                        message.what = HANDLE_OK;
                        message.obj = money;
                        mHandler.sendMessage(message);
                    }

                    @Override
                    public void onFailure(String error_message) {
                        Message message = Message.obtain();
                        message.what = HANDLE_ERROR;
                        message.arg1 = mUserInfoType;
                        message.obj = error_message;
                        mHandler.sendMessage(message);
                    }
                });
            }
            // The loading dialog is shown before the post and dismissed by the handler on both
            // success and failure.
            mLoadingDialog.showDialog();
            // Base params are fetched fresh on every call and carry just one extra key, so each
            // request updates a single field.
            mUserInfoManager.setBaseParams(params);
            mUserInfoManager.userInfoPost();
        }
    }

    private void saveProfileInfo(int type, String money) {
        // Float.parseFloat throws on a null or non-numeric amount. The catch then only logs, so
        // nothing is saved locally and no row changes even though the server accepted the update.
        try {
            boolean isNoMoney = false;
            // isNoMoney is true for any amount below 0.000001, such as "0" or "-1". The reward
            // toast appears only for larger amounts, such as "0.5".
            if (Float.parseFloat(money) - 0 < 0.000001) {
                isNoMoney = true;
            }
            // Avatar, birthday and sex use the profiles_get_money toast, while WeChat and nickname
            // use profiles_get_money2.
            switch (type) {
                case SET_ICON:
                    if (!isNoMoney) {
                        Toast.makeText(mContext, getString(R.string.profiles_get_money), Toast.LENGTH_SHORT).show();
                    }
                    // The avatar path is set to PHOTO_PATH, where the upload code wrote the image,
                    // and myIcon then redraws from that file.
                    JiConfig.setProfilesAvatarPath(JiConsts.PHOTO_PATH);
                    myIcon();
                    break;
                case SET_BIRTHDAY:
                    if (!isNoMoney) {
                        Toast.makeText(mContext, getString(R.string.profiles_get_money), Toast.LENGTH_SHORT).show();
                    }
                    JiConfig.setProfilesBirthday(birthday_select);
                    mSetBirthdaySv.setIntroduce(birthday_select);
                    mSetBirthdaySv.hiddenPoint();
                    break;
                case SET_WEIXIN:
                    if (!isNoMoney) {
                        Toast.makeText(mContext, getString(R.string.profiles_get_money2), Toast.LENGTH_SHORT).show();
                    }
                    JiConfig.setProfilesWeixin(mWeixin);
                    mSetWeixinSv.setIntroduce(mWeixin);
                    mSetWeixinSv.hiddenPoint();
                    break;
                case SET_NIKNAME:
                    if (!isNoMoney) {
                        Toast.makeText(mContext, getString(R.string.profiles_get_money2), Toast.LENGTH_SHORT).show();
                    }
                    JiConfig.setProfilesNickname(nikName);
                    mSetNameSv.setIntroduce(nikName);
                    mSetNameSv.hiddenPoint();
                    break;
                case SET_SEX:
                    if (!isNoMoney) {
                        Toast.makeText(mContext, getString(R.string.profiles_get_money), Toast.LENGTH_SHORT).show();
                    }
                    JiConfig.setProfilesSex(sex_select);
                    // Only the two known values update the row; any other sex_select is stored but
                    // leaves the row as it was.
                    if (sex_select == SEX_MAIL) {
                        mSetSexSv.hiddenPoint();
                        mSetSexSv.setIntroduce(R.string.profiles_boy);
                    }
                    if (sex_select == SEX_FEMAIL) {
                        mSetSexSv.hiddenPoint();
                        mSetSexSv.setIntroduce(R.string.profiles_girl);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            JiLog.error(TAG, "translate money error");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is fixed here, before the layout is set.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_mydetail);
        // mContext must be set and views bound before init, which builds the loading dialog from
        // mContext and sets titles on the bound rows.
        mContext = this;
        ButterKnife.bind(this);
        init();
    }

    @Override
    protected void onStart() {
        // onStart runs each time the screen becomes visible, so returning from the address, phone,
        // work or interest screens refreshes the rows from JiConfig and re-queries the address.
        judgeAddressExist();
        getActivityInfo_2();
        super.onStart();
    }


    /**
     * Each row follows one rule: a stored non-empty value is shown and the red dot hidden, while
     * an empty value shows the dot plus the reward text. The interest row hides its text even when
     * a value is set.
     */
    private void getActivityInfo_2() {
        //设置生日
        String birthday = JiConfig.getProfilesBirthday();
        if (!TextUtils.isEmpty(birthday)) {
            mSetBirthdaySv.setIntroduce(birthday);
            mSetBirthdaySv.hiddenPoint();
        } else {
            mSetBirthdaySv.showPoint();
            mSetBirthdaySv.setIntroduce(R.string.profiles_set_jiangli);
        }
        //设置微信号
        String weixin = JiConfig.getProfilesWeixin();
        if (!TextUtils.isEmpty(weixin)) {
            mSetWeixinSv.setIntroduce(weixin);
            mSetWeixinSv.hiddenPoint();
        } else {
            mSetWeixinSv.showPoint();
            mSetWeixinSv.setIntroduce(R.string.profiles_set_jiangli);
        }
        //设置工作
        String job = JiConfig.getProfilesJob();
        if (!TextUtils.isEmpty(job)) {
            mSetWorkSv.setIntroduce(job);
            mSetWorkSv.hiddenPoint();
        } else {
            mSetWorkSv.showPoint();
            mSetWorkSv.setIntroduce(R.string.profiles_set_jiangli);
        }
        //设置图标
        myIcon();
        //设置姓名
        String name = JiConfig.getProfilesNickname();
        if (!TextUtils.isEmpty(name)) {
            mSetNameSv.setIntroduce(name);
            mSetNameSv.hiddenPoint();
        } else {
            mSetNameSv.showPoint();
            mSetNameSv.setIntroduce(R.string.profiles_set_jiangli);
        }
        //设置性别
        int sex = JiConfig.getProfilesSex();
        if (sex == SEX_MAIL) {
            mSetSexSv.setIntroduce(R.string.profiles_boy);
            mSetSexSv.hiddenPoint();
        } else if (sex == SEX_FEMAIL) {
            mSetSexSv.setIntroduce(R.string.profiles_girl);
            mSetSexSv.hiddenPoint();
        } else {
            mSetSexSv.showPoint();
            mSetSexSv.setIntroduce(R.string.profiles_set_jiangli);
        }
        String phoneNum = JiConfig.getProfilesPhoneNum();
        if (!TextUtils.isEmpty(phoneNum)) {
            mSetPhoneSv.setIntroduce(phoneNum);
            mSetPhoneSv.hiddenPoint();
        } else {
            mSetPhoneSv.setIntroduce(R.string.profiles_set_jiangli);
            mSetPhoneSv.showPoint();
        }
        //设置爱好
        String interest = JiConfig.getProfilesInterest();
        if (!TextUtils.isEmpty(interest)) {
            mSetInterestSv.hiddenPoint();
            mSetInterestSv.setIntroduce("");
        } else {
            mSetInterestSv.showPoint();
            mSetInterestSv.setIntroduce(R.string.profiles_set_jiangli);
        }
        // The address row text is cleared here; doHandlerAddrOk sets the dot and text once the
        // address query answers.
        mSetAddressSv.setIntroduce("");
    }

    /**
     * 加载静态头像
     */
    private void myIcon() {
        String url = JiConfig.getProfilesAvatarUrl();
        String path = JiConfig.getProfilesAvatarPath();
        if (JiCommonUtils.isFileExist(path)) {
            Bitmap bm = JiBitmapUtils.file2Bitmap(path, 80, 80);
            mIconIv.setImageBitmap(bm);
            mIconRewardTv.setText("");
            mPointIconIv.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(url)) {
            Glide.with(mContext).load(JiConfig.getProfilesAvatarUrl())
                    .placeholder(R.mipmap.earn_user_avatar)
                    .error(R.mipmap.earn_user_avatar)
                    .into(mIconIv);
            mIconRewardTv.setText("");
            mPointIconIv.setVisibility(View.GONE);
        } else {
            mPointIconIv.setVisibility(View.VISIBLE);
            mIconIv.setImageResource(R.mipmap.earn_user_avatar);
            mIconRewardTv.setText(R.string.profiles_set_jiangli);
        }
    }

    /**
     * Sets fixed titles only; the changing row values are filled later in onStart.
     */
    private void init() {
        mLoadingDialog = new JiLoadingDialog(mContext);
        mTitle.setText(R.string.profiles_info);
        mSetNameSv.setTitle(R.string.profiles_set_rlname);
        mSetAddressSv.setTitle(R.string.profiles_set_address);
        mSetPhoneSv.setTitle(R.string.profiles_set_phone_num);
        mSetSexSv.setTitle(R.string.profiles_set_sex);
        mSetWeixinSv.setTitle(R.string.profiles_set_weixin);
        mSetBirthdaySv.setTitle(R.string.profiles_set_birthday);
        mSetInterestSv.setTitle(R.string.profiles_set_interest);
        mSetWorkSv.setTitle(R.string.profiles_set_job);
        mModefyCodeSv.setTitle(R.string.profiles_set_modify_password);
        mUnbandSv.setTitle(R.string.profiles_bangding);
        mUnbandSv.setIntroduce(R.string.profiles_bangding_item);
        mExitSv.setTitle(R.string.profiles_tuichu);
    }

    /**
     * 判断网络数据， 是否有填写地址
     */
    private void judgeAddressExist() {
        // The manager is created once and reused, and uploadAddress is issued on every onStart.
        // Success posts HANDLER_ADDR_OK, which doHandlerAddrOk handles, while failure posts
        // HANDLER_ADDR_ERROR, which mHandler ignores.
        if (null == selectAddressManager) {
            selectAddressManager = new JiSelectAddressManager(mContext,
                    new JiSelectAddressManager.onGetAddressListener() {
                        @Override
                        public void onFailure(String error_message) {
                            Message msg = Message.obtain();
                            msg.what = HANDLER_ADDR_ERROR;
                            msg.obj = error_message;
                            mHandler.sendMessage(msg);
                        }

                        @Override
                        public void onSuccess(String id, String realname,
                                              String address, String post, String mobile, String tel,
                                              String pri, int num) {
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
                            msg.what = HANDLER_ADDR_OK;
                            msg.setData(bundle);
                            mHandler.sendMessage(msg);
                        }
                    });
        }
        selectAddressManager.uploadAddress();

    }

    /**
     * Resets the login mode, registration status and id to -1 and clears the login name, phone and
     * password. Nickname, birthday, WeChat and avatar values in JiConfig are not touched here.
     */
    private void deleteProfilesInfo() {
        JiConfig.setLoginMode(-1);
        JiConfig.setRegStatus(-1);
        JiConfig.setProfilesId(-1);
        JiConfig.setProfilesLoginName("");
        JiConfig.setProfilesPhoneNum("");
        JiConfig.setProfilesPassword("");
    }

    /**
     * Clears the stored login, opens JiLogoActivity, then asks the application to finish its
     * activities and finishes this one.
     */
    private void exitLogin() {
        deleteProfilesInfo();// 清空数据
        Intent intent = new Intent(mContext, JiLogoActivity.class);
        startActivity(intent);
        JiApplication.getInstance().finishAllActivity();
        finish();
    }

    /**
     * Request codes for gallery, camera and crop; they differ from RESULT_CODE_ACTIVITY (10),
     * which the bind-device screen uses.
     */
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int RESULT_REQUEST_CODE = 2;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is only checked for the bind-device case. For the pickers, a cancelled pick
        // is caught by the null checks on data, or, for the crop, by the try inside
        // upLoadIcon(Intent).
        switch (requestCode) {
            case IMAGE_REQUEST_CODE:
                // 从相册选择照片后
                if (data != null) {
                    Uri uri = data.getData();// 获得data中URI对象
                    String[] proj = {MediaStore.Images.Media.DATA};
                    if (uri != null) {
                        // 查询用户选择的图片
                        @SuppressWarnings("deprecation") Cursor cursor = managedQuery(uri, proj, null, null, null);
                        if (null != cursor) {
                            // 获得用户选择的列的索引
                            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                            // 将光标定位到第一行
                            cursor.moveToFirst();
                            // 根据索引值获取图片路径
                            getImagePath = cursor.getString(column_index);
                            try {
                                // If no app handles the crop intent, the uncropped gallery file is
                                // uploaded directly through upLoadIcon().
                                crop(uri);
                            } catch (Exception e) {
                                upLoadIcon();
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(mContext, R.string.profile_icon_fail, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;

            case CAMERA_REQUEST_CODE:
                // A missing SD card only shows a toast; the branch still goes on and tries to save
                // the photo.
                if (!hasSdcard()) {
                    Toast.makeText(mContext, R.string.profiles_get_path, Toast.LENGTH_SHORT).show();
                }
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        Bitmap bitmap = (Bitmap) bundle.get("data");
                        if (bitmap == null) {
                            return;
                        }
                        // The camera thumbnail is written as a JPEG at PHOTO_PATH so the crop
                        // screen can open it through a file Uri.
                        JiBitmapUtils.bitmap2File(bitmap, JiConsts.PHOTO_PATH, 100, Bitmap.CompressFormat.JPEG);
                        File tempFile = new File(JiConsts.PHOTO_PATH);
                        try {
                            crop(Uri.fromFile(tempFile));
                        } catch (Exception e) {
                            upLoadIcon();
                            e.printStackTrace();
                        }
                        // This break is reached only when a bundle came back. When data or the
                        // bundle is null, the return below skips super.onActivityResult.
                        break;
                    }
                }
                return;

            case RESULT_REQUEST_CODE:
                // The crop screen returns the cropped bitmap in data; upLoadIcon(Intent) handles a
                // null data inside its own try.
                upLoadIcon(data);
                break;

            case RESULT_CODE_ACTIVITY:
                // 11 from the bind-device screen is passed on as RESULT_CODE_ACTIVITY and this
                // screen closes.
                if (resultCode == 11) {
                    setResult(RESULT_CODE_ACTIVITY);
                    finish();
                }
                break;
            default:
                break;

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 剪切图片
     */
    private void crop(Uri uri) {

        // Requests a 1:1 crop scaled to 250 by 250 with return-data set, so the cropped bitmap
        // comes back in the "data" extra that upLoadIcon(Intent) reads.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX , aspectY :宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX , outputY : 裁剪图片宽高
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);
        intent.putExtra("outputFormat", "JPG");
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, RESULT_REQUEST_CODE);// 裁剪图片
    }

    /**
     * 判断是否有SD卡
     */
    private boolean hasSdcard() {
        // True only when external storage is mounted with read and write access.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 上传图像给服务器
     */
    private void upLoadIcon() {
        // Fallback used when the crop screen cannot start. It copies the gallery file, if one was
        // picked, to PHOTO_PATH, downsamples it, rewrites it as PNG and uploads it as base64.
        JiConfig.setProfilesAvatarPath(JiConsts.PHOTO_PATH);
        if (!TextUtils.isEmpty(getImagePath)) {
            JiCommonUtils.copyFile(getImagePath, JiConfig.getProfilesAvatarPath());
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The first decode with inJustDecodeBounds reads only the image size into options, without
        // allocating pixels.
        BitmapFactory.decodeFile(JiConfig.getProfilesAvatarPath(), options);
        options.inJustDecodeBounds = false;
        // The sample size is the height divided by 200, truncated. A height of 1000 gives 5, and
        // BitmapFactory decodes at a power-of-two factor at or below it, 4. Heights under 200 give
        // 0, which BitmapFactory treats as 1.
        int be = (int) (options.outHeight / 200f);
        if (be < 0) {
            be = 1;
        }
        options.inSampleSize = be;
        Bitmap bitmap1 = BitmapFactory.decodeFile(JiConfig.getProfilesAvatarPath(), options);
        File file = new File(JiConfig.getProfilesAvatarPath());
        try {
            FileOutputStream out = new FileOutputStream(file);
            // The file is rewritten as PNG from the downsampled bitmap, so the cached avatar
            // matches what is uploaded.
            if (bitmap1.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                out.flush();
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] bytes = JiBitmapUtils.bmpToByteArray(bitmap1, true);
        String tpIcon = JiEnDeCode.encode64(bytes);
        //上传网络数据
        postUserInfo("avatar", tpIcon, SET_ICON);
    }

    /**
     * 把裁剪后的图片转换为字符串并上传
     */
    private void upLoadIcon(Intent data) {
        try {
            // Reads the cropped bitmap from the crop result. A cancelled crop gives null data,
            // which throws here, so the catch skips the upload.
            Bitmap bitmap = data.getParcelableExtra("data");
            JiConfig.setProfilesAvatarPath(JiConsts.PHOTO_PATH);
            if (!TextUtils.isEmpty(getImagePath)) {
                JiCommonUtils.copyFile(getImagePath, JiConfig.getProfilesAvatarPath());
            }
            // Any gallery file copied just above is overwritten with the cropped bitmap, so the
            // cached avatar is the cropped image.
            JiBitmapUtils.bitmap2File(bitmap, JiConfig.getProfilesAvatarPath(), 100, Bitmap.CompressFormat.PNG);
            // The upload value comes from re-reading the saved file and rescaling it, not from the
            // cropped bitmap directly.
            String tpIcon = ByteToString(JiConfig.getProfilesAvatarPath());
            JiLog.error(TAG, "tpicon=" + tpIcon);
            postUserInfo("avatar", tpIcon, SET_ICON);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the file, scales it to exactly 150 by 150 and returns the JPEG bytes as base64. It
     * returns null for an empty path or an undecodable file.
     */
    private String ByteToString(String filePath) {
        String res = null;
        if (!TextUtils.isEmpty(filePath)) {
            Bitmap mBitmap = BitmapFactory.decodeFile(filePath);
            if (null != mBitmap) {
                // 创建操作图片用的matrix对象
                Matrix matrix = new Matrix();
                // 计算缩放比例
                int mWidth = mBitmap.getWidth();
                int mHeight = mBitmap.getHeight();
                // Each axis is scaled on its own: 250 by 250 gives 0.6 on both axes. A non-square
                // 300 by 200 image gives 0.5 and 0.75 and is stretched to 150 by 150.
                float sx = ((float) 150 / mWidth);
                float sy = ((float) 150 / mHeight);
                // 设置图片缩放的比例
                matrix.postScale(sx, sy);
                Bitmap newBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                byte[] bytes = out.toByteArray();
                res = JiEnDeCode.encode64(bytes);
            }
        }
        return res;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each manager exists only if a request was made during this screen's life, hence the null
        // checks before asking it to cancel.
        if (selectAddressManager != null) {
            selectAddressManager.cancel();
        }
        if (mUserInfoManager != null) {
            mUserInfoManager.cancel();
        }
    }
}
