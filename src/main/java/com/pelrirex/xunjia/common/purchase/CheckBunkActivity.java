/*
 * Shows the cabin classes ("bunks") of one flight and starts booking the one the user taps.
 * initParams takes the flight from the FlightSearchState ticket at the intent's "position".
 * initViews and initData then fill a list header with that flight and build one row per bunk. A
 * title-bar button toggles a drop-down that summarises the already chosen go-trip; its restart
 * button rebuilds the search result screen from the purchase cart's saved query and clears the
 * cart. Outside booking mode, the cart's trip type decides whether the activity is registered as
 * the go-trip or return-trip step, and where a tapped bunk leads.
 */
package com.pelrirex.xunjia.common.purchase;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.app.MyApplication;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.customviews.CenterPictureTextView;
import com.pelrirex.xunjia.common.frame.ui.BaseListAdapter;
import com.pelrirex.xunjia.common.frame.utils.ActivityStack;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.TitleBar;
import com.pelrirex.xunjia.common.frame.utils.ViewHolder;
import com.pelrirex.xunjia.common.purchase.entities.purchase.AirTicketInfo;
import com.pelrirex.xunjia.common.purchase.mypurchase.RoundTripSubTicketActivity;

public class CheckBunkActivity extends OrderBaseActivity{
	/**
	 * Null means no drop-down has been built; registerCloseReceiver and dismissPopup use this to
	 * toggle it.
	 */
	private PopupWindow popupWindow = null;
	
	private View headerView;
	private TextView dayMsgView;
	private TextView fromCityView;
	private TextView toCityView;
	private TextView fromTimeView;
	private TextView toTimeView;
	private CenterPictureTextView fromAirportView;
	private CenterPictureTextView toAirportView;

	private ImageView airlineIconView;
	private TextView airlinesView;

	private ListView listView;
	private BaseListAdapter<AirTicketInfo.Bunk> bunkAdapter;

	private AirTicketInfo airTicket;
	private AirTicketInfo.AirMsg airMsg;
	/**
	 * Index into airTicket.data.list of the flight shown; it is also sent on to the order screen
	 * as "mAirMsgPos".
	 */
	private int airMsgPosition = 0;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.logDebug("CheckBunkActivity", "onDestroy.");
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // When the ticket-query screen is still on the stack, the shared search state is marked as
        // having come from it.
        if (ActivityStack.getInstance().containsActivity(STicketQueryActivity.class.getSimpleName())) {
            FlightSearchState.getInstance().setFromTicketQuery(true);
        }

		// The layout is set before super.onCreate because initViews looks up R.id.lvMessage from
		// the activity itself.
		setContentView(R.layout.activity_checkbunk);

        super.onCreate(savedInstanceState);
        AppUtils.logDebug("CheckBunkActivity", "onCreate.");

		MyApplication application = (MyApplication)getApplication();

        // Stack keys are "GOTRIP_CheckBunkActivity" or "RETURNTRIP_CheckBunkActivity". The restart
        // action later removes the go-trip key by the same string. In booking mode nothing is
        // pushed.
        if (!FlightSearchState.getInstance().isBookingMode()) {
            if (application.getPurchaseCart().tripType == TripState.TripType.GOTRIP) {
                ActivityStack.getInstance().pushActivity("GOTRIP_CheckBunkActivity", this);
            }

            if (application.getPurchaseCart().tripType == TripState.TripType.RETURNTRIP) {
                ActivityStack.getInstance().pushActivity("RETURNTRIP_CheckBunkActivity", this);
            }
        }
	}

	/**
	 * Toggles the go-trip summary drop-down from the title bar's right button. The first call
	 * builds it at full screen width below R.id.llTitle and switches the title to the gold style.
	 * The next call goes to dismissPopup instead.
	 */
	void registerCloseReceiver() {

		if (popupWindow == null) {
			popupWindow = new PopupWindow(CheckBunkActivity.this);
			View view = View.inflate(CheckBunkActivity.this,
					R.layout.layout_pop_qu_trip, null);
			DisplayMetrics outMetrics = getResources().getDisplayMetrics();
			popupWindow.setWidth(outMetrics.widthPixels);
			popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setContentView(view);
			popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
			popupWindow.showAsDropDown(findViewById(R.id.llTitle));

			loadingHelper.setTitleStyle(R.string.ticket_selected_ticket_title, R.color.transparent,
					getResources().getColor(R.color.ticket_round_jin_se));

            // Views are bound after the popup is shown, so the drop-down appears at once and its
            // fields fill in right after.
            bindPopupViews(view);
		} else {
			dismissPopup();
		}
	}

    /**
     * Fills the drop-down only from cart.goTrip (query, flight and seat), even while this screen
     * lists a return flight, so the user sees the leg already picked.
     */
    private void bindPopupViews(View view) {
        TextView dateView = (TextView)view.findViewById(R.id.tv_order_startdate);
        TextView fromCityView = (TextView)view.findViewById(R.id.tv_from_city);
        TextView toCityView = (TextView)view.findViewById(R.id.tv_to_city);

        TextView fromTimeView = (TextView)view.findViewById(R.id.tv_from_time);
        TextView toTimeView = (TextView)view.findViewById(R.id.tv_to_time);

        TextView fromAriportView = (TextView)view.findViewById(R.id.tv_from_airport);
        TextView toAriportView = (TextView)view.findViewById(R.id.tv_to_airport);

        ImageView iconView = (ImageView)view.findViewById(R.id.ivIcon);

        TextView airContextView = (TextView)view.findViewById(R.id.tv_airContent);

        TextView bunkNameView = (TextView)view.findViewById(R.id.tv_bunk_name);
        TextView priceView = (TextView)view.findViewById(R.id.tvPrice);

        Button restartButton = (Button) view.findViewById(R.id.btnRestart);

        TripState cart = ((MyApplication) getApplication()).getPurchaseCart();

        // bind data
        dateView.setText(cart.goTrip.query.data.startDate);
        fromCityView.setText(cart.goTrip.query.data.fromCityName);
        toCityView.setText(cart.goTrip.query.data.toCityName);

        fromTimeView.setText(cart.goTrip.flight.startTime);
        toTimeView.setText(cart.goTrip.flight.endTime);

        fromAriportView.setText(cart.goTrip.flight.fromAir);
        toAriportView.setText(cart.goTrip.flight.toAir);

        // stringBuffer is shared with the base class and is emptied first so that earlier text
        // does not leak in. It ends up as airName + air + flyNum + "|" + flyType + pause.
        stringBuffer.delete(0, stringBuffer.length());
        stringBuffer.append(cart.goTrip.flight.airName).append(cart.goTrip.flight.air).append(
                cart.goTrip.flight.flyNum).append("|").append(cart.goTrip.flight.flyType).append(
                cart.goTrip.flight.pause);
        airContextView.setText(stringBuffer.toString());

        bunkNameView.setText(cart.goTrip.seat.seatName + "[" + cart.goTrip.seat.bunk + "]");
        priceView.setText(getString(R.string.sign_yuan) + cart.goTrip.seat.price);

        loadLogo(iconView, cart.goTrip.flight.airName_logo);

        restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unregisterCloseReceiver();
            }
        });
    }

	/**
	 * Restarts the search: it reopens the result list with the query stored in the cart, then
	 * discards the cart.
	 */
	private void unregisterCloseReceiver() {
        // 重新开始
        Intent intent = new Intent(CheckBunkActivity.this, TQResultActivity.class);

        MyApplication application = (MyApplication)getApplication();

        // Every extra is read from queryState before setPurchaseCart(null) below, because after
        // that the cart is gone.
        intent.putExtra("mAirTicketInfo", application.getPurchaseCart().queryState.ticketInfo);
        intent.putExtra("mAirNameInfo", application.getPurchaseCart().queryState.airInfo);
        intent.putExtra("mFromCityInfo", application.getPurchaseCart().queryState.fromCity);
        intent.putExtra("mToCityInfo", application.getPurchaseCart().queryState.toCity);
        intent.putExtra("checkedTime", application.getPurchaseCart().queryState.startDate);
        intent.putExtra("sendTeamTime", application.getPurchaseCart().queryState.sendTeamTime);
        intent.putExtra("destory_time", application.getPurchaseCart().queryState.destroyTime);
        intent.putExtra("checkedReturnTime", application.getPurchaseCart().queryState.returnDate);

        // The trip type goes back to GOTRIP before the result screen starts, so it opens as a
        // go-trip search.
        application.getPurchaseCart().setTripType(TripState.TripType.GOTRIP);

        AppUtils.startActivity(CheckBunkActivity.this, intent);

        application.setPurchaseCart(null);

        // These names match the keys pushed on the stack, e.g. "GOTRIP_" + "CheckBunkActivity", so
        // both go-trip steps leave the stack before this screen finishes.
        ActivityStack.getInstance().removeActivity("GOTRIP_" + TQResultActivity.class.getSimpleName());
        ActivityStack.getInstance().removeActivity("GOTRIP_" + CheckBunkActivity.class.getSimpleName());

        AppUtils.finishActivity(CheckBunkActivity.this);
	}
	
	@Override
	public void initListeners() {
		// A row click orders the tapped bunk. The header view was added as not selectable, so only
		// bunk rows reach this listener.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Analytics.onEvent(CheckBunkActivity.this, "XPurchase",
                        "选择舱位页“预定”按钮");

                AppUtils.logDebug("CheckBunkActivity", "position=" + position);

                Intent intent = new Intent(CheckBunkActivity.this,
                        TicketOrderActivity.class);

                // 列表带有头部视图，位置需减一
                intent.putExtra("fly_position", position - 1);
                intent.putExtra("mAirMsgPos", airMsgPosition);

                // In booking mode the order screen opens directly. Otherwise the intent goes
                // through the purchase cart, which decides the next step.
                if (FlightSearchState.getInstance().isBookingMode()) {
                    AppUtils.startActivity(CheckBunkActivity.this, intent);
                } else {
                    syncSelectedBunk(); // sync with purchase cart ticket.
                    startOrder(intent);
                }
            }
		});

		setListScrollListener();
	}
	
	/**
	 * Returns true only when a visible drop-down was closed; popupWindow is then set to null so
	 * the next toggle builds it again. For a return trip the title also goes back to white,
	 * whether or not a drop-down was open.
	 */
	private boolean dismissPopup() {
		boolean popDismiss = false;
		if (((MyApplication)getApplication()).getPurchaseCart().tripType == TripState.TripType.RETURNTRIP) {
			loadingHelper.setTitleStyle(R.string.ticket_selected_ticket_title, R.color.transparent,
					getResources().getColor(R.color.white));
		}
		
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
			popDismiss = true;
		}
		
		return popDismiss;
	}

	private void setListScrollListener() {
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
					// Only a finger-driven scroll closes the drop-down; fling and idle states
					// leave it as it is.
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: 
						dismissPopup();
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
     * Sync the booked bunk with airTicket object in purchase cart.
     */
    private void syncSelectedBunk() {
        // The whole ticket, not just the bunk, is stored as the query of the current leg. A leg
        // that is null is left untouched.
        TripState cart = ((MyApplication) getApplication()).getPurchaseCart();
        if (cart.tripType == TripState.TripType.GOTRIP && cart.goTrip != null) {
            cart.goTrip.query = airTicket;
        }
        if (cart.tripType == TripState.TripType.RETURNTRIP && cart.returnTrip != null) {
            cart.returnTrip.query = airTicket;
        }
    }

    /**
     * The order intent is not started here. It is handed to the cart first, and then a go-trip
     * launches through the cart while a return trip opens the round-trip summary screen.
     */
    private void startOrder(Intent intent) {
        MyApplication application = (MyApplication)getApplication();

        setOrderIntent(intent);

        if (application.getPurchaseCart().tripType == TripState.TripType.GOTRIP) {
            application.getPurchaseCart().launchTrip(this);
        } else {
            AppUtils.startActivity(CheckBunkActivity.this,
                    new Intent(CheckBunkActivity.this,
                            RoundTripSubTicketActivity.class));
        }
    }

	/**
	 * 设置下个页
	 * 
	 * @param intent
	 */
	private void setOrderIntent(Intent intent) {
		((MyApplication)getApplication()).getPurchaseCart().applyIntent(intent);
	}

	@Override
	public void initViews() {
		// The header is inflated without a parent and added to the list later, in initData.
		headerView = getLayoutInflater().inflate(R.layout.item_checkbunk_head_view, null);
		dayMsgView = (TextView)headerView.findViewById(R.id.tvDayMsg);
		fromCityView = (TextView)headerView.findViewById(R.id.tvFromCity);
		toCityView = (TextView)headerView.findViewById(R.id.tvToCity);

		fromTimeView = (TextView)headerView.findViewById(R.id.tvFromTime);
		toTimeView = (TextView)headerView.findViewById(R.id.tvToTime);

		fromAirportView = (CenterPictureTextView)headerView.findViewById(R.id.tvFromAirport);
		toAirportView = (CenterPictureTextView)headerView.findViewById(R.id.tvToAirport);

		// The header layout also has return-leg and "selected flight" parts. They are hidden
		// because this screen shows a single flight.
		headerView.findViewById(R.id.llTop_2).setVisibility(View.GONE);			// 隐藏 - 返程 起降 时间
		headerView.findViewById(R.id.vgrap_2).setVisibility(View.GONE);			// 隐藏 - 返程 起降时间 分隔符

		airlineIconView = (ImageView)headerView.findViewById(R.id.ivIcon);
		airlinesView = (TextView)headerView.findViewById(R.id.tvAirlines);

		headerView.findViewById(R.id.vGrap_t).setVisibility(View.GONE);					// 隐藏 - 选中航班背景
		headerView.findViewById(R.id.ivJt).setVisibility(View.GONE);			// 隐藏 - 选中航班对勾

		listView = (ListView)findViewById(R.id.lvMessage);
	}

	@Override
	public void initData() {
		// The title bar's right button opens and closes the go-trip drop-down.
		loadingHelper = getTitleBar(this,new TitleBar.TitleBarListener() {
           @Override
           public void onRightClick() {
               registerCloseReceiver();
           }
       });

		MyApplication application = (MyApplication)getApplication();

        // Only outside booking mode does the title depend on the trip type. A return trip also
        // uses the white title style, which dismissPopup restores.
        if (!FlightSearchState.getInstance().isBookingMode()) {
            if (application.getPurchaseCart().getTripType() == TripState.TripType.GOTRIP) {
                loadingHelper.setTitle(getResources().getString(
                        R.string.check_go_trip_bunk_top_title));
            }
            if (application.getPurchaseCart().getTripType() == TripState.TripType.RETURNTRIP) {
                loadingHelper.setTitle(getResources().getString(
                        R.string.check_return_trip_bunk_top_title));
                loadingHelper.setTitleStyle(R.string.ticket_selected_ticket_title,
                        R.color.transparent, getResources().getColor(R.color.white));
            }
		} else {
			loadingHelper.setTitle(getResources().getString(R.string.check_bunk_top_title));
		}
		
		dayMsgView.setText(formatDate(airTicket.data.startDate));
		fromCityView.setText(airTicket.data.fromCityName);
		toCityView.setText(airTicket.data.toCityName);
		fromTimeView.setText(airMsg.startTime);
		toTimeView.setText(airMsg.endTime);
		fromAirportView.setText(airMsg.fromAir);
		toAirportView.setText(airMsg.toAir);

		// The logo is only requested when a URL is present, so the layout's default image stays
		// when it is missing.
		if (!TextUtils.isEmpty(airMsg.airName_logo)) loadLogo(airlineIconView, airMsg.airName_logo);
		
		StringBuffer buffer = new StringBuffer();
		buffer.append(airMsg.airName)
			.append(airMsg.air)
			.append(airMsg.flyNum).append("|")
			.append(airMsg.flyType)
			.append(airMsg.pause);
		airlinesView.setText(buffer.toString());

		// The header goes in before buildBunkList sets the adapter; older platform versions reject
		// addHeaderView after setAdapter. With false, it cannot be selected.
		listView.addHeaderView(headerView, null, false);
		buildBunkList();
	}

	/**
	 * Labels a row's action button: "select go trip" or "select return trip" at 12sp outside
	 * booking mode, or the booking label in booking mode.
	 */
	private void setSelectText(ViewHolder viewHolder) {
		MyApplication application = (MyApplication)getApplication();
		TextView textView = (TextView) viewHolder.getView(R.id.tvSelect);

        if (!FlightSearchState.getInstance().isBookingMode()) {
            if (application.getPurchaseCart().tripType == TripState.TripType.GOTRIP) {
                viewHolder.setText(R.id.tvSelect, getString(R.string.airticket_select_go_trip));
                textView.setTextSize(12);
            } else if (application.getPurchaseCart().tripType == TripState.TripType.RETURNTRIP) {
                viewHolder.setText(R.id.tvSelect, getString(R.string.airticket_select_return_trip));
                textView.setTextSize(12);
            }
		} else {
			viewHolder.setText(R.id.tvSelect, getString(R.string.airticket_yuding));
		}

	}

	/**
	 * 构建舱位Ui
	 */
	private void buildBunkList() {
		// One buffer is shared by every bindView call and emptied before each text piece. This
		// works because rows are bound one after another on the UI thread.
		final StringBuffer buffer = new StringBuffer();
		// The adapter is backed directly by the flight's fly_list, one row per bunk.
		bunkAdapter = new BaseListAdapter<AirTicketInfo.Bunk>(this, R.layout.item_bunk, airMsg.fly_list) {

			@Override
			protected void bindView(ViewHolder viewHolder, AirTicketInfo.Bunk item, int position) {
			    setSelectText(viewHolder);
			    
				buffer.delete(0, buffer.length());
				buffer.append(item.seatName).append("\n")
						.append("[").append(item.bunk).append("]");
				viewHolder.setText(R.id.tvBunkName, buffer.toString());
				
				buffer.delete(0, buffer.length());
				buffer.append("￥").append(item.price);
				viewHolder.setText(R.id.tvJsPrice, buffer.toString());
				
				// 第一个折扣数据
				buffer.delete(0, buffer.length());
                // Html.fromHtml renders this as a grey label followed by the fare in dark grey.
                buffer.append("<font color=\"#999999\" ")
                        .append(">")
                        .append(getString(R.string.pm_price))
                        .append("</font>");
				buffer.append("<font color=\"#4d4d4d\" ")
					  .append(">")
				      .append("￥")
				      .append(item.fare)
				      .append("</font>");
				
				AppUtils.logDebug("CheckBunkActivity", buffer.toString());
				
				viewHolder.setText(R.id.tvPmPrice, Html.fromHtml(buffer.toString()));
				
				// fan
				buffer.delete(0, buffer.length());
				buffer.append(CheckBunkActivity.this.getString(R.string.f_price))
					  .append("￥")
					  .append(item.seat_return);
				viewHolder.setText(R.id.tvFanPrice, buffer.toString());
				
				// fan dian
				buffer.delete(0, buffer.length());
                buffer.append("<font color=\"#999999\" ")
                        .append(">")
                        .append(CheckBunkActivity.this.getString(R.string.rebate_item))
                        .append("</font>");
				// The rebate comes from the flight (airMsg.policy_return), not the bunk, so every
				// row shows the same value, e.g. "3" shows as a green "3%".
				buffer.append("<font color=\"#0dc17b\" ")
					  .append(">")
				      .append(airMsg.policy_return)
					  .append("%")
				      .append("</font>");
				
				AppUtils.logDebug("CheckBunkActivity", buffer.toString());
				
				viewHolder.setText(R.id.tvfd, Html.fromHtml(buffer.toString()));
				
				// 如果是行尾舱位 再去设置最后一条的分割线
				updateDivider(viewHolder, item, position);
			}

			// Only the last row shows its bottom divider. With four bunks, position 3 gives 3+1 ==
			// 4 and the divider is visible; positions 0 to 2 hide it.
			private void updateDivider(ViewHolder viewHolder,
					AirTicketInfo.Bunk connects, int position) {
				View divider = viewHolder.getView(R.id.vGrapB);
				if((position+1)==airMsg.fly_list.size()){
					divider.setVisibility(View.VISIBLE);
				}else{
					divider.setVisibility(View.GONE);
				}
			}
			
		};
		
		listView.setAdapter(bunkAdapter);
	}
	
	/**
	 * Loads an airline logo through AQuery, using both the memory and file cache and no target
	 * width. The default supplier logo is shown while loading and used as the fallback resource.
	 */
	public void loadLogo(ImageView imageView, String url) {
        AppUtils.logDebug("CheckBunkActivity", "setListIconWithPre url= " + url);		

		// 默认icon图片
		AQuery aQuery = new AQuery(CheckBunkActivity.this);
		Bitmap defaultBitmap = aQuery.getCachedImage(R.drawable.smaill_supplier_logo);

		BitmapAjaxCallback callback = new BitmapAjaxCallback() {

			@Override
			protected void callback(String url, ImageView imageView,
					Bitmap bitmap, AjaxStatus status) {
				// Whatever bitmap the load returns is set as it is; the preset and fallback
				// settings below govern what shows before and on failure.
				imageView.setImageBitmap(bitmap);
			}
		};

		// 图片加载完成之前显示默认图片
		callback.preset(defaultBitmap);

		// -2: 图片加载失败时，不显示本次加载图片
		callback.fallback(-2);

		aQuery.id(imageView).image(url, true, true, 0, R.drawable.smaill_supplier_logo,
				callback);
	}

	@Override
	public void initParams() {
		// The ticket comes from the shared search state, not the intent; only the flight index is
		// passed as an extra.
		airTicket = getAirTicket();
		airMsgPosition = getIntent().getIntExtra("position", 0);
		// An index outside the list throws IndexOutOfBoundsException here, before any view is
		// filled.
		airMsg = airTicket.data.list.get(airMsgPosition);

	}

	private AirTicketInfo getAirTicket() {
	    return FlightSearchState.getInstance().getTicketInfo();
	}

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.logDebug("CheckBunkActivity", "onResume.");
        // Page start here and page end in onPause bracket each visible period for the analytics.
        Analytics.onPageStart(this, "CheckBunkActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppUtils.logDebug("CheckBunkActivity", "onPause.");
        Analytics.onPageEnd(this, "CheckBunkActivity");
    }
}
