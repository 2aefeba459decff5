/*
 * Clickable span for a link in message text, drawn in the link colour. A click passes the activity
 * and trimmed url to the given listener.
 */
package com.pelrirex.xunjia.common.message;

import android.app.Activity;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;

/**
 * 点击执行时的事件处理
 * 
 * 
 */
public class LinkSpan extends ClickableSpan {

	private String url;
	private Activity activity;

	private TextView textView;

	public LinkSpan(Activity activity, String url, LinkClickListener listener) {
		// The url must not be null, because it is trimmed here.
		this.url = url.trim();
		this.activity = activity;
		this.clickListener = listener;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		// Only the colour is set, so any other default drawing of the paint is left as it is.
		ds.setColor(activity.getResources().getColor(R.color.text_blue_clickable_content));
	}

	@Override
	public void onClick(View widget) {
		CommUtil.logDebug("UrlSpan", "onClick");
		textView = (TextView) widget;
		// Clearing the widget's own click listener keeps a tap on the span from also firing the
		// whole TextView's click handler.
		textView.setOnClickListener(null); // 防止多次点击的问题
		if (clickListener != null) {
			clickListener.onLinkClick(activity, url);
		}

		if (doneListener != null) {
			doneListener.onLinkDone();
		}
	}

	public interface LinkClickListener {

		public void onLinkClick(Activity activity, String url);
	}

	public interface OnLinkDoneListener {
		public void onLinkDone();
	}

	private LinkClickListener clickListener;
	private OnLinkDoneListener doneListener;

}
