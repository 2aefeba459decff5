/*
 * View holder for an image message, adding the image view to the shared message views.
 */
package com.pelrirex.xunjia.common.message;

import android.widget.ImageView;

public class ImageViewHolder extends MessageViewHolder{
	public ImageView contentImage;
}
