/*
 * Clickable link span that passes its trimmed url and activity to a UrlClickListener, then runs an
 * optional ClickReset callback. The link is drawn in the line_text_blue color.
 */
package com.pelrirex.linechat.ui.model;

import android.app.Activity;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.pelrirex.linechat.R;

public class UrlSpan extends ClickableSpan{

	private String mUrl;
	private Activity mActivity;
	private UrlClickListener mUrlClickListener;
	private TextView tv;
	private ClickReset mClickReset;

	public interface UrlClickListener{
		public void click(Activity context,String url);
	}

	public interface ClickReset{
		public void reset();
	}
    public UrlSpan(Activity context,String url, UrlClickListener listener){
        super();
		// Because of the trim, a null url throws here.
		this.mUrl = url.trim();
		this.mActivity = context;
		this.mUrlClickListener = listener;
    }

	public void setResetClick(ClickReset reset) {
		this.mClickReset = reset;
	}

    @Override
    public void updateDrawState(TextPaint ds) {
        // Overrides the default link styling without calling super, so only the color is set and
        // no underline is drawn.
        ds.setColor(mActivity.getResources().getColor(R.color.line_text_blue));
    }

    @Override
    public void onClick(View widget) {

		tv  = (TextView) widget;
		widget.setOnClickListener(null);

		if (mUrlClickListener != null) {
			mUrlClickListener.click(mActivity,mUrl);
		}

		if (mClickReset != null) {
			mClickReset.reset();
		}

    }
}
