/*
 * Dialog that shows share targets in a grid and reports the one tapped. setShareItems must be
 * called after construction to give the grid its adapter and item-click listener. Tapping an item
 * dismisses the dialog and passes that ShareItem to the ShareListener, while btn_no only
 * dismisses.
 */
package com.pelrirex.xunjia.base.dialog;

import android.annotation.SuppressLint;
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
import com.pelrirex.xunjia.base.provider.ActivityProvider;
import com.pelrirex.xunjia.base.acitivity.BaseActivity;
import com.pelrirex.xunjia.model.ShareItem;

import java.util.List;

public class ShareDialog extends BaseDialog {

	GridView gridView;
	private ShareListener shareListener;

	public ShareDialog(ActivityProvider activityProvider) {
		// The provider's activity is cast to BaseActivity, so the provider must supply one.
		super((BaseActivity) activityProvider.getActivity(), R.layout.dialog_share);
		getWindow().setGravity(Gravity.CENTER);
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = getWindow().getAttributes();
		// Width is the display width less 50 pixels.
		p.width = display.getWidth() - 50;
		getWindow().setAttributes(p);
		initDialog();
	}

	@Override
	public void bindViews() {
		super.bindViews();
		findViewById(R.id.btn_no).setOnClickListener(this);
		gridView = (GridView) findViewById(R.id.gv_view);
	}

	/**
	 * Each call replaces the grid's adapter with one over the given list; the adapter holds that
	 * list rather than a copy.
	 */
	public ShareDialog setShareItems(List<ShareItem> items) {
		gridView.setAdapter(new ShareAdapter(items));

		gridView.setOnItemClickListener(itemClickListener);

		return this;
	}

	@Override
	public void bindListeners() {
		super.bindListeners();

	}

	/**
	 * Adapter over the item list that inflates item_dialog_share rows using the outer dialog's
	 * activity.
	 */
	class ShareAdapter extends BaseAdapter {
		private List<ShareItem> items;
		private LayoutInflater inflater;

		class ViewHolder {
			ImageView icon;
			TextView info;
			TextView messageCount;
		}

		@Override
		public Object getItem(int position) {
			return getItemAt(position);
		}

		public ShareAdapter(List<ShareItem> items) {
			this.items = items;
			inflater = LayoutInflater.from(activity);

		}

		@Override
		public int getCount() {

			return items.size();
		}

		public ShareItem getItemAt(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			ShareItem item = getItemAt(position);

			// A fresh row is inflated only when no recycled view is offered. Recycled rows reuse
			// the ViewHolder kept in their tag, which saves the findViewById lookups.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_dialog_share, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.iv_con);
				holder.messageCount = (TextView) convertView
						.findViewById(R.id.iv_message_count);
				holder.info = (TextView) convertView.findViewById(R.id.tv_info);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.info.setText(item.getTitle());
			holder.icon.setBackgroundDrawable(item.getIcon());
			// The message-count badge is hidden on every row.
			holder.messageCount.setVisibility(View.GONE);

			return convertView;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_no:
			dismiss();
			break;
		}
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The dialog is dismissed before the lookup. The listener is called only when the grid
			// still uses a ShareAdapter, a listener is set and the item at the position is not
			// null.
			dismiss();

			if (gridView.getAdapter() instanceof ShareAdapter) {
				ShareItem item = ((ShareAdapter) (gridView.getAdapter()))
						.getItemAt(position);
				if (shareListener != null && item != null) {
					shareListener.onShareItemSelected(item);
				}
			}

		}
	};

	public ShareDialog setShareListener(ShareListener listener) {
		this.shareListener = listener;
		return this;
	}

	public interface ShareListener {
		void onShareItemSelected(ShareItem item);
	}
}
