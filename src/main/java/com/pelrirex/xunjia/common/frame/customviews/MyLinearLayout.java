package com.pelrirex.xunjia.common.frame.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The root layout of screens with a text input: tells a listener when the soft keyboard comes
 * up (its height shrinks a lot: KEYBOARD_SHOW, -3) or goes away (KEYBOARD_HIDE, -2).
 */
public class MyLinearLayout extends LinearLayout {

    public static final int KEYBOARD_HIDE = -2;
    public static final int KEYBOARD_SHOW = -3;

    /** Screens override the one name they use. */
    public abstract static class OnKbdStateListener {
        void fire(int state) {
            onStateChanged(state);
            onKbdStateChanged(state);
            onKbdState(state);
        }

        public void onStateChanged(int state) {}
        public void onKbdStateChanged(int state) {}
        public void onKbdState(int state) {}
    }

    private OnKbdStateListener listener;

    public MyLinearLayout(Context context) {
        super(context);
    }

    public MyLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnkbdStateListener(OnKbdStateListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (listener == null || oldh == 0) {
            return;
        }
        int threshold = (int) (100 * getResources().getDisplayMetrics().density);
        if (oldh - h > threshold) {
            listener.fire(KEYBOARD_SHOW);
        } else if (h - oldh > threshold) {
            listener.fire(KEYBOARD_HIDE);
        }
    }
}
