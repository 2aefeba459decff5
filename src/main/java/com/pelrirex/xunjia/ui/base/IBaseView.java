/*
 * Loading view plus one argument-free success callback, as RegYouKeActivity implements it.
 */
package com.pelrirex.xunjia.ui.base;

import com.pelrirex.basemodule.base.model.ILoadingView;

public interface IBaseView extends ILoadingView {
    void success();
}
