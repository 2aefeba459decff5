/*
 * Stand-in for the newer (v3) REST API calls of the v3 screens, beside V3Routes (same
 * envelope {"code": 1, "msg", "data"}, same bearer token): SMS codes (kept in "sms_codes" like the
 * program's; the v3 sign-up asks with type 0, the reset with 2), signing up, resetting a forgotten
 * password, changing the password, the profile fields (account/myinfo), searching peers and
 * feedback (table "v3_feedback"), friend requests, the update check, the online photos and the
 * shop's reviews (detail and reply).
 */
package com.pelrirex.stub.server;

import java.util.LinkedHashMap;
import java.util.Map;

final class V3ScreenRoutes {
    static final String FEEDBACK = "v3_feedback";
    static final String REQUESTS = "v3_contact_requests";
    static final String PHOTOS = "v3_photos";

    private V3ScreenRoutes() {
    }

    static void register(ApiServer s) {
        Store st = s.store;
        s.route("/rest/account/mobile_code", req -> !V3Routes.authorized(st, req) ? V3Routes.tokenError()
                : v3("GET".equals(req.method)
                ? AccountRoutes.verifyCode(st, req.param("phone"), codeType(req.param("type")), req.param("certCode"))
                : phoneCode(st, req.param("phone"), req.param("type"))));
        s.route("/rest/account/active_mobile", req -> V3Routes.authorized(st, req) ? activeMobile(st, req) : V3Routes.tokenError());
        s.route("/rest/account/signup", req -> V3Routes.authorized(st, req) ? signUp(st, req) : V3Routes.tokenError());
        s.route("/rest/account/open_youke", req -> V3Routes.authorized(st, req) ? openYouke(st, req) : V3Routes.tokenError());
        s.route("/rest/account/myinfo", req -> V3Routes.authorized(st, req) ? myInfo(st, req) : V3Routes.tokenError());
        s.route("/rest/connection/search_contact", req -> V3Routes.authorized(st, req) ? searchContact(st, req) : V3Routes.tokenError());
        s.route("/rest/account/pw", req -> V3Routes.authorized(st, req) ? resetPassword(st, req) : V3Routes.tokenError());
        s.route("/rest/account/change_pwd", req -> V3Routes.authorized(st, req) ? changePassword(st, req) : V3Routes.tokenError());
        s.route("/rest/connection/contact", req -> V3Routes.authorized(st, req) ? addContact(st, req) : V3Routes.tokenError());
        s.route("/rest/general/latest_version", req -> V3Routes.authorized(st, req) ? latestVersion(st, req) : V3Routes.tokenError());
        s.route("/rest/picture/photo", req -> V3Routes.authorized(st, req) ? uploadPhoto(st, req) : V3Routes.tokenError());
        s.route("/rest/picture/photos_list", req -> V3Routes.authorized(st, req) ? photos(st, req) : V3Routes.tokenError());
        s.route("/rest/shop/shop_review_detail", req -> V3Routes.authorized(st, req) ? review(st, req) : V3Routes.tokenError());
        s.route("/rest/shop/reply_review", req -> V3Routes.authorized(st, req) ? replyReview(st, req) : V3Routes.tokenError());
        s.route("/rest/general/feedback", req -> V3Routes.authorized(st, req) ? feedback(st, req) : V3Routes.tokenError());
    }

    /** An answer of the program's account routes ({status, msg}) in the v3 envelope. */
    private static Object v3(Object answer) {
        Map<?, ?> m = (Map<?, ?>) answer;
        int status = V3Routes.toInt(m.get("status"));
        // the v3 app's codes: -3 number not registered, 20 not a mobile number, -9 wrong code
        if (status == -20) return V3Routes.error(-3, "手机号未注册");
        if (status == -3) return V3Routes.error(20, "手机号格式错误");
        return status == 1 ? done() : V3Routes.error(status, status == -9 ? "验证码错误" : String.valueOf(m.get("msg")));
    }

    /** The v3 change-phone codes: 3 to the user's own number ("old_phone"), 4 to the new one ("new_phone"); others as the program's. */
    private static String codeType(String type) {
        return "3".equals(type) ? "old_phone" : "4".equals(type) ? "new_phone" : type;
    }

    /** Sends a code; for a change of phone the old number must be registered (-20) and the new one free (-5), as a sign-up's (0). */
    private static Object phoneCode(Store st, String phone, String type) {
        boolean used = phone != null && st.find(AccountRoutes.ACCOUNTS, "phone", phone.trim()) != null;
        if ("3".equals(type) && !used) return AccountRoutes.error(-20, "phone not registered");
        if (("0".equals(type) || "4".equals(type)) && used) return AccountRoutes.error(-5, "该手机号已被使用");
        return AccountRoutes.issueCode(st, phone, codeType(type));
    }

    /** The user's (tuid) new number (phone), with the newest code sent to it (type 4): -9 wrong code, -5 number in use. */
    private static Object activeMobile(Store st, ApiServer.Request req) {
        Map<String, Object> a = st.find(AccountRoutes.ACCOUNTS, "uid", req.param("tuid"));
        if (a == null) return V3Routes.error(-8, "用户不存在");
        String phone = req.param("phone");
        if (!AccountRoutes.codeMatches(st, phone, "new_phone", req.param("certCode"))) return V3Routes.error(-9, "验证码错误");
        if (st.find(AccountRoutes.ACCOUNTS, "phone", phone.trim()) != null) return V3Routes.error(-5, "该手机号已被使用");
        a.put("phone", phone.trim());
        a.put("cellphone", phone.trim());
        return done();
    }

    /** TypeConverInfo: the app only reads that the call went through. */
    private static Object done() {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("conver", "1");
        return V3Routes.ok(data);
    }

    private static boolean badPassword(String pw) {
        return pw == null || pw.trim().length() < 6 || pw.trim().length() > 16;
    }

    /** Sign-up with the code sent for it (type 0): a new account of a travel agency, signed in (v3 User). */
    private static Object signUp(Store st, ApiServer.Request req) {
        String phone = req.param("phone");
        if (!AccountRoutes.isPhone(phone)) return V3Routes.error(-3, "手机号格式错误");
        phone = phone.trim();
        if (!AccountRoutes.codeMatches(st, phone, "0", req.param("certCode"))) return V3Routes.error(-9, "验证码错误");
        if (st.find(AccountRoutes.ACCOUNTS, "phone", phone) != null) return V3Routes.error(-10, "该手机号已注册");
        if (badPassword(req.param("password"))) return V3Routes.error(-31, "密码为6-16位");
        if (AccountRoutes.empty(req.param("company")) || AccountRoutes.empty(req.param("name"))) return V3Routes.error(-30, "请填写公司和姓名");
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("uid", AccountRoutes.nextUid(st));
        a.put("username", phone);
        a.put("phone", phone);
        a.put("cellphone", phone);
        a.put("password", req.param("password").trim());
        a.put("b2b_type", "2");
        a.put("role", req.param("role"));
        a.put("ischild", 0);
        a.put("company", req.param("company").trim());
        a.put("contact_name", req.param("name").trim());
        a.put("nickname", req.param("name").trim());
        a.put("zoneId", req.param("locate"));
        a.put("inviter", req.param("invUID"));
        st.insert(AccountRoutes.ACCOUNTS, a);
        String token = java.util.UUID.randomUUID().toString().replace("-", "");
        a.put("v3_token", token);
        V3Routes.bindToken(st, req, a);
        return V3Routes.ok(V3Routes.user(a, token));
    }

    /**
     * Opens the tourist shop (youke_shop "1") of the user signed in with the request's token; from then on
     * the user goes straight to the main screen (route_to_youke_role 2). -8 no one signed in, -2 already open.
     */
    private static Object openYouke(Store st, ApiServer.Request req) {
        Map<String, Object> a = V3Routes.tokenUser(st, req);
        if (a == null) return V3Routes.error(-8, "用户不存在");
        if ("1".equals(a.get("youke_shop"))) return V3Routes.error(-2, "已开通有客微店");
        a.put("youke_shop", "1");
        a.put("route_to_youke_role", 2);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("conver", "1");
        return V3Routes.ok(data);
    }

    static final String[] PROFILE = {"contact_name", "nickname", "qq", "self_intro", "job_time", "dept", "job_title", "zone_id", "contact_tel", "fax"};

    /** The user's (tuid) editable profile: GET gives each field as {editable, value}, POST changes the fields sent. */
    private static Object myInfo(Store st, ApiServer.Request req) {
        Map<String, Object> a = st.find(AccountRoutes.ACCOUNTS, "uid", req.param("tuid"));
        if (a == null) return V3Routes.error(-8, "用户不存在");
        if ("POST".equals(req.method)) {
            for (String f : PROFILE) {
                if (req.param(f) != null) a.put(f, req.param(f));
            }
            return done();
        }
        Map<String, Object> info = new LinkedHashMap<>();
        for (String f : PROFILE) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("editable", "1");
            item.put("value", a.get(f) != null ? String.valueOf(a.get(f)) : "");
            info.put(f, item);
        }
        // shown, not edited here: mobile, e-mail, company (title), city, guide card, avatar
        String[][] shown = {{"mobile", "phone"}, {"email", "email"}, {"title", "company"}, {"zone_cn", "from_city"}, {"guideID", "guideID"}, {"avatar", "avatar"}};
        for (String[] f : shown) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("editable", "0");
            item.put("value", a.get(f[1]) != null ? String.valueOf(a.get(f[1])) : "");
            info.put(f[0], item);
        }
        return V3Routes.ok(info);
    }

    /**
     * Peers search for the user (tuid): other accounts whose name or company holds the keyword, in
     * the zone (zonecode) and with the position asked; all of them are the user's contacts here
     * (relation 1, as in contact_list). One page.
     */
    private static Object searchContact(Store st, ApiServer.Request req) {
        String tuid = req.param("tuid");
        if (st.find(AccountRoutes.ACCOUNTS, "uid", tuid) == null) return V3Routes.error(-8, "用户不存在");
        String key = req.param("keyword");
        java.util.List<Map<String, Object>> list = new java.util.ArrayList<>();
        for (Map<String, Object> a : st.table(AccountRoutes.ACCOUNTS)) {
            if (tuid.equals(String.valueOf(a.get("uid")))) continue;
            String name = String.valueOf(a.get("contact_name"));
            String company = String.valueOf(a.get("company"));
            if (key != null && !name.contains(key) && !company.contains(key)) continue;
            if (req.param("zonecode") != null && !req.param("zonecode").equals(String.valueOf(a.get("zoneId")))) continue;
            if (req.param("position") != null && !req.param("position").equals(String.valueOf(a.get("title")))) continue;
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("uid", a.get("uid"));
            c.put("name", name);
            c.put("company", company);
            c.put("position", a.get("title"));
            c.put("auth_flag", String.valueOf(a.get("auth_flag")));
            c.put("relation", "1");
            list.add(c);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", list);
        data.put("next_page", 0);
        data.put("total", list.size());
        return V3Routes.ok(data);
    }

    /** Forgotten password: the newest reset code (type 2) sent to the number, then the new password. */
    private static Object resetPassword(Store st, ApiServer.Request req) {
        String phone = req.param("phone");
        if (!AccountRoutes.codeMatches(st, phone, "2", req.param("certCode"))) return V3Routes.error(-9, "验证码错误");
        Map<String, Object> a = st.find(AccountRoutes.ACCOUNTS, "phone", phone.trim());
        if (a == null) return V3Routes.error(-20, "手机号未注册");
        if (badPassword(req.param("newPassword"))) return V3Routes.error(-31, "密码为6-16位");
        a.put("password", req.param("newPassword").trim());
        return done();
    }

    /** Change password of the user (tuid): -8 unknown user, -1 wrong old password. */
    private static Object changePassword(Store st, ApiServer.Request req) {
        Map<String, Object> a = st.find(AccountRoutes.ACCOUNTS, "uid", req.param("tuid"));
        if (a == null) return V3Routes.error(-8, "用户不存在");
        if (!String.valueOf(a.get("password")).equals(req.param("oldpw"))) return V3Routes.error(-1, "旧密码错误");
        if (badPassword(req.param("newpw"))) return V3Routes.error(-31, "密码为6-16位");
        a.put("password", req.param("newpw").trim());
        return done();
    }

    /**
     * A friend request of the user (tuid) to uid_to_add with a note (table "v3_contact_requests"):
     * -2 no such member, -3 already asked, -6 the user is not certified; answers the request's id.
     */
    private static Object addContact(Store st, ApiServer.Request req) {
        String me = req.param("tuid"), other = req.param("uid_to_add");
        Map<String, Object> a = st.find(AccountRoutes.ACCOUNTS, "uid", me);
        if (a == null) return V3Routes.error(-8, "用户不存在");
        if (other == null || other.equals(me) || st.find(AccountRoutes.ACCOUNTS, "uid", other) == null) return V3Routes.error(-2, "用户不存在");
        for (Map<String, Object> r : st.findAll(REQUESTS, "uid", me)) {
            if (other.equals(r.get("uid_to_add"))) return V3Routes.error(-3, "已经请求过");
        }
        if (!"1".equals(String.valueOf(a.get("auth_flag")))) return V3Routes.error(-6, "未实名认证");
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("uid", me);
        row.put("uid_to_add", other);
        row.put("note", req.param("note"));
        row.put("time", V3Routes.now());
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("msgid", V3Routes.toInt(st.insert(REQUESTS, row).get("id")));
        return V3Routes.ok(data);
    }

    /**
     * The update check: the newest release in "app_releases" (highest verCode) is offered
     * (isUpdate "2", a plain update: type "2") when it is newer than the app's version code
     * (code); else isUpdate "1".
     */
    private static Object latestVersion(Store st, ApiServer.Request req) {
        Map<String, Object> best = null;
        for (Map<String, Object> r : st.table("app_releases")) {
            if (best == null || V3Routes.toInt(r.get("verCode")) > V3Routes.toInt(best.get("verCode"))) best = r;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        if (best == null || V3Routes.toInt(best.get("verCode")) <= V3Routes.toInt(req.param("code"))) {
            data.put("isUpdate", "1");
            return V3Routes.ok(data);
        }
        data.put("isUpdate", "2");
        data.put("type", "2");
        data.put("force_update", "0");
        data.put("version_name", best.get("verName"));
        data.put("title", "发现新版本 v" + best.get("verName"));
        data.put("content", best.get("updates"));
        data.put("confirm_btn_title", "下载更新");
        data.put("update_url", com.pelrirex.xunjia.common.frame.utils.ApiUrls.BASE_URL + best.get("url"));
        data.put("weblink", "");
        return V3Routes.ok(data);
    }

    /**
     * A photo uploaded (POST, multipart: data, tuid, albumID, name, share, photoType, city, scenery, tags) into the
     * user's online album ("v3_photos"): -8 unknown user, -1 no picture, -16 over 10 MB, -3 name over 20,
     * -15 more than 3 tags or one over 6, -20 a shared photo without scenery, -14 album full; answers the Photo.
     */
    private static Object uploadPhoto(Store st, ApiServer.Request req) {
        if (!"POST".equals(req.method)) return V3Routes.error(-1, "未传递uid或者id");
        MineRoutes.Multipart mp = MineRoutes.Multipart.parse(req);
        String uid = mp.fields.get("tuid"), name = mp.fields.get("name"), tags = mp.fields.get("tags");
        if (uid == null || st.find(AccountRoutes.ACCOUNTS, "uid", uid) == null) return V3Routes.error(-8, "用户不存在");
        if (mp.file == null || mp.file.length == 0) return V3Routes.error(-1, "图片不存在");
        if (mp.file.length > 10 * 1024 * 1024) return V3Routes.error(-16, "图片请在10MB以内");
        if (AccountRoutes.empty(name) || name.trim().length() > 20) return V3Routes.error(-3, "照片名字长度超过20");
        if (!AccountRoutes.empty(tags)) {
            String[] t = tags.split("[,，]");
            if (t.length > 3) return V3Routes.error(-15, "最多可填写3个标签");
            for (String x : t) if (x.trim().length() > 6) return V3Routes.error(-15, "每个标签不超过6个字");
        }
        if ("1".equals(mp.fields.get("share")) && AccountRoutes.empty(mp.fields.get("scenery"))) return V3Routes.error(-20, "请填写拍摄景点");
        if (st.findAll(PHOTOS, "uid", uid).size() >= MineRoutes.MAX_ALBUM_PHOTOS) return V3Routes.error(-14, "相册空间不足");
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("uid", uid);
        row.put("album_id", mp.fields.get("albumID"));
        row.put("imgExt", "png");
        row.put("status", "1".equals(mp.fields.get("share")) ? "2" : "1");
        row.put("name", name.trim());
        row.put("uploadTime", String.valueOf(V3Routes.now()));
        row.put("size", mp.file.length);
        for (String f : new String[]{"share", "photoType", "city", "scenery", "tags"}) row.put(f, mp.fields.get(f));
        row = st.insert(PHOTOS, row);
        row.put("imgPath", "v3/" + row.get("id"));
        Map<String, Object> p = new LinkedHashMap<>();
        for (String f : new String[]{"id", "imgPath", "imgExt", "status", "name", "uploadTime"}) p.put(f, String.valueOf(row.get(f)));
        return V3Routes.ok(p);
    }

    /**
     * The user's (tuid) online photos (table "v3_photos": uid, album_id, imgPath, imgExt, status,
     * name, uploadTime, scenery, tags, city), newest first, one page (page from 0, pageSize) of
     * the album asked (albumID, -1 all); the pictures sit on the API host.
     */
    private static Object photos(Store st, ApiServer.Request req) {
        if (st.find(AccountRoutes.ACCOUNTS, "uid", req.param("tuid")) == null) return V3Routes.error(-8, "用户不存在");
        String album = req.param("albumID");
        java.util.List<Map<String, Object>> rows = new java.util.ArrayList<>();
        for (Map<String, Object> r : st.findAll(PHOTOS, "uid", req.param("tuid"))) {
            if (album == null || "-1".equals(album) || album.equals(String.valueOf(r.get("album_id")))) rows.add(r);
        }
        rows.sort((x, y) -> Long.compare(V3Routes.toInt(y.get("uploadTime")), V3Routes.toInt(x.get("uploadTime"))));
        int size = Math.max(1, V3Routes.toInt(req.param("pageSize"))), from = V3Routes.toInt(req.param("page")) * size;
        java.util.List<Map<String, Object>> list = new java.util.ArrayList<>();
        for (Map<String, Object> r : rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size()))) {
            Map<String, Object> p = new LinkedHashMap<>();
            for (String f : new String[]{"id", "imgPath", "imgExt", "status", "name", "uploadTime"}) p.put(f, String.valueOf(r.get(f)));
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("scenery", r.get("scenery"));
            info.put("tags", r.get("tags"));
            info.put("type", "1");
            info.put("city", r.get("city"));
            p.put("info", info);
            list.add(p);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", list);
        data.put("total", String.valueOf(rows.size()));
        data.put("imgUrlBase", com.pelrirex.xunjia.common.frame.utils.ApiUrls.BASE_URL + "/uploads/pictures/");
        data.put("albumName", "");
        return V3Routes.ok(data);
    }

    /** "yyyy-MM-dd[ HH:mm]" as the seconds the v3 screens read; other text stays as it is. */
    private static String seconds(Object time) {
        String t = String.valueOf(time);
        for (String f : new String[]{"yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            try {
                return String.valueOf(new java.text.SimpleDateFormat(f).parse(t).getTime() / 1000);
            } catch (java.text.ParseException e) {
                // next form
            }
        }
        return t;
    }

    /** The user's (my_uid) shop note, report or complaint (the shop's table "shop_complaints") by id. */
    private static Map<String, Object> ownReview(Store st, ApiServer.Request req) {
        Map<String, Object> c = req.param("id") == null ? null : st.find(ShopRoutes.COMPLAINTS, "id", req.param("id").trim());
        return c == null || !String.valueOf(c.get("owner")).equals(req.param("my_uid")) ? null : c;
    }

    /** A review's detail (ReviewDetail), its times in seconds; -2 none of the user's. */
    private static Object review(Store st, ApiServer.Request req) {
        Map<String, Object> c = ownReview(st, req);
        if (c == null) return V3Routes.error(-2, "点评不存在");
        Map<String, Object> d = new LinkedHashMap<>();
        for (String f : new String[]{"id", "orderID", "product", "type", "status", "content", "creator", "contactMethod", "contact"}) d.put(f, c.get(f));
        d.put("createAt", seconds(c.get("createAt")));
        d.put("expireDate", c.get("expireDate") == null || "".equals(c.get("expireDate")) ? "" : seconds(c.get("expireDate") + " 23:59"));
        java.util.List<Map<String, Object>> replys = new java.util.ArrayList<>();
        if (c.get("replys") instanceof java.util.List) {
            for (Object o : (java.util.List<?>) c.get("replys")) {
                Map<String, Object> r = new LinkedHashMap<>((Map<String, Object>) o);
                r.put("time", seconds(r.get("time")));
                replys.add(r);
            }
        }
        d.put("replys", replys);
        return V3Routes.ok(d);
    }

    /** The shop's reply, kept as the shop's own replies are: -1 empty, -2 none of the user's, -3 past its reply date. */
    @SuppressWarnings("unchecked")
    private static Object replyReview(Store st, ApiServer.Request req) {
        String text = req.param("reply");
        if (text == null || text.trim().isEmpty()) return V3Routes.error(-1, "回复内容不能为空");
        Map<String, Object> c = ownReview(st, req);
        if (c == null) return V3Routes.error(-2, "点评不存在");
        String expire = String.valueOf(c.get("expireDate"));
        if (!expire.isEmpty() && !"null".equals(expire) && expire.compareTo(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date())) < 0) {
            return V3Routes.error(-3, "已过回复期限");
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
        r.put("poster", "商家");
        r.put("content", text.trim());
        synchronized (st) {
            if (!(c.get("replys") instanceof java.util.List)) c.put("replys", new java.util.ArrayList<>());
            ((java.util.List<Object>) c.get("replys")).add(r);
            c.put("status", "1");
        }
        return done();
    }

    private static Object feedback(Store st, ApiServer.Request req) {
        if (st.find(AccountRoutes.ACCOUNTS, "uid", req.param("tuid")) == null) return V3Routes.error(-8, "用户不存在");
        String content = req.param("content");
        if (content == null || content.trim().isEmpty()) return V3Routes.error(-1, "反馈内容不能为空");
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("uid", req.param("tuid"));
        row.put("content", content.trim());
        row.put("os_version", req.param("os_version"));
        row.put("time", V3Routes.now());
        st.insert(FEEDBACK, row);
        return done();
    }
}
