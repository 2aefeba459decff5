/*
 * Builds one city list for picking a city: a hot-cities header row, a fixed set of hot cities
 * looked up in the database, an all-cities header row, then every city the database returns, all
 * held in cities and shown through one CityListAdapter. A side bar maps finger height to one of 27
 * sections and jumps the list there, while a window-level overlay shows the label of the first
 * visible row. Choosing a row, or a city picked on the edit screen opened from llEdit, ends the
 * activity with result code 1 and the city under "city_info". The overlay is added in
 * initListeners and removed in onDestroy.
 */
package com.pelrirex.xunjia.activity.contacts;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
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
import com.pelrirex.xunjia.model.HotelCityInfo;
import com.pelrirex.xunjia.util.Analytics;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.MessageDao;
import com.xinxin.tool.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市列表
 * 
 */
public class SearchCityActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Side bar whose touches drive section jumps; jumpToSectionByTouch splits its height into 27
     * equal slices.
     */
    private LinearLayout llQuickSearch;

    /**
     * Tapping it opens SearchCityEditActivity for a result; its bottom position is only logged
     * here.
     */
    private LinearLayout llEdit;

    private ListView lvCites;

    /**
     * Progress dialog created in initData and dismissed in bindCityAdapter once the adapter is
     * set; the whole city load runs between the two within the same call.
     */
    private AlertDialog bar;

    /**
     * Label overlay that lives in its own window rather than in the layout, so it has to be
     * removed from the window manager in onDestroy.
     */
    private TextView sectionOverlay;

    private TextView tvTitle;

    /**
     * Built in initListeners around gestureListener and fed every side-bar event by onTouch; null
     * until then.
     */
    private GestureDetector detector;

    private List<HotelCityInfo> cities = new ArrayList<HotelCityInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before super.onCreate, so any view lookup made while the base
        // class creates the activity already finds this layout.
        setContentView(R.layout.activity_search_city);
        super.onCreate(savedInstanceState);
    }

    /**
     * 显示没有城市的样式
     */
    private void showNoCityHint() {
        // The title gets the no-city string here; nothing else in this class changes it later.
        tvTitle.setText(getResources().getString(R.string.service_search_city_none));
        AppUtils.setupRootView(this, findViewById(R.id.llBg));
    }

    /**
     * 填入城市数据
     */
    private void loadCityData() {
        // The order fixes the rows: hot header and hot cities first, then the all-cities header
        // and the full list; the adapter is bound last so it sees the filled list.
        addHotCities(cities);
        addAllCitiesEntry(cities);
        bindCityAdapter();
    }

    private void addHotCities(List<HotelCityInfo> cities) {
        MessageDao dao = MessageDao.getInstance(this);
        HotelCityInfo firstCity = new HotelCityInfo();
        firstCity.name = getResources().getString(R.string.hot_cities);
        // Header rows are plain objects marked by type: 3 for this one, 1 for each hot city below
        // and 2 for the all-cities header, while rows from getAllCities keep the type the database
        // gives. The en field carries the header label so the scroll listener can show it whole.
        firstCity.type = 3;
        firstCity.en = getResources().getString(R.string.hot_cities).toString();
        cities.add(firstCity);
        String[] res = { 
                getResources().getString(R.string.beijing),
                getResources().getString(R.string.shanghai),
                getResources().getString(R.string.guangzhou),
                getResources().getString(R.string.shenzhen),
                getResources().getString(R.string.tianjin),
                getResources().getString(R.string.chongqing),
                getResources().getString(R.string.xian),
                getResources().getString(R.string.hangzhou),
                getResources().getString(R.string.dalian),
                getResources().getString(R.string.ningbo),
                getResources().getString(R.string.nanjing),
                getResources().getString(R.string.qingdao),
                getResources().getString(R.string.wuhan),
                getResources().getString(R.string.xiamen),
                getResources().getString(R.string.jinan),
                getResources().getString(R.string.zhengzhou),
                getResources().getString(R.string.chengdu),
                getResources().getString(R.string.kunming),
                getResources().getString(R.string.suzhou),
                getResources().getString(R.string.shenyang),
                getResources().getString(R.string.changsha),
        };
        // Each hot-city name is resolved to its full row from the all-cities table and retagged as
        // type 1; the order of res is the order shown.
        for (int i = 0; i < res.length; i++) {
            HotelCityInfo hcInfo = dao.getCityByName(res[i], MessageDao.CityTable.ALL_CITIES_TABLE);
            hcInfo.type = 1;
            cities.add(hcInfo);
        }
    }

    private void addAllCitiesEntry(List<HotelCityInfo> cities) {
        MessageDao dao = MessageDao.getInstance(this);
        HotelCityInfo secondCity = new HotelCityInfo();
        secondCity.name = getResources().getString(R.string.all_cities);
        secondCity.type = 2;
        secondCity.en = getResources().getString(R.string.all_cities).toString();
        cities.add(secondCity);
        // All cities are appended in database order; the side bar's section positions come from
        // the adapter over this combined list.
        List<HotelCityInfo> allCities = dao.getAllCities();
        cities.addAll(allCities);
    }

    /**
     * 绑定城市列表的适配器
     */
    private void bindCityAdapter() {
        bar.dismiss();
        CityListAdapter adapter = new CityListAdapter(this, cities);
        lvCites.setAdapter(adapter);
    }

    /**
     * 滚动到指定位置
     * 
     * @param e2
     */
    public void jumpToSectionByTouch(MotionEvent e2) {
        AppUtils.log("SearchCityActivity", "e2.getY() = " + e2.getRawY() + " llEdit.getBottom() = " + llEdit.getBottom() + "top "
                + llQuickSearch.getTop() + " e2.getY() = " + e2.getY());
        AppUtils.log(
                "SearchCityActivity",
                "fenmu  = " + (e2.getRawY() - llQuickSearch.getTop() - llEdit.getBottom()) + "fenzi = "
                        + ((float)llQuickSearch.getBottom() - llQuickSearch.getTop()));
        // Maps touch height within the side bar to a 1-based section: with height 540 each slice
        // is 20 pixels, so y = 45 gives (int)2.25 + 1 = 3. Touches below the bar give values above
        // 27, passed on unchanged.
        int i = (int)(e2.getY() / (llQuickSearch.getHeight() / 27f)) + 1;
        // The adapter turns the section into a list position; setSelectionFromTop with offset 0
        // puts that row flush at the top.
        int pos = ((CityListAdapter)lvCites.getAdapter()).getPositionForSection(i);
        AppUtils.log("SearchCityActivity", " i = " + i + " pos = " + pos);
        lvCites.setSelectionFromTop(pos, 0);
    }

    /**
     * 侧边浮窗
     */
    private void addSectionOverlay() {
        sectionOverlay = (TextView)getLayoutInflater().inflate(R.layout.layout_section_overlay, null);
        // Wrap-content window of application type, not focusable and not touchable, so the overlay
        // never takes touches or key focus from the list and side bar under it.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        getWindowManager().addView(sectionOverlay, params);
    }

    /**
     * 给每项添加点击事件
     */
    private void setupItemClick() {
        lvCites.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are read back from the adapter by the clicked position.
                HotelCityInfo cityinfo = (HotelCityInfo)lvCites.getAdapter().getItem(position);
                AppUtils.log("SearchCityActivity", "city_parent = " + cityinfo.parent);
                // A parent of 0 is looked up from the zone id, passed as a string; the row object
                // itself is updated, so the list keeps the looked-up value.
                if (cityinfo.parent == 0) {
                    MessageDao dao = MessageDao.getInstance(SearchCityActivity.this);
                    cityinfo.parent = dao.getParentByZoneId(cityinfo.zone_id + "");
                }
                AppUtils.log("SearchCityActivity", "city_parent = " + cityinfo.parent);
                // The result is set before finish so the caller receives it.
                returnCityResult(cityinfo);
                SearchCityActivity.this.finish();
            }

        });
    }

    /**
     * 返回城市信息
     * 
     * @param cityinfo
     */
    private void returnCityResult(HotelCityInfo cityinfo) {
        Intent intent = new Intent();
        intent.putExtra("city_info", cityinfo);
        // Result code 1 with the city under "city_info"; onActivityResult forwards a result of the
        // same shape from the edit screen, so callers get one format either way.
        setResult(1, intent);
    }

    /**
     * 设置侧边手势滑钉
     */
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            AppUtils.log("SearchCityActivity", "onDown");
            // Every finger-down on the side bar jumps at once; returning false leaves consuming
            // the event to the view.
            jumpToSectionByTouch(e);
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            AppUtils.log("SearchCityActivity", "onFling");
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            AppUtils.log("SearchCityActivity", "onLongPress");
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Uses e2, the latest move event, so the list follows the finger as it slides along
            // the bar.
            jumpToSectionByTouch(e2);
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

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The overlay appears on any touch of the side bar and is hidden when the finger lifts or
        // when list scrolling goes idle.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            sectionOverlay.setVisibility(View.INVISIBLE);
        } else {
            sectionOverlay.setVisibility(View.VISIBLE);
        }
        // Every event goes to the detector so onDown and onScroll can jump the list; the
        // detector's result is returned as is.
        return detector.onTouchEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 with data is forwarded; the edit screen's dropdown pick returns code
        // 0 with "city_name", which leaves this screen open.
        if (resultCode == 1 && data != null) {
            HotelCityInfo cityinfo = (HotelCityInfo)data.getSerializableExtra("city_info");
            returnCityResult(cityinfo);
            SearchCityActivity.this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The overlay was added straight to the window manager, so it is removed here before the
        // activity goes away.
        getWindowManager().removeView(sectionOverlay);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llEdit:
                // Request code 0; onActivityResult does not check it and relies on the result code
                // alone.
                startActivityForResult(new Intent(this, SearchCityEditActivity.class), 0);
                break;

            case R.id.ivBack:
                AppUtils.finishActivity(this);
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is handled on key-up and consumed, so the base back handling never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppUtils.finishActivity(this);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onResume() {
        Analytics.onPageStart(this, "SearchCityActivity");
        super.onResume();
    }

    @Override
    protected void onPause() {
        Analytics.onPageEnd(this, "SearchCityActivity");
        super.onPause();
    }

    @Override
    public void initIntentData() {

    }

    @Override
    public void initViews() {
        llQuickSearch = (LinearLayout)findViewById(R.id.llQuickSearch);
        llEdit = (LinearLayout)findViewById(R.id.llEdit);
        lvCites = (ListView)findViewById(R.id.lvCities);
        tvTitle = (TextView)findViewById(R.id.tvTitle);

    }

    @Override
    public void initData() {
        showNoCityHint();
        // Cleared first because loadCityData only appends, so a repeated initData does not
        // duplicate rows.
        cities.clear();
        // Kept in bar so bindCityAdapter can dismiss it at the end of loadCityData.
        bar = AppUtils.showProgressDialog(this, null);
        loadCityData();
    }

    @Override
    public void initListeners() {

        // The overlay must exist before onTouch and the scroll listener below touch it.
        addSectionOverlay();
        setupItemClick();
        detector = new GestureDetector(this, gestureListener);
        llQuickSearch.setOnTouchListener(this);
        // Being long-clickable makes the bar's own touch handling claim ACTION_DOWN after onTouch
        // returns false, so the rest of the gesture keeps reaching onTouch and the detector.
        llQuickSearch.setLongClickable(true);
        lvCites.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                AppUtils.log("SearchCityActivity", "onScrollStateChanged");
                // 0 and 1 are the idle and touch-scroll states: the overlay hides when scrolling
                // stops and shows while a finger drags; a fling leaves it as it is.
                if (scrollState == 0) {
                    sectionOverlay.setVisibility(View.INVISIBLE);
                }
                if (scrollState == 1) {
                    sectionOverlay.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The overlay is labelled from the en field of the first visible row.
                HotelCityInfo cityinfo = (HotelCityInfo)lvCites.getAdapter().getItem(firstVisibleItem);
                if (cityinfo != null) {
                    String enStr = cityinfo.en;
                    // Header rows show their whole label; any other row shows only its first
                    // character upper-cased, e.g. en "shanghai" becomes "S".
                    if (!enStr.equals(getResources().getString(R.string.all_cities))
                            && !enStr.equals(getResources().getString(R.string.hot_cities)))
                        enStr = enStr.substring(0, 1);
                    sectionOverlay.setText(enStr.toUpperCase());
                }
            }
        });
        llEdit.setOnClickListener(this);
        findViewById(R.id.ivBack).setOnClickListener(this);
    }

}
