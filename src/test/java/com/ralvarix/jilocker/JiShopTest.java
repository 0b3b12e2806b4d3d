/*
 * Robolectric tests that drive the shop tab of the app's main screen against a stub server whose
 * shared state holds users, devices, products, banners and orders. Most tests start with openShop,
 * which creates a fresh user and device in that state and sets JiConfig before launching through
 * JiHost. Every step clicks or types on real views, then lets the host run for a while, and any
 * check that waits on a load polls with host.runUntil. Reads and writes of server state happen
 * under its lock, and tests that change products restore them in a finally block.
 */
package com.ralvarix.jilocker;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvarix.jilocker.config.JiConfig;
import com.ralvarix.jilocker.data.JiExchangeListData;
import com.ralvarix.jilocker.data.JiShopListInfoData;
import com.ralvarix.jilocker.provider.JiAppInfoData;
import com.ralvarix.jilocker.server.JiStubJson.Obj;
import com.ralvarix.jilocker.server.JiStubServer;
import com.ralvarix.jilocker.server.JiStubState;
import com.ralvarix.jilocker.ui.activity.JiExchangeActivity;
import com.ralvarix.jilocker.ui.activity.JiExchangeNotesActivity;
import com.ralvarix.jilocker.ui.activity.JiMainActivity;
import com.ralvarix.jilocker.ui.activity.JiShareActivity;
import com.ralvarix.jilocker.ui.activity.JiShopDetailInfoActivity;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static android.content.Context.CLIPBOARD_SERVICE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class JiShopTest {

    /**
     * Runs after each test, whether it passed or failed, so a test's launched app is handed to
     * JiHost.closeOpen before the next test launches its own.
     */
    @After
    public void closeApp() {
        JiHost.closeOpen();
    }

    /**
     * Set by openShop, or directly by tests that need the server before launch; the helpers read
     * products and orders through it.
     */
    private JiStubServer server;
    private JiHost host;
    /**
     * The JiMainActivity that was in front once launch finished; the shop list and tab helpers
     * read from it.
     */
    private Activity main;

    @Test
    public void shopTabShowsBannersAndTheListOfEachTab() throws Exception {
        // A balance of 50 is enough here, since this test buys nothing.
        openShop(50);
        // The banner container's first child is the ViewPager, so its adapter count is the number
        // of slides.
        ViewPager slides = (ViewPager) ((ViewGroup) main.findViewById(R.id.shop_picslide_vp)).getChildAt(0);
        assertEquals(server.state().banners.size(), slides.getAdapter().getCount());
        // This is list equality, so the on-screen rows of tab 1 must match the server's type-1
        // products in count and in order.
        assertEquals(titles(1), titles(list()));

        // The list is at its top, so a drag up pushes the banner away; once the list reports it left its
        // top, a drag down is the list's.
        ViewGroup header = (ViewGroup) main.findViewById(R.id.drag_layout);
        // Top of the part below the banner before any drag; the assertion below needs it above 0,
        // meaning the banner still takes space.
        int top = header.getChildAt(1).getTop();
        // Upward drag of 150 px, from y 300 to y 150, delivered through the drag helper's five
        // move steps.
        drag(header, 300, 150);
        assertTrue(top > 0 && header.getChildAt(1).getTop() == 0);
        // Per the comment above, posting false reports that the list has left its top, so the next
        // downward drag must leave the layout collapsed at 0.
        EventBus.getDefault().post(false);
        drag(header, 150, 300);
        assertEquals(0, header.getChildAt(1).getTop());
        // Posting true reports the list back at its top, so the same downward drag now restores
        // the original top.
        EventBus.getDefault().post(true);
        drag(header, 150, 300);
        assertEquals(top, header.getChildAt(1).getTop());

        openTab(2);
        // openTab(2) had moved the shop pager to another page; the assertion below expects it back
        // on page 0 after the fourth icon opens the records screen.
        click(main, R.id.shop_tab_four_iv);
        assertTrue(host.front() instanceof JiExchangeNotesActivity);
        assertEquals(0, ((ViewPager) main.findViewById(R.id.shop_switch_vp)).getCurrentItem());
        host.front().finish();
        // Lets the finish complete so the main screen is in front again before its banner is
        // clicked.
        host.run(300);

        // A banner opens its product.
        slides.getChildAt(0).performClick();
        host.run(300);
        Activity detail = host.front();
        assertTrue(detail instanceof JiShopDetailInfoActivity);
        String title = product(server.state().banners.get(0).num("pid")).str("title");
        // The detail screen fills its name after an asynchronous load, so the title is polled for
        // up to 3000 ms.
        assertTrue(host.runUntil(3000, () -> text(detail, R.id.id_good_name).equals(title)));
    }

    @Test
    public void aVisitorIsToldToLogIn() throws Exception {
        // Unlike openShop, no user or device is created, and login mode is 0, the case this test
        // treats as a visitor.
        server = JiHost.server();
        JiConfig.setMainGuideState(1);
        JiConfig.setLoginMode(0);
        host = new JiHost();
        host.launch();
        // Launch is given 8000 ms, longer than the 3000 ms used for later loads.
        assertTrue(host.runUntil(8000, () -> host.front() instanceof JiMainActivity));
        main = host.front();
        click(main, R.id.main_bottom4_ll);
        assertTrue(host.runUntil(3000, () -> titles(1).equals(titles(list()))));
        clickRow(list(), "Movie voucher");
        // The row click opens nothing: main stays in front and only the not-logged-in toast
        // appears.
        assertTrue(host.front() == main);
        assertEquals(main.getString(R.string.global_unLogin), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void goodsNeedAnAddressAndTheOrderLowersStockAndBalance() throws Exception {
        JiStubState.User u = openShop(100);
        Obj umbrella = product("Umbrella");
        // Obj is the server's live product, so its "yx" count changes with the order; it is read
        // here so the later check can add the count bought.
        int exchanged = umbrella.num("yx");
        Activity detail = openProduct("Umbrella");
        assertEquals(detail.getString(R.string.shop_prod_to_write_address_tip), text(detail, R.id.id_good_address));
        click(detail, R.id.id_good_purchase_tv);
        // Purchasing with no address only shows a toast; the form is not opened.
        assertEquals(detail.getString(R.string.shop_prod_no_write_address_tip), ShadowToast.getTextOfLatestToast());

        // No address yet: the row opens the editor, and the new one comes back as the default.
        click(detail, R.id.id_good_address_layout);
        Activity editor = host.front();
        type(editor, R.id.add_detail_name_et, "Zhou Min");
        type(editor, R.id.add_detail_phonenum_et, "13912345678");
        type(editor, R.id.add_detail_zoom_tv, "Zhejiang Hangzhou Xihu");
        type(editor, R.id.address_detailaddr_et, "Wensan_Road_9");
        click(editor, R.id.address_detail_ok);
        // The saved address comes back as the zone text, a space, then the detail address, and the
        // detail screen must be in front again.
        assertTrue(host.runUntil(3000, () -> host.front() == detail
                && text(detail, R.id.id_good_address).equals("Zhejiang Hangzhou Xihu Wensan_Road_9")));

        // (The first address earned a profile reward.)
        double balance = server.balance(u.uid);
        click(detail, R.id.id_good_purchase_tv);
        Activity form = host.front();
        // One press raises the count from 1 to 2, so 39.80 is the total for two umbrellas, 19.90
        // each in the stub data.
        click(form, R.id.id_good_count_add);
        assertEquals("39.80", text(form, R.id.id_order_total_price));
        click(form, R.id.id_order_commit);
        assertTrue(host.runUntil(3000, () -> dialogShows(R.string.shop_prod_buy_success_title)));
        // The orders helper puts matches in front-first order, and this user has only this order,
        // so index 0 is it.
        JiStubState.Order order = orders(u).get(0);
        assertEquals(2, order.num);
        assertEquals("Zhou Min", order.rname);
        assertEquals(exchanged + 2, umbrella.num("yx"));
        // 1e-9 is a tolerance for double arithmetic on the balance.
        assertEquals(balance - 39.8, server.balance(u.uid), 1e-9);

        // Look-up: the records, the record and its delivery data once it ships.
        server.setOrderState(order.oid, 2);
        // The success dialog's positive button leads to the records screen.
        dialogClick(R.id.dialog_positive_btn);
        assertTrue(host.front() instanceof JiExchangeNotesActivity);
        ListView records = (ListView) host.front().findViewById(R.id.exchange_notes_lv);
        assertTrue(host.runUntil(3000, () -> titles(records).contains("Umbrella")));
        clickRow(records, "Umbrella");
        Activity record = host.front();
        assertTrue(host.runUntil(3000, () -> text(record, R.id.exchange_detail_shipid_tv).equals(order.expnumber)));
        assertEquals("Zhou Min", text(record, R.id.exchange_detail_usertele_tv));
        assertEquals("13912345678", text(record, R.id.exchange_detail_username_tv));
        assertEquals(order.addr, text(record, R.id.exchange_detail_addr_tv));
        assertEquals(record.getString(R.string.exchange_wait3), text(record, R.id.exchange_detail_duihao_tv));
        // The record shows the amount paid as a negative number with two decimals.
        assertEquals("-39.80", text(record, R.id.exchange_balance_tv));
        // The record's header opens the product detail again.
        click(record, R.id.exchange_title_ll);
        assertTrue(host.front() instanceof JiShopDetailInfoActivity);
    }

    @Test
    public void phoneCreditChecksTheNumberAndGoesToTheRecords() throws Exception {
        JiStubState.User u = openShop(25);
        openTab(3);
        clickRow(list(), "Mobile credit 10");
        Activity form = host.front();
        assertTrue(form instanceof JiExchangeActivity);
        // The form shows the price as a negative amount: 10 becomes "-10.00".
        assertEquals("-10.00", text(form, R.id.exchange_type_tv));
        assertEquals(View.GONE, form.findViewById(R.id.exchange_gointo_ll).getVisibility());
        // Request count taken before the bad number, so the later check proves the rejected input
        // sent nothing.
        int sent = server.requests("/exchange.ashx");
        // Ten digits, one short of the eleven in the number accepted below, so the length check
        // rejects it before any request.
        type(form, R.id.exchange_input_line1_et, "2381234567");
        click(form, R.id.exchange_checkout_btn);
        assertEquals(form.getString(R.string.login_err_phonenum_length), ShadowToast.getTextOfLatestToast());
        assertEquals(sent, server.requests("/exchange.ashx"));

        type(form, R.id.exchange_input_line1_et, "13812345678");
        click(form, R.id.exchange_checkout_btn);
        assertTrue(host.runUntil(3000, () -> host.front() instanceof JiExchangeNotesActivity));
        assertEquals(form.getString(R.string.shop_recharge_ok), ShadowToast.getTextOfLatestToast());
        // Starting balance 25 minus the 10 price leaves 15.
        assertEquals(15, server.balance(u.uid), 1e-9);
        JiStubState.Order order = orders(u).get(0);
        // For phone credit the order keeps the typed number in its zh field.
        assertEquals("13812345678", order.zh);

        // In progress, not finished; the record shows the account and its header opens the form again.
        Activity notes = host.front();
        // The "all" tab (0) and the in-progress tab (1) must list the same titles, and the order
        // must be among them.
        assertTrue(host.runUntil(3000, () -> titles(records(notes, 0)).equals(titles(records(notes, 1)))
                && titles(records(notes, 1)).contains("Mobile credit 10")));
        // The third radio button selects the finished tab (2); its page view may not exist yet, so
        // the poll first checks for null.
        click(notes, R.id.exchange_note_rb_3);
        assertTrue(host.runUntil(3000, () -> records(notes, 2) != null && titles(records(notes, 2)).isEmpty()));
        clickRow(records(notes, 0), "Mobile credit 10");
        Activity record = host.front();
        assertTrue(host.runUntil(3000, () -> text(record, R.id.exchange_detail_username_tv).equals("13812345678")));
        assertEquals(record.getString(R.string.exchange_wait2), text(record, R.id.exchange_detail_duihao_tv));
        // The record shows the balance after the order, 15.00.
        assertEquals("Balance 15.00", text(record, R.id.exchange_detail_price_tv));
        click(record, R.id.exchange_title_ll);
        assertTrue(host.front() instanceof JiExchangeActivity);

        // A price it cannot read is left blank, and the form still opens.
        Activity again = host.front();
        // The price string is not a plain number; the form must still open with the type text left
        // blank.
        again.startActivity(new Intent(again, JiExchangeActivity.class).putExtra("type", 1)
                .putExtra("price", "10元").putExtra("bal", "15.00"));
        // A single step suffices for the new activity to come to the front.
        host.step();
        assertTrue(host.front() != again && host.front() instanceof JiExchangeActivity);
        assertEquals("", text(host.front(), R.id.exchange_type_tv));
    }

    // ---- rules ----

    @Test
    public void theCountStaysWithinThePerUserLimit() throws Exception {
        JiStubState.User u = openShop(100);
        Activity detail = openProduct("Movie voucher");
        click(detail, R.id.id_good_purchase_tv);
        Activity form = host.front();
        // The voucher's limit of 2 is shown on the form.
        assertEquals("Limit 2 per person", text(form, R.id.id_limit_count_tv));
        // Three presses from 1 would reach 4, but the count stops at the limit of 2.
        for (int i = 0; i < 3; i++) {
            click(form, R.id.id_good_count_add);
        }
        assertEquals("2", text(form, R.id.id_good_count));
        // Two vouchers cost 30.00, so one costs 15.00, which the other tests' balances also
        // follow.
        assertEquals("30.00", text(form, R.id.id_order_total_price));
        click(form, R.id.id_good_count_sub);
        // The first press takes 2 to 1; the second leaves it at 1, so the count does not drop
        // below 1.
        click(form, R.id.id_good_count_sub);
        assertEquals("1", text(form, R.id.id_good_count));

        // The count dialog cuts a typed count back to the limit and tells so.
        click(form, R.id.id_good_count);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.id_good_count)).setText("5");
        assertEquals("2", ((TextView) dialog.findViewById(R.id.id_good_count)).getText().toString());
        assertEquals("You can buy at most 2 items", ShadowToast.getTextOfLatestToast());
        // Confirming the dialog applies its count, 2, so the total stays at 30.00.
        dialogClick(R.id.dialog_positive_btn);
        assertEquals("30.00", text(form, R.id.id_order_total_price));

        // Two codes, one a line, copied together.
        click(form, R.id.id_order_commit);
        assertTrue(host.runUntil(3000, () -> dialogShows(R.string.shop_prod_buy_success_title)));
        dialogClick(R.id.dialog_positive_btn);
        ListView records = records(host.front(), 0);
        assertTrue(host.runUntil(3000, () -> titles(records).contains("Movie voucher")));
        clickRow(records, "Movie voucher");
        Activity record = host.front();
        // The order holds its codes joined by '#'; the record shows each on its own line with a
        // trailing newline, while the copied text has no trailing newline.
        String[] codes = orders(u).get(0).excode.split("#");
        String lines = codes[0] + "\n" + codes[1];
        assertTrue(host.runUntil(3000, () -> text(record, R.id.exchange_detail_code_tv).equals(lines + "\n")));
        click(record, R.id.exchange_detail_code_btn);
        ClipboardManager clip = (ClipboardManager) record.getSystemService(CLIPBOARD_SERVICE);
        assertEquals(lines, clip.getPrimaryClip().getItemAt(0).getText().toString());

        // Back on the product, the limit is used up.
        click(record, R.id.title_back_ib);
        click(host.front(), R.id.title_back_ib);
        // The server count now includes this order, and the detail refreshes to it.
        String exchanged = String.valueOf(product("Movie voucher").num("yx"));
        assertTrue(host.runUntil(3000, () -> text(detail, R.id.id_good_exchange_count).equals(exchanged)));
        click(detail, R.id.id_good_purchase_tv);
        // With the limit used up, purchase shows a toast and the detail stays in front.
        assertEquals(detail.getString(R.string.shop_product_count_buy), ShadowToast.getTextOfLatestToast());
        assertTrue(host.front() == detail);
    }

    @Test
    public void tooLittleBalanceIsToldBeforeAndAfterTheRequest() throws Exception {
        // Balance 20 covers one voucher (15) but not two (30).
        JiStubState.User u = openShop(20);
        Activity detail = openProduct("Movie voucher");
        click(detail, R.id.id_good_purchase_tv);
        Activity form = host.front();
        int sent = server.requests("/exchange.ashx");
        click(form, R.id.id_good_count_add);
        click(form, R.id.id_order_commit);
        // Two vouchers at 30.00 exceed the form's balance of 20, so the failure dialog shows and
        // no request is sent.
        assertTrue(dialogShows(R.string.shop_prod_buy_fail_title));
        assertEquals(sent, server.requests("/exchange.ashx"));
        dialogClick(R.id.dialog_positive_btn);
        assertTrue(host.front() == form);

        // The server knows less than the form: its refusal is told, and the form's balance is not lowered.
        click(form, R.id.id_good_count_sub);
        // With the count back at 1 (15.00), the server balance is cut to 10 while the form still
        // shows 20, so only the server can refuse.
        setBalance(u, 10);
        click(form, R.id.id_order_commit);
        assertTrue(host.runUntil(3000, () -> form.getString(R.string.shop_order_bal_unenough)
                .equals(ShadowToast.getTextOfLatestToast())));
        setBalance(u, 20);
        click(form, R.id.id_order_commit);
        assertTrue(host.runUntil(3000, () -> dialogShows(R.string.shop_prod_buy_success_title)));
        // Once the balance is restored to 20, the order goes through: 20 minus 15 leaves 5.
        assertEquals(5, server.balance(u.uid), 1e-9);

        // A recharge it cannot pay offers invites and tasks instead of the form.
        dialogClick(R.id.dialog_close_iv);
        click(detail, R.id.title_back_ib);
        openTab(3);
        clickRow(list(), "Alipay cash-out 20");
        Activity exchange = host.front();
        // With 5 left, the cash-out of 20 cannot be paid, so the form hides its input and
        // checkout.
        assertEquals(View.GONE, exchange.findViewById(R.id.exchange_input_ll).getVisibility());
        assertEquals(View.GONE, exchange.findViewById(R.id.exchange_checkout_btn).getVisibility());
        click(exchange, R.id.exchange_jump_right_btn);
        assertTrue(host.front() instanceof JiShareActivity);
        host.front().finish();
        host.run(300);
        click(exchange, R.id.exchange_jump_left_btn);
        // The left button returns to the main screen with its second bottom tab selected.
        assertTrue(host.front() == main && main.findViewById(R.id.main_bottom2_ll).isSelected());
    }

    @Test
    public void aRetryAfterARefusalSendsTheCountOnTheForm() throws Exception {
        JiStubState.User u = openShop(100);
        Obj voucher = product("Movie voucher");
        int exchanged = voucher.num("yx");
        Activity detail = openProduct("Movie voucher");
        click(detail, R.id.id_good_purchase_tv);
        Activity form = host.front();
        // Count 2 is on the form when the first commit goes out.
        click(form, R.id.id_good_count_add);
        try {
            // Another buyer leaves one.
            voucher.put("yx", voucher.num("sy") - 1);
            click(form, R.id.id_order_commit);
            assertTrue(host.runUntil(3000, () -> "Out of stock".equals(ShadowToast.getTextOfLatestToast())));
            // After the refusal the form's count is lowered to 1, and the retry must send that
            // count.
            click(form, R.id.id_good_count_sub);
            click(form, R.id.id_order_commit);
            assertTrue(host.runUntil(3000, () -> dialogShows(R.string.shop_prod_buy_success_title)));
            assertEquals(1, orders(u).get(0).num);
            // 100 minus one voucher at 15 leaves 85, and the form's balance label follows it.
            assertEquals(85, server.balance(u.uid), 1e-9);
            assertEquals("85.00", text(form, R.id.id_order_account_balance));
        } finally {
            voucher.put("yx", exchanged);
        }

        // Share from the success dialog.
        dialogClick(R.id.dialog_update_negative_btn);
        Activity share = host.front();
        assertTrue(share instanceof JiShareActivity && form.isFinishing());
        JiAppInfoData data = share.getIntent().getExtras().getParcelable("share_data");
        assertEquals("I got Movie voucher for free on JiLocker", data.getTitle());
        // The share screen is told it came from here by a share_from value of 2.
        assertEquals(2, share.getIntent().getIntExtra("share_from", 0));
    }

    @Test
    public void aFailedCashOutIsFinishedAndGivesTheMoneyBack() throws Exception {
        JiStubState.User u = openShop(30);
        openTab(3);
        clickRow(list(), "Alipay cash-out 20");
        Activity form = host.front();
        // Only the first line is filled, so the check-input toast appears and no order is made.
        type(form, R.id.exchange_input_line1_et, "lin@example.com");
        click(form, R.id.exchange_checkout_btn);
        assertEquals(form.getString(R.string.shop_check_input), ShadowToast.getTextOfLatestToast());
        type(form, R.id.exchange_input_line2_et, "Lin Hua");
        click(form, R.id.exchange_checkout_btn);
        assertTrue(host.runUntil(3000, () -> host.front() instanceof JiExchangeNotesActivity));
        JiStubState.Order order = orders(u).get(0);
        assertEquals("Lin Hua", order.name);
        // 30 minus the 20 cash-out leaves 10.
        assertEquals(10, server.balance(u.uid), 1e-9);

        // State -1 marks the order failed, and the stub returns the 20: the balance is back to 30.
        server.setOrderState(order.oid, -1);
        assertEquals(30, server.balance(u.uid), 1e-9);
        click(host.front(), R.id.title_back_ib);
        // The fourth tab icon on the shop opens the records screen.
        click(main, R.id.shop_tab_four_iv);
        Activity notes = host.front();
        click(notes, R.id.exchange_note_rb_3);
        // The failed order counts as finished: it is in tab 2 and absent from the in-progress tab
        // 1.
        assertTrue(host.runUntil(3000, () -> titles(records(notes, 2)).contains("Alipay cash-out 20")
                && records(notes, 1) != null && titles(records(notes, 1)).isEmpty()));
        clickRow(records(notes, 2), "Alipay cash-out 20");
        Activity record = host.front();
        // The record shows the server's error message for the failed order.
        assertTrue(host.runUntil(3000, () -> text(record, R.id.exchange_detail_mytell_tv).equals(order.errmsg)));
        assertEquals(record.getString(R.string.exchange_wait0), text(record, R.id.exchange_detail_duihao_tv));
        assertEquals(record.getString(R.string.exchange_notify_back), text(record, R.id.exchange_detail_tell_tv));
        assertEquals("Lin Hua", text(record, R.id.exchange_detail_usertele_tv));
    }

    @Test
    public void aLongListLoadsPageByPage() throws Exception {
        // The server is taken before openShop so the extra products exist before the app first
        // loads the list.
        server = JiHost.server();
        List<Obj> more = new ArrayList<Obj>();
        synchronized (server.state()) {
            for (int i = 0; i < 12; i++) {
                // Twelve copies of Umbrella with pids 9000 to 9011 and titles "Gift 0" to "Gift
                // 11" keep Umbrella's type; the test expects them in tab 2.
                more.add(product("Umbrella").copy().with("pid", 9000 + i).with("title", "Gift " + i));
            }
            server.state().products.addAll(more);
        }
        try {
            // Balance 0 is enough, since nothing is bought.
            openShop(0);
            click(main, R.id.shop_tab_two_iv);
            assertTrue(host.runUntil(3000, () -> titles(list()).contains("Gift 7")));
            // The first page holds the first 10 of tab 2's products in server order.
            assertEquals(titles(2).subList(0, 10), titles(list()));
            // The footer row loads the next page and hides itself after the last.
            ListView lv = list();
            // The last adapter position is the footer; getView builds it, and its first child is
            // the view that loads more.
            ViewGroup footer = (ViewGroup) lv.getAdapter().getView(lv.getCount() - 1, null, lv);
            footer.getChildAt(0).performClick();
            // After the next page loads, the list holds every tab-2 product in server order.
            assertTrue(host.runUntil(3000, () -> titles(2).equals(titles(lv))));
            assertEquals(View.GONE, footer.getChildAt(0).getVisibility());
        } finally {
            // The gifts are removed even if an assertion failed, so other tests see the usual
            // product list.
            synchronized (server.state()) {
                server.state().products.removeAll(more);
            }
        }
    }

    // ---- helpers ----

    /** A user of its own with this balance, as the login leaves it; the main screen on its shop tab. */
    private JiStubState.User openShop(double balance) throws Exception {
        server = JiHost.server();
        JiStubState.User u;
        synchronized (server.state()) {
            u = server.state().newUser();
            // Phone derived from the uid, so each user gets its own: uid 7 gives "13500000007".
            u.phone = String.valueOf(13500000000L + u.uid);
            u.balance = balance;
            // A device tied to this user, named after the uid; its mid goes into JiConfig before
            // launch.
            JiStubState.Device d = server.state().newDevice("shop" + u.uid, "robolectric");
            d.uid = u.uid;
            JiConfig.setDeviceMid(d.mid);
        }
        // Each of these JiConfig values is set before host.launch.
        JiConfig.setMainGuideState(1);
        JiConfig.setLoginMode(1);
        JiConfig.setRegStatus(1);
        JiConfig.setProfilesId(u.uid);
        JiConfig.setProfilesPassword("******");
        host = new JiHost();
        host.launch();
        assertTrue(host.runUntil(8000, () -> host.front() instanceof JiMainActivity));
        main = host.front();
        click(main, R.id.main_bottom4_ll);
        // More than two rows means the shop list has loaded its products.
        assertTrue(host.runUntil(3000, () -> list().getCount() > 2));
        return u;
    }

    private void openTab(int tab) throws Exception {
        // Tabs are numbered 1 to 3; any other number is outside the array and throws.
        click(main, new int[]{R.id.shop_tab_one_iv, R.id.shop_tab_two_iv, R.id.shop_tab_three_iv}[tab - 1]);
        // Waits until the on-screen list equals that tab's server products, in order.
        assertTrue(host.runUntil(3000, () -> titles(tab).equals(titles(list()))));
    }

    /** The product's detail, opened from its row in the shop tab of its type. */
    private Activity openProduct(String title) throws Exception {
        // The product's "type" picks the shop tab that lists it.
        openTab(product(title).num("type"));
        clickRow(list(), title);
        Activity detail = host.front();
        // The product and the address load apart: both land before the screen is read.
        assertTrue(host.runUntil(3000, () -> text(detail, R.id.id_good_name).equals(title)) && host.settle(3000));
        return detail;
    }

    private void setBalance(JiStubState.User u, double balance) {
        // Under the state lock, like every other write to server state here.
        synchronized (server.state()) {
            u.balance = balance;
        }
    }

    private boolean dialogShows(int title) {
        // The latest dialog may be null or already dismissed; either case returns false.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && RuntimeEnvironment.getApplication().getString(title)
                .equals(((TextView) dialog.findViewById(R.id.dialog_title_tv)).getText().toString());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private void dialogClick(int id) {
        // Clicks a view inside the latest dialog, then runs the host 50 ms so the click's work can
        // happen.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        host.run(50);
    }

    private Obj product(String title) {
        // Returns the first product with this exact title; none throws an AssertionError naming
        // it.
        synchronized (server.state()) {
            for (Obj p : server.state().products) {
                if (p.str("title").equals(title)) {
                    return p;
                }
            }
        }
        throw new AssertionError(title);
    }

    private Obj product(int pid) {
        synchronized (server.state()) {
            // Looks the product up by pid in the server's product list, under the lock.
            return server.state().find(server.state().products, "pid", pid);
        }
    }

    /** The user's orders, newest first. */
    private List<JiStubState.Order> orders(JiStubState.User u) {
        // Each match is inserted at index 0, so the result reverses the order in which the orders
        // map yields them.
        List<JiStubState.Order> list = new ArrayList<JiStubState.Order>();
        synchronized (server.state()) {
            for (JiStubState.Order o : server.state().orders.values()) {
                if (o.uid == u.uid) {
                    list.add(0, o);
                }
            }
        }
        return list;
    }

    /** The records list of a tab of the records screen (0 all, 1 in progress, 2 finished). */
    private static ListView records(Activity notes, int tab) {
        ViewPager pager = (ViewPager) notes.findViewById(R.id.exchange_note_switch_vp);
        // The fragment's view is null until its page has been built, so callers must accept a null
        // list.
        View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView();
        return page == null ? null : (ListView) page.findViewById(R.id.exchange_notes_lv);
    }

    private void click(Activity activity, int id) {
        // Clicks the view, then runs the host 50 ms so posted work and started activities go
        // through.
        activity.findViewById(id).performClick();
        host.run(50);
    }

    /** The list of the shop tab on screen. */
    private ListView list() {
        ViewPager pager = (ViewPager) main.findViewById(R.id.shop_switch_vp);
        // Reads the fragment of the pager's current page, so the result follows whichever tab is
        // showing.
        View page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
        return page == null ? null : (ListView) page.findViewById(R.id.fragment_shop_item_lv);
    }

    private List<String> titles(int tab) {
        List<String> titles = new ArrayList<String>();
        // Server products whose "type" equals the tab, in the order they are stored.
        synchronized (server.state()) {
            for (Obj p : server.state().products) {
                if (p.num("type") == tab) {
                    titles.add(p.str("title"));
                }
            }
        }
        return titles;
    }

    private static List<String> titles(ListView lv) {
        List<String> titles = new ArrayList<String>();
        // A null list gives an empty result, so polls can call this before a page exists.
        for (int i = 0; lv != null && i < lv.getCount(); i++) {
            // Rows whose item is neither a shop item nor an exchange record, such as a footer,
            // have no title and are skipped.
            if (title(lv.getItemAtPosition(i)) != null) {
                titles.add(title(lv.getItemAtPosition(i)));
            }
        }
        return titles;
    }

    private static String title(Object item) {
        return item instanceof JiShopListInfoData ? ((JiShopListInfoData) item).getTitle()
                : item instanceof JiExchangeListData ? ((JiExchangeListData) item).getTitle() : null;
    }

    private int row(ListView lv, String title) {
        for (int i = 0; i < lv.getCount(); i++) {
            // Returns the first row with this title; none throws an error listing the titles on
            // screen.
            if (title.equals(title(lv.getItemAtPosition(i)))) {
                return i;
            }
        }
        throw new AssertionError("no row " + title + " in " + titles(lv));
    }

    private void clickRow(ListView lv, String title) {
        int pos = row(lv, title);
        // Builds the row's view from the adapter and passes it to performItemClick with the row's
        // position and id, as a tap on that row would.
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, lv.getItemIdAtPosition(pos));
        host.run(50);
    }

    private void drag(View view, float fromY, float toY) {
        // Every event shares one down time, so the view treats them as one gesture.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        // Five moves 10 ms apart, each a fifth of the way: 300 to 150 moves through 270, 240, 210,
        // 180 and 150.
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100,
                    fromY + (toY - fromY) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, toY, 0));
        // 500 ms lets the layout finish moving after the drag before its position is read.
        host.run(500);
    }
}
