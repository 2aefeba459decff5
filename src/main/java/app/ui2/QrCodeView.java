package app.ui2;

import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.info.TitleBar;

/** The prompt screen: a title bar, an image (e.g. "password reset") and a confirm button. */
public class QrCodeView extends LinearLayout {
    public TitleBar titleBar;
    public ImageView bottomImage;
    public Button confirmButton;

    public QrCodeView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        titleBar = new TitleBar(context);
        addView(titleBar);
        bottomImage = new ImageView(context);
        addView(bottomImage);
        confirmButton = new Button(context);
        confirmButton.setText("确定");
        addView(confirmButton);
    }
}
