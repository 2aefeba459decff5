/*
 * Draws a button whose background swaps between two embedded bitmaps as it is pressed and
 * released. The constructor decodes both Base64 strings once, wraps each bitmap as a drawable and
 * shows the normal one. onTouchEvent switches between the stored drawables on down, up and cancel,
 * then passes every event on to Button so that clicks still work. No decoding happens during
 * touches.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.MotionEvent;
import android.widget.Button;
import app.codec.ImageDecoder;

public class PressStateButton extends Button {
	/**
	 * Decoded once in the constructor and reused for every press. The Resources passed in let the
	 * drawable scale the bitmap for the screen density.
	 */
	private BitmapDrawable pressedBackground = null;
	private BitmapDrawable normalBackground = null;

	/**
	 * NewApi is suppressed because setBackground is only reached on API 16 and later, behind the
	 * version check below.
	 */
	@SuppressLint("NewApi")
	public PressStateButton(Context context) {
		super(context);
		
		Resources pressedResources;
		pressedResources = getResources();
		// base64 string which represents button with pressed state background
		String pressedBitmapBase64 = "iVBORw0KGgoAAAANSUhEUgAAASwAAABICAYAAABMb8iNAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAA2ZpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wTU09Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9tbS8iIHhtbG5zOnN0UmVmPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvc1R5cGUvUmVzb3VyY2VSZWYjIiB4bWxuczp4bXA9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC8iIHhtcE1NOk9yaWdpbmFsRG9jdW1lbnRJRD0ieG1wLmRpZDo4QTY3MDZFQ0YzRDRFNDExODdDQkEwNDY0NDNEMDBCRCIgeG1wTU06RG9jdW1lbnRJRD0ieG1wLmRpZDpGRjUxMUMzREUyNTUxMUU0QUI1MkU3RTEzQkQ5MjBDMyIgeG1wTU06SW5zdGFuY2VJRD0ieG1wLmlpZDpGRjUxMUMzQ0UyNTUxMUU0QUI1MkU3RTEzQkQ5MjBDMyIgeG1wOkNyZWF0b3JUb29sPSJBZG9iZSBQaG90b3Nob3AgQ1M2IChXaW5kb3dzKSI+IDx4bXBNTTpEZXJpdmVkRnJvbSBzdFJlZjppbnN0YW5jZUlEPSJ4bXAuaWlkOkNCRjlCNTZGRDZFMUU0MTFCNDVDQ0JFNzI5MkE5QUFFIiBzdFJlZjpkb2N1bWVudElEPSJ4bXAuZGlkOjhBNjcwNkVDRjNENEU0MTE4N0NCQTA0NjQ0M0QwMEJEIi8+IDwvcmRmOkRlc2NyaXB0aW9uPiA8L3JkZjpSREY+IDwveDp4bXBtZXRhPiA8P3hwYWNrZXQgZW5kPSJyIj8+Yf/fzgAAAXZJREFUeNrs2MFNg1AAx2Eh0DTQImEQp7FxA53CeHEHE0cwruEKPcMAXgjoBcTHxZNn84jflxTSpFz+h19eSdq2XS4ANiA1ASBYAIIFCBaAYAEIFiBYAIIFIFiAYAEIFoBgAYIFIFgAggUIFoBgAQgWIFgAggUgWIBgAQgWgGABggUgWACCBQgWgGABggUgWACCBQgWgGABCBYgWACCBSBYgGABCBaAYAGCBSBYAIIFCBaAYAEIFiBYAIIFIFiAYAEIFoBgAYIFIFgAggUIFoBgAf89WEmSWAHYRrCCyQzAJoKVZdm7GYCtBOvNDMBWgnXvPRawiWDVdX3e7/dnUwDRB2u97Ha7U5qmX+YAog/Wesoqy/LRHED0wVo1TfMQovViEiD6YK3Gcbw5HA7PXsID0QdrNQzD3fF4POV5/mEeIOpgrfq+fy2K4jKctp5CuD7NBMQgWZbl50vXdb/+qKqq63meb6dpugr3Jnyy8Jz/jcCf+hZgABazMd2Lf3jNAAAAAElFTkSuQmCC";
		Bitmap pressedBackgroundBitmap= ImageDecoder.decodeBase64Image (pressedBitmapBase64);
		pressedBackground = new BitmapDrawable(pressedResources, pressedBackgroundBitmap);
		
		Resources normalResources;
		normalResources = getResources();
		// base64 string which represents button with normal state background
		String normalBitmapBase64 = "iVBORw0KGgoAAAANSUhEUgAAASwAAABICAYAAABMb8iNAAAAJG5wVGMAAAABAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAHSEAlgAAABWklEQVR42uzaMWoCURSG0RkDwcZOTJfaKiBW2UM2YOMGUmYpVjZZg727CGQBwc4NpBz/i10WEN6Dc+DywPIWH8+ZGacYADowChYgWACCBQgWgGABCBYgWACCBSBYgGABCBaAYAGCBSBYAIIFCBaAYAEIFiBYAIIFIFiAYAEIFoBgAYIFIFgAggUIFoBgAYIlWIBgAQgWIFgAggUgWIBgAQgWgGABggUgWACCBQgWgGABCBYgWACCBSBYgGABCBaAYAGCBSBYAIIFCBaAYAEIFiBYAIIFCNb0m3NuFUAPwfrJ+WwVQOtmmS9rAHoJ1tkagF7+Eq5yXjKP1gG0fsO6Zj6tAujhhlVn3bK+M0srAVoPVnnLnDIP1gK0HqzynjnU71YDtB6sss8cBx+TAh0Eq7wM9wfxWysCWg9WqTeIu8xHZmNVQMvB+nvjqofyr5l15imzsD7gP90EGAA+vhZcGTJndwAAAABJRU5ErkJggg==";
		Bitmap normalBackgroundBitmap = ImageDecoder. decodeBase64Image (normalBitmapBase64);
		normalBackground = new BitmapDrawable(normalResources, normalBackgroundBitmap);
		
		// setBackground exists from API 16 (JELLY_BEAN) onward; earlier devices use the older
		// setBackgroundDrawable, which sets the same background. On an API 15 device, for example,
		// the else branch runs.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			setBackground(normalBackground);
		else
			setBackgroundDrawable(normalBackground);

	}

	/**
	 * Only the background changes here. An ACTION_MOVE, even one that slides off the button,
	 * matches neither branch, so the pressed image stays until the finger lifts or the gesture is
	 * cancelled.
	 */
	@SuppressLint({ "NewApi", "ClickableViewAccessibility" })
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// getAction() keeps the pointer index bits, so secondary fingers never match here. Only
		// the first finger down and the last finger up, or a cancel, change the background.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Change button with pressed state bg
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				setBackground(pressedBackground);
			else
				setBackgroundDrawable(pressedBackground);

		} else if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL) {
			// Change button with normal state bg
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				setBackground(normalBackground);
			else
				setBackgroundDrawable(normalBackground);
		}

		// Delegating to Button keeps its own press handling and click dispatch, and its return
		// value tells the system whether the gesture was consumed.
		return super.onTouchEvent(event);

	}
}
