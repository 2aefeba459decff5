/*
 * Renders text as a QR code bitmap with ZXing. The short overload fixes UTF-8, error correction
 * level H, a margin of 2 and black on white, then calls the full version. That version encodes a
 * BitMatrix of the requested size and copies it pixel by pixel into an ARGB_8888 bitmap. Empty
 * content, a negative size or an encoding failure yields null.
 */
package com.pelrirex.xunjia.lyt.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

/**
 * Description: 生成二维码
 */


public class QRCodeUtil {

    public static Bitmap createQRCodeBitmap(String content, int width, int height) {
        return createQRCodeBitmap(content, width, height, "UTF-8", "H", "2", Color.BLACK, Color.WHITE);
    }

    /**
     * 创建二维码图片
     *
     * @param content             字符串内容
     * @param width               图片宽度
     * @param height              图片高度
     * @param characterSet        字符集/字符转码格式 （支持格式：utf-8 ）
     * @param errorCorrectionLevel 容错率(错误级别分为4级，<br>
     *                            即：L (7%)、<br>
     *                            M (15%)、<br>
     *                            Q (25%)、<br>
     *                            H (30%)<br>)
     * @param margin               空白边距 （可修改）
     * @param colorBlack           黑块颜色
     * @param colorWhite           白块颜色
     * @return 二维码图片
     */
    public static Bitmap createQRCodeBitmap(String content, int width, int height,
                                      String characterSet, String errorCorrectionLevel,
                                      String margin, int colorBlack, int colorWhite) {
        // 字符串内容判空
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        // 宽和高>=0
        if (width < 0 || height < 0) {
            return null;
        }
        // Hints passed as empty strings are not set, so ZXing uses its own defaults for them.
        try {
            // 设置二维码的参数
            Hashtable<EncodeHintType, String> hints = new Hashtable<>();
            // 设置编码字符集
            if (!TextUtils.isEmpty(characterSet)) {
                hints.put(EncodeHintType.CHARACTER_SET, characterSet);
            }
            //设置容错率
            if (!TextUtils.isEmpty(errorCorrectionLevel)) {
                hints.put(EncodeHintType.ERROR_CORRECTION, errorCorrectionLevel);
            }
            // 设置空白边距的宽度
            if (!TextUtils.isEmpty(margin)) {
                hints.put(EncodeHintType.MARGIN, margin);
            }
            // 生成二维码矩阵信息
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            // 定义数组长度为矩阵高度*矩阵宽度，用于记录矩阵中像素信息
            int[] pixels = new int[width * height];
            // The matrix is encoded at exactly width by height, so it is read over the same range.
            // pixels is row-major: with width 200, the pixel at x 5, y 2 sits at index 2*200+5 =
            // 405.
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        // 记录黑块信息
                        pixels[y * width + x] = colorBlack;
                    }
                    else {
                        // 记录白块信息
                        pixels[y * width + x] = colorWhite;
                    }
                }
            }

            // setPixels with stride width copies the whole array, row by row, into the new bitmap
            // starting at 0,0.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        // Reached only when encoding throws WriterException.
        return null;
    }

}
