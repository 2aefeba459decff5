package app.ui;

import android.content.Context;
import android.widget.ImageView;

/** A tappable key image of the amount keypad (the receipt key). */
public class TouchImageButton extends ImageView {

    public TouchImageButton(Context context) {
        super(context);
        setClickable(true);
    }
}
