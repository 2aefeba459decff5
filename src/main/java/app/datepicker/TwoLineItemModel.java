package app.datepicker;

import android.graphics.Bitmap;

/** An entry with a title, a subtitle and an icon for normal and pressed. */
public class TwoLineItemModel {
    public String title;
    public String subtitle;
    public Bitmap normalIcon;
    public Bitmap pressedIcon;
}
