/*
 * Drives a card reader through a payment, a payment cancellation or a plain card-number query,
 * ending each with an online request to the payment host. Public entry points validate input and
 * queue the connect step; runAction starts a new thread per step and dispatchAction routes it,
 * while reader SDK callbacks schedule the next step. The chain is connect, device-info check,
 * parameter or key setup, pending-reversal check, terminal data read, card wait, card read and
 * PIN, then the online request. Results come back through the listener methods, which report to
 * the TradeStatusListener and may queue the reversal step again. The volatile cancelled flag is
 * checked at most steps so abort halts the chain, and the static key, parameter and device-info
 * state is shared by every instance in the process.
 */
package app.device;

import core.AppConfig;
import core.BaseReaderHandler;
import core.DeviceEntry;
import core.PayResult;
import core.TradeInfo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.taltazo.CardHolderStore;
import app.codec.UiStrings;
import app.io.ErrorCodeException;

import com.landicorp.android.mpos.reader.GetTrackDataCipherRandomListener;
import com.landicorp.android.mpos.reader.LandiMPOS;
import com.landicorp.android.mpos.reader.PBOCOnlineDataProcessListener;
import com.landicorp.android.mpos.reader.PBOCStartListener;
import com.landicorp.android.mpos.reader.PBOCStopListener;
import com.landicorp.android.mpos.reader.model.InputPinParameter;
import com.landicorp.android.mpos.reader.model.OnlineDataProcessResult;
import com.landicorp.android.mpos.reader.model.OnlineDataProcessResult.OnlineDataProcessOption;
import com.landicorp.android.mpos.reader.model.PBOCOnlineData;
import com.landicorp.android.mpos.reader.model.StartPBOCParam;
import com.landicorp.android.mpos.reader.model.StartPBOCResult;
import com.landicorp.mpos.reader.BasicReaderListeners;
import com.landicorp.mpos.reader.BasicReaderListeners.AddAidListener;
import com.landicorp.mpos.reader.BasicReaderListeners.AddPubKeyListener;
import com.landicorp.mpos.reader.BasicReaderListeners.CardType;
import com.landicorp.mpos.reader.BasicReaderListeners.ClearAidsListener;
import com.landicorp.mpos.reader.BasicReaderListeners.ClearPubKeysListener;
import com.landicorp.mpos.reader.BasicReaderListeners.CloseDeviceListener;
import com.landicorp.mpos.reader.BasicReaderListeners.GetDeviceInfoListener;
import com.landicorp.mpos.reader.BasicReaderListeners.GetPANListener;
import com.landicorp.mpos.reader.BasicReaderListeners.GetTaximeterDataListener;
import com.landicorp.mpos.reader.BasicReaderListeners.InputPinListener;
import com.landicorp.mpos.reader.BasicReaderListeners.LoadMacKeyListener;
import com.landicorp.mpos.reader.BasicReaderListeners.LoadPinKeyListener;
import com.landicorp.mpos.reader.BasicReaderListeners.LoadTrackKeyListener;
import com.landicorp.mpos.reader.BasicReaderListeners.OpenDeviceListener;
import com.landicorp.mpos.reader.BasicReaderListeners.SetUserDataListener;
import com.landicorp.mpos.reader.BasicReaderListeners.WaitCardType;
import com.landicorp.mpos.reader.BasicReaderListeners.WaitingCardListener;
import com.landicorp.mpos.reader.model.MPosDeviceInfo;
import com.landicorp.mpos.reader.model.MPosEMVProcessResult;
import com.landicorp.mpos.reader.model.UserData;
import com.landicorp.robert.comm.api.CommunicationManagerBase.CommunicationMode;
import com.landicorp.robert.comm.api.CommunicationManagerBase.DeviceCommunicationChannel;
import com.landicorp.robert.comm.api.CommunicationManagerBase.DeviceSearchListener;
import com.landicorp.robert.comm.api.DeviceInfo;

import com.pos.core.HexUtil;

import listener.ReaderCallback;
import listener.TradeStatusListener;

import network.NetworkUtil;

import online.OnlineDataListener;
import online.PacketFactory;

import transaction.BaseTransaction;
import transaction.ReverseStore;
import transaction.TransactionProcessor;
import transaction.TransactionRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Implements the SDK listener interfaces itself so it can pass this to AddAid, addPubKey and
 * closeDevice; onAddAidSucc and onAddPubKeySucc advance the install loops, and the single onError
 * reports a failure from any of them.
 */
@SuppressLint("SimpleDateFormat")
public class CardTransactionHandler extends BaseReaderHandler implements AddAidListener,
		AddPubKeyListener, CloseDeviceListener, ReaderCallback, OnlineDataListener {
	/**
	 * Static: once a key load succeeds, every later handler in this process skips sign-in and goes
	 * straight to the reversal check. Nothing here sets it back to false.
	 */
	private static boolean keyLoaded = false;
	/**
	 * Static and set from the reader's EMV parameter version in fetchDeviceInfo. loginAction reads
	 * it: true goes straight to sign-in, false first clears and downloads AIDs and public keys,
	 * after which updatePubKeysStep sets it false again.
	 */
	private static boolean aidUpdateRequired = true;
	
	/**
	 * Static copy of the last accepted device info. When the reader is already connected,
	 * connectDevice skips fetchDeviceInfo, so the sign-in, download and payment steps keep using
	 * this earlier value; it must be set before any of them run.
	 */
	private static MPosDeviceInfo deviceInfo = null;
	/**
	 * Position in aidList of the next entry to install; reset to 0 before each install pass and
	 * advanced only by onAddAidSucc.
	 */
	private int aidIndex = 0;
	/**
	 * Position in pubKeyList of the next entry to install; reset to 0 by startReversal and
	 * advanced only by onAddPubKeySucc.
	 */
	private int pubKeyIndex = 0;
	/**
	 * True only until the first trade result arrives. readTaximeterData requires it, so after
	 * onTradeResult the reversal chain that ends with the getinfo step stops instead of waiting
	 * for another card.
	 */
	private boolean firstAttempt = true;
	/**
	 * Passed to the reader as the PBOC transaction type: 0x00 for a payment and statusDefault for
	 * a cancellation.
	 */
	private byte transactionType;

	/**
	 * Reversal attempt counter driven by handler; -1 means no attempt yet, and handler puts it
	 * back to -1 when it gives up.
	 */
	public int retryCount = -1;
	/**
	 * Number of reversal attempts handler allows before it moves on to the getinfo step.
	 */
	public int maxRetries = 3;
	
	/**
	 * Filled by loadAidList from the paged downloads, one element per entry returned by
	 * splitEntries; cleared once every entry is installed.
	 */
	private ArrayList<String> aidList = null ;
	private ArrayList<String> pubKeyList = null;
	// transaction status callback
	TradeStatusListener callback = null;
	/**
	 * Set by sign-in and by the terminal data read; sent in every host request and copied into
	 * PayResult.
	 */
	private String batchNo = null;
	/**
	 * Also replaced by restoreReverse with the trace number of the stored reversal record.
	 */
	private String traceNo = null;
	
	/**
	 * Filled by updateKeys from bytes 0 to 18 of the sign-in key data.
	 */
	private byte[] pinKey = new byte[19];
	/**
	 * Filled by updateKeys from bytes 19 to 37 of the sign-in key data.
	 */
	private byte[] macKey = new byte[19];
	/**
	 * Allocated only when the key data is longer than 38 bytes; when it is set, updateKeys loads
	 * it before the PIN and MAC keys.
	 */
	private byte[] trackKey = null;
	
	private int waitTimeout = 60; //60秒等待
	/**
	 * Written by abort and read from worker threads and SDK callbacks, hence volatile. Only the
	 * constructor clears it, so after abort this instance ignores new trades and a fresh handler
	 * is needed.
	 */
	private volatile boolean cancelled = false;
	/**
	 * True only while openDevice is in progress, so abort knows to interrupt the open.
	 */
	private boolean connecting = false;
	/**
	 * Goal of the current chain (trade, tradeCancel or queryCard). connectDevice and
	 * fetchDeviceInfo branch on it, and inputPin and the PBOC start callback re-dispatch it once
	 * card and PIN data are ready.
	 */
	private TransactionAction currentAction = null;
	private TradeInfo currentRequest = null;  //用于撤销操作
	// internal data fields to store card
	private String amount = null;
	/**
	 * Chooses the IC batch data, IC data and card sequence number in the online requests, and
	 * whether a result stops the PBOC flow or cancels the trade.
	 */
	private boolean icCard = false;
	private String track2 = null;
	private String track3 = null;
	private String pan = null;
	/**
	 * Twelve-digit amount built by buildAmount; sent both to the reader and to the host.
	 */
	private String authorizedAmount = null;
	private String optionalField = null;
	/**
	 * The PBOC start callback stores the hex IC card data here, and that value is what the online
	 * requests send as icData.
	 */
	private String expireDate = null;
	private String panSerial = null;
	/**
	 * Sent to the host as field 62 data.
	 */
	private String randomCode = null;
	/**
	 * PIN block from the reader, sent to the host as pinBlock.
	 */
	private byte[] pinData = null;
	
	/**
	 * Status codes passed to callback.onStatus; statusDefault also serves as the cancellation
	 * transaction type.
	 */
	public final byte statusOk = (byte) 0x00;
	public final byte statusFail = (byte) 0x30;
	public final byte statusCancel = (byte) 0x40;
	public final byte statusDefault = (byte) 0x20;
	/**
	 * Created in signIn; writeReverseRecord, handleResult and the reversal steps all dereference
	 * it, so the reverse step must have run earlier in the chain.
	 */
	private ReverseStore reversalManager;
	private boolean testMode = false;
	/**
	 * testMode is read during field initialisation, so changing it later does not change host or
	 * port.
	 */
	private final String host = testMode ? "203.0.113.101" : "203.0.113.98";
	private final int port = testMode ? 36660 : 6660;

	
	/**
	 * Assigned only while still null, so later calls with a different device keep using the first
	 * one.
	 */
	private DeviceEntry deviceEntry = null;
	private Context appContext;
	private LandiMPOS reader = null;
	
	/**
	 * Must be constructed on a thread with a Looper, because the handler field is built with the
	 * no-argument Handler constructor during initialisation.
	 */
	public CardTransactionHandler(Context context,TradeStatusListener callback) {
		appContext = context;
		this.callback = callback;
		reader = LandiMPOS.getInstance(context);
		firstAttempt = true;
		cancelled = false;
	}
	
	/*开始交易*/
	@Override
	public void startTrade(DeviceEntry device, String transAmount) throws Exception {
		// These checks run on the caller's thread, so errors reach it as ErrorCodeException;
		// everything after runAction happens on worker threads.
		if (reader == null || device == null || transAmount == null) {
			throw new ErrorCodeException("00", "数据有误，无法开始交易");
		} else if (!NetworkUtil.isNetworkAvailable(appContext)) {
			throw new ErrorCodeException("00", "检测到本机网络未打开");
		} else {
			if (deviceEntry == null)
				deviceEntry = device;
			// Re-arms readTaximeterData for this trade after an earlier trade result cleared the
			// flag.
			firstAttempt = true;
			this.transactionType = (byte) 0x00;
			this.amount = transAmount;
			// Must follow the amount assignment, since buildAmount reads the field.
			this.buildAmount();
			currentAction = TransactionAction.trade;
			this.runAction(TransactionAction.connect);
		}		
	}
	
	/**
	 * Turns a decimal amount string into twelve digits in authorizedAmount, ten for the integer
	 * part and two for the fraction. Appending a dot and splitting with limit -1 guarantees a
	 * second element even when the input has no dot. Examples: "100" becomes "100." then ["100",
	 * ""] and gives 000000010000; "12.50" gives 000000001250; "1.999" keeps the first two fraction
	 * digits and gives 000000000199. A null amount leaves the previous value in place.
	 */
	private void buildAmount() {
		if (amount != null) {
			String[] amountParts = (amount + ".").split("\\.", -1);
			if (amountParts[0] == null || amountParts[0].length() > 10) {
				if  (amountParts[0] == null)
					amountParts[0] = "0000000000";
				if (amountParts[0].length() > 10)
					amountParts[0] = amountParts[0].substring(0, 10);
			} else {
				for (int i = amountParts[0].length(); i < 10; i++)
					amountParts[0] = "0" + amountParts[0];
			}
			
			if (amountParts[1] == null || amountParts[1].length() > 2) {
				if (amountParts[1] == null)
					amountParts[1] = "00";
				if (amountParts[1].length() > 2)
					amountParts[1] = amountParts[1].substring(0, 2);
			} else {
				// Pads on the left, so a one-digit fraction such as "5" becomes "05".
				for (int i = amountParts[1].length(); i < 2; i++)
					amountParts[1] = "0" + amountParts[1];
			}
			authorizedAmount = amountParts[0] + amountParts[1];
		}
	}
	
	/**
	 * Maps the channel to the two flags of startSearchDev: AUDIOJACK sets the first, BLUETOOTH the
	 * second, and BLUETOOTH_RAW or any other channel leaves both false. The search runs for 30000
	 * ms and reports to the given listener.
	 */
	@Override
	public void searchDevice(DeviceCommunicationChannel deviceCommunicationChannel,
			DeviceSearchListener deviceSearchListener) {
		connecting = false;
		boolean usbOtg = false;
		boolean bluetooth = false;
		switch (deviceCommunicationChannel){
		case AUDIOJACK:
			usbOtg =true;
			break;
		case BLUETOOTH_RAW:
			break;
		case BLUETOOTH:
			bluetooth =true;
			break;
		}
		
		if (reader != null) {
			reader.startSearchDev(deviceSearchListener, usbOtg, bluetooth, 30000L);
		}
	}
	
	/*启动查询*/
	@Override
	public void queryCard(DeviceEntry device) throws Exception {
		if (reader == null || device == null) {
			throw new ErrorCodeException("00", "数据有误，无法开始交易");
		} else if (!NetworkUtil.isNetworkAvailable(appContext)) {
			throw new ErrorCodeException("00", "检测到本机网络未打开");
		} else {
			if (deviceEntry == null && device != null)
				deviceEntry = device;
			connecting = false;
			// Unlike startTrade this leaves firstAttempt and the amount alone; once connected it
			// goes straight to readMagneticCard, skipping parameter, key and reversal steps.
			currentAction = TransactionAction.queryCard;
			if (!cancelled)
				this.runAction(TransactionAction.connect);
		}	
	}
	
	@Override
	public void startCancel(DeviceEntry device, TradeInfo tradeInfo)
			throws Exception {
		if (reader == null || tradeInfo == null) {
			throw new ErrorCodeException("00", "数据有误，无法开始交易");
		} else if (!NetworkUtil.isNetworkAvailable(appContext)) {
			throw new ErrorCodeException("00", "检测到本机网络未打开");
		} else {
			if (deviceEntry == null && device != null)
				deviceEntry = device;
			connecting = false;
			this.firstAttempt = true;
			this.transactionType = statusDefault;
			// Kept for cancelTransaction, which sends the original trace number in field 61.
			this.currentRequest = tradeInfo;
			this.amount = tradeInfo.amount;
			this.buildAmount();
			currentAction = TransactionAction.tradeCancel;
			this.runAction(TransactionAction.connect);
		}
	}

	/**
	 * If the reader is already connected, skips the open and the device-info check and reuses the
	 * static deviceInfo. Otherwise it stops any device search before opening and marks connecting
	 * so abort can call breakOpenProcess.
	 */
	public void connectDevice() {
		if (!cancelled && reader != null) {
			if (reader.isConnected()) {
				callback.onStateChange(2);
				if (currentAction == TransactionAction.queryCard) {	
					this.runAction(TransactionAction.queryCard);
				} else {
					this.runAction(TransactionAction.updateAid);
				}
			} else {
				reader.stopSearchDev();
				connecting = true;
				reader.openDevice(
						CommunicationMode.MODE_DUPLEX,
						(DeviceInfo) this.deviceEntry.device,
						new OpenDeviceListener() {

							@Override
							public void openSucc() {
								fetchDeviceInfo();
							}

							@Override
							public void openFail() {
								connecting = false;
								callback.onConnectResult(false);
							}
						});
			}
		}
	}

	/*获取终端信息*/
	public void fetchDeviceInfo() {
		// Accepts the reader only if its stored terminal and merchant numbers both equal those in
		// AppConfig; on a mismatch it closes the device, and closeSucc then reports a failed
		// connection.
		if (!cancelled) {
			connecting = false;
			if (reader != null) {
				reader.getDeviceInfo(new  GetDeviceInfoListener() {
					@Override
					public void onError(int ret, String errMsg) {
						callback.onStatus(ret, "获取终端信息失败");
					}

					@Override
					public void onGetDeviceInfoSucc(
							final MPosDeviceInfo deviceInfo) {
						if (!AppConfig.terminal.terminalNo.equals(deviceInfo.userData.getTerminalNo()) 
								|| !AppConfig.terminal.merchantNo.equals(deviceInfo.userData.getMerchantNo())) {
							callback.onStatus(1, UiStrings.getMerchantMismatchMessage());
							reader.closeDevice(CardTransactionHandler.this);
						} else {
							callback.onStateChange(2);
							CardTransactionHandler.deviceInfo = deviceInfo;
							callback.onConnectResult(true);
							if (currentAction == TransactionAction.queryCard) {
								runAction(TransactionAction.queryCard);
							} else {
								// A parameter version of eight zero hex digits sets
								// aidUpdateRequired false, which makes loginAction clear and
								// download AIDs and keys; any other version sets it true and leads
								// straight to sign-in.
								if ("00000000".equals(HexUtil
										.bytesToHex(deviceInfo.emvParamVersion)))
									CardTransactionHandler.aidUpdateRequired = false;
								else
									CardTransactionHandler.aidUpdateRequired = true;
								runAction(TransactionAction.updateAid);
							}
						}
					}
				});
			}

		}
	}
	
	/**
	 * Maps each action to its step. Several names differ from what runs: updateAid runs
	 * loginAction, login runs signInAction, reverse runs signIn (the pending-reversal check),
	 * getinfo reads terminal data, queryCard reads a card number and icCard starts PBOC.
	 */
	private void dispatchAction(TransactionAction action) {
		switch (action) {
		case connect:
			this.connectDevice();
			break;
		case getinfo:
			this.readTaximeterData();
			break;
		case updateAid:
			this.loginAction();
			break;
		case login:
			this.signInAction();
			break;
		case reverse:
			this.signIn();
			break;
		case inputcard:
			this.waitForCard();
			break;
		case trade:
			this.consumeTransaction();
			break;
		case tradeCancel:
			this.cancelTransaction();
			break;
		case queryCard:
			this.readMagneticCard();
			break;
		case icCard:
			this.handleCardQuery();
			break;
		case magneticCARD:
			this.readPanAndTrack();
			break;
		}
	}
	
	/**
	 * Each call starts a new thread, so a step may still be running alongside the code that
	 * scheduled it; apart from cancelled, the shared fields are plain.
	 */
	private void runAction(final TransactionAction action) {
		new Thread(){
			@Override
			public void run() {
				dispatchAction(action);
			}
		}.start();
	}
		
	/**
	 * Card-number query: waits up to waitTimeout for either card type with a fixed amount string
	 * and title, then reads the plain PAN and hands it to onCardNumber. No PIN, keys or host
	 * request are involved.
	 */
	private void readMagneticCard() {
		if (reader != null && !cancelled) {
			callback.onStatus(0, "请刷卡或插卡...");
			reader.waitingCard(WaitCardType.MAGNETIC_IC_CARD, String.valueOf("100"), "卡号查询",  
					waitTimeout, new WaitingCardListener() {
				@Override
				public void onError(int arg0, String arg1) {
					callback.onStatus(arg0, "读卡失败");
				}

				@Override
				public void onWaitingCardSucc(CardType arg0) {
					callback.onStateChange(2);
					reader.getPANPlain(new GetPANListener() {
						@Override
						public void onError(int arg0, String arg1) {
							callback.onStatus(arg0, "读卡失败");
						}

						@Override
						public void onGetPANSucc(String arg0) {
							callback.onStatus(statusOk, "读卡成功");
							callback.onCardNumber(arg0);
						}
					});				}
			});
		}
	}
	
	/**
	 * Reads batch and trace numbers from the reader's stored user data with a 2000 timeout, then
	 * moves on to waiting for a card. Does nothing once firstAttempt is false, which ends the
	 * chain after a trade result.
	 */
	private void readTaximeterData() {
		if (!cancelled && reader != null && this.firstAttempt) {			
			reader.getTaximeterData(new GetTaximeterDataListener() {
				@Override
				public void onError(int ret, String errMsg) {
					callback.onStatus(ret, "获取终端信息失败");
				}
				@Override
				public void onGetTaximeterDataSucc(UserData arg0) {
					batchNo = arg0.batchNo;
					traceNo = arg0.traceNo;
					runAction(TransactionAction.inputcard);
					
				}
			}, 2000);			
		}
	}
	
	private void handleCardQuery() {
		this.startPbocTransaction();
	}
	
	/**
	 * Magnetic card path: PAN first, then encrypted track data, where the second and third values
	 * are tracks 2 and 3 and the fifth is the random code for field 62, then PIN entry. Errors
	 * only report status, and the chain stops there.
	 */
	private void readPanAndTrack() {
		if (cancelled) {
			reader.cancleTrade();
		} else {
			reader.getPANPlain(new BasicReaderListeners.GetPANListener() {

				@Override
				public void onError(int arg0, String arg1) {
					callback.onStatus(arg0, "读卡失败");
				}

				@Override
				public void onGetPANSucc(String arg0) {
					callback.onStatus(statusOk, "读卡成功");
					pan = arg0;
					reader.getTrackDataCipherRandomCode(new GetTrackDataCipherRandomListener() {
						
						@Override
						public void onGetTrackDataCipherSucc(String arg0, String arg1,
								String arg2, String arg3, String arg4) {
									
							randomCode = arg4;
							track2 = arg1;
							track3 = arg2;
							inputPin();
						}
						
						@Override
						public void onError(int arg0, String arg1) {
							callback.onStatus(arg0, "读卡失败");
						}
					});
				}
			});
		}
	}
		
	/**
	 * Asks for the PIN on the reader with the PAN, the twelve-digit amount and a 60 timeout. On
	 * success it stores the PIN block and re-dispatches currentAction, which is trade or
	 * tradeCancel on this path.
	 */
	private void inputPin() {
		if (cancelled) {
			reader.cancleTrade();
		} else {
			if (reader != null) {
				InputPinParameter inputPinParameter = new InputPinParameter();
				inputPinParameter.setCardNO(pan);
				inputPinParameter.setAmount(authorizedAmount);
				inputPinParameter.setTimeout(60);
				callback.onStatus(0, "请输入密码");
				reader.inputPin(inputPinParameter, new InputPinListener() {
					
					@Override
					public void onInputPinSucc(byte[] arg0) {
						pinData = arg0;
						runAction(currentAction);
					}
					
					@Override
					public void onError(int arg0, String arg1) {
						callback.onStatus(arg0, "客户输入密码失败");
					}
				});
			}
		}
	}
	
	/**
	 * Cancellation request: processing code 200000, batch data "23" plus the batch number plus a
	 * suffix that differs for IC cards, and field 61 made of the current batch number and the
	 * original trace number, e.g. 000007 and 000123 give 000007000123. Unlike consumeTransaction
	 * it writes no reversal record and takes terminal and merchant numbers from AppConfig.
	 */
	private void cancelTransaction() {
		if (!cancelled) {
			if (!NetworkUtil.isNetworkAvailable(appContext)) {
				callback.onStatus(1, "无法开启交易撤销(本机网络未打开)");
			} else {
				TransactionProcessor onlineProcessor = new TransactionProcessor(
						appContext, PacketFactory.create(this), callback, this);
				try {
					onlineProcessor.traceNo = traceNo;
					onlineProcessor.terminalId = AppConfig.terminal.terminalNo;
					onlineProcessor.merchantId = AppConfig.terminal.merchantNo;
					onlineProcessor.batchData = "23" + batchNo + "000";
					onlineProcessor.field61Data = batchNo + currentRequest.traceNo;
					if (optionalField != null)
						onlineProcessor.additionalData = optionalField;
					if (icCard) {
						onlineProcessor.icData = this.expireDate;
						onlineProcessor.batchData = "23" + batchNo + "00050";
						onlineProcessor.cardSeqNo = this.panSerial;
					}
					onlineProcessor.pinBlock = pinData;
					onlineProcessor.pinText = "";
					onlineProcessor.pan = pan;
					onlineProcessor.processingCode = "200000";
					onlineProcessor.track2Data = track2;
					onlineProcessor.track3Data = track3;
					onlineProcessor.amount = authorizedAmount;
					onlineProcessor.field62Data = randomCode;
					Log.v("POSP", "开始通讯");
					onlineProcessor.startTransaction(host, port);
				}  catch (Exception e) {
					e.printStackTrace();
					callback.onStatus(1, "交易撤销失败");
				}
			}
		}
	}
	/**
	 * For IC cards after a host reply: a code other than 00 goes straight to handleResult;
	 * otherwise the host code and IC data are passed to the card, and only an APPROVE decision
	 * from the card finishes through handleResult. Any other decision reports failure without
	 * queuing the reversal step.
	 */
	public void processOnlineResult(final int result, final TransactionProcessor processor) {
		if (!cancelled) {
			if (!processor.responseCode.equals("00"))
				this.handleResult(result, processor);
			else {
				PBOCOnlineData onlineData = new PBOCOnlineData();
				onlineData.setAuthRespCode(HexUtil.toGbkBytes(processor.responseCode));
				onlineData.setOnlineData(processor.responseIcData);
	
				reader.onlineDataProcess(onlineData, new PBOCOnlineDataProcessListener() {
						@Override
						public void onPBOCOnlineDataProcess(
								OnlineDataProcessResult processResult) {
							OnlineDataProcessOption option = processResult.getOnlineDataProcessOption();
							if (option != null && option.compareTo(OnlineDataProcessOption.APPROVE) == 0){
								handleResult(result, processor);
							}
							else {
								callback.onStatus(statusFail, "交易失败");
							}
						}
						
						@Override
						public void onError(int arg0, String arg1) {
							callback.onStatus(arg0, "交易失败");
						}
					});
			}
		}
					
	}
	
	/**
	 * Passes the host reply to the card and reports failure only when the card answers DENIAL;
	 * approval produces no message here because onConsumeResult reports the outcome itself.
	 */
	public void processIcOnline(boolean result, String responseCode, byte[] responseIcData) {
		if (!cancelled) {
			PBOCOnlineData onlineData = new PBOCOnlineData();
			onlineData.setAuthRespCode(HexUtil.toGbkBytes(responseCode));
			onlineData.setOnlineData(responseIcData);
			reader.onlineDataProcess(onlineData, new PBOCOnlineDataProcessListener() {
				@Override
				public void onPBOCOnlineDataProcess(OnlineDataProcessResult processResult) {
					OnlineDataProcessOption option = processResult.getOnlineDataProcessOption();
					if (option != null && option.compareTo(OnlineDataProcessOption.DENIAL) == 0){
						callback.onStatus(1, "交易失败");
					}
				}
				
				@Override
				public void onError(int arg0, String arg1) {
					callback.onStatus(arg0, "IC卡写卡失败");
				}
			});
		}
	}
	
	private void stopPboc() {
		if (reader != null) {
			reader.PBOCStop(new PBOCStopListener() {
				@Override
				public void onPBOCStopSuccess() {
					// 停止成功
					Log.v("M35", "=== onPBOCStopSuccess ===");
				}
				@Override
				public void onError(int code, String message) {
					// 停止失败
					Log.v("M35", "PBOCStop.onError<" + code + ">" + message);
				}
			});
		}
	}
	
	/**
	 * Shows the amount and a title for a payment or a cancellation; for any other action both stay
	 * null. The detected card type picks the path: IC cards go through PBOC, any other type
	 * through readPanAndTrack.
	 */
	private void waitForCard() {
		if (!cancelled && reader != null) {
			callback.onStatus(0, "请刷卡或插卡...");
			String amount = null;
			String title = null;
			if (currentAction == TransactionAction.tradeCancel) {
				amount =  this.authorizedAmount;
				title = "消费撤销";
			} else if (currentAction == TransactionAction.trade) {
				amount =  this.authorizedAmount;
				title = "消费交易";
			}
			reader.waitingCard(WaitCardType.MAGNETIC_IC_CARD, amount, title,
					waitTimeout, new BasicReaderListeners.WaitingCardListener() {

				@Override
				public void onError(int arg0, String arg1) {
					callback.onStatus(arg0, "读卡失败");
				}

				@Override
				public void onWaitingCardSucc(CardType arg0) {
					callback.onStateChange(2);
					if (arg0 == CardType.IC_CARD) {
						icCard = true;
						runAction(TransactionAction.icCard);
					}else{
						icCard = false;
						runAction(TransactionAction.magneticCARD);
					}
				}
			});
		}
	}
	
	/**
	 * The date is formatted with a four-digit year and its first two digits dropped, giving
	 * yyMMdd. The other amount is twelve zeros and online processing is forced.
	 */
	@SuppressLint("SimpleDateFormat")
	private void startPbocTransaction() {
		if (!cancelled && reader != null) {
			StartPBOCParam param = new StartPBOCParam();
			param.setTransactionType(transactionType);
			param.setAuthorizedAmount(authorizedAmount);
			param.setOtherAmount("000000000000");
			Date date = new Date();
			String dateStr = new SimpleDateFormat("yyyyMMdd").format(date).substring(2);
			param.setDate(dateStr);
			String timeStr = new SimpleDateFormat("HHmmss").format(date);
			param.setTime(timeStr);
	
			param.setForbidContactCard(false);
			param.setForceOnline(true);
			param.setForbidMagicCard(false);
			param.setForbidContactlessCard(false);
			this.startPboc(param);
		}
	}

	/**
	 * Two callbacks fill the card fields. The EMV result supplies PAN, track 2, random code, PAN
	 * serial, expireDate and the cardholder name, which goes to the static CardHolderStore; the
	 * start result supplies hex IC card data and the PIN block, then re-dispatches currentAction.
	 * Both assign expireDate, so whichever runs last decides what is sent as icData. After abort
	 * either callback stops PBOC instead.
	 */
	private void startPboc(StartPBOCParam startPBOCParam) {
		if (!cancelled && reader != null) {
			callback.onStatus(0, "正在读取卡信息");
			reader.startPBOC(startPBOCParam, new BasicReaderListeners.EMVProcessListener() {
	
				@Override
				public void onEMVProcessSucc(MPosEMVProcessResult result) {
					//读卡成功
					if (cancelled) {
						reader.PBOCStop(new PBOCStopListener() {
							@Override
							public void onError(int arg0, String arg1) {
							}
							@Override
							public void onPBOCStopSuccess() {
							}
						});
					} else {
						pan = result.getPan();
						track2 = result.getTrack2();
						randomCode = result.getRandomCode();
						panSerial = result.getPanSerial();
						CardHolderStore.cardHolderName = result.getCardHolderName();
						expireDate = result.getExpireData();
						callback.onStatus(0, "请输入密码");
					}
				}
	
				@Override
				public void onError(int arg0, String arg1) {
					callback.onStatus(arg0, arg1);
				}
	
			}, new PBOCStartListener() {
	
				@Override
				public void onPBOCStartSuccess(StartPBOCResult result) {
					if (cancelled) {
						reader.PBOCStop(new PBOCStopListener() {
							@Override
							public void onError(int arg0, String arg1) {
							}
							@Override
							public void onPBOCStopSuccess() {
							}
						});
					} else {
						expireDate = HexUtil.bytesToHex(result.getICCardData());
						pinData = result.getPwdData();
						runAction(currentAction);
					}
				}
	
				@Override
				public void onError(int arg0, String arg1) {
					callback.onStatus(arg0, arg1);
				}
			});
		}
	}

	/**
	 * Payment request. With no network, or after abort, it only stops the card flow: PBOC stop for
	 * IC cards, cancleTrade otherwise. Batch data is "22" plus batchNo plus "000", or plus "00050"
	 * for IC cards, so batchNo 000123 gives 22000123000 or 2200012300050.
	 */
	private void consumeTransaction() {
		if (!NetworkUtil.isNetworkAvailable(appContext)) {
			callback.onStatus(1, "无法开启交易(本机网络未打开)");
			if (icCard) {
				reader.PBOCStop(new PBOCStopListener() {
					@Override
					public void onError(int arg0, String arg1) {
					}
					@Override
					public void onPBOCStopSuccess() {
					}
				});
			} else {
				reader.cancleTrade();
			}
		} else if (cancelled) {
			if (icCard) {
				reader.PBOCStop(new PBOCStopListener() {
					@Override
					public void onError(int arg0, String arg1) {
					}
					@Override
					public void onPBOCStopSuccess() {
					}
				});
			} else {
				reader.cancleTrade();
			}
		} else {
			callback.onStatus(0, "消费交易...");
			TransactionProcessor onlineProcessor = new TransactionProcessor(
					appContext, PacketFactory.create(this), callback, this);
			try {
				onlineProcessor.traceNo = traceNo;
				// Terminal and merchant come from the static deviceInfo, which fetchDeviceInfo
				// checked against AppConfig when it last ran.
				onlineProcessor.terminalId = deviceInfo.userData.terminalNo;
				onlineProcessor.merchantId = deviceInfo.userData.merchantNo; 
				onlineProcessor.batchData = "22" + batchNo + "000";
				// Checked after batchData is built; only an empty batch number is rejected here.
				if ("".equals(batchNo)) {
					callback.onStatus(1, "消费交易失败(无法读取批次号)");
				} else {
					if (optionalField != null)
						onlineProcessor.additionalData = optionalField;
					if (icCard) {
						onlineProcessor.icData = this.expireDate;
						onlineProcessor.batchData = "22" + batchNo + "00050";
						onlineProcessor.cardSeqNo = this.panSerial;
					}
					onlineProcessor.pinBlock = pinData;
					onlineProcessor.pinText = "";
					onlineProcessor.pan = pan;
					onlineProcessor.processingCode = "000000";
					onlineProcessor.track2Data = track2;
					onlineProcessor.track3Data = track3;
					onlineProcessor.amount = authorizedAmount;
					onlineProcessor.field62Data = randomCode;
					Log.v("POSP", "开始通讯");
					
					// The reversal record is saved before sending, so a request whose result is
					// never handled leaves a record that signIn will find; if saving fails the
					// request is not sent.
					if (this.writeReverseRecord(
							onlineProcessor, "06")) {
						onlineProcessor.startTransaction(host, port);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				callback.onStatus(1, "交易失败");
			}
		}
	}
	
	/**
	 * Saves the request as nine pipe-terminated fields: processing code, track 2, track 3 (null or
	 * empty written as null), amount, trace, merchant, terminal, batch data and message type;
	 * restoreReverse reads them back in the same order. Returns false only when the store refuses
	 * the data. Any message type other than 06 also reports a failure status.
	 */
	private boolean writeReverseRecord(TransactionProcessor processor, String messageType) {
		String revData = processor.processingCode + "|";
		revData += processor.track2Data + "|";
  	  	revData+= (processor.track3Data == null || processor.track3Data.equals("")) ? "null|" : processor.track3Data + "|";
  	  	revData+= processor.amount + "|";
  	  	revData+= processor.traceNo + "|";
  	  	revData+= processor.merchantId + "|";
  	  	revData+= processor.terminalId + "|";
  	  	revData+= processor.batchData + "|";
  	  	revData+= messageType + "|";
  	  	
		if (!this.reversalManager.saveReverseData(revData, true)) {
			Log.v("POSP", "写冲正数据错");
			return false;
		}
		if (!messageType.equals("06"))
			callback.onStatus(1, "交易失败(6)");
		return true;
	}

	/**
	 * Checks for a stored reversal record: if one exists it starts the retry cycle through
	 * handler, otherwise it moves on to the terminal data read. A new ReverseStore is created on
	 * each pass and becomes the reversalManager every later step uses.
	 */
	private void signIn() {
		if (!cancelled) {
			reversalManager = new ReverseStore();
			if (reversalManager.hasReverseData()) {
				callback.onStatus(0, "开始冲正...");
				handler.sendEmptyMessage(1);
			} else {
				this.runAction(TransactionAction.getinfo);
			}
		}
	}
	
	/**
	 * Starts one reversal attempt on a new thread. When the network is down nothing is started and
	 * no further message is sent, so the chain stops here.
	 */
	private void retryReversal() {
		if (NetworkUtil.isNetworkAvailable(appContext)) {
			new Thread() {
				public void run() {
					reverseInBackground();
				}
			}.start();
		}
	}
	
	/**
	 * Waits 2000 ms, rebuilds the request from the stored record and sends it with handler; the
	 * attempt number shown is retryCount + 1, so 1 to maxRetries. An unreadable record skips the
	 * reversal and continues with the terminal data read after another 1000 ms.
	 */
	private void reverseInBackground() {
		if (!cancelled) {
			TransactionProcessor processor = new TransactionProcessor(
					appContext, PacketFactory.create(this), callback, this, true);
			try {
				Thread.sleep(2000);
				if (!this.restoreReverse(processor)) {
					callback.onStatus(1, "交易冲正(获取冲正数据失败)");
					Thread.sleep(1000);
					if (!cancelled)
						this.runAction(TransactionAction.getinfo);
				} else {
					callback.onStatus(0, "正在进行第" + (retryCount + 1) + "次冲正");
					processor.startWithHandler(host, port, handler);
				}
			} catch (Exception e) {
				callback.onStatus(1, "冲正(交易异常)");
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Every "null" substring is removed first, so a track 3 written as null comes back empty.
	 * split drops the trailing empty string after the last pipe, so a record from
	 * writeReverseRecord yields nine fields and any other count returns false. The ninth field,
	 * the message type, lands in processor.responseCode.
	 */
	private boolean restoreReverse(TransactionProcessor processor) {
		String revLogData = this.reversalManager.readReverseData();
		revLogData = revLogData.replace("null", "");
		String[] fields = revLogData.split("\\|");
		if (fields.length == 9) {
			processor.processingCode = fields[0];
			processor.track2Data = fields[1];
			processor.track3Data = fields[2];
			processor.amount = fields[3];
			processor.traceNo = fields[4];
			traceNo = fields[4];
			processor.merchantId = fields[5];
			processor.terminalId = fields[6];
			processor.batchData = fields[7];
			processor.responseCode = fields[8];
			return true;
		}
		return false;
	}
	
	/**
	 * Skips sign-in when keys are already loaded in this process. Otherwise field 62 carries IMSN,
	 * the serial length as at least two decimal digits and the serial, e.g. a 12-character serial
	 * gives IMSN12 then the serial and an 8-character one IMSN08. On response 00 it keeps the
	 * returned batch and trace numbers and loads keys from signatureData.
	 */
	private void signInAction() {
		if (!cancelled) {
			if (keyLoaded) {
				this.runAction(TransactionAction.reverse);
			} else {
				callback.onStatus(0, "正在签到...");
				TransactionRequest request = new TransactionRequest(PacketFactory.create(this));
				try {
					String length = deviceInfo.deviceSN.length() + "";
					if (length.length() != 2)
						length = "0" + length;
					length = length + deviceInfo.deviceSN;
					request.traceNumber = deviceInfo.userData.getTraceNo();
					request.terminalId = deviceInfo.userData.getTerminalNo();
					request.merchantId = deviceInfo.userData.getMerchantNo();
					request.batchInfo = "00"+deviceInfo.userData.getBatchNo()+"003";
					request.extraData62 = "IMSN" + length;
					request.field63 = "01 ";
					int retCode = request.send(host, port);
					if (!cancelled) {
						if (retCode == 0) {
							if (request.responseCode.equals("00")) {
								batchNo = request.batchNumber;
								traceNo = request.receivedTraceNumber;
								this.updateKeys(request.signatureData);
							} else {
								String msg = "应答码:" + request.responseCode + "\r\n"
										+ request.originalInfo;
								callback.onStatus(1, "签到失败(" + msg + ")");
							}
						} else {
							callback.onStatus(1, "签到失败(通讯错误)");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					callback.onStatus(1, "签到失败(通讯错误,交易异常！)");
				}
			}
		}
	}
	
	/**
	 * The flag's true branch goes straight to sign-in; false first clears the reader and downloads
	 * parameters, and the download chain ends by scheduling sign-in itself.
	 */
	private void loginAction() {
		if (!cancelled) {
			if (aidUpdateRequired)
				this.runAction(TransactionAction.login);
			else 
				this.clearAidAndKeys();
		}
	}
	
	/**
	 * Empties the reader's AID and public-key tables before any download, so the installs that
	 * follow start from nothing; either failure goes to onSetupError and ends the chain.
	 */
	private void clearAidAndKeys() {
		if (reader != null && !cancelled) {
			callback.onStatus(1, "清除AID和公钥");
			reader.clearAids(new ClearAidsListener() {
				@Override
				public void onClearAidsSucc() {
					reader.clearPubKey(new ClearPubKeysListener() {
						@Override
						public void onClearPubKeysSucc() {
							loadAidList();
						}
						@Override
						public void onError(int arg0, String arg1) {
							callback.onSetupError(arg0, arg1);
						}
					});
				}
				
				@Override
				public void onError(int arg0, String arg1) {
					callback.onSetupError(arg0, arg1);
				}
			});
		}
	}
	
	/**
	 * Requests one page of the AID list starting at lastIndex and returns field 62 on response 00.
	 * Returns null on any other code, on a communication error, when the request throws or after
	 * abort, which ends the loop in loadAidList.
	 */
	private String downloadParamEntry(int lastIndex) {
		String result = null;
		if (!cancelled) {
			BaseTransaction transaction = new BaseTransaction(
					PacketFactory.create(this));
			try {
				transaction.setBatchAdvice(batchNo, lastIndex);
				transaction.terminalId = deviceInfo.userData.terminalNo;
				transaction.merchantId = deviceInfo.userData.merchantNo;
				int retCode = transaction.downloadParams(host, port);
				if (!cancelled) {
					if (retCode == 0) {
						if (transaction.responseCode.equals("00")) {
							result = transaction.field62Data;
						} else {
							String msg = "应答码:" + transaction.responseCode + "\r\n"
									+ transaction.responseText;
							callback.onStatus(1, msg);
						}
					} else {
						callback.onStatus(1, "下载参数，通讯错误");
					}
				}
			} catch (Exception e) {
				callback.onStatus(1, "下载参数，通讯错误, 交易异常！");
			}
		}
		return result;
	}
	
	/**
	 * Pages through the AID list; each page's first two digits decide what follows and
	 * splitEntries supplies its entries. A page prefixed 32 asks for the next page from the
	 * current list size; any other prefix, a page of two characters or fewer, or null stops. Only
	 * a final prefix of 31 with a non-empty list starts installation. Example: a 32 page with
	 * three entries then a 31 page with two gives requests at 0 and 3 and installs five.
	 */
	private void loadAidList() {
		int nextState = 0;
		aidList = new ArrayList<String>();
		while (true) {
			String result = this.downloadParamEntry(aidList.size());
			if (result == null)
				break;
			if (result.length() > 2) {
				nextState = Integer.parseInt(result.substring(0, 2));
				ArrayList<String> params = this.splitEntries(result);
				for (int i = 0; i < params.size(); i++) {
					aidList.add(params.get(i));
				}
			} else {
				nextState = 0;
			}
			if (nextState != 32)
				break;
		}
		
		if (nextState == 31 && aidList.size() > 0) {
			aidIndex = 0;
			this.addAidStep();
		}
	}
	
	/**
	 * Pages through the public-key list with the same 32 and 31 rules as loadAidList, then
	 * installs through updatePubKeysStep; it runs only after every AID is installed and the
	 * completion notice is acknowledged.
	 */
	private void startReversal() {
		int nextState = 0;
		pubKeyList = new ArrayList<String>();
		while (true) {
			String result = this.downloadPubKeyEntry(pubKeyList.size());
			if (result == null)
				break;
			if (result.length() > 2) {
				nextState = Integer.parseInt(result.substring(0, 2));
				ArrayList<String> params = this.splitEntries(result);
				for (int i = 0; i < params.size(); i++) {
					pubKeyList.add(params.get(i));
				}
			} else {
				nextState = 0;
			}
			if (nextState != 32)
				break;
		}
		
		if (nextState == 31 && pubKeyList.size() > 0) {
			pubKeyIndex = 0;
			this.updatePubKeysStep();
		}
	}
	
	/**
	 * Sends the same completion request as notifyParamsDone and returns true only for response 00.
	 */
	private boolean downloadPubKeys() {
		boolean result = false;
		BaseTransaction transaction = new BaseTransaction(
				PacketFactory.create(this));
		try {
			transaction.setSignIn(batchNo, null, true);
			transaction.terminalId = deviceInfo.userData.terminalNo;
			transaction.merchantId = deviceInfo.userData.merchantNo;
			int retCode = transaction.downloadParams(host, port);
			if (!cancelled) {
				if (retCode == 0) {
					if (transaction.responseCode.equals("00")) {
						System.out.println("公钥下载完成");
						return true;
					} else {
						String msg = "应答码:" + transaction.responseCode + "\r\n"
								+ transaction.responseText;
						callback.onStatus(1, msg);
					}
				} else {
					callback.onStatus(1, "公钥更新，通讯错误");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			callback.onStatus(1, "公钥更新，通讯错误, 交易异常！");
		}
		return result;
	}
	
	/**
	 * Installs pubKeyList one entry per call: the entry is sent to the host, the reply data after
	 * its two-character prefix is converted and loaded, and onAddPubKeySucc advances the index and
	 * calls back here. Only a prefix other than 31 loads a key; a 31 reply installs nothing and
	 * the loop ends without a message. Past the last entry it sends the completion notice and goes
	 * back to sign-in.
	 */
	private void updatePubKeysStep() {
		if (!cancelled) {
			if (pubKeyIndex > pubKeyList.size() - 1) {
				if (this.downloadPubKeys()) {
					aidUpdateRequired = false;
					AppConfig.terminal.paramVersion = "99999999";
					this.runAction(TransactionAction.login);
				} else {
					callback.onStatus(1, "公钥更新完成通知失败");
				}
			} else {
				BaseTransaction transaction = new BaseTransaction(
						PacketFactory.create(this));
				try {
					transaction.setSignInWithAid(batchNo, pubKeyList.get(pubKeyIndex), false);
					transaction.terminalId = deviceInfo.userData.terminalNo;
					transaction.merchantId = deviceInfo.userData.merchantNo;
					int retCode = transaction.downloadParams(host, port);
					if (!cancelled) {
						if (retCode == 0) {
							if (transaction.responseCode.equals("00")) {
								String nextState =  transaction.field62Data.substring(0,2);
								String data =  transaction.field62Data.substring(2);
								if (!nextState.equals("31")) {
									byte[] keyData = HexUtil.gbkHexToBytes(data);
									reader.addPubKey(keyData, this);
								}
							} else {
								String msg = "应答码:" + transaction.responseCode + "\r\n"
										+ transaction.responseText;
								callback.onStatus(1, msg);
							}
						} else {
							callback.onStatus(1, "公钥更新，通讯错误");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					callback.onStatus(1, "公钥更新，通讯错误，交易异常！");
				}
			}
		}
	}
	
	private String downloadPubKeyEntry(int lastIndex) {
		String result = null;
		if (!cancelled) {
			BaseTransaction transaction = new BaseTransaction(
					PacketFactory.create(this));
			try {
				transaction.setSummaryAdvice(batchNo, lastIndex);
				transaction.terminalId = deviceInfo.userData.terminalNo;
				transaction.merchantId = deviceInfo.userData.merchantNo;
				int retCode = transaction.downloadParams(host, port);
				if (!cancelled) {
					if (retCode == 0) {
						if (transaction.responseCode.equals("00")) {
							System.out.println("公钥查询成功");
							result = transaction.field62Data;
						} else {
							String msg = "应答码:" + transaction.responseCode + "\r\n"
									+ transaction.responseText;
							callback.onStatus(1, msg);
						}
					} else {
						callback.onStatus(1, "更新公钥，通讯错误");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				callback.onStatus(1, "更新公钥，通讯错误, 交易异常！");
			}
		}
		return result;
	}
	
	private boolean notifyParamsDone() {
		boolean result = false;
		if (!cancelled) {
			BaseTransaction transaction = new BaseTransaction(
					PacketFactory.create(this));
			try {
				transaction.setSignIn(batchNo, null, true);
				transaction.terminalId = deviceInfo.userData.terminalNo;
				transaction.merchantId = deviceInfo.userData.merchantNo;
				int retCode = transaction.downloadParams(host, port);
				if (!cancelled) {
					if (retCode == 0) {
						if (transaction.responseCode.equals("00")) {
							result = true;
						} else {
							String msg = "应答码:" + transaction.responseCode + "\r\n"
									+ transaction.responseText;
							callback.onStatus(1, msg);
						}
					} else {
						callback.onStatus(1, "参数通知，通讯错误");
						
					}
				}
			} catch (Exception e) {
				callback.onStatus(1, "参数通知，通讯错误, 交易异常！");
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Drops the two-digit prefix, which must exceed 30, and cuts the rest at every 9F06, putting
	 * 9F06 back on the front of each non-empty piece. Example: prefix 31 followed by 9F06AA9F06BB
	 * gives [9F06AA, 9F06BB]. Text before the first 9F06 also gets 9F06 prepended; a prefix of 30
	 * or less or a string of two characters or fewer returns an empty list.
	 */
	private ArrayList<String> splitEntries(String entry) {
		ArrayList<String> result = new ArrayList<String>();
		if (entry.length() > 2 && Integer.parseInt(entry.substring(0, 2)) > 30) {
			String[] items = entry.substring(2).split("9F06");
			for (int i = 0; i < items.length; i++) {
				if (items[i].length() > 0) {
					items[i] = "9F06" + items[i];
					result.add(items[i]);
				}
			}
		}
		return result;
	}
	
	/**
	 * Installs aidList one entry per call: the entry is sent to the host, and a reply prefixed 31
	 * has every 9F0802 in its data replaced by 9F0902 before it is converted and passed to AddAid,
	 * whose success callback advances aidIndex and calls back here. Other prefixes install nothing
	 * and end the loop. Past the last entry the list is cleared, completion is sent and the
	 * public-key download starts.
	 */
	private void addAidStep() {
		if (!cancelled) {
			if (aidIndex > aidList.size() - 1) {
				this.aidIndex = 0;
				this.aidList.clear();
				if (this.notifyParamsDone()) {
					this.startReversal();
				} else {
					callback.onStatus(1, "参数更新完成通知失败");
				}
			} else {
				BaseTransaction transaction = new BaseTransaction(
						PacketFactory.create(this));
				try {
					transaction.setSignIn(batchNo, aidList.get(aidIndex), false);
					transaction.terminalId = deviceInfo.userData.terminalNo;
					transaction.merchantId = deviceInfo.userData.merchantNo;
					int retCode = transaction.downloadParams(host, port);
					if (!cancelled) {
						if (retCode == 0) {
							if (transaction.responseCode.equals("00")) {
								String nextState =  transaction.field62Data.substring(0,2);
								String data =  transaction.field62Data.substring(2);
								if (nextState.equals("31")) {
									try {
										byte[] keyData = HexUtil.gbkHexToBytes(data.replace("9F0802", "9F0902"));
										reader.AddAid(keyData, this);
									} catch (Exception e) {
										e.printStackTrace();
										callback.onStatus(1, "更新参数失败("+e.getMessage()+")");
									}
								}
							} else {
								String msg = "应答码:" + transaction.responseCode + "\r\n"
										+ transaction.responseText;
								callback.onStatus(1, msg);
							}
						} else {
							callback.onStatus(1, "下载参数，通讯错误");
						}
					}
				} catch (Exception e) {
					callback.onStatus(1, "下载参数，通讯错误, 交易异常！");
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Splits the sign-in key data into 19-byte PIN and MAC keys and, when more than 38 bytes
	 * arrive, a 19-byte track key from offset 38. Data shorter than 38 bytes, or from 39 to 56
	 * bytes, makes arraycopy throw and ends in onSetupError.
	 */
	public void updateKeys(byte[] keyData) {
		if (!cancelled) {
			callback.onStatus(0, "正在更新密钥...");
			try {
				System.arraycopy(keyData, 0, pinKey, 0, 19);
				System.arraycopy(keyData, 19, macKey, 0, 19);
				if (keyData.length > 38) {
					trackKey = new byte[19];
					System.arraycopy(keyData, 38, trackKey, 0, 19);
				}
				if (trackKey != null)
					this.loadTrackKeyStep();
				else
					this.loadPinAndMacKeys();
			} catch (Exception e) {
				callback.onSetupError(0, "更新密钥失败(" + e.getMessage() + ")");
			}
		}
	}
	
	private void loadTrackKeyStep() {
		if (!cancelled && reader != null) {
			reader.loadTrackKey((byte) 0x01, trackKey, 
					new LoadTrackKeyListener() {

		        @Override
		        public void onLoadTrackKeySucc() {
		            loadPinAndMacKeys();
		        }
		  
		        @Override
		        public void onError(int arg0, String arg1) {
		        	callback.onSetupError(1, "更新主密钥失败(" + arg0 + ")");
		        }
			});
		}
	}
	
	/**
	 * Loads the PIN key, then the MAC key, then writes the batch number into the reader's user
	 * data; only after all three succeed does keyLoaded become true and the chain continue to the
	 * reversal check. Any failure goes to onSetupError and stops.
	 */
	private void loadPinAndMacKeys() {
		if (!cancelled && reader != null) {
			reader.loadPinKey((byte) 0x01, pinKey, 
					new LoadPinKeyListener() {
				
				@Override
				public void onLoadPinKeySucc() {
					reader.loadMacKey((byte) 0x01, macKey, new LoadMacKeyListener() {
						
						@Override
						public void onLoadMacKeySucc() {
							UserData userData = new UserData();
							userData.setBatchNo(batchNo);
							
							if (!cancelled) {
								reader.setUserData(userData,
										new SetUserDataListener() {
											// 设置数据成功，设备保存了数据
										@Override
										public void onSetUserDataSucc() {
											keyLoaded = true;
											callback.onStatus(statusOk, "签到成功");
											runAction(TransactionAction.reverse);
										}
										// 设置数据失败
										@Override
										public void onError(int arg0, String arg1) {
											callback.onSetupError(arg0, "签到，更新密钥失败");
										}
								}, 2);
							}
						}
						
						@Override
						public void onError(int arg0, String arg1) {
							callback.onSetupError(arg0, "签到，更新密钥失败");
						}
					});
				}
				
				@Override
				public void onError(int arg0, String arg1) {
					callback.onSetupError(arg0, "签到，更新密钥失败");
				}
			});
		}
	}
	
	@Override
	public void showMessage(String result) {
		if (callback != null)
			callback.onStatus(0, result);
	}

	/**
	 * Single onError for the add-AID, add-public-key and close-device listeners this class
	 * implements.
	 */
	@Override
	public void onError(int arg0, String arg1) {
		callback.onSetupError(arg0, arg1);
	}

	@Override
	public void onAddAidSucc() {
		if (!cancelled) {
			aidIndex++;
			this.addAidStep();
		}
	}

	@Override
	public void onAddPubKeySucc() {
		if (!cancelled) {
			pubKeyIndex++;
			this.updatePubKeysStep();
		}
	}

	@Override
	public boolean isReaderConnected() {
		return reader != null ? reader.isConnected() : false;
	}

	/**
	 * Reached after fetchDeviceInfo closes a reader whose numbers do not match; reports a failed
	 * connection.
	 */
	@Override
	public void closeSucc() {
		callback.onConnectResult(false);
	}

	/**
	 * Handles the host result. After abort it stops the card flow but still runs the rest. IC
	 * cards with result 0 and response 00 finish through processOnlineResult, with the result
	 * replaced by -6 when the host returned no IC data; if the card then approves, handleResult
	 * treats -6 as an unlisted failure and writes a 96 record. Every other case stops PBOC for IC
	 * cards and goes to handleResult.
	 */
	@Override
	public void onTradeResult(int result, TransactionProcessor processor) {
		if (cancelled) {
			if (icCard) {
				reader.PBOCStop(new PBOCStopListener() {
					@Override
					public void onError(int arg0, String arg1) {
					}
					@Override
					public void onPBOCStopSuccess() {
					}
				});
			} else {
				reader.cancleTrade();
			}
		}
		this.firstAttempt = false;
		if (icCard) {
			if (processor.responseCode.equals("00") && result == 0){
				this.processOnlineResult(processor.responseIcData == null ? -6 : result, processor);
			} else {
				this.stopPboc();
				this.handleResult(result, processor);
			}
		} else {
			this.handleResult(result, processor);
		}
	}
	
	/**
	 * Not cancelable, so the user must press the button, which reports failure; appContext must be
	 * able to host a dialog.
	 */
	private void showDialog(final String title, final String content) {
		if (!cancelled) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(appContext);
			dialog.setTitle(title);
			dialog.setMessage(content);
			dialog.setCancelable(false);
			dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					callback.onStatus(1, "交易失败");
				}
			});
			dialog.show();
		}
	}
	
	/**
	 * Approved (0 with 00) reports success, clears the reversal record and ends the chain.
	 * Declined (0 with another code) clears the record and shows the code. Failures: -9 clears the
	 * record; -1, -4 and any unlisted result rewrite it with message type A0, 98 or 96; -10 leaves
	 * it as it is. Every non-success then queues the reversal step, which reverses whatever record
	 * remains.
	 */
	final void handleResult(int result, TransactionProcessor processor) {
		if (!cancelled) {
			if (result == 0) { // normal
				if (processor.responseCode.equals("00")) {
					PayResult pr = new PayResult();
					pr.batchNo = batchNo;
					pr.referenceNo = processor.retrievalRef;
					pr.cardNo = processor.responsePan;
					pr.traceNo = processor.traceNo;
					callback.onTradeSuccess(pr);
					reversalManager.clearReverseData();
					return;
				} else {
					reversalManager.clearReverseData();
					String msg = "应答码:" + processor.responseCode +"\r\n" + processor.message;
					this.showDialog("交易收款", msg);
				}
			} else {
				if (result == -9) {
					reversalManager.clearReverseData();
					callback.onStatus(-9, "交易失败");
				} else {
					if (result == -1) {
						this.writeReverseRecord(processor, "A0");
						callback.onStatus(160, "交易失败");
					} else if (result == -4) {
						this.writeReverseRecord(processor, "98");
						callback.onStatus(98, "交易失败");
					} else if (result == -10) {
						callback.onStatus(-10, "交易失败");
					} else {
						this.writeReverseRecord(processor, "96");
						callback.onStatus(96, processor.message);
					}
				}
			}
			this.runAction(TransactionAction.reverse);
		}
	}

	/**
	 * For IC cards, passes a successful reply to the card or stops PBOC on failure, then reports
	 * the outcome. Unlike handleResult it queues no further step and clears the reversal record
	 * only on success. It ends with a 2000 ms sleep on the calling thread.
	 */
	@Override
	public void onConsumeResult(int result, TransactionProcessor processor) {
		if (!cancelled) {
			if (icCard) {
				if (result != 0) {
					this.stopPboc();
				} else  {
					this.processIcOnline(result == 0, processor.responseCode, processor.responseIcData);
				}
			}
			if (result == 0) {
				if (processor.responseCode.equals("00")) {
					PayResult pr = new PayResult();
					pr.batchNo = batchNo;
					pr.traceNo = processor.traceNo;
					pr.cardNo = processor.responsePan;
					pr.referenceNo = processor.retrievalRef;
					callback.onConsumeSuccess(pr);
					reversalManager.clearReverseData();
				} else {
					String msg = "应答码:" + processor.responseCode +"\r\n" + processor.message;
					callback.onStatus(1, msg);
				}
			} else {
				if (result == -10)
					callback.onStatus(-10, "网络不通,交易失败");
				else if (result == -6)
					callback.onStatus(-6, "已拨卡, 交易结果以查询结果为标准");
				else {
					callback.onStatus(1, "交易撤销失败");
				}
			}
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Codes 00, 12 and 25 count as reversed and clear the record; other codes keep it, and either
	 * way the chain goes on to the terminal data read. Result -3 clears the record and continues,
	 * -10 only reports and stops, and any other failure sends handler a message, which retries or
	 * gives up after maxRetries.
	 */
	@Override
	public void onReversalResult(int result, TransactionProcessor processor) {
		if (!cancelled) {
			if (result == 0) {
				if (processor.responseCode.equals("00") || processor.responseCode.equals("12") || processor.responseCode.equals("25")) {
					callback.onStatus(0, "冲正成功");
					reversalManager.clearReverseData();
				} else {
					String msg = "应答码:" + processor.responseCode + "\r\n" + processor.message;
					callback.onStatus(1, "冲正失败(" + msg + ")");
				}
				this.runAction(TransactionAction.getinfo);
			} else {
				if (result == -10) {
					callback.onStatus(-10, "冲正(网络异常，请检查网络)");
				} else if (result == -3) {
					reversalManager.clearReverseData();
					callback.onStatus(-3, "冲正(重复冲正，无效冲正)");
					this.runAction(TransactionAction.getinfo);
				}else {
					callback.onStatus(result, "冲正," + processor.message);
					handler.sendEmptyMessage(1);
				}
			}
		}
	}
	
	@Override
	public void onRefundResult(int arg0, TransactionProcessor arg1) {}

	@Override
	public void onVoidResult(int arg0, TransactionProcessor processor) {}

	@Override
	public void onVoidReversalResult(int arg0, TransactionProcessor arg1) {}
	
	
	/**
	 * Sets the flag most steps and callbacks check; an open in progress is interrupted, while a
	 * request already sent finishes and its result is ignored by the cancelled checks.
	 */
	@Override
	public void abort() {
		cancelled = true;
		if (connecting && reader != null) {
			reader.breakOpenProcess();
		}
	}
	
	/**
	 * Counts reversal attempts: each message increments retryCount, and a count over maxRetries
	 * gives up, resets to -1 and continues with the terminal data read. With maxRetries 3,
	 * messages one to three each start an attempt and the fourth moves on. The no-argument
	 * constructor ties it to the Looper of the constructing thread.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			retryCount++;
			if ((retryCount + 1) > maxRetries) {
				runAction(TransactionAction.getinfo);
				retryCount = -1;
			} else {
				retryReversal();
			}
		}
	};
	
}
