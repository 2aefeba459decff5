/*
 * Draws a button whose background shows a pressed look while a finger is down. The constructor
 * calls initBackgrounds, which decodes two embedded PNG images through BitmapCodec, wraps them in
 * BitmapDrawables and shows the released one. The two drawable fields are filled once during
 * construction and then read on every touch. onTouchEvent switches to the pressed drawable on the
 * first touch-down and back to the released one on lift or cancel, then hands the event to Button
 * so that normal click handling still happens.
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
import app.images.IconDataThree;
import app.images.PngAssetOne;

/**
 * <p>
 * Button class for rendering the needed visual modifications that can be used
 * to replicate the pressed element for the button itself.
 * 
 * </p>
 */
public class PressableImageButton
	extends Button
{	
	/**
	 * Drawable shown from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; it stays null until
	 * initBackgrounds has run.
	 */
	private BitmapDrawable pressedBackground =  null;
	/**
	 * Drawable shown at rest; it also becomes the background at the end of construction.
	 */
	private BitmapDrawable releasedBackground =  null;
	
	/**
	 * <p>
	 * Public class constructor to initialize this object.
	 * </p>
	 * 
	 * @param context object contains information of current application state
	 */
	public PressableImageButton(Context context)
	{
		// The superclass must be set up first, because initBackgrounds reads getResources and
		// calls setBackground on this view.
		super(context);

		// Both drawables are created here, before any touch can arrive, so onTouchEvent never has
		// to handle a null background.
		initBackgrounds();
	}
	
	/**
	 * <p>
	 * Method to initialize background drawables.
	 * </p>
	 */
	private void initBackgrounds()
	{
		// These Resources are passed to BitmapDrawable so the bitmap is scaled for the screen
		// density instead of being drawn at raw pixel size.
		final Resources pressedResources = this.getResources();
		// the asset holder is instantiated before its image data is decoded
		new IconDataThree();
		// Decodes the image for the pressed state from the inline Base64 PNG text. The result is
		// used as it comes back, with no null check.
		final Bitmap pressedBitmap = BitmapCodec.decodeBase64Bitmap("iVBORw0KGgoAAAANSUhEUgAAAJ8AAACCCAYAAABYUxqlAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6N0VCRTI2M0JEREExMTFFNDlCOTZBNkNERDk4QUZEODgiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6N0VCRTI2M0NEREExMTFFNDlCOTZBNkNERDk4QUZEODgiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDo3RUJFMjYzOUREQTExMUU0OUI5NkE2Q0REOThBRkQ4OCIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDo3RUJFMjYzQUREQTExMUU0OUI5NkE2Q0REOThBRkQ4OCIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PiqE4/sAAAM5SURBVHja7N3NbwxhHMDxZ7eltJp4q0ZCEYlIHNqQcEE5aDT+Bwd/mIM/QcRLORAubUhTRw5WHaoOaPelb3bXM4vEzQ67M7b5fJNfZg9z6Dz9ZJ7N7GEKt+88uBdCuBGkbFq8dXP6WPKh2Gw2C9ZDWdVoNPri4WCcncV6vd5nSZRVW1ubA/FwOs5wvPM1ipZEGd/5DrTufJZDeQWf4BN8EnyCT4JP8EnwCT4JPsEnwSf4JPgEnwSf4BN8EnyCT4JP8EnwCT4JPsEnwSf4JPgEnwSf4JPgE3yCT4JP8EldrN8S/Gjs6Gg4eeJw2+eX3n8M7+IIvn/q+NhomLw0EYrF9l7G9K60FEqLyxbOtpsxvHi3e/bidWg2m/TAlzG85wvgwdcJeOPgwZcXvPYuvwQefJ3o2F/AewoefJ2AdwU8+HoBnq0WvtzgNcCDDzz4wBN87ZT8VgsefLnAu3o5JbwX4MGXF7wGePD9E7xD6eAtLoOXY/3bC95E2/CS53fJz7qTF8d74vq+rlTD/MJb+HodXlKhUGht0b3S8qcvEZ9t9/+CdyQ9PMHXGXiT4MGX9R8et81zZ0+BB1/2Jc/kZp68DKvlmv8ifNlXra2HhzNzoQwgfHkBfAAgfAAqTdvmIXML4OO5MH3tfBgeHvzj+clD5lfzb0K5stYT17exsQnffw2w2j7A5CHz6VNjrfMrPQLQttsjANvZgvfs2d2CmhwFX2cBVlIAHAIQvk4CnEkBcApA+ACED0DBlwPA6wDClxfAYQDh6x7ANQDhywvgbCqAQ0O7SIEvH4DTUxcAhA9A+LYRwIcpvgNO24Lh62SV6loKgIMAwtcdgBUAM817OH4DeP/RbBgZ2dvW+YO7d7W2bcHXme+AtfVQ9VYh267gk+ATfBJ8gk+CT/BJ8Ak+CT7BJ8En+ASfBJ/gk+ATfBJ8gk+CT/BJ8Ak+CT7BJ8En+CT4BJ/gk+ATfBJ8gk+CT/BJ8Ak+CT71Qv2V8urdcnnlc6Wyuq9er++wJOpmGxvr1V+fC3H2xzkT50ScAcujLteI8yHOQvLuteTtdUtxNuO48ykLfF/i1JI7X1+cnT/hFayNMuhbsgN/F2AAucqZ6Wccua8AAAAASUVORK5CYII=");
		// Wrapping the bitmap once here means each touch only swaps drawables and never decodes
		// again.
		this.pressedBackground = new BitmapDrawable(pressedResources, pressedBitmap);
		// The released image gets its own Resources lookup and goes through the same
		// decode-and-wrap steps as the pressed image.
		final Resources releasedResources = this.getResources();
		new PngAssetOne();
		// Decodes the image for the released state in the same way as the pressed image above.
		final Bitmap releasedBitmap = BitmapCodec.decodeBase64Bitmap("iVBORw0KGgoAAAANSUhEUgAAAJ8AAACCCAYAAABYUxqlAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6NDM5NkM0MUZEREExMTFFNDhCODA5MUUyNjdENDc3OUIiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6NDM5NkM0MjBEREExMTFFNDhCODA5MUUyNjdENDc3OUIiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDo0Mzk2QzQxREREQTExMUU0OEI4MDkxRTI2N0Q0Nzc5QiIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDo0Mzk2QzQxRUREQTExMUU0OEI4MDkxRTI2N0Q0Nzc5QiIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PnLEG8wAAAMFSURBVHja7N3bS5NhHMDxZ7eltJp4q0ZCEYlIHNqQcEE5aDT+Bwd/mIM/QcRLORAubUhTRw5WHaoOaPelb3bXM4vEzQ67M7b5fJNfZg9z6Dz9ZJ7N7GEKt+88uBdCuBGkbFq8dXP6WPKh2Gw2C9ZDWdVoNPri4WCcncV6vd5nSZRVW1ubA/FwOs5wvPM1ipZEGd/5DrTufJZDeQWf4BN8EnyCT4JP8EnwCT4JPsEnwSf4JPgEnwSf4BN8EnyCT4JP8EnwCT4JPsEnwSf4JPgEnwSf4JPgE3yCT4JP8EldrN8S/Gjs6Gg4eeJw2+eX3n8M7+IIvn/q+NhomLw0EYrF9l7G9K60FEqLyxbOtpsxvHi3e/bidWg2m/TAlzG85wvgwdcJeOPgwZcXvPYuvwQefJ3o2F/AewoefJ2AdwU8+HoBnq0WvtzgNcCDDzz4wBN87ZT8VgsefLnAu3o5JbwX4MGXF7wGePD9E7xD6eAtLoOXY/3bC95E2/CS53fJz7qTF8d74vq+rlTD/MJb+HodXlKhUGht0b3S8qcvEZ9t9/+CdyQ9PMHXGXiT4MGX9R8et81zZ0+BB1/2Jc/kZp68DKvlmv8ifNlXra2HhzNzoQwgfHkBfAAgfAAqTdvmIXML4OO5MH3tfBgeHvzj+clD5lfzb0K5stYT17exsQnffw2w2j7A5CHz6VNjrfMrPQLQttsjANvZgvfs2d2CmhwFX2cBVlIAHAIQvk4CnEkBcApA+ACED0DBlwPA6wDClxfAYQDh6x7ANQDhywvgbCqAQ0O7SIEvH4DTUxcAhA9A+LYRwIcpvgNO24Lh62SV6loKgIMAwtcdgBUAM817OH4DeP/RbBgZ2dvW+YO7d7W2bcHXme+AtfVQ9VYh267gk+ATfBJ8gk+CT/BJ8Ak+CT7BJ8En+ASfBJ/gk+ATfBJ8gk+CT/BJ8Ak+CT7BJ8En+CT4BJ/gk+ATfBJ8gk+CT/BJ8Ak+CT5lpsLuzvaL/f298sHB/rVms+GOROprlUq5evI4F2cszoM4M3FGLI/6XD3O1zivkp0ukfgtzmGcIWujPteMsx2nnOx85453vPPHO6HUz1pxfieb3h8BBgDKVZpFzQTlZQAAAABJRU5ErkJggg==");
		this.releasedBackground = new BitmapDrawable(releasedResources, releasedBitmap);
		
		// View.setBackground only exists from API level 16. Older devices need the deprecated
		// setBackgroundDrawable, which gives the same result there.
		if (Build.VERSION.SDK_INT >= 16)
		{
			// Starts the button in its released look.
			setBackground(releasedBackground);
		}
		else 
		{
			setBackgroundDrawable(releasedBackground);
		}
	}
	
	/**
	 * Changes only the background. Whether the event counts as a click is still decided by Button
	 * in the final call.
	 */
	@Override
    public boolean onTouchEvent(final MotionEvent event)
    {
		// Only ACTION_DOWN, ACTION_UP and ACTION_CANCEL swap the background. ACTION_MOVE leaves
		// it as it is. A second finger reports ACTION_POINTER_DOWN or ACTION_POINTER_UP with
		// pointer bits, so it never matches here.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			// Uses the same API level split as initBackgrounds.
			if (Build.VERSION.SDK_INT >= 16)
			{
				// Shows the pressed look as soon as the finger goes down.
				setBackground(pressedBackground);
			}
			else 
			{
				// Pre-16 path for the pressed look.
				setBackgroundDrawable(pressedBackground);
			}
		}
		else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
		{
			// ACTION_CANCEL is included so that a gesture taken over by a parent, such as a
			// scrolling container, does not leave the button stuck in its pressed look.
			if (Build.VERSION.SDK_INT >= 16)
			{
				// Puts back the released look.
				setBackground(releasedBackground);
			}
			else 
			{
				// Pre-16 path for the released look.
				setBackgroundDrawable(releasedBackground);
			}
		}
		
        // The background is swapped before Button sees the event, so the released look is already
        // in place when Button handles ACTION_UP as a click. Returning Button's result keeps its
        // usual claim on the gesture.
        return super.onTouchEvent(event);
    }
}
