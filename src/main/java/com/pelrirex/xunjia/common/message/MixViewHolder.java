/*
 * View holder for a message that shows both text and an image.
 */
package com.pelrirex.xunjia.common.message;

import android.widget.ImageView;

import com.pelrirex.xunjia.common.frame.customviews.TextViewFixTouchConsume;

public class MixViewHolder extends MessageViewHolder{
	public TextViewFixTouchConsume contentText;
	public ImageView chatImage;
}
