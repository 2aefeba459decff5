/*
 * Encodes a string with ZXing's QRCodeWriter into a module matrix, then copies it pixel by pixel
 * into an ARGB bitmap. The Builder fixes width, height and margin once, and each generate call
 * reuses them.
 */
package com.pelrirex.gdc.util;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws text as a black-on-white QR code bitmap of the built size and quiet-zone margin (in
 * modules).
 */
public class QRCodeGenerator {
    private final int width;
    private final int height;
    private final int margin;

    private QRCodeGenerator(Builder builder) {
        this.width = builder.width;
        this.height = builder.height;
        this.margin = builder.margin;
    }

    /** Null when the text can't be encoded. */
    public Bitmap generate(String content) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // UTF-8 lets non-ASCII text be encoded; the margin hint is the quiet zone in modules, 1 by
        // default.
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.MARGIN, margin);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            // Pixels are row-major: with width 300, the matrix point x=2, y=1 lands at index 1 *
            // 300 + 2 = 302.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
    }

    public static class Builder {
        /**
         * When no setter is called, these defaults give a 300 by 300 pixel code with a one-module
         * margin.
         */
        private int width = 300;
        private int height = 300;
        private int margin = 1;

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setMargin(int margin) {
            this.margin = margin;
            return this;
        }

        public QRCodeGenerator build() {
            return new QRCodeGenerator(this);
        }
    }
}
