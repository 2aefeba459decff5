/*
 * Edits a supplier line order received as the "data" extra: head counts and single-room counts per
 * price type, the departure date and the total price. The edited order is posted as JSON, and on
 * success the updated order is broadcast and the screen closes. orderData is shared mutable state:
 * the number dialogs write counts onto its rows, recalcTotal rewrites its totals, and a date
 * picked in the calendar screen merges new inventory and prices into it. originalNums and
 * sendTeamTime are captured in loadIntentExtras and read by fillViews from initData.
 * restoreInventory uses them so that, on the original date, each row's limit includes the order's
 * own original count.
 */
package com.pelrirex.xunjia.supplier;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.CalendarSelectorActivity1;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.adapter.CommonAdapter;
import com.pelrirex.xunjia.calendar.CalendarDay;
import com.pelrirex.xunjia.json.JsonHelper;
import com.pelrirex.xunjia.model.supplier.LineInfo;
import com.pelrirex.xunjia.purchase.OrderBaseActivity;
import com.pelrirex.xunjia.supplier.model.SupLineOrderMsgModel;
import com.pelrirex.xunjia.supplier.model.SupLineOrderMsgModel.SupLineOrderMsgData;
import com.pelrirex.xunjia.supplier.model.SupLineOrderMsgModel.SupOderPriceElement;
import com.pelrirex.xunjia.supplier.model.SupModPriceElement;
import com.pelrirex.xunjia.util.AlertUtil;
import com.pelrirex.xunjia.util.AppConfig;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.ConfirmDialog2;
import com.pelrirex.xunjia.util.DateUtil;
import com.pelrirex.xunjia.util.ViewHolder;
import com.pelrirex.xunjia.util.http.HttpCallbacks;
import com.pelrirex.xunjia.views.FullDisplayListView;
import com.pelrirex.xunjia.views.ItemText;
import com.xinxin.tool.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 供应商线路订单修改
 */
public class SupLineOrderModifyAcitivity extends OrderBaseActivity {
	private final static String TAG = SupLineOrderModifyAcitivity.class.getSimpleName();

	private CommonAdapter<SupOderPriceElement> priceAdapter;
	private TextView nameView, orderNoView, totalPriceView, modifyButton;
	private LinearLayout supportContainer, alertLayout;
	private FullDisplayListView priceListView;
	private ItemText sendTimeItem;
	private SupLineOrderMsgData orderData;
	/** 修改前的人数信息 */
	private int[] originalNums;
	/**
	 * A single picker builds every number dialog. dialog keeps the most recently created one so
	 * its onConfirm can dismiss it.
	 */
	private ConfirmDialog2 numPicker = new ConfirmDialog2(this);
	private Dialog dialog;
	/**
	 * sendTeamTime holds the departure time the order arrived with; restoreInventory compares
	 * against it to decide whether to add the original counts back.
	 */
	private String sendTeamTime;
	/**
	 * checkedTime is the formatted date handed to the calendar. After a pick it is replaced by the
	 * calendar's "send_teamtime" extra.
	 */
	private String checkedTime = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_sup_line_order_mod);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void loadIntentExtras() {
		orderData = (SupLineOrderMsgData) getIntent().getSerializableExtra("data");
		// orderData is dereferenced directly here, so the "data" extra is required.
		sendTeamTime = orderData.send_teamtime;
		saveOriginalNums();
	}

	private void saveOriginalNums() {
		// originalNums is aligned by index with orderData.list. restoreInventory relies on that
		// list keeping the same order and length.
		originalNums = new int[orderData.list.size()];
		for (int i = 0; i < orderData.list.size(); i++) {
			originalNums[i] = orderData.list.get(i).p_num;
		}
	}

	@Override
	public void findViews() {
		orderNoView = (TextView) findViewById(R.id.tvOrderNo);
		nameView = (TextView) findViewById(R.id.tvName);
		supportContainer = (LinearLayout) findViewById(R.id.llOrderSupport);
		sendTimeItem = (ItemText) findViewById(R.id.itSendTime);
		totalPriceView = (TextView) findViewById(R.id.tvTotalPrice);
		priceListView = (FullDisplayListView) findViewById(R.id.lvPrice);
		alertLayout = (LinearLayout) findViewById(R.id.llAlert);
		modifyButton = (TextView) findViewById(R.id.tvModify);
	}

	private void setupPriceAdapter() {
		priceAdapter = new CommonAdapter<SupLineOrderMsgModel.SupOderPriceElement>(this, R.layout.item_sup_line_order_mod) {
			
			@Override
			protected void convert(ViewHolder viewHolder, final SupOderPriceElement item, int position) {
				viewHolder.setText(R.id.tvPriceType, item.p_type);
				viewHolder.setText(R.id.tvSettlement, new StringBuilder(getString(R.string.sign_yuan)).append(item.p_settlement).toString());
				viewHolder.setText(R.id.tvPerNum, new StringBuilder().append(item.p_num).toString());
				viewHolder.setText(R.id.tvSingleFangCha, String.format(getString(R.string.sup_line_order_single_fang_cha_num), item.p_room,
						item.p_room_num));
				viewHolder.setText(R.id.tvInventory, new StringBuilder().append(item.inventory).toString());
				bindPerNumClick(viewHolder, item);
				final TextView singleFangChaView = (TextView)viewHolder.getView(R.id.tvSingleFangCha);
				// The row's first background is cached once in a tag. A recycled row made
				// transparent for a no-room item can then get its original background back in the
				// else branch.
				if (singleFangChaView.getTag(R.id.tvSingleFangCha) == null) {
					singleFangChaView.setTag(R.id.tvSingleFangCha, new Drawable[] { singleFangChaView.getBackground() });
				}
				// A room price of 0 means there is no single-room option. setClickable(false) also
				// stops any listener left over from a recycled row from firing.
				if (item.p_room == 0) {
					singleFangChaView.setBackgroundResource(R.drawable.transparent);
					singleFangChaView.setText(R.string.not_room_item);
					singleFangChaView.setClickable(false);
				}
				else {
					singleFangChaView.setBackgroundDrawable(((Drawable[]) singleFangChaView.getTag(R.id.tvSingleFangCha))[0]);
					singleFangChaView.setClickable(true);
					bindRoomClick(viewHolder, item);
				}
			}
		};
		priceListView.setAdapter(priceAdapter);
	}

	@Override
	public void initData() {
		requester = createRequester(getString(R.string.loading));
		requester.setAlertView(alertLayout);
		setupTitleBar();
		setupPriceAdapter();
		fillViews();
		checkedTime = DateUtil.formatDate(orderData.send_teamtime);
	}

	private void fillViews() {
		if (orderData != null) {
			// This adds each row's original count to its inventory before the rows are shown. For
			// example, inventory 3 with an original count of 2 allows up to 5.
			restoreInventory();
			priceAdapter.clear();
			priceAdapter.addAll(orderData.list);

			orderNoView.setText(String.format(getString(R.string.order_detail_order_no_common), orderData.order_no));
			nameView.setText(orderData.name);

			totalPriceView.setText(new StringBuilder().append(getString(R.string.sign_yuan)).append(orderData.total_price).toString());

			sendTimeItem.setTitle(getString(R.string.xianlu_send_time));
			sendTimeItem.setContent(DateUtil.formatDisplayDate(orderData.send_teamtime));

			supportContainer.removeAllViews();
			// support holds "|"-separated codes, so "0|2" yields two tags; a value without "|"
			// yields one tag.
			if (orderData.support.contains("|")) {
				String[] sups = orderData.support.split("\\|");
				for (String sup : sups) {
					addSupportTag(sup);
				}
			}
			else {
				addSupportTag(orderData.support);
			}
		}
	}

	private void restoreInventory() {
		// This applies only while the send time equals the one the order arrived with. After
		// another date is chosen, the merged inventory is used as is.
		if (sendTeamTime.equals(orderData.send_teamtime)) {
			for (int i = 0; i < orderData.list.size(); i++) {
				orderData.list.get(i).inventory += originalNums[i];
			}
		}
	}

	private void setupTitleBar() {
		titleBar = createTitleBar(this, null);
		titleBar.setTitle(R.string.sup_modify_title);
	}

	private boolean validatePrices() {
		boolean isValid = true;
		for (SupOderPriceElement item : orderData.list) {
			// Each row needs a count from 1 to its inventory and a room count no higher than its
			// inventory. Checking stops at the first failing row and shows its alert; for example,
			// count 6 with inventory 5 fails.
			if (item.p_num <= 0) {
				AlertUtil.showAlert(this, String.format(getString(R.string.sup_line_order_p_num_less), item.p_type), alertLayout);
				isValid = false;
				break;
			}
			else if (item.p_num > item.inventory) {
				AlertUtil.showAlert(this, String.format(getString(R.string.sup_line_order_p_num_max), item.p_type), alertLayout);
				isValid = false;
				break;
			}
			
			if (item.p_room_num > item.inventory) {
				AlertUtil.showAlert(this, String.format(getString(R.string.sup_line_order_p_room_num_max), item.p_type), alertLayout);
				isValid = false;
				break;
			}
		}
		return isValid;
	}
       
	@Override
	public void bindListeners() {
		modifyButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (validatePrices()) {
					submitModify();
				}
			}
		});
		
		sendTimeItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SupLineOrderModifyAcitivity.this, CalendarSelectorActivity1.class);
				intent.putExtra("serializable", orderData.line_id); //赋值line_id
				intent.putExtra("resultSerializable", true); //是否需要返回值
				
				// The calendar range runs from today to 365 days ahead. This local sendTeamTime
				// shadows the field and holds today's formatted date; the field is left unchanged.
				SimpleDateFormat formater = new SimpleDateFormat(getString(R.string.from_date_format), Locale.getDefault());
				String sendTeamTime = formater.format(Calendar.getInstance(Locale.getDefault()).getTime());
				Calendar destTime = Calendar.getInstance(Locale.getDefault());
				destTime.add(Calendar.DATE, 365); // 一年之后
				String destoryTime = formater.format(destTime.getTime());
				intent.putExtra("checkedTime", checkedTime);
				intent.putExtra("sendTeamTime", sendTeamTime);
				intent.putExtra("destory_time", destoryTime);
				// Request code 1 is the one onActivityResult matches.
				AppUtils.startActivityForResult(SupLineOrderModifyAcitivity.this, intent, 1);
				
			}
		});
		
		bindTotalPriceClick();
	}
	
	private void recalcTotal() {
		int totalPrice = 0;
		int totalNum = 0;
		for (SupOderPriceElement item : orderData.list) {
			// Worked example: 2 people at 1000 with a cashback of 100 each, plus 1 room at 300,
			// gives 2*1000 + 1*300 - 100*2 = 2100.
			totalPrice += item.p_num * item.p_settlement + item.p_room_num * item.p_room - item.p_cashback * item.p_num; // 总价格
			totalNum += item.p_num; // 人数总计
		}
		// This overwrites any total typed through the total-price dialog, so editing a count
		// afterwards discards a manual total.
		orderData.total_price = totalPrice;
		orderData.total_num = totalNum;
		totalPriceView.setText(new StringBuilder().append(getString(R.string.sign_yuan)).append(orderData.total_price).toString());
	}

	private void addSupportTag(String support) {
		TextView supportTag = new TextView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.rightMargin = AppUtils.dip2px(this, 6.0F);
		supportTag.setPadding(AppUtils.dip2px(this, 6.0F), AppUtils.dip2px(this, 2.0F), AppUtils.dip2px(this, 6.0F), AppUtils.dip2px(this, 2.0F));

		supportTag.setBackgroundColor(getResources().getColor(R.color.bg_orange_fragment_tab_selected));
		supportTag.setLayoutParams(params);
		supportTag.setTextColor(getResources().getColor(R.color.white));
		supportTag.setTextSize(12);
		supportTag.setText(getString(R.string.order_detail_confirm_jishi));

		// A code that is not an integer, and codes outside 0–3, keep the default label set above.
		int code;
		try {
			code = Integer.parseInt(support);
		} catch (NumberFormatException e) {
			code = -1;
		}
		switch (code) {
		case 0:
			supportTag.setText(getString(R.string.order_detail_confirm_jishi));
			break;

		case 1:
			supportTag.setText(getString(R.string.order_detail_confirm_second));
			break;

		case 2:
			supportTag.setText(getString(R.string.two_pay));
			break;

		case 3:
			supportTag.setText(getString(R.string.order_detail_type_credit_pay));
			break;

		default:
			break;
		}
		supportContainer.addView(supportTag);
	}
	
	private void bindPerNumClick(final ViewHolder holder, final SupOderPriceElement element) {
		holder.getView(R.id.tvPerNum).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog receives the row's current count and its inventory. onConfirm writes
				// the value onto the element, refreshes only this row's count text, and then
				// recalculates the totals.
				dialog = numPicker.createNumberDialog(element.p_type, getString(R.string.person_num), element.p_num, element.inventory, new ConfirmDialog2.EditDialogListener() {
					
					@Override
					public void onConfirm(int value) {
						element.p_num = value;
						holder.setText(R.id.tvPerNum, new StringBuilder().append(element.p_num).toString());
						recalcTotal();
						if (null != dialog && dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				});
				dialog.show();
			}
		});
	}

	private void bindTotalPriceClick() {
		totalPriceView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A total confirmed here is stored without calling recalcTotal, so it is what gets
				// sent unless a later count or room edit recomputes it.
				dialog = numPicker.createNumberDialog(getString(R.string.sup_line_order_total_price_label), getString(R.string.sup_line_order_inputl), orderData.total_price, 9999999, new ConfirmDialog2.EditDialogListener() {
					
					@Override
					public void onConfirm(int value) {
						orderData.total_price = value;
						totalPriceView.setText(new StringBuilder().append(getString(R.string.sign_yuan)).append(orderData.total_price).toString());
						if (null != dialog && dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				});
				dialog.show();
			}
		});
	}
	private void bindRoomClick(final ViewHolder holder, final SupOderPriceElement element) {
		holder.getView(R.id.tvSingleFangCha).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog = numPicker.createNumberDialog(element.p_type, getString(R.string.room_price_num), element.p_room_num, element.inventory, new ConfirmDialog2.EditDialogListener() {
					
					@Override
					public void onConfirm(int value) {
						element.p_room_num = value;
						String roomText = String.format(getString(R.string.sup_line_order_single_fang_cha_num), element.p_room, element.p_room_num);
						holder.setText(R.id.tvSingleFangCha, roomText);
						recalcTotal();
						if (null != dialog && dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				});
				dialog.show();
			}
		});
	}

	private void submitModify() {
		Map<String, String> params = getRequestParams(BaseActivity.RequestType.GetType);
		// getRequestParams adds uid, order_no and the edited order as JSON under "data".
		requester.sendRequest("http://b2b.example/api/app/sup_modify_order?d=android&ver=3.6&sign=", params, requestCallback, true, false);
	}
	
	private String buildOrderJson() {
		Map<String, Object> postData = new HashMap<String, Object>();
		// Each row sends only its type id, person count and room count; of the prices, only the
		// total is included.
		postData.put("send_teamtime", DateUtil.formatDate(orderData.send_teamtime));
		postData.put("total_price", orderData.total_price);
		
		List<SupModPriceElement> items = new ArrayList<SupModPriceElement>();
		for (SupOderPriceElement item : orderData.list) {
			SupModPriceElement element = new SupModPriceElement();
			element.p_type_id = item.p_type_id;
			element.person_num = item.p_num;
			element.p_room_num = item.p_room_num;
			items.add(element);
		}
		postData.put("list", items);
		String orderJson = JsonHelper.getInstance().toJson(postData);
		AppUtils.log(TAG, "send json data:  " + orderJson);
		return orderJson;
	}

	@Override
	public Map<String, String> getRequestParams(BaseActivity.RequestType type) {
		Map<String, String> params = new HashMap<String, String>();
		if (type == BaseActivity.RequestType.GetType) {
			params.put("uid", AppConfig.UserInfo2.uid);
			params.put("order_no", orderData.order_no);
			params.put("data", buildOrderJson());
		}
		return params;
	}

	private HttpCallbacks.HttpCallback2 requestCallback = new HttpCallbacks.HttpCallback2() {
		@Override
		public void onServiceError(int errorType) {
			requester.dismissLoading();
			AppUtils.log(TAG, "serviceError " + errorType);
		}

		@Override
		public void onResponseSuccess(String result) {
			requester.dismissLoading();
			AppUtils.log(TAG, "responseSuccessed " + result);
			Intent intent = new Intent("action_mod_sup_line_order_in_detail");
			// The whole edited orderData is broadcast along with a refresh flag.
			intent.putExtra("mData", orderData);
			intent.putExtra("refresh", true);
			sendBroadcast(intent);
			AppUtils.finishActivity(SupLineOrderModifyAcitivity.this);
		}

		@Override
		public void onResponseError(int errorType) {
			requester.dismissLoading();
			AppUtils.log(TAG, "responseError " + errorType);
		}

		@Override
		public void onResolveDataError(Exception e) {
			requester.dismissLoading();
			AppUtils.log(TAG, "resolveDataError" + e.getMessage());
		}

		@Override
		public void onNoNetwork() {
			requester.dismissLoading();
			AppUtils.log(TAG, "noNetWorkError");
		}
	};
	
	/**
	 * 更新日期和库存后，合并价格库存信息
	 */
	private void mergeLineInfo(CalendarDay selectedDate) {
		// Rows are matched by comparing p_type_id with the decimal string of the line info's id.
		// Rows with no match keep their old inventory and prices, and if several entries match,
		// the last one wins.
		for (int i = 0; i < orderData.list.size(); i++) {
			for (LineInfo lineInfo : selectedDate.getLineData().getmList()) {
				if (orderData.list.get(i).p_type_id.equals(new StringBuilder().append(lineInfo.getP_type_id()).toString())) {
					orderData.list.get(i).inventory = lineInfo.getInventory();
					orderData.list.get(i).p_room = lineInfo.getP_room();
					orderData.list.get(i).p_settlement = lineInfo.getP_settlement();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not examined; any result for request code 1 that carries data is applied.
		if (requestCode == 1 && data != null) {
			CalendarDay selectDate = (CalendarDay) data.getSerializableExtra("resultSerializable");
			mergeLineInfo(selectDate);
			// The date is stored as epoch seconds in a string, so getTime() of 86400000 ms becomes
			// "86400".
			orderData.send_teamtime = new StringBuilder().append(selectDate.getDate().getTime() / 1000L).toString();
			// Prices are merged first so that fillViews and the following recalcTotal use them.
			// recalcTotal then replaces the stored total that fillViews displays.
			fillViews();
			recalcTotal();
			checkedTime = data.getStringExtra("send_teamtime");
			AppUtils.log(TAG, "发团时间 " + checkedTime);

		}
	}
}
