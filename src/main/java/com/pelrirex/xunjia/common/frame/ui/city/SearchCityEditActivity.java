/*
 * Lets the user pick a city by typing, showing the saved history list while the input is empty and
 * a substring-match list once text is entered. It loads domestic or abroad cities from the
 * ContactsStore singleton depending on the "isAbroad" extra. A city picked from either list is
 * returned under "city_info" with result code 1. A pick from the input's dropdown is added to
 * history and returned by name under "city_name". The two list fields are shared with their
 * adapters and refilled in place, then refreshed with notifyDataSetChanged. A keyboard-state
 * listener keeps isKeyboardOut current, so Back hides the soft keyboard before it leaves the
 * screen.
 */
package com.pelrirex.xunjia.common.frame.ui.city;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.customviews.MyLinearLayout;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.ui.entities.HotelCityInfo;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.ContactsStore;
import com.pelrirex.xunjia.common.frame.utils.ContactsStore.CityTable;

import java.util.ArrayList;
import java.util.List;

public class SearchCityEditActivity extends BaseActivity implements
		OnClickListener {

	private LinearLayout footerLayout;
	private MyLinearLayout rootLayout;
	private TextView titleView;

	/**
	 * Set to true whenever the "isAbroad" extra is present, whatever its value. It selects the
	 * abroad city list and skips the parent lookup for history picks.
	 */
	private boolean isAbroad = false;

	/**
	 * Filled by loadCityNames in the same order as allCities, so cityNames[j] is the name of
	 * allCities.get(j).
	 */
	private String cityNames[];

	private List<HotelCityInfo> allCities;

	/**
	 * Comes from the "no_city" extra and decides whether the no-city banner is shown.
	 */
	private boolean showNoCityTitle;

	private AutoCompleteTextView cityInput;
	private ListView historyListView;
	private ListView matchListView;

	/**
	 * Written only by the keyboard-state listener and read by onKeyDown.
	 */
	private boolean isKeyboardOut = false;

	private ContactsStore cityDb;

	private CityListAdapter historyAdapter = null;
	private CityListAdapter matchAdapter = null;

	/**
	 * These lists are cleared and refilled, never reassigned, because the adapters were
	 * constructed with these same list objects.
	 */
	private List<HotelCityInfo> matchedCities = new ArrayList<HotelCityInfo>();
	private List<HotelCityInfo> historyCities = new ArrayList<HotelCityInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_search_city_edit);
		super.onCreate(savedInstanceState);
	}

	private void bindMatchListClick() {
		matchListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The match list has no header or footer, so the row position indexes
				// matchedCities directly.
				HotelCityInfo cityInfo = matchedCities.get(position);
				if (cityInfo == null || cityDb == null) {
					return;
				}
				// Duplicates are checked by name, so history holds at most one entry per city
				// name.
				boolean result = cityDb.containsHistoryCity(cityInfo.name);
				if (!result) {
					cityDb.addHistoryCity(cityInfo);
				}

				returnCityInfo(cityInfo);
				AppUtils.logDebug("SearchCityEditActivity", "position = " + position
						+ " text = " + cityInfo.name);
				// returnCityInfo only sets the result; finish is what delivers it to the caller.
				finish();
			}
		});
	}

	private LinearLayout createClearHistoryFooter() {
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, (int) getResources().getDimension(
						R.dimen.lv_foot_high));
		LinearLayout.LayoutParams l2_outer = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		LinearLayout l2 = new LinearLayout(this);
		l2.setBackgroundResource(R.drawable.item_click);
		l2.setOrientation(LinearLayout.HORIZONTAL);
		TextView textview = new TextView(this);
		textview.setText(R.string.clear_history);
		textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimension(R.dimen.text_size_sort));
		textview.setGravity(Gravity.CENTER_VERTICAL);
		textview.setTextColor(getResources().getColor(R.color.text_hint));
		l2.addView(textview, l2_outer);
		l2.setGravity(Gravity.CENTER);
		final LinearLayout container = new LinearLayout(this);
		container.addView(l2, ll);
		container.setGravity(Gravity.CENTER);
		l2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empties the history table and reloads it, so historyCities becomes empty before
				// the footer is removed and the list is refreshed.
				cityDb.clearHistoryCities();
				loadHistoryCities();
				// container is the exact view passed to addFooterView, so removing it by reference
				// takes the footer out.
				historyListView.removeFooterView(container);
				historyAdapter.notifyDataSetChanged();
			}
		});
		return container;
	}

	private void bindListClicks() {
		cityInput.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String text = ((TextView) view).getText().toString();
				// The dropdown row text is looked up in the all-cities table rather than the
				// domestic or abroad list. History is keyed on that same text.
				HotelCityInfo searchCityInfo = cityDb.findCity(text,
						CityTable.ALL_CITIES_TABLE);
				boolean ret = cityDb.containsHistoryCity(text);
				if (!ret)
					cityDb.addHistoryCity(searchCityInfo);

				Intent intent = new Intent();
				intent.putExtra("city_name", text);
				// This sends RESULT_CANCELED with only "city_name". SelectCityActivty's
				// onActivityResult acts only on result code 1 with "city_info", so it does not
				// forward this result.
				setResult(RESULT_CANCELED, intent);
				finish();

				AppUtils.logDebug("SearchCityEditActivity", "position = " + position
						+ " text = " + text);
			}
		});

		/**
		 * 再一次查询
		 */
		historyListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HotelCityInfo cityInfo = historyCities.get(position);
				if (!isAbroad) {
					// Domestic picks get their parent looked up by zone id turned into a string,
					// for example zone_id 12 is looked up as "12".
					cityInfo.parent = cityDb
							.getParentByZoneId(cityInfo.zone_id + "");
				}
				returnCityInfo(cityInfo);
				finish();
			}
		});
	}

	private void returnCityInfo(HotelCityInfo cityInfo) {
		Intent intent = new Intent();
		intent.putExtra("city_info", cityInfo);
		// Result code 1 and the "city_info" key are what SelectCityActivty.onActivityResult checks
		// before forwarding.
		setResult(1, intent);
	}

	private void setupLists() {
		initMatchAdapter();
		initHistoryAdapter();
	}

	private void initMatchAdapter() {
		matchAdapter = new CityListAdapter(this, matchedCities);
		matchListView.setAdapter(matchAdapter);
	}

	private void initHistoryAdapter() {
		historyAdapter = new CityListAdapter(this, historyCities);
		footerLayout = createClearHistoryFooter();
		// The clear-history footer is added only when history is non-empty. It is added before
		// setAdapter because older ListView versions reject footers added afterwards.
		if (historyCities.size() > 0)
			historyListView.addFooterView(footerLayout);
		historyListView.setAdapter(historyAdapter);
	}

	/**
	 * 设置标题，并根据参数显示或隐藏无城市提示
	 */
	private void refreshTitleAndNoCity() {
		titleView
				.setText(getResources().getString(R.string.service_search_city_none));
		AppUtils.setupLayout((Context) this, findViewById(R.id.mllOrder));
		if (showNoCityTitle) {
			findViewById(R.id.llNoCityTitle).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.llNoCityTitle).setVisibility(View.GONE);
		}
	}

	private void initCityDb() {
		cityDb = ContactsStore.getInstance(this);
	}

	private void loadHistoryCities() {
		historyCities.clear();
		historyCities.addAll(cityDb.getHistoryCities());
		AppUtils.logDebug("SearchCityEditActivity", "mHistoryCitiesInfo size = "
				+ historyCities.size());
	}

	private void bindTextWatcher() {
		cityInput.addTextChangedListener(textWatcher);
	}

	/**
	 * 文本输入监听，查询数据
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Any non-empty text switches to the match list and refilters on every change.
			// Clearing the text reloads history from the store, so entries added in this session
			// appear.
			if (!TextUtils.isEmpty(s)) {
				historyListView.setVisibility(View.INVISIBLE);
				matchListView.setVisibility(View.VISIBLE);
				filterCities(s + "");
				matchAdapter.notifyDataSetChanged();
			} else {
				matchListView.setVisibility(View.INVISIBLE);
				historyListView.setVisibility(View.VISIBLE);
				loadHistoryCities();
				historyAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Linear scan using case-sensitive String.contains. For example "ng" keeps every name
	 * containing "ng" anywhere. It is never called with empty text, which would match every city.
	 */
	private void filterCities(String cityName) {
		matchedCities.clear();
		int size = allCities.size();
		for (int i = 0; i < size; i++) {
			if (allCities.get(i).name.contains(cityName))
				matchedCities.add(allCities.get(i));
		}
	}

	private void loadCityNames() {
		if (isAbroad) {
			allCities = cityDb.getAbroadCities(false);
		} else {
			allCities = cityDb.getDomesticCities();
		}
		// A store that returns an empty list gives a zero-length cityNames and an empty match
		// list.
		int size = allCities.size();
		cityNames = new String[size];
		for (int j = 0; j < size; j++) {
			cityNames[j] = allCities.get(j).name;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			AppUtils.goBack(this);
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		 // Every key-up event is consumed, for all key codes.
		 return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;

		// Back first hides the soft keyboard if it is up, and only otherwise navigates back.
		// Returning true stops the default Back handling from also finishing the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			LayoutParams params = getWindow().getAttributes();

			AppUtils.logDebug("SearchCityEditActivity", "isKybdsOut = "
					+ isKeyboardOut);
			if (isKeyboardOut) {
				getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				// params is the window attributes object fetched above, and its soft-input mode is
				// set to hidden as well.
				params.softInputMode = LayoutParams.SOFT_INPUT_STATE_HIDDEN;
				isKeyboardOut = false;
			} else {
				AppUtils.goBack(this);
			}
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void onResume() {
		Analytics.onPageResume(this, "SearchCityEditActivity");
		super.onResume();
	}

	@Override
	protected void onPause() {
		Analytics.onPagePause(this, "SearchCityEditActivity");
		super.onPause();
	}

	@Override
	public void initParams() {
		showNoCityTitle = getIntent().getBooleanExtra("no_city", false);
		// Only the presence of the key is tested, so an "isAbroad" extra of false still selects
		// abroad cities.
		if (getIntent().hasExtra("isAbroad")) {
			isAbroad = true;
		}
	}

	@Override
	public void initViews() {
		titleView = (TextView) findViewById(R.id.tvTitle);
		historyListView = (ListView) findViewById(R.id.lvCitiesEdit);// 历史纪录列表
		matchListView = (ListView) findViewById(R.id.lvMatchCitiesInfo);
		cityInput = (AutoCompleteTextView) findViewById(R.id.actvCity);
		rootLayout = (MyLinearLayout) findViewById(R.id.mllOrder);
	}

	@Override
	public void initData() {
		// cityDb must be set first, because both loaders read from it. History is loaded before
		// setupLists so initHistoryAdapter can decide whether to add the footer.
		initCityDb();
		loadCityNames();
		loadHistoryCities();
		bindTextWatcher();
		refreshTitleAndNoCity();
		setupLists();
	}

	@Override
	public void initListeners() {
		bindListClicks();
		bindMatchListClick();
		findViewById(R.id.ivBack).setOnClickListener(this);
		rootLayout.setOnkbdStateListener(new MyLinearLayout.OnKbdStateListener() {
			@Override
			public void onStateChanged(int state) {
				// State -2 means the keyboard is hidden and -3 means it is shown. Any other value
				// leaves the flag unchanged.
				switch (state) {
				case -2: // 软键盘隐藏
					isKeyboardOut = false;
					break;
				case -3: // 软键盘呼出
					isKeyboardOut = true;
					break;
				}
			}
		});
	}

}
