package com.pelrirex.xunjia.common.workench;

import static com.pelrirex.xunjia.common.app.StartTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TabHost;

import com.pelrirex.stub.server.ApiServer;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.account.LoginActivity;
import com.pelrirex.xunjia.common.frame.qrcodescan.CaptureActivity;
import com.pelrirex.xunjia.common.frame.ui.webview.CommonWebViewActivity;
import com.pelrirex.xunjia.common.workench.model.MenuItem;
import com.pelrirex.xunjia.distributor.workench.askprice.PublishActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The supplier's workbench: its menu opens the menu's page, scan, and "publish tail order" with its role check. */
@RunWith(RobolectricTestRunner.class)
public class SupplierWorkbenchTest {

    /** The supplier's main screen, reached from the start, and the page of its first menu item. */
    private static Activity[] mainAndMenuPage() throws Exception {
        ApiServer.start();
        com.pelrirex.xunjia.common.app.StartTest.newProcess();
        bindChatService();
        LoginActivity login = (LoginActivity) startApp();
        submit(login, "gongyingshang", "123456");
        Activity main = next(login);
        GridView menu = main.findViewById(R.id.gvMenu);
        for (int i = 0; i < 100 && (first(menu) == null || first(menu).url == null || first(menu).url.isEmpty()); i++) settle();
        menu.performItemClick(null, 0, 0);
        return new Activity[]{main, next(main)};
    }

    @Test
    public void travelAgencySupplierOpensThePublishScreen() throws Exception {
        Map<String, Object> supplier = ApiServer.start().store.find("accounts", "uid", "10002");
        supplier.put("role", "1"); // a travel agency
        try {
            Activity web = mainAndMenuPage()[1];
            WebView view = web.findViewById(R.id.webview);
            while (shadowOf(web).getNextStartedActivity() != null) ; // what the page's own loading opened
            shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "xxxlt://marketing_info/post?type=weidan");
            settle();
            android.content.Intent publish = shadowOf(web).getNextStartedActivity();
            assertEquals(PublishActivity.class.getName(), publish.getComponent().getClassName());
        } finally {
            supplier.put("role", "2"); // the stand-in's rows are shared by the test classes
        }
    }

    @Test
    public void supplierMenuScanAndPublishTailOrder() throws Exception {
        Activity[] screens = mainAndMenuPage();
        Activity main = screens[0], web = screens[1];
        GridView menu = main.findViewById(R.id.gvMenu);
        assertEquals("产品管理", first(menu).name); // the supplier's own menu
        assertTrue(web instanceof CommonWebViewActivity);
        assertEquals(first(menu).url, web.getIntent().getStringExtra(CommonWebViewActivity.EXTRA_URL));
        main.findViewById(R.id.tvTopRight).performClick();
        settle();
        assertEquals(CaptureActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // a page's "publish tail order" link: this supplier (a scenic spot, role 2) may not publish
        WebView view = web.findViewById(R.id.webview);
        while (shadowOf(web).getNextStartedActivity() != null) ; // what the page's own loading opened
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "xxxlt://marketing_info/post?type=weidan");
        assertTrue(showsText(web, string(R.string.error_publish_role)));
        assertEquals(null, shadowOf(web).getNextStartedActivity());
    }

    @Test
    public void workbenchTabComesBackAfterLeavingItTwice() throws Exception {
        Activity main = mainAndMenuPage()[0];
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        for (int i = 0; i < 2; i++) { // each switch takes the workbench's view down and back up
            tabs.setCurrentTab(1);
            settle();
            tabs.setCurrentTab(0);
            settle();
        }
        assertTrue(main.findViewById(R.id.gvMenu).isShown());
    }

    private static MenuItem first(GridView menu) {
        return menu.getAdapter() == null || menu.getCount() == 0 ? null : (MenuItem) menu.getAdapter().getItem(0);
    }
}
