/*
 * Shows a month calendar of departure days for one line, limited to the days between a start date
 * and an end date passed in the intent, and in edit mode lets the user change that day's prices
 * and stock. initData reads the intent strings. initViews parses them into year, month and day
 * fields, then calls loadLineInfo, which posts a request for the selected month. Every outcome of
 * that request ends in selectDay, which builds week rows in buildMonthGrid and hands them to the
 * CalendarAdapter. A tapped day is either returned to the caller (result mode) or shown in the
 * price list, whose dialog edits rows in place until the OK button posts the selected cell's
 * upload data. The arrows step selectedMonth and selectedYear and reload.
 */
package com.pelrirex.xunjia;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelrirex.xunjia.adapter.CommonAdapter;
import com.pelrirex.xunjia.base.dialog.PriceEditDialog;
import com.pelrirex.xunjia.calendar.CalendarAdapter;
import com.pelrirex.xunjia.calendar.CalendarDay;
import com.pelrirex.xunjia.calendar.CalendarMonth;
import com.pelrirex.xunjia.model.supplier.LineInfo;
import com.pelrirex.xunjia.model.supplier.SerSupLineInfo;
import com.pelrirex.xunjia.model.supplier.SupLineInfo;
import com.pelrirex.xunjia.util.AlertUtil;
import com.pelrirex.xunjia.util.Analytics;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.TitleBar;
import com.pelrirex.xunjia.util.ViewHolder;
import com.pelrirex.xunjia.util.http.HttpCallbacks;
import com.pelrirex.xunjia.util.http.HttpRequester;
import com.pelrirex.xunjia.views.MyListView;
import com.xinxin.tool.BaseActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class CalendarSelectorActivity1 extends BaseActivity implements
		View.OnClickListener {
	// 开团日
	private int sendTeamYear, sendTeamMonth, sendTeamDay;

	/**
	 * Intent value with timeSuffix appended so it fits the full date-time pattern;
	 * parseSendTeamTime turns it into the three int fields plus sendTeamDate and sendTeamCalendar,
	 * which are the lower bound of the selectable range.
	 */
	private String sendTeamTimeText;

	private Date sendTeamDate;

	private Calendar sendTeamCalendar;

	// 原有的出团日
	private int checkedYear, checkedMonth, checkedDay;

	/**
	 * The day that starts out checked. checkedDay is the day first passed to loadLineInfo, and
	 * isCheckedDay marks the matching cell in each grid.
	 */
	private String checkedTimeText;

	private Date checkedDate;

	private Calendar checkedCalendar;

	// 当前的出团日
	private int selectedYear, selectedMonth, selectedDay;

	/**
	 * The month on screen. After resetSelection, selectedCalendar is the same object as
	 * checkedCalendar, so selectDay and buildMonthGrid also move checkedCalendar.
	 */
	private String selectedTimeText;

	private Date selectedDate;

	private Calendar selectedCalendar;

	// 结团日
	private int destroyYear, destroyMonth, destroyDay;

	/**
	 * End of the range: the upper bound in isDayDisabled, isMonthInRange and the forward-arrow
	 * checks.
	 */
	private String destroyTimeText;

	private Date destroyDate;

	private Calendar destroyCalendar;

	// 标题
	private String calendarTitle;

	/**
	 * Rows of the price list for the selected day. Each row is a LineInfo that the dialog handler
	 * edits in place.
	 */
	public CommonAdapter<LineInfo> priceAdapter;

	private DateFormat monthFormat, dayFormat;
	/**
	 * Largest day nextMonth uses as the target day, and the floor previousMonth applies before
	 * capping to the month's length.
	 */
	private final int dayCap = 28;
	private SimpleDateFormat dateTimeFormat;
	private final CalendarAdapter.OnDayClickListener dayClickListener = new DayClickHandler();
	private CalendarAdapter calendarAdapter;

	private Button okButton;
	// 底部
	private View bottomLayout;

	private ScrollView contentScroll;
	private MyListView priceEditList;
	/**
	 * Appended to every date string from the intent. A missing extra becomes "null 00:00:00",
	 * which is not empty, so its parse throws and the catch leaves those fields at 0 or null.
	 */
	private String timeSuffix = " 00:00:00";

	private LinearLayout priceEditLayout;

	private ImageView calendarBackView;

	private ImageView calendarForwardView;

	private int pendingDay;

	/**
	 * The highlighted cell. loadLineInfo clears it so that buildMonthGrid can pick the checked
	 * day's cell again, and submitPriceEdits reads its upload data.
	 */
	private CalendarDay selectedCell;

	/**
	 * Scratch calendar reused by isDayDisabled and previousMonth. Its value does not carry between
	 * calls.
	 */
	private Calendar tempCalendar;

	// 从服务器返回的对象
	private SerSupLineInfo serverLineInfo = null;

	/**
	 * priceChanged is set by a confirmed numeric edit and gates submitPriceEdits. submitting is
	 * set on submit and cleared on a day tap. resultMode comes from the intent and defaults to
	 * true, which makes the screen a plain day picker.
	 */
	private boolean priceChanged, submitting, resultMode = true;

	/**
	 * Snapshot of the day's info taken in showLineInfo before any editing. It is put back on the
	 * previous cell when the user moves to another day without a successful upload.
	 */
	private SupLineInfo clonedLineInfo;

	// 传入的要显示的对象
	private SupLineInfo currentLineInfo;

	/**
	 * Line id from the intent. It is sent with both requests; when it is empty, submitPriceEdits
	 * does nothing.
	 */
	private String lineId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate runs, so view lookups made later find the ids of
		// activity_calendar_selector.
		setContentView(R.layout.activity_calendar_selector);
		AppUtils.logDebug("CalendarSelectorActivity", "onCreate.");
		super.onCreate(savedInstanceState);
	}

	/**
	 * True only after the last upload for the selected cell succeeded. onDayClicked reads it to
	 * decide whether to restore the snapshot.
	 */
	private boolean uploadSucceeded = false;

	/**
	 * Handles taps on calendar cells for the adapter. It moves the selection, discards unsaved
	 * edits and, in result mode, ends the screen.
	 */
	private class DayClickHandler implements CalendarAdapter.OnDayClickListener {

		@Override
		public void onDayClicked(CalendarDay day) {
			// Ignores null or disabled cells, cells from the adjacent months, and cells whose info
			// has no price list, so only days that have line data can be picked.
			if (day == null || day.isDisabled() || !day.isCurrentMonth()
					|| (day.isCurrentMonth() && day.getLineInfo().getmList() == null)) {
				return;
			}
            // 点击日期
			String dayStr = android.text.format.DateFormat.format("yyyy-MM-dd",
					day.getDate()).toString();
			submitting = false;
			priceChanged = false;
			// Before the selection moves, the old cell gets the snapshot back unless its edits
			// were uploaded. This keeps unsaved values from staying on the old cell.
			if (selectedCell != null) {
				selectedCell.setSelected(false);
				if (!uploadSucceeded
						&& clonedLineInfo != null
						&& selectedCell
						.getLineInfo().getmList() != null) {
					selectedCell.setLineInfo(clonedLineInfo);
				}
			}

			// Cleared so that the success of one day's upload does not protect the next day's
			// edits.
			uploadSucceeded = false;

			day.setSelected(true);

			// The OK button starts out disabled for each new day and is turned on again only by a
			// confirmed edit.
			okButton.setBackgroundResource(R.drawable.bg_provider_canlandar_save_unnomal_shape);
			okButton.setClickable(false);
			selectedCell = day;
			// Redraws the grid so the old highlight goes and the new one shows.
			calendarAdapter.refresh();
			showLineInfo(day.getLineInfo());
			// In result mode, the caller gets the "yyyy-MM-dd" string of the tapped day and the
			// cell itself as a serializable extra, and the activity finishes.
			if (resultMode
					&& selectedCell != null
					&& selectedCell
					.getLineInfo() != null
					&& selectedCell
					.getLineInfo()
					.getmList() != null) {
				Intent i = new Intent();
				i.putExtra("send_teamtime", dayStr.toString());
				i.putExtra("resultSerializable", selectedCell);
				CalendarSelectorActivity1.this.setResult(RESULT_OK, i);
				AppUtils
						.finishActivity(CalendarSelectorActivity1.this);
			}
		}

	}

	@Override
	public void initData() {
		// Extra keys are read as they stand. The "serializable" key carries the line id, and
		// "resultSerializable" carries the mode flag here and the chosen cell in the result.
		lineId = getIntent().getStringExtra("serializable");
		resultMode = getIntent().getBooleanExtra("resultSerializable", true);
		tempCalendar = Calendar.getInstance();
		sendTeamTimeText = getIntent().getStringExtra("sendTeamTime");
		sendTeamTimeText = sendTeamTimeText + (timeSuffix);
		checkedTimeText = getIntent().getStringExtra("checkedTime");
		checkedTimeText = checkedTimeText + (timeSuffix);
		destroyTimeText = getIntent().getStringExtra("destory_time");
		destroyTimeText = destroyTimeText + timeSuffix;
		calendarTitle = getIntent().getStringExtra("calendar_title");
	}

	/**
	 * In result mode the price editor and the bottom bar are hidden, since a tap returns at once.
	 */
	private void hideBottomIfResultMode() {
		if (resultMode) {
			findViewById(R.id.llyt_price_edit)
					.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the adapter for the price rows. Each row has four clickable cells (cost, stock, trade
	 * and suggested price), tagged with the row's LineInfo, and one shared listener opens a
	 * PriceEditDialog for the tapped cell.
	 */
	void initPriceAdapter() {
		priceAdapter = new CommonAdapter<LineInfo>(this,
				R.layout.item_providers_calendar) {
			// 点击了之后，显示一个对话框
			private View.OnClickListener itemClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag set in convert gives the row's data, and the cell's first child is
					// the TextView that gets the new value.
					final LineInfo info = (LineInfo)v.getTag();
					final LinearLayout layout = (LinearLayout) v;
					if (layout.getChildAt(0) != null
							&& layout.getChildAt(0) instanceof TextView) {
						final TextView valueText = (TextView) layout
								.getChildAt(0);
						PriceEditDialog dialog = new PriceEditDialog(
								CalendarSelectorActivity1.this);
						dialog.setTitle(info.getP_type());
						// 文本信息
						String content = "";
						// 点击修改价格的标题
						switch (v.getId()) {
						// 「同业价」为：
						case R.id.llyt_trade_price:
							// The dialog is filled with the current value of the field matching
							// the tapped cell's id.
							dialog.setPrice(info.getP_settlement()
									+ "");
							content = getResources().getString(
									R.string.providers_trade_price);
							break;
						// 「进货价」为：
						case R.id.llyt_journey_price:
							dialog.setPrice(info.getP_room() + "");
							content = getResources().getString(
									R.string.providers_journey_price);
							break;
						// 「建议零售价」为：
						case R.id.llyt_suggest_price:
							dialog.setPrice(info.getP_market() + "");
							content = getResources().getString(
									R.string.providers_suggest_price);
							break;
						// 「库存」为：
						case R.id.llyt_store:
							// Stock is a count, so the currency logo is hidden for it.
							dialog.setCurrencyLogoVisible(false)
									.setTitle(info.getP_type())
									.setPrice(info.getInventory() + "");
							content = getResources().getString(
									R.string.providers_store);
							break;
						default:
							break;
						}
						// 对话框对象
						dialog.setContent(content)
								.setListener(new PriceEditDialog.PriceEditListener() {
									@Override
									public void onCancel() {
									}

									// 　点击确定的时候
									@Override
									public void onConfirm(String price,
											boolean needUpdateToServer) {
										// Only strings made entirely of digits and at most 7
										// characters long are accepted. The largest, 9999999, fits
										// in an int, so Integer.valueOf below cannot overflow.
										if (isNumeric(price)) {
											if (price.length() > 7) {
												return;
											}
											// The OK button is enabled and priceChanged set as
											// soon as the input passes the digit and length test,
											// before the per-field checks below.
											findViewById(R.id.btn_ok).setBackgroundResource(R.drawable.bg_provider_calandar_selector);
											priceChanged = true;
											findViewById(R.id.btn_ok).setClickable(true);
										} else {
                                            //如果是输入非法字符
											return;
										}
                                        switch (layout
                                                .getId()) {
                                            // 库存
                                            case R.id.llyt_store:
                                                // Stock and cost price take any value that passed
                                                // the digit test, including 0.
                                                info.setInventory(Integer.valueOf(price));
                                                valueText.setText(price.toString());
                                                break;
                                            case R.id.llyt_trade_price:
                                                int tradePrice = Integer
                                                        .valueOf(price);
                                                // Trade price must be above 0 and strictly below the
                                                // suggested price. With p_market 500: 499 is kept,
                                                // 500 shows failed_2, and 0 shows failed_3.
                                                if (tradePrice < info.getP_market()) {
                                                    if (tradePrice > 0) {
                                                        // Row 0's trade price is mirrored onto the day-level
                                                        // info, which is where buildMonthGrid copies the
                                                        // day's settlement price from.
                                                        if (info.getPosition() == 0) {
                                                            currentLineInfo.setP_settlement(tradePrice);
                                                        }
                                                        info.setP_settlement(tradePrice);
                                                        valueText.setText("￥"
                                                                + price.toString());
                                                    } else {
                                                        AlertUtil
                                                                .showError(
                                                                        CalendarSelectorActivity1.this,
                                                                        getString(R.string.providers_edit_price_failed_3),
                                                                        (LinearLayout) findViewById(R.id.llAlert));
                                                    }
                                                } else {
                                                    AlertUtil
                                                            .showError(
                                                                    CalendarSelectorActivity1.this,
                                                                    getString(R.string.providers_edit_price_failed_2),
                                                                    (LinearLayout) findViewById(R.id.llAlert));
                                                }
                                                break;
                                            case R.id.llyt_suggest_price:
                                                Integer intNumber = Integer
                                                        .valueOf(price);
                                                // Suggested price must be at least the trade price.
                                                // With p_settlement 300: 300 is kept and 299 shows
                                                // failed_1.
                                                if (intNumber >= Integer
                                                        .valueOf(info.getP_settlement()
                                                                )) {
                                                    info.setP_market(intNumber);
                                                    valueText.setText("￥"
                                                            + price.toString());
                                                } else {
                                                    AlertUtil
                                                            .showError(
                                                                    CalendarSelectorActivity1.this,
                                                                    getString(R.string.providers_edit_price_failed_1),
                                                                    (LinearLayout) findViewById(R.id.llAlert));
                                                }
                                                break;
                                            case R.id.llyt_journey_price:
                                                info.setP_room(Integer
                                                        .valueOf(price));
                                                valueText.setText("￥"
                                                        + price.toString());
                                                break;
                                            default:
                                                break;
                                        }
									}

								}).show();
					}
				}
			};

			@Override
			protected void convert(ViewHolder holder, LineInfo item, int n) {
				// Stores the row index so the trade-price handler can tell row 0 from the others.
				item.setPosition(n);
				// 进货价
				holder.setText(R.id.tv_journey_price, "￥" + item.getP_room());
				// 库存
				holder.setText(R.id.tv_store, item.getInventory() + "");
				// 产品类别
				holder.setText(R.id.tv_type_1, item.getP_type() + "");
				// 建议零售价
				holder.setText(R.id.tv_suggest_price, "￥" + item.getP_market());
				// 同业结算价
				holder.setText(R.id.tv_trade_price, "￥" + item.getP_settlement());

				// Tags and listeners are set again on every bind, so a recycled row always edits
				// the item it currently shows.
				holder.getView(R.id.llyt_journey_price)
						.setTag(item);
				holder.getView(R.id.llyt_journey_price)
						.setOnClickListener(itemClickListener);
				holder.getView(R.id.llyt_store).setTag(item);
				holder.getView(R.id.llyt_store).setOnClickListener(itemClickListener);
				holder.getView(R.id.llyt_trade_price).setTag(item);
				holder.getView(R.id.llyt_trade_price)
						.setOnClickListener(itemClickListener);
				holder.getView(R.id.llyt_suggest_price).setTag(item);
				holder.getView(R.id.llyt_suggest_price).setOnClickListener(
						itemClickListener);
			}

		};
	}

	@Override
	public void findViews() {
		// With a non-empty lineId, the OK button starts out unclickable. Only a confirmed edit in
		// the dialog makes it clickable.
		okButton = (Button) findViewById(R.id.btn_ok);
		bottomLayout = findViewById(R.id.llyt_bottom);
		contentScroll = (ScrollView) findViewById(R.id.sv_content);
		okButton.setOnClickListener(this);
		priceEditList = (MyListView) findViewById(R.id.lv_price_edit);
		priceEditLayout = (LinearLayout) findViewById(R.id.llyt_price_edit);
		calendarBackView = (ImageView) findViewById(R.id.ivCalendarBack);
		calendarForwardView = (ImageView) findViewById(R.id.ivCalendarForward);
		// 没有线路时保存按钮不可点击
		if (!TextUtils.isEmpty(lineId)) {
			okButton.setClickable(false);
		}
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void initViews() {
		// Order matters. The formats must exist before the three parse calls. resetSelection
		// copies the parsed checked values. The adapter must exist before loadLineInfo, because
		// every request callback ends in selectDay.
		initPriceAdapter();
		priceEditList.setAdapter(priceAdapter);

		titleBar = new TitleBar(this, new TitleBar.TitleBarListener() {

			@Override
			public void onBackClick() {
			}
		});
		if (!TextUtils.isEmpty(calendarTitle)) {
			titleBar.setTitle(calendarTitle);
		} else
			titleBar.setTitle(getResources().getString(
					R.string.check_send_time));

		// Shared by all three parse methods, so it must be created before they run.
		dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		monthFormat = new SimpleDateFormat(getString(R.string.month_name_format));
		dayFormat = new SimpleDateFormat(getString(R.string.day_name_format));

		parseSendTeamTime();
		parseCheckedTime();
		parseDestroyTime();
		resetSelection();
		updateNavigationVisibility();
        // 创建日历的Adapter
		calendarAdapter = new CalendarAdapter(this, dayFormat, dayClickListener);
		loadLineInfo(checkedDay);
		hideBottomIfResultMode();
	}

	/**
	 * Requests one month of line data for selectedYear and selectedMonth. It then draws that month
	 * with `day` as the calendar day, whether the request succeeds or fails.
	 */
	private void loadLineInfo(final int day) {
		// Cleared so that buildMonthGrid chooses the checked day's cell in the new grid.
		selectedCell = null;
		pendingDay = day;
		// 请求网络初始化
		httpRequester = createHttpRequester("");
		httpRequester
				.setAlertLayout((LinearLayout) findViewById(R.id.llAlert));
		// Cancelling the progress dialog closes the screen instead of leaving it without a
		// calendar.
		httpRequester.setCancelListener(new HttpRequester.CancelListener() {
					@Override
					public void onCancel() {
						httpRequester.dismissProgress();
						AppUtils.finishActivity(CalendarSelectorActivity1.this);
					}
				});
		httpRequester.post("http://api.travelsite.example/api/app/get_sup_linemsg?d=android&ver=3.6&sign=",
						buildRequestParams(null), new HttpCallbacks.HttpCallback2() {


							@Override
							public void onServiceError(int statusCode) {
								// On each failure path, serverLineInfo is null, so the grid is
								// drawn without line data. The panels are hidden after selectDay,
								// overriding anything showLineInfo showed.
								serverLineInfo = null;
								httpRequester.dismissProgress();
								AppUtils
										.logInfo("CalendarSelectorActivity",
												"serviceError code="
														+ statusCode);
								selectDay(day);
								priceEditLayout.setVisibility(View.GONE);
								bottomLayout.setVisibility(View.GONE);
							}

							
							@Override
							public void onSuccess(String data) {
								serverLineInfo = AppUtils
										.parseJson(
												data,
												SerSupLineInfo.class);
								// 判断data是否是数组，如果是就解析，否则就将data对象置空
								if (serverLineInfo.status
										.equals("1")
										&& serverLineInfo.getData() != null
								) {
									priceEditLayout.setVisibility(View.VISIBLE);
									bottomLayout.setVisibility(View.VISIBLE);
									httpRequester.dismissProgress();
									AppUtils
											.logInfo("CalendarSelectorActivity",
													"day="
															+ (serverLineInfo
																	.getData()
																	.get(0))
																	.getDay());
									// The panels are hidden before selectDay. buildMonthGrid then
									// calls showLineInfo for the checked day, which shows them
									// again if that day has a price list in edit mode.
									priceEditLayout.setVisibility(View.GONE);
									bottomLayout.setVisibility(View.GONE);
									selectDay(day);
								} else {
									serverLineInfo = null;
									httpRequester.dismissProgress();
									selectDay(day);
								}
								contentScroll.smoothScrollTo(0, 0);
							}

							@Override
							public void onResponseError(int statusCode) {
								serverLineInfo = null;
								httpRequester.dismissProgress();
								AppUtils
										.logInfo("CalendarSelectorActivity",
												"responseError code="
														+ statusCode);
								selectDay(day);
								priceEditLayout.setVisibility(View.GONE);
								bottomLayout.setVisibility(View.GONE);
							}

							@Override
							public void onResolveError(Exception e) {
								serverLineInfo = null;
								httpRequester.dismissProgress();
								AppUtils
										.logInfo("CalendarSelectorActivity",
												"resolveDataError e="
														+ e);
								selectDay(day);
								priceEditLayout.setVisibility(View.GONE);
								bottomLayout.setVisibility(View.GONE);
							}

							@Override
							public void onNoNetwork() {
								httpRequester.dismissProgress();
								AppUtils.logInfo(
										"CalendarSelectorActivity",
										"noNetWorkError.");
								serverLineInfo = null;
								selectDay(day);
								priceEditLayout.setVisibility(View.GONE);
								bottomLayout.setVisibility(View.GONE);
							}
						}, true, false);
	}


	@Override
	public void setListeners() {
		calendarBackView.setOnClickListener(this);
		calendarForwardView.setOnClickListener(this);
	}

	/**
	 * Parameters for the month request. Calendar months start at 0, so selectedMonth 0 is sent as
	 * "1" and 11 as "12".
	 */
	public Map<String, String> buildRequestParams(BaseActivity.Params params) {
		Map<String, String> map = new HashMap<String, String>(3);
		map.put("line_id", lineId);
		map.put("year", selectedYear + "");
		int monthM = selectedMonth + 1;
		map.put("month", monthM + "");
		AppUtils.logInfo("CalendarSelectorActivity", "map=" + map.toString());
		return map;
	}


	/**
	 * 解析一下出团时间
	 */
	private void parseCheckedTime() {
		// Parses the checked day. Any parse failure is swallowed, and the int fields stay 0 and
		// the Date and Calendar stay null; parseDestroyTime and parseSendTeamTime behave the same
		// way.
		try {
			if(!TextUtils.isEmpty(checkedTimeText)){
				checkedDate = dateTimeFormat.parse(checkedTimeText);
				checkedCalendar = Calendar.getInstance();
				checkedCalendar.setTime(checkedDate);
				checkedYear = checkedCalendar.get(Calendar.YEAR);
				checkedMonth = checkedCalendar.get(Calendar.MONTH);
				checkedDay = checkedCalendar.get(Calendar.DAY_OF_MONTH);
			}else{
				AppUtils.logDebug("CalendarSelectorActivity", "the teamtime is empty.");
			}
		} catch (Exception e) {
		}
	}

	private void parseDestroyTime() {
		try {
			if(!TextUtils.isEmpty(destroyTimeText)){

				destroyDate = dateTimeFormat.parse(destroyTimeText);
				destroyCalendar = Calendar.getInstance();
				destroyCalendar.setTime(destroyDate);
				destroyYear = destroyCalendar.get(Calendar.YEAR);
				destroyMonth = destroyCalendar.get(Calendar.MONTH);
				destroyDay = destroyCalendar.get(Calendar.DAY_OF_MONTH);
			}else{
				AppUtils
				.logDebug("CalendarSelectorActivity", "the destorytime is empty.");
			}
		} catch (Exception e) {
		}
	}

	private void parseSendTeamTime() {

		try {
			if(!TextUtils.isEmpty(sendTeamTimeText)){
				sendTeamDate = dateTimeFormat.parse(sendTeamTimeText);
				sendTeamCalendar = Calendar.getInstance();
				sendTeamCalendar.setTime(sendTeamDate);
				sendTeamYear = sendTeamCalendar.get(Calendar.YEAR);
				sendTeamMonth = sendTeamCalendar.get(Calendar.MONTH);
				sendTeamDay = sendTeamCalendar.get(Calendar.DAY_OF_MONTH);
			}else{
				AppUtils
				.logDebug("CalendarSelectorActivity", "the teamtime is empty.");
			}
		} catch (Exception e) {
		}
	}

	/**
	 * INVISIBLE rather than GONE keeps the arrow's space, so the month header does not shift.
	 */
	private void setBackVisible(boolean visible) {
		if (visible) {
			calendarBackView.setVisibility(View.VISIBLE);
		} else {
			calendarBackView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Showing the forward arrow also registers this activity as its click listener again.
	 */
	private void setForwardVisible(boolean visible) {
		if (visible) {
			calendarForwardView.setVisibility(View.VISIBLE);
			calendarForwardView.setOnClickListener(this);
		} else {
			calendarForwardView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Starts the view at the checked day. The Date and Calendar are assigned by reference, so
	 * later changes to selectedCalendar also show in checkedCalendar.
	 */
	private void resetSelection() {
		selectedDate = checkedDate;
		selectedTimeText = checkedTimeText;
		selectedCalendar = checkedCalendar;
		selectedYear = checkedYear;
		selectedMonth = checkedMonth;
		selectedDay = checkedDay;
	}

	/**
	 * Back is shown when the checked month differs from the start month, or is the end month. It
	 * is then hidden when start, checked and end all fall in one month. Example, same year: start
	 * month 2, end month 4, checked month 2 gives back hidden and forward shown, since 2 < 4.
	 */
	private void updateNavigationVisibility() {
		setBackVisible(checkedMonth != sendTeamMonth || checkedYear != sendTeamYear
				|| (checkedMonth == destroyMonth && checkedYear == destroyYear));
		//后退按钮不显示的情况
		if (checkedMonth == sendTeamMonth
				&& checkedMonth == destroyMonth
				&& checkedYear == sendTeamYear
				&& checkedYear == destroyYear) {
			calendarBackView.setVisibility(View.INVISIBLE);
		}
		setForwardVisible((checkedYear == destroyYear && checkedMonth < destroyMonth)
				|| (checkedYear < destroyYear));
	}

	// 转化为list
	private List<List<CalendarDay>> buildMonthGrid(CalendarMonth month,
			Calendar cal) {
		// Lays out the month as rows of seven days. It starts at the first day of the week on or
		// before the 1st and keeps adding rows while the next row still starts before the month
		// after the shown one.
		final List<List<CalendarDay>> result = new ArrayList<List<CalendarDay>>();

		// Moves back to the week start. With Sunday (1) as the first day and the 1st on a
		// Wednesday (4), the difference is -3, so it steps back 3 days. With Monday (2) first and
		// the 1st on a Sunday (1), the difference is 1, so it adds 1 - 7 = -6.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		int currentDayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
		int minusDayOfWeek = cal.getFirstDayOfWeek() - currentDayOfWeek;
		if (minusDayOfWeek > 0) {
			cal.add(Calendar.DAY_OF_MONTH, minusDayOfWeek - 7);
		} else {
			cal.add(Calendar.DAY_OF_MONTH, minusDayOfWeek);
		}

		// cal is advanced in place. The caller passes selectedCalendar, which is past the shown
		// month when this returns. For December (month 11), the month test stays true all year, so
		// the year check ends the loop.
		while (cal.get(Calendar.MONTH) < month.getMonth() + 1
				|| cal.get(Calendar.YEAR) < month.getYear()) {
			if (cal.get(Calendar.YEAR) > month.getYear()) {
				break;
			}
			AppUtils.logDebug("CalendarSelectorActivity", "Build->"
					+ cal.getTime());
			final List<CalendarDay> week = new ArrayList<CalendarDay>();
			result.add(week);
			for (int i = 0; i < 7; i++) {
				final Date date = cal.getTime();
				final boolean sameMonth = cal.get(Calendar.MONTH) == month.getMonth();
				final int day = cal.get(Calendar.DAY_OF_MONTH);
				final boolean isSelectedDay = sameMonth && isCheckedDay(month, day);
				final boolean disabled = isDayDisabled(month, day,
						sameMonth);
				// Every cell gets its own info carrying only the day number. Server entries whose
				// day number matches are copied over, and a matching entry with an empty or null
				// price list marks the cell empty.
				SupLineInfo info = new SupLineInfo();
				info.setDay(day);
				final CalendarDay cell = new CalendarDay(date, sameMonth,
						disabled, isSelectedDay,info);
				if (serverLineInfo != null) {
					for (SupLineInfo serverInfo : serverLineInfo.getData()) {
						if(day==serverInfo.getDay()){
							info.setDay(serverInfo.getDay());
							info.setDay_note(serverInfo.getDay_note());
							info.setName(serverInfo.getName());
							info.setP_settlement(serverInfo.getP_settlement());
							info.setmList(serverInfo.getmList());
							if(serverInfo.getmList()==null||serverInfo.getmList().size()==0){
								cell.setEmpty(true);
							}
						}
					}
				}
				// The first cell matching the checked day becomes the selection, and its info
				// fills the price list.
				if (isSelectedDay && selectedCell == null) {
					selectedCell = cell;
					showLineInfo(info);
				}

				week.add(cell);
				cal.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
		return result;
	}

	// 本月中不在开团日与结团日之间的日期不可选
	private boolean isDayDisabled(CalendarMonth month, int day,
			boolean sameMonth) {
		// Only days of the shown month can be disabled. Such a day is disabled when it is not
		// strictly between start and end, unless it equals one of them exactly. With start on day
		// 10 and end on day 20 of that month, days 9 and 21 are disabled and 10, 15 and 20 are
		// not.
		boolean disabled = false;
		if (sameMonth) {
			tempCalendar.setTime(month.getDate());
			tempCalendar.set(Calendar.DAY_OF_MONTH, day);
			if ((!tempCalendar.before(destroyCalendar) || !tempCalendar
					.after(sendTeamCalendar))
					&& tempCalendar.compareTo(destroyCalendar) != 0
					&& tempCalendar.compareTo(sendTeamCalendar) != 0) {
				disabled = true;
			}
		}
		return disabled;
	}

	private boolean isCheckedDay(CalendarMonth month, int day) {
		// All three parts must match, so the same day number in another month or year is not
		// checked.
		return month.getMonth() == checkedMonth && month.getYear() == checkedYear
				&& day == checkedDay;
	}

	/**
	 * Always records the info as current, even when it is null. Panels and rows appear only in
	 * edit mode when the info has a price list; otherwise both panels are hidden.
	 */
	void showLineInfo(SupLineInfo lineInfo) {
		currentLineInfo = lineInfo;
		if (lineInfo != null && lineInfo.getmList() != null
		&& !resultMode) {
			if (priceEditLayout.getVisibility() == View.GONE) {
				priceEditLayout.setVisibility(View.VISIBLE);
			}
			if (bottomLayout.getVisibility() == View.GONE) {
				bottomLayout.setVisibility(View.VISIBLE);
			}
			priceAdapter.clear();
			try {
				// The snapshot is taken before the rows can be edited, so onDayClicked can put the
				// unedited info back.
				clonedLineInfo = currentLineInfo
						.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			priceAdapter.addAll(currentLineInfo.getmList());
		} else {
			priceEditLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onPageStart(this, "CalendarSelectorActivity");
		AppUtils.logDebug("CalendarSelectorActivity", "onResume.");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPageEnd(this, "CalendarSelectorActivity");
		AppUtils.logDebug("CalendarSelectorActivity", "onPause.");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels outstanding requests when the screen goes away, since their callbacks touch this
		// activity's views.
		HttpCallbacks.cancelAllRequests();
		AppUtils.logDebug("CalendarSelectorActivity", "onDestroy.");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			// The OK button only submits after a confirmed edit; a plain tap on it does nothing.
			if (priceChanged) {
				submitPriceEdits();
			}
			break;
			
		// ‘《’
		case R.id.ivCalendarBack:
			previousMonth();

			break;
			
		// 箭头＞
		case R.id.ivCalendarForward:

			nextMonth();

			break;
		default:
			break;
		}
	}

	/**
	 * Uploads the selected cell's data. It reuses the requester set up by the last loadLineInfo
	 * and relies on selectedCell being set, which holds because only an edit on a listed day
	 * enables OK.
	 */
	void submitPriceEdits() {
		submitting = true;
		if (!TextUtils.isEmpty(lineId)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("line_id", lineId);
			map.put("data", selectedCell.getUploadData());

			AppUtils
					.log(selectedCell.getUploadData());

			httpRequester
					.post("http://api.travelsite.example/api/app/modify_sup_linemsg?d=android&ver=3.6&sign=",
							map, new HttpCallbacks.HttpCallback2() {
						@Override
						public void onServiceError(int statusCode) {
							uploadSucceeded = false;
							httpRequester.dismissProgress();
							AppUtils
									.log("upload.......serviceError.............>"
											+ statusCode);
							AlertUtil
									.showError(CalendarSelectorActivity1.this,
											getString(R.string.providers_edit_price_failed),
											(LinearLayout) findViewById(R.id.llAlert));
						}

						@Override
						public void onSuccess(String data) {
							// 做一下本地的更新
							calendarAdapter.refresh();
							// Marking success keeps the edited info on this cell when the user
							// taps another day, and clearing priceChanged makes the OK button a
							// no-op again until the next edit.
							uploadSucceeded = true;
							priceChanged = false;
							httpRequester.dismissProgress();
							okButton
									.setBackgroundResource(R.drawable.bg_provider_canlandar_save_unnomal_shape);
							okButton.setClickable(false);
							AppUtils.log("upload.......responseSuccessed.............>"
									+ data);
							AlertUtil
									.showSuccess(CalendarSelectorActivity1.this,
											getString(R.string.providers_edit_price_succeed),
											(LinearLayout) findViewById(R.id.llAlert));
						}

						@Override
						public void onResponseError(int statusCode) {
							// On failures, priceChanged stays true, so the user can press OK again
							// to retry.
							uploadSucceeded = false;
							httpRequester.dismissProgress();
							AlertUtil
									.showError(CalendarSelectorActivity1.this,
											getString(R.string.providers_edit_price_failed),
											(LinearLayout) findViewById(R.id.llAlert));
							AppUtils
									.log("upload.......responseError.............>"
											+ statusCode);
						}

						// execpeion错误
						@Override
						public void onResolveError(Exception e) {
							uploadSucceeded = false;
							httpRequester.dismissProgress();
							AlertUtil
									.showError(CalendarSelectorActivity1.this,
											getString(R.string.providers_edit_price_failed),
											(LinearLayout) findViewById(R.id.llAlert));
							AppUtils
									.log("upload.......responseError.............>"
											+ e.toString());
						}

						@Override
						public void onNoNetwork() {
							uploadSucceeded = false;
							httpRequester.dismissProgress();
							AlertUtil
							.showError(CalendarSelectorActivity1.this,
									getString(R.string.no_network),
									(LinearLayout) findViewById(R.id.llAlert));
						}

					}, true, false);
		}
	}

	/**
	 * Moves to the following month if the current selected date is within the range. selectedDate
	 * changes only in selectDay after the request returns, so until then this check uses the date
	 * of the month shown before.
	 */
	private void nextMonth() {
		int targetDay = 28;
		if (isMonthInRange()) {
			// December rolls over to January of the next year, unless the current year is the end
			// year; then nothing happens.
			if (selectedMonth == (Calendar.DECEMBER)) {
				if (selectedYear == destroyYear) {
					return;
				} else {
					selectedMonth = Calendar.JANUARY;
					selectedYear++;
				}
			} else {
				selectedMonth++;
			}
			// The new month is drawn at day min(28, destroyDay), for example 15 when the end day
			// is 15 and 28 when it is 31. This keeps the day valid in every month.
			int maxDay = Math.min(dayCap, destroyDay);
			int day = selectedMonth == 1 && maxDay > 28 ? targetDay : maxDay;
			AppUtils.logInfo("CalendarSelectorActivity", "setNextMonth mOffM="
					+ selectedMonth + ",mCheckM=" + checkedMonth);
			loadLineInfo(day);
			setBackVisible(true);
			// Forward stays visible while the new month is still before the end month.
			setForwardVisible((selectedYear == destroyYear && selectedMonth < destroyMonth)
					|| (selectedYear < destroyYear));
		}
	}

	/**
	 * 可选择月份范围
	 */
	private boolean isMonthInRange() {
		// True when the selected date is strictly between start and end or equal to either one.
		// The single & evaluates both comparisons.
		return (selectedDate.after(sendTeamDate) & selectedDate.before(destroyDate))
				|| (selectedDate.compareTo(destroyDate) == 0 || selectedDate
						.compareTo(sendTeamDate) == 0);
	}

	/**
	 * Points the calendar at `day` of the selected month and rebuilds the grid. Callers cap the
	 * day at the month's length, so the lenient Calendar does not roll into the next month. Errors
	 * are only logged, and the previous grid stays on screen.
	 */
	public void selectDay(int day) {
		try {
			selectedCalendar.set(selectedYear, selectedMonth, day);
			calendarAdapter.setCalendar(selectedCalendar);
			// selectedDate is taken before buildMonthGrid moves the calendar, so it keeps the
			// chosen day.
			selectedDate = selectedCalendar.getTime();
			final CalendarMonth month = new CalendarMonth(selectedMonth,
					selectedYear, selectedDate, monthFormat.format(selectedDate));
			calendarAdapter
					.setMonth(month, buildMonthGrid(month, selectedCalendar));
		} catch (Exception e) {
			AppUtils.logError("CalendarSelectorActivity",
					"initMonth:" + e);
		}
	}

	private void previousMonth() {
		int targetDay = 28;
		if (isMonthInRange()) {
			// January steps back to December of the previous year unless the current year is the
			// send-team year; then the method stops here.
			if (selectedMonth == (Calendar.JANUARY)) {
				if (selectedYear == sendTeamYear) {
					return;
				} else {
					selectedMonth = Calendar.DECEMBER;
					selectedYear--;
				}
			} else {
				selectedMonth--;
			}
			// Day 1 of the target month gives its real length, which the cap below uses.
			tempCalendar.set(selectedYear, selectedMonth, 1);
			// Example: sendTeamDay 31 gives 31, cut to the month's length (30 in April), except when
			// moving into February (month 1), where 28 is used.
			int maxDay = Math.min(Math.max(sendTeamDay, dayCap), tempCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
			int day = selectedMonth == 1 && maxDay > 28 ? targetDay : maxDay;
			AppUtils.logInfo("CalendarSelectorActivity", "setPreMonth mOffM="
					+ selectedMonth + ",mCheckM=" + checkedMonth);
			loadLineInfo(day);
			// Back stays visible while the new month is still after the start month.
			setBackVisible((selectedYear == sendTeamYear && selectedMonth > sendTeamMonth)
					|| (selectedYear > sendTeamYear));
			setForwardVisible(true);
		}
	}

	/**
	 * Accepts only non-empty strings made entirely of the digits 0 to 9, so "-5", "1.5" and " 12"
	 * are rejected and "007" is accepted.
	 */
	public boolean isNumeric(String value) {
		if (TextUtils.isEmpty(value)) {
			return false;
		}
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(value).matches();
	}

}
