/*
 * Builds a checkout screen entirely in code: a vertical stack of a title bar, an amount display
 * that absorbs spare height, a fixed spacer and a keypad row. All construction runs once, from the
 * constructor through init, which calls the three build methods in the same order the sections
 * appear on screen. The keypad row pairs a three-column table of twelve text keys with a
 * right-hand column of three image buttons, sized so both sides come out the same height. Widgets
 * other code may need (the amount text, every key and the three side buttons) sit in public
 * fields; the layout containers stay private. No listeners or amount arithmetic are set up in this
 * class; it only creates and arranges views.
 */
package app.receipt;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.codec.BitmapCodec;
import app.codec.ColorPalette;
import app.codec.DimenUtil;

import app.ui.ImageStateButton;
import app.ui.PressImageButton;
import app.ui.PressableImageButton;
import app.ui.TouchImageButton;

/**
 * A vertical LinearLayout whose children are added in a fixed order, so the order of addView calls
 * in init and the build methods is the top-to-bottom order on screen.
 */
public class CheckoutPanel extends LinearLayout {
    /**
     * Public so a holder of the panel can reach the title bar; it is the first child added, which
     * puts it at the top.
     */
    public TitleBarView titleBar = null;
    private FrameLayout amountPanel = null;
    private LinearLayout spacer = null;
    private LinearLayout keypadRow = null;
    /**
     * Displays the amount next to the currency sign; it starts as "0.00" and is limited to one
     * line, so long values cannot push the panel taller.
     */
    public TextView amountText = null;
    /**
     * Each key field is filled in by buildKeypad and stays null until the constructor has
     * returned.
     */
    public PressImageButton key0 = null;
    public PressImageButton key6 = null;
    public PressImageButton key1 = null;
    public PressImageButton key7 = null;
    public PressImageButton key2 = null;
    public PressImageButton key8 = null;
    public PressImageButton key3 = null;
    public PressImageButton key9 = null;
    public PressImageButton key4 = null;
    public PressImageButton doubleZeroKey = null;
    public PressImageButton key5 = null;
    public PressImageButton dotKey = null;
    /**
     * The three side buttons use three different button classes; each is assigned in buildKeypad
     * and placed in the right-hand column.
     */
    public ImageStateButton listView = null;
    public PressableImageButton summaryView = null;
    public TouchImageButton receiptView = null;
    
	/**
	 * Everything is built synchronously here, so every public field is non-null as soon as the
	 * constructor returns.
	 */
	public CheckoutPanel(Context context) {
		super(context);
		this.init();
	}

	/**
	 * Sets this panel's own size, colour and orientation before adding any children, then adds the
	 * sections in display order; swapping the build calls would reorder the screen.
	 */
	private void init() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// MATCH_PARENT in both directions makes the panel fill whatever parent it is placed in.
		this.setLayoutParams(params);
		this.setBackgroundColor(ColorPalette.lightGray());
		this.setOrientation(LinearLayout.VERTICAL);
		// The title bar is created here rather than in a build method, and is added before the
		// others so it sits at the top.
		this.titleBar = new TitleBarView(this.getContext());
		this.addView(this.titleBar);
		this.buildAmountPanel();
		this.buildSpacer();
		this.buildKeypad();
	}

	/**
	 * Builds the framed amount area: a label pinned to the top-left, and below it a horizontal row
	 * holding the currency sign and amountText, centred vertically and pushed to the right.
	 */
	private void buildAmountPanel() {
		LinearLayout.LayoutParams containerLayout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0);
		containerLayout.setMargins(
				DimenUtil.dipToPx(10),
				DimenUtil.dipToPx(10),
				DimenUtil.dipToPx(10),
				DimenUtil.dipToPx(10));
		// With a height of 0 and weight 1, this panel takes all vertical space left after the
		// title bar, the 30dp spacer and the keypad row; for example, if those three use 700px of
		// a 1200px-high panel, this area gets 500px minus its 10dp top and bottom margins.
		containerLayout.weight = 1.0f;
		this.amountPanel = new FrameLayout(this.getContext());
		this.amountPanel.setLayoutParams(containerLayout);
		// setBackground
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// setBackground exists only from API 16 (JELLY_BEAN), so newer devices use it and
			// older ones fall back to setBackgroundDrawable; both branches decode an embedded
			// image string into a bitmap for the background.
			this.amountPanel.setBackground(
			   new BitmapDrawable(this.getResources(), BitmapCodec.decodeBase64("iVBORw0KGgoAAAANSUhEUgAAAtAAAAGkCAIAAACXboWBAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6NERCM0FCOUJEREEzMTFFNDhDOTNCMEQwQUVDN0ZDQzEiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6NERCM0FCOUNEREEzMTFFNDhDOTNCMEQwQUVDN0ZDQzEiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDo0REIzQUI5OUREQTMxMUU0OEM5M0IwRDBBRUM3RkNDMSIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDo0REIzQUI5QUREQTMxMUU0OEM5M0IwRDBBRUM3RkNDMSIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/Pm6Qn80AAAXsSURBVHja7Na5AcAgDMDAONCx/3iM4ZInSzjV3QiqFHvviHgAAGqcc14VAIBqhgMAMBwAgOEAADAcAIDhAAAMBwCA4QAADAcAgOEAAAwHAGA4AAAMBwBgOAAAwwEAYDgAAMMBAGA4AADDAQAYDgAAwwEAGA4AwHAAABgOAMBwAAAYDgDAcAAAhgMAwHAAAIYDADAcAACGAwAwHAAAhgMAMBwAgOEAADAcAIDhAAAMBwCA4QAADAcAgOEAAAwHAGA4AAAMBwBgOAAAwwEAYDgAAMMBAGA4AADDAQAYDgAAwwEAGA4AwHAAABgOAMBwAAAYDgDAcAAAhgMAwHAAAIYDADAcAACGAwAwHAAAhgMAMBwAgOEAADAcAIDhAAAMBwCA4QAADAcAgOEAAAwHAGA4AAAMBwBgOAAAwwEAYDgAAMMBAGA4AADDAQAYDgAAwwEAGA4AwHAAABgOAMBwAAAYDgDAcAAAhgMAwHAAAIYDADAcAACGAwAwHAAAhgMAMBwAgOEAADAcAIDhAAAMBwCA4QAADAcAgOEAAAwHAGA4AAAMBwBgOAAAwwEAYDgAAMMBAGA4AADDAQAYDgAAwwEAGA4AwHAAABgOAMBwAAAYDgDAcAAAhgMAwHAAAIYDADAcEgAAhgMAMBwAAIYDADAcAIDhAAAwHACA4QAAMBwAgOEAAAwHAIDhAAAMBwBgOAAADAcAYDgAAAwHAGA4AADDAQBgOAAAwwEAGA4AAMMBABgOAADDAQAYDgDAcAAAGA4AwHAAAIYDAMBwAACGAwDAcAAAhgMAMBwAAIYDADAcAIDhAAAwHACA4QAAMBwAgOEAAAwHAIDhAAAMBwBgOAAADAcAYDgAAAwHAGA4AADDAQBgOAAAwwEAGA4AAMMBABgOAADDAQAYDgDAcAAAGA4AwHAAAIYDAMBwAACGAwDAcAAAhgMAMBwAAIYDADAcAIDhAAAwHACA4QAAMBwAgOEAAAwHAIDhAAAMBwBgOAAADAcAYDgAAAwHAGA4AADDAQBgOAAAwwEAGA4AAMMBABgOAADDAQAYDgDAcAAAGA4AwHAAAIYDAMBwAACGAwDAcAAAhgMAMBwAAIYDADAcAIDhAAAwHACA4QAAMBwAgOEAAAwHAIDhAAAMBwBgOAAADAcAYDgAAAwHAGA4AADDAQBgOAAAwwEAGA4AAMMBABgOAADDAQAYDgDAcAAAGA4AwHAAAIYDAMBwAACGAwDAcAAAhgMAMBwAAIYDADAcAACGAwAwHACA4QAAMBwAgOEAAAwHAIDhAAAMBwCA4QAADAcAYDgAAAwHAGA4AADDAQBgOAAAwwEAYDgAAMMBABgOAADDAQAYDgDAcAAAGA4AwHAAABgOAMBwAACGAwDAcAAAhgMAMBwAAIYDADAcAACGAwAwHACA4QAAMBwAgOEAAAwHAIDhAAAMBwCA4QAADAcAYDgAAAwHAGA4AADDAQBgOAAAwwEAYDgAAMMBABgOAADDAQAYDgDAcAAAGA4AwHAAABgOAMBwAACGAwDAcAAAhgMAMBwAAIYDADAcAACGAwAwHACA4QAAMBwAgOEAAAwHAIDhAAAMBwCA4QAADAcAYDgAAAwHAGA4AADDAQBgOAAAwwEAYDgAAMMBABgOAADDAQAYDgDAcAAAGA4AwHAAABgOAMBwAACGAwDAcAAAhgMAMBwAAIYDADAcAACGAwAwHACA4QAAMBwAgOEAAAwHAIDhAAAMBwCA4QAADAcAYDgAAAwHAGA4AADDAQBgOAAAwwEAYDgAAMMBABgOAADDAQAYDgDAcAAAGA4AwHAAABgOAMBwAACGAwDAcAAAhgMAMBwSAACGAwAwHAAAhgMAMBwAgOEAADAcAIDhAAAwHACA4QAADAcAgOEAAAwHAGA4AAAMBwBgOAAADAcAYDgAAMMBAGA4AADDAQAYDgAAwwEAGA4AAMMBABgOAMBwAAAYDgDAcAAAhgMAwHAAAIYDAMBwAAB/6Wut1poQAECRbzb6nHOMoQUAUCQzrwADAI3eFNR0ntjTAAAAAElFTkSuQmCC")));
		} else {
			// Pre-JELLY_BEAN path; setBackgroundDrawable is deprecated on later releases but is
			// the only available call on earlier ones.
			this.amountPanel.setBackgroundDrawable( 
			   new BitmapDrawable(this.getResources(), BitmapCodec.decodeBase64("iVBORw0KGgoAAAANSUhEUgAAAtAAAAGkCAIAAACXboWBAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6NERCM0FCOUJEREEzMTFFNDhDOTNCMEQwQUVDN0ZDQzEiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6NERCM0FCOUNEREEzMTFFNDhDOTNCMEQwQUVDN0ZDQzEiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDo0REIzQUI5OUREQTMxMUU0OEM5M0IwRDBBRUM3RkNDMSIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDo0REIzQUI5QUREQTMxMUU0OEM5M0IwRDBBRUM3RkNDMSIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/Pm6Qn80AAAXsSURBVHja7Na5AcAgDMDAONCx/3iM4ZInSzjV3QiqFHvviHgAAGqcc14VAIBqhgMAMBwAgOEAADAcAIDhAAAMBwCA4QAADAcAgOEAAAwHAGA4AAAMBwBgOAAAwwEAYDgAAMMBAGA4AADDAQAYDgAAwwEAGA4AwHAAABgOAMBwAAAYDgDAcAAAhgMAwHAAAIYDADAcAACGAwAwHAAAhgMAMBwAgOEAADAcAIDhAAAMBwCA4QAADAcAgOEAAAwHAGA4AAAMBwBgOAAAwwEAYDgAAMMBAGA4AADDAQAYDgAAwwEAGA4AwHAAABgOAMBwAAAYDgDAcAAAhgMAwHAAAIYDADAcAACGAwAwHAAAhgMAMBwAgOEAADAcAIDhAAAMBwCA4QAADAcAgOEAAAwHAGA4AAAMBwBgOAAAwwEAYDgAAMMBAGA4AADDAQAYDgAAwwEAGA4AwHAAABgOAMBwAAAYDgDAcAAAhgMAwHAAAIYDADAcAACGAwAwHAAAhgMAMBwAgOEAADAcAIDhAAAMBwCA4QAADAcAgOEAAAwHAGA4AAAMBwBgOAAAwwEAYDgAAMMBAGA4AADDAQAYDgAAwwEAGA4AwHAAABgOAMBwAAAYDgDAcAAAhgMAwHAAAIYDADAcEgAAhgMAMBwAAIYDADAcAIDhAAAwHACA4QAAMBwAgOEAAAwHAIDhAAAMBwBgOAAADAcAYDgAAAwHAGA4AADDAQBgOAAAwwEAGA4AAMMBABgOAADDAQAYDgDAcAAAGA4AwHAAAIYDAMBwAACGAwDAcAAAhgMAMBwAAIYDADAcAIDhAAAwHACA4QAAMBwAgOEAAAwHAIDhAAAMBwBgOAAADAcAYDgAAAwHAGA4AADDAQBgOAAAwwEAGA4AAMMBABgOAADDAQAYDgDAcAAAGA4AwHAAAIYDAMBwAACGAwDAcAAAhgMAMBwAAIYDADAcAIDhAAAwHACA4QAAMBwAgOEAAAwHAIDhAAAMBwBgOAAADAcAYDgAAAwHAGA4AADDAQBgOAAAwwEAGA4AAMMBABgOAADDAQAYDgDAcAAAGA4AwHAAAIYDAMBwAACGAwDAcAAAhgMAMBwAAIYDADAcAIDhAAAwHACA4QAAMBwAgOEAAAwHAIDhAAAMBwBgOAAADAcAYDgAAAwHAGA4AADDAQBgOAAAwwEAGA4AAMMBABgOAADDAQAYDgDAcAAAGA4AwHAAAIYDAMBwAACGAwDAcAAAhgMAMBwAAIYDADAcAACGAwAwHACA4QAAMBwAgOEAAAwHAIDhAAAMBwCA4QAADAcAYDgAAAwHAGA4AADDAQBgOAAAwwEAYDgAAMMBABgOAADDAQAYDgDAcAAAGA4AwHAAABgOAMBwAACGAwDAcAAAhgMAMBwAAIYDADAcAACGAwAwHACA4QAAMBwAgOEAAAwHAIDhAAAMBwCA4QAADAcAYDgAAAwHAGA4AADDAQBgOAAAwwEAYDgAAMMBABgOAADDAQAYDgDAcAAAGA4AwHAAABgOAMBwAACGAwDAcAAAhgMAMBwAAIYDADAcAACGAwAwHACA4QAAMBwAgOEAAAwHAIDhAAAMBwCA4QAADAcAYDgAAAwHAGA4AADDAQBgOAAAwwEAYDgAAMMBABgOAADDAQAYDgDAcAAAGA4AwHAAABgOAMBwAACGAwDAcAAAhgMAMBwAAIYDADAcAACGAwAwHACA4QAAMBwAgOEAAAwHAIDhAAAMBwCA4QAADAcAYDgAAAwHAGA4AADDAQBgOAAAwwEAYDgAAMMBABgOAADDAQAYDgDAcAAAGA4AwHAAABgOAMBwAACGAwDAcAAAhgMAMBwSAACGAwAwHAAAhgMAMBwAgOEAADAcAIDhAAAwHACA4QAADAcAgOEAAAwHAGA4AAAMBwBgOAAADAcAYDgAAMMBAGA4AADDAQAYDgAAwwEAGA4AAMMBABgOAMBwAAAYDgDAcAAAhgMAwHAAAIYDAMBwAAB/6Wut1poQAECRbzb6nHOMoQUAUCQzrwADAI3eFNR0ntjTAAAAAElFTkSuQmCC")));
		}
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, 
				FrameLayout.LayoutParams.WRAP_CONTENT);
		// A 20dp margin on the left and top only puts the label near the top-left corner of the
		// FrameLayout, clear of the panel's edge.
		layoutParams.setMargins(DimenUtil.dipToPx(20), DimenUtil.dipToPx(20),
				DimenUtil.dipToPx(0), DimenUtil.dipToPx(0));
	    // The label is a local variable rather than a field, so nothing outside this method can
	    // change its text later.
	    TextView amountLabel = new TextView(this.getContext());
	    amountLabel.setText("收款金额");
	    amountLabel.setTextColor(ColorPalette.mediumGray());
	    amountLabel.setTextSize(DimenUtil.pxToFloat(15));
	    amountLabel.setLayoutParams(layoutParams);
	    this.amountPanel.addView(amountLabel);
	    // Container to hold the amount
	    FrameLayout.LayoutParams containerLayoyt = new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
	    // In a FrameLayout, CENTER gravity on a full-width child centres it vertically, so the
	    // currency and amount row sits in the middle of the panel whatever height the weight gives
	    // it.
	    containerLayoyt.gravity = Gravity.CENTER;
	    LinearLayout amountContainer = new LinearLayout(this.getContext());
	    amountContainer.setLayoutParams(containerLayoyt);
	    amountContainer.setOrientation(LinearLayout.HORIZONTAL);
	    // RIGHT gravity on the container right-aligns its children, so the currency sign stays
	    // directly to the left of the number as the number grows.
	    amountContainer.setGravity(Gravity.RIGHT);
	    // Currency Text
	    LinearLayout.LayoutParams currencyLayoutParams = new LinearLayout.LayoutParams(
	    	LinearLayout.LayoutParams.WRAP_CONTENT, 
	    	LinearLayout.LayoutParams.WRAP_CONTENT);    
	    TextView currency = new TextView(this.getContext());
	    currency.setLayoutParams(currencyLayoutParams);
	    currency.setGravity(Gravity.RIGHT);
	    currency.setText("￥");
	    currency.setTextColor(Color.BLACK);
	    currency.setTextSize(DimenUtil.pxToFloat(36));
	    amountContainer.addView(currency);
	    // TextView to hold the amount number
	    LinearLayout.LayoutParams amountLayoutParams = new LinearLayout.LayoutParams(
	    	LinearLayout.LayoutParams.WRAP_CONTENT, 
	    	LinearLayout.LayoutParams.WRAP_CONTENT);
	    // A 14dp right margin keeps the last digit off the panel's right edge.
	    amountLayoutParams.setMargins(
	    	DimenUtil.dipToPx(0),
	    	DimenUtil.dipToPx(0),
	    	DimenUtil.dipToPx(14),
	    	DimenUtil.dipToPx(0));
	    // The amount text uses a larger size (48) than the currency sign (36), and both are
	    // converted through DimenUtil.pxToFloat before setTextSize.
	    this.amountText = new TextView(this.getContext());
	    this.amountText.setLayoutParams(amountLayoutParams);
	    this.amountText.setGravity(Gravity.RIGHT);
	    // The starting value shown before any input.
	    this.amountText.setText("0.00");
	    this.amountText.setTextColor(Color.BLACK);
	    this.amountText.setTextSize(DimenUtil.pxToFloat(48));
	    // setMaxLines(1) stops wrapping, so the display stays a single line even when the value
	    // gets long.
	    this.amountText.setMaxLines(1);
	    // Add amountText to amountContainer
	    amountContainer.addView(this.amountText);
	    // Add amountContainer to amountPanel
	    this.amountPanel.addView(amountContainer);
	    // The finished amount panel is added second, just below the title bar.
	    this.addView(this.amountPanel);
	}

	/**
	 * Adds an empty 30dp-high strip between the amount panel and the keypad; it is fixed in size,
	 * unlike the weighted amount panel above it.
	 */
	private void buildSpacer() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
	    	LinearLayout.LayoutParams.MATCH_PARENT,
	        DimenUtil.dipToPx(30));
        this.spacer = new LinearLayout(this.getContext());
        this.spacer.setLayoutParams(layoutParams);
        this.addView(this.spacer);
	}

	/**
	 * Builds the bottom row: a TableLayout of four rows of three keys on the left, and a vertical
	 * column of three image buttons on the right that takes the remaining width.
	 */
	private void buildKeypad() {
	    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
	    	LinearLayout.LayoutParams.MATCH_PARENT,
	    	LinearLayout.LayoutParams.WRAP_CONTENT);
	    // Only the bottom margin is set, leaving 15dp between the keypad and the bottom of the
	    // panel.
	    layoutParams.setMargins(
	    	DimenUtil.dipToPx(0),
	    	DimenUtil.dipToPx(0),
	    	DimenUtil.dipToPx(0),
	    	DimenUtil.dipToPx(15)
	    );
	    // A horizontal LinearLayout, so the keypad table and the side column are placed side by
	    // side.
	    this.keypadRow = new LinearLayout(this.getContext());
	    this.keypadRow.setLayoutParams(layoutParams);
	    this.keypadRow.setOrientation(LinearLayout.HORIZONTAL);
	    // Keypad
	    LinearLayout.LayoutParams containerLayoutParams = new LinearLayout.LayoutParams(
	    	LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    // The table is WRAP_CONTENT, so its width is three key columns: 3 × columnWidth plus 3 ×
	    // 10dp of key margins.
	    TableLayout keypad = new TableLayout(this.getContext());
	    keypad.setLayoutParams(containerLayoutParams);
	    keypad.setColumnShrinkable(3, true);
	    
        // Every key is a columnWidth square; one params object is shared by all twelve keys, so
        // editing it changes every key at once.
        TableRow.LayoutParams keyLayoutParams = new TableRow.LayoutParams(
        		DimenUtil.columnWidth(), DimenUtil.columnWidth());
        // 5dp on each side gives 10dp between neighbouring keys and makes each cell columnWidth
        // plus 10dp in each direction.
        keyLayoutParams.setMargins(
    		DimenUtil.dipToPx(5), DimenUtil.dipToPx(5), DimenUtil.dipToPx(5), DimenUtil.dipToPx(5));
        // Rows are filled left to right with explicit indices 0, 1, 2; because each row starts
        // empty, this gives the same result as appending.
        TableRow row1 = new TableRow(this.getContext());
        this.key1 = new PressImageButton(this.getContext());
        // Keys 1 to 9 get consecutive ids (528385 to 528393), so setId lets findViewById locate a
        // key by id; every key and side button has a different id.
        this.key1.setId(528385);
        this.key1.setLayoutParams(keyLayoutParams);
        this.key1.setText("1");
        this.key1.setTextSize(DimenUtil.pxToFloat(36));
        this.key1.setGravity(Gravity.CENTER);
        this.key1.setTextColor(ColorPalette.slateGray());
        row1.addView(this.key1, 0);        
        this.key2 = new PressImageButton(this.getContext());
        this.key2.setId(528386);
        this.key2.setLayoutParams(keyLayoutParams);
        this.key2.setText("2");
        this.key2.setTextSize(DimenUtil.pxToFloat(36));
        this.key2.setGravity(Gravity.CENTER);
        this.key2.setTextColor(ColorPalette.slateGray());
        row1.addView(this.key2, 1);
        this.key3 = new PressImageButton(this.getContext());
        this.key3.setId(528387);
        this.key3.setLayoutParams(keyLayoutParams);
        this.key3.setText("3");
        this.key3.setTextSize(DimenUtil.pxToFloat(36));
        this.key3.setGravity(Gravity.CENTER);
        this.key3.setTextColor(ColorPalette.slateGray());
        row1.addView(this.key3, 2);
        keypad.addView(row1);
        TableRow row2 = new TableRow(this.getContext());
        this.key4 = new PressImageButton(this.getContext());
        this.key4.setId(528388);
        this.key4.setLayoutParams(keyLayoutParams);
        this.key4.setText("4");
        this.key4.setTextSize(DimenUtil.pxToFloat(36));
        this.key4.setGravity(Gravity.CENTER);
        this.key4.setTextColor(ColorPalette.slateGray());
        row2.addView(this.key4, 0);
        this.key5 = new PressImageButton(this.getContext());
        this.key5.setId(528389);
        this.key5.setLayoutParams(keyLayoutParams);
        this.key5.setText("5");
        this.key5.setTextSize(DimenUtil.pxToFloat(36));
        this.key5.setGravity(Gravity.CENTER);
        this.key5.setTextColor(ColorPalette.slateGray());
        row2.addView(this.key5, 1);
        this.key6 = new PressImageButton(this.getContext());
        this.key6.setId(528390);
        this.key6.setLayoutParams(keyLayoutParams);
        this.key6.setText("6");
        this.key6.setTextSize(DimenUtil.pxToFloat(36));
        this.key6.setGravity(Gravity.CENTER);
        this.key6.setTextColor(ColorPalette.slateGray());
        row2.addView(this.key6, 2);
        keypad.addView(row2);
        TableRow row3 = new TableRow(this.getContext());
        this.key7 = new PressImageButton(this.getContext());
        this.key7.setId(528391);
        this.key7.setLayoutParams(keyLayoutParams);
        this.key7.setText("7");
        this.key7.setTextSize(DimenUtil.pxToFloat(36));
        this.key7.setGravity(Gravity.CENTER);
        this.key7.setTextColor(ColorPalette.slateGray());
        row3.addView(this.key7, 0);
        this.key8 = new PressImageButton(this.getContext());
        this.key8.setId(528392);
        this.key8.setLayoutParams(keyLayoutParams);
        this.key8.setText("8");
        this.key8.setTextSize(DimenUtil.pxToFloat(36));
        this.key8.setGravity(Gravity.CENTER);
        this.key8.setTextColor(ColorPalette.slateGray());
        row3.addView(this.key8, 1);
        this.key9 = new PressImageButton(this.getContext());
        this.key9.setId(528393);
        this.key9.setLayoutParams(keyLayoutParams);
        this.key9.setText("9");
        this.key9.setTextSize(DimenUtil.pxToFloat(36));
        this.key9.setGravity(Gravity.CENTER);
        this.key9.setTextColor(ColorPalette.slateGray());
        row3.addView(this.key9, 2);
        keypad.addView(row3);
        TableRow row4 = new TableRow(this.getContext());
        // The bottom row runs 0, dot, 00 from left to right.
        this.key0 = new PressImageButton(this.getContext());
        // Key 0's id does not come directly after key 9's; it starts a separate group of ids with
        // doubleZeroKey and dotKey.
        this.key0.setId(528400);
        this.key0.setLayoutParams(keyLayoutParams);
        this.key0.setText("0");
        this.key0.setTextSize(DimenUtil.pxToFloat(36));
        this.key0.setGravity(Gravity.CENTER);
        this.key0.setTextColor(ColorPalette.slateGray());
        row4.addView(this.key0, 0);
        this.dotKey = new PressImageButton(this.getContext());
        // dotKey sits in the middle of the row but has the highest key id, 528402, one more than
        // doubleZeroKey, so ids do not follow screen order in this row.
        this.dotKey.setId(528402);
        this.dotKey.setLayoutParams(keyLayoutParams);
        this.dotKey.setText(".");
        this.dotKey.setTextSize(DimenUtil.pxToFloat(36));
        this.dotKey.setGravity(Gravity.CENTER);
        this.dotKey.setTextColor(ColorPalette.slateGray());
        row4.addView(this.dotKey, 1);
        this.doubleZeroKey = new PressImageButton(this.getContext());
        // Shares the text size, centring and colour of the single-digit keys; only its text "00"
        // and id differ.
        this.doubleZeroKey.setId(528401);
        this.doubleZeroKey.setLayoutParams(keyLayoutParams);
        this.doubleZeroKey.setText("00");
        this.doubleZeroKey.setTextSize(DimenUtil.pxToFloat(36));
        this.doubleZeroKey.setGravity(Gravity.CENTER);
        this.doubleZeroKey.setTextColor(ColorPalette.slateGray());
        row4.addView(this.doubleZeroKey, 2);
        keypad.addView(row4);
        // The table is added to keypadRow first, which places it on the left.
        keypadRow.addView(keypad);
        // Views
        LinearLayout.LayoutParams viewsLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        // A width of 0 with weight 1 gives the side column all horizontal space the table does not
        // use; for example, with a 1080px row and a 690px table the column is 390px wide before
        // its buttons' margins.
        viewsLayoutParams.weight = 1;
        LinearLayout views = new LinearLayout(this.getContext());
        views.setLayoutParams(viewsLayoutParams);
        views.setOrientation(LinearLayout.VERTICAL);

        // summary view
        LinearLayout.LayoutParams summaryViewLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, DimenUtil.columnWidth());
        // Each side button is columnWidth high with 5dp margins, matching one key cell, so the
        // summary and list buttons together line up with the first two keypad rows.
        summaryViewLayoutParams.setMargins(DimenUtil.dipToPx(5), DimenUtil.dipToPx(5), DimenUtil.dipToPx(5), DimenUtil.dipToPx(5));
        this.summaryView = new PressableImageButton(this.getContext());
        this.summaryView.setId(528403);
        this.summaryView.setLayoutParams(summaryViewLayoutParams);
        views.addView(this.summaryView);

        // list view
        this.listView = new ImageStateButton(getContext());
        // The list button reuses summaryViewLayoutParams, so both buttons always share the same
        // size and margins.
        this.listView.setId(528404);
        this.listView.setLayoutParams(summaryViewLayoutParams);
        views.addView(this.listView);

        // receipt view
        LinearLayout.LayoutParams receiptViewLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                DimenUtil.columnWidth() * 2 + DimenUtil.dipToPx(10));
        // The receipt button is 2 × columnWidth + 10dp high; with its 5dp top and bottom margins
        // it takes 2 × columnWidth + 20dp, the same as two key rows, so the side column (4 ×
        // columnWidth + 40dp) matches the four-row table, up to pixel rounding in dipToPx.
        receiptViewLayoutParams.setMargins(DimenUtil.dipToPx(5), DimenUtil.dipToPx(5), DimenUtil.dipToPx(5), DimenUtil.dipToPx(5));
        // Placed last, so it sits at the bottom of the side column beside the 7-8-9 and 0-dot-00
        // rows.
        this.receiptView = new TouchImageButton(this.getContext());
        this.receiptView.setId(528405);
        this.receiptView.setLayoutParams(receiptViewLayoutParams);
        views.addView(this.receiptView);

        // The side column is added after the table, which puts it on the right.
        keypadRow.addView(views);
	    // The keypad row is added last, so it is the bottom section, below the spacer.
	    this.addView(this.keypadRow);
	}
}
