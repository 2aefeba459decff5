/*
 * Stand-in for the purchase part of the app's API (line market, line pages, collect, sign, shelve,
 * line orders, pay, cancel, rate, credit-cancel and refund applications), which can't be had.
 * Lines and suppliers are the rows of "purchase_products" / "purchase_suppliers" (seeded from
 * stubs/data), accounts' money is "purchase_wallets"; what the app creates is kept in
 * "purchase_orders", "purchase_collections", "purchase_signs" and "purchase_shelves".
 * The user of a call is its "uid" parameter (an account of the "accounts" table).
 */
package com.pelrirex.stub.server;

import static com.pelrirex.stub.server.AccountRoutes.error;
import static com.pelrirex.stub.server.AccountRoutes.ok;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class PurchaseRoutes {
    /** Order statuses as the order screens read them. */
    static final int ORDER_SUBMITTED = 0, ORDER_CONFIRMED = 1, ORDER_FULL_PAID = 3, ORDER_CREDIT_PAID = 4,
            ORDER_CANCELLED = -2;
    /** Apply statuses: none, credit cancel applied / refused / done, refund applied. */
    static final int APPLY_NONE = 0, APPLY_CANCEL_CREDIT = 1, APPLY_REFUND = 4;
    /** The pay answer the order screen turns into the "low balance" dialog. */
    static final int LOW_BALANCE = 11;

    private static final Gson GSON = new Gson();
    private static int orderSeq = 1;

    private PurchaseRoutes() {
    }

    static void register(ApiServer s) {
        Store st = s.store;
        s.route("/m/purchase/index", req -> marketPage(st, req));
        s.route("/weidan/product", req -> marketPage(st, req));
        s.route(WorkbenchRoutes.PAGES + "purchase", req -> marketPage(st, req)); // the workbench names it as the PURCHASE tab's page
        s.route("/xianlu/info/", req -> linePage(st, req));
        s.route("/supplier/info/", req -> supplierPage(st, req));
        s.route("/finance/", req -> financePage(st, req));
        s.route("/api/product_show", req -> productShow(st, req));
        s.route("/api/travel_line", req -> travelLines(st, req));
        s.route("/api/my_travel_lines", req -> travelLines(st, req));
        s.route("/api/collect_product", req -> collect(st, req));
        s.route("/api/my_collection_list", req -> collections(st, req));
        s.route("/api/collection_list", req -> collections(st, req));
        s.route("/api/sign_protocol", req -> signProtocol(st, req));
        s.route("/api/apply_sign", req -> applySign(st, req));
        s.route("/api/my_sign_suppliers", req -> mySigns(st, req));
        s.route("/api/sign_contract_list", req -> mySigns(st, req));
        s.route("/api/shelves_info", req -> shelvesInfo(st, req));
        s.route("/api/shelves_submit", req -> shelvesSubmit(st, req));
        s.route("/api/shelves_list", req -> shelvesList(st, req));
        s.route("/api/line_order", req -> lineOrder(st, req));
        s.route("/api/inquiry_list", req -> inquiries(st, req));
        s.route("/api/ticket_price", req -> ticketPrices(st, req));
        s.route("/api/flight/special_ticket", req -> specialTickets(st));
        s.route("/api/ticket_policy", req -> ticketPolicies(req));
        s.route("/api/get_policy", req -> ticketPolicies(req));
        s.route("/api/insurance_type", req -> insuranceTypes(st));
        s.route("/api/submit_air_ticket_order", req -> submitOldTicketOrder(st, req));
        // the old flow's round trip: its insurance kinds, one order per leg (the return names the go order), paying both
        s.route("/api/insurance_types", req -> req.param("type") == null ? insuranceTypes(st) : insuranceKind(st, req.param("type")));
        s.route("/api/create_order", req -> createRoundLeg(st, req));
        s.route("/api/round_ticket_pay", req -> roundTicketPay(st, req));
        // the old flow's frequent passengers are the new flow's (AirTicketRoutes)
        s.route("/api/flight/used_passengers", req -> AirTicketRoutes.usedPassengers(st, req));
        s.route("/api/flight/delete_used_passengers", req -> AirTicketRoutes.deleteUsedPassengers(st, req));
        // ApiUrls.SUBMIT_ORDER serves the flight order (AirTicketRoutes) and the line order (product_id).
        s.route("/api/flight/submit_order", req -> req.param("product_id") != null ? submitLineOrder(st, req)
                : AirTicketRoutes.submitOrder(st, req));
        s.route("/api/order_detail", req -> orderDetail(st, req));
        s.route("/api/pay", req -> pay(st, req));
        s.route("/api/line_order_list", req -> orderList(st, req));
        s.route("/api/cancel_line_order", req -> cancelOrder(st, req));
        s.route("/api/order_rate", req -> rateOrder(st, req));
        s.route("/api/apply_cancel_credit", req -> apply(st, req, APPLY_CANCEL_CREDIT));
        s.route("/api/apply_refund", req -> apply(st, req, APPLY_REFUND));
        s.route("/api/cancel_credit_status", req -> applyRecords(st, req));
        s.route("/api/refund_status", req -> applyRecords(st, req));
        s.route("/api/revoke_cancel_credit", req -> revoke(st, req));
        s.route("/api/revoke_refund", req -> revoke(st, req));
        // the old flow's ticket refund (action_type 1) and void (2) applications, as the flight order's refund does
        s.route("/api/flight/ticket_refund_apply", req -> AirTicketRoutes.applyRefund(st, req));
    }

    // ----- helpers -----



    static String str(Object o) {
        if (o == null) return "";
        if (o instanceof Double && ((Double) o) == Math.floor((Double) o)) return String.valueOf(((Double) o).longValue());
        return String.valueOf(o);
    }

    static int num(Object o) {
        if (o == null || str(o).isEmpty()) return 0;
        try {
            return (int) Math.round(Double.parseDouble(str(o)));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double money(Object o) {
        try {
            return o == null || str(o).isEmpty() ? 0 : Double.parseDouble(str(o));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    static Map<String, Object> account(Store st, String uid) {
        return uid == null || uid.isEmpty() ? null : st.find("accounts", "uid", uid);
    }

    static Map<String, Object> wallet(Store st, String uid) {
        Map<String, Object> w = st.find("purchase_wallets", "uid", uid);
        if (w == null) {
            w = new LinkedHashMap<>();
            w.put("uid", uid);
            w.put("balance", 0);
            w.put("credit", "0");
            w.put("credit_balance", 0);
            w.put("repayment_date", "");
            st.insert("purchase_wallets", w);
        }
        return w;
    }

    static Map<String, Object> supplierJson(Store st, String supplierId) {
        Map<String, Object> s = st.find("purchase_suppliers", "id", supplierId);
        Map<String, Object> out = new LinkedHashMap<>();
        if (s == null) return out;
        for (String k : new String[]{"id", "name", "short_name", "logo", "logo_url", "type", "address", "tel", "fax", "zone"})
            out.put(k, str(s.get(k)));
        return out;
    }

    static Map<String, Object> productJson(Store st, Map<String, Object> p, String base) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String k : new String[]{"id", "name", "logo_url", "price", "type", "from_cityname"}) out.put(k, str(p.get(k)));
        out.put("url", base + "/xianlu/info/" + str(p.get("id")));
        return out;
    }

    static String base(ApiServer.Request req) {
        String host = req.header("Host");
        return host == null ? System.getProperty(ApiServer.BASE_PROPERTY, "") : "http://" + host;
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> prices(Map<String, Object> product) {
        Object o = product.get("prices");
        return o instanceof List ? (List<Map<String, Object>>) o : new ArrayList<>();
    }

    /** The page-th page (from 1) of rows, pageSize rows a page (default 10). */
    static List<Object> page(List<?> rows, ApiServer.Request req) {
        int page = Math.max(1, num(req.param("page")));
        int size = num(req.param("pageSize"));
        if (size <= 0) size = 10;
        List<Object> out = new ArrayList<>();
        for (int i = (page - 1) * size; i < rows.size() && i < page * size; i++) out.add(rows.get(i));
        return out;
    }

    static String html(ApiServer.Request req, String title, String body) {
        req.contentType = "text/html; charset=utf-8";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body
                + "</body></html>";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    static String js(Object o) {
        return GSON.toJson(GSON.toJson(o));
    }

    // ----- web pages -----

    /** The purchase market: the lines on show, each linking to its line page, and the native links. */
    static Object marketPage(Store st, ApiServer.Request req) {
        String base = base(req);
        StringBuilder b = new StringBuilder("<h1>采购</h1><ul id=\"lines\">");
        for (Map<String, Object> p : st.table("purchase_products")) {
            if (num(p.get("show")) != 1) continue;
            b.append("<li><a href=\"").append(base).append("/xianlu/info/").append(str(p.get("id"))).append("\">[")
                    .append(esc(str(p.get("from_cityname")))).append("出发]").append(esc(str(p.get("name"))))
                    .append("</a> ￥").append(str(p.get("price"))).append("起 <a href=\"").append(base)
                    .append("/supplier/info/").append(str(p.get("supplier_uid"))).append("\">供应商</a></li>");
        }
        b.append("</ul><a href=\"xxxlt://b2b/index\">采购首页</a> <a href=\"xxxlt://flight/index\">机票</a>");
        return html(req, "采购", b.toString());
    }

    /** The viewer of a page: the uid parameter, else the user of the web session that the auto-login opened. */
    private static String viewer(Store st, ApiServer.Request req) {
        Map<String, Object> user = st.sessionUser(req.cookies.get("xunjia_session"));
        return req.param("uid") != null || user == null ? req.param("uid") : str(user.get("uid"));
    }

    /** A line page: shows the line and tells the app about it through the JsWriteApp bridge. */
    static Object linePage(Store st, ApiServer.Request req) {
        String id = req.path.substring("/xianlu/info/".length());
        Map<String, Object> p = st.find("purchase_products", "id", id);
        if (p == null || num(p.get("show")) != 1) return html(req, "线路不存在", "<p>线路不存在或已隐藏</p>");
        String uid = viewer(st, req);
        Map<String, Object> supplier = supplierJson(st, str(p.get("supplier_uid")));
        Map<String, Object> info = productJson(st, p, base(req));
        info.put("supplier_cid", str(p.get("supplier_uid")));
        info.put("short_name", supplier.get("short_name"));
        info.put("supplier_name", supplier.get("name"));
        info.put("collect_status", uid != null && findCollection(st, uid, id) != null ? "1" : "0");
        Map<String, Object> stock = new LinkedHashMap<>();
        Map<String, Object> sign = uid == null ? null : findSign(st, uid, str(p.get("supplier_uid")));
        stock.put("qualification", 1);
        stock.put("sign_close", 0);
        stock.put("sign_status", sign == null ? 0 : num(sign.get("sign_status")));
        stock.put("shelves_status", uid != null && findShelve(st, uid, id) != null ? 1 : 0);
        stock.put("out_travel", 0);
        String text = str(p.get("from_cityname")) + "出发 ￥" + str(p.get("price")) + "起";
        Map<String, Object> share = new LinkedHashMap<>();
        share.put("title", str(p.get("name")));
        share.put("content", text);
        share.put("img_url", str(p.get("logo_url")));
        share.put("url", info.get("url"));
        Map<String, Object> own = new LinkedHashMap<>(); // the owner may hide the line or edit its prices and stock
        own.put("showorhide", 1);
        own.put("id", id);
        String body = "<h1>" + esc(str(p.get("name"))) + "</h1><p>" + esc(text)
                + "</p><script>if(window.JsWriteApp){JsWriteApp.setAskpriceData(" + js(info)
                + ");JsWriteApp.setShelves(" + js(stock) + ");JsWriteApp.setShareData(" + js(share) + ");"
                + (str(p.get("supplier_uid")).equals(uid) ? "JsWriteApp.setLineData(" + js(own) + ");" : "") + "}</script>";
        return html(req, str(p.get("name")), body);
    }

    /** A supplier page: its lines and its sign status for the calling user. */
    static Object supplierPage(Store st, ApiServer.Request req) {
        String id = req.path.substring("/supplier/info/".length());
        Map<String, Object> s = st.find("purchase_suppliers", "id", id);
        if (s == null) return html(req, "供应商不存在", "<p>供应商不存在</p>");
        String uid = viewer(st, req);
        Map<String, Object> sign = uid == null ? null : findSign(st, uid, id);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("supplier_cid", id);
        info.put("short_name", str(s.get("short_name")));
        info.put("supplier_name", str(s.get("name")));
        info.put("sign_status", sign == null ? "4" : str(sign.get("sign_status")));
        info.put("supplier_url", base(req) + req.path);
        return html(req, str(s.get("name")), "<h1>" + esc(str(s.get("name"))) + "</h1><p>" + esc(str(s.get("address")))
                + "</p><script>if(window.JsWriteApp){JsWriteApp.setSupplierMsg(" + js(info)
                + ");}</script>");
    }

    /** The finance pages: an order's payment page (paying goes through the pay stand-in: unpaid). */
    static Object financePage(Store st, ApiServer.Request req) {
        String orderNo = req.param("order_no");
        Map<String, Object> order = orderNo == null ? null : st.find("purchase_orders", "order_no", orderNo);
        if (order == null) return html(req, "财务中心", "<h1>财务中心</h1>");
        return html(req, "订单支付", "<h1>订单支付</h1><p>订单号：" + esc(orderNo) + "</p><p>应付：￥" + str(order.get("total_amount"))
                + "</p><p id=\"pay_status\">" + (num(order.get("payment_status")) == 0 ? "未支付" : "已支付") + "</p>");
    }

    /**
     * The user's inquiries: each supplier he opened a negotiation with (his first message in a chat from a
     * line or supplier page), newest first, with the last message he sent it; -1 when there are none.
     */
    static Object inquiries(Store st, ApiServer.Request req) {
        String uid = req.param("uid");
        if (account(st, uid) == null) return error(-2, "用户不存在");
        List<Map<String, Object>> rows = new ArrayList<>();
        List<Map<String, Object>> mine = st.findAll("negotiations", "uid", uid);
        for (int i = mine.size() - 1; i >= 0; i--) {
            String chat = str(mine.get(i).get("supplier_id"));
            String supplier = chat.replaceFirst("^" + uid + "_|_" + uid + "$", "");
            Map<String, Object> message = new LinkedHashMap<>();
            message.put("id", str(i + 1));
            message.put("state", "0");
            message.put("new_content", "");
            message.put("create_time", str(mine.get(i).get("time")));
            for (Map<String, Object> m : st.findAll("peer_messages", "from", uid))
                if (chat.equals(str(m.get("to"))) || supplier.equals(str(m.get("to")))) {
                    message.put("new_content", str(m.get("content")));
                    message.put("create_time", str(m.get("time")));
                }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("askprice_id", str(i + 1));
            row.put("suppliers", supplierJson(st, supplier));
            row.put("message", message);
            rows.add(row);
        }
        if (rows.isEmpty()) return error(-1, "暂无询价");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("total", rows.size());
        data.put("data", page(rows, req));
        return ok(data);
    }

    // ----- the old flow's ticket booking -----

    /** The policies a cabin is sold under: a standard rebate and a lower one with looser change rules, off its fare. */
    static Object ticketPolicies(ApiServer.Request req) {
        double fare = money(req.param("fare"));
        if (fare <= 0 || str(req.param("bunk")).isEmpty()) return error(-1, "舱位信息有误");
        List<Map<String, Object>> list = new ArrayList<>();
        double[] rebates = {3.0, 1.5};
        for (int i = 0; i < rebates.length; i++) {
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("policy_id", str(req.param("airno")) + str(req.param("bunk")) + (i + 1));
            p.put("policy_rebate", rebates[i]);
            p.put("p_rebate", (int) Math.round(fare * rebates[i] / 100));
            p.put("price", (int) Math.round(fare * (1 - rebates[i] / 100)));
            p.put("policy_type", i + 1);
            p.put("policy_note", i == 0 ? "普通政策，不得改签" : "可改签一次");
            p.put("ordinary_time", "09:00-18:00");
            p.put("weekend_time", "10:00-16:00");
            p.put("ordinary_devil", "18:00");
            p.put("weekend_devil", "16:00");
            p.put("support_child", true);
            list.add(p);
        }
        return ok(list);
    }

    static Object insuranceTypes(Store st) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> i : st.table("flight_insurances")) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (String k : new String[]{"product_code", "show_name", "price"}) m.put(k, str(i.get(k)));
            list.add(m);
        }
        return ok(list);
    }

    /**
     * The old flow's ticket order: flight, cabin, policy, agent ("name|mobile") and passengers ("|" lists), kept
     * as a flight order like the new flow's (AirTicketRoutes), whose order screens then show it.
     */
    static Object submitOldTicketOrder(Store st, ApiServer.Request req) {
        if (str(req.param("policy_id")).isEmpty()) return error(-8, "请选择政策");
        String[] names = str(req.param("passengerName")).split("\\|", -1), types = str(req.param("document_type")).split("\\|", -1),
                numbers = str(req.param("nodocuments")).split("\\|", -1);
        List<Map<String, Object>> adults = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            if (names[i].isEmpty()) continue;
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("name", names[i]);
            p.put("identityType", i < types.length ? types[i] : "1");
            p.put("identityNo", i < numbers.length ? numbers[i] : "");
            adults.add(p);
        }
        // insurance: [{"id": product code, "passengers": [{"name": ...}]}] becomes each passenger's chosen codes
        List<Map<String, Object>> secures = GSON.fromJson(req.param("secures") == null ? "[]" : req.param("secures"),
                new TypeToken<List<Map<String, Object>>>() { }.getType());
        for (Map<String, Object> p : adults) {
            List<Object> codes = new ArrayList<>(), chosen = new ArrayList<>();
            for (Map<String, Object> ins : secures) {
                boolean mine = false;
                if (ins.get("passengers") instanceof List)
                    for (Object who : (List<?>) ins.get("passengers")) mine |= p.get("name").equals(((Map<?, ?>) who).get("name"));
                codes.add(ins.get("id"));
                chosen.add(mine);
            }
            p.put("secures", codes);
            p.put("isSelect", chosen);
        }
        String[] agent = str(req.param("agent")).split("\\|", -1);
        long depart;
        try {
            depart = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(str(req.param("start_date")) + " "
                    + str(req.param("airtime")).split("\\|")[0]).getTime() / 1000;
        } catch (java.text.ParseException e) {
            return error(-5, "航班信息有误");
        }
        req.params.put("air_type", "1");
        req.params.put("adult_passengers", GSON.toJson(adults));
        req.params.put("linkman", agent[0]);
        req.params.put("linkphone", agent.length > 1 ? agent[1] : "");
        req.params.put("flightString", str(req.param("airno")) + "|" + str(req.param("bunk")) + "|" + depart);
        Object answer = AirTicketRoutes.submitOrder(st, req);
        Object data = ((Map<?, ?>) answer).get("data");
        Map<String, Object> order = data instanceof Map ? st.find("airticket_orders", "order_no", ((Map<?, ?>) data).get("order_no")) : null;
        if (order != null) { // the policy it is sold under
            order.put("policy_id", req.param("policy_id"));
            order.put("policy_rebate", req.param("policy_rebate"));
        }
        return answer;
    }

    /** The insurance rules' page of one kind (0 accident, 1 guarantee): the products of that kind. */
    static Object insuranceKind(Store st, String kind) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> i : st.table("flight_insurances")) {
            if (!kind.equals(str(i.get("kind")))) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            for (String k : new String[]{"product_code", "show_name", "price"}) m.put(k, str(i.get(k)));
            list.add(m);
        }
        return ok(list);
    }

    /** A leg of a round trip, ordered as the one-way ticket; the return leg (pre_order_no) joins the go order too. */
    static Object createRoundLeg(Store st, ApiServer.Request req) {
        String pre = str(req.param("pre_order_no"));
        Map<String, Object> go = pre.isEmpty() ? null : st.find("airticket_orders", "order_no", pre);
        if (!pre.isEmpty() && (go == null || go.get("back") != null)) return error(-9, "去程订单有误");
        Object answer = submitOldTicketOrder(st, req);
        Object data = ((Map<?, ?>) answer).get("data");
        Map<String, Object> order = data instanceof Map ? st.find("airticket_orders", "order_no", ((Map<?, ?>) data).get("order_no")) : null;
        if (order != null && go != null) {
            order.put("pre_order_no", pre);
            go.put("back", order.get("go"));
            go.put("back_order_no", order.get("order_no"));
        }
        return answer;
    }

    /** Pays the two legs' orders ("go|return") on the finance page, as the one-way ticket is paid. */
    static Object roundTicketPay(Store st, ApiServer.Request req) {
        if (account(st, req.param("uid")) == null) return error(-1, "用户不存在");
        String[] nos = str(req.param("order_no")).split("\\|", -1);
        Map<String, Object> go = st.find("airticket_orders", "order_no", nos[0]);
        if (nos.length != 2 || go == null || !nos[1].equals(go.get("back_order_no"))) return error(-2, "订单不存在");
        if (!AirTicketRoutes.WAIT_PAY.equals(str(go.get("order_status")))) return error(-3, "订单状态不能支付");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("finance_payment_url", base(req) + AirTicketRoutes.PAY_PAGE + "?order_no=" + nos[0]);
        return ok(data);
    }

    // ----- line page actions -----

    /** A supplier hides its own line (show=0). */
    static Object productShow(Store st, ApiServer.Request req) {
        Map<String, Object> p = st.find("purchase_products", "id", req.param("product_id"));
        if (p == null) return error(-1, "线路不存在");
        p.put("show", num(req.param("show")) == 1 ? 1 : 0);
        return ok(new LinkedHashMap<>());
    }

    /**
     * Lines on show as TravelLineInfo rows; type 0 = hot (most booked first), 1 = profitable
     * (highest rebate first); a supplier_uid keeps one supplier's lines.
     */
    static Object travelLines(Store st, ApiServer.Request req) {
        List<Map<String, Object>> rows = new ArrayList<>();
        String supplier = req.param("supplier_uid");
        for (Map<String, Object> p : st.table("purchase_products")) {
            if (num(p.get("show")) != 1) continue;
            if (supplier != null && !supplier.equals(str(p.get("supplier_uid")))) continue;
            int orders = 0, rebate = 0;
            for (Map<String, Object> o : st.table("purchase_orders"))
                if (str(o.get("product_id")).equals(str(p.get("id"))) && num(o.get("order_status")) != ORDER_CANCELLED) orders++;
            for (Map<String, Object> e : prices(p)) rebate = Math.max(rebate, num(e.get("p_cashback")));
            int shelved = 0;
            for (Map<String, Object> sh : st.table("purchase_shelves")) if (str(sh.get("product_id")).equals(str(p.get("id")))) shelved++;
            Map<String, Object> row = productJson(st, p, base(req));
            row.put("order_num", orders);
            row.put("shelved_num", shelved);
            row.put("p_rebate", rebate);
            row.put("products", productJson(st, p, base(req)));
            row.put("suppliers", supplierJson(st, str(p.get("supplier_uid"))));
            rows.add(row);
        }
        if ("0".equals(req.param("type"))) rows.sort((a, b) -> num(b.get("order_num")) - num(a.get("order_num")));
        if ("1".equals(req.param("type"))) rows.sort((a, b) -> num(b.get("p_rebate")) - num(a.get("p_rebate")));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("total", rows.size());
        data.put("list", page(rows, req));
        return ok(data);
    }

    static Map<String, Object> findCollection(Store st, String uid, String productId) {
        for (Map<String, Object> c : st.findAll("purchase_collections", "uid", uid))
            if (str(c.get("product_id")).equals(productId)) return c;
        return null;
    }

    /** colle=1 collects the line, colle=0 removes it; colle_status answers the new state. */
    static Object collect(Store st, ApiServer.Request req) {
        String uid = req.param("uid");
        if (account(st, uid) == null) return error(-1, "用户不存在");
        String productId = req.param("product_id");
        if (st.find("purchase_products", "id", productId) == null) return error(-2, "线路不存在");
        Map<String, Object> c = findCollection(st, uid, productId);
        Map<String, Object> data = new LinkedHashMap<>();
        if ("1".equals(req.param("colle"))) {
            if (c == null) {
                c = new LinkedHashMap<>();
                c.put("uid", uid);
                c.put("product_id", productId);
                c.put("createtime", now());
                st.insert("purchase_collections", c);
            }
            data.put("colle_status", "1");
            data.put("message", "收藏成功");
        } else {
            if (c != null) st.table("purchase_collections").remove(c);
            // colle_status 1 = the change was made (the app then flips its collected state)
            data.put("colle_status", "1");
            data.put("message", "已取消收藏");
        }
        return ok(data);
    }

    static Object collections(Store st, ApiServer.Request req) {
        String uid = req.param("uid");
        if (account(st, uid) == null) return error(-1, "用户不存在");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> c : st.findAll("purchase_collections", "uid", uid)) {
            Map<String, Object> p = st.find("purchase_products", "id", c.get("product_id"));
            if (p == null) continue;
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("collect_id", str(c.get("id")));
            row.put("createtime", str(c.get("createtime")));
            row.put("products", productJson(st, p, base(req)));
            row.put("suppliers", supplierJson(st, str(p.get("supplier_uid"))));
            rows.add(row);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("total", rows.size());
        data.put("list", page(rows, req));
        return ok(data);
    }

    // ----- sign -----

    static Map<String, Object> findSign(Store st, String uid, String supplierId) {
        for (Map<String, Object> s : st.findAll("purchase_signs", "uid", uid))
            if (str(s.get("supplier_id")).equals(supplierId)) return s;
        return null;
    }

    static Object signProtocol(Store st, ApiServer.Request req) {
        Map<String, Object> user = account(st, req.param("uid"));
        if (user == null) return error(-1, "用户不存在");
        Map<String, Object> s = st.find("purchase_suppliers", "id", req.param("supplierID"));
        if (s == null) return error(-2, "供应商不存在");
        Map<String, Object> userinfo = new LinkedHashMap<>();
        userinfo.put("company", str(user.get("company")));
        userinfo.put("address", str(user.get("address")));
        userinfo.put("phone", str(user.get("phone")));
        userinfo.put("fax", str(user.get("fax")));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("suppliers", supplierJson(st, str(s.get("id"))));
        data.put("userinfo", userinfo);
        data.put("content", str(s.get("protocol")));
        return ok(data);
    }

    /** Applies to sign: sign_status "0" = applied now; otherwise the existing application's status. */
    static Object applySign(Store st, ApiServer.Request req) {
        String uid = req.param("uid");
        Map<String, Object> user = account(st, uid);
        if (user == null) return error(-1, "用户不存在");
        String supplierId = req.param("supplierID");
        if (st.find("purchase_suppliers", "id", supplierId) == null) return error(-2, "供应商不存在");
        Map<String, Object> data = new LinkedHashMap<>();
        if ("1".equals(str(user.get("b2b_type")))) {
            data.put("sign_status", "3");
            data.put("message", "供应商不能申请签约");
            return ok(data);
        }
        Map<String, Object> sign = findSign(st, uid, supplierId);
        if (sign != null) {
            data.put("sign_status", num(sign.get("sign_status")) == 0 ? "1" : str(sign.get("sign_status")));
            data.put("message", "已申请过签约，请等待供应商审核");
            return ok(data);
        }
        sign = new LinkedHashMap<>();
        sign.put("uid", uid);
        sign.put("supplier_id", supplierId);
        sign.put("sign_status", 2); // waiting: 1 signed, 2 waiting, 3 refused
        sign.put("createtime", now());
        st.insert("purchase_signs", sign);
        data.put("sign_status", "0");
        data.put("message", "签约申请已提交");
        return ok(data);
    }

    static Object mySigns(Store st, ApiServer.Request req) {
        String uid = req.param("uid");
        if (account(st, uid) == null) return error(-1, "用户不存在");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> s : st.findAll("purchase_signs", "uid", uid)) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("sign_id", str(s.get("id")));
            row.put("sign_status", num(s.get("sign_status")));
            row.put("suppliers", supplierJson(st, str(s.get("supplier_id"))));
            row.put("url", base(req) + "/supplier/info/" + str(s.get("supplier_id")));
            rows.add(row);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("total", rows.size());
        data.put("data", page(rows, req));
        return ok(data);
    }

    // ----- shelves (a distributor puts a line on its online shop) -----

    static Map<String, Object> findShelve(Store st, String uid, String productId) {
        for (Map<String, Object> s : st.findAll("purchase_shelves", "uid", uid))
            if (str(s.get("product_id")).equals(productId)) return s;
        return null;
    }

    static List<Map<String, Object>> priceList(Map<String, Object> product) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> e : prices(product)) {
            Map<String, Object> row = new LinkedHashMap<>();
            for (String k : new String[]{"p_type_id", "p_type", "p_settlement", "p_room", "p_cashback"}) row.put(k, str(e.get(k)));
            for (String k : new String[]{"p_market", "p_preferential", "p_fixed", "inventory"}) row.put(k, num(e.get(k)));
            row.put("p_settlement_num", 0);
            row.put("p_room_num", 0);
            list.add(row);
        }
        return list;
    }

    static Object shelvesInfo(Store st, ApiServer.Request req) {
        Map<String, Object> user = account(st, req.param("uid"));
        if (user == null) return error(-1, "用户不存在");
        Map<String, Object> p = st.find("purchase_products", "id", req.param("product_id"));
        if (p == null) return error(-2, "线路不存在");
        if (!"1".equals(str(user.get("hasShop")))) return error(-3, "请先开通网店");
        Map<String, Object> price = new LinkedHashMap<>();
        price.put("total", str(prices(p).size()));
        price.put("list", priceList(p));
        Map<String, Object> categories = new LinkedHashMap<>();
        Object cats = p.get("categories");
        List<Map<String, Object>> catList = new ArrayList<>();
        if (cats instanceof List) for (Object c : (List<?>) cats) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("categories_id", num(((Map<?, ?>) c).get("categories_id")));
            row.put("categories_name", str(((Map<?, ?>) c).get("categories_name")));
            catList.add(row);
        }
        categories.put("total", str(catList.size()));
        categories.put("list", catList);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("product_name", str(p.get("name")));
        data.put("cn_url", base(req) + "/xianlu/info/" + str(p.get("id")));
        data.put("price", price);
        data.put("categories", categories);
        data.put("league", num(p.get("league")));
        return ok(data);
    }

    /** Puts the line on the shop; the market prices sent must stay above the preferential ones. */
    static Object shelvesSubmit(Store st, ApiServer.Request req) {
        String uid = req.param("uid");
        Map<String, Object> user = account(st, uid);
        if (user == null) return error(-1, "用户不存在");
        Map<String, Object> p = st.find("purchase_products", "id", req.param("product_id"));
        if (p == null) return error(-2, "线路不存在");
        if ("1".equals(str(user.get("b2b_type")))) return error(-3, "供应商不能上架线路");
        String name = req.param("product_name");
        if (name == null || name.trim().isEmpty()) return error(-4, "请填写线路名称");
        List<Map<String, Object>> sent = new ArrayList<>();
        String prices = req.param("prices");
        if (prices != null && !prices.isEmpty()) {
            sent = GSON.fromJson(prices, new TypeToken<List<Map<String, Object>>>() { }.getType());
            for (Map<String, Object> e : sent)
                if (e.containsKey("p_market") && e.containsKey("p_preferential") && num(e.get("p_market")) <= num(e.get("p_preferential")))
                    return error(-5, "市场价须大于同行价");
        }
        Map<String, Object> row = findShelve(st, uid, str(p.get("id")));
        if (row == null) {
            row = new LinkedHashMap<>();
            row.put("uid", uid);
            row.put("product_id", str(p.get("id")));
            st.insert("purchase_shelves", row);
        }
        row.put("product_name", name);
        row.put("target", str(req.param("target")));
        row.put("categories_id", str(req.param("categories_id")));
        row.put("league", str(req.param("league")));
        row.put("prices", sent);
        row.put("createtime", now());
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("shelves_id", str(row.get("id")));
        return ok(data);
    }

    static Object shelvesList(Store st, ApiServer.Request req) {
        String uid = req.param("uid");
        if (account(st, uid) == null) return error(-1, "用户不存在");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> s : st.findAll("purchase_shelves", "uid", uid)) {
            Map<String, Object> p = st.find("purchase_products", "id", s.get("product_id"));
            if (p == null) continue;
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("shelves_id", str(s.get("id")));
            row.put("createtime", str(s.get("createtime")));
            Map<String, Object> product = productJson(st, p, base(req));
            product.put("name", str(s.get("product_name")));
            row.put("products", product);
            row.put("suppliers", supplierJson(st, str(p.get("supplier_uid"))));
            rows.add(row);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("total", rows.size());
        data.put("list", page(rows, req));
        return ok(data);
    }

    // ----- line orders -----

    /** What booking a line needs: its prices and stock, deposit, the user's balance and credit. */
    static Object lineOrder(Store st, ApiServer.Request req) {
        String uid = req.param("uid");
        if (account(st, uid) == null) return error(-1, "用户不存在");
        Map<String, Object> p = st.find("purchase_products", "id", req.param("product_id"));
        if (p == null || num(p.get("show")) != 1) return error(-2, "线路不存在");
        Map<String, Object> w = wallet(st, uid);
        Map<String, Object> price = new LinkedHashMap<>();
        price.put("total", str(prices(p).size()));
        price.put("list", priceList(p));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("product_name", str(p.get("name")));
        data.put("margin", str(p.get("margin")));
        data.put("confirm_method", str(p.get("confirm_method")));
        data.put("type_time", str(p.get("type_time")));
        String date = req.param("send_teamtime");
        data.put("send_teamtime", date == null || date.isEmpty() ? str(p.get("send_teamtime")) : date);
        data.put("destory_time", str(p.get("destory_time")));
        data.put("balance", str(w.get("balance")));
        data.put("credit", str(w.get("credit")));
        data.put("credit_balance", str(w.get("credit_balance")));
        data.put("repayment_date", str(w.get("repayment_date")));
        data.put("support_balance_pay", 1);
        data.put("price", price);
        return ok(data);
    }

    /**
     * The day's flights between two cities for the older ticket screens (AirTicketInfo): the rows of "flights",
     * each with its cabins as bunks; an airline code keeps that airline's flights. Unknown cities give an empty list.
     */
    static Object ticketPrices(Store st, ApiServer.Request req) {
        String from = str(req.param("from_cod")), to = str(req.param("to_code")), air = str(req.param("aircode"));
        java.time.LocalDate day;
        try {
            day = java.time.LocalDate.parse(str(req.param("startdate")));
        } catch (java.time.format.DateTimeParseException e) {
            return error(-1, "日期格式错误");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("week", day.getDayOfWeek().getValue() % 7);
        data.put("startDate", day.toString());
        data.put("from_code", from);
        data.put("to_code", to);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> f : st.table("flights")) {
            if (!from.equals(str(f.get("departCityCode"))) || !to.equals(str(f.get("arriveCityCode")))) continue;
            if (!air.isEmpty() && !air.equals(str(f.get("airCompanyNo")))) continue;
            data.put("fromCityName", str(f.get("departCityName")));
            data.put("toCityName", str(f.get("arriveCityName")));
            int dep = num(f.get("departMinute")), arr = dep + num(f.get("durationMinute"));
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("air", str(f.get("airCompanyNo")));
            m.put("airName", str(f.get("airCompanyName")));
            m.put("airName_logo", "");
            m.put("flyNum", str(f.get("flightNo")));
            m.put("flyType", str(f.get("planesty")));
            m.put("fromAir", str(f.get("departAirport")));
            m.put("toAir", str(f.get("arriveAirport")));
            m.put("fromTerminal", str(f.get("departTerminal")));
            m.put("toTerminal", str(f.get("arriveTerminal")));
            m.put("startTime", String.format("%02d:%02d", dep / 60 % 24, dep % 60));
            m.put("endTime", String.format("%02d:%02d", arr / 60 % 24, arr % 60));
            m.put("pause", str(f.get("transfer")));
            m.put("fare", num(f.get("YPrice")));
            m.put("p_fuel", num(f.get("fuel")));
            m.put("p_airport_build", num(f.get("tax")));
            List<Map<String, Object>> bunks = new ArrayList<>();
            Object cabins = f.get("cabins");
            if (cabins instanceof List) for (Object o : (List<?>) cabins) {
                Map<?, ?> c = (Map<?, ?>) o;
                Map<String, Object> b = new LinkedHashMap<>();
                b.put("bunk", str(c.get("cabin")));
                b.put("seatName", str(c.get("classType")));
                b.put("seatCount", str(c.get("count")));
                b.put("seat_return", num(c.get("rebate")));
                b.put("rebate", (int) Math.round(money(c.get("discount")) * 10));
                b.put("price", num(c.get("adultSettlePrice")));
                b.put("fare", num(c.get("adultPrice")));
                bunks.add(b);
                if (!m.containsKey("policy_return")) m.put("policy_return", money(str(c.get("rewRates")).replace("%", "")));
            }
            m.put("fly_list", bunks);
            list.add(m);
        }
        data.put("list", list);
        return ok(data);
    }

    /** Special fares: each route's cheapest cabin (lowest discount) on flights of the day after tomorrow. */
    static Object specialTickets(Store st) {
        java.time.LocalDate day = java.time.LocalDate.now().plusDays(2);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> f : st.table("flights")) {
            Map<?, ?> cheap = null;
            Object cabins = f.get("cabins");
            if (cabins instanceof List) for (Object o : (List<?>) cabins)
                if (cheap == null || money(((Map<?, ?>) o).get("discount")) < money(cheap.get("discount"))) cheap = (Map<?, ?>) o;
            if (cheap == null) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("from_city", str(f.get("departCityName")));
            m.put("to_city", str(f.get("arriveCityName")));
            m.put("from_code", str(f.get("departCityCode")));
            m.put("to_code", str(f.get("arriveCityCode")));
            m.put("startDate", day.toString());
            m.put("short_date", day.toString().substring(5));
            m.put("week", day.getDayOfWeek().getValue() % 7);
            m.put("price", num(cheap.get("adultPrice")));
            m.put("settlePrice", num(cheap.get("adultSettlePrice")));
            m.put("rebate", money(str(cheap.get("rewRates")).replace("%", "")));
            m.put("bunk_name", str(cheap.get("classType")));
            list.add(m);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("total", list.size());
        data.put("list", list);
        return ok(data);
    }

    /** Books a line: checks contact, phone, counts and stock, stores the order, takes the stock. */
    static Object submitLineOrder(Store st, ApiServer.Request req) {
        String uid = req.param("uid");
        if (account(st, uid) == null) return error(-1, "用户不存在");
        Map<String, Object> p = st.find("purchase_products", "id", req.param("product_id"));
        if (p == null || num(p.get("show")) != 1) return error(-2, "线路不存在");
        Map<String, Object> personals = GSON.fromJson(req.param("personals") == null ? "{}" : req.param("personals"),
                new TypeToken<Map<String, Object>>() { }.getType());
        String name = str(personals.get("name")), phone = str(personals.get("phone"));
        if (name.isEmpty() || "null".equals(name)) return error(-3, "请填写联系人");
        if (!phone.matches("\\d{11}")) return error(-4, "联系电话须为11位");
        List<Map<String, Object>> sent = GSON.fromJson(req.param("prices") == null ? "[]" : req.param("prices"),
                new TypeToken<List<Map<String, Object>>>() { }.getType());
        List<Map<String, Object>> lines = new ArrayList<>();
        double total = 0;
        int people = 0;
        for (Map<String, Object> e : sent) {
            Map<String, Object> price = null;
            for (Map<String, Object> q : prices(p)) if (str(q.get("p_type_id")).equals(str(e.get("p_type_id")))) price = q;
            if (price == null) return error(-5, "价格类型不存在");
            int count = num(e.get("p_settlement_num")), rooms = num(e.get("p_room_num"));
            if (count < 0 || rooms < 0) return error(-5, "人数有误");
            if (count > num(price.get("inventory"))) return error(-6, "库存不足");
            total += count * money(price.get("p_settlement")) + rooms * money(price.get("p_room"));
            people += count;
            Map<String, Object> row = new LinkedHashMap<>();
            for (String k : new String[]{"p_type_id", "p_type", "p_settlement", "p_room", "p_cashback"}) row.put(k, str(price.get(k)));
            for (String k : new String[]{"p_market", "p_preferential", "p_fixed", "inventory"}) row.put(k, num(price.get(k)));
            row.put("p_settlement_num", count);
            row.put("p_room_num", rooms);
            lines.add(row);
        }
        if (people <= 0) return error(-7, "请选择预订人数");
        for (Map<String, Object> e : lines)
            for (Map<String, Object> q : prices(p))
                if (str(q.get("p_type_id")).equals(e.get("p_type_id"))) q.put("inventory", num(q.get("inventory")) - num(e.get("p_settlement_num")));
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("order_no", new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date()) + String.format("%04d", orderSeq++));
        order.put("uid", uid);
        order.put("product_id", str(p.get("id")));
        order.put("product_name", str(p.get("name")));
        order.put("send_teamtime", str(req.param("send_teamtime")));
        order.put("destory_time", str(p.get("destory_time")));
        order.put("visitors_name", name);
        order.put("visitors_mobile", phone);
        order.put("business_contact", str(personals.get("contact_name")));
        order.put("business_phone", str(personals.get("contact_phone")));
        order.put("pay_method", str(req.param("pay_method")));
        order.put("order_status", "1".equals(str(p.get("confirm_method"))) ? ORDER_CONFIRMED : ORDER_SUBMITTED);
        order.put("payment_status", 0);
        order.put("apply_status", APPLY_NONE);
        order.put("margin", str(p.get("margin")));
        order.put("type_time", str(p.get("type_time")));
        order.put("confirm_method", str(p.get("confirm_method")));
        order.put("total_amount", String.format(Locale.US, "%.2f", total));
        order.put("num", people);
        order.put("prices", lines);
        order.put("createtime", now());
        st.insert("purchase_orders", order);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("order_no", order.get("order_no"));
        data.put("order_status", str(order.get("order_status")));
        return ok(data);
    }

    static Map<String, Object> ownOrder(Store st, ApiServer.Request req) {
        Map<String, Object> order = st.find("purchase_orders", "order_no", req.param("order_no"));
        return order != null && str(order.get("uid")).equals(req.param("uid")) ? order : null;
    }

    static Object orderDetail(Store st, ApiServer.Request req) {
        if (account(st, req.param("uid")) == null) return error(-1, "用户不存在");
        Map<String, Object> o = ownOrder(st, req);
        if (o == null) return error(-2, "订单不存在");
        Map<String, Object> w = wallet(st, str(o.get("uid")));
        Map<String, Object> data = new LinkedHashMap<>();
        for (String k : new String[]{"product_name", "send_teamtime", "destory_time", "visitors_name", "visitors_mobile", "business_contact",
                "business_phone", "margin", "type_time", "confirm_method", "total_amount"})
            data.put(k, str(o.get(k)));
        for (String k : new String[]{"order_status", "payment_status", "apply_status", "cancel_order_reason_id"}) data.put(k, num(o.get(k)));
        data.put("balance", str(w.get("balance")));
        data.put("credit", str(w.get("credit")));
        data.put("credit_balance", str(w.get("credit_balance")));
        data.put("repayment_date", str(w.get("repayment_date")));
        data.put("support_balance_pay", 1);
        data.put("finance_payment_url", base(req) + "/finance/pay?order_no=" + str(o.get("order_no")));
        data.put("finance_payment_type", str(o.get("pay_method")));
        Map<String, Object> price = new LinkedHashMap<>();
        price.put("total", str(o.get("total_amount")));
        price.put("list", o.get("prices"));
        data.put("price", price);
        if (o.get("appraise") != null) data.put("appraise", o.get("appraise"));
        return ok(data);
    }

    /** Pays an order from the balance (or, pay_method 4, from the credit line); status 11 = too little money. */
    static Object pay(Store st, ApiServer.Request req) {
        if (account(st, req.param("uid")) == null) return error(-1, "用户不存在");
        Map<String, Object> o = ownOrder(st, req);
        if (o == null) return error(-2, "订单不存在");
        int status = num(o.get("order_status"));
        if (status != ORDER_SUBMITTED && status != ORDER_CONFIRMED) return error(-3, "订单状态不能支付");
        Map<String, Object> w = wallet(st, str(o.get("uid")));
        double amount = money(o.get("total_amount"));
        boolean credit = "4".equals(req.param("pay_method"));
        String field = credit ? "credit_balance" : "balance";
        if (credit && !"1".equals(str(w.get("credit")))) return error(-4, "未开通授信");
        if (money(w.get(field)) < amount) return error(LOW_BALANCE, "余额不足");
        w.put(field, money(w.get(field)) - amount);
        o.put("order_status", credit ? ORDER_CREDIT_PAID : ORDER_FULL_PAID);
        o.put("payment_status", credit ? ORDER_CREDIT_PAID : ORDER_FULL_PAID);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("order_no", str(o.get("order_no")));
        data.put("order_status", str(o.get("order_status")));
        return ok(data);
    }

    static Object orderList(Store st, ApiServer.Request req) {
        String uid = req.param("uid");
        if (account(st, uid) == null) return error(-1, "用户不存在");
        String status = req.param("status");
        List<Map<String, Object>> rows = new ArrayList<>();
        List<Map<String, Object>> mine = st.findAll("purchase_orders", "uid", uid);
        for (int i = mine.size() - 1; i >= 0; i--) {
            Map<String, Object> o = mine.get(i);
            if (status != null && !status.isEmpty() && num(status) != num(o.get("order_status"))) continue;
            Map<String, Object> p = st.find("purchase_products", "id", o.get("product_id"));
            Map<String, Object> order = new LinkedHashMap<>();
            order.put("order_no", str(o.get("order_no")));
            order.put("status", str(o.get("order_status")));
            order.put("createtime", str(o.get("createtime")));
            order.put("price", str(o.get("total_amount")));
            order.put("num", num(o.get("num")));
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("order", order);
            row.put("products", p == null ? new LinkedHashMap<>() : productJson(st, p, base(req)));
            row.put("suppliers", p == null ? new LinkedHashMap<>() : supplierJson(st, str(p.get("supplier_uid"))));
            rows.add(row);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("total", rows.size());
        data.put("list", page(rows, req));
        return ok(data);
    }

    /** Cancels an unpaid order and gives its stock back. */
    static Object cancelOrder(Store st, ApiServer.Request req) {
        if (account(st, req.param("uid")) == null) return error(-1, "用户不存在");
        Map<String, Object> o = ownOrder(st, req);
        if (o == null) return error(-2, "订单不存在");
        int status = num(o.get("order_status"));
        if (status != ORDER_SUBMITTED && status != ORDER_CONFIRMED) return error(-3, "该订单不能取消");
        if (req.param("reason_id") == null || req.param("reason_id").isEmpty()) return error(-4, "请选择取消原因");
        o.put("order_status", ORDER_CANCELLED);
        o.put("cancel_order_reason_id", num(req.param("reason_id")));
        o.put("cancel_reason", str(req.param("reason")));
        o.put("cancel_remark", str(req.param("remark")));
        Map<String, Object> p = st.find("purchase_products", "id", o.get("product_id"));
        Object lines = o.get("prices");
        if (p != null && lines instanceof List) for (Object e : (List<?>) lines)
            for (Map<String, Object> q : prices(p))
                if (str(q.get("p_type_id")).equals(str(((Map<?, ?>) e).get("p_type_id"))))
                    q.put("inventory", num(q.get("inventory")) + num(((Map<?, ?>) e).get("p_settlement_num")));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("order_status", str(ORDER_CANCELLED));
        return ok(data);
    }

    /** Rates a paid order once: three scores 1-5, a summary and a text. */
    static Object rateOrder(Store st, ApiServer.Request req) {
        if (account(st, req.param("uid")) == null) return error(-1, "用户不存在");
        Map<String, Object> o = ownOrder(st, req);
        if (o == null) return error(-2, "订单不存在");
        if (o.get("appraise") != null) return error(-3, "订单已评价");
        int status = num(o.get("order_status"));
        if (status < 2) return error(-4, "订单未付款，不能评价");
        int[] scores = {num(req.param("rate_score1")), num(req.param("rate_score2")), num(req.param("rate_score3"))};
        for (int sc : scores) if (sc < 1 || sc > 5) return error(-5, "请选择评分");
        String content = req.param("rate_content");
        if (content == null || content.trim().isEmpty()) return error(-6, "请填写评价内容");
        Map<String, Object> appraise = new LinkedHashMap<>();
        appraise.put("score_id", str(req.param("rate_summary")));
        appraise.put("appraise_content", content);
        appraise.put("appraise_time", now());
        o.put("appraise", appraise);
        return ok(appraise);
    }

    /** Applies to cancel a credit-paid order (or to refund a paid one); one open application at a time. */
    @SuppressWarnings("unchecked")
    static Object apply(Store st, ApiServer.Request req, int kind) {
        if (account(st, req.param("uid")) == null) return error(-1, "用户不存在");
        Map<String, Object> o = ownOrder(st, req);
        if (o == null) return error(-2, "订单不存在");
        int status = num(o.get("order_status"));
        if (kind == APPLY_CANCEL_CREDIT && status != ORDER_CREDIT_PAID) return error(-3, "该订单不是授信支付");
        if (kind == APPLY_REFUND && status != ORDER_FULL_PAID && status != 2) return error(-3, "该订单不能退款");
        if (num(o.get("apply_status")) == APPLY_CANCEL_CREDIT || num(o.get("apply_status")) == APPLY_REFUND)
            return error(-4, "已有申请在处理中");
        if (kind == APPLY_REFUND && money(req.param("amount")) > money(o.get("total_amount"))) return error(-5, "退款金额超过上限");
        o.put("apply_status", kind);
        List<Map<String, Object>> records = (List<Map<String, Object>>) o.computeIfAbsent("apply_records", k -> new ArrayList<>());
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("apply_time", now());
        r.put("reason_id", str(req.param("reason_id")));
        r.put("balance", kind == APPLY_REFUND ? str(req.param("amount")) : str(o.get("total_amount")));
        r.put("times_type", str(kind));
        r.put("deal_info", "");
        r.put("deal_result", "");
        r.put("deal_time", "");
        records.add(0, r);
        return ok(r);
    }

    static Object applyRecords(Store st, ApiServer.Request req) {
        if (account(st, req.param("uid")) == null) return error(-1, "用户不存在");
        Map<String, Object> o = ownOrder(st, req);
        if (o == null) return error(-2, "订单不存在");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("cancel_life", "86400");
        data.put("list", o.get("apply_records") == null ? new ArrayList<>() : o.get("apply_records"));
        return ok(data);
    }

    static Object revoke(Store st, ApiServer.Request req) {
        if (account(st, req.param("uid")) == null) return error(-1, "用户不存在");
        Map<String, Object> o = ownOrder(st, req);
        if (o == null) return error(-2, "订单不存在");
        if (num(o.get("apply_status")) == APPLY_NONE) return error(-3, "没有可撤销的申请");
        o.put("apply_status", APPLY_NONE);
        return ok(new LinkedHashMap<>());
    }
}
