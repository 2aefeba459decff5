package com.pelrirex.linechat;

import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelrirex.linechat.activity.ChatActivity;
import com.pelrirex.linechat.activity.WatchPicActivity;
import com.pelrirex.linechat.service.ImService;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.app.MainActivity;
import com.pelrirex.xunjia.common.message_new.InboxTest;
import com.pelrirex.xunjia.common.message_new.ui.ConsultHelper;

import java.net.URI;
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

/** P05 LineChat: a tourist's consultation over the WebSocket stand-in reaches the distributor, who answers in ChatActivity. */
@RunWith(RobolectricTestRunner.class)
public class LineChatConsultTest {
    private final List<String> tourist = new CopyOnWriteArrayList<>();
    private WebSocketClient client;

    @After
    public void tearDown() throws Exception {
        if (client != null) client.closeBlocking();
    }

    /** The distributor's main screen, and tourist t1 (a second chat client) who sends the given chat to 10001. */
    private ChatActivity consultation(String chat) throws Exception {
        login(DISTRIBUTOR);
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace()); // instead of Bugly ending the test JVM
        ConsultHelper.exitConsult();
        // Android creates the chat service and hands its binder to whoever binds it
        Application app = RuntimeEnvironment.getApplication();
        ImService service = Robolectric.buildService(ImService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ImService.class),
                service.onBind(new Intent(app, ImService.class)));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        client = new WebSocketClient(new URI(System.getProperty("xunjia.chat"))) {
            public void onOpen(ServerHandshake h) {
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
        waitFor(() -> tourist.toString().contains("260"));
        client.send("{\"cmd_id\":769,\"seq_id\":2,\"data\":{\"tid\":\"10001\",\"ft\":\"2\",\"tt\":\"1\"," + chat + "}}");

        main.setCurrentTab(3);
        idle();
        main.findViewById(R.id.tvConsult).performClick();
        InboxTest.pull(main.findViewById(R.id.ptr_layout)); // the session list is asked for again
        ListView consults = ((PullToRefreshListView) main.findViewById(R.id.lvMessageConsult)).getRefreshableView();
        waitFor(() -> texts(consults).contains("游客t1"));
        int row = 0;
        while (!texts(consults.getChildAt(row)).contains("游客t1")) row++;
        consults.performItemClick(consults.getChildAt(row), row, row);
        return next(main, ChatActivity.class);
    }

    /** The row of the chat list that holds a picture, or -1. */
    private static int picture(ListView bubbles) {
        for (int i = 0; i < bubbles.getCount(); i++) {
            com.pelrirex.linechat.model.Chat c = (com.pelrirex.linechat.model.Chat) bubbles.getItemAtPosition(i);
            if (c.getMedia() != null && !c.getMedia().isEmpty()) return i;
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
        waitFor(() -> tourist.toString().contains("有的，欢迎报名"));
        waitFor(() -> screen(chat).contains("有的，欢迎报名"));
    }

    @Test
    public void chatPictureOpensFullScreen() throws Exception {
        ChatActivity chat = consultation("\"text\":\"这是行程单\"");
        String url = System.getProperty("xunjia.api") + "/uploads/chat/t1_photo.jpg";
        // the tourist's picture comes while the chat is open
        client.send("{\"cmd_id\":769,\"seq_id\":3,\"data\":{\"tid\":\"10001\",\"ft\":\"2\",\"tt\":\"1\",\"text\":\"\","
                + "\"media\":[{\"t\":\"1\",\"url\":\"" + url + "\"}]}}");
        ListView bubbles = chat.findViewById(R.id.lvChat);
        waitFor(() -> picture(bubbles) >= 0);
        bubbles.getAdapter().getView(picture(bubbles), null, bubbles).findViewById(R.id.ivContent).performClick(); // tap it
        WatchPicActivity full = next(chat, WatchPicActivity.class);
        assertEquals(url, full.getIntent().getStringExtra("url"));
        full.findViewById(R.id.ivContent).performClick(); // a tap closes it
        assertTrue(full.isFinishing());
    }
}
