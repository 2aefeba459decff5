package com.pelrirex.xunjia.common.data.lang;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The languages a guide can speak, by the code the server keeps (the same pairs as the language
 * picker, MultiselectActivity: 1 普通话, 2 英语, 5 粤语, 3 日语, 6 韩语, 7 泰语, 4 小语种).
 */
public final class LanguageCodes {
    public static final Map<String, String> LANGUAGE_NAMES;

    static {
        Map<String, String> m = new LinkedHashMap<String, String>();
        m.put("1", "普通话");
        m.put("2", "英语");
        m.put("5", "粤语");
        m.put("3", "日语");
        m.put("6", "韩语");
        m.put("7", "泰语");
        m.put("4", "小语种");
        LANGUAGE_NAMES = Collections.unmodifiableMap(m);
    }

    private LanguageCodes() {
    }
}
