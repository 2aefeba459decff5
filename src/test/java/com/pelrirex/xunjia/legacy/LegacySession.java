package com.pelrirex.xunjia.legacy;

import com.pelrirex.stub.server.ApiServer;
import com.pelrirex.xunjia.common.account.User;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.UserSession;

import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The signed-in state the older (v1) screens start from: the stand-in's session cookie (as the
 * program's login leaves it) and the session user.
 */
public final class LegacySession {
    private LegacySession() {
    }

    public static void signIn(String name, String uid) throws Exception {
        com.pelrirex.xunjia.common.app.StartTest.endEarlierProcess();
        ApiServer server = ApiServer.start();
        // the application may have read the URLs before the stand-in set its address
        ApiUrls.init();
        // a fresh cookie jar: only this sign-in's session goes with the screens' calls, not one left by an earlier test
        CookieHandler.setDefault(new CookieManager());
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + ApiUrls.LOGIN).openConnection();
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            os.write(("user=" + name + "&pass=123456").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
        User user = new User();
        user.uid = uid;
        UserSession.setUser(user);
    }

    /** Lets background answers come back and the screens' delayed steps run (the clock moves on), until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
