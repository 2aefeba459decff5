package app.ui2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.assets.PngImageThree;

import app.codec.BitmapCodec;
import app.codec.DimenUtil;

import app.receipt.PageContainerView;
import app.widget.IconTextArrowRow;
import app.widget.PressStateImageView;
import app.widget.PressableImageView;
import app.widget.TwoLineItemView;

public class AdBannerView extends PageContainerView {
	
	// Frame, Views
	public ViewFlipper flipper = null;
	
	private LinearLayout bottomBar = null;
	private LinearLayout buttonRow = null;
	private LinearLayout closeRow = null;
	
	private ImageView closeIcon = null;
	
	public PressableImageView adLoader = null;
	public PressStateImageView adRequest = null;
	
	public TwoLineItemView pageOne = null;
	public TwoLineItemView pageTwo = null;
	public TwoLineItemView pageThree = null;

	public IconTextArrowRow animIn = null;
	public IconTextArrowRow animOut = null;
	
	public IconTextArrowRow animNext = null;
	public IconTextArrowRow animPrevious = null;

	private LinearLayout bottomBar2 = null;
	
	public ImageView barItemOne = null;
	public ImageView barItemTwo = null;
	public ImageView barItemThree = null;
	public ImageView barItemFour = null;
	
	public TextView countLabel = null;
	
	private ImageView logoView = null;
	
	
	public AdBannerView( Context context ) {
		super( context );
		init();
	}
	
	
	private void init() {
		// Transparent so whatever is behind this container shows through around its pages.
		this.setBackgroundColor( Color.TRANSPARENT );
		
		// The flipper is built and added before the bottom bar, so it comes first in the child
		// order.
		setupFlipper();
		buildBottomBar();
	}

	
	private ImageView createLogoView() {
		ImageView imgView = new ImageView( this.getContext() );

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( 
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT );
		
		// 10dp on each side and none above or below. Converting through dipToPx keeps the gap the
		// same physical size across screen densities.
		lp.setMargins( DimenUtil.dipToPx( 10 ), DimenUtil.dipToPx( 0 ), DimenUtil.dipToPx( 10 ), DimenUtil.dipToPx( 0 ) );
		
		imgView.setLayoutParams( lp );
		
		PngImageThree pngFactory = new PngImageThree();
		
		final String logoBase64 = "iVBORw0KGgoAAAANSUhEUgAAAoAAAAABCAIAAADB3IggAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6NTRENjI0QjhEOTBCMTFFNEFBNDZENEY1MTdFMkExODkiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6NTRENjI0QjlEOTBCMTFFNEFBNDZENEY1MTdFMkExODkiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDo1NEQ2MjRCNkQ5MEIxMUU0QUE0NkQ0RjUxN0UyQTE4OSIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDo1NEQ2MjRCN0Q5MEIxMUU0QUE0NkQ0RjUxN0UyQTE4OSIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PgkXGWwAAAAdSURBVHjaYvz44QPDKBgFo2AUjIJRMAroCwACDAAs7QLThqFAWAAAAABJRU5ErkJggg==";
		// Each call decodes the string again and returns a new view holding its own bitmap.
		Bitmap image = BitmapCodec.decodeBase64Bitmap( logoBase64 );
		imgView.setImageBitmap( image );
		
		return imgView;
	}
	
		
	private void setupFlipper() {
		// Full width, but only as tall as its tallest page.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( 
				RelativeLayout.LayoutParams.MATCH_PARENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT );
		
		// place the flipper below the view with this id
		lp.addRule( RelativeLayout.BELOW, 524291 );
									
		flipper = new ViewFlipper( getContext() );
		flipper.setLayoutParams( lp );
		
		// The flipper is already assigned here, so the page and layout steps run against this
		// instance before it is attached.
		buildPages();
		buildLayout();
		
		// add the assembled flipper
		addView( flipper );
	}
	
}
