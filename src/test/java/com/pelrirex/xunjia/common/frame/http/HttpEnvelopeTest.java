/*
 * Checks which HttpCallback method LoadingDialog.request reaches for each kind of answer from the
 * local API server, and what the screen then shows for the error cases. Outcome records the one
 * callback that ran as a tagged string. send waits for that string, then lets the main looper run
 * so any dialog or toast is drawn before screen() reads it. ApiServer.start and ApiUrls.init run
 * before any request because every address is built from ApiUrls fields.
 */
package com.pelrirex.xunjia.common.frame.http;

import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.pelrirex.stub.server.ApiServer;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The HTTP layer's envelope rules, through LoadingDialog, with what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class HttpEnvelopeTest {

    /** What the screen's callback heard. */
    static class Outcome implements HttpRequest.HttpCallback {
        /**
         * Stays null until one callback runs; send waits on it turning non-null, and each callback
         * overwrites it with its own prefix.
         */
        String heard;
        public void onSuccess(String json) { heard = "ok " + json; }
        public void serviceError(int code) { heard = "http " + code; }
        public void responseError(int status) { heard = "status " + status; }
        public void onParseError(Exception e) { heard = "parse"; }
        public void onNoNetwork() { heard = "no network"; }
    }

    @Test
    public void successStatusErrorHttpErrorParseErrorAndNoNetwork() throws Exception {
        ApiServer.start();
        ApiUrls.init();
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();

        // The service-time call answers a JSON body whose status is 1, which counts as success and
        // passes the raw JSON to onSuccess.
        assertTrue(send(screen, ApiUrls.baseUrl + ApiUrls.serviceTimePath, null).startsWith("ok {\"status\":1"));
        Map<String, String> unknown = new HashMap<>();
        unknown.put("uid", "99999");
        // The server knows no user 99999, so auto-login answers status -1; that reaches
        // responseError with the status, not onSuccess.
        assertEquals("status -1", send(screen, ApiUrls.HOST + ApiUrls.AUTO_LOGIN_TOKEN, unknown));
        // An unknown path answers HTTP 404, which reaches serviceError with the code; the screen
        // shows the code in brackets just before the service-error text.
        assertEquals("http 404", send(screen, ApiUrls.baseUrl + "/api/no_such_api", null));
        assertTrue(screen(screen).contains("(404)" + string(R.string.error_service)));
        // /m/index answers with a body that is not the JSON envelope, so onParseError runs and the
        // screen shows the parse-error text.
        assertEquals("parse", send(screen, ApiUrls.baseUrl + "/m/index", null));
        assertTrue(screen(screen).contains(string(R.string.error_resolve_data)));
        // the server cannot be reached
        assertEquals("no network", send(screen, "http://127.0.0.1:1/api/service_time", null));
        // the phone is offline: no request, the screen says so
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network the request ends in onNoNetwork, the same callback as the
        // unreachable port above, and here the screen also shows the no-network text.
        assertEquals("no network", send(screen, ApiUrls.baseUrl + ApiUrls.serviceTimePath, null));
        assertTrue(screen(screen).contains(string(R.string.error_nonetwork)));
    }

    private static String send(Activity screen, String url, Map<String, String> params) throws Exception {
        Outcome outcome = new Outcome();
        new LoadingDialog(screen).request(url, params, outcome, false, false);
        waitFor(() -> outcome.heard != null);
        // The callback runs before the UI work posted alongside it, so the looper is drained
        // before the caller inspects the screen.
        idle();
        return outcome.heard;
    }
}
