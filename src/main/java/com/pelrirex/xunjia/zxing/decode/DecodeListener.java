/*
 * Receives a decode outcome: the ZXing result, source and bitmap on success, or just the source on
 * failure, plus candidate points.
 */
package com.pelrirex.xunjia.zxing.decode;

import android.graphics.Bitmap;

import com.google.zxing.Result;
import com.google.zxing.ResultPointCallback;

public interface DecodeListener extends ResultPointCallback{
    public void onDecodeSuccess(Result result, LuminanceSource source, Bitmap bitmap);

    public void onDecodeFailed(LuminanceSource source);
}
