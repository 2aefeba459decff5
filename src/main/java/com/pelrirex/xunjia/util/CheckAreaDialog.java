/*
 * Shows a two-column picker of provinces and their cities read from MessageDao, and reports the
 * chosen area to a SelectionListener. loadProvinces fills the province column from a zone id; when
 * that id resolves to a province, it also loads that province's cities with the matching city
 * checked. Clicking a province checks it and loads its cities with the first one checked. Clicking
 * a city reloads the same list with that city checked. All loading is posted to handler, whose
 * messages 1 and 2 refresh the province and city adapters, and Confirm reports province name plus
 * city name with the city's zone id.
 */
package com.pelrirex.xunjia.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.adapter.CommonAdapter;
import com.pelrirex.xunjia.model.CityInfo;

import java.util.ArrayList;
import java.util.List;

public class CheckAreaDialog extends Dialog {

	public interface SelectionListener {
		void onConfirm(String areaName, String areaId);

		void onCancel();
	}

	private ListView provinceList = null;
	private ListView cityList = null;
	private TextView cancelButton = null;
	private TextView confirmButton = null;

	/**
	 * Both lists are handed to the adapters in the setup methods, so the loaders clear and refill
	 * these same objects. filterProvinces reassigns provinces, but filterByProvince hands back the
	 * list it was given, so the adapter keeps the same list.
	 */
	private List<CityInfo> provinces = new ArrayList<CityInfo>(3);
	private List<CityInfo> cities = new ArrayList<CityInfo>(3);
	private CommonAdapter<CityInfo> provinceAdapter;
	private CommonAdapter<CityInfo> cityAdapter;

	private Context context;
	/**
	 * Set by filterByZone to the checked city and read when Confirm is pressed.
	 */
	private CityInfo selectedCity;

	private MessageDao cityDb = null;
	private SelectionListener listener = null;

	private int cityIndex = 0;

	public CheckAreaDialog(Context context) {
		this(context, R.style.MDialogWithBackground);
	}

	public CheckAreaDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		// Views, adapters and listeners are all wired in the constructor, so the dialog is ready
		// before loadProvinces is called.
		initViews();
	}

	private void initViews() {
		this.setContentView(R.layout.dlg_publish_groupmsg_city_choice);
		this.setCanceledOnTouchOutside(true);

		provinceList = (ListView) findViewById(R.id.lvProvince);
		cityList = (ListView) findViewById(R.id.lvCities);
		cancelButton = (TextView) findViewById(R.id.tvCancel);
		confirmButton = (TextView) findViewById(R.id.tvConfirm);
		cityDb = MessageDao.getInstance(context);

		setupProvinceList();
		setupCityList();
		setupButtons();
	}

	public void setListener(SelectionListener listener) {
		// A null listener is ignored, which keeps any earlier one.
		if (listener != null) {
			this.listener = listener;
		}
	}

	/**
	 * zoneId may name a city or a province: filterByProvince looks up its province and also queues
	 * that province's cities. The list is cleared and refilled because the adapter holds this same
	 * object.
	 */
	public void loadProvinces(final String zoneId) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (provinces == null) {
					provinces = new ArrayList<CityInfo>();
				}
				provinces.clear();
				provinces.addAll(filterByProvince(cityDb.getProvinces(), zoneId));
				handler.sendEmptyMessage(1);
				// provinceIndex was just set inside filterByProvince, so the list scrolls to the
				// last matching province row.
				provinceList.setSelection(provinceIndex);
			}
		});
	}

	private void filterProvinces(final String zoneId) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				provinces = filterByProvince(provinces, zoneId);
				handler.sendEmptyMessage(1);
			}
		});
	}

	/**
	 * zoneId 0 checks the first city of the province; any other value checks the city with that
	 * zone_id.
	 */
	private void loadCities(final int provinceId, final int zoneId) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (cities == null) {
					cities = new ArrayList<CityInfo>();
				}
				cities.clear();
				cities.addAll(filterByZone(cityDb.getCities(provinceId), zoneId));
				handler.sendEmptyMessage(2);
			}
		});
	}

	/**
	 * Checks the city whose zone_id equals zoneId and makes it selectedCity. With zoneId 0 the
	 * first city is checked instead. Returns an empty list when the input is null or empty.
	 */
	private ArrayList<CityInfo> filterByZone(List<CityInfo> cities, int zoneId) {
		AppUtils.logDebug("CheckAreaDialog", "getFilterCityList:cityId=" + zoneId);
		ArrayList<CityInfo> result = new ArrayList<CityInfo>();
		if (cities != null && !cities.isEmpty()) {
			result = new ArrayList<CityInfo>(cities.size());
			boolean isExist = false;
			for (CityInfo city : cities) {
				// Cities come back as the same objects, changed in place. Example: with cities A
				// and B, zoneId 0 checks only A, while B's zone_id checks B and unchecks A. If no
				// city matches a nonzero zoneId, all are unchecked and selectedCity keeps its
				// earlier value.
				if (zoneId == city.zone_id) {
					selectedCity = city;
					city.check_state = CityInfo.CHECK_STATE_CHECK;
				} else if (zoneId == 0 && !isExist) {
					city.check_state = CityInfo.CHECK_STATE_CHECK;
					selectedCity = city;
					isExist = true;
				} else {
					city.check_state = CityInfo.CHECK_STATE_UNCHECK;
				}
				result.add(city);
			}
		}
		return result;
	}

	/**
	 * Index of the checked province row, used by loadProvinces to scroll. It keeps its old value
	 * when no row matches.
	 */
	private int provinceIndex = 0;

	private List<CityInfo> filterByProvince(List<CityInfo> provinces,
			String zoneId) {
		if (cityDb == null) {
			return provinces;
		}
		// zoneId must be a decimal integer string, since both branches below parse it with
		// Integer.valueOf.
		int proviceId = cityDb.getProvinceId(zoneId);

		// A 0 from getProvinceId is handled as zoneId already naming a province. Otherwise the
		// cities of the found province are loaded with zoneId checked, so a city id checks both
		// the city and its province.
		if (proviceId == 0) {
			proviceId = Integer.valueOf(zoneId);
		} else {
			loadCities(proviceId, Integer.valueOf(zoneId));
		}
		AppUtils.logDebug("CheckAreaDialog", "getFilterProvinceList:proviceId="
				+ proviceId + ";zoneId=" + zoneId);
		if (provinces != null && !provinces.isEmpty()) {
			int size = provinces.size();
			for (int i = 0; i < size; i++) {
				CityInfo city = provinces.get(i);
				// Province rows are matched on zone_id; the last match sets provinceIndex.
				if (proviceId == city.zone_id) {
					provinceIndex = i;
					city.check_state = CityInfo.CHECK_STATE_CHECK;
				} else {
					city.check_state = CityInfo.CHECK_STATE_UNCHECK;
				}
			}
		}
		return provinces;
	}

	private void setupCityList() {
		cityAdapter = new CommonAdapter<CityInfo>(context,
				R.layout.item_multiple_choice, cities) {

			@Override
			protected void convert(ViewHolder holder, CityInfo t, int position) {
				bindItem(holder, t);
			}

			private void bindItem(ViewHolder holder, CityInfo city) {
				holder.setText(R.id.tvChoiceName, city.CN);
				CheckBox checkStatus = (CheckBox) holder.getView(R.id.cbCheckStatus);
				checkStatus.setButtonDrawable(R.drawable.cb_dlg_multiple_city);
				// The box only mirrors check_state and is disabled, so the user cannot toggle it
				// directly.
				checkStatus.setEnabled(false);
				if (city.check_state == CityInfo.CHECK_STATE_CHECK) {
					holder.getView(R.id.tvChoiceName).setSelected(true);
					checkStatus.setChecked(true);
				} else {
					holder.getView(R.id.tvChoiceName).setSelected(false);
					checkStatus.setChecked(false);
				}
			}
		};
		cityList.setDividerHeight(0);
		cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reloading with the item's parent and zone_id checks only that city and makes it
				// selectedCity.
				CityInfo item = (CityInfo) parent.getAdapter().getItem(position);
				if (item != null) {
					loadCities(item.parent, item.zone_id);
				}
			}

		});

		cityList.setAdapter(cityAdapter);
	}

	private void setupProvinceList() {
		provinceAdapter = new CommonAdapter<CityInfo>(context,
				R.layout.item_multiple_choice, provinces) {

			@Override
			protected void convert(ViewHolder holder, CityInfo t, int position) {
				bindItem(holder, t);
			}

			private void bindItem(ViewHolder holder, CityInfo city) {
				holder.setText(R.id.tvChoiceName, city.CN);
				if (city.check_state == CityInfo.CHECK_STATE_CHECK) {
					holder.getView(R.id.tvChoiceName).setSelected(true);
					holder.getView(R.id.ivDividerRight).setVisibility(View.INVISIBLE);
					holder.getView(R.id.llItemBg).setBackgroundResource(R.color.white);
				} else {
					holder.getView(R.id.tvChoiceName).setSelected(false);
					holder.getView(R.id.ivDividerRight).setVisibility(View.VISIBLE);
					holder.getView(R.id.llItemBg).setBackgroundResource(
							R.drawable.item_click_gray);
				}
				holder.setVisible(R.id.cbCheckStatus, false);
			}
		};
		provinceList.setDividerHeight(AppUtils.dipToPx(context, 1.0F));
		provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CityInfo item = (CityInfo) parent.getAdapter().getItem(position);
				if (item != null) {
					// filterProvinces checks the clicked province; loadCities with zone 0 then
					// checks its first city, so selectedCity moves to that province's first city
					// when it has one.
					filterProvinces(String.valueOf(item.zone_id));
					loadCities(item.zone_id, 0);
				}
			}

		});
		provinceList.setAdapter(provinceAdapter);
	}

	private void setupButtons() {
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel only notifies the listener; this handler does not dismiss the dialog.
				if(listener != null){
					listener.onCancel();
				}
			}
		});

		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Posted to the same queue as the loaders, so it runs after any pending loads and
				// reads the final selectedCity.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (provinces != null && !provinces.isEmpty()) {
							for (CityInfo city : provinces) {
								// Reports the first province whose zone_id equals
								// selectedCity.parent. Names are joined with no separator, e.g.
								// "A"+"B" gives "AB". Nothing is reported if selectedCity is null
								// or no province matches.
								if (selectedCity != null
										&& selectedCity.parent == city.zone_id) {
									if(listener != null){
										listener.onConfirm(city.CN
												+ selectedCity.CN,
												String.valueOf(selectedCity.zone_id));
									}
									break;
								}
							}
						}
					}
				});
			}
		});
	}

	/**
	 * This field is initialized before the constructor body runs initViews, so it exists before
	 * any post. Handler() binds to the looper of the thread that builds the dialog, and every
	 * posted load runs on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (provinceAdapter != null) {
					provinceAdapter.notifyDataSetChanged();
				}
				break;
			case 2:
				if (cityAdapter != null) {
					cityAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};
}
