/*
 * Base fragment whose createView inflates a layout into rootView without attaching it to the
 * container. It sets isChild from the current user, looks up the alert layout, and then runs init.
 * init calls initView2, initChild and afterInit in that order, and subclasses override those
 * hooks.
 */
package com.pelrirex.xunjia.common.frame.ui.basecomponent.fragment;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.utils.AppConfig;

/**
 * 页面类的基类--Fragment
 *
 */
public abstract class BaseFragment extends Fragment implements
        View.OnClickListener {

    /**
     * 是否亲子版
     */
    protected boolean isChild = true;
    /**
     * Fragment对应的xml布局View，用于查找控件
     */
    protected View rootView;
    /**
     * 提示显示布局
     */
    protected LinearLayout alertLayout;


    /** The tag of this page's requests (its class name). */
    public String getRequestTag() {
        return getClass().getName();
    }

    protected void attachChild(BaseFragment activity) {

    }

    public View createView(LayoutInflater inflater, ViewGroup container, int layoutResID, boolean attachToRoot) {
        // This is re-read on every createView call, so isChild is true only when the current
        // user's ischild equals 1.
        isChild = AppConfig.currentUser.ischild == 1;
        rootView = inflater.inflate(layoutResID, container, false);
        // This must run after rootView is assigned, because findView returns null while rootView
        // is still null.
        alertLayout = (LinearLayout) findView(R.id.llyt_alert);
        init();
        return rootView;
    }

    public View findView(int resId) {
        // Before createView has inflated rootView, every lookup returns null.
        return rootView != null ? rootView.findViewById(resId) : null;
    }

    public void init() {
        initView2();
        initChild();
        afterInit();
    }

    /**
     * view初始化
     */
    public void initView2() {

    }

    /**
     * 设置子view
     */
    public void initChild() {
        // By default this hands the fragment to attachChild, whose base body does nothing.
        attachChild(this);
    }

    /**
     * 后续操作
     */
    public void afterInit() {

    }
}
