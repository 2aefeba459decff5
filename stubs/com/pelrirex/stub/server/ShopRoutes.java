/*
 * Stand-in for the online-shop part of the app's API: the shop's figures, its orders by state, product
 * updates, notes (type "1"), reports ("2") and complaints ("4") with their replies. Tables (seeded from
 * stubs/data): "shop_orders" (owner, oid, oStatus 0 untreated / 1 confirmed / 2 dealt / 3 invalid /
 * 4 cancelled, payStatus "0" unpaid / "1", "11", "21".."24" paid in full / "2", "12" deposit paid, payAmount, createAt,
 * refund "1" asked / "2" agreed / "-1" refused ...), "shop_complaints" (owner, id, type, replys),
 * "shop_product_updates" (owner, date ...), "shop_visits" (owner, day "yesterday"/"before", counts).
 */
package com.pelrirex.stub.server;

import com.pelrirex.xunjia.common.frame.utils.ApiUrls;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static com.pelrirex.stub.server.AccountRoutes.empty;
import static com.pelrirex.stub.server.AccountRoutes.error;
import static com.pelrirex.stub.server.AccountRoutes.ok;
import static com.pelrirex.stub.server.PeerRoutes.currentUid;

final class ShopRoutes {
    static final String ORDERS = "shop_orders", COMPLAINTS = "shop_complaints", UPDATES = "shop_product_updates";
    static final int PAGE_SIZE = 10;

    private ShopRoutes() {
    }

    static void register(ApiServer s) {
        Store st = s.store;
        s.route(ApiUrls.shopStatUrl, req -> stat(st, req));
        s.route(ApiUrls.ORDER_LIST_URL, req -> orders(st, req));
        s.route(ApiUrls.PRODUCT_UPDATE_PATH, req -> {
            String me = currentUid(st, req);
            return empty(me) ? error(-158, "not logged in") : page(st.findAll(UPDATES, "owner", me), req);
        });
        s.route(ApiUrls.COMPLAINT_LIST, req -> complaints(st, req));
        s.route(ApiUrls.complaintDetailPath, req -> {
            Map<String, Object> c = complaint(st, req);
            return c == null ? error(-2, "no such complaint") : ok(c);
        });
        s.route(ApiUrls.complaintReplyPath, req -> reply(st, req));
        s.route(ApiUrls.orderDetail, req -> {
            Map<String, Object> o = order(st, req, "orderid");
            return o == null ? error(-2, "no such order") : ok(java.util.Collections.singletonMap("order", detail(o)));
        });
        s.route(ApiUrls.updateOrderStatus, req -> updateOrder(st, req));
        s.route(ApiUrls.orderRefund, req -> refund(st, req));
    }

    /** A page (param "page", from 0) of the rows: {list, total}. */
    private static Object page(List<Map<String, Object>> rows, ApiServer.Request req) {
        int page;
        try {
            page = empty(req.param("page")) ? 0 : Integer.parseInt(req.param("page").trim());
        } catch (NumberFormatException e) {
            return error(-1, "bad page");
        }
        int from = Math.min(Math.max(page, 0) * PAGE_SIZE, rows.size());
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", new ArrayList<>(rows.subList(from, Math.min(from + PAGE_SIZE, rows.size()))));
        data.put("total", String.valueOf(rows.size()));
        return ok(data);
    }

    private static boolean paid(Map<String, Object> o) {
        return String.valueOf(o.get("payStatus")).matches("1|11|2[1-4]");
    }

    /** The caller's order named by the given parameter, or null. */
    private static Map<String, Object> order(Store st, ApiServer.Request req, String idParam) {
        String me = currentUid(st, req);
        Map<String, Object> o = empty(req.param(idParam)) ? null : st.find(ORDERS, "oid", req.param(idParam).trim());
        return o == null || empty(me) || !me.equals(String.valueOf(o.get("owner"))) ? null : o;
    }

    private static String str(Map<String, Object> o, String key, String fallback) {
        Object v = o.get(key);
        return v == null ? fallback : String.valueOf(v);
    }

    /** An order as the order screen reads it: state, flag (0 cancelled, 2 closed), booker, booked items, payment, refund. */
    private static Map<String, Object> detail(Map<String, Object> o) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("orderid", o.get("oid"));
        d.put("order_type", str(o, "oType", "0"));
        d.put("create_at", str(o, "createAt", ""));
        d.put("deal_time", str(o, "dealTime", ""));
        d.put("order_status", "4".equals(state(o)) ? "0" : state(o));
        d.put("flag", "4".equals(state(o)) ? "0" : "1".equals(o.get("closed")) ? "2" : "1");
        d.put("refund", str(o, "refund", "0"));
        d.put("refund_time", str(o, "refundTime", ""));
        d.put("refund_money", str(o, "refundMoney", ""));
        d.put("refund_title", str(o, "refundTitle", ""));
        d.put("refund_intro", str(o, "refundIntro", ""));
        Map<String, Object> tourist = new LinkedHashMap<>();
        tourist.put("name", str(o, "bookMan", ""));
        tourist.put("phone", str(o, "bookPhone", ""));
        tourist.put("note", str(o, "note", ""));
        d.put("tourist_info", tourist);
        List<Map<String, Object>> items = new ArrayList<>();
        String[][] rows = {{"产品", "title"}, {"出游日期", "tripDate"}, {"人数", "bookCount"}};
        for (String[] r : rows) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("name", r[0]);
            item.put("value", str(o, r[1], ""));
            items.add(item);
        }
        d.put("order_info", items);
        Map<String, Object> pay = new LinkedHashMap<>();
        pay.put("sum", str(o, "payAmount", "0"));
        pay.put("deposit", str(o, "deposit", "0"));
        pay.put("status", str(o, "payStatus", "0"));
        d.put("payment_info", pay);
        return d;
    }

    /**
     * The shop's handling of an order: new_order_status 1 confirmed (with new_pay_status: paid), 2 dealt, 3 invalid;
     * new_totalmoney changes the price. -2 no such order, -3 cancelled or closed, -4 not from that state, -5 bad amount.
     */
    private static Object updateOrder(Store st, ApiServer.Request req) {
        Map<String, Object> o = order(st, req, "order_id");
        if (o == null) return error(-2, "no such order");
        String to = String.valueOf(req.param("new_order_status")).trim(), from = state(o);
        if ("4".equals(from) || "1".equals(o.get("closed"))) return error(-3, "order cancelled or closed");
        boolean allowed = "1".equals(to) ? "0".equals(from) || "1".equals(from)
                : "2".equals(to) ? "1".equals(from) : "3".equals(to) && ("0".equals(from) || "1".equals(from)) && !paid(o);
        if (!allowed) return error(-4, "order can't go from " + from + " to " + to);
        String money = req.param("new_totalmoney");
        if (!empty(money) && !money.trim().matches("\\d+(\\.\\d{1,2})?")) return error(-5, "bad amount");
        if (!empty(money)) o.put("payAmount", money.trim());
        if (!empty(req.param("new_pay_status"))) o.put("payStatus", req.param("new_pay_status").trim());
        if ("0".equals(from) && "1".equals(to)) o.put("dealTime", String.valueOf(AccountRoutes.nowSeconds()));
        o.put("oStatus", to);
        return ok(null);
    }

    /** todo 1 agrees to the refund asked (status 2: all was refunded, the order closes), -1 refuses; -2 no such order, -3 none asked. */
    private static Object refund(Store st, ApiServer.Request req) {
        Map<String, Object> o = order(st, req, "order_id");
        if (o == null) return error(-2, "no such order");
        if (!"1".equals(o.get("refund"))) return error(-3, "no refund asked");
        String todo = String.valueOf(req.param("todo")).trim();
        if (!"1".equals(todo) && !"-1".equals(todo)) return error(-1, "bad todo");
        o.put("refund", "1".equals(todo) ? "2" : "-1");
        boolean all = "1".equals(todo) && Double.parseDouble(str(o, "refundMoney", "0")) >= Double.parseDouble(str(o, "payAmount", "0"));
        if (all) o.put("closed", "1");
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("status", all ? "2" : "1");
        r.put("msg", "ok");
        return r;
    }

    private static String state(Map<String, Object> o) {
        return String.valueOf(o.get("oStatus"));
    }

    /** status -1 all (flag 2: closed, i.e. invalid or cancelled), 5 paid, else that order state. */
    private static Object orders(Store st, ApiServer.Request req) {
        String me = currentUid(st, req);
        if (empty(me)) return error(-158, "not logged in");
        String status = empty(req.param("status")) ? "-1" : req.param("status").trim();
        boolean closed = "2".equals(req.param("flag"));
        Predicate<Map<String, Object>> keep = "5".equals(status) ? ShopRoutes::paid
                : !"-1".equals(status) ? o -> status.equals(state(o))
                : closed ? o -> "3".equals(state(o)) || "4".equals(state(o)) : o -> true;
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> o : st.findAll(ORDERS, "owner", me)) if (keep.test(o)) rows.add(o);
        rows.sort((a, b) -> String.valueOf(b.get("createAt")).compareTo(String.valueOf(a.get("createAt"))));
        return page(rows, req);
    }

    private static boolean replied(Map<String, Object> c) {
        return c.get("replys") instanceof List && !((List<?>) c.get("replys")).isEmpty();
    }

    /** type 1 notes, 2 reports, 4 complaints, 6 reports and complaints together; newest first. */
    private static Object complaints(Store st, ApiServer.Request req) {
        String me = currentUid(st, req);
        if (empty(me)) return error(-158, "not logged in");
        String type = empty(req.param("type")) ? "" : req.param("type").trim();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> c : st.findAll(COMPLAINTS, "owner", me)) {
            String t = String.valueOf(c.get("type"));
            if (!(type.equals(t) || "6".equals(type) && ("2".equals(t) || "4".equals(t)))) continue;
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", c.get("id"));
            row.put("type", t);
            row.put("product", c.get("product"));
            row.put("msg", c.get("content"));
            row.put("createAt", c.get("createAt"));
            row.put("hasReply", replied(c) ? "1" : "0");
            rows.add(row);
        }
        rows.sort((a, b) -> String.valueOf(b.get("createAt")).compareTo(String.valueOf(a.get("createAt"))));
        return page(rows, req);
    }

    /** The caller's complaint named by id (any type given is not needed to find it), or null. */
    private static Map<String, Object> complaint(Store st, ApiServer.Request req) {
        String me = currentUid(st, req);
        Map<String, Object> c = empty(req.param("id")) ? null : st.find(COMPLAINTS, "id", req.param("id").trim());
        return c == null || empty(me) || !me.equals(String.valueOf(c.get("owner"))) ? null : c;
    }

    /** -1 empty reply, -2 no such complaint of mine, -3 a report or complaint past its reply date. */
    @SuppressWarnings("unchecked")
    private static Object reply(Store st, ApiServer.Request req) {
        String text = req.param("reply");
        if (empty(text)) return error(-1, "reply empty");
        Map<String, Object> c = complaint(st, req);
        if (c == null) return error(-2, "no such complaint");
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String expire = String.valueOf(c.get("expireDate"));
        if (!empty(expire) && !"null".equals(expire) && expire.compareTo(today) < 0) return error(-3, "reply date passed");
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        r.put("poster", "商家");
        r.put("content", text.trim());
        synchronized (st) {
            if (!(c.get("replys") instanceof List)) c.put("replys", new ArrayList<>());
            ((List<Object>) c.get("replys")).add(r);
            c.put("status", "1");
        }
        return ok(r);
    }

    /** The shop's counts (open orders, paid, cancelled, unanswered notes and complaints, updates) and visits. */
    private static Object stat(Store st, ApiServer.Request req) {
        String me = currentUid(st, req);
        if (empty(me)) return error(-158, "not logged in");
        int undeal = 0, paid = 0, canceled = 0, notes = 0, complaints = 0;
        for (Map<String, Object> o : st.findAll(ORDERS, "owner", me)) {
            if ("0".equals(state(o))) undeal++;
            if (paid(o)) paid++;
            if ("4".equals(state(o))) canceled++;
        }
        for (Map<String, Object> c : st.findAll(COMPLAINTS, "owner", me)) {
            if (replied(c)) continue;
            if ("1".equals(String.valueOf(c.get("type")))) notes++;
            else complaints++;
        }
        Map<String, Object> shop = new LinkedHashMap<>();
        shop.put("undeal", String.valueOf(undeal));
        shop.put("paid", String.valueOf(paid));
        shop.put("canceled", String.valueOf(canceled));
        shop.put("note", String.valueOf(notes));
        shop.put("productUpdate", String.valueOf(st.findAll(UPDATES, "owner", me).size()));
        shop.put("complaint", String.valueOf(complaints));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("shop", shop);
        data.put("yesterday", visits(st, me, "yesterday"));
        if ("true".equals(req.param("before"))) data.put("before", visits(st, me, "before"));
        return ok(data);
    }

    /** Views and visitors of the day, and the paid amount of the orders made that day. */
    private static Map<String, Object> visits(Store st, String me, String day) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("viewCount", "0");
        out.put("vistorCount", "0");
        for (Map<String, Object> v : st.findAll("shop_visits", "owner", me)) {
            if (!day.equals(v.get("day"))) continue;
            out.put("viewCount", String.valueOf(v.get("viewCount")));
            out.put("vistorCount", String.valueOf(v.get("vistorCount")));
        }
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - ("yesterday".equals(day) ? 1 : 2) * 86400000L));
        double amount = 0;
        for (Map<String, Object> o : st.findAll(ORDERS, "owner", me))
            if (paid(o) && String.valueOf(o.get("createAt")).startsWith(date)) amount += Double.parseDouble(String.valueOf(o.get("payAmount")));
        out.put("tradeAmount", String.format("%.2f", amount));
        return out;
    }
}
