/*
 * Defines a view contract that extends ILoadingView with one callback taking a PlatEnum value.
 */
package com.pelrirex.xunjia.ui.launch.view;

import com.pelrirex.basemodule.base.model.ILoadingView;
import com.pelrirex.xunjia.ui.launch.PlatEnum;

public interface ILaunchView extends ILoadingView {

    void callBackToken(PlatEnum platEnum);

}
