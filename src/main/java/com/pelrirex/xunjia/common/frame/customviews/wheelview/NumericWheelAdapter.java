/*
 * Maps a zero-based wheel index to the integer min + index and turns it into text.
 */
package com.pelrirex.xunjia.common.frame.customviews.wheelview;

/** The numbers from min to max (inclusive), each shown with an optional format such as "%02d". */
public class NumericWheelAdapter implements WheelAdapter {

    private final int min;
    private final int max;
    private final String format;

    public NumericWheelAdapter(int min, int max) {
        this(min, max, null);
    }

    public NumericWheelAdapter(int min, int max, String format) {
        this.min = min;
        this.max = max;
        this.format = format;
    }

    @Override
    public int getItemsCount() {
        // The range is inclusive, so min 0 and max 59 give 60 items.
        return max - min + 1;
    }

    @Override
    public String getItem(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        int value = min + index;
        // With "%02d", index 5 of a range starting at 0 gives "05"; without a format it gives
        // plain "5".
        return format != null ? String.format(format, value) : Integer.toString(value);
    }
}
