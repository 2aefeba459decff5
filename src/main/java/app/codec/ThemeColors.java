/*
 * Supplies fixed colour ints for the UI, each built fresh by Color.argb with full alpha 255, so
 * every colour here is opaque.
 */
package app.codec;

import android.graphics.Color;

public class ThemeColors
{
    /**
     * Color.argb packs alpha, red, green and blue into one int, with alpha in the top byte, so the
     * result can be passed straight to Android paint and view setters.
     */
    public static final int getLightGray() {return Color.argb(255, 235, 235, 235);}
    public static final int getDarkGray() {return Color.argb(255, 53, 53, 53);}
    public static final int getSlateBlue() {return Color.argb(255, 180, 183, 198);}
    public static final int getPurple() {return Color.argb(255, 136, 81, 146);}
    public static final int getDeepPurple() {return Color.argb(255, 114, 45, 127);}
    public static final int getMidGray() {return Color.argb(255, 137, 137, 137);}
    public static final int getGray() {return Color.argb(255, 153, 153, 153);}
    public static final int getPaleGray() {return Color.argb(255, 228, 228, 228);}
    public static final int getSilverGray() {return Color.argb(255, 136, 136, 136);}
    public static final int getCharcoal() {return Color.argb(255, 63, 66, 69);}
    public static final int getGreen() {return Color.argb(255, 9, 186, 7);}
    public static final int getSoftGray() {return Color.argb(255, 178, 178, 178);}
    /**
     * Returns the same value as getDarkGray, so the two are interchangeable.
     */
    public static final int getBlackGrayShade() {return Color.argb(255, 53, 53, 53);}
    public static final int getMistGray() {return Color.argb(255, 229, 229, 229);}
}
