/*
 * Personal-center screen whose initListener numbers the RelativeLayout rows of the item list and
 * attaches a listener that logs the tapped row's id.
 */
package com.pelrirex.xunjia;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.pelrirex.xunjia.common.frame.ui.basecomponent.acitivity.BaseActivity;
import com.pelrirex.xunjia.util.AppUtils;

/**
 * 个人中心
 *
 */
public class MeActivity extends BaseActivity {
/**
 * 窗口是否已获得过焦点.
 */
private boolean hasFocused = false;

@Override
protected void onCreate(Bundle savedInstanceState) {
super.setupLayout(savedInstanceState, R.layout.activity_me, 0);
}

@Override
public void initData() {
	super.initData();
}

@Override
public void initView() {
	super.initView();
}

@Override
public void initListener() {
	super.initListener();
	ViewGroup parent = (ViewGroup) (findViewById(R.id.llAllItem));
	int valid = 0;
	// Starts at index 1, skipping the first child; only RelativeLayout rows are counted, so ids
	// run 101, 102, … in order whatever lies between them, e.g. children [header, row, divider,
	// row] give 101 and 102.
	for(int i= 1; i<parent.getChildCount(); i++){
		View v = parent.getChildAt(i);
		if(v instanceof RelativeLayout){
			valid ++;
			v.setId(100+valid);// 按顺序给选项分配id
			v.setOnClickListener(itemClickListener);
		}
	}
}

/**
 * 列表选项点击处理事件.
 */
private View.OnClickListener itemClickListener = new View.OnClickListener() {
	@Override
	public void onClick(View v) {
		AppUtils.printLog("..........>"+v.getId());
	}
};

@Override
public void onWindowFocusChanged(boolean hasFocus) {
	super.onWindowFocusChanged(hasFocus);
	this.hasFocused = true;
}

}
