/*
 * Draws a window of adapter items centred on currentItem and turns touch drags into index steps. A
 * drag adds up in dragOffset, which shifts the drawn rows. Each time the offset passes half an
 * item height, setCurrentItem moves one item and the offset is pulled back by one height, so
 * change listeners hear every step as it happens. Scroll listeners hear only the start of a touch
 * and its end, when the offset snaps back to zero.
 */
package com.pelrirex.xunjia.common.frame.customviews.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelrirex.xunjia.common.frame.utils.OnWheelScrollListener;
import com.pelrirex.xunjia.common.frame.utils.WheelScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker wheel: the current item in the middle with its label, neighbours above and
 * below; dragging turns it (cyclic when asked) and it settles on the nearest item.
 */
public class WheelView extends View {

    /**
     * The item height is the view height divided by this count, and the default measured height
     * uses it too; drawing adds one extra row above and below.
     */
    private static final int VISIBLE_ITEMS = 5;

    private WheelAdapter adapter;
    private int currentItem = 0;
    private boolean cyclic = false;
    private String label = "";
    /**
     * Change listeners get the old and new index whenever setCurrentItem really changes the item;
     * the scroll list gets the start and finish of each touch.
     */
    private final List<OnWheelScrollListener> changeListeners = new ArrayList<OnWheelScrollListener>();
    private final List<WheelScrollListener> scrollListeners = new ArrayList<WheelScrollListener>();

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastY;
    private float dragOffset;
    private boolean scrolling;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        textPaint.setTextSize(16 * density);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        currentPaint.setTextSize(18 * density);
        currentPaint.setColor(Color.BLACK);
        currentPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // A null adapter counts as empty. An index past the new end is pulled back to the last
        // item, or to 0, without notifying change listeners.
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setLabel(String label) {
        this.label = label == null ? "" : label;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Selects the item (wrapped when cyclic, else kept in range); change listeners hear it. */
    public void setCurrentItem(int index) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (cyclic) {
                // Wraps into range: with 10 items, -1 becomes 9 and 12 becomes 2. The double
                // modulo is needed because Java's % keeps the sign of a negative index.
                index = ((index % count) + count) % count;
            } else {
                index = Math.max(0, Math.min(count - 1, index));
            }
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            // Iterates over a copy, so a listener may add listeners during its callback without
            // breaking the loop.
            for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(changeListeners)) {
                l.fire(this, old, currentItem);
            }
            invalidate();
        }
    }

    // ----- listeners (several names for the same lists) -----

    public void addChangeListener(OnWheelScrollListener l) { changeListeners.add(l); }
    public void addChangingListener(OnWheelScrollListener l) { changeListeners.add(l); }
    /**
     * The overload is chosen by argument type: an OnWheelScrollListener joins the change list and
     * a WheelScrollListener joins the scroll list.
     */
    public void addScrollListener(OnWheelScrollListener l) { changeListeners.add(l); }
    public void addScrollListener(WheelScrollListener l) { scrollListeners.add(l); }
    public void addScrollingListener(WheelScrollListener l) { scrollListeners.add(l); }

    // ----- drawing and touch -----

    private int itemHeight() {
        int h = getHeight();
        // Before layout the height is 0, so the fallback of twice the current-item text size keeps
        // each row's height positive.
        return h > 0 ? h / VISIBLE_ITEMS : (int) (currentPaint.getTextSize() * 2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for five rows, each twice the current-item text size, then lets resolveSize fit
        // that to the parent's constraint.
        int h = (int) (currentPaint.getTextSize() * 2) * VISIBLE_ITEMS;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        int ih = itemHeight();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f + dragOffset;
        // Runs i from -3 to 3, one row more than is visible on each side, so a row sliding in
        // during a drag is already drawn.
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = currentItem + i;
            if (index < 0 || index >= count) {
                if (!cyclic) {
                    continue;
                }
                // In a cyclic wheel an index outside the range wraps; otherwise the rows above the
                // first item or below the last stay empty.
                index = ((index % count) + count) % count;
            }
            String text = adapter.getItem(index);
            if (text == null) {
                continue;
            }
            Paint p = i == 0 ? currentPaint : textPaint;
            if (i == 0 && label.length() > 0) {
                text = text + " " + label;
            }
            // Adding a third of the text size to the row centre places the baseline so the text
            // sits roughly centred in its row.
            canvas.drawText(text, cx, cy + i * ih + p.getTextSize() / 3, p);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null || !isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                scrolling = true;
                for (WheelScrollListener l : new ArrayList<WheelScrollListener>(scrollListeners)) {
                    l.fireStarted(this);
                }
                // Returning true on the down event keeps the following move and up events coming
                // to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                dragOffset += event.getY() - lastY;
                lastY = event.getY();
                int ih = itemHeight();
                // With an item height of 100, an offset of 130 steps back one item and leaves 30,
                // and an offset of -70 steps forward one item and leaves 30. Dragging down
                // therefore brings up earlier items.
                while (dragOffset > ih / 2f) {
                    dragOffset -= ih;
                    setCurrentItem(currentItem - 1);
                }
                while (dragOffset < -ih / 2f) {
                    dragOffset += ih;
                    setCurrentItem(currentItem + 1);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // There is no fling or settle animation: on release the leftover offset is dropped
                // at once and the wheel rests on currentItem.
                dragOffset = 0;
                invalidate();
                if (scrolling) {
                    scrolling = false;
                    for (WheelScrollListener l : new ArrayList<WheelScrollListener>(scrollListeners)) {
                        l.fireFinished(this);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
