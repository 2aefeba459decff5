/*
 * A TextView whose clickable spans work without swallowing other touches. Paired with
 * ClickableLinkMovementMethod, it reports a touch as consumed only when it landed on a
 * ClickableSpan, so taps elsewhere reach the parent. onTouchEvent clears linkHandled and lets the
 * TextView pass the event to its movement method, which sets linkHandled when it hits a span.
 */
package com.pelrirex.xunjia.common.frame.customviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class TextViewFixTouchConsume extends TextView {
    /**
     * ClickableLinkMovementMethod writes linkHandled during super.onTouchEvent; consumeEvents
     * chooses between that flag and the TextView's own result.
     */
    boolean linkHandled, consumeEvents = true; // whether the last onTouchEvent
    // was handled by a link
    // Change the boolean value to temporarily suppress all widget
    // touchevent handling.

    public TextViewFixTouchConsume(Context context) {
        this(context, null);
    }

    public TextViewFixTouchConsume(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextViewFixTouchConsume(Context context, AttributeSet attrs,
                                   int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean hasFocusable() {
        // Reports no focusable content, so a parent that asks hasFocusable treats this view as
        // having none.
        return false;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Cleared first so that a value left from an earlier event cannot make this one look
        // handled.
        linkHandled = false;

        boolean res = super.onTouchEvent(event);
        // With consumeEvents true, a tap on plain text returns false even if the TextView handled
        // it; with it false, the TextView's own answer is passed through.
        return consumeEvents ? linkHandled : res;
    }

    public static class ClickableLinkMovementMethod extends LinkMovementMethod {
        static ClickableLinkMovementMethod linkMoveMentMethodInstance;

        /**
         * Creates one shared instance on the first call and returns it on every call after that.
         */
        public static ClickableLinkMovementMethod getInstance() {
            if (linkMoveMentMethodInstance == null) {
                linkMoveMentMethodInstance = new ClickableLinkMovementMethod();
            }
            return linkMoveMentMethodInstance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            boolean res;

            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Converts view coordinates to layout coordinates: a touch at x=120 with 20 px of
                // left padding and scrollX 0 gives x=100 in the text layout.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                // Spans that cover that character offset; only the first one found is used.
                ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

                if (link.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        if (link[0] != null) {
                            link[0].onClick(widget);
                        }
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        // DOWN only highlights the span's text as press feedback; the click itself
                        // fires on UP.
                        Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                    }

                    // Only views of this class get the flag; a plain TextView using this method
                    // still gets the return value.
                    if (widget instanceof TextViewFixTouchConsume) {
                        ((TextViewFixTouchConsume) widget).linkHandled = true;
                    }
                    res = true;
                } else {
                    // A miss clears any earlier highlight and still lets Touch scroll the text,
                    // but returns false so the event is not claimed.
                    Selection.removeSelection(buffer);
                    Touch.onTouchEvent(widget, buffer, event);
                    res = false;
                }
            } else {
                // MOVE, CANCEL and other actions go straight to Touch, and its result is returned.
                res = Touch.onTouchEvent(widget, buffer, event);
            }
            return res;
        }
    }
}
