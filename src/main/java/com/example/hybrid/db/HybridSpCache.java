/*
 * Caches typed key-value settings in one SharedPreferences file behind a process-wide singleton,
 * with a soft-reference memory map in front of disk reads. init must run before any static getter
 * or setter, because getInstance throws otherwise. The first init fixes the context and file name
 * for the process lifetime. Writes update the map and then the editor, which is saved through
 * apply when available. Reads check the map first, then fall back to disk using the default
 * value's type, and cache only keys present on disk. Objects, lists, cookies and user info are
 * stored as Gson JSON strings.
 */
package com.example.hybrid.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.SoftReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * SP缓存类
 */

public class HybridSpCache {
    public final static String PREFS_KYE_PURCHASE = "url";
    public final static String TIME_COOKIE = "time_cookie";
    public final static String COOKIE = "cookie";
    public final static String SHARE_TOOL = "SHARE_TOOL";
    public final static String BACK_TOOL = "cancelGoback";
    private static final String TAG = HybridSpCache.class.getSimpleName();
    /**
     * Default file name, kept when init receives a null or blank name.
     */
    private String mPrefFileName = "cache_file";
    private Context mContext;
    /**
     * Declared volatile so that the double-checked locking in init publishes a fully built
     * instance.
     */
    private static volatile HybridSpCache INSTANCE;
    /**
     * Soft references let the collector drop cached values under memory pressure; get then reloads
     * them from disk.
     */
    private ConcurrentMap<String, SoftReference<Object>> mCache;

    private HybridSpCache(Context context, String prefFileName) {
        // Holding the application context keeps the singleton from retaining an Activity.
        this.mContext = context.getApplicationContext();
        this.mCache = new ConcurrentHashMap<String, SoftReference<Object>>();
        initData(prefFileName);
    }

    private void initData(String prefFileName) {
        if (prefFileName == null || prefFileName.trim().length() <= 0) {
            Log.d(TAG, "prefFileName is invalid , we will use default value ");
        } else {
            this.mPrefFileName = prefFileName;
        }
    }

    /**
     * Later calls return the existing instance and ignore both arguments, so a different prefName
     * passed after the first init has no effect.
     */
    public static HybridSpCache init(Context mContext, String prefName) {
        if (INSTANCE == null) {
            synchronized (HybridSpCache.class) {
                if (INSTANCE == null) {
                    INSTANCE = new HybridSpCache(mContext, prefName);
                }
            }
        }
        return INSTANCE;
    }

    public static HybridSpCache init(Context mContext) {
        return init(mContext, null);
    }

    private static HybridSpCache getInstance() {
        if (INSTANCE == null) {
            throw new NullPointerException(
                    "you show invoke HybridSpCache.init() before you use it ");
        }
        return INSTANCE;
    }

    public static HybridSpCache putInt(String key, int value) {
        return getInstance().put(key, value);
    }

    public static HybridSpCache putLong(String key, long value) {
        return getInstance().put(key, value);
    }

    public static HybridSpCache putString(String key, String value) {
        return getInstance().put(key, value);
    }

    public static HybridSpCache putBoolean(String key, boolean value) {
        return getInstance().put(key, value);
    }

    public static HybridSpCache putFloat(String key, float value) {
        return getInstance().put(key, value);
    }

    /**
     * A new Gson serializes each call, and a null value is stored as the string "null".
     */
    public static <T> HybridSpCache putObject(String key, T value) {
        Gson gson = new Gson();
        String obj = gson.toJson(value);
        return HybridSpCache.putString(key, obj);
    }

    public static <T> HybridSpCache putArrayList(String key, ArrayList<T> t) {
        Gson gson = new Gson();
        String obj = gson.toJson(t);
        return HybridSpCache.putString(key, obj);
    }

    /**
     * The cast unboxes whatever value was stored. A key stored with another type, for example a
     * String read through getInt, throws ClassCastException.
     */
    public static int getInt(String key, int value) {
        return (int) getInstance().get(key, value);
    }

    public static long getLong(String key, long value) {
        return (long) getInstance().get(key, value);
    }

    public static String getString(String key, String value) {
        return (String) getInstance().get(key, value);
    }

    public static boolean getBoolean(String key, boolean value) {
        return (boolean) getInstance().get(key, value);
    }

    public static float getFloat(String key, float value) {
        return (float) getInstance().get(key, value);
    }

    /**
     * t is the class of the stored elements, so they come back as that class. Nothing stored
     * yields null.
     */
    public static <T> ArrayList<T> getArrayList(String key, Class<T> t) {
        Gson gs = new Gson();
        String value = getString(key, "");
        return gs.fromJson(value, TypeToken.getParameterized(ArrayList.class, t).getType());
    }

    public static <T> T getObject(String key, Class<T> entity) {
        Gson gs = new Gson();
        String obj = getString(key, "");
        return gs.fromJson(obj, entity);
    }

    /**
     * Checks the live memory entry first, then the file, so a cleared soft reference falls through
     * to disk.
     */
    public boolean contains(String key) {
        SoftReference<Object> sr = mCache.get(key);
        if (sr != null && sr.get() != null) {
            return true;
        }
        SharedPreferences pre = getSharedPreferences();
        return pre.contains(key);
    }

    /**
     * Removes the key from both the memory map and the file. Like the other static accessors, it
     * requires a prior init.
     */
    public static HybridSpCache remove(String key) {
        return INSTANCE._remove(key);
    }

    private HybridSpCache _remove(String key) {
        mCache.remove(key);
        SharedPreferences pre = getSharedPreferences();
        SharedPreferences.Editor editor = pre.edit();
        editor.remove(key);
        SharedPreferencesCompat.apply(editor);
        return INSTANCE;
    }

    public static HybridSpCache clear() {
        return INSTANCE._clear();
    }

    /**
     * Empties every key in this preferences file, not only the keys written through this class.
     */
    private HybridSpCache _clear() {
        mCache.clear();
        SharedPreferences pre = getSharedPreferences();
        SharedPreferences.Editor editor = pre.edit();
        editor.clear();
        SharedPreferencesCompat.apply(editor);
        return INSTANCE;
    }

    /**
     * The map is updated before the disk write, so reads see the value at once. A null value
     * removes the key from the file, while the map holds an empty soft reference that get treats
     * as a miss. Types other than the five handled ones are saved through toString, so they read
     * back as a String.
     */
    private <T> HybridSpCache put(String key, T value) {
        mCache.put(key, new SoftReference<Object>(value));
        SharedPreferences pre = getSharedPreferences();
        SharedPreferences.Editor editor = pre.edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value == null) {
            editor.remove(key);
        } else {
            Log.d(TAG, "you may be put a invalid object :" + value);
            editor.putString(key, value.toString());
        }
        SharedPreferencesCompat.apply(editor);
        return INSTANCE;
    }

    /**
     * The default's runtime type picks the SharedPreferences getter. A null or String default
     * reads a string, and getInt(key, 5) passes Integer 5 and reads an int. Any other default type
     * returns null.
     */
    private Object readDisk(String key, Object defaultValue) {
        Log.e("TAG", "readDisk");
        SharedPreferences pre = getSharedPreferences();
        if (defaultValue == null || defaultValue instanceof String) {
            return pre.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return pre.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return pre.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return pre.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return pre.getLong(key, (Long) defaultValue);
        }
        Log.e(TAG,
                "you can not read object , which class is "
                        + defaultValue.getClass().getSimpleName());
        return null;
    }

    /**
     * Only a value stored on disk is cached, so an absent key returns each caller's own default.
     */
    private Object get(String key, Object defaultValue) {
        Object value = null;
        SoftReference<Object> sr = mCache.get(key);
        // A missing map entry and an entry the collector has cleared both go to disk.
        if (sr == null || (value = sr.get()) == null) {
            value = readDisk(key, defaultValue);
            if (getSharedPreferences().contains(key)) {
                mCache.put(key, new SoftReference<Object>(value));
            }
        }
        return value;
    }

    /**
     * Looks up Editor.apply once by reflection and uses it for asynchronous writes. If the lookup
     * failed or the call throws, commit writes synchronously instead.
     */
    private static class SharedPreferencesCompat {
        private static final Method sApplyMethod = findApplyMethod();

        private static Method findApplyMethod() {
            try {
                Class<?> cls = SharedPreferences.Editor.class;
                return cls.getMethod("apply");
            } catch (NoSuchMethodException e) {
            }

            return null;
        }

        public static void apply(SharedPreferences.Editor editor) {
            try {
                if (sApplyMethod != null) {
                    sApplyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
            // Reached only when apply is missing or failed, so each edit is still persisted.
            editor.commit();
        }
    }

    private SharedPreferences getSharedPreferences() {
        return mContext
                .getSharedPreferences(mPrefFileName, Context.MODE_PRIVATE);
    }

    /**
     * 存储用户相关的信息
     */
    public static HybridSpCache putUserInfo(HybridPublicData info) {
        // Shares the COOKIE key with putHybridCookie, so whichever of the two runs last replaces
        // the other's JSON.
        Gson gson = new Gson();
        String value = gson.toJson(info);
        return HybridSpCache.putString(COOKIE, value);
    }

    /**
     * 获取用户相关的信息
     */
    public static HybridPublicData getUserInfo() {
        // An absent key gives an empty string, which Gson turns into a null result.
        Gson gs = new Gson();
        String value = getString(COOKIE, "");
        return gs.fromJson(value, HybridPublicData.class);
    }

    /**
     * 获取缓存的 Cookie 列表
     */
    public static List<HybridCookie> getItemCookie() {
        // Accepts two stored shapes. Text containing "data" is read as a HybridResults wrapper and
        // its cookie list is returned; anything else is read as a bare HybridCookie array. An
        // absent or empty value gives a new empty list.
        String time_cookie = HybridSpCache.getString(TIME_COOKIE, "");
        if (!TextUtils.isEmpty(time_cookie)) {
            if (time_cookie.contains("data")) {
                HybridResults results = new Gson().fromJson(time_cookie, HybridResults.class);
                return results.getData().getCookies();
            } else {
                Type type = new TypeToken<ArrayList<HybridCookie>>() {
                }.getType();
                return new Gson().fromJson(time_cookie, type);
            }
        }
        return new ArrayList<>();
    }

    /**
     * 获取缓存的 url
     */
    public static String getUrl() {
        return getString(PREFS_KYE_PURCHASE, "");
    }

    /**
     * 是否分享
     */
    public static String getShareTool() {
        return getString(SHARE_TOOL, "");
    }

    /**
     * 获取 cancelGoback 配置
     */
    public static String getBackTool() {
        return getString(BACK_TOOL, "0");
    }

    /**
     * 存储登陆相关的信息
     */
    public static HybridSpCache putHybridCookie(HybridCookie cookie) {
        return HybridSpCache.putString(COOKIE, new Gson().toJson(cookie));
    }

    /**
     * 获取登陆相关的信息
     */
    public static HybridCookie getHybridCookie() {
        // Reads the same COOKIE JSON that putUserInfo may have written, parsed here as a
        // HybridCookie.
        String value = getString(COOKIE, "");
        return new Gson().fromJson(value, HybridCookie.class);
    }
}
