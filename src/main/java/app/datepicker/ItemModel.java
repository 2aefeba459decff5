package app.datepicker;

import android.graphics.Bitmap;

/** An entry of a menu list: title, icon, and the row images for normal and pressed. */
public class ItemModel {
    public String title;
    public Bitmap icon;
    public Bitmap normalImage;
    public Bitmap pressedImage;
}
