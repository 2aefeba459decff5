package com.example.hybrid.param;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public enum HybridParamType {
    H5("h5"),
    NATIVE("native");

    public String mValue;

    HybridParamType(String value) {
        this.mValue = value;
    }

    /**
     * Returns null, not a default, for an unknown or null abbreviation; matching is exact and
     * case-sensitive.
     */
    public static HybridParamType findByAbbr(String abbr) {

        for (HybridParamType v : values())
            if (v.mValue.equals(abbr))
                return v;
        return null;
    }

    public static class TypeDeserializer implements JsonDeserializer<HybridParamType> {

        @Override
        public HybridParamType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            // An unrecognised string yields null rather than an exception, so the target field
            // ends up null.
            String abbr = json.getAsString();

            return HybridParamType.findByAbbr(abbr);
        }
    }
}
