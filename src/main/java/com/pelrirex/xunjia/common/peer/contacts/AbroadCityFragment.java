/*
 * Lists the abroad cities read from the local database inside the city-selection activity and
 * hands the tapped city back to it. onCreateView runs a fixed sequence: inflate, find the list,
 * load cities, build the adapter, attach the click listener. Rows of type 2 get a sort background
 * and sort text size, and all other rows a clickable background.
 */
package com.pelrirex.xunjia.common.peer.contacts;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.ui.QuickAdapter;
import com.pelrirex.xunjia.common.frame.ui.city.SelectCityActivty;
import com.pelrirex.xunjia.common.frame.ui.entities.HotelCityInfo;
import com.pelrirex.xunjia.common.frame.utils.DBControl;
import com.pelrirex.xunjia.common.frame.utils.ViewHolder;

import java.util.List;

public class AbroadCityFragment extends Fragment {

	private View rootView;

	private SelectCityActivty selectCityActivity;

	private ListView cityListView;

	private QuickAdapter<HotelCityInfo> cityAdapter;

	private List<HotelCityInfo> cities;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,

			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_abroad_city, container,
				false);

		// Assumes the host activity is a SelectCityActivty; any other host throws
		// ClassCastException here.
		selectCityActivity = (SelectCityActivty) getActivity();

		findListView();

		// Must run before setupAdapter, which hands the cities list to the adapter.
		loadCities();

		// findListView must already have run, because setupAdapter and setListeners both use
		// cityListView.
		setupAdapter();

		setListeners();

		return rootView;
	}

	private void loadCities() {

		cities = DBControl.getInstance(selectCityActivity).getAllAbroadCities(
				true);

	}

	private void findListView() {

		cityListView = (ListView) rootView.findViewById(R.id.lvCities);
	}

	private void setListeners() {

		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Reads the row from the list's adapter by position, so the item matches what was
				// drawn.
				HotelCityInfo city = (HotelCityInfo) cityListView
						.getAdapter().getItem(position);

				// type 2 是分组标题，不可选
				if (city.type != 2) {

					// The result is stored before finish so the activity can pass it on as it
					// closes.
					selectCityActivity.setResultCity(city);

					selectCityActivity.finish();
				}
			}
		});

	}

	private void setupAdapter() {

		cityAdapter = new QuickAdapter<HotelCityInfo>(selectCityActivity,
				R.layout.item_search_city, cities) {

			@Override
			protected void convert(ViewHolder holder, HotelCityInfo item,
					int position) {

				String displayName = item.name;

				// The background and text size are set in both branches because recycled row views
				// keep their previous styling.
				if (item.type == 2) {

					holder.setBackgroundRes(R.id.llItemBg,
							R.color.sort_city_bg);

					// 字体大小
					float textSize = selectCityActivity.getResources()
							.getDimension(R.dimen.text_size_sort);
					holder.setTextSize(R.id.tvCityName, textSize);
					holder.setText(R.id.tvCityName, displayName);
				}

				else {

					holder.setBackgroundRes(R.id.llItemBg, R.drawable.item_click);

					// 字体大小
					float textSize = selectCityActivity.getResources()
							.getDimension(R.dimen.text_size_normal);

					holder.setTextSize(R.id.tvCityName, textSize);

					// The buffer only copies the name, so the shown text equals item.name.
					StringBuffer displayNameBuffer = new StringBuffer("");

					displayNameBuffer.append(displayName);
					holder.setText(R.id.tvCityName,
							displayNameBuffer.toString());
				}
			}
		};

		cityListView.setAdapter(cityAdapter);
	}
}
