/*
 * Loading settings for one source: a background resource for the loading page, plus error info
 * keyed by state code.
 */
package com.pelrirex.gdc.ui.loading;

import java.util.HashMap;

/**
 * 加载配置类
 *
 */
public class LoadingConfig {

    public int defaultState;
    public HashMap<Integer, ErrorInfo> states = new HashMap<>();

    /**
     * Overwrites any entry already stored for the state, and returns this for chaining.
     */
    public LoadingConfig putState(int state, ErrorInfo errorInfo) {
        states.put(state, errorInfo);

        return this;
    }

    /**
     * Returns null for a state never put; ConfigLoader then falls back to its default.
     */
    public ErrorInfo getState(int state) {
        return states.get(state);
    }
}
