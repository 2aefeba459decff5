package com.pelrirex.xunjia.common.peer;

import static com.pelrirex.xunjia.common.mine.MineTestSupport.waitFor;
import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.*;

import android.app.Activity;

import com.pelrirex.xunjia.common.peer.contacts.BuyActivity;
import com.pelrirex.xunjia.common.peer.contacts.CityStationActivity;
import com.pelrirex.xunjia.common.peer.contacts.ContactsAddActivity;
import com.pelrirex.xunjia.common.peer.contacts.ContactsCountryActivity;
import com.pelrirex.xunjia.common.peer.contacts.ContactsFragmentActivity;
import com.pelrirex.xunjia.common.peer.contacts.DistributionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** P06: the screens that nothing in the app opens start from their intents (as the manifest lets other apps do). */
@RunWith(RobolectricTestRunner.class)
public class UnopenedScreensTest {

    @Test
    public void screensStartFromTheirIntents() throws Exception {
        login(DISTRIBUTOR);
        for (Class<? extends Activity> c : java.util.Arrays.asList(BuyActivity.class, DistributionActivity.class,
                ContactsAddActivity.class, ContactsCountryActivity.class, ContactsFragmentActivity.class, CityStationActivity.class)) {
            Activity a = Robolectric.buildActivity(c).setup().get();
            idle();
            waitFor(() -> !screen(a).replace("|", "").isEmpty());
        }
    }
}
