/*
 * Runs the one-way flight order screen: it shows the flight and cabin picked from the shared
 * search state, loads a rebate policy and an insurance product list over HTTP, and lets the user
 * set passengers, policy, per-passenger insurance and an agent contact before building the order.
 * Data comes in three ways: initParams reads airMsg and bunk, onActivityResult takes the policy
 * (request 1) and the insurance editor result (request 3), and a broadcast receiver takes
 * passenger and insurance updates. Almost every change ends by posting MSG_REFRESH to the handler,
 * which rebuilds the adult, child, insurance and total price lines. Insurance choices live in
 * three places that must stay aligned by index: each passenger's InsuranceItem,
 * airTicketInsurance's list, and backupInsurance, a snapshot used to roll back edits that are not
 * saved. initData reads airMsg, bunk and the views, so initParams and initViews must have run
 * first.
 */
package com.pelrirex.xunjia.common.purchase;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.app.MyApplication;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.customviews.CenterPictureTextView;
import com.pelrirex.xunjia.common.frame.customviews.ItemAirticketRelayout;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.http.LoadingDialog;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.dialog.WarnDialog;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.ui.entities.AirNameInfo;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.CacheManager;
import com.pelrirex.xunjia.common.frame.utils.ConfirmDialog2;
import com.pelrirex.xunjia.common.frame.utils.TitleBar;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils2;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.purchase.entities.purchase.AirTicketInfo;
import com.pelrirex.xunjia.common.purchase.entities.purchase.AirTicketInsurance;
import com.pelrirex.xunjia.common.purchase.entities.purchase.AirTicketPolicy;
import com.pelrirex.xunjia.common.purchase.entities.purchase.InsuranceItem;
import com.pelrirex.xunjia.common.purchase.entities.purchase.InsurancesType;
import com.pelrirex.xunjia.common.purchase.entities.purchase.PassengerInfo;
import com.pelrirex.xunjia.common.purchase.entities.purchase.SubAirTicketOrder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TicketOrderActivity extends OrderBaseActivity implements
		View.OnTouchListener {

	private TextView adultTotalPrice;

	private TextView childTotalPrice;

	private TextView totalPrice;

	private ImageView airlineIcon;

	private TextView pmPriceText;

	private TextView airlinesText;

	private TextView seatCountText;

	private TextView fromCityText;

	private TextView toCityText;

	private TextView dayMsgText;

	private TextView fromTimeText;

	private TextView toTimeText;

	private TextView bunkNameText;

	private CenterPictureTextView fromAirportText;

	private CenterPictureTextView toAirportText;

	private TextView airportFeeText;

	private EditText agentNameInput;

	private EditText agentTelInput;

	private ItemAirticketRelayout policyItem;

	private ItemAirticketRelayout passengerItem;

	private CenterPictureTextView sendButton;

	private LinearLayout detailPopLayout;

	private TextView insuranceMsg;

	private LinearLayout insuranceLayout;
	private TextView insurancePrice;
	/**
	 * Sum of premiums for every chosen insurance item. refreshPrices resets it to 0 and recomputes
	 * it on each call, so it stays 0 when there is no insurance list.
	 */
	private double insuranceTotal;

	private LinearLayout openLayout;

	private View insuranceRow;

	private TitleBar titleBar;

	private TextView detailLabel;

	// 取政策bean
	private AirTicketPolicy.Policy policy;
	// 舱位bean
	private AirTicketInfo.Bunk bunk;
	// 航线bean
	private AirTicketInfo.AirMsg airMsg;

	/**
	 * Message that rebuilds all price lines. Posting it instead of calling refreshPrices directly
	 * lets the policy-parsing thread trigger a view update that runs on the handler's thread.
	 */
	private final int MSG_REFRESH = 0x0004;

	/**
	 * Message that shows the selected policy's policy_rebate as a percentage on the policy row.
	 */
	private final int MSG_POLICY_REBATE = 0x0005;

	/**
	 * Index into airTicketInfo.data.list, taken from the "mAirMsgPos" extra (default 0).
	 */
	private int airMsgPos;

	/**
	 * Index into the chosen flight's fly_list, taken from the "fly_position" extra (default 0).
	 */
	private int flyPosition;

	/**
	 * Size of the passenger list from the last passenger broadcast; 0 until one arrives.
	 */
	private int passengerCount = 0;

	private TextView deleteInsuranceText;

	/**
	 * Child count from the passenger broadcast. It multiplies the per-child price in
	 * refreshPrices.
	 */
	private int childNum = 0;

	/**
	 * Adult count from the passenger broadcast. It multiplies the per-adult price in
	 * refreshPrices.
	 */
	private int adultNum = 0;

	/**
	 * Current passenger list. It is null until the first ACTION_WRITE_PASSENGERS broadcast and is
	 * replaced as a whole on each one.
	 */
	private List<PassengerInfo> passengers = null;

	/**
	 * Holds one InsuranceItem per passenger, in passenger order. It is sent to the insurance
	 * editor and to SubAirTicketOrder. initData creates it, and the insurance broadcast replaces
	 * it.
	 */
	private AirTicketInsurance airTicketInsurance;
	/**
	 * Snapshot of the insurance list, taken before the editor opens and after accepted changes.
	 * onActivityResult restores it when the editor returns without saving.
	 */
	private ArrayList<InsuranceItem> backupInsurance;
	/**
	 * Insurance product catalog from loadInsuranceTypes; null until that response is parsed. The
	 * counting code reads entries 0 and 1 by index and matches them by product code.
	 */
	private InsurancesType insurancesType;

	/**
	 * Set when the insurance list was null before the editor opened. On an unsaved return, true
	 * means every choice is unchecked instead of the backup being restored.
	 */
	private boolean insuranceWasEmpty = false;
	/**
	 * The passenger list as it was before the latest broadcast. isPassengerListChanged compares it
	 * with the new list.
	 */
	private List<PassengerInfo> previousPassengers = null;

	private final int ONE_WAY = 1;
	/**
	 * Stays false until the first non-empty passenger broadcast, so the opType handling in the
	 * receiver only runs on later broadcasts.
	 */
	private boolean passengersLoaded = false;

	/**
	 * Order built by submitOrder. The handler calls sendAndResult on it when
	 * SubAirTicketOrder.MSG_UPDATE_SUB arrives.
	 */
	private SubAirTicketOrder subOrder;

	/**
	 * Created without a Looper argument, so it is bound to the thread that constructs the
	 * activity. All view updates triggered by messages run there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_REFRESH:
				refreshPrices(policy, passengerCount);
				break;
			case MSG_POLICY_REBATE:
				// policy is null until a policy has been loaded or picked, and the rebate text is
				// left unchanged in that case.
				if (policy != null) {
					policyItem.setTextRight(getString(R.string.checked_rebeat)
							+ policy.policy_rebate + "%");
				}
				break;
			case SubAirTicketOrder.MSG_UPDATE_SUB:
				// submit order
				if (subOrder != null) {
					// The null check covers the case where MSG_UPDATE_SUB arrives before
					// submitOrder has built an order.
					subOrder.sendAndResult();
				}
				break;
			default:
				break;
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so view lookups made during the base class
		// setup can find their views.
		setContentView(R.layout.activity_ticket_order);
		super.onCreate(savedInstanceState);

		AppUtils.logDebug("TicketOrderActivity", "onCreate.");

		// Registered here and unregistered in onDestroy, so passenger broadcasts are received for
		// the whole life of the activity, even while child screens are in front.
		registerPassengerReceiver();
	}

	/**
	 * Rebuilds three HTML lines. Example: fare 1000, airport fee 50, fuel 110, rebate 20, 2 adults
	 * and 1 child. Adults pay (1000+50+110-20)*2 = 2280 and the child pays 1000/2 + 110/2 = 555,
	 * so the total is 2835 plus insuranceTotal.
	 */
	private void refreshPrices(AirTicketPolicy.Policy policy, int count) {
		// 成人票
		insuranceTotal = 0;
		// stringBuffer is shared with buildRequestIntent, getRequestParams and the fill methods,
		// so each use clears it first.
		stringBuffer.delete(0, stringBuffer.length());
		stringBuffer.append("<font color=\"#FFFFFF\" >[");
		stringBuffer.append(getString(R.string.adult_danjia));
		stringBuffer.append("(</font>");
		stringBuffer.append("<font color=\"#FFa849\" >");
		stringBuffer.append(bunk.fare);
		stringBuffer.append("</font>");
		stringBuffer.append("<font color=\"#FFFFFF\" >) + ");
		stringBuffer.append(getString(R.string.ranyou));
		stringBuffer.append("(</font>");
		stringBuffer.append("<font color=\"#FFa849\" >");
		double ranyouPrice = airMsg.p_airport_build + airMsg.p_fuel;
		stringBuffer.append(ranyouPrice);
		stringBuffer.append("</font>");
		stringBuffer.append("<font color=\"#FFFFFF\" >) - ");
		stringBuffer.append(getString(R.string.itme_policy_3));
		stringBuffer.append("(</font>");
		stringBuffer.append("<font color=\"#FFa849\" >");
		// With no policy loaded, the adult line shows a rebate of 0.
		if (policy == null) {
			stringBuffer.append(0);
		} else {
			stringBuffer.append(policy.p_rebate);
		}
		stringBuffer.append("</font>");
		stringBuffer.append("<font color=\"#FFFFFF\" >)]x");
		stringBuffer.append(getString(R.string.order_book_num));
		stringBuffer.append("(");
		stringBuffer.append(adultNum);
		stringBuffer.append(")");
		stringBuffer.append("</font>");
		adultTotalPrice.setText(Html.fromHtml(stringBuffer.toString()
				.trim()));

		// 儿童票
		stringBuffer.delete(0, stringBuffer.length());
		stringBuffer.append("<font color=\"#FFFFFF\" >[");
		stringBuffer.append(getString(R.string.child_danjia));
		stringBuffer.append("(</font>");
		stringBuffer.append("<font color=\"#FFa849\" >");

		// The child price is half the fare plus half the fuel charge, with no airport fee and a
		// rebate always shown as 0.
		stringBuffer.append(bunk.fare / 2);

		stringBuffer.append("</font>");
		stringBuffer.append("<font color=\"#FFFFFF\" >) + ");
		stringBuffer.append(getString(R.string.ranyou));
		stringBuffer.append("(</font>");
		stringBuffer.append("<font color=\"#FFa849\" >");
		stringBuffer.append(airMsg.p_fuel / 2d);
		stringBuffer.append("</font>");
		stringBuffer.append("<font color=\"#FFFFFF\" >) - ");
		stringBuffer.append(getString(R.string.itme_policy_3));
		stringBuffer.append("(</font>");
		stringBuffer.append("<font color=\"#FFa849\" >");
		stringBuffer.append(0);
		stringBuffer.append("</font>");
		stringBuffer.append("<font color=\"#FFFFFF\" >)]x");
		stringBuffer.append(getString(R.string.order_book_num));
		stringBuffer.append("(");
		stringBuffer.append(childNum);
		stringBuffer.append(")");
		stringBuffer.append("</font>");
		childTotalPrice.setText(Html.fromHtml(stringBuffer.toString()
				.trim()));

		// The total line starts here, but its amount is appended only after the insurance block,
		// which builds its text in its own buffer.
		stringBuffer.delete(0, stringBuffer.length());
		stringBuffer.append("<font color=\"#FFa849\" > ￥");
		// When the insurance list is absent or empty, insuranceTotal stays 0 and insurancePrice
		// keeps its previous text.
		if (airTicketInsurance != null && airTicketInsurance.getList() != null
				&& airTicketInsurance.getList().size() > 0) {
			StringBuffer sb = new StringBuffer();
			int insurance1 = 0;
			int insurance2 = 0;

			ArrayList<InsuranceItem> tempAry = new ArrayList<InsuranceItem>();
			// Iterates passengers rather than the list, so passengers must be non-null whenever
			// the insurance list is non-empty. It counts how many passengers chose product 0 and
			// product 1.
			for (int i = 0; i < passengers.size(); i++) {
				PassengerInfo pInfo = passengers.get(i);
				if (pInfo.getInsrInsuranceItem().getData() != null) {
					for (InsurancesType.TypeItem typeItem : pInfo
							.getInsrInsuranceItem().getData()) {
						if (insurancesType.getData().get(0).getProduct_code()
								.equals(typeItem.getProduct_code())) {
							if (typeItem.isChoice()) {
								insurance1++;
							}
						} else if (insurancesType.getData().get(1)
								.getProduct_code()
								.equals(typeItem.getProduct_code())) {
							if (typeItem.isChoice()) {
								insurance2++;
							}
						}
					}
				}
				// Rebuilding the list from the passengers keeps airTicketInsurance in the same
				// order as passengers.
				tempAry.add(pInfo.getInsrInsuranceItem());
			}

			airTicketInsurance.setList(tempAry);
			if (insurance1 > 0) {

				// Prices are strings parsed here. For example, a price of "20" with 3 passengers
				// choosing it gives 60.
				insuranceTotal = Double.valueOf(insurancesType.getData()
						.get(0).getPrice()) * insurance1;

				sb.append("<font color=\"#FFFFFF\" >")
						.append(insurancesType.getData().get(0).getShow_name())
						.append("(</font>").append("<font color=\"#FFa849\" >")
						.append("￥")
						.append(insurancesType.getData().get(0).getPrice())
						.append("</font>")
						.append("<font color=\"#FFFFFF\" >) x ")
						.append(getString(R.string.order_book_piece_num))
						.append("(</font>").append("<font color=\"#FFa849\" >")
						.append(insurance1).append("</font>")
						.append("<font color=\"#FFFFFF\" >)=").append("</font>")
						.append("<font color=\"#FFa849\" >").append("￥")
						.append(AppUtils.formatPrice(insurance1
								* Double.valueOf(insurancesType.getData()
										.get(0).getPrice())))
						.append("</font>").append("<br>");

			}
			if (insurance2 > 0) {
				insuranceTotal += Double.valueOf(insurancesType.getData()
						.get(1).getPrice()) * insurance2;
				if (insurance1 > 0) {
					// Adds a blank line between the two product lines only when both are shown.
					sb.append("<br>");
				}
				sb.append("<font color=\"#FFFFFF\" >")
						.append(insurancesType.getData().get(1).getShow_name())
						.append("(</font>").append("<font color=\"#FFa849\" >")
						.append("￥")
						.append(insurancesType.getData().get(1).getPrice())
						.append("</font>")
						.append("<font color=\"#FFFFFF\" >) x ")
						.append(getString(R.string.order_book_piece_num))
						.append("(</font>").append("<font color=\"#FFa849\" >")
						.append(insurance2).append("</font>")
						.append("<font color=\"#FFFFFF\" >)=").append("</font>")
						.append("<font color=\"#FFa849\" >").append("￥")
						.append(AppUtils.formatPrice(insurance2
								* Double.valueOf(insurancesType.getData()
										.get(1).getPrice())))
						.append("</font>");
			}

			insurancePrice.setText(Html.fromHtml(sb.toString()));
		}
		double totalPriceTmp;
		if (policy == null) {
			// Without a policy, the adult price uses a rebate of 0. Child pricing is the same in
			// both branches.
			totalPriceTmp = (bunk.fare + airMsg.p_airport_build
					+ airMsg.p_fuel + 0)
					* adultNum + ((bunk.fare / 2 + airMsg.p_fuel / 2d) * childNum);
		} else {
			totalPriceTmp = (bunk.fare + airMsg.p_airport_build
					+ airMsg.p_fuel - policy.p_rebate)
					* adultNum + ((bunk.fare / 2 + airMsg.p_fuel / 2d) * childNum);

		}
		// Insurance is added once for all passengers, on top of the fares.
		totalPriceTmp += insuranceTotal;

		stringBuffer.append(totalPriceTmp);
		stringBuffer.append("</font>");

		totalPrice.setText(Html.fromHtml(stringBuffer.toString().trim()));
	}

	@TargetApi(11)
	private void showDetailPanel() {
		AnimationSet as1 = new AnimationSet(true);
		TranslateAnimation mHiddenAction = new TranslateAnimation(0, 0,
				detailPopLayout.getHeight(), 0);

		mHiddenAction.setDuration(100);
		mHiddenAction.setFillAfter(true);
		as1.addAnimation(mHiddenAction);

		detailPopLayout.startAnimation(as1);

		detailPopLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Slides the panel down by its own height over 100 ms and sets it to GONE.
	 */
	private void hideDetailPanel() {
		AnimationSet as1 = new AnimationSet(true);
		TranslateAnimation mHiddenAction = new TranslateAnimation(0, 0, 0,
				detailPopLayout.getHeight());

		mHiddenAction.setDuration(100);
		mHiddenAction.setFillAfter(true);
		as1.addAnimation(mHiddenAction);

		detailPopLayout.startAnimation(as1);

		detailPopLayout.setVisibility(View.GONE);
	}

	/**
	 * Starts true, which matches the panel being hidden. The openLayout click toggles it together
	 * with the label text.
	 */
	private boolean detailCollapsed = true;

	@Override
	public void initListeners() {
		// The touch listener only recolors the label. onTouch returns false, so this click
		// listener still fires.
		openLayout.setOnTouchListener(this);
		openLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (detailCollapsed) {
					// 展开详细信息面板
					detailCollapsed = false;
					detailLabel.setText(getResources().getString(
							R.string.ticket_detail_label_close));
					showDetailPanel();
				} else {
					// 收起详细信息面板
					detailCollapsed = true;
					detailLabel.setText(getResources().getString(
							R.string.ticket_detail_label_open));
					hideDetailPanel();
				}
			}
		});

		// The back arrow and the hardware back key both go through confirmCancel.
		findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmCancel();
			}
		});

		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.logDebug("TicketOrderActivity", "the button of sub is clicked.");
				Analytics.onEvent(TicketOrderActivity.this, "XPurchase",
						"机票详情页“提交订单”按钮");
				submitOrder();
			}
		});

		// Opens the policy list with request code 1. onActivityResult reads the chosen
		// "checkPolicy" from the result. Nothing happens if the search has no origin city.
		policyItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.logDebug("TicketOrderActivity", "the button of policy is clicked.");
				AirNameInfo fromCity = FlightSearchState.getInstance().getFromCity();
				if (fromCity != null) {
					Intent intent = new Intent(TicketOrderActivity.this,
							TicketPolicyActivity.class);
					AppUtils.startActivityForResult(TicketOrderActivity.this,
							buildRequestIntent(intent, fromCity), 1);
				}
			}
		});

		// With no passengers yet, this opens the add screen; otherwise it opens the list screen
		// with the current list. Neither is started for a result; passenger changes come back
		// through the ACTION_WRITE_PASSENGERS broadcast handled below.
		passengerItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.logDebug("TicketOrderActivity", "the button of passgener is clicked.");

				AirNameInfo fromCity = FlightSearchState.getInstance().getFromCity();
				if (fromCity != null) {
					if (passengers == null || passengers.size() == 0) {
						Intent intent = new Intent(TicketOrderActivity.this,
								AddPassgenerActivity.class);
						intent.putExtra("isOneWay", true);
						AppUtils.startActivity(TicketOrderActivity.this,
								buildRequestIntent(intent, fromCity));
					} else {
						Intent intent = new Intent(TicketOrderActivity.this,
								TicketPassgenerActivity.class);
						intent.putExtra("passengerList",
								(Serializable) passengers);
						intent.putExtra("isOneWay", true);
						AppUtils.startActivity(TicketOrderActivity.this,
								buildRequestIntent(intent, fromCity));
					}
				}
			}
		});

		// Opening the insurance editor requires at least one passenger; otherwise a message is
		// shown in llAlert.
		insuranceRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (passengers == null || passengers.size() == 0) {
					ToastUtils2.show(
							TicketOrderActivity.this,
							getString(R.string.error_passenger_msg_is_null),
							(LinearLayout) findViewById(R.id.llAlert));
				} else {
					// Recorded before the list is rebuilt, so onActivityResult knows whether there
					// was anything to restore.
					insuranceWasEmpty = (airTicketInsurance.getList() == null);
					ArrayList<InsuranceItem> tempAry = new ArrayList<InsuranceItem>();
					for (PassengerInfo pInfo : passengers) {
						// A passenger with no product list gets a clone of the catalog list, so
						// each passenger's choices are separate from the catalog.
						if (pInfo.getInsrInsuranceItem().getData() == null
								&& insurancesType != null
								&& insurancesType.getData() != null) {
							try {
								pInfo.getInsrInsuranceItem().setData(
										insurancesType.clone().getData());
							} catch (CloneNotSupportedException e) {
								e.printStackTrace();
							}

						}
						if (pInfo.getInsrInsuranceItem().getData() != null) {
							// Product 0 is marked chosen every time the editor is opened,
							// including for passengers whose choices were cleared earlier.
							pInfo.getInsrInsuranceItem().getData().get(0)
									.setChoice(true);
						}

						// Copies the passenger's name and ID into the insurance item, so the
						// editor and the order see who is insured.
						pInfo.getInsrInsuranceItem().setPassenger(pInfo.name);
						pInfo.getInsrInsuranceItem().setIdentityType(
								pInfo.identityType);
						pInfo.getInsrInsuranceItem().setIdentityNo(
								pInfo.identityNo);

						tempAry.add(pInfo.getInsrInsuranceItem());
					}

					airTicketInsurance.setList(tempAry);
					try {
						// The snapshot is taken after the rebuild, so a cancelled edit returns to
						// this prefilled state.
						backupInsurance = airTicketInsurance.clone();
					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}
					Intent intent = new Intent(TicketOrderActivity.this,
							TicketInsureanceActivity.class);
					intent.putExtra("airTicketInsurance", airTicketInsurance);
					intent.putExtra("isOneWay", true);
					AppUtils.startActivityForResult(TicketOrderActivity.this, intent,
							3);

				}
			}
		});
		// After confirmation, this hides the insurance summary and unchecks every product. It
		// keeps the per-passenger items, so their product lists can be reused later.
		deleteInsuranceText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View view) {
				ConfirmDialog2 mConfirmDialog2 = new ConfirmDialog2(
						TicketOrderActivity.this);
				mConfirmDialog2.setContent(getString(R.string.order_insurance_del_note),
						new ConfirmDialog2.ConfirmListener() {

							@Override
							public void onCancel() {
							}

							@Override
							public void onConfirm() {
								view.setVisibility(View.GONE);
								insuranceMsg
										.setText(getString(R.string.passenger_insurance_right));
								if (insuranceLayout.getVisibility() == View.VISIBLE) {
									insuranceLayout.setVisibility(View.GONE);

								}

								clearInsuranceChoices();

							}
						}).show();

			}
		});

	}

	/**
	 * Adds the same route, flight, cabin, departure time and fare fields as getRequestParams, plus
	 * the current policy. Both the origin and destination cities must be set.
	 */
	private Intent buildRequestIntent(Intent intent, AirNameInfo fromCity) {
		intent.putExtra("from_code", fromCity.code);
		intent.putExtra("to_code", FlightSearchState.getInstance().getToCity().code);
		intent.putExtra("aircode", airMsg.air);
		intent.putExtra("airno", airMsg.flyNum);
		intent.putExtra("bunk", bunk.bunk);
		stringBuffer.delete(0, stringBuffer.length());
		stringBuffer.append(airTicketInfo.data.startDate);
		stringBuffer.append(" ");
		stringBuffer.append(airMsg.startTime);
		// The departure is sent as startDate, a space, then startTime.
		intent.putExtra("airtime", stringBuffer.toString());
		intent.putExtra("fare", "" + bunk.fare);
		intent.putExtra("checkPolicy", policy);
		return intent;
	}

	/**
	 * Unchecks every product in both the live passenger items and the backup, so a later restore
	 * cannot bring old choices back, then posts a price refresh.
	 */
	void clearInsuranceChoices() {
		if (passengers != null) {
			for (PassengerInfo passengerInfo : passengers) {
				if (passengerInfo.getInsrInsuranceItem().getData() != null) {
					for (InsurancesType.TypeItem type : passengerInfo
							.getInsrInsuranceItem().getData()) {
						type.setChoice(false);
					}
				}
			}
		}
		if (backupInsurance != null) {
			for (InsuranceItem insuranceItem : backupInsurance) {
				if (insuranceItem.getData() != null) {
					for (InsurancesType.TypeItem item : insuranceItem.getData()) {
						item.setChoice(false);
					}
				}
			}
		}
		handler.sendEmptyMessage(MSG_REFRESH);
	}

	/**
	 * Gives each passenger without a product list a catalog clone with product 0 chosen, then
	 * rebuilds airTicketInsurance in passenger order. With no passengers the list is left as it
	 * is.
	 */
	void ensureInsuranceList() {

		if (passengers != null && passengers.size() > 0) {
			ArrayList<InsuranceItem> tempList = new ArrayList<InsuranceItem>();
			for (PassengerInfo pInfo : passengers) {
				if (pInfo.getInsrInsuranceItem().getData() == null
						&& insurancesType != null
						&& insurancesType.getData() != null) {
					try {
						pInfo.getInsrInsuranceItem().setData(
								insurancesType.clone().getData());
						// Only newly filled passengers get product 0 chosen. Passengers that
						// already have a list keep their choices.
						pInfo.getInsrInsuranceItem().getData().get(0)
								.setChoice(true);
					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}
				}
				tempList.add(pInfo.getInsrInsuranceItem());
			}
			airTicketInsurance.setList(tempList);
		}
	}

	/**
	 * Fetches the insurance catalog with no parameters, stores the parsed result in insurancesType
	 * and caches it under "ticket_insurance_type". Error callbacks do nothing, so insurancesType
	 * keeps its previous value, which is null on first load.
	 */
	void loadInsuranceTypes() {
		LoadingDialog dataHelper = new LoadingDialog(TicketOrderActivity.this);
		dataHelper.setAlertLayout((LinearLayout) findViewById(R.id.llAlert));
		Map<String, String> requestParams = new HashMap<String, String>();
		dataHelper.request(ApiUrls.BASE_URL + ApiUrls.INSURANCE_TYPE,
				requestParams, new HttpRequest.HttpCallback() {

					@Override
					public void noNetWorkError() {

					}

					@Override
					public void resolveDataError(Exception e) {

					}

					@Override
					public void responseSuccessed(String response) {
						AppUtils.logInfo("TicketOrderActivity", response);
						insurancesType = AppUtils.parseJson(
								response, InsurancesType.class);
						CacheManager.save(MyApplication.getInstance(),
								insurancesType, "ticket_insurance_type");
					}

					@Override
					public void serviceError(int errorCode) {

					}

					@Override
					public void responseError(int errorCode) {

					}

				}, true, false);
	}

	/**
	 * 提交订单
	 */
	protected void submitOrder() {
		// Checks in order: policy, passengers, agent name, agent phone. The first failure shows
		// its message in llAlert and stops.
		if (policy == null) {
			ToastUtils2.show(TicketOrderActivity.this,
					getString(R.string.error_policy_empty),
					(LinearLayout) findViewById(R.id.llAlert));
		} else if (passengers == null || passengers.isEmpty()) {
			ToastUtils2.show(TicketOrderActivity.this,
					getString(R.string.error_passenger_empty),
					(LinearLayout) findViewById(R.id.llAlert));
		} else {
			// airMsg and bunk are null when initParams found no ticket info. In that case this
			// returns without any message.
			if (airMsg == null || bunk == null || policy == null
					|| passengers == null) {
				return;
			}
			// The agent contact travels to the order as a PassengerInfo that carries only a name
			// and a mobile number.
			PassengerInfo mPassengerInfo = new PassengerInfo();
			String name = agentNameInput.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				ToastUtils2.show(TicketOrderActivity.this,
						getString(R.string.error_agent_name),
						(LinearLayout) findViewById(R.id.llAlert));
			} else {
				mPassengerInfo.name = name;

				String tel = agentTelInput.getText().toString().trim();
				if (TextUtils.isEmpty(tel)) {
					ToastUtils2.show(TicketOrderActivity.this,
							getString(R.string.error_agent_tel),
							(LinearLayout) findViewById(R.id.llAlert));
				} else {
					mPassengerInfo.mobile = tel;
					// This only constructs the order. It is sent when the handler receives
					// MSG_UPDATE_SUB.
					subOrder = new SubAirTicketOrder(TicketOrderActivity.this,
							airMsg, bunk, policy, passengers,
							airTicketInsurance, mPassengerInfo, handler);
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AppUtils.logDebug("TicketOrderActivity", "enter onactivityResult,requestCode=" + requestCode);
		// Results without an Intent, for example when a child screen is closed without setting
		// one, are ignored for both request codes.
		if (data != null) {
			switch (requestCode) {
			case 1:
				policy = (AirTicketPolicy.Policy) data
						.getSerializableExtra("checkPolicy");
				handler.sendEmptyMessage(MSG_REFRESH);
				// The refresh applies the new rebate to the adult price, and the second message
				// updates the policy row text.
				handler.sendEmptyMessage(MSG_POLICY_REBATE);
				break;
			case 3:
				boolean saveClick = data.getBooleanExtra("saveClick", false);

				// An unsaved return from the editor rolls the insurance back to its state from
				// before the editor opened.
				if (!saveClick) {
					if (airTicketInsurance != null
							&& airTicketInsurance.getList() != null) {
						if (!insuranceWasEmpty) {
							airTicketInsurance.setList(backupInsurance);
							// restore choices
							if (backupInsurance != null && backupInsurance.size() == passengers.size()) {
								for (int j = 0; j < passengers.size(); j++) {
									InsuranceItem insuranceItem = backupInsurance
											.get(j);
									PassengerInfo pInfo = passengers.get(j);
									pInfo.setInsrInsuranceItem(insuranceItem);
								}
							}
						} else {
							// When there was no list before, the editor's prefilled choices are
							// unchecked instead of kept.
							for (InsuranceItem insuranceItem : airTicketInsurance
									.getList()) {
								for (InsurancesType.TypeItem item : insuranceItem
										.getData()) {
									item.setChoice(false);
								}
							}
						}
					}
					AppUtils.print("...............saveClick.......>" + saveClick
							+ ";" + insuranceWasEmpty);
				}
				// Recounts and redraws the summary without taking a new backup. The backup stays
				// as it was when the editor opened.
				refreshInsuranceView(false);
				handler.sendEmptyMessage(MSG_REFRESH);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void initData() {
		// Both insurance holders are created before any receiver callback or click can use them.
		airTicketInsurance = new AirTicketInsurance();
		backupInsurance = new ArrayList<InsuranceItem>();

		titleBar = getTitleBar(this, new TitleBar.TitleBarListener() {
			@Override
			public void onRightClick() {
				Intent intent = new Intent(TicketOrderActivity.this,
						ShelvesNoteActivity.class);
				intent.putExtra("com.pelrirex.xunjia.KEY_NOTE_TYPE",
						ShelvesNoteActivity.NoteType.SPECIALREMIND);
				intent.putExtra("com.pelrirex.xunjia.KEY_NOTE_CONTENT",
						getString(R.string.airticket_order_content));
				intent.putExtra("com.pelrirex.xunjia.KEY_NOTE_TOP_TITLE",
						getString(R.string.airticket_order_title));
				intent.putExtra("com.pelrirex.xunjia.KEY_NOTE_TITLE",
						getString(R.string.tip_title));
				AppUtils.startActivity(TicketOrderActivity.this, intent);
			}
		});
		titleBar.setTitle(getResources().getString(R.string.jp_msg_title));
		titleBar.setRightImage(R.drawable.send_rules);

		// View filling must come before the first refresh and the network loads, because those
		// read the same airMsg and bunk.
		fillFlightInfo();

		applySeatCount();

		fillBunkInfo();

		fillContactInfo();

		// The first refresh runs with no policy and zero passengers, so both price lines show a
		// count of 0 until data arrives.
		handler.sendEmptyMessage(MSG_REFRESH);

		loadPolicy();
		loadInsuranceTypes();

	}

	/**
	 * Stores the cabin's seat count through setMainTabIndex. A value that does not parse falls
	 * back to 9. The start tab index is always set to 1.
	 */
	private void applySeatCount() {
		try {
			((MyApplication) getApplication()).setMainTabIndex(Integer
					.parseInt(bunk.seatCount));
		} catch (NumberFormatException e) {
			AppUtils.logInfo("TicketOrderActivity", "seatCount is " + e);
			((MyApplication) getApplication()).setMainTabIndex(9);
		}
		((MyApplication) getApplication()).setStartTabIndex(1);
	}

	/**
	 * Loads the policy for this flight and cabin. Cancelling the loading dialog closes the whole
	 * screen, and every callback dismisses the dialog.
	 */
	private void loadPolicy() {
		dataHelper = getLoadingDialog("");
		dataHelper.setAlertLayout((LinearLayout) findViewById(R.id.llAlert));
		dataHelper.setDialogCallback(new LoadingDialog.DialogCallback() {
			@Override
			public void onCancel() {
				dataHelper.dismiss();
				AppUtils.finishActivity(TicketOrderActivity.this);
			}
		});
		dataHelper.request(ApiUrls.BASE_URL
				+ ApiUrls.TICKET_POLICY, getRequestParams(BaseActivity.DataType.GetType),
				new HttpRequest.HttpCallback() {
					@Override
					public void noNetWorkError() {
						AppUtils.logDebug("TicketOrderActivity", "noNetWorkError");
						dataHelper.dismiss();
					}

					@Override
					public void resolveDataError(Exception e) {
						AppUtils.logDebug("TicketOrderActivity", "resolveDataError");
						dataHelper.dismiss();
					}

					@Override
					public void responseSuccessed(String object) {
						AppUtils.logDebug("TicketOrderActivity", "responseSuccessed->" + object);
						// The dialog is dismissed right after the parsing thread starts, before
						// the policy has been read.
						parsePolicy(object);
						dataHelper.dismiss();
					}

					@Override
					public void serviceError(int errorCode) {
						AppUtils.logDebug("TicketOrderActivity", "serviceError");
						dataHelper.dismiss();
					}

					@Override
					public void responseError(int errorCode) {
						AppUtils.logDebug("TicketOrderActivity", "responseError");
						dataHelper.dismiss();
					}

					// Parses off the calling thread and takes the first policy in the response.
					// Any exception, including an empty data list, is swallowed and leaves policy
					// unchanged. UI updates go through the handler messages.
					private void parsePolicy(final String response) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									AirTicketPolicy atp = AppUtils
											.parseJson(response,
													AirTicketPolicy.class);
									policy = atp.data.get(0);
									handler.sendEmptyMessage(MSG_REFRESH);
									handler.sendEmptyMessage(MSG_POLICY_REBATE);
								} catch (Exception e) {

								}
							}
						}).start();

					}
				}, true, false);
	}

	/**
	 * Only GetType fills the map; any other type gets an empty map. The capacity of 7 matches the
	 * seven keys put here.
	 */
	@Override
	public Map<String, String> getRequestParams(BaseActivity.DataType type) {
		Map<String, String> params = new HashMap<String, String>(7);
		if (BaseActivity.DataType.GetType == type) {
			params.put("from_code", FlightSearchState.getInstance().getFromCity().code);
			params.put("to_code", FlightSearchState.getInstance().getToCity().code);
			params.put("aircode", airMsg.air);
			params.put("airno", airMsg.flyNum);
			params.put("bunk", bunk.bunk);
			stringBuffer.delete(0, stringBuffer.length());
			stringBuffer.append(airTicketInfo.data.startDate);
			stringBuffer.append(" ");
			stringBuffer.append(airMsg.startTime);
			params.put("airtime", stringBuffer.toString());
			params.put("fare", "" + bunk.fare);
		}

		return params;
	}

	/**
	 * Prefills the agent fields from the logged-in user. Empty values leave the fields as the
	 * layout defines them.
	 */
	private void fillContactInfo() {
		if (UserSession.userInfo != null) {
			if (!TextUtils.isEmpty(UserSession.userInfo.contact_name)) {
				agentNameInput.setText(UserSession.userInfo.contact_name);
			} else {
				AppUtils.logDebug("TicketOrderActivity", "the name of yewu is empty.");
			}
			if (!TextUtils.isEmpty(UserSession.userInfo.cellphone)) {
				agentTelInput.setText(UserSession.userInfo.cellphone);
			} else {
				AppUtils.logDebug("TicketOrderActivity", "the tel of yewu is empty.");
			}
		} else {
			AppUtils.logDebug("TicketOrderActivity", "userinfo is null.");
		}
	}

	 /**
	  * Loads the image at url into the view with id ivIcon, with memory and file caching. The
	  * cached default logo is preset so something shows while the image loads, and the callback
	  * sets whatever bitmap is returned.
	  */
	 public void setListIconWithPre(ImageView iv, String url) {

	        AppUtils.logDebug("TicketOrderActivity", "setListIconWithPre url= " + url);

	        com.androidquery.AQuery query = new com.androidquery.AQuery(this);
	        Bitmap bmp = query.getCachedImage(R.drawable.smaill_supplier_logo);
	        com.androidquery.callback.BitmapAjaxCallback callback = new com.androidquery.callback.BitmapAjaxCallback() {
	            @Override
	            protected void callback(String url, ImageView item, Bitmap bitmap, com.androidquery.callback.AjaxStatus status) {
	                item.setImageBitmap(bitmap);
	            }
	        };
	        callback.preset(bmp);
	        callback.animation(-2);
	        query.id(R.id.ivIcon).image(url, true, true, 0, R.drawable.smaill_supplier_logo,
	                callback);

	    }

	/**
	 * Fills the flight header. The airline line is airName, air and flyNum run together, then "|",
	 * then flyType and pause, with no other separators.
	 */
	private void fillFlightInfo() {
		
		dayMsgText.setText(formatDate(airTicketInfo.data.startDate));
		fromCityText.setText(airTicketInfo.data.fromCityName);
		toCityText.setText(airTicketInfo.data.toCityName);

		fromTimeText.setText(airMsg.startTime);
		toTimeText.setText(airMsg.endTime);

		fromAirportText.setText(airMsg.fromAir);
		toAirportText.setText(airMsg.toAir);

		if (!TextUtils.isEmpty(airMsg.airName_logo)) {
			setListIconWithPre(airlineIcon, airMsg.airName_logo);
		}

		stringBuffer.delete(0, stringBuffer.length());
		stringBuffer.append(airMsg.airName);
		stringBuffer.append(airMsg.air);
		stringBuffer.append(airMsg.flyNum);
		stringBuffer.append("|");
		stringBuffer.append(airMsg.flyType);
		stringBuffer.append(airMsg.pause);
		airlinesText.setText(stringBuffer.toString());
	}

	/**
	 * Shows the seat name above the cabin code in brackets. A seat count that is not a number
	 * shows the fixed zuowei_num_9 text instead.
	 */
	private void fillBunkInfo() {
		stringBuffer.delete(0, stringBuffer.length());
		stringBuffer.append(bunk.seatName);
		stringBuffer.append("\n");
		stringBuffer.append("[");
		stringBuffer.append(bunk.bunk);
		stringBuffer.append("]");
		bunkNameText.setText(stringBuffer.toString());

		String seatCount = bunk.seatCount;
		try {
			seatCountText.setText(getString(R.string.zuowei_t)
					+ Integer.valueOf(seatCount));
		} catch (Exception e) {
			AppUtils.logInfo("TicketOrderActivity", "the button of mTVZWNum is " + e);
			seatCountText.setText(getString(R.string.zuowei_num_9));
		}

		stringBuffer.delete(0, stringBuffer.length());
		stringBuffer.append("<font color=\"#999999\" ");
		stringBuffer.append(">");
		stringBuffer.append(getString(R.string.pm_price));
		stringBuffer.append("</font>");
		stringBuffer.append("<font color=\"#4d4d4d\" ");
		stringBuffer.append(">");
		stringBuffer.append("￥");
		stringBuffer.append(bunk.fare);
		stringBuffer.append("</font>");
		AppUtils.logDebug("TicketOrderActivity", stringBuffer.toString());
		pmPriceText.setText(Html.fromHtml(stringBuffer.toString()));

		// Shows the airport fee, fuel and their sum as one line, e.g. 50+110=160.
		double ranyouPrice = airMsg.p_airport_build + airMsg.p_fuel;
		stringBuffer.delete(0, stringBuffer.length());
		stringBuffer.append("<font color=\"#999999\" ");
		stringBuffer.append(">");
		stringBuffer.append(getString(R.string.airport_build_fuel));
		stringBuffer.append("</font>");
		stringBuffer.append("<font color=\"#4d4d4d\" ");
		stringBuffer.append(">");
		stringBuffer.append(airMsg.p_airport_build);
		stringBuffer.append("+");
		stringBuffer.append(airMsg.p_fuel);
		stringBuffer.append("=");
		stringBuffer.append(ranyouPrice);
		stringBuffer.append("</font>");
		airportFeeText.setText(Html.fromHtml(stringBuffer.toString()));
	}

	@Override
	public void initViews() {
		insurancePrice = (TextView) findViewById(R.id.tv_insurance_price);
		insuranceLayout = (LinearLayout) findViewById(R.id.llyt_insurance);

		// Hides four layout parts that this screen does not show.
		findViewById(R.id.llTop_2).setVisibility(View.GONE);
		findViewById(R.id.vgrap_2).setVisibility(View.GONE);

		dayMsgText = (TextView) findViewById(R.id.tvDayMsg);
		fromCityText = (TextView) findViewById(R.id.tvFromCity);
		toCityText = (TextView) findViewById(R.id.tvToCity);

		fromTimeText = (TextView) findViewById(R.id.tvFromTime);
		toTimeText = (TextView) findViewById(R.id.tvToTime);

		fromAirportText = (CenterPictureTextView) findViewById(R.id.tvFromAirport);
		toAirportText = (CenterPictureTextView) findViewById(R.id.tvToAirport);

		airlineIcon = (ImageView) findViewById(R.id.ivIcon);
		airlinesText = (TextView) findViewById(R.id.tvAirlines);

		findViewById(R.id.vGrap_t).setVisibility(View.GONE);
		findViewById(R.id.ivJt).setVisibility(View.GONE);

		bunkNameText = (TextView) findViewById(R.id.tvBunkName);
		seatCountText = (TextView) findViewById(R.id.tvZWNum);
		pmPriceText = (TextView) findViewById(R.id.tvPmPrice);
		airportFeeText = (TextView) findViewById(R.id.tvAirport);

		policyItem = (ItemAirticketRelayout) findViewById(R.id.iarPolicy);
		passengerItem = (ItemAirticketRelayout) findViewById(R.id.iarPassenger);

		detailPopLayout = (LinearLayout) findViewById(R.id.llPopDetail);

		openLayout = (LinearLayout) findViewById(R.id.llOpen);
		insuranceRow = findViewById(R.id.rtly_insurance);
		deleteInsuranceText = (TextView) findViewById(R.id.tv_del_insurance);

		insuranceMsg = (TextView) findViewById(R.id.tv_insurance_msg);
		detailLabel = (TextView) findViewById(R.id.tvDetailLabel);

		agentNameInput = (EditText) findViewById(R.id.etAgentName);
		agentTelInput = (EditText) findViewById(R.id.etAgentTel);
		adultTotalPrice = (TextView) findViewById(R.id.tvAdultTotalPrice);
		childTotalPrice = (TextView) findViewById(R.id.tvChildTotalPrice);
		totalPrice = (TextView) findViewById(R.id.tvTotal);

		sendButton = (CenterPictureTextView) findViewById(R.id.cptxSend);
	}

	@Override
	public void initParams() {
		// When the shared ticket info is null, airMsg and bunk stay null, and submitOrder checks
		// for that.
		airTicketInfo = FlightSearchState.getInstance().getTicketInfo();
		airMsgPos = getIntent().getIntExtra("mAirMsgPos", 0);
		flyPosition = getIntent().getIntExtra("fly_position", 0);
		if (airTicketInfo != null) {
			airMsg = airTicketInfo.data.list.get(airMsgPos);
			bunk = airMsg.fly_list.get(flyPosition);
		}
	}

	/**
	 * Takes updates from other screens. ACTION_WRITE_PASSENGERS replaces the passengers, counts
	 * and optionally the policy. ACTION_WRITE_PASSENGERS_INSUREANCE replaces the whole insurance
	 * container.
	 */
	private BroadcastReceiver passengerReceiver = new BroadcastReceiver() {
		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			AppUtils.logDebug("TicketOrderActivity", "接收到广播");
			final String action = intent.getAction();
			if ("ACTION_WRITE_PASSENGERS".equals(action)) {

				if (passengers != null) {
					// Keeps the old list so isPassengerListChanged can compare it with the new
					// one.
					previousPassengers = passengers;
				}
				passengers = (List<PassengerInfo>) intent
						.getSerializableExtra("passengerList");
				int opType = intent.getIntExtra("operateType", 0);
				childNum = intent.getIntExtra("childNum", 0);
				adultNum = intent.getIntExtra("adultNum", 0);
				if(intent.getSerializableExtra("checkPolicy") != null) {
					policy = (AirTicketPolicy.Policy) intent.getSerializableExtra("checkPolicy");
					handler.sendEmptyMessage(MSG_POLICY_REBATE);
				}

				AppUtils.print("....................BroadcastReceiver..............>" + opType);

				if (passengers != null && passengers.size() > 0) {
					// opType handling runs only after the first passenger load and only when
					// insurance items already exist. The first broadcast falls through to the
					// counters below.
					if (passengersLoaded && airTicketInsurance.getList() != null && airTicketInsurance.getList().size() > 0) {
						switch (opType) {
						case 1:

							// Types 1 and 2 rebuild the list, resync the summary and take a new
							// backup before possibly asking the user to edit insurance.
							ensureInsuranceList();
							updateInsuranceSummary(true);

							if (isPassengerListChanged()) {
								showInsuranceEditDialog();
							}
							break;

						case 2:
							ensureInsuranceList();

							updateInsuranceSummary(true);
							// Type 2 asks only when the delete link is visible, which means at
							// least one product is currently chosen.
							if (isPassengerListChanged()
									&& deleteInsuranceText.getVisibility() == View.VISIBLE) {
								showInsuranceEditDialog();
							}

							break;
						// Type 6 rebuilds the list and may prompt, but does not redraw the summary
						// or take a backup.
						case 6:
							ensureInsuranceList();

							if (isPassengerListChanged()) {
								showInsuranceEditDialog();
							}

							break;
						case 5:
							ensureInsuranceList();

							// Type 5 rebuilds the list and then unchecks every choice before
							// redrawing the summary.
							clearInsuranceChoices();
							updateInsuranceSummary(true);
							break;
						default:
							break;
						}
					}
					passengersLoaded = true;
					passengerCount = passengers.size();
					if (passengerCount != 0) {
						// With no children, the row text is formatted with the adult count only;
						// otherwise it uses both counts.
						if (childNum == 0) {
							passengerItem
									.setTextRight(String
											.format(getString(R.string.passenger_right_3),
													adultNum));
						} else {
							passengerItem
									.setTextRight(String
											.format(getString(R.string.passenger_right_2),
													adultNum, childNum));
						}
					} else {
						clearInsuranceChoices();

						passengerItem
								.setTextRight(getString(R.string.passenger_right));
						insuranceMsg
								.setText(getString(R.string.passenger_insurance_right));
					}
				} else {
					// A null or empty list clears every insurance choice and hides the insurance
					// summary and delete link.
					passengerCount = passengers == null ? 0 : passengers.size();
					clearInsuranceChoices();
					passengerItem
							.setTextRight(getString(R.string.passenger_right));
					insuranceMsg
							.setText(getString(R.string.passenger_insurance_right));
					deleteInsuranceText.setVisibility(View.GONE);
					insuranceLayout.setVisibility(View.GONE);
					handler.sendEmptyMessage(MSG_REFRESH);
				}
				handler.sendEmptyMessage(MSG_REFRESH);

			} else if ("ACTION_WRITE_PASSENGERS_INSUREANCE"
					.equalsIgnoreCase(action)) {

				// The editor's result replaces the container. refreshInsuranceView then hands the
				// items back to passengers and snapshots them.
				airTicketInsurance = (AirTicketInsurance) intent
						.getSerializableExtra("airTicketInsurance");

				refreshInsuranceView(true);
				handler.sendEmptyMessage(MSG_REFRESH);
			}
		}
	};

	/**
	 * One receiver handles both actions and tells them apart by the action string.
	 */
	private void registerPassengerReceiver() {
		if (passengerReceiver != null) {
			IntentFilter intentFilter = new IntentFilter(
					"ACTION_WRITE_PASSENGERS");
			intentFilter.addAction("ACTION_WRITE_PASSENGERS_INSUREANCE");
			registerReceiver(passengerReceiver, intentFilter);
		}
	}

	/**
	 * Hands each list item to the passenger at the same index (only when the sizes match), then
	 * counts chosen products. A chosen product on an item with no birthday is unchecked instead of
	 * counted. isCopy also snapshots the result as the new backup.
	 */
	void refreshInsuranceView(boolean isCopy) {
		if (airTicketInsurance.getList() != null) {
			StringBuffer sb = new StringBuffer();
			int insurance1 = 0;
			int insurance2 = 0;
			for (int i = 0; i < airTicketInsurance.getList().size(); i++) {

				InsuranceItem item = airTicketInsurance.getList().get(i);
				if (passengers != null
						&& airTicketInsurance.getList().size() == passengers
								.size()) {
					PassengerInfo pInfo = passengers.get(i);
					pInfo.setInsrInsuranceItem(item);
				}
				if (item.getData() != null) {
					for (InsurancesType.TypeItem type : item.getData()) {
						if (insurancesType.getData().get(0).getProduct_code()
								.equals(type.getProduct_code())) {
							if (type.isChoice()) {
								if (!TextUtils.isEmpty(item.getBirthday())) {
									insurance1++;
								} else {
									// 无出生日期则取消该保险
									type.setChoice(false);
								}
							}
						} else if (insurancesType.getData().get(1)
								.getProduct_code()
								.equals(type.getProduct_code())) {
							if (type.isChoice()) {
								if (!TextUtils.isEmpty(item.getBirthday())) {

									insurance2++;
								} else {
									type.setChoice(false);
								}
							}
						}
					}
				}
			}

			// The summary has one line per product with its count, e.g. "2" plus insureance_one
			// plus the product name. It always ends with ">", even when only product 0 is shown.
			if (insurance1 > 0) {
				sb.append(insurance1)
						.append(getString(R.string.insureance_one)
								+ insurancesType.getData().get(0)
										.getShow_name());

			}
			if (insurance2 > 0) {
				if (insurance1 > 0) {
					sb.append("\n");
				}
				sb.append(insurance2)
						.append(getString(R.string.insureance_one)
								+ insurancesType.getData().get(1)
										.getShow_name()).append(">");
			} else {
				sb.append(">");
			}
			// With nothing chosen, the summary reverts to the default prompt and the delete link
			// and price panel are hidden.
			if (insurance2 > 0 || insurance1 > 0) {
				deleteInsuranceText.setVisibility(View.VISIBLE);
				insuranceMsg.setText(sb.toString());
				insuranceLayout.setVisibility(View.VISIBLE);
			} else {
				insuranceMsg
						.setText(getString(R.string.passenger_insurance_right));
				deleteInsuranceText.setVisibility(View.GONE);
				insuranceLayout.setVisibility(View.GONE);

			}
		}

		if (isCopy) {
			try {
				backupInsurance = airTicketInsurance.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}

		handler.sendEmptyMessage(MSG_REFRESH);
	}

	/**
	 * Whether the passenger list changed so that insurances need editing.
	 */
	boolean isPassengerListChanged() {
		// Returns true when the new list is longer, or when it is the same size but not every old
		// passenger matches a new one by ID number, ID type and name. A shorter list returns
		// false. Example: 2 to 3 passengers gives true; 2 to 2 with one replaced gives countSame
		// 1, so true.
		boolean needEditInsurances = false;
		if (previousPassengers != null && passengers != null) {
			if (previousPassengers.size() <= passengers.size()) {
				if (previousPassengers.size() < passengers.size()) {
					needEditInsurances = true;
				} else {
					int countSame = 0;
					for (PassengerInfo oldPI : previousPassengers) {

						for (PassengerInfo pi : passengers) {
							if (oldPI.identityNo
									.equalsIgnoreCase(pi.identityNo)
									&& oldPI.identityType == pi.identityType
									&& oldPI.name.equalsIgnoreCase(pi.name)) {
								// Every pair that matches adds to the count, so an old passenger
								// matching two new entries adds 2.
								countSame++;
							}
						}
					}
					if (previousPassengers.size() != countSame) {
						needEditInsurances = true;
					}

				}
			}
		}
		return needEditInsurances;
	}

	/**
	 * Asks the user to review insurance after a passenger change. On confirm, it builds a
	 * prefilled list if none exists, marking insuranceWasEmpty so an unsaved return unchecks the
	 * choices, then opens the editor with request code 3.
	 */
	void showInsuranceEditDialog() {
		WarnDialog mWarnDialog = new WarnDialog(TicketOrderActivity.this);
		mWarnDialog
				.setTitle(getString(R.string.dialog_insurance_edit))
				.setConfirmListener(new WarnDialog.OnConfirmListener() {
					@Override
					public void onConfirm() {

						if (airTicketInsurance.getList() == null) {
							insuranceWasEmpty = true;
							ArrayList<InsuranceItem> tempList = new ArrayList<InsuranceItem>();
							for (PassengerInfo pInfo : passengers) {
								if (pInfo.getInsrInsuranceItem().getData() == null
										&& insurancesType != null
										&& insurancesType.getData() != null) {
									try {
										pInfo.getInsrInsuranceItem().setData(
												insurancesType.clone()
														.getData());
										pInfo.getInsrInsuranceItem().getData()
												.get(0).setChoice(true);
									} catch (CloneNotSupportedException e) {
										e.printStackTrace();
									}
								}
								tempList.add(pInfo.getInsrInsuranceItem());
							}
							airTicketInsurance.setList(tempList);

						}
						Intent intent = new Intent(TicketOrderActivity.this,
								TicketInsureanceActivity.class);
						intent.putExtra("airTicketInsurance", airTicketInsurance);
						intent.putExtra("isOneWay", true);
						AppUtils.startActivityForResult(TicketOrderActivity.this, intent,
								3);
					}
				}).show();
	}

	/**
	 * Copies each passenger's product list into the list item at the same index (only when the
	 * sizes match), counts chosen products with no birthday check, rebuilds the list from the
	 * passengers, redraws the summary and always takes a new backup. The list must be non-null
	 * before this is called.
	 */
	void updateInsuranceSummary(boolean needSynAIns) {
		if (passengers != null) {
			StringBuffer sb = new StringBuffer();
			ArrayList<InsuranceItem> tempAry = new ArrayList<InsuranceItem>();
			int insurance1 = 0;
			int insurance2 = 0;
			for (int i = 0; i < passengers.size(); i++) {
				PassengerInfo pInfo = passengers.get(i);
				if (airTicketInsurance != null
						&& passengers.size() == airTicketInsurance.getList()
								.size()) {
					InsuranceItem inItem = airTicketInsurance.getList().get(i);
					inItem.setData(pInfo.getInsrInsuranceItem().getData());
				}
				if (pInfo.getInsrInsuranceItem().getData() != null) {
					for (InsurancesType.TypeItem typeItem : pInfo
							.getInsrInsuranceItem().getData()) {
						if (insurancesType.getData().get(0).getProduct_code()
								.equals(typeItem.getProduct_code())) {
							if (typeItem.isChoice()) {
								insurance1++;
							}
						} else if (insurancesType.getData().get(1)
								.getProduct_code()
								.equals(typeItem.getProduct_code())) {
							if (typeItem.isChoice()) {
								insurance2++;
							}
						}
					}

				}
				tempAry.add(pInfo.getInsrInsuranceItem());
			}
			airTicketInsurance.setList(tempAry);
			if (insurance1 > 0) {
				sb.append(insurance1)
						.append(getString(R.string.insureance_one)
								+ insurancesType.getData().get(0)
										.getShow_name());

			}
			if (insurance2 > 0) {
				if (insurance1 > 0) {
					sb.append("\n");
				}
				sb.append(insurance2)
						.append(getString(R.string.insureance_one)
								+ insurancesType.getData().get(1)
										.getShow_name()).append(">");
			} else {
				sb.append(">");
			}
			if (insurance2 > 0 || insurance1 > 0) {
				deleteInsuranceText.setVisibility(View.VISIBLE);
				insuranceMsg.setText(sb.toString());
				insuranceLayout.setVisibility(View.VISIBLE);
			} else {
				insuranceMsg
						.setText(getString(R.string.passenger_insurance_right));
				deleteInsuranceText.setVisibility(View.GONE);
				insuranceLayout.setVisibility(View.GONE);

			}
		}

		// The backup is taken even when passengers is null, so a later cancelled edit restores to
		// this point.
		try {
			backupInsurance = airTicketInsurance.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}

		handler.sendEmptyMessage(MSG_REFRESH);

	}

	@Override
	protected void onResume() {
		super.onResume();

		AppUtils.logDebug("TicketOrderActivity", "onResume.");

		// Page start here and page end in onPause bracket each visible period of the screen.
		Analytics.onPageStart(this, "TicketOrderActivity");
	}

	@Override
	protected void onPause() {
		super.onPause();

		AppUtils.logDebug("TicketOrderActivity", "onPause.");

		Analytics.onPageEnd(this, "TicketOrderActivity");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration made in onCreate.
		this.unregisterReceiver(this.passengerReceiver);
		AppUtils.logDebug("TicketOrderActivity", "onDestroy.");
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.llOpen:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				detailLabel.setTextColor(getResources().getColor(
						R.color.btn_sort_title_p));
			}

			if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) {
				detailLabel.setTextColor(getResources().getColor(
						R.color.btn_sort_title_n));
			}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * The screen closes only when the user confirms; choosing cancel in the dialog keeps the order
	 * in progress.
	 */
	private void confirmCancel() {

		ConfirmDialog2 mConfirmDialog2 = new ConfirmDialog2(
				TicketOrderActivity.this);
		mConfirmDialog2.setContent(getString(R.string.order_yu_ding_cancel_tip),
				new ConfirmDialog2.ConfirmListener() {

					@Override
					public void onCancel() {

					}

					@Override
					public void onConfirm() {
						AppUtils.finishActivity(TicketOrderActivity.this);

					}
				}).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			confirmCancel();
		}
		return false;
	}

}
