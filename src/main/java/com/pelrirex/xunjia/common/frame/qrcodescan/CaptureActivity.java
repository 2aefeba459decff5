/*
 * Scans QR codes from the live camera preview or from a picture chosen from the gallery, then
 * opens a page chosen by what the decoded text is. The camera path runs initCamera, which opens
 * CameraManager, maps the on-screen crop box into camera pixels and creates
 * CaptureActivityHandler, which later calls handleScanResult. The gallery path decodes the file on
 * a worker thread with decodeQrImage and posts the text to resultHandler, which routes it the same
 * way. initViews and initData must have run before onResume, because onResume uses audioManager
 * and preview.
 */
package com.pelrirex.xunjia.common.frame.qrcodescan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.ui.webview.CommonWebViewActivity;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils;
import com.pelrirex.xunjia.common.purchase.PurchaseMain;
import com.pelrirex.xunjia.qrcodescan.QrRelativeLayout;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Locale;

/**
 * 扫描二维码
 *
 */
public class CaptureActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout backLayout;
    private TextView titleView;
    private TextView photoView;

    /**
     * Camera preview surface. Its holder tells the activity when the surface exists, and only then
     * can the camera be opened.
     */
    private SurfaceView preview;
    private SurfaceHolder surfaceHolder;
    /**
     * On-screen scan box. Its bounds, relative to container, give the crop rectangle in
     * initCamera.
     */
    private QrRelativeLayout cropLayout;
    private RelativeLayout container;
    private ImageView scanLine;
    private final String TAG = "CaptureActivity";
    private CaptureActivityHandler captureHandler;
    private InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    /**
     * True while the preview surface exists. If the surface survives a pause, onResume opens the
     * camera at once instead of waiting for surfaceCreated.
     */
    private boolean hasSurface;
    /**
     * Set in each onResume from the ringer mode. It is false unless the ringer is normal.
     */
    private boolean playBeep;
    /**
     * Never changed here, so every successful scan vibrates.
     */
    private boolean vibrate = true;
    /**
     * Crop rectangle in camera-resolution pixels, written only by initCamera. All four values stay
     * 0 until the camera has opened once.
     */
    private int cropLeft = 0;
    private int cropTop = 0;
    private int cropWidth = 0;
    private int cropHeight = 0;

    private String photoPath;
    private AudioManager audioManager;

    /**
     * Main-thread handler for gallery decodes. The worker thread sends what == 1 with the decoded
     * text.
     */
    private Handler resultHandler;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is checked. A cancelled chooser gives RESULT_CANCELED and does nothing.
        switch (resultCode) {
            case Activity.RESULT_OK:
                // A null path, from any failure in getImagePath, leads to the unsupported-format
                // toast below.
                photoPath = getImagePath(data);
                if (!TextUtils.isEmpty(photoPath)) {
                    // Decoding a full bitmap can be slow, so it runs off the main thread. Results
                    // go back through resultHandler.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            com.google.zxing.Result photoResult = decodeQrImage(photoPath);
                            if (photoResult == null) {
                                // The toast is shown on the main thread, so this worker ends.
                                resultHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showToast(getResources().getString(R.string.scan_error));
                                    }
                                });
                            } else {
                                AppUtils.logDebug(TAG, "photoScanResult:" + photoResult.getText());
                                Message m = new Message();
                                m.what = 1;
                                m.obj = photoResult.getText();
                                resultHandler.sendMessage(m);
                            }
                        }
                    }).start();
                } else {
                    ToastUtils.showToast("您选择的图片格式不支持");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_qr_scan);

        // Created before super.onCreate, so it exists before any gallery result can arrive. Being
        // created on the main thread, it runs handleMessage there.
        resultHandler = new Handler() {
            public void handleMessage(Message m) {
                super.handleMessage(m);
                switch (m.what) {
                    // Routes the gallery result like handleScanResult does, in the same order. It
                    // does not touch inactivityTimer and restarts no preview, because no camera
                    // decode produced it.
                    case 1:
                        playBeepAndVibrate();
                        String data = (String) m.obj;
                        if (isCncnUrl(data)) {
                            openCncnPage(data);
                        } else if (isPortalUrl(data)) {
                            openWebPage(data);
                        } else if (data.contains("http://192.168.1.158:700")){
                            if(ApiUrls.isDebug){
                                openTestPage(data);
                            }
                        } else {
                            openOtherScanResult(data);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.logInfo(TAG, "onResume.");
        // Silent and vibrate ringer modes turn the beep off for this visit. Vibration still
        // happens.
        if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        } else {
            playBeep = true;
            initBeepSound();
        }
        surfaceHolder = preview.getHolder();
        // If the surface already exists, the camera opens now. Otherwise the callback opens it on
        // surfaceCreated. The hasSurface check there keeps a repeated callback from opening the
        // camera twice.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    AppUtils.logInfo(TAG, "surfaceDestroyed.");
                    hasSurface = false;
                }

                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    AppUtils.logInfo(TAG, "surfaceCreated.");
                    if (!hasSurface) {
                        hasSurface = true;
                        initCamera(holder);
                    }
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                    AppUtils.logInfo(TAG, "surfaceChanged.");
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The decode handler is stopped before the driver closes. Setting it to null makes the
        // next initCamera build a fresh one.
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onDestroy() {
        // Stops the inactivity timer created in initData.
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    @Override
    public void initParams() {

    }

    @Override
    public void initViews() {
        container = (RelativeLayout) findViewById(R.id.capture_containter);
        cropLayout = (QrRelativeLayout) findViewById(R.id.capture_crop_layout);
        scanLine = (ImageView) findViewById(R.id.capture_scan_line);
        backLayout = (RelativeLayout) findViewById(R.id.rlBack);
        titleView = (TextView) findViewById(R.id.tv_title);
        photoView = (TextView) findViewById(R.id.tv_photo);

        preview = (SurfaceView) findViewById(R.id.capture_preview);
    }

    @Override
    public void initData() {
        titleView.setText(getResources().getString(R.string.scan_title));
        photoView.setText(getResources().getString(R.string.scan_album_picture));
        CameraManager.init(getApplication());
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
        startScanLineAnimation();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void initListeners() {
        backLayout.setOnClickListener(this);
        photoView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlBack:
                AppUtils.finishActivity(this);
                break;
            case R.id.tv_photo:
                Intent photoIntent = new Intent(Intent.ACTION_GET_CONTENT);
                photoIntent.setType("image/*");
                // Request code 0. The result arrives in onActivityResult, which does not look at
                // the request code.
                AppUtils.startActivityForResult(
                        this,
                        Intent.createChooser(photoIntent, getResources()
                                .getString(R.string.scan_album_title)), 0);
                break;
            default:
                break;
        }
    }

    private void startScanLineAnimation() {
        // With no pivot given, scaling is about the view's top edge. The line stretches downward
        // from 0 to 1.48 times its height.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 1f, 0f, 1.48f);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        scaleAnimation.setRepeatMode(Animation.RESTART);
        scaleAnimation.setInterpolator(new LinearInterpolator());
        // Each sweep takes 3000 ms at constant speed, then snaps back to zero and repeats forever.
        scaleAnimation.setDuration(3000);
        scanLine.startAnimation(scaleAnimation);
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
            Point point = CameraManager.get().getCameraResolution();
            // Width takes the resolution's y and height its x, swapping the camera's axes to match
            // the screen's orientation.
            int width = point.y;
            int height = point.x;
            AppUtils.logDebug(TAG, "width=" + width + ",height=" + height
                    + ",point=" + point);
            // Multiplying before dividing keeps integer precision. Example: left 100, camera width
            // 720, container width 1080 gives 100*720/1080 = 66 (66.67 truncated).
            int x = cropLayout.getLeft() * width / container.getWidth();
            AppUtils.logDebug(TAG, "mCropLayout.getLeft()=" + cropLayout.getLeft()
                    + ",mContainer.getWidth()=" + container.getWidth() + ",x="
                    + x);
            int y = cropLayout.getTop() * height / container.getHeight();
            AppUtils.logDebug(TAG, "mCropLayout.getTop()=" + cropLayout.getTop()
                    + ",mContainer.getHeight()=" + container.getHeight() + ",y="
                    + y);
            int cropWidth = cropLayout.getWidth() * width / container.getWidth();
            AppUtils.logDebug(TAG, "mCropLayout.getWidth()=" + cropLayout.getWidth()
                    + ",mContainer.getWidth()=" + container.getWidth()
                    + ",cropWidth=" + cropWidth);
            int cropHeight = cropLayout.getHeight() * height
                    / container.getHeight();
            AppUtils.logDebug(TAG, "mCropLayout.getHeight()="
                    + cropLayout.getHeight() + ",mContainer.getHeight()="
                    + container.getHeight() + ",cropHeight=" + cropHeight);
            // The crop values are stored only after every step above succeeds, so a failure leaves
            // the old values.
            setCropLeft(x);
            setCropTop(y);
            setCropWidth(cropWidth);
            setCropHeight(cropHeight);
        } catch (IOException ioException) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        if (captureHandler == null) {
            captureHandler = new CaptureActivityHandler(this);
        }
    }

    private void initBeepSound() {
        // Builds the player at most once. Later onResume calls reuse it.
        if (playBeep && mediaPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    // Rewinds after each play, so the next start() plays the beep from the
                    // beginning.
                    mediaPlayer.seekTo(0);
                }
            });
            AssetFileDescriptor file = getResources().openRawResourceFd(
                    R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(0.5f, 0.5f);
                mediaPlayer.prepare();
            } catch (IOException e) {
                // With no player, playBeepAndVibrate skips the sound and only vibrates.
                mediaPlayer = null;
            }
        }
    }

    private String getImagePath(Intent data) {
        try {
            Uri originalUri = data.getData();
            Log.e("mira", "original url = " + originalUri.toString());
            String[] proj = {MediaStore.Images.Media.DATA};

            // Reads the file path from the MediaStore data column of the returned URI. A null
            // intent, URI or cursor, or a missing column, throws and gives null below.
            Cursor cursor = managedQuery(originalUri, proj, null, null, null);
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            Log.e("mira", "original column_index = " + column_index);
            cursor.moveToFirst();
            String photoPath = cursor.getString(column_index);
            Log.e("mira", "path = " + photoPath);
            return photoPath;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null for an empty path, a file that is no readable picture, or when one of the three
     * caught decode exceptions is thrown.
     * Any other exception reaches the calling thread.
     */
    public com.google.zxing.Result decodeQrImage(String photoPath) {
        com.google.zxing.Result photoResult = null;
        if (!TextUtils.isEmpty(photoPath)) {
            Hashtable hints = new Hashtable();
            // Tells the reader to decode the code's bytes as UTF-8 text.
            hints.put(com.google.zxing.DecodeHintType.CHARACTER_SET, "utf-8");
            BitmapFactory.Options opts = new BitmapFactory.Options();
            Bitmap scanBitmap = BitmapFactory.decodeFile(photoPath, opts);
            // decodeFile returns null when the file is not a decodable image.
            if (scanBitmap == null) {
                return null;
            }
            BitmapLuminanceSource source = new BitmapLuminanceSource(
                    scanBitmap);
            com.google.zxing.BinaryBitmap mBitmap = new com.google.zxing.BinaryBitmap(
                    new HybridBinarizer(source));
            com.google.zxing.qrcode.QRCodeReader reader = new com.google.zxing.qrcode.QRCodeReader();
            try {
                photoResult = reader.decode(mBitmap, hints);
            } catch (com.google.zxing.NotFoundException e) {
                e.printStackTrace();
            } catch (com.google.zxing.ChecksumException e) {
                e.printStackTrace();
            } catch (com.google.zxing.FormatException e) {
                e.printStackTrace();
            }
        }
        return photoResult;
    }

    public void handleScanResult(String data) {
        AppUtils.logDebug(TAG, "scanResult:" + data);
        // Restarts the inactivity countdown, because a scan counts as user activity.
        inactivityTimer.onActivity();
        playBeepAndVibrate();
        // Checks run in this order, so a URL matching two rules takes the first. Example: a URL
        // whose host ends in one of the purchase domains always opens the purchase flow.
        if (isCncnUrl(data)) {
            openCncnPage(data);
        } else if (isPortalUrl(data)) {
            openWebPage(data);
        } else if(data.contains("http://192.168.1.158:700")){
            if(ApiUrls.isDebug){
                openTestPage(data);
            }
        } else {
            openOtherScanResult(data);
        }
        // Restarts the preview so the camera keeps scanning after the result page opens.
        captureHandler.sendEmptyMessage(R.id.restart_preview);
    }

    private static boolean isCncnUrl(String data) {
        // Plain text with no scheme parses with a null host and is rejected.
        String host = Uri.parse(data).getHost();
        if (host == null) {
            return false;
        }
        // Locale.US avoids locale-specific case rules, such as the Turkish dotless i. Because the
        // suffixes start with a dot, only subdomains match, not the bare domain.
        host = host.toLowerCase(Locale.US);
        return host.endsWith(".agency-net.example") || host.endsWith(".agency-web.example");
    }

    private static boolean isPortalUrl(String data) {
        Uri uri = Uri.parse(data);
        // Both parts must match exactly, ignoring case. https and subdomains of the portal host do
        // not match.
        return "http".equalsIgnoreCase(uri.getScheme())
                && "portal.example".equalsIgnoreCase(uri.getHost());
    }

    private void openWebPage(String data) {
        CommonWebViewActivity.start2(this, data, false);
    }

    /**
     * 采购流程
     */
    private void openCncnPage(String data) {
        Intent intent = new Intent(this, PurchaseMain.class);
        // The purchase page gets the URL, requires login and does not open a new page.
        intent.putExtra("mUrl", data);
        intent.putExtra("needLogin", true);
        intent.putExtra("mOpenNewPage", false);
        AppUtils.startActivity(this, intent);
    }

    /**
     * 站点外部扫描结果
     */
    private void openOtherScanResult(String data) {
        Intent intent = new Intent(this, OtherQrCodeScanResultActivity.class);
        intent.putExtra("mUrl", data);
        AppUtils.startActivity(this, intent);
    }

    private void openTestPage(String data){
        Intent intent = new Intent(this, PurchaseMain.class);
        // Like openCncnPage, except the URL is first passed through ApiUrls.onApiHost.
        intent.putExtra("mUrl", ApiUrls.onApiHost(data));
        intent.putExtra("needLogin", true);
        intent.putExtra("mOpenNewPage", false);
        AppUtils.startActivity(this, intent);
    }

    private void playBeepAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrates for 200 ms. This needs the vibrate permission.
            vibrator.vibrate(200L);
        }
    }

    /**
     * Returns null before the camera has opened and after onPause.
     */
    public Handler getHandler() {
        return captureHandler;
    }

    /**
     * The crop accessors expose the rectangle that initCamera computes, in camera pixels.
     */
    public int getCropLeft() {
        return cropLeft;
    }

    public void setCropLeft(int cropLeft) {
        this.cropLeft = cropLeft;
    }

    public int getCropTop() {
        return cropTop;
    }

    public void setCropTop(int cropTop) {
        this.cropTop = cropTop;
    }

    public int getCropWidth() {
        return cropWidth;
    }

    public void setCropWidth(int cropWidth) {
        this.cropWidth = cropWidth;
    }

    public int getCropHeight() {
        return cropHeight;
    }

    public void setCropHeight(int cropHeight) {
        this.cropHeight = cropHeight;
    }
}
