/*
 * Binds a list of ChatInfo messages to RecyclerView rows that all inflate one shared item layout,
 * and leaves message content and click handling to subclasses. Each bind runs the date header
 * logic, then the subclass's setText, then its setItemListener. The date header compares each
 * message with the one before it in the same list, so list order decides which headers appear. The
 * constructor keeps the caller's list references rather than copies, and subclasses can look up
 * sender details in the users list by uid.
 */
package com.pelrirex.linechat.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrirex.linechat.R;
import com.pelrirex.linechat.greendao.db.ChatInfo;
import com.pelrirex.linechat.greendao.db.UserInfo;
import com.pelrirex.linechat.util.CommonUtils;
import com.pelrirex.linechat.util.Logger;
import com.pelrirex.linechat.views.CircleImageView;
import com.pelrirex.linechat.views.TextViewFixTouchConsume;

import java.util.List;

public abstract class BaseChatAdapter extends RecyclerView.Adapter<BaseChatAdapter.Normal> {
    /**
     * Messages in display order; setTime reads the item at position - 1, so reordering this list
     * changes which rows show a time header.
     */
    protected List<ChatInfo> list;
    /**
     * Lookup table for getUserInfoByFid; it must be non-null whenever that method runs.
     */
    protected List<UserInfo> users;
    protected Logger mLogger = new Logger(BaseChatAdapter.class);

    public BaseChatAdapter(List<ChatInfo> list, List<UserInfo> users) {
        this.list = list;
        this.users = users;
    }

    @Override
    public Normal onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets the same layout, so one holder type carries the views for every
        // kind of content in that layout.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_linechat, parent, false);
        return new Normal(v);
    }

    @Override
    public void onBindViewHolder(Normal holder, int position) {
        initData(list.get(position), holder, position);
    }

    /**
     * Order is time header first, then subclass content, then subclass listeners; position is
     * passed on so setTime can read the previous message.
     */
    private void initData(final ChatInfo chatInfo, Normal holder, int position) {
        setTime(holder.tvSendTime, chatInfo.getDate(), position);
        setText(chatInfo, holder);
        setItemListener(chatInfo, holder, position);
    }


    protected abstract void setText(final ChatInfo chatInfo, Normal holder);

    protected abstract void setProductText(final ChatInfo chatInfo, Normal holder);


    // Show the timestamp only for the first item or when more than five minutes passed since the previous one
    private void setTime(TextView tvTime, String date, int position) {
        // Both branches set visibility explicitly because a recycled holder keeps the state from
        // its last bind. For example, if diffLongStrings returns 301 for the previous and current
        // dates the header shows, while 300 or less hides it. Position 0 never calls
        // diffLongStrings, since there is no earlier item to compare with.
        if (position > 0) {
            long diff = CommonUtils.diffLongStrings(list.get(position - 1).getDate(), date);
            if (diff > 60 * 5) {
                tvTime.setVisibility(View.VISIBLE);
                tvTime.setText(CommonUtils.formatRelativeTime(tvTime.getContext(), date));
            } else {
                tvTime.setVisibility(View.GONE);
            }
        } else {
            tvTime.setVisibility(View.VISIBLE);
            tvTime.setText(CommonUtils.formatRelativeTime(tvTime.getContext(), date));
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView can be attached before data is
        // supplied.
        return list == null ? 0 : list.size();
    }

    protected abstract void setItemListener(final ChatInfo chatInfo, final Normal holder, final int position);


    /**
     * Linear scan that returns the first entry whose uid equals fid, or null when none matches, so
     * callers must handle null; with duplicate uids the earliest entry wins. Because equals is
     * called on getUid, each entry needs a non-null uid.
     */
    protected UserInfo getUserInfoByFid(String fid) {
        for (UserInfo info : users) {
            if (info.getUid().equals(fid)) {
                return info;
            }
        }
        return null;
    }


    /**
     * Caches every view of item_linechat once at creation so binding never repeats findViewById;
     * the fields are package-private, so adapters in this package read them directly.
     */
    static class Normal extends RecyclerView.ViewHolder {
        TextView tvSendTime;
        RelativeLayout rlLeft;
        CircleImageView ivLeftAvatar;
        FrameLayout rlLeftContent;
        ProgressBar pbLeft;
        ImageView ivLeftContent;
        RelativeLayout rlRight;
        CircleImageView ivRightAvatar;
        FrameLayout rlRightContent;
        ProgressBar pbRight;
        ImageView ivRightContent;

        TextViewFixTouchConsume tvRightContent;
        TextViewFixTouchConsume tvLeftContent;
        LinearLayout llProduct;
        ImageView ivProductAvatar;
        TextViewFixTouchConsume tvProductTitle;
        TextView tvProductPrice;
        TextView tvProductLink;
        TextView tvProductOldPrice;
        LinearLayout llCrm;
        TextView tvCrmTitle;
        TextViewFixTouchConsume tvCrmContent;
        TextView tvCrmLink;
        LinearLayout llHongBao;
        LinearLayout llNotif;
        TextView tvNotifNote;


        /**
         * The init helpers only look up views and do not depend on each other, so their order does
         * not matter; the hong bao group is hidden here once rather than on each bind.
         */
        public Normal(View itemView) {
            super(itemView);
            tvSendTime = (TextView) itemView.findViewById(R.id.tvSendTime);
            initTextView(itemView);
            initCrmView(itemView);
            initProductView(itemView);
            initHongBaoView(itemView);
            initNotifView(itemView);
        }

        private void initNotifView(View itemView) {
            llNotif = (LinearLayout) itemView.findViewById(R.id.llNotif);
            tvNotifNote = (TextView) itemView.findViewById(R.id.tvNotifNote);
        }

        private void initHongBaoView(View itemView) {
            llHongBao = (LinearLayout) itemView.findViewById(R.id.llHongBao);
            // Hidden at creation; nothing in this class's bind path makes it visible again.
            llHongBao.setVisibility(View.GONE);

        }

        private void initProductView(View itemView) {
            llProduct = (LinearLayout) itemView.findViewById(R.id.llProduct);
            ivProductAvatar = (ImageView) itemView.findViewById(R.id.ivProductAvatar);
            tvProductTitle = (TextViewFixTouchConsume) itemView.findViewById(R.id.tvProductTitle);
            tvProductPrice = (TextView) itemView.findViewById(R.id.tvProductPrice);
            tvProductOldPrice = (TextView) itemView.findViewById(R.id.tvProductOldPrice);
            tvProductLink = (TextView) itemView.findViewById(R.id.tvProductLink);
        }

        private void initCrmView(View itemView) {
            llCrm = (LinearLayout) itemView.findViewById(R.id.llCrm);
            tvCrmTitle = (TextView) itemView.findViewById(R.id.tvCrmTitle);
            tvCrmContent = (TextViewFixTouchConsume) itemView.findViewById(R.id.tvCrmContent);
            tvCrmLink = (TextView) itemView.findViewById(R.id.tvCrmLink);
        }

        private void initTextView(View itemView) {
            rlLeft = (RelativeLayout) itemView.findViewById(R.id.rlLeft);
            ivLeftAvatar = (CircleImageView) itemView.findViewById(R.id.ivLeftAvatar);
            rlLeftContent = (FrameLayout) itemView.findViewById(R.id.rlLeftContent);
            tvLeftContent = (TextViewFixTouchConsume) itemView.findViewById(R.id.tvLeftContent);
            pbLeft = (ProgressBar) itemView.findViewById(R.id.pbLeft);
            ivLeftContent = (ImageView) itemView.findViewById(R.id.ivLeftContent);
            rlRight = (RelativeLayout) itemView.findViewById(R.id.rlRight);
            ivRightAvatar = (CircleImageView) itemView.findViewById(R.id.ivRightAvatar);
            rlRightContent = (FrameLayout) itemView.findViewById(R.id.rlRightContent);
            tvRightContent = (TextViewFixTouchConsume) itemView.findViewById(R.id.tvRightContent);
            pbRight = (ProgressBar) itemView.findViewById(R.id.pbRight);
            ivRightContent = (ImageView) itemView.findViewById(R.id.ivRightContent);
        }
    }
}
