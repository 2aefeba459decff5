/*
 * Drives the supplier's price calendar screen, CalendarSelectorActivity1, under Robolectric
 * against the ApiServer that login returns, then reads back what the server's line_calendar table
 * holds. Each test builds the activity from an intent that carries the line id and three dates,
 * picks a day cell through day(), and changes fields through edit(), which fills in and confirms
 * the field's price dialog. adultPrice then looks up the saved row, so a save is checked on the
 * server and not only by the alert on screen. The last test only checks the dialog's plus button
 * on a value with too many digits.
 */
package com.pelrirex.xunjia.common.frame.ui;

import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrirex.stub.server.ApiServer;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.customviews.calendar.MonthCellDescriptor;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A supplier edits the trade price of a departure day in the line's price and stock calendar. */
@RunWith(RobolectricTestRunner.class)
public class PriceCalendarTest {

    @Test
    public void editTradePriceOfADayAndSave() throws Exception {
        ApiServer server = login(SUPPLIER);
        // The same five extras are built again in the third test; both tests click day 17, so that
        // day must fall between the dates given here.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalendarSelectorActivity1.class)
                .putExtra("serializable", "501").putExtra("resultSerializable", false)
                .putExtra("checkedTime", "2027-01-10").putExtra("sendTeamTime", "2027-01-01").putExtra("destory_time", "2027-12-31");
        CalendarSelectorActivity1 calendar = Robolectric.buildActivity(CalendarSelectorActivity1.class, intent).setup().get();
        // The day cells are clicked only after ￥1280 shows, so the grid already holds the line's
        // prices when a day is picked.
        waitFor(() -> screen(calendar).contains("￥1280"));
        day(calendar, "17").performClick();
        // Advancing the main looper by 100 ms runs the work the click posted before the price
        // field is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // a trade price not below the suggested one (1580) is refused by the screen
        edit(calendar, R.id.llyt_trade_price, "1600");
        assertTrue(alertShows(calendar, string(R.string.providers_edit_price_failed_2)));
        // 1200 is below the suggested 1580, so this edit is accepted, and only then is OK pressed.
        edit(calendar, R.id.llyt_trade_price, "1200");
        calendar.findViewById(R.id.btn_ok).performClick();
        assertTrue(alertShows(calendar, string(R.string.providers_edit_price_succeed)));
        // The store row for that day is read back; its p_settlement must be the 1200 typed above.
        Map<String, Object> adult = adultPrice(server, "501", "2027-01-17");
        assertEquals(1200, ((Number) adult.get("p_settlement")).intValue());
    }

    @Test
    public void openOnTodaysMonthAndPriceToday() throws Exception {
        ApiServer server = login(SUPPLIER);
        // Taking the date from LocalDate.now() makes the test open on the current month whatever
        // day it runs; the last date is a year ahead.
        String today = java.time.LocalDate.now().toString();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalendarSelectorActivity1.class) // as the line page opens it
                .putExtra("serializable", "502").putExtra("resultSerializable", false) // line 502: adults only
                .putExtra("checkedTime", today).putExtra("sendTeamTime", today).putExtra("destory_time", java.time.LocalDate.now().plusDays(365).toString());
        CalendarSelectorActivity1 calendar = Robolectric.buildActivity(CalendarSelectorActivity1.class, intent).setup().get();
        waitFor(() -> ((ViewGroup) ((ViewGroup) calendar.findViewById(R.id.calendar_grid)).getChildAt(1)).getChildAt(0).getTag() != null); // the month is built when the line's prices come
        // The day is looked up by its number in the shown month, which works only because
        // checkedTime opened the calendar on today's month.
        day(calendar, String.valueOf(java.time.LocalDate.now().getDayOfMonth())).performClick(); // today
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The suggested price 1500 is set above the trade price 1200, so the refusal seen in the
        // first test does not apply.
        edit(calendar, R.id.llyt_suggest_price, "1500");
        edit(calendar, R.id.llyt_trade_price, "1200");
        edit(calendar, R.id.llyt_store, "8");
        calendar.findViewById(R.id.btn_ok).performClick();
        assertTrue(alertShows(calendar, string(R.string.providers_edit_price_succeed)));
        Map<String, Object> adult = adultPrice(server, "502", today);
        assertEquals(1200, ((Number) adult.get("p_settlement")).intValue());
        // Stock typed into llyt_store is saved as the inventory field of the same entry.
        assertEquals(8, ((Number) adult.get("inventory")).intValue());
    }

    @Test
    public void plusOnAPriceTooLongLeavesIt() throws Exception {
        login(SUPPLIER);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalendarSelectorActivity1.class)
                .putExtra("serializable", "501").putExtra("resultSerializable", false)
                .putExtra("checkedTime", "2027-01-10").putExtra("sendTeamTime", "2027-01-01").putExtra("destory_time", "2027-12-31");
        CalendarSelectorActivity1 calendar = Robolectric.buildActivity(CalendarSelectorActivity1.class, intent).setup().get();
        waitFor(() -> screen(calendar).contains("￥1280"));
        day(calendar, "17").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        calendar.findViewById(R.id.llyt_trade_price).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.et_price)).setText("12345678901");
        // With eleven digits in the field, plus must leave the exact text unchanged rather than
        // add to it.
        dialog.findViewById(R.id.iv_price_plus).performClick();
        assertEquals("12345678901", ((EditText) dialog.findViewById(R.id.et_price)).getText().toString());
    }

    /**
     * Takes the latest dialog Robolectric recorded, so the field click must show its dialog at
     * once; otherwise an older dialog would be filled in. tv_right confirms the typed value.
     */
    private static void edit(Activity calendar, int field, String price) {
        calendar.findViewById(field).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.et_price)).setText(price);
        dialog.findViewById(R.id.tv_right).performClick();
    }

    /**
     * Scans the line's line_calendar rows for the matching date string and returns the first entry
     * of that row's list, which the tests read as the adult price; a day never saved ends the test
     * with an AssertionError.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> adultPrice(ApiServer server, String line, String date) {
        for (Map<String, Object> row : server.store.findAll("line_calendar", "line_id", line))
            if (date.equals(row.get("date"))) return ((List<Map<String, Object>>) row.get("list")).get(0);
        throw new AssertionError("no day " + date);
    }

    /** The cell of the shown month with that day number. */
    private static View day(Activity calendar, String number) {
        // Row 0 of the grid is skipped. A cell counts only if its tag is a MonthCellDescriptor of
        // the current month, so padding days of the months around it with the same number are
        // passed over. Only the text before the first line break is compared, so a cell showing
        // "17" and then a second line still matches "17".
        ViewGroup grid = calendar.findViewById(R.id.calendar_grid);
        for (int r = 1; r < grid.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) grid.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                View cell = row.getChildAt(c);
                if (cell.getTag() instanceof MonthCellDescriptor && ((MonthCellDescriptor) cell.getTag()).isCurrentMonth()
                        && number.equals(((TextView) cell).getText().toString().split("\n")[0])) return cell;
            }
        }
        throw new AssertionError("no day " + number);
    }
}
