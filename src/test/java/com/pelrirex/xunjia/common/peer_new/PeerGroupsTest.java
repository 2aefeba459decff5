/*
 * Robolectric tests of the peer tab's group features against a test ApiServer, whose store the
 * tests read and change directly. setUp logs in, opens the main screen on the peer tab and waits
 * for the first group, so each test starts from a loaded list. The tests drive the search filter,
 * the group manager, the change-group screen and the add-to-group screen, and check both the
 * screen and the server's contacts and contact_groups tables. Tests that add rows remove them in a
 * finally block and restore any seed row they changed, so every test sees user 10001 with group 1
 * holding peer 10003.
 */
package com.pelrirex.xunjia.common.peer_new;

import static com.pelrirex.xunjia.common.mine.MineTestSupport.shows;
import static com.pelrirex.xunjia.common.mine.MineTestSupport.waitFor;
import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirex.stub.server.ApiServer;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.app.MainActivity;
import com.pelrirex.xunjia.common.frame.ui.entities.GroupItem;
import com.pelrirex.xunjia.common.message_new.db.MessageStore;
import com.pelrirex.xunjia.common.peer_new.ui.AddGroupActivity;
import com.pelrirex.xunjia.common.peer_new.ui.ChangeGroupActivity;
import com.pelrirex.xunjia.common.peer_new.ui.ManageGroupActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My peers by group on the PEER tab, the group manager, adding a peer into groups. */
@RunWith(RobolectricTestRunner.class)
public class PeerGroupsTest {
    /**
     * The server returned by login. Tests use its store to seed groups and to check what the
     * screens' requests wrote.
     */
    private ApiServer server;
    /**
     * The main screen, opened on the peer tab by setUp and shared with helpers such as
     * openManager.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = login(DISTRIBUTOR);
        com.pelrirex.xunjia.common.app.StartTest.bindChatService();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.setCurrentTab(2); // 同行
        waitFor(() -> screen(main).contains("同事"));
    }

    @Test
    public void peersByGroupAndFilterByName() throws Exception {
        ((EditText) main.findViewById(R.id.etContactsSearch)).setText("王");
        // The count is asserted right after setText, so the filter must update this list within
        // that call.
        ListView found = main.findViewById(R.id.lvContactsFillter);
        assertEquals(1, found.getAdapter().getCount());
        assertTrue(texts(found.getAdapter().getView(0, null, found)).contains("王导"));
        found.getAdapter().getView(0, null, found).findViewById(R.id.ivPhone).performClick(); // he has a mobile, no landline
        // The phone button opens a dialog, and the latest dialog is the one it showed.
        Dialog phone = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) phone.findViewById(R.id.tvCell)).getText().toString().endsWith("13800000003"));
        // With no landline, the landline row must be hidden.
        assertEquals(View.GONE, phone.findViewById(R.id.llDlgTel).getVisibility());
        ((EditText) main.findViewById(R.id.etContactsSearch)).setText("赵");
        // A letter that no peer's name contains leaves the filter list empty.
        assertEquals(0, found.getAdapter().getCount());
    }

    @Test
    public void manageGroupsCreateDeleteWithNameChecks() throws Exception {
        ManageGroupActivity manage = openManager();
        // newGroup returns the latest toast, so the empty name and the existing name are each
        // refused with their own message, and only the third name goes through.
        assertEquals("empty name", "分组名不能为空", newGroup(manage, ""));
        assertEquals("duplicate", "分组名已存在，请重输", newGroup(manage, "同事"));
        newGroup(manage, "合作社");
        // Creation answers asynchronously, so the test waits for the screen before checking the
        // server's table.
        waitFor(() -> screen(manage).contains("合作社"));
        assertTrue(hasGroup("合作社"));

        row(manage, "合作社").findViewById(R.id.tvGroupName).performClick(); // rename
        // Clicking a row's name opens the rename dialog, so the latest dialog is that one.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.input_co)).setText("合作伙伴");
        d.findViewById(R.id.btn_pos).performClick();
        // The rename must replace the name on the server rather than add a second group, and the
        // screen must follow it.
        waitFor(() -> hasGroup("合作伙伴") && !hasGroup("合作社") && screen(manage).contains("合作伙伴"));

        android.view.View row = row(manage, "合作伙伴");
        row.findViewById(R.id.imgShowButton).performClick(); // shows the row's delete button
        row.findViewById(R.id.btnDel).performClick();
        // The delete asks for confirmation, and clickDialog presses its button by its label.
        clickDialog("删除");
        waitFor(() -> !hasGroup("合作伙伴") && !screen(manage).contains("合作伙伴")); // the answer has reached the screen
    }

    @Test
    public void moveContactToOtherGroups() throws Exception {
        // Seeds a second group, gid 5, for owner 10001 on the server, then builds the full list
        // locally in the same order: group 1 first and gid 5 second.
        java.util.Map<String, Object> g = new java.util.LinkedHashMap<>();
        g.put("owner", "10001");
        g.put("gid", "5");
        g.put("gname", "客户");
        server.store.insert("contact_groups", g);
        List<GroupItem> all = groups();
        all.add(new GroupItem());
        all.get(1).gid = "5";
        all.get(1).gname = "客户";
        // 王导 (10003) is in 同事: untick it, then tick 客户
        ChangeGroupActivity change = Robolectric.buildActivity(ChangeGroupActivity.class,
                ChangeGroupActivity.createIntent(main, "10003", groups(), all)).setup().get();
        ListView list = change.findViewById(R.id.list_group);
        // Unticking the only group leaves none, so confirm is refused with a toast.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        change.findViewById(R.id.btnRight).performClick();
        assertEquals("至少选择一个分组", ShadowToast.getTextOfLatestToast());
        // Ticking row 1 (gid 5) leaves one group ticked again, so confirm goes ahead and the
        // screen finishes.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        change.findViewById(R.id.btnRight).performClick();
        try {
            waitFor(change::isFinishing);
            // Contact rows the requests create have ids of the form owner_uid_gid. Moving 10003
            // into group 5 must create 10001_10003_5 and remove the seed row c1.
            assertEquals("5", server.store.find("contacts", "id", "10001_10003_5").get("gid"));
            assertTrue(server.store.find("contacts", "id", "c1") == null);
        } finally {
            // Puts the seed state back whether or not the asserts passed: the new contact and
            // group are removed and c1, which places 10003 in group 1, is inserted again.
            server.store.delete("contacts", "id", "10001_10003_5");
            server.store.delete("contact_groups", "gid", "5");
            java.util.Map<String, Object> c1 = new java.util.LinkedHashMap<>();
            c1.put("id", "c1");
            c1.put("owner", "10001");
            c1.put("uid", "10003");
            c1.put("gid", "1");
            c1.put("gname", "同事");
            server.store.insert("contacts", c1);
        }
    }

    /**
     * Builds each row of the manager fresh and returns the first one whose texts contain the name.
     * A name contained in an earlier row's text would return that row. If no row matches, the test
     * fails with the name in the message.
     */
    private static android.view.View row(ManageGroupActivity manage, String name) {
        ListView list = manage.findViewById(R.id.list_group_manage);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(name)) return row;
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void acceptPeerRequestIntoChosenGroup() throws Exception {
        // Only group 1 is passed in, so the picker lists a single row.
        List<GroupItem> groups = groups();
        // 李总 (10002) asked 10001; the new-peer screen opens the group picker with relation "3"
        AddGroupActivity add = Robolectric.buildActivity(AddGroupActivity.class,
                AddGroupActivity.createIntent(main, "10002", "3", groups)).setup().get();
        // Nothing is ticked yet, so confirm is refused.
        add.findViewById(R.id.btnRight).performClick();
        assertEquals("至少选择一个分组", ShadowToast.getTextOfLatestToast());
        ListView list = add.findViewById(R.id.list_group);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        add.findViewById(R.id.btnRight).performClick();
        try {
            waitFor(add::isFinishing);
            // Accepting into group 1 creates the contact 10001_10002_1 on the server.
            assertTrue(server.store.find("contacts", "id", "10001_10002_1") != null);

            // the same request again: the server says they are peers already
            AddGroupActivity again = Robolectric.buildActivity(AddGroupActivity.class,
                    AddGroupActivity.createIntent(main, "10002", "3", groups)).setup().get();
            ListView list2 = again.findViewById(R.id.list_group);
            list2.performItemClick(list2.getAdapter().getView(0, null, list2), 0, 0);
            again.findViewById(R.id.btnRight).performClick();
            // A second accept for the same uid and relation must show the relation-added error.
            shows(again, string(R.string.error_relation_added));
        } finally {
            // Removes the contact and any requests and notices for 10001, so other tests start
            // without this relation.
            server.store.delete("contacts", "id", "10001_10002_1");
            server.store.delete("contact_requests", "owner", "10001");
            server.store.delete("notices", "pid", "10001");
        }
    }

    @Test
    public void newGroupKeepsTheTickedGroup() throws Exception {
        // Seeds gid 5 on the server, as moveContactToOtherGroups does.
        java.util.Map<String, Object> g = new java.util.LinkedHashMap<>();
        g.put("owner", "10001");
        g.put("gid", "5");
        g.put("gname", "客户");
        server.store.insert("contact_groups", g);
        // stored in the server's order (客户 first); the picker gets them sorted by gid: 同事, 客户
        MessageStore store = MessageStore.getInstance(main);
        // Replaces the groups the tab stored on the device with a list that has gid 5 ahead of gid
        // 1, so the order the picker shows comes from the picker itself.
        List<GroupItem> stored = groups();
        stored.add(0, new GroupItem());
        stored.get(0).gid = "5";
        stored.get(0).gname = "客户";
        store.deleteContactGroups("10001");
        store.saveContactGroups(stored, "10001");
        AddGroupActivity add = Robolectric.buildActivity(AddGroupActivity.class,
                AddGroupActivity.createIntent(main, "10002", "3", store.getContactsData("10001").groupinfo)).setup().get();
        ListView list = add.findViewById(R.id.list_group);
        // Row 0 must be group 1 even though it is stored second, as sorting by gid puts "1" before
        // "5".
        assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("同事"));
        // Ticks group 1 before adding a new group. Adding the new group must not clear that tick.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        add.findViewById(R.id.ll_add_new_group).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.input_co)).setText("合作社");
        d.findViewById(R.id.btn_pos).performClick();
        try {
            // The list grows from 2 rows to 3 once the new group has been created and added to the
            // picker.
            waitFor(() -> list.getAdapter().getCount() == 3);
            add.findViewById(R.id.btnRight).performClick();
            waitFor(add::isFinishing);
            // The server assigns the new group's gid, so it is read back by name. The peer must
            // end up in group 1 and in the new group, and not in the unticked gid 5.
            String added = String.valueOf(server.store.find("contact_groups", "gname", "合作社").get("gid"));
            assertTrue(server.store.find("contacts", "id", "10001_10002_1") != null);
            assertTrue(server.store.find("contacts", "id", "10001_10002_" + added) != null);
            assertTrue(server.store.find("contacts", "id", "10001_10002_5") == null);
        } finally {
            // Deletes every contact row for uid 10002, whatever its gid, along with the two groups
            // this test added.
            server.store.delete("contacts", "uid", "10002");
            server.store.delete("contact_groups", "gname", "合作社");
            server.store.delete("contact_groups", "gid", "5");
            server.store.delete("contact_requests", "owner", "10001");
            server.store.delete("notices", "pid", "10001");
        }
    }

    /**
     * The manage link sits in row 1 of the contacts list. The row is built fresh, so its click
     * listener is the adapter's.
     */
    private ManageGroupActivity openManager() {
        ListView list = main.findViewById(R.id.pelvContacts);
        list.getAdapter().getView(1, null, list).findViewById(R.id.tvGroupManage).performClick();
        return next(main, ManageGroupActivity.class);
    }

    /** Types a name in the "new group" dialog and confirms; returns the toast shown, if any. */
    private static String newGroup(ManageGroupActivity manage, String name) throws Exception {
        // Clears earlier toasts, so a name accepted with no toast returns null and not a message
        // left over from an earlier step.
        ShadowToast.reset();
        manage.findViewById(R.id.ll_add_new_group).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.input_co)).setText(name);
        d.findViewById(R.id.btn_pos).performClick();
        // Lets posted work run, so a toast shown after the click is counted.
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Scans the server's groups owned by 10001 for an exact name match.
     */
    private boolean hasGroup(String name) {
        for (Map<String, Object> g : server.store.findAll("contact_groups", "owner", "10001"))
            if (name.equals(g.get("gname"))) return true;
        return false;
    }

    /**
     * Builds a new list on each call, holding only seed group 1, so callers can add to it without
     * affecting one another.
     */
    private static List<GroupItem> groups() {
        List<GroupItem> groups = new ArrayList<>();
        GroupItem g = new GroupItem();
        g.gid = "1";
        g.gname = "同事";
        groups.add(g);
        return groups;
    }
}
