package app.ui2;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A row of the transaction list: date, type and status, amount. */
public class TransactionRowView extends LinearLayout {
    public TextView dateText;
    public TextView typeText;
    public TextView amountText;

    public TransactionRowView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setPadding(10, 10, 10, 10);
        LinearLayout left = new LinearLayout(context);
        left.setOrientation(VERTICAL);
        dateText = new TextView(context);
        dateText.setTextColor(Color.BLACK);
        typeText = new TextView(context);
        typeText.setTextColor(Color.DKGRAY);
        left.addView(dateText);
        left.addView(typeText);
        addView(left, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        amountText = new TextView(context);
        addView(amountText);
    }
}
