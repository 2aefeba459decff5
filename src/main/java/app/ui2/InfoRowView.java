/*
 * Builds one fixed list row: a white, full-width RelativeLayout with a title at top left, a
 * subtitle just under it, and a value text and an icon both pinned to the right edge and centered
 * vertically. The value's 40dp right margin, against the icon's 20dp, keeps the value clear of the
 * icon. All children are created once in the constructor and exposed as public fields, so callers
 * fill in their text after construction.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.codec.BitmapCodec;
import app.codec.ColorPalette;
import app.codec.DimenUtil;
import app.images.IconResource;

/***
 * 信息呈现行视图
 */
public class InfoRowView extends RelativeLayout {

	public InfoRowView(Context context) {
		super(context);
		this.init();
	}

	public TextView titleView = null;
	public TextView subtitleView = null; 
	public TextView valueView = null; 
	public TextView iconView = null; 
	
	/**
	 * Fixed ids let the subtitle's BELOW rule find the title; init reads them during construction,
	 * so changing these fields afterward moves no view.
	 */
	public int titleViewId = 99901;
	public int subtitleViewId =  99902;
	public int valueViewId = 99903;
	
	private void init() {

		LayoutParams controlLayoutParams = null;
		// AbsListView params let a list adapter return the row directly; it spans the list width
		// and grows to fit its text.
		this.setLayoutParams(new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		this.setBackgroundColor(Color.WHITE);

		// Each child gets a fresh params object, because margins and addRule calls on a shared one
		// would carry over to the next view.
		controlLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,	LayoutParams.WRAP_CONTENT);
		controlLayoutParams.setMargins(DimenUtil.dipToPx(20),
				DimenUtil.dipToPx(3), 0, 0);
		titleView = new TextView(this.getContext());
		titleView.setId(titleViewId);
		titleView.setLayoutParams(controlLayoutParams);
		
		titleView.setTextColor(ColorPalette.charcoalGray());
		titleView.setTextSize(DimenUtil.pxToFloat(15));
		this.addView(this.titleView);

		// 位于标题下方
		controlLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,	LayoutParams.WRAP_CONTENT);
		controlLayoutParams.setMargins(DimenUtil.dipToPx(20),
				DimenUtil.dipToPx(3), 0, 0);
		controlLayoutParams.addRule(RelativeLayout.BELOW,
				titleViewId);
		subtitleView = new TextView(this.getContext());
		subtitleView.setId(subtitleViewId);
		subtitleView.setLayoutParams(controlLayoutParams);
		
		subtitleView.setTextColor(ColorPalette.charcoalGray());
		subtitleView.setTextSize(DimenUtil.pxToFloat(15));
		this.addView(this.subtitleView);

		// 右侧垂直居中
		controlLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		controlLayoutParams.setMargins(DimenUtil.dipToPx(10),
				DimenUtil.dipToPx(3), DimenUtil.dipToPx(40), 0);

		controlLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		controlLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		valueView = new TextView(this.getContext());
		valueView.setId(valueViewId);
		valueView.setLayoutParams(controlLayoutParams);

		valueView.setTextColor(ColorPalette.charcoalGray());
		valueView.setTextSize(DimenUtil.pxToFloat(15));
		this.addView(this.valueView);

		// 右侧图标
		controlLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		controlLayoutParams.rightMargin = DimenUtil.dipToPx(20);

		controlLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		controlLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);		
		this.iconView = new TextView(this.getContext());
		this.iconView.setLayoutParams(controlLayoutParams);
		
		
		// setBackground exists only from API 16; older devices get the same bitmap, decoded from
		// the Base64 text in IconResource, through setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= 16){
			this.iconView.setBackground(new BitmapDrawable(this.getResources(),
				BitmapCodec.decodeBase64Bitmap(new IconResource().iconBase64)));
		}else{
			this.iconView.setBackgroundDrawable(new BitmapDrawable(this.getResources(),
					BitmapCodec.decodeBase64Bitmap(new IconResource().iconBase64)));		
		}
		this.addView(this.iconView);

		return;
	}
}
