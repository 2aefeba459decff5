/*
 * Drives the older air-ticket screens under Robolectric. Each test signs in as the distributor and
 * fills the query form by handing picker results back to TicketQueryActivity. It then clicks the
 * query button and follows each started intent with next() into the result, cabin, recent-search
 * or special-fare screens. Lists fill asynchronously, so every check on rows first waits until the
 * adapter exists and holds rows. resetFlightSearch() runs before each test, so whatever search
 * state it clears is not carried from one test into the next.
 */
package com.pelrirex.xunjia.common.purchase;

import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.app.MyApplication;
import com.pelrirex.xunjia.common.frame.ui.entities.AirNameInfo;
import com.pelrirex.xunjia.common.frame.ui.entities.HotelCityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The older air-ticket search (pick cities, query, see the flights, open one's cabins) and the special fares. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class OldTicketQueryTest {

    @org.junit.Before
    public void setUp() {
        resetFlightSearch();
    }

    /**
     * Picks a city without running the picker. Clicking the field makes the form start its picker.
     * The test then answers that same intent with RESULT_OK and a HotelCityInfo under the
     * "city_info" extra.
     */
    private static void pickCity(TicketQueryActivity query, int field, String name, String code) {
        query.findViewById(field).performClick();
        // The started intent must be taken before receiveResult, because Robolectric matches the
        // reply to the request that started it.
        Intent picker = shadowOf(query).getNextStartedActivity();
        HotelCityInfo city = new HotelCityInfo();
        city.name = name;
        city.code = code;
        shadowOf(query).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("city_info", city));
    }

    @Test
    public void searchShenzhenToBeijingAndOpenTheCabins() throws Exception {
        login(DISTRIBUTOR);
        TicketQueryActivity query = Robolectric.buildActivity(TicketQueryActivity.class).setup().get();
        query.findViewById(R.id.btnQuery).performClick(); // no cities yet: refused
        // A refused query starts no screen, so the next started activity is null.
        assertTrue(shadowOf(query).getNextStartedActivity() == null);

        pickCity(query, R.id.tvQueryFromCity, "深圳", "SZX");
        pickCity(query, R.id.tvQueryToCity, "北京", "PEK");
        query.findViewById(R.id.btnQuery).performClick();
        TQResultActivity result = next(query, TQResultActivity.class);
        ListView list = result.findViewById(R.id.mlvMessage);
        // The result list loads asynchronously; waiting for a non-empty adapter keeps getView(0)
        // from running against an empty list.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // The row is built through the adapter's getView, so the assertion checks the text the row
        // actually renders.
        String row = texts(list.getAdapter().getView(0, null, list));
        assertTrue(row, row.contains("宝安机场"));

        // Clicking the first flight opens its cabin screen, whose list holds the flight at row 0
        // and the cabins after it.
        list.performItemClick(null, 0, 0);
        CheckBunkActivity bunks = next(result, CheckBunkActivity.class);
        ListView cabins = bunks.findViewById(R.id.lvMessage);
        String cabin = texts(cabins.getAdapter().getView(1, null, cabins)); // row 0 is the flight itself
        assertTrue(cabin, cabin.contains("经济舱"));
    }

    @Test
    public void aSearchIsKeptInRecentSearchesAndRunsAgainFromThere() throws Exception {
        login(DISTRIBUTOR);
        TicketQueryActivity query = Robolectric.buildActivity(TicketQueryActivity.class).setup().get();
        pickCity(query, R.id.tvQueryFromCity, "深圳", "SZX");
        pickCity(query, R.id.tvQueryToCity, "北京", "PEK");
        query.findViewById(R.id.btnQuery).performClick();
        TQResultActivity result = next(query, TQResultActivity.class);
        ListView list = result.findViewById(R.id.mlvMessage);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);

        // The recent-search entry is clicked on the original form after a search has completed, so
        // that search should be listed as "深圳-北京".
        query.findViewById(R.id.cptvRecentlyQuery).performClick();
        TicketRecentlyQueryActivity recent = next(query, TicketRecentlyQueryActivity.class);
        ListView searches = recent.findViewById(R.id.lvTicketRecentlyQuery);
        assertTrue(rows(searches), rows(searches).contains("深圳-北京"));
        // Picking the saved search reruns it without the form, opening a fresh result screen that
        // must fill again.
        searches.performItemClick(null, 0, 0);
        TQResultActivity again = next(recent, TQResultActivity.class);
        ListView flights = again.findViewById(R.id.mlvMessage);
        waitFor(() -> flights.getAdapter() != null && flights.getAdapter().getCount() > 0);
    }

    @Test
    public void anAirlinePickedInTheFormKeepsOnlyItsFlights() throws Exception {
        login(DISTRIBUTOR);
        TicketQueryActivity query = Robolectric.buildActivity(TicketQueryActivity.class).setup().get();
        pickCity(query, R.id.tvQueryFromCity, "深圳", "SZX");
        pickCity(query, R.id.tvQueryToCity, "北京", "PEK");
        // The airline picker, unlike the city picker, is really built from the intent the form
        // started. Its real list loads, and its own result intent is handed back to the form.
        query.findViewById(R.id.tvQueryAirline).performClick();
        Intent picker = shadowOf(query).getNextStartedActivity();
        SelectAirCompanyActivity airlines = Robolectric.buildActivity(SelectAirCompanyActivity.class, picker).setup().get();
        ListView list = airlines.findViewById(R.id.select_air_company_listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        // The airline's index is found by its code "CA" rather than fixed, so the order of the
        // loaded list does not matter.
        int ca = 0;
        while (!"CA".equals(((AirNameInfo) list.getAdapter().getItem(ca)).code)) ca++;
        list.performItemClick(null, ca, 0);
        shadowOf(query).receiveResult(picker, Activity.RESULT_OK, shadowOf(airlines).getResultIntent());

        query.findViewById(R.id.btnQuery).performClick();
        TQResultActivity result = next(query, TQResultActivity.class);
        ListView flights = result.findViewById(R.id.mlvMessage);
        waitFor(() -> flights.getAdapter() != null && flights.getAdapter().getCount() > 0);
        // A count of exactly one proves the airline filter was applied, not merely that the wanted
        // flight appears among others.
        assertEquals(1, flights.getAdapter().getCount()); // CA1318 alone; CZ3151 flies the same way
        assertTrue(rows(flights), rows(flights).contains("CA1318"));
    }

    @Test
    public void specialFareRowOpensThatDaysFlights() throws Exception {
        login(DISTRIBUTOR);
        // The special-fare screen loads its fares once set up, with no form to fill. Its first row
        // is checked for the 深圳-北京 route before being clicked.
        STicketQueryActivity special = Robolectric.buildActivity(STicketQueryActivity.class).setup().get();
        ListView fares = special.findViewById(R.id.special_ticket_list_view);
        waitFor(() -> fares.getAdapter() != null && fares.getAdapter().getCount() > 0);
        assertTrue(texts(fares.getAdapter().getView(0, null, fares)).contains("深圳-北京"));
        fares.performItemClick(null, 0, 0);
        TQResultActivity result = next(special, TQResultActivity.class);
        ListView list = result.findViewById(R.id.mlvMessage);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
    }
}
