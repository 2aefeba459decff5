/*
 * Builds a full-width horizontal bar holding one centered, transparent button whose text callers
 * set through the public actionButton field. All setup runs once from the constructor.
 */
package app.receipt;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;

import app.codec.ColorPalette;
import app.codec.DimenUtil;

public class ButtonBarView extends LinearLayout {

	public Button actionButton = null;
	
	public ButtonBarView(Context context){
		super(context);
		
		init();
	}
	
	private void init(){
		// AbsListView.LayoutParams suit a bar that is used as a row of a ListView or GridView.
		this.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		this.setOrientation(LinearLayout.HORIZONTAL);

		this.actionButton = new Button(getContext());
		this.actionButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		this.actionButton.setBackgroundColor(Color.TRANSPARENT);
		this.actionButton.setGravity(Gravity.CENTER);
		// The button takes no focus or clicks, so touches pass to the containing row or parent
		// instead of being consumed by the button.
		this.actionButton.setFocusable(false);
		this.actionButton.setClickable(false);
		this.actionButton.setFocusableInTouchMode(false);
		this.actionButton.setPadding(DimenUtil.dipToPx(0), DimenUtil.dipToPx(10), DimenUtil.dipToPx(0), DimenUtil.dipToPx(10));
		this.actionButton.setTextSize(DimenUtil.pxToFloat(15));
		this.actionButton.setTextColor(ColorPalette.gray136());
		this.addView(this.actionButton);
	}
}
