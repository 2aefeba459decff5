/*
 * Fills its parent with a light gray background and places a single TitleBar inside it, exposed
 * through the public content field so callers can reach it after construction.
 */
package app.info;

import android.content.Context;
import android.widget.RelativeLayout;

import app.codec.ThemeColors;

/**
 * 面板界面
 */

public class PanelView extends RelativeLayout {

	// 内容区域
	public TitleBar content = null;

	@SuppressWarnings("deprecation")
	public PanelView(Context context) {
		super(context);
		initViews();
		return;
	}
	
	/**
	 * 初始化视图
	 */
	protected void initViews() {
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		setLayoutParams(params);
		setBackgroundColor(ThemeColors.getLightGray());

		content = new TitleBar(getContext());
		addView(content);
	}
}
