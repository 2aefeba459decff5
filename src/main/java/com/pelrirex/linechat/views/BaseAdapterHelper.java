/*
 * Inflates one row layout and stores itself in the row's tag, so a recycled row handed back by the
 * list brings along its helper and the child views already found. QuickAdapter.getView calls get,
 * then its subclass fills the row through retrieveView and the chaining setters.
 */
package com.pelrirex.linechat.views;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * The views of one QuickAdapter row, found once by id and kept in the row's tag.
 */
public class BaseAdapterHelper {
    private final SparseArray<View> views = new SparseArray<View>();
    private final View view;

    private BaseAdapterHelper(Context context, ViewGroup parent, int layoutId) {
        view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        view.setTag(this);
    }

    public static BaseAdapterHelper get(Context context, View convertView, ViewGroup parent, int layoutId) {
        // A null row, or one whose tag is something else, gets a newly inflated row instead of a
        // failed cast.
        if (convertView == null || !(convertView.getTag() instanceof BaseAdapterHelper)) {
            return new BaseAdapterHelper(context, parent, layoutId);
        }
        return (BaseAdapterHelper) convertView.getTag();
    }

    public View getView() {
        return view;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T retrieveView(int viewId) {
        View v = views.get(viewId);
        // An id missing from the layout caches null, so each later call searches again.
        if (v == null) {
            v = view.findViewById(viewId);
            views.put(viewId, v);
        }
        return (T) v;
    }

    public BaseAdapterHelper setImageResource(int viewId, int imageResId) {
        ImageView imageView = retrieveView(viewId);
        imageView.setImageResource(imageResId);
        return this;
    }
}
