/*
 * Stand-in for the endpoints of the older screens (v1) that have no twin in the program: the sent
 * group messages (activity.msgbox.MessageGroupListActivity / MessageGroupDetailActivity). Group
 * messages are the rows of "group_msgs" (stubs/data/group_msgs.json: id, owner = sender uid, title,
 * content, state 0 waiting / 1 sent / -1 refused, createTime in seconds, sendList = [{id, name, state}]).
 * Users are the rows of "accounts". The finance screens (purchase.FinancialMainActivity,
 * FinancialRecordActivity, TopupWithdrawal, BindAccountActivity, PaymentTask): balances and the
 * withdrawal accounts of a user are the rows of "finance_accounts" (uid, available_balance,
 * total_balance, free_poundage, fz_*, gold_conins, accounts = [{account_id, username, account,
 * proport}]); the account records are "finance_records" (owner, createTime, note, balance,
 * type_balance 0 out / 1 in, type = index of records_names). The caller is the uid parameter or
 * the session cookie (as MessageRoutes.caller). The profile that account.EditPersonalDataActivity
 * reads and edits: position (title) and department in the user's row of "accounts", the other fields
 * in "profiles" (uid, self_introduction, main_busi, qq, fax, msn, website, telphone = fixed lines
 * joined by commas); the v1 home page (PersonalPageActivity) reads the same rows. The industry events (CnTravelActivity) are the rows of "ad_events"; a reported Weibo share
 * (ShareContentActivity) is a row of "share_events", as WebRoutes keeps the program's.
 */
package com.pelrirex.stub.server;

import com.pelrirex.xunjia.common.frame.utils.ApiUrls;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.pelrirex.stub.server.AccountRoutes.ACCOUNTS;
import static com.pelrirex.stub.server.AccountRoutes.empty;
import static com.pelrirex.stub.server.AccountRoutes.error;
import static com.pelrirex.stub.server.AccountRoutes.ok;

final class LegacyRoutes {
    static final String GROUP_MSGS = "group_msgs";
    static final int PAGE_SIZE = 10;
    /** The screens show their "user unknown" bar for this status. */
    static final int NO_USER = -2;

    private LegacyRoutes() {
    }

    static void register(ApiServer s) {
        Store st = s.store;
        s.route(ApiUrls.GROUP_MSG_LIST, req -> groupMsgList(st, req));
        s.route(ApiUrls.GROUP_MSG_DETAIL, req -> groupMsgDetail(st, req));
        s.route(ApiUrls.ACCOUNT_BALANCE, req -> balance(st, req));
        s.route(ApiUrls.FINANCIAL_RECORD_LIST, req -> records(st, req));
        s.route(ApiUrls.BIND_ENCHASHMENT_ACCOUNT, req -> bindAccount(st, req));
        s.route(ApiUrls.ENCHASHMENT_INFO, req -> withdrawalInfo(st, req));
        s.route(ApiUrls.ENCHASHMENT, req -> withdraw(st, req));
        s.route(ApiUrls.RECHARGE, req -> rechargePage(st, req));
        s.route(ApiUrls.USER_INFO_DETAIL_V1, req -> profile(st, req));
        s.route(ApiUrls.USER_INFO_V1, req -> personalInfo(st, req));
        s.route(ApiUrls.SERVICE_RANK, req -> serviceRank(st, req));
        s.route(ApiUrls.UPDATE_USER_INFO_V1, req -> updateProfile(st, req));
        s.route(ApiUrls.EVENT_LIST_V1, req -> events(s, st));
        // the older air-ticket order page (purchase.AirTicketMsgActivity): a cabin's policies, as the program's order page gets them
        s.route(ApiUrls.REALTIME_POLICY_QUERY, PurchaseRoutes::ticketPolicies);
        s.route(SHARE_SUCCESSED, req -> shareSuccessed(st, req));
        // the older bottom bar of a line page (purchase.PurchaseBottomFragment): collect / cancel, as the program's line page does
        s.route("/soft.php/soft/api/set_b2b_colle", req -> PurchaseRoutes.collect(st, req));
        // the older message centre (activity.msgbox.MessageAcitivty): the new chat messages and notices since a time, and the
        // names of the chat partners, as the program's message screens get them
        s.route(ApiUrls.FETCH_LATEST_MSG_V1, req -> MessageRoutes.lastMessage(st, req));
        s.route(ApiUrls.CONTACT_NEW_V1, req -> MessageRoutes.contactsNames(st, req));
        // the older account activation (ActiveActivity): the avatar is stored as the program's avatar upload stores it
        s.route(ApiUrls.UPLOAD_AVATAR_V1, req -> MineRoutes.uploadAvatar(st, req));
    }

    // ----- industry events (CnTravelActivity, OperateActivity): the rows of "ad_events", pages as WorkbenchRoutes serves them -----

    static Object events(ApiServer s, Store st) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> r : st.table("ad_events")) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("title", r.get("title"));
            item.put("img", s.baseUrl() + "/m/workbench/img/" + r.get("page") + ".png");
            item.put("url", WorkbenchRoutes.pageUrl(s, String.valueOf(r.get("page"))));
            list.add(item);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", list);
        return ok(data);
    }

    // ----- a share to Weibo reported by ShareContentActivity: kept with the program's share events -----

    static final String SHARE_SUCCESSED = "/appsoft.php/appsoft/api/share_successed";

    static Object shareSuccessed(Store st, ApiServer.Request req) {
        String uid = req.param("uid");
        if (empty(uid) || st.find(ACCOUNTS, "uid", uid) == null) return error(NO_USER, "用户不存在");
        Map<String, Object> row = new LinkedHashMap<>(req.params);
        row.put("time", AccountRoutes.nowSeconds());
        st.insert(WebRoutes.SHARE_EVENTS, row);
        Map<String, Object> answer = ok(null);
        answer.put("msg", "分享成功");
        return answer;
    }

    // ----- finance -----

    static final String FIN_ACCOUNTS = "finance_accounts";
    static final String FIN_RECORDS = "finance_records";
    /** Records on the finance home page. */
    static final int HOME_RECORDS = 5;

    /** The finance row of the caller (made with zero balances on first use), or null for no known user. */
    static Map<String, Object> finance(Store st, ApiServer.Request req) {
        String uid = MessageRoutes.caller(st, req);
        if (empty(uid) || st.find(ACCOUNTS, "uid", uid) == null) return null;
        Map<String, Object> f = st.find(FIN_ACCOUNTS, "uid", uid);
        if (f == null) {
            f = new LinkedHashMap<>();
            f.put("uid", uid);
            for (String k : new String[] {"available_balance", "total_balance", "free_poundage", "fz_balance", "fz_dealing", "fz_xl", "fz_mp"}) f.put(k, 0.0);
            for (String k : new String[] {"fz_xl_num", "fz_mp_num", "gold_conins"}) f.put(k, 0);
            List<Object> accounts = new ArrayList<>();
            Map<String, Object> a = new LinkedHashMap<>();
            a.put("account_id", 2);
            a.put("username", "");
            a.put("account", "");
            a.put("proport", 0.005);
            accounts.add(a);
            f.put("accounts", accounts);
            st.insert(FIN_ACCOUNTS, f);
        }
        return f;
    }

    static double dbl(Object o) {
        try {
            return o == null ? 0 : Double.parseDouble(String.valueOf(o));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The caller's records, newest first. */
    static List<Map<String, Object>> recordsOf(Store st, Object uid) {
        List<Map<String, Object>> list = new ArrayList<>(st.findAll(FIN_RECORDS, "owner", uid));
        list.sort((a, b) -> Double.compare(dbl(b.get("createTime")), dbl(a.get("createTime"))));
        return list;
    }

    static Map<String, Object> recordJson(Map<String, Object> r) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("createTime", (long) dbl(r.get("createTime")));
        m.put("note", r.get("note"));
        m.put("balance", dbl(r.get("balance")));
        m.put("type_balance", (int) dbl(r.get("type_balance")));
        m.put("type", (int) dbl(r.get("type")));
        return m;
    }

    static Object balance(Store st, ApiServer.Request req) {
        Map<String, Object> f = finance(st, req);
        if (f == null) return error(NO_USER, "unknown user");
        List<Map<String, Object>> recs = recordsOf(st, f.get("uid"));
        Map<String, Object> data = new LinkedHashMap<>();
        for (String k : new String[] {"available_balance", "total_balance", "free_poundage", "fz_balance", "fz_dealing", "fz_xl", "fz_mp"}) data.put(k, dbl(f.get(k)));
        for (String k : new String[] {"fz_xl_num", "fz_mp_num", "gold_conins"}) data.put(k, (int) dbl(f.get(k)));
        data.put("total", recs.size());
        data.put("record_total", recs.size());
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < recs.size() && i < HOME_RECORDS; i++) list.add(recordJson(recs.get(i)));
        data.put("list", list);
        return ok(data);
    }

    static Object records(Store st, ApiServer.Request req) {
        Map<String, Object> f = finance(st, req);
        if (f == null) return error(NO_USER, "unknown user");
        List<Map<String, Object>> recs = recordsOf(st, f.get("uid"));
        int size = Math.max(1, num(req.param("pageSize"), PAGE_SIZE));
        // the records screen counts pages from 1
        int page = Math.max(1, num(req.param("page"), 1)) - 1;
        List<Object> list = new ArrayList<>();
        for (int i = page * size; i < recs.size() && i < (page + 1) * size; i++) list.add(recordJson(recs.get(i)));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("record_total", recs.size());
        data.put("total", recs.size());
        data.put("list", list);
        return ok(data);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> withdrawAccount(Map<String, Object> f, String accountId) {
        for (Object o : (List<Object>) f.get("accounts")) {
            Map<String, Object> a = (Map<String, Object>) o;
            if (String.valueOf((int) dbl(a.get("account_id"))).equals(accountId)) return a;
        }
        return null;
    }

    /** Binds the withdrawal account (id "checked") to an account number and the holder's name. */
    static Object bindAccount(Store st, ApiServer.Request req) {
        Map<String, Object> f = finance(st, req);
        if (f == null) return error(NO_USER, "unknown user");
        if (empty(req.param("account")) || empty(req.param("username"))) return error(-1, "account and name required");
        Map<String, Object> a = withdrawAccount(f, String.valueOf(num(req.param("checked"), 2)));
        if (a == null) return error(-3, "no such withdrawal account");
        a.put("account", req.param("account").trim());
        a.put("username", req.param("username").trim());
        Map<String, Object> m = ok(null);
        m.put("msg", "绑定成功");
        return m;
    }

    @SuppressWarnings("unchecked")
    static Object withdrawalInfo(Store st, ApiServer.Request req) {
        Map<String, Object> f = finance(st, req);
        if (f == null) return error(NO_USER, "unknown user");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("available_balance", dbl(f.get("available_balance")));
        data.put("free_poundage", dbl(f.get("free_poundage")));
        List<Object> list = new ArrayList<>();
        for (Object o : (List<Object>) f.get("accounts")) {
            Map<String, Object> a = new LinkedHashMap<>((Map<String, Object>) o);
            a.put("account_id", (int) dbl(a.get("account_id")));
            a.put("checked", empty(String.valueOf(a.get("account"))) ? 0 : 1);
            list.add(a);
        }
        data.put("list", list);
        return ok(data);
    }

    /**
     * Withdraws money to a bound account: the amount must be positive and within the available
     * balance; the part above the free allowance pays the account's fee rate.
     */
    static Object withdraw(Store st, ApiServer.Request req) {
        Map<String, Object> f = finance(st, req);
        if (f == null) return error(NO_USER, "unknown user");
        double money = dbl(req.param("money"));
        if (money <= 0) return error(-2, "amount required");
        Map<String, Object> a = withdrawAccount(f, String.valueOf(num(req.param("account_id"), 2)));
        if (a == null || empty(String.valueOf(a.get("account")))) return error(-4, "no bound account");
        double available = dbl(f.get("available_balance"));
        if (money > available) return error(-3, "amount above the available balance");
        double free = dbl(f.get("free_poundage"));
        double fee = money > free ? (money - free) * dbl(a.get("proport")) : 0;
        f.put("available_balance", available - money);
        f.put("total_balance", dbl(f.get("total_balance")) - money);
        f.put("free_poundage", Math.max(0, free - money));
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("owner", f.get("uid"));
        r.put("createTime", System.currentTimeMillis() / 1000);
        r.put("note", "提现到" + a.get("account") + "，手续费" + String.format("%.2f", fee));
        r.put("balance", money);
        r.put("type_balance", 0);
        r.put("type", 1);
        st.insert(FIN_RECORDS, r);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("money", money);
        data.put("poundage", fee);
        return ok(data);
    }

    /** The top-up page the screen opens: the amount to pay (the pay stand-ins answer unpaid, so the balance stays). */
    static Object rechargePage(Store st, ApiServer.Request req) {
        req.contentType = "text/html; charset=utf-8";
        Map<String, Object> f = finance(st, req);
        if (f == null) return "<html><body><p>请先登录</p></body></html>";
        double money = dbl(req.param("money"));
        if (money < 100) return "<html><body><p>充值金额不能少于100元</p></body></html>";
        return "<html><body><h3>账户充值</h3><p>充值金额：" + String.format("%.2f", money) + "元</p><p>状态：待支付</p></body></html>";
    }

    /** The account of the uid parameter, or null. */
    static Map<String, Object> user(Store st, ApiServer.Request req) {
        String uid = req.param("uid");
        return empty(uid) ? null : st.find(ACCOUNTS, "uid", uid);
    }

    static int num(String s, int def) {
        try {
            return empty(s) ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** My group messages, newest first, PAGE_SIZE a page (page counts from 0), with the total. */
    static Object groupMsgList(Store st, ApiServer.Request req) {
        Map<String, Object> u = user(st, req);
        if (u == null) return error(NO_USER, "unknown user");
        List<Map<String, Object>> mine = new ArrayList<>(st.findAll(GROUP_MSGS, "owner", u.get("uid")));
        mine.sort((a, b) -> Long.compare(num(String.valueOf(b.get("createTime")), 0), num(String.valueOf(a.get("createTime")), 0)));
        int page = Math.max(0, num(req.param("page"), 0));
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = page * PAGE_SIZE; i < mine.size() && i < (page + 1) * PAGE_SIZE; i++) {
            Map<String, Object> r = mine.get(i);
            Map<String, Object> item = new LinkedHashMap<>();
            for (String k : new String[] {"id", "title", "content", "state", "createTime"}) item.put(k, String.valueOf(r.get(k)));
            list.add(item);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("total", String.valueOf(mine.size()));
        data.put("list", list);
        return ok(data);
    }

    /** One of my group messages: how many it went to, and to whom. */
    @SuppressWarnings("unchecked")
    static Object groupMsgDetail(Store st, ApiServer.Request req) {
        Map<String, Object> u = user(st, req);
        if (u == null) return error(NO_USER, "unknown user");
        Map<String, Object> msg = st.find(GROUP_MSGS, "id", req.param("id"));
        if (msg == null || !String.valueOf(u.get("uid")).equals(String.valueOf(msg.get("owner")))) {
            return error(-1, "no such group message");
        }
        List<Object> sendList = msg.get("sendList") instanceof List ? (List<Object>) msg.get("sendList") : new ArrayList<>();
        int responded = 0;
        for (Object o : sendList) {
            if (o instanceof Map && "1".equals(String.valueOf(((Map<String, Object>) o).get("state")))) responded++;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("totalNum", String.valueOf(sendList.size()));
        data.put("responseNum", String.valueOf(responded));
        data.put("sendList", sendList);
        return ok(data);
    }

    // ----- profile -----

    /** The position codes the edit screen sends as jobTitle, and the names shown for them. */
    static final String[] POSITIONS = {"经理", "计调", "销售", "导游", "其他"};

    static final String PROFILES = "profiles";

    /** The user's row of "profiles" (made empty on first use). */
    static Map<String, Object> profileRow(Store st, Object uid) {
        Map<String, Object> p = st.find(PROFILES, "uid", uid);
        if (p == null) {
            p = new LinkedHashMap<>();
            p.put("uid", uid);
            st.insert(PROFILES, p);
        }
        return p;
    }

    static String text(Map<String, Object> a, String key) {
        Object v = a.get(key);
        return v == null ? "" : String.valueOf(v);
    }

    static Object personalInfo(Store st, ApiServer.Request req) {
        Map<String, Object> a = user(st, req);
        if (a == null) return error(NO_USER, "unknown user");
        return ok(card(st, req, a));
    }

    /**
     * A member's card (uid) as the v1 home page (PersonalPageActivity) reads it, with the relation of
     * the caller (my_uid) to him: 0 none, 1 peers, 2 asked by me, 3 asked by him (PeerRoutes).
     */
    static Map<String, Object> card(Store st, ApiServer.Request req, Map<String, Object> a) {
        Map<String, Object> p = profileRow(st, a.get("uid"));
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("name", text(a, "contact_name"));
        d.put("phone", text(a, "cellphone"));
        d.put("companyName", text(a, "company"));
        d.put("position", text(a, "title"));
        d.put("new_department", text(a, "department"));
        for (String k : new String[] {"level", "vip", "role", "certMask", "sex", "nickname"}) d.put(k, text(a, k));
        d.put("mainBusi", text(p, "main_busi"));
        d.put("intro", text(p, "self_introduction"));
        d.put("relation", PeerRoutes.relation(st, req.param("my_uid"), text(a, "uid")));
        return d;
    }

    /**
     * The service ranking of the members (ServiceRankFragment, type 0 management: points (jifen),
     * 1 strength: level, 2 popularity: shop views in "shop_visits"), highest first, with the
     * caller's (uid) own place; a member with no score is not ranked.
     */
    static Object serviceRank(Store st, ApiServer.Request req) {
        int type = num(req.param("type"), 0);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> a : st.table(ACCOUNTS)) {
            long score = 0;
            if (type == 2) {
                for (Map<String, Object> v : st.findAll("shop_visits", "owner", a.get("uid"))) score += num(text(v, "viewCount"), 0);
            } else {
                score = num(text(a, type == 0 ? "jifen" : "level"), 0);
            }
            if (score <= 0) continue;
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", text(a, "uid"));
            row.put("name", text(a, "contact_name"));
            row.put("city", text(a, "from_city"));
            row.put("jifen", text(a, "jifen"));
            row.put("score", String.valueOf(score));
            rows.add(row);
        }
        rows.sort((x, y) -> Long.compare(Long.parseLong((String) y.get("score")), Long.parseLong((String) x.get("score"))));
        Map<String, Object> data = new LinkedHashMap<>();
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).put("NO", String.valueOf(i + 1));
            if (rows.get(i).get("id").equals(req.param("uid"))) data.put("user", rows.get(i));
        }
        data.put("uid", req.param("uid"));
        data.put("list", rows);
        return ok(data);
    }

    /** The user's profile (uid) in sections: userinfo, contact, company, personal_info_data (his card, as my_uid sees it). */
    static Object profile(Store st, ApiServer.Request req) {
        Map<String, Object> a = user(st, req);
        if (a == null) return error(NO_USER, "unknown user");
        Map<String, Object> p = profileRow(st, a.get("uid"));
        Map<String, Object> userinfo = new LinkedHashMap<>();
        userinfo.put("id", text(a, "uid"));
        for (String k : new String[] {"nickname", "jifen", "jinbi", "sex", "contact_name", "auth_flag", "department"}) userinfo.put(k, text(a, k));
        userinfo.put("self_introduction", text(p, "self_introduction"));
        Map<String, Object> contact = new LinkedHashMap<>();
        contact.put("cellphone", text(a, "cellphone"));
        for (String k : new String[] {"fax", "email", "website", "msn", "qq"}) contact.put(k, text(p, k));
        List<String> phones = new ArrayList<>();
        for (String t : text(p, "telphone").split(",")) if (!t.trim().isEmpty()) phones.add(t.trim());
        contact.put("telphone", phones);
        Map<String, Object> company = new LinkedHashMap<>();
        company.put("name", text(a, "company"));
        company.put("position", text(a, "title"));
        company.put("main_busi", text(p, "main_busi"));
        company.put("from_city", text(a, "from_city"));
        Map<String, Object> personal = card(st, req, a);
        personal.put("department", text(a, "department"));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("userinfo", userinfo);
        data.put("contact", contact);
        data.put("company", company);
        data.put("exp", new ArrayList<>());
        data.put("stuExp", new ArrayList<>());
        data.put("personal_info_data", personal);
        return ok(data);
    }

    /** Saves the edited profile fields of the user (uid); an unknown position code keeps the position. */
    static Object updateProfile(Store st, ApiServer.Request req) {
        Map<String, Object> a = user(st, req);
        if (a == null) return error(NO_USER, "unknown user");
        Map<String, Object> p = profileRow(st, a.get("uid"));
        String[][] fields = {{"selfIntro", "self_introduction"}, {"mainBusi", "main_busi"},
                {"fax", "fax"}, {"qq", "qq"}, {"msn", "msn"}, {"website", "website"}, {"phone", "telphone"}};
        for (String[] f : fields) if (req.param(f[0]) != null) p.put(f[1], req.param(f[0]).trim());
        if (req.param("department") != null) a.put("department", req.param("department").trim());
        int job = num(req.param("jobTitle"), 0);
        if (job >= 1 && job <= POSITIONS.length) a.put("title", POSITIONS[job - 1]);
        return ok(null);
    }
}
