/*
 * Starts screens straight from intents and checks that they fill or stay open. The first test
 * builds six activities in turn with default intents and waits until each shows some text; the
 * second removes the active network before the city screen starts and taps its letter bar; the
 * third passes a catalog province as the "catalog" extra and waits for the directory's city list.
 * Each test logs in first.
 */
package com.pelrirex.xunjia.common.peer;

import static com.pelrirex.xunjia.common.mine.MineTestSupport.waitFor;
import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.*;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.pelrirex.xunjia.R;

import com.pelrirex.xunjia.common.peer.contacts.BuyActivity;
import com.pelrirex.xunjia.common.peer.contacts.CityStationActivity;
import com.pelrirex.xunjia.common.peer.contacts.ContactsAddActivity;
import com.pelrirex.xunjia.common.peer.contacts.ContactsCountryActivity;
import com.pelrirex.xunjia.common.peer.contacts.ContactsFragmentActivity;
import com.pelrirex.xunjia.common.peer.contacts.DistributionActivity;
import com.pelrirex.xunjia.common.peer_new.model.CatalogInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The screens that nothing in the app opens start from their intents (as the manifest lets other apps do). */
@RunWith(RobolectricTestRunner.class)
public class UnopenedScreensTest {

    @Test
    public void screensStartFromTheirIntents() throws Exception {
        login(DISTRIBUTOR);
        for (Class<? extends Activity> c : java.util.Arrays.asList(BuyActivity.class, DistributionActivity.class,
                ContactsAddActivity.class, ContactsCountryActivity.class, ContactsFragmentActivity.class, CityStationActivity.class)) {
            Activity a = Robolectric.buildActivity(c).setup().get();
            // Pending work is run before the wait so each screen's first load has begun.
            idle();
            // The '|' characters are removed first, so a screen whose joined text holds only those
            // separators still counts as empty.
            waitFor(() -> !screen(a).replace("|", "").isEmpty());
        }
    }

    @Test
    public void offlineTapOnTheLetterBarKeepsTheCityScreen() throws Exception {
        login(DISTRIBUTOR);
        // no network: the city list never comes, the letter bar is there all the same
        Shadows.shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network the city list cannot arrive, so the touch lands on a screen whose
        // list is empty.
        CityStationActivity cities = Robolectric.buildActivity(CityStationActivity.class).setup().get();
        View bar = cities.findViewById(R.id.llQuickSearch);
        // A down and an up at the same point make a tap; the times 0 and 10 keep the up after the
        // down.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
        // The screen must still be open after the tap on the empty list has been handled.
        assertFalse(cities.isFinishing());
    }

    @Test
    public void directoryOpensOnACatalogProvince() throws Exception {
        login(DISTRIBUTOR);
        CatalogInfo.Catalog fujian = new CatalogInfo().new Catalog(); // as the catalog names it (stubs/data/catalog_provinces.json)
        // Only zone_id and province_name are set; the catalog's other fields keep their defaults.
        fujian.zone_id = "350000";
        fujian.province_name = "福建";
        ContactsCountryActivity directory = Robolectric.buildActivity(ContactsCountryActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), ContactsCountryActivity.class).putExtra("catalog", fujian)).setup().get();
        ListView cities = directory.findViewById(R.id.lvCities);
        // later runs both before the list is awaited and after it fills, so work queued after the
        // load also runs before the finishing check.
        later();
        waitFor(() -> cities.getAdapter().getCount() > 0);
        later();
        assertFalse(directory.isFinishing());
    }
}
