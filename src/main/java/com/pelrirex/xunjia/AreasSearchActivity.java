/*
 * Shows a list of either all provinces or the cities of one province, read from MessageDao, with a
 * "no limit" row first. createIntent sets the mode and the province id, and readIntentExtras reads
 * them back before initData builds the title, the list and its adapter. Tapping a row returns the
 * row's name, under "city_name" with result code 0 in city mode or under "province_name" with
 * result code 1 otherwise, and then closes the screen.
 */
package com.pelrirex.xunjia;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirex.xunjia.adapter.AreaAdapter2;
import com.pelrirex.xunjia.model.CityInfo;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.Analytics;
import com.pelrirex.xunjia.util.MessageDao;
import com.xinxin.tool.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有的省或者市的列表
 */
public class AreasSearchActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleView; // 顶部标题
    private ListView listView; // 列表元素
    /**
     * List positions match the rows of the adapter. Position 0 is the "no limit" entry added by
     * loadCities.
     */
    private List<CityInfo> cities = new ArrayList<CityInfo>();
    private AreaAdapter2 adapter; //适配器
    private boolean isCitySearch; //是不是市搜索
    private int provinceZoneId; //省的ID
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_areas_search);
        super.onCreate(savedInstanceState);
        AppUtils.log("AreasSearchActivity", "onCreate");
    }

    /**
     * The extra keys here must match the ones read in readIntentExtras. provinceZoneId is only
     * used when isCitySearch is true.
     */
    public static Intent createIntent(Context packageContext, boolean isCitySearch, int provinceZoneId) {
        Intent intent = new Intent(packageContext, AreasSearchActivity.class);
        intent.putExtra("search_city", isCitySearch);
        intent.putExtra("province_zone_id", provinceZoneId);
        return intent;
    }


    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onPageStart(this, "AreasSearchActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPageEnd(this, "AreasSearchActivity");
        
    }
    
   /**
    * Appends to cities rather than replacing it, so it is meant to run once; initData is its only
    * caller. The first entry has only CN set, to the no_limit string. City rows come from
    * getCities after conversion by AppUtils.toCityList, while province rows are added directly.
    */
   private void loadCities(boolean isCitySearch, int provinceZoneId) {
       MessageDao dao = MessageDao.getInstance(this);
       CityInfo mCity = new CityInfo();
       mCity.CN = getResources().getString(R.string.no_limit);
       cities.add(mCity);
       if (isCitySearch) {
           //如果是查询市
           cities.addAll(AppUtils.toCityList(dao.getCities(provinceZoneId)));
       }else {
           //省查询
           cities.addAll(dao.getProvinces());
       }
   }
    /**
     * 设置顶部标题
     */
    private void setupTitle() {
        AppUtils.setupBackground(this, findViewById(R.id.llBg));
        if (isCitySearch) {
            titleView.setText(R.string.search_city_title);
        }else {
            titleView.setText(R.string.search_province_title);
        }
    }
    private void setupAdapter() {
        
        adapter = new AreaAdapter2(this, cities);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
      
    }
    
    /**
     * The result code tells the caller which mode produced the name: 0 for city, 1 for province.
     * The name is the CN text of the tapped row.
     */
    private void returnResult(String name) {
        Intent intent;
        if (isCitySearch) {
            intent = new Intent();
            intent.putExtra("city_name", name);
            setResult(0,intent);
        }else {
            intent = new Intent();
            intent.putExtra("province_name", name);
            setResult(1, intent);
        }
    }
    /**
     * For the back key, closeActivity runs and the event still goes on to the default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppUtils.closeActivity(this);
        }
        return super.onKeyUp(keyCode, event);
    }


    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.ivBack:
                AppUtils.closeActivity(this);
                break;
    
            default:
                break;
        }
    }


    @Override
    public void readIntentExtras() {
        // Without extras this falls back to province mode, with a province id of 0.
        isCitySearch = getIntent().getBooleanExtra("search_city", false);
        provinceZoneId = getIntent().getIntExtra("province_zone_id", 0);
    }

    @Override
    public void findViews() {
        listView = (ListView) findViewById(R.id.lvCities);
        titleView = (TextView) findViewById(R.id.tvTitle);
    }

    @Override
    public void initData() {
        setupTitle();
        loadCities(isCitySearch, provinceZoneId);
        setupAdapter();
    }

    @Override
    public void setListeners() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // arg2 indexes cities directly, because the adapter was built from this same list.
                // Tapping the first row returns the no_limit text as the name.
                String name = cities.get(arg2).CN;
                returnResult(name);
                AppUtils.closeActivity(AreasSearchActivity.this);
            }
        });
    }


}
