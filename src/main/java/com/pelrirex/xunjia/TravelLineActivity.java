/*
 * Lists travel lines from a paged server endpoint and opens a line's page in PurchaseMain on tap.
 * getRequestUrl and getParams supply the request, and onLoadSuccess receives the body, parses it
 * into TravelLineInfo, fills TravelLineAdapter and records the total. When PurchaseMain returns
 * with request code 4 and a true hideSucceed flag, the tapped line is removed from the list and
 * the total is lowered by one.
 */
package com.pelrirex.xunjia;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.adapter.ListAdapterBase;
import com.pelrirex.xunjia.base.acitivity.BaseOnRefreshActivity;
import com.pelrirex.xunjia.model.purchase.TravelLineInfo;
import com.pelrirex.xunjia.purchase.PurchaseMain;
import com.pelrirex.xunjia.util.AlertUtil;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.ImageLoader;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.xinxin.tool.BaseActivity;

import java.util.HashMap;
import java.util.Map;

public class TravelLineActivity extends BaseOnRefreshActivity {

	/**
	 * Remembered on tap so onActivityResult can remove the same line if PurchaseMain reports it
	 * hidden.
	 */
	TravelLineInfo.TravelLineItem selectedItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.initActivity(savedInstanceState, R.layout.activity_travel_line, 0);
	}

	@Override
	protected void onLoadSuccess(String result, boolean refresh) {
		super.onLoadSuccess(result, refresh);

		AppUtils.log("..........responseSuccessed........>" + result);
		TravelLineInfo travelListInfo = (TravelLineInfo) AppUtils.parseJson(result, TravelLineInfo.class);

		// A refresh replaces the list, and any other load appends the new page to it.
		if (refresh) {
			adapter.clearItems();
			adapter.addItems(travelListInfo.getData().getList());
		} else {
			adapter.addItems(travelListInfo.getData().getList());
		}
		// pendingPage takes the response total, and onActivityResult lowers it by one for each
		// hidden line.
		pendingPage = travelListInfo.getData().getTotal();
		showViewState(2);

	}

	@Override
	protected void onLoadDone(int category) {
		super.onLoadDone(category);
	}

	@Override
	public void initViews2() {
		((TextView) findViewById(R.id.tv_title)).setText(R.string.travel_line);
		TextView tvLeft = ((TextView) findViewById(R.id.tv_left));
		Drawable dra = getResources().getDrawable(R.drawable.btn_back);
		// A drawable set with setCompoundDrawables needs bounds, so they are set to its minimum
		// size; without them the back icon would not draw.
		dra.setBounds(0, 0, dra.getMinimumWidth(), dra.getMinimumHeight());
		tvLeft.setCompoundDrawables(dra, null, null, null);
		tvLeft.setText(getString(R.string.back));
		findViewById(R.id.tv_right).setVisibility(View.GONE);
		TextView topTitle = (TextView) findViewById(R.id.tv_title);
		topTitle.setText(R.string.providers_travel_line);
		tvLeft.setOnClickListener(onBackClickListener);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		// The list position is one higher than the adapter index, so a tap at position 1 reads
		// item 0; a null item opens nothing.
		selectedItem = (TravelLineInfo.TravelLineItem) adapter.getItem(position - 1);
		if (selectedItem != null) {
			Intent intent = new Intent(TravelLineActivity.this, PurchaseMain.class);
			intent.putExtra("mUrl", selectedItem.getUrl());
			intent.putExtra("needLogin", true);
			intent.putExtra("mOpenNewPage", false);
			// Request code 4 is the one onActivityResult checks; the line's id travels under the
			// "serializable" key.
			intent.putExtra("serializable", selectedItem.getId());
			startActivityWithAnim(intent, 4, false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 4) {
			AppUtils.log("..........onActivityResult........>" + requestCode);

			// Removal needs the tapped line still in the adapter, a result intent and a true
			// hideSucceed extra; otherwise the list is left unchanged.
			if (selectedItem != null && adapter.getItems().contains(selectedItem) && data != null
					&& data.getBooleanExtra("hideSucceed", false)) {
				pendingPage--;
				adapter.removeItem(selectedItem);
				AlertUtil.showSuccessMessage(this, getString(R.string.travel_line_hide_succeed),
						(LinearLayout) findViewById(R.id.llyt_alert));
			}
		}
	}

	@Override
	public void initLoader() {
		super.initLoader();
		adapter = new TravelLineAdapter(this);
		contentListView.setAdapter(adapter);
		// Pull-to-refresh gestures are turned off for this list.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		AppUtils.applyBackground(this, (View) findViewById(R.id.rtly_bg));
	}

	@Override
	public void initListeners() {

	}

	@Override
	public void initParams() {

	}

	@Override
	public Map<String, String> getParams(BaseActivity.HandleType handleType) {
		Map<String, String> params = new HashMap<String, String>();
		// Page 0 sends no page field, so that request carries an empty map; page 2 sends "2".
		if (page != 0) {
			params.put("page", page + "");
		}
		return params;
	}

	class TravelLineAdapter extends ListAdapterBase {

		public TravelLineAdapter(Context context) {

			super(context);
		}

		@Override
		protected View getItemView(int position, View convertView, ViewGroup parent) {

			TravelLineInfo.TravelLineItem travelLineItem = (TravelLineInfo.TravelLineItem) getItem(position);
			ViewHolder holder = null;
			// A new row is inflated once and its ViewHolder is stored as the tag; a recycled row
			// reuses that holder instead of looking up its views again.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_travel_line, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A type equal to the xianlu_type_zyx text, ignoring case, gets the ziyouxing icon;
			// every other type gets the gentuan icon.
			if (travelLineItem.getType().equalsIgnoreCase(getString(R.string.xianlu_type_zyx))) {
				holder.ivType.setImageResource(R.drawable.ziyouxing_icon);
			} else {
				holder.ivType.setImageResource(R.drawable.gentuan_icon);
			}
			holder.tvSupport.setText(travelLineItem.getOrder_num() + getString(R.string.tv_order));
			holder.tvOnline.setText(travelLineItem.getShelved_num() + getString(R.string.tv_online));
			// The coloured span covers the bracketed city prefix. With a 2-character city, a
			// 1-character from_city text and a 4-character name, the string is 9 long and
			// characters 0 to 5 are coloured.
			String from = "[" + travelLineItem.getFrom_cityname() + getString(R.string.from_city) + "]"
					+ travelLineItem.getName();
			SpannableString spanStr = new SpannableString(from);
			spanStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.city_from_start)), 0, from.length()
					- travelLineItem.getName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.tvFrom.setText(spanStr);
			String price = "￥" + travelLineItem.getPrice() + getString(R.string.qi);
			SpannableString spanStr2 = new SpannableString(price);
			// Only the last character, the end of the qi text, is drawn grey. Price 120 with a
			// 1-character qi gives a 5-character string, and index 4 is coloured.
			spanStr2.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), price.length() - 1, price.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.tvPrice.setText(spanStr2);

			ImageLoader.displayImage(TravelLineActivity.this, travelLineItem.getUrl(), holder.ivDes, R.drawable.big_product_logo);
			return convertView;
		}

		class ViewHolder {
			TextView tvRebate, tvFrom, tvSupport, tvOnline, tvPrice;
			ImageView ivDes, ivType;

			public ViewHolder(View convertView) {
				tvRebate = (TextView) convertView.findViewById(R.id.tv_rebate);
				tvFrom = (TextView) convertView.findViewById(R.id.tv_from);
				tvSupport = (TextView) convertView.findViewById(R.id.tv_support);
				tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
				tvOnline = (TextView) convertView.findViewById(R.id.tv_online);
				ivDes = (ImageView) convertView.findViewById(R.id.iv_des);
				ivType = (ImageView) convertView.findViewById(R.id.iv_type);

			}
		}

	}

	@Override
	protected String getRequestUrl() {
		return "http://b2b.travel-share.example/api/app/get_sup_line_list?d=android&ver=3.6&sign=";
	}

	private View.OnClickListener onBackClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Both ids close the screen; any other id is ignored.
			switch (v.getId()) {
			case R.id.tv_left:
				finish();
				break;
			case R.id.ivBack:
				finish();
				break;
			default:
				break;
			}
		}
	};

}
