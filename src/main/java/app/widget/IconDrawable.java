package app.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

/** The icon of an icon label: a plain grey square. */
public class IconDrawable extends ColorDrawable {

    public IconDrawable() {
        super(Color.rgb(0x99, 0x99, 0x99));
    }
}
