/*
 * Lets the user pick one area name from a list and hands it back as an activity result. The intent
 * built by newIntent chooses the mode: either the cities of one province, looked up in
 * ContactsStore by zone id, or all provinces. initParams reads that mode and initViews finds the
 * list and title. initData then sets the title and fills and binds the list, so it needs the
 * fields the two earlier steps set, and initListeners wires the back button and row taps. Row 0 is
 * a "no limit" entry, and a tap returns the tapped entry's CN text and finishes the page.
 */
package com.pelrirex.xunjia.common.frame.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.ui.entities.CityInfo;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.ContactsStore;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 城市搜索页面
 */
public class AreasSearchActivity extends BaseActivity implements OnClickListener {
    // &&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&& 变量定义 &&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&

    /**
     * 城市名集合
     */
    private List<CityInfo> cities = new ArrayList<CityInfo>();

    /**
     * 城市适配器
     */
    private CityListAdapter adapter;

    private ListView listView;

    // 判断是城市搜索还是省份搜索
    // true=城市搜索，false=省份搜索
    private boolean citySearch;

    // ZoneId
    private int provinceZoneId;

    private TextView titleView;

    // &&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&& 系统方法 &&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the views are already in place if the base
        // class looks them up while it creates the page.
        setContentView(R.layout.activity_areas_search);
        super.onCreate(savedInstanceState);
        AppUtils.logInfo("AreasSearchActivity", "onCreate");
    }

    /**
     * The extra keys "search_city" and "province_zone_id" must stay in step with the ones
     * initParams reads.
     */
    public static Intent newIntent(Context context, boolean citySearch, int provinceZoneId) {
        Intent intent = new Intent(context, AreasSearchActivity.class);
        intent.putExtra("search_city", citySearch);
        intent.putExtra("province_zone_id", provinceZoneId);
        return intent;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 标记页面
        Analytics.onPageStart(this, AreasSearchActivity.class.getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPageEnd(this, AreasSearchActivity.class.getSimpleName());
    }

    // &&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&& 自定义方法 &&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&

    /**
     * @Description: 加载城市集合
     */
    private void loadCities(boolean citySearch, int provinceZoneId) {
        ContactsStore store = ContactsStore.getInstance(this);
        // Index 0 is a placeholder whose only set field is CN, the "no limit" text; choosing it
        // returns that text like any other row.
        CityInfo cityAll = new CityInfo();
        cityAll.CN = getResources().getString(R.string.no_limit);

        cities.add(cityAll);
        // City mode converts the province's query result through AppUtils, and province mode takes
        // the store's province list as it is; both are appended after the placeholder.
        if (citySearch)
            cities.addAll(AppUtils.convertCities(store.queryCities(provinceZoneId)));
        else
            cities.addAll(store.getProvinces());
    }

    private void setupTitle() {
        AppUtils.applyBackground((Context) AreasSearchActivity.this, findViewById(R.id.llBg));
        // The title follows the same mode flag as the list content.
        if (citySearch)
            titleView.setText(R.string.search_city_title);
        else
            titleView.setText(R.string.search_province_title);
    }

    /**
     * @Description: 设置适配器
     */
    private void setupAdapter() {
        // The adapter is given the same cities list that the item click indexes, so a row position
        // maps straight to an entry.
        adapter = new CityListAdapter(AreasSearchActivity.this, cities);
        listView.setAdapter(adapter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // &&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&& 实现接口方法 &&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&

    private void returnSelection(String selection) {
        // Both the result code and the extra key encode the mode, so the caller can tell which was
        // picked: 0 with "city_name" for a city, 1 with "province_name" for a province.
        Intent intent = new Intent();
        if (citySearch) {
            intent.putExtra("city_name", selection);
            setResult(0, intent);
        } else {
            intent.putExtra("province_name", selection);
            setResult(1, intent);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes the page through AppUtils.finishActivity, and the key event is still
            // passed on to the superclass afterwards.
            AppUtils.finishActivity(AreasSearchActivity.this);
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack: // 返回
                AppUtils.finishActivity(AreasSearchActivity.this);
                break;

            default:
                break;
        }
    }

    @Override
    public void initParams() {
        // With no extras the page falls back to province mode and zone id 0.
        citySearch = this.getIntent().getBooleanExtra("search_city", false);
        provinceZoneId = this.getIntent().getIntExtra("province_zone_id", 0);
    }

    @Override
    public void initViews() {
        listView = (ListView) findViewById(R.id.lvCities);
        titleView = (TextView) findViewById(R.id.tvTitle);
    }

    @Override
    public void initData() {

        // Order matters: loadCities must fill the list before setupAdapter binds it.
        setupTitle();
        // 加载数据
        loadCities(citySearch, provinceZoneId);
        setupAdapter();

    }

    @Override
    public void initListeners() {
        findViewById(R.id.ivBack).setOnClickListener(AreasSearchActivity.this);
        // 城市项监听
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes cities directly, so position 0 yields the "no limit" text.
                String selection = cities.get(position).CN;
                // The result is set before finishing so that it reaches the caller.
                returnSelection(selection);
                AppUtils.finishActivity(AreasSearchActivity.this);
            }
        });
    }

}
