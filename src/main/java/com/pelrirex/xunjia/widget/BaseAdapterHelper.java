/*
 * Holds one inflated list row: get either inflates a new row or takes the helper stored in the tag
 * of a recycled view. The helper updates the row position it reports and caches each child view it
 * looks up, by id. The setters find the view, change it and return the helper, so a row can be
 * filled in one chained call.
 */
package com.pelrirex.xunjia.widget;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * View holder of a QuickAdapter row: inflates the row once, keeps its looked-up views and sets
 * their text, images and visibility.
 */
public class BaseAdapterHelper {

    private final SparseArray<View> views = new SparseArray<>();
    private final Context context;
    private final View convertView;
    private int position;

    private BaseAdapterHelper(Context context, ViewGroup parent, int layoutId, int position) {
        this.context = context;
        this.position = position;
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The helper is stored in the row's tag, which is how get finds it again when the list
        // hands the view back. A convertView whose tag is not a BaseAdapterHelper fails the cast
        // in get.
        convertView.setTag(this);
    }

    public static BaseAdapterHelper get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            return new BaseAdapterHelper(context, parent, layoutId, position);
        }
        BaseAdapterHelper helper = (BaseAdapterHelper) convertView.getTag();
        // A reused row keeps its cached views but now shows another item, so only its position
        // changes.
        helper.position = position;
        return helper;
    }

    public View getView() {
        return convertView;
    }

    public int getPosition() {
        return position;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T retrieveView(int viewId) {
        // The first lookup of an id goes through findViewById and is cached. An id the row lacks
        // caches null, and each later call searches again.
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        // The cast is not checked here; a view of the wrong type throws ClassCastException where
        // the caller assigns the result.
        return (T) view;
    }

    public BaseAdapterHelper setText(int viewId, String value) {
        TextView view = retrieveView(viewId);
        view.setText(value);
        return this;
    }

    public BaseAdapterHelper setImageResource(int viewId, int imageResId) {
        ImageView view = retrieveView(viewId);
        view.setImageResource(imageResId);
        return this;
    }

    /**
     * Loads the picture at the URL into the image view, cropped to fill it when centerCrop is set.
     */
    public BaseAdapterHelper setImageUrl(int viewId, String imageUrl, boolean centerCrop) {
        ImageView view = retrieveView(viewId);
        if (centerCrop) {
            // centerCrop scales the picture to fill the view and cuts off the overflow. Without
            // it, Glide's default fit for the view applies.
            Glide.with(context).load(imageUrl).centerCrop().into(view);
        } else {
            Glide.with(context).load(imageUrl).into(view);
        }
        return this;
    }

    public BaseAdapterHelper setVisible(int viewId, boolean visible) {
        View view = retrieveView(viewId);
        // GONE frees the view's space in the layout instead of only hiding it.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }
}
