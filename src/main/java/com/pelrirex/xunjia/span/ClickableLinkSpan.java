package com.pelrirex.xunjia.span;

import android.app.Activity;
import android.view.View;

import com.pelrirex.xunjia.common.message.LinkSpan;

/** A link in a message text (the program's LinkSpan) that also tells a listener it was clicked. */
public class ClickableLinkSpan extends LinkSpan {

    public interface LinkClickListener {
        void onLinkClick();
    }

    private LinkClickListener linkClickListener;

    public ClickableLinkSpan(Activity activity, String url, LinkSpan.LinkClickListener listener) {
        super(activity, url, listener);
    }

    public void setOnLinkClickListener(LinkClickListener listener) {
        this.linkClickListener = listener;
    }

    @Override
    public void onClick(View widget) {
        super.onClick(widget);
        if (linkClickListener != null) {
            linkClickListener.onLinkClick();
        }
    }
}
