package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** A small progress dialog with a spinner and a message. */
public class ProgressDialog2 extends Dialog {
    private final TextView messageView;

    public ProgressDialog2(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(30, 30, 30, 30);
        layout.addView(new ProgressBar(context));
        messageView = new TextView(context);
        messageView.setTextColor(Color.BLACK);
        messageView.setPadding(20, 0, 0, 0);
        layout.addView(messageView);
        setContentView(layout);
        setCancelable(false);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public CharSequence getMessage() {
        return messageView.getText();
    }
}
