/*
 * Robolectric tests for the peer screens: the filter search over contacts, sending a card from a
 * peer's page, accepting a friend request, and the QR card reached from the add-peer screen.
 * Before each test an ApiServer is started, cached data cleared and the app launched; each test
 * then signs in. Some state is seeded directly instead of through the UI: filterOver sets the
 * ContactsManager's contact list, and the friend-request test inserts a store row and a local
 * MessageNotice. The query and shown helpers type into a search and collect every text on a screen
 * for contains checks.
 */
package com.pelrirex.xunjia.ui;

import static com.pelrirex.xunjia.ui.V3AccountTest.launch;
import static com.pelrirex.xunjia.ui.V3AccountTest.nextIntent;
import static com.pelrirex.xunjia.ui.V3AccountTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrirex.api.manager.CacheManager;
import com.pelrirex.api.manager.ContactsManager;
import com.pelrirex.api.manager.GreenDaoManager;
import com.pelrirex.api.manager.model.ContactsInfo;
import com.pelrirex.api.manager.model.db.ContactInfo;
import com.pelrirex.api.manager.model.db.MessageNotice;
import com.pelrirex.api.manager.model.db.PeerNewInfo;
import com.pelrirex.stub.server.ApiServer;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.app.StartTest;
import com.pelrirex.xunjia.ui.my.activity.FragmentContentActivity;
import com.pelrirex.xunjia.ui.peer.AddPeerActivity;
import com.pelrirex.xunjia.ui.peer.FrequentContactsActivity;
import com.pelrirex.xunjia.ui.peer.OtherHomePageActivity;
import com.pelrirex.xunjia.ui.peer.PeerFilterActivity;
import com.pelrirex.xunjia.ui.peer.PeerNewActivity;
import com.pelrirex.xunjia.ui.qrcode.MyQrCodeActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Filtering peers, a peer's contacts (send my card), new-friend requests and my QR card from "add a peer". */
@RunWith(RobolectricTestRunner.class)
public class V3PeerMoreTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        CacheManager.clearCacheData();
        launch();
    }

    /** Types the query and waits until the list shows rows or the empty hint. */
    private static RecyclerView query(Activity screen, String text) throws Exception {
        ((SearchView) screen.findViewById(R.id.searchview)).setQuery(text, false);
        // Settles a fixed ten rounds instead of polling, so filtering has to finish within them;
        // the RecyclerView is fetched afterwards so its adapter reflects the new query.
        for (int i = 0; i < 10; i++) StartTest.settle();
        return screen.findViewById(R.id.recycleView);
    }

    private static String shown(Activity screen) {
        StringBuilder sb = new StringBuilder();
        // StartTest.texts gathers the texts of every view under the decor view into sb, and
        // callers search the result with contains.
        StartTest.texts(screen.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    @Test
    public void filterPeersFromThePeersTab() throws Exception {
        signIn("lvxingshe", "123456");
        // getIntent with TAB_PEER opens the host on the peers tab, whose list has to show a known
        // contact before the search is opened.
        FragmentContentActivity host = Robolectric.buildActivity(FragmentContentActivity.class,
                FragmentContentActivity.getIntent(RuntimeEnvironment.getApplication(), FragmentContentActivity.TAB_PEER)).setup().get();
        assertTrue(StartTest.showsText(host, "李总"));
        host.findViewById(R.id.tvSearch).performClick();
        PeerFilterActivity filter = (PeerFilterActivity) StartTest.open(nextIntent(host));
        // The query "王" should match exactly one contact, and the name shown on the host tab must
        // not appear in the results.
        RecyclerView list = query(filter, "王");
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(shown(filter).contains("王导"));
        assertFalse(shown(filter).contains("李总"));
        // nothing matches: the hint
        assertEquals(0, query(filter, "赵").getAdapter().getItemCount());
        assertEquals(View.VISIBLE, filter.findViewById(R.id.tvNoResult).getVisibility());
        // a result opens the peer's page
        list = query(filter, "王");
        assertEquals(View.GONE, filter.findViewById(R.id.tvNoResult).getVisibility());
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.llItem).performClick();
        Intent page = nextIntent(filter);
        // The page started is the OtherHomePageActivity in common.mine, a different class from the
        // ui.peer one imported above, so its full name is written out.
        assertEquals(com.pelrirex.xunjia.common.mine.OtherHomePageActivity.class.getName(), page.getComponent().getClassName());
        // The chosen peer travels as a serialized PeerNewInfo under "peerNewInfo", and its uid
        // must be the matched contact's.
        assertEquals("10003", ((PeerNewInfo) page.getSerializableExtra("peerNewInfo")).getUid());
    }

    /** The filter screen opened with this contact list in the manager. */
    private static PeerFilterActivity filterOver(ContactInfo... contacts) {
        ContactsInfo info = new ContactsInfo();
        // With no arguments the list is null, not empty; for example, filterOver() leaves
        // info.list == null, the case filterOpensBeforeContactsAreLoaded checks.
        info.list = contacts.length == 0 ? null : new ArrayList<>(Arrays.asList(contacts));
        // Set on the shared singleton before the filter screen is built below, so the screen
        // starts with exactly this list.
        ContactsManager.getInstance().setContactsInfo(info);
        return Robolectric.buildActivity(PeerFilterActivity.class).setup().get();
    }

    private static ContactInfo contact(String uid, String name, String pinyin) {
        ContactInfo c = new ContactInfo();
        c.setUid(uid);
        c.setName(name);
        c.setPinyin(pinyin);
        return c;
    }

    @Test
    public void filterOpensBeforeContactsAreLoaded() throws Exception {
        signIn("lvxingshe", "123456");
        PeerFilterActivity filter = filterOver();
        // With a null contact list the screen still opens, and its adapter reports zero items.
        assertEquals(0, ((RecyclerView) filter.findViewById(R.id.recycleView)).getAdapter().getItemCount());
    }

    @Test
    public void filterFindsLatinNameTypedAsStored() throws Exception {
        signIn("lvxingshe", "123456");
        PeerFilterActivity filter = filterOver(contact("10009", "Mary Lee", "mary lee"));
        // The query "Lee" keeps the capital letter as stored in the name, while the pinyin is
        // lower case; one match is expected.
        assertEquals(1, query(filter, "Lee").getAdapter().getItemCount());
    }

    @Test
    public void filterSkipsContactWithoutName() throws Exception {
        signIn("lvxingshe", "123456");
        // A contact with a null name and empty pinyin sits before a named one; querying "王" must
        // pass over it without failing and return only the named contact.
        PeerFilterActivity filter = filterOver(contact("10009", null, ""), contact("10003", "王导", "wang dao"));
        assertEquals(1, query(filter, "王").getAdapter().getItemCount());
    }

    @Test
    public void sendCardFromPeerPageListsMyContacts() throws Exception {
        signIn("lvxingshe", "123456");
        // the main screen's peers tab has listed (and indexed) the contacts
        FragmentContentActivity host = Robolectric.buildActivity(FragmentContentActivity.class,
                FragmentContentActivity.getIntent(RuntimeEnvironment.getApplication(), FragmentContentActivity.TAB_PEER)).setup().get();
        assertTrue(StartTest.showsText(host, "李总"));
        PeerNewInfo peer = new PeerNewInfo();
        peer.setUid("10002");
        Bundle extras = new Bundle();
        extras.putSerializable("peerNewInfo", peer);
        OtherHomePageActivity page = Robolectric.buildActivity(OtherHomePageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OtherHomePageActivity.class).putExtras(extras)).setup().get();
        // One settle round lets the peer page finish its load before its title-bar menu is used.
        StartTest.settle();
        page.findViewById(R.id.titleBarRight).performClick();
        PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The send-card entry in the popup starts the contacts screen, carrying the peer's uid as
        // the "UID" extra checked next.
        more.getContentView().findViewById(R.id.tvSendMingPian).performClick();
        Intent intent = nextIntent(page);
        assertEquals("10002", intent.getStringExtra("UID"));
        FrequentContactsActivity contacts = (FrequentContactsActivity) StartTest.open(intent);
        assertTrue(StartTest.showsText(contacts, "同业联系人"));
        assertTrue(shown(contacts).contains("李总") && shown(contacts).contains("王导"));
        // Filtering by "李" leaves one row, and the other contact's name disappears from every
        // shown text.
        RecyclerView list = query(contacts, "李");
        assertEquals(1, list.getAdapter().getItemCount());
        assertFalse(shown(contacts).contains("王导"));
        // a contact shows as a card
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.llItem).performClick();
        // Clicking a row shows an AlertDialog card, whose gathered text has to contain the
        // contact's name and company in this form.
        AlertDialog card = (AlertDialog) ShadowDialog.getLatestDialog();
        StringBuilder sb = new StringBuilder();
        StartTest.texts(card.getWindow().getDecorView(), sb);
        assertTrue(sb.toString().contains("李总|海峡专线供应商"));
    }

    @Test
    public void acceptNewFriendRequest() throws Exception {
        // 张经理 (10001) asked 李总 (10002); the notice reached 李总's phone
        Map<String, Object> request = new LinkedHashMap<>();
        // The inserted map is read again further down for "accepted", so the test expects the
        // server to update this same map object in place.
        request.put("uid", "10001");
        request.put("uid_to_add", "10002");
        request.put("note", "我是张经理");
        server.store.insert("v3_contact_requests", request);
        try {
            // The recipient of the request signs in, so the new-friend screen belongs to uid
            // 10002.
            signIn("gongyingshang", "123456");
            // The notice is written straight into the local GreenDao database with the recipient
            // as user_id and the requester as pid, so PeerNewActivity lists it without any push
            // arriving.
            MessageNotice notice = new MessageNotice();
            notice.setMsg_id(1);
            notice.setUser_id("10002");
            notice.setPid("10001");
            notice.setT1("1");
            notice.setCt("我是张经理");
            notice.setTime("1700000000");
            GreenDaoManager.getInstance().insertMessageNotices(Collections.singletonList(notice));
            PeerNewActivity screen = Robolectric.buildActivity(PeerNewActivity.class).setup().get();
            // The latest toast's text is the failure message, so a load error shows up if the
            // requester's name is missing.
            assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), StartTest.showsText(screen, "张经理"));
            RecyclerView list = screen.findViewById(R.id.recycleView);
            TextView status = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvStatus);
            assertEquals(screen.getString(R.string.contacts_address_type_accept), status.getText().toString());
            status.performClick();
            String added = screen.getString(R.string.contacts_address_type_added);
            // Polls up to 100 settle rounds for the added label, since accepting goes through the
            // server before the row updates.
            for (int i = 0; i < 100 && !StartTest.showsText(screen, added); i++) StartTest.settle();
            // "1" in the inserted map shows the server marked this very request as accepted.
            assertEquals("1", request.get("accepted"));
            assertEquals(added, ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvStatus)).getText().toString());
        } finally {
            // Deleting by requester uid clears the request even when an assertion failed, so later
            // tests start without it.
            server.store.delete("v3_contact_requests", "uid", "10001");
        }
    }

    @Test
    public void myQrCardFromAddPeer() throws Exception {
        signIn("lvxingshe", "123456");
        AddPeerActivity add = Robolectric.buildActivity(AddPeerActivity.class).setup().get();
        add.findViewById(R.id.llMyQrcode).performClick();
        Intent intent = nextIntent(add);
        assertEquals(MyQrCodeActivity.class.getName(), intent.getComponent().getClassName());
        MyQrCodeActivity card = (MyQrCodeActivity) StartTest.open(intent);
        assertTrue(StartTest.showsText(card, "二维码名片"));
        // The name and company on the card must be those of the signed-in account.
        assertEquals("张经理", ((TextView) card.findViewById(R.id.tvName)).getText().toString());
        assertEquals("阳光国际旅行社", ((TextView) card.findViewById(R.id.tvCompany)).getText().toString());
    }
}
