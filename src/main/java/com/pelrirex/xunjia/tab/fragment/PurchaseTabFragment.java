package com.pelrirex.xunjia.tab.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.purchase.PurchaseMain;

/**
 * The purchase tab of the older main screen (v1): its title icon and the bottom bar over the shown
 * product or supplier page. What the page reports goes to the page listener (the bottom bar,
 * purchase.PurchaseBottomFragment), which also opens the next screens through this host.
 */
public class PurchaseTabFragment extends Fragment {

    private PurchaseMain.WebPageListener pageListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_purchase_tab, container, false);
    }

    public void setPageListener(PurchaseMain.WebPageListener listener) {
        pageListener = listener;
    }

    public View findView(int id) {
        return getView().findViewById(id);
    }

    public Activity getHostActivity() {
        return getActivity();
    }

    public Resources getHostResources() {
        return getResources();
    }

    public void startPage(Intent intent) {
        startActivity(intent);
    }

    public void startPageForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }
}
