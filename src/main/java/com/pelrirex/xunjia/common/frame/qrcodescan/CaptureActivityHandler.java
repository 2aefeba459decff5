/*
 * Two handlers split the work. This one runs on the main looper and drives the loop, while
 * decodeHandler runs on the "qr-decode" thread and does the heavy decoding. A camera frame reaches
 * the decode thread as R.id.decode, is rotated and decoded inside the activity's crop rectangle,
 * and the outcome comes back here as decode_succeeded or decode_failed. Each failure asks for
 * another one-shot frame, so frames are pulled one at a time. CameraManager.init must have run,
 * because get() is dereferenced, and the driver should be open, or the preview and frame requests
 * do nothing.
 */
package com.pelrirex.xunjia.common.frame.qrcodescan;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pelrirex.xunjia.R;

import java.util.Hashtable;

/**
 * Runs the scan loop of CaptureActivity: asks the camera for a frame, decodes the crop area of it
 * on a background thread and hands a found text to CaptureActivity.handleScanResult; otherwise it
 * asks for the next frame.
 */
final class CaptureActivityHandler extends Handler {

    private final CaptureActivity activity;
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;

    CaptureActivityHandler(CaptureActivity activity) {
        // The main looper makes handleScanResult run on the UI thread, even though results are
        // produced on the decode thread.
        super(Looper.getMainLooper());
        this.activity = activity;
        decodeThread = new HandlerThread("qr-decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == R.id.decode) {
                    decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                }
            }
        };
        // The preview must be running before the first frame request, because requestPreviewFrame
        // does nothing while it is stopped.
        CameraManager.get().startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        // A restart request and a failed decode both just ask for the next frame. After a success
        // nothing asks again, so the loop stops there.
        if (message.what == R.id.restart_preview || message.what == R.id.decode_failed) {
            restartPreviewAndDecode();
        } else if (message.what == R.id.decode_succeeded) {
            activity.handleScanResult((String) message.obj);
        }
    }

    private void restartPreviewAndDecode() {
        CameraManager.get().requestPreviewFrame(decodeHandler, R.id.decode);
    }

    /**
     * The frame comes in landscape; it is turned to portrait first, because the crop area is
     * measured on the portrait screen.
     */
    private void decode(byte[] data, int width, int height) {
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // A clockwise quarter turn of the luminance plane: source (x, y) goes to row x,
                // column height - 1 - y, of a frame that is height wide. For width 4 and height 3,
                // source (0,0) lands at index 2. Only the first width * height bytes, the Y plane,
                // are read.
                rotated[x * height + height - y - 1] = data[x + y * width];
            }
        }
        Result result = null;
        try {
            // Width and height are swapped because the rotated frame is portrait. A crop that does
            // not fit the frame throws IllegalArgumentException, which is caught below.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotated, height, width,
                    activity.getCropLeft(), activity.getCropTop(),
                    activity.getCropWidth(), activity.getCropHeight(), false);
            Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
            hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
            result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
        } catch (ReaderException e) {
            // 本帧没有二维码
        } catch (IllegalArgumentException e) {
            // 裁剪区域还未确定
        }
        if (result != null) {
            // Sent from the decode thread to this main-thread handler.
            obtainMessage(R.id.decode_succeeded, result.getText()).sendToTarget();
        } else {
            obtainMessage(R.id.decode_failed).sendToTarget();
        }
    }

    void quitSynchronously() {
        CameraManager.get().stopPreview();
        // quit() drops messages still queued on the decode thread. join then waits at most half a
        // second for a decode that is still running.
        decodeThread.quit();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // continue
        }
        // Clearing pending results keeps a late success or failure from restarting the loop or
        // reaching the activity after quitting.
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
        removeMessages(R.id.restart_preview);
    }
}
