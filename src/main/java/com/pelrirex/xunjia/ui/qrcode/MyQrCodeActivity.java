/*
 * Shows the current user's QR business card: name, company and avatar come from UserManager, plus
 * a QR image. When the launching intent's "more" extra equals CODE_TYPE, initTitleBar builds a QR
 * bitmap locally from the user's uid and shows it. In that mode it also adds a right-button menu
 * that can save that bitmap to the gallery or open the scanner. Otherwise the image is loaded from
 * the user's guwen_qrcode URL and no menu appears. The bitmap field is the state shared between
 * generation in initTitleBar and saving in savePhotoToAlbum.
 */
package com.pelrirex.xunjia.ui.qrcode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelrirex.api.manager.UserManager;
import com.pelrirex.basemodule.ToastUtil;
import com.pelrirex.basemodule.base.BaseTitleBar;
import com.pelrirex.basemodule.base.BaseTitleBarActivity;
import com.pelrirex.network.glide.UiUtil;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.dialog.ToolDialogFragment;
import com.pelrirex.xunjia.util.ImgUtils;
import com.pelrirex.xunjia.util.LaunchUtil;
import com.pelrirex.xunjia.zxing.QRCodeEncoder;
import com.pelrirex.xunjia.common.frame.qrcodescan.CaptureActivity;

public class MyQrCodeActivity extends BaseTitleBarActivity {
    /**
     * Stays "" unless getExtra finds an intent; a missing "more" extra makes it null, which still
     * fails the CODE_TYPE check and so selects the URL branch.
     */
    private String codeType = "";
    public static final String CODE_TYPE = "MORE";
    private Bitmap bitmap;

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_qrcode;
    }

    @Override
    public void getExtra() {
        Intent intent = getIntent();
        if (intent != null) {
            codeType = intent.getStringExtra("more");
        }
    }

    /**
     * The listener compares the clicked label against the same array passed to the dialog, so
     * labels and branches stay matched only while both come from this one array.
     */
    private void moreClick() {
        final String[] array = new String[]
                {
                        "保存二维码名片", "扫描二维码"
                };
        ToolDialogFragment fragment = ToolDialogFragment.newInstance(false, true, array);
        fragment.show(MyQrCodeActivity.this.getFragmentManager(), "");
        fragment.setDialogListener(new ToolDialogFragment.DialogListener() {
            @Override
            public void onClickItem(Object object) {
                String str = (String) object;
                if (array[0].equals(str)) {
                    //保存二维码名片
                    savePhotoToAlbum();
                } else if (array[1].equals(str)) {
                    //扫描二维码
                    openScaning();
                }
            }
        });
    }

    /**
     * Does nothing when bitmap is null, which is the case whenever the screen was not opened in
     * CODE_TYPE mode, since only that branch generates it.
     */
    private void savePhotoToAlbum() {
        if (null != bitmap) {
            ImgUtils.saveImageToGallery(this, bitmap);
            ToastUtil.showToast("保存成功");
        }
    }

    private void openScaning() {
        //扫描二维码
        LaunchUtil.launchActivity(this, CaptureActivity.class);
    }

    @Override
    public void init() {
        ((TextView) findView(R.id.tvName)).setText(UserManager.getInstance().getUser().contact_name);
        ((TextView) findView(R.id.tvCompany)).setText(UserManager.getInstance().getUser().company);
        // Disk caching is off, so a changed avatar at the same URL is fetched again; the app logo
        // shows if loading fails.
        Glide.with(this).load(UserManager.getInstance().getUser().avatar).error(R.drawable.icon_app_logo).diskCacheStrategy(DiskCacheStrategy.NONE).into((ImageView) findView(R.id.ivPortrait));
    }

    @Override
    public void setListener() {

    }

    @Override
    public void initTitleBar(BaseTitleBar baseTitleBar) {
        baseTitleBar.setTitleText("二维码名片");

        // Calling equals on the constant rather than on codeType keeps a null codeType from
        // throwing; this relies on getExtra having set codeType already.
        if (CODE_TYPE.equals(codeType)) {
            baseTitleBar.setRightVisible(true);
            baseTitleBar.setRightText("更多");
            baseTitleBar.setOnRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    moreClick();
                }
            });
            // Encodes "myqrcode+" followed by the uid at size 250, black on white, with the app
            // logo embedded in the image.
            bitmap = QRCodeEncoder.syncEncodeQRCode("myqrcode+" + UserManager.getInstance().getUser().uid, (250),
                    Color.BLACK, Color.WHITE, BitmapFactory.decodeResource(getResources(), R.drawable.icon_app_logo));

            ((ImageView) findView(R.id.ivQrCode)).setImageBitmap(bitmap);
            findView(R.id.text_band).setVisibility(View.GONE);
            ((TextView) findView(R.id.text_guwen)).setText("扫一扫上面的二维码,添加我");
        } else {
            UiUtil.setImage(MyQrCodeActivity.this, (ImageView) findView(R.id.ivQrCode), UserManager.getInstance().getUser().guwen_qrcode);
        }

    }
}
