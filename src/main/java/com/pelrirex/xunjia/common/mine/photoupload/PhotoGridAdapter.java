package com.pelrirex.xunjia.common.mine.photoupload;

import android.app.Activity;
import android.widget.ImageView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.ui.BaseListAdapter;
import com.pelrirex.xunjia.common.frame.utils.ImageLoader;
import com.pelrirex.xunjia.common.frame.utils.ViewHolder;
import com.pelrirex.xunjia.common.mine.photoupload.entites.PhotosOnlineDataItem;

import java.util.List;

/**
 * The grid of my online album: each photo's small image (imgUrlBase + imgPath + "s." + imgExt, the
 * full view uses "b.") and its state as the detail screen names it: "3" shared, "2" under review,
 * "1" not shared.
 */
public class PhotoGridAdapter extends BaseListAdapter<PhotosOnlineDataItem> {
    private String imgUrlBase = "";

    public PhotoGridAdapter(Activity context, List<PhotosOnlineDataItem> items) {
        super(context, R.layout.item_online_photo, items);
    }

    public String getImgUrlBase() {
        return imgUrlBase;
    }

    public void setImgUrlBase(String imgUrlBase) {
        this.imgUrlBase = imgUrlBase == null ? "" : imgUrlBase;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(ViewHolder holder, PhotosOnlineDataItem item, int position) {
        ImageView photo = holder.getView(R.id.ivPhotoOnline);
        ImageLoader.display(context, imgUrlBase + item.imgPath + "s." + item.imgExt, photo, R.drawable.ic_new_default);
        int status = "3".equals(item.status) ? R.string.upload_detial_status_shared
                : "2".equals(item.status) ? R.string.upload_detial_status_reviewing : R.string.upload_detial_status_un_share;
        holder.setText(R.id.tvPhotoStatus, context.getString(status));
    }
}
