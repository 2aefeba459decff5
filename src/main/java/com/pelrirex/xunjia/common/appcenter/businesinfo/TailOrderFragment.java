/*
 * Pins the market list to type 2 and registers itself with the host screen as its tail-order
 * filter listener. Each filter call reloads the list from page 1 with the chosen sub type, or with
 * none.
 */
package com.pelrirex.xunjia.common.appcenter.businesinfo;

import android.app.Activity;

import com.pelrirex.xunjia.distributor.workench.askprice.AskPriceActivity;

/**
 * The tail-order tab of the market screen; the screen's tail-order filter picks the sub type
 * (1 group, 2 house, 3 tickets).
 */
public class TailOrderFragment extends MarketListFragment implements AskPriceActivity.WeidanFilterListener {

    public static TailOrderFragment newInstance(int section) {
        TailOrderFragment fragment = withSection(new TailOrderFragment(), section);
        fragment.type = 2;
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Set again here because a fragment that the system recreates through its empty
        // constructor loses the value set in newInstance, and type is not kept in the arguments.
        type = 2;
        if (activity instanceof AskPriceActivity) {
            ((AskPriceActivity) activity).setWeidanListener(this);
        }
    }

    @Override
    public void showTuan() {
        showSubType("1");
    }

    @Override
    public void showHouse() {
        showSubType("2");
    }

    @Override
    public void showTickets() {
        showSubType("3");
    }

    @Override
    public void showAll() {
        showSubType("");
    }
}
