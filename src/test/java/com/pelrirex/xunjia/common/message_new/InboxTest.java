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
import com.pelrirex.xunjia.common.message_new.db.MessageStore;
import com.pelrirex.xunjia.common.message_new.ui.MessageHelper;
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

    @Test
    public void reloadsChangeTheShownNoticesOnTheUiThread() throws Exception {
        noticeReloadChangesTheListOnTheUiThread(main, "10001");
    }

    @Test
    public void guideAndSupplierReloadsChangeTheShownNoticesOnTheUiThread() throws Exception {
        for (String[] user : new String[][] {{"daoyou", "1", "10003"}, {SUPPLIER, "2", "10002"}}) {
            login(user[0]);
            org.robolectric.android.controller.ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
            screen.get().setCurrentTab(Integer.parseInt(user[1]));
            idle();
            noticeReloadChangesTheListOnTheUiThread(screen.get(), user[2]);
            screen.pause().stop().destroy(); // the user leaves: its lists no longer take the signals that later screens' lists await
        }
    }

    /**
     * A notice stored since the system tab's lists loaded, then the reload signal: the list that the notices' adapter
     * shows changes only when the UI thread takes the reload, never on its loader thread.
     */
    private static void noticeReloadChangesTheListOnTheUiThread(MainActivity main, String uid) throws Exception {
        main.findViewById(R.id.tvSystem).performClick();
        idle();
        android.widget.ListView notices = ((com.handmark.pulltorefresh.library.PullToRefreshListView) ((android.view.ViewGroup)
                main.findViewById(R.id.vpSystem)).getChildAt(0).findViewById(R.id.lvMessage)).getRefreshableView();
        int shown = notices.getAdapter().getCount();
        com.pelrirex.xunjia.common.message_new.model.MessageBusinessInfo.MessageBusiness notice =
                new com.pelrirex.xunjia.common.message_new.model.MessageBusinessInfo().new MessageBusiness();
        notice.id = "26" + uid;
        notice.type = "0";
        notice.content = "新的系统通知";
        notice.unread = "0";
        notice.time = "1600000000"; // older than the others: listed last, so the rows that other tests look for stay in view
        com.pelrirex.xunjia.common.message_new.db.MessageStore.getInstance(main).saveBusinessMessages(java.util.Collections.singletonList(notice), uid, null);
        // as in a new process: no link left open (an earlier test's tapped link makes the list skip one reload)
        com.pelrirex.xunjia.common.message_new.ui.fragment.SystemMessageFragment.sUpdatePending = false;
        // the reload signal, as MessageHelper hands it on (to the first of a type that registered: here an earlier test's screen)
        systemTab(main.getSupportFragmentManager()).onSignal(1002, null);
        Thread.sleep(100);
        for (int i = 0; i < 100 && Thread.getAllStackTraces().values().stream().anyMatch(frames -> java.util.Arrays.stream(frames)
                .anyMatch(f -> f.getClassName().contains(".fragment.SystemMessage"))); i++) Thread.sleep(50);
        assertEquals(shown, notices.getAdapter().getCount());
        idle();
        assertEquals(shown + 1, notices.getAdapter().getCount());
        assertTrue(notices.isShown()); // a list that was empty shows again
    }

    /** A tab that was paged to its end once: the last page of older notices, fetched from the server, shows in the list. */
    @Test
    public void lastPageOfOlderNoticesShowsInTheList() throws Exception {
        onEachSystemTab((server, screen, uid, type, tab) -> {
            com.handmark.pulltorefresh.library.PullToRefreshListView notices = twentyNotices(screen, uid, type, tab);
            olderOnServer(server, uid, type, "5", 5, 1600000000L);
            scrollToEnd(notices);
            waitFor(() -> notices(notices) == 25); // fewer than a page: the end
            later();
            android.widget.ListView list = notices.getRefreshableView();
            assertEquals("the rows that the list knows of", list.getAdapter().getCount(), list.getCount());
        });
    }

    /** A tab that was paged to its end, then reloaded: paging to its end again brings the notices older than those. */
    @Test
    public void reloadAfterTheEndPagesOlderNoticesAgain() throws Exception {
        onEachSystemTab((server, screen, uid, type, tab) -> {
            com.handmark.pulltorefresh.library.PullToRefreshListView notices = twentyNotices(screen, uid, type, tab);
            olderOnServer(server, uid, type, "5", 5, 1600000000L);
            scrollToEnd(notices);
            waitFor(() -> notices(notices) == 25);
            later();
            reload(screen);
            waitFor(() -> notices(notices) == 20);
            olderOnServer(server, uid, type, "4", 3, 1500000000L);
            scrollToEnd(notices);
            for (int i = 0; i < 20 && notices(notices) < 28; i++) later();
            assertEquals(28, notices(notices));
        });
    }

    /** The last row seen again while the older notices are being fetched: the fetched page shows, none is skipped. */
    @Test
    public void endSeenAgainDuringTheFetchSkipsNoPage() throws Exception {
        onEachSystemTab((server, screen, uid, type, tab) -> {
            com.handmark.pulltorefresh.library.PullToRefreshListView notices = twentyNotices(screen, uid, type, tab);
            olderOnServer(server, uid, type, "5", 5, 1600000000L);
            scrollToEnd(notices);
            scrollToEnd(notices); // before the server has answered
            for (int i = 0; i < 20 && notices(notices) < 25; i++) later();
            assertEquals(25, notices(notices));
        });
    }

    private interface SystemTabCase {
        void run(ApiServer server, MainActivity screen, String uid, String type, int tab) throws Exception;
    }

    /** The case on the system tab of the distributor (activities), the guide (notes) and the supplier (activities). */
    private void onEachSystemTab(SystemTabCase body) throws Exception {
        try {
            body.run(server, main, "10001", "4", R.id.tvActivity);
            for (String[] user : new String[][] {{"daoyou", "1", "10003", "3"}, {SUPPLIER, "2", "10002", "4"}}) {
                ApiServer other = login(user[0]);
                org.robolectric.android.controller.ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
                screen.get().setCurrentTab(Integer.parseInt(user[1]));
                idle();
                try {
                    body.run(other, screen.get(), user[2], user[3], "3".equals(user[3]) ? R.id.tvNote : R.id.tvActivity);
                } finally {
                    screen.pause().stop().destroy();
                }
            }
        } finally {
            server.store.table("business_messages").removeIf(r -> String.valueOf(r.get("content")).startsWith("往期通知"));
            MessageStore.getDaoSession(main).getDatabase().execSQL("delete from message_business where content like '往期通知%'");
        }
    }

    /** Opens the system tab's page of the type, with 20 notices stored on the device and the list reloaded: they show. */
    private static com.handmark.pulltorefresh.library.PullToRefreshListView twentyNotices(MainActivity main, String uid, String type, int tab)
            throws Exception {
        main.findViewById(R.id.tvSystem).performClick();
        idle();
        View page = ((android.support.v4.app.Fragment) systemTab(main.getSupportFragmentManager())).getView();
        page.findViewById(tab).performClick();
        idle();
        java.util.List<com.pelrirex.xunjia.common.message_new.model.MessageBusinessInfo.MessageBusiness> rows = new java.util.ArrayList<>();
        for (int i = 1; i <= 20; i++) {
            com.pelrirex.xunjia.common.message_new.model.MessageBusinessInfo.MessageBusiness notice =
                    new com.pelrirex.xunjia.common.message_new.model.MessageBusinessInfo().new MessageBusiness();
            notice.id = uid + String.format("6%02d", i);
            notice.type = type;
            notice.content = "往期通知 6" + i;
            notice.unread = "0";
            notice.time = String.valueOf(1690000000L + i);
            rows.add(notice);
        }
        MessageStore.getInstance(main).saveBusinessMessages(rows, uid, null);
        reload(main);
        com.handmark.pulltorefresh.library.PullToRefreshListView[] found = new com.handmark.pulltorefresh.library.PullToRefreshListView[1];
        waitFor(() -> (found[0] = noticeList(page)) != null && notices(found[0]) == 20);
        return found[0];
    }

    /** The reload that a new notice brings (signal 1002). */
    private static void reload(MainActivity main) throws InterruptedException {
        com.pelrirex.xunjia.common.message_new.ui.fragment.SystemMessageFragment.sUpdatePending = false;
        systemTab(main.getSupportFragmentManager()).onSignal(1002, null);
        idle();
    }

    /** Notices of the type on the server only, older than those on the device: what paging past the end fetches. */
    private static void olderOnServer(ApiServer server, String uid, String type, String digit, int count, long time) {
        for (int i = 1; i <= count; i++) {
            Map<String, Object> row = new java.util.LinkedHashMap<>();
            row.put("id", uid + digit + String.format("%02d", i));
            row.put("uid", uid);
            row.put("type", type);
            row.put("title", "通知");
            row.put("content", "往期通知 " + digit + i);
            row.put("unread", "0");
            row.put("time", String.valueOf(time + i));
            server.store.insert("business_messages", row);
        }
    }

    /** The user's fling stops with the list's last row shown, as the list tells its scroll listener. */
    private static void scrollToEnd(com.handmark.pulltorefresh.library.PullToRefreshListView notices) {
        android.widget.ListView list = notices.getRefreshableView();
        notices.onScroll(list, 0, list.getCount(), list.getCount());
        notices.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** The page's list that holds the stored notices. */
    private static com.handmark.pulltorefresh.library.PullToRefreshListView noticeList(View view) {
        if (view instanceof com.handmark.pulltorefresh.library.PullToRefreshListView
                && notices((com.handmark.pulltorefresh.library.PullToRefreshListView) view) > 0)
            return (com.handmark.pulltorefresh.library.PullToRefreshListView) view;
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            com.handmark.pulltorefresh.library.PullToRefreshListView found = noticeList(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** The stored notices that the list's adapter holds. */
    private static int notices(com.handmark.pulltorefresh.library.PullToRefreshListView notices) {
        android.widget.ListAdapter adapter = notices.getRefreshableView().getAdapter();
        int n = 0;
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof com.pelrirex.gd.db.MessageBusiness && ((com.pelrirex.gd.db.MessageBusiness) item).getContent().startsWith("往期通知")) n++;
        }
        return n;
    }

    private static MessageHelper.SignalListener systemTab(android.support.v4.app.FragmentManager fragments) {
        for (android.support.v4.app.Fragment f : fragments.getFragments()) {
            if (f.getClass().getSimpleName().startsWith("SystemMessage")) return (MessageHelper.SignalListener) f;
            MessageHelper.SignalListener inner = f.isAdded() ? systemTab(f.getChildFragmentManager()) : null;
            if (inner != null) return inner;
        }
        return null;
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
