package com.pelrirex.xunjia.common.appcenter.businesinfo;

import android.app.Activity;

/**
 * The promotion tab of the market screen: peers' promotion posts.
 */
public class PromotionFragment extends MarketListFragment {

    public static PromotionFragment newInstance(int section) {
        PromotionFragment fragment = withSection(new PromotionFragment(), section);
        fragment.type = 3;
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        type = 3;
    }
}
