package app.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A list row: an icon, a title and an arrow (the account-centre rows). */
public class IconTextArrowRow extends LinearLayout {
    public ImageView iconView;
    public TextView titleView;
    public TextView arrowView;

    public IconTextArrowRow(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        iconView = new ImageView(context);
        addView(iconView);
        titleView = new TextView(context);
        titleView.setTextColor(Color.BLACK);
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        arrowView = new TextView(context);
        arrowView.setText(">");
        addView(arrowView);
    }
}
