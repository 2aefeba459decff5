/*
 * Gives a button two backgrounds and swaps between them as it is touched. The constructor decodes
 * two embedded images into drawables and shows the normal one. onTouchEvent then switches to the
 * pressed drawable on DOWN and back to the normal one on UP or CANCEL. The two drawable fields are
 * the only state shared between setup and touch handling. They are filled before any touch can
 * arrive because the constructor runs the setup. Only the single-argument constructor exists, so
 * the view is built in code rather than inflated from layout XML.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.MotionEvent;
import android.widget.Button;

import app.codec.ImageDecoder;
import app.images.PngIconSecond;
import app.images.PngIconThird;

/**
 * TargetApi lets lint accept the API 16 setBackground calls, which the runtime SDK checks guard;
 * deprecation is suppressed for the older setBackgroundDrawable path.
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
@SuppressWarnings("deprecation")
public class PressButton extends Button {

	/**
	 * Background shown from a DOWN until the matching UP or CANCEL; null only until the
	 * constructor's setup call returns.
	 */
	private BitmapDrawable pressedDrawable = null;
	/**
	 * Background at rest, and the one restored after each release or cancel.
	 */
	private BitmapDrawable normalDrawable = null;
	
	public PressButton(Context context) {
		super(context);
		// Must run before the view is used, because the touch handler reads both drawables without
		// null checks.
		initBackgrounds();
	}
	
	/**
	 * Decodes both images on every construction, so each button holds its own pair of bitmaps
	 * rather than sharing them across instances.
	 */
	private void initBackgrounds(){
		Resources res = getResources();
		new PngIconThird();
		Bitmap pressedBitmap = ImageDecoder.decodeBase64Image("iVBORw0KGgoAAAANSUhEUgAAAUAAAABkCAYAAAD32uk+AAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6REQyRUIxNThEOERFMTFFNEI1QkQ4OTZEMjE0Q0U2MTIiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6REQyRUIxNTlEOERFMTFFNEI1QkQ4OTZEMjE0Q0U2MTIiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDpERDJFQjE1NkQ4REUxMUU0QjVCRDg5NkQyMTRDRTYxMiIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDpERDJFQjE1N0Q4REUxMUU0QjVCRDg5NkQyMTRDRTYxMiIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PirOsCUAAAGWSURBVHja7NmxbcJgEIZhx6LEo6QzA6QnySzQgkRDWtglTp86crYJ9NxJf5bwPY/0NXZ3xStLfto/n7rmNbaLbWLrDmBZbrE5dol95YO+vTjHPmMv4gcs1Lo1bmrN61axbezgNkAh2byf/ALcuwVQ0C4DOLoDUNCYARzcASho6N0AqEoAAQEEEEAAAQQQQAABBBBAAAEEEEAAAQQQQAABBBBAAAEEEEAAAQQQQAABBBBAAAEEEEAAAQQQQAABBBBAAAEEEEAAAQQQQEAAAQQQQAABBBBAAAEEEEAAAQQQQAABBBBAAAEEEEAAAQQQQAABBBBAAAEEEEAAAQQQQAABBBBAAAEEEEAAAQQQQAABBBBAAAEBBBBAAAEEEEAAAQQQQAABBBBAAAEEEEAAAQQQQAABBBBAAAEEEEAAAQQQQAABBBBAAAEEEEAAAQQQQAABBBBAAAEEEEAAAQQQEEKBiAP+cASjolgH8dQegoDkDeHUHoKBrBnCKfbgFUEg2b/r/CXKMvce+Y3e3ARbo3hr31prXPQQYAJEoGGgipi9iAAAAAElFTkSuQmCC");
		// Passing the view's Resources lets the drawable take the display density for scaling,
		// instead of treating the bitmap as unscaled.
		pressedDrawable = new BitmapDrawable(res,pressedBitmap);
		Resources res2 = getResources();
		new PngIconSecond();
		Bitmap normalBitmap = ImageDecoder.decodeBase64Image("iVBORw0KGgoAAAANSUhEUgAAAUAAAABkCAYAAAD32uk+AAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6RDk3OTNDOTFEOERFMTFFNDlFOTRGRTNFNzhCRkY4MDUiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6RDk3OTNDOTJEOERFMTFFNDlFOTRGRTNFNzhCRkY4MDUiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDpEOTc5M0M4RkQ4REUxMUU0OUU5NEZFM0U3OEJGRjgwNSIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDpEOTc5M0M5MEQ4REUxMUU0OUU5NEZFM0U3OEJGRjgwNSIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PueAGHMAAAGWSURBVHja7NkxagJhEIbhjaTU2+gB7I2So2irpYFUCh7FtbcWcxu1zwz8XmLneeBrdrspXhb24/f71DVfsXVsFht3AMPyjN1jh9glH4zai33sHJuLHzBQ49a4vjWv+4wtYlu3AQrJ5t3yC3DjFkBB6wzg1B2AgqYZwIk7AAVNRm4AVCWAgAACCCCAAAIIIIAAAggggAACCCCAAAIIIIAAAggggAACCCCAAAIIIIAAAggggAACCCCAAAIIIIAAAggggAACCCCAAAIIIICCAAAIIIIAAAggggAACCCCAAAIIIIAAAggggAACCCCAAAIIIIAAAggggAACCCCAAAIIIIAAAggggAACCCCAAAIIIIAAAggggIAAAggggAACCCCAAAIIIIAAAggggAACCCCAAAIIIIAAAggggAACCCCAAAIIIIAAAggggAACCCCAAAIIIIAAAggggAACCCCAAAICCFAxgA9nAAp6ZgD/3AEo6J4BPLoDUNAxA9jHftwCKCSb179/guxiq9g19nIbYIBerXHL1rzuX4ABABt+GLX0kcCNAAAAAElFTkSuQmCC");
		normalDrawable = new BitmapDrawable(res2,normalBitmap);
		// setBackground only exists from API 16; older releases need the deprecated
		// setBackgroundDrawable, and the touch handler repeats the same split.
		if(Build.VERSION.SDK_INT>=16){
			setBackground(normalDrawable);
		}else{
			setBackgroundDrawable(normalDrawable);
		}
	}
	
    @SuppressLint("ClickableViewAccessibility")
	@Override
    public boolean onTouchEvent(MotionEvent event) {
        // A Button is clickable by default, so it consumes the DOWN and also receives the matching
        // UP or CANCEL that restores the normal background. Other actions leave it unchanged.
        if(event.getAction()==MotionEvent.ACTION_DOWN){
        	// getAction keeps the pointer index for secondary fingers, so a second finger's down
        	// never equals ACTION_DOWN and never triggers this swap.
        	if(Build.VERSION.SDK_INT>=16){
    			setBackground(pressedDrawable);
    		}else{
    			setBackgroundDrawable(pressedDrawable);
    		}
        }else if(event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_CANCEL){
        	// Restoring on CANCEL as well as UP keeps the pressed look from sticking when a parent
        	// takes over the gesture, for example during a scroll.
        	if(Build.VERSION.SDK_INT>=16){
    			setBackground(normalDrawable);
    		}else{
    			setBackgroundDrawable(normalDrawable);
    		}
        }
        // Delegating keeps Button's own pressed-state and click handling, so click listeners still
        // fire on UP; its return value decides whether later events of the gesture reach this
        // view.
        return super.onTouchEvent(event);
    }
}
