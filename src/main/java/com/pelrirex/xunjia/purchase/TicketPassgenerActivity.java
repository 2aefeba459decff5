/*
 * Keeps an editable list of ticket passengers and hands it back to the booking flow by broadcast.
 * onCreate reads the starting list and operateType from the intent, finds the views, then builds
 * the title bar, adapter, card-type arrays and receiver, in that order, because the count title
 * and adapter need both the list and the views. Adds, edits and imports arrive through
 * onActivityResult and the ACTION_SELECT_USED_PASSGENERS receiver. Each one changes the shared
 * passengers list, records an operateType and posts MSG_REFRESH to redraw. Sending, or deleting
 * the last passenger, broadcasts ACTION_WRITE_PASSENGERS with the list and operateType and
 * finishes the activity.
 */
package com.pelrirex.xunjia.purchase;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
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
import com.pelrirex.xunjia.adapter.CommonAdapter;
import com.pelrirex.xunjia.model.Categorie;
import com.pelrirex.xunjia.model.purchase.PassengerInfo;
import com.pelrirex.xunjia.model.purchase.UsedPassenger;
import com.pelrirex.xunjia.util.ActivityRegistry;
import com.pelrirex.xunjia.util.Analytics;
import com.pelrirex.xunjia.util.AlertUtil;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.MyApplication;
import com.pelrirex.xunjia.util.TitleBar;
import com.pelrirex.xunjia.util.ViewHolder;
import com.pelrirex.xunjia.views.CenterPictureTextView;
import com.pelrirex.xunjia.views.FullDisplayListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TicketPassgenerActivity extends Activity implements
		View.OnClickListener {

	private LinearLayout alertLayout;

	/**
	 * Shared by the adapter, the receiver and the result handlers. The adapter is built over this
	 * same list object, so changes show once MSG_REFRESH is handled.
	 */
	private List<PassengerInfo> passengers;

	private TextView addButton;

	private FullDisplayListView passengerList;

	private CenterPictureTextView sendButton;

	private TitleBar titleBar;

	/**
	 * Most passengers that may be sent. initTitleBar reads it from the application's getTabIndex
	 * value.
	 */
	private int seatCount = 0;

	/**
	 * Chooses the prefix of the seat-count alert: 2 and 3 add a trip label, and 1 or any other
	 * value adds none. It is read from the application's getPageSize value.
	 */
	private int tripType = 1;

	private final int MSG_INIT = 1;

	private final int MSG_REFRESH = 3;

	private final int REQUEST_EDIT_NAME = 19;

	private final int REQUEST_EDIT_MOBILE = 20;

	private final int REQUEST_EDIT_ID_NO = 21;

	private final int REQUEST_EXTRA = 23;

	private final int REQUEST_EDIT_PASSENGER = 22;

	private String[] cardNames;

	private int[] cardIds;

	private int mode = 1;

	private List<Categorie> categories = new ArrayList<Categorie>(6);

	/**
	 * Row that the name, mobile and ID-number edit results are written to.
	 */
	private int editPosition;

	private CommonAdapter<PassengerInfo> adapter;

	/**
	 * Kind of the last change, sent with the list in each ACTION_WRITE_PASSENGERS broadcast. It is
	 * set to 1 on add, 2 on a removal that leaves passengers, 5 when the list empties and 6 on
	 * each edit result, or is taken from the intent or the receiver.
	 */
	private int operateType = 0;

	/**
	 * Adapter refreshes are queued here, on the looper of the thread that built the activity,
	 * instead of running inline after each list change.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_REFRESH:
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Merges passengers picked elsewhere into the list. Entries matching an existing identity type
	 * and number are skipped, with an alert for each one.
	 */
	private BroadcastReceiver selectReceiver = new BroadcastReceiver() {

		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			AppUtils.logD("TicketPassgenerActivity", "\u63a5\u6536\u5230\u5e7f\u64ad");
			if ("ACTION_SELECT_USED_PASSGENERS".equals(intent.getAction())) {
				List<PassengerInfo> newPassengers = (List<PassengerInfo>) intent
						.getSerializableExtra("infos");
				// If the broadcast carries no operateType, the current value is kept.
				operateType =  intent.getIntExtra("operateType", operateType);
				importPassengers(newPassengers);
				updateCountTitle(passengers.size() + 1);
				handler.sendEmptyMessage(MSG_REFRESH);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Any registered UsedPassgenerActivity entry is dropped first; this activity registers
		// itself under its own simple name once setup is done.
		ActivityRegistry.getInstance().removeActivity(
				UsedPassgenerActivity.class.getSimpleName());
		AppUtils.logD("TicketPassgenerActivity", "onCreate.");
		setContentView(R.layout.item_passenger_top);

		readIntentExtras();

		findViews();

		initTitleBar();

		bindListeners();

		ActivityRegistry.getInstance().addActivity(
				TicketPassgenerActivity.class.getSimpleName(), this);
	}

	private void bindListeners() {
		addButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		// Tapping a row opens the editor with that passenger and its position. The
		// REQUEST_EDIT_PASSENGER result puts the edited passenger back at the returned position.
		passengerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(TicketPassgenerActivity.this,
						AddPassgenerActivity.class);
				intent.putExtra("PassengerInfo", (Serializable) adapter.getData()
						.get(position));
				intent.putExtra("pos", position);
				AppUtils.startActivityForResult(TicketPassgenerActivity.this,
						intent, REQUEST_EDIT_PASSENGER);
			}
		});
	}

	private void initTitleBar() {
		titleBar = new TitleBar(this, new TitleBar.TitleBarListener() {
			@Override
			public void onRightButtonClick() {
				Intent intent = new Intent(TicketPassgenerActivity.this,
						UsedPassgenerActivity.class);
				AppUtils.startActivity(TicketPassgenerActivity.this, intent);
			}
		});
		titleBar.setRightButton(R.string.ticket_used_passgener_label,
				R.drawable.transparent, getResources().getColor(R.color.white));
		titleBar.setTitle(R.string.ticket_add_passgener_title);
		// Needs titleBar (created just above), addButton from findViews, and a non-null list from
		// readIntentExtras.
		updateCountTitle(passengers.size() + 1);
		initAdapter();
		loadCardTypes();
		registerSelectReceiver();
		// Read here so the send check in onClick uses the values current when the screen was
		// built.
		seatCount = ((MyApplication) this.getApplication()).getTabIndex();
		tripType = ((MyApplication) this.getApplication()).getPageSize();
	}

	@SuppressWarnings("deprecation")
	private void registerSelectReceiver() {
		if (null != selectReceiver) {
			IntentFilter passgenerFilter = new IntentFilter(
					"ACTION_SELECT_USED_PASSGENERS");
			// From API 33, the receiver is registered as not exported, so only broadcasts from
			// this app reach it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(selectReceiver, passgenerFilter,
						Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(selectReceiver, passgenerFilter);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cptxSend:
			// Example: with seatCount 2 and three rows, the alert is shown and nothing is sent.
			// With three or more seats the list is broadcast.
			if (seatCount < adapter.getCount()) {
				String errMessage = String.format(
						getString(R.string.error_seatcount_not_enough),
						seatCount, seatCount);
				switch (tripType) {
				case 1:
					break;
				case 2:
					errMessage = getString(R.string.ticket_go_trip_label)
							+ errMessage;
					break;
				case 3:
					errMessage = getString(R.string.ticket_return_trip_label)
							+ errMessage;
					break;
				}
				AlertUtil.showAlert(this, errMessage, alertLayout);
			} else {
				sendPassengers();
			}
			break;
		case R.id.tvAddPassgener:
			Intent intent = new Intent(TicketPassgenerActivity.this,
					AddPassgenerActivity.class);
			// The result comes back under request code 4399 and is appended as a new passenger.
			AppUtils.startActivityForResult(this, intent, 4399);
			break;
		}
	}

	/**
	 * The broadcast carries the live list and operateType, is limited to this app's package, and
	 * is sent before the activity finishes.
	 */
	private void sendPassengers() {
		Intent broadIntent = new Intent();
		broadIntent.putExtra("passengerList", (Serializable) passengers);
		broadIntent.putExtra("operateType", operateType);
		broadIntent.setAction("ACTION_WRITE_PASSENGERS");
		broadIntent.setPackage(getPackageName());
		sendBroadcast(broadIntent);

		AppUtils.finishActivity(this);

	}

	/**
	 * @return the passengers
	 */
	public List<PassengerInfo> getPassengers() {
		// Returns a new empty list when none exists; otherwise it returns the live list, not a
		// copy.
		if (passengers == null) {
			return new ArrayList<PassengerInfo>(1);
		}
		return passengers;
	}

	/**
	 * Clears isUsed only when both the document type and the document number match.
	 */
	private void clearUsedFlag(PassengerInfo orgInfo, UsedPassenger usedPsg) {
		if (usedPsg.document_type == orgInfo.identityType
				&& usedPsg.nodocuments.equals(orgInfo.identityNo)) {
			orgInfo.isUsed = false;
		}
	}

	/**
	 * Checks every used entry against every passenger. It returns early when there are no
	 * passengers, before usedPsgs is read.
	 */
	public void markUsedPassengers(List<UsedPassenger> usedPsgs) {
		if (null == passengers || passengers.size() == 0) {
			return;
		}
		for (UsedPassenger usedPassenger : usedPsgs) {
			for (PassengerInfo orgInfo : passengers) {
				clearUsedFlag(orgInfo, usedPassenger);
			}
		}
		updateCountTitle(passengers.size() + 1);
		handler.sendEmptyMessage(MSG_REFRESH);
	}

	private void addPassenger(PassengerInfo passenger) {
		passengers.add(passenger);
		updateCountTitle(passengers.size() + 1);
		handler.sendEmptyMessage(MSG_REFRESH);
	}

	/**
	 * Each row's title shows position + 1, so the first row is formatted with 1.
	 */
	private void initAdapter() {
		adapter = new CommonAdapter<PassengerInfo>(this,
				R.layout.item_passenger, passengers) {
			@Override
			protected void convert(ViewHolder viewHolder,
					PassengerInfo t, final int position) {
				bindFields(viewHolder, t, position);
				bindCloseButton(viewHolder, t, position);
			}

			private void bindFields(ViewHolder viewHolder,
					PassengerInfo t, final int position) {
				viewHolder
						.setText(R.id.tvItemPassengerTitle,
								String.format(
										getString(R.string.format_first_passenger),
										(position + 1)));
				viewHolder.setText(R.id.tvPassengerName, t.name);
				viewHolder.setText(R.id.tvPassengerTel, t.mobile);
				// identityType is treated as 1-based: type 1 shows cardNames[0]. A type outside
				// 1..cardNames.length throws.
				viewHolder.setText(R.id.tvCheckIdCard,
						cardNames[t.identityType - 1]);
				viewHolder.setText(R.id.tvCardNum, t.identityNo);
			}

			private void bindCloseButton(ViewHolder viewHolder,
					PassengerInfo t, final int position) {
				ImageView closeButton = viewHolder
						.getView(R.id.ivPassengerClose);
				closeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The listener captures this row's bind-time position, which
						// removePassenger then deletes.
						removePassenger(position);
					}
				});
			}
		};
		passengerList.setAdapter(adapter);
	}

	/**
	 * Both arrays are loaded on the calling thread, so adapter rows can read cardNames at once.
	 * The loop runs over cardIds.length, so card_names needs at least that many entries.
	 */
	private void loadCardTypes() {
		cardIds = getResources().getIntArray(R.array.card_ids);
		cardNames = getResources().getStringArray(R.array.card_names);

		// Builds the categories list on a worker thread from the two arrays loaded above. The list
		// is cleared first, so calling this again does not duplicate entries.
		new Thread(new Runnable() {
			@Override
			public void run() {
				categories.clear();
				for (int i = 0; i < cardIds.length; i++) {
					Categorie category = new Categorie();
					category.categories_id = cardIds[i];
					category.categories_name = cardNames[i];
					categories.add(category);
				}
			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results without an Intent are ignored, whatever the request code or result code.
		if (data != null) {
			String result;
			switch (requestCode) {
			case REQUEST_EDIT_NAME:
				operateType = 6;
				result = data.getStringExtra("info");
				// An empty or missing value leaves the passenger unchanged, but operateType is
				// still set to 6.
				if (!TextUtils.isEmpty(result)) {
					passengers.get(editPosition).name = result;
					handler.sendEmptyMessage(MSG_REFRESH);
				}
				break;
			case REQUEST_EDIT_MOBILE:
				operateType = 6;
				result = data.getStringExtra("info");
				if (!TextUtils.isEmpty(result)) {
					passengers.get(editPosition).mobile = result;
					handler.sendEmptyMessage(MSG_REFRESH);
				}
				break;
			case REQUEST_EDIT_ID_NO:
				operateType = 6;
				result = data.getStringExtra("info");
				if (!TextUtils.isEmpty(result)) {
					passengers.get(editPosition).identityNo = result;
					handler.sendEmptyMessage(MSG_REFRESH);
				}
				break;
			case REQUEST_EDIT_PASSENGER:
				operateType = 6;
				PassengerInfo passengerInfo = (PassengerInfo) data
						.getSerializableExtra("PassengerInfo");
				// If no "pos" extra is returned, the passenger at index 0 is replaced.
				int pos = data.getIntExtra("pos", 0);
				passengers.set(pos, passengerInfo);
				handler.sendEmptyMessage(MSG_REFRESH);
				break;

			// New passengers are appended without the duplicate check used for imports.
			case 4399:
				operateType = 1;
				PassengerInfo newPassenger = (PassengerInfo) data
						.getSerializableExtra("PassengerInfo");
				addPassenger(newPassenger);

			default:
				break;
			}
		}
	}

	/**
	 * When passengers remain, the list is refreshed with operateType 2. Removing the last one goes
	 * to goAddIfEmpty, which leaves this screen.
	 */
	private void removePassenger(int position) {
		passengers.remove(position);
		if(passengers.size() != 0){
			operateType = 2;
			updateCountTitle(passengers.size() + 1);
			handler.sendEmptyMessage(MSG_REFRESH);
		}else{
			goAddIfEmpty();
		}
	}

	/**
	 * Broadcasts the empty list with operateType 5, opens the add screen with the same
	 * operateType, and finishes this activity.
	 */
	private void goAddIfEmpty() {
		if (passengers.size() == 0) {
			operateType= 5;
			Intent broadIntent = new Intent();
			broadIntent.putExtra("passengerList", (Serializable) passengers);
			broadIntent.putExtra("operateType", operateType);
			broadIntent.setAction("ACTION_WRITE_PASSENGERS");
			sendBroadcast(broadIntent);
			
			Intent intent = new Intent(TicketPassgenerActivity.this,
					AddPassgenerActivity.class);
			intent.putExtra("operateType", operateType);
			AppUtils.startActivity(TicketPassgenerActivity.this, intent);
			AppUtils.finishActivity(this);
		}
	}

	private void findViews() {
		addButton = (TextView) findViewById(R.id.tvAddPassgener);
		findListView();
		sendButton = (CenterPictureTextView) findViewById(R.id.cptxSend);
		alertLayout = (LinearLayout) findViewById(R.id.llAlert);
	}

	/**
	 * Looks up the list view and also sets addButton again from the same view id.
	 */
	private void findListView() {
		passengerList = (FullDisplayListView) findViewById(R.id.lvPassenger);
		addButton = (TextView) findViewById(R.id.tvAddPassgener);
	}

	/**
	 * The add button shows size and the title shows size - 1. Callers pass passengers.size() + 1,
	 * so with two passengers the button is formatted with 3 and the title with 2.
	 */
	private void updateCountTitle(int size) {
		addButton.setText(String.format(
				getString(R.string.add_passenger_msg), size));
		titleBar.setTitleText(String.format(getResources().getString(
				R.string.ticket_passgener_title), size - 1));
	}

	@SuppressWarnings("unchecked")
	private void readIntentExtras() {
		// If no list is passed, an empty one is used, so later code never sees null.
		passengers = (List<PassengerInfo>) this.getIntent()
				.getSerializableExtra("passengerList");
		operateType = this.getIntent().getIntExtra("operateType", 0);
		if (passengers == null) {
			// The count title is set once the views and title bar exist
			passengers = new ArrayList<PassengerInfo>(7);
		}
	}

	/**
	 * The duplicate check runs against the growing list, so two matching entries in the same
	 * import also collapse to one.
	 */
	private void importPassengers(List<PassengerInfo> newPassengers) {
		for (PassengerInfo passenger : newPassengers) {
			if (!isDuplicate(passenger)) {
				passengers.add(passenger);
			}
		}
	}

	private boolean isDuplicate(PassengerInfo newPassenger) {
		for (PassengerInfo orgPassenger : passengers) {
			if (isSamePassenger(orgPassenger, newPassenger)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A match needs an equal identity number and an equal identity type. Each match shows an alert
	 * naming the existing passenger and the new one.
	 */
	private boolean isSamePassenger(PassengerInfo orgPassenger,
			PassengerInfo newPassenger) {

		if (orgPassenger.identityNo.equals(newPassenger.identityNo)
				&& orgPassenger.identityType == newPassenger.identityType) {

			String errorMsg = String.format(
					getString(R.string.error_equal_passenger_import),
					orgPassenger.name, newPassenger.name);
			AlertUtil.showAlert(this, errorMsg, alertLayout);

			return true;
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppUtils.logD("TicketPassgenerActivity", "onResume.");
		Analytics.onPageResume(this, TicketPassgenerActivity.class.getSimpleName());
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppUtils.logD("TicketPassgenerActivity", "onPause.");
		Analytics.onPagePause(this, TicketPassgenerActivity.class.getSimpleName());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppUtils.logD("TicketPassgenerActivity", "onDestroy.");
		// The receiver registered in initTitleBar is unregistered here, and the registry entry
		// added in onCreate is removed.
		unregisterReceiver(selectReceiver);
		ActivityRegistry.getInstance().removeActivity(TicketPassgenerActivity.class.getSimpleName());
	}

}
