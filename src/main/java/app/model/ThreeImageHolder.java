/*
 * Carries three bitmaps and a title as public mutable fields; the no-argument constructor leaves
 * all four null, and the other constructor sets each one.
 */
package app.model;

import android.graphics.Bitmap;

public class ThreeImageHolder {
	public Bitmap firstImage = null;
	public Bitmap secondImage =null;
	public Bitmap thirdImage = null;
	public String title =null;

	public ThreeImageHolder(){
		
	}
	public ThreeImageHolder(Bitmap firstImage, Bitmap secondImage, Bitmap thirdImage, String title) {
		super();
		this.firstImage = firstImage;
		this.secondImage = secondImage;
		this.thirdImage = thirdImage;
		this.title = title;
	}

}
