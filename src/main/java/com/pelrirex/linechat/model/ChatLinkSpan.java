/*
 * Makes a stretch of chat text tappable. It paints the text in the app's blue text colour, and on
 * a tap it passes the owning activity and the trimmed link to the listener given at construction.
 */
package com.pelrirex.linechat.model;

import android.app.Activity;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.pelrirex.linechat.LineChatResources;

public class ChatLinkSpan extends ClickableSpan {
	private Activity activity;
	private String link;
	private TextView textView;
	private LinkClickListener linkListener;
	private ClickCallback callback;

	public ChatLinkSpan(Activity ctx, String span, LinkClickListener listener) {
		link = span;
		// Surrounding whitespace is removed, so " example.com " reaches the listener as
		// "example.com".
		link = link.trim();
		activity = ctx;
		linkListener = listener;
	}

	//<editor-fold desc="ClickableSpan">

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(activity.getResources().getColor(LineChatResources.ColorRes2.line_text_blue));
	}

	@Override
	public void onClick(View view) {
		// The cast requires the span to sit inside a TextView. The view's own click listener is
		// then cleared before the link is reported.
		textView = (TextView) view;
		textView.setOnClickListener(null);

		if (linkListener != null) {
			linkListener.onLinkClick(activity, link);
		}

		if (callback != null) {
			callback.onComplete();
		}
	}

	//</editor-fold desc="ClickableSpan">

	//<editor-fold desc="Interface">

	public interface ClickCallback {
		void onComplete();
	}

	public interface LinkClickListener {
		void onLinkClick(Activity activity, String links);
	}

	//</editor-fold desc="Interface">
}
