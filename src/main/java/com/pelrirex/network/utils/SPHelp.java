/*
 * Both files are opened through AppContext's context, so that context must be available first. set
 * picks the editor call by the value's runtime type and saves with apply, which returns before the
 * write reaches disk. get picks the getter by the default's type, so a key must be read with the
 * same type it was written with.
 */
package com.pelrirex.network.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Typed key-value settings: app-wide ones and the signed-in user's ones (two preference files).
 * The default value's type says which type is read; it is returned when the key is absent. Values
 * other than strings and numbers are stored as JSON.
 */
public class SPHelp {
    private static final String APP_FILE = "cncn_app_param";
    private static final String USER_FILE = "cncn_user_param";

    public static void setAppParam(String key, Object value) {
        set(APP_FILE, key, value);
    }

    public static Object getAppParam(String key, Object defaultValue) {
        return get(APP_FILE, key, defaultValue);
    }

    public static void setUserParam(String key, Object value) {
        set(USER_FILE, key, value);
    }

    public static Object getUserParam(String key, Object defaultValue) {
        return get(USER_FILE, key, defaultValue);
    }

    private static SharedPreferences prefs(String file) {
        return AppContext.getContext().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    private static void set(String file, String key, Object value) {
        SharedPreferences.Editor editor = prefs(file).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value == null) {
            // Null removes the key, so a later get returns the default.
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else {
            // other objects are kept as their JSON text
            editor.putString(key, new Gson().toJson(value));
        }
        editor.apply();
    }

    private static Object get(String file, String key, Object defaultValue) {
        SharedPreferences sp = prefs(file);
        // A default of another type than was stored, say an Integer for a saved Long, makes
        // SharedPreferences throw ClassCastException.
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        // Any other default is read with getString using the default's toString, so an object
        // saved as JSON comes back as its JSON text, not the object. A null default gives null
        // when the key is absent.
        return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
    }
}
