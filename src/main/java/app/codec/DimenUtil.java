/*
 * Holds layout constants and mutable, shared static screen metrics. dipToPx scales by density and
 * columnWidth reads width, so both must be set before those methods give screen-accurate results.
 */
package app.codec;

public class DimenUtil {

    public static final int size10         = 10;
    public static final int size11         = 11;
    public static final int size13         = 13;
    public static final int size15         = 15;
    public static final int size17         = 17;
    public static final int size18         = 18;
    /**
     * Both fields hold 0x30, which is 48 in decimal.
     */
    public static final int gravityTop48   = 0x30;
    public static final int gravityTop48b  = 0x30;
    /**
     * These match the values Android uses for ViewGroup.LayoutParams MATCH_PARENT and
     * WRAP_CONTENT.
     */
    public static final int matchParent    = -1;
    public static final int wrapContent    = -2;

    public static int width;
    public static int height;
    /**
     * Default until overwritten; at 2.0, dipToPx(50) returns 100.
     */
    public static float density = 2.0f;
    public static float dpi = 160f;

    public static int dipToPx(int dip) {
        // The cast truncates toward zero: 7 dip at density 1.5 gives 10.5, returned as 10.
        return (int)(dip * density);
    }

    public static int dipToPxFloat(float dip) {
        return (int)(dip * density);
    }

    public static float pxToFloat(int px) {
        return (float) px;
    }

    public static float asFloat(float f) {
        return f;
    }

    // Width of one of four columns after subtracting a 50dp margin
    public static int columnWidth() {
        // With width 1080 and density 2.0: (1080 - 100) / 4 = 245. With width still at its default
        // of 0, the result is (0 - 100) / 4 = -25.
        return (width - dipToPx(50)) / 4;
    }
}
