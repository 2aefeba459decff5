/*
 * Receives one loaded Bitmap; the loader helper in this package passes null when loading fails.
 */
package com.pelrirex.xunjia.common.frame.utils;

import android.graphics.Bitmap;

public abstract class BitmapCallback {
    public abstract void onBitmapReady(Bitmap bitmap);
}
