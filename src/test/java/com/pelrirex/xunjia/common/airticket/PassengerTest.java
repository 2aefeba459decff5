/*
 * Exercises passenger entry for air tickets: the add screen's checks, saving into the ticket
 * cache's passenger list, the frequent-passenger screen with deletion, and child detection from
 * the birth date inside the ID number. The ticket cache and the search session are process-wide
 * singletons, so setUp clears the passenger list and sets a seat count before each test, and the
 * child test resets the session and the international flag in finally. fill builds a fresh add
 * screen with a name and ID number typed in; rows renders every adapter row to collect its texts
 * for contains checks.
 */
package com.pelrirex.xunjia.common.airticket;

import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.*;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.app.MyApplication;
import com.pelrirex.xunjia.common.airticket.activity.PassengerAddActivity;
import com.pelrirex.xunjia.common.airticket.activity.PassengerListActivity;
import com.pelrirex.xunjia.common.airticket.activity.PassengerUsedActivity;
import com.pelrirex.xunjia.common.airticket.model.AirTicketCache;
import com.pelrirex.xunjia.common.airticket.model.AirTicketSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Manage the ticket passengers (add one, keep it as a frequent passenger, delete it). */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class PassengerTest {

    @Before
    public void setUp() throws Exception {
        login(DISTRIBUTOR);
        // Passengers stay in the singleton between tests; clearing them keeps the repeat check
        // below from seeing another test's entry and keeps the saved passenger at index 0.
        AirTicketCache.getInstance().passengers.clear();
        AirTicketCache.getInstance().seatCount = 9; // the chosen cabin's seats, as the write-order screen copies them
    }

    private static PassengerAddActivity fill(String name, String idNo) {
        // Each call builds a new add activity, so an error shown by an earlier screen cannot carry
        // over to the next case.
        PassengerAddActivity add = Robolectric.buildActivity(PassengerAddActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.etPassengerName)).setText(name);
        ((EditText) add.findViewById(R.id.etCertificateNum)).setText(idNo);
        return add;
    }

    private static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        // getView with no convertView builds every row, including ones not laid out on screen, and
        // the texts are concatenated into one string.
        for (int i = 0; i < list.getAdapter().getCount(); i++) sb.append(texts(list.getAdapter().getView(i, null, list)));
        return sb.toString();
    }

    @Test
    public void addAsFrequentPassengerThenDeleteIt() throws Exception {
        PassengerAddActivity add = fill("李四", "110101198505050032");
        // Marking the passenger as frequent before saving is what puts it on the frequent list
        // opened below.
        add.findViewById(R.id.ivSetUsedPassagener).performClick();
        add.findViewById(R.id.cptvSave).performClick();
        // Saving finishes the add screen, and next(...) then returns the passenger list screen it
        // started.
        waitFor(add::isFinishing);
        PassengerListActivity list = next(add, PassengerListActivity.class);
        assertTrue(screen(list).contains("李四"));

        list.findViewById(R.id.tv_right).performClick();
        PassengerUsedActivity used = next(list, PassengerUsedActivity.class);
        ListView usedList = used.findViewById(R.id.lvPassengerUsed);
        // The frequent list loads asynchronously; the other passenger checked next is expected to
        // be there already from the server's data.
        waitFor(() -> rows(usedList).contains("李四"));
        assertTrue(rows(usedList).contains("张三"));

        // In edit mode, clicking a row's container selects it; rows are rebuilt through getView to
        // find the one whose texts hold the new name.
        used.findViewById(R.id.tv_right).performClick(); // edit mode
        for (int i = 0; i < usedList.getAdapter().getCount(); i++) {
            View row = usedList.getAdapter().getView(i, null, usedList);
            if (texts(row).contains("李四")) row.findViewById(R.id.rlPassenger).performClick();
        }
        // The operate button deletes the selection once the dialog's ok is clicked.
        used.findViewById(R.id.tvOperate).performClick();
        clickDialog(string(R.string.ok));
        // The wait ends when the deleted row is gone; the other passenger still listed shows that
        // only the selection was removed.
        waitFor(() -> !rows(usedList).contains("李四"));
        assertTrue(rows(usedList).contains("张三"));
    }

    @Test
    public void inputChecksOfTheAddScreen() throws Exception {
        // The cases run in this order: empty ID number, empty name, bad check digit, then a valid
        // save followed by an identical one.
        PassengerAddActivity add = fill("李四", "");
        add.findViewById(R.id.cptvSave).performClick();
        // The checks run locally on the click, so each assertion follows the click without
        // waiting.
        assertTrue(screen(add).contains(string(R.string.error_passenger_card_num)));

        add = fill("", "110101198505050032");
        add.findViewById(R.id.cptvSave).performClick();
        assertTrue(screen(add).contains(string(R.string.error_passenger_name_empty)));

        add = fill("李四", "110101198505050033"); // wrong check digit
        add.findViewById(R.id.cptvSave).performClick();
        assertTrue(screen(add).contains(string(R.string.idcard_error)));

        // This valid entry is saved into the cleared cache list, which the identical entry after
        // it then collides with.
        add = fill("李四", "110101198505050032");
        add.findViewById(R.id.cptvSave).performClick();
        assertTrue(add.isFinishing());
        add = fill("李四", "110101198505050032"); // the same passenger again
        add.findViewById(R.id.cptvSave).performClick();
        // The expected text is the repeat message formatted with 1.
        assertTrue(screen(add).contains(String.format(string(R.string.error_passenger_repeat), 1)));
    }

    @Test
    public void aPassengerTwelveTomorrowIsSavedAsAChild() throws Exception {
        AirTicketSession.getInstance().reset(); // a one-way search
        AirTicketCache.getInstance().isInternational = true; // an international flight takes child ID numbers
        // The outbound leg's child policy is set to support children before the passenger is
        // saved.
        com.pelrirex.xunjia.common.airticket.model.ChildPolicy policy = new com.pelrirex.xunjia.common.airticket.model.ChildPolicy();
        policy.can_support_child = 1;
        AirTicketSession.getInstance().goChildPolicy = policy;
        try {
            // The birth date is today minus twelve years plus one day, so the passenger turns
            // twelve tomorrow and is still under twelve today.
            java.util.Calendar birth = java.util.Calendar.getInstance();
            birth.add(java.util.Calendar.YEAR, -12);
            birth.add(java.util.Calendar.DAY_OF_MONTH, 1);
            // The 17 leading characters are a six-digit area prefix, the eight-digit birth date
            // and three sequence digits.
            String id = "110101" + new java.text.SimpleDateFormat("yyyyMMdd").format(birth.getTime()) + "003";
            int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
            int sum = 0;
            // The 18th character is the resident ID check character: each of the 17 digits times
            // its weight, summed, and the sum mod 11 indexes the table below; a remainder of 0
            // gives '1', 2 gives 'X' and 10 gives '2'.
            for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * weights[i];
            PassengerAddActivity add = fill("小明", id + "10X98765432".charAt(sum % 11));
            add.findViewById(R.id.cptvSave).performClick();
            waitFor(add::isFinishing);
            // The new passenger is at index 0 because setUp emptied the list.
            assertTrue(AirTicketCache.getInstance().passengers.get(0).isChild);
        } finally {
            AirTicketCache.getInstance().isInternational = false;
            AirTicketSession.getInstance().reset();
        }
    }
}
