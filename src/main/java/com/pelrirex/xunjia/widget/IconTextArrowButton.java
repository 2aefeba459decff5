/*
 * Builds a horizontal row holding an icon, a main label, a weighted container for extra views and,
 * when the layout supplies one, a trailing arrow image. setupViews always creates the first three
 * children. Only when attributes are given does it read the IconTextArrowButton styleable to
 * change the icon, label, sub text, arrow and icon size. The sub text is a single-line TextView
 * kept as the container's first child. getSubTextView finds it by position and type, and
 * setSubText rebuilds the container when that child is missing.
 */
package com.pelrirex.xunjia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.util.Utils;

public class IconTextArrowButton extends LinearLayout {

	/**
	 * Default alignment for the sub-view container: centred vertically and pushed to the right
	 * end.
	 */
	private final static int DEF_GRAVITY = Gravity.CENTER_VERTICAL
			| Gravity.RIGHT;
	private TextView mTvText = null;
	private LinearLayout mLytSubViewContainer = null;
	private ImageView mIvIcon = null;
	/**
	 * Stays null unless the icon_arrow attribute supplies a drawable, so showArrow and hideArrow
	 * do nothing for rows built without one.
	 */
	private ImageView mIvArrow;

	public IconTextArrowButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOrientation(HORIZONTAL);
		this.setGravity(Gravity.CENTER_VERTICAL);
		this.setupViews(attrs);
	}

	/**
	 * With no attributes, setupViews stops after creating the app-logo icon, the "empty" label and
	 * the empty container.
	 */
	public IconTextArrowButton(Context context) {
		super(context);
		this.setOrientation(HORIZONTAL);
		this.setGravity(Gravity.CENTER_VERTICAL);
		this.isInEditMode();
		this.setupViews(null);
	}
	
	private void setupViews(AttributeSet attrs) {
		// set ImageView
		this.mIvIcon = new ImageView(this.getContext());
		this.mIvIcon.setImageResource(R.drawable.icon_app_logo);
		mIvIcon.setScaleType(ScaleType.CENTER_INSIDE);
		LinearLayout.LayoutParams paramsIcon = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		this.addView(this.mIvIcon, paramsIcon);

		// add TextView
		this.mTvText = new TextView(this.getContext());
		this.mTvText.setText("empty");
		this.mTvText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		// The 15dp left padding puts space between the label and the icon.
		int paddingLeft = Utils.dip2px(getContext(), 15);
		mTvText.setPadding(paddingLeft, 0, 0, 0);
		LinearLayout.LayoutParams paramsText = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		paramsText.gravity = Gravity.CENTER_VERTICAL;
		this.addView(this.mTvText, paramsText);

		// add SubTextView container
		this.mLytSubViewContainer = new LinearLayout(this.getContext());
		this.mLytSubViewContainer.setOrientation(HORIZONTAL);
		int spaceWidth = Utils.dip2px(this.getContext(), 15);
		// The container has no children yet, so getSubTextGravity returns DEF_GRAVITY, which
		// equals the argument, and the call returns without changing the container's gravity.
		this.setSubTextViewGravity(DEF_GRAVITY);
		// Zero width with weight 1 makes the container take all the width the icon, label and
		// arrow leave over.
		LinearLayout.LayoutParams paramsSubText = new LinearLayout.LayoutParams(
				0, LayoutParams.WRAP_CONTENT,
				1);
		paramsSubText.setMargins(spaceWidth, 0, spaceWidth, 0);
		this.addView(this.mLytSubViewContainer, paramsSubText);
		// Without attributes there is nothing to read, and the defaults set above stay.
		if (null == attrs) {
			return;
		}
		TypedArray a = this.getContext().obtainStyledAttributes(attrs,
				R.styleable.IconTextArrowButton);

		// -1 marks an absent attribute, in which case the logo image set above stays.
		int iconId = a.getResourceId(
				R.styleable.IconTextArrowButton_icon, -1);
		if (iconId != -1) {
			this.mIvIcon.setImageResource(iconId);
		}
		String rightText = a.getString(R.styleable.IconTextArrowButton_right_text);
		if (!TextUtils.isEmpty(rightText)) {
			this.mTvText.setText(rightText);
		}
		// getDimension has already converted the declared unit to pixels, so the size is applied
		// in px; -1 means the attribute is absent.
		float textSize = a.getDimension(
				R.styleable.IconTextArrowButton_right_text_size, -1);
		if (textSize != -1) {
			this.mTvText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
		int textColor = a.getColor(
				R.styleable.IconTextArrowButton_right_text_color, -1);
		// hasValue tells an absent attribute apart from opaque white, whose int value is -1.
		if (a.hasValue(R.styleable.IconTextArrowButton_right_text_color)) {
			this.mTvText.setTextColor(textColor);
		}

		// The arrow is added here, after the container, so it becomes the last and rightmost child
		// of the row.
		this.addSubText(a);
		this.addArrowIcon(a);

		// Without icon_size the icon becomes 1.8 times the label's pixel text size, read after any
		// right_text_size above; for example, a 20px label gives a 36px square icon.
		int iconSize = a.getDimensionPixelSize(
				R.styleable.IconTextArrowButton_icon_size, -1);
		if (iconSize < 0) {
			iconSize = (int) (this.mTvText.getTextSize() * 1.8f);
		}
		boolean hasIcon = a.getBoolean(
				R.styleable.IconTextArrowButton_iconVisible, true);
		if (hasIcon) {
			// The cast holds because the icon was added with LinearLayout params, and
			// updateViewLayout applies the new square size.
			LinearLayout.LayoutParams ivParam = (LayoutParams) this.mIvIcon.getLayoutParams();
			ivParam.width = iconSize;
			ivParam.height = iconSize;
			this.updateViewLayout(this.mIvIcon, ivParam);
			this.mIvIcon.setVisibility(VISIBLE);
		} else {
			this.mIvIcon.setVisibility(GONE);
		}

		// Every attribute, including those read by addSubText and addArrowIcon, must be read
		// before this recycle.
		a.recycle();
	}

	private void addSubText(TypedArray a) {
		String subText = a.getString(R.styleable.IconTextArrowButton_sub_text);
		// -1 is the "keep current" marker that setSubText checks, but it is also opaque white, so
		// a white colour only takes effect through the hasValue check below.
		int subTextColor = a.getColor(
				R.styleable.IconTextArrowButton_sub_text_color, -1);
		float subTextSize = a.getDimension(
				R.styleable.IconTextArrowButton_sub_text_size, -1);
		int subTextGravity = a.getInt(
				R.styleable.IconTextArrowButton_sub_text_gravity, DEF_GRAVITY);
		// When sub_text is absent or empty, no sub TextView is created and the other sub-text
		// attributes are ignored.
		if (!TextUtils.isEmpty(subText)) {
			this.setSubText(subText, subTextColor, subTextSize,
					subTextGravity);
			if (a.hasValue(R.styleable.IconTextArrowButton_sub_text_color)) {
				this.setSubTextColor(subTextColor);
			}
		}
	}

	private void addArrowIcon(TypedArray a) {
		Drawable icArrow = a.getDrawable(R.styleable.IconTextArrowButton_icon_arrow);
		if (null != icArrow) {
			if (null == this.mIvArrow) {
				this.mIvArrow = new ImageView(this.getContext());
			}
			this.mIvArrow.setImageDrawable(icArrow);
			this.mIvArrow.setPadding(0, 0, 0, 0);
			// The float is cast to int, so an absent width still compares as -1 and falls back to
			// 20dp.
			int iconW = (int) a.getDimension(
					R.styleable.IconTextArrowButton_icon_arrow_width, -1);
			if (iconW == -1) {
				iconW = Utils.dip2px(this.getContext(), 20);
			}
			LayoutParams paramsIconArrow = new LinearLayout.LayoutParams(
					iconW, LayoutParams.WRAP_CONTENT);
			this.addView(this.mIvArrow, paramsIconArrow);
		}
	}

	/**
	 * Every overload ends here, and the gravity applies to the whole container, so the last call
	 * decides how all its children align.
	 */
	public void addSubView(View view, LinearLayout.LayoutParams params,
			int gravity) {
		this.mLytSubViewContainer.addView(view, params);
		this.mLytSubViewContainer.setGravity(gravity);
	}

	public void addSubView(View view, LinearLayout.LayoutParams params) {
		this.addSubView(view, params, DEF_GRAVITY);
	}

	public void addSubView(View view, int gravity) {
		this.addSubView(view, this.getDefParams(), gravity);
	}

	public void addSubView(View view) {
		this.addSubView(view, DEF_GRAVITY);
	}

	/**
	 * Returns a new wrap-content params object on each call, so callers can change it without
	 * affecting other views.
	 */
	public LinearLayout.LayoutParams getDefParams() {
		return new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Reuses the container's first child when it is a TextView. Otherwise it removes everything in
	 * the container, including views from addSubView, and adds a new single-line TextView. -1 for
	 * colour or size keeps the current value.
	 */
	private void setSubText(CharSequence text, int color, float size,
			int gravity) {
		if (TextUtils.isEmpty(text)) {
			return;
		}
		TextView tvSubText = this.getSubTextView();
		if (tvSubText == null) {
			this.mLytSubViewContainer.removeAllViews();
			tvSubText = new TextView(this.getContext());
			tvSubText.setSingleLine();
			this.addSubView(tvSubText);
		}

		tvSubText.setText(text);
		this.setSubTextViewGravity(gravity);
		if (color != -1) {
			tvSubText.setTextColor(color);
		}
		if (size != -1) {
			// The size comes from getDimension in pixels, so it is applied in px like the main text.
			tvSubText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
		tvSubText.setVisibility(View.VISIBLE);
	}

	/**
	 * Keeps the alignment the existing sub TextView reports, or DEF_GRAVITY when there is none.
	 */
	public void setSubText(CharSequence text) {
		this.setSubText(text, -1, -1, this.getSubTextGravity());
	}

	public void setSubText(CharSequence text, int gravity) {
		this.setSubText(text, -1, -1, gravity);
	}

	/**
	 * Does nothing until setSubText has created the sub TextView.
	 */
	public void setSubTextColor(int color) {
		TextView tvSubText = this.getSubTextView();
		if (null != tvSubText) {
			tvSubText.setTextColor(color);
		}
	}

	/**
	 * Only the container's first child counts, so a TextView at any other index is never returned.
	 */
	public TextView getSubTextView() {
		if (this.mLytSubViewContainer.getChildCount() <= 0
				|| !(this.mLytSubViewContainer.getChildAt(0) instanceof TextView)) {
			return null;
		}
		return (TextView) this.mLytSubViewContainer.getChildAt(0);
	}

	/**
	 * Reads the gravity stored in the sub TextView's own LinearLayout params, not the container
	 * gravity that setSubTextViewGravity sets.
	 */
	public int getSubTextGravity() {
		TextView tvSubText = this.getSubTextView();
		if (tvSubText == null) {
			return DEF_GRAVITY;
		}

		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) tvSubText
				.getLayoutParams();

		return param.gravity;
	}

	/**
	 * Skips the update when the value equals what getSubTextGravity reports.
	 */
	public void setSubTextViewGravity(int gravity) {
		if (this.getSubTextGravity() == gravity) {
			return;
		}
		this.mLytSubViewContainer.setGravity(gravity);
	}

	public void setText(String text) {
		this.mTvText.setText(text);
	}

	public void setText(int strRes) {
		this.mTvText.setText(strRes);
	}

	public String getText() {
		return this.mTvText.getText().toString();
	}

	public void setIcon(int resId) {
		this.mIvIcon.setImageResource(resId);
		this.invalidate();
	}

	/**
	 * hideArrow uses INVISIBLE, so the arrow keeps its width and the label and container don't
	 * shift when it is shown again.
	 */
	public void showArrow() {
		if (null != this.mIvArrow && this.mIvArrow.getVisibility() != View.VISIBLE) {
			this.mIvArrow.setVisibility(View.VISIBLE);
		}
	}

	public void hideArrow() {
		if (null != this.mIvArrow && this.mIvArrow.getVisibility() != View.INVISIBLE) {
			this.mIvArrow.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Converts dp to whole pixels, rounding to the nearest: 15dp at density 1.5 gives 22.5 + 0.5 =
	 * 23px.
	 */
	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

}
