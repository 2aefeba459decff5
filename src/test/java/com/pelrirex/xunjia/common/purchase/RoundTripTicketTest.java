/*
 * Drives the older air-ticket screens against ApiServer, using the same log-in and waiting steps
 * as the other purchase tests. The first test checks that the round-trip choice survives a trip to
 * the city picker and back, which is simulated by a full pause–resume cycle. The second test books
 * both legs, adds a passenger, insurance and agent contact, and submits. It then checks the go
 * order stored by the server, the detail screen, its insurance list and the payment intent, and
 * deletes both orders at the end. The pick helpers stand in for the picker screens by feeding a
 * result intent back to the query screen.
 */
package com.pelrirex.xunjia.common.purchase;

import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.pelrirex.stub.server.ApiServer;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.app.MyApplication;
import com.pelrirex.xunjia.common.frame.ui.entities.HotelCityInfo;
import com.pelrirex.xunjia.common.purchase.mypurchase.RoundTicketDetailActivity;
import com.pelrirex.xunjia.common.purchase.mypurchase.RoundTripSubTicketActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The older air-ticket flow's round trip: go and return legs, one order each, the order page, paying both. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class RoundTripTicketTest {

    /**
     * Clicks the field, takes the screen that click started and delivers RESULT_OK with the given
     * intent to the query screen, as if the picker had returned.
     */
    private static void pick(TicketQueryActivity query, int field, Intent picked) {
        query.findViewById(field).performClick();
        shadowOf(query).receiveResult(shadowOf(query).getNextStartedActivity(), Activity.RESULT_OK, picked);
    }

    /**
     * The city goes in the extra city_info as a HotelCityInfo holding only a name and a code.
     */
    private static void pickCity(TicketQueryActivity query, int field, String name, String code) {
        HotelCityInfo city = new HotelCityInfo();
        city.name = name;
        city.code = code;
        pick(query, field, new Intent().putExtra("city_info", city));
    }

    /** Lists the flights of the result page and picks the first flight's first cabin. */
    private static CheckBunkActivity firstCabin(TQResultActivity result) throws Exception {
        // The flight list fills in after the server answers, so its adapter is waited on before
        // the first row is clicked.
        ListView flights = result.findViewById(R.id.mlvMessage);
        waitFor(() -> flights.getAdapter() != null && flights.getAdapter().getCount() > 0);
        flights.performItemClick(null, 0, 0);
        // The cabin screen must be the one the flight row opened; next fails on any other screen.
        CheckBunkActivity bunks = next(result, CheckBunkActivity.class);
        ((ListView) bunks.findViewById(R.id.lvMessage)).performItemClick(null, 1, 0);
        // The caller reads the screen this cabin click started from the returned screen.
        return bunks;
    }

    @Test
    public void aRoundTripStaysARoundTripAfterAPicker() throws Exception {
        // Starts from a one-way form with no cities, so the round-trip click below is what makes
        // this search a round trip.
        resetFlightSearch();
        login(DISTRIBUTOR);
        org.robolectric.android.controller.ActivityController<TicketQueryActivity> screen =
                Robolectric.buildActivity(TicketQueryActivity.class).setup();
        TicketQueryActivity query = screen.get();
        query.findViewById(R.id.btnRoundTrip).performClick();
        pickCity(query, R.id.tvQueryFromCity, "深圳", "SZX");
        screen.pause().stop().restart().start().resume(); // back from the city picker
        pickCity(query, R.id.tvQueryToCity, "北京", "PEK");
        // Now plus 86 400 000 ms (24 h), formatted in the default time zone; at 23:30 on the 4th
        // it gives the 5th.
        String tomorrow = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() + 86400000L));
        pick(query, R.id.tvQueryDepartDate, new Intent().putExtra("send_teamtime", tomorrow));
        query.findViewById(R.id.btnQuery).performClick();
        TQResultActivity result = next(query, TQResultActivity.class);
        // The go-trip price title only appears when the search is still a round trip.
        assertTrue(screen(result), screen(result).contains(string(R.string.ticket_go_trip_price_title)));
    }

    @Test
    public void bookAndPayARoundTrip() throws Exception {
        resetFlightSearch();
        // screens that other tests left open (app statics stay) are closed, as the user would
        for (Class<?> open : new Class<?>[]{STicketQueryActivity.class, TicketPassgenerActivity.class})
            com.pelrirex.xunjia.common.frame.utils.ActivityStack.getInstance().finish(open.getSimpleName());
        // The returned server gives access to its store, used below to read and delete the orders.
        ApiServer server = login(DISTRIBUTOR);
        TicketQueryActivity query = Robolectric.buildActivity(TicketQueryActivity.class).setup().get();
        query.findViewById(R.id.btnRoundTrip).performClick();
        pickCity(query, R.id.tvQueryFromCity, "深圳", "SZX");
        pickCity(query, R.id.tvQueryToCity, "北京", "PEK");
        String tomorrow = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() + 86400000L));
        pick(query, R.id.tvQueryDepartDate, new Intent().putExtra("send_teamtime", tomorrow)); // back three days later
        query.findViewById(R.id.btnQuery).performClick();
        // Picking a go cabin opens a second result page, this time for the return flights.
        CheckBunkActivity goBunks = firstCabin(next(query, TQResultActivity.class));
        CheckBunkActivity backBunks = firstCabin(next(goBunks, TQResultActivity.class)); // the return flights
        // The order screen opens only after both legs have a cabin.
        RoundTripSubTicketActivity order = next(backBunks, RoundTripSubTicketActivity.class);
        idle(); // both legs' policies and the insurance kinds come from the server

        // The passenger is added on its own screen, then confirmed on the passenger list, which
        // hands it back to the order.
        order.findViewById(R.id.iarPassenger).performClick();
        AddPassgenerActivity add = next(order, AddPassgenerActivity.class);
        ((EditText) add.findViewById(R.id.etPassengerName)).setText("李四");
        ((EditText) add.findViewById(R.id.etCardNum)).setText("110101199003070038");
        add.findViewById(R.id.cptxSend).performClick();
        TicketPassgenerActivity passengers = next(add, TicketPassgenerActivity.class);
        passengers.findViewById(R.id.cptxSend).performClick();
        idle();
        // the insurance rules, from the insurance page's title button, list each kind's products
        order.findViewById(R.id.rtly_insurance).performClick();
        TicketInsureanceActivity insurance = next(order, TicketInsureanceActivity.class);
        while (shadowOf(insurance).getNextStartedActivity() != null) ; // the note of the first visit
        insurance.findViewById(R.id.btnTitleRight).performClick();
        InsuranceRuleActivity rules = next(insurance, InsuranceRuleActivity.class);
        waitFor(() -> screen(rules).contains("航空意外险|￥20|航班延误险|￥10|")); // one page each kind
        ListView insuredRows = insurance.findViewById(R.id.lv_data);
        insuredRows.getAdapter().getView(0, null, insuredRows); // the row shows the birthday from the ID card
        insurance.findViewById(R.id.tv_save).performClick(); // the first kind, ticked for each passenger
        idle();

        ((EditText) order.findViewById(R.id.etAgentName)).setText("张经理");
        ((EditText) order.findViewById(R.id.etAgentTel)).setText("13800000001");
        // Submitting starts the detail screen only after the server answers, so the started
        // activity is waited on first.
        order.findViewById(R.id.cptxSend).performClick();
        waitFor(() -> shadowOf(order).peekNextStartedActivity() != null);
        RoundTicketDetailActivity detail = next(order, RoundTicketDetailActivity.class);
        // The application's purchase cart holds the order number of each leg after submitting.
        TripState cart = ((MyApplication) detail.getApplication()).getPurchaseCart();
        String goNo = cart.goTrip.orderNo, backNo = cart.returnTrip.orderNo;
        // The order is read straight from the server's store, under the airticket_orders table
        // keyed by order_no.
        Map<String, Object> go = server.store.find("airticket_orders", "order_no", goNo);
        // The finally block deletes both orders even when an assertion fails, so they never stay
        // in the server's store.
        try {
            assertEquals(backNo, go.get("back_order_no")); // the go order holds both legs
            // The return leg's flight data are stored inside the go order under back.
            assertEquals("CZ3152", ((Map<?, ?>) go.get("back")).get("flightNo"));
            assertTrue(screen(detail), screen(detail).contains(goNo) && screen(detail).contains(backNo) && screen(detail).contains("李四"));

            detail.findViewById(R.id.llyt_insurance).performClick(); // who is insured, and with what
            TicketInsureanceInfoActivity insured = next(detail, TicketInsureanceInfoActivity.class);
            String covered = rows((ListView) insured.findViewById(R.id.lv_data));
            assertTrue(covered, covered.contains("李四") && covered.contains("航空意外险"));

            detail.findViewById(R.id.tv_order_pay).performClick(); // paying opens the finance page for both legs
            waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
            Intent pay = shadowOf(detail).getNextStartedActivity();
            // Payment covers both legs through the go order's number only, with the round-ticket
            // flag set.
            assertTrue(pay.getBooleanExtra("isPayRoundTicket", false));
            assertTrue(pay.getStringExtra("mUrl"), pay.getStringExtra("mUrl").endsWith("/m/finance/pay?order_no=" + goNo));
        } finally {
            // Both legs are deleted by their own order numbers.
            server.store.delete("airticket_orders", "order_no", goNo);
            server.store.delete("airticket_orders", "order_no", backNo);
        }
    }
}
