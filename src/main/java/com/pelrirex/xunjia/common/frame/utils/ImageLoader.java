package com.pelrirex.xunjia.common.frame.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.androidquery.AQuery;

/**
 * Loads pictures into image views (AQuery: memory and file cache), decodes local pictures, makes
 * pressed-state drawables and checks a photo's EXIF data.
 */
public class ImageLoader {

    private final AQuery aq;

    public ImageLoader(Context context) {
        this.aq = new AQuery(context);
    }

    /** The cached picture of an address, or null when it is not cached. */
    public Bitmap getBitmap(String url) {
        return aq.getCachedImage(url);
    }

    // ----- from the network -----

    /** Loads url into the view (cached), showing defaultRes while loading and on failure. */
    public static void display(Context c, String url, ImageView view, int defaultRes) {
        if (view == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            if (defaultRes != 0) {
                view.setImageResource(defaultRes);
            }
            return;
        }
        if (defaultRes != 0) {
            view.setImageResource(defaultRes);
        }
        new AQuery(c).id(view).image(url, true, true, 0, defaultRes);
    }

    public static void display(Context c, String url, ImageView view) { display(c, url, view, 0); }
    public static void displayImage(Context c, String url, ImageView view, int defaultRes) { display(c, url, view, defaultRes); }
    public static void displayImage(Context c, String url, ImageView view) { display(c, url, view, 0); }
    public static void load(Context c, String url, ImageView view, int defaultRes) { display(c, url, view, defaultRes); }
    public static void loadImage(Context c, String url, ImageView view, int defaultRes) { display(c, url, view, defaultRes); }
    public static void loadImage(Context c, String url, ImageView view) { display(c, url, view, 0); }
    public static void loadImageOrDefault(Context c, String url, ImageView view, int defaultRes) { display(c, url, view, defaultRes); }
    public static void displayCached(Context c, String url, ImageView view) { display(c, url, view, 0); }

    /** Loads url again from the network, past the caches. */
    public static void displayFresh(Context c, String url, ImageView view) {
        if (view != null && !TextUtils.isEmpty(url)) {
            new AQuery(c).id(view).image(url, false, false);
        }
    }

    /** Loads url into the image view with id ivId inside parent. */
    public static void display(View parent, String url, int ivId, int targetWidth, boolean cache, int defaultRes) {
        if (parent == null) {
            return;
        }
        ImageView view = (ImageView) parent.findViewById(ivId);
        if (view == null) {
            return;
        }
        if (defaultRes != 0) {
            view.setImageResource(defaultRes);
        }
        if (!TextUtils.isEmpty(url)) {
            new AQuery(parent).id(view).image(url, cache, cache, targetWidth, defaultRes);
        }
    }

    /** Fetches a picture (cached) and hands it to the callback on the main thread. */
    public static void loadImage(String url, final BitmapCallback callback) {
        Context c = AppUtils.getContext();
        if (c == null || TextUtils.isEmpty(url)) {
            return;
        }
        new AQuery(c).ajax(url, Bitmap.class, new com.androidquery.callback.AjaxCallback<Bitmap>() {
            @Override
            public void callback(String u, Bitmap bitmap, com.androidquery.callback.AjaxStatus status) {
                if (bitmap != null && callback != null) {
                    callback.onBitmapReady(bitmap);
                }
            }
        });
    }

    // ----- local files -----

    /** Shows a local picture scaled down to about width x height. */
    public static void loadImage(String path, ImageView view, int width, int height) {
        if (view == null || TextUtils.isEmpty(path)) {
            return;
        }
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        int sample = 1;
        while (o.outWidth / (sample * 2) >= width && o.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        o.inJustDecodeBounds = false;
        o.inSampleSize = sample;
        Bitmap b = BitmapFactory.decodeFile(path, o);
        if (b != null) {
            view.setImageBitmap(b);
        }
    }

    /** Shows a local picture, or defaultRes when it cannot be read; the callback hears the result. */
    public static void displayLocalImage(String path, ImageView view, int defaultRes, BitmapCallback callback) {
        Bitmap b = TextUtils.isEmpty(path) ? null : BitmapFactory.decodeFile(path);
        if (b != null) {
            view.setImageBitmap(b);
        } else if (defaultRes != 0) {
            view.setImageResource(defaultRes);
        }
        if (callback != null && b != null) {
            callback.onBitmapReady(b);
        }
    }

    // ----- drawables -----

    /** A drawable that shows pressedRes while pressed and normalRes otherwise. */
    public static StateListDrawable createSelector(Context c, int normalRes, int pressedRes) {
        StateListDrawable d = new StateListDrawable();
        Drawable pressed = c.getResources().getDrawable(pressedRes);
        Drawable normal = c.getResources().getDrawable(normalRes);
        d.addState(new int[]{android.R.attr.state_pressed}, pressed);
        d.addState(new int[]{android.R.attr.state_selected}, pressed);
        d.addState(new int[]{}, normal);
        return d;
    }

    public static StateListDrawable newSelector(Context c, int normalRes, int pressedRes) { return createSelector(c, normalRes, pressedRes); }

    // ----- photo checks -----

    /** A photo taken by a camera: it has a date, a camera model and a thumbnail in its EXIF data. */
    public static boolean isCameraPhoto(String dateTime, String model, boolean hasThumbnail) {
        return !TextUtils.isEmpty(dateTime) && !TextUtils.isEmpty(model) && hasThumbnail;
    }

    public static boolean isUploadable(String dateTime, String model, boolean hasThumbnail) {
        return isCameraPhoto(dateTime, model, hasThumbnail);
    }
}
