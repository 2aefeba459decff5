/*
 * A Button that swaps between two bitmap backgrounds while it is touched. It shows the pressed
 * image from finger down until the finger lifts or the gesture is cancelled, and the normal image
 * the rest of the time. Both images come from embedded image strings decoded through ImageDecoder
 * and are wrapped as BitmapDrawables while the button is built. onTouchEvent only switches between
 * these two objects and then passes the event to Button, so normal click handling still runs.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.MotionEvent;
import android.widget.Button;

import app.codec.ImageDecoder;

public class StateButton extends Button {
	/**
	 * Background from ACTION_DOWN until ACTION_UP or ACTION_CANCEL.
	 */
	private BitmapDrawable pressedBackground = null;
	/**
	 * Set as the background at construction and restored each time a touch ends.
	 */
	private BitmapDrawable normalBackground = null;

	/**
	 * Only a Context constructor exists, so the button is created in code. Inflating it from an
	 * XML layout would need the (Context, AttributeSet) constructor.
	 */
	public StateButton(Context context) {
		super(context);
		initBackgrounds();
	}

	/**
	 * NewApi is suppressed because setBackground only exists from API 16; the SDK_INT checks keep
	 * that call off older devices.
	 */
	@SuppressLint("NewApi")
	private void initBackgrounds() {
		// Both drawables are built in the constructor, so onTouchEvent never swaps in a null
		// background. Passing the view's Resources lets BitmapDrawable scale the image for the
		// display density.
		// The embedded image string is decoded once per button, at construction.
		pressedBackground = new BitmapDrawable(getResources(), ImageDecoder.decodeBase64Image("iVBORw0KGgoAAAANSUhEUgAAAJ8AAACCCAYAAABYUxqlAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6N0VCRTI2M0JEREExMTFFNDlCOTZBNkNERDk4QUZEODgiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6N0VCRTI2M0NEREExMTFFNDlCOTZBNkNERDk4QUZEODgiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDo3RUJFMjYzOUREQTExMUU0OUI5NkE2Q0REOThBRkQ4OCIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDo3RUJFMjYzQUREQTExMUU0OUI5NkE2Q0REOThBRkQ4OCIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PiqE4/sAAAM5SURBVHja7N3NbwxhHMDxZ7eltJp4q0ZCEYlIHNqQcEE5aDT+Bwd/mIM/QcRLORAubUhTRw5WHaoOaPelb3bXM4vEzQ67M7b5fJNfZg9z6Dz9ZJ7N7GEKt+88uBdCuBGkbFq8dXP6WPKh2Gw2C9ZDWdVoNPri4WCcncV6vd5nSZRVW1ubA/FwOs5wvPM1ipZEGd/5DrTufJZDeQWf4BN8EnyCT4JP8EnwCT4JPsEnwSf4JPgEnwSf4BN8EnyCT4JP8EnwCT4JPsEnwSf4JPgEnwSf4JPgE3yCT4JP8EldrN8S/Gjs6Gg4eeJw2+eX3n8M7+IIvn/q+NhomLw0EYrF9l7G9K60FEqLyxbOtpsxvHi3e/bidWg2m/TAlzG85wvgwdcJeOPgwZcXvPYuvwQefJ3o2F/AewoefJ2AdwU8+HoBnq0WvtzgNcCDDzz4wBN87ZT8VgsefLnAu3o5JbwX4MGXF7wGePD9E7xD6eAtLoOXY/3bC95E2/CS53fJz7qTF8d74vq+rlTD/MJb+HodXlKhUGht0b3S8qcvEZ9t9/+CdyQ9PMHXGXiT4MGX9R8et81zZ0+BB1/2Jc/kZp68DKvlmv8ifNlXra2HhzNzoQwgfHkBfAAgfAAqTdvmIXML4OO5MH3tfBgeHvzj+clD5lfzb0K5stYT17exsQnffw2w2j7A5CHz6VNjrfMrPQLQttsjANvZgvfs2d2CmhwFX2cBVlIAHAIQvk4CnEkBcApA+ACED0DBlwPA6wDClxfAYQDh6x7ANQDhywvgbCqAQ0O7SIEvH4DTUxcAhA9A+LYRwIcpvgNO24Lh62SV6loKgIMAwtcdgBUAM817OH4DeP/RbBgZ2dvW+YO7d7W2bcHXme+AtfVQ9VYh267gk+ATfBJ8gk+CT/BJ8Ak+CT7BJ8En+ASfBJ/gk+ATfBJ8gk+CT/BJ8Ak+CT7BJ8En+CT4BJ/gk+ATfBJ8gk+CT/BJ8Ak+CT71Qv2V8urdcnnlc6Wyuq9er++wJOpmGxvr1V+fC3H2xzkT50ScAcujLteI8yHOQvLuteTtdUtxNuO48ykLfF/i1JI7X1+cnT/hFayNMuhbsgN/F2AAucqZ6Wccua8AAAAASUVORK5CYII="));

		// 加载正常图片
		normalBackground = new BitmapDrawable(getResources(), ImageDecoder.decodeBase64Image("iVBORw0KGgoAAAANSUhEUgAAAJ8AAACCCAYAAABYUxqlAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6NDM5NkM0MUZEREExMTFFNDhCODA5MUUyNjdENDc3OUIiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6NDM5NkM0MjBEREExMTFFNDhCODA5MUUyNjdENDc3OUIiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDo0Mzk2QzQxREREQTExMUU0OEI4MDkxRTI2N0Q0Nzc5QiIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDo0Mzk2QzQxRUREQTExMUU0OEI4MDkxRTI2N0Q0Nzc5QiIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PnLEG8wAAAMFSURBVHja7N3bS5NhHMDxZ2vmHETZwUMX2U0mdZEJlfUfRP25Rn9BlhF0ICUUIgxSwSO1TdcOPe/S+422d736+cLPdxe78fHD82xz8OYWXi4uhBCeBSmd1p8/fTKVPMg3m8289VBaNRqNQrxMxCnm6/V6wZIorWq1o2K8zMa5mG+1mjlLopR3vsn2zmc5NKjgE3yCT4JP8EnwCT4JPsEnwSf4JPgEnwSf4JPgE3yCT4JP8EnwCT4JPsEnwSf4JPgEnwSf4JPgE3wSfIJP8EnwCT6pj7kHR2xi/HK4Pnm14+dvbO60R/D9I7wrYW72VsjlOrsdyY+NnbC5tUuOYzddeMlu9+HTWmi1WuTAly689x/Bg68H8O7fAw++AcHL58GDL+V3teDBNyB40+DBB57OAD7w4ANPZwcfePCBp7ODDzz4wNPZwTc+1h28zS3wBl3htMCbm+0c3l9wufZ/O7LQr3I1rK59hy/r8JKSLxQkR3RW2t37GX+ePnz5bMMb7Rqe4OsRvNvgwZduybE5Mz0FHnzpl7xhWHq3EsqVQ39B+NLv8LAW3rxdDhUA4RsUwNcAwgeguu1UfMh8cgTPP7wbSqViR68Zv6yuh2r1KBO/X61Wh+9/rtoFwOTd8s0bE+0dMysAHbsZAdjJETwyMhweR6jJVfABCB+Agg9A+LIOcAVA+AYF8KgrgPMAwjcogCUA4esbwA4+1wMQvv4AXFruDmARQPgGBfARgPABCN/peg3YzRF8B0D4egiw2gXAUhFA+PoDsApg6rkJzDHAxaXPYfTShY6eP1wcah/bgq8nJV9IdVchx67gk+ATfBJ8gk+CT/BJ8Ak+CT7BJ8En+ASfBJ/gk+ATfBJ8gk+CT/BJ8Ak+CT7BJ8En+CT4BJ/gk+ATfBJ8gk+CT/BJ8Ak+CT5lpsLuzvaL/f298sHB/rVms+GOROprlUq5evI4F2cszoM4M3FGLI/6XD3O1zivkp0ukfgtzmGcIWujPteMsx2nnOx85453vPPHO6HUz1pxfieb3h8BBgDKVZpFzQTlZQAAAABJRU5ErkJggg=="));
		

		// 初始使用正常背景图片
		if (Build.VERSION.SDK_INT >= 16) {
			// Older releases only offer setBackgroundDrawable, which is why both branches set the
			// same drawable.
			setBackground(normalBackground);
		} else {
			setBackgroundDrawable(normalBackground);
		}
	}
	
	/**
	 * Only ACTION_DOWN, ACTION_UP and ACTION_CANCEL swap the image; every other action keeps the
	 * current background.
	 */
	@SuppressLint("NewApi")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// getAction is compared whole, without masking. A second finger going down reports
		// ACTION_POINTER_DOWN (5) plus pointer index 1 shifted by 8, giving 0x105, which matches
		// none of the three cases and leaves the image unchanged.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (Build.VERSION.SDK_INT >= 16) {
				// Reuses the drawable built at construction, so no image is decoded on a touch.
				setBackground(pressedBackground);
			} else {
				setBackgroundDrawable(pressedBackground);
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL) {
			if (Build.VERSION.SDK_INT >= 16) {
				setBackground(normalBackground);
			} else {
				setBackgroundDrawable(normalBackground);
			}
		}
		// Every event is passed on, so Button's own pressed state and click listeners still run.
		// The returned value is Button's, which is true for a clickable button.
		return super.onTouchEvent(event);

	}
}
