/*
 * Holds the stored identifier record: two text fields, the id in c and a timestamp in d. c parses
 * JSON keys ui, mc, mid and ts into a new record, and toString gives the JSON text that f_2
 * stores.
 */
package com.tencent.a.a.a.a;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：保存在磁盘的唯一ＩＤ
 */
public final class c_2 {

    String a = null;
    String b = null;
    /**
     * The default id "0" remains when the parsed JSON has no usable mid key.
     */
    String c = "0";
    long d = 0;

    /**
     * 功能：将json格式的String转换成对象
     */
    static c_2 c(String json) {
        c_2 mdInfo = new c_2();

        // Parsing happens only when h_2.d accepts the string; otherwise the all-default record is
        // returned, so this method never returns null.
        if (h_2.d(json)) {
            try {
                JSONObject jsonObj = new JSONObject(json);
                if (!jsonObj.isNull("ui")) {
                    mdInfo.a = jsonObj.getString("ui");
                }

                if (!jsonObj.isNull("mc")) {
                    mdInfo.b = jsonObj.getString("mc");
                }

                if (!jsonObj.isNull("mid")) {
                    mdInfo.c = jsonObj.getString("mid");
                }
                if (!jsonObj.isNull("ts")) {
                    mdInfo.d = jsonObj.getLong("ts");
                }
            } catch (JSONException e) {
                // On a malformed value, fields set before the failure are kept and the rest stay
                // at their defaults.
                Log.w("MID", e);
            }
        }

        return mdInfo;
    }

    /**
     * 功能：将对象转换成JSONObject
     */
    private JSONObject d() {
        JSONObject json = new JSONObject();
        try {
            h_2.a(json, "ui", this.a);
            h_2.a(json, "mc", this.b);
            h_2.a(json, "mid", this.c);
            // ts is always written, unlike the other three keys, which go through h_2.a.
            json.put("ts", this.d);
        } catch (JSONException e) {
            Log.w("MID", e);
        }
        return json;
    }

    public final String c() {
        return c;
    }

    @Override
    public final String toString() {
        return d().toString();
    }
}
