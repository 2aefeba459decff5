/*
 * Books an air ticket through the v1 order page under Robolectric, reaching it the way a user
 * does. It picks two cities on TicketQueryActivity, runs the search, chooses the first flight and
 * its second cabin row, then relaunches that cabin intent on AirTicketMsgActivity. Signed in as a
 * distributor against the API server, it checks several things in turn. Switching policy moves the
 * total by the rebate difference, and the title button opens ShelvesNoteActivity. Agent fields are
 * checked before passenger fields, and a complete form stores an order and opens its detail. Every
 * helper works through the shared main looper and the shadow's queue of started activities, so
 * each click is followed by idling or reading that queue.
 */
package com.pelrirex.xunjia.purchase;

import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirex.stub.server.ApiServer;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.airticket.activity.TicketDetailActivity;
import com.pelrirex.xunjia.common.app.MyApplication;
import com.pelrirex.xunjia.common.frame.ui.entities.HotelCityInfo;
import com.pelrirex.xunjia.common.purchase.CheckBunkActivity;
import com.pelrirex.xunjia.common.purchase.ShelvesNoteActivity;
import com.pelrirex.xunjia.common.purchase.TQResultActivity;
import com.pelrirex.xunjia.common.purchase.TicketQueryActivity;
import com.pelrirex.xunjia.common.purchase.entities.purchase.AirTicketPolicy.Policy;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** v1 air-ticket order page: a cabin's policies and the price they give, its input checks, and the order it books. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class AirTicketMsgTest {

    /**
     * Taps the city field, then answers the picker it started with RESULT_OK and a HotelCityInfo
     * under the city_info extra, as the picker itself would return it.
     */
    private static void pickCity(TicketQueryActivity query, int field, String name, String code) {
        query.findViewById(field).performClick();
        HotelCityInfo city = new HotelCityInfo();
        city.name = name;
        city.code = code;
        shadowOf(query).receiveResult(shadowOf(query).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("city_info", city));
    }

    /** The cabin chosen on the program's search (the older page opens with the same extras). */
    private static AirTicketMsgActivity openForFirstCabin() throws Exception {
        TicketQueryActivity query = Robolectric.buildActivity(TicketQueryActivity.class).setup().get();
        pickCity(query, R.id.tvQueryFromCity, "深圳", "SZX");
        pickCity(query, R.id.tvQueryToCity, "北京", "PEK");
        query.findViewById(R.id.btnQuery).performClick();
        TQResultActivity result = next(query, TQResultActivity.class);
        ListView flights = result.findViewById(R.id.mlvMessage);
        // The flight list fills asynchronously, so the test waits for a non-empty adapter before
        // it clicks row 0.
        waitFor(() -> flights.getAdapter() != null && flights.getAdapter().getCount() > 0);
        flights.performItemClick(null, 0, 0);
        CheckBunkActivity bunks = next(result, CheckBunkActivity.class);
        ((ListView) bunks.findViewById(R.id.lvMessage)).performItemClick(null, 1, 0);
        // Copies the intent the cabin list started and retargets it to AirTicketMsgActivity, so
        // the order page receives exactly the extras the program passes.
        Intent cabin = new Intent(shadowOf(bunks).getNextStartedActivity()).setClass(RuntimeEnvironment.getApplication(), AirTicketMsgActivity.class);
        return Robolectric.buildActivity(AirTicketMsgActivity.class, cabin).setup().get();
    }

    /**
     * Idles first, then takes the first number after the ￥ sign in tvTotal; for example, text
     * holding ￥1380.00 gives 1380.0. If there is no ￥ sign, the assertion fails instead of
     * returning zero.
     */
    private static double total(AirTicketMsgActivity page) {
        idle();
        Matcher m = Pattern.compile("￥([0-9.]+)").matcher(((TextView) page.findViewById(R.id.tvTotal)).getText());
        assertTrue(m.find());
        return Double.parseDouble(m.group(1));
    }

    /**
     * Tapping a passenger field opens an input screen; this answers it with RESULT_OK and the text
     * under the info extra.
     */
    private static void input(AirTicketMsgActivity page, int field, String text) {
        page.findViewById(field).performClick();
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("info", text));
    }

    private static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void policiesPriceChecksAndOrder() throws Exception {
        ApiServer server = login(DISTRIBUTOR);
        AirTicketMsgActivity page = openForFirstCabin();
        ListView policies = page.findViewById(R.id.lvPolicy);
        // Waits until both policies and the order-total label are present, since the total depends
        // on which policy is chosen.
        waitFor(() -> policies.getAdapter() != null && policies.getAdapter().getCount() == 2 && screenHas(page, "订单总额"));
        Policy first = (Policy) policies.getAdapter().getItem(0), second = (Policy) policies.getAdapter().getItem(1);
        double withFirst = total(page);
        policies.performItemClick(null, 1, 0);
        // Moving from the first to the second policy must change the total by first.p_rebate minus
        // second.p_rebate. For example, a total of 1000 with rebates 30 and 20 becomes 1010, and
        // the 0.001 delta absorbs double rounding.
        assertEquals(withFirst + first.p_rebate - second.p_rebate, total(page), 0.001);

        page.findViewById(R.id.btnTitleRight).performClick();
        assertEquals(ShelvesNoteActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        ((EditText) page.findViewById(R.id.etAgentName)).setText("");
        // An empty agent name is refused first, before any passenger is looked at.
        page.findViewById(R.id.cptxSend).performClick();
        assertTrue(alertShows(page, string(R.string.error_agent_name)));
        ((EditText) page.findViewById(R.id.etAgentName)).setText("张经理");
        ((EditText) page.findViewById(R.id.etAgentTel)).setText("13800000001");
        page.findViewById(R.id.cptxSend).performClick();
        // With both agent fields filled, the next refusal names passenger 1, which shows the
        // checks run in order.
        assertTrue(alertShows(page, "请填写第1位旅客的姓名"));

        input(page, R.id.tvPassengerName, "李四");
        input(page, R.id.tvPassengerTel, "13900000002");
        input(page, R.id.tvCardNum, "110101199003070038");
        page.findViewById(R.id.cptxSend).performClick();
        // Sending the order goes to the server, so the test peeks until a screen is queued,
        // leaving the intent in place for the read below.
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(TicketDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The stored order is found by the order number handed to the detail screen, and the
        // finally deletes it so reruns start clean.
        Map<String, Object> stored = server.store.find("airticket_orders", "order_no", detail.getStringExtra("order_no"));
        try {
            assertEquals("李四", ((Map<?, ?>) ((List<?>) stored.get("passengers")).get(0)).get("name"));
            assertEquals("张经理", stored.get("link_man"));
        } finally {
            server.store.delete("airticket_orders", "order_no", detail.getStringExtra("order_no"));
        }

        // a second passenger: the price counts two, and the order needs the second one's name
        double one = total(page);
        page.findViewById(R.id.tvAddPassgener).performClick();
        assertEquals(2 * one, total(page), 0.001);
        page.findViewById(R.id.cptxSend).performClick();
        // The added passenger's fields are still empty, so sending stops at passenger 2's name.
        assertTrue(alertShows(page, "请填写第2位旅客的姓名"));
    }

    private static boolean screenHas(Activity a, String text) {
        return screen(a).contains(text);
    }
}
