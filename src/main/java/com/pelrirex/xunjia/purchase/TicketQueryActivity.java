/*
 * Presents the flight ticket search form with one-way and round-trip modes, and takes picker
 * results for dates, cities and airline in onActivityResult. Each picked value is written both to
 * a TicketQueryRecorder created in initViews and to matching pending fields on MyApplication, so
 * every result branch first checks that the recorder exists. Click handling switches the mode or
 * opens the special-fare and ticket-order screens.
 */
package com.pelrirex.xunjia.purchase;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.model.AirNameInfo;
import com.pelrirex.xunjia.model.HotelCityInfo;
import com.pelrirex.xunjia.mypurchase.MyPurchaseActivity;
import com.pelrirex.xunjia.util.Analytics;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.MyApplication;
import com.pelrirex.xunjia.util.TitleBar;
import com.xinxin.tool.BaseActivity;

public class TicketQueryActivity extends BaseActivity implements OnClickListener{

	private TicketQueryRecorder queryRecorder;
	private TextView specialPriceView, orderView;
	private Button oneWayButton, roundTripButton;
	/**
	 * True while one-way mode is shown; it starts false, but initViews switches it to true before
	 * the screen is used.
	 */
	public boolean oneWay = false;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterActivity("TicketQueryActivity");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_ticket_query);
		super.onCreate(savedInstanceState);
		AppUtils.logDebug("TicketQueryActivity", "onCreate");
		// Registered under the same name that onDestroy unregisters.
		registerActivity("TicketQueryActivity", this);
	}

	@Override
	public void initData() {

	}

	@Override
	public void findViews() {
		specialPriceView = (TextView) findViewById(R.id.cptvSpcial);
		orderView = (TextView) findViewById(R.id.cptvTorder);
		oneWayButton = (Button) findViewById(R.id.btnOneWay);
		roundTripButton = (Button) findViewById(R.id.btnRoundTrip);
	}

	@Override
	public void initViews() {
		titleBar = createTitleBar(this, new TitleBar.TitleBarListener() {

			@Override
			public void onRightClick() {
			}

		});
		titleBar.setTitle(getResources().getString(R.string.ticket_purchase_title));
		queryRecorder = new TicketQueryRecorder(this);
		// Starts in one-way mode, which hides the return-date row and shows the airline row.
		setOneWayMode(true);
	}

	@Override
	public void setListeners() {
		oneWayButton.setOnClickListener(this);
		roundTripButton.setOnClickListener(this);
		orderView.setOnClickListener(this);
		specialPriceView.setOnClickListener(this);
	}

	/**
	 * Keeps the flag, the two buttons' selected state and the row visibility in step: true selects
	 * one-way, hides rlReturnDate and shows rlAirLines; false does the reverse.
	 */
	private void setOneWayMode(boolean enable) {
		oneWay = enable;
		oneWayButton.setSelected(enable);
		roundTripButton.setSelected(!enable);
		findViewById(R.id.rlReturnDate).setVisibility(enable ? View.GONE : View.VISIBLE);
		findViewById(R.id.rlAirLines).setVisibility(!enable ? View.GONE : View.VISIBLE);
	}

	/**
	 * The departure date is stored in MyApplication as the second pending value, while
	 * setReturnTime below stores the return date as the first.
	 */
	private void setDepartureTime(String dateStr) {
		queryRecorder.setDepartureDate(dateStr);
		((MyApplication) getApplication()).setPendingValueSecond(dateStr);
	}

	private void setReturnTime(String dateStr) {
		queryRecorder.setReturnDate(dateStr);
		((MyApplication) getApplication()).setPendingValue(dateStr);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes map to pickers: 1 return date, 5 departure date, 3 departure city, 4
		// arrival city, 2 airline; dates arrive as the send_teamtime string extra.
		switch (requestCode) {
		case 1:
			if (queryRecorder != null && data != null) {
				setReturnTime(data.getStringExtra("send_teamtime"));
			}
			break;
		case 5:
			if (queryRecorder != null && data != null) {
				setDepartureTime(data.getStringExtra("send_teamtime"));
			}
			break;
		case 3:
			if (queryRecorder != null && data != null) {
				// The city picker returns a HotelCityInfo, whose code and name are copied into a
				// new AirNameInfo, the type the recorder and application setters take here.
				HotelCityInfo cityInfo = (HotelCityInfo) data.getSerializableExtra("city_info");
				if (cityInfo != null) {
					AirNameInfo nameInfo = new AirNameInfo();
					nameInfo.code = cityInfo.code;
					nameInfo.airname = cityInfo.name;
					queryRecorder.setDepartureCity(nameInfo);
					((MyApplication) getApplication()).setDepartAirName(nameInfo);
				}
			}
			break;
		case 4:
			if (queryRecorder != null && data != null) {
				HotelCityInfo cityInfo = (HotelCityInfo) data.getSerializableExtra("city_info");
				if (cityInfo != null) {
					AirNameInfo nameInfo = new AirNameInfo();
					nameInfo.code = cityInfo.code;
					nameInfo.airname = cityInfo.name;
					queryRecorder.setArrivalCity(nameInfo);
					((MyApplication) getApplication()).setArriveAirName(nameInfo);
				}
			}
			break;
		case 2:
			if (queryRecorder != null && data != null) {
				// The airline picker already returns an AirNameInfo, so it is passed on directly.
				AirNameInfo nameInfo = (AirNameInfo) data.getSerializableExtra("airInfo");
				queryRecorder.setAirline(nameInfo);
				((MyApplication) getApplication()).setAirNameInfo(nameInfo);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppUtils.logDebug("TicketQueryActivity", "onResume");
		// Page start here pairs with the page end in onPause under the same page name.
		Analytics.onPageStart(this, "TicketQueryActivity");
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppUtils.logDebug("TicketQueryActivity", "onPause");
		Analytics.onPageEnd(this, "TicketQueryActivity");
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.cptvSpcial:
			// Logs an analytics event for the special-fare entry, then opens STicketQueryActivity.
			Analytics.onEvent(this, "XPurchase", "机票采购页“特价机票”按钮");
			AppUtils.startActivity(this, new Intent(this, STicketQueryActivity.class));
			break;
		case R.id.cptvTorder:
			Analytics.onEvent(this, "XPurchase", "机票采购页“机票订单”按钮");
			// Opens the purchase order screen through its factory method, with 1 as its argument.
			Intent intent = MyPurchaseActivity.createIntent(this, 1);
			AppUtils.startActivity(this, intent);
			break;
		case R.id.btnOneWay:
			setOneWayMode(true);
			break;
		case R.id.btnRoundTrip:
			setOneWayMode(false);
			break;
		default:break;
		}
	}

}
