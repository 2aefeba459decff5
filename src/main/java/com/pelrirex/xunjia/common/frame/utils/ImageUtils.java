package com.pelrirex.xunjia.common.frame.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageView;

/** Pressed-state drawables, drawable bounds and network pictures. */
public class ImageUtils {

    public static StateListDrawable getStateDrawable(Context c, int normalRes, int pressedRes) {
        return ImageLoader.createSelector(c, normalRes, pressedRes);
    }

    /** The drawable with its bounds set to width x height (for compound drawables). */
    public static Drawable resizeDrawable(Drawable d, int width, int height) {
        if (d != null) {
            d.setBounds(0, 0, width, height);
        }
        return d;
    }

    public static void displayImage(Context c, String url, ImageView view) {
        ImageLoader.display(c, url, view, 0);
    }
}
