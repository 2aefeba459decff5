package com.pelrirex.xunjia.common.peer_new.widget;

import android.content.Context;
import android.os.Build;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

/** A TextView whose paragraph lines are spread to both edges (used for the description and company on a home page). */
public class JustifyTextView extends TextView {
    public JustifyTextView(Context context) {
        this(context, null);
    }

    public JustifyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Build.VERSION.SDK_INT >= 26) setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
    }
}
