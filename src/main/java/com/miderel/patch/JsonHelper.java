/*
 * Provides a singleton holding one configured Gson. fromJson turns a JsonSyntaxException into a
 * null result after printing its stack trace, while toJson rethrows it wrapped in a checked
 * Exception.
 */
package com.miderel.patch;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public class JsonHelper {

    private Gson gson;

    /**
     * Loaded on the first getInstance call; JVM class initialization makes sure the instance is
     * created only once, even across threads.
     */
    private static class Holder {
        public static final JsonHelper INSTANCE = new JsonHelper();
    }

    private JsonHelper() {
        gson = new GsonBuilder().
                a().
                b().create();
    }

    public static JsonHelper getInstance() {
        return Holder.INSTANCE;
    }

    public <T> T fromJson(Class<T> clazz, String json) {
        T value = null;
        try {
            value = gson.fromJson(json, clazz);
        } catch (JsonSyntaxException tJE) {
            tJE.printStackTrace();
        }
        return value;
    }

    public <T> String toJson(T value) throws Exception {
        try {
            return gson.toJson(value);
        } catch (JsonSyntaxException tJE) {
            tJE.printStackTrace();
            throw new Exception(tJE);
        }

    }

}
