package com.pelrirex.xunjia.common.purchase;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrirex.stub.server.ApiServer;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.account.LoginActivity;
import com.pelrirex.xunjia.common.frame.utils.UserSession;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Shared steps of the purchase and air-ticket screen tests: the stand-in, log-in through LoginActivity, waiting, screen texts. */
public final class TradeTestSupport {
    public static final String DISTRIBUTOR = "lvxingshe", SUPPLIER = "gongyingshang";

    private TradeTestSupport() {
    }

    /** Starts the stand-in and logs in through the app's login screen, as the user would. */
    public static ApiServer login(String name) throws Exception {
        com.pelrirex.xunjia.common.app.StartTest.endEarlierProcess();
        ApiServer server = ApiServer.start();
        java.net.CookieHandler.setDefault(new java.net.CookieManager()); // a fresh cookie jar: no web session of an earlier test
        // the app (MyApplication) may have read its base URLs before the stand-in set them
        com.pelrirex.xunjia.common.frame.utils.ApiUrls.init();
        com.pelrirex.xunjia.common.frame.utils.ApiConfig.init();
        // statistics off, as the app keeps them for its test accounts: the umeng SDK's bytecode fails the JVM's verifier
        com.pelrirex.xunjia.common.frame.loading.AppPrefs.setConfigBoolean(RuntimeEnvironment.getApplication(), false, "stat");
        UserSession.user = null;
        UserSession.setInterval("-158"); // nor a time offset: statics outlive a test in Robolectric's sandbox, stored settings don't
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etUsername)).setText(name);
        ((EditText) login.findViewById(R.id.etPassword)).setText("123456");
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> UserSession.user != null);
        // the server-time offset that signed requests need, fetched as the app does when it is unknown
        if ("-158".equals(UserSession.sessionStatus)) {
            com.pelrirex.xunjia.common.frame.utils.AppUtils.handleInvalidSession(login);
            waitFor(() -> !"-158".equals(UserSession.sessionStatus));
        }
        idle();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ; // the login's own next screen
        return server;
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Lets pending background answers come back. */
    public static void idle() throws InterruptedException {
        for (int i = 0; i < 6; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets the screen's delayed steps run (the clock moves on 0.6 s), then the background answers come back. */
    public static void later() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        idle();
    }

    /** Opens the screen that the given screen started last, as Android would. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        shadowOf(Looper.getMainLooper()).idle(); // screens are often started from a posted message
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no screen opened from " + from.getClass().getSimpleName(), intent != null);
        assertTrue("opened " + intent.getComponent().getClassName(), expected.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** All texts the screen (or the shown dialogs) show, joined. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    public static String screen(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle(); // alert bars (crouton) are added by a posted message
        return texts(activity.getWindow().getDecorView());
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) sb.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), sb);
    }

    /** Whether the screen comes to show the text: alert bars queue behind the one shown (3 s each). */
    public static boolean alertShows(Activity activity, String text) throws InterruptedException {
        for (int i = 0; i < 200 && !screen(activity).contains(text); i++) { // the answer may still be on its way
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        return screen(activity).contains(text);
    }

    /** Clicks the view showing the given text (or its clickable parent), as the user taps it. */
    public static void clickText(View root, String text) {
        View v = find(root, text);
        assertTrue("no view shows " + text, v != null);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }

    /** Clicks a button of the dialog shown last. */
    public static void clickDialog(String text) {
        clickText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /** The shown text view with the text, or null. */
    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View f = find(((ViewGroup) view).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    /**
     * Plays the browser's part for the page that the WebView loaded from the stand-in: the page's title, the calls that
     * the page's script makes on the app's JS bridge (each with its JSON text argument), then "page finished", as a
     * WebView runs them.
     */
    public static void showPage(android.webkit.WebView web, String bridgeName) throws Exception {
        String url = shadowOf(web).getLastLoadedUrl();
        String html;
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            html = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
        java.util.regex.Matcher title = java.util.regex.Pattern.compile("<title>(.*?)</title>").matcher(html);
        if (title.find() && shadowOf(web).getWebChromeClient() != null)
            shadowOf(web).getWebChromeClient().onReceivedTitle(web, title.group(1));
        Object bridge = shadowOf(web).getJavascriptInterface(bridgeName);
        java.util.regex.Matcher call = java.util.regex.Pattern.compile(bridgeName + "\\.(\\w+)\\((\"(?:[^\"\\\\]|\\\\.)*\")\\)").matcher(html);
        while (call.find())
            bridge.getClass().getMethod(call.group(1), String.class).invoke(bridge, new com.google.gson.Gson().fromJson(call.group(2), String.class));
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        idle();
    }

    /**
     * A stand-in page (path) in PurchaseMain opened signed in ("needLogin"): the web view signs in first (the auto-login
     * link opens the web session), then loads the page, which then knows its viewer.
     */
    public static PurchaseMain openSignedIn(ApiServer server, String path) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PurchaseMain.class).putExtra("needLogin", true)
                .putExtra("mUrl", server.baseUrl() + path).putExtra("mOpenNewPage", false);
        PurchaseMain page = Robolectric.buildActivity(PurchaseMain.class, intent).setup().get();
        android.webkit.WebView web = page.findViewById(R.id.apm_webview_load);
        waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains(com.pelrirex.xunjia.common.frame.utils.ApiUrls.AUTO_LOGIN_PATH));
        showPage(web, "JsWriteApp"); // the signed link opens the web session
        web.loadUrl(server.baseUrl() + path); // where the sign-in page sends the web view
        showPage(web, "JsWriteApp");
        return page;
    }

    /** The line page as a scan result or a list row opens it. */
    public static PurchaseMain openLine(ApiServer server, String id) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PurchaseMain.class)
                .putExtra("mUrl", server.baseUrl() + "/xianlu/info/" + id).putExtra("serializable", id);
        PurchaseMain page = Robolectric.buildActivity(PurchaseMain.class, intent).setup().get();
        showPage(page.findViewById(R.id.apm_webview_load), "JsWriteApp");
        return page;
    }

    /** The texts of all rows of a list (its adapter's views, header rows included). */
    public static String rows(android.widget.ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            collect(list.getAdapter().getView(i, null, list), sb);
        return sb.toString();
    }

    /** The list of a pull-to-refresh list view. */
    public static android.widget.ListView list(Activity activity, int id) {
        return ((com.handmark.pulltorefresh.library.PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
    }

    /** A new search form: the app keeps the last search's cities and airline (a static) across tests. */
    public static void resetFlightSearch() {
        FlightSearchState search = FlightSearchState.getInstance();
        search.setFromCity(null);
        search.setToCity(null);
        search.setAirline(null);
        search.setOneWay(true);
    }

    public static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
