/*
 * Fills its bounds with a linear gradient from ColorRes.gradientStartColor at the top edge to
 * gradientEndColor at the bottom, the mirror of BottomUpGradientDrawable.
 */
package app.pressimage;

import android.annotation.SuppressLint;
import android.graphics.drawable.GradientDrawable;

import app.colors.ColorRes;

/** 顶部至底部渐变色 */
public class TopDownGradientDrawable extends GradientDrawable {

	/** 顶部至底部渐变色 */
	@SuppressLint("NewApi")
	public TopDownGradientDrawable() {
		setColors(new int[] { ColorRes.gradientStartColor, ColorRes.gradientEndColor });
		setGradientType(LINEAR_GRADIENT);
		setOrientation(Orientation.TOP_BOTTOM);
	}

}
