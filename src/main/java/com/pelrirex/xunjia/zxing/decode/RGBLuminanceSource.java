/*
 * Converts packed ARGB pixels into one luminance byte per pixel at construction and serves that
 * array to ZXing as the whole matrix or row by row. It can also turn the array back into an opaque
 * grey Bitmap. The full image is kept, so width and height come straight from the given Size.
 */
package com.pelrirex.xunjia.zxing.decode;

import android.graphics.Bitmap;

import com.pelrirex.xunjia.zxing.camera.Size;

public class RGBLuminanceSource extends LuminanceSource {

    private byte[] luminances;

    public RGBLuminanceSource(int[] pixels, Size previewSize) {
        super(previewSize.width, previewSize.height);

        int width = previewSize.width;
        int height = previewSize.height;
        // The pixels array is read row-major and must hold at least width*height entries; the
        // alpha byte is ignored.
        luminances = new byte[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                int pixel = pixels[offset + x];
                int r = (pixel >> 16) & 0xff;
                int g = (pixel >> 8) & 0xff;
                int b = pixel & 0xff;
                // When all three channels are equal the value is copied as is, so grey input keeps
                // its exact level with no rounding.
                if (r == g && g == b) {
                    luminances[offset + x] = (byte) r;
                } else {
                    // Green is counted twice and the sum divided by four, e.g. r=200, g=100, b=40
                    // gives (200+100+100+40)>>2 = 440>>2 = 110.
                    luminances[offset + x] = (byte) ((r + g + g + b) >> 2);
                }
            }
        }
    }

    @Override
    public byte[] getMatrix() {
        return luminances;
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        if (y < 0 || y >= getHeight()) {
            throw new IllegalArgumentException("Requested row is outside the image: " + y);
        }
        int width = getWidth();
        // The caller's buffer is reused when it is large enough, otherwise a new one is made, so
        // callers must use the returned array.
        if (row == null || row.length < width) {
            row = new byte[width];
        }
        System.arraycopy(luminances, y * width, row, 0, width);
        return row;
    }

    @Override
    public Bitmap renderCroppedGreyScaleBitmap() {
        int width = getWidth();
        int height = getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                int luminance = luminances[offset + x] & 0xFF;
                // Multiplying by 0x010101 copies the byte into red, green and blue, e.g. 0x80
                // becomes 0x808080, and the OR adds full alpha.
                pixels[offset + x] = 0xFF000000 | (luminance * 0x00010101);
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
