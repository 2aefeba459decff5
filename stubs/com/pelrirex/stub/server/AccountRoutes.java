/*
 * Stand-in for the account part of the app's API (session, login, registration with an SMS code,
 * password reset, binding a mobile number, the contacts and registration-state calls made at login).
 * Accounts are the rows of the table "accounts" (seeded from stubs/data/accounts.json). No SMS is sent:
 * every code issued is kept in the table "sms_codes" (phone, type, code, time), where a test can read it.
 * Types of code: "1" registration, "2" password reset, "3" binding a mobile number.
 */
package com.pelrirex.stub.server;

import com.pelrirex.xunjia.common.frame.utils.ApiUrls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class AccountRoutes {
    static final String ACCOUNTS = "accounts";
    static final String SMS_CODES = "sms_codes";
    /** At most this many codes are issued to one number per day. */
    static final int MAX_CODES_PER_DAY = 5;
    /** A code is valid for this many seconds after it was issued. */
    static final long CODE_LIFETIME = 30 * 60;

    private static final Random RANDOM = new Random();

    private AccountRoutes() {
    }

    static void register(ApiServer s) {
        Store st = s.store;
        s.route(ApiUrls.SESSION, req -> ok(WorkbenchRoutes.INTERVAL));
        s.route(ApiUrls.LOGIN, req -> login(st, req));
        // ApiUrls.CONTACTS (the contacts fetched at first login) is the path PeerRoutes serves.
        s.route(ApiUrls.REGIST_STATE, req -> registerDevice(st, req));
        s.route(ApiUrls.DEVICE_INFO, req -> registerDevice(st, req));
        // registration
        s.route(ApiUrls.URL_GET_CODE, req -> issueCode(st, req.param("phone"), "1"));
        s.route(ApiUrls.SEND_AUTH_CODE, req -> issueCode(st, req.param("phone"), "1"));
        s.route(ApiUrls.REGISTER, req -> registerAccount(st, req));
        s.route(ApiUrls.FIRST_LOGIN, req -> contacts(st, req));
        // password reset
        s.route(ApiUrls.RESET_GETCODE, req -> issueCode(st, req.param("phone"), "2"));
        s.route(ApiUrls.RESET_VERIFY_CODE, req -> verifyCode(st, req.param("phone"), "2", req.param("certCode")));
        s.route(ApiUrls.RESET_PWD, req -> resetPassword(st, req));
        // binding a mobile number
        s.route(ApiUrls.getCodePath, req -> issueCode(st, req.param("phone"), "3"));
        s.route(ApiUrls.checkCodePath, req -> verifyCode(st, req.param("phone"), "3", req.param("certCode")));
        s.route(ApiUrls.bindPhonePath, req -> bindPhone(st, req));
    }

    // ----- helpers -----

    static Map<String, Object> ok(Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", 1);
        m.put("msg", "ok");
        if (data != null) m.put("data", data);
        return m;
    }

    static Map<String, Object> error(int status, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        m.put("msg", msg);
        return m;
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    static boolean isPhone(String phone) {
        return phone != null && phone.trim().matches("1\\d{10}");
    }

    static long nowSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    /** The account whose user name, phone or uid is the given name, or null. */
    static Map<String, Object> findAccount(Store st, String name) {
        if (empty(name)) return null;
        String n = name.trim();
        Map<String, Object> a = st.find(ACCOUNTS, "username", n);
        if (a == null) a = st.find(ACCOUNTS, "phone", n);
        if (a == null) a = st.find(ACCOUNTS, "uid", n);
        return a;
    }

    /** The user as the app reads it (User): the account without its password, with token and cookies. */
    static Map<String, Object> userData(ApiServer.Request req, Map<String, Object> account, String token) {
        Map<String, Object> user = new LinkedHashMap<>(account);
        user.remove("password");
        user.remove("active");
        user.remove("username");
        user.remove("phone");
        user.put("id", account.get("uid"));
        user.put("token", token);
        List<Map<String, Object>> cookies = new ArrayList<>();
        Map<String, Object> cookie = new LinkedHashMap<>();
        cookie.put("name", "xunjia_session");
        cookie.put("value", token);
        cookie.put("domain", "127.0.0.1");
        cookie.put("expire_at", String.valueOf(nowSeconds() + 7 * 24 * 3600));
        cookies.add(cookie);
        user.put("cookies", cookies);
        req.setCookie("xunjia_session", token);
        return user;
    }

    // ----- session and login -----

    private static Object login(Store st, ApiServer.Request req) {
        String name = req.param("user");
        String pass = req.param("pass");
        if (empty(name)) return error(-6, "login name empty");
        if (empty(pass)) return error(-7, "password empty");
        Map<String, Object> account = findAccount(st, name);
        if (account == null) return error(-1, "no such user");
        if (!pass.equals(String.valueOf(account.get("password")))) return error(-2, "wrong password");
        if ("0".equals(String.valueOf(account.get("active")))) return error(-4, "account not active");
        String token = st.openSession(account);
        return ok(userData(req, account, token));
    }

    /**
     * Contacts of a user (uid): {groupinfo, list}; with uid_arr, the members named there as the
     * caller (my_uid) sees them.
     */
    private static Object contacts(Store st, ApiServer.Request req) {
        Map<String, Object> data = new LinkedHashMap<>();
        List<Map<String, Object>> list = new ArrayList<>();
        String uidArr = req.param("uid_arr");
        if (!empty(uidArr)) {
            String me = req.param("my_uid");
            for (String id : uidArr.split(",")) {
                Map<String, Object> account = st.find(ACCOUNTS, "uid", id.trim());
                if (account == null) continue;
                Map<String, Object> row = contactRow(account);
                row.put("relation", isContact(st, me, id.trim()) ? "1" : "0");
                list.add(row);
            }
            data.put("list", list);
            return ok(data);
        }
        String uid = req.param("uid");
        if (empty(uid)) return error(-1, "no uid");
        if (st.find(ACCOUNTS, "uid", uid) == null) return error(-1, "no such user");
        Map<String, Map<String, Object>> groups = new LinkedHashMap<>();
        for (Map<String, Object> c : st.findAll("contacts", "owner", uid)) {
            Map<String, Object> account = st.find(ACCOUNTS, "uid", c.get("uid"));
            Map<String, Object> row = account != null ? contactRow(account) : new LinkedHashMap<>(c);
            row.put("relation", "1");
            Object gid = c.get("gid");
            if (gid != null) {
                List<String> g = new ArrayList<>();
                g.add(String.valueOf(gid));
                row.put("group", g);
                Map<String, Object> group = groups.computeIfAbsent(String.valueOf(gid), k -> {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("gid", k);
                    m.put("gname", c.get("gname") != null ? c.get("gname") : k);
                    m.put("len", 0);
                    return m;
                });
                group.put("len", ((Number) group.get("len")).intValue() + 1);
            }
            list.add(row);
        }
        data.put("groupinfo", new ArrayList<>(groups.values()));
        data.put("list", list);
        return ok(data);
    }

    private static boolean isContact(Store st, String owner, String uid) {
        if (empty(owner)) return false;
        for (Map<String, Object> c : st.findAll("contacts", "owner", owner))
            if (uid.equals(String.valueOf(c.get("uid")))) return true;
        return false;
    }

    private static Map<String, Object> contactRow(Map<String, Object> account) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("uid", account.get("uid"));
        row.put("name", account.get("contact_name"));
        row.put("company", account.get("company"));
        row.put("position", account.get("title"));
        row.put("cellphone", account.get("cellphone"));
        row.put("sex", account.get("sex"));
        row.put("auth_flag", account.get("auth_flag"));
        row.put("busi_type", account.get("busi_type"));
        return row;
    }

    /**
     * Stores the device a user signs in from (registration state / device info). The user is the
     * uid parameter (which must be an account), else the caller's session; a call without either is
     * noted for the device alone.
     */
    private static Object registerDevice(Store st, ApiServer.Request req) {
        String uid = req.param("uid");
        if (!empty(uid) && st.find(ACCOUNTS, "uid", uid) == null) return error(-1, "no such user");
        if (empty(uid)) uid = MessageRoutes.caller(st, req);
        if (!empty(uid)) st.delete("devices", "uid", uid);
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("uid", uid);
        row.put("device_type", req.param("device_type"));
        row.put("time", nowSeconds());
        st.insert("devices", row);
        return ok(null);
    }

    // ----- SMS codes -----

    /**
     * Issues a code for the number: registration needs a number not yet used (-5), reset needs a
     * registered number (-20), binding a number not bound to an account (-5). -11 empty number, -3
     * not a mobile number, -12 too many codes today.
     */
    static Object issueCode(Store st, String phone, String type) {
        if (empty(phone)) return error(-11, "phone empty");
        phone = phone.trim();
        if (!isPhone(phone)) return error(-3, "not a mobile number");
        Map<String, Object> owner = findByPhone(st, phone);
        if ("1".equals(type) && owner != null) return error(-5, "phone already used");
        if ("2".equals(type) && owner == null) return error(-20, "phone not registered");
        if ("3".equals(type) && owner != null) return error(-5, "phone already bound");
        long now = nowSeconds();
        int today = 0;
        for (Map<String, Object> r : st.findAll(SMS_CODES, "phone", phone))
            if (now - ((Number) r.get("time")).longValue() < 24 * 3600) today++;
        if (today >= MAX_CODES_PER_DAY) return error(-12, "too many codes today");
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("phone", phone);
        row.put("type", type);
        row.put("code", code);
        row.put("time", now);
        st.insert(SMS_CODES, row);
        return ok(null);
    }

    private static Map<String, Object> findByPhone(Store st, String phone) {
        Map<String, Object> a = st.find(ACCOUNTS, "phone", phone);
        return a != null ? a : st.find(ACCOUNTS, "cellphone", phone);
    }

    /** True when the newest code issued to the number for this use is the given one and still valid. */
    static boolean codeMatches(Store st, String phone, String type, String code) {
        if (empty(phone) || empty(code)) return false;
        Map<String, Object> latest = null;
        for (Map<String, Object> r : st.findAll(SMS_CODES, "phone", phone.trim()))
            if (type.equals(r.get("type"))) latest = r;
        return latest != null && code.trim().equals(latest.get("code"))
                && nowSeconds() - ((Number) latest.get("time")).longValue() <= CODE_LIFETIME;
    }

    static Object verifyCode(Store st, String phone, String type, String code) {
        if (!codeMatches(st, phone, type, code)) return error(-9, "wrong code");
        return ok(null);
    }

    // ----- registration, reset, binding -----

    private static Object registerAccount(Store st, ApiServer.Request req) {
        String phone = req.param("phone");
        String password = req.param("password");
        if (!isPhone(phone)) return error(-11, "not a mobile number");
        phone = phone.trim();
        if (!codeMatches(st, phone, "1", req.param("certCode"))) return error(-9, "wrong code");
        if (findByPhone(st, phone) != null) return error(-30, "phone already used");
        if (password == null || password.length() < 6 || password.length() > 16) return error(-31, "bad password");
        if (empty(req.param("company")) || empty(req.param("name"))) return error(-30, "missing company or name");
        Map<String, Object> account = new LinkedHashMap<>();
        account.put("uid", nextUid(st));
        account.put("username", phone);
        account.put("phone", phone);
        account.put("cellphone", phone);
        account.put("password", password);
        account.put("b2b_type", "2");
        account.put("role", empty(req.param("role")) ? "1" : req.param("role"));
        account.put("ischild", 0);
        account.put("company", req.param("company"));
        account.put("contact_name", req.param("name"));
        account.put("nickname", req.param("name"));
        account.put("from_city", req.param("locate"));
        account.put("certMask", "0");
        account.put("certProcessingMask", "0");
        account.put("certFailedMask", "0");
        account.put("auth_flag", "0");
        account.put("vip", "0");
        account.put("jifen", "0");
        account.put("hasShop", "0");
        account.put("needActive", "0");
        account.put("active", "1");
        st.insert(ACCOUNTS, account);
        String token = st.openSession(account);
        return ok(userData(req, account, token));
    }

    static synchronized String nextUid(Store st) {
        long max = 10000;
        for (Map<String, Object> r : st.table(ACCOUNTS)) {
            try {
                max = Math.max(max, Long.parseLong(String.valueOf(r.get("uid"))));
            } catch (NumberFormatException ignored) {
            }
        }
        return String.valueOf(max + 1);
    }

    private static Object resetPassword(Store st, ApiServer.Request req) {
        String phone = req.param("phone");
        String password = req.param("newPassword");
        Map<String, Object> account = isPhone(phone) ? findByPhone(st, phone.trim()) : null;
        if (account == null) return error(-20, "phone not registered");
        if (!codeMatches(st, phone, "2", req.param("certCode"))) return error(-9, "wrong code");
        if (password == null || password.length() < 6 || password.length() > 16) return error(-7, "bad password");
        account.put("password", password);
        return ok(null);
    }

    private static Object bindPhone(Store st, ApiServer.Request req) {
        String phone = req.param("phone");
        Map<String, Object> account = st.find(ACCOUNTS, "uid", req.param("uid"));
        if (account == null) return error(-1, "no such user");
        if (!isPhone(phone)) return error(-3, "not a mobile number");
        phone = phone.trim();
        Map<String, Object> owner = findByPhone(st, phone);
        if (owner != null && owner != account) return error(-5, "phone already bound");
        if (!codeMatches(st, phone, "3", req.param("certCode"))) return error(-9, "wrong code");
        account.put("cellphone", phone);
        account.put("phone", phone);
        account.put("phone_bound", "1");
        return ok(null);
    }
}
