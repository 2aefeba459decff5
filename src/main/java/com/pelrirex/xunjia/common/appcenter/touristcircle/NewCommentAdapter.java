/*
 * Feeds the comment list under a news article. Rows are split by whether the item's hiQ is null,
 * and the first row of each kind that getView binds carries a header with that group's count.
 * getView inflates and caches views in a NewCommentHolder and records those header positions in
 * adapter fields. It then shows or hides the header and binds content, avatar and click handlers.
 * The header counts come from setHiQCount and setTotalCount, which must be called before header
 * rows are bound. A reply addressed to another user shows that user's name as a
 * ClickableReviewSpan. Avatar, row, content, like and name taps all go to the
 * CommentClickListener.
 */
package com.pelrirex.xunjia.common.appcenter.touristcircle;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.appcenter.touristcircle.entities.TravelNewReviewDataItem;
import com.pelrirex.xunjia.common.frame.ui.CommentClickListener;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;
import com.pelrirex.xunjia.common.frame.utils.DateUtils;
import com.pelrirex.xunjia.common.frame.utils.ImageUtils2;

import java.util.List;

/**
 * @brief:新闻评论的适配器
 */
public class NewCommentAdapter extends BaseAdapter {

    private Activity activity;
    private List<TravelNewReviewDataItem> reviews;
    private LayoutInflater inflater;
    private CommentClickListener listener;
    private AQuery loader;
    /**
     * Counts are kept as strings; the setters turn empty or "null" input into "0", and
     * bindTotalHeader parses them as integers.
     */
    private String hiQCount;
    private String totalCount;

    /**
     * These flags stay true until getView first meets a row of each kind. Nothing in this class
     * sets them back, so each header position, once recorded, holds for the adapter's life.
     */
    private boolean hiQHeaderPending = true;
    private boolean totalHeaderPending = true;
    /**
     * -1 means no position has been recorded yet; no row has that position, so no header matches.
     */
    private int hiQPosition = -1;
    private int totalPosition = -1;

    public NewCommentAdapter(Activity act, List<TravelNewReviewDataItem> paramReviews,
                             CommentClickListener listener) {
        this.activity = act;
        this.reviews = paramReviews;
        this.inflater = (LayoutInflater) act
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
        this.loader = new AQuery(act);
    }

    public int getCount() {
        return this.reviews.size();
    }

    public Object getItem(int i) {
        return this.reviews.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        TravelNewReviewDataItem travelNewReviewDataItem = this.reviews.get(position);
        final NewCommentHolder holder;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.item_new_comment, null);
            holder = new NewCommentHolder();
            holder.userName = (TextView) convertView.findViewById(R.id.tvCommentUserName);
            holder.content = (TextView) convertView.findViewById(R.id.tvCommentContent);
            holder.time = (TextView) convertView.findViewById(R.id.tvCommentTime);
            holder.userIcon = (ImageView) convertView.findViewById(R.id.ivCommentUserIcon);
            holder.creditIcon = (ImageView) convertView.findViewById(R.id.ivPersonalCredit);
            holder.commentLayout = (LinearLayout) convertView.findViewById(R.id.llComment);
            holder.title = (TextView) convertView.findViewById(R.id.tvCommentTitle);
            holder.likeView = (TextView) convertView.findViewById(R.id.tvLike);
            holder.titleLayout = (LinearLayout) convertView.findViewById(R.id.llCommentTitle);
            holder.userLayout = (RelativeLayout) convertView.findViewById(R.id.rlUserIcon);
            convertView.setTag(holder);
        } else {
            holder = (NewCommentHolder) convertView.getTag();
        }

        // The first row bound with hiQ set claims the high-quality header, and the first row bound
        // with hiQ null claims the total header. For items [hiQ, hiQ, null] drawn in order,
        // hiQPosition becomes 0 and totalPosition becomes 2.
        if ((travelNewReviewDataItem.hiQ != null) && (hiQHeaderPending)) {
            hiQPosition = position;
            hiQHeaderPending = false;
        } else if ((travelNewReviewDataItem.hiQ == null)
                && (totalHeaderPending)) {
            totalPosition = position;
            totalHeaderPending = false;
        }

        // Every other row hides the title layout explicitly, because a recycled view may still be
        // showing a header.
        if (position == hiQPosition) {
            bindHiQHeader(holder);
        } else if (position == totalPosition) {
            bindTotalHeader(holder);
        } else {
            holder.titleLayout.setVisibility(View.GONE);
        }

        bindContent(holder, travelNewReviewDataItem);

        // 用户头像
        String url = CommUtil.formatDuration(travelNewReviewDataItem.uid, ApiUrls.baseUrl + "/uploads/photos/%s/m_%s.png");
        // The avatar URL comes from the reviewer's uid and the uploads template. It is handed to
        // ImageUtils2 along with the row view, parent, position, the ivCommentUserIcon id and the
        // ic_personal resource.
        ImageUtils2.displayGridImage(loader, convertView, parent, url, position,
                R.id.ivCommentUserIcon, 0, R.drawable.ic_personal, true);

        // The position is passed so that a like tap reports which row it came from.
        bindClickListeners(holder, travelNewReviewDataItem, listener, position);

        return convertView;
    }

    /**
     * Listeners are rebuilt on each bind so the closures capture this row's review and position.
     * Both the comment layout and the content text trigger onReplyClick. A like tap passes the
     * like view and the position rather than the item.
     */
    private void bindClickListeners(final NewCommentHolder holder, final TravelNewReviewDataItem review, final CommentClickListener listener, final int position) {
        holder.userLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onUserClick(review);
            }
        });
        holder.commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onReplyClick(review);
            }
        });
        holder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onReplyClick(review);
            }
        });
        holder.likeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onLikeClick(holder.likeView,position);
            }
        });
    }

    /**
     * Shows hiQCount followed by the new_main_comment_HiQ string. If setHiQCount was never called,
     * the concatenation shows "null".
     */
    private void bindHiQHeader(NewCommentHolder holder) {
        holder.title.setText(hiQCount + activity.getResources().getString(R.string.new_main_comment_HiQ));
        holder.titleLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the number of comments outside the high-quality group: with totalCount "25" and
     * hiQCount "5" it shows 20. The empty-hiQCount branch runs only if setHiQCount was never
     * called, because the setter otherwise stores "0". totalCount must already be set and numeric,
     * or parseInt throws.
     */
    private void bindTotalHeader(NewCommentHolder holder) {
        int totalNumber;
        if (!TextUtils.isEmpty(hiQCount)) {
            totalNumber = Integer.parseInt(totalCount) - Integer.parseInt(hiQCount);
        } else {
            totalNumber = Integer.parseInt(totalCount);
        }
        holder.title.setText(totalNumber + activity.getResources().getString(R.string.new_main_comment_item_total));
        holder.titleLayout.setVisibility(View.VISIBLE);
    }

    private void bindContent(NewCommentHolder holder, TravelNewReviewDataItem travelNewReviewDataItem) {
        // When pUName is present, the content becomes the review prefix string, the name, the
        // colon string and then the review. The name is made clickable, and LinkMovementMethod is
        // what lets the span receive taps.
        if (!TextUtils.isEmpty(travelNewReviewDataItem.pUName)) {
            StringBuffer sb = new StringBuffer();
            sb.append(activity.getResources().getString(R.string.new_main_comment_review));
            sb.append(travelNewReviewDataItem.pUName);
            sb.append(activity.getResources().getString(R.string.new_main_comment_review_colon));
            sb.append(travelNewReviewDataItem.review);
            SpannableString spanString = new SpannableString(sb.toString());
            // The span offsets are fixed numbers, not measured from the prefix: a 4-character name
            // gives the range 2 to 7, end exclusive. They cover the name only while the prefix
            // resource keeps the length those offsets match.
            spanString.setSpan(new ClickableReviewSpan(sb.toString(),
                            travelNewReviewDataItem, listener), 2,
                    travelNewReviewDataItem.pUName.length() + 3,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.content.setText(spanString);
            holder.content.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            // Top-level comments get plain text, which replaces any span text left on a recycled
            // row.
            holder.content.setText(travelNewReviewDataItem.review);
        }
        holder.userName.setText(travelNewReviewDataItem.uName);

        holder.time.setText(DateUtils.formatRelativeTime(activity, travelNewReviewDataItem.createAt));

        bindLikes(holder, travelNewReviewDataItem);

        // Sets the credit badge from auth_flag; see setCreditIcon for which values change the
        // icon.
        setCreditIcon(holder, travelNewReviewDataItem.auth_flag);
    }

    /**
     * The liked state and count are shown only when likeCount is present; otherwise the view is
     * unselected and the count slot is empty. Only a liked value of exactly "1" selects the view.
     */
    private void bindLikes(NewCommentHolder holder, TravelNewReviewDataItem travelNewReviewDataItem) {

        CommUtil.logDebug("NewsCommentAdapter", "name = " + travelNewReviewDataItem.uName +
                " likeCount = " + travelNewReviewDataItem.likeCount + " liked = " + travelNewReviewDataItem.liked);

        if (!TextUtils.isEmpty(travelNewReviewDataItem.likeCount)) {

            if (!TextUtils.isEmpty(travelNewReviewDataItem.liked) &&
                    "1".equals(travelNewReviewDataItem.liked)) {
                holder.likeView.setSelected(true);
            } else {
                holder.likeView.setSelected(false);
            }
            setLikeText(holder, travelNewReviewDataItem.likeCount);
        } else {
            holder.likeView.setSelected(false);
            setLikeText(holder, "");
        }

    }

    private void setLikeText(NewCommentHolder holder, String likeCount) {

        // A zero count becomes empty, so "0" and a missing count look the same. The result is then
        // placed into the new_main_comment_likes format string.
        likeCount = "0".equals(likeCount) ? "" : likeCount;
        String likes = String.format(activity.getResources().getString(R.string.new_main_comment_likes), likeCount);
        holder.likeView.setText(likes);
    }

    /**
     * "2" shows ic_cncn and "1" shows ic_xin, both made visible. "0" hides the icon but keeps its
     * space. Any other value, or an empty one, leaves the icon as the recycled row had it.
     */
    private void setCreditIcon(NewCommentHolder holder, String creditFlag) {
        if (!TextUtils.isEmpty(creditFlag)) {
            if ("2".equals(creditFlag)) {
                holder.creditIcon.setVisibility(View.VISIBLE);
                holder.creditIcon.setImageResource(R.drawable.ic_cncn);
            } else if ("1".equals(creditFlag)) {
                holder.creditIcon.setVisibility(View.VISIBLE);
                holder.creditIcon.setImageResource(R.drawable.ic_xin);
            } else if ("0".equals(creditFlag)) {
                holder.creditIcon.setVisibility(View.INVISIBLE);
            }
        }
    }


    class NewCommentHolder {
        public TextView userName;
        public TextView content;
        public TextView time;
        public ImageView userIcon;
        public ImageView creditIcon;
        public LinearLayout commentLayout;
        public LinearLayout titleLayout;
        public TextView title;
        public TextView likeView;
        public RelativeLayout userLayout;
    }

    public void setHiQCount(String totalPraisedCount) {
        // Empty, null or the literal text "null" become "0"; for example, "null" gives "0" and
        // "12" stays "12".
        this.hiQCount = (!TextUtils.isEmpty(totalPraisedCount))
                && (!"null".equals(totalPraisedCount)) ? totalPraisedCount : "0";
    }

    public void setTotalCount(String totalRecommendCount) {
        this.totalCount = ((!TextUtils.isEmpty(totalRecommendCount))
                && (!"null".equals(totalRecommendCount)) ? totalRecommendCount
                : "0");
    }

    /**
     * Covers the addressee's name inside a reply, giving it link colouring and routing its taps to
     * onReplyNameClick with the review.
     */
    public class ClickableReviewSpan extends ClickableSpan {
        private TextView textView;
        private TravelNewReviewDataItem review;
        private CommentClickListener listener;

        public ClickableReviewSpan(String text,
                                   TravelNewReviewDataItem paramReview, CommentClickListener listener) {
            this.review = paramReview;
            this.listener = listener;
        }

        public void onClick(View widget) {
            // Removes the reply listener that bindClickListeners put on this TextView. After a
            // name tap, the view has no click handler of its own until getView binds the row
            // again.
            this.textView = ((TextView) widget);
            this.textView.setOnClickListener(null);
            listener.onReplyNameClick(this.textView, this.review);
        }

        public void updateDrawState(TextPaint ds) {
            // Draws the name in text_link_blue with no underline.
            ds.setColor(NewCommentAdapter.this.activity.getResources()
                    .getColor(R.color.text_link_blue));
            ds.setUnderlineText(false);
        }
    }
}
