/*
 * Loading view contract whose one extra callback delivers a CertsData result.
 */
package com.pelrirex.xunjia.ui.my.view;

import com.pelrirex.api.manager.model.CertsData;
import com.pelrirex.basemodule.base.model.ILoadingView;

public interface ICertInfoView extends ILoadingView {

    void success(CertsData data);
}
