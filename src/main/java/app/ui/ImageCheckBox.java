/*
 * A CheckBox that draws its state as one of two bitmap backgrounds and hides the standard check
 * mark behind a transparent drawable. The constructor decodes both bitmaps from embedded strings
 * once and keeps them in fields, starting with the unchecked one shown. setChecked lets the
 * superclass record the new state first, then swaps in the matching stored background.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.widget.CheckBox;

import app.codec.ImageDecoder;
import app.images.PngIcon1;
import app.images.PngIcon2;

/**
 * The API-level checks below keep setBackground from running on releases older than JELLY_BEAN, so
 * the lint warning about newer APIs is suppressed for the class.
 */
@SuppressLint("NewApi")
public class ImageCheckBox extends CheckBox
{
    /**
     * Both drawables are built once per instance in the constructor and reused on every state
     * change, so toggling never decodes an image again.
     */
    private BitmapDrawable checkedBackground = null, uncheckedBackground = null;
    
    public ImageCheckBox(Context context)
    {
        super(context);
        // The same local holds each decoded bitmap in turn, and each one is wrapped in its
        // drawable before the variable is overwritten.
        Bitmap b = null;
        {
            // Passing Resources to BitmapDrawable sets its target density from the display, so the
            // bitmap is scaled for the screen rather than drawn at raw pixel size.
            Resources res = this.getResources();
            new PngIcon2();
            // The decoded bitmap for the checked state comes from the embedded string via
            // ImageDecoder.
            b = ImageDecoder.decodeBase64Image("iVBORw0KGgoAAAANSUhEUgAAACwAAAAsCAYAAAAehFoBAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6QTEzNTQyQzFFMzU2MTFFNEFFRkFBNzFGMzQyMTE3M0QiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6QTEzNTQyQzJFMzU2MTFFNEFFRkFBNzFGMzQyMTE3M0QiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDpBMTM1NDJCRkUzNTYxMUU0QUVGQUE3MUYzNDIxMTczRCIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDpBMTM1NDJDMEUzNTYxMUU0QUVGQUE3MUYzNDIxMTczRCIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/Ppl6/eMAAAIFSURBVHja7JjLK4RRGMZnNBESFrZK2dpJaUTkkktko1wSC8tZuCzkUqTsFCsrs1CKyERuoYgsFGYx/gJZy7iMjWk8p96p0+mYMc75dEbnrV9z5p2+b57O5Xnf73OvDW/HXGkUGa40Cw83dhuuNZaWM2wFW8FWsBVsvmDm/9Ng5Ce1wGOA4DkwSeMyMAQ+TZ3hXjDBfR8AM6ZuiTrgl2yDexMFl4J1kCnkFylvlOAicEiffOyCMdNcgs3oJs0wH3egG0RVBZeADVCjyb78kns9gg4QUfVhJvYcdNESNioKniJX4OMVtJBo5cJxAIppnA0CoF7BvmaFHFv+PhDSVelEe8kBO6A2RbHeb+zLRwdNW2nuB8cS0XugOgX7Ckjsa5nQ2kt8gE5wKhHNtktVknsXJrAvn1PNT4RO8JmQzyXR3gT2tSWxrxDt56hTguOi28CFkM8D+6BScs0KlV7RvpgjvP1FexmhP7sU8vm07BVcbpxOv3h9eyr2paPSvYNWcCURzQ5nOS33vMS+WBUL6n6R8pOIG/2RsBWY6BOQJbGv0d/Yl85e4gU0g2shX0AFRrSvJRMekcKgCdwkqZQ+l+ZQ6daY6AZwK/mN2VePin051V4+U1MUlNhX2In+VMdD6BM1RQvgAazqsC+nn5qZ6EH7IsUKtoKtYCv4/wvmC0fMzrAD8SXAAEBnXmdsLazhAAAAAElFTkSuQmCC");
            checkedBackground = new BitmapDrawable(res, b);
        }
        {
            Resources res = this.getResources();
            new PngIcon1();
            // The decoded bitmap for the unchecked state, which is also the look the view starts
            // with.
            b = ImageDecoder.decodeBase64Image("iVBORw0KGgoAAAANSUhEUgAAACwAAAAsCAYAAAAehFoBAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6RkQyNDhGRUJFMzQ5MTFFNEI3REVDOThDODFBNjEzQTIiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6RkQyNDhGRUNFMzQ5MTFFNEI3REVDOThDODFBNjEzQTIiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDpGRDI0OEZFOUUzNDkxMUU0QjdERUM5OEM4MUE2MTNBMiIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDpGRDI0OEZFQUUzNDkxMUU0QjdERUM5OEM4MUE2MTNBMiIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/Ph22WRkAAABRSURBVHja7NkxCgAgDARBFT+fV8c2YC0YmK1SDtdmRkSORq3RrF3u+bk1Wy4MDAwMDAwMDAwMDAwMDAwMDAwMDAwMDAwMDHxX/3Rp4QcdAQYAbZIE9WaJ6d4AAAAASUVORK5CYII=");
            uncheckedBackground = new BitmapDrawable(res, b);
        }
        
        // setBackground exists only from API 16 (JELLY_BEAN), and older devices fall back to the
        // deprecated setBackgroundDrawable with the same effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            this.setBackground(uncheckedBackground);
        }
        else
        {
            this.setBackgroundDrawable(uncheckedBackground);
        }
        // Colour 0x00000000 is ARGB with alpha 0, fully transparent, so no check mark is drawn and
        // only the background shows the state.
        this.setButtonDrawable(new ColorDrawable(0x00000000));
        // CheckBox inherits from TextView, and this keeps the text cursor from being drawn over
        // the image.
        this.setCursorVisible(false);
    }
    
    /**
     * CompoundButton's toggle on click also ends in setChecked, so this override keeps the
     * background in step with user taps as well as with calls from code.
     */
    @Override
    public void setChecked(boolean checked)
    {
        super.setChecked(checked);
        
        // After super.setChecked, isChecked() equals the argument, so the branch picks the
        // background for the state just stored.
        if (this.isChecked())
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            {
                this.setBackground(checkedBackground);
            }
            else
            {
                this.setBackgroundDrawable(checkedBackground);
            }
            // The transparent button drawable is set again on every change, so the standard check
            // mark stays hidden in both states.
            this.setButtonDrawable(new ColorDrawable(0x00000000));
        }
        else
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            {
                this.setBackground(uncheckedBackground);
            }
            else
            {
                this.setBackgroundDrawable(uncheckedBackground);
            }
            this.setButtonDrawable(new ColorDrawable(0x00000000));
        }
    }
}
