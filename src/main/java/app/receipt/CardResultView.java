/*
 * Builds the chooser once in the constructor and exposes the title, list and both buttons as
 * public fields, so the caller fills them and attaches handlers.
 */
package app.receipt;

import android.content.Context;
import android.graphics.Color;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/** The transaction chooser of a void: the card number, its transactions, confirm and cancel (ids 540676 / 540675). */
public class CardResultView extends LinearLayout {
    public TextView title;
    public ListView listView;
    public Button confirmButton;
    public Button cancelButton;

    public CardResultView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        title = new TextView(context);
        title.setTextColor(Color.BLACK);
        addView(title);
        listView = new ListView(context);
        // Height 0 with weight 1 makes the list fill the space between the title and the button
        // bar, so a long list scrolls instead of pushing the buttons off screen.
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout buttons = new LinearLayout(context);
        cancelButton = new Button(context);
        cancelButton.setId(540675);
        cancelButton.setText("取消");
        confirmButton = new Button(context);
        confirmButton.setId(540676);
        confirmButton.setText("确定");
        // Cancel is added before confirm, so it sits on the left; equal weights give both buttons
        // equal widths.
        buttons.addView(cancelButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(confirmButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(buttons);
    }
}
