/*
 * Robolectric tests that log in as the distributor, open the main screen's peer tab and drive its
 * screens through the shared test helpers. openPeerTab waits until the tab shows its first group,
 * so callers read a list that has been filled. audience, answer and tick are public and static so
 * other tests can reuse the group-message flow. audience opens the audience screen, the picker is
 * built from the intent that screen asked for, tick selects a peer, and answer hands the picker's
 * result back to the caller as Android would after a finish.
 */
package com.pelrirex.xunjia.common.peer_new;

import static com.pelrirex.xunjia.common.mine.MineTestSupport.waitFor;
import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.app.MainActivity;
import com.pelrirex.xunjia.common.frame.ui.webview.CommonWebViewActivity;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.message.PublishGroupMsgActivity;
import com.pelrirex.xunjia.common.message.PublishGroupMsgSelectActivity;
import com.pelrirex.xunjia.common.peer.contacts.CheckContactFragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The invite page; picking peers for a group message. */
@RunWith(RobolectricTestRunner.class)
public class NewPeersAndPickersTest {
    @Before
    public void setUp() throws Exception {
        // Every test starts in the same state: logged in as the distributor, and then the chat
        // service bound.
        login(DISTRIBUTOR);
        com.pelrirex.xunjia.common.app.StartTest.bindChatService();
    }

    /** The main screen on the PEER tab: its first calls store the notices and my peers on the device. */
    public static MainActivity openPeerTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.setCurrentTab(2); // 同行
        // Waiting for a group name on screen makes sure the tab's first fetch has reached the list
        // before a caller reads its header or rows.
        waitFor(() -> screen(main).contains("同事"));
        return main;
    }

    /**
     * Row 0 of the contacts list is the header. The adapter builds it fresh, with no convert view,
     * and the child with the given id is looked up in it, so a click reaches the listener the
     * adapter set.
     */
    static View header(MainActivity main, int id) {
        ListView list = main.findViewById(R.id.pelvContacts);
        return list.getAdapter().getView(0, null, list).findViewById(id);
    }

    @Test
    public void invitePageOpensFromPeerTab() throws Exception {
        MainActivity main = openPeerTab();
        header(main, R.id.llContactsHeaderInvite).performClick();
        // The invite row must open the web screen with the invite URL as its extra.
        CommonWebViewActivity web = next(main, CommonWebViewActivity.class);
        assertEquals(ApiUrls.inviteUrl, web.getIntent().getStringExtra(CommonWebViewActivity.EXTRA_URL));
        WebView view = web.findViewById(R.id.webview);
        later(); // the page loads once the log-in cookie is set
        // The load is checked through the shadow's last loaded URL, because the page is not
        // rendered under Robolectric.
        waitFor(() -> ApiUrls.inviteUrl.equals(shadowOf(view).getLastLoadedUrl()));
        // The URL is also fetched directly, and its body must mention the invite path, so a link
        // that reaches some other page fails the test.
        try (java.io.InputStream in = new java.net.URL(ApiUrls.inviteUrl).openStream()) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("/m/peer/invite"));
        }
    }

    /** The group message's audience screen, opened from the message screen. */
    public static PublishGroupMsgSelectActivity audience() {
        PublishGroupMsgActivity msg = Robolectric.buildActivity(PublishGroupMsgActivity.class,
                PublishGroupMsgActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        // Clicking the peer-set row on the message screen starts the audience screen, which next
        // returns.
        msg.findViewById(R.id.rlPeerSet).performClick();
        return next(msg, PublishGroupMsgSelectActivity.class);
    }

    /** Hands the result that the picker (started with the intent asked) gave to the screen that asked for it, as Android does. */
    public static void answer(Activity caller, Intent asked, Activity picker) {
        // The picker must have finished before its result is delivered, as Android delivers a
        // result only after the finish.
        assertTrue(picker.isFinishing());
        // receiveResult calls the caller's onActivityResult with the request code tied to the
        // asked intent, along with the picker's code and data.
        shadowOf(caller).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Ticks the peer of the name in the picker's grouped list; the picker then counts that many. */
    public static void tick(CheckContactFragmentActivity picker, String name, int checked) throws Exception {
        ExpandableListView list = picker.findViewById(R.id.pelvContacts);
        // The adapter appears only after the picker has loaded its data, so the list is polled
        // until it has at least one group.
        waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0);
        // Every group is expanded so that its peers get flat list positions, and idle lets the
        // list take them in.
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) list.expandGroup(g);
        idle();
        int pos = 0;
        // Walks the flat positions until it finds a child row whose texts contain the name. Group
        // rows are skipped even if a group carries the same text. If nothing matches, pos ends
        // equal to the count.
        while (pos < list.getAdapter().getCount() && (ExpandableListView.getPackedPositionType(list.getExpandableListPosition(pos))
                != ExpandableListView.PACKED_POSITION_TYPE_CHILD || !texts(list.getAdapter().getView(pos, null, list)).contains(name))) pos++;
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, 0);
        // The counter, formatted from the resource string with the expected number, confirms that
        // the click was taken. For a first tick, checked is 1.
        waitFor(() -> screen(picker).contains(String.format(string(R.string.contacts_checked_num), checked)));
    }

    @Test
    public void pickPeersForGroupMessage() throws Exception {
        MainActivity main = openPeerTab();
        // the tab's fetch has stored my peers on the device: 王导 (10003) in 同事 (group 1)
        waitFor(() -> com.pelrirex.xunjia.common.message_new.db.MessageStore.getInstance(main).getContactsData("10001").list.stream()
                .anyMatch(c -> "10003".equals(c.uid) && c.group != null && c.group.contains("1")));
        PublishGroupMsgSelectActivity select = audience();
        select.findViewById(R.id.rlMyPeer).performClick();
        // The audience screen starts the picker for a result. That recorded intent both builds the
        // picker and later routes its answer back.
        Intent asked = shadowOf(select).getNextStartedActivityForResult().intent;
        CheckContactFragmentActivity picker = Robolectric.buildActivity(CheckContactFragmentActivity.class, asked).setup().get();
        tick(picker, "王导", 1);
        // Confirm sets the result and finishes. idle lets that complete before answer checks it.
        picker.findViewById(R.id.tvConfirm).performClick();
        idle();
        answer(select, asked, picker);
        // After handling the result, the audience screen must show a count of one picked peer.
        waitFor(() -> screen(select).contains(String.format(string(R.string.publish_groupmsg_select_checked), 1)));
    }
}
