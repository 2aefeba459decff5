/*
 * Drives the chat feature end to end under Robolectric. consultation() signs in the distributor,
 * binds a real ImService into the application and opens MainActivity. It also connects a separate
 * WebSocket client as tourist t1, whose received frames collect in the tourist list. The consult
 * list is then pulled to refresh until t1's row appears, and clicking that row yields the
 * ChatActivity that the first three tests work in. tearDown closes that client and removes the
 * picture rows the upload test left in the shared chats table. The last three tests drive
 * UploadPicActivity, MessageStore and GreenDaoManager directly, without the socket.
 */
package com.pelrirex.linechat;

import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelrirex.linechat.activity.ChatActivity;
import com.pelrirex.linechat.activity.UploadPicActivity;
import com.pelrirex.linechat.activity.WatchPicActivity;
import com.pelrirex.linechat.service.ImService;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.app.MainActivity;
import com.pelrirex.xunjia.common.message_new.InboxTest;
import com.pelrirex.xunjia.common.message_new.ui.ConsultHelper;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** LineChat: a tourist's consultation over the WebSocket stand-in reaches the distributor, who answers in ChatActivity (text, a picture); the picture viewers; the upload menu. */
@RunWith(RobolectricTestRunner.class)
public class LineChatConsultTest {
    /**
     * Frames the tourist's client receives. It is a CopyOnWriteArrayList because the WebSocket
     * thread appends to it while the test thread reads it through toString() inside waitFor polls.
     */
    private final List<String> tourist = new CopyOnWriteArrayList<>();
    /**
     * Stays null in the tests that never call consultation(), which is why tearDown checks it
     * before closing.
     */
    private WebSocketClient client;

    @After
    public void tearDown() throws Exception {
        // closeBlocking returns only once the connection is closed, so the next test starts
        // without this socket still open.
        if (client != null) client.closeBlocking();
        // the stand-in's rows are shared by the test classes: pictures sent in a test away
        com.pelrirex.stub.server.ApiServer.start().store.table("chats").removeIf(c -> String.valueOf(c.get("media")).contains("linechat_"));
    }

    /** The distributor's main screen, and tourist t1 (a second chat client) who sends the given chat to 10001. */
    private ChatActivity consultation(String chat) throws Exception {
        login(DISTRIBUTOR);
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace()); // instead of Bugly ending the test JVM
        ConsultHelper.exitConsult();
        // Android creates the chat service and hands its binder to whoever binds it
        Application app = RuntimeEnvironment.getApplication();
        ImService service = Robolectric.buildService(ImService.class).create().get();
        // The binder from the created service is registered under ImService's ComponentName, so a
        // bindService call made later by the app receives this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ImService.class),
                service.onBind(new Intent(app, ImService.class)));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The socket address comes from the xunjia.chat system property; if it is unset, new
        // URI(null) throws a NullPointerException.
        client = new WebSocketClient(new URI(System.getProperty("xunjia.chat"))) {
            public void onOpen(ServerHandshake h) {
                // t1 identifies itself as soon as the socket opens; the chat frame below is sent
                // only after a reply containing 260 has arrived.
                send("{\"cmd_id\":259,\"seq_id\":1,\"data\":{\"login_id\":\"t1\",\"user_type\":\"2\"}}");
            }
            public void onMessage(String m) {
                tourist.add(m);
            }
            public void onClose(int c, String r, boolean remote) {
            }
            public void onError(Exception e) {
            }
        };
        client.connectBlocking();
        // The check runs on the whole list's toString, so it passes as soon as the text 260
        // appears anywhere in any received frame.
        waitFor(() -> tourist.toString().contains("260"));
        // The chat argument is spliced in as raw JSON members of the data object, so callers pass
        // already-quoted key/value text such as "text":"...".
        client.send("{\"cmd_id\":769,\"seq_id\":2,\"data\":{\"tid\":\"10001\",\"ft\":\"2\",\"tt\":\"1\"," + chat + "}}");

        // Switches to tab 3 and runs pending main-looper work before tvConsult is looked up and
        // clicked.
        main.setCurrentTab(3);
        idle();
        main.findViewById(R.id.tvConsult).performClick();
        InboxTest.pull(main.findViewById(R.id.ptr_layout)); // the session list is asked for again
        ListView consults = ((PullToRefreshListView) main.findViewById(R.id.lvMessageConsult)).getRefreshableView();
        // The first wait only proves the label is somewhere in the list. The scan then finds its
        // index among the laid-out children, because getChildAt counts rendered rows only.
        waitFor(() -> texts(consults).contains("游客t1"));
        int row = 0;
        while (!texts(consults.getChildAt(row)).contains("游客t1")) row++;
        // The found row index is used as both the position and the id of the click.
        consults.performItemClick(consults.getChildAt(row), row, row);
        return next(main, ChatActivity.class);
    }

    /** The row of the chat list that holds the picture, or -1. */
    private static int picture(ListView bubbles, String url) {
        // Returns the first matching position. Only each chat's first media entry is compared, and
        // chats with null or empty media are skipped.
        for (int i = 0; i < bubbles.getCount(); i++) {
            com.pelrirex.linechat.model.Chat c = (com.pelrirex.linechat.model.Chat) bubbles.getItemAtPosition(i);
            if (c.getMedia() != null && !c.getMedia().isEmpty() && url.equals(c.getMedia().get(0).getUrl())) return i;
        }
        return -1;
    }

    @Test
    public void touristConsultationIsListedAndAnswered() throws Exception {
        ChatActivity chat = consultation("\"text\":\"请问五一的团还有位置吗\"");
        waitFor(() -> screen(chat).contains("请问五一的团还有位置吗"));
        View sendButton = chat.findViewById(R.id.btnChatSend);
        assertTrue(sendButton.getVisibility() != View.VISIBLE); // shown only with text
        ((EditText) chat.findViewById(R.id.etChatContent)).setText("有的，欢迎报名");
        assertEquals(View.VISIBLE, sendButton.getVisibility());
        sendButton.performClick();
        // Both sides must show the reply: the tourist's frames prove it went out over the
        // WebSocket, and the screen proves the bubble was added locally.
        waitFor(() -> tourist.toString().contains("有的，欢迎报名"));
        waitFor(() -> screen(chat).contains("有的，欢迎报名"));
    }

    @Test
    public void chatPictureOpensFullScreen() throws Exception {
        ChatActivity chat = consultation("\"text\":\"这是行程单\"");
        // The same url string is sent in the media frame, then matched by picture() and compared
        // with the viewer's url extra.
        String url = System.getProperty("xunjia.api") + "/uploads/chat/t1_photo.jpg";
        // the tourist's picture comes while the chat is open
        client.send("{\"cmd_id\":769,\"seq_id\":3,\"data\":{\"tid\":\"10001\",\"ft\":\"2\",\"tt\":\"1\",\"text\":\"\","
                + "\"media\":[{\"t\":\"1\",\"url\":\"" + url + "\"}]}}");
        ListView bubbles = chat.findViewById(R.id.lvChat);
        waitFor(() -> picture(bubbles, url) >= 0);
        // getView is called on the adapter for the found position, so the row need not be laid
        // out; the click lands on that row's ivContent image.
        bubbles.getAdapter().getView(picture(bubbles, url), null, bubbles).findViewById(R.id.ivContent).performClick(); // tap it
        WatchPicActivity full = next(chat, WatchPicActivity.class);
        assertEquals(url, full.getIntent().getStringExtra("url"));
        full.findViewById(R.id.ivContent).performClick(); // a tap closes it
        assertTrue(full.isFinishing());
    }

    @Test
    public void galleryPictureIsUploadedAndReachesTheTourist() throws Exception {
        ChatActivity chat = consultation("\"text\":\"有行程单吗\"");
        waitFor(() -> screen(chat).contains("有行程单吗"));
        chat.findViewById(R.id.ivChatMore).performClick();
        idle();
        chat.findViewById(R.id.tvPhoto).performClick(); // the gallery opens; the user picks a photo
        // An 8x8 JPEG with one coloured pixel gives the upload real image bytes, which are
        // compared byte for byte after the download below.
        File photo = File.createTempFile("trip", ".jpg");
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
        img.setRGB(3, 3, 0xff8800);
        javax.imageio.ImageIO.write(img, "jpg", photo);
        // Answers the gallery request that ChatActivity started for a result, with RESULT_OK and
        // the file's Uri as data.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        while (shadowOf(chat).getNextStartedActivity() != null) ; // the gallery's intent, already answered
        // uploaded to the stand-in, then sent over the WebSocket with the picture's address
        waitFor(() -> tourist.toString().contains("/uploads/chat/linechat_"));
        // Takes the first url value containing linechat_ from all the received frames; group 1 is
        // the uploaded picture's address.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"url\":\"(http[^\"]*linechat_[^\"]*)\"").matcher(tourist.toString());
        assertTrue(m.find());
        String url = m.group(1);
        // Downloading the address and comparing it with the local file proves the server stored
        // exactly the bytes that were picked.
        try (java.io.InputStream in = new URL(url).openStream()) {
            assertArrayEquals(Files.readAllBytes(photo.toPath()), in.readAllBytes());
        }
        // the v3 chat's viewer shows a picture from its address on the server, and one just picked from its file
        for (String shown : new String[]{url, photo.getPath()}) {
            // Each round opens the viewer through start() and waits until its ImageView has a
            // drawable: once for the server address, once for the local path.
            com.pelrirex.linechat.ui.WatchPicActivity.start(chat, shown);
            com.pelrirex.linechat.ui.WatchPicActivity full = next(chat, com.pelrirex.linechat.ui.WatchPicActivity.class);
            ImageView picture = full.findViewById(R.id.ivContent);
            waitFor(() -> picture.getDrawable() != null);
            picture.performClick(); // a tap closes it
            assertTrue(full.isFinishing());
        }
    }

    @Test
    public void uploadPictureMenuClosesOnCancelAndBack() throws Exception {
        UploadPicActivity menu = Robolectric.buildActivity(UploadPicActivity.class).setup().get();
        assertTrue(texts(menu.findViewById(R.id.llMenu)).contains("从相册选择|拍照|取消"));
        menu.findViewById(R.id.llCancel).performClick(); // the menu slides down, then the screen closes
        // Advancing the main looper's clock by one second lets the delayed work after the click
        // run; isFinishing is checked only after that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(menu.isFinishing());
        UploadPicActivity again = Robolectric.buildActivity(UploadPicActivity.class).setup().get();
        // Back goes through the same delayed close, so the looper is advanced again before the
        // check.
        again.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(again.isFinishing());
    }

    @Test
    public void readReceiptMarksEveryListedChatRead() {
        com.pelrirex.linechat.data.MessageStore store = com.pelrirex.linechat.data.MessageStore.getInstance(RuntimeEnvironment.getApplication());
        for (String id : new String[]{"r71", "r72"}) {
            com.pelrirex.linechat.model.Chat c = new com.pelrirex.linechat.model.Chat();
            c.setId(id);
            c.setFid("t7");
            c.setTid("u7");
            // Both chats from t7 to u7 start unread, with "0".
            c.setIsRead("0");
            store.insertChat(c, "u7");
        }
        // the receipt (772) lists the chats the server marked read, comma-separated
        store.markChatsRead("r71,r72", "1", "u7");
        // Page 0 of the t7–u7 conversation must return exactly the two inserted chats.
        List<com.pelrirex.linechat.model.Chat> chats = store.queryChatPage("t7", "u7", 0);
        assertEquals(2, chats.size());
        // The chat id is the failure message, so a failure names the chat that was not marked.
        for (com.pelrirex.linechat.model.Chat c : chats) assertEquals(c.getId(), "1", c.getIsRead());
    }

    @Test
    public void savedConversationListKeepsEachConversationsNewestMessage() {
        com.pelrirex.linechat.greendao.GreenDaoManager db = com.pelrirex.linechat.greendao.GreenDaoManager.getInstance(RuntimeEnvironment.getApplication());
        for (String text : new String[]{"请问有位置吗", "已经报名了"}) { // the session list comes twice, the second time with a newer message
            com.pelrirex.linechat.greendao.db.ChatInfo latest = new com.pelrirex.linechat.greendao.db.ChatInfo();
            latest.setText(text);
            com.pelrirex.linechat.greendao.db.ConversationListInfo conversation = new com.pelrirex.linechat.greendao.db.ConversationListInfo();
            conversation.setCid("t8");
            conversation.setLatest(latest);
            // Both rounds use the same cid, t8, for user u8, so the second call has to update the
            // saved conversation rather than add a new one.
            db.insertOrUpdateConversations(java.util.Collections.singletonList(conversation), "u8");
        }
        List<com.pelrirex.linechat.greendao.db.ConversationListInfo> saved = db.queryConversationFormDb("u8");
        assertEquals(1, saved.size());
        // A single row proves the update; finding the second text in getChatInfo proves the newer
        // message replaced the first.
        assertTrue(saved.get(0).getChatInfo(), saved.get(0).getChatInfo().contains("已经报名了"));
    }
}
