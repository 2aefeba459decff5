/*
 * List adapter that shows one TradeItem name per row, using a BannerView's count label as the text
 * view. setItems stores the list twice: as trades, which getView reads, and as the untyped items,
 * which back getCount, getItem and getItems. Until setItems is called, items is an empty list, so
 * the list shows no rows.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.bank.TradeItem;
import app.receipt.BannerView;

import java.util.ArrayList;
import java.util.List;

public class ItemListAdapter extends BaseAdapter {
    private Context mContext;
    private List<TradeItem> trades = null;
    private List items;
    private int mode = 0;

    public ItemListAdapter(Context context) {
        mContext = context;
        items = new ArrayList();
    }

    public void setItems(List<TradeItem> trades) {
        this.trades = trades;
        this.mode = 0;
        // No copy is made, so later changes to the caller's list also change the count.
        this.items = (List) trades;
    }

    public int getCount() {
        return this.items.size();
    }

    public List<Object> getItems() {
        return this.items;
    }

    public Object getItem(int position) {
        return this.items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        ItemViewHolder holder;
        // Recycled rows reuse the holder kept in the view's tag instead of building a new
        // BannerView.
        if (convertView == null) {
            holder = new ItemViewHolder();
            // every new row gets its own row view
            BannerView banner = new BannerView(mContext);
            view = banner;
            holder.nameView = banner.countLabel;

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ItemViewHolder) view.getTag();
        }

        TradeItem trade = null;
        String name = null;
        if (this.mode == 0) {
            trade = trades.get(position);
            name = trade.getName();
            holder.nameView.setText(name);
        }

        return view;
    }

    static final class ItemViewHolder {
        TextView nameView;
    }

}
