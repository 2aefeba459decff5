/*
 * Scans QR codes from the live camera preview or from a picked album image and routes the decoded
 * text. Camera use starts only after the permission request succeeds: initView attaches the
 * surface callback, surfaceCreated starts the preview and posts a one-shot frame request, and the
 * frame listener runs a DecodeThread on the scan-box area. Album images go through the same
 * DecodeThread and listener with an RGB source. mDecodeThread holds at most one live decode;
 * starting a new one cancels the previous one, and isDecoding tracks whether a decode is running.
 * A success vibrates and routes the text, which always ends the activity; a camera failure retries
 * after a delay.
 */
package com.pelrirex.xunjia.zxing.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.pelrirex.api.manager.model.db.PeerNewInfo;
import com.pelrirex.basemodule.ToastUtil;
import com.pelrirex.basemodule.base.BaseTitleBar;
import com.pelrirex.basemodule.base.BaseTitleBarActivity;
import com.pelrirex.basemodule.dialog.RemindDialog;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.ui.peer.OtherHomePageActivity;
import com.pelrirex.xunjia.ui.qrcode.MyQrCodeActivity;
import com.pelrirex.xunjia.util.LaunchUtil;
import com.pelrirex.xunjia.util.WebControllerUtil;
import com.pelrirex.xunjia.zxing.camera.CameraManager;
import com.pelrirex.xunjia.zxing.camera.PreviewFrameShotListener;
import com.pelrirex.xunjia.zxing.camera.Size;
import com.pelrirex.xunjia.zxing.decode.DecodeListener;
import com.pelrirex.xunjia.zxing.decode.DecodeThread;
import com.pelrirex.xunjia.zxing.decode.LuminanceSource;
import com.pelrirex.xunjia.zxing.decode.PlanarYUVLuminanceSource;
import com.pelrirex.xunjia.zxing.decode.RGBLuminanceSource;
import com.pelrirex.xunjia.zxing.util.BGAQRCodeUtil;
import com.pelrirex.xunjia.zxing.util.DocumentUtil;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;

import java.io.IOException;

import rx.functions.Action1;

public class CaptureActivity extends BaseTitleBarActivity {

    private SurfaceView previewSv;
    private CameraManager mCameraManager;
    private DecodeThread mDecodeThread;
    private ScanBoxView mCaptureView; //扫码框
    /**
     * Computed from the scan box on the first camera frame and reused for every later frame.
     */
    private Rect previewFrameRect = null; //需要解码的图片的区域
    /**
     * Set true whenever a decode starts and false in both listener callbacks; surfaceCreated reads
     * it so it does not queue a frame request while a decode is running.
     */
    private boolean isDecoding = false;
    private Handler mHandler = new Handler();
    private static final String URL_DEBUG_1 = "http://192.168.8.22:700";
    private static final String URL_DEBUG_21 = "http://192.168.";
    private static final String URL_DEBUG_22 = "https://192.168.";
    private static final String URL_DEBUG_31 = "http://172.";
    private static final String URL_DEBUG_32 = "https://172.";
    /**
     * Host suffixes tested by hostEndsWith; the leading dot means a host must have a subdomain, so
     * the bare domain does not match.
     */
    private static final String URL_CNCN_NET = ".vendor-alt.example";
    private static final String URL_CNCN_COM = ".vendor.example";
    /**
     * Matched as a plain substring anywhere in the text, not against the host.
     */
    private static final String URL_YOUKE = "http://partner.example";
    /**
     * Marker for the app's own personal QR code; the text after the first '+' is taken as the user
     * id.
     */
    public static final String MY_QRCODE = "myqrcode";
    private static final int REQUEST_CODE = 101;
    private static final int REQUEST_CODE_ALBUM = 0;
    private static final long VIBRATE_DURATION = 200L;

    /**
     * Posted through mHandler rather than called directly, so a pending request can be removed and
     * replaced; each run asks the camera for one frame, delivered to mPreviewFrameShotListener.
     */
    private Runnable mOneShotPreviewCallbackTask = new Runnable() {
        @Override
        public void run() {
            if (mCameraManager != null) {
                mCameraManager.requestPreviewFrameShot();
            }
        }
    };

    private SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            // initCamera can leave no usable camera, so the preview is started only after
            // isCameraAvailable confirms one.
            mCameraManager.initCamera(surfaceHolder);
            if (!mCameraManager.isCameraAvailable()) {
                return;
            }
            mCameraManager.startPreview();


            if (!isDecoding) {
                // Removing before posting keeps at most one request pending if the surface is
                // recreated.
                mHandler.removeCallbacks(mOneShotPreviewCallbackTask);
                mHandler.postDelayed(mOneShotPreviewCallbackTask, 0);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
            // The orientation is recomputed on every surface change, so rotation keeps the preview
            // upright.
            mCameraManager.getCamera().setDisplayOrientation(mCameraManager.getDisplayOrientation(getApplicationContext()));
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            // The preview is stopped and the decode cancelled before the camera is released, so
            // nothing touches a released camera.
            mCameraManager.stopPreview();
            if (mDecodeThread != null) {
                mDecodeThread.cancel();
            }
            mCameraManager.release();
        }
    };

    private PreviewFrameShotListener mPreviewFrameShotListener = new PreviewFrameShotListener() {
        @Override
        public void onPreviewFrame(byte[] bytes, Size previewSize) {
            if (mDecodeThread != null) {
                // Only the newest frame is decoded; any earlier decode still running is cancelled
                // first.
                mDecodeThread.cancel();
            }

            if (previewFrameRect == null) {
                // The crop rect is derived by CameraManager from the scan box area and a 120 dp
                // value, converted to pixels for this device.
                previewFrameRect = mCameraManager.getPreviewFrameRect(mCaptureView.getScanBoxAreaRect(), BGAQRCodeUtil.dp2px(getApplicationContext(), 120));
            }
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(bytes, previewSize,
                    previewFrameRect);
            mDecodeThread = new DecodeThread(source, mDecodeListener);
            isDecoding = true;
            mDecodeThread.execute();
        }
    };
    private DecodeListener mDecodeListener = new DecodeListener() {
        @Override
        public void onDecodeSuccess(Result result, LuminanceSource source, Bitmap thumbnail) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // Gives tactile feedback for VIBRATE_DURATION, 200 ms.
            vibrator.vibrate(VIBRATE_DURATION);
            isDecoding = false;
            String url=result.getText();
            // manageResult always calls finish, so scanning does not continue after a success.
            manageResult(url);

        }

        @Override
        public void onDecodeFailed(LuminanceSource source) {
            // Only album images get a toast, since a camera frame that fails is simply retried.
            if (source instanceof RGBLuminanceSource) {
                Toast.makeText(CaptureActivity.this, "未发现二维码", Toast.LENGTH_SHORT).show();
            }
            isDecoding = false;
            // The pending task is cleared before a new one is posted 1500 ms ahead, so at most one
            // delayed request is queued.
            mHandler.removeCallbacks(mOneShotPreviewCallbackTask);
            // 延迟重新开启循环扫描任务
            mHandler.postDelayed(mOneShotPreviewCallbackTask, 1500);
            mCameraManager.requestPreviewFrameShot();
        }

        @Override
        public void foundPossibleResultPoint(ResultPoint resultPoint) {
        }
    };

    /**
     * Runs only after the camera permission is granted; mCameraManager must exist before the
     * surface callbacks fire, because they use it unguarded.
     */
    public void initView() {
        mCaptureView = (ScanBoxView) findViewById(R.id.cv_capture);
        previewSv = (SurfaceView) findViewById(R.id.sv_preview);
        previewSv.getHolder().addCallback(callback);
        mCameraManager = new CameraManager(CaptureActivity.this);
        mCameraManager.setPreviewFrameShotListener(mPreviewFrameShotListener);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_qr_scan;
    }

    @Override
    public void init() {
        checkPermission();
    }

    /**
     * The outcome arrives in handlerPermissionResult under REQUEST_CODE.
     */
    public void checkPermission() {
        requestDangerousPermissions(PERMISSIONS, REQUEST_CODE);
    }

    @Override
    public boolean handlerPermissionResult(int requestCode, boolean permissionGranted) {
        if (requestCode == REQUEST_CODE) {
            if (permissionGranted) {
                // A grant does not prove the camera can open, so cameraIsCanUse probes it and only
                // a toast warns; the view is set up either way.
                if (!cameraIsCanUse()) {
                    ToastUtil.showToast("缺少相机权限，请前往设置中心设置");
                }
                initView();
            } else {
                // On denial the dialog either requests again or finishes the activity, so scanning
                // never starts without the permission.
                RemindDialog.show(this, new RemindDialog.RemindContent("申请权限", "同业助手需要相机权限，需要授权", "取消", "前往授权"),
                        new RemindDialog.OnDialogListener() {
                            @Override
                            public void onSure() {
                                checkPermission();
                            }

                            @Override
                            public void onCancel() {
                                finish();
                            }
                        }, false);
            }

        }
        // The superclass still gets every result and supplies the return value.
        return super.handlerPermissionResult(requestCode, permissionGranted);
    }

    @Override
    public void initTitleBar(BaseTitleBar titlebar) {
        titlebar.setTitleText(R.string.scan_title);
        titlebar.setRightVisible(true);
        titlebar.setRightText(R.string.scan_album_picture);
        titlebar.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent;
                // Below KitKat the generic content picker is used, otherwise the document picker;
                // both are limited to openable images.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // Android 4.4 以下
                    intent = new Intent(Intent.ACTION_GET_CONTENT);
                } else { //Android 4.4 及以上
                    intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                }
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                intent.putExtra("return-data", true);
                startActivityForResult(intent, REQUEST_CODE_ALBUM);
            }
        });

    }

    @Override
    public void setListener() {
        ClickView(findView(R.id.my_capture_tv)).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                Bundle bundle = new Bundle();
                LaunchUtil.launchActivity(CaptureActivity.this, MyQrCodeActivity.class, bundle);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_ALBUM) {
            if (resultCode == Activity.RESULT_OK && data != null) {//选择相册
                Bitmap bitmap = null;
                // On KitKat and above the Uri is resolved to a file path through DocumentUtil;
                // below it MediaStore loads the bitmap, and an IOException leaves bitmap null so
                // nothing is decoded.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    String imagePath = DocumentUtil.getPath(this, data.getData());
                    // 根据图片路径获取图片
                    bitmap = DocumentUtil.getBitmap(imagePath);
                } else {
                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (bitmap != null) {
                    if (mDecodeThread != null) {
                        mDecodeThread.cancel();
                    }
                    // The whole image is read as ARGB ints, row-major with stride equal to width,
                    // the layout RGBLuminanceSource expects; no scan-box crop is applied.
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    int[] pixels = new int[width * height];
                    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                    RGBLuminanceSource source = new RGBLuminanceSource(pixels, new Size(width, height));
                    mDecodeThread = new DecodeThread(source, mDecodeListener);
                    isDecoding = true;
                    mDecodeThread.execute();

                }
            }
        }
        // A result arriving with the permission request code closes the scanner.
        if (requestCode == REQUEST_CODE) {
            finish();
        }
    }

    private void manageResult(String result) {
        result.contains(URL_DEBUG_1);
        result.contains(URL_DEBUG_21);
        result.contains(URL_DEBUG_22);
        result.contains(URL_DEBUG_31);
        result.contains(URL_DEBUG_32);
        // The first match wins: a host with either suffix, then text containing URL_YOUKE, then
        // MY_QRCODE, else the generic result screen. Every branch ends with finish.
        if(hostEndsWith(result, URL_CNCN_NET)) {
            //生产环境
            startWebView(result,true);

        }else if(hostEndsWith(result, URL_CNCN_COM)) {
            //生产环境
            startWebView(result,true);

        } else if(result.contains(URL_YOUKE)) {
            startWebView(result,false);

        }else if(result.contains(MY_QRCODE)) {
            //进入到个人的个人主页
            Bundle bundle = new Bundle();
                /* 需要传递PeerNewInfo  */
            PeerNewInfo newInfo = new PeerNewInfo();
            // For "myqrcode+123" the '+' is at index 8 and substring(9) gives "123"; without a
            // '+', indexOf returns -1 and the whole text becomes the uid.
            int start = result.indexOf("+");
            String UID = result.substring(start+1);
            newInfo.setUid(UID);

            bundle.putSerializable("peerNewInfo", newInfo);
            LaunchUtil.launchActivity(this, OtherHomePageActivity.class, bundle);
        }else {
            enterOtherResult(result);
        }

        finish();
    }

    private static boolean hostEndsWith(String url, String domain) {
        String host = Uri.parse(url).getHost();
        return host != null && host.endsWith(domain);
    }

    /**
     * The raw text goes under the "mUrl" key, which OtherQrCodeScanResultActivity reads in
     * getExtra.
     */
    private void enterOtherResult(String url){
        Bundle bundle = new Bundle();
        bundle.putString("mUrl",url);
        LaunchUtil.launchActivity(this, OtherQrCodeScanResultActivity.class, bundle);
    }

    /**
     * isCurrentDoMain is true for the two host-suffix matches and false for URL_YOUKE, and is
     * passed unchanged to the loader.
     */
    private void startWebView(String result,boolean isCurrentDoMain) {
        WebControllerUtil util = WebControllerUtil.getInstance(this); // 初始化Controller类并获取实例
        util.loadUrl(result,isCurrentDoMain); // 加载网页

    }

    public static final String [] PERMISSIONS = new  String[]{Manifest.permission.CAMERA};

    /**
     * Probes the camera by opening it and writing its own parameters back; any exception,
     * including a null from Camera.open when no back camera exists, yields false. The camera is
     * released afterwards so the real preview can open it, and a failed release still returns the
     * probe result.
     */
    public boolean cameraIsCanUse() {
        boolean isCanUse = true;
        Camera mCamera = null;
        try {
            mCamera = Camera.open();
            Camera.Parameters mParameters = mCamera.getParameters();
            mCamera.setParameters(mParameters);
        }catch (Exception e){
            isCanUse = false;
        }

        if(mCamera != null){
            try {
                mCamera.release();
            }catch (Exception e){
                e.printStackTrace();
                return isCanUse;
            }
        }
        return isCanUse;
    }

}
