/*
 * Extends the older base activity with an isLoading flag for subclasses, and with a click handler
 * that ignores every view id by default.
 */
package com.pelrirex.xunjia.common.frame.ui.basecomponent.acitivity;

import android.view.View;

public abstract class BaseLoadingActivity extends com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity implements View.OnClickListener {
	
	protected boolean isLoading = false;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

}
