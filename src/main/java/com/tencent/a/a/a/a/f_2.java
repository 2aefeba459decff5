/*
 * Base for one storage place of the record. Subclasses say whether they are usable and read or
 * write a raw string, while a and e serialize or parse around them, passing written text through
 * h_2.g and read text through h_2.f.
 */
package com.tencent.a.a.a.a;

import android.content.Context;

/**
 * 功能：读写唯一ＩＤ
 */
public abstract class f_2 {
    protected Context e = null;

    protected f_2(Context context) {
        this.e = context;
    }

    public final void a(c_2 log) {
        if (log != null) {
            String json = log.toString();
            if (a()) {
                b(h_2.g(json));
            }
        }
    }

    protected abstract boolean a();
    protected abstract void b(String str);
    protected abstract String b();

    public final c_2 e() {
        String str = null;
        if (a()) {
            str = b();
            str = h_2.f(str);
        }

        // Null when a() is false or the string is null after h_2.f; g_2 then tries the next
        // storage.
        return str != null ? c_2.c(str) : null;
    }
}
