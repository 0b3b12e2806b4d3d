/*
 * Drives the app's sharing, invitation and browser screens end to end through JiHost, with
 * JiStubServer answering every request. Each test first calls start(), which fetches the server,
 * and then visitor() or login(). Next it acts on the front activity with click, type and tap, and
 * checks the server's request counters, last parameters and state. Most checks record a counter
 * before an action and wait for it to rise, because replies arrive while the host runs. The grid,
 * labels and texts helpers read what the popup and lists show. settle() runs after every test so
 * late replies don't land on the next test's screens.
 */
package com.ralvarix.jilocker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ralvarix.jilocker.config.JiConfig;
import com.ralvarix.jilocker.config.JiConsts;
import com.ralvarix.jilocker.data.JiDailyTaskData;
import com.ralvarix.jilocker.data.JiTaskPicAndShareInfoData;
import com.ralvarix.jilocker.provider.JiAppInfoData;
import com.ralvarix.jilocker.server.JiStubJson.Obj;
import com.ralvarix.jilocker.server.JiStubServer;
import com.ralvarix.jilocker.server.JiStubState;
import com.ralvarix.jilocker.ui.activity.JiDailyTaskActivity;
import com.ralvarix.jilocker.ui.activity.JiGuideActivity;
import com.ralvarix.jilocker.ui.activity.JiInviteItemSuccessActivity;
import com.ralvarix.jilocker.ui.activity.JiMainActivity;
import com.ralvarix.jilocker.ui.activity.JiMessageShareActivity;
import com.ralvarix.jilocker.ui.activity.JiPicWebActivity;
import com.ralvarix.jilocker.ui.activity.JiQRCodeActivity;
import com.ralvarix.jilocker.ui.activity.JiShareActivity;
import com.ralvarix.jilocker.ui.activity.JiWebActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing, invitations and the in-app browser. */
@RunWith(RobolectricTestRunner.class)
public class JiShareInviteTest {

    /**
     * A fresh JiHost per test, because JUnit makes a new instance for each test. server stays null
     * until start() runs, so every helper that reads it needs start() first.
     */
    private final JiHost host = new JiHost();
    private JiStubServer server;

    /** Lets replies still under way reach this test's screens rather than the next test's. */
    @After
    public void settle() {
        host.run(300);
        JiHost.closeOpen();
    }

    /** The first start, up to the guide: the device registers and gets its own user. */
    private void start() throws Exception {
        // The server is fetched before launch; the later checks read its request counts, last
        // parameters and state.
        server = JiHost.server();
        host.launch();
        // runUntil gives false after 8000 ms without the guide, and the assertion turns that into
        // a failure rather than a hang.
        assertTrue(host.runUntil(8000, () -> host.front() instanceof JiGuideActivity));
        click(R.id.guide_btn_skip);
    }

    private void visitor() throws Exception {
        start();
        // No wait here: the switch to the main screen must already have happened within the 100 ms
        // that click runs.
        click(R.id.login_newuser_btn);
        assertTrue(host.front() instanceof JiMainActivity);
    }

    /** Signs in as the seeded user 10001 from the screen in front (login switch or register). */
    private void login(int link) throws Exception {
        // The link differs by screen (login switch or register), so the caller passes it. The
        // phone and password must match the server's seeded user 10001.
        click(link);
        type(R.id.login_inputnum_et, "13800138000");
        type(R.id.login_inputpwd_et, "abc123");
        click(R.id.login_login_btn);
        assertTrue(host.runUntil(5000, () -> host.front() instanceof JiMainActivity));
    }

    private void click(int id) {
        // Running the host 100 ms after the click lets posted work and quick replies go through.
        // An id missing from the front screen gives a NullPointerException.
        host.front().findViewById(id).performClick();
        host.run(100);
    }

    private void type(int id, String text) {
        ((EditText) host.front().findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) host.front().findViewById(id)).getText().toString();
    }

    private String texts(int... ids) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) {
            // Joins with one space and no leading space: texts "4" and "¥8" give "4 ¥8". An empty
            // text still adds its separator.
            sb.append(sb.length() > 0 ? " " : "").append(text(id));
        }
        return sb.toString();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The share popup's platform grid. */
    private static GridView grid() {
        // Always the application's most recently shown popup, so it must be called after the step
        // that opens the popup in question.
        return (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.invite_item_dialog_gv);
    }

    private static String labels(GridView grid) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < grid.getCount(); i++) {
            // Each grid item must be a Map; its itemText value is the cell's label.
            sb.append(i > 0 ? " " : "").append(((Map<?, ?>) grid.getItemAtPosition(i)).get("itemText"));
        }
        return sb.toString();
    }

    private void tap(int position) {
        // The position doubles as the item id, and no view is passed.
        grid().performItemClick(null, position, position);
        host.run(100);
    }

    private void cancelPopup() {
        ((View) grid().getParent()).findViewById(R.id.invite_item_dialog_cancel_tv).performClick();
        host.run(100);
    }

    /** The invite tab's share popup, once the own download link is stored. */
    private void invitePopup() throws Exception {
        // main_bottom3_ll is the invite tab. The wait needs both the share screen in front and a
        // non-empty stored link, since the popup is only usable once the link has arrived.
        click(R.id.main_bottom3_ll);
        click(R.id.invite_invite_tv);
        assertTrue(host.runUntil(3000, () -> host.front() instanceof JiShareActivity
                && !JiConfig.getProfilesApkSelfUrl().isEmpty()));
    }

    /** Waits for an earnings upload and checks what it reported. */
    private void assertEarning(int requests, String adidTypeSubtypeMoney) throws Exception {
        // requests is the count taken before the action, and only a newer upload passes. The
        // expected text "1 2 26 0.02" plus the user id reads as adid 1, type 2, subtype 26, money
        // 0.02.
        assertTrue(host.runUntil(3000, () -> server.requests("/UpdateMoneys.ashx") > requests));
        Map<String, String> sent = server.lastParams("/UpdateMoneys.ashx");
        assertEquals(adidTypeSubtypeMoney + " " + JiConfig.getProfilesId(), sent.get("adid") + " "
                + sent.get("type") + " " + sent.get("subtype") + " " + sent.get("money") + " " + sent.get("uid"));
    }

    @Test
    public void inviteShareStoresTheOwnLinkWritesItsCodeAndSharesToWeChat() throws Exception {
        start();
        login(R.id.login_olduser_btn);
        // Counted before the popup so the wait below can require exactly two new link requests:
        // the long link and the short one.
        int links = server.requests("/GetApkUrl.ashx");
        invitePopup();
        // The long link is stored; the short one, for WeChat, is kept by the popup.
        assertEquals(server.state().config.str("apkUrl") + "?cid=800001", JiConfig.getProfilesApkSelfUrl());
        assertTrue(host.runUntil(1000, () -> server.requests("/GetApkUrl.ashx") == links + 2));
        File qr = new File(JiConsts.SELF_APK_QR_CODE_FULL_PATH);
        // The QR image is written to a file after the link arrives, so the test polls for the file
        // and then checks that the saved PNG is 400 pixels wide.
        assertTrue(host.runUntil(2000, qr::isFile));
        byte[] png = Files.readAllBytes(qr.toPath());
        assertEquals(400, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
        assertEquals("WeChat Qzone Weibo QQ Moments SMS QR code", labels(grid()));

        // Cell 0 is the first label, WeChat. Its answer closes the share screen back to the main
        // screen and shows the success toast.
        tap(0);
        assertTrue(host.runUntil(2000, () -> host.front() instanceof JiMainActivity));
        assertEquals(string(R.string.share_success), ShadowToast.getTextOfLatestToast());
    }

    /** A web page's share from the lock screen's web ad: the mended path sends the ad's earnings. */
    @Test
    public void contentShareFromTheBrowserSendsItsEarnings() throws Exception {
        visitor();
        // The browser is opened as the lock screen opens it, with fun 2, the ad's go URL and the
        // ad itself as app_info.
        host.front().startActivity(new Intent(host.front(), JiWebActivity.class).putExtra("fun", 2)
                .putExtra("url", ad(1).getGoUrl()).putExtra("app_info", ad(1)));
        host.run(100);
        click(R.id.title_right_ib);
        // Five cells here, without the SMS and QR cells that the invite popup adds.
        assertEquals("WeChat Qzone Weibo QQ Moments", labels(grid()));
        // Read before the share so the last check can require a rise of exactly 0.02. The 1e-6
        // tolerance absorbs double rounding.
        double balance = server.balance(JiConfig.getProfilesId());
        int requests = server.requests("/UpdateMoneys.ashx");
        tap(3);
        // Subtype 26 for ad 1 shared from cell 3 (QQ).
        assertEarning(requests, "1 2 26 0.02");
        assertTrue(host.runUntil(2000, () -> host.front() instanceof JiWebActivity));
        assertEquals(string(R.string.share_success), ShadowToast.getTextOfLatestToast());
        assertEquals(balance + 0.02, server.balance(JiConfig.getProfilesId()), 1e-6);
    }

    /** An ad of the stand-in as the lock screen holds it. */
    private JiAppInfoData ad(int id) {
        // Copies the fields the lock screen keeps from the server's ad row: mtype becomes the
        // reward type, go the URL, and price is cast to float.
        Obj ad = server.state().find(server.state().ads, "id", id);
        JiAppInfoData data = new JiAppInfoData();
        data.setAdId(id);
        data.setAdType(ad.num("adtype"));
        data.setRewardType(ad.num("mtype"));
        data.setShareType(ad.num("sharetype"));
        data.setGoUrl(ad.str("go"));
        data.setTitle(ad.str("title"));
        data.setTotalRewards((float) ad.dbl("price"));
        return data;
    }

    @Test
    public void taskShareOffersTheTasksPlatformsAndSendsTheShareEarnings() throws Exception {
        visitor();
        // The share task's page, opened as the share-task list's row opens it.
        Obj task = server.state().find(server.state().shareTasks, "id", 303);
        // The task's optional field from the server row becomes the platform mask, as shareTask
        // shows.
        JiTaskPicAndShareInfoData info = task(303, task.str("price"), task.str("optional"));
        info.setLogo(task.str("logo"));
        Bundle extras = new Bundle();
        extras.putParcelable("picinfo", info);
        extras.putInt("reqtype", 1);
        extras.putInt("from", 2);
        extras.putInt("sharetasktype", 2);
        host.front().startActivity(new Intent(host.front(), JiPicWebActivity.class).putExtras(extras));
        host.run(100);
        click(R.id.pic_web_action_btn);
        // Three cells, so tap(1) below picks the second, Weibo.
        assertEquals("Qzone Weibo QQ", labels(grid()));
        // The task's icon must be saved at TMP_ICON_IMG_FULL_PATH before the tap, so the test
        // waits for the file.
        assertTrue(host.runUntil(2000, () -> new File(JiConsts.TMP_ICON_IMG_FULL_PATH).isFile()));

        int requests = server.requests("/UpdateMoneys.ashx");
        tap(1);
        // Subtype 223 follows the rule in taskSharePlatformMaskAndSubTypes: 2 × 100 for the task's
        // platform plus 23 for Weibo.
        assertEarning(requests, "303 2 223 0.2");
        assertEquals(string(R.string.share_success), ShadowToast.getTextOfLatestToast());
        // The server records task 303 as shared for this user.
        assertTrue(server.state().user(JiConfig.getProfilesId()).shared.contains(303));
        cancelPopup();
        // After the share and the popup's cancel, the action button reads share-again.
        assertEquals(string(R.string.screens_share_again), text(R.id.pic_web_action_btn));
    }

    /**
     * Builds share-task data with a fixed title and a go URL ending in the id. price and mask are
     * passed on as strings.
     */
    private static JiTaskPicAndShareInfoData task(int id, String price, String mask) {
        JiTaskPicAndShareInfoData info = new JiTaskPicAndShareInfoData();
        info.setId(id);
        info.setTitle("Task " + id);
        info.setGourl("http://data.share-host.example/ShareUrl.ashx?aid=" + id);
        info.setPrice(price);
        info.setOptional(mask);
        return info;
    }

    @Test
    public void directShareFromTheDailyTaskAndTheLockScreen() throws Exception {
        visitor();
        click(R.id.earn_quick_ll);
        ListView tasks = (ListView) host.front().findViewById(R.id.new_user_listview);
        assertTrue(host.runUntil(2000, () -> tasks.getAdapter() != null && tasks.getAdapter().getCount() > 0));
        int position = 0;
        // Walks the adapter to the task with id 1. getItem fails past the end if no such task is
        // listed, since only a non-empty list was awaited.
        while (((JiDailyTaskData) tasks.getAdapter().getItem(position)).getId() != 1) {
            position++;
        }
        // Both counts are taken before the click so the waits below see only this task's claim and
        // the list's reload.
        int claims = server.requests("/GetNewOneReward.ashx");
        int loads = server.requests("/GetNewOneTask.ashx");
        tasks.performItemClick(tasks.getChildAt(position), position, position);
        // No popup: WeChat answers, and its answer goes back to the daily task, which reports the task done.
        assertTrue(host.runUntil(3000, () -> server.requests("/GetNewOneReward.ashx") > claims));
        Map<String, String> claim = server.lastParams("/GetNewOneReward.ashx");
        // The claim names task 1 with type 1.
        assertEquals("1 1", claim.get("tid") + " " + claim.get("type"));
        assertTrue(host.runUntil(2000, () -> server.requests("/GetNewOneTask.ashx") > loads));
        assertTrue(host.front() instanceof JiDailyTaskActivity);

        // A share ad slid open on the lock screen: to Moments at once.
        int requests = server.requests("/UpdateMoneys.ashx");
        // share_from 6 shares at once with no popup to tap. Ad 3 gives subtype 21 (Moments) with
        // money 0.05.
        host.front().startActivity(new Intent(host.front(), JiShareActivity.class).putExtra("share_from", 6)
                .putExtra("share_data", ad(3)));
        assertEarning(requests, "3 2 21 0.05");
        // The share screen closes, leaving the daily task screen in front.
        assertTrue(host.runUntil(1000, () -> host.front() instanceof JiDailyTaskActivity));
        assertEquals(string(R.string.share_success), ShadowToast.getTextOfLatestToast());
    }

    /** The device's contacts, as the contacts provider answers the phone query. */
    public static class JiContacts extends ContentProvider {
        /**
         * Rows are display name, sort key and number. They include a number with spaces, a name
         * made only of digits, and one-digit numbers.
         */
        static final String[][] ROWS = {{"Wang Fang", "wang fang", "139 0000 1111"}, {"Anna", "anna", "13700002222"},
                {"Bob", "bob", "13600003333"}, {"110", "110", "110"}, {"Ben", "ben", "13500004444"},
                {"Chen", "chen", "1"}, {"Dai", "dai", "2"}, {"Fan", "fan", "3"}, {"Gao", "gao", "4"},
                {"Hu", "hu", "5"}, {"Li", "li", "6"}, {"Ma Li", "ma li", "13800005555"}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Sorting a copy leaves ROWS in its written order. By sort key, "110" comes first
            // because digits sort before letters, and "wang fang" comes last.
            String[][] rows = ROWS.clone();
            Arrays.sort(rows, (x, y) -> x[1].compareTo(y[1]));
            // Every query gets these three columns in this order, whatever projection, selection
            // or sort order it asks for.
            MatrixCursor cursor = new MatrixCursor(new String[]{Phone.DISPLAY_NAME, Phone.SORT_KEY_PRIMARY, Phone.NUMBER});
            for (String[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        // Nothing else is asked of the contacts here.
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void smsInvitePicksContactsByLetterAndSendsTheInviteText() throws Exception {
        visitor();
        // Without access to contacts the screen can only be left.
        invitePopup();
        // Cell 5 is SMS. With no contacts provider registered yet, a dialog appears, and its
        // positive button only leaves for the main screen.
        tap(5);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_positive_btn).performClick();
        host.run(100);
        assertTrue(host.front() instanceof JiMainActivity);

        // Registering the provider under the contacts authority lets the second try reach the SMS
        // screen.
        Robolectric.setupContentProvider(JiContacts.class, ContactsContract.AUTHORITY);
        invitePopup();
        tap(5);
        Activity sms = host.front();
        assertTrue(sms instanceof JiMessageShareActivity);
        ListView list = (ListView) sms.findViewById(R.id.id_contact_list);
        assertTrue(host.runUntil(2000, () -> list.getChildCount() > 4));
        // The digit-only name falls under a "#" header, and each letter header appears once above
        // its group.
        assertEquals("#\n110\n110\nA\nAnna\n13700002222\nB\nBen\n13500004444\nBob\n13600003333\n",
                texts(list, 0, 4));
        click(R.id.id_invite_btn);
        assertEquals(string(R.string.msg_invite_unselect_tip), ShadowToast.getTextOfLatestToast());

        View bar = sms.findViewById(R.id.id_sider_bar);
        // The touch lands at 22.5/27 of the bar's height, the middle of the 23rd of 27 equal
        // bands.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, bar.getHeight() * 22.5f / 27, 0));
        host.run(100);
        assertEquals(11, list.getLastVisiblePosition());
        int last = list.getChildCount() - 1;
        // The number is shown without its spaces: "139 0000 1111" becomes 13900001111.
        assertEquals("W\nWang Fang\n13900001111\n", texts(list, last, last + 1));

        // Adapter positions count contacts only, not headers: sorted, position 11 is Wang Fang and
        // position 10 is Ma Li.
        list.performItemClick(list.getChildAt(last), 11, 11);
        list.performItemClick(list.getChildAt(last - 1), 10, 10);
        // With those two contacts picked, the label reads 4 followed by the unit.
        assertEquals("4" + string(R.string.msg_invite_profile_unit), text(R.id.id_hope_profile));
        click(R.id.id_invite_btn);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String invite = string(R.string.invite_share_sms_content) + JiConfig.getProfilesApkSelfUrl();
        assertEquals(invite, ((TextView) dialog.findViewById(R.id.dialog_desc_tv)).getText().toString());
        dialog.findViewById(R.id.dialog_positive_btn).performClick();
        Intent intent = shadowOf(sms).getNextStartedActivity();
        // Numbers are joined with ';' in the order they were picked, spaces removed.
        assertEquals(Intent.ACTION_SENDTO + " smsto:13900001111;13800005555", intent.getAction() + " "
                + intent.getDataString());
        assertEquals(invite, intent.getStringExtra("sms_body"));
        // Sending finishes the SMS screen.
        assertTrue(sms.isFinishing());
    }

    @Test
    public void qrCodeScreenShowsTheStoredLink() throws Exception {
        visitor();
        invitePopup();
        // Cell 6 is the QR code.
        tap(6);
        ImageView image = (ImageView) host.front().findViewById(R.id.share_qrcode_iv);
        assertTrue(host.front() instanceof JiQRCodeActivity);
        assertTrue(host.runUntil(3000, () -> image.getDrawable() != null));
        Bitmap code = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        // The shown bitmap is decoded with ZXing, and its text must equal the stored link.
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        assertEquals(JiConfig.getProfilesApkSelfUrl(), new QRCodeReader().decode(new BinaryBitmap(
                new HybridBinarizer(new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText());

        // Tapping the code's layout closes the screen back to the main screen.
        click(R.id.qrcode_rl);
        assertTrue(host.front() instanceof JiMainActivity);
    }

    @Test
    public void inviteTabShowsCountsAndCodeAndOpensItsPages() throws Exception {
        start();
        login(R.id.login_olduser_btn);
        click(R.id.main_bottom3_ll);
        // The code text is polled because it fills in only after the invite tab's reply.
        assertTrue(host.runUntil(3000, () -> "800001".equals(text(R.id.invite_invite_code_tv))));
        int confirmed = 0, pending = 0;
        double earned = 0;
        // The invitee and earning lists are read under the state's lock so they are not read while
        // they change.
        synchronized (server.state()) {
            for (JiStubState.User friend : server.state().invitees(10001)) {
                // Assumes inviteState is 0 or 1: three friends, two of them confirmed, give
                // confirmed 2 and pending 1.
                confirmed += friend.inviteState;
                pending += 1 - friend.inviteState;
            }
            for (JiStubState.Earning e : server.state().user(10001).earnings) {
                // Only friend earnings (K_FRIEND) count toward the invite earnings line.
                earned += e.kind == JiStubState.K_FRIEND ? e.money : 0;
            }
        }
        String friends = string(R.string.invite_person);
        // Each friend is worth 2.0, and the total is 2 × confirmed plus friend earnings. With
        // confirmed 2, pending 1 and earned 0.5, it reads 2, ¥4.0000, 1, ¥2.0000, ¥0.5000, 4.5000,
        // 3.
        assertEquals(String.format("%d%s ¥%.4f %d%s ¥%.4f ¥%.4f %.4f %d", confirmed, friends, 2.0 * confirmed,
                pending, friends, 2.0 * pending, earned, 2 * confirmed + earned, confirmed + pending),
                texts(R.id.invite_get_friend_num_tv, R.id.invite_get_money_invite_tv, R.id.invite_friend_number_wait_tv,
                        R.id.invite_get_money_invite_wait_tv, R.id.invite_invite_earn_get_tv,
                        R.id.invite_getallmoney_tv, R.id.invite_friend_number_tv));

        click(R.id.invite_invite_code_ll);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("800001", ((TextView) dialog.findViewById(R.id.dialog_desc_tv)).getText().toString());
        // The negative button copies the code to the clipboard and shows the copy toast.
        dialog.findViewById(R.id.dialog_update_negative_btn).performClick();
        ClipboardManager clipboard = (ClipboardManager) host.front().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("800001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(string(R.string.invite_code_copy_tip), ShadowToast.getTextOfLatestToast());

        // How to share: the invite page of the own code, to WeChat and Moments alone.
        click(R.id.invite_invite_code_ll);
        // This time the positive button opens a share popup with two cells; tap(1) is Moments.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_positive_btn).performClick();
        host.run(100);
        assertEquals("WeChat Moments", labels(grid()));
        tap(1);
        assertTrue(host.runUntil(2000, () -> host.front() instanceof JiMainActivity));
        assertEquals(string(R.string.share_success), ShadowToast.getTextOfLatestToast());

        click(R.id.invite_invite_earn_list_ll);
        // The ranking page opens with the browser's bottom bar hidden.
        assertEquals("http://rank.invite-share.example/locker/top20.html", loadedUrl());
        assertEquals(View.GONE, host.front().findViewById(R.id.webview_bottom_layout).getVisibility());
        click(R.id.title_left_ib);
        click(R.id.invite_invite_secret);
        assertTrue(loadedUrl().startsWith("http://mp.weixin.qq.com/s?"));
    }

    private String loadedUrl() {
        // Fails unless the browser is in front. The URL comes from Robolectric's record of the
        // last load.
        assertTrue(host.front() instanceof JiWebActivity);
        return shadowOf((WebView) host.front().findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void invitedFriendsListShowsAFriendWhoRegisteredWithTheCode() throws Exception {
        start();
        String phone = "15900000009";
        // Registers a new phone with the SMS code the server issued and invite code 800001. The
        // 200 ms run lets the code request's reply reach the screen first.
        click(R.id.register_newuser_btn);
        type(R.id.register_one_et, phone);
        click(R.id.register_getcode_sms_btn);
        assertTrue(host.runUntil(2000, () -> server.lastSmsCode(phone) != null));
        host.run(200);
        type(R.id.register_two_et, server.lastSmsCode(phone));
        type(R.id.register_three_et, "800001");
        ((CheckBox) host.front().findViewById(R.id.register_protocol_cb)).setChecked(true);
        click(R.id.register_ok_btn);
        // The new user must end up with 10001 as upid, the owner of code 800001.
        assertTrue(host.runUntil(2000, () -> server.user(phone) != null && server.user(phone).upid == 10001));

        // The inviter signs in on this phone.
        login(R.id.regist_login_tv);
        click(R.id.main_bottom3_ll);
        click(R.id.invite_invite_friend_num_ll);
        assertTrue(host.front() instanceof JiInviteItemSuccessActivity);
        ListView list = (ListView) host.front().findViewById(R.id.invite_sucindir_getmoney_lv);
        // The server's invitee count sets the minimum rows, so the list must show at least that
        // many before the checks.
        int count = server.state().invitees(10001).size();
        assertTrue(host.runUntil(2000, () -> list.getAdapter() != null && list.getAdapter().getCount() >= count));
        // The newest first; the sign-up reward confirms the invite at once, the seeded 13700137000 has not
        // earned enough yet.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The row at child 1, just after the header, is the new friend: today's date, the phone
        // masked to its first three and last four digits, 2.00 and the confirmed label.
        assertEquals(today + "\n159****0009\n2.00\n" + string(R.string.invite_success_ok) + "\n", texts(list, 1, 2));
        assertTrue(texts(list, 0, list.getChildCount()).contains("137****7000\n2.00\n"
                + string(R.string.invite_success_predict)));

        // Friends of friends: no money column.
        click(R.id.invite_success_rb_p);
        ViewPager pager = (ViewPager) host.front().findViewById(R.id.invite_success_switch_vp);
        ListView second = (ListView) pager.getChildAt(1).findViewById(R.id.invite_sucindir_getmoney_lv);
        assertTrue(host.runUntil(2000, () -> second.getChildCount() > 1));
        assertTrue(texts(second, 0, second.getChildCount()).matches("(?s).*\\d{4}-\\d\\d-\\d\\d\n136\\*{4}6000\n.*"));
    }

    @Test
    public void browserLoadsNavigatesHidesItsBarsAndRunsItsJsBridge() throws Exception {
        visitor();
        Activity main = host.front();
        click(R.id.main_bottom3_ll);
        click(R.id.invite_invite_secret);
        Activity page = host.front();
        String first = loadedUrl();
        WebView web = (WebView) page.findViewById(R.id.webview);
        ShadowWebView engine = shadowOf(web);

        // The engine loads the page, then the user follows a link.
        engine.pushEntryToHistory(first);
        engine.getWebChromeClient().onProgressChanged(web, 50);
        assertEquals(View.VISIBLE, page.findViewById(R.id.webProgress_pb).getVisibility());
        engine.getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, page.findViewById(R.id.webProgress_pb).getVisibility());
        String second = "http://www.maker.example/m_partner.htm";
        // false means the WebView opens the link itself rather than the app taking it over.
        assertFalse(engine.getWebViewClient().shouldOverrideUrlLoading(web, second));
        engine.pushEntryToHistory(second);
        engine.getWebChromeClient().onProgressChanged(web, 100);

        click(R.id.webview_back_tv);
        assertEquals(first, web.getOriginalUrl());
        click(R.id.webview_forward_tv);
        assertEquals(second, web.getOriginalUrl());
        click(R.id.webview_refresh_tv);
        assertEquals(second, engine.getLastLoadedUrl());
        click(R.id.webview_link_tv);
        // host.external() records external launches as "action url"; the last one must be the
        // current page.
        assertEquals(Intent.ACTION_VIEW + " " + second, host.external().get(host.external().size() - 1));

        // Scrolling the page down hides the bars, scrolling back shows them.
        View bars = page.findViewById(R.id.webview_bottom_layout);
        // A finger moving up, from y 400 to 300, scrolls the page down and hides both bars. Moving
        // back down shows the bottom bar again.
        drag(web, 400, 300);
        assertEquals(View.GONE, bars.getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.webview_title_layout).getVisibility());
        drag(web, 300, 400);
        assertEquals(View.VISIBLE, bars.getVisibility());

        ConnectivityManager cm = (ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // Without an active network, the offline button shows the offline layout and the
        // no-network toast. Once the network is restored, the same button hides the layout.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(R.id.webview_off_line_iv);
        assertEquals(View.VISIBLE, page.findViewById(R.id.webview_off_line_ll).getVisibility());
        assertEquals(string(R.string.global_net_invalid), ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(network);
        click(R.id.webview_off_line_iv);
        assertEquals(View.GONE, page.findViewById(R.id.webview_off_line_ll).getVisibility());

        // The page's script calls the bridge.
        Object client = engine.getJavascriptInterface("client");
        // gotoInvite opens the full seven-cell invite popup over the page, and cancelling leaves
        // the page in front.
        js(client, "gotoInvite");
        assertEquals(7, grid().getCount());
        cancelPopup();
        assertTrue(host.front() == page);

        int requests = server.requests("/UpdateMoneys.ashx");
        // An article share offers two cells and, unlike ad and task shares, sends no earnings.
        js(client, "getArticleId", "42", "Ten quick recipes", "http://img.adfeed.example/img/icon_green.png");
        assertEquals("WeChat Moments", labels(grid()));
        tap(0);
        assertTrue(host.runUntil(2000, () -> host.front() == page));
        assertEquals(string(R.string.share_success), ShadowToast.getTextOfLatestToast());
        // An article share (task_type 1) reports no earnings.
        assertEquals(requests, server.requests("/UpdateMoneys.ashx"));

        js(client, "gotoShop");
        assertTrue(host.front() instanceof JiMainActivity);
        // gotoShop goes back to the main screen with its fourth tab selected.
        assertTrue(main.findViewById(R.id.main_bottom4_ll).isSelected());
    }

    private void drag(View view, float from, float to) {
        // One gesture at x 100: down at time 0, move at 10, up at 20. The host then runs 100 ms so
        // the bars can react.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, from, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, to, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, to, 0));
        host.run(100);
    }

    /** Calls the bridge object as the page's script does. */
    private void js(Object client, String name, String... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        // Looks up a method with as many String parameters as args given; any other shape throws
        // NoSuchMethodException. The annotation check matches what WebView requires before script
        // may call a method.
        Method method = client.getClass().getMethod(name, types);
        assertTrue(method.isAnnotationPresent(JavascriptInterface.class));
        method.setAccessible(true);
        method.invoke(client, (Object[]) args);
        host.run(200);
    }

    /** Shares a task as its page asks for it and returns the sub-type of the earnings sent. */
    private String shareTask(String mask, int platform, int position) throws Exception {
        Bundle extras = new Bundle();
        extras.putParcelable("share_data", task(301, "0.30", mask));
        extras.putInt("share_platform", platform);
        host.front().startActivity(new Intent(host.front(), JiShareActivity.class).putExtra("share_from", 3)
                .putExtras(extras));
        host.run(100);
        Activity share = host.front();
        int requests = server.requests("/UpdateMoneys.ashx");
        tap(position);
        assertTrue(host.runUntil(3000, () -> server.requests("/UpdateMoneys.ashx") > requests));
        // The popup is cancelled only when the share screen has not already closed itself.
        if (!share.isFinishing()) {
            // Weibo answers while the popup stays open.
            cancelPopup();
        }
        assertTrue(host.runUntil(2000, () -> host.front() instanceof JiMainActivity));
        return server.lastParams("/UpdateMoneys.ashx").get("subtype");
    }

    @Test
    public void taskSharePlatformMaskAndSubTypes() throws Exception {
        visitor();
        // 21 Moments, 22 WeChat, 23 Weibo, 24 Qzone, 25 QQ, plus 100 times the task's platform.
        assertEquals("22", shareTask("", 0, 0));
        assertEquals("324", shareTask("", 3, 1));
        assertEquals("123", shareTask("", 1, 2));
        assertEquals("225", shareTask("", 2, 3));
        assertEquals("221", shareTask("", 2, 4));
        // The mask keeps WeChat, Qzone, Weibo, QQ, Moments by '1'; a cell maps back to its platform.
        assertEquals("221", shareTask("10101", 2, 2));
        assertEquals("223", shareTask("00100", 2, 0));
        // Any other length shows all five.
        assertEquals("224", shareTask("0100", 2, 1));
    }

    @Test
    public void invitedFriendsPageByTenWithMaskedPhones() throws Exception {
        visitor();
        Set<String> masked = new HashSet<>();
        synchronized (server.state()) {
            for (int i = 1; i <= 12; i++) {
                JiStubState.User friend = server.state().newUser();
                // An 11-digit phone from the user id's last four digits and i: id 10005 with i 3
                // gives 15700050003, masked as 157****0003.
                friend.phone = String.format("157%04d%04d", JiConfig.getProfilesId() % 10000, i);
                friend.upid = JiConfig.getProfilesId();
                masked.add(friend.phone.substring(0, 3) + "****" + friend.phone.substring(7));
            }
        }
        click(R.id.main_bottom3_ll);
        click(R.id.invite_invite_friend_num_ll);
        ListView list = (ListView) host.front().findViewById(R.id.invite_sucindir_getmoney_lv);
        // The header, ten rows and the load-more footer.
        assertTrue(host.runUntil(2000, () -> list.getAdapter() != null && list.getAdapter().getCount() == 12));
        // The footer sits at position 11, and its first child is the load-more button.
        View more = ((ViewGroup) list.getAdapter().getView(11, null, list)).getChildAt(0);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        // After the second page, 14 = header + twelve rows + footer, and the button hides because
        // nothing more remains.
        assertTrue(host.runUntil(2000, () -> list.getAdapter().getCount() == 14));
        assertEquals(View.GONE, more.getVisibility());

        Set<String> shown = new HashSet<>();
        // Positions 1 to 12 are the friend rows, between the header and the footer.
        for (int i = 1; i <= 12; i++) {
            View row = list.getAdapter().getView(i, null, list);
            shown.add(((TextView) row.findViewById(R.id.invite_success_phonenum)).getText().toString());
        }
        assertEquals(masked, shown);
    }

    /**
     * Depth-first over the children from index from up to but not including to; nested groups are
     * walked in full. Each visible, non-empty TextView adds its text and a newline, and hidden or
     * empty ones add nothing.
     */
    private static String texts(ViewGroup group, int from, int to) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < to; i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && child.getVisibility() == View.VISIBLE && ((TextView) child).length() > 0) {
                sb.append(((TextView) child).getText()).append('\n');
            } else if (child instanceof ViewGroup) {
                sb.append(texts((ViewGroup) child, 0, ((ViewGroup) child).getChildCount()));
            }
        }
        return sb.toString();
    }
}
