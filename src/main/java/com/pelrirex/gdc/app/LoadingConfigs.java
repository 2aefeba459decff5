package com.pelrirex.gdc.app;

import com.pelrirex.gdc.R;
import com.pelrirex.gdc.ui.loading.ErrorInfo;
import com.pelrirex.gdc.ui.loading.LoadingConfig;

/**
 * The loading configurations by source. The state codes are those of ApiErrors.mapError: 65793 no
 * user / no network, 65796 connection failed, 65797 bad data; any other state gets the default.
 */
public class LoadingConfigs {

    public static LoadingConfig load(LoadingSource source) {
        LoadingConfig config = new LoadingConfig();
        config.putState(65793, new ErrorInfo(AppHolder.getString(R.string.no_network), R.color.gdc_error_text, true))
                .putState(65796, new ErrorInfo(AppHolder.getString(R.string.error_system_error), R.color.gdc_error_text, true))
                .putState(65797, new ErrorInfo(AppHolder.getString(R.string.error_system_error), R.color.gdc_error_text, false));
        return config;
    }

    public static ErrorInfo defaultErrorInfo() {
        return new ErrorInfo(AppHolder.getString(R.string.error_unknown), R.color.gdc_error_text, true);
    }
}
