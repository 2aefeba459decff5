package com.pelrirex.xunjia.common.frame.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Colour and drawable lists for checkable views (the web page's segment title): one value when
 * checked, another otherwise.
 */
public class ColorUtils {

    public static ColorStateList createColorStateList(Context context, int checkedColor, int normalColor) {
        int[][] states = new int[][]{{android.R.attr.state_checked}, {}};
        return new ColorStateList(states, new int[]{checkedColor, normalColor});
    }

    public static Drawable createStateListDrawable(Context context, Drawable checked, Drawable normal) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_checked}, checked);
        drawable.addState(new int[]{}, normal);
        return drawable;
    }
}
