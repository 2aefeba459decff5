/*
 * Checks which tab the trade-order screen opens on and that both its order lists fill from the
 * stub server. One test routes the flight-order link from a blank activity and expects the
 * air-ticket tab, index 1, then switches to the line orders, which need a purchase order inserted
 * for uid 10001 and deleted afterwards. The other starts the screen as a new task and expects the
 * line-order tab, index 0.
 */
package com.pelrirex.xunjia.common.peer;

import static com.pelrirex.xunjia.common.mine.MineTestSupport.waitFor;
import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.*;
import static org.junit.Assert.assertEquals;

import com.pelrirex.stub.server.ApiServer;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.ui.webview.XltUrlRouter;
import com.pelrirex.xunjia.common.peer.contacts.TradeOrderActivtiy;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My trade orders: the air-ticket orders on the second tab (where the flight-order link opens them), and the line orders. */
@RunWith(RobolectricTestRunner.class)
public class TradeOrderTest {

    @Test
    public void lineAndTicketOrders() throws Exception {
        ApiServer server = login(DISTRIBUTOR); // 10001 has two air-ticket orders (stubs/data/airticket_orders.json)
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("uid", "10001");
        order.put("product_id", "501");
        order.put("order_no", "L202612170001");
        order.put("order_status", "0");
        order.put("createtime", "2026-12-17 10:00");
        order.put("total_amount", "2560");
        order.put("num", "2");
        // The order is stored before the screen opens so the line tab can load it; the finally
        // block deletes it by its order_no so later tests see the stub data as it was.
        server.store.insert("purchase_orders", order);
        try {
            // a page's link to the flight orders (routed by XltUrlRouter) opens them on the air-ticket tab
            android.app.Activity page = Robolectric.buildActivity(android.app.Activity.class).setup().get();
            // Routing starts the order screen from page, so next reads the started screen from
            // page's started intents.
            new XltUrlRouter(page, null, null).handleUrl("xxxlt://flight/order/list");
            TradeOrderActivtiy orders = next(page, TradeOrderActivtiy.class);
            // Index 1 is the air-ticket tab that the flight-order link asks for.
            assertEquals(1, ((android.support.v4.view.ViewPager) orders.findViewById(R.id.vpOrders)).getCurrentItem());
            waitFor(() -> screen(orders).contains("深圳") && screen(orders).contains("南方航空CZ3151"));
            orders.findViewById(R.id.btnOrderLine).performClick();
            waitFor(() -> screen(orders).contains("厦门鼓浪屿三日游"));
        } finally {
            server.store.delete("purchase_orders", "order_no", "L202612170001");
        }
    }

    @Test
    public void startedAsANewTaskOpensOnTheLineOrders() throws Exception {
        login(DISTRIBUTOR);
        android.content.Intent intent = new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                TradeOrderActivtiy.class).addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK); // as a notification starts it
        TradeOrderActivtiy orders = Robolectric.buildActivity(TradeOrderActivtiy.class, intent).setup().get();
        assertEquals(0, ((android.support.v4.view.ViewPager) orders.findViewById(R.id.vpOrders)).getCurrentItem());
        // From the line-order tab the plane button switches to the air-ticket list, which must
        // still load its orders.
        orders.findViewById(R.id.btnOrderPlane).performClick();
        waitFor(() -> screen(orders).contains("南方航空CZ3151"));
    }
}
