package com.pelrirex.xunjia.common.frame.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** A LinearLayout that draws the dividers between its rows (set through the layout's divider attributes). */
public class DividerLinearLayout extends LinearLayout {
    public DividerLinearLayout(Context context) {
        super(context);
    }

    public DividerLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setShowDividers(SHOW_DIVIDER_MIDDLE);
    }
}
