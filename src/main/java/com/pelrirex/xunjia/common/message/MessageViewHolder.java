package com.pelrirex.xunjia.common.message;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Holds the row views common to every message layout. Subclasses add the content views for each
 * message kind.
 */
public class MessageViewHolder {
//相同的部分
	public ImageView firstImage;
	public ImageView secondImage;
	public ImageView thirdImage;

	public ProgressBar progressBar;
	public LinearLayout firstLayout;
	public TextView firstText;
	public TextView secondText;
	public LinearLayout secondLayout;
	public Button button;

	public String value = "";
	public boolean flag = false;
}
