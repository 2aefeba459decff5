/*
 * Keeps the logged-in user's identity and a few app-wide values in one private SharedPreferences
 * file, through static methods only. Uid and token pass through Encrypt.encryptDES on write and
 * decryptDES on read, while name, avatar and type are stored as plain strings. An empty uid on
 * write clears all five login keys, and getLoginUserInfo treats an empty stored uid as no
 * logged-in user. The version name and a last conversation time, in seconds and limited to the
 * device clock, live in the same file.
 */
package com.pelrirex.linechat.greendao;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pelrirex.linechat.greendao.db.UserInfo;
import com.pelrirex.linechat.util.Encrypt;

public class LocalPrefeDao {

    /**
     * 存储配置文件名称
     */
    public static final String SP_FILE_CONFIGURATION = "th_config";

    public static final String PREFS_SHARE_LOGIN_USER_UID = "share_uid";
    public static final String PREFS_SHARE_LOGIN_USER_TOKEN = "share_t";
    public static final String PREFS_SHARE_LOGIN_USER_TYPE = "share_type";
    public static final String PREFS_SHARE_LOGIN_USER_NAME = "share_name";
    public static final String PREFS_SHARE_LOGIN_USER_AVATAR= "share_avatar";

    /**存储当前版本最新聊天记录日期*/
    public static final String PREFS_CONVERSATION_DATE_NEW_LOCAL = "prefs_conversation_date_new_local";

    /**
     * 获取当前用户uid
     * @param context 上下文
     * @return 用户uid
     */
    public static String getLoginUid(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SP_FILE_CONFIGURATION, Context.MODE_PRIVATE);
        String uid;
        try {
            // Any failure while decrypting yields an empty uid instead of an exception, so callers
            // only need an isEmpty check.
            uid = Encrypt.decryptDES(preferences.getString(PREFS_SHARE_LOGIN_USER_UID, ""));
        } catch (Exception e) {
            uid = "";
        }
        return uid;
    }

    /**
     * 存储用户登录信息
     * @param context 上下文
     * @param uid 用户uid
     * @param token 用户token
     * @param userName 用户姓名
     * @param imgUrl 用户头像
     * @param type 用户类型
     */
    public static void setLoginRelate(Context context, String uid, String token, String userName, String imgUrl, int type) {
        SharedPreferences.Editor edt = context.getSharedPreferences(SP_FILE_CONFIGURATION, Context.MODE_PRIVATE).edit();

        // A non-empty uid stores the login; an empty one clears every login key, which acts as a
        // logout.
        if (!TextUtils.isEmpty(uid)) {
            edt.putString(PREFS_SHARE_LOGIN_USER_AVATAR, imgUrl);
            edt.putString(PREFS_SHARE_LOGIN_USER_TYPE, String.valueOf(type));
            edt.putString(PREFS_SHARE_LOGIN_USER_NAME, userName);

            // If encryption throws, uid and token are left unwritten while the avatar, type and
            // name put above still get committed.
            try {
                edt.putString(PREFS_SHARE_LOGIN_USER_UID, Encrypt.encryptDES(uid));
                edt.putString(PREFS_SHARE_LOGIN_USER_TOKEN, Encrypt.encryptDES(token));
            } catch (Exception e) {

            }
        } else {
            edt.putString(PREFS_SHARE_LOGIN_USER_UID, "");
            edt.putString(PREFS_SHARE_LOGIN_USER_TOKEN, "");
            edt.putString(PREFS_SHARE_LOGIN_USER_AVATAR, "");
            edt.putString(PREFS_SHARE_LOGIN_USER_TYPE, "");
            edt.putString(PREFS_SHARE_LOGIN_USER_NAME, "");
        }
        // commit writes synchronously and its boolean result is not checked.
        edt.commit();
    }

    /**
     * 获取当前登录用户信息
     * @param context 上下文
     * @return 用户信息
     */
    public static UserInfo getLoginUserInfo(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SP_FILE_CONFIGURATION, Context.MODE_PRIVATE);
        String uid = preferences.getString(PREFS_SHARE_LOGIN_USER_UID, "");
        // An empty stored uid is read as no logged-in user and gives null, not an empty UserInfo.
        if(TextUtils.isEmpty(uid)) {
            return null;
        }
        UserInfo info = new UserInfo();
        // A failure here leaves later fields unset: if the token cannot be decrypted, uid is set
        // but token, type, name and avatar are not, and the partial object is still returned.
        try {
            info.setUid(Encrypt.decryptDES(uid));
            info.setToken(Encrypt.decryptDES(preferences.getString(PREFS_SHARE_LOGIN_USER_TOKEN, "")));
            info.setType(preferences.getString(PREFS_SHARE_LOGIN_USER_TYPE, ""));
            info.setName(preferences.getString(PREFS_SHARE_LOGIN_USER_NAME, ""));
            info.setAvatar(preferences.getString(PREFS_SHARE_LOGIN_USER_AVATAR, ""));
        } catch (Throwable t) {

        }
        return info;
    }

    /**
     * 获取当前版本号名称
     * @return 当前版本号
     */
    public static String getAppCurrentVersionName(Context context) {
        return context.getSharedPreferences(SP_FILE_CONFIGURATION, Context.MODE_PRIVATE).getString("ver_name", "");
    }

    /**
     * 设置最新版本号
     * @param verCode 版本号
     * @param verName 版本名称
     */
    public static void setAppCurrentVersion(Context context, String verName, int verCode) {
        SharedPreferences.Editor edt = context.getSharedPreferences(SP_FILE_CONFIGURATION, Context.MODE_PRIVATE).edit();
        // The version code is stored but only the name is read back by getAppCurrentVersionName.
        edt.putInt("ver_code", verCode);
        edt.putString("ver_name", verName);
        edt.commit();
    }

    public static String getConversationDateNewLocal(Context context) {
        return context.getSharedPreferences(SP_FILE_CONFIGURATION, Context.MODE_PRIVATE).getString(PREFS_CONVERSATION_DATE_NEW_LOCAL, "");
    }

    /**
     * 存储当前所有最新的一条数据的时间
     * @param newDate 最近的一条数据的时间
     */
    public static void setConversationDateNewLocal(Context context, String newDate) {
        long newDateLong;
        try {
            // The value is whole seconds; a null or non-numeric string falls back to the device
            // time in seconds.
            newDateLong = Long.parseLong(newDate);
        } catch (Exception e) {
            newDateLong = System.currentTimeMillis() / 1000L;
        }
        // 会话时间比本地时间晚15秒以上时，使用本地时间
        long localTime = System.currentTimeMillis() / 1000L;
        // A time more than 15 seconds ahead of the device clock is replaced by the clock: with a
        // clock of 1000, "1020" is stored as 1000 while "1010" is kept.
        if(newDateLong > localTime + 15) {
            newDateLong = localTime;
        }

        SharedPreferences.Editor edt = context.getSharedPreferences(SP_FILE_CONFIGURATION, Context.MODE_PRIVATE).edit();
        edt.putString(PREFS_CONVERSATION_DATE_NEW_LOCAL, "" + newDateLong);
        edt.commit();
    }
}
