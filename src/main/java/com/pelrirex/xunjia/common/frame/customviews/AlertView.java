package com.pelrirex.xunjia.common.frame.customviews;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrirex.xunjia.R;

/**
 * The state hint of a list screen, shown in the screen's alert container: an empty-list message,
 * a no-network or error message, or "tap to retry". The second argument of the show calls is an
 * extra that the screens pass as null.
 */
public class AlertView {

    public interface RetryListener {
        void onRetry();
    }

    public interface OnRetryListener extends RetryListener {
    }

    private final Activity activity;
    private final ViewGroup container;
    private TextView hintView;

    /** textColor: the hint's text colour, or -1 for the default grey. */
    public AlertView(Activity activity, View container, int textColor) {
        this.activity = activity;
        this.container = container instanceof ViewGroup ? (ViewGroup) container : null;
        if (this.container != null) {
            hintView = new TextView(activity);
            hintView.setGravity(Gravity.CENTER);
            hintView.setTextColor(textColor == -1 ? Color.GRAY : textColor);
            int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
            hintView.setPadding(pad, pad, pad, pad);
            hintView.setVisibility(View.GONE);
            this.container.addView(hintView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private void showText(String text, final RetryListener listener) {
        if (hintView == null) {
            return;
        }
        hintView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        hintView.setText(text);
        hintView.setVisibility(View.VISIBLE);
        container.setVisibility(View.VISIBLE);
        if (listener != null) {
            hintView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                    listener.onRetry();
                }
            });
        } else {
            hintView.setOnClickListener(null);
            hintView.setClickable(false);
        }
    }

    /** The text that is shown, or "" when hidden. */
    public String getText() {
        return hintView == null || hintView.getVisibility() != View.VISIBLE ? "" : hintView.getText().toString();
    }

    public boolean isShowing() {
        return hintView != null && hintView.getVisibility() == View.VISIBLE;
    }

    // ----- messages -----

    public void showMessage(String msg, Object extra) {
        showText(TextUtils.isEmpty(msg) ? activity.getString(R.string.alert_empty) : msg, null);
    }

    public void show(String msg, Object extra) { showMessage(msg, extra); }
    public void showEmpty(String msg, Object extra) { showMessage(msg, extra); }
    public void showDataNull(String msg, Object extra) { showMessage(msg, extra); }

    public void show(Object extra) { showMessage(null, extra); }

    /** A message with a picture resource (shown above the text); the two extras are null. */
    public void showEmpty(String msg, String subMsg, int imageRes, Object extra1, Object extra2) {
        showMessage(TextUtils.isEmpty(subMsg) ? msg : msg + "\n" + subMsg, null);
        if (hintView != null && imageRes != 0) {
            hintView.setCompoundDrawablesWithIntrinsicBounds(0, imageRes, 0, 0);
        }
    }

    public void showTip(String msg, String subMsg, int imageRes, Object extra1, Object extra2) { showEmpty(msg, subMsg, imageRes, extra1, extra2); }
    public void showEmpty(Object extra) { showMessage(null, extra); }

    // ----- errors -----

    /** "Loading failed, tap to retry". */
    public void showRetry(RetryListener listener, Object extra) {
        showText(activity.getString(R.string.alert_retry), listener);
    }

    public void showError(RetryListener listener, Object extra) { showRetry(listener, extra); }
    public void show(RetryListener listener, Object extra) { showRetry(listener, extra); }
    public void showLoadError(RetryListener listener, Object extra) { showRetry(listener, extra); }

    public void showError(Object extra) {
        showText(activity.getString(R.string.error_service), null);
    }

    public void showNoNetwork(Object extra) {
        showText(activity.getString(R.string.error_nonetwork), null);
    }

    public void showNetworkError(Object extra) { showNoNetwork(extra); }

    // ----- hiding -----

    public void hide() {
        if (hintView != null) {
            hintView.setVisibility(View.GONE);
        }
    }

    public void hide(Object extra) { hide(); }
    public void hideAlert() { hide(); }
    public void dismiss() { hide(); }
    public void showContent() { hide(); }
}
