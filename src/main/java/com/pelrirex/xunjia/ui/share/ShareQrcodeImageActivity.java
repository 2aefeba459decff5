/*
 * Shows a share card built from the intent extras: a thumbnail, a title cut to 30 characters and a
 * QR code of the URL. After the card's first layout it copies the card into mShareBitmap and wraps
 * it in mShareData. Each click then either hands that same ShareData to ShareHelper for WeChat,
 * WeChat Moments, QQ or Weibo, or writes the bitmap as a PNG under external storage. init relies
 * on the fields that getExtra fills, and sharing or saving only works once the layout callback has
 * run.
 */
package com.pelrirex.xunjia.ui.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrirex.basemodule.BaseActivity;
import com.pelrirex.basemodule.StatusBarValue;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.util.Utils;
import com.pelrirex.xunjia.zxing.QRCodeEncoder;
import com.pelrirex.youmengsharelib.ShareData;
import com.pelrirex.youmengsharelib.ShareHelper;
import com.pelrirex.youmengsharelib.SharePlatform;
import com.makeramen.roundedimageview.RoundedImageView;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 二维码分享-图片效果显示分享
 */
public class ShareQrcodeImageActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = "ShareQrcodeImageActivity";

    // 截图部分控件
    private RelativeLayout rlShareViewImage;
    private RoundedImageView ivShareIcon; // 缩略图
    private TextView tvShareTitle; // 标题
    private ImageView ivShareQrcode; // 二维码

    private String mImageUrl = "";
    private String mTitle = "";
    private String mUrl = "";
    private Bitmap mBitmapImage = null;
    private Bitmap mShareBitmap = null; // 截图文件
    private ShareData mShareData = null;

    /**
     * The extra keys here must match the ones read in getExtra; the bitmap travels as a
     * Parcelable.
     */
    public static Intent getExterIntent(Context context, String imageUrl, String title, String url, Bitmap bitmapImage) {
        Intent intent = new Intent(context, ShareQrcodeImageActivity.class);
        intent.putExtra("imageUrl", imageUrl);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("bitmapImage", bitmapImage);
        return intent;
    }

    @Override
    public void getExtra() {
        // 获取由其他Activity传递的intent
        Intent intent = getIntent();
        // Without an intent the fields keep their defaults. A missing key gives null from
        // getStringExtra, which the TextUtils.isEmpty checks in init also treat as empty.
        if (intent != null) {
            mImageUrl = intent.getStringExtra("imageUrl");
            mTitle = intent.getStringExtra("title");
            mUrl = intent.getStringExtra("url");
            mBitmapImage = intent.getParcelableExtra("bitmapImage");
        }
    }

    @Override
    public void init() {
        rlShareViewImage = (RelativeLayout) findViewById(R.id.rlShareViewImage);
        ivShareIcon = (RoundedImageView) findViewById(R.id.ivShareIcon);
        tvShareTitle = (TextView) findViewById(R.id.tvShareTitle);
        ivShareQrcode = (ImageView) findViewById(R.id.ivShareQrcode);

        if (mBitmapImage != null) {
            ivShareIcon.setImageBitmap(mBitmapImage);
        } else if (!TextUtils.isEmpty(mImageUrl)) {
            // 仅有图片地址时不加载缩略图
        }
        if (!TextUtils.isEmpty(mTitle)) {
            // A 45-character title keeps characters 0 to 29. This cut mTitle is also what later
            // goes into ShareData and into the Weibo text.
            if (mTitle.length() > 30) {
                mTitle = mTitle.substring(0, 30).toString();
            }
            tvShareTitle.setText(mTitle);
        } else {
            tvShareTitle.setText("");
        }
        if (!TextUtils.isEmpty(mUrl)) {
            // 800 is the size argument passed to the encoder. With an empty URL no QR bitmap is
            // set, and the view shows whatever the layout gives it.
            Bitmap qrcode = QRCodeEncoder.syncEncodeQRCode(mUrl, 800);
            ivShareQrcode.setImageBitmap(qrcode);
        }

        // The snapshot must wait for a layout pass, because the card has no size before one. The
        // listener stays registered and runs after every layout, so the null check below keeps the
        // capture to the first pass.
        rlShareViewImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mShareBitmap == null) {
                    rlShareViewImage.setDrawingCacheEnabled(true);
                    rlShareViewImage.buildDrawingCache();
                    Bitmap drawingCache = rlShareViewImage.getDrawingCache();
                    // The cache content is copied into a separate Bitmap before the drawing cache
                    // is turned off again.
                    mShareBitmap = Bitmap.createBitmap(drawingCache);
                    rlShareViewImage.setDrawingCacheEnabled(false);

                    // Content starts empty. The share methods below change fields on this one
                    // object, and those changes stay for any later share click.
                    mShareData = new ShareData(mShareBitmap, mTitle, "", mUrl);
                }
            }
        });
    }

    @Override
    public void setListener() {
        findViewById(R.id.tvShareFinish).setOnClickListener(this); // 取消
        findViewById(R.id.llShareWeixin).setOnClickListener(this); // 微信
        findViewById(R.id.llShareWeixinFriends).setOnClickListener(this); // 微信朋友圈
        findViewById(R.id.llShareQQ).setOnClickListener(this); // QQ
        findViewById(R.id.llShareWeibo).setOnClickListener(this); // 微博
        findViewById(R.id.llShareSave).setOnClickListener(this); // 保存到相册
    }

    @Override
    public StatusBarValue getStatusBar() {
        return new StatusBarValue(true, R.color.transparent_half);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_share_qrcode_image;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvShareFinish: // 取消
                finish();
                break;
            case R.id.llShareWeixin: // 微信
                shareWeixin();
                break;
            case R.id.llShareWeixinFriends: // 微信朋友圈
                shareWeixinFriends();
                break;
            case R.id.llShareQQ: // QQ
                shareQQ();
                break;
            case R.id.llShareWeibo: // 微博
                shareWeibo();
                break;
            case R.id.llShareSave: // 保存到相册
                // mShareBitmap is still null if no layout pass has happened yet, so the user is
                // asked to retry instead.
                if (mShareBitmap != null) {
                    saveScreenshot();
                } else {
                    Toast.makeText(this, "图片生成错误，请3秒后重试...", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * 分享到微信
     */
    private void shareWeixin() {
        // The WeChat API object is only used here to check that WeChat is installed; if it isn't,
        // a hint is shown and nothing is shared.
        IWXAPI mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", true);
        if (!mWxApi.isWXAppInstalled()) {
            Toast.makeText(this, R.string.weixinsdk_not_support_api_hint, Toast.LENGTH_SHORT).show();
            return;
        }

        // Clears every text and URL field, leaving the card bitmap as the only payload set on
        // ShareData.
        mShareData.setTitle(null);
        mShareData.setImageUrl(null);
        mShareData.setTargetUrl(null);
        mShareData.setContent(null);
        mShareData.setToTourist(null);
        ShareHelper.share(this, SharePlatform.WECHAT, mShareData, null);
    }

    /**
     * 分享到微信朋友圈
     */
    private void shareWeixinFriends() {
        // Same install check as shareWeixin; only the target platform differs.
        IWXAPI mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", true);
        if (!mWxApi.isWXAppInstalled()) {
            Toast.makeText(this, R.string.weixinsdk_not_support_api_hint, Toast.LENGTH_SHORT).show();
            return;
        }

        mShareData.setTitle(null);
        mShareData.setImageUrl(null);
        mShareData.setTargetUrl(null);
        mShareData.setContent(null);
        mShareData.setToTourist(null);
        ShareHelper.share(this, SharePlatform.WECHATMOMENTS, mShareData, null);
    }

    /**
     * 分享到QQ
     */
    private void shareQQ() {
        if (!Utils.isAppQQInstalled(this, Utils.getPackageNameQQ())) {
            Toast.makeText(this, R.string.qq_not_support_api_hint, Toast.LENGTH_SHORT).show();
        }
        // Uses mShareData as it stands, including any fields cleared or set by an earlier WeChat
        // or Weibo click.
        ShareHelper.share(this, SharePlatform.QQ, mShareData, null);
    }

    /**
     * 分享到新浪微博
     */
    private void shareWeibo() {
        mShareData.setContent(mTitle + mUrl);
        mShareData.setTitle(null);
        mShareData.setImageUrl(null);
        mShareData.setTargetUrl(null);
        mShareData.setToTourist(null);
        ShareHelper.share(this, SharePlatform.SINAWEIBO, mShareData, null);
    }

    /**
     * 保存到相册
     */
    private void saveScreenshot() {
        // 第一步，保存
        long currentTime = System.currentTimeMillis();
        // The name is precise to the second, so two saves within the same second resolve to the
        // same file and the second overwrites the first.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");
        Date date = new Date(currentTime);
        String format = simpleDateFormat.format(date);

        // Files go to <external storage root>/xunjia/image. Missing parent folders are created,
        // and the result of mkdirs is not checked.
        String sdRoot = Environment.getExternalStorageDirectory().toString();
        String dir = "/xunjia/image";
        File fileDir = new File(sdRoot + dir);
        if (!fileDir.exists()) fileDir.mkdirs();
        String fileName = "/" + format + ".png";

        FileOutputStream fos = null;
        try {
            File tempFile = new File(sdRoot + dir + fileName);
            fos = new FileOutputStream(tempFile);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            mShareBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Throwable e) {
            e.printStackTrace();
            Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
            return;
        } finally {
            // The second close covers the case where compress or flush threw before the close in
            // the try block ran.
            if (fos != null) {
                try {
                    fos.close();
                } catch (Throwable ignored) {
                }
            }
        }

        // 第二步，提示图片位置
        Toast.makeText(this, "图片生成位置：" + dir + fileName, Toast.LENGTH_LONG).show();
    }
}
