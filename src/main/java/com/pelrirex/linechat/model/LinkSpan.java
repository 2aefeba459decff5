package com.pelrirex.linechat.model;

import android.app.Activity;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.pelrirex.linechat.LineChatResources;

/**
 * A phone number or web address found in a chat text; a tap tells the listener which one it was
 * (isUrl true for an address).
 */
public class LinkSpan extends ClickableSpan {
	private final Activity activity;
	private final String text;
	private final LinkClickListener listener;

	public LinkSpan(Activity activity, String text, LinkClickListener listener) {
		this.activity = activity;
		this.text = text.trim();
		this.listener = listener;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(activity.getResources().getColor(LineChatResources.ColorRes2.line_text_blue));
	}

	@Override
	public void onClick(View widget) {
		if (listener != null) {
			String lower = text.toLowerCase();
			listener.onLinkClick(lower.startsWith("http") || lower.startsWith("www."), text);
		}
	}

	public interface LinkClickListener {
		void onLinkClick(boolean isUrl, String click);
	}
}
