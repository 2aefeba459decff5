/*
 * Stand-in for the "mine" part of the app's API: my profile (read, edit one field, job, real name),
 * the account summary, changing the bound phone with an SMS code, certificates (states, upload),
 * password, feedback and my photo album ("photos": at most 24, "status" "1" kept to myself, "2" shared and
 * under review, "3" shared). Profiles live in the account rows of AccountRoutes; certificate states
 * in "certs" (uid, c1..c9: "0" none, "1" under review, "2" approved, "3" refused), uploads in
 * "cert_uploads", feedback in "feedback", avatars in "avatars" (uid, image: served at the avatar URL).
 * SMS codes go to AccountRoutes' table "sms_codes".
 */
package com.pelrirex.stub.server;

import com.pelrirex.xunjia.common.frame.utils.ApiUrls;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import static com.pelrirex.stub.server.AccountRoutes.ACCOUNTS;
import static com.pelrirex.stub.server.AccountRoutes.SMS_CODES;
import static com.pelrirex.stub.server.AccountRoutes.codeMatches;
import static com.pelrirex.stub.server.AccountRoutes.empty;
import static com.pelrirex.stub.server.AccountRoutes.error;
import static com.pelrirex.stub.server.AccountRoutes.isPhone;
import static com.pelrirex.stub.server.AccountRoutes.nowSeconds;
import static com.pelrirex.stub.server.AccountRoutes.ok;
import static com.pelrirex.stub.server.PeerRoutes.currentUid;

final class MineRoutes {
    static final String CERTS = "certs";
    static final String UPLOADS = "cert_uploads";
    /** Largest certificate photo accepted, in bytes. */
    static final int MAX_PHOTO = 5 * 1024 * 1024;
    static final String PHOTOS = "photos";
    /** Photos one album holds. */
    static final int MAX_ALBUM_PHOTOS = 24;
    /** Phone changes allowed per account and day. */
    static final int MAX_PHONE_CHANGES_PER_DAY = 3;
    /** Profile fields the user may edit one at a time, and the account field each is kept in. */
    private static final Map<String, String> EDITABLE = new LinkedHashMap<>();
    private static final Random RANDOM = new Random();

    static {
        EDITABLE.put("nickname", "nickname");
        EDITABLE.put("sex", "sex");
        EDITABLE.put("dept", "department");
        EDITABLE.put("job_time", "job_time");
        EDITABLE.put("contact_tel", "contact_tel");
        EDITABLE.put("fax", "fax");
        EDITABLE.put("qq", "qq");
        EDITABLE.put("email", "email");
        EDITABLE.put("self_intro", "self_intro");
        EDITABLE.put("zone_id", "zoneId");
        EDITABLE.put("zone_cn", "from_city");
    }

    private MineRoutes() {
    }

    static void register(ApiServer s) {
        Store st = s.store;
        s.route(ApiUrls.profilePath, req -> profile(st, req));
        s.route(ApiUrls.mineDetailUrl, req -> profile(st, req));
        s.route(ApiUrls.userInfoUpdate, req -> updateField(st, req));
        s.route(ApiUrls.updateJobUrl, req -> updateJob(st, req));
        s.route(ApiUrls.UPDATE_NAME, req -> updateName(st, req));
        s.route(ApiUrls.CERT_INFO, req -> certInfo(st, req));
        s.route(ApiUrls.CERT_STAT, req -> ok(certs(st, currentUid(st, req))));
        s.route(ApiUrls.CERT_UPLOAD_PATH, req -> uploadCert(st, req));
        s.route(ApiUrls.AVATAR_UPLOAD_PATH, req -> uploadAvatar(st, req));
        s.route("/uploads/photos/", req -> avatar(st, req));
        s.route(ApiUrls.MINE_BALANCE_API, req -> balance(st, req));
        s.route(ApiUrls.SEND_AUTH_CODE, req -> sendCode(st, req));
        s.route(ApiUrls.CHANGE_PHONE, req -> changePhone(st, req));
        s.route(pathOf(ApiUrls.changePasswordPath), req -> changePassword(st, req));
        s.route(ApiUrls.feedbackPath, req -> feedback(st, req));
        s.route("/soft/ty/config/version_android.txt", req -> latestRelease(st));
        s.route("/soft/ty/app/", req -> releaseFile(st, req));
        s.route(pathOf(ApiUrls.profilePrefix), req -> homePage(st, req));
        s.route(ApiUrls.PHOTO_LIST, req -> photoList(st, req));
        s.route(ApiUrls.photoUpload, req -> photoUpload(st, req));
        s.route(ApiUrls.photoEdit, req -> photoEdit(st, req, false));
        s.route(ApiUrls.photoDelete, req -> photoEdit(st, req, true));
        s.route(ApiUrls.relationPath, req -> {
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("relation", PeerRoutes.relation(st, currentUid(st, req), str(req.param("uid")).trim()));
            return ok(java.util.Collections.singletonMap("userinfo", user));
        });
    }

    /** Another member's home page (/m/profile/<uid>) as I see it: his card and our relation. */
    private static Object homePage(Store st, ApiServer.Request req) {
        String uid = req.path.substring(req.path.lastIndexOf('/') + 1);
        Map<String, Object> a = st.find(ACCOUNTS, "uid", uid);
        if (a == null) return error(-1, "no such member");
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("relation", PeerRoutes.relation(st, currentUid(st, req), uid));
        for (String k : new String[]{"nickname", "job_time", "contact_name", "contact_tel", "qq", "email", "fax", "auth_flag",
                "self_intro", "main_business"}) d.put(k, str(a.get(k)));
        d.put("mobile", str(a.get("cellphone")));
        d.put("dept", str(a.get("department")));
        d.put("job_title", str(a.get("title")));
        d.put("title", str(a.get("company")));
        d.put("smrz", nameLocked(st, uid) ? "1" : "0");
        d.put("avatar", avatarUrl(uid));
        d.put("last_login_time", "0");
        return ok(d);
    }

    /** The newest release in "app_releases" (highest verCode) as the update check reads it; its url is made absolute. */
    private static Object latestRelease(Store st) {
        Map<String, Object> best = null;
        for (Map<String, Object> r : st.table("app_releases")) {
            if (best == null || Integer.parseInt(str(r.get("verCode"))) > Integer.parseInt(str(best.get("verCode")))) best = r;
        }
        if (best == null) return error(-1, "no release");
        Map<String, Object> out = new LinkedHashMap<>(best);
        String url = str(best.get("url"));
        if (url.startsWith("/")) out.put("url", ApiUrls.BASE_URL + url);
        return out;
    }

    /** A published release's package (the path of its url): a zip whose manifest names its version; none: an HTTP error. */
    private static Object releaseFile(Store st, ApiServer.Request req) throws java.io.IOException {
        for (Map<String, Object> r : st.table("app_releases")) {
            if (!req.path.equals(pathOf(str(r.get("url"))))) continue;
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
                zip.putNextEntry(new java.util.zip.ZipEntry("META-INF/MANIFEST.MF"));
                // The package is a zip that holds only META-INF/MANIFEST.MF with the release's
                // version code and name. An Android package served by a real server also carries
                // AndroidManifest.xml and compiled code, so this file cannot be installed on a
                // device.
                zip.write(("Manifest-Version: 1.0\r\nVersion-Code: " + str(r.get("verCode")) + "\r\nVersion-Name: " + str(r.get("verName")) + "\r\n")
                        .getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            req.contentType = "application/vnd.android.package-archive";
            return bytes.toByteArray();
        }
        throw new java.io.FileNotFoundException("no release at " + req.path);
    }

    private static String pathOf(String url) {
        return url.startsWith("/") ? url : URI.create(url).getPath();
    }

    private static Map<String, Object> me(Store st, ApiServer.Request req) {
        String uid = currentUid(st, req);
        return empty(uid) ? null : st.find(ACCOUNTS, "uid", uid);
    }

    private static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    private static Map<String, Object> item(Object value, boolean editable) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("value", str(value));
        m.put("editable", editable ? "1" : "0");
        return m;
    }

    /** The real name is locked once the ID card (c1 and c2) is approved. */
    private static boolean nameLocked(Store st, String uid) {
        Map<String, Object> c = certs(st, uid);
        return "2".equals(c.get("c1")) && "2".equals(c.get("c2"));
    }

    private static Object profile(Store st, ApiServer.Request req) {
        if (!empty(req.param("uid"))) return memberProfile(st, req.param("uid").trim());
        Map<String, Object> a = me(st, req);
        if (a == null) return error(-158, "not logged in");
        Map<String, Object> d = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : EDITABLE.entrySet()) d.put(e.getKey(), item(a.get(e.getValue()), true));
        d.put("title", item(a.get("company"), false));
        d.put("job_title", item(a.get("title"), true));
        d.put("mobile", item(a.get("phone"), true));
        d.put("contact_name", item(a.get("contact_name"), !nameLocked(st, str(a.get("uid")))));
        d.put("avatar", item(avatarUrl(str(a.get("uid"))), true));
        d.put("guideID", item(a.get("guideID"), true));
        return ok(d);
    }

    /** A member's profile as a visitor (or the shop's own page) reads it: userinfo, contact, company. */
    private static Object memberProfile(Store st, String uid) {
        Map<String, Object> a = st.find(ACCOUNTS, "uid", uid);
        if (a == null) return error(-1, "no such member");
        Map<String, Object> user = new LinkedHashMap<>();
        for (String k : new String[]{"nickname", "sex", "department", "contact_name", "auth_flag"}) user.put(k, str(a.get(k)));
        user.put("id", str(a.get("uid")));
        user.put("jifen", str(a.get("jifen")).isEmpty() ? "0" : str(a.get("jifen")));
        user.put("jinbi", str(a.get("jinbi")).isEmpty() ? "0" : str(a.get("jinbi")));
        Map<String, Object> contact = new LinkedHashMap<>();
        contact.put("cellphone", str(a.get("cellphone")));
        contact.put("email", str(a.get("email")));
        contact.put("qq", str(a.get("qq")));
        Map<String, Object> company = new LinkedHashMap<>();
        company.put("name", str(a.get("company")));
        company.put("position", str(a.get("title")));
        company.put("busi_type", str(a.get("busi_type")));
        company.put("from_city", str(a.get("from_city")));
        company.put("logo", avatarUrl(uid));
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("userinfo", user);
        d.put("contact", contact);
        d.put("company", company);
        return ok(d);
    }

    private static final java.util.regex.Pattern SPECIAL =
            java.util.regex.Pattern.compile("[`~!@#$%^&*()+=|{}':;,\\[\\].<>/?！￥…（）—【】‘；：”“’。，、？]");

    private static Object updateField(Store st, ApiServer.Request req) {
        Map<String, Object> a = me(st, req);
        if (a == null) return error(-158, "not logged in");
        for (Map.Entry<String, String> e : EDITABLE.entrySet()) {
            String v = req.param(e.getKey());
            if (v == null) continue;
            v = v.trim();
            if ("nickname".equals(e.getKey()) && (v.isEmpty() || SPECIAL.matcher(v).find())) return error(-2, "bad nickname");
            if ("sex".equals(e.getKey()) && !v.matches("[012]")) return error(-2, "bad sex");
            if ("qq".equals(e.getKey()) && !v.isEmpty() && !v.matches("\\d{5,12}")) return error(-2, "bad qq");
            a.put(e.getValue(), v);
            return ok(item(v, true));
        }
        return error(-1, "no editable field");
    }

    private static Object updateJob(Store st, ApiServer.Request req) {
        Map<String, Object> a = me(st, req);
        if (a == null) return error(-158, "not logged in");
        String job = req.param("job_title");
        if (empty(job)) return error(-2, "job empty");
        a.put("title", job.trim());
        return ok(item(job.trim(), true));
    }

    /** The real name: 2 to 6 Chinese characters, not changed once the ID card is approved. */
    private static Object updateName(Store st, ApiServer.Request req) {
        Map<String, Object> a = me(st, req);
        if (a == null) return error(-158, "not logged in");
        String name = req.param("contact_name");
        if (name == null) name = req.param("realname");
        if (empty(name)) return error(-2, "name empty");
        name = name.trim();
        if (!name.matches("[\\u4e00-\\u9fa5]{2,6}")) return error(-3, "name must be 2-6 Chinese characters");
        if (nameLocked(st, str(a.get("uid")))) return error(-4, "name locked after certification");
        a.put("contact_name", name);
        return ok(item(name, true));
    }

    /** Audit state of the real name ("0" none, "1" reviewing, "2" approved), the ID number and who approved it. */
    private static Object certInfo(Store st, ApiServer.Request req) {
        Map<String, Object> a = me(st, req);
        if (a == null) return error(-158, "not logged in");
        String uid = str(a.get("uid"));
        Map<String, Object> c = certs(st, uid);
        String audit = "2".equals(c.get("c1")) && "2".equals(c.get("c2")) ? "2"
                : "1".equals(c.get("c1")) || "1".equals(c.get("c2")) ? "1" : "0";
        Map<String, Object> idUpload = null;
        for (Map<String, Object> u : st.findAll(UPLOADS, "uid", uid)) if ("1".equals(u.get("cert_type"))) idUpload = u;
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("audit", audit);
        d.put("cert", idUpload == null ? "" : str(idUpload.get("id_card")));
        Map<String, Object> xzs = new LinkedHashMap<>();
        xzs.put("uid", "10000");
        xzs.put("nickname", "平台客服");
        xzs.put("contact_name", "平台客服");
        xzs.put("auth_flag", "1");
        xzs.put("relation", "0");
        d.put("xzs", xzs);
        return ok(d);
    }

    static synchronized Map<String, Object> certs(Store st, String uid) {
        Map<String, Object> c = st.find(CERTS, "uid", uid);
        if (c == null) {
            c = new LinkedHashMap<>();
            c.put("uid", uid);
            for (int i = 1; i <= 9; i++) c.put("c" + i, "0");
            if (!empty(uid)) st.insert(CERTS, c);
        }
        return c;
    }

    /** A certificate photo (multipart "file" or any file part) and its fields; the state becomes "under review". */
    private static Object uploadCert(Store st, ApiServer.Request req) throws Exception {
        Multipart mp = Multipart.parse(req);
        String uid = mp.fields.containsKey("uid") ? mp.fields.get("uid") : currentUid(st, req);
        if (empty(uid) || st.find(ACCOUNTS, "uid", uid) == null) return error(-158, "not logged in");
        int type;
        try {
            type = Integer.parseInt(str(mp.fields.get("cert_type")).trim());
        } catch (NumberFormatException e) {
            return error(-10, "bad cert type");
        }
        if (type < 1 || type > 9) return error(-10, "bad cert type");
        if (mp.file == null || mp.file.length == 0) return error(-2, "no photo");
        if (mp.file.length > MAX_PHOTO) return error(-4, "photo too large");
        Map<String, Object> c = certs(st, uid);
        if (type == 9 && "2".equals(c.get("c9"))) return error(-5, "guide certificate already approved");
        if (type == 1 && (empty(mp.fields.get("realname")) || empty(mp.fields.get("id_card"))))
            return error(-1, "id card number empty");
        if (type == 9) {
            String guide = str(mp.fields.get("guideID")).replace("-", "").trim();
            if (!guide.matches("[A-Za-z]\\d{10}")) return error(-6, "bad guide id");
        }
        String hash = sha1(mp.file);
        for (Map<String, Object> u : st.findAll(UPLOADS, "uid", uid)) if (hash.equals(u.get("hash"))) return error(-3, "photo already uploaded");
        Map<String, Object> row = new LinkedHashMap<>(mp.fields);
        row.put("uid", uid);
        row.put("cert_type", String.valueOf(type));
        row.put("hash", hash);
        row.put("size", mp.file.length);
        row.put("time", nowSeconds());
        st.insert(UPLOADS, row);
        c.put("c" + type, "1");
        return ok(c);
    }

    /** My avatar (a picture of at most 5 MB): it replaces the one shown at the avatar URL. -2 no photo, -4 too large, -10 no picture. */
    static Object uploadAvatar(Store st, ApiServer.Request req) {
        Multipart mp = Multipart.parse(req);
        String uid = mp.fields.containsKey("uid") ? mp.fields.get("uid") : currentUid(st, req);
        if (empty(uid) || st.find(ACCOUNTS, "uid", uid) == null) return error(-158, "not logged in");
        if (mp.file == null || mp.file.length == 0) return error(-2, "no photo");
        if (mp.file.length > MAX_PHOTO) return error(-4, "photo too large");
        if (imageType(mp.file) == null) return error(-10, "not a picture");
        st.delete("avatars", "uid", uid);
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("uid", uid);
        row.put("image", mp.file);
        row.put("time", nowSeconds());
        st.insert("avatars", row);
        return ok(item(avatarUrl(uid), true));
    }

    /** Where a member's avatar is, as the app builds it: photos are kept in folders of a thousand members (uid 10001: 11). */
    static String avatarUrl(String uid) {
        return ApiUrls.BASE_URL + "/uploads/photos/" + (Integer.parseInt(uid) + 999) / 1000 + "/m_" + uid + ".png";
    }

    /** The avatar picture at its address (avatarUrl), as last uploaded; none: an HTTP error, not a picture. */
    private static Object avatar(Store st, ApiServer.Request req) throws java.io.FileNotFoundException {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("/uploads/photos/\\d+/m_(\\d+)\\.png").matcher(req.path);
        Map<String, Object> row = m.matches() && avatarUrl(m.group(1)).endsWith(req.path) ? st.find("avatars", "uid", m.group(1)) : null;
        if (row == null) throw new java.io.FileNotFoundException("no avatar at " + req.path);
        byte[] image = (byte[]) row.get("image");
        req.contentType = imageType(image);
        return image;
    }

    /** The picture's content type from its first bytes (JPEG, PNG, GIF), or null. */
    private static String imageType(byte[] b) {
        if (b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) return "image/jpeg";
        if (b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return "image/png";
        if (b.length > 6 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') return "image/gif";
        return null;
    }

    /** My album, newest first, a page at a time (page from 0): -1 no user. */
    private static Object photoList(Store st, ApiServer.Request req) {
        String uid = empty(req.param("uid")) ? currentUid(st, req) : req.param("uid").trim();
        if (empty(uid)) return error(-1, "uid empty");
        java.util.List<Map<String, Object>> mine = new java.util.ArrayList<>(st.findAll(PHOTOS, "uid", uid));
        java.util.Collections.reverse(mine);
        int size = Math.max(1, parseInt(req.param("pageSize"), 20)), from = Math.max(0, parseInt(req.param("page"), 0)) * size;
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("total", String.valueOf(mine.size()));
        d.put("list", mine.subList(Math.min(from, mine.size()), Math.min(from + size, mine.size())));
        d.put("imgUrlBase", ApiUrls.BASE_URL + "/uploads/album/");
        d.put("albumName", "我的相册");
        return ok(d);
    }

    /** A photo into my album: -13 the same photo again, -14 album full, -15 over 3 tags or one over 6 characters, -16 over 10 MB. */
    private static Object photoUpload(Store st, ApiServer.Request req) throws Exception {
        Multipart mp = Multipart.parse(req);
        String uid = mp.fields.containsKey("uid") ? mp.fields.get("uid") : currentUid(st, req);
        if (empty(uid) || st.find(ACCOUNTS, "uid", uid) == null) return error(-158, "not logged in");
        if (mp.file == null || mp.file.length == 0) return error(-12, "no photo");
        if (mp.file.length > 10 * 1024 * 1024) return error(-16, "photo too large");
        String hash = sha1(mp.file);
        java.util.List<Map<String, Object>> mine = st.findAll(PHOTOS, "uid", uid);
        for (Map<String, Object> p : mine) if (hash.equals(p.get("hash"))) return error(-13, "photo already in the album");
        if (mine.size() >= MAX_ALBUM_PHOTOS) return error(-14, "album full");
        Map<String, Object> photo = new LinkedHashMap<>();
        photo.put("uid", uid);
        photo.put("hash", hash);
        photo.put("uploadTime", String.valueOf(nowSeconds()));
        Object refused = describePhoto(photo, mp.fields);
        if (refused != null) return refused;
        st.insert(PHOTOS, photo);
        photo.put("imgPath", uid + "/" + photo.get("id") + "_");
        photo.put("imgExt", "jpg");
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("total", String.valueOf(mine.size() + 1));
        d.put("list", java.util.Collections.singletonList(photo));
        return ok(d);
    }

    /** Changes (or deletes) one of my photos: -2 no such photo, -3 name over 20 characters, -4 bad tags. */
    private static Object photoEdit(Store st, ApiServer.Request req, boolean delete) {
        String uid = empty(req.param("uid")) ? currentUid(st, req) : req.param("uid").trim();
        Map<String, Object> photo = null;
        for (Map<String, Object> p : st.findAll(PHOTOS, "uid", uid)) if (str(p.get("id")).equals(str(req.param("id")).trim())) photo = p;
        if (photo == null) return error(-2, "no such photo");
        if (delete) {
            st.table(PHOTOS).remove(photo);
            return ok(null);
        }
        Map<String, Object> changed = new LinkedHashMap<>(photo);
        Object refused = describePhoto(changed, req.params);
        if (refused != null) return "-15".equals(str(((Map<?, ?>) refused).get("status"))) ? error(-4, "bad tags") : error(-3, "name too long");
        photo.putAll(changed);
        return ok(null);
    }

    /** Name, sharing and its type, city, scenery and tags from the fields; a refusal (-15 tags, -3 name) or null. */
    private static Object describePhoto(Map<String, Object> photo, Map<String, String> f) {
        String name = str(f.get("name")).trim(), tags = str(f.get("tags")).trim();
        if (name.isEmpty() || name.length() > 20) return error(-3, "name empty or over 20 characters");
        String[] tagList = tags.isEmpty() ? new String[0] : tags.split("[,，\\s]+");
        if (tagList.length > 3) return error(-15, "over 3 tags");
        for (String t : tagList) if (t.length() > 6) return error(-15, "tag over 6 characters");
        boolean share = "1".equals(str(f.get("share")).trim());
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("type", share ? str(f.get("photoType")) : "");
        info.put("city", share ? str(f.get("city")) : "");
        info.put("scenery", share ? str(f.get("scenery")) : "");
        info.put("tags", share ? tags : "");
        photo.put("name", name);
        photo.put("status", share ? "2" : "1");
        photo.put("info", info);
        return null;
    }

    private static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(str(s).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String sha1(byte[] b) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte x : MessageDigest.getInstance("SHA-1").digest(b)) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static Object balance(Store st, ApiServer.Request req) {
        Map<String, Object> a = me(st, req);
        if (a == null) return error(-158, "not logged in");
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("jinbi", str(a.get("jinbi")).isEmpty() ? "0" : str(a.get("jinbi")));
        d.put("jifen", str(a.get("jifen")).isEmpty() ? "0" : str(a.get("jifen")));
        d.put("guwen_level", str(a.get("level")).isEmpty() ? "0" : str(a.get("level")));
        d.put("finance_balance", a.get("finance_balance") == null ? "0.00" : str(a.get("finance_balance")));
        d.put("coupon_balance", a.get("coupon_balance") == null ? "0.00" : str(a.get("coupon_balance")));
        return ok(d);
    }

    /**
     * Codes for changing the bound phone (type "4"): -11 empty, -3 not a mobile number, -4 the number
     * I already have, -5 bound to another account, -12 too many today. Other types: registration (type
     * "1", as AccountRoutes issues them).
     */
    private static Object sendCode(Store st, ApiServer.Request req) {
        String phone = req.param("phone");
        String type = empty(req.param("type")) ? "1" : req.param("type").trim();
        if (!"4".equals(type)) type = "1";
        if (empty(phone)) return error(-11, "phone empty");
        phone = phone.trim();
        if (!isPhone(phone)) return error(-3, "not a mobile number");
        Map<String, Object> owner = st.find(ACCOUNTS, "phone", phone);
        if (owner == null) owner = st.find(ACCOUNTS, "cellphone", phone);
        if ("4".equals(type)) {
            Map<String, Object> a = me(st, req);
            if (a == null) return error(-158, "not logged in");
            if (phone.equals(str(a.get("phone")))) return error(-4, "same as the current number");
            if (owner != null) return error(-5, "phone bound to another account");
        } else if (owner != null) {
            return error(-5, "phone already used");
        }
        long now = nowSeconds();
        int today = 0;
        for (Map<String, Object> r : st.findAll(SMS_CODES, "phone", phone))
            if (now - ((Number) r.get("time")).longValue() < 24 * 3600) today++;
        if (today >= AccountRoutes.MAX_CODES_PER_DAY) return error(-12, "too many codes today");
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("phone", phone);
        row.put("type", type);
        row.put("code", String.format("%06d", RANDOM.nextInt(1000000)));
        row.put("time", now);
        // The code is only stored in SMS_CODES, where changePhone looks it up. No text message
        // goes to the phone, whereas a real code service delivers the code by SMS.
        st.insert(SMS_CODES, row);
        return ok(null);
    }

    /** -2 phone or code empty, -3 wrong code, -4 code expired, -1 too many changes today, -5 number taken. */
    private static Object changePhone(Store st, ApiServer.Request req) {
        Map<String, Object> a = me(st, req);
        if (a == null) return error(-158, "not logged in");
        String phone = req.param("phone");
        String code = req.param("certCode");
        if (empty(phone) || empty(code)) return error(-2, "phone or code empty");
        phone = phone.trim();
        Map<String, Object> latest = null;
        for (Map<String, Object> r : st.findAll(SMS_CODES, "phone", phone)) if ("4".equals(r.get("type"))) latest = r;
        if (latest == null || !code.trim().equals(latest.get("code"))) return error(-3, "wrong code");
        if (!codeMatches(st, phone, "4", code)) return error(-4, "code expired");
        Map<String, Object> owner = st.find(ACCOUNTS, "phone", phone);
        if (owner != null && owner != a) return error(-5, "phone bound to another account");
        long now = nowSeconds();
        int today = 0;
        for (Map<String, Object> r : st.findAll("phone_changes", "uid", a.get("uid")))
            if (now - ((Number) r.get("time")).longValue() < 24 * 3600) today++;
        if (today >= MAX_PHONE_CHANGES_PER_DAY) return error(-1, "too many changes today");
        Map<String, Object> change = new LinkedHashMap<>();
        change.put("uid", a.get("uid"));
        change.put("old", a.get("phone"));
        change.put("phone", phone);
        change.put("time", now);
        st.insert("phone_changes", change);
        a.put("phone", phone);
        a.put("cellphone", phone);
        latest.put("time", 0L);
        return ok(null);
    }

    /** -1 wrong old password, -2 new password too short (under 6), -3 new equals old, -158 no user. */
    private static Object changePassword(Store st, ApiServer.Request req) {
        Map<String, Object> a = me(st, req);
        if (a == null) return error(-158, "not logged in");
        String oldpw = req.param("oldpw");
        String newpw = req.param("newpw");
        if (empty(oldpw) || !oldpw.equals(str(a.get("password")))) return error(-1, "wrong password");
        if (empty(newpw) || newpw.length() < 6) return error(-2, "password too short");
        if (newpw.equals(oldpw)) return error(-3, "same password");
        a.put("password", newpw);
        return ok(null);
    }

    private static Object feedback(Store st, ApiServer.Request req) {
        String content = req.param("content");
        if (empty(content)) return error(-1, "content empty");
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("uid", str(currentUid(st, req)));
        row.put("content", content.trim());
        row.put("os_version", str(req.param("os_version")));
        row.put("app_version", str(req.param("app_version")));
        row.put("time", nowSeconds());
        st.insert("feedback", row);
        return ok(null);
    }

    /** A multipart/form-data body: its text fields and its (first) file. Url-encoded bodies give their params. */
    static final class Multipart {
        final Map<String, String> fields = new LinkedHashMap<>();
        byte[] file;

        static Multipart parse(ApiServer.Request req) {
            Multipart mp = new Multipart();
            mp.fields.putAll(req.params);
            String type = req.header("Content-Type");
            int b = type == null ? -1 : type.indexOf("boundary=");
            if (b < 0) return mp;
            byte[] boundary = ("--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim()).getBytes(StandardCharsets.ISO_8859_1);
            byte[] body = req.body;
            int pos = indexOf(body, boundary, 0);
            while (pos >= 0) {
                int start = pos + boundary.length + 2;
                int next = indexOf(body, boundary, start);
                if (next < 0 || start >= body.length) break;
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headEnd < 0 || headEnd > next) break;
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
                java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                if (name.find()) {
                    if (head.contains("filename=")) {
                        if (mp.file == null) mp.file = content;
                    } else {
                        mp.fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                    }
                }
                pos = next;
            }
            return mp;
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
