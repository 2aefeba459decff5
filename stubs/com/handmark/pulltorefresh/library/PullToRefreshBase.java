/*
 * Stand-in for Handmark Android-PullToRefresh (com.handmark.pulltorefresh.library, the app used a modified copy; not served as
 * jar/aar): a LinearLayout holding a refreshable view, with a header that shows while refreshing. A pull down on the
 * view while it is at its top starts a refresh when the mode allows it.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY;

        /**
         * Only pulls from the top count here, so PULL_FROM_END never refreshes and
         * onPullUpToRefresh is never called, unlike the library.
         */
        boolean canPullDown() {
            return this == PULL_FROM_START || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private final T refreshableView;
    private final TextView header;
    private final Labels labels = new Labels();
    private Mode mode = Mode.PULL_FROM_START;
    private boolean refreshing;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;
    private float downY = -1;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        header = new TextView(context);
        header.setGravity(android.view.Gravity.CENTER);
        header.setVisibility(GONE);
        addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        refreshableView = createRefreshableView(context, null);
        refreshableView.setId(android.R.id.list);
        addView(refreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Mode getMode() {
        return mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
    }

    public ILoadingLayout getLoadingLayoutProxy() {
        return labels;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing() {
        setRefreshing(true);
    }

    /** Shows the header; the refresh listener is called when doScroll is true, as after a pull. */
    public void setRefreshing(boolean doScroll) {
        refreshing = true;
        header.setText(labels.refreshing);
        header.setVisibility(VISIBLE);
        if (doScroll) fireRefresh();
    }

    public void onRefreshComplete() {
        refreshing = false;
        header.setVisibility(GONE);
    }

    private void fireRefresh() {
        if (onRefreshListener != null) onRefreshListener.onRefresh(this);
        if (onRefreshListener2 != null) onRefreshListener2.onPullDownToRefresh(this);
    }

    /** True when the refreshable view shows its first row at its top. */
    protected boolean isReadyForPullStart() {
        return !refreshableView.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mode.canPullDown() || refreshing) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = isReadyForPullStart() ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // Unlike the library, which refreshes on release, this starts a refresh once the
                // pull passes a quarter of the height, and it never intercepts the touch, so no
                // header follows the finger.
                if (downY >= 0 && ev.getY() - downY > getHeight() / 4f) {
                    downY = -1;
                    setRefreshing(true);
                }
                break;
            default:
                downY = -1;
                break;
        }
        return false;
    }

    private final class Labels implements ILoadingLayout {
        /**
         * The pull, release and last-updated labels are kept but never shown; only the refreshing
         * label reaches the header, unlike the library's loading layout.
         */
        CharSequence pull = "下拉刷新";
        CharSequence refreshing = "正在刷新…";
        CharSequence release = "松开刷新";
        CharSequence updated;

        @Override public void setPullLabel(CharSequence label) { pull = label; }

        @Override public void setRefreshingLabel(CharSequence label) {
            refreshing = label;
            if (PullToRefreshBase.this.refreshing) header.setText(label);
        }

        @Override public void setReleaseLabel(CharSequence label) { release = label; }

        @Override public void setLastUpdatedLabel(CharSequence label) { updated = label; }

        @Override public void setLoadingDrawable(Drawable drawable) {
            header.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }

        @Override public void setTextSize(float size) { header.setTextSize(TypedValue.COMPLEX_UNIT_SP, size); }

        @Override public void setLoadingDrawerablePaddingLeftRight(float padding) {
            header.setPadding((int) padding, header.getPaddingTop(), (int) padding, header.getPaddingBottom());
        }
    }
}
