/*
 * Base screen that lays out its content, runs a fixed chain of setup hooks, starts other screens
 * with a slide-in transition, and reports pause, resume and every touch to the Bugtags library.
 * Subclasses call setupLayout from their own onCreate. It calls super.onCreate itself, sets the
 * layout, caches the alert container and an inflater, and then runs init, whose empty hooks
 * subclasses override.
 */
package com.pelrirex.xunjia.common.frame.ui.basecomponent.acitivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.bugtags.library.Bugtags;
import com.pelrirex.xunjia.R;

public abstract class BaseActivity extends FragmentActivity {

    protected LayoutInflater inflater;
    protected  LinearLayout alertLayout;

    /**
     * Subclasses call this in place of super.onCreate. alertLayout is null when the layout has no
     * view with id llyt_alert, because findViewById returns null in that case.
     */
    protected void setupLayout(Bundle savedInstanceState, int layoutResId, int menuId) {
        super.onCreate(savedInstanceState);
        setContentView(layoutResId);
        alertLayout = (LinearLayout) findViewById(R.id.llyt_alert);
        inflater = LayoutInflater.from(this);
        this.init();
    }

    /**
     * Views are found first so that the menu, data, listener and event hooks after them can use
     * those fields. Reordering these calls would let a later hook run before the fields it reads
     * are set.
     */
    public void init() {
        // 初始化界面
        this.initView();
        this.initMenuLayouts();
        this.initData();

        this.initListener();
        this.loadEvents();
    }

    /** The older screens' (v1) hooks: binds the menus once the views are found; loads what the screen shows once it is set up. */
    public void initMenuLayouts() {
    }

    public void loadEvents() {
    }

    public void initView() {
    }

    protected View inflateView(int resource) {
        // With a null root, the layout's own root LayoutParams are not applied until the view is
        // added to a parent.
        return inflater.inflate(resource, null);
    }

    public void initData() {
    }

    public void initListener() {
    }

    /**
     * 页面跳转动画
     * @param intent
     * @param isFinish 是否关闭当前页面
     */
    public void startActivityWithAnim(Intent intent, boolean isFinish){
    	// The transition is set right after starting so that it applies to this switch. When
    	// isFinish is true, the current screen is finished afterwards.
    	super.startActivity(intent);
    	overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_out_left);
    	if(isFinish)
    		finish();
    }
    
    /**
     * 页面跳转(有结果返回)
     * @param intent
     * @param requestCode
     * @param isFinish 是否关闭当前页面
     */
    public void startActivityForResultWithAnim(Intent intent, int requestCode, boolean isFinish){
    	super.startActivityForResult(intent, requestCode);
    	overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_out_left);
    	if(isFinish)
    		finish();
    }
    
    /* (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onPause()
     */
    @Override
    protected void onPause() {
    	super.onPause();
    	Bugtags.onPause(this);
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onResume()
     */
    @Override
    protected void onResume() {
    	super.onResume();
    	Bugtags.onResume(this);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#dispatchTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	Bugtags.onDispatchTouchEvent(this, ev);
    	return super.dispatchTouchEvent(ev);
    }
}
