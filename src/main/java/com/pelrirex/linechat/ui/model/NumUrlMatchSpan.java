/*
 * Clickable span over a phone number or web address in a chat text. It draws the text in the
 * library's blue and, on a tap, passes the text to the listener with a flag that says whether it
 * is an address.
 */
package com.pelrirex.linechat.ui.model;

import android.app.Activity;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.pelrirex.linechat.R;

/**
 * A phone number or web address found in a chat text; a tap tells the listener which one it was.
 */
public class NumUrlMatchSpan extends ClickableSpan {
    private final Activity activity;
    private final String content;
    private final ItemOnclickListener listener;

    public interface ItemOnclickListener {
        void onItemListener(boolean isUrl, String content);
    }

    public NumUrlMatchSpan(Activity activity, String content, ItemOnclickListener listener) {
        this.activity = activity;
        // Trimmed once here, so both the address test and the listener see the text without
        // surrounding spaces; a null content throws.
        this.content = content.trim();
        this.listener = listener;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(activity.getResources().getColor(R.color.line_text_blue));
    }

    @Override
    public void onClick(View widget) {
        if (listener != null) {
            String lower = content.toLowerCase();
            listener.onItemListener(lower.startsWith("http") || lower.startsWith("www."), content);
        }
    }
}
