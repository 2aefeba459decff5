/*
 * Drives the group-message flow through Robolectric against the ApiServer that login returns. One
 * test walks the audience screens, the receiver list and the compose screen, then checks the
 * stored group message and the points taken from the account. Another feeds the compose screen bad
 * input and a balance that is too small, and checks each alert in turn. A third checks that a chat
 * fetch keeps the saved peer-message time. The chosen and send helpers build a compose screen with
 * a ready selection and submit text through its views, and restore resets the server rows that
 * every test class shares.
 */
package com.pelrirex.xunjia.common.message;

import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.pelrirex.stub.server.ApiServer;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.activity.msgbox.MessageGroupListActivity;
import com.pelrirex.xunjia.common.app.StartTest;
import com.pelrirex.xunjia.common.message_new.db.MessageStore;
import com.pelrirex.xunjia.common.peer.contacts.CheckContactFragmentActivity;
import com.pelrirex.xunjia.common.peer_new.NewPeersAndPickersTest;
import com.pelrirex.xunjia.common.frame.utils.UserSession;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Group message (PublishGroupMsgActivity): sent to the peers picked on its audience screens and paid in points; the screen's checks. */
@RunWith(RobolectricTestRunner.class)
public class GroupMessageTest {

    /** The screen as the audience screens hand it back: two contacts at 2 points each. */
    private static PublishGroupMsgActivity chosen() {
        // The selection map gives every filter key an empty string, two contact uids, and a cost
        // of 2 points per peer for 4 in all. Against the balance of 3 that sendChecks sets, 4 is
        // too much, so the points alert follows.
        Map<String, String> choice = new HashMap<>();
        for (String k : new String[]{"areas", "busiType", "position", "addressUIDs", "excludeUIDs"}) choice.put(k, "");
        choice.put("contactUIDs", "10002,10003");
        choice.put("peerSumNum", "2");
        choice.put("jifen", "2");
        choice.put("jifenSumNum", "4");
        // The seven trailing nulls are passed to createSelectionIntent as they are. setup() takes
        // the activity through create, start and resume, so its views exist before send touches
        // them.
        Intent intent = PublishGroupMsgActivity.createSelectionIntent(RuntimeEnvironment.getApplication(), choice,
                null, null, null, null, null, null, null);
        return Robolectric.buildActivity(PublishGroupMsgActivity.class, intent).setup().get();
    }

    /**
     * The text is set and send is clicked without idling the looper, so callers wait or check
     * alerts afterwards.
     */
    private static void send(PublishGroupMsgActivity screen, String text) {
        ((EditText) screen.findViewById(R.id.etPublishContent)).setText(text);
        screen.findViewById(R.id.cptxGroupmsgSend).performClick();
    }

    @Test
    public void groupMessageGoesToTheChosenPeersAndIsPaid() throws Exception {
        ApiServer server = login(DISTRIBUTOR); // 10001 with 120 points; his peer 王导 (10003)
        Map<String, Object> peer = new HashMap<>();
        // Contact row c9 gives 10001 the peer 10002 alongside 10003, and restore deletes it by
        // that id.
        for (String[] kv : new String[][]{{"id", "c9"}, {"owner", "10001"}, {"uid", "10002"}, {"gid", "1"}, {"gname", "同事"}}) peer.put(kv[0], kv[1]);
        server.store.insert("contacts", peer); // and 李总 (10002)
        StartTest.bindChatService();
        NewPeersAndPickersTest.openPeerTab(); // its fetch stores my peers on the device
        // Waits until the device store lists 10002 for 10001, so that the picker opened next can
        // offer the contact just added.
        waitFor(() -> MessageStore.getInstance(RuntimeEnvironment.getApplication()).getContactsData("10001").list.stream().anyMatch(c -> "10002".equals(c.uid)));
        // the audience: both peers picked from 我的同行; the stand-in counts them and the cost (1 point each)
        PublishGroupMsgSelectActivity select = NewPeersAndPickersTest.audience();
        select.findViewById(R.id.rlMyPeer).performClick();
        // The click only records a start for a result. Its intent is taken from the shadow and
        // used to build the picker by hand.
        Intent asked = shadowOf(select).getNextStartedActivityForResult().intent;
        CheckContactFragmentActivity picker = Robolectric.buildActivity(CheckContactFragmentActivity.class, asked).setup().get();
        NewPeersAndPickersTest.tick(picker, "李总", 1);
        NewPeersAndPickersTest.tick(picker, "王导", 2);
        picker.findViewById(R.id.tvConfirm).performClick();
        idle();
        // answer delivers the picker's result to the select screen, as the result round trip
        // would.
        NewPeersAndPickersTest.answer(select, asked, picker);
        // There are 2 peers at 1 point each, so the screen totals 2 people and 2 points.
        waitFor(() -> screen(select).contains("本次群发共2人，将消耗2积分"));
        select.findViewById(R.id.cptxFinish).performClick();
        PublishGroupMsgSelectListActivity receivers = next(select, PublishGroupMsgSelectListActivity.class);
        waitFor(() -> rows(list(receivers, R.id.ptrlvSelectObject)).contains("李总") && rows(list(receivers, R.id.ptrlvSelectObject)).contains("王导"));
        receivers.findViewById(R.id.tvConfirm).performClick();
        PublishGroupMsgActivity screen = next(receivers, PublishGroupMsgActivity.class);
        send(screen, "五一厦门三日游特价，欢迎咨询");
        clickDialog(string(R.string.ok)); // the confirm dialog names the cost
        waitFor(() -> server.store.find("group_msgs", "content", "五一厦门三日游特价，欢迎咨询") != null);
        Map<String, Object> sent = server.store.find("group_msgs", "content", "五一厦门三日游特价，欢迎咨询");
        assertEquals("10001", sent.get("owner"));
        assertEquals(2, ((List<?>) sent.get("sendList")).size());
        // 120 - 2 = 118. The server account drops first, and the session's cached balance follows
        // after the reply.
        assertEquals("118", server.store.find("accounts", "uid", "10001").get("jifen"));
        waitFor(() -> "118".equals(UserSession.userInfo.jifen));
        next(screen, MessageGroupListActivity.class); // the sent list opens
    }

    /** The stand-in's rows are shared by the test classes: points back, the sent message and the added peer away. */
    @After
    public void restore() throws Exception {
        // The store is reached through ApiServer.start(), as sendChecks does before it logs in,
        // because restore holds no server reference.
        ApiServer.start().store.find("accounts", "uid", "10001").put("jifen", "120");
        ApiServer.start().store.delete("group_msgs", "content", "五一厦门三日游特价，欢迎咨询");
        ApiServer.start().store.delete("contacts", "id", "c9");
    }

    @Test
    public void sendChecks() throws Exception {
        ApiServer.start().store.find("accounts", "uid", "10001").put("jifen", "3"); // less than 2 peers x 2 points
        login(DISTRIBUTOR);
        PublishGroupMsgActivity none = Robolectric.buildActivity(PublishGroupMsgActivity.class,
                PublishGroupMsgActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        // Each case passes the checks before it, so the alerts show the screen reaching each check
        // in turn: empty text, then 141 characters, then no audience.
        send(none, "");
        assertTrue(alertShows(none, string(R.string.error_post_groupmsg_empty_content)));
        send(none, new String(new char[141]).replace('\0', '好'));
        assertTrue(alertShows(none, string(R.string.error_post_groupmsg_content_toolong)));
        send(none, "新线路上架");
        assertTrue(alertShows(none, string(R.string.error_post_groupmsg_empty_peer))); // no audience chosen
        // This second screen has an audience chosen: 2 peers x 2 points = 4, against a balance of
        // 3.
        PublishGroupMsgActivity poor = chosen();
        send(poor, "新线路上架");
        assertTrue(alertShows(poor, string(R.string.error_post_groupmsg_jifen_noenugh)));
        assertTrue(texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(string(R.string.earn_integral_dlg_left))); // offers to earn points
    }

    /** 10001 with chats on the device but no system messages: the next chat fetch asks only for what came since the last one. */
    @Test
    public void chatFetchKeepsItsPlaceWithoutSystemMessages() throws Exception {
        login(DISTRIBUTOR);
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        org.greenrobot.greendao.database.Database db = MessageStore.getDaoSession(activity).getDatabase();
        // Clears 10001's message_business rows on the device, so the fetch sees chats but no
        // system messages.
        db.execSQL("delete from message_business where uid='10001'");
        com.pelrirex.xunjia.common.message_new.model.MessagePeerInfo.MessagePeer chat = new com.pelrirex.xunjia.common.message_new.model.MessagePeerInfo().new MessagePeer();
        chat.id = "35";
        chat.from = "10003";
        chat.to = "10001";
        chat.content = "明天见";
        MessageStore.getInstance(activity).savePeerMessages(java.util.Collections.singletonList(chat), "10001", null);
        // The saved peer-message time is set to 1700000000, and the same value must still be there
        // after fetchPeerNew.
        com.pelrirex.xunjia.common.frame.loading.AppPrefs.setLatestMsgPeerTime(activity, "1700000000", "10001");
        try {
            new com.pelrirex.xunjia.common.message_new.fetch.MessageFetcher(activity, null).fetchPeerNew(null);
            assertEquals("1700000000", com.pelrirex.xunjia.common.frame.loading.AppPrefs.getLatestMsgPeerTime(activity, "10001"));
        } finally {
            // Deletes only the chat row inserted here, even if the assertion fails, because the
            // device database lasts for the whole run.
            db.execSQL("delete from message_peer where uid='10001' and msg_id='35'");
        }
    }
}
