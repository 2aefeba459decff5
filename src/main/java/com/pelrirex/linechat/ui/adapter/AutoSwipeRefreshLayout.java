/*
 * Subclass of SwipeRefreshLayout that adds no behavior; its two constructors pass straight
 * through, so it can be built in code or inflated from XML with attributes.
 */
package com.pelrirex.linechat.ui.adapter;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * The pull-to-load-older layout of the chat screen.
 */
public class AutoSwipeRefreshLayout extends SwipeRefreshLayout {

    public AutoSwipeRefreshLayout(Context context) {
        super(context);
    }

    public AutoSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
