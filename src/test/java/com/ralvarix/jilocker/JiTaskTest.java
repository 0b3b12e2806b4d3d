/*
 * Drives the app's task features end to end in Robolectric: the task tab, daily tasks, app
 * download tasks, picture upload tasks, share tasks and the download manager, each checked on
 * screen and in the backend's state. Every test first calls startMain, which fills the server,
 * host and uid fields the helpers read, and leave() closes the screens afterwards. Helpers look up
 * views only in the screen in front and poll with until(), whose conditions return empty or zero
 * while a page is still being built. Tests that change backend data lock server.state(), and tests
 * that add catalog entries remove them in a finally block.
 */
package com.ralvarix.jilocker;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvarix.jilocker.config.JiConfig;
import com.ralvarix.jilocker.data.JiDailyTaskData;
import com.ralvarix.jilocker.data.JiTaskInfoData;
import com.ralvarix.jilocker.data.JiTaskPicAndShareInfoData;
import com.ralvarix.jilocker.server.JiStubJson.Obj;
import com.ralvarix.jilocker.server.JiStubServer;
import com.ralvarix.jilocker.server.JiStubState;
import com.ralvarix.jilocker.ui.activity.JiDailyTaskActivity;
import com.ralvarix.jilocker.ui.activity.JiGuideActivity;
import com.ralvarix.jilocker.ui.activity.JiLockerMainActivity;
import com.ralvarix.jilocker.ui.activity.JiLoginSwitchActivity;
import com.ralvarix.jilocker.ui.activity.JiMainActivity;
import com.ralvarix.jilocker.ui.activity.JiMainTaskActivity;
import com.ralvarix.jilocker.ui.activity.JiPicGalleryActivity;
import com.ralvarix.jilocker.ui.activity.JiShareActivity;
import com.ralvarix.jilocker.ui.activity.JiTaskPicListActivity;
import com.ralvarix.jilocker.ui.activity.JiTaskShareListActivity;
import com.ralvarix.jilocker.ui.activity.JiUploadPicActivity;
import com.ralvarix.jilocker.ui.view.JiCommonItemView;
import com.ralvarix.jilocker.ui.view.JiPollToRefreshListView;
import com.ralvarix.jilocker.utils.JiCommonUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JiTaskTest {
    /**
     * Set by startMain, so every test must call it before using any helper.
     */
    private JiStubServer server;
    private JiHost host;
    /**
     * The profile id the app stored after registration; user() and server.balance use it to reach
     * this user's backend record.
     */
    private int uid;

    /** From the launcher through the guide and "try it" to the main screen, on a device with storage and
     *  no downloads (the app names its folder once per JVM, so other tests' files would still be there). */
    private Activity startMain() throws Exception {
        // Set before launch, so the app sees mounted storage from its first screen.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Deletes the files directly inside the download folder, so download lists and the first
        // entry of host.external() start from nothing.
        for (File f : new File(JiCommonUtils.getApkPath()).listFiles()) {
            f.delete();
        }
        server = JiHost.server();
        host = new JiHost();
        host.launch();
        // This wait uses 8000 ms rather than until()'s 4000 ms because the first start passes the
        // logo screen before the guide appears.
        assertTrue(host.runUntil(8000, () -> host.front() instanceof JiGuideActivity));
        click(R.id.guide_btn_skip);
        assertTrue(until(() -> host.front() instanceof JiLoginSwitchActivity));
        // The new-user button is the "try it" path; it skips any login and leads straight to
        // JiMainActivity.
        click(R.id.login_newuser_btn);
        assertTrue(until(() -> host.front() instanceof JiMainActivity));
        // Read only once the main screen is up, when registration has already stored the id.
        uid = JiConfig.getProfilesId();
        return host.front();
    }

    /** Leaves the app: its screens close, so none of them stays registered on the event bus for later tests. */
    @After
    public void leave() {
        JiHost.closeOpen();
    }

    /** Opens an item of the task tab. */
    private void openTask(int item) {
        // The second bottom tab is the task tab; each 100 ms run lets the tab switch and then the
        // opened screen settle before host.front() is used again.
        click(R.id.main_bottom2_ll);
        host.run(100);
        click(item);
        host.run(100);
    }

    /** Clicks a view of the screen in front; the step lets the next click through (ButterKnife debounces). */
    private void click(int id) {
        // Searches only the screen in front, so an id that is not on that screen gives a
        // NullPointerException here.
        host.front().findViewById(id).performClick();
        host.step();
    }

    private String text(int id) {
        return ((TextView) host.front().findViewById(id)).getText().toString();
    }

    /**
     * Every wait after startup goes through here with a 4000 ms limit; the result is a boolean
     * that callers assert.
     */
    private boolean until(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        return host.runUntil(4000, condition);
    }

    /**
     * Callers that change this record wrap the change in synchronized (server.state()).
     */
    private JiStubState.User user() {
        return server.state().user(uid);
    }

    /** A view of the popup shown last. */
    private View popup(int id) {
        // Robolectric keeps only the most recent popup window, so this must run before another
        // popup opens.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /** The state of a daily task (0 while the list is not in front); a positive id also taps its row. */
    private int daily(int id) {
        ListView lv = (ListView) host.front().findViewById(R.id.new_user_listview);
        // The null checks return 0 while another screen is in front or the adapter is not set yet,
        // so until() can keep polling.
        for (int i = 0; lv != null && lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            JiDailyTaskData d = (JiDailyTaskData) lv.getAdapter().getItem(i);
            // The sign of id picks the mode and Math.abs matches the row: daily(-2) only reads row
            // 2's state, and daily(2) reads it and taps the row.
            if (d.getId() == Math.abs(id)) {
                if (id > 0) {
                    // Passes a null view and the task id as the row id, which is enough for the
                    // list's item listener to act on the row.
                    lv.performItemClick(null, i, id);
                }
                return d.getState();
            }
        }
        return 0;
    }

    /** Leaves the screen in front with its back button. */
    private void back() throws Exception {
        // Kept so the wait ends when any other screen comes in front, whatever its class.
        Activity screen = host.front();
        click(R.id.title_back_ib);
        assertTrue(until(() -> host.front() != screen));
    }

    /** The page of the pager screen in front whose "requesttype" is type. */
    private View page(int type) {
        for (Fragment f : ((FragmentActivity) host.front()).getSupportFragmentManager().getFragments()) {
            // Pages not created yet have no view and are skipped, so the result stays null until
            // the page exists.
            if (f.getArguments() != null && f.getArguments().getInt("requesttype") == type && f.getView() != null) {
                return f.getView();
            }
        }
        return null;
    }

    private JiPollToRefreshListView list(int type) {
        // Null while the page is not built; titles() accepts a null list and returns an empty
        // list.
        return page(type) == null ? null : (JiPollToRefreshListView) page(type).findViewById(R.id.task_use_lv);
    }

    /** The row titles of a download or share task list; position 0 is the list's header. */
    private List<String> titles(ListView lv) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; lv != null && lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            Object o = lv.getAdapter().getItem(i);
            // Only task data objects count, so the header and any other rows drop out; a header
            // plus three tasks gives three titles.
            if (o instanceof JiTaskInfoData || o instanceof JiTaskPicAndShareInfoData) {
                list.add(o instanceof JiTaskInfoData ? ((JiTaskInfoData) o).getTitle()
                        : ((JiTaskPicAndShareInfoData) o).getTitle());
            }
        }
        return list;
    }

    /** Taps "load more" under a list. */
    private void loadMore(ListView lv) {
        ((ViewGroup) lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv)).getChildAt(0).performClick();
    }

    private RecyclerView pics(int type) {
        // Null while the page is not built, which ends the loop in picTitles().
        return page(type) == null ? null : (RecyclerView) page(type).findViewById(R.id.tasklist_rv);
    }

    /** The row titles of a page of the picture task list. */
    private List<String> picTitles(int type) {
        List<String> list = new ArrayList<String>();
        // Reads the child views, so only rows the RecyclerView has laid out are counted.
        for (int i = 0; pics(type) != null && i < pics(type).getChildCount(); i++) {
            list.add(((TextView) pics(type).getChildAt(i).findViewById(R.id.task_doing_title)).getText().toString());
        }
        return list;
    }

    /** An app installed on the device, with its launcher entry. */
    private void install(String pkg) {
        ShadowPackageManager spm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The launcher entry is an activity named pkg + ".Main"; install("com.example.reader")
        // adds com.example.reader.Main.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        spm.addActivityIfNotPresent(main);
        // The MAIN/LAUNCHER filter lets a package manager query for launchable apps find the
        // package, which is how the app can tell it is installed.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        spm.addIntentFilterForActivity(main, filter);
    }

    /** Pictures taken on the device: rows of its image store, with the files written through it. */
    private void storePictures(int n) throws Exception {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        for (int i = 0; i < n; i++) {
            ContentValues row = new ContentValues();
            // Names run from IMG_0.jpg to IMG_(n-1).jpg, so storePictures(3) gives three gallery
            // entries.
            row.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + i + ".jpg");
            row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // The stream is opened on the URI of the inserted row, so the image data is written
            // where the row points.
            OutputStream os = cr.openOutputStream(cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row));
            // A blank 40 by 30 pixel bitmap saved as a JPEG at quality 80 is enough for the
            // gallery to show a picture.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, os);
            os.close();
        }
    }

    /** From the task tab to the upload screen of the first open picture task. */
    private GridView openUpload() throws Exception {
        openTask(R.id.task_uploadpic_view);
        // Page 1 lists two open picture tasks; the first child is "Review a shop", the task the
        // tests link to pic record 201.
        assertTrue(until(() -> picTitles(1).size() == 2));
        pics(1).getChildAt(0).performClick();
        // Waits for the task's detail screen, whose texts show the title followed by the Upload
        // action.
        assertTrue(until(() -> host.texts().contains("Review a shop\nUpload")));
        click(R.id.pic_web_action_btn);
        assertTrue(until(() -> host.front() instanceof JiUploadPicActivity));
        return (GridView) host.front().findViewById(R.id.uppic_show_gv);
    }

    /** Picks pictures in the gallery from the upload screen's add tile and comes back. */
    private void pickInGallery(GridView upload, int... positions) throws Exception {
        // The add tile comes right after the picked pictures, so its position is the number
        // already picked: 0 with none picked, 1 with one.
        upload.performItemClick(null, JiUploadPicActivity.mSelectedImage.size(), 0);
        popup(R.id.pic_popupwindows_photo).performClick();
        // Waits for the grid's adapter as well as the screen, because the grid is filled only
        // after the screen is in front.
        assertTrue(until(() -> host.front() instanceof JiPicGalleryActivity
                && ((GridView) host.front().findViewById(R.id.piclist_gridview)).getAdapter() != null));
        GridView grid = (GridView) host.front().findViewById(R.id.piclist_gridview);
        for (int i : positions) {
            // Item views are built through the adapter instead of taken from the grid's children,
            // so positions that are not laid out can still be picked.
            grid.getAdapter().getView(i, null, grid).findViewById(R.id.piclist_item_image).performClick();
        }
        click(R.id.piclist_total_ok_tv);
        assertTrue(until(() -> host.front() instanceof JiUploadPicActivity));
    }

    /** From the task tab to the detail of the first app task, then its download. Returns the package file. */
    private File downloadFirstApp() throws Exception {
        openTask(R.id.task_main_view);
        // Page type 2 is the to-do list; position 0 is the header, so row 1 is the first app task.
        assertTrue(until(() -> titles(list(2)).size() == 3));
        list(2).performItemClick(null, 1, 0);
        // The detail screen shows the install action with its reward.
        assertTrue(until(() -> host.texts().contains("Install and open  ¥0.75")));
        click(R.id.app_info_download_btn);
        // host.external() records what the app sent outside itself as "action uri" strings; the
        // first entry is the installer's view intent.
        assertTrue(until(() -> !host.external().isEmpty()));
        // Takes the part after the space as a file URI; the next line checks the whole string, so
        // both the action and the file are confirmed.
        File apk = new File(Uri.parse(host.external().get(0).split(" ")[1]).getPath());
        assertEquals(Intent.ACTION_VIEW + " " + Uri.fromFile(apk), host.external().get(0));
        return apk;
    }

    private void markDone(int adid) {
        // Writes under the same lock the tests hold around every other backend change.
        synchronized (server.state()) {
            // Replaces any earlier progress for adid with a fresh record before its state is set.
            user().tasks.put(adid, new JiStubState.TaskProgress());
            // State 2 is what puts the task on the finished tab in the tests below.
            user().tasks.get(adid).state = 2;
        }
    }

    /** Ten more entries in a catalog of the backend, like model: ids 900.., titles "Extra n", counts n. */
    private List<Obj> addExtra(List<Obj> catalog, Obj model) {
        List<Obj> extra = new ArrayList<Obj>();
        for (int i = 0; i < 10; i++) {
            // The model's other fields are copied; for i = 3 the entry gets id 903, title "Extra
            // 3" and number 3.
            extra.add(model.copy().with("id", 900 + i).with("title", "Extra " + i).with("number", i));
        }
        synchronized (server.state()) {
            catalog.addAll(extra);
        }
        // Returned so the test can remove exactly these entries in finally and leave the catalog
        // as it was.
        return extra;
    }

    @Test
    public void taskTabShowsPoolMoneyTipsOfferWallsAndOpensTheTaskScreens() throws Exception {
        Activity main = startMain();
        synchronized (server.state()) {
            // Moves the credit's time back by 86,400,000 ms, one day; both figures checked below
            // must still show 1.25.
            server.state().credit(user(), JiStubState.K_TASK, 30, 1.25, "x").time -= 86400000L;
        }
        click(R.id.main_bottom2_ll);
        assertTrue(until(() -> text(R.id.task_done_today_tv).equals("1.25")));
        assertEquals("¥1.25", text(R.id.task_done_lastmonth_tv));
        // The tips come from the document the start stored, in its order.
        assertEquals("Qidian wall", ((JiCommonItemView) main.findViewById(R.id.task_qidian_view))
                .getItemTipTextView().getText());
        click(R.id.task_share_guomeng_view);
        // This item shows a toast and opens no screen.
        assertEquals("Guomeng offer wall is not available in this build", ShadowToast.getTextOfLatestToast());

        // items[i] and screens[i] pair by index.
        int[] items = {R.id.task_sign_view, R.id.task_main_view, R.id.task_share_view, R.id.task_uploadpic_view};
        Class<?>[] screens = {JiDailyTaskActivity.class, JiMainTaskActivity.class, JiTaskShareListActivity.class,
                JiTaskPicListActivity.class};
        for (int i = 0; i < items.length; i++) {
            click(items[i]);
            final Class<?> screen = screens[i];
            assertTrue(until(() -> screen.isInstance(host.front())));
            back();
            // Back must return to the same main activity instance, not to a new one.
            assertTrue(host.front() == main);
        }
    }

    @Test
    public void dailyTasksClaimAfterRightSlideAndWeChatShare() throws Exception {
        startMain();
        // The user unlocks the lock screen with a right slide.
        host.front().startActivity(new Intent(host.front(), JiLockerMainActivity.class));
        assertTrue(until(() -> host.front() instanceof JiLockerMainActivity));
        View layout = host.front().findViewById(R.id.my_relative_layout);
        // All three events share the down time t and come 50 ms apart.
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            // x goes 10, 160, 310 at y 300: a 300-pixel drag to the right that ends with
            // ACTION_UP.
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 10 + i * 150, 300, 0));
        }
        assertTrue(until(() -> host.front() instanceof JiMainActivity));

        openTask(R.id.task_sign_view);
        // The slide is reported without a tap (first-time type 1), which makes it claimable.
        assertTrue(until(() -> daily(-2) == 2));
        // Checks the parameter of the last reward request the app sent.
        assertEquals("1", server.lastParams("/GetNewOneReward.ashx").get("type"));
        ListView rows = (ListView) host.front().findViewById(R.id.new_user_listview);
        // Claimable rows go first, claimed ones last.
        assertEquals(2, ((JiDailyTaskData) rows.getItemAtPosition(0)).getId());
        // Share to WeChat: the short link, the share, then the claim when WeChat answers.
        daily(1);
        assertTrue(until(() -> daily(-1) == 2));
        // The short link is requested with type 3 before the share happens.
        assertEquals("3", server.lastParams("/GetApkUrl.ashx").get("type"));
        // Claiming moves row 2 from state 2 to state 3.
        daily(2);
        assertTrue(until(() -> daily(-2) == 3));
        daily(1);
        assertTrue(until(() -> daily(-1) == 3));
        // The toast shows only the last claim; the total of 7 below covers the earlier claim as
        // well.
        assertEquals("You got 5 coins", ShadowToast.getTextOfLatestToast());
        assertEquals(7, user().golds);
        assertEquals("7", text(R.id.daily_task_total_icons));
        // The stored right-slide count is back to 0 once the slide reward is claimed.
        assertEquals(0, JiConfig.getDailyTaskRightSlide());
        rows = (ListView) host.front().findViewById(R.id.new_user_listview);
        // Position 7 is the last of the eight rows, where a claimed row must end up after sorting.
        assertEquals(3, ((JiDailyTaskData) rows.getItemAtPosition(7)).getState());
    }

    @Test
    public void dailyTaskRowsLeadToTheirTasks() throws Exception {
        Activity main = startMain();
        openTask(R.id.task_sign_view);
        // Row 8 having a state means the whole list has loaded.
        assertTrue(until(() -> daily(-8) > 0));
        daily(2);
        // Without a right slide, tapping row 2 only shows a toast and opens nothing.
        assertEquals("Slide right on the lock screen first", ShadowToast.getTextOfLatestToast());
        int[] ids = {3, 5, 6, 7};
        Class<?>[] screens = {JiShareActivity.class, JiTaskShareListActivity.class, JiTaskPicListActivity.class,
                JiMainTaskActivity.class};
        for (int i = 0; i < ids.length; i++) {
            final Class<?> screen = screens[i];
            daily(ids[i]);
            assertTrue(until(() -> screen.isInstance(host.front())));
            // finish() returns to the daily list, so each row is tested from the same screen.
            host.front().finish();
            assertTrue(until(() -> host.front() instanceof JiDailyTaskActivity));
        }
        // Share to a friend goes to Moments and is claimed as well.
        daily(4);
        assertTrue(until(() -> daily(-4) == 2));
        assertEquals("4", server.lastParams("/GetNewOneReward.ashx").get("tid"));
        // Exchange a gift: the main screen, on the shop tab.
        daily(8);
        // main is the instance from startMain, still below the daily screen; its fourth tab being
        // selected shows the shop tab is open.
        assertTrue(until(() -> main.findViewById(R.id.main_bottom4_ll).isSelected()));
    }

    @Test
    public void downloadTaskDownloadsInstallsAndLaunchesForTheRoutineReward() throws Exception {
        startMain();
        downloadFirstApp();
        // The installer put the app on the device: the to-do list no longer has it.
        install("com.example.reader");
        back();
        // The reader is gone, so only the two apps not on the device remain on the to-do page.
        assertTrue(until(() -> titles(list(2)).equals(Arrays.asList("Step Counter", "Daily Weather"))));

        // Once the task is done, the finished list opens the app and claims the day's reward.
        markDone(101);
        click(R.id.quest_tabdone_rb);
        // Only task 101 is done, so the finished page holds one row, at position 1 after the
        // header.
        assertTrue(until(() -> titles(list(3)).size() == 1));
        list(3).performItemClick(null, 1, 0);
        // Compares doubles exactly, so the backend's balance must be exactly 0.1 after the routine
        // claim.
        assertTrue(until(() -> server.balance(uid) == 0.1));
        // The second external entry is the launch of the app: ACTION_MAIN with no data URI,
        // recorded as "null".
        assertEquals(Intent.ACTION_MAIN + " null", host.external().get(1));
    }

    @Test
    public void downloadListPagesAndFinishedRowsClaimTheirOwnTask() throws Exception {
        startMain();
        // The copies take the task at index 1 as their model.
        List<Obj> extra = addExtra(server.state().tasks, server.state().tasks.get(1));
        try {
            markDone(101);
            markDone(103);
            openTask(R.id.task_main_view);
            // Page 1 holds ten rows, so the extra entries spill onto page 2.
            assertTrue(until(() -> titles(list(2)).size() == 10));
            loadMore(list(2));
            assertTrue(until(() -> titles(list(2)).size() == 11));
            assertEquals("2", server.lastParams("/ListMiniTasks.ashx").get("page"));
            // Index 10 is the one row added by page 2, the last copy added.
            assertEquals("Extra 9", titles(list(2)).get(10));

            click(R.id.quest_tabdone_rb);
            assertTrue(until(() -> titles(list(3)).equals(Arrays.asList("News Reader", "Daily Weather"))));
            // Not on the device and not downloaded: the row offers the download, then the installer.
            list(3).performItemClick(null, 2, 0);
            ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_positive_btn).performClick();
            assertTrue(until(() -> host.external().size() == 1));
            // The file name joins the title and the task id: "Daily Weather" and 103, with the
            // space written as %20 in the URI.
            assertTrue(host.external().get(0).endsWith("/Daily%20Weather-103.apk"));

            install("com.example.reader");
            install("com.example.weather");
            list(3).performItemClick(null, 1, 0);
            // The first claim brings the balance to 0.1 and the second to 0.15, so each claim must
            // reach the backend in turn.
            assertTrue(until(() -> server.balance(uid) == 0.1));
            list(3).performItemClick(null, 2, 0);
            assertTrue(until(() -> server.balance(uid) == 0.15));
            // Shows that the last routine update came from the tapped row's own task, 103, and not
            // from the first row's.
            assertEquals("103", server.lastParams("/UpdateRoutine.ashx").get("adid"));
        } finally {
            synchronized (server.state()) {
                server.state().tasks.removeAll(extra);
            }
        }
    }

    @Test
    public void pictureTaskUploadsPicturesFromTheGalleryForReview() throws Exception {
        startMain();
        storePictures(3);
        GridView upload = openUpload();
        // Picks gallery positions 0 and 2, so the grid holds two pictures plus the add tile, 3 in
        // all.
        pickInGallery(upload, 0, 2);
        assertEquals(3, upload.getAdapter().getCount());
        click(R.id.uppic_ok_btn);
        // The pictures wait for review, and the screen shows them from the backend.
        assertTrue(until(() -> server.lastParams("/GetStdAlonePic.ashx") != null && upload.getCount() == 2));
        // State 0 on pic record 201 is the waiting-for-review state set by the upload.
        assertEquals(0, server.state().pic(user(), 201).state);
        assertEquals(2, server.state().pic(user(), 201).urls.size());
        assertEquals("Under review", text(R.id.uppic_ok_btn));
        back();
        // The detail screen's action has changed from Upload to viewing the pictures.
        assertTrue(host.texts().contains("View my pictures"));
        back();
        click(R.id.taskpic_tabthree_rb);
        // The uploaded task leaves page 1 for page 3, and only the other task stays on page 1.
        assertTrue(until(() -> picTitles(3).equals(Arrays.asList("Review a shop"))
                && picTitles(1).equals(Arrays.asList("Follow our account"))));
    }

    @Test
    public void pictureTaskTakesAtMostFivePicturesFromCameraAndGallery() throws Exception {
        startMain();
        storePictures(6);
        // Picks left without uploading do not come back on the next visit.
        pickInGallery(openUpload(), 0);
        back();
        click(R.id.pic_web_action_btn);
        assertTrue(until(() -> host.front() instanceof JiUploadPicActivity));
        Activity screen = host.front();
        GridView upload = (GridView) screen.findViewById(R.id.uppic_show_gv);
        // Only the add tile remains, because the earlier pick was not kept.
        assertEquals(1, upload.getAdapter().getCount());
        upload.performItemClick(null, 0, 0);
        popup(R.id.pic_popupwindows_camera).performClick();
        // peek reads the camera intent without starting anything, so the test can play the
        // camera's part.
        ShadowActivity.IntentForResult shot = shadowOf(screen).peekNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The camera writes its picture where it was asked to and answers.
        File photo = new File(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        FileOutputStream os = new FileOutputStream(photo);
        Bitmap.createBitmap(960, 1600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
        os.close();
        // Delivers RESULT_OK for the same intent, as the camera would after writing its file.
        shadowOf(screen).receiveResult(shot.intent, Activity.RESULT_OK, null);
        host.run(100);
        // mSelectedImage is static, so it can be read straight from the class; it holds only the
        // photo's path.
        assertEquals(Arrays.asList(photo.getPath()), JiUploadPicActivity.mSelectedImage);

        // One picture is already picked, and six more would make 7, above the limit of 5.
        pickInGallery(upload, 0, 1, 2, 3, 4, 5);
        assertEquals("At most 5 pictures", ShadowToast.getTextOfLatestToast());
        assertEquals(5, JiUploadPicActivity.mSelectedImage.size());
        // Five pictures and no add tile.
        assertEquals(5, upload.getAdapter().getCount());
        click(R.id.uppic_ok_btn);
        assertTrue(until(() -> server.state().pic(user(), 201).urls.size() == 5));
    }

    @Test
    public void pictureTasksOpenInTheModeOfTheirState() throws Exception {
        startMain();
        synchronized (server.state()) {
            // Record 201 ("Review a shop") gets state 1 with one picture, and 202 ("Follow our
            // account") gets state -1.
            server.state().pic(user(), 201).state = 1;
            server.state().pic(user(), 201).urls.add("http://img.lockscreen.example/img/small_red.png");
            server.state().pic(user(), 202).state = -1;
        }
        openTask(R.id.task_uploadpic_view);
        // With both tasks moved out of the open page, page 1 shows its empty marker.
        assertTrue(until(() -> page(1).findViewById(R.id.task_item_no_iv).getVisibility() == View.VISIBLE));
        click(R.id.taskpic_tabtwo_rb);
        assertTrue(until(() -> picTitles(2).equals(Arrays.asList("Follow our account"))));
        pics(2).getChildAt(0).performClick();
        // The task in state -1 offers another upload.
        assertTrue(until(() -> host.texts().contains("Follow our account\nUpload again")));
        back();
        click(R.id.taskpic_tabfour_rb);
        assertTrue(until(() -> picTitles(4).equals(Arrays.asList("Review a shop"))));
        pics(4).getChildAt(0).performClick();
        assertTrue(until(() -> host.texts().contains("Review a shop\nView my pictures")));
        click(R.id.pic_web_action_btn);
        assertTrue(until(() -> host.front() instanceof JiUploadPicActivity
                && ((GridView) host.front().findViewById(R.id.uppic_show_gv)).getCount() == 1));
        // The screen opened in view mode shows the one stored picture, and its upload button
        // cannot be clicked.
        assertFalse(host.front().findViewById(R.id.uppic_ok_btn).isClickable());
    }

    @Test
    public void shareTaskEarnsThroughTheSharePopup() throws Exception {
        startMain();
        openTask(R.id.task_share_view);
        // Waits for both pages and the time label together, so the later checks start from a fully
        // loaded screen.
        assertTrue(until(() -> titles(list(1)).equals(Arrays.asList("City walk photos"))
                && titles(list(2)).equals(Arrays.asList("Cats of the week", "Quiz: which city are you"))
                && text(R.id.total_transmit_profile).equals("0min")));
        assertTrue(host.texts().contains("Autumn share week\nHot\nFun\n"));
        list(1).performItemClick(null, 1, 0);
        assertTrue(until(() -> host.texts().contains("City walk photos\nShare to earn")));
        click(R.id.pic_web_action_btn);
        // Gives the share popup time to show before its grid is read.
        host.run(200);
        ((GridView) popup(R.id.invite_item_dialog_gv)).performItemClick(null, 0, 0);
        assertTrue(until(() -> host.texts().contains("City walk photos\nShare again")));
        // WeChat (22) for a share task of tab 1.
        assertEquals("122", server.lastParams("/UpdateMoneys.ashx").get("subtype"));
        // A delta of 0 demands exactly 0.3 for the share reward.
        assertEquals(0.3, server.balance(uid), 0);
        back();
        // The label changes from 0min to 30min after the share.
        assertTrue(until(() -> text(R.id.total_transmit_profile).equals("30min")));
        // The tab shared from shows its row again, now shared.
        assertTrue(until(() -> titles(list(1)).equals(Arrays.asList("City walk photos"))
                && ((JiTaskPicAndShareInfoData) list(1).getAdapter().getItem(1)).getState() == 1));
        // The row's number is 86 after the share.
        assertEquals(86, ((JiTaskPicAndShareInfoData) list(1).getAdapter().getItem(1)).getNumber());
    }

    @Test
    public void shareTasksSortAndPage() throws Exception {
        startMain();
        // The copies take the share task at index 1 as their model.
        List<Obj> extra = addExtra(server.state().shareTasks, server.state().shareTasks.get(1));
        try {
            openTask(R.id.task_share_view);
            // The first pinned task is the header; the rest of page 1 are rows.
            assertTrue(until(() -> titles(list(1)).size() == 9));
            assertEquals("City walk photos", titles(list(1)).get(0));
            loadMore(list(1));
            // Loading page 2 brings the rows to 11.
            assertTrue(until(() -> titles(list(1)).size() == 11));
            assertEquals("2", server.lastParams("/ListShareTasks.ashx").get("page"));
            // The week-ranking control reloads the list with order 1, starting again from page 1.
            list(1).getmWeekRankingRl().performClick();
            // The new data's pinned task becomes the header again, so it is not among the rows.
            assertTrue(until(() -> titles(list(1)).size() == 9 && titles(list(1)).get(8).equals("Extra 2")));
            assertEquals("1", server.lastParams("/ListShareTasks.ashx").get("order"));
            assertEquals("City walk photos", titles(list(1)).get(0));
        } finally {
            synchronized (server.state()) {
                server.state().shareTasks.removeAll(extra);
            }
        }
    }

    @Test
    public void myDownloadsListThePackagesToInstallOrDelete() throws Exception {
        startMain();
        File apk = downloadFirstApp();
        // Two backs lead from the task detail and the task list to the main screen.
        back();
        back();
        click(R.id.title_setting_ll);
        host.run(100);
        click(R.id.my_myload_rl);
        // The row shows the package's name, its size of 580 B, and the install prompt.
        assertTrue(until(() -> host.texts().contains("News Reader\n580 B  Tap to install")));
        ((ListView) host.front().findViewById(R.id.down_manager_lv)).performItemClick(null, 0, 0);
        host.run(100);
        // Tapping the row sends the same installer intent as the download did, as the second
        // external entry.
        assertEquals(Intent.ACTION_VIEW + " " + Uri.fromFile(apk), host.external().get(1));

        click(R.id.download_rb_p);
        ListView installers = (ListView) host.front().findViewById(R.id.apk_manager_lv);
        assertEquals(1, installers.getCount());
        // Selects the only package; the OK button then deletes it, which empties the list and
        // removes the file.
        installers.performItemClick(null, 0, 0);
        click(R.id.apk_manager_ok);
        assertEquals(0, installers.getCount());
        assertFalse(apk.exists());
    }
}
