/*
 * Image helpers in three groups: bitmap work (JPEG encoding, rounded corners, cropping to the
 * centre third), loaders that put remote or local images into views, and EXIF copying. The loaders
 * use two libraries. Universal Image Loader is used through its shared singleton. With AQuery, the
 * BitmapAjaxCallback subclasses here post-process each downloaded bitmap with roundBitmap or
 * cropRoundBitmap before setting it on the view. Local-file loaders first read only the bounds and
 * feed calculateInSampleSize into the decode options. Some helpers clear the singleton's caches,
 * which affects every image cached through it.
 */
package com.pelrirex.xunjia.common.frame.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelrirex.xunjia.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 图片处理相关
 */
public class ImageUtils2 {
    /** 将图片压缩为JPEG字节数组 */
    public static byte[] toJpegBytes(Bitmap bitmap) {
        // Returns null for a null bitmap; otherwise it encodes at quality 100 into memory, so the
        // array can be large for big images.
        byte[] data = null;
        if (bitmap != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            data = bos.toByteArray();
        }
        return data;
    }

    /**
     * 获取圆角图片
     */
    public static Bitmap roundBitmap(Bitmap bitmap, float pixels) {

        // The output matches the source size and has an alpha channel, so the cut-off corners can
        // stay transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect =
                new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Starts fully transparent, then paints an opaque rounded rectangle as a mask; pixels is
        // the corner radius on both axes.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, pixels, pixels, paint);

        // SRC_IN keeps the source only where the mask is opaque, so everything outside the rounded
        // rectangle stays transparent. A null source throws earlier, at getWidth.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * 获取裁切后的圆角图片
     */
    public static Bitmap cropRoundBitmap(Bitmap bitmap, float pixels) {

        // Shows a region one third of the source's size, starting one third in, on a blank
        // bitmap. For a 300x300 source, that is 100x100 starting at (100,100).
        Bitmap output =
                Bitmap.createBitmap(bitmap.getWidth() / 3,
                        bitmap.getHeight() / 3, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        // Integer division: for a 301-wide source the region runs from x 100 to 200 and the output
        // is 100 wide, so the region always fits the output.
        final Rect rect =
                new Rect(bitmap.getWidth() / 3, bitmap.getHeight() / 3,
                        bitmap.getWidth() / 3 * 2, bitmap.getHeight() / 3 * 2);
        final RectF rectF = new RectF(rect);
        // Shifts drawing so the region's top-left corner lands at the output origin; the mask and
        // the source are drawn at source coordinates and end up inside the small bitmap.
        canvas.translate(-(bitmap.getWidth() / 3), -(bitmap.getHeight() / 3));

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, pixels, pixels, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * Chooses a decode sample size from the bounds that a bounds-only decode wrote into options,
     * returning the smaller of the two rounded ratios. For example, a 3000 high by 4000 wide image
     * requested at 800x600 gives 5 and 5, so 5; a 2000 by 1000 image requested at 500x500 gives 4
     * and 2, so 2.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
            int reqWidth, int reqHeight) {
        // 原图片的高宽
        final int height = options.outHeight;
        final int width = options.outWidth;
        int size = 1;

        // 实际高宽大于需求高宽时
        if (height > reqHeight || width > reqWidth) {

            // Float division followed by rounding to the nearest integer, e.g. 3000/600 = 5.0
            // gives 5, and 1000/600 ≈ 1.67 gives 2.
            final int heightScale = Math.round((float) height / (float) reqHeight);
            final int widthScale = Math.round((float) width / (float) reqWidth);
            size = heightScale;

            // Rounding can give 0: a 2000 high by 100 wide image requested at 400x400 has
            // heightScale 5 and widthScale 0, so 0 is returned, which BitmapFactory treats like 1.
            if (heightScale >= widthScale){
                size = widthScale;
            }
        }

        return size;
    }

    /**
     * 显示本地图片
     */
    public static void displayLocalImage(String path, ImageView imgView, int maxWidth, int maxHeight){

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions without allocating pixels, so the sample size
        // can be chosen before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight);
        CommUtil.logDebug("ImgUtils", "options.inSampleSize = " + options.inSampleSize);
        // Switched back so that the loader decodes real pixels with these options.
        options.inJustDecodeBounds = false;

        com.nostra13.universalimageloader.core.DisplayImageOptions displayRoundOptions =
                new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().cacheInMemory(true)
                        .cacheOnDisk(true)
                        .decodingOptions(options)
                        .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY_STRETCHED)
                        .considerExifParams(true).build();
        com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        // Clears the whole memory and disk cache of the shared loader on every call, so this file
        // is always decoded afresh and every other cached image must be fetched again.
        imageLoader.clearMemoryCache();
        imageLoader.clearDiskCache();
        imageLoader.displayImage("file://" + path, imgView, displayRoundOptions);
    }

    /**
     * 显示圆角图标
     */
    public static void displayImage(final com.androidquery.AQuery imgLoader,
            final View imgView, final ViewGroup parent,
            final String iconUrl, final int index, final int defaultBackground,final int defLoading,
            final boolean isRound) {
        // Forwards defaultBackground as the view id and uses ic_personal as the error image.
        displayRoundedImage(imgLoader, imgView, parent, iconUrl, index, defaultBackground, defLoading, R.drawable.ic_personal,
                isRound);
    }

    /**
     * 显示圆角图片
     */
    public static void displayRoundedImage(
            final com.androidquery.AQuery imgLoader,
            final View imgView,
            final ViewGroup parent,
            final String imgUrl,
            final int index,
            final int maxWidth,
            final int defLoading,
            int defErrorImg,
            final boolean isRound) {
        // 初始加载圆形图标默认资源
        final com.androidquery.AQuery imgLoader_sub = imgLoader.recycle(imgView);
        // The bitmap cached for the defErrorImg resource becomes the preset shown while imgUrl
        // loads.
        final Bitmap defRoundedImgBp = imgLoader_sub.getCachedImage(defErrorImg);
        com.androidquery.callback.BitmapAjaxCallback displayRoundOptions = new com.androidquery.callback.BitmapAjaxCallback() {
            @Override
            protected void callback(String imgUrl, ImageView imageView, Bitmap loadedBitmap, com.androidquery.callback.AjaxStatus recycle) {
                // Applies an 8 px corner radius when isRound; otherwise the downloaded bitmap is
                // shown unchanged.
                if (isRound) {
                    // 创建圆角矩形图标（source：原图，target：效果图）
                    Bitmap roundImgBp = roundBitmap(loadedBitmap, 8);
                    imageView.setImageBitmap(roundImgBp);
                } else {
                    imageView.setImageBitmap(loadedBitmap);
                }

            }

        };
        displayRoundOptions.preset(defRoundedImgBp);
        displayRoundOptions.animation(-2);
        // maxWidth is passed to id(), so it selects the target view by resource id; the request
        // enables memory and file caching and falls back to defErrorImg.
        final com.androidquery.AQuery sub_imgLoader = imgLoader_sub.id(maxWidth);
        sub_imgLoader.image(imgUrl, true, true, 0, defErrorImg, displayRoundOptions);
    }

    /**
     * 显示裁切后的圆角图片
     */
    public static void displayCroppedImage(
            final com.androidquery.AQuery imgLoader,
            final View imgView,
            final ViewGroup parent,
            final String imgUrl,
            final int index,
            final int maxWidth,
            final int defLoading,
            int defErrorImg,
            final boolean isRound) {
        // 初始加载圆形图标默认资源
        final com.androidquery.AQuery imgLoader_sub = imgLoader.recycle(imgView);
        final Bitmap defRoundedImgBp = imgLoader_sub.getCachedImage(defErrorImg);
        com.androidquery.callback.BitmapAjaxCallback displayRoundOptions = new com.androidquery.callback.BitmapAjaxCallback() {
            @Override
            protected void callback(String imgUrl, ImageView imageView, Bitmap loadedBitmap, com.androidquery.callback.AjaxStatus recycle) {
                // When isRound, the view gets only the rounded centre third of the download (see
                // cropRoundBitmap); otherwise it gets the full image.
                if (isRound) {
                    // 创建圆角矩形图标（source：原图，target：效果图）
                    Bitmap roundImgBp = cropRoundBitmap(loadedBitmap, 8);
                    imageView.setImageBitmap(roundImgBp);
                } else {
                    imageView.setImageBitmap(loadedBitmap);
                }

            }

        };
        displayRoundOptions.preset(defRoundedImgBp);
        displayRoundOptions.animation(-2);
        // As in displayRoundedImage, maxWidth selects the view by id.
        final com.androidquery.AQuery sub_imgLoader = imgLoader_sub.id(maxWidth);
        sub_imgLoader.image(imgUrl, true, true, 0, defErrorImg, displayRoundOptions);
    }

    /**
     *头像等更大圆角的图片显示
     */
    public static void displayLargeRoundedImage(final com.androidquery.AQuery imgLoader,
            final View imgView,
            final ViewGroup parent,
            final String imgUrl,
            final int index,
            final int maxWidth,
            final boolean isRound,
            final int defErrorImg,
            final int defLoading,
            final Bitmap errorBmp){
        // Here the preset is the caller's errorBmp, defErrorImg selects the view by id, and
        // ic_personal is the fallback resource.
        final com.androidquery.AQuery imgLoader_sub = imgLoader.recycle(imgView);
        com.androidquery.callback.BitmapAjaxCallback displayRoundOptions = new com.androidquery.callback.BitmapAjaxCallback() {
            @Override
            protected void callback(String imgUrl, ImageView imageView, Bitmap loadedBitmap, com.androidquery.callback.AjaxStatus recycle) {
                // 创建圆角矩形图标（source：原图，target：效果图）
                Bitmap roundImgBp = roundBitmap(loadedBitmap, 15);
                imageView.setImageBitmap(roundImgBp);

            }

        };
        displayRoundOptions.preset(errorBmp);
        displayRoundOptions.animation(-2);
        final com.androidquery.AQuery sub_imgLoader = imgLoader_sub.id(defErrorImg);
        sub_imgLoader.image(imgUrl, true, true, 0, R.drawable.ic_personal,  displayRoundOptions);
    }

    /**
     * 预加载图片
     */
    public static void preloadImage(Activity activity,
            final String imgurl,
            ImageView imgView,
            int defLoadImg) {
        CommUtil.logDebug("ImgUtils",
                "setImageIconAnsyCachePre imgurl = "
                        + imgurl);
        // defLoadImg is shown while loading, for an empty URI and on failure; the caches are kept.
        com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions =
                new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().cacheInMemory(true)
                        .cacheOnDisk(true)
                        .showImageOnLoading(defLoadImg)
                        .showImageForEmptyUri(defLoadImg)
                        .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY_STRETCHED)
                        .showImageOnFail(defLoadImg)
                        .considerExifParams(true).build();
        com.nostra13.universalimageloader.core.ImageLoader imgLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        // resume() undoes any earlier pause() of the shared loader, so this request is not held
        // back.
        imgLoader.resume();
        imgLoader.displayImage(imgurl, imgView, displayOptions);
    }

    /**
     * 显示本地缩略图
     */
    public static void displayLocalThumbnail(String path, ImageView imgView, int maxWidth, com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener listener){
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Sampling always targets 60x60; maxWidth is used below as the drawable for the loading,
        // empty and failed states.
        options.inSampleSize = calculateInSampleSize(options, 60, 60);
        options.inJustDecodeBounds = false;

        // RGB_565 uses half the memory per pixel of ARGB_8888 and has no alpha;
        // resetViewBeforeLoading clears the view first, which matters when views are reused.
        com.nostra13.universalimageloader.core.DisplayImageOptions displayRoundOptions =
                new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().resetViewBeforeLoading(true)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .decodingOptions(options)
                        .showImageOnLoading(maxWidth)
                        .showImageForEmptyUri(maxWidth)
                        .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .showImageOnFail(maxWidth)
                        .build();
        com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        imageLoader.resume();
        // The caller's listener is passed straight through to the loader.
        imageLoader.displayImage("file://" + path, imgView, displayRoundOptions, listener);
    }
    /**
     * 显示图片，使用默认头像占位
     */
    public static void displayPlaceholderImage(Activity activity,
            final String imgurl,
            ImageView imgView) {
        final int placehoder = R.drawable.ic_personal;
        com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions =
                new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().cacheInMemory(true)
                        .cacheOnDisk(true)
                        .showImageOnLoading(placehoder)
                        .showImageForEmptyUri(placehoder)
                        .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY_STRETCHED)
                        .showImageOnFail(placehoder)
                        .considerExifParams(true).build();
        com.nostra13.universalimageloader.core.ImageLoader imgLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        // Like displayLocalImage, this drops every cached image in the shared loader before each
        // display.
        imgLoader.clearMemoryCache();
        imgLoader.clearDiskCache();
        imgLoader.displayImage(imgurl, imgView, displayOptions);
    }

    public static void loadImageCallback(String imgurl, final BitmapCallback callback) {
        CommUtil.logDebug("ImgUtils",
                "getImageAnsy " + imgurl);
        com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions =
                new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().cacheInMemory(true)
                        .cacheOnDisk(true)
                        .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY_STRETCHED)
                        .considerExifParams(true).build();
        com.nostra13.universalimageloader.core.ImageLoader imgLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        // Loads without a view: onBitmapReady gets the bitmap on success and null on failure, and
        // is not called on cancellation. callback must be non-null, because the listener calls it
        // without a check.
        imgLoader.loadImage(imgurl, displayOptions, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                CommUtil.logDebug("ImgUtils", "onLoadingStarted");
            }

            @Override
            public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                CommUtil.logDebug("ImgUtils", "onLoadingFailed");
                callback.onBitmapReady(null);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                CommUtil.logDebug("ImgUtils", "onLoadingComplete");
                callback.onBitmapReady(bitmap);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                CommUtil.logDebug("ImgUtils", "onLoadingCancelled");
            }
        });
    }

    /**
     * 显示用户头像
     */
    public static void displayIconImage(Activity activity,
            final String iconUrl,
            ImageView imgView) {
        CommUtil.logDebug("ImgUtils",
                "setImageIconAnsy imgurl = " + iconUrl);
        com.nostra13.universalimageloader.core.DisplayImageOptions displayIconOptions =
                new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().cacheInMemory(true)
                        .cacheOnDisk(true)
                        .showImageOnLoading(R.drawable.ic_personal)
                        .showImageForEmptyUri(R.drawable.ic_personal)
                        .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY_STRETCHED)
                        .showImageOnFail(R.drawable.ic_personal)
                        .considerExifParams(true).build();
        com.nostra13.universalimageloader.core.ImageLoader imgLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        // Unlike displayPlaceholderImage, this leaves the caches intact, so repeated avatars come
        // from memory or disk.
        imgLoader.displayImage(iconUrl, imgView, displayIconOptions);
    }

    /**
     * 咨询的图标展示
     */
    public static void displayNewsImage(View newsView,final String imgurl, int imgWidth, int imgHHeight,final boolean isRound, int img_loading){
        CommUtil.logDebug("ImgUtils", "setImageIconAnsy  imgurl = " + imgurl);
        // Builds a new AQuery rooted at newsView instead of recycling a caller's one.
        final com.androidquery.AQuery sub_imgLoader = new com.androidquery.AQuery(newsView);
        Bitmap defaultRoundNewsBp;
        // A non-positive img_loading selects ic_new_default as the preset and news_default_banner
        // as the fallback; otherwise img_loading serves as both.
        if(img_loading <= 0){
            defaultRoundNewsBp = sub_imgLoader.getCachedImage(R.drawable.ic_new_default);
        }else{
            defaultRoundNewsBp = sub_imgLoader.getCachedImage(img_loading);
        }
        com.androidquery.callback.BitmapAjaxCallback displayRoundOptions = new com.androidquery.callback.BitmapAjaxCallback() {

            @Override
            protected void callback(String imgurl, ImageView imageView, Bitmap loadedBitmap, com.androidquery.callback.AjaxStatus recycle) {
                if (isRound) {
                    // 创建圆角矩形图标（source：原图，target：效果图）
                    Bitmap roundImgBp = roundBitmap(loadedBitmap, 15);
                    imageView.setImageBitmap(roundImgBp);
                } else {
                    imageView.setImageBitmap(loadedBitmap);
                }
            }
        };
        // 圆角加载圆角缓存默认图片
        displayRoundOptions.preset(defaultRoundNewsBp);
        displayRoundOptions.animation(-2);
        if(img_loading <= 0){
            // imgWidth selects the view by id, and imgHHeight is passed in the position where the
            // other helpers pass 0.
            sub_imgLoader.id(imgWidth).image(imgurl,true,true,imgHHeight,R.drawable.news_default_banner,displayRoundOptions);
        }else{
            sub_imgLoader.id(imgWidth).image(imgurl,true,true,imgHHeight,img_loading,displayRoundOptions);
        }
    }

    /**
     * 显示gridview里面的roundimage
     */
    public static void displayGridImage(final com.androidquery.AQuery imgLoader,
            final View imgView,
            final ViewGroup parent,
            final String imgUrl,
            final int index,
            final int imgWidth,
            final int defLoading,
            final int defImg,
            final boolean isRound) {
        final com.androidquery.AQuery imgLoader_sub = imgLoader.recycle(imgView);
        // The cached default bitmap serves both as the preset during loading and as the image
        // shown when the load is delayed.
        Bitmap defRoundedAPBp = imgLoader_sub.getCachedImage(defImg);
        // AQuery's shouldDelay decides, from the parent's scroll state, whether to postpone this
        // download; 0.0f is the velocity threshold passed to it.
        if (!imgLoader_sub.shouldDelay(imgView, parent,imgUrl,0.0f)) {
            com.androidquery.callback.BitmapAjaxCallback displayRoundOptions = new com.androidquery.callback.BitmapAjaxCallback() {
                @Override
                protected void callback(String imgUrl, ImageView imageView, Bitmap loadedBitmap, com.androidquery.callback.AjaxStatus recycle) {
                    CommUtil.logDebug("ImgUtils", "setGridViewImg url = " + imgUrl);
                    if (isRound) {
                        // 创建圆角矩形图标（source：原图，target：效果图）
                        Bitmap roundImgBp = roundBitmap(loadedBitmap, 8);
                        imageView.setImageBitmap(roundImgBp);
                    } else {
                        imageView.setImageBitmap(loadedBitmap);
                    }
                }
            };
            displayRoundOptions.preset(defRoundedAPBp);
            displayRoundOptions.animation(-2);
            final com.androidquery.AQuery sub_imgLoader = imgLoader_sub.id(imgWidth);
            sub_imgLoader.image(imgUrl, true, true, 0, defImg, displayRoundOptions);
        } else {
            // In the delayed case the default bitmap is set directly, with 0.75 passed as the
            // image ratio, and no request is started.
            imgLoader_sub.id(imgWidth).image(defRoundedAPBp, 0.75f);
        }
    }

    /**
     * 复制图片标签属性
     */
    public static void copyExifAttributes(String srcPath,String newPath){
        try {
            // Reads each tag as a string, null when absent; orientation falls back to
            // ORIENTATION_NORMAL.
            ExifInterface exifInterface = new ExifInterface(srcPath);
            String fNumber = exifInterface.getAttribute(ExifInterface.TAG_F_NUMBER);
            String flash = exifInterface.getAttribute(ExifInterface.TAG_FLASH);
            String focalLength = exifInterface.getAttribute(ExifInterface.TAG_FOCAL_LENGTH);
            String gpsDatestamp = exifInterface.getAttribute(ExifInterface.TAG_GPS_DATESTAMP);
            String gpsPROCEssingMethod = exifInterface.getAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD);
            String gpsTimestamp = exifInterface.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP);
            String imageLength = exifInterface.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
            String imageWidth = exifInterface.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
            String whiteBalance = exifInterface.getAttribute(ExifInterface.TAG_WHITE_BALANCE);
            String date = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
            String model = exifInterface.getAttribute(ExifInterface.TAG_MODEL);
            String latitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
            String latitudeRef = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
            String longitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
            String longitudeRef = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
            String make = exifInterface.getAttribute(ExifInterface.TAG_MAKE);
            int ori = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            boolean hasThumbnail = exifInterface.hasThumbnail();
            CommUtil.logDebug("ImgUtils", "fNumber = "+fNumber+" date = "+date+" model = "+model+" ori = "+ ori + " hasThumbnail  = " + hasThumbnail);
            // An empty newPath makes this call read and log only.
            if(TextUtils.isEmpty(newPath)){  //没有新图路径的直接退出
                return;
            }
            ExifInterface new_exifInterface = new ExifInterface(newPath);
            // Each optional tag is copied only when non-empty, so values already in the new file
            // are not overwritten with blanks.
            if(!TextUtils.isEmpty(fNumber)){
                new_exifInterface.setAttribute(ExifInterface.TAG_F_NUMBER, fNumber);
            }
            if(!TextUtils.isEmpty(make)){
                new_exifInterface.setAttribute(ExifInterface.TAG_MAKE, make);
            }
            if(!TextUtils.isEmpty(flash)){
                new_exifInterface.setAttribute(ExifInterface.TAG_FLASH, flash);
            }
            if(!TextUtils.isEmpty(focalLength)){
                new_exifInterface.setAttribute(ExifInterface.TAG_FOCAL_LENGTH, focalLength);
            }
            if(!TextUtils.isEmpty(gpsDatestamp)){
                new_exifInterface.setAttribute(ExifInterface.TAG_GPS_DATESTAMP, gpsDatestamp);
            }
            if(!TextUtils.isEmpty(gpsPROCEssingMethod)){
                new_exifInterface.setAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD, gpsPROCEssingMethod);
            }
            if(!TextUtils.isEmpty(gpsTimestamp)){
                new_exifInterface.setAttribute(ExifInterface.TAG_GPS_TIMESTAMP, gpsTimestamp);
            }
            if(!TextUtils.isEmpty(imageLength)){
                new_exifInterface.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, imageLength);
            }
            if(!TextUtils.isEmpty(imageWidth)){
                new_exifInterface.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, imageWidth);
            }
            if(!TextUtils.isEmpty(whiteBalance)){
                new_exifInterface.setAttribute(ExifInterface.TAG_WHITE_BALANCE, whiteBalance);
            }
            // Date and model are written without the emptiness check that the other tags get.
            new_exifInterface.setAttribute(ExifInterface.TAG_DATETIME, date);
            new_exifInterface.setAttribute(ExifInterface.TAG_MODEL, model);
            // GPS position is copied only when all four values are present.
            if(!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(latitudeRef) && !TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(longitudeRef)){
                new_exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE, latitude);
                new_exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, latitudeRef);
                new_exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, longitude);
                new_exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, longitudeRef);
            }
            // Orientation is always written, as NORMAL when the source had none, so the new file
            // is shown in the same orientation as the source.
            new_exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ori));
            // Nothing reaches newPath until this call. An IOException from here or from either
            // constructor is printed and swallowed, and so is a NullPointerException.
            new_exifInterface.saveAttributes();
            CommUtil.logDebug("ImgUtils","new_path = " + newPath + " new_exifInterface = " + new_exifInterface);
        } catch (NullPointerException e){
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查图片是否带有日期和机型且来自相机
     */
    public static boolean isValidPhoto(String date, String model, boolean flagFromCamera){
        CommUtil.logDebug("ImgUtils", "date = " + date + " model = " + model);
        // True only when both strings are non-empty and flagFromCamera is set.
        return !TextUtils.isEmpty(date) && !TextUtils.isEmpty(model)&&(flagFromCamera);
    }
}
