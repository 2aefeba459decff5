/*
 * Loads one page of photos from an album and passes the result to the view's success callback.
 * dealError replaces the message of known negative error codes, -6 through -1, with user-facing
 * Chinese text. Any other code keeps the message it came with.
 */
package com.pelrirex.xunjia.ui.photos.presenter;

import android.app.Activity;

import com.pelrirex.api.dao.ErrorThrowable;
import com.pelrirex.api.manager.UploadImageManager;
import com.pelrirex.api.manager.model.PhotosInfo;
import com.pelrirex.basemodule.base.BasePresenter;
import com.pelrirex.basemodule.base.model.ISubscribeSuccess;
import com.pelrirex.xunjia.ui.photos.view.IPhotosView;

public class PhotosPresenter extends BasePresenter<IPhotosView> {

    public PhotosPresenter(Activity context) {
        super(context);
    }

    @Override
    public void dealError(ErrorThrowable throwable) {
        // Mapping: -6 needs real-name verification, -5 empty list, -4 album missing, -3 no album
        // permission, -2 bad type, -1 user missing.
        switch (throwable.code) {
            case -6:
                throwable.msg = "请实名认证来启用随手拍相册";
                break;
            case -5:
                throwable.msg = "相册列表为空";
                break;
            case -4:
                throwable.msg = "访问的相册不存在";
                break;
            case -3:
                throwable.msg = "无相册权限";
                break;
            case -2:
                throwable.msg = "type错误";
                break;
            case -1:
                throwable.msg = "用户不存在";
                break;
        }
    }

    /**
     * The subscription is handed to addSubscribe; on success the whole PhotosInfo goes to
     * mView.success.
     */
    public void getPhotos(int pageSize, int pageIndex, int albumId) {
        addSubscribe(UploadImageManager.getInstance().getPhotosList(pageSize, pageIndex, albumId).subscribe(getSubscriber(new ISubscribeSuccess<PhotosInfo>() {
            @Override
            public void onSuccess(PhotosInfo data) {
                mView.success(data);
            }
        })));
    }
}
