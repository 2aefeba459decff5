package com.pelrirex.xunjia.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/** Shrinks a photo before upload. */
public class ImageFactory {
    private static final int MAX_SIDE = 1280;

    /**
     * Writes a JPEG copy of the image at srcPath to targetPath, scaled down to at most 1280 px a
     * side, with the quality lowered step by step until it is no bigger than maxSizeKb (or the
     * quality reaches 10). Returns targetPath, or srcPath when the image can't be read or written.
     */
    public static String compressImage(String srcPath, String targetPath, int maxSizeKb) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            return srcPath;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > maxSizeKb * 1024 && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        bitmap.recycle();
        try (FileOutputStream file = new FileOutputStream(targetPath)) {
            out.writeTo(file);
        } catch (IOException e) {
            return srcPath;
        }
        return targetPath;
    }
}
