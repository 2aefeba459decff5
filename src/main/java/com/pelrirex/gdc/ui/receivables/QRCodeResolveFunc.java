/*
 * A Func1 that maps a String to a Bitmap by calling the static BaseQRCodeActivity.createQRBitmap
 * with the QRCodeSource fixed at creation and the incoming string. It returns that result
 * unchanged.
 */
package com.pelrirex.gdc.ui.receivables;

import android.graphics.Bitmap;

import com.pelrirex.gdc.util.QRCodeSource;

import rx.functions.Func1;

final class QRCodeResolveFunc implements Func1<String, Bitmap> {
    private final QRCodeSource source;

    private QRCodeResolveFunc(QRCodeSource source) {
        this.source = source;
    }

    public static Func1<String, Bitmap> create(QRCodeSource source) {
        return new QRCodeResolveFunc(source);
    }

    @Override
    public Bitmap call(String s) {
        return BaseQRCodeActivity.createQRBitmap(source, s);
    }
}
