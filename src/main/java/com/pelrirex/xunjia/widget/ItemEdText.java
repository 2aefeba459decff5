/*
 * Inflates the item_edtext layout into itself and keeps its title TextView, EditText and
 * background LinearLayout. It then applies the Item styleable's title, title colour, hint,
 * background and title background. The views are looked up only outside edit mode, so in a layout
 * preview the fields stay null.
 */
package com.pelrirex.xunjia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;

public class ItemEdText extends LinearLayout {
	private Context mContext;
	private TextView tvTitle;
	private EditText etContent;
	private LinearLayout llBG;

	public ItemEdText(Context context) {
		this(context, null);

	}

	public ItemEdText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// Attaching with true makes this LinearLayout the parent, so findViewById in findViews
		// finds the inflated children.
		LayoutInflater.from(context).inflate(R.layout.item_edtext, this, true);
		if (isInEditMode()) {
			return;
		}
		findViews();
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.Item);
		String title = a.getString(R.styleable.Item_tv_item_title);
		// Without tv_item_color, the title uses the text_black colour resource.
		int title_color = a.getColor(R.styleable.Item_tv_item_color, context
				.getResources().getColor(R.color.text_black));
		String content_hint = a.getString(R.styleable.Item_content_hint);
		// 0 means no background was given, and setBG and setLeftBg then keep the layout's own
		// background.
		int content_bg = a.getResourceId(R.styleable.Item_content_bg, 0);
		
		setTitle(title);
		setTitleColor(title_color);
		setContentHint(content_hint);
		setBG(content_bg);
		setLeftBg(a.getResourceId(R.styleable.Item_content_left_bg, 0));
		a.recycle();

	}

	public EditText getEditText() {
		if (etContent != null) {
			return etContent;
		}
		return null;
	}

	public String getText() {
		return etContent.getText().toString();
	}

	public void setItemListener(View.OnClickListener listener) {
		llBG.setOnClickListener(listener);
	}

	public void setTitle(int res) {
		setTitle(mContext.getResources().getString(res));
	}

	/**
	 * A null or empty title keeps whatever text the layout set.
	 */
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
			etContent.setHint(content);
		}
	}

	/**
	 * A null or empty string leaves the field as it is, so this cannot clear it.
	 */
	public void setTextContent(String content) {
		if (!TextUtils.isEmpty(content)) {
			etContent.setText(content);
		}
	}

	public void setBG(int resource) {
		if (resource != 0) {

			// Padding is saved first because setting a background resource can replace it with the
			// drawable's padding, and it is put back afterwards.
			int pl = llBG.getPaddingLeft();
			int pr = llBG.getPaddingRight();
			int pt = llBG.getPaddingTop();
			int pb = llBG.getPaddingBottom();

			llBG.setBackgroundResource(resource);
			llBG.setPadding(pl, pt, pr, pb);
		}
	}

	public void setLeftBg(int resource) {
		if (resource != 0) {
			tvTitle.setBackgroundResource(resource);
		}
	}

	private void findViews() {
		tvTitle = (TextView) findViewById(R.id.tvEditTitle);
		etContent = (EditText) findViewById(R.id.etContent);
		llBG = (LinearLayout) findViewById(R.id.llBG);

	}
}
