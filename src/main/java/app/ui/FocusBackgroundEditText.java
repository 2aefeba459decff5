/*
 * Text field that switches between two bitmap backgrounds depending on whether it has input focus.
 * The constructor decodes both images from embedded base64 data once, wraps them as drawables tied
 * to the view's resources, and installs the unfocused one. onFocusChanged then picks the focused
 * or unfocused drawable each time focus moves, reusing the two existing drawables instead of
 * decoding the images again.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.widget.EditText;

import app.codec.ImageDecoder;

public class FocusBackgroundEditText extends EditText
{
	/**
	 * Background shown while the field has focus; set in the constructor and not reassigned
	 * afterward.
	 */
	private BitmapDrawable focusedBackground = null;
	/**
	 * Background shown at creation and whenever the field loses focus.
	 */
	private BitmapDrawable defaultBackground = null;

	@SuppressLint("NewApi")
	public FocusBackgroundEditText(Context context)
	{
		super(context);
		
		Resources resources = this.getResources();
		// Decodes the focused-state image from embedded base64 data.
		Bitmap bitmap = ImageDecoder.decodeBase64Image("iVBORw0KGgoAAAANSUhEUgAAAgoAAABKCAYAAADaBnwQAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6RkQ3RkE4MERFMjdCMTFFNDkwNEVEMkRBOEIyN0Q3OEMiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6RkQ3RkE4MEVFMjdCMTFFNDkwNEVEMkRBOEIyN0Q3OEMiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDpGRDdGQTgwQkUyN0IxMUU0OTA0RUQyREE4QjI3RDc4QyIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDpGRDdGQTgwQ0UyN0IxMUU0OTA0RUQyREE4QjI3RDc4QyIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PhgTASkAAAGNSURBVHja7NghEoJQFEBRYEhkXIQbMLkP12A3G8x0tgDrgAIbcBGSyT7G74zFavGcmfc/EF+6Qz50UxaamHNMlQEA/26NaWMuZRy3mN02x9NhtRsA+G9jP1cpFG750E2PeNhHJCxWAwCkWKjjuhdx1CIBAPiU2qAurAIA+EYoAABCAQAQCgCAUAAAhAIAIBQAAKEAAAgFAEAoAABCAQAQCgAAQgEAEAoAgFAAAIQCACAUAAChAAAIBQBAKAAAQgEAEAoAAEIBABAKAIBQAACEAgAgFAAAoQAACAUAQCgAAEIBABAKAABCAQAQCgCAUAAAhAIAIBQAAKEAAAgFAEAoAABCAQAQCgCAUAAAEAoAgFAAAIQCACAUAAChAAAIBQBAKAAAQgEAEAoAgFAAABAKAIBQAACEAgAgFAAAoQAACAUAQCgAAEIBABAKAIBQAAAQCgCAUAAAhAIAIBQAgN+FwjL2c20VAMBbaoNlC4U2pokPlbUAAKkJmq0Ryjiu6eUhFgCAsGavHwnXpwADAKs7KrggOEFVAAAAAElFTkSuQmCC");
		// Passing Resources lets BitmapDrawable take its target density from them, so the bitmap
		// is sized for this screen's density instead of the bitmap's own.
		this.focusedBackground = new BitmapDrawable(resources, bitmap);
		
		resources = this.getResources();
		// Decodes the unfocused-state image the same way.
		bitmap = ImageDecoder.decodeBase64Image("iVBORw0KGgoAAAANSUhEUgAAAgoAAABKCAYAAADaBnwQAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6NTI1NDUxMEVFMjdCMTFFNEEwNTZBODg3MTAyREZEQzUiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6NTI1NDUxMEZFMjdCMTFFNEEwNTZBODg3MTAyREZEQzUiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDo1MjU0NTEwQ0UyN0IxMUU0QTA1NkE4ODcxMDJERkRDNSIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDo1MjU0NTEwREUyN0IxMUU0QTA1NkE4ODcxMDJERkRDNSIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PlS1/PcAAAGDSURBVHja7NghEoJQFIZRcExkXAHJpdFZAZnO0iz3rUAy2cv4nLFYLZwz84Mab/rGNiKatOTGXNcAAGe359bcdM3HnLsdG4ZhdxsAOLdSSldDYW4j4pkf7hkJm9MAADUW+nw9LvnoRQIA8K22QX9xCgDgF6EAAAgFAEAoAABCAQAQCgCAUAAAhAIAIBQAAKEAAAgFAEAoAAAIBQBAKAAAQgEAEAoAgFAAAIQCACAUAAChAAAIBQBAKAAACAUAQCgAAEIBABAKAIBQAACEAgAgFAAAoQAACAUAQCgAAAgFAEAoAABCAQAQCgCAUAAAhAIAIBQAAKEAAAgFAEAoAABCAQBAKAAAQgEAEAoAgFAAAIQCACAUAAChAAAIBQBAKAAAQgEAQCgAAEIBABAKAIBQAACEAgAgFAAAoQAACAUAQCgAAEIBAEAoAABCAQAQCgCAUAAA/hcKWymldwoA4KO2wXaEwppb8ofOWQCA2gTL0QhtRDT1y5gTCwDA3rz/SJheAgwAPBYriCYu70YAAAAASUVORK5CYII=");
		this.defaultBackground = new BitmapDrawable(resources, bitmap);
		
		// setBackground exists only from API 16 onward; older devices use setBackgroundDrawable,
		// which sets the same background.
		if (Build.VERSION.SDK_INT >= 16)
		{
			this.setBackground(this.defaultBackground);
		}
		else this.setBackgroundDrawable(this.defaultBackground);
	}
	
	/**
	 * NewApi is suppressed because the SDK_INT checks below guard the API 16 call.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect)
	{
		// Runs EditText's own focus handling before the background is changed.
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		
		if (focused)
		{
			// Same API 16 split as in the constructor, applied to the focused drawable.
			if (Build.VERSION.SDK_INT >= 16)
			{
				this.setBackground(this.focusedBackground);
			}
			else this.setBackgroundDrawable(this.focusedBackground);
		}
		else
		{
			// Losing focus restores the drawable the constructor installed.
			if (Build.VERSION.SDK_INT >= 16)
			{
				this.setBackground(this.defaultBackground);
			}
			else this.setBackgroundDrawable(this.defaultBackground);
		}
	}
}
