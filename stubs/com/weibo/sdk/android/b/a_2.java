// Stand-in for the old Sina Weibo SDK v2 (obfuscated b.a_2): keeps the user's access token in the app's preferences.
package com.weibo.sdk.android.b;

import android.content.Context;

public class a_2 {
    private static final String PREFS = "com_weibo_sdk_android";

    /** The stored access token ("" when the user never signed in to Weibo). */
    public static String a(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("access_token", "");
    }
}
