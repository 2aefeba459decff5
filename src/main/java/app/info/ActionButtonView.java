/*
 * Builds a full-width row holding one transparent, centered Button that fills it, with its text
 * size and gray color taken from the shared metrics and theme helpers. The button is made
 * non-focusable and non-clickable, so touches and focus go to the row itself.
 */
package app.info;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;

import app.codec.ScreenMetrics;
import app.codec.ThemeColors;

/**
 * 
 * 动作按钮视图
 */

public class ActionButtonView extends LinearLayout {
	
	// 按钮
	public Button button = null;

	public ActionButtonView(Context context) {
		super(context);
		initViews();
	}
	
	/**
	 * 初始化视图
	 */
	private void initViews() {
		// AbsListView params let this view serve as a list row: its width fills the list, and its
		// height follows the button's 10dp top and bottom padding plus one line of text.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		setLayoutParams(params);
		setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams buttonParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		button = new Button(getContext());
		button.setLayoutParams(buttonParams);
		button.setBackgroundColor(Color.TRANSPARENT);
		button.setGravity(Gravity.CENTER);
		button.setFocusable(false);
		button.setClickable(false);
		button.setFocusableInTouchMode(false);
		button.setPadding(ScreenMetrics.dpToPx(0), ScreenMetrics.dpToPx(10), ScreenMetrics.dpToPx(0), ScreenMetrics.dpToPx(10));
		button.setTextSize(ScreenMetrics.toFloat(15));
		button.setTextColor(ThemeColors.getSilverGray());
		addView(button);
		return;
	}
}
