package com.ralvarix.jilocker;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvarix.jilocker.config.JiConfig;
import com.ralvarix.jilocker.server.JiStubServer;
import com.ralvarix.jilocker.server.JiStubState;
import com.ralvarix.jilocker.ui.activity.JiBindDeviceActivity;
import com.ralvarix.jilocker.ui.activity.JiDeleteDeviceActivity;
import com.ralvarix.jilocker.ui.activity.JiGuideActivity;
import com.ralvarix.jilocker.ui.activity.JiLoginActivity;
import com.ralvarix.jilocker.ui.activity.JiLoginFrogetPswActivity;
import com.ralvarix.jilocker.ui.activity.JiLoginSwitchActivity;
import com.ralvarix.jilocker.ui.activity.JiMainActivity;
import com.ralvarix.jilocker.ui.activity.JiModifyPhoneActivity;
import com.ralvarix.jilocker.ui.activity.JiModifyPhoneSecondActivity;
import com.ralvarix.jilocker.ui.activity.JiModifyPwdActivity;
import com.ralvarix.jilocker.ui.activity.JiMyProfilesActivity;
import com.ralvarix.jilocker.ui.activity.JiRegisterActivity;
import com.ralvarix.jilocker.ui.activity.JiSettingsActivity;
import com.ralvarix.jilocker.ui.activity.JiWebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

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
        return ((TextView) mHost.front().findViewById(id)).getText().toString();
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
