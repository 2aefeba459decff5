/*
 * Exercises the peer chat screen in Robolectric against the ApiServer from login, with a real
 * ImService binder handed to the main screen. The tests cover sending text and photos, the history
 * kept on the device, and the send checks for empty, long, unpaid and expired-session input. They
 * also cover adding a stranger to a group, the relation sent with a chat push, opening a member
 * card's chat, recycling rows in the photo list, and cropping a photo bubble. open and send build
 * a chat for a uid and relation and submit text through its views. setUp logs in and starts the
 * main screen before each test, and restore deletes the rows the tests add to the server's shared
 * tables.
 */
package com.pelrirex.xunjia.common.message;

import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirex.linechat.service.ImService;
import com.pelrirex.stub.server.ApiServer;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.account.LoginActivity;
import com.pelrirex.xunjia.common.app.MainActivity;
import com.pelrirex.xunjia.common.frame.utils.ContactsStore;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.message.entities.MessageSms;
import com.pelrirex.xunjia.common.message_new.InboxTest;
import com.pelrirex.xunjia.common.message_new.db.MessageDbHelper;

import java.net.URL;
import java.net.URLEncoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Peer chat (MessageChatAcitivty): send and history, the send checks, adding a stranger from the chat, a member's card. */
@RunWith(RobolectricTestRunner.class)
public class PeerChatTest {
    /**
     * A member card is an HTML link to /woshou/10002. restore deletes messages whose content
     * equals it exactly.
     */
    private static final String CARD = "<a href=\"/woshou/10002\">李总</a>";
    private ApiServer server;
    private MainActivity main;
    /**
     * The controller is kept as well as the activity, because mutualPeerChatOffersNoAddAndWarns
     * delivers a new intent through it.
     */
    private ActivityController<MainActivity> mainScreen;

    @Before
    public void setUp() throws Exception {
        server = login(DISTRIBUTOR); // 10001, whose contact 10003 is in the group 同事 (stubs/data/contacts.json)
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace()); // instead of Bugly ending the test JVM
        // Android creates the chat service that the main screen binds, and hands over its binder
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // The service is created once and its binder is registered for the ImService component, so
        // the main screen's bind to it receives this binder.
        ImService service = Robolectric.buildService(ImService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, ImService.class),
                service.onBind(new android.content.Intent(app, ImService.class)));
        main = (mainScreen = Robolectric.buildActivity(MainActivity.class).setup()).get();
        idle();
    }

    /** The stand-in's rows are shared by the test classes: the sent message and the added contact away. */
    @After
    public void restore() {
        // Removes the text and card messages by content, the contact that addStrangerFromChat adds
        // for 10002, and every type 1 (photo) message sent from 10001 or 10003.
        server.store.delete("peer_messages", "content", "明天的团还有位置吗");
        server.store.delete("peer_messages", "content", CARD);
        server.store.table("contacts").removeIf(c -> "10001".equals(c.get("owner")) && "10002".equals(c.get("uid")));
        server.store.table("peer_messages").removeIf(m -> ("10001".equals(m.get("from")) || "10003".equals(m.get("from"))) && "1".equals(m.get("type")));
    }

    @Test
    public void sendTextShowsBubbleAndHistoryAfterReopening() throws Exception {
        ActivityController<MessageChatAcitivty> chat = open("10003", "1");
        send(chat.get(), "明天的团还有位置吗");
        waitFor(() -> server.store.find("peer_messages", "content", "明天的团还有位置吗") != null);
        // The server stores the message addressed to the chat's uid, 10003.
        assertEquals("10003", server.store.find("peer_messages", "content", "明天的团还有位置吗").get("to"));
        assertTrue(screen(chat.get()).contains("明天的团还有位置吗"));
        // the device keeps the message once the answer came (the stand-in stores it before it answers)
        waitFor(() -> MessageDbHelper.getInstance(main).getMessagePage("10001", "10003", 0).sms.stream().anyMatch(m -> "明天的团还有位置吗".equals(m.ct)));
        // The first chat is destroyed, so the reopened chat can only show the message from the
        // history kept on the device.
        chat.pause().stop().destroy();
        MessageChatAcitivty again = open("10003", "1").get();
        waitFor(() -> screen(again).contains("明天的团还有位置吗"));
    }

    @Test
    public void cameraPhotoIsSent() throws Exception {
        MessageChatAcitivty chat = open("10003", "1").get();
        send(chat, ""); // empty: the picture panel opens
        chat.findViewById(R.id.llCamera).performClick();
        android.content.Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
        // the camera writes the photo where the chat asked it to
        java.io.File photo = new java.io.File(((android.net.Uri) camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath());
        // Writes a small real JPEG to that file, as the camera app would.
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
        img.setRGB(2, 5, 0x3366ff);
        javax.imageio.ImageIO.write(img, "jpg", photo);
        // RESULT_OK comes back with no data, so the chat must read the photo from the file it
        // named.
        shadowOf(chat).receiveResult(camera, android.app.Activity.RESULT_OK, null);
        // Photo messages are the ones of type 1 sent to 10003, and the test waits until the upload
        // has stored one.
        waitFor(() -> server.store.findAll("peer_messages", "to", "10003").stream().anyMatch(m -> "1".equals(m.get("type"))));
        String url = (String) server.store.findAll("peer_messages", "to", "10003").stream()
                .filter(m -> "1".equals(m.get("type"))).findFirst().get().get("image_url");
        // Compares the local file's bytes with what the stored image_url serves.
        try (java.io.InputStream in = new java.net.URL(url).openStream()) { // the peer gets the photo from its address
            org.junit.Assert.assertArrayEquals(java.nio.file.Files.readAllBytes(photo.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void sendChecks() throws Exception {
        // Opened with relation 3, the same chat that addStrangerFromChat uses for a stranger.
        MessageChatAcitivty chat = open("10002", "3").get();
        send(chat, ""); // empty: the picture panel opens, nothing is sent
        assertEquals(View.VISIBLE, chat.findViewById(R.id.llFilter).getVisibility());
        // Text of spaces only counts as empty and gives the empty-chat error instead of opening
        // the panel.
        send(chat, "   ");
        assertTrue(screen(chat).contains(string(R.string.error_msg_chat_empty)));
        // 501 characters draw the too-long error, which is reported asynchronously, hence the
        // wait.
        send(chat, new String(new char[501]).replace('\0', '好'));
        waitFor(() -> screen(chat).contains(string(R.string.error_sendmsg_content_toolong)));
        // With 0 points the send is refused. The balance goes back to 120 before the assertion,
        // because restore does not reset it.
        server.store.find("accounts", "uid", "10001").put("jifen", "0");
        send(chat, "陌生人消息");
        waitFor(() -> screen(chat).contains(string(R.string.error_sendmsg_jifen_noenough)));
        server.store.find("accounts", "uid", "10001").put("jifen", "120");
        assertTrue(server.store.find("peer_messages", "content", "陌生人消息") == null);
        // A timeDiff of -158 makes the next send start LoginActivity instead of sending.
        UserSession.timeDiff = "-158"; // the session has run out
        send(chat, "会话过期");
        assertEquals(LoginActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addStrangerFromChat() throws Exception {
        // the contacts (with their groups) that the login stores in the background
        waitFor(() -> { try { return ContactsStore.getInstance(main).readContacts("10001") != null; } catch (Exception e) { return false; } });
        MessageChatAcitivty chat = open("10002", "3").get();
        // The add bar is visible for a relation 3 chat.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.rlChatAdd).getVisibility());
        chat.findViewById(R.id.btnChatAdd).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tvDlgConfirm).performClick(); // no group ticked
        waitFor(() -> screen(chat).contains(string(R.string.warn_selecte_group_first)));
        ListView groups = dialog.findViewById(R.id.lvXunjiaArea);
        // Builds row 0 through the adapter, and its text must hold the first group's name from
        // contacts.json.
        View row = groups.getAdapter().getView(0, null, groups);
        assertTrue(texts(row).contains("同事"));
        // Ticks that group, so the second confirm goes through.
        groups.performItemClick(row, 0, 0);
        dialog.findViewById(R.id.tvDlgConfirm).performClick();
        // The server gains the contact for 10001 and 10002, and the add bar then hides.
        waitFor(() -> server.store.findAll("contacts", "owner", "10001").stream().anyMatch(c -> "10002".equals(c.get("uid"))));
        waitFor(() -> chat.findViewById(R.id.rlChatAdd).getVisibility() == View.GONE);
    }

    @Test
    public void mutualPeerChatOffersNoAddAndWarns() throws Exception {
        while (shadowOf(main).getNextStartedActivity() != null) ; // what the start opened
        // a chat push from 王导 (10003), a peer both ways (stubs/data/contacts.json): the main screen asks his relation
        mainScreen.newIntent(new Intent(main, MainActivity.class).putExtra("push", true).putExtra("msg_type", 0).putExtra("s_type", 10003));
        // The main screen's handling of the push is asynchronous, so the test waits for the
        // started activity.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent his = shadowOf(main).getNextStartedActivity();
        // The relation comes from what the server knows of 10001 and 10003.
        assertEquals("1", his.getStringExtra("relation"));
        // the device's messages outlive a test (one database for the run): none with him yet, as after a fresh install
        MessageDbHelper.getInstance(main).getWritableDatabase().delete("MESSAGE_PEER", "UID = ?", new String[] {"10001"});
        // The chat is built from the exact intent the main screen started.
        MessageChatAcitivty chat = Robolectric.buildActivity(MessageChatAcitivty.class, his).setup().get();
        idle();
        assertFalse(chat.findViewById(R.id.btnChatAdd).isShown());
        assertTrue(chat.findViewById(R.id.tvChatWarn).isShown());
        assertEquals(string(R.string.msg_chat_isfriends_warn), ((TextView) chat.findViewById(R.id.tvChatWarn)).getText().toString());
    }

    @Test
    public void userCardInChatOpensHisChat() throws Exception {
        // 10003 sends the user a member's card (a link to /woshou/<uid>), fetched by the inbox
        new URL(server.baseUrl() + "/api/send_message?from_uid=10003&to_uid=10001&content=" + URLEncoder.encode(CARD, "UTF-8")).openStream().close();
        // Tab 3 holds the inbox, whose pull to refresh fetches the card into the device store.
        main.setCurrentTab(3);
        idle();
        InboxTest.pull(main.findViewById(R.id.ptr_layout));
        waitFor(() -> MessageDbHelper.getInstance(main).getMessagePage("10001", "10003", 0).sms.stream().anyMatch(m -> CARD.equals(m.ct)));
        MessageChatAcitivty chat = open("10003", "1").get();
        // The link text shows as its own view once the history is bound.
        waitFor(() -> find(chat.getWindow().getDecorView(), "李总") != null);
        TextView card = (TextView) find(chat.getWindow().getDecorView(), "李总");
        ((Spanned) card.getText()).getSpans(0, card.length(), ClickableSpan.class)[0].onClick(card);
        waitFor(() -> shadowOf(chat).peekNextStartedActivity() != null);
        Intent his = shadowOf(chat).getNextStartedActivity();
        // Tapping the card's span opens another chat, not a profile page.
        assertEquals(MessageChatAcitivty.class.getName(), his.getComponent().getClassName());
        // he added the user, the user has not added him (stubs/data/contacts.json)
        assertEquals("10002|李总|3", his.getStringExtra("chat_object_id") + "|" + his.getStringExtra("name") + "|" + his.getStringExtra("relation"));
    }

    @Test
    public void myPhotoInARowRecycledFromHisPhotoShowsOnTheRight() throws Exception {
        // 王导 (10003) sends the user a photo, fetched by the inbox
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new URL(server.baseUrl() + "/api/send_image?from_uid=10003&to_uid=10001").openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "multipart/form-data; boundary=b");
        post.getOutputStream().write("--b\r\nContent-Disposition: form-data; name=\"file\"; filename=\"p.jpg\"\r\n\r\njpg\r\n--b--\r\n".getBytes("UTF-8"));
        post.getInputStream().close();
        main.setCurrentTab(3);
        idle();
        InboxTest.pull(main.findViewById(R.id.ptr_layout));
        // Waits until the device holds a type 1 message, so the chat list has one of his photos.
        waitFor(() -> MessageDbHelper.getInstance(main).getMessagePage("10001", "10003", 0).sms.stream().anyMatch(m -> "1".equals(m.mty)));
        MessageChatAcitivty chat = open("10003", "1").get();
        send(chat, ""); // the user answers with a photo
        chat.findViewById(R.id.llCamera).performClick();
        Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg",
                new java.io.File(((android.net.Uri) camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(chat).receiveResult(camera, android.app.Activity.RESULT_OK, null);
        idle();
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) chat.findViewById(R.id.mlvMessage)).getRefreshableView();
        // Both start at -1 and end as the positions of the last photo row from 10003 and the last
        // photo row from anyone else.
        int his = -1, mine = -1;
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof MessageSms && "1".equals(((MessageSms) list.getItemAtPosition(i)).mty)) {
                if ("10003".equals(((MessageSms) list.getItemAtPosition(i)).fr)) his = i; else mine = i;
            }
        }
        // scrolling hands the row that left the screen to the next row of its view type, as ListView does
        android.widget.ListAdapter rows = list.getAdapter();
        // Builds his photo row fresh, as the first row laid out would be.
        View row = rows.getView(his, null, list);
        // His row is passed as convertView only when both rows share a view type, as ListView's
        // recycler does; otherwise a fresh view is built.
        row = rows.getView(mine, rows.getItemViewType(mine) == rows.getItemViewType(his) ? row : null, list);
        // A nonzero ALIGN_PARENT_RIGHT rule means my icon sits on the right, even in a row first
        // laid out for his photo.
        assertTrue(((android.widget.RelativeLayout.LayoutParams) row.findViewById(R.id.ivUserIcon).getLayoutParams())
                .getRules()[android.widget.RelativeLayout.ALIGN_PARENT_RIGHT] != 0);
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void photoBubbleIsCutWithRoundCorners() {
        android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(300, 300, android.graphics.Bitmap.Config.ARGB_8888);
        photo.eraseColor(android.graphics.Color.RED);
        // what a photo row of the chat shows (ChatMsgListAdapter, displayCroppedImage): its middle third, corners cut
        android.graphics.Bitmap bubble = com.pelrirex.xunjia.common.frame.utils.ImageLoadUtil.cropRoundBitmap(photo, 8);
        // 300 / 3 = 100, so a 300-pixel-wide photo keeps a 100-pixel middle strip.
        assertEquals(100, bubble.getWidth());
        // Pixel (50, 50), the middle of the bubble, keeps the photo's red.
        assertEquals(android.graphics.Color.RED, bubble.getPixel(50, 50));
        // Pixel (0, 0) falls inside the 8-pixel rounded corner, so it is cut to transparent.
        assertEquals(android.graphics.Color.TRANSPARENT, bubble.getPixel(0, 0));
    }

    /**
     * Passes the uid, a fixed name, "1" and the relation to createIntent, then idles so the chat's
     * startup work finishes before the caller looks at it.
     */
    private ActivityController<MessageChatAcitivty> open(String uid, String relation) throws Exception {
        ActivityController<MessageChatAcitivty> c = Robolectric.buildActivity(MessageChatAcitivty.class,
                MessageChatAcitivty.createIntent(main, uid, "同行", "1", relation)).setup();
        idle();
        return c;
    }

    /**
     * Idles after the click so the send's alerts, panels or started activities are present when
     * the caller checks.
     */
    private static void send(MessageChatAcitivty chat, String text) throws Exception {
        ((EditText) chat.findViewById(R.id.etChatSendContent)).setText(text);
        chat.findViewById(R.id.ibChatSend).performClick();
        idle();
    }
}
