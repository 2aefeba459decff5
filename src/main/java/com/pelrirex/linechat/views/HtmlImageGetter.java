package com.pelrirex.linechat.views;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import com.pelrirex.linechat.util.BitmapUtils;

/**
 * Pictures inside an HTML chat tip: a local file is shown at its size; a picture that can't be read
 * is left out.
 */
public class HtmlImageGetter implements Html.ImageGetter {
	private final Context context;
	private final TextView textView;

	public HtmlImageGetter(Context context, TextView textView) {
		this.context = context;
		this.textView = textView;
	}

	@Override
	public Drawable getDrawable(String source) {
		if (source == null || source.startsWith("http")) {
			return null;
		}
		android.graphics.Bitmap bitmap = BitmapUtils.decodeSampledBitmap(source);
		if (bitmap == null) {
			return null;
		}
		Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
		int lineHeight = textView.getLineHeight();
		int width = lineHeight * bitmap.getWidth() / Math.max(1, bitmap.getHeight());
		drawable.setBounds(0, 0, width, lineHeight);
		return drawable;
	}
}
