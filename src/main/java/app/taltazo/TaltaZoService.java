/*
 * Bridges a card-reader device to the rest of the app through broadcast intents. Callbacks from
 * the device SDK object posSdk and from Swiper arrive here and become Intents with string extras
 * named arg0, arg1 and so on, or replies sent straight back to posSdk. Device detection runs from
 * the connect callback e() through the id and info callbacks, which fill the shared deviceInfo and
 * finally announce onDetectedEND. deviceState tracks that progress so the error callback can
 * single out a failed detection, and card data flows from the trade-result and online-process
 * callbacks into onEMVWaitEND broadcasts. The receiver registered in onCreate is unregistered in
 * onDestroy, which also releases posSdk and swiper.
 */
package app.taltazo;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.pos.core.HexUtil;
import com.galrora.vipos.Swiper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;

public class TaltaZoService extends Service implements com.gardazo.xpos.a_2.i_2, Swiper.Callback {
	/**
	 * Holds the latest device identity and status as strings; every field starts as "" so a value
	 * the device never reported reads as an empty string, for example posId in onDetectedEND when
	 * b(Hashtable) runs before a(Hashtable).
	 */
	class DeviceInfo2 {
		String posId = "";
		String csn = "";
		String track1Supported = "";
		String track2Supported = "";
		String track3Supported = "";
		String bootloaderVersion = "";
		String firmwareVersion = "";
		String usbConnected = "";
		String charging = "";
		String batteryLevel = "";
		String hardwareVersion = "";
	}

	/**
	 * Last batch data handed in by b(String); a(j_2) sends it with the transaction result, so it
	 * is "" until the first b(String) call and otherwise holds the most recent value, which may
	 * come from an earlier transaction.
	 */
	private String batchData = "";
	private boolean onlineProcess = false;
	private Swiper swiper = null;
	private Swiper.State pendingState = Swiper.State.STATE_NONE;
	/**
	 * Set to STATE_DETECTING by e(), STATE_IDLE by b(Hashtable) once detection info arrives and
	 * STATE_NONE by f(); the error callback reports a failed detection only while it is
	 * STATE_DETECTING.
	 */
	private Swiper.State deviceState = Swiper.State.STATE_NONE;// 当前的状态

	/**
	 * Returned by onBind; LocalBinder adds no methods, so binding gives clients a connection but
	 * no direct calls into the service.
	 */
	private IBinder binder = new LocalBinder();

	public class LocalBinder extends Binder {

	}

	/**
	 * Told "in" or "out" on connect and disconnect, in addition to the onPlugged/onUnPlugged
	 * broadcasts; while null, only the broadcasts are sent.
	 */
	private PlugListener plugListener = null;// 插拔接口

	/**
	 * Answers an onNeedtrk broadcast by stopping swiper when one exists and then replying with
	 * onNeedtrkend; the reply goes out even when swiper is null.
	 */
	private BroadcastReceiver needTrackReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("onNeedtrk".equals(intent.getAction())) {

				if (swiper != null) {
					swiper.stop();
				}
				sendBroadcast(new Intent("onNeedtrkend"));
			}
		}
	};

	private com.gardazo.xpos.a_2 posSdk = null;

	/**
	 * Filters out codes 0 and 1, which sendEmvWaitResult uses for card data (0 after a swipe, 1
	 * for online processing); any other code, e.g. 7 for a bad swipe, becomes an onEMVWaitEND
	 * broadcast with arg0 "7" and eight empty strings.
	 */
	protected void sendEmvWaitError(int result) {
		if(0==result||1==result){	
		}else{
		sendEmvWaitResult(result, "", "", "", "", "", "", "", "");}

	}

	/**
	 * Packs the result code and eight card fields into onEMVWaitEND as arg0 to arg8 in parameter
	 * order; setPackage limits delivery to receivers in this app's own package, and a null field
	 * is stored as a null extra.
	 */
	protected void sendEmvWaitResult(int result, String carddNo,
			String tack2Data, String track3Data, String pin, String sereialNo,
			String ic, String name, String firstName) {
		Intent msg = new Intent("onEMVWaitEND");
		msg.putExtra("arg0", result + "");
		msg.putExtra("arg1", carddNo);
		msg.putExtra("arg2", tack2Data);
		msg.putExtra("arg3", track3Data);
		msg.putExtra("arg4", pin);
		msg.putExtra("arg5", sereialNo);
		msg.putExtra("arg6", ic);
		msg.putExtra("arg7", name);
		msg.putExtra("arg8", firstName);
		msg.setPackage(getPackageName());
		sendBroadcast(msg);

	}

	/**
	 * Forwards each Swiper state change as onStatusChange carrying the state's toString() text in
	 * arg0; no package is set here, unlike the card-data broadcasts.
	 */
	@Override
	public void onStateChanged(Swiper.State state) {

		sendBroadcast(new Intent("onStatusChange").putExtra("arg0", state
				.toString()));

	}

	/**
	 * Broadcasts onTimeout with no extras when Swiper reports a detected card.
	 */
	@Override
	public void onCardDetected() {
		sendBroadcast(new Intent("onTimeout"));

	}

	/**
	 * Sends the decimal result text as onUpdateWorkkey, the same action and extra that a(l_2)
	 * uses, so a receiver cannot tell the two sources apart.
	 */
	@Override
	public void onTmkResult(int result) {
		sendBroadcast(new Intent("onUpdateWorkkey").putExtra("arg0",
				new StringBuilder(String.valueOf(result)).toString()));
	}

	/**
	 * Sends track results as onGetTrackEND, arg0 the result text and arg1 to arg4 the card number
	 * and the three tracks, confined to this package.
	 */
	@Override
	public void onTrackResult(int result, String cardNo, String track1Data, String track2Data,
			String track3Data) {

		Intent msg = new Intent("onGetTrackEND");
		msg.putExtra("arg0", result + "");
		msg.putExtra("arg1", cardNo);
		msg.putExtra("arg2", track1Data);
		msg.putExtra("arg3", track2Data);
		msg.putExtra("arg4", track3Data);
		msg.setPackage(getPackageName());
		sendBroadcast(msg);

	}

	/**
	 * Publishes a PIN result as onEncryptEND; f(String) calls it with result 0 for every PIN reply
	 * from posSdk.
	 */
	@Override
	public void onPinResult(int result, String pinBlock) {

		Intent msg = new Intent("onEncryptEND");
		msg.putExtra("arg0", result + "");
		msg.putExtra("arg1", pinBlock);
		msg.setPackage(getPackageName());
		sendBroadcast(msg);

	}

	/**
	 * Publishes a MAC result as onCalMacEND; e(String) is the caller here, passing either 0 and a
	 * 16-character MAC or -1 and the raw input.
	 */
	@Override
	public void onMacResult(int result, String mac) {

		Intent msg = new Intent("onCalMacEND");
		msg.putExtra("arg0", result + "");
		msg.putExtra("arg1", mac);
		msg.setPackage(getPackageName());
		sendBroadcast(msg);

	}

	/**
	 * Broadcasts onDetectedEND without a package restriction; the error callback calls it with -1
	 * and empty strings, while a successful detection builds the same action in b(Hashtable) with
	 * arg0 "0".
	 */
	@Override
	public void onInitResult(int result, String posId, String batteryLevel) {
		Intent msg = new Intent("onDetectedEND");
		msg.putExtra("arg0", result + "");
		msg.putExtra("arg1", posId);
		msg.putExtra("arg2", batteryLevel);
		sendBroadcast(msg);
	}

	/**
	 * Only logs; the superclass return value decides whether onRebind is used for later bindings.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		Log.v("Audioposservice", "onUnbind ");

		return super.onUnbind(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.v("Audioposservice", "onBind ");
		return binder;
	}

	/**
	 * Registers needTrackReceiver for onNeedtrk; onDestroy unregisters it, so the two calls must
	 * stay paired or Android reports a leaked receiver or throws on unregister.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter("onNeedtrk");
		registerReceiver(needTrackReceiver, filter);

	}

	/*
	 * 销毁服务
	 */
	@Override
	public void onDestroy() {
		// posSdk is released first, then swiper is stopped before it is closed, and the receiver
		// is removed before the superclass teardown.
		releasePos();

		if (swiper != null) {
			swiper.stop();
			swiper.close();
			swiper = null;
		}
		unregisterReceiver(needTrackReceiver);
		super.onDestroy();
	}

	/*
	 * 释放Qpos对象
	 */
	private boolean releasePos() {
		// Calls posSdk.h() once and drops the reference, so a second call finds null and does
		// nothing; the returned value is true on every path.
		boolean ret = true;

		if (posSdk != null) {
			posSdk.h();
			posSdk = null;
		}

		return ret;
	}

	/**
	 * This and the next three callbacks only write their log label; they change no state and send
	 * no broadcast.
	 */
	@Override
	public void k() {
		Log.v("Audioposservice", "=== onBluetoothBondFailed ===");
	}

	@Override
	public void l() {
		Log.v("Audioposservice", "=== onBluetoothBondTimeout ===");
	}

	@Override
	public void j() {
		Log.v("Audioposservice", "=== onBluetoothBonded ===");
	}

	@Override
	public void i() {
		Log.v("Audioposservice", "=== onBluetoothBonding ===");
	}

	/**
	 * Routes a card event by kind: NONE, NOT_ICC and NO_RESPONSE only log; ICC shows a fixed
	 * message through onDisplay and passes START to posSdk.b; BAD_SWIPE reports error 7; MCR
	 * checks the service code and then the format before sending card data.
	 */
	@Override
	public void a(com.gardazo.xpos.a_2.f_2 tradeResult,
			Hashtable<String, String> decodeData) {
		Log.v("Audioposservice", "=== onDoTradeResult ===");
		if (tradeResult == com.gardazo.xpos.a_2.f_2.NONE) {
			Log.v("Audioposservice", "no_card_detected");
		} else if (tradeResult ==com.gardazo.xpos.a_2.f_2.ICC) {
			Log.v("Audioposservice", "icc_card_inserted");
			Intent tmp = new Intent("onDisplay");
			tmp.putExtra("msg", "\u6b63\u5728\u5904\u7406,\u8bf7\u7a0d\u5019...");
			sendBroadcast(tmp);
			posSdk.b(com.gardazo.xpos.a_2.g_2.START);
		} else if (tradeResult ==com.gardazo.xpos.a_2.f_2.NOT_ICC) {
			Log.v("Audioposservice", "card_inserted qpass");
		} else if (tradeResult == com.gardazo.xpos.a_2.f_2.BAD_SWIPE) {
			Log.v("Audioposservice", "bad_swipe");
			sendEmvWaitError(7);
		} else if (tradeResult == com.gardazo.xpos.a_2.f_2.MCR) {
			Log.v("Audioposservice", "card_swiped");
			String serviceCode;
			serviceCode = decodeData.get("serviceCode");
			// A service code starting with 2 or 6, e.g. "201", reports error 8 and then calls
			// posSdk with ONLY_INSERT_CARD and 60; "101" falls through to data extraction.
			if (serviceCode.startsWith("2") || serviceCode.startsWith("6")) {
				sendEmvWaitError(8);
				posSdk.a(com.gardazo.xpos.a_2.c_2.ONLY_INSERT_CARD);
				posSdk.b(60);
			} else {

				String formatID;
				String maskedPAN;
				String expiryDate;
				String cardHolderName;
				String ksn;
				String posID;
				String track1Length;
				String track2Length;
				String track3Length;
				String encTracks;
				String encTrack1;
				String encTrack2;
				String encTrack3;
				String pinKsn;

				String trackksn;
				String pinblock;
				String encPANlock;
				String trackRandomNumber;
				String pinRandomNumber;
				formatID = decodeData.get("formatID");
				// Formats 31, 40, 37, 17, 11 and 10 are read with a different key set (trackblock,
				// pinblock, macblock and others), and this branch ends by sending error -1, which
				// sendEmvWaitError passes on as arg0 "-1" because it is neither 0 nor 1.
				if (formatID.equals("31") || formatID.equals("40")
						|| formatID.equals("37") || formatID.equals("17")
						|| formatID.equals("11") || formatID.equals("10")) {
					maskedPAN = decodeData.get("maskedPAN");
					expiryDate = decodeData.get("expiryDate");
					cardHolderName = decodeData.get("cardholderName");
					serviceCode = decodeData.get("serviceCode");
					String trackblock = decodeData.get("trackblock");
					String psamId = decodeData.get("psamId");
					posID = decodeData.get("posId");
					pinblock = decodeData.get("pinblock");
					String macblock = decodeData.get("macblock");
					String activateCode = decodeData.get("activateCode");
					trackRandomNumber = decodeData.get("trackRandomNumber");

					String msg = "card_swiped" + "format_id: " + formatID
							+ "\n";
					msg += "masked_pan: " + maskedPAN + "\n";
					msg += "expiry_date: " + expiryDate + "\n";
					msg += "cardholder_name: " + cardHolderName + "\n";
					msg += "service_code: " + serviceCode + "\n";
					msg += "trackblock: " + trackblock + "\n";
					msg += "psamId: " + psamId + "\n";
					msg += "posId: " + posID + "\n";
					msg += "pinBlock: " + pinblock + "\n";
					msg += "macblock: " + macblock + "\n";
					msg += "activateCode: " + activateCode + "\n";
					msg += "trackRandomNumber: " + trackRandomNumber + "\n";

					sendEmvWaitError(-1);

					Log.v("Audioposservice", "swipe card:" + maskedPAN);
				} else {
					maskedPAN = decodeData.get("maskedPAN");
					expiryDate = decodeData.get("expiryDate");
					cardHolderName = decodeData.get("cardholderName");
					ksn = decodeData.get("ksn");
					serviceCode = decodeData.get("serviceCode");
					track1Length = decodeData.get("track1Length");
					track2Length = decodeData.get("track2Length");
					track3Length = decodeData.get("track3Length");
					encTracks = decodeData.get("encTracks");
					encTrack1 = decodeData.get("encTrack1");
					encTrack2 = decodeData.get("encTrack2");
					encTrack3 = decodeData.get("encTrack3");
					String partialTrack = decodeData.get("partialTrack");
					pinKsn = decodeData.get("pinKsn");
					trackksn = decodeData.get("trackksn");
					pinblock = decodeData.get("pinBlock");
					encPANlock = decodeData.get("encPAN");
					trackRandomNumber = decodeData.get("trackRandomNumber");
					pinRandomNumber = decodeData.get("pinRandomNumber");

					String msg = "card_swiped" + "format_id: " + formatID
							+ "\n";
					msg += "masked_pan: " + maskedPAN + "\n";
					msg += "expiry_date: " + expiryDate + "\n";
					msg += "cardholder_name: " + cardHolderName + "\n";
					msg += "ksn: " + ksn + "\n";
					msg += "pinKsn: " + pinKsn + "\n";
					msg += "trackksn: " + trackksn + "\n";
					msg += "service_code: " + serviceCode + "\n";
					msg += "track_1_length: " + track1Length + "\n";
					msg += "track_2_length: " + track2Length + "\n";
					msg += "track_3_length: " + track3Length + "\n";
					msg += "encrypted_tracks: " + encTracks + "\n";
					msg += "encrypted_track_1: " + encTrack1 + "\n";
					msg += "encrypted_track_2: " + encTrack2 + "\n";
					msg += "encrypted_track_3: " + encTrack3 + "\n";
					msg += "partial_track: " + partialTrack + "\n";
					msg += "pinBlock: " + pinblock + "\n";
					msg += "encPAN: " + encPANlock + "\n";
					msg += "trackRandomNumber: " + trackRandomNumber + "\n";
					msg += "pinRandomNumber: " + pinRandomNumber + "\n";

					String sTack2Data = "";
					String sTack3Data = "";
					// The lengths arrive as decimal strings; a length of 0 leaves that track
					// empty, while e.g. track2Length "37" keeps the first 37 characters of
					// encTrack2, so the encrypted text must be at least that long.
					int t2 = Integer.parseInt(track2Length);
					int t3 = Integer.parseInt(track3Length);
					if (t2 > 0) {
						sTack2Data = encTrack2.substring(0, t2);
					}
					if (t3 > 0) {
						sTack3Data = encTrack3.substring(0, t3);
					}
					onlineProcess = false;
					// Result 0 marks swiped-card data; sendEmvWaitResult is called directly
					// because sendEmvWaitError drops code 0.
					sendEmvWaitResult(0, maskedPAN, sTack2Data, sTack3Data, "", "", "",
							"", "");

					Log.v("Audioposservice", "swipe card:" + maskedPAN);
				}
			}

		} else if (tradeResult == com.gardazo.xpos.a_2.f_2.NO_RESPONSE) {
			Log.v("Audioposservice", "card_no_response");
		}
	}

	/**
	 * An error during detection (deviceState STATE_DETECTING) becomes a failed onDetectedEND with
	 * arg0 "-1"; errors in other states are only logged.
	 */
	@Override
	public void a(com.gardazo.xpos.a_2.h_2 error) {
		Log.v("Audioposservice", "=== onError <" + error + ">===");
		if (deviceState == Swiper.State.STATE_DETECTING) {
			onInitResult(-1, "", "");
		}
	}

	/**
	 * This and the next two callbacks only log.
	 */
	@Override
	public void d(String cardNo) {
		Log.v("Audioposservice", "=== onGetCardNoResult ===");
	}

	@Override
	public void a(int result, String data, String extra) {
		Log.v("Audioposservice", "=== onGetPosComm ===");
	}

	@Override
	public void d(boolean shown) {
		Log.v("Audioposservice", "=== onLcdShowCustomDisplay ===");
	}

	/**
	 * Shared by a(Hashtable) and b(Hashtable); its fields keep their last values across reconnects
	 * because f() does not reset them.
	 */
	DeviceInfo2 deviceInfo = new DeviceInfo2();

	@Override
	public void a(Hashtable<String, String> idInfo) {
		// Stores posId and csn, mapping missing keys to "", then calls posSdk.j(); the posId saved
		// here is what b(Hashtable) later sends in onDetectedEND.
		Log.v("Audioposservice", "=== onQposIdResult ===");
		deviceInfo.posId = idInfo.get("posId") == null ? "" : idInfo.get("posId");
		deviceInfo.csn = idInfo.get("csn") == null ? "" : idInfo.get("csn");
		Log.v("Audioposservice", "posId:" + deviceInfo.posId);
		Log.v("Audioposservice", "csn:" + deviceInfo.csn);
		posSdk.j();
	}

	@Override
	public void b(Hashtable<String, String> posInfo) {
		// Copies each status key into deviceInfo with "" for absent keys, then completes detection
		// with onDetectedEND carrying "0", the stored posId and the battery level, and sets
		// deviceState to STATE_IDLE.
		Log.v("Audioposservice", "=== onQposInfoResult ===");
		deviceInfo.track1Supported = posInfo.get("isSupportedTrack1") == null ? ""
				: posInfo.get("isSupportedTrack1");
		deviceInfo.track2Supported = posInfo.get("isSupportedTrack2") == null ? ""
				: posInfo.get("isSupportedTrack2");
		deviceInfo.track3Supported = posInfo.get("isSupportedTrack3") == null ? ""
				: posInfo.get("isSupportedTrack3");
		deviceInfo.bootloaderVersion = posInfo.get("bootloaderVersion") == null ? ""
				: posInfo.get("bootloaderVersion");
		deviceInfo.firmwareVersion = posInfo.get("firmwareVersion") == null ? ""
				: posInfo.get("firmwareVersion");
		deviceInfo.usbConnected = posInfo.get("isUsbConnected") == null ? ""
				: posInfo.get("isUsbConnected");
		deviceInfo.charging = posInfo.get("isCharging") == null ? "" : posInfo
				.get("isCharging");
		deviceInfo.batteryLevel = posInfo.get("batteryLevel") == null ? "" : posInfo
				.get("batteryLevel");
		deviceInfo.hardwareVersion = posInfo.get("hardwareVersion") == null ? ""
				: posInfo.get("hardwareVersion");

		Log.v("Audioposservice", "isSupportedTrack1:"
				+ deviceInfo.track1Supported);
		Log.v("Audioposservice", "isSupportedTrack2:"
				+ deviceInfo.track2Supported);
		Log.v("Audioposservice", "isSupportedTrack3:"
				+ deviceInfo.track3Supported);
		Log.v("Audioposservice", "bootloaderVersion:"
				+ deviceInfo.bootloaderVersion);
		Log.v("Audioposservice", "firmwareVersion:" + deviceInfo.firmwareVersion);
		Log.v("Audioposservice", "isUsbConnected:" + deviceInfo.usbConnected);
		Log.v("Audioposservice", "isCharging:" + deviceInfo.charging);
		Log.v("Audioposservice", "batteryLevel:" + deviceInfo.batteryLevel);
		Log.v("Audioposservice", "hardwareVersion:" + deviceInfo.hardwareVersion);

		Intent intent = new Intent("onDetectedEND");
		intent.putExtra("arg0", "0");
		intent.putExtra("arg1", deviceInfo.posId);
		intent.putExtra("arg2", deviceInfo.batteryLevel);
		sendBroadcast(intent);
		deviceState = Swiper.State.STATE_IDLE;
	}

	// 获取设备批次信息
	@Override
	public void b(String data) {
		Log.v("Audioposservice", "=== onRequestBatchData <" + data + "> ===");
		batchData = data;
	}

	/*
	 * 设备加密返回 MAC计算
	 */
	@Override
	public void e(String macData) {
		// Only input of exactly 16 characters is accepted: its bytes are hex-encoded by HexUtil
		// and the first 16 characters of that text go out with result 0; null or any other length
		// is returned unchanged with result -1.
		String resultMac;
		Log.v("Audioposservice", "=== onRequestCalculateMac <" + macData + "> ===");
		if (macData != null && macData.length() == 16) {
			resultMac = HexUtil.bytesToHex(macData.getBytes());
			Log.v("Audioposservice", "result:" + resultMac);
			onMacResult(0, resultMac.substring(0, 16));

		} else {
			onMacResult(-1, macData);
		}

	}

	/**
	 * This and the next two callbacks only log.
	 */
	@Override
	public void a() {
		Log.v("Audioposservice", "=== onRequestWaitingUser ===");
	}

	@Override
	public void a(boolean success, String apdu, int length) {
		Log.v("Audioposservice", "=== onReturnApduResult ===");
	}

	@Override
	public void a(LinkedHashMap<Integer, String> results) {
		Log.v("Audioposservice", "=== onReturnBatchSendAPDUResult ===");
	}

	// 设备显示信息
	@Override
	public void a(com.gardazo.xpos.a_2.d_2 display) {
		// Each listed display kind maps to a fixed message; CLEAR_DISPLAY_MSG and any kind not
		// listed both leave msg empty, and an onDisplay broadcast is sent in every case.
		String msg = "";
		Log.v("Audioposservice", "=== onRequestDisplay ===");
		if (display == com.gardazo.xpos.a_2.d_2.CLEAR_DISPLAY_MSG) {
			msg = "";
		} else if (display ==com.gardazo.xpos.a_2.d_2.PLEASE_WAIT) {
			msg = "\u8bf7\u7a0d\u5019";
		} else if (display ==com.gardazo.xpos.a_2.d_2.REMOVE_CARD) {
			msg = "\u4ea4\u6613\u7ed3\u675f\uff0c\u8bf7\u53d6\u56de\u5361";
		} else if (display ==com.gardazo.xpos.a_2.d_2.TRY_ANOTHER_INTERFACE) {
			msg = "\u8bf7\u5c1d\u8bd5\u53e6\u4e00\u4e2a\u63a5\u53e3";
		} else if (display ==com.gardazo.xpos.a_2.d_2.PROCESSING) {
			msg = ">\u5904\u7406\u4e2d";
		} else if (display ==com.gardazo.xpos.a_2.d_2.PIN_OK) {
			msg = "\u5bc6\u7801\u6b63\u786e";
		} else if (display ==com.gardazo.xpos.a_2.d_2.TRANSACTION_TERMINATED) {
			msg = "\u7ec8\u6b62";
		}
		Intent tmp = new Intent("onDisplay");
		tmp.putExtra("msg", msg);
		sendBroadcast(tmp);
	}

	@Override
	public void a(HashMap<String, String> keyInfo) {
		Log.v("Audioposservice", "=== onReturnDownloadRsaPublicKey ===");
	}

	@Override
	public void c() {
		// Answers by passing true to posSdk.b, skipping the call when posSdk is null.
		Log.v("Audioposservice", "=== onRequestIsServerConnected ===");
		if (posSdk != null) {
			posSdk.b(true);
		}
	}

	@Override
	public void c(Hashtable<String, String> pinResult) {
		Log.v("Audioposservice", "=== onReturnGetPinResult ===");
	}

	@Override
	public void g() {
		Log.v("Audioposservice", "=== onRequestNoQposDetected ===");
	}

	// 在线处理
	@Override
	public void a(String tlv) {

		// Decodes the TLV text with posSdk.c and forwards it as onEMVWaitEND result 1; track 2 is
		// cut from encTracks by track2Length, e.g. "0" sends an empty track 2, track 3 is sent
		// empty, and both name arguments carry cardholderName.
		Log.v("Audioposservice", "=== onRequestOnlineProcess ===");
		Hashtable<String, String> decodeData = posSdk.c(tlv);
		String sTack2Data = "";
		int t2;
		String maskedPAN;
		String encTracks;
		String track1Length;
		String track2Length;
		String track3Length;
		String pinBlock;
		String ic;
		String sereialNo;
		String name;
		String firstName;

		encTracks = decodeData.get("encTracks");
		maskedPAN = decodeData.get("maskedPAN");
		track1Length = decodeData.get("track1Length");
		track2Length = decodeData.get("track2Length");
		track3Length = decodeData.get("track3Length");
		pinBlock = decodeData.get("pinBlock");
		ic = decodeData.get("iccdata");
		sereialNo = decodeData.get("cardSquNo");
		name = decodeData.get("cardholderName");
		firstName = decodeData.get("cardholderName");
		t2 = Integer.parseInt(track2Length);
		if (t2 > 0) {
			sTack2Data = encTracks.substring(0, t2);
		}

		onlineProcess = true;
		sendEmvWaitResult(1, maskedPAN, sTack2Data, "", pinBlock, sereialNo,
				ic, name, firstName);
	}

	// 获取连接结果信息
	@Override
	public void e() {
		// Announces the connection through onPlugged and plugListener, then sets STATE_DETECTING
		// before calling posSdk.k() so that an error raised from that call already sees the
		// detecting state.
		Log.v("Audioposservice", "=== onRequestQposConnected ===");

		sendBroadcast(new Intent("onPlugged"));
		if (null != plugListener) {
			plugListener.onPlugChanged("in");
		}
		deviceState = Swiper.State.STATE_DETECTING;
		if (posSdk != null) {
			posSdk.k();
		}
	}

	// 获取连接结果信息
	@Override
	public void f() {
		// Resets deviceState to STATE_NONE before announcing the disconnect, so a later error no
		// longer counts as a failed detection.
		Log.v("Audioposservice", "=== onRequestQposDisconnected ===");
		deviceState = Swiper.State.STATE_NONE;
		sendBroadcast(new Intent("onUnPlugged"));
		if (null != plugListener) {
			plugListener.onPlugChanged("out");
		}
	}

	// EMV应用选择
	@Override
	public void a(ArrayList<String> appList) {
		Log.v("Audioposservice", "=== onRequestSelectEmvApp ===");
		// Answers with posSdk.e(0) regardless of appList's contents.
		posSdk.e(0);
	}

	@Override
	public void b() {
		Log.v("Audioposservice", "=== onRequestSetAmount ===");
		// The currency text "RMB" is passed to posSdk first, then empty strings, "156" and INQUIRY
		// go to the four-argument call.
		com.gardazo.xpos.a_2.k_2 transactionType = com.gardazo.xpos.a_2.k_2.INQUIRY;
		posSdk.a("RMB");
		posSdk.a("", "", "156", transactionType);
	}

	@Override
	public void h() {

		Log.v("Audioposservice", "=== onRequestSetPin ===");
		// Nothing is sent back to posSdk here; the request is left to whichever receiver handles
		// onRequestPin.
		sendBroadcast(new Intent("onRequestPin"));
	}

	@Override
	public void a(byte[] signature) {
		Log.v("Audioposservice", "=== onRequestSignatureResult ===");
	}

	@Override
	public void d() {

		String terminalTime = "";

		// The pattern yields 14 digits in local time: four-digit year, then month, day, hour on a
		// 24-hour clock, minute and second, two digits each.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");

		terminalTime = df.format(Calendar.getInstance().getTime());

		Log.v("Audioposservice", "=== onRequestTime set <" + terminalTime
				+ "> ===");
		posSdk.b(terminalTime);

	}

	@Override
	public void a(com.gardazo.xpos.a_2.j_2 transactionResult) {
		// Only APPROVED maps to 0; every other result becomes -1, and batchData from the last
		// b(String) goes with it in arg1.
		int tagResult = -1;
		Log.v("Audioposservice", "=== onRequestTransactionResult <" + transactionResult
				+ ">===");
		if (transactionResult == com.gardazo.xpos.a_2.j_2.APPROVED) {
			tagResult = 0;
		}
		Intent msg = new Intent("onOnlineProcessResult");
		msg.putExtra("arg0", tagResult + "");
		msg.putExtra("arg1", batchData);
		msg.setPackage(getPackageName());
		sendBroadcast(msg);
	}

	// 写工作秘钥结果
	@Override
	public void a(com.gardazo.xpos.a_2.l_2 updateResult) {

		// UPDATE_SUCCESS becomes 0 and any other outcome -1, sent as onUpdateWorkkey without a
		// package restriction.
		int resultTag = -1;
		Log.v("Audioposservice", "=== onRequestUpdateWorkKeyResult <" + updateResult
				+ ">===");
		if (updateResult == com.gardazo.xpos.a_2.l_2.UPDATE_SUCCESS) {
			resultTag = 0;
		}

		sendBroadcast(new Intent("onUpdateWorkkey").putExtra("arg0", ""+resultTag));
	}

	/**
	 * From here to the end, every callback except f(String) only logs its label and ignores its
	 * arguments.
	 */
	@Override
	public void c(String reversalData) {
		Log.v("Audioposservice", "=== onReturnReversalData ===");
	}

	@Override
	public void c(boolean success) {
		Log.v("Audioposservice", "=== onReturnSetMasterKeyResult <" + success
				+ "> ===");
	}

	@Override
	public void b(boolean success) {
		Log.v("Audioposservice", "=== onReturnSetSleepTimeResult ===");
	}

	@Override
	public void d(Hashtable<String, String> cashBackData) {
		Log.v("Audioposservice", "=== onReturniccCashBack ===");
	}

	@Override
	public void b(com.gardazo.xpos.a_2.l_2 updateResult) {
		Log.v("Audioposservice", "=== onUpdatePosFirmwareResult ===");
	}

	@Override
	public void g(String exceptionData) {
		Log.v("Audioposservice", "=== onEmvICCExceptionData ===");
	}

	@Override
	public void b(boolean success, String amount) {
		Log.v("Audioposservice", "=== onGetInputAmountResult ===");
	}

	@Override
	public void f(String pinData) {
		Log.v("Audioposservice", "=== onPinKey_TDES_Result ===");
		// Every PIN reply is forwarded as a success; there is no failure path here.
		onPinResult(0, pinData);
	}

	@Override
	public void a(boolean success, String config) {
		Log.v("Audioposservice", "=== onReturnCustomConfigResult ===");
	}

	@Override
	public void a(boolean success) {
		Log.v("Audioposservice", "=== onReturnPowerOffIccResult ===");
	}

	@Override
	public void a(boolean success, String ksn, String atr,
			int atrLength) {
		Log.v("Audioposservice", "=== onReturnPowerOnIccResult ===");
	}

	@Override
	public void b(boolean success,
			Hashtable<String, Object> params) {
		Log.v("Audioposservice", "=== onSetParamsResult ===");
	}

	@Override
	public void a(boolean success,
			Hashtable<String, String> result) {
		Log.v("Audioposservice", "=== onUpdateMasterKeyResult ===");
	}
}
