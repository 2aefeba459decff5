/*
 * Loading view contract with one callback that receives a Smrz result.
 */
package com.pelrirex.xunjia.ui.my.view;

import com.pelrirex.api.manager.model.Smrz;
import com.pelrirex.basemodule.base.model.ILoadingView;

public interface ISmrzView extends ILoadingView {
    void success(Smrz contactInfo);
}
