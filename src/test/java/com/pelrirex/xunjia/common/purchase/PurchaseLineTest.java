package com.pelrirex.xunjia.common.purchase;

import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.pelrirex.stub.server.ApiServer;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.app.MyApplication;
import com.pelrirex.xunjia.common.frame.share.SharePlatformActivity;
import com.pelrirex.youmengsharelib.ShareInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A line page (PurchaseMain + its bottom bar): collect or share it; the supplier hides his own line. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class PurchaseLineTest {

    @Test
    public void distributorCollectsTheLineThenCancels() throws Exception {
        PurchaseMain page = openLine(login(DISTRIBUTOR), "501");
        TextView collect = page.findViewById(R.id.purchase_bottom_2);
        assertEquals(string(R.string.collect), collect.getText().toString());
        collect.performClick();
        // The label changing to collect_cancel and the 收藏成功 text appearing on screen are both
        // required to count the collect as done.
        waitFor(() -> string(R.string.collect_cancel).contentEquals(collect.getText()));
        waitFor(() -> screen(page).contains("收藏成功"));

        collect.performClick(); // already collected: asks first
        // Confirming with collect_yes sends the uncollect, after which the label goes back to
        // collect.
        clickDialog(string(R.string.collect_yes));
        waitFor(() -> string(R.string.collect).contentEquals(collect.getText()));
    }

    @Test
    public void distributorSharesTheLine() throws Exception {
        PurchaseMain page = openLine(login(DISTRIBUTOR), "501");
        assertTrue(!page.findViewById(R.id.llyt_price_stock).isShown() && !page.findViewById(R.id.llyt_hide_line).isShown()); // not his line
        page.findViewById(R.id.ivTitleRight).performClick();
        // The share data reaches the share screen as a Serializable under key_share_data, carrying
        // the line's title and a URL ending in its info path.
        ShareInfo shared = (ShareInfo) next(page, SharePlatformActivity.class).getIntent().getSerializableExtra("key_share_data");
        assertEquals("厦门鼓浪屿三日游", shared.getTitle());
        assertTrue(shared.getUrl().endsWith("/xianlu/info/501"));
    }

    @Test
    public void supplierMayNotCollectButHidesHisLine() throws Exception {
        ApiServer server = login(SUPPLIER);
        // his line as a scan opens it: the web view signs in first, and the page then knows its owner
        PurchaseMain page = openSignedIn(server, "/xianlu/info/502");
        page.findViewById(R.id.purchase_bottom_2).performClick();
        // The supplier's collect click is refused with the purchase_tip_nocolle text.
        waitFor(() -> screen(page).contains(string(R.string.purchase_tip_nocolle)));

        // Both owner-only controls are shown here, where the distributor's test found them hidden.
        assertTrue(page.findViewById(R.id.llyt_price_stock).isShown() && page.findViewById(R.id.llyt_hide_line).isShown());
        page.findViewById(R.id.llyt_price_stock).performClick(); // his line's prices and stock
        // The price-and-stock screen gets the line id as a plain string in the "serializable"
        // extra.
        assertEquals("502", shadowOf(page).getNextStartedActivity().getStringExtra("serializable"));
        page.findViewById(R.id.llyt_hide_line).performClick();
        clickDialog(string(R.string.cancel)); // 取消 only closes the dialog
        idle();
        // After cancel the page must still be open, which shows the hide was not confirmed.
        assertTrue(!page.isFinishing());
        page.findViewById(R.id.llyt_hide_line).performClick();
        clickDialog(string(R.string.providers_hide_line_ok));
        waitFor(page::isFinishing);
        // Confirming the hide finishes the page with hideSucceed true in its result.
        // TravelLineActivity drops the row when it receives that reply.
        assertTrue(shadowOf(page).getResultIntent().getBooleanExtra("hideSucceed", false));
        WebView again = openLine(server, "502").findViewById(R.id.apm_webview_load);
        // The reopened page's URL is fetched directly, since the web view only records what it
        // loaded. The server's page for the hidden line must say it is missing or hidden.
        try (java.io.InputStream in = new java.net.URL(shadowOf(again).getLastLoadedUrl()).openStream()) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("线路不存在或已隐藏"));
        }
    }
}
