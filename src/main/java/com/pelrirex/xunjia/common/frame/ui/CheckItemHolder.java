package com.pelrirex.xunjia.common.frame.ui;

import android.widget.CheckBox;
import android.widget.TextView;

/**
 * Views of one checkable list row and the row's position. attachTag puts the holder on the check
 * box too, so a check listener can tell which row changed.
 */
public class CheckItemHolder {
    public TextView nameView;
    public CheckBox checkBox;
    public int position;

    public void attachTag() {
        if (checkBox != null) {
            checkBox.setTag(this);
        }
    }
}
