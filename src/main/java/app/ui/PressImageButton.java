/*
 * Button whose background image swaps between a normal and a pressed picture as it is touched.
 * Both pictures come from Base64 strings embedded in the code. BitmapCodec decodes them once per
 * button in the constructor, and they are kept as BitmapDrawable fields, so onTouchEvent only
 * switches between two ready drawables. Each background change uses setBackground on API 16 and
 * above and the older setBackgroundDrawable below it. Every touch is still passed to Button, so
 * clicks work as usual.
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

public class PressImageButton extends Button {
    /**
     * Both drawables are built once in initBackground and reused for every touch, so no decoding
     * happens while the user presses the button.
     */
    private BitmapDrawable bitmapPressed = null;
    private BitmapDrawable bitmapNormal = null;

    public PressImageButton(Context context) {
        super(context);
        initBackground();
    }

    private void initBackground() {
        // The resources give the screen density that BitmapDrawable uses to scale the decoded
        // bitmap.
        Resources res = this.getResources();
        Bitmap bitmap = null;
        // This first image becomes the pressed background; it is decoded now but not shown until a
        // touch starts.
        bitmap = BitmapCodec.decodeBase64Bitmap("iVBORw0KGgoAAAANSUhEUgAAAJ8AAACCCAYAAABYUxqlAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6NjU4ODNBNUJEREExMTFFNDhEMkZERjk0MkI3NDEzMUEiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6NjU4ODNBNUNEREExMTFFNDhEMkZERjk0MkI3NDEzMUEiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDo2NTg4M0E1OUREQTExMUU0OEQyRkRGOTQyQjc0MTMxQSIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDo2NTg4M0E1QUREQTExMUU0OEQyRkRGOTQyQjc0MTMxQSIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PioeEK4AAAF4SURBVHja7NVBasJAGIZhFQWFgtBNNyLBW3ilXkjvJVkUKckuGJBAiAvd6D9gj+BI4Xngy2Q9vCTjuq7vI8hnVxTFd3qZuAty6rruI47P2Ex8ZNU0zVccm9hCfGQ1DIMvH+8nPsSH+EB8iA/Eh/hAfIgPxIf4QHyID8SH+EB8iA/xgfgQH4gP8YH4EB+ID/GB+BAfiA/xgfgQH4gP8SE+EB/iA/EhPhAf4gPxIT4QH+ID8SE+EB/iQ3wgPsQH4kN8ID7EB+JDfCA+xAfiQ3wgPsQH4kN8iA/Eh/hAfIgPxIf4QHyID8SH+EB8iA/Eh/gQH4gP8YH4EB+ID/GB+BAfiA/xgfgQH4gP8YH4EB/iA/EhPhAf4gPxIT4QH+ID8SE+EB/iA/EhPsTnChAf4gPxIT4QH+ID8fHvTdu23VdVte77fuk6eLWyLI9/7+PYKrZ9nvBqQ+wndpjG4xL7jZ3dCxlcY6d0pi/fLDZPv2D3Qgb32C3F9xBgAGGFJuqyVcApAAAAAElFTkSuQmCC");
        bitmapPressed = new BitmapDrawable(res, bitmap);
        res = this.getResources();
        // The second image is the normal background, applied just below so the button shows it
        // before any touch.
        bitmap = BitmapCodec.decodeBase64Bitmap("iVBORw0KGgoAAAANSUhEUgAAAJ8AAACCCAYAAABYUxqlAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6RDVFMjI1N0JERDlGMTFFNEExRjNDNzY5RDIyMzdDMDkiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6RDVFMjI1N0NERDlGMTFFNEExRjNDNzY5RDIyMzdDMDkiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDpENUUyMjU3OUREOUYxMUU0QTFGM0M3NjlEMjIzN0MwOSIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDpENUUyMjU3QUREOUYxMUU0QTFGM0M3NjlEMjIzN0MwOSIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PtbL8xEAAAF2SURBVHja7NRBasJAGIbhTs3CtiBuurCbHsJb9UK5VpYKEhCyCHSREohgu7D/QDyCI8LzwMck2+Fl0iU8QTl1Sukrfzy7C0oahuEtjnWsEh9FdV33Hsdn7EV8FDVN06uXj7sTH+JDfCA+xAfiQ3wgPsQH4kN8ID7EB+JDfCA+xIf4QHyID8SH+EB8iA/Eh/hAfIgPxIf4QHyID8SH+BAfiA/xgfgQH4gP8YH4EB+ID/GB+BAfiA/xIT4QH+ID8SE+EB/iA/EhPhAf4gPxIT4QH+ID8SE+xAfiQ3wgPsQH4kN8ID7EB+JDfCA+xAfiQ3yID8SH+EB8iA/Eh/hAfIgPxIf4QHyID8SH+EB8iA/xgfgQH4gP8YH4EB+ID/GB+BAfiA/xgfgQH+JzBYgP8YH4EB+ID/GB+Hh4Vd/3ddu2H+M4rlwHt9Y0zf76nWKb2HY+4dZOsUNsV80/x9iPe6GAc+w79ptfvhzgMrZwLxRwif3lCP8FGAB8pya+gaL2ZQAAAABJRU5ErkJggg==");
        bitmapNormal = new BitmapDrawable(res, bitmap);
        // setBackground exists only from API 16; earlier versions need setBackgroundDrawable,
        // which does the same job.
        if (Build.VERSION.SDK_INT >= 16)
            this.setBackground(bitmapNormal);
        else
            this.setBackgroundDrawable(bitmapNormal);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Only DOWN, UP and CANCEL swap the image; every other action, such as MOVE, keeps the
        // current background.
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            // Pressing down shows the pressed picture, with the same version split as at
            // construction.
            if (Build.VERSION.SDK_INT >= 16)
                this.setBackground(bitmapPressed);
            else
                this.setBackgroundDrawable(bitmapPressed);
        } else if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
            // Lifting the finger, or a cancelled gesture such as a parent taking over a scroll,
            // restores the normal picture.
            if (Build.VERSION.SDK_INT >= 16)
                this.setBackground(bitmapNormal);
            else
                this.setBackgroundDrawable(bitmapNormal);
        }

        // Calling through keeps Button's own press state and click dispatch, so an OnClickListener
        // set on this button still fires.
        return super.onTouchEvent(e);
    }

}
