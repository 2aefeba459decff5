/*
 * Shows six fixed share targets in a RecyclerView, each as a label with a 55dp icon above it. The
 * constructor pairs the name and icon arrays by index into ShareEntity objects through initData.
 * onBindViewHolder reads those entities by position and forwards taps to the listener registered
 * through setOnItemClick. The click handler reads the listener field at tap time, so a listener
 * set after binding is still used.
 */
package com.example.hybrid.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hybrid.R;
import com.example.hybrid.utils.HybridCommUtil;

import java.util.ArrayList;
import java.util.List;

/*
 * 分享页面 adapter
 */
public class HybridToolShareListAdapter extends RecyclerView.Adapter {

    /**
     * Filled once in the constructor; entry i holds mIconArray[i] and shareArray[i].
     */
    private List<ShareEntity> shareList;

    /**
     * Names and icons are matched by position, so both arrays must keep the same order, and
     * shareArray needs at least as many entries as mIconArray.
     */
    private String[] shareArray;
    private int[] mIconArray;

    private Context mContext;

    private OnItemClick mOnItemClick;

    /**
     * The interface is package-private, so only classes in this package can implement it and
     * register for taps.
     */
    interface OnItemClick {
        void itemClick(ShareEntity shareEntity);
    }

    public HybridToolShareListAdapter(Context context) {
        shareList = new ArrayList<>();

        shareArray = new String[]{"微信好友", "微信朋友圈", "新浪微博", "QQ好友", "QQ空间", "短信"};
        mIconArray = new int[]{R.drawable.hybrid_share_ic_wechat, R.drawable.hybrid_share_ic_pengyoquan, R.drawable.hybrid_share_ic_weibo,
                R.drawable.hybrid_share_ic_qq, R.drawable.hybrid_share_ic_qqzone, R.drawable.hybrid_share_ic_quanfa};
        this.mContext = context;
        // initData must run after both arrays are assigned, because it reads them.
        initData();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.hybrid_item_tool_share_list, parent, false);

        return new ListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ListViewHolder listViewHolder = (ListViewHolder) holder;

        final ShareEntity shareEntity = shareList.get(position);

        // The icon is rescaled on every bind to a 55dp square, whatever the aspect ratio of the
        // source image.
        Drawable drawable = getBitmap(shareEntity.getShareIcon(), HybridCommUtil.dip2px(mContext, 55), HybridCommUtil.dip2px(mContext, 55));
        // Passing the drawable in the top slot places the icon above the text.
        listViewHolder.mHybridTextView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        listViewHolder.mHybridTextView.setText(shareEntity.getShareName());

        listViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no listener is set, taps are ignored.
                if (mOnItemClick != null) {
                    mOnItemClick.itemClick(shareEntity);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count comes from the icon array rather than shareList; the two match because
        // initData adds one entity per icon.
        return mIconArray.length;
    }

    public static class ShareEntity {
        private int shareIcon;

        private String shareName;

        public int getShareIcon() {
            return shareIcon;
        }

        public void setShareIcon(int shareIcon) {
            this.shareIcon = shareIcon;
        }

        public String getShareName() {
            return shareName;
        }

        public void setShareName(String shareName) {
            this.shareName = shareName;
        }
    }

    private void initData() {
        // The loop is bounded by the icon array, so a shorter shareArray would throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < mIconArray.length; i++) {
            ShareEntity sEntity = new ShareEntity();
            sEntity.setShareIcon(mIconArray[i]);
            sEntity.setShareName(shareArray[i]);
            shareList.add(sEntity);
        }
    }

    private static class ListViewHolder extends RecyclerView.ViewHolder {
        private TextView mHybridTextView;

        public ListViewHolder(View view) {
            super(view);
            mHybridTextView = (TextView) view.findViewById(R.id.hybrid_text_view);
        }
    }


    /**
     * id must name a bitmap resource, because the cast to BitmapDrawable fails for other drawable
     * types.
     */
    public Drawable getBitmap(int id, int width, int height) {
        BitmapDrawable bd = (BitmapDrawable) mContext.getResources().getDrawable(id);
        Bitmap oldbmp = bd.getBitmap();
        int bitmap_width = oldbmp.getWidth();
        int bitmap_height = oldbmp.getHeight();
        Matrix matrix = new Matrix();
        // Each axis is scaled on its own; a 110x110 source with a 165px target gives 1.5 on both
        // axes, and a 110x220 source gives 1.5 and 0.75.
        matrix.postScale(((float) width) / bitmap_width, ((float) height) / bitmap_height);
        // Passing true as the filter argument smooths the scaled copy; the source bitmap is left
        // as it was.
        Bitmap newbmp = Bitmap.createBitmap(oldbmp, 0, 0, bitmap_width, bitmap_height, matrix, true);
        return new BitmapDrawable(mContext.getResources(), newbmp);
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.mOnItemClick = onItemClick;
    }
}
