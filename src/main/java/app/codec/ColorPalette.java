/*
 * Supplies fixed opaque colours as packed ARGB ints built by android.graphics.Color.argb, with
 * alpha 255 in every method. Each call computes the int again, and no state is kept, so callers
 * can use the values anywhere an Android colour int is expected.
 */
package app.codec;

public class ColorPalette {

    public static final int lightGray()      { return android.graphics.Color.argb(255, 235, 235, 235); }
    /**
     * darkGray and charcoalGray both give RGB 53, 53, 53, but they are separate methods, so
     * changing one leaves the other unchanged.
     */
    public static final int darkGray()       { return android.graphics.Color.argb(255, 53, 53, 53); }
    public static final int bluishGray()     { return android.graphics.Color.argb(255, 180, 183, 198); }
    public static final int purple()         { return android.graphics.Color.argb(255, 136, 81, 146); }
    public static final int darkPurple()     { return android.graphics.Color.argb(255, 114, 45, 127); }
    /**
     * mediumGray at 137 and gray136 at 136 differ by one in each channel.
     */
    public static final int mediumGray()     { return android.graphics.Color.argb(255, 137, 137, 137); }
    /**
     * gray153 and gray136 repeat their shared channel value in the name, so the names must change
     * with the numbers.
     */
    public static final int gray153()        { return android.graphics.Color.argb(255, 153, 153, 153); }
    public static final int paleGray()       { return android.graphics.Color.argb(255, 228, 228, 228); }
    public static final int gray136()        { return android.graphics.Color.argb(255, 136, 136, 136); }
    public static final int slateGray()      { return android.graphics.Color.argb(255, 63, 66, 69); }
    public static final int green()          { return android.graphics.Color.argb(255, 9, 186, 7); }
    public static final int silverGray()     { return android.graphics.Color.argb(255, 178, 178, 178); }
    public static final int charcoalGray()   { return android.graphics.Color.argb(255, 53, 53, 53); }
    public static final int offWhite()       { return android.graphics.Color.argb(255, 229, 229, 229); }
}
