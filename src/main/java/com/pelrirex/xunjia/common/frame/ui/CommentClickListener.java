package com.pelrirex.xunjia.common.frame.ui;

import android.widget.TextView;

/**
 * Clicks inside a comment row of the news comment lists: the commenting user, the reply action,
 * the article title, the like count and the name of the user replied to. item is the row's comment.
 */
public interface CommentClickListener {

    void onUserClick(Object item);

    void onReplyClick(Object item);

    /** The news comments page shows no article title, so its listener leaves this out. */
    default void onTitleClick(Object item) {
    }

    void onLikeClick(TextView likeView, int position);

    void onReplyNameClick(TextView nameView, Object item);
}
