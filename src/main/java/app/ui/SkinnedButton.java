/*
 * Provides a Button whose background swaps between two bitmaps built from embedded strings, one
 * for the pressed look and one for the resting look. The constructor decodes both bitmaps once,
 * wraps them as BitmapDrawables and shows the resting one. onTouchEvent then switches between the
 * two drawables on touch down and on release or cancel, and passes every event on to Button so
 * normal click handling still runs.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.MotionEvent;
import android.widget.Button;

import app.codec.BitmapCodec;
import app.images.PngImageThree;
import app.images.PngImageTwo;

public class SkinnedButton extends Button {

    /**
     * Both drawables are created once in the constructor and reused on every touch, so no decoding
     * happens while the button is being pressed.
     */
    private BitmapDrawable pressed = null, normal = null;

    public SkinnedButton(Context context) {

        super(context);

        // Passing the view's Resources to each BitmapDrawable makes the drawable take its target
        // density from the display.
        Resources resources = getResources();

        new PngImageThree();
        Bitmap rawPressed = BitmapCodec.decodeBase64("iVBORw0KGgoAAAANSUhEUgAAASwAAABICAYAAABMb8iNAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAA2ZpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wTU09Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9tbS8iIHhtbG5zOnN0UmVmPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvc1R5cGUvUmVzb3VyY2VSZWYjIiB4bWxuczp4bXA9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC8iIHhtcE1NOk9yaWdpbmFsRG9jdW1lbnRJRD0ieG1wLmRpZDo4QTY3MDZFQ0YzRDRFNDExODdDQkEwNDY0NDNEMDBCRCIgeG1wTU06RG9jdW1lbnRJRD0ieG1wLmRpZDpGRjUxMUMzREUyNTUxMUU0QUI1MkU3RTEzQkQ5MjBDMyIgeG1wTU06SW5zdGFuY2VJRD0ieG1wLmlpZDpGRjUxMUMzQ0UyNTUxMUU0QUI1MkU3RTEzQkQ5MjBDMyIgeG1wOkNyZWF0b3JUb29sPSJBZG9iZSBQaG90b3Nob3AgQ1M2IChXaW5kb3dzKSI+IDx4bXBNTTpEZXJpdmVkRnJvbSBzdFJlZjppbnN0YW5jZUlEPSJ4bXAuaWlkOkNCRjlCNTZGRDZFMUU0MTFCNDVDQ0JFNzI5MkE5QUFFIiBzdFJlZjpkb2N1bWVudElEPSJ4bXAuZGlkOjhBNjcwNkVDRjNENEU0MTE4N0NCQTA0NjQ0M0QwMEJEIi8+IDwvcmRmOkRlc2NyaXB0aW9uPiA8L3JkZjpSREY+IDwveDp4bXBtZXRhPiA8P3hwYWNrZXQgZW5kPSJyIj8+Yf/fzgAAAXZJREFUeNrs2MFNg1AAx2Eh0DTQImEQp7FxA53CeHEHE0cwruEKPcMAXgjoBcTHxZNn84jflxTSpFz+h19eSdq2XS4ANiA1ASBYAIIFCBaAYAEIFiBYAIIFIFiAYAEIFoBgAYIFIFgAggUIFoBgAQgWIFgAggUgWIBgAQgWgGABggUgWACCBQgWgGABCBYgWACCBQgWgGABCBYgWACCBSBYgGABCBaAYAGCBSBYAIIFCBaAYAEIFiBYAIIFIFiAYAEIFoBgAYIFIFgAggUIFoBgAf89WEmSWAHYRrCCyQzAJoKVZdm7GYCtBOvNDMBWgnXvPRawiWDVdX3e7/dnUwDRB2u97Ha7U5qmX+YAog/Wesoqy/LRHED0wVo1TfMQovViEiD6YK3Gcbw5HA7PXsID0QdrNQzD3fF4POV5/mEeIOpgrfq+fy2K4jKctp5CuD7NBMQgWZbl50vXdb/+qKqq63meb6dpugr3Jnyy8Jz/jcCf+hZgABazMd2Lf3jNAAAAAElFTkSuQmCC");
        pressed = new BitmapDrawable(resources, rawPressed);

        new PngImageTwo();
        Bitmap rawNormal = BitmapCodec.decodeBase64("iVBORw0KGgoAAAANSUhEUgAAASwAAABICAYAAABMb8iNAAAAJG5wVGMAAAABAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAHSEAlgAAABWklEQVR42uzaMWoCURSG0RkDwcZOTJfaKiBW2UM2YOMGUmYpVjZZg727CGQBwc4NpBz/i10WEN6Dc+DywPIWH8+ZGacYADowChYgWACCBQgWgGABCBYgWACCBSBYgGABCBaAYAGCBSBYAIIFCBaAYAEIFiBYAIIFIFiAYAEIFoBgAYIFIFgAggUIFoBgAYIlWIBgAQgWIFgAggUgWIBgAQgWgGABggUgWACCBQgWgGABCBYgWACCBSBYgGABCBaAYAGCBSBYAIIFCBaAYAEIFiBYAIIFCNb0m3NuFUAPwfrJ+WwVQOtmmS9rAHoJ1tkagF7+Eq5yXjKP1gG0fsO6Zj6tAujhhlVn3bK+M0srAVoPVnnLnDIP1gK0HqzynjnU71YDtB6sss8cBx+TAh0Eq7wM9wfxWysCWg9WqTeIu8xHZmNVQMvB+nvjqofyr5l15imzsD7gP90EGAA+vhZcGTJndwAAAABJRU5ErkJggg==");
        normal = new BitmapDrawable(resources, rawNormal);

        // setBackground exists only from API level 16, so older devices fall back to the
        // deprecated setBackgroundDrawable, which sets the same background. onTouchEvent repeats
        // the same split.
        if (Build.VERSION.SDK_INT >= 16) {

            setBackground(normal);

        } else {

            setBackgroundDrawable(normal);

        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Only ACTION_DOWN, ACTION_UP and ACTION_CANCEL change the background; any other action
        // leaves the current one showing.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            if (Build.VERSION.SDK_INT >= 16) {

                setBackground(pressed);

            } else {

                setBackgroundDrawable(pressed);

            }

        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {

            // ACTION_CANCEL is handled together with ACTION_UP so that a cancelled gesture does
            // not leave the pressed image showing. This happens, for example, when a scrolling
            // parent takes over the touch.
            if (Build.VERSION.SDK_INT >= 16) {

                setBackground(normal);

            } else {

                setBackgroundDrawable(normal);

            }

        }

        // Returning Button's own result keeps click dispatch and focus working. Skipping this call
        // would stop click listeners from firing.
        return super.onTouchEvent(event);

    }

}
