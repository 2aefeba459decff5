/*
 * Stand-in for what the app loads right after start (server config, forced update, refresh interval,
 * city stations, user status) and for what the first tab of each kind of user shows: workbench home
 * data (the menu of the caller's user type, the overview counted from the caller's shop rows), notice,
 * ads, the distributor's booking statistics; the guide's home data (his figures counted from his rows
 * of "guide_trips": guide, agency, title, start, days, status "led" or "booked") and ads. Menus, notices
 * and ads are the rows of "home_menu", "workbench_notices" and "ad_events" (stubs/data); their web pages are
 * served under /m/workbench/ as plain HTML pages.
 */
package com.pelrirex.stub.server;

import com.pelrirex.xunjia.common.frame.utils.ApiUrls;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class WorkbenchRoutes {
    static final String PAGES = "/m/workbench/";
    /** The app's time offset (device clock minus server clock, seconds): the stand-in runs on the device's clock. */
    static final String INTERVAL = "0";

    private WorkbenchRoutes() {
    }

    static void register(ApiServer s) {
        Store st = s.store;
        s.route(ApiUrls.serverConfigPath, req -> AccountRoutes.ok(new ArrayList<String>()));
        s.route(ApiUrls.forceUpdatePath, req -> forceUpdate(st, req));
        s.route(ApiUrls.intervalPath, req -> AccountRoutes.ok(INTERVAL));
        s.route(ApiUrls.cityStationPath, req -> AccountRoutes.ok(st.table("city_stations")));
        s.route(ApiUrls.userStatusPath, req -> userStatus(st, req));
        s.route(ApiUrls.homeDataPath, req -> homeData(s, st, MessageRoutes.caller(st, req)));
        s.route(ApiUrls.STATISTICS_URL, req -> statistics(st, req));
        s.route(ApiUrls.noticePath, req -> notice(s, st));
        s.route(ApiUrls.adEventsPath, req -> ads(s, st));
        s.route(ApiUrls.GUIDE_HOME, req -> homeData(s, st, MessageRoutes.caller(st, req)));
        s.route(ApiUrls.AD_LIST, req -> ads(s, st));
        s.route(com.pelrirex.xunjia.common.frame.utils.ApiConfig.guideInfoPath, req -> guideInfo(st, req));
        s.route(PAGES, req -> page(st, req));
        s.route(BY_NAME, req -> byName(s, req));
    }

    /** The debug screen's calls of an API by its name (TestHttpGetActivity): /cncnsoft.php/<name> answers as /<name>. */
    static final String BY_NAME = "/cncnsoft.php/";

    private static Object byName(ApiServer s, ApiServer.Request req) throws Exception {
        String name = req.path.substring(BY_NAME.length() - 1);
        ApiServer.Handler api = name.startsWith(BY_NAME) ? null : s.find(name);
        return api == null ? AccountRoutes.error(-1, "接口不存在") : api.handle(req);
    }

    static String pageUrl(ApiServer s, String page) {
        return s.baseUrl() + PAGES + page;
    }

    /** A newer version than the one sent gives the update (type "0": dialog); else -1 (up to date). */
    private static Object forceUpdate(Store st, ApiServer.Request req) {
        List<Map<String, Object>> versions = st.table("app_version");
        if (versions.isEmpty()) return AccountRoutes.error(-1, "no new version");
        Map<String, Object> latest = versions.get(versions.size() - 1);
        String latestVersion = String.valueOf(latest.get("version"));
        if (compareVersions(latestVersion, req.param("version")) <= 0) return AccountRoutes.error(-1, "no new version");
        Map<String, Object> data = new LinkedHashMap<>(latest);
        data.put("type", "0");
        data.put("confirm_btn_title", "立即更新");
        return AccountRoutes.ok(data);
    }

    static int compareVersions(String a, String b) {
        if (b == null) return 1;
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0;
            int q = i < y.length ? parse(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Points and certification masks of the caller (uid parameter or session), as UserStatusInfo. */
    private static Object userStatus(Store st, ApiServer.Request req) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", 1);
        Map<String, Object> account = null;
        String uid = MessageRoutes.caller(st, req);
        if (uid != null) account = st.find(AccountRoutes.ACCOUNTS, "uid", uid);
        m.put("unread_count", "0");
        if (account != null) {
            m.put("jifen", account.get("jifen"));
            m.put("cert_mask", account.get("certMask"));
            m.put("cert_processing_mask", account.get("certProcessingMask"));
            m.put("cert_failed_mask", account.get("certFailedMask"));
        }
        return m;
    }

    /** The calling guide's rank ("1".."4"), as MineGuideInfo. */
    private static Object guideInfo(Store st, ApiServer.Request req) {
        String uid = MessageRoutes.caller(st, req);
        Map<String, Object> account = uid == null ? null : st.find(AccountRoutes.ACCOUNTS, "uid", uid);
        if (account == null) return AccountRoutes.error(-1, "not logged in");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("daoyou_rank", account.get("daoyou_rank"));
        return AccountRoutes.ok(data);
    }

    /** The user type of an account, as "home_menu" names it: supplier (b2b_type 1), guide (b2b_type 0, role 3), else distributor. */
    static String userType(Map<String, Object> account) {
        String b2b = account == null ? "" : String.valueOf(account.get("b2b_type"));
        return "1".equals(b2b) ? "supplier"
                : "0".equals(b2b) && "3".equals(String.valueOf(account.get("role"))) ? "guide" : "distributor";
    }

    /** The workbench of the caller's user type. */
    private static Object homeData(ApiServer s, Store st, String uid) {
        String userType = userType(uid == null ? null : st.find(AccountRoutes.ACCOUNTS, "uid", uid));
        List<Map<String, Object>> nav = new ArrayList<>();
        for (Map<String, Object> r : st.findAll("home_menu", "user_type", userType)) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("type_id", r.get("type_id"));
            item.put("name", r.get("name"));
            item.put("url", pageUrl(s, String.valueOf(r.get("page"))));
            item.put("icon_url", "");
            nav.add(item);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("homePage", pageUrl(s, "home"));
        data.put("marketYourself", pageUrl(s, "market"));
        data.put("index_nav", nav);
        if ("guide".equals(userType)) {
            int teams = 0, days = 0, booked = 0; // the teams he led and their days, the trips agencies booked him for
            for (Map<String, Object> t : st.findAll("guide_trips", "guide", uid)) {
                if ("booked".equals(t.get("status"))) booked++;
                else {
                    teams++;
                    days += PurchaseRoutes.num(t.get("days"));
                }
            }
            data.put("team", String.valueOf(teams));
            data.put("day", String.valueOf(days));
            data.put("appointment", String.valueOf(booked));
        } else {
            data.put("bindGuest", pageUrl(s, "bind-guest"));
            data.put("total", overview(st, uid));
            Map<String, Object> tab = new LinkedHashMap<>();
            tab.put("title", "采购");
            tab.put("url", pageUrl(s, "purchase"));
            data.put("tab_nav", tab);
        }
        return AccountRoutes.ok(data);
    }

    /**
     * The overview of the caller's shop: today's visitors ("shop_visits" of day "today"), this month's
     * orders ("shop_orders"), and new customers: bookers of this month's orders who never booked before.
     */
    private static Map<String, Object> overview(Store st, String uid) {
        String month = new SimpleDateFormat("yyyy-MM").format(new Date());
        int visitors = 0, orders = 0;
        for (Map<String, Object> v : st.findAll("shop_visits", "owner", uid))
            if ("today".equals(v.get("day"))) visitors += PurchaseRoutes.num(v.get("vistorCount"));
        Set<String> earlier = new HashSet<>(), fresh = new HashSet<>();
        for (Map<String, Object> o : st.findAll(ShopRoutes.ORDERS, "owner", uid)) {
            String created = String.valueOf(o.get("createAt")), booker = String.valueOf(o.get("bookPhone"));
            if (created.startsWith(month)) {
                orders++;
                fresh.add(booker);
            } else if (created.compareTo(month) < 0) earlier.add(booker);
        }
        fresh.removeAll(earlier);
        Map<String, Object> total = new LinkedHashMap<>();
        total.put("today_visited", visitors);
        total.put("new_customers", fresh.size());
        total.put("month_order_detail", orders);
        return total;
    }

    /** The caller's bookings ("purchase_orders"): yesterday's and all orders with their amounts, tourists leaving today and in all. */
    private static Object statistics(Store st, ApiServer.Request req) {
        String uid = MessageRoutes.caller(st, req);
        if (uid == null || st.find(AccountRoutes.ACCOUNTS, "uid", uid) == null) return AccountRoutes.error(-1, "not logged in");
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        String today = day.format(new Date()), yesterday = day.format(new Date(System.currentTimeMillis() - 86400000L));
        int yesterdayOrders = 0, orders = 0, todayTourists = 0, tourists = 0;
        double yesterdayAmount = 0, amount = 0;
        for (Map<String, Object> o : st.findAll("purchase_orders", "uid", uid)) {
            double a = Double.parseDouble(PurchaseRoutes.str(o.get("total_amount")));
            int people = PurchaseRoutes.num(o.get("num"));
            orders++;
            amount += a;
            tourists += people;
            if (PurchaseRoutes.str(o.get("createtime")).startsWith(yesterday)) {
                yesterdayOrders++;
                yesterdayAmount += a;
            }
            if (PurchaseRoutes.str(o.get("send_teamtime")).startsWith(today)) todayTourists += people;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("uid", uid);
        data.put("today", AccountRoutes.nowSeconds());
        data.put("yesterday_order_num", yesterdayOrders);
        data.put("yesterday_order_amount", yesterdayAmount);
        data.put("total_order_num", orders);
        data.put("total_order_amount", amount);
        data.put("today_tourist_num", todayTourists);
        data.put("total_tourist_num", tourists);
        return AccountRoutes.ok(data);
    }

    /** The newest notice. */
    private static Object notice(ApiServer s, Store st) {
        List<Map<String, Object>> notices = st.table("workbench_notices");
        if (notices.isEmpty()) return AccountRoutes.error(-1, "no notice");
        Map<String, Object> latest = null;
        for (Map<String, Object> n : notices)
            if (latest == null || MessageRoutes.num(n.get("addtime")) > MessageRoutes.num(latest.get("addtime"))) latest = n;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("cid", latest.get("cid"));
        data.put("title", latest.get("title"));
        data.put("addtime", MessageRoutes.num(latest.get("addtime")));
        data.put("url", pageUrl(s, String.valueOf(latest.get("page"))));
        return AccountRoutes.ok(data);
    }

    private static Object ads(ApiServer s, Store st) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> r : st.table("ad_events")) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("img_url", s.baseUrl() + "/m/workbench/img/" + r.get("page") + ".png");
            item.put("sort", r.get("sort"));
            item.put("title", r.get("title"));
            item.put("target_url", pageUrl(s, String.valueOf(r.get("page"))));
            list.add(item);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", list);
        return AccountRoutes.ok(data);
    }

    /** The page of a menu item, notice or ad: its name as title and heading. */
    private static Object page(Store st, ApiServer.Request req) {
        String page = req.path.substring(PAGES.length());
        String title = page;
        for (String table : new String[]{"home_menu", "workbench_notices", "ad_events"}) {
            Map<String, Object> r = st.find(table, "page", page);
            if (r != null) title = String.valueOf(r.get(r.containsKey("name") ? "name" : "title"));
        }
        req.contentType = "text/html; charset=utf-8";
        return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1></body></html>";
    }
}
