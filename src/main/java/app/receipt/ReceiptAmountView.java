/*
 * Builds a receipt-amount page from views added to this container, top to bottom: a title bar, a
 * white amount section with a caption and a green amount followed by a unit, a white details
 * section with a thin icon strip, a settlement notice and two label/value rows, and a list panel
 * that fills what is left. Vertical placement comes from RelativeLayout BELOW rules that refer to
 * the fixed ids held in the fields, so each id set on a section must match the id a later section
 * names. The constructor runs every builder once, and callers then fill the public value TextViews
 * and drive the list panel.
 */
package app.receipt;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.codec.BitmapCodec;
import app.codec.ColorPalette;
import app.codec.DimenUtil;
import app.codec.StringResources;
import app.images.DataBlockA;

public class ReceiptAmountView extends PageContainerView {

	/**
	 * Public so callers can configure the title bar after construction.
	 */
	public TitleBarView header = null;	
	private RelativeLayout detailsContainer = null;
	private LinearLayout amountContainer = null;
	private TextView accountLabel = null;
	private TextView hintText = null;
	private TextView settlementNotice = null;
	private TextView amountLabel = null;
	private TextView unitLabel = null;
	/**
	 * The public value views start empty here and are written by callers; their captions sit in
	 * the matching private label views.
	 */
	public TextView accountValue = null;
	public TextView hintValue = null;
	public TextView amountValue = null;
	/**
	 * These ids exist only so relative-layout rules can name siblings; changing one means changing
	 * every rule that refers to it.
	 */
	private final int detailsId = 500;
	private final int accountLabelId = 501;
	private final int accountValueId = 502;
	private final int hintTextId = 503;
	private final int hintValueId = 504;
	private final int amountContainerId = 505;
	private final int iconId = 506;
	private final int settlementNoticeId = 507;
	
	/**
	 * Filled by the list builder and placed below the details section, taking the remaining
	 * height.
	 */
	public StatusFlipper listPanel = null;
	

	public ReceiptAmountView(Context context) {
		super(context);
		init();
	}
	
	/**
	 * Children are added in this order, which also sets their drawing order; their vertical
	 * positions come from the BELOW rules, not from this order.
	 */
	private void init() {
		
		header = new TitleBarView(getContext()); 		
		addView(header);
		buildAmountSection();
		buildDetailsSection();
		buildListSection();
	}
	
	/**
	 * The section is 0x6e (110) dip tall, converted to pixels through DimenUtil.dipToPx, and spans
	 * the full width.
	 */
	private void buildAmountSection() {		
		RelativeLayout.LayoutParams params
		= new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, 
				DimenUtil.dipToPx(0x6e));
		// placed below the title bar
		params.addRule(RelativeLayout.BELOW, 0x00080003);
		amountContainer = new LinearLayout(getContext());
		amountContainer.setId(amountContainerId);
		amountContainer.setLayoutParams(params);
		amountContainer.setOrientation(LinearLayout.VERTICAL);
		amountContainer.setBackgroundColor(Color.WHITE);
		
		// A height of 0 with weight 1 makes the caption and the value row share the 110 dip
		// equally, 55 dip each. The same params object is given to both rows, so editing it
		// changes both.
		LinearLayout.LayoutParams iparams
		= new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,0x0);
		iparams.weight = 1;
		amountLabel = new TextView(getContext());

		
		amountLabel.setLayoutParams(iparams);
		amountLabel.setGravity(Gravity.CENTER_VERTICAL);
		// Only the caption is indented, by 0x1e (30) dip. The value row is centred instead.
		amountLabel.setPadding(DimenUtil.dipToPx(0x1e),0,0,0);
		amountLabel.setText("收款金额");
		amountLabel.setTextColor(ColorPalette.mediumGray());
		amountLabel.setTextSize(DimenUtil.pxToFloat(0xd));
		amountContainer.addView(amountLabel);

		LinearLayout layout = new LinearLayout(getContext());
		layout.setLayoutParams(iparams);
		layout.setGravity(Gravity.CENTER);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		amountValue = new TextView(getContext());
		amountValue.setLayoutParams(new LinearLayout.LayoutParams(
				 LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		amountValue.setId(0x00081016);
		amountValue.setTextColor(ColorPalette.green());
		// The amount is written by callers through the public field. The unit label next to it
		// wraps its content, so the pair stays centred as the amount grows.
		amountValue.setTextSize(DimenUtil.pxToFloat(0x00f));
		layout.addView(amountValue);


		unitLabel = new TextView(getContext());
		unitLabel.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		unitLabel.setText("元");
		layout.addView(unitLabel);
		
		amountContainer.addView(layout);	


		addView(amountContainer);
	}
	
	/**
	 * MATCH_PARENT height together with BELOW the details id (500) makes the panel fill from the
	 * bottom of the details section to the bottom of the container.
	 */
	private void buildListSection() {
		RelativeLayout.LayoutParams params
		= new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.BELOW, detailsId);

		listPanel = new StatusFlipper(getContext());
		listPanel.setLayoutParams(params);
		addView(listPanel);
	}
		
	/**
	 * The section wraps its content, with 10 dip of top padding and 5 dip of bottom padding. It
	 * sits below the amount section through id 505.
	 */
	private void buildDetailsSection() {
		RelativeLayout.LayoutParams params
		= new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		
		params.addRule(RelativeLayout.BELOW, amountContainerId);			
		detailsContainer = new RelativeLayout(getContext());
		detailsContainer.setId(detailsId);
		detailsContainer.setBackgroundColor(Color.WHITE);
		detailsContainer.setLayoutParams(params);
		detailsContainer.setPadding(DimenUtil.dipToPx(0x0),
				DimenUtil.dipToPx(0xa),
				DimenUtil.dipToPx(0x0),
				DimenUtil.dipToPx(0x5));
			
		// The icon height is a raw 1 pixel, not converted from dip, so it stays one pixel thick on
		// every density. Its width wraps to the drawable's intrinsic width, and it is centred
		// horizontally.
		RelativeLayout.LayoutParams iparams
		= new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				                          0x00000001);
		iparams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		ImageView icon = new ImageView(getContext());
		icon.setId(iconId);
		icon.setLayoutParams(iparams);
		// View.setBackground exists only from API 16 (Jelly Bean), so older releases use
		// setBackgroundDrawable. Both branches decode the same embedded image.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			Resources resources = getResources();
			new DataBlockA();
			Bitmap bitmap = BitmapCodec.decodeBase64Bitmap(
					"iVBORw0KGgoAAAANSUhEUgAAAoAAAAABCAIAAADB3IggAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6NTRENjI0QjhEOTBCMTFFNEFBNDZENEY1MTdFMkExODkiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6NTRENjI0QjlEOTBCMTFFNEFBNDZENEY1MTdFMkExODkiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDo1NEQ2MjRCNkQ5MEIxMUU0QUE0NkQ0RjUxN0UyQTE4OSIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDo1NEQ2MjRCN0Q5MEIxMUU0QUE0NkQ0RjUxN0UyQTE4OSIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PgkXGWwAAAAdSURBVHjaYvz44QPDKBgFo2AUjIJRMAroCwACDAAs7QLThqFAWAAAAABJRU5ErkJggg==");
			icon.setBackground(new BitmapDrawable(resources, bitmap));
		} else {
			Resources resources = getResources();
			new DataBlockA();
			Bitmap bitmap = BitmapCodec.decodeBase64Bitmap(
					"iVBORw0KGgoAAAANSUhEUgAAAoAAAAABCAIAAADB3IggAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6NTRENjI0QjhEOTBCMTFFNEFBNDZENEY1MTdFMkExODkiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6NTRENjI0QjlEOTBCMTFFNEFBNDZENEY1MTdFMkExODkiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDo1NEQ2MjRCNkQ5MEIxMUU0QUE0NkQ0RjUxN0UyQTE4OSIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDo1NEQ2MjRCN0Q5MEIxMUU0QUE0NkQ0RjUxN0UyQTE4OSIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PgkXGWwAAAAdSURBVHjaYvz44QPDKBgFo2AUjIJRMAroCwACDAAs7QLThqFAWAAAAABJRU5ErkJggg==");
			icon.setBackgroundDrawable(new BitmapDrawable(resources, bitmap));
		}
		detailsContainer.addView(icon);
		RelativeLayout.LayoutParams iiparams
        
		= new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				                                        LayoutParams.WRAP_CONTENT);
		// The notice hangs below the icon and is right-aligned, with a 15 dip top margin and a 20
		// dip right margin.
		iiparams.addRule(RelativeLayout.BELOW, iconId);
		iiparams.setMargins(0, DimenUtil.dipToPx(15),
				DimenUtil.dipToPx(20), 0);		
		iiparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		settlementNotice = new TextView(getContext());
		settlementNotice.setLayoutParams(iiparams);
		settlementNotice.setId(settlementNoticeId);
		settlementNotice.setText("你所收款项将结算至你的收款账户");
		settlementNotice.setTextColor(ColorPalette.mediumGray());
		settlementNotice.setTextSize(DimenUtil.pxToFloat(0xd));
		detailsContainer.addView(settlementNotice);
		RelativeLayout.LayoutParams lparams
		= new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				                                       LayoutParams.WRAP_CONTENT);
		// Each label/value view uses a 0x14 (20) dip left margin and a 0xe (14) dip top margin.
		// Giving each value the same top margin as its label keeps their tops aligned.
		lparams.setMargins(DimenUtil.dipToPx(0x14),DimenUtil.dipToPx(0xe),
				DimenUtil.dipToPx(0x0),DimenUtil.dipToPx(0x0));
		lparams.addRule(RelativeLayout.BELOW, settlementNoticeId);
		accountLabel = new TextView(getContext());
		accountLabel.setId(accountLabelId);
		accountLabel.setLayoutParams(lparams);
		// The caption text comes from StringResources rather than a literal, unlike the notice
		// above.
		accountLabel.setText(StringResources.getSettlementBankLabel());
		accountLabel.setTextColor(ColorPalette.mediumGray());
		accountLabel.setTextSize(DimenUtil.pxToFloat(0xd));
		detailsContainer.addView(accountLabel);
		
		RelativeLayout.LayoutParams aparams
		= new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				                                       LayoutParams.WRAP_CONTENT);
		aparams.setMargins(DimenUtil.dipToPx(0x14),DimenUtil.dipToPx(0xe),
				DimenUtil.dipToPx(0x0),DimenUtil.dipToPx(0x0));
		// The value shares the label's BELOW rule and sits RIGHT_OF it, so both are on the first
		// row. The 20 dip left margin separates the value from its label.
		aparams.addRule(RelativeLayout.BELOW, settlementNoticeId);
		aparams.addRule(RelativeLayout.RIGHT_OF, accountLabelId);
		accountValue = new TextView(getContext());
		accountValue.setId(accountValueId);
		accountValue.setTextColor(ColorPalette.darkGray());
		accountValue.setTextSize(DimenUtil.pxToFloat(0xd));
		accountValue.setLayoutParams(aparams);
		detailsContainer.addView(accountValue);


		RelativeLayout.LayoutParams hparams
		= new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				                                       LayoutParams.WRAP_CONTENT);
		hparams.setMargins(DimenUtil.dipToPx(0x14),DimenUtil.dipToPx(0xe),
				DimenUtil.dipToPx(0x0),DimenUtil.dipToPx(0x0));
		// The second row is anchored below the account label (501), one row down.
		hparams.addRule(RelativeLayout.BELOW, accountLabelId);
		hintText = new TextView(getContext());
		hintText.setId(hintTextId);
		hintText.setTextColor(ColorPalette.mediumGray());
		hintText.setTextSize(DimenUtil.pxToFloat(0xd));
		hintText.setText(StringResources.getSettlementAccountLabel());
		hintText.setLayoutParams(hparams);
		detailsContainer.addView(hintText);

		RelativeLayout.LayoutParams hhparams
		= new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				                                       LayoutParams.WRAP_CONTENT);
		hhparams.setMargins(DimenUtil.dipToPx(0x14),DimenUtil.dipToPx(0xe),
				DimenUtil.dipToPx(0x0),DimenUtil.dipToPx(0x0));
		// The hint value takes its vertical position from the account value above it and its
		// horizontal position from the hint caption.
		hhparams.addRule(RelativeLayout.BELOW, accountValueId);
		hhparams.addRule(RelativeLayout.RIGHT_OF, hintTextId);
		hintValue = new TextView(getContext());
		hintValue.setId(hintValueId);
		hintValue.setTextColor(ColorPalette.darkGray());
		hintValue.setTextSize(DimenUtil.pxToFloat(0xd));
		hintValue.setLayoutParams(hhparams);
		detailsContainer.addView(hintValue);
		// The section is added to the page only after all its children are attached, and its own
		// BELOW rule places it under the amount section.
		addView(detailsContainer);
	}	
}
