/*
 * Feeds a list view from a list of string maps, one map per transaction row, and lets one row at a
 * time be marked through its checkbox. Each row shows TXN_TM reformatted from yyyyMMddHHmmss to
 * yyyy-MM-dd HH:mm:ss, the TXN_AMT text, and 成功 when TXN_STS is exactly "S", otherwise 失败. Each
 * map's "flag" entry holds its selection as "true" or "false".
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.image.DateUtils;
import app.info.RowView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TransactionAdapter extends BaseAdapter {

	private RowView rowView = null;
	private List<Map<String, String>> items = null;
	private Context context = null; // 上下文

	public TransactionAdapter(Context context, List<Map<String, String>> items) {
		this.items = items;
		this.context = context;
	}

	public List<Map<String, String>> getItems() {
		return items;
	}

	@Override
	public int getCount() {
		// A null list shows as zero rows.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		rowView = new RowView(context);
		final HashMap<String, String> item = (HashMap<String, String>) items
				.get(position);

		final ListItemHolder listemHolder;
		if (convertView == null) {
			listemHolder = new ListItemHolder();
			convertView = rowView;
			listemHolder.title = rowView.title;
			listemHolder.amount = rowView.amount;
			listemHolder.subtitle = rowView.subtitle;
			listemHolder.checkBox = rowView.checkBox;
			convertView.setTag(listemHolder);
		} else {
			listemHolder = (ListItemHolder) convertView.getTag();
		}

		if (item.get("flag").equals("true")) {
			listemHolder.checkBox.setChecked(true);
		} else {
			listemHolder.checkBox.setChecked(false);
		}

		listemHolder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Iterator<Map<String, String>> iterator = items.iterator();
				while (iterator.hasNext()) {
					Map<String, String> map = iterator
							.next();
					// Clearing every flag before setting the clicked one keeps a single selection,
					// radio-button style. For example, clicking position 1 of three rows leaves
					// the flags as false, true, false.
					map.put("flag", "false");
				}
				items.get(position).put("flag", "true");
				// Redraws all visible rows so each checkbox shows its map's new flag.
				TransactionAdapter.this.notifyDataSetChanged();
			}
		});

		listemHolder.title.setText(DateUtils.convertDate(
				item.get("TXN_TM"), "yyyyMMddHHmmss",
				"yyyy-MM-dd HH:mm:ss"));
		listemHolder.subtitle.setText(item.get("TXN_AMT"));
		listemHolder.amount.setText(item.get("TXN_STS").equals("S") ? "成功"
				: "失败");
		return convertView;
	}
}
