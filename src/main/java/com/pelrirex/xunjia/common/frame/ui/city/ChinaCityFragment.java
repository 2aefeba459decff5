/*
 * Shows a city picker built from the local database: a hot-cities header and group, then an
 * all-cities header and the full list. The data set depends on whether an AirNameInfo was
 * supplied: with one it uses air-ticket cities, without one hotel cities. A letter overlay added
 * straight to the window shows the section of the top row while the list scrolls. Touches and
 * drags on the quick-search strip go through a GestureDetector that jumps the list to the matching
 * section. Choosing a row sets result code 1 on SelectCityActivty and finishes it. The overlay is
 * added in onCreate and removed in onDestroy, and views, data and listeners are set up by the base
 * class hooks that run after onCreateView inflates rootView.
 */
package com.pelrirex.xunjia.common.frame.ui.city;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseFragment;
import com.pelrirex.xunjia.common.frame.ui.entities.AirNameInfo;
import com.pelrirex.xunjia.common.frame.ui.entities.HotelCityInfo;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;
import com.pelrirex.xunjia.common.frame.utils.DBControl;

import java.util.ArrayList;
import java.util.List;

public class ChinaCityFragment extends BaseFragment implements View.OnClickListener,
        View.OnTouchListener {

    /**
     * This is assigned in onCreateView before the base hooks run, because initViews and initData
     * read from it.
     */
    private View rootView;

    private ListView cityList;
    private TextView overlayText;
    private LinearLayout quickSearchLayout;
    private LinearLayout editLayout;

    /**
     * Holds header rows and city rows in display order. initData clears it so a recreated view
     * does not repeat entries.
     */
    private List<HotelCityInfo> cities = new ArrayList<HotelCityInfo>();
    private AlertDialog loadingDialog;

    /**
     * This is cast in onCreate, so any host other than SelectCityActivty throws ClassCastException
     * there.
     */
    private SelectCityActivty activity;

    private GestureDetector gestureDetector;

    /**
     * When null, the fragment uses hotel city data and the default hot list. When set, it uses air
     * city data and the air-ticket hot list.
     */
    private AirNameInfo airInfo = null;


    /**
     * The system uses this constructor when it recreates the fragment. airInfo is then read back
     * from the arguments in onCreate, so an air-ticket picker still shows the air cities.
     */
    public ChinaCityFragment() {
    }

    /**
     * Stores info both in the field and in the arguments Bundle, so onCreate can restore it when
     * the fragment is rebuilt through the no-argument constructor.
     */
    @SuppressLint("ValidFragment")
    public ChinaCityFragment(AirNameInfo info) {
        CommUtil.logVerbose("ChinaCityFragment", "enter ChinaCityFragment page.");
        airInfo = info;
        Bundle args = new Bundle();
        args.putSerializable("air_info", info);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Overwrites the field from the arguments. With no arguments set, airInfo stays null and
        // the hotel lists are used.
        if (getArguments() != null) {
            airInfo = (AirNameInfo) getArguments().getSerializable("air_info");
        }
        activity = (SelectCityActivty) getActivity();
        // The overlay exists before any view does, so touch and scroll handlers can use
        // overlayText from the first event onward.
        addOverlay();
    }

    private void addOverlay() {
        overlayText = (TextView) activity.getLayoutInflater().inflate(
                R.layout.layout_section_overlay, null);
        // Creates a wrap-content application window that is neither focusable nor touchable. It
        // shows the letter without taking input from the list beneath it.
        WindowManager.LayoutParams l = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        activity.getWindowManager().addView(overlayText, l);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        CommUtil.logVerbose("ChinaCityFragment", "onCreateView.");
        rootView = inflater.inflate(R.layout.fragment_china_city, container,
                false);
        // This is called after rootView is set, so the base hooks find the inflated views. The
        // view returned by super is not used.
        super.onCreateView(inflater, container, savedInstanceState);

        return rootView;
    }

    /**
     * The order matters: the hot section comes first, then all cities, and only then bindAdapter.
     * bindAdapter dismisses the loading dialog and passes the finished list to the adapter.
     */
    private void loadCities() {

        addHotCities(cities);

        addAllCities(cities);

        bindAdapter();

    }

    /**
     * 添加热门城市
     */
    private void addHotCities(List<HotelCityInfo> cities) {

        DBControl dbHelper = DBControl.getInstance(activity);
        HotelCityInfo hotCities = new HotelCityInfo();
        hotCities.name = getResources().getString(R.string.hot_cities);
        // Header rows get type 3 (hot) or 2 (all), and each hot city row gets type 1. These values
        // reach CityIndexAdapter along with the rows.
        hotCities.type = 3;
        // en holds the header title so onScroll can recognise header rows and show the whole word
        // instead of a single letter.
        hotCities.en = getResources().getString(R.string.hot_cities)
                .toString();
        cities.add(hotCities);

        String[] hotCitiesGroup = null;

        if (airInfo == null) {
            hotCitiesGroup = getResources().getStringArray(
                    R.array.default_hot_city);
        } else {
            hotCitiesGroup = getResources().getStringArray(
                    R.array.airticket_hot_city);
        }
        int len = hotCitiesGroup.length;

        if (airInfo == null) {

            for (int i = 0; i < len; i++) {
                // Each name from the resource array is looked up in the all-cities table and
                // appended as a type 1 row, in array order.
                HotelCityInfo city = dbHelper.getHotelCityByName(
                        hotCitiesGroup[i],
                        DBControl.CityTableType.ALL_CITIES_TABLE);
                city.type = 1;
                cities.add(city);
            }
        } else {
            for (int i = 0; i < len; i++) {
                HotelCityInfo airCity = dbHelper
                        .getAirCityByName(hotCitiesGroup[i]);
                airCity.type = 1;
                cities.add(airCity);
            }
        }

    }

    /**
     * 添加所有城市
     */
    private void addAllCities(List<HotelCityInfo> cities) {
        DBControl dbHelper = DBControl.getInstance(activity);
        HotelCityInfo allCities = new HotelCityInfo();
        allCities.name = getResources().getString(R.string.all_cities);
        allCities.type = 2;
        allCities.en = getResources().getString(R.string.all_cities)
                .toString();
        cities.add(allCities);

        if (airInfo == null) {
            // The full list follows its header row, taken from hotel data in hotel mode and from
            // air data in air mode.
            cities.addAll(dbHelper.getElongCities());
        } else {
            cities.addAll(dbHelper.getAirCities());
        }

    }

    private void bindAdapter() {
        // loadingDialog must already exist here, which initData ensures by creating it before
        // loadCities.
        loadingDialog.dismiss();
        CityIndexAdapter adapter = new CityIndexAdapter(activity, cities);
        cityList.setAdapter(adapter);
    }

    /**
     * 关联序列和城市列表
     */
    public void jumpToSection(MotionEvent e2) {

        CommUtil.logVerbose("ChinaCityFragment",
                "e2.getY() = " + e2.getRawY() + " llEdit.getBottom() = "
                        + editLayout.getBottom() + "top "
                        + quickSearchLayout.getTop() + " e2.getY() = "
                        + e2.getY());
        CommUtil.logVerbose("ChinaCityFragment", "fenmu  = "
                + (e2.getRawY() - quickSearchLayout.getTop() - editLayout
                .getBottom())
                + "fenzi = "
                + ((float) quickSearchLayout.getBottom() - quickSearchLayout
                .getTop()));
        // Splits the strip height into 27 equal bands and turns the touch y, taken in the strip's
        // own coordinates, into a 1-based band index. For example, a height of 540 gives 20 px
        // bands, so y = 45 gives 45 / 20 = 2 after truncation, plus 1, which is 3.
        int i = (int) (e2.getY() / ((float) quickSearchLayout.getHeight() / 27)) + 1;

        CityIndexAdapter adapter = (CityIndexAdapter) cityList.getAdapter();
        // The adapter maps the band index to a list position, and setSelectionFromTop puts that
        // row at the top edge.
        int pos = adapter.getPositionForSection(i);
        CommUtil.logVerbose("ChinaCityFragment", " i = " + i + " pos = " + pos);
        cityList.setSelectionFromTop(pos, 0);

    }

    /**
     * Called when the tab is switched; the letter overlay sits on the window, so it is hidden
     * when the city list is no longer the shown page.
     */
    public void setActive(boolean active) {
        // Only hiding happens here. The overlay shows again on the next strip touch or drag
        // scroll.
        if (!active) {
            showOverlay(false);
        }
    }

    public void showOverlay(boolean flag) {
        overlayText.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    private void setItemListener() {
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                HotelCityInfo city = (HotelCityInfo) cityList.getAdapter().getItem(position);
                // For rows with a non-empty code, a parent of 0 is filled in from the database
                // using zone_id as a string key. Rows with an empty or null code are returned
                // unchanged.
                if (!TextUtils.isEmpty(city.code)) {
                    CommUtil.logVerbose("ChinaCityFragment", "city_parent = " + city.parent);
                    if (city.parent == 0) {
                        city.parent = DBControl.getInstance(activity).getCityParentId(city.zone_id + "");
                    }
                    CommUtil.logVerbose("ChinaCityFragment", "city_parent = " + city.parent);
                } else {
                    CommUtil.logVerbose("ChinaCityFragment", "item code is " + city.code);
                }
                // The result is set before finish so the caller receives it.
                returnResult(city);
                activity.finish();
            }
        });
    }

    private void returnResult(HotelCityInfo city) {
        Intent intent = new Intent();
        intent.putExtra("city_info", city);
        // Result code 1, with the city stored under the extra key city_info, which the caller must
        // read back.
        activity.setResult(1, intent);
    }

    @Override
    public void onClick(View v) {
        // Only ivBack is handled, and it closes the activity with CommUtil's animation.
        switch (v.getId()) {
            case R.id.ivBack:
                CommUtil.finishWithAnimation(activity);
                break;

            default:
                break;
        }

    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        CommUtil.logDebug("ChinaCityFragment", "onTouch.");
        // Down shows the overlay, and up or cancel hides it. Every event also goes to
        // gestureDetector, whose onDown and onScroll call jumpToSection.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                showOverlay(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                showOverlay(false);
                break;
        }
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CommUtil.logDebug("ChinaCityFragment", "onDestroy.");
        if (overlayText != null) {
            // The overlay is attached to the activity window, not to this fragment's views, so it
            // has to be removed here explicitly.
            activity.getWindowManager().removeView(overlayText);
        }
    }

    @Override
    public void initViews() {
        quickSearchLayout = (LinearLayout) rootView
                .findViewById(R.id.llQuickSearch);
        // llEdit is looked up in the activity's layout, not in rootView.
        editLayout = (LinearLayout) activity.findViewById(R.id.llEdit);
        cityList = (ListView) rootView.findViewById(R.id.lvCities);

    }

    @Override
    public void initData() {
        CommUtil.setViewBackgroundColor(activity, rootView.findViewById(R.id.llBg));
        cities.clear();
        // The dialog shows before loadCities runs on this thread, and bindAdapter dismisses it at
        // the end.
        loadingDialog = CommUtil.showLoadingDialog(activity, null);
        loadCities();
    }

    @Override
    public void initListeners() {
        setItemListener();
        gestureDetector = new GestureDetector(activity,
                gestureListener);
        quickSearchLayout.setOnTouchListener(this);
        // All gesture callbacks return false, so making the strip long-clickable is what lets it
        // consume ACTION_DOWN. Without that, the following move and up events would not reach this
        // listener.
        quickSearchLayout.setLongClickable(true);

        cityList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                CommUtil.logVerbose("ChinaCityFragment", "onScrollStateChanged");
                // A touch scroll shows the overlay and the idle state hides it. A fling changes
                // neither.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    showOverlay(false);
                }
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    showOverlay(true);
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Shows the first letter of the top row's en in upper case, for example "beijing"
                // becomes "B". Header rows show their whole title instead.
                HotelCityInfo city = (HotelCityInfo) cityList.getAdapter().getItem(firstVisibleItem);
                if (city != null) {
                    String name = city.en;
                    if (!name.equals(getResources().getString(
                            R.string.all_cities))
                            && !name.equals(getResources().getString(
                            R.string.hot_cities))) {
                        name = name.substring(0, 1);
                    }
                    overlayText.setText(name.toUpperCase());
                }
            }
        });
    }

    /**
     * Only onDown and onScroll act: both jump the list to the section under the finger, and every
     * callback returns false.
     */
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            jumpToSection(e2);
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            CommUtil.logVerbose("ChinaCityFragment", "onLongPress");
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            CommUtil.logVerbose("ChinaCityFragment", "onFling");
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            CommUtil.logVerbose("ChinaCityFragment", "onDown");
            // Jumping on down means a plain tap on the strip moves the list too, not just a drag.
            jumpToSection(e);
            return false;
        }
    };

}
