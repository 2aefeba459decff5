/*
 * Keeps screen size and density as shared mutable statics and converts dp to pixels from them.
 */
package app.codec;

public class ScreenMetrics
{
    public static float baseDensity  = 160.0F;
    public static float scale        = 2.0F;
    public static int screenWidth  = 0;
    public static int screenHeight = 0;

    public static int getColumnWidth() {
        // Removes a 50dp margin, then splits the rest into four columns: width 1080, scale 2 gives
        // (1080-100)/4 = 245.
        return (screenWidth - dpToPx(50)) / 4;
    }

    public static float toFloat(int v) {
        return (float)v;
    }
    public static int dpToPx(int dp) {
        return (int)(dp * scale);
    }
}
