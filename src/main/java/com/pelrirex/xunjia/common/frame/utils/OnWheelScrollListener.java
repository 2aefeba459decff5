package com.pelrirex.xunjia.common.frame.utils;

import com.pelrirex.xunjia.common.frame.customviews.wheelview.WheelView;

/** Told when a wheel's current item changes (old and new index); screens override one name. */
public abstract class OnWheelScrollListener {

    public void fire(WheelView wheel, int oldValue, int newValue) {
        onChanged(wheel, oldValue, newValue);
        onValueChanged(wheel, oldValue, newValue);
    }

    public void onChanged(WheelView wheel, int oldValue, int newValue) {}
    public void onValueChanged(WheelView wheel, int oldValue, int newValue) {}
}
