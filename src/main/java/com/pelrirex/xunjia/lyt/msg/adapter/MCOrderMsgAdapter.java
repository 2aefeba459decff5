/*
 * Builds each row in code as a padded vertical LinearLayout, and Holder adds title, time and
 * content TextViews to it. onBindView fills them from mData at the position, a list held by
 * LoadMoreRecycleAdapter. It also sets a click listener that hands the bound bean to the ICall set
 * by setOnItemClickListener.
 */
package com.pelrirex.xunjia.lyt.msg.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cncn.mochou.manage.model.MCMessageList.MessagesBean;

import com.pelrirex.basemodule.listview.adapter.LoadMoreRecycleAdapter;

/**
 * Rows of a merchant message list (orders, notices, commissions): title (bold while unread,
 * status 1), time and the message lines. A click hands the row to the ICall.
 */
public class MCOrderMsgAdapter extends LoadMoreRecycleAdapter<MessagesBean, MCOrderMsgAdapter.Holder> {

    public interface ICall {
        void call(MessagesBean bean);
    }

    private ICall call;

    public MCOrderMsgAdapter(Context context) {
        super(context);
    }

    public void setOnItemClickListener(ICall call) {
        this.call = call;
    }

    @Override
    public Holder onCreateContentView(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(mContext);
        row.setOrientation(LinearLayout.VERTICAL);
        // Converts 12dp to pixels, e.g. 12 × density 3.0 = 36 px; the int cast truncates any
        // fraction.
        int pad = (int) (12 * mContext.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(row);
    }

    @Override
    public void onBindView(Holder holder, int position) {
        final MessagesBean bean = mData.get(position);
        holder.title.setText(bean.title);
        // Status 1 is bold and any other value is normal. Both branches set the typeface because a
        // recycled holder keeps the previous row's.
        holder.title.setTypeface(null, bean.status == 1 ? Typeface.BOLD : Typeface.NORMAL);
        holder.time.setText(bean.created_at);
        // Message lines are joined one per line. A null list sets empty text, so a recycled row
        // drops its old content.
        holder.content.setText(bean.message == null ? "" : TextUtils.join("\n", bean.message));
        // The listener captures this row's bean, so it is replaced on every bind instead of
        // reading the position at click time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (call != null) {
                    call.call(bean);
                }
            }
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView time;
        final TextView content;

        Holder(LinearLayout row) {
            super(row);
            title = new TextView(row.getContext());
            time = new TextView(row.getContext());
            content = new TextView(row.getContext());
            row.addView(title);
            row.addView(time);
            row.addView(content);
        }
    }
}
