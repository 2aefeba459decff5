package com.pelrirex.xunjia.common.frame.customviews;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** A ScrollView that tells a listener its scroll position, and when scrolling stops. */
public class MyScrollView extends ScrollView {

    public interface OnScrollListener {
        void onScrollChanged(int x, int y, int oldx, int oldy);

        void onScrolling();

        void onScrollStopped();
    }

    private OnScrollListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable stopCheck = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onScrollStopped();
            }
        }
    };

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.onScrollChanged(l, t, oldl, oldt);
            listener.onScrolling();
            handler.removeCallbacks(stopCheck);
            handler.postDelayed(stopCheck, 100);
        }
    }
}
