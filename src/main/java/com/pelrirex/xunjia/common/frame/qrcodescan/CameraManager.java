package com.pelrirex.xunjia.common.frame.qrcodescan;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The camera of the scan screen: opened on the preview surface, it hands single preview frames
 * to the decoder. init() once, then get().
 */
final class CameraManager {

    private static CameraManager cameraManager;

    private Camera camera;
    private Point cameraResolution;
    private boolean previewing;

    private CameraManager() {
    }

    /**
     * The application context is not needed by the camera itself; the call keeps one manager
     * for the process.
     */
    static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager();
        }
    }

    static CameraManager get() {
        return cameraManager;
    }

    void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no camera");
            }
            camera.setPreviewDisplay(holder);
            // 竖屏显示
            camera.setDisplayOrientation(90);
            Camera.Size size = camera.getParameters().getPreviewSize();
            cameraResolution = new Point(size.width, size.height);
        }
    }

    /**
     * Preview size as the camera gives it (landscape: x is the long side).
     */
    Point getCameraResolution() {
        return cameraResolution;
    }

    void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * The next preview frame goes to the handler as message `what`, with the frame's width and
     * height in arg1/arg2 and the YUV bytes in obj.
     */
    void requestPreviewFrame(final Handler handler, final int what) {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera cam) {
                    if (data != null && cameraResolution != null) {
                        handler.obtainMessage(what, cameraResolution.x, cameraResolution.y, data).sendToTarget();
                    }
                }
            });
        }
    }

    void closeDriver() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
    }
}
