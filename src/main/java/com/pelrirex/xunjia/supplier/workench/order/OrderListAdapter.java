/*
 * Binds each item_shop_order row through BaseListAdapter's convert. A row shows the title, trip
 * date, the booker with an optional ×count, the amount with the yuan suffix, the creation time and
 * a status label chosen by statusText.
 */
package com.pelrirex.xunjia.supplier.workench.order;

import android.content.Context;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.ui.BaseListAdapter;
import com.pelrirex.xunjia.common.frame.utils.ViewHolder;
import com.pelrirex.xunjia.common.onlineshop.entities.shop.OrderInfoDataItem;

import java.util.List;

/** The rows of my online shop's order list: product, trip date, booker and count, amount, status. */
public class OrderListAdapter extends BaseListAdapter<OrderInfoDataItem> {

    public OrderListAdapter(Context context, List<OrderInfoDataItem> orders) {
        super(context, R.layout.item_shop_order, orders);
    }

    @Override
    protected void convert(ViewHolder holder, OrderInfoDataItem item, int position) {
        holder.setText(R.id.tvTitle, item.title);
        holder.setText(R.id.tvTripDate, item.tripDate);
        // A null count drops the suffix; booker text X with count 3 gives "X ×3".
        holder.setText(R.id.tvBookMan, item.bookMan + (item.bookCount == null ? "" : " ×" + item.bookCount));
        // A null amount shows empty text rather than the word null followed by the yuan text.
        holder.setText(R.id.tvPayAmount, item.payAmount == null ? "" : item.payAmount + context.getString(R.string.yuan));
        holder.setText(R.id.tvCreateAt, item.createAt);
        holder.setText(R.id.tvStatus, context.getString(statusText(item.oStatus)));
    }

    private static int statusText(String status) {
        int s;
        try {
            // A null or non-numeric status counts as untreated, because Integer.parseInt throws
            // NumberFormatException for both.
            s = Integer.parseInt(status);
        } catch (NumberFormatException e) {
            s = OrderInfoDataItem.TYPE_UNTREATED;
        }
        switch (s) {
            case OrderInfoDataItem.TYPE_COMFIRMED:
                return R.string.order_status_comfirmed;
            case OrderInfoDataItem.TYPE_DEALED:
                return R.string.order_status_deal;
            case OrderInfoDataItem.TYPE_INVALID:
                return R.string.order_status_invalid;
            case OrderInfoDataItem.TYPE_CANCELED:
                return R.string.order_status_canceled;
            // Any code not listed above, untreated included, maps to the untreated label.
            default:
                return R.string.order_status_untreated;
        }
    }
}
