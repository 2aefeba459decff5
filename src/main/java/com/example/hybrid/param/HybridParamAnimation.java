package com.example.hybrid.param;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * How a new web window comes in: "none" (load in place), "push" (from the right), "pop"
 * (from the left), "present" (from the bottom).
 */
public enum HybridParamAnimation {
    NONE("none"), PUSH("push"), POP("pop"), PRESENT("present");

    private final String value;

    HybridParamAnimation(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static HybridParamAnimation findByAbbr(String abbr) {
        for (HybridParamAnimation v : values()) {
            if (v.value.equalsIgnoreCase(abbr)) {
                return v;
            }
        }
        return PUSH;
    }

    public static class TypeDeserializer implements JsonDeserializer<HybridParamAnimation> {
        @Override
        public HybridParamAnimation deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            return findByAbbr(json.getAsString());
        }
    }
}
