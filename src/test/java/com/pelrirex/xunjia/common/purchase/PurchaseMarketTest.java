package com.pelrirex.xunjia.common.purchase;

import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TabHost;

import com.pelrirex.stub.server.ApiServer;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.account.LoginActivity;
import com.pelrirex.xunjia.common.app.MainActivity;
import com.pelrirex.xunjia.common.app.StartTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The distributor's PURCHASE tab shows the market page; its xxxlt:// links open the app's screens (XltUrlRouter). */
@RunWith(RobolectricTestRunner.class)
public class PurchaseMarketTest {

    @Test
    public void marketPageListsTheLinesAndItsLinksOpenScreens() throws Exception {
        ApiServer.start();
        StartTest.newProcess();
        StartTest.bindChatService();
        LoginActivity login = (LoginActivity) StartTest.startApp();
        StartTest.submit(login, DISTRIBUTOR, "123456");
        MainActivity main = (MainActivity) StartTest.next(login);
        for (int i = 0; i < 40; i++) StartTest.settle(); // the workbench's first calls (they name the market's address)
        while (shadowOf(main).getNextStartedActivity() != null) ;

        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // Runs the main looper so the tab switch takes effect before the tab's fragment is looked
        // up by its tag.
        idle();
        // The tab's fragment is found by the tag 采购; if it has no view yet, getView returns null
        // and the lookup throws.
        WebView web = main.getSupportFragmentManager().findFragmentByTag("采购").getView().findViewById(R.id.webview);
        // Each later() moves the clock 0.6 s, so this waits at most 20 × 0.6 = 12 s of looper time
        // and stops as soon as any URL has been loaded.
        for (int i = 0; i < 20 && shadowOf(web).getLastLoadedUrl() == null; i++) later(); // loaded after the cookies are set
        String url = shadowOf(web).getLastLoadedUrl();
        // The URL is the assertion message, so a failure shows which address was loaded instead.
        assertTrue(url, url.startsWith(ApiServer.start().baseUrl()));
        // The page and its URL become the failure message, which shows what the server answered.
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            String page = new String(in.readAllBytes(), "UTF-8");
            assertTrue(url + "\n" + page, page.contains("厦门鼓浪屿三日游"));
        }

        // the page's native links: the air-ticket search, and the market's home (the main screen on this tab)
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "xxxlt://flight/index"));
        // Only an address the client claims (returns true) may start a screen; the next started
        // activity must be the ticket query screen.
        assertEquals(com.pelrirex.xunjia.common.airticket.activity.TicketQueryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The return value is not checked here; only the started intent is.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "xxxlt://b2b/index");
        Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The default of -1 makes the assertion fail when the extra is missing, not only when it
        // names another tab.
        assertEquals(1, home.getIntExtra("extra_curr_tab", -1));
    }
}
