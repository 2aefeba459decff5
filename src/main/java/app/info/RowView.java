/*
 * Builds the row once in the constructor and exposes its four views as public fields, so an
 * adapter can fill them per record. The order of the addView calls sets the left-to-right layout.
 */
package app.info;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A row of the transaction chooser: a check box, the time and amount, and the status. */
public class RowView extends LinearLayout {
    public CheckBox checkBox;
    public TextView title;
    public TextView subtitle;
    public TextView amount;

    public RowView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(10, 10, 10, 10);
        checkBox = new CheckBox(context);
        addView(checkBox);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        title = new TextView(context);
        title.setTextColor(Color.BLACK);
        subtitle = new TextView(context);
        subtitle.setTextColor(Color.DKGRAY);
        texts.addView(title);
        texts.addView(subtitle);
        // Width 0 with weight 1 lets the text column take all the space left after the check box
        // and amount, keeping the amount at the right edge.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        amount = new TextView(context);
        amount.setTextColor(Color.BLACK);
        addView(amount);
    }
}
