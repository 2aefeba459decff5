/*
 * Feeds the list of comments the current user has written, one row per MyCommentDataItem. Each row
 * shows the user's own name and avatar, the comment, its relative time and the article title. When
 * the comment answers someone (pUID set), a block also shows that person's name and the comment
 * being answered. getView inflates a row and caches its views in a MyCommentHolder. Name and
 * avatar are bound only at inflation, because they come from AppConfig.currentUser and are the
 * same on every row. bindComment and bindClickListeners run on every call, and avatar and title
 * taps go to the CommentClickListener.
 */
package com.pelrirex.xunjia.common.appcenter.touristcircle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.appcenter.touristcircle.entities.MyCommentDataItem;
import com.pelrirex.xunjia.common.frame.customviews.CircleImageView;
import com.pelrirex.xunjia.common.frame.ui.CommentClickListener;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppConfig;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;
import com.pelrirex.xunjia.common.frame.utils.DateUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * @brief: 我的评论列表适配器
 */
public class MyCommentAdapter extends BaseAdapter {

    private Activity activity;
    private Resources resources;
    /**
     * Held by reference; the adapter reads it on every call, so the caller's edits appear after
     * the adapter is notified.
     */
    private List<MyCommentDataItem> comments;
    private LayoutInflater inflater;
    private AQuery loader;
    /**
     * Receives avatar and title taps and must be non-null, since the handlers call it without a
     * check.
     */
    private CommentClickListener listener;

    public MyCommentAdapter(final Activity paramActivity,
                            List<MyCommentDataItem> paramComments, CommentClickListener mListener) {
        this.activity = paramActivity;
        this.resources = activity.getResources();
        this.comments = paramComments;
        this.inflater = (LayoutInflater) paramActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.loader = new AQuery(paramActivity);
        this.listener = mListener;
    }

    public int getCount() {
        // A null list passed to the constructor throws here.
        return this.comments.size();
    }

    public Object getItem(int i) {
        return this.comments.get(i);
    }

    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return i;
    }


    @SuppressLint("ResourceAsColor")
    public View getView(final int position, View convertView, ViewGroup parent) {
        final MyCommentDataItem comment = this.comments.get(position);

        final MyCommentHolder holder;
        // Only a fresh row gets its views looked up and the fixed user info bound; a recycled row
        // reads the holder from its tag and keeps that info.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.item_my_comment_new,
                    null);

            holder = new MyCommentHolder();
            holder.userName = ((TextView) convertView
                    .findViewById(R.id.tvCommentUserName));
            holder.time = ((TextView) convertView
                    .findViewById(R.id.tvCommentTime));
            holder.content = ((TextView) convertView
                    .findViewById(R.id.tvCommentContent));
            holder.parentTitle = ((TextView) convertView
                    .findViewById(R.id.tvCommentParentTiTle));
            holder.userIcon = ((CircleImageView) convertView
                    .findViewById(R.id.ivCommentUserIcon));
            holder.beCommentName = ((TextView) convertView
                    .findViewById(R.id.tvBeCommentName));
            holder.parentName = ((TextView) convertView
                    .findViewById(R.id.tvCommentParentName));
            holder.parentContent = ((TextView) convertView
                    .findViewById(R.id.tvCommentParentContent));
            holder.replyText = (TextView) convertView
                    .findViewById(R.id.tvReplyText);

            holder.replyLayout = (LinearLayout) convertView
                    .findViewById(R.id.llBeReply);

            // This works only because the bound values do not depend on the item; anything
            // per-item placed here would show stale data on recycled rows.
            bindUserInfo(holder);

            convertView.setTag(holder);
        } else {
            holder = (MyCommentHolder) convertView.getTag();
        }
        // Runs on every call, so a recycled row gets this item's text, visibility and listeners.
        bindComment(holder, comment);
        bindClickListeners(holder, comment, listener);
        return convertView;
    }


    /**
     * Reads AppConfig.currentUser, which must be set before the first row is inflated. The avatar
     * URL is built from its uid with the same uploads template the other adapters use, and loaded
     * through Picasso with the ic_personal placeholder.
     */
    private void bindUserInfo(final MyCommentHolder holder) {
        // 昵称
        holder.userName.setText(AppConfig.currentUser.contact_name);
        // 个人头像
        String url = CommUtil.formatDuration(AppConfig.currentUser.uid, ApiUrls.baseUrl + "/uploads/photos/%s/m_%s.png");
        Picasso.with(activity).load(url).placeholder(R.drawable.ic_personal).tag(activity).into(holder.userIcon);
    }


    /**
     * An empty or null pUID marks a top-level comment. The reply block is then removed from layout
     * with GONE, while the reply label and addressee name turn INVISIBLE and still take space.
     * Otherwise all three are shown and filled from pUName and pReview. Both branches set every
     * visibility, which recycled rows need.
     */
    private void bindComment(MyCommentHolder holder, MyCommentDataItem comment) {
        if (TextUtils.isEmpty(comment.pUID)) {
            holder.replyLayout.setVisibility(View.GONE);
            holder.replyText.setVisibility(View.INVISIBLE);
            holder.beCommentName.setVisibility(View.INVISIBLE);
            // Here the review is set without the empty check that bindReviewText applies in the
            // reply branch.
            holder.content.setText(comment.review);
        } else {
            bindReviewText(holder, comment);

            holder.replyLayout.setVisibility(View.VISIBLE);
            holder.replyText.setVisibility(View.VISIBLE);
            holder.beCommentName.setVisibility(View.VISIBLE);
            holder.parentName.setText(comment.pUName);
            holder.parentContent.setText(comment.pReview);
            // The addressee's name fills both the header label and the parent block.
            holder.beCommentName.setText(comment.pUName);
        }

        // Time and title are set after the branch, so every row gets them whatever its reply
        // state.
        String time = DateUtils.formatRelativeTime(activity, comment.createAt);
        holder.time.setText(time);
        holder.parentTitle.setText(activity.getResources().getString(
                R.string.comment_original) + comment.newsTitle);
    }

    private void bindReviewText(MyCommentHolder holder, MyCommentDataItem comment) {
        // A null or empty review clears the text so the previous item's content does not remain.
        if (!TextUtils.isEmpty(comment.review)) {
            holder.content.setText(comment.review);
        } else {
            holder.content.setText("");
        }
    }

    /**
     * Holds one row's views: the user's own fields, the addressee label, the parent block (title,
     * name, content), and the reply label and container toggled by bindComment.
     */
    @SuppressLint("ResourceAsColor")
    class MyCommentHolder {
        //用户名
        public TextView userName;
        //时间
        public TextView time;
        //内容
        public TextView content;
        //用户头像
        public CircleImageView userIcon;

        //被评论用户名
        public TextView beCommentName;

        //被评论数据
        //标题
        public TextView parentTitle;
        //评论人
        public TextView parentName;
        //内容
        public TextView parentContent;

        public TextView replyText;

        public LinearLayout replyLayout;
    }

    /**
     * Listeners are created on each bind so the closures hold the current item. The avatar shows
     * the current user, yet onUserClick receives the comment item. No reply action is wired in
     * this list.
     */
    private void bindClickListeners(final MyCommentHolder holder, final MyCommentDataItem comment, final CommentClickListener listener) {
        holder.userIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onUserClick(comment);
            }
        });

        holder.parentTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onTitleClick(comment);
            }
        });

    }
}
