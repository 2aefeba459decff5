/*
 * Shows a note screen whose text depends on the NoteType passed in the launching intent. onCreate
 * inflates the layout, binds the title bar and four views, then calls showNoteByType, which reads
 * the type and an optional content extra. The CANCELCREDIT_LINE_ORDER, REFUND and TRAVEL types go
 * through showTip with a fixed string resource. RESERVATION repeats the same steps inline with its
 * own title and text. SPECIALREMIND takes its titles and body from extras, and SHELVES only sets
 * the title. onResume and onPause bracket analytics page tracking.
 */
package com.pelrirex.xunjia.purchase;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.util.Analytics;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.TitleBar;

public class ShelvesNoteActivity extends Activity{
	
	/**
	 * Sent as a Serializable extra under "com.pelrirex.xunjia.KEY_NOTE_TYPE" and compared by identity
	 * in showNoteByType.
	 */
	public enum NoteType {
		SHELVES, RESERVATION, SPECIALREMIND, CANCELCREDIT_LINE_ORDER,REFUND,TRAVEL
	}
	
	private TitleBar titleBar;
	private LinearLayout midLayout;
	private LinearLayout bottomLayout;
	private TextView noteTitle;
	private TextView noteContent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.logD("ShelvesNoteActivity", "oncreate.");
		setContentView(R.layout.activity_shelves_note);
		// The listener ignores action callbacks, so the title bar's action has no effect on this
		// screen.
		titleBar = new TitleBar(this, new TitleBar.TitleBarListener() {
			@Override
			public void onAction() {
			}
		});
		// These lookups must finish before showNoteByType, because every branch except SHELVES
		// writes into these views.
		midLayout=(LinearLayout)findViewById(R.id.llMid);
		bottomLayout=(LinearLayout)findViewById(R.id.llBottom);
		noteTitle=(TextView)findViewById(R.id.tvNote);
		noteContent=(TextView)findViewById(R.id.tvNoteContent);
		showNoteByType();
	}

	/**
	 * Reduces the screen to the note title and body by hiding the middle and bottom sections. The
	 * top title is the same resource whatever resid is.
	 */
	private void showTip(int resid) {
		titleBar.setTitle(getResources().getString(R.string.chongzhi_top));
		midLayout.setVisibility(View.GONE);
		bottomLayout.setVisibility(View.GONE);
		noteTitle.setText(R.string.tip_title);
		Drawable drawable=getResources().getDrawable(R.drawable.shangjia_tips_icon);
		// setCompoundDrawables draws the drawable with its current bounds, so without setBounds
		// the icon would have empty bounds and not appear.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		noteTitle.setCompoundDrawables(drawable, null, null, null);
		noteContent.setText(resid);
	}

	private void showNoteByType() {
		Intent intent=getIntent();
		if(intent!=null){
			// If the extra is absent, type is null and no branch matches, so the layout stays as
			// inflated.
			NoteType type=(NoteType)intent.getSerializableExtra("com.pelrirex.xunjia.KEY_NOTE_TYPE");
			// Only the SPECIALREMIND branch reads content.
			String content=intent.getStringExtra("com.pelrirex.xunjia.KEY_NOTE_CONTENT");
			// SHELVES leaves the middle and bottom sections visible and only changes the title.
			if(NoteType.SHELVES==type){
				titleBar.setTitle(getResources().getString(R.string.shelves_title));
			} else if(NoteType.CANCELCREDIT_LINE_ORDER==type) {
				showTip(R.string.order_apply_cancel_credit_tip_content);
			} else if(NoteType.REFUND==type) {
				showTip(R.string.order_apply_refund_tip_content);
			} else if(NoteType.TRAVEL==type) {
				showTip(R.string.order_detail_travel_tip);
			} else if (NoteType.RESERVATION == type) {
				titleBar.setTitle(getResources().getString(R.string.yuding_shuoming));
				midLayout.setVisibility(View.GONE);
				bottomLayout.setVisibility(View.GONE);
				noteTitle.setText(R.string.tip_title);
				Drawable drawable=getResources().getDrawable(R.drawable.shangjia_tips_icon);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				noteTitle.setCompoundDrawables(drawable, null, null, null);
				noteContent.setText(R.string.yuding_shuoming_content);
			} else if(NoteType.SPECIALREMIND==type) {
				String topTitle=intent.getStringExtra("com.pelrirex.xunjia.KEY_NOTE_TOP_TITLE");
				// TextUtils.isEmpty treats null and "" alike, so a missing extra falls back to the
				// resource title.
				if(TextUtils.isEmpty(topTitle)) {
					titleBar.setTitle(getResources().getString(R.string.special_remind));
				} else {
					titleBar.setTitle(topTitle);
				}
				midLayout.setVisibility(View.GONE);
				bottomLayout.setVisibility(View.GONE);
				String title=intent.getStringExtra("com.pelrirex.xunjia.KEY_NOTE_TITLE");
				if(TextUtils.isEmpty(title)) {
					noteTitle.setText(R.string.special_remind);
				} else {
					noteTitle.setText(title);
				}
				// With empty content, no icon is attached and the body keeps whatever text the
				// layout gives it.
				if(!TextUtils.isEmpty(content)) {
					Drawable drawable=getResources().getDrawable(R.drawable.shangjia_tips_icon);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					noteTitle.setCompoundDrawables(drawable, null, null, null);
					noteContent.setText(content);
				}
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
