/*
 * Fills its parent with a light gray RelativeLayout and adds a single TitleBarView, which callers
 * reach through contentView.
 */
package app.receipt;

import android.content.Context;
import android.widget.RelativeLayout;

import app.codec.ColorPalette;

public class PageContainerView extends RelativeLayout {
	
	public TitleBarView contentView = null;
	
	public PageContainerView(Context context) {
		super(context);
		
		initViews();
	}
	
	/**
	 * Runs from the constructor, so an override would see subclass fields before their
	 * initializers run.
	 */
	protected void initViews(){
		this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		this.setBackgroundColor(ColorPalette.lightGray());
		
		this.contentView = new TitleBarView(getContext());
		
		this.addView(this.contentView);
	}

}
