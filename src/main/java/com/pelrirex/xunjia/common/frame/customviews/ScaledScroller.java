/*
 * A Scroller whose startScroll duration is multiplied by a settable factor, which slows down or
 * speeds up scroll animations.
 */
package com.pelrirex.xunjia.common.frame.customviews;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class ScaledScroller extends Scroller {

    private double scaleFactor = 1;

    public void setScaleFactor(double scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    public ScaledScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The cast truncates: 250 ms at factor 1.5 gives 375, and 333 ms at 0.5 gives 166.
        super.startScroll(startX, startY, dx, dy, (int) (duration * scaleFactor));
    }
}
