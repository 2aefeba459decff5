/*
 * Runs one HTTP GET per call of get on a new background thread, reads the whole body as UTF-8 and
 * passes it through convert to get a String, JSONObject or JSONArray. The result and an
 * HttpHeaders built from the status are posted through a main-looper Handler, so onResponse runs
 * on the main thread, also after a failure.
 */
package com.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.http.callback.HttpHeaders;
import com.http.callback.HttpRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Small asynchronous HTTP GET client: the request runs on its own thread, the callback on the main
 * thread. The body is handed over as a String, JSONObject or JSONArray, as the caller asks.
 */
public class HttpClient2 {
    /**
     * 30 000 ms, applied separately to connecting and to reading.
     */
    private static final int TIMEOUT = 30 * 1000;

    private final Context context;
    /**
     * Bound to the main looper, so posted callbacks run on the UI thread whichever thread posts
     * them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public HttpClient2(Context context) {
        this.context = context;
    }

    public <T> void get(final String url, final Class<T> type, final HttpRequest<T> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Defaults for a failure before any status is read: code -101 stays, while the
                // catch below replaces the text with the exception message.
                int code = -101;
                String message = "network error";
                T result = null;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    code = conn.getResponseCode();
                    message = conn.getResponseMessage();
                    // Only a 200 body is read; any other status leaves result null but passes its
                    // real code and message.
                    if (code == HttpURLConnection.HTTP_OK) {
                        result = convert(readAll(conn.getInputStream()), type);
                    }
                } catch (Exception e) {
                    // A JSON parse failure after a 200 also lands here, so the callback gets code
                    // 200, a null response and the parser's message; String.valueOf turns a null
                    // message into "null".
                    message = String.valueOf(e.getMessage());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                // Final copy needed for capture by the anonymous Runnable.
                final T response = result;
                final HttpHeaders headers = new HttpHeaders(code, message);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(url, response, headers);
                    }
                });
            }
        }).start();
    }

    @SuppressWarnings("unchecked")
    private static <T> T convert(String body, Class<T> type) throws Exception {
        // The Class is compared exactly, so only these two JSON types are parsed.
        if (type == JSONObject.class) {
            return (T) new JSONObject(body);
        } else if (type == JSONArray.class) {
            return (T) new JSONArray(body);
        }
        return (T) body;
    }

    private static String readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // read returns -1 at end of stream, which ends the loop.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
