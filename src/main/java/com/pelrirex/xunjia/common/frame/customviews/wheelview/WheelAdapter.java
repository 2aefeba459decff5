package com.pelrirex.xunjia.common.frame.customviews.wheelview;

/** The items of a wheel. */
public interface WheelAdapter {
    int getItemsCount();

    String getItem(int index);
}
