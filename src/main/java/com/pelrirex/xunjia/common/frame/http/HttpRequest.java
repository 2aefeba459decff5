/*
 * Runs each HTTP request on one of four shared worker threads, as a GET when params is null and
 * otherwise as a URL-encoded form POST, then hands the outcome back on the main thread through a
 * Handler. There the DoneListener, if any, runs first, then one Sink method: HTTP error for any
 * code but 200, no network for an IOException, parse error for unreadable JSON, else success or
 * status error by the envelope's status. HttpCallback is a Sink whose defaults fan each outcome
 * out to many no-op hooks, routing int outcomes by reflection to the int methods a subclass
 * declares. Started futures sit in a shared list so cancelAll can cancel them.
 */
package com.pelrirex.xunjia.common.frame.http;

import android.os.Handler;
import android.os.Looper;

import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.CryptoUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's HTTP call: GET when params is null, otherwise a form POST; the answer comes back on
 * the main thread. Reply envelope: {"status": n, "msg": "...", "data": ...} ("code" is read as
 * the status too); a status of 0, 20 or below 0 is a business error that the screens handle by its
 * code (0: the phone is not verified yet, 20: no account for the phone, negative codes); 1 and the
 * other positive ones (11: the balance is too low to pay) are success.
 */
public class HttpRequest {

    static {
        // the session cookie that log-in sets goes back with the later calls
        if (CookieHandler.getDefault() == null) CookieHandler.setDefault(new CookieManager());
    }

    /** Where the outcome of a request goes. */
    public interface Sink {
        /**
         * Called only for an HTTP 200 whose envelope status is above 0 and not 20; it gets the
         * parsed object turned back into a string, not the raw or decrypted text.
         */
        void deliverSuccess(String json);

        /**
         * Called for every response code other than 200, such as 404 or 201; the body is not
         * passed on.
         */
        void deliverHttpError(int httpCode);

        /**
         * Called for a 200 with status 0, 20 or below 0; -1 arrives when the object has neither a
         * status nor a code key.
         */
        void deliverStatusError(int status);

        /**
         * Called when the body, decrypted or not, is not a JSON object or its status or code value
         * cannot be read as an int.
         */
        void deliverParseError(Exception e);

        /**
         * Called when connecting, writing or reading threw an IOException, which includes connect
         * and read timeouts.
         */
        void deliverNoNetwork();
    }

    /**
     * The request callback. Screens override one method of each of the five outcomes under the
     * name they use: success (String), HTTP error (int), business status error (int), parse
     * error (Exception) and no network (no argument). Of the two int methods a screen writes, the
     * one earlier in INT_ORDER gets the HTTP error.
     */
    public interface HttpCallback extends Sink {
        /** Names of the int outcomes, those for an HTTP error before those for a status error. */
        List<String> INT_ORDER = Arrays.asList("serviceError", "onServiceError",
                "onHttpError", "onServerError", "onCodeError", "onStatusError", "onRequestFailed", "requestFailed",
                "onStatusCode", "onSuccessCode", "onAutoLoginRetry", "onFailure", "onStart", "onProgress",
                "onCancel", "onParseError", "onError", "onFail", "onErrorCode",
                "onResultError", "onResultCode", "onEmpty", "onAutoLoginError", "onResponseError", "responseError");
        /**
         * Index 16; when a screen declares only one int method, a name at or after this index
         * counts as a status name, so a lone onErrorCode gets status errors while a lone
         * onStatusError (index 5) gets only HTTP errors.
         */
        int FIRST_STATUS_NAME = INT_ORDER.indexOf("onError");

        /**
         * Calls every success name in turn; the defaults do nothing, so only the overrides act,
         * and a screen that overrides two of them has both run with the same text.
         */
        default void deliverSuccess(String json) {
            onSuccess(json);
            onResponseSuccess(json);
            responseSuccessed(json);
            responseSuccess(json);
            onResponse(json);
            onTokenReceived(json);
        }

        /**
         * Role 0: goes to the first declared int method in INT_ORDER, or to a lone one that sits
         * before onError.
         */
        default void deliverHttpError(int httpCode) {
            dispatchInt(0, httpCode);
        }

        /**
         * Role 1: goes to the second declared int method, or to a lone one at or after onError;
         * with neither, the status is dropped.
         */
        default void deliverStatusError(int status) {
            dispatchInt(1, status);
        }

        /**
         * Every parse-error name is called; onParseError(Exception) and onFailure(Exception) are
         * separate from the int overloads of the same names, which only dispatchInt reaches.
         */
        default void deliverParseError(Exception e) {
            onResolveDataError(e);
            resolveDataError(e);
            onException(e);
            onDataError(e);
            onParseError(e);
            onResolveError(e);
            onFailure(e);
            onAutoLoginException(e);
        }

        /**
         * Only the no-network outcome calls these names, so hooks such as onError(), onComplete(),
         * onFinish() or onRequestStart() run only when a request fails at the network level, never
         * after a success or another error.
         */
        default void deliverNoNetwork() {
            onNoNetwork();
            noNetWorkError();
            onNoNetworkError();
            onNetworkError();
            onNoNetWork();
            networkError();
            noNetworkError();
            onNetworkUnavailable();
            onNoNetWorkError();
            onNoResponse();
            onNoResult();
            onError();
            onCancelled();
            onComplete();
            onFinish();
            onCancel();
            onRequestFinished();
            onRequestStart();
            onAutoLoginCanceled();
        }

        /** role 0: HTTP error, role 1: status error; given to the int method the subclass wrote. */
        default void dispatchInt(int role, int value) {
            // Collects one-int-parameter methods declared on the runtime class and its
            // superclasses, stopping before Object; interface defaults are not declared there, so
            // only methods a screen actually wrote are found, and a name overridden at two levels
            // is kept once.
            List<String> names = new ArrayList<String>();
            for (Class<?> c = getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Method m : c.getDeclaredMethods()) {
                    Class<?>[] p = m.getParameterTypes();
                    if (p.length == 1 && p[0] == int.class && INT_ORDER.contains(m.getName())
                            && !names.contains(m.getName())) {
                        names.add(m.getName());
                    }
                }
            }
            // Orders the names by their place in INT_ORDER. Example: a screen overriding
            // onErrorCode (18) and onServiceError (1) gets [onServiceError, onErrorCode], so an
            // HTTP 500 goes to onServiceError(500) and a status 0 to onErrorCode(0).
            java.util.Collections.sort(names, new java.util.Comparator<String>() {
                @Override
                public int compare(String a, String b) {
                    return INT_ORDER.indexOf(a) - INT_ORDER.indexOf(b);
                }
            });
            String name = null;
            // With three or more names only the first two are used; the rest never receive a
            // value.
            if (names.size() >= 2) {
                name = names.get(role);
            } else if (names.size() == 1) {
                boolean isStatusName = INT_ORDER.indexOf(names.get(0)) >= FIRST_STATUS_NAME;
                // A lone name is used only when its kind matches the role, so the other outcome is
                // dropped; with no names nothing is called.
                if (isStatusName == (role == 1)) {
                    name = names.get(0);
                }
            }
            if (name != null) {
                callInt(name, value);
            }
        }

        /**
         * Maps a name back to its interface method so the call dispatches virtually to the
         * screen's override; every INT_ORDER name has a case, so dispatchInt never reaches the
         * default branch.
         */
        default void callInt(String name, int v) {
            switch (name) {
                case "serviceError": serviceError(v); break;
                case "onServiceError": onServiceError(v); break;
                case "onHttpError": onHttpError(v); break;
                case "onServerError": onServerError(v); break;
                case "onStatusError": onStatusError(v); break;
                case "onRequestFailed": onRequestFailed(v); break;
                case "requestFailed": requestFailed(v); break;
                case "onStatusCode": onStatusCode(v); break;
                case "onSuccessCode": onSuccessCode(v); break;
                case "onAutoLoginRetry": onAutoLoginRetry(v); break;
                case "onFailure": onFailure(v); break;
                case "onStart": onStart(v); break;
                case "onProgress": onProgress(v); break;
                case "onCancel": onCancel(v); break;
                case "onParseError": onParseError(v); break;
                case "onError": onError(v); break;
                case "onFail": onFail(v); break;
                case "onErrorCode": onErrorCode(v); break;
                case "onCodeError": onCodeError(v); break;
                case "onResultError": onResultError(v); break;
                case "onResultCode": onResultCode(v); break;
                case "onEmpty": onEmpty(v); break;
                case "onAutoLoginError": onAutoLoginError(v); break;
                case "onResponseError": onResponseError(v); break;
                case "responseError": responseError(v); break;
                default: break;
            }
        }

        // success
        default void onSuccess(String json) {}
        default void onResponseSuccess(String json) {}
        default void responseSuccessed(String json) {}
        default void responseSuccess(String json) {}
        default void onResponse(String json) {}
        default void onTokenReceived(String json) {}

        // HTTP error / status error (int)
        default void serviceError(int code) {}
        default void responseError(int code) {}
        default void onServiceError(int code) {}
        default void onHttpError(int code) {}
        default void onServerError(int code) {}
        default void onStatusError(int code) {}
        default void onRequestFailed(int code) {}
        default void requestFailed(int code) {}
        default void onStatusCode(int code) {}
        default void onSuccessCode(int code) {}
        default void onAutoLoginRetry(int code) {}
        default void onFailure(int code) {}
        default void onStart(int code) {}
        default void onProgress(int code) {}
        default void onCancel(int code) {}
        default void onParseError(int code) {}
        default void onError(int code) {}
        default void onFail(int code) {}
        default void onErrorCode(int code) {}
        default void onCodeError(int code) {}
        default void onResultError(int code) {}
        default void onResultCode(int code) {}
        default void onEmpty(int code) {}
        default void onAutoLoginError(int code) {}
        default void onResponseError(int code) {}

        // parse error
        default void onResolveDataError(Exception e) {}
        default void resolveDataError(Exception e) {}
        default void onException(Exception e) {}
        default void onDataError(Exception e) {}
        default void onParseError(Exception e) {}
        default void onResolveError(Exception e) {}
        default void onFailure(Exception e) {}
        default void onAutoLoginException(Exception e) {}

        // no network
        default void onNoNetwork() {}
        default void noNetWorkError() {}
        default void onNoNetworkError() {}
        default void onNetworkError() {}
        default void onNoNetWork() {}
        default void networkError() {}
        default void noNetworkError() {}
        default void onNetworkUnavailable() {}
        default void onNoNetWorkError() {}
        default void onNoResponse() {}
        default void onNoResult() {}
        default void onError() {}
        default void onCancelled() {}
        default void onComplete() {}
        default void onFinish() {}
        default void onCancel() {}
        default void onRequestFinished() {}
        default void onRequestStart() {}
        // (no onStart(): the Activities that implement this interface have their own onStart)
        default void onAutoLoginCanceled() {}
    }

    /** The same callback under its shorter name. */
    public interface Callback extends HttpCallback {
    }

    /** Turns an ApiRequestHelper.ApiCallback into a Sink. */
    public static Sink sinkOf(final ApiRequestHelper.ApiCallback cb) {
        // A null callback yields a sink that ignores every outcome; each outcome maps to exactly
        // one ApiCallback method.
        return new Sink() {
            public void deliverSuccess(String json) { if (cb != null) cb.onSuccess(json); }
            public void deliverHttpError(int httpCode) { if (cb != null) cb.onServiceError(httpCode); }
            public void deliverStatusError(int status) { if (cb != null) cb.onBusinessError(status); }
            public void deliverParseError(Exception e) { if (cb != null) cb.onParseError(e); }
            public void deliverNoNetwork() { if (cb != null) cb.onNoNetwork(); }
        };
    }

    /**
     * Four shared threads serve all requests; when all four are busy, later sends wait in the
     * executor's queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4);
    /**
     * Posts outcomes to the main looper so sinks and listeners may touch views.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so send can remove finished futures while iterating it and cancelAll can walk
     * it at the same time.
     */
    private static final List<Future<?>> RUNNING = new CopyOnWriteArrayList<Future<?>>();

    /** Listener told on the main thread just before the outcome is given to the sink. */
    public interface DoneListener {
        /**
         * Runs on the main thread before the sink's method for every outcome, even when the sink
         * is null.
         */
        void onDone();
    }

    /**
     * Sends the request on a worker thread. params null → GET, otherwise POST of the params as a
     * form. needDecode: the body is run through CryptoUtil.decrypt first (kept raw if that fails).
     */
    public static void send(final String url, final Map<String, ?> params, final Sink sink,
                            final boolean needDecode, final DoneListener done) {
        AppUtils.logDebug("HttpRequest", "url = " + url + " params = " + params);
        Future<?> f = EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                int code;
                String body;
                HttpURLConnection conn = null;
                try {
                    // A URL that cannot be parsed throws MalformedURLException, an IOException, so
                    // it is reported as no network.
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    // 15 s to connect and 30 s to read; a timeout is a SocketTimeoutException and
                    // ends in deliverNoNetwork.
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(30000);
                    // An empty but non-null map still makes a POST, with an empty body.
                    if (params != null) {
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        OutputStream out = conn.getOutputStream();
                        try {
                            // encode URL-encodes keys and values as UTF-8, matching the charset in
                            // the header.
                            out.write(encode(params).getBytes("UTF-8"));
                        } finally {
                            out.close();
                        }
                    }
                    code = conn.getResponseCode();
                    // From 400 up the body comes from the error stream, which may be null; the
                    // body is read for any code, but deliver only uses it for 200.
                    InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
                    body = in == null ? "" : read(in);
                } catch (IOException e) {
                    AppUtils.logDebug("HttpRequest", "io error " + e);
                    // On an I/O failure no code or body is delivered; the return skips deliver so
                    // the sink hears of the request only once.
                    post(done, new Runnable() {
                        public void run() {
                            if (sink != null) sink.deliverNoNetwork();
                        }
                    });
                    return;
                } finally {
                    // Runs before deliver, after the body has been fully read into a string.
                    if (conn != null) conn.disconnect();
                }
                deliver(code, body, sink, needDecode, done);
            }
        });
        // Finished futures are pruned before the new one is added, so the list does not grow with
        // every send.
        for (Future<?> g : RUNNING) {
            if (g.isDone()) RUNNING.remove(g);
        }
        RUNNING.add(f);
    }

    private static void deliver(final int code, final String body, final Sink sink,
                                final boolean needDecode, DoneListener done) {
        post(done, new Runnable() {
            public void run() {
                // With no sink, the DoneListener has still run in post before this returns.
                if (sink == null) {
                    return;
                }
                // Only 200 counts as a reply; a 201 or 204 goes to deliverHttpError as well.
                if (code != 200) {
                    sink.deliverHttpError(code);
                    return;
                }
                String text = body;
                // If decryption throws, the raw body is parsed instead, so a plain reply still
                // works with needDecode on.
                if (needDecode) {
                    try {
                        text = CryptoUtil.decrypt(body);
                    } catch (Exception e) {
                        text = body;
                    }
                }
                // -1 is kept when neither key exists, which makes such a reply a status error.
                int status = -1;
                JSONObject obj;
                try {
                    obj = new JSONObject(text);
                    if (obj.has("status")) {
                        status = obj.getInt("status");
                    }
                    // Read after status, so when both keys are present code wins:
                    // {"status":1,"code":0} gives 0 and a status error.
                    if (obj.has("code")) {
                        status = obj.getInt("code");
                    }
                } catch (JSONException e) {
                    sink.deliverParseError(e);
                    return;
                }
                // Example: status 1 or 11 goes to deliverSuccess; 0, 20 or -1 go to
                // deliverStatusError.
                if (status > 0 && status != 20) {
                    sink.deliverSuccess(obj.toString());
                } else {
                    sink.deliverStatusError(status);
                }
            }
        });
    }

    /**
     * Both steps run in one main-thread message with the DoneListener first, so it always comes
     * before the outcome.
     */
    private static void post(final DoneListener done, final Runnable r) {
        MAIN.post(new Runnable() {
            public void run() {
                if (done != null) {
                    done.onDone();
                }
                r.run();
            }
        });
    }

    static String encode(Map<String, ?> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        Iterator<? extends Map.Entry<String, ?>> it = params.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, ?> e = it.next();
            // Null keys are skipped and null values become an empty string; URLEncoder turns
            // spaces into '+', so {name=a b, x=null} gives name=a+b&x=, with pairs in the map's
            // iteration order.
            if (e.getKey() == null) continue;
            if (sb.length() > 0) sb.append('&');
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : String.valueOf(e.getValue()), "UTF-8"));
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        try {
            // Loops until read returns -1 (0 only comes back for an empty buffer) and decodes all
            // bytes at once as UTF-8, so a multibyte character split across two reads stays whole.
            while ((n = in.read(buf)) > 0) {
                bos.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        return bos.toString("UTF-8");
    }

    /** Cancels every request still running. */
    public static void cancelAll() {
        // cancel(true) interrupts running workers; a task still in the queue never starts, so its
        // sink and DoneListener are never called.
        for (Future<?> f : RUNNING) {
            f.cancel(true);
        }
        // The list is emptied either way, so a later cancelAll no longer reaches these futures.
        RUNNING.clear();
    }

    public static void cancelAll(Object tag) {
        // The tag is ignored; every request is cancelled, not just those of one screen.
        cancelAll();
    }

    /** No image cache is kept by the HTTP layer; nothing to clear. */
    public static void clearImageCache() {
    }
}
