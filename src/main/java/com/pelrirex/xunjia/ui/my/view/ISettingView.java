/*
 * Loading view contract that receives an AppVersion result and builds its layout from a root view
 * and role.
 */
package com.pelrirex.xunjia.ui.my.view;

import android.view.View;

import com.pelrirex.api.manager.model.AppVersion;
import com.pelrirex.basemodule.base.model.ILoadingView;

public interface ISettingView extends ILoadingView {
    void success(AppVersion appVersion);

    void getLayoutForRole(View rootView,int role);
}
