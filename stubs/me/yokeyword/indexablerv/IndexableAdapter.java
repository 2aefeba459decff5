// Stand-in for the IndexableRecyclerView library (me.yokeyword.indexablerv), which no registry serves.
package me.yokeyword.indexablerv;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** The items of an IndexableLayout: title rows (one per index letter) and content rows. */
public abstract class IndexableAdapter<T> {
    private final List<T> mDatas = new ArrayList<>();
    private OnItemContentClickListener<T> mContentClickListener;
    private IndexableLayout mLayout;

    public interface OnItemContentClickListener<T> {
        void onItemClick(View v, int originalPosition, int currentPosition, T entity);
    }

    public abstract RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent);

    public abstract RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent);

    public abstract void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String indexTitle);

    public abstract void onBindContentViewHolder(RecyclerView.ViewHolder holder, T entity);

    public void setDatas(List<T> datas) {
        mDatas.clear();
        if (datas != null) {
            mDatas.addAll(datas);
        }
        // the library gives each entity the pinyin of its index text; the stand-in has no pinyin
        // table and gives the index text itself, lower-cased
        for (T d : mDatas) {
            if (d instanceof IndexableEntity) {
                String t = ((IndexableEntity) d).getFieldIndexBy();
                ((IndexableEntity) d).setFieldPinyinIndexBy(t == null ? "" : t.toLowerCase(java.util.Locale.ROOT));
            }
        }
        if (mLayout != null) {
            mLayout.refresh();
        }
    }

    public List<T> getItems() {
        return mDatas;
    }

    public void setOnItemContentClickListener(OnItemContentClickListener<T> listener) {
        mContentClickListener = listener;
    }

    OnItemContentClickListener<T> getOnItemContentClickListener() {
        return mContentClickListener;
    }

    void attach(IndexableLayout layout) {
        mLayout = layout;
    }
}
