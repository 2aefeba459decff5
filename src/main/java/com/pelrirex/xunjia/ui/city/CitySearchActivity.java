/*
 * Lets the user pick a city from a list and returns it to the caller as an activity result. init
 * builds one list in this order: a hot-cities header (type 3), the hot cities loaded by name from
 * SqliteDBManager, an all-cities header (type 2), and every city from the database. It then hands
 * the list to CityAdapter and adds a floating overlay TextView to the window. Touches on the
 * quick-search bar go through a GestureDetector whose down and scroll callbacks turn the touch
 * height into a section and jump the list there. Scrolling the list puts the first visible row's
 * initial in the overlay, which initOverly adds to the window manager and onDestroy removes.
 */
package com.pelrirex.xunjia.ui.city;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirex.api.manager.SqliteDBManager;
import com.pelrirex.api.manager.model.CityInfo;
import com.pelrirex.basemodule.base.BaseTitleBar;
import com.pelrirex.basemodule.base.BaseTitleBarActivity;
import com.pelrirex.xunjia.R;

import java.util.ArrayList;
import java.util.List;

public class CitySearchActivity extends BaseTitleBarActivity {
    /**
     * Both init methods append rows to this list in the order init calls them, and the adapter
     * then reads it.
     */
    private List<CityInfo> cityInfoList = new ArrayList<>();
    private ListView lvCities;
    private LinearLayout llQuickSearch;
    private TextView tvOverlay;

    @Override
    public int getLayoutId() {
        return R.layout.activity_search_city;
    }

    @Override
    public void init() {
        lvCities = (ListView) findView(R.id.lvCities);
        llQuickSearch = (LinearLayout) findView(R.id.llQuickSearch);

        // Hot cities come first so their header sits at position 0. The list must be complete
        // before setAdapter because CityAdapter indexes sections only when constructed.
        initHotCityList(cityInfoList);
        initCityList(cityInfoList);
        setAdapter();
        initOverly();
    }

    private void initHotCityList(List<CityInfo> cityInfoList) {
        CityInfo cityInfo = new CityInfo();
        cityInfo.name = getString(R.string.hot_cities);
        cityInfo.type = 3;
        // en holds the label so the scroll overlay can recognise this header and show its full
        // text; the adapter keys the row as "@" by its name.
        cityInfo.en = getString(R.string.hot_cities);
        cityInfoList.add(cityInfo);

        String[] hotCities = {
                getString(R.string.beijing),
                getString(R.string.shanghai),
                getString(R.string.guangzhou),
                getString(R.string.shenzhen),
                getString(R.string.tianjin),
                getString(R.string.chongqing),
                getString(R.string.xian),
                getString(R.string.hangzhou),
                getString(R.string.dalian),
                getString(R.string.ningbo),
                getString(R.string.nanjing),
                getString(R.string.qingdao),
                getString(R.string.wuhan),
                getString(R.string.xiamen),
                getString(R.string.jinan),
                getString(R.string.zhengzhou),
                getString(R.string.chengdu),
                getString(R.string.kunming),
                getString(R.string.suzhou),
                getString(R.string.shenyang),
                getString(R.string.changsha)
        };
        cityInfoList.addAll(SqliteDBManager.getIntance().getCityListByNames(hotCities));
    }

    @Override
    public void setListener() {
        lvCities.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Headers are disabled in the adapter, so clicks reach here only for rows of type
                // 0 or 1.
                CityInfo cityInfo = (CityInfo) lvCities.getAdapter().getItem(position);
                setResult(cityInfo);
            }
        });
        setIndexListener();
        lvCities.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A fling matches neither branch, so the overlay keeps its current visibility
                // until the list comes to rest.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // 不滚动时
                    tvOverlay.setVisibility(View.INVISIBLE);
                }
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    // 滚动时
                    tvOverlay.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Header rows keep their whole label; every other row shows only the first
                // character of en, upper-cased, so "shanghai" shows "S".
                CityInfo cityInfo = (CityInfo) lvCities.getAdapter().getItem(firstVisibleItem);

                // 显示在当前屏幕的第一个item的enName
                if (cityInfo != null) {
                    String enName = cityInfo.en;
                    if (!enName.equals(getResources().getString(R.string.all_cities)) &&
                            !enName.equals(getResources().getString(R.string.hot_cities))) {
                        enName = enName.substring(0, 1);
                    }
                    tvOverlay.setText(enName.toUpperCase());
                }
            }
        });
    }

    private void setIndexListener() {
        // The detector receives every event from the bar's touch listener, and its onDown and
        // onScroll both call sectionIndex.
        mGestureDetector = new GestureDetector(this, onGestureListener);
        llQuickSearch.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                // A touch on the bar shows the overlay, and lifting the finger hides it again.
                int action = event.getActionMasked();
                boolean released = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
                tvOverlay.setVisibility(released ? View.INVISIBLE : View.VISIBLE);
                return mGestureDetector.onTouchEvent(event);
            }
        });
        // When onTouch returns false, as it does on a press because onDown returns false, the
        // bar's own onTouchEvent runs. Being long-clickable lets the bar accept that down, so the
        // following move events keep arriving and drive onScroll.
        llQuickSearch.setLongClickable(true);
    }

    private void setResult(CityInfo cityInfo) {
        Intent intent = new Intent();
        intent.putExtra("cityInfo", cityInfo);
        // Returns result code 1 with the chosen city under the "cityInfo" extra, and the activity
        // closes right after.
        setResult(1, intent);
        finish();
    }

    private void initCityList(List<CityInfo> cityInfoList) {
        CityInfo cityGit = new CityInfo();
        cityGit.name = getString(R.string.all_cities);
        // Type 2 makes this header unclickable and leaves it out of the adapter's sections, unlike
        // the type 3 hot-cities header.
        cityGit.type = 2;
        cityGit.en = getString(R.string.all_cities);
        cityInfoList.add(cityGit);
        cityInfoList.addAll(SqliteDBManager.getIntance().getCityList());
    }

    private void setAdapter() {
        CityAdapter adapter = new CityAdapter(this, cityInfoList);
        lvCities.setAdapter(adapter);
    }

    private void initOverly() {
        tvOverlay = new TextView(this);
        tvOverlay.setBackgroundResource(R.drawable.bg_city_center);
        tvOverlay.setTextSize(20);
        tvOverlay.setTextColor(getResources().getColor(R.color.white));
        tvOverlay.setVisibility(View.INVISIBLE);
        // The overlay is not touchable and not focusable, so it floats over the list without
        // taking touches or key focus from it.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        getWindowManager().addView(tvOverlay, lp);
    }

    @Override
    public void initTitleBar(BaseTitleBar baseTitleBar) {
        baseTitleBar.setTitleText(R.string.service_search_city_none);
    }

    @Override
    protected void onDestroy() {
        // A view added through the window manager outlives the activity unless it is removed here,
        // and Android then reports the window as leaked.
        getWindowManager().removeView(tvOverlay);
        super.onDestroy();
    }

    private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Jumping on down makes a single tap on the bar scroll the list, not only a drag.
            sectionIndex(e);
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // e2 is the current event, so the list follows the finger as it slides along the bar.
            sectionIndex(e2);
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    };

    private GestureDetector mGestureDetector;

    // maps the touch height on the index bar to one of 27 sections and jumps there
    private void sectionIndex(MotionEvent e) {
        // The bar is split into 27 equal slices, and the +1 gives the 1-based index that
        // getPositionForSection expects. With a 540 px bar each slice is 20 px, so y = 45 gives 2
        // + 1 = 3 and jumps to the row of mSections[2]. A drag above the bar lands on the first
        // section, and an index past the last section also falls back to the first.
        int selectedID = (int) (e.getY() / (llQuickSearch.getHeight() / 27.0f)) + 1;
        CityAdapter cityAdapter = (CityAdapter) lvCities.getAdapter();
        int position = cityAdapter.getPositionForSection(selectedID);
        // Puts the section's first row at the top edge of the list.
        lvCities.setSelectionFromTop(position, 0);
    }
}
