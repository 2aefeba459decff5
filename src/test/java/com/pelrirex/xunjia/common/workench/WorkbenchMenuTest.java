package com.pelrirex.xunjia.common.workench;

import static com.pelrirex.xunjia.common.app.StartTest.next;
import static com.pelrirex.xunjia.common.app.StartTest.settle;
import static com.pelrirex.xunjia.common.app.StartTest.startApp;
import static com.pelrirex.xunjia.common.app.StartTest.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;

import com.pelrirex.stub.server.ApiServer;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.account.LoginActivity;
import com.pelrirex.xunjia.common.frame.ui.webview.CommonWebViewActivity;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.workench.model.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The distributor's workbench tab: the menu comes from the server and a menu item opens its web page. */
@RunWith(RobolectricTestRunner.class)
public class WorkbenchMenuTest {

    @Test
    public void menuItemOpensItsPage() throws Exception {
        ApiServer.start();
        UserSession.setUser(null);
        com.pelrirex.xunjia.common.app.StartTest.bindChatService();
        LoginActivity login = (LoginActivity) startApp();
        submit(login, "lvxingshe", "123456");
        Activity main = next(login);
        GridView menu = main.findViewById(R.id.gvMenu);
        for (int i = 0; i < 100 && (first(menu) == null || first(menu).url == null || first(menu).url.isEmpty()); i++) settle();
        assertEquals("询价", first(menu).name);
        menu.performItemClick(null, 0, 0);
        Activity web = next(main);
        assertTrue(web instanceof CommonWebViewActivity);
        assertTrue(web.getIntent().getStringExtra(CommonWebViewActivity.EXTRA_URL).endsWith("/m/workbench/xunjia"));
    }

    /** The first menu item as the grid's adapter holds it. */
    private static MenuItem first(GridView menu) {
        return menu.getAdapter() == null || menu.getCount() == 0 ? null : (MenuItem) menu.getAdapter().getItem(0);
    }
}
