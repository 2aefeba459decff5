/*
 * Stand-in for the newer (v3) REST API the com.pelrirex.api client calls (base <xunjia.api>/rest/):
 * the app token, log-in, device registration, the contact list, server time, the web log-in cookies and
 * the business messages. Answers use the v3 envelope {"code": 1, "msg": ..., "data": ...} that
 * com.pelrirex.api.dao.Response reads; code 1 is success. Users are the rows of "accounts".
 * Calls other than the token need "Authorization: Bearer <access_token>" of an issued token (-101 otherwise).
 * Also the merchant (MC) API of the member sites under /mc/ (cncn.mochou.dao.MCApiService): the app token,
 * the role log-in (the sites a mobile number may enter) and the log-in, in the MC envelope
 * {"code": 0, "reason": ..., "data": ...}. Members are the rows of "mc_members"; their sites are this server.
 * The member's messages (list, unread counts, mark read) are the rows of "mc_messages" of the member (uid) on the site
 * of the token's app (api_id).
 */
package com.pelrirex.stub.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class V3Routes {
    static final String TOKENS = "v3_tokens";
    static final String DEVICES = "v3_devices";
    /** Business messages: rows with user_id, id, msg_id, type, title, content, time, unread. */
    static final String BUSINESS_MESSAGES = "v3_business_messages";
    static final long TOKEN_LIFETIME = 3600;

    private V3Routes() {
    }

    static void register(ApiServer s) {
        Store st = s.store;
        s.route("/rest/token", req -> token(st, req));
        s.route("/rest/account/login", req -> authorized(st, req) ? login(st, req) : tokenError());
        s.route("/rest/push/uuid_register", req -> authorized(st, req) ? uuidRegister(st, req) : tokenError());
        s.route("/rest/connection/contact_list", req -> authorized(st, req) ? contactList(st, req) : tokenError());
        s.route("/rest/general/time", req -> ok(timeInfo()));
        s.route("/rest/account/fetch_web_auth_cookie", req -> authorized(st, req) ? webCookies(s, req) : tokenError());
        s.route("/rest/message/business_message_list", req -> authorized(st, req) ? businessMessages(st, req) : tokenError());
        s.route("/rest/message/msg_read", req -> authorized(st, req) ? msgRead(st, req) : tokenError());
        s.route("/rest/message/latest", req -> authorized(st, req) ? latest(st, req) : tokenError());
        s.route("/rest/home/current_stats", req -> authorized(st, req) ? currentStats(s, req) : tokenError());
        s.route("/mc/token", req -> mcToken(st, req));
        s.route("/mc/member/role_login", req -> mcApp(st, req) != null ? mcRoleLogin(s, req) : mc(301, "access token expired", null));
        s.route("/mc/member/login", req -> mcApp(st, req) != null ? mcLogin(st, req) : mc(301, "access token expired", null));
        s.route("/mc/message/list", req -> mcApp(st, req) != null ? mcMessages(st, req) : mc(301, "access token expired", null));
        s.route("/mc/message/unread", req -> mcApp(st, req) != null ? mcUnread(st, req) : mc(301, "access token expired", null));
        s.route("/mc/message/read", req -> mcApp(st, req) != null ? mcRead(st, req) : mc(301, "access token expired", null));
        // web pages of the app's web containers: the page calls the app through xxjsapi:// links
        s.route("/hybrid/", req -> page(req));
    }

    static Map<String, Object> ok(Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", 1);
        m.put("msg", "ok");
        m.put("data", data);
        return m;
    }

    static Map<String, Object> error(int code, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        return m;
    }

    static Map<String, Object> tokenError() {
        return error(-101, "access token invalid");
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static Map<String, Object> timeInfo() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("time", String.valueOf(now()));
        return m;
    }

    /** Client-credentials token: a fresh bearer token valid for an hour. */
    private static Object token(Store st, ApiServer.Request req) {
        if (!"client_credentials".equals(req.param("grant_type"))) {
            return error(-1, "unsupported grant_type");
        }
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("access_token", UUID.randomUUID().toString().replace("-", ""));
        row.put("token_type", "Bearer");
        row.put("expires_in", TOKEN_LIFETIME);
        row.put("expires_at", now() + TOKEN_LIFETIME);
        st.insert(TOKENS, row);
        Map<String, Object> data = new LinkedHashMap<>(row);
        data.remove("id");
        return ok(data);
    }

    static boolean authorized(Store st, ApiServer.Request req) {
        String auth = req.header("Authorization");
        if (auth == null || !auth.startsWith("Bearer ")) return false;
        Map<String, Object> row = st.find(TOKENS, "access_token", auth.substring(7).trim());
        return row != null && Long.parseLong(String.valueOf(row.get("expires_at"))) > now();
    }

    /** Notes on the bearer token's row the user who signed in (or up) with it. */
    static void bindToken(Store st, ApiServer.Request req, Map<String, Object> a) {
        st.find(TOKENS, "access_token", req.header("Authorization").substring(7).trim()).put("uid", a.get("uid"));
    }

    /** The user who last signed in (or up) with the request's bearer token, or null. */
    static Map<String, Object> tokenUser(Store st, ApiServer.Request req) {
        Map<String, Object> t = st.find(TOKENS, "access_token", req.header("Authorization").substring(7).trim());
        return t == null || t.get("uid") == null ? null : st.find(AccountRoutes.ACCOUNTS, "uid", String.valueOf(t.get("uid")));
    }

    static Map<String, Object> account(Store st, String name) {
        if (name == null || name.trim().isEmpty()) return null;
        Map<String, Object> a = st.find(AccountRoutes.ACCOUNTS, "username", name.trim());
        return a != null ? a : st.find(AccountRoutes.ACCOUNTS, "phone", name.trim());
    }

    /** Log-in by user name or mobile number and password; answers the v3 User. */
    private static Object login(Store st, ApiServer.Request req) {
        String name = req.param("user");
        String pass = req.param("pass");
        if (name == null || name.trim().isEmpty() || pass == null || pass.isEmpty()) {
            return error(-1, "请输入用户名和密码");
        }
        Map<String, Object> a = account(st, name);
        if (a == null) return error(-1, "用户不存在");
        if (!pass.equals(String.valueOf(a.get("password")))) return error(-2, "密码错误");
        String sessionToken = UUID.randomUUID().toString().replace("-", "");
        a.put("v3_token", sessionToken);
        bindToken(st, req, a);
        return ok(user(a, sessionToken));
    }

    static Map<String, Object> user(Map<String, Object> a, String token) {
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("uid", a.get("uid"));
        u.put("id", a.get("uid"));
        u.put("token", token);
        for (String k : new String[]{"nickname", "company", "contact_name", "title", "cellphone", "sex", "from_city",
                "department", "role", "level", "jifen", "jinbi", "vip", "b2b_type", "zoneId", "isConsultant", "hasShop", "needActive"}) {
            if (a.get(k) != null) u.put(k, String.valueOf(a.get(k)));
        }
        u.putIfAbsent("jifen", "0");
        u.put("cookies", cookies());
        u.put("guwen_level", a.get("guwen_level") == null ? "0" : String.valueOf(a.get("guwen_level")));
        u.put("ischild", toInt(a.get("ischild")));
        u.put("auth_flag", toInt(a.get("auth_flag")));
        u.put("certMask", toInt(a.get("certMask")));
        u.put("certProcessingMask", toInt(a.get("certProcessingMask")));
        u.put("certFailedMask", toInt(a.get("certFailedMask")));
        // the app's RoleEnum: 1 supplier, 2 distributor (b2b_type), 3 guide (role), 4 ERP, 5 tourist (stored acct_type), 0 other
        int acct = a.get("acct_type") != null ? toInt(a.get("acct_type")) : toInt(a.get("role")) == 3 ? 3
                : toInt(a.get("b2b_type")) == 1 || toInt(a.get("b2b_type")) == 2 ? toInt(a.get("b2b_type")) : 0;
        u.put("acct_type", acct);
        u.put("route_to_youke_role", toInt(a.get("route_to_youke_role")));
        List<String> tel = new ArrayList<>();
        if (a.get("phone") != null) tel.add(String.valueOf(a.get("phone")));
        u.put("telphone", tel);
        return u;
    }

    static int toInt(Object o) {
        try {
            return o == null ? 0 : (int) Double.parseDouble(String.valueOf(o));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Binds a push device id to the user; the user must be known. */
    private static Object uuidRegister(Store st, ApiServer.Request req) {
        String uid = req.param("uid") != null ? req.param("uid") : req.param("tuid");
        if (uid == null || st.find(AccountRoutes.ACCOUNTS, "uid", uid) == null) return error(-1, "用户不存在");
        Map<String, Object> row = new LinkedHashMap<>(req.params);
        st.delete(DEVICES, "uid", uid);
        row.put("uid", uid);
        st.insert(DEVICES, row);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("conver", "1");
        return ok(data);
    }

    /** The user's contacts: every other account, with one group. */
    private static Object contactList(Store st, ApiServer.Request req) {
        String tuid = req.param("tuid");
        if (tuid == null || st.find(AccountRoutes.ACCOUNTS, "uid", tuid) == null) return error(-1, "用户不存在");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> a : st.table(AccountRoutes.ACCOUNTS)) {
            if (tuid.equals(String.valueOf(a.get("uid")))) continue;
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("uid", a.get("uid"));
            c.put("name", a.get("contact_name"));
            c.put("company", a.get("company"));
            c.put("position", a.get("title"));
            c.put("department", a.get("department"));
            c.put("cellphone", a.get("cellphone"));
            c.put("from_city", a.get("from_city"));
            c.put("auth_flag", String.valueOf(a.get("auth_flag")));
            c.put("relation", "1"); // the app's TypeCertRelation: 1 = friends (both agreed)
            List<String> tel = new ArrayList<>();
            if (a.get("phone") != null) tel.add(String.valueOf(a.get("phone")));
            c.put("telphone", tel);
            List<String> group = new ArrayList<>();
            group.add("1");
            c.put("group", group);
            list.add(c);
        }
        Map<String, Object> g = new LinkedHashMap<>();
        g.put("gid", "1");
        g.put("gname", "同行");
        g.put("len", list.size());
        List<Map<String, Object>> groups = new ArrayList<>();
        groups.add(g);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", list);
        data.put("groupinfo", groups);
        return ok(data);
    }

    /** Cookies that log the user in on the web pages of this server. */
    private static Object webCookies(ApiServer s, ApiServer.Request req) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("cookies", cookies());
        return ok(data);
    }

    /** The web log-in cookies (also part of the signed-in user). */
    static List<Map<String, Object>> cookies() {
        Map<String, Object> cookie = new LinkedHashMap<>();
        cookie.put("domain", "127.0.0.1");
        cookie.put("name", "v3_auth");
        cookie.put("value", UUID.randomUUID().toString().replace("-", ""));
        cookie.put("expire_at", String.valueOf(now() + 86400));
        List<Map<String, Object>> cookies = new ArrayList<>();
        cookies.add(cookie);
        return cookies;
    }

    /** Stored business messages of the user (tuid) and type, newest first. */
    private static Object businessMessages(Store st, ApiServer.Request req) {
        String tuid = req.param("tuid");
        String type = req.param("type");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> r : st.findAll(BUSINESS_MESSAGES, "user_id", tuid)) {
            if (type == null || type.equals(String.valueOf(r.get("type")))) rows.add(r);
        }
        rows.sort((x, y) -> Long.compare(toInt(y.get("msg_id")), toInt(x.get("msg_id"))));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("messages", rows);
        data.put("time", String.valueOf(now()));
        return ok(data);
    }

    /** Marks business messages read: the listed ids (msg_ids), or all of the owner's rows of the type up to last_msg_id. */
    private static Object msgRead(Store st, ApiServer.Request req) {
        List<Map<String, Object>> rows = new ArrayList<>();
        if (req.param("msg_ids") != null) {
            for (String id : req.param("msg_ids").split(",")) {
                Map<String, Object> r = st.find(BUSINESS_MESSAGES, "id", id.trim());
                if (r != null) rows.add(r);
            }
        } else if (req.param("last_msg_id") != null) {
            Map<String, Object> last = st.find(BUSINESS_MESSAGES, "id", req.param("last_msg_id").trim());
            if (last != null) {
                for (Map<String, Object> r : st.findAll(BUSINESS_MESSAGES, "user_id", String.valueOf(last.get("user_id")))) {
                    if (String.valueOf(last.get("type")).equals(String.valueOf(r.get("type")))
                            && toInt(r.get("msg_id")) <= toInt(last.get("msg_id"))) rows.add(r);
                }
            }
        }
        if (rows.isEmpty()) return error(-1, "消息不存在");
        for (Map<String, Object> r : rows) r.put("unread", 0);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("conver", String.valueOf(rows.size()));
        return ok(data);
    }

    /** The newest state of the user (tuid): points and certificate masks; no pushed notices or texts are kept. */
    private static Object latest(Store st, ApiServer.Request req) {
        Map<String, Object> a = st.find(AccountRoutes.ACCOUNTS, "uid", req.param("tuid"));
        if (a == null) return error(-1, "用户不存在");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("jifen", a.get("jifen") == null ? "0" : String.valueOf(a.get("jifen")));
        data.put("certMask", toInt(a.get("certMask")));
        data.put("certProcessingMask", toInt(a.get("certProcessingMask")));
        data.put("certFailedMask", toInt(a.get("certFailedMask")));
        data.put("sms", new ArrayList<>());
        data.put("notice", new ArrayList<>());
        data.put("time", String.valueOf(now()));
        return ok(data);
    }

    /**
     * The workbench of the user (tuid): account figures, a dashboard of unread messages, peers and points, the banner
     * (images: the rows of "ad_events"; text: the notices of "workbench_notices") and the modules (the "home_menu" rows
     * of the user's type).
     */
    private static Object currentStats(ApiServer s, ApiServer.Request req) {
        Store st = s.store;
        Map<String, Object> a = st.find(AccountRoutes.ACCOUNTS, "uid", req.param("tuid"));
        if (a == null) return error(-1, "用户不存在");
        Map<String, Object> acct = new LinkedHashMap<>();
        for (String k : new String[]{"contact_name", "company", "jinbi"}) acct.put(k, a.get(k) == null ? "" : String.valueOf(a.get(k)));
        acct.put("jifen", a.get("jifen") == null ? "0" : String.valueOf(a.get("jifen")));
        acct.put("guwen_level", a.get("guwen_level") == null ? "0" : String.valueOf(a.get("guwen_level")));
        acct.put("cert_mask", toInt(a.get("certMask")));
        acct.put("cert_mask_processing_mask", toInt(a.get("certProcessingMask")));
        acct.put("cert_failed_mask", toInt(a.get("certFailedMask")));
        int unread = 0;
        for (Map<String, Object> r : st.findAll(BUSINESS_MESSAGES, "user_id", req.param("tuid"))) unread += toInt(r.get("unread")) > 0 ? 1 : 0;
        List<Map<String, Object>> list = new ArrayList<>();
        String[][] figures = {{"未读消息", String.valueOf(unread)}, {"同行", String.valueOf(st.table(AccountRoutes.ACCOUNTS).size() - 1)}, {"积分", String.valueOf(acct.get("jifen"))}};
        for (int i = 0; i < figures.length; i++) {
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("id", String.valueOf(i + 1));
            d.put("index", i);
            d.put("name", figures[i][0]);
            d.put("value", figures[i][1]);
            list.add(d);
        }
        Map<String, Object> dashboard = new LinkedHashMap<>();
        dashboard.put("list", list);
        Map<String, Object> workbench = new LinkedHashMap<>();
        workbench.put("dashboard", dashboard);
        List<Map<String, Object>> images = new ArrayList<>();
        for (Map<String, Object> r : st.table("ad_events")) {
            Map<String, Object> n = new LinkedHashMap<>();
            n.put("id", r.get("sort"));
            n.put("img_url", s.baseUrl() + WorkbenchRoutes.PAGES + "img/" + r.get("page") + ".png");
            n.put("text", r.get("title"));
            n.put("link", WorkbenchRoutes.pageUrl(s, String.valueOf(r.get("page"))));
            images.add(n);
        }
        List<Map<String, Object>> text = new ArrayList<>();
        for (Map<String, Object> r : st.table("workbench_notices")) {
            Map<String, Object> n = new LinkedHashMap<>();
            n.put("id", r.get("cid"));
            n.put("text", r.get("title"));
            n.put("link", WorkbenchRoutes.pageUrl(s, String.valueOf(r.get("page"))));
            text.add(n);
        }
        Map<String, Object> banner = new LinkedHashMap<>();
        banner.put("images", Map.of("list", images));
        banner.put("text", Map.of("list", text));
        workbench.put("banner", banner);
        List<Map<String, Object>> modules = new ArrayList<>();
        for (Map<String, Object> r : st.findAll("home_menu", "user_type", WorkbenchRoutes.userType(a))) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", String.valueOf(toInt(r.get("type_id"))));
            m.put("type_id", String.valueOf(toInt(r.get("type_id"))));
            m.put("index", modules.size());
            m.put("name", r.get("name"));
            m.put("link", WorkbenchRoutes.pageUrl(s, String.valueOf(r.get("page"))));
            modules.add(m);
        }
        workbench.put("modules", Map.of("list", modules));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("acct", acct);
        data.put("workbench", workbench);
        data.put("time", String.valueOf(now()));
        return ok(data);
    }

    static Map<String, Object> mc(int code, String reason, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("reason", reason);
        m.put("data", data);
        return m;
    }

    /** The secret of a merchant app: the app's own (empty id) has none; a site's is its member rows' app_secret. */
    private static String mcSecret(Store st, String appId) {
        Map<String, Object> m = st.find("mc_members", "api_id", appId);
        return appId.isEmpty() ? "" : m == null ? null : String.valueOf(m.get("app_secret"));
    }

    /** A bearer token for the app whose Basic credentials are its id and secret, valid for seven days. */
    private static Object mcToken(Store st, ApiServer.Request req) {
        String appId = req.param("app_id") == null ? "" : req.param("app_id");
        String secret = mcSecret(st, appId);
        String basic = "Basic " + java.util.Base64.getEncoder().encodeToString((appId + ":" + secret).getBytes());
        if (secret == null || !basic.equals(req.header("Authorization"))) return mc(401, "应用未授权", null);
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("access_token", UUID.randomUUID().toString().replace("-", ""));
        row.put("token_type", "bearer");
        row.put("expires_in", 604800);
        row.put("expired_at", now() + 604800);
        row.put("app_id", appId);
        st.insert("mc_tokens", row);
        Map<String, Object> data = new LinkedHashMap<>(row);
        data.remove("id");
        data.remove("app_id");
        return mc(0, "ok", data);
    }

    /** The app id of the request's unexpired bearer token, or null. */
    private static String mcApp(Store st, ApiServer.Request req) {
        String auth = req.header("Authorization");
        Map<String, Object> t = auth == null || !auth.startsWith("Bearer ") ? null : st.find("mc_tokens", "access_token", auth.substring(7).trim());
        return t == null || toInt(t.get("expired_at")) < now() ? null : String.valueOf(t.get("app_id"));
    }

    /** The member rows of the mobile number whose password is the one given. */
    private static List<Map<String, Object>> mcMembers(Store st, ApiServer.Request req) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> m : st.findAll("mc_members", "mobile", req.param("mobile")))
            if (String.valueOf(m.get("password")).equals(req.param("password"))) rows.add(m);
        return rows;
    }

    /** The sites the mobile number may enter with the password, with each site's API and app keys. */
    private static Object mcRoleLogin(ApiServer s, ApiServer.Request req) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> m : mcMembers(s.store, req)) {
            Map<String, Object> biz = new LinkedHashMap<>();
            biz.put("biz_id", toInt(m.get("biz_id")));
            biz.put("site_name", m.get("site_name"));
            biz.put("api_id", m.get("api_id"));
            biz.put("app_secret", m.get("app_secret"));
            Map<String, Object> item = new LinkedHashMap<>();
            for (String k : new String[]{"member_id", "mobile", "biz_id", "grade", "belong_to"}) item.put(k, String.valueOf(m.get(k)));
            item.put("domain", "127.0.0.1");
            item.put("api", s.baseUrl() + "/mc/");
            item.put("m_uri", s.baseUrl() + "/hybrid/mc");
            item.put("biz_info", biz);
            list.add(item);
        }
        if (list.isEmpty()) return mc(400, "手机号未注册或者密码错误!", null);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("android_app_uri", s.baseUrl() + "/hybrid/mc/app");
        data.put("list", list);
        return mc(0, "ok", data);
    }

    /** Log-in on the site of the token's app: the member's user and a web session of a day. */
    private static Object mcLogin(Store st, ApiServer.Request req) {
        String appId = mcApp(st, req);
        for (Map<String, Object> m : mcMembers(st, req)) {
            if (!appId.equals(m.get("api_id"))) continue;
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("uid", m.get("member_id"));
            user.put("contact_name", m.get("contact_name"));
            user.put("expired_at", now() + 86400);
            user.put("session_id", UUID.randomUUID().toString().replace("-", ""));
            return mc(0, "ok", user);
        }
        return mc(400, "手机号未注册或者密码错误!", null);
    }

    static final String MC_MESSAGES = "mc_messages";

    /** The messages of the member (uid) on the token's site, newest first; type 0 orders, 1 notices, 2 commissions. */
    private static List<Map<String, Object>> mcMessageRows(Store st, ApiServer.Request req, String type) {
        List<Map<String, Object>> rows = new ArrayList<>();
        String appId = mcApp(st, req);
        for (Map<String, Object> r : st.findAll(MC_MESSAGES, "uid", req.param("uid")))
            if (appId.equals(r.get("api_id")) && (type == null || type.equals(String.valueOf(r.get("type"))))) rows.add(r);
        rows.sort((x, y) -> Integer.compare(toInt(y.get("id")), toInt(x.get("id"))));
        return rows;
    }

    /** A page (10 rows) of the member's messages of the type, with the type's total and unread (status 1) counts. */
    private static Object mcMessages(Store st, ApiServer.Request req) {
        List<Map<String, Object>> rows = mcMessageRows(st, req, req.param("type"));
        int from = Math.max(toInt(req.param("page")) - 1, 0) * 10;
        List<Map<String, Object>> page = new ArrayList<>();
        int unread = 0;
        for (int i = 0; i < rows.size(); i++) {
            if (toInt(rows.get(i).get("status")) == 1) unread++;
            if (i >= from && i < from + 10) {
                Map<String, Object> m = new LinkedHashMap<>(rows.get(i));
                m.remove("uid");
                m.remove("api_id");
                m.remove("type");
                page.add(m);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("total", rows.size());
        data.put("unread", unread);
        data.put("messages", page);
        return mc(0, "ok", data);
    }

    /** The member's unread (status 1) messages counted by type. */
    private static Object mcUnread(Store st, ApiServer.Request req) {
        int[] counts = new int[3];
        for (Map<String, Object> r : mcMessageRows(st, req, null))
            if (toInt(r.get("status")) == 1) counts[toInt(r.get("type"))]++;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("total", counts[0] + counts[1] + counts[2]);
        data.put("total_order", counts[0]);
        data.put("total_system", counts[1]);
        data.put("total_commission", counts[2]);
        return mc(0, "ok", data);
    }

    /** Marks the member's message (id) read (status 0). */
    private static Object mcRead(Store st, ApiServer.Request req) {
        for (Map<String, Object> r : mcMessageRows(st, req, null)) {
            if (!String.valueOf(r.get("id")).equals(req.param("id"))) continue;
            r.put("status", 0);
            return mc(0, "ok", new LinkedHashMap<>());
        }
        return mc(400, "消息不存在", null);
    }

    /** A web page of the containers: its title is the last path segment; it asks the app to show it as the title and toast it. */
    private static Object page(ApiServer.Request req) {
        req.contentType = "text/html; charset=utf-8";
        String name = req.path.substring(req.path.lastIndexOf('/') + 1);
        if (name.equals("poster")) {
            // a poster page: its share button asks the app to share the page's image (window.imageBase64)
            String png = "iVBORw0KGgoAAAANSUhEUgAAAAMAAAACCAIAAAASFvFNAAAAEElEQVR4nGP4z8AAQQxwFgBB0gX7h/C5SAAAAABJRU5ErkJggg==";
            return "<html><body><img src='data:image/png;base64," + png + "'><button id='s'>分享</button><script>"
                    + "window.imageBase64='" + png + "';document.getElementById('s').onclick=function(){"
                    + "location.href='xxjsapi://?method=shareimage&args={}&callback=s1';};</script></body></html>";
        }
        String args = "{\"title\":\"" + name + "\"}";
        return "<html><head><title>" + name + "</title></head><body><h1>" + name + "</h1><script>"
                + "location.href='xxjsapi://?method=ui.title.setTitle&args=" + args + "&callback=t1';"
                + "setTimeout(function(){location.href='xxjsapi://?method=ui.toast&args={\"message\":\"" + name + "\"}&callback=t2';},100);"
                + "</script></body></html>";
    }
}
