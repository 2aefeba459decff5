/*
 * Loads images at reduced size. calculateInSampleSize picks a subsampling factor from the decoded
 * bounds. decodeSampledBitmap uses that factor in a two-pass file decode aimed at roughly 480x800.
 * displayImage passes a URL to Universal Image Loader with memory and disk caching, RGB_565
 * pixels, and one placeholder used for loading, empty and failed cases.
 */
package com.pelrirex.linechat.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class BitmapUtils {

	/**
	 * 计算图片二次采样的比率
	 * @param options
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
			int reqHeight) {
		// Takes the smaller of the two rounded ratios, so the side closest to its request sets the
		// factor. For example, a 1920x1080 image against 480x800 gives round(1080/800)=1 and
		// round(1920/480)=4, so the factor is 1.
		int height = options.outHeight;
		int width = options.outWidth;
		int sampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			int heightRatio = Math.round((float) height / (float) reqHeight);
			int widthRatio = Math.round((float) width / (float) reqWidth);
			sampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return sampleSize;
	}

	/**
	 * 加载图片
	 * @param url
	 * @param imageView
	 * @param defaultImage 默认图片
	 */
	public static void displayImage(String url, ImageView imageView, int defaultImage) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
																.cacheInMemory(true)
																.cacheOnDisk(true)
																.showImageOnLoading(defaultImage)
																.showImageForEmptyUri(defaultImage)
																.imageScaleType(ImageScaleType.EXACTLY)
																.bitmapConfig(Bitmap.Config.RGB_565)
																.showImageOnFail(defaultImage)
																.considerExifParams(true)
																.build();
		ImageLoader imageLoader = ImageLoader.getInstance();
		// resume lifts any earlier pause of the shared loader, so this request is processed.
		imageLoader.resume();
		imageLoader.displayImage(url, imageView, options);
	}

	public static Bitmap decodeSampledBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass fills only outWidth and outHeight, without allocating pixels. Those
		// bounds feed the sample size for the real decode below.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		// Fixed target of 480 wide by 800 high, whatever the view size.
		options.inSampleSize = BitmapUtils.calculateInSampleSize(options, 480,
				800);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

}
