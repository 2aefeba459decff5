/*
 * Lets the user pick a city from a list built from ContactsStore: a hot-cities header with a fixed
 * set of large cities, then an all-cities header with every stored city, shown through
 * CityIndexAdapter. A letter index bar beside the list jumps to a section as the finger moves over
 * it. A floating overlay window shows the current initial while the user touches or scrolls.
 * Tapping a city, or getting one back from SearchCityEditActivity, sets it as result code 1 under
 * "city_info" and finishes.
 */
package com.pelrirex.xunjia.common.frame.ui.city;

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
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.ui.entities.HotelCityInfo;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.ContactsStore;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 选择当前城市
 */
public class SearchCityActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

    // City
    private List<HotelCityInfo> cityList = new ArrayList<HotelCityInfo>();
    /**
     * Shown in initData and dismissed in showCityList once the adapter has been set.
     */
    private AlertDialog loadingDialog;

    // View
    private LinearLayout quickSearchLayout;// 城市首字母索引layout
    private LinearLayout editLayout;          // 点击进入 选择城市的layout
    private ListView cityListView;             // 显示出来的城市  列表
    private TextView titleView;               //  Top 的选择城市Title
    private TextView sectionOverlay;

    // 快速索引的TouchListener
    private GestureDetector gestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate because BaseActivity.onCreate calls initViews,
        // which finds its views in this layout.
        setContentView(R.layout.activity_search_city);
        super.onCreate(savedInstanceState);
    }

    private void setupTitle() {
        titleView.setText(getResources().getString(R.string.service_search_city_none));
        AppUtils.setupBackground(this, findViewById(R.id.llBg));
    }

    private void loadCities() {
        addHotCities(cityList);
        addAllCities(cityList);
        showCityList();
    }

    private void addHotCities(List<HotelCityInfo> cityList) {
        ContactsStore contactStore = ContactsStore.getInstance(this);
        // 添加热门城市标签
        HotelCityInfo title = new HotelCityInfo();
        title.name = getResources().getString(R.string.hot_cities);
        // Rows are told apart by type: 3 for this header, 2 for the all-cities header and 1 for
        // each hot city. The header's en holds its own text, which the scroll listener checks so
        // that it shows the whole label instead of one letter.
        title.type = 3;
        title.en = getResources().getString(R.string.hot_cities).toString();
        cityList.add(title);
        // 添加常用大中城市
        String[] hotCityNames = new String[]{getResources().getString(R.string.beijing), getResources().getString(R.string.shanghai), getResources().getString(R.string.guangzhou), getResources().getString(R.string.shenzhen), getResources().getString(R.string.tianjin),
                getResources().getString(R.string.chongqing), getResources().getString(R.string.xian), getResources().getString(R.string.hangzhou), getResources().getString(R.string.dalian), getResources().getString(R.string.ningbo),
                getResources().getString(R.string.nanjing), getResources().getString(R.string.qingdao), getResources().getString(R.string.wuhan), getResources().getString(R.string.xiamen), getResources().getString(R.string.jinan),
                getResources().getString(R.string.zhengzhou), getResources().getString(R.string.chengdu), getResources().getString(R.string.kunming), getResources().getString(R.string.suzhou), getResources().getString(R.string.shenyang),
                getResources().getString(R.string.changsha)};
        for (String city_name : hotCityNames) {
            // Each hot city is taken from the all-cities table by its localized name and then
            // marked with type 1.
            HotelCityInfo city = contactStore.findCityByName(city_name, ContactsStore.CityTable.ALL_CITIES_TABLE);
            city.type = 1;
            cityList.add(city);
        }
    }

    private void addAllCities(List<HotelCityInfo> cityList) {
        ContactsStore contactStore = ContactsStore.getInstance(this);
        // 添加所有城市标签
        HotelCityInfo title = new HotelCityInfo();
        title.name = getResources().getString(R.string.all_cities);
        title.type = 2;
        title.en = getResources().getString(R.string.all_cities).toString();
        cityList.add(title);

        // Every stored city follows the header, in the order getAllCities returns them.
        cityList.addAll(contactStore.getAllCities());
    }

    private void showCityList() {
        // Runs on the same call path as showLoadingDialog in initData, so the dialog closes as
        // soon as the list is filled.
        loadingDialog.dismiss();
        CityIndexAdapter cityAdapter = new CityIndexAdapter(this, cityList);
        cityListView.setAdapter(cityAdapter);
    }

    // 跳转到触摸位置对应的 Section
    public void scrollToSection(MotionEvent e2) {
        AppUtils.logDebug("SearchCityActivity", "e2.getY() = " + e2.getRawY() + " llEdit.getBottom() = " + editLayout.getBottom() + "top " + quickSearchLayout.getTop() + " e2.getY() = " + e2.getY());
        AppUtils.logDebug("SearchCityActivity", "fenmu  = " + (e2.getRawY() - quickSearchLayout.getTop() - editLayout.getBottom()) + "fenzi = " + ((float) quickSearchLayout.getBottom() - quickSearchLayout.getTop()));
        // Splits the index bar into 27 equal slots by touch height and counts them from 1. For a
        // bar 540 px tall the slots are 20 px, so y = 45 gives 2.25, which truncates to 2, and i
        // becomes 3. Touches beyond the bar's ends are not clamped.
        int i = (int) (e2.getY() / (quickSearchLayout.getHeight() / 27f)) + 1;
        // The adapter maps the slot to a list position, and that row is then placed at the top of
        // the list.
        int pos = ((CityIndexAdapter) cityListView.getAdapter()).getPositionForSection(i);
        AppUtils.logDebug("SearchCityActivity", " i = " + i + " pos = " + pos);
        cityListView.setSelectionFromTop(pos, 0);
    }

    private void addSectionOverlay() {
        sectionOverlay = (TextView) getLayoutInflater().inflate(R.layout.layout_section_overlay, null);
        // The overlay is a separate application window that takes neither touches nor focus, so it
        // floats over the list without blocking the index bar beneath it.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // Added once from initListeners; onDestroy removes it.
        getWindowManager().addView(sectionOverlay, lp);
    }

    private void setupItemClick() {
        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HotelCityInfo city = (HotelCityInfo) cityListView.getAdapter().getItem(position);
                AppUtils.logDebug("SearchCityActivity", "city_parent = " + city.parent);
                // A parent of 0 is filled in from ContactsStore, looked up by the zone id as a
                // string, before the city is returned.
                if (city.parent == 0) {
                    city.parent = ContactsStore.getInstance(SearchCityActivity.this).getParentId("" + city.zone_id);
                }
                AppUtils.logDebug("SearchCityActivity", "city_parent = " + city.parent);
                returnCityResult(city);
                finish();
            }
        });
    }

    private void returnCityResult(HotelCityInfo city) {
        Intent result = new Intent();
        result.putExtra("city_info", city);
        // Result code 1 with the city under "city_info"; onActivityResult expects that same code
        // and key back from the edit screen.
        setResult(1, result);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A touch on the index bar shows the overlay, and lifting the finger hides it again.
        int action = event.getActionMasked();
        boolean released = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
        sectionOverlay.setVisibility(released ? View.INVISIBLE : View.VISIBLE);
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1 && data != null) {
            // The edit screen's city is passed on to this screen's caller under the same code and
            // key, and this screen closes as well.
            returnCityResult((HotelCityInfo) data.getSerializableExtra("city_info"));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy so the overlay window does not outlive the activity.
        getWindowManager().removeView(sectionOverlay);
        super.onDestroy();
    }

    @Override
    public void initParams() {

    }

    @Override
    public void initViews() {
        quickSearchLayout = (LinearLayout) findViewById(R.id.llQuickSearch);
        editLayout = (LinearLayout) findViewById(R.id.llEdit);
        cityListView = (ListView) findViewById(R.id.lvCities);
        titleView = (TextView) findViewById(R.id.tvTitle);
    }

    @Override
    public void initData() {
        // initData runs after initViews, so titleView already exists here.
        setupTitle();
        cityList.clear();
        loadingDialog = AppUtils.showLoadingDialog(this, null);

        loadCities();
    }

    @Override
    public void initListeners() {
        // The overlay is created before the listeners that show, hide and label it; onTouch and
        // the scroll listener both use it.
        addSectionOverlay();
        setupItemClick();
        gestureDetector = new GestureDetector(this, gestureListener);
        quickSearchLayout.setOnTouchListener(this);
        quickSearchLayout.setLongClickable(true);
        cityListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                AppUtils.logDebug("SearchCityActivity", "onScrollStateChanged");
                // Idle hides the overlay and a finger-driven scroll shows it; a fling leaves its
                // visibility unchanged.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    sectionOverlay.setVisibility(View.INVISIBLE);
                }
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    sectionOverlay.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The label is the upper-cased first letter of the top row's en, so "shanghai"
                // shows "S". Header rows show their whole text upper-cased instead.
                HotelCityInfo city = (HotelCityInfo) cityListView.getAdapter().getItem(firstVisibleItem);
                if (city != null) {
                    String en = city.en;
                    String word = en;
                    if (!en.equals(getResources().getString(R.string.all_cities)) && !en.equals(getResources().getString(R.string.hot_cities))) {
                        word = en.substring(0, 1);
                    }
                    sectionOverlay.setText(word.toUpperCase());
                }
            }
        });
        editLayout.setOnClickListener(this);
        findViewById(R.id.ivBack).setOnClickListener(this);
    }


    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Each move of the finger along the bar repeats the section jump using the latest
            // event.
            scrollToSection(e2);
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public void onLongPress(MotionEvent e) {
            AppUtils.logDebug("SearchCityActivity", "onLongPress");
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            AppUtils.logDebug("SearchCityActivity", "onFling");
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            AppUtils.logDebug("SearchCityActivity", "onDown");
            // The first touch jumps as well, so a tap on a letter works without any movement.
            scrollToSection(e);
            return false;
        }

    };

    // OnClick
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llEdit:
                // Request code 0; onActivityResult checks only the result code and the data, not
                // this request code.
                startActivityForResult(new Intent(this, SearchCityEditActivity.class), 0);
                break;
            case R.id.ivBack:
                AppUtils.goBack(this);
                break;
            default:
                break;
        }
    }

    /********
     * react the back key
     *********/
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean isBack = false;
        switch (keyCode) {
            // Back is handled on key up through AppUtils.goBack and reported as consumed.
            case KeyEvent.KEYCODE_BACK:
                AppUtils.goBack(this);
                isBack = true;
                break;
            default:
                isBack = super.onKeyUp(keyCode, event);
                break;
        }
        return isBack;

    }

    @Override
    protected void onResume() {
        // The page-tracking calls sit around the Bugtags hooks that BaseActivity's onResume and
        // onPause make.
        Analytics.onPageResume(this, "SearchCityActivity");
        super.onResume();
    }

    @Override
    protected void onPause() {
        Analytics.onPagePause(this, "SearchCityActivity");
        super.onPause();
    }
}
