/*
 * Stand-in for the app's HTTP API server, which can't be had: a small working server on localhost
 * (the JDK's com.sun.net.httpserver). Each part registers the routes of its jobs in ApiServer's
 * constructor; the routes keep their data in the in-memory Store, seeded from stubs/data/*.json.
 * The app reads its base URL from the system property "xunjia.api" (see ApiUrls), which start() sets.
 */
package com.pelrirex.stub.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class ApiServer {
    public static final String BASE_PROPERTY = "xunjia.api";
    private static ApiServer running;

    public final Store store = new Store();
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final HttpServer http;
    private final Gson gson = new Gson();

    public interface Handler {
        /** Returns a String (sent as it is) or any object (sent as JSON). */
        Object handle(Request request) throws Exception;
    }

    /** Starts the server once per class loader, on the port given by "xunjia.stub.port" (0 = any free port). */
    public static synchronized ApiServer start() throws IOException {
        if (running == null) {
            running = new ApiServer(Integer.getInteger("xunjia.stub.port", 0));
            System.setProperty(BASE_PROPERTY, running.baseUrl());
            // the application (started before the test) may have read the URLs already: re-read them
            com.pelrirex.xunjia.common.frame.utils.ApiUrls.init();
        } else if (!running.baseUrl().equals(System.getProperty(BASE_PROPERTY))) {
            // another class loader's server set the address since: this class loader's app calls its own server
            System.setProperty(BASE_PROPERTY, running.baseUrl());
            com.pelrirex.xunjia.common.frame.utils.ApiUrls.init();
        }
        com.pelrirex.stub.pos.PaymentHost.start(running.store); // this class loader's payment host, too
        ChatServer.start(running.store); // and chat server
        return running;
    }

    private ApiServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-stand-in");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        // each part's routes
        CoreRoutes.register(this);
        PosRoutes.register(this);
        WebRoutes.register(this);
        AirTicketRoutes.register(this);
        PurchaseRoutes.register(this);
        AccountRoutes.register(this);
        WorkbenchRoutes.register(this);
        NewsRoutes.register(this);
        MessageRoutes.register(this);
        PeerRoutes.register(this);
        MineRoutes.register(this);
        V3Routes.register(this);
        V3ScreenRoutes.register(this);
        V3PeerCertRoutes.register(this);
        ShopRoutes.register(this);
        LegacyRoutes.register(this);
        ReceivablesRoutes.register(this);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** A path ending in '/' serves every path below it; otherwise the path must match exactly. */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    Handler find(String path) {
        Handler h = routes.get(path);
        String best = null;
        for (String p : routes.keySet()) {
            if (h == null && p.endsWith("/") && path.startsWith(p) && (best == null || p.length() > best.length())) best = p;
        }
        return h != null ? h : best == null ? null : routes.get(best);
    }

    private void serve(HttpExchange ex) throws IOException {
        byte[] out;
        int status = 200;
        try {
            Request req = new Request(ex, readAll(ex.getRequestBody()));
            Handler h = find(req.path);
            if (h == null) {
                status = 404;
                out = ("no route " + req.path).getBytes(StandardCharsets.UTF_8);
            } else {
                Object result = h.handle(req);
                String text = result instanceof String ? (String) result : gson.toJson(result);
                out = result instanceof byte[] ? (byte[]) result : text.getBytes(StandardCharsets.UTF_8); // images
                ex.getResponseHeaders().add("Content-Type", req.contentType);
                for (Map.Entry<String, String> c : req.setCookies.entrySet())
                    ex.getResponseHeaders().add("Set-Cookie", c.getKey() + "=" + c.getValue() + "; Path=/");
            }
        } catch (Exception e) {
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bos.write(buf, 0, n);
        return bos.toByteArray();
    }

    /** One request: its path, its parameters (query and url-encoded form together), body, headers and cookies. */
    public static final class Request {
        public final String method;
        public final String path;
        public final byte[] body;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> cookies = new LinkedHashMap<>();
        final Map<String, String> setCookies = new LinkedHashMap<>();
        private final HttpExchange exchange;
        /** The response's content type; a route may change it (e.g. to text/html for a page). */
        public String contentType = "application/json; charset=utf-8";

        Request(HttpExchange ex, byte[] body) {
            this.exchange = ex;
            this.method = ex.getRequestMethod();
            this.path = ex.getRequestURI().getPath();
            this.body = body;
            parse(ex.getRequestURI().getRawQuery());
            String type = header("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded"))
                parse(new String(body, StandardCharsets.UTF_8));
            String cookie = header("Cookie");
            if (cookie != null) {
                for (String c : cookie.split(";\\s*")) {
                    int eq = c.indexOf('=');
                    if (eq > 0) cookies.put(c.substring(0, eq), c.substring(eq + 1));
                }
            }
        }

        private void parse(String raw) {
            if (raw == null || raw.isEmpty()) return;
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }

        public String param(String name) {
            return params.get(name);
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public void setCookie(String name, String value) {
            setCookies.put(name, value);
        }
    }
}
