/*
 * Backs a RecyclerView of share targets: the constructor builds one ShareEntity per icon by
 * pairing mIconArray with shareArray at the same index. Each bound row shows that entry's name
 * under its icon, rescaled to a 55 dp square. A tap on a row hands that row's ShareEntity to the
 * listener set through setOnItemClick, and taps are ignored while no listener is set. The list is
 * filled once at construction and nothing here changes it afterwards.
 */
package cncn.mochou.hybrid.widget;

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

import cncn.mochou.R;
import cncn.mochou.hybrid.utils.MCHybridCommUtil;

import java.util.ArrayList;
import java.util.List;

public class MCHybridToolShareListAdapter extends RecyclerView.Adapter {

    private OnItemClick mOnItemClick;

    private Context mContext;

    private List<ShareEntity> shareList = new ArrayList<>();

    /**
     * Labels for the share targets, matched to mIconArray by index; it must hold at least as many
     * entries as mIconArray or initData throws ArrayIndexOutOfBoundsException.
     */
    private String[] shareArray = {"微信好友", "微信朋友圈", "复制链接"};

    private int[] mIconArray = {R.drawable.mc_hybrid_share_ic_wechat, R.drawable.mc_hybrid_share_ic_pengyoquan,
            R.drawable.mc_hybrid_share_link};

    public MCHybridToolShareListAdapter(Context context) {
        this.mContext = context;
        initData();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.mc_hybrid_item_tool_share_list, parent, false);
        return new ListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ListViewHolder listViewHolder = (ListViewHolder) holder;

        final ShareEntity shareEntity = shareList.get(position);
        // The icon is decoded and rescaled on every bind, so each rebind creates a new Bitmap;
        // both sizes come from the same dip2px call, giving a square icon.
        Drawable drawable = getBitmap(shareEntity.getShareIcon(), MCHybridCommUtil.dip2px(mContext, 55), MCHybridCommUtil.dip2px(mContext, 55));
        // Putting the drawable in the top slot places the icon above the label text.
        listViewHolder.mHybridTextView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        listViewHolder.mHybridTextView.setText(shareEntity.getShareName());

        // A new listener is attached on each bind, so a recycled row always reports the entity of
        // its current position, captured in the final local above.
        listViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClick != null) {
                    mOnItemClick.itemClick(shareEntity);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Equals shareList.size() because initData adds exactly one entry per icon.
        return mIconArray.length;
    }

    private static class ListViewHolder extends RecyclerView.ViewHolder {

        private TextView mHybridTextView;

        public ListViewHolder(View view) {
            super(view);
            mHybridTextView = (TextView) view.findViewById(R.id.hybrid_text_view);
        }


    }


    private void initData() {
        for (int i = 0; i < mIconArray.length; i++) {
            ShareEntity shareEntity = new ShareEntity();
            shareEntity.setShareIcon(mIconArray[i]);
            shareEntity.setShareName(shareArray[i]);
            shareList.add(shareEntity);
        }
    }

    /**
     * Resizes a drawable resource to newWidth by newHeight pixels, scaling each axis on its own,
     * so the aspect ratio is not kept. The resource must be a bitmap drawable or the
     * BitmapDrawable cast throws. Example: a 110x110 source with a 165x165 target gives sx = sy =
     * 1.5, and the filtered createBitmap yields a 165x165 bitmap.
     */
    public Drawable getBitmap(int resourceId, int newWidth, int newHeight) {
        Drawable drawable = mContext.getResources().getDrawable(resourceId);
        BitmapDrawable bd = (BitmapDrawable) drawable;
        Bitmap bm = bd.getBitmap();
        int width = bm.getWidth();
        int height = bm.getHeight();
        // 设置想要的大小
        int w = newWidth;
        int h = newHeight;
        // 计算缩放比例
        float sx = ((float) w / width);
        float sy = ((float) h / height);
        Matrix matrix = new Matrix();
        matrix.postScale(sx, sy);
        Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
        return new BitmapDrawable(mContext.getResources(), newbm);
    }


    public void setOnItemClick(OnItemClick onItemClick) {
        this.mOnItemClick = onItemClick;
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


    /**
     * Package-private, so only classes in this package can implement it and receive item taps.
     */
    interface OnItemClick {
        void itemClick(ShareEntity shareEntity);
    }
}
