package com.pelrirex.xunjia.common.airticket;

import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.app.MyApplication;
import com.pelrirex.xunjia.common.airticket.activity.PassengerAddActivity;
import com.pelrirex.xunjia.common.airticket.activity.PassengerListActivity;
import com.pelrirex.xunjia.common.airticket.activity.PayDetailActivity;
import com.pelrirex.xunjia.common.airticket.activity.TicketCabinListActivity;
import com.pelrirex.xunjia.common.airticket.activity.TicketFlightActivity;
import com.pelrirex.xunjia.common.airticket.activity.TicketQueryActivity;
import com.pelrirex.xunjia.common.airticket.activity.TicketRecentlyQueryActivity;
import com.pelrirex.xunjia.common.airticket.model.AirTicketSession;
import com.pelrirex.xunjia.common.airticket.activity.TicketWriteOrderActivity;
import com.pelrirex.xunjia.common.frame.ui.CalendarSelectorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Search air tickets and book one (new flow), from the ticket query screen to the pay summary. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class AirTicketBookingTest {

    @Before
    public void setUp() throws Exception {
        login(DISTRIBUTOR);
    }

    @Test
    public void searchPickCabinAddPassengerAndSubmit() throws Exception {
        TicketQueryActivity query = Robolectric.buildActivity(TicketQueryActivity.class).setup().get();
        query.findViewById(R.id.llAirTicketSearch).performClick();
        TicketFlightActivity flights = next(query, TicketFlightActivity.class);
        ListView flightList = flights.findViewById(R.id.lvData);
        waitFor(() -> flightList.getAdapter() != null && flightList.getAdapter().getCount() > 0);
        // The first row's view is built from the adapter and its texts joined, so the route or
        // airline can be looked for.
        String shown = texts(flightList.getAdapter().getView(0, null, flightList));
        assertTrue(shown, shown.contains("深圳") || shown.contains("CZ"));

        flightList.performItemClick(null, 0, 0);
        TicketCabinListActivity cabins = next(flights, TicketCabinListActivity.class);
        ListView cabinList = cabins.findViewById(R.id.lvCabinList);
        waitFor(() -> cabinList.getAdapter() != null && cabinList.getAdapter().getCount() > 0);
        // The first cabin's pre-order button is tapped on a row view built by the adapter.
        cabinList.getAdapter().getView(0, null, cabinList).findViewById(R.id.tvPreOrder).performClick();
        TicketWriteOrderActivity order = next(cabins, TicketWriteOrderActivity.class);
        // The order form finishes its own startup work before the guest row is tapped.
        idle();

        order.findViewById(R.id.rlAddGuest).performClick();
        PassengerAddActivity add = next(order, PassengerAddActivity.class);
        ((EditText) add.findViewById(R.id.etPassengerName)).setText("王小明");
        ((EditText) add.findViewById(R.id.etCertificateNum)).setText("110101199001010015");
        // Saving the passenger opens the passenger list, where the new name must appear.
        add.findViewById(R.id.cptvSave).performClick();
        PassengerListActivity list = next(add, PassengerListActivity.class);
        assertTrue(screen(list).contains("王小明"));
        waitFor(() -> screen(list).contains("航空意外险")); // the insurances, asked for when the list opens
        // Finishing the list hands the passengers back to the order form.
        list.findViewById(R.id.tvFinish).performClick();

        ((EditText) order.findViewById(R.id.etName)).setText("张经理");
        ((EditText) order.findViewById(R.id.etPhone)).setText("13800000001");
        order.findViewById(R.id.tvSubmitOrder).performClick();
        // The pay screen starts only after the submit reply, so the test waits for the started
        // intent.
        waitFor(() -> shadowOf(order).peekNextStartedActivity() != null);
        PayDetailActivity pay = next(order, PayDetailActivity.class);
        // The summary is ready once the order number, which begins with "T", is shown.
        waitFor(() -> screen(pay).contains(string(R.string.ticket_detail_order_no) + "T"));
        // The contact phone typed on the form is shown on the summary.
        assertTrue(screen(pay), screen(pay).contains("13800000001"));
        assertTrue(screen(pay), screen(pay).contains("航空意外险：暂未生效")); // the chosen insurance, not bought before paying
    }

    @Test
    public void roundTripNeedsBackDateAfterGoDate() throws Exception {
        TicketQueryActivity query = Robolectric.buildActivity(TicketQueryActivity.class).setup().get();
        query.findViewById(R.id.tvRoundTrip).performClick();
        // The go date as shown, which the back date must match once picked.
        String goDate = ((android.widget.TextView) query.findViewById(R.id.tvGoDate)).getText().toString();
        query.findViewById(R.id.llBackDate).performClick();
        android.content.Intent picker = shadowOf(query).getNextStartedActivity();
        assertEquals(CalendarSelectorActivity.class.getName(), picker.getComponent().getClassName());
        // the user picks the go date (two days ahead) as the back date too
        String picked = java.time.LocalDate.now().plusDays(2).toString();
        // The calendar's answer carries the date under "send_teamtime".
        shadowOf(query).receiveResult(picker, android.app.Activity.RESULT_OK, new android.content.Intent().putExtra("send_teamtime", picked));
        assertEquals(goDate, ((android.widget.TextView) query.findViewById(R.id.tvBackDate)).getText().toString());
        query.findViewById(R.id.llAirTicketSearch).performClick();
        // The search shows the date-error dialog instead of starting the flight list.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(string(R.string.ticket_date_error)));
        assertEquals(null, shadowOf(query).getNextStartedActivity());
    }

    @Test
    public void roundTripFromHistorySearchesTheWayBack() throws Exception {
        TicketQueryActivity query = Robolectric.buildActivity(TicketQueryActivity.class).setup().get();
        query.findViewById(R.id.tvRoundTrip).performClick();
        // A round-trip search opens the flight list, and that search is what the history holds.
        query.findViewById(R.id.llAirTicketSearch).performClick();
        TicketFlightActivity flights = next(query, TicketFlightActivity.class);
        ListView flightList = flights.findViewById(R.id.lvData);
        waitFor(() -> flightList.getAdapter() != null && flightList.getAdapter().getCount() > 0); // the search is kept in the history
        // A fresh history screen reads the stored searches; tapping the first one fills the
        // session's return leg.
        TicketRecentlyQueryActivity recent = Robolectric.buildActivity(TicketRecentlyQueryActivity.class).setup().get();
        ListView records = recent.findViewById(R.id.lv_ticket_recently_query);
        records.performItemClick(null, 0, 0);
        // 深圳 to 北京 and back: the return leg flies from 北京 to 深圳
        assertEquals(string(R.string.beijing), AirTicketSession.getInstance().historyReturnLeg.from.airname);
        assertEquals(string(R.string.shenzhen), AirTicketSession.getInstance().historyReturnLeg.to.airname);
    }
}
