/*
 * Feeds a list of comments that other users posted in reply, one row per CommentTomeDataItem. Each
 * row shows the replier's name, avatar, reply text and relative time, and below it the comment
 * being answered and the article title. The comment being answered is labelled with the current
 * user's contact name. getView inflates a row once and caches its views in a CommentToMeHolder
 * kept as the view tag. It then runs bindText, bindAvatar and bindClickListeners for the item at
 * that position. Taps on the avatar, the reply icon and the article title go to the
 * CommentClickListener passed to the constructor, each with the row's item.
 */
package com.pelrirex.xunjia.common.appcenter.touristcircle;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.appcenter.touristcircle.entities.CommentTomeDataItem;
import com.pelrirex.xunjia.common.frame.customviews.CircleImageView;
import com.pelrirex.xunjia.common.frame.ui.CommentClickListener;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppConfig;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;
import com.pelrirex.xunjia.common.frame.utils.DateUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * @brief:评论给我的适配器
 */
public class CommentToMeAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied, so the caller's later edits show once the adapter is notified
     * of the change.
     */
    private List<CommentTomeDataItem> comments;
    private LayoutInflater inflater;
    private Activity activity;
    private AQuery loader;
    private CommentClickListener listener;

    /**
     * The activity supplies the inflater, the resources and the Picasso context. The listener must
     * be non-null, because every click handler calls it without a check.
     */
    public CommentToMeAdapter(Activity paramActivity, List<CommentTomeDataItem> paramComments, CommentClickListener listener) {
        this.comments = paramComments;
        this.inflater = (LayoutInflater) paramActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = paramActivity;
        this.loader = new AQuery(paramActivity);
        this.listener = listener;
    }

    public int getCount() {
        // A null list passed to the constructor throws here.
        return this.comments.size();
    }

    public Object getItem(int i) {
        return this.comments.get(i);
    }

    public long getItemId(int i) {
        // The position doubles as the id, so ids change when items are inserted or removed.
        return i;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final CommentTomeDataItem comment = this.comments.get(position);
        final CommentToMeHolder holder;
        // A null convertView means there is no recycled row, so views are looked up once here;
        // later reuses only read the holder back from the tag.
        if (convertView == null) {
            // Inflating with a null parent means the layout params declared on the row's root are
            // not applied by a parent.
            convertView = this.inflater.inflate(R.layout.item_comment_to_me_new, null);
            holder = new CommentToMeHolder();
            holder.time = ((TextView) convertView.findViewById(R.id.tvCommentTime));
            holder.parentName = ((TextView) convertView.findViewById(R.id.tvCommentParentName));
            holder.parentContent = ((TextView) convertView.findViewById(R.id.tvCommentParentContent));
            holder.parentTitle = ((TextView) convertView.findViewById(R.id.tvCommentParentTiTle));
            holder.userName = ((TextView) convertView.findViewById(R.id.tvCommentUserName));
            holder.content = ((TextView) convertView.findViewById(R.id.tvCommentContent));
            holder.userIcon = (CircleImageView) convertView.findViewById(R.id.ivCommentUserIcon);
            holder.replyImage = (ImageView) convertView.findViewById(R.id.imgReply);
            convertView.setTag(holder);
        } else {
            holder = (CommentToMeHolder) convertView.getTag();
        }

        // All three binders run on every call, new or recycled, so each must overwrite whatever
        // the previous item left in the row.
        bindText(holder, comment);
        bindAvatar(holder, comment);
        bindClickListeners(holder, comment, listener);
        return convertView;
    }

    /**
     * New listeners are created on each bind and replace those on the recycled views, so each
     * closure captures the item now at this position rather than an older one.
     */
    private void bindClickListeners(final CommentToMeHolder holder, final CommentTomeDataItem comment, final CommentClickListener listener) {
        holder.userIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onUserClick(comment);
            }
        });

        holder.replyImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onReplyClick(comment);
            }
        });

        holder.parentTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onTitleClick(comment);
            }
        });

    }

    /**
     * Builds the replier's avatar URL from comment.uid and the uploads path template via
     * CommUtil.formatDuration, then loads it with Picasso, showing ic_personal until the image
     * arrives. The activity tag groups the request with the others from this screen.
     */
    private void bindAvatar(final CommentToMeHolder holder, CommentTomeDataItem comment) {
        // 用户头像
        String url = CommUtil.formatDuration(comment.uid, ApiUrls.baseUrl + "/uploads/photos/%s/m_%s.png");
        Picasso.with(activity).load(url).placeholder(R.drawable.ic_personal).tag(activity).into(holder.userIcon);
    }


    private void bindText(CommentToMeHolder holder, CommentTomeDataItem comment) {
        // The answered comment is labelled with the current user's name rather than a field of the
        // item, so AppConfig.currentUser must be set before any row is bound.
        holder.parentName.setText(AppConfig.currentUser.contact_name);
        holder.parentContent.setText(comment.pReview);
        // The comment_original string is placed directly in front of the article title.
        holder.parentTitle.setText(activity.getResources().getString(R.string.comment_original) + comment.newsTitle);
        holder.time.setText(DateUtils.formatRelativeTime(activity, comment.createAt));
        // Appends a fixed Chinese "replied to me" phrase to the replier's name.
        holder.userName.setText(comment.uName + " 回复我");
        bindReviewText(holder, comment);
    }

    private void bindReviewText(CommentToMeHolder holder, CommentTomeDataItem comment) {
        // A null or empty review clears the text, so a recycled row never keeps the previous
        // item's reply.
        if (!TextUtils.isEmpty(comment.review)) {
            holder.content.setText(comment.review);
        } else {
            holder.content.setText("");
        }
    }

    /**
     * Caches one row's views so findViewById runs only when a row is inflated; each instance lives
     * in its row's tag.
     */
    class CommentToMeHolder {
        public TextView userName;
        public TextView time;
        public CircleImageView userIcon;

        public TextView content;

        public TextView parentTitle;
        public TextView parentName;
        public TextView parentContent;

        public ImageView replyImage;
    }
}
