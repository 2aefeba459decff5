package com.pelrirex.xunjia.common.frame.customviews;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A form row: a title on the left, the value text, an optional icon and an arrow. */
public class ItemText extends LinearLayout {

    private final TextView titleView;
    private final TextView contentView;
    private final ImageView iconView;
    private final TextView arrowView;

    public ItemText(Context context) {
        this(context, null);
    }

    public ItemText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        titleView = new TextView(context);
        titleView.setTextColor(Color.DKGRAY);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        contentView = new TextView(context);
        contentView.setTextColor(Color.BLACK);
        contentView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        addView(contentView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        iconView = new ImageView(context);
        iconView.setVisibility(GONE);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        arrowView = new TextView(context);
        arrowView.setText(" >");
        arrowView.setTextColor(Color.GRAY);
        addView(arrowView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setClickable(true);
    }

    public void setTitle(CharSequence title) { titleView.setText(title); }
    public void setTitle(int resId) { titleView.setText(resId); }
    public void setContent(CharSequence content) { contentView.setText(content); }
    public void setContent(int resId) { contentView.setText(resId); }
    public void setContentHint(CharSequence hint) { contentView.setHint(hint); }
    public void setContentHint(int resId) { contentView.setHint(resId); }

    public String getContent() {
        return contentView.getText().toString();
    }

    public TextView getTextViewContent() { return contentView; }
    public TextView getTextViewTitle() { return titleView; }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
        iconView.setVisibility(VISIBLE);
    }

    public void setShowArrow(boolean show) {
        arrowView.setVisibility(show ? VISIBLE : GONE);
    }

    /** A row that cannot be chosen shows no arrow and takes no clicks. */
    public void setSelectable(boolean selectable) {
        setClickable(selectable);
        setEnabled(selectable);
        arrowView.setVisibility(selectable ? VISIBLE : GONE);
    }

    public void setItemListener(OnClickListener l) {
        setOnClickListener(l);
    }

    public void setBG(int resId) {
        setBackgroundResource(resId);
    }
}
