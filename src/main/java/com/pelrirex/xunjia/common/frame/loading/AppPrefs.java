package com.pelrirex.xunjia.common.frame.loading;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.pelrirex.xunjia.common.account.User;
import com.pelrirex.xunjia.common.app.MyApplication;
import com.pelrirex.xunjia.common.appcenter.touristcircle.entities.NewsPaper;
import com.pelrirex.xunjia.common.appcenter.touristcircle.entities.TravelNew;
import com.pelrirex.xunjia.common.frame.ui.webview.CommonAutoLoginManager;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;
import com.pelrirex.xunjia.common.frame.utils.AppConfig;
import com.pelrirex.xunjia.common.frame.utils.CryptoUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every member is static and keeps nothing between calls, so callers only need a Context; each
 * call looks its file up again by name.
 */
public class AppPrefs {

    /**
     * Log tag used by the CommUtil.logDebug calls below; getNewsPaper logs under its own literal
     * tag instead.
     */
    public static final String TAG = AppPrefs.class.getSimpleName();

    /**
     * 分享页面回调id
     */
    public static String getShareCallbackId(Context ctx) {
        // Reads go through the Preferences helper, so the value returned when the key is absent is
        // decided there, not here.
        return Preferences.getString(ctx, "configuration", "xxjs_share_callback_id");
    }

    public static void setShareCallbackId(Context ctx, String callbackId) {
        Preferences.putString(ctx, "configuration", "xxjs_share_callback_id", callbackId);
    }

    /**
     * 分享微信好友弹框
     */
    public static int getWeixinShareType(Context ctx) {
        // Stored as an int in "configuration"; the absent-key fallback comes from
        // Preferences.getInt.
        return Preferences.getInt(ctx, "configuration", "weixin_share_type");
    }

    public static void setWeixinShareType(Context ctx, int type) {
        Preferences.putInt(ctx, "configuration", "weixin_share_type", type);
    }


    /**
     * configuration中以指定key保存的开关，默认true
     */
    public static boolean getConfigBoolean(Context ctx, String s) {
        // The key is supplied by the caller and a missing key reads as true, so an unset switch
        // counts as on. The matching setter takes the value before the key, unlike most setters in
        // this class.
        return Preferences.getBoolean(ctx, "configuration", s, true);
    }

    public static void setConfigBoolean(Context ctx, boolean b, String s) {
        // Writes under the caller's key, so any name passed here becomes readable through
        // getConfigBoolean with the same string.
        Preferences.putBoolean(ctx, "configuration", s, b);
    }

    /**
     * 是否启用统计功能
     */
    public static boolean isStatEnabled(Context ctx) {
        // Same "configuration" file and default as getConfigBoolean, so getConfigBoolean(ctx,
        // "stat") returns the same value.
        return Preferences.getBoolean(ctx, "configuration", "stat", true);
    }

    public static void updateStatForUser(Context ctx, String id) {
        // id must be non-null because equals is called on it first. For example, "testuser02"
        // stores false, while any other id such as "1000" stores true, so switching to a normal
        // user turns statistics back on.
        if (id.equals("testuser01") || id.equals("testuser02") || "9613".equals(id)) {
            setStat(ctx, false);
        } else {
            setStat(ctx, true);
        }
    }

    private static void setStat(Context ctx, boolean isopen) {
        // Private; the only caller here is updateStatForUser, which is how the "stat" flag gets
        // written.
        Preferences.putBoolean(ctx, "configuration", "stat", isopen);
    }

    /**
     * 是否有更新icon
     */
    public static void setHasUpdateIcon(Context ctx, boolean b) {
        // Only a setter is defined here; a reader has to use the key "has_update_icon" in
        // "configuration".
        Preferences.putBoolean(ctx, "configuration", "has_update_icon", b);
    }

    public static String getCountryFilterKey(Context ctx) {
        // The four country filter values below use separate keys and each setter commits on its
        // own, so a reader between two setter calls can see old and new values mixed.
        return Preferences.getString(ctx, "configuration", "country_filter_key");
    }

    public static void setCountryFilterKey(Context ctx, String key) {
        Preferences.putString(ctx, "configuration", "country_filter_key", key);
    }

    public static int getCountryFilterBusyType(Context ctx) {
        return Preferences.getInt(ctx, "configuration", "country_filter_busy_type");
    }

    public static void setCountryFilterBusyType(Context ctx, int value) {
        Preferences.putInt(ctx, "configuration", "country_filter_busy_type", value);
    }

    public static int getCountryFilterLocalC(Context ctx) {
        // Read back as an int through the Preferences helper; no check ties it to the matching
        // "country_filter_local_p" value.
        return Preferences.getInt(ctx, "configuration", "country_filter_local_c");
    }

    public static void setCountryFilterLocalC(Context ctx, int c) {
        Preferences.putInt(ctx, "configuration", "country_filter_local_c", c);
    }

    public static int getCountryFilterLocalP(Context ctx) {
        return Preferences.getInt(ctx, "configuration", "country_filter_local_p");
    }

    public static void setCountryFilterLocalP(Context ctx, int p) {
        Preferences.putInt(ctx, "configuration", "country_filter_local_p", p);
    }

    /**
     * @return 上次分享的SNS编号
     */
    public static int getLastShareSns(Context ctx) {
        // No setter for this key exists in this class; the value is written elsewhere under the
        // same key.
        return Preferences.getInt(ctx, "configuration", "last_share_sns");
    }

    /**
     * @return 上次分享的新闻编号
     */
    public static String getLastShareNewsId(Context ctx) {
        // Read-only here, like getLastShareSns; the string comes back through
        // Preferences.getString.
        return Preferences.getString(ctx, "configuration", "last_share_news_id");
    }

    /**
     * 保存最新一条群消息的时间和内容
     */
    public static void saveLatestGroupMsg(Context ctx, String msg, String time) {
        // AppConfig.currentUser must be set, because both keys are suffixed with its uid, e.g. uid
        // "42" gives "lastest_time_42". Time and content are committed in one Editor, so they land
        // together.
        SharedPreferences sp = ctx.getSharedPreferences("groupmsg", Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putString("lastest_time_" + AppConfig.currentUser.uid, time);
        edit.putString("lastest_content_" + AppConfig.currentUser.uid, msg);
        edit.commit();
    }

    /**
     * 获取新的weidan推送数量
     */
    public static int getNewWeidanPushNum(Context context, String uid) {
        SharedPreferences sp = context.getSharedPreferences("push_content",
                Context.MODE_PRIVATE);
        // The count is stored as a string and the uid is appended with no separator, e.g. uid "12"
        // gives "new_weidan_num12". The "0" fallback parses to 0, but a stored non-numeric string
        // would make parseInt throw NumberFormatException.
        String num = sp.getString("new_weidan_num" + uid, "0");
        CommUtil.logDebug(TAG, "getNewWeidanPush num = " + num);
        return Integer.parseInt(num);
    }

    public static void clearNewWeidanPushNum(Context context, String uid) {
        SharedPreferences sp = context.getSharedPreferences("push_content",
                Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        // Writes "0" rather than removing the key; either way the next getNewWeidanPushNum returns
        // 0.
        edit.putString("new_weidan_num" + uid, "0");
        edit.commit();
    }

    public static void addNewWeidanPushNum(Context context, String uid, String num) {
        SharedPreferences sp = context.getSharedPreferences("push_content",
                Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        // The old count is read through getNewWeidanPushNum before the new one is written. For
        // example, an old count of 3 and num "2" stores "5", while a null or empty num stores "3"
        // again. A non-numeric num throws before commit, so the stored count stays unchanged.
        int oldNum = getNewWeidanPushNum(context, uid);
        if (TextUtils.isEmpty(num)) {
            edit.putString("new_weidan_num" + uid, "" + oldNum);
        } else {
            edit.putString("new_weidan_num" + uid, "" + (oldNum + Integer.parseInt(num)));
        }
        edit.commit();
    }

    /**
     * 获取新的询价推送数量
     */
    public static int getNewXunjiaPushNum(Context context, String uid) {
        SharedPreferences sp = context.getSharedPreferences("push_content",
                Context.MODE_PRIVATE);
        // Same string-encoded counter scheme as the weidan count, but under "new_xunjia_num" plus
        // uid; only get and clear exist for it here.
        String num = sp.getString("new_xunjia_num" + uid, "0");
        CommUtil.logDebug(TAG, "getNewXunjiaPush num = " + num);
        return Integer.parseInt(num);
    }

    public static void clearNewXunjiaPushNum(Context context, String uid) {
        SharedPreferences sp = context.getSharedPreferences("push_content",
                Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        // Resets to "0" in place; subsequent reads parse it as 0.
        edit.putString("new_xunjia_num" + uid, "0");
        edit.commit();
    }


    /**
     * 存放新闻列表的linkbase
     */
    public static void saveNewsListBase(Context context, TravelNew news, String cid) {
        SharedPreferences sp = context.getSharedPreferences("news_list_pref",
                Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        // news.data must be non-null. Both bases are keyed by cid, so each channel keeps its own
        // pair, read back by getNewsLinkBase and getNewsImgBase.
        edit.putString("link_base_" + cid, news.data.linkBase);
        edit.putString("img_base_" + cid, news.data.imgBase);
        edit.commit();
    }

    /**
     * 存放报纸内容
     */
    public static void saveNewsPaper(Context context, NewsPaper news) {
        SharedPreferences sp = context.getSharedPreferences("news_paper",
                Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        // Single slot: each call overwrites the previous paper. A null field passed to putString
        // removes that key, so it reads back as null.
        edit.putString("content", news.content);
        edit.putString("date", news.date);
        edit.putString("link", news.link);
        edit.commit();
    }

    public static NewsPaper getNewsPaper(Context context) {
        SharedPreferences sp = context.getSharedPreferences("news_paper",
                Context.MODE_PRIVATE);
        // Always returns a new NewsPaper object, even when nothing was saved; absent fields stay
        // null, so callers must test the fields rather than the object.
        NewsPaper newsPaper = new NewsPaper();
        newsPaper.content = sp.getString("content", null);
        newsPaper.date = sp.getString("date", null);
        newsPaper.link = sp.getString("link", null);
        CommUtil.logDebug("SpDao", "---->>>SpDao" + newsPaper.content + newsPaper.date + newsPaper.link);
        return newsPaper;
    }

    public static String getNewsImgBase(Context context, String cid) {
        SharedPreferences sp = context.getSharedPreferences("news_list_pref",
                Context.MODE_PRIVATE);
        // Returns "" for a cid that saveNewsListBase has never stored.
        String base = sp.getString("img_base_" + cid, "");
        CommUtil.logDebug(TAG, "img_base = " + base);
        return base;
    }

    public static String getNewsLinkBase(Context context, String cid) {
        SharedPreferences sp = context.getSharedPreferences("news_list_pref",
                Context.MODE_PRIVATE);
        // Same fallback as the image base: "" when nothing has been saved for this cid.
        String base = sp.getString("link_base_" + cid, "");
        CommUtil.logDebug(TAG, "link_base = " + base);
        return base;
    }

    /**
     * 自动登录Token及其保存时间
     */
    public static String getAutoToken(Context context, String uid) {
        SharedPreferences sp = context.getSharedPreferences("event_cache",
                Context.MODE_PRIVATE);
        // Token and its save time live in "event_cache" and are written together by saveAutoToken;
        // "" means no token has been saved for this uid.
        return sp.getString("auto_token" + uid, "");
    }

    public static long getAutoTokenTime(Context context, String uid) {
        SharedPreferences sp = context.getSharedPreferences("event_cache",
                Context.MODE_PRIVATE);
        // 0 when never saved, so an age computed as now minus this value comes out as the whole
        // epoch time, which is larger than any real token age.
        return sp.getLong("auto_token_time" + uid, 0);
    }

    public static void saveAutoToken(Context context, String token, String uid) {
        SharedPreferences sp = context.getSharedPreferences("event_cache",
                Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putString("auto_token" + uid, token);
        // The timestamp is taken at save time in milliseconds since the epoch, so callers can
        // judge a token's age against System.currentTimeMillis().
        edit.putLong("auto_token_time" + uid, System.currentTimeMillis());
        edit.commit();
    }

    /**
     * 保存新闻数据上次更新的时间
     */
    public static long getNewsLastDay(Context context, String uid) {
        SharedPreferences sp = context.getSharedPreferences("offline_update",
                Context.MODE_PRIVATE);
        // -1 marks "never updated" and stays distinct from any real millisecond timestamp.
        return sp.getLong("news_last_day_" + uid, -1);
    }

    public static void saveNewsLastDay(Context context, String uid) {
        SharedPreferences sp = context.getSharedPreferences("offline_update",
                Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        // Despite the "day" in the key, this stores the full current time in milliseconds, not a
        // day number.
        edit.putLong("news_last_day_" + uid, System.currentTimeMillis());
        edit.commit();
    }

    /**
     * 新功能标记：桌面小部件
     */
    public static boolean isAppWidgetEnabled(Context context) {
        SharedPreferences sp = context.getSharedPreferences("new_feature",
                Context.MODE_PRIVATE);
        // Flags in "new_feature" default to true, so a feature counts as new until its setter
        // stores false.
        return sp.getBoolean("appwidget", true);
    }

    public static void setAppWidgetEnabled(Context context, boolean value) {
        SharedPreferences sp = context.getSharedPreferences("new_feature",
                Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putBoolean("appwidget", value);
        edit.commit();
    }

    /**
     * 新功能标记：quick_online
     */
    public static boolean isQuickOnlineEnabled(Context context) {
        SharedPreferences sp = context.getSharedPreferences("new_feature",
                Context.MODE_PRIVATE);
        // Same "new_feature" file and true default as the widget flag, under its own key.
        return sp.getBoolean("quick_online", true);
    }

    public static void setQuickOnlineEnabled(Context context, boolean value) {
        SharedPreferences sp = context.getSharedPreferences("new_feature",
                Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putBoolean("quick_online", value);
        edit.commit();
    }

    /**
     * 获取最新版本号
     */
    public static int getLastVersion(Context context) {
        SharedPreferences sp = context.getSharedPreferences("get_last_version",
                Context.MODE_PRIVATE);
        // -1 means no version has been recorded yet.
        return sp.getInt("last_version", -1);
    }

    public static void setLastVersion(Context context, int value) {
        SharedPreferences sp = context.getSharedPreferences("get_last_version",
                Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putInt("last_version", value);
        edit.commit();
    }

    /**
     * push_sound
     */
    public static boolean isPushSoundEnabled(Context context) {
        SharedPreferences sp = context.getSharedPreferences("push",
                Context.MODE_PRIVATE);
        // The global "push" file holds both push_sound and push_switch, each defaulting to true.
        // It is separate from the per-user "push"+uid files used below.
        boolean push_sound = sp.getBoolean("push_sound", true);
        CommUtil.logDebug(TAG, "push_sound = " + push_sound);
        return push_sound;
    }

    public static void setPushSoundEnabled(Context context, boolean value) {
        SharedPreferences sp = context.getSharedPreferences("push",
                Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putBoolean("push_sound", value);
        edit.commit();
    }

    /**
     * push_switch
     */
    public static boolean isPushSwitchEnabled(Context context) {
        SharedPreferences sp = context.getSharedPreferences("push",
                Context.MODE_PRIVATE);
        // Defaults to true like push_sound, so push counts as on until explicitly turned off.
        return sp.getBoolean("push_switch", true);
    }

    public static void setPushSwitchEnabled(Context context, boolean value) {
        SharedPreferences sp = context.getSharedPreferences("push",
                Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putBoolean("push_switch", value);
        edit.commit();
    }

    /**
     * 悬浮窗switch
     */
    public static boolean isFloatSwitchEnabled(Context context) {
        SharedPreferences sp = context.getSharedPreferences("switchs",
                Context.MODE_PRIVATE);
        // Unlike most switches here, the floating-window switch defaults to false.
        return sp.getBoolean("float_switch", false);
    }

    public static void setFloatSwitchEnabled(Context context, boolean value) {
        SharedPreferences sp = context.getSharedPreferences("switchs",
                Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putBoolean("float_switch", value);
        edit.commit();
    }

    /**
     * 接受轮询时新增过的最新一条push的时间
     */
    public static String getPushLatestMsgTime(Context context, String uid) {
        // The file name itself carries the uid, e.g. uid "42" opens "push42", so each user's
        // polling state is kept apart. Times are strings with "0" as the fallback.
        SharedPreferences sp = context.getSharedPreferences("push" + uid,
                Context.MODE_PRIVATE);
        return sp.getString("push_latest_msg_time", "0");
    }

    public static void setPushLatestMsgTime(Context context, String msg_time, String uid) {
        SharedPreferences sp = context.getSharedPreferences("push" + uid,
                Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        // Stored exactly as passed; no format check or comparison with the previous value is done.
        edit.putString("push_latest_msg_time", msg_time);
        edit.commit();
    }

    /**
     * 拿到最新业务消息时间，用于轮询
     */
    public static String getLatestMsgBusinessTime(Context context, String uid) {
        SharedPreferences sp = context.getSharedPreferences("push" + uid,
                Context.MODE_PRIVATE);
        // Business-message polling time, kept in the same per-user file as the peer time and the
        // two max ids.
        return sp.getString("latest_msg_business_time", "0");
    }

    public static void setLatestMsgBusinessTime(Context context, String msg_time, String uid) {
        SharedPreferences sp = context.getSharedPreferences("push" + uid,
                Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        // Overwrites unconditionally, so passing an older time moves the stored value back.
        edit.putString("latest_msg_business_time", msg_time);
        edit.commit();
    }

    public static String getPurchaseUrl(Context context) {
        SharedPreferences sp = context.getSharedPreferences("purchase",
                Context.MODE_PRIVATE);
        // One global slot, not keyed by user; "" when unset.
        return sp.getString("url", "");
    }

    public static void setPurchaseUrl(Context context, String url) {
        SharedPreferences sp = context.getSharedPreferences("purchase",
                Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putString("url", url);
        edit.commit();
    }

    /**
     * 拿到最新点对点消息时间，用于轮询
     */
    public static String getLatestMsgPeerTime(Context context, String uid) {
        SharedPreferences sp = context.getSharedPreferences("push" + uid,
                Context.MODE_PRIVATE);
        // Peer-message counterpart of the business time, also defaulting to "0".
        return sp.getString("latest_msg_peer_time", "0");
    }

    public static void setLatestMsgPeerTime(Context context, String msg_time, String uid) {
        SharedPreferences sp = context.getSharedPreferences("push" + uid,
                Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putString("latest_msg_peer_time", msg_time);
        edit.commit();
    }

    /**
     * 拿到业务消息的最大id
     */
    public static String getLastMsgBusinessMaxId(Context context, String uid) {
        SharedPreferences sp = context.getSharedPreferences("push" + uid,
                Context.MODE_PRIVATE);
        // Ids are kept as strings; any numeric comparison against "0" or newer ids is left to the
        // caller.
        return sp.getString("last_msg_business_max_id", "0");
    }

    public static void setLastMsgBusinessMaxId(Context context, String id, String uid) {
        SharedPreferences sp = context.getSharedPreferences("push" + uid,
                Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        // Replaces the stored id outright without checking that it is larger.
        edit.putString("last_msg_business_max_id", id);
        edit.commit();
    }

    /**
     * 拿到点对点消息的最大id
     */
    public static String getLastMsgPeerMaxId(Context context, String uid) {
        SharedPreferences sp = context.getSharedPreferences("push" + uid,
                Context.MODE_PRIVATE);
        // Peer-message max id, defaulting to "0" like the business id.
        return sp.getString("last_msg_peer_max_id", "0");
    }

    public static void setLastMsgPeerMaxId(Context context, String id, String uid) {
        SharedPreferences sp = context.getSharedPreferences("push" + uid,
                Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putString("last_msg_peer_max_id", id);
        edit.commit();
    }

    /**
     * all_day
     */
    public static boolean isAllDayPush(Context context) {
        SharedPreferences sp = context.getSharedPreferences("push_time",
                Context.MODE_PRIVATE);
        // "push_time" holds the all-day flag and the start and end times; all-day defaults to
        // true.
        return sp.getBoolean("all_day", true);
    }

    public static void setAllDayPush(Context context, boolean value) {
        SharedPreferences sp = context.getSharedPreferences("push_time",
                Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putBoolean("all_day", value);
        edit.commit();
    }

    /**
     * push_start_time
     */
    public static String getPushStartTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences("push_time",
                Context.MODE_PRIVATE);
        // Returns "08:00" when no start time is saved; setPushStartTime stores any string without
        // validating it.
        return sp.getString("start_time", "08:00");
    }

    public static String getWelcomeImage() {
        // Uses the application instance instead of a Context parameter, so it can be called where
        // no Context is at hand; it opens "configuration" directly rather than through
        // Preferences.
        SharedPreferences sp = MyApplication.getInstance()
                .getSharedPreferences("configuration", Context.MODE_PRIVATE);
        return sp.getString("welcome_image", "");
    }

    public static void setWelcomeImage(String imgUrl) {
        SharedPreferences sp = MyApplication.getInstance()
                .getSharedPreferences("configuration", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        // Overwrites the stored image URL with whatever string is passed.
        editor.putString("welcome_image", imgUrl);
        editor.commit();
    }

    public static void setPushStartTime(Context context, String value) {
        SharedPreferences sp = context.getSharedPreferences("push_time",
                Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        // Stored verbatim, with no format check and no comparison against the end time.
        edit.putString("start_time", value);
        edit.commit();
    }

    /**
     * push_end_time
     */
    public static String getPushEndTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences("push_time",
                Context.MODE_PRIVATE);
        // Returns "12:00" when no end time has been saved.
        return sp.getString("end_time", "12:00");
    }

    public static void setPushEndTime(Context context, String value) {
        SharedPreferences sp = context.getSharedPreferences("push_time",
                Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putString("end_time", value);
        edit.commit();
    }

    public static String getPrefsInterval(Context context) {
        SharedPreferences sp = context.getSharedPreferences("prefs_interval",
                Context.MODE_PRIVATE);
        // When nothing is saved, the literal "-158" is returned unchanged as a string; callers
        // parse it.
        return sp.getString("interval", "-158");
    }

    public static long getPrefsIntervalDate(Context context) {
        SharedPreferences sp = context.getSharedPreferences("prefs_interval",
                Context.MODE_PRIVATE);
        // Time of the last saveInterval call in milliseconds, or 0 if none.
        return sp.getLong("date", 0);
    }

    public static void saveInterval(Context context, String interval) {
        SharedPreferences sp = context.getSharedPreferences("prefs_interval",
                Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putString("interval", interval);
        // Interval and its save time are committed together, so the date always describes the
        // stored interval.
        edit.putLong("date", System.currentTimeMillis());
        edit.commit();
    }

    // 按"*/"分隔拆分保存的电话号码
    private static List<String> parseTelphones(String context) {
        CommUtil.logDebug(TAG, "tels = " + context);
        Pattern mPattern = Pattern.compile("[^*/]{1,}");
        Matcher matcher = mPattern.matcher(context);
        List<String> strings = new ArrayList<String>();
        while (matcher.find()) {
            strings.add(matcher.group());
        }
        CommUtil.logDebug(TAG, "matchnum = " + strings.size());
        return strings;
    }

    /**
     * 积分
     */
    public static void setJifen(Context context, String jifen) {
        // A null or empty value is ignored, leaving both the in-memory user and the stored points
        // unchanged.
        if (TextUtils.isEmpty(jifen)) {
            return;
        }
        if (AppConfig.currentUser == null) {
            return;
        }
        // Updates the in-memory user first and then the stored copy, so a later getLoginUser
        // returns the same value.
        AppConfig.currentUser.jifen = jifen;
        SharedPreferences sp = context.getSharedPreferences("prefs_login_user",
                Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putString("jifen", jifen);
        edit.commit();
    }

    /**
     * 联系人名字
     */
    public static void setContactName(Context context, String contact_name) {
        // Same guards as setJifen: an empty name or no current user makes this a no-op.
        if (TextUtils.isEmpty(contact_name)) {
            return;
        }
        if (AppConfig.currentUser == null) {
            return;
        }
        AppConfig.currentUser.contact_name = contact_name;
        SharedPreferences sp = context.getSharedPreferences("prefs_login_user",
                Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putString("contact_name", contact_name);
        edit.commit();
    }

    /**
     * 供应商认证信息
     */
    public static void setCertMasks(Context context, String certMask, String certProcessingMask, String certFailedMask) {
        // Only context and certMask are checked, so AppConfig.currentUser must already be set. The
        // processing and failed masks are stored even when null or empty.
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(certMask)) {
            return;
        }
        AppConfig.currentUser.certMask = certMask;
        AppConfig.currentUser.certProcessingMask = certProcessingMask;
        AppConfig.currentUser.certFailedMask = certFailedMask;
        SharedPreferences sp = context.getSharedPreferences("prefs_login_user",
                Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putString("certMask", certMask);
        edit.putString("certProcessingMask", certProcessingMask);
        edit.putString("certFailedMask", certFailedMask);
        edit.commit();
    }

    /**
     * 保存验证标志
     */
    public static void setAuthFlag(Context con, String auth_flag) {
        // Skips a null Context or an empty flag. AppConfig.currentUser must be non-null, because
        // it is not checked before assignment.
        if (con == null) {
            return;
        }
        if (TextUtils.isEmpty(auth_flag)) {
            return;
        }
        AppConfig.currentUser.auth_flag = auth_flag;
        SharedPreferences sp = con.getSharedPreferences("prefs_login_user",
                Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putString("auth_flag", auth_flag);
        edit.commit();
    }

    /**
     * 保存用户信息，user为null时清空
     */
    public static void saveLoginUser(Context context, User user) {
        // A null user clears the whole "prefs_login_user" file, which is the state getLoginUser
        // reports as logged out. A non-null user has every field written in one commit.
        SharedPreferences sp = context.getSharedPreferences("prefs_login_user",
                Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        if (user != null) {
            edit.putString("uid", user.uid);    //用户id
            edit.putString("id", user.id);    //员工编号
            edit.putString("auth_flag", user.auth_flag);    //验证标志
            edit.putString("cellphone", user.cellphone);    //电话号码
            edit.putString("cert_status", user.cert_status);    //认证状态
            edit.putString("company", user.company);    //公司名
            edit.putString("contact_name", user.contact_name);    //姓名
            edit.putString("department", user.department);    //部门名
            edit.putString("new_department", user.new_department);    //新部门名
            edit.putString("nick_name", user.nickname);    //名字
            edit.putString("title", user.title);    //头衔
            edit.putString("sex", user.sex);    //性别
            edit.putString("posted_flag", user.posted_flag);
            edit.putString("jifen", user.jifen);    //积分
            edit.putString("from_city", user.from_city);    //分支城市
            edit.putString("my_subscribe", user.my_subscribe);    //关注
            edit.putString("hasShop", user.hasShop);    //开店
            edit.putString("jinbi", user.jinbi);    //金币
            edit.putString("role", user.role);    //我的role
            edit.putString("guideID", user.guideID);    //导游证号
            edit.putString("daoyou_rank", user.daoyou_rank);    //导游等级
            edit.putString("daoyou_lang", user.daoyou_lang);    //导游语言
            edit.putString("daoyou_qrcode", user.daoyou_qrcode);    //导游二维码
            edit.putString("needActive", user.needActive);    //是否需要激活
            edit.putString("is_consultant", user.isConsultant);
            edit.putString("vip", user.vip);
            edit.putString("zoneId", user.zoneId);
            edit.putString("level", user.level);
            edit.putString("certMask", user.certMask);
            edit.putString("certProcessingMask", user.certProcessingMask);
            edit.putString("certFailedMask", user.certFailedMask);
            edit.putString("b2b_type", user.b2b_type);
            edit.putInt("ischild", user.ischild);
            try {
                // The token is stored only after CryptoUtil.encrypt, under "t"; if encryption
                // throws, "" is stored instead, so getLoginUser later yields an empty or
                // undecryptable token.
                edit.putString("t", CryptoUtil.encrypt(user.token));
            } catch (Exception e1) {
                edit.putString("t", "");
                e1.printStackTrace();
            }

            boolean isFirst = true;
            StringBuffer b = new StringBuffer();
            for (String tel : user.telphone) {
                if (isFirst) {
                    b.append(tel);
                    isFirst = false;
                } else {
                    b.append("*/");
                    b.append(tel);
                }
            }
            edit.putString("telphone", b.toString());    //电话号码
            // guwen_qrcode must be non-null because toString is called on it.
            edit.putString("guwen_qrcode", user.guwen_qrcode.toString());
        } else {
            // clear plus commit removes every key in the file, including ones set only by
            // setJifen, setCertMasks and the other per-field setters.
            edit.clear();
        }
        edit.commit();
    }

    /**
     * 取登录用户，未登录时返回null
     */
    public static User getLoginUser(Context con) {
        // All keys are read first, but only uid decides the result: an empty uid returns null even
        // if other keys remain. Missing jinbi becomes "0", missing role "20", and the other
        // strings "".
        SharedPreferences sp = con.getSharedPreferences("prefs_login_user",
                Context.MODE_PRIVATE);
        User user;
        String uid = sp.getString("uid", "");

        String id = sp.getString("id", "");    //员工编号

        String title = sp.getString("title", "");
        String contact_name = sp.getString("contact_name", "");
        String sex = sp.getString("sex", "");
        String nick_name = sp.getString("nick_name", "");
        String department = sp.getString("department", "");
        String cert_status = sp.getString("cert_status", "");
        String auth_flag = sp.getString("auth_flag", "");
        String posted_flag = sp.getString("posted_flag", "");
        String from_city = sp.getString("from_city", "");
        String company = sp.getString("company", "");
        String new_department = sp.getString("new_department", "");
        String cellphone = sp.getString("cellphone", "");
        String telphone = sp.getString("telphone", "");
        String guwen_qrcode = sp.getString("guwen_qrcode", "");
        String jifen = sp.getString("jifen", "");
        String my_subscribe = sp.getString("my_subscribe", "");
        String hasShop = sp.getString("hasShop", "");
        String jinbi = sp.getString("jinbi", "0");
        String role = sp.getString("role", "20");
        String isConsultant = sp.getString("is_consultant", "");
        String vip = sp.getString("vip", "");
        String level = sp.getString("level", "");
        String certMask = sp.getString("certMask", "");
        String certProcessingMask = sp.getString("certProcessingMask", "");
        String certFailedMask = sp.getString("certFailedMask", "");
        String needActive = sp.getString("needActive", "");
        String zoneId = sp.getString("zoneId", "");
        String b2b_type = sp.getString("b2b_type", "");
        String guideID = sp.getString("guideID", "");
        String daoyou_rank = sp.getString("daoyou_rank", "");
        String daoyou_lang = sp.getString("daoyou_lang", "");
        String daoyou_qrcode = sp.getString("daoyou_qrcode", "");
        int ischild = sp.getInt("ischild", 0);
        String token = "";
        try {
            // Decryption failure is caught and leaves the token as "", so a damaged "t" value
            // still yields a user.
            token = CryptoUtil.decrypt(sp.getString("t", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Key names must match saveLoginUser exactly, including "nick_name" to nickname and
        // "is_consultant" to isConsultant; each call builds a new User and does not touch
        // AppConfig.currentUser.
        if (!TextUtils.isEmpty(uid)) {
            user = new User();
            user.id = id;    //员工编号
            user.vip = vip;
            user.level = level;
            user.certMask = certMask;
            user.certProcessingMask = certProcessingMask;
            user.certFailedMask = certFailedMask;
            user.uid = uid;
            user.auth_flag = auth_flag;
            user.cellphone = cellphone;
            user.cert_status = cert_status;
            user.company = company;
            user.zoneId = zoneId;
            user.contact_name = contact_name;
            user.department = department;
            user.new_department = new_department;
            user.needActive = needActive;
            user.nickname = nick_name;
            user.title = title;
            user.sex = sex;
            user.posted_flag = posted_flag;
            user.from_city = from_city;
            user.my_subscribe = my_subscribe;
            // An empty stored string becomes an empty list rather than null.
            user.telphone = parseTelphones(telphone);
            user.guwen_qrcode = guwen_qrcode;
            user.jifen = jifen;
            user.jinbi = jinbi;
            user.role = role;
            user.hasShop = hasShop;
            user.isConsultant = isConsultant;
            user.token = token;
            user.b2b_type = b2b_type;
            user.ischild = ischild;
            user.daoyou_rank = daoyou_rank;
            user.daoyou_lang = daoyou_lang;
            user.guideID = guideID;
            user.daoyou_qrcode = daoyou_qrcode;

        } else {
            user = null;
        }
        return user;
    }

    /**
     * 取消通知并保存通知状态
     */
    public static void saveNotificationState(Context context, int code, int state) {
        // Without a current user this returns before the notification is cancelled, so nothing
        // happens at all.
        if (AppConfig.currentUser == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification with this id is cancelled before its state is recorded.
        manager.cancel(code);
        SharedPreferences sp = context.getSharedPreferences("notification",
                Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        // code is concatenated with the uid as a string, e.g. code 3 and uid "42" give key "342".
        edit.putInt(code + AppConfig.currentUser.uid, state);
        edit.commit();
    }

    public static int getCodeTime(Context context, String phone, int value) {
        SharedPreferences sp = context.getSharedPreferences("code_time",
                Context.MODE_PRIVATE);
        // The phone number itself is the key, and the caller supplies the fallback value.
        return sp.getInt(phone, value);
    }

    public static void setCodeTime(Context context, String phone, int value) {
        SharedPreferences sp = context.getSharedPreferences("code_time",
                Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putInt(phone, value);
        edit.commit();
    }

    public static boolean isVerified(Context context, String uid) {
        SharedPreferences sp = context.getSharedPreferences("verification",
                Context.MODE_PRIVATE);
        // The uid alone is the key; unverified or unknown users read as false.
        return sp.getBoolean(uid, false);
    }

    public static void setVerification(Context context, String uid, boolean value) {
        SharedPreferences sp = context.getSharedPreferences("verification",
                Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putBoolean(uid, value);
        edit.commit();
    }

    /**
     * 新手引导首次检测照片状态
     */
    public static void setPhotoFirstCheckStatus(Context context, int flag) {
        SharedPreferences sp = context.getSharedPreferences("sp_photo_check_status",
                Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        // First and second photo checks share "sp_photo_check_status" under separate keys, each
        // defaulting to 0.
        edit.putInt("photo_first_check_status", flag);
        edit.commit();
    }

    public static int getPhotoFirstCheckStatus(Context context) {
        SharedPreferences sp = context.getSharedPreferences("sp_photo_check_status",
                Context.MODE_PRIVATE);
        // 0 until setPhotoFirstCheckStatus stores a value.
        return sp.getInt("photo_first_check_status", 0);
    }

    /**
     * 新手引导二次检测照片状态
     */
    public static void setPhotoSecondCheckStatus(Context context, int flag) {
        SharedPreferences sp = context.getSharedPreferences("sp_photo_check_status",
                Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putInt("photo_second_check_status", flag);
        edit.commit();
    }

    public static int getPhotoSecondCheckStatus(Context context) {
        SharedPreferences sp = context.getSharedPreferences("sp_photo_check_status",
                Context.MODE_PRIVATE);
        // Same 0 default as the first check.
        return sp.getInt("photo_second_check_status", 0);
    }

    /*id card sides: the upload state of the front (obverse) and back (reverse) photo*/

    public static void saveObverseState(Context context, int state) {
        // Chains edit, put and commit in one expression; the front and back states use separate
        // keys in "sp_id_card_state".
        context.getSharedPreferences("sp_id_card_state", Context.MODE_PRIVATE).edit().putInt("obverse", state).commit();
    }

    public static void saveReverseState(Context context, int state) {
        context.getSharedPreferences("sp_id_card_state", Context.MODE_PRIVATE).edit().putInt("reverse", state).commit();
    }

    /**
     * Returns 0 (nothing sent) until a state has been saved.
     */
    public static int getObverseState(Context context) {
        return context.getSharedPreferences("sp_id_card_state", Context.MODE_PRIVATE).getInt("obverse", 0);
    }

    public static int getReverseState(Context context) {
        // Like the front side, returns 0 until saveReverseState is called.
        return context.getSharedPreferences("sp_id_card_state", Context.MODE_PRIVATE).getInt("reverse", 0);
    }

    /*update_app_tip_continue*/

    public static void setUpdateAppTipContinue(Context context, boolean flag) {
        SharedPreferences sp = context.getSharedPreferences("sp_update_app_tip",
                Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        // Read back by isUpdateAppTipContinue, which defaults to true.
        edit.putBoolean("update_app_tip_continue", flag);
        edit.commit();
    }

    public static boolean isUpdateAppTipContinue(Context context) {
        SharedPreferences sp = context.getSharedPreferences("sp_update_app_tip",
                Context.MODE_PRIVATE);
        return sp.getBoolean("update_app_tip_continue", true);
    }

    /*update_app_length*/

    public static void setUpdateAppLength(Context context, Long flag) {
        // The parameter is a boxed Long, so a null argument throws when it is unboxed for putLong.
        SharedPreferences sp = context.getSharedPreferences("sp_update_app_length",
                Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putLong("update_app_length", flag);
        edit.commit();
    }

    public static long getUpdateAppLength(Context context) {
        SharedPreferences sp = context.getSharedPreferences("sp_update_app_length",
                Context.MODE_PRIVATE);
        // 0 when no length has been stored.
        return sp.getLong("update_app_length", 0L);
    }

    /*start_bugtags_shake*/

    public static void setBugtagsShake(Context context, boolean flag) {
        SharedPreferences sp = context.getSharedPreferences("sp_start_bugtags_shake",
                Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        // Read back by isBugtagsShakeStarted, which defaults to false.
        edit.putBoolean("is_start_bugtags_shake", flag);
        edit.commit();
    }

    public static boolean isBugtagsShakeStarted(Context context) {
        SharedPreferences sp = context.getSharedPreferences("sp_start_bugtags_shake",
                Context.MODE_PRIVATE);
        return sp.getBoolean("is_start_bugtags_shake", false);
    }


    /*UserAgent*/

    public static void setUserAgent(Context context, String ua) {
        // The user agent shares "sp_local_cookie" with the cookie JSON under its own key.
        SharedPreferences sp = context.getSharedPreferences("sp_local_cookie",
                Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putString("user_agent", ua);
        edit.commit();
    }

    public static String getUserAgent(Context context) {
        SharedPreferences sp = context.getSharedPreferences("sp_local_cookie",
                Context.MODE_PRIVATE);
        // "" when no user agent has been stored.
        return sp.getString("user_agent", "");
    }

    /*cookie*/

    public static void setCookieJson(Context context, String json) {
        // A null or empty json is ignored, so the previous cookie JSON stays and there is no way
        // to clear it through this method.
        if (!TextUtils.isEmpty(json)) {
            SharedPreferences sp = context.getSharedPreferences("sp_local_cookie",
                    Context.MODE_PRIVATE);
            Editor edit = sp.edit();
            edit.putString("cookie_json", json);
            edit.commit();
        }
    }

    public static List<CommonAutoLoginManager.Cookie> getCookies(Context context) {
        SharedPreferences sp = context.getSharedPreferences("sp_local_cookie",
                Context.MODE_PRIVATE);
        String json = sp.getString("cookie_json", "");
        // Returns null, not an empty list, when nothing is stored; otherwise parsing is delegated
        // to CommonAutoLoginManager.parseCookieJson.
        if (TextUtils.isEmpty(json)) {
            return null;
        } else {
            return CommonAutoLoginManager.parseCookieJson(json);
        }
    }

    /*user login status*/

    public static void setUserLoginStatus(Context context, boolean isLogin) {
        // Only a setter exists here; the flag is stored under "is_user_login".
        SharedPreferences sp = context.getSharedPreferences("sp_user_login_status",
                Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putBoolean("is_user_login", isLogin);
        edit.commit();
    }

    public static void setTravelAgentCatalogOpenStatus(Context context, String status, String userID) {
        SharedPreferences sp = context.getSharedPreferences("sp_user_travel_agent_catalog_open_status",
                Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        // The status string is kept per user, with the userID appended after a trailing
        // underscore; the getter returns "" when it is unset.
        edit.putString("json_user_travel_agent_catalog_open_status_" + userID, status);
        edit.commit();
    }

    public static String getTravelAgentCatalogOpenStatus(Context context, String userID) {
        SharedPreferences sp = context.getSharedPreferences("sp_user_travel_agent_catalog_open_status",
                Context.MODE_PRIVATE);
        // Same key as the setter, so the userID passed must match exactly.
        return sp.getString("json_user_travel_agent_catalog_open_status_" + userID, "");
    }

    public static void setTravelAgentCatalogFirstTag(Context context, boolean isFirstTag, String userID) {
        SharedPreferences sp = context.getSharedPreferences("sp_user_travel_agent_catalog_open_status",
                Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        // This key has no underscore before the userID, e.g. "7" gives
        // "json_user_travel_agent_catalog_first_tag7".
        edit.putBoolean("json_user_travel_agent_catalog_first_tag" + userID, isFirstTag);
        edit.commit();
    }

    public static boolean isTravelAgentCatalogFirstTag(Context context, String userID) {
        SharedPreferences sp = context.getSharedPreferences("sp_user_travel_agent_catalog_open_status",
                Context.MODE_PRIVATE);
        // Defaults to true, so a user counts as first-time until false is stored.
        return sp.getBoolean("json_user_travel_agent_catalog_first_tag" + userID, true);
    }

    public static void setTravelAgentCatalogTip(Context context, String userID) {
        SharedPreferences sp = context.getSharedPreferences("sp_user_travel_agent_catalog_open_status",
                Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        // Can only set the tip flag to true; nothing in this class resets it.
        edit.putBoolean("is_user_travel_agent_catalog_tip" + userID, true);
        edit.commit();
    }

    public static boolean isTravelAgentCatalogTip(Context context, String userID) {
        SharedPreferences sp = context.getSharedPreferences("sp_user_travel_agent_catalog_open_status",
                Context.MODE_PRIVATE);
        // false until setTravelAgentCatalogTip has run for this userID.
        return sp.getBoolean("is_user_travel_agent_catalog_tip" + userID, false);
    }
}
