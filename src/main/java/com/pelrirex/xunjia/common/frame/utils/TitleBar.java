/*
 * Binds a screen's title views, found by id in the activity's content. The back view finishes the
 * activity through AppUtils; the title text comes from a string or a resource; the right button
 * can be shown with text and colours or an image, or hidden. Views are looked up once in the
 * constructor, and any that are absent stay null, making the setters that touch them do nothing. A
 * right-button click calls fire() on the listener, which runs every hook so a subclass can
 * override whichever name it likes.
 */
package com.pelrirex.xunjia.common.frame.utils;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.pelrirex.xunjia.R;

/**
 * The title bar of a screen's layout: R.id.ivBack closes the screen, R.id.tvTitle shows the
 * title, R.id.btnTitleRight is the right button, whose clicks go to the listener.
 */
public class TitleBar {

    /** The right button's action; screens override the one name they use. */
    public abstract static class TitleBarListener {
        /**
         * Runs all thirteen hooks in this fixed order on every right-button click, whatever their
         * names say: a listener overriding both onBackClick and onRightClick has both run on one
         * tap. The back view's own click only finishes the activity and never reaches these hooks.
         */
        void fire() {
            onRightClick();
            onLeftClick();
            onRightButtonClick();
            onTitleAction();
            onBackClick();
            onClick();
            onTitleClick();
            onRightClicked();
            onGuidanceClick();
            onBack();
            onAction();
            backBtnClick();
            onLeftButtonClick();
        }

        public void onRightClick() {}
        public void onLeftClick() {}
        public void onRightButtonClick() {}
        public void onTitleAction() {}
        public void onBackClick() {}
        public void onClick() {}
        public void onTitleClick() {}
        public void onRightClicked() {}
        public void onGuidanceClick() {}
        public void onBack() {}
        public void onAction() {}
        public void backBtnClick() {}
        public void onLeftButtonClick() {}
    }

    /** The same listener under a shorter name. */
    public abstract static class Callback extends TitleBarListener {
    }

    private final Activity activity;
    private final TitleBarListener listener;
    private final TextView titleView;
    private final TextView rightButton;

    /**
     * findViewById finds these views only once the activity's content view is set, so build the
     * bar after setContentView.
     */
    public TitleBar(final Activity activity, TitleBarListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.titleView = (TextView) activity.findViewById(R.id.tvTitle);
        this.rightButton = (TextView) activity.findViewById(R.id.btnTitleRight);
        View back = activity.findViewById(R.id.ivBack);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.finishActivity(activity);
                }
            });
        }
        if (rightButton != null) {
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a null listener the button stays clickable and does nothing.
                    if (TitleBar.this.listener != null) {
                        TitleBar.this.listener.fire();
                    }
                }
            });
        }
    }

    public void setTitle(CharSequence title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Resolves the resource to text through the activity, then takes the CharSequence path.
     */
    public void setTitle(int resId) {
        setTitle(activity.getString(resId));
    }

    public void setTitleText(CharSequence title) { setTitle(title); }
    public void setTitleText(int resId) { setTitle(resId); }

    /** Shows the right button with a text, background and text colour. */
    public void setRightButton(int textRes, int backgroundRes, int textColor) {
        if (rightButton == null) {
            return;
        }
        rightButton.setVisibility(View.VISIBLE);
        // textRes and backgroundRes are resource ids, but textColor is passed to setTextColor as a
        // colour value, not a resource id.
        rightButton.setText(textRes);
        rightButton.setBackgroundResource(backgroundRes);
        rightButton.setTextColor(textColor);
    }

    public void setRightText(int textRes, int backgroundRes, int textColor) { setRightButton(textRes, backgroundRes, textColor); }
    public void setActionButton(int textRes, int backgroundRes, int textColor) { setRightButton(textRes, backgroundRes, textColor); }
    public void setGuidanceButton(int textRes, int backgroundRes, int textColor) { setRightButton(textRes, backgroundRes, textColor); }
    public void setTitleStyle(int textRes, int backgroundRes, int textColor) { setRightButton(textRes, backgroundRes, textColor); }
    public void setSelectedTitle(int textRes, int backgroundRes, int textColor) { setRightButton(textRes, backgroundRes, textColor); }
    public void setRight(int textRes, int backgroundRes, int textColor) { setRightButton(textRes, backgroundRes, textColor); }

    /** Shows the right button with a text. */
    public void setGuidanceText(String text) {
        if (rightButton != null) {
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setText(text);
        }
    }

    /** Shows the right button as an image only. */
    public void setRightIcon(int drawableRes) {
        if (rightButton == null) {
            return;
        }
        rightButton.setVisibility(View.VISIBLE);
        // Clearing the text leaves the background drawable as the button's only content.
        rightButton.setText("");
        rightButton.setBackgroundResource(drawableRes);
    }

    public void setRightImage(int drawableRes) { setRightIcon(drawableRes); }
    public void setRightButtonImage(int drawableRes) { setRightIcon(drawableRes); }

    public void hideRightButton() {
        if (rightButton != null) {
            // GONE rather than INVISIBLE gives the button's space back to the layout.
            rightButton.setVisibility(View.GONE);
        }
    }
}
