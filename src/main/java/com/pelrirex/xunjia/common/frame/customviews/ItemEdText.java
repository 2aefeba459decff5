package com.pelrirex.xunjia.common.frame.customviews;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A form row with a title and an input field. */
public class ItemEdText extends LinearLayout {

    private final TextView titleView;
    private final EditText editText;

    public ItemEdText(Context context) {
        this(context, null);
    }

    public ItemEdText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, 0, pad, 0);
        titleView = new TextView(context);
        titleView.setTextColor(Color.DKGRAY);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        editText = new EditText(context);
        editText.setSingleLine(true);
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setTitle(CharSequence title) { titleView.setText(title); }
    public void setTitle(int resId) { titleView.setText(resId); }
    public void setTitleColor(int color) { titleView.setTextColor(color); }

    /** The text typed in. */
    public String getText() {
        return editText.getText().toString();
    }

    public EditText getEditText() { return editText; }
    public void setTextContent(CharSequence text) { editText.setText(text); }
    public void setContentHint(CharSequence hint) { editText.setHint(hint); }
    public void setContentHint(int resId) { editText.setHint(resId); }
    public void setBG(int resId) { setBackgroundResource(resId); }

    @Override
    public void clearFocus() {
        editText.clearFocus();
        super.clearFocus();
    }
}
