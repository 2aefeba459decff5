/*
 * Abstract Activity base whose onCreate runs platform setup, logs, then calls four abstract hooks
 * that each subclass must implement.
 */
package com.pelrirex.xunjia.util;

import android.app.Activity;
import android.os.Bundle;
import com.pelrirex.xunjia.util.net.ApiRequest;
import com.pelrirex.xunjia.util.net.DataLoader;

/**
 * 基本活动类
 * 
 * onCreate之后的初始化顺序如下：
 * initViews --> initData --> initListeners --> initFlow
 *
 */
public abstract class BaseActivity extends Activity {
	private DataLoader loader = null;
	private ApiRequest listener = null;
	private StringBuffer buffer = null;
	private TitleBar tracker = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before the hooks so they work on a created activity; Android throws if this super
		// call is skipped.
		super.onCreate(savedInstanceState);
		AppUtil.log("BaseActivity", "onCreate");
		initViews();
		initData();
		// Attached after views and data exist, so handlers can reference both.
		initListeners();
		initFlow();
	}
	
	public abstract void initViews();
	public abstract void initData();
	public abstract void initListeners();
	public abstract void initFlow();
}
