/*
 * Generic base adapter: subclasses only implement convert, which fills a ViewHolder for one item.
 * It keeps the item list and can add a footer row with a progress spinner after the data rows.
 * There are two view types, 0 for data rows and 1 for the footer, so a recycled view is only
 * handed back to the kind of row that created it. It also stores a checked position for
 * subclasses.
 */
package com.pelrirex.xunjia.common.frame.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.androidquery.AQuery;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;
import com.pelrirex.xunjia.common.frame.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class QuickAdapter<T> extends BaseAdapter {

	private List<T> items;
	private final Context context;
	private final int layoutId;
	private boolean hasFooter = false;
	private int checkedPosition = -1;

	private AQuery imageLoader;

	public QuickAdapter(Context context, int layoutId, List<T> items) {
		super();
		// A null list becomes an empty one, so every method can call items without a null check. A
		// list that is passed in is used directly, so addItems and clearItems change the caller's
		// list.
		this.items = (items == null ? new ArrayList<T>() : items);
		this.context = context;
		this.layoutId = layoutId;
		imageLoader = new AQuery(context);
	}

	public QuickAdapter(Context context, int layoutId) {
		this(context, layoutId, null);
		CommUtil.logDebug("QuickAdapter<T>", "QuickAdapter");
	}

	public List<T> getItems() {
		return items;
	}

	@Override
	public int getCount() {
		// For example, with 5 items and a footer the count is 6, and position 5 is the spinner
		// row.
		return items.size() + (hasFooter ? 1 : 0);
	}

	@Override
	public T getItem(int position) {
		// Returns null for the footer position instead of throwing.
		return (position >= items.size() ? null : items.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return (position >= items.size() ? 1 : 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		switch (getItemViewType(position)) {
		case 0:
			// ViewHolder.get creates or reuses the row view for layoutId, and convert then writes
			// this item into it.
			ViewHolder holder = ViewHolder.get(context, convertView, parent,
					layoutId, position, imageLoader);
			convert(holder, getItem(position), position);
			view = holder.getConvertView();
			break;
		default:
			view = createLoadingView(convertView, parent);
			break;
		}
		return view;
	}

	private View createLoadingView(View view, ViewGroup parent) {
		if (view == null) {
			FrameLayout frame = new FrameLayout(context);
			frame.setForegroundGravity(Gravity.CENTER);
			ProgressBar progress = new ProgressBar(context);
			frame.addView(progress, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			view = frame;
		}
		return view;
	}

	@Override
	public boolean isEnabled(int position) {
		// The footer row cannot be clicked or selected.
		return position < items.size();
	}

	/**
	 * adds items without refreshing the list
	 */
	public void addItems(List<T> items) {
		// The caller must call notifyDataSetChanged before the list shows the new items.
		this.items.addAll(items);
	}

	/**
	 * adds items and refreshes the list
	 */
	public void appendItems(List<T> items) {
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	/**
	 * delete all items of adapter
	 */
	public void clearItems() {
		// Does not notify either, so the list keeps showing the old rows until it is refreshed.
		this.items.clear();
	}

	public void setCheckedPosition(int checkedPosition) {
		this.checkedPosition = checkedPosition;
		notifyDataSetChanged();
	}

	public int getCheckedPosition() {
		// -1 means nothing has been chosen yet. The first read changes it to 0 and stores that.
		if (checkedPosition == -1)
			checkedPosition = 0;
		return checkedPosition;
	}

	protected abstract void convert(ViewHolder viewHolder, T item, int position);

}
