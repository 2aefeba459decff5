/*
 * Extends AlertView so that, after the superclass draws an empty hint, the whole container can be
 * tapped to run a RetryListener. hide clears that click handler again, so a tap after the hint is
 * gone does nothing.
 */
package com.pelrirex.xunjia.util;

import android.app.Activity;
import android.view.View;

import com.pelrirex.xunjia.common.frame.customviews.AlertView;

/**
 * The empty/error hint of the older screens (v1): the program's AlertView; an empty hint with a
 * button text runs the given listener when tapped.
 */
public class EmptyStateView extends AlertView {

    /**
     * Marker subtype for older callers; showEmpty accepts any RetryListener, not only this one.
     */
    public interface EmptyStateRetryListener extends RetryListener {
    }

    private final View container;

    public EmptyStateView(Activity activity, View container, int textColor) {
        super(activity, container, textColor);
        this.container = container;
    }

    @Override
    public void showEmpty(String msg, String buttonText, int imageRes, Object listener, Object extra) {
        super.showEmpty(msg, buttonText, imageRes, listener, extra);
        // With a null container the hint is still drawn, but nothing can be tapped.
        if (container != null) {
            // A listener that is not a RetryListener, or null, sets a null click handler, which
            // also removes any earlier one.
            final RetryListener l = listener instanceof RetryListener ? (RetryListener) listener : null;
            container.setOnClickListener(l == null ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    l.onRetry();
                }
            });
        }
    }

    /**
     * Plain-message form that passes the text to AlertView.showMessage.
     */
    public void showText(String msg, Object extra) {
        showMessage(msg, extra);
    }

    @Override
    public void hide() {
        super.hide();
        if (container != null) {
            // Without this, the container would keep running the old retry after the hint is
            // hidden.
            container.setOnClickListener(null);
        }
    }
}
