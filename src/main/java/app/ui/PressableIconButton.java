package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.MotionEvent;
import android.widget.Button;
import app.codec.BitmapCodec;
import app.images.PngAssetThree;
import app.images.PngAssetTwo;

/**
 * <p>
 * Button class for rendering the needed visual modifications that can be used
 * to replicate the pressed element for the button itself.
 * 
 * </p>
 */
public class PressableIconButton
	extends Button
{	
	/**
	 * Set once in initBackgrounds and never null afterwards.
	 */
	private BitmapDrawable pressedBackground =  null;
	private BitmapDrawable releasedBackground =  null;
	
	/**
	 * <p>
	 * Public class constructor to initialize this object.
	 * </p>
	 * 
	 * @param context object contains information of current application state
	 */
	public PressableIconButton(Context context)
	{
		super(context);

		initBackgrounds();
	}
	
	/**
	 * <p>
	 * Method to initialize background drawables.
	 * </p>
	 */
	private void initBackgrounds()
	{ 
		final Resources pressedResources = this.getResources();
		// the asset holder is instantiated before its image data is decoded
		new PngAssetThree();
		final Bitmap pressedBitmap = BitmapCodec.decodeBase64Bitmap("iVBORw0KGgoAAAANSUhEUgAAAKUAAAA6CAYAAADRG5lMAAAAJG5wVGMAAAABAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAHSEAlgAAAA0ElEQVR42uzXsQlCMRSGUU2fuQQHcDBnEUQncIzMYF5I8SAxDmDtLc5p0v98XMixlDIPEEgyAaIEUSJKECWiBFEiShAliBJRgigRJYgSUYIoESWIEkSJKEGUiBJEiShBlCBKRAmiRJQgSkQJokSUIEoQJaIEUSJKECWiBFGCKBEliBJRgigRJYgSUYIo4XeUYwwrECvK3vtmBqJdypcZCBVlzvlqBqJ9dG7rWj5MQaQoZ0rpssK8m4MoUX69V5jn9Z62Wp+ttbrv+zQP//ARYABKnSWzkr+sSgAAAABJRU5ErkJggg==");
		this.pressedBackground = new BitmapDrawable(pressedResources, pressedBitmap);
		final Resources releasedResources = this.getResources();
		new PngAssetTwo();
		final Bitmap releasedBitmap = BitmapCodec.decodeBase64Bitmap("iVBORw0KGgoAAAANSUhEUgAAAKUAAAA6CAYAAADRG5lMAAAAJG5wVGMAAAABAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAHSEAlgAAAAv0lEQVR42uzXsQ1AYBSFUSxiAb0RJFpDmcVAzCGiEQVPotZ6xTnJW+Dmyy/KvuuuAhKpTIAoQZSIEkSJKEGUiBJECaJElCBKRAmiRJQgSkQJogRRIkoQJaIEUSJKECWIElGCKBEliBJRgigRJYgSRIkoQZSIEkSJKEGUIEpECaJElCBKRAmiRJQgSviM8jQD2aJczEC2KEczkC3KyWtJxh+dNm41B5mi3OPquNkkZInyscU1ccP7OT/Mwx9uAQYAur8MccvclkUAAAAASUVORK5CYII=");
		this.releasedBackground = new BitmapDrawable(releasedResources, releasedBitmap);
		
		// setBackground needs API 16; older versions fall back to setBackgroundDrawable with the
		// same released drawable.
		if (Build.VERSION.SDK_INT >= 16)
		{
			setBackground(releasedBackground);
		}
		else 
		{
			setBackgroundDrawable(releasedBackground);
		}
	}
	
	@Override
    public boolean onTouchEvent(final MotionEvent event)
    {
		// The pressed look starts at ACTION_DOWN and ends at ACTION_UP or ACTION_CANCEL. Any other action
		// keeps the current background.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			if (Build.VERSION.SDK_INT >= 16)
			{
				setBackground(pressedBackground);
			}
			else 
			{
				setBackgroundDrawable(pressedBackground);
			}
		}
		else if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL)
		{
			if (Build.VERSION.SDK_INT >= 16)
			{
				setBackground(releasedBackground);
			}
			else 
			{
				setBackgroundDrawable(releasedBackground);
			}
		}
		
        // Delegating keeps Button's click handling, so listeners still fire on release.
        return super.onTouchEvent(event);
    }
}
