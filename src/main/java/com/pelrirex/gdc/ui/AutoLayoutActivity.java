/*
 * Base activity that makes layout inflation produce auto-scaling containers. Each view created for
 * this activity passes through onCreateView, which swaps the plain FrameLayout, LinearLayout and
 * RelativeLayout tags for their Auto counterparts and leaves every other tag to the default
 * factory. Each call also runs a one-time read of the theme's translucent-status flag, kept in
 * static fields shared by all instances.
 */
package com.pelrirex.gdc.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.trello.rxlifecycle.components.support.RxFragmentActivity;
import com.zhy.autolayout.AutoFrameLayout;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

public class AutoLayoutActivity extends RxFragmentActivity
{

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        checkTranslucentStatus(this);

        // Only exact tag name matches are replaced; a view left null here falls through to super.
        View view = null;
        if (name.equals("FrameLayout")) {
            view = new AutoFrameLayout(context, attrs);
        }

        if (name.equals("LinearLayout")) {
            view = new AutoLinearLayout(context, attrs);
        }

        if (name.equals("RelativeLayout")) {
            view = new AutoRelativeLayout(context, attrs);
        }

        return view == null ? super.onCreateView(name, context, attrs)
                : view;
    }

    /**
     * Static, so the theme is read once per process, by whichever activity inflates a view first.
     */
    private static boolean translucentStatus = false;
    private static boolean translucentChecked = false;

    public void checkTranslucentStatus(Context context) {
        if (!translucentChecked) {
            // only check once
            translucentStatus = readTranslucentStatus(context);
            translucentChecked = true;

            if (translucentStatus) {
            }
        }
    }

    private boolean readTranslucentStatus(Context context) {
        // Reads windowTranslucentStatus from the current theme, defaulting to false; recycle
        // releases the array once the value is copied out.
        TypedArray a = context.getTheme().obtainStyledAttributes(
                new int[]{android.R.attr.windowTranslucentStatus}
        );

        boolean ret = a.getBoolean(0, false);

        a.recycle();

        return ret;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }
}
