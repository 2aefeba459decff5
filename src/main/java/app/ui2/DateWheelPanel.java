/*
 * Builds a date chooser panel that has no selection logic of its own. A vertical LinearLayout
 * stacks a 45dp title bar above a 220dp white area split evenly among three wheels. The title bar
 * holds close and done buttons and a hidden date label. The buttons, label and wheels are public
 * fields, so the caller fills the wheels and handles all clicks.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.codec.DimenUtil;
import app.text.ColorPalette;
import app.widget.TextPressButton;
import app.widget.WheelView2;

/**
 * 时间转盘选择器
 */
public class DateWheelPanel extends LinearLayout
{
	private RelativeLayout titleBar = null;
	private RelativeLayout pickerContainer = null;

	/**
	 * 日期标签
	 */
	public TextView dateLabel = null;
	/**
	 * Fixed id given to the title bar view so it can be found or referenced by id.
	 */
	private int titleBarId = 5555555;

	/**
	 * 关闭按钮
	 */
	public TextPressButton closeButton = null;

	/**
	 * 确认按钮
	 */
	public TextPressButton doneButton = null;

	/**
	 * 左滚轮
	 */
	public WheelView2 wheelLeft = null;

	/**
	 * 中间滚轮
	 */
	public WheelView2 wheelMiddle = null;

	/**
	 * 右滚轮
	 */
	public WheelView2 wheelRight = null;

	public DateWheelPanel(Context context)
	{
		super(context);
		init();
	}

	private void init()
	{

		LayoutParams ps = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(ps);
		this.setGravity(Gravity.CENTER_HORIZONTAL);
		this.setOrientation(VERTICAL);

		// The title bar must be added first, because addView order sets the top-to-bottom order;
		// swapping these calls would put the wheels above the buttons.
		buildTitleBar();
		buildPicker();

	}

	private void buildPicker()
	{

		// Height is a fixed 220dp converted to pixels by DimenUtil; width follows the parent.
		RelativeLayout.LayoutParams ps = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DimenUtil.dipToPx(220));
		ps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		pickerContainer = new RelativeLayout(getContext());
		pickerContainer.setLayoutParams(ps);
		pickerContainer.setGravity(Gravity.CENTER);
		pickerContainer.setBackgroundColor(Color.WHITE);
		// 内嵌三个滚轮视图
		{
			// All three wheels share this one params object. Zero width with weight 1 gives each
			// wheel an equal share of the row, e.g. a 360px row gives 120px per wheel.
			LinearLayout.LayoutParams ps2 = new LinearLayout.LayoutParams(0,
					LayoutParams.MATCH_PARENT);
			ps2.weight = 1;

			LinearLayout listContainer = new LinearLayout(getContext());
			listContainer.setLayoutParams(new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			listContainer.setGravity(Gravity.CENTER);
			listContainer.setOrientation(LinearLayout.HORIZONTAL);

			wheelLeft = new WheelView2(getContext());
			wheelLeft.setLayoutParams(ps2);
			listContainer.addView(wheelLeft);

			wheelMiddle = new WheelView2(getContext());
			wheelMiddle.setLayoutParams(ps2);
			listContainer.addView(wheelMiddle);

			wheelRight = new WheelView2(getContext());
			wheelRight.setLayoutParams(ps2);
			listContainer.addView(wheelRight);

			pickerContainer.addView(listContainer);

			this.addView(pickerContainer);
		}

	}

	private void buildTitleBar()
	{

		titleBar = new RelativeLayout(getContext());
		titleBar.setId(titleBarId);
		LayoutParams ps = new LayoutParams(LayoutParams.MATCH_PARENT,
				DimenUtil.dipToPx(45));
		titleBar.setLayoutParams(ps);
		titleBar.setBackgroundColor(ColorPalette.PALE_GRAY);

		// 时间标签
		RelativeLayout.LayoutParams ps2 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		ps2.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

		dateLabel = new TextView(getContext());
		dateLabel.setLayoutParams(ps2);
		dateLabel.setGravity(Gravity.CENTER_HORIZONTAL);
		dateLabel.setText("日期");
		// INVISIBLE rather than GONE, so the label keeps its full-width slot and a caller only has
		// to call setVisibility to show it.
		dateLabel.setVisibility(View.INVISIBLE);
		dateLabel.setTextColor(Color.WHITE);
		titleBar.addView(dateLabel);

		// 关闭按钮
		RelativeLayout.LayoutParams ps3 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ps3.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		ps3.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		// Both buttons use the same 12dp left and 18dp right margins. The ALIGN_PARENT rules pin
		// close to the left edge and done to the right.
		ps3.rightMargin = DimenUtil.dipToPx(18);
		ps3.leftMargin = DimenUtil.dipToPx(12);
		closeButton = new TextPressButton(getContext());
		closeButton.setLayoutParams(ps3);
		closeButton.setText("关  闭");
		titleBar.addView(closeButton);

		// 完成按钮
		RelativeLayout.LayoutParams ps4 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ps4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		ps4.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		ps4.rightMargin = DimenUtil.dipToPx(18);
		ps4.leftMargin = DimenUtil.dipToPx(12);
		doneButton = new TextPressButton(getContext());
		doneButton.setLayoutParams(ps4);
		doneButton.setText("完  成");
		titleBar.addView(doneButton);

		this.addView(titleBar);
	}

}
