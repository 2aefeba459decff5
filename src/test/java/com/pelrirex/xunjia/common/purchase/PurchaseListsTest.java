/*
 * Covers the purchase lists reached from line pages. These are inquiries started by chatting with
 * a supplier, the inquiry tab of my purchases, my collections and their picker, hot and profitable
 * lines, and a supplier's own lines and their picker. Each test signs in, seeds the rows it needs
 * straight into the server store and builds the list screen. It waits until the rendered rows hold
 * the expected text, then checks where a row click or send leads. Seeded rows are removed in
 * finally blocks, so a failed assertion leaves no collections or negotiations for later tests.
 */
package com.pelrirex.xunjia.common.purchase;

import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import android.support.v4.view.ViewPager;

import com.pelrirex.stub.server.ApiServer;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.app.MyApplication;
import com.pelrirex.xunjia.common.message.MessageChatAcitivty;
import com.pelrirex.xunjia.common.purchase.mypurchase.CollectionActivity;
import com.pelrirex.xunjia.common.purchase.mypurchase.InquiryActivity;
import com.pelrirex.xunjia.common.purchase.mypurchase.MyCollectionActivity;
import com.pelrirex.xunjia.common.purchase.mypurchase.MyPurchaseActivity;
import com.pelrirex.xunjia.common.purchase.mypurchase.MyTravelLineActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** My inquiries, my collections, hot and profitable lines, a supplier's own travel lines. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class PurchaseListsTest {
    private static final String LINE = "厦门鼓浪屿三日游";

    /**
     * Takes the next started intent, asserts it opens PurchaseMain, and returns its mUrl extra so
     * callers can check the line's info path. Taking the intent consumes it, so each click can be
     * checked once.
     */
    private static String lineUrl(Activity from) {
        Intent opened = shadowOf(from).getNextStartedActivity();
        assertEquals(PurchaseMain.class.getName(), opened.getComponent().getClassName());
        return opened.getStringExtra("mUrl");
    }

    @Test
    public void chatWithALinesSupplierThenFindItInMyInquiries() throws Exception {
        ApiServer server = login(DISTRIBUTOR);
        PurchaseMain page = openLine(server, "501");
        page.findViewById(R.id.purchase_bottom_1).performClick(); // chat with the supplier
        MessageChatAcitivty chat = next(page, MessageChatAcitivty.class);
        ((EditText) chat.findViewById(R.id.etChatSendContent)).setText("五月还有团吗");
        chat.findViewById(R.id.ibChatSend).performClick();
        try {
            // Sending is asynchronous; a negotiation row for uid 10001 shows it reached the server
            // before the inquiry list is opened.
            waitFor(() -> !server.store.findAll("negotiations", "uid", "10001").isEmpty());
            InquiryActivity inquiries = Robolectric.buildActivity(InquiryActivity.class).setup().get();
            ListView list = list(inquiries, R.id.plvInquiry);
            waitFor(() -> rows(list).contains("五月还有团吗"));
            assertTrue(rows(list).contains("海峡专线"));
            list.performItemClick(null, 1, 0);
            assertEquals(MessageChatAcitivty.class.getName(),
                    shadowOf(inquiries).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Both the negotiation rows and the sent chat message are removed, so later tests
            // start with no inquiries; the empty-inquiries test depends on that.
            server.store.delete("negotiations", "uid", "10001");
            server.store.table("peer_messages").removeIf(m -> String.valueOf(m.get("content")).contains("五月还有团吗"));
        }
    }

    @Test
    public void myPurchasesInquiriesTabSaysNoneWhenThereAreNone() throws Exception {
        ApiServer server = login(DISTRIBUTOR); // no inquiries yet
        PurchaseMain page = openLine(server, "501");
        android.webkit.WebView web = page.findViewById(R.id.apm_webview_load);
        // The web view client is handed an applink URL as a link in the page would be, and is
        // expected to start MyPurchaseActivity.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.baseUrl() + "/applink/list/qiatan_list");
        MyPurchaseActivity mine = next(page, MyPurchaseActivity.class);
        String none = string(R.string.askprice_supplier_data_null);
        // Polls up to 40 times with later() until either the empty text or the unknown text shows.
        // It then asserts the empty text, so an error state fails with the screen's text as the
        // message.
        for (int i = 0; i < 40 && !screen(mine).contains(none) && !screen(mine).contains(string(R.string.unknown)); i++) later();
        assertTrue(screen(mine), screen(mine).contains(none));
    }

    @Test
    public void myPurchasesStartedInANewTaskOpenTheFirstPage() throws Exception {
        login(DISTRIBUTOR);
        Intent intent = MyPurchaseActivity.createIntent(RuntimeEnvironment.getApplication(), 0)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // as AppUtils.startActivity adds it from a non-screen context
        MyPurchaseActivity mine = Robolectric.buildActivity(MyPurchaseActivity.class, intent).setup().get();
        // later() lets posted work run before the pager page and filter label are checked.
        later();
        assertEquals(0, ((ViewPager) mine.findViewById(R.id.pvNews)).getCurrentItem());
        assertTrue(screen(mine), screen(mine).contains(string(R.string.filter)));
    }

    @Test
    public void myCollectionsListTheLineAndOneIsPickedToSend() throws Exception {
        ApiServer server = login(DISTRIBUTOR);
        Map<String, Object> collected = new LinkedHashMap<>();
        collected.put("uid", "10001");
        collected.put("product_id", "501");
        collected.put("createtime", "2026-12-01 10:00:00");
        // The collection is inserted directly, so both collection screens read it from the store
        // without any collect click.
        server.store.insert("purchase_collections", collected);
        try {
            CollectionActivity mine = Robolectric.buildActivity(CollectionActivity.class).setup().get();
            ListView list = list(mine, R.id.plvInquiry);
            waitFor(() -> rows(list).contains(LINE));
            list.performItemClick(null, 1, 0);
            assertTrue(lineUrl(mine).endsWith("/xianlu/info/501"));

            MyCollectionActivity pick = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
            ListView picks = list(pick, R.id.plvXianlu);
            waitFor(() -> rows(picks).contains(LINE));
            picks.performItemClick(null, 1, 0);
            // Picking a row and then sending returns RESULT_OK with a content extra that contains
            // the line's URL.
            pick.findViewById(R.id.cptxSend).performClick();
            assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
            assertTrue(shadowOf(pick).getResultIntent().getStringExtra("content").contains("/xianlu/info/501"));
        } finally {
            server.store.table("purchase_collections").remove(collected);
        }
    }

    @Test
    public void pullingMyCollectionsDownShowsANewlyCollectedLine() throws Exception {
        ApiServer server = login(DISTRIBUTOR);
        Map<String, Object> first = new LinkedHashMap<>(), collected = new LinkedHashMap<>();
        first.put("uid", "10001");
        first.put("product_id", "502");
        // The first collection makes the list non-empty before the second is added, so only the
        // refresh below can bring LINE in.
        server.store.insert("purchase_collections", first);
        try {
            CollectionActivity mine = Robolectric.buildActivity(CollectionActivity.class).setup().get();
            ListView list = list(mine, R.id.plvInquiry);
            waitFor(() -> rows(list).contains("武夷山自由行两日"));
            collected.put("uid", "10001");
            collected.put("product_id", "501");
            server.store.insert("purchase_collections", collected);
            ((uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout) mine.findViewById(R.id.ptr_layout)).startRefresh();
            waitFor(() -> rows(list).contains(LINE));
        } finally {
            server.store.table("purchase_collections").remove(first);
            server.store.table("purchase_collections").remove(collected);
        }
    }

    /**
     * Walks the view tree depth first and gathers every ListView, including nested ones, in child
     * order. The given list is filled in place and returned.
     */
    private static List<ListView> lists(View v, List<ListView> found) {
        if (v instanceof ListView) found.add((ListView) v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) lists(((ViewGroup) v).getChildAt(i), found);
        return found;
    }

    @Test
    public void hotAndProfitableLinesOpenTheLinePage() throws Exception {
        login(DISTRIBUTOR);
        HotAndProfitActivity hot = Robolectric.buildActivity(HotAndProfitActivity.class).setup().get();
        // The wait ends only when exactly two lists exist and both show LINE.
        waitFor(() -> {
            List<ListView> tabs = lists(hot.getWindow().getDecorView(), new ArrayList<>());
            return tabs.size() == 2 && rows(tabs.get(0)).contains(LINE) && rows(tabs.get(1)).contains(LINE);
        });
        hot.findViewById(R.id.btn_profit).performClick();
        assertEquals(1, ((ViewPager) hot.findViewById(R.id.vp_content)).getCurrentItem());
        assertTrue(hot.findViewById(R.id.btn_profit).isSelected());
        // The second list in view order is taken as the profit tab's.
        ListView profit = lists(hot.getWindow().getDecorView(), new ArrayList<>()).get(1);
        profit.performItemClick(null, 0, 0); // the highest rebate first: line 501 (50)
        assertTrue(lineUrl(hot).endsWith("/xianlu/info/501"));
    }

    @Test
    public void supplierSeesHisLinesAndPicksOneToSend() throws Exception {
        login(SUPPLIER);
        TravelLineActivity lines = Robolectric.buildActivity(TravelLineActivity.class).setup().get();
        ListView list = list(lines, R.id.loading_data);
        waitFor(() -> rows(list).contains(LINE));
        list.performItemClick(null, 1, 0);
        // The line page is started for a result, so its intent is taken from the for-result queue
        // and kept to reply to.
        Intent page = shadowOf(lines).getNextStartedActivityForResult().intent;
        assertTrue(page.getStringExtra("mUrl").endsWith("/xianlu/info/501"));
        shadowOf(lines).receiveResult(page, Activity.RESULT_OK, new Intent().putExtra("hideSucceed", true)); // hidden there
        // The list drops the line as soon as it gets that reply, with no reload in between.
        assertFalse(rows(list).contains(LINE));

        MyTravelLineActivity mine = Robolectric.buildActivity(MyTravelLineActivity.class).setup().get();
        ListView picks = list(mine, R.id.loading_data);
        waitFor(() -> rows(picks).contains(LINE));
        picks.performItemClick(null, 1, 0);
        mine.findViewById(R.id.cptxSend).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(mine).getResultCode());
        // This picker's content holds the line's title, whereas the collection picker's content
        // holds the line's URL.
        assertTrue(shadowOf(mine).getResultIntent().getStringExtra("content").contains(LINE));
    }
}
