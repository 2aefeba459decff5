/*
 * Extends ZXing's luminance source with one added duty: rendering its luminance data as a
 * greyscale Bitmap.
 */
package com.pelrirex.xunjia.zxing.decode;

import android.graphics.Bitmap;

public abstract class LuminanceSource extends com.google.zxing.LuminanceSource {

    protected LuminanceSource(int width, int height) {
        super(width, height);
    }

    public abstract Bitmap renderCroppedGreyScaleBitmap();
}
