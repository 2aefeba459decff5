/*
 * Shows a month calendar for one line, limited to the days between a team date and a destroy date
 * passed in the intent, and lets the user pick a day. Each month shown fetches that month's day
 * data from the server through loadMonth; whatever the reply, initMonth then renders the month,
 * and buildMonthWeeks merges any server data into the day cells. With returnResult true, tapping a
 * valid day sends it back as the activity result and finishes. Otherwise the day's price rows
 * become editable and submitPrices uploads them. The fields currentYear and currentMonth,
 * selectedDay, lineBackup, canSubmit and saveSucceeded are shared by the callbacks and tie these
 * steps together.
 */
package com.pelrirex.xunjia.common.frame.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.customviews.MyListView;
import com.pelrirex.xunjia.common.frame.customviews.calendar.CalendarDay;
import com.pelrirex.xunjia.common.frame.customviews.calendar.CalendarMonth;
import com.pelrirex.xunjia.common.frame.customviews.calendar.CalendarView;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.http.LoadingDialog;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.dialog.PriceEditDialog;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.TitleBar;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils2;
import com.pelrirex.xunjia.common.frame.utils.ViewHolder;
import com.pelrirex.xunjia.supplier.mine.entities.LineInfo;
import com.pelrirex.xunjia.supplier.mine.entities.SerSupLineInfo;
import com.pelrirex.xunjia.supplier.mine.entities.SupLineInfo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * @title 日历选择放回一个选中的日期
 */
public class CalendarSelectorActivity1 extends BaseActivity implements
		OnClickListener {
	/**
	 * Created in initData before the first loadMonth, because every loadMonth callback reaches
	 * initMonth, which draws into this view.
	 */
	private CalendarView calendarView;
	private Button btn_ok;
	private View llyt_bottom;
	private ScrollView sv_content;
	private LinearLayout llyt_price_edit;
	private MyListView lv_price_edit;
	/**
	 * Holds the price rows of the selected day, and is refilled by showSelectedLine on each
	 * selection.
	 */
	public BaseListAdapter<LineInfo> priceAdapter;
	/**
	 * The cell that is currently highlighted; loadMonth clears it so that buildMonthWeeks can
	 * select the checked day of the new month again.
	 */
	private CalendarDay selectedDay;
	/**
	 * Info of the selected day; a trade-price edit on the first row is copied into its settlement
	 * as well.
	 */
	private SupLineInfo selectedLine;
	/**
	 * Upper bound for the day used when paging months; every month has a 28th, so Calendar.set
	 * cannot roll over into the next month.
	 */
	private final int  maxDayClamp=28; 
	/**
	 * Clone of the selected day's info taken before editing, restored when another day is picked
	 * without a successful save.
	 */
	private SupLineInfo lineBackup;
	/**
	 * 查看团期的时间格式
	 */
	private SimpleDateFormat dateTimeFormat;
	/**
	 * 每个月的格式 eg：六月
	 */
	private DateFormat monthNameFormat;
	/**
	 * 每天的格式 eg：星期六
	 */
	private DateFormat dayNameFormat;

	/**
	 * 当前的时间
	 */

	private Date currentDate;
	/**
	 * 当前的时间戳
	 */
	private Calendar currentCalendar;

	/**
	 * The month on screen; currentYear and currentMonth (0-based) are the values
	 * buildRequestParams sends, and the two paging methods change them.
	 */
	private int currentYear;
	private int currentMonth;
	private int currentDay;
	private String currentTime;
	/**
	 * Appended to the date-only extras so they match the "yyyy-MM-dd hh:mm:ss" pattern of
	 * dateTimeFormat.
	 */
	private String timeSuffix =" 00:00:00";
	/**
	 * 参团的时间
	 */
	private Date teamDate;
	/**
	 * 参团的时间戳
	 */
	private Calendar teamCalendar;
	/**
	 * Team date parts; the first day that can be picked, and the limit for paging back.
	 */
	private int teamYear;
	private int teamMonth;
	private int teamDay;
	/**
	 * Team date extra, with timeSuffix appended in initParams.
	 */
	private String sendTeamTime;

	/**
	 * 查看团期的时间
	 */
	private Date checkedDate;
	/**
	 * 查看团期的时间戳
	 */
	private Calendar checkedCalendar;
	/**
	 * Checked date parts; the day that starts out selected, and the month shown first.
	 */
	private int checkedYear;
	private int checkedMonth;
	private int checkedDay;
	private String checkedTime;

	/**
	 * 解散的时间
	 */
	private Date destroyDate;
	/**
	 * 解散的时间戳
	 */
	private Calendar destroyCalendar;
	/**
	 * Destroy date parts; the last day that can be picked, and the limit for paging forward.
	 */
	private int destroyYear;
	private int destroyMonth;
	private int destroyDay;
	/**
	 * Destroy date extra, with timeSuffix appended in initParams.
	 */
	private String destroyTime;
	/**
	 * 日历的标题
	 */
	private String calendarTitle;
	/**
	 * 每个月某天的时间信息服务器返回的
	 */

	private SerSupLineInfo serverLines = null;
	/**
	 * 前一个月的按钮
	 */
	private ImageView prevButton;
	/**
	 * 后一个月的按钮
	 */
	private ImageView nextButton;
	/**
	 * 是否能提交
	 */
	private boolean canSubmit = false;
	/**
	 * 是否正在提交中
	 */
	private boolean submitting = false;
	/**
	 * 是否有返回值
	 */
	private boolean returnResult = true;
	/**
	 * 线路id
	 */
	private String lineId = "";
	/**
	 * 是否保存成功
	 */
	private boolean saveSucceeded = false;
	/**
	 * 天的时间戳
	 */
	private Calendar tempCalendar = null;
	/**
	 * 当前的日期
	 */
	private int pendingDay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_calendar_selector);
		AppUtils.logInfo("CalendarSelectorActivity", "onCreate.");
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initParams() {
		// A non-empty lineId makes initViews block the save button and is a precondition for
		// submitPrices.
		lineId = getIntent().getStringExtra("serializable");
		returnResult = getIntent().getBooleanExtra(
				"resultSerializable", true);
		tempCalendar = Calendar.getInstance();
		sendTeamTime = getIntent().getStringExtra("sendTeamTime");
		sendTeamTime += timeSuffix;
		checkedTime = getIntent().getStringExtra("checkedTime");
		checkedTime += timeSuffix;
		destroyTime = getIntent().getStringExtra("destory_time");
		destroyTime += timeSuffix;
		calendarTitle = getIntent().getStringExtra("calendar_title");

	}

	/**
	 * Applies when returnResult is true: a tap returns the day at once, so the price editor and
	 * the bottom bar stay hidden.
	 */
	private void hideEditViewsIfNoReturn() {
		if (returnResult) {
			findViewById(R.id.llyt_price_edit).setVisibility(View.GONE);
			llyt_bottom.setVisibility(View.GONE);
		}
	}

	/**
	 * 价格编辑类型，数据的适配器
	 */
	void initPriceAdapter() {
		// Each row shows the four values of one price type, and every value cell opens
		// PriceEditDialog through the one shared listener below.
		priceAdapter = new BaseListAdapter<LineInfo>(
				CalendarSelectorActivity1.this, R.layout.item_providers_calendar) {
			/**
			 * 点击编辑事件的监听器
			 */
			private OnClickListener priceClickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The row's LineInfo comes from the tag set in convert, and the value label is
					// the first child of the tapped layout.
					final LineInfo line = (LineInfo) v.getTag();
					final LinearLayout layout = (LinearLayout) v;
					if (layout.getChildAt(0) != null) {
						if (layout.getChildAt(0) instanceof TextView) {
							final TextView valueView = (TextView) layout
									.getChildAt(0);
							PriceEditDialog dialog = new PriceEditDialog(
									CalendarSelectorActivity1.this);
							dialog.setTitle(line.getP_type());
							String title = "";
							// Fills the dialog with the current value of the field matched by the
							// view id; only inventory hides the currency sign.
							switch (v.getId()) {
							case R.id.llyt_store:
								dialog.setShowCurrencyLogo(false)
										.setTitle(line.getP_type())
										.setPrice(line.getInventory() + "");
								title = getResources().getString(
										R.string.providers_store);
								break;
							case R.id.llyt_trade_price:
								dialog.setPrice(line.getP_settlement() + "");
								title = getResources().getString(
										R.string.providers_trade_price);
								break;
							case R.id.llyt_suggest_price:
								dialog.setPrice(line.getP_market() + "");
								title = getResources().getString(
										R.string.providers_suggest_price);
								break;
							case R.id.llyt_journey_price:
								dialog.setPrice(line.getP_room() + "");
								title = getResources().getString(
										R.string.providers_journey_price);
								break;
							}
							dialog.setContent(title)
									.setOnPriceEditListener(
											new PriceEditDialog.OnPriceEditListener() {

												@Override
												public void onCancel() {

												}

												@Override
												public void onConfirm(
														String price,
														boolean isCurrencyShow) {
													// Only digit strings of at most 7 characters get
													// through, so Integer.valueOf cannot overflow
													// (9999999 is the largest). An empty string fails
													// isNumeric.
													if (isNumeric(price)
															&& price.length() <= 7) {
														// Enables saving for any field other than trade
														// price; a trade price must be above 0 and below the
														// market price, e.g. with market 500, 499 enables
														// the button but 500 or 0 do not.
														if (layout.getId() != R.id.llyt_trade_price
																|| (Integer.valueOf(price) > 0 && Integer.valueOf(price) < line.getP_market())) {
															findViewById(R.id.btn_ok)
																	.setBackgroundResource(
																			R.drawable.bg_provider_calandar_selector);
															canSubmit = true;
															findViewById(R.id.btn_ok).setClickable(true);
														}
														switch (layout.getId()) {
														case R.id.llyt_store:
															line.setInventory(Integer
																	.valueOf(price));
															valueView
																	.setText(""
																			+ price);
															break;
														// Same bounds as above: for example, a market price
														// of 500 with input 600 shows failed_2, and input 0
														// shows failed_3.
														case R.id.llyt_trade_price:
															int priceInt = Integer
																	.valueOf(price);

															if (priceInt < line
																	.getP_market()) {
																if (priceInt > 0) {
																	// Position 0 is the first row, stored by convert;
																	// its settlement is mirrored onto the day-level line
																	// info.
																	if (line.getPosition() == 0) {
																		selectedLine.setP_settlement(priceInt);
																	}
																	line.setP_settlement(priceInt);
																	valueView
																			.setText("￥"
																					+ price);

																} else {
																	ToastUtils2
																			.showError(CalendarSelectorActivity1.this,
																					getString(R.string.providers_edit_price_failed_3),
																					(LinearLayout) findViewById(R.id.llAlert));
																}

															} else {
																ToastUtils2
																		.showError(CalendarSelectorActivity1.this,
																				getString(R.string.providers_edit_price_failed_2),
																				(LinearLayout) findViewById(R.id.llAlert));
															}
															break;
														case R.id.llyt_suggest_price:
															int suggestPrice = Integer
																	.valueOf(price);
															// A suggested price is accepted only when it is at
															// least the row's current settlement price.
															if (suggestPrice >= Integer
																	.valueOf(line
																			.getP_settlement())) {
																line.setP_market(suggestPrice);
																valueView
																		.setText("￥"
																				+ price);
															} else {
																ToastUtils2
																		.showError(CalendarSelectorActivity1.this,
																				getString(R.string.providers_edit_price_failed_1),
																				(LinearLayout) findViewById(R.id.llAlert));
															}

															break;
														case R.id.llyt_journey_price:
															line.setP_room(Integer
																	.valueOf(price));
															valueView
																	.setText("￥"
																			+ price);
															break;
														}
													}
												}

											}).show();
						}

					}

				}
			};

			@Override
			protected void convert(ViewHolder holder, LineInfo item, int position) {
				// Stores the row index on the item so that the edit listener can detect the first
				// row.
				item.setPosition(position);
				holder.setText(R.id.tv_journey_price, "￥" + item.getP_room());// 房差价
				holder.setText(R.id.tv_store, "" + item.getInventory());// 库存
				holder.setText(R.id.tv_type_1, item.getP_type() + "");// 类型
				holder.setText(R.id.tv_suggest_price, "￥" + item.getP_market());// 建议价格
				holder.setText(R.id.tv_trade_price, "￥" + item.getP_settlement());// 同行价格
				// Each of the four cells gets the row item as its tag, so that the shared listener
				// knows which row it edits.
				holder.getView(R.id.llyt_journey_price).setTag(item);
				holder.getView(R.id.llyt_journey_price).setOnClickListener(
						priceClickListener);
				holder.getView(R.id.llyt_store).setTag(item);
				holder.getView(R.id.llyt_store).setOnClickListener(priceClickListener);
				holder.getView(R.id.llyt_trade_price).setTag(item);
				holder.getView(R.id.llyt_trade_price)
						.setOnClickListener(priceClickListener);
				holder.getView(R.id.llyt_suggest_price).setTag(item);
				holder.getView(R.id.llyt_suggest_price).setOnClickListener(
						priceClickListener);
			}
		};
	}

	@Override
	public void initViews() {
		btn_ok = (Button) findViewById(R.id.btn_ok);
		llyt_bottom = findViewById(R.id.llyt_bottom);
		sv_content = (ScrollView) findViewById(R.id.sv_content);
		btn_ok.setOnClickListener(this);
		lv_price_edit = (MyListView) findViewById(R.id.lv_price_edit);
		llyt_price_edit = (LinearLayout) findViewById(R.id.llyt_price_edit);
		prevButton = (ImageView) findViewById(R.id.ivCalendarBack);
		nextButton = (ImageView) findViewById(R.id.ivCalendarForward);
		// When editing a line, the button stays inert until a valid edit in the dialog sets
		// canSubmit and makes it clickable.
		if (!TextUtils.isEmpty(lineId))
			btn_ok.setClickable(false);

	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void initData() {
		initPriceAdapter();
		lv_price_edit.setAdapter(priceAdapter);
		// The title bar is kept in the inherited loadingHelper field, and its left click does
		// nothing here.
		loadingHelper = new TitleBar(this, new TitleBar.TitleBarListener() {
			@Override
			public void onLeftClick() {
			}

		});

		if (!TextUtils.isEmpty(calendarTitle)) {
			loadingHelper.setTitle(calendarTitle);
		} else {
			loadingHelper.setTitle(getResources().getString(
					R.string.check_send_time));
		}
		// Must match the extras after timeSuffix is appended, or the parse methods fail silently.
		dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		monthNameFormat = new SimpleDateFormat(
				getString(R.string.month_name_format));
		dayNameFormat = new SimpleDateFormat(
				getString(R.string.day_name_format));
		// 查看团期时间
		parseTeamTime();
		parseCheckedTime();
		parseDestroyTime();
		// From here on, currentCalendar and checkedCalendar are the same object, so the set and
		// add calls in initMonth and buildMonthWeeks also move checkedCalendar.
		copyCheckedToCurrent();
		updateArrowVisibility();
		calendarView = new CalendarView(this, dayNameFormat, dayListener);
		// Opens on the month of the checked date, with the checked day as the day to render.
		loadMonth(checkedDay);
		hideEditViewsIfNoReturn();
	}

	private void loadMonth(final int checkedDay) {
		selectedDay = null;
		// Records the day this month load was started with.
		pendingDay = checkedDay;
		dataHelper = getLoadingDialog("");
		dataHelper.setAlertLayout((LinearLayout) findViewById(R.id.llAlert));
		// Cancelling the loading dialog closes the whole screen, not only the request.
		dataHelper.setDialogCallback(new LoadingDialog.DialogCallback() {
			@Override
			public void onCancel() {
				dataHelper.dismissDialog();
				AppUtils.finishActivity(CalendarSelectorActivity1.this);
			}
		});
		// Loads the month named by currentYear and currentMonth; every callback below ends in
		// initMonth(checkedDay), so the month is drawn even without server data.
		dataHelper.request(ApiUrls.BASE_URL + ApiUrls.GET_LINE_CALENDAR, buildRequestParams(null),
				new HttpRequest.HttpCallback() {
					@Override
					public void serviceError(int code) {
						// On any failure the month is drawn without server data and the editing
						// panels stay hidden.
						serverLines = null;
						dataHelper.dismissDialog();
						AppUtils.logDebug("CalendarSelectorActivity", "serviceError code=" + code);
						initMonth(checkedDay);
						llyt_price_edit.setVisibility(View.GONE);
						llyt_bottom.setVisibility(View.GONE);
					}

					@Override
					public void responseSuccessed(String s) {
						serverLines = AppUtils.parseJson(s,
								SerSupLineInfo.class);
						// The panels are shown and then hidden again, so they are hidden when
						// initMonth runs; showSelectedLine shows them again if the checked day in
						// this month has a price list.
						if (serverLines.status.equals("1") && serverLines.getData() != null) {
							llyt_price_edit.setVisibility(View.VISIBLE);
							llyt_bottom.setVisibility(View.VISIBLE);
							dataHelper.dismissDialog();
							if (!serverLines.getData().isEmpty())
								AppUtils.logDebug("CalendarSelectorActivity", "day=" + serverLines.getData().get(0).getDay());
							llyt_price_edit.setVisibility(View.GONE);
							llyt_bottom.setVisibility(View.GONE);
							initMonth(checkedDay);
						} else {
							serverLines = null;
							dataHelper.dismissDialog();
							initMonth(checkedDay);
						}
						// Returns the scroll view to the top after each month is drawn.
						sv_content.smoothScrollTo(0, 0);

					}

					@Override
					public void responseError(int code) {
						serverLines = null;
						dataHelper.dismissDialog();
						AppUtils.logDebug("CalendarSelectorActivity", "responseError code=" + code);
						initMonth(checkedDay);
						llyt_price_edit.setVisibility(View.GONE);
						llyt_bottom.setVisibility(View.GONE);
					}

					@Override
					public void resolveDataError(Exception e) {
						serverLines = null;
						dataHelper.dismissDialog();
						AppUtils.logDebug("CalendarSelectorActivity", "resolveDataError e=" + e);
						initMonth(checkedDay);
						llyt_price_edit.setVisibility(View.GONE);
						llyt_bottom.setVisibility(View.GONE);
					}

					@Override
					public void noNetWorkError() {
						dataHelper.dismissDialog();
						AppUtils.logDebug("CalendarSelectorActivity", "noNetWorkError.");
						serverLines = null;
						initMonth(checkedDay);
						llyt_price_edit.setVisibility(View.GONE);
						llyt_bottom.setVisibility(View.GONE);
					}
				}, true, false);
	}

	@Override
	public void initListeners() {
		prevButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
	}

	public Map<String, String> buildRequestParams(BaseActivity.DataType dataType) {
		Map<String, String> map = new HashMap<String, String>(3);
		map.put("line_id", lineId);
		map.put("year", String.valueOf(currentYear));
		// Calendar.MONTH counts from 0, so the server gets a 1-based month: currentMonth 5 is sent
		// as "6".
		map.put("month", String.valueOf(currentMonth + 1));
		AppUtils.logDebug("CalendarSelectorActivity", "map=" + map.toString());
		return map;
	}

	/**
	 * Any parse failure is swallowed, so the checked fields keep their previous values.
	 */
	private void parseCheckedTime() {
		try {
			if (!TextUtils.isEmpty(checkedTime)) {
				checkedDate = dateTimeFormat.parse(checkedTime);
				checkedCalendar = Calendar.getInstance();
				checkedCalendar.setTime(checkedDate);
				checkedYear = checkedCalendar.get(Calendar.YEAR);
				checkedMonth = checkedCalendar.get(Calendar.MONTH);
				checkedDay = checkedCalendar.get(Calendar.DAY_OF_MONTH);
			} else {
				AppUtils.logInfo("CalendarSelectorActivity", "the teamtime is empty.");
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Any parse failure is swallowed, so the destroy fields keep their previous values.
	 */
	private void parseDestroyTime() {
		try {
			if (!TextUtils.isEmpty(destroyTime)) {
				destroyDate = dateTimeFormat.parse(destroyTime);
				destroyCalendar = Calendar.getInstance();
				destroyCalendar.setTime(destroyDate);
				destroyYear = destroyCalendar
						.get(Calendar.YEAR);
				destroyMonth = destroyCalendar
						.get(Calendar.MONTH);
				destroyDay = destroyCalendar
						.get(Calendar.DAY_OF_MONTH);
			} else {
				AppUtils.logInfo("CalendarSelectorActivity", "the destorytime is empty.");
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Any parse failure is swallowed, so the team fields keep their previous values.
	 */
	private void parseTeamTime() {
		try {
			if (!TextUtils.isEmpty(sendTeamTime)) {
				teamDate = dateTimeFormat.parse(sendTeamTime);
				teamCalendar = Calendar.getInstance();
				teamCalendar.setTime(teamDate);
				teamYear = teamCalendar.get(Calendar.YEAR);
				teamMonth = teamCalendar.get(Calendar.MONTH);
				teamDay = teamCalendar.get(Calendar.DAY_OF_MONTH);
			} else {
				AppUtils.logInfo("CalendarSelectorActivity", "the teamtime is empty.");
			}
		} catch (Exception e) {
		}
	}

	private void setPrevVisible(boolean isVisible) {
		if (isVisible) {
			prevButton.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the arrow's space, so the month header does not
			// shift.
			prevButton.setVisibility(View.INVISIBLE);
		}
	}

	private void setNextVisible(boolean isVisible) {
		if (isVisible) {
			nextButton.setVisibility(View.VISIBLE);
			nextButton.setOnClickListener(CalendarSelectorActivity1.this);
		} else {
			nextButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 将选中的值赋值给当前的值
	 */
	private void copyCheckedToCurrent() {
		// Copies references, not values, so currentCalendar is the very object held in
		// checkedCalendar.
		currentDate = checkedDate;
		currentTime = checkedTime;
		currentCalendar = checkedCalendar;
		currentYear = checkedYear;
		currentMonth = checkedMonth;
		currentDay = checkedDay;
	}

	private void updateArrowVisibility() {
		// The previous arrow is shown when the checked month is not the team month of the team
		// year, or when it is the destroy month. It is hidden outright when team, checked and
		// destroy all fall in the same month and year.
		setPrevVisible(checkedMonth != teamMonth || checkedYear != teamYear
				|| (checkedMonth == destroyMonth && checkedYear == destroyYear));

		if (checkedMonth == teamMonth && checkedMonth == destroyMonth
				&& checkedYear == teamYear && checkedYear == destroyYear) {
			prevButton.setVisibility(View.INVISIBLE);
		}

		// The next arrow is shown when the checked month is before the destroy month in the same
		// year, or when it lies in an earlier year.
		boolean nextVisible = (checkedYear == destroyYear && checkedMonth < destroyMonth)
				|| checkedYear < destroyYear;
		setNextVisible(nextVisible);
	}

	/**
	 * 计算所有的日期
	 * 
	 * @param calendarMonth
	 * @param offMonth
	 * @return
	 */
	private List<List<CalendarDay>> buildMonthWeeks(
			CalendarMonth calendarMonth, Calendar offMonth) {
		List<List<CalendarDay>> weeks = new ArrayList<List<CalendarDay>>();
		// offMonth is the caller's currentCalendar and is moved in place; when this returns, it
		// points past the rendered month.
		offMonth.set(Calendar.DAY_OF_MONTH, 1);
		int firstDayOfWeek = offMonth.get(Calendar.DAY_OF_WEEK);
		// Moves back to the start of the week that holds the 1st. With Sunday (1) as the first
		// weekday and the 1st on a Wednesday (4), the offset is 1-4 = -3. With Monday (2) as the
		// first weekday and the 1st on a Sunday (1), the offset is 1, which becomes 1-7 = -6.
		firstDayOfWeek = offMonth.getFirstDayOfWeek() - firstDayOfWeek;
		offMonth.add(Calendar.DAY_OF_MONTH,
				firstDayOfWeek > 0 ? firstDayOfWeek - 7 : firstDayOfWeek);
		// Adds 7-day rows until the month passes the shown one. For December, MONTH wraps to 0 in
		// the next year, so "month < 12" still holds and only the year check below ends the loop.
		// For January, a first row starting in the previous December passes on the year test.
		while (offMonth.get(Calendar.MONTH) < calendarMonth.getMonth() + 1
				|| offMonth.get(Calendar.YEAR) < calendarMonth.getYear()) {
			if (offMonth.get(Calendar.YEAR) > calendarMonth.getYear()) {
				break;
			}
			AppUtils.logInfo("CalendarSelectorActivity",
					"Build->" + offMonth.getTime());
			List<CalendarDay> week = new ArrayList<CalendarDay>();
			weeks.add(week);
			for (int y = 0; y < 7; y++) {
				Date date = offMonth.getTime();
				boolean isThisMonth = offMonth.get(Calendar.MONTH) == calendarMonth
						.getMonth();
				int day = offMonth.get(Calendar.DATE);
				boolean isChecked = isThisMonth && isCheckedDay(calendarMonth, day);
				boolean isDisabled = isDisabledDay(calendarMonth, day, isThisMonth);
				// Each cell starts with a new info object holding only its day number, and server
				// data is copied onto it.
				SupLineInfo info= new SupLineInfo();
				info.setDay(day);
				final CalendarDay calendar = new CalendarDay(date, isThisMonth, isDisabled, isChecked,info);
				//Add Server line date
				if(serverLines!=null)
				{
					// Server entries are matched on day of month alone; a day with an empty or
					// missing price list is marked as having no price.
					for (SupLineInfo lines: serverLines.getData())
					{
						int lineDay=lines.getDay();
						if(day==lineDay)
						{
							info.setDay(lines.getDay());
							info.setDay_note(lines.getDay_note());
							info.setName(lines.getName());
							info.setP_settlement(lines.getP_settlement());
							info.setmList(lines.getmList());
							if(lines.getmList() ==null || lines.getmList().size()==0)
							{
								calendar.setNoPrice(true);
							}
						}
					}
				}
				// The first checked cell becomes the selection, and its info fills the price
				// editor.
				if (isChecked && selectedDay == null) {
					selectedDay = calendar;
					showSelectedLine(info);
				}
				week.add(calendar);
				offMonth.add(Calendar.DAY_OF_MONTH, 1);
			}

		}

		return weeks;
	}

	/**
	 * 点击日期的时候
	 */
	private final CalendarView.CalendarDaySelectListener dayListener = new CalendarDayClickListener();

	/**
	 * 判断这一天是否不可选（在参团与解散日期之外）
	 * 
	 * @param calendarMonth
	 * @param day
	 * @param isCurrentMonthQ
	 * @return
	 */
	private boolean isDisabledDay(CalendarMonth calendarMonth, int day,
			boolean isCurrentMonthQ) {
		// Days from the neighbouring months are never disabled. A day of this month is enabled
		// when it lies strictly between the team and destroy dates or exactly on one of them, with
		// time of day included in the comparison.
		if (isCurrentMonthQ) {
			// Takes the shown month's date and replaces only the day, so the time of day stays
			// whatever that date carries.
			tempCalendar.setTime(calendarMonth.getDate());
			tempCalendar.set(Calendar.DAY_OF_MONTH, day);
			if (tempCalendar.before(destroyCalendar)
					&& tempCalendar.after(teamCalendar)) {
				return false;
			} else if (tempCalendar.compareTo(destroyCalendar) == 0) {
				return false;
			} else if (tempCalendar.compareTo(teamCalendar) == 0) {
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * 判断这一天是否选中
	 * 
	 * @param calendarMonth
	 * @param day
	 * @return
	 */
	private boolean isCheckedDay(CalendarMonth calendarMonth, int day) {
		// All three parts must match the parsed checked date, so the checked day is only marked in
		// its own month.
		return calendarMonth.getMonth() == checkedMonth
				&& calendarMonth.getYear() == checkedYear && day == checkedDay;
	}

	/**
	 * 展示选中日期的线路价格
	 * 
	 * @param line
	 */
	void showSelectedLine(SupLineInfo line) {

		selectedLine = line;
		// In return mode, or for a day without a price list, the editor is hidden and the adapter
		// keeps its old rows.
		if (line == null || line.getmList() == null || returnResult) {
			llyt_price_edit.setVisibility(View.GONE);
			llyt_bottom.setVisibility(View.GONE);
			return;
		}
		if (llyt_price_edit.getVisibility() == View.GONE) {
			llyt_price_edit.setVisibility(View.VISIBLE);
		}
		if (llyt_bottom.getVisibility() == View.GONE) {
			llyt_bottom.setVisibility(View.VISIBLE);
		}
		priceAdapter.clear();
		try {
			// The copy is taken before the rows are bound, so the edits, which change the LineInfo
			// objects in place, can be undone later by the day listener.
			lineBackup = line.clone();
		} catch (CloneNotSupportedException e) {
		
			e.printStackTrace();
		}
		priceAdapter.addAll(line.getmList());
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onResume(this, "CalendarSelectorActivity");
		AppUtils.logInfo("CalendarSelectorActivity", "onResume.");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPause(this, "CalendarSelectorActivity");
		AppUtils.logInfo("CalendarSelectorActivity", "onPause.");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		HttpRequest.cancelAll();
		AppUtils.logInfo("CalendarSelectorActivity", "onDestroy.");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			// Tapping the button before a valid edit has set canSubmit does nothing.
			if (canSubmit) {
				submitPrices();
			}
			break;
		case R.id.ivCalendarBack:
			showPreviousMonth();
			break;
		case R.id.ivCalendarForward:
			showNextMonth();
			break;
		default:
			break;
		}
	}

	/**
	 * 更新价格并提交到服务器
	 */
	void submitPrices() {
		submitting = true;

		// Sends the selected day's price data, built by CalendarDay, for the current line.
		if (!TextUtils.isEmpty(lineId)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("line_id", lineId);
			map.put("data", selectedDay.getPriceData());
			AppUtils.log(selectedDay.getPriceData());
			dataHelper.request(ApiUrls.BASE_URL + ApiUrls.UPDATE_LINE_CALENDAR, map, new HttpRequest.HttpCallback() {
				@Override
				public void serviceError(int code) {
					saveSucceeded = false;
					dataHelper.dismissDialog();
					AppUtils.log("upload.......serviceError.............>" + code);
					ToastUtils2.showError(CalendarSelectorActivity1.this,
							getString(R.string.providers_edit_price_failed),
							(LinearLayout) findViewById(R.id.llAlert));
				}

				@Override
				public void responseSuccessed(String s) {
					// After a successful save, saveSucceeded keeps the edited values when the user
					// moves to another day, and the button turns inert until the next edit.
					calendarView.refresh();
					saveSucceeded = true;
					canSubmit = false;
					dataHelper.dismissDialog();
					btn_ok.setBackgroundResource(R.drawable.bg_provider_canlandar_save_unnomal_shape);
					btn_ok.setClickable(false);
					AppUtils.log("upload.......responseSuccessed.............>" + s);
					ToastUtils2
							.showSuccess(CalendarSelectorActivity1.this,
									getString(R.string.providers_edit_price_succeed),
									(LinearLayout) findViewById(R.id.llAlert));
				}

				@Override
				public void responseError(int code) {
					// Failures leave canSubmit unchanged, so the button can be tapped again to
					// retry.
					saveSucceeded = false;
					dataHelper.dismissDialog();
					ToastUtils2.showError(CalendarSelectorActivity1.this,
							getString(R.string.providers_edit_price_failed),
							(LinearLayout) findViewById(R.id.llAlert));
					AppUtils.log("upload.......responseError.............>" + code);
				}

				@Override
				public void resolveDataError(Exception e) {
					saveSucceeded = false;
					dataHelper.dismissDialog();
					ToastUtils2.showError(CalendarSelectorActivity1.this,
							getString(R.string.providers_edit_price_failed),
							(LinearLayout) findViewById(R.id.llAlert));
					AppUtils.log("upload.......responseError.............>" + e.toString());
				}

				@Override
				public void noNetWorkError() {
					saveSucceeded = false;
					dataHelper.dismissDialog();
					ToastUtils2.showError(CalendarSelectorActivity1.this,
							getString(R.string.no_network),
							(LinearLayout) findViewById(R.id.llAlert));
				}

			}, true, false);
		}
	}

	/**
	 * 下个月
	 */
	private void showNextMonth() {
		int daySelected = 28;
		// Paging happens only while currentDate lies inside the team to destroy range, inclusive.
		if (isCurrentInRange()) {
			if (currentMonth == Calendar.DECEMBER) {
				// At December the view stops in the destroy year; otherwise it wraps to January of
				// the next year.
				if (currentYear == destroyYear) {
					return;
				} else {
					currentMonth = Calendar.JANUARY;
					currentYear++;
				}
			} else {
				currentMonth++;
			}
			// The new month is rendered on day min(28, destroyDay), e.g. destroyDay 15 gives 15
			// and destroyDay 31 gives 28.
			daySelected = Math.min(maxDayClamp, destroyDay);
			if (currentMonth == Calendar.FEBRUARY && daySelected > 28) {
				daySelected = 28;
			}
			AppUtils.logDebug("CalendarSelectorActivity", "setNextMonth mOffM=" + currentMonth + ",mCheckM=" + checkedMonth);
			loadMonth(daySelected);
			// Next stays visible while the shown month is before the destroy month; back is always
			// shown after moving forward.
			if ((currentYear == destroyYear && currentMonth < destroyMonth)
					|| currentYear < destroyYear) {
				setPrevVisible(true);
				setNextVisible(true);
			} else {
				setPrevVisible(true);
				setNextVisible(false);
			}
		}
	}

	/**
	 * 判断是否在有效的范围内
	 * 
	 * @return
	 */
	private boolean isCurrentInRange() {
		// Uses the non-short-circuit &, which gives the same result as && for two booleans. Both
		// bounds count as inside.
		return ((currentDate.after(teamDate) & currentDate.before(destroyDate))
				|| (currentDate.compareTo(destroyDate) == 0) || (currentDate
				.compareTo(teamDate) == 0));
	}

	/**
	 * 根据传入的日期初始化月份
	 * 
	 * @param initDay
	 */
	public void initMonth(int initDay) {
		try {
			// Calendar.set is lenient, so a day beyond the month's length rolls over (31 in April
			// becomes the 1st of May); the callers clamp the day for this reason.
			currentCalendar.set(currentYear, currentMonth, initDay);
			calendarView.setCalendar(currentCalendar);
			// Read before buildMonthWeeks moves the same calendar, so currentDate stays on the
			// rendered day.
			currentDate = currentCalendar.getTime();

			final CalendarMonth month = new CalendarMonth(currentMonth,
					currentYear, currentDate,
					monthNameFormat.format(currentDate));
			calendarView.showMonth(month, buildMonthWeeks(month, currentCalendar));
		} catch (Exception e) {
			AppUtils.logError("CalendarSelectorActivity", "initMonth:" + e);
		}
	}

	/**
	 * 上个月
	 */
	private void showPreviousMonth() {
		int daySelected = 28;
		if (isCurrentInRange()) {
			// At January the view stops in the team year; otherwise it wraps to December of the
			// previous year.
			if (currentMonth == Calendar.JANUARY) {
				if (currentYear == teamYear) {
					return;
				} else {
					currentMonth = Calendar.DECEMBER;
					currentYear--;
				}
			} else {
				currentMonth--;
			}
			// Only February is capped here; a value of 29 to 31 is cut to the month's length (30 in
			// April).
			tempCalendar.set(currentYear, currentMonth, 1);
			// With teamDay 10 the day is max(10, 28) = 28; a leap-year February (29 days) is cut
			// to 28 by the check below.
			daySelected = Math.min(Math.max(teamDay, maxDayClamp), tempCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
			if (currentMonth == Calendar.FEBRUARY && daySelected > 28) {
				daySelected = 28;
			}
			AppUtils.logDebug("CalendarSelectorActivity", "setPreMonth mOffM=" + currentMonth + ",mCheckM=" + checkedMonth);
			loadMonth(daySelected);

			// Back stays visible while the shown month is after the team month; next is always
			// shown after moving back.
			if ((currentYear == teamYear && currentMonth > teamMonth)
					|| currentYear > teamYear) {
				setPrevVisible(true);
			} else {
				setPrevVisible(false);
			}
			setNextVisible(true);

		}

	}

	/**
	 * 判断是否为数字
	 * 
	 * @param str
	 * @return
	 */
	public boolean isNumeric(String str) {
		if (!TextUtils.isEmpty(str)) {
			// Matches digits only, with no sign, decimal point or spaces; since empty input is
			// rejected above, the "*" never accepts an empty value.
			Pattern pattern = Pattern.compile("[0-9]*");
			return pattern.matcher(str).matches();
		} else {
			return false;
		}
	}

	/**
	 * 选中日期的监听器
	 */
	private class CalendarDayClickListener implements CalendarView.CalendarDaySelectListener {

		@Override
		public void onDaySelected(CalendarDay day) {
			// Ignores null cells, out-of-range cells, cells of neighbouring months and days with
			// no price list.
			if(day==null)
				return;
			if(day.isOutOfRange()==true)
				return;
			if (day != null && !day.isOutOfRange() && day.isCurrentMonth())
			{
				if (day.getLineInfo().getmList() == null)
					return;
				// Formats the date now for the "send_teamtime" result extra.
				CharSequence text = android.text.format.DateFormat.format("yyyy-MM-dd",day.getDate());
			
				submitting = false;
				canSubmit = false;
				if (selectedDay != null) {
					selectedDay.setSelected(false);
					// Restores the previous day's info from the backup when its edits were never
					// saved; this must come before showSelectedLine, which replaces lineBackup
					// with a clone of the new day.
					if (!saveSucceeded && lineBackup != null&& selectedDay.getLineInfo().getmList()!=null)
					{
						selectedDay.setLineInfo(lineBackup);
					}
				}
				saveSucceeded = false;
				day.setSelected(true);
				// A new selection starts with no pending edits, so the button goes back to its
				// inert style.
				btn_ok.setBackgroundResource(R.drawable.bg_provider_canlandar_save_unnomal_shape);
				btn_ok.setClickable(false);
				selectedDay = day;
				calendarView.refresh();
				// 展示选中的线路
				showSelectedLine(day.getLineInfo());
				if (returnResult) {
					// In return mode the picked CalendarDay and its date string go back to the
					// caller, and the screen closes.
					if (selectedDay != null
							&& selectedDay.getLineInfo() != null
							&& selectedDay.getLineInfo().getmList() != null) {
						Intent intent = new Intent();
						intent.putExtra("send_teamtime", text.toString());
						intent.putExtra("resultSerializable", selectedDay);
						setResult(RESULT_OK, intent);
						AppUtils.finishActivity(CalendarSelectorActivity1.this);
					}
				}

			}
		}
	}
}
