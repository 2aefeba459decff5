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
 * the status too); a status of -1 or below is a business error, anything else is success.
 */
public class HttpRequest {

    /** Where the outcome of a request goes. */
    public interface Sink {
        void deliverSuccess(String json);

        void deliverHttpError(int httpCode);

        void deliverStatusError(int status);

        void deliverParseError(Exception e);

        void deliverNoNetwork();
    }

    /**
     * The request callback. Screens override one method of each of the five outcomes under the
     * name they use: success (String), HTTP error (int), business status error (int), parse
     * error (Exception) and no network (no argument).
     */
    public abstract static class HttpCallback implements Sink {
        /** Names of the int outcomes, those for an HTTP error before those for a status error. */
        private static final List<String> INT_ORDER = Arrays.asList("serviceError", "onServiceError",
                "onHttpError", "onServerError", "onStatusError", "onRequestFailed", "requestFailed",
                "onStatusCode", "onSuccessCode", "onAutoLoginRetry", "onFailure", "onStart", "onProgress",
                "onCancel", "onParseError", "onError", "onFail", "onErrorCode", "onCodeError",
                "onResultError", "onResultCode", "onAutoLoginError", "onResponseError", "responseError");
        private static final int FIRST_STATUS_NAME = INT_ORDER.indexOf("onError");

        public final void deliverSuccess(String json) {
            onSuccess(json);
            onResponseSuccess(json);
            responseSuccessed(json);
            responseSuccess(json);
            onResponse(json);
            onTokenReceived(json);
        }

        public final void deliverHttpError(int httpCode) {
            dispatchInt(0, httpCode);
        }

        public final void deliverStatusError(int status) {
            dispatchInt(1, status);
        }

        public final void deliverParseError(Exception e) {
            onResolveDataError(e);
            resolveDataError(e);
            onException(e);
            onDataError(e);
            onParseError(e);
            onResolveError(e);
            onFailure(e);
            onAutoLoginException(e);
        }

        public final void deliverNoNetwork() {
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
            onError();
            onCancelled();
            onComplete();
            onFinish();
            onStart();
            onCancel();
            onRequestFinished();
            onRequestStart();
            onAutoLoginCanceled();
        }

        /** role 0: HTTP error, role 1: status error; given to the int method the subclass wrote. */
        private void dispatchInt(int role, int value) {
            List<String> names = new ArrayList<String>();
            for (Class<?> c = getClass(); c != null && c != HttpCallback.class; c = c.getSuperclass()) {
                for (Method m : c.getDeclaredMethods()) {
                    Class<?>[] p = m.getParameterTypes();
                    if (p.length == 1 && p[0] == int.class && INT_ORDER.contains(m.getName())
                            && !names.contains(m.getName())) {
                        names.add(m.getName());
                    }
                }
            }
            java.util.Collections.sort(names, new java.util.Comparator<String>() {
                @Override
                public int compare(String a, String b) {
                    return INT_ORDER.indexOf(a) - INT_ORDER.indexOf(b);
                }
            });
            String name = null;
            if (names.size() >= 2) {
                name = names.get(role);
            } else if (names.size() == 1) {
                boolean isStatusName = INT_ORDER.indexOf(names.get(0)) >= FIRST_STATUS_NAME;
                if (isStatusName == (role == 1)) {
                    name = names.get(0);
                }
            }
            if (name != null) {
                callInt(name, value);
            }
        }

        private void callInt(String name, int v) {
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
                case "onAutoLoginError": onAutoLoginError(v); break;
                case "onResponseError": onResponseError(v); break;
                case "responseError": responseError(v); break;
                default: break;
            }
        }

        // success
        public void onSuccess(String json) {}
        public void onResponseSuccess(String json) {}
        public void responseSuccessed(String json) {}
        public void responseSuccess(String json) {}
        public void onResponse(String json) {}
        public void onTokenReceived(String json) {}

        // HTTP error / status error (int)
        public void serviceError(int code) {}
        public void responseError(int code) {}
        public void onServiceError(int code) {}
        public void onHttpError(int code) {}
        public void onServerError(int code) {}
        public void onStatusError(int code) {}
        public void onRequestFailed(int code) {}
        public void requestFailed(int code) {}
        public void onStatusCode(int code) {}
        public void onSuccessCode(int code) {}
        public void onAutoLoginRetry(int code) {}
        public void onFailure(int code) {}
        public void onStart(int code) {}
        public void onProgress(int code) {}
        public void onCancel(int code) {}
        public void onParseError(int code) {}
        public void onError(int code) {}
        public void onFail(int code) {}
        public void onErrorCode(int code) {}
        public void onCodeError(int code) {}
        public void onResultError(int code) {}
        public void onResultCode(int code) {}
        public void onAutoLoginError(int code) {}
        public void onResponseError(int code) {}

        // parse error
        public void onResolveDataError(Exception e) {}
        public void resolveDataError(Exception e) {}
        public void onException(Exception e) {}
        public void onDataError(Exception e) {}
        public void onParseError(Exception e) {}
        public void onResolveError(Exception e) {}
        public void onFailure(Exception e) {}
        public void onAutoLoginException(Exception e) {}

        // no network
        public void onNoNetwork() {}
        public void noNetWorkError() {}
        public void onNoNetworkError() {}
        public void onNetworkError() {}
        public void onNoNetWork() {}
        public void networkError() {}
        public void noNetworkError() {}
        public void onNetworkUnavailable() {}
        public void onNoNetWorkError() {}
        public void onNoResponse() {}
        public void onError() {}
        public void onCancelled() {}
        public void onComplete() {}
        public void onFinish() {}
        public void onStart() {}
        public void onCancel() {}
        public void onRequestFinished() {}
        public void onRequestStart() {}
        public void onAutoLoginCanceled() {}
    }

    /** The same callback under its shorter name. */
    public abstract static class Callback extends HttpCallback {
    }

    /** Turns an ApiRequestHelper.ApiCallback into a Sink. */
    public static Sink sinkOf(final ApiRequestHelper.ApiCallback cb) {
        return new Sink() {
            public void deliverSuccess(String json) { if (cb != null) cb.onSuccess(json); }
            public void deliverHttpError(int httpCode) { if (cb != null) cb.onServiceError(httpCode); }
            public void deliverStatusError(int status) { if (cb != null) cb.onBusinessError(status); }
            public void deliverParseError(Exception e) { if (cb != null) cb.onParseError(e); }
            public void deliverNoNetwork() { if (cb != null) cb.onNoNetwork(); }
        };
    }

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final List<Future<?>> RUNNING = new CopyOnWriteArrayList<Future<?>>();

    /** Listener told on the main thread just before the outcome is given to the sink. */
    public interface DoneListener {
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
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(30000);
                    if (params != null) {
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        OutputStream out = conn.getOutputStream();
                        out.write(encode(params).getBytes("UTF-8"));
                        out.close();
                    }
                    code = conn.getResponseCode();
                    InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
                    body = in == null ? "" : read(in);
                    conn.disconnect();
                } catch (IOException e) {
                    AppUtils.logDebug("HttpRequest", "io error " + e);
                    post(done, new Runnable() {
                        public void run() {
                            if (sink != null) sink.deliverNoNetwork();
                        }
                    });
                    return;
                }
                deliver(code, body, sink, needDecode, done);
            }
        });
        RUNNING.add(f);
    }

    private static void deliver(final int code, final String body, final Sink sink,
                                final boolean needDecode, DoneListener done) {
        post(done, new Runnable() {
            public void run() {
                if (sink == null) {
                    return;
                }
                if (code != 200) {
                    sink.deliverHttpError(code);
                    return;
                }
                String text = body;
                if (needDecode) {
                    try {
                        text = CryptoUtil.decrypt(body);
                    } catch (Exception e) {
                        text = body;
                    }
                }
                int status = -1;
                JSONObject obj;
                try {
                    obj = new JSONObject(text);
                    if (obj.has("status")) {
                        status = obj.getInt("status");
                    }
                    if (obj.has("code")) {
                        status = obj.getInt("code");
                    }
                } catch (JSONException e) {
                    sink.deliverParseError(e);
                    return;
                }
                if (status > -1) {
                    sink.deliverSuccess(obj.toString());
                } else {
                    sink.deliverStatusError(status);
                }
            }
        });
    }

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
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        in.close();
        return bos.toString("UTF-8");
    }

    /** Cancels every request still running. */
    public static void cancelAll() {
        for (Future<?> f : RUNNING) {
            f.cancel(true);
        }
        RUNNING.clear();
    }

    public static void cancelAll(Object tag) {
        cancelAll();
    }

    /** No image cache is kept by the HTTP layer; nothing to clear. */
    public static void clearImageCache() {
    }
}
