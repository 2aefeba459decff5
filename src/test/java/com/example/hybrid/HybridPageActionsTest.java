package com.example.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.hybrid.core.HybridUrlFilter;
import com.example.hybrid.ui.HybridWebViewActivity;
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
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** P11: a page of the stand-in opened in the app's web container calls the app (title, toast) through xxjsapi links. */
@RunWith(RobolectricTestRunner.class)
public class HybridPageActionsTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        // as the application does at start
        com.example.hybrid.db.HybridSpCache.init(org.robolectric.RuntimeEnvironment.getApplication());
        // what the app stores for the web pages when the user is logged in (WebControllerUtil)
        com.example.hybrid.db.HybridPublicData user = new com.example.hybrid.db.HybridPublicData();
        user.uid = "10001";
        user.userAgent = "xunjia";
        user.acceptLanguage = "gbk";
        com.example.hybrid.db.HybridSpCache.putUserInfo(user);
    }

    /** The xxjsapi:// links the page's script navigates to, in order. */
    static List<String> pageCalls(String pageUrl) throws Exception {
        try (InputStream in = new URL(pageUrl).openStream()) {
            String html = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
            List<String> links = new ArrayList<>();
            Matcher m = Pattern.compile("location\\.href='(xxjsapi://[^']*)'").matcher(html);
            while (m.find()) links.add(m.group(1));
            return links;
        }
    }

    static String titleText(ViewGroup titleLayout) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < titleLayout.getChildCount(); i++)
            if (titleLayout.getChildAt(i) instanceof TextView) sb.append(((TextView) titleLayout.getChildAt(i)).getText());
        return sb.toString();
    }

    @Test
    public void pageSetsTitleAndShowsToast() throws Exception {
        String url = server.baseUrl() + "/hybrid/p11/orders";
        Intent intent = HybridWebViewActivity.getHybridWebViewIntent(
                org.robolectric.RuntimeEnvironment.getApplication(), url, false);
        HybridWebViewActivity activity = Robolectric.buildActivity(HybridWebViewActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.hybridWebView);

        List<String> calls = pageCalls(url);
        assertEquals(2, calls.size());
        for (String call : calls) HybridUrlFilter.goBackXxjsapiAction(call, webView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals("orders", ShadowToast.getTextOfLatestToast());
        assertEquals("orders", titleText(activity.findViewById(R.id.hybrid_navigation_middle)));

        // a method the app does not know is ignored
        ShadowToast.reset();
        assertTrue(HybridUrlFilter.goBackXxjsapiAction("xxjsapi://?method=no.such.method&args={}&callback=t3", webView));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
