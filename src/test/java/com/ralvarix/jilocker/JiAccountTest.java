package com.ralvarix.jilocker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvarix.jilocker.config.JiConfig;
import com.ralvarix.jilocker.server.JiStubJson;
import com.ralvarix.jilocker.server.JiStubServer;
import com.ralvarix.jilocker.server.JiStubState;
import com.ralvarix.jilocker.ui.activity.JiAboutActivity;
import com.ralvarix.jilocker.ui.activity.JiAddressActivity;
import com.ralvarix.jilocker.ui.activity.JiAddressDetailActivity;
import com.ralvarix.jilocker.ui.activity.JiBindDeviceActivity;
import com.ralvarix.jilocker.ui.activity.JiDeleteDeviceActivity;
import com.ralvarix.jilocker.ui.activity.JiExchangeNotesActivity;
import com.ralvarix.jilocker.ui.activity.JiFAQActivity;
import com.ralvarix.jilocker.ui.activity.JiFeedbackActivity;
import com.ralvarix.jilocker.ui.activity.JiGuideActivity;
import com.ralvarix.jilocker.ui.activity.JiLockSettingActivity;
import com.ralvarix.jilocker.ui.activity.JiLoginActivity;
import com.ralvarix.jilocker.ui.activity.JiLoginFrogetPswActivity;
import com.ralvarix.jilocker.ui.activity.JiLoginSwitchActivity;
import com.ralvarix.jilocker.ui.activity.JiMainActivity;
import com.ralvarix.jilocker.ui.activity.JiModifyPhoneActivity;
import com.ralvarix.jilocker.ui.activity.JiModifyPhoneSecondActivity;
import com.ralvarix.jilocker.ui.activity.JiModifyPwdActivity;
import com.ralvarix.jilocker.ui.activity.JiMyDownloadActivity;
import com.ralvarix.jilocker.ui.activity.JiMyProfilesActivity;
import com.ralvarix.jilocker.ui.activity.JiProfilesWorkActivity;
import com.ralvarix.jilocker.ui.activity.JiRegisterActivity;
import com.ralvarix.jilocker.ui.activity.JiSetInterestActivity;
import com.ralvarix.jilocker.ui.activity.JiSetZoomActivity;
import com.ralvarix.jilocker.ui.activity.JiSettingsActivity;
import com.ralvarix.jilocker.ui.activity.JiShareActivity;
import com.ralvarix.jilocker.ui.activity.JiWebActivity;
import com.ralvarix.jilocker.ui.activity.JiWeixinNoticeActivity;
import com.ralvarix.jilocker.utils.JiCommonUtils;
import com.ralvarix.jilocker.utils.JiLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JiAccountTest {
    private JiStubServer mServer;
    private JiHost mHost;

    @Before
    public void setUp() throws Exception {
        mServer = JiHost.server();
        mHost = new JiHost();
    }

    @Test
    public void loginSwitchOpensTheAgreementAndLetsAVisitorIn() throws Exception {
        toSwitch();
        click(R.id.register_protocol_tv);
        assertEquals("http://www.app.example/m_xieyi.htm", until(JiWebActivity.class).getIntent().getStringExtra("url"));
        mHost.front().finish();
        click(until(JiLoginSwitchActivity.class), R.id.login_newuser_btn);
        until(JiMainActivity.class);
        assertEquals(0, JiConfig.getLoginMode());
    }

    @Test
    public void loginWithPhoneAndPasswordLoadsTheProfile() throws Exception {
        toSwitch();
        click(R.id.login_olduser_btn);
        until(JiLoginActivity.class);
        type(R.id.login_inputnum_et, "13800138000");
        type(R.id.login_inputpwd_et, "wrong1");
        click(R.id.login_login_btn);
        assertTrue(mHost.runUntil(5000, () -> "Wrong password".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        type(R.id.login_inputpwd_et, "abc123");
        click(R.id.login_login_btn);
        until(JiMainActivity.class);
        assertEquals(10001, JiConfig.getProfilesId());
        assertEquals("Lucky Lin", JiConfig.getProfilesNickname());
    }

    @Test
    public void registerWithTheSmsCodeSetsThePasswordAndEntersMain() throws Exception {
        // A phone the stand-in knows from an invite: its user was invited by 10001 (code 800001).
        String imei = "860000000000061";
        synchronized (mServer.state()) {
            JiStubState.User invited = mServer.state().newUser();
            invited.upid = 10001;
            mServer.state().newDevice(imei, "Phone").uid = invited.uid;
        }
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setDeviceId(imei);
        JiSmsInbox inbox = new JiSmsInbox();
        ShadowContentResolver.registerProviderInternal("sms", inbox);
        toSwitch();
        click(R.id.register_newuser_btn);
        until(JiRegisterActivity.class);
        assertTrue(mHost.runUntil(5000, () -> "800001".equals(text(R.id.register_three_et))));
        assertFalse(mHost.front().findViewById(R.id.register_three_et).isEnabled());

        type(R.id.register_one_et, "1580000610");
        click(R.id.register_getcode_sms_btn);
        assertToast(R.string.login_err_phonenum_length);
        type(R.id.register_one_et, "15800006101");
        click(R.id.register_getcode_sms_btn);
        assertTrue(mHost.runUntil(5000, () -> mServer.lastSmsCode("15800006101") != null));
        mHost.run(200);
        type(R.id.register_two_et, "000000");
        click(R.id.register_ok_btn);
        assertToast(R.string.login_err_checkcode);

        inbox.receive(getString(R.string.global_ji) + getString(R.string.global_suo) + getString(R.string.global_ping)
                + ": your code is " + mServer.lastSmsCode("15800006101"));
        assertTrue(mHost.runUntil(2000, () -> mServer.lastSmsCode("15800006101").equals(text(R.id.register_two_et))));
        click(R.id.register_ok_btn);
        assertTrue(mHost.runUntil(5000, () -> !mHost.front().findViewById(R.id.register_yzm_ll).isShown()));
        type(R.id.register_one_et, "pass61");
        type(R.id.register_two_et, "pass61");
        click(R.id.register_ok_btn);
        until(JiMainActivity.class);
        JiStubState.User user = mServer.user("15800006101");
        assertEquals("pass61", user.password);
        assertEquals(10001, user.upid);
        assertEquals(1, JiConfig.getRegStatus());
        assertEquals("15800006101", JiConfig.getProfilesPhoneNum());
    }

    @Test
    public void forgottenPasswordIsResetForTheVerifiedPhone() throws Exception {
        newUser("15800006201", "old201");
        toSwitch();
        click(R.id.login_olduser_btn);
        click(until(JiLoginActivity.class), R.id.login_forgetpwd_tv);
        until(JiLoginFrogetPswActivity.class);
        type(R.id.forget_telenum_et, "15800006201");
        click(R.id.forget_getcode_btn);
        assertTrue(mHost.runUntil(5000, () -> mServer.lastSmsCode("15800006201") != null));
        mHost.run(200);
        type(R.id.forget_checkcode_et, mServer.lastSmsCode("15800006201"));
        click(R.id.forget_modify_btn);
        type(R.id.forget_telenum_et, "new201");
        type(R.id.forget_checkcode_et, "new201");
        click(R.id.forget_modify_btn);
        until(JiLoginActivity.class);
        assertEquals("new201", mServer.user("15800006201").password);
        assertEquals("15800006201", mServer.lastParams("/UpdataInfo.ashx").get("mobile"));
    }

    @Test
    public void phoneChangesInTwoStepsAndPasswordChanges() throws Exception {
        JiStubState.User user = newUser("15800006301", "old301");
        login("15800006301", "old301");
        toProfile();
        click(R.id.detail_setphone_rl);
        until(JiModifyPhoneActivity.class);
        type(R.id.setphone_telenum_et, "old301");
        type(R.id.setphone_checkcode_et, "old301");
        click(R.id.setphone_comment_btn);
        until(JiModifyPhoneSecondActivity.class);
        type(R.id.setphone_telenum_et, "15800006302");
        click(R.id.setphone_checkcode_btn);
        assertTrue(mHost.runUntil(5000, () -> mServer.lastSmsCode("15800006302") != null));
        mHost.run(200);
        type(R.id.setphone_checkcode_et, mServer.lastSmsCode("15800006302"));
        click(R.id.setphone_comment_btn);
        until(JiMyProfilesActivity.class);
        assertToast(R.string.modify_success);
        assertEquals("15800006302", user.phone);
        assertEquals("15800006302", row(R.id.detail_setphone_rl));

        click(R.id.detail_modefy_code_rl);
        until(JiModifyPwdActivity.class);
        type(R.id.modify_pass_oldword_et, "old301");
        type(R.id.modify_pass_newword_et, "new301");
        type(R.id.modify_pass_snewword_et, "new301");
        click(R.id.modify_pass_comment_btn);
        until(JiMyProfilesActivity.class);
        assertEquals("new301", user.password);
    }

    @Test
    public void devicesAreListedAndUnboundAndUnbindingThisOneSignsOut() throws Exception {
        JiStubState.User user = newUser("15800006401", "pwd401");
        synchronized (mServer.state()) {
            mServer.state().newDevice("860000000000401", "Other phone").uid = user.uid;
        }
        login("15800006401", "pwd401");
        toProfile();
        click(R.id.detail_jie_bangding_rl);
        ListView list = until(JiBindDeviceActivity.class).findViewById(R.id.bind_device_lv);
        assertTrue(mHost.runUntil(5000, () -> list.getCount() == 2));
        int other = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.bind_device_model_tv))
                .getText().toString().startsWith("Other") ? 0 : 1;
        list.performItemClick(null, other, other);
        mHost.run(50);
        unbindWithPassword("pwd401");
        assertTrue(mHost.runUntil(5000, () -> mHost.front() instanceof JiBindDeviceActivity && list.getCount() == 1));

        list.performItemClick(null, 0, 0);
        mHost.run(50);
        unbindWithPassword("pwd401");
        until(JiLoginSwitchActivity.class);
        assertEquals(-1, JiConfig.getLoginMode());
        assertEquals("", JiConfig.getProfilesLoginName());
        assertEquals("", JiConfig.getProfilesNickname());
        int devices = 0;
        for (JiStubState.Device d : mServer.state().devices.values()) {
            devices += d.uid == user.uid ? 1 : 0;
        }
        assertEquals(0, devices);
    }

    @Test
    public void myProfileIsFilledInRowByRowWithAnAvatarAndLogsOut() throws Exception {
        JiStubState.User user = newUser("15800006501", "pwd501");
        login("15800006501", "pwd501");
        click(R.id.title_setting_ll);
        assertTrue(until(JiSettingsActivity.class).findViewById(R.id.my_profile_iv).isShown());
        click(R.id.my_avatar_rl);
        JiMyProfilesActivity profile = until(JiMyProfilesActivity.class);
        assertTrue(profile.findViewById(R.id.detail_point_icon).isShown());
        assertTrue(profile.findViewById(R.id.detail_setname_rl).findViewById(R.id.setting_item_point_iv).isShown());

        inDialog(R.id.detail_setname_rl, "Ann");
        click(R.id.detail_setsex_rl);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.item_dialog_setsex_girl_ll).performClick();
        assertTrue(mHost.runUntil(5000, () -> row(R.id.detail_setsex_rl).equals(getString(R.string.profiles_girl))));
        inDialog(R.id.detail_weixin_rl, "ann_wx");
        click(R.id.detail_setbirthday_rl);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1992, 2, 14);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(mHost.runUntil(5000, () -> "1992-3-14".equals(row(R.id.detail_setbirthday_rl))));
        click(R.id.detail_setwork_rl);
        ListView jobs = until(JiProfilesWorkActivity.class).findViewById(R.id.profiles_work_lv);
        jobs.performItemClick(null, 3, 3);
        assertEquals("Teacher", until(JiMyProfilesActivity.class) == profile ? row(R.id.detail_setwork_rl) : "");
        click(R.id.detail_setinterest_rl);
        GridView interests = until(JiSetInterestActivity.class).findViewById(R.id.set_interest_gv);
        interests.performItemClick(null, 1, 1);
        interests.performItemClick(null, 4, 4);
        click(R.id.setinterest_btn);
        assertTrue(mHost.runUntil(5000, () -> !JiConfig.getProfilesInterest().isEmpty()));
        click(R.id.title_back_ib);
        until(JiMyProfilesActivity.class);

        // The avatar: the camera and the crop app answer as a device does.
        click(R.id.detail_seticon_rl);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_seticon_take_photo_ll).performClick();
        Intent camera = shadowOf(profile).peekNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture(Color.BLUE)));
        Intent crop = shadowOf(profile).peekNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture(Color.RED)));
        assertTrue(mHost.runUntil(5000, () -> !user.avatarurl.isEmpty() && !profile.findViewById(R.id.detail_point_icon).isShown()));

        assertEquals("Ann", user.nickname);
        assertEquals("ann_wx", user.weixin);
        assertEquals("1992-3-14", user.birthday);
        assertEquals("Teacher", user.job);
        assertEquals("Music,Travel", user.avocation);
        click(R.id.title_back_ib);
        assertFalse(until(JiSettingsActivity.class).findViewById(R.id.my_profile_iv).isShown());
        click(R.id.my_avatar_rl);
        ImageView avatar = until(JiMyProfilesActivity.class).findViewById(R.id.detail_seticon_iv);
        assertEquals(Color.RED, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(10, 10));

        click(R.id.detail_exit_rl);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_exit_exit_btn).performClick();
        until(JiLoginSwitchActivity.class);
        assertEquals(-1, JiConfig.getLoginMode());
    }

    @Test
    public void addressesAreAddedWithTheRegionPickerMadeDefaultAndEdited() throws Exception {
        JiStubState.User user = newUser("15800006601", "pwd601");
        login("15800006601", "pwd601");
        toProfile();
        assertTrue(mHost.runUntil(5000, () -> point(R.id.detail_setaddress_rl)));
        click(R.id.detail_setaddress_rl);
        until(JiAddressDetailActivity.class);
        fillAddress("Ann", "15800006601", 0, 1, "518000", "Keyuan-Rd-88");
        ListView list = until(JiAddressActivity.class).findViewById(R.id.address_lv);
        assertTrue(mHost.runUntil(5000, () -> list.getCount() == 1 && isDefault(list, 0)));
        click(R.id.title_setting_ib);
        until(JiAddressDetailActivity.class);
        fillAddress("Bo", "15800006602", 1, 0, "", "Xixi-Rd-9");
        assertTrue(mHost.runUntil(5000, () -> list.getCount() == 2));
        assertEquals("Zhejiang Hangzhou Shangcheng \nXixi-Rd-9\nBo 15800006602", addressText(list, 1));

        list.performItemClick(null, 1, 1);
        assertTrue(mHost.runUntil(5000, () -> isDefault(list, 1) && !isDefault(list, 0)));
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.address_item_modify_rl).performClick();
        until(JiAddressDetailActivity.class);
        assertEquals("Guangdong Shenzhen Nanshan", text(R.id.add_detail_zoom_tv));
        assertEquals("Keyuan-Rd-88", text(R.id.address_detailaddr_et));
        type(R.id.add_detail_name_et, "Ann Lee");
        click(R.id.address_detail_ok);
        until(JiAddressActivity.class);
        assertTrue(mHost.runUntil(5000, () -> addressText(list, 0).endsWith("Ann Lee 15800006601")));
        assertEquals("Guangdong Shenzhen Nanshan Keyuan-Rd-88", user.addresses.get(0).address);
        assertEquals(2, user.addresses.size());
    }

    @Test
    public void settingsOpenAboutFaqFeedbackAndTheirPages() throws Exception {
        toSettingsAsVisitor();
        click(R.id.my_about_rl);
        assertEquals("Version 2.7.524", text(until(JiAboutActivity.class), R.id.about_main_no_tv));
        click(R.id.about_list_rl_02);
        assertEquals("http://www.maker.example/m_update.htm", until(JiWebActivity.class).getIntent().getStringExtra("url"));
        back(JiAboutActivity.class);
        click(R.id.about_list_rl_01);
        click(until(JiGuideActivity.class), R.id.guide_btn_skip);
        until(JiAboutActivity.class);
        back(JiSettingsActivity.class);

        click(R.id.my_problem_rl);
        WebView faq = until(JiFAQActivity.class).findViewById(R.id.faq_wb);
        assertEquals("file:///android_asset/m_faq.html", shadowOf(faq).getLastLoadedUrl());
        assertTrue(new String(readAll(mHost.front().getAssets().open("m_faq.html")), "UTF-8").contains("function glide"));
        click(R.id.faq_account_tv);
        assertEquals("javascript:glide('faq2',1)", shadowOf(faq).getLastLoadedUrl());
        back(JiSettingsActivity.class);

        JiLog.error("JiAccountTest", "a line for the feedback log");
        click(R.id.my_say_rl);
        Activity feedback = until(JiFeedbackActivity.class);
        feedback.findViewById(R.id.id_mail_feedback).performClick();
        Intent mail = shadowOf(feedback).peekNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@feedback.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        File zip = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals('P', readAll(new FileInputStream(zip))[0]);
        mHost.run(50);
        click(R.id.id_weixin_service);
        click(until(JiWeixinNoticeActivity.class), R.id.weixin_notice_btn);
        ClipboardManager clipboard = (ClipboardManager) mHost.front().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("lockapp_official", clipboard.getText().toString());
        back(JiFeedbackActivity.class);
        back(JiSettingsActivity.class);

        click(R.id.my_change_rl);
        until(JiExchangeNotesActivity.class);
        back(JiSettingsActivity.class);
        click(R.id.my_lockset_rl);
        until(JiLockSettingActivity.class);
        back(JiSettingsActivity.class);
        click(R.id.my_myload_rl);
        until(JiMyDownloadActivity.class);
        back(JiSettingsActivity.class);
        click(R.id.my_tell_friend_rl);
        assertEquals(0, until(JiShareActivity.class).getIntent().getIntExtra("share_from", -1));
    }

    @Test
    public void checkForUpdateSaysCurrentThenDownloadsAndInstallsANewerVersion() throws Exception {
        toSettingsAsVisitor();
        click(R.id.my_check_rl);
        assertTrue(mHost.runUntil(5000, () -> getString(R.string.update_no_update).equals(
                String.valueOf(ShadowToast.getTextOfLatestToast()))));

        JiStubJson.Obj version = mServer.state().config.obj("version");
        String apk = JiCommonUtils.getApkPath() + File.separator + "JiLocker2.7.525.apk";
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Signature[] ours = {new Signature("0123abcd")};
        shadowOf(pm).getInternalMutablePackageInfo(BuildConfig.APPLICATION_ID).signatures = ours;
        PackageInfo archive = new PackageInfo();
        archive.packageName = BuildConfig.APPLICATION_ID;
        archive.signatures = ours;
        shadowOf(pm).setPackageArchiveInfo(apk, archive);
        try {
            synchronized (mServer.state()) {
                version.with("vcode", 119).with("vname", "2.7.525");
            }
            click(R.id.my_check_rl);
            assertTrue(mHost.runUntil(5000, () -> ShadowAlertDialog.getLatestAlertDialog().isShowing()));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("New version: 2.7.525", text(dialog.getWindow().getDecorView(), R.id.dialog_title_tv));
            dialog.findViewById(R.id.dialog_positive_btn).performClick();
            assertTrue(mHost.runUntil(8000, () -> mHost.external().contains("android.intent.action.VIEW file://" + apk)));
            assertTrue(new File(apk).length() > 0);
        } finally {
            synchronized (mServer.state()) {
                version.with("vcode", 118).with("vname", "2.7.524");
            }
        }
    }

    // ---- driving the screens ----

    /** From the launcher through the first-run guide to the login switch. */
    private void toSwitch() throws Exception {
        mHost.launch();
        click(until(JiGuideActivity.class), R.id.guide_btn_skip);
        until(JiLoginSwitchActivity.class);
    }

    /** A user of this test's own on the stand-in, with phone and password and no device yet. */
    private JiStubState.User newUser(String phone, String password) {
        synchronized (mServer.state()) {
            JiStubState.User user = mServer.state().newUser();
            user.phone = phone;
            user.password = password;
            return user;
        }
    }

    /** From the start through the login switch and the login screen to the main screen. */
    private void login(String phone, String password) throws Exception {
        toSwitch();
        click(R.id.login_olduser_btn);
        until(JiLoginActivity.class);
        type(R.id.login_inputnum_et, phone);
        type(R.id.login_inputpwd_et, password);
        click(R.id.login_login_btn);
        until(JiMainActivity.class);
    }

    /** From the start as a visitor through the main screen to settings. */
    private void toSettingsAsVisitor() throws Exception {
        toSwitch();
        click(R.id.login_newuser_btn);
        click(until(JiMainActivity.class), R.id.title_setting_ll);
        until(JiSettingsActivity.class);
    }

    /** Presses Back on the screen in front and waits for the one below. */
    private void back(Class<? extends Activity> below) throws Exception {
        mHost.front().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        mHost.front().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        until(below);
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** From the main screen through settings to My profile. */
    private void toProfile() throws Exception {
        click(R.id.title_setting_ll);
        click(until(JiSettingsActivity.class), R.id.my_avatar_rl);
        until(JiMyProfilesActivity.class);
    }

    private void unbindWithPassword(String password) throws Exception {
        until(JiDeleteDeviceActivity.class);
        type(R.id.del_device_telenum_et, password);
        type(R.id.del_device_checkcode_et, password);
        click(R.id.del_device_comment_btn);
    }

    /** Types into the open dialog's field and confirms, as the name and WeChat dialogs ask. */
    private void inDialog(int row, String text) throws Exception {
        click(row);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.dialog_setname_et)).setText(text);
        dialog.findViewById(R.id.dialog_setname_btn).performClick();
        assertTrue(mHost.runUntil(5000, () -> row(row).equals(text)));
    }

    private static Bitmap picture(int color) {
        Bitmap bitmap = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** Fills the address form, picking the region (province, city and zone by position) in the picker. */
    private void fillAddress(String name, String phone, int province, int city, String post, String detail)
            throws Exception {
        type(R.id.add_detail_name_et, name);
        type(R.id.add_detail_phonenum_et, phone);
        type(R.id.add_detail_addressnum_et, post);
        type(R.id.address_detailaddr_et, detail);
        click(R.id.add_detail_zoom_tv);
        ListView regions = until(JiSetZoomActivity.class).findViewById(R.id.set_zoom_lv);
        regions.performItemClick(null, province, province);
        regions.performItemClick(null, city, city);
        regions.performItemClick(null, 1, 1);
        until(JiAddressDetailActivity.class);
        click(R.id.address_detail_ok);
    }

    private String addressText(ListView list, int position) {
        return text(list.getAdapter().getView(position, null, list), R.id.address_item_addr_tv);
    }

    private boolean isDefault(ListView list, int position) {
        return list.getAdapter().getView(position, null, list).findViewById(R.id.address_item_default_tv)
                .getVisibility() == View.VISIBLE;
    }

    private boolean point(int row) {
        return mHost.front().findViewById(row).findViewById(R.id.setting_item_point_iv).isShown();
    }

    /** The text a setting row shows on its right (set as the hint). */
    private String row(int id) {
        return String.valueOf(((TextView) mHost.front().findViewById(id).findViewById(R.id.setting_item_introduce)).getHint());
    }

    private <T extends Activity> T until(Class<T> cls) throws Exception {
        assertTrue("waiting for " + cls.getSimpleName() + ", front: " + mHost.front(),
                mHost.runUntil(8000, () -> cls.isInstance(mHost.front())));
        return cls.cast(mHost.front());
    }

    private void click(int id) {
        click(mHost.front(), id);
    }

    private void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        mHost.run(50);
    }

    private String text(int id) {
        return text(mHost.front().getWindow().getDecorView(), id);
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private void assertToast(int id) {
        assertEquals(getString(id), ShadowToast.getTextOfLatestToast());
    }

    /** The phone's SMS inbox as the telephony provider serves it: the newest message, and a change notice. */
    private static class JiSmsInbox extends ContentProvider {
        private String mBody;

        void receive(String body) {
            mBody = body;
            RuntimeEnvironment.getApplication().getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"body"});
            cursor.addRow(new Object[] {mBody});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private void type(int id, String text) {
        ((EditText) mHost.front().findViewById(id)).setText(text);
    }
}
