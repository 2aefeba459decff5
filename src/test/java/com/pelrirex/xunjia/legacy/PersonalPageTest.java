package com.pelrirex.xunjia.legacy;

import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.screen;
import static com.pelrirex.xunjia.legacy.LegacySession.signIn;
import static com.pelrirex.xunjia.legacy.LegacySession.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.pelrirex.stub.server.ApiServer;
import com.pelrirex.xunjia.PersonalPageActivity;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.ui.entities.GroupItem;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.peer.contacts.entities.ContactsData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** v1 personal home page: a peer's card from the stand-in; his request is accepted into a group of mine. */
@RunWith(RobolectricTestRunner.class)
public class PersonalPageTest {

    @Test
    public void acceptPeerRequestIntoGroup() throws Exception {
        signIn("lvxingshe", "10001");
        UserSession.user.role = "1";
        // the server time offset, as the login leaves it
        UserSession.setInterval("0");
        // my groups go with the page, as the screens that open it pass my stored contacts
        ContactsData mine = new ContactsData();
        mine.groupinfo = new ArrayList<GroupItem>();
        GroupItem colleagues = new GroupItem();
        colleagues.gid = "1";
        colleagues.gname = "同事";
        mine.groupinfo.add(colleagues);
        ApiServer server = ApiServer.start();
        List<Map<String, Object>> contacts = new ArrayList<>(server.store.table("contacts"));
        List<Map<String, Object>> requests = new ArrayList<>(server.store.table("contact_requests"));
        List<Map<String, Object>> notices = new ArrayList<>(server.store.table("notices"));
        try {
            // 10002 has me among his peers and I have not answered (the seed's rows, which other tests may have changed)
            server.store.table("contacts").removeIf(c -> "10001".equals(c.get("owner")) && "10002".equals(c.get("uid"))
                    || "10002".equals(c.get("owner")) && "10001".equals(c.get("uid")));
            Map<String, Object> his = new java.util.LinkedHashMap<>(Map.of("owner", "10002", "uid", "10001", "gid", "2", "gname", "客户"));
            server.store.insert("contacts", his);
            Intent intent = PersonalPageActivity.newIntentWithContact(RuntimeEnvironment.getApplication(), "10002", "李总", mine);
            PersonalPageActivity page = Robolectric.buildActivity(PersonalPageActivity.class, intent).setup().get();
            // 10002 asked to add me: his card and "agree"
            waitFor(() -> screen(page).contains("海峡专线供应商") && screen(page).contains("同意添加"));
            page.findViewById(R.id.llPersonalSecond).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // no group ticked: nothing is sent
            dialog.findViewById(R.id.tvDlgConfirm).performClick();
            assertFalse(isPeer(server));
            ListView groups = dialog.findViewById(R.id.lvXunjiaArea);
            View row = groups.getAdapter().getView(0, null, groups);
            groups.performItemClick(row, 0, 0);
            dialog.findViewById(R.id.tvDlgConfirm).performClick();
            waitFor(() -> isPeer(server));
            // now peers: the page reloads and offers the call bar
            waitFor(() -> page.findViewById(R.id.llPersonalBottomLast).getVisibility() == View.VISIBLE);
        } finally {
            server.store.table("contacts").clear();
            server.store.table("contacts").addAll(contacts);
            server.store.table("contact_requests").retainAll(requests);
            server.store.table("notices").retainAll(notices);
        }
    }

    private static boolean isPeer(ApiServer server) {
        for (Map<String, Object> c : server.store.findAll("contacts", "owner", "10001")) {
            if ("10002".equals(c.get("uid")) && "1".equals(c.get("gid"))) return true;
        }
        return false;
    }
}
