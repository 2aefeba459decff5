/*
 * Clickable span for a group member's name in a message. It is drawn blue with no underline, and a
 * click opens that member's home page by the item's id.
 */
package com.pelrirex.xunjia.common.message;

import android.app.Activity;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;
import com.pelrirex.xunjia.common.message.entities.GroupMsgDetialDataSendItem;
import com.pelrirex.xunjia.common.mine.OtherHomePageActivity;

/**
 * 点击执行时的事件处理
 * 
 * 
 */
public class MemberMatchSpan extends ClickableSpan {

	private GroupMsgDetialDataSendItem item;
	private Activity activity;

	private TextView textView;

	public MemberMatchSpan(GroupMsgDetialDataSendItem item, Activity activity) {
		this.item = item;
		this.activity = activity;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(activity.getResources().getColor(R.color.text_blue_clickable));
		// Underlining is switched off, unlike a default ClickableSpan, so names read as plain
		// coloured text.
		ds.setUnderlineText(false);
	}

	@Override
	public void onClick(View widget) {
		textView = (TextView) widget;
		// Clearing the TextView's listener stops one tap from also triggering its own click
		// handler.
		textView.setOnClickListener(null); // 防止多次点击的问题
		// The item must not be null, because its id is read here on every click.
		CommUtil.startActivityWithAnim(activity, OtherHomePageActivity.createIntent(activity, item.id));
		CommUtil.logDebug("MemberMatchSpan", "onClick");
	}

}
