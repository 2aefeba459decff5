package com.pelrirex.xunjia.common.appcenter.businesinfo;

/**
 * A market tab with the posts of every kind (type 0 = all).
 */
public class BusinessInfoFragment extends MarketListFragment {
}
