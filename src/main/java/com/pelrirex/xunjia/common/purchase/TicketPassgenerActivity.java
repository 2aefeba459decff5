/*
 * Shows and edits the passenger list for a flight order, then hands the list back to the caller by
 * broadcast. onCreate reads the passenger list and trip details from the starting intent, binds
 * the views, and builds the title bar, list adapter and selection receiver in that order. The user
 * can add, edit, delete or import passengers: AddPassgenerActivity results come back through
 * onActivityResult, and the used-passenger screen answers with the ACTION_SELECT_USED_PASSGENERS
 * broadcast. Each change keeps childNum and adultNum in step with the list and posts MSG_REFRESH
 * so the adapter redraws. Sending checks the seat count and child-only orders, then broadcasts
 * ACTION_WRITE_PASSENGERS and finishes.
 */
package com.pelrirex.xunjia.common.purchase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.app.MyApplication;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.customviews.CenterPictureTextView;
import com.pelrirex.xunjia.common.frame.customviews.FullDisplayListView;
import com.pelrirex.xunjia.common.frame.ui.BaseListAdapter;
import com.pelrirex.xunjia.common.frame.ui.dialog.AgreeDialog;
import com.pelrirex.xunjia.common.frame.utils.ActivityStack;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.TitleBar;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils2;
import com.pelrirex.xunjia.common.frame.utils.ViewHolder;
import com.pelrirex.xunjia.common.purchase.entities.Categorie;
import com.pelrirex.xunjia.common.purchase.entities.purchase.AirTicketPolicy;
import com.pelrirex.xunjia.common.purchase.entities.purchase.PassengerInfo;
import com.pelrirex.xunjia.common.purchase.entities.purchase.UsedPassenger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TicketPassgenerActivity extends Activity implements View.OnClickListener {

	/**
	 * Read from the application's main tab index in initTitle. On send it is compared with the
	 * number of listed passengers.
	 */
	private int seatCount = 0;
	/**
	 * Read from the application's start tab index. A value of 2 or 3 picks a prefix for the
	 * seat-count error; any other value adds none.
	 */
	private int tripType = 1;

	private final int TYPE_NEW = 1;
	private final int MSG_REFRESH = 3;

	private final int REQUEST_EDIT_NAME = 19;
	private final int REQUEST_EDIT_MOBILE = 20;
	private final int REQUEST_EDIT_ID = 21;
	private final int REQUEST_OTHER = 23;
	private final int REQUEST_EDIT_PASSENGER = 22;

	private int passengerMode = 1;

	/**
	 * Filled on a background thread by loadCardData, with one Categorie for each entry in cardIds.
	 */
	private List<Categorie> categories = new ArrayList<Categorie>(6);
	private int[] cardIds;
	/**
	 * Parallel to cardIds. The adapter indexes it with identityType - 1, so identity types start
	 * at 1.
	 */
	private String[] cardNames;
	private String fromCode;
	private String toCode;
	private String airCode;
	private String airNo;
	private String bunk;
	private String airTime;
	private String fare;
	private boolean isOneWay;
	private boolean isRoundTrip;

	private List<PassengerInfo> passengers;
	private BaseListAdapter<PassengerInfo> passengerAdapter;

	private FullDisplayListView passengerListView;

	/**
	 * When the list is null, returns a fresh empty list without storing it.
	 */
	public List<PassengerInfo> getPassengers() {
		if (this.passengers == null) {
			return new ArrayList<PassengerInfo>(1);
		}
		return this.passengers;
	}

	/**
	 * Index into passengers that the name, mobile and ID edit results are written to.
	 */
	private int currentPosition;

	private TextView addPassengerButton;
	private CenterPictureTextView sendButton;
	private LinearLayout alertLayout;
	/**
	 * Starts from the intent's value. It becomes 1 after an add, 2 after a removal that leaves
	 * passengers, 5 when the list is emptied and 6 after any edit result. It is sent with every
	 * ACTION_WRITE_PASSENGERS broadcast.
	 */
	private int operateType = 0;

	private TitleBar titleBar;

	/**
	 * Used for one-way trips, while checkPolicies serves round trips. Each is only read from the
	 * intent when its trip flag is set.
	 */
	private AirTicketPolicy.Policy checkPolicy;
	private List<AirTicketPolicy.Policy> checkPolicies;

	/**
	 * Derived from AppUtils.isChild on each identityNo. Send checks them to block an order that
	 * has only children.
	 */
	private int childNum = 0;
	private int adultNum = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Drops the stack entry keyed by the used-passenger screen's simple name before this
		// screen registers its own.
		ActivityStack.getInstance().removeActivity(UsedPassgenerActivity.class.getSimpleName());
		
		AppUtils.log("TicketPassgenerActivity", "onCreate.");
		setContentView(R.layout.item_passenger_top);
		// Must run first: initTitle reads passengers and the views that bindViews looks up.
		readIntentExtras();
		bindViews();
		initTitle();
		bindListeners();
		ActivityStack.getInstance().addActivity(TicketPassgenerActivity.class.getSimpleName(), this);
	}

	private void bindListeners() {
		addPassengerButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		passengerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(TicketPassgenerActivity.this, AddPassgenerActivity.class);
				// Passes the clicked item and its position so the edit result can replace the same
				// slot in onActivityResult.
				intent.putExtra("PassengerInfo", (Serializable) passengerAdapter.getData().get(position));
				intent.putExtra("pos", position);
				// One-way edits get the full trip extras, round-trip edits get the policy list.
				// With neither flag set, no screen opens.
				if (isOneWay) {
					intent.putExtra("isOneWay", isOneWay);
					AppUtils.startActivityForResult(TicketPassgenerActivity.this, putTripExtras(intent), REQUEST_EDIT_PASSENGER);
				} else if (isRoundTrip) {
					intent.putExtra("isRoundTrip", isRoundTrip);
					intent.putExtra("checkPolicies", (Serializable) checkPolicies);
					AppUtils.startActivityForResult(TicketPassgenerActivity.this, intent, REQUEST_EDIT_PASSENGER);
				}
			}
		});
	}

	private void initTitle() {
		titleBar = new TitleBar(this, new TitleBar.TitleBarListener() {

			@Override
			public void onRightClick() {
				if (isOneWay) {
					Intent intent = new Intent(TicketPassgenerActivity.this, UsedPassgenerActivity.class);
					intent.putExtra("isOneWay", isOneWay);
					AppUtils.startActivity(TicketPassgenerActivity.this, putTripExtras(intent));
				} else if (isRoundTrip) {
					Intent intent = new Intent(TicketPassgenerActivity.this, UsedPassgenerActivity.class);
					intent.putExtra("isRoundTrip", isRoundTrip);
					intent.putExtra("checkPolicies", (Serializable) checkPolicies);
					AppUtils.startActivity(TicketPassgenerActivity.this, intent);
				}
			}
		});
		titleBar.setRightButton(R.string.ticket_used_passgener_label, R.drawable.transparent, this.getResources().getColor(R.color.white));
		titleBar.setTitle(R.string.ticket_add_passgener_title);
		// The argument is the number of the next passenger. For example, two passengers give a
		// button count of 3 and a title count of 2.
		refreshTitleCount(this.passengers.size() + 1);
		initPassengerList();
		loadCardData();
		registerSelectReceiver();

		// Read once during setup and used only when Send is pressed.
		seatCount = ((MyApplication) getApplication()).getMainTabIndex();
		tripType = ((MyApplication) getApplication()).getStartTabIndex();

	}

	private void registerSelectReceiver() {
		// selectReceiver is set in a field initializer, so it is already non-null here. It stays
		// registered until onDestroy.
		if (null != selectReceiver) {
			IntentFilter filter = new IntentFilter(
					"ACTION_SELECT_USED_PASSGENERS");
			this.registerReceiver(selectReceiver, filter);
		}
	}

	@Override
	public void onClick(View v) {
		String errorMsg;
		switch (v.getId()) {

		case R.id.cptxSend:
			// Example: with seatCount 2 and three listed passengers, an alert shows and nothing is
			// sent.
			if (seatCount < passengerAdapter.getCount()) {
				errorMsg = String.format(
						getString(R.string.error_seatcount_not_enough),
						seatCount, seatCount);
				switch (tripType) {
				case 2:
					errorMsg = getString(R.string.ticket_go_trip_label)
							+ errorMsg;
					break;
				case 3:
					errorMsg = getString(R.string.ticket_return_trip_label)
							+ errorMsg;
					break;
				default:
					break;
				}
				ToastUtils2.showAlert(this, errorMsg, alertLayout);
				return;
		
			}
			
			AppUtils.log("TicketPassgenerActivity", "childNum-->" + childNum);
			AppUtils.log("TicketPassgenerActivity", "adultNum-->" + adultNum);
			
			// When only children are listed, a dialog shows whose OK button just dismisses it. The
			// list is not sent and this screen stays open.
			if (childNum > 0 && adultNum == 0) {
				showChildTicketDialog();
			} else {
				sendPassengersResult();
			}

			break;
		case R.id.tvAddPassgener:
			Intent intent = new Intent(this, AddPassgenerActivity.class);
			if (isOneWay) {
				intent.putExtra("isOneWay", isOneWay);
				// 4399 is the add request code, handled in onActivityResult by appending the
				// returned passenger.
				AppUtils.startActivityForResult(this, putTripExtras(intent), 4399);
			} else if (isRoundTrip) {
				intent.putExtra("isRoundTrip", isRoundTrip);
				intent.putExtra("checkPolicies", (Serializable) checkPolicies);
				AppUtils.startActivityForResult(this, intent, 4399);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Delivers the result by broadcast rather than setResult, attaching whichever policy data
	 * matches the trip type, then finishes.
	 */
	private void sendPassengersResult() {
		Intent intent = new Intent();
		intent.putExtra("passengerList", (Serializable) passengers);
		intent.putExtra("operateType", operateType);
		intent.putExtra("childNum", childNum);
		intent.putExtra("adultNum", adultNum);
		if (isOneWay) {
			intent.putExtra("checkPolicy", checkPolicy);
		}
		if (isRoundTrip) {
			intent.putExtra("checkPolicies", (Serializable) checkPolicies);
			
		}
		intent.setAction("ACTION_WRITE_PASSENGERS");
		// Restricts delivery to receivers in this app's package.
		intent.setPackage(getPackageName());
		this.sendBroadcast(intent);
		AppUtils.finishActivity(this);
	}

	private void mergeUsedPassenger(PassengerInfo a, UsedPassenger b) {
	}

	public void addUsedPassengers(List<UsedPassenger> usedList) {
		if (passengers == null || passengers.size() == 0) {
			return;
		}
		for (UsedPassenger b : usedList) {
			for (PassengerInfo a : passengers) {
				mergeUsedPassenger(a, b);
			}
		}
		refreshTitleCount(this.passengers.size() + 1);
		refreshHandler.sendEmptyMessage(MSG_REFRESH);
	}

	private void addPassenger(PassengerInfo passenger) {
		this.passengers.add(passenger);
		// Classifies the new passenger with the same isChild test used everywhere, so the counts
		// stay consistent with the list.
		boolean isChildPassenger = AppUtils.isChild(passenger.identityNo);
		if (isChildPassenger) {
			childNum++;
		} else {
			adultNum++;
		}
		refreshTitleCount(this.passengers.size() + 1);
		refreshHandler.sendEmptyMessage(MSG_REFRESH);
	}

	private void initPassengerList() {
		// Zeroed first because countPassengers adds onto the current values.
		childNum = 0;
		adultNum = 0;
		AppUtils.log("TicketPassgenerActivity", " mPassengerList.size()--->" + passengers.size());
		countPassengers();
		passengerAdapter = new BaseListAdapter<PassengerInfo>(this, R.layout.item_passenger, passengers) {
			@Override
			protected void convert(ViewHolder holder, PassengerInfo passenger, int position) {
				bindChildTag(holder, passenger, position);
				bindFields(holder, passenger, position);
				bindCloseButton(holder, passenger, position);
			}

			private void bindFields(ViewHolder holder, PassengerInfo passenger, int position) {
				holder.setText(R.id.tvItemPassengerTitle,
						String.format(
								TicketPassgenerActivity.this.getString(R.string.format_first_passenger),
								position + 1));
				holder.setText(R.id.tvPassengerName, passenger.name);
				holder.setText(R.id.tvPassengerTel, passenger.mobile);
				// identityType 1 maps to cardNames[0].
				holder.setText(R.id.tvCheckIdCard, cardNames[passenger.identityType - 1]);
				holder.setText(R.id.tvCardNum, passenger.identityNo);
			}

			private void bindCloseButton(ViewHolder holder, final PassengerInfo passenger, final int position) {
				final ImageView passengerColseImageView = (ImageView) holder.getView(R.id.ivPassengerClose);
				passengerColseImageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// Updates the counters before removal. position is the one captured when
						// the row was bound, and each refresh rebinds it.
						boolean isChildPassenger = AppUtils.isChild(passenger.identityNo);
						if (isChildPassenger) {
							childNum--;
						} else {
							adultNum--;
						}
						removePassenger(position);
					}
				});
			}

			private void bindChildTag(ViewHolder holder, PassengerInfo passenger, int position) {
				boolean isChildPassenger = AppUtils.isChild(passenger.identityNo);
				if (isChildPassenger) {
					holder.getView(R.id.tvChildTicketTag).setVisibility(View.VISIBLE);
				} else {
					holder.getView(R.id.tvChildTicketTag).setVisibility(View.GONE);
				}
			}
		};
		passengerListView.setAdapter(passengerAdapter);
	}

	private void loadCardData() {
		cardIds = this.getResources().getIntArray(R.array.card_ids);
		cardNames = this.getResources().getStringArray(R.array.card_names);
		// Builds categories off the main thread from the two resource arrays loaded just above.
		new Thread(new Runnable() {

			@Override
			public void run() {
				categories.clear();
				for (int i = 0; i < cardIds.length; i++) {
					Categorie categorie = new Categorie();
					categorie.categories_id = cardIds[i];
					categorie.categories_name = cardNames[i];
					categories.add(categorie);
				}
			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A null intent, such as a screen left without a result, is ignored. resultCode is not
		// checked.
		if (intent != null) {
			switch (requestCode) {
			case REQUEST_EDIT_PASSENGER:
				operateType = 6;
				PassengerInfo newPassenger = (PassengerInfo) intent.getSerializableExtra("PassengerInfo");
				// Defaults to slot 0 when the extra is absent.
				int pos = intent.getIntExtra("pos", 0);
				passengers.set(pos, newPassenger);
				// Recounts from zero because the edited passenger may have moved between child and
				// adult.
				childNum = 0;
				adultNum = 0;
				countPassengers();
				refreshHandler.sendEmptyMessage(MSG_REFRESH);
				break;
			case REQUEST_EDIT_NAME:
				operateType = 6;
				String newName = intent.getStringExtra("info");
				if (!TextUtils.isEmpty(newName)) {
					passengers.get(currentPosition).name = newName;
					refreshHandler.sendEmptyMessage(MSG_REFRESH);
				}
				break;
			case REQUEST_EDIT_MOBILE:
				operateType = 6;
				String newMobile = intent.getStringExtra("info");
				if (!TextUtils.isEmpty(newMobile)) {
					passengers.get(currentPosition).mobile = newMobile;
					refreshHandler.sendEmptyMessage(MSG_REFRESH);
				}
				break;
			case REQUEST_EDIT_ID:
				operateType = 6;
				String newId = intent.getStringExtra("info");
				if (!TextUtils.isEmpty(newId)) {
					passengers.get(currentPosition).identityNo = newId;
					refreshHandler.sendEmptyMessage(MSG_REFRESH);
				}
				break;
			case 4399:
				operateType = 1;
				PassengerInfo passenger = (PassengerInfo) intent.getSerializableExtra("PassengerInfo");
				// addPassenger appends the passenger, updates the counts and refreshes the title
				// and list.
				addPassenger(passenger);
				break;
			default:
				break;
			}
		}
	}

	private void removePassenger(int pos) {
		this.passengers.remove(pos);
		// Removing the last passenger leads to finishIfEmpty instead of a refresh.
		if (this.passengers.size() != 0) {
			operateType = 2;
			refreshTitleCount(this.passengers.size() + 1);
			refreshHandler.sendEmptyMessage(MSG_REFRESH);
		} else {
			finishIfEmpty();
		}
	}

	/**
	 * Broadcasts the empty list with operateType 5, opens AddPassgenerActivity with the trip
	 * extras and closes this screen.
	 */
	private void finishIfEmpty() {
		if (this.passengers.size() == 0) {
			operateType = 5;
			Intent intent = new Intent();
			intent.putExtra("passengerList", (Serializable) passengers);
			intent.putExtra("operateType", operateType);
			intent.setAction("ACTION_WRITE_PASSENGERS");
			intent.setPackage(getPackageName());
			this.sendBroadcast(intent);

			Intent intent2 = new Intent(this, AddPassgenerActivity.class);
			intent2.putExtra("operateType", operateType);
			AppUtils.startActivity(this, putTripExtras(intent2));
			AppUtils.finishActivity(this);
		}
	}

	/**
	 * Returns the same intent so calls can be chained. checkPolicy is added even when it is null,
	 * as it is for round trips.
	 */
	private Intent putTripExtras(Intent intent) {
		intent.putExtra("from_code", this.fromCode);
		intent.putExtra("to_code", this.toCode);
		intent.putExtra("aircode", this.airCode);
		intent.putExtra("airno", this.airNo);
		intent.putExtra("bunk", this.bunk);
		intent.putExtra("airtime", this.airTime);
		intent.putExtra("fare", this.fare);
		intent.putExtra("checkPolicy", this.checkPolicy);
		return intent;
	}

	private void bindViews() {
		addPassengerButton = (TextView) findViewById(R.id.tvAddPassgener);
		bindListViews();
		sendButton = (CenterPictureTextView) findViewById(R.id.cptxSend);
		alertLayout = (LinearLayout) findViewById(R.id.llAlert);
	}

	private void bindListViews() {
		passengerListView = (FullDisplayListView) findViewById(R.id.lvPassenger);
		addPassengerButton = (TextView) findViewById(R.id.tvAddPassgener);
	}

	/**
	 * countUsed is one more than the passenger count. The button shows it as is and the title
	 * shows countUsed - 1.
	 */
	private void refreshTitleCount(int countUsed) {
		addPassengerButton.setText(String.format(getString(R.string.add_passenger_msg), countUsed));
		titleBar.setTitleText(String.format(this.getResources().getString(R.string.ticket_passgener_title), (countUsed - 1)));
	}

	private void readIntentExtras() {
		Intent intent = getIntent();
		// A missing list is replaced below with an empty one, so later code can index and add
		// without null checks.
		this.passengers = (List<PassengerInfo>) intent.getSerializableExtra("passengerList");
		operateType = intent.getIntExtra("operateType", 0);
		if (this.passengers == null) {
			this.passengers = new ArrayList<PassengerInfo>(7);
		}
		this.fromCode = intent.getStringExtra("from_code");
		this.toCode = intent.getStringExtra("to_code");
		this.airCode = intent.getStringExtra("aircode");
		this.airNo = intent.getStringExtra("airno");
		this.bunk = intent.getStringExtra("bunk");
		this.airTime = intent.getStringExtra("airtime");
		this.fare = intent.getStringExtra("fare");
		this.isOneWay = intent.getBooleanExtra("isOneWay", false);
		if (isOneWay) {
			checkPolicy = (AirTicketPolicy.Policy) intent.getSerializableExtra("checkPolicy");
		}

		this.isRoundTrip = intent.getBooleanExtra("isRoundTrip", false);
		if (isRoundTrip) {
			checkPolicies = (List<AirTicketPolicy.Policy>) intent.getSerializableExtra("checkPolicies");
		}

	}

	/**
	 * Merges passengers chosen on the used-passenger screen, skipping duplicates. operateType
	 * keeps its current value when the extra is absent, but checkPolicy is overwritten with
	 * whatever the broadcast carries.
	 */
	private BroadcastReceiver selectReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			AppUtils.log("TicketPassgenerActivity", "接收到广播");
			String action = intent.getAction();
			if ("ACTION_SELECT_USED_PASSGENERS".equals(action)) {
				List<PassengerInfo> list = (List<PassengerInfo>) intent.getSerializableExtra("infos");
				operateType = intent.getIntExtra("operateType", operateType);
				checkPolicy = (AirTicketPolicy.Policy) intent.getSerializableExtra("checkPolicy");
				importPassengers(list);
				refreshTitleCount(passengers.size() + 1);
				refreshHandler.sendEmptyMessage(MSG_REFRESH);
			}
		}
	};
	/**
	 * Posting MSG_REFRESH defers notifyDataSetChanged until the current callback returns. The
	 * adapter null check covers messages handled before initPassengerList.
	 */
	private Handler refreshHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_REFRESH:
				if (passengerAdapter != null) {
					passengerAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Each new passenger is added before the next is checked, so duplicates within the incoming
	 * list are also skipped. The counters change only for added passengers.
	 */
	private void importPassengers(List<PassengerInfo> list) {
		for (PassengerInfo p : list) {
			if (!containsPassenger(p)) {
				this.passengers.add(p);
				boolean isChildPassenger = AppUtils.isChild(p.identityNo);
				if (isChildPassenger) {
					childNum++;
				} else {
					adultNum++;
				}
			}
		}
	}

	/**
	 * Linear scan over the current list. It stops at the first match, so at most one alert shows
	 * for each candidate.
	 */
	private boolean containsPassenger(PassengerInfo p2) {
		for (PassengerInfo p1 : passengers) {
			if (isSamePassenger(p1, p2)) {
				return true;
			}
		}
		return false;
	}

	private boolean isSamePassenger(PassengerInfo p1, PassengerInfo p2) {
		// Passengers count as the same when both identity number and identity type match. Showing
		// the duplicate alert is a side effect of this check.
		if (p1.identityNo.equals(p2.identityNo) && p1.identityType == p2.identityType) {
			ToastUtils2.showAlert(this, String.format(getString(R.string.error_equal_passenger_import), p1.name, p2.name),
					alertLayout);
			return true;
		}
		return false;
	}

	@SuppressLint("ResourceAsColor")
	private void showChildTicketDialog() {
		final AgreeDialog dialog = new AgreeDialog(this);
		dialog.hideCancelButton();
		dialog.setOkTextRes(R.string.passenger_buy_child_ticket_ok);
		dialog.setOkTextColor(R.color.black);
		dialog.setTitleTextRes(R.string.passenger_buy_child_ticket_tip);
		dialog.getOkLayout().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		dialog.show();
	}

	/**
	 * Adds to childNum and adultNum rather than resetting them, so callers zero both first.
	 */
	private void countPassengers() {

		for (int i = 0; i < passengers.size(); i++) {
			boolean isChildPassenger = AppUtils.isChild(passengers.get(i).identityNo);
			if (isChildPassenger) {
				childNum++;
			} else {
				adultNum++;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppUtils.log("TicketPassgenerActivity", "onResume.");
		Analytics.onPageResume(this, "TicketPassgenerActivity");
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppUtils.log("TicketPassgenerActivity", "onPause.");
		Analytics.onPagePause(this, "TicketPassgenerActivity");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppUtils.log("TicketPassgenerActivity", "onDestroy.");
		// Pairs with registerSelectReceiver in initTitle.
		unregisterReceiver(this.selectReceiver);
		// Removes the stack entry that onCreate added.
		ActivityStack.getInstance().removeActivity(TicketPassgenerActivity.class.getSimpleName());
	}

}
