/*
 * Stand-in for ActionBar-PullToRefresh's PullToRefreshLayout (ActionBarSherlock extra), not served by any registry:
 * a FrameLayout that notices a downward pull on a pullable child that is scrolled to its top and starts a refresh.
 */
package uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class PullToRefreshLayout extends FrameLayout {
    private final List<View> pullable = new ArrayList<>();
    private OnRefreshListener listener;
    private boolean refreshing;
    private float downY = -1;
    private View downChild;

    public PullToRefreshLayout(Context context) {
        super(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Called by ActionBarPullToRefresh.SetupWizard.setup. */
    public void attach(List<View> views, OnRefreshListener l) {
        pullable.clear();
        pullable.addAll(views);
        listener = l;
    }

    public void setRefreshing(boolean value) {
        refreshing = value;
    }

    /** Starts a refresh as a pull would: the listener is told (the v1 screens' first load). */
    public void startRefresh() {
        if (!refreshing) {
            refreshing = true;
            if (listener != null) listener.onRefreshStarted(pullable.isEmpty() ? this : pullable.get(0));
        }
    }

    public void setRefreshComplete() {
        refreshing = false;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                downChild = null;
                for (View v : pullable) {
                    if (v.isShown() && !v.canScrollVertically(-1)) downChild = v;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (downChild != null && !refreshing && ev.getY() - downY > getHeight() / 4f) {
                    View child = downChild;
                    downChild = null;
                    refreshing = true;
                    if (listener != null) listener.onRefreshStarted(child);
                }
                break;
            default:
                downChild = null;
                break;
        }
        return false;
    }
}
