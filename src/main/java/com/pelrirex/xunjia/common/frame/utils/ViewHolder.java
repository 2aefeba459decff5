/*
 * Helps adapters bind list rows. get inflates the layout when convertView is null and tags the new
 * row view with its holder; for a recycled row it reads the holder back from the tag and updates
 * its position. findView caches each child view by id in a SparseArray, so findViewById runs once
 * per id per row. Every setter returns this for chaining. The image setters pass the row view,
 * parent, current position and AQuery loader to ImageLoadUtil.
 */
package com.pelrirex.xunjia.common.frame.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

@SuppressLint("NewApi")
public class ViewHolder {
	private View itemView;
	private final SparseArray<View> views;
	private int position;
	private ViewGroup parent;
	private com.androidquery.AQuery imageLoader;

	private ViewHolder(Context context, ViewGroup parent, int layout_id, int position, com.androidquery.AQuery imgLoader) {
		this.position = position;
		this.parent = parent;
		this.views = new SparseArray<View>();
		// attachToRoot is false so the parent's layout params apply but the adapter, not this
		// code, adds the row to the list.
		this.itemView = LayoutInflater.from(context).inflate(layout_id, parent, false);
		this.itemView.setTag(this);
		this.imageLoader = imgLoader;
	}

	/**
	 * Retrieve a ViewHolder for the given view, creating one if necessary
	 * 
	 * @param convertView
	 *            the convertView arg passed to the getView() method
	 * @param parent
	 *            the ViewGroup parent arg passed to the getView() method
	 */
	public static ViewHolder get(Context context, View convertView, ViewGroup parent
			, int layout_id, int position, com.androidquery.AQuery imgLoader) {
		// A recycled convertView must have been created by this class, or the tag cast fails. Its
		// layout_id and imgLoader arguments are ignored in favour of the ones it was built with.
		if (convertView == null) {
			return new ViewHolder(context, parent, layout_id, position, imgLoader);
		} else {
			ViewHolder holder = (ViewHolder) convertView.getTag();
			// The position is refreshed because image loads started later receive it and must use
			// the row's current position.
			holder.position = position;
			return holder;
		}
	}

	/**
	 * Retrieve a view
	 */
	public <T extends View> T getView(int viewId) {
		return findView(viewId);
	}

	public ViewHolder setText(int viewId, CharSequence text) {
		TextView view = findView(viewId);
		view.setText(text);
		return this;
	}
	
	public ViewHolder setImageResource(int viewId, int resId) {
		return setImageRes(viewId, resId);
	}

	public ViewHolder setBackgroundResource(int viewId, int resId) {
		return setBackgroundRes(viewId, resId);
	}

	public ViewHolder setTextColorRes(int viewId, int colorRes) {
		// Resolves the color resource to a color int before setting it.
		return setTextColor(viewId, itemView.getResources().getColor(colorRes));
	}

	public ViewHolder setImage(int viewId, String url, int defaultResId, boolean needCache) {
		return setImageUrl(viewId, url, defaultResId, needCache);
	}

	/**
	 * Like setImage, this goes to the four-argument setImageUrl, which loads a rounded image with
	 * a placeholder. The three-argument overload loads a plain image without one.
	 */
	public ViewHolder loadImage(int viewId, String url, int defaultResId, boolean needCache) {
		return setImageUrl(viewId, url, defaultResId, needCache);
	}

	public ViewHolder setText2(int viewId, String text) {
		return setText(viewId, text);
	}

	public ViewHolder setSpannableText(int viewId, SpannableString text) {
		TextView view = findView(viewId);
		view.setText(text);
		return this;
	}
	
	public ViewHolder setSpannedText(int viewId, Spanned text) {
		TextView view = findView(viewId);
		view.setText(text);
		return this;
	}

	/**
	 * TextView.setTextSize(float) interprets the value in scaled pixels (sp).
	 */
	public ViewHolder setTextSize(int viewId, float textSize) {
		TextView view = (TextView) findView(viewId);
		view.setTextSize(textSize);
		return this;
	}

	/** A Checkable view is checked; any other view (e.g. a check icon) shows the state as selected. */
	public ViewHolder setChecked(int viewId, boolean checked) {
		View view = findView(viewId);
		if (view instanceof android.widget.Checkable) {
			((android.widget.Checkable) view).setChecked(checked);
		} else {
			view.setSelected(checked);
		}
		return this;
	}

	public ViewHolder setBackgroundRes(int viewId, int resId) {
		View view = findView(viewId);
		view.setBackgroundResource(resId);
		return this;
	}

	public ViewHolder setTextColor(int viewId, int color) {
		TextView view = findView(viewId);
		view.setTextColor(color);
		return this;
	}

	public ViewHolder setImageRes(int viewId, int resId) {
		ImageView view = findView(viewId);
		view.setImageResource(resId);
		return this;
	}

	public ViewHolder setImageUrl(int viewId, String url, boolean needCache) {
		ImageLoadUtil.displayImage(imageLoader, itemView, parent, url, position, viewId
				, 0, needCache);
		return this;
	}

	public ViewHolder setImageUrl(int viewId, String url, int default_resid
			, boolean needCache) {
		ImageLoadUtil.displayRoundedImage(imageLoader, itemView, parent, url
				, position, viewId, 0, default_resid, needCache);
		return this;
	}

	public ViewHolder setVisible(int viewId, boolean visible) {
		// GONE rather than INVISIBLE, so a hidden view also gives up its layout space.
		findView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
		return this;
	}

	public View getConvertView() {
		return itemView;
	}

	// 缓存已查找过的子View
	public <T extends View> T findView(int viewId) {
		View view = views.get(viewId);
		if (view == null) {
			view = itemView.findViewById(viewId);
			views.put(viewId, view);
		}
		return (T) view;
	}
}
