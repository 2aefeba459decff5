package com.pelrirex.xunjia.common.frame.utils.json;

/** The app's Gson (GsonHelper) under the name some screens import. */
public class JsonSerializer {

    private static JsonSerializer instance;

    public static synchronized JsonSerializer getInstance() {
        if (instance == null) {
            instance = new JsonSerializer();
        }
        return instance;
    }

    public String toJson(Object obj) {
        return GsonHelper.getInstance().toJson(obj);
    }
}
