/*
 * Robolectric tests for the main screen's earn tab and the screens it opens: the tab switches, the
 * earnings figures and breakdown, the paged history, level-up, the recommended strip and the
 * check-in, raffle, news and level web pages. Each test seeds users and earnings into the shared
 * state of the stub server, under its lock, then starts the app through JiHost and drives it by
 * clicks and EventBus posts. Assertions compare what the screens show with what was seeded, and
 * count or inspect the requests the server received. JiHost is rebuilt before each test and closed
 * after it, so no screens or services carry over.
 */
package com.ralvarix.jilocker;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvarix.jilocker.config.JiConfig;
import com.ralvarix.jilocker.config.JiConsts;
import com.ralvarix.jilocker.data.JiIndexData;
import com.ralvarix.jilocker.data.JiTaskPicAndShareInfoData;
import com.ralvarix.jilocker.network.JiEnDeCode;
import com.ralvarix.jilocker.provider.JiEarningsRecordData;
import com.ralvarix.jilocker.request.JiEarningsRecordApi;
import com.ralvarix.jilocker.server.JiStubServer;
import com.ralvarix.jilocker.server.JiStubState;
import com.ralvarix.jilocker.server.JiStubState.Earning;
import com.ralvarix.jilocker.server.JiStubState.User;
import com.ralvarix.jilocker.ui.activity.JiAppInfoActivity;
import com.ralvarix.jilocker.ui.activity.JiEarnCurrentActivity;
import com.ralvarix.jilocker.ui.activity.JiEarnDetailListActivity;
import com.ralvarix.jilocker.ui.activity.JiLoginActivity;
import com.ralvarix.jilocker.ui.activity.JiMainActivity;
import com.ralvarix.jilocker.ui.activity.JiMyProfilesActivity;
import com.ralvarix.jilocker.ui.activity.JiPicWebActivity;
import com.ralvarix.jilocker.ui.activity.JiRegisterActivity;
import com.ralvarix.jilocker.ui.activity.JiSettingsActivity;
import com.ralvarix.jilocker.ui.activity.JiShareActivity;
import com.ralvarix.jilocker.ui.activity.JiWebActivity;
import com.ralvarix.jilocker.ui.view.JiCommonItemView;
import com.ralvarix.jilocker.ui.view.JiEarnInfoCanvas;
import com.ralvarix.jilocker.ui.view.JiLevelUpDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Main screen, earn tab, earnings breakdown and history, check-in, lucky-draw, news and level pages. */
@RunWith(RobolectricTestRunner.class)
public class JiEarnTest {
    /**
     * Counter shared by all tests in the JVM, so every seeded user gets a distinct phone number,
     * e.g. the seventh call gives "13577000007".
     */
    private static int sPhone;
    private JiStubServer server;
    private JiStubState s;
    private JiHost host;

    @Before
    public void setUp() throws Exception {
        // The server is started once per JVM, so earlier tests' users and request counts remain;
        // tests compare counts before and after rather than absolute values.
        server = JiHost.server();
        s = server.state();
        // Building a host closes the previous test's app run first.
        host = new JiHost();
    }

    @After
    public void tearDown() {
        JiHost.closeOpen();
    }

    /** A user of this test's own in the stand-in, paid the given amounts today (all as right slides). */
    private User newUser(double... money) {
        // The server's threads read the same state, so seeding happens under its lock.
        synchronized (s) {
            User u = s.newUser();
            u.phone = "1357700" + String.format("%04d", ++sPhone);
            for (double m : money) {
                // Each amount is credited now, so it counts as today's; newUser(1.0, 0.25) gives a
                // balance and a today figure of 1.25.
                s.credit(u, JiStubState.K_RIGHT, JiStubState.S_RIGHT, m, "");
            }
            // Marks the reached level as already announced, so tests other than the level-up test
            // see no dialog over the screen.
            u.upgradedTo = u.level; // no level-up dialog
            return u;
        }
    }

    /** Starts from the launcher as a logged-in user (uid null: a visitor the stand-in does not know). */
    private JiMainActivity openMain(User u) throws Exception {
        // Stored before launch so the launcher goes straight to the main screen as an already
        // guided, logged-in or visitor session.
        JiConfig.setMainGuideState(1);
        if (u != null) {
            JiConfig.setProfilesId(u.uid);
            JiConfig.setLoginMode(1);
            JiConfig.setRegStatus(1);
            JiConfig.setProfilesPassword("secret");
        } else {
            // An id the server has never handed out, with login mode 0, so the earn tab's load
            // answers with the not-logged-in branch.
            JiConfig.setProfilesId(99999999);
            JiConfig.setLoginMode(0);
            JiConfig.setProfilesState(0);
        }
        host.launch();
        // The launcher may pass through other screens first; this waits up to 6 seconds of running
        // for the main screen to come to the front.
        assertTrue(host.runUntil(6000, () -> host.front() instanceof JiMainActivity));
        return (JiMainActivity) host.front();
    }

    private boolean showsBalance(String balance) throws Exception {
        // Polls, because the balance shows only after the earn tab's load has come back from the
        // server.
        return host.runUntil(5000, () -> balance.equals(text(R.id.earn_current_tv)));
    }

    private String text(int id) {
        return ((TextView) host.front().findViewById(id)).getText().toString();
    }

    private String tip(int id) {
        return ((JiCommonItemView) host.front().findViewById(id)).getItemTipTextView().getText().toString();
    }

    /** Taps a view; idling lets ButterKnife take the next tap. */
    private void click(int id) {
        host.front().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Always returns false so that, used inside runUntil, it keeps tapping on every step until the
     * other half of the condition holds.
     */
    private boolean tap(int id) {
        click(id);
        return false;
    }

    /** The screen the front activity just asked for, taken from it before the host opens it. */
    private Intent started() {
        // Taking the intent off the shadow's queue, and clearing the queue, keeps the host's next
        // step from opening the screen.
        Intent intent = shadowOf(host.front()).getNextStartedActivity();
        shadowOf(host.front()).clearNextStartedActivities();
        return intent;
    }

    /**
     * Reads the whole body from the server directly, sending the given value in the uid header the
     * way the web pages do.
     */
    private static String get(String url, String uid) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestProperty("uid", uid);
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            // The \A delimiter makes next() return the whole stream as one token.
            return in.useDelimiter("\\A").next();
        }
    }

    @Test
    public void mainScreenSwitchesTabsShowsBannerAndGuideAndClosesOnSettingsResult() throws Exception {
        // The version check runs on start; the count before launch shows that this run made at
        // least one more request.
        int checks = server.requests("/GetVersionInfo.ashx");
        JiMainActivity main = openMain(newUser(0.3));
        View guide = main.findViewById(R.id.earn_guide_bg_iv);
        assertTrue(host.runUntil(3000, () -> guide.getVisibility() == View.VISIBLE));
        assertTrue(server.requests("/GetVersionInfo.ashx") > checks);
        // Each tap on the guide image moves it to the next picture; after the fourth it is hidden
        // and the guide state is stored as done.
        for (int pic : new int[]{R.mipmap.main_guide1, R.mipmap.main_guide2, R.mipmap.main_guide3, R.mipmap.main_guide4}) {
            assertEquals(pic, shadowOf(((ImageView) guide).getDrawable()).getCreatedFromResId());
            click(R.id.earn_guide_bg_iv);
        }
        assertEquals(View.GONE, guide.getVisibility());
        assertEquals(1, JiConfig.getNewGuideState());

        FragmentManager fm = main.getSupportFragmentManager();
        Fragment earn = fm.findFragmentByTag("earnFragment");
        Fragment task = fm.findFragmentByTag("taskFragment");
        Fragment shop = fm.findFragmentByTag("shopFragment");
        click(R.id.main_bottom2_ll);
        host.run(100);
        assertTrue(task.isVisible() && !earn.isVisible() && main.findViewById(R.id.main_bottom2_ll).isSelected());
        // JiIndexData(3, 0) is the event that switches the main screen to the fourth tab, the
        // shop, and selects its bottom button.
        EventBus.getDefault().post(new JiIndexData(3, 0));
        host.run(100);
        assertTrue(shop.isVisible() && !task.isVisible() && main.findViewById(R.id.main_bottom4_ll).isSelected());
        click(R.id.main_bottom1_ll);
        host.run(100);
        click(R.id.earn_undone_view); // the pool item posts JiIndexData(1, 1)
        host.run(100);
        assertTrue(task.isVisible() && !earn.isVisible());

        // An unknown network type puts the no-network text into the title, and Wi-Fi hides it
        // again.
        EventBus.getDefault().post(JiConsts.NetworkType.NETWORK_TYPE_UNKNOWN);
        assertEquals(main.getString(R.string.global_net_invalid), text(R.id.title_title_tv));
        assertEquals(View.VISIBLE, main.findViewById(R.id.title_title_tv).getVisibility());
        EventBus.getDefault().post(JiConsts.NetworkType.NETWORK_TYPE_WIFI);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.title_title_tv).getVisibility());

        click(R.id.title_setting_ll);
        host.run(100);
        Activity settings = host.front();
        assertTrue(settings instanceof JiSettingsActivity);
        // The settings screen's request code doubles as its result code here; on receiving it the
        // main screen finishes itself.
        settings.setResult(JiSettingsActivity.REQUEST_CODE_ACTIVITY); // what it passes up after a logout
        settings.finish();
        // The host delivers the result to the main screen when it closes the finished settings
        // screen on the next step.
        host.run(100);
        assertTrue(main.isFinishing());
    }

    @Test
    public void earnTabShowsTheStandInsFiguresAndRefreshesAfterAnUpload() throws Exception {
        User u = newUser(1.0, 0.25);
        synchronized (s) {
            // The picture task stays under review, so its 0.80 shows in the pending pool and not
            // in the 1.25 already paid.
            s.pic(u, 201).state = 0; // a picture under review: 0.80 in the pool
            u.nickname = "Mei";
            u.avatarurl = "http://img.lockapp.example/img/avatar.png";
        }
        JiConfig.setProfilesNickname(u.nickname);
        JiConfig.setProfilesLoginName(u.phone);
        JiConfig.setProfilesAvatarUrl(u.avatarurl);
        // Avatar loads are counted before launch, so the check below shows the earn tab fetched it
        // from the server.
        int avatars = server.requests("/img/avatar.png");
        openMain(u);
        assertTrue(showsBalance("1.25"));
        assertEquals("1.25", tip(R.id.earn_today_view));
        assertEquals("1.25", tip(R.id.earn_total_view));
        assertEquals("0.80", tip(R.id.earn_undone_view));
        assertEquals(s.config.str("hotnews"), tip(R.id.earn_news_view));
        assertEquals("Hello Mei", text(R.id.earn_user_tv));
        assertEquals(u.phone, text(R.id.earn_userId_tv));
        assertTrue(host.runUntil(2000, () -> server.requests("/img/avatar.png") > avatars
                && ((ImageView) host.front().findViewById(R.id.earn_user_level_iv)).getDrawable() != null));
        click(R.id.earn_userinfo_rl);
        // The user panel opens the profile screen.
        assertEquals(JiMyProfilesActivity.class.getName(), started().getComponent().getClassName());

        // The lock screen's right slide reports its earnings like this; the main screen then reloads. The start loads
        // twice (the tab, the main screen's resume): a load still on its way would show the old balance after the reload.
        assertTrue(host.settle(5000));
        // A type-1 record of 0.50 uploaded through the API lifts the balance from 1.25 to 1.75,
        // both on screen and on the server.
        JiEarningsRecordData record = new JiEarningsRecordData();
        record.setUid(u.uid);
        record.setMoney(0.5f);
        record.setType(1);
        JiEarningsRecordApi.getInstance().uiAsyncReq(record, true);
        assertTrue(showsBalance("1.75"));
        assertEquals("1.75", tip(R.id.earn_today_view));
        assertEquals(1.75, server.balance(u.uid), 1e-9);
        // Switching away and back twice must cost exactly one more ListMoneys request: the first
        // return reloads after the upload, the second does not.
        int asked = server.requests("/ListMoneys.ashx");
        for (int round = 0; round < 2; round++) { // only the first return to the tab after an upload reloads it
            click(R.id.main_bottom2_ll);
            click(R.id.main_bottom1_ll);
            host.run(300);
        }
        assertEquals(asked + 1, server.requests("/ListMoneys.ashx"));
    }

    @Test
    public void levelUpShowsTheDialogWithTheLevelPageAndClosesItself() throws Exception {
        // 1.2 paid gives 120 experience; with the announced level set to 1 below, the earn tab
        // shows the level-up dialog for level 2.
        User u = newUser(1.2); // 120 exp: level 2, 180 short of 300
        synchronized (s) {
            u.upgradedTo = 1;
        }
        openMain(u);
        assertTrue(host.runUntil(5000, () -> ShadowDialog.getLatestDialog() instanceof JiLevelUpDialog));
        JiLevelUpDialog dialog = (JiLevelUpDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(R.id.level_dialog_title_tv)).getText().toString()
                .startsWith("Level up to 2! Bonus 5"));
        // The dialog closes itself after five seconds of the looper's clock, so 5.1 seconds of
        // idling must find it gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
        assertFalse(dialog.isShowing());
        // Shown again to reach its role link, which opens the level page with fun 5 and level,
        // experience and remaining amount in the URL: 2, 120, 180.
        dialog.show();
        dialog.findViewById(R.id.level_dialog_role_tv).performClick();
        Intent page = shadowOf(host.front()).getNextStartedActivity();
        assertEquals(5, page.getIntExtra("fun", -1));
        assertEquals("http://www.sampleapp.example/exp.html?a=2&b=120&c=180", page.getStringExtra("url"));
    }

    @Test
    public void recommendedStripOpensEachItemByType() throws Exception {
        openMain(newUser(0.1));
        ViewGroup strip = host.front().findViewById(R.id.earn_scrollview);
        // The strip's first child holds one view per recommended item; the wait ends when all of
        // the server's items are laid out.
        assertTrue(host.runUntil(5000, () -> strip.getChildCount() > 0
                && ((ViewGroup) strip.getChildAt(0)).getChildCount() == s.recommend.size()));
        assertEquals(View.VISIBLE, host.front().findViewById(R.id.earn_recommend_container_ll).getVisibility());
        ViewGroup items = (ViewGroup) strip.getChildAt(0);
        // Each item is clicked and its intent taken at once, so the host opens none of them and
        // each intent matches its index.
        Intent[] opened = new Intent[items.getChildCount()];
        for (int i = 0; i < opened.length; i++) {
            items.getChildAt(i).performClick();
            opened[i] = started();
        }
        // The seed: 1 download task 102, 3 share task 301, 4 picture task 201, 2 web page.
        assertEquals(JiAppInfoActivity.class.getName(), opened[0].getComponent().getClassName());
        // A download item opens the app info screen with the item's ad id.
        assertEquals(102, opened[0].getExtras().getInt("adid"));
        assertEquals(JiPicWebActivity.class.getName(), opened[1].getComponent().getClassName());
        // A share item opens the picture web screen from 2 with request type 1, carrying a share
        // URL built from uid, item id 301 and lbl 1.
        assertEquals(2, opened[1].getIntExtra("from", 0));
        assertEquals(1, opened[1].getIntExtra("reqtype", 0));
        JiTaskPicAndShareInfoData share = opened[1].getParcelableExtra("picinfo");
        assertEquals("http://data.sampleapp.example/ShareUrl.ashx?uid=" + JiConfig.getProfilesId() + "&aid=301&lbl=1",
                share.getGourl());
        assertEquals(JiPicWebActivity.class.getName(), opened[2].getComponent().getClassName());
        assertEquals(1, opened[2].getIntExtra("from", 0));
        // A picture item opens the same screen from 1; an open item, state 2, gives request type
        // 1.
        assertEquals(1, opened[2].getIntExtra("reqtype", 0)); // state 2, open
        assertEquals(JiWebActivity.class.getName(), opened[3].getComponent().getClassName());
        assertEquals("http://share.adhost.example/event/autumn", opened[3].getStringExtra("url"));
    }

    @Test
    public void breakdownShowsTheFiguresTheChartAndShares() throws Exception {
        // No right-slide money: every figure comes from the credits below.
        User u = newUser();
        double[] byKind = {0.11, 0.22, 0.33, 0.44, 0.55, 0.66, 0.77, 0.88, 0.99};
        synchronized (s) {
            for (int kind = 0; kind < byKind.length; kind++) {
                // One credit of each kind 0 to 8; today's sum is 0.11 + 0.22 + … + 0.99 = 4.95.
                s.credit(u, kind, 1, byKind[kind], "");
            }
            // Backdating the task credit by one day keeps it out of today's 4.95 but in the total:
            // 4.95 + 2.00 = 6.95.
            s.credit(u, JiStubState.K_TASK, 30, 2.0, "Step Counter").time -= 86400000L; // yesterday
        }
        openMain(u);
        assertTrue(showsBalance("6.95"));
        click(R.id.earn_total_view);
        host.run(100);
        assertTrue(host.front() instanceof JiEarnCurrentActivity);
        // Maps each kind index to the breakdown line showing it; index 1 has no line.
        int[] views = {R.id.earn_detail_line1right_tv, 0, R.id.earn_detail_line1left_tv, R.id.earn_detail_line2right_tv,
                R.id.earn_detail_line3right_tv, R.id.earn_detail_line3left_tv, R.id.earn_detail_line2left_tv,
                R.id.earn_detail_line4left_tv, R.id.earn_detail_line4right_tv};
        for (int kind = 0; kind < views.length; kind++) {
            if (views[kind] != 0) { // the left-slide figure has no place on the screen
                // The per-kind figures are totals, so the task line shows its 0.77 plus
                // yesterday's 2.00 as 2.77.
                assertEquals(String.format("%.2f", byKind[kind] + (kind == JiStubState.K_TASK ? 2.0 : 0)), text(views[kind]));
            }
        }
        assertEquals("4.95", text(R.id.earn_detail_today_tv));
        assertTrue(text(R.id.earn_detail_increase_tv).endsWith("%"));
        // The chart's week values are read from a static field: five empty days, then yesterday's
        // 2.0 and today's 4.95.
        List<?> week = ReflectionHelpers.getStaticField(JiEarnInfoCanvas.class, "XLabel");
        assertEquals(Arrays.asList(0.0, 0.0, 0.0, 0.0, 0.0, 2.0, 4.95), new ArrayList<Object>(week));
        host.screenshot(new File("target/earn-breakdown.png")); // draws the chart
        click(R.id.earn_more_btn);
        Intent share = started();
        assertEquals(JiShareActivity.class.getName(), share.getComponent().getClassName());
        // The button opens the share screen with share_from 0.
        assertEquals(0, share.getIntExtra("share_from", -1));
    }

    /** The rows of one page of the history screen: title, money, name and icon. */
    private List<String> rows(int page) {
        FragmentManager fm = ((JiEarnDetailListActivity) host.front()).getSupportFragmentManager();
        // The view pager's fragments are found by the tag the fragment pager adapter gives them,
        // "android:switcher:" plus the pager id and page.
        Fragment f = fm.findFragmentByTag("android:switcher:" + R.id.earn_detail_switch_vp + ":" + page);
        ListView list = f.getView().findViewById(R.id.earn_list_use_lv);
        List<String> rows = new ArrayList<>();
        // Header and footer rows are skipped, so only the adapter's earning rows are rendered and
        // read.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            View icon = row.findViewById(R.id.earn_detail_icon_iv);
            rows.add(((TextView) row.findViewById(R.id.earn_detail_title)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.earn_detail_balance_tv)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.earn_detail_message)).getText() + "|"
                    + (icon.getBackground() == null ? 0 : shadowOf(icon.getBackground()).getCreatedFromResId()));
        }
        return rows;
    }

    @Test
    public void historyShowsTodayAndYesterdayWithTitlesAndIconsBySubType() throws Exception {
        User u = newUser();
        synchronized (s) {
            // Today's credits sum to 0.5 − 0.1 + 0.3 + 0.4 + 0.6 + 0.2 = 1.90; the backdated 0.80
            // makes the balance 2.70.
            s.credit(u, JiStubState.K_RIGHT, 1, 0.5, "");
            s.credit(u, JiStubState.K_LEFT, -1, -0.1, "Cheat");
            s.credit(u, JiStubState.K_SHARE, 22, 0.3, "Ten quick recipes");
            s.credit(u, JiStubState.K_TASK, 305, 0.4, "");
            s.credit(u, JiStubState.K_TASK, 300, 0.6, "");
            s.credit(u, JiStubState.K_EVENT, 63, 0.2, "");
            // Backdated one day, so it lands alone on the second page, the day before.
            s.credit(u, JiStubState.K_TASK, 71, 0.8, "").time -= 86400000L;
        }
        openMain(u);
        assertTrue(showsBalance("2.70"));
        click(R.id.earn_today_view);
        host.run(100);
        assertTrue(host.front() instanceof JiEarnDetailListActivity);
        // Page 0 holds today's six records and page 1 yesterday's one.
        assertTrue(host.runUntil(3000, () -> rows(0).size() == 6 && rows(1).size() == 1));
        String symbol = host.front().getString(R.string.global_symbol);
        // Rows are newest first, the reverse of the crediting order, and title and icon follow the
        // subtype: the last credit, subtype 63, is on top.
        assertEquals(Arrays.asList(
                "Task completion gift|" + symbol + "0.20||" + R.mipmap.earn_gift_item,
                "Download task|" + symbol + "0.60||0", // a wall with no title of its own
                "Offer wall: Qidian|" + symbol + "0.40||" + R.mipmap.task_qi_icon,
                "Shared to WeChat|" + symbol + "0.30|Ten quick recipes|" + R.mipmap.earn_share_item,
                "Penalty|" + symbol + "-0.10|Cheat|" + R.mipmap.level_up_icon,
                "Unlock reward|" + symbol + "0.50||" + R.mipmap.earn_right_item), rows(0));
        assertEquals(Arrays.asList("Picture task|" + symbol + "0.80||" + R.mipmap.task_image_icon), rows(1));
        // Both pages came from the first page of the detail request.
        assertEquals("1", server.lastParams("/ListMoneysDetails.ashx").get("page"));
        assertEquals(View.GONE, host.front().findViewById(R.id.earn_item_no_iv).getVisibility());
    }

    @Test
    public void historyPagesByTenWithLoadMoreAndRefreshes() throws Exception {
        User u = newUser();
        synchronized (s) {
            // Credits of 0.01 up to 0.23, summing to 23 × 24 / 2 / 100 = 2.76.
            for (int i = 1; i <= 23; i++) {
                s.credit(u, JiStubState.K_RIGHT, 1, i / 100.0, "");
            }
        }
        openMain(u);
        assertTrue(showsBalance("2.76"));
        click(R.id.earn_today_view);
        assertTrue(host.runUntil(3000, () -> host.front() instanceof JiEarnDetailListActivity && rows(0).size() == 10));
        ListView list = host.front().findViewById(R.id.earn_list_use_lv);
        // The footer view sits inside the list's last row; its first child is the load-more
        // control.
        View footer = ((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0);
        // Pages of ten: one tap shows 20 rows, the next the last 3, after which the footer hides
        // because the server marks page 3 as the last.
        for (int shown : new int[]{20, 23}) {
            assertEquals(View.VISIBLE, footer.getVisibility());
            footer.performClick();
            assertTrue(host.runUntil(3000, () -> rows(0).size() == shown));
        }
        assertEquals("3", server.lastParams("/ListMoneysDetails.ashx").get("page"));
        assertEquals(View.GONE, footer.getVisibility()); // comp 1: the last page
        // Newest first, so the 23rd row is the first credit, 0.01.
        assertTrue(rows(0).get(22).contains("0.01"));

        int asked = server.requests("/ListMoneysDetails.ashx");
        long t = android.os.SystemClock.uptimeMillis();
        // Down at y 100, moves to 200 and 900, then up (actions 0, 2, 2, 1): a pull down the list,
        // which reloads it from page 1.
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, 0, 100, 100, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, 2, 100, 200, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, 2, 100, 900, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 30, 1, 100, 900, 0));
        // The reload drops the loaded pages and shows the first ten again, with the footer back.
        assertTrue(host.runUntil(3000, () -> rows(0).size() == 10));
        assertEquals(asked + 1, server.requests("/ListMoneysDetails.ashx"));
        assertEquals("1", server.lastParams("/ListMoneysDetails.ashx").get("page"));
        assertEquals(View.VISIBLE, footer.getVisibility());
    }

    @Test
    public void levelLinkTakesTheNextLevelFromTheExpTable() throws Exception {
        User u = newUser();
        openMain(u);
        // Each case sets experience and level and gives the remaining amount expected in the URL,
        // e.g. 420 at level 3 leaves 180, and 61000 at level 21 leaves 0.
        int[][] cases = {{0, 0, 50}, {420, 3, 180}, {600, 4, 400}, {61000, 21, 0}}; // exp, level, to next
        for (int[] c : cases) {
            assertTrue(host.settle(5000)); // a load of the last case still on its way would bring back its URL
            synchronized (s) {
                u.exp = c[0];
                u.level = c[1];
                u.upgradedTo = c[1];
            }
            // Forces the earn tab to reload so it reads the changed level.
            EventBus.getDefault().post(JiMainActivity.FROCEREQ_EARNFRAGMENT);
            String url = "http://www.sampleapp.example/exp.html?a=" + c[1] + "&b=" + c[0] + "&c=" + c[2];
            assertTrue(url, host.runUntil(3000, () -> {
                // Clicked on every step until the level page's URL carries the new figures, since
                // the reload may land after the first click.
                click(R.id.earn_user_level_iv);
                Intent page = started();
                return page != null && page.getIntExtra("fun", -1) == 5 && url.equals(page.getStringExtra("url"));
            }));
        }
    }

    @Test
    public void visitorAndNewUserBranches() throws Exception {
        openMain(null); // the stand-in knows no such user
        // The server does not know the visitor id, so the earn tab's load brings a prompt to log
        // in.
        assertTrue(host.runUntil(3000, () -> "Please log in first".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("Visitor", text(R.id.earn_user_tv));
        click(R.id.earn_total_view); // nothing loaded: no breakdown
        click(R.id.earn_sign_ll);
        click(R.id.earn_award_ll);
        // Check-in and raffle ask for login instead of opening their pages, so no screen was asked
        // for.
        assertTrue(ShadowToast.showedToast(host.front().getString(R.string.earn_login_sign)));
        assertTrue(ShadowToast.showedToast(host.front().getString(R.string.earn_login_award)));
        assertNull(started());
        click(R.id.earn_userinfo_rl);
        // With profile state 0 the user panel offers registration; with state 1 it opens login not
        // in registration mode.
        assertEquals(JiRegisterActivity.class.getName(), started().getComponent().getClassName());
        JiConfig.setProfilesState(1);
        click(R.id.earn_userinfo_rl);
        Intent login = started();
        assertEquals(JiLoginActivity.class.getName(), login.getComponent().getClassName());
        assertFalse(login.getBooleanExtra("reg_mode_key", true));

        // A user who has earned nothing is above nobody: the breakdown shows "--".
        User u = newUser();
        JiConfig.setProfilesId(u.uid);
        EventBus.getDefault().post(JiMainActivity.FROCEREQ_EARNFRAGMENT);
        // Taps the total figure on each step until the reload for the new user has landed and the
        // breakdown opens.
        assertTrue(host.runUntil(3000, () -> host.front() instanceof JiEarnCurrentActivity || tap(R.id.earn_total_view)));
        assertEquals("--", text(R.id.earn_detail_increase_tv));
    }

    @Test
    public void checkInRaffleNewsAndLevelPagesLoadWithTheUidTheStandInReads() throws Exception {
        User u = newUser(0.5);
        openMain(u);
        assertTrue(showsBalance("0.50"));
        // The uid as JiEnDeCode encodes it, which the check-in and raffle pages send in their uid
        // header.
        String token = JiEnDeCode.encode(String.valueOf(u.uid).getBytes());
        // Each row pairs a control on the earn tab with the fun code of the web page it opens.
        int[][] pages = {{R.id.earn_sign_ll, 1}, {R.id.earn_award_ll, 3}, {R.id.earn_news_view, 0}, {R.id.earn_user_level_iv, 5}};
        String[] urls = {"http://data.lockapp.example/UserCheckIn.ashx", "http://data.lockapp.example/UserRaffle.ashx?type=choujiang",
                "http://my.sampleapp.example/notice/m_newsinfolist.htm", "http://www.sampleapp.example/exp.html?a=1&b=50&c=50"};
        for (int i = 0; i < pages.length; i++) {
            click(pages[i][0]);
            host.run(100);
            JiWebActivity web = (JiWebActivity) host.front();
            assertEquals(pages[i][1], web.getIntent().getIntExtra("fun", -1));
            WebView view = web.findViewById(R.id.webview);
            assertEquals(urls[i], shadowOf(view).getLastLoadedUrl());
            Map<String, String> headers = shadowOf(view).getLastAdditionalHttpHeaders();
            // Only the first two pages, check-in and raffle, send the uid header.
            assertEquals(i < 2 ? token : null, headers == null ? null : headers.get("uid"));
            // The bottom bar shows only on the news page, fun 0.
            assertEquals(pages[i][1] == 0 ? View.VISIBLE : View.GONE, web.findViewById(R.id.webview_bottom_layout).getVisibility());
            web.finish();
            host.run(100);
        }

        // Calling the server directly with the same header checks in once, for 0.05, and refuses a
        // second check-in the same day.
        String checkIn = get(urls[0], token);
        assertTrue(checkIn, checkIn.contains("Checked in. You got 0.05."));
        assertTrue(get(urls[0], token).contains("already checked in"));
        // One draw is used by this call, which leaves two.
        assertTrue(get(urls[1], token).contains("Draws left today: 2"));
        synchronized (s) {
            assertTrue(u.checkins.contains(JiStubState.today()));
            assertEquals(Integer.valueOf(1), u.raffles.get(JiStubState.today()));
            // The check-in reward is recorded as the user's latest earning, with the special
            // subtype.
            Earning last = u.earnings.get(u.earnings.size() - 1);
            assertEquals(JiStubState.S_SPECIAL, last.subtype);
        }
        // The news page lists the first configured news item.
        assertTrue(get(urls[2], "").contains(s.config.list("news").get(0).toString()));
    }
}
