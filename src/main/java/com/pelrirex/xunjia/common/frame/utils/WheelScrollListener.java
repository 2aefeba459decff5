package com.pelrirex.xunjia.common.frame.utils;

import com.pelrirex.xunjia.common.frame.customviews.wheelview.WheelView;

/** Told when the user starts and stops turning a wheel; screens override one name of each. */
public abstract class WheelScrollListener {

    public void fireStarted(WheelView wheel) {
        onScrollStart(wheel);
        onScrollingStarted(wheel);
    }

    public void fireFinished(WheelView wheel) {
        onScrollEnd(wheel);
        onScrollingFinished(wheel);
    }

    public void onScrollStart(WheelView wheel) {}
    public void onScrollingStarted(WheelView wheel) {}
    public void onScrollEnd(WheelView wheel) {}
    public void onScrollingFinished(WheelView wheel) {}
}
