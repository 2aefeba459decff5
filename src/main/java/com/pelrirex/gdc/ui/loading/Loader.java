/*
 * Contract for loading indicators: turn loading on or off over a root view, query that state, show
 * a result state and register a retry callback.
 */
package com.pelrirex.gdc.ui.loading;

import android.view.ViewGroup;

/**
 * 加载器接口
 */
public interface Loader {

    void setLoading(ViewGroup root, boolean loading);

    boolean isLoading();

    void showState(int state);

    void setRetryListener(ReloadListener listener);
}
