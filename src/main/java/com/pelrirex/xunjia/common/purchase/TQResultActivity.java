/*
 * Shows the flight fares found for one route and day, and lets the user sort them, step a day back
 * or forward, edit the search in a drop-down panel and pick a flight. queryTickets sends the
 * search, parseWebData parses the reply on a worker thread, and the handler brings the result back
 * to the main thread to fill the header and the list. The activity, FlightSearchState and the
 * application's purchase cart share the query: the sorted list and chosen dates and cities go to
 * FlightSearchState. On round trips the query is also copied into the cart, so restartQuery can
 * start over from the go leg. Most methods branch on FlightSearchState.isOneWay and the cart's
 * tripType, which together choose between one-way, go leg and return leg.
 */
package com.pelrirex.xunjia.common.purchase;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.app.MyApplication;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.customviews.AlertView;
import com.pelrirex.xunjia.common.frame.customviews.AlertView.RetryListener;
import com.pelrirex.xunjia.common.frame.http.HttpRequest.HttpCallback;
import com.pelrirex.xunjia.common.frame.http.LoadingDialog.DialogCallback;
import com.pelrirex.xunjia.common.frame.ui.BaseListAdapter;
import com.pelrirex.xunjia.common.frame.ui.entities.AirNameInfo;
import com.pelrirex.xunjia.common.frame.ui.entities.HotelCityInfo;
import com.pelrirex.xunjia.common.frame.utils.ActivityStack;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.TitleBar.TitleBarListener;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils2;
import com.pelrirex.xunjia.common.frame.utils.ViewHolder;
import com.pelrirex.xunjia.common.purchase.QueryPopupHelper.QueryPopupListener;
import com.pelrirex.xunjia.common.purchase.TripState.TripType;
import com.pelrirex.xunjia.common.purchase.entities.purchase.AirTicketInfo;
import com.pelrirex.xunjia.common.purchase.entities.purchase.SortComparator;
import com.pelrirex.xunjia.common.purchase.entities.purchase.SortComparator.SortField;
import com.pelrirex.xunjia.common.purchase.entities.purchase.SortComparator.SortOrder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as its own click listener for the sort buttons, day arrows and route bar, and as the
 * QueryPopupListener that receives edits made in the query panel.
 */
public class TQResultActivity extends OrderBaseActivity implements
		View.OnClickListener, QueryPopupListener {

	/** 前一天/后一天、日期及星期几、出发城市、到达城市 **/
	private TextView preDayView, nextDayView, dayMsgView, fromCityView,
			toCityView;

	/** 机票信息列表 **/
	private ListView resultList;
	// 按时间、价格、返点排序
	private TextView sortPriceView, sortRebateView, sortTimeView;
	/**
	 * tmidLayout opens or closes the query panel when tapped; fromToLayout is only looked up.
	 */
	private LinearLayout fromToLayout, tmidLayout;
	// 切换城市和日期图标
	private ImageView arrowIcon;

	// 底部筛选layout
	private LinearLayout bottomLayout;
	// 警告layout，数据加载异常时显示
	private LinearLayout alertLayout;

	/**
	 * Used as the log tag and as the page name sent to Analytics in onResume and onPause.
	 */
	private static final String TAG = "TQResultActivity";
	/**
	 * Created once in initData over ticketList; the sort methods call it without a null check, so
	 * it must exist before any result arrives.
	 */
	private BaseListAdapter<AirTicketInfo.AirMsg> adapter;
	/**
	 * Single list backing the adapter; it is cleared and refilled in place, and the sort methods
	 * store this same list object into FlightSearchState's ticket info.
	 */
	private List<AirTicketInfo.AirMsg> ticketList = new ArrayList<AirTicketInfo.AirMsg>();
	// 月份到Calendar月份值的映射
	private int[] monthDays;
	private final int goTripCode = 1;
	private final int returnTripCode = 2;
	/**
	 * Set from the isFromTicketQuery extra; only when true, and not on the return leg, is a
	 * successful search saved to the recent query list.
	 */
	private boolean fromTicketQuery;

	// 筛选参数
	private AirTicketInfo ticketInfo;
	/**
	 * Airline filter; its code is sent as aircode unless it is empty or equal to "00".
	 */
	private AirNameInfo airInfo;
	/**
	 * Overwritten by queryDay with today and today plus 365 days, and saved with the query for
	 * restarts.
	 */
	private String sendTeamTime, destroyTime;
	/**
	 * Kept in go-leg order; on the return leg the request and the labels use them swapped.
	 */
	private AirNameInfo fromCity, toCity;

	/**
	 * Return-leg date from the checkedReturnTime extra; on the return leg the request and day
	 * stepping use this date.
	 */
	private String returnDate;

	/**
	 * Date that the request and day stepping use for one-way and the go leg; on the return leg
	 * initParams sets it to the return date. queryDay expects year, month and day separated by
	 * '-'.
	 */
	private String startDate;

	/**
	 * Created on the main thread with no looper argument, so it runs on the main looper;
	 * parseWebData's worker thread posts 1 after a successful parse and 2 after one that threw.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				refreshResults();
				break;

			// A failed parse ends in the same retry overlay as a failed request.
			case 2:
				unregisterCloseReceiver();

				break;
			}
		}

		// Fills the header and list after parsing. The header reads as the start date followed by
		// the weekday in parentheses, where data.week indexes the weeks_day array;
		// saveSelectedDate later splits this text at '(' to get the date back.
		private void refreshResults() {
			if (null != ticketInfo) {
				StringBuffer buffer = new StringBuffer();
				buffer.append(ticketInfo.data.startDate)
						.append("(")
						.append(getResources().getStringArray(R.array.weeks_day)[ticketInfo.data.week])
						.append(")");
				dayMsgView.setText(buffer.toString());
				fromCityView.setText(ticketInfo.data.fromCityName);
				toCityView.setText(ticketInfo.data.toCityName);

				// Cleared even when the new list is null, so an empty result never keeps rows from
				// the previous day.
				ticketList.clear();

				if (null != ticketInfo.data.list) {
					showResultState();
					ticketList.addAll(ticketInfo.data.list);
					// Each new result is sorted by time in the current timeOrder; sortByTime then
					// flips timeOrder and updates the buttons.
					sortByTime();
					if (null != adapter) {
						adapter.notifyDataSetChanged();
						dataHelper.cancel();
					} else {
						dataHelper.cancel();
					}
				} else {
					showEmptyState();
				}
			} else {
				// A null ticketInfo only closes the loading dialog, leaving the list and overlay
				// as they were.
				dataHelper.cancel();
			}
			// Runs on every path, so on round trips the cart's query state is refreshed after each
			// result, even an empty one.
			registerCloseReceiver();
		}
	};

	private SortField sortField = SortField.TYP_TIME;
	/**
	 * Each order is the one the next tap on that button will apply; a sort flips its own order
	 * after using it, and updateSortButtons resets the other two to these starting values.
	 */
	private SortOrder timeOrder = SortOrder.TYPE_DESC,
			priceOrder = SortOrder.TYPE_ASC,
			rebateOrder = SortOrder.TYPE_DESC;
	/**
	 * Null whenever a popup is closed; the show methods read null as "build and show", and the
	 * dismiss methods set the field back to null.
	 */
	private PopupWindow queryPopup = null, roundPopup = null;
	/**
	 * Built in showQueryPopup only when ticket info, both cities and a start date exist;
	 * onActivityResult forwards picks to it and ignores them while it is null.
	 */
	private QueryPopupHelper queryHelper = null;

	@Override
	protected void onDestroy() {
		super.onDestroy();
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_ticket_price);
		super.onCreate(savedInstanceState);
		MyApplication app = (MyApplication) getApplication();
		// 往返时压栈
		if (!FlightSearchState.getInstance().isOneWay()) {
			// Round-trip instances are pushed under a key made of the leg and the class name;
			// restartQuery removes the go-leg entry under the same GOTRIP_TQResultActivity key.
			if (app.getPurchaseCart().tripType == TripType.GOTRIP) {
				ActivityStack.getInstance().pushActivity(
						"GOTRIP_TQResultActivity", this);
			}

			if (app.getPurchaseCart().tripType == TripType.RETURNTRIP) {
				ActivityStack.getInstance().pushActivity(
						"RETURNTRIP_TQResultActivity", this);
			}
		}
	}

	/**
	 * Failure path for every request: hides the list and bottom bar, shows the alert overlay whose
	 * retry runs queryTickets again, and closes the loading dialog. Called from the HTTP error
	 * callbacks and from handler message 2.
	 */
	private void unregisterCloseReceiver() {
		// 失败
		resultList.setVisibility(View.GONE);
		overlayView.show(new RetryListener() {
			@Override
			public void onRetry() {
				queryTickets();
			}
		}, null);

		bottomLayout.setVisibility(View.GONE);
		dataHelper.cancel();
	}

	/**
	 * 显示结果内容
	 */
	private void showResultContent() {
		// Called from onSuccess before parsing, so the list is visible while the worker thread
		// runs; showResultState does the same after parsing.
		resultList.setVisibility(View.VISIBLE);
		overlayView.hide();
		bottomLayout.setVisibility(View.VISIBLE);
	}

	/* 初始化机票信息列表 **/
	@SuppressWarnings("deprecation")
	private void initAdapter() {
		// One buffer is reused for every row, so each use begins by clearing it.
		final StringBuffer sb = new StringBuffer();
		adapter = new BaseListAdapter<AirTicketInfo.AirMsg>(TQResultActivity.this,
				R.layout.item_ticket_find, ticketList) {
			@Override
			protected void convert(ViewHolder holder, final AirTicketInfo.AirMsg msg,
					int position) {
				if (msg != null) {
					try {
						/* 起飞时间 **/
						holder.setText(R.id.tvFromTime, msg.startTime);

						/* 到达时间 **/
						holder.setText(R.id.tvToTime, msg.endTime);

						/* 机场 起飞、到达地 **/
						holder.setText(R.id.tvFromAirport, msg.fromAir
								+ msg.fromTerminal);
						holder.setText(R.id.tvToAirport, msg.toAir
								+ msg.toTerminal);

						/* 返点 */
						sb.delete(0, sb.length());
						// Builds two font spans, the label in grey and policy_return with a
						// percent sign in green, and passes them through Html.fromHtml so the row
						// shows two colours.
						sb.append("<font color=\"#999999\" ");
						sb.append(">");
						sb.append(getString(R.string.rebate_item));
						sb.append("</font>");
						sb.append("<font color=\"#0dc17b\" ");
						sb.append(">");
						sb.append(msg.policy_return);
						sb.append("%");
						sb.append("</font>");
						AppUtils.logDebug(TAG, sb.toString());
						holder.setText(R.id.tvRebate,
								Html.fromHtml(sb.toString()));

						/* 价格 */
						holder.setText(R.id.tvPrice, "\uffe5" + String.valueOf(msg.fare));

						/* 航空公司 */
						sb.delete(0, sb.length());
						// The flight label joins airline name, code and flight number, then '|',
						// flight type and pause, with no spaces between the parts.
						sb.append(msg.airName).append(msg.air)
								.append(msg.flyNum).append("|")
								.append(msg.flyType).append(msg.pause);
						holder.setText(R.id.tvAirlines, sb.toString());

						/* 显示图标 */
						if (!TextUtils.isEmpty(msg.airName_logo)) {
							// With an empty logo URL nothing is loaded into ivIcon.
							holder.loadImage(R.id.ivIcon, msg.airName_logo,
									R.drawable.smaill_supplier_logo, false);
						}

						// 如果是最后一个就显示分割线是否则不显示
						final View view = holder.getView(R.id.vGrapB);
						// Divider shown only on the last row, where position + 1 equals the list
						// size.
						if ((position + 1) == ticketList.size()) {
							view.setVisibility(View.VISIBLE);
						} else {
							view.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						// Any exception while binding is logged, and the row keeps whatever was
						// set before the exception.
						AppUtils.logError(TAG, "convert:" + e);
					}
				}
			}
		};
		resultList.setAdapter(adapter);
	}

	@Override
	public void initListeners() {
		sortPriceView.setOnClickListener(this);
		sortRebateView.setOnClickListener(this);
		sortTimeView.setOnClickListener(this);
		preDayView.setOnClickListener(this);
		nextDayView.setOnClickListener(this);
		// Only the row position goes to CheckBunkActivity, so it refers to the current sorted
		// order, which the sort methods also store in FlightSearchState's ticket info.
		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AppUtils.logDebug(TAG, "the posite is " + position);
				Intent intent = new Intent(TQResultActivity.this,
						CheckBunkActivity.class);
				intent.putExtra("position", position);
				// Runs before the start so that, on round trips, the date shown in the header
				// reaches the shared ticket info.
				saveSelectedDate();
				AppUtils.startActivity(TQResultActivity.this, intent);
			}
		});

		tmidLayout.setOnClickListener(this);
	}

	/**
	 * 保存选择的日期
	 */
	private void saveSelectedDate() {
		// One-way skips this. On round trips the header text, a date followed by "(weekday)", is
		// split at '(' and the part before it overwrites data.startDate in FlightSearchState's
		// ticket info.
		if (!FlightSearchState.getInstance().isOneWay()) {
			MyApplication app = (MyApplication) getApplication();
			String date = dayMsgView.getText().toString();
			if (FlightSearchState.getInstance().getTicketInfo().data != null) {
				String[] tmp = date.split("\\(");
				String startdate = tmp[0];
				FlightSearchState.getInstance().getTicketInfo().data.startDate = startdate;
			}
		}
	}

	@Override
	public void initParams() {
		Intent intent = getIntent();
		// The keys read here match the ones restartQuery writes, so a restart reopens this
		// activity with the saved query.
		ticketInfo = (AirTicketInfo) intent.getSerializableExtra("mAirTicketInfo");
		fromCity = (AirNameInfo) intent.getSerializableExtra("mFromCityInfo");
		toCity = (AirNameInfo) intent.getSerializableExtra("mToCityInfo");
		startDate = intent.getStringExtra("checkedTime");
		sendTeamTime = intent.getStringExtra("sendTeamTime");
		destroyTime = intent.getStringExtra("destory_time");
		airInfo = (AirNameInfo) intent.getSerializableExtra("mAirNameInfo");
		fromTicketQuery = intent.getBooleanExtra("isFromTicketQuery", false);

		// 返程的情况
		returnDate = intent.getStringExtra("checkedReturnTime");
		MyApplication app = (MyApplication) getApplication();
		// On the return leg, the date used for requests and stepping becomes the return date, and
		// FlightSearchState's start date follows it.
		if (app.getPurchaseCart().tripType == TripType.RETURNTRIP) {
			startDate = returnDate;
			FlightSearchState.getInstance().setStartDate(startDate);
		}
	}

	@Override
	public void initData() {
		// The presence of this extra alone marks the search as one-way, whatever its value.
		if (getIntent().hasExtra("isFromSTicketQueryActivity")) {
			FlightSearchState.getInstance().setOneWay(true);
		}
		// queryDay needs this to turn the month part of a date into a Calendar month value.
		monthDays = getResources().getIntArray(R.array.calendar_month);

		initTitleBar();

		// Must exist before queryTickets, because every failure and empty path shows this overlay.
		overlayView = new AlertView(this, alertLayout, -1);
		setCityAndDate();
		// The adapter is created before the first request, since refreshResults sorts the list and
		// notifies the adapter.
		initAdapter();
		queryTickets();
		setScrollListener();
	}

	/**
	 * Tapping the title toggles the round-trip summary popup; the title text depends on whether
	 * the search is one-way, go leg or return leg.
	 */
	private void initTitleBar() {
		loadingHelper = getTitleBar(this, new TitleBarListener() {
			@Override
			public void onTitleClick() {
				showRoundTripPopup();
			}
		});
		if (FlightSearchState.getInstance().isOneWay()) {
			// 单程
			loadingHelper
					.setTitle(getResources().getString(R.string.ticket_price_title));
		} else {
			// 往返
			setTripTitle();
		}
	}

	private void setTripTitle() {
		if (((MyApplication) getApplication()).getPurchaseCart().tripType == TripType.GOTRIP) {
			loadingHelper.setTitle(getResources().getString(
					R.string.ticket_go_trip_price_title));
		} else {
			loadingHelper.setTitle(getResources().getString(
					R.string.ticket_return_trip_price_title));
			// Only the return leg shows the selected-ticket label, in white here;
			// showRoundTripPopup turns it gold while the summary is open.
			loadingHelper
					.setSelectedTitle(R.string.ticket_selected_ticket_title,
							R.color.transparent, getResources().getColor(R.color.white));
		}
	}

	/**
	 * On the return leg the stored cities appear swapped, so the origin label shows toCity.
	 */
	private void setCityNames() {
		if (((MyApplication) getApplication()).getPurchaseCart().tripType == TripType.RETURNTRIP) {
			// 返程，出发与到达城市互换
			if (toCity != null) {
				fromCityView.setText(toCity.airname);
			}
			if (fromCity != null) {
				toCityView.setText(fromCity.airname);
			}
		} else {
			if (fromCity != null) {
				fromCityView.setText(fromCity.airname);
			}
			if (toCity != null) {
				toCityView.setText(toCity.airname);
			}
		}
	}

	/**
	 * Fills the route labels and the date header before any result arrives; refreshResults later
	 * overwrites them with the server's names and date.
	 */
	private void setCityAndDate() {
		if (!FlightSearchState.getInstance().isOneWay()) {
			setCityNames();
		} else {
			if (fromCity != null) {
				fromCityView.setText(fromCity.airname);
			}
			if (toCity != null) {
				toCityView.setText(toCity.airname);
			}
		}
		if (null != dayMsgView) {
			dayMsgView.setText(formatDate(startDate));
		}
	}

	/**
	 * Creates the purchase cart if it is missing, then puts go-leg parameters for one-way and the
	 * go leg, and swapped ones for the return leg.
	 */
	private void fillQueryParams(Map<String, String> params) {
		MyApplication app = (MyApplication) getApplication();
		if (null == app.getPurchaseCart()) {
			app.initPurchaseCart();
		}
		if (FlightSearchState.getInstance().isOneWay()) {
			gotrip(params);
		} else {
			if (app.getPurchaseCart().tripType == TripType.RETURNTRIP) {
				returnTrip(params);
			} else {
				gotrip(params);
			}
		}
	}

	/**
	 * A missing city leaves its key out of the request; startdate is always put, even when null.
	 */
	private void gotrip(Map<String, String> params) {
		if (fromCity != null) {
			params.put("from_cod", fromCity.code);
		}
		if (toCity != null) {
			params.put("to_code", toCity.code);
		}
		params.put("startdate", startDate);
	}

	/**
	 * Return-leg request: the origin code comes from toCity, the destination code from fromCity,
	 * and the date from returnDate.
	 */
	private void returnTrip(Map<String, String> params) {
		if (fromCity != null) {
			params.put("from_cod", toCity.code);
		}
		if (toCity != null) {
			params.put("to_code", fromCity.code);
		}
		params.put("startdate", returnDate);
	}

	/**
	 * 查询机票列表
	 */
	private void queryTickets() {
		// Clears old rows first so the list is empty while the new request loads.
		if (adapter != null) {
			ticketList.clear();
			adapter.notifyDataSetChanged();
		}
		// Each request gets a new loading helper, kept in dataHelper, which the handler and the
		// failure paths later cancel.
		dataHelper = getLoadingDialog("");
		dataHelper.attachView(alertLayout);
		dataHelper.setDialogCallback(new DialogCallback() {
			@Override
			public void onCancel() {
				// Cancelling the loading dialog closes the dialog and leaves the activity.
				dataHelper.cancel();
				AppUtils.finishWithAnimation(TQResultActivity.this);
			}
		});
		// Keys are from_cod, to_code, startdate and, when an airline is chosen, aircode.
		Map<String, String> params = new HashMap<String, String>(4);
		if (!FlightSearchState.getInstance().isOneWay()) {
			fillQueryParams(params);
		} else {
			if (fromCity != null) {
				params.put("from_cod", fromCity.code);
			}
			if (toCity != null) {
				params.put("to_code", toCity.code);
			}
			params.put("startdate", startDate);
		}

		if (airInfo != null && !TextUtils.isEmpty(airInfo.code) && !"00".equals(airInfo.code)) {
			params.put("aircode", airInfo.code);
		}

		dataHelper.request(ApiUrls.AIR_TICKET_BASE + ApiUrls.TICKET_PRICE_PATH, params,
				new HttpCallback() {

					@Override
					public void onServiceError(int errCode) {
						AppUtils.logDebug(TAG, "serviceError()");
						unregisterCloseReceiver();
						dataHelper.cancel();
					}

					@Override
					public void onSuccess(String responseStr) {
						AppUtils.logDebug(TAG, responseStr);
						// The list is made visible before parsing; refreshResults later decides
						// whether rows or the empty message appear.
						showResultContent();
						parseWebData(responseStr);
						MyApplication app = (MyApplication) getApplication();
						if (null == app.getPurchaseCart()) {
							app.initPurchaseCart();
						}
						// Saving is skipped on the return leg, so a round trip is saved once, from
						// its go leg.
						if (fromTicketQuery
								&& app.getPurchaseCart().tripType != TripType.RETURNTRIP) {
							// 来自机票查询的要保存记录
							saveRecentQuery();
						}
					}

					@Override
					public void onResponseError(int respCode) {
						AppUtils.logDebug(TAG, "responseError:" + respCode);
						unregisterCloseReceiver();
						dataHelper.cancel();
					}

					@Override
					public void onException(Exception e) {
						AppUtils.logDebug(TAG, e + "");
						unregisterCloseReceiver();
						dataHelper.cancel();
					}

					@Override
					public void onNoNetwork() {
						AppUtils.logDebug(TAG, "noNetWorkError()");
						unregisterCloseReceiver();
						dataHelper.cancel();
					}

				}, true, false);
	}

	/**
	 * Parses off the main thread. The worker thread sets ticketInfo and FlightSearchState's ticket
	 * info before posting 1; a parse exception posts 2, which shows the retry overlay.
	 */
	protected void parseWebData(final String responseStr) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ticketInfo = AppUtils.parseJson(responseStr,
							AirTicketInfo.class);
					FlightSearchState.getInstance().setTicketInfo(ticketInfo);

					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					handler.sendEmptyMessage(2);
					AppUtils.logError(TAG, "parseWebData->" + e);
				}
			}
		}).start();
	}

	/**
	 * On round trips, copies the current query into the cart's queryState, which restartQuery
	 * reads back; one-way searches store nothing.
	 */
	public void registerCloseReceiver() {
		if (!FlightSearchState.getInstance().isOneWay()) {
			MyApplication app = (MyApplication) getApplication();
			app.getPurchaseCart().queryState.ticketInfo = ticketInfo;
			app.getPurchaseCart().queryState.airInfo = airInfo;
			app.getPurchaseCart().queryState.fromCity = fromCity;
			app.getPurchaseCart().queryState.toCity = toCity;
			app.getPurchaseCart().queryState.startDate = startDate;
			app.getPurchaseCart().queryState.sendTeamTime = sendTeamTime;
			app.getPurchaseCart().queryState.destroyTime = destroyTime;
			app.getPurchaseCart().queryState.returnDate = returnDate;
		}
	}

	@Override
	public void initViews() {
		// Views are looked up once here; the other methods use these fields without null checks.
		preDayView = (TextView) findViewById(R.id.tvPreDay);
		nextDayView = (TextView) findViewById(R.id.tvNextDay);
		dayMsgView = (TextView) findViewById(R.id.tvDayMsg);
		fromCityView = (TextView) findViewById(R.id.tvFromCity);
		toCityView = (TextView) findViewById(R.id.tvToCity);
		resultList = (ListView) findViewById(R.id.mlvMessage);
		sortPriceView = (TextView) findViewById(R.id.tvSortPrice);
		sortRebateView = (TextView) findViewById(R.id.tvSortfd);
		sortTimeView = (TextView) findViewById(R.id.tvSortTime);
		fromToLayout = (LinearLayout) findViewById(R.id.rlFromTo);
		tmidLayout = (LinearLayout) findViewById(R.id.ll_atp_tmid);
		arrowIcon = (ImageView) findViewById(R.id.ivJt);
		bottomLayout = (LinearLayout) findViewById(R.id.llBottom);
		alertLayout = (LinearLayout) findViewById(R.id.llAlert);
	}

	/**
	 * 结果为空。
	 */
	private void showEmptyState() {
		// Shown when the server's list is null: hides the list and bottom bar and shows the
		// ticket_empty message with no retry action.
		resultList.setVisibility(View.GONE);
		overlayView.show(getString(R.string.ticket_empty), null);
		bottomLayout.setVisibility(View.GONE);
		dataHelper.cancel();
	}

	private void showResultState() {
		resultList.setVisibility(View.VISIBLE);
		overlayView.hide();
		bottomLayout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page timing comes in pairs: onPageStart here and onPageEnd in onPause, both under TAG.
		Analytics.onPageStart(this, TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPageEnd(this, TAG);
	}

	/**
	 * Guards the previous-day button. On the return leg, when the start and return dates are equal
	 * after trimming, it shows error_ticket_return_date and returns false; one-way and the go leg
	 * always pass.
	 */
	private boolean checkReturnDateValid() {
		MyApplication app = (MyApplication) getApplication();
		TripState purchaseCart = app.getPurchaseCart();
		boolean valid = true;
		if (FlightSearchState.getInstance().isOneWay()) {
			valid = true;
		} else {
			// 往返
			if (startDate.trim().equals(returnDate.trim())
					&& purchaseCart.tripType == TripType.RETURNTRIP) {
				valid = false;
				ToastUtils2.show(this,
						R.string.error_ticket_return_date, alertLayout);
			}
		}
		return valid;
	}

	/**
	 * Guards the next-day button. On the go leg, equal start and return dates block the step with
	 * error_ticket_send_date; one-way and the return leg always pass.
	 */
	private boolean checkGoDateValid() {
		MyApplication app = (MyApplication) getApplication();
		TripState purchaseCart = app.getPurchaseCart();

		boolean valid = true;
		if (FlightSearchState.getInstance().isOneWay()) {
			valid = true;
		} else {
			// 往返
			if (startDate.trim().equals(returnDate.trim())
					&& purchaseCart.tripType == TripType.GOTRIP) {
				valid = false;
				ToastUtils2.show(this,
						R.string.error_ticket_send_date, alertLayout);
			}
		}
		return valid;
	}

	@Override
	public void onClick(View v) {
		// Every case except the query panel and the default case first sends an Analytics event.
		switch (v.getId()) {
		case R.id.tvPreDay:
			Analytics.onEvent(this, "XPurchase", "机票报价页“前一天”按钮");
			if (checkReturnDateValid()) {
				changeDay(-1);
			}
			break;
		case R.id.tvNextDay:
			Analytics.onEvent(this, "XPurchase", "机票报价页“后一天”按钮");
			if (checkGoDateValid()) {
				changeDay(1);
			}

			break;
		case R.id.tvSortTime:
			Analytics.onEvent(this, "XPurchase", "时间排序");
			// 按时间排序
			sortByTime();
			break;
		case R.id.tvSortPrice:
			Analytics.onEvent(this, "XPurchase", "价格排序");
			// 按价格排序
			sortByPrice();
			break;
		case R.id.ll_atp_tmid:
			openQueryPage();
			break;
		case R.id.tvSortfd:
			Analytics.onEvent(this, "XPurchase", "返点排序");
			// 按返点排序
			sortByRebate();
			break;
		default:
			break;
		}
	}

	/**
	 * Sorts in place with the current timeOrder, then flips timeOrder so the next tap reverses the
	 * order. Example: timeOrder starts as TYPE_DESC, so the first result is sorted descending and
	 * timeOrder becomes TYPE_ASC; the next tap sorts ascending and sets it back to TYPE_DESC.
	 */
	private void sortByTime() {
		sortField = SortField.TYP_TIME;

		Collections.sort(ticketList, new SortComparator(sortField, timeOrder));
		// 刷新布局
		timeOrder = (timeOrder == SortOrder.TYPE_ASC) ? SortOrder.TYPE_DESC
				: SortOrder.TYPE_ASC;

		// Requires that FlightSearchState already holds ticket info with data, as parseWebData
		// sets it.
		AirTicketInfo atki = FlightSearchState.getInstance().getTicketInfo();
		atki.data.list = ticketList;
		FlightSearchState.getInstance().setTicketInfo(atki);

		adapter.notifyDataSetChanged();

		updateSortButtons();
	}

	/**
	 * Highlights the button for sortField and picks its title from the order that was just
	 * flipped. The other two get plain titles and icons, and their orders reset to TYPE_ASC for
	 * price and TYPE_DESC for time and rebate. Switching to another field therefore always starts
	 * from the same direction.
	 */
	private void updateSortButtons() {
		if (SortField.TYP_TIME == sortField) { // 实质现实结果时间排序
			if (SortOrder.TYPE_ASC == timeOrder) {
				sortTimeView.setText(R.string.jg_sort_time_title_1);
			} else {
				sortTimeView.setText(R.string.jg_sort_time_title_2);
			}
			sortTimeView.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.sort_time_hit, 0, 0);
			sortTimeView.setTextColor(getResources().getColor(
					R.color.btn_sort_title_p));

			sortPriceView.setText(R.string.jg_sort_jg_title);
			sortPriceView.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.btn_sort_jg, 0, 0);
			sortPriceView.setTextColor(getResources().getColor(
					R.color.btn_sort_title));
			priceOrder = SortOrder.TYPE_ASC;

			sortRebateView.setText(R.string.jg_sort_fd_title);
			sortRebateView.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.btn_sort_fd, 0, 0);
			sortRebateView.setTextColor(getResources().getColor(
					R.color.btn_sort_title));
			rebateOrder = SortOrder.TYPE_DESC;
		} else if (SortField.TYPE_FANGDIAN == sortField) { // 实质显示结果返点排序
			if (SortOrder.TYPE_ASC == rebateOrder) {
				sortRebateView.setText(R.string.jg_sort_fd_title_1);
			} else {
				sortRebateView.setText(R.string.jg_sort_fd_title_2);
			}
			sortRebateView.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.sort_fd_hit, 0, 0);
			sortRebateView.setTextColor(getResources().getColor(
					R.color.btn_sort_title_p));

			sortTimeView.setText(R.string.jg_sort_time_title);
			sortTimeView.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.btn_sort_time, 0, 0);
			sortTimeView.setTextColor(getResources().getColor(
					R.color.btn_sort_title));
			timeOrder = SortOrder.TYPE_DESC;

			sortPriceView.setText(R.string.jg_sort_jg_title);
			sortPriceView.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.btn_sort_jg, 0, 0);
			sortPriceView.setTextColor(getResources().getColor(
					R.color.btn_sort_title));
			priceOrder = SortOrder.TYPE_ASC;
		} else if (SortField.TYPE_PRICE == sortField) // 实质显示结果价格现实排序
		{
			if (SortOrder.TYPE_ASC == priceOrder) {
				sortPriceView.setText(R.string.jg_sort_jg_title_1);
			} else {
				sortPriceView.setText(R.string.jg_sort_jg_title_2);
			}
			sortPriceView.setTextColor(getResources().getColor(
					R.color.btn_sort_title_p));
			sortPriceView.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.sort_jg_hit, 0, 0);

			sortTimeView.setText(R.string.jg_sort_time_title);
			sortTimeView.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.btn_sort_time, 0, 0);
			sortTimeView.setTextColor(getResources().getColor(
					R.color.btn_sort_title));
			timeOrder = SortOrder.TYPE_DESC;

			sortRebateView.setText(R.string.jg_sort_fd_title);
			sortRebateView.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.btn_sort_fd, 0, 0);
			sortRebateView.setTextColor(getResources().getColor(
					R.color.btn_sort_title));
			rebateOrder = SortOrder.TYPE_DESC;
		}
		// Scrolls back to the top after every re-sort.
		resultList.setSelection(0);
	}

	/**
	 * Same steps as sortByTime, using rebateOrder: sort, flip, store in FlightSearchState, notify,
	 * update the buttons.
	 */
	private void sortByRebate() {
		sortField = SortField.TYPE_FANGDIAN;
		Collections.sort(ticketList, new SortComparator(sortField, rebateOrder));
		// 刷新布局
		rebateOrder = (rebateOrder == SortOrder.TYPE_ASC) ? SortOrder.TYPE_DESC
				: SortOrder.TYPE_ASC;

		AirTicketInfo atki = FlightSearchState.getInstance().getTicketInfo();
		atki.data.list = ticketList;
		FlightSearchState.getInstance().setTicketInfo(atki);

		adapter.notifyDataSetChanged();

		updateSortButtons();
	}

	/**
	 * priceOrder starts at TYPE_ASC, so the first price tap sorts ascending and leaves TYPE_DESC
	 * for the next tap.
	 */
	private void sortByPrice() {
		sortField = SortField.TYPE_PRICE;

		Collections.sort(ticketList, new SortComparator(sortField, priceOrder));
		// 刷新布局
		priceOrder = (priceOrder == SortOrder.TYPE_ASC) ? SortOrder.TYPE_DESC
				: SortOrder.TYPE_ASC;

		AirTicketInfo atki = FlightSearchState.getInstance().getTicketInfo();
		atki.data.list = ticketList;
		FlightSearchState.getInstance().setTicketInfo(atki);

		adapter.notifyDataSetChanged();

		updateSortButtons();
	}

	/**
	 * 改变日期
	 * 
	 * @param delta 天数偏移
	 */
	private void changeDay(int delta) {
		// While the query panel is open, a tap on a day arrow only closes it and resets the arrow
		// icon; the day changes on the next tap.
		if (queryPopup == null) {
			queryDay(delta);
		} else {
			if (queryPopup.isShowing()) {
				queryPopup.dismiss();
				queryPopup = null;
				arrowIcon.setImageResource(R.drawable.jt_down);
			} else {
				queryDay(delta);
			}
		}
	}

	private void openQueryPage() {
		// 重设查询条件
		AppUtils.logDebug(TAG, "openQueryPage.");
		showQueryPopup();
	}

	/**
	 * 按下返回键时候
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back first closes an open query panel; the activity finishes only when no panel was
			// open. The method returns false for every key.
			if (!dismissQueryPopup()) {
				AppUtils.finishWithAnimation(this);
			}
			break;
		}
		return false;
	}

	/**
	 * 加载列表项图标
	 */
	private void loadIcon(ImageView v, String url) {
		// Loads the URL through AQuery into the ivIcon found from the activity. The cached default
		// supplier logo is preset, and the callback puts the loaded bitmap into the view.
		AppUtils.logDebug(TAG, "setListIconWithPre url= " + url);
		// 找背景图
		com.androidquery.AQuery fh = new com.androidquery.AQuery(this);
		Bitmap bmp = fh.getCachedImage(R.drawable.smaill_supplier_logo);
		com.androidquery.callback.BitmapAjaxCallback config = new com.androidquery.callback.BitmapAjaxCallback() {
			@Override
			protected void callback(String url, ImageView parent, Bitmap bm,
					com.androidquery.callback.AjaxStatus status) {
				parent.setImageBitmap(bm);
			}
		};
		config.preset(bmp);
		config.animation(-2);
		fh.id(R.id.ivIcon).image(url, true, true, 0,
				R.drawable.smaill_supplier_logo, config);
	}

	/**
	 * Fills the round-trip summary popup from the cart's selectedTrip: date and cities from its
	 * query, times, airports and flight label from its flight, and seat name, bunk and price from
	 * its seat. The restart button starts the search over.
	 */
	private void bindItemView(View viewItem) {
		TextView tvOrderStartDate = (TextView) viewItem
				.findViewById(R.id.tv_order_startdate);
		// from city
		TextView tvOrderFromCity = (TextView) viewItem
				.findViewById(R.id.tv_from_city);
		// to city
		TextView tvOrderToCity = (TextView) viewItem
				.findViewById(R.id.tv_to_city);

		// 起飞时间
		TextView tvOrderFromTime = (TextView) viewItem
				.findViewById(R.id.tv_from_time);
		// 降落时间
		TextView tvOrderToTime = (TextView) viewItem
				.findViewById(R.id.tv_to_time);

		// from airport
		TextView tvFromAirport = (TextView) viewItem
				.findViewById(R.id.tv_from_airport);
		// to airport
		TextView tvToAirport = (TextView) viewItem
				.findViewById(R.id.tv_to_airport);

		ImageView iv_icon = (ImageView) viewItem.findViewById(R.id.ivIcon);

		// 航班号
		TextView tvAirlines = (TextView) viewItem
				.findViewById(R.id.tv_airContent);
		// 座位
		TextView tvBunkName = (TextView) viewItem.findViewById(R.id.tv_bunk_name);

		// 价格
		TextView tvPrice = (TextView) viewItem.findViewById(R.id.tvPrice);

		Button btnRestart = (Button) viewItem.findViewById(R.id.btnRestart);

		MyApplication app = (MyApplication) getApplication();
		tvOrderStartDate.setText(app.getPurchaseCart().selectedTrip.query.data.startDate);
		tvOrderFromCity
				.setText(app.getPurchaseCart().selectedTrip.query.data.fromCityName);
		tvOrderToCity
				.setText(app.getPurchaseCart().selectedTrip.query.data.toCityName);
		tvOrderFromTime
				.setText(app.getPurchaseCart().selectedTrip.flight.startTime);
		tvOrderToTime.setText(app.getPurchaseCart().selectedTrip.flight.endTime);
		tvFromAirport.setText(app.getPurchaseCart().selectedTrip.flight.fromAir);
		tvToAirport.setText(app.getPurchaseCart().selectedTrip.flight.toAir);
		// Cleared before building the flight label in the same layout as the list rows.
		stringBuffer.delete(0, stringBuffer.length());
		stringBuffer.append(app.getPurchaseCart().selectedTrip.flight.airName).append(app
						.getPurchaseCart().selectedTrip.flight.air).append(app.getPurchaseCart().selectedTrip.flight.flyNum)
				.append("|").append(app.getPurchaseCart().selectedTrip.flight.flyType)
				.append(app.getPurchaseCart().selectedTrip.flight.pause);
		tvAirlines.setText(stringBuffer.toString());
		tvBunkName
				.setText(app.getPurchaseCart().selectedTrip.seat.seatName + "["
						+ app.getPurchaseCart().selectedTrip.seat.bunk + "]");
		tvPrice.setText(getString(R.string.sign_yuan) + app.getPurchaseCart().selectedTrip.seat.price);
		loadIcon(iv_icon, app.getPurchaseCart().selectedTrip.flight.airName_logo);
		btnRestart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				restartQuery();
			}
		});
	}
	
	/**
	 * Reopens this activity as a fresh go leg from the query saved in the cart's queryState. The
	 * extras must be copied before the cart is set to null. The go-leg result and bunk activities
	 * are removed from ActivityStack under their GOTRIP_ keys before this one finishes.
	 */
	private void restartQuery() {
		Intent intent = new Intent(TQResultActivity.this,
				TQResultActivity.class);
		MyApplication app = (MyApplication) getApplication();
		intent.putExtra("mAirTicketInfo", app.getPurchaseCart().queryState.ticketInfo);
		intent.putExtra("mAirNameInfo", app.getPurchaseCart().queryState.airInfo);
		intent.putExtra("mFromCityInfo", app.getPurchaseCart().queryState.fromCity);
		intent.putExtra("mToCityInfo", app.getPurchaseCart().queryState.toCity);
		intent.putExtra("checkedTime", app.getPurchaseCart().queryState.startDate);
		intent.putExtra("sendTeamTime", app.getPurchaseCart().queryState.sendTeamTime);
		intent.putExtra("destory_time", app.getPurchaseCart().queryState.destroyTime);
		// 返程
		intent.putExtra("checkedReturnTime", app.getPurchaseCart().queryState.returnDate);
		app.getPurchaseCart().setTripType(TripType.GOTRIP);
		AppUtils.startActivity(TQResultActivity.this, intent);
		app.setPurchaseCart(null);
		ActivityStack.getInstance().removeActivity("GOTRIP_"+TQResultActivity.class.getSimpleName());
		ActivityStack.getInstance().removeActivity("GOTRIP_"+CheckBunkActivity.class.getSimpleName());
		AppUtils.finishWithAnimation(this);
	}

	/**
	 * A touch-driven scroll closes both popups; fling and idle do nothing.
	 */
	private void setScrollListener() {
		resultList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case SCROLL_STATE_TOUCH_SCROLL:
					dismissRoundPopup();
					dismissQueryPopup();
					break;
				case SCROLL_STATE_FLING:
					break;
				case SCROLL_STATE_IDLE:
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
	 * Toggles the summary popup under the title bar. Building it also turns the selected-ticket
	 * label gold, and a second tap dismisses it through dismissRoundPopup.
	 */
	private void showRoundTripPopup() {
		if (null == roundPopup) {
			roundPopup = new PopupWindow(this);
			View contentView = View.inflate(this, R.layout.layout_pop_qu_trip,
					null);
			DisplayMetrics dm = getResources().getDisplayMetrics();
			// 设置宽度
			roundPopup.setWidth(dm.widthPixels);
			// 设置高度
			roundPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			roundPopup.setContentView(contentView);
			roundPopup.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.transparent));
			roundPopup.showAsDropDown(findViewById(R.id.llTitle));
			loadingHelper.setSelectedTitle(R.string.ticket_selected_ticket_title,
					R.color.transparent, getResources().getColor(
							R.color.ticket_round_jin_se));
			// 初始化item
			bindItemView(contentView);

		} else {
			dismissRoundPopup();
		}
	}

	/**
	 * Toggles the query panel under vGrap and flips the arrow icon. The panel is wired to a
	 * QueryPopupHelper only when the query is complete; otherwise it shows without one.
	 */
	private void showQueryPopup() {
		if (null == queryPopup) {
			queryPopup = new PopupWindow(this);
			View contentView = View.inflate(this, R.layout.ticket_query, null);
			DisplayMetrics dm = getResources().getDisplayMetrics();
			// 设置宽度
			queryPopup.setWidth(dm.widthPixels);
			// 设置高度
			queryPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			queryPopup.setContentView(contentView);
			queryPopup.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.transparent));
			if (null != ticketInfo && null != fromCity && null != toCity
					&& !TextUtils.isEmpty(startDate)) {
				queryHelper = new QueryPopupHelper(this, contentView);
				MyApplication app = (MyApplication) getApplication();
				// On the return leg, the panel's departure date is the go leg's date from the
				// cart's selectedTrip, not startDate, which here holds the return date.
				if (app.getPurchaseCart().tripType == TripType.RETURNTRIP) {
					queryHelper.setQueryData(ticketInfo, fromCity, toCity,
							app.getPurchaseCart().selectedTrip.query.data.startDate,
							returnDate, airInfo);
				}else{
					queryHelper.setQueryData(ticketInfo, fromCity, toCity,
							startDate,
							returnDate, airInfo);
				}
				queryHelper.setListener(this);
			}
			queryPopup.showAsDropDown(findViewById(R.id.vGrap));
			arrowIcon.setImageResource(R.drawable.jt_up);
		} else {
			dismissQueryPopup();
		}
	}

	/**
	 * Stores a stepped date. On round trips it updates the current leg's date in both this
	 * activity and FlightSearchState; one-way also writes it into the shared ticket info's data.
	 * The Calendar argument is not read.
	 */
	private void onDateSelected(String date, Calendar calendar) {
		MyApplication app = (MyApplication) getApplication();
		if (!FlightSearchState.getInstance().isOneWay()) {
			if (app.getPurchaseCart().tripType == TripType.GOTRIP) {
				startDate = date;
				FlightSearchState.getInstance().setStartDate(startDate);
			} else {
				returnDate = date;
				FlightSearchState.getInstance().setReturnDate(returnDate);
			}
		} else {
			startDate = date;
			FlightSearchState.getInstance().setStartDate(startDate);
			FlightSearchState.getInstance().getTicketInfo().data.startDate = startDate;
		}
	}

	/**
	 * The date queryDay steps from: returnDate on the return leg, startDate in every other case.
	 */
	protected String getCurrentDate() {
		MyApplication app = (MyApplication) getApplication();
		if (!FlightSearchState.getInstance().isOneWay()) {
			if (app.getPurchaseCart().tripType == TripType.RETURNTRIP) {
				return returnDate;
			} else {
				return startDate;
			}
		} else {
			return startDate;
		}
	}

	/**
	 * 查询前一天或后一天的机票
	 * 
	 * @param delta 天数偏移
	 */
	private void queryDay(int delta) {
		// Steps the current date by delta days and searches again only if the result lies between
		// today and 365 days ahead. The date string is split on '-', and its month part is parsed
		// and looked up in monthDays to get the Calendar month. As a side effect, sendTeamTime and
		// destroyTime are reset.
		String date = getCurrentDate();
		if (!TextUtils.isEmpty(date)) {
			Locale locale = Locale.getDefault();
			// The Calendar starts at the current time, and set keeps that time of day, so the
			// strict after and before checks below can miss the two boundary days.
			Calendar calendar = Calendar.getInstance(locale);
			String[] dates = date.split("-");
			calendar.set(Integer.valueOf(dates[0]),
					monthDays[Integer.valueOf(dates[1])],
					Integer.valueOf(dates[2]));
			calendar.add(Calendar.DAY_OF_MONTH, delta);

			// 默认出发日期为今天
			DateFormat dateFormat = new SimpleDateFormat(getString(R.string.from_date_format),
					Locale.getDefault());
			Calendar nowCalendar = Calendar.getInstance(Locale.getDefault());
			sendTeamTime = dateFormat.format(nowCalendar.getTime());

			// 结束时间的默认日期为365天后
			Calendar destroyCalendar = Calendar.getInstance(Locale
					.getDefault());
			destroyCalendar.add(Calendar.DAY_OF_MONTH, 365);
			destroyTime = dateFormat.format(destroyCalendar.getTime());

			DateFormat sdf2 = new SimpleDateFormat(
					getString(R.string.from_date_format), locale);
			if (calendar.after(nowCalendar)
					&& calendar.before(destroyCalendar)) {
				onDateSelected(sdf2.format(calendar.getTime()), calendar);
				queryTickets();
			} else {
				// Boundary days are caught by comparing formatted strings: a stepped date that
				// formats the same as today or as the day 365 days ahead is still accepted;
				// anything else shows airticket_time_error.
				String cd = sdf2.format(calendar.getTime());
				String sn = sdf2.format(nowCalendar.getTime());
				String dt = sdf2.format(destroyCalendar.getTime());
				if (cd.equals(sn) || cd.equals(dt)) {
					onDateSelected(sdf2.format(calendar.getTime()), calendar);
					queryTickets();
				} else {
					ToastUtils2.show(this,
							getString(R.string.airticket_time_error),
							alertLayout);
				}

			}
		}
	}

	/**
	 * Request 1: the send_teamtime extra becomes the panel's departure date.
	 */
	private void applyCheckedTime(Intent data) {
		if (null != queryHelper && null != data) {
			// "send_teamtime"
			String checkedTime = data.getStringExtra("send_teamtime");
			queryHelper.setDepartDate(checkedTime);
		}
	}

	/**
	 * Request 5 reads the same send_teamtime key but sets the panel's return date.
	 */
	private void applySendTeamTime(Intent data) {
		if (null != queryHelper && null != data) {
			// "send_teamtime"
			String sendTeamTime = data.getStringExtra("send_teamtime");
			queryHelper.setReturnDate(sendTeamTime);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Codes 1 to 5 route the picked departure date, airline, departure city, arrival city and
		// return date into the query panel. resultCode is not checked, and each handler does
		// nothing while queryHelper or data is null.
		switch (requestCode) {
		case 1:
			applyCheckedTime(data);
			break;
		case 2:
			applyAirInfo(data);
			break;
		case 3:
			applyHotelFrom(data);
			break;
		case 4:
			applyHotelTo(data);
			break;
		case 5:
			applySendTeamTime(data);
			break;
		}
	}

	private void applyAirInfo(Intent data) {
		if (null != queryHelper && null != data) {
			AirNameInfo info = (AirNameInfo) data
					.getSerializableExtra("airInfo");
			queryHelper.setAirline(info);
		}
	}

	/**
	 * The city pickers return HotelCityInfo; only its code and name are copied, into a new
	 * AirNameInfo's code and airname.
	 */
	private void applyHotelFrom(Intent data) {
		if (null != queryHelper && null != data) {
			HotelCityInfo info = (HotelCityInfo) data
					.getSerializableExtra("city_info");
			if (info != null) {
				AirNameInfo fromCityInfo = new AirNameInfo();
				fromCityInfo.code = info.code;
				fromCityInfo.airname = info.name;
				queryHelper.setFromCity(fromCityInfo);
			}
		}
	}

	private void applyHotelTo(Intent data) {
		if (null != queryHelper && null != data) {
			HotelCityInfo info = (HotelCityInfo) data
					.getSerializableExtra("city_info");
			if (info != null) {
				AirNameInfo fromCityInfo = new AirNameInfo();
				fromCityInfo.code = info.code;
				fromCityInfo.airname = info.name;
				queryHelper.setToCity(fromCityInfo);
			}
		}
	}

	/**
	 * Called by the query panel with the edited search. It replaces the query fields, takes the
	 * return date from FlightSearchState, closes the panel, updates the labels and searches again.
	 * from and to are dereferenced, so they must not be null.
	 */
	@Override
	public void onQueryChanged(AirTicketInfo ticketInfo, AirNameInfo airInfo,
			AirNameInfo from, AirNameInfo to, String startDate,
			String sendTeamTime, String destroyTime) {
		this.ticketInfo = ticketInfo;
		this.fromCity = from;
		this.toCity = to;
		this.startDate = startDate;
		MyApplication app = (MyApplication) getApplication();
		this.returnDate = FlightSearchState.getInstance().getReturnDate();
		this.sendTeamTime = sendTeamTime;
		this.destroyTime = destroyTime;
		this.airInfo = airInfo;
		dismissQueryPopup();
		fromCityView.setText(fromCity.airname);
		toCityView.setText(toCity.airname);
		queryTickets();
	}

	/**
	 * On the return leg the selected-ticket label goes back to white on every call, even when no
	 * popup is open. Returns true only if a showing popup was closed.
	 */
	private boolean dismissRoundPopup() {
		MyApplication app = (MyApplication) getApplication();
		if (app.getPurchaseCart().tripType == TripType.RETURNTRIP) {
			loadingHelper
					.setSelectedTitle(R.string.ticket_selected_ticket_title,
							R.color.transparent, getResources().getColor(
									R.color.white));
		}
		boolean result = false;
		if (null != roundPopup && roundPopup.isShowing()) {
			roundPopup.dismiss();
			roundPopup = null;
			result = true;
		}
		return result;
	}

	/**
	 * Returns true only when an open panel was closed; onKeyDown uses this to decide whether back
	 * should finish the activity.
	 */
	private boolean dismissQueryPopup() {
		boolean result = false;
		if (null != queryPopup && queryPopup.isShowing()) {
			queryPopup.dismiss();
			queryPopup = null;
			arrowIcon.setImageResource(R.drawable.jt_down);
			result = true;
		}
		return result;
	}

	@Override
	public void onCityChanged(AirNameInfo from, AirNameInfo to) {
		// A null argument keeps the current city; each non-null one is also stored in
		// FlightSearchState.
		if (null != from) {
			fromCity = from;
			FlightSearchState.getInstance().setFromCity(fromCity);
		}
		if (null != to) {
			toCity = to;
			FlightSearchState.getInstance().setToCity(to);
		}
	}

	/**
	 * Every finish resets the cart's trip type to GOTRIP before the activity closes.
	 */
	@Override
	public void finish() {
		((MyApplication) getApplication()).getPurchaseCart().tripType = TripType.GOTRIP;
		super.finish();
	}

	/**
	 * Loads the stored queries, trims them when there are 10 or more, and appends the current
	 * query, so the saved list ends with ten or fewer entries.
	 */
	private List<Map<String, String>> getRecentQueries() {
		List<Map<String, String>> recentList = AppUtils.loadRecentQueries(this);
		if (recentList == null) {
			recentList = new ArrayList<Map<String, String>>();
		} else {
			// 超过10条做截取
			if (recentList.size() >= 10) {
				recentList = trimRecentList(recentList);
			}
		}
		Map<String, String> condition = buildQueryCondition();
		recentList.add(condition);
		return recentList;
	}

	/**
	 * fromCity and toCity must be set. Round trips add return_time and use the round-way type
	 * label.
	 */
	private Map<String, String> buildQueryCondition() {
		Map<String, String> condition = new HashMap<String, String>();
		condition.put("from_code", fromCity.code);
		condition.put("from_name", fromCity.airname);
		condition.put("to_code", toCity.code);
		condition.put("to_name", toCity.airname);
		if (FlightSearchState.getInstance().isOneWay()) {
			condition.put("type", getResources().getString(R.string.btn_text_one_way));
			condition.put("start_time", startDate);
		} else {
			condition.put("type",
					getResources().getString(R.string.btn_text_round_way));
			condition.put("start_time", startDate);
			condition.put("return_time", returnDate);
		}

		return condition;
	}

	/**
	 * 最近查看保存
	 */
	private void saveRecentQuery() {
		// The list is written with Java serialization, Base64-encoded and stored as text under
		// condition in the recentlyQuery preferences; an IOException drops the save without
		// notice.
		SharedPreferences sharedPreferences = getSharedPreferences(
				"recentlyQuery", Context.MODE_PRIVATE);
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		try {
			List<Map<String, String>> recentList = getRecentQueries();
			ObjectOutputStream outputStream = new ObjectOutputStream(
					byteArrayOutputStream);
			outputStream.writeObject(recentList);
			String recentlyQuery = new String(org.apache.commons.codec.binary.Base64
					.encodeBase64(byteArrayOutputStream.toByteArray()));

			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("condition", recentlyQuery);
			editor.commit();

		} catch (IOException e) {
			return;
		}
	}

	/**
	 * Makes length - 9 removals, leaving nine entries so that the appended query brings the total
	 * to ten. With 10 entries it removes the first. Each removal shifts later entries left, so
	 * with 12 entries it removes the ones that were first at indices 0, 2 and 4.
	 */
	private List<Map<String, String>> trimRecentList(
			List<Map<String, String>> recentList) {
		int length = recentList.size();
		for (int i = 0; i < length - 9; i++) {
			recentList.remove(i);
		}
		return recentList;
	}
}
