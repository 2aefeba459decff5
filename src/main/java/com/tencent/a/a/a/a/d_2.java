/*
 * Stores the serialized record as one string in the app's default SharedPreferences, under the key
 * returned by h_2.f(""). Because a() always returns true, f_2 always reads and writes through this
 * storage.
 */
package com.tencent.a.a.a.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * 功能：将唯一ＩＤ保存到sharedPreference中
 */
final class d_2 extends f_2 {

    public d_2(Context context) {
        super(context);
    }

    @Override
    protected final boolean a() {
        return true;
    }


    @Override
    protected final String b() {
        synchronized (this) {
            Log.i("MID", "read mid from sharedPreferences");
            // Returns null when nothing has been stored under the key yet.
            return PreferenceManager.getDefaultSharedPreferences(e).getString(h_2.f(""), null);
        }
    }


    @Override
    protected final void b(String mid) {
        synchronized (this) {
            Log.i("MID", "write mid to sharedPreferences");
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(e).edit();
            editor.putString(h_2.f(""), mid);
            // commit writes synchronously, so the value is saved before the lock is released.
            editor.commit();
        }
    }

}
