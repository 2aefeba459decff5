/*
 * open() signs in as 10001, fills in the session user's contact name, company, shop flag and child
 * flag, then builds OperateActivity. click() taps the icon inside a menu item and returns the
 * intent that started, or null. One test waits for the events pager (2 pages) and checks the
 * finance, service ranking and portrait items. It also builds the ranking screen from the captured
 * intent and checks the list and the line with my points against the store. The other test opens
 * the hub as a child account and checks that the guide and certificate items are hidden and that
 * the decoration item starts nothing.
 */
package com.pelrirex.xunjia.legacy;

import static com.pelrirex.xunjia.legacy.LegacySession.signIn;
import static com.pelrirex.xunjia.legacy.LegacySession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirex.stub.server.ApiServer;
import com.pelrirex.xunjia.OperateActivity;
import com.pelrirex.xunjia.PersonalPageActivity;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.account.User;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.mine.ServiceSortActivity;
import com.pelrirex.xunjia.purchase.FinancialMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** v1 operations hub: the events carousel from the stand-in and the menu items that open their screens; child accounts are held back. */
@RunWith(RobolectricTestRunner.class)
public class OperateTest {

    private static OperateActivity open(int child) throws Exception {
        signIn("lvxingshe", "10001");
        // The fields are set before buildActivity, so the hub sees them when it is set up; child
        // is 0 for a main account and 1 for a child account.
        User me = UserSession.user;
        me.contact_name = "张经理";
        me.company = "阳光国际旅行社";
        me.hasShop = "1";
        me.ischild = child;
        return Robolectric.buildActivity(OperateActivity.class).setup().get();
    }

    private static Intent click(OperateActivity hub, int item) {
        // Each menu item is a layout with its own ivOperateIconClick, so the icon is looked up
        // inside that item. A click that starts nothing makes getNextStartedActivity return null.
        hub.findViewById(item).findViewById(R.id.ivOperateIconClick).performClick();
        return shadowOf(hub).getNextStartedActivity();
    }

    @Test
    public void eventsAndMenuOpenTheirScreens() throws Exception {
        OperateActivity hub = open(0);
        ViewPager events = hub.findViewById(R.id.vpEvent);
        waitFor(() -> events.getAdapter() != null);
        assertEquals(View.VISIBLE, events.getVisibility());
        assertEquals(2, events.getAdapter().getCount());
        assertEquals(FinancialMainActivity.class.getName(), click(hub, R.id.rlFinance).getComponent().getClassName());
        Intent rank = click(hub, R.id.rlServiceRank);
        assertEquals(ServiceSortActivity.class.getName(), rank.getComponent().getClassName());
        // the first ranking (by points) lists the members, highest first, and my place
        ServiceSortActivity ranks = Robolectric.buildActivity(ServiceSortActivity.class, rank).setup().get();
        // The list view may not be found before its layout is set, so its presence and its adapter
        // are both checked.
        waitFor(() -> ranks.findViewById(R.id.lvServiceRank) != null
                && ((ListView) ranks.findViewById(R.id.lvServiceRank)).getAdapter() != null);
        ListView list = ranks.findViewById(R.id.lvServiceRank);
        // The seed ranks 3 members, and the first row's text starts with its place, "1. ".
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(list.getAdapter().getItem(0).toString().startsWith("1. "));
        // The points are read from the store when the check runs, so the expected text follows the
        // seed rather than a fixed number.
        Object points = ApiServer.start().store.find("accounts", "uid", "10001").get("jifen");
        String mine = ((TextView) ranks.findViewById(R.id.tvServiceRankMine)).getText().toString();
        // Passing mine as the message shows the text actually displayed when the check fails.
        assertTrue(mine, mine.startsWith("我的排名：第") && mine.endsWith("（" + points + "分）"));
        hub.findViewById(R.id.ivPortrait).performClick();
        Intent home = shadowOf(hub).getNextStartedActivity();
        assertEquals(PersonalPageActivity.class.getName(), home.getComponent().getClassName());
        // The portrait opens my own home page, so the uid extra is the signed-in 10001.
        assertEquals("10001", home.getStringExtra("uid"));
    }

    @Test
    public void childAccountIsHeldBack() throws Exception {
        OperateActivity hub = open(1);
        assertEquals(View.GONE, hub.findViewById(R.id.rlVipGuide).getVisibility());
        assertEquals(View.GONE, hub.findViewById(R.id.rlCerts).getVisibility());
        // the shop's decoration page is not for child accounts
        assertNull(click(hub, R.id.rlDiy));
    }
}
