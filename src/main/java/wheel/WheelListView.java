/*
 * Shows only the adapter's item at currentItem, as a single centered child that refresh rebuilds
 * after every adapter or index change. setCurrentItem clamps the index into the adapter's range
 * and tells the listeners the old and new index only when it really changes. A vertical drag of
 * more than 10 pixels between finger-down and finger-up moves one item. With no adapter the count
 * is zero and index changes are ignored.
 */
package wheel;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel picker: shows the current item of its adapter; a swipe up or down (or setCurrentItem)
 * moves to the next or previous item and tells the changing listeners.
 */
public class WheelListView extends FrameLayout {
    private NumericWheelAdapter adapter;
    private int currentItem;
    private final List<OnWheelChangedListener> listeners = new ArrayList<OnWheelChangedListener>();
    private float downY;

    public WheelListView(Context context) {
        super(context);
    }

    public void setAdapter(NumericWheelAdapter adapter) {
        this.adapter = adapter;
        // Keeps the index if the new adapter still has it, otherwise moves to the last item: index
        // 7 with a 5-item adapter becomes min(7, 4) = 4. An empty adapter gives 0.
        currentItem = Math.min(currentItem, Math.max(0, count() - 1));
        refresh();
    }

    public NumericWheelAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    public void setCurrentItem(int index, boolean animated) {
        if (count() == 0) {
            return;
        }
        // Out-of-range requests are pinned to the ends: -3 becomes 0, and 20 on a 12-item adapter
        // becomes 11.
        index = Math.max(0, Math.min(count() - 1, index));
        if (index == currentItem) {
            // The view is still rebuilt, so changes to the adapter's text or size show up, but no
            // listener is told.
            refresh();
            return;
        }
        int old = currentItem;
        currentItem = index;
        refresh();
        // Loops over a copy, so a listener may add or remove listeners inside its callback without
        // a ConcurrentModificationException.
        for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(listeners)) {
            l.onChanged(this, old, index);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        listeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        listeners.remove(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            // Returning true on the down event claims the gesture; without it the matching up
            // event would not reach this view.
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float dy = event.getY() - downY;
            if (Math.abs(dy) > 10) {
                // Screen y grows downward, so a negative dy (the finger moved up) goes to the next
                // item and a positive one to the previous.
                setCurrentItem(currentItem + (dy < 0 ? 1 : -1), true);
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private void refresh() {
        removeAllViews();
        if (count() > 0) {
            addView(adapter.getItemView(currentItem), new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }
}
