/*
 * Shows a scrollable list of cities to pick from and hands the chosen city back to the caller as
 * the "city_info" extra with result code 1. initData fills the shared cities list with a
 * hot-cities header and fixed hot cities from ContactsStore. It then appends an all-cities header
 * and the full list, read from the on-disk cache or fetched from the server, and a background task
 * writes the server result back to the cache. Touches on the quick-search bar go through a
 * GestureDetector into scrollToSection, which jumps the list to a letter section. A floating
 * overlay shows the letter of the top visible item while the bar is touched or the list is
 * dragged.
 */
package com.pelrirex.xunjia.common.peer.contacts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.http.LoadingDialog;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.ui.city.CityListAdapter;
import com.pelrirex.xunjia.common.frame.ui.city.SearchCityEditActivity;
import com.pelrirex.xunjia.common.frame.ui.entities.CityStation;
import com.pelrirex.xunjia.common.frame.ui.entities.HotelCityInfo;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.CacheManager;
import com.pelrirex.xunjia.common.frame.utils.ContactsStore;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CityStationActivity extends BaseActivity implements
		View.OnClickListener, View.OnTouchListener {

	/**
	 * Key under which the server's city response is cached; initData's existence check,
	 * loadCachedCities' read and CacheSaveTask's write all use it.
	 */
	public static String cacheKey = "get_city_station";
	private GestureDetector gestureDetector;
	private ListView citiesList;
	private LinearLayout quickSearchLayout;
	/**
	 * Backing data for the adapter, in this order: hot header (type 3), hot cities (type 1),
	 * all-cities header (type 2), then ordinary cities (type 0). Every loader only appends, so the
	 * order depends on the call sequence in initData.
	 */
	private List<HotelCityInfo> cities;
	private TextView overlayView2, titleView;

	private LinearLayout editLayout;
	private AlertDialog loadingDialog;
	/**
	 * Created with the activity, so runnables posted to it run on the UI thread.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_city_station);
		cities = new ArrayList<HotelCityInfo>();
		super.onCreate(savedInstanceState);
		AppUtils.logDebug("CityStationActivity", "oncreate.");
	}

	@Override
	public void initParams() {

	}

	@Override
	public void initViews() {
		quickSearchLayout = (LinearLayout) this
				.findViewById(R.id.llQuickSearch);
		citiesList = (ListView) this.findViewById(R.id.lvCities);
		titleView = (TextView) this.findViewById(R.id.tvTitle);
		editLayout = (LinearLayout) this.findViewById(R.id.llEdit);

		Drawable leftImg = getResources()
				.getDrawable(R.drawable.btn_back);
		leftImg.setBounds(0, 0, leftImg.getMinimumWidth(),
				leftImg.getMinimumHeight());
		TextView leftTextView = (TextView) findViewById(R.id.tv_left);
		leftTextView.setCompoundDrawables(leftImg, null, null,
				null);
		leftTextView.setText(R.string.back);
		ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
		ivBack.setOnClickListener(this);
		findViewById(R.id.tv_right).setVisibility(View.GONE);

		TextView titleTextView = (TextView) findViewById(R.id.tv_title);
		titleTextView.setText(R.string.city_station_from);
		// 设置背景
		View mainView = findViewById(R.id.llBg);
		AppUtils.setBgView(this, mainView);
	}

	@Override
	public void initData() {
		// The edit row stays hidden on this screen.
		editLayout.setVisibility(View.GONE);
		// Both loading paths only append, so clearing first keeps a repeated initData from
		// duplicating entries.
		cities.clear();
		addHotCities(cities);
		// A cache hit can still end in a server load, because loadCachedCities falls back to it
		// when the read returns null.
		if (CacheManager.hasCache(this, cacheKey)) {
			loadCachedCities(cacheKey);
		} else {
			loadCitiesFromServer();
		}
	}

	/**
	 * Appends the hot-cities header and then 17 fixed cities, each looked up by its localized name
	 * in the all-cities table and marked type 1.
	 */
	private void addHotCities(List<HotelCityInfo> citiesInfos) {
		ContactsStore store = ContactsStore.getInstance(this);
		HotelCityInfo city_info = new HotelCityInfo();
		city_info.name = getResources().getString(R.string.hot_cities);
		city_info.type = 3;
		// en holds the header's own text. onScroll compares en against this string so that a
		// header shows its whole text in the overlay instead of a single letter.
		city_info.en = getResources().getString(R.string.hot_cities).toString();

		AppUtils.logDebug(
				"CityStationActivity",
				"the hot of city is " + city_info.name + " " + city_info.type
						+ " " + city_info.en);

		citiesInfos.add(city_info);
		String[] defultCities = { getResources().getString(R.string.beijing),
				getResources().getString(R.string.chengdu),
				getResources().getString(R.string.chongqing),
				getResources().getString(R.string.changsha),
				getResources().getString(R.string.guangzhou),
				getResources().getString(R.string.guilin),
				getResources().getString(R.string.haerbing),
				getResources().getString(R.string.hangzhou),
				getResources().getString(R.string.jinan),
				getResources().getString(R.string.nanjing),
				getResources().getString(R.string.shenzhen),
				getResources().getString(R.string.shanghai),
				getResources().getString(R.string.shenyang),
				getResources().getString(R.string.wuhan),
				getResources().getString(R.string.xian),
				getResources().getString(R.string.xiamen),
				getResources().getString(R.string.zhengzhou) };
		
		HotelCityInfo city = null;
		for (String city_name : defultCities) {
			city = store.getCityByName(city_name,
					ContactsStore.CityTable.ALL_CITIES_TABLE);
			city.type = 1;
			citiesInfos.add(city);
		}
	}

	private void loadCachedCities(final String cache_key) {

		handler.post(new Runnable() {

			@Override
			public void run() {
				AppUtils.logDebug("CityStationActivity",
						"Enter CacheTask doInBackground.");
				Serializable seri = CacheManager.readCache(
						CityStationActivity.this, cache_key);

				if (seri != null) {
					// The all-cities header goes in before the cached cities, the same as on the
					// server path, so the list order is identical either way. Cached entries are
					// used as stored because the server path normalises the objects before it
					// saves them.
					addAllCitiesItem();
					if (((CityStation) seri).getData() != null) {
						cities.addAll(((CityStation) seri).getData());
					}
					bindCityAdapter();
				} else {
					loadCitiesFromServer();
					AppUtils.logDebug("CityStationActivity", "the seri is empty!");
				}
			}
		});
	}

	/**
	 * Appends the all-cities header (type 2) with name, en and CN all set to the same localized
	 * text. The overlay then shows this text in full.
	 */
	void addAllCitiesItem() {
		HotelCityInfo all_cities = new HotelCityInfo();
		all_cities.name = getResources().getString(R.string.all_cities);
		all_cities.type = 2;
		all_cities.en = getResources().getString(R.string.all_cities)
				.toString();
		all_cities.setCN(getResources().getString(R.string.all_cities)
				.toString());
		cities.add(all_cities);
	}

	/**
	 * Posts an empty parameter map to the city endpoint. On success it parses, normalises,
	 * appends, binds the adapter and then saves the response to the cache. Every callback
	 * dismisses the loading dialog shown here.
	 */
	void loadCitiesFromServer() {
		showLoading();
		LoadingDialog loader = new LoadingDialog(this);
		HashMap<String, String> params = new HashMap<String, String>();
		loader.post(ApiUrls.CITY_API_HOST + ApiUrls.CITY_STATION_PATH, params,
				new HttpRequest.HttpCallback() {
					CityStation city_station = null;

					@Override
					public void serviceError(int errCode) {
						dismissLoading();
					}

					@Override
					public void responseSuccess(String response) {
						city_station = AppUtils.parseJson(
								response, CityStation.class);
						// The header is added even when parsing yields null, so the list then ends
						// with an empty all-cities section.
						addAllCitiesItem();
						if (city_station != null
								&& city_station.getData() != null) {
							for (HotelCityInfo city_info : city_station
									.getData()) {
								// name comes from CN and en from EN, except "Hongkong" in any
								// case, which becomes "xianggang", so its overlay letter is X
								// rather than H.
								city_info.name = city_info.getCN();
								if (city_info.getEN()
										.equalsIgnoreCase("Hongkong")) {
									city_info.en = "xianggang";
								} else {
									city_info.en = city_info.getEN();
								}

								city_info.type = 0; // 默认是城市
							}
							cities.addAll(city_station.getData());
						}
						bindCityAdapter();
						// The cache is written after binding, so the list appears without waiting
						// for disk. The task replaces any earlier cache file under the same key.
						new CacheSaveTask(CityStationActivity.this,
								city_station, cacheKey).execute();
						dismissLoading();
					}

					@Override
					public void responseError(int errCode) {
						dismissLoading();
					}

					@Override
					public void resolveDataError(Exception e) {
						dismissLoading();
					}

					@Override
					public void noNetworkError() {
						dismissLoading();
					}
				}, true, false);

	}
	
	/**
	 * Clearing the field makes the next showLoading build a new dialog. With no dialog held, the
	 * call does nothing.
	 */
	protected void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/**
	 * Reuses the held dialog if one exists, so repeated calls do not stack dialogs.
	 */
	protected void showLoading() {
		if (loadingDialog == null) {
			loadingDialog = AppUtils.createProgressDialog(this, "");
		}
		loadingDialog.show();
	}

	/**
	 * Writes one serializable object under a key off the UI thread. If a file for the key already
	 * exists in the context's file area, it is deleted first and then written again.
	 */
	private class CacheSaveTask extends AsyncTask<Void, Void, Void> {
		private WeakReference<Context> contextRef;
		private Serializable data;
		private String cacheKey;

		private CacheSaveTask(Context context, Serializable data,
				String cacheKey) {
			this.contextRef = new WeakReference<Context>(context);
			this.data = data;
			this.cacheKey = cacheKey;
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (CacheManager.isCacheExists(CityStationActivity.this, cacheKey)) {
				contextRef.get().getFileStreamPath(cacheKey).delete();
			}
			AppUtils.logInfo("...................saveObject.....cityStation.................>");
			CacheManager.writeCache(contextRef.get(), data, cacheKey);
			return null;
		}
	}

	private void bindCityAdapter() {
		CityListAdapter adapter = new CityListAdapter(this, cities);
		citiesList.setAdapter(adapter);
	}

	/**
	 * Turns a touch on the quick-search bar into a section index and scrolls the list so that
	 * section's first item sits at the top. It returns early while no adapter is bound. Only the
	 * local e2.getY() is used, and the raw coordinates only appear in the logs.
	 */
	public void scrollToSection(MotionEvent e2) {
		int i;

		AppUtils.logDebug("CityStationActivity",
				"e2.getY() = " + e2.getRawY() + " llEdit.getBottom() = "
						+ editLayout.getBottom() + "top "
						+ quickSearchLayout.getTop() + " e2.getY() = "
						+ e2.getY());
		AppUtils.logDebug("CityStationActivity",
				"fenmu  = "
						+ (e2.getRawY() - quickSearchLayout.getTop() - editLayout
								.getBottom())
						+ "fenzi = "
						+ ((float) quickSearchLayout.getBottom() - quickSearchLayout
								.getTop()));
		// the quick search bar is split into 27 equal sections
		float fenzi = quickSearchLayout.getHeight();
		float fenmu = (float) 27.0;
		float y_change = fenzi / fenmu;
		// Worked example: bar height 540 px gives bands of 20 px, so a touch at y = 95 gives 95 /
		// 20 = 4.75, truncated to 4, plus one, so i = 5.
		i = (int) (e2.getY() / y_change) + 1;
		CityListAdapter adapter = (CityListAdapter) citiesList.getAdapter();
		if (adapter == null) {
			return;
		}
		// The adapter maps section 5 to the list position where that section starts.
		int pos = adapter.getPositionForSection(i);
		AppUtils.logDebug("CityStationActivity", " i = " + i + " pos = " + pos);
		citiesList.setSelectionFromTop(pos, 0);

	}

	/**
	 * Only onDown and onScroll act, and both forward to scrollToSection. A tap jumps at once, and
	 * dragging keeps following the finger. Every method returns false.
	 */
	private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			AppUtils.logDebug("CityStationActivity", "onDown");
			scrollToSection(e);
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			AppUtils.logDebug("CityStationActivity", "onFling");
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			AppUtils.logDebug("CityStationActivity", "onLongPress");

		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			scrollToSection(e2);
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

	};

	/**
	 * The overlay is added straight to the window manager as not focusable and not touchable. It
	 * floats above the list without taking input and is removed in onDestroy.
	 */
	private void addOverlayView() {
		overlayView2 = (TextView) getLayoutInflater().inflate(
				R.layout.layout_section_overlay, null);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
		getWindowManager().addView(overlayView2, lp);
	}

	@Override
	public void initListeners() {
		// The overlay must exist before the touch and scroll listeners are set, because both
		// dereference overlayView2.
		addOverlayView();
		setItemClickListener();
		gestureDetector = new GestureDetector(this, gestureListener);
		quickSearchLayout.setOnTouchListener(this);

		// The detector returns false for ACTION_DOWN, so onTouch does too. Being long-clickable
		// makes the layout's own onTouchEvent consume the press, which keeps the move events that
		// drive onScroll arriving.
		quickSearchLayout.setLongClickable(true);

		citiesList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				AppUtils.logDebug("CityStationActivity", "onScrollStateChanged");

				// Idle hides the overlay and a finger drag shows it. The fling state leaves it as
				// it is.
				if (scrollState == ListView.OnScrollListener.SCROLL_STATE_IDLE) {
					overlayView2.setVisibility(View.INVISIBLE);

				}
				if (scrollState == ListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					overlayView2.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// For an ordinary city the overlay shows the first letter of en in upper case, for
				// example "xianggang" shows "X". A header shows its whole text. An empty en leaves
				// the previous text in place.
				CityListAdapter adapter = (CityListAdapter) citiesList
						.getAdapter();
				if (null != adapter) {
					HotelCityInfo city_info = (HotelCityInfo) adapter
							.getItem(firstVisibleItem);
					if (city_info == null) return;
					
					String city_en = city_info.en;
					if (!TextUtils.isEmpty(city_en)
							&& !city_en.equals(getResources().getString(
									R.string.all_cities))
							&& !city_en.equals(getResources().getString(
									R.string.hot_cities))) {
						city_en = city_en.substring(0, 1);
					}

					if (!TextUtils.isEmpty(city_en)) {
						overlayView2.setText(city_en.toUpperCase());
					}

				}
			}
		});

		findViewById(R.id.tv_left).setOnClickListener(this);

	}

	private void setItemClickListener() {
		citiesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item is the adapter's own object, so the parent resolved below stays on it.
				HotelCityInfo city_info = (HotelCityInfo) citiesList
						.getAdapter().getItem(position);
				AppUtils.logDebug("CityStationActivity",
						"city_parent = " + city_info.parent);
				// A parent of 0 is filled in from ContactsStore, looked up by the zone id as a
				// string, before the city is returned.
				if (city_info.parent == 0) {
					ContactsStore store = ContactsStore
							.getInstance(CityStationActivity.this);
					city_info.parent = store.getParentByZoneId("" + city_info.zone_id);
				}
				
				AppUtils.logDebug("CityStationActivity",
						"city_parent = " + city_info.parent);
				returnCity(city_info);
				finish();
			}
		});
	}

	/**
	 * The result code 1 and the "city_info" key match what onActivityResult checks, so a city
	 * picked on the search screen passes through unchanged.
	 */
	private void returnCity(HotelCityInfo city_info) {

		Intent intent = new Intent();
		intent.putExtra("city_info", city_info);
		setResult(1, intent);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Any touch on the bar shows the overlay. Lifting the finger or the list's idle scroll
		// state hides it again.
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			overlayView2.setVisibility(View.INVISIBLE);
		} else {
			overlayView2.setVisibility(View.VISIBLE);
		}
		return gestureDetector.onTouchEvent(event);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked; any result with code 1 and data is forwarded and this screen
		// finishes.
		if (resultCode == 1 && data != null) {
			returnCity((HotelCityInfo) data
					.getSerializableExtra("city_info"));
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		getWindowManager().removeView(overlayView2);
		super.onDestroy();
		AppUtils.logDebug("CityStationActivity", "onDestroy.");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llEdit:
			// Request code 0; the picked city returns through onActivityResult.
			startActivityForResult(new Intent(this, SearchCityEditActivity.class),0);
			break;
		case R.id.ivBack:
		case R.id.tv_left:
			AppUtils.finishWithAnim(this);
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is handled on key-up and the event is consumed, so the system default finish does
		// not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppUtils.finishWithAnim(this);
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	protected void onResume() {
		// The page name is the same in onResume and onPause, so each visit is recorded as one
		// start and end pair.
		Analytics.pageStart(this, "SearchCityActivity");
		super.onResume();
		AppUtils.logDebug("CityStationActivity", "onResume.");
	}

	@Override
	protected void onPause() {
		Analytics.pageEnd(this, "SearchCityActivity");
		super.onPause();
		AppUtils.logDebug("CityStationActivity", "onPause.");
	}

}
