package com.pelrirex.xunjia.common.message_new;

import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.pelrirex.linechat.service.ImService;
import com.pelrirex.stub.server.ApiServer;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.app.MainActivity;
import com.pelrirex.xunjia.common.message.MessageChatAcitivty;
import com.pelrirex.xunjia.common.onlineshop.ShopComplaintDetailActivity;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The inbox: the distributor's MESSAGE tab lists the stand-in's messages, "read all", a system notice's link. */
@RunWith(RobolectricTestRunner.class)
public class InboxTest {
    private ApiServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = login(DISTRIBUTOR);
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace()); // instead of Bugly ending the test JVM
        // Android creates the chat service that the consultation tab binds, and hands over its binder
        Application app = RuntimeEnvironment.getApplication();
        ImService service = Robolectric.buildService(ImService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ImService.class),
                service.onBind(new Intent(app, ImService.class)));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.setCurrentTab(3);
        idle();
        pull(main.findViewById(R.id.ptr_layout));
    }

    /** The stand-in's rows are shared by the test classes: 10001's messages unread again. */
    @After
    public void restore() {
        for (Map<String, Object> m : server.store.findAll("business_messages", "uid", "10001")) {
            m.put("unread", "1");
            m.remove("read_at");
        }
    }

    @Test
    public void inboxListsMessagesAndReadAllClearsUnread() throws Exception {
        waitFor(() -> recent().contains("您有一笔新的采购订单待确认。"));
        assertTrue(recent(), recent().contains("平台将于周日凌晨进行系统维护。"));
        assertEquals(recent(), 2, recent().split("平台将于周日凌晨进行系统维护。", -1).length); // listed once
        assertEquals(View.GONE, main.findViewById(R.id.ivReadAll).getVisibility()); // not on the recent tab
        main.findViewById(R.id.tvPeer).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ivReadAll).getVisibility());
        main.findViewById(R.id.ivReadAll).performClick();
        clickDialog(string(R.string.msg_set_read_yes));
        waitFor(() -> "0".equals(String.valueOf(server.store.find("business_messages", "id", "3").get("unread"))));
        waitFor(() -> main.findViewById(R.id.ivReadAll).getVisibility() == View.GONE);
    }

    @Test
    public void systemNoticeLinkOpensItsPage() throws Exception {
        main.findViewById(R.id.tvSystem).performClick();
        waitFor(() -> screen(main).contains("您收到一条新的举报，请及时处理。"));
        clickText(main.getWindow().getDecorView(), "您收到一条新的举报，请及时处理。");
        ShopComplaintDetailActivity page = next(main, ShopComplaintDetailActivity.class);
        assertEquals("5", page.getIntent().getStringExtra("id"));
        // a handshake's link (/woshou/10003): the chat with that peer, named and related as the server knows him
        clickText(main.getWindow().getDecorView(), "王导与您握手，成为同行。");
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageChatAcitivty.class.getName(), chat.getComponent().getClassName());
        assertEquals("王导|1", chat.getStringExtra("name") + "|" + chat.getStringExtra("relation"));
    }

    /** The rows of the recent tab, shown or not (other tests' chats may push some below the screen). */
    private String recent() {
        return rows(list(main, R.id.lvMessageAll));
    }

    /** Drags down on the inbox's pull-to-refresh area, as the user pulls to refresh. */
    public static void pull(View layout) throws Exception {
        waitFor(() -> !((uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout) layout).isRefreshing());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)); // a frame: a list just shown is laid out
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 10 + layout.getHeight(), 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 10 + layout.getHeight(), 0));
    }
}
