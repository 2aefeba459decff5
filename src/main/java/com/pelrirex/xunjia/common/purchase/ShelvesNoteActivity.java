/*
 * Shows a static notice page whose title, icon and body text are chosen by a note type passed in
 * the starting intent. onCreate binds the title bar and four views, then applyNoteType reads the
 * type and any optional texts from the extras and changes those views to match. showNoteText holds
 * the layout that three of the types share. If the type is missing or not recognised, no branch
 * runs and the page keeps its layout defaults.
 */
package com.pelrirex.xunjia.common.purchase;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.TitleBar;

/**
 * 必须要有com.cncn.xunjia.KEY_NOTE_TYPE，否则什么都不会显示。
 * 如果需要使用自定义的内容，传递com.cncn.xunjia.KEY_NOTE_CONTENT
 */
public class ShelvesNoteActivity extends Activity {
	private TitleBar titleBar;
	private LinearLayout midLayout;
	private LinearLayout bottomLayout;
	private TextView noteTitleView;
	private TextView noteContentView;

	/**
	 * The type is passed as a Serializable extra, so a caller puts one of these constants under
	 * the note-type key and applyNoteType compares it by identity.
	 */
	public enum NoteType {
		SHELVES,
		RESERVATION,
		SPECIALREMIND,
		CANCELCREDIT_LINE_ORDER,//取消额度专项订单
		REFUND,//申请退款
		TRAVEL
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.logD("ShelvesNoteActivity", "oncreate.");
		setContentView(R.layout.activity_shelves_note);
		titleBar = new TitleBar(this, new TitleBar.TitleBarListener() {

			@Override
			public void onBackClick() {
			}

		});
		midLayout = (LinearLayout) findViewById(R.id.llMid);
		bottomLayout = (LinearLayout) findViewById(R.id.llBottom);
		noteTitleView = (TextView) findViewById(R.id.tvNote);
		noteContentView = (TextView) findViewById(R.id.tvNoteContent);

		// This must run after the four findViewById calls above, because every branch writes to
		// those fields.
		applyNoteType();
	}

	/**
	 * Sets a fixed top title, hides the middle and bottom sections, and fills the tip heading with
	 * the icon and the given string resource as the body.
	 */
	private void showNoteText(int id) {
		titleBar.setTitle(getResources().getString(R.string.chongzhi_top));
		midLayout.setVisibility(View.GONE);
		bottomLayout.setVisibility(View.GONE);
		noteTitleView.setText(R.string.tip_title);
		Drawable d = getResources().getDrawable(R.drawable.shangjia_tips_icon);
		// setCompoundDrawables draws with the bounds already set on the drawable, so without this
		// the icon would have empty bounds and would not appear.
		d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
		noteTitleView.setCompoundDrawables(d, null, null, null);
		noteContentView.setText(id);
	}

	private void applyNoteType() {
		Intent i = getIntent();
		if (i == null) {
			return;
		}

		// A missing extra gives null, which matches no branch below, and an extra of some other
		// Serializable type throws ClassCastException here.
		NoteType type = (NoteType) i
				.getSerializableExtra("com.pelrirex.xunjia.KEY_NOTE_TYPE");

		// Only the SPECIALREMIND branch uses this text.
		String content = i.getStringExtra("com.pelrirex.xunjia.KEY_NOTE_CONTENT");

		if (NoteType.SHELVES == type) {
			// Only the title changes here, and the middle and bottom sections stay visible as laid
			// out.
			titleBar.setTitle(getResources().getString(R.string.shelves_title));

		} else if (NoteType.CANCELCREDIT_LINE_ORDER == type) {
			showNoteText(R.string.order_apply_cancel_credit_tip_content);
		} else if(NoteType.REFUND == type){
			showNoteText(R.string.order_apply_refund_tip_content);
		}else if(NoteType.TRAVEL == type){
			showNoteText(R.string.order_detail_travel_tip);
		}else if (NoteType.RESERVATION == type) {
			// Repeats the steps of showNoteText but with its own title and body string.
			titleBar.setTitle(getResources().getString(R.string.yuding_shuoming));
			
			midLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
			noteTitleView.setText(R.string.tip_title);
			Drawable d = getResources().getDrawable(
					R.drawable.shangjia_tips_icon);
			d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
			noteTitleView.setCompoundDrawables(d, null, null, null);
			noteContentView.setText(R.string.yuding_shuoming_content);
		} else if ( NoteType.SPECIALREMIND == type) {
			// Each text the caller supplies falls back to the special_remind string when it is
			// missing or empty.
			String topTitle = i.getStringExtra("com.pelrirex.xunjia.KEY_NOTE_TOP_TITLE");
			if(TextUtils.isEmpty(topTitle)){
				titleBar.setTitle(getResources().getString(R.string.special_remind));
			}else{
				titleBar.setTitle(topTitle);
			}
			
			midLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
			String title = i.getStringExtra("com.pelrirex.xunjia.KEY_NOTE_TITLE");
			if(TextUtils.isEmpty(title)){
				noteTitleView.setText(R.string.special_remind);
			}else{
				noteTitleView.setText(title);
			}
			// With no content, no icon is added and the body text is left unchanged.
			if (!TextUtils.isEmpty(content)) {
				Drawable d = getResources().getDrawable(R.drawable.shangjia_tips_icon);
				d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
				noteTitleView.setCompoundDrawables(d, null, null, null);
				noteContentView.setText(content);
			}
		} 
	}
	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onPageStart(this, "ShelvesNoteActivity");
		AppUtils.logD("ShelvesNoteActivity", "onResume.");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPageEnd(this, "ShelvesNoteActivity");
		AppUtils.logD("ShelvesNoteActivity", "onPause.");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppUtils.logD("ShelvesNoteActivity", "onDestroy.");
	}
}
