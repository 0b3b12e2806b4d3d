/*
 * Shows the user's name, login code and avatar, plus a marker for an incomplete profile, and sends
 * each row tap to another screen. onCreate locks portrait, inflates the layout, binds views and
 * sets the fixed row texts once. onStart re-reads user state from JiConfig every time the screen
 * becomes visible, so changes made in child screens show up on return. The avatar comes from a
 * local file when one exists; otherwise Glide loads the remote URL while a background download
 * writes a JPEG to JiConsts.PHOTO_PATH. Child screens started with REQUEST_CODE_ACTIVITY can close
 * this screen through their result codes.
 */
package com.ralvarix.jilocker.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.config.JiBaseInfo;
import com.ralvarix.jilocker.config.JiConfig;
import com.ralvarix.jilocker.config.JiConsts;
import com.ralvarix.jilocker.network.JiAsyncHttpClient;
import com.ralvarix.jilocker.request.JiUpdateManager;
import com.ralvarix.jilocker.ui.view.JiSettingItemView;
import com.ralvarix.jilocker.utils.JiBitmapUtils;
import com.ralvarix.jilocker.utils.JiCommonUtils;
import com.loopj.android.http.BinaryHttpResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.apache.http.Header;

public class JiSettingsActivity extends JiBaseActivity {
    // UI
    @Bind(R.id.my_newms_rl)
    JiSettingItemView mMyNewsSv;
    @Bind(R.id.my_lockset_rl)
    JiSettingItemView mMyLockSetSv;
    @Bind(R.id.my_change_rl)
    JiSettingItemView mMyChangeSv;
    @Bind(R.id.my_myload_rl)
    JiSettingItemView mMyLoadSv;
    @Bind(R.id.my_tell_friend_rl)
    JiSettingItemView mMyTellFriendSv;
    @Bind(R.id.my_problem_rl)
    JiSettingItemView mMyProblemSv;
    @Bind(R.id.my_say_rl)
    JiSettingItemView mSaySv;
    @Bind(R.id.my_check_rl)
    JiSettingItemView mMyCheckSv;
    @Bind(R.id.my_about_rl)
    JiSettingItemView mMyAboutSv;
    @Bind(R.id.avatar_my_iv)
    ImageView mImage;
    @Bind(R.id.name_my_tv)
    TextView mName;
    @Bind(R.id.code_my_tv)
    TextView mCode;
    @Bind(R.id.title_title_tv)
    TextView mTextTitle;
    @Bind(R.id.my_profile_iv)
    ImageView mProfilePointIv;

    // Common
    private static final String TAG = JiSettingsActivity.class.getSimpleName();
    private Context mContext;
    private static final String IMAGE_FILE_TEMP_NAME = "faceIcon.0.jpg";
    /**
     * Computed when the activity object is created. Only the download callbacks use it, as a file
     * to rename or remove.
     */
    private String mTempPhotoPath = JiCommonUtils.getAvatarPath() + File.separator + IMAGE_FILE_TEMP_NAME; // 本地临时的头像
    /**
     * Request code for the profile and exchange screens. onActivityResult also passes it back as
     * this screen's own result code when a child returns 10.
     */
    public static final int REQUEST_CODE_ACTIVITY = 9;

    //头像
    @OnClick(R.id.my_avatar_rl)
    void onClickAvatar(){
        //判断是否登录
        if(JiConfig.getRegStatus() == 1){
            // Registration status 1 opens the profile screen for a result, so onActivityResult can
            // react when it closes.
            Intent intent = new Intent();
            intent.setClass(this, JiMyProfilesActivity.class);
            startActivityForResult(intent,REQUEST_CODE_ACTIVITY);
            return;
        }else{
            // Otherwise the profile state decides: 0 opens registration, and 1 opens login with
            // reg_mode_key false. States 2 and 3 only show a toast, and any other value shows a
            // generic error. For example, status 0 with state 1 leads to the login screen.
            if(JiConfig.getProfilesState() == 0){
                Intent intent = new Intent();
                intent.setClass(this, JiRegisterActivity.class);
                startActivity(intent);
                return;
            }else if(JiConfig.getProfilesState() == 1){
                Intent intent = new Intent();
                intent.setClass(this, JiLoginActivity.class);
                intent.putExtra("reg_mode_key",false);
                startActivity(intent);
                return;
            }else if(JiConfig.getProfilesState() == 2){
                Toast.makeText(mContext, R.string.global_user_state_abnornal, Toast.LENGTH_LONG).show();
            }else if(JiConfig.getProfilesState() == 3){
                Toast.makeText(mContext, R.string.global_user_state_frozen, Toast.LENGTH_LONG).show();
            }else {
                Toast.makeText(mContext, R.string.global_error, Toast.LENGTH_LONG).show();
            }
        }

    }
    //点击跳转新消息页面
    @OnClick(R.id.my_newms_rl)
    void onClickNews(){
        // The web screen receives a fixed news-list URL and a fun value of 0.
        Intent intentNew = new Intent(this, JiWebActivity.class);
        intentNew.putExtra("fun", 0);
        intentNew.putExtra("url", "http://my.app.example/notice/m_newsinfolist.htm");
        startActivity(intentNew);
    }
    //点击跳转兑换记录页面
    @OnClick(R.id.my_change_rl)
    void onClickChange(){
        // Started for a result, so a return with code 10 or 23 closes this screen as well.
        Intent intentExchange = new Intent(mContext, JiExchangeNotesActivity.class);
        startActivityForResult(intentExchange,REQUEST_CODE_ACTIVITY);
    }
    //点击跳转我的下载
    @OnClick(R.id.my_myload_rl)
    void onClickLoad(){
        Intent intentMydownload = new Intent(this, JiMyDownloadActivity.class);
        startActivity(intentMydownload);
    }
    //点击跳转意见反馈页面
    @OnClick(R.id.my_say_rl)
    void onClickSay(){
        Intent intent = new Intent();
        intent.setClass(mContext, JiFeedbackActivity.class);
        startActivity(intent);
    }
    //点击检查新版本
    @OnClick(R.id.my_check_rl)
    void onClickCheck(){
        // A new JiUpdateManager is built on each tap, and checkUpdate performs the check.
        JiUpdateManager mUpdate = new JiUpdateManager(JiSettingsActivity.this, 1);
        mUpdate.checkUpdate();
    }
    //点击跳转关于页面
    @OnClick(R.id.my_about_rl)
    void onClickAbout(){
        Intent intentAbout = new Intent(this, JiAboutActivity.class);
        startActivity(intentAbout);
    }
    //点击问题跳转到我的问题的页面
    @OnClick(R.id.my_problem_rl)
    void onClickProblem(){
        //点击跳转到问题页面
        Intent intentProblem = new Intent(mContext,JiFAQActivity.class);
        startActivity(intentProblem);
    }
    //点击跳转到分享页面
    @OnClick(R.id.my_tell_friend_rl)
    void onClickShare() {
        Intent intent = new Intent(mContext, JiShareActivity.class);
        // share_from 0 tells the share screen that it was opened from here.
        intent.putExtra("share_from",0);
        startActivity(intent);
    }
    //点击跳转锁屏设置页面
    @OnClick(R.id.my_lockset_rl)
    void onClickLockSet() {
        startActivity( new Intent(mContext, JiLockSettingActivity.class));
    }
    //点击返回上页
    @OnClick(R.id.title_back_ib)
    void onClickFinish(){
        finish();
    }

    /**
     * 流程函数-各生命周期流程
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is requested before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 竖屏
        setContentView(R.layout.activity_settings);
        mContext = this;
        // Binding must follow setContentView because every bound id is required. init must come
        // after binding because it uses the bound fields.
        ButterKnife.bind(this);
        init();
    }
    /**
     * 方法函数
     */
    // 初始化
    private void init() {
        // These texts never change while the screen is open, so they are set once here rather than
        // in onStart.
        mTextTitle.setText(R.string.my_my);
        mMyNewsSv.setTitle(R.string.my_new_message);
        mMyLockSetSv.setTitle(R.string.lockset_title);
        mMyChangeSv.setTitle(R.string.my_change_write);
        mMyLoadSv.setTitle(R.string.my_my_download);
        mMyTellFriendSv.setTitle(R.string.my_tell_friend);
        mMyTellFriendSv.setIntroduce(R.string.my_tell_friend_item);
        mMyProblemSv.setTitle(R.string.my_problem);
        mSaySv.setTitle(R.string.my_yijian);
        mMyCheckSv.setTitle(R.string.my_check_new);
        mMyCheckSv.hiddenRightArrow(); // 隐藏右侧箭头
        mMyAboutSv.setTitle(R.string.my_about);
        // Example: a server code of 12 against an installed code of 11 shows the point. Equal
        // codes hide it.
        if(isNewVersion()){
            mMyCheckSv.showPoint();
        }else{
            mMyCheckSv.hiddenPoint();
        }
        // The subtitle is "v" followed by the installed version name, for example "v1.2.0".
        mMyCheckSv.setIntroduce(getCurrVersionName());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on the first display and on every return from a child screen, so name, code,
        // profile marker and avatar are refreshed each time.
        getConfigData();
    }

    // 获取配置数据
    private void getConfigData() {
        int stateReg = JiConfig.getRegStatus();
        int statePro = JiConfig.getProfilesState();
        // For a registered user, the nickname is shown, or the visitor string if the nickname is
        // empty. The login name replaces mCode only when it is non-empty; otherwise mCode keeps
        // its previous text.
        if(stateReg == 1) {
            String name = JiConfig.getProfilesNickname();
            String loginName = JiConfig.getProfilesLoginName();
            if (!TextUtils.isEmpty(name)) {
                mName.setText(name);
            } else {
                mName.setText(R.string.my_visitor);
            }
            if (!TextUtils.isEmpty(loginName)) {
                mCode.setText(loginName);
            }
        }else{
            // For an unregistered user, the profile state chooses the texts. States 2, 3 and any
            // other value leave mName and mCode untouched and show a toast, which repeats on every
            // onStart.
            if(statePro == 0){
                //0.未注册用户(游客)、1.正常用户、2.异常、3.冻结
                mName.setText(R.string.my_is_visitor);
                mCode.setText(R.string.my_is_visitor_code);
            }else if(statePro == 1){
                String name = JiConfig.getProfilesNickname();
                if (!TextUtils.isEmpty(name)) {
                    // The greeting is joined directly to the nickname. The fallback inserts ":"
                    // between the greeting and the visitor string.
                    mName.setText(getResources().getString(R.string.my_dear) + name);
                } else {
                    mName.setText(getResources().getString(R.string.my_dear)+":"+ getResources().getString(R.string.my_visitor));
                }
                mCode.setText(R.string.my_is_login);
            }else if(statePro == 2){
                Toast.makeText(mContext, R.string.global_user_state_abnornal, Toast.LENGTH_LONG).show();
            }else if(statePro == 3){
                Toast.makeText(mContext, R.string.global_user_state_frozen, Toast.LENGTH_LONG).show();
            }else {
                Toast.makeText(mContext, R.string.global_error, Toast.LENGTH_LONG).show();
            }
        }
        //判断个人信息是否完善
        if(!TextUtils.isEmpty(JiConfig.getProfilesBirthday()) && (JiConfig.getProfilesSex() == 0 || JiConfig.getProfilesSex() == 1) &&!TextUtils.isEmpty(JiConfig.getProfilesJob()) && !TextUtils.isEmpty(JiConfig.getProfilesInterest()) && !TextUtils.isEmpty(JiConfig.getProfilesWeixin())){
            mProfilePointIv.setVisibility(View.GONE);
        }else{
            mProfilePointIv.setVisibility(View.VISIBLE);
        }
        // The avatar is reloaded on every onStart, so a new picture from the profile screen
        // appears on return.
        getAvatarUrl();
    }
    // 获取头像url, 下载保存到本地
    private void getAvatarUrl() {
        String url = JiConfig.getProfilesAvatarUrl();
        // 本地
        String path = JiConfig.getProfilesAvatarPath();
        // A local file takes priority and is decoded through JiBitmapUtils.file2Bitmap with 80 and
        // 80 as size arguments.
        if(JiCommonUtils.isFileExist(path)) {
            Bitmap bm = JiBitmapUtils.file2Bitmap(path,80, 80);
            mImage.setImageBitmap(bm);
        } else {
            // 远程
            if (!TextUtils.isEmpty(url)) {
                // Glide shows the default avatar while loading and again on error. The download
                // below runs on its own to keep a local copy.
                Glide.with(mContext)
                        .load(JiConfig.getProfilesAvatarUrl())
                        .placeholder(R.mipmap.earn_user_avatar)
                        .error(R.mipmap.earn_user_avatar)
                        .into(mImage);

                asyncToDownloadIcon(url);
            } else {
                // With no local file and no URL, the bundled default avatar is shown.
                mImage.setImageResource(R.mipmap.earn_user_avatar);
            }
        }
    }

    // 异步下载图标
    private void asyncToDownloadIcon(final String downloadIconUrl) {
        JiAsyncHttpClient.get(mContext, downloadIconUrl, new BinaryHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                // The temporary file is first renamed to PHOTO_PATH and then deleted if it still
                // exists under its old name.
                File fileRename = new File(mTempPhotoPath);

                fileRename.renameTo(new File(JiConsts.PHOTO_PATH));
                if (fileRename.exists()) {
                    fileRename.delete();
                }

                // The response bytes are decoded and written to PHOTO_PATH as a JPEG at quality
                // 100, replacing any file already there. If decoding yields null, the compress
                // call throws inside the try, and the exception is printed.
                Bitmap bmp = BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length);
                File file = new File(JiConsts.PHOTO_PATH);
                Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
                int quality = 100;
                OutputStream stream = null;
                try {
                    if (file.exists()) {
                        file.delete();
                    }

                    file.createNewFile();
                    stream = new FileOutputStream(file);

                    bmp.compress(format, quality, stream);
                    stream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Only delegates to the parent handler.
            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                super.onProgress(bytesWritten, totalSize);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // On failure, only the temporary file is removed; nothing is written to
                // PHOTO_PATH.
                File file = new File(mTempPhotoPath);
                if (file.exists()) {
                    file.delete();
                }
            }

            // Only delegates to the parent handler.
            @Override
            public void onRetry(int retryNo) {
                super.onRetry(retryNo);
            }

        });
    }
    // 判断是否有新版本
    private boolean isNewVersion() {

        // The comparison is strictly greater, so an equal server code means no update is flagged.
        return JiConfig.getSrvLatestVerCode() > JiBaseInfo.getAppVersionCode();
    }

    // 获取当前版本名称
    private String getCurrVersionName() {
        return "v" + JiBaseInfo.getAppVersionName();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode,Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 10 is forwarded as REQUEST_CODE_ACTIVITY to this screen's caller, and the screen
        // closes. Result 23 closes it without setting a result. Any other code keeps it open.
        if(requestCode == REQUEST_CODE_ACTIVITY)
        {
            if(resultCode == 10){
                setResult(REQUEST_CODE_ACTIVITY);
                finish();
            }
            if(resultCode == 23){
                finish();
            }
        }
    }
}
