/*
 * Carries two bitmaps, a title and a subtitle as public mutable fields; the no-argument
 * constructor leaves all four null, and the other sets each one.
 */
package app.model;

import android.graphics.Bitmap;

public class TwoImageHolder {
	public Bitmap firstImage = null;
	public Bitmap secondImage =null;
	public String title =null;
	public String subtitle =null;

	public TwoImageHolder(){
		
	}
	public TwoImageHolder(Bitmap firstImage, Bitmap secondImage, String title,String subtitle) {
		super();
		this.firstImage = firstImage;
		this.secondImage = secondImage;
		this.title = title;
		this.subtitle=subtitle;
	}

}
