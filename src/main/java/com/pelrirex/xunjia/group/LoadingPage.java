/*
 * Stacks a centered spinner and an image-over-text error block in one FrameLayout and switches
 * among three states. showLoading shows the page and spinner, showError hides the spinner and
 * fills the error block from the scene's LoadEntity, and showContent hides the whole page. The
 * constructor starts in the loading state. The retry listener sits on the error block, so it
 * receives taps only while that block is visible.
 */
package com.pelrirex.xunjia.group;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * State view laid over a list: a spinner while loading, the picture and text that LoadingConfig
 * gives for an error code (empty list = 1004), nothing once content is shown. Tapping the error
 * state retries.
 */
public class LoadingPage extends FrameLayout {

    private final LoadEntity entity;
    private final ProgressBar progress;
    private final LinearLayout errorLayout;
    private final ImageView errorImage;
    private final TextView errorText;

    public LoadingPage(Context context, Scene scene) {
        super(context);
        // The message table for this scene is resolved once per page, and showError looks codes up
        // in it.
        entity = LoadingConfig.createEntity(scene);
        progress = new ProgressBar(context);
        addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        errorLayout = new LinearLayout(context);
        errorLayout.setOrientation(LinearLayout.VERTICAL);
        errorLayout.setGravity(Gravity.CENTER);
        errorImage = new ImageView(context);
        errorLayout.addView(errorImage);
        errorText = new TextView(context);
        errorText.setGravity(Gravity.CENTER);
        errorLayout.addView(errorText);
        addView(errorLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        showLoading();
    }

    public void showLoading() {
        setVisibility(VISIBLE);
        progress.setVisibility(VISIBLE);
        errorLayout.setVisibility(GONE);
    }

    public void showContent() {
        // Hiding the page itself uncovers the content; the spinner is left as is because
        // showLoading turns it back on anyway.
        setVisibility(GONE);
        errorLayout.setVisibility(GONE);
    }

    public void showError(int code) {
        LoadResource resource = entity.getMessage(code);
        // A code with no entry of its own falls back to the entry under -1. If that is missing
        // too, the else branch shows the bare number, e.g. showError(7) with neither entry shows
        // "7".
        if (resource == null) {
            resource = entity.getMessage(-1);
        }
        setVisibility(VISIBLE);
        progress.setVisibility(GONE);
        errorLayout.setVisibility(VISIBLE);
        if (resource != null) {
            errorImage.setImageResource(resource.getImage());
            errorText.setText(resource.getErrorText());
            // A text color of 0 is treated as unset and replaced by gray.
            errorText.setTextColor(resource.getTextColor() != 0 ? resource.getTextColor() : Color.GRAY);
        } else {
            errorImage.setImageDrawable(null);
            errorText.setText(String.valueOf(code));
        }
    }

    /**
     * Text shown by the current error state.
     */
    public CharSequence getErrorText() {
        // Returns null while loading or showing content, because the error block is GONE in both
        // states.
        return errorLayout.getVisibility() == VISIBLE ? errorText.getText() : null;
    }

    public void setOnRetryListener(View.OnClickListener listener) {
        errorLayout.setOnClickListener(listener);
    }
}
