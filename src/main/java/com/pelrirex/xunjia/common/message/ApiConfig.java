/*
 * Turns a content Uri into a downscaled JPEG file and returns that file's absolute path.
 * saveImageFromUri reads and decodes the stream, then hands the bitmap to compressBitmap.
 * compressBitmap asks computeScale for a divisor from the bitmap's size, resizes with it, and
 * lowers JPEG quality until the bytes fit in 1 MiB. Any exception in this chain makes
 * saveImageFromUri return null. That includes a stream that does not decode, which leaves a null
 * bitmap.
 */
package com.pelrirex.xunjia.common.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;

import com.pelrirex.xunjia.common.guider.storage.FileStorage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ApiConfig {

	public static String saveImageFromUri(Context ctx, Uri imgUri) {
		if (imgUri == null)
			return null;
		try {
			InputStream inputStream = ctx.getContentResolver().openInputStream(imgUri);
			Bitmap btp = BitmapFactory.decodeStream(inputStream, null, null);
			inputStream.close();
			byte[] imgData = compressBitmap(btp);
			if (imgData != null) {
				// Each save gets a new file named by the current time in milliseconds under the
				// "xinxin/image" storage folder.
				File f = FileStorage.getInstance().getFile("xinxin/image", System.currentTimeMillis() + ".jpg");
				FileOutputStream stream = new FileOutputStream(f);
				try {
					stream.write(imgData);
					stream.flush();
				} finally {
					stream.close();
				}
				return f.getAbsolutePath();
			} else {
				return null;
			}

		} catch (Exception e) {
			return null;
		}
	}
	
	public static byte[] compressBitmap(Bitmap body) throws Exception {
		float wh = computeScale(body);
		ByteArrayOutputStream bytearrayoutputstream = null;
		int j = 90;
		try {
			// OPTIONS_RECYCLE_INPUT recycles the bitmap passed in, so callers must not use it
			// after this call. Both sides are divided by the same factor, which keeps the aspect
			// ratio.
			Bitmap bp = ThumbnailUtils.extractThumbnail(body, (int)(body.getWidth() / wh), 
					(int)(body.getHeight() / wh), ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
			bytearrayoutputstream = new ByteArrayOutputStream();
			bp.compress(Bitmap.CompressFormat.JPEG, 100, bytearrayoutputstream);
			// The first pass uses quality 100, and later passes use 90, 80 and so on down to 10.
			// The result can still be over 1 MiB if quality 10 is not small enough.
			while (bytearrayoutputstream.toByteArray().length > 1 * 1024 * 1024 && j > 0) {
				bytearrayoutputstream.reset();
				bp.compress(Bitmap.CompressFormat.JPEG, j, bytearrayoutputstream);
				j -= 10;
			}

			bp.recycle();
			bytearrayoutputstream.flush();

			byte byteArray[] = bytearrayoutputstream.toByteArray();
			bytearrayoutputstream.close();

			return byteArray;

		} catch (Exception exception) {
			throw exception;
		}
	}
	
	private static float computeScale(Bitmap bitmap) {
		float wh = 1f;
		int maxWidth, maxHeight;
		float width = bitmap.getWidth();
		float height = bitmap.getHeight();
		if (width >= 1920 || height >= 1920) {
			maxWidth = 1080;
			maxHeight = 1920;
		} else if (width >= 1280 || height >= 1280) {
			maxWidth = 720;
			maxHeight = 1280;
		} else {
			maxWidth = 480;
			maxHeight = 800;
		}
		// For example, 3000x2000 gets a factor of about 2.78 and becomes 1080x720, and 1000x1500
		// becomes 853x1280. A square bitmap matches neither test and keeps its size.
		if (width > height && width > maxWidth) {
			wh = width / maxWidth;
		} else if (width < height && height > maxHeight) {
			wh = height / maxHeight;
		} else {
			wh = 1f;
		}
		return wh <= 0 ? 1f : wh;
	}

}
