/*
 * A check box whose default check-mark drawable is replaced by a transparent one, so its checked
 * state shows only through the view background. The constructor decodes two embedded bitmaps
 * through BitmapCodec and wraps each in a BitmapDrawable. These are stored in two fields that the
 * constructor and setChecked share, and the unchecked one is shown first. The setChecked override
 * lets the parent class record the new state, then reads it back and swaps in the matching
 * background.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.widget.CheckBox;
import app.codec.BitmapCodec;

/**
 * A check box widget that changes its background image based on if it's checked or not.
 *
 * <p>By default, if checked then it uses checkedBackground and if not then it uses
 * uncheckedBackground.
 * 
 */
public class StateBackgroundCheckBox extends CheckBox {

	/**
	 * Shown while the box is checked. It is assigned only in the constructor body, so it stays
	 * null until that body runs.
	 */
	private BitmapDrawable checkedBackground = null;
	private BitmapDrawable uncheckedBackground = null;

	public StateBackgroundCheckBox(Context context) {
		super(context);
				
		// The Resources are passed to BitmapDrawable so that it can take its target density from
		// the display metrics when it scales the decoded bitmap.
		Resources res = this.getResources();
		// Decodes an inline encoded image into the bitmap used for the checked state.
		Bitmap bitmap = BitmapCodec.decodeBase64Bitmap("iVBORw0KGgoAAAANSUhEUgAAACwAAAAsCAYAAAAehFoBAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6QTEzNTQyQzFFMzU2MTFFNEFFRkFBNzFGMzQyMTE3M0QiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6QTEzNTQyQzJFMzU2MTFFNEFFRkFBNzFGMzQyMTE3M0QiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDpBMTM1NDJCRkUzNTYxMUU0QUVGQUE3MUYzNDIxMTczRCIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDpBMTM1NDJDMEUzNTYxMUU0QUVGQUE3MUYzNDIxMTczRCIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/Ppl6/eMAAAIFSURBVHja7JjLK4RRGMZnNBESFrZK2dpJaUTkkktko1wSC8tZuCzkUqTsFCsrs1CKyERuoYgsFGYx/gJZy7iMjWk8p96p0+mYMc75dEbnrV9z5p2+b57O5Xnf73OvDW/HXGkUGa40Cw83dhuuNZaWM2wFW8FWsBVsvmDm/9Ng5Ce1wGOA4DkwSeMyMAQ+TZ3hXjDBfR8AM6ZuiTrgl2yDexMFl4J1kCnkFylvlOAicEiffOyCMdNcgs3oJs0wH3egG0RVBZeADVCjyb78kns9gg4QUfVhJvYcdNESNioKniJX4OMVtJBo5cJxAIppnA0CoF7BvmaFHFv+PhDSVelEe8kBO6A2RbHeb+zLRwdNW2nuB8cS0XugOgX7Ckjsa5nQ2kt8gE5wKhHNtktVknsXJrAvn1PNT4RO8JmQzyXR3gT2tSWxrxDt56hTguOi28CFkM8D+6BScs0KlV7RvpgjvP1FexmhP7sU8vm07BVcbpxOv3h9eyr2paPSvYNWcCURzQ5nOS33vMS+WBUL6n6R8pOIG/2RsBWY6BOQJbGv0d/Yl85e4gU0g2shX0AFRrSvJRMekcKgCdwkqZQ+l+ZQ6daY6AZwK/mN2VePin051V4+U1MUlNhX2In+VMdD6BM1RQvgAazqsC+nn5qZ6EH7IsUKtoKtYCv4/wvmC0fMzrAD8SXAAEBnXmdsLazhAAAAAElFTkSuQmCC");
		checkedBackground  = new BitmapDrawable(res, bitmap);
				
		res = this.getResources();
		// Decodes a second inline image, used for the unchecked state and as the starting
		// background.
		bitmap = BitmapCodec.decodeBase64Bitmap("iVBORw0KGgoAAAANSUhEUgAAACwAAAAsCAYAAAAehFoBAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6RkQyNDhGRUJFMzQ5MTFFNEI3REVDOThDODFBNjEzQTIiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6RkQyNDhGRUNFMzQ5MTFFNEI3REVDOThDODFBNjEzQTIiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDpGRDI0OEZFOUUzNDkxMUU0QjdERUM5OEM4MUE2MTNBMiIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDpGRDI0OEZFQUUzNDkxMUU0QjdERUM5OEM4MUE2MTNBMiIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/Ph22WRkAAABRSURBVHja7NkxCgAgDARBFT+fV8c2YC0YmK1SDtdmRkSORq3RrF3u+bk1Wy4MDAwMDAwMDAwMDAwMDAwMDAwMDAwMDAwMDHxX/3Rp4QcdAQYAbZIE9WaJ6d4AAAAASUVORK5CYII=");
		uncheckedBackground  = new BitmapDrawable(res, bitmap);
		
		// setBackground exists only from API 16 (Jelly Bean); older devices must use the
		// deprecated setBackgroundDrawable, so each background change branches on the SDK level.
		int sdk = Build.VERSION.SDK_INT;
		if(sdk < Build.VERSION_CODES.JELLY_BEAN){
		    this.setBackgroundDrawable(uncheckedBackground);
		} else {
			this.setBackground(uncheckedBackground);
		}
		// A transparent ColorDrawable in place of the check mark hides the standard indicator, so
		// the background alone shows the state.
		this.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.setCursorVisible(false);
	}
	
	@Override
	public void setChecked(boolean checked){
		super.setChecked(checked);
		if(StateBackgroundCheckBox.this.isChecked()){
			int sdk = Build.VERSION.SDK_INT;
			if(sdk < Build.VERSION_CODES.JELLY_BEAN){
			    StateBackgroundCheckBox.this.setBackgroundDrawable(checkedBackground);
			} else {
				StateBackgroundCheckBox.this.setBackground(checkedBackground);
			}
			// The check mark is hidden again on every state change, each time with a new
			// transparent drawable.
			StateBackgroundCheckBox.this.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
		} else {
			// Unchecked branch: it applies the same SDK-level choice, this time with
			// uncheckedBackground.
			int sdk = Build.VERSION.SDK_INT;
			if(sdk < Build.VERSION_CODES.JELLY_BEAN){
			    StateBackgroundCheckBox.this.setBackgroundDrawable(uncheckedBackground);
			} else {
				StateBackgroundCheckBox.this.setBackground(uncheckedBackground);
			}
			StateBackgroundCheckBox.this.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
	}

}
