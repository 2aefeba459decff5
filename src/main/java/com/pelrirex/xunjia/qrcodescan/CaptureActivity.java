/*
 * Runs a live QR scan screen and can also decode a QR code from an image picked in the gallery. On
 * resume it prepares the beep and either opens the camera at once or waits for the preview
 * surface. initCamera opens the camera through CameraManager, maps the on-screen crop frame into
 * camera-resolution pixels kept in the crop fields, and creates a CaptureHandler. onPause stops
 * that handler and closes the camera. Text given to handleScanResult, and gallery results decoded
 * on a worker thread and posted to resultHandler, both beep, vibrate and open the purchase page
 * only when the text starts with the route-detail prefix; any other text shows a mismatch toast.
 */
package com.pelrirex.xunjia.qrcodescan;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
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
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.a.b.a.l;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.purchase.PurchaseMain;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.ToastUtil;
import com.pelrirex.xunjia.wxapi.WXEntryActivity;
import com.pelrirex.xunjia.wxapi.WXEntryActivity.ShareType;
import com.xinxin.tool.BaseActivity;

import java.io.IOException;
import java.util.Hashtable;

/**
 * 扫面二维码核心类
 */
public class CaptureActivity extends BaseActivity implements
        android.view.View.OnClickListener {

    /**
     * Request code passed when launching the image chooser; onActivityResult branches on the
     * result code and never reads it.
     */
    private static final int INTENT_PHOTO_CHOOSER = 0;

    /**
     * Message `what` for a gallery decode result sent from the worker thread to resultHandler.
     */
    private static final int INTENT_PHOTO_SCAN_CODE = 1;

    /**
     * A scanned text must start with this prefix to open the purchase page; any other text only
     * shows the mismatch toast.
     */
    private static final String XIANLU_JUMP_KEY = "http://m.tours.example/xianlu/info/";

    /**
     * Link placed in the share intent built in onClick.
     */
    private static final String SHARE_EXCELLENT_APP = "http://www.tours.example/soft/ty/";

    private final String TAG = "CaptureActivity";

    /**
     * Crop frame in camera-resolution pixels, along with cropX, cropY and cropHeight; written by
     * initCamera and read through the getters, and left at 0 until a camera open succeeds.
     */
    private int cropWidth = 0;

    private int cropHeight = 0;

    private RelativeLayout mBackLayout = null;

    private TextView mPhotoView = null;

    private SurfaceView mPreviewView = null;

    private ImageView scanLineView = null;

    private QrRelativeLayout mCropLayout;

    private RelativeLayout mContainer;

    /**
     * True between surfaceCreated and surfaceDestroyed; onResume uses it to choose between opening
     * the camera now and waiting for the callback.
     */
    private boolean hasSurface;

    private InactivityTimer inactivityTimer;

    private MediaPlayer beepPlayer;

    /**
     * Recomputed on every onResume from the ringer mode.
     */
    private boolean playBeep;

    /**
     * No shown code changes this, so every result vibrates.
     */
    private boolean vibrateEnabled = true;

    private AudioManager audioManager;

    private int cropX = 0;

    private int cropY = 0;

    private SurfaceHolder surfaceHolder;

    private TextView mTitleView;

    /**
     * Null while paused. initCamera creates it only when it is null, and onPause clears it, so
     * each resume gets a fresh handler.
     */
    private CaptureHandler captureHandler;

    // 使用说明ll
    private LinearLayout mUseInstructions;

    // 分享ll
    private LinearLayout mShareSoft;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base onCreate runs, so the views that initView looks up
        // already exist.
        setContentView(R.layout.activity_qr_scan);
        super.onCreate(savedInstanceState);
    }

    /**
     * 当用户发送“相册”请求后，系统的响应
     */
    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the result code is examined, so any OK result is treated as a picked image.
        switch (resultCode) {
            case Activity.RESULT_OK:
                photoPath = getPhotoPath(data);
                // Decoding a full image is kept off the main thread. resultHandler was created
                // with the activity on the main thread, so the posted Runnable and the message
                // both run there.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        com.a.b.j photoScanResult = decodeQrCode(photoPath);
                        if (photoScanResult == null) {
                            // The toast is posted back rather than shown from the worker thread.
                            resultHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.show(getResources().getString(
                                            R.string.scan_error));
                                }
                            });
                        } else {
                            AppUtils.logInfo(TAG,
                                    "photoScanResult:"
                                            + photoScanResult.a());
                            Message m = new Message();
                            m.what = INTENT_PHOTO_SCAN_CODE;
                            // The decoded text travels as the message object, and resultHandler
                            // casts it back to String.
                            m.obj = photoScanResult.a();
                            resultHandler.sendMessage(m);
                        }
                    }
                }).start();
                break;

            case Activity.RESULT_CANCELED:
                break;
        }
    }

    private String photoPath;

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.logDebug(TAG, "onResume.");
        // The beep is on only in normal ringer mode; silent and vibrate modes turn it off for this
        // resume. initBeepSound keeps an already-built player.
        if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        } else {
            playBeep = true;
            initBeepSound();
        }
        surfaceHolder = mPreviewView.getHolder();
        // If the old surface is still alive, the camera opens at once. Otherwise opening waits for
        // surfaceCreated.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to init the
            // camera.
            surfaceHolder.addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
                    AppUtils.logDebug(TAG, "surfaceChanged.");
                }

                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    AppUtils.logDebug(TAG, "surfaceCreated.");
                    // The flag guard opens the camera once per surface lifetime.
                    if (!hasSurface) {
                        hasSurface = true;
                        initCamera(holder);
                    }
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder arg0) {
                    AppUtils.logDebug(TAG, "surfaceDestroyed.");
                    // Reset so that the next onResume waits for a new surface instead of using a
                    // dead holder.
                    hasSurface = false;
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The handler is stopped before the preview and driver are shut down, then nulled so that
        // initCamera builds a new one.
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        CameraManager.getInstance().stopPreview();
        // The camera is let go so other apps can have it; the next resume opens it again.
        CameraManager.getInstance().closeDriver();
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void initIntent() {

    }

    @Override
    public void initView() {
        mContainer = (RelativeLayout) findViewById(R.id.capture_containter);
        mCropLayout = (QrRelativeLayout) findViewById(R.id.capture_crop_layout);
        scanLineView = (ImageView) findViewById(R.id.capture_scan_line);
        // 上半部分的标题栏
        mBackLayout = (RelativeLayout) findViewById(R.id.rlBack);
        mTitleView = (TextView) findViewById(R.id.tv_title);
        mPhotoView = (TextView) findViewById(R.id.tv_photo);
        // 预览的surfaceview
        mPreviewView = (SurfaceView) findViewById(R.id.capture_preview);
        // 下半部分的两个部分
        mUseInstructions = (LinearLayout) findViewById(R.id.llQrScanInstructions);
        mShareSoft = (LinearLayout) findViewById(R.id.llQrScanShare);
    }

    @Override
    public void initData() {
        mTitleView.setText(getResources().getString(R.string.scan_title));
        mPhotoView.setText(getResources().getString(R.string.scan_album_picture));
        CameraManager.init(getApplication());
        // Starting false makes the first onResume install the surface callback.
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
        startScanLineAnimation();
        audioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
    }

    @Override
    public void initListener() {
        mBackLayout.setOnClickListener(this);
        mPhotoView.setOnClickListener(this);
        mUseInstructions.setOnClickListener(this);
        mShareSoft.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlBack:
                AppUtils.finishActivity(this);
                break;
            case R.id.tv_photo:
                // Any image-capable app can answer this; the pick comes back through
                // onActivityResult.
                Intent photoChooserIntent = new Intent(
                        Intent.ACTION_GET_CONTENT);
                photoChooserIntent.setType("image/*");
                Intent wrapperIntent = Intent.createChooser(photoChooserIntent,
                        getResources().getString(
                                R.string.scan_album_title));
                AppUtils.startActivityForResult(this, wrapperIntent,
                        INTENT_PHOTO_CHOOSER);
                break;
            case R.id.llQrScanInstructions:
                Intent qrScanIntent = new Intent(this, QrCodeScanInstructionsActivity.class);
                AppUtils.startActivity(this, qrScanIntent);
                break;
            case R.id.llQrScanShare:
                startActivity(WXEntryActivity.createShareIntent(this,
                        getString(R.string.share_app_long_title),
                        getString(R.string.scan_share_content), SHARE_EXCELLENT_APP,
                        ShareType.XIANLU));
                break;
            default:
                break;

        }
    }

    /**
     * 开始扫面线的动画
     */
    private void startScanLineAnimation() {
        // X stays at full size while Y grows from 0 to 1.48 times the view height. The pivot is at
        // the top-left, so the line sweeps downward, linearly, over 3 s, and restarts forever.
        ScaleAnimation sa = new ScaleAnimation(1.0f, 1.0f, 0, 1.48f);
        // 当模式是RESTART时，动画播放的内容会从0重新播放整个动画内容.
        sa.setRepeatMode(Animation.RESTART);// 重复模式
        sa.setRepeatCount(Animation.INFINITE);//重复次数
        LinearInterpolator lir = new LinearInterpolator();//控制动画的读取率
        sa.setInterpolator(lir);
        sa.setDuration(3000);
        scanLineView.startAnimation(sa);
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.getInstance().openDriver(surfaceHolder);
            Point point = CameraManager.getInstance().getCameraResolution();
            // The resolution's axes are swapped. For example, point (1920, 1080) gives width 1080
            // and height 1920, and the layout sizes below are scaled against these values.
            int width = point.y;
            int height = point.x;
            AppUtils.logInfo(TAG, "width=" + width + ",height=" + height + ",point=" + point);
            // Each value is scaled from container pixels to camera pixels, multiplying before
            // dividing to keep integer precision. Example: a left of 120 in a 720-wide container
            // with width 1080 gives 120*1080/720 = 180; a crop width of 480 gives 720.
            int x = mCropLayout.getLeft() * width / mContainer.getWidth();
            AppUtils.logInfo(TAG, "mCropLayout.getLeft()=" + mCropLayout.getLeft() + ",mContainer.getWidth()=" + mContainer.getWidth() + ",x=" + x);
            int y = mCropLayout.getTop() * height / mContainer.getHeight();
            AppUtils.logInfo(TAG, "mCropLayout.getTop()=" + mCropLayout.getTop() + ",mContainer.getHeight()=" + mContainer.getHeight() + ",y=" + y);
            int cropWidth = mCropLayout.getWidth() * width / mContainer.getWidth();
            AppUtils.logInfo(TAG, "mCropLayout.getWidth()=" + mCropLayout.getWidth() + ",mContainer.getWidth()=" + mContainer.getWidth() + ",cropWidth=" + cropWidth);
            int cropHeight = mCropLayout.getHeight() * height / mContainer.getHeight();
            AppUtils.logInfo(TAG, "mCropLayout.getHeight()=" + mCropLayout.getHeight() + ",mContainer.getHeight()=" + mContainer.getHeight() + ",cropHeight=" + cropHeight);
            setCropX(x);
            setCropY(y);
            setCropWidth(cropWidth);
            setCropHeight(cropHeight);
        } catch (IOException ioe) {
            // On failure the method returns before any handler is created, and the crop fields
            // keep their earlier values. A container still 0 wide or tall throws
            // ArithmeticException, which the RuntimeException branch catches.
            return;
        } catch (RuntimeException e) {
            return;
        }
        // A handler left over from before is reused rather than replaced.
        if (captureHandler == null) {
            captureHandler = new CaptureHandler(CaptureActivity.this);
        }
    }


    private void initBeepSound() {
        // The player is built at most once while loading succeeds, and only when the beep is
        // enabled.
        if (playBeep && beepPlayer == null) {
            // 在音乐流上播放提示音
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            beepPlayer = new MediaPlayer();
            beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            beepPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // Rewinding on completion lets the next start() play the sound from the
                    // beginning.
                    beepPlayer.seekTo(0);
                }
            });

            AssetFileDescriptor file = getResources().openRawResourceFd(
                    R.raw.beep);
            try {
                beepPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                // The descriptor is closed once the player has been given its offset and length.
                file.close();
                beepPlayer.setVolume(0.5f, 0.5f);
                beepPlayer.prepare();
            } catch (IOException e) {
                // A failed load leaves the player null, and playBeepAndVibrate then skips the
                // sound but still vibrates.
                beepPlayer = null;
            }
        }
    }


    /**
     * 从相册返回的Intent中获取图片路径
     *
     * @param data
     * @return 图片路径，找不到时返回空字符串
     */
    private String getPhotoPath(Intent data) {
        // Reads the DATA column from the picked image's row. Returns "" when the query gives no
        // cursor, no row or no DATA column, which decodeQrCode treats as no result.
        Uri selectedImage = data.getData();
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor c = getContentResolver().query(selectedImage, null, null, null,
                null);
        String path = "";
        if (c != null && c.moveToFirst()) {
            int columnIndex = c.getColumnIndex(filePathColumn[0]);
            if (columnIndex >= 0) {
                path = c.getString(columnIndex);
            }
        }
        if (c != null) {
            c.close();
        }
        return path;
    }

    public com.a.b.j decodeQrCode(String path) {
        // The empty path that getPhotoPath returns on failure ends here as null, which the caller
        // turns into the error toast.
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        // 解析转换类型UTF-8
        Hashtable<com.a.b.e, String> hints = new Hashtable<com.a.b.e, String>();
        hints.put(com.a.b.e.e, "utf-8");

        // 获取到待解析的图片
        BitmapFactory.Options options = new BitmapFactory.Options();

        // 如果我们把它设为true，那么BitmapFactory.decodeFile(String path, Options opt)
        // 并不会真的返回一个Bitmap给你，它仅仅会把它的宽，高取回来给你
        options.inJustDecodeBounds = true;
        // This first pass fills only outWidth and outHeight; no pixels are decoded.
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false; // 设为 false
        // 得到缩放比例
        int be = (int) (options.outHeight / (float) 200) - 1;
        if (be <= 0)
            be = 1;
        options.inSampleSize = be;
        // 减少内存
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null)
            return null;
        // 防止越界
        be = be >= 6 ? 5 : be;
        // 缩放bitmap
        Matrix m = new Matrix();
        // The subsampled bitmap is enlarged by be. With be = 4, a 250-pixel-high decode returns to
        // about 1000.
        m.postScale(be, be);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), m, true);
        // The bitmap is wrapped as BitmapLuminanceSource, then l, then com.a.b.c, and passed with
        // the hints to reader.a.
        BitmapLuminanceSource source = new BitmapLuminanceSource(bitmap);
        l binaryBitmap = new l(source);
        com.a.b.b.a_2 reader = new com.a.b.b.a_2();
        try {
            return reader.a(new com.a.b.c(binaryBitmap), hints);
        } catch (com.a.b.h e) {
            e.printStackTrace();
        } catch (com.a.b.d e) {
            e.printStackTrace();
        } catch (com.a.b.f e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 扫描二维码的处理类
     * 1. 扫面到有仙露的详情链接的地址，直接进行跳转
     * 2. 若不是，则提示扫描内容不匹配
     *
     * @param scanResult
     */
    public void handleScanResult(String scanResult) {
        AppUtils.logInfo(TAG, "scanResult:" + scanResult);
        inactivityTimer.onActivity();
        playBeepAndVibrate();
        // Matching is by prefix only, so extra path or query text after the prefix still opens the
        // page.
        if (scanResult.startsWith(XIANLU_JUMP_KEY)) {
            openResultPage(scanResult);
        } else {
            ToastUtil.show(R.string.scan_content_no_match_tips);
        }
        // Sent on both branches, after the page or toast has been triggered.
        captureHandler.sendEmptyMessage(R.id.restart_preview);
    }

    /**
     * 跳转到详情界面
     *
     * @param scanResult
     */
    private void openResultPage(String scanResult) {
        Intent intent = new Intent(this, PurchaseMain.class);
        // The purchase page gets the scanned text under "mUrl", along with a login flag and a flag
        // to stay in the same page.
        intent.putExtra("mUrl", scanResult);
        intent.putExtra("needLogin", true);
        intent.putExtra("mOpenNewPage", false);
        AppUtils.startActivity(this, intent);
    }

    private void playBeepAndVibrate() {
        // The beep needs both the ringer check and a player that loaded successfully.
        if (playBeep && beepPlayer != null) {
            beepPlayer.start();
        }
        if (vibrateEnabled) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(200);
        }
    }

    /**
     * 将执行完后的handler回传回来
     * @return
     */
    public Handler getCaptureHandler() {
        // Returns null while the activity is paused or before the camera first opens.
        return captureHandler;
    }

    /**
     * 扫描结果
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Uses the same routing as handleScanResult, but leaves the inactivity timer alone and
            // sends no restart message.
            switch (msg.what) {
                case INTENT_PHOTO_SCAN_CODE:
                    playBeepAndVibrate();
                    String photoScanResult = (String) msg.obj;
                    if (photoScanResult.startsWith(XIANLU_JUMP_KEY)) {
                        openResultPage(photoScanResult);
                    } else {
                        ToastUtil.show(R.string.scan_content_no_match_tips);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The crop getters return the last values set by initCamera, in camera-resolution pixels.
     */
    public int getCropX() {
        return cropX;
    }

    public void setCropX(int cropX) {
        this.cropX = cropX;
    }

    public int getCropY() {
        return cropY;
    }

    public void setCropY(int cropY) {
        this.cropY = cropY;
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
