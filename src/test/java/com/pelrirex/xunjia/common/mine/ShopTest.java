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
import com.pelrirex.xunjia.common.onlineshop.ShopActivity;
import com.pelrirex.xunjia.common.onlineshop.ShopComplaintDetailActivity;
import com.pelrirex.xunjia.common.onlineshop.ShopComplaintListActivity;
import com.pelrirex.xunjia.common.onlineshop.ShopOrderListActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** P07: my online shop: its figures, the order and complaint lists, replying to a complaint. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = login(DISTRIBUTOR);
        com.pelrirex.xunjia.common.app.StartTest.bindChatService();
        // the log-in opens MainActivity, which learns the server's time offset that the shop's requests need
        Robolectric.buildActivity(com.pelrirex.xunjia.common.app.MainActivity.class).setup();
        waitFor(() -> !"-158".equals(com.pelrirex.xunjia.common.frame.utils.UserSession.loginState));
    }

    @Test
    public void shopFiguresAndLists() throws Exception {
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        while (org.robolectric.Shadows.shadowOf(shop).getNextStartedActivity() != null) ; // the log-in's MainActivity
        waitFor(() -> "36".contentEquals(((TextView) shop.findViewById(R.id.tvShopDataScan)).getText()));
        assertEquals("1", text(shop, R.id.tvShopOrderUntread));
        assertEquals("1", text(shop, R.id.tvShopOrderPayed));
        assertEquals("1", text(shop, R.id.tvShopOrderCanceled));
        assertEquals("2", text(shop, R.id.tvProductUpdate));
        assertEquals("阳光国际旅行社", text(shop, R.id.tvShopName));

        tap(shop.findViewById(R.id.rlShopOrderUntread));
        ShopOrderListActivity orders = next(shop, ShopOrderListActivity.class);
        String untreated = rows(orders);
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
        detail.findViewById(R.id.btnComplaintResponse).performClick();
        shows(detail, string(R.string.complaint_detial_reply_empty));
        ((EditText) detail.findViewById(R.id.etComplaintResponse)).setText("已核实，向您致歉并退还部分费用。");
        detail.findViewById(R.id.btnComplaintResponse).performClick();
        List<?> replys = (List<?>) server.store.find("shop_complaints", "id", "7").get("replys");
        try {
            waitFor(() -> replys.size() == 1 && screen(detail).contains("已核实，向您致歉并退还部分费用。")); // sent, and shown under the complaint
        } finally {
            replys.clear();
            server.store.find("shop_complaints", "id", "7").put("status", "0");
        }
    }

    private static String text(ShopActivity shop, int id) {
        return ((TextView) shop.findViewById(id)).getText().toString();
    }

    /** The texts of the list's rows, once the first page has come. */
    private static String rows(android.app.Activity screen) throws Exception {
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.mlvOrdler)).getRefreshableView();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        StringBuilder sb = new StringBuilder();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++)
            sb.append(texts(list.getAdapter().getView(i, null, list)));
        return sb.toString();
    }
}
