package com.pelrirex.xunjia.common.frame.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A row of the air-ticket order form (policy, passengers, ...): its label is the layout's
 * android:contentDescription, on the left; the chosen value shows on the right (setTextRight).
 */
public class ItemAirticketRelayout extends RelativeLayout {
    private final TextView labelView;
    private final TextView rightView;

    public ItemAirticketRelayout(Context context) {
        this(context, null);
    }

    public ItemAirticketRelayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        labelView = new TextView(context);
        labelView.setText(getContentDescription());
        LayoutParams left = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        left.addRule(ALIGN_PARENT_LEFT);
        left.addRule(CENTER_VERTICAL);
        addView(labelView, left);
        rightView = new TextView(context);
        LayoutParams right = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        right.addRule(ALIGN_PARENT_RIGHT);
        right.addRule(CENTER_VERTICAL);
        addView(rightView, right);
    }

    public void setTextRight(CharSequence text) {
        rightView.setText(text);
    }

    public CharSequence getTextRight() {
        return rightView.getText();
    }
}
