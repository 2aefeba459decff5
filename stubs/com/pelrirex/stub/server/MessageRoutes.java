/*
 * Stand-in for the message part of the app's API (peer chat and business/system messages), which
 * can't be had: peer messages sent with /api/send_message (or /api/send_image) are stored in the
 * table "peer_messages" and come back in /api/peer_list and /api/last_message; business messages
 * are the rows of "business_messages" (seeded from stubs/data/business_messages.json); /api/mark_read
 * marks them read. A group message's cost (/api/group_msg_cost, _detail) counts the receivers
 * picked; /api/user_info gives the member whose chat a link opens. The user of a call is the
 * uid/from_uid/my_uid parameter, else the session whose token comes as "token" parameter or in a cookie.
 */
package com.pelrirex.stub.server;

import static com.pelrirex.stub.server.AccountRoutes.empty;
import static com.pelrirex.stub.server.AccountRoutes.error;
import static com.pelrirex.stub.server.AccountRoutes.ok;

import com.pelrirex.xunjia.common.frame.utils.ApiUrls;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class MessageRoutes {
    /** Longest text a peer message may have. */
    static final int MAX_CONTENT = 500;
    /** At most this many messages from one sender to one receiver within a minute. */
    static final int MAX_PER_MINUTE = 30;
    /** Points a message to a member who is not among the sender's contacts costs. */
    static final int STRANGER_COST = 1;

    private MessageRoutes() {
    }

    static void register(ApiServer s) {
        Store st = s.store;
        s.route("/api/send_message", req -> send(st, req, req.param("from_uid"), req.param("to_uid"), req.param("content"), "0", ""));
        s.route("/api/send_text", req -> send(st, req, req.param("from_uid"), req.param("to_uid"), req.param("content"), "0", ""));
        s.route("/api/send_image", req -> sendImage(s, st, req));
        s.route("/api/peer_list", req -> peerList(st, req));
        s.route("/api/business_list", req -> businessList(st, req));
        s.route("/api/mark_read", req -> markRead(st, req));
        s.route("/api/last_message", req -> lastMessage(st, req));
        s.route("/api/create_negotiation", req -> createNegotiation(st, req));
        s.route("/api/contacts_names", req -> contactsNames(st, req));
        s.route(ApiUrls.USER_INFO_PATH, req -> userInfo(st, req));
        s.route("/api/publish_group_msg", req -> publishGroupMsg(st, req));
        s.route("/api/group_msg_cost", req -> groupMsgCost(st, req, false));
        s.route("/api/group_msg_cost_detail", req -> groupMsgCost(st, req, true));
        s.route("/chat/upload_img", req -> chatUpload(s, req));
        s.route(CHAT_PICTURES, req -> chatPicture(req));
        ChatServer.start(st);
        System.setProperty("xunjia.chat.upload", s.baseUrl() + "/chat/upload_img?action=msg&todo=app_upload_img");
    }

    // ----- helpers -----



    static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    static long num(Object v) {
        try {
            return v == null ? 0 : (long) Double.parseDouble(String.valueOf(v));
        } catch (NumberFormatException e) {
            return 0;
        }
    }


    /** The uid of the caller: a uid parameter, else the user of the session token. */
    static String caller(Store st, ApiServer.Request req) {
        for (String p : new String[]{"uid", "from_uid", "my_uid"}) {
            if (!empty(req.param(p))) return req.param(p);
        }
        List<String> tokens = new ArrayList<>();
        if (req.param("token") != null) tokens.add(req.param("token"));
        if (req.param("session") != null) tokens.add(req.param("session"));
        tokens.addAll(req.cookies.values());
        for (String t : tokens) {
            Map<String, Object> user = st.sessionUser(t);
            if (user != null && user.get("uid") != null) return String.valueOf(user.get("uid"));
        }
        return null;
    }

    static synchronized String nextId(Store st, String table) {
        long max = 0;
        for (Map<String, Object> r : st.table(table)) max = Math.max(max, num(r.get("id")));
        return String.valueOf(max + 1);
    }

    // ----- peer chat -----

    private static Object send(Store st, ApiServer.Request req, String from, String to, String content, String type, String imageUrl) {
        if (empty(from) || empty(to)) return error(-1, "no uid");
        if ("0".equals(type) && empty(content)) return error(-2, "empty content");
        if (content != null && content.length() > MAX_CONTENT) return error(-6, "content too long");
        if (from.equals(to)) return error(-3, "send failed");
        long nowSec = System.currentTimeMillis() / 1000;
        int recent = 0;
        for (Map<String, Object> r : st.findAll("peer_messages", "from", from)) {
            if (to.equals(String.valueOf(r.get("to"))) && nowSec - num(r.get("time")) < 60) recent++;
        }
        if (recent >= MAX_PER_MINUTE) return error(-5, "too many messages");
        Map<String, Object> sender = st.find("accounts", "uid", from);
        boolean contact = isContact(st, from, to);
        if (!contact && sender != null && sender.get("jifen") != null) {
            long points = num(sender.get("jifen"));
            if (points < STRANGER_COST) return error(-4, "not enough points");
            sender.put("jifen", String.valueOf(points - STRANGER_COST));
        }
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", nextId(st, "peer_messages"));
        row.put("from", from);
        row.put("to", to);
        row.put("content", content == null ? "" : content);
        row.put("type", type);
        row.put("image_url", imageUrl);
        row.put("time", String.valueOf(nowSec));
        row.put("unread", "1");
        row.put("is_group", "0");
        row.put("isresponse", "0");
        row.put("jifen", contact ? "0" : String.valueOf(STRANGER_COST));
        st.insert("peer_messages", row);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("msgid", row.get("id"));
        data.put("imgUrl", imageUrl);
        return ok(data);
    }

    /** Longest text of a group message. */
    static final int MAX_GROUP_CONTENT = 140;

    /**
     * A group message to the receivers picked (receivers, less excludeUIDs), each paid
     * "jifen" points from the sender's balance; stored in "group_msgs" (the sent list of
     * MessageGroupListActivity) with its recipients waiting.
     */
    private static Object publishGroupMsg(Store st, ApiServer.Request req) throws java.io.IOException {
        String uid = caller(st, req);
        Map<String, Object> sender = uid == null ? null : st.find("accounts", "uid", uid);
        if (sender == null) return error(-1, "no uid");
        String content = req.param("content");
        if (empty(content)) return error(-2, "empty content");
        if (content.length() > MAX_GROUP_CONTENT) return error(-6, "content too long");
        Set<String> to = receivers(st, req, uid);
        if (!empty(req.param("excludeUIDs"))) to.removeAll(Arrays.asList(req.param("excludeUIDs").split(",")));
        if (to.isEmpty()) return error(-3, "no receivers");
        long cost = to.size() * Math.max(1, num(req.param("jifen")));
        long points = num(sender.get("jifen"));
        if (points < cost) return error(-5, "not enough points");
        sender.put("jifen", String.valueOf(points - cost));
        List<Map<String, Object>> sendList = new ArrayList<>();
        for (String r : to) {
            Map<String, Object> a = st.find("accounts", "uid", r);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", r);
            item.put("name", a == null ? r : String.valueOf(a.get("contact_name")));
            item.put("state", "0");
            sendList.add(item);
        }
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", nextId(st, LegacyRoutes.GROUP_MSGS));
        row.put("owner", uid);
        row.put("title", content.length() > 10 ? content.substring(0, 10) : content);
        row.put("content", content);
        row.put("state", "0");
        row.put("createTime", now());
        row.put("sendList", sendList);
        st.insert(LegacyRoutes.GROUP_MSGS, row);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("costJifen", String.valueOf(cost));
        Map<String, Object> out = ok(data);
        out.put("msg", "");
        return out;
    }

    /** The audience screen's business types and positions by the index that it sends ("0": any), as its lists name them. */
    static final String[] BUSI_TYPES = {"", "组团社", "地接社", "批发商", "专线", "酒店", "景区", "其他"};
    static final String[] POSITIONS = {"", "总经理", "部门经理", "计调", "销售", "财务", "其他"};

    /**
     * The receivers that the audience screen (PublishGroupMsgSelectActivity) picks: the members in contactUIDs and
     * addressUIDs, and those in the areas (of the business types and positions asked), the caller aside.
     */
    static Set<String> receivers(Store st, ApiServer.Request req, String uid) throws java.io.IOException {
        Set<String> to = new java.util.LinkedHashSet<>();
        for (String p : new String[]{"contactUIDs", "addressUIDs"}) {
            if (!empty(req.param(p))) to.addAll(Arrays.asList(req.param(p).split(",")));
        }
        Set<String> cities = cityNames(req.param("areas"));
        for (Map<String, Object> a : st.table("accounts")) {
            if (cities.contains(String.valueOf(a.get("from_city"))) && picked(BUSI_TYPES, req.param("busiType"), a.get("busi_type"))
                    && picked(POSITIONS, req.param("position"), a.get("title"))) to.add(String.valueOf(a.get("uid")));
        }
        to.remove(uid);
        return to;
    }

    /** Whether the value is one of the names at the indexes asked (comma-separated; empty or "0": any). */
    private static boolean picked(String[] names, String asked, Object value) {
        if (empty(asked) || "0".equals(asked.trim())) return true;
        for (String i : asked.split(",")) {
            long n = num(i);
            if (n > 0 && n < names.length && String.valueOf(value).contains(names[(int) n])) return true;
        }
        return false;
    }

    /** The cities of the app's city table (stubs/data/cities.sql): zone id to its name and province's zone id. */
    private static Map<String, String[]> cities;

    /** Names of the cities in the areas: zone ids of the app's city table, a province standing for its cities. */
    static synchronized Set<String> cityNames(String areas) throws java.io.IOException {
        if (cities == null) {
            cities = new LinkedHashMap<>();
            java.io.File sql = new java.io.File(System.getProperty("xunjia.stub.data", "stubs/data"), "cities.sql");
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\('([^']+)', (\\d+), (\\d+), 1\\)")
                    .matcher(new String(java.nio.file.Files.readAllBytes(sql.toPath()), StandardCharsets.UTF_8));
            while (m.find()) cities.put(m.group(2), new String[]{m.group(1), m.group(3)});
        }
        List<String> ids = empty(areas) ? new ArrayList<>() : Arrays.asList(areas.split(","));
        Set<String> names = new HashSet<>();
        for (Map.Entry<String, String[]> c : cities.entrySet()) {
            if (ids.contains(c.getKey()) || ids.contains(c.getValue()[1])) names.add(c.getValue()[0]);
        }
        return names;
    }

    /**
     * What a group message to the receivers picked costs: their number ("postNum") times the points asked per receiver
     * ("jifen"), as the audience screen reads it; the detail adds a page of them (page, perPage) as its list shows them.
     */
    private static Object groupMsgCost(Store st, ApiServer.Request req, boolean detail) throws java.io.IOException {
        String uid = caller(st, req);
        if (uid == null || st.find("accounts", "uid", uid) == null) return error(-158, "not logged in");
        List<String> to = new ArrayList<>(receivers(st, req, uid));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("postNum", String.valueOf(to.size()));
        data.put("costJifen", String.valueOf(to.size() * Math.max(1, num(req.param("jifen")))));
        if (detail) {
            long page = Math.max(1, num(req.param("page"))), perPage = Math.max(1, num(req.param("perPage")));
            List<Map<String, Object>> users = new ArrayList<>();
            for (int i = (int) ((page - 1) * perPage); i < Math.min(to.size(), page * perPage); i++) {
                Map<String, Object> a = st.find("accounts", "uid", to.get(i));
                Map<String, Object> u = new LinkedHashMap<>();
                u.put("uid", to.get(i));
                u.put("avatar", "");
                u.put("name", a == null ? to.get(i) : a.get("contact_name"));
                u.put("company", a == null ? "" : a.get("company"));
                u.put("position", a == null ? "" : a.get("title"));
                u.put("BusiType", a == null ? "" : a.get("busi_type"));
                users.add(u);
            }
            data.put("page", String.valueOf(page));
            data.put("perPage", String.valueOf(perPage));
            data.put("user_list", users);
        }
        return ok(data);
    }

    static boolean isContact(Store st, String owner, String uid) {
        for (Map<String, Object> r : st.findAll("contacts", "owner", owner)) {
            if (uid.equals(String.valueOf(r.get("uid")))) return true;
        }
        return false;
    }

    /** Multipart upload: from_uid, to_uid and the picture; the picture is kept in memory. */
    private static Object sendImage(ApiServer s, Store st, ApiServer.Request req) {
        Map<String, String> fields = new LinkedHashMap<>(req.params);
        byte[] file = Multipart.parse(req.header("Content-Type"), req.body, fields);
        if (file == null || file.length == 0) return error(-2, "no picture");
        String name = "chat_" + System.nanoTime() + ".jpg";
        IMAGES.put(name, file);
        return send(st, req, fields.get("from_uid"), fields.get("to_uid"), "", "1", s.baseUrl() + "/uploads/chat/" + name);
    }

    /** Picture upload of the LineChat client (multipart "data"); answers {code, message, data:{url}}. */
    private static Object chatUpload(ApiServer s, ApiServer.Request req) {
        Map<String, String> fields = new LinkedHashMap<>(req.params);
        byte[] file = Multipart.parse(req.header("Content-Type"), req.body, fields);
        Map<String, Object> out = new LinkedHashMap<>();
        if (file == null || file.length == 0 || empty(fields.get("login_id"))) {
            out.put("code", -1);
            out.put("message", "no picture");
            return out;
        }
        String name = "linechat_" + System.nanoTime() + ".jpg";
        IMAGES.put(name, file);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("url", s.baseUrl() + "/uploads/chat/" + name);
        data.put("sizes", String.valueOf(file.length));
        out.put("code", 0);
        out.put("message", "ok");
        out.put("data", data);
        return out;
    }

    static final String CHAT_PICTURES = "/uploads/chat/";

    /** A picture uploaded to a chat, by the name in its URL; an unknown name is refused. */
    private static Object chatPicture(ApiServer.Request req) throws java.io.FileNotFoundException {
        byte[] file = IMAGES.get(req.path.substring(CHAT_PICTURES.length()));
        if (file == null) throw new java.io.FileNotFoundException(req.path);
        req.contentType = "image/jpeg";
        return file;
    }

    static final Map<String, byte[]> IMAGES = new java.util.concurrent.ConcurrentHashMap<>();

    /** The user's peer messages (sent and received), newest first, as MessagePeerInfo reads them. */
    private static Object peerList(Store st, ApiServer.Request req) {
        String uid = caller(st, req);
        if (uid == null) return error(-158, "not logged in");
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> r : st.table("peer_messages")) {
            if (uid.equals(String.valueOf(r.get("from"))) || uid.equals(String.valueOf(r.get("to")))) mine.add(r);
        }
        List<Map<String, Object>> page = page(mine, req);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : page) {
            Map<String, Object> m = new LinkedHashMap<>(r);
            m.put("uid", uid);
            // a message I sent is read for me
            m.put("unread", uid.equals(String.valueOf(r.get("to"))) ? r.get("unread") : "0");
            out.add(m);
        }
        return ok(listData(out, page.size() == mine.size() || page.size() < count(req), recentRead(mine, uid, req)));
    }

    /** The user's business messages, newest first, optionally of one type. */
    private static Object businessList(Store st, ApiServer.Request req) {
        String uid = caller(st, req);
        if (uid == null) return error(-158, "not logged in");
        String type = req.param("type");
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> r : st.findAll("business_messages", "uid", uid)) {
            if (empty(type) || type.equals(String.valueOf(r.get("type")))) mine.add(r);
        }
        List<Map<String, Object>> page = page(mine, req);
        return ok(listData(page, page.size() < count(req) || page.size() == mine.size(), recentRead(mine, null, req)));
    }

    private static int count(ApiServer.Request req) {
        long n = num(req.param("msg_count"));
        return n <= 0 ? 50 : (int) n;
    }

    /** Rows with from_msg_id < id < last_msg_id, newest first, at most msg_count. */
    private static List<Map<String, Object>> page(List<Map<String, Object>> rows, ApiServer.Request req) {
        long from = num(req.param("from_msg_id"));
        long last = empty(req.param("last_msg_id")) ? Long.MAX_VALUE : num(req.param("last_msg_id"));
        List<Map<String, Object>> sel = new ArrayList<>();
        for (Map<String, Object> r : rows) {
            long id = num(r.get("id"));
            if (id > from && id < last) sel.add(r);
        }
        sel.sort(Comparator.comparingLong((Map<String, Object> r) -> num(r.get("id"))).reversed());
        int n = count(req);
        return sel.size() > n ? new ArrayList<>(sel.subList(0, n)) : sel;
    }

    /** Ids (comma list) of the rows read since the "since" time. */
    private static String recentRead(List<Map<String, Object>> rows, String uid, ApiServer.Request req) {
        long since = num(req.param("since"));
        StringBuilder sb = new StringBuilder();
        for (Map<String, Object> r : rows) {
            if (uid != null && !uid.equals(String.valueOf(r.get("to")))) continue;
            if ("0".equals(String.valueOf(r.get("unread"))) && r.get("read_at") != null && num(r.get("read_at")) >= since) {
                if (sb.length() > 0) sb.append(',');
                sb.append(r.get("id"));
            }
        }
        return sb.toString();
    }

    private static Map<String, Object> listData(List<Map<String, Object>> messages, boolean completed, String recentRead) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("load_completed", completed ? "1" : "0");
        data.put("time", now());
        data.put("recent_read", recentRead);
        data.put("messages", messages);
        return data;
    }

    /**
     * msg_type "1": peer messages to the caller (from to_uid only, when given) up to last_msg_id;
     * msg_type "2": business messages of a type, up to last_msg_id or the listed msg_ids.
     */
    private static Object markRead(Store st, ApiServer.Request req) {
        String uid = caller(st, req);
        if (uid == null) return error(-158, "not logged in");
        String nowSec = now();
        long last = empty(req.param("last_msg_id")) ? Long.MAX_VALUE : num(req.param("last_msg_id"));
        int n = 0;
        if ("2".equals(req.param("msg_type"))) {
            Set<String> ids = empty(req.param("msg_ids")) ? null : new HashSet<>(Arrays.asList(req.param("msg_ids").split(",")));
            for (Map<String, Object> r : st.findAll("business_messages", "uid", uid)) {
                if (!empty(req.param("type")) && !req.param("type").equals(String.valueOf(r.get("type")))) continue;
                boolean hit = ids != null ? ids.contains(String.valueOf(r.get("id"))) : num(r.get("id")) <= last;
                if (hit && !"0".equals(String.valueOf(r.get("unread")))) {
                    r.put("unread", "0");
                    r.put("read_at", nowSec);
                    n++;
                }
            }
        } else {
            String peer = req.param("to_uid");
            for (Map<String, Object> r : st.findAll("peer_messages", "to", uid)) {
                if (!empty(peer) && !peer.equals(String.valueOf(r.get("from")))) continue;
                if (num(r.get("id")) <= last && !"0".equals(String.valueOf(r.get("unread")))) {
                    r.put("unread", "0");
                    r.put("read_at", nowSec);
                    n++;
                }
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("count", n);
        return ok(data);
    }

    /** The older "last message" call: new peer messages (as "sms") and notices since a time. */
    static Object lastMessage(Store st, ApiServer.Request req) {
        String uid = caller(st, req);
        if (uid == null) return error(-158, "not logged in");
        long since = num(req.param("since"));
        List<Map<String, Object>> sms = new ArrayList<>();
        for (Map<String, Object> r : st.table("peer_messages")) {
            boolean mine = uid.equals(String.valueOf(r.get("from"))) || uid.equals(String.valueOf(r.get("to")));
            if (!mine || num(r.get("time")) <= since) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", r.get("id"));
            m.put("fr", r.get("from"));
            m.put("to", r.get("to"));
            m.put("ct", r.get("content"));
            m.put("img", r.get("image_url"));
            m.put("time", r.get("time"));
            m.put("mty", r.get("type"));
            m.put("isr", uid.equals(String.valueOf(r.get("to"))) && "1".equals(String.valueOf(r.get("unread"))) ? "0" : "1");
            m.put("isg", r.get("is_group"));
            m.put("credit", r.get("jifen"));
            sms.add(m);
        }
        List<Map<String, Object>> notice = new ArrayList<>();
        for (Map<String, Object> r : st.findAll("notices", "uid", uid)) {
            if (num(r.get("time")) > since) notice.add(r);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("time", now());
        Map<String, Object> user = st.find("accounts", "uid", uid);
        if (user != null && user.get("jifen") != null) data.put("jifen", String.valueOf(user.get("jifen")));
        data.put("sms", sms);
        data.put("notice", notice);
        return ok(data);
    }

    /** Opens a negotiation between the user and a supplier once; later calls find it. */
    private static Object createNegotiation(Store st, ApiServer.Request req) {
        String uid = req.param("uid");
        String supplier = req.param("supplier_id");
        if (empty(uid) || empty(supplier)) return error(-1, "no uid");
        for (Map<String, Object> r : st.findAll("negotiations", "uid", uid)) {
            if (supplier.equals(String.valueOf(r.get("supplier_id")))) return ok(r);
        }
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("uid", uid);
        row.put("supplier_id", supplier);
        row.put("time", now());
        return ok(st.insert("negotiations", row));
    }

    /** Names of the members in uid_arr, with their relation to my_uid ("1" contact, "0" none). */
    static Object contactsNames(Store st, ApiServer.Request req) {
        String me = req.param("my_uid");
        List<Map<String, Object>> list = new ArrayList<>();
        String arr = req.param("uid_arr");
        if (!empty(arr)) {
            for (String id : arr.split(",")) {
                Map<String, Object> user = st.find("accounts", "uid", id.trim());
                if (user == null) continue;
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("uid", id.trim());
                Object name = user.get("contact_name") != null ? user.get("contact_name") : user.get("name");
                m.put("name", name == null ? "" : String.valueOf(name));
                m.put("company", user.get("company"));
                m.put("auth_flag", user.get("auth_flag") == null ? "0" : String.valueOf(user.get("auth_flag")));
                m.put("relation", me != null && isContact(st, me, id.trim()) ? "1" : "0");
                list.add(m);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", list);
        return ok(data);
    }

    /**
     * The member (uid) whose chat a notice's or a card's link opens: his card (LegacyRoutes) with authFlag and his
     * relation to my_uid (PersonalInfo), and the same card as personal_info_data (ProfileDetial); -2 unknown member.
     */
    static Object userInfo(Store st, ApiServer.Request req) {
        Map<String, Object> a = LegacyRoutes.user(st, req);
        if (a == null) return error(LegacyRoutes.NO_USER, "unknown user");
        Map<String, Object> card = LegacyRoutes.card(st, req, a);
        card.put("authFlag", a.get("auth_flag") == null ? "0" : String.valueOf(a.get("auth_flag")));
        Map<String, Object> data = new LinkedHashMap<>(card);
        data.put("personal_info_data", card);
        return ok(data);
    }

    /** A small multipart/form-data reader: text parts go into fields, the first file part is returned. */
    static final class Multipart {
        static byte[] parse(String contentType, byte[] body, Map<String, String> fields) {
            if (contentType == null || !contentType.contains("boundary=")) return null;
            String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
            byte[] b = boundary.getBytes(StandardCharsets.ISO_8859_1);
            byte[] file = null;
            int pos = indexOf(body, b, 0);
            while (pos >= 0) {
                int start = pos + b.length + 2;
                int next = indexOf(body, b, start);
                if (next < 0 || start >= body.length) break;
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headerEnd < 0 || headerEnd > next) break;
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                int dataStart = headerEnd + 4;
                int dataEnd = next - 2;
                String name = attr(headers, "name");
                if (headers.contains("filename=")) {
                    if (file == null) file = Arrays.copyOfRange(body, dataStart, Math.max(dataStart, dataEnd));
                } else if (name != null) {
                    fields.put(name, new String(body, dataStart, Math.max(0, dataEnd - dataStart), StandardCharsets.UTF_8));
                }
                pos = next;
            }
            return file;
        }

        private static String attr(String headers, String key) {
            int i = headers.indexOf(" " + key + "=\"");
            if (i < 0) i = headers.indexOf(";" + key + "=\"");
            if (i < 0) return null;
            int s = headers.indexOf('"', i) + 1;
            return headers.substring(s, headers.indexOf('"', s));
        }

        private static int indexOf(byte[] data, byte[] pat, int from) {
            outer:
            for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
                for (int j = 0; j < pat.length; j++) if (data[i + j] != pat[j]) continue outer;
                return i;
            }
            return -1;
        }
    }
}
