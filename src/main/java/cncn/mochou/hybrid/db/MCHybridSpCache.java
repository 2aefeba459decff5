/*
 * Caches key-value settings in two levels: a map of soft references in memory in front of a
 * private SharedPreferences file. A single instance is built by init, and the static accessors all
 * work through it. Writes update memory and then the file, while reads try memory first and fall
 * back to the file, refilling memory only when the key exists on disk. Objects, lists, cookies and
 * tokens are stored as Gson JSON strings and parsed back by class, and disk writes go through
 * SharedPreferencesCompat.
 */
package cncn.mochou.hybrid.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import cncn.mochou.hybrid.utils.MCHybridActivityManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.SoftReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * SharedPreferences存储的缓存策略，使用内存缓存和SharedPreferences存储
 * 使用方法和SharePreference一样
 *
 */
@SuppressWarnings("unused")
public class MCHybridSpCache {
    private static final String TAG = MCHybridSpCache.class.getSimpleName();
    private Context mContext;
    /**
     * Used as the file name whenever init receives a null or blank name.
     */
    private String mPrefFileName = "cache_file";
    /**
     * The garbage collector may clear soft references under memory pressure; get then treats the
     * entry as missing and reloads it from disk.
     */
    private ConcurrentMap<String, SoftReference<Object>> mCache;
    /**
     * volatile so that the double-checked locking in init publishes a fully built instance to
     * other threads.
     */
    private static volatile MCHybridSpCache INSTANCE = null;

    public static final String SHARE_TOOL = "SHARE_TOOL";
    public static final String COOKIE = "cookie";
    /**
     * hybrid
     */
    public final static String HYBRIDTOKEN = "HYBRIDTOKEN";
    /* 推广url */
    public static final String PREFS_KYE_PURCHASE = "url";

    /**
     * 是否返回工具
     */

    public static final String BACK_TOOL = "cancelGoback";

    /**
     * 初始化Cache,建议在你的Application里调用
     *
     * @param context
     * @param prefFileName Preference文件名称，为空时使用默认名称cache_file
     */
    private MCHybridSpCache(Context context, String prefFileName) {
        // 注意不要传递一个activity对象到这里
        mContext = context.getApplicationContext();
        mCache = new ConcurrentHashMap<>();
        initData(prefFileName);
    }

    /**
     * The first call wins: later calls return the same instance and ignore their context and file
     * name. For example, init(ctx, "a") followed by init(ctx, "b") keeps using file a.
     */
    public static MCHybridSpCache init(Context context, String prefFileName) {
        if (INSTANCE == null) {
            synchronized (MCHybridSpCache.class) {
                if (INSTANCE == null) {
                    INSTANCE = new MCHybridSpCache(context, prefFileName);
                }
            }
        }
        return INSTANCE;
    }

    public static MCHybridSpCache init(Context context) {
        return init(context, null);
    }

    /**
     * Every typed static accessor goes through here, so using one before init throws
     * NullPointerException.
     */
    private static MCHybridSpCache getInstance() {
        if (INSTANCE == null) {
            throw new NullPointerException("you show invoke MCHybridSpCache.init() before you use it ");
        }
        return INSTANCE;
    }

    public static MCHybridSpCache putInt(String key, int value) {
        return getInstance().put(key, value);
    }

    public static MCHybridSpCache putLong(String key, long value) {
        return getInstance().put(key, value);
    }

    public static MCHybridSpCache putString(String key, String value) {
        return getInstance().put(key, value);
    }

    public static MCHybridSpCache putBoolean(String key, boolean value) {
        return getInstance().put(key, value);
    }

    public static MCHybridSpCache putFloat(String key, float value) {
        return getInstance().put(key, value);
    }

    /**
     * The value is serialized to JSON and stored as a plain string; read it back with getObject
     * and the matching class.
     */
    public static <T> MCHybridSpCache putObject(String key, T value) {
        return putString(key, new Gson().toJson(value));
    }

    public static <T> MCHybridSpCache putArrayList(String key, ArrayList<T> value) {
        return putString(key, new Gson().toJson(value));
    }

    /**
     * The default's type picks the SharedPreferences getter in readDisk, and the cast unboxes the
     * result. If memory or disk holds another type under the key, the cast fails with
     * ClassCastException; for example, putString("k", "1") followed by getInt("k", 0).
     */
    public static int getInt(String key, int defaultValue) {
        return (int) getInstance().get(key, defaultValue);
    }

    public static long getLong(String key, long defaultValue) {
        return (long) getInstance().get(key, defaultValue);
    }

    public static String getString(String key, String defaultValue) {
        return (String) getInstance().get(key, defaultValue);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return (boolean) getInstance().get(key, defaultValue);
    }

    public static float getFloat(String key, float defaultValue) {
        return (float) getInstance().get(key, defaultValue);
    }

    /**
     * elementType is the class of the stored elements, so they come back as that class. An absent
     * key yields null, since Gson parses "" as null.
     */
    public static <T> ArrayList<T> getArrayList(String key, Class<T> elementType) {
        return new Gson().fromJson(getString(key, ""), TypeToken.getParameterized(ArrayList.class, elementType).getType());
    }

    /**
     * As with getArrayList, an absent key reads as "" and parses to null.
     */
    public static <T> T getObject(String key,Class<T> classType) {
        return new Gson().fromJson(getString(key, ""), classType);
    }

    public static MCHybridSpCache remove(String key) {
        return INSTANCE._remove(key);
    }

    public static MCHybridSpCache clear() {
        return INSTANCE._clear();
    }

    public static MCHybridSpCache putHybridCookie(MCHybridCookie cookie) {
        return putString(COOKIE, new Gson().toJson(cookie));
    }

    /**
     * Returns null when no cookie has been stored under COOKIE.
     */
    public static MCHybridCookie getHybridCookie() {
        return getObject(COOKIE,MCHybridCookie.class);
    }
    public static String getUrl() {
        return getString(PREFS_KYE_PURCHASE,"");
    }

    public static String getShareTool() {
        return getString(SHARE_TOOL,"");
    }

    /**
     * An absent key reads as "0".
     */
    public static String getBackTool() {
        return getString(BACK_TOOL,"0");
    }

    public static MCHybridSpCache putHybridToken(MCHybridToken token) {
        return putString(HYBRIDTOKEN, new Gson().toJson(token));
    }

    public static MCHybridToken getHybridToken() {
        return getObject(HYBRIDTOKEN,MCHybridToken.class);
    }

    /**
     * A name that is null or empty after trimming, such as "  ", keeps the default cache_file.
     */
    private void initData(String prefFileName) {
        if (prefFileName == null || prefFileName.trim().length() <= 0) {
            Log.d(TAG, "prefFileName is invalid , we will use default value ");
        }
        else {
            mPrefFileName = prefFileName;
        }
    }
    /**
     * 缓存是否存在
     *
     * @param key
     * @return true:缓存存在
     */
    public boolean contains(String key) {
        // True when memory holds a live value or the file has the key, even if the soft reference
        // was cleared.
        SoftReference<Object> obj = mCache.get(key);
        return (obj != null && obj.get() != null) || getSharedPreferences().contains(key);
    }


    /**
     * Memory is cleared first, so a get running at the same time falls through to disk until the
     * removal is written.
     */
    private MCHybridSpCache _remove(String key) {
        // 从内存中移除
        mCache.remove(key);

        // 从sp中移除
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.remove(key);
        SharedPreferencesCompat.apply(editor);
        return INSTANCE;
    }

    /**
     * Besides wiping both levels, this resets the URL held by MCHybridActivityManager to "".
     */
    private MCHybridSpCache _clear() {
        // 从内存中清除所有字段
        mCache.clear();

        // 清空sp
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.clear();
        MCHybridActivityManager.getInstance().setMUrl("");
        SharedPreferencesCompat.apply(editor);
        return INSTANCE;
    }

    /**
     * Memory is updated before the editor is written. A null value removes the key from disk,
     * while memory keeps a reference to null, which get treats as missing. Any type not listed is
     * stored by its toString as a string.
     */
    private <T> MCHybridSpCache put(String key, T value) {
        mCache.put(key, new SoftReference<>((Object) value));
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        }
        else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        }
        else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        }
        else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        }
        else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        }
        else if (value == null) {
            editor.remove(key);
        }
        else {
            Log.d(TAG, "you may be put a invalid object :" + value);
            editor.putString(key, value.toString());
        }
        SharedPreferencesCompat.apply(editor);
        return INSTANCE;
    }

    /**
     * The default's runtime type decides which getter runs and what type comes back. For any other
     * type the method logs and returns null.
     */
    private Object readDisk(String key, Object defaultValue) {
        Log.e("TAG", "readDisk");
        SharedPreferences sp = getSharedPreferences();
        if (defaultValue instanceof String) {
            return sp.getString(key, (String) defaultValue);
        }
        else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        }
        else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        }
        else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        }

        Log.e(TAG, "you can not read object , which class is " + defaultValue.getClass().getSimpleName());
        return null;
    }

    // 读取内存中，如果为null，则去SharedPreferences中查询并写入内存
    private Object get(String key, Object defaultValue) {
        SoftReference<Object> obj = mCache.get(key);
        // A missing or cleared entry is reloaded from disk. Only a value stored on disk is cached,
        // so an absent key returns each caller's own default.
        Object value = obj == null ? null : obj.get();
        if (value == null) {
            value = readDisk(key, defaultValue);
            // Only a value that really exists on disk is cached, so an absent key keeps returning
            // each caller's own default instead of the first default ever used.
            if (getSharedPreferences().contains(key)) {
                mCache.put(key, new SoftReference<>(value));
            }
        }
        return value;
    }

    private SharedPreferences getSharedPreferences() {
        return mContext.getSharedPreferences(mPrefFileName, Context.MODE_PRIVATE);
    }

    private static class SharedPreferencesCompat {
        /**
         * Resolved once when the class loads; null when Editor has no apply method, which sends
         * every write to commit.
         */
        private static final Method sApplyMethod = findApplyMethod();

        private static Method findApplyMethod() {
            Method applyMethod = null;
            try {
                Class cls = SharedPreferences.Editor.class;
                applyMethod = cls.getMethod("apply");
            }
            catch (NoSuchMethodException e) {
                // 方法不存在，忽略异常
            }
            return applyMethod;
        }

        /**
         * apply writes to disk asynchronously. If the method is missing or reflection fails,
         * commit writes synchronously instead, so every edit is still saved.
         */
        public static void apply(SharedPreferences.Editor editor) {
            try {
                if (sApplyMethod != null) {
                    sApplyMethod.invoke(editor);
                    return;
                }
            }
            catch (IllegalArgumentException ignored) {
            }
            catch (IllegalAccessException ignored) {
            }
            catch (InvocationTargetException ignored) {
            }
            editor.commit();
        }
    }
}
