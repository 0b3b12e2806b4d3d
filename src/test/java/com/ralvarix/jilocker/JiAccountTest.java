/*
 * Drives the account, profile, address and settings screens end to end under Robolectric, against
 * the JiStubServer returned by JiHost. Each test launches the app through JiHost, moves between
 * screens by clicking views and typing text, and checks both what the screens show and what the
 * server state records. The helpers at the bottom wrap JiHost's clock. click lets the host run
 * after every tap; until and waitFor assert that a condition comes true within runUntil's 8000
 * budget. Tests that change server state do it inside synchronized (mServer.state()) blocks, and
 * closeApp runs after every test.
 */
package com.ralvarix.jilocker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.ralvarix.jilocker.config.JiConsts;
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
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JiAccountTest {

    /**
     * Runs after every test, pass or fail, before the next test's setUp launches the app again.
     */
    @After
    public void closeApp() {
        JiHost.closeOpen();
    }
    private JiStubServer mServer;
    private JiHost mHost;

    @Before
    public void setUp() throws Exception {
        // The server comes from the static JiHost.server(), so its users can outlive one test.
        // Each test therefore uses phone numbers of its own to avoid collisions.
        mServer = JiHost.server();
        mHost = new JiHost();
    }

    @Test
    public void loginSwitchOpensTheAgreementAndLetsAVisitorIn() throws Exception {
        toSwitch();
        click(R.id.register_protocol_tv);
        // The agreement link opens JiWebActivity, with the page address passed as its "url" extra.
        assertEquals("http://www.app.example/m_xieyi.htm", until(JiWebActivity.class).getIntent().getStringExtra("url"));
        back(JiLoginSwitchActivity.class);
        click(R.id.login_newuser_btn);
        until(JiMainActivity.class);
        // 0 is the login mode recorded for a visitor; the logout test expects -1 after exiting.
        assertEquals(0, JiConfig.getLoginMode());
    }

    @Test
    public void loginShowsTheServersMessageForAWrongPasswordThenLoadsTheProfile() throws Exception {
        toSwitch();
        click(R.id.login_olduser_btn);
        until(JiLoginActivity.class);
        type(R.id.login_inputnum_et, "13800138000");
        type(R.id.login_inputpwd_et, "wrong1");
        click(R.id.login_login_btn);
        // The toast carries the server's own message, so it is compared literally rather than
        // through a string resource.
        waitToast("Wrong password");
        type(R.id.login_inputpwd_et, "abc123");
        click(R.id.login_login_btn);
        until(JiMainActivity.class);
        // Only the successful login loads the server's profile into JiConfig.
        assertEquals(10001, JiConfig.getProfilesId());
        assertEquals("Lucky Lin", JiConfig.getProfilesNickname());
    }

    @Test
    public void registerTakesTheSmsCodeSetsThePasswordAndEntersMain() throws Exception {
        // A phone the stand-in knows from an invite: its user was invited by 10001 (code 800001).
        synchronized (mServer.state()) {
            JiStubState.User invited = mServer.state().newUser();
            invited.upid = 10001;
            // This device row links the device id to the invited user. After setDeviceId below,
            // the register screen is expected to fill in the inviter's code and lock it.
            mServer.state().newDevice("860000000000061", "Phone").uid = invited.uid;
        }
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setDeviceId("860000000000061");
        toSwitch();
        click(R.id.register_newuser_btn);
        until(JiRegisterActivity.class);
        // The invite code arrives asynchronously, hence waitFor rather than an immediate read. The
        // disabled field keeps it from being edited.
        waitFor(() -> "800001".equals(text(R.id.register_three_et)));
        assertFalse(mHost.front().findViewById(R.id.register_three_et).isEnabled());

        // Ten digits: the length check refuses before any request, so sendCode on the next line
        // makes the first real code request.
        type(R.id.register_one_et, "1580000610");
        click(R.id.register_getcode_sms_btn);
        assertToast(R.string.login_err_phonenum_length);
        String code = sendCode(R.id.register_one_et, "15800006101", R.id.register_getcode_sms_btn);
        // A wrong code is refused with the checkcode toast and does not advance the screen.
        type(R.id.register_two_et, "000000");
        click(R.id.register_ok_btn);
        assertToast(R.string.login_err_checkcode);
        String from = getString(R.string.global_ji) + getString(R.string.global_suo) + getString(R.string.global_ping);
        // A message from the app's sender that holds no code is delivered first. run(100) lets its
        // observer fire before the message with the real code arrives.
        receiveSms(from + ": welcome");
        mHost.run(100);
        receiveSms(from + ": your code is " + code);
        // The app is expected to pick the code out of the message body and type it into
        // register_two_et itself.
        waitFor(() -> code.equals(text(R.id.register_two_et)));
        click(R.id.register_ok_btn);
        // register_yzm_ll hiding marks the password step. That step reuses register_one_et and
        // register_two_et as password and confirmation.
        waitFor(() -> !mHost.front().findViewById(R.id.register_yzm_ll).isShown());
        type(R.id.register_one_et, "pass61");
        type(R.id.register_two_et, "pass61");
        click(R.id.register_ok_btn);
        until(JiMainActivity.class);
        // The server keeps the chosen password and records inviter 10001 as upid.
        assertEquals("pass61", mServer.user("15800006101").password);
        assertEquals(10001, mServer.user("15800006101").upid);
        assertEquals("15800006101", JiConfig.getProfilesPhoneNum());
    }

    @Test
    public void forgottenPasswordIsResetForTheVerifiedPhone() throws Exception {
        newUser("15800006201", "old201");
        toForgotPassword();
        // The same two fields first take phone and code. After the first modify click they take
        // the new password and its confirmation.
        type(R.id.forget_checkcode_et, sendCode(R.id.forget_telenum_et, "15800006201", R.id.forget_getcode_btn));
        click(R.id.forget_modify_btn);
        type(R.id.forget_telenum_et, "new201");
        type(R.id.forget_checkcode_et, "new201");
        click(R.id.forget_modify_btn);
        until(JiLoginActivity.class);
        assertEquals("new201", mServer.user("15800006201").password);
        // The reset goes through /UpdataInfo.ashx, keyed by the verified mobile.
        assertEquals("15800006201", mServer.lastParams("/UpdataInfo.ashx").get("mobile"));
    }

    @Test
    public void phoneAndCodeChecksRefuseBeforeAnythingIsChanged() throws Exception {
        newUser("15800006211", "old211");
        toForgotPassword();
        type(R.id.forget_telenum_et, "15800006219");
        click(R.id.forget_getcode_btn);
        waitToast("This phone number is not registered");
        String code = sendCode(R.id.forget_telenum_et, "15800006211", R.id.forget_getcode_btn);
        // Counts /UpdataInfo.ashx requests before the refused attempts; the final assert proves
        // none of them reached the server.
        int updates = mServer.requests("/UpdataInfo.ashx");
        type(R.id.forget_telenum_et, "15800006212");
        // A valid code typed with a different number is refused with the phone toast, because a
        // code holds only with the number it was sent to.
        type(R.id.forget_checkcode_et, code);
        click(R.id.forget_modify_btn);
        assertToast(R.string.login_err_phonenum_empty);
        type(R.id.forget_telenum_et, "15800006211");
        type(R.id.forget_checkcode_et, code + "1");
        click(R.id.forget_modify_btn);
        assertToast(R.string.login_err_checkcode);
        back(JiLoginActivity.class);
        // Ten digits again, so the login screen refuses before sending anything.
        type(R.id.login_inputnum_et, "1580000621");
        type(R.id.login_inputpwd_et, "old211");
        click(R.id.login_login_btn);
        assertToast(R.string.login_err_phonenum_empty);
        assertEquals(updates, mServer.requests("/UpdataInfo.ashx"));
        assertEquals("old211", mServer.user("15800006211").password);
    }

    @Test
    public void phoneChangesInTwoStepsAndPasswordChanges() throws Exception {
        JiStubState.User user = newUser("15800006301", "old301");
        login("15800006301", "old301");
        toProfile();
        click(R.id.detail_setphone_rl);
        until(JiModifyPhoneActivity.class);
        // The first step checks the current password, typed into both fields.
        type(R.id.setphone_telenum_et, "old301");
        type(R.id.setphone_checkcode_et, "old301");
        click(R.id.setphone_comment_btn);
        until(JiModifyPhoneSecondActivity.class);
        String code = sendCode(R.id.setphone_telenum_et, "15800006302", R.id.setphone_checkcode_btn);
        // The code holds only for the number it was sent to.
        type(R.id.setphone_telenum_et, "15800006303");
        type(R.id.setphone_checkcode_et, code);
        click(R.id.setphone_comment_btn);
        // The mismatch shows the second step's wrong-code toast. Retyping only the number then
        // succeeds with the same code.
        assertToast(R.string.modify_phone_num_second_yzm_wrong);
        type(R.id.setphone_telenum_et, "15800006302");
        click(R.id.setphone_comment_btn);
        until(JiMyProfilesActivity.class);
        assertToast(R.string.modify_success);
        assertEquals("15800006302", user.phone);
        // row() reads the profile row's value, which is shown as its hint.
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
        waitFor(() -> list.getCount() == 2);
        // The adapter's order is not fixed, so the other device is located by whose model text
        // starts with "Other".
        int other = text(list.getAdapter().getView(0, null, list), R.id.bind_device_model_tv).startsWith("Other") ? 0 : 1;
        unbind(list, other, "wrong401");
        waitToast("Wrong password");
        unbind(list, other, "pwd401");
        // Unbinding a different device keeps the user signed in and on the list, now with one
        // entry.
        waitFor(() -> mHost.front() instanceof JiBindDeviceActivity && list.getCount() == 1);

        // The entry left is this phone. Unbinding it clears the stored login name and nickname and
        // returns to the login switch.
        unbind(list, 0, "pwd401");
        until(JiLoginSwitchActivity.class);
        assertEquals("", JiConfig.getProfilesLoginName());
        assertEquals("", JiConfig.getProfilesNickname());
        // No device on the server may still point at this user.
        for (JiStubState.Device d : mServer.state().devices.values()) {
            assertTrue(d.uid != user.uid);
        }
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
        // A point marks a row that is not filled in yet; the name row's point goes away once a
        // name is accepted.
        assertTrue(point(R.id.detail_setname_rl));

        inDialog(R.id.detail_setname_rl, "Ann");
        assertFalse(point(R.id.detail_setname_rl));
        click(R.id.detail_setsex_rl);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.item_dialog_setsex_girl_ll).performClick();
        waitFor(() -> row(R.id.detail_setsex_rl).equals(getString(R.string.profiles_girl)));
        inDialog(R.id.detail_weixin_rl, "Ann-WX");
        // A WeChat id with capitals or a hyphen is refused with this toast, and inDialog dismisses
        // the dialog that stays open.
        assertToast(R.string.profile_dialog_set_weixin3);
        inDialog(R.id.detail_weixin_rl, "ann_wx");
        click(R.id.detail_setbirthday_rl);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so month 2 shows as 3 in the row text.
        picker.updateDate(1992, 2, 14);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "1992-3-14".equals(row(R.id.detail_setbirthday_rl)));
        click(R.id.detail_setwork_rl);
        ((ListView) until(JiProfilesWorkActivity.class).findViewById(R.id.profiles_work_lv)).performItemClick(null, 3, 3);
        until(JiMyProfilesActivity.class);
        assertEquals("Teacher", row(R.id.detail_setwork_rl));
        click(R.id.detail_setinterest_rl);
        GridView interests = until(JiSetInterestActivity.class).findViewById(R.id.set_interest_gv);
        // Positions 1 and 4 choose two interests, saved comma-joined in list order.
        interests.performItemClick(null, 1, 1);
        interests.performItemClick(null, 4, 4);
        click(R.id.setinterest_btn);
        waitFor(() -> "Music,Travel".equals(JiConfig.getProfilesInterest()));
        back(JiMyProfilesActivity.class);

        // The avatar: the camera and the crop app answer as a device does.
        click(R.id.detail_seticon_rl);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_seticon_take_photo_ll).performClick();
        Intent camera = shadowOf(profile).peekNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera answers with a blue bitmap in the "data" extra; the next activity started is
        // expected to be the crop action.
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture(Color.BLUE)));
        Intent crop = shadowOf(profile).peekNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop returns red, so the pixel check below tells the cropped image apart from the
        // blue camera shot.
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture(Color.RED)));
        waitFor(() -> !profile.findViewById(R.id.detail_point_icon).isShown());
        ImageView shown = (ImageView) profile.findViewById(R.id.detail_seticon_iv);
        assertEquals(Color.RED, ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(10, 10));
        // The upload leaves an http URL in the server user's avatarurl.
        assertTrue(user.avatarurl.startsWith("http://"));
        // One joined string checks every saved field at once; 1 is the sex value the girl choice
        // sends.
        assertEquals("Ann ann_wx 1992-3-14 Teacher Music,Travel 1", user.nickname + " " + user.weixin + " "
                + user.birthday + " " + user.job + " " + user.avocation + " " + user.sex);
        back(JiSettingsActivity.class);
        // The settings screen's own point goes away once the profile is complete.
        assertFalse(mHost.front().findViewById(R.id.my_profile_iv).isShown());
        click(R.id.my_avatar_rl);
        ImageView avatar = until(JiMyProfilesActivity.class).findViewById(R.id.detail_seticon_iv);
        // Reopening the profile still shows the red avatar, so it was kept beyond the earlier
        // activity instance.
        assertEquals(Color.RED, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(10, 10));

        click(R.id.detail_exit_rl);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_exit_exit_btn).performClick();
        until(JiLoginSwitchActivity.class);
        // -1 is the logged-out login mode.
        assertEquals(-1, JiConfig.getLoginMode());
    }

    @Test
    public void addressesAreAddedWithTheRegionPickerMadeDefaultAndEdited() throws Exception {
        JiStubState.User user = newUser("15800006601", "pwd601");
        login("15800006601", "pwd601");
        // The region picker's database file must already exist at this point.
        assertTrue(new File(JiConsts.CHINA_ADDR_DB_DIR + "china_address.db3").isFile());
        toProfile();
        waitFor(() -> point(R.id.detail_setaddress_rl));
        click(R.id.detail_setaddress_rl);
        until(JiAddressDetailActivity.class);
        // Province 0, city 1 and zone 1 give the region shown in the list below. As the only
        // address, it becomes the default.
        fillAddress("Ann", "15800006601", 0, 1, "518000", "Keyuan Rd 88");
        ListView list = until(JiAddressActivity.class).findViewById(R.id.address_lv);
        waitFor(() -> list.getCount() == 1 && isDefault(list, 0));
        assertEquals("Guangdong Shenzhen Nanshan 518000\nKeyuan Rd 88\nAnn 15800006601", addressText(list, 0));
        click(R.id.title_setting_ib);
        until(JiAddressDetailActivity.class);
        fillAddress("Bo", "15800006602", 1, 0, "", "Xixi Rd 9");
        waitFor(() -> list.getCount() == 2);
        // An empty postcode leaves nothing between the region's trailing space and the line break.
        assertEquals("Zhejiang Hangzhou Shangcheng \nXixi Rd 9\nBo 15800006602", addressText(list, 1));

        // A plain tap makes that address the default; a long press opens the modify menu instead.
        list.performItemClick(null, 1, 1);
        waitFor(() -> isDefault(list, 1) && !isDefault(list, 0));
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.address_item_modify_rl).performClick();
        until(JiAddressDetailActivity.class);
        assertEquals("Guangdong Shenzhen Nanshan", text(R.id.add_detail_zoom_tv));
        assertEquals("Keyuan Rd 88", text(R.id.address_detailaddr_et));
        type(R.id.add_detail_name_et, "Ann Lee");
        click(R.id.address_detail_ok);
        until(JiAddressActivity.class);
        waitFor(() -> addressText(list, 0).endsWith("Ann Lee 15800006601"));
        // The server stores region and detail joined by a space in one field. The edit updates
        // address 0 in place rather than adding a third address.
        assertEquals("Guangdong Shenzhen Nanshan Keyuan Rd 88", user.addresses.get(0).address);
        assertEquals(2, user.addresses.size());
    }

    @Test
    public void addressListSplitsTheJoinedFieldsAndPadsMissingPostcodes() throws Exception {
        toSwitch();
        synchronized (mServer.state()) {
            // The visitor's server user, found by the profile id toSwitch leaves, gets three
            // addresses with region and detail joined in one string. The list has to split the
            // first three words off as the region.
            JiStubState.User device = mServer.state().user(JiConfig.getProfilesId());
            String[][] rows = {{"", "Jiangsu Nanjing Gulou Zhongshan Rd 1"}, {"210000", "Jiangsu Suzhou Gusu Pingjiang Rd 2"},
                    {"", "Jiangsu Wuxi Binhu Lihu Rd 3"}};
            for (String[] row : rows) {
                JiStubState.Address a = new JiStubState.Address();
                // Ids run 9000, 9001, 9002 as the list grows.
                a.id = 9000 + device.addresses.size();
                a.realname = "Cy";
                a.mobile = "15800006701";
                a.post = row[0];
                a.address = row[1];
                device.addresses.add(a);
            }
            // pri 1 marks the second address as the default.
            device.addresses.get(1).pri = 1;
        }
        mHost.front().startActivity(new Intent(mHost.front(), JiAddressActivity.class));
        ListView list = until(JiAddressActivity.class).findViewById(R.id.address_lv);
        waitFor(() -> list.getCount() == 3);
        // Missing postcodes show as empty, leaving the region's trailing space before the break.
        assertEquals("Jiangsu Nanjing Gulou \nZhongshan Rd 1\nCy 15800006701", addressText(list, 0));
        assertEquals("Jiangsu Suzhou Gusu 210000\nPingjiang Rd 2\nCy 15800006701", addressText(list, 1));
        assertEquals("Jiangsu Wuxi Binhu \nLihu Rd 3\nCy 15800006701", addressText(list, 2));
        assertTrue(isDefault(list, 1) && !isDefault(list, 0) && !isDefault(list, 2));
    }

    @Test
    public void settingsOpenAboutFaqFeedbackAndTheirPages() throws Exception {
        toSettingsAsVisitor();
        click(R.id.my_about_rl);
        until(JiAboutActivity.class);
        // The about screen shows the version that the update test below treats as current.
        assertEquals("Version 2.7.524", text(R.id.about_main_no_tv));
        click(R.id.about_list_rl_02);
        assertEquals("http://www.maker.example/m_update.htm", until(JiWebActivity.class).getIntent().getStringExtra("url"));
        back(JiAboutActivity.class);
        click(R.id.about_list_rl_01);
        // The guide opened from about returns to about when skipped, not to the login switch.
        click(until(JiGuideActivity.class), R.id.guide_btn_skip);
        until(JiAboutActivity.class);
        back(JiSettingsActivity.class);

        click(R.id.my_problem_rl);
        WebView faq = until(JiFAQActivity.class).findViewById(R.id.faq_wb);
        // The FAQ page loads from assets; opening the asset directly proves it is packaged.
        assertEquals("file:///android_asset/m_faq.html", shadowOf(faq).getLastLoadedUrl());
        mHost.front().getAssets().open("m_faq.html").close();
        click(R.id.faq_account_tv);
        // A category tap runs a JavaScript function in the loaded page instead of loading a new
        // page.
        assertEquals("javascript:glide('faq2',1)", shadowOf(faq).getLastLoadedUrl());
        back(JiSettingsActivity.class);

        // A log line is written first so the zip attached to the feedback mail has content.
        JiLog.error("JiAccountTest", "a line for the feedback log");
        click(R.id.my_say_rl);
        Activity feedback = until(JiFeedbackActivity.class);
        feedback.findViewById(R.id.id_mail_feedback).performClick();
        // The mail intent is wrapped in a chooser, so the real mail intent is read from its
        // EXTRA_INTENT.
        Intent mail = shadowOf(feedback).peekNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@feedback.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(new ZipFile(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).size() > 0);
        mHost.run(50);
        click(R.id.id_weixin_service);
        click(until(JiWeixinNoticeActivity.class), R.id.weixin_notice_btn);
        ClipboardManager clipboard = (ClipboardManager) mHost.front().getSystemService(Context.CLIPBOARD_SERVICE);
        // The notice button copies the WeChat account name to the clipboard.
        assertEquals("lockapp_official", clipboard.getText().toString());
        back(JiFeedbackActivity.class);
        back(JiSettingsActivity.class);

        // Each remaining settings row is paired with the activity it opens, with a back press
        // between checks.
        Object[][] rows = {{R.id.my_change_rl, JiExchangeNotesActivity.class}, {R.id.my_lockset_rl, JiLockSettingActivity.class},
                {R.id.my_myload_rl, JiMyDownloadActivity.class}, {R.id.my_tell_friend_rl, JiShareActivity.class}};
        for (Object[] row : rows) {
            click((Integer) row[0]);
            until((Class<? extends Activity>) row[1]);
            back(JiSettingsActivity.class);
        }
    }

    @Test
    public void checkForUpdateSaysCurrentThenDownloadsAndInstallsANewerVersion() throws Exception {
        toSettingsAsVisitor();
        click(R.id.my_check_rl);
        // With the server's version equal to the app's, the check only shows a toast.
        waitToast(getString(R.string.update_no_update));

        String apk = JiCommonUtils.getApkPath() + File.separator + "JiLocker2.7.525.apk";
        JiStubJson.Obj version = mServer.state().config.obj("version");
        try {
            synchronized (mServer.state()) {
                // vcode 119 with ismust makes a forced update. The finally block restores the
                // earlier values so later tests see no update.
                version.with("vcode", 119).with("vname", "2.7.525").with("ismust", true);
            }
            click(R.id.my_check_rl);
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("New version: 2.7.525", text(dialog.getWindow().getDecorView(), R.id.dialog_title_tv));
            dialog.findViewById(R.id.dialog_update_negative_btn).performClick();
            // For a forced update the negative button only toasts and leaves the dialog open.
            assertToast(R.string.update_force_tip);
            assertTrue(dialog.isShowing());
            dialog.findViewById(R.id.dialog_positive_btn).performClick();
            // The download is expected to end in a VIEW intent for the apk file, which
            // mHost.external() lists.
            waitFor(() -> mHost.external().contains("android.intent.action.VIEW file://" + apk));
            assertTrue(new File(apk).length() > 0);

            // Not installed yet: each start of the main screen offers the forced update again.
            for (int i = 0; i < 2; i++) {
                AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
                mHost.front().startActivity(new Intent(mHost.front(), JiMainActivity.class));
                // Comparing with the previous latest dialog proves each start shows a fresh
                // dialog, not the old one.
                waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                        && ShadowAlertDialog.getLatestAlertDialog().isShowing());
            }
        } finally {
            synchronized (mServer.state()) {
                version.with("vcode", 118).with("vname", "2.7.524").with("ismust", false);
            }
        }
    }

    // ---- driving the screens ----

    /** From the launcher through the first-run guide. */
    private void toSwitch() throws Exception {
        mHost.launch();
        click(until(JiGuideActivity.class), R.id.guide_btn_skip);
        until(JiLoginSwitchActivity.class);
    }

    /** A user of this test's own on the stand-in. */
    private JiStubState.User newUser(String phone, String password) {
        synchronized (mServer.state()) {
            // Created under the server state's lock, like every other change to that state in
            // these tests.
            JiStubState.User user = mServer.state().newUser();
            user.phone = phone;
            user.password = password;
            return user;
        }
    }

    private void login(String phone, String password) throws Exception {
        toSwitch();
        click(R.id.login_olduser_btn);
        until(JiLoginActivity.class);
        type(R.id.login_inputnum_et, phone);
        type(R.id.login_inputpwd_et, password);
        click(R.id.login_login_btn);
        until(JiMainActivity.class);
    }

    private void toForgotPassword() throws Exception {
        toSwitch();
        click(R.id.login_olduser_btn);
        click(until(JiLoginActivity.class), R.id.login_forgetpwd_tv);
        until(JiLoginFrogetPswActivity.class);
    }

    private void toSettingsAsVisitor() throws Exception {
        toSwitch();
        click(R.id.login_newuser_btn);
        click(until(JiMainActivity.class), R.id.title_setting_ll);
        until(JiSettingsActivity.class);
    }

    private void toProfile() throws Exception {
        click(R.id.title_setting_ll);
        click(until(JiSettingsActivity.class), R.id.my_avatar_rl);
        until(JiMyProfilesActivity.class);
    }

    /** Asks for a code for the phone; returns the one the stand-in issued, once the app has it. */
    private String sendCode(int field, String phone, int button) throws Exception {
        // The previous code is kept so the wait below ends only once a new code is issued for this
        // phone. run(200) then gives the app time to handle the reply.
        String before = mServer.lastSmsCode(phone);
        type(field, phone);
        click(button);
        waitFor(() -> mServer.lastSmsCode(phone) != null && !mServer.lastSmsCode(phone).equals(before));
        mHost.run(200);
        return mServer.lastSmsCode(phone);
    }

    private void unbind(ListView list, int position, String password) throws Exception {
        // Tapping an entry opens the delete screen, where the password goes into both fields.
        list.performItemClick(null, position, position);
        mHost.run(50);
        until(JiDeleteDeviceActivity.class);
        type(R.id.del_device_telenum_et, password);
        type(R.id.del_device_checkcode_et, password);
        click(R.id.del_device_comment_btn);
    }

    /** Types into a row's name or WeChat dialog and confirms; an accepted text shows in the row. */
    private void inDialog(int row, String text) throws Exception {
        click(row);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.dialog_setname_et)).setText(text);
        dialog.findViewById(R.id.dialog_setname_btn).performClick();
        // A dialog that is still showing means the text was refused. It is closed here and the row
        // is not checked.
        if (dialog.isShowing()) {
            dialog.dismiss();
        } else {
            waitFor(() -> row(row).equals(text));
        }
    }

    /** Fills the address form; the region picker gets province and city by position, then the second zone. */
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
        // The zone is always the one at position 1.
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

    /** A setting row's text (its hint). */
    private String row(int id) {
        // String.valueOf turns a null hint into "null" instead of throwing.
        return String.valueOf(((TextView) mHost.front().findViewById(id).findViewById(R.id.setting_item_introduce)).getHint());
    }

    private static Bitmap picture(int color) {
        // 250 by 250, large enough for the getPixel(10, 10) checks.
        Bitmap bitmap = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private void waitFor(Callable<Boolean> condition) throws Exception {
        // Fails the test unless the condition becomes true within runUntil's 8000 budget.
        assertTrue(mHost.runUntil(8000, condition));
    }

    private void waitToast(String text) throws Exception {
        // With no toast yet the text reads as "null", so the comparison simply keeps waiting.
        waitFor(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    private <T extends Activity> T until(Class<T> cls) throws Exception {
        // The failure message names the front activity, showing where navigation stopped.
        assertTrue("waiting for " + cls.getSimpleName() + ", front: " + mHost.front(),
                mHost.runUntil(8000, () -> cls.isInstance(mHost.front())));
        return cls.cast(mHost.front());
    }

    /** Presses Back and waits for the screen below. */
    private void back(Class<? extends Activity> below) throws Exception {
        // Both the down and the up event are sent, as a real Back press produces both.
        mHost.front().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        mHost.front().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        until(below);
    }

    private void click(int id) {
        click(mHost.front(), id);
    }

    private void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Letting the host run after each tap gives posted work and started activities time to
        // settle before the next step.
        mHost.run(50);
    }

    private void type(int id, String text) {
        ((EditText) mHost.front().findViewById(id)).setText(text);
    }

    private String text(int id) {
        // Searching the window's decor view also finds views outside the activity's content view.
        return text(mHost.front().getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private void assertToast(int id) {
        // Checks the latest toast at once, without waiting, so it suits toasts raised
        // synchronously by the click.
        assertEquals(getString(id), ShadowToast.getTextOfLatestToast());
    }

    /** An SMS arrives: the inbox serves it as its newest message and tells its observers, as on a phone. */
    private static void receiveSms(String body) {
        // A one-column cursor holding the body is served for the inbox URI. notifyChange then
        // wakes the registered observers, which read the newest message from that cursor.
        RoboCursor inbox = new RoboCursor();
        inbox.setColumnNames(Collections.singletonList("body"));
        inbox.setResults(new Object[][] {{body}});
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        shadowOf(resolver).setCursor(Uri.parse("content://sms/inbox"), inbox);
        resolver.notifyChange(Uri.parse("content://sms/inbox"), null);
    }
}
