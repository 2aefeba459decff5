/*
 * Fills its bounds with a linear gradient from ColorRes.gradientStartColor at the bottom edge to
 * gradientEndColor at the top.
 */
package app.pressimage;

import android.annotation.SuppressLint;
import android.graphics.drawable.GradientDrawable;

import app.colors.ColorRes;

/** 底部至顶部渐变色 */
public class BottomUpGradientDrawable extends GradientDrawable {

	/** 底部至顶部渐变色 */
	@SuppressLint("NewApi")
	public BottomUpGradientDrawable() {
		setColors(new int[] { ColorRes.gradientStartColor, ColorRes.gradientEndColor });
		setGradientType(LINEAR_GRADIENT);
		setOrientation(Orientation.BOTTOM_TOP);
	}

}
