/*
 * Shows groups with checkboxes and pre-checks those whose name also appears in a second list.
 * Check state is kept by row position in checkedStates: markMatching sets it to true for matches,
 * each checkbox listener writes user changes, and callers read the live map through
 * getCheckedStates.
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MatchedGroupAdapter extends BaseAdapter {

	private Context context = null;
	private List<GroupItem> groups = null;
	/**
	 * Kept so updateGroups can mark matches again against the new list.
	 */
	private List<GroupItem> groupsMatched = null;

	@SuppressLint("UseSparseArrays")
	private Map<Integer, Boolean> checkedStates = new HashMap<Integer, Boolean>();

	public MatchedGroupAdapter(Context context, List<GroupItem> groups,
			List<GroupItem> groupsMatched) {
		this.groups = groups;
		this.context = context;
		this.groupsMatched = groupsMatched;
		// Runs on the groups just assigned, which must be non-null when groupsMatched is not
		// empty.
		markMatching(groupsMatched);
	}

	public void setGroups(List<GroupItem> groups) {
		this.groups = groups;
	}

	/**
	 * All states are cleared, so earlier user ticks are discarded. Only name matches against the
	 * new list come back as true.
	 */
	public void updateGroups(List<GroupItem> groups) {
		setGroups(groups);
		checkedStates.clear();
		if (groups != null && groupsMatched != null) {
			markMatching(groupsMatched);
		}
		notifyDataSetChanged();
	}

	/**
	 * Compares names, not ids, and only ever writes true. For example, groups [A, B, C] with
	 * matched [C] gives {2: true}. Any other existing keys are left alone, so callers wanting a
	 * clean map clear it first, as updateGroups does.
	 */
	public void markMatching(List<GroupItem> groupsMatched) {
		if (groupsMatched.size() > 0) {
			for (int i = 0; i < groups.size(); i++) {
				for (int j = 0; j < groupsMatched.size(); j++) {
					if (groupsMatched.get(j).gname
							.equals(groups.get(i).gname)) {
						checkedStates.put(i, true);
					}
				}
			}
		}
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

		final CheckBox checkBox = (CheckBox) view
				.findViewById(R.id.cbCheckBox);

		// The new listener is attached before setChecked, so the recycled box's old listener
		// cannot write this row's value into another position. The call below only writes back the
		// value it read.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				checkedStates.put(position, isChecked);

			}
		});
		// Keeps setChecked from unboxing a null Boolean.
		if (checkedStates.get(position) == null) {
			checkedStates.put(position, false);
		}

		checkBox.setChecked(checkedStates.get(position));

		// A new holder is created and tagged on every bind; earlier tags are replaced.
		MatchedHolder holder = new MatchedHolder();
		holder.checkBox = checkBox;
		holder.nameView = nameView;
		view.setTag(holder);
		return view;
	}

	/**
	 * Returns the live map, so later user ticks show up in it.
	 */
	public Map<Integer, Boolean> getCheckedStates() {
		return checkedStates;
	}

	public static class MatchedHolder {
		public TextView nameView = null;
		public CheckBox checkBox = null;
		public Object extra = null;
	}
}
