package com.pelrirex.xunjia.common.frame.ui;

import android.content.Context;

/**
 * The single-choice list of a filter panel (business type, position, order status): a
 * SingleChoiceAdapter whose checked row is set under the names the filter screens use.
 */
public class FilterListAdapter extends SingleChoiceAdapter {

    public FilterListAdapter(Context context, String[] items) {
        super(context, items);
    }

    public void setSelectedPosition(int position) {
        setCheckedId(position);
    }

    public void setSelectedIndex(int position) {
        setCheckedId(position);
    }

    public void setSelected(int position) {
        setCheckedId(position);
    }
}
