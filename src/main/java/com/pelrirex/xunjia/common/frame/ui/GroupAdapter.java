/*
 * Each row shows a GroupItem's gname and a check box bound to its isSelected field. The adapter
 * holds the caller's list and edits those items in place, so the dialog reads the choices from the
 * same objects, with no separate selection set.
 */
package com.pelrirex.xunjia.common.frame.ui;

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
import java.util.List;

/**
 * The group choice of an "add to groups" dialog: one row per group with a check box; checking a
 * row sets the group's isSelected, which the dialog reads back through getItems()/getGroups().
 */
public class GroupAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<GroupItem> groups;

    public GroupAdapter(Context context, List<GroupItem> groups) {
        this.inflater = LayoutInflater.from(context);
        // A null list becomes an empty one; any other list is shared with the caller.
        this.groups = groups == null ? new ArrayList<GroupItem>() : groups;
    }

    public List<GroupItem> getItems() {
        return groups;
    }

    public List<GroupItem> getGroups() {
        return groups;
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public GroupItem getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled and only a missing convertView is inflated, so everything below must
        // be set again for the new position.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_group_check, parent, false);
        }
        final GroupItem item = groups.get(position);
        ((TextView) convertView.findViewById(R.id.tvGroupName)).setText(item.gname);
        CheckBox box = (CheckBox) convertView.findViewById(R.id.cbCheckStatus);
        // The old listener is detached before setChecked. Otherwise, setting a recycled box's
        // state would fire the previous row's listener and write this row's state into another
        // group.
        box.setOnCheckedChangeListener(null);
        box.setChecked(item.isSelected);
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes straight into the shared GroupItem, so the choice survives scrolling and
                // is there when the dialog reads it.
                item.isSelected = isChecked;
            }
        });
        return convertView;
    }
}
