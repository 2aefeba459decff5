/*
 * Base for the QR payment screens: it unpacks the amount, PayResult and help note that
 * createArguments packed, draws a QR image off the main thread, and lets the user share a
 * ViewShare.ShareImage of the llScreenshot layout. initViews uses the titleBar that findView
 * creates. Each share-dialog choice goes through runWithResult, which obtains the ShareImage,
 * caches it in qrCodeResult and hands it on. WeChat is given the bitmap and QQ the file path. The
 * SMS choice skips the image and sends only the PayResult share URL.
 */
package com.pelrirex.gdc.ui.receivables;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelrirex.gdc.R;
import com.pelrirex.gdc.model.PayResult;
import com.pelrirex.gdc.ui.BaseActivity;
import com.pelrirex.gdc.ui.TopBar;
import com.pelrirex.gdc.ui.dialog.QRCodeSharedDialog;
import com.pelrirex.gdc.ui.web.WebActivity;
import com.pelrirex.gdc.ui.web.WebEntity;
import com.pelrirex.gdc.ui.web.WebGroup;
import com.pelrirex.gdc.util.ActivityUtil;
import com.pelrirex.gdc.util.MoneyUtil;
import com.pelrirex.gdc.util.QRCodeGenerator;
import com.pelrirex.gdc.util.ViewShare;
import com.pelrirex.youmengsharelib.ShareHelper;
import com.pelrirex.youmengsharelib.ShareInfo;
import com.pelrirex.youmengsharelib.SharePlatform;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 截屏，共享图片，显示提示
 */
public abstract class BaseQRCodeActivity extends BaseActivity {

    /**
     * Payment result from the intent: payCode feeds the QR image, payRecord the help page and
     * shareUrl the SMS body.
     */
    protected PayResult sweepCode;
    /**
     * Holds the amount after MoneyUtil.formatMoney, ready to display.
     */
    protected String money;
    protected String helpNote;

    protected TopBar titleBar;
    private View screenshotLayout;
    /**
     * The last ShareImage produced by runWithResult. It is null until the first share and is
     * passed back to ViewShare.createObservable on later shares.
     */
    private ViewShare.ShareImage qrCodeResult;

    /**
     * These keys must match the ones onPrepare reads. helpNote is stored with putSerializable, and
     * getString can still read it back because the value is a String.
     */
    public static Bundle createArguments(String money, PayResult payResult, String helpNotice) {
        Bundle args = new Bundle();
        args.putString("money", money);
        args.putSerializable("sweepCode", payResult);
        args.putSerializable("helpNote", helpNotice);
        return args;
    }

    @Override
    public void onPrepare() {
        // If the intent carries no extras, getExtras() returns null and these calls throw
        // NullPointerException.
        money = getIntent().getExtras().getString("money");
        sweepCode = (PayResult) getIntent().getExtras().getSerializable("sweepCode");
        helpNote = getIntent().getExtras().getString("helpNote");

        // Formatting happens once here, so subclasses read money already in its display form.
        money = MoneyUtil.formatMoney(money);
    }

    @Override
    public void findView(View contentView) {
        screenshotLayout = contentView.findViewById(R.id.llScreenshot);
        titleBar = new TopBar(this, contentView);
    }

    /**
     * Opens sweepCode.payRecord as a URL page with no title.
     */
    protected void openHelpPage() {
        ActivityUtil.startActivity(
                this
                , WebActivity.class
                , WebActivity.toBundle(new WebEntity(WebGroup.ContentType.URL, sweepCode.payRecord, null, false, true))
        );
    }

    /**
     * Builds a 378x378 QR code with no margin for url. The bitmap is generated on the io scheduler
     * and set on the main thread, and the chain unsubscribes at DESTROY so no image is set on a
     * destroyed activity.
     */
    protected void loadQRCode(ImageView imageView, String url) {
        QRCodeGenerator generator = new QRCodeGenerator.Builder()
                .setWidth(378)
                .setHeight(378)
                .setMargin(0)
                .build();

        Observable
                .just(url)
                .flatMap(content -> createQRCodeBitmap(generator, content))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Bitmap>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(toSubscriber(bitmap -> showQRCodeBitmap(imageView, bitmap)));
    }

    /**
     * generate is called inside the flatMap function, so it runs on the io thread chosen by
     * subscribeOn rather than on the thread that calls loadQRCode.
     */
    private static Observable<Bitmap> createQRCodeBitmap(QRCodeGenerator generator, String content) {
        return Observable.just(generator.generate(content));
    }

    private static void showQRCodeBitmap(ImageView imageView, Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    /**
     * Relies on findView having created titleBar. Makes the bar transparent and turns its right
     * icon into the share button.
     */
    @Override
    public void initViews() {
        titleBar.setRightIcon(R.drawable.ic_share);
        titleBar.setBackgroundColor(getResources().getColor(R.color.transparent));
        titleBar.setRightClickListener(view -> onShareClicked(view));
    }

    private void onShareClicked(View view) {
        dispatchShare();
    }

    private void dispatchShare() {
        showShareDialog();
    }

    private void showShareDialog() {
        QRCodeSharedDialog.show(this, new QRCodeSharedDialog.QRCodeShareListener() {

            @Override
            public void onWeChatClick() {
                // The share runs only after runWithResult delivers a ShareImage whose bitmap is
                // still present.
                runWithResult(result -> shareToWeChat(result));
            }

            final void shareToWeChat(ViewShare.ShareImage result) {
                // WeChat receives the bitmap from result.bitmap, while QQ below receives the saved
                // file path.
                ShareInfo shareInfo = new ShareInfo(result.bitmap.get(), "叮咚收款", "", null);
                ShareHelper.share(BaseQRCodeActivity.this, SharePlatform.WECHAT, shareInfo, new SocializeListeners.SnsPostListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onComplete(SHARE_MEDIA share_media, int i, SocializeEntity socializeEntity) {
                        if (BaseQRCodeActivity.this != null) {
                            // Status 200 shows a success toast, 40000 a cancellation toast, and
                            // any other code a failure toast.
                            if (i == 200) {
                                Toast.makeText(BaseQRCodeActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
                            } else if (i == 40000) {
                                Toast.makeText(BaseQRCodeActivity.this, "分享取消", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(BaseQRCodeActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }

            @Override
            public void onQQClick() {
                runWithResult(result -> shareToQq(result));
            }

            final void shareToQq(ViewShare.ShareImage result) {
                // QQ is given result.path instead of the bitmap. Its result handling matches the
                // WeChat branch.
                ShareInfo shareInfo = new ShareInfo(result.path, "叮咚收款", "", null);
                ShareHelper.share(BaseQRCodeActivity.this, SharePlatform.QQ, shareInfo, new SocializeListeners.SnsPostListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onComplete(SHARE_MEDIA share_media, int i, SocializeEntity socializeEntity) {
                        if (BaseQRCodeActivity.this != null) {
                            if (i == 200) {
                                Toast.makeText(BaseQRCodeActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
                            } else if (i == 40000) {
                                Toast.makeText(BaseQRCodeActivity.this, "分享取消", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(BaseQRCodeActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }

            @Override
            public void onMessageClick() {
                // Opens the SMS composer with the share URL as the message body. No screenshot is
                // taken for this choice.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.putExtra("sms_body", sweepCode.shareUrl);
                intent.setType("vnd.android-dir/mms-sms");
                startActivity(intent);
            }
        });
    }

    /**
     * Passes the cached qrCodeResult (null on the first share) and the layout to ViewShare.
     * Loading is shown on subscribe, the result is cached in doOnNext before the subscriber runs,
     * and the chain stops at DESTROY.
     */
    private void runWithResult(Action1<ViewShare.ShareImage> action) {
        ViewShare
                .createObservable(qrCodeResult, screenshotLayout)
                .doOnSubscribe(() -> dismissLoading())
                .compose(this.<ViewShare.ShareImage>bindUntilEvent(ActivityEvent.DESTROY))
                .doOnNext(result -> createCallback(result))
                .subscribe(
                        result -> callbackIfPresent(action, result)
                        , throwable -> onShareError(throwable)
                );
    }


    // region: QRCodeShareDialog
    final void dismissLoading() {
        // Shows the default loading indicator when the share chain is subscribed.
        // callbackIfPresent and onShareError hide it again.
        showDefaultLoading();
    }

    /**
     * 共享截屏后回调成功， 缓存对象。
     */
    private void createCallback(ViewShare.ShareImage qrCodeResult) {
        // Stored so that the next runWithResult hands this ShareImage back to ViewShare.
        this.qrCodeResult = qrCodeResult;
    }

    /**
     * 共享截屏后回调成功， 执行传入的action
     */
    private void callbackIfPresent(Action1<ViewShare.ShareImage> action, ViewShare.ShareImage result) {
        hideLoading();
        // A null result or a null bitmap.get() ends here with the loading hidden and the action
        // not called.
        if (result == null || result.bitmap.get() == null) {
            // 截屏失败，取消执行action
            return;
        }

        action.call(result);
    }

    private void onShareError(Throwable e) {
        // The error is not shown to the user; only the loading indicator is removed.
        hideLoading();
    }
    // endregion:


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
