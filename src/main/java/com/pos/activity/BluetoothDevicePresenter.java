/*
 * Drives a card-reader payment screen. It finds Bluetooth terminals whose names fit a pattern,
 * lists them, and connects to the one the user taps, either to connect only or to connect and pay
 * the request's amount. It also reports reader progress, errors and results back through the
 * request's callbacks. Discovery results arrive through discoverOneDevice and discoverComplete.
 * Reader progress and connection results are turned into page changes on a Handler, and a
 * card-number query is sent to the server on a worker thread.
 */
package com.pos.activity;

import model.AppConfig;
import model.BaseReaderHandler;
import model.DeviceEntry;
import model.PayRequest;
import model.PayResult;
import model.TradeInfo;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import app.device.CardTransactionHandler;
import app.device.DeviceListAdapter;

import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;

import app.info.InfoFlipper;

import callback.PayCallback;
import callback.TradeStatusListener;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import app.codec.UiStrings;
import app.image.DateUtils;
import app.image.HmacSigner;
import http.HttpClient2;
import protocol.error.QueryException;

@SuppressLint("NewApi")
public class BluetoothDevicePresenter
		implements AdapterView.OnItemClickListener, CommunicationManagerBase.DeviceSearchListener, TradeStatusListener {

	/**
	 * Static, so one chosen terminal is shared by every presenter instance; startTrade reuses it
	 * when the channel is already connected.
	 */
	private static DeviceEntry selectedDevice = null;

	private InfoFlipper viewFlipper = null;
	private BaseReaderHandler bluetoothChannel = null;
	private PayRequest tradeParams = null;
	private DeviceListAdapter deviceAdapter = null;
	private PayCallback tradeListener = null;
	private Pattern deviceNamePattern;
	/**
	 * These three constants are sent as fields of every card query and are covered by its hmac.
	 */
	final String characterSet = "02";
	final String signType = "MD5";
	final String version = "1.0.0";
	private TextView titleView;
	private String[] stepTitles;

	/**
	 * The order matters: initChannel runs first, initViews needs viewFlipper set just above, and
	 * initDeviceAdapter runs before any discovery callback can add entries.
	 */
	public BluetoothDevicePresenter(PayRequest tradeParams, PayCallback tradeListener) {
		this.tradeParams = tradeParams;
		this.viewFlipper = this.tradeParams.flipper;
		// only terminals named like "M3x-xxxxxxxx" are offered
		this.deviceNamePattern = Pattern.compile("^M3[0-9]-[0-9]{8}");
		this.tradeListener = tradeListener;
		initChannel();
		initViews();
		initDeviceAdapter();
	}

	public void stopChannel() {
		if (bluetoothChannel != null) {
			bluetoothChannel.stop();
		}
	}

	private void initDeviceAdapter() {
		this.deviceAdapter = new DeviceListAdapter(this.tradeParams.context);
		this.tradeParams.flipper.secondList.setAdapter(this.deviceAdapter);
	}

	private void initChannel() {
		// Only trade type "3" gets a reader channel; for any other type bluetoothChannel stays
		// null and startTrade does nothing.
		if (this.tradeParams.tradeType.equals("3")) {
			bluetoothChannel = new CardTransactionHandler(this.tradeParams.context, this);
		}
	}

	public void startTrade() {
		if (this.bluetoothChannel != null) {
			// When already connected, no search runs and the stored selectedDevice is used
			// straight away.
			if (bluetoothChannel.isConnected()) {
				this.tradeParams.messageCallback.showLoading("正在初始化...");
				try {
					// Mode 9 opens the terminal only, while mode 8 connects and starts a payment
					// for tradeParams.amount; any other mode shows the loading text and then does
					// nothing further.
					if (this.tradeParams.tradeMode == 9) {
						try {
							bluetoothChannel.connect(selectedDevice);
						} catch (Exception ex) {
							this.tradeParams.messageCallback.showLoadingThenClose("POS连接失败");
							ex.printStackTrace();
						}
					} else if (this.tradeParams.tradeMode == 8) {
						try {
							bluetoothChannel.connectAndPay(selectedDevice, this.tradeParams.amount);
						} catch (Exception ex) {
							this.tradeParams.messageCallback.showLoadingThenClose("交易失败，" + ex.getMessage());
							ex.printStackTrace();
						}
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else {
				// A fresh search starts from an empty list, and the badge animation runs until
				// discoverComplete finds no match.
				if (deviceAdapter != null) {
					this.deviceAdapter.clear();
				}
				this.viewFlipper.firstBadge.setAnimation(this.viewFlipper.rotateAnimation);
				// This compares exact classes, so a subclass of CardTransactionHandler would not
				// start a search.
				if (this.bluetoothChannel.getClass().equals(CardTransactionHandler.class)) {
					this.bluetoothChannel
							.searchDevices(CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH, this);

				}
			}
		}
	}

	public void sendPayload(TradeInfo tradeInfo) {
		try {
			this.bluetoothChannel
					.sendTradeInfo(null, tradeInfo);
		} catch (Exception ex) {
			this.tradeParams.messageCallback.showLoadingThenClose("交易失败，" + ex.getMessage());
			ex.printStackTrace();
		}
	}

	public void showStep(int step) {
		// Steps 0 to 3 index both the flipper pages and stepTitles; larger values are ignored.
		if (step < 4) {
			this.viewFlipper.setDisplayedChild(step);
			this.titleView.setText(stepTitles[step]);
		}
	}

	public void initViews() {
		titleView = this.viewFlipper.firstValue;
		this.viewFlipper.secondList.setOnItemClickListener(this);
		this.stepTitles = UiStrings.getScanPrompts();
		this.titleView.setText(stepTitles[0]);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (this.deviceAdapter != null && this.tradeParams != null) {
			this.tradeParams.messageCallback.showLoading("正在打开终端...");
			deviceAdapter.selectEntry(position);
			// Stored in the static field so that a later startTrade on a connected channel can
			// reuse it.
			selectedDevice = deviceAdapter.getEntry(position);
			if (this.tradeParams.tradeMode == 9) {
				try {
					bluetoothChannel.connect(selectedDevice);
				} catch (Exception ex) {
					this.tradeParams.messageCallback.showLoadingThenClose("POS连接失败");
					ex.printStackTrace();
				}
			} else if (this.tradeParams.tradeMode == 8) {
				try {
					bluetoothChannel.connectAndPay(selectedDevice, this.tradeParams.amount);
				} catch (Exception ex) {
					this.tradeParams.messageCallback.showLoadingThenClose("交易失败，" + ex.getMessage());
					ex.printStackTrace();
				}
			}

		}
	}

	@Override
	public void discoverComplete() {
		// The dialog is closed only when the search ends with an empty list; if devices were
		// found, it waits for the user to tap one.
		if (this.deviceAdapter == null || this.deviceAdapter.getCount() <= 0) {
			this.tradeParams.messageCallback.showLoadingThenClose("找不到匹配的蓝牙");
			this.viewFlipper.firstBadge.clearAnimation();
		}
	}

	@Override
	public void discoverOneDevice(DeviceInfo paramPkisDevice) {
		if (paramPkisDevice.getName() != null
				&& this.deviceNamePattern.matcher(paramPkisDevice.getName()).matches()) {
			DeviceEntry localDeviceInfo = new DeviceEntry();
			// Each discovered terminal is listed as unpaired, and the first match moves the
			// flipper to the list page (step 1).
			localDeviceInfo.paired = false;
			localDeviceInfo.device = paramPkisDevice;
			deviceAdapter.addEntry(localDeviceInfo);
			showStep(1);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler stepHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// This must equal stepMessageWhat; messages with any other what are passed to the
				// default Handler.
				case 90000:
					viewFlipper.setDisplayedChild(msg.arg1);
					break;
				default:
					super.handleMessage(msg);
			}

		}
	};
	private final int stepMessageWhat = 90000;

	@Override
	public void onProgressStep(int step) {
		// Unlike showStep, this path accepts 0 to 3, changes only the page and leaves the title as
		// it is.
		if (step >= 0 && step <= 3) {
			Message msg = stepHandler.obtainMessage(stepMessageWhat);
			msg.arg1 = step;
			stepHandler.sendMessage(msg);
		}

	}


	@Override
	public void showErrorMessage(int errorCode, String errorMessage) {
		System.err.println("收到消息:" + errorMessage + "(" + errorCode + ")");
		// Code 0 is progress, so the text replaces the loading text and the dialog stays open. Any
		// other code closes the dialog, with codes 36368, 36369 and 20 given fixed texts for
		// timeout, user cancel and Bluetooth disconnect.
		if (errorCode == 0) {
			this.tradeParams.messageCallback.showLoading(errorMessage);
		} else {
			if (errorCode == 36368) {
				errorMessage = "用户操作超时";
			} else if (errorCode == 36369) {
				errorMessage = "用户取消操作";
			} else if (errorCode == 20) {
				errorMessage = "蓝牙已断开";
			}
			this.tradeParams.messageCallback.showLoadingThenClose(errorMessage);
		}
	}

	@Override
	public void onConnectionResult(boolean paramBoolean) {
		if (paramBoolean) {
			Message msg = stepHandler.obtainMessage(stepMessageWhat);
			// A successful connection jumps straight to page 2.
			msg.arg1 = 2;
			stepHandler.sendMessage(msg);
		} else {
			this.tradeParams.messageCallback.showLoadingThenClose("POS连接失败");
		}

	}

	@Override
	public void showMessage(int errorCode, String errorMessage) {


		this.tradeParams.messageCallback.showLoadingThenClose(errorMessage);

	}

	@Override
	public void queryCard(String cardNo) {
		this.tradeParams.messageCallback.showLoading(UiStrings.getQueryingMessage());

		// The network request runs off the calling thread, so the messageCallback calls below are
		// made from this worker thread.
		new Thread() {
			@Override
			public void run() {
				Map<String, String> paramMap = new HashMap<String, String>();
				paramMap.put("characterSet", characterSet);
				paramMap.put("signType", signType);
				paramMap.put("type", "qryCrdTxn");
				paramMap.put("version", version);
				paramMap.put("merchantId", AppConfig.TerminalSettings.merchantId);
				// The current millisecond time acts as the request id, so two queries in the same
				// millisecond would share one.
				paramMap.put("requestId", String.valueOf(System.currentTimeMillis()));
				paramMap.put("trmNo", AppConfig.TerminalSettings.terminalNo);
				paramMap.put("mobilelNo", AppConfig.TerminalSettings.mobileNo);
				paramMap.put("cardNo", cardNo);
				paramMap.put("txnDt", DateUtils.currentDate());

				// The plus-separated list gives the fields, in order, that HmacSigner signs with
				// the configured key. The hmac entry is added after signing, so it is not part of
				// its own input.
				paramMap.put("hmac", HmacSigner.sign(paramMap,
						"characterSet+signType+type+version+merchantId+requestId+trmNo+mobilelNo+" + "cardNo+"
								+ "txnDt",
						AppConfig.TerminalSettings.hmacKey));
				try {
					// On success, the server's reply text is shown as loading text and the dialog
					// stays open.
					tradeParams.messageCallback.showLoading(HttpClient2.request(paramMap));
				} catch (UnknownHostException p1) {
					p1.printStackTrace();
					tradeParams.messageCallback.showLoadingThenClose(UiStrings.getServerErrorMessage());
				} catch (IOException p1) {
					p1.printStackTrace();
					tradeParams.messageCallback.showLoadingThenClose("连接服务器失败");
				} catch (QueryException p1) {
					p1.printStackTrace();
					tradeParams.messageCallback.showLoadingThenClose(UiStrings.getNoTransactionMessage());
				} catch (Exception p1) {
					p1.printStackTrace();
					tradeParams.messageCallback.showLoadingThenClose("查询失败");
				}

			}

		}.start();
	}

	@Override
	public void onTradeSucceeded(PayResult result) {
		// A null listener makes trade results silently dropped.
		if (tradeListener != null) {
			tradeListener.onTradeSucceeded(result);
		}

	}

	@Override
	public void onTradeCompleted(PayResult result) {
		if (tradeListener != null) {
			tradeListener.onTradeSucceeded(result);
		}

	}


}
