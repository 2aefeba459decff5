/*
 * Shows the flights found for one route and day, and lets the user re-sort them, move the search a
 * day back or forward, or change the query in a drop-down panel. loadFlights builds the query
 * parameters and sends the request. The success callback parses the JSON on a worker thread and
 * posts UPDATE to the main-thread handler, which fills saveList, applies the time sort and
 * refreshes the adapter. A failed request or parse shows an error view with a retry that calls
 * loadFlights again. When the page is not opened straight from the ticket query, it reads and
 * writes the application's purchase manager: trip type (outbound or return), saved trip info and
 * selected ticket. On the return leg, the from and to cities are swapped and the return date is
 * used.
 */
package com.pelrirex.xunjia.purchase;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.androidquery.b.c;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.adapter.CommonAdapter;
import com.pelrirex.xunjia.model.AirNameInfo;
import com.pelrirex.xunjia.model.HotelCityInfo;
import com.pelrirex.xunjia.model.purchase.AirTicketInfo;
import com.pelrirex.xunjia.model.purchase.AirTicketInfo.AirMsg;
import com.pelrirex.xunjia.model.purchase.SortComparator;
import com.pelrirex.xunjia.model.purchase.SortComparator.SortOrder;
import com.pelrirex.xunjia.model.purchase.SortComparator.SortType;
import com.pelrirex.xunjia.purchase.OrderDetail.TripType;
import com.pelrirex.xunjia.util.ActivityRegistry;
import com.pelrirex.xunjia.util.Analytics;
import com.pelrirex.xunjia.util.AlertUtil;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.EmptyStateView;
import com.pelrirex.xunjia.util.MyApplication;
import com.pelrirex.xunjia.util.TitleBar;
import com.pelrirex.xunjia.util.ViewHolder;
import com.pelrirex.xunjia.util.http.HttpHelper;
import com.pelrirex.xunjia.util.http.HttpRequester;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TQResultActivity extends OrderBaseActivity implements View.OnClickListener,
        TicketQueryRecorder.QueryListener {

    /**
     * Departure and arrival cities as the user chose them. On the return leg they are not swapped
     * here; the label and query code swaps them when used.
     */
    private AirNameInfo mFromCityInfo, mToCityInfo;
    /**
     * Dates kept as formatted strings. goTime is the outbound date (on the return leg readIntent
     * sets it to the return date). returnTime is the return date. sendTeamTime and destroyTime are
     * rewritten by shiftDate as today and today plus 365 days.
     */
    private String goTime, sendTeamTime, destroyTime, returnTime;
    private AirNameInfo airNameInfo;
    /** 标记票差页面是不是从机票查询页面跳转过来的 **/
    private boolean isFromTicketQuery = true;

    private TextView tvPreDay, tvNextDay, tvDayMsg, tvFromCity, tvToCity,
            tvSortPrice, tvSortfd, tvSortTime;
    private ListView mlvMessage;
    private LinearLayout rlFromTo;
    private LinearLayout llAlert;
    private LinearLayout llBottom;
    private ImageView ivJt;
    private CommonAdapter<AirMsg> adapter;
    private LinearLayout ll_atp_tmid;
    /** 设置一个saveList 用来在adapter中获取列表信息* */
    private List<AirMsg> saveList = new ArrayList<AirTicketInfo.AirMsg>();
    /**
     * Loaded from a resource in initData and indexed by the parsed month number in shiftDate; it
     * must be loaded before any day shift.
     */
    private int[] calendar_months = null;

    /**
     * UPDATE is posted after a successful parse and TIME_OUT after a parse failure; both are
     * handled on the main thread by handler.
     */
    private final int UPDATE = 1;
    private final int TIME_OUT = 2;

    /**
     * The handler is created during activity construction on the main thread, so parseResponse's
     * worker thread can post to it and every view change in handleMessage happens on the UI
     * thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            // A parse failure takes the same path as a network failure: the list is hidden, the
            // error view with retry is shown and the loading indicator is closed.
            case TIME_OUT:
                unregisterCloseReceiver();
                break;
            case UPDATE:
                // A null result (fromJson gave nothing) only closes the loading indicator. The
                // list stays as loadFlights left it, already cleared.
                if (airTicketInfo == null) {
                    requester.dismissLoading();
                } else {
                    // Builds the day label as the start date followed by the weekday name in
                    // brackets; data.week is used directly as an index into the weeks_day array.
                    // saveStartDate later cuts this label at the bracket.
                    StringBuffer temp = new StringBuffer()
                            .append(airTicketInfo.data.startDate);
                    temp.append("(")
                            .append(getResources().getStringArray(
                                    R.array.weeks_day)[airTicketInfo.data.week])
                            .append(")");
                    tvDayMsg.setText(temp.toString());
                    tvFromCity.setText(airTicketInfo.data.fromCityName);
                    tvToCity.setText(airTicketInfo.data.toCityName);
                    /** 先清除原有数据，然后添加新数据 ***/
                    saveList.clear();
                    // A response with no flight list shows the empty message instead of the list.
                    if (airTicketInfo.data.list == null) {
                        showEmpty();
                    } else {
                    	showResultListState();
                        /** 将数据添加到saveList中* */
                        saveList.addAll(airTicketInfo.data.list);
                        // Every fresh result set is put in time order, whatever sort the user
                        // picked before, and the time header is highlighted. adapter must already
                        // exist, which initData ensures by calling initAdapter before loadFlights.
                        sortByTime();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                            requester.dismissLoading();
                        } else {
                            requester.dismissLoading();
                        }
                    }

                }
                // Runs for both a null and a non-null result, so the saved trip info always
                // reflects the latest query.
                registerCloseReceiver();
                break;

            default:
                break;
            }
        }
    };
    /** 默认排序方式 * */
    private SortType sortType = SortType.TYP_TIME;
    /**
     * Each sort uses the stored order and then flips it, so the next press on the same header
     * sorts the other way. updateSortHeaders resets the inactive ones to these defaults.
     */
    private SortOrder sortByTime = SortOrder.TYPE_DESC;
    private SortOrder sortByFare = SortOrder.TYPE_ASC;
    private SortOrder sortByFD = SortOrder.TYPE_DESC;
    /**
     * Drop-down panel for changing the query; non-null only while it is open. showQueryPopup and
     * dismissQueryPopup toggle it through null.
     */
    private PopupWindow popup = null;
    /**
     * Drop-down showing the ticket already chosen for the outbound leg; toggled through null like
     * popup.
     */
    private PopupWindow rwpopup = null;
    /**
     * Holds the edit state of the query panel. It is created only when the panel opens with
     * complete data, so the onActivityResult handlers do nothing while it is null.
     */
    private TicketQueryRecorder recorder = null;

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the superclass onCreate runs, so it is already in place for
        // whatever that method does.
        setContentView(R.layout.activity_ticket_price);
        super.onCreate(savedInstanceState);
        MyApplication app = (MyApplication) getApplication();
        /** 注册当前页面* */
        if (!isFromTicketQuery) {
            // Registration happens only when the page is part of a booking flow. The key is
            // prefixed by trip type, so the outbound and return instances are kept apart, and
            // rebookTicket can unregister the outbound one by its GOTRIP_ key. The two separate
            // ifs can both be checked, but tripType holds one value, so at most one registers.
            if (app.getPurchaseManager().tripType == TripType.GOTRIP) {
                ActivityRegistry.getInstance().register("GOTRIP_" + TQResultActivity.class.getSimpleName(), this);
            } if (app.getPurchaseManager().tripType == TripType.RETURNTRIP) {
                ActivityRegistry.getInstance().register("RETURNTRIP_" + TQResultActivity.class.getSimpleName(), this);
            }
        }

    }

    /**
     * Despite its name, this is the failure view. It hides the list and bottom bar, shows the
     * error state whose retry runs loadFlights again, and closes the loading indicator.
     */
    private void unregisterCloseReceiver() {
    	mlvMessage.setVisibility(View.GONE);
		emptyView.showError(new EmptyStateView.EmptyStateRetryListener() {
			@Override
			public void onRetry() {
				loadFlights();
			}
		}, null);
        llBottom.setVisibility(View.GONE);
        requester.dismissLoading();
    }

    /**
     * Called as soon as a response arrives, before parsing, so the list area is visible when
     * UPDATE fills it.
     */
    private void showResultList() {
    	mlvMessage.setVisibility(View.VISIBLE);
    	emptyView.hide();
        llBottom.setVisibility(View.VISIBLE);
    }

    /**
     * Binds saveList to the list view. The adapter holds the same list object, so clearing or
     * sorting saveList followed by notifyDataSetChanged is how every refresh reaches the screen.
     */
    private void initAdapter() {
        // One buffer is shared by all rows and cleared before each use; this works because convert
        // runs only on the UI thread.
        final StringBuffer mSb = new StringBuffer();
        adapter = new CommonAdapter<AirMsg>(this, R.layout.item_ticket_find,
                saveList) {
            @Override
            protected void convert(ViewHolder holder, AirMsg airMsg,
                    int position) {
                // Any exception inside a row is caught and logged, so one malformed flight leaves
                // that row partly filled instead of stopping the list from drawing.
                try {
                    if (airMsg == null) {
                        return;
                    }
                    holder.setText(R.id.tvFromTime, airMsg.startTime);
                    holder.setText(R.id.tvToTime, airMsg.endTime);
                    holder.setText(
                            R.id.tvFromAirport,
                            new StringBuilder(String.valueOf(airMsg.fromAir))
                                    .append(airMsg.fromTerminal).toString());
                    holder.setText(
                            R.id.tvToAirport,
                            new StringBuilder(String.valueOf(airMsg.toAir))
                                    .append(airMsg.toTerminal).toString());
                    // Builds HTML with the rebate label in grey and the policy_return value in
                    // green, followed by a percent sign; for example a value of 3 shows the label
                    // then "3%".
                    mSb.delete(0, mSb.length());
                    mSb.append("<font color=\"#999999\" ");
                    mSb.append(">");
                    mSb.append(getString(R.string.rebate_item));
                    mSb.append("</font>");
                    mSb.append("<font color=\"#0dc17b\" ");
                    mSb.append(">");
                    mSb.append(airMsg.policy_return);
                    mSb.append("%");
                    mSb.append("</font>");

                    AppUtils.logDebug("TQResultActivity", mSb.toString());
                    holder.setText(R.id.tvRebate, Html.fromHtml(mSb.toString()));
                    // The price is the fare with a yuan sign prefixed and no further formatting.
                    holder.setText(R.id.tvPrice,
                            "￥"
                                    + String.valueOf(airMsg.fare));
                    // Airline text is airName, air and flyNum joined, then a bar, then flyType and
                    // pause. bindBunkView builds the same text for the selected ticket.
                    mSb.delete(0, mSb.length());
                    mSb.append(airMsg.airName);
                    mSb.append(airMsg.air);
                    mSb.append(airMsg.flyNum);
                    mSb.append("|");
                    mSb.append(airMsg.flyType);
                    mSb.append(airMsg.pause);
                    holder.setText(R.id.tvAirlines, mSb.toString());

                    // When a flight has no logo URL, loadImage is not called for this row.
                    if (!TextUtils.isEmpty(airMsg.airName_logo)) {
                        holder.loadImage(R.id.ivIcon, airMsg.airName_logo, R.drawable.smaill_supplier_logo, false);
                    }

                    View mGrapV = holder.getView(R.id.vGrapB);

                    // The spacer under a row is shown only on the last item. For example, with 5
                    // flights only position 4 satisfies position + 1 == 5.
                    if ((position + 1) == saveList.size()) {
                        mGrapV.setVisibility(View.VISIBLE);
                    } else {
                        mGrapV.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    AppUtils.logError("TQResultActivity", "convert:" + e);
                }

            }
        };
        mlvMessage.setAdapter(adapter);
    }

    /**
     * Every sort header, both day buttons and the route bar send clicks to onClick; list rows open
     * the cabin page.
     */
    @Override
    public void initListeners() {
        tvSortPrice.setOnClickListener(this);
        tvSortfd.setOnClickListener(this);
        tvSortTime.setOnClickListener(this);
        tvPreDay.setOnClickListener(this);
        tvNextDay.setOnClickListener(this);

        mlvMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                AppUtils.logDebug("TQResultActivity", "the posite is " + position);
                Intent checkBunk = new Intent(TQResultActivity.this,
                        CheckBunkActivity.class);
                // position indexes saveList in its displayed order. The sort methods write
                // saveList into the application's ticket info, so both refer to the same order.
                checkBunk.putExtra("position", position);
                // The chosen day is written back before leaving, so the next page sees the date
                // currently on screen.
                saveStartDate();
                AppUtils.startActivity(TQResultActivity.this, checkBunk);
            }
        });
        ll_atp_tmid.setOnClickListener(this);
    }

    /*** 保存用户当前所选择的日期 ****/
    private void saveStartDate() {
        // Only in a booking flow. The day label has the form "date(weekday)", and the text before
        // the first "(" becomes the start date in the application's ticket data. For example,
        // "D(W)" gives "D". Nothing happens when that data is null.
        if (!isFromTicketQuery) {
            MyApplication app = (MyApplication) getApplication();
            String vStr = tvDayMsg.getText().toString();
            if (app.getAirTicketInfo().data != null) {
                String[] temp1 = vStr.split("\\(");
                app.getAirTicketInfo().data.startDate = temp1[0];
            }
        }
    }

    /**
     * Reads the query passed by the caller. Keys must match those written by rebookTicket and the
     * pages that open this one.
     */
    @Override
    public void readIntent() {
        Intent intent = getIntent();
        airTicketInfo = (AirTicketInfo) intent
                .getSerializableExtra("mAirTicketInfo");
        mFromCityInfo = (AirNameInfo) intent
                .getSerializableExtra("mFromCityInfo");
        mToCityInfo = (AirNameInfo) intent
                .getSerializableExtra("mToCityInfo");
        goTime = intent.getStringExtra("checkedTime");
        sendTeamTime = intent.getStringExtra("sendTeamTime");
        destroyTime = intent.getStringExtra("destory_time");
        airNameInfo = (AirNameInfo) intent
                .getSerializableExtra("mAirNameInfo");
        returnTime = intent.getStringExtra("checkedReturnTime");
        MyApplication app = (MyApplication) getApplication();
        // 如果是返程，则将起飞日期设置为返程日期
        if (app.getPurchaseManager().tripType == TripType.RETURNTRIP) {
            // On the return leg, goTime is replaced by the return date and stored as the pending
            // value, so the day label and any date logic built on goTime start from the return
            // day.
            goTime = returnTime;
            app.setPendingValue(goTime);
        }

    }

    /**
     * Order matters. isFromTicketQuery is settled first because the title, the city labels and the
     * query depend on it. calendar_months is loaded before any day shift. The empty view is
     * created before loadFlights because its failure paths use it, and the adapter exists before
     * the first UPDATE sorts it.
     */
    @Override
    public void initData() {
        // When a TicketQueryActivity is registered, its oneWay flag decides whether this page
        // behaves as a plain search result (true) or as one leg of a booking flow (false).
        TicketQueryActivity ta = (TicketQueryActivity) ActivityRegistry
                .getInstance().findActivity(
                        TicketQueryActivity.class.getSimpleName());
        if (ta != null) {
            isFromTicketQuery = ta.oneWay;
        }
        // This extra forces plain-search mode, whatever the registered activity said.
        if (getIntent().hasExtra("isFromSTicketQueryActivity")) {
            isFromTicketQuery = true;
        }
        calendar_months = getResources().getIntArray(R.array.calendar_month);
        setupTitle();
        // The empty and error states are drawn into the same llAlert layout that the requester
        // uses for its alerts.
        emptyView = new EmptyStateView(this, llAlert, -1);
        setupCityViews();
        initAdapter();
        loadFlights();
        setupScrollListener();
    }

    /**
     * The title bar's click listener opens the selected-ticket drop-down. Plain search gets a
     * fixed title, and booking flows get an outbound or return title.
     */
    private void setupTitle() {
    	titleBar = initTitleBar(this, new TitleBar.TitleBarListener() {
			@Override
			public void onClick() {
				showTripPopup();
			}
		});
    	
        if(isFromTicketQuery){
        	titleBar.setTitle(getResources().getString(R.string.ticket_price_title));
        } else {
        	setTripTitle();
        }
    }

    /**
     * Only the return leg gets the right-hand button; its white text is switched to a highlight
     * colour while the trip drop-down is open.
     */
    private void setTripTitle() {
    	MyApplication app = (MyApplication) getApplication();
        if (app.getPurchaseManager().tripType == TripType.GOTRIP) {
            titleBar.setTitle(getResources().getString(R.string.ticket_go_trip_price_title));
        } else {
        	titleBar.setTitle(getResources().getString(R.string.ticket_return_trip_price_title));
        	titleBar.setRightButton(R.string.ticket_selected_ticket_title, R.color.transparent, getResources().getColor(R.color.white));
        }
    }

    /**
     * On the return leg, the labels show the arrival city as the origin and the departure city as
     * the destination, matching the swapped codes in fillQueryParams. Each label is set only if
     * its city is non-null.
     */
    private void setCityNames() {
        MyApplication app = (MyApplication) getApplication();
        if (app.getPurchaseManager().tripType == TripType.RETURNTRIP) {
            if (mToCityInfo != null) {
                tvFromCity.setText(mToCityInfo.airname);
            }
            // 如果是往反行的话需要按照往反行的起飞城市查询。
            if (mFromCityInfo != null) {
                tvToCity.setText(mFromCityInfo.airname);
            }
        } else {
            // 否则按照用户选择的城市查询
            if (mFromCityInfo != null) {
                tvFromCity.setText(mFromCityInfo.airname);
            }
            if (mToCityInfo != null) {
                tvToCity.setText(mToCityInfo.airname);
            }
        }
    }

    /**
     * In plain-search mode, cities are shown as chosen. In a booking flow, setCityNames decides
     * whether to swap them. The day label is set from goTime through formatDate.
     */
    private void setupCityViews() {
        if (!isFromTicketQuery) {
            // 机票返程的时候，返程的往返城市需要颠倒，并且查票的时候需要用颠倒后的城市。
            setCityNames();
        } else {
            if (mFromCityInfo != null) {
                tvFromCity.setText(mFromCityInfo.airname);
            }
            if (mToCityInfo != null) {
                tvToCity.setText(mToCityInfo.airname);
            }
        }

        if (tvDayMsg != null) {
            tvDayMsg.setText(formatDate(goTime));
        }
    }

    /**
     * 查询机票的查询条件
     * 
     * @param paramsMap
     */
    private void fillQueryParams(Map<String, String> paramsMap) {
        // Recreates the purchase manager if it is null, so the tripType read below exists.
        MyApplication app = (MyApplication) getApplication();
        if (app.getPurchaseManager() == null) {
            app.initPurchaseManager();
        }

        // For a booking-flow return leg, from and to codes are swapped and the return date is
        // sent. Otherwise the cities and goTime are sent as chosen. The map keys are the server's
        // names, including "from_cod", and must not be changed.
        if (!isFromTicketQuery
                && app.getPurchaseManager().tripType == TripType.RETURNTRIP) {
            // 如果是返程的话需要按照往反行的起飞城市查询。 起飞和到达城市，正好颠倒。
            if (mFromCityInfo != null) {
                paramsMap.put("from_cod", mToCityInfo.code);
            }
            if (mToCityInfo != null) {
                paramsMap.put("to_code", mFromCityInfo.code);
            }
            // 时间也要换成返程的时间。
            paramsMap.put("startdate", returnTime);
        } else {
            // 否则按照用户选择的城市查询
            if (mFromCityInfo != null) {
                paramsMap.put("from_cod", mFromCityInfo.code);
            }
            if (mToCityInfo != null) {
                paramsMap.put("to_code", mToCityInfo.code);
            }
            paramsMap.put("startdate", goTime);
        }
    }

    /**
     * Clears the visible list before each request, so old flights never show while a new day or
     * route is loading.
     */
    private void loadFlights() {
        if (adapter != null) {
            saveList.clear();
            adapter.notifyDataSetChanged();
        }
        // 加载菊花转
        requester = createRequester("");
        // A cancelled loading dialog dismisses itself and closes the whole page, not just the
        // request.
        requester.setAlertLayout(llAlert);
        requester.setCancelListener(new HttpRequester.CancelListener() {

            @Override
            public void onCancel() {
                requester.dismissLoading();
                AppUtils.finishActivity(TQResultActivity.this);
            }

        });

        // Plain-search mode always sends the chosen cities and goTime. Booking mode delegates to
        // fillQueryParams, which may swap them for the return leg.
        Map<String, String> params = new HashMap<String, String>(4);
        // 如果是从机票查询页面跳转过来，需要传递用户当前选择的城市进行查询
        if (!isFromTicketQuery) {
            // 从预定机票点击进入的票差
            fillQueryParams(params);
        } else {
            // 从机票查询中进入的票差
            if (mFromCityInfo != null) {
                params.put("from_cod", mFromCityInfo.code);
            }
            if (mToCityInfo != null) {
                params.put("to_code", mToCityInfo.code);
            }
            params.put("startdate", goTime);
        }

        // 如果是航空公司查询的情况下需要加上航空公司的代码
        if (airNameInfo != null && !TextUtils.isEmpty(airNameInfo.code)
                && !"00".equals(airNameInfo.code)) {
            // The airline filter is added only when a code is present and is not "00"; otherwise
            // results for all airlines are requested.
            params.put("aircode", airNameInfo.code);
        }
        // 进行网络查询，查询机票
        requester.request("http://api.example/api/app/get_list_fly?d=android&ver=3.6&sign=",
                params, new HttpHelper.HttpCallback2() {

                    // Every failure callback (service error, response error, exception and no
                    // network) does the same thing: show the error view with retry and close the
                    // loading indicator.
                    @Override
                    public void onServiceError(int responseCode) {
                        AppUtils.logDebug("TQResultActivity", "serviceError()");
                        unregisterCloseReceiver();
                        requester.dismissLoading();
                    }

                    // Parsing is handed off to parseResponse's worker thread; the list is revealed
                    // first and filled when UPDATE arrives.
                    @Override
                    public void onSuccess(String content) {
                        AppUtils.logDebug("TQResultActivity", content);
                        showResultList();
                        parseResponse(content);
                    }

                    @Override
                    public void onResponseError(int responseCode) {
                        AppUtils.logDebug("TQResultActivity", "responseError:"
                                + responseCode);
                        unregisterCloseReceiver();
                        requester.dismissLoading();
                    }

                    @Override
                    public void onException(Exception e) {
                        AppUtils.logDebug("TQResultActivity", "" + e);
                        unregisterCloseReceiver();
                        requester.dismissLoading();
                    }

                    @Override
                    public void onNoNetwork() {
                        AppUtils.logDebug("TQResultActivity", "noNetWorkError()");
                        unregisterCloseReceiver();
                        requester.dismissLoading();
                    }
                }, true, false);
    }

    /**
     * Runs JSON parsing off the UI thread. The result is written to airTicketInfo and to the
     * application before UPDATE is posted, so the handler and later pages read the same object. A
     * parse exception posts TIME_OUT instead.
     */
    protected void parseResponse(final String content) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // 解析json数据
                    airTicketInfo = (AirTicketInfo) AppUtils.fromJson(content,
                            AirTicketInfo.class);
                    MyApplication app = (MyApplication) getApplication();
                    app.setAirTicketInfo(airTicketInfo);
                    handler.sendEmptyMessage(UPDATE);
                } catch (Exception e) {
                    handler.sendEmptyMessage(TIME_OUT);
                    AppUtils.logError("TQResultActivity", "parseWebData->" + e);
                }
            }
        }).start();
    }

    /**
     * Despite its name, this saves state. In a booking flow, it copies the current query (ticket
     * data, airline, cities and the four dates) into the purchase manager's trip info;
     * rebookTicket reads these back to rebuild this page.
     */
    public void registerCloseReceiver() {
        if (!isFromTicketQuery) {
            MyApplication app = (MyApplication) getApplication();
            // 将机票查询选择的数据进行保存，以便于在用户返回时用于显示。
            app.getPurchaseManager().tripInfo.ticketInfo = airTicketInfo;
            app.getPurchaseManager().tripInfo.airInfo = airNameInfo;
            app.getPurchaseManager().tripInfo.fromCity = mFromCityInfo;
            app.getPurchaseManager().tripInfo.toCity = mToCityInfo;
            app.getPurchaseManager().tripInfo.goTime = goTime;
            app.getPurchaseManager().tripInfo.sendTeamTime = sendTeamTime;
            app.getPurchaseManager().tripInfo.destroyTime = destroyTime;
            app.getPurchaseManager().tripInfo.returnTime = returnTime;
        }
    }

    /**
     * Looks up every view used elsewhere; it must run before initListeners and initData, which use
     * these fields without null checks.
     */
    @Override
    public void bindViews() {
        tvPreDay = (TextView) findViewById(R.id.tvPreDay);
        tvNextDay = (TextView) findViewById(R.id.tvNextDay);
        tvDayMsg = (TextView) findViewById(R.id.tvDayMsg);
        tvFromCity = (TextView) findViewById(R.id.tvFromCity);
        tvToCity = (TextView) findViewById(R.id.tvToCity);

        mlvMessage = (ListView) findViewById(R.id.mlvMessage);
        tvSortPrice = (TextView) findViewById(R.id.tvSortPrice);
        tvSortfd = (TextView) findViewById(R.id.tvSortfd);
        tvSortTime = (TextView) findViewById(R.id.tvSortTime);

        rlFromTo = (LinearLayout) findViewById(R.id.rlFromTo);
        ll_atp_tmid = (LinearLayout) findViewById(R.id.ll_atp_tmid);
        ivJt = (ImageView) findViewById(R.id.ivJt);

        llBottom = (LinearLayout) findViewById(R.id.llBottom);

        llAlert = (LinearLayout) findViewById(R.id.llAlert);
    }

    /**
     * Shown when the server returns no flight list: hides the list and bottom bar, shows the
     * empty-state text and closes the loading indicator.
     */
    private void showEmpty() {
    	mlvMessage.setVisibility(View.GONE);
    	emptyView.showMessage(getString(R.string.ticket_empty), null);
        llBottom.setVisibility(View.GONE);
        requester.dismissLoading();
    }
    /**
     * Called before filling a non-empty result; it undoes any earlier empty or error state.
     */
    private void showResultListState() {
    	mlvMessage.setVisibility(View.VISIBLE);
    	emptyView.hide();
    	llBottom.setVisibility(View.VISIBLE);
    	
    }

    /**
     * Page timing for analytics is started here and ended in onPause, under the same page name.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onPageStart(this, "TQResultActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPageEnd(this, "TQResultActivity");
    }

    /** 如果往反的返回和去程的时间一样，则不让其再减一天 */
    private boolean isCheckReturnDate() {
        // Guards the previous-day button. In plain-search mode it always allows the move. In a
        // booking flow on the return leg, it refuses and shows an alert when goTime and
        // returnTime, both trimmed, are equal.
        boolean isCan = true;
        OrderDetail orderDetail = ((MyApplication) getApplication())
                .getPurchaseManager();
        if (isFromTicketQuery) {
            isCan = true;
        } else {
            // Both strings are trimmed before comparing, so surrounding spaces don't defeat the
            // check.
            if (goTime.trim().equals(returnTime.trim())
                    && orderDetail.tripType == TripType.RETURNTRIP) {
                AlertUtil.showAlert(this, R.string.error_ticket_return_date,
                        llAlert);
                isCan = false;
            }

        }
        return isCan;
    }

    /** 如果往反的发送都和去程一样，则不能让其加一天 */
    private boolean isCheckSendeTeamDate() {
        // Guards the next-day button. The outbound leg in a booking flow may not move forward when
        // its date already equals the return date; plain search is never blocked.
        boolean isCan = true;
        OrderDetail orderDetail = ((MyApplication) getApplication())
                .getPurchaseManager();
        if (isFromTicketQuery) {
            isCan = true;
        } else {
            if (goTime.trim().equals(returnTime.trim())
                    && orderDetail.tripType == TripType.GOTRIP) {
                AlertUtil.showAlert(this, R.string.error_ticket_send_date,
                        llAlert);
                isCan = false;
            }

        }
        return isCan;
    }

    /**
     * Day buttons shift only after passing their guard. The route bar toggles the query panel.
     * Each sort header re-sorts and logs an analytics event.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tvPreDay:
            Analytics.onEvent(this, "XPurchase", "机票报价页“前一天”按钮");
            if (isCheckReturnDate()) {
                onDayButtonClick(-1);
            }
            break;
        case R.id.tvNextDay:
            Analytics.onEvent(this, "XPurchase", "机票报价页“后一天”按钮");
            if (isCheckSendeTeamDate()) {
                onDayButtonClick(1);
            }

            break;
        case R.id.ll_atp_tmid:
            openQueryPage();
            break;
        case R.id.tvSortPrice:
            Analytics.onEvent(this, "XPurchase", "价格排序");
            sortByPrice();
            break;
        case R.id.tvSortfd:
            Analytics.onEvent(this, "XPurchase", "返点排序");
            sortByFd();
            break;
        case R.id.tvSortTime:
            Analytics.onEvent(this, "XPurchase", "时间排序");
            sortByTime();
            break;
        }
    }

    /**
     * Sorts saveList by time using the stored order, flips that order for the next press and
     * stores the sorted list back in the application's ticket info. It then refreshes the list and
     * headers.
     */
    private void sortByTime() {
        sortType = SortType.TYP_TIME;
        Collections.sort(saveList, new SortComparator(sortType, sortByTime));

        // Flipped after sorting. For example, the default TYPE_DESC sorts descending now and
        // leaves TYPE_ASC for the next call.
        sortByTime = sortByTime == SortOrder.TYPE_ASC ? SortOrder.TYPE_DESC
                : SortOrder.TYPE_ASC;
        AirTicketInfo vAirTicketInfo = ((MyApplication) getApplication())
                .getAirTicketInfo();
        // The application's ticket info now refers to the same list object as the adapter, so
        // later changes to saveList show up there as well.
        vAirTicketInfo.data.list = saveList;
        ((MyApplication) getApplication()).setAirTicketInfo(vAirTicketInfo);
        adapter.notifyDataSetChanged();
        updateSortHeaders();
    }

    /**
     * Highlights the header of the active sort and resets the other two to their plain text, icon
     * and default order (fare ascending, rebate descending, time descending). The active header's
     * text is picked from the already flipped order, the one the next press will apply. For
     * example, a first price press sorts ascending, sortByFare becomes TYPE_DESC, and the price
     * header shows its second title.
     */
    private void updateSortHeaders() {
        if (SortType.TYP_TIME == sortType) {
            if (SortOrder.TYPE_ASC == sortByTime) {
                tvSortTime.setText(R.string.jg_sort_time_title_1);
            } else {
                tvSortTime.setText(R.string.jg_sort_time_title_2);
            }
            tvSortTime.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.sort_time_hit, 0, 0);
            tvSortTime.setTextColor(getResources().getColor(
                    R.color.btn_sort_title_p));

            tvSortPrice.setText(R.string.jg_sort_jg_title);
            tvSortPrice.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.btn_sort_jg, 0, 0);
            tvSortPrice.setTextColor(getResources().getColor(
                    R.color.btn_sort_title));
            // Resetting the inactive orders means switching to a different sort always starts from
            // that sort's default direction.
            sortByFare = SortOrder.TYPE_ASC;

            tvSortfd.setText(R.string.jg_sort_fd_title);
            tvSortfd.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.btn_sort_fd, 0, 0);
            tvSortfd.setTextColor(getResources().getColor(R.color.btn_sort_title));
            sortByFD = SortOrder.TYPE_DESC;
        } else if (SortType.TYPE_FANGDIAN == sortType) {
            if (SortOrder.TYPE_ASC == sortByFD) {
                tvSortfd.setText(R.string.jg_sort_fd_title_1);
            } else {
                tvSortfd.setText(R.string.jg_sort_fd_title_2);
            }
            tvSortfd.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.sort_fd_hit, 0, 0);
            tvSortfd.setTextColor(getResources().getColor(
                    R.color.btn_sort_title_p));

            tvSortTime.setText(R.string.jg_sort_time_title);
            tvSortTime.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.btn_sort_time, 0, 0);
            tvSortTime.setTextColor(getResources().getColor(
                    R.color.btn_sort_title));
            sortByTime = SortOrder.TYPE_DESC;

            tvSortPrice.setText(R.string.jg_sort_jg_title);
            tvSortPrice.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.btn_sort_jg, 0, 0);
            tvSortPrice.setTextColor(getResources().getColor(R.color.btn_sort_title));
            sortByFare = SortOrder.TYPE_ASC;
        } else if (SortType.TYPE_PRICE == sortType) {
            if (SortOrder.TYPE_ASC == sortByFare) {
                tvSortPrice.setText(R.string.jg_sort_jg_title_1);
            } else {
                tvSortPrice.setText(R.string.jg_sort_jg_title_2);
            }
            tvSortPrice.setTextColor(getResources().getColor(
                    R.color.btn_sort_title_p));
            tvSortPrice.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.sort_jg_hit, 0, 0);

            tvSortTime.setText(R.string.jg_sort_time_title);
            tvSortTime.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.btn_sort_time, 0, 0);
            tvSortTime.setTextColor(getResources().getColor(
                    R.color.btn_sort_title));
            sortByTime = SortOrder.TYPE_DESC;

            tvSortfd.setText(R.string.jg_sort_fd_title);
            tvSortfd.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.btn_sort_fd, 0, 0);
            tvSortfd.setTextColor(getResources().getColor(R.color.btn_sort_title));
            sortByFD = SortOrder.TYPE_DESC;
        }
        // 排序后，回到第一行
        mlvMessage.setSelection(0);
    }

    /**
     * Same pattern as sortByTime for the rebate field: sort with the stored order, flip it, share
     * the list with the application and refresh the headers.
     */
    private void sortByFd() {
        sortType = SortType.TYPE_FANGDIAN;
        Collections.sort(saveList, new SortComparator(sortType, sortByFD));

        sortByFD = sortByFD == SortOrder.TYPE_ASC ? SortOrder.TYPE_DESC
                : SortOrder.TYPE_ASC;
        AirTicketInfo vAirTicketInfo = ((MyApplication) getApplication())
                .getAirTicketInfo();
        vAirTicketInfo.data.list = saveList;
        ((MyApplication) getApplication()).setAirTicketInfo(vAirTicketInfo);
        adapter.notifyDataSetChanged();
        updateSortHeaders();
    }

    /**
     * Same pattern as sortByTime for fare. The default TYPE_ASC makes the first price press sort
     * ascending.
     */
    private void sortByPrice() {
        sortType = SortType.TYPE_PRICE;
        Collections.sort(saveList, new SortComparator(sortType, sortByFare));

        sortByFare = sortByFare == SortOrder.TYPE_ASC ? SortOrder.TYPE_DESC
                : SortOrder.TYPE_ASC;
        AirTicketInfo vAirTicketInfo = ((MyApplication) getApplication())
                .getAirTicketInfo();
        vAirTicketInfo.data.list = saveList;
        ((MyApplication) getApplication()).setAirTicketInfo(vAirTicketInfo);
        adapter.notifyDataSetChanged();
        updateSortHeaders();
    }

    /**
     * 如果popup==null直接调用shiftDate进行前一天或者后一天的切换 如果没有null
     * 则会先判断popup是否已经显示，如果已经显示则隐藏，没有显示则首先进行前一天或者后一天的切换
     * 
     * @param value
     */
    private void onDayButtonClick(int value) {
        // While the query panel is open, a day button only closes it and resets the arrow; the
        // date moves only when the panel is closed or was never opened.
        if (null == popup) {
            shiftDate(value);
        } else {
            if (popup.isShowing()) {
                popup.dismiss();
                popup = null;
                ivJt.setImageResource(R.drawable.jt_down);
            } else {
                shiftDate(value);// 需要先进行换日操作
            }
        }
    }

    /**
     * The route bar toggles the query panel; a second press closes it.
     */
    private void openQueryPage() {
        AppUtils.logDebug("TQResultActivity", "openQueryPage.");
        showQueryPopup();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        // Back first closes an open query panel. The activity finishes only when no panel was
        // showing. The method returns false in both cases.
        case KeyEvent.KEYCODE_BACK:
            // 如果popup成功关闭，则只关闭popup，不需要finish activity本身。
            if (!dismissQueryPopup()) {
                AppUtils.finishActivity(this);
            }
            break;
        }
        return false;
    }

    /**
     * Loads the airline logo into the ivIcon view via the image library, with the supplier logo as
     * the fallback drawable. The callback puts whatever bitmap it receives into the target view.
     */
    private void loadLogo(ImageView iv, String url) {
        AppUtils.logDebug("TQResultActivity", "setListIconWithPre url= " + url);
        final com.androidquery.a_2 aq = new com.androidquery.a_2(
                this);
        // 加载默认的图片
        Bitmap defaultLogo = aq.c(R.drawable.smaill_supplier_logo);
        com.androidquery.b.d cb = new com.androidquery.b.d() {

            @Override
            protected void a(String iUrl, ImageView imageView, Bitmap bm,
                    c status) {
                imageView.setImageBitmap(bm);
            }
        };
        cb.a(defaultLogo);
        cb.e(-2);

        aq.a(R.id.ivIcon)
                .a(url, true, true, 0,
                        R.drawable.smaill_supplier_logo, cb);
    }

    /**
     * 绑定仓位票差页面
     * 
     * @param view
     */
    private void bindBunkView(View view) {
        // 日期
        TextView tvDate = (TextView) view
                .findViewById(R.id.tv_order_startdate);
        // 城市
        TextView tvFromCity = (TextView) view.findViewById(R.id.tv_from_city);
        TextView tvToCity = (TextView) view.findViewById(R.id.tv_to_city);
        TextView tv_from_time = (TextView) view
                .findViewById(R.id.tv_from_time);
        TextView tv_to_time = (TextView) view.findViewById(R.id.tv_to_time);
        TextView tv_from_airport = (TextView) view
                .findViewById(R.id.tv_from_airport);
        TextView tv_to_airport = (TextView) view
                .findViewById(R.id.tv_to_airport);
        // 航空公司图标
        ImageView ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
        // 航空公司名称和班次
        TextView tv_airContent = (TextView) view.findViewById(R.id.tv_airContent);
        // 仓位名称,价格
        TextView tv_bunk_name = (TextView) view
                .findViewById(R.id.tv_bunk_name);
        TextView tvPrice = (TextView) view.findViewById(R.id.tvPrice);
        // 重新机票预定的按钮
        Button btnPurchase = (Button) view.findViewById(R.id.btnRestart);

        // Every field comes from the purchase manager's selectedTicket, so this runs only when an
        // outbound ticket has already been chosen, as on the return leg.
        OrderDetail orderDetail = ((MyApplication) getApplication())
                .getPurchaseManager();
        tvDate.setText(orderDetail.selectedTicket.ticketInfo.data.startDate);
        tvFromCity
                .setText(orderDetail.selectedTicket.ticketInfo.data.fromCityName);
        tvToCity
                .setText(orderDetail.selectedTicket.ticketInfo.data.toCityName);
        tv_from_time
                .setText(orderDetail.selectedTicket.airMsg.startTime);
        tv_to_time.setText(orderDetail.selectedTicket.airMsg.endTime);
        tv_from_airport
                .setText(orderDetail.selectedTicket.airMsg.fromAir);
        tv_to_airport.setText(orderDetail.selectedTicket.airMsg.toAir);
        // 航空公司名称和飞机号
        mSb.delete(0, mSb.length());
        // Same airline text as the list rows: name, code and flight number, a bar, then aircraft
        // type and stop info.
        mSb.append(orderDetail.selectedTicket.airMsg.airName);
        mSb.append(orderDetail.selectedTicket.airMsg.air);
        mSb.append(orderDetail.selectedTicket.airMsg.flyNum);
        mSb.append("|");
        mSb.append(orderDetail.selectedTicket.airMsg.flyType);
        mSb.append(orderDetail.selectedTicket.airMsg.pause);
        tv_airContent.setText(mSb.toString());

        // 具体的仓位名称和价格
        tv_bunk_name
                .setText(orderDetail.selectedTicket.bunkInfo.seatName + "["
                        + orderDetail.selectedTicket.bunkInfo.bunk + "]");
        // The cabin line shows the seat name with the cabin code in square brackets, and the price
        // is prefixed with the currency sign string.
        tvPrice.setText(getString(R.string.sign_yuan)
                + orderDetail.selectedTicket.bunkInfo.price);

        // 航空公司图标
        loadLogo(ivIcon, orderDetail.selectedTicket.airMsg.airName_logo);

        // The button inside the drop-down starts booking over from the outbound leg.
        btnPurchase.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 切换到机票查询
                rebookTicket();
            }
        });

    }

    /**
     * 重新机票预定
     */

    private void rebookTicket() {
        // Rebuilds this page from the trip info saved by registerCloseReceiver, using the same
        // extra keys readIntent reads. All extras are read before the purchase manager is cleared
        // below.
        Intent pintent = new Intent(this, TQResultActivity.class);
        MyApplication app = (MyApplication) getApplication();
        pintent.putExtra("mAirTicketInfo",
                app.getPurchaseManager().tripInfo.ticketInfo);
        pintent.putExtra("mAirNameInfo",
                app.getPurchaseManager().tripInfo.airInfo);
        pintent.putExtra("mFromCityInfo",
                app.getPurchaseManager().tripInfo.fromCity);
        pintent.putExtra("mToCityInfo",
                app.getPurchaseManager().tripInfo.toCity);
        pintent.putExtra("checkedTime",
                app.getPurchaseManager().tripInfo.goTime);
        pintent.putExtra("sendTeamTime",
                app.getPurchaseManager().tripInfo.sendTeamTime);
        pintent.putExtra("destory_time",
                app.getPurchaseManager().tripInfo.destroyTime);
        pintent.putExtra("checkedReturnTime",
                app.getPurchaseManager().tripInfo.returnTime);

        // 重新预订复机票查询页面，那么需要重置行程类型设置为GOTRIP
        app.getPurchaseManager().setTripType(TripType.GOTRIP);
        // The trip type is set to GOTRIP before the new instance starts, so its readIntent does
        // not take the return-date branch.
        AppUtils.startActivity(this, pintent);
        // The current purchase manager is dropped, so the new booking starts from fresh state;
        // fillQueryParams recreates one when it finds null.
        app.setPurchaseManager(null);

        // The registry entries for the old outbound result page and outbound cabin page are
        // removed; the new instance registers again in onCreate if it is in a booking flow.
        ActivityRegistry.getInstance().unregister("GOTRIP_" + TQResultActivity.class.getSimpleName());
        ActivityRegistry.getInstance().unregister("GOTRIP_" + CheckBunkActivity.class.getSimpleName());

        AppUtils.finishActivity(this);
    }

    /**
     * Starting a finger scroll closes both drop-downs, so they never cover the list while the user
     * is scrolling; other scroll states are ignored.
     */
    private void setupScrollListener() {
        mlvMessage.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    /**** 当手滑动的时候，强制隐藏弹出页面 ********/
                    dismissTripPopup();
                    dismissQueryPopup();
                    break;
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {

            }

        });
    }

    /**
     * Acts as a toggle. If the drop-down is absent, it builds one as wide as the screen below the
     * title bar, changes the right button's colour and fills it with the selected ticket. If
     * present, it closes it.
     */
    private void showTripPopup() {
        View view = null;
        if (null == rwpopup) {
            rwpopup = new PopupWindow(this);
            view = View.inflate(this, R.layout.layout_pop_qu_trip, null);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            rwpopup.setWidth(metrics.widthPixels);
            rwpopup.setHeight(LayoutParams.WRAP_CONTENT);

            rwpopup.setContentView(view);
            rwpopup.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.transparent));
            rwpopup.showAsDropDown(findViewById(R.id.llTitle));

        	// The right button keeps its highlight colour while the drop-down is open;
        	// dismissTripPopup sets it back to white.
        	titleBar.setRightButton(R.string.ticket_selected_ticket_title, R.color.transparent, getResources().getColor(R.color.ticket_round_jin_se));

            // 其他View的显示和绑定
            bindBunkView(view);
        } else {
            dismissTripPopup();
        }

    }

    /**
     * Toggles the query panel below the vGrap view and flips the arrow icon. A second call closes
     * it through dismissQueryPopup.
     */
    private void showQueryPopup() {
        final int rootId = R.layout.ticket_query;
        if (null == popup) {
            popup = new PopupWindow(this);
            View vRootView = View.inflate(this, rootId, null);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            popup.setWidth(metrics.widthPixels);
            popup.setHeight(LayoutParams.WRAP_CONTENT);

            popup.setContentView(vRootView);
            popup.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.transparent));
            // The recorder is set up only when results, both cities and goTime are all present.
            // Otherwise the panel opens with no recorder, and results from pickers are ignored.
            if (airTicketInfo != null && mFromCityInfo != null
                    && mToCityInfo != null && !TextUtils.isEmpty(goTime)) {
                recorder = new TicketQueryRecorder(this, vRootView);
                MyApplication app = (MyApplication) getApplication();
                // On the return leg, the panel's outbound date is the start date of the ticket
                // already selected, not goTime, because goTime holds the return date on this leg.
                if (app.getPurchaseManager().tripType == TripType.RETURNTRIP) {
                    // 如果是返程的话，起飞日期使用已选机票的日期。
                    recorder.setQueryData(airTicketInfo,
                            mFromCityInfo, mToCityInfo,
                            app.getPurchaseManager().selectedTicket.ticketInfo.data.startDate,
                            returnTime, airNameInfo);

                } else {
                    // 否则按照用户选择的日期查询
                    recorder.setQueryData(airTicketInfo,
                            mFromCityInfo, mToCityInfo, goTime, returnTime,
                            airNameInfo);
                }
                // This activity receives the panel's callbacks, updateFlightQuery and
                // updateCities.
                recorder.setListener(this);
            }
            popup.showAsDropDown(findViewById(R.id.vGrap));

            ivJt.setImageResource(R.drawable.jt_up);
        } else {
            dismissQueryPopup();
        }
    }

    /**
     * In a booking flow, only the date of the current leg changes: goTime and the first pending
     * value on the outbound leg, returnTime and the second pending value on the return leg. In
     * plain search it sets goTime and also the start date in the application's ticket data.
     */
    private void setDate(String newDate, Calendar cl) {
        MyApplication app = (MyApplication) getApplication();
        if (!isFromTicketQuery) {
            if (app.getPurchaseManager().tripType == TripType.GOTRIP) {
                // 设置起飞时间
                goTime = newDate;
                app.setPendingValue(goTime);
            } else {
                // 设置返程时间
                returnTime = newDate;
                app.setPendingValueSecond(returnTime);
            }
        } else {
            // 设置起飞时间
            goTime = newDate;
            app.setPendingValue(goTime);
            // 同步更新机票数据中的起飞日期
            app.getAirTicketInfo().data.startDate = goTime;
        }
    }

    /** 获取出发日期，如果为往返返回的时候获取的是返回日期 */
    private String getCurrentDate() {
        // The date the day buttons move from: the return date only for a booking-flow return leg,
        // goTime in every other case.
        MyApplication app = (MyApplication) getApplication();
        String date = !isFromTicketQuery
                && app.getPurchaseManager().tripType == TripType.RETURNTRIP ? returnTime
                : goTime;

        return date;
    }

    /**
     * Moves the current leg's date by offset days and reloads, but only if the result falls within
     * today to today plus 365 days; otherwise it shows an alert. Nothing happens if the current
     * date is empty.
     */
    private void shiftDate(int offset) {
        String dateString = getCurrentDate();

        if (!TextUtils.isEmpty(dateString)) {
            Locale vLocale = Locale.getDefault();
            Calendar new_date = Calendar.getInstance(vLocale);
            // The date string is expected as year, month and day separated by "-". The month is
            // looked up in calendar_months by its parsed number, not passed to Calendar directly.
            String[] temp = dateString.split("-");
            // Only year, month and day are set, so new_date keeps the time of day of the moment it
            // was created. That moment is slightly earlier than c below.
            new_date.set(Integer.valueOf(temp[0]),
                    calendar_months[Integer.valueOf(temp[1])],
                    Integer.valueOf(temp[2]));

            // add rolls across month and year ends; for example, a shift of one past the last day
            // of a month gives the first day of the next.
            new_date.add(Calendar.DAY_OF_MONTH, offset);

            SimpleDateFormat formatter = new SimpleDateFormat(
                    getString(R.string.from_date_format), Locale.getDefault());

            // sendTeamTime and destroyTime are replaced on every shift, even a rejected one, with
            // today and today plus 365 days in the same format.
            Calendar c = Calendar.getInstance(Locale.getDefault());
            sendTeamTime = formatter.format(c.getTime());

            Calendar end = Calendar.getInstance(Locale.getDefault());
            end.add(Calendar.DAY_OF_MONTH, 365); // 最后可以查询到365天后
            destroyTime = formatter.format(end.getTime());

            formatter = new SimpleDateFormat(
                    getString(R.string.from_date_format), vLocale);
            // Comparing as instants excludes today itself, because new_date was created before c.
            // For example, shifting back onto today gives a new_date a few milliseconds before
            // now, so this test fails.
            if (new_date.after(c)
                    && new_date.before(end)) {
                setDate(formatter.format(new_date.getTime()), new_date);
                loadFlights();
            } else {
                // 判断new_date是否是今天或者365天后的今天
                String newDateString = formatter
                        .format(new_date.getTime());
                String newCurrentDate = formatter.format(c.getTime());

                String newEndDate = formatter.format(end.getTime());

                // The fallback compares formatted day strings, so landing exactly on today or on
                // the last allowed day is still accepted. Any other date outside the range goes to
                // the alert.
                if (newDateString.equals(newCurrentDate)
                        || newDateString.equals(newEndDate)) {
                    setDate(formatter.format(new_date.getTime()), new_date);
                    loadFlights();
                } else {// 否则进行提示
                    // An out-of-range shift leaves every date unchanged apart from sendTeamTime
                    // and destroyTime, and does not reload.
                    AlertUtil.showAlert(this,
                            getString(R.string.airticket_time_error),
                            this.llAlert);
                }
            }
        }
    }

    /**
     * Result for request code 1: the "send_teamtime" extra is passed to the recorder as its
     * outbound date. Nothing happens without a recorder or data.
     */
    private void onTeamTimeSelected(Intent data) {
        if (recorder == null || data == null) {
            return;
        }
        String teamTime = data
                .getStringExtra("send_teamtime");
        recorder.setGoTime(teamTime);
    }

    /**
     * Result for request code 5 reads the same extra key as code 1, but passes it to setSendTime
     * instead of setGoTime.
     */
    private void onSendTimeSelected(Intent data) {
        if (recorder == null || data == null) {
            return;
        }
        String teamTime = data
                .getStringExtra("send_teamtime");
        recorder.setSendTime(teamTime);
    }

    /**
     * Routes results from the pickers the query panel opens: codes 1 and 5 are dates, 2 is the
     * airline, and 3 and 4 are from and to cities. Other codes are ignored, and each handler
     * returns early when the recorder or data is null.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked; a cancelled picker usually returns null data, which the
        // handlers skip.
        switch (requestCode) {
        case 1:
            onTeamTimeSelected(data);
            break;
        case 2:
            onAirInfoResult(data);
            break;
        case 3:
            onFromCityResult(data);
            break;
        case 4:
            onToCityResult(data);
            break;
        case 5:
            onSendTimeSelected(data);
            break;

        }
    }

    /**
     * Passes the chosen airline to the recorder; it reaches airNameInfo only when
     * updateFlightQuery is called back.
     */
    private void onAirInfoResult(Intent data) {
        if (recorder == null || data == null) {
            return;
        }
        AirNameInfo airNameInfo = (AirNameInfo) data
                .getSerializableExtra("airInfo");
        recorder.setAirInfo(airNameInfo);
    }

    /**
     * The city picker returns a HotelCityInfo. Its code and name are copied into a new AirNameInfo
     * for the recorder; a null city is ignored.
     */
    private void onFromCityResult(Intent data) {
        if (recorder == null || data == null) {
            return;
        }
        HotelCityInfo cityInfo = (HotelCityInfo) data
                .getSerializableExtra("city_info");
        // Only code and airname are filled, the two AirNameInfo fields this activity reads from
        // cities.
        if (cityInfo != null) {
            AirNameInfo fromCityInfo = new AirNameInfo();
            fromCityInfo.code = cityInfo.code;
            fromCityInfo.airname = cityInfo.name;
            recorder.setFromCity(fromCityInfo);
        }
    }

    /**
     * Same conversion as onFromCityResult, for the destination; the local variable name is shared,
     * but the value goes to setToCity.
     */
    private void onToCityResult(Intent data) {
        if (recorder == null || data == null) {
            return;
        }
        HotelCityInfo cityInfo = (HotelCityInfo) data
                .getSerializableExtra("city_info");
        if (cityInfo != null) {
            AirNameInfo fromCityInfo = new AirNameInfo();
            fromCityInfo.code = cityInfo.code;
            fromCityInfo.airname = cityInfo.name;
            recorder.setToCity(fromCityInfo);
        }
    }

    /**
     * Called by the query panel when the user submits a new search. It replaces the query state,
     * takes returnTime from the application's second pending value, closes the panel, updates the
     * city labels and reloads.
     */
    @Override
    public void updateFlightQuery(AirTicketInfo ticketInfo, AirNameInfo airInfo, AirNameInfo fromCity,
            AirNameInfo toCity, String goTime, String sendTeamTime, String destroyTime) {
		airTicketInfo = ticketInfo;

		mFromCityInfo = fromCity;
		mToCityInfo = toCity;
		this.goTime = goTime;
		MyApplication app = (MyApplication) getApplication();
		// returnTime is not passed in as a parameter; the value stored in the application is the
		// one used.
		returnTime = app.getPendingValueSecond();
		this.sendTeamTime = sendTeamTime;
		this.destroyTime = destroyTime;
		airNameInfo = airInfo;
		// The panel is closed before reloading, so the loading indicator and new results are not
		// hidden behind it.
		dismissQueryPopup();
		tvFromCity.setText(mFromCityInfo.airname);
		tvToCity.setText(mToCityInfo.airname);

		loadFlights();
	}

    /**
     * Returns true only if the drop-down was open and has now been closed. On the return leg, the
     * right button is set back to white even when nothing was open.
     */
    private boolean dismissTripPopup() {
        MyApplication app = (MyApplication) getApplication();
        if (app.getPurchaseManager().tripType == TripType.RETURNTRIP) {
        	titleBar.setRightButton(R.string.ticket_selected_ticket_title, R.color.transparent, getResources().getColor(R.color.white));
        }
        boolean isShow = false;
        // Clearing rwpopup makes the next showTripPopup build a fresh view from the current
        // selected ticket.
        if (null != rwpopup && rwpopup.isShowing()) {
            rwpopup.dismiss();
            rwpopup = null;
            isShow = true;
        }
        return isShow;
    }

    /**
     * Returns true only if the panel was open and has now been closed. onKeyDown uses this to
     * decide whether Back should also finish the page.
     */
    private boolean dismissQueryPopup() {
        boolean isShow = false;
        if (null != popup && popup.isShowing()) {
            popup.dismiss();
            popup = null;

            ivJt.setImageResource(R.drawable.jt_down);
            isShow = true;
        }
        return isShow;
    }

    /**
     * Panel callback for city changes. Each non-null city replaces the local field and is stored
     * in the application; a null city leaves the current one unchanged.
     */
    @Override
    public void updateCities(AirNameInfo fromCityInfo,
            AirNameInfo toCityInfo) {

        if (fromCityInfo != null) {
            mFromCityInfo = fromCityInfo;
            ((MyApplication) getApplication())
                    .setDepartAirName(fromCityInfo);
        }

        if (toCityInfo != null) {
            mToCityInfo = toCityInfo;
            ((MyApplication) getApplication())
                    .setArriveAirName(toCityInfo);
        }
    }

    /**
     * Every exit from this page leaves the purchase manager on the outbound leg, so a return-leg
     * page never leaves the trip type set to return for the next screen.
     */
    @Override
    public void finish() {
        ((MyApplication) getApplication()).getPurchaseManager().tripType = TripType.GOTRIP;
        super.finish();
    }
}
