package com.pelrirex.xunjia.common.frame.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** A ListView that is as tall as all its rows (for lists inside a scroll view). */
public class FullDisplayListView extends ListView {

    public FullDisplayListView(Context context) {
        super(context);
    }

    public FullDisplayListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullDisplayListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expand = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expand);
    }
}
