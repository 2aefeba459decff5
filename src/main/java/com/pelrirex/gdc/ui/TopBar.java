/*
 * Binds a title bar found inside a given view: the constructor looks up the left icon, centre
 * title, right view and background by id and wires both clicks at once. Clicks go through private
 * handlers that read the listener fields at click time, so listeners may be set or replaced after
 * construction.
 */
package com.pelrirex.gdc.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrirex.gdc.R;

public class TopBar {

    private View background;
    private Context context;
    private ImageView leftIcon;
    private View rightView;
    private TextView titleView;
    private OnLeftClickListener leftClickListener;
    private OnRightClickListener rightClickListener;

    public TopBar(Context context, View viewOwner) {
        this.context = context;
        // The left icon and right view must exist in viewOwner, since bindClicks and
        // setRightVisible use them without a null check; the title view may be missing.
        leftIcon = (ImageView) viewOwner.findViewById(R.id.ivTopLeft);
        titleView = (TextView) viewOwner.findViewById(R.id.tvTopCenter);
        rightView = viewOwner.findViewById(R.id.ivTopRight);
        background = viewOwner.findViewById(R.id.viewBackground);
        bindClicks();
    }

    public void setTitle(String title) {
        if (titleView != null) {
            // Concatenation turns a null title into the text "null".
            titleView.setText("" + title);
        }
    }

    public void setTitle(int titleRes) {
        if (titleView != null) {
            titleView.setText(titleRes);
        }
    }

    public void setLeftClickListener(OnLeftClickListener leftClickListener) {
        this.leftClickListener = leftClickListener;
    }

    public void setRightClickListener(OnRightClickListener rightClickListener) {
        this.rightClickListener = rightClickListener;
    }

    /**
     * The right view may be an image or a text view; each of these setters does nothing for the
     * other kind.
     */
    public void setRightIcon(int resId) {
        if (rightView instanceof ImageView) {
            ((ImageView) rightView).setImageResource(resId);
        }
    }

    public void setRightText(String text) {
        if (rightView instanceof TextView) {
            ((TextView) rightView).setText(text);
        }
    }

    public void setRightVisible(boolean visible) {
        rightView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void bindClicks() {
        leftIcon.setOnClickListener(v -> onLeftClick(v));
        rightView.setOnClickListener(v -> onRightClick(v));
    }

    // Without a listener the left icon closes the hosting activity
    private void onLeftClick(View v) {
        // With no listener set, context must be an Activity or this cast throws.
        if (leftClickListener == null) {
            ((Activity) context).finish();
        } else if (leftClickListener != null) {
            leftClickListener.onClick(v);
        }
    }

    private void onRightClick(View v) {
        if (rightClickListener != null) {
            rightClickListener.onClick(v);
        }
    }

    public void setBackgroundColor(int color) {
        background.setBackgroundColor(color);
    }

    public interface OnLeftClickListener {
        void onClick(View view);
    }

    public interface OnRightClickListener {
        void onClick(View view);
    }
}
