package com.pelrirex.basemodule.listview.listview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * The list view of a ListGroupPresenter: a RecyclerView, inside a pull-to-refresh layout when
 * refreshing is allowed; reaching the last row asks for the next page when loading more is allowed.
 */
public class RecycleListViewImpl<T> {

    public interface Callback {
        void onRefresh();

        void onLoadMore();
    }

    private final boolean canRefresh;
    private final boolean canLoadMore;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private Callback callback;

    public RecycleListViewImpl(boolean canRefresh, boolean canLoadMore) {
        this.canRefresh = canRefresh;
        this.canLoadMore = canLoadMore;
    }

    /**
     * Builds the views; called by the presenter with the screen's context.
     */
    public View create(Context context, Callback callback) {
        this.callback = callback;
        recyclerView = getRecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                if (!RecycleListViewImpl.this.canLoadMore || dy <= 0 || RecycleListViewImpl.this.callback == null) {
                    return;
                }
                LinearLayoutManager lm = (LinearLayoutManager) rv.getLayoutManager();
                if (lm != null && lm.findLastVisibleItemPosition() >= lm.getItemCount() - 1) {
                    RecycleListViewImpl.this.callback.onLoadMore();
                }
            }
        });
        refreshLayout = new SwipeRefreshLayout(context);
        refreshLayout.addView(recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        refreshLayout.setEnabled(canRefresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (RecycleListViewImpl.this.callback != null) {
                    RecycleListViewImpl.this.callback.onRefresh();
                }
            }
        });
        return refreshLayout;
    }

    private RecyclerView getRecyclerView(Context context) {
        if (recyclerView == null) {
            recyclerView = new RecyclerView(context);
        }
        return recyclerView;
    }

    /**
     * The RecyclerView; callers may add decorations before or after the presenter is created.
     */
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setRefreshing(boolean refreshing) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(refreshing);
        }
    }

    /**
     * Shows the refresh spinner and reloads, as a pull would.
     */
    public void AutoRefresh() {
        setRefreshing(true);
        if (callback != null) {
            callback.onRefresh();
        }
    }

    public boolean canLoadMore() {
        return canLoadMore;
    }
}
