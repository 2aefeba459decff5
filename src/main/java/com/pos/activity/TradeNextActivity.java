/*
 * Screen that takes a card payment through a Bluetooth terminal, building trade RequestParams with
 * itself as both device and result listener for a BluetoothTradePresenter. After making sure
 * Bluetooth is on it calls startTrade, and the presenter's texts are posted to messageHandler,
 * which shows them in a progress dialog. A successful result builds a TransactionInfo and opens
 * SignOrderActivity with imgTyp "00". Toasts and tips schedule the screen to close after five
 * seconds.
 */
package com.pos.activity;

import app.bank.AppHolder;
import app.bank.BankRepository;
import app.bank.BatchInfo;
import app.bank.RequestParams;
import app.bank.TransactionInfo;
import app.receipt.ReceiptAmountView;
import app.ui.ProgressDialog2;
import callback.QueryCallback;
import callback.TradeResultCallback;
import iso8583.FileStore;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Map;

public class TradeNextActivity extends Activity implements TradeResultCallback, QueryCallback {
	private ReceiptAmountView receiptView = null;
	private RequestParams tradeParams = null;
	private Toast toast = null;
	/**
	 * Matched in onActivityResult to recognise the reply to the Bluetooth-enable prompt.
	 */
	private final int requestCodeEnableBluetooth = 9999;
	ArrayList<Message> messageList = new ArrayList<>();
	private BluetoothAdapter bluetoothAdapter = null;
	String payMoney;
	private BluetoothTradePresenter presenter;
	private ProgressDialog2 progressDialog;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (this.progressDialog != null) {
			this.progressDialog.dismiss();
		}
		// Set to null after dismissal; handler message 1 builds a new dialog if it finds none.
		this.progressDialog = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		this.receiptView = new ReceiptAmountView(this);
		super.setContentView(this.receiptView);
		payMoney = this.getIntent().getStringExtra("payMoney");
		this.tradeParams = new RequestParams();
		this.tradeParams.context = this;
		this.tradeParams.handler = this.messageHandler;
		this.tradeParams.callback = this.receiptView.listPanel;
		this.tradeParams.device = this;
		this.tradeParams.title = payMoney;
		this.tradeParams.text = AppHolder.state.tradeType;
		// TYPE_TRADE makes the presenter call sendText with payMoney as the amount when a terminal
		// is chosen.
		this.tradeParams.resultCode = BluetoothTradePresenter.TYPE_TRADE;
		// This activity is both the device for messages (through tradeParams) and the listener for
		// trade results.
		this.presenter = new BluetoothTradePresenter(this.tradeParams, this);
		this.progressDialog = new ProgressDialog2(this);
		this.initViews();
		this.initBluetooth();
	}

	/**
	 * No adapter gives a tip and a close after five seconds; Bluetooth off raises the system
	 * prompt; otherwise the trade starts at once.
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

	protected void showTip(String tip) {
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(this, tip, Toast.LENGTH_LONG);
		toast.show();
		// Message 2 closes the screen, so every tip ends it after five seconds.
		this.messageHandler.sendEmptyMessageDelayed(2, 5 * 1000);
	}

	private void initViews() {
		String bankName = BankRepository.getInstance().getBankNameById(AppHolder.state.bankId);
		this.receiptView.accountValue.setText(bankName);
		String cardNoHint = AppHolder.state.cardNo;
		// With no card number the hint is left empty; otherwise the first six and last four
		// characters are kept, e.g. "1234567890123456" becomes "123456******3456", which needs at
		// least six characters.
		if (cardNoHint != null) {
			int length = cardNoHint.length();
			StringBuffer bf = new StringBuffer();
			for (int i = 6; i < length - 4; i++) {
				bf.append("*");
			}
			String replaced = cardNoHint.substring(0, 6) + bf.toString() + cardNoHint.substring(length - 4, length);
			this.receiptView.hintValue.setText(replaced);

		}
		FileStore.init(this);
		this.receiptView.amountValue.setText(this.payMoney);
		this.receiptView.header.backIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Only codes 1 (show text) and 2 (dismiss and close) are handled; other messages are
			// ignored.
			switch (msg.what) {
			case 1:// 显示提示
				try {
					if (progressDialog == null) {
						progressDialog = new ProgressDialog2(TradeNextActivity.this);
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
				TradeNextActivity.this.finish();
				break;
			}
		}
	};

	@Override
	public void onWithdrawSuccess(BatchInfo extra) {
		TransactionInfo entity = new TransactionInfo();
		entity.slipNo = extra.message;
		// The BatchInfo fields map to differently named TransactionInfo fields, and operator takes
		// the screen's amount.
		entity.authCode = extra.traceNo;
		entity.operator = this.payMoney;
		entity.reference = AppHolder.state.terminalNo;
		entity.traceNo = extra.status;
		entity.batchNo = extra.batchNo;
		Intent intent = new Intent(this, SignOrderActivity.class);
		intent.putExtra("entity", entity);
		intent.putExtra("imgTyp", "00");
		this.startActivity(intent);
		this.finish();
	}

	@Override
	public void onTradeSuccess(BatchInfo extra) {
		TransactionInfo entity = new TransactionInfo();
		entity.slipNo = extra.message;
		entity.authCode = extra.traceNo;
		entity.operator = this.payMoney;
		entity.reference = AppHolder.state.terminalNo;
		entity.traceNo = extra.status;
		entity.batchNo = extra.batchNo;
		Intent intent = new Intent(this, SignOrderActivity.class);
		intent.putExtra("entity", entity);
		intent.putExtra("imgTyp", "00");
		this.startActivity(intent);
		this.finish();
	}

	@Override
	protected void onPause() {
		// The connector is released only when finishing, so it stays open across pauses such as
		// the Bluetooth prompt.
		if (this.isFinishing()) {
			if (null != this.presenter) {
				this.presenter.release();
			}
		}
		super.onPause();
	}

	@Override
	public void showMessage(String message) {
		Message m = new Message();
		m.what = 1;
		m.obj = message;
		messageHandler.sendMessage(m);
	}

	@Override
	public void showToast(String message) {
		// Besides showing the text, message 2 is scheduled, so every toast closes the screen after
		// five seconds.
		Message m = new Message();
		m.what = 1;
		m.obj = message;
		messageHandler.sendMessage(m);
		this.messageHandler.sendEmptyMessageDelayed(2, 5 * 1000);
	}

	@Override
	public void onQueryCrd(Map<String, String> params) {
		// Card-transaction query replies are not used on the payment screen.
		return;
	}
}
