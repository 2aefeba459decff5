/*
 * Tests the scan screen's album path and the scan-result screen. qrCode draws a code with ZXing,
 * and galleryPicture stores it in the media store through the content resolver. The test then
 * hands the content address back to CaptureActivity as the result of the chooser that the photo
 * button starts. Decoding runs off the main thread, so each check waits for the started activity
 * or toast. Plain text leads to OtherQrCodeScanResultActivity and a web address to
 * CommonWebViewActivity. An unknown row, a blank picture or bytes that are no image end in a
 * toast.
 */
package com.pelrirex.xunjia.common.frame.qrcodescan;

import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.ui.webview.CommonWebViewActivity;

import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Scan a QR code from a picture of the album: plain text is shown, a portal page's code opens the page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrScanTest {

    @Test
    public void albumPictureIsDecodedAndItsTextShown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // Non-ASCII text plus digits; qrCode encodes it with a UTF-8 hint, so the decoded text
        // compares equal to this string.
        String text = "旅行社 张经理 13800000001";
        Uri picture = galleryPicture(qrCode(text));
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        capture.findViewById(R.id.tv_photo).performClick();
        // The photo button starts a chooser intent rather than a picker directly; later results
        // are delivered against that chooser intent.
        Intent chooser = shadowOf(capture).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // a picture the album cannot give a file for
        shadowOf(capture).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "999")));
        // Row 999 was never inserted, so no file can be resolved for it and the screen shows this
        // toast instead of scanning.
        assertEquals("您选择的图片格式不支持", ShadowToast.getTextOfLatestToast());

        // Each attempt needs a fresh click, because receiveResult must be given the intent that
        // this click started.
        capture.findViewById(R.id.tv_photo).performClick();
        shadowOf(capture).receiveResult(shadowOf(capture).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picture));
        // Decoding finishes on another thread, so the test polls until the next activity has been
        // started before taking it.
        waitFor(() -> shadowOf(capture).peekNextStartedActivity() != null);
        OtherQrCodeScanResultActivity result = next(capture, OtherQrCodeScanResultActivity.class);
        // The message argument prints the whole screen text if the scanned text is missing, which
        // makes a failure readable.
        assertTrue(screen(result), screen(result).contains(text));

        // a portal page's code opens the page in the app's web view
        capture.findViewById(R.id.tv_photo).performClick();
        // A code holding a web address skips the text result screen and starts the web view
        // instead.
        shadowOf(capture).receiveResult(shadowOf(capture).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(galleryPicture(qrCode("http://portal.example/m/line/7"))));
        waitFor(() -> shadowOf(capture).peekNextStartedActivity() != null);
        Intent web = shadowOf(capture).getNextStartedActivity();
        assertEquals(CommonWebViewActivity.class.getName(), web.getComponent().getClassName());
        // The decoded address is passed through unchanged as EXTRA_URL.
        assertEquals("http://portal.example/m/line/7", web.getStringExtra(CommonWebViewActivity.EXTRA_URL));
    }

    @Test
    public void albumPictureWithoutCodeShowsTheErrorAndItsScanEnds() throws Exception {
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // An all-white 300 by 300 bitmap holds no code, so decoding finds nothing.
        Bitmap blank = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        capture.findViewById(R.id.tv_photo).performClick();
        shadowOf(capture).receiveResult(shadowOf(capture).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(galleryPicture(blank)));
        // The scan-error toast is raised from the worker, so the test waits for it. It then waits
        // until no thread has a frame from a class whose name starts with CaptureActivity followed
        // by a dollar sign, which covers nested and anonymous classes. This shows the worker has
        // returned rather than staying alive.
        waitFor(() -> capture.getString(R.string.scan_error).equals(ShadowToast.getTextOfLatestToast()));
        // the album scan's worker thread has ended
        waitFor(() -> Thread.getAllStackTraces().values().stream().flatMap(java.util.Arrays::stream)
                .noneMatch(e -> e.getClassName().startsWith(CaptureActivity.class.getName() + "$")));
    }

    @Test
    public void albumFileThatIsNoPictureShowsTheError() throws Exception {
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // a row of the album whose file is no picture (a broken download)
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "broken.png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // insert creates the media row and returns its content address; nothing has been written
        // to it yet.
        Uri broken = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = resolver.openOutputStream(broken)) {
            // Plain text bytes stored under an image MIME type give a row whose content cannot be
            // decoded as a picture.
            out.write("not a picture".getBytes("UTF-8"));
        }
        capture.findViewById(R.id.tv_photo).performClick();
        shadowOf(capture).receiveResult(shadowOf(capture).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(broken));
        // A file that fails to decode ends in the same scan-error toast as a picture without a
        // code.
        waitFor(() -> capture.getString(R.string.scan_error).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void visitWithoutScannedAddressOpensNothing() {
        // Started with no extras, the result screen holds no scanned address.
        OtherQrCodeScanResultActivity result = Robolectric.buildActivity(OtherQrCodeScanResultActivity.class).setup().get();
        // Tapping visit with no address starts no activity.
        result.findViewById(R.id.tvVisit).performClick();
        assertEquals(null, shadowOf(result).getNextStartedActivity());
    }

    @Test
    public void visitOnTextNoAppOpensKeepsTheNewerResultScreen() {
        // With this Robolectric setting, starting an activity that nothing can handle throws
        // instead of being recorded, so the visit must not try to open an unresolvable intent.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // This is the same-named result screen from the zxing.view package, not the one in this
        // package; its mUrl extra here holds plain text, not an address.
        Intent scanned = new Intent(RuntimeEnvironment.getApplication(), com.pelrirex.xunjia.zxing.view.OtherQrCodeScanResultActivity.class)
                .putExtra("mUrl", "旅行社 张经理 13800000001");
        com.pelrirex.xunjia.zxing.view.OtherQrCodeScanResultActivity result =
                Robolectric.buildActivity(com.pelrirex.xunjia.zxing.view.OtherQrCodeScanResultActivity.class, scanned).setup().get();
        result.findViewById(R.id.tvVisit).performClick();
        // The click neither throws nor starts anything, so the result screen stays as it is.
        assertEquals(null, shadowOf(result).getNextStartedActivity());
    }

    /** A QR code picture made with ZXing's writer. */
    private static Bitmap qrCode(String text) throws Exception {
        // Without the UTF-8 hint the encoder would not be told how to write non-ASCII characters.
        java.util.Map<com.google.zxing.EncodeHintType, Object> hints = new java.util.HashMap<>();
        hints.put(com.google.zxing.EncodeHintType.CHARACTER_SET, "utf-8");
        // The matrix is asked for 300 by 300; the bitmap takes its size from the matrix rather
        // than from these numbers.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300, hints);
        Bitmap bmp = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
        // Each set module becomes a black pixel and each clear one a white pixel, one pixel per
        // matrix cell.
        for (int x = 0; x < m.getWidth(); x++)
            for (int y = 0; y < m.getHeight(); y++) bmp.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
        return bmp;
    }

    /** Saves the picture in the phone's media store (as a camera or download would) and gives its content address. */
    private static Uri galleryPicture(Bitmap bmp) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "qr.png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // The new row lives under the external images collection, the same place a picker would
        // return addresses from.
        Uri picture = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = resolver.openOutputStream(picture)) {
            // PNG is lossless, so the quality argument of 100 has no effect and the code's pixels
            // are stored exactly.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picture;
    }
}
