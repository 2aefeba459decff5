/*
 * Keeps one shared instance that owns three storages keyed 1, 2 and 4. f reads the record from the
 * first storage, in order 1, 2, 4, whose id is accepted by h_2.e. b sets a new id and writes the
 * same record to every storage.
 */
package com.tencent.a.a.a.a;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 获取、存贮唯一标识符
 */
public final class g_2 {

    /**
     * Created by the first call of a(Context); contexts passed in later calls are ignored.
     */
    private static g_2 i = null;
    private Map<Integer, f_2> f = null;
    private int g = 0;
    private Context h = null;

    private c_2 a(List<Integer> order){
        c_2 info;
        if (order == null || order.size() < 0) {
            info = new c_2();
            return info;
        }
        f_2 storage = null;
        for (Integer id : order) {
            storage = f.get(id);
            if (storage != null) {
                info = storage.e();
                // A storage whose record fails h_2.e is skipped, so a bad copy in one place does
                // not hide a good one in a later place.
                if (info != null && h_2.e(info.c)) {
                    return info;
                }
            }
        }
        // No storage had an accepted id, so a fresh record with id "0" is returned.
        info = new c_2();
        return info;
    }

    private g_2(Context context) {
        h = context.getApplicationContext();
        f = new HashMap<Integer, f_2>(3);
        f.put(1, new e_2(context));
        f.put(2, new b_2(context));
        f.put(4, new d_2(context));
    }

    public static synchronized g_2 a(Context context) {
        if (null == i) {
            i = new g_2(context);
        }
        return i;
    }

    public final void b(String mid) {
        c_2 log = f();

        // Other fields come from the stored record; a and b are refilled only when h_2.d rejects
        // them, and the timestamp is always renewed.
        log.c = mid;
        if (!h_2.d(log.a)) {
            log.a = h_2.b(h);
        }
        if (!h_2.d(log.b)) {
            log.b = h_2.c(h);
        }

        log.d = System.currentTimeMillis();

        // HashMap order, so the write order across storages is not fixed; each f_2.a call skips a
        // storage whose a() is false.
        for (Map.Entry<Integer, f_2> item : f.entrySet()) {
            f_2 storage = item.getValue();
            storage.a(log);
        }
    }

    public final c_2 f() {
        List<Integer> order = new ArrayList<Integer>(Arrays.asList(1, 2, 4));
        return a(order);
    }
}
