/*
 * Exercises the business directory as uid 10001: filtering and searching an opened province's
 * members, paging a keyword search, the province and city picker, picking members for publishing,
 * and what a closed province offers: its web page, opening by sharing and opening by points. setUp
 * logs in, builds the catalog screen and waits until cell 1 shows 北京, so tests can click cell 0
 * for the opened province and cell 1 for the closed one. Tests that add rows to the stub store
 * delete them in finally, and the points test restores the balance in both server and session.
 */
package com.pelrirex.xunjia.common.peer_new;

import static com.pelrirex.xunjia.common.mine.MineTestSupport.waitFor;
import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelrirex.stub.server.ApiServer;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.share.SharePlatformActivity;
import com.pelrirex.xunjia.common.frame.ui.entities.CityInfo;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.frame.ui.webview.CommonWebViewActivity;
import com.pelrirex.xunjia.common.peer.contacts.FindContactsActivity;
import com.pelrirex.xunjia.common.peer.contacts.entities.contacts.SearchContactsResultDataItem;
import com.pelrirex.xunjia.common.peer_new.catalog.CatalogNetApi;
import com.pelrirex.xunjia.common.peer_new.model.CatalogInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The business directory: filter an opened province, find members, a closed province's page, opening one by sharing. */
@RunWith(RobolectricTestRunner.class)
public class DirectoryTest {
    /**
     * Kept from login so tests can add and delete stub rows and check what the screens sent to the
     * server.
     */
    private ApiServer server;
    private TravelAgentCatalogActivity catalog;
    private GridView grid;

    @Before
    public void setUp() throws Exception {
        server = login(DISTRIBUTOR); // 10001 has opened 福建; 北京 is closed and the free opening event has ended
        catalog = Robolectric.buildActivity(TravelAgentCatalogActivity.class,
                TravelAgentCatalogActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        grid = catalog.findViewById(R.id.gvCatalog);
        // Tests click cells by index, so setUp waits until the grid has at least two cells and
        // cell 1 is the closed province.
        waitFor(() -> grid.getAdapter().getCount() > 1 && texts(grid.getAdapter().getView(1, null, grid)).contains("北京"));
    }

    private static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        // The adapter check makes rows give an empty string until the list has an adapter, so
        // waitFor can poll it from the start.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            sb.append(texts(list.getAdapter().getView(i, null, list)));
        return sb.toString();
    }

    @Test
    public void filterOpenedProvinceAndFindMembers() throws Exception {
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        ContactsCountryNewActivity fujian = next(catalog, ContactsCountryNewActivity.class);
        ListView list = ((PullToRefreshListView) fujian.findViewById(R.id.mlvContactsCounrty)).getRefreshableView();
        waitFor(() -> rows(list).contains("李总") && rows(list).contains("王导"));
        ((EditText) fujian.findViewById(R.id.etContactsFilterKey)).setText("导");
        // The filter key narrows the province's list in place, so the same list view is polled for
        // the guide without the manager.
        fujian.findViewById(R.id.btnSearch).performClick();
        waitFor(() -> rows(list).contains("王导") && !rows(list).contains("李总"));

        // The title's right button leaves the province list for the separate member search screen.
        fujian.findViewById(R.id.ivTitleRight).performClick();
        FindContactsActivity find = next(fujian, FindContactsActivity.class);
        EditText key = find.findViewById(R.id.edit_find_contacts_content);
        key.setText("海峡");
        // Sends the keyboard's search action, which is what starts this screen's search; the
        // screen has no search button in this flow.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = ((PullToRefreshListView) find.findViewById(R.id.pulllistv_find_contacts)).getRefreshableView();
        waitFor(() -> rows(found).contains("李总") && !rows(found).contains("王导"));
    }

    @Test
    public void searchWithNoMatchClearsTheEarlierResult() throws Exception {
        // The search screen is built on its own with a default intent, without going through the
        // catalog.
        FindContactsActivity find = Robolectric.buildActivity(FindContactsActivity.class).setup().get();
        EditText key = find.findViewById(R.id.edit_find_contacts_content);
        ListView found = ((PullToRefreshListView) find.findViewById(R.id.pulllistv_find_contacts)).getRefreshableView();
        key.setText("海峡");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> rows(found).contains("李总"));
        key.setText("查无此人");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The second, unmatched search must empty the list and not leave the first result on
        // screen.
        waitFor(() -> !rows(found).contains("李总"));
    }

    @Test
    public void searchKeepsItsKeywordOnTheNextPage() throws Exception {
        for (int i = 0; i < 24; i++) { // 21 guides and 3 managers in 厦门: the search has two pages
            java.util.Map<String, Object> a = new java.util.LinkedHashMap<>();
            // The uids run from 21000 to 21023; the finally block deletes the same range.
            a.put("uid", String.valueOf(21000 + i));
            // The first 21 names (导游0 to 导游20) hold the keyword 导 and the last three (经理21 to
            // 经理23) do not, all with one company in zone 350200.
            a.put("contact_name", (i < 21 ? "导游" : "经理") + i);
            a.put("company", "鹭岛旅行社");
            a.put("zoneId", "350200");
            server.store.insert("accounts", a);
        }
        try {
            grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
            ContactsCountryNewActivity fujian = next(catalog, ContactsCountryNewActivity.class);
            PullToRefreshListView pulled = fujian.findViewById(R.id.mlvContactsCounrty);
            ListView list = pulled.getRefreshableView();
            waitFor(() -> rows(list).contains("李总"));
            ((EditText) fujian.findViewById(R.id.etContactsFilterKey)).setText("导");
            fujian.findViewById(R.id.btnSearch).performClick();
            // Waiting for 导游18 shows the first page has been drawn; 导游20 is awaited only after the
            // scroll below.
            waitFor(() -> !rows(list).contains("李总") && rows(list).contains("导游18"));
            int n = list.getCount();
            // First row 0 with n visible of n in total reports the last row as on screen; the idle
            // scroll state that follows lets the list ask for the next page.
            pulled.onScroll(list, 0, n, n); // scrolled to the last row
            pulled.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            waitFor(() -> rows(list).contains("导游20"));
            // The next page must keep the 导 keyword: if it were dropped the page would also bring
            // the managers, whose names lack it.
            assertFalse(rows(list).contains("经理"));
        } finally {
            for (int i = 0; i < 24; i++) server.store.delete("accounts", "uid", String.valueOf(21000 + i));
        }
    }

    @Test
    public void searchWhileTheLastIsUnansweredShowsItsOwnResult() throws Exception {
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        ContactsCountryNewActivity fujian = next(catalog, ContactsCountryNewActivity.class);
        ListView list = ((PullToRefreshListView) fujian.findViewById(R.id.mlvContactsCounrty)).getRefreshableView();
        waitFor(() -> rows(list).contains("李总") && rows(list).contains("王导"));
        EditText key = fujian.findViewById(R.id.etContactsFilterKey);
        key.setText("导");
        fujian.findViewById(R.id.btnSearch).performClick();
        // Cancelling the loading dialog leaves the first search unanswered when the second one is
        // sent.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().cancel(); // back closes the loading window; no answer yet
        key.setText("海峡");
        fujian.findViewById(R.id.btnSearch).performClick();
        // The list must end up with the second search's result, holding the 海峡 match and not the
        // guide that only the first search returned.
        waitFor(() -> rows(list).contains("李总") && !rows(list).contains("王导"));
    }

    @Test
    public void allCitiesRowSearchesThePickedProvince() throws Exception {
        java.util.Map<String, Object> a = new java.util.LinkedHashMap<>();
        a.put("uid", "21100");
        a.put("contact_name", "赵经理");
        a.put("company", "京华旅行社");
        a.put("zoneId", "101"); // 北京 in the city table (stubs/data/cities.sql)
        server.store.insert("accounts", a);
        try {
            grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
            ContactsCountryNewActivity fujian = next(catalog, ContactsCountryNewActivity.class);
            ListView list = ((PullToRefreshListView) fujian.findViewById(R.id.mlvContactsCounrty)).getRefreshableView();
            waitFor(() -> rows(list).contains("李总"));
            // Opens the province picker over the member list.
            fujian.findViewById(R.id.rlFilterLocal).performClick();
            ListView provinces = ((PullToRefreshListView) fujian.findViewById(R.id.mlvProvince)).getRefreshableView();
            // Waiting for more than three rows makes sure the province list has loaded before it
            // is scanned.
            waitFor(() -> provinces.getAdapter().getCount() > 3);
            int beijing = 1;
            while (!"北京".equals(((CityInfo) provinces.getAdapter().getItem(beijing)).CN)) beijing++;
            provinces.performItemClick(null, beijing, beijing);
            ListView cities = fujian.findViewById(R.id.lvCities);
            waitFor(() -> cities.getAdapter().getCount() > 1); // 全部, 北京
            cities.performItemClick(null, 0, 0); // 全部
            // 全部 under 北京 searches the whole province, so the member added in zone 101 appears and
            // the opened province's member is gone.
            waitFor(() -> rows(list).contains("赵经理") && !rows(list).contains("李总"));
        } finally {
            server.store.delete("accounts", "uid", "21100");
        }
    }

    @Test
    public void untickedEarlierPickIsNotSent() throws Exception {
        // A one-element array lets the anonymous callback hand its result to the lambda polled by
        // waitFor.
        CatalogInfo[] loaded = new CatalogInfo[1];
        // Loads the catalog through the directory's network call to get a province entry for the
        // publish intent.
        CatalogNetApi.loadCatalog(catalog, new CatalogNetApi.CatalogCallback<CatalogInfo>() {
            @Override
            public void onSuccess(CatalogInfo result) {
                loaded[0] = result;
            }
        });
        waitFor(() -> loaded[0] != null);
        java.util.ArrayList<SearchContactsResultDataItem> earlier = new java.util.ArrayList<>();
        earlier.add(new SearchContactsResultDataItem());
        // The earlier pick holds only a uid; the row for 10003 is expected to show as picked when
        // the screen opens.
        earlier.get(0).uid = "10003"; // 王导, picked the last time
        ContactsCountryNewActivity pick = Robolectric.buildActivity(ContactsCountryNewActivity.class, ContactsCountryNewActivity
                .createPublishIntent(catalog, true, 1, earlier, loaded[0].catalog.get(0))).setup().get();
        ListView list = ((PullToRefreshListView) pick.findViewById(R.id.mlvContactsCounrty)).getRefreshableView();
        // later runs before the wait so the list's first load has been started.
        later();
        waitFor(() -> rows(list).contains("王导") && rows(list).contains("李总"));
        row(list, "王导").findViewById(R.id.llHomePage).performClick(); // untick
        row(list, "李总").findViewById(R.id.llHomePage).performClick(); // tick
        rows(list); // the rows are drawn again
        pick.findViewById(R.id.tvConfirm).performClick();
        // uidStr must be just 10002: unticking removed 10003, so a member that came in with the
        // intent is not sent once unticked.
        assertEquals("10002", shadowOf(pick).getResultIntent().getStringExtra("uidStr"));
    }

    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(name)) return row;
        }
        // Throwing, rather than returning null, makes a missing row fail where it is looked up.
        throw new AssertionError("no row " + name);
    }

    @Test
    public void closedProvinceShowsItsWebPage() throws Exception {
        // Cell 1 is the closed province, whose click opens a web page in place of the member list.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        CommonWebViewActivity web = next(catalog, CommonWebViewActivity.class);
        String url = web.getIntent().getStringExtra(CommonWebViewActivity.EXTRA_URL);
        // The URL is the stub server's base URL with the detail path and the province's zone_id
        // 110000.
        assertEquals(server.baseUrl() + "/mobile/detail?id=10052&zone_id=110000", url);
        // The page is fetched from the stub server to check its body; try-with-resources closes
        // the stream.
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("北京同业名录"));
        }
    }

    @Test
    public void shareOpensClosedProvince() throws Exception {
        CatalogInfo[] loaded = new CatalogInfo[1];
        CatalogNetApi.loadCatalog(catalog, new CatalogNetApi.CatalogCallback<CatalogInfo>() {
            @Override
            public void onSuccess(CatalogInfo result) {
                loaded[0] = result;
            }
        });
        waitFor(() -> loaded[0] != null);
        // Entry 1 of the loaded catalog is taken as the closed 北京 province, the grid's second
        // cell.
        CatalogInfo.Catalog beijing = loaded[0].catalog.get(1);
        // while the free opening runs, a closed province first shows the opening tip
        ContactsCountryNewActivity list = Robolectric.buildActivity(ContactsCountryNewActivity.class, ContactsCountryNewActivity.createEventIntent(
                catalog, false, beijing, loaded[0].event_share, loaded[0].event_data, "北京")).setup().get();
        // Started with the event intent, the list screen at once starts the opening tip, which
        // next reads from its started intents.
        TravelAgentCatalogOpenTipActivity tip = next(list, TravelAgentCatalogOpenTipActivity.class);
        assertTrue(screen(tip), screen(tip).contains("北京同业名录(200元)") && screen(tip).contains("9次开通"));
        later();
        later();
        tip.findViewById(R.id.tvDownloadNow).performClick();
        // The tip starts the share sheet for a result; the sheet is built from that same intent so
        // its result can be fed back to the tip.
        android.content.Intent asked = shadowOf(tip).getNextStartedActivityForResult().intent;
        SharePlatformActivity sheet = Robolectric.buildActivity(SharePlatformActivity.class, asked).setup().get();
        sheet.findViewById(R.id.llShareWeibo).performClick();
        idle();
        // Picking a share platform closes the sheet with its result set.
        assertTrue(sheet.isFinishing());
        try {
            // Handing the sheet's result to the tip completes the free opening: the tip then
            // closes and the server records an open of zone 110000 for 10001.
            shadowOf(tip).receiveResult(asked, shadowOf(sheet).getResultCode(), shadowOf(sheet).getResultIntent());
            waitFor(tip::isFinishing);
            assertTrue(server.store.findAll("catalog_opens", "uid", "10001").stream().anyMatch(o -> "110000".equals(o.get("zone_id"))));
        } finally {
            server.store.delete("catalog_opens", "zone_id", "110000");
        }
    }

    @Test
    public void payPointsToOpenProvince() throws Exception {
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        ContactsCountryNewActivity fujian = next(catalog, ContactsCountryNewActivity.class);
        fujian.findViewById(R.id.rlFilterLocal).performClick();
        PullToRefreshListView pulled = fujian.findViewById(R.id.mlvProvince);
        ListView provinces = pulled.getRefreshableView();
        later();
        waitFor(() -> provinces.getAdapter().getCount() > 3);
        pulled.setRefreshing(true); // pulling the province list loads the directory's figures
        waitFor(() -> !pulled.isRefreshing());
        int beijing = 1;
        while (!"北京".equals(((CityInfo) provinces.getAdapter().getItem(beijing)).CN)) beijing++;
        // The found index is copied into a final local because the lambda below cannot read the
        // loop variable.
        int row = beijing;
        String before = UserSession.userInfo.jifen; // 120 points
        // all provinces cost the closed ones' points (北京 100 + 广东 80): more than the balance, so sharing is offered
        provinces.performItemClick(null, 1, 1);
        fujian.findViewById(R.id.btnTravelActive).performClick();
        assertTrue(texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("全国名录需180积分，积分不足"));
        // Cancel closes the shortage dialog without opening anything.
        clickDialog("取消");
        // 北京 alone costs 100, within the 120 balance, so the button can open it.
        provinces.performItemClick(null, row, row);
        waitFor(() -> ((android.widget.TextView) fujian.findViewById(R.id.tvTravelActiveCost)).getText().toString().contains("100"));
        fujian.findViewById(R.id.btnTravelActive).performClick();
        try {
            clickDialog("开通");
            // Opening spends 100 points: 120 less 100 leaves 20, both in the session and in the
            // server's account row.
            waitFor(() -> "20".equals(UserSession.userInfo.jifen));
            assertEquals("20", server.store.find("accounts", "uid", "10001").get("jifen"));
            assertTrue(server.store.findAll("catalog_opens", "uid", "10001").stream().anyMatch(o -> "110000".equals(o.get("zone_id"))));
            // Once opened, the province row's not-opened mark is hidden and the activation bar
            // goes.
            assertEquals(View.GONE, provinces.getAdapter().getView(row, null, provinces).findViewById(R.id.ivUnActive).getVisibility());
            assertEquals(View.GONE, fujian.findViewById(R.id.rlActive).getVisibility());
        } finally {
            server.store.delete("catalog_opens", "zone_id", "110000");
            // Both copies of the balance are restored, since the session holds its own value apart
            // from the server row.
            server.store.find("accounts", "uid", "10001").put("jifen", before);
            UserSession.userInfo.jifen = before;
        }
    }
}
