/*
 * Inflates the item_text layout into itself and shows a title, a content TextView, an arrow icon
 * and a clickable background, set up from the Item styleable. Outside edit mode, findViews fills
 * the fields before init applies the title, colour, hint, arrow visibility and background; in a
 * preview they stay null. setSelectable ties the arrow's visibility to whether the row and its
 * background accept clicks.
 */
package com.pelrirex.xunjia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;

public class ItemText extends LinearLayout{
	private ImageView iv;
	private TextView tvTitle,tvContent;
	private LinearLayout llBG;
	/**
	 * init overwrites this with the content_hint attribute, which leaves it null when that
	 * attribute is absent.
	 */
	String content_hint = "";

	public ItemText(Context context) {
		this(context, null);

	}

	public ItemText(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.item_text, this, true);
		if (isInEditMode()) {
			return;
		}
		findViews();
		init(context, attrs);
	}
	public View getView(int id) {
		return findViewById(id);
	}
	public TextView getTextViewTitle(){
		return tvTitle;
	}
	public TextView getTextViewContent(){
		return tvContent;
	}

	private void init(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Item);
		String title = a.getString(R.styleable.Item_tv_item_title);
		// Without tv_item_color, the title uses the group_color_1 colour resource.
		int title_color = a.getColor(R.styleable.Item_tv_item_color,
				context.getResources().getColor(R.color.group_color_1));
		content_hint = a.getString(R.styleable.Item_content_hint);
		// The arrow shows unless showArrow is set to false.
		boolean showArrow = a.getBoolean(R.styleable.Item_showArrow, true);
		int content_bg = a.getResourceId(R.styleable.Item_content_bg, 0);
		setTitle(title);
		setTitleColor(title_color);
		setContentHint(content_hint);
		showArrow(showArrow);
		setBG(content_bg);
		a.recycle();
	}

	public void showArrow(boolean show) {
		if (show) {
			iv.setVisibility(View.VISIBLE);
		} else {
			// GONE frees the arrow's space in the row.
			iv.setVisibility(View.GONE);
		}
	}

	/** A row that cannot be chosen shows no arrow and takes no clicks. */
	public void setSelectable(boolean selectable) {
		showArrow(selectable);
		setEnabled(selectable);
		llBG.setEnabled(selectable);
	}

	/**
	 * Clicks go to the background layout, which setSelectable enables or disables.
	 */
	public void setItemListener(OnClickListener listener) {
		llBG.setOnClickListener(listener);
	}


	public void setTitle(String title) {
		if (!TextUtils.isEmpty(title)) {
			tvTitle.setText(title);
		}
	}

	public void setTitleColor(int color) {
		tvTitle.setTextColor(color);
	}

	public void setContentHint(String content) {
		if (!TextUtils.isEmpty(content)) {
			tvContent.setHint(content);
		}
	}
	
	/**
	 * Returns an empty string when the views were never looked up, as in edit mode.
	 */
	public String getContent(){
		if(tvContent!=null){
			return tvContent.getText().toString();
		}
		else
			return "";
	}

	/**
	 * Unlike setTitle, a null or empty value clears the text, so the hint shows again.
	 */
	public void setContent(String content) {
		if (!TextUtils.isEmpty(content)) {
			tvContent.setText(content);
		} else {
			tvContent.setText("");
		}
	}

	public void setBG(int resource) {
		if (resource != 0) {

			// Padding is read before the background changes and restored through setBGPadding,
			// because a new background resource can replace it.
			int pl = llBG.getPaddingLeft();
			int pr = llBG.getPaddingRight();
			int pt = llBG.getPaddingTop();
			int pb = llBG.getPaddingBottom();

			llBG.setBackgroundResource(resource);
			setBGPadding(pl, pt, pr, pb);
		}
	}

	public void setBGPadding(int l, int t, int r, int b) {
		llBG.setPadding(l, t, r, b);
	}

	
	private void findViews() {
		iv = (ImageView) findViewById(R.id.iv);
		tvTitle = (TextView) findViewById(R.id.tvItemTitle);
		tvContent = (TextView) findViewById(R.id.tvContent);
		llBG = (LinearLayout) findViewById(R.id.llBG);

	}
	
	public void setIcon(int icon){
		iv.setImageResource(icon);
	}
}
