/*
 * Drives the contact-search screen as a logged-in distributor: each test types a keyword or picks
 * a filter choice, taps search, and reads the rows of the result screen that the search starts.
 * setUp logs in and builds the search screen, then drains the queue of started activities, so the
 * next intent left to read is the one the search itself opens. filtered holds the pick, search and
 * read steps shared by the two filter tests.
 */
package com.pelrirex.xunjia.common.peer;

import static com.pelrirex.xunjia.common.mine.MineTestSupport.shows;
import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.*;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.peer.contacts.SearchContactsActivity;
import com.pelrirex.xunjia.common.peer.contacts.SearchContactsResultActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Search the directory for new peers by keyword, position and business type. */
@RunWith(RobolectricTestRunner.class)
public class SearchPeersTest {
    private SearchContactsActivity search;

    @Before
    public void setUp() throws Exception {
        login(DISTRIBUTOR);
        search = Robolectric.buildActivity(SearchContactsActivity.class).setup().get();
        while (org.robolectric.Shadows.shadowOf(search).getNextStartedActivity() != null) ; // the log-in's MainActivity
    }

    @Test
    public void keywordFindsMembers() throws Exception {
        ((EditText) search.findViewById(R.id.actvContactsSearch)).setText("导");
        search.findViewById(R.id.btnSearchContacts).performClick();
        // The result screen is started asynchronously; peeking waits for its intent without taking
        // it off the queue, so next can still read it.
        waitFor(() -> org.robolectric.Shadows.shadowOf(search).peekNextStartedActivity() != null);
        String rows = rows(list(next(search, SearchContactsResultActivity.class), R.id.mlvRecommendContacts));
        assertTrue(rows, rows.contains("王导") && !rows.contains("李总"));
    }

    @Test
    public void noMatchShowsNoResult() throws Exception {
        ((EditText) search.findViewById(R.id.actvContactsSearch)).setText("查无此人");
        search.findViewById(R.id.btnSearchContacts).performClick();
        // No result screen is awaited here: the no-result text is expected on the search screen
        // itself.
        shows(search, string(R.string.null_result));
    }

    @Test
    public void positionFilterNarrowsResult() throws Exception {
        String rows = filtered(R.id.llSearchPosition, 1); // 总经理
        assertTrue(rows, rows.contains("李总") && !rows.contains("王导"));
    }

    @Test
    public void businessTypeFilterNarrowsResult() throws Exception {
        String rows = filtered(R.id.llSearchBusiType, 2); // 地接社
        assertTrue(rows, rows.contains("王导") && !rows.contains("李总"));
    }

    /** Picks the filter's choice, searches, and gives the result screen's rows. */
    private String filtered(int filter, int choice) throws Exception {
        search.findViewById(filter).performClick();
        // The filter's choices sit in a dialog, so the list is looked up in the latest dialog's
        // window and not in the activity's views.
        ListView choices = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.lvSingleChoice);
        // Selects the choice by position, with the same number as its id; no row view is passed.
        choices.performItemClick(null, choice, choice);
        search.findViewById(R.id.btnSearchContacts).performClick();
        waitFor(() -> org.robolectric.Shadows.shadowOf(search).peekNextStartedActivity() != null);
        return rows(list(next(search, SearchContactsResultActivity.class), R.id.mlvRecommendContacts));
    }
}
