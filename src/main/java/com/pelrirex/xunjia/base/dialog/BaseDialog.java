/*
 * Base class for the app's dialogs. The constructor applies the dialog_bottom style, sets the
 * given layout and gives the window a transparent background. initDialog then runs bindViews,
 * initData and bindListeners in that order, and subclasses override these three.
 */
package com.pelrirex.xunjia.base.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.pelrirex.xunjia.R;

public abstract class BaseDialog extends Dialog implements View.OnClickListener {

	protected Activity activity;

	public BaseDialog(Activity context, int layout) {
		super(context, R.style.dialog_bottom);
		this.activity = context;
		setContentView(layout);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

	}

	public void initDialog() {
		bindViews();
		initData();
		bindListeners();
	}

	public void bindViews() {

	}

	public void initData() {
	}

	public void bindListeners() {

	}
}
