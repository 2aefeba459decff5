/*
 * Opens CalendarSelectorActivity with the first departure date, the checked date and the last
 * departure date as string extras. It then taps day cells that day() finds by their shown number.
 * The screen opens on the checked date's month. Days before the first departure or after the last
 * leave it open. A day inside the range finishes it with RESULT_OK and the date as yyyy-MM-dd in
 * send_teamtime. The second test steps back from May with a first departure on the 31st.
 */
package com.pelrirex.xunjia.common.frame.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.customviews.calendar.MonthCellDescriptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Pick a travel date between the first departure date and the last one. */
@RunWith(RobolectricTestRunner.class)
public class DatePickerTest {

    @Test
    public void pickDateWithinDepartureRange() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalendarSelectorActivity.class)
                .putExtra("sendTeamTime", "2027-01-05").putExtra("checkedTime", "2027-01-10").putExtra("destory_time", "2027-02-20");
        CalendarSelectorActivity calendar = Robolectric.buildActivity(CalendarSelectorActivity.class, intent).setup().get();
        // The January title is kept so the forward step can be checked by a changed title.
        String january = ((TextView) calendar.findViewById(R.id.title)).getText().toString();
        // before the first departure: nothing happens
        day(calendar, "3").performClick();
        assertFalse(calendar.isFinishing());

        calendar.findViewById(R.id.ivCalendarForward).performClick();
        assertTrue(!january.equals(((TextView) calendar.findViewById(R.id.title)).getText().toString()));
        // after the last departure: nothing happens
        day(calendar, "25").performClick();
        assertFalse(calendar.isFinishing());

        // 14 February lies between 5 January and 20 February, so it is accepted and returned.
        day(calendar, "14").performClick();
        assertTrue(calendar.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(calendar).getResultCode());
        assertEquals("2027-02-14", shadowOf(calendar).getResultIntent().getStringExtra("send_teamtime"));
    }

    @Test
    public void stepBackIntoAShorterMonthFromAThirtyFirstDeparture() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalendarSelectorActivity.class)
                .putExtra("sendTeamTime", "2027-01-31").putExtra("checkedTime", "2027-05-10").putExtra("destory_time", "2027-12-31");
        CalendarSelectorActivity calendar = Robolectric.buildActivity(CalendarSelectorActivity.class, intent).setup().get();
        // The screen opens on May, the checked date's month. Back must show April, which has no
        // 31st, even though the first departure is on 31 January.
        calendar.findViewById(R.id.ivCalendarBack).performClick();
        assertEquals("2027年04月", ((TextView) calendar.findViewById(R.id.title)).getText().toString());
    }

    /** The cell of the shown month with that day number. */
    private static View day(Activity calendar, String number) {
        ViewGroup grid = calendar.findViewById(R.id.calendar_grid);
        // Row 0 is skipped; day rows start at index 1.
        for (int r = 1; r < grid.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) grid.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                View cell = row.getChildAt(c);
                // Cells of neighbouring months are skipped so a trailing 3 or 25 from another
                // month is not matched. Only the first text line is compared, because a cell may
                // carry a second line under its number.
                if (cell.getTag() instanceof MonthCellDescriptor && ((MonthCellDescriptor) cell.getTag()).isCurrentMonth()
                        && number.equals(((TextView) cell).getText().toString().split("\n")[0])) return cell;
            }
        }
        throw new AssertionError("no day " + number);
    }
}
