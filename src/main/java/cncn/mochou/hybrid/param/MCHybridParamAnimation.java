package cncn.mochou.hybrid.param;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * How a new web window comes in: "none" (load in place), "push" (from the right), "pop"
 * (from the left), "present" (from the bottom).
 */
public enum MCHybridParamAnimation {
    NONE("none"), PUSH("push"), POP("pop"), PRESENT("present");

    private final String value;

    MCHybridParamAnimation(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static MCHybridParamAnimation findByAbbr(String abbr) {
        for (MCHybridParamAnimation v : values()) {
            if (v.value.equalsIgnoreCase(abbr)) {
                return v;
            }
        }
        return PUSH;
    }

    public static class TypeDeserializer implements JsonDeserializer<MCHybridParamAnimation> {
        @Override
        public MCHybridParamAnimation deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            return findByAbbr(json.getAsString());
        }
    }
}
