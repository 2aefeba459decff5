package com.pelrirex.basemodule.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The v3 screens' round portrait view: the program's circle-clipped image view.
 */
public class CircleImageView extends com.pelrirex.xunjia.common.frame.customviews.CircleImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
