package com.pelrirex.gdc.app;

import android.content.Context;
import android.text.TextUtils;

import com.pelrirex.gdc.service.SessionManager;

/**
 * What the receivables screens share with the hosting app: its context (set by the host when it
 * opens the screens) and whether the host handed over a user token (the "token" extra that
 * BaseReceivablesActivity stores as the session app key).
 */
public class AppHolder {
    public static Context context;

    public static String getString(int resId) {
        return context.getString(resId);
    }

    /** A host user is known: the requests can sign in with its token. */
    public static boolean isLoggedIn() {
        return hasToken();
    }

    public static boolean hasToken() {
        return !TextUtils.isEmpty(SessionManager.getInstance().getAppKey());
    }
}
