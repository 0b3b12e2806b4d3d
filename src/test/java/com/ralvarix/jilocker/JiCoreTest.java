/*
 * Drives the app under Robolectric against the local stub server (JiStubServer and its
 * JiStubState). It covers first start, splash data, heartbeat commands, the ad table, lock-screen
 * swipes, earnings retries and lock settings. The helpers build on each other. phone() gives the
 * device a fresh IMEI and can register a user and device in the server state. start() launches
 * through JiHost and waits for the guide. heartbeat() queues a server command and triggers a
 * heartbeat with a connectivity broadcast. screenOff(), lockScreen() and swipe() raise and drive
 * the lock screen. The server state is shared with the server's threads, so every change to it is
 * made under its monitor, and tests that alter shared ads or config restore them in finally
 * blocks.
 */
package com.ralvarix.jilocker;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvarix.jilocker.config.JiConfig;
import com.ralvarix.jilocker.provider.JiAdvertise;
import com.ralvarix.jilocker.provider.JiAppInfoData;
import com.ralvarix.jilocker.provider.JiEarningsRecordData;
import com.ralvarix.jilocker.request.JiAdvertiseApi2;
import com.ralvarix.jilocker.server.JiStubJson.Obj;
import com.ralvarix.jilocker.server.JiStubServer;
import com.ralvarix.jilocker.server.JiStubState;
import com.ralvarix.jilocker.service.JiCoreService;
import com.ralvarix.jilocker.ui.activity.JiAppInfoActivity;
import com.ralvarix.jilocker.ui.activity.JiGuideActivity;
import com.ralvarix.jilocker.ui.activity.JiLockSettingActivity;
import com.ralvarix.jilocker.ui.activity.JiLockerMainActivity;
import com.ralvarix.jilocker.ui.activity.JiLoginSwitchActivity;
import com.ralvarix.jilocker.ui.activity.JiLogoActivity;
import com.ralvarix.jilocker.ui.activity.JiMainActivity;
import com.ralvarix.jilocker.ui.activity.JiRegisterActivity;
import com.ralvarix.jilocker.ui.activity.JiShareActivity;
import com.ralvarix.jilocker.ui.activity.JiWebActivity;
import com.ralvarix.jilocker.utils.JiCommonUtils;
import com.ralvarix.jilocker.utils.JiPreferences;

import androidx.test.runner.lifecycle.ActivityLifecycleCallback;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** First start, splash extras, core service, ads, lock screen, earnings retry and lock settings. */
@RunWith(RobolectricTestRunner.class)
public class JiCoreTest {

    /**
     * Runs JiHost.closeOpen after every test, whether it passed or failed, so the next test's
     * launch starts from what that call leaves.
     */
    @After
    public void closeApp() {
        JiHost.closeOpen();
    }
    /**
     * Counter appended to each IMEI, so two phones made within the same millisecond still differ;
     * being static, it keeps growing across all tests run in one JVM.
     */
    private static int sNext;

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final JiHost mHost = new JiHost();
    /**
     * Set only by phone(), so heartbeat(), fetchAds() and anything else reading mServer or mState
     * need phone() or start() to have run first.
     */
    private JiStubServer mServer;
    private JiStubState mState;

    /** Gives this phone a fresh IMEI; a known user's device in the stand-in when userState > 0. */
    private JiStubState.Device phone(int userState) throws Exception {
        mServer = JiHost.server();
        mState = mServer.state();
        // The IMEI is "86", then the clock in milliseconds modulo one billion, then the counter;
        // at a clock ending in 123456789 with sNext 0 it is "861234567890". The length can vary,
        // because the modulo keeps no leading zeros.
        String imei = "86" + (System.currentTimeMillis() % 1000000000L) + (sNext++);
        JiStubState.Device d = null;
        // The server's request threads read this state too, so users and devices are created under
        // its lock.
        synchronized (mState) {
            // With userState 0 the server knows neither user nor device, and null is returned;
            // that is how a new, unregistered user is made.
            if (userState > 0) {
                JiStubState.User u = mState.newUser();
                u.state = userState;
                u.nickname = "Core " + u.uid;
                d = mState.newDevice(imei, "core");
                d.uid = u.uid;
            }
        }
        // The app reads the device id through TelephonyManager, which needs this permission, so it
        // is granted before the id is set.
        shadowOf(mApp).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) service(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
        return d;
    }

    /** The first start of a known user, up to the guide. */
    private JiStubState.Device start() throws Exception {
        // User state 1 is the normal state the other tests expect after a start.
        JiStubState.Device d = phone(1);
        mHost.launch();
        // Eight seconds leave room for the logo screen and the registration and user requests
        // before the guide shows.
        assertTrue(mHost.runUntil(8000, () -> mHost.front() instanceof JiGuideActivity));
        return d;
    }

    /**
     * Unlike mHost.runUntil, this fails the test outright when the condition isn't met within ms.
     */
    private void until(long ms, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        assertTrue(mHost.runUntil(ms, condition));
    }

    /** Queues a heartbeat command and lets a connectivity change send the heartbeat. */
    private void heartbeat(int command) throws Exception {
        // Counting first means the wait below sees a new heartbeat, not one sent earlier.
        int before = mServer.requests("/hr.ashx");
        // The command is keyed by the mid the app stored when it registered, so this only works
        // after start().
        mServer.queueCommand(JiConfig.getDeviceMid(), command);
        // A connectivity change is what prompts the app to send a heartbeat here, so no waiting
        // for its own timer is needed.
        mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        until(3000, () -> mServer.requests("/hr.ashx") > before);
        // The request is counted when it arrives; the extra 300 ms let the app handle the reply
        // and the command in it.
        mHost.run(300);
    }

    private void fetchAds() throws Exception {
        int ads;
        // The ad count is read under the lock into a local, so the lambda below can capture it as
        // effectively final.
        synchronized (mState) {
            ads = mState.ads.size();
        }
        // Command 2 makes the app request ads, as theHeartbeatCarriesTheServersCommands shows by
        // counting "/ag_v3.ashx" requests.
        heartbeat(2);
        // Done only when every ad the server holds is in the table and getShowData returns them
        // all.
        until(5000, () -> {
            List<JiAppInfoData> shown = JiAdvertise.getShowData(mApp, 0);
            return shown != null && shown.size() == ads;
        });
    }

    private JiLockerMainActivity screenOff() throws Exception {
        // The screen-off broadcast is what makes the app raise its lock screen.
        mApp.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        return lockScreen();
    }

    private JiLockerMainActivity lockScreen() throws Exception {
        until(2000, () -> mHost.front() instanceof JiLockerMainActivity);
        // The extra 500 ms let the lock screen lay out and fill its pager before tests read its
        // views.
        mHost.run(500);
        return (JiLockerMainActivity) mHost.front();
    }

    /** A horizontal swipe over half the lock screen's layout (1 right, -1 left), as a finger makes it. */
    private void swipe(Activity lock, int direction) {
        View v = lock.findViewById(R.id.my_relative_layout);
        long t = SystemClock.uptimeMillis();
        // The finger starts at the view's centre and travels half its width; at width 480, x is
        // 240 and dx is 240 to the right or -240 to the left.
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f, dx = direction * x;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // Offsets are 0 for down, a quarter of dx for the first move, then the full dx for the
            // second move and for up; with dx 240 the finger goes 240, 300, 480, 480.
            float step = i == 0 ? 0 : i == 1 ? dx / 4 : dx;
            // Events are 20 ms apart on one down time, so the view sees a single gesture with a
            // real speed; meta state is 0.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], x + step, y, 0));
        }
        // Lets the swipe's animation and any follow-up handlers run before the test checks the
        // result.
        mHost.run(300);
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The caller's target type decides T; a mismatched type throws ClassCastException where the
     * result is assigned.
     */
    @SuppressWarnings("unchecked")
    private <T> T service(String name) {
        return (T) mApp.getSystemService(name);
    }

    @Test
    public void firstStartRegistersAKnownUserAndRoutesThroughTheGuide() throws Exception {
        // The stand-in has no splash picture set and refuses that optional request; the start goes on.
        JiStubState state = JiHost.server().state();
        // Holds the removed "loading" entry so the finally block can put it back for later tests
        // that share this server state.
        Object loading;
        synchronized (state) {
            loading = state.config.remove("loading");
        }
        JiStubState.Device d;
        try {
            d = start();
        } finally {
            synchronized (state) {
                state.config.put("loading", loading);
            }
        }
        // No toast at all shows the refused splash request produced no error message.
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(d.uid, JiConfig.getProfilesId());
        assertEquals(d.mid, JiConfig.getDeviceMid());
        assertEquals(1, JiConfig.getDevStatus());
        assertEquals(1, JiConfig.getProfilesState());
        assertEquals("Core " + d.uid, JiConfig.getProfilesNickname());
        assertEquals(1, JiConfig.getLockerStatus());
        assertEquals(1, JiConfig.getEarningsNotifyFlag());
        assertEquals(0, JiConfig.getOnlyWifiUpdateADFlag());
        assertTrue(mHost.service(JiCoreService.class) != null);
        // The user request must have carried the registered user's uid.
        assertEquals(String.valueOf(d.uid), mServer.lastParams("/GetUser.ashx").get("uid"));

        // Enter shows on the last page; like Skip it goes on by the login mode (none yet: the switch).
        Activity guide = mHost.front();
        View enter = guide.findViewById(R.id.guide_btn_login);
        // Enter is hidden on the first guide page.
        assertEquals(View.GONE, enter.getVisibility());
        ((ViewPager) guide.findViewById(R.id.guide_vp)).setCurrentItem(2, false);
        // setCurrentItem without smooth scrolling reaches the third page at once, so Enter's
        // visibility has already changed when it is checked.
        assertEquals(View.VISIBLE, enter.getVisibility());
        enter.performClick();
        until(1000, () -> mHost.front() instanceof JiLoginSwitchActivity);
    }

    @Test
    public void aBlockedDeviceOrAFrozenUserGetsTheMessageAndTheAppCloses() throws Exception {
        // Device state 0 is set after the device is created, so the start meets a blocked device.
        JiStubState.Device d = phone(1);
        synchronized (mState) {
            d.state = 0;
        }
        Activity logo = mHost.launch();
        until(5000, logo::isFinishing);
        assertEquals(mApp.getString(R.string.global_device_state_abnornal), ShadowToast.getTextOfLatestToast());
        // The profile id stays negative because no user was stored for a blocked device.
        assertTrue(JiConfig.getProfilesId() < 0);

        // A second phone, whose user has state 3, which the app reports as frozen.
        phone(3);
        logo = mHost.launch();
        until(5000, logo::isFinishing);
        assertEquals(mApp.getString(R.string.global_user_state_frozen), ShadowToast.getTextOfLatestToast());
        // After the toast, two seconds pass and the app has closed, with no activity in front.
        mHost.run(2000);
        assertNull(mHost.front());
    }

    @Test
    public void laterLaunchesRouteByTheLoginMode() throws Exception {
        start();
        // Each case is login mode, registration status, password and the screen the logo should
        // open: -1 with -1 leads to the login switch, and a registered user goes to registration
        // without a password or to the main screen with one.
        Object[][] cases = {{-1, -1, null, JiLoginSwitchActivity.class}, {1, 1, null, JiRegisterActivity.class},
                {1, 1, "******", JiMainActivity.class}};
        for (Object[] c : cases) {
            JiConfig.setLoginMode((Integer) c[0]);
            JiConfig.setRegStatus((Integer) c[1]);
            JiConfig.setProfilesPassword((String) c[2]);
            Activity logo = mHost.launch();
            // The loop variable c is effectively final, so the wait's lambda can read the expected
            // class from it.
            until(4000, () -> mHost.front().getClass() == c[3]);
            assertTrue(logo.isFinishing());
        }
    }

    @Test
    public void theSplashStoresNewerDocumentsTheLocationAndShowsItsPictureOnTheNextLaunch() throws Exception {
        start();
        // Logo version 1 shows the splash reply has been stored.
        until(3000, () -> JiConfig.getLogoVersion() == 1);
        Obj doc = mState.config.obj("document");
        StringBuilder tips = new StringBuilder();
        // Each tip is followed by '+', the last one too; tips "a" and "b" become "a+b+".
        for (Object tip : doc.list("tasks")) {
            tips.append(tip).append('+');
        }
        assertEquals(tips.toString(), JiConfig.getTaskTips());
        assertEquals(doc.num("version"), JiConfig.getDocVersion());
        assertEquals(doc.num("cj"), JiPreferences.getInt("shareArticle"));
        Obj where = mState.config.obj("location");
        // The location is stored as the province, then "&c=", then the city.
        assertEquals(where.str("province") + "&c=" + where.str("city"), JiPreferences.getString("location"));
        assertEquals(mState.config.obj("loading").num("timespan"), JiConfig.getLogoTime());

        // The same document version again stores nothing; the picture fetched last time shows now.
        JiConfig.setTaskTip("kept");
        Activity logo = mHost.launch();
        mHost.run(500);
        assertEquals("kept", JiConfig.getTaskTips());
        // The picture stored on the first start must show in the logo's image view on this launch.
        Bitmap shown = ((BitmapDrawable) ((ImageView) logo.findViewById(R.id.logo_pic_iv)).getDrawable()).getBitmap();
        // The server's picture file is decoded with ImageIO, and its width is compared with the
        // shown bitmap's.
        assertEquals(javax.imageio.ImageIO.read(new File(JiStubServer.DIR, "splash.png")).getWidth(), shown.getWidth());
    }

    @Test
    public void theHeartbeatCarriesTheServersCommands() throws Exception {
        JiStubState.Device d = start();
        // Every heartbeat sends the device id the server assigned at registration.
        assertEquals(d.devid, mServer.lastParams("/hr.ashx").get("devid"));

        synchronized (mState) {
            d.state = 2;
        }
        // Command 1 makes the app fetch the device state again, and the new state 2 reaches
        // JiConfig.
        heartbeat(1);
        until(2000, () -> JiConfig.getDevStatus() == 2);

        int ads = mServer.requests("/ag_v3.ashx");
        // With wifi-only updates on and no wifi network, command 2 must send no ad request; the
        // count stays as before.
        JiConfig.setOnlyWifiUpdateADFlag(1);
        heartbeat(2);
        assertEquals(ads, mServer.requests("/ag_v3.ashx"));
        // A connected wifi network is set as active, so the same command now sends exactly one ad
        // request.
        shadowOf((ConnectivityManager) service(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        heartbeat(2);
        until(2000, () -> mServer.requests("/ag_v3.ashx") == ads + 1);

        // Command -1 sends the app back to the logo with the re-entry toast and resets the login
        // mode to -1.
        heartbeat(-1);
        until(2000, () -> mHost.front() instanceof JiLogoActivity);
        assertEquals(mApp.getString(R.string.global_re_entry), ShadowToast.getTextOfLatestToast());
        assertEquals(-1, JiConfig.getLoginMode());
        until(8000, () -> mHost.front() instanceof JiLoginSwitchActivity);
        // The user id survives the re-entry; only the login mode was reset.
        assertEquals(d.uid, JiConfig.getProfilesId());
    }

    @Test
    public void adsFillTheTableAndTheirImagesMakeThemReady() throws Exception {
        start();
        // Before any ads are fetched the cache holds two entries, with ad ids -1 and 0.
        List<JiAppInfoData> cache = JiAdvertiseApi2.getInstance().getCacheList();
        assertEquals(2, cache.size());
        assertEquals(-1, cache.get(0).getAdId());
        assertEquals(0, cache.get(1).getAdId());

        fetchAds();
        // The server's randnum is stored, which lets the app tell later replies apart.
        assertEquals(mState.randnum, JiConfig.getAdRandomNum());
        for (JiAppInfoData ad : JiAdvertise.getShowData(mApp, 0)) {
            // Each stored ad is matched to the server ad with its id.
            Obj sent = mState.find(mState.ads, "id", ad.getAdId());
            assertEquals(sent.str("title"), ad.getTitle());
            assertTrue(ad.isReady());
            assertTrue(new File(ad.getPicLPath()).isFile());
            // Pictures are saved in the app's ad image folder; icon, large and small pictures must
            // all exist before an ad counts as ready.
            assertEquals(JiCommonUtils.getAdImgPath(), new File(ad.getPicLPath()).getParent());
            assertTrue(new File(ad.getIconPath()).isFile() && new File(ad.getPicSPath()).isFile());
        }
        cache = JiAdvertiseApi2.getInstance().getCacheList();
        assertEquals(mState.ads.size(), cache.size());
        // After the fetch the cache holds every server ad, placed in order starting at 1.
        assertEquals(1, cache.get(0).getOrder());
        assertEquals(2, cache.get(1).getOrder());
    }

    @Test
    public void theServerUpdatesAndHidesAdsAndHousekeepingDropsThemLater() throws Exception {
        start();
        Obj reader = mState.find(mState.ads, "id", 2);
        Obj trips = mState.find(mState.ads, "id", 4);
        Obj phone = mState.find(mState.ads, "id", 5);
        String title = trips.str("title"), big = trips.str("big");
        // Installing the package named by ad 2 makes the app keep that ad out of its table, so one
        // ad fewer is stored and ad 2 has no URI.
        android.content.pm.PackageInfo installed = new android.content.pm.PackageInfo();
        installed.packageName = reader.str("pn");
        shadowOf(mApp.getPackageManager()).installPackage(installed);
        try {
            heartbeat(2);
            until(5000, () -> JiAdvertise.getShowData(mApp, 0) != null
                    && JiAdvertise.getShowData(mApp, 0).size() == mState.ads.size() - 1);
            assertNull(JiAdvertise.getUri(mApp, 2));
            JiAdvertiseApi2.getInstance().getCacheList(); // as the lock screen takes it when it shows

            // The same randnum: the reply is ignored.
            synchronized (mState) {
                trips.put("title", "Retitled");
            }
            // The request count is taken before the heartbeat, so the wait below sees this
            // request.
            int sent = mServer.requests("/ag_v3.ashx");
            heartbeat(2);
            until(2000, () -> mServer.requests("/ag_v3.ashx") > sent);
            mHost.run(500);
            // With the same randnum the changed title is not stored.
            assertEquals(title, JiAdvertise.getData(mApp, JiAdvertise.getUri(mApp, 4)).getTitle());

            // A new randnum: ad 4 is updated (its new picture makes it not ready, its place lies past
            // the ads that stay shown), ad 5 is hidden.
            synchronized (mState) {
                // Ad 4 takes ad 1's big picture, so a new download is needed and the ad is not
                // ready until it finishes.
                trips.put("big", mState.find(mState.ads, "id", 1).str("big"));
                trips.put("order", 4);
            }
            // Dropping ad 5 from the server changes its ads; the next reply must hide it in the
            // table, not delete it.
            mServer.removeAd(5);
            heartbeat(2);
            until(3000, () -> !JiAdvertise.getData(mApp, JiAdvertise.getUri(mApp, 5)).isShow());
            JiAppInfoData updated = JiAdvertise.getData(mApp, JiAdvertise.getUri(mApp, 4));
            assertEquals("Retitled", updated.getTitle());
            assertFalse(updated.isReady());

            // Housekeeping keeps a hidden ad while the lock screen may still show it, then deletes it.
            JiAdvertiseApi2.getInstance().checkData();
            until(3000, () -> JiAdvertise.getData(mApp, JiAdvertise.getUri(mApp, 4)).isReady());
            assertTrue(JiAdvertise.getUri(mApp, 5) != null);
            // The lock screen shows again: ad 4's place is past the three shown, so it is placed as
            // an ad without one.
            assertEquals(3, JiAdvertiseApi2.getInstance().getCacheList().size());
            // The second pass, after the cache was taken again without ad 5, deletes its row.
            JiAdvertiseApi2.getInstance().checkData();
            assertNull(JiAdvertise.getUri(mApp, 5));
        } finally {
            // Shared ads are put back as they were and adsChanged is called, so later tests fetch
            // the original set.
            synchronized (mState) {
                trips.put("title", title);
                trips.put("big", big);
                trips.put("order", 0);
                if (!mState.ads.contains(phone)) {
                    mState.ads.add(phone);
                }
                mState.adsChanged();
            }
        }
    }

    @Test
    public void theLockScreenShowsTheAdsAndARightSlideUnlocksAndEarns() throws Exception {
        JiStubState.Device d = start();
        fetchAds();
        // The balance is read before the swipe, so the reward can be checked exactly.
        double balance = mServer.balance(d.uid);
        // No lock screen during a call; it comes when the call ends.
        TelephonyManager tm = service(Context.TELEPHONY_SERVICE);
        // During an off-hook call the screen-off broadcast raises no lock screen and the guide
        // stays in front.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        mApp.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        mHost.run(600);
        assertTrue(mHost.front() instanceof JiGuideActivity);
        // Back to idle, the lock screen appears without another screen-off broadcast.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        JiLockerMainActivity lock = lockScreen();

        SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
        String time = text(lock, R.id.lockmain_time_tv);
        long now = System.currentTimeMillis();
        // The previous minute is also accepted, since the clock may pass a minute between drawing
        // and checking.
        assertTrue(time.equals(hm.format(new Date(now))) || time.equals(hm.format(new Date(now - 60000))));
        Calendar c = Calendar.getInstance();
        // Calendar months start at 0, so one is added; the date reads month, month word, day, day
        // word.
        assertEquals((c.get(Calendar.MONTH) + 1) + lock.getString(R.string.global_month)
                + c.get(Calendar.DAY_OF_MONTH) + lock.getString(R.string.global_day), text(lock, R.id.date));
        ViewPager pager = (ViewPager) lock.findViewById(R.id.lockmain_picture_vvp);
        assertEquals(mState.ads.size(), pager.getAdapter().getCount());
        String reward = mState.config.str("rightMoney");
        // The unlock label is the currency symbol followed by the server's right-slide reward as
        // sent.
        assertEquals(lock.getString(R.string.global_symbol) + reward, text(lock, R.id.lockmain_unlock_tv));
        // Behind the pager the root draws the first ad's blurred picture, not its black background.
        View root = lock.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // Alpha is masked off, so any non-black colour at pixel (2,2) shows the blurred picture
        // was drawn.
        assertNotEquals(0, screen.getPixel(2, 2) & 0xFFFFFF);

        swipe(lock, 1);
        assertTrue(lock.isFinishing());
        until(3000, () -> mServer.balance(d.uid) > balance);
        // The balance must rise by exactly the reward, within a tolerance for doubles.
        assertEquals(balance + Double.parseDouble(reward), mServer.balance(d.uid), 1e-6);
        assertEquals("1", mServer.lastParams("/UpdateMoneys.ashx").get("type"));
        assertEquals(1, JiConfig.getDailyTaskRightSlide());
        // With earnings notices on, the reward also posts a notification under the app_name id.
        assertTrue(shadowOf((NotificationManager) service(Context.NOTIFICATION_SERVICE))
                .getNotification(R.string.app_name) != null);
    }

    @Test
    public void aLeftSlideOpensTheAdByItsType() throws Exception {
        JiStubState.Device d = start();
        fetchAds();
        Obj web = mState.find(mState.ads, "id", 1);
        JiLockerMainActivity lock = screenOff();
        // The price is formatted to two decimals in the default locale; a price of 0.5 shows as
        // "0.50".
        assertEquals(lock.getString(R.string.global_symbol) + String.format("%.2f", web.dbl("price")),
                text(lock, R.id.lockmain_downget_tv));
        swipe(lock, -1);
        until(2000, () -> mHost.front() instanceof JiWebActivity);
        assertEquals(web.str("go"), mHost.front().getIntent().getStringExtra("url"));
        // Both subtype and uid are checked, because an earlier upload may still be the last one
        // recorded.
        until(3000, () -> "26".equals(mServer.lastParams("/UpdateMoneys.ashx").get("subtype"))
                && String.valueOf(d.uid).equals(mServer.lastParams("/UpdateMoneys.ashx").get("uid")));
        assertEquals("1", mServer.lastParams("/UpdateMoneys.ashx").get("adid"));

        lock = screenOff();
        ((ViewPager) lock.findViewById(R.id.lockmain_picture_vvp)).setCurrentItem(1, false);
        swipe(lock, -1);
        until(2000, () -> mHost.front() instanceof JiAppInfoActivity);
        assertEquals(2, ((JiAppInfoData) mHost.front().getIntent().getParcelableExtra("app_info")).getAdId());

        lock = screenOff();
        ViewPager pager = (ViewPager) lock.findViewById(R.id.lockmain_picture_vvp);
        ImageView left = (ImageView) lock.findViewById(R.id.lockmain_down_iv);
        // Moves through the pages from index 2 until the left icon shows the share picture, which
        // marks an ad of the share type.
        for (int i = 2; shadowOf(left.getDrawable()).getCreatedFromResId() != R.mipmap.locker_bottom_share_unselected; i++) {
            pager.setCurrentItem(i, false);
        }
        // The share screen shares at once and closes: catch it as it opens. The registry holds its
        // callbacks weakly, so this one is kept here until it is removed.
        List<Activity> opened = new ArrayList<>();
        ActivityLifecycleCallback catcher = (a, stage) -> {
            if (stage == Stage.CREATED && a instanceof JiShareActivity) {
                opened.add(a);
            }
        };
        ActivityLifecycleMonitorRegistry.getInstance().addLifecycleCallback(catcher);
        swipe(lock, -1);
        // The catcher fills the list on the main looper thread that until() drives, so no lock is
        // needed.
        until(2000, () -> !opened.isEmpty());
        ActivityLifecycleMonitorRegistry.getInstance().removeLifecycleCallback(catcher);
        // The opening intent records where the share came from and the ad being shared, ad 3.
        assertEquals(6, opened.get(0).getIntent().getIntExtra("share_from", 0));
        assertEquals(3, ((JiAppInfoData) opened.get(0).getIntent().getParcelableExtra("share_data")).getAdId());
    }

    @Test
    public void theLockGuideLeadsANewUserToRegisterOnce() throws Exception {
        // A phone the server doesn't know, so the app ends with profile state 0 and the lock guide
        // shows.
        phone(0);
        mHost.launch();
        until(8000, () -> mHost.front() instanceof JiGuideActivity);
        assertEquals(0, JiConfig.getProfilesState());
        JiLockerMainActivity lock = screenOff();
        View guide = lock.findViewById(R.id.locker_guide_view);
        assertEquals(View.VISIBLE, guide.getVisibility());
        lock.findViewById(R.id.locker_guide1).performClick();
        // Each guide step is followed by 1.2 s, which lets its animation finish before the next
        // click.
        mHost.run(1200);
        lock.findViewById(R.id.locker_guide2).performClick();
        mHost.run(1200);
        // The third step has faded fully in, within a tolerance of 0.01.
        assertEquals(1f, lock.findViewById(R.id.locker_guide3).getAlpha(), 0.01f);
        lock.findViewById(R.id.locker_guide_register).performClick();
        until(2000, () -> mHost.front() instanceof JiRegisterActivity);
        assertTrue(mHost.front().getIntent().getBooleanExtra("not_from_main", false));
        assertTrue(lock.isFinishing());
        // The guide state is saved once the user goes to registration, and the next lock screen
        // hides the guide.
        assertEquals(1, JiConfig.getLockerGuideState());

        lock = screenOff();
        assertEquals(View.GONE, lock.findViewById(R.id.locker_guide_view).getVisibility());
    }

    @Test
    public void aRefusedUploadIsKeptAndTheRecordPollingSendsItLater() throws Exception {
        JiStubState.Device d = start();
        // Twice: the table is empty after the first, so the second record is kept under the same row id.
        for (int round = 0; round < 2; round++) {
            double balance = mServer.balance(d.uid);
            synchronized (mState) {
                // State 0 makes the server refuse the right-slide upload, so the earning is kept
                // in the local table and the balance doesn't change.
                d.state = 0;
            }
            swipe(screenOff(), 1);
            // getAllData returns null while the table is empty, so non-null means the record was
            // kept.
            until(3000, () -> JiEarningsRecordData.getAllData(mApp) != null);
            JiEarningsRecordData kept = JiEarningsRecordData.getAllData(mApp).get(0);
            // The first record is gone when the second round starts, so the same row id 1 is given
            // again.
            assertEquals(1, kept.getId());
            assertEquals(1, kept.getType());
            assertEquals(d.uid, kept.getUid());
            assertEquals(balance, mServer.balance(d.uid), 1e-6);
            synchronized (mState) {
                d.state = 1;
            }

            // Up to 12 s for the record polling to resend; the table empties once the server
            // accepts.
            until(12000, () -> JiEarningsRecordData.getAllData(mApp) == null);
            assertEquals(balance + kept.getMoney(), mServer.balance(d.uid), 1e-6);
            // The retry sends the kept row's id as msgid.
            assertEquals(String.valueOf(kept.getId()), mServer.lastParams("/UpdateMoneys.ashx").get("msgid"));
        }
    }

    @Test
    public void lockSettingsSwitchTheLockerTheNoticeAndWifiOnlyAds() throws Exception {
        start();
        // The service's private keyguard lock is read by reflection; while the locker is on, the
        // system keyguard is disabled.
        Object keyguard = org.robolectric.util.ReflectionHelpers.getField(mHost.service(JiCoreService.class),
                "mKeyguardLock");
        org.robolectric.shadows.ShadowKeyguardManager.ShadowKeyguardLock shadowLock =
                org.robolectric.shadow.api.Shadow.extract(keyguard);
        assertFalse(shadowLock.isEnabled());
        mHost.front().startActivity(new Intent(mHost.front(), JiLockSettingActivity.class));
        until(1000, () -> mHost.front() instanceof JiLockSettingActivity);
        Activity settings = mHost.front();

        // Switching the locker off re-enables the system keyguard, and a screen-off then leaves
        // the settings screen in front.
        settings.findViewById(R.id.locksetting_start_rl).performClick();
        mHost.run(100);
        assertEquals(0, JiConfig.getLockerStatus());
        assertTrue(shadowLock.isEnabled());
        mApp.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        mHost.run(800);
        assertTrue(mHost.front() == settings);
        settings.findViewById(R.id.locksetting_start_rl).performClick();
        mHost.run(100);
        assertEquals(1, JiConfig.getLockerStatus());
        assertFalse(shadowLock.isEnabled());

        // The first click turns earnings notices off; the second turns wifi-only ad updates on.
        settings.findViewById(R.id.locksetting_start_n_rl).performClick();
        mHost.run(50);
        settings.findViewById(R.id.locksetting_wifi_rl).performClick();
        assertEquals(0, JiConfig.getEarningsNotifyFlag());
        assertEquals(1, JiConfig.getOnlyWifiUpdateADFlag());
        JiLockerMainActivity lock = screenOff();
        int sent = mServer.requests("/UpdateMoneys.ashx");
        swipe(lock, 1);
        // The reward still uploads, but with notices off no notification is posted.
        until(3000, () -> mServer.requests("/UpdateMoneys.ashx") > sent);
        assertNull(shadowOf((NotificationManager) service(Context.NOTIFICATION_SERVICE))
                .getNotification(R.string.app_name));

        // The lock screen finished on the swipe, so settings must come back to the front before
        // its grid is used.
        until(1000, () -> mHost.front() == settings);
        android.widget.GridView brands = (android.widget.GridView) settings.findViewById(R.id.advance_set_gv);
        // Clicking the first grid item opens the web screen; the test checks only the URL prefix
        // the intent carries.
        brands.performItemClick(null, 0, 0);
        until(1000, () -> mHost.front() instanceof JiWebActivity);
        assertTrue(mHost.front().getIntent().getStringExtra("url").startsWith("http://mp.weixin.qq.com/"));
    }
}
