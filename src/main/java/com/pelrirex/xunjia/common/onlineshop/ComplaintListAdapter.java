/*
 * Fills one list row per complaint from its fields through the shared ViewHolder; the reply status
 * text is the only value it derives.
 */
package com.pelrirex.xunjia.common.onlineshop;

import android.content.Context;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.ui.BaseListAdapter;
import com.pelrirex.xunjia.common.frame.utils.ViewHolder;
import com.pelrirex.xunjia.common.onlineshop.entities.shop.ComplaintInfoDataList;

import java.util.List;

/** The rows of my shop's complaints / notes / reports: product, message, time and whether it was answered. */
public class ComplaintListAdapter extends BaseListAdapter<ComplaintInfoDataList> {

    public ComplaintListAdapter(Context context, List<ComplaintInfoDataList> complaints) {
        super(context, R.layout.item_shop_complaint, complaints);
    }

    @Override
    protected void convert(ViewHolder holder, ComplaintInfoDataList item, int position) {
        holder.setText(R.id.tvProduct, item.product);
        holder.setText(R.id.tvMsg, item.msg);
        holder.setText(R.id.tvCreateAt, item.createAt);
        // hasReply "1" gives the dealt-with text; any other value, null included, gives the
        // untreated text.
        holder.setText(R.id.tvStatus, context.getString("1".equals(item.hasReply)
                ? R.string.complaint_detial_complain_status_dealed : R.string.complaint_detial_complain_status_untread));
    }
}
