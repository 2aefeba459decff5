/*
 * Keeps one Android Context in a static field and resolves string resources by name through it;
 * getString returns null until setContext runs.
 */
package com.landicorp.mpos.reader.model;

import android.content.Context;

public class MPosContext {

    private static Context mContext;

    public static void setContext(Context context) {
        mContext = context;
    }

    public static Context getContext() {
        return mContext;
    }

    public static String getString(String tag) {
        if (mContext == null)
            return null;
        int i = mContext.getResources().getIdentifier(tag, "string", mContext.getPackageName());
        // Zero means no string resource has that name.
        if (i == 0)
            return null;
        return mContext.getString(i);
    }
}
