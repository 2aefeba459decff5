/*
 * Adapter that owns its item list. addAllRefreash replaces the list's contents and redraws.
 * getView reuses or inflates a row through BaseAdapterHelper, then the subclass fills it in
 * convert. Unlike BaseListAdapter, it copies the items in, so later edits to the caller's list
 * show only when passed in again.
 */
package com.pelrirex.linechat.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter of one row layout over its own item list; subclasses fill a row in convert.
 */
public abstract class QuickAdapter<T> extends BaseAdapter {
    protected final Context context;
    protected final int layoutResId;
    protected final List<T> data = new ArrayList<T>();

    public QuickAdapter(Context context, int layoutResId) {
        this.context = context;
        this.layoutResId = layoutResId;
    }

    /** Replaces the items with items and redraws. */
    public void addAllRefreash(List<T> items) {
        data.clear();
        // A null list just empties the adapter.
        if (items != null) {
            data.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not follow items across a refresh.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseAdapterHelper helper = BaseAdapterHelper.get(context, convertView, parent, layoutResId);
        convert(helper, getItem(position), position);
        return helper.getView();
    }

    protected abstract void convert(BaseAdapterHelper helper, T item, int position);
}
