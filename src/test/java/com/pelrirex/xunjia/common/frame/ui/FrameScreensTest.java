/*
 * Covers several frame screens, each test building its activity with Robolectric against the
 * server that login starts. The screens are a supplier's card, line search and its history, the
 * licence page, the customer-service chat link, a full-screen picture viewer and log-out. The
 * search screen refreshes its list 1.2 seconds after an answer, so shows() advances the main
 * looper's clock on every poll. Without that, waitFor would never see the results.
 */
package com.pelrirex.xunjia.common.frame.ui;

import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.account.LoginActivity;
import com.pelrirex.xunjia.common.app.MainActivity;
import com.pelrirex.xunjia.common.frame.data.prefs.UserStore;
import com.pelrirex.xunjia.common.frame.ui.webview.CommonWebViewActivity;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.mine.settings.MoreActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A supplier's contact card, searching lines, the licence page, the customer-service QQ link, a picture full-screen, log out. */
@RunWith(RobolectricTestRunner.class)
public class FrameScreensTest {

    @Test
    public void supplierContactCard() throws Exception {
        // The card of user 10002 is loaded from the server after the screen opens.
        login(SUPPLIER);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalPageSupplierActivity.class).putExtra("uid", "10002");
        PersonalPageSupplierActivity card = Robolectric.buildActivity(PersonalPageSupplierActivity.class, intent).setup().get();
        // The phone number appears only once the server's answer has been shown, so the test waits
        // for it first.
        waitFor(() -> screen(card).contains("13800000002"));
        assertTrue(screen(card), screen(card).contains("海峡专线供应商") && screen(card).contains("李总"));
    }

    @Test
    public void searchLinesAndOpenOne() throws Exception {
        login(DISTRIBUTOR);
        // newIntent with a keyword makes the screen search as soon as it opens.
        SearchLineActivity search = Robolectric.buildActivity(SearchLineActivity.class,
                SearchLineActivity.newIntent(RuntimeEnvironment.getApplication(), "鼓浪屿")).setup().get();
        waitFor(() -> shows(search, "厦门鼓浪屿三日游"));
        ListView list = ((PullToRefreshListView) search.findViewById(R.id.loading_data)).getRefreshableView();
        list.performItemClick(null, 1, 0);
        Intent line = shadowOf(search).getNextStartedActivity();
        assertEquals(CommonWebViewActivity.class.getName(), line.getComponent().getClassName());
        // Opening a result starts the web view on the line's info page.
        assertTrue(line.getStringExtra(CommonWebViewActivity.EXTRA_URL).contains("/xianlu/info/"));
        // nothing matches: the screen says so
        ((EditText) search.findViewById(R.id.search_editer)).setText("南极科考");
        search.findViewById(R.id.tv_search).performClick();
        // shows() with an empty string is always true, so that call only advances the clock; the
        // real condition is the no-data layout becoming visible.
        waitFor(() -> shows(search, "") && search.findViewById(R.id.llyt_not_data).getVisibility() == View.VISIBLE);
    }

    @Test
    public void searchedWordGoesToTheHistory() throws Exception {
        login(DISTRIBUTOR);
        SearchLineActivity search = Robolectric.buildActivity(SearchLineActivity.class,
                SearchLineActivity.newIntent(RuntimeEnvironment.getApplication(), "鼓浪屿")).setup().get();
        waitFor(() -> shows(search, "厦门鼓浪屿三日游"));
        ((EditText) search.findViewById(R.id.search_editer)).setText("武夷山");
        search.findViewById(R.id.tv_search).performClick();
        waitFor(() -> shows(search, "武夷山自由行两日"));
        // The searched word is kept in the line-name history that AppUtils reads.
        assertTrue(com.pelrirex.xunjia.common.frame.utils.AppUtils.getLineNameHistory(search).contains("武夷山"));
    }

    /** Whether the screen shows the text, letting time run: the search list is refreshed 1.2 s after the answer. */
    private static boolean shows(Activity screen, String text) {
        // Each call moves the clock on by 100 ms, so about a dozen polls pass the 1.2 s refresh
        // delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return screen(screen).contains(text);
    }

    @Test
    public void licencePageUploadsPaperThenEntersApp() throws Exception {
        LicenseActivity licence = Robolectric.buildActivity(LicenseActivity.class).setup().get();
        // The send-certificate row must be opened before the business-certificate entry can be
        // tapped.
        licence.findViewById(R.id.rlSendCert).performClick();
        licence.findViewById(R.id.tvBusnesscert).performClick();
        Intent upload = shadowOf(licence).getNextStartedActivity();
        assertEquals(UploadPhotoCommonActivity.class.getName(), upload.getComponent().getClassName());
        assertEquals(4, upload.getFlags());
        // the paper is uploaded (result 12): the page waits for the review and offers to start
        shadowOf(licence).receiveResult(upload, 12, null);
        // After result 12 the waiting-for-review layout is shown.
        assertEquals(View.VISIBLE, licence.findViewById(R.id.rlWaitting).getVisibility());
        licence.findViewById(R.id.tvStart).performClick();
        // Start leaves the licence page for MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(licence).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void customerServiceQqLink() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        JumpToQQActivity jump = Robolectric.buildActivity(JumpToQQActivity.class,
                JumpToQQActivity.createIntent(app, "wpa.qq.com/msgrd?v=3&uin=800001234", "800001234")).setup().get();
        WebView web = jump.findViewById(R.id.wvEventDetial);
        assertEquals("http://wpa.qq.com/msgrd?v=3&uin=800001234", shadowOf(web).getLastLoadedUrl());
        // the page hands over to the chat app
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mqqwpa://im/chat?chat_type=wpa&uin=800001234");
        idle();
        // The started intent carries the chat link unchanged, and the jump screen finishes.
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800001234", shadowOf(jump).getNextStartedActivity().getDataString());
        assertTrue(jump.isFinishing());
        // no chat app link: the number is copied for the user
        jump = Robolectric.buildActivity(JumpToQQActivity.class, JumpToQQActivity.createIntent(app, "wpa.qq.com/msgrd", "800001234")).setup().get();
        web = jump.findViewById(R.id.wvEventDetial);
        // A link with a different scheme opens nothing; the number given to createIntent is copied
        // to the clipboard and a toast confirms it.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tencent://message/?uin=800001234");
        idle();
        assertEquals("800001234", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(string(R.string.business_copy_qq_successed), ShadowToast.getTextOfLatestToast());
        assertTrue(jump.isFinishing());
    }

    @Test
    public void pictureFullScreen() throws Exception {
        ArrayList<String> pictures = new ArrayList<>(Arrays.asList("http://127.0.0.1/uploads/a.png", "http://127.0.0.1/uploads/b.png"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullImgActivity.class)
                .putStringArrayListExtra("imgs", pictures).putExtra("position", 1);
        FullImgActivity full = Robolectric.buildActivity(FullImgActivity.class, intent).setup().get();
        android.support.v4.view.ViewPager pager = full.findViewById(R.id.vpFullImage);
        // The adapter holds one page per address, and the pager opens on the position extra.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // a tap around the picture closes it
        pager.findViewWithTag(pictures.get(1)).findViewById(R.id.rlImgBg).performClick();
        assertTrue(full.isFinishing());
    }

    @Test
    public void pictureThatFailsToLoadKeepsItsPlaceholder() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullImgActivity.class)
                .putExtra("img_base", "http://127.0.0.1:1/uploads/") // nothing answers there
                .putStringArrayListExtra("imgs", new ArrayList<>(Arrays.asList("a")));
        FullImgActivity full = Robolectric.buildActivity(FullImgActivity.class, intent).setup().get();
        View page = ((android.support.v4.view.ViewPager) full.findViewById(R.id.vpFullImage)).findViewWithTag("a");
        // Once loading fails, the progress bar leaves the visible state and the default picture
        // stays shown.
        waitFor(() -> page.findViewById(R.id.pbPhoto).getVisibility() != View.VISIBLE);
        assertEquals(View.VISIBLE, page.findViewById(R.id.ivPhotoDefault).getVisibility());
    }

    @Test
    public void logOutFromSettings() throws Exception {
        login(DISTRIBUTOR);
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        more.findViewById(R.id.llLogout).performClick();
        // Log-out asks for confirmation; tapping OK proceeds.
        clickDialog(string(R.string.ok));
        Intent next = shadowOf(more).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(more.isFinishing());
        // Log-out clears both the in-memory session user and the stored user.
        assertNull(UserSession.user);
        assertNull(UserStore.getUser(RuntimeEnvironment.getApplication()));
    }
}
