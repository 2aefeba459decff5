/*
 * Declares callbacks for requesting certificate status and reporting the error view and loading
 * state.
 */
package com.pelrirex.xunjia.ui.my.cert.activity;

import android.view.View;

public interface CertStateListener {
    /**
     * 获取认证状态
     */
    void getCertsState();

    /**
     * 获取ErrorView
     *
     * @return errorView
     */
    View getErrorView();

    /**
     * 数据加载的状态
     */
    int getLoadingDataOnlineStatus();
}
