/*
 * Uploads images and manages a user's photo album (listing, adding, editing and deleting photos),
 * and finds the nearest scenery city for a coordinate, all as RxJava Observables over DataManager.
 * Every request except matchClosestSceneryCity carries the current user's uid from UserManager, so
 * a user must be available before those calls. File uploads build multipart RequestBody maps and
 * check only that the file exists; the other calls first check connectivity and send plain maps.
 * The last fetched photo list is kept in memory and in user preferences under PHOTOSINFO, read
 * back lazily by getPhotosInfo and wiped by clearCache.
 */
package com.pelrirex.api.manager;

import android.text.TextUtils;

import com.pelrirex.api.DataManager;
import com.pelrirex.api.dao.ErrorThrowable;
import com.pelrirex.api.exception.NoNetWorkException;
import com.pelrirex.api.manager.model.PhotosInfo;
import com.pelrirex.api.manager.model.SceneryCity;
import com.pelrirex.api.manager.model.TypeConverInfo;
import com.pelrirex.api.manager.model.UploadImageInfo;
import com.pelrirex.network.utils.AppContext;
import com.pelrirex.network.utils.SPHelp;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Observable;
import rx.functions.Func1;

/**
 * 图片上传
 */
public class UploadImageManager extends WithClearBaseManager {

    private static final String TAG = "UploadImageManager";
    private static volatile UploadImageManager instance;
    private static final String PHOTOSINFO = "PHOTOSINFO";

    /**
     * Lazily creates the shared instance with double-checked locking on the volatile field.
     */
    public static UploadImageManager getInstance() {
        if (instance == null) {
            synchronized (UploadImageManager.class) {
                if (instance == null) {
                    instance = new UploadImageManager();
                }
            }
        }
        return instance;
    }

    /**
     * @param filePath 图片路径
     * @param imgName  图片名称
     */
    public Observable<UploadImageInfo> postUploadImage(String filePath, String imgName) {
        File file = new File(filePath);
        // Only the file's existence is checked here, not connectivity; a missing file yields
        // ErrorThrowable with code -1 before any body is built.
        if (!file.exists())
            return Observable.error(new ErrorThrowable(-1, "图片不存在"));
        // The file is sent as image/png whatever its real format.
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/png"), file);
        Map<String, RequestBody> params = new HashMap<>();
        // The key embeds a quoted filename clause, so the part name itself carries filename
        // icon.png for every upload regardless of filePath.
        params.put("data\"; filename=\"icon.png", requestBody);   // 图片
        // Text parts are created with no media type.
        params.put("imgName", RequestBody.create(null, imgName));
        params.put("uid", RequestBody.create(null, UserManager.getInstance().getUser().uid));

        return DataManager.postUploadImage(params)
                .flatMap(new Func1<UploadImageInfo, Observable<UploadImageInfo>>() {
                    @Override
                    public Observable<UploadImageInfo> call(UploadImageInfo data) {
                        return Observable.just(data);
                    }
                });
    }

    /**
     * 获取美照list
     */
    public Observable<PhotosInfo> getPhotosList(int albumID, int page, int pageSize) {
        if (!AppContext.isNetworkAvailable())
            return Observable.error(new NoNetWorkException());
        Map<String, String> map = new HashMap<>();
        // tuid is the current user, so the list is always the caller's own album.
        map.put("tuid", UserManager.getInstance().getUser().uid);
        map.put("albumID", albumID + "");
        map.put("page", page + "");
        map.put("pageSize", pageSize + "");
        return DataManager.getPhotosList(map)
                .flatMap(new Func1<PhotosInfo, Observable<PhotosInfo>>() {
                    @Override
                    public Observable<PhotosInfo> call(PhotosInfo data) {
                        // Caches the page in memory and as JSON in user preferences, so
                        // getPhotosInfo returns the most recently fetched page even after a
                        // restart. Each call overwrites the cache, so page 2 replaces page 1.
                        setPhotosInfo(data);
                        SPHelp.setUserParam(PHOTOSINFO,new Gson().toJson(data));
                        return Observable.just(data);
                    }
                });
    }

    /**
     * 上传美照
     *
     * @param photoURI  美照图片路径
     * @param albumID   相册ID
     * @param name      照片名字
     * @param share     是否共享
     * @param photoType 照片类型
     * @param city      城市的id
     * @param scenery   景点的id
     * @param tags      标签
     */
    public Observable<PhotosInfo.Photo> uploadPhoto(String photoURI, String name, String albumID, String share, String photoType, String city, String scenery, String tags) {
        File file = new File(photoURI);
        // As in postUploadImage, the file's existence is the only precondition checked.
        if (!file.exists())
            return Observable.error(new ErrorThrowable(-1, "图片不存在"));
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/png"), file);
        Map<String, RequestBody> params = new HashMap<>();
        params.put("data\"; filename=\"icon.png", requestBody);
        params.put("albumID", RequestBody.create(null, albumID));
        params.put("name", RequestBody.create(null, name));
        params.put("share", RequestBody.create(null, share));
        params.put("photoType", RequestBody.create(null, photoType));
        params.put("city", RequestBody.create(null, city));
        params.put("scenery", RequestBody.create(null, scenery));
        params.put("tags", RequestBody.create(null, tags));
        // The owner id goes under tuid here, whereas postUploadImage sends it under uid.
        params.put("tuid", RequestBody.create(null, UserManager.getInstance().getUser().uid));

        return DataManager.uploadPhoto(params)
                .flatMap(new Func1<PhotosInfo.Photo, Observable<PhotosInfo.Photo>>() {
                    @Override
                    public Observable<PhotosInfo.Photo> call(PhotosInfo.Photo data) {
                        return Observable.just(data);
                    }
                });
    }

    /**
     * 编辑美照
     */
    public Observable<TypeConverInfo> editPhoto(String photoID, String albumID, String name, String share, String photoType, String city, String scenery, String tags) {
        if (!AppContext.isNetworkAvailable())
            return Observable.error(new NoNetWorkException());
        // All eight fields are put into the map on every edit.
        Map<String, String> map = new HashMap<>();
        map.put("id", photoID);
        map.put("tuid", UserManager.getInstance().getUser().uid);
        map.put("albumID", albumID);
        map.put("name", name);
        map.put("share", share);
        map.put("photoType", photoType);
        map.put("city", city);
        map.put("scenery", scenery);
        map.put("tags", tags);
        return DataManager.editPhoto(map)
                .flatMap(new Func1<TypeConverInfo, Observable<TypeConverInfo>>() {
                    @Override
                    public Observable<TypeConverInfo> call(TypeConverInfo data) {
                        return Observable.just(data);
                    }
                });
    }

    /**
     * 删除美照
     */
    public Observable<TypeConverInfo> deletePhoto(String photoID, String albumID) {
        if (!AppContext.isNetworkAvailable())
            return Observable.error(new NoNetWorkException());
        Map<String, String> map = new HashMap<>();
        map.put("id", photoID);
        map.put("tuid", UserManager.getInstance().getUser().uid);
        map.put("albumID", albumID);
        return DataManager.deletePhoto(map)
                .flatMap(new Func1<TypeConverInfo, Observable<TypeConverInfo>>() {
                    @Override
                    public Observable<TypeConverInfo> call(TypeConverInfo data) {
                        return Observable.just(data);
                    }
                });
    }

    /**
     * 匹配最近城市
     */
    public Observable<SceneryCity> matchClosestSceneryCity(float latitude,float longitude) {
        if (!AppContext.isNetworkAvailable())
            return Observable.error(new NoNetWorkException());
        // The coordinates travel as Float values under the keys latitude and lontitude.
        Map<String,Float> map = new HashMap<>();
        map.put("latitude",latitude);
        map.put("lontitude",longitude);
        return DataManager.matchClosestSceneryCity(map)
                .flatMap(new Func1<SceneryCity, Observable<SceneryCity>>() {
                    @Override
                    public Observable<SceneryCity> call(SceneryCity data) {
                        return Observable.just(data);
                    }
                });
    }


    /**
     * The last photo list page from getPhotosList or from preferences; null when neither exists.
     */
    private PhotosInfo photosInfo;

    public PhotosInfo getPhotosInfo() {
        // Preferences are read only while the field is null, so after setPhotosInfo the stored
        // JSON is not consulted.
        if(photosInfo == null){
            String json  = (String) SPHelp.getUserParam(PHOTOSINFO,"");
            if(!TextUtils.isEmpty(json)){
                photosInfo = new Gson().fromJson(json,PhotosInfo.class);
            }
        }
        return photosInfo;
    }

    /**
     * Updates memory only; preferences are written by getPhotosList, not here.
     */
    public void setPhotosInfo(PhotosInfo photosInfo) {
        this.photosInfo = photosInfo;
    }

    @Override
    void clearCache() {
        photosInfo = null;
        // Writing "" makes the isEmpty check in getPhotosInfo treat the list as absent.
        SPHelp.setUserParam(PHOTOSINFO,"");
    }
}
