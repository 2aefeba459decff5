package com.pelrirex.xunjia.common.frame.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** A row button of the ME tab: icon, text and a right arrow, laid out by its children in the layout. */
public class IconTextArrowButton extends LinearLayout {
    public IconTextArrowButton(Context context) {
        super(context);
    }

    public IconTextArrowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
