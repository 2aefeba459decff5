/*
 * getView asks ViewHolder.get for a row of layoutId and hands it down convert, then bindView, then
 * bindItem. A subclass overrides whichever level it needs, and the base does nothing at the
 * bottom. The row list is never null, because a null argument becomes an empty ArrayList. Each
 * mutating method ends with notifyDataSetChanged, and they all work on the list that was passed
 * in, so the caller's list changes too.
 */
package com.pelrirex.xunjia.common.frame.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.androidquery.AQuery;
import com.pelrirex.xunjia.common.frame.utils.ViewHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * List adapter that inflates layoutId for each row and lets the subclass fill it (convert, or
 * bindView / bindItem), with a selected position for single-choice lists.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected final Context context;
    protected final int layoutId;
    protected List<T> items;
    private int selectedPosition = -1;
    /**
     * One AQuery per adapter, shared by every row holder.
     */
    private final AQuery aq;

    public BaseListAdapter(Context context, int layoutId, List<T> items) {
        this.context = context;
        this.layoutId = layoutId;
        // The given list is kept, not copied.
        this.items = items == null ? new ArrayList<T>() : items;
        this.aq = new AQuery(context);
    }

    public BaseListAdapter(Context context, int layoutId) {
        this(context, layoutId, null);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        // An out-of-range position gives null rather than throwing, so convert may receive a null
        // item.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(context, convertView, parent, layoutId, position, aq);
        convert(holder, getItem(position), position);
        return holder.getConvertView();
    }

    /** Fills one row. */
    protected void convert(ViewHolder holder, T item, int position) {
        bindView(holder, item, position);
    }

    protected void bindView(ViewHolder holder, T item, int position) {
        bindItem(holder, item, position);
    }

    protected void bindItem(ViewHolder holder, T item, int position) {
    }

    // ----- data -----

    public List<T> getData() {
        return items;
    }

    public List<T> getItems() {
        return items;
    }

    /** Replaces the rows and refreshes the list. */
    public void setData(List<T> data) {
        // A null replaces the rows with an empty list; any other list is used directly.
        items = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    /** Adds rows and refreshes the list. */
    public void addAll(Collection<? extends T> data) {
        if (data != null) {
            // items must be modifiable, since this changes the very list given to the constructor
            // or setData; a null collection only refreshes.
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void addData(Collection<? extends T> data) { addAll(data); }
    public void addItems(Collection<? extends T> data) { addAll(data); }

    public void remove(T item) {
        // Removes the first row equal to item. A missing item changes nothing but still triggers a
        // refresh.
        items.remove(item);
        notifyDataSetChanged();
    }

    /** Removes every row and refreshes the list. */
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void clearData() { clear(); }

    public void setSelectedPosition(int position) {
        // -1, the initial value, means no row is selected. Subclasses read the position in convert
        // through getSelectedPosition, and the refresh makes them redraw.
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }
}
