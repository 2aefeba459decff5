/*
 * Binds one list row per message, pairing message i with contact i by position. Rows are reused
 * through a MessageItemHolder stored as the view's tag, so the child lookups happen once per
 * inflated row. The content is rendered from HTML, the time is formatted by DateUtil, and the
 * unread mark follows the message's local read flag.
 */
package com.pelrirex.xunjia.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.message.entities.MessageSms;
import com.pelrirex.xunjia.common.peer.contacts.NewContactsDataItem;
import com.pelrirex.xunjia.holder.MessageItemHolder;
import com.pelrirex.xunjia.util.DateUtil;

import java.util.List;

/**
 * The conversations of the message centre: the newest message of each chat with the partner's name
 * (the contact at the same position) and a mark while it is unread.
 */
public class MessageListAdapter extends BaseAdapter {

    private final Activity activity;
    private final List<MessageSms> messages;
    private final List<NewContactsDataItem> contacts;

    public MessageListAdapter(Activity activity, List<MessageSms> messages, List<NewContactsDataItem> contacts) {
        this.activity = activity;
        this.messages = messages;
        this.contacts = contacts;
    }

    @Override
    public int getCount() {
        // The count follows the messages only, and the contacts list may be shorter.
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageItemHolder holder;
        // On a row's first use it is inflated and its child views are cached in a holder on the
        // tag; later binds read the holder back.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_message_list, parent, false);
            holder = new MessageItemHolder();
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.ivPersonalIcon);
            holder.tvUnread = (TextView) convertView.findViewById(R.id.tvMsgUnRead);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvMessageFromName);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tvMessageContent);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tvMessageTime);
            holder.llBg = (LinearLayout) convertView.findViewById(R.id.llListBg);
            convertView.setTag(holder);
        } else {
            holder = (MessageItemHolder) convertView.getTag();
        }
        MessageSms sms = messages.get(position);
        // Contacts are matched by index. With 5 messages and 3 contacts, rows 3 and 4 get an empty
        // name instead of an out-of-range error.
        NewContactsDataItem contact = position < contacts.size() ? contacts.get(position) : null;
        holder.tvName.setText(contact != null && contact.name != null ? contact.name : "");
        // A null body shows as empty text and does not go through Html.fromHtml.
        holder.tvContent.setText(sms.ct == null ? "" : Html.fromHtml(sms.ct));
        holder.tvTime.setText(DateUtil.formatTime(activity, sms.time));
        // Visibility is set on every bind because a recycled row may still show the mark from an
        // earlier unread message.
        holder.tvUnread.setVisibility(MessageSms.UNREAD.equals(sms.isread_local) ? View.VISIBLE : View.GONE);
        holder.tvUnread.setText("");
        return convertView;
    }
}
