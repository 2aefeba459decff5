/*
 * Drives the distributor's workbench tab end to end under Robolectric. workbench() starts the
 * ApiServer, resets process state, clears the menu store's last update time, binds the chat
 * service and logs in through LoginActivity, then returns the activity the login started. Each
 * test polls with settle() up to 100 times until server answers reach the views. It then checks
 * that the notice, an ad, the overview figures and the first menu item each start a
 * CommonWebViewActivity whose EXTRA_URL is the expected page. The overview test inserts a visits
 * row into the shared store and deletes it afterwards, so other test classes see the seed as
 * before.
 */
package com.pelrirex.xunjia.common.workench;

import static com.pelrirex.xunjia.common.app.StartTest.next;
import static com.pelrirex.xunjia.common.app.StartTest.settle;
import static com.pelrirex.xunjia.common.app.StartTest.startApp;
import static com.pelrirex.xunjia.common.app.StartTest.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TabHost;
import android.widget.TextView;

import com.pelrirex.stub.server.ApiServer;
import com.pelrirex.stub.server.Store;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.account.LoginActivity;
import com.pelrirex.xunjia.common.frame.ui.webview.CommonWebViewActivity;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.workench.menu.MenuStore;
import com.pelrirex.xunjia.common.workench.model.MenuItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The distributor's workbench tab: the menu comes from the server and a menu item opens its web page; notice, ads, overview counted from the shop's rows. */
@RunWith(RobolectricTestRunner.class)
public class WorkbenchMenuTest {

    /** The distributor's main screen, reached from the start as a new process would. */
    private static Activity workbench() throws Exception {
        ApiServer.start();
        com.pelrirex.xunjia.common.app.StartTest.newProcess();
        MenuStore.getInstance().lastUpdateTime = 0; // no notice seen yet
        com.pelrirex.xunjia.common.app.StartTest.bindChatService();
        LoginActivity login = (LoginActivity) startApp();
        submit(login, "lvxingshe", "123456");
        // The activity started after the login form is submitted is the main screen that holds the
        // workbench tab.
        return next(login);
    }

    @Test
    public void noticeAdAndOverviewOpenTheirPages() throws Exception {
        // the overview counts the shop's rows: 9 visitors today, and this month's orders
        Store store = ApiServer.start().store;
        Map<String, Object> visits = new HashMap<>();
        visits.put("owner", "10001");
        visits.put("day", "today");
        visits.put("vistorCount", "9");
        // The row belongs to owner 10001, the uid the lvxingshe account signs in with elsewhere in
        // these tests, so the overview's visitor figure should read 9.
        store.insert("shop_visits", visits);
        String month = new SimpleDateFormat("yyyy-MM").format(new Date());
        // The expected order count is worked out from the store, not fixed: only rows whose
        // createAt starts with the current yyyy-MM count, so an order from an earlier month is
        // left out.
        long orders = store.findAll("shop_orders", "owner", "10001").stream().filter(o -> String.valueOf(o.get("createAt")).startsWith(month)).count();
        Activity main;
        try {
            main = workbench();
            TextView visitors = main.findViewById(R.id.tvVisitorValue);
            // The loop stops as soon as the text reads 9; if the answer never comes, the assert
            // below fails with the text actually shown.
            for (int i = 0; i < 100 && !"9".contentEquals(visitors.getText()); i++) settle();
            assertEquals("9", visitors.getText().toString());
            assertEquals(String.valueOf(orders), ((TextView) main.findViewById(R.id.tvOrderValue)).getText().toString());
        } finally {
            // Deleting by day "today" removes the inserted row even when an assertion failed; it
            // would also remove any other row that has that day value.
            store.delete("shop_visits", "day", "today"); // the stand-in's rows are shared by the test classes
        }
        TextView note = main.findViewById(R.id.tvNote);
        // The notice arrives with its own request, so it is polled separately. If it never
        // arrives, the click still happens and the URL check fails.
        for (int i = 0; i < 100 && !"询价平台春节期间服务安排".contentEquals(note.getText()); i++) settle();
        note.performClick();
        // next(main) takes the activity the click started, and url() also fails unless it is a
        // CommonWebViewActivity.
        assertTrue(url(next(main)).endsWith("/m/workbench/notice-1"));
        ViewPager ads = main.findViewById(R.id.adView);
        // The pager gets its pages only after the ads answer arrives, so without this wait
        // getChildAt(0) would be null.
        for (int i = 0; i < 100 && ads.getChildCount() == 0; i++) settle();
        ads.getChildAt(0).performClick();
        // The pattern accepts ad-1 or ad-2, so the test does not rest on which ad sits at child
        // index 0.
        assertTrue(url(next(main)).matches(".*/m/workbench/ad-[12]"));
        main.findViewById(R.id.llVisitor).performClick(); // the overview figures open the statistics page on the API host
        // This page is compared in full against ApiUrls.baseUrl, while the others are only matched
        // on their path ending.
        assertEquals(ApiUrls.baseUrl + "/m/stat.php", url(next(main)));
    }

    /**
     * Returns the page address a web activity was started with, and fails first if the activity is
     * some other screen.
     */
    private static String url(Activity web) {
        assertTrue(web instanceof CommonWebViewActivity);
        return web.getIntent().getStringExtra(CommonWebViewActivity.EXTRA_URL);
    }

    @Test
    public void menuItemOpensItsPage() throws Exception {
        Activity main = workbench();
        GridView menu = main.findViewById(R.id.gvMenu);
        // Items can be present before they carry a URL, so the loop waits for a non-empty URL on
        // the first item, not just for a filled adapter.
        for (int i = 0; i < 100 && (first(menu) == null || first(menu).url == null || first(menu).url.isEmpty()); i++) settle();
        assertEquals("询价", first(menu).name);
        // With a null view and position 0, performItemClick calls the grid's item click listener
        // as a tap on the first cell would.
        menu.performItemClick(null, 0, 0);
        Activity web = next(main);
        assertTrue(web instanceof CommonWebViewActivity);
        assertTrue(web.getIntent().getStringExtra(CommonWebViewActivity.EXTRA_URL).endsWith("/m/workbench/xunjia"));
    }

    @Test
    public void workbenchTabComesBackAfterLeavingItTwice() throws Exception {
        Activity main = workbench();
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        for (int i = 0; i < 2; i++) { // each switch takes the workbench's view down and back up
            tabs.setCurrentTab(1);
            settle();
            tabs.setCurrentTab(0);
            settle();
        }
        // isShown is true only when the grid and all its ancestors are visible, so it fails if the
        // tab's content did not come back after the two switches.
        assertTrue(main.findViewById(R.id.gvMenu).isShown());
    }

    /** The first menu item as the grid's adapter holds it. */
    private static MenuItem first(GridView menu) {
        // Returns null while the adapter is unset or empty, so the polling loops can call it
        // before the menu has loaded.
        return menu.getAdapter() == null || menu.getCount() == 0 ? null : (MenuItem) menu.getAdapter().getItem(0);
    }
}
