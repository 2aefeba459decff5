package com.pelrirex.basemodule.listview.manager;

import android.content.Context;

import com.pelrirex.basemodule.listview.model.ListData;

import rx.Observable;
import rx.functions.Action1;

/**
 * Pages a list: subclasses load the page currentPage in getData. A refresh starts at page 0; after
 * each page, currentPage moves to the server's next_page, or one further when none is given.
 */
public abstract class BaseGroupListManager<T> {

    protected int currentPage = 0;
    private int loadedCount;
    private boolean hasMore;

    protected abstract Observable<ListData<T>> getData(Context context);

    public Observable<ListData<T>> refresh(Context context) {
        currentPage = 0;
        loadedCount = 0;
        return load(context);
    }

    public Observable<ListData<T>> loadMore(Context context) {
        return load(context);
    }

    public boolean hasMore() {
        return hasMore;
    }

    private Observable<ListData<T>> load(Context context) {
        return getData(context).doOnNext(new Action1<ListData<T>>() {
            @Override
            public void call(ListData<T> data) {
                int size = data == null || data.list == null ? 0 : data.list.size();
                loadedCount += size;
                if (data != null && data.next_page > 0) {
                    hasMore = data.next_page > currentPage && size > 0;
                    currentPage = data.next_page;
                } else {
                    hasMore = data != null && size > 0 && data.total > loadedCount;
                    currentPage++;
                }
            }
        });
    }
}
