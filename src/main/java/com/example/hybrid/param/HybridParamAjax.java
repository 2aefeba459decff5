package com.example.hybrid.param;

import org.json.JSONObject;

public class HybridParamAjax {

    public ACTION tagname = ACTION.GET;
    public String url;
    public JSONObject param;
    public String callback;

    public enum ACTION {
        GET("get"),
        POST("post");
        public String mValue;

        ACTION(String mValue) {
            this.mValue = mValue;
        }

        /**
         * Matching is exact and case-sensitive, and anything unknown or null falls back to GET, so
         * "POST" in capitals gives GET.
         */
        public static ACTION findByAbbr(String abbr) {

            for (ACTION v : values())
                if (v.mValue.equals(abbr))
                    return v;
            return GET;
        }
    }
}
