package app.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;

/** A text button of the popups (close / done). */
public class TextPressButton extends Button {

    public TextPressButton(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
    }
}
