/*
 * Holds shared ARGB color ints built with Android's Color.argb, which takes alpha first, so UI
 * code can use one set of opaque and translucent colors.
 */
package app.text;

import android.graphics.Color;

public class ColorPalette {
    public static final int WHITE = Color.WHITE; // -1
    public static final int DARK_GRAY = Color.argb(255, 65, 65, 65);
    public static final int LIGHT_GRAY = Color.argb(255, 167, 167, 167);
    public static final int PURPLE = Color.argb(255, 128, 0, 128);
    /**
     * Alpha 153 of 255 gives about 60% opacity white.
     */
    public static final int TRANSLUCENT_WHITE = Color.argb(153, 255, 255, 255);
    public static final int FAINT_WHITE = Color.argb(221, 255, 255, 255);
    public static final int PALE_GRAY = Color.argb(255, 228, 228, 228);
    public static final int SHADOW = Color.argb(89, 0, 0, 0);
    public static final int LAVENDER = Color.argb(255, 165, 113, 174);
}
