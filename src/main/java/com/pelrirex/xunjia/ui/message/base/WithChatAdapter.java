package com.pelrirex.xunjia.ui.message.base;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelrirex.api.event.TypeBusMsg;
import com.pelrirex.basemodule.listview.adapter.LoadMoreRecycleAdapter;
import com.pelrirex.linechat.greendao.db.ConversationListInfo;
import com.pelrirex.linechat.util.FaceConversionUtil;
import com.pelrirex.linechat.views.TextViewFixTouchConsume;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.util.DateUtils;

/**
 * Shows the rows built by ChatDataManager and reports clicks through ICall.
 */
public class WithChatAdapter extends LoadMoreRecycleAdapter<WithChatInfo, WithChatAdapter.VH> {

    private SparseArray<View> mViews = new SparseArray<>();
    ICall listener;

    public WithChatAdapter(Context context) {
        super(context);
    }

    @Override
    public VH onCreateContentView(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_line_chat, null);
        return new VH(view);
    }

    @Override
    public void onBindView(VH vh, int position) {
        // Keeps the view last bound at each position. A recycled holder replaces the entry for its
        // new position, and entries are never removed.
        mViews.put(position, vh.itemView);
        vh.setData(mData.get(position));
    }


    class VH extends RecyclerView.ViewHolder {
        ImageView ivSmall;
        TextView tvUnReadNum, tvTitle, tvTime;
        TextViewFixTouchConsume tvContent;
        LinearLayout llLineChat;

        public VH(View itemView) {
            super(itemView);
            ivSmall = (ImageView) itemView.findViewById(R.id.ivSmall);
            tvUnReadNum = (TextView) itemView.findViewById(R.id.tvUnReadNum);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            tvTime = (TextView) itemView.findViewById(R.id.tvTime);
            tvContent = (TextViewFixTouchConsume) itemView.findViewById(R.id.tvContent);
            llLineChat = (LinearLayout) itemView.findViewById(R.id.llLineChat);
        }

        public void setData(final WithChatInfo withChatInfo) {
            // A remote image takes priority over the local icon id, and a failed load falls back
            // to the app logo.
            if (!TextUtils.isEmpty(withChatInfo.getSmallUrl())) {
                Glide.with(ivSmall.getContext()).load(withChatInfo.getSmallUrl())
                    .error(R.drawable.icon_app_logo).into(ivSmall);
            } else {
                ivSmall.setImageResource(withChatInfo.getSmallIconId());
            }
            // Chat rows take the unread count from the conversation's string field and show it as
            // it is. Other rows use the int field. A non-numeric string makes Integer.valueOf
            // throw.
            if (TypeBusMsg.TYPE_LINE_CHAT == withChatInfo.getTypeBusMsg()) {
                ConversationListInfo conversationListInfo = withChatInfo.getConversationListInfo();
                if (Integer.valueOf(conversationListInfo.getUnread_count()) > 0) {
                    tvUnReadNum.setVisibility(View.VISIBLE);
                    tvUnReadNum.setText(conversationListInfo.getUnread_count());
                } else {
                    tvUnReadNum.setVisibility(View.GONE);
                }
            } else {
                if (withChatInfo.getUnReadNum() > 0) {
                    tvUnReadNum.setText(withChatInfo.getUnReadNum() + "");
                    tvUnReadNum.setVisibility(View.VISIBLE);
                } else {
                    tvUnReadNum.setVisibility(View.GONE);
                }
            }

            tvTitle.setText(withChatInfo.getTitle());
            // Rows with time 0, such as customer activity, hide the time view.
            if (withChatInfo.getTime() > 0) {
                tvTime.setText(DateUtils.getDistanceTime(tvTime.getContext(), withChatInfo.getTime() + ""));
                tvTime.setVisibility(View.VISIBLE);
            } else {
                tvTime.setVisibility(View.GONE);
            }
            setTextViewFixTouchConsume(tvContent, withChatInfo.getContent());
            // The listener is read at click time, so setting it after binding still takes effect.
            llLineChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.call(withChatInfo);
                    }
                }
            });
        }
    }

    public void setOnItemClickListener(ICall listener) {
        this.listener = listener;
    }

    public interface ICall {
        void call(WithChatInfo withChatInfo);
    }

    /**
     * 设置内容
     *
     * @param tvContent
     */
    private void setTextViewFixTouchConsume(TextViewFixTouchConsume tvContent, String str) {
        // Empty content returns without calling setText, so the view keeps its current text.
        if (TextUtils.isEmpty(str)) {
            return;
        }

        // Newlines become <br> before Html.fromHtml, which would otherwise fold them into spaces.
        // The toString below passes plain text on, so HTML styling is dropped before expressions
        // are converted.
        str = str.replaceAll("\\n", "<br>");
        CharSequence content = Html.fromHtml(str);
        content = FaceConversionUtil.getInstace()
            .getExpressionString(tvContent.getContext(), content.toString());
        tvContent.setText(content);
    }


}
