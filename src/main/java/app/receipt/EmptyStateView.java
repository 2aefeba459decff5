package app.receipt;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A message with one button (the message dialog). */
public class EmptyStateView extends LinearLayout {
    public TextView messageText;
    public Button actionButton;

    public EmptyStateView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.WHITE);
        setPadding(30, 30, 30, 30);
        messageText = new TextView(context);
        messageText.setTextColor(Color.BLACK);
        addView(messageText);
        actionButton = new Button(context);
        actionButton.setText("确定");
        addView(actionButton);
    }
}
