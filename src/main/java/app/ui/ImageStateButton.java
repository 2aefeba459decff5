package app.ui;

import android.content.Context;
import android.widget.ImageView;

/** A tappable key image of the amount keypad (the keypad list key). */
public class ImageStateButton extends ImageView {

    public ImageStateButton(Context context) {
        super(context);
        setClickable(true);
    }
}
