/*
 * RecyclerView adapter that shows the rows of mData followed by one footer whose text says whether
 * another page is coming. The footer and its view type are handled here; content view types and
 * holders come from the subclass through getContentViewType, onCreateContentView and onBindView.
 */
package com.pelrirex.basemodule.listview.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of a paged list: the rows of mData, then a footer row that tells whether more is
 * being loaded. Subclasses create and bind the content rows.
 */
public abstract class LoadMoreRecycleAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Content view types from getContentViewType must differ from this value, or a content row
     * would get a footer holder.
     */
    private static final int TYPE_FOOTER = Integer.MAX_VALUE;

    protected Context mContext;
    protected List<T> mData = new ArrayList<>();
    private boolean hasMore;

    public LoadMoreRecycleAdapter(Context context) {
        this.mContext = context;
    }

    public abstract VH onCreateContentView(ViewGroup parent, int viewType);

    public abstract void onBindView(VH holder, int position);

    public int getContentViewType(int position) {
        return 0;
    }

    public List<T> getData() {
        return mData;
    }

    public void setData(List<T> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void addData(List<T> data) {
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the data map to the footer: with 10 rows, positions 0 to 9 are content
        // and 10 is the footer.
        return position < mData.size() ? getContentViewType(position) : TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            TextView footer = new TextView(parent.getContext());
            footer.setGravity(Gravity.CENTER);
            int pad = (int) (12 * parent.getResources().getDisplayMetrics().density);
            footer.setPadding(pad, pad, pad, pad);
            footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(footer) {
            };
        }
        return onCreateContentView(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position < mData.size()) {
            // The cast is unchecked; for any position below mData.size() the holder came from
            // onCreateContentView.
            onBindView((VH) holder, position);
        } else {
            ((TextView) holder.itemView).setText(hasMore ? "加载中…" : "没有更多了");
        }
    }

    @Override
    public int getItemCount() {
        // An empty list has no footer at all, so ListGroupPresenter's empty state stands alone;
        // otherwise one extra item is added, so 10 rows give 11.
        return mData.isEmpty() ? 0 : mData.size() + 1;
    }
}
