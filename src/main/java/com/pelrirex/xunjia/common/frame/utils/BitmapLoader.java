package com.pelrirex.xunjia.common.frame.utils;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Loads a picture from an address with the app's image loader; the callback gets the bitmap, or
 * null when the picture could not be loaded.
 */
public class BitmapLoader {

    public static void loadBitmap(String url, final BitmapCallback callback) {
        ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                callback.onBitmapReady(loadedImage);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                callback.onBitmapReady(null);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                callback.onBitmapReady(null);
            }
        });
    }
}
