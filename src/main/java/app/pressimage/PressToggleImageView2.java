package app.pressimage;

import android.content.Context;
import android.widget.ImageView;

/** An image that can be tapped (the signature pad image of the receipt). */
public class PressToggleImageView2 extends ImageView {

    public PressToggleImageView2(Context context) {
        super(context);
        setClickable(true);
    }
}
