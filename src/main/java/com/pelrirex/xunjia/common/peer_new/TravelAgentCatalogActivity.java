/*
 * Shows a grid of province cards for travel-agent contact catalogs, plus a time-limited gift
 * dialog that lists rule text. Data comes first from a JSON string cached in AppPrefs under the
 * current user's uid, then from CatalogNetApi.loadCatalog. Each path refills mCatalogList, appends
 * two empty Catalog entries, refreshes the adapter and updates the shared mEventShare, mEventData
 * and deadline fields. The adapter maps each item's zone_id to a drawable through zoneImageMap, so
 * initParams must build that map before any row is bound. A tap is routed by the item's state and
 * by whether deadline, counted in seconds, is still ahead of the clock.
 */
package com.pelrirex.xunjia.common.peer_new;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.analytics.AnalyticsUtils;
import com.pelrirex.xunjia.common.frame.loading.AppPrefs;
import com.pelrirex.xunjia.common.frame.share.ShareLauncher;
import com.pelrirex.xunjia.common.frame.ui.QuickAdapter;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.ui.webview.CommonWebViewActivity;
import com.pelrirex.xunjia.common.frame.utils.AppConfig;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;
import com.pelrirex.xunjia.common.frame.utils.ScreenSize;
import com.pelrirex.xunjia.common.frame.utils.ViewHolder;
import com.pelrirex.xunjia.common.peer.contacts.SearchContactsActivity;
import com.pelrirex.xunjia.common.peer_new.catalog.CatalogNetApi;
import com.pelrirex.xunjia.common.peer_new.model.CatalogInfo;
import com.pelrirex.xunjia.common.peer_new.model.CatalogResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 旅行社图谱
 */
public class TravelAgentCatalogActivity extends BaseActivity {

    private final String logTag = "TravelAgentCatalogActivity";

    private ImageView backButton; // 返回
    private TextView titleView; // 标题
    private ImageView searchButton; // 右测图标：放大镜（搜索）
    private LinearLayout alertLayout; // 顶部提示layout
    private GridView catalogGrid;   // 图谱
    private ImageView giftButton;   // 《领取大礼包》
    private Dialog giftDialog;  // 大礼包
    /**
     * First-visit flag read from AppPrefs per uid; once the dialog logic has run, it is set to
     * false and written back.
     */
    private boolean showGiftDialog;
    private QuickAdapter<CatalogInfo.Catalog> catalogAdapter;
    private LinearLayout ruleLayout;    // 活动规则layout
    /**
     * Held in seconds, because every check compares it with System.currentTimeMillis() / 1000.
     * initData, the network callback and onResume replace it whenever the server or cache sends a
     * non-empty deadline string.
     */
    private Long deadline = 1473696000l; // 活动结束时间

    /**
     * Keys are the decimal strings of provinceCodes, so a zone_id of 110000 is looked up as
     * "110000". A zone_id missing from the map makes convert stop before it sets an image.
     */
    private Map<String, Integer> zoneImageMap;

    /**
     * Index-aligned with provinceCodes: entry i is the drawable for provinceCodes[i]. Both arrays
     * hold 34 entries, which matches the 34 clickable and visible positions (0 to 33) in the grid.
     */
    private int[] provinceImageIds = new int[]{
            R.drawable.travel_catalog_province_110000,
            R.drawable.travel_catalog_province_120000,
            R.drawable.travel_catalog_province_130000,
            R.drawable.travel_catalog_province_140000,
            R.drawable.travel_catalog_province_150000,
            R.drawable.travel_catalog_province_210000,
            R.drawable.travel_catalog_province_220000,
            R.drawable.travel_catalog_province_230000,
            R.drawable.travel_catalog_province_310000,
            R.drawable.travel_catalog_province_320000,
            R.drawable.travel_catalog_province_330000,
            R.drawable.travel_catalog_province_340000,
            R.drawable.travel_catalog_province_350000,
            R.drawable.travel_catalog_province_360000,
            R.drawable.travel_catalog_province_370000,
            R.drawable.travel_catalog_province_410000,
            R.drawable.travel_catalog_province_420000,
            R.drawable.travel_catalog_province_430000,
            R.drawable.travel_catalog_province_440000,
            R.drawable.travel_catalog_province_450000,
            R.drawable.travel_catalog_province_460000,
            R.drawable.travel_catalog_province_500000,
            R.drawable.travel_catalog_province_510000,
            R.drawable.travel_catalog_province_520000,
            R.drawable.travel_catalog_province_530000,
            R.drawable.travel_catalog_province_540000,
            R.drawable.travel_catalog_province_610000,
            R.drawable.travel_catalog_province_620000,
            R.drawable.travel_catalog_province_630000,
            R.drawable.travel_catalog_province_640000,
            R.drawable.travel_catalog_province_650000,
            R.drawable.travel_catalog_province_710000,
            R.drawable.travel_catalog_province_810000,
            R.drawable.travel_catalog_province_820000,
    };
    /**
     * Must stay in the same order and have the same length as provinceImageIds. initParams pairs
     * them by index and would throw ArrayIndexOutOfBoundsException if this array were longer.
     */
    private int[] provinceCodes = new int[]{
            110000,
            120000,
            130000,
            140000,
            150000,
            210000,
            220000,
            230000,
            310000,
            320000,
            330000,
            340000,
            350000,
            360000,
            370000,
            410000,
            420000,
            430000,
            440000,
            450000,
            460000,
            500000,
            510000,
            520000,
            530000,
            540000,
            610000,
            620000,
            630000,
            640000,
            650000,
            710000,
            810000,
            820000,
    };

    public TravelAgentCatalogActivity() {
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, TravelAgentCatalogActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so any view lookups the base class triggers
        // during onCreate can find these ids.
        super.setContentView(R.layout.activity_travel_agent_catalog);
        super.onCreate(savedInstanceState);

    }

    @Override
    public void initParams() {
        // Builds the code-to-drawable lookup that convert reads for every bound row; without it
        // convert throws NullPointerException on zoneImageMap.
        zoneImageMap = new HashMap<>();
        for (int i = 0; i < provinceCodes.length; i++) {
            zoneImageMap.put("" + provinceCodes[i], provinceImageIds[i]);
        }
    }

    @Override
    public void initViews() {
        // Runs first because it assigns giftDialog and ruleLayout, which initData later shows and
        // fills.
        initGiftDialog();

        // initialize views
        backButton = (ImageView) findViewById(R.id.ivBack); // 返回
        titleView = (TextView) findViewById(R.id.tvTitle);  // 标题

        titleView.setText(R.string.contacts_header_trade);

        searchButton = (ImageView) findViewById(R.id.ivTitleRight);
        alertLayout = (LinearLayout) findView(R.id.llAlert);
        catalogGrid = (GridView) findViewById(R.id.gvCatalog);
        // The adapter wraps mCatalogList itself, so every refill of that list only reaches the
        // screen after notifyDataSetChanged.
        catalogAdapter = new QuickAdapter<CatalogInfo.Catalog>(this, R.layout.item_travel_agent_catalog, mCatalogList) {
            @Override
            protected void convert(ViewHolder holder, final CatalogInfo.Catalog item, final int position) {
                // Positions 34 and above hold the two empty Catalog padding entries appended after
                // each load, so their cells are hidden but still take up space.
                if (position > 33) {
                    holder.getView(R.id.ivProvinceImg).setVisibility(View.INVISIBLE);
                    holder.getView(R.id.tvDownloadTimes).setVisibility(View.INVISIBLE);
                    holder.getView(R.id.tvProvinceName).setVisibility(View.INVISIBLE);
                    holder.getView(R.id.tvRecordTimes).setVisibility(View.INVISIBLE);
                    holder.getView(R.id.ivProvinceImgCover).setVisibility(View.INVISIBLE);
                } else {
                    // Visibility is reset here because rows are recycled and may have been hidden
                    // by an earlier padding position.
                    holder.getView(R.id.ivProvinceImg).setVisibility(View.VISIBLE);
                    holder.getView(R.id.tvDownloadTimes).setVisibility(View.VISIBLE);
                    holder.getView(R.id.tvProvinceName).setVisibility(View.VISIBLE);
                    holder.getView(R.id.tvRecordTimes).setVisibility(View.VISIBLE);

                    // Both early returns also skip the margin setup below, so such a row keeps the
                    // layout params of whatever it last showed.
                    if (item == null) {
                        return;
                    }

                    if (null == zoneImageMap.get(item.zone_id + "")) {
                        return;
                    }

                    // A state of 0 shows the cover image over the province and leaves the count
                    // label transparent. Any other state hides the cover and gives the label the
                    // half-transparent background.
                    if (item.state == 0) {
                        holder.getView(R.id.ivProvinceImgCover).setVisibility(View.VISIBLE);
                        holder.getView(R.id.tvDownloadTimes).setBackgroundColor(getResources().getColor(R.color.transparent));
                    } else {
                        holder.getView(R.id.ivProvinceImgCover).setVisibility(View.INVISIBLE);
                        holder.getView(R.id.tvDownloadTimes).setBackgroundColor(getResources().getColor(R.color.transparent_half_65));
                    }

                    CommUtil.logDebug(logTag, "item.zone_id: " + item.zone_id);

                    ((ImageView) holder.getView(R.id.ivProvinceImg)).setBackgroundResource(zoneImageMap.get(item.zone_id + ""));
                    ((TextView) holder.getView(R.id.tvDownloadTimes)).setText(item.download_count + "次开通");
                    ((TextView) holder.getView(R.id.tvProvinceName)).setText(item.province_name + getString(R.string.contacts_header_trade));
                    ((TextView) holder.getView(R.id.tvRecordTimes)).setText("共" + item.included_count + "位同行");
                }

                // 最前面三个
                if (position < 3) {
                    // Positions 0 to 2 get a 25dp top margin. Positions 33 and above get 20dp top
                    // and 25dp bottom. Every other position gets 20dp top and no bottom margin.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.topMargin = CommUtil.dpToPx(TravelAgentCatalogActivity.this, 25);
                    params.bottomMargin = CommUtil.dpToPx(TravelAgentCatalogActivity.this, 0);
                    holder.getView(R.id.rlParent).setLayoutParams(params);
                } else if (position > 32) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.topMargin = CommUtil.dpToPx(TravelAgentCatalogActivity.this, 20);
                    params.bottomMargin = CommUtil.dpToPx(TravelAgentCatalogActivity.this, 25);
                    holder.getView(R.id.rlParent).setLayoutParams(params);
                } else {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.topMargin = CommUtil.dpToPx(TravelAgentCatalogActivity.this, 20);
                    params.bottomMargin = CommUtil.dpToPx(TravelAgentCatalogActivity.this, 0);
                    holder.getView(R.id.rlParent).setLayoutParams(params);
                }
            }
        };
        catalogGrid.setAdapter(catalogAdapter);

        giftButton = (ImageView) findView(R.id.ivTitleRightGift);
        // At this point deadline still holds its field default, because initData has not replaced
        // it yet. initData then repeats this check with the server value.
        if (deadline > System.currentTimeMillis() / 1000) {
            giftButton.setVisibility(View.VISIBLE);
        } else {
            giftButton.setVisibility(View.GONE);
        }
    }

    private void initGiftDialog() {
        giftDialog = new Dialog(this, R.style.MDialogWithBackground);
        giftDialog.setContentView(R.layout.dlg_gift_layout);
        // A tap outside the dialog dismisses it, and so does the close icon wired below.
        giftDialog.setCanceledOnTouchOutside(true);
        Window window = giftDialog.getWindow();

        // 规则layout
        ruleLayout = (LinearLayout) window.findViewById(R.id.llRule);

        // 关闭按钮
        window.findViewById(R.id.imgCloseDlg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                giftDialog.dismiss();
            }
        });
    }

    @Override
    public void initData() {
        // 先获取本地缓存
        String jsonResult = AppPrefs.getTravelAgentCatalogOpenStatus(this, AppConfig.currentUser.uid);
        // The gift dialog opens at most once per uid through this path. The flag is cleared and
        // saved even when the deadline has already passed and the dialog is not shown.
        showGiftDialog = AppPrefs.isTravelAgentCatalogFirstTag(this, AppConfig.currentUser.uid);
        if (showGiftDialog) {
            if (deadline > System.currentTimeMillis() / 1000) {
                giftDialog.show();
            }
            showGiftDialog = false;
            AppPrefs.setTravelAgentCatalogFirstTag(this, showGiftDialog, AppConfig.currentUser.uid);
        }

        if (!TextUtils.isEmpty(jsonResult)) {
            // The cached JSON is parsed into the same shape the network returns, so the grid and
            // the rules appear before the request completes.
            CatalogResponse catalogResponse = CommUtil.fromJson(jsonResult, CatalogResponse.class);
            mCatalogList.clear();
            mCatalogList.addAll(catalogResponse.data.catalog);
            CommUtil.logDebug(logTag, "mCatalogList.size(): " + mCatalogList.size());
            // Two blank entries pad the list. With 34 server rows they land at positions 34 and
            // 35, which convert hides.
            mCatalogList.add(new CatalogInfo().new Catalog());
            mCatalogList.add(new CatalogInfo().new Catalog());
            catalogAdapter.notifyDataSetChanged();

            mEventShare = catalogResponse.data.event_share;
            mEventData = catalogResponse.data.event_data;

            // 活动结束时间戳
            if (!TextUtils.isEmpty(catalogResponse.data.event_rules.deadline)) {
                // Long.parseLong throws NumberFormatException on any non-numeric string, and only
                // the empty and null cases are guarded here.
                deadline = Long.parseLong(catalogResponse.data.event_rules.deadline);
            }
            // The old rule rows are cleared first; without this, every reload would append a
            // duplicate set of rules to the dialog.
            ruleLayout.removeAllViews();
            addRules(catalogResponse.data.event_rules.rules);

            // For example, if the parsed deadline is lower than the current seconds, the gift
            // button becomes GONE, and later taps on unopened provinces go to the web page
            // instead.
            if (deadline > System.currentTimeMillis() / 1000) {
                giftButton.setVisibility(View.VISIBLE);
            } else {
                giftButton.setVisibility(View.GONE);
            }

        } else {
            CommUtil.logDebug(logTag, "0823--------jsonResult == null");
        }

        // 再进行网络请求
        CatalogNetApi.loadCatalog(this, new CatalogNetApi.CatalogCallback<CatalogInfo>() {
            @Override
            public void onSuccess(CatalogInfo data) {
                mCatalogList.clear();
                mCatalogList.addAll(data.catalog);
                mCatalogList.add(new CatalogInfo().new Catalog());
                mCatalogList.add(new CatalogInfo().new Catalog());
                catalogAdapter.notifyDataSetChanged();

                mEventShare = data.event_share;
                mEventData = data.event_data;

                // 活动结束时间戳
                if (!TextUtils.isEmpty(data.event_rules.deadline)) {
                    deadline = Long.parseLong(data.event_rules.deadline);
                }
                ruleLayout.removeAllViews();
                addRules(data.event_rules.rules);

                if (deadline > System.currentTimeMillis() / 1000) {
                    giftButton.setVisibility(View.VISIBLE);
                } else {
                    giftButton.setVisibility(View.GONE);
                }

            }

            @Override
            public void onError(String errorMsg) {
                // On error only a log line is written, so the cached grid, if any, stays on
                // screen.
                CommUtil.logError(logTag, "网络获取失败，错误信息: " + errorMsg);
            }
        });
    }

    @Override
    public void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.onEventWithLabel(TravelAgentCatalogActivity.this, "tCatalog", "搜索");
                ScreenSize.set(R.anim.slide_in_right, R.anim.alpha_out_left);
                Intent searchIntent = new Intent(TravelAgentCatalogActivity.this, SearchContactsActivity.class);
                startActivity(searchIntent);
            }
        });
        catalogGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mEventData != null) {
                    CommUtil.logDebug(logTag, "0823--------downloaded: " + mEventData.downloaded
                            + ", download_limit: " + mEventData.download_limit
                            + ", viewed: " + mEventData.viewed
                            + ", viewed_limit: " + mEventData.viewed_limit);
                } else {
                    CommUtil.logDebug(logTag, "0823--------mEventData == null");
                }

                // Only positions 0 to 33 respond to taps, which skips the two padding cells. A
                // list shorter than 34 entries would make get(position) throw for a tapped empty
                // position.
                if (position < 34) {
                    AnalyticsUtils.onEventWithLabel(TravelAgentCatalogActivity.this, "tCatalog", "查看省");
                    ScreenSize.set(R.anim.slide_in_right, R.anim.alpha_out_left);
                    CommUtil.logDebug(logTag, "0823--------province_name: " + mCatalogList.get(position).province_name + ", state: " + mCatalogList.get(position).state + ", position: " + position);
                    // A state of 1 opens the province with true. Otherwise the choice depends on
                    // whether the event deadline is still ahead.
                    if (mCatalogList.get(position).state == 1) {    // 已开通
                        startActivity(ContactsCountryNewActivity.createEventIntent(TravelAgentCatalogActivity.this, true, mCatalogList.get(position), mEventShare, mEventData, mCatalogList.get(position).province_name));
                    } else {
                        if (deadline > System.currentTimeMillis() / 1000) {      // 活动进行中
                            startActivity(ContactsCountryNewActivity.createEventIntent(TravelAgentCatalogActivity.this, false, mCatalogList.get(position), mEventShare, mEventData, mCatalogList.get(position).province_name));
                        } else {                              // 活动过期了
                            // Builds the query from a fixed id and the tapped item's zone_id.
                            // ApiUrls.isTest chooses the base URL, and ApiUrls.onApiHost receives
                            // the joined string.
                            String params = "id=10052&zone_id=" + mCatalogList.get(position).zone_id;
                            String url;
                            if (ApiUrls.isTest)
                                url = "http://192.168.1.158:753/mobile/detail?";
                            else
                                url = "http://mobile-api.example/mobile/detail?";
                            // The result is requested with code 910, but this class defines no
                            // onActivityResult handler for it.
                            startActivityForResult(CommonWebViewActivity.createIntent(TravelAgentCatalogActivity.this, ApiUrls.onApiHost(url + params), true), 910);
                        }
                    }
                }
            }
        });
        giftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                giftDialog.show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads only from the cached JSON when ShareLauncher.shareLaunched is set. This path
        // updates the list and the event fields but neither rebuilds the rules nor changes the
        // gift button visibility, and it leaves the flag as it is.
        if (ShareLauncher.shareLaunched) {
            // 先获取本地缓存
            String jsonResult = AppPrefs.getTravelAgentCatalogOpenStatus(this, AppConfig.currentUser.uid);
            if (!TextUtils.isEmpty(jsonResult)) {
                CatalogResponse catalogResponse = CommUtil.fromJson(jsonResult, CatalogResponse.class);
                // Same clear, refill and pad sequence as initData, so positions 34 and 35 are
                // again the hidden padding.
                mCatalogList.clear();
                mCatalogList.addAll(catalogResponse.data.catalog);
                mCatalogList.add(new CatalogInfo().new Catalog());
                mCatalogList.add(new CatalogInfo().new Catalog());
                catalogAdapter.notifyDataSetChanged();

                mEventShare = catalogResponse.data.event_share;
                mEventData = catalogResponse.data.event_data;

                // 活动结束时间戳
                if (!TextUtils.isEmpty(catalogResponse.data.event_rules.deadline)) {
                    deadline = Long.parseLong(catalogResponse.data.event_rules.deadline);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Null and empty lists add nothing. Callers clear ruleLayout beforehand, so the rows always
     * reflect the latest list.
     */
    private void addRules(List<String> rules) {
        if (rules == null || rules.size() == 0) {
            return;
        }

        for (String rule : rules) {
            addRule(rule);
        }
    }

    /**
     * Each rule becomes a horizontal row: a bullet image with an 8dp top margin, then a 14sp
     * dark-grey TextView 4dp to its right. The row itself sits 8dp below the previous one in
     * ruleLayout.
     */
    private void addRule(String rule) {
        LinearLayout tempLayout = new LinearLayout(this);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout
                .LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayoutParams.setMargins(0, CommUtil.dpToPx(this, 8), 0, 0);
        tempLayout.setOrientation(LinearLayout.HORIZONTAL);
        tempLayout.setLayoutParams(linearLayoutParams);
        tempLayout.setGravity(Gravity.LEFT | Gravity.TOP);

        ImageView tempImg = new ImageView(this);
        LinearLayout.LayoutParams imaLayoutParams = new LinearLayout
                .LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        imaLayoutParams.setMargins(0, CommUtil.dpToPx(this, 8), 0, 0);
        tempImg.setImageResource(R.drawable.ic_point);
        tempImg.setLayoutParams(imaLayoutParams);

        TextView tempText = new TextView(this);
        LinearLayout.LayoutParams textViewParams = new LinearLayout
                .LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        textViewParams.setMargins(CommUtil.dpToPx(this, 4), 0, 0, 0);
        tempText.setTextColor(Color.parseColor("#333333"));
        tempText.setText(rule);
        tempText.setTextSize(14);
        tempText.setLayoutParams(textViewParams);

        tempLayout.addView(tempImg);
        tempLayout.addView(tempText);

        ruleLayout.addView(tempLayout);
    }

    // =================== global data ==================================
    private ArrayList<CatalogInfo.Catalog> mCatalogList = new ArrayList<>();
    /**
     * Set by each load from the event_share field and passed unchanged into the province detail
     * intent.
     */
    private CatalogInfo.EventShare mEventShare;
    /**
     * May still be null when a tap arrives before any data has loaded. It is only logged here and
     * passed on as is.
     */
    private CatalogInfo.EventData mEventData;
}
