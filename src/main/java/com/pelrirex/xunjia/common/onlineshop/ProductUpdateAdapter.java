/*
 * Copies four text fields of each product update into its row through the shared ViewHolder, with
 * no formatting or mapping.
 */
package com.pelrirex.xunjia.common.onlineshop;

import android.content.Context;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.ui.BaseListAdapter;
import com.pelrirex.xunjia.common.frame.utils.ViewHolder;
import com.pelrirex.xunjia.common.onlineshop.entities.shop.ProductUpdateInfoDateList;

import java.util.List;

/** The rows of my shop's product updates: product, what changed, its type and date. */
public class ProductUpdateAdapter extends BaseListAdapter<ProductUpdateInfoDateList> {

    public ProductUpdateAdapter(Context context, List<ProductUpdateInfoDateList> items) {
        super(context, R.layout.item_shop_product_update, items);
    }

    @Override
    protected void convert(ViewHolder holder, ProductUpdateInfoDateList item, int position) {
        holder.setText(R.id.tvProduct, item.product);
        holder.setText(R.id.tvInfo, item.info);
        // type is shown as the raw string from the entity, not turned into a label.
        holder.setText(R.id.tvType, item.type);
        holder.setText(R.id.tvDate, item.date);
    }
}
