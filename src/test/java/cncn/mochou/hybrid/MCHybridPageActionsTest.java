package cncn.mochou.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import cncn.mochou.R;
import cncn.mochou.hybrid.core.MCHybridUrlFilter;
import cncn.mochou.hybrid.param.MCHybridUpperBuilder;
import cncn.mochou.hybrid.ui.MCHybridWebViewActivity;
import cncn.mochou.manage.MCUserManager;
import cncn.mochou.manage.model.MCMemberInfo;
import cncn.mochou.manage.model.MCUser;
import com.pelrirex.xunjia.ui.account.LoginActivity;
import com.pelrirex.xunjia.lyt.utils.MCWebControllerUtil;
import com.pelrirex.stub.server.ApiServer;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Pages of the stand-in opened in the app's merchant web container ask the app (xxjsapi:// links) for its title bar, toast, back, log-in on token expiry, pay, order detail, places and share; the app's controller opens the order, the map, the place and the login. */
@RunWith(RobolectricTestRunner.class)
public class MCHybridPageActionsTest {
    /**
     * A new server is started before each test; all page addresses are built from its baseUrl.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        // the merchant log-in cookie the app keeps (MCWebControllerUtil), valid for an hour
        cncn.mochou.hybrid.db.MCHybridCookie cookie = new cncn.mochou.hybrid.db.MCHybridCookie();
        cookie.uid = "10001";
        cookie.session_id = "s1";
        cookie.domain = "127.0.0.1";
        // expired_at is in epoch seconds, so the milliseconds are divided by 1000; adding 3600
        // puts it one hour after now.
        cookie.expired_at = (int) (System.currentTimeMillis() / 1000 + 3600);
        // Stored before every test; pageOpensBeforeAnyCookieIsStored removes it again to cover a
        // page opened with no cookie at all.
        cncn.mochou.hybrid.db.MCHybridSpCache.putHybridCookie(cookie);
    }

    /** The xxjsapi:// links the page's script navigates to, in order. */
    static List<String> pageCalls(String pageUrl) throws Exception {
        // Reads the page source straight from the server; the links its script would follow are
        // then replayed by hand through the filter.
        try (InputStream in = new URL(pageUrl).openStream()) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // stream as one string.
            String html = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
            List<String> links = new ArrayList<>();
            Matcher m = Pattern.compile("location\\.href='(xxjsapi://[^']*)'").matcher(html);
            while (m.find()) links.add(m.group(1));
            return links;
        }
    }

    /**
     * Joins the text of direct TextView children in child order; nested views add nothing. Two
     * buttons "A" then "B" read "AB".
     */
    static String titleText(ViewGroup titleLayout) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < titleLayout.getChildCount(); i++)
            if (titleLayout.getChildAt(i) instanceof TextView) sb.append(((TextView) titleLayout.getChildAt(i)).getText());
        return sb.toString();
    }

    @Test
    public void pageSetsTitleAndShowsToast() throws Exception {
        String url = server.baseUrl() + "/hybrid/merchant/orders";
        Intent intent = MCHybridWebViewActivity.getHybridWebViewIntent(
                org.robolectric.RuntimeEnvironment.getApplication(), url, false);
        MCHybridWebViewActivity activity = Robolectric.buildActivity(MCHybridWebViewActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.mc_hybridWebView);

        List<String> calls = pageCalls(url);
        // The orders page holds exactly two calls; the assertions below expect them to show a
        // toast and set the title, both reading "orders".
        assertEquals(2, calls.size());
        for (String call : calls) MCHybridUrlFilter.goBackXxjsapiAction(call, webView);
        // idleFor moves the main looper's clock forward one second, so posts delayed by the two
        // calls run as well as immediate ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals("orders", ShadowToast.getTextOfLatestToast());
        assertEquals("orders", titleText(activity.findViewById(R.id.hybrid_navigation_middle)));

        // a method the app does not know is ignored
        ShadowToast.reset();
        // Even for a method it does not know, the filter returns true, so the link counts as
        // handled.
        assertTrue(MCHybridUrlFilter.goBackXxjsapiAction("xxjsapi://?method=no.such.method&args={}&callback=t3", webView));
        shadowOf(Looper.getMainLooper()).idle();
        // ShadowToast.reset cleared the earlier toast, so null here shows the unknown method
        // raised no toast of its own.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** The page's requests for the app go to the app's merchant controller on EventBus (MCHybridUpperBuilder). */
    public static class AppRequests {
        final List<MCHybridUpperBuilder> seen = new ArrayList<>();

        @Subscribe
        public void onEvent(MCHybridUpperBuilder request) {
            seen.add(request);
        }
    }

    /**
     * setup() takes the activity through create, start, resume and visible, so the WebView and
     * title bar exist before any call.
     */
    static MCHybridWebViewActivity open(String url) {
        Intent intent = MCHybridWebViewActivity.getHybridWebViewIntent(org.robolectric.RuntimeEnvironment.getApplication(), url, false);
        return Robolectric.buildActivity(MCHybridWebViewActivity.class, intent).setup().get();
    }

    /** What the page's script does: location.href='xxjsapi://?method=..&args=..&callback=..'. */
    static void call(WebView webView, String method, String args) {
        // args is URI-encoded so that braces, quotes and commas in the JSON survive query parsing;
        // every call uses callback id c1.
        MCHybridUrlFilter.goBackXxjsapiAction("xxjsapi://?method=" + method + "&args=" + Uri.encode(args) + "&callback=c1", webView);
        // Runs what the call posted to the main looper, so assertions right after a call see its
        // effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageAddsTitleButtonAndGoesBack() throws Exception {
        MCHybridWebViewActivity activity = open(server.baseUrl() + "/hybrid/merchant/orders");
        WebView webView = activity.findViewById(R.id.mc_hybridWebView);
        call(webView, "ui.title.addActionButton", "{\"text\":\"筛选\",\"tag\":\"f1\",\"callbackId\":\"c2\"}");
        // The added button's text appears in the right-hand area of the title bar.
        assertEquals("筛选", titleText(activity.findViewById(R.id.hybrid_navigation_right)));
        call(webView, "page.back", "{}");
        // page.back on the page the container opened with ends the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageShareButtonOpensTheShareSheet() throws Exception {
        MCHybridWebViewActivity activity = open(server.baseUrl() + "/hybrid/merchant/orders");
        WebView webView = activity.findViewById(R.id.mc_hybridWebView);
        // Adds a button with defaultShare set; clicking it should open the share dialog.
        call(webView, "ui.title.addActionButton", "{\"text\":\"分享\",\"tag\":\"s1\",\"defaultShare\":2}");
        ViewGroup right = activity.findViewById(R.id.hybrid_navigation_right);
        // The new button is the last child of the right-hand area, after any buttons already
        // there.
        right.getChildAt(right.getChildCount() - 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The share dialog is a framework DialogFragment kept under an empty tag; its list is
        // looked up in the dialog's own window, not in the activity.
        androidx.recyclerview.widget.RecyclerView list = ((android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag(""))
                .getDialog().findViewById(R.id.hybrid_tool_share_list);
        // Three rows are expected, one for each share target offered.
        assertEquals(3, list.getChildCount());
    }

    @Test
    public void pageOpensBeforeAnyCookieIsStored() throws Exception {
        // e.g. a push message opens the page before the merchant's cookie was ever stored
        cncn.mochou.hybrid.db.MCHybridSpCache.remove(cncn.mochou.hybrid.db.MCHybridSpCache.COOKIE);
        // The cookie was removed just above, so this page opens with no stored cookie.
        String url = server.baseUrl() + "/hybrid/merchant/orders";
        MCHybridWebViewActivity activity = open(url);
        // The WebView must still have been given the page's address unchanged.
        assertEquals(url, ((WebView) activity.findViewById(R.id.mc_hybridWebView)).getUrl());
    }

    @Test
    public void pageBackWithoutArgsGoesBackOnePage() throws Exception {
        // the page asks to go back with no args at all: one page back, as with {}
        MCHybridWebViewActivity activity = open(server.baseUrl() + "/hybrid/merchant/orders");
        // The link has no args parameter at all; the expected result is the same as with args={}.
        MCHybridUrlFilter.goBackXxjsapiAction("xxjsapi://?method=page.back&callback=c1", activity.findViewById(R.id.mc_hybridWebView));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageStillReachesTheAppAfterAPauseAndResume() throws Exception {
        Intent intent = MCHybridWebViewActivity.getHybridWebViewIntent(org.robolectric.RuntimeEnvironment.getApplication(), server.baseUrl() + "/hybrid/merchant/orders", false);
        // The controller is kept so that lifecycle steps can be driven after setup.
        org.robolectric.android.controller.ActivityController<MCHybridWebViewActivity> page = Robolectric.buildActivity(MCHybridWebViewActivity.class, intent).setup();
        // e.g. a permission prompt over the page: paused and resumed, never stopped
        page.pause().resume();
        // The call comes after pause and resume without stop; the container must still act on it.
        call(page.get().findViewById(R.id.mc_hybridWebView), "ui.title.addActionButton", "{\"text\":\"筛选\",\"tag\":\"f1\",\"callbackId\":\"c2\"}");
        assertEquals("筛选", titleText(page.get().findViewById(R.id.hybrid_navigation_right)));
    }

    @Test
    public void storedListOfObjectsReadsBackAsThoseObjects() {
        ArrayList<cncn.mochou.hybrid.db.MCHybridCookie> cookies = new ArrayList<>();
        // getHybridCookie returns the cookie stored in setUp, so the first element carries uid
        // 10001.
        cookies.add(cncn.mochou.hybrid.db.MCHybridSpCache.getHybridCookie());
        cncn.mochou.hybrid.db.MCHybridSpCache.putArrayList("cookies", cookies);
        // The element class is passed so the items come back typed; the .uid read below would
        // throw a ClassCastException if they came back as some other type.
        ArrayList<cncn.mochou.hybrid.db.MCHybridCookie> read = cncn.mochou.hybrid.db.MCHybridSpCache.getArrayList("cookies", cncn.mochou.hybrid.db.MCHybridCookie.class);
        assertEquals("10001", read.get(0).uid);
    }

    @Test
    public void pageAddsAButtonBesideItsOthersWithKeepOrg() throws Exception {
        MCHybridWebViewActivity activity = open(server.baseUrl() + "/hybrid/merchant/orders");
        WebView webView = activity.findViewById(R.id.mc_hybridWebView);
        call(webView, "ui.title.addActionButton", "{\"text\":\"筛选\",\"tag\":\"f1\"}");
        call(webView, "ui.title.addActionButton", "{\"text\":\"新增\",\"tag\":\"a1\",\"keepOrg\":true}");
        // With keepOrg the first button stays and the new one follows it, so the texts join in
        // that order.
        assertEquals("筛选新增", titleText(activity.findViewById(R.id.hybrid_navigation_right)));
    }

    @Test
    public void shareAfterAnotherPageClosedSharesThisPage() throws Exception {
        String url = server.baseUrl() + "/hybrid/merchant/orders";
        // A second container for the same address plus ?page=2 is built and taken through its
        // whole lifecycle. The share below must still carry this page's address.
        MCHybridWebViewActivity activity = open(url);
        // a page opened from this one is closed
        Robolectric.buildActivity(MCHybridWebViewActivity.class, MCHybridWebViewActivity.getHybridWebViewIntent(
                RuntimeEnvironment.getApplication(), url + "?page=2", false)).setup().pause().stop().destroy();
        call(activity.findViewById(R.id.mc_hybridWebView), "ui.title.addActionButton", "{\"text\":\"分享\",\"tag\":\"s1\",\"defaultShare\":2}");
        ViewGroup right = activity.findViewById(R.id.hybrid_navigation_right);
        // The share button is the last child the call added.
        right.getChildAt(right.getChildCount() - 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        androidx.recyclerview.widget.RecyclerView list = ((android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag(""))
                .getDialog().findViewById(R.id.hybrid_tool_share_list);
        AppRequests app = new AppRequests();
        // Registered only around the click and unregistered in finally, so this subscriber cannot
        // catch events in other tests through the default EventBus.
        EventBus.getDefault().register(app);
        try {
            list.getChildAt(0).performClick();
        } finally {
            EventBus.getDefault().unregister(app);
        }
        // The parameter is JSON with escaped slashes (\/), hence the doubled backslash in the
        // expected fragment; the whole parameter is the failure message.
        assertTrue(app.seen.get(0).getParameter(), app.seen.get(0).getParameter().contains("merchant\\/orders\""));
    }

    /**
     * NATIVE graphics mode makes Robolectric decode bitmaps with real native graphics, so decoding
     * the picked text file behaves as it would on a device.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickedFileThatIsNoPictureUploadsNothing() throws Exception {
        // the page's file input: the user picks a local file that is not a picture
        MCHybridWebViewActivity activity = open(server.baseUrl() + "/hybrid/merchant/orders");
        // A temporary file holding plain text, which is picked below as if it were a picture.
        java.io.File notes = java.io.File.createTempFile("notes", ".txt");
        java.nio.file.Files.write(notes.toPath(), "no picture".getBytes(StandardCharsets.UTF_8));
        // the page asks for a file; the user taps 从相册选择 and picks it in the gallery
        List<Uri[]> received = new ArrayList<>();
        assertTrue(activity.openFileChooserCallBackLollipoPlus(received::add, "image/*"));
        // The chooser shows a popup window; clicking its gallery option must start the picker.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tvXiangCe).performClick();
        // The shadow records the started activity for result instead of launching it, so the test
        // can read the intent and answer it.
        org.robolectric.shadows.ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
        // Runs the main-thread work that handles the result before the answer is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // the page's chooser is answered once, with no picture to upload
        assertEquals(1, received.size());
        // One answer, whose first element is null: the chooser ends without a picture to upload.
        assertNull(received.get(0)[0]);
    }

    @Test
    public void pageAsksForLogInPayOrderAndPlaces() throws Exception {
        MCHybridWebViewActivity activity = open(server.baseUrl() + "/hybrid/merchant/orders");
        WebView webView = activity.findViewById(R.id.mc_hybridWebView);
        AppRequests app = new AppRequests();
        EventBus.getDefault().register(app);
        try {
            // the page's merchant session has expired: it asks the app to log in again
            call(webView, "page.login", "{\"code\":301}");
            // Each call here is expected to post exactly one request, so the list order below
            // follows the call order.
            call(webView, "page.getOrderInfo", "{\"order_id\":\"88\"}");
            call(webView, "page.getScenicLocation", "{\"lat\":\"30.2\",\"lng\":\"120.1\"}");
            call(webView, "page.orderDetail", "{\"id\":\"88\"}");
            call(webView, "location.getLocation", "{}");
            call(webView, "page.share", "{\"title\":\"t\"}");
        } finally {
            EventBus.getDefault().unregister(app);
        }
        // Collects each caught request's action type in arrival order for one array comparison.
        int[] types = new int[app.seen.size()];
        for (int i = 0; i < types.length; i++) types[i] = app.seen.get(i).getActionType();
        // 1 log in, 5 Alipay, 6 scenic-spot map, 7 order detail, 4 send the location, 3 share data
        assertEquals("[1, 5, 6, 7, 4, 3]", java.util.Arrays.toString(types));
        // Index 3 is the fourth call, order detail; its raw args JSON travels in the url field
        // unchanged.
        assertEquals("{\"id\":\"88\"}", app.seen.get(3).getUrl());
        // Identity check: the log-in request carries the very WebView instance that made the call.
        assertTrue(app.seen.get(0).getObjects() == webView);
    }

    @Test
    public void appOpensOrderMapPlaceAndLogInForThePage() throws Exception {
        // a signed-in merchant whose pages are on this machine; the app opens one of them
        MCUser user = new MCUser();
        // A signed-in user whose expiry is an hour ahead, in epoch seconds.
        user.uid = "10001";
        user.session_id = "s1";
        user.expired_at = (int) (System.currentTimeMillis() / 1000 + 3600);
        MCUserManager.getInstance().setUser(user);
        MCMemberInfo.ListBean member = new MCMemberInfo.ListBean();
        member.domain = "127.0.0.1";
        // m_uri points at the local server, so addresses built from it below, such as
        // /order/detail/88, resolve there.
        member.m_uri = server.baseUrl() + "/hybrid/merchant";
        MCUserManager.getInstance().setMemberInfo(member);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // loadUrl makes the host start a container for the page; the started intent is read back
        // and built into a real activity.
        MCWebControllerUtil.getInstance(host).loadUrl(member.m_uri + "/orders", true);
        // getNextStartedActivity removes the intent it returns, so later reads in this test see
        // only what the page's requests start.
        MCHybridWebViewActivity page = Robolectric.buildActivity(MCHybridWebViewActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        WebView webView = page.findViewById(R.id.mc_hybridWebView);

        // order detail: the order's page opens in a new window
        call(webView, "page.orderDetail", "{\"orderNo\":\"88\"}");
        // orderNo 88 is appended to m_uri + "/order/detail/", and the result is passed to a new
        // container under its URL extra.
        assertEquals(member.m_uri + "/order/detail/88", shadowOf(host).getNextStartedActivity().getStringExtra(MCHybridWebViewActivity.URL));
        // the scenic spot: the user picks a map app, which gets the place
        call(webView, "page.getScenicLocation", "{\"data\":{\"name\":\"西湖\",\"latitude\":\"30.25\",\"longitude\":\"120.15\"}}");
        // Picks the second entry (index 1) of the map-app choice dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent map = shadowOf(host).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", map.getPackage());
        // The geo: data starts with the latitude and longitude from the page's data, 30.25 then
        // 120.15, followed by a query.
        assertTrue(map.getDataString(), map.getDataString().startsWith("geo:30.25,120.15?q="));
        // the device's place goes back to the page's callback
        call(webView, "location.getLocation", "{\"callbackId\":\"l1\"}");
        // The answer is loaded back into the WebView as an address holding the callback id l1 and
        // a latitude field; getUrl shows the last one loaded.
        assertTrue(webView.getUrl(), webView.getUrl().contains("l1") && webView.getUrl().contains("latitude"));
        // the page's log-in has expired: the merchant is signed out and sent to the login screen
        call(webView, "page.login", "{\"code\":301}");
        // With code 301 the login screen is started from the host.
        assertEquals(LoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertEquals("登录过期，请重新登录", ShadowToast.getTextOfLatestToast());
        // The signed-in user has been cleared.
        assertNull(MCUserManager.getInstance().getUser());
    }
}
