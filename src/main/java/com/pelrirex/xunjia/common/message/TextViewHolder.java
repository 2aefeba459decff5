/*
 * View holder for a plain text message with a touch-handling text view.
 */
package com.pelrirex.xunjia.common.message;

import com.pelrirex.xunjia.common.frame.customviews.TextViewFixTouchConsume;

public class TextViewHolder extends MessageViewHolder {
	public TextViewFixTouchConsume contentText;
}
