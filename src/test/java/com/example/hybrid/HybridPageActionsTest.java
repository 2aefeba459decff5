package com.example.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.example.hybrid.action.HybridActionPageStart;
import com.example.hybrid.core.HybridUrlFilter;
import com.example.hybrid.db.HybridSpCache;
import com.example.hybrid.param.HybridUpperBuilder;
import com.pelrirex.api.dao.ApiService;
import com.pelrirex.api.manager.TokenManager;
import com.pelrirex.network.utils.NetWorkConfig;
import com.example.hybrid.ui.HybridWebViewActivity;
import com.pelrirex.stub.server.ApiServer;
import com.pelrirex.xunjia.ui.account.LoginActivity;
import com.pelrirex.xunjia.ui.share.SharePlatformActivity;
import com.pelrirex.xunjia.util.WebControllerOperationUtil;
import com.pelrirex.xunjia.util.WebControllerUtil;
import com.pelrirex.youmengsharelib.ShareData;
import com.tencent.smtt.sdk.WebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Pages of the stand-in opened in the app's web container ask the app (xxjsapi:// and xxxlt:// links) for its title bar, loading, toast, dialog, windows, history, back, chat, share, share image, pay and native screens; a log-in page first renews its web log-in. */
@RunWith(RobolectricTestRunner.class)
public class HybridPageActionsTest {
    /**
     * A new server is started before each test; page and API addresses come from its baseUrl.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        // what the app stores for the web pages when the user is logged in (WebControllerUtil)
        com.example.hybrid.db.HybridPublicData user = new com.example.hybrid.db.HybridPublicData();
        user.uid = "10001";
        user.userAgent = "xunjia";
        user.acceptLanguage = "gbk";
        // time holds epoch seconds as text; now plus 3600 marks the stored log-in valid for an
        // hour, and tests that need it expired rewrite it to now minus 60.
        user.time = String.valueOf(System.currentTimeMillis() / 1000 + 3600);
        // Later tests read this record back with getUserInfo, change fields and store it again.
        com.example.hybrid.db.HybridSpCache.putUserInfo(user);
    }

    /** The xxjsapi:// links the page's script navigates to, in order. */
    static List<String> pageCalls(String pageUrl) throws Exception {
        return found(pageUrl, "location\\.href='(xxjsapi://[^']*)'");
    }

    /** What the page's text holds in the pattern's group, each match in order. */
    static List<String> found(String pageUrl, String pattern) throws Exception {
        // Reads the page source from the server and collects capture group 1 of each match in
        // order, so every pattern given must have at least one group or group(1) throws.
        try (InputStream in = new URL(pageUrl).openStream()) {
            // The \A delimiter makes next() return the entire stream as one string.
            String html = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
            List<String> links = new ArrayList<>();
            Matcher m = Pattern.compile(pattern).matcher(html);
            while (m.find()) links.add(m.group(1));
            return links;
        }
    }

    /**
     * Joins the text of the layout's direct TextView children in order; nested views and other
     * views are skipped.
     */
    static String titleText(ViewGroup titleLayout) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < titleLayout.getChildCount(); i++)
            if (titleLayout.getChildAt(i) instanceof TextView) sb.append(((TextView) titleLayout.getChildAt(i)).getText());
        return sb.toString();
    }

    @Test
    public void pageSetsTitleAndShowsToast() throws Exception {
        String url = server.baseUrl() + "/hybrid/pages/orders";
        Intent intent = HybridWebViewActivity.getHybridWebViewIntent(
                org.robolectric.RuntimeEnvironment.getApplication(), url, false);
        HybridWebViewActivity activity = Robolectric.buildActivity(HybridWebViewActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.hybridWebView);

        List<String> calls = pageCalls(url);
        // The orders page holds exactly two calls; the assertions expect them to show a toast and
        // set the title to "orders".
        assertEquals(2, calls.size());
        for (String call : calls) HybridUrlFilter.goBackXxjsapiAction(call, webView);
        // Advances the main looper one second, so delayed as well as immediate posts from the two
        // calls run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals("orders", ShadowToast.getTextOfLatestToast());
        assertEquals("orders", titleText(activity.findViewById(R.id.hybrid_navigation_middle)));

        // a method the app does not know is ignored
        ShadowToast.reset();
        // The filter reports the link as handled (true) even though the method is unknown.
        assertTrue(HybridUrlFilter.goBackXxjsapiAction("xxjsapi://?method=no.such.method&args={}&callback=t3", webView));
        shadowOf(Looper.getMainLooper()).idle();
        // The toast was reset just above, so null shows that no toast came from the unknown
        // method.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** The page's requests for the app's own screens go to the app's controller on EventBus (HybridUpperBuilder). */
    public static class AppRequests {
        final List<HybridUpperBuilder> seen = new ArrayList<>();

        @Subscribe
        public void onEvent(HybridUpperBuilder request) {
            seen.add(request);
        }
    }

    /**
     * login is passed into the intent; loginPageWithExpiredLoginFetchesWebCookiesFirst uses true
     * to make the container renew the web log-in before it loads.
     */
    static HybridWebViewActivity open(String url, boolean login) {
        Intent intent = HybridWebViewActivity.getHybridWebViewIntent(org.robolectric.RuntimeEnvironment.getApplication(), url, login);
        return Robolectric.buildActivity(HybridWebViewActivity.class, intent).setup().get();
    }

    /** What the page's script does: location.href='xxjsapi://?method=..&args=..&callback=..'. */
    static void call(WebView webView, String method, String args) {
        // args is URI-encoded so JSON punctuation survives in the query; the callback id is always
        // c1.
        HybridUrlFilter.goBackXxjsapiAction("xxjsapi://?method=" + method + "&args=" + Uri.encode(args) + "&callback=c1", webView);
        // Runs what the call posted to the main looper before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageDrivesTitleBarLoadingWindowsAndChat() throws Exception {
        HybridWebViewActivity activity = open(server.baseUrl() + "/hybrid/pages/orders", false);
        WebView webView = activity.findViewById(R.id.hybridWebView);
        String next = server.baseUrl() + "/hybrid/pages/detail";

        call(webView, "ui.title.addActionButton", "{\"text\":\"刷新\",\"tag\":\"r1\",\"callbackId\":\"c2\"}");
        // The added button's text shows in the right-hand title area.
        assertEquals("刷新", titleText(activity.findViewById(R.id.hybrid_navigation_right)));

        call(webView, "ui.loading.show", "{}");
        // The loading dialog is the latest dialog shown; the same instance is checked after hide.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        call(webView, "ui.loading.hide", "{}");
        assertFalse(loading.isShowing());

        // a new window that slides in
        call(webView, "page.forward", "{\"url\":\"" + next + "\",\"animate\":\"push\"}");
        // page.forward with animate "push" is expected to start a new container whose URL extra is
        // the given address.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(HybridWebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(next, started.getStringExtra(HybridWebViewActivity.URL));

        // the page is sent to the chat that opened it: the window closes with the page's address
        call(webView, "sharePageToCurrentChat", next);
        // sharePageToCurrentChat takes the bare address as args, not JSON; the container sets
        // RESULT_OK with that address under "product" and then finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(next, shadowOf(activity).getResultIntent().getStringExtra("product"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageAsksForAppScreensShareAndPay() throws Exception {
        HybridWebViewActivity activity = open(server.baseUrl() + "/hybrid/pages/orders", false);
        WebView webView = activity.findViewById(R.id.hybridWebView);
        String next = server.baseUrl() + "/hybrid/pages/detail";
        AppRequests app = new AppRequests();
        EventBus.getDefault().register(app);
        try {
            // The request for page.start (type 9 below) carries the parsed HybridPageStart as its
            // object, so its url can be read back.
            call(webView, "page.start", "{\"url\":\"" + next + "\",\"params\":{\"replace_current\":true}}");
            HybridUrlFilter.goBackXxxltAction("xxxlt://photo_album/index", webView);
            HybridUrlFilter.goBackXxxltAction("xxxlt://share?title=t&url=" + Uri.encode(next), webView);
            call(webView, "pay.pay", "{\"order\":\"A1\"}");
        } finally {
            EventBus.getDefault().unregister(app);
        }
        // One request per call, in the order the calls were made.
        assertEquals(4, app.seen.size());
        // 9: open a window without history (the parsed request travels along)
        assertEquals(9, app.seen.get(0).getActionType());
        assertEquals(next, ((HybridActionPageStart.HybridPageStart) app.seen.get(0).getObjects()).getUrl());
        // 3: a native screen, index 2 = the online photo album
        assertEquals(3, app.seen.get(1).getActionType());
        // photo_album/index maps to activity index 2.
        assertEquals(2, app.seen.get(1).getActivityIndex());
        // 2: share with the link's data, 11: pay with the page's order
        assertEquals(2, app.seen.get(2).getActionType());
        assertTrue(app.seen.get(2).getUrl().startsWith("xxxlt://share?"));
        assertEquals(11, app.seen.get(3).getActionType());
        // pay.pay's args JSON travels verbatim in the url field.
        assertEquals("{\"order\":\"A1\"}", app.seen.get(3).getUrl());
    }

    @Test
    public void pageAskingForTheBusinessDirectoryOpensNothing() throws Exception {
        HybridWebViewActivity activity = open(server.baseUrl() + "/hybrid/pages/orders", false);
        AppRequests app = new AppRequests();
        EventBus.getDefault().register(app);
        try {
            // The directory link is expected to become a native-screen request with index 7.
            HybridUrlFilter.goBackXxxltAction("xxxlt://business_directory/index", activity.findViewById(R.id.hybridWebView));
        } finally {
            EventBus.getDefault().unregister(app);
        }
        // 3: a native screen, index 7, which the app has none for: nothing opens
        assertEquals(7, app.seen.get(0).getActivityIndex());
        // The request is handed straight to gotoActivity; with index 7 nothing is started, so the
        // shadow has no next intent.
        WebControllerOperationUtil.gotoActivity(app.seen.get(0), activity);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void loginPageWithExpiredLoginFetchesWebCookiesFirst() throws Exception {
        // a token for the app's API, as the app holds after start
        TokenManager.getInstance().getNetWorkToken().subscribe();
        // subscribe starts the token request, which finishes off the main thread; the loop waits
        // up to 100 rounds of 50 ms (about 5 s) for token info.
        for (int i = 0; i < 100 && TokenManager.getInstance().getTokenInfo() == null; i++) settle();
        com.example.hybrid.db.HybridPublicData user = HybridSpCache.getUserInfo();
        // An expiry one minute in the past makes the stored web log-in stale.
        user.time = String.valueOf(System.currentTimeMillis() / 1000 - 60);
        user.uuid = "d1";
        // The cookie address is built on the API base url; this endpoint is one the server
        // answers, unlike the no_such_cookie address in the retry test.
        user.cookieUrl = NetWorkConfig.getBaseUrl() + "account/fetch_web_auth_cookie?d=android";
        HybridSpCache.putUserInfo(user);

        String url = server.baseUrl() + "/hybrid/pages/orders";
        // login true with a stale log-in: the page is expected to load only after the cookies are
        // fetched, hence the wait for a url below.
        HybridWebViewActivity activity = open(url, true);
        WebView webView = activity.findViewById(R.id.hybridWebView);
        // the page loads once the server's log-in cookies are kept
        for (int i = 0; i < 100 && webView.getUrl() == null; i++) settle();
        // TIME_COOKIE keeps the cookie text received; v3_auth in it shows the server's log-in
        // cookie was saved.
        assertTrue(HybridSpCache.getString(HybridSpCache.TIME_COOKIE, "").contains("v3_auth"));
        // startsWith lets anything appended to the page's address pass; String.valueOf turns a
        // null url into "null" so the message shows it.
        assertTrue(String.valueOf(webView.getUrl()), String.valueOf(webView.getUrl()).startsWith(url));
    }

    @Test
    public void pageAsksTheUserAndReadsItsHistory() throws Exception {
        String url = server.baseUrl() + "/hybrid/pages/detail";
        HybridWebViewActivity activity = open(url, false);
        WebView webView = activity.findViewById(R.id.hybridWebView);
        // An alert with two tagged actions, one destructive and one cancel style.
        call(webView, "ui.dialog.show", "{\"title\":\"删除订单?\",\"style\":\"alert\",\"actionsList\":["
                + "{\"title\":\"删除\",\"tag\":\"del\",\"style\":\"destructive\"},{\"title\":\"取消\",\"tag\":\"no\",\"style\":\"cancel\"}]}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Finds the button by its visible text anywhere in the dialog's window and clicks it.
        withText(dialog.getWindow().getDecorView(), "删除").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // the tapped button's tag goes back to the page under the request's callback
        String reply = webView.getUrl();
        // The reply is a javascript: address loaded into the WebView, carrying the request's
        // callback c1 and the tapped tag.
        assertTrue(reply, reply.startsWith("javascript:") && reply.contains("c1") && reply.contains("del"));

        // the history of web windows, answered to the page's callback
        call(webView, "page.getHistory", "{\"callbackId\":\"h1\"}");
        // After the history request, the last address loaded into the WebView is its reply.
        reply = webView.getUrl();
        // The reply holds the callbackId h1 given in args, and lists this page; slashes are
        // JSON-escaped as \/.
        assertTrue(reply, reply.contains("h1") && reply.contains("history") && reply.contains("pages\\/detail"));

        // back: the page's window closes
        call(webView, "page.back", "{}");
        // page.back on this page ends its container.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageReadsItsHistoryWithoutArgs() throws Exception {
        // the page asks for its history with no args at all: answered as with {}
        HybridWebViewActivity activity = open(server.baseUrl() + "/hybrid/pages/detail", false);
        WebView webView = activity.findViewById(R.id.hybridWebView);
        // No args parameter at all; the same history reply as with {} is expected.
        HybridUrlFilter.goBackXxjsapiAction("xxjsapi://?method=page.getHistory&callback=c1", webView);
        shadowOf(Looper.getMainLooper()).idle();
        String reply = webView.getUrl();
        assertTrue(reply, reply.startsWith("javascript:") && reply.contains("history") && reply.contains("pages\\/detail"));
    }

    @Test
    public void pageRemovesTheButtonWithTheTagItNames() throws Exception {
        HybridWebViewActivity activity = open(server.baseUrl() + "/hybrid/pages/orders", false);
        WebView webView = activity.findViewById(R.id.hybridWebView);
        call(webView, "ui.title.addActionButton", "{\"text\":\"刷新\",\"tag\":\"r1\",\"callbackId\":\"c2\"}");
        // No button has tag r2, so nothing is removed and r1 stays.
        call(webView, "ui.title.removeBtnByTag", "{\"tag\":\"r2\",\"callbackId\":\"c3\"}");
        assertEquals("刷新", titleText(activity.findViewById(R.id.hybrid_navigation_right)));
        call(webView, "ui.title.removeBtnByTag", "{\"tag\":\"r1\",\"callbackId\":\"c4\"}");
        // Removing r1 leaves the right-hand area with no text.
        assertEquals("", titleText(activity.findViewById(R.id.hybrid_navigation_right)));
    }

    @Test
    public void dialogActionWithoutStyleGetsTheDefaultButton() throws Exception {
        HybridWebViewActivity activity = open(server.baseUrl() + "/hybrid/pages/detail", false);
        // The only action has no style field.
        call(activity.findViewById(R.id.hybridWebView), "ui.dialog.show",
                "{\"title\":\"已提交\",\"style\":\"alert\",\"actionsList\":[{\"title\":\"知道了\",\"tag\":\"ok\"}]}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        // The button must still be shown with its text.
        assertTrue(withText(dialog.getWindow().getDecorView(), "知道了").isShown());
    }

    @Test
    public void pageReachesTheAppAfterAPauseWithoutStop() throws Exception {
        Intent intent = HybridWebViewActivity.getHybridWebViewIntent(org.robolectric.RuntimeEnvironment.getApplication(),
                server.baseUrl() + "/hybrid/pages/orders", false);
        // The controller is kept so that pause and resume can be driven after setup.
        ActivityController<HybridWebViewActivity> page = Robolectric.buildActivity(HybridWebViewActivity.class, intent).setup();
        // a permission prompt or a translucent screen on top: paused and resumed, not stopped
        page.pause().resume();
        // After pause and resume without stop, the page's call must still change the title bar.
        call(page.get().findViewById(R.id.hybridWebView), "ui.title.addActionButton", "{\"text\":\"刷新\",\"tag\":\"r1\",\"callbackId\":\"c2\"}");
        assertEquals("刷新", titleText(page.get().findViewById(R.id.hybrid_navigation_right)));
    }

    @Test
    public void posterPageSharesItsImage() throws Exception {
        // signed in on the newer login screen, whose user the web pages get
        TokenManager.getInstance().getNetWorkToken().subscribe();
        // The login below needs an API token; the loop waits up to about 5 s for it.
        for (int i = 0; i < 100 && TokenManager.getInstance().getTokenInfo() == null; i++) settle();
        LoginActivity host = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) host.findViewById(com.pelrirex.xunjia.R.id.etUsername)).setText("lvxingshe");
        ((EditText) host.findViewById(com.pelrirex.xunjia.R.id.etPassword)).setText("123456");
        // Logs in through the login screen with the typed name and password; the loop waits until
        // that screen starts its next activity.
        host.findViewById(com.pelrirex.xunjia.R.id.btnLogin).performClick();
        for (int i = 0; i < 100 && shadowOf(host).getNextStartedActivity() == null; i++) settle();

        // the app opens the page in its container; the web log-in is fetched from this machine
        String url = server.baseUrl() + "/hybrid/pages/poster";
        // The app opens the poster page in its container with the log-in flag set; the started
        // intent is built into a real container.
        WebControllerUtil.getInstance(host).loadUrl(url, true);
        HybridWebViewActivity page = Robolectric.buildActivity(HybridWebViewActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // The stored cookie address now points at this server's
        // /rest/account/fetch_web_auth_cookie endpoint.
        assertTrue(HybridSpCache.getUserInfo().cookieUrl.startsWith(server.baseUrl() + "/rest/account/fetch_web_auth_cookie?"));

        // the page's share button: the app reads the page's image (window.imageBase64) and opens the share sheet with it
        WebView webView = page.findViewById(R.id.hybridWebView);
        // The poster page's first xxjsapi call is its share request.
        HybridUrlFilter.goBackXxjsapiAction(pageCalls(url).get(0), webView);
        shadowOf(Looper.getMainLooper()).idle();
        // getView returns the platform WebView underneath, whose shadow records evaluated
        // JavaScript and its callback.
        ShadowWebView script = shadowOf((android.webkit.WebView) webView.getView());
        assertEquals("window.imageBase64", script.getLastEvaluatedJavascript().trim());
        // Answers the script with the page's own base64 literal wrapped in quotes, since
        // evaluateJavascript returns a string value as a JSON string.
        script.getLastEvaluatedJavascriptCallback().onReceiveValue("\"" + found(url, "imageBase64='([^']*)'").get(0) + "\"");
        shadowOf(Looper.getMainLooper()).idle();
        Intent sheet = shadowOf(host).getNextStartedActivity();
        assertEquals(SharePlatformActivity.class.getName(), sheet.getComponent().getClassName());
        // The image decoded into ShareData.imageBitmapBig is expected to be 3 by 2 pixels.
        assertEquals(3, ShareData.imageBitmapBig.getWidth());
        assertEquals(2, ShareData.imageBitmapBig.getHeight());
        // QQ: the share SDK stand-in posts the picture and the sheet closes
        SharePlatformActivity platforms = Robolectric.buildActivity(SharePlatformActivity.class, sheet).setup().get();
        // Clicks one share target; a single settle lets its asynchronous post finish before the
        // sheet is expected to close.
        platforms.findViewById(com.pelrirex.xunjia.R.id.llShareQQ).performClick();
        settle();
        assertTrue(platforms.isFinishing());

        // a web page the code names with a fixed address (the guide's home page) opens on this machine
        WebControllerUtil.getInstance(host).loadUrl(ApiService.URL_GUIDE_HOME, true);
        // A fixed address the code names in ApiService must open on this server under /m/daoyou/.
        assertTrue(shadowOf(host).getNextStartedActivity().getStringExtra(HybridWebViewActivity.URL).startsWith(server.baseUrl() + "/m/daoyou/"));
    }

    @Test
    public void storedListOfObjectsReadsBackAsThoseObjects() {
        ArrayList<com.example.hybrid.db.HybridPublicData> users = new ArrayList<>();
        users.add(HybridSpCache.getUserInfo());
        HybridSpCache.putArrayList("users", users);
        // The element class is passed so the items come back typed; reading .uid would throw a
        // ClassCastException otherwise.
        ArrayList<com.example.hybrid.db.HybridPublicData> read = HybridSpCache.getArrayList("users", com.example.hybrid.db.HybridPublicData.class);
        assertEquals("10001", read.get(0).uid);
    }

    @Test
    public void pageAddsAButtonBesideItsOthersWithKeepOrg() throws Exception {
        HybridWebViewActivity activity = open(server.baseUrl() + "/hybrid/pages/orders", false);
        WebView webView = activity.findViewById(R.id.hybridWebView);
        call(webView, "ui.title.addActionButton", "{\"text\":\"刷新\",\"tag\":\"r1\"}");
        call(webView, "ui.title.addActionButton", "{\"text\":\"筛选\",\"tag\":\"f1\",\"keepOrg\":true}");
        // With keepOrg the new button goes after the existing one.
        assertEquals("刷新筛选", titleText(activity.findViewById(R.id.hybrid_navigation_right)));
        // without keepOrg the new button replaces them
        call(webView, "ui.title.addActionButton", "{\"text\":\"编辑\",\"tag\":\"e1\"}");
        // Only the newest button remains.
        assertEquals("编辑", titleText(activity.findViewById(R.id.hybrid_navigation_right)));
    }

    /** A page opened from this one (here: its detail page) is opened and closed. */
    static void openAndCloseAnotherPage(String url) {
        // Builds a second container, then pauses, stops and destroys it, so only the first page is
        // left open.
        Robolectric.buildActivity(HybridWebViewActivity.class, HybridWebViewActivity.getHybridWebViewIntent(
                org.robolectric.RuntimeEnvironment.getApplication(), url, false)).setup().pause().stop().destroy();
    }

    @Test
    public void cookieRetryAfterAnotherPageClosedLoadsThisPage() throws Exception {
        TokenManager.getInstance().getNetWorkToken().subscribe();
        for (int i = 0; i < 100 && TokenManager.getInstance().getTokenInfo() == null; i++) settle();
        com.example.hybrid.db.HybridPublicData user = HybridSpCache.getUserInfo();
        user.time = String.valueOf(System.currentTimeMillis() / 1000 - 60);
        user.uuid = "d1";
        // An address the server does not serve, so the cookie fetch fails and the container should
        // offer a retry.
        user.cookieUrl = NetWorkConfig.getBaseUrl() + "account/no_such_cookie?d=android";
        HybridSpCache.putUserInfo(user);
        String url = server.baseUrl() + "/hybrid/pages/orders";
        HybridWebViewActivity activity = open(url, true);
        // the web log-in can't be fetched: the page offers to try again
        android.app.DialogFragment retry = null;
        // The retry dialog appears only after the failed request, so the fragment is polled for up
        // to 100 rounds.
        for (int i = 0; i < 100 && retry == null; i++) {
            settle();
            retry = (android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag("SignDialog");
        }
        // Another container opens and closes between the failure and the retry; the retry must
        // still load this page.
        openAndCloseAnotherPage(server.baseUrl() + "/hybrid/pages/detail");
        user.cookieUrl = NetWorkConfig.getBaseUrl() + "account/fetch_web_auth_cookie?d=android";
        HybridSpCache.putUserInfo(user);
        // The cookie address was corrected just above, so the retry's fetch succeeds.
        retry.getDialog().findViewById(R.id.hybrid_dialog_again_get_cookie).performClick();
        WebView webView = activity.findViewById(R.id.hybridWebView);
        for (int i = 0; i < 100 && webView.getUrl() == null; i++) settle();
        // The page is expected to load its own address, not the closed page's.
        assertTrue(String.valueOf(webView.getUrl()), String.valueOf(webView.getUrl()).startsWith(url));
    }

    @Test
    public void shareAfterAnotherPageClosedSharesThisPage() throws Exception {
        String url = server.baseUrl() + "/hybrid/pages/orders";
        HybridWebViewActivity activity = open(url, false);
        openAndCloseAnotherPage(server.baseUrl() + "/hybrid/pages/detail");
        WebView webView = activity.findViewById(R.id.hybridWebView);
        call(webView, "ui.title.addActionButton", "{\"text\":\"分享\",\"tag\":\"s1\",\"defaultShare\":2}");
        ViewGroup right = activity.findViewById(R.id.hybrid_navigation_right);
        // The share button is the last child the call added.
        right.getChildAt(right.getChildCount() - 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        androidx.recyclerview.widget.RecyclerView list = ((android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag(""))
                .getDialog().findViewById(R.id.hybrid_tool_share_list);
        AppRequests app = new AppRequests();
        EventBus.getDefault().register(app);
        try {
            list.getChildAt(0).performClick();
        } finally {
            EventBus.getDefault().unregister(app);
        }
        // The share parameter must name this page's path; JSON escapes its slash as \/.
        assertTrue(app.seen.get(0).getParameter(), app.seen.get(0).getParameter().contains("pages\\/orders"));
    }

    /**
     * Depth-first search returning the first TextView whose text equals the given text, or null if
     * none matches; contentEquals compares styled text too.
     */
    static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /**
     * The 50 ms sleep gives background work such as network replies time to finish, then idle runs
     * the main-thread posts it made; the wait loops call this up to 100 times, about 5 s.
     */
    static void settle() throws InterruptedException {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
