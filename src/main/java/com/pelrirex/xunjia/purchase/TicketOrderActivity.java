/*
 * Drives the booking screen for one chosen flight and cabin: it shows the flight, fare and fees,
 * and it fetches a realtime policy and the insurance product list. It tracks the passenger list
 * through broadcasts and per-passenger insurance choices, keeps a running total price, and builds
 * a SubAirTicketOrder from the validated contact fields. Most state is shared in fields:
 * selectedPolicy, passengers, airTicketInsurance, insuranceSnapshot and insuranceType. Every price
 * redraw is posted to the handler as refreshMsg, so callers on other threads never touch views
 * directly. Results from the policy page (request 1) and the insurance page (request 3) feed back
 * through onActivityResult. Passenger and insurance edits arrive through the registered receiver.
 */
package com.pelrirex.xunjia.purchase;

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
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.base.dialog.WarnDialog;
import com.pelrirex.xunjia.model.AirNameInfo;
import com.pelrirex.xunjia.model.purchase.AirTicketInfo;
import com.pelrirex.xunjia.model.purchase.AirTicketInsurance;
import com.pelrirex.xunjia.model.purchase.AirTicketPolicy;
import com.pelrirex.xunjia.model.purchase.InsuranceItem;
import com.pelrirex.xunjia.model.purchase.InsurancesType;
import com.pelrirex.xunjia.model.purchase.PassengerInfo;
import com.pelrirex.xunjia.model.purchase.SubAirTicketOrder;
import com.pelrirex.xunjia.util.AlertUtil;
import com.pelrirex.xunjia.util.Analytics;
import com.pelrirex.xunjia.util.AppConfig;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.CacheHelper;
import com.pelrirex.xunjia.util.ConfirmDialog2;
import com.pelrirex.xunjia.util.ImageUtils.HttpCallbacks;
import com.pelrirex.xunjia.util.ImageUtils.HttpRequester;
import com.pelrirex.xunjia.util.MyApplication;
import com.pelrirex.xunjia.util.TitleBar;
import com.pelrirex.xunjia.views.CenterPictureTextView;
import com.pelrirex.xunjia.views.ItemAirticketRelayout;
import com.xinxin.tool.BaseActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 机票详情页
 */
public class TicketOrderActivity extends OrderBaseActivity implements View.OnTouchListener {

    /**
     * 名称
     */
    private TextView fromCityText, toCityText;
    /**
     * 来程信息行
     */
    private TextView dayMsgText, fromTimeText, toTimeText;
    
    /**
     * 机场
     */
    private CenterPictureTextView fromAirportText, toAirportText;
    
    /**
     * 图标
     */
    private ImageView airlineIcon;
    
    /**
     * 机票信息
     */
    private TextView flightInfoText;
    
    /**
     * 名称
     */
    private TextView bunkNameText;
    
    /**
     * 座位数
     */
    private TextView seatCountText;
    
    /**
     * 价格
     */
    private TextView pmPriceText;
    
    /**
     * 价格
     */
    private TextView insurancePriceText,deleteInsuranceText,insuranceMsgText;
    
    /**
     * 机场建设+燃油
     */
    private TextView airportFeeText;
    
    /**
     * 机票政策
     */
    private ItemAirticketRelayout policyItem, passengerItem;
    
    /**
     * 提示信息
     */
    private TextView detailLabel;
    
    /**
     * 联系人信息
     */
    private EditText agentNameEdit, agentTelEdit;
    
    /**
     * popDetailLayout is the fee breakdown panel that slides up and down. openLayout is the bar
     * that toggles it. insuranceLayout holds the insurance price lines and is hidden whenever no
     * passenger has an insurance choice.
     */
    private LinearLayout popDetailLayout, openLayout,insuranceLayout;
    
    /**
     * Tapping this view opens the insurance page with request code 3.
     */
    private View insuranceClickView;
    /**
     * 总价格
     */
    private TextView totalPriceText, totalText;
    
    /**
     * 处理按钮
     */
    private CenterPictureTextView sendButton;

    /**
     * 机票详情
     */
    private AirTicketInfo.Bunk selectedBunk;
    /**
     * 舱位列表的下表
     */
    private int flyPosition;

    /**
     * Stays null until submitOrder passes all its checks. The handler's message 16 calls
     * submitOrder on the stored instance only when it exists.
     */
    private SubAirTicketOrder order;

    private TitleBar titleBar;

    /**
     * The flight taken from ticketInfo.data.list at airMsgPos in readIntentExtras. selectedBunk is
     * taken from this flight's fly_list at flyPosition.
     */
    private AirTicketInfo.AirMsg airMsg;

    private int airMsgPos;

    /**
     * Set from the first entry of the realtime policy response, or from the policy page result.
     * While it is null the price uses a rebate of 0 and submitOrder refuses to build an order.
     */
    private AirTicketPolicy.Policy selectedPolicy;
    
    /**
     * Holds one InsuranceItem per passenger, in passenger order. It is sent to the insurance page
     * and to the order. initData creates it empty, and the insurance broadcast may replace it.
     */
    private AirTicketInsurance airTicketInsurance;
    /**
     * A copy of the insurance state taken after a summary refresh. It is put back when the
     * insurance page returns without saving, unless the list was built locally just before
     * opening.
     */
    private ArrayList<InsuranceItem> insuranceSnapshot;
    /**
     * Insurance cost added to the ticket total. It is reset to 0 at the start of every
     * refreshPrice call.
     */
    private double insuranceTotal;
    /**
     * True when the insurance click or the edit dialog had to build the list from passengers
     * because it was null. On a cancelled insurance page, choices are then cleared instead of
     * restoring the snapshot.
     */
    private boolean insuranceCreatedLocally = false;
    /**
     * Message codes read by the handler: refreshMsg redraws the prices and rebateMsg redraws the
     * policy rebate text.
     */
    private final int refreshMsg = 4, rebateMsg = 5;
    /**
     * Number of passengers from the last non-empty broadcast. It multiplies the per-ticket price
     * in refreshPrice.
     */
    private int passengerCount = 0;
    /**
     * passengers is the current list from the passenger broadcast. previousPassengers keeps the
     * list that was current before the latest broadcast, for hasPassengerChanged.
     */
    private List<PassengerInfo> passengers = null,previousPassengers=null;
    @SuppressWarnings("unused")
    private final int passengerMsg = 1;
    /**
     * False until the first non-empty passenger broadcast has been handled. The insurance re-sync
     * in the receiver is skipped on that first one.
     */
    private boolean passengersLoaded = false;
    /**
     * 保险类型
     */
    private InsurancesType insuranceType;
    /**
     * A no-argument Handler binds to the looper of the thread that creates it, here the main
     * thread during activity construction. The policy parsing thread can therefore post UI updates
     * through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case refreshMsg:
                refreshPrice(selectedPolicy, passengerCount);
                break;
            case rebateMsg:
                // Shows the policy's policy_rebate field followed by "%", for example "... 3.5%".
                // Nothing is shown while no policy is selected.
                if (selectedPolicy != null)
                    policyItem.setTextRight(new StringBuilder().append(getString(R.string.checked_rebeat))
                            .append(selectedPolicy.policy_rebate).append("%").toString());
                break;
            // Message 16 sends the order built by submitOrder. It is ignored while no order has
            // been built.
            case 16:
                if (order != null)
                    order.submitOrder();
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is inflated before super.onCreate runs, so the views already exist during the
        // base class's onCreate.
        setContentView(R.layout.activity_ticket_order);
        super.onCreate(savedInstanceState);
        AppUtils.logDebug("TicketOrderActivity", "onCreate.");
        // receiver is set at its declaration, so it is registered here. onDestroy unregisters it.
        registerBroadcasts();
    }

    /**
     * 刷新价格
     * @param policy 机票政策
     * @param passengerCount 乘机人数
     */
    private void refreshPrice(AirTicketPolicy.Policy policy, int passengerCount) {
    	// Reset first so insurance cost is not added again on each redraw. It stays 0 when no
    	// insurance list exists.
    	insuranceTotal = 0;
        // textBuilder is reused by several methods, so it is cleared before each use.
        textBuilder.delete(0, textBuilder.length());
        textBuilder.append("<font color=\"#FFFFFF\" >[");
        textBuilder.append(getString(R.string.danjia));
        textBuilder.append("(</font>");
        textBuilder.append("<font color=\"#FFa849\" >");
        textBuilder.append(selectedBunk.fare);
        textBuilder.append("</font>");
        textBuilder.append("<font color=\"#FFFFFF\" >) + ");
        textBuilder.append(getString(R.string.ranyou));
        textBuilder.append("(</font>");
        textBuilder.append("<font color=\"#FFa849\" >");
        // Airport build fee plus fuel, added once per ticket. Example: 50 + 0 gives 50.0.
        double airOil = airMsg.p_airport_build + airMsg.p_fuel;
        textBuilder.append(airOil);
        textBuilder.append("</font>");
        textBuilder.append("<font color=\"#FFFFFF\" >) - ");
        textBuilder.append(getString(R.string.itme_policy_3));
        textBuilder.append("(</font>");
        textBuilder.append("<font color=\"#FFa849\" >");
        // With no policy the rebate is shown as 0.
        if (policy == null) {
            textBuilder.append(0);
        } else {
            textBuilder.append(policy.p_rebate);
        }
        textBuilder.append("</font>");
        textBuilder.append("<font color=\"#FFFFFF\" >)]x");
        textBuilder.append(getString(R.string.order_book_num));
        textBuilder.append("(");
        textBuilder.append(passengerCount);
        textBuilder.append(")");
        textBuilder.append("</font>");
        // Renders "[fare(800) + fees(50.0) - rebate(20.0)] x count(2)" style text. Example: (800 +
        // 50 - 20) x 2 passengers gives 1660.0 as the ticket part of the total.
        totalPriceText.setText(Html.fromHtml(textBuilder.toString().trim()));
        
        //机票保险
        textBuilder.delete(0, textBuilder.length());
        textBuilder.append("<font color=\"#FFa849\" > ￥");
        // The insurance breakdown is only rebuilt when an insurance list with items exists.
        // Otherwise insurancePriceText keeps its previous text and insuranceTotal stays 0.
        if (airTicketInsurance != null &&
        		airTicketInsurance.getList() != null && 
        		airTicketInsurance.getList().size() > 0) {
        	StringBuffer buffer = new StringBuffer();
        	ArrayList<InsuranceItem> copy = new ArrayList<InsuranceItem>();
        	int yes = 0,no = 0;
        	// Counts the selected items across all passengers. yes counts matches with the first
        	// product code in insuranceType and no counts matches with the second; other products
        	// are not counted.
        	for (int i = 0; i < passengers.size(); i++) {
        		PassengerInfo passenger = passengers.get(i);
        		if (passenger.getInsrInsuranceItem().getData() != null) {
        			for (InsurancesType.TypeItem item : passenger.getInsrInsuranceItem().getData()) {
						if (insuranceType.getData().get(0).getProduct_code().equals(item.getProduct_code())) {
							if(item.isChoice()){
								yes++;
							}
						} else if (insuranceType.getData().get(1).getProduct_code().equals(
								item.getProduct_code())) {
							if (item.isChoice()) 
								no++;
						}
					}
        		}
				// Every passenger's item is collected, even without data, so the list keeps
				// passenger order and length.
				copy.add(passenger.getInsrInsuranceItem());
			}
        	// The insurance list is replaced with the passengers' own items, so it mirrors the
        	// current passengers.
        	airTicketInsurance.setList(copy);
			if (yes > 0) {
				// Price strings are parsed as doubles. Example: a price of "20" with yes = 3 gives
				// 60.0.
				insuranceTotal = Double.valueOf(insuranceType.getData().get(0).getPrice())*yes;
				buffer.append("<font color=\"#FFFFFF\" >").append(insuranceType.getData().get(0).getShow_name())
				.append("(</font>")
				.append("<font color=\"#FFa849\" >").append("￥").append(insuranceType.getData().get(0).getPrice()).append("</font>")
				.append("<font color=\"#FFFFFF\" >").append(") x ").append(getString(R.string.order_book_piece_num)).append("(</font>")
				.append("<font color=\"#FFa849\" >").append(yes).append("</font>")
				.append("<font color=\"#FFFFFF\" >").append(")=").append("</font>")
				.append("<font color=\"#FFa849\" >").append("￥").append(AppUtils.formatPrice(Double.valueOf(insuranceType.getData().get(0).getPrice())*yes)).append("</font>");
			}
			if (no > 0 ) {
				// Adds the second product's cost to the first. Example: 60.0 + 30 x 2 gives 120.0.
				insuranceTotal += Double.valueOf(insuranceType.getData().get(1).getPrice())*no;
				if (yes > 0) {
					// The line break is only needed when both product lines are shown.
					buffer.append("<br>");
				}
				buffer.append("<font color=\"#FFFFFF\" >").append(insuranceType.getData().get(1).getShow_name())
				.append("(</font>")
				.append("<font color=\"#FFa849\" >").append("￥").append(insuranceType.getData().get(1).getPrice()).append("</font>")
				.append("<font color=\"#FFFFFF\" >").append(") x ").append(getString(R.string.order_book_piece_num)).append("(</font>")
				.append("<font color=\"#FFa849\" >").append(no).append("</font>")
				.append("<font color=\"#FFFFFF\" >").append(")=").append("</font>")
				.append("<font color=\"#FFa849\" >").append("￥").append(AppUtils.formatPrice(Double.valueOf(insuranceType.getData().get(1).getPrice())*no)).append("</font>");
			}
            insurancePriceText.setText(Html.fromHtml(buffer.toString()));
        }
        // The same formula as the displayed text above, computed as a number.
        double totalPrice = 0;
        if (policy == null) {
            totalPrice = (selectedBunk.fare + airMsg.p_airport_build + airMsg.p_fuel + 0) * passengerCount;
        } else {
            totalPrice = (selectedBunk.fare + airMsg.p_airport_build + airMsg.p_fuel - policy.p_rebate) * passengerCount;
        }
        // Completes the "￥" prefix started before the insurance block. Example: 1660.0 + 120.0
        // shows as ￥1780.0, because a Java double always prints with a decimal part.
        textBuilder.append(totalPrice + insuranceTotal);
        textBuilder.append("</font>");
        totalText.setText(Html.fromHtml(textBuilder.toString().trim()));
    }

    /**
     * 升起明细是否关闭
     */
    private boolean popDetailClosed = true;

    /**
     * 展示升起明细
     */
    @SuppressWarnings("deprecation")
    @TargetApi(11)
    private void showPopDetail() {
        // The panel starts offset downward by its current height and slides to its laid-out
        // position in 100 ms. setFillAfter keeps it at the end position.
        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation up = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, popDetailLayout.getHeight(), Animation.ABSOLUTE, 0);
        up.setDuration(100);
        up.setFillAfter(true);
        animationSet.addAnimation(up);
        popDetailLayout.startAnimation(animationSet);
        // Made visible right after the animation starts, so the slide is drawn on the now-visible
        // panel.
        popDetailLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏升起明细
     */
    private void hidePopDetail() {
        // Mirror of showPopDetail: the panel slides from its position down by its own height in
        // 100 ms.
        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation down = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, popDetailLayout.getHeight());
        down.setDuration(100);
        down.setFillAfter(true);
        animationSet.addAnimation(down);
        popDetailLayout.startAnimation(animationSet);
        // Set to GONE immediately after the animation starts.
        popDetailLayout.setVisibility(View.GONE);
    }

    @Override
    public void initListeners() {
        // The touch listener only recolors the label. It returns false, so the click listener
        // below still fires.
        openLayout.setOnTouchListener(this);
        openLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag flips before the animation, so each tap alternates between show and
                // hide.
                if (popDetailClosed) {
                    popDetailClosed = false;
                    showPopDetail();
                } else {
                    popDetailClosed = true;
                    hidePopDetail();
                }
            }
        });
        // 返回
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The back arrow asks for confirmation before leaving, the same as the hardware
            	// back key.
            	confirmCancel();
            }
        });
        // 处理
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.logDebug("TicketOrderActivity", "the button of sub is clicked.");
                Analytics.onEvent(TicketOrderActivity.this, "XPurchase", "机票详情页“提交订单”按钮");

                // submitOrder validates the inputs and builds the order, showing an alert on the
                // first missing input.
                submitOrder();
            }
        });

        // 政策
        policyItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppUtils.logDebug("TicketOrderActivity", "the button of policy is clicked.");
                // The policy page is only opened when a departure airport is stored in the
                // application. It receives the same query fields as getRequestParams plus the
                // current policy.
                AirNameInfo airNameOfF = ((MyApplication) getApplication()).getDepartAirName();
                if(airNameOfF != null){
                    Intent intent = new Intent(TicketOrderActivity.this, TicketPolicyActivity.class);
                    intent.putExtra("from_code", airNameOfF.code);
                    intent.putExtra("to_code", ((MyApplication) getApplication()).getArriveAirName().code);
                    intent.putExtra("aircode", airMsg.air);
                    intent.putExtra("airno", airMsg.flyNum);
                    intent.putExtra("bunk", selectedBunk.bunk);
                    // airtime is "startDate startTime" joined by one space, the same format used
                    // in getRequestParams.
                    textBuilder.delete(0, textBuilder.length());
                    textBuilder.append(ticketInfo.data.startDate);
                    textBuilder.append(" ");
                    textBuilder.append(airMsg.startTime);
                    intent.putExtra("airtime", textBuilder.toString());
                    intent.putExtra("fare", new StringBuilder().append(selectedBunk.fare).toString());
                    intent.putExtra("checkPolicy",selectedPolicy);
                    // Request code 1; onActivityResult reads "checkPolicy" from the returned data.
                    AppUtils.startActivityForResult(TicketOrderActivity.this, intent , 1);
                }
            }
        });
        
        //乘机人
        passengerItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.logDebug("TicketOrderActivity", "the button of passgener is clicked.");
				// With no passengers the add page opens; otherwise the list page gets the current
				// list. Both report back through the ACTION_WRITE_PASSENGERS broadcast, not an
				// activity result.
				if (passengers == null || passengers.size() == 0) {
					Intent add = new Intent(TicketOrderActivity.this,AddPassgenerActivity.class);
					AppUtils.startActivity(TicketOrderActivity.this, add);
				} else {
					Intent pass = new Intent(TicketOrderActivity.this,TicketPassgenerActivity.class);
					pass.putExtra("passengerList", (Serializable) passengers);
					AppUtils.startActivity(TicketOrderActivity.this, pass);
				}
			}
		});

        insuranceClickView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The insurance page needs passengers, so an alert is shown instead.
				if (passengers == null || passengers.size() == 0) {
					AlertUtil.showAlert(TicketOrderActivity.this, getString(R.string.error_passenger_msg_is_null), (LinearLayout) findViewById(R.id.llAlert));
				} else {
					// On the first open the list is built from the passengers, and the flag
					// records that the list was created here.
					if (airTicketInsurance.getList() == null) {
						insuranceCreatedLocally = true;
						ArrayList<InsuranceItem> copy = new ArrayList<InsuranceItem>();
						for (PassengerInfo passenger : passengers) {
							if (passenger.getInsrInsuranceItem().getData() == null && insuranceType != null && insuranceType.getData() != null) {
								try {
									// Each passenger without data gets the data list from a clone
									// of insuranceType. Unlike submitInsurance, no product is
									// pre-selected here.
									passenger.getInsrInsuranceItem().setData(insuranceType.clone().getData());
								} catch (CloneNotSupportedException e) {
									e.printStackTrace();
								}
							}
							// The passenger's name and identity are copied into their insurance
							// item before it is passed on.
							passenger.getInsrInsuranceItem().setPassenger(passenger.name);
							passenger.getInsrInsuranceItem().setIdentityType(passenger.identityType);
							passenger.getInsrInsuranceItem().setIdentityNo(passenger.identityNo);
							copy.add(passenger.getInsrInsuranceItem());
						}
						airTicketInsurance.setList(copy);
					}else{
						// An existing list means onActivityResult restores the snapshot if the
						// page is cancelled.
						insuranceCreatedLocally = false;
					}
					Intent insuranceActivity = new Intent(
							TicketOrderActivity.this,
							TicketInsureanceActivity.class);
					insuranceActivity.putExtra("airTicketInsurance",
							airTicketInsurance);
					insuranceActivity.putExtra("isOneWay", true);
					// Request code 3; onActivityResult handles the saveClick result.
					AppUtils.startActivityForResult(TicketOrderActivity.this, insuranceActivity, 3);
				}
			}
		});
        
        deleteInsuranceText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View view) {
				// Nothing changes unless the user confirms the dialog.
				ConfirmDialog2 dialog = new ConfirmDialog2(TicketOrderActivity.this);
				dialog.setMessage(getString(R.string.order_insurance_del_note), new ConfirmDialog2.ConfirmListener() {
					
					@Override
					public void onCancel() {
					}
					
					@Override
					public void onConfirm() {
						// view is the delete link itself, so it hides once insurance is removed.
						view.setVisibility(View.GONE);
						insuranceMsgText.setText(getString(R.string.passenger_insurance_right));
						if(insuranceLayout.getVisibility()==View.VISIBLE){
							insuranceLayout.setVisibility(View.GONE);
						}
						// Clears every insurance choice and posts a price refresh.
						registerCloseReceiver();
					}
				}).show();
				
			}
		});
    }

    /**
	 * 关闭保险开关
	 */
	void registerCloseReceiver() {
		// A null passenger list is treated as empty. Each type item of each passenger is
		// unchecked.
		for (PassengerInfo passengerInfo : passengers == null ? new ArrayList<PassengerInfo>() : passengers) {
			if (passengerInfo.getInsrInsuranceItem().getData() != null) {
				for (InsurancesType.TypeItem typeItem : passengerInfo.getInsrInsuranceItem()
						.getData()) {
					typeItem.setChoice(false);
				}
			}
		}
		// The snapshot is cleared too, so a later cancelled insurance page cannot bring back the
		// removed choices.
		if (insuranceSnapshot != null) {
			for (InsuranceItem insuranceItem : insuranceSnapshot) {
				if (insuranceItem.getData() != null) {
					for (InsurancesType.TypeItem item : insuranceItem.getData()) {
						item.setChoice(false);
					}
				}
			}
		}
		// The redraw is posted rather than called, so it runs on the main thread after the current
		// work.
		handler.sendEmptyMessage(refreshMsg);
	}

	/**
	 * 设置保险默认第一种
	 */
	void submitInsurance() {
		// Without passengers the insurance list is left untouched.
		if (passengers == null || passengers.size() <= 0) {
			return;
		}
		ArrayList<InsuranceItem> copy = new ArrayList<InsuranceItem>();
		for (PassengerInfo passenger : passengers) {
			// Only passengers without data get a fresh product list with the first product chosen.
			// Passengers who already have data keep their current choices.
			if (passenger.getInsrInsuranceItem().getData() == null
					&& insuranceType != null
					&& insuranceType.getData() != null) {
				try {
					passenger.getInsrInsuranceItem().setData(
							insuranceType.clone().getData());
					passenger.getInsrInsuranceItem().getData().get(0)
							.setChoice(true);
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
			}
			copy.add(passenger.getInsrInsuranceItem());
		}
		// Replaces the list with the passengers' items in passenger order. Example: 3 passengers
		// give a list of 3 items.
		airTicketInsurance.setList(copy);
	}
    
    /**
     * 请求保险列表
     */
    void requestInsuranceTypes() {
    	// Uses its own requester rather than the shared httpRequester field used for the policy
    	// request.
    	HttpRequester httpRequester = new HttpRequester(this);
        httpRequester.setAlertLayout((LinearLayout) findViewById(R.id.llAlert));
    	httpRequester.sendRequest("http://b2b.agency.example/api/jipiao_app/insurances?d=android&ver=3.6&sign=",
                new HashMap<String, String>(), new HttpCallbacks.HttpCallback2() {
                    @Override
                    public void responseSuccessed(String result) {
                    	AppUtils.logInfo("TicketOrderActivity", result);
                    	// The parsed product list is kept for all insurance counting and cached
                    	// under the key "ticket_insurance_type". The error callbacks do nothing,
                    	// so insuranceType keeps its earlier value.
                    	insuranceType = (InsurancesType) AppUtils.parseJson(result,
								InsurancesType.class);
						CacheHelper.saveObject(MyApplication.getInstance(),
								insuranceType, "ticket_insurance_type");
                    }

					@Override
					public void serviceError(int errorCode) {
					}

					@Override
					public void responseError(int errorCode) {
					}

					@Override
					public void resolveDataError(Exception e) {
					}

					@Override
					public void noNetWorkError() {
					}
				}, true, false);
	}
    
    /**
     * 提交订单
     */
    protected void submitOrder() {
        // The checks run in order and stop at the first failure: policy, passengers, then the
        // agent name and phone. Each failure shows its alert in llAlert.
        if (selectedPolicy == null) {
            // 提示政策为空
            AlertUtil.showAlert(this, getString(R.string.error_policy_empty),
                    (LinearLayout) findViewById(R.id.llAlert));
            return;
        }
        if (passengers == null || passengers.isEmpty()) {
            AlertUtil.showAlert(this, getString(R.string.error_passenger_empty),
                    (LinearLayout) findViewById(R.id.llAlert));
            return;
        }
        // A further guard that returns without an alert when the flight, bunk, policy or
        // passengers are missing.
        if (airMsg == null || selectedBunk == null || selectedPolicy == null || passengers == null) {
            return;
        }
        PassengerInfo agent = new PassengerInfo();
        // The name is trimmed, so input made only of spaces counts as empty.
        String agentName = agentNameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(agentName)) {
            // 提示业务人姓名为空
            AlertUtil.showAlert(this, getString(R.string.error_agent_name), (LinearLayout) findViewById(R.id.llAlert));
            return;
        }
        agent.name = agentName;
        String agentTel = agentTelEdit.getText().toString().trim();
        if (TextUtils.isEmpty(agentTel)) {
            // 提示业务人电话为空
            AlertUtil.showAlert(this, getString(R.string.error_agent_tel), (LinearLayout) findViewById(R.id.llAlert));
            return;
        }
        agent.mobile = agentTel;
        
        // Building the order is the last step. It gets the handler, and message 16 on that handler
        // calls submitOrder on this instance.
        order = new SubAirTicketOrder(this, airMsg, selectedBunk, selectedPolicy, passengers,
        		airTicketInsurance, agent, handler);
    }
    
    
	@Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppUtils.logDebug("TicketOrderActivity", "enter onactivityResult,requestCode=" + requestCode);
        // A result without data is ignored, so the state from before the page opened stays as it
        // was.
        if (data == null)
            return;
        switch (requestCode) {
        case 1:
            // The chosen policy replaces the current one, and both the price and the rebate text
            // are redrawn.
            selectedPolicy = (AirTicketPolicy.Policy)data.getSerializableExtra("checkPolicy");
            handler.sendEmptyMessage(refreshMsg);

            handler.sendEmptyMessage(rebateMsg);

            break;
        case 3:
            // saveClick false means the insurance page closed without saving, so the earlier
            // choices are brought back.
            boolean saveClick = data.getBooleanExtra("saveClick", false);
            if (!saveClick) {
            	//还原数据
            	if(airTicketInsurance != null && airTicketInsurance.getList() != null){
            		// If the list existed before opening, the snapshot becomes the list again. It
            		// is relinked to passengers by index only when the sizes match.
            		if(!insuranceCreatedLocally){
                		airTicketInsurance.setList(insuranceSnapshot);
                		if (insuranceSnapshot != null && insuranceSnapshot.size() == passengers.size()) {
                			for (int i = 0; i < passengers.size(); i++) {
                				InsuranceItem insurance = insuranceSnapshot.get(i);
                				passengers.get(i).setInsrInsuranceItem(insurance);
                			}
                		}
                	}else{
                		// A list built just before opening is kept, but every choice in it is
                		// unchecked.
                		for (InsuranceItem item : airTicketInsurance.getList()) {
                			for (InsurancesType.TypeItem type : item.getData()) {
								type.setChoice(false);
							}
						}
                	}
            	}
            	AppUtils.printLog("...............saveClick.......>"+saveClick+";"+insuranceCreatedLocally);
            }
            // Redraws the insurance summary without taking a new snapshot.
            refreshInsuranceSummary(false);
            handler.sendEmptyMessage(refreshMsg);
            break;
        }
    }

    @Override
    public void initData() {
    	// The insurance containers are created before anything below or any broadcast reads them.
    	airTicketInsurance = new AirTicketInsurance();
    	insuranceSnapshot = new ArrayList<InsuranceItem>();
        titleBar = createTitleBar(this, new TitleBar.TitleBarListener() {
            @Override
            public void onRightClick() {
                // The title bar's right image opens a note page, filled through four extras from
                // string resources.
                Intent express = new Intent(TicketOrderActivity.this, ShelvesNoteActivity.class);
                express.putExtra("com.pelrirex.xunjia.KEY_NOTE_TYPE", ShelvesNoteActivity.NoteType.SPECIALREMIND);
                express.putExtra("com.pelrirex.xunjia.KEY_NOTE_CONTENT", getString(R.string.airticket_order_content));
                express.putExtra("com.pelrirex.xunjia.KEY_NOTE_TOP_TITLE", getString(R.string.airticket_order_title));
                express.putExtra("com.pelrirex.xunjia.KEY_NOTE_TITLE", getString(R.string.tip_title));
                AppUtils.startActivity(TicketOrderActivity.this, express);
            }
        });
        titleBar.setTitle(getResources().getString(R.string.jp_msg_title));

        titleBar.setRightImage(R.drawable.send_rules);

        // These fill methods read airMsg, selectedBunk and ticketInfo, so readIntentExtras must
        // have set them already.
        fillFlightInfo();//填充来程航班信息
        prepareAppState();//设置全局变量信息
        fillSeatAndPrice();//填充舱位信息
        fillContactInfo();//填充联系人信息

        // The first price draw is posted, so it runs after initData finishes. It uses a null
        // policy, which means a rebate of 0.
        handler.sendEmptyMessage(refreshMsg);//刷新价格信息
        // Both requests are asynchronous. A policy that arrives later triggers another refresh.
        requestRealtimePolicy();
        requestInsuranceTypes();
    }

    /**
     * 同步系统状态
     */
    private void prepareAppState() {
        // The tab index takes the bunk's seat count when it is numeric. Example: "5" gives 5,
        // while a non-numeric value such as "A" falls back to 9.
        try {
            ((MyApplication) getApplication()).setTabIndex(Integer.parseInt(selectedBunk.seatCount));
        } catch (NumberFormatException exc) {
            AppUtils.logInfo("TicketOrderActivity", "the seat count is " + exc);
            ((MyApplication) getApplication()).setTabIndex(9);
        }
        ((MyApplication) getApplication()).setPageSize(1);
    }
    
    /**
     * 刷新政策信息
     */
    private void requestRealtimePolicy() {
        // Stored in the shared httpRequester field so the callbacks below can dismiss its
        // progress. Cancelling the progress closes this activity.
        httpRequester = createHttpRequester("");
        httpRequester.setAlertLayout((LinearLayout) findViewById(R.id.llAlert));
        httpRequester.setCancelListener(new HttpRequester.CancelListener() {
            @Override
            public void onCancel() {
                httpRequester.dismissProgress();
                AppUtils.finishActivity(TicketOrderActivity.this);
            }
        });
        httpRequester.sendRequest("http://b2b.agency.example/api/app/realtime_policy_query?d=android&ver=3.6&sign=",
                getRequestParams(BaseActivity.RequestType.GetType), new HttpCallbacks.HttpCallback2() {

                    @Override
                    public void responseSuccessed(String result) {
                        AppUtils.logDebug("TicketOrderActivity", "responseSuccessed->" + result);
                        // Parsing runs on a new thread and the progress is dismissed right away,
                        // before parsing finishes.
                        parseResponse(result);
                        httpRequester.dismissProgress();
                    }

                    private void parseResponse(final String response) {
                        // 通过一个线程来分析响应的内容
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    // 获取AirTicketPolicy对象的引用
                                    AirTicketPolicy airTicketPolicy = (AirTicketPolicy) AppUtils.parseJson(response,
                                            AirTicketPolicy.class);
                                    // The first policy in the response becomes the selected one.
                                    // The views are then updated through the handler, because this
                                    // runs off the main thread.
                                    selectedPolicy = airTicketPolicy.data.get(0);

                                    handler.sendEmptyMessage(refreshMsg);
                                    handler.sendEmptyMessage(rebateMsg);

                                } catch (Exception e) {
                                }
                            }// run
                        }).start();// Thread
                    }// parseResponse

                    @Override
                    public void responseError(int errorCode) {
                        AppUtils.logDebug("TicketOrderActivity", "responseError");
                        httpRequester.dismissProgress();
                    }

                    @Override
                    public void resolveDataError(Exception e) {
                        AppUtils.logDebug("TicketOrderActivity", "resolveDataError");
                        httpRequester.dismissProgress();
                    }

                    @Override
                    public void serviceError(int errorCode) {
                        AppUtils.logDebug("TicketOrderActivity", "serviceError");
                        httpRequester.dismissProgress();
                    }

                    @Override
                    public void noNetWorkError() {
                        AppUtils.logDebug("TicketOrderActivity", "noNetWorkError");
                        httpRequester.dismissProgress();
                    }

                }, true, false);
    }

    /**
     * Only GetType fills the map; any other request type gets an empty map. The fields match the
     * extras sent to the policy page.
     */
    @Override
    public Map<String, String> getRequestParams(BaseActivity.RequestType requestType) {
        Map<String, String> map = new HashMap<String, String>(7);
        if (BaseActivity.RequestType.GetType == requestType) {
            map.put("from_code", ((MyApplication) getApplication()).getDepartAirName().code);
            map.put("to_code", ((MyApplication) getApplication()).getArriveAirName().code);
            map.put("aircode", airMsg.air);
            map.put("airno", airMsg.flyNum);
            map.put("bunk", selectedBunk.bunk);
            // airtime is built as "startDate startTime" in the shared textBuilder.
            textBuilder.delete(0, textBuilder.length());
            textBuilder.append(ticketInfo.data.startDate);
            textBuilder.append(" ");
            textBuilder.append(airMsg.startTime);
            map.put("airtime", textBuilder.toString());
            map.put("fare", new StringBuilder().append(selectedBunk.fare).toString());
        }
        return map;
    }

    /**
     * 填充联系人信息
     */
    private void fillContactInfo() {
        // The contact fields are prefilled from the logged-in user. Missing values only log a
        // message and leave the field for the user to fill in.
        if (AppConfig.userInfo != null) {
            if (!TextUtils.isEmpty(AppConfig.userInfo.contact_name)) {
                agentNameEdit.setText(AppConfig.userInfo.contact_name);
            } else {
                AppUtils.logDebug("TicketOrderActivity", "the name of yewu is empty.");
            }

            if (!TextUtils.isEmpty(AppConfig.userInfo.cellphone)) {
                agentTelEdit.setText(AppConfig.userInfo.cellphone);
            } else {
                AppUtils.logDebug("TicketOrderActivity", "the tel of yewu is empty.");
            }
        } else {
            AppUtils.logDebug("TicketOrderActivity", "userinfo is null.");
        }
    }

    public void loadAirlineIcon(ImageView ivIcon, String airLineUrl) {
        AppUtils.logDebug("TicketOrderActivity", "setListIconWithPre url= " + airLineUrl);
        // 图片预处理
        AQuery aq = new AQuery(this);
        // A cached copy of the default supplier logo, passed to the callback below.
        Bitmap preset = aq.getCachedImage(R.drawable.smaill_supplier_logo);
        BitmapAjaxCallback cb = new BitmapAjaxCallback() {
            @Override
            protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                // The callback sets whatever bitmap it receives on the view it is given.
                iv.setImageBitmap(bm);
            }
        };
        cb.a(preset);
        cb.e(-2);

        aq.a(R.id.ivIcon).image(airLineUrl, true, true, 0, R.drawable.smaill_supplier_logo, cb);
    }


    private void fillFlightInfo() {
        // The date text comes from formatDateWithWeek applied to the trip's start date.
        dayMsgText.setText( formatDateWithWeek(ticketInfo.data.startDate));

        fromCityText.setText(ticketInfo.data.fromCityName);

        toCityText.setText(ticketInfo.data.toCityName);

        fromTimeText.setText(airMsg.startTime);

        toTimeText.setText(airMsg.endTime);

        fromAirportText.setText(airMsg.fromAir);

        toAirportText.setText(airMsg.toAir);
        
        // The airline icon is only loaded when a logo URL exists; otherwise the layout's image
        // stays.
        if (!TextUtils.isEmpty(airMsg.airName_logo)) {
            loadAirlineIcon(airlineIcon, airMsg.airName_logo);
        }
        // Airline name, code, flight number, "|", aircraft type and the pause field are joined
        // with no other separators.
        textBuilder.delete(0, textBuilder.length());
        textBuilder.append(airMsg.airName);
        textBuilder.append(airMsg.air);
        textBuilder.append(airMsg.flyNum);
        textBuilder.append("|");
        textBuilder.append(airMsg.flyType);
        textBuilder.append(airMsg.pause);
        flightInfoText.setText(textBuilder.toString());

    }

    private void fillSeatAndPrice() {
        // The bunk label is the seat name above "[bunk]" on a second line.
        textBuilder.delete(0, textBuilder.length());
        textBuilder.append(selectedBunk.seatName);
        textBuilder.append("\n");
        textBuilder.append("[");
        textBuilder.append(selectedBunk.bunk);
        textBuilder.append("]");
        bunkNameText.setText(textBuilder.toString());

        String seatNum = selectedBunk.seatCount;
        // A numeric seat count is shown after a prefix string. Any parse failure shows a fixed
        // string resource instead.
        try {
            seatCountText.setText(new StringBuilder().append(getString(R.string.zuowei_t))
                    .append(Integer.valueOf(seatNum)).toString());
        } catch (Exception exc) {
            AppUtils.logInfo("TicketOrderActivity", "the button of mTVZWNum is " + exc);
            seatCountText.setText(getString(R.string.zuowei_num_9));
        }

        textBuilder.delete(0, textBuilder.length());
        // Gray label with a dark value, rendered through Html.fromHtml.
        textBuilder.append("<font color=\"#999999\" ");
        textBuilder.append(">");
        textBuilder.append(getString(R.string.pm_price));
        textBuilder.append("</font>");
        textBuilder.append("<font color=\"#4d4d4d\" ");
        textBuilder.append(">");
        textBuilder.append("￥");
        textBuilder.append(selectedBunk.fare);
        textBuilder.append("</font>");
        AppUtils.logDebug("TicketOrderActivity", textBuilder.toString());
        pmPriceText.setText(Html.fromHtml(textBuilder.toString()));

        // Shown as "build+fuel=sum", for example 50.0+0.0=50.0.
        double airOil = airMsg.p_airport_build + airMsg.p_fuel;
        textBuilder.delete(0, textBuilder.length());
        textBuilder.append("<font color=\"#999999\" ");
        textBuilder.append(">");
        textBuilder.append(getString(R.string.airport_build_fuel));
        textBuilder.append("</font>");
        textBuilder.append("<font color=\"#4d4d4d\" ");
        textBuilder.append(">");
        textBuilder.append(airMsg.p_airport_build);
        textBuilder.append("+");
        textBuilder.append(airMsg.p_fuel);
        textBuilder.append("=");
        textBuilder.append(airOil);
        textBuilder.append("</font>");
        airportFeeText.setText(Html.fromHtml(textBuilder.toString()));

    }

    @Override
    public void bindViews() {
        // Touching the main container hides the soft keyboard.
        AppUtils.hideKeyboardOnTouch(findViewById(R.id.ato_main), this);
        
        insurancePriceText = (TextView)findViewById(R.id.tv_insurance_price);
        insuranceLayout = (LinearLayout)findViewById(R.id.llyt_insurance);
        
        // Views with these ids are hidden here and never shown again in this class.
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
        flightInfoText = (TextView) findViewById(R.id.tvAirlines);
        
        findViewById(R.id.vGrap_t).setVisibility(View.GONE);
        findViewById(R.id.ivJt).setVisibility(View.GONE);
        
        bunkNameText = (TextView) findViewById(R.id.tvBunkName);
        seatCountText = (TextView) findViewById(R.id.tvZWNum);
        pmPriceText = (TextView) findViewById(R.id.tvPmPrice);
        airportFeeText = (TextView) findViewById(R.id.tvAirport);
        policyItem = (ItemAirticketRelayout) findViewById(R.id.iarPolicy);
        passengerItem = (ItemAirticketRelayout) findViewById(R.id.iarPassenger);
        popDetailLayout = (LinearLayout) findViewById(R.id.llPopDetail);
        openLayout = (LinearLayout) findViewById(R.id.llOpen);
        insuranceClickView = (View) findViewById(R.id.rtly_insurance);
        deleteInsuranceText = (TextView) findViewById(R.id.tv_del_insurance);
        insuranceMsgText = (TextView) findViewById(R.id.tv_insurance_msg);
        detailLabel = (TextView) findViewById(R.id.tvDetailLabel);
        agentNameEdit = (EditText) findViewById(R.id.etAgentName);
        agentTelEdit = (EditText) findViewById(R.id.etAgentTel);
        totalPriceText = (TextView) findViewById(R.id.tvTotalPrice);
        totalText = (TextView) findViewById(R.id.tvTotal);
        sendButton = (CenterPictureTextView) findViewById(R.id.cptxSend);
    }

    @Override
    public void readIntentExtras() {
        // The ticket data comes from the application object. Both positions default to 0 when the
        // extras are missing.
        ticketInfo = ((MyApplication) getApplication()).getAirTicketInfo();
        airMsgPos = getIntent().getIntExtra("mAirMsgPos", 0);
        flyPosition = getIntent().getIntExtra("fly_position", 0);
        // When no ticket info exists, airMsg and selectedBunk stay null.
        if(ticketInfo != null){
            airMsg = ticketInfo.data.list.get(airMsgPos);
            selectedBunk = airMsg.fly_list.get(flyPosition);
        }
    }
    
    /**
	 * 注册广播
	 */
	private void registerBroadcasts() {
		// One receiver listens for both the passenger list and the insurance update actions.
		if (receiver != null) {
			IntentFilter filter = new IntentFilter("ACTION_WRITE_PASSENGERS");
			filter.addAction("ACTION_WRITE_PASSENGERS_INSUREANCE");
			registerReceiver(receiver, filter);
		}
	}
    
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        
        @SuppressWarnings("unchecked")
        @Override
        public void onReceive(Context context, Intent intent) {
        	AppUtils.logDebug("TicketOrderActivity", "接收到广播");
        	// The passenger action is matched case-sensitively, while the insurance action is
        	// compared ignoring case.
        	String action = intent.getAction();
			if ("ACTION_WRITE_PASSENGERS".equals(action) ) {
				if( passengers != null ){
					// The old list is kept so hasPassengerChanged can compare it with the new one.
					previousPassengers = passengers;
				}
				passengers = (List<PassengerInfo>) intent.getSerializableExtra("passengerList");
				int operateType = intent.getIntExtra("operateType", 0);
				AppUtils.printLog("....................BroadcastReceiver..............>"+operateType);
				if (passengers != null && passengers.size() > 0) {

					// Insurance is only re-synced after the first load and when an insurance list
					// already has items. The operateType values listed below pick what happens;
					// any other value only updates the counts.
					if (passengersLoaded && 
							airTicketInsurance.getList() != null
							&& airTicketInsurance.getList().size() > 0) {
						switch (operateType) {
						case 1:
							// Type 1: new passengers get the first product by default, the summary
							// is rebuilt and snapshotted, and the edit prompt appears when
							// passengers were added or replaced.
							submitInsurance();
							updateInsuranceSummary(true);
							if (hasPassengerChanged()) {
								showInsuranceEditDialog();
							}
							break;
						case 2:
							// Type 2: the same as type 1, but the prompt only appears while the
							// delete link is visible, that is while some insurance is chosen.
							submitInsurance();
							updateInsuranceSummary(true);
							if (hasPassengerChanged()
									&& deleteInsuranceText.getVisibility() == View.VISIBLE) {
								showInsuranceEditDialog();
							}
							break;
						case 5:
							// Type 5: defaults are filled in, then every choice is cleared before
							// the summary is rebuilt.
							submitInsurance();
							registerCloseReceiver();
							updateInsuranceSummary(true);
							break;
						case 6:
							// Type 6: defaults are filled in and the prompt may appear, but the
							// summary text is not rebuilt here.
							submitInsurance();
							if (hasPassengerChanged()) {
								showInsuranceEditDialog();
							}
							break;
						}
					}
					
					passengersLoaded = true;
					
					// The count drives the "N passengers" label and the price multiplier.
					passengerCount = passengers.size();
					if(passengerCount != 0){
						passengerItem.setTextRight(String.format(
								getString(R.string.passenger_right_1),
								passengerCount));
					}else{
						registerCloseReceiver();
						passengerItem.setTextRight(getString(R.string.passenger_right));
						insuranceMsgText.setText(getString(R.string.passenger_insurance_right));
					}
				} else {
					// An empty or missing list clears all choices, resets both labels and hides
					// the insurance views.
					registerCloseReceiver();
					passengerItem
							.setTextRight(getString(R.string.passenger_right));
					insuranceMsgText
							.setText(getString(R.string.passenger_insurance_right));
					deleteInsuranceText.setVisibility(View.GONE);
					insuranceLayout.setVisibility(View.GONE);
				}
				// The price is redrawn after every passenger broadcast, with or without
				// passengers.
				handler.sendEmptyMessage(refreshMsg);
			} else if ("ACTION_WRITE_PASSENGERS_INSUREANCE".equalsIgnoreCase(action)) {
				// The insurance page's edited object replaces the current one, then the summary is
				// rebuilt and snapshotted.
				airTicketInsurance = (AirTicketInsurance) intent
						.getSerializableExtra("airTicketInsurance");
				refreshInsuranceSummary(true);
				handler.sendEmptyMessage(refreshMsg);
			}
        }
    };

	/**
	 * 显示创建数量
	 */
	@SuppressWarnings("unchecked")
	void refreshInsuranceSummary(boolean takePic) {
		// Nothing is counted while no insurance list exists, but a snapshot may still be taken and
		// the price is still refreshed.
		if (airTicketInsurance.getList() != null) {
			StringBuffer buffer = new StringBuffer();
			int yes = 0, no = 0;
			for (int i = 0; i < airTicketInsurance.getList().size(); i++) {
				InsuranceItem insurance = airTicketInsurance.getList().get(i);
				// 刷新乘机人
				if (passengers != null
						&& airTicketInsurance.getList().size() == passengers
								.size()) {
					// When the sizes match, each list item is attached back to the passenger at
					// the same index.
					PassengerInfo passenger = passengers.get(i);
					passenger.setInsrInsuranceItem(insurance);
				}
				// 过滤无用的保险
				if (insurance.getData() == null) {
					continue;
				}
				for (InsurancesType.TypeItem item : insurance.getData()) {
					if (insuranceType.getData().get(0).getProduct_code()
							.equals(item.getProduct_code())) {
						// A choice is counted only when the item has a birthday. Without one the
						// choice is unchecked, so it also drops out of the price.
						if (item.isChoice()) {
							if (!TextUtils.isEmpty(insurance.getBirthday()))
								yes++;
							else
								item.setChoice(false);
						}
					} else if (insuranceType.getData().get(1)
							.getProduct_code()
							.equals(item.getProduct_code())) {
						if (item.isChoice()) {
							if (!TextUtils.isEmpty(insurance.getBirthday()))
								no++;
							else
								item.setChoice(false);
						}
					}
				}
			}
			// Builds text like "2" + unit string + first product name, then a line for the second
			// product ending in ">". With no second product, ">" follows the first line.
			if (yes > 0) {
				buffer.append(yes)
						.append(getString(R.string.insureance_one))
						.append(insuranceType.getData().get(0).getShow_name());
			}
			if (no > 0) {
				if (yes > 0) {
					buffer.append("\n");
				}
				buffer.append(no)
						.append(getString(R.string.insureance_one))
						.append(insuranceType.getData().get(1).getShow_name())
						.append(">");
			} else {
				buffer.append(">");
			}
			// The delete link and the breakdown show only when at least one choice is counted;
			// otherwise the default hint text returns.
			if (no > 0  || yes > 0) {
				deleteInsuranceText.setVisibility(View.VISIBLE);
				insuranceMsgText.setText(buffer.toString());
				insuranceLayout.setVisibility(View.VISIBLE);
			}else{
				insuranceMsgText.setText(getString(R.string.passenger_insurance_right));
				deleteInsuranceText.setVisibility(View.GONE);
				insuranceLayout.setVisibility(View.GONE);
			}
		}
		// The snapshot is only replaced when takePic is true. onActivityResult passes false so
		// that a restore does not overwrite the snapshot.
		if (takePic) {
			try {
				insuranceSnapshot = (ArrayList<InsuranceItem>) airTicketInsurance
						.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}
		handler.sendEmptyMessage(refreshMsg);
	}

	/**
	 * 乘机人是否有变化
	 */
	boolean hasPassengerChanged() {
		// Returns false when either list is missing or when the new list is shorter, and true when
		// it is longer.
		if (previousPassengers != null && passengers != null) {
			if (previousPassengers.size() > passengers.size()) {
				return false;
			} else if (previousPassengers.size() < passengers.size()) {
				return true;
			} else {
				// For equal sizes, every old entry is compared with every new one on identity
				// number (ignoring case), identity type and name (ignoring case). Example: old [A,
				// B] against new [A, C] gives hit 1, not 2, so it returns true.
				int hit = 0;
				for (PassengerInfo passengerOld : previousPassengers) {
					for (PassengerInfo passengerNew : passengers) {
						if (passengerOld.identityNo
								.equalsIgnoreCase(passengerNew.identityNo)
								&& passengerOld.identityType == passengerNew.identityType
								&& passengerOld.name
										.equalsIgnoreCase(passengerNew.name)) {
							hit++;
						}
					}
				}
				// Only a full match count means no change. Duplicates count once per matching
				// pair: old [A, A] against new [A, B] gives hit 2.
				if (previousPassengers.size() == hit) {
					return false;
				} else {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 弹窗提示重选
	 */
	void showInsuranceEditDialog() {
		new WarnDialog(this)
				.setTitle(getString(R.string.dialog_insurance_edit))
				.setListener(new WarnDialog.WarnListener() {

					@Override
					public void onConfirm() {
						// Builds the list from passengers if none exists, choosing the first
						// product by default, before opening the insurance page. The flag is left
						// unchanged when a list already exists.
						if (airTicketInsurance.getList() == null) {
							insuranceCreatedLocally = true;
							ArrayList<InsuranceItem> copy = new ArrayList<InsuranceItem>();
							for (PassengerInfo passenger : passengers) {
								if (passenger.getInsrInsuranceItem().getData() == null
										&& insuranceType != null
										&& insuranceType.getData() != null) {
									try {
										passenger.getInsrInsuranceItem()
												.setData(
														insuranceType.clone()
																.getData());
										passenger.getInsrInsuranceItem()
												.getData().get(0)
												.setChoice(true);
									} catch (CloneNotSupportedException e) {
										e.printStackTrace();
									}
								}
								copy.add(passenger.getInsrInsuranceItem());
							}
							airTicketInsurance.setList(copy);
						}
						// 到保险多选页
						Intent insuranceActivity = new Intent(
								TicketOrderActivity.this,
								TicketInsureanceActivity.class);
						insuranceActivity.putExtra("airTicketInsurance",
								airTicketInsurance);
						insuranceActivity.putExtra("isOneWay", true);
						// Request code 3, the same path as tapping the insurance view.
						AppUtils.startActivityForResult(TicketOrderActivity.this, insuranceActivity,
								3);
					}
				}).show();
	}

	/**
	 * 刷新保险
	 */
	@SuppressWarnings("unchecked")
	void updateInsuranceSummary(boolean takePic) {
		if (passengers != null) {
			StringBuffer buffer = new StringBuffer();
			ArrayList<InsuranceItem> copy = new ArrayList<InsuranceItem>();
			int yes = 0, no = 0;
			for (int i = 0; i < passengers.size(); i++) {

				PassengerInfo passenger = passengers.get(i);
				// When the sizes match, each list item takes the data of the passenger at the same
				// index.
				if (airTicketInsurance != null
						&& passengers.size() == airTicketInsurance.getList()
								.size()) {
					InsuranceItem insurance = airTicketInsurance.getList().get(
							i);
					insurance.setData(passenger.getInsrInsuranceItem()
							.getData());
				}

				// Choices are counted here without the birthday check that refreshInsuranceSummary
				// applies.
				if (passenger.getInsrInsuranceItem().getData() != null) {
					for (InsurancesType.TypeItem item : passenger.getInsrInsuranceItem()
							.getData()) {
						if (insuranceType.getData().get(0)
								.getProduct_code()
								.equals(item.getProduct_code())) {
							if (item.isChoice()) {
								yes++;
							}
						} else if (insuranceType.getData().get(1)
								.getProduct_code()
								.equals(item.getProduct_code())) {
							if (item.isChoice()) {
								no++;
							}
						}
					}
				}
				copy.add(passenger.getInsrInsuranceItem());
			}
			// The list is rebuilt from the passengers' items, in passenger order.
			airTicketInsurance.setList(copy);
			if (yes > 0) {
				buffer.append(yes)
						.append(getString(R.string.insureance_one))
						.append(insuranceType.getData().get(0).getShow_name());
			}
			if (no > 0) {
				// A newline is added before the second product line even when yes is 0, so that
				// text then starts with a line break.
				buffer.append("\n");
				buffer.append(no)
						.append(getString(R.string.insureance_one))
						.append(insuranceType.getData().get(1).getShow_name())
						.append(">");
			} else {
				buffer.append(">");
			}
			if (no > 0 || yes > 0) {
				deleteInsuranceText.setVisibility(View.VISIBLE);
				insuranceMsgText.setText(buffer.toString());
				insuranceLayout.setVisibility(View.VISIBLE);
			}else{
				insuranceMsgText.setText(getString(R.string.passenger_insurance_right));
				deleteInsuranceText.setVisibility(View.GONE);
				insuranceLayout.setVisibility(View.GONE);
			}
		}
		// A snapshot is taken after every rebuild, so a later cancel from the insurance page
		// returns to this state.
		try {
			insuranceSnapshot = (ArrayList<InsuranceItem>) airTicketInsurance
					.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		handler.sendEmptyMessage(refreshMsg);
	}
    
    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.logDebug("TicketOrderActivity", "onResume.");
        // Screen timing is reported to Analytics under this activity's name, paired with onPause.
        Analytics.onResume(this, "TicketOrderActivity");

    }

    @Override
    protected void onPause() {
        super.onPause();
        AppUtils.logDebug("TicketOrderActivity", "onPause.");
        Analytics.onPause(this, "TicketOrderActivity");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call made in onCreate.
        unregisterReceiver(receiver);
        AppUtils.logDebug("TicketOrderActivity", "onDestroy.");
    }

    private void confirmCancel() {
        ConfirmDialog2 confirmDialog = new ConfirmDialog2(TicketOrderActivity.this);
        confirmDialog.setMessage(this.getString(R.string.order_yu_ding_cancel_tip), new ConfirmDialog2.ConfirmListener() {

            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                // The activity closes only when the user confirms.
                AppUtils.finishActivity(TicketOrderActivity.this);
            }
        }).show();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key routes to the confirmation dialog. This method does not call
        // super.onKeyDown and returns false for every key.
        if(keyCode == KeyEvent.KEYCODE_BACK){
        	confirmCancel();
        }
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
        case R.id.llOpen:
            // The label takes the pressed color on touch down and goes back to the normal color on
            // release or cancel. Returning false lets the click listener still handle the tap.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                detailLabel.setTextColor(getResources().getColor(R.color.btn_sort_title_p));
            }

            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                detailLabel.setTextColor(getResources().getColor(R.color.btn_sort_title_n));
            }
            break;
        }
        return false;
    }

}
