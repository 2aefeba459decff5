/*
 * Lets a TextView's links be clicked while other taps on the text fall through to the view holding
 * it, such as a list row. FixMovementMethod maps a DOWN or UP touch to a character offset; on a
 * link it selects the link on DOWN or clicks it on UP, then sets the view's linkHit flag. The
 * view's onTouchEvent clears the flag, lets TextView run the movement method, and reports the
 * touch as consumed only on a link hit. With any other movement method it reports what TextView
 * decided.
 */
package com.pelrirex.linechat.views;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A TextView whose links are clickable while taps beside a link still reach the list row: the
 * touch is consumed only when it hits a link.
 */
public class TextViewFixTouchConsume extends TextView {
	private boolean linkHit;

	public TextViewFixTouchConsume(Context context) {
		super(context);
	}

	public TextViewFixTouchConsume(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextViewFixTouchConsume(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Reset before each event, so a flag left from an earlier touch cannot claim this one.
		linkHit = false;
		boolean res = super.onTouchEvent(event);
		return linkHit || (!(getMovementMethod() instanceof FixMovementMethod) && res);
	}

	/** Clicks links only; other touches fall through to the parent. */
	public static class FixMovementMethod extends LinkMovementMethod {
		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
			int action = event.getAction();
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
				// Moves the touch into layout coordinates by removing padding and adding scroll:
				// x=40 with total left padding 10 and no scroll is x=30.
				int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
				int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
				Layout layout = widget.getLayout();
				if (layout == null) {
					return false;
				}
				int off = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
				ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
				if (link.length != 0) {
					if (action == MotionEvent.ACTION_UP) {
						link[0].onClick(widget);
					} else {
						Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
					}
					if (widget instanceof TextViewFixTouchConsume) {
						((TextViewFixTouchConsume) widget).linkHit = true;
					}
					return true;
				}
				Selection.removeSelection(buffer);
			}
			return false;
		}
	}
}
