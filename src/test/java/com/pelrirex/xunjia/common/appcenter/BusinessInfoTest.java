/*
 * Drives the business info screen (AskPriceActivity) after login(DISTRIBUTOR). The first test
 * pages its ViewPager through three tabs, waiting for a known row on each, then taps share and
 * expects SharePlatformActivity to be the next started screen. The second recreates the activity,
 * then answers the publish request from the send button with result code 104 and waits for the
 * first tab's row again. Each check waits on screen text, since the lists fill only when the
 * server answers.
 */
package com.pelrirex.xunjia.common.appcenter;

import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.share.SharePlatformActivity;
import com.pelrirex.xunjia.distributor.workench.askprice.AskPriceActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The business info lists (inquiries, tail orders, promotions) from the server, and sharing a post. */
@RunWith(RobolectricTestRunner.class)
public class BusinessInfoTest {

    @Test
    public void businessInfoListsAndSharingAPost() throws Exception {
        login(DISTRIBUTOR);
        AskPriceActivity business = Robolectric.buildActivity(AskPriceActivity.class).setup().get();
        waitFor(() -> screen(business).contains("求福州到武夷山三日游专线报价"));
        ViewPager pager = business.findViewById(R.id.pvBusiness);
        // Pages 1 and 2 are the second and third tabs; each wait needs that tab's own row, so text
        // left from page 0 cannot pass it.
        pager.setCurrentItem(1);
        waitFor(() -> screen(business).contains("云南六日游尾单5位"));
        pager.setCurrentItem(2);
        waitFor(() -> screen(business).contains("海峡专线供应商全新上线"));

        business.findViewById(R.id.tvBusiShare).performClick();
        // Running 300 ms of main looper time lets a posted or delayed start of the share screen
        // happen before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent share = shadowOf(business).getNextStartedActivity();
        assertEquals(SharePlatformActivity.class.getName(), share.getComponent().getClassName());
    }

    @Test
    public void aPublishAfterTheScreenWasRecreatedReloadsTheList() throws Exception {
        login(DISTRIBUTOR);
        ActivityController<AskPriceActivity> controller = Robolectric.buildActivity(AskPriceActivity.class).setup();
        waitFor(() -> screen(controller.get()).contains("求福州到武夷山三日游专线报价"));
        controller.recreate(); // e.g. a turn of the phone
        AskPriceActivity business = controller.get();
        waitFor(() -> screen(business).contains("求福州到武夷山三日游专线报价"));

        business.findViewById(R.id.cptxSend).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent publish = shadowOf(business).getNextStartedActivityForResult().intent;
        // The result reaches the recreated instance from controller.get(), not the one setup
        // built, so the wait checks that instance's list.
        shadowOf(business).receiveResult(publish, 104, new Intent()); // the publish screen's "published"
        waitFor(() -> screen(business).contains("求福州到武夷山三日游专线报价"));
    }
}
