package app.colors;

import android.graphics.Color;

/** Colour of input hints. */
public class ColorRes2 {
    public static final int hintColor = Color.rgb(0x99, 0x99, 0x99);
}
