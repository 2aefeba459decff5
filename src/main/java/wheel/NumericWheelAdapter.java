/*
 * Turns the inclusive integer range minValue..maxValue into wheel items: item i is the number
 * minValue + i followed by the label, shown in a new centered black TextView sized textSize sp.
 * WheelListView asks it for the item count and builds one view each time it shows an item.
 */
package wheel;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/** The numbers minValue..maxValue as the items of a wheel, with an optional label after each. */
public class NumericWheelAdapter {
    protected final Context context;
    private final int minValue;
    private final int maxValue;
    private int textSize = 18;
    private String label = "";

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this.context = context;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public int getItemsCount() {
        // Both ends are included, so minValue 1 and maxValue 12 give 12 items.
        return maxValue - minValue + 1;
    }

    public CharSequence getItemText(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        // For example, with minValue 2000 and label "y", index 5 reads "2005y".
        return (minValue + index) + label;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setLabel(String label) {
        // A null label is stored as empty text, so getItemText never appends the word "null".
        this.label = label == null ? "" : label;
    }

    /** A view showing item index. */
    public TextView getItemView(int index) {
        TextView view = new TextView(context);
        configureTextView(view);
        view.setText(getItemText(index));
        return view;
    }

    protected void configureTextView(TextView view) {
        view.setTextColor(Color.BLACK);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }
}
