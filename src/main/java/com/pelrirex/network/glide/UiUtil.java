/*
 * Static helpers that load images from a URL through Glide: into an ImageView with placeholder and
 * error images, into a bitmap callback target, or into Glide's download cache as a file. The
 * shortest setImage overload uses the launcher icon as both the placeholder and the error image.
 */
package com.pelrirex.network.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.pelrirex.network.R;

import java.io.File;
import java.util.concurrent.ExecutionException;

public class UiUtil {
    private static final int IMAGE_LOADING_RES = R.mipmap.ic_launcher;
    private static final int IMAGE_ERROR_RES = R.mipmap.ic_launcher;

    public static void setImage(Context context, ImageView imageView, String url) {
        setImage(context, imageView, url, IMAGE_LOADING_RES, IMAGE_ERROR_RES);
    }

    public static void setImage(Context context, ImageView imageView, String url, int loadingResource, int errorResource) {
        // DiskCacheStrategy.ALL keeps both the downloaded source and the resized result on disk,
        // so later loads of the same URL can skip the network.
        Glide.with(context).load(url).placeholder(loadingResource).diskCacheStrategy(DiskCacheStrategy.ALL).error(errorResource).into(imageView);
    }

    public static void setCamera(Context context, ImageView imageView, String url, int loadingResource, int errorResource) {
        // With NONE and the memory cache skipped, nothing is cached, so a changed file at the
        // same URL is reloaded each time.
        Glide.with(context).load(url).placeholder(loadingResource).centerCrop().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).error(errorResource).into(imageView);
    }

    public static void setImage(Context context, String url, SimpleTarget<Bitmap> target) {
        Glide.with(context).load(url).asBitmap().into(target);
    }

    public static void downloadFile(Context context, String url, int width, int height) {
        FutureTarget<File> future = Glide.with(context).load(url).downloadOnly(width, height);
        try {
            // get() blocks the calling thread until the download finishes. The File it returns is
            // not used, so only Glide's cached copy remains, and any failure is only printed.
            File file = future.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }

}
