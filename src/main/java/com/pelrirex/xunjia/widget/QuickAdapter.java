package com.pelrirex.xunjia.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract implementation of a ListAdapter dedicated to the rapid development
 * of an app. This adapter manages a collection of objects of type T.
 *
 * @param <T> The type of the objects represented by the adapter.
 */
public abstract class QuickAdapter<T> extends BaseAdapter {
    private final Context context;
    private List<T> data;
    private final int layoutResId;
    private boolean displayIndeterminateProgress = false;
    /**
     * -1 means no item has been checked yet.
     */
    private int mCheckItem = -1;

    public QuickAdapter(Context context, int layoutResId) {
        this(context, layoutResId, null);
    }

    public QuickAdapter(Context context, int layoutResId, List<T> data) {
        // A null list is replaced with a new empty list. A given list is kept as is, so later
        // changes to it show in the adapter.
        this.data = data == null ? new ArrayList<T>() : data;
        this.context = context;
        this.layoutResId = layoutResId;
    }

    public List<T> getValues() {
        return data;
    }

    @Override
    public int getCount() {
        // The progress row takes one extra position after the last data item.
        return data.size() + (displayIndeterminateProgress ? 1 : 0);
    }

    @Override
    public T getItem(int i) {
        // Null for the progress position.
        return i >= data.size() ? null : data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so they shift when items are inserted or removed.
        return i;
    }

    @Override
    public int getViewTypeCount() {
        // Return a count of 2, indeterminate progress and normal
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Indeterminate progress
        // The last position of the adapter and indeterminate progress
        return position >= data.size() ? 1 : 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (getItemViewType(i) == 0) {
            BaseAdapterHelper helper = BaseAdapterHelper.get(context, view, viewGroup, layoutResId, i);

            convert(helper, getItem(i),i);

            return helper.getView();
        } else {
            return createIndeterminateProgressView(view, viewGroup);

        }
    }

    private View createIndeterminateProgressView(View view, ViewGroup viewGroup) {

            // ListView only passes back a view of the same type, so a non-null view here is an
            // earlier progress container.
            if (view == null) {
                FrameLayout container = new FrameLayout(context);
                container.setForegroundGravity(Gravity.CENTER);

                ProgressBar progressBar = new ProgressBar(context);
                container.addView(progressBar, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                view = container;

            }
            return view;
    }

    /**
     * Called once for initializing each resultView of the adapter.
     *
     * @param helper The BaseAdapterHelper that manage the View for each item in
     *               the adapter.
     * @param i       The item represented by this resultView.
     * @param position
     */
    protected abstract void convert(BaseAdapterHelper helper, T i,int position);

    @Override
    public boolean isEnabled(int position) {
        // The progress row cannot be clicked or selected.
        return position < data.size();
    }

    /**
     * Add an item to the adapter
     *
     * @param i The item to add
     */
    public void addRefreash(T i) {
        data.add(i);
        notifyDataSetChanged();
    }

    /**
     * Only add an item to innerList ，but not refreash；must call notifyDataSetChanged；
     *
     * @param i
     */
    public void addItem(T i) {
        // Like addAll and clear, this does not notify. The caller must call notifyDataSetChanged.
        data.add(i);
    }

    /**
     * Only add a list to data list
     */
    public void addAll(List<T> i) {
        data.addAll(i);
    }

    /**
     * Add a list to innerList ,and notifyDataChanged
     */
    public void addAllRefreash(List<T> i) {
        data.addAll(i);
        notifyDataSetChanged();
    }

    /**
     * Replaces the specified object in the adapter.
     *
     * @param oldObject The object to replace
     * @param newObject The new object
     */
    public void set(T oldObject, T newObject) {
        set(data.indexOf(oldObject), newObject);
    }

    /**
     * Replaces the object located at the specified index in the adapter.
     *
     * @param index     The index of the object to replace
     * @param newObject The new object
     */
    public void set(int index, T newObject) {
        // An index from indexOf is -1 when the object is absent, and List.set then throws
        // IndexOutOfBoundsException.
        data.set(index, newObject);
        notifyDataSetChanged();
    }

    /**
     * Remove an item from the adapter
     *
     * @param i The item to remove
     */
    public void remove(T i) {
        data.remove(i);
        notifyDataSetChanged();
    }

    /**
     * Remove an item from the adapter
     *
     * @param index The index location of the item to remove
     */
    public void remove(int index) {
        // With T as Integer, an int argument selects this index overload, not remove(T).
        data.remove(index);
        notifyDataSetChanged();
    }

    public boolean contains(T i) {
        return data.contains(i);
    }

    public void clear() {
        data.clear();
    }

    /**
     * Show an indeterminate progress spinner as the last item of the list
     *
     * @param display Display the progress of discard it
     */
    public void showIndeterminateProgress(boolean display) {
        // Returns early when nothing changes, so the list is not refreshed needlessly.
        if (display == displayIndeterminateProgress) return;
        displayIndeterminateProgress = display;
        notifyDataSetChanged();
    }

    public void setItemCheck(int position) {
        mCheckItem = position;
        notifyDataSetChanged();
    }

    /**
     * The first read turns -1 into 0, so from then on the first item counts as checked.
     */
    public int getItemCheck() {
        if (mCheckItem == -1) {
            mCheckItem = 0;
        }
        return mCheckItem;
    }

    /**
     * Only forwards to the callback. mCheckItem and the list stay unchanged.
     */
    public void setItemCheck(ItemCheck itemCheck, int position) {
        itemCheck.itemCheck(position);
    }

    public interface ItemCheck {
        public void itemCheck(int position);
    }

}
