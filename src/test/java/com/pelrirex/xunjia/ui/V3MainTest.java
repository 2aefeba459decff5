/*
 * Drives the main screen for three roles, its workbench and message centre, business messages with
 * a complaint reply, the profile and settings reached from the me tab, and the push receiver,
 * against an ApiServer started per test under Robolectric. setUp also hands LineChatService's
 * binder to any bind for that component, so the app's chat binding connects as on a device. main()
 * signs a named account in from scratch and returns the MainActivity the login routes to; tabs,
 * tap and shown read the bottom bar and the fragment visible in flContent, and tapText taps a row
 * by its text. Server rows a test changes are put back in finally blocks.
 */
package com.pelrirex.xunjia.ui;

import static com.pelrirex.xunjia.ui.V3AccountTest.launch;
import static com.pelrirex.xunjia.ui.V3AccountTest.nextIntent;
import static com.pelrirex.xunjia.ui.V3AccountTest.toasted;
import static com.pelrirex.xunjia.ui.V3AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cncn.mochou.hybrid.ui.MCHybridWebViewActivity;
import cncn.mochou.manage.MCUserManager;
import cncn.mochou.manage.model.MCMemberInfo;

import com.pelrirex.api.manager.CacheManager;
import com.pelrirex.api.manager.UserManager;
import com.pelrirex.linechat.service.LineChatService;
import com.pelrirex.stub.server.ApiServer;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.app.StartTest;
import com.pelrirex.xunjia.jpush.PushReceiver;
import com.pelrirex.xunjia.jpush.TypeJPush;
import com.pelrirex.xunjia.ui.account.LoginActivity;
import com.pelrirex.xunjia.ui.main.MainActivity;
import com.pelrirex.xunjia.ui.message.MsgActivity;
import com.pelrirex.xunjia.ui.message.detail.MsgDetailActivity;
import com.pelrirex.xunjia.ui.my.activity.PersonalMsgActivity;
import com.pelrirex.xunjia.ui.my.activity.update.EditJobActivity;
import com.pelrirex.xunjia.ui.setting.SettingActivity;
import com.pelrirex.xunjia.ui.setting.activity.ChangePswActivity;
import com.pelrirex.xunjia.ui.setting.activity.FeedBackActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The newer version's main screen (tabs by role, workbench, message centre), business messages and a complaint's reply, the push receiver. */
@RunWith(RobolectricTestRunner.class)
public class V3MainTest {
    /**
     * Started anew in setUp before every test; message, complaint and account rows are read and
     * restored through its store.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        CacheManager.clearCacheData();
        launch();
        // the app's binding reaches the tourist-chat service as on a device
        Context app = RuntimeEnvironment.getApplication();
        // Any bindService for LineChatService receives the binder of a created LineChatService, so
        // calls through it reach that service's code.
        shadowOf((android.app.Application) app).setComponentNameAndServiceForBindService(new ComponentName(app, LineChatService.class),
                Robolectric.buildService(LineChatService.class).create().get().onBind(new Intent(app, LineChatService.class)));
    }

    /** Signs in on the newer login screen and opens the main screen it routes to. */
    private static MainActivity main(String name) throws Exception {
        // Clears the process, the signed-in user, the cache and every queued started activity, so
        // the login below starts clean and nextIntent sees only what it starts.
        StartTest.endEarlierProcess();
        UserManager.getInstance().setUser(null);
        CacheManager.clearCacheData();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // the token was cleared: the screen asks for one when it opens, and a sign-in sent before it comes is refused
        for (int i = 0; i < 200 && com.pelrirex.api.manager.TokenManager.getInstance().getTokenInfo() == null; i++) StartTest.settle();
        type(login, R.id.etUsername, name);
        type(login, R.id.etPassword, "123456");
        login.findViewById(R.id.btnLogin).performClick();
        Intent intent = nextIntent(login);
        // the previous user's screens, still open, go to the program's login when their calls come back
        while (com.pelrirex.xunjia.common.account.LoginActivity.class.getName().equals(intent.getComponent().getClassName())) intent = nextIntent(login);
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return (MainActivity) StartTest.open(intent);
    }

    /**
     * Collects the labels of visible RadioButtons in bar order; buttons hidden for the role and
     * non-RadioButton children are left out.
     */
    private static List<String> tabs(MainActivity main) {
        ViewGroup bar = main.findViewById(R.id.rgBottom);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++)
            if (bar.getChildAt(i) instanceof RadioButton && bar.getChildAt(i).getVisibility() == View.VISIBLE)
                labels.add(((TextView) bar.getChildAt(i)).getText().toString());
        return labels;
    }

    /** Taps a bottom tab and answers the class of the page then shown. */
    private static String tap(MainActivity main, int tab) throws Exception {
        ((ViewGroup) main.findViewById(R.id.rgBottom)).findViewById(tab).performClick();
        return shown(main);
    }

    /**
     * Settles first, then names the first added, unhidden fragment in flContent, or returns null
     * if there is none.
     */
    private static String shown(MainActivity main) throws Exception {
        StartTest.settle();
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f.isAdded() && !f.isHidden() && f.getId() == R.id.flContent) return f.getClass().getSimpleName();
        return null;
    }

    /** Taps the row whose text is shown (its clickable parent), waiting up to 5 s for it. */
    private static void tapText(Activity screen, String text) throws Exception {
        // Fails at once if the text never appears within the wait.
        assertTrue(StartTest.showsText(screen, text));
        List<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText((ArrayList<View>) found, text, View.FIND_VIEWS_WITH_TEXT);
        View v = found.get(0);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    @Test
    public void mainTabsByRole() throws Exception {
        MainActivity main = main("lvxingshe");
        // A travel agency gets six tabs and opens on the workbench.
        assertEquals(List.of("工作台", "采购", "营销", "同行", "消息", "我的"), tabs(main));
        assertEquals("WorkBenchFragment", shown(main));
        // the workbench shows the figures of the current stats
        assertTrue(StartTest.showsText(main, "未读消息"));
        assertEquals("MarketFragment", tap(main, R.id.rbMarket));
        assertEquals("ProcureFragment", tap(main, R.id.rbProcure));
        assertEquals("MainMsgFragment", tap(main, R.id.rbMessage));
        assertEquals("MainMyFragment", tap(main, R.id.rbMe));

        main = main("daoyou");
        // A guide gets three tabs; its message tab shows GuideFragment instead of MainMsgFragment.
        assertEquals(List.of("工作台", "消息", "我的"), tabs(main));
        assertEquals("GuideFragment", tap(main, R.id.rbMessage));

        main = main("gongyingshang");
        // A supplier gets five tabs and opens on the distributors page.
        assertEquals(List.of("分销商", "营销", "同行", "消息", "我的"), tabs(main));
        assertEquals("DistributorsFragment", shown(main));
        // the supplier's workbench: the notice, the banner's pictures and the modules of its type
        assertTrue(StartTest.showsText(main, "询价平台春节期间服务安排"));
        assertTrue(StartTest.showsText(main, "分销商管理"));
        // The banner's pager is the first child of bannerLayout, and it must hold two pictures.
        assertEquals(2, ((ViewPager) ((ViewGroup) main.findViewById(R.id.bannerLayout)).getChildAt(0)).getAdapter().getCount());
        assertEquals("SupplierFragment", tap(main, R.id.rbMessage));
    }

    @Test
    public void workbenchMenuItemWithoutStats() throws Exception {
        MainActivity main = main("lvxingshe");
        assertEquals("WorkBenchFragment", shown(main));
        main.findViewById(R.id.tvTopRight).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        // no current stats are cached (the cache was cleared): the item closes the menu and the app goes on
        CacheManager.clearCacheData();
        menu.getContentView().findViewById(R.id.tvMarketSelf).performClick();
        StartTest.settle();
        assertFalse(menu.isShowing());
        // The app keeps running: the item only closes the menu.
        assertFalse(main.isFinishing());
    }

    @Test
    public void workbenchMenuOpensAgainAfterAnOutsideTap() throws Exception {
        MainActivity main = main("lvxingshe");
        assertEquals("WorkBenchFragment", shown(main));
        View button = main.findViewById(R.id.tvTopRight);
        button.performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        // a tap outside the menu closes it; one tap on the button opens it again
        menu.dismiss();
        Thread.sleep(600); // the button takes one tap per 0.5 s
        button.performClick();
        assertTrue(menu.isShowing());
    }

    @Test
    public void workbenchMoneyAndVisitorTilesOpenTheirFigures() throws Exception {
        MainActivity main = main("lvxingshe");
        assertEquals("WorkBenchFragment", shown(main));
        while (shadowOf(main).getNextStartedActivity() != null) ;
        main.findViewById(R.id.ll_money).performClick();
        String money = nextIntent(main).getStringExtra("URL");
        // The URL is passed as the failure message, so a wrong path shows in the report.
        assertTrue(money, money.endsWith("/m/statistic/revenue"));
        main.findViewById(R.id.llVisitor).performClick();
        String visitors = nextIntent(main).getStringExtra("URL");
        assertTrue(visitors, visitors.endsWith("/m/statistic/flow"));
    }

    @Test
    public void readBusinessMessagesAndReplyToComplaint() throws Exception {
        // Live rows: the screens' reads and writes show up in them, and the finally block resets
        // unread, replies and status.
        Map<String, Object> msg = server.store.find("v3_business_messages", "id", "9001");
        Map<String, Object> complaint = server.store.find("shop_complaints", "id", "5");
        Object status = complaint.get("status");
        try {
            MainActivity main = main("lvxingshe");
            // the main screen fetches the business messages (each type on its own): two unread
            TextView badge = main.findViewById(R.id.tvMessageUnRead);
            // Settles up to 100 times until the badge reads "2", since the business messages of
            // each type arrive separately.
            for (int i = 0; i < 100 && !"2".contentEquals(badge.getText()); i++) StartTest.settle();
            assertEquals(View.VISIBLE, badge.getVisibility());
            assertEquals("2", badge.getText().toString());
            tap(main, R.id.rbMessage);
            // the visitor page lists the tourist orders; the row opens their messages
            tapText(main, "游客订单");
            MsgActivity list = (MsgActivity) StartTest.open(nextIntent(main));
            tapText(list, "厦门鼓浪屿二日游：行程与描述不符。");
            // the complaint opens, and the message is read on the server
            MsgDetailActivity detail = (MsgDetailActivity) StartTest.open(nextIntent(list));
            assertTrue(StartTest.showsText(detail, "行程与描述不符。"));
            // Polls until unread equals Integer 0; a string "0" would not match.
            for (int i = 0; i < 100 && !Integer.valueOf(0).equals(msg.get("unread")); i++) StartTest.settle();
            assertEquals(0, msg.get("unread"));
            type(detail, R.id.etComplaintResponse, "已为您调整行程");
            detail.findViewById(R.id.btnComplaintResponse).performClick();
            assertTrue(toasted("回复成功"));
            // A reply moves the complaint's status to "1" on the server.
            assertEquals("1", complaint.get("status"));
        } finally {
            msg.put("unread", 1);
            complaint.put("replys", new ArrayList<>());
            complaint.put("status", status);
        }
    }

    @Test
    public void profileFromMeTab() throws Exception {
        // The finally block removes job_title, which this test's save adds.
        Map<String, Object> account = server.store.find("accounts", "username", "lvxingshe");
        try {
            MainActivity main = main("lvxingshe");
            tap(main, R.id.rbMe);
            main.findViewById(R.id.incMineHead).performClick();
            // my profile, as the server keeps it
            PersonalMsgActivity profile = (PersonalMsgActivity) StartTest.open(nextIntent(main));
            assertTrue(StartTest.showsText(profile, "未填写"));
            assertTrue(StartTest.showsText(profile, "张经理"));
            // the job row opens the job picker; the job picked is saved and shown
            profile.findViewById(R.id.btnCompanyJob).performClick();
            Intent job = nextIntent(profile);
            EditJobActivity picker = (EditJobActivity) StartTest.open(job);
            ((android.widget.ListView) picker.findViewById(R.id.lvContent)).performItemClick(null, 7, 7);
            picker.findViewById(R.id.titleBarRight).performClick();
            assertTrue(toasted("修改成功"));
            // Forwards the picker's own result code to the profile, which then shows the saved
            // job.
            shadowOf(profile).receiveResult(job, shadowOf(picker).getResultCode(), null);
            assertTrue(StartTest.showsText(profile, "计调"));
        } finally {
            account.remove("job_title");
        }
    }

    @Test
    public void settingsFromMeTab() throws Exception {
        MainActivity main = main("lvxingshe");
        tap(main, R.id.rbMe);
        main.findViewById(R.id.btnSettings).performClick();
        SettingActivity settings = (SettingActivity) StartTest.open(nextIntent(main));
        tapText(settings, "修改密码");
        assertEquals(ChangePswActivity.class.getName(), nextIntent(settings).getComponent().getClassName());
        tapText(settings, "意见反馈");
        assertEquals(FeedBackActivity.class.getName(), nextIntent(settings).getComponent().getClassName());
        // log-out: no one signed in, back to this version's sign-in
        tapText(settings, "退出登录");
        assertEquals(LoginActivity.class.getName(), nextIntent(settings).getComponent().getClassName());
        // Log-out must also clear the user held by UserManager.
        assertNull(UserManager.getInstance().getUser());
    }

    @Test
    public void messageTabAfterSigningOutAndIn() throws Exception {
        MainActivity main = main("lvxingshe");
        tap(main, R.id.rbMe);
        main.findViewById(R.id.btnSettings).performClick();
        tapText((SettingActivity) StartTest.open(nextIntent(main)), "退出登录");
        // signing out closed the chat connection: the next user's message tab still opens
        assertEquals("MainMsgFragment", tap(main("lvxingshe"), R.id.rbMessage));
    }

    /**
     * Builds a JPush-style Intent with the given JSON extra and a fixed message text.
     */
    private static Intent push(String action, String extra) {
        return new Intent(action).putExtra("cn.jpush.android.EXTRA", extra).putExtra("cn.jpush.android.MESSAGE", "新的名片请求");
    }

    @Test
    public void pushOpensWhatItCarries() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        main("lvxingshe");
        // a peer push: a notification that opens the main screen on the peers tab
        new PushReceiver().onReceive(app, push("cn.jpush.android.intent.MESSAGE_RECEIVED", "{\"type\":2,\"stype\":1}"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under the TYPE_PEER code as its id.
        Notification n = shadowOf(nm).getNotification(TypeJPush.TYPE_PEER.getCode());
        // The PendingIntent's saved Intent shows what tapping the notification would open.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("PeerFragment", shown((MainActivity) StartTest.open(open)));
        // a merchant's opened notification: the order page of the merchant's site
        MCMemberInfo.ListBean member = new MCMemberInfo.ListBean();
        // The merchant's hybrid base URL points at the server; the finally block clears the member
        // again.
        member.m_uri = server.baseUrl() + "/hybrid/mc";
        MCUserManager.getInstance().setMemberInfo(member);
        try {
            new PushReceiver().onReceive(app, push("cn.jpush.android.intent.NOTIFICATION_OPENED", "{\"target\":\"order_detail\",\"value\":\"123\"}"));
            Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(MCHybridWebViewActivity.class.getName(), page.getComponent().getClassName());
            // The page URL is the member's base URL with the order path and the value from the
            // push appended.
            assertEquals(member.m_uri + "/order/detail/123", page.getExtras().getString("URL"));
        } finally {
            MCUserManager.getInstance().setMemberInfo(null);
        }
    }
}
