package com.pelrirex.xunjia.common.frame.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.pelrirex.xunjia.common.frame.data.prefs.UserStore;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.UserSession;

/**
 * The offline database (offline.db: cached contacts, profiles, photos, messages, notices, login
 * names) of the logged-in user, and the login flag that goes with it.
 */
public class OfflineMsgDbHelper extends OfflineDB {

    private static OfflineMsgDbHelper instance;

    public OfflineMsgDbHelper(Context context) {
        super(context);
    }

    public static synchronized OfflineMsgDbHelper getInstance(Context ctx) {
        if (instance == null) {
            instance = new OfflineMsgDbHelper(ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx);
        }
        return instance;
    }

    /** The notice table also keeps the notices' two class columns. */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        addColumn(db, "offline_notice_msg", "class1");
        addColumn(db, "offline_notice_msg", "class2");
    }

    private static void addColumn(SQLiteDatabase db, String table, String column) {
        try {
            db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + " TEXT");
        } catch (Exception e) {
            // the column is there already
        }
    }

    /** Whether a user is logged in (the stored login flag). */
    public static boolean isLoggedIn() {
        Context c = AppUtils.getContext();
        return c != null && UserStore.getLoginState(c);
    }

    /** Logs the user out: the login flag, the stored user and the session user go. */
    public static void logout() {
        Context c = AppUtils.getContext();
        if (c != null) {
            UserStore.setLoginState(c, false);
            UserStore.saveUser(c, null);
        }
        UserSession.setUser(null);
    }
}
