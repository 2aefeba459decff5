/*
 * The constructor turns an ARGB bitmap into one grey byte per pixel, once. ZXing's row and matrix
 * reads are then served from that single array, stored row by row.
 */
package com.pelrirex.xunjia.common.frame.qrcodescan;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

/**
 * Luminance of a whole bitmap (a picture chosen from the album), for decoding a QR code in it.
 */
public class BitmapLuminanceSource extends LuminanceSource {

    private final byte[] luminances;

    public BitmapLuminanceSource(Bitmap bitmap) {
        super(bitmap.getWidth(), bitmap.getHeight());
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Row-major ARGB, with pixel (x, y) at y * width + x; a 100x80 bitmap needs 8000 ints here
        // and 8000 bytes below.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        luminances = new byte[width * height];
        for (int i = 0; i < pixels.length; i++) {
            // Alpha is ignored. White 0xFFFFFFFF gives (255 + 510 + 255) >> 2 = 255, which is
            // stored as the signed byte -1.
            int r = (pixels[i] >> 16) & 0xff;
            int g = (pixels[i] >> 8) & 0xff;
            int b = pixels[i] & 0xff;
            // 亮度 = (R + 2G + B) / 4
            luminances[i] = (byte) ((r + 2 * g + b) >> 2);
        }
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        int width = getWidth();
        if (row == null || row.length < width) {
            row = new byte[width];
        }
        // Row y starts at y * width. A caller's buffer at least width long is reused; a null or
        // shorter one is replaced.
        System.arraycopy(luminances, y * width, row, 0, width);
        return row;
    }

    @Override
    public byte[] getMatrix() {
        // Returns the internal array itself, width * height bytes, not a copy.
        return luminances;
    }
}
