package app.colors;

import android.graphics.Color;

/** Colours of the drawn backgrounds (border and gradient). */
public class ColorRes {
    public static final int borderColor = Color.rgb(0xCC, 0xCC, 0xCC);
    public static final int gradientStartColor = Color.rgb(0xF5, 0xF5, 0xF5);
    public static final int gradientEndColor = Color.rgb(0xE0, 0xE0, 0xE0);
}
