package net;

import com.pos.core.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.dom4j.DocumentException;

import app.payment.XmlMapParser;

/**
 * Posts a form to the card-payment server (posApp) and reads its XML reply into a map of the
 * top-level elements. The server address comes from the "xunjia.api" setting (the path from
 * AppConfig.serverUrl), so runs go to the server stand-in.
 */
public class HttpClientUtil {
    public static final int SHORT_TIMEOUT = 30 * 1000;
    public static final int LONG_TIMEOUT = 60 * 1000;

    /** Receives the text of a reply (or of a computed value) when it is ready. */
    public interface StringCallback {
        void onString(String string);
    }

    public static String serverUrl() {
        String base = System.getProperty("xunjia.api");
        if (base == null) {
            return AppConfig.serverUrl;
        }
        try {
            return base + new URL(AppConfig.serverUrl).getPath();
        } catch (IOException e) {
            return base;
        }
    }

    public static Map<String, String> postWithShortTimeout(Map<String, String> params)
            throws IOException, DocumentException {
        return parse(post(params, SHORT_TIMEOUT));
    }

    public static Map<String, String> postWithLongTimeout(Map<String, String> params)
            throws IOException, DocumentException {
        return parse(post(params, LONG_TIMEOUT));
    }

    /** The reply's fields; a reply that is not the expected XML is a DocumentException. */
    private static Map<String, String> parse(String reply) throws DocumentException {
        Map<String, String> map = XmlMapParser.parseToMap(reply);
        if (map == null) {
            throw new DocumentException("not an XML reply");
        }
        return map;
    }

    public static String post(Map<String, String> params, int timeout) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl()).openConnection();
        try {
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream os = conn.getOutputStream();
            os.write(body.toString().getBytes("UTF-8"));
            os.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
