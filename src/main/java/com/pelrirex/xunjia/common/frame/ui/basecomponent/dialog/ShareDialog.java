/*
 * Shows a centered dialog whose grid lists share targets and hands the tapped ShareItem to an
 * OnShareListener. The constructor sizes the window and then calls init. initViews finds the grid
 * and wires the cancel button, and setItems wraps the list in a ShareAdapter and attaches the item
 * click handler. A tap dismisses the dialog before the listener is told. setItems and
 * setOnShareListener return the dialog so calls can be chained.
 */
package com.pelrirex.xunjia.common.frame.ui.basecomponent.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.ui.entities.ShareItem;

import java.util.List;

/**
 * 分享下dialog
 */
public class ShareDialog extends BaseDialog {
    private OnShareListener listener;
    /**
     * Assigned in initViews; setItems and the click handler dereference it, so setItems must be
     * called after the views have been found.
     */
    GridView gridView;


    public ShareDialog(Activity activity) {
        super(activity, R.layout.dialog_share);
        getWindow().setGravity(Gravity.CENTER);
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The width is the display width less 50 pixels: 1080 becomes 1030, which leaves 25 pixels
        // on each side once the window is centered.
        params.width = display.getWidth() - 50;
        getWindow().setAttributes(params);
        init();
    }

    @Override
    public void initViews() {
        super.initViews();
        findViewById(R.id.btn_no).setOnClickListener(this);
        gridView = (GridView) findViewById(R.id.gv_view);
    }

    /**
     * Each call builds a fresh adapter over the given list and replaces any earlier items; the
     * adapter keeps a reference to this list rather than its own copy.
     */
    public ShareDialog setItems(List<ShareItem> items) {
        ShareAdapter adapter = new ShareAdapter(items);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(itemClickListener);
        return this;
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The dialog closes before the lookup, so it closes even when no listener is set or
            // the item is null.
            ShareDialog.this.dismiss();
            // The instanceof check skips the lookup if some other adapter has been put on the
            // grid.
            if (gridView.getAdapter() instanceof ShareAdapter) {
                ShareItem item = ((ShareAdapter) gridView.getAdapter()).getShareItem(position);
                if (listener != null && item != null)
                    listener.onShare(item);
            }
        }
    };

    @Override
    public void initListeners() {
        super.initListeners();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_no:
                dismiss();
                break;
        }
    }


    public ShareDialog setOnShareListener(OnShareListener listener) {
        this.listener = listener;
        return this;
    }

    class ShareAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<ShareItem> items;

        public ShareAdapter(List<ShareItem> items) {
            this.items = items;
            this.inflater = LayoutInflater.from(activity);

        }

        @Override
        public int getCount() {
            // The count is read from the list, so setItems must be given a non-null list.
            return items.size();
        }

        public ShareItem getShareItem(int i) {
            // The position comes from the grid and so lies in 0..size-1; List.get throws for
            // anything outside that range.
            return items.get(i);
        }

        @Override
        public Object getItem(int position) {
            return getShareItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            ShareItem item = getShareItem(position);
            // A recycled view carries its ViewHolder in its tag, so the findViewById lookups run
            // only once per inflated cell.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_dialog_share, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_con);
                holder.messageCount = (TextView) convertView.findViewById(R.id.iv_message_count);
                holder.infoText = (TextView) convertView.findViewById(R.id.tv_info);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.infoText.setText(item.getTitle());
            holder.icon.setBackgroundDrawable(item.getIcon());
            // The count badge is hidden on every bind, recycled cells included.
            holder.messageCount.setVisibility(View.GONE);
            return convertView;
        }

        class ViewHolder {
            ImageView icon;
            TextView infoText;
            TextView messageCount;
        }
    }

    /**
     * Receives the chosen share target; it runs after the dialog has already been dismissed.
     */
    public interface OnShareListener {
        void onShare(ShareItem item);
    }
}
