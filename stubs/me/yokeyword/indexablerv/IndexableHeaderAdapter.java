// Stand-in for the IndexableRecyclerView library (me.yokeyword.indexablerv), which no registry serves.
package me.yokeyword.indexablerv;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** Rows shown above the indexed list (with an optional index title). */
public abstract class IndexableHeaderAdapter<T> {
    final String mIndexTitle;
    final String mTag;
    final List<T> mDatas;

    public IndexableHeaderAdapter(String indexTitle, String indexBarTag, List<T> datas) {
        mIndexTitle = indexTitle;
        mTag = indexBarTag;
        mDatas = datas == null ? new ArrayList<T>() : datas;
    }

    public abstract int getItemViewType();

    public abstract RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent);

    public abstract void onBindContentViewHolder(RecyclerView.ViewHolder holder, T entity);
}
