/*
 * Collects search filters (a keyword, a province or city, a business type and a position), sends
 * them as a contacts search request, and opens a results screen with the response and the filters
 * used. Province and city come back from an area picker through onActivityResult, while business
 * type and position come from a single-choice dialog that remembers the chosen row index. search()
 * reads the on-screen labels, turns them into request parameters, and stores the filter values in
 * fields that searchCallback later passes on to the results screen. The search input shows a clear
 * icon while it has text, and a tap near its right edge empties it.
 */
package com.pelrirex.xunjia.common.peer.contacts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.http.LoadingDialog;
import com.pelrirex.xunjia.common.frame.ui.AreasSearchActivity;
import com.pelrirex.xunjia.common.frame.ui.FilterListAdapter;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.ui.dialog.FilterDialog;
import com.pelrirex.xunjia.common.frame.ui.entities.CityInfo;
import com.pelrirex.xunjia.common.frame.utils.AnimUtils;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.ContactsStore;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils2;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.peer.contacts.entities.contacts.SearchContactsResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Province and city choices live in both the selectedProvince/selectedCity fields and the label
 * texts; search() compares the labels with the no-limit string to decide which zone to send.
 */
public class SearchContactsActivity extends BaseActivity implements View.OnClickListener {
    private TextView busiTypeText, positionText;
    private AutoCompleteTextView searchInput;
    /**
     * Stay null until the area picker returns; search() reads zone_id from them only when the
     * matching label is not the no-limit text.
     */
    private CityInfo selectedCity = null, selectedProvince = null;
    private TextView cityText, provinceText, cityTitleText, titleText;
    private LinearLayout cityLayout;
    /**
     * Created in initData; it sends the search request, and every searchCallback path dismisses
     * it.
     */
    private LoadingDialog requestHelper4;
    private LinearLayout mainLayer, alertLayout, localContactsLayout, recommendContactsLayout;
    private View lineView;
    /**
     * Reset and filled by each search() call and read in searchCallback.onSuccess, so the results
     * screen gets the filters of the latest request.
     */
    private String zoneCode, busiType, keyword, position;
    private FilterDialog filterDialog;
    // A tap near the right edge (where the clear icon sits) empties the search input.
    private View.OnTouchListener clearTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A touch returns true only when it actually cleared text; every other touch returns
            // false so the normal editing, cursor and keyboard handling still runs.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    int xx = (int) event.getX();
                    // getX and getWidth are in pixels, so 38 is a raw pixel band: on a
                    // 400-pixel-wide field a touch at x 363 or more clears the input.
                    if (xx > v.getWidth() - 38) {
                        if (!TextUtils.isEmpty(searchInput.getText())) {
                            searchInput.setText("");
                            return true;
                        }
                    }
                    break;
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before super.onCreate, so the layout already exists during the
        // base class's creation work.
        super.setContentView(R.layout.activity_search_contacts_new);
        super.onCreate(savedInstanceState);
        // Starts a timed analytics event; onDestroy ends it with the same id and label.
        Analytics.onEventBegin(this, "XAB", "找同行");
    }

    private void hideFilterViews() {
        cityLayout.setVisibility(View.GONE);
        lineView.setVisibility(View.GONE);
    }

    private void showFilterViews() {
        cityLayout.setVisibility(View.VISIBLE);
        lineView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ContactsStore store = ContactsStore.getInstance(this);
        String city_str, province_str;
        // Both pickers are launched with request code 0, so only the result code tells them apart:
        // 0 carries a city name, 1 a province name.
        if (resultCode == 0 && data != null) {
            city_str = data.getStringExtra("city_name");
            selectedCity = store.getCityByName(city_str);
            cityText.setText(city_str);
        }
        if (resultCode == 1 && data != null) {
            province_str = data.getStringExtra("province_name");
            selectedProvince = store.getProvinceByName(province_str);
            provinceText.setText(province_str);
            // Choosing a province resets the city to no-limit, so a city from the previous
            // province is never sent with the new one.
            cityText.setText(getResources().getString(R.string.no_limit));
            // The city row is shown only after a specific province is chosen and hidden again when
            // the province is no-limit.
            if (!province_str.equals(getResources().getString(R.string.no_limit))) {
                showFilterViews();
            } else {
                hideFilterViews();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                AppUtils.finishActivity(this);
                break;
            case R.id.llSearchProvince:
                // Opens the area picker in province mode; its result arrives in onActivityResult.
                AppUtils.startForResult(this, AreasSearchActivity.newIntent(this, false, 0), 0);
                break;
            case R.id.llSearchCity:
                // City mode gets the id of the province named by the current province label, so
                // the picker can show that province's cities.
                AppUtils.startForResult(this,
                        AreasSearchActivity.newIntent(this, true, ContactsStore.getInstance(this).getProvinceId(provinceText.getText().toString())),
                        0);
                break;
            case R.id.llSearchBusiType:
                // Dialog type 2 means business type and 1 means position; restoreSelection,
                // bindItemClick, createFilterAdapter and setDialogTitle all use the same two
                // codes.
                showFilterDialog(2);
                break;
            case R.id.llSearchPosition:
                showFilterDialog(1);
                break;
            case R.id.btnSearchContacts:
                search();
                break;
            case R.id.llContactsHeaderLocal:
                AnimUtils.setNextTransition(R.anim.slide_in_right, R.anim.alpha_out_left);
                startActivity(new Intent(this, ContactsAddByAddressActivity.class));
                break;
            case R.id.llContactsHeaderRecommend:
                AnimUtils.setNextTransition(R.anim.slide_in_right, R.anim.alpha_out_left);
                startActivity(new Intent(this, RecommendContactsActivity.class));
                break;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key finishes through AppUtils, but the event is still passed to super.onKeyUp.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppUtils.finishActivity(this);
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onPageStart(this, "SearchContactsActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPageEnd(this, "SearchContactsActivity");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Analytics.onEventEnd(this, "XAB", "找同行");
    }

    private void search() {
        // When the session's login state equals "-158", a login prompt is shown and no request is
        // sent.
        if (UserSession.loginState.equals("-158")) {
            AppUtils.showLoginPrompt(this);
        } else {
            Map<String, String> params = new HashMap<>();
            // Always asks for the first page; any later pages are not requested here.
            params.put("page_index", "0");
            if (UserSession.userInfo != null) {
                params.put("uid", UserSession.userInfo.uid);
            }
            keyword = searchInput.getText().toString().trim();
            params.put("keyword", keyword);
            busiType = "";
            position = "";
            zoneCode = "";
            // Zone rule: a specific city sends the city's zone_id; a no-limit city with a specific
            // province sends the province's zone_id; with both at no-limit no zonecode parameter
            // is added and zoneCode stays "".
            if (cityText.getText().toString().equals(getResources().getString(R.string.no_limit))) {
                if (!provinceText.getText().toString().equals(getResources().getString(R.string.no_limit))) {
                    zoneCode = selectedProvince.zone_id + "";
                    params.put("zonecode", zoneCode);
                }
            } else {
                zoneCode = selectedCity.zone_id + "";
                params.put("zonecode", zoneCode);
            }
            busiType = busiTypeText.getText().toString().trim();
            // Both the "all" and the no-limit label mean no filter: the field becomes "" and
            // busi_type is left out of the request.
            if (busiType.equals(getResources().getString(R.string.all)) || busiType.equals(getResources().getString(R.string.no_limit))) {
                busiType = "";
            } else {
                params.put("busi_type", busiType);
            }
            position = positionText.getText().toString().trim();
            // Same rule as business type: an unfiltered position is passed on as "" and the
            // position parameter is omitted.
            if (position.equals(getResources().getString(R.string.all)) || position.equals(getResources().getString(R.string.no_limit))) {
                position = "";
            } else {
                params.put("position", position);
            }
            requestHelper4.sendRequest(ApiUrls.BASE_URL + ApiUrls.SEARCH_CONTACTS, params, searchCallback, true, false);
        }
    }

    /**
     * Each callback dismisses the loading dialog; only onSuccess moves on to the results screen.
     */
    private HttpRequest.HttpCallback searchCallback = new HttpRequest.HttpCallback() {
        @Override
        public void onSuccess(String response_json_string) {
            AppUtils.log("SearchContactsActivity", "response_json_string=" + response_json_string);
            // The parsed result goes to the results screen along with the four filter fields that
            // search() stored.
            SearchContactsResult result = AppUtils.parseJson(response_json_string, SearchContactsResult.class);
            requestHelper4.dismiss();
            Intent intent = SearchContactsResultActivity.createIntent(SearchContactsActivity.this, result,
                    busiType, position, zoneCode, keyword);
            AppUtils.startWithAnim(SearchContactsActivity.this, intent);
        }

        @Override
        public void onError(int error_code) {
            requestHelper4.dismiss();
            // Error code -1 shows the empty-result alert; any other code shows the network-error
            // alert, both inside alertLayout.
            if (error_code == -1) {
                ToastUtils2.showAlert(SearchContactsActivity.this, R.string.null_result, alertLayout);
            } else {
                ToastUtils2.showAlert(SearchContactsActivity.this, R.string.network_error, alertLayout);
            }
        }

        @Override
        public void onException(Exception e) {
            requestHelper4.dismiss();
        }

        @Override
        public void onNoNetwork() {
            requestHelper4.dismiss();
        }

        @Override
        public void onProgress(int current_length) {
            requestHelper4.dismiss();
        }
    };

    /**
     * Index of the last row picked in each dialog, starting at the first row; restoreSelection
     * uses them to pre-select that row when a dialog is reopened.
     */
    private int busiTypeIndex = 0;
    private int positionIndex = 0;

    /**
     * Builds a fresh dialog on every call, shows it, then fills its window with the single-choice
     * layout, title, list and cancel row.
     */
    private void showFilterDialog(final int type) {
        filterDialog = new FilterDialog(this, R.style.dialog_mohu);
        filterDialog.setCanceledOnTouchOutside(true);
        filterDialog.show();
        Window window = filterDialog.getWindow();
        window.setContentView(R.layout.dlg_single_choice);
        setDialogTitle(type, window);

        ListView listView = (ListView) window.findViewById(R.id.lvSingleChoice);
        final FilterListAdapter adapter = createFilterAdapter(type);
        listView.setAdapter(adapter);
        bindItemClick(listView, adapter, type, filterDialog);
        restoreSelection(adapter, type);
        LinearLayout cancelLayout = (LinearLayout) window.findViewById(R.id.llCancel);
        // Cancel only dismisses, so the label and stored index keep their earlier values.
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterDialog.dismiss();
            }
        });
    }

    /**
     * Any type other than 1 or 2 leaves the adapter's selection unchanged.
     */
    private void restoreSelection(final FilterListAdapter adapter, int type) {
        switch (type) {
            case 1:
                adapter.setSelectedIndex(positionIndex);
                break;
            case 2:
                adapter.setSelectedIndex(busiTypeIndex);
                break;
        }
    }

    private void bindItemClick(ListView listView, final FilterListAdapter adapter, final int type, final FilterDialog dialog) {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (type) {
                    case 1:
                        // The stored index and the copied label text stay in step; search() reads
                        // the label, and restoreSelection uses the index.
                        positionIndex = position;
                        positionText.setText(adapter.getItems()[position]);
                        break;
                    case 2:
                        busiTypeIndex = position;
                        busiTypeText.setText(adapter.getItems()[position]);
                        break;
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Returns null for any type other than 1 or 2.
     */
    private FilterListAdapter createFilterAdapter(int type) {
        FilterListAdapter adapter = null;
        if (type == 2) {
            adapter = new FilterListAdapter(this, getResources().getStringArray(R.array.dlg_busi_type));
        } else {
            if (type == 1) {
                adapter = new FilterListAdapter(this, getResources().getStringArray(R.array.dlg_position));
            }
        }
        return adapter;
    }

    /**
     * The dialog reuses a tvTitle id, looked up in the dialog window rather than the activity
     * layout.
     */
    private void setDialogTitle(int type, Window window) {
        TextView tvDialogTitle = (TextView) window.findViewById(R.id.tvTitle);
        if (type == 2) {
            tvDialogTitle.setText(R.string.search_contacts_busi_type);
        } else if (type == 1) {
            tvDialogTitle.setText(R.string.search_contacts_position);
        }
    }

    @Override
    public void initParams() {

    }

    @Override
    public void initViews() {
        // Looks up every view that the listeners, onActivityResult and search() later use; it must
        // run before initData and initListeners touch these fields.
        alertLayout = (LinearLayout) findViewById(R.id.llAlert);
        mainLayer = (LinearLayout) findViewById(R.id.llMainLayer);
        cityLayout = (LinearLayout) findViewById(R.id.llSearchCity);
        cityText = (TextView) findViewById(R.id.tvSearchCity);
        titleText = (TextView) findViewById(R.id.tvTitle);
        provinceText = (TextView) findViewById(R.id.tvSearchProvince);
        busiTypeText = (TextView) findViewById(R.id.tvSearchBusiType);
        positionText = (TextView) findViewById(R.id.tvSearchPosition);
        cityTitleText = (TextView) findViewById(R.id.tvSearchCityTitle);
        searchInput = (AutoCompleteTextView) findViewById(R.id.actvContactsSearch);
        // lineView is found with the base class's findView helper instead of a cast findViewById.
        lineView = findView(R.id.viewLine);
        localContactsLayout = (LinearLayout) findViewById(R.id.llContactsHeaderLocal);
        recommendContactsLayout = (LinearLayout) findViewById(R.id.llContactsHeaderRecommend);
    }

    @Override
    public void initData() {
        // The loading dialog has an empty message, and alertLayout is attached as the place where
        // it can show alerts.
        requestHelper4 = new LoadingDialog(this, "");
        requestHelper4.setAlertLayout(alertLayout);
        AppUtils.setBackground(this, findViewById(R.id.llBg));
        titleText.setText(R.string.contacts_header_search);
        // Clears focus from the search input as setup finishes.
        searchInput.clearFocus();
    }

    @Override
    public void initListeners() {
        // A touch down on the main layer while the input has focus hides the soft keyboard, clears
        // focus and consumes the event; otherwise the touch passes through.
        mainLayer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AppUtils.log("SearchContactsActivity", "llMainLayer onTouch" + event.getAction() + searchInput.isFocused());
                if (event.getAction() == MotionEvent.ACTION_DOWN && searchInput.isFocused()) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    searchInput.clearFocus();
                    return true;
                }
                return false;
            }
        });
        // The watcher shows the clear icon only while there is text, and the touch listener clears
        // only when there is text, so the two stay in step.
        searchInput.addTextChangedListener(searchWatcher);
        searchInput.setOnTouchListener(clearTouchListener);
        findViewById(R.id.llSearchProvince).setOnClickListener(this);
        findViewById(R.id.llSearchCity).setOnClickListener(this);
        findViewById(R.id.llSearchBusiType).setOnClickListener(this);
        findViewById(R.id.llSearchPosition).setOnClickListener(this);
        findViewById(R.id.btnSearchContacts).setOnClickListener(this);
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.llContactsHeaderLocal).setOnClickListener(this);
        findViewById(R.id.llContactsHeaderRecommend).setOnClickListener(this);
    }

    /**
     * Only afterTextChanged does anything; the other two methods are empty.
     */
    TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Puts the clear icon in the right-hand drawable slot, the same edge where
            // clearTouchListener watches for taps.
            if (!TextUtils.isEmpty(s)) {
                searchInput.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_clear), null);
            } else {
                searchInput.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }
    };
}
