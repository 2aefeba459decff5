/*
 * Exercises two city pickers. SearchCityActivity lists cities after a header item and returns the
 * chosen HotelCityInfo in the "city_info" extra with result code 1. Its search box starts
 * SearchCityEditActivity, whose result the test hands back to the picker itself. SelectCityActivty
 * is checked to keep its air-city list across recreate. The quick-search letter bar is checked to
 * show its overlay window on touch down and hide it on touch up.
 */
package com.pelrirex.xunjia.common.frame.ui.city;

import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.ui.entities.AirNameInfo;
import com.pelrirex.xunjia.common.frame.ui.entities.HotelCityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Choose a city from the list (hot cities first) or by searching its name. */
@RunWith(RobolectricTestRunner.class)
public class CityPickerTest {

    @Test
    public void chooseCityFromListOrBySearch() throws Exception {
        SearchCityActivity picker = Robolectric.buildActivity(SearchCityActivity.class).setup().get();
        ListView cities = picker.findViewById(R.id.lvCities);
        // Item 0 is the hot-cities header, so the first real city sits at position 1, which is the
        // position clicked below.
        assertEquals(string(R.string.hot_cities), ((HotelCityInfo) cities.getAdapter().getItem(0)).name);
        assertEquals("北京", ((HotelCityInfo) cities.getAdapter().getItem(1)).name);
        cities.performItemClick(null, 1, 1);
        assertEquals(1, shadowOf(picker).getResultCode());
        assertEquals("北京", ((HotelCityInfo) shadowOf(picker).getResultIntent().getSerializableExtra("city_info")).name);

        // search: type part of the name, tap the match; the picker passes it back to its caller
        picker = Robolectric.buildActivity(SearchCityActivity.class).setup().get();
        picker.findViewById(R.id.llEdit).performClick();
        // The started intent is only peeked, not taken, before next() builds the search screen,
        // because receiveResult later needs this same intent as the request it answers.
        Intent searchIntent = shadowOf(picker).peekNextStartedActivity();
        SearchCityEditActivity search = next(picker, SearchCityEditActivity.class);
        ((EditText) search.findViewById(R.id.actvCity)).setText("杭");
        ListView matches = search.findViewById(R.id.lvMatchCitiesInfo);
        assertTrue(matches.getAdapter().getCount() > 0);
        assertEquals("杭州", ((HotelCityInfo) matches.getAdapter().getItem(0)).name);
        matches.performItemClick(null, 0, 0);
        assertEquals(1, shadowOf(search).getResultCode());
        // The search screen's result is passed to the picker by hand. Without this the picker
        // would never see the chosen city, finish, or copy the city into its own result.
        shadowOf(picker).receiveResult(searchIntent, 1, shadowOf(search).getResultIntent());
        assertTrue(picker.isFinishing());
        assertEquals("杭州", ((HotelCityInfo) shadowOf(picker).getResultIntent().getSerializableExtra("city_info")).name);
    }

    @Test
    public void airTicketPickerStillListsAirCitiesWhenRecreated() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectCityActivty.class)
                .putExtra("com.pelrirex.xunjia.KEY_CITYS_TYPE", SelectCityActivty.CityType.AirCity)
                .putExtra("com.pelrirex.xunjia.KEY_CITY_INFO", new AirNameInfo());
        ActivityController<SelectCityActivty> picker = Robolectric.buildActivity(SelectCityActivty.class, intent).setup();
        ListView cities = picker.get().findViewById(R.id.lvCities);
        // The last list item is kept before recreate. After it, the new last item is compared by
        // name plus code, not by reference, so an equal list built again still passes.
        HotelCityInfo air = (HotelCityInfo) cities.getAdapter().getItem(cities.getAdapter().getCount() - 1);
        picker.recreate(); // e.g. the phone is turned
        cities = picker.get().findViewById(R.id.lvCities);
        HotelCityInfo last = (HotelCityInfo) cities.getAdapter().getItem(cities.getAdapter().getCount() - 1);
        assertEquals(air.name + air.code, last.name + last.code);
    }

    @Test
    public void letterOverlayGoesWhenFingerLifts() throws Exception {
        SearchCityActivity picker = Robolectric.buildActivity(SearchCityActivity.class).setup().get();
        View bar = picker.findViewById(R.id.llQuickSearch);
        // The overlay is taken as the first view added to the window manager, so nothing may be
        // added to it before the letter overlay.
        View overlay = ((ShadowWindowManagerImpl) Shadow.extract(picker.getWindowManager())).getViews().get(0);
        long t = SystemClock.uptimeMillis();
        // Down and up are sent at the same point 50 ms apart. After down the overlay must be
        // VISIBLE; after up any other visibility passes.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(View.VISIBLE, overlay.getVisibility());
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        assertNotEquals(View.VISIBLE, overlay.getVisibility());
    }
}
