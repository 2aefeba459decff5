/*
 * Activity base that adds a loading flag and an empty click handler for subclasses to override.
 */
package com.pelrirex.xunjia.base.acitivity;

import android.view.View;

public abstract class BaseLoadingActivity extends com.xinxin.tool.BaseActivity implements
		 View.OnClickListener{
	protected boolean loading = false;
	
	@Override
	public void onClick(View v) {
	}


    
}
