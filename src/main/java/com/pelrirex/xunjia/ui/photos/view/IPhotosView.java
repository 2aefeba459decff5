/*
 * Receives loaded PhotosInfo data, alongside the inherited loading-view callbacks.
 */
package com.pelrirex.xunjia.ui.photos.view;

import com.pelrirex.api.manager.model.PhotosInfo;
import com.pelrirex.basemodule.base.model.ILoadingView;

public interface IPhotosView extends ILoadingView {

    void success(PhotosInfo info);

}
