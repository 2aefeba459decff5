/*
 * Hosts two lazily inflated error layouts, one for a network error and one for no network, both
 * loaded from one container layout in every constructor. The show methods inflate the matching
 * stub on first use. setErrorLayoutVisible changes both layouts at once.
 */
package cncn.mochou.hybrid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewStub;
import android.widget.LinearLayout;

import cncn.mochou.R;

public class MCHybridErrorView extends LinearLayout {
    private LayoutInflater mInflater;
    private ViewStub mHybridNoNetWork, mHybridNetworkError;

    public MCHybridErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public MCHybridErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MCHybridErrorView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        mInflater = LayoutInflater.from(this.getContext());
        mInflater.inflate(R.layout.mc_hybrid_layout_error_view, this);
        mHybridNetworkError = (ViewStub) findViewById(R.id.mc_hybrid_net_work_error_vs);
        mHybridNoNetWork = (ViewStub) findViewById(R.id.mc_hybrid_no_net_work_vs);
    }

    public void showNetworkErrorLayout() {
        // A stub has a parent only until it is inflated, because ViewStub.inflate replaces itself
        // in the hierarchy. Later calls go through setVisibility, which ViewStub forwards to the
        // inflated layout.
        if (mHybridNetworkError != null && mHybridNetworkError.getParent() != null) {
            mHybridNetworkError.inflate();
        } else if (mHybridNetworkError != null) {
            // Setting VISIBLE on a stub that is not yet inflated inflates it, so only this
            // error layout is touched here.
            mHybridNetworkError.setVisibility(VISIBLE);
        }
    }

    public void showNoNetworkLayout() {
        if (mHybridNoNetWork != null && mHybridNoNetWork.getParent() != null) {
            mHybridNoNetWork.inflate();
        } else if (mHybridNoNetWork != null) {
            mHybridNoNetWork.setVisibility(VISIBLE);
        }
    }

    /**
     * Applies to both layouts. Passing VISIBLE inflates any stub not yet inflated, so both error
     * layouts then appear together.
     */
    public void setErrorLayoutVisible(int visibility) {
        if (mHybridNoNetWork != null) {
            mHybridNoNetWork.setVisibility(visibility);
        }
        if (mHybridNetworkError != null) {
            mHybridNetworkError.setVisibility(visibility);
        }
    }
}
