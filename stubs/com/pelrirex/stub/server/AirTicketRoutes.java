/*
 * Stand-in for the air-ticket, ticket-passenger and ask-price (market post) endpoints: flights of a
 * day from the seeded routes ("flights"), their cabins and fare policies, orders that are stored on
 * submit and read back by the pay/detail screens (cancel and refund change their status), the
 * user's frequent passengers ("used_passengers": list/add/update/delete, with the server's limit),
 * the insurance products ("flight_insurances"), and market posts that a publish stores
 * ("market_posts") and the my-inquiries list returns.
 */
package com.pelrirex.stub.server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelrirex.xunjia.common.frame.http.api.ApiParams;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class AirTicketRoutes {
    /** Most frequent passengers one user may keep. */
    static final int USED_PASSENGER_LIMIT = 100;
    /** Most passengers in one order. */
    static final int ORDER_PASSENGER_LIMIT = 9;
    static final String WAIT_PAY = "1", TICKETED = "2", CANCELLED = "-1";
    /** The finance web page an order is paid on; online payment is not available, so it stays unpaid. */
    static final String PAY_PAGE = "/m/finance/pay";
    /** The explanation pages of the flight screens (child tickets, child policy, insurance products). */
    static final String FLIGHT_PAGES = "/m/flight/";
    private static final Gson GSON = new Gson();
    private static int orderSeq = 1;

    private AirTicketRoutes() {
    }

    static void register(ApiServer s) {
        Store st = s.store;
        s.route(path(ApiUrls.QUERY_FLIGHTS), req -> queryFlights(st, req));
        s.route(path(ApiUrls.QUERY_MORE_CABINS), req -> moreCabins(st, req));
        s.route(path(ApiUrls.QUERY_ADULT_POLICY), req -> adultPolicy(st, req));
        s.route(path(ApiUrls.QUERY_CHILD_POLICY), req -> childPolicy(st, req));
        s.route(path(ApiUrls.SUBMIT_ORDER), req -> submitOrder(st, req));
        s.route(path(ApiUrls.QUERY_PAY_DETAIL), req -> payDetail(s, st, req));
        s.route(path(ApiUrls.ORDER_DETAIL), req -> orderDetail(s, st, req));
        s.route(PAY_PAGE, req -> payPage(st, req));
        s.route(FLIGHT_PAGES, req -> flightPage(st, req));
        s.route(path(ApiUrls.CANCEL_ORDER), req -> cancelOrder(st, req));
        s.route(path(ApiUrls.TICKET_APPLY_REFUND_URL), req -> applyRefund(st, req));
        s.route(path(ApiUrls.AIR_TICKET_ORDER_LIST), req -> orderList(st, req));
        s.route(path(ApiUrls.PASSENGER_INSURANCE_LIST), req -> insurances(s, st));
        s.route(path(ApiUrls.USED_PASSENGER_LIST), req -> usedPassengers(st, req));
        s.route(path(ApiUrls.addUsedPassengerUrl), req -> addUsedPassengers(st, req));
        s.route(path(ApiUrls.updateUsedPassengerUrl), req -> updateUsedPassenger(st, req));
        s.route(path(ApiUrls.USED_PASSENGER_DELETE), req -> deleteUsedPassengers(st, req));
        s.route(ApiParams.PUBLISH_XUNJIA_PATH, req -> publish(st, req));
        s.route(path(ApiUrls.askPriceList), req -> askPriceList(st, req));
        s.route(path(ApiUrls.marketInfoList), req -> marketList(s, st, req));
        s.route(path(ApiUrls.DISTRIBUTOR_LIST), req -> distributors(st, req));
        s.route(path(ApiUrls.DISTRIBUTOR_SIGN), req -> signDistributor(st, req));
        s.route(path(ApiUrls.ASKPRICE_LIST_SUPPLIER), req -> supplierAskPrices(st, req));
        s.route(path(ApiUrls.SUP_LINE_ORDER_LIST), req -> supLineOrders(st, req));
        s.route(path(ApiUrls.SUP_LINE_ORDER_DETAIL), req -> supLineOrderDetail(st, req));
        s.route(path(ApiUrls.SUP_LINE_ORDER_CONFIRM), req -> supLineOrderStatus(st, req, "0", 1));
        s.route(path(ApiUrls.SUP_LINE_ORDER_MOD_STATUS), req -> supLineOrderStatus(st, req, null, (int) num(req.param("flag"))));
        s.route(path(ApiUrls.MODIFY_SUP_LINE_ORDER), req -> modifySupLineOrder(st, req));
        // each account's QR code card (MyQrCodeActivity / MyQrCodeGActivity load it from the signed-in user's fields)
        for (Map<String, Object> a : st.table("accounts")) {
            a.put("guwen_qrcode", s.baseUrl() + "/qrcode/" + a.get("uid") + ".png");
            a.put("daoyou_qrcode", s.baseUrl() + "/qrcode/" + a.get("uid") + ".png?guide=1");
        }
        s.route("/qrcode/", req -> qrCode(s, st, req));
    }

    /** The path of a full address constant, or the constant itself when it is a path. */
    static String path(String url) {
        return url.startsWith("http") ? URI.create(url).getPath() : url;
    }

    static Map<String, Object> stringStatus(Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", "1");
        m.put("msg", "ok");
        m.put("data", data);
        return m;
    }

    private static String str(Object o) {
        if (o instanceof Double && ((Double) o) == Math.rint((Double) o)) return String.valueOf(((Double) o).longValue());
        return o == null ? "" : String.valueOf(o);
    }

    private static double num(Object o) {
        try {
            return o == null ? 0 : Double.parseDouble(str(o));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean empty(String v) {
        return v == null || v.trim().isEmpty();
    }

    private static long dayStart(long seconds) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(seconds * 1000L);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000L;
    }

    private static String format(long seconds, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(seconds * 1000L));
    }

    private static String uid(Store st, ApiServer.Request req) {
        if (!empty(req.param("uid"))) return req.param("uid");
        Map<String, Object> user = st.sessionUser(req.cookies.get("xunjia_session"));
        return user == null ? "" : str(user.get("uid"));
    }

    // ---------------------------------------------------------------- flights, cabins, policies

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> cabinsOf(Map<String, Object> flight) {
        Object c = flight.get("cabins");
        return c instanceof List ? (List<Map<String, Object>>) c : new ArrayList<>();
    }

    /** Cabin as the app reads it (CabinInfo); flightString names flight, cabin and departure. */
    private static Map<String, Object> cabin(Map<String, Object> flight, Map<String, Object> c, long depTime) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : Arrays.asList("cabin", "classType", "discount", "adultPrice", "adultSettlePrice", "childPrice",
                "childTax", "childFuel", "count", "rebate", "rewRates", "tgqSummary")) m.put(k, c.get(k));
        m.put("childSettlePrice", c.get("childPrice"));
        m.put("bargainState", 0);
        m.put("bargainRemark", "");
        m.put("flightString", flight.get("flightNo") + "|" + c.get("cabin") + "|" + depTime);
        return m;
    }

    private static Map<String, Object> flightInfo(Map<String, Object> f, long depTime) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : Arrays.asList("flightNo", "airCompanyNo", "airCompanyName", "departCityName", "departCityCode",
                "departAirport", "departTerminal", "arriveCityName", "arriveCityCode", "arriveAirport", "arriveTerminal",
                "planesty", "meal", "transfer", "tax", "fuel", "childTax", "childFuel", "YPrice")) m.put(k, f.get(k));
        m.put("departTime", depTime);
        m.put("arriveTime", depTime + (long) num(f.get("durationMinute")) * 60);
        m.put("airLogoUrl", "");
        m.put("billContactTel", "");
        m.put("deliveryFee", 0);
        m.put("supportDelivery", 0);
        List<Map<String, Object>> cabins = cabinsOf(f);
        List<Map<String, Object>> first = new ArrayList<>();
        StringBuilder others = new StringBuilder();
        for (int i = 0; i < cabins.size(); i++) {
            if (i == 0) first.add(cabin(f, cabins.get(0), depTime));
            else others.append(others.length() > 0 ? "," : "").append(cabins.get(i).get("cabin"));
        }
        m.put("classzList", first);
        m.put("otherCabins", others.toString());
        return m;
    }

    private static Object queryFlights(Store st, ApiServer.Request req) {
        String from = req.param("departCity"), to = req.param("arriveCity"), airCode = req.param("airCode");
        long day = dayStart((long) num(req.param("departDate")));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> f : st.table("flights")) {
            boolean fromOk = str(f.get("departCityName")).equals(from) || str(f.get("departCityCode")).equals(from);
            boolean toOk = str(f.get("arriveCityName")).equals(to) || str(f.get("arriveCityCode")).equals(to);
            if (fromOk && toOk && (empty(airCode) || airCode.equals(str(f.get("airCompanyNo")))))
                list.add(flightInfo(f, day + (long) num(f.get("departMinute")) * 60));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("count", list.size());
        data.put("list", list);
        return AccountRoutes.ok(data);
    }

    private static Map<String, Object> findCabin(Store st, String flightNo, String cabin) {
        Map<String, Object> f = st.find("flights", "flightNo", flightNo);
        if (f == null) return null;
        for (Map<String, Object> c : cabinsOf(f)) if (str(c.get("cabin")).equals(cabin)) return c;
        return null;
    }

    private static Object moreCabins(Store st, ApiServer.Request req) {
        Map<String, Object> f = st.find("flights", "flightNo", req.param("flightNo"));
        if (f == null) return AccountRoutes.error(-1, "航班不存在");
        long dep = (long) num(req.param("depTime"));
        List<Map<String, Object>> list = new ArrayList<>();
        List<Map<String, Object>> cabins = cabinsOf(f);
        for (int i = 1; i < cabins.size(); i++) list.add(cabin(f, cabins.get(i), dep));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", list);
        return AccountRoutes.ok(data);
    }

    private static Object adultPolicy(Store st, ApiServer.Request req) {
        Map<String, Object> c = findCabin(st, req.param("flightNo"), req.param("cabin"));
        if (c == null) return AccountRoutes.error(-1, "舱位不存在");
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("adultPrice", c.get("adultPrice"));
        p.put("adultSettlePrice", c.get("adultSettlePrice"));
        p.put("PolicyId", "P" + req.param("flightNo") + req.param("cabin"));
        p.put("rewRates", c.get("rewRates"));
        // The fare the screen had differs from the one on file: the app shows the change.
        p.put("policy_has_changed", num(req.param("adultPrice")) == num(c.get("adultPrice")) ? 0 : 1);
        return AccountRoutes.ok(p);
    }

    private static Object childPolicy(Store st, ApiServer.Request req) {
        Map<String, Object> c = findCabin(st, req.param("flightNo"), req.param("cabin"));
        if (c == null) return AccountRoutes.error(-1, "舱位不存在");
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("child_policy_id", "C" + req.param("flightNo") + req.param("cabin"));
        p.put("child_platoth", "0");
        p.put("child_rebate", "0");
        p.put("child_policy_return", 0);
        p.put("child_fee", c.get("childPrice"));
        p.put("can_support_child", (int) num(c.get("canSupportChild")));
        p.put("ADTPrice", c.get("childPrice"));
        p.put("ADTTax", c.get("childTax"));
        p.put("ADTYq", c.get("childFuel"));
        return AccountRoutes.ok(p);
    }

    // ---------------------------------------------------------------- orders

    private static List<Map<String, Object>> jsonList(String text) {
        if (empty(text) || !text.trim().startsWith("[")) return new ArrayList<>();
        List<Map<String, Object>> l = GSON.fromJson(text, new TypeToken<List<LinkedHashMap<String, Object>>>() { }.getType());
        return l == null ? new ArrayList<>() : l;
    }

    /** One leg of an order from its flightString ("flightNo|cabin|departure seconds"), or null. */
    private static Map<String, Object> leg(Store st, String flightString) {
        if (empty(flightString)) return null;
        String[] p = flightString.split("\\|");
        if (p.length < 3) return null;
        Map<String, Object> f = st.find("flights", "flightNo", p[0]);
        Map<String, Object> c = findCabin(st, p[0], p[1]);
        if (f == null || c == null) return null;
        Map<String, Object> leg = flightInfo(f, (long) num(p[2]));
        leg.put("cabin_data", c);
        return leg;
    }

    static Object submitOrder(Store st, ApiServer.Request req) {
        int airType = (int) num(req.param("air_type"));
        List<Map<String, Object>> adults = jsonList(req.param("adult_passengers"));
        List<Map<String, Object>> children = jsonList(req.param("chd_passengers"));
        if (empty(req.param("linkman"))) return AccountRoutes.error(-2, "请填写联系人");
        if (req.param("linkphone") == null || !req.param("linkphone").matches("1\\d{10}")) return AccountRoutes.error(-3, "联系电话有误");
        if (adults.isEmpty() && children.isEmpty()) return AccountRoutes.error(-4, "请添加乘机人");
        if (adults.size() + children.size() > ORDER_PASSENGER_LIMIT) return AccountRoutes.error(-4, "乘机人过多");
        Map<String, Object> go = leg(st, req.param("flightString"));
        Map<String, Object> back = airType == 2 ? leg(st, req.param("returnFlightString")) : null;
        if (go == null || (airType == 2 && back == null)) return AccountRoutes.error(-5, "航班信息有误");
        for (Map<String, Object> l : back == null ? Arrays.asList(go) : Arrays.asList(go, back)) {
            Map<?, ?> c = (Map<?, ?>) l.get("cabin_data");
            if (adults.size() + children.size() > num(c.get("count"))) return AccountRoutes.error(-6, "舱位座位不足");
            if (!children.isEmpty() && num(c.get("canSupportChild")) != 1) return AccountRoutes.error(-7, "该舱位不支持儿童票");
        }
        Map<String, Object> order = new LinkedHashMap<>();
        long now = System.currentTimeMillis() / 1000L;
        String orderNo = "T" + format(now, "yyyyMMdd") + String.format("%04d", orderSeq++);
        order.put("order_no", orderNo);
        order.put("uid", uid(st, req));
        order.put("order_status", WAIT_PAY);
        order.put("create_time", format(now, "yyyy-MM-dd HH:mm"));
        order.put("expire_time", format(now + 20 * 60, "yyyy-MM-dd HH:mm"));
        order.put("link_man", req.param("linkman"));
        order.put("link_phone", req.param("linkphone"));
        order.put("go", go);
        if (back != null) order.put("back", back);
        List<Map<String, Object>> passengers = new ArrayList<>();
        for (Map<String, Object> a : adults) passengers.add(passenger(st, a, "1"));
        for (Map<String, Object> c : children) passengers.add(passenger(st, c, "2"));
        order.put("passengers", passengers);
        order.put("adults", adults.size());
        order.put("children", children.size());
        st.insert("airticket_orders", order);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("order_no", orderNo);
        return AccountRoutes.ok(data);
    }

    private static Map<String, Object> passenger(Store st, Map<String, Object> info, String personType) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("name", str(info.get("name")));
        p.put("person_type", personType);
        int idType = (int) num(info.get("identityType"));
        p.put("identity_name", idType == 2 ? "护照" : idType == 3 ? "其他" : "身份证");
        p.put("identity_no", str(info.get("identityNo")));
        p.put("ticket_no", "");
        p.put("refund_status", "0");
        p.put("upgrade_status", "0");
        p.put("refund_money", "0");
        p.put("refund_tax", "0");
        List<Map<String, Object>> insurances = new ArrayList<>();
        Object secures = info.get("secures"), selected = info.get("isSelect");
        if (secures instanceof List && selected instanceof List) {
            List<?> codes = (List<?>) secures, flags = (List<?>) selected;
            for (int i = 0; i < codes.size() && i < flags.size(); i++) {
                if (!Boolean.TRUE.equals(flags.get(i))) continue;
                Map<String, Object> ins = st.find("flight_insurances", "product_code", codes.get(i));
                if (ins == null) continue;
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("product_code", ins.get("product_code"));
                m.put("product_no", "");
                m.put("show_name", ins.get("show_name"));
                m.put("status", "0");
                m.put("status_cn", "待生效");
                m.put("price", ins.get("price"));
                m.put("suggest_price", ins.get("suggest_price"));
                insurances.add(m);
            }
        }
        p.put("insurances", insurances);
        return p;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> legs(Map<String, Object> order) {
        List<Map<String, Object>> l = new ArrayList<>();
        l.add((Map<String, Object>) order.get("go"));
        if (order.get("back") != null) l.add((Map<String, Object>) order.get("back"));
        return l;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> passengersOf(Map<String, Object> order) {
        return (List<Map<String, Object>>) order.get("passengers");
    }

    /** Fares, taxes and insurance of all legs and passengers: {price to pay, suggested price}. */
    private static double[] totals(Map<String, Object> order) {
        double total = 0, suggest = 0;
        for (Map<String, Object> leg : legs(order)) {
            Map<?, ?> c = (Map<?, ?>) leg.get("cabin_data");
            total += num(order.get("adults")) * (num(c.get("adultSettlePrice")) + num(leg.get("tax")) + num(leg.get("fuel")))
                    + num(order.get("children")) * (num(c.get("childPrice")) + num(leg.get("childTax")) + num(leg.get("childFuel")));
            suggest += num(order.get("adults")) * (num(c.get("adultPrice")) + num(leg.get("tax")) + num(leg.get("fuel")))
                    + num(order.get("children")) * (num(c.get("childPrice")) + num(leg.get("childTax")) + num(leg.get("childFuel")));
        }
        for (Map<String, Object> p : passengersOf(order))
            for (Object i : (List<?>) p.get("insurances")) {
                total += num(((Map<?, ?>) i).get("price")) * legs(order).size();
                suggest += num(((Map<?, ?>) i).get("suggest_price")) * legs(order).size();
            }
        return new double[]{total, suggest};
    }

    private static String statusText(String status) {
        switch (status) {
            case WAIT_PAY: return "待支付";
            case TICKETED: return "已出票";
            case "3": return "待出票";
            case CANCELLED: return "已取消";
            default: return "未知";
        }
    }

    private static Map<String, Object> order(Store st, ApiServer.Request req) {
        return st.find("airticket_orders", "order_no", req.param("order_no"));
    }

    /** A leg as the pay screens read it (PayDetail.FlightInfo). */
    private static Map<String, Object> payLeg(Map<String, Object> leg) {
        Map<?, ?> c = (Map<?, ?>) leg.get("cabin_data");
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : Arrays.asList("airLogoUrl", "departTime", "arriveTime", "departCityName", "departAirport", "departTerminal",
                "arriveCityName", "arriveAirport", "arriveTerminal", "flightNo", "airCompanyNo", "airCompanyName", "departCityCode",
                "arriveCityCode", "tax", "fuel", "childTax", "childFuel", "meal", "planesty")) m.put(k, leg.get(k));
        m.put("transfer", (int) num(leg.get("transfer")));
        m.put("week", format((long) num(leg.get("departTime")), "EEE"));
        m.put("cabin", c.get("cabin"));
        m.put("cabin_name", c.get("classType"));
        m.put("fare", c.get("adultPrice"));
        m.put("settlePrice", c.get("adultSettlePrice"));
        m.put("childPrice", c.get("childPrice"));
        m.put("childSettlePrice", c.get("childPrice"));
        m.put("discount", c.get("discount"));
        m.put("tgqSummary", c.get("tgqSummary"));
        m.put("rewRates", c.get("rewRates"));
        return m;
    }

    private static Object payDetail(ApiServer s, Store st, ApiServer.Request req) {
        Map<String, Object> o = order(st, req);
        if (o == null) return AccountRoutes.error(-1, "订单不存在");
        double[] t = totals(o);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("order_no", o.get("order_no"));
        d.put("create_time", o.get("create_time"));
        d.put("total_price", t[0]);
        d.put("total_suggest_price", t[1]);
        d.put("total_rebate", t[1] - t[0]);
        d.put("finance_payment_type", 1);
        d.put("finance_payment_url", s.baseUrl() + PAY_PAGE + "?order_no=" + o.get("order_no"));
        d.put("finance_checksum", "");
        d.put("total_audlt_passengers", (int) num(o.get("adults")));
        d.put("total_child_passengers", (int) num(o.get("children")));
        d.put("link_man", o.get("link_man"));
        d.put("link_phone", o.get("link_phone"));
        // the booking codes (PNR) of the adults and of the children ("" without children), as the pay screen reads them
        String code = str(o.get("order_no"));
        code = code.substring(Math.max(0, code.length() - 5));
        d.put("pnrs", Arrays.asList("JP" + code, num(o.get("children")) > 0 ? "JC" + code : ""));
        List<Map<String, Object>> legs = legs(o);
        d.put("flight_info", payLeg(legs.get(0)));
        if (legs.size() > 1) d.put("back_flight_info", payLeg(legs.get(1)));
        d.put("passengers", o.get("passengers"));
        return stringStatus(d);
    }

    private static Object orderDetail(ApiServer s, Store st, ApiServer.Request req) {
        Map<String, Object> o = order(st, req);
        if (o == null) return AccountRoutes.error(-1, "订单不存在");
        String status = str(o.get("order_status"));
        double[] t = totals(o);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("order_no", o.get("order_no"));
        d.put("order_status", status);
        d.put("order_status_cn", statusText(status));
        d.put("refund_status", "0");
        d.put("refund_status_cn", "");
        d.put("upgrade_status", "0");
        d.put("create_time", o.get("create_time"));
        d.put("total_price", str(t[0]));
        d.put("remark", "");
        d.put("link_man", o.get("link_man"));
        d.put("link_phone", o.get("link_phone"));
        d.put("pnr", TICKETED.equals(status) ? "PNR" + str(o.get("id")) : "");
        d.put("expire_time", o.get("expire_time"));
        d.put("can_apply_feipiao", TICKETED.equals(status) ? "1" : "0");
        d.put("can_apply_tuipiao", TICKETED.equals(status) ? "1" : "0");
        d.put("finance_payment_type", "1");
        d.put("finance_payment_url", s.baseUrl() + PAY_PAGE + "?order_no=" + o.get("order_no"));
        d.put("finance_checksum", "");
        Map<String, Object> leg = legs(o).get(0);
        Map<?, ?> c = (Map<?, ?>) leg.get("cabin_data");
        Map<String, Object> f = new LinkedHashMap<>();
        long dep = (long) num(leg.get("departTime"));
        f.put("departCityName", leg.get("departCityName"));
        f.put("departDate", format(dep, "yyyy-MM-dd"));
        f.put("departAirport", leg.get("departAirport"));
        f.put("arriveCityName", leg.get("arriveCityName"));
        f.put("arriveAirport", leg.get("arriveAirport"));
        f.put("airCompany", str(leg.get("airCompanyName")) + str(leg.get("flightNo")));
        f.put("departTerminal", leg.get("departTerminal"));
        f.put("arriveTerminal", leg.get("arriveTerminal"));
        f.put("fare", str(c.get("adultPrice")));
        f.put("tax", str(leg.get("tax")));
        f.put("fuel", str(leg.get("fuel")));
        f.put("discount", str(c.get("discount")));
        f.put("childTax", str(leg.get("childTax")));
        f.put("childFuel", str(leg.get("childFuel")));
        f.put("departTime", format(dep, "HH:mm"));
        f.put("arriveTime", format((long) num(leg.get("arriveTime")), "HH:mm"));
        f.put("cabin", str(c.get("classType")) + str(c.get("cabin")));
        f.put("planesty", leg.get("planesty"));
        f.put("rewRates", c.get("rewRates"));
        f.put("tgqSummary", c.get("tgqSummary"));
        f.put("meal", str(leg.get("meal")));
        f.put("transfer", str(leg.get("transfer")));
        d.put("flight_info", f);
        Map<String, Object> od = new LinkedHashMap<>();
        od.put("detailPersonType", num(o.get("children")) > 0 ? "2" : "1");
        od.put("detailNum", str(num(o.get("adults")) + num(o.get("children"))));
        od.put("detailUnitPrice", str(c.get("adultSettlePrice")));
        od.put("detailAdviceUnitPrice", str(c.get("adultPrice")));
        od.put("detailTotalPrice", str(t[0]));
        od.put("detailAdviceTotalPrice", str(t[1]));
        od.put("insurances", new ArrayList<>());
        d.put("order_detail", od);
        d.put("passengers", o.get("passengers"));
        return stringStatus(d);
    }

    /** The insurance products, their description links as full addresses of this server. */
    private static Object insurances(ApiServer s, Store st) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> r : st.table("flight_insurances")) {
            Map<String, Object> m = new LinkedHashMap<>(r);
            m.put("desc_link", s.baseUrl() + str(r.get("desc_link")));
            list.add(m);
        }
        return stringStatus(list);
    }

    private static Object flightPage(Store st, ApiServer.Request req) {
        req.contentType = "text/html; charset=utf-8";
        String page = req.path.substring(FLIGHT_PAGES.length());
        String title, body;
        if (page.startsWith("insurance/")) {
            Map<String, Object> ins = st.find("flight_insurances", "product_code", page.substring("insurance/".length()));
            if (ins == null) return "<html><body><p>页面不存在</p></body></html>";
            title = str(ins.get("show_name"));
            body = "保费 " + str(ins.get("price")) + " 元/人/航段，建议售价 " + str(ins.get("suggest_price")) + " 元。";
        } else if (page.equals("child_ticket")) {
            title = "儿童票说明";
            body = "年满2周岁未满12周岁的儿童可购买儿童票，须由成人陪同乘机。";
        } else if (page.equals("support_child")) {
            title = "儿童政策说明";
            body = "部分舱位政策不支持儿童票，预订前请查看该舱位是否支持儿童。";
        } else {
            return "<html><body><p>页面不存在</p></body></html>";
        }
        return "<html><head><title>" + title + "</title></head><body><h3>" + title + "</h3><p>" + body + "</p></body></html>";
    }

    private static Object payPage(Store st, ApiServer.Request req) {
        req.contentType = "text/html; charset=utf-8";
        Map<String, Object> o = order(st, req);
        if (o == null) return "<html><body><p>订单不存在</p></body></html>";
        return "<html><body><h3>订单支付</h3><p>订单号：" + o.get("order_no") + "</p><p>应付金额：" + totals(o)[0]
                + "</p><p>状态：" + statusText(str(o.get("order_status"))) + "</p><p>暂不支持在线支付</p></body></html>";
    }

    /** Only an order that waits for payment can be cancelled. */
    private static Object cancelOrder(Store st, ApiServer.Request req) {
        Map<String, Object> o = order(st, req);
        if (o == null) return AccountRoutes.error(-1, "订单不存在");
        if (!WAIT_PAY.equals(str(o.get("order_status")))) return AccountRoutes.error(-2, "订单当前状态不能取消");
        o.put("order_status", CANCELLED);
        return stringStatus(null);
    }

    /**
     * Refund (action_type 1) or void (2) of the named tickets of an issued order: each such passenger
     * goes to "refund waiting" (1) or "void waiting" (2); a ticket already in process is refused.
     */
    static Object applyRefund(Store st, ApiServer.Request req) {
        Map<String, Object> o = order(st, req);
        if (o == null) return AccountRoutes.error(-1, "订单不存在");
        if (!TICKETED.equals(str(o.get("order_status")))) return AccountRoutes.error(-2, "订单未出票");
        if (empty(req.param("reason_id"))) return AccountRoutes.error(-3, "请选择原因");
        List<String> tickets = Arrays.asList(str(req.param("ticket_no")).split(","));
        String to = "2".equals(req.param("action_type")) ? "2" : "1";
        List<Map<String, Object>> hit = new ArrayList<>();
        for (Map<String, Object> p : passengersOf(o)) {
            if (!tickets.contains(str(p.get("ticket_no"))) || empty(str(p.get("ticket_no")))) continue;
            if (!"0".equals(str(p.get("refund_status")))) return AccountRoutes.error(-4, "机票已在处理中");
            hit.add(p);
        }
        if (hit.isEmpty()) return AccountRoutes.error(-5, "请选择乘机人");
        for (Map<String, Object> p : hit) p.put("refund_status", to);
        return stringStatus(null);
    }

    private static Object orderList(Store st, ApiServer.Request req) {
        String uid = uid(st, req);
        int page = Math.max(1, (int) num(req.param("page")));
        int size = Math.max(1, (int) num(req.param("pageSize")));
        List<Map<String, Object>> all = new ArrayList<>();
        List<Map<String, Object>> rows = new ArrayList<>(st.table("airticket_orders"));
        for (int i = rows.size() - 1; i >= 0; i--) {
            Map<String, Object> o = rows.get(i);
            if (!empty(uid) && !uid.equals(str(o.get("uid")))) continue;
            if (req.param("status") != null && !req.param("status").equals(str(o.get("order_status")))) continue;
            Map<String, Object> leg = legs(o).get(0);
            Map<?, ?> c = (Map<?, ?>) leg.get("cabin_data");
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("order_no", o.get("order_no"));
            m.put("order_status", o.get("order_status"));
            m.put("order_status_cn", statusText(str(o.get("order_status"))));
            m.put("person_type", num(o.get("children")) > 0 && num(o.get("adults")) == 0 ? "2" : "1");
            m.put("departTime", format((long) num(leg.get("departTime")), "yyyy-MM-dd HH:mm"));
            m.put("passengers_num", str(passengersOf(o).size()));
            m.put("airCompany", str(leg.get("airCompanyName")) + str(leg.get("flightNo")));
            m.put("cabin", c.get("classType"));
            m.put("total_price", str(totals(o)[0]));
            m.put("departCityName", leg.get("departCityName"));
            m.put("arriveCityName", leg.get("arriveCityName"));
            m.put("create_time", o.get("create_time"));
            all.add(m);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("total", all.size());
        data.put("list", all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size)));
        return stringStatus(data);
    }

    // ---------------------------------------------------------------- frequent passengers

    private static Map<String, Object> usedView(Map<String, Object> row) {
        Map<String, Object> m = new LinkedHashMap<>(row);
        m.remove("uid");
        m.put("identity_type", (int) num(row.get("identity_type")));
        m.put("gender", (int) num(row.get("gender")));
        m.put("person_type", (int) num(row.get("person_type")));
        return m;
    }

    static Object usedPassengers(Store st, ApiServer.Request req) {
        String uid = uid(st, req);
        if (empty(uid)) return AccountRoutes.error(-1, "请先登录");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> r : st.findAll("used_passengers", "uid", uid)) list.add(usedView(r));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("total", list.size());
        data.put("list", list);
        return stringStatus(data);
    }

    private static Map<String, Object> usedNum(Store st, String uid, String passengerId) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("usedNum", str(st.findAll("used_passengers", "uid", uid).size()));
        d.put("limitNum", str(USED_PASSENGER_LIMIT));
        if (passengerId != null) d.put("passengerId", passengerId);
        return d;
    }

    /** Stores the passengers sent as a JSON list; the same ID number of one user is kept once. */
    private static Object addUsedPassengers(Store st, ApiServer.Request req) {
        String uid = uid(st, req);
        if (empty(uid)) return AccountRoutes.error(-1, "请先登录");
        List<Map<String, Object>> sent = jsonList(req.param("passengers"));
        if (sent.isEmpty()) return AccountRoutes.error(-2, "乘机人信息为空");
        String lastId = null;
        for (Map<String, Object> p : sent) {
            if (empty(str(p.get("name"))) || empty(str(p.get("identity_no")))) return AccountRoutes.error(-3, "姓名和证件号不能为空");
            Map<String, Object> same = null;
            for (Map<String, Object> r : st.findAll("used_passengers", "uid", uid))
                if (str(r.get("identity_no")).equals(str(p.get("identity_no")))) same = r;
            if (same == null && st.findAll("used_passengers", "uid", uid).size() >= USED_PASSENGER_LIMIT)
                return AccountRoutes.error(-4, "常用乘机人已达上限");
            Map<String, Object> row = same != null ? same : new LinkedHashMap<>();
            for (String k : Arrays.asList("name", "identity_type", "identity_no", "gender", "mobile", "person_type", "birthday"))
                if (p.containsKey(k)) row.put(k, p.get(k));
            row.put("uid", uid);
            if (same == null) {
                st.insert("used_passengers", row);
                row.put("passenger_id", row.get("id"));
            }
            lastId = str(row.get("passenger_id"));
        }
        return stringStatus(usedNum(st, uid, lastId));
    }

    private static Object updateUsedPassenger(Store st, ApiServer.Request req) {
        Map<String, Object> row = st.find("used_passengers", "passenger_id", req.param("passenger_id"));
        if (row == null) return AccountRoutes.error(-1, "乘机人不存在");
        if (empty(req.param("name")) || empty(req.param("identity_no"))) return AccountRoutes.error(-3, "姓名和证件号不能为空");
        for (String k : Arrays.asList("name", "identity_type", "identity_no", "gender", "mobile", "person_type", "birthday"))
            if (req.param(k) != null) row.put(k, req.param(k));
        return stringStatus(usedNum(st, str(row.get("uid")), str(row.get("passenger_id"))));
    }

    static Object deleteUsedPassengers(Store st, ApiServer.Request req) {
        String uid = uid(st, req);
        if (empty(uid)) return AccountRoutes.error(-1, "请先登录");
        int n = 0;
        for (String id : str(req.param("ids")).split(",")) {
            Map<String, Object> row = st.find("used_passengers", "passenger_id", id.trim());
            if (row != null && uid.equals(str(row.get("uid")))) {
                st.delete("used_passengers", "passenger_id", id.trim());
                n++;
            }
        }
        if (n == 0) return AccountRoutes.error(-2, "乘机人不存在");
        return stringStatus(usedNum(st, uid, null));
    }

    // ---------------------------------------------------------------- market posts (ask price)

    /**
     * A publish (type 1 inquiry, 2 tail order, 3 promotion) by a known, unfrozen account: content of
     * 5 to 500 characters, an area, a type and a contact; the same content twice is refused. Answers
     * the publisher's profile.
     */
    private static Object publish(Store st, ApiServer.Request req) {
        Map<String, Object> account = st.find("accounts", "uid", req.param("uid"));
        if (account == null) return AccountRoutes.error(-1, "用户不存在");
        if ("1".equals(str(account.get("frozen")))) return AccountRoutes.error(-11, "账号已冻结");
        String content = req.param("content");
        if (empty(req.param("zoneid"))) return AccountRoutes.error(-2, "请选择地区");
        if (empty(req.param("type")) || empty(req.param("stype"))) return AccountRoutes.error(-3, "请选择类型");
        if (empty(req.param("phone")) && empty(req.param("qq"))) return AccountRoutes.error(-4, "请填写联系方式");
        if (content == null || content.trim().length() < 5) return AccountRoutes.error(-5, "内容太短");
        if (content.length() > 500) return AccountRoutes.error(-6, "内容太长");
        for (Map<String, Object> p : st.findAll("market_posts", "uid", req.param("uid")))
            if (content.equals(p.get("content"))) return AccountRoutes.error(-10, "请勿重复发布");
        Map<String, Object> post = new LinkedHashMap<>();
        for (String k : Arrays.asList("uid", "type", "ftype", "stype", "content", "phone", "qq", "zoneid", "name"))
            if (req.param(k) != null) post.put(k, req.param(k));
        post.put("createAt", format(System.currentTimeMillis() / 1000L, "yyyy-MM-dd HH:mm"));
        st.insert("market_posts", post);
        Map<String, Object> user = new LinkedHashMap<>(account);
        user.remove("password");
        List<Map<String, Object>> data = new ArrayList<>();
        data.add(user);
        Map<String, Object> m = AccountRoutes.ok(data);
        m.put("msg", "发布成功");
        return m;
    }

    /** type 1: the inquiries the user published; type 2: the inquiries of others (received). */
    private static Object askPriceList(Store st, ApiServer.Request req) {
        String uid = uid(st, req);
        boolean mine = !"2".equals(req.param("type"));
        int page = Math.max(0, (int) num(req.param("page")));
        int size = Math.max(1, (int) num(req.param("pageSize")));
        List<Map<String, Object>> all = new ArrayList<>();
        List<Map<String, Object>> rows = st.table("market_posts");
        for (int i = rows.size() - 1; i >= 0; i--) {
            Map<String, Object> p = rows.get(i);
            if (!"1".equals(str(p.get("type")))) continue;
            if (mine != uid.equals(str(p.get("uid")))) continue;
            Map<String, Object> account = st.find("accounts", "uid", p.get("uid"));
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("uid", str(p.get("uid")));
            user.put("logo", "");
            user.put("name", empty(str(p.get("name"))) && account != null ? str(account.get("contact_name")) : str(p.get("name")));
            user.put("qq", str(p.get("qq")));
            user.put("phone", str(p.get("phone")));
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("xunjia_id", str(p.get("id")));
            item.put("ftype", (int) num(p.get("ftype")));
            item.put("askprice_title", str(p.get("stype")));
            item.put("askprice_content", str(p.get("content")));
            item.put("purchase_quantity", "1");
            item.put("user", user);
            item.put("createAt", p.get("createAt"));
            item.put("area", str(p.get("zoneid")));
            item.put("xunjia_type", (int) num(p.get("stype")));
            all.add(item);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("total", all.size());
        data.put("list", all.subList(Math.min(all.size(), page * size), Math.min(all.size(), (page + 1) * size)));
        return stringStatus(data);
    }

    /**
     * The market tab lists: posts of one type (0 = all), optionally of one sub type, of the chosen
     * areas ("0" or nothing = every area), newest first, page by page from 1.
     */
    private static Object marketList(ApiServer s, Store st, ApiServer.Request req) {
        String type = str(req.param("type")), stype = req.param("stype");
        List<String> areas = Arrays.asList(str(req.param("area")).split(","));
        boolean anyArea = empty(req.param("area")) || areas.contains("0");
        int page = Math.max(1, (int) num(req.param("page")));
        int size = Math.max(1, (int) num(req.param("pageSize")));
        List<Map<String, Object>> all = new ArrayList<>();
        List<Map<String, Object>> rows = st.table("market_posts");
        for (int i = rows.size() - 1; i >= 0; i--) {
            Map<String, Object> p = rows.get(i);
            if (!"0".equals(type) && !empty(type) && !type.equals(str(p.get("type")))) continue;
            if (!empty(stype) && !stype.equals(str(p.get("stype")))) continue;
            if (!anyArea && !areas.contains(str(p.get("area")))) continue;
            Map<String, Object> account = st.find("accounts", "uid", p.get("uid"));
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("uid", str(p.get("uid")));
            user.put("logo", "");
            user.put("name", account != null ? str(account.get("company")) : "");
            user.put("relation", "0");
            user.put("authFlag", account != null ? str(account.get("auth_flag")) : "0");
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", str(p.get("id")));
            item.put("type", str(p.get("type")));
            item.put("subType", str(p.get("stype")));
            item.put("ftype", str(p.get("ftype")));
            item.put("name", empty(str(p.get("name"))) && account != null ? str(account.get("contact_name")) : str(p.get("name")));
            item.put("phone", str(p.get("phone")));
            item.put("eP", empty(str(p.get("phone"))) ? "0" : "1");
            item.put("QQ", str(p.get("qq")));
            item.put("createAt", p.get("createAt"));
            item.put("content", str(p.get("content")));
            item.put("link", s.baseUrl() + "/m/market/" + str(p.get("id")));
            item.put("expireAt", "");
            item.put("flag", "0");
            item.put("visit", "0");
            item.put("user", user);
            all.add(item);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size)));
        data.put("np", page * size < all.size() ? String.valueOf(page + 1) : "0");
        data.put("total", String.valueOf(all.size()));
        return stringStatus(data);
    }

    // ---------------------------------------------------------------- supplier: distributors, inquiries, line orders

    private static <T> Map<String, Object> page(List<T> all, ApiServer.Request req) {
        int page = Math.max(1, (int) num(req.param("page")));
        int size = Math.max(1, (int) num(req.param("pageSize")));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("total", all.size());
        data.put("list", all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size)));
        return data;
    }

    private static Object distributors(Store st, ApiServer.Request req) {
        String uid = uid(st, req);
        List<Map<String, Object>> all = empty(uid) ? st.table("distributors") : st.findAll("distributors", "supplier_uid", uid);
        return stringStatus(page(all, req));
    }

    /** flag 1 signs a distributor that waits for review (status 0), -1 refuses it. */
    private static Object signDistributor(Store st, ApiServer.Request req) {
        Map<String, Object> d = st.find("distributors", "distributor_cid", req.param("distributor_cid"));
        if (d == null) return AccountRoutes.error(-1, "分销商不存在");
        String flag = req.param("flag");
        if (!"1".equals(flag) && !"-1".equals(flag)) return AccountRoutes.error(-2, "参数错误");
        String[] status = str(d.get("sup_status")).split("\\|");
        if (!"0".equals(status[0])) return AccountRoutes.error(-3, "该分销商已处理");
        d.put("sup_status", flag + (status.length > 1 ? "|" + status[1] : ""));
        return stringStatus(null);
    }

    /** The card's QR code (PNG, zxing): it encodes the address of the user's card page. */
    private static Object qrCode(ApiServer s, Store st, ApiServer.Request req) throws Exception {
        String uid = req.path.substring("/qrcode/".length()).replace(".png", "");
        if (st.find("accounts", "uid", uid) == null) return AccountRoutes.error(-1, "用户不存在");
        com.google.zxing.common.BitMatrix m = new com.google.zxing.qrcode.QRCodeWriter()
                .encode(s.baseUrl() + "/card/" + uid, com.google.zxing.BarcodeFormat.QR_CODE, 300, 300);
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(300, 300, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 300; x++)
            for (int y = 0; y < 300; y++) img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xffffff);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        req.contentType = "image/png";
        return out.toByteArray();
    }

    private static Object supplierAskPrices(Store st, ApiServer.Request req) {
        String uid = uid(st, req);
        List<Map<String, Object>> all = empty(uid) ? st.table("supplier_askprices") : st.findAll("supplier_askprices", "supplier_uid", uid);
        return stringStatus(page(all, req));
    }

    private static Object supLineOrders(Store st, ApiServer.Request req) {
        String uid = uid(st, req);
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> o : st.table("sup_line_orders")) {
            if (!empty(uid) && !uid.equals(str(o.get("supplier_uid")))) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            for (String k : Arrays.asList("order_no", "name", "createtime", "from_cityname", "logo_url")) m.put(k, str(o.get(k)));
            m.put("agent", str(o.get("agent")).split("\\|")[0]); // the detail carries "name|phone"
            for (String k : Arrays.asList("order_status", "person_num", "type")) m.put(k, (int) num(o.get(k)));
            m.put("price", (int) num(o.get("total_price")));
            all.add(m);
        }
        return stringStatus(page(all, req));
    }

    private static Object supLineOrderDetail(Store st, ApiServer.Request req) {
        Map<String, Object> o = st.find("sup_line_orders", "order_no", req.param("order_no"));
        if (o == null) return AccountRoutes.error(-1, "订单不存在");
        // the app reads order_s_n as "status|time left to confirm until (s)[|reason]"
        Map<String, Object> d = new LinkedHashMap<>(o);
        int status = (int) num(o.get("order_status"));
        long created;
        try {
            created = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").parse(str(o.get("createtime"))).getTime() / 1000;
        } catch (java.text.ParseException e) {
            created = System.currentTimeMillis() / 1000;
        }
        d.put("order_s_n", status + "|" + (created + 24 * 3600) + (status < 0 ? "|" + str(o.get("remark")) : ""));
        return stringStatus(d);
    }

    /** Confirm (from status 0 to 1) or flag -1 = void with the note; others keep their rule. */
    private static Object supLineOrderStatus(Store st, ApiServer.Request req, String from, int to) {
        Map<String, Object> o = st.find("sup_line_orders", "order_no", req.param("order_no"));
        if (o == null) return AccountRoutes.error(-1, "订单不存在");
        int status = (int) num(o.get("order_status"));
        if (from != null && status != (int) num(from)) return AccountRoutes.error(-2, "订单当前状态不能确认");
        if (to == -1) {
            if (status < 0 || status >= 2) return AccountRoutes.error(-3, "订单当前状态不能作废");
            if (empty(req.param("note"))) return AccountRoutes.error(-4, "请填写作废原因");
            o.put("remark", req.param("note"));
        }
        o.put("order_status", to);
        return stringStatus(null);
    }

    /**
     * New date, counts and total of an order not yet paid (data = JSON with send_teamtime,
     * total_price and list of {p_type_id, p_num, p_room_num}); every row needs a person, and no
     * row may take more than its stock.
     */
    @SuppressWarnings("unchecked")
    private static Object modifySupLineOrder(Store st, ApiServer.Request req) {
        Map<String, Object> o = st.find("sup_line_orders", "order_no", req.param("order_no"));
        if (o == null) return AccountRoutes.error(-1, "订单不存在");
        if (num(o.get("order_status")) >= 2 || num(o.get("order_status")) < 0) return AccountRoutes.error(-2, "订单当前状态不能修改");
        Map<String, Object> data;
        try {
            data = GSON.fromJson(str(req.param("data")), new TypeToken<LinkedHashMap<String, Object>>() { }.getType());
        } catch (RuntimeException e) {
            data = null;
        }
        if (data == null || !(data.get("list") instanceof List)) return AccountRoutes.error(-3, "参数错误");
        List<Map<String, Object>> rows = (List<Map<String, Object>>) o.get("list");
        for (Object x : (List<?>) data.get("list")) {
            Map<String, Object> n = (Map<String, Object>) x;
            for (Map<String, Object> r : rows) {
                if (!str(r.get("p_type_id")).equals(str(n.get("p_type_id")))) continue;
                if (num(n.get("person_num")) < 1) return AccountRoutes.error(-4, "每项人数至少为1");
                if (num(n.get("person_num")) > num(r.get("inventory")) || num(n.get("p_room_num")) > num(r.get("inventory")))
                    return AccountRoutes.error(-5, "超出库存");
            }
        }
        for (Object x : (List<?>) data.get("list")) {
            Map<String, Object> n = (Map<String, Object>) x;
            for (Map<String, Object> r : rows)
                if (str(r.get("p_type_id")).equals(str(n.get("p_type_id")))) {
                    r.put("p_num", (int) num(n.get("person_num")));
                    r.put("p_room_num", (int) num(n.get("p_room_num")));
                }
        }
        if (data.get("send_teamtime") != null) o.put("send_teamtime", str(data.get("send_teamtime")));
        if (data.get("total_price") != null) o.put("total_price", (int) num(data.get("total_price")));
        int persons = 0;
        for (Map<String, Object> r : rows) persons += (int) num(r.get("p_num"));
        o.put("total_num", persons);
        o.put("person_num", persons);
        return stringStatus(null);
    }
}
