/*
 * Lets the user find a city by typing: each text change filters the full city list by substring
 * into the match list, and clearing the text switches back to the history list. The full list is
 * read once, from the abroad list when the "isAbroad" extra exists and from all cities otherwise.
 * matchedCities and historyCities are cleared and refilled in place, then their adapters are
 * notified. Picks from the match or history lists end the activity with result code 1 and
 * "city_info"; picks from the input's dropdown return code 0 with "city_name". Match and dropdown
 * picks are saved to history first.
 */
package com.pelrirex.xunjia.activity.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.adapter.CityListAdapter2;
import com.pelrirex.xunjia.model.HotelCityInfo;
import com.pelrirex.xunjia.util.Analytics;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.MessageDao;
import com.pelrirex.xunjia.views.MyLinearLayout;
import com.xinxin.tool.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 搜索匹配当前输入值的城市列表(从数据库中获取)
 * 
 */
public class SearchCityEditActivity extends BaseActivity implements View.OnClickListener {

    private AutoCompleteTextView cityInputView;

    private ListView historyListView;

    private ListView matchListView;

    private TextView titleView;

    /**
     * Filled once in loadAllCities; filterCities scans it on every text change.
     */
    private List<HotelCityInfo> allCities;

    private MessageDao cityDb;

    /**
     * City names in the same order as allCities.
     */
    private String[] cityNames;

    /**
     * Chooses the abroad city list and skips the parent lookup for history picks.
     */
    private boolean isAbroad = false;

    /**
     * Kept up to date by the layout's keyboard listener; the back key reads it to choose between
     * hiding the keyboard and leaving.
     */
    private boolean isKybdsOut = false;

    /**
     * The two adapters wrap matchedCities and historyCities, so refilling a list and notifying its
     * adapter updates the view.
     */
    private CityListAdapter2 historyAdapter = null;

    private CityListAdapter2 matchAdapter = null;

    private List<HotelCityInfo> matchedCities = new ArrayList<HotelCityInfo>();

    private List<HotelCityInfo> historyCities = new ArrayList<HotelCityInfo>();

    private LinearLayout historyFooter;

    private MyLinearLayout mllOrder;

    /**
     * Read from the "no_city" extra; shows or hides llNoCityTitle.
     */
    private boolean noCityFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search_city_edit);
        super.onCreate(savedInstanceState);
    }

    /**
     * 匹配列表项点击
     */
    private void setupMatchItemClick() {
        matchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No header or footer is added to the match list, so the position indexes
                // matchedCities directly.
                HotelCityInfo city = matchedCities.get(position);
                // A city is saved to history only if its name is not stored yet, so repeated picks
                // add no duplicate entry.
                if (city != null && cityDb != null) {
                    boolean bExists = cityDb.isHistoryCity(city.name);
                    if (!bExists) {
                        cityDb.addHistoryCity(city);
                    }
                    returnCityResult(city);
                    AppUtils.log("SearchCityEditActivity", "position = " + position + " text = " + city.name);
                    SearchCityEditActivity.this.finish();
                }
            }
        });
    }

    /**
     * 创建清除历史记录的选项卡
     */
    private LinearLayout createClearHistoryFooter() {
        // The row gets a fixed height from lv_foot_high, and the text is sized in pixels from a
        // dimension so it is not scaled a second time.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) getResources().getDimension(R.dimen.lv_foot_high));
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout footer = new LinearLayout(this);
        footer.setBackgroundResource(R.drawable.item_click);
        footer.setOrientation(LinearLayout.HORIZONTAL);
        TextView tvText = new TextView(this);
        tvText.setText(R.string.clear_history);
        tvText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_sort));
        tvText.setGravity(Gravity.CENTER_VERTICAL);
        tvText.setTextColor(getResources().getColor(R.color.text_hint));
        footer.addView(tvText, lp2);
        footer.setGravity(Gravity.CENTER);
        // An outer wrapper holds the clickable row, and the wrapper is what gets added and removed
        // as the list footer.
        final LinearLayout footerLayout = new LinearLayout(this);
        footerLayout.addView(footer, lp);
        footerLayout.setGravity(Gravity.CENTER);
        footer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears the database, empties historyCities, drops the footer and refreshes, so
                // the history list ends empty with no clear row.
                cityDb.clearHistoryCities();
                reloadHistory();
                historyListView.removeFooterView(footerLayout);
                historyAdapter.notifyDataSetChanged();
            }
        });
        return footerLayout;
    }

    /**
     * 历史列表项点击
     */
    private void setupHistoryAndInputClicks() {
        cityInputView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String text = ((TextView)view).getText().toString();
                // The shown text is looked up in the all-cities table even when isAbroad is set.
                HotelCityInfo cityinfo = cityDb.getCityByName(text, MessageDao.CityTable.ALL_CITIES_TABLE);
                boolean bExists = cityDb.isHistoryCity(text);
                if (!bExists) {
                    cityDb.addHistoryCity(cityinfo);
                }
                Intent intent = new Intent();
                intent.putExtra("city_name", text);
                // Result code 0 carrying only the name, unlike the code 1 "city_info" result of
                // the list picks.
                setResult(0, intent);
                SearchCityEditActivity.this.finish();
                AppUtils.log("SearchCityEditActivity", "position = " + position + " text = " + text);
            }
        });
        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items come before the footer, so an item position indexes historyCities
                // directly.
                HotelCityInfo cityinfo = historyCities.get(position);
                // Domestic picks get their parent looked up from the zone id on every pick; abroad
                // picks keep the stored value.
                if (!isAbroad) {
                    cityinfo.parent = cityDb.getParentByZoneId(cityinfo.zone_id + "");
                }
                returnCityResult(cityinfo);
                SearchCityEditActivity.this.finish();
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
        // Same result code 1 and "city_info" key that SearchCityActivity checks and forwards to
        // its own caller.
        setResult(1, intent);
    }

    /**
     * 填充listview数据
     */
    private void initAdapters() {
        // Both adapters wrap lists that initData has just filled, so the first display is
        // complete.
        initMatchAdapter();
        initHistoryAdapter();
    }

    /**
     * 填充匹配列表数据
     */
    private void initMatchAdapter() {
        matchAdapter = new CityListAdapter2(this, matchedCities);
        matchListView.setAdapter(matchAdapter);
    }

    /**
     * 填充历史列表数据
     */
    private void initHistoryAdapter() {
        historyAdapter = new CityListAdapter2(this, historyCities);
        historyFooter = createClearHistoryFooter();
        // The footer is added only when history has entries, and before setAdapter, which older
        // Android versions require for footers.
        if (historyCities.size() > 0)
            historyListView.addFooterView(historyFooter);
        historyListView.setAdapter(historyAdapter);
    }

    /**
     * 显示没有匹配上的样式
     */
    private void showNoCityTitle() {
        titleView.setText(getResources().getString(R.string.service_search_city_none));
        AppUtils.setupRootView(this, findViewById(R.id.mllOrder));

        if (noCityFlag) {
            findViewById(R.id.llNoCityTitle).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.llNoCityTitle).setVisibility(View.GONE);
        }

    }

    /***
     * 初始化
     */
    private void initCityDb() {
        cityDb = MessageDao.getInstance(this);
    }

    /**
     * 重新加载历史数据
     */
    private void reloadHistory() {
        // The list object is kept and refilled rather than replaced; callers notify historyAdapter
        // afterwards.
        historyCities.clear();
        List<HotelCityInfo> tempList = cityDb.getHistoryCities();
        historyCities.addAll(tempList);
        AppUtils.log("SearchCityEditActivity", "mHistoryCitiesInfo size = " + historyCities.size());
    }

    private TextWatcher inputWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Non-empty text shows the match list filtered by it; empty text shows history,
            // reloaded from the database.
            if (!TextUtils.isEmpty(s)) {
                historyListView.setVisibility(View.INVISIBLE);
                matchListView.setVisibility(View.VISIBLE);
                filterCities(s + "");
                matchAdapter.notifyDataSetChanged();
            } else {
                matchListView.setVisibility(View.INVISIBLE);
                historyListView.setVisibility(View.VISIBLE);
                reloadHistory();
                historyAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * 给输入框添加字符变化的监听器
     */
    private void addInputWatcher() {
        cityInputView.addTextChangedListener(inputWatcher);
    }

    /**
     * 匹配城市
     * 
     * @param str
     */
    private void filterCities(String str) {
        matchedCities.clear();
        // Case-sensitive substring test on the name that keeps database order; a single typed
        // character keeps every city whose name contains it anywhere.
        for (int i = 0, len = allCities.size(); i < len; i++) {
            if (allCities.get(i).name.contains(str))
                matchedCities.add(allCities.get(i));
        }
    }

    /**
     * 加载数据库中存储的全部城市
     */
    private void loadAllCities() {
        // The source is chosen once here, so isAbroad must be set by initIntentData before
        // initData runs.
        if (isAbroad) {
            allCities = cityDb.getAbroadCities(false);
        } else {
            allCities = cityDb.getAllCities();
        }
        cityNames = new String[allCities.size()];
        for (int i = 0, len = cityNames.length; i < len; i++) {
            cityNames[i] = allCities.get(i).name;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                AppUtils.finishActivity(this);
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Every key-up is consumed, so all key handling for this screen happens in onKeyDown.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            AppUtils.log("SearchCityEditActivity", "isKybdsOut = " + isKybdsOut);
            if (isKybdsOut) {// 键盘弹出时，按返回先收起键盘
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                attributes.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
                isKybdsOut = false;
            } else {
                AppUtils.finishActivity(this);
            }
            // Back is consumed either way; after the keyboard is hidden, a second back finishes
            // the activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        Analytics.onPageStart(this, "SearchCityEditActivity");
        super.onResume();
    }

    @Override
    protected void onPause() {
        Analytics.onPageEnd(this, "SearchCityEditActivity");
        super.onPause();
    }

    @Override
    public void initIntentData() {
        noCityFlag = getIntent().getBooleanExtra("no_city", false);
        // Only the extra's presence is checked, so even a false value sets isAbroad.
        if (getIntent().hasExtra("isAbroad")) {
            isAbroad = true;
        }
    }

    @Override
    public void initViews() {
        titleView = (TextView)findViewById(R.id.tvTitle);
        historyListView = (ListView)findViewById(R.id.lvCitiesEdit);
        matchListView = (ListView)findViewById(R.id.lvMatchCitiesInfo);
        cityInputView = (AutoCompleteTextView)findViewById(R.id.actvCity);
        mllOrder = (MyLinearLayout)findViewById(R.id.mllOrder);
    }

    @Override
    public void initData() {
        // Order matters: cityDb must exist before both loads, and history must be loaded before
        // initAdapters decides whether to add the footer.
        initCityDb();
        loadAllCities();
        reloadHistory();
        addInputWatcher();
        showNoCityTitle();
        initAdapters();
    }

    @Override
    public void initListeners() {
        // The dropdown and footer handlers use cityDb without a null check, so initData must have
        // run before these clicks arrive.
        setupHistoryAndInputClicks();
        setupMatchItemClick();
        findViewById(R.id.ivBack).setOnClickListener(this);
        // 侦听键盘
        mllOrder.setOnkbdStateListener(new MyLinearLayout.KeyboardStateListener() {

            @Override
            public void onKeyboardStateChanged(int keyCode) {
                // -3 sets isKybdsOut and -2 clears it; any other code leaves it unchanged.
                switch (keyCode) {
                    case -3: {
                        isKybdsOut = true;
                        break;
                    }
                    case -2: {
                        isKybdsOut = false;
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }

}
