/*
 * Turns text into a 250-pixel QR bitmap with QRCodeEncoder and decodes it back with ZXing, once
 * for a short ASCII string and once for a URL whose query holds Chinese characters. The bitmap's
 * pixels are copied into an RGBLuminanceSource and binarized. The test passes only if the decoded
 * text equals the input exactly.
 */
package com.pelrirex.xunjia.zxing;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.EnumMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The QR code the app draws for "my QR code" (MyQrCodeActivity) reads back as the text it was given. */
@RunWith(RobolectricTestRunner.class)
public class QRCodeEncoderTest {

    @Test
    public void encodedCodeReadsBack() throws Exception {
        for (String text : new String[]{"myqrcode+10001", "http://127.0.0.1/m/invite/index?fuid=10001&name=旅行社"}) {
            Bitmap code = QRCodeEncoder.syncEncodeQRCode(text, 250);
            assertEquals(250, code.getWidth());
            int[] pixels = new int[250 * 250];
            code.getPixels(pixels, 0, 250, 0, 0, 250, 250);
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            // PURE_BARCODE tells the reader the image holds nothing but the code. CHARACTER_SET
            // makes it read the bytes as UTF-8, so the Chinese name comes back intact.
            hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
            hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
            BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(250, 250, pixels)));
            assertEquals(text, new QRCodeReader().decode(image, hints).getText());
        }
    }
}
