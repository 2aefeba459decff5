/*
 * Stand-in for the peer (contacts) part of the app's API: my peers by group, groups (create, rename,
 * delete, move a peer), adding / exchanging a peer, new-peer requests, the open statistics and the
 * peer search. Tables: "contacts" (owner, uid, gid, gname: one row per peer and group, as AccountRoutes
 * keeps it), "contact_groups" (owner, gid, gname), accounts from AccountRoutes.
 * Relation of a member as the caller sees him: "1" in my contacts, "3" he added me (a new-peer
 * request, answered by exchange), "0" neither.
 */
package com.pelrirex.stub.server;

import com.pelrirex.xunjia.common.frame.utils.ApiConfig;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.pelrirex.stub.server.AccountRoutes.ACCOUNTS;
import static com.pelrirex.stub.server.AccountRoutes.empty;
import static com.pelrirex.stub.server.AccountRoutes.error;
import static com.pelrirex.stub.server.AccountRoutes.ok;

final class PeerRoutes {
    static final String CONTACTS = "contacts";
    static final String GROUPS = "contact_groups";
    /** Rows per page of a search. */
    static final int PAGE_SIZE = 20;
    /** Most peers one member may have, and new requests one member may send a day. */
    static final int MAX_CONTACTS = 500, MAX_ADDS_PER_DAY = 50;
    /** The group that peers of a deleted group move to. */
    static final String DEFAULT_GROUP = "好友";

    private PeerRoutes() {
    }

    static void register(ApiServer s) {
        Store st = s.store;
        s.route(ApiUrls.contactsPath, req -> contacts(st, req));
        s.route(ApiUrls.openStatisticsPath, req -> statistics(st, req));
        s.route(ApiUrls.newContactsUrl, req -> members(st, req));
        s.route(ApiUrls.ADD_GROUP, req -> addGroup(st, req));
        s.route(ApiConfig.addGroupPath, req -> addGroup(st, req));
        s.route(ApiUrls.EDIT_GROUP, req -> editGroup(st, req));
        s.route(ApiUrls.DELETE_GROUP, req -> deleteGroup(st, req));
        s.route(ApiUrls.CHANGE_GROUP, req -> changeGroup(st, req));
        s.route(ApiConfig.changeGroupPath, req -> changeGroup(st, req));
        s.route(ApiUrls.ADD_CONTACT, req -> addContact(st, req, req.param("uid_to_add"), false));
        s.route(ApiUrls.EXCHANGE_CONTACT, req -> addContact(st, req, req.param("uid_to_exchange"), true));
        s.route(ApiUrls.addPath, req -> addContact(st, req, req.param("uid_to_add"), false));
        s.route(ApiUrls.exchangePath, req -> addContact(st, req, req.param("uid_to_exchange"), true));
        s.route(ApiUrls.MARK_NOTICE_READ, req -> ok(null));
        s.route(ApiUrls.SEARCH_CONTACTS, req -> search(st, req));
        s.route(ApiUrls.searchContacts, req -> search(st, req));
        s.route(ApiUrls.contactsSearchUrl, req -> search(st, req));
        s.route(ApiUrls.RECOMMEND_CONTACTS, req -> recommend(st, req));
        s.route(ApiUrls.CATALOG_LIST, req -> catalog(st, req));
        s.route(ApiUrls.CATALOG_OPEN, req -> openCatalog(st, req));
        s.route("/mobile/detail", req -> catalogPage(st, req));
        s.route(ApiUrls.travelCatalogUrl, req -> travelCatalog(st, req));
        s.route(ApiUrls.travelActivateUrl, req -> travelActivate(st, req));
        s.route(ApiUrls.authUrl, req -> phoneAuth(st, req));
        s.route(ApiUrls.uploadUrl, req -> phoneBook(st, req));
    }

    /** The caller: uid / my_uid parameter, else the user of the session cookie. */
    static String currentUid(Store st, ApiServer.Request req) {
        String uid = req.param("my_uid");
        if (empty(uid)) uid = req.param("uid");
        if (empty(uid)) {
            Map<String, Object> u = st.sessionUser(req.cookies.get("xunjia_session"));
            if (u != null && u.get("uid") != null) uid = String.valueOf(u.get("uid"));
        }
        return uid;
    }

    static boolean hasContact(Store st, String owner, String uid) {
        for (Map<String, Object> c : st.findAll(CONTACTS, "owner", owner))
            if (String.valueOf(c.get("uid")).equals(uid)) return true;
        return false;
    }

    /** "1" peers both ways, "2" I asked and wait for him, "3" he asked me, "0" neither. */
    static String relation(Store st, String me, String other) {
        if (empty(me)) return "0";
        boolean mine = hasContact(st, me, other), his = hasContact(st, other, me);
        return mine && his ? "1" : mine ? "2" : his ? "3" : "0";
    }

    static Map<String, Object> member(Map<String, Object> account) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("uid", account.get("uid"));
        row.put("name", account.get("contact_name"));
        row.put("company", account.get("company"));
        // a member who gave no job title (a newly registered one) has it empty, as the app's rows read it
        row.put("position", account.get("title") == null ? "" : account.get("title"));
        row.put("department", account.get("department") == null ? "" : account.get("department"));
        row.put("cellphone", account.get("cellphone"));
        row.put("sex", account.get("sex"));
        row.put("auth_flag", account.get("auth_flag") == null ? "0" : account.get("auth_flag")); // not certified
        row.put("busi_type", account.get("busi_type"));
        row.put("from_city", account.get("from_city"));
        // office numbers: the app searches them too
        Object tel = account.get("contact_tel");
        row.put("telphone", tel == null || String.valueOf(tel).isEmpty() ? new ArrayList<String>() : java.util.Collections.singletonList(String.valueOf(tel)));
        return row;
    }

    /** My groups (those created and those named by contact rows), in creation order. */
    private static Map<String, Map<String, Object>> groupsOf(Store st, String owner) {
        Map<String, Map<String, Object>> groups = new LinkedHashMap<>();
        for (Map<String, Object> g : st.findAll(GROUPS, "owner", owner)) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("gid", String.valueOf(g.get("gid")));
            m.put("gname", g.get("gname"));
            m.put("len", 0);
            groups.put(String.valueOf(g.get("gid")), m);
        }
        for (Map<String, Object> c : st.findAll(CONTACTS, "owner", owner)) {
            Object gid = c.get("gid");
            if (gid == null || groups.containsKey(String.valueOf(gid))) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("gid", String.valueOf(gid));
            m.put("gname", c.get("gname") != null ? c.get("gname") : String.valueOf(gid));
            m.put("len", 0);
            groups.put(String.valueOf(gid), m);
        }
        return groups;
    }

    private static Object contacts(Store st, ApiServer.Request req) {
        String uidArr = req.param("uid_arr");
        if (!empty(uidArr)) return members(st, req);
        if (req.param("page_index") != null) return search(st, req); // the directory's keyword search (FindContactsActivity), paged
        String uid = currentUid(st, req);
        if (empty(uid)) return error(-1, "no uid");
        if (st.find(ACCOUNTS, "uid", uid) == null) return error(-1, "no such user");
        Map<String, Map<String, Object>> groups = groupsOf(st, uid);
        Map<String, Map<String, Object>> peers = new LinkedHashMap<>();
        for (Map<String, Object> c : st.findAll(CONTACTS, "owner", uid)) {
            String id = String.valueOf(c.get("uid"));
            Map<String, Object> row = peers.get(id);
            if (row == null) {
                Map<String, Object> account = st.find(ACCOUNTS, "uid", id);
                row = account != null ? member(account) : new LinkedHashMap<>(c);
                row.put("relation", "1");
                row.put("group", new ArrayList<String>());
                peers.put(id, row);
            }
            Object gid = c.get("gid");
            if (gid != null) {
                @SuppressWarnings("unchecked") List<String> g = (List<String>) row.get("group");
                if (!g.contains(String.valueOf(gid))) {
                    g.add(String.valueOf(gid));
                    Map<String, Object> group = groups.get(String.valueOf(gid));
                    group.put("len", ((Number) group.get("len")).intValue() + 1);
                }
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("groupinfo", new ArrayList<>(groups.values()));
        data.put("list", new ArrayList<>(peers.values()));
        return ok(data);
    }

    /** The members named in uid_arr as the caller (my_uid) sees them: new-peer requests and notices. */
    private static Object members(Store st, ApiServer.Request req) {
        String me = currentUid(st, req);
        List<Map<String, Object>> list = new ArrayList<>();
        String uidArr = req.param("uid_arr");
        if (!empty(uidArr)) {
            for (String id : uidArr.split(",")) {
                Map<String, Object> account = st.find(ACCOUNTS, "uid", id.trim());
                if (account == null) continue;
                Map<String, Object> row = member(account);
                row.put("relation", relation(st, me, id.trim()));
                list.add(row);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", list);
        return ok(data);
    }

    /** How many members the directory holds and how many of them I have (download_count). */
    private static Object statistics(Store st, ApiServer.Request req) {
        String me = currentUid(st, req);
        Set<String> mine = new LinkedHashSet<>();
        if (!empty(me)) for (Map<String, Object> c : st.findAll(CONTACTS, "owner", me)) mine.add(String.valueOf(c.get("uid")));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("download_count", String.valueOf(mine.size()));
        data.put("include_count", String.valueOf(st.table(ACCOUNTS).size()));
        return ok(data);
    }

    private static Map<String, Object> findGroup(Store st, String owner, String gid) {
        for (Map<String, Object> g : st.findAll(GROUPS, "owner", owner))
            if (String.valueOf(g.get("gid")).equals(gid)) return g;
        return null;
    }

    private static boolean nameTaken(Store st, String owner, String name, String exceptGid) {
        for (Map<String, Object> g : groupsOf(st, owner).values())
            if (name.equals(g.get("gname")) && !String.valueOf(g.get("gid")).equals(exceptGid)) return true;
        return false;
    }

    /** Makes a group that exists only through contact rows a row of its own, so it can be renamed. */
    private static Map<String, Object> ownGroup(Store st, String owner, String gid) {
        Map<String, Object> g = findGroup(st, owner, gid);
        if (g != null) return g;
        Map<String, Object> known = groupsOf(st, owner).get(gid);
        if (known == null) return null;
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("owner", owner);
        row.put("gid", gid);
        row.put("gname", known.get("gname"));
        return st.insert(GROUPS, row);
    }

    private static Object addGroup(Store st, ApiServer.Request req) {
        String me = currentUid(st, req);
        if (empty(me)) return error(-158, "not logged in");
        String name = req.param("gname");
        if (empty(name)) return error(-2, "group name empty");
        name = name.trim();
        if (nameTaken(st, me, name, null)) return error(-3, "group name exists");
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("owner", me);
        row.put("gname", name);
        st.insert(GROUPS, row);
        row.put("gid", row.get("id"));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("gid", String.valueOf(row.get("gid")));
        return ok(data);
    }

    private static Object editGroup(Store st, ApiServer.Request req) {
        String me = currentUid(st, req);
        if (empty(me)) return error(-158, "not logged in");
        String gid = req.param("gid");
        String name = req.param("gname");
        if (empty(name)) return error(-2, "group name empty");
        name = name.trim();
        Map<String, Object> g = empty(gid) ? null : ownGroup(st, me, gid);
        if (g == null) return error(-1, "no such group");
        if (nameTaken(st, me, name, gid)) return error(-3, "group name exists");
        g.put("gname", name);
        for (Map<String, Object> c : st.findAll(CONTACTS, "owner", me))
            if (gid.equals(String.valueOf(c.get("gid")))) c.put("gname", name);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("gid", gid);
        data.put("gname", name);
        return ok(data);
    }

    /** Deletes my group; its peers that are in no other group move to the default group "好友". */
    private static Object deleteGroup(Store st, ApiServer.Request req) {
        String me = currentUid(st, req);
        if (empty(me)) return error(-158, "not logged in");
        String gid = req.param("gid");
        Map<String, Map<String, Object>> groups = groupsOf(st, me);
        if (empty(gid) || groups.get(gid) == null) return error(-1, "no such group");
        if (DEFAULT_GROUP.equals(groups.get(gid).get("gname"))) return error(-2, "default group");
        synchronized (st) {
            List<String> moved = new ArrayList<>();
            for (Map<String, Object> c : st.findAll(CONTACTS, "owner", me))
                if (gid.equals(String.valueOf(c.get("gid")))) moved.add(String.valueOf(c.get("uid")));
            st.table(GROUPS).removeIf(g -> me.equals(String.valueOf(g.get("owner"))) && gid.equals(String.valueOf(g.get("gid"))));
            st.table(CONTACTS).removeIf(c -> me.equals(String.valueOf(c.get("owner"))) && gid.equals(String.valueOf(c.get("gid"))));
            for (String uid : moved) {
                if (hasContact(st, me, uid)) continue;
                String friends = null;
                for (Map<String, Object> g : groupsOf(st, me).values()) if (DEFAULT_GROUP.equals(g.get("gname"))) friends = String.valueOf(g.get("gid"));
                if (friends == null) {
                    Map<String, Object> g = new LinkedHashMap<>();
                    g.put("owner", me);
                    g.put("gname", DEFAULT_GROUP);
                    st.insert(GROUPS, g);
                    g.put("gid", friends = String.valueOf(g.get("id")));
                }
                setGroups(st, me, uid, java.util.Collections.singletonList(friends), groupsOf(st, me));
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("gid", gid);
        return ok(data);
    }

    /** Puts the peer fuid into exactly the groups gids (comma separated, at least one). */
    private static Object changeGroup(Store st, ApiServer.Request req) {
        String me = currentUid(st, req);
        if (empty(me)) return error(-158, "not logged in");
        String fuid = req.param("fuid");
        List<String> gids = splitIds(req.param("gids"));
        if (empty(fuid) || st.find(ACCOUNTS, "uid", fuid) == null) return error(-1, "no such member");
        if (gids.isEmpty()) return error(-2, "no group");
        Map<String, Map<String, Object>> groups = groupsOf(st, me);
        for (String gid : gids) if (!groups.containsKey(gid)) return error(-3, "no such group");
        setGroups(st, me, fuid, gids, groups);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("fuid", fuid);
        data.put("gids", gids);
        return ok(data);
    }

    private static void setGroups(Store st, String me, String fuid, List<String> gids, Map<String, Map<String, Object>> groups) {
        synchronized (st) {
            st.table(CONTACTS).removeIf(c -> me.equals(String.valueOf(c.get("owner"))) && fuid.equals(String.valueOf(c.get("uid"))));
            for (String gid : gids) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("owner", me);
                row.put("uid", fuid);
                row.put("gid", gid);
                row.put("gname", groups.get(gid).get("gname"));
                row.put("id", me + "_" + fuid + "_" + gid);
                st.insert(CONTACTS, row);
            }
        }
    }

    private static List<String> splitIds(String ids) {
        List<String> out = new ArrayList<>();
        if (ids == null) return out;
        for (String s : ids.replace("[", "").replace("]", "").replace("\"", "").split(","))
            if (!s.trim().isEmpty() && !out.contains(s.trim())) out.add(s.trim());
        return out;
    }

    /**
     * Adds the member into my groups (group_id, comma separated): a request he answers by exchange;
     * exchange accepts his request. Codes as the app reads them: -1 no my_uid, -2 no such member,
     * -3 already asked (add) / already peers (exchange), -4 already peers (add), -5 too many peers,
     * -6 not certified, -7 too many requests today, -8 no (such) group.
     */
    private static Object addContact(Store st, ApiServer.Request req, String other, boolean exchange) {
        String me = currentUid(st, req);
        if (empty(me)) return error(-1, "my_uid empty");
        if (empty(other) || st.find(ACCOUNTS, "uid", other.trim()) == null || other.trim().equals(me)) return error(-2, "no such member");
        other = other.trim();
        String rel = relation(st, me, other);
        if (exchange ? "1".equals(rel) || "2".equals(rel) : "2".equals(rel)) return error(-3, "already asked or added");
        if (!exchange && "1".equals(rel)) return error(-4, "already peers");
        if (exchange && !"3".equals(rel)) return error(-2, "no request from this member");
        if (!"1".equals(String.valueOf(st.find(ACCOUNTS, "uid", me).get("auth_flag")))) return error(-6, "not certified");
        if (st.findAll(CONTACTS, "owner", me).size() >= MAX_CONTACTS) return error(-5, "too many peers");
        long today = 0, now = AccountRoutes.nowSeconds();
        for (Map<String, Object> r : st.findAll("contact_requests", "owner", me))
            if (now - ((Number) r.get("time")).longValue() < 24 * 3600) today++;
        if (!exchange && today >= MAX_ADDS_PER_DAY) return error(-7, "too many requests today");
        List<String> gids = splitIds(req.param("group_id"));
        Map<String, Map<String, Object>> groups = groupsOf(st, me);
        if (gids.isEmpty()) return error(-8, "no group");
        for (String gid : gids) if (!groups.containsKey(gid)) return error(-8, "no such group");
        setGroups(st, me, other, gids, groups);
        Map<String, Object> request = new LinkedHashMap<>();
        request.put("owner", me);
        request.put("uid", other);
        request.put("time", now);
        st.insert("contact_requests", request);
        // the other member hears of it in his notices (/api/last_message): class 1 (contact), 1 request / 0 approved
        Map<String, Object> notice = new LinkedHashMap<>();
        notice.put("uid", other);
        notice.put("pid", me);
        notice.put("t", "新同行");
        notice.put("t1", "1");
        notice.put("t2", exchange ? "0" : "1");
        notice.put("ct", st.find(ACCOUNTS, "uid", me).get("contact_name") + (exchange ? "已同意交换名片" : "请求加您为同行"));
        notice.put("st", "1");
        notice.put("time", String.valueOf(now));
        st.insert("notices", notice);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("uid", other);
        data.put("relation", relation(st, me, other));
        return ok(data);
    }

    /** Members matching keyword (name, company, city), zone code, business type and position; paged by page_index; -1 none. */
    private static Object search(Store st, ApiServer.Request req) {
        String me = currentUid(st, req);
        String keyword = req.param("keyword");
        String zone = req.param("zonecode");
        String busi = req.param("busi_type");
        String position = req.param("position");
        int page = 0;
        try {
            page = Integer.parseInt(req.param("page_index") == null ? "0" : req.param("page_index").trim());
        } catch (NumberFormatException e) {
            return error(-2, "bad page");
        }
        List<Map<String, Object>> hits = new ArrayList<>();
        for (Map<String, Object> a : st.table(ACCOUNTS)) {
            if (String.valueOf(a.get("uid")).equals(me)) continue;
            if (!empty(keyword) && !(contains(a.get("contact_name"), keyword) || contains(a.get("company"), keyword)
                    || contains(a.get("from_city"), keyword) || contains(a.get("nickname"), keyword))) continue;
            if (!empty(zone) && !"0".equals(zone.trim()) && !String.valueOf(a.get("zoneId")).startsWith(zone.trim().replaceAll("0+$", ""))) continue;
            if (!empty(busi) && !"0".equals(busi.trim()) && !busi.trim().equals(String.valueOf(a.get("busi_type")))) continue;
            if (!empty(position) && !"0".equals(position.trim()) && !contains(a.get("title"), position)) continue;
            Map<String, Object> row = member(a);
            row.put("relation", relation(st, me, String.valueOf(a.get("uid"))));
            hits.add(row);
        }
        return page(hits, page);
    }

    /** A page of PAGE_SIZE rows with the next page's index ("0" at the end); -1 none. */
    private static Object page(List<Map<String, Object>> hits, int page) {
        if (hits.isEmpty()) return error(-1, "no result");
        int from = Math.min(page * PAGE_SIZE, hits.size());
        int to = Math.min(from + PAGE_SIZE, hits.size());
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("total", String.valueOf(hits.size()));
        data.put("list", new ArrayList<>(hits.subList(from, to)));
        data.put("next_page", to < hits.size() ? String.valueOf(page + 1) : "0");
        return ok(data);
    }

    /**
     * Members I may know, those not yet in my contacts: type 0 all, 1 of my company, 2 of my business type, 3 of my area
     * (province: the zone code's first two digits), as RecommendFragment maps its tabs; paged by page_index as the search.
     */
    private static Object recommend(Store st, ApiServer.Request req) {
        String me = currentUid(st, req);
        Map<String, Object> mine = st.find(ACCOUNTS, "uid", me);
        String type = empty(req.param("type")) ? "0" : req.param("type").trim();
        int page;
        try {
            page = Integer.parseInt(req.param("page_index") == null ? "0" : req.param("page_index").trim());
        } catch (NumberFormatException e) {
            return error(-2, "bad page");
        }
        if (mine == null) return error(-1, "no result");
        List<Map<String, Object>> hits = new ArrayList<>();
        for (Map<String, Object> a : st.table(ACCOUNTS)) {
            String uid = String.valueOf(a.get("uid"));
            if (uid.equals(me) || hasContact(st, me, uid)) continue;
            if ("2".equals(type) && !String.valueOf(a.get("busi_type")).equals(String.valueOf(mine.get("busi_type")))) continue;
            if ("3".equals(type) && !province(a).equals(province(mine))) continue;
            if ("1".equals(type) && ("".equals(mine.get("company")) || !String.valueOf(mine.get("company")).equals(String.valueOf(a.get("company"))))) continue;
            Map<String, Object> row = member(a);
            row.put("relation", relation(st, me, uid));
            hits.add(row);
        }
        return page(hits, page);
    }

    private static String province(Map<String, Object> account) {
        String zone = String.valueOf(account.get("zoneId"));
        return zone.length() < 2 ? "" : zone.substring(0, 2);
    }

    /**
     * The business directory: the provinces ("catalog_provinces"), state 1 where I opened it ("catalog_opens": uid, zone_id),
     * with the opening event's figures, share text and rules (its deadline, in seconds, has passed).
     */
    private static Object catalog(Store st, ApiServer.Request req) {
        String me = currentUid(st, req);
        if (empty(me)) return error(-158, "not logged in");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> p : st.table("catalog_provinces")) {
            Map<String, Object> c = new LinkedHashMap<>(p);
            c.put("included_count", Integer.parseInt(String.valueOf(p.get("included_count"))));
            c.put("download_count", Integer.parseInt(String.valueOf(p.get("download_count"))));
            boolean open = st.findAll("catalog_opens", "uid", me).stream().anyMatch(o -> String.valueOf(o.get("zone_id")).equals(String.valueOf(p.get("zone_id"))));
            c.put("state", open ? 1 : 0);
            list.add(c);
        }
        Map<String, Object> event = new LinkedHashMap<>();
        event.put("download_limit", 3);
        event.put("downloaded", 0);
        event.put("viewed_limit", 10);
        event.put("viewed", 0);
        Map<String, Object> share = new LinkedHashMap<>();
        share.put("title", "同行名录");
        share.put("content", "全国旅行社名录");
        share.put("imgurl", "");
        share.put("weblink", ApiUrls.BASE_URL + "/m/catalog");
        Map<String, Object> rules = new LinkedHashMap<>();
        rules.put("deadline", "1473696000");
        rules.put("rules", java.util.Arrays.asList("分享后可免费开通一个省份"));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("event_data", event);
        data.put("event_share", share);
        data.put("event_rules", rules);
        data.put("catalog", list);
        return ok(data);
    }

    /** Opens the province zone_id's directory for me (after a share, or paid: pay_by); answers the directory as CATALOG_LIST. */
    private static Object openCatalog(Store st, ApiServer.Request req) {
        String me = currentUid(st, req);
        if (empty(me)) return error(-158, "not logged in");
        String zone = req.param("zone_id");
        if (empty(zone) || st.find("catalog_provinces", "zone_id", zone.trim()) == null) return error(-1, "no such province");
        boolean open = st.findAll("catalog_opens", "uid", me).stream().anyMatch(o -> zone.trim().equals(String.valueOf(o.get("zone_id"))));
        if (!open) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("uid", me);
            row.put("zone_id", zone.trim());
            st.insert("catalog_opens", row);
        }
        return catalog(st, req);
    }

    private static boolean opened(Store st, String me, Object zone) {
        return st.findAll("catalog_opens", "uid", me).stream().anyMatch(o -> String.valueOf(zone).equals(String.valueOf(o.get("zone_id"))));
    }

    /**
     * The directory as the province filter shows it: per province (areaID: "area_id", the province's number in the app's
     * region table) its figures, points to open it ("need_cost") and state.
     */
    private static Object travelCatalog(Store st, ApiServer.Request req) {
        String me = currentUid(st, req);
        if (empty(me)) return error(-158, "not logged in");
        List<Map<String, Object>> list = new ArrayList<>();
        int total = 0, applied = 0, cost = 0;
        for (Map<String, Object> p : st.table("catalog_provinces")) {
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("areaID", String.valueOf(p.get("area_id")));
            c.put("applyCount", String.valueOf(p.get("download_count")));
            c.put("total", String.valueOf(p.get("included_count")));
            c.put("needCost", String.valueOf(p.get("need_cost")));
            c.put("state", opened(st, me, p.get("zone_id")) ? "1" : "0");
            list.add(c);
            total += Integer.parseInt(String.valueOf(p.get("included_count")));
            applied += Integer.parseInt(String.valueOf(p.get("download_count")));
            if (!opened(st, me, p.get("zone_id"))) cost += Integer.parseInt(String.valueOf(p.get("need_cost")));
        }
        Map<String, Object> summary = new LinkedHashMap<>();
        summary.put("travelAgentTotal", String.valueOf(total));
        summary.put("areaCount", String.valueOf(list.size()));
        summary.put("needCost", String.valueOf(cost)); // all provinces: the sum for those still closed
        summary.put("applyCount", String.valueOf(applied));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("catalog", list);
        data.put("summary", summary);
        return ok(data);
    }

    /**
     * Opens provinces with points: area_ids (comma separated "area_id"s) or access_all=1; the points of those still closed are taken
     * from my balance ("jifen"), refused (-2) when it falls short. Answers the cost and the ids open before and now.
     */
    private static Object travelActivate(Store st, ApiServer.Request req) {
        String me = currentUid(st, req);
        Map<String, Object> a = empty(me) ? null : st.find(ACCOUNTS, "uid", me);
        if (a == null) return error(-158, "not logged in");
        boolean all = "1".equals(req.param("access_all"));
        List<String> ids = splitIds(req.param("area_ids"));
        StringBuilder before = new StringBuilder(), now = new StringBuilder();
        List<String> opening = new ArrayList<>();
        int cost = 0;
        for (Map<String, Object> p : st.table("catalog_provinces")) {
            String zone = String.valueOf(p.get("zone_id")), area = String.valueOf(p.get("area_id"));
            if (opened(st, me, zone)) before.append(area).append(',');
            else if (all || ids.contains(area)) {
                opening.add(zone);
                cost += Integer.parseInt(String.valueOf(p.get("need_cost")));
            }
        }
        if (opening.isEmpty()) return error(-1, "no such province");
        int points = Integer.parseInt(a.get("jifen") == null ? "0" : String.valueOf(a.get("jifen")));
        if (points < cost) return error(-2, "not enough points");
        a.put("jifen", String.valueOf(points - cost));
        for (String zone : opening) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("uid", me);
            row.put("zone_id", zone);
            st.insert("catalog_opens", row);
            now.append(st.find("catalog_provinces", "zone_id", zone).get("area_id")).append(',');
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("cost", String.valueOf(cost));
        data.put("accessibleBefore", before.toString());
        data.put("accessibleNew", now.toString());
        return ok(data);
    }

    /** The web page of a province's directory that the app shows once the free opening has ended. */
    private static String catalogPage(Store st, ApiServer.Request req) {
        Map<String, Object> p = st.find("catalog_provinces", "zone_id", String.valueOf(req.param("zone_id")));
        String name = p == null ? "" : String.valueOf(p.get("province_name"));
        return PurchaseRoutes.html(req, PurchaseRoutes.esc(name) + "同业名录",
                "<h1>" + PurchaseRoutes.esc(name) + "同业名录</h1><p>共" + (p == null ? 0 : p.get("included_count")) + "位同行</p>");
    }

    /** Whether my phone is verified (bound): 1 yes, 0 not yet (the app then asks for an SMS code). */
    private static Object phoneAuth(Store st, ApiServer.Request req) {
        String me = currentUid(st, req);
        Map<String, Object> a = empty(me) ? null : st.find(ACCOUNTS, "uid", me);
        if (a == null) return error(-158, "not logged in");
        if (empty(a.get("phone") == null ? null : String.valueOf(a.get("phone")))) return error(0, "phone not verified");
        return ok(null);
    }

    /** The numbers of my phone book (phone_num, comma separated) that belong to members: p phone, u uid, r relation, n name. */
    private static Object phoneBook(Store st, ApiServer.Request req) {
        String me = currentUid(st, req);
        if (empty(me)) return error(-158, "not logged in");
        String nums = req.param("phone_num");
        List<Map<String, Object>> list = new ArrayList<>();
        if (!empty(nums)) {
            for (String p : nums.split(",")) {
                String phone = p.trim();
                if (phone.isEmpty()) continue;
                Map<String, Object> a = st.find(ACCOUNTS, "phone", phone);
                if (a == null) a = st.find(ACCOUNTS, "cellphone", phone);
                if (a == null) continue;
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("p", phone);
                row.put("u", String.valueOf(a.get("uid")));
                row.put("r", relation(st, me, String.valueOf(a.get("uid"))));
                row.put("n", a.get("contact_name"));
                list.add(row);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", list);
        data.put("t", String.valueOf(System.currentTimeMillis() / 1000));
        return ok(data);
    }

    private static boolean contains(Object field, String part) {
        return field != null && String.valueOf(field).contains(part.trim());
    }
}
