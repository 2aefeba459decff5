/*
 * Gives the same two-image press feedback as StateButton, using its own pair of embedded images.
 * The pressed image shows from ACTION_DOWN until ACTION_UP or ACTION_CANCEL, and the normal image
 * shows otherwise. It holds no on/off state, so after each lift it returns to the normal image.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.MotionEvent;
import android.widget.Button;

import app.codec.ImageDecoder;

/**
 * Covers two lint checks: the API 16 setBackground call, which is kept behind SDK_INT checks, and
 * overriding onTouchEvent without calling performClick. Clicks still reach Button through
 * super.onTouchEvent.
 */
@SuppressLint({ "NewApi", "ClickableViewAccessibility" })
public class ToggleButton extends Button {

	private BitmapDrawable pressedBackground = null;
	private BitmapDrawable normalBackground = null;

	public ToggleButton(Context context) {
		super(context);
		initBackgrounds();
	}

	// Runs from the constructor, so both drawables exist before the first touch arrives.
	private void initBackgrounds() {
		pressedBackground = new BitmapDrawable(getResources(), ImageDecoder.decodeBase64Image("iVBORw0KGgoAAAANSUhEUgAAAKUAAAA6CAYAAADRG5lMAAAAJG5wVGMAAAABAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAHSEAlgAAAA0ElEQVR42uzXsQlCMRSGUU2fuQQHcDBnEUQncIzMYF5I8SAxDmDtLc5p0v98XMixlDIPEEgyAaIEUSJKECWiBFEiShAliBJRgigRJYgSUYIoESWIEkSJKEGUiBJEiShBlCBKRAmiRJQgSkQJokSUIEoQJaIEUSJKECWiBFGCKBEliBJRgigRJYgSUYIo4XeUYwwrECvK3vtmBqJdypcZCBVlzvlqBqJ9dG7rWj5MQaQoZ0rpssK8m4MoUX69V5jn9Z62Wp+ttbrv+zQP//ARYABKnSWzkr+sSgAAAABJRU5ErkJggg=="));
		normalBackground = new BitmapDrawable(getResources(), ImageDecoder.decodeBase64Image("iVBORw0KGgoAAAANSUhEUgAAAKUAAAA6CAYAAADRG5lMAAAAJG5wVGMAAAABAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAHSEAlgAAAAv0lEQVR42uzXsQ1AYBSFUSxiAb0RJFpDmcVAzCGiEQVPotZ6xTnJW+Dmyy/KvuuuAhKpTIAoQZSIEkSJKEGUiBJECaJElCBKRAmiRJQgSkQJogRRIkoQJaIEUSJKECWIElGCKBEliBJRgigRJYgSRIkoQZSIEkSJKEGUIEpECaJElCBKRAmiRJQgSviM8jQD2aJczEC2KEczkC3KyWtJxh+dNm41B5mi3OPquNkkZInyscU1ccP7OT/Mwx9uAQYAur8MccvclkUAAAAASUVORK5CYII="));
		if (Build.VERSION.SDK_INT >= 16) {
			setBackground(normalBackground);
		} else {
			setBackgroundDrawable(normalBackground);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN, ACTION_UP and ACTION_CANCEL change the image; other actions leave it as it is.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (Build.VERSION.SDK_INT >= 16) {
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
		// Button receives every event, so its click listeners fire on release.
		return super.onTouchEvent(event);

	}
}
