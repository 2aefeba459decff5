/*
 * Shows an array of strings as single-choice rows, each with a label and a check icon. The row
 * whose position equals checkedId gets ic_yes_hit, and every other row gets a transparent image.
 * setCheckedId stores a new position and refreshes the list. Row views are recycled through a
 * ChoiceViewHolder kept in the view's tag.
 */
package com.pelrirex.xunjia.common.frame.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;

public class SingleChoiceAdapter extends BaseAdapter {
	/**
	 * Starts at 0, so the first item shows as checked until setCheckedId is called. A value
	 * outside 0 to length-1 leaves no row checked.
	 */
	private int checkedId = 0;
	private String[] items;
	private LayoutInflater inflater;

	public SingleChoiceAdapter(Context context, String[] items) {
		this.items = items;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public String[] getItems() {
		return items;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		// Indexes the array directly, so a position outside the array throws.
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChoiceViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.dlg_single_choice_item, null);
			viewHolder = new ChoiceViewHolder();
			viewHolder.checkIcon = (ImageView) convertView
					.findViewById(R.id.ivSingle);
			viewHolder.label = (TextView) convertView
					.findViewById(R.id.tvSingleChoice);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ChoiceViewHolder) convertView.getTag();
		}
		viewHolder.label.setText(items[position]);
		// Both branches set the icon, so a recycled row that was checked does not keep its check
		// mark.
		if (checkedId == position)
			viewHolder.checkIcon.setImageResource(R.drawable.ic_yes_hit);
		else
			viewHolder.checkIcon.setImageResource(R.color.transparent);
		return convertView;
	}

	public void setCheckedId(int id) {
		CommUtil.logDebug("SingleChoiceAdapter", "setCurrentId id = " + id);
		this.checkedId = id;
		// Redraws all rows so the old checked row loses its mark and the new one gets it.
		notifyDataSetChanged();
	}

	class ChoiceViewHolder {
		public ImageView checkIcon;
		public TextView label;
	}

}
