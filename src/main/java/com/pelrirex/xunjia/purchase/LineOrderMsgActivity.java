/*
 * Shows a line-booking screen: it loads a product's order data for a chosen departure date, lists
 * the price rows with editable counts, and hands the checked data to SubmitOrderActivity. The
 * request is sent with this activity as the HTTP callback; the response is parsed by a worker
 * thread, which reports back only through the handler by message code. The handler fills the
 * priceElements list that the adapter shares, then shows date, confirm types, deposit, note and
 * default payment. Count dialogs write straight into the shared price rows, and submitOrder checks
 * them before the handler starts the next screen.
 */
package com.pelrirex.xunjia.purchase;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirex.xunjia.CalendarSelectorActivity;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.model.Categorie;
import com.pelrirex.xunjia.model.purchase.LineOrderModel;
import com.pelrirex.xunjia.model.purchase.OrderPrice;
import com.pelrirex.xunjia.model.purchase.OrderPriceElement;
import com.pelrirex.xunjia.model.purchase.Product;
import com.pelrirex.xunjia.util.Analytics;
import com.pelrirex.xunjia.util.AlertUtil;
import com.pelrirex.xunjia.util.AppConfig;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.CategoryPicker;
import com.pelrirex.xunjia.util.ConfirmDialog2;
import com.pelrirex.xunjia.util.http.HttpCallbacks;
import com.pelrirex.xunjia.util.TitleBar;
import com.pelrirex.xunjia.views.CenterPictureTextView;
import com.pelrirex.xunjia.views.ItemEdText;
import com.pelrirex.xunjia.views.ItemText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 线路预定页面.
 */
public class LineOrderMsgActivity extends OrderBaseActivity implements
		View.OnClickListener, HttpCallbacks.HttpCallback2 {

	/**
	 * Filled from product.name; the parser overwrites that name with the server's product_name
	 * before the handler shows it again.
	 */
	private TextView productName;
	/** 提交按钮 */
	private CenterPictureTextView submitButton;
	private ListView priceList;
	/** 首要联系人姓名，联系电话,业务姓名，业务电话 */
	private ItemEdText contactName, contactPhone, yewuName, yewuPhone;
	/** 发团时间,特别提醒 */
	private ItemText sendTime,noteItem;
	/** 下单返回的数据 */
	private LineOrderModel lineOrderModel;
	private TextView margin;
	/** 发团日期,传给日历选择页 */
	private String sendTeamTime = null;
	/** 供应商可确认方式 */
	private String[] confirmTypes = null;
	private LinearLayout paymentLayout;

	/**
	 * This list object is the one PriceAdapter holds, so the handler changes it with clear and
	 * addAll rather than replacing it; that keeps the ListView and hasPriceNum looking at the same
	 * rows.
	 */
	private List<OrderPriceElement> priceElements = new ArrayList<OrderPriceElement>();
	private PriceAdapter priceAdapter;
	private Product product;
	/** 对话框帮助类对象，选择购买数量和房费数量的时候要弹出带数字键盘的对话框 */
	private ConfirmDialog2 dialogHelper;
	/** 选择购买数量和房费数量的时候要弹出带数字键盘的对话框 */
	private Dialog numberDialog;
	private ImageView backButton;

	/** 支付方式选择按钮 */
	private ItemText paymentMethod;
	/**
	 * Id 1 goes with the credit_balance text and id 2 with the plain balance text, both in the
	 * payment picker and in registerCloseReceiver.
	 */
	private final int DEFAULT_METHOD_ID_1 = 1;
	private final int DEFAULT_METHOD_ID_2 = 2;
	/**
	 * Stays at id 2 until the first successful load resets it, or the user picks a choice; it goes
	 * to the next screen under the mPayMethoed extra.
	 */
	private int payMethod = DEFAULT_METHOD_ID_2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so any view lookups made during the base
		// class's setup already find this layout's views.
		setContentView(R.layout.activity_lineorder_msg);
		super.onCreate(savedInstanceState);
		AppUtils.logDebug("LineOrderMsgActivity", "onCreate.");
	}

	@Override
	public void initListeners() {
		sendTime.setOnClickListener(this);
		noteItem.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		paymentMethod.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// The right-hand title image opens the reservation rules note; the left side is not
		// handled here.
		titleBar = initTitleBar(LineOrderMsgActivity.this, new TitleBar.TitleBarListener() {

			@Override
			public void onRightClick() {
				// 点击右侧表示“发团规则”
				Intent intent = new Intent(LineOrderMsgActivity.this,
						ShelvesNoteActivity.class);
				intent.putExtra("com.pelrirex.xunjia.KEY_NOTE_TYPE", ShelvesNoteActivity.NoteType.RESERVATION);
				AppUtils.startActivity(LineOrderMsgActivity.this, intent);

			}
		});

		titleBar.setTitle(getResources().getString(R.string.xianlu_order_title));
		titleBar.setRightImage(R.drawable.send_rules);

		// 提交订单的按钮上名称
		submitButton.setText(R.string.comfirm_order);

		// 联系人信息
		fillYewuInfo();

		// showProductName and requestProductMsg both read product, which readIntentData fills from
		// the PRODUCT extra; with no product both only write a log line.
		showProductName();

		// A null date sends no send_teamtime key, so the server picks the date; later calls from
		// onCalendarResult pass the date the user chose.
		requestProductMsg(null);

		initPriceList();

		initConfirmTypes();

		// The number dialog helper must exist before any price row is tapped, since every count
		// listener calls dialogHelper.createNumberDialog.
		unregisterCloseReceiver();
	}

	/**
	 * 创建选择数量时使用的对话框帮助对象.
	 */
	private void unregisterCloseReceiver() {
		dialogHelper = new ConfirmDialog2(this);
	}

	/** 获取供应商可确认方式 内容数据数组 */
	private void initConfirmTypes() {
		confirmTypes = getResources().getStringArray(R.array.confirm_types);
	}

	private void fillYewuInfo() {
		// Pre-fills the two business contact fields from the logged-in user; each empty value just
		// leaves its field as it is.
		if (AppConfig.userInfo != null) {
			if (!TextUtils.isEmpty(AppConfig.userInfo.contact_name)) {
				yewuName.setTextContent(AppConfig.userInfo.contact_name);
			} else {
				AppUtils.logDebug("LineOrderMsgActivity",
						"the name of yewu is empty.");
			}

			if (!TextUtils.isEmpty(AppConfig.userInfo.cellphone)) {
				yewuPhone.setTextContent(AppConfig.userInfo.cellphone);
			} else {
				AppUtils.logDebug("LineOrderMsgActivity",
						"the tel of yewu is empty.");
			}

		} else {
			AppUtils.logDebug("LineOrderMsgActivity", "userinfo is null.");
		}
	}

	/** 价格列表 */
	private void initPriceList() {
		priceAdapter = new PriceAdapter(this, priceElements);
		priceList.setAdapter(priceAdapter);
	}

	/** 获取产品的信息,可指定发团日期 */
	private void requestProductMsg(String sendDate) {
		// The request is only sent when product, product id, user info and uid are all present;
		// each missing piece gets its own debug log and nothing is shown to the user.
		if (product != null) {
			if (!TextUtils.isEmpty(product.id)) {
				if (AppConfig.userInfo != null) {
					if (!TextUtils.isEmpty(AppConfig.userInfo.uid)) {

						// Replaces requestHelper on each call, so CLOSE_WAIT_DIALOG always
						// dismisses the wait dialog of the latest request.
						requestHelper = createRequestHelper("");
						requestHelper.setAlertLayout((LinearLayout) findViewById(R.id.llAlert));

						Map<String, String> map = new HashMap<String, String>(4);
						map.put("uid", AppConfig.userInfo.uid);
						map.put("product_id", product.id);
						map.put("product_type", "1");
						map.put("request_type", "2");
						if (!TextUtils.isEmpty(sendDate)) {
							map.put("send_teamtime", sendDate);
						}

						// Results come back through this activity's HttpCallback2 methods:
						// onResponse parses the body, and every error callback just closes the
						// wait dialog.
						requestHelper.request("http://b2b.travel.example/api/app/get_product_msg?d=android&ver=3.6&sign=", map,this,
								true, false);
					} else {
						AppUtils.logDebug("LineOrderMsgActivity",
								"the product of uid is empty.");
					}
				} else {
					AppUtils.logDebug("LineOrderMsgActivity",
							"the product of userinfo is empty.");
				}

			} else {
				AppUtils.logDebug("LineOrderMsgActivity",
						"the product of name is empty.");
			}

		} else {
			AppUtils.logDebug("LineOrderMsgActivity", "the product of object is null.");
		}
	}

	private void showProductName() {
		if (product != null) {
			if (!TextUtils.isEmpty(product.name)) {
				productName.setText(product.name);
			} else {
				AppUtils.logDebug("LineOrderMsgActivity",
						"the product of name is empty.");
			}
		} else {
			AppUtils.logDebug("LineOrderMsgActivity", "the product of object is null.");
		}
	}

	@Override
	public void findViews() {
		productName = (TextView) findViewById(R.id.tvXianlu);
		submitButton = (CenterPictureTextView) findViewById(R.id.cptxSend);
		priceList = (ListView) findViewById(R.id.lvPrice);

		// 联系人信息的两项
		contactName = (ItemEdText) findViewById(R.id.ietContact);
		// 默认不要自动获得焦点
		contactName.clearFocus();

		contactPhone = (ItemEdText) findViewById(R.id.ietTel);
		// 输入类型为数字
		contactPhone.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
		// 默认不要自动获得焦点
		contactPhone.clearFocus();

		// 业务的两项
		yewuName = (ItemEdText) findViewById(R.id.ietYWContact);

		yewuPhone = (ItemEdText) findViewById(R.id.ietYWTel);
		yewuPhone.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);

		sendTime = (ItemText) findViewById(R.id.itSendTime);
		noteItem = (ItemText) findViewById(R.id.tvNote);

		paymentLayout = (LinearLayout) findViewById(R.id.llyt_payment);
		margin = (TextView) findViewById(R.id.tvdingjin);
		paymentMethod = (ItemText) findViewById(R.id.itPaymentMethod);
		backButton = (ImageView) findViewById(R.id.ivBack);
	}

	@Override
	public void readIntentData() {
		Intent intent = getIntent();
		if (intent != null) {
			// getSerializableExtra returns null when the PRODUCT extra is absent, and every later
			// use of product checks for that.
			product = (Product) intent
					.getSerializableExtra("PRODUCT");
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onPageResume(this, "LineOrderMsgActivity");
		AppUtils.logDebug("LineOrderMsgActivity", "onResume.");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPagePause(this, "LineOrderMsgActivity");
		AppUtils.logDebug("LineOrderMsgActivity", "onPause.");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppUtils.logDebug("LineOrderMsgActivity", "onDestroy.");
	}

	@Override
	public void onServiceError(int code) {
		AppUtils.logDebug("LineOrderMsgActivity", "serviceError.");
		// Error callbacks go through the handler, so the wait dialog is closed by the main-thread
		// message loop.
		handler.sendEmptyMessage(CLOSE_WAIT_DIALOG);
	}

	@Override
	public void onNoNetwork() {
		AppUtils.logDebug("LineOrderMsgActivity", "noNetWorkError.");
		handler.sendEmptyMessage(CLOSE_WAIT_DIALOG);
	}

	@Override
	public void onResolveError(Exception e) {
		AppUtils.logDebug("LineOrderMsgActivity", "resolveDataError=" + e);
		handler.sendEmptyMessage(CLOSE_WAIT_DIALOG);
	}

	@Override
	public void onErrorCode(int errorCode) {
		AppUtils.logDebug("LineOrderMsgActivity", "error_code=" + errorCode);
		handler.sendEmptyMessage(CLOSE_WAIT_DIALOG);
	}

	@Override
	public void onResponse(String result) {
		AppUtils.logDebug("LineOrderMsgActivity", "response_json_string=" + result);
		// Parsing runs on a new thread, so onResponse returns at once; all UI updates from that
		// parse come back as handler messages.
		ResponseParser p = new ResponseParser(result);
		p.start();
	}

	/**
	 * Index is both the child position in paymentLayout and the position in confirmTypes; e.g.
	 * index 2 shows the third child with confirmTypes[2]. A child that is missing or not a
	 * TextView is skipped.
	 */
	void showConfirmType(int index) {
		View view = paymentLayout.getChildAt(index);
		if (view != null && view instanceof TextView) {
			TextView tv = (TextView) view;
			tv.setVisibility(View.VISIBLE);
			tv.setText(confirmTypes[index].toString());
		}
	}

	private void showConfirmTypes() {
		String types = lineOrderModel.data.type_time;
		if (!TextUtils.isEmpty(types)) {
			// A type_time of "1,3" shows children 1 and 3; an entry such as "x" throws
			// NumberFormatException, is printed and skipped, and the other entries still show.
			String[] array = types.split(",");

			for (int i = 0; i < array.length; i++) {
				try {
					showConfirmType(Integer.parseInt(array[i]));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 解析下订单的第一个请求,以获取产品的相关信息.
	 * 
	 */
	private class ResponseParser extends Thread {

		String responseJson = null;

		public ResponseParser(String result) {
			this.responseJson = result;
		}

		@Override
		public void run() {
			// Runs off the main thread: it only assigns fields and posts messages, leaving all
			// view work to the handler.
			super.run();

			if (!TextUtils.isEmpty(responseJson)) {
				try {
					// lineOrderModel is set even when status is not OK; the SHOW_PRODUCT_MSG
					// branch then decides from data whether anything is shown.
					lineOrderModel = (LineOrderModel) AppUtils.fromJson(
							responseJson, LineOrderModel.class);
					if (lineOrderModel.status == AppUtils.STATUS_OK) {
						if (TextUtils.isEmpty(sendTeamTime)) {
							// Only the first successful load sets a default, today's date, and
							// that value is later passed to the calendar as sendTeamTime.
							sendTeamTime = getTodayString();
						}
						if (product != null) {
							product.name = lineOrderModel.data.product_name;
						}

						if (priceElements == null) {
							priceElements = new ArrayList<OrderPriceElement>();
						}
						// An empty list clears the rows of an earlier response on the main thread.
						handler.obtainMessage(NOTIFY_DATA, new ArrayList<OrderPriceElement>()).sendToTarget();

						OrderPrice orderPrice = lineOrderModel.data.price;
						if (orderPrice != null) {
							List<OrderPriceElement> list = orderPrice.list;
							if (list != null) {
								// List and adapter updates go through the handler because this parser
								// runs on its own thread, not the main thread.
								handler.obtainMessage(NOTIFY_DATA,
										new ArrayList<OrderPriceElement>(list)).sendToTarget();
							} else {
								AppUtils.logDebug("LineOrderMsgActivity",
										"the price of list is empty.");
							}
						} else {
							AppUtils.logDebug("LineOrderMsgActivity",
									"the OrderPrice is empty.");
						}

					}
					// Sent for any parsed status, so the wait dialog is always closed through
					// SHOW_PRODUCT_MSG; a parse failure closes it through the catch instead.
					handler.sendEmptyMessage(SHOW_PRODUCT_MSG);

				} catch (Exception e) {
					AppUtils.logError("LineOrderMsgActivity", " " + e);
					handler.sendEmptyMessage(CLOSE_WAIT_DIALOG);
				}
			} else {
				// An empty body posts no message, so nothing on screen changes.
				AppUtils.logDebug("LineOrderMsgActivity", "the result is empty.");
			}

		}
	}

	private class PriceAdapter extends BaseAdapter {
		Context context;
		List<OrderPriceElement> items;
		/**
		 * One buffer is reused for every row; bindItem empties it before building each row's
		 * rebate HTML.
		 */
		StringBuffer htmlBuffer;

		public PriceAdapter(Context context, List<OrderPriceElement> list) {
			this.context = context;
			this.items = list;
			this.htmlBuffer = new StringBuffer();
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items == null ? null : items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled through convertView with a holder in the view tag; bindItem runs for
		 * every call, so each row is fully rebound, including its click listeners.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ItemViewHolder holder;

			if (convertView == null) {
				view = View.inflate(context, R.layout.lineorder_item, null);

				holder = new ItemViewHolder();
				holder.purePlayPrice = (TextView) view
						.findViewById(R.id.tvPurePlayPrice);
				holder.settlement = (TextView) view
						.findViewById(R.id.tvSettlement);
				holder.num = (TextView) view.findViewById(R.id.tvNum);

				holder.fanLayout = (LinearLayout) view.findViewById(R.id.llFan);
				holder.roomPrice = (TextView) view
						.findViewById(R.id.tvRoomPrice);
				holder.fanNum = (TextView) view.findViewById(R.id.tvFanNum);
				holder.stock = (TextView) view.findViewById(R.id.tvkucun);
				holder.rebatePrice = (TextView) view
						.findViewById(R.id.tvRebatePrice);

				view.setTag(holder);
			} else {
				holder = (ItemViewHolder) view.getTag();
			}

			OrderPriceElement element = (OrderPriceElement) getItem(position);
			bindItem(holder, element);

			return view;
		}

		private class ItemViewHolder {
			TextView purePlayPrice, settlement, num;
			LinearLayout fanLayout;
			/** 房费 */
			TextView roomPrice, fanNum;
			TextView rebatePrice;
			TextView stock;
		}

		private void bindItem(ItemViewHolder holder, OrderPriceElement element) {
			if (element != null) {
				holder.purePlayPrice.setText(element.p_type);

				holder.settlement.setText(element.p_settlement);

				bindSettlementNum(holder, element);

				bindRoomPrice(holder, element);

				// Empty-string concatenation turns the numeric inventory into text for the stock
				// view.
				holder.stock.setText("" + element.inventory);

				htmlBuffer.delete(0, htmlBuffer.length());
				htmlBuffer.append("<font color=\"#ffb2b2b2\">");
				htmlBuffer.append(getString(R.string.can_rebeat_price_title));
				htmlBuffer.append("</font>");
				htmlBuffer.append("<font color=\"#CE0000"
						+ "\">￥");
				htmlBuffer.append("" + element.p_cashback);
				htmlBuffer.append("/人</font>");

				holder.rebatePrice.setText(Html.fromHtml(htmlBuffer.toString()));

				// Only the integer part is tested: a p_cashback of "0.5" becomes 0 and hides the
				// rebate line, while "1.2" becomes 1 and shows it.
				if (((int) Double.parseDouble(element.p_cashback)) == 0) {
					holder.rebatePrice.setVisibility(View.GONE);
				} else {
					holder.rebatePrice.setVisibility(View.VISIBLE);
				}

			}
		}

		/**
		 * 对结算价选择区域数据进行操作.
		 * 
		 */
		private void bindSettlementNum(final ItemViewHolder holder,
				final OrderPriceElement element) {
			// The listener set below captures this call's element, so a recycled row always edits
			// the element it currently shows.
			holder.num.setText("" + element.p_settlement_num);
			holder.num.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The dialog starts at the current count, with inventory also passed to it;
					// the chosen value is written into the element itself, which is the same
					// object held in priceElements, so hasPriceNum sees the change.
					numberDialog = dialogHelper.createNumberDialog(element.p_type,
							getString(R.string.person_num),
							element.p_settlement_num, element.inventory,
							new ConfirmDialog2.EditDialogListener() {

								@Override
								public void onNumberSet(int value) {
									element.p_settlement_num = value;
									holder.num.setText(""
											+ element.p_settlement_num);

									// The dialog is kept in the shared numberDialog field so the
									// callback can close whichever dialog is open.
									if (numberDialog != null
											&& numberDialog.isShowing()) {
										numberDialog.dismiss();
									}
								}
							});
					numberDialog.show();
				}
			});
		}

		/**
		 * 对单房价进行绑定
		 * 
		 */
		private void bindRoomPrice(final ItemViewHolder holder,
				final OrderPriceElement element) {
			// p_room must parse as an int; for example "0" gives the no-room text and hides the
			// room count, while "150" formats the price and enables editing.
			int roomPrice = Integer.valueOf(element.p_room);
			if (roomPrice > 0) {
				String roomStr = String.format(
						context.getString(R.string.single_fang_price),
						element.p_room);
				holder.roomPrice.setText(roomStr);
				holder.fanNum.setText("" + element.p_room_num);
				holder.fanNum.setVisibility(View.VISIBLE);

				holder.roomPrice
						.setBackgroundResource(R.drawable.input_line);

				// The room count and the whole room area both open the same room-count dialog, so
				// either tap target works.
				holder.fanNum.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						numberDialog = dialogHelper.createNumberDialog(element.p_type,
								getString(R.string.room_price_num),
								element.p_room_num, element.inventory,
								new ConfirmDialog2.EditDialogListener() {

									@Override
									public void onNumberSet(int value) {
										element.p_room_num = value;
										holder.fanNum
												.setText(""
														+ element.p_room_num);
										if (numberDialog != null
												&& numberDialog.isShowing()) {
											numberDialog.dismiss();
										}
									}
								});
						numberDialog.show();
					}
				});

				holder.fanLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						numberDialog = dialogHelper.createNumberDialog(element.p_type,
								getString(R.string.room_price_num),
								element.p_room_num, element.inventory,
								new ConfirmDialog2.EditDialogListener() {

									@Override
									public void onNumberSet(int value) {
										element.p_room_num = value;
										holder.fanNum
												.setText(""
														+ element.p_room_num);
										if (numberDialog != null
												&& numberDialog.isShowing()) {
											numberDialog.dismiss();
										}
									}
								});

						numberDialog.show();
					}
				});

			} else {
				holder.roomPrice.setText(getString(R.string.not_room_item));
				holder.roomPrice.setBackgroundColor(Color.WHITE);
				holder.fanNum.setVisibility(View.GONE);
				// Clearing the area listener stops a recycled row from keeping a room dialog for
				// an earlier element; the count view's listener stays but the view is hidden.
				holder.fanLayout.setOnClickListener(null);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 日期选择
		case R.id.itSendTime:
			Analytics.onEvent(this, "XPurchase",
					"线路预订页的发团日期选择");
			openCalendar();
			break;

		case R.id.tvNote:
			// 特别提醒
			openSpecialNote();
			break;
		// 支付方式选择
		case R.id.itPaymentMethod:
			Analytics.onEvent(this, "XPurchase",
					"线路预订页的支付方式选择");
			openPayPicker();
			AppUtils.logDebug("LineOrderMsgActivity", "the button of submit is clicked.");
			break;

		case R.id.ivBack:
			showCancelConfirm();
			break;

		// 确认订单
		case R.id.cptxSend:
			Analytics.onEvent(this, "XPurchase",
					"线路预订页的确认订单按钮");
			submitOrder();
			break;
		default:
			break;
		}
	}

	/**
	 * 打开日历选择控件.
	 * 
	 */
	private void openCalendar() {
		// The calendar only opens once a date is shown, which happens after the first load fills
		// sendTime.
		String checkedTime = sendTime.getContent();
		if (!TextUtils.isEmpty(checkedTime)) {
			Intent leaveIntent = new Intent(this, CalendarSelectorActivity.class);
			leaveIntent.putExtra("checkedTime", checkedTime);
			leaveIntent.putExtra("sendTeamTime", sendTeamTime);
			leaveIntent.putExtra("destory_time", lineOrderModel.data.destory_time);
			// Request code 1 is the one onActivityResult sends to onCalendarResult.
			AppUtils.startActivityForResult(this, leaveIntent, 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			onCalendarResult(data);
			break;
		default:
			break;
		}
	}

	private void onCalendarResult(Intent data) {
		if (data != null) {
			String checkedStr = data.getStringExtra("send_teamtime");

			// 当日期改变时,需要访问网路,获得新的价格
			requestProductMsg(checkedStr);

			if (!TextUtils.isEmpty(checkedStr)) {
				sendTime.setContent(checkedStr);
			}
		}
	}

	/** 方式选择浮层 */
	private void openPayPicker() {
		if (lineOrderModel != null) {
			buildPayChoices();
		}
	}

	private void buildPayChoices() {
		List<Categorie> ls = new ArrayList<Categorie>();
		String[] Typearray = null;
		if (lineOrderModel != null && lineOrderModel.data != null) {
			Typearray = lineOrderModel.data.type_time.split(",");
			// Starts at index 1, so the first entry of type_time adds no choice; "1,2,3" yields a
			// balance choice (id 2) and a credit choice (id 1). Any entry other than "2" or "3"
			// still adds a Categorie with default fields.
			for (int i = 1; i < Typearray.length; i++) {
				Categorie c = new Categorie();
				if (Typearray[i].equals("2")) {
					c.categories_id = DEFAULT_METHOD_ID_2;
					c.categories_name = getString(R.string.zhanghu_blance);

				} else if (Typearray[i].equals("3")) {
					c.categories_id = DEFAULT_METHOD_ID_1;
					c.categories_name = getString(R.string.confirm_type_4);
				}
				ls.add(c);
			}
		}

		// The length counts the skipped first entry too, so "1,2" gives typeCount 2 with a single
		// choice.
		final int typeCount = Typearray.length;
		if (typeCount >= 2) {
			final CategoryPicker picker = new CategoryPicker(this, ls);
			picker.setOnCategorySelectedListener(new CategoryPicker.CategoryListener() {

				@Override
				public void onCategorySelected(Categorie category) {
					if (category != null) {
						payMethod = category.categories_id;
						String showText = null;
						// With three entries the text follows the chosen id; with two it follows
						// the credit flag instead, the same rule registerCloseReceiver uses.
						if (typeCount == 3) {
							if (category.categories_id == DEFAULT_METHOD_ID_1) {
								showText = String.format(
										getString(R.string.order_detail_balance_pay_1),
										lineOrderModel.data.credit_balance);
							} else if (category.categories_id == DEFAULT_METHOD_ID_2) {
								showText = String.format(
										getString(R.string.order_detail_balance_pay),
										lineOrderModel.data.balance);
							}

						} else if (typeCount == 2) {
							if (lineOrderModel != null
									&& lineOrderModel.data != null) {
								if (lineOrderModel.data.credit.equals("1")) {
									showText = String.format(
											getString(R.string.order_detail_balance_pay_1),
											lineOrderModel.data.credit_balance);
								} else {
									showText = String.format(
											getString(R.string.order_detail_balance_pay),
											lineOrderModel.data.balance);
								}
							}
						}
						paymentMethod.setContent(showText);
						picker.dismiss();
					}
				}
			});
		}
	}

	/** 提交订单 */
	private void submitOrder() {

		// Checks run in screen order and stop at the first failure, so only one alert is shown at
		// a time.
		if (lineOrderModel == null) {
			AlertUtil.showAlert(this,
					getString(R.string.lineorder_empty), (LinearLayout) findViewById(R.id.llAlert));
			return;
		}

		if (isContactNameEmpty()) {
			AlertUtil.showAlert(this, getString(R.string.first_client_error_1),
					(LinearLayout) findViewById(R.id.llAlert));
			return;
		}

		if (isContactPhoneEmpty()) {
			AlertUtil.showAlert(this, getString(R.string.first_client_error_2),
					(LinearLayout) findViewById(R.id.llAlert));
			return;
		}

		// Continues only when the trimmed phone has exactly 11 characters; a 10-character number
		// stops here with its own alert.
		if (!isContactPhoneInvalid()) {
			AlertUtil.showAlert(this, getString(R.string.first_client_error_3),
					(LinearLayout) findViewById(R.id.llAlert));
			return;
		}

		if (isYewuNameEmpty()) {
			AlertUtil.showAlert(this, getString(R.string.error_yewu_name),
					(LinearLayout) findViewById(R.id.llAlert));
			return;
		}

		if (isYewuPhoneEmpty()) {
			AlertUtil.showAlert(this, getString(R.string.error_yewu_tel),
					(LinearLayout) findViewById(R.id.llAlert));
			return;
		}

		// hasPriceNum also writes the edited rows back into the model, so this check must stay
		// after the other checks and before SEND_ORDER.
		if (!hasPriceNum()) {
			AlertUtil.showAlert(this, getString(R.string.please_check_num),
					(LinearLayout) findViewById(R.id.llAlert));
			return;
		}

		handler.sendEmptyMessage(SEND_ORDER);
	}

	/** 至少有一项结算人数大于0时返回true,并把所选数量写回订单数据 */
	private boolean hasPriceNum() {
		boolean result = false;

		// Stops at the first row with a settlement count above 0; room counts alone do not pass,
		// e.g. all settlement counts 0 with one room count 2 still fails.
		Iterator<OrderPriceElement> iterator = priceElements.iterator();

		while (iterator.hasNext()) {
			OrderPriceElement element = iterator.next();
			if (element.p_settlement_num > 0) {
				result = true;
				break;
			}

		}

		if (result) {
			List<OrderPriceElement> list = lineOrderModel.data.price.list;
			// Replaces the model's list contents with the edited rows, so the model passed on
			// carries the counts the user chose.
			list.clear();
			list.addAll(priceElements);
		}

		return result;
	}

	/** 主要联系人为空 */
	private boolean isContactNameEmpty() {
		String name = contactName.getText().trim();
		return TextUtils.isEmpty(name);
	}

	/** 主要联系人电话为空 */
	private boolean isContactPhoneEmpty() {
		String phone = contactPhone.getText().trim();
		return TextUtils.isEmpty(phone);
	}

	/** 主要联系人电话为十一位时返回true */
	private boolean isContactPhoneInvalid() {
		String phone = contactPhone.getText().trim();
		if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
			return true;
		}
		return false;
	}

	/** 业务经理姓名为空 */
	private boolean isYewuNameEmpty() {
		String name = yewuName.getText().trim();
		return TextUtils.isEmpty(name);
	}

	/** 业务经理电话为空 */
	private boolean isYewuPhoneEmpty() {
		String phone = yewuPhone.getText().trim();
		return TextUtils.isEmpty(phone);
	}



	/**
	 * Message codes for the handler below; the worker thread and HTTP callbacks only post these
	 * codes and never touch views directly.
	 */
	private final int CLOSE_WAIT_DIALOG = 1;
	private final int NOTIFY_DATA = 2;
	private final int SHOW_PRODUCT_MSG = 3;
	private final int SEND_ORDER = 4;

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CLOSE_WAIT_DIALOG:
				if (requestHelper != null){requestHelper.dismissWaitDialog();}
				break;

			case NOTIFY_DATA:
				// The message's list replaces the shared list's contents; because the parser posts
				// an empty list first and the rows second, and messages run in order, the rows of
				// an earlier date are gone before the new rows appear.
				if (msg.obj instanceof List) {
					priceElements.clear();
					priceElements.addAll((List<OrderPriceElement>) msg.obj);
				}
				if (priceAdapter != null) {
					priceAdapter.notifyDataSetChanged();
				}

				break;

			case SHOW_PRODUCT_MSG:
				showProductName();
				// A non-OK response still shows the product name; without data it only closes the
				// wait dialog, so earlier values on screen stay.
				if (lineOrderModel == null || lineOrderModel.data == null) {
					handler.sendEmptyMessage(CLOSE_WAIT_DIALOG);
					break;
				}
				showConfirmTypes();
				// 发团时间
				showSendTime(lineOrderModel.data.send_teamtime);
				// 定金
				showMargin();
				showNoteIcon();
				// Runs on each successful load, so picking a new date resets payMethod and the
				// payment text to their defaults.
				registerCloseReceiver();
				handler.sendEmptyMessage(CLOSE_WAIT_DIALOG);
				break;

			case SEND_ORDER:
				Intent intent = new Intent(LineOrderMsgActivity.this,
						SubmitOrderActivity.class);
				// The shown date wins over the server's send_teamtime only when it is not empty.
				if (!TextUtils.isEmpty(sendTime.getContent())) {
					lineOrderModel.data.send_teamtime = sendTime.getContent();
				}
				intent.putExtra("mLineOrderModel", lineOrderModel);

				// 首要联系人信息
				intent.putExtra("mFirstName",
						contactName.getText());
				intent.putExtra("mFirstPhone",
						contactPhone.getText());

				intent.putExtra("mYeWuName", yewuName.getText());
				intent.putExtra("mYeWuPhone", yewuPhone.getText());
				intent.putExtra("mPayMethoed", payMethod);

				intent.putExtra("mProduct", product);

				AppUtils.startActivity(LineOrderMsgActivity.this, intent);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 根据是否授信设置默认的支付方式及其显示内容.
	 */
	protected void registerCloseReceiver() {
		// Default is the balance method; a credit value of exactly "1" switches to method 1 with
		// the credit_balance text, otherwise the balance text stays.
		payMethod = DEFAULT_METHOD_ID_2;
		String defaultShowText = String.format(
				getString(R.string.order_detail_balance_pay),
				lineOrderModel.data.balance);
		if (!TextUtils.isEmpty(lineOrderModel.data.credit)
				&& "1".equals(lineOrderModel.data.credit)) {
			payMethod = DEFAULT_METHOD_ID_1;
			defaultShowText = String.format(
					getString(R.string.order_detail_balance_pay_1),
					lineOrderModel.data.credit_balance);
		}
		paymentMethod.setContent(defaultShowText);
	}

	private void showMargin() {

		// Only the exact string "0" hides the deposit line; any other value is formatted into the
		// deposit text and shown.
		if ("0".equals(lineOrderModel.data.margin)) {
			margin.setVisibility(View.GONE);
		} else {
			margin.setVisibility(View.VISIBLE);
			String marginTip = String.format(
					getString(R.string.sing_dingjin), lineOrderModel.data.margin);
			margin.setText(marginTip);
		}
	}

	private void showSendTime(String time) {
		if (!TextUtils.isEmpty(time)) {
			sendTime.setContent(time);
		} else {
			AppUtils.logDebug("LineOrderMsgActivity", "the value of sendtime is empty.");
		}
	}
	private void showNoteIcon(){
		// This only ever makes the note item visible; it is not hidden again if a later load has
		// no note.
		if(lineOrderModel!=null&&lineOrderModel.data!=null&&!TextUtils.isEmpty(lineOrderModel.data.s_note)){
			noteItem.setVisibility(View.VISIBLE);
		}
	}
	private void openSpecialNote(){
		Intent intent = new Intent(this,ShelvesNoteActivity.class);
		intent.putExtra("com.pelrirex.xunjia.KEY_NOTE_TYPE", ShelvesNoteActivity.NoteType.SPECIALREMIND);
		// Passes the loaded s_note, so this needs a successful load before the note item is
		// tapped.
		intent.putExtra("com.pelrirex.xunjia.KEY_NOTE_CONTENT", lineOrderModel.data.s_note);
		AppUtils.startActivity(this, intent);
	}

	private void showCancelConfirm() {
		final ConfirmDialog2 dialog = new ConfirmDialog2(this);
		dialog.createConfirmDialog(getString(R.string.order_yu_ding_cancel_tip),
				new ConfirmDialog2.ConfirmListener() {

					@Override
					public void onCancel() {
					}

					@Override
					public void onConfirm() {
						// Confirming closes the screen; cancel does nothing and leaves the form as
						// it was.
						AppUtils.finishActivity(LineOrderMsgActivity.this);
					}
				}).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent arg1) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key leads to the same leave confirmation as the back icon, so the screen
			// closes only after confirming.
			showCancelConfirm();
		}
		return false;
	}

}
