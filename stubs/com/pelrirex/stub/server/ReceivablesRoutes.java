/*
 * The receivables (gdc) server of the stand-in: one form-post endpoint, /memberw/app/Dispatcher.do,
 * that dispatches on the field "service" and answers {code, msg, data} (code 1 = success), as
 * com.pelrirex.gdc.network.ApiErrors reads it. The receivables screens are opened with the host
 * app's sign-in, its user info (JSON; uch_auth is the host's session cookie): sync_login turns it
 * into a receivables session (accessToken, sent back as a query parameter with every later call;
 * an unknown one gets -106, after which the app refreshes its login with refresh_login, signed
 * md5(authenUserId + time + sessionSecret)). Real-name status is the account's auth_flag.
 * get_sweepCode first opens an order (busOrderId) for the amount and pay type, then, asked again
 * with that id, gives the code to show; the code leads to the pay stand-in /memberw/pay/<busOrderId>,
 * which answers the order's state: unpaid, as nobody pays.
 */
package com.pelrirex.stub.server;

import org.json.JSONObject;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class ReceivablesRoutes {
    static final String PATH = "/memberw/app/Dispatcher.do";
    static final String PAY_PATH = "/memberw/pay/";
    private static final List<String> PAY_TYPES = Arrays.asList("0001", "0002", "0003", "0004");

    private ReceivablesRoutes() {
    }

    static void register(ApiServer s) {
        s.route(PATH, req -> handle(s, req));
        s.route(PAY_PATH, req -> {
            Map<String, Object> order = s.store.find("gdc_orders", "busOrderId", req.path.substring(PAY_PATH.length()));
            return order == null ? reply(20004, "订单不存在", null) : reply(1, "", status(order));
        });
    }

    private static Map<String, Object> handle(ApiServer s, ApiServer.Request req) throws Exception {
        Store store = s.store;
        String service = String.valueOf(req.param("service"));
        if ("sync_login".equals(service)) {
            String hostToken = hostToken(req.param("token"));
            Map<String, Object> user = store.sessionUser(hostToken);
            return user == null ? reply(-101, "登录已失效，请重新登录", null) : reply(1, "", login(s, store, user, hostToken, null));
        }
        if ("refresh_login".equals(service)) {
            Map<String, Object> session = store.find("gdc_sessions", "authenTicket", req.param("authenTicket"));
            String time = req.param("timestamp");
            if (session == null || time == null
                    || !md5(session.get("authenUserId") + time + session.get("sessionSecret")).equals(req.param("signature"))) {
                return reply(-101, "登录已失效，请重新登录", null);
            }
            Map<String, Object> user = store.sessionUser(String.valueOf(session.get("hostToken")));
            return user == null ? reply(-101, "登录已失效，请重新登录", null)
                    : reply(1, "", login(s, store, user, String.valueOf(session.get("hostToken")), session));
        }
        Map<String, Object> session = store.find("gdc_sessions", "accessToken", req.param("accessToken"));
        if (session == null) {
            return reply(-106, "登录已过期", null);
        }
        switch (service) {
            case "get_real_auth": {
                Map<String, Object> auth = new LinkedHashMap<>();
                auth.put("authState", "1".equals(String.valueOf(session.get("authFlag"))) ? 1 : 0);
                return reply(1, "", auth);
            }
            case "get_sweepCode":
                return sweepCode(s, session, req);
            case "get_order_msg": {
                Map<String, Object> order = store.find("gdc_orders", "busOrderId", req.param("busOrderId"));
                return order == null ? reply(20004, "订单不存在", null) : reply(1, "", orderMessage(s, order));
            }
            default:
                return reply(20000, "未知的服务：" + service, null);
        }
    }

    /** The host session in the token, the host's user info (JSON): its uch_auth is the session cookie, URL-encoded. */
    private static String hostToken(String userInfo) {
        try {
            return URLDecoder.decode(new JSONObject(userInfo).getString("uch_auth"), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /** A new receivables session for the host user; a refresh replaces the old one. */
    private static Map<String, Object> login(ApiServer s, Store store, Map<String, Object> user, String hostToken, Map<String, Object> old) {
        if (old != null) {
            store.delete("gdc_sessions", "accessToken", old.get("accessToken"));
        }
        Map<String, Object> session = new LinkedHashMap<>();
        session.put("accessToken", store.openSession(user));
        session.put("authenUserId", String.valueOf(user.get("uid")));
        session.put("sessionSecret", store.openSession(user));
        session.put("authenTicket", store.openSession(user));
        session.put("hostToken", hostToken);
        session.put("authFlag", user.get("auth_flag"));
        store.insert("gdc_sessions", session);
        Map<String, Object> info = new LinkedHashMap<>();
        for (String k : new String[]{"accessToken", "authenUserId", "sessionSecret", "authenTicket"}) {
            info.put(k, session.get(k));
        }
        info.put("tipUrl", s.baseUrl() + "/memberw/tip");
        info.put("paySuccessUrl", s.baseUrl() + "/memberw/success");
        return info;
    }

    /** Without an order id: opens the order; with one: the code to show for it. */
    private static Map<String, Object> sweepCode(ApiServer s, Map<String, Object> session, ApiServer.Request req) {
        double money;
        try {
            money = Double.parseDouble(String.valueOf(req.param("money")));
        } catch (NumberFormatException e) {
            money = 0;
        }
        String type = req.param("type");
        if (money <= 0 || money >= 1000000) {
            return reply(20002, "收款金额不正确", null);
        }
        if (!PAY_TYPES.contains(type)) {
            return reply(20003, "不支持的支付方式", null);
        }
        String orderId = req.param("busOrderId");
        Map<String, Object> order;
        if (orderId == null || orderId.isEmpty()) {
            order = new LinkedHashMap<>();
            order.put("busOrderId", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + s.store.table("gdc_orders").size());
            order.put("authenUserId", session.get("authenUserId"));
            order.put("money", money);
            order.put("type", type);
            order.put("state", "unpaid");
            order.put("busOrderDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            s.store.insert("gdc_orders", order);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("busOrderId", order.get("busOrderId"));
            return reply(1, String.valueOf(order.get("id")), data);
        }
        order = s.store.find("gdc_orders", "busOrderId", orderId);
        if (order == null || !String.valueOf(session.get("authenUserId")).equals(order.get("authenUserId"))) {
            return reply(20004, "订单不存在", null);
        }
        if (money != ((Number) order.get("money")).doubleValue() || !type.equals(order.get("type"))) {
            return reply(20002, "收款金额不正确", null);
        }
        String payUrl = s.baseUrl() + PAY_PATH + orderId;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("busOrderId", orderId);
        data.put("payCode", payUrl);
        data.put("payRecord", s.baseUrl() + "/memberw/record/" + orderId);
        data.put("shareUrl", payUrl);
        data.put("warnHint", "请核对金额后再让付款人扫码");
        return reply(1, String.valueOf(order.get("id")), data);
    }

    private static Map<String, Object> orderMessage(ApiServer s, Map<String, Object> order) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("merName", "叮咚收款");
        data.put("busOrderDate", order.get("busOrderDate"));
        data.put("goodsName", "收款");
        data.put("money", order.get("money"));
        data.put("orderUrl", s.baseUrl() + PAY_PATH + order.get("busOrderId"));
        return data;
    }

    private static Map<String, Object> status(Map<String, Object> order) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("busOrderId", order.get("busOrderId"));
        data.put("state", order.get("state"));
        data.put("paid", "paid".equals(order.get("state")));
        return data;
    }

    private static Map<String, Object> reply(int code, String msg, Object data) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", code);
        r.put("msg", msg);
        r.put("data", data);
        return r;
    }

    private static String md5(String text) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, d));
    }
}
