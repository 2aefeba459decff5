/*
 * Builds a list row from an ItemModel: a left image, a title to its right and a second image
 * pinned to the right edge, all vertically centred. setItem stores the model and then creates the
 * children. While the row is pressed, the left image shows pressedImage, and it returns to
 * normalImage on release or cancel.
 */
package app.pressimage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.codec.ScreenMetrics;
import app.codec.ThemeColors;
import app.datepicker.ItemModel;

/** 便于复用的图标加标题列表项 */
public class ListItemView extends RelativeLayout {

	/** 图标视图标识 */
	private final int imageId = 200;

	/** 标题视图标识 */
	private final int titleId = 201;

	/** 包含的对像模型 */
	private ItemModel item = new ItemModel();

	/** 图标视图 */
	private ImageView imageView = null;

	/** 标题视图 */
	public TextView titleView = null;

	/** 图标视图 */
	private ImageView iconView;

	/** @param context 上下文 */
	public ListItemView(Context context) {
		super(context);
	}

	/** @param item The item to set. */
	public void setItem(ItemModel item) {
		this.item = item;
		buildLayout();
	}

	/** 绘制布局 */
	private void buildLayout() {
		// 外层布局参数（未应用）
		LinearLayout.LayoutParams parentLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenMetrics.dpToPx(50));
		parentLp.setMargins(ScreenMetrics.dpToPx(0), ScreenMetrics.dpToPx(10), ScreenMetrics.dpToPx(0), ScreenMetrics.dpToPx(0));

		// 图标
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The image is vertically centred with a 30 dp gap from the left edge and keeps its
		// bitmap's own size.
		lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		lp.setMargins(ScreenMetrics.dpToPx(30), ScreenMetrics.dpToPx(0), ScreenMetrics.dpToPx(0), ScreenMetrics.dpToPx(0));
		imageView = new ImageView(getContext());
		// The fixed id 200 lets the title's RIGHT_OF rule find this view.
		imageView.setId(imageId);
		imageView.setLayoutParams(lp);
		imageView.setImageBitmap(item.normalImage);
		addView(imageView);

		// 标题
		RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleLp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		// Places the title just after the left image, 5 dp away; the rule resolves only because
		// imageId was set on that child.
		titleLp.addRule(RelativeLayout.RIGHT_OF, imageId);
		titleLp.setMargins(ScreenMetrics.dpToPx(5), ScreenMetrics.dpToPx(0), ScreenMetrics.dpToPx(0), ScreenMetrics.dpToPx(0));
		titleView = new TextView(getContext());
		titleView.setId(titleId);
		titleView.setLayoutParams(titleLp);
		titleView.setTextColor(ThemeColors.getDarkGray());
		titleView.setTextSize(ScreenMetrics.toFloat(13));
		titleView.setText(item.title);
		addView(titleView);

		// 图标
		RelativeLayout.LayoutParams iconLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		iconLp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		// Pinned to the right edge with a 10 dp inset; it needs no id because no rule points at
		// it.
		iconLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		iconLp.setMargins(ScreenMetrics.dpToPx(0), ScreenMetrics.dpToPx(0), ScreenMetrics.dpToPx(10), ScreenMetrics.dpToPx(0));
		iconView = new ImageView(getContext());
		iconView.setLayoutParams(iconLp);
		iconView.setImageBitmap(item.icon);
		addView(iconView);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// imageView is null until setItem has built the layout, so earlier touches only reach the
		// base class.
		if (imageView != null) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// The title and trailing icon stay fixed; only the left image swaps on DOWN, UP
				// and CANCEL.
				imageView.setImageBitmap(item.pressedImage);
			} else if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) {
				imageView.setImageBitmap(item.normalImage);
			}
		}
		// The base View's result decides whether the rest of the gesture reaches this method; UP
		// and CANCEL arrive here only when DOWN was consumed.
		return super.onTouchEvent(event);
	}

}
