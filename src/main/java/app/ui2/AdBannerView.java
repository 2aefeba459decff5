/*
 * Builds a transparent container that holds a two-page ViewFlipper and a hidden bottom bar, with
 * every view created in code. The constructor runs init. init first creates the flipper and fills
 * it with a page of three TwoLineItemView rows, then a second page with a logo, four
 * IconTextArrowRow rows, four bar images and a black label. It then builds the bottom bar. Most
 * child views are kept in public fields, so they can be reached from outside once construction
 * ends. Images come from Base64 PNG strings decoded by BitmapCodec.decodeBase64Bitmap.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.assets.PngImageOne2;
import app.assets.PngImageThree;

import app.codec.BitmapCodec;
import app.codec.DimenUtil;
import app.images.EncodedPngTwo;

import app.receipt.PageContainerView;
import app.widget.IconTextArrowRow;
import app.widget.PressStateImageView;
import app.widget.PressableImageView;
import app.pressimage.TwoLineItemView;

/**
 * Nothing here inflates resources, so the whole view tree exists as soon as the constructor
 * returns.
 */
public class AdBannerView extends PageContainerView {
	
	// Frame, Views
	public ViewFlipper flipper = null;
	
	/**
	 * Built by buildBottomBar and pinned to the parent's bottom edge; it starts out GONE.
	 */
	private LinearLayout bottomBar = null;
	/**
	 * buttonRow and closeRow are vertical groups of two IconTextArrowRow each, stacked one after
	 * the other on the second flipper page.
	 */
	private LinearLayout buttonRow = null;
	private LinearLayout closeRow = null;
	
	private ImageView closeIcon = null;
	
	/**
	 * The left and right halves of the bottom bar. They share one LayoutParams object, so their
	 * widths stay equal.
	 */
	public PressableImageView adLoader = null;
	public PressStateImageView adRequest = null;
	
	public TwoLineItemView pageOne = null;
	public TwoLineItemView pageTwo = null;
	public TwoLineItemView pageThree = null;

	public IconTextArrowRow animIn = null;
	public IconTextArrowRow animOut = null;
	
	public IconTextArrowRow animNext = null;
	public IconTextArrowRow animPrevious = null;

	/**
	 * Horizontal strip on the second page that holds the four barItem images, left to right in
	 * field order.
	 */
	private LinearLayout bottomBar2 = null;
	
	public ImageView barItemOne = null;
	public ImageView barItemTwo = null;
	public ImageView barItemThree = null;
	public ImageView barItemFour = null;
	
	/**
	 * The last view of the second page, drawn in black text.
	 */
	public TextView countLabel = null;
	
	private ImageView logoView = null;
	
	
	/**
	 * All construction happens inside init, so callers get a fully built tree and need no further
	 * setup call.
	 */
	public AdBannerView( Context context ) {
		super( context );
		init();
	}
	
	
	private void init() {
		// Transparent, so whatever lies behind this container shows through wherever the flipper
		// and bar leave gaps.
		this.setBackgroundColor( Color.TRANSPARENT );
		
		// The flipper is added first and the bar second. A ViewGroup draws later children on top,
		// so once the bar is visible it covers the flipper where they overlap.
		setupFlipper();
		buildBottomBar();
	}

	
	private ImageView createLogoView() {
		ImageView imgView = new ImageView( this.getContext() );

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( 
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT );
		
		// The margins are 10 on the left and right and none above or below, each passed through
		// DimenUtil.dipToPx before use.
		lp.setMargins( DimenUtil.dipToPx( 10 ), DimenUtil.dipToPx( 0 ), DimenUtil.dipToPx( 10 ), DimenUtil.dipToPx( 0 ) );
		
		imgView.setLayoutParams( lp );
		
		PngImageThree pngFactory = new PngImageThree();
		
		final String logoBase64 = "iVBORw0KGgoAAAANSUhEUgAAAoAAAAABCAIAAADB3IggAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6NTRENjI0QjhEOTBCMTFFNEFBNDZENEY1MTdFMkExODkiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6NTRENjI0QjlEOTBCMTFFNEFBNDZENEY1MTdFMkExODkiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDo1NEQ2MjRCNkQ5MEIxMUU0QUE0NkQ0RjUxN0UyQTE4OSIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDo1NEQ2MjRCN0Q5MEIxMUU0QUE0NkQ0RjUxN0UyQTE4OSIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PgkXGWwAAAAdSURBVHjaYvz44QPDKBgFo2AUjIJRMAroCwACDAAs7QLThqFAWAAAAABJRU5ErkJggg==";
		// The decoded bitmap is set directly, and with WRAP_CONTENT the view's size follows the
		// image.
		Bitmap image = BitmapCodec.decodeBase64Bitmap( logoBase64 );
		imgView.setImageBitmap( image );
		
		return imgView;
	}
	
		
	private void setupFlipper() {
		// Full width, with height taken from the tallest page.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( 
				RelativeLayout.LayoutParams.MATCH_PARENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT );
		
		// place the flipper below the view with this id
		lp.addRule( RelativeLayout.BELOW, 524291 );
									
		// The flipper must exist before buildPages and buildLayout run, because both add their
		// pages to it.
		flipper = new ViewFlipper( getContext() );
		flipper.setLayoutParams( lp );
		
		// The call order fixes the child index: the three-row page becomes child 0 and is shown
		// first, and the logo page becomes child 1.
		buildPages();
		buildLayout();
		
		// add the assembled flipper
		addView( flipper );
	}

	// Builds the flipper's two pages: the payment page (three entry rows) and the account page
	// (merchant rows, a row of shortcut images and the login phone label).
	private void buildPages() {
		// Only the first flipper child is built here; buildLayout adds the second.
		LinearLayout payPage = new LinearLayout(getContext());
		payPage.setOrientation(LinearLayout.VERTICAL);
		pageOne = new TwoLineItemView(getContext());
		pageTwo = new TwoLineItemView(getContext());
		pageThree = new TwoLineItemView(getContext());
		// the ids tftjar_mainActivity.onClick tells the rows apart by: trade, void, query
		pageOne.setId(131073);
		// The ids run consecutively, in the same order as the rows appear from top to bottom.
		pageTwo.setId(131074);
		pageThree.setId(131075);
		payPage.addView(pageOne);
		payPage.addView(pageTwo);
		payPage.addView(pageThree);
		// Added before buildLayout's page, so this page sits at flipper index 0.
		flipper.addView(payPage);
	}

	private void buildLayout() {
		// Stacks from top to bottom: the logo, buttonRow, closeRow, the bottomBar2 strip and
		// countLabel. The addView calls below set that order.
		LinearLayout accountPage = new LinearLayout(getContext());
		accountPage.setOrientation(LinearLayout.VERTICAL);
		logoView = createLogoView();
		accountPage.addView(logoView);

		buttonRow = new LinearLayout(getContext());
		buttonRow.setOrientation(LinearLayout.VERTICAL);
		animIn = new IconTextArrowRow(getContext());
		animOut = new IconTextArrowRow(getContext());
		buttonRow.addView(animIn);
		buttonRow.addView(animOut);
		accountPage.addView(buttonRow);

		closeRow = new LinearLayout(getContext());
		closeRow.setOrientation(LinearLayout.VERTICAL);
		animNext = new IconTextArrowRow(getContext());
		animPrevious = new IconTextArrowRow(getContext());
		closeRow.addView(animNext);
		closeRow.addView(animPrevious);
		accountPage.addView(closeRow);

		bottomBar2 = new LinearLayout(getContext());
		bottomBar2.setOrientation(LinearLayout.HORIZONTAL);
		barItemOne = new ImageView(getContext());
		barItemTwo = new ImageView(getContext());
		barItemThree = new ImageView(getContext());
		barItemFour = new ImageView(getContext());
		// With no LayoutParams given, a horizontal LinearLayout gives each image wrap-content
		// width and height, so the four sit side by side at their own sizes.
		bottomBar2.addView(barItemOne);
		bottomBar2.addView(barItemTwo);
		bottomBar2.addView(barItemThree);
		bottomBar2.addView(barItemFour);
		accountPage.addView(bottomBar2);

		countLabel = new TextView(getContext());
		countLabel.setTextColor(Color.BLACK);
		accountPage.addView(countLabel);
		// Added second, so the flipper must advance from its first child before this page can be
		// seen.
		flipper.addView(accountPage);
	}

	// Builds a hidden bar along the parent's bottom edge: two weighted views split by an image.
	private void buildBottomBar() {
		RelativeLayout.LayoutParams bParams = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Pins the bar to the bottom edge of this container.
		bParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

		bottomBar = new LinearLayout(getContext());
		bottomBar.setLayoutParams(bParams);
		bottomBar.setOrientation(LinearLayout.HORIZONTAL);
		// View.setBackground exists only from API 16 (Jelly Bean), so older devices take the
		// setBackgroundDrawable path. Both branches build the BitmapDrawable with this view's
		// Resources, so the bitmap is scaled for the screen density in the same way.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			new EncodedPngTwo();
			bottomBar.setBackground(new BitmapDrawable(getResources(), 
				BitmapCodec.decodeBase64Bitmap("iVBORw0KGgoAAAANSUhEUgAAAtAAAABkCAIAAAAg8ZCBAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6OEM0MEVCQkNEOTA0MTFFNEIzQUFCMENGMEQxMDAxQ0QiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6OEM0MEVCQkREOTA0MTFFNEIzQUFCMENGMEQxMDAxQ0QiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDo4QzQwRUJCQUQ5MDQxMUU0QjNBQUIwQ0YwRDEwMDFDRCIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDo4QzQwRUJCQkQ5MDQxMUU0QjNBQUIwQ0YwRDEwMDFDRCIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PkBjczsAAAF+SURBVHja7NYxDQBACMDA5x3iihnFeCBhu5PQqVHZDwDg0pcAADAcAIDhAAAwHACA4QAADAcAgOEAAAwHAIDhAAAMBwBgOAAADAcAYDgAAMMBAGA4AADDAQBgOAAAwwEAGA4AAMMBABgOAMBwAAAYDgDAcAAAGA4AwHAAAIYDAMBwAACGAwAwHAAAhgMAMBwAAIYDADAcAIDhAAAwHACA4QAADAcAgOEAAAwHAIDhAAAMBwBgOAAADAcAYDgAAMMBAGA4AADDAQBgOAAAwwEAGA4AAMMBABgOAMBwAAAYDgDAcAAAGA4AwHAAAIYDAMBwAACGAwAwHAAAhgMAMBwAAIYDADAcAIDhAAAwHACA4QAADAcAgOEAAAwHAIDhAAAMBwBgOAAADAcAYDgAAMMBAGA4AADDAQBgOAAAwwEAGA4AAMMBABgOAMBwAAAYDgDAcAAAGA4AwHAAAIYDAMBwAACGAwAwHAAAhgMAMBwAAIYDADAcAIDhAADYGgEGAFgGAjODaKelAAAAAElFTkSuQmCC")));
		} else {
			new EncodedPngTwo();
			bottomBar.setBackgroundDrawable(new BitmapDrawable(getResources(), 
				BitmapCodec.decodeBase64Bitmap("iVBORw0KGgoAAAANSUhEUgAAAtAAAABkCAIAAAAg8ZCBAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6OEM0MEVCQkNEOTA0MTFFNEIzQUFCMENGMEQxMDAxQ0QiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6OEM0MEVCQkREOTA0MTFFNEIzQUFCMENGMEQxMDAxQ0QiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDo4QzQwRUJCQUQ5MDQxMUU0QjNBQUIwQ0YwRDEwMDFDRCIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDo4QzQwRUJCQkQ5MDQxMUU0QjNBQUIwQ0YwRDEwMDFDRCIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PkBjczsAAAF+SURBVHja7NYxDQBACMDA5x3iihnFeCBhu5PQqVHZDwDg0pcAADAcAIDhAAAwHACA4QAADAcAgOEAAAwHAIDhAAAMBwBgOAAADAcAYDgAAMMBAGA4AADDAQBgOAAAwwEAGA4AAMMBABgOAMBwAAAYDgDAcAAAGA4AwHAAAIYDAMBwAACGAwAwHAAAhgMAMBwAAIYDADAcAIDhAAAwHACA4QAADAcAgOEAAAwHAIDhAAAMBwBgOAAADAcAYDgAAMMBAGA4AADDAQBgOAAAwwEAGA4AAMMBABgOAMBwAAAYDgDAcAAAGA4AwHAAAIYDAMBwAACGAwAwHAAAhgMAMBwAAIYDADAcAIDhAAAwHACA4QAADAcAgOEAAAwHAIDhAAAMBwBgOAAADAcAYDgAAMMBAGA4AADDAQBgOAAAwwEAGA4AAMMBABgOAMBwAAAYDgDAcAAAGA4AwHAAAIYDAMBwAACGAwAwHAAAhgMAMBwAAIYDADAcAIDhAADYGgEGAFgGAjODaKelAAAAAElFTkSuQmCC")));
		}
		// GONE rather than INVISIBLE: the bar takes no space and is not drawn until its visibility
		// is changed.
		bottomBar.setVisibility(View.GONE);

		// Width 0 with weight 1 lets the two side views split whatever space the divider leaves.
		// On a 400 px bar with a 10 px divider, each side gets 195 px.
		LinearLayout.LayoutParams grayParams = new LinearLayout.LayoutParams(
			0, LinearLayout.LayoutParams.MATCH_PARENT);
		grayParams.weight = 1;

		adLoader = new PressableImageView(getContext());
        // Ids 131090 and 131091 tell the two halves apart from each other and from the ids on the
        // page rows.
        adLoader.setId(131090);
		adLoader.setLayoutParams(grayParams);
		bottomBar.addView(adLoader);

		closeIcon = new ImageView(getContext());
		// Wrap-content width keeps the divider as wide as its image, and match-parent height
		// stretches it to the bar's height.
		closeIcon.setLayoutParams(new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
		new PngImageOne2();
		closeIcon.setImageBitmap(BitmapCodec.decodeBase64Bitmap("iVBORw0KGgoAAAANSUhEUgAAAAIAAABuCAIAAACC4lVSAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6NEVDODk4REREOTAyMTFFNEFERDA5QzBFQkM4OUQwRTMiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6NEVDODk4REVEOTAyMTFFNEFERDA5QzBFQkM4OUQwRTMiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDo0RUM4OThEQkQ5MDIxMUU0QUREMDlDMEVCQzg5RDBFMyIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDo0RUM4OThEQ0Q5MDIxMUU0QUREMDlDMEVCQzg5RDBFMyIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PufFN4AAAAAbSURBVHjaYr579+67U1+ZGMBglBqlRhoFEGAAGNMGIqBM6tYAAAAASUVORK5CYII="));
		// Added between the two weighted views, so it sits in the middle of the bar.
		bottomBar.addView(closeIcon);

		adRequest = new PressStateImageView(getContext());
        adRequest.setId(131091);
		// Reuses grayParams, the same object adLoader holds, so changing one side's params changes
		// both sides.
		adRequest.setLayoutParams(grayParams);
		bottomBar.addView(adRequest);

		// The bar joins this container as its second child, after the flipper.
		addView(bottomBar);
	}
}
