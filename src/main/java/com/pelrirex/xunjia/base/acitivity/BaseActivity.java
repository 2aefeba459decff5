/*
 * Base activity whose initActivity calls onCreate, sets the content view, finds the alert
 * container, creates the inflater and then runs initData, initViews and initListeners in that
 * order. Subclasses override these empty hooks.
 */
package com.pelrirex.xunjia.base.acitivity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.pelrirex.xunjia.R;

public abstract class BaseActivity extends FragmentActivity {

	protected LinearLayout alertLayout;
	protected LayoutInflater inflater;
    protected void initActivity(Bundle savedInstanceState,int layoutId,int themeId){
        super.onCreate(savedInstanceState);
    	setContentView(layoutId);
    	alertLayout=(LinearLayout) findViewById(R.id.llyt_alert);
    	inflater= LayoutInflater.from(this);
    	this.initAll();
    }

	public void initAll(){
		initData();
		initViews();
		initListeners();
	}
	public void initData(){
	}

	public void initViews(){

    }
	public void initListeners(){

    }
	/**
	 * inflater is null until initActivity has run, so calling this method earlier throws.
	 */
	protected View inflateView(int resourceId){
		return inflater.inflate(resourceId, null);
	}
	
}
