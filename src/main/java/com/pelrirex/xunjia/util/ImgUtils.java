/*
 * Saves a bitmap into the system image store through MediaStore.
 */
package com.pelrirex.xunjia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;

/**
 * 图片工具：把图片存进系统相册。
 */
public class ImgUtils {

    /** 存入相册；成功返回 true */
    public static boolean saveImageToGallery(Context context, Bitmap bitmap) {
        // The timestamp gives each save its own name, which is used as both title and description.
        String name = "qrcode_" + System.currentTimeMillis();
        // insertImage returns null when it fails, which becomes false.
        return MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, name, name) != null;
    }
}
