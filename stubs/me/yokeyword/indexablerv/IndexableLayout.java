// Stand-in for the IndexableRecyclerView library (me.yokeyword.indexablerv), which no registry serves.
package me.yokeyword.indexablerv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * A list grouped by index letter: the header adapters' rows, then for each first letter of the
 * items' index text (A-Z, else "#") a title row followed by the items, sorted by that text.
 */
public class IndexableLayout extends FrameLayout {
    private static final int TYPE_TITLE = Integer.MAX_VALUE - 1;
    private static final int TYPE_CONTENT = Integer.MAX_VALUE - 2;
    private final RecyclerView mRecyclerView;
    private final List<IndexableHeaderAdapter<?>> mHeaders = new ArrayList<>();
    private final List<Object[]> mRows = new ArrayList<>(); // {kind, data, source, originalPosition}
    private IndexableAdapter<?> mAdapter;

    public IndexableLayout(Context context) {
        this(context, null);
    }

    public IndexableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRecyclerView = new RecyclerView(context);
        addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mRecyclerView.setLayoutManager(layoutManager);
    }

    public <T> void setAdapter(IndexableAdapter<T> adapter) {
        mAdapter = adapter;
        adapter.attach(this);
        mRecyclerView.setAdapter(new RowAdapter());
        refresh();
    }

    public void addHeaderAdapter(IndexableHeaderAdapter<?> adapter) {
        mHeaders.add(adapter);
        refresh();
    }

    /** Sorting mode of the library; the stand-in always sorts by the index text. */
    public void setCompareMode(int mode) {
    }

    /** The letter overlay of the library (not drawn by the stand-in). */
    public void setOverlayStyle_MaterialDesign(int color) {
    }

    public void setOverlayStyle_Center() {
    }

    /**
     * The letter comes from the first character of the raw index text, not from its pinyin as in
     * the library, so text starting with a Chinese character lands under "#" here rather than
     * under its pinyin initial; for example "Beijing" gives "B", but the same name written in
     * Chinese gives "#".
     */
    static String indexOf(Object item) {
        String text = item instanceof IndexableEntity ? ((IndexableEntity) item).getFieldIndexBy() : null;
        if (text == null || text.trim().isEmpty()) {
            return "#";
        }
        char c = Character.toUpperCase(text.trim().charAt(0));
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }

    void refresh() {
        mRows.clear();
        for (IndexableHeaderAdapter<?> header : mHeaders) {
            if (header.mIndexTitle != null) {
                mRows.add(new Object[]{TYPE_TITLE, header.mIndexTitle, null, -1});
            }
            for (Object data : header.mDatas) {
                mRows.add(new Object[]{header.getItemViewType(), data, header, -1});
            }
        }
        if (mAdapter != null) {
            final List<?> items = mAdapter.getItems();
            List<Integer> order = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                order.add(i);
            }
            Collections.sort(order, new Comparator<Integer>() {
                @Override
                public int compare(Integer a, Integer b) {
                    String ia = indexOf(items.get(a)), ib = indexOf(items.get(b));
                    if (!ia.equals(ib)) {
                        return "#".equals(ia) ? 1 : "#".equals(ib) ? -1 : ia.compareTo(ib);
                    }
                    return text(items.get(a)).compareTo(text(items.get(b)));
                }
            });
            String last = null;
            for (int i : order) {
                String index = indexOf(items.get(i));
                if (!index.equals(last)) {
                    mRows.add(new Object[]{TYPE_TITLE, index, null, -1});
                    last = index;
                }
                mRows.add(new Object[]{TYPE_CONTENT, items.get(i), mAdapter, i});
            }
        }
        if (mRecyclerView.getAdapter() != null) {
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    private static String text(Object item) {
        String t = item instanceof IndexableEntity ? ((IndexableEntity) item).getFieldIndexBy() : null;
        return t == null ? "" : t.toLowerCase(Locale.ROOT);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private class RowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemViewType(int position) {
            return (Integer) mRows.get(position)[0];
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_TITLE) {
                return mAdapter.onCreateTitleViewHolder(parent);
            }
            if (viewType == TYPE_CONTENT) {
                return mAdapter.onCreateContentViewHolder(parent);
            }
            for (IndexableHeaderAdapter<?> header : mHeaders) {
                if (header.getItemViewType() == viewType) {
                    return header.onCreateContentViewHolder(parent);
                }
            }
            throw new IllegalStateException("unknown view type " + viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
            final Object[] row = mRows.get(position);
            int type = (Integer) row[0];
            if (type == TYPE_TITLE) {
                mAdapter.onBindTitleViewHolder(holder, (String) row[1]);
            } else if (type == TYPE_CONTENT) {
                ((IndexableAdapter) mAdapter).onBindContentViewHolder(holder, row[1]);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IndexableAdapter.OnItemContentClickListener listener = mAdapter.getOnItemContentClickListener();
                        if (listener != null) {
                            listener.onItemClick(v, (Integer) row[3], holder.getAdapterPosition(), row[1]);
                        }
                    }
                });
            } else {
                ((IndexableHeaderAdapter) row[2]).onBindContentViewHolder(holder, row[1]);
            }
        }

        @Override
        public int getItemCount() {
            return mRows.size();
        }
    }
}
