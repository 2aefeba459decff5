package app.widget;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

/** A tab image of the main screen's bottom bar; its pressed state marks the tab shown. */
public class PressableImageView extends ImageView {

    public PressableImageView(Context context) {
        super(context);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        setBackgroundColor(pressed ? Color.rgb(0xDD, 0xDD, 0xDD) : Color.TRANSPARENT);
    }
}
