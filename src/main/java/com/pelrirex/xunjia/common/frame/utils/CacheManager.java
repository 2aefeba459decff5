/*
 * Static aliases that forward to the inherited SerializableCache helpers: three read names go to
 * load, two write names go to save, and the checks go to exists or isLoadable. Each alias passes
 * its arguments through unchanged and returns the helper's result.
 */
package com.pelrirex.xunjia.common.frame.utils;

import android.content.Context;

import java.io.Serializable;

/**
 * Objects kept in the app's files (SerializableCache) under a cache name, under the names the
 * screens call.
 */
public class CacheManager extends SerializableCache {

    public static Serializable readObject(Context c, String name) { return load(c, name); }
    public static Serializable readCache(Context c, String name) { return load(c, name); }
    public static Serializable getCachedObject(Context c, String name) { return load(c, name); }

    public static boolean saveObject(Context c, Serializable obj, String name) { return save(c, obj, name); }
    public static boolean writeCache(Context c, Serializable obj, String name) { return save(c, obj, name); }

    /**
     * isCacheExists alone asks exists; the three checks below ask isLoadable instead, so choose
     * the name by which question is meant.
     */
    public static boolean isCacheExists(Context c, String name) { return exists(c, name); }
    public static boolean isCacheReadable(Context c, String name) { return isLoadable(c, name); }
    public static boolean isReadable(Context c, String name) { return isLoadable(c, name); }
    public static boolean hasCache(Context c, String name) { return isLoadable(c, name); }
}
