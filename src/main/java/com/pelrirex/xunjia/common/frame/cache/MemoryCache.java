package com.pelrirex.xunjia.common.frame.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * Objects kept in memory for the running process; dropped when the system is low on memory.
 */
public class MemoryCache {
    private static final Map<String, Object> ENTRIES = new HashMap<String, Object>();

    public static synchronized void clear() {
        ENTRIES.clear();
    }
}
