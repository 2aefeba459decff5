/*
 * Drives the confirmation step of a round-trip ticket order: it shows the go and return legs from
 * the application's purchase cart, collects passengers, insurance and agent contact, works out
 * prices and places the two orders. On start it requests the go-leg policy and, only after that
 * succeeds, the return-leg policy; it loads insurance types alongside. Passengers and insurance
 * choices arrive later through a broadcast receiver or the insurance page's result. Every handler
 * shares the fields passengers, policies, insurance, insuranceItems and insuranceTypes, and most
 * changes end by posting message 4, whose handler recalculates every price text and total.
 * Submission is chained the same way: the return order is created only after the go order returns
 * its number, and the detail page opens after both succeed.
 */
package com.pelrirex.xunjia.common.purchase.mypurchase;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.StackView;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.app.MyApplication;
import com.pelrirex.xunjia.common.frame.customviews.CenterPictureTextView;
import com.pelrirex.xunjia.common.frame.customviews.ItemAirticketRelayout;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.http.LoadingDialog;
import com.pelrirex.xunjia.common.frame.ui.BaseListAdapter;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.dialog.WarnDialog;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.utils.ActivityStack;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.CacheManager;
import com.pelrirex.xunjia.common.frame.utils.ConfirmDialog2;
import com.pelrirex.xunjia.common.frame.utils.TitleBar;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils2;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.frame.utils.ViewHolder;
import com.pelrirex.xunjia.common.purchase.AddPassgenerActivity;
import com.pelrirex.xunjia.common.purchase.CheckBunkActivity;
import com.pelrirex.xunjia.common.purchase.OrderBaseActivity;
import com.pelrirex.xunjia.common.purchase.ShelvesNoteActivity;
import com.pelrirex.xunjia.common.purchase.TQResultActivity;
import com.pelrirex.xunjia.common.purchase.TripState;
import com.pelrirex.xunjia.common.purchase.TicketInsureanceActivity;
import com.pelrirex.xunjia.common.purchase.TicketPassgenerActivity;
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

/**
 * 这个界面显示以及操作往返机票当前订单
 */
public class RoundTripSubTicketActivity extends OrderBaseActivity implements View.OnTouchListener{

	private ItemAirticketRelayout passengerItem;
	private TextView adultTotalPriceView;//成人往返单程总价
	private TextView childTotalPriceView;//儿童往返单程总价
	private TextView adultReturnPriceView;//成人返程单程总价
	private TextView childReturnPriceView;//儿童返程单程总价
	private TextView detailLabel;
	
	private EditText agentName;
	private EditText agentTel;
	private CenterPictureTextView sendButton;
	private LinearLayout detailPopup;//底部浮层
	private LinearLayout openLayout;//底部状态栏
	
	private RelativeLayout returnTripPriceLayout;
	private TextView totalPriceView;

	private LinearLayout alertLayout;
	private StackView ticketStack;
	/**
	 * Adapter over ticketItems; position 0 is the go leg and position 1 the return leg, which
	 * convert() uses to pick the label and the card background.
	 */
	private BaseListAdapter<TripState.TicketOrderItem> ticketAdapter;
	
	/**
	 * HTML price breakdowns per leg, index 0 for the go leg and 1 for the return leg, filled by
	 * refreshPrices and shown in the four top price views.
	 */
	private String[] adultPriceTexts = new String[2];
	private String[] childPriceTexts = new String[2];
	/**
	 * Sum of both legs' ticket totals plus the insurance fee; reset at the start of every
	 * refreshPrices call, then truncated to int for the order session.
	 */
	private double totalFare = 0;
	/**
	 * Insurance cost for the whole order, recomputed from the passengers' choices in each
	 * refreshPrices call; it stays 0 when the insurance list is null or empty.
	 */
	private double totalInsuranceFee = 0;
	
	/**
	 * Passenger list from before the latest passenger broadcast; passengersChanged compares it
	 * with the new list to decide whether to offer the insurance page again.
	 */
	private List<PassengerInfo> previousPassengers;
	
	private TextView goWayLabel;
	private View goReturnLine;

	/**
	 * Current passengers, replaced as a whole by each ACTION_WRITE_PASSENGERS broadcast and null
	 * until the first one. Each passenger's insurance item is the per-person record that the
	 * insurance code reads and writes.
	 */
	private List<PassengerInfo> passengers = null;
	/**
	 * Number of passengers, passed to refreshPrices only for the per-ticket detail text; the money
	 * totals use adultCount and childCount instead.
	 */
	private int passengerCount = 0;
	/**
	 * True while the bottom detail popup is hidden, so the next click on openLayout shows it; the
	 * first click therefore opens it.
	 */
	private boolean detailOpen = true;
	TextView deleteInsuranceView;//删除航意险
	TextView insuranceMsgView;//航意险提示信息
	/**
	 * Two-element list of the legs, index 0 go and index 1 return, shared by the stack adapter and
	 * refreshPrices.
	 */
	List<TripState.TicketOrderItem> ticketItems;
	/**
	 * One policy per leg, index 0 go and index 1 return; filled by the two policy callbacks or
	 * replaced by policies sent with a passenger broadcast.
	 */
	List<AirTicketPolicy.Policy> policies;
	/**
	 * Child and adult counts from the passenger broadcast; both default to 0, so every leg total
	 * is 0 until passengers arrive.
	 */
	private int childCount = 0;
	private int adultCount = 0;
	/**
	 * Insurance holder sent to the insurance page and the detail page; whenever the code rebuilds
	 * its list, it holds one item per passenger in passenger order.
	 */
	AirTicketInsurance insurance;
	/**
	 * Set when the insurance page is opened: true if the insurance list did not exist beforehand.
	 * onActivityResult reads it on cancel to choose between restoring the snapshot and unchecking
	 * everything.
	 */
	boolean insuranceListNull;
	/**
	 * Snapshot of the insurance list, taken before the insurance page opens and after some
	 * redraws; restored on cancel and unchecked by clearInsuranceChoices.
	 */
	ArrayList<InsuranceItem> insuranceItems;
	/**
	 * Insurance products loaded from the server. The counting code reads entries 0 and 1 by
	 * product code, so it needs this non-null and holding at least two entries.
	 */
	InsurancesType insuranceTypes;
	/**
	 * False until the first passenger broadcast has been handled; the insurance reconciliation by
	 * operateType runs only on later broadcasts.
	 */
	boolean passengersLoaded;
	View insuranceLayout;//航意险列表项
	LinearLayout insuranceContainer;
	TextView dayMsgView;//航意险价格
	int passengerCountSnapshot;
	
	private static final String TAG = "RoundTripSubTicketActivity";
	/**
	 * Round-trip cart from the application: holds both legs, builds the policy and order
	 * parameters, and keeps the leg totals, detail strings and grand total that refreshPrices
	 * writes.
	 */
	TripState orderSession;
	/**
	 * Message.what for the price refresh. As a final int with a constant initializer it is a
	 * compile-time constant, which the switch case in the handler requires.
	 */
	private final int refreshMessageId = 4;

	/**
	 * Created on the main thread, so it posts to the main looper. Sending message 4 defers
	 * refreshPrices until the current callback returns, and the refresh uses whatever policies and
	 * passengerCount hold at that time. Several sends in a row cause several refreshes.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			
			case refreshMessageId :
				refreshPrices(policies, passengerCount);
				break;

			default:
				break;
			}
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before the base onCreate runs, so any view lookups made during it find
		// these views.
		setContentView(R.layout.activity_round_ticket_sub);
		super.onCreate(savedInstanceState);
		
		// Registered here and unregistered in onDestroy, so passenger and insurance updates reach
		// this screen for its whole life, including while another page is in front.
		registerPassengerReceiver(); // 注册接收乘机人及保险信息的广播
	}

	@Override
	public void initParams() {
	}

	/**
	 * 初始化控件
	 */
	@Override
	public void initViews() {
		dayMsgView = (TextView) findViewById(R.id.tv_insurance_price);
		insuranceContainer = (LinearLayout) findViewById(R.id.llyt_insurance);
		ticketStack = (StackView) findViewById(R.id.svTicketDetial);
		
		totalPriceView = (TextView) findViewById(R.id.tvTotal);
		
		goWayLabel = (TextView) findViewById(R.id.tvGoWayLabel);
		goReturnLine = findViewById(R.id.v_line_go_return);
		adultTotalPriceView= (TextView) findViewById(R.id.tvAdultTotalPrice);
		childTotalPriceView = (TextView) findViewById(R.id.tvChildTotalPrice);
		alertLayout = (LinearLayout) findViewById(R.id.llAlert);
		adultReturnPriceView = (TextView) findViewById(R.id.tvAdultTotalReturnTripPrice);
		childReturnPriceView = (TextView) findViewById(R.id.tvChildTotalReturnTripPrice);
		returnTripPriceLayout = (RelativeLayout) findViewById(R.id.rlTotalReturnTripPrice);
		
		detailPopup = (LinearLayout) findViewById(R.id.llPopDetail);
		openLayout = (LinearLayout) findViewById(R.id.llOpen);

		passengerItem = (ItemAirticketRelayout) findViewById(R.id.iarPassenger);
		agentName = (EditText) findViewById(R.id.etAgentName);
		agentTel = (EditText) findViewById(R.id.etAgentTel);
		sendButton = (CenterPictureTextView) findViewById(R.id.cptxSend);
		insuranceLayout = findViewById(R.id.rtly_insurance);
		deleteInsuranceView = (TextView) findViewById(R.id.tv_del_insurance);
		insuranceMsgView = (TextView) findViewById(R.id.tv_insurance_msg);
		detailLabel = (TextView) findViewById(R.id.tvDetailLabel);
	}

	/**
	 * 加载航意险类型并缓存
	 */
	void registerCloseReceiver() {
		// Loads the insurance product list with an empty parameter map, through its own dialog
		// helper rather than the page's main one.
		LoadingDialog dataHelper = new LoadingDialog(this);
		dataHelper.setAlertLayout((LinearLayout) findViewById(R.id.llAlert));
		Map<String, String> params = new HashMap<String, String>();
		dataHelper.request(ApiUrls.HOST+ApiUrls.INSURANCE_TYPES, params, new HttpRequest.HttpCallback() {
			
			@Override
			public void onSuccess(String response) {
				AppUtils.logInfo("RoundTripSubTicketActivity", response);
				// Only success stores the types, keeping them in the cache under
				// ticket_insurance_type as well. All four failure callbacks do nothing and leave
				// insuranceTypes null; in that case the insurance row calls this load again
				// instead of opening the insurance page.
				insuranceTypes = AppUtils.parseJson(response, InsurancesType.class);
				CacheManager.save(MyApplication.getInstance(), insuranceTypes, "ticket_insurance_type");
			}

			@Override
			public void onResolveDataError(Exception e) {
				
			}

			@Override
			public void onServiceError(int errorCode) {
				
			}

			@Override
			public void onResponseError(int errorCode) {
				
			}

			@Override
			public void onNoNetwork() {
				
			}
			
		}, true, false);
	}
	
	/**
	 * 初始化数据
	 */
	@Override
	public void initData() {
		// Fresh, empty insurance holder. Its list stays null until the insurance row is tapped or
		// a passenger change fills defaults, and onActivityResult, showInsuranceEditDialog and
		// refreshPrices treat that null as no insurance yet.
		insuranceItems = new ArrayList<InsuranceItem>();
		insurance = new AirTicketInsurance();
		MyApplication application = (MyApplication) getApplication();
		
		// Round-trip layout: the go label, the divider and the return-price row are all made
		// visible.
		goWayLabel.setVisibility(View.VISIBLE);
		goReturnLine.setVisibility(View.VISIBLE);
		returnTripPriceLayout.setVisibility(View.VISIBLE);//显示返程价格
		
		// The cart must be read before initTicketItems and the stack adapter, which take the two
		// legs from it.
		orderSession = application.getPurchaseCart();
		initTicketItems();
		setupNoticeView();
		fillUserInfo();
		setupTicketStack();
		// The page's dialog helper is created here, before the first policy request uses it; both
		// policy requests and both order requests go through it.
		dataHelper = getLoadingDialog(getString(R.string.loading));
		dataHelper.setAlertLayout(alertLayout);
		// Starts the chained policy load: go leg first, then the return leg from its success
		// callback, then a price refresh.
		requestGoPolicy();
		
		
		// Loads insurance types at the same time as the policies, through a separate dialog
		// helper.
		registerCloseReceiver();
		
		// Parses both legs' seat counts; a non-numeric seatCount throws NumberFormatException
		// here.
		saveTicketState();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AppUtils.logDebug(TAG, "enter onactivityResult,requestCode="+requestCode);
		// Results without data are ignored, so no insurance redraw or price refresh runs for them.
		if(data != null){
			switch (requestCode) {
			// Request code 3 is used by both places that open the insurance page.
			case 3:
				boolean saveClick = data.getBooleanExtra("saveClick", false);
				// Not saved: undo what opening the page changed. If a list existed before, the
				// snapshot taken at opening is put back and, when its size matches the passenger
				// count, each item is reattached to the passenger at the same index. If the list
				// was created just for this visit, every choice in it is unchecked instead.
				if(!saveClick){
					if(insurance != null && insurance.getList() != null){
						if(!insuranceListNull){
							insurance.setList(insuranceItems);
							if(insuranceItems != null && insuranceItems.size() == passengers.size()){
								for(int i=0; i < passengers.size(); i++){
									InsuranceItem insuranceItem = insuranceItems.get(i);
									passengers.get(i).setInsrInsuranceItem(insuranceItem);
								}
							}
						} else{
							for(InsuranceItem item : insurance.getList()){
								for(InsurancesType.TypeItem typeItem : item.getData()){
									typeItem.setChoice(false);
								}
							}
						}
					}
					
					AppUtils.print("...............saveClick.......>"+saveClick+";"+insuranceListNull);
				}
				// Runs whether or not the user saved. Passing false keeps the current snapshot
				// instead of copying the list again; the insurance text and then the prices are
				// redrawn.
				refreshInsuranceFromList(false);
				handler.sendEmptyMessage(refreshMessageId);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Stores the smaller seat count and a tab value of 2 or 3 in the application. Worked: go
	 * seatCount "5" and return "9" give GOTRIP, so 5 and 2 are stored; equal counts give
	 * RETURNTRIP and 3.
	 */
	private void saveTicketState() {
		MyApplication app = (MyApplication) getApplication();
		int minSeatCount = getMinSeatCount();
		app.setMainTabIndex(minSeatCount);

		int lt = (getLimitingTripType() == TripState.TripType.GOTRIP) ? 2 : 3;
		app.setStartTabIndex(lt);
	}

	/**
	 * Builds the list that the stack adapter and refreshPrices index, with the go leg at 0 and the
	 * return leg at 1. policies starts empty with room for the same two entries.
	 */
	private void initTicketItems() {
		ticketItems = new ArrayList<TripState.TicketOrderItem>(2);
		MyApplication application = (MyApplication) getApplication();

		ticketItems.add(application.getPurchaseCart().goTrip);
		ticketItems.add(application.getPurchaseCart().returnTrip);
		policies = new ArrayList<AirTicketPolicy.Policy>(2);
	}

	private void setupTicketStack() {
		ticketAdapter = new BaseListAdapter<TripState.TicketOrderItem>(this, R.layout.item_round_trip_detail, ticketItems) {
			@Override
			protected void convert(ViewHolder holder, TripState.TicketOrderItem item, int position) {

				bindRouteInfo(holder, item);// 配置显示航线信息
				bindPriceInfo(holder, item);// 配置显示价格信息

				// Position 0 gets the go label. Every other position takes the return branch,
				// which also swaps the card's top background.
				if (position == 0) {
					holder.setText(R.id.tvTicketType, getString(R.string.ticket_go_trip_label));
				} else {
					holder.setText(R.id.tvTicketType, getString(R.string.ticket_return_trip_label));
					holder.getView(R.id.rl_order_second).setBackgroundResource(R.drawable.bg_ticket_round_trip_detail_top_return);
				}
			}
		};

		ticketStack.setHorizontalScrollBarEnabled(true);
		ticketStack.setTop(0);
		ticketStack.setAdapter(ticketAdapter);
	}

	private void setupNoticeView() {
		// Sets up the title bar and keeps it in loadingHelper. Its click callback opens the notice
		// page, passing the notice type, content, top title and title as extras.
		loadingHelper = getTitleBar(RoundTripSubTicketActivity.this, new TitleBar.TitleBarListener() {

			@Override
			public void onClick() {
				Intent intent = new Intent(RoundTripSubTicketActivity.this, ShelvesNoteActivity.class);
				intent.putExtra("com.pelrirex.xunjia.KEY_NOTE_TYPE", ShelvesNoteActivity.NoteType.SPECIALREMIND);
				intent.putExtra("com.pelrirex.xunjia.KEY_NOTE_CONTENT", getString(R.string.airticket_order_content));
				intent.putExtra("com.pelrirex.xunjia.KEY_NOTE_TOP_TITLE", getString(R.string.airticket_order_title));
				intent.putExtra("com.pelrirex.xunjia.KEY_NOTE_TITLE", getString(R.string.tip_title));
				AppUtils.startActivity(RoundTripSubTicketActivity.this, intent);
			}
		});
		loadingHelper.setRightImage(R.drawable.send_rules);
		loadingHelper.setTitle(R.string.jp_msg_title);
	}

	// 显示浮层
	@TargetApi(11) private void showDetailPopup() {
		// Slides the popup up from one popup-height below its place over 100 ms. Fill-after keeps
		// it at the final position once the animation ends.
		AnimationSet a = new AnimationSet(true);
		TranslateAnimation b = new TranslateAnimation(0f, 0f, detailPopup.getHeight(), 0f);
		b.setDuration(100);
		b.setFillAfter(true);
		a.addAnimation(b);
		detailPopup.startAnimation(a);
		detailPopup.setVisibility(View.VISIBLE);
	}

	// 隐藏浮层
	private void hideDetailPopup() {
		AnimationSet a = new AnimationSet(true);
		// Reverse slide down by the popup's height, after which the view is set to GONE.
		TranslateAnimation b = new TranslateAnimation(0f, 0f, 0f, detailPopup.getHeight());
		b.setDuration(100);
		b.setFillAfter(true);
		a.addAnimation(b);
		detailPopup.startAnimation(a);
		detailPopup.setVisibility(View.GONE);
	}

	/**
	 * 添加一些监听器，如按钮事件
	 */
	@Override
	public void initListeners() {
		// The touch listener only recolours the label and returns false, so the click listener set
		// below still fires.
		openLayout.setOnTouchListener(this);
		findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The back arrow asks for confirmation before leaving the order.
				confirmCancelOrder();
			}
		});

		openLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (detailOpen) {
					detailOpen = false;
					detailLabel.setText(getResources().getString(R.string.ticket_detail_label_close));
					showDetailPopup();
				} else {
					detailOpen = true;
					detailLabel.setText(getResources().getString(R.string.ticket_detail_label_open));
					hideDetailPopup();
				}
			}

		});
		
		
		passengerItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				openPassengerPage();
			}

		});
		
		sendButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				AppUtils.logDebug(TAG, "the button of sub is clicked.");
				
				// Validation runs first. Only after it passes are the agent contact, passengers,
				// policies and insurance copied into the order session, which builds the request
				// parameters for both orders.
				if(validateOrderInput()){
					PassengerInfo agent = new PassengerInfo();
					agent.name = agentName.getText().toString();
					agent.mobile = agentTel.getText().toString();
					orderSession.setOrderInfo(agent, passengers, policies, insurance);
					// Starts the go order; the return order follows from its success callback.
					submitGoOrder();
				}
			}

		});
		
		insuranceLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Insurance needs passengers, because one insurance item is kept per passenger.
				if(passengers == null || passengers.size() == 0){
					ToastUtils2.showAlert(RoundTripSubTicketActivity.this, getString(R.string.error_passenger_msg_is_null), (LinearLayout)findViewById(R.id.llAlert));
					return;
				}
				
				// Without loaded insurance types the tap only restarts the type request and
				// returns, so the user must tap again after it succeeds.
				if(insuranceTypes == null){
					registerCloseReceiver();
					return;
				}
				
				// Records whether insurance is being set up for the first time; onActivityResult
				// reads this on cancel.
				insuranceListNull = insurance.getList() == null;
				ArrayList<InsuranceItem> insList = new ArrayList<InsuranceItem>();
				
				// For each passenger, missing insurance data is filled from a clone of the loaded
				// types, and the passenger's name and identity are copied onto the item. The first
				// product is marked chosen on every tap, even for passengers who already had data.
				// Items are collected in passenger order, so list index i matches passenger i.
				for(PassengerInfo passenger : passengers){
					if(passenger.getInsrInsuranceItem().getData() == null && insuranceTypes != null && insuranceTypes.getData() != null){
						try {
							passenger.getInsrInsuranceItem().setData(insuranceTypes.clone().getData());
						} catch (CloneNotSupportedException e) {
							e.printStackTrace();
						}
					}
					passenger.getInsrInsuranceItem().getData().get(0).setChoice(true);
					passenger.getInsrInsuranceItem().setPassenger(passenger.name);
					passenger.getInsrInsuranceItem().setIdentityType(passenger.identityType);
					passenger.getInsrInsuranceItem().setIdentityNo(passenger.identityNo);
					insList.add(passenger.getInsrInsuranceItem());
				}
				// The new list replaces the insurance list. Its clone becomes the snapshot that is
				// restored if the insurance page is left without saving.
				insurance.setList(insList);
				try {
					insuranceItems = insurance.clone();
				} catch (CloneNotSupportedException e1) {
					e1.printStackTrace();
				}
				
				// Passes isOneWay as false. The page's answer comes back in onActivityResult under
				// request code 3.
				Intent intent2 = new Intent(RoundTripSubTicketActivity.this, TicketInsureanceActivity.class);
				intent2.putExtra("airTicketInsurance", insurance);
				intent2.putExtra("isOneWay", false);
				AppUtils.startActivityForResult(RoundTripSubTicketActivity.this, intent2, 3);
			}
		});
		
		deleteInsuranceView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View view) {

				new ConfirmDialog2(RoundTripSubTicketActivity.this).setMessage(getString(R.string.order_insurance_del_note), new ConfirmDialog2.ConfirmListener() {
					
					@Override
					public void onConfirm() {
						// On confirm, the delete link hides itself, the message returns to its
						// default, the breakdown is hidden and every choice is unchecked. The
						// insurance items stay in place with no product selected, so the insurance
						// fee drops to 0 on the following refresh.
						view.setVisibility(View.GONE);
						insuranceMsgView.setText(getString(R.string.passenger_insurance_right));
						if(insuranceContainer.getVisibility() == View.VISIBLE){
							insuranceContainer.setVisibility(View.GONE);
						}
						clearInsuranceChoices();//清空保险选择
					}
					
					@Override
					public void onCancel() {
						
					}
				}).show();
			}
		});
	}

	/**
	 * 配置显示航线信息
	 */
	private void bindRouteInfo(ViewHolder holder, TripState.TicketOrderItem item) {
		// Route card: date, cities, times and airports, plus the airline logo when a logo URL is
		// present.
		holder.setText(R.id.tv_order_startdate, formatDate(item.query.data.startDate));
		holder.setText(R.id.tv_from_city, item.query.data.fromCityName);
		holder.setText(R.id.tv_to_city, item.query.data.toCityName);
		holder.setText(R.id.tv_from_time, item.flight.startTime);
		holder.setText(R.id.tv_to_time, item.flight.endTime);
		holder.setText(R.id.tv_from_airport, item.flight.fromAir);
		holder.setText(R.id.tv_to_airport, item.flight.toAir);
		if(!TextUtils.isEmpty(item.flight.airName_logo)){
			holder.setImage(R.id.ivIcon, item.flight.airName_logo, R.drawable.smaill_supplier_logo, false);
		}
		
		// The shared buffer is cleared first because other methods leave text in it. The flight
		// line is airName, air and flyNum, a bar, then flyType and pause.
		stringBuffer.delete(0, stringBuffer.length());
		stringBuffer.append(item.flight.airName);
		stringBuffer.append(item.flight.air);
		stringBuffer.append(item.flight.flyNum);
		stringBuffer.append("|");
		stringBuffer.append(item.flight.flyType);
		stringBuffer.append(item.flight.pause);
		holder.setText(R.id.tv_airContent, stringBuffer.toString());
		
	}

	/**
	 * 配置显示价格信息
	 */
	private void bindPriceInfo(ViewHolder holder, TripState.TicketOrderItem item) {

		// Airport fee plus fuel, shown as a sum. The total is a double, so it prints with a
		// decimal part, for example 70.0.
		double build = item.flight.p_airport_build + item.flight.p_fuel;
		holder.setText(R.id.tvPmPrice, getString(R.string.sign_yuan) + item.seat.fare);
		holder.setText(R.id.tvBuildPrice, item.flight.p_airport_build + "+" + item.flight.p_fuel + "=" + build);
		holder.setText(R.id.tv_bunk_name, item.seat.seatName + "[" + item.seat.bunk + "]");// 显示舱位信息
	}

	/**
	 * 检验输入框的内容是否合法
	 */
	private boolean validateOrderInput() {

		// Checks run in this order and only the first failure is shown: exactly two policies must
		// be loaded, at least one passenger must exist, then the agent name and phone must be
		// non-blank after trimming.
		if (policies == null || policies.size() != 2) {
			ToastUtils2.showAlert(RoundTripSubTicketActivity.this, getString(R.string.error_policy_not),
					(LinearLayout) findViewById(R.id.llAlert));
			return false;
		} else if (passengers == null || passengers.size() == 0) {
			ToastUtils2.showAlert(RoundTripSubTicketActivity.this, getString(R.string.error_passenger_empty),
					(LinearLayout) findViewById(R.id.llAlert));
			return false;
		} else if (TextUtils.isEmpty(agentName.getText().toString().trim())) {
			ToastUtils2.showAlert(RoundTripSubTicketActivity.this, getString(R.string.error_agent_name),
					(LinearLayout) findViewById(R.id.llAlert));
			return false;
		} else if (TextUtils.isEmpty(agentTel.getText().toString().trim())) {
			ToastUtils2.showAlert(RoundTripSubTicketActivity.this, getString(R.string.error_agent_tel),
					(LinearLayout) findViewById(R.id.llAlert));
			return false;
		}
		return true;
	}

	private void fillUserInfo() {
		// Pre-fills the agent name and phone from the logged-in user, leaving each field untouched
		// when its value is empty.
		if (UserSession.userInfo != null) {
			if (!TextUtils.isEmpty(UserSession.userInfo.contact_name)) {
				agentName.setText(UserSession.userInfo.contact_name);
			} else {
				AppUtils.logDebug(TAG, "the name of yewu is empty.");
			}
			if (!TextUtils.isEmpty(UserSession.userInfo.cellphone)) {
				agentTel.setText(UserSession.userInfo.cellphone);
			} else {
				AppUtils.logDebug(TAG, "the tel of yewu is empty.");
			}
		} else {
			AppUtils.logDebug(TAG, "userinfo is null.");
		}
	}

	/**
	 * Rebuilds every price on the page. For each leg it writes HTML breakdowns for adults and
	 * children, a plain detail string and the leg total into the order session, then adds the
	 * insurance fee and writes the grand total. result is indexed like ticketItems; a missing or
	 * null policy at an index means a rebate of 0.
	 */
	private void refreshPrices(List<AirTicketPolicy.Policy> result, int passengerCount) {

		// 初始化往返总价格
		totalFare = 0;
		totalInsuranceFee = 0;

		for (int index = 0; index < ticketItems.size(); index++) {
			// 成人票价，首先计算出文字内容,包括：(成人单价)+(燃油费)-(折扣)
			StringBuffer adultPrice = new StringBuffer();
			// Adult line per leg: fare + (airport fee + fuel) - policy rebate, times adultCount.
			stringBuffer.delete(0, stringBuffer.length());
			stringBuffer.append("<font color=\"#FFFFFF\" >[");
			stringBuffer.append(getString(R.string.adult_danjia));
			stringBuffer.append("(</font>");
			stringBuffer.append("<font color=\"#FFa849\" >");
			stringBuffer.append(ticketItems.get(index).seat.fare);
			stringBuffer.append("</font>");
			stringBuffer.append("<font color=\"#FFFFFF\" >) + ");
			stringBuffer.append(getString(R.string.ranyou));
			stringBuffer.append("(</font>");
			stringBuffer.append("<font color=\"#FFa849\" >");

			// build_fuel is the adult tax part, airport fee plus fuel.
			int build = ticketItems.get(index).flight.p_airport_build;
			double build_fuel = build + ticketItems.get(index).flight.p_fuel;
			stringBuffer.append(build_fuel);

			stringBuffer.append("</font>");
			stringBuffer.append("<font color=\"#FFFFFF\" >) - ");
			stringBuffer.append(getString(R.string.itme_policy_3));
			stringBuffer.append("(</font>");
			stringBuffer.append("<font color=\"#FFa849\" >");

			int discount = 0;
			// The rebate falls back to 0 when the policy for this leg has not arrived.
			if (index >= result.size() || result.get(index) == null) {
				discount = 0;
				stringBuffer.append(0);
			} else {
				discount = result.get(index).p_rebate;
				stringBuffer.append(result.get(index).p_rebate);
			}
			stringBuffer.append("</font>");
			stringBuffer.append("<font color=\"#FFFFFF\" >)]x");
			stringBuffer.append(getString(R.string.order_book_num));
			stringBuffer.append("(");
			stringBuffer.append(adultCount);
			stringBuffer.append(")");
			stringBuffer.append("</font>");

			adultPriceTexts[index] = stringBuffer.toString().trim();

			// 儿童票价，包括：(儿童单价)+(燃油费/2)
			stringBuffer.delete(0, stringBuffer.length());
			stringBuffer.append("<font color=\"#FFFFFF\" >[");
			stringBuffer.append(getString(R.string.child_danjia));
			stringBuffer.append("(</font>");
			stringBuffer.append("<font color=\"#FFa849\" >");
			stringBuffer.append(ticketItems.get(index).seat.fare / 2);
			stringBuffer.append("</font>");
			stringBuffer.append("<font color=\"#FFFFFF\" >) + ");
			stringBuffer.append(getString(R.string.ranyou));
			stringBuffer.append("(</font>");
			stringBuffer.append("<font color=\"#FFa849\" >");

			double f2 = ticketItems.get(index).flight.p_fuel / 2.0;
			stringBuffer.append(f2);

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
			stringBuffer.append(childCount);
			stringBuffer.append(")");
			stringBuffer.append("</font>");
			childPriceTexts[index] = stringBuffer.toString().trim();

			// 机票单价计算信息
			StringBuffer totalPerTicket = new StringBuffer();
			totalPerTicket.append("[" + getString(R.string.danjia));
			totalPerTicket.append("(" + ticketItems.get(index).seat.fare + ")");
			totalPerTicket.append("+" + getString(R.string.ranyou));
			totalPerTicket.append("(" + (int) build_fuel + ")");
			totalPerTicket.append("-" + getString(R.string.itme_policy_3));
			totalPerTicket.append("(" + discount + ")]");
			totalPerTicket.append("x " + getString(R.string.order_book_num));
			totalPerTicket.append("(" + passengerCount + ")");

			// The leg total covers adults and children, and each part is truncated to int before
			// adding. Worked: fare 1000, airport fee 50, fuel 20, rebate 30, 2 adults and 1 child
			// give adults (70+1000-30)x2 = 2080, child (500+10)x1 = 510, leg total 2590.
			int adultTotal, childTotal;
			if (index >= result.size() || result.get(index) == null) {
				adultTotal = (int) ((build_fuel + ticketItems.get(index).seat.fare - 0) * adultCount);
				childTotal = adultTotal + (int) ((ticketItems.get(index).seat.fare / 2 + f2) * childCount);
			} else {
				adultTotal = (int) ((build_fuel + ticketItems.get(index).seat.fare - result.get(index).p_rebate) * adultCount);
				childTotal = adultTotal + (int) ((ticketItems.get(index).seat.fare / 2 + f2) * childCount);
			}

			// childTotal, the combined leg total, is what the session keeps and what totalFare
			// sums.
			orderSession.getTicketItem(index).totalPrice = childTotal;// 设置单程总价
			totalFare = totalFare + childTotal;
			orderSession.getTicketItem(index).priceDetail = totalPerTicket.toString().trim();// 设置机票单价计算信息
		}
		// 设置顶部单程价格信息
		adultTotalPriceView.setText(Html.fromHtml(adultPriceTexts[0]));
		childTotalPriceView.setText(Html.fromHtml(childPriceTexts[0]));
		adultReturnPriceView.setText(Html.fromHtml(adultPriceTexts[1]));
		childReturnPriceView.setText(Html.fromHtml(childPriceTexts[1]));
		// 设置总价
		stringBuffer.delete(0, stringBuffer.length());
		stringBuffer.append("<font color=\"#FFa849\" >");
		stringBuffer.append("\uffe5");
		stringBuffer.append(totalFare);
		stringBuffer.append("</font>");
		
		// Insurance is priced only when a non-empty list exists. This block also needs passengers
		// and insuranceTypes to be non-null.
		if(insurance != null 
				&& insurance.getList() != null
				&& insurance.getList().size() > 0){//有航意险的时候
			StringBuffer insurancePriceStr = new StringBuffer();
			int oneDayInsurance = 0;
			int twoDayInsurance = 0;
			ArrayList<InsuranceItem> insList = new ArrayList<InsuranceItem>();
			// Counts, over all passengers, the chosen items whose product code matches type 0 or
			// type 1. Each passenger's item is collected in order to rebuild the insurance list.
			for(int i = 0; i < passengers.size(); i++){
				PassengerInfo passenger = passengers.get(i);
				
				if(passenger.getInsrInsuranceItem().getData() != null){
					for(InsurancesType.TypeItem item : passenger.getInsrInsuranceItem().getData()){
						if(insuranceTypes.getData().get(0).getProduct_code().equals(item.getProduct_code())
								&& item.isChoice()){
							oneDayInsurance ++;
						}else if(insuranceTypes.getData().get(1).getProduct_code().equals(item.getProduct_code())
								&& item.isChoice()){
							twoDayInsurance ++;
						}
					}
				}
				
				insList.add(passenger.getInsrInsuranceItem());
			}
			insurance.setList(insList);
			// Counts are doubled before pricing. Worked: 3 passengers with type 0 chosen and a
			// price string "20" give 6 pieces and a fee of 120. Type 0 assigns the fee and type 1
			// adds to it; a line break separates the two lines when both exist.
			if(oneDayInsurance > 0){
				oneDayInsurance = oneDayInsurance*2;
				totalInsuranceFee = oneDayInsurance*Double.valueOf(insuranceTypes.getData().get(0).getPrice());
				insurancePriceStr.append("<font color=\"#FFFFFF\" >")
					.append(insuranceTypes.getData().get(0).getShow_name())
					.append("(</font>")
					.append("<font color=\"#FFa849\" >")
					.append("\uffe5")
					.append(insuranceTypes.getData().get(0).getPrice())
					.append("</font>")
					.append("<font color=\"#FFFFFF\" >) x ")
					.append(getString(R.string.order_book_piece_num))
					.append("(</font>")
					.append("<font color=\"#FFa849\" >")
					.append(oneDayInsurance)
					.append("</font>")
					.append("<font color=\"#FFFFFF\" >)=")
					.append("</font>")
					.append("<font color=\"#FFa849\" >")
					.append("\uffe5")
					.append(AppUtils.formatPrice(oneDayInsurance * Double.valueOf(insuranceTypes.getData().get(0).getPrice())))
					.append("</font>")
					.append("<br>");
			}
			
			if(twoDayInsurance > 0){
				twoDayInsurance = twoDayInsurance*2;
				totalInsuranceFee += twoDayInsurance*Double.valueOf(insuranceTypes.getData().get(1).getPrice());
				if(oneDayInsurance > 0){
					insurancePriceStr.append("<br>");
				}
				insurancePriceStr.append("<font color=\"#FFFFFF\" >")
					.append(insuranceTypes.getData().get(1).getShow_name())
					.append("(</font>")
					.append("<font color=\"#FFa849\" >")
					.append("\uffe5")
					.append(insuranceTypes.getData().get(1).getPrice())
					.append("</font>")
					.append("<font color=\"#FFFFFF\" >) x ")
					.append(getString(R.string.order_book_piece_num))
					.append("(</font>")
					.append("<font color=\"#FFa849\" >")
					.append(twoDayInsurance)
					.append("</font>")
					.append("<font color=\"#FFFFFF\" >)=")
					.append("</font>")
					.append("<font color=\"#FFa849\" >")
					.append("\uffe5")
					.append(AppUtils.formatPrice(twoDayInsurance * Double.valueOf(insuranceTypes.getData().get(1).getPrice())))
					.append("</font>");
			}
			
			// The insurance breakdown view is rewritten only when insurance exists; otherwise it
			// keeps its previous text.
			dayMsgView.setText(Html.fromHtml(insurancePriceStr.toString()));
		}
		
		// Insurance joins the total only here, after all leg totals. The session keeps the grand
		// total truncated to int, for example 2590 + 120 = 2710.0 becomes 2710.
		totalFare += totalInsuranceFee;//总价格中包含保险总价
		orderSession.totalPrice = (int)totalFare;
		adultTotalPriceView.setText(Html.fromHtml(adultPriceTexts[0]));
		childTotalPriceView.setText(Html.fromHtml(childPriceTexts[0]));
		adultReturnPriceView.setText(Html.fromHtml(adultPriceTexts[1]));
		childReturnPriceView.setText(Html.fromHtml(childPriceTexts[1]));
		// 设置总价
		stringBuffer.delete(0, stringBuffer.length());
		stringBuffer.append("<font color=\"#FFa849\" >");
		stringBuffer.append("\uffe5");
		stringBuffer.append(totalFare);
		stringBuffer.append("</font>");
		// totalFare is a double, so the total shows as text such as 2710.0, prefixed with the
		// full-width yen sign.
		totalPriceView.setText(Html.fromHtml(stringBuffer.toString().trim()));
	}

	private void requestGoPolicy() {
		// Go-leg parameters come from the order session. The dialog stays up through the return
		// request that follows.
		Map<String, String> params = orderSession.getGoPolicyParams();
		dataHelper.request(ApiUrls.HOST+ApiUrls.GET_POLICY, params, goPolicyCallback, true, false);
	}

	HttpRequest.HttpCallback goPolicyCallback = new HttpRequest.HttpCallback() {

		@Override
		public void onServiceError(int errorCode) {
			// Any failure of the go request dismisses the dialog and stops the chain, so no return
			// request and no price refresh run. Policies then stay short of two entries, and
			// submission is refused unless a passenger broadcast supplies policies.
			AppUtils.logDebug(TAG, "获取去程政策 serviceError");
			dataHelper.dismiss();
		}

		@Override
		public void onSuccess(String response) {
			AppUtils.logDebug(TAG, "获取去程政策 responseSuccessed" + response);
			// Only the first policy in the response is kept, and the list is cleared first so the
			// go policy sits at index 0. The dialog is not dismissed here because the return
			// request follows at once.
			AirTicketPolicy temPolicy = AppUtils.parseJson(response, AirTicketPolicy.class);
			policies.clear();
			policies.add(temPolicy.data.get(0));

			// 加载完去程政策后再加载返程政策
			requestReturnPolicy();
		}

		@Override
		public void onResponseError(int errorCode) {
			AppUtils.logDebug(TAG, "获取去程政策 responseError");
			dataHelper.dismiss();
		}

		@Override
		public void onResolveDataError(Exception exception) {
			AppUtils.logDebug(TAG, "获取去程政策 resolveDataError");
			dataHelper.dismiss();
		}

		@Override
		public void onNoNetwork() {
			AppUtils.logDebug(TAG, "获取去程政策 noNetWorkError");
			dataHelper.dismiss();
		}
	};

	private void requestReturnPolicy() {
		// Runs only from the go-policy success callback.
		Map<String, String> params = orderSession.getReturnPolicyParams();
		dataHelper.request(ApiUrls.HOST+ApiUrls.GET_POLICY, params, returnPolicyCallback, true, false);
	}

	HttpRequest.HttpCallback returnPolicyCallback = new HttpRequest.HttpCallback() {

		@Override
		public void onServiceError(int errorCode) {
			AppUtils.logDebug(TAG, "获取返程政策 serviceError");
			dataHelper.dismiss();
		}

		@Override
		public void onNoNetwork() {
			AppUtils.logDebug(TAG, "获取返程政策 noNetWorkError");
			dataHelper.dismiss();
		}

		@Override
		public void onResolveDataError(Exception exception) {
			AppUtils.logDebug(TAG, "获取返程政策 resolveDataError");
			dataHelper.dismiss();
		}

		@Override
		public void onResponseError(int errorCode) {
			AppUtils.logDebug(TAG, "获取返程政策 responseError " + errorCode);
			dataHelper.dismiss();
		}

		@Override
		public void onSuccess(String response) {
			AppUtils.logDebug(TAG, "获取返程政策 responseSuccessed " + response);
			dataHelper.dismiss();

			AirTicketPolicy temPolicy = AppUtils.parseJson(response, AirTicketPolicy.class);
			// Inserted at index 1, right after the go policy that the go callback placed at index
			// 0; prices are then refreshed with both rebates.
			policies.add(1, temPolicy.data.get(0));
			handler.sendEmptyMessage(refreshMessageId);
		}
	};
	@Override
	public Map<String, String> getRequestParams(BaseActivity.DataType requestType) {
		// Request parameters on this page come from the order session; this hook returns null.
		return null;
	}
	/**
	 * Handles two actions. ACTION_WRITE_PASSENGERS carries the new passenger list, the adult and
	 * child counts, an operateType and optional policies. ACTION_WRITE_PASSENGERS_INSUREANCE
	 * carries a full insurance object from the insurance page.
	 */
	private BroadcastReceiver passengerReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			AppUtils.logDebug("RoundTripSubTicketActivity", "接收到广播");
			String action = intent.getAction();
			if ("ACTION_WRITE_PASSENGERS".equals(action)) {// 接收乘机人信息
				// The old list is kept only when there was one, so the first broadcast leaves
				// previousPassengers null and passengersChanged returns false.
				if(passengers != null)
					previousPassengers = passengers;
				
				passengers = (List<PassengerInfo>) intent.getSerializableExtra("passengerList");
				int operateType = intent.getIntExtra("operateType", 0);
				childCount = intent.getIntExtra("childNum", 0);
				adultCount = intent.getIntExtra("adultNum", 0);
				List<AirTicketPolicy.Policy> checkPolicies = (List<AirTicketPolicy.Policy>)intent.getSerializableExtra("checkPolicies");
				// Policies sent with the passengers replace the loaded ones only when the list is
				// non-empty.
				if(checkPolicies != null && checkPolicies.size() != 0){
					policies = checkPolicies;
					handler.sendEmptyMessage(refreshMessageId);
				}

				
				AppUtils.print("....................BroadcastReceiver..............>" + operateType);
				if (passengers != null && passengers.size() > 0) {
					// Reconciliation runs only after the first broadcast and only when the
					// insurance list already has items. Every handled operateType first fills
					// default insurance for passengers who lack it and redraws from the
					// passengers. Types 1 and 6 then offer the insurance page if the passenger set
					// changed, type 2 does so only while the delete link is visible, and type 5
					// unchecks all choices before redrawing.
					if(passengersLoaded
							&& insurance.getList() != null
							&& insurance.getList().size() > 0){//判断是否有保险才处理
						switch (operateType) {
						case 1:
							unregisterCloseReceiver();
							updateInsuranceDisplay(true);
							if(passengersChanged())
								showInsuranceEditDialog();
							
							break;
							
						case 2:
							unregisterCloseReceiver();
							updateInsuranceDisplay(true);
							if(passengersChanged() && deleteInsuranceView.getVisibility() == View.VISIBLE)
								showInsuranceEditDialog();
							break;

						case 5:
							unregisterCloseReceiver();
							clearInsuranceChoices();
							updateInsuranceDisplay(true);
							break;
							
						case 6:
							unregisterCloseReceiver();
							updateInsuranceDisplay(true);
							if(passengersChanged())
								showInsuranceEditDialog();
							
							break;
						default:
							break;
						}
					} 
					// Set after the switch, so the very first broadcast never reconciles
					// insurance.
					passengersLoaded = true;
					
					// 乘机人变更之后，需要重新计算价格
					passengerCount = passengers.size();

					// The label shows adults alone when there are no children, otherwise adults
					// and children.
					if(passengerCount != 0){
						if (childCount == 0) {
							passengerItem.setTextRight(String.format(
									getString(R.string.passenger_right_3), adultCount));
						} else {
							passengerItem.setTextRight(String.format(getString(R.string.passenger_right_2), adultCount,
								childCount));
						}
					} else{
						//删除保险信息
						clearInsuranceChoices();
						passengerItem.setTextRight(getString(R.string.passenger_right));
						insuranceMsgView.setText(getString(R.string.passenger_insurance_right));
						deleteInsuranceView.setVisibility(View.GONE);
						insuranceContainer.setVisibility(View.GONE);
					}
					
					passengerCountSnapshot = passengers.size();

				} else {//当没有乘机人的时候
					
					passengerCount = passengers.size();
					//删除保险信息
					clearInsuranceChoices();
					// With no passengers, the passenger label and the insurance row go back to
					// their defaults.
					passengerItem.setTextRight(getString(R.string.passenger_right));
					insuranceMsgView.setText(getString(R.string.passenger_insurance_right));
					deleteInsuranceView.setVisibility(View.GONE);
					insuranceContainer.setVisibility(View.GONE);
					handler.sendEmptyMessage(refreshMessageId);
				}
				// Prices are refreshed on every passenger broadcast, even when the counts did not
				// change.
				handler.sendEmptyMessage(refreshMessageId);
			} else if("ACTION_WRITE_PASSENGERS_INSUREANCE".equalsIgnoreCase(action)){//接收保险提交过来的数据
				// The received copy replaces the insurance object. refreshInsuranceFromList(true)
				// then hands its items back to the passengers by index and takes a new snapshot.
				insurance = (AirTicketInsurance)intent.getSerializableExtra("airTicketInsurance");
				
				refreshInsuranceFromList(true);
				handler.sendEmptyMessage(refreshMessageId);
			}

		}
	};

	private void registerPassengerReceiver() {
		// The null check is on the field initialised at construction; one receiver serves both
		// actions.
		if (passengerReceiver != null) {
			IntentFilter filter = new IntentFilter("ACTION_WRITE_PASSENGERS");
			filter.addAction("ACTION_WRITE_PASSENGERS_INSUREANCE");
			registerReceiver(passengerReceiver, filter);
		}
	}
	
	/**
	 * 为缺少保险数据的乘机人补上默认保险，并同步到保险列表
	 */
	void unregisterCloseReceiver() {
		// Only passengers with no insurance data get a fresh clone of the type list with the first
		// product chosen; existing choices are left as they are. The list is then rebuilt from the
		// passengers in order. Nothing happens while there are no passengers.
		if(passengers != null && passengers.size() > 0){
			ArrayList<InsuranceItem> insList = new ArrayList<InsuranceItem>();
			for(PassengerInfo passenger : passengers){
				if(passenger.getInsrInsuranceItem().getData() == null && insuranceTypes != null && insuranceTypes.getData() != null){
					try {
						passenger.getInsrInsuranceItem().setData(insuranceTypes.clone().getData());
						passenger.getInsrInsuranceItem().getData().get(0).setChoice(true);
					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}
				}
				insList.add(passenger.getInsrInsuranceItem());
			}
			insurance.setList(insList);
		}
	}

	/**
	 * 根据乘机人选择更新保险界面显示
	 */
	void updateInsuranceDisplay(boolean usePassengers) {

		// Draws the insurance row from the passengers' own items. When the list and the passengers
		// have the same size, each list entry first takes its passenger's data; the list is then
		// rebuilt from the passengers anyway. Unlike refreshInsuranceFromList, no birthday check
		// is made.
		if(passengers != null){
			int oneDayInsurance = 0;
			int twoDayInsurance = 0;
			StringBuffer insuranceInfo = new StringBuffer();
			ArrayList<InsuranceItem> insList = new ArrayList<InsuranceItem>();
			for(int i = 0; i < passengers.size(); i++){
				PassengerInfo passenger = passengers.get(i);
				
				if(insurance != null && passengers.size() == insurance.getList().size()){
					insurance.getList().get(i).setData(passenger.getInsrInsuranceItem().getData());
				}
				if(passenger.getInsrInsuranceItem().getData() != null){
					for(InsurancesType.TypeItem item : passenger.getInsrInsuranceItem().getData()){
						if(insuranceTypes.getData().get(0).getProduct_code().equals(item.getProduct_code())
								&& item.isChoice()){
							oneDayInsurance ++;
						}else if(insuranceTypes.getData().get(1).getProduct_code().equals(item.getProduct_code())
								&& item.isChoice()){
							twoDayInsurance ++;
						}
					}
				}
				
				insList.add(passenger.getInsrInsuranceItem());
			}
			insurance.setList(insList);
			// Counts are doubled for display. For example, 2 passengers with type 0 chosen and
			// none with type 1 give "4" + the insureance_one text + the type-0 show name, then a
			// trailing ">". The type-1 text goes on a new line when both are present.
			if(oneDayInsurance > 0){
				oneDayInsurance = oneDayInsurance*2;
				insuranceInfo.append(oneDayInsurance)
					.append(getString(R.string.insureance_one) + insuranceTypes.getData().get(0).getShow_name());
			}
			
			if(twoDayInsurance > 0){
				twoDayInsurance = twoDayInsurance*2;
				if(oneDayInsurance > 0){
					insuranceInfo.append("\n");
				}
				insuranceInfo.append(twoDayInsurance)
					.append(getString(R.string.insureance_one) + insuranceTypes.getData().get(1).getShow_name())
					.append(">");
			} else{
				insuranceInfo.append(">");
			}
			// Any chosen product shows the text, the delete link and the breakdown; none resets
			// all three.
			if(oneDayInsurance > 0 || twoDayInsurance > 0){
				deleteInsuranceView.setVisibility(View.VISIBLE);
				insuranceMsgView.setText(insuranceInfo.toString());
				insuranceContainer.setVisibility(View.VISIBLE);
			} else{
				insuranceMsgView.setText(getString(R.string.passenger_insurance_right));
				deleteInsuranceView.setVisibility(View.GONE);
				insuranceContainer.setVisibility(View.GONE);
			}
			
		}
		
		// The snapshot is refreshed on every call, and insurance must be non-null here.
		try {
			insuranceItems = insurance.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		handler.sendEmptyMessage(refreshMessageId);
	}
	//当已经选择了乘机人选择提交了之后，在之后再修改乘机人信息时，需要对保险数据重新整理
	void showInsuranceEditDialog(){
		// Asks the user to review insurance after a passenger change. On confirm, a missing list
		// is first built with default choices and flagged as new, so a cancel on the insurance
		// page unchecks it rather than restoring a snapshot.
		new WarnDialog(RoundTripSubTicketActivity.this).setTitle(getString(R.string.dialog_insurance_edit))
		.setConfirmListener(new WarnDialog.OnConfirmListener() {
			
			@Override
			public void onConfirm() {
				if(insurance.getList() == null){
					insuranceListNull = true;
					ArrayList<InsuranceItem> insList = new ArrayList<InsuranceItem>();
					for(PassengerInfo passenger : passengers){
						if(passenger.getInsrInsuranceItem().getData() == null && insuranceTypes != null && insuranceTypes.getData() != null){
							try {
								passenger.getInsrInsuranceItem().setData(insuranceTypes.clone().getData());
								passenger.getInsrInsuranceItem().getData().get(0).setChoice(true);
							} catch (CloneNotSupportedException e) {
								e.printStackTrace();
							}
						}
						insList.add(passenger.getInsrInsuranceItem());
					}
					insurance.setList(insList);
				}
				
				Intent intent3 = new Intent(RoundTripSubTicketActivity.this, TicketInsureanceActivity.class);
				intent3.putExtra("airTicketInsurance", insurance);
				intent3.putExtra("isOneWay", false);
				AppUtils.startActivityForResult(RoundTripSubTicketActivity.this, intent3, 3);
				
			}
		}).show();
	}
	
	/**
	 * 根据保险列表刷新数据，主要刷新显示
	 */
	void refreshInsuranceFromList(boolean usePassengers) {
		
		// Draws the insurance row from the insurance list, the reverse direction of
		// updateInsuranceDisplay: when the sizes match, item i becomes passenger i's insurance
		// item.
		if( insurance.getList() != null){
			int oneDayInsurance = 0;
			int twoDayInsurance = 0;
			StringBuffer insuranceInfo = new StringBuffer();
			for(int i = 0; i < insurance.getList().size(); i++){
				InsuranceItem item  = insurance.getList().get(i);
				if(passengers != null && insurance.getList().size() == passengers.size()){
					passengers.get(i).setInsrInsuranceItem(item);
				}
				if(item.getData() != null){
					for(InsurancesType.TypeItem _item : item.getData()){
						if(insuranceTypes.getData().get(0).getProduct_code().equals(_item.getProduct_code())
								&& _item.isChoice()){
							// A chosen product counts only if the item has a birthday; otherwise
							// the choice is unchecked here. When the sizes matched above, the same
							// item belongs to the passenger, so the choice also drops out of the
							// price.
							if(!TextUtils.isEmpty(item.getBirthday())){
								oneDayInsurance ++;
							} else{
								_item.setChoice(false);
							}
						}else if(insuranceTypes.getData().get(1).getProduct_code().equals(_item.getProduct_code())
								&& _item.isChoice()){
							if(!TextUtils.isEmpty(item.getBirthday())){
								twoDayInsurance ++;
							} else{
								_item.setChoice(false);
							}
						}
					}
				}
			}
			
			if(oneDayInsurance > 0){
				oneDayInsurance = oneDayInsurance*2;
				insuranceInfo.append(oneDayInsurance)
					.append(getString(R.string.insureance_one) + insuranceTypes.getData().get(0).getShow_name());
			}
			
			if(twoDayInsurance > 0){
				twoDayInsurance = twoDayInsurance*2;
				if(oneDayInsurance > 0){
					insuranceInfo.append("\n");
				}
				insuranceInfo.append(twoDayInsurance)
					.append(getString(R.string.insureance_one) + insuranceTypes.getData().get(1).getShow_name())
					.append(">");
			} else{
				insuranceInfo.append(">");
			}
			if(oneDayInsurance > 0 || twoDayInsurance > 0){
				deleteInsuranceView.setVisibility(View.VISIBLE);
				insuranceMsgView.setText(insuranceInfo.toString());
				insuranceContainer.setVisibility(View.VISIBLE);
			} else{
				insuranceMsgView.setText(getString(R.string.passenger_insurance_right));
				deleteInsuranceView.setVisibility(View.GONE);
				insuranceContainer.setVisibility(View.GONE);
			}
			
		}
		// Only the broadcast path asks for a new snapshot. The activity-result path passes false
		// and keeps the snapshot taken when the page was opened.
		if(usePassengers){
			try {
				insuranceItems = insurance.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}
		
		handler.sendEmptyMessage(refreshMessageId);
	}


	
	/**
	 * 判断乘机人信息是否改变了
	 * 
	 * @return
	 * 		返回true,则认为乘机人信息改变了
	 */
	boolean passengersChanged() {
		// True only when a previous list exists and the new list is at least as long. A longer
		// list counts as changed. With equal lengths, every previous passenger must match a
		// current one on ID number and name (case-insensitive) and on ID type. Fewer passengers
		// than before returns false.
		boolean passengChanged = false;
		
		if(previousPassengers != null && passengers != null && previousPassengers.size() <= passengers.size()) {
			if(previousPassengers.size() < passengers.size()){
				passengChanged = true;
			} else{
				// sameCount counts matching pairs, so duplicates can add more than one. Worked:
				// before [A, B] and now [A, C] gives 1, not 2, so the list has changed; before [A,
				// B] and now [A, A] gives 2, so it has not.
				int sameCount = 0;
				
				for(PassengerInfo beforePassenger : previousPassengers){
					for(PassengerInfo currentPassenger : passengers){
						if(beforePassenger.identityNo.equalsIgnoreCase(currentPassenger.identityNo)
								&& beforePassenger.identityType == currentPassenger.identityType
								&& beforePassenger.name.equalsIgnoreCase(currentPassenger.name)){
							sameCount++;
						}
					}
				}
				
				if(previousPassengers.size() != sameCount){
					passengChanged = true;
				}
			}
		}
		return passengChanged;
	}

	/**
	 * 清空保险的选择
	 */
	void clearInsuranceChoices() {
		// Unchecks every product in the passengers' items and in the snapshot, leaving the items
		// in place; passengers must be non-null. Prices refresh afterwards.
		for(PassengerInfo passenger : passengers){
			if(passenger.getInsrInsuranceItem().getData() != null){
				for(InsurancesType.TypeItem item : passenger.getInsrInsuranceItem().getData()){
					item.setChoice(false);
				}
			}
		}
		
		if(insuranceItems != null){
			for(InsuranceItem item : insuranceItems){
				if(item.getData() != null){
					for(InsurancesType.TypeItem _item : item.getData()){
						_item.setChoice(false);
					}
				}
			}
		}
		handler.sendEmptyMessage(refreshMessageId);
	}
	
	private void submitGoOrder() {
		AppUtils.logDebug("RoundTripSubTicketActivity", "开始下去程订单");
		// Go order first; its parameters come from what setOrderInfo stored in the session.
		dataHelper.request(ApiUrls.HOST+ApiUrls.CREATE_ORDER, orderSession.getGoOrderParams(), goOrderCallback, true, false);
	}

	HttpRequest.HttpCallback goOrderCallback = new HttpRequest.HttpCallback() {

		@Override
		public void onServiceError(int errorCode) {
			// A failure of either order request only logs and dismisses the dialog; nothing
			// already created is undone.
			AppUtils.logDebug("RoundTripSubTicketActivity", "下去程订单: serviceError");
			dataHelper.dismiss();
		}

		@Override
		public void onSuccess(String response) {
			AppUtils.logDebug("RoundTripSubTicketActivity", "下去程订单: responseSuccessed  " + response);
			SubAirTicketOrder.AirTicketOrderInfo temOrder = AppUtils.parseJson(response,
					SubAirTicketOrder.AirTicketOrderInfo.class);
			// Stores the go order number, then chains the return order without dismissing the
			// dialog.
			orderSession.getTicketItem(0).orderNo = temOrder.data.order_no;

			submitReturnOrder();
		}

		@Override
		public void onResponseError(int errorCode) {
			AppUtils.logDebug("RoundTripSubTicketActivity", "下去程订单: responseError" + errorCode);
			dataHelper.dismiss();
		}

		@Override
		public void onResolveDataError(Exception exception) {
			AppUtils.logDebug("RoundTripSubTicketActivity", "下去程订单: resolveDataError");
			dataHelper.dismiss();
		}

		@Override
		public void onNoNetwork() {
			AppUtils.logDebug("RoundTripSubTicketActivity", "下去程订单: noNetWorkError");
			dataHelper.dismiss();
		}
	};

	private void submitReturnOrder() {
		AppUtils.logDebug("RoundTripSubTicketActivity", "开始下返程订单");
		Map<String, String> params = orderSession.getReturnOrderParams();
		// pre_order_no links the return order to the go order. The value is read from
		// goTrip.orderNo, while the go callback stored its number through getTicketItem(0).
		params.put("pre_order_no", orderSession.goTrip.orderNo);

		dataHelper.request(ApiUrls.HOST+ApiUrls.CREATE_ORDER, params, returnOrderCallback, true, false);

	}

	HttpRequest.HttpCallback returnOrderCallback = new HttpRequest.HttpCallback() {

		@Override
		public void onServiceError(int errorCode) {
			AppUtils.logDebug("RoundTripSubTicketActivity", "下返程订单: serviceError");
			dataHelper.dismiss();
		}

		@Override
		public void onSuccess(String response) {
			AppUtils.logDebug("RoundTripSubTicketActivity", "下返程订单: responseSuccessed " + response);
			dataHelper.dismiss();
			SubAirTicketOrder.AirTicketOrderInfo temOrder = AppUtils.parseJson(response,
					SubAirTicketOrder.AirTicketOrderInfo.class);
			// With both numbers stored, the detail page opens.
			orderSession.getTicketItem(1).orderNo = temOrder.data.order_no;

			openRoundTicketDetail();
		}

		@Override
		public void onResponseError(int errorCode) {
			AppUtils.logDebug("RoundTripSubTicketActivity", "下返程订单: responseError " + errorCode);
			dataHelper.dismiss();
		}

		@Override
		public void onResolveDataError(Exception exception) {
			AppUtils.logDebug("RoundTripSubTicketActivity", "下返程订单: resolveDataError");
			dataHelper.dismiss();
		}

		@Override
		public void onNoNetwork() {
			AppUtils.logDebug("RoundTripSubTicketActivity", "下返程订单: noNetWorkError");
			dataHelper.dismiss();
		}
	};

	private void openRoundTicketDetail() {
		// 启动机票订单详情页面
		Intent intent = new Intent(RoundTripSubTicketActivity.this, RoundTicketDetailActivity.class);
		intent.putExtra("passengers", (Serializable) passengers);
		intent.putExtra("insurances", insurance);
		AppUtils.startActivity(RoundTripSubTicketActivity.this, intent);
		clearTicketActivities();
		AppUtils.finishActivity(this);
	}

	private void clearTicketActivities() {
		ActivityStack.getInstance().finish("GOTRIP_" + TQResultActivity.class.getSimpleName());
		ActivityStack.getInstance().finish("RETURNTRIP_" + TQResultActivity.class.getSimpleName());
		ActivityStack.getInstance().finish("GOTRIP_" + CheckBunkActivity.class.getSimpleName());
		ActivityStack.getInstance().finish("RETURNTRIP_" + CheckBunkActivity.class.getSimpleName());
	}
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(passengerReceiver);
		
	}
	private void openPassengerPage() {
		AppUtils.logDebug(TAG, "the button of passgener is clicked.");
		
		// With no passengers, the add page opens with the current policies and the round-trip
		// flag; otherwise the list page receives the current passengers.
		if(passengers == null || passengers.size() == 0){
			Intent intent = new Intent(this, AddPassgenerActivity.class);
			intent.putExtra("isRoundTrip", true);
			intent.putExtra("checkPolicies", (Serializable)policies);
			AppUtils.startActivity(this, intent);
		}else{
			Intent intent2 = new Intent(this, TicketPassgenerActivity.class);
			intent2.putExtra("passengerList", (Serializable)passengers);
			AppUtils.startActivity(this, intent2);
		}
	}
	
	/**
	 * 取得座位数较少的航程
	 */
	private TripState.TripType getLimitingTripType() {
		// seatCount is a string. The go leg is limiting only when the return leg has strictly more
		// seats, so a tie picks RETURNTRIP.
		int curMin = Integer.parseInt(orderSession.goTrip.seat.seatCount);
		int lt = Integer.parseInt(orderSession.returnTrip.seat.seatCount);
		return (lt > curMin) ? TripState.TripType.GOTRIP : TripState.TripType.RETURNTRIP;
	}

	private int getMinSeatCount() {
		// Returns the seat count of the limiting leg, which is the smaller of the two counts.
		int minSeatCount = 0;
		switch (getLimitingTripType()) {
			case GOTRIP :
				minSeatCount = Integer.parseInt(orderSession.goTrip.seat.seatCount);
				break;
			case RETURNTRIP :
				minSeatCount = Integer.parseInt(orderSession.returnTrip.seat.seatCount);
				break;
		}
		return minSeatCount;
	}

	private void confirmCancelOrder() {
		// Leaving asks first: only confirm finishes the page, and cancel keeps the order.
		new ConfirmDialog2(RoundTripSubTicketActivity.this).setMessage(getString(R.string.order_yu_ding_cancel_tip), new ConfirmDialog2.ConfirmListener() {
			
			@Override
			public void onCancel() {
			}
			
			@Override
			public void onConfirm() {
				AppUtils.finishActivity(RoundTripSubTicketActivity.this);
			}
		}).show();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key asks for confirmation. super.onKeyDown is not called, and every key returns
		// false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			confirmCancelOrder();
		}
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		// Pressed look for the open bar: pressed colour on down, normal colour on up or cancel.
		// Returning false lets the view handle the event as usual, so its click listener still
		// runs.
		switch(v.getId()){
			case R.id.llOpen : 
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					detailLabel.setTextColor(getResources().getColor(R.color.btn_sort_title_p));
				}
				if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
					detailLabel.setTextColor(getResources().getColor(R.color.btn_sort_title_n));
				}
				break;
		}
		return false;
	}
}
