package com.pelrirex.xunjia.util;

import android.content.Context;
import android.net.Uri;

import com.pelrirex.xunjia.common.mine.photoupload.entites.PhotoItem;

/** The older screens' (v1) ImageLoader: the program's, plus the photo that the camera has just taken. */
public class ImageLoader extends com.pelrirex.xunjia.common.frame.utils.ImageLoader {

    public interface PhotoLoadCallback {
        void onPhotoLoaded(PhotoItem photo);
    }

    private ImageLoader(Context context) {
        super(context);
    }

    /** The photo written by the last AppUtils.openCamera, handed to the callback (nothing when none was taken). */
    public static void loadLatestPhoto(Context context, PhotoLoadCallback callback) {
        Uri uri = AppUtils.cameraPhotoUri;
        if (uri == null) {
            return;
        }
        PhotoItem photo = new PhotoItem();
        photo.path = uri.getPath();
        photo.show_path = photo.path;
        photo.date_add = System.currentTimeMillis();
        callback.onPhotoLoaded(photo);
    }
}
