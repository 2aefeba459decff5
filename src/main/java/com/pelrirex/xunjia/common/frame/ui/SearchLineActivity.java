/*
 * Searches travel lines by keyword and shows the results in a paged pull-to-refresh list. Tapping
 * a line opens its product URL in a web view. Each search goes through loadData, whether it comes
 * from the search button, the keyboard action or the first load in onCreate, and its request
 * parameters come from the search box, page and the user's zone. Every callback of that request
 * ends in finishLoading, which drives the handler: the refresh indicator completes, then
 * refreshList redraws the list and updateLoadMore uses total to decide whether a further page
 * exists. The fields page, total and hasMore are shared across these steps, and a successful
 * search also stores the box text in a keyword history in shared preferences.
 */
package com.pelrirex.xunjia.common.frame.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.http.HttpRequest.HttpCallback;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.BaseListAdapter;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.ui.webview.CommonWebViewActivity;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.ImageLoader;
import com.pelrirex.xunjia.common.frame.utils.KeyboardUtils;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils2;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.purchase.entities.purchase.TravelLineInfo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;

public class SearchLineActivity extends BaseActivity {
    private PullToRefreshListView pullListView;
    private PullToRefreshLayout loadingLayout;
    private ListView listView;
    private TextView searchButton;
    private EditText searchEditText;
    private ImageButton clearButton;

    private TravelLineAdapter adapter;
    /**
     * total is the result count from the last successful response and is set to 0 on every failure
     * path; page is the zero-based page the next request asks for, and it advances only in
     * updateLoadMore.
     */
    private int total, page;
    /**
     * True only between an updateLoadMore that found more results and the next end-of-list load.
     */
    private boolean hasMore;
    /**
     * Initial search text from the launching intent; initParams may set it to null when the extra
     * is absent, and TextUtils.isEmpty in initData treats that as empty.
     */
    private String keyword="";

    /**
     * View states passed to switchView; each value shows one panel and hides the other three.
     */
    private final int viewStateContent = 0;
    private final int viewStateLoadingError = 1;
    private final int viewStateNoData = 2;
    private final int viewStateNetError = 3;


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent it;
            switch (v.getId()) {
                case R.id.ivBack:
                    finish();
                    break;
                case R.id.tv_search:
                    // Blank or whitespace-only text sends no request; a search resets page to 0 so
                    // the results replace the list instead of being appended.
                    if(!TextUtils.isEmpty(searchEditText.getText().toString().trim())) {
                        KeyboardUtils.hideKeyboard(SearchLineActivity.this, v);
                        page = 0;
                        loadData();
                    }
                    break;
                case R.id.ibtn_clear:
                    searchEditText.setText("");
                    v.setVisibility(View.GONE);
                    break;
                case R.id.tv_left:
                    finish();
                    break;
                case R.id.btn_warn_no_network_check:
                    // Opens the system wireless settings from the no-network panel.
                    it = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                    startActivity(it);
                    break;
            }
        }
    };

    /**
     * The keyword extra is read back by initParams and placed in the search box by initData.
     */
    public static Intent newIntent(Context context, String keyword) {
        Intent intent = new Intent(context, SearchLineActivity.class);
        intent.putExtra("keyword", keyword);
        return intent;
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The list position is shifted down by one before the adapter lookup, so position 1
            // maps to adapter item 0; items without products do nothing on tap.
            TravelLineInfo.TravelLineItem model = (TravelLineInfo.TravelLineItem) adapter.getItem(position - 1);
            if (model == null || model.getProducts() == null) return;
            CommonWebViewActivity.start2(SearchLineActivity.this,
                    model.getProducts().url,true);
        }
    };

    /**
     * Binds each TravelLineItem to a row, reusing inflated rows through the ViewHolder kept in the
     * view's tag.
     */
    class TravelLineAdapter extends BaseListAdapter {

        public TravelLineAdapter(Context context) {
            super(context);
        }

        @Override
        protected View getItemView(int position, View view, ViewGroup paremt) {
            TravelLineInfo.TravelLineItem item = (TravelLineInfo.TravelLineItem) getItem(position);
            ViewHolder holder = null;
            if (view == null) {
                view = inflater.inflate(R.layout.item_search_travel_line, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // The rebate line appears only for a nonzero rebate; for example 50 is shown as
            // 返现:50元/人.
            if (item.getP_rebate() != 0) {
                holder.rebateText.setText("返现:" + item.getP_rebate() + "元/人");
                holder.rebateText.setVisibility(View.VISIBLE);
            } else {
                holder.rebateText.setVisibility(View.GONE);
            }
            // The ziyouxing icon is used only when the product type equals 自由行; any other type, or
            // no product, gets the gentuan icon.
            if (item.getProducts() != null && item.getProducts().type.equals("自由行")) {
                holder.typeImage.setImageResource(R.drawable.ziyouxing_icon);
            } else {
                holder.typeImage.setImageResource(R.drawable.gentuan_icon);
            }
            holder.supportText.setText(item.getSuppliers().short_name);
            // city stays empty without a product, which gives a blank title; with a product it
            // reads the bracketed departure city and from_city text, followed by the product name.
            String city = "";
            if (item.getProducts() != null) {
                city = "[" + item.getProducts().from_cityname + getString(R.string.from_city) + "]"
                        + item.getProducts().name;
            }
            SpannableString spannable = new SpannableString(city);
            if (item.getProducts() != null) {
                // Colours only the bracketed prefix, whose length is the full text minus the name:
                // a 14-character text with a 6-character name colours characters 0 to 7.
                spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.city_from_start)),
                        0, city.length() - item.getProducts().name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            holder.fromText.setText(spannable);
            // The price is shown only when a product exists and the user's b2b_type is "1" or "2".
            if (item.getProducts() != null
                    && (UserSession.userInfo.b2b_type.equals("1") || UserSession.userInfo.b2b_type.equals("2"))) {
                holder.priceText.setVisibility(View.VISIBLE);
                holder.priceText.setText("￥" + item.getProducts().price + "起");
            }
            // Without a product the placeholder logo is set directly, so a reused row does not
            // keep an earlier row's image.
            if (item.getProducts() != null) {
                ImageLoader.display(SearchLineActivity.this, item.getProducts().logo_url,
                        holder.desImage, R.drawable.big_product_logo);
            } else {
                holder.desImage.setImageResource(R.drawable.big_product_logo);
            }

            return view;
        }

        class ViewHolder {
            TextView rebateText, fromText, supportText, priceText;
            ImageView desImage, typeImage;

            public ViewHolder(View view) {
                this.rebateText = (TextView) view.findViewById(R.id.tv_rebate);
                this.fromText = (TextView) view.findViewById(R.id.tv_from);
                this.supportText = (TextView) view.findViewById(R.id.tv_support);
                this.priceText = (TextView) view.findViewById(R.id.tv_price);
                this.desImage = (ImageView) view.findViewById(R.id.iv_des);
                this.typeImage = (ImageView) view.findViewById(R.id.iv_type);
            }
        }

    }

    /**
     * Message 2 arrives 1000 ms after a request ends. It calls loadingLayout.setRefreshComplete() and then posts
     * message 1 after another 200 ms. Message 1 refreshes the list using the total held at that
     * moment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    refreshList(total);
                    break;
                case 2:
                    loadingLayout.setRefreshComplete();
                    handler.sendEmptyMessageDelayed(1, 200);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_travel_line);
        super.onCreate(savedInstanceState);
        // loadData reads searchEditText, adapter and dataHelper, so it can only run once initViews
        // and initData have assigned them.
        loadData();
    }

    /**
     * Sends one search request for the current box text and page. On success, page 0 replaces the
     * adapter contents and any other page appends to them. Every callback ends in finishLoading,
     * and each failure path sets total to 0, so the later updateLoadMore shows the no-more footer.
     */
    private void loadData() {
        dataHelper.request(ApiUrls.host + ApiUrls.searchTravelLine,
                buildParams(null), new HttpCallback() {

            @Override
            public void onFailure(int code) {
                switchView(viewStateLoadingError);
                total = 0;
                finishLoading();
            }

            @Override
            public void onSuccess(String response) {
                AppUtils.log("..........responseSuccessed........>" + response);
                TravelLineInfo info = AppUtils.parseJson(response, TravelLineInfo.class);
                if (page == 0) {
                    adapter.clearItems();
                    adapter.addItems(info.getData().getList());

                } else {
                    adapter.addItems(info.getData().getList());
                }
                // Kept for the handler, which reads it when message 1 fires rather than now.
                total = info.getData().getTotal();
                updateEmptyState();
                finishLoading();
                // History is written only after a successful response, so failed searches are not
                // recorded.
                saveKeywordHistory();
            }

            @Override
            public void onException(Exception e) {
                // An exception leaves the current panel as it is; only total and the loading
                // finish are updated.
                total = 0;
                finishLoading();
            }

            @Override
            public void onNoNetwork() {
                switchView(viewStateNetError);
                total = 0;
                finishLoading();
            }

            @Override
            public void onResultError(int error) {
                // Code -3 shows the no-data panel, and -1 and -2 show a parse-error alert;
                // whatever the code, the no-data panel is shown after the switch.
                switch (error) {
                    case -3:
                        switchView(viewStateNoData);
                        break;

                    case -2:
                        ToastUtils2.showAlert(SearchLineActivity.this, R.string.error_resolve_data, (LinearLayout) findViewById(R.id.llyt_alert));
                        break;
                    case -1:
                        ToastUtils2.showAlert(SearchLineActivity.this, R.string.error_resolve_data, (LinearLayout) findViewById(R.id.llyt_alert));
                        break;

                }
                switchView(viewStateNoData);
                total = 0;
                finishLoading();
            }
        }, true, false);
    }

    /**
     * Picks the panel from the adapter's item count, taken after the response items have been
     * added.
     */
    private void updateEmptyState() {
        if (adapter.getCount() == 0) {
            switchView(viewStateNoData);
        } else {
            switchView(viewStateContent);
        }
    }

    /**
     * Schedules message 2, so the handler completes the refresh indicator and refreshes the list
     * 200 ms after that; the request helper is finished right away.
     */
    private void finishLoading() {
        handler.sendEmptyMessageDelayed(2, 1000);
        dataHelper.finishRequest();
    }

    @Override
    public void initViews() {
        ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
        TextView tvBack = (TextView) findViewById(R.id.tv_left);
        Drawable drawable = this.getResources().getDrawable(R.drawable.btn_back);
        // setCompoundDrawables draws a drawable only within its bounds, so the bounds are set to
        // its minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvBack.setCompoundDrawables(drawable, null, null, null);
        findViewById(R.id.tv_right).setVisibility(View.GONE);

        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(R.string.business_travel_line);
        tvBack.setText(R.string.back);
        tvBack.setOnClickListener(clickListener);
        ivBack.setOnClickListener(clickListener);

        searchButton = (TextView) findViewById(R.id.tv_search);
        searchButton.setOnClickListener(clickListener);

        searchEditText = (EditText) findViewById(R.id.search_editer);
        clearButton = (ImageButton) findViewById(R.id.ibtn_clear);

        loadingLayout = (PullToRefreshLayout) findViewById(R.id.loading_layout);

        pullListView = (PullToRefreshListView) findViewById(R.id.loading_data);
        listView = pullListView.getRefreshableView();

        // Only listView is made pullable into loadingLayout, whose setRefreshComplete the handler
        // calls.
        ActionBarPullToRefresh.from(this).theseChildrenArePullable(listView).setup(loadingLayout);
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    public void initData() {
        adapter = new TravelLineAdapter(this);
        listView.setAdapter(adapter);
        // dataHelper is created here, before the first loadData in onCreate uses it.
        dataHelper = getLoadingDialog("");
        dataHelper.setAlertLayout((LinearLayout) findViewById(R.id.llyt_alert));
        // The list's own pull gestures are turned off; further pages come only from the last-item
        // listener.
        pullListView.setMode(PullToRefreshBase.Mode.DISABLED);

        AppUtils.applyBackground(this, findViewById(R.id.rtly_bg));
        // Prefills the box from the launch keyword and shows the clear button and the pressed
        // search background, as onTextChanged does for non-empty text.
        if (!TextUtils.isEmpty(keyword)) {
            searchEditText.setText(keyword);
            clearButton.setVisibility(View.VISIBLE);
            searchButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_search_press));
        }
    }

    @Override
    public void initListeners() {
        findViewById(R.id.btn_warn_no_network_check).setOnClickListener(clickListener);
        pullListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // hasMore is cleared here and set again only by updateLoadMore, so no next page is
                // requested until a refresh has compared the total with the count.
                if (hasMore) {
                    hasMore = false;
                    loadData();
                }
            }
        });
        clearButton.setOnClickListener(clickListener);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // The clear button and pressed background stay while the box holds any text,
                // spaces included.
                if (searchEditText.getText().toString().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                    searchButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_search_press));
                } else {
                    clearButton.setVisibility(View.GONE);
                    searchButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_search_nomal));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Unlike the search button, this path does not check for blank text; a blank box
                // sends a request with no keyword parameter.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_NONE) {
                    searchEditText.setFocusable(true);
                    searchEditText.requestFocus();
                    KeyboardUtils.hideKeyboard(SearchLineActivity.this, view);
                    page = 0;
                    loadData();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void initParams() {
        Intent intent = getIntent();
        keyword = intent.getStringExtra("keyword");
    }

    /**
     * Adds keyword only when the trimmed box text is non-empty, page only when it is not 0, and
     * zoneId always. For example, the text " Paris " on page 2 gives keyword=Paris, page=2 and the
     * zone id. The type argument is not read.
     */
    public Map<String, String> buildParams(DataType type) {
        Map<String, String> params = new HashMap<String, String>(3);
        if (!TextUtils.isEmpty(searchEditText.getText().toString().trim()))
            params.put("keyword", searchEditText.getText().toString().trim());
        if (page != 0) {
            params.put("page", "" + page);
        }
        params.put("zoneId", UserSession.userInfo.zoneId);
        return params;
    }

    /**
     * Compares the reported total with the items held. For example, total 25 with 10 items sets
     * hasMore, moves page from 0 to 1 and shows the more footer. Once 25 items are held, or after
     * a failure has set total to 0, it clears hasMore and shows the no-more footer.
     */
    void updateLoadMore(int total) {
        if (total > adapter.getCount()) {
            hasMore = true;
            page++;
            pullListView.showFooterMore();
        } else {
            hasMore = false;
            pullListView.showFooterNoMore();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Any index other than the four states changes no visibility.
     */
    private void switchView(int index) {
        AppUtils.log("...............viewShow....................>" + index);
        switch (index) {
            case viewStateContent: // 进入正常状态
                pullListView.setVisibility(View.VISIBLE);
                findViewById(R.id.llyt_loading_error).setVisibility(View.GONE);
                findViewById(R.id.llyt_not_data).setVisibility(View.GONE);
                findViewById(R.id.llyt_net_error).setVisibility(View.GONE);
                break;
            case viewStateLoadingError: // 进入失败状态
                findViewById(R.id.llyt_loading_error).setVisibility(View.VISIBLE);
                pullListView.setVisibility(View.GONE);
                findViewById(R.id.llyt_not_data).setVisibility(View.GONE);
                findViewById(R.id.llyt_net_error).setVisibility(View.GONE);
                break;
            case viewStateNoData:
                findViewById(R.id.llyt_not_data).setVisibility(View.VISIBLE);
                pullListView.setVisibility(View.GONE);
                findViewById(R.id.llyt_net_error).setVisibility(View.GONE);
                findViewById(R.id.llyt_loading_error).setVisibility(View.GONE);
                break;
            case viewStateNetError:
                findViewById(R.id.llyt_net_error).setVisibility(View.VISIBLE);
                pullListView.setVisibility(View.GONE);
                findViewById(R.id.llyt_not_data).setVisibility(View.GONE);
                findViewById(R.id.llyt_loading_error).setVisibility(View.GONE);
                break;
        }
    }


    /**
     * Runs from handler message 1. On a first page it turns stack-from-bottom on and back off
     * before the adapter is notified; later pages are only notified. updateLoadMore then sets the
     * footer and the next page.
     */
    private void refreshList(int total) {

        if (page == 0) {
            if (!listView.isStackFromBottom()) {
                listView.setStackFromBottom(true);
            }
            listView.setStackFromBottom(false);
        }
        adapter.notifyDataSetChanged();
        pullListView.onRefreshComplete();
        updateLoadMore(total);
    }

    /**
     * Records the searched box text. A list already at 10 entries is
     * trimmed first so the append keeps it at 10.
     */
    private List<String> addKeywordHistory(List<String> keywords) {
        if (keywords.size() >= 10) {
            keywords = trimHistory(keywords);
        }
        keywords.add(searchEditText.getText().toString().trim());
        return keywords;
    }

    /**
     * Compares the trimmed box text exactly with each stored entry; an empty list gives false.
     */
    private boolean containsKeyword(List<String> list) {
        boolean found = false;
        for (int i = 0; i < list.size(); i++) {
            String keyword = list.get(i);
            if (searchEditText.getText().toString().trim().equals(keyword)) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Loads the stored list, or starts an empty one when none is returned, and writes back only
     * when the trimmed text is not already present. The list is written with Java object
     * serialization, Base64-encoded and stored as a string under keyWord in the lineSearchKeyWord
     * preferences. An IOException leaves the stored history unchanged.
     */
    private void saveKeywordHistory() {
        SharedPreferences remember = getSharedPreferences("lineSearchKeyWord", Context.MODE_PRIVATE);
        List<String> list = AppUtils.getSearchKeywords(this);
        if (list == null) {
            list = new ArrayList<String>();
        }
        if (!containsKeyword(list)) {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            ObjectOutputStream out = null;
            try {
                out = new ObjectOutputStream(os);
                out.writeObject(addKeywordHistory(list));
                String encoded = new String(Base64.encodeBase64(os.toByteArray()));
                SharedPreferences.Editor editor = remember.edit();
                editor.putString("keyWord", encoded);
                editor.commit();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Removes size minus 9 entries by index, so the list ends with 9. For the 10-entry list that
     * addKeywordHistory passes, one pass removes index 0, the oldest entry, since new entries are
     * appended at the end.
     */
    private List<String> trimHistory(List<String> keywords) {
        int removeNumber = keywords.size() - 9;
        for (int i = 0; i < removeNumber; ++i) {
            keywords.remove(i);
        }
        return keywords;
    }


}
