/*
 * Hosts two error layouts, one for a network error and one for no network, each kept in a ViewStub
 * from a shared layout inflated into this LinearLayout. Each show method inflates its stub on the
 * first call and afterwards only makes it visible. setErrorLayoutVisible applies one visibility to
 * both at once, whether or not they have been inflated yet.
 */
package com.example.hybrid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewStub;
import android.widget.LinearLayout;

import com.example.hybrid.R;

/**
 * Used to display network abnormalities
 */
public class HybridErrorView extends LinearLayout{
	private LayoutInflater mInflater;
    private ViewStub mHybridNetworkError;
    private ViewStub mHybridNoNetWork;

    public HybridErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public HybridErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HybridErrorView(Context context) {
        super(context);
        initView();
    }

    private void initView(){
    	mInflater = LayoutInflater.from(getContext());
		// Inflating with this view as root attaches the layout's children directly here, so both
		// stubs can be found right after.
		mInflater.inflate(R.layout.hybrid_layout_error_view, this);
        mHybridNetworkError = (ViewStub) findViewById(R.id.hybrid_net_work_error_vs);
        mHybridNoNetWork = (ViewStub) findViewById(R.id.hybrid_no_net_work_vs);
    }

    /**
     * Show the network error layout
     */
    public void showNetworkErrorLayout(){
        // A ViewStub has a parent only until it is inflated, because inflating replaces it in the
        // hierarchy. Later calls set visibility on the stub, and ViewStub forwards that to the
        // view it inflated.
        if (mHybridNetworkError != null && mHybridNetworkError.getParent() != null){
            mHybridNetworkError.inflate();
        }else if (mHybridNetworkError != null) {
            mHybridNetworkError.setVisibility(VISIBLE);
        }
    }

    /**
     * Show no network
     */
    public void showNoNetworkLayout(){
        if (mHybridNoNetWork != null && mHybridNoNetWork.getParent() != null){
            mHybridNoNetWork.inflate();
        }else if (mHybridNoNetWork != null) {
            mHybridNoNetWork.setVisibility(VISIBLE);
        }
    }

    /**
     * Set the visibility of both error layouts
     * @param visibility the visibility to apply
     */
    public void setErrorLayoutVisible(int visibility){
        // Before inflation, passing VISIBLE or INVISIBLE makes ViewStub inflate its layout, while
        // GONE leaves the stub uninflated.
        if (mHybridNoNetWork != null){
            mHybridNoNetWork.setVisibility(visibility);
        }
        if (mHybridNetworkError != null){
            mHybridNetworkError.setVisibility(visibility);
        }
    }
}
