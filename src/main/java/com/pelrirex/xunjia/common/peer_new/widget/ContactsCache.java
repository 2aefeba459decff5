/*
 * Wraps SerializableCache so each value is saved with an absolute expiry time, in a file named
 * from a fixed prefix plus the key. put stores now plus the given seconds; get returns null for a
 * missing file or a foreign type, and deletes the file once that time has passed.
 */
package com.pelrirex.xunjia.common.peer_new.widget;

import android.content.Context;

import com.pelrirex.xunjia.common.frame.utils.SerializableCache;

import java.io.Serializable;

/**
 * A small cache for the peer tab: a value is kept (in a private file, through SerializableCache)
 * for the given number of seconds; get returns null once it has expired.
 */
public class ContactsCache {
    private static final String PREFIX = "contacts_cache_";
    private static ContactsCache instance;
    private final Context context;

    private ContactsCache(Context context) {
        // Keeps the application context when there is one, so the singleton does not hold on to an
        // activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized ContactsCache getInstance(Context context) {
        if (instance == null) instance = new ContactsCache(context);
        return instance;
    }

    public void put(String key, Serializable value, int seconds) {
        // Seconds are widened by 1000L before multiplying, so 3,000,000 seconds gives
        // 3,000,000,000 ms instead of overflowing int.
        SerializableCache.save(context, new Entry(value, System.currentTimeMillis() + seconds * 1000L), PREFIX + key);
    }

    public Object get(String key) {
        Serializable s = SerializableCache.load(context, PREFIX + key);
        if (!(s instanceof Entry)) return null;
        Entry e = (Entry) s;
        if (System.currentTimeMillis() > e.expireAt) {
            context.deleteFile(PREFIX + key);
            return null;
        }
        return e.value;
    }

    private static final class Entry implements Serializable {
        private static final long serialVersionUID = 1L;
        final Serializable value;
        final long expireAt;

        Entry(Serializable value, long expireAt) {
            this.value = value;
            this.expireAt = expireAt;
        }
    }
}
