/*
 * Shows groups with checkboxes for choosing one or more groups. Every row starts unchecked, and
 * the first row bound with the friends group name is checked once by default. States are kept by
 * row position in checkedStates, and updateGroups carries the selection over to a new list by
 * matching gid.
 */
package com.pelrirex.xunjia.common.peer_new.group;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.ui.entities.GroupItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectGroupAdapter extends BaseAdapter {

	/**
	 * One-shot flag. After the friends row is checked once, later binds leave it alone, so a
	 * user's untick stays. updateGroups does not reset the flag.
	 */
	private boolean friendDefaultPending = true;
	private Context context = null;
	private List<GroupItem> groups = null;
	@SuppressLint("UseSparseArrays")
	private Map<Integer, Boolean> checkedStates = new HashMap<Integer, Boolean>();

	public SelectGroupAdapter(Context context, List<GroupItem> groups) {
		this.groups = groups;
		this.context = context;
		// Seeds false for each position; groups must be non-null here.
		setAllChecked(false);
	}

	/**
	 * Writes the value for indexes 0 to size-1; keys beyond the list size are left untouched.
	 */
	public void setAllChecked(boolean b) {
		for (int i = 0; i < groups.size(); i++) {
			checkedStates.put(i, b);
		}
	}

	private void setGroups(List<GroupItem> groups) {
		this.groups = groups;
	}

	/**
	 * Collects gids of checked positions in the old list, skipping keys outside its size, then
	 * rebuilds the states by position in the new list. Example: old [A(g1), B(g2)] with {1: true},
	 * new [B(g2), C(g3), A(g1)] gives {0: true, 1: false, 2: false}.
	 */
	public void updateGroups(List<GroupItem> groups) {
		List<String> checkedGids = new ArrayList<String>();
		for (Map.Entry<Integer, Boolean> e : checkedStates.entrySet()) {
			if (Boolean.TRUE.equals(e.getValue()) && this.groups != null
					&& e.getKey() < this.groups.size()) {
				checkedGids.add(this.groups.get(e.getKey()).gid);
			}
		}
		checkedStates.clear();
		setGroups(groups);
		if (groups != null) {
			for (int i = 0; i < groups.size(); i++) {
				checkedStates.put(i, checkedGids.contains(groups.get(i).gid));
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return groups == null ? 0 : groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewGroup view = null;
		if (convertView == null) {
			view = (ViewGroup) LayoutInflater.from(context).inflate(
					R.layout.list_select_group_item, parent, false);
		} else {
			view = (ViewGroup) convertView;
		}

		final TextView nameView = (TextView) view
				.findViewById(R.id.tvGroupName);
		nameView.setText(groups.get(position).gname);
		// default select friend group
		if ("好友".equals(groups.get(position).gname)
				&& friendDefaultPending) {
			friendDefaultPending = false;
			checkedStates.put(position, true);
		}

		final CheckBox checkBox = (CheckBox) view
				.findViewById(R.id.cbCheckBox);

		// Attached before setChecked so the recycled box's previous listener cannot overwrite
		// another position's state.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				checkedStates.put(position, isChecked);

			}
		});
		// Guards against unboxing null in setChecked.
		if (checkedStates.get(position) == null) {
			checkedStates.put(position, false);
		}
		checkBox.setChecked(checkedStates.get(position));

		// Each bind makes a fresh holder and sets it as the tag.
		SelectHolder holder = new SelectHolder();
		holder.checkBox = checkBox;
		holder.nameView = nameView;
		view.setTag(holder);
		return view;
	}

	/**
	 * Returns the live map, which later checkbox changes keep updating.
	 */
	public Map<Integer, Boolean> getCheckedStates() {
		return checkedStates;
	}

	public static class SelectHolder {
		public TextView nameView = null;
		public CheckBox checkBox = null;
		public Object extra = null;
	}

}
