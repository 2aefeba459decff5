/*
 * View callbacks for a loaded SceneryCity, an uploaded PhotosInfo.Photo, and completion signals
 * for edit and delete, alongside inherited loading callbacks.
 */
package com.pelrirex.xunjia.ui.photos.view;

import com.pelrirex.api.manager.model.PhotosInfo;
import com.pelrirex.api.manager.model.SceneryCity;
import com.pelrirex.basemodule.base.model.ILoadingView;

public interface IUploadPhotoView extends ILoadingView {

    void success(SceneryCity info);

    void successUpload(PhotosInfo.Photo info);

    void successEdit();

    void SuccessDel();
}
