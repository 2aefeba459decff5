/*
 * Screen that cancels an earlier card payment through a Bluetooth terminal, building withdrawal
 * RequestParams with itself as device and passing them to a BluetoothTradePresenter. Once
 * Bluetooth is on, the presenter reads the card, and its query reply comes back through
 * onQueryCrd, is moved to the main thread and shown in a CardSelectPopup. Picking a row calls
 * callbackHashMap, which submits that record. A successful withdrawal opens SignOrderActivity with
 * imgTyp "01". Progress and error texts go through messageHandler to one progress dialog, and
 * toasts, tips and empty results also schedule the screen to close.
 */
package com.pos.activity;

import app.bank.AppHolder;
import app.bank.BatchInfo;
import app.bank.RequestParams;
import app.bank.SettlementInfo;
import app.bank.TransactionInfo;
import app.card.CardSession;
import app.payment.XmlMapParser;
import app.receipt.DetailInfoView;
import app.ui.CardSelectPopup;
import app.ui.ProgressDialog2;
import app.codec.StringResources;
import callback.QueryCallback;
import callback.TradeResultCallback;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import java.util.List;
import java.util.Map;

public class TradeCancelNextActivity extends Activity implements View.OnClickListener, QueryCallback, CardSelectPopup.SelectCallback {
	private DetailInfoView bodyView = null;
	private String payMoney = null;
	private BluetoothAdapter bluetoothAdapter = null;
	private Toast toast = null;
	/**
	 * Request code that onActivityResult matches to know the reply is the Bluetooth-enable prompt.
	 */
	private final int requestCodeEnableBluetooth = 9999;
	private SettlementInfo queryResult = null;
	private ProgressDialog2 progressDialog;
	private BluetoothTradePresenter presenter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		bodyView = new DetailInfoView(this);
		super.setContentView(bodyView);
		progressDialog = new ProgressDialog2(this);
		// This starting amount is later replaced by the chosen row's TXN_AMT in callbackHashMap.
		payMoney = getIntent().getStringExtra("payMoney");
		// text selects the connector type in the presenter, and device = this routes its
		// showMessage, showToast and onQueryCrd calls back here.
		RequestParams tradeParams = new RequestParams();
		tradeParams.context = this;
		tradeParams.handler = this.messageHandler;
		tradeParams.callback = this.bodyView.bodyView;
		tradeParams.title = this.payMoney;
		tradeParams.text = AppHolder.state.tradeType;
		tradeParams.resultCode = BluetoothTradePresenter.TYPE_WITHDRAW;
		tradeParams.device = this;
		this.presenter = new BluetoothTradePresenter(tradeParams, new TradeResultCallback() {
			@Override
			public void onWithdrawSuccess(BatchInfo info) {
				// payMoney is read when the callback runs, so it holds the amount from the
				// selected transaction rather than the intent extra.
				TransactionInfo entity = new TransactionInfo();
				entity.slipNo = info.message;
				entity.authCode = info.traceNo;
				entity.operator = payMoney;
				entity.reference = AppHolder.state.terminalNo;
				entity.traceNo = info.status;
				entity.batchNo = info.batchNo;
				Intent intent = new Intent(TradeCancelNextActivity.this, SignOrderActivity.class);
				intent.putExtra("entity", entity);
				// "01" marks a cancellation slip; TradeNextActivity sends "00" for a payment.
				intent.putExtra("imgTyp", "01");
				startActivity(intent);
				TradeCancelNextActivity.this.finish();
			}

			@Override
			public void onTradeSuccess(BatchInfo info) {

			}
		});
		// Views are set up before initBluetooth, because that may call startTrade at once.
		this.initViews();
		this.initBluetooth();
	}

	/**
	 * With no adapter the tip shows and the screen closes after five seconds; with Bluetooth off
	 * the system prompt is raised; otherwise the trade starts now.
	 */
	private void initBluetooth() {
		this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (this.bluetoothAdapter == null) {
			showTip("未发现本机存在蓝牙设备");
		} else {
			if (!this.bluetoothAdapter.isEnabled()) {
				this.openLocalBluetooth();
			} else {
				this.presenter.startTrade();
			}
		}
	}

	public void openLocalBluetooth() {
		Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		startActivityForResult(intent, requestCodeEnableBluetooth);
	}

	protected void showTip(String tip) {
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(this, tip, Toast.LENGTH_LONG);
		toast.show();
		// Message 2 closes the activity, so every tip ends the screen five seconds later.
		this.messageHandler.sendEmptyMessageDelayed(2, 5 * 1000);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == requestCodeEnableBluetooth) {
			if (resultCode == Activity.RESULT_OK) {
				openLocalBluetoothResult(true);
			} else if (resultCode == Activity.RESULT_CANCELED) {
				openLocalBluetoothResult(false);
			}
		}
	}

	public void openLocalBluetoothResult(boolean bOpenBl) {
		if (bOpenBl) {
			this.presenter.startTrade();
		} else {
			showTip("客户拒绝打开本机蓝牙");
		}
	}

	private void initViews() {
		// Keeps the first six and last four characters and stars the rest, e.g. "1234567890123456"
		// (16) gives six stars: "123456******3456". cardNo must be non-null and at least six
		// characters long, or substring throws.
		String cardNo = AppHolder.state.cardNo;
		int length = cardNo.length();
		StringBuffer bf = new StringBuffer();
		for (int i = 6; i < length - 4; i++) {
			bf.append("*");
		}
		cardNo = cardNo.substring(0, 6) + bf.toString() + cardNo.substring(length - 4, length);
		this.bodyView.extraText.setText(cardNo);
		this.bodyView.confirmButton.setOnClickListener(this);
		this.bodyView.headerBar.backIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}

		});
		this.bodyView.headerBar.titleText.setText("交易撤销");
		this.bodyView.valueText.setText(AppHolder.state.amountText);
	}

	private void handleQueryResult(Map<String, String> map) {
		// A null map leaves the progress dialog as it is.
		if (map == null) {
			return;
		}
		String txnData = map.get("respTxnData");
		if (txnData != null) {
			try {
				// An empty list, a parse error or a missing respTxnData field all show the
				// no-transaction text and close the screen two seconds later via message 3.
				List<Map<String, String>> items = XmlMapParser.parseToList(txnData.trim());
				if (items.size() > 0) {
					CardSelectPopup pop = new CardSelectPopup(this);
					pop.showCards(items, map);
					pop.setCallback(this);
					pop.showAtLocation(this.bodyView, Gravity.CENTER, 0, 0);
					progressDialog.dismiss();
				} else {
					this.progressDialog.setMessage(StringResources.getNoTransactionFoundMessage());
					this.messageHandler.sendEmptyMessageDelayed(3, 2000);
				}
			} catch (Exception e) {
				e.printStackTrace();
				this.progressDialog.setMessage(StringResources.getNoTransactionFoundMessage());
				this.messageHandler.sendEmptyMessageDelayed(3, 2000);
			}
		} else {
			this.progressDialog.setMessage(StringResources.getNoTransactionFoundMessage());
			this.messageHandler.sendEmptyMessageDelayed(3, 2000);
		}
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (this.progressDialog != null) {
			this.progressDialog.dismiss();
		}
	}

	public void btHideDisp() {
		messageHandler.sendEmptyMessageDelayed(2, 3000);
	}

	public void setText(String text) {
		Message m = new Message();
		m.what = 1;
		m.obj = text;
		this.messageHandler.sendMessage(m);
	}

	/**
	 * Message code for a query reply, kept apart from the 1, 2 and 3 used for dialog and closing.
	 */
	public final int msg_handleQueryInfo = 123456;

	@Override
	public void callbackHashMap(Map<String, String> map) {
		queryResult = new SettlementInfo();
		queryResult.cardNo = map.get("BAT_NO");
		queryResult.amount = map.get("CSEQ_NO");
		queryResult.date = map.get("CRD_NO");
		queryResult.time = map.get("TXN_AMT");
		CardSession.cardNumber = map.get("CRD_NO");
		// Updating payMoney here is what onWithdrawSuccess later reports as the operator amount.
		this.payMoney = map.get("TXN_AMT");
		presenter.submitTrade(queryResult);
	}

	@Override
	public void showMessage(String message) {
		Message m = this.messageHandler.obtainMessage();
		m.what = 1;
		m.obj = message;
		this.messageHandler.sendMessage(m);
	}

	@Override
	public void showToast(String message) {
		// Same as showMessage but also schedules message 2, so every toast closes the screen after
		// five seconds.
		Message m = this.messageHandler.obtainMessage();
		m.what = 1;
		m.obj = message;
		this.messageHandler.sendMessage(m);
		this.messageHandler.sendEmptyMessageDelayed(2, 5 * 1000);
	}

	/**
	 * Runs on the main thread, so presenter texts sent from its worker thread reach the dialog
	 * safely through here.
	 */
	Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 显示提示
				try {
					// Builds the dialog if it is missing before it is shown.
					if (progressDialog == null) {
						progressDialog = new ProgressDialog2(TradeCancelNextActivity.this);
					}
					progressDialog.setMessage((String) msg.obj);
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2:// 结束Activity
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				TradeCancelNextActivity.this.finish();
				break;
			case 3:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				TradeCancelNextActivity.this.finish();
				break;
			case msg_handleQueryInfo:
				if (msg.obj != null) {
					// onQueryCrd always puts a Map in obj, which makes this cast hold.
					handleQueryResult((Map<String, String>) msg.obj);
				}
				break;
			}
		}
	};

	@Override
	protected void onPause() {
		// The presenter is released only when finishing, so the connection survives ordinary
		// pauses such as the Bluetooth-enable prompt.
		if (this.isFinishing()) {
			if (null != this.presenter) {
				this.presenter.release();
			}
		}
		super.onPause();
	}

	@Override
	public void onQueryCrd(Map<String, String> params) {
		// Called from the presenter's query thread; posting here moves handleQueryResult onto the
		// main thread.
		Message message = this.messageHandler.obtainMessage(this.msg_handleQueryInfo);
		message.obj = params;
		this.messageHandler.sendMessage(message);
	}
}
