/*
 * Callback the reload button invokes, passing the state code of the error being retried.
 */
package com.pelrirex.gdc.ui.loading;

/**
 * 重新加载监听
 */
public interface ReloadListener {
    void onRetry(int state);
}
