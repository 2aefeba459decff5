/*
 * PageLoader whose appearance comes from a LoadingConfig, loaded once for its LoadingSource at
 * construction.
 */
package com.pelrirex.gdc.ui.loading;

import android.content.Context;
import android.view.ViewGroup;

import com.pelrirex.gdc.app.LoadingConfigs;
import com.pelrirex.gdc.app.LoadingSource;

/**
 * 可配置的加载者
 *
 */
public class ConfigLoader extends PageLoader {

    private LoadingSource source;
    LoadingConfig config;

    public ConfigLoader(Context context, LoadingSource source) {
        super(context);

        this.source = source;

        config = LoadingConfigs.load(source);
    }

    @Override
    public void setLoading(ViewGroup root, boolean loading) {
        super.setLoading(root, loading);
        // defaultState is used as a background resource id; zero keeps the page's own background.
        if (loading && config.defaultState != 0) {
            getViewHolder().setBackgroundRes(config.defaultState);
        }
    }


    @Override
    public void showState(int state) {
        super.showState(state);

        // The holder exists only after setLoading(root, true) has run once, so showState must
        // follow such a call.
        LoadingViewHolder viewHolder = getViewHolder();

        ErrorInfo errorInfo = config.getState(state);
        if (errorInfo == null) {
            // A state with no configured entry falls back to the shared default error info.
            errorInfo = LoadingConfigs.defaultErrorInfo();
        }
        viewHolder.showError(state, errorInfo);
    }


}
