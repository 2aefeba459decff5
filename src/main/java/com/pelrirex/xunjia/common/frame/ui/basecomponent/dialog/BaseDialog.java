/*
 * Base dialog that uses the dialog_bottom style, a transparent window background and the given
 * layout. When a subclass calls init, it runs the views, data and listeners hooks in that order.
 */
package com.pelrirex.xunjia.common.frame.ui.basecomponent.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.pelrirex.xunjia.R;

/**
 * Dialog基类
 *
 */
public abstract class BaseDialog extends Dialog implements View.OnClickListener {
	protected Activity activity;

	public BaseDialog(Activity activity,int layoutRes) {
		super(activity, R.style.dialog_bottom);
		this.activity=activity;
        setContentView(layoutRes);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	}

	public void init(){
		initViews();
        initData();
        initListeners();
	}
	
	public void initViews(){
		
	}
	
	public void initData(){
		
	}
	
	public void initListeners(){
		
	}
	

}
