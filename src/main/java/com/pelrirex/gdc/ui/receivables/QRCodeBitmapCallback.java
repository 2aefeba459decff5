/*
 * A BaseFuncActivity.Callback for Bitmap results that hands each result, with the ImageView fixed
 * at creation, to the static BaseQRCodeActivity.showBitmap. Each instance therefore serves exactly
 * one image view.
 */
package com.pelrirex.gdc.ui.receivables;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelrirex.gdc.ui.BaseFuncActivity;

final class QRCodeBitmapCallback implements BaseFuncActivity.Callback<Bitmap> {
    private final ImageView view;

    private QRCodeBitmapCallback(ImageView view) {
        this.view = view;
    }

    public static BaseFuncActivity.Callback<Bitmap> create(ImageView view) {
        return new QRCodeBitmapCallback(view);
    }

    @Override
    public void onResult(Bitmap bitmap) {
        BaseQRCodeActivity.showBitmap(view, bitmap);
    }
}
