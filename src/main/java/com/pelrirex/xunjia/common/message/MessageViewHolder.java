/*
 * Views shared by every chat message row: avatar, status icons, progress, time and content
 * container. The subclasses add the content view for each message kind.
 */
package com.pelrirex.xunjia.common.message;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class MessageViewHolder {
//相同的部分
	public ImageView avatarIcon;
	public ImageView creditIcon;
	public ImageView sendErrorIcon;

	public ProgressBar sendingProgress;
	public LinearLayout groupLayout;
	public TextView sendTimeText;
	public TextView chatTypeText;
	public LinearLayout contentLayout;
	public Button responseButton;

	/**
	 * These start as an empty string and false rather than null, so a fresh holder has defined
	 * values before any binding.
	 */
	public String avatarUrl = "";
	public boolean flag = false;
}
