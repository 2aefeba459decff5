/*
 * Loading view whose success callback carries a string, such as the JSON that WebBasePresenter
 * builds.
 */
package com.pelrirex.xunjia.ui.base;

import com.pelrirex.basemodule.base.model.ILoadingView;

public interface IWebBaseView extends ILoadingView {
    void success(String para);
}
