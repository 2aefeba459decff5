/*
 * Opens CommonWebViewActivity on pages of the ApiServer started by login(DISTRIBUTOR) in setUp,
 * whose baseUrl every test prefixes. Robolectric's web view records loaded URLs without rendering
 * them. fetch() therefore gets a page's HTML over HttpURLConnection, href() pulls a link out of it
 * by element id, and tap() hands that link to the WebViewClient as a tap in the page would. The
 * app's reaction is read from the next started activity, the latest toast or dialog, or answer(),
 * which returns the last javascript: URL the app loaded into the page.
 */
package com.pelrirex.xunjia.common.frame.ui.webview;

import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelrirex.stub.server.ApiServer;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.appcenter.touristcircle.NewsActivity;
import com.pelrirex.xunjia.common.frame.share.SharePlatformActivity;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.message.MessageChatAcitivty;
import com.pelrirex.xunjia.common.peer.contacts.SearchContactsActivity;
import com.pelrirex.youmengsharelib.ShareInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A web function opened with auto-login, its app links, and the JS bridge answering the page. */
@RunWith(RobolectricTestRunner.class)
public class WebFunctionTest {
    /**
     * Set in setUp before each test, so every test uses the address of the server that login
     * started.
     */
    private String base;

    @Before
    public void setUp() throws Exception {
        ApiServer server = login(DISTRIBUTOR);
        base = server.baseUrl();
    }

    @Test
    public void autoLoginOpensPageAndAppLinkOpensNativeScreen() throws Exception {
        CommonWebViewActivity web = open(base + "/m/index?menu=finance");
        WebView view = web.findViewById(R.id.webview);
        // Opening with createIntent's true flag first sends the view to the AUTO_LOGIN address;
        // that URL, once it is the last one loaded, is kept as the signed login link.
        waitFor(() -> String.valueOf(shadowOf(view).getLastLoadedUrl()).startsWith(base + ApiUrls.AUTO_LOGIN));
        String signed = shadowOf(view).getLastLoadedUrl();
        // the web view follows the signed login link: the server accepts the app's signature
        String[] login = fetch(signed, null);
        assertTrue(login[0], login[0].contains("登录成功") && login[0].contains("张经理"));
        String[] page = fetch(base + "/m/index?menu=finance", login[1]);
        assertTrue(page[0], page[0].contains("张经理"));
        // a forged signature is refused
        assertTrue(fetch(signed.replaceFirst("token=[0-9a-f]+", "token=0"), null)[0].contains("签名错误"));
        // the page's xxxlt:// link opens the native screen
        tap(view, href(page[0], "search"));
        // getNextStartedActivity takes the intent off Robolectric's queue, so each later check
        // sees only activities started after it.
        assertEquals(SearchContactsActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bridgeAnswersWhatThePageAsks() throws Exception {
        String url = base + "/m/line/detail";
        CommonWebViewActivity web = open(url);
        WebView view = web.findViewById(R.id.webview);
        // Idling 600 ms lets delayed loading run before waiting for the URL to be the last one
        // loaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor(() -> url.equals(shadowOf(view).getLastLoadedUrl()));
        // The same page is fetched directly because the view holds no HTML; every link tapped
        // below comes from this copy.
        String page = fetch(url, null)[0];

        tap(view, href(page, "setTitle"));
        assertTrue(screen(web).contains("/m/line/detail"));
        tap(view, href(page, "toast"));
        assertEquals("你好", ShadowToast.getTextOfLatestToast());

        tap(view, href(page, "share"));
        Intent share = shadowOf(web).getNextStartedActivity();
        assertEquals(SharePlatformActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("/m/share", ((ShareInfo) share.getSerializableExtra("key_share_data")).getUrl());
        // Runs the work the share call posted, after which the bridge must have answered the
        // page's callback JS_CB_1 with an errno field.
        idle();
        assertTrue(answer(view), answer(view).contains("JS_CB_1") && answer(view).contains("errno"));

        // An alert with two actions; tapping "删除" must answer callback JS_CB_2 with that action's
        // tag, del.
        String dialog = "{\"style\":\"alert\",\"title\":\"删除线路?\",\"callbackId\":\"JS_CB_2\",\"actions\":"
                + "[{\"title\":\"删除\",\"tag\":\"del\",\"style\":\"destructive\"},{\"title\":\"算了\",\"tag\":\"no\",\"style\":\"cancel\"}]}";
        // The JSON is URL-encoded into the args parameter so its quotes, commas and braces stay
        // inside one query value.
        tap(view, "xxjsapi://_?method=ui.dialog.show&args=" + URLEncoder.encode(dialog, "UTF-8"));
        idle();
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(texts(root).contains("删除线路?"));
        // withText returns null when no view shows that text, so a missing button ends the test
        // with a NullPointerException here.
        withText(root, "删除").performClick();
        idle();
        assertTrue(answer(view), answer(view).contains("JS_CB_2") && answer(view).contains("del"));

        // the page opens its next page in a new web screen, and its news link opens the news
        tap(view, href(page, "open"));
        Intent next = shadowOf(web).getNextStartedActivity();
        assertEquals(CommonWebViewActivity.class.getName(), next.getComponent().getClassName());
        // The new web screen gets base plus /m/detail as its URL extra.
        assertEquals(base + "/m/detail", next.getStringExtra(CommonWebViewActivity.EXTRA_URL));
        tap(view, href(page, "news"));
        assertEquals(NewsActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        tap(view, href(page, "call")); // a tel: link dials its number
        assertEquals("tel:4008001234", shadowOf(web).getNextStartedActivity().getDataString());
    }

    @Test
    public void bridgeCallWithoutArgsGoesBack() throws Exception {
        CommonWebViewActivity web = open(base + "/m/line/detail");
        // a call that needs no arguments comes without the args parameter
        tap(web.findViewById(R.id.webview), "xxjsapi://_?method=page.back");
        assertTrue(web.isFinishing());
    }

    @Test
    public void pageShareDataWithQueryLinkOpensShare() throws Exception {
        CommonWebViewActivity web = open(base + "/m/line/detail");
        // the page answers page.getShareData; its link carries a query of two parameters
        String data = "{\"responseData\":{\"code\":0,\"data\":{\"shareEntity\":{\"title\":\"线路\",\"content\":\"好线路\","
                + "\"imgUrl\":\"\",\"url\":\"" + base + "/m/line/detail?id=1&from=app\"}}}}";
        // The data is URL-encoded, so the & inside the share url does not split the bridge query;
        // the ShareInfo url must keep both id and from.
        tap(web.findViewById(R.id.webview), "xxjsapi://_?method=JAVA_CB_1&args=" + URLEncoder.encode(data, "UTF-8"));
        Intent share = shadowOf(web).getNextStartedActivity();
        assertEquals(SharePlatformActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(base + "/m/line/detail?id=1&from=app", ((ShareInfo) share.getSerializableExtra("key_share_data")).getUrl());
    }

    @Test
    public void chatLinkWithoutUserDataOpensChat() throws Exception {
        CommonWebViewActivity web = open(base + "/m/line/detail");
        // a chat link whose extra names only the edit type
        tap(web.findViewById(R.id.webview), "xxxlt://im/conversation?uid=20002&name=" + URLEncoder.encode("李经理", "UTF-8")
                + "&extra=" + URLEncoder.encode("{\"type\":\"default\"}", "UTF-8"));
        Intent chat = shadowOf(web).getNextStartedActivity();
        assertEquals(MessageChatAcitivty.class.getName(), chat.getComponent().getClassName());
        // Only uid is needed to open the chat; the extra names no user data beyond its type.
        assertEquals("20002", chat.getStringExtra("chat_object_id"));
    }

    /**
     * createIntent's true flag is the auto-login setting, and setup() takes the activity through
     * create, start and resume.
     */
    private static CommonWebViewActivity open(String url) {
        Intent intent = CommonWebViewActivity.createIntent(RuntimeEnvironment.getApplication(), url, true);
        return Robolectric.buildActivity(CommonWebViewActivity.class, intent).setup().get();
    }

    /** The page taps a link: the web view asks its client whether the app takes it. */
    @SuppressWarnings("deprecation")
    private static void tap(WebView view, String url) {
        // The return value is ignored; each test checks the effect through Robolectric instead.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    /** The last call the app made into the page's script. */
    private static String answer(WebView view) {
        String js = shadowOf(view).getLastLoadedUrl();
        // Fails with the loaded URL as message when the last load was not a call into the page's
        // handler.
        assertTrue(js, js.startsWith("javascript:XXJS._handleMessageFromNative"));
        return js;
    }

    private static String href(String html, String id) {
        // The id attribute must come right before href, one space apart. Entities are decoded with
        // &amp; last, so "&amp;quot;" becomes "&quot;" and not a quote.
        Matcher m = Pattern.compile("id=\"" + id + "\" href=\"([^\"]*)\"").matcher(html);
        assertTrue(id + " in " + html, m.find());
        return m.group(1).replace("&quot;", "\"").replace("&lt;", "<").replace("&amp;", "&");
    }

    /**
     * Searches depth first and returns the first TextView whose text equals the given text, or
     * null when none does.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** Fetches a page as the web view would: [body, session cookie set by the server]. */
    private static String[] fetch(String url, String cookie) throws Exception {
        // Responses of 400 and above are read from the error stream, so a refused page's body can
        // still be checked for its text. Only the name=value part before the first ';' of
        // Set-Cookie is returned, e.g. "SID=abc; Path=/" gives "SID=abc".
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0; ) out.write(b);
        String set = c.getHeaderField("Set-Cookie");
        return new String[] {out.toString("UTF-8"), set == null ? null : set.split(";")[0]};
    }
}
