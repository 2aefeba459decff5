package com.pelrirex.xunjia.common.message_new.notice;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.message_new.fetch.MessageFetcher;

/**
 * Notices about new messages: fetches new business and peer messages into the message store and
 * reports the unread counts to the listeners, and shows a one-line notice about the chat partner
 * at the top of the given container.
 */
public class ChatNoticeView {

    public interface CountListener {
        /** Unread business messages after a fetch, or -1 when nothing new came. */
        void onCount(int count);
    }

    public interface MessageCountListener {
        /** Unread peer messages after a fetch, or -1 when nothing new came. */
        void onMessageCount(int count);
    }

    private final Activity activity;
    private final ViewGroup container;
    private final MessageFetcher fetcher;
    private TextView noticeText;

    public ChatNoticeView(Activity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
        this.fetcher = new MessageFetcher(activity, container);
    }

    /** Fetches new business messages and hands their unread count to the listener. */
    public void setCountListener(final CountListener listener) {
        fetcher.fetchBusinessNew(new MessageFetcher.BusinessCallback() {
            @Override
            public void onResult(int unreadCount) {
                if (listener != null) {
                    listener.onCount(unreadCount);
                }
            }
        });
    }

    /** Fetches new peer messages and hands their unread count to the listener. */
    public void setMessageCountListener(final MessageCountListener listener) {
        fetcher.fetchPeerNew(new MessageFetcher.PeerCallback() {
            @Override
            public void onResult(int unreadCount) {
                if (listener != null) {
                    listener.onMessageCount(unreadCount);
                }
            }
        });
    }

    /** Shows who the chat with uid is with; a tap hides the notice. */
    public void show(String uid, String name) {
        if (container == null) {
            return;
        }
        if (noticeText == null) {
            noticeText = new TextView(activity);
            noticeText.setBackgroundResource(R.color.chat_notice_bg);
            noticeText.setTextColor(activity.getResources().getColor(R.color.chat_notice_text));
            int pad = (int) (8 * activity.getResources().getDisplayMetrics().density);
            noticeText.setPadding(pad, pad, pad, pad);
            noticeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setVisibility(View.GONE);
                }
            });
            container.addView(noticeText, 0);
        }
        noticeText.setTag(uid);
        noticeText.setText(activity.getString(R.string.chat_notice_contact, name));
        noticeText.setVisibility(View.VISIBLE);
    }
}
