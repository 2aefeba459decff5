/*
 * Stand-in for the web side of the app's API: the web pages opened in the app's web views
 * (CommonWebViewActivity, WebviewActivity) with their auto-login, the cookie the web views carry,
 * the share-event record, a user's contact card, a line's price/stock calendar, the line search, and
 * the picture upload of the photo preview.
 *
 * Auto-login: the app asks for a token for the logged-in uid (AUTO_LOGIN_TOKEN / TOKEN_URL), then
 * opens AUTO_LOGIN?uid&time&uuid&token&defaulturl where token = md5(issued token + time + uuid + uid).
 * The server checks the signature against the tokens it issued (valid one hour) and the time (within
 * ten minutes), opens a web session (cookie xunjia_session) and sends the page on to defaulturl.
 * Pages under /m/ show the path, the logged-in user (from the cookie) and the links a page uses
 * (xxjsapi:// bridge calls, xxxlt:// app links).
 */
package com.pelrirex.stub.server;

import com.pelrirex.xunjia.common.frame.utils.ApiUrls;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class WebRoutes {
    static final String AUTO_LOGIN_TOKENS = "auto_login_tokens";
    static final String SHARE_EVENTS = "share_events";
    static final String LINE_CALENDAR = "line_calendar";
    static final String PRODUCTS = "purchase_products";
    static final long TOKEN_LIFETIME = 3600;
    static final long TIME_TOLERANCE = 600;

    private WebRoutes() {
    }

    static void register(ApiServer s) {
        Store st = s.store;
        s.route(ApiUrls.AUTO_LOGIN_TOKEN, req -> issueToken(st, req));
        s.route(ApiUrls.TOKEN_URL, req -> issueToken(st, req));
        s.route(path(ApiUrls.AUTO_LOGIN), req -> autoLogin(st, req));
        s.route(ApiUrls.cookieUrl, req -> cookie(st, req));
        s.route(path(ApiUrls.SHARE_EVENT_URL), req -> shareEvent(st, req));
        s.route(ApiUrls.userProfile, req -> profile(st, req));
        s.route(ApiUrls.profileDetail, req -> profile(st, req));
        s.route(ApiUrls.GET_LINE_CALENDAR, req -> lineCalendar(st, req));
        s.route(ApiUrls.UPDATE_LINE_CALENDAR, req -> updateLineCalendar(st, req));
        s.route(ApiUrls.searchTravelLine, req -> searchLines(st, req));
        s.route("/m/", req -> page(st, req));
        s.route(ApiUrls.uploadPhoto, req -> uploadPhoto(s, req));
    }

    /** The path of a URL constant (it may hold the base URL, or end with the "?" of its query). */
    private static String path(String url) {
        String p = url.replaceFirst("^https?://[^/]+", "");
        int q = p.indexOf('?');
        return q < 0 ? p : p.substring(0, q);
    }

    // ----- auto-login -----

    private static Object issueToken(Store st, ApiServer.Request req) {
        String uid = req.param("uid");
        if (AccountRoutes.empty(uid)) return AccountRoutes.error(-1, "no uid");
        if (st.find(AccountRoutes.ACCOUNTS, "uid", uid) == null) return AccountRoutes.error(-1, "no such user");
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("uid", uid);
        row.put("token", UUID.randomUUID().toString().replace("-", ""));
        row.put("time", AccountRoutes.nowSeconds());
        st.insert(AUTO_LOGIN_TOKENS, row);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("token", row.get("token"));
        return AccountRoutes.ok(data);
    }

    private static String autoLogin(Store st, ApiServer.Request req) {
        String uid = req.param("uid");
        String time = req.param("time");
        String uuid = req.param("uuid");
        String sign = req.param("token");
        String target = req.param("defaulturl");
        Map<String, Object> account = AccountRoutes.empty(uid) ? null : st.find(AccountRoutes.ACCOUNTS, "uid", uid);
        if (account == null) return failed(req, "用户不存在");
        long t;
        try {
            t = Long.parseLong(time);
        } catch (NumberFormatException e) {
            return failed(req, "时间错误");
        }
        long now = AccountRoutes.nowSeconds();
        if (Math.abs(now - t) > TIME_TOLERANCE) return failed(req, "时间错误");
        boolean signed = false;
        for (Map<String, Object> row : st.findAll(AUTO_LOGIN_TOKENS, "uid", uid)) {
            long issued = ((Number) row.get("time")).longValue();
            if (now - issued <= TOKEN_LIFETIME && md5(row.get("token") + time + uuid + uid).equalsIgnoreCase(sign)) {
                signed = true;
                break;
            }
        }
        if (!signed) return failed(req, "签名错误");
        String session = st.openSession(account);
        req.setCookie("xunjia_session", session);
        String to = AccountRoutes.empty(target) ? "/m/index" : target;
        return PurchaseRoutes.html(req, "登录成功",
                "<meta http-equiv=\"refresh\" content=\"0;url=" + PurchaseRoutes.esc(to) + "\">"
                        + "<p id=\"login\">" + PurchaseRoutes.esc(String.valueOf(account.get("contact_name"))) + "</p>"
                        + "<a id=\"next\" href=\"" + PurchaseRoutes.esc(to) + "\">继续</a>");
    }

    private static String failed(ApiServer.Request req, String why) {
        return PurchaseRoutes.html(req, "自动登录失败", "<p id=\"error\">" + why + "</p>");
    }

    static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The cookie the web views send: a web session for the user agent (expire_at in seconds). */
    private static Object cookie(Store st, ApiServer.Request req) {
        Map<String, Object> session = new LinkedHashMap<>();
        session.put("user_agent", req.param("user_agent"));
        String token = st.openSession(session);
        Map<String, Object> cookie = new LinkedHashMap<>();
        cookie.put("name", "xunjia_web");
        cookie.put("value", token);
        cookie.put("domain", "127.0.0.1");
        cookie.put("expire_at", String.valueOf(AccountRoutes.nowSeconds() + 24 * 3600));
        List<Object> cookies = new ArrayList<>();
        cookies.add(cookie);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("cookies", cookies);
        return AccountRoutes.ok(data);
    }

    // ----- share event -----

    private static Object shareEvent(Store st, ApiServer.Request req) {
        String uid = req.param("uid");
        if (AccountRoutes.empty(uid) || st.find(AccountRoutes.ACCOUNTS, "uid", uid) == null)
            return AccountRoutes.error(-1, "no such user");
        Map<String, Object> row = new LinkedHashMap<>(req.params);
        row.put("time", AccountRoutes.nowSeconds());
        st.insert(SHARE_EVENTS, row);
        return AccountRoutes.ok(null);
    }

    // ----- contact card -----

    private static Object profile(Store st, ApiServer.Request req) {
        String uid = req.param("uid");
        Map<String, Object> a = AccountRoutes.empty(uid) ? null : st.find(AccountRoutes.ACCOUNTS, "uid", uid);
        if (a == null) return AccountRoutes.error(-1, "no such user");
        Map<String, Object> userinfo = new LinkedHashMap<>();
        userinfo.put("id", a.get("uid"));
        userinfo.put("nickname", a.get("nickname"));
        userinfo.put("contact_name", a.get("contact_name"));
        userinfo.put("sex", a.get("sex"));
        userinfo.put("jifen", a.get("jifen"));
        userinfo.put("jinbi", a.get("jinbi"));
        userinfo.put("department", a.get("department"));
        userinfo.put("auth_flag", a.get("auth_flag"));
        Map<String, Object> contact = new LinkedHashMap<>();
        contact.put("cellphone", a.get("cellphone"));
        contact.put("email", a.get("email") != null ? a.get("email") : a.get("uid") + "@agency.example");
        contact.put("telphone", new ArrayList<>());
        contact.put("qq", a.get("qq"));
        contact.put("addr", a.get("from_city"));
        Map<String, Object> company = new LinkedHashMap<>();
        company.put("name", a.get("company"));
        company.put("from_city", a.get("from_city"));
        company.put("position", a.get("title"));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("userinfo", userinfo);
        data.put("contact", contact);
        data.put("company", company);
        return AccountRoutes.ok(data);
    }

    // ----- line price/stock calendar -----

    /**
     * Each day of line_id in year/month (month 1-12): [{day, name, day_note, p_settlement, list}]; a day not priced
     * yet has no note and the line's price types with no stock and no prices.
     */
    private static Object lineCalendar(Store st, ApiServer.Request req) {
        String lineId = req.param("line_id");
        Map<String, Object> line = AccountRoutes.empty(lineId) ? null : st.find(PRODUCTS, "id", lineId);
        if (line == null) return AccountRoutes.error(-1, "no such line");
        int year = PurchaseRoutes.num(req.param("year"));
        int month = PurchaseRoutes.num(req.param("month"));
        Map<String, Map<String, Object>> priced = new java.util.HashMap<>();
        for (Map<String, Object> r : st.findAll(LINE_CALENDAR, "line_id", lineId)) priced.put(String.valueOf(r.get("date")), r);
        List<Object> days = new ArrayList<>();
        for (int d = 1; d <= java.time.YearMonth.of(year, month).lengthOfMonth(); d++) {
            Map<String, Object> row = priced.get(String.format("%04d-%02d-%02d", year, month, d));
            Map<String, Object> day = new LinkedHashMap<>();
            day.put("day", d);
            day.put("name", line.get("name"));
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> list = row == null ? noPrices(line) : (List<Map<String, Object>>) row.get("list");
            int stock = 0;
            Object settlement = null;
            for (Map<String, Object> p : list) {
                stock += PurchaseRoutes.num(String.valueOf(p.get("inventory")));
                if (settlement == null) settlement = p.get("p_settlement");
            }
            day.put("p_settlement", settlement == null ? 0 : PurchaseRoutes.num(String.valueOf(settlement)));
            day.put("day_note", row == null ? "" : stock == 0 ? "售完" : stock < 10 ? "紧张" : "充足");
            day.put("list", whole(list));
            days.add(day);
        }
        return AccountRoutes.ok(days);
    }

    private static Map<String, Object> calendarDay(Store st, String lineId, String date) {
        for (Map<String, Object> r : st.findAll(LINE_CALENDAR, "line_id", lineId))
            if (date.equals(String.valueOf(r.get("date")))) return r;
        return null;
    }

    /** The line's price types with no stock and no prices: a day not priced yet. */
    private static List<Map<String, Object>> noPrices(Map<String, Object> line) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> p : PurchaseRoutes.prices(line)) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("p_type_id", PurchaseRoutes.num(p.get("p_type_id")));
            m.put("p_type", p.get("p_type"));
            for (String k : new String[]{"inventory", "p_settlement", "p_market", "p_room"}) m.put(k, 0);
            out.add(m);
        }
        return out;
    }

    /** The rows with whole numbers (seeded from JSON as 20.0) written as 20. */
    private static List<Object> whole(List<Map<String, Object>> rows) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> r : rows) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : r.entrySet()) {
                Object v = e.getValue();
                m.put(e.getKey(), v instanceof Double && (Double) v == Math.rint((Double) v) ? (Object) ((Double) v).longValue() : v);
            }
            out.add(m);
        }
        return out;
    }

    /**
     * data = {"date":"yyyy-MM-dd","list":[{p_type_id, inventory, p_settlement, p_market, p_room}]}:
     * replaces the stock and prices of those price types on that day. Stock may not be negative;
     * the trade price must be above 0 and below the suggested price.
     */
    private static Object updateLineCalendar(Store st, ApiServer.Request req) {
        String lineId = req.param("line_id");
        if (AccountRoutes.empty(lineId) || st.find(PRODUCTS, "id", lineId) == null)
            return AccountRoutes.error(-1, "no such line");
        JSONObject data;
        try {
            data = new JSONObject(req.param("data"));
        } catch (Exception e) {
            return AccountRoutes.error(-2, "bad data");
        }
        String date = data.optString("date");
        if (!date.matches("\\d{4}-\\d{2}-\\d{2}")) return AccountRoutes.error(-2, "bad date");
        JSONArray prices = data.optJSONArray("list");
        if (prices == null || prices.length() == 0) return AccountRoutes.error(-2, "no prices");
        Map<String, Object> row = calendarDay(st, lineId, date);
        boolean priced = row != null;
        if (!priced) { // a day priced for the first time
            row = new LinkedHashMap<>();
            row.put("line_id", lineId);
            row.put("date", date);
            row.put("list", noPrices(st.find(PRODUCTS, "id", lineId)));
        }
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> list = (List<Map<String, Object>>) row.get("list");
        for (int i = 0; i < prices.length(); i++) {
            JSONObject p = prices.optJSONObject(i);
            if (p == null) return AccountRoutes.error(-2, "bad data");
            int inventory = p.optInt("inventory", -1);
            int settlement = p.optInt("p_settlement");
            int market = p.optInt("p_market");
            if (inventory < 0) return AccountRoutes.error(-4, "bad inventory");
            if (settlement <= 0 || settlement >= market) return AccountRoutes.error(-5, "bad price");
            Map<String, Object> target = null;
            for (Map<String, Object> q : list)
                if (PurchaseRoutes.num(p.opt("p_type_id")) == PurchaseRoutes.num(q.get("p_type_id"))) target = q;
            if (target == null) return AccountRoutes.error(-6, "no such price type");
            target.put("inventory", inventory);
            target.put("p_settlement", settlement);
            target.put("p_market", market);
            target.put("p_room", p.optInt("p_room"));
        }
        if (!priced) st.insert(LINE_CALENDAR, row);
        return AccountRoutes.ok(null);
    }

    /** Lines on show whose name holds the keyword, as TravelLineInfo; pages of 10 counted from 0; none found: -3. */
    @SuppressWarnings("unchecked")
    private static Object searchLines(Store st, ApiServer.Request req) {
        String keyword = req.param("keyword") == null ? "" : req.param("keyword").trim();
        int page = Math.max(0, PurchaseRoutes.num(req.param("page")));
        req.params.put("page", "1");
        req.params.put("pageSize", String.valueOf(Integer.MAX_VALUE));
        Map<String, Object> all = (Map<String, Object>) ((Map<String, Object>) PurchaseRoutes.travelLines(st, req)).get("data");
        List<Object> found = new ArrayList<>();
        for (Object row : (List<Object>) all.get("list"))
            if (String.valueOf(((Map<String, Object>) row).get("name")).contains(keyword)) found.add(row);
        if (found.isEmpty()) return AccountRoutes.error(-3, "no lines");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("total", found.size());
        data.put("list", found.subList(Math.min(found.size(), page * 10), Math.min(found.size(), page * 10 + 10)));
        return AccountRoutes.ok(data);
    }

    // ----- picture upload (the preview screen of a message being written) -----

    static final String PHOTOS = "uploaded_photos";

    /** Codes the preview shows: -1 unknown uid, -2 no picture, -4 too large; answers the stored picture's address (imgUrl). */
    private static Object uploadPhoto(ApiServer s, ApiServer.Request req) {
        MineRoutes.Multipart mp = MineRoutes.Multipart.parse(req);
        String uid = mp.fields.get("uid");
        if (AccountRoutes.empty(uid) || s.store.find(AccountRoutes.ACCOUNTS, "uid", uid) == null) return AccountRoutes.error(-1, "no such user");
        if (mp.file == null || mp.file.length == 0) return AccountRoutes.error(-2, "no photo");
        if (mp.file.length > MineRoutes.MAX_PHOTO) return AccountRoutes.error(-4, "photo too large");
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("uid", uid);
        row.put("name", "upload_" + System.nanoTime() + ".jpg");
        row.put("size", mp.file.length);
        s.store.insert(PHOTOS, row);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("imgUrl", s.baseUrl() + "/uploads/photos/" + row.get("name"));
        return AccountRoutes.ok(data);
    }

    // ----- web pages -----

    /**
     * A page under /m/: its path, the user of the web session (cookie xunjia_session) and the links
     * that pages use to talk to the app: bridge calls (xxjsapi://) and app links (xxxlt://).
     */
    private static String page(Store st, ApiServer.Request req) {
        Map<String, Object> user = st.sessionUser(req.cookies.get("xunjia_session"));
        String who = user == null || user.get("uid") == null ? "未登录"
                : String.valueOf(user.get("contact_name"));
        StringBuilder b = new StringBuilder();
        b.append("<h1 id=\"path\">").append(PurchaseRoutes.esc(req.path)).append("</h1>");
        b.append("<p id=\"user\">").append(PurchaseRoutes.esc(who)).append("</p>");
        b.append(link("setTitle", bridge("ui.title.setTitle", "{\"title\":\"" + PurchaseRoutes.esc(req.path) + "\"}"), "标题"));
        b.append(link("toast", bridge("ui.toast", "{\"message\":\"你好\",\"type\":0}"), "提示"));
        b.append(link("share", bridge("ui.share.show", "{\"title\":\"分享\",\"content\":\"内容\",\"url\":\"/m/share\",\"callbackId\":\"JS_CB_1\"}"), "分享"));
        b.append(link("open", bridge("page.start", "{\"url\":\"" + PurchaseRoutes.base(req) + "/m/detail\"}"), "打开"));
        b.append(link("search", "xxxlt://contacts/search", "找同行"));
        b.append(link("news", "xxxlt://news/index", "资讯"));
        b.append(link("call", "tel:4008001234", "客服电话"));
        return PurchaseRoutes.html(req, req.path, b.toString());
    }

    static String bridge(String method, String args) {
        try {
            return "xxjsapi://_?method=" + method + "&args=" + URLEncoder.encode(args, "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String link(String id, String href, String text) {
        return "<p><a id=\"" + id + "\" href=\"" + PurchaseRoutes.esc(href) + "\">" + text + "</a></p>";
    }
}
