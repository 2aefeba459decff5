package com.pelrirex.xunjia.common.app.appwidget;

import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.*;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.pelrirex.xunjia.common.frame.data.prefs.UserStore;
import com.pelrirex.xunjia.common.onlineshop.entities.shop.ShopStatData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home-screen shop widget's refresh fetches the shop's figures from the server and keeps them for the widget. */
@RunWith(RobolectricTestRunner.class)
public class ShopWidgetTest {

    @Test
    public void refreshFetchesTheShopFigures() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        login(DISTRIBUTOR);
        // nothing fetched yet: the widget draws zeros while it asks the server
        assertEquals("0", UserStore.getShopStat(app).shop.undeal);
        new MyAppWidgetProvider().onReceive(app, MyAppWidgetProvider.createRefreshIntent());
        waitFor(() -> "1".equals(UserStore.getShopStat(app).shop.undeal));
        ShopStatData stat = UserStore.getShopStat(app);
        // the stand-in's orders of this shop: one untreated, one paid, one cancelled
        assertEquals("1/1/1", stat.shop.undeal + "/" + stat.shop.paid + "/" + stat.shop.canceled);
    }
}
