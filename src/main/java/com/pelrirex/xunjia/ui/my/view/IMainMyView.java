/*
 * Loading view contract that lays out a root view for an integer role.
 */
package com.pelrirex.xunjia.ui.my.view;

import android.view.View;

import com.pelrirex.basemodule.base.model.ILoadingView;

public interface IMainMyView extends ILoadingView {

    void getLayoutForRole(View rootView,int role);
}
