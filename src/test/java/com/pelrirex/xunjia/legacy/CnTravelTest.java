/*
 * Opens CnTravelActivity signed in as 10001 and waits for the events pager, which must hold 2
 * pages. Clicking the first page must start EventDetialActivity with a seeded event title on
 * screen. The test then clicks the view with id 200 and expects MyPurchaseActivity to start. Last,
 * it checks that the menu button switches the slide-up menu between VISIBLE and GONE.
 */
package com.pelrirex.xunjia.legacy;

import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.next;
import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.screen;
import static com.pelrirex.xunjia.legacy.LegacySession.signIn;
import static com.pelrirex.xunjia.legacy.LegacySession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.pelrirex.xunjia.CnTravelActivity;
import com.pelrirex.xunjia.EventDetialActivity;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.purchase.mypurchase.MyPurchaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** v1 industry events: the stand-in's events as pages, a page opens its event; the purchase menu and the slide-up menu. */
@RunWith(RobolectricTestRunner.class)
public class CnTravelTest {

    @Test
    public void eventsOpenTheirPagesAndMenusOpenPurchases() throws Exception {
        signIn("lvxingshe", "10001");
        CnTravelActivity travel = Robolectric.buildActivity(CnTravelActivity.class).setup().get();
        ViewPager pager = travel.findViewById(R.id.vp_event);
        // The adapter appears once the events request answers. Requiring a child view as well
        // makes sure getChildAt(0) below has a page to click.
        waitFor(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
        assertEquals(2, pager.getAdapter().getCount());
        pager.getChildAt(0).performClick();
        EventDetialActivity detail = next(travel, EventDetialActivity.class);
        assertTrue(screen(detail).contains("厦门鼓浪屿三日游"));

        // the line-order item of the purchase menu (numbered from 200 by the screen)
        travel.findViewById(200).performClick();
        // The intent is read directly from the shadow, so the purchase screen is only started,
        // never built.
        assertEquals(MyPurchaseActivity.class.getName(),
                shadowOf(travel).getNextStartedActivity().getComponent().getClassName());

        travel.findViewById(R.id.iv_open_menu).performClick();
        View menu = travel.findViewById(R.id.llyt_cntravel_menu);
        assertEquals(View.VISIBLE, menu.getVisibility());
        // A second click on the same button hides the menu again, so the button toggles the menu
        // rather than only opening it.
        travel.findViewById(R.id.iv_open_menu).performClick();
        assertEquals(View.GONE, menu.getVisibility());
    }
}
