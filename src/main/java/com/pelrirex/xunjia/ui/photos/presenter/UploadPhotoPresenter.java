/*
 * Runs four photo requests (closest-city match, upload, edit and delete), each forwarding success
 * to its own view callback. Each request first stores its type argument in mType. dealError then
 * picks a message table by mType: 1 for city matching, 2 for upload, 3 for edit. Because mType is
 * shared, the most recent request decides how any error is read, including one from an earlier
 * request still running.
 */
package com.pelrirex.xunjia.ui.photos.presenter;

import android.app.Activity;

import com.pelrirex.api.dao.ErrorThrowable;
import com.pelrirex.api.manager.UploadImageManager;
import com.pelrirex.api.manager.model.PhotosInfo;
import com.pelrirex.api.manager.model.SceneryCity;
import com.pelrirex.api.manager.model.TypeConverInfo;
import com.pelrirex.basemodule.base.BasePresenter;
import com.pelrirex.basemodule.base.model.ISubscribeSuccess;
import com.pelrirex.xunjia.ui.photos.view.IUploadPhotoView;

public class UploadPhotoPresenter extends BasePresenter<IUploadPhotoView> {

    /**
     * Selects the error table in dealError. It starts at 0, and 0 or any value not handled below
     * leaves every message unchanged.
     */
    private int mType;

    public UploadPhotoPresenter(Activity context) {
        super(context);
    }

    @Override
    public void dealError(ErrorThrowable error) {
        // City matching: -3 no matching city, -1 missing coordinates, -2 bad coordinate format;
        // other codes keep their message.
        if (mType == 1) {
            switch (error.code) {
                case -3:
                    error.msg = "无法找到匹配的城市";
                    break;
                case -1:
                    error.msg = "经纬度参数缺失";
                    break;
                case -2:
                    error.msg = "经纬度格式错误";
                    break;
            }
        } else if (mType == 2) {
            // Upload: -12 and -18 share the not-original-image message; the rest cover resolution,
            // duplicate upload, space, tags, size, format and a missing scenic spot.
            switch (error.code) {
                case -11:
                    error.msg = "原图分辨率最少不能低于480*480 像素";
                    break;
                case -12:
                case -18:
                    error.msg = "不是原创图片";
                    break;
                case -13:
                    error.msg = "该图片已由其他云帆会员上传";
                    break;
                case -14:
                    error.msg = "相册空间不足";
                    break;
                case -15:
                    error.msg = "最多可填写3个标签，每个标签不超过6个字";
                    break;
                case -16:
                    error.msg = "图片请在10MB以内";
                    break;
                case -17:
                    error.msg = "请上传格式为JPG的图片";
                    break;
                case -20:
                    error.msg = "请填写拍摄景点";
                    break;
            }
        } else if (mType == 3) {
            // Edit: -4 tag limits, -3 name longer than 20, -2 target album missing, -1 uid or id
            // not sent.
            switch (error.code) {
                case -4:
                    error.msg = "最多可填写3个标签，每个标签不超过6个字";
                    break;
                case -3:
                    error.msg = "照片名字长度超过20";
                    break;
                case -2:
                    error.msg = "要转移的相册不存在";
                    break;
                case -1:
                    error.msg = "未传递uid或者id";
                    break;
            }
        }
    }

    /**
     * 根据经纬度获取该经纬度下的最近的旅行城市
     */
    public void ClosestScenertyCity(float lat, float lng, int type) {
        // Set before subscribing so an error from this request is read with the matching table.
        this.mType = type;
        addSubscribe(UploadImageManager.getInstance().matchClosestSceneryCity(lat, lng).subscribe(getSubscriber(new ISubscribeSuccess<SceneryCity>() {
            @Override
            public void onSuccess(SceneryCity data) {
                // The matched SceneryCity is passed to the view as it came.
                mView.success(data);
            }
        })));
    }

    /**
     * 上传图片
     */
    public void uploadPhoto(String access_token, String uid, String fileImage, String tags, String name, String albumId, String lat, String lng, int type) {
        // Stored first for the same reason as in ClosestScenertyCity.
        this.mType = type;
        addSubscribe(UploadImageManager.getInstance().uploadPhoto(access_token, uid, fileImage, tags, name, albumId, lat, lng)
                .subscribe(getSubscriber(new ISubscribeSuccess<PhotosInfo.Photo>() {
                    @Override
                    public void onSuccess(PhotosInfo.Photo data) {
                        // The uploaded photo returned by the server goes to the view.
                        mView.successUpload(data);
                    }
                })));
    }

    /**
     * 编辑图片
     */
    public void editPhoto(String access_token, String uid, String id, String tags, String name, String albumId, String lat, String lng, int type) {
        // Stored first so edit errors use the type 3 table when the caller passes 3.
        this.mType = type;
        addSubscribe(UploadImageManager.getInstance().editPhoto(access_token, uid, id, tags, name, albumId, lat, lng)
                .subscribe(getSubscriber(new ISubscribeSuccess<TypeConverInfo>() {
                    @Override
                    public void onSuccess(TypeConverInfo data) {
                        // The response body is not passed on; the view only learns that the edit
                        // succeeded.
                        mView.successEdit();
                    }
                })));
    }

    /**
     * 删除图片
     */
    public void deletePhoto(String access_token, String uid, int type) {
        // Stored first; no table handles a delete type, so its errors keep their messages unless a
        // listed type is passed.
        this.mType = type;
        addSubscribe(UploadImageManager.getInstance().deletePhoto(access_token, uid)
                .subscribe(getSubscriber(new ISubscribeSuccess<TypeConverInfo>() {
                    @Override
                    public void onSuccess(TypeConverInfo data) {
                        // As with edit, the response is dropped and only success is reported.
                        mView.SuccessDel();
                    }
                })));
    }
}
