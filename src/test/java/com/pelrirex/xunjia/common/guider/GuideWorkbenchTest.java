package com.pelrirex.xunjia.common.guider;

import static com.pelrirex.xunjia.common.app.StartTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.clickText;
import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.texts;
import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TabHost;

import com.pelrirex.stub.server.ApiServer;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.account.LoginActivity;
import com.pelrirex.xunjia.common.app.MainActivity;
import com.pelrirex.xunjia.common.app.MainGuideActivity;
import com.pelrirex.xunjia.common.frame.ui.webview.CommonWebViewActivity;
import com.pelrirex.xunjia.common.frame.utils.ConfirmDialog;
import com.pelrirex.xunjia.common.mine.settings.MoreActivity;
import com.pelrirex.xunjia.common.workench.model.MenuItem;

import java.util.LinkedHashMap;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The guide's workbench (menu from the server), messages and "me" page, and the guide pages shown on first use. */
@RunWith(RobolectricTestRunner.class)
public class GuideWorkbenchTest {

    @Test
    public void guideWorkbenchMenuAndMePage() throws Exception {
        ApiServer server = ApiServer.start();
        // unread system notices for the guide (10003), more than a screen shows, as the server keeps them for the app's fetch; removed after
        for (int i = 1; i <= 12; i++) {
            Map<String, Object> notice = new LinkedHashMap<>();
            notice.put("id", String.valueOf(2400 + i));
            notice.put("uid", "10003");
            notice.put("type", "0");
            notice.put("title", "系统通知");
            notice.put("content", "行程变更通知" + i);
            notice.put("unread", "1");
            notice.put("time", String.valueOf(1700000000 + i));
            server.store.insert("business_messages", notice);
        }
        com.pelrirex.xunjia.common.app.StartTest.newProcess();
        bindChatService();
        LoginActivity login = (LoginActivity) startApp();
        submit(login, "daoyou", "123456");
        MainActivity main = (MainActivity) next(login);
        GridView menu = main.findViewById(R.id.gvMenu);
        for (int i = 0; i < 100 && (first(menu) == null || first(menu).url == null || first(menu).url.isEmpty()); i++) settle();
        assertEquals("我的行程", first(menu).name);
        // 带团/天数/预约: counted from the guide's trips that the stand-in keeps (stubs/data/guide_trips.json)
        assertEquals("2|5|1|", texts(main.findViewById(R.id.tvTeamValue)) + texts(main.findViewById(R.id.tvDayValue))
                + texts(main.findViewById(R.id.tvAppointValue)));
        menu.performItemClick(null, 0, 0);
        Activity web = next(main);
        assertTrue(web instanceof CommonWebViewActivity);
        assertTrue(web.getIntent().getStringExtra(CommonWebViewActivity.EXTRA_URL).endsWith("/m/workbench/trips"));

        // messages: a guide without chats gets the lists loaded (the loader ends the refresh), the notices counted on its badge, no read-all on 同行
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        PullToRefreshLayout refresh = null;
        for (int i = 0; i < 100 && (refresh == null || refresh.isRefreshing()); i++) {
            settle();
            refresh = main.findViewById(R.id.ptr_layout);
        }
        assertTrue(refresh != null && !refresh.isRefreshing());
        main.findViewById(R.id.tvPeer).performClick();
        assertTrue(!main.findViewById(R.id.ivReadAll).isShown());
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        waitFor(() -> "消息|12|".equals(texts(tabs.getTabWidget().getChildTabViewAt(1))));
        // 系统: the notices that show are read as they show, 全部已读 (asked by the tab, then by its list) reads the others
        main.findViewById(R.id.tvSystem).performClick();
        assertTrue(main.findViewById(R.id.ivReadAll).isShown());
        settle();
        assertTrue(unread(server) > 0);
        main.findViewById(R.id.ivReadAll).performClick();
        confirm();
        settle();
        confirm();
        waitFor(() -> unread(server) == 0);
        waitFor(() -> "消息|".equals(texts(tabs.getTabWidget().getChildTabViewAt(1))));
        // the fetches answered, their loading windows are gone
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof android.app.ProgressDialog && d.isShowing()));

        // "me": name, the rank the server gives, the guide's home page and the settings
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        assertTrue(showsText(main, "王导"));
        assertTrue(showsText(main, "中级导游"));
        main.findViewById(R.id.btnAdviserHome).performClick();
        assertTrue(next(main).getIntent().getStringExtra(CommonWebViewActivity.EXTRA_URL).endsWith("/m/daoyou/distributor/daoyou?id=10003"));
        main.findViewById(R.id.btnSettings).performClick();
        assertTrue(next(main) instanceof MoreActivity);
    }

    /** The stand-in's rows are shared by the test classes: the guide's notices go. */
    @After
    public void restore() throws Exception {
        ApiServer.start().store.table("business_messages").removeIf(m -> "10003".equals(m.get("uid")));
    }

    @Test
    public void guidePagesPageThroughAndClose() {
        MainGuideActivity guide = Robolectric.buildActivity(MainGuideActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ViewPager pager = dialog.findViewById(R.id.vp_guide);
        assertEquals(5, pager.getAdapter().getCount());
        // the close icon closes the pages and leaves the screen
        pager.setCurrentItem(4);
        dialog.findViewById(R.id.iv_guide_close).performClick();
        assertTrue(!dialog.isShowing() && guide.isFinishing());
    }

    /** The guide's notices that the stand-in holds unread. */
    private static long unread(ApiServer server) {
        return server.store.findAll("business_messages", "uid", "10003").stream().filter(m -> "1".equals(m.get("unread"))).count();
    }

    /** Taps OK on the read-all question shown last (a background fetch's loading window may stand above it). */
    private static void confirm() {
        Dialog asked = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ConfirmDialog && d.isShowing()) asked = d;
        assertTrue("no question shown", asked != null);
        clickText(asked.getWindow().getDecorView(), string(R.string.msg_set_read_yes));
    }

    private static MenuItem first(GridView menu) {
        return menu.getAdapter() == null || menu.getCount() == 0 ? null : (MenuItem) menu.getAdapter().getItem(0);
    }
}
