package com.pelrirex.xunjia.ui.message;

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
import com.pelrirex.api.manager.model.db.MessageBusiness;
import com.pelrirex.basemodule.listview.adapter.LoadMoreRecycleAdapter;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.util.DateUtils;

/**
 * @description: 消息列表的adapter
 */

public class MsgAdapter extends LoadMoreRecycleAdapter<MessageBusiness, MsgAdapter.VH> {

    /**
     * Holds the last item view bound at each position. An entry is replaced when that position is
     * bound again.
     */
    private SparseArray<View> mViews = new SparseArray<>();
    ICall listener;

    public MsgAdapter(Context context) {
        super(context);
    }

    public void setOnItemClickListener(ICall listener) {
        this.listener = listener;
    }

    @Override
    public VH onCreateContentView(ViewGroup parent, int viewType) {
        // With a null parent, the layout params on the item's root are not applied.
        return new VH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_system, null));
    }

    @Override
    public void onBindView(VH holder, int position) {
        mViews.put(position, holder.itemView);
        // position must lie within mData.
        holder.setData(mData.get(position));
    }

    class VH extends RecyclerView.ViewHolder {

        TextView tvMsgTime;
        ImageView ivAccountMsgUnRead;
        TextView tvMsgTitle;
        ImageView tvMsgImg;
        TextView tvMsgContent;
        View vLine;
        TextView tvMsgLink;
        LinearLayout llMsgContent;

        public VH(View itemView) {
            super(itemView);

            tvMsgTime = (TextView) itemView.findViewById(R.id.tvMsgTime);
            ivAccountMsgUnRead = (ImageView) itemView.findViewById(R.id.ivAccountMsgUnRead);
            tvMsgTitle = (TextView) itemView.findViewById(R.id.tvMsgTitle);
            tvMsgImg = (ImageView) itemView.findViewById(R.id.tvMsgImg);
            tvMsgContent = (TextView) itemView.findViewById(R.id.tvMsgContent);
            vLine = itemView.findViewById(R.id.vLine);
            tvMsgLink = (TextView) itemView.findViewById(R.id.tvMsgLink);
            llMsgContent = (LinearLayout) itemView.findViewById(R.id.llMsgContent);
        }

        public void setData(final MessageBusiness messageBusiness) {

            tvMsgTime.setText(DateUtils.getDistanceTime(mContext, messageBusiness.getTime()));
            // The unread dot shows for any count above 0.
            if (messageBusiness.getUnread() > 0) {
                ivAccountMsgUnRead.setVisibility(View.VISIBLE);
            } else {
                ivAccountMsgUnRead.setVisibility(View.GONE);
            }

            tvMsgTitle.setText(messageBusiness.getTitle());

            // A null or empty url hides the image. A failed load shows the app logo.
            if (TextUtils.isEmpty(messageBusiness.getImage_url())) {
                tvMsgImg.setVisibility(View.GONE);
            } else {
                tvMsgImg.setVisibility(View.VISIBLE);
                Glide.with(tvMsgImg.getContext())
                        .load(messageBusiness.getImage_url())
                        .error(R.drawable.icon_app_logo)
                        .into(tvMsgImg);
            }

            tvMsgContent.setText(Html.fromHtml(messageBusiness.getContent()));

            // The link text and its separator line are shown or hidden together.
            if (!TextUtils.isEmpty(messageBusiness.getLink_txt())) {
                tvMsgLink.setText(messageBusiness.getLink_txt());
                tvMsgLink.setVisibility(View.VISIBLE);
                vLine.setVisibility(View.VISIBLE);
            } else {
                tvMsgLink.setVisibility(View.GONE);
                vLine.setVisibility(View.GONE);
            }

            // The listener is set again on every bind, so a recycled row always acts on its
            // current message.
            llMsgContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // With no listener a tap does nothing and the dot stays. With one, the dot is
                    // hidden at once. A later rebind shows it again if getUnread is still above 0.
                    if (null != listener) {
                        ivAccountMsgUnRead.setVisibility(View.GONE);
                        listener.call(messageBusiness);
                    }
                }
            });
        }
    }


    /**
     * Receives the tapped message. Each screen decides what a tap does.
     */
    public interface ICall {
        void call(MessageBusiness messageBusiness);
    }
}
