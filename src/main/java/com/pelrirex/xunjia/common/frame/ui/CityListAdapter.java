/*
 * Shows a list of CityInfo objects in an AdapterView, one row per city, each row inflated from
 * item_city_search and showing the city's CN field. Rows are recycled: a new row gets a
 * CityViewHolder stored as its tag, and a reused row reads that holder back, so only the text is
 * rebound on each call.
 */
package com.pelrirex.xunjia.common.frame.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.ui.entities.CityInfo;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;

import java.util.List;

public class CityListAdapter extends BaseAdapter {

	private List<CityInfo> cities;
	private LayoutInflater inflater;

	public CityListAdapter(Context context, List<CityInfo> cities) {
		// The list is kept by reference, so later changes by the caller appear once
		// notifyDataSetChanged is called.
		this.cities = cities;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return cities.size();
	}

	@Override
	public Object getItem(int position) {
		return cities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids follow positions rather than cities.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CityViewHolder holder;
		CityInfo citys = cities.get(position);
		// A null convertView means there is no recycled row to reuse.
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.item_city_search, null);
			holder = new CityViewHolder();
			holder.cityNameView = (TextView) convertView
					.findViewById(R.id.tvCityName);
			holder.itemBackground = (LinearLayout) convertView
					.findViewById(R.id.llItemBg);
			convertView.setTag(holder);
		} else {
			holder = (CityViewHolder) convertView.getTag();
		}
		CommUtil.logDebug("ServiceCitySearchAdapter", " Name ="+citys.CN);
		// The text is set on every call, fresh or recycled, so a reused row never keeps the
		// previous city's name.
		holder.cityNameView.setText(citys.CN);
		return convertView;
	}

	class CityViewHolder {
		public TextView cityNameView;
		public LinearLayout itemBackground;
	}

}
