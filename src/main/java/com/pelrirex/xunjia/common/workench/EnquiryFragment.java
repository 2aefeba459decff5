/*
 * Reuses the market list for inquiries and lets the hosting screen's filter drive it. Each filter
 * callback forwards a fixed sub type code to showSubType, and the confirm callback reloads the
 * list.
 */
package com.pelrirex.xunjia.common.workench;

import android.app.Activity;

import com.pelrirex.xunjia.common.appcenter.businesinfo.MarketListFragment;
import com.pelrirex.xunjia.distributor.workench.askprice.AskPriceActivity;

/**
 * The inquiry tab of the market screen; the screen's inquiry filter picks the sub type (1 local
 * agency, 2 line, 3 room, 4 car, 5 tickets, 6 other) and its area confirmation reloads the list.
 */
public class EnquiryFragment extends MarketListFragment implements AskPriceActivity.XunjiaFilterListener {

    /**
     * The section number is stored in the fragment arguments under "section", which the platform
     * keeps when it recreates the fragment.
     */
    public static EnquiryFragment newInstance(int section) {
        EnquiryFragment fragment = new EnquiryFragment();
        android.os.Bundle args = new android.os.Bundle();
        args.putInt("section", section);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Sets the inherited type field to 1 each time the fragment attaches.
        type = 1;
        // Under any other host, the fragment does not register itself as the filter listener.
        if (activity instanceof AskPriceActivity) {
            ((AskPriceActivity) activity).setXunjiaListener(this);
        }
    }

    @Override
    public void showAll() {
        // The all filter passes an empty code instead of a number.
        showSubType("");
    }

    @Override
    public void showDijie() {
        showSubType("1");
    }

    @Override
    public void showZhuanxian() {
        showSubType("2");
    }

    @Override
    public void showZhaofang() {
        showSubType("3");
    }

    @Override
    public void showZhaoche() {
        showSubType("4");
    }

    @Override
    public void showPiaowu() {
        showSubType("5");
    }

    @Override
    public void showOther() {
        showSubType("6");
    }

    @Override
    public void showConfirm() {
        // Confirming calls reload and changes no sub type of its own.
        reload();
    }
}
