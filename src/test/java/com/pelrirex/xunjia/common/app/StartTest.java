package com.pelrirex.xunjia.common.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.pelrirex.linechat.service.ImService;
import com.pelrirex.stub.server.ApiServer;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.account.LoginActivity;
import com.pelrirex.xunjia.common.frame.utils.UserSession;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The program's start: splash, login (by user type to the main screen's tabs), the login's checks, a start with a stored session. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        ApiServer.start();
        // a new process: no user, no time offset yet (statics outlive a test in Robolectric's sandbox, stored settings don't)
        newProcess();
        UserSession.setInterval("-158");
        bindChatService();
    }

    /** As a new process: no signed-in user, and nothing left of the earlier test's process. */
    public static void newProcess() throws InterruptedException {
        endEarlierProcess();
        UserSession.setUser(null);
    }

    /**
     * Robolectric keeps one main looper for the run: the earlier test's background work ends and what it posted for that
     * test's screens runs now, not in this test. Its failures are that ended process's (it reads a user that is gone).
     */
    public static void endEarlierProcess() throws InterruptedException {
        for (int i = 0; i < 100 && appCodeRunning(); i++) Thread.sleep(50);
        // the offline database outlives a test (its helper is one for the run): no profile that the earlier test cached,
        // which a member's page and a /woshou link would show instead of asking the server
        com.pelrirex.xunjia.common.frame.data.db.OfflineMsgDbHelper.getInstance(RuntimeEnvironment.getApplication())
                .getWritableDatabase().delete("profile_detial", null, null);
        for (int i = 0; i < 100; i++) {
            try {
                shadowOf(Looper.getMainLooper()).idle();
                return;
            } catch (RuntimeException ended) {
                // the next posted task runs
            }
        }
    }

    private static boolean appCodeRunning() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread()) continue;
            for (StackTraceElement frame : thread.getValue())
                if (frame.getClassName().startsWith("com.pelrirex.xunjia.")) return true;
        }
        return false;
    }

    /** Lets the app's bindService reach the chat service (ImService) as Android would. */
    public static void bindChatService() {
        Application app = RuntimeEnvironment.getApplication();
        ImService service = Robolectric.buildService(ImService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ImService.class),
                service.onBind(new Intent(app, ImService.class)));
    }

    @Test
    public void startWithoutSessionShowsLogin() throws Exception {
        Activity next = startApp();
        assertTrue(next instanceof LoginActivity);
        assertTrue(next.findViewById(R.id.btnLogin).isShown());
    }

    @Test
    public void backWhileTheStartImageLoadsOpensNoScreen() throws Exception {
        try (java.net.ServerSocket imageHost = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            com.pelrirex.xunjia.common.frame.data.prefs.UserStore.saveStartImageUrl("http://127.0.0.1:" + imageHost.getLocalPort() + "/start.png");
            org.robolectric.android.controller.ActivityController<StartActivity> splash = Robolectric.buildActivity(StartActivity.class).setup();
            java.net.Socket download = imageHost.accept();
            splash.get().onKeyUp(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
            splash.pause().stop().destroy();
            // the download ends after the splash is gone, with no image (a failed load clears the address)
            download.getOutputStream().write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("UTF-8"));
            download.close();
            for (int i = 0; i < 100 && !com.pelrirex.xunjia.common.frame.data.prefs.UserStore.getStartImageUrl().isEmpty(); i++) settle();
            assertEquals("", com.pelrirex.xunjia.common.frame.data.prefs.UserStore.getStartImageUrl());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertNull(shadowOf(splash.get()).getNextStartedActivity());
        }
    }

    @Test
    public void upgradeWaitsForTheVersionNoticeThenSavesTheVersionAndOpensLogin() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        int version = com.pelrirex.xunjia.common.frame.utils.AppUtils.getVersionCode(app);
        // an older version was installed before
        com.pelrirex.xunjia.common.frame.data.prefs.UserStore.saveVersionCode(app, version - 1);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // the user reads the notice: the splash stays under it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(start).getNextStartedActivity());
        com.pelrirex.xunjia.common.purchase.TradeTestSupport.clickDialog(string(R.string.ok));
        assertEquals(version, com.pelrirex.xunjia.common.frame.data.prefs.UserStore.getSavedVersionCode(app));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(open(shadowOf(start).getNextStartedActivity()) instanceof LoginActivity);
    }

    @Test
    public void distributorGetsDistributorTabs() throws Exception {
        assertEquals("[工作台, 采购, 同行, 消息, 我的]", tabsAfterLogin("lvxingshe").toString());
    }

    @Test
    public void supplierGetsSupplierTabs() throws Exception {
        assertEquals("[工作台, 同行, 消息, 我的]", tabsAfterLogin("gongyingshang").toString());
    }

    @Test
    public void guideGetsGuideTabs() throws Exception {
        assertEquals("[工作台, 消息, 我的]", tabsAfterLogin("daoyou").toString());
    }

    @Test
    public void loginChecksAndRefusals() throws Exception {
        LoginActivity login = (LoginActivity) startApp();
        // empty name, then empty password: the screen's own messages, no request
        assertTrue(shows(login, "", "123456", R.string.login_error_name_null));
        assertTrue(shows(login, "lvxingshe", "", R.string.login_error_pwd_null));
        // the server's refusals: wrong password, unknown user
        assertTrue(shows(login, "lvxingshe", "654321", R.string.login_error_pwd));
        assertTrue(shows(login, "nobody", "123456", R.string.login_error_user_no_exits));
        assertNull(UserSession.user);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(!login.isFinishing());
    }

    @Test
    public void storedSessionGoesStraightToMain() throws Exception {
        tabsAfterLogin("gongyingshang");
        // the process ends and starts again: the application reads the stored user
        UserSession.setUser(null);
        RuntimeEnvironment.getApplication().onCreate();
        Activity next = startApp();
        assertTrue(next instanceof MainActivity);
        assertEquals("[工作台, 同行, 消息, 我的]", tabs((MainActivity) next).toString());
    }

    /** Starts the launcher as Android does and opens the screen that the splash opens. */
    public static Activity startApp() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return open(shadowOf(start).getNextStartedActivity());
    }

    public static Activity open(Intent intent) {
        assertTrue("no next screen", intent != null);
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static List<String> tabsAfterLogin(String name) throws Exception {
        LoginActivity login = (LoginActivity) startApp();
        submit(login, name, "123456");
        MainActivity main = (MainActivity) next(login);
        List<String> tabs = tabs(main);
        for (int i = 0; i < 40; i++) settle();
        // the main screen stays: nothing sends the user back to login once the first calls are answered
        Intent after = shadowOf(main).getNextStartedActivity();
        assertTrue(after == null || !after.getComponent().getClassName().equals(LoginActivity.class.getName()));
        return tabs;
    }

    public static List<String> tabs(MainActivity main) throws Exception {
        settle();
        TabHost host = main.findViewById(android.R.id.tabhost);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < host.getTabWidget().getTabCount(); i++) {
            labels.add(((TextView) host.getTabWidget().getChildTabViewAt(i).findViewById(R.id.tab_titile)).getText().toString());
        }
        return labels;
    }

    /** Fills the login form and taps the login button. */
    public static void submit(LoginActivity login, String name, String password) {
        ((EditText) login.findViewById(R.id.etUsername)).setText(name);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
    }

    /** Whether the login screen shows the message after the submit (waiting for the answer). */
    private static boolean shows(LoginActivity login, String name, String password, int message) throws Exception {
        submit(login, name, password);
        return showsText(login, string(message));
    }

    /** Waits (up to 5 s) until the screen shows the text. */
    public static boolean showsText(Activity screen, String text) throws Exception {
        for (int i = 0; i < 100; i++) {
            settle();
            StringBuilder sb = new StringBuilder();
            texts(screen.getWindow().getDecorView(), sb);
            if (sb.toString().contains(text)) return true;
        }
        return false;
    }

    /** Waits (up to 5 s) for the screen to open the next one, and opens it as Android would. */
    public static Activity next(Activity from) throws Exception {
        Intent intent = null;
        for (int i = 0; i < 100 && intent == null; i++) {
            settle();
            intent = shadowOf(from).getNextStartedActivity();
        }
        return open(intent);
    }

    public static void settle() throws InterruptedException {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void texts(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) sb.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), sb);
    }

    public static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
