/*
 * Exercises the distributor's online-shop screens under Robolectric against a stub ApiServer whose
 * in-memory store holds the shop's figures, orders and complaints. setUp logs in and lets
 * MainActivity finish starting; each test then opens one activity directly and polls with waitFor
 * until the asynchronously loaded screen shows the expected text or the store shows the expected
 * change. Tests that write to the store restore the touched records in a finally block, so every
 * test starts from the seed data: no replies on complaint 7, two product updates, an untreated
 * order S1001 and a refund pending on S1002. The helpers open an order detail screen, read a shop
 * figure and collect the text of a list's data rows.
 */
package com.pelrirex.xunjia.common.mine;

import static com.pelrirex.xunjia.common.mine.MineTestSupport.shows;
import static com.pelrirex.xunjia.common.mine.MineTestSupport.tap;
import static com.pelrirex.xunjia.common.mine.MineTestSupport.waitFor;
import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelrirex.stub.server.ApiServer;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.mine.settings.RuleActivity;
import com.pelrirex.xunjia.common.onlineshop.ShopActivity;
import com.pelrirex.xunjia.common.onlineshop.ShopComplaintDetailActivity;
import com.pelrirex.xunjia.common.onlineshop.ShopComplaintListActivity;
import com.pelrirex.xunjia.common.onlineshop.ShopOrderListActivity;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** My online shop: its figures, the order and complaint lists, replying to a complaint. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    /**
     * The stub server returned by login; tests reach into its store both to seed records before a
     * screen loads and to check what the app's requests wrote.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test starts logged in; the seeded records and the
        // intents below all use owner 10001.
        server = login(DISTRIBUTOR);
        com.pelrirex.xunjia.common.app.StartTest.bindChatService();
        // the log-in opens MainActivity, which learns the server's time offset that the shop's requests need
        Robolectric.buildActivity(com.pelrirex.xunjia.common.app.MainActivity.class).setup();
        // Polls until UserSession.loginState leaves the value it holds before MainActivity has
        // finished its start-up, so no shop request is sent before the time offset is known.
        waitFor(() -> !"-158".equals(com.pelrirex.xunjia.common.frame.utils.UserSession.loginState));
    }

    @Test
    public void shopFiguresAndLists() throws Exception {
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        while (org.robolectric.Shadows.shadowOf(shop).getNextStartedActivity() != null) ; // the log-in's MainActivity
        // The scan figure appearing marks the end of the shop's first load; the counts below are
        // read only after it and match the seed: one untreated, one paid and one cancelled order,
        // two product updates.
        waitFor(() -> "36".contentEquals(((TextView) shop.findViewById(R.id.tvShopDataScan)).getText()));
        assertEquals("1", text(shop, R.id.tvShopOrderUntread));
        assertEquals("1", text(shop, R.id.tvShopOrderPayed));
        assertEquals("1", text(shop, R.id.tvShopOrderCanceled));
        assertEquals("2", text(shop, R.id.tvProductUpdate));
        assertEquals("阳光国际旅行社", text(shop, R.id.tvShopName));

        tap(shop.findViewById(R.id.rlShopOrderUntread));
        ShopOrderListActivity orders = next(shop, ShopOrderListActivity.class);
        String untreated = rows(orders);
        // The untreated list must hold the untreated order's product and not the other order's,
        // which shows the list is filtered by status rather than listing every order.
        assertTrue(untreated, untreated.contains("厦门鼓浪屿二日游") && !untreated.contains("土楼一日游"));

        tap(shop.findViewById(R.id.rlShopNote));
        ShopComplaintListActivity notes = next(shop, ShopComplaintListActivity.class);
        assertTrue(rows(notes), rows(notes).contains("12月26日还有位置吗"));
    }

    @Test
    public void replyToComplaint() throws Exception {
        ShopComplaintDetailActivity detail = Robolectric.buildActivity(ShopComplaintDetailActivity.class,
                ShopComplaintDetailActivity.createIntent(org.robolectric.RuntimeEnvironment.getApplication(), "4", "7", "10001")).setup().get();
        waitFor(() -> screen(detail).contains("导游迟到一小时。"));
        // Clicking with an empty input must only raise the empty-reply message; the later wait for
        // exactly one stored reply also proves this click sent nothing.
        detail.findViewById(R.id.btnComplaintResponse).performClick();
        shows(detail, string(R.string.complaint_detial_reply_empty));
        ((EditText) detail.findViewById(R.id.etComplaintResponse)).setText("已核实，向您致歉并退还部分费用。");
        detail.findViewById(R.id.btnComplaintResponse).performClick();
        // Fetched once and then polled, so the wait relies on the server appending to this same
        // list object.
        List<?> replys = (List<?>) server.store.find("shop_complaints", "id", "7").get("replys");
        try {
            waitFor(() -> replys.size() == 1 && texts(detail.findViewById(R.id.llComplaintReplys)).contains("已核实，向您致歉并退还部分费用。")); // sent, and shown under the complaint
        } finally {
            // Puts complaint 7 back to no replies and status 0, because every reply test counts
            // replies from that starting point.
            replys.clear();
            server.store.find("shop_complaints", "id", "7").put("status", "0");
        }
    }

    @Test
    public void pullingTheNotesShowsANewOne() throws Exception {
        ShopComplaintListActivity notes = Robolectric.buildActivity(ShopComplaintListActivity.class,
                ShopComplaintListActivity.newIntent(org.robolectric.RuntimeEnvironment.getApplication(), 1, "10001")).setup().get();
        assertTrue(rows(notes), rows(notes).contains("12月26日还有位置吗"));
        // A new complaint for the same owner, inserted after the screen's first load, so only a
        // refresh can bring it into the list.
        Map<String, Object> note = new java.util.LinkedHashMap<>();
        note.put("owner", "10001");
        note.put("id", "8");
        note.put("type", "1");
        note.put("product", "武夷山三日游");
        note.put("content", "还能加一位老人吗？");
        note.put("createAt", "2026-12-16 09:00");
        server.store.insert("shop_complaints", note);
        try {
            uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout pull = notes.findViewById(R.id.ptr_layout);
            // Waiting for the end-of-list text makes the refresh below a separate, second load
            // rather than one that overlaps the first.
            waitFor(() -> screen(notes).contains("没有更多了")); // the first load is over
            pull.startRefresh(); // the user pulls the list down
            waitFor(() -> screen(notes).contains("还能加一位老人吗？"));
        } finally {
            // Removes the inserted complaint even when the wait fails, so later tests see only the
            // seeded notes.
            server.store.delete("shop_complaints", "id", "8");
        }
    }

    @Test
    public void pullingTheShopShowsNewFigures() throws Exception {
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout pull = shop.findViewById(R.id.ptr_layout);
        // Two updates and an idle pull layout mark the first load as done; the record inserted
        // below must therefore arrive through the refresh.
        waitFor(() -> "2".equals(text(shop, R.id.tvProductUpdate)) && !pull.isRefreshing()); // the first load is over
        Map<String, Object> update = new java.util.LinkedHashMap<>();
        update.put("owner", "10001");
        update.put("id", "99");
        // A third update for owner 10001: the refresh must raise the shown count from 2 to 3.
        server.store.insert("shop_product_updates", update);
        try {
            pull.startRefresh(); // the user pulls the shop down
            waitFor(() -> "3".equals(text(shop, R.id.tvProductUpdate)) && !pull.isRefreshing());
        } finally {
            server.store.delete("shop_product_updates", "id", "99");
        }
    }

    @Test
    public void replyCorrectedWithBackspaceIsSent() throws Exception {
        ShopComplaintDetailActivity detail = Robolectric.buildActivity(ShopComplaintDetailActivity.class,
                ShopComplaintDetailActivity.createIntent(org.robolectric.RuntimeEnvironment.getApplication(), "4", "7", "10001")).setup().get();
        waitFor(() -> screen(detail).contains("导游迟到一小时。"));
        EditText input = detail.findViewById(R.id.etComplaintResponse);
        input.setText("已核实，向您致歉。。");
        // Edits the Editable in place, as a backspace does, instead of calling setText; after it
        // the input holds a single full stop at the end.
        input.getText().delete(input.length() - 1, input.length()); // one full stop too many
        tap(detail.findViewById(R.id.btnComplaintResponse));
        List<?> replys = (List<?>) server.store.find("shop_complaints", "id", "7").get("replys");
        try {
            // Only the send is checked here: exactly one reply stored for complaint 7.
            waitFor(() -> replys.size() == 1);
        } finally {
            replys.clear();
            server.store.find("shop_complaints", "id", "7").put("status", "0");
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void replyUnderEarlierRepliesShowsEachOnce() throws Exception {
        // Two earlier replies are added straight to the store before the screen opens, so the
        // detail loads them together with the complaint.
        Map<String, Object> complaint = server.store.find("shop_complaints", "id", "7");
        List<Object> replys = (List<Object>) complaint.get("replys");
        for (String[] r : new String[][]{{"商家", "请问是哪一天的团？"}, {"黄先生", "12月14日的团。"}}) {
            Map<String, Object> reply = new java.util.LinkedHashMap<>();
            reply.put("time", "2026-12-14 20:00");
            reply.put("poster", r[0]);
            reply.put("content", r[1]);
            replys.add(reply);
        }
        try {
            ShopComplaintDetailActivity detail = Robolectric.buildActivity(ShopComplaintDetailActivity.class,
                    ShopComplaintDetailActivity.createIntent(org.robolectric.RuntimeEnvironment.getApplication(), "4", "7", "10001")).setup().get();
            waitFor(() -> screen(detail).contains("12月14日的团。"));
            ((EditText) detail.findViewById(R.id.etComplaintResponse)).setText("已核实，向您致歉。");
            detail.findViewById(R.id.btnComplaintResponse).performClick();
            android.view.ViewGroup shown = detail.findViewById(R.id.llComplaintReplys);
            // the input keeps the text, so the reply counts as shown once the list under the complaint grows
            waitFor(() -> replys.size() == 3 && shown.getChildCount() >= 3);
            // Two seeded replies plus the new one give exactly 3 rows; a count above 3 would mean
            // an earlier reply was added again when the list was rebuilt after sending.
            assertEquals(3, shown.getChildCount());
            assertTrue(texts(shown).contains("已核实，向您致歉。"));
        } finally {
            replys.clear();
            complaint.put("status", "0");
        }
    }

    @Test
    public void processOrderAndRefund() throws Exception {
        // Both order records are held for the whole test so the finally block can restore status,
        // deal time and refund flag even after a failed wait.
        Map<String, Object> untreated = server.store.find("shop_orders", "oid", "S1001"), refunded = server.store.find("shop_orders", "oid", "S1002");
        try {
            // an untreated order: confirmed, the payment buttons follow
            OrderDetailActivity order = openOrder("S1001");
            waitFor(() -> screen(order).contains("陈先生") && screen(order).contains(string(R.string.order_status_untreated)));
            order.findViewById(R.id.btnOrderConfirmAll).performClick();
            // Confirming through the dialog must move the stored oStatus of S1001 from 0 to 1.
            ShadowDialog.getLatestDialog().findViewById(R.id.llConfirm).performClick();
            waitFor(() -> screen(order).contains(string(R.string.order_status_comfirmed)) && screen(order).contains(string(R.string.order_confirm_paid_all)));
            assertEquals("1", untreated.get("oStatus"));
            // a paid order whose booker asks 990.00 back: agreed
            OrderDetailActivity paid = openOrder("S1002");
            waitFor(() -> screen(paid).contains("990.00") && screen(paid).contains("行程变更"));
            paid.findViewById(R.id.tvRefundOption).performClick();
            // Agreeing to the refund in the dialog must move the stored refund field of S1002 from
            // 1 to 2; the finally block sets it back to 1.
            ShadowDialog.getLatestDialog().findViewById(R.id.llOK).performClick();
            waitFor(() -> screen(paid).contains(string(R.string.order_refund_result_one)));
            assertEquals("2", refunded.get("refund"));
            // an order that isn't mine (or is gone)
            OrderDetailActivity none = openOrder("S9999");
            // An id missing from the store must end in the empty-order message rather than a blank
            // screen.
            waitFor(() -> screen(none).contains(string(R.string.order_null)));
        } finally {
            untreated.put("oStatus", "0");
            // Removed so that S1001 again carries no deal time, as in the seed.
            untreated.remove("dealTime");
            refunded.put("refund", "1");
        }
    }

    @Test
    public void serviceRulesShowAndClose() {
        RuleActivity rules = Robolectric.buildActivity(RuleActivity.class).setup().get();
        // The close icon must finish the rules screen.
        rules.findViewById(R.id.ivDlgClose).performClick();
        assertTrue(rules.isFinishing());
    }

    private static OrderDetailActivity openOrder(String id) {
        // Carries the order id under orderid and type order; setup() runs the whole lifecycle, so
        // the detail request starts before the method returns.
        android.content.Intent intent = new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), OrderDetailActivity.class)
                .putExtra("orderid", id).putExtra("type", "order");
        return Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
    }

    private static String text(ShopActivity shop, int id) {
        // Reads a figure as plain text, so callers compare it with strings such as "2".
        return ((TextView) shop.findViewById(id)).getText().toString();
    }

    /** The texts of the list's rows, once the first page has come. */
    private static String rows(android.app.Activity screen) throws Exception {
        // The order list and the complaint list share this view id, so one helper serves both; the
        // inner ListView holds the adapter.
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.mlvOrdler)).getRefreshableView();
        // Waits until the adapter has at least one row besides headers and footers, that is, until
        // the first page has arrived.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        StringBuilder sb = new StringBuilder();
        // Skips headers at the start and footers at the end; with 1 header, 3 data rows and 1
        // footer the loop reads positions 1 to 3.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++)
            sb.append(texts(list.getAdapter().getView(i, null, list)));
        return sb.toString();
    }
}
