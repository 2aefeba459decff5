/*
 * Stand-in for the v3 calls of the new-peers screen and of the certification upload, beside
 * V3ScreenRoutes (v3 envelope, bearer token): the peers behind the user's new-friend notices with
 * their relation (from the friend requests in "v3_contact_requests"), the members behind phone-book
 * numbers, accepting a request, and the
 * certificate states and uploads, kept in the program's tables ("certs": c1..c9, "0" none, "1" under
 * review, "2" approved, "3" refused; "cert_uploads").
 */
package com.pelrirex.stub.server;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class V3PeerCertRoutes {
    private V3PeerCertRoutes() {
    }

    static void register(ApiServer s) {
        Store st = s.store;
        s.route("/rest/connection/contact_uid", req -> V3Routes.authorized(st, req) ? newPeers(st, req) : V3Routes.tokenError());
        s.route("/rest/connection/exchange_card", req -> V3Routes.authorized(st, req) ? accept(st, req) : V3Routes.tokenError());
        s.route("/rest/connection/contact_relation", req -> V3Routes.authorized(st, req) ? phoneRelations(st, req) : V3Routes.tokenError());
        s.route("/rest/connection/contact_potential", req -> V3Routes.authorized(st, req) ? potential(st, req) : V3Routes.tokenError());
        s.route("/rest/account/cert_status", req -> V3Routes.authorized(st, req) ? certStatus(st, req) : V3Routes.tokenError());
        s.route("/rest/account/certupload", req -> V3Routes.authorized(st, req) ? certUpload(st, req) : V3Routes.tokenError());
    }

    /** The request of from to to, if any. */
    private static Map<String, Object> request(Store st, String from, String to) {
        for (Map<String, Object> r : st.findAll(V3ScreenRoutes.REQUESTS, "uid", from)) {
            if (to.equals(String.valueOf(r.get("uid_to_add")))) return r;
        }
        return null;
    }

    /** The app's TypeCertRelation of me to other: 1 friends (a request accepted), 2 I asked, 3 they asked, 0 none. */
    private static String relation(Store st, String me, String other) {
        Map<String, Object> mine = request(st, me, other), theirs = request(st, other, me);
        if (mine != null && "1".equals(mine.get("accepted")) || theirs != null && "1".equals(theirs.get("accepted"))) return "1";
        return theirs != null ? "3" : mine != null ? "2" : "0";
    }

    /** The members of uid_arr (comma list) as PeerNewInfo, with their relation to the user (my_uid). */
    private static Object newPeers(Store st, ApiServer.Request req) {
        String me = req.param("my_uid");
        if (me == null || st.find(AccountRoutes.ACCOUNTS, "uid", me) == null) return V3Routes.error(-1, "my_uid 为空");
        List<Map<String, Object>> list = new java.util.ArrayList<>();
        for (String uid : String.valueOf(req.param("uid_arr")).split(",")) {
            Map<String, Object> a = st.find(AccountRoutes.ACCOUNTS, "uid", uid.trim());
            if (a == null) continue;
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("uid", a.get("uid"));
            p.put("name", a.get("contact_name"));
            p.put("company", a.get("company"));
            p.put("position", a.get("title"));
            p.put("auth_flag", String.valueOf(V3Routes.toInt(a.get("auth_flag"))));
            p.put("relation", relation(st, me, uid.trim()));
            list.add(p);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", list);
        return V3Routes.ok(data);
    }

    /**
     * Peers the user (uid) may know: members not yet among the user's contacts ("contacts" rows) nor friends,
     * with their relation; type 1 only those of the same company, 3 of the same zone (0, 2, 4: all). One page.
     */
    private static Object potential(Store st, ApiServer.Request req) {
        String me = req.param("uid");
        Map<String, Object> mine = me == null ? null : st.find(AccountRoutes.ACCOUNTS, "uid", me);
        if (mine == null) return V3Routes.error(-1, "用户不存在");
        java.util.Set<String> contacts = new java.util.HashSet<>();
        for (Map<String, Object> c : st.findAll(PeerRoutes.CONTACTS, "owner", me)) contacts.add(String.valueOf(c.get("uid")));
        String type = String.valueOf(req.param("type"));
        List<Map<String, Object>> list = new java.util.ArrayList<>();
        for (Map<String, Object> a : st.table(AccountRoutes.ACCOUNTS)) {
            String uid = String.valueOf(a.get("uid"));
            if (uid.equals(me) || contacts.contains(uid) || "1".equals(relation(st, me, uid))) continue;
            if ("1".equals(type) && !String.valueOf(mine.get("company")).equals(String.valueOf(a.get("company")))) continue;
            if ("3".equals(type) && !String.valueOf(mine.get("zoneId")).equals(String.valueOf(a.get("zoneId")))) continue;
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("uid", uid);
            p.put("name", a.get("contact_name"));
            p.put("company", a.get("company"));
            p.put("position", a.get("title"));
            p.put("auth_flag", String.valueOf(V3Routes.toInt(a.get("auth_flag"))));
            p.put("relation", relation(st, me, uid));
            list.add(p);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", list);
        data.put("next_page", 0);
        data.put("total", list.size());
        return V3Routes.ok(data);
    }

    /** The members behind the numbers of the user's (tuid) phone book (phone_num, comma list): CRItem u (0 no member), n, r (-1), p. */
    private static Object phoneRelations(Store st, ApiServer.Request req) {
        String me = req.param("tuid");
        if (me == null || st.find(AccountRoutes.ACCOUNTS, "uid", me) == null) return V3Routes.error(-1, "my_uid 为空");
        List<Map<String, Object>> list = new java.util.ArrayList<>();
        for (String phone : String.valueOf(req.param("phone_num")).split(",")) {
            if (phone.trim().isEmpty()) continue;
            Map<String, Object> a = st.find(AccountRoutes.ACCOUNTS, "phone", phone.trim());
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("u", a == null ? "0" : String.valueOf(a.get("uid")));
            item.put("n", a == null ? "" : a.get("contact_name"));
            item.put("r", a == null ? -1 : V3Routes.toInt(relation(st, me, String.valueOf(a.get("uid")))));
            item.put("p", phone.trim());
            list.add(item);
        }
        if (list.isEmpty()) return V3Routes.error(-2, "暂无联系人");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", list);
        data.put("t", String.valueOf(V3Routes.now()));
        return V3Routes.ok(data);
    }

    /** The user (tuid) accepts the request of uid_to_exchange: -2 no such request, -3 already friends. */
    private static Object accept(Store st, ApiServer.Request req) {
        String me = req.param("tuid"), other = req.param("uid_to_exchange");
        if (me == null || st.find(AccountRoutes.ACCOUNTS, "uid", me) == null) return V3Routes.error(-1, "my_uid 为空");
        Map<String, Object> r = other == null ? null : request(st, other, me);
        if (r == null) return V3Routes.error(-2, "没有该请求");
        if ("1".equals(r.get("accepted"))) return V3Routes.error(-3, "已经交换过名片");
        r.put("accepted", "1");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("conver", "1");
        return V3Routes.ok(data);
    }

    /** CertsData: c1..c9, and the identity card's two sides as cert1 (front, c1) and cert2 (back, c2). */
    private static Object certStatus(Store st, ApiServer.Request req) {
        if (st.find(AccountRoutes.ACCOUNTS, "uid", req.param("tuid")) == null) return V3Routes.error(-8, "用户不存在");
        Map<String, Object> data = new LinkedHashMap<>(MineRoutes.certs(st, req.param("tuid")));
        data.put("cert1", data.get("c1"));
        data.put("cert2", data.get("c2"));
        return V3Routes.ok(data);
    }

    /** A certificate photo (part filedata) of cert_type 1..9 with its fields: kept, the state becomes "under review". */
    private static Object certUpload(Store st, ApiServer.Request req) {
        String uid = req.param("tuid");
        if (st.find(AccountRoutes.ACCOUNTS, "uid", uid) == null) return V3Routes.error(-8, "用户不存在");
        MineRoutes.Multipart mp = MineRoutes.Multipart.parse(req);
        int type = V3Routes.toInt(mp.fields.get("cert_type"));
        if (type < 1 || type > 9) return V3Routes.error(-10, "证件类型错误");
        if (mp.file == null || mp.file.length == 0) return V3Routes.error(-2, "图片不存在");
        if (mp.file.length > MineRoutes.MAX_PHOTO) return V3Routes.error(-4, "图片太大");
        if (type == 1 && (AccountRoutes.empty(mp.fields.get("realname")) || AccountRoutes.empty(mp.fields.get("id_card"))))
            return V3Routes.error(-1, "请填写姓名和身份证号");
        Map<String, Object> row = new LinkedHashMap<>(mp.fields);
        row.put("uid", uid);
        row.put("cert_type", String.valueOf(type));
        row.put("size", mp.file.length);
        row.put("time", V3Routes.now());
        st.insert(MineRoutes.UPLOADS, row);
        MineRoutes.certs(st, uid).put("c" + type, "1");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("conver", "1");
        return V3Routes.ok(data);
    }
}
