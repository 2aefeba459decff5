/*
 * Shows a two-column area picker with provinces on one side and the cities of the chosen province
 * on the other, both read from ContactsStore. loadProvinces fills the province list and marks the
 * province found for a zone id. A city load, posted by that filter or by a province or city click,
 * sets each city's check_state and selectedCity. All list work is posted to one Handler, which
 * refreshes the province adapter on message 1 and the city adapter on message 2. Confirm reports
 * the province name joined with the city name, plus the city's zone_id, to the listener.
 */
package com.pelrirex.xunjia.common.frame.utils;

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
import com.pelrirex.xunjia.common.frame.ui.BaseListAdapter;
import com.pelrirex.xunjia.common.frame.ui.entities.CityInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CheckAreaDialog extends Dialog {

	private ListView provinceListView = null;
	private ListView cityListView = null;
	private TextView cancelButton = null;
	private TextView confirmButton = null;

	private BaseListAdapter<CityInfo> provinceAdapter;
	private BaseListAdapter<CityInfo> cityAdapter;
	/**
	 * These lists back the adapters, so loaders clear and refill them in place instead of
	 * replacing them.
	 */
	private List<CityInfo> provinceList = new ArrayList<CityInfo>(3);
	private List<CityInfo> cityList = new ArrayList<CityInfo>(3);

	/**
	 * Set by filterCityList to the checked city and read when Confirm is pressed; it keeps its old
	 * value when a load checks no city.
	 */
	private CityInfo selectedCity;

	private ContactsStore areaManager = null;

	private AreaSelectListener selectListener = null;

	/**
	 * Index of the last province row whose zone_id matched; loadProvinces scrolls to it.
	 */
	private int selectedProvincePosition = 0;
	private int selectedCityPosition = 0;

	private Context context;

	public CheckAreaDialog(Context context) {
		this(context, R.style.MDialogWithBackground);
	}

	public CheckAreaDialog(Context context, int theme) {
		super(context, theme);

		this.context = context;

		// The handler field is already initialized here, since field initializers run ahead of the
		// constructor body.
		initViews();
	}

	private void initViews() {
		setContentView(R.layout.dlg_publish_groupmsg_city_choice);
		setCanceledOnTouchOutside(true);

		// 初始化控件
		provinceListView = (ListView) this.findViewById(R.id.lvProvince);
		cityListView = (ListView) this.findViewById(R.id.lvCities);
		cancelButton = (TextView) this.findViewById(R.id.tvCancel);
		confirmButton = (TextView) this.findViewById(R.id.tvConfirm);

		areaManager = ContactsStore.getInstance(context);
		initProvinceList();
		initCityList();

		initButtons();
	}

	/**
	 * 设置当前地址变化监听器.
	 * 
	 * @param listener
	 *            新增监听器.
	 */
	public void setSelectListener(AreaSelectListener listener) {
		// A null listener is ignored, leaving the previous one in place.
		if (listener != null)
			selectListener = listener;
	}

	public void loadProvinces(final String zoneId) {
		// Runs later on the handler's thread; zoneId may name a province or a city, as resolved in
		// filterProvinceList.
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (provinceList == null)
					provinceList = new ArrayList<CityInfo>();
				provinceList.clear();
				provinceList.addAll(filterProvinceList(
						areaManager.getProvinces(), zoneId));

				handler.sendEmptyMessage(1);

				// setSelection follows the refresh message, but selectedProvincePosition was
				// already set by the filter above.
				provinceListView.setSelection(selectedProvincePosition);
			}
		});
	}

	private void refreshProvinceList(final String zoneId) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				// filterProvinceList hands back the list it was given, so provinceList stays the
				// adapter's list and only check_state changes.
				provinceList = filterProvinceList(provinceList, zoneId);
				handler.sendEmptyMessage(1);
			}
		});
	}

	private void loadCities(final int proviceId, final int cityId) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (cityList == null)
					cityList = new ArrayList<CityInfo>();
				cityList.clear();
				cityList.addAll(filterCityList(areaManager.getCities(proviceId),
						cityId));
				
				// Message 2 is handled after this runnable returns, so the city adapter refreshes
				// once the list is refilled.
				handler.sendEmptyMessage(2);
			}
		});
	}

	/**
	 * 获取该省下如果有选中项则选中
	 */
	private ArrayList<CityInfo> filterCityList(List<CityInfo> list, int cityId) {
		ArrayList<CityInfo> result = new ArrayList<CityInfo>();

		AppUtils.logInfo("CheckAreaDialog", "getFilterCityList:cityId=" + cityId);
		
		if (list != null && !list.isEmpty()) {
			result = new ArrayList<CityInfo>(list.size());
			boolean isAutoSelectFirstCity = false;
			for (CityInfo tmpCity : list) {
				// An exact zone_id match is checked; with cityId 0 the first city is checked
				// instead. E.g. for cities 11 and 12, cityId 0 checks 11, cityId 12 checks 12, and
				// cityId 99 checks none.
				if (cityId == tmpCity.zone_id) {
					selectedCity = tmpCity;
					tmpCity.check_state = CityInfo.CHECK_STATE_CHECK;
				} else if (cityId == 0 && !isAutoSelectFirstCity) {
					tmpCity.check_state = CityInfo.CHECK_STATE_CHECK;
					selectedCity = tmpCity;
					isAutoSelectFirstCity = true;
				} else
					tmpCity.check_state = CityInfo.CHECK_STATE_UNCHECK;

				result.add(tmpCity);
			}
		}

		return result;
	}

	/**
	 * 获取选中项中的省
	 */
	private List<CityInfo> filterProvinceList(List<CityInfo> list,
			String zoneId) {
		List<CityInfo> result = list;
		if (areaManager != null) {
			// A nonzero result is taken as the province id, and that province's cities load with
			// zoneId checked, e.g. mapping 1201 to 12 posts loadCities(12, 1201). Zero means
			// zoneId is used as the province id itself; a non-numeric zoneId then throws
			// NumberFormatException.
			int proviceId = areaManager.getProvinceId(zoneId);
			if (proviceId == 0)
				proviceId = Integer.valueOf(zoneId);
			else
				loadCities(proviceId, Integer.valueOf(zoneId));

			AppUtils.logInfo("CheckAreaDialog", "getFilterProvinceList:proviceId=" + proviceId + ";zoneId=" + zoneId);
			
			if (list != null && !list.isEmpty()) {
				int provinceArraySize = list.size();
				for (int i = 0; i < provinceArraySize; i++) {
					CityInfo tmpProvice = list.get(i);
					// A province row is checked when its zone_id equals proviceId.
					// selectedProvincePosition keeps the last such row.
					if (proviceId == tmpProvice.zone_id) {
						selectedProvincePosition = i;
						tmpProvice.check_state = CityInfo.CHECK_STATE_CHECK;
					} else
						tmpProvice.check_state = CityInfo.CHECK_STATE_UNCHECK;
				}
			}
		}

		return result;
	}

	private void initCityList() {
		cityAdapter = new BaseListAdapter<CityInfo>(context,
				R.layout.item_multiple_choice, cityList) {

			@Override
			protected void bindView(ViewHolder holder, CityInfo item, int position) {
				bindItem(holder, item);
			}

			private void bindItem(ViewHolder holder, CityInfo item) {
				holder.setText(R.id.tvChoiceName, item.CN);

				CheckBox cbCheckStatus = (CheckBox) holder.getView(
						R.id.cbCheckStatus);
				cbCheckStatus
						.setButtonDrawable(R.drawable.cb_dlg_multiple_city);
				// The box is disabled, so only a row click changes the selection.
				cbCheckStatus.setEnabled(false);
				if (item.check_state == CityInfo.CHECK_STATE_CHECK) {
					holder.getView(R.id.tvChoiceName).setSelected(true);
					cbCheckStatus.setChecked(true);
				} else {
					holder.getView(R.id.tvChoiceName).setSelected(false);
					cbCheckStatus.setChecked(false);
				}
			}
		};

		cityListView.setDividerHeight(0);

		// 城市点击事件
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reloads the same province's cities with the clicked one checked, using the row's
				// parent as the province id.
				CityInfo item = (CityInfo) parent.getAdapter().getItem(position);
				if (item != null)
					loadCities(item.parent, item.zone_id);
			}
		});
		cityListView.setAdapter(cityAdapter);
	}

	private void initProvinceList() {

		provinceAdapter = new BaseListAdapter<CityInfo>(context,
				R.layout.item_multiple_choice, provinceList) {

			@Override
			protected void bindView(ViewHolder holder, CityInfo item, int position) {
				bindItem(holder, item);
			}

			private void bindItem(ViewHolder holder, CityInfo item) {
				holder.setText(R.id.tvChoiceName, item.CN);

				// 如果该省有被选中则删除掉点击痕迹
				if (item.check_state == CityInfo.CHECK_STATE_CHECK) {
					holder.getView(R.id.tvChoiceName).setSelected(true);
					// The checked province hides its right divider and takes a white background.
					holder.getView(R.id.ivDividerRight).setVisibility(View.INVISIBLE);
					holder.getView(R.id.llItemBg).setBackgroundResource(
							R.color.white);
				} else {
					holder.getView(R.id.tvChoiceName).setSelected(false);
					holder.getView(R.id.ivDividerRight).setVisibility(View.VISIBLE);
					holder.getView(R.id.llItemBg)
							.setBackgroundResource(
									R.drawable.item_click_gray);
				}

				// 把省会的CheckBox干掉
				holder.setVisible(R.id.cbCheckStatus, false);
			}
		};

		// Converts 1 dp to pixels for the province divider; the city list has none.
		provinceListView.setDividerHeight(AppUtils.dpToPx(context, 1f));

		// 省会点击事件
		provinceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CityInfo p = (CityInfo) parent.getAdapter().getItem(position);
				// 刷新省会列表的选中状态
				if (p != null) {
					// Re-marks the clicked province, then loads its cities with 0 so the first
					// city becomes selected.
					refreshProvinceList(String.valueOf(p.zone_id));
					// 根据省会加载新的市
					loadCities(p.zone_id, 0);
				}
			}
		});
		provinceListView.setAdapter(provinceAdapter);
	}

	private void initButtons() {
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the listener is notified; the dialog is not dismissed here.
				if (selectListener != null)
					selectListener.onCancel();
			}
		});

		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Posted so it runs after any city load still queued on the handler, reading the
				// selectedCity that load set.
				handler.post(new Runnable() {

					@Override
					public void run() {
						// Reports the first province whose zone_id equals the selected city's
						// parent. The area text is province name then city name, e.g. "A" + "B"
						// gives "AB", and the id is the city's zone_id. Nothing is reported when
						// no city is selected or no province matches.
						if (provinceList != null && !provinceList.isEmpty()) {
							Iterator<CityInfo> pIt = provinceList.iterator();

							while (pIt.hasNext()) {
								CityInfo p = pIt.next();

								if (selectedCity != null
										&& selectedCity.parent == p.zone_id) {
									String zoneId = String.valueOf(selectedCity.zone_id);
									String cityName = selectedCity.CN;

									String provinceName = p.CN;

									if (selectListener != null)
										selectListener.onConfirm(provinceName + cityName, zoneId);
									return;
								}
							}
						}
					}
				});
			}
		});
	}

	/**
	 * 地址选择监听器.
	 * 
	 */
	public static interface AreaSelectListener {

		/**
		 * 地址选中后回调.
		 * 
		 * @param area
		 *            地址描述.
		 */
		public void onConfirm(String area, String id);

		/**
		 * 选择地址取消后的回调
		 */
		public void onCancel();
	}

	/**
	 * Created without a Looper, so it binds to the thread that constructs the dialog; what 1
	 * refreshes provinces and what 2 refreshes cities.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			// 刷新省
			case 1:
				if (provinceAdapter != null)
					provinceAdapter.notifyDataSetChanged();
				break;
			// 刷新市
			case 2:
				if (cityAdapter != null)
					cityAdapter.notifyDataSetChanged();
				break;
			}
		}
	};
}
