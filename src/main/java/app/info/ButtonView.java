/*
 * Lays out one button with fixed label text; callers reach it through the public field to attach a
 * click listener.
 */
package app.info;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;

/** A dialog body with a single button. */
public class ButtonView extends LinearLayout {
    public Button button;

    public ButtonView(Context context) {
        super(context);
        button = new Button(context);
        button.setText("确定");
        addView(button);
    }
}
