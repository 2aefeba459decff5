package com.pelrirex.xunjia.holder;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The views of one row of the message centre (a header entry or a conversation). */
public class MessageItemHolder {
    public ImageView ivIcon;
    public TextView tvUnread;
    public ImageView ivCredit;
    public TextView tvName;
    public TextView tvContent;
    public TextView tvTime;
    public LinearLayout llBg;
}
