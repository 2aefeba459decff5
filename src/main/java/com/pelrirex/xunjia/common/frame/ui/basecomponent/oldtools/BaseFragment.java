/*
 * Older base fragment whose onCreateView calls the abstract hooks initViews, initData and
 * initListeners in that order. Listeners can therefore rely on views and data already being set
 * up.
 */
package com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelrirex.xunjia.common.frame.utils.CommUtil;

public abstract class BaseFragment extends Fragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        CommUtil.logDebug("BaseFragment", "the basefragment is onCreateView.");
        // A subclass that inflates its own layout must store it before calling this, so the hooks
        // can find their views.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initViews();
        initData();
        initListeners();
        return view;
    }

    // 槽接口
    public abstract void initViews();

    public abstract void initData();

    public abstract void initListeners();

}
