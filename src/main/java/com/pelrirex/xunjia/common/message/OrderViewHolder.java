/*
 * View holder for an order message: text and image plus a WebView area and labelled type,
 * description and success fields.
 */
package com.pelrirex.xunjia.common.message;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.common.frame.customviews.TextViewFixTouchConsume;

public class OrderViewHolder extends MessageViewHolder {
	public TextViewFixTouchConsume contentText;
	public ImageView chatImage;
	public LinearLayout webViewLayout;
	public WebView webView;
	public TextView typeNameText;
	public TextView descriptionText;
	public TextView descriptionValueText;
	public TextView successText;
	public View headView;
}
