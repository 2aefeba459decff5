package com.pelrirex.xunjia.common.frame.ui.entities;

import android.graphics.drawable.Drawable;

/**
 * One entry of the share/action grid (ShareDialog): an id the listener switches on, the title
 * (string resource) and the icon.
 */
public class ShareItem {

	private int id;
	private int title;
	private Drawable icon;

	public ShareItem(int id, int title, Drawable icon) {
		this.id = id;
		this.title = title;
		this.icon = icon;
	}

	public int getId() {
		return id;
	}

	/**
	 * The title's string resource id.
	 */
	public int getTitle() {
		return title;
	}

	public Drawable getIcon() {
		return icon;
	}
}
