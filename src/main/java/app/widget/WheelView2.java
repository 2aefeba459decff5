package app.widget;

import android.content.Context;

import wheel.WheelListView;

/** The wheel of the date popup (see WheelListView). */
public class WheelView2 extends WheelListView {

    public WheelView2(Context context) {
        super(context);
    }
}
