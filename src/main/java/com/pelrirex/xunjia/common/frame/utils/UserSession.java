package com.pelrirex.xunjia.common.frame.utils;

import android.content.Context;

import com.pelrirex.xunjia.common.account.User;
import com.pelrirex.xunjia.common.frame.data.prefs.UserStore;

import java.io.File;

/**
 * The running session: the logged-in user (null when nobody is logged in), the server time offset
 * ("interval", "-158" while unknown, "date" when the device date is off), and the app's state.
 * The user is the same object under each of the names the screens read.
 */
public class UserSession {

    public static User user;
    public static User userInfo;
    public static User currentUser;
    public static User UserInfo;
    public static User loginUser;
    public static User info;
    public static User UserInfo2;

    /** The server time offset in seconds as text ("-158" while unknown), under each name read. */
    public static String interval = "-158";
    public static String timeOffset = "-158";
    public static String serverTimeOffset = "-158";
    public static String timeDiff = "-158";
    public static String token = "-158";
    public static String state = "-158";
    public static String status = "-158";
    public static String mode = "-158";
    public static String loginState = "-158";
    public static String sessionStatus = "-158";
    public static String errorCode = "-158";
    public static String lastErrorCode = "-158";

    /** The same value under the name the login reads: "-158" until the server has handed it out. */
    public static String session = "-158";

    public static boolean appVisible = false;
    public static boolean isAppOpen = false;
    public static int pageState = 100;
    public static int currentPageId = 100;
    public static boolean needRefresh = false;
    public static boolean contactsUpdated = false;

    public static String cacheDir = "xunjia/cache";
    public static String downloadDir = "";
    public static String imageDir = "";
    public static String photoCacheDir = "";
    public static String apkFileName = "xunjia.apk";

    /** Reads the stored session and sets the app's folders. */
    public static void init(Context context) {
        AppUtils.init(context);
        UserStore.init(context);
        File files = context.getExternalFilesDir(null);
        if (files == null) {
            files = context.getFilesDir();
        }
        downloadDir = new File(files, "download").getAbsolutePath() + File.separator;
        new File(downloadDir).mkdirs();
        imageDir = new File(files, "images").getAbsolutePath();
        photoCacheDir = new File(files, "photos").getAbsolutePath();
        String stored = UserStore.getInterval(context);
        if (stored != null && !"-158".equals(stored)) {
            setInterval(stored);
        }
    }

    /** Sets the logged-in user (null logs out). */
    public static void setUser(User u) {
        user = u;
        userInfo = u;
        currentUser = u;
        UserInfo = u;
        loginUser = u;
        info = u;
        UserInfo2 = u;
        AppConfig.setCurrentUser(u);
    }

    public static void setUserInfo(User u) {
        setUser(u);
    }

    /** The server time offset; every name of it follows. */
    public static void setInterval(String value) {
        interval = value;
        timeOffset = value;
        serverTimeOffset = value;
        timeDiff = value;
        token = value;
        state = value;
        status = value;
        mode = value;
        loginState = value;
        sessionStatus = value;
        errorCode = value;
        lastErrorCode = value;
        session = value;
    }

    /** The login's name for the time offset. */
    public static void setSession(String value) {
        setInterval(value);
    }

    public static void saveSession(String value) {
        setSession(value);
    }
}
