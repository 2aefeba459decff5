/*
 * Covers peer requests that arrive as server notices, and picking phone-book numbers for a group
 * message, logged in as uid 10001 with the chat service bound. The first test stores a notice,
 * waits until the main screen's message fetch counts it as new, accepts it from the new-peer list
 * through the group picker, and checks the stored contact and the reply notice. The second walks
 * the group-message audience screen through the phone-book screens, handing each child screen's
 * result back by hand. started finds a started intent by class name and rowOf a list row by its
 * shown text.
 */
package com.pelrirex.xunjia.common.peer_new;

import static com.pelrirex.xunjia.common.mine.MineTestSupport.waitFor;
import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;

import com.pelrirex.stub.server.ApiServer;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.app.MainActivity;
import com.pelrirex.xunjia.common.message.PublishGroupMsgSelectActivity;
import com.pelrirex.xunjia.common.peer.PhoneBookTest;
import com.pelrirex.xunjia.common.peer.contacts.CheckAddressListActivity;
import com.pelrirex.xunjia.common.peer.contacts.ContactsAddByAddressActivity;
import com.pelrirex.xunjia.common.peer.contacts.NewContactsActivity;
import com.pelrirex.xunjia.common.peer_new.ui.AddGroupActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** New-peer requests (delivered as notices) listed and accepted; picking phone-book numbers for a group message. */
@RunWith(RobolectricTestRunner.class)
public class NewPeerRequestsTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = login(DISTRIBUTOR);
        com.pelrirex.xunjia.common.app.StartTest.bindChatService();
    }

    /** The intent that started the screen of the given class (the started screens are listed for the whole application). */
    static Intent started(Activity from, Class<?> screen) throws Exception {
        Intent[] found = new Intent[1];
        // Each poll drains the from activity's started intents in order, skipping other screens,
        // and stops as soon as one matches.
        waitFor(() -> {
            for (org.robolectric.shadows.ShadowActivity.IntentForResult r; found[0] == null
                    && (r = shadowOf(from).getNextStartedActivityForResult()) != null; )
                if (r.intent.getComponent() != null && screen.getName().equals(r.intent.getComponent().getClassName())) found[0] = r.intent;
            return found[0] != null;
        });
        return found[0];
    }

    /** The list's row that shows the name (other tests' requests may be listed too). */
    static View rowOf(ListView list, String name) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(name)) return row;
        }
        // null lets callers poll with waitFor until the row appears.
        return null;
    }

    @Test
    public void newPeerRequestIsListedAndAccepted() throws Exception {
        // 李总 (10002) asked to be 张经理's peer: the server's notice for 10001, as its add call leaves it
        Map<String, Object> notice = new LinkedHashMap<>();
        notice.put("uid", "10001");
        notice.put("pid", "10002");
        notice.put("t1", "1");
        notice.put("t2", "1");
        notice.put("ct", "李总请求加您为同行");
        notice.put("st", "1");
        // The time is given in seconds since the epoch.
        notice.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        // Stored before the main screen opens so its message fetch can find it; finally deletes it
        // and the rows the accept leaves.
        server.store.insert("notices", notice);
        try {
            MainActivity main = NewPeersAndPickersTest.openPeerTab();
            // the main screen's first message fetch stores it (in the background)
            for (int i = 0; i < 30 && com.pelrirex.xunjia.common.frame.utils.ContactsStore.get(main).getNewCount("10001") == 0; i++) idle();
            waitFor(() -> com.pelrirex.xunjia.common.frame.utils.ContactsStore.get(main).getNewCount("10001") >= 1);
            NewPeersAndPickersTest.header(main, R.id.llContactsHeaderNew).performClick();
            NewContactsActivity inbox = next(main, NewContactsActivity.class);
            ListView list = inbox.findViewById(R.id.lvContacts);
            waitFor(() -> rowOf(list, "李总") != null);
            View row = rowOf(list, "李总");
            // An unanswered request's row offers the accept action.
            assertTrue(texts(row).contains(string(R.string.contacts_address_type_accept)));
            row.findViewById(R.id.btnRelation).performClick();
            AddGroupActivity groups = next(inbox, AddGroupActivity.class);
            ListView g = groups.findViewById(R.id.list_group);
            // Group 0 is picked; the right button then sends the acceptance and closes the group
            // screen.
            g.performItemClick(g.getAdapter().getView(0, null, g), 0, 0);
            groups.findViewById(R.id.btnRight).performClick();
            waitFor(groups::isFinishing);
            // The accepted peer is stored as contact 10001_10002_1 on the server.
            assertTrue(server.store.find("contacts", "id", "10001_10002_1") != null);
            assertEquals("0", server.store.find("notices", "uid", "10002").get("t2")); // 李总 hears it was approved
        } finally {
            server.store.delete("contacts", "id", "10001_10002_1");
            server.store.delete("contact_requests", "owner", "10001");
            server.store.delete("notices", "pid", "10002");
            server.store.delete("notices", "pid", "10001");
        }
    }

    @Test
    public void pickPhoneBookNumbersForGroupMessage() throws Exception {
        // Registers the test address book under ContactsContract's authority so the phone-book
        // screens read its entries.
        Robolectric.setupContentProvider(PhoneBookTest.AddressBook.class, ContactsContract.AUTHORITY);
        PublishGroupMsgSelectActivity select = NewPeersAndPickersTest.audience();
        select.findViewById(R.id.rlAddress).performClick();
        // The phone-book screen is started for a result, so it is built from that same intent and
        // its result can later be handed back to select.
        Intent asked = started(select, ContactsAddByAddressActivity.class);
        ContactsAddByAddressActivity book = Robolectric.buildActivity(ContactsAddByAddressActivity.class, asked).setup().get();
        waitFor(() -> com.pelrirex.xunjia.common.frame.data.prefs.UserStore.isAuthorized(book, "10001")); // the server knows my phone
        book.findViewById(R.id.llUse).performClick(); // allows reading the phone book
        Intent pick = started(book, CheckAddressListActivity.class);
        CheckAddressListActivity picker = Robolectric.buildActivity(CheckAddressListActivity.class, pick).setup().get();
        ListView list = picker.findViewById(R.id.pelvContacts);
        // The test address book gives exactly two entries.
        assertEquals(2, list.getAdapter().getCount());
        for (int i = 0; i < 2; i++) list.performItemClick(list.getAdapter().getView(i, null, list), i, i); // 李总 (a member), 陈阿姨 (by SMS)
        // The count line must read 2 once both entries are ticked.
        assertTrue(screen(picker).contains(String.format(string(R.string.contacts_checked_num), 2)));
        picker.findViewById(R.id.tvConfirm).performClick();
        // Only one of the two picks goes into sms_list; the other is a member.
        assertEquals(1, ((java.util.List<?>) shadowOf(picker).getResultIntent().getSerializableExtra("sms_list")).size());
        // Results go back child to parent: first the picker's to the phone-book screen, then that
        // screen's to select.
        NewPeersAndPickersTest.answer(book, pick, picker);
        NewPeersAndPickersTest.answer(select, asked, book);
        // The audience screen counts both picks, the member and the SMS number.
        waitFor(() -> screen(select).contains(String.format(string(R.string.publish_groupmsg_select_checked), 2)));
    }
}
