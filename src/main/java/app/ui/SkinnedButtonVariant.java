/*
 * Builds a Button skinned with a second pair of embedded images, following the same pattern as
 * SkinnedButton, with one bitmap for the pressed look and one for the resting look. The
 * constructor decodes both bitmaps once and shows the resting drawable. onTouchEvent swaps the
 * drawables as a touch goes down and as it comes up or is cancelled, then passes the event to
 * Button so clicks and focus behave as for a plain button. Only the images differ from
 * SkinnedButton, so a change to the swap logic has to be made in both classes to keep them alike.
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
import app.images.PngImageFive;
import app.images.PngImageFour;

public class SkinnedButtonVariant extends Button {

    /**
     * These are held as fields so each touch only swaps references. Both start null and are set
     * before the constructor returns, so onTouchEvent never sees null.
     */
    private BitmapDrawable pressed = null, normal = null;

    public SkinnedButtonVariant(Context context) {

        super(context);

        // Resources supplies the display density, so each BitmapDrawable is sized for the screen
        // rather than drawn at raw pixel size.
        Resources resources = getResources();

        new PngImageFive();
        // The decode runs once per instance, so every new SkinnedButtonVariant decodes both images
        // again. Nothing here is shared between instances.
        Bitmap rawPressed = BitmapCodec.decodeBase64("iVBORw0KGgoAAAANSUhEUgAAASwAAABICAYAAABMb8iNAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAA2ZpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wTU09Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9tbS8iIHhtbG5zOnN0UmVmPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvc1R5cGUvUmVzb3VyY2VSZWYjIiB4bWxuczp4bXA9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC8iIHhtcE1NOk9yaWdpbmFsRG9jdW1lbnRJRD0ieG1wLmRpZDo4QTY3MDZFQ0YzRDRFNDExODdDQkEwNDY0NDNEMDBCRCIgeG1wTU06RG9jdW1lbnRJRD0ieG1wLmRpZDpGRjUxMUM0MUUyNTUxMUU0QUI1MkU3RTEzQkQ5MjBDMyIgeG1wTU06SW5zdGFuY2VJRD0ieG1wLmlpZDpGRjUxMUM0MEUyNTUxMUU0QUI1MkU3RTEzQkQ5MjBDMyIgeG1wOkNyZWF0b3JUb29sPSJBZG9iZSBQaG90b3Nob3AgQ1M2IChXaW5kb3dzKSI+IDx4bXBNTTpEZXJpdmVkRnJvbSBzdFJlZjppbnN0YW5jZUlEPSJ4bXAuaWlkOkNCRjlCNTZGRDZFMUU0MTFCNDVDQ0JFNzI5MkE5QUFFIiBzdFJlZjpkb2N1bWVudElEPSJ4bXAuZGlkOjhBNjcwNkVDRjNENEU0MTE4N0NCQTA0NjQ0M0QwMEJEIi8+IDwvcmRmOkRlc2NyaXB0aW9uPiA8L3JkZjpSREY+IDwveDp4bXBtZXRhPiA8P3hwYWNrZXQgZW5kPSJyIj8+Wni3SQAAAXJJREFUeNrs2DtKxFAYgFGT3Al5jUxC9qalGxFEN6FLEAZ34QZEps4GtAhYZXDMWIiI2HoD50BIyKO5xcefmwzDcDgBWIDUEgCCBSBYgGABCBaAYAGCBSBYAIIFCBaAYAEIFiBYAIIFIFiAYAEIFoBgAYIFIFgAggUIFoBgAQgWIFgAggUgWIBgAQgWIFgAggUgWIBgAQgWgGABggUgWACCBQgWgGABCBYgWACCBSBYgGABCBaAYAGCBSBYAIIFCBaAYAEIFiBYAIIFIFiAYAEIFiBYAPFLkkSwgIVMV2m6FyxgEUIIL4IFLCVYj4IFRO+4fzUH61KwgOgVRbHbbDY7wQKilqbpe57nZ5/XlgOIWV3XN/N09SxYQOyxuu+67upr2rIkQGyOm+xN09z1fX/+/X6wNEBMVqvVW1mWF23bbn8+M2EB0YRqvV5fV1V1Oo7j9rd3TFjAf/zyHbIs28/HawjhaT7fzpF6mKbpz+8+BBgANJ4iFiKE5G4AAAAASUVORK5CYII=");
        pressed = new BitmapDrawable(resources, rawPressed);

        new PngImageFour();
        Bitmap rawNormal = BitmapCodec.decodeBase64("iVBORw0KGgoAAAANSUhEUgAAASwAAABICAYAAABMb8iNAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAA2ZpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wTU09Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9tbS8iIHhtbG5zOnN0UmVmPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvc1R5cGUvUmVzb3VyY2VSZWYjIiB4bWxuczp4bXA9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC8iIHhtcE1NOk9yaWdpbmFsRG9jdW1lbnRJRD0ieG1wLmRpZDo4QTY3MDZFQ0YzRDRFNDExODdDQkEwNDY0NDNEMDBCRCIgeG1wTU06RG9jdW1lbnRJRD0ieG1wLmRpZDpCMkRCNjNCNkUyNTUxMUU0OEFBNEEzQkJGMDA4RDNDQiIgeG1wTU06SW5zdGFuY2VJRD0ieG1wLmlpZDpCMkRCNjNCNUUyNTUxMUU0OEFBNEEzQkJGMDA4RDNDQiIgeG1wOkNyZWF0b3JUb29sPSJBZG9iZSBQaG90b3Nob3AgQ1M2IChXaW5kb3dzKSI+IDx4bXBNTTpEZXJpdmVkRnJvbSBzdFJlZjppbnN0YW5jZUlEPSJ4bXAuaWlkOkNCRjlCNTZGRDZFMUU0MTFCNDVDQ0JFNzI5MkE5QUFFIiBzdFJlZjpkb2N1bWVudElEPSJ4bXAuZGlkOjhBNjcwNkVDRjNENEU0MTE4N0NCQTA0NjQ0M0QwMEJEIi8+IDwvcmRmOkRlc2NyaXB0aW9uPiA8L3JkZjpSREY+IDwveDp4bXBtZXRhPiA8P3hwYWNrZXQgZW5kPSJyIj8+qKgltwAAAUNJREFUeNrs2DGKwlAARVHjPtyBe3ETMpW7cA+2Fi5BrVzAgHYzzdTTRexsRJDxhUEQESz9H86BVyQhTYrLJ81f9AAq0AgWIFgAggUIFoBgAQgWIFgAggUgWIBgAQgWgGABggUgWACCBQgWgGABCBYgWACCBSBYgGABCBaAYAGCBSBYAIIFCBaAYAGCJViAYAEIFiBYAIIFIFiAYAEIFoBgAYIFIFgAggUIFoBgAQgWIFgAggUgWIBgAQgWgGABggUgWACCBQgWgGABCBYgWACCBQiWYAFVOAkWUItfwQJqser7BkAlNk5YQA3O2cAJC6jBPNs7YQGlO2TDrBUsoGSXbJStuwvBAkrVtWmSzW43BAso0Sn7yBb3NwULKM0uG2dfjw8ECyjFNpv2/v9XPe2SYAHvcMza7Cf7zJbZ96uXrgIMAGvnLzKkepFgAAAAAElFTkSuQmCC");
        normal = new BitmapDrawable(resources, rawNormal);

        // The resting image must be set here because onTouchEvent changes the background only when
        // a touch arrives. Without this, the button would show the default Button background until
        // it is first pressed.
        if (Build.VERSION.SDK_INT >= 16) {

            setBackground(normal);

        } else {

            setBackgroundDrawable(normal);

        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Only ACTION_DOWN shows the pressed image and only ACTION_UP or ACTION_CANCEL restores the
        // normal one. Any other action, including moves, leaves the current image in place.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            // This uses the same API-16 split as the constructor: setBackground where it is
            // available, and setBackgroundDrawable below that level.
            if (Build.VERSION.SDK_INT >= 16) {

                setBackground(pressed);

            } else {

                setBackgroundDrawable(pressed);

            }

        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {

            if (Build.VERSION.SDK_INT >= 16) {

                setBackground(normal);

            } else {

                setBackgroundDrawable(normal);

            }

        }

        // The skin swap runs before Button's own handling and does not consume the event. The
        // value from super decides whether the view keeps receiving the rest of the gesture, which
        // it needs in order to see ACTION_UP and restore the normal image.
        return super.onTouchEvent(event);

    }

}
