/*
 * Holds the rows of an Android list view and leaves building each row's view to the subclass,
 * since getView only forwards to getItemView. setItems replaces the rows with a copy, while the
 * add, remove, clear and setMode methods change them in place. Only some of these methods call
 * notifyDataSetChanged themselves.
 */
package com.pelrirex.xunjia.common.frame.ui.basecomponent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * List adapter whose subclass builds each row view itself (getItemView), over a list of rows.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected final Context context;
    protected final LayoutInflater inflater;
    /**
     * setItems swaps in a fresh list, so a list obtained earlier from getItems no longer follows
     * the adapter afterwards.
     */
    protected List<T> items = new ArrayList<T>();
    protected int mode;

    public BaseListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        // A position outside the rows gives null instead of throwing; for example, position 3 of a
        // 3-row list.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an item's id changes when rows before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, convertView, parent);
    }

    protected abstract View getItemView(int position, View convertView, ViewGroup parent);

    public List<T> getItems() {
        // This is the live list, so changes made through it skip notifyDataSetChanged and the
        // caller must refresh.
        return items;
    }

    /** Replaces the rows and refreshes the list. */
    public void setItems(List<T> data) {
        // Copying keeps later changes to the caller's list out of the adapter; a null list becomes
        // empty.
        items = data == null ? new ArrayList<T>() : new ArrayList<T>(data);
        notifyDataSetChanged();
    }

    public void setData(List<T> data) { setItems(data); }

    /** Adds rows without refreshing; callers refresh. */
    public void addItems(Collection<? extends T> data) {
        if (data != null) {
            items.addAll(data);
        }
    }

    public void addAll(Collection<? extends T> data) {
        addItems(data);
        notifyDataSetChanged();
    }

    public void remove(T item) {
        items.remove(item);
        notifyDataSetChanged();
    }

    public void clearItems() {
        // Unlike clear, this does not refresh, so the view shows stale rows until
        // notifyDataSetChanged runs.
        items.clear();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * The refresh lets getItemView redraw every row under the new mode.
     */
    public void setMode(int mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }
}
