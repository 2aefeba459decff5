/*
 * Displays a warning panel whose close icon reports taps to a ClickListener supplied at creation.
 * Taps are throttled to the first one in each 500 ms, and the subscription is tied to the fragment
 * lifecycle; when it ends, the listener reference is cleared so later taps are ignored.
 */
package com.pelrirex.gdc.ui.receivables.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelrirex.gdc.R;
import com.jakewharton.rxbinding.view.RxView;
import com.trello.rxlifecycle.components.support.RxFragment;

import java.util.concurrent.TimeUnit;

public class WarnFragment extends RxFragment {
    /**
     * Set only by newInstance and kept in a field, not in the arguments Bundle, so a fragment the
     * system recreates starts with no listener and close taps do nothing.
     */
    ClickListener clickListener;

    public static WarnFragment newInstance(ClickListener _clickListener) {
        WarnFragment warnFragment = new WarnFragment();
        warnFragment.clickListener = _clickListener;
        return warnFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A new view and a new click subscription are created on every call; the previous
        // subscription is ended through bindToLifecycle.
        View rootView = inflater.inflate(R.layout.fragment_warn, null);
        RxView.clicks(rootView.findViewById(R.id.ivClose))
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .doOnUnsubscribe(this::clearClickListener)
                .compose(this.<Void>bindToLifecycle())
                .subscribe(this::onCloseClick);

        return rootView;
    }

    void clearClickListener(){
        clickListener = null;
    }

    private void onCloseClick(Void aVoid){
        if (null != clickListener) {
            clickListener.onClick();
        }
    }
}
