/*
 * Stand-in for Handmark Android-PullToRefresh (modified copy; not served as jar/aar): a pull-to-refresh list with a
 * footer that tells whether more rows can be loaded (the app's copy added this footer; its methods were obfuscated as
 * m()=showFooterMore, o()=showFooterNoMore, n()=hideFooter, and j() is onRefreshComplete).
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T>
        implements AbsListView.OnScrollListener {
    private OnLastItemVisibleListener lastItemVisibleListener;
    private boolean lastItemVisible;
    private boolean footerClick;
    protected TextView footer;

    public PullToRefreshAdapterViewBase(Context context) {
        this(context, null);
    }

    public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        getRefreshableView().setOnScrollListener(this);
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        lastItemVisibleListener = listener;
    }

    public void setAdapter(ListAdapter adapter) {
        ((AdapterView<ListAdapter>) getRefreshableView()).setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    public void setEmptyView(View view) {
        getRefreshableView().setEmptyView(view);
    }

    /** When on, a click on the "more" footer asks for the next page as reaching the last row does. */
    public void setFooterLoadingViewClick(boolean clickable) {
        footerClick = clickable;
        if (footer != null) footer.setOnClickListener(clickable ? v -> {
            if (lastItemVisibleListener != null) lastItemVisibleListener.onLastItemVisible();
        } : null);
    }

    public void showFooterMore() {
        showFooter("加载更多…");
    }

    public void showFooterNoMore() {
        showFooter("没有更多了");
    }

    public void hideFooter() {
        if (footer != null) footer.setVisibility(GONE);
    }

    private void showFooter(String text) {
        if (footer == null) return;
        footer.setText(text);
        footer.setVisibility(VISIBLE);
        setFooterLoadingViewClick(footerClick);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && lastItemVisible && lastItemVisibleListener != null)
            lastItemVisibleListener.onLastItemVisible();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        lastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1;
    }
}
