/*
 * Adapts an array of registration roles to a single-choice list, showing each role's label in a
 * reused row.
 */
package com.pelrirex.xunjia.common.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelrirex.xunjia.R;

/**
 * Lists the positions a new user can pick at registration, one label per row, in the order given.
 */
public class RegistRoleAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final RegistDetialActivity.RegistRole[] roles;

    public RegistRoleAdapter(Context context, RegistDetialActivity.RegistRole[] roles) {
        this.inflater = LayoutInflater.from(context);
        this.roles = roles;
    }

    @Override
    public int getCount() {
        // A null array gives an empty list, so getItem and getView are then never asked for a row.
        return roles == null ? 0 : roles.length;
    }

    @Override
    public RegistDetialActivity.RegistRole getItem(int position) {
        return roles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are. The label is set on every call, so a reused row
        // never keeps an older role.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.dlg_single_choice_item, parent, false);
        }
        TextView label = (TextView) convertView.findViewById(R.id.tvSingleChoice);
        label.setText(roles[position].label);
        return convertView;
    }
}
