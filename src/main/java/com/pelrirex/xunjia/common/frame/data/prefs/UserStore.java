/*
 * Wraps one SharedPreferences file behind static getters and setters. Every call goes through
 * prefs(), which takes the passed context or, when that is null, the application context saved by
 * init or by the first call that had a context. Writes use apply, so readers see the new value at
 * once while the disk write happens in the background. Objects are stored as Gson JSON next to
 * their class name and rebuilt from both. Keys ending in a uid keep one value per user. Methods
 * that change one user field read the stored user, change it and save it back.
 */
package com.pelrirex.xunjia.common.frame.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pelrirex.xunjia.common.account.User;
import com.pelrirex.xunjia.common.onlineshop.entities.shop.ShopStatData;
import com.pelrirex.xunjia.common.onlineshop.entities.shop.ShopStatDataShop;

/**
 * The user's stored settings and state (SharedPreferences "user_store"): the logged-in user and
 * session, push settings, counters, cached objects (kept as JSON with their class name).
 */
public class UserStore {

    /**
     * Every key below lives in this one private preferences file, so two methods naming the same
     * key share one value.
     */
    private static final String PREFS = "user_store";
    /**
     * Set by init, or lazily by prefs; methods called with a null context, such as the start image
     * ones, depend on it.
     */
    private static Context appContext;
    private static final Gson GSON = new Gson();

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * The passed context wins. appContext is filled from the first non-null context, so later
     * calls with null still find the file.
     */
    protected static SharedPreferences prefs(Context context) {
        Context c = context != null ? context : appContext;
        if (appContext == null && c != null) {
            appContext = c.getApplicationContext() != null ? c.getApplicationContext() : c;
        }
        return c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String str(Context c, String key, String def) {
        return prefs(c).getString(key, def);
    }

    private static void put(Context c, String key, String value) {
        // apply updates the in-memory value at once and writes to disk asynchronously, with no
        // result to check.
        prefs(c).edit().putString(key, value).apply();
    }

    private static boolean bool(Context c, String key, boolean def) {
        return prefs(c).getBoolean(key, def);
    }

    private static void put(Context c, String key, boolean value) {
        prefs(c).edit().putBoolean(key, value).apply();
    }

    private static long lng(Context c, String key) {
        return prefs(c).getLong(key, 0L);
    }

    private static void put(Context c, String key, long value) {
        prefs(c).edit().putLong(key, value).apply();
    }

    /** Stores an object as JSON, with its class so that it can be read back. */
    private static void putObject(Context c, String key, Object value) {
        // A null value removes both the JSON and its ".class" key, so getObject then returns null.
        if (value == null) {
            prefs(c).edit().remove(key).remove(key + ".class").apply();
        } else {
            // For a User this writes the JSON under "user" and the class's full name under
            // "user.class".
            prefs(c).edit().putString(key, GSON.toJson(value))
                    .putString(key + ".class", value.getClass().getName()).apply();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T getObject(Context c, String key) {
        String json = str(c, key, null);
        String cls = str(c, key + ".class", null);
        // A missing JSON or class key means nothing is stored, so the result is null.
        if (json == null || cls == null) {
            return null;
        }
        try {
            // Gson rebuilds the object as the stored class. An unknown class name or JSON that
            // cannot be parsed gives null instead of an exception.
            return (T) GSON.fromJson(json, Class.forName(cls));
        } catch (Exception e) {
            return null;
        }
    }

    // ----- generic values -----

    public static int getInt(Context c, String key, int def) {
        return prefs(c).getInt(key, def);
    }

    public static void putInt(Context c, String key, int value) {
        prefs(c).edit().putInt(key, value).apply();
    }

    public static String getString(Context c, String key) {
        // A missing key reads as an empty string, never null.
        return str(c, key, "");
    }

    // ----- user, session, login -----

    public static void saveUser(Context c, User user) {
        putObject(c, "user", user);
    }

    public static void save(Context c, User user) {
        saveUser(c, user);
    }

    public static void saveProfile(Context c, User user) {
        saveUser(c, user);
    }

    /** The user as a JSON text (the "data" of a user reply). */
    public static void saveUserInfo(Context c, String userJson) {
        // Null or empty text is ignored, and the stored user stays as it was.
        if (TextUtils.isEmpty(userJson)) {
            return;
        }
        try {
            // JSON that Gson cannot parse as a User throws, and the exception is swallowed, so the
            // stored user stays unchanged.
            saveUser(c, GSON.fromJson(userJson, User.class));
        } catch (Exception e) {
            // not a user object: nothing stored
        }
    }

    public static User getUser(Context c) {
        Object o = getObject(c, "user");
        // The instanceof check turns both a stored object of another class and an empty store into
        // null.
        return o instanceof User ? (User) o : null;
    }

    public static User getUserInfo(Context c) {
        return getUser(c);
    }

    public static User getCachedUserInfo(Context c) {
        return getUser(c);
    }

    public static String getMyUid(Context c) {
        User u = getUser(c);
        // With no stored user the uid is an empty string, not null.
        return u == null ? "" : u.uid;
    }

    public static void saveSession(Context c, String session) {
        // The session goes through setInterval, so it shares the "interval" key with the server
        // time offset and also stamps interval_time.
        setInterval(c, session);
    }

    public static String getSession(Context c) {
        return getInterval(c);
    }

    public static void setLoginState(Context c, boolean loggedIn) {
        put(c, "login_state", loggedIn);
    }

    public static boolean getLoginState(Context c) {
        // False until setLoginState(true) has run.
        return bool(c, "login_state", false);
    }

    /** Logging out clears the stored user; the account row keeps only the uid. */
    public static void saveAccount(Context c, String password, String uid) {
        // Both values are saved first, even when the password is empty.
        put(c, "account_pwd", password);
        put(c, "account_uid", uid);
        // A null password counts as empty here too.
        if (TextUtils.isEmpty(password)) {
            putObject(c, "user", null);
            setLoginState(c, false);
        }
    }

    public static void saveAccount(Context c, String account) {
        put(c, "account", account);
    }

    public static void saveUserName(Context c, String name) {
        put(c, "user_name", name);
    }

    public static void saveLoginRecord(Context c, String name) {
        // The name is stamped with the current time in milliseconds under login_record_time.
        put(c, "login_record", name);
        put(c, "login_record_time", System.currentTimeMillis());
    }

    public static void saveContactName(Context c, String name) {
        // Read-modify-write: with no stored user nothing is saved; otherwise the whole user is
        // written back with the new field. setJifen and saveCertMask work the same way.
        User u = getUser(c);
        if (u != null) {
            u.contact_name = name;
            saveUser(c, u);
        }
    }

    public static void setJifen(Context c, String jifen) {
        User u = getUser(c);
        if (u != null) {
            u.jifen = jifen;
            saveUser(c, u);
        }
    }

    public static void saveCertMask(Context c, String certMask, String processingMask, String failedMask) {
        User u = getUser(c);
        if (u != null) {
            u.certMask = certMask;
            u.certProcessingMask = processingMask;
            u.certFailedMask = failedMask;
            saveUser(c, u);
        }
    }

    public static boolean isIndependentLogin(Context c) {
        return bool(c, "independent_login", false);
    }

    /**
     * Keyed per uid: uid "42" reads "logged_in_42", and a null uid reads "logged_in_null".
     */
    public static boolean isLoggedIn(Context c, String uid) {
        return bool(c, "logged_in_" + uid, false);
    }

    public static void setLoggedIn(Context c, String uid, boolean value) {
        put(c, "logged_in_" + uid, value);
    }

    public static boolean isAuthorized(Context c, String uid) {
        return bool(c, "authorized_" + uid, false);
    }

    public static void setAuthorized(Context c, String uid, boolean value) {
        put(c, "authorized_" + uid, value);
    }

    public static void updateState(Context c, int state, int sub) {
        putInt(c, "state", state);
        putInt(c, "state_sub", sub);
    }

    // ----- tokens, cookies, agent -----

    public static void saveToken(Context c, String token, String uid) {
        // The save time is kept next to the token; getTokenTime returns it in milliseconds since
        // the epoch, or 0 if none was saved.
        put(c, "token_" + uid, token);
        put(c, "token_time_" + uid, System.currentTimeMillis());
    }

    public static String getToken(Context c, String uid) {
        return str(c, "token_" + uid, "");
    }

    public static long getTokenTime(Context c, String uid) {
        return lng(c, "token_time_" + uid);
    }

    public static void saveAutoLoginToken(Context c, String token, String uid) {
        put(c, "auto_login_token_" + uid, token);
        // Same pattern as saveToken; getLastLoginTime reads this stamp.
        put(c, "auto_login_time_" + uid, System.currentTimeMillis());
    }

    public static String getAutoLoginToken(Context c, String uid) {
        return str(c, "auto_login_token_" + uid, "");
    }

    public static long getLastLoginTime(Context c, String uid) {
        return lng(c, "auto_login_time_" + uid);
    }

    public static void saveCookieJson(Context c, String json) {
        put(c, "cookies", json);
    }

    public static java.util.List<com.pelrirex.xunjia.common.frame.ui.webview.CommonAutoLoginManager.Cookie> loadCookies(Context c) {
        String json = str(c, "cookies", "");
        // With no stored cookies the result is null rather than an empty list; parsing is left to
        // CommonAutoLoginManager.parseCookieJson.
        return TextUtils.isEmpty(json) ? null : com.pelrirex.xunjia.common.frame.ui.webview.CommonAutoLoginManager.parseCookieJson(json);
    }

    public static void saveUserAgent(Context c, String agent) {
        put(c, "user_agent", agent);
    }

    public static String loadUserAgent(Context c) {
        return str(c, "user_agent", "");
    }

    public static void saveDeviceId(Context c, String id) {
        put(c, "device_id", id);
    }

    // ----- app start, versions, server time -----

    public static void saveStartImageUrl(String url) {
        // Takes no context, so it writes through appContext, which init or an earlier call must
        // have set.
        put(null, "start_image_url", url);
    }

    public static String getStartImageUrl() {
        // Returns "" while appContext is not set, since the read would have no context to use.
        return appContext == null ? "" : str(null, "start_image_url", "");
    }

    public static void saveVersionCode(Context c, int code) {
        putInt(c, "version_code", code);
    }

    public static int getSavedVersionCode(Context c) {
        // 0 until a version code is saved.
        return getInt(c, "version_code", 0);
    }

    public static boolean isFirstLaunch(Context c) {
        // True until setFirstLaunch(false) is stored.
        return bool(c, "first_launch", true);
    }

    public static void setFirstLaunch(Context c, boolean value) {
        put(c, "first_launch", value);
    }

    /** The server time offset ("interval"), "-158" while unknown; stored with the time it was read. */
    public static void setInterval(Context c, String interval) {
        put(c, "interval", interval);
        // interval_time records when the offset was saved; getLastLoadTime reads it, and it is 0
        // if nothing was ever saved.
        put(c, "interval_time", System.currentTimeMillis());
    }

    public static String getInterval(Context c) {
        return str(c, "interval", "-158");
    }

    public static long getLastLoadTime(Context c) {
        return lng(c, "interval_time");
    }

    public static void setFileLength(Context c, long length) {
        put(c, "file_length", length);
    }

    public static long getFileLength(Context c) {
        return lng(c, "file_length");
    }

    // ----- message polling state -----

    public static String getSinceTime(Context c, String uid) {
        // "0" until saveTime stores a value for this uid.
        return str(c, "since_" + uid, "0");
    }

    public static void saveTime(Context c, String time, String uid) {
        put(c, "since_" + uid, time);
    }

    public static void saveNewPush(Context c, String uid, String count) {
        put(c, "new_push_" + uid, count);
    }

    public static void saveCustomerTimeLine(Context c, Object value) {
        // Goes through putObject, so a null value removes the stored entry; saveVisitorComments
        // and saveShopStat do the same.
        putObject(c, "customer_time_line", value);
    }

    public static void saveVisitorComments(Context c, Object value) {
        putObject(c, "visitor_comments", value);
    }

    public static int getNewBusinessCount(Context c, String uid) {
        return getInt(c, "new_business_" + uid, 0);
    }

    public static int getNewMessageCount(Context c, String uid) {
        return getInt(c, "new_message_" + uid, 0);
    }

    public static boolean isTipDismissed(Context c, String uid) {
        return bool(c, "tip_dismissed_" + uid, false);
    }

    public static String getCatalog(Context c, String uid) {
        return str(c, "catalog_" + uid, "");
    }

    // ----- shop -----

    public static void saveShopStat(Context c, Object stat) {
        putObject(c, "shop_stat", stat);
    }

    /** The shop's figures last fetched; none yet: all counts "0" (the widget draws them while it asks the server). */
    public static ShopStatData getShopStat(Context c) {
        Object stat = getObject(c, "shop_stat");
        // A stored stat counts only if it is a ShopStatData with a shop; anything else falls back
        // to the zero counts below.
        if (stat instanceof ShopStatData && ((ShopStatData) stat).shop != null) {
            return (ShopStatData) stat;
        }
        ShopStatData empty = new ShopStatData();
        empty.shop = new ShopStatDataShop();
        // Chained assignment sets all three fields to the same "0".
        empty.shop.undeal = empty.shop.paid = empty.shop.canceled = "0";
        empty.shop.note = empty.shop.productUpdate = empty.shop.complaint = "0";
        return empty;
    }

    // ----- share -----

    public static void recordShare(Context c, String shareType) {
        // recordShare and setShareFlag write the same "share_flag" key.
        put(c, "share_flag", shareType);
    }

    public static void recordShare(Context c, com.pelrirex.xunjia.common.frame.share.ShareChannel shareType) {
        // String.valueOf gives "null" for a null channel, and that text is then stored as the
        // flag.
        recordShare(c, String.valueOf(shareType));
    }

    public static String getShareFlag(Context c) {
        return str(c, "share_flag", "");
    }

    public static void setShareFlag(Context c, String flag) {
        put(c, "share_flag", flag);
    }

    public static int getNewsSns(Context c) {
        // Read as a long and narrowed to int.
        return (int) lng(c, "news_sns");
    }

    public static String getNewsId(Context c) {
        return str(c, "news_id", "");
    }

    /** The article being shared; its share is reported with this id. */
    public static void setNewsId(Context c, String newsId) {
        put(c, "news_id", newsId);
    }

    // ----- push and app settings -----

    public static boolean isPushEnabled(Context c) {
        // Push, its sound and all-day delivery are on until they are turned off.
        return bool(c, "push_enabled", true);
    }

    public static void setPushEnabled(Context c, boolean v) {
        put(c, "push_enabled", v);
    }

    public static boolean isPushSoundEnabled(Context c) {
        return bool(c, "push_sound", true);
    }

    public static void setPushSoundEnabled(Context c, boolean v) {
        put(c, "push_sound", v);
    }

    public static boolean isPushAllDay(Context c) {
        return bool(c, "push_all_day", true);
    }

    public static void setPushAllDay(Context c, boolean v) {
        put(c, "push_all_day", v);
    }

    public static String getPushStartTime(Context c) {
        // "08:00" and "22:00" are the defaults when no time has been saved.
        return str(c, "push_start", "08:00");
    }

    public static void setPushStartTime(Context c, String time) {
        put(c, "push_start", time);
        // Setting either end of the window also marks the push window as set.
        put(c, "push_time_set", true);
    }

    public static String getPushEndTime(Context c) {
        return str(c, "push_end", "22:00");
    }

    public static void setPushEndTime(Context c, String time) {
        put(c, "push_end", time);
        put(c, "push_time_set", true);
    }

    public static boolean isPushTimeSet(Context c) {
        // The window counts only once a time has been set and all-day push is off; while all-day
        // is on, as it is by default, this is false.
        return bool(c, "push_time_set", false) && !isPushAllDay(c);
    }

    public static String getStartTime(Context c) {
        return getPushStartTime(c);
    }

    public static String getEndTime(Context c) {
        return getPushEndTime(c);
    }

    public static boolean isBugtagsEnabled(Context c) {
        return bool(c, "bugtags", false);
    }

    public static void setBugtagsEnabled(Context c, boolean v) {
        put(c, "bugtags", v);
    }

    public static boolean isShakeEnabled(Context c) {
        // Shares the "bugtags" flag, so it changes with setBugtagsEnabled.
        return isBugtagsEnabled(c);
    }

    public static boolean isFloatWindowEnabled(Context c) {
        return bool(c, "float_window", false);
    }

    public static void setFloatWindowEnabled(Context c, boolean v) {
        put(c, "float_window", v);
    }

    public static boolean isAppWidgetBadgeVisible(Context c) {
        // Badges are visible by default.
        return bool(c, "badge_app_widget", true);
    }

    public static void setAppWidgetBadgeVisible(Context c, boolean v) {
        put(c, "badge_app_widget", v);
    }

    public static boolean isQuickShopBadgeVisible(Context c) {
        return bool(c, "badge_quick_shop", true);
    }

    public static void setQuickShopBadgeVisible(Context c, boolean v) {
        put(c, "badge_quick_shop", v);
    }

    public static void setCertPending(Context c, boolean v) {
        put(c, "cert_pending", v);
    }

    public static void setCertUploaded(Context c, boolean v) {
        put(c, "cert_uploaded", v);
    }

    public static boolean isInsuranceNoteShown(Context c) {
        // False until markInsuranceNoteShown runs; nothing in this class sets it back to false.
        return bool(c, "insurance_note", false);
    }

    public static void markInsuranceNoteShown(Context c) {
        put(c, "insurance_note", true);
    }

    // ----- search filters -----

    public static String getKeyword(Context c) {
        return str(c, "keyword", "");
    }

    public static void saveKeyword(Context c, String keyword) {
        put(c, "keyword", keyword);
    }

    public static int getProvinceIndex(Context c) {
        // Each search filter index defaults to 0.
        return getInt(c, "province_index", 0);
    }

    public static void saveProvinceIndex(Context c, int i) {
        putInt(c, "province_index", i);
    }

    public static int getCityIndex(Context c) {
        return getInt(c, "city_index", 0);
    }

    public static void saveCityIndex(Context c, int i) {
        putInt(c, "city_index", i);
    }

    public static int getBusyIndex(Context c) {
        return getInt(c, "busy_index", 0);
    }

    public static void saveBusyIndex(Context c, int i) {
        putInt(c, "busy_index", i);
    }

    public static int getSelectedProvince(Context c) {
        // Stored under its own key, separate from province_index, so the two values change
        // independently.
        return getInt(c, "selected_province", 0);
    }

    public static void saveProvince(Context c, int p) {
        putInt(c, "selected_province", p);
    }

    public static int getSelectedCity(Context c) {
        return getInt(c, "selected_city", 0);
    }

    public static void saveCity(Context c, int city) {
        putInt(c, "selected_city", city);
    }
}
