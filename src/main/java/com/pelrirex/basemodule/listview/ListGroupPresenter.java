/*
 * Wires a RecycleListViewImpl, a BaseGroupListManager, a LoadMoreRecycleAdapter and a LoadingPage
 * into one FrameLayout, with the state view on top of the list. The first load, pull-to-refresh
 * and retry all restart the manager through refresh; reaching the list end calls onLoadMore for
 * the next page. Each request replaces the previous subscription, runs on the io scheduler and
 * delivers on the main thread, where rows are replaced or appended and the state view switches
 * between content, empty and error. The owner calls onDestroy to cancel the request in flight.
 */
package com.pelrirex.basemodule.listview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelrirex.api.dao.ErrorThrowable;
import com.pelrirex.api.dao.ReturnStatus;
import com.pelrirex.basemodule.ToastUtil;
import com.pelrirex.basemodule.base.CSubscriber;
import com.pelrirex.basemodule.listview.adapter.LoadMoreRecycleAdapter;
import com.pelrirex.basemodule.listview.listview.RecycleListViewImpl;
import com.pelrirex.basemodule.listview.manager.BaseGroupListManager;
import com.pelrirex.basemodule.listview.model.ListData;
import com.pelrirex.xunjia.group.LoadingPage;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Ties a list view, a page manager, an adapter and a state view together: loads the first page at
 * once, refreshes on pull, loads the next page at the end of the list, and shows loading, empty
 * and error states (codes of LoadingConfig) in the state view.
 */
public class ListGroupPresenter<T> implements RecycleListViewImpl.Callback {

    private final Context context;
    private final RecycleListViewImpl<T> listView;
    private final BaseGroupListManager<T> manager;
    private final LoadMoreRecycleAdapter<T, ?> adapter;
    private final LoadingPage stateView;
    private final FrameLayout rootView;
    private Subscription subscription;
    /**
     * True from the start of a request until it succeeds or fails; onLoadMore checks it, so
     * repeated scroll callbacks at the list end do not start a page twice.
     */
    private boolean loading;

    private ListGroupPresenter(Context context, RecycleListViewImpl<T> listView, BaseGroupListManager<T> manager,
                               LoadMoreRecycleAdapter<T, ?> adapter, LoadingPage stateView) {
        this.context = context;
        this.listView = listView;
        this.manager = manager;
        this.adapter = adapter;
        this.stateView = stateView;
        rootView = new FrameLayout(context);
        // create builds the views and registers this presenter as the callback, so getRecyclerView
        // returns a view only after this line.
        View list = listView.create(context, this);
        listView.getRecyclerView().setAdapter(adapter);
        rootView.addView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added second, so the state view is drawn above the list.
        rootView.addView(stateView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        stateView.setOnRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListGroupPresenter.this.stateView.showLoading();
                onRefreshNoLoading();
            }
        });
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static ListGroupPresenter create(Context context, RecycleListViewImpl listView, BaseGroupListManager manager,
                                            LoadMoreRecycleAdapter adapter, LoadingPage stateView) {
        ListGroupPresenter presenter = new ListGroupPresenter(context, listView, manager, adapter, stateView);
        stateView.showLoading();
        presenter.onRefreshNoLoading();
        return presenter;
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Reloads the first page, with the pull-to-refresh spinner showing.
     */
    @Override
    public void onRefresh() {
        listView.setRefreshing(true);
        load(manager.refresh(context), true);
    }

    /**
     * Reloads the first page quietly.
     */
    public void onRefreshNoLoading() {
        load(manager.refresh(context), true);
    }

    @Override
    public void onLoadMore() {
        // Refresh skips this guard: a refresh started during a page load cancels that load in
        // load.
        if (loading || !manager.hasMore()) {
            return;
        }
        load(manager.loadMore(context), false);
    }

    private void load(Observable<ListData<T>> observable, final boolean refresh) {
        // Only one request is live: a new one unsubscribes the old, so a late result can no longer
        // overwrite the list.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        loading = true;
        subscription = observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CSubscriber<ListData<T>>() {
                    @Override
                    public void onPrepare() {
                    }

                    @Override
                    public void onSuccess(ListData<T> data) {
                        loading = false;
                        listView.setRefreshing(false);
                        if (refresh) {
                            // A refresh replaces the rows and a null result clears them; a page
                            // result is appended, and a null page changes nothing.
                            adapter.setData(data == null ? null : data.list);
                        } else if (data != null) {
                            adapter.addData(data.list);
                        }
                        // The footer reports more only when the list allows paging and the manager
                        // found another page.
                        adapter.setHasMore(listView.canLoadMore() && manager.hasMore());
                        if (adapter.getData().isEmpty()) {
                            stateView.showError(ReturnStatus.CODE_EMPTY);
                        } else {
                            stateView.showContent();
                        }
                    }

                    @Override
                    public void onError(ErrorThrowable err) {
                        loading = false;
                        listView.setRefreshing(false);
                        // With no rows on screen the error code takes over the state view, from
                        // which retry reloads; with rows shown, they stay and only a toast reports
                        // err.msg.
                        if (adapter.getData().isEmpty()) {
                            stateView.showError(err.code);
                        } else {
                            ToastUtil.showToast(context, err.msg);
                        }
                    }
                });
    }

    public void onDestroy() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }
}
