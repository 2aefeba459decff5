package com.pelrirex.xunjia.adapter;

import android.content.Context;

import com.pelrirex.xunjia.common.frame.ui.BaseListAdapter;

import java.util.List;

/** The list adapter of the older screens (v1): the program's BaseListAdapter (rows filled in convert). */
public abstract class CommonAdapter<T> extends BaseListAdapter<T> {

    public CommonAdapter(Context context, int layoutId, List<T> items) {
        super(context, layoutId, items);
    }
}
