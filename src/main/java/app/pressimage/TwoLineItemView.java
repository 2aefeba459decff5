/*
 * Builds a white list row from a TwoLineItemModel: a 55 dp icon on the left and, to its right, a
 * vertical column with a title over a smaller grey subtitle. setItem clears the previous children
 * and rebuilds them from the new model, so one view can be reused for different items. While the
 * row is pressed, the icon shows pressedIcon and returns to normalIcon on release or cancel.
 * Before the first setItem there is no icon, and touches pass straight to the base class.
 */
package app.pressimage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.codec.ScreenMetrics;
import app.codec.ThemeColors;
import app.datepicker.TwoLineItemModel;

/** 左图标及右二行文本列表项 */
public class TwoLineItemView extends RelativeLayout {
	/** 包含的对像模型 */
	private TwoLineItemModel item = new TwoLineItemModel();

	/** 图标视图 */
	private ImageView iconView = null;

	/** 标题视图 */
	private TextView titleView = null;

	/** 副标题视图 */
	private TextView subtitleView = null;

	/** 图标视图标识 */
	private final int iconId = 100;

	/** 标题视图标识 */
	private final int titleId = 101;

	/** 副标题视图标识 */
	private final int subtitleId = 102;

	/** @param context 上下文 */
	public TwoLineItemView(Context context) {
		super(context);
	}

	/** @param item The item to set. */
	public void setItem(TwoLineItemModel item) {
		this.item = item;
		// Each call drops the views of the previous item and builds a new set of child views.
		removeAllViews();
		buildLayout();
	}

	/** 绘制布局 */
	private void buildLayout() {
		LinearLayout.LayoutParams parentLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		parentLp.setMargins(ScreenMetrics.dpToPx(0), ScreenMetrics.dpToPx(8), ScreenMetrics.dpToPx(0), ScreenMetrics.dpToPx(0));
		// The row sets its own LinearLayout params, so the 8 dp top margin that separates rows
		// takes effect when the parent is a LinearLayout.
		setLayoutParams(parentLp);
		setBackgroundColor(Color.WHITE);
		// 12 dp of padding above and below sets the row's height around the centred icon and text.
		setPadding(0, ScreenMetrics.dpToPx(12), 0, ScreenMetrics.dpToPx(12));

		// 图标
		RelativeLayout.LayoutParams iconLp = new RelativeLayout.LayoutParams(ScreenMetrics.dpToPx(55), ScreenMetrics.dpToPx(55));
		iconLp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		iconLp.setMargins(ScreenMetrics.dpToPx(30), ScreenMetrics.dpToPx(0), ScreenMetrics.dpToPx(0), ScreenMetrics.dpToPx(0));
		iconView = new ImageView(getContext());
		// Id 100 is the anchor for the titles column's RIGHT_OF rule.
		iconView.setId(iconId);
		iconView.setLayoutParams(iconLp);
		iconView.setImageBitmap(item.normalIcon);
		addView(iconView);

		// 标题与副标题
		RelativeLayout.LayoutParams titlesLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		titlesLp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		// The column starts 11 dp to the right of the icon and is centred vertically as a whole,
		// so the two lines stay together.
		titlesLp.addRule(RelativeLayout.RIGHT_OF, iconId);
		titlesLp.setMargins(ScreenMetrics.dpToPx(11), 0, ScreenMetrics.dpToPx(0), ScreenMetrics.dpToPx(0));
		LinearLayout titlesLayout = new LinearLayout(getContext());
		titlesLayout.setLayoutParams(titlesLp);
		titlesLayout.setOrientation(LinearLayout.VERTICAL);

		// 标题
		LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		titleView = new TextView(getContext());
		titleView.setId(titleId);
		titleView.setLayoutParams(titleLp);
		titleView.setTextColor(ThemeColors.getDarkGray());
		titleView.setTextSize(ScreenMetrics.toFloat(13));
		titleView.setText(item.title);
		titlesLayout.addView(titleView);

		// 副标题
		LinearLayout.LayoutParams subtitleLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// A 5 dp gap between the title and the subtitle.
		subtitleLp.topMargin = ScreenMetrics.dpToPx(5);
		subtitleView = new TextView(getContext());
		subtitleView.setId(subtitleId);
		subtitleView.setLayoutParams(subtitleLp);
		subtitleView.setText(item.subtitle);
		subtitleView.setTextColor(ThemeColors.getMidGray());
		subtitleView.setTextSize(ScreenMetrics.toFloat(11));
		titlesLayout.addView(subtitleView);
		// Only the column joins the row; the title and subtitle are its children.
		addView(titlesLayout);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (iconView != null) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// Only DOWN, UP and CANCEL swap the icon; other actions leave it as it is.
				iconView.setImageBitmap(item.pressedIcon);
			} else if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) {
				iconView.setImageBitmap(item.normalIcon);
			}
		}
		// UP and CANCEL reach this method only if the base View consumed DOWN, which it does when
		// the row is clickable.
		return super.onTouchEvent(event);
	}

}
