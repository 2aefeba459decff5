/*
 * Robolectric tests of the older air-ticket flow against the distributor's test server. Screens
 * are built one after another from the intents each one starts. Results that would come from the
 * city, passenger or policy screens are delivered by hand through receiveResult. The booking test
 * runs from the flight query through cabin, policy, passengers, insurance and the agent's details
 * to the stored order. Two shorter tests cover deleting from the frequent-passenger list twice and
 * the passenger screen refusing a child alone, and tests that change server data put it back in a
 * finally block.
 */
package com.pelrirex.xunjia.common.purchase;

import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.pelrirex.stub.server.ApiServer;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.airticket.activity.TicketDetailActivity;
import com.pelrirex.xunjia.common.app.MyApplication;
import com.pelrirex.xunjia.common.frame.ui.entities.HotelCityInfo;
import com.pelrirex.xunjia.common.purchase.entities.purchase.PassengerInfo;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The older air-ticket flow's booking: a cabin, its policy, a passenger, the agent, the order. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class OldTicketBookingTest {

    private static void pickCity(TicketQueryActivity query, int field, String name, String code) {
        // Clicking a city field starts the city picker. Instead of building that screen, the test
        // delivers RESULT_OK with a HotelCityInfo under city_info to the started intent, as the
        // picker would.
        query.findViewById(field).performClick();
        HotelCityInfo city = new HotelCityInfo();
        city.name = name;
        city.code = code;
        shadowOf(query).receiveResult(shadowOf(query).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("city_info", city));
    }

    @Test
    public void deletingTheFirstFrequentPassengerTwiceDeletesBoth() throws Exception {
        ApiServer server = login(DISTRIBUTOR);
        // The rows are copied before the test, so the finally block can restore them by refilling
        // the list the store returned.
        List<Map<String, Object>> table = server.store.table("used_passengers"), kept = new java.util.ArrayList<>(table);
        try {
            UsedPassgenerActivity used = Robolectric.buildActivity(UsedPassgenerActivity.class, new Intent().putExtra("isOneWay", true)).setup().get();
            ListView saved = used.findViewById(R.id.pelvContacts);
            // Both names must be loaded before any row is read.
            waitFor(() -> rows(saved).contains("张三") && rows(saved).contains("李小明"));
            // A row's texts are joined with "|" and the first part is the name. Both names are
            // read before any delete, because the rows shift after each one.
            String first = texts(saved.getAdapter().getView(0, null, saved)).split("\\|")[0]; // the names
            String second = texts(saved.getAdapter().getView(1, null, saved)).split("\\|")[0];
            for (int i = 0; i < 2; i++) { // edit, tick the first row, delete; twice
                clickText(used.getWindow().getDecorView(), string(R.string.edit_filter_btn));
                // Row 0 is ticked both times: after the first delete, the former second row moves
                // up into it.
                saved.performItemClick(saved.getAdapter().getView(0, null, saved), 0, 0);
                used.findViewById(R.id.tvConfirm).performClick();
                clickDialog(string(R.string.ok));
                idle();
            }
            // The store's rows print as maps, so a deleted passenger leaves no "name=<name>,"
            // entry. Both names must be gone.
            String left = String.valueOf(server.store.findAll("used_passengers", "uid", "10001"));
            assertTrue(left, !left.contains("name=" + first + ",") && !left.contains("name=" + second + ","));
        } finally {
            table.clear();
            table.addAll(kept);
        }
    }

    @Test
    public void aChildAddedToTheListCannotFlyAlone() throws Exception {
        login(DISTRIBUTOR);
        // Both passengers use identity type 1. The adult starts in the list, and the child joins
        // as the add screen's result.
        PassengerInfo adult = new PassengerInfo(), child = new PassengerInfo();
        adult.name = "李四";
        adult.identityType = child.identityType = 1;
        adult.identityNo = "110101199003070038";
        child.name = "李小明";
        child.identityNo = "110101" + (java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 5) + "01010011"; // five years old
        Intent open = new Intent(RuntimeEnvironment.getApplication(), TicketPassgenerActivity.class).putExtra("isOneWay", true)
                .putExtra("passengerList", new java.util.ArrayList<>(java.util.Arrays.asList(adult)));
        ((MyApplication) RuntimeEnvironment.getApplication()).setMainTabIndex(9); // the cabin's seats, as the order screen keeps them
        TicketPassgenerActivity passengers = Robolectric.buildActivity(TicketPassgenerActivity.class, open).setup().get();
        passengers.findViewById(R.id.tvAddPassgener).performClick(); // the child comes from the add screen
        // Result code 101, with the child under PassengerInfo, is delivered as the add screen's
        // answer to the intent it was started with.
        shadowOf(passengers).receiveResult(shadowOf(passengers).getNextStartedActivity(), 101, new Intent().putExtra("PassengerInfo", child));
        idle();
        ListView chosen = passengers.findViewById(R.id.lvPassenger);
        chosen.getAdapter().getView(0, null, chosen).findViewById(R.id.ivPassengerClose).performClick(); // the adult goes
        // With only the child left, sending must raise the child-ticket dialog. Its text is read
        // before the screen is closed.
        passengers.findViewById(R.id.cptxSend).performClick();
        String dialog = texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView());
        com.pelrirex.xunjia.common.frame.utils.ActivityStack.getInstance().finish(TicketPassgenerActivity.class.getSimpleName()); // closed, as the user would
        assertTrue(dialog, dialog.contains(string(R.string.passenger_buy_child_ticket_tip)));
    }

    @Test
    public void bookAOneWayTicketForAPassenger() throws Exception {
        resetFlightSearch();
        ApiServer server = login(DISTRIBUTOR);
        TicketQueryActivity query = Robolectric.buildActivity(TicketQueryActivity.class).setup().get();
        pickCity(query, R.id.tvQueryFromCity, "深圳", "SZX");
        pickCity(query, R.id.tvQueryToCity, "北京", "PEK");
        query.findViewById(R.id.btnQuery).performClick();
        // The query leads to the results screen, whose flight list fills once the server answers.
        TQResultActivity result = next(query, TQResultActivity.class);
        ListView flights = result.findViewById(R.id.mlvMessage);
        waitFor(() -> flights.getAdapter() != null && flights.getAdapter().getCount() > 0);
        // performItemClick with a null view only calls the item listener, which is enough for the
        // screen to start the next one.
        flights.performItemClick(null, 0, 0);
        CheckBunkActivity bunks = next(result, CheckBunkActivity.class);
        ((ListView) bunks.findViewById(R.id.lvMessage)).performItemClick(null, 1, 0); // the first cabin
        TicketOrderActivity order = next(bunks, TicketOrderActivity.class);
        idle(); // the cabin's policies come from the server

        // the policy: the cabin's policies come listed, the lower rebate is picked
        order.findViewById(R.id.iarPolicy).performClick();
        Intent policyPage = shadowOf(order).getNextStartedActivity();
        // The policy screen is built from the intent the order screen started, so its answer can
        // be routed back with that same intent below.
        TicketPolicyActivity policies = Robolectric.buildActivity(TicketPolicyActivity.class, policyPage).setup().get();
        ListView policyList = policies.findViewById(R.id.lvPolicy);
        // Exactly two policies must be listed. Position 1 is the one chosen, and its result intent
        // is handed to the order screen.
        waitFor(() -> policyList.getAdapter() != null && policyList.getAdapter().getCount() == 2);
        assertTrue(rows(policyList), rows(policyList).contains("3.0%") && rows(policyList).contains("1.5%"));
        policyList.performItemClick(null, 1, 0);
        policies.findViewById(R.id.cptxSend).performClick();
        shadowOf(order).receiveResult(policyPage, Activity.RESULT_OK, shadowOf(policies).getResultIntent());

        order.findViewById(R.id.cptxSend).performClick(); // no passenger yet: refused
        assertTrue(alertShows(order, string(R.string.error_passenger_empty)));
        order.findViewById(R.id.iarPassenger).performClick();
        AddPassgenerActivity add = next(order, AddPassgenerActivity.class);
        ((EditText) add.findViewById(R.id.etPassengerName)).setText("李四");
        ((EditText) add.findViewById(R.id.etCardNum)).setText("110101199003070012"); // check digit wrong
        add.findViewById(R.id.cptxSend).performClick();
        assertTrue(alertShows(add, string(R.string.idcard_error)));
        ((EditText) add.findViewById(R.id.etCardNum)).setText("110101199003070038");
        // With a valid number, the add screen passes on to the passenger list.
        add.findViewById(R.id.cptxSend).performClick();
        TicketPassgenerActivity passengers = next(add, TicketPassgenerActivity.class);
        assertTrue(screen(passengers).contains("李四"));
        // a frequent passenger joins from the saved list
        clickText(passengers.getWindow().getDecorView(), string(R.string.ticket_used_passgener_label));
        UsedPassgenerActivity used = next(passengers, UsedPassgenerActivity.class);
        ListView saved = used.findViewById(R.id.pelvContacts);
        waitFor(() -> rows(saved).contains("张三"));
        // Ticking row 0 of the saved passengers and confirming adds that passenger to the chosen
        // list.
        saved.performItemClick(saved.getAdapter().getView(0, null, saved), 0, 0);
        used.findViewById(R.id.tvConfirm).performClick();
        idle();
        ListView chosen = passengers.findViewById(R.id.lvPassenger);
        assertTrue(rows(chosen), rows(chosen).contains("李四") && rows(chosen).contains("张三"));
        passengers.findViewById(R.id.cptxSend).performClick(); // back to the order with both
        idle();

        // insurance: offered to each passenger with the first kind ticked; 张三 goes without
        order.findViewById(R.id.rtly_insurance).performClick();
        TicketInsureanceActivity insurance = next(order, TicketInsureanceActivity.class);
        next(insurance, TicketInsureanceNoteActivity.class); // the insurance note, shown on the first visit only
        ListView insured = insurance.findViewById(R.id.lv_data);
        // Row 1 is the second passenger. Clicking its accident insurance unticks the kind that was
        // ticked by default.
        View second = insured.getAdapter().getView(1, null, insured);
        assertTrue(texts(second), texts(second).contains("张三"));
        second.findViewById(R.id.rtyt_accident_insurance).performClick();
        insurance.findViewById(R.id.tv_save).performClick();
        idle();

        ((EditText) order.findViewById(R.id.etAgentName)).setText("张经理");
        ((EditText) order.findViewById(R.id.etAgentTel)).setText("13800000001");
        order.findViewById(R.id.cptxSend).performClick();
        // The detail screen starts only after the server answers. It carries the order number
        // under order_no, which is used to find the stored order.
        waitFor(() -> shadowOf(order).peekNextStartedActivity() != null);
        Intent detail = shadowOf(order).getNextStartedActivity();
        assertEquals(TicketDetailActivity.class.getName(), detail.getComponent().getClassName());
        String orderNo = detail.getStringExtra("order_no");
        Map<String, Object> stored = server.store.find("airticket_orders", "order_no", orderNo);
        try {
            // The stored order keeps the passengers in list order, each with its insurances. Only
            // the first passenger has one, and the rebate of the policy picked at position 1 is
            // stored as "1.5".
            List<?> booked = (List<?>) stored.get("passengers");
            assertEquals(2, booked.size());
            assertEquals("李四", ((Map<?, ?>) booked.get(0)).get("name"));
            assertEquals(1, ((List<?>) ((Map<?, ?>) booked.get(0)).get("insurances")).size());
            assertEquals(0, ((List<?>) ((Map<?, ?>) booked.get(1)).get("insurances")).size());
            assertEquals("张经理", stored.get("link_man"));
            assertEquals("1.5", stored.get("policy_rebate"));
        } finally {
            // The order is removed even if an assert fails.
            server.store.delete("airticket_orders", "order_no", orderNo);
        }
    }
}
