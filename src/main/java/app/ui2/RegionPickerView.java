/*
 * Lays out a two-wheel picker, such as province and city, with no data logic of its own. A
 * full-screen FrameLayout holds one vertical column. A weighted empty area at the top pushes the
 * 45dp title bar, a one-pixel divider and a row of two equal wheels to the bottom. buildLayout
 * creates the column first, and buildTitleBar and buildWheels then append to it, so their call
 * order fixes the stacking. The buttons carry fixed ids and, like the wheels and containers, are
 * public so the caller wires up data and clicks.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.assets.SmallPngImage;
import app.codec.BitmapCodec;
import app.codec.DimenUtil;
import app.text.ColorPalette;
import app.widget.TextPressButton;
import app.wheel.WheelListView;

/**
 * 两级查询滚轮,<br>
 * 如查询省市
 */
public class RegionPickerView extends FrameLayout
{

	/**
	 * 关闭按钮id
	 */
	public static final int closeButtonId = 589825;

	/**
	 * 完成按钮id
	 */
	public static final int doneButtonId = 589826;

	/**
	 * Empty filler above the bar. Its zero-height, weight-1 params make it absorb all the height
	 * not used by the bar, divider and wheels.
	 */
	public LinearLayout listContainer = null;

	public RelativeLayout contentLayout = null;

	public LinearLayout rootColumn = null;

	/**
	 * 标题栏
	 */
	public RelativeLayout titleBar = null;

	/**
	 * 关闭按钮
	 */
	public TextPressButton closeButton = null;

	/**
	 * 确认按钮
	 */
	public TextPressButton doneButton = null;

	/**
	 * 提示标签
	 */
	private TextView hintLabel = null;

	/**
	 * 互动条+选择条之间的分隔线
	 */
	private View divider = null;

	/**
	 * 左边的滚轮(可作为省份)
	 */
	public WheelListView leftWheel = null;

	/**
	 * 右边的滚轮(可作为城市)
	 */
	public WheelListView rightWheel = null;

	/**
	 * 滚轮行容器
	 */
	public LinearLayout wheelRow;

	public RegionPickerView(Context context)
	{
		super(context);
		init();
	}

	private void init()
	{

		ViewGroup.LayoutParams ps = new ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.setLayoutParams(ps);

		buildLayout();
	}

	private void buildLayout()
	{

		rootColumn = new LinearLayout(getContext());
		rootColumn.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		rootColumn.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams ps2 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0);
		ps2.weight = 1;
		listContainer = new LinearLayout(getContext());
		listContainer.setLayoutParams(ps2);

		rootColumn.addView(listContainer);

		// Called after listContainer is added and before the divider, so the bar sits directly
		// beneath the filler. It relies on rootColumn already existing.
		buildTitleBar();
		divider = new View(getContext());
		// Height is 1 raw pixel, not dp, so the line stays one pixel thick at every screen
		// density.
		divider.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 1));
		// setBackground exists only from API 16 (JELLY_BEAN). Older devices use
		// setBackgroundDrawable with the same drawable decoded from a Base64 image.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			divider.setBackground(new BitmapDrawable(getResources(), BitmapCodec
					.decodeBase64Bitmap(new SmallPngImage().green0xFF)));
		} else
		{
			divider.setBackgroundDrawable(new BitmapDrawable(getResources(),
					BitmapCodec
							.decodeBase64Bitmap(new SmallPngImage().green0xFF)));
		}
		rootColumn.addView(divider);
		buildWheels();

		this.addView(rootColumn);
	}

	/**
	 * 构造滚轮
	 */
	private void buildWheels()
	{
		wheelRow = new LinearLayout(getContext());
		wheelRow.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		wheelRow.setBackgroundColor(Color.WHITE);
		wheelRow.setGravity(Gravity.CENTER_HORIZONTAL);

		// 共用参数ps0
		LinearLayout.LayoutParams ps0 = new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT);
		ps0.weight = 1;

		// 左滚轮
		this.leftWheel = new WheelListView(getContext());
		// Fixed ids let the two wheels be told apart by getId; 1024 * 20 is 20480 and 5 * 65536 +
		// 1 is 327681.
		leftWheel.setId(1024 * 20);
		leftWheel.setLayoutParams(ps0);
		wheelRow.addView(leftWheel);

		// 右滚轮
		this.rightWheel = new WheelListView(getContext());
		rightWheel.setId(5 * 65536 + 1);
		rightWheel.setLayoutParams(ps0);
		wheelRow.addView(rightWheel);

		rootColumn.addView(wheelRow);
	}

	private void buildTitleBar()
	{

		titleBar = new RelativeLayout(getContext());
		LinearLayout.LayoutParams ps = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DimenUtil.dipToPx(45));
		titleBar.setLayoutParams(ps);
		titleBar.setBackgroundColor(ColorPalette.PALE_GRAY);

		// text is reused for both button labels. textSize 13 only feeds the hint label's size
		// through DimenUtil.pxToFloat.
		String text = "";
		int textSize = 13;
		// 关闭按钮
		RelativeLayout.LayoutParams ps3 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ps3.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		ps3.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		// Both buttons get a 6dp right margin and 12dp horizontal padding, which makes each view
		// wider than its text.
		ps3.setMargins(0, 0, DimenUtil.dipToPx(6), 0);
		closeButton = new TextPressButton(getContext());
		closeButton.setId(closeButtonId);
		closeButton.setLayoutParams(ps3);
		closeButton.setPadding(DimenUtil.dipToPx(12), 0,
				DimenUtil.dipToPx(12), 0);
		text = "关  闭";
		closeButton.setText(text);
		titleBar.addView(closeButton);

		// 完成按钮
		RelativeLayout.LayoutParams ps4 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ps4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		ps4.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		ps4.setMargins(0, 0, DimenUtil.dipToPx(6), 0);
		doneButton = new TextPressButton(getContext());
		doneButton.setId(doneButtonId);
		doneButton.setLayoutParams(ps4);
		doneButton.setPadding(DimenUtil.dipToPx(12), 0,
				DimenUtil.dipToPx(12), 0);
		text = "完  成";
		doneButton.setText(text);
		titleBar.addView(doneButton);

		// 提示文字
		RelativeLayout.LayoutParams ps5 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ps5.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		hintLabel = new TextView(getContext());
		hintLabel.setLayoutParams(ps5);
		hintLabel.setText("请选择省市");
		hintLabel.setTextColor(Color.BLACK);
		hintLabel.setTextSize(DimenUtil.pxToFloat(textSize));
		// GONE, so the hint takes no space until a caller shows it; it is centered in the bar,
		// between the two buttons.
		hintLabel.setVisibility(View.GONE);

		titleBar.addView(hintLabel);

		rootColumn.addView(titleBar);
	}
}
