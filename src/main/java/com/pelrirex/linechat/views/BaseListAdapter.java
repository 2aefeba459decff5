/*
 * Adapter over the caller's own list, kept by reference and not copied, so edits to that list show
 * after notifyDataSetChanged. For each row, getView takes a ViewHolder from the recycled view,
 * passes it with the item to the subclass's convert, and returns the holder's row.
 */
package com.pelrirex.linechat.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over a list of items, one row layout; subclasses fill a row in convert.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
	protected final Context context;
	protected final int layoutId;
	protected final List<T> data;

	public BaseListAdapter(Context context, int layoutId, List<T> data) {
		this.context = context;
		this.layoutId = layoutId;
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return data == null ? 0 : data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(context, convertView, parent, layoutId);
		convert(holder, getItem(position), position);
		return holder.getConvertView();
	}

	protected abstract void convert(ViewHolder holder, T item, int position);
}
