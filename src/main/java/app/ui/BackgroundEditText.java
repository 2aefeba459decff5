/*
 * An EditText that swaps between two bitmap backgrounds as its focus changes. The constructor
 * decodes two embedded base64 PNG images through BitmapCodec, wraps each in a BitmapDrawable, and
 * installs the unfocused one as the starting background. Each focus change then picks one of the
 * two drawables after the superclass has handled the change. Both drawables are built once per
 * instance and reused for every change, and each background call checks the API level to choose
 * between setBackground and setBackgroundDrawable.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.widget.EditText;

import app.codec.BitmapCodec;
import app.images.EncodedPngOne;
import app.images.PngDataHolderWide;

public class BackgroundEditText extends EditText{

	/**
	 * Shown only while the view has focus; the fields are filled in the constructor, so
	 * onFocusChanged always finds both set and never decodes again.
	 */
	private BitmapDrawable focusedBackground=null;
	private BitmapDrawable unfocusedBackground=null;

	public BackgroundEditText(Context context) {
		super(context);
		Resources resources=getResources();
		new PngDataHolderWide();
		// Each instance decodes its own bitmap from the embedded PNG text, so creating many of
		// these views repeats the decoding work for each one.
		Bitmap focusedBitmap=BitmapCodec.decodeBase64Bitmap("iVBORw0KGgoAAAANSUhEUgAAAgoAAABKCAYAAADaBnwQAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6RkQ3RkE4MERFMjdCMTFFNDkwNEVEMkRBOEIyN0Q3OEMiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6RkQ3RkE4MEVFMjdCMTFFNDkwNEVEMkRBOEIyN0Q3OEMiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDpGRDdGQTgwQkUyN0IxMUU0OTA0RUQyREE4QjI3RDc4QyIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDpGRDdGQTgwQ0UyN0IxMUU0OTA0RUQyREE4QjI3RDc4QyIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PhgTASkAAAGNSURBVHja7NghEoJQFEBRYEhkXIQbMLkP12A3G8x0tgDrgAIbcBGSyT7G74zFavGcmfc/EF+6Qz50UxaamHNMlQEA/26NaWMuZRy3mN02x9NhtRsA+G9jP1cpFG750E2PeNhHJCxWAwCkWKjjuhdx1CIBAPiU2qAurAIA+EYoAABCAQAQCgCAUAAAhAIAIBQAAKEAAAgFAEAoAABCAQAQCgAAQgEAEAoAgFAAAIQCACAUAAChAAAIBQBAKAAAQgEAEAoAAEIBABAKAIBQAACEAgAgFAAAoQAACAUAQCgAAEIBABAKAABCAQAQCgCAUAAAhAIAIBQAAKEAAAgFAEAoAABCAQAQCgCAUAAAEAoAgFAAAIQCACAUAAChAAAIBQBAKAAAQgEAEAoAgFAAABAKAIBQAACEAgAgFAAAoQAACAUAQCgAAEIBABAKAIBQAAAQCgCAUAAAhAIAIBQAgN+FwjL2c20VAMBbaoNlC4U2pokPlbUAAKkJmq0Ryjiu6eUhFgCAsGavHwnXpwADAKs7KrggOEFVAAAAAElFTkSuQmCC");
		// Passing the view's Resources lets BitmapDrawable scale the bitmap for the display
		// density rather than treating it as unscaled pixels.
		focusedBackground=new BitmapDrawable(resources, focusedBitmap);

		Resources unfocusedResources=getResources();
		new EncodedPngOne();
		Bitmap unfocusedBitmap=BitmapCodec.decodeBase64Bitmap("iVBORw0KGgoAAAANSUhEUgAAAgoAAABKCAYAAADaBnwQAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6NTI1NDUxMEVFMjdCMTFFNEEwNTZBODg3MTAyREZEQzUiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6NTI1NDUxMEZFMjdCMTFFNEEwNTZBODg3MTAyREZEQzUiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDo1MjU0NTEwQ0UyN0IxMUU0QTA1NkE4ODcxMDJERkRDNSIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDo1MjU0NTEwREUyN0IxMUU0QTA1NkE4ODcxMDJERkRDNSIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PlS1/PcAAAGDSURBVHja7NghEoJQFIZRcExkXAHJpdFZAZnO0iz3rUAy2cv4nLFYLZwz84Mab/rGNiKatOTGXNcAAGe359bcdM3HnLsdG4ZhdxsAOLdSSldDYW4j4pkf7hkJm9MAADUW+nw9LvnoRQIA8K22QX9xCgDgF6EAAAgFAEAoAABCAQAQCgCAUAAAhAIAIBQAAKEAAAgFAEAoAAAIBQBAKAAAQgEAEAoAgFAAAIQCACAUAAChAAAIBQBAKAAACAUAQCgAAEIBABAKAIBQAACEAgAgFAAAoQAACAUAQCgAAAgFAEAoAABCAQAQCgCAUAAAhAIAIBQAAKEAAAgFAEAoAABCAQBAKAAAQgEAEAoAgFAAAIQCACAUAAChAAAIBQBAKAAAQgEAQCgAAEIBABAKAIBQAACEAgAgFAAAoQAACAUAQCgAAEIBAEAoAABCAQAQCgCAUAAA/hcKWymldwoA4KO2wXaEwppb8ofOWQCA2gTL0QhtRDT1y5gTCwDA3rz/SJheAgwAPBYriCYu70YAAAAASUVORK5CYII=");		
		// This is the background the view starts with and returns to whenever it loses focus.
		unfocusedBackground=new BitmapDrawable(unfocusedResources, unfocusedBitmap);
		// setBackground exists only from API 16; older devices need the deprecated
		// setBackgroundDrawable, and calling the newer method there would fail at run time.
		if (Build.VERSION.SDK_INT >= 16) {
			setBackground(unfocusedBackground);
        } else {
            setBackgroundDrawable(unfocusedBackground);
        }
	}



	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		// The superclass handles the focus change first; only after that is the background
		// replaced.
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		// Gaining focus shows the focused image, while losing it restores the unfocused image set
		// in the constructor.
		if(focused){
			if (Build.VERSION.SDK_INT >= 16) {
				setBackground(focusedBackground);
	        } else {
	            setBackgroundDrawable(focusedBackground);
	        }
		}else{
			if (Build.VERSION.SDK_INT >= 16) {
				setBackground(unfocusedBackground);
	        } else {
	            setBackgroundDrawable(unfocusedBackground);
	        }
		}
	}
	
	

}
