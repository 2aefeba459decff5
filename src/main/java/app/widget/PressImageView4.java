package app.widget;

import android.content.Context;
import android.widget.ImageView;

/** A tappable image (the code image of the receipt view). */
public class PressImageView4 extends ImageView {

    public PressImageView4(Context context) {
        super(context);
        setClickable(true);
    }
}
