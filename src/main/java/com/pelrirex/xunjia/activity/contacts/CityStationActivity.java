/*
 * Builds a city picker list and returns the chosen city to the caller. The list has a hot-cities
 * header (type 3) followed by seventeen hot cities looked up in the local database (type 1), then
 * an all-cities header (type 2) and the full station list (type 0). The full list is read from a
 * cache file when CacheHelper reports it valid, and otherwise fetched over HTTP and saved back to
 * the cache. A side index bar sends its touches to a GestureDetector, which maps the finger
 * position to a section and jumps the list there, while a floating overlay window shows the
 * current letter. Tapping a row, or a result coming back from SearchCityEditActivity, ends the
 * screen with result code 1 and the city in the "city_info" extra.
 */
package com.pelrirex.xunjia.activity.contacts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.adapter.CityListAdapter;
import com.pelrirex.xunjia.model.CityStation;
import com.pelrirex.xunjia.model.HotelCityInfo;
import com.pelrirex.xunjia.util.Analytics;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.CacheHelper;
import com.pelrirex.xunjia.util.ImageUtils.HttpCallbacks;
import com.pelrirex.xunjia.util.ImageUtils.HttpRequester;
import com.pelrirex.xunjia.util.MessageDao;
import com.xinxin.tool.BaseActivity;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CityStationActivity extends BaseActivity implements View.OnClickListener, 
		View.OnTouchListener {

	/**
	 * Key shared by the validity check, LoadCityCacheTask and SaveCityCacheTask, so all three
	 * address the same cache file.
	 */
	public static String CACHE_KEY = "get_city_station";
	
	private TextView titleView;
	private LinearLayout editLayout;
	private LinearLayout quickSearchLayout;
	private ListView cityListView;
	private TextView sectionOverlay;
	
	
	/**
	 * Shared backing list for every adapter built by bindAdapter; entries are only appended, in
	 * the order hot header, hot cities, all-cities header, then the full list.
	 */
	private List<HotelCityInfo> cityList;
	
	/**
	 * Only the cache-read task is tracked here, so it can be cancelled before a new read starts
	 * and in onDestroy; the save task is not kept.
	 */
	private AsyncTask<String, Void, CityStation> loadTask;
	private AlertDialog loadingDialog;
	
	private GestureDetector gestureDetector;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_city_station);
		cityList = new ArrayList<HotelCityInfo>();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initVariables() {

	}

	@Override
	public void initViews() {

		quickSearchLayout = (LinearLayout) findViewById(R.id.llQuickSearch);
		cityListView = (ListView) findViewById(R.id.lvCities);
		
		titleView = (TextView) findViewById(R.id.tvTitle);
	}

	@Override
	public void initData() {

		setupTitleBar();
		
		// Clearing first keeps a repeated initData call from duplicating the header and hot-city
		// rows.
		cityList.clear();
		initCityData();
		
	}

	@Override
	public void initListeners() {
		createSectionOverlay();
		setupItemClick();
		gestureDetector = new GestureDetector(this, gestureListener);
		
		quickSearchLayout.setOnTouchListener(this);
		// onDown returns false, so the detector reports ACTION_DOWN as unconsumed; being
		// long-clickable makes the bar's own onTouchEvent consume the down, so the bar keeps
		// receiving MOVE events and onScroll can fire.
		quickSearchLayout.setLongClickable(true);
		
		cityListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				AppUtils.logDebug("CityStationActivity", "onScrollStateChanged") ;
				// The overlay is shown only while the user drags the list and hidden once
				// scrolling stops; during a fling its visibility is left unchanged.
				if (scrollState ==  AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					sectionOverlay.setVisibility(View.INVISIBLE);
				}
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
					sectionOverlay.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				CityListAdapter adapter  = (CityListAdapter)cityListView.getAdapter();
				
				if (adapter != null) {
					
					// Header rows put their full header text in the overlay, while city rows put
					// the upper-cased first letter of en, e.g. en "beijing" shows "B".
					HotelCityInfo hotelCityInfo = (HotelCityInfo)adapter.getItem(firstVisibleItem);
					if(hotelCityInfo != null){
						String firstItem = hotelCityInfo.en;
						
						if(!TextUtils.isEmpty(firstItem) && !firstItem.equals(getResources().getString(R.string.all_cities)) && !firstItem.equals(getResources().getString(R.string.hot_cities)))
							firstItem = firstItem.substring(0, 1);
						
						if(!TextUtils.isEmpty(firstItem))
							sectionOverlay.setText(firstItem.toUpperCase());
					}

				}
			}
		});
		findViewById(R.id.tv_left).setOnClickListener(this);

	}
	
	private void setupTitleBar() {
		
		editLayout = (LinearLayout) findViewById(R.id.llEdit);
		editLayout.setVisibility(View.GONE);
		
		TextView cancelView = ((TextView) findViewById(R.id.tv_left));
		// setCompoundDrawables uses the drawable's current bounds, so bounds must be set first or
		// the back icon would not appear.
		Drawable drawable = getResources().getDrawable(R.drawable.btn_back);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		cancelView.setCompoundDrawables(drawable, null, null, null);
		cancelView.setText(R.string.back);

		((TextView) findViewById(R.id.tv_right)).setVisibility(View.GONE);

		((TextView) findViewById(R.id.tv_title)).setText(R.string.city_station_from);
		AppUtils.applyBackground(this, (View)findViewById(R.id.llBg)) ;

	}

	private void initCityData() {
		fillCityList(cityList);
		loadCityData();
	}
	
	/**
	 * Builds the hot-city section synchronously from the local database, before any network or
	 * cache work starts. Each name is looked up in the all-cities table and the returned row is
	 * tagged type 1.
	 */
	private void fillCityList(List<HotelCityInfo> cityList) {
		MessageDao dao = MessageDao.getInstance(this);
		
		//热门城市
		HotelCityInfo info1 = new HotelCityInfo();
		info1.name = getResources().getString(R.string.hot_cities);
		info1.type = 3;
		info1.en = getResources().getString(R.string.hot_cities).toString();
		cityList.add(info1);
		
		//热门城市列表
		String [] cityNames = {
			getResources().getString(R.string.beijing),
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
			getResources().getString(R.string.zhengzhou)
		};
		
		for (String name : cityNames) {
			HotelCityInfo hci = dao.queryCity(name, MessageDao.CityTable.ALL_CITIES_TABLE);
			hci.type = 1;
			cityList.add(hci);
		}
	}

	/**
	 * A valid cache is read on a background task; otherwise the server is asked for the full
	 * station list.
	 */
	private void loadCityData() {
		if (CacheHelper.isCacheValid(this, CACHE_KEY)) {
			// 1、读取全部城市缓存
			loadCityCache(CACHE_KEY);

		} else {
			// 2、请求所有城市接口
			requestCityStation();
		}
	}

	private void loadCityCache(String key) {

		cancelLoadTask();

		// The task's onPostExecute appends and binds the cached cities, or falls back to
		// requestCityStation when nothing can be read.
		loadTask = new LoadCityCacheTask(this).execute(key);
	}

	private void cancelLoadTask() {
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
	}

	/**
	 * Header row placed between the hot cities and the full list; both the cache path and the
	 * network path add it right before appending that list.
	 */
	void addAllCitiesEntry(){
		HotelCityInfo info2 = new HotelCityInfo();
		info2.name = getResources().getString(R.string.all_cities);
		info2.type = 2;
		info2.en = getResources().getString(R.string.all_cities).toString();
		info2.setCN(getResources().getString(R.string.all_cities).toString());
		cityList.add(info2);
	}
	void requestCityStation() {

		showLoading();
		
		String url = "http://b2b.api.example/api/app/get_city_station?d=android&ver=3.6&sign=";


		HttpCallbacks.HttpCallback2 responseCallback = new HttpCallbacks.HttpCallback2() {
			
			@Override
			public void onServiceError(int error) {
				dismissLoading();
			}

			@Override
			public void onSuccess(String response) {
					
				CityStation data = (CityStation) AppUtils.parseJson(response, CityStation.class);
				// The header is added even when parsing yields nothing, so the bound list still
				// shows the hot section and the all-cities header.
				addAllCitiesEntry();
				if (data != null && data.getData() != null) {
					// 设置 en 为拼音, 用于 A-Z 索引
					for(HotelCityInfo cityInfo : data.getData()){
						cityInfo.name = cityInfo.getCN() ;	
						
						// Hong Kong gets the pinyin "xianggang" so it falls under X in the A–Z
						// index; every other entry copies its EN value unchanged.
						if(cityInfo.getEN().equalsIgnoreCase("Hongkong")){
							cityInfo.en = "xianggang" ;
						}else					
							cityInfo.en = cityInfo.getEN() ; 
						
						cityInfo.type = 0 ;
					}
					cityList.addAll(data.getData());
				}
				bindAdapter();
				// These are the same objects just modified in the loop, so the cached copy already
				// carries name, en and type 0, which is why the cache path appends its entries
				// without repeating that loop.
				new SaveCityCacheTask(CityStationActivity.this, data, CACHE_KEY).execute();
				dismissLoading();
			}

			@Override
			public void onResponseError(int errorCode) {
				dismissLoading();
			}

			@Override
			public void onParseError(Exception e) {
				dismissLoading();
			}

			@Override
			public void onNoNetwork() {
				dismissLoading();
			}
		};
		
		// No POST parameters; everything the endpoint needs is in the URL.
		Map params = new HashMap();
		new HttpRequester(this).sendRequest(url, params, responseCallback, true, false);
	}
	
	/**
	 * 隐藏数据加载动画.
	 */
	protected void dismissLoading() {
		
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			// Clearing the reference makes the next showLoading create a fresh dialog rather than
			// reuse a dismissed one.
			loadingDialog = null;
		}
	}
	
	/**
	 * 显示数据加载动画.
	 */
	protected void showLoading() {

		if (loadingDialog == null) {
			loadingDialog = AppUtils.createLoadingDialog(this, "");
		}
		
		loadingDialog.show();
	}

	private void bindAdapter() {
		// A new adapter is created on each bind, wrapping the same shared cityList.
		CityListAdapter adapter = new CityListAdapter(this, cityList);
		cityListView.setAdapter(adapter);
	}
	
	public void scrollToSection(MotionEvent e2) {
		AppUtils.logDebug("CityStationActivity", "e2.getY() = "+e2.getRawY()+" llEdit.getBottom() = "+editLayout.getBottom()+"top "+quickSearchLayout.getTop()+" e2.getY() = "+e2.getY()) ;
		AppUtils.logDebug("CityStationActivity", "fenmu  = "+(e2.getRawY() - quickSearchLayout.getTop() - editLayout.getBottom()) + "fenzi = "+((float) quickSearchLayout.getBottom() - (float)quickSearchLayout.getTop())) ;
		
		// 01、计算手指当前点击的字符
		int i = (int) (e2.getY() / ((int)quickSearchLayout.getHeight() / (float) 27)) + 1;

		// 02、计算该字符在 sectionAndPosition 中的position
		CityListAdapter adapter = (CityListAdapter) cityListView.getAdapter();
		// Until data has been bound there is no adapter, so touches on the index bar do nothing.
		if (adapter == null) {
			return;
		}
		int pos = adapter
				.getPositionForSection(i);
		AppUtils.logDebug("CityStationActivity", " i = "+i+  " pos = "+pos );
		// 03、根据 pos 跳转到列表中相应的项
			cityListView.setSelectionFromTop(pos,0);
	}
	
	private void createSectionOverlay() {
		// 字符浮动提示
		sectionOverlay = (TextView) getLayoutInflater().inflate(
				R.layout.layout_section_overlay, null);
		// The overlay is a separate window flagged not focusable and not touchable, so it never
		// takes input away from the activity beneath it.
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		// This window must be removed in onDestroy, which is done there before the activity is
		// torn down.
		getWindowManager().addView(sectionOverlay, layoutParams);

	}

	private void setupItemClick() {
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				HotelCityInfo info = (HotelCityInfo) cityListView.getAdapter()
						.getItem(position);
				
				AppUtils.logDebug("CityStationActivity","city_parent = "+info.parent) ;

				// A parent of 0 is treated as unknown and filled in from the database using the
				// zone id as a string; this also updates the item held by the adapter.
				if (info.parent == 0) {
					info.parent = 
							MessageDao.getInstance(CityStationActivity.this).queryParentId(
									info.zone_id+"");
				}
				
				AppUtils.logDebug("CityStationActivity", "city_parent = "+info.parent) ;
				
				returnCityResult(info);
				finish();
			}
		});
	}
	
	private void returnCityResult(HotelCityInfo info) {

		Intent intent = new Intent();
		intent.putExtra("city_info", info);
		// Result code 1 with the "city_info" extra; onActivityResult forwards search results using
		// the same code and key.
		setResult(1, intent);
	}

	/**
	 * 快速索引栏的触摸交给手势检测处理
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		// The overlay stays visible from the first down event until the finger lifts or the
		// gesture is cancelled.
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			sectionOverlay.setVisibility(View.INVISIBLE);
		} else {
			sectionOverlay.setVisibility(View.VISIBLE);
		}
		return gestureDetector.onTouchEvent(event);
	}

	
	/**
	 * onDown jumps as soon as the bar is touched, and onScroll follows the finger using e2, the
	 * latest move event; every callback returns false.
	 */
	private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e1) {
			AppUtils.logDebug("CityStationActivity","onDown") ;
			scrollToSection(e1);
			return false;
		}
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			AppUtils.logDebug("CityStationActivity", "onFling") ;
			return false;
		}
		@Override
		public void onLongPress(MotionEvent e1) {
			AppUtils.logDebug("CityStationActivity","onLongPress") ;
		}
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			scrollToSection(e2);
			return false;
		}
		@Override
		public void onShowPress(MotionEvent e1) {
			
		}
		@Override
		public boolean onSingleTapUp(MotionEvent e1) {

			return false;
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A search screen that returns code 1 with a city ends this picker with that same city.
		if (resultCode == 1 && data != null) {
			HotelCityInfo info = (HotelCityInfo)data.getSerializableExtra("city_info");
			returnCityResult(info);
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		
		// Removing the overlay before super.onDestroy keeps the extra window from outliving the
		// activity.
		getWindowManager().removeView(sectionOverlay);
		
		cancelLoadTask();
		
		super.onDestroy();
	}
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.llEdit:
			Intent searchIntent = new Intent(this, SearchCityEditActivity.class);
			startActivityForResult(searchIntent, 0);
			break;
		case R.id.tv_left:
			AppUtils.goBack(this);
			break;
		}
	}
	
	private class LoadCityCacheTask extends AsyncTask<String, Void, CityStation> {

		private LoadCityCacheTask(Context context) {
		}

		@Override
		protected CityStation doInBackground(String... cacheKeys) {

			// A null read means no usable cache, and onPostExecute then falls back to the network.
			Serializable seri = CacheHelper.readObject(CityStationActivity.this, cacheKeys[0]);
			if (seri == null) {
				return null;
			}else{
				AppUtils.logInfo("..........CacheManager..........CityStation......readObject..............");
				return (CityStation) seri;
			}
		}

		@Override
		protected void onPostExecute(CityStation response) {
			super.onPostExecute(response);
			if (response != null) {
				// 数据缓存有效
				addAllCitiesEntry();
				if (response.getData() != null) {
					// Cached entries were normalised before saving, so they are appended without
					// being rewritten.
					cityList.addAll(response.getData());
				}
				bindAdapter();
			} else {
				requestCityStation();
			}
		}
	}

	private class SaveCityCacheTask extends AsyncTask<Void, Void, Void> {

		private WeakReference<Context> contextRef;
		private Serializable data;
		private String cacheKey;

		private SaveCityCacheTask(Context context, Serializable data, String cacheKey) {
			contextRef = new WeakReference<Context>(context);
			this.data = data;
			this.cacheKey = cacheKey;
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Any existing cache file is deleted so that saveObject writes a fresh one under the
			// same key.
			if(CacheHelper.cacheExists(CityStationActivity.this, cacheKey)){
    			File file = contextRef.get().getFileStreamPath(cacheKey);
    			file.delete();
    		}
    		AppUtils.logInfo("...................saveObject.....cityStation.................>") ;
			CacheHelper.saveObject(contextRef.get(), data, cacheKey);
			return null;
		}
	}

	@Override
	protected void onResume() {
		// Paired with onPageEnd in onPause under the same page name.
		Analytics.onPageStart(this, "SearchCityActivity");
		super.onResume();
	}

	@Override
	protected void onPause() {
		Analytics.onPageEnd(this, "SearchCityActivity");
		super.onPause();
	}
	
	@Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Key code 4 is the back key; on release it goes through AppUtils.goBack instead of the
        // default handling.
        if (keyCode == 4) {
            AppUtils.goBack(this);            
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }


}
