/*
 * Shows the current user's name, company and avatar beside a QR code, in one of two modes chosen
 * by the "more" intent extra. When that extra equals CODE_TYPE, initMore builds the QR bitmap
 * locally from the user's uid. In that mode initTitleBar also adds a "更多" action whose menu can
 * save that bitmap to the gallery or open CaptureActivity to scan. Otherwise Glide loads the image
 * from the user's guwen_qrcode URL and the title bar has no right action.
 */
package com.pelrirex.xunjia.ui.my.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.pelrirex.api.manager.UserManager;
import com.pelrirex.api.manager.model.User;
import com.pelrirex.basemodule.base.BaseTitleBar;
import com.pelrirex.basemodule.base.BaseTitleBarActivity;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.dialog.ToolDialogFragment;
import com.pelrirex.xunjia.util.ImgUtils;
import com.pelrirex.xunjia.util.LaunchUtil;
import com.pelrirex.xunjia.zxing.QRCodeEncoder;
import com.pelrirex.xunjia.common.frame.qrcodescan.CaptureActivity;

/**
 * @description : 我的二维码
 */
public class SupplierQrCodeActivity extends BaseTitleBarActivity {

    private ImageView ivQrCode;
    private TextView tvName;
    private TextView tvCompany, text_band, text_guwen;
    private ImageView ivPortrait;
    /**
     * Value of the "more" extra that selects the locally generated QR code and the title-bar menu.
     */
    public static final java.lang.String CODE_TYPE = "MORE";
    /**
     * Becomes null when the intent lacks the extra; CODE_TYPE.equals(null) is false, so that case
     * takes the remote-image path.
     */
    private String codeType = "";
    private User user;
    /**
     * Set only in the CODE_TYPE branch of initMore; savePhotoToAlbum checks it for null, so saving
     * does nothing when the image came from a URL.
     */
    private Bitmap bitmap;

    @Override
    public void init() {
        user = UserManager.getInstance().getUser();
        // Must run before initMore, which branches on the codeType this fills in.
        getExtra();
        ivPortrait = (ImageView) findView(R.id.ivPortrait);
        ivQrCode = (ImageView) findView(R.id.ivQrCode);
        tvName = (TextView) findView(R.id.tvName);
        tvCompany = (TextView) findView(R.id.tvCompany);
        text_band = (TextView) findView(R.id.text_band);
        text_guwen = (TextView) findView(R.id.text_guwen);
        tvName.setText(user.contact_name);
        tvCompany.setText(user.company);
        initMore();

        Glide.with(this).load(user.avatar).placeholder(R.drawable.icon_app_logo).into(ivPortrait);
    }

    private void initMore() {
        if (CODE_TYPE.equals(codeType)) {
            // The payload is the fixed prefix plus the uid, so uid 1024 gives "myqrcode+1024".
            String code = "myqrcode+" + user.uid;
            int size = 250;
            bitmap = QRCodeEncoder.syncEncodeQRCode(code, size, Color.BLACK, Color.WHITE, BitmapFactory.decodeResource(getResources(), R.drawable.icon_app_logo));
            ivQrCode.setImageBitmap(bitmap);
            text_band.setVisibility(View.GONE);
            text_guwen.setText("扫一扫上面的二维码,添加我");

        } else {
            Glide.with(this).load(user.guwen_qrcode).placeholder(R.drawable.icon_app_logo).into(ivQrCode);
        }
    }

    @Override
    public void getExtra() {
        super.getExtra();
        Intent intent = getIntent();
        if (intent != null) {
            codeType = intent.getStringExtra("more");
        }
    }

    private void moreClick() {
        final String[] staffs = {"保存二维码名片", "扫描二维码"};
        final ToolDialogFragment toolDialog = ToolDialogFragment.newInstance(false, true, staffs);
        toolDialog.show(getFragmentManager(), "");
        // The listener compares the picked item's text with the same staffs array, so renaming or
        // reordering the labels changes which action runs.
        toolDialog.setDialogListener((item) -> {
            String str = (String) item;
            if (staffs[0].equals(str)) {
                savePhotoToAlbum();
//                保存相册
            } else if (staffs[1].equals(str)) {
//                扫描二维码
                openScaning();
            }
        });
    }

    private void savePhotoToAlbum() {
        if (bitmap != null) {
            ImgUtils.saveImageToGallery(this, bitmap);
            Toast.makeText(this, "保存成功", Toast.LENGTH_LONG).show();
        }
    }

    private void openScaning() {
        LaunchUtil.launchActivity(this, CaptureActivity.class);
    }

    @Override
    public void setListener() {

    }

    @Override
    public void initTitleBar(BaseTitleBar titleBar) {
        titleBar.setTitleText("我的二维码");
        // The right action and its menu exist only in CODE_TYPE mode, which is also the only mode
        // that generates the bitmap to save.
        if (!CODE_TYPE.equals(codeType)) {
            titleBar.setRightVisible(false);
        } else {
            titleBar.setRightVisible(true);
            titleBar.setRightText("更多");
            titleBar.setOnRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    moreClick();
                }
            });

        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_qrcode;
    }
}
