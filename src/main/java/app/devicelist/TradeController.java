/*
 * Drives a card payment session on a card reader. It connects to the reader and checks the
 * reader's terminal and merchant numbers against the app state. It can then clear and download EMV
 * application (AID) and public-key parameters, sign on to get working keys, replay any stored
 * reversal, read a magnetic or IC card with PIN, and send a sale or a cancel to the host. Each
 * stage is a TradeOperation value run on a new thread by startOperation and dispatchOperation, and
 * each stage starts the next from inside a reader or host callback, so the chain only moves on
 * when the previous asynchronous call succeeds. Data passed between stages lives in instance
 * fields and in three static fields (signedIn, needParamUpdate, deviceInfo) that outlive the
 * instance, and the volatile cancelled flag set by close is checked at most stages to stop the
 * chain.
 */
package app.devicelist;

import app.bank.AppHolder;
import app.bank.BatchInfo;
import app.bank.CommunicationTask;
import app.bank.ListItem;
import app.bank.SettlementInfo;
import app.codec.StringResources;
import app.storage.CodedException;
import app.transport.ConnectionFactory;
import app.transport.StatusListener;
import callback.PacketCallback;
import callback.TransactionCallback;
import com.pos.utils.HexUtils;
import finance.ParamDownloader2;
import finance.ReverseDataStore;
import finance.SignOnRequest;
import finance.TransFinance2;
import card.CardSession;
import net.NetworkUtil;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.landicorp.android.mpos.reader.GetTrackDataCipherRandomListener;
import com.landicorp.android.mpos.reader.LandiMPOS;
import com.landicorp.android.mpos.reader.PBOCOnlineDataProcessListener;
import com.landicorp.android.mpos.reader.PBOCStartListener;
import com.landicorp.android.mpos.reader.PBOCStopListener;
import com.landicorp.android.mpos.reader.model.InputPinParameter;
import com.landicorp.android.mpos.reader.model.OnlineDataProcessResult;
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
import com.landicorp.mpos.reader.BasicReaderListeners.EMVProcessListener;
import com.landicorp.mpos.reader.BasicReaderListeners.GetDeviceInfoListener;
import com.landicorp.mpos.reader.BasicReaderListeners.GetPANListener;
import com.landicorp.mpos.reader.BasicReaderListeners.GetTaximeterDataListener;
import com.landicorp.mpos.reader.BasicReaderListeners.InputPinListener;
import com.landicorp.mpos.reader.BasicReaderListeners.LoadPinKeyListener;
import com.landicorp.mpos.reader.BasicReaderListeners.LoadTrackKeyListener;
import com.landicorp.mpos.reader.BasicReaderListeners.OpenDeviceListener;
import com.landicorp.mpos.reader.BasicReaderListeners.SetUserDataListener;
import com.landicorp.mpos.reader.BasicReaderListeners.WaitCardType;
import com.landicorp.mpos.reader.BasicReaderListeners.WaitingCardListener;
import com.landicorp.mpos.reader.model.MPosDeviceInfo;
import com.landicorp.mpos.reader.model.MPosEMVProcessResult;
import com.landicorp.mpos.reader.model.UserData;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 交易管理器
 * <p>
 * 流程：
 * <p>
 * 连接Landi设备 ->  获取设备信息 -> 签到 -> 获取卡信息 -> 发送交易 -> 发送冲正
 */
public class TradeController extends CommunicationTask implements CloseDeviceListener,
        AddAidListener, AddPubKeyListener, PacketCallback, StatusListener {
    public static final int CODE_FIRST = 55;
    public static final int CODE_SECOND = 56;
    /**
     * Static, so once any instance completes sign-on in loadPinAndMacKeys, later instances skip
     * sign-on and go straight to the reversal check.
     */
    private static boolean signedIn = false;
    /**
     * Static; set from the reader's parameter version in checkTerminalInfo and cleared when the
     * public keys finish in updatePubKeys. When false, checkConfig clears and downloads AIDs and
     * keys; when true it goes straight to sign-on.
     */
    private static boolean needParamUpdate = true;
    /**
     * Static copy of the reader info from the last passing checkTerminalInfo. Sign-on, parameter
     * downloads and sendTrade read serial, terminal, merchant and batch data from it, so that
     * check must have passed at least once in the process.
     */
    private static MPosDeviceInfo deviceInfo;
    /**
     * Created only in openJournal and used by saveReversal, loadReversalData and the result
     * handlers. Every path to a sale passes the reverse stage first, because both sign-on branches
     * continue to it.
     */
    private ReverseDataStore reverseStore;
    /**
     * Type byte for the PBOC start parameters: sendText sets STATUS_NONE and sendRequest sets
     * STATUS_REFUND.
     */
    private byte transactionType;
    /**
     * Position in aidList of the next AID to load; only onAddAidSucc advances it.
     */
    private int aidIndex = 0;
    /**
     * Position in pubKeyList of the next key to load; only onAddPubKeySucc advances it.
     */
    private int pubKeyIndex = 0;
    /**
     * Gate for fetchTerminalData. sendText and sendRequest set it and sendPacket clears it, so
     * after a sale reply the getinfo stage reached through the reversal check does nothing and the
     * chain ends there.
     */
    private boolean firstRun = true;
    /**
     * Reversal attempt counter used by handler: -1 means no round yet, and each handler message
     * increments it before deciding.
     */
    public int retryCount = -1;
    /**
     * With the handler's test retryCount + 1 > maxRetries, the value 3 allows reversal rounds at
     * counts 0, 1 and 2.
     */
    public int maxRetries = 3;
    /**
     * AID records gathered by downloadAllAids; splitTlvList makes each entry start with "9F06".
     */
    private ArrayList<String> aidList = null;
    private ArrayList<String> pubKeyList = null;
    /**
     * Receives all progress, error and result notifications. Only onStatus checks it for null.
     */
    TransactionCallback callback = null;
    /**
     * Batch number, filled in turn from the reader's user data, the sign-on reply and
     * getTaximeterData as the chain passes those stages. Used in parameter requests and in the
     * batchInfo text of sales and cancels.
     */
    private String batchNo = null;
    /**
     * System trace number sent as stan; loadReversalData overwrites it with the reversed
     * transaction's number.
     */
    private String traceNo = null;
    /**
     * Filled by loadKeys from bytes 0 to 18 of the sign-on key block; macKey takes bytes 19 to 37.
     */
    private byte[] pinKey = new byte[19];
    private byte[] macKey = new byte[19];
    /**
     * Set only when the sign-on key block is longer than 38 bytes. While it is non-null, loadKeys
     * loads it before the PIN and MAC keys.
     */
    private byte[] trackKey = null;
    /**
     * Wait time handed to waitingCard in both card-wait stages.
     */
    private int cardWaitSeconds = 60;
    /**
     * Only close sets it and only the constructor clears it, so a closed controller stays stopped
     * for good. It is volatile because worker threads and reader callbacks read it.
     */
    private volatile boolean cancelled = false;
    /**
     * True only between openDevice and its success or failure, so close knows whether to interrupt
     * an open.
     */
    private boolean connecting = false;
    /**
     * Final stage that the card and PIN stages continue to: trade, tradeCancel or queryCard, set
     * by sendText, sendRequest and receive.
     */
    private TradeOperation currentOperation = null;
    /**
     * Original transaction for a cancel. Its amount goes into field61, and its time text is
     * normalized into amount.
     */
    private SettlementInfo cancelInfo = null;
    private String transactionRef = null;
    /**
     * Set by waitForCard from the detected card type. It selects IC-specific request fields, and
     * whether cancelling stops PBOC or cancels the reader trade.
     */
    private boolean isIcCard = false;
    /**
     * Encrypted track 1 for magnetic cards, or track 2 from the EMV process for IC cards; sent in
     * the request's track2 field.
     */
    private String trackData1 = null;
    /**
     * Encrypted track 2 from magnetic reads; sent in the request's track3 field.
     */
    private String trackData2 = null;
    private String cardNo = null;
    /**
     * Twelve-digit amount text built by normalizeTransactionRef and shown on the reader, used for
     * PIN entry and sent to the host.
     */
    private String amount = null;
    private String extraData = null;
    private String icData = null;
    private String panSerial = null;
    /**
     * Random value from the card read, sent as field62.
     */
    private String randomCode = null;
    /**
     * PIN data from inputPin for magnetic cards or from the PBOC start result for IC cards; sent
     * as pinBlockBytes.
     */
    private byte[] pinBlock = null;
    public final byte STATUS_NONE = 0;
    public final byte STATUS_TRADE = (byte) 0x30;
    public final byte STATUS_CANCEL = (byte) 0x40;
    public final byte STATUS_REFUND = (byte) 0x20;
    /**
     * Field initializers run in order, so this false value is already set when serverHost and
     * serverPort are computed, and the non-test host with port 6660 is chosen.
     */
    private boolean useTestServer = false;
    private final String serverHost = useTestServer ? "203.0.113.2" : "203.0.113.1";
    private final int serverPort = useTestServer ? 36660 : 6660;
    /**
     * 终端设备信息
     */
    private ListItem tradeInfo = null;
    /**
     * Reader singleton taken in the constructor; every reader call in this class goes through it.
     */
    private LandiMPOS reader = null;
    private Context appContext;
    /**
     * Built with the no-argument Handler constructor, which binds to the Looper of the creating
     * thread, so the controller must be created on a thread that has one. Each message is one
     * reversal round, posted by openJournal and by onNak.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Trace from -1: three messages take the counter to 0, 1 and 2, and each schedules a
            // reversal (shown as attempts 1 to 3). The fourth makes it 3, and 3 + 1 > 3, so the
            // chain moves on to getinfo and the counter returns to -1.
            retryCount++;
            if ((retryCount + 1) > maxRetries) {
                startOperation(TradeOperation.getinfo);
                retryCount = -1;
            } else {
                scheduleReversal();
            }
        }
    };

    /**
     * Stores the context and callback and fetches the reader; nothing connects until sendText,
     * receive or sendRequest starts the connect stage.
     */
    public TradeController(Context context, TransactionCallback transactionCallback) {
        this.appContext = context;
        this.callback = transactionCallback;
        reader = LandiMPOS.getInstance(context);
        firstRun = true;
        cancelled = false;
    }


    @Override
    public void sendText(ListItem listItem, String ref) throws Exception {
        // Starts a sale. After the checks, ref becomes the amount, and the chain begins at connect
        // with trade as its final stage.
        if (reader == null || listItem == null || ref == null) {
            throw new CodedException("00", "数据有误，无法开始交易");
        }
        // The network is checked before touching the reader; sendTrade and sendCancel check again
        // before they transmit.
        if (!NetworkUtil.isNetworkAvailable(appContext)) {
            throw new CodedException("00", "检测到本机网络未打开");
        }
        // Only the first ListItem is kept; later calls reuse the device it carries.
        if (tradeInfo == null) {
            this.tradeInfo = listItem;
        }
        // Resetting firstRun lets fetchTerminalData run again for this sale after an earlier sale
        // cleared it.
        firstRun = true;
        transactionType = STATUS_NONE;
        transactionRef = ref;
        normalizeTransactionRef();
        currentOperation = TradeOperation.trade;
        startOperation(TradeOperation.connect);
    }

    /**
     * Turns transactionRef, a decimal amount text, into twelve digits: ten integer digits then two
     * fraction digits, with no point. Example: "12.34" gives "0000000012" + "34" = "000000001234",
     * and "12" gives "000000001200". Longer parts are cut to their first 10 or 2 characters, and
     * shorter ones are padded with zeros on the left.
     */
    private void normalizeTransactionRef() {
        if (transactionRef == null) {
            return;
        }
        String[] expNumber = transactionRef.split("\\.");
        if (expNumber.length < 2) {
            // Text without a dot has no fraction; null marks that so the "00" default below
            // applies.
            expNumber = new String[]{expNumber[0], null};
        }
        //前10位      -----整数部分
        if (expNumber[0] == null || expNumber[0].length() > 10) {
            if (expNumber[0] == null) {
                expNumber[0] = "0000000000";
            }
            if (expNumber[0].length() > 10) {
                expNumber[0] = expNumber[0].substring(0, 10);
            }
        } else {
            // An empty integer part, as in ".50", pads to "0000000000".
            for (int k = expNumber[0].length(); k < 10; k++) {
                expNumber[0] = "0" + expNumber[0];
            }
        }
        //后二位        -----小数部分
        if (expNumber[1] == null || expNumber[1].length() > 2) {
            if (expNumber[1] == null) {
                expNumber[1] = "00";
            }
            if (expNumber[1].length() > 2) {
                expNumber[1] = expNumber[1].substring(0, 2);
            }
        } else {
            for (int k = expNumber[1].length(); k < 2; k++) {
                expNumber[1] = "0" + expNumber[1];
            }
        }
        amount = expNumber[0] + expNumber[1];
    }

    /**
     * 检測設備
     *
     * @param mode     通信通道
     * @param listener 监听器
     */
    @Override
    public void searchDevices(CommunicationManagerBase.DeviceCommunicationChannel mode,
            CommunicationManagerBase.DeviceSearchListener listener) {
        // Maps the channel to the reader's two search switches; any mode other than bluetooth or
        // audio jack leaves both false. connecting is cleared because no open is running during a
        // search.
        connecting = false;
        boolean audioJack = false;
        boolean bluetooth = false;
        switch (mode) {
            case BLUETOOTH:
                audioJack = false;
                bluetooth = true;
                break;
            case AUDIOJACK:
                audioJack = true;
                bluetooth = false;
                break;
        }
        if (reader != null) {
            // connectDevice calls stopSearchDev before opening, ending this search.
            reader.startSearchDev(listener, audioJack, bluetooth, 30000L);
        }
    }


    /**
     * query card number
     *
     * @param listItem list item
     */
    @Override
    public void receive(ListItem listItem) throws Exception {
        // Starts a card-number query: connect, then queryCard, skipping parameters, sign-on and
        // reversal.
        if (reader == null || listItem == null) {
            throw new CodedException("00", "数据有误，无法开始交易");
        }
        if (!NetworkUtil.isNetworkAvailable(appContext)) {
            throw new CodedException("00", "检测到本机网络未打开");
        }
        if (tradeInfo == null && listItem != null) {
            this.tradeInfo = listItem;
        }
        connecting = false;
        currentOperation = TradeOperation.queryCard;
        // A closed controller records the request but starts nothing.
        if (cancelled) {
            return;
        }
        startOperation(TradeOperation.connect);
    }

    /**
     * cancel trade
     * @param listItem  terminal info   ListItem
     * @param info      cancel info     SettlementInfo
     * @throws Exception    if failed
     */
    @Override
    public void sendRequest(ListItem listItem, SettlementInfo info) throws Exception {
        // Starts a cancel of an earlier sale. Unlike sendText, listItem may be null when an
        // earlier call already set tradeInfo.
        if (reader == null || info == null) {
            throw new CodedException("00", "数据有误，无法开始交易");
        }
        if (!NetworkUtil.isNetworkAvailable(appContext)) {
            throw new CodedException("00", "检测到本机网络未打开");
        }
        if (tradeInfo == null && listItem != null) {
            this.tradeInfo = listItem;
        }
        connecting = false;
        firstRun = true;
        // This type byte reaches the reader through startPboc for IC cancels.
        transactionType = STATUS_REFUND;
        cancelInfo = info;
        // The original transaction's time text is what gets normalized into amount here.
        transactionRef = info.time;
        normalizeTransactionRef();
        currentOperation = TradeOperation.tradeCancel;
        startOperation(TradeOperation.connect);

    }

    /**
     * 连接设备
     */
    public void connectDevice() {
        // If the reader is already connected, the open and the terminal check are skipped and the
        // chain goes straight to queryCard or updateAid. Otherwise the device in tradeInfo.tag is
        // opened and checkTerminalInfo continues on success.
        if (cancelled) {
            return;
        }
        if (reader != null) {
            if (reader.isConnected()) {
                callback.onStatusCode(2);
                if (currentOperation == TradeOperation.queryCard) {
                    startOperation(TradeOperation.queryCard);
                } else {
                    startOperation(TradeOperation.updateAid);
                }
            } else {
                // Stops any running search before opening. connecting stays true until openSucc
                // leads into checkTerminalInfo or openFail clears it.
                reader.stopSearchDev();
                connecting = true;
                reader.openDevice(CommunicationManagerBase.CommunicationMode.MODE_DUPLEX,
                        (DeviceInfo) this.tradeInfo.tag, new OpenDeviceListener() {
                    @Override
                    public void openSucc() {
                        checkTerminalInfo();
                    }

                    @Override
                    public void openFail() {
                        connecting = false;
                        // The same onFlag(false) comes from closeSucc, and onFlag(true) comes from
                        // a passing terminal check.
                        callback.onFlag(false);
                    }
                });
            }
        }
    }

    /**
     * 获取终端信息
     */
    public void checkTerminalInfo() {
        // Reads the reader info and rejects a reader whose stored terminal and merchant numbers
        // differ from AppHolder.state: it reports code 1 and closes the device, which leads to
        // closeSucc. On a match the info is kept statically and the chain continues.
        if (cancelled) {
            return;
        }
        connecting = false;
        if (reader != null) {
            reader.getDeviceInfo(new GetDeviceInfoListener() {
                @Override
                public void onError(int i, String s) {
                    callback.onCode(i, "获取终端信息失败");
                }

                @Override
                public void onGetDeviceInfoSucc(MPosDeviceInfo deviceInfo) {
                    if (!(AppHolder.state.terminalNo.equals(deviceInfo.userData.getTerminalNo())
                            && AppHolder.state.merchantNo.equals(deviceInfo.userData.getMerchantNo()))) {
                        callback.onCode(1, StringResources.getMerchantMismatchMessage());
                        reader.closeDevice(TradeController.this);
                        return;
                    }
                    callback.onStatusCode(2);
                    // Stored before the next stage starts, because sign-on and parameter downloads
                    // read it on other threads.
                    TradeController.deviceInfo = deviceInfo;
                    callback.onFlag(true);
                    if (currentOperation == TradeOperation.queryCard) {
                        startOperation(TradeOperation.queryCard);
                    } else {
                        // A parameter version whose hex is "00000000" sets needParamUpdate false,
                        // which checkConfig turns into clearing and downloading AIDs and keys. Any
                        // other version goes straight to sign-on.
                        if ("00000000".equals(HexUtils.toHex(deviceInfo.emvParamVersion))) {
                            needParamUpdate = false;
                        } else {
                            needParamUpdate = true;
                        }
                        startOperation(TradeOperation.updateAid);
                    }
                }
            });
        }
    }

    /**
     * Maps each stage to its method; a value not listed does nothing. It is reached only through
     * startOperation.
     */
    private void dispatchOperation(TradeOperation operation) {
        switch (operation) {
            case connect:
                connectDevice();
                break;
            case getinfo:
                fetchTerminalData();
                break;
            case updateAid:
                checkConfig();
                break;
            case login:
                doSignIn();
                break;
            case reverse:
                openJournal();
                break;
            case inputcard:
                waitForCard();
                break;
            case trade:
                sendTrade();
                break;
            case tradeCancel:
                sendCancel();
                break;
            case queryCard:
                readMagneticCard();
                break;
            case icCard:
                startPbocRead();
                break;
            case magneticCARD:
                readCardAndPin();
                break;
            default:
                break;
        }
    }

    /**
     * Each stage runs on a new plain thread, so a stage started from a reader callback does not
     * block that callback. Threads are never joined; order comes only from each stage starting the
     * next.
     */
    private void startOperation(final TradeOperation operation) {
        new Thread() {
            @Override
            public void run() {
                dispatchOperation(operation);
            }
        }.start();
    }

    /**
     * Card-number query for receive: waits for a magnetic or IC card showing "100" and a query
     * title, then reads the plain PAN and hands it to onMessage. No PIN, host message or reversal
     * is involved.
     */
    private void readMagneticCard() {
        if (reader == null) {
            return;
        }
        if (cancelled) {
            return;
        }
        callback.onCode(0, "请刷卡或插卡...");
        reader.waitingCard(WaitCardType.MAGNETIC_IC_CARD, String.valueOf(100), "卡号查询",
                cardWaitSeconds, new WaitingCardListener() {
                    @Override
                    public void onError(int i, String s) {
                        callback.onCode(i, "读卡失败");
                    }

                    @Override
                    public void onWaitingCardSucc(CardType cardType) {
                        callback.onStatusCode(2);
                        reader.getPANPlain(new GetPANListener() {
                            @Override
                            public void onError(int i, String s) {
                                callback.onCode(i, "读卡失败");
                            }

                            @Override
                            public void onGetPANSucc(String s) {
                                callback.onCode(0, "读卡成功");
                                callback.onMessage(s);
                            }
                        });
                    }
                });
    }

    /**
     * Reads batch and trace numbers from the reader and moves on to the card wait. It does nothing
     * while firstRun is false, which is how the chain ends after a sale reply.
     */
    private void fetchTerminalData() {
        if (cancelled) {
            return;
        }
        if (reader != null && firstRun == true) {
            reader.getTaximeterData(new GetTaximeterDataListener() {
                @Override
                public void onError(int i, String s) {
                    callback.onCode(i, "获取终端信息失败");
                }

                @Override
                public void onGetTaximeterDataSucc(UserData data) {
                    // These values replace the ones from sign-on and are what sendTrade and
                    // sendCancel send.
                    batchNo = data.batchNo;
                    traceNo = data.traceNo;
                    startOperation(TradeOperation.inputcard);
                }
            }, 2000);
        }
    }

    /**
     * Entry for the icCard stage; it only delegates.
     */
    private void startPbocRead() {
        startPboc();
    }

    /**
     * Magnetic path: first the plain PAN, kept in cardNo for the PIN prompt and the request, then
     * the encrypted tracks and random value, then PIN entry. On cancel the reader trade is
     * cancelled, since this path never starts a PBOC session.
     */
    private void readCardAndPin() {
        if (cancelled) {
            reader.cancleTrade();
            return;
        }
        reader.getPANPlain(new GetPANListener() {
            @Override
            public void onError(int i, String s) {
                callback.onCode(i, "读卡失败");
            }

            @Override
            public void onGetPANSucc(String s) {
                callback.onCode(0, "读卡成功");
                cardNo = s;
                reader.getTrackDataCipherRandomCode(new GetTrackDataCipherRandomListener() {
                    @Override
                    public void onError(int i, String s) {
                        callback.onCode(i, "读卡失败");
                    }

                    @Override
                    public void onGetTrackDataCipherSucc(String ksn, String encTrack1, String encTrack2, String encTrack3, String random) {
                        // trackData1 and trackData2 are later sent in the track2 and track3
                        // request fields, and randomCode in field62.
                        randomCode = random;
                        trackData1 = encTrack1;
                        trackData2 = encTrack2;
                        inputPin();
                    }
                });
            }
        });
    }

    /**
     * Prompts for the PIN with the PAN and amount, using 60 as the timeout. On success the chain
     * moves to currentOperation, so this must follow readCardAndPin, which fills cardNo.
     */
    private void inputPin() {
        if (cancelled) {
            reader.cancleTrade();
            return;
        }
        if (reader == null) {
            return;
        }
        InputPinParameter parameter = new InputPinParameter();
        parameter.setCardNO(cardNo);
        parameter.setAmount(amount);
        parameter.setTimeout(60L);
        callback.onCode(0, "请输入密码");
        reader.inputPin(parameter, new InputPinListener() {
            @Override
            public void onError(int i, String s) {
                callback.onCode(i, "客户输入密码失败");
            }

            @Override
            public void onInputPinSucc(byte[] bytes) {
                pinBlock = bytes;
                // currentOperation is trade or tradeCancel here, so the next stage is sendTrade or
                // sendCancel.
                startOperation(currentOperation);
            }
        });
    }

    /**
     * Sends a cancel with processing code "200000" directly to the host. It reuses the card, PIN,
     * amount and trace fields of a sale but takes terminal and merchant numbers from
     * AppHolder.state. No reversal record is written first, and this object is passed in as the
     * listener for the reply.
     */
    private void sendCancel() {
        if (cancelled) {
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(appContext)) {
            callback.onCode(1, "无法开启交易撤销(本机网络未打开)");
            return;
        }
        final TransFinance2 cancelTran = new TransFinance2(appContext, ConnectionFactory.createConnection(this),
                callback, this);
        try {
            cancelTran.stan = traceNo;
            cancelTran.terminalId = AppHolder.state.terminalNo;
            cancelTran.merchantId = AppHolder.state.merchantNo;
            // 批次号
            cancelTran.batchInfo = "23" + batchNo + "000";
            // Batch number followed directly by the original amount text, with no separator.
            cancelTran.field61 = new StringBuilder().append(batchNo).append(cancelInfo.amount).toString();
            if (extraData != null) {
                cancelTran.additionalData = extraData;
            }
            // IC cancels add the IC data and card sequence number and use the "00050" batchInfo
            // suffix.
            if (isIcCard) {
                // 23 撤销
                cancelTran.icData = icData;
                cancelTran.batchInfo = "23" + batchNo + "00050";
                cancelTran.cardSeqNo = panSerial;
            }
            cancelTran.pinBlockBytes = pinBlock;
            cancelTran.pin = "";
            cancelTran.pan = cardNo;
            cancelTran.processingCode = "200000";
            cancelTran.track2 = trackData1;
            cancelTran.track3 = trackData2;
            cancelTran.amount = amount;
            cancelTran.field62 = randomCode;

            android.util.Log.v("POSP", "开始通讯");

            cancelTran.sendDirect(serverHost, serverPort);
        } catch (Exception ex) {
            ex.printStackTrace();
            callback.onCode(1, "交易撤销失败");
        }
    }

    /**
     * Second half of an IC sale. A host decline goes straight to handleTradeResult, while an
     * approval ("00") is passed back to the card with the host's IC response so the card decides.
     */
    public void onlineAuthorize(final int errCode, final TransFinance2 response) {
        if (cancelled) {
            return;
        }
        // A null responseCode would throw here; sendPacket only calls this after checking it
        // equals "00".
        if (!response.responseCode.equals("00")) {
            handleTradeResult(errCode, response);
        } else {
            PBOCOnlineData onlineData = new PBOCOnlineData();
            byte[] code = HexUtils.getBytes(response.responseCode);
            onlineData.setAuthRespCode(code);
            onlineData.setOnlineData(response.icResponse);
            reader.onlineDataProcess(onlineData, new PBOCOnlineDataProcessListener() {
                @Override
                public void onError(int i, String s) {
                    callback.onCode(i, "IC卡写卡失败");
                }

                @Override
                public void onPBOCOnlineDataProcess(OnlineDataProcessResult result) {
                    OnlineDataProcessResult.OnlineDataProcessOption optn =
                            result.getOnlineDataProcessOption();
                    // APPROVE keeps errCode, so a -6 from sendPacket still reaches
                    // handleTradeResult's default branch and saves a "96" record. DENIAL,
                    // IC_TRADE_FAILED and a missing option are sent as code 1, which also saves
                    // "96".
                    if (optn != null) {
                        switch (optn) {
                            case APPROVE:
                                handleTradeResult(errCode, response);
                                break;
                            case IC_TRADE_FAILED:
                            case DENIAL:
                                response.resultMessage = "交易拒绝";
                                handleTradeResult(1, response);
                                break;
                        }
                    } else {
                        response.resultMessage = "交易失败(IC卡写卡失败)";
                        handleTradeResult(1, response);
                    }
                }
            });
        }
    }

    /**
     * Used by onAck after a cancel reply with no error on an IC card. It passes the host code and
     * IC data to the card and only reports when the card answers DENIAL, since onAck reports the
     * cancel result itself.
     */
    public void onlineDataProcess(final boolean flag, final String responseCode, final byte[]
            icData) {
        if (cancelled) {
            return;
        }
        PBOCOnlineData onlineData = new PBOCOnlineData();
        byte[] code = HexUtils.getBytes(responseCode);
        onlineData.setAuthRespCode(code);
        onlineData.setOnlineData(icData);
        reader.onlineDataProcess(onlineData, new PBOCOnlineDataProcessListener() {
            @Override
            public void onError(int i, String s) {
                callback.onCode(i, "IC卡写卡失败");
            }

            @Override
            public void
            onPBOCOnlineDataProcess(OnlineDataProcessResult result) {
                OnlineDataProcessResult.OnlineDataProcessOption optn =
                        result.getOnlineDataProcessOption();
                if (optn != null
                        && optn.compareTo(OnlineDataProcessResult.OnlineDataProcessOption.DENIAL) == 0) {
                    callback.onCode(1, "交易失败");
                }
            }
        });
    }

    /**
     * Ends the reader's PBOC session and only logs the outcome. IC paths call it when a reply
     * carries an error or a decline.
     */
    private void stopPboc() {
        if (reader == null) {
            return;
        }
        reader.PBOCStop(new PBOCStopListener() {
            @Override
            public void onError(int errID, String errMsg) {
                Log.v("M35", "PBOCStop.onError<" + errID + ">" + errMsg);
            }

            @Override
            public void onPBOCStopSuccess() {
                Log.v("M35", "=== onPBOCStopSuccess ===");
            }
        });
    }


    /**
     * Shows the amount and transaction name on the reader while waiting for a card; for any other
     * currentOperation both are null. An IC card leads to the PBOC path and any other type to the
     * magnetic path, and isIcCard records which one for later stages.
     */
    private void waitForCard() {
        if (cancelled) {
            return;
        }
        if (reader != null) {
            callback.onCode(0, "请刷卡或插卡...");
            // This local shadows the field and copies it only for the two named operations.
            String amount = null;
            String transactionName = null;
            if (currentOperation == TradeOperation.tradeCancel) {
                transactionName = "消费撤销";
                amount = this.amount;
            } else if (currentOperation == TradeOperation.trade) {
                transactionName = "消费交易";
                amount = this.amount;
            }
            reader.waitingCard(WaitCardType.MAGNETIC_IC_CARD, amount, transactionName,
                    cardWaitSeconds, new WaitingCardListener() {
                        @Override
                        public void onError(int errCode, String errMessage) {
                            callback.onCode(errCode, "读卡失败");
                        }

                        @Override
                        public void onWaitingCardSucc(CardType cardType) {
                            callback.onStatusCode(2);
                            if (cardType == CardType.IC_CARD) {
                                isIcCard = true;
                                startOperation(TradeOperation.icCard);
                            } else {
                                isIcCard = false;
                                startOperation(TradeOperation.magneticCARD);
                            }

                        }
                    });
        }
    }

    /**
     * Fills the PBOC start parameters: type byte, the twelve-digit amount, a zero other amount,
     * and the date and time taken from a single Date so the two always agree. Online authorization
     * is forced.
     */
    private void startPboc() {
        if (cancelled) {
            return;
        }
        if (reader == null) {
            return;
        }
        StartPBOCParam startPBOCParam = new StartPBOCParam();
        startPBOCParam.setTransactionType(transactionType);
        startPBOCParam.setAuthorizedAmount(amount);
        startPBOCParam.setOtherAmount("000000000000");
        Date now = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Dropping the first two characters of yyyyMMdd leaves a yyMMdd date.
        startPBOCParam.setDate(format.format(now).substring(2));
        // 交易时间
        format = new SimpleDateFormat("HHmmss");
        startPBOCParam.setTime(format.format(now));
        // 其他参数
        startPBOCParam.setForbidContactCard(false);
        startPBOCParam.setForceOnline(true);
        startPBOCParam.setForbidMagicCard(false);
        startPBOCParam.setForbidContactlessCard(false);
        // 主要启动
        runPboc(startPBOCParam);
    }

    /**
     * Starts PBOC with two listeners. The EMV process listener stores PAN, track 2, random value,
     * PAN serial, cardholder name (in the static CardSession field) and an icData value. The start
     * listener sets icData to the hex of the card data, takes the PIN data and moves on to
     * currentOperation. Either listener stops PBOC instead if cancelled was set meanwhile.
     */
    private void runPboc(final StartPBOCParam startPBOCParam) {
        if (cancelled) {
            return;
        }
        if (reader == null)
            return;
        callback.onCode(0, "正在读取卡信息");
        BasicReaderListeners.EMVProcessListener processListener = new EMVProcessListener() {
            @Override
            public void onError(int errorNumber, String errMsg) {
                callback.onCode(errorNumber, "读卡失败");
            }

            @Override
            public void onEMVProcessSucc(MPosEMVProcessResult result) {
                if (cancelled) {
                    reader.PBOCStop(new PBOCStopListener() {
                        @Override
                        public void onPBOCStopSuccess() {
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                        }
                    });
                    return;
                }
                cardNo = result.getPan();
                trackData1 = result.getTrack2();
                randomCode = result.getRandomCode();
                panSerial = result.getPanSerial();
                CardSession.cardHolderName = result.getCardHolderName();
                // onPBOCStartSuccess assigns icData again from the start result.
                icData = result.getExpireData();
                callback.onCode(0, "请输入密码");
            }
        };
        PBOCStartListener pbocStartListener = new PBOCStartListener() {
            @Override
            public void onError(int errorNumber, String errMsg) {
                callback.onCode(errorNumber, errMsg);
            }

            @Override
            public void onPBOCStartSuccess(StartPBOCResult entity) {
                if (cancelled) {
                    reader.PBOCStop(new PBOCStopListener() {
                        @Override
                        public void onPBOCStopSuccess() {

                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {

                        }
                    });
                    return;
                }
                icData = HexUtils.toHex(entity.getICCardData());
                pinBlock = entity.getPwdData();
                // Continues to sendTrade or sendCancel with the card and PIN data gathered above.
                startOperation(currentOperation);
            }
        };
        reader.startPBOC(startPBOCParam, processListener, pbocStartListener);
    }


    /**
     * Sends a sale with processing code "000000". When the network is down or the controller is
     * cancelled, the reader session is ended first: PBOC stop for IC cards, cancleTrade otherwise.
     * A reversal record with code "06" is written before sending, nothing is sent if that write
     * fails, and handleTradeResult later clears or rewrites the record.
     */
    private void sendTrade() {
        if (!NetworkUtil.isNetworkAvailable(appContext)) {
            callback.onCode(1, "无法开启交易(本机网络未打开)");
            if (isIcCard) {
                reader.PBOCStop(new PBOCStopListener() {
                    @Override
                    public void onError(int errorCode, String errorMessage) {

                    }

                    @Override
                    public void onPBOCStopSuccess() {

                    }
                });
            } else {
                reader.cancleTrade();
            }
            return;
        }
        if (cancelled) {
            if (isIcCard) {
                reader.PBOCStop(new PBOCStopListener() {
                    @Override
                    public void onError(int errorCode, String errorMessage) {

                    }

                    @Override
                    public void onPBOCStopSuccess() {

                    }
                });
            } else {
                reader.cancleTrade();
            }
            return;
        }
        callback.onCode(0, "消费交易...");
        TransFinance2 realTR = new TransFinance2(appContext, ConnectionFactory.createConnection(this),
                callback, this);
        try {
            realTR.stan = traceNo;
            // On a reader that was already connected, checkTerminalInfo was skipped, so these come
            // from the static deviceInfo of an earlier session.
            realTR.terminalId = deviceInfo.userData.terminalNo;
            realTR.merchantId = deviceInfo.userData.merchantNo;
            // 批次号
            realTR.batchInfo = "22" + batchNo + "000";
            // An empty batch number reports code 1 and sends nothing; batchInfo above is built
            // from it before this check.
            if ("".equals(batchNo)) {
                callback.onCode(1, "消费交易失败(无法读取批次号)");
                return;
            }
            if (extraData != null) {
                realTR.additionalData = extraData;
            }
            if (isIcCard) {
                realTR.icData = icData;
                // IC sales use the "00050" suffix and add the IC data and card sequence number.
                realTR.batchInfo = "22" + batchNo + "00050";
                realTR.cardSeqNo = panSerial;
            }
            realTR.pinBlockBytes = pinBlock;
            realTR.pin = "";
            realTR.pan = cardNo;
            realTR.processingCode = "000000";
            realTR.track2 = trackData1;
            realTR.track3 = trackData2;
            realTR.amount = amount;
            realTR.field62 = randomCode;

            android.util.Log.v("POSP", "开始通讯");
            // The record is saved before transmission, so a later reverse stage can still find it
            // if no reply ever arrives.
            if (!saveReversal(realTR, "06"))
                return;
            realTR.sendDirect(serverHost, serverPort);
        } catch (Exception ex) {
            ex.printStackTrace();
            callback.onCode(1, "交易失败");
        }
    }


    /**
     * Writes one reversal record of nine '|'-terminated fields: processing code, track 2, track 3
     * (or "null" when empty), amount, stan, merchant, terminal, batchInfo and the given code. It
     * returns false only when storing fails. Any code other than "06" also reports "交易失败(6)" with
     * code 1, so handleTradeResult's -1, -4 and default branches each report twice.
     */
    private boolean saveReversal(final TransFinance2 realTR, final String newResponseCode) {
        //保存冲正数据
        StringBuilder log = new StringBuilder();
        log.append(realTR.processingCode + "|");
        log.append(realTR.track2 + "|");
        log.append(((realTR.track3 != null && !realTR.track3.equals("")) ? realTR.track3
                + "|" : "null|"));
        log.append(realTR.amount + "|" + realTR.stan + "|");
        log.append(realTR.merchantId + "|" + realTR.terminalId + "|" + realTR.batchInfo + "|"
                + newResponseCode + "|");

        if (!reverseStore.saveReverseData(log.toString(), true)) {
            android.util.Log.v("POSP", "写冲正数据错");
            return false;
        }

        if (!newResponseCode.equals("06")) {
            callback.onCode(1, "交易失败(6)");
        }
        return true;
    }


    /**
     * Reversal check that the sale and cancel chains pass after sign-on. A stored record starts
     * the handler-driven retry rounds; otherwise the chain goes to getinfo. It also creates
     * reverseStore, which every later record read or write needs.
     */
    private void openJournal() {
        if (cancelled) {
            return;
        }
        reverseStore = new ReverseDataStore();
        if (reverseStore.hasReverseData()) {
            callback.onCode(0, "开始冲正...");
            // This first message moves retryCount from -1 to 0 and schedules attempt 1.
            handler.sendEmptyMessage(1);
        } else {
            // 获取信息
            startOperation(TradeOperation.getinfo);
        }
    }

    /**
     * Run from the handler. When offline it returns with retryCount already advanced and no
     * message posted, so no further round follows. Otherwise the reversal runs on a new thread,
     * keeping the sleep and network call off the handler's thread.
     */
    private void scheduleReversal() {
        if (!NetworkUtil.isNetworkAvailable(appContext)) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                sendReversal();
            }
        }.start();
    }

    /**
     * Waits 2 s, rebuilds the stored transaction into a TransFinance2 created with the extra true
     * flag, and sends it along with the handler. A record that cannot be parsed is reported, and
     * after another second the chain moves on to getinfo with the record still stored.
     */
    private void sendReversal() {
        if (cancelled) {
            return;
        }
        TransFinance2 realTR = new TransFinance2(appContext,
                ConnectionFactory.createConnection(this),
                callback,
                this, true);

        try {
            Thread.sleep(2000);
            if (!loadReversalData(realTR)) {
                callback.onCode(1, "交易冲正(获取冲正数据失败)");
                Thread.sleep(1000);
                if (cancelled) {
                    return;
                }
                startOperation(TradeOperation.getinfo);
                return;
            }
            callback.onCode(0, "正在进行第" + (retryCount + 1) + "次冲正");
            // The displayed attempt number is retryCount + 1, so the rounds show as 1 to 3.
            realTR.send(serverHost, serverPort, handler);

        } catch (Exception ex) {
            callback.onCode(1, "冲正(交易异常)");
            ex.printStackTrace();
        }
    }


    //从事务日志中获取冲正数据
    private boolean loadReversalData(TransFinance2 tr) {
        // Inverse of saveReversal: "null" is removed and the text is split on '|'. String.split
        // drops trailing empty strings, so the final '|' adds no tenth element and a well-formed
        // record gives exactly nine; any other count returns false.
        String[] strs = reverseStore.readReverseData().replace("null", "").split("\\|");

        if (strs.length != 9) {
            return false;
        }

        tr.processingCode = strs[0];
        tr.track2 = strs[1];
        tr.track3 = strs[2];
        tr.amount = strs[3];
        //在冲正交易中, 上送原交易的stan, 注意不要新生成
        tr.stan = strs[4];
        //将原交易的流水号赋给全局变量
        traceNo = tr.stan;
        tr.merchantId = strs[5];
        tr.terminalId = strs[6];
        tr.batchInfo = strs[7];
        tr.responseCode = strs[8];

        return true;
    }

    /**
     * Skipped when signedIn is set. Otherwise it builds a sign-on from the reader's user data,
     * with field60 = "00" + batch + "003" and extra data "IMSN" + serial length + serial (an
     * 8-character serial gives "IMSN08" then the serial). On reply "00", the reply's batch and
     * trace numbers replace the local ones and the key block goes to loadKeys. Any failure ends
     * the chain with code 1.
     */
    private void doSignIn() {
        if (cancelled) {
            return;
        }
        if (signedIn) {
            startOperation(TradeOperation.reverse);
            return;
        }
        callback.onCode(0, "正在签到...");

        SignOnRequest signOnTR = new SignOnRequest(ConnectionFactory.createConnection(this));
        String lenEstr, lenEstr2 = "";
        try {
            lenEstr = deviceInfo.deviceSN.length() + "";
            // Pads a one-digit serial length to two digits.
            if (lenEstr.length() != 2) {
                lenEstr = "0" + lenEstr;
            }
            lenEstr2 = lenEstr + deviceInfo.deviceSN;
            signOnTR.systemTraceNo = deviceInfo.userData.getTraceNo();
            signOnTR.terminalId = deviceInfo.userData.getTerminalNo();
            signOnTR.merchantId = deviceInfo.userData.getMerchantNo();
            signOnTR.field60 = "00" + deviceInfo.userData.getBatchNo() + "003";
            signOnTR.extraData = "IMSN" + lenEstr2;
            signOnTR.field63Data = "01 ";
            // Runs synchronously on this stage's thread; cancelled is checked again afterwards
            // because the call can take a while.
            int res = signOnTR.sendSignOn(serverHost, serverPort);
            if (cancelled) {
                return;
            }
            if (res == 0) {
                if (signOnTR.responseCode.equals("00")) {
                    batchNo = signOnTR.batchNo;
                    traceNo = signOnTR.responseTraceNo;
                    loadKeys(signOnTR.responseData);
                } else {
                    String err = "应答码:" + signOnTR.responseCode + "\r\n"
                            + signOnTR.errorMessage;
                    callback.onCode(1, "签到失败(" + err + ")");
                }
            } else {
                callback.onCode(1, "签到失败(通讯错误)");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            callback.onCode(1, "签到失败(通讯错误,交易异常！)");
        }
    }

    /**
     * needParamUpdate true goes to sign-on directly. False clears and downloads the parameters,
     * which ends by clearing the flag and going to sign-on.
     */
    private void checkConfig() {
        if (cancelled) {
            return;
        }
        if (needParamUpdate) {
            startOperation(TradeOperation.login);
        } else {
            clearAidsAndKeys();
        }
    }

    /**
     * Clears the reader's AIDs and then its public keys before downloading, so the reader ends up
     * with only the newly downloaded sets. The downloads then run on the reader's callback thread.
     */
    private void clearAidsAndKeys() {
        if (reader == null) {
            return;
        }
        if (cancelled) {
            return;
        }
        callback.onCode(0, "清除AID和公钥");
        // Sign-on has not run on this path yet, so the batch number comes from the reader.
        batchNo = deviceInfo.userData.getBatchNo();
        reader.clearAids(new ClearAidsListener() {
            @Override
            public void onError(int i, String s) {
                callback.onDetail(i, s);
            }

            @Override
            public void onClearAidsSucc() {
                reader.clearPubKey(new ClearPubKeysListener() {
                    @Override
                    public void onError(int i, String s) {
                        callback.onDetail(i, s);
                    }

                    @Override
                    public void onClearPubKeysSucc() {
                        downloadAllAids();
                    }
                });
            }
        });
    }


    /**
     * Requests one page of the AID list starting at offset and returns its field 62 text. It
     * returns null on cancel or after reporting an error.
     */
    private String downloadAidPage(int offset) {
        if (cancelled) {
            return null;
        }
        ParamDownloader2 paramDownload = new ParamDownloader2(ConnectionFactory.createConnection(this));
        try {
            paramDownload.setAdviceParam(batchNo, offset);
            paramDownload.terminalId = deviceInfo.userData.terminalNo;
            paramDownload.merchantId = deviceInfo.userData.merchantNo;
            int res = paramDownload.sendParamDownload(serverHost, serverPort);
            if (cancelled) {
                return null;
            }
            if (res == 0) {
                if (paramDownload.responseCode.equals("00")) {
                    return paramDownload.field62Data;
                } else {
                    String err = "应答码:" + paramDownload.responseCode + "\r\n"
                            + paramDownload.errorMessage;
                    callback.onCode(1, err);
                }
            } else {
                callback.onCode(1, "下载参数，通讯错误");
            }
        } catch (Exception ex) {
            callback.onCode(1, "下载参数，通讯错误, 交易异常！");
        }
        return null;
    }

    /**
     * Pages through the AID list. The first two characters of each page are read as a decimal
     * number: 32 (0x20) asks for another page and 31 (0x1F) marks the last. Example: pages "32…"
     * then "31…" collect both and call updateAids. A page of two or fewer characters sets 0, which
     * stops the loop and loads nothing.
     */
    private void downloadAllAids() {
        int p = 0;
        aidList = new ArrayList<String>();
        do {
            // The offset is the number of entries collected so far, so each request continues
            // after the previous page.
            String f62 = downloadAidPage(aidList.size());
            if (f62 == null) {
                return;
            }
            if (f62.length() > 2) {
                p = Integer.parseInt(f62.substring(0, 2));
                ArrayList<String> al = splitTlvList(f62);
                for (int index = 0; index < al.size(); index++) {
                    aidList.add(al.get(index));
                }
            } else {
                p = 0;
            }
        } while (p == 0x20);
        // The loop ends on any number other than 32; only 31 goes on to load.
        if (p != 0x1F) {
            return;
        }
        if (aidList.size() > 0) {
            aidIndex = 0;
            updateAids();
        }
    }

    /**
     * Same paging as downloadAllAids, over the public key list, ending in updatePubKeys.
     */
    private void downloadAllPubKeys() {
        int p = 0;
        pubKeyList = new ArrayList<String>();
        do {
            String f62 = downloadPubKeyPage(pubKeyList.size());
            if (f62 == null) {
                return;
            }

            if (f62.length() > 2) {
                p = Integer.parseInt(f62.substring(0, 2));
                ArrayList<String> al = splitTlvList(f62);
                for (int index = 0; index < al.size(); index++) {
                    pubKeyList.add(al.get(index));
                }
            } else {
                p = 0;
            }
        } while (p == 0x20);
        if (p != 0x1F) {
            return;
        }
        if (pubKeyList.size() > 0) {
            pubKeyIndex = 0;
            updatePubKeys();
        }
    }

    /**
     * Sends the completion notice after all public keys, the same request notifyParamUpdate sends.
     * It returns true only on reply "00", and reports and returns false otherwise.
     */
    private boolean checkKeyDownload() {
        ParamDownloader2 paramDownload = new ParamDownloader2(ConnectionFactory.createConnection(this));
        try {
            paramDownload.setParamDownload(batchNo, null, true);
            paramDownload.terminalId = deviceInfo.userData.terminalNo;
            paramDownload.merchantId = deviceInfo.userData.merchantNo;
            int res = paramDownload.sendParamDownload(serverHost, serverPort);
            if (cancelled) {
                return false;
            }
            if (res == 0) {
                if (paramDownload.responseCode.equals("00")) {
                    System.out.println("公钥下载完成");
                    return true;
                } else {
                    String err = "应答码:" + paramDownload.responseCode + "\r\n"
                            + paramDownload.errorMessage;
                    callback.onCode(1, err);
                }
            } else {
                callback.onCode(1, "公钥更新，通讯错误");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            callback.onCode(1, "公钥更新，通讯错误, 交易异常！");
        }
        return false;
    }


    /**
     * Loads one public key per round: it requests the key at pubKeyIndex and hands its data to
     * addPubKey, and onAddPubKeySucc advances the index and calls back in. Past the end it sends
     * the completion notice, stores parameter version "99999999", clears needParamUpdate and goes
     * to sign-on.
     */
    private void updatePubKeys() {
        if (cancelled) {
            return;
        }
        // An empty list reaches this branch at once, since index 0 > -1.
        if (pubKeyIndex > (pubKeyList.size() - 1)) {
            if (checkKeyDownload()) {
                needParamUpdate = false;
                AppHolder.state.paramVersion = "99999999";
                startOperation(TradeOperation.login);
            } else {
                callback.onCode(1, "公钥更新完成通知失败");
            }
            return;
        }
        ParamDownloader2 td = new ParamDownloader2(ConnectionFactory.createConnection(this));
        try {
            td.setCapkDownload(batchNo, pubKeyList.get(pubKeyIndex), false);
            td.terminalId = deviceInfo.userData.terminalNo;
            td.merchantId = deviceInfo.userData.merchantNo;
            int res = td.sendParamDownload(serverHost, serverPort);
            if (cancelled) {
                return;
            }
            if (res == 0) {
                if (td.responseCode.equals("00")) {
                    String typeStr = td.field62Data.substring(0, 2);// 页码
                    String tlvStr = td.field62Data.substring(2);
                    // A reply starting "31" is not loaded; with no addPubKey call, the index does
                    // not advance.
                    if (typeStr.equals("31")) {
                        return;
                    }
                    byte[] pubKey = HexUtils.hexStringToBytes(tlvStr);
                    reader.addPubKey(pubKey, this);

                } else {
                    String err = "应答码:" + td.responseCode + "\r\n" + td.errorMessage;
                    callback.onCode(1, err);
                }
            } else {
                callback.onCode(1, "公钥更新，通讯错误");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            callback.onCode(1, "公钥更新，通讯错误，交易异常！");
        }
    }

    /**
     * Like downloadAidPage, but built with setAdviceParamAlt to page the public key list.
     */
    private String downloadPubKeyPage(int offset) {
        if (cancelled) {
            return null;
        }
        ParamDownloader2 td = new ParamDownloader2(ConnectionFactory.createConnection(this));
        try {
            td.setAdviceParamAlt(batchNo, offset);
            td.terminalId = deviceInfo.userData.terminalNo;
            td.merchantId = deviceInfo.userData.merchantNo;
            int res = td.sendParamDownload(serverHost, serverPort);
            if (cancelled) {
                return null;
            }
            if (res == 0) {
                if (td.responseCode.equals("00")) {
                    System.out.println("公钥查询成功");
                    return td.field62Data;
                } else {
                    String err = "应答码:" + td.responseCode + "\r\n" + td.errorMessage;
                    callback.onCode(1, err);
                }
            } else {
                callback.onCode(1, "更新公钥，通讯错误");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            callback.onCode(1, "更新公钥，通讯错误, 交易异常！");
        }
        return null;
    }

    /**
     * Completion notice after all AIDs are loaded; it returns true only on reply "00", and the
     * public key download only starts then.
     */
    private boolean notifyParamUpdate() {
        if (cancelled) {
            return false;
        }
        ParamDownloader2 paramDownload = new ParamDownloader2(ConnectionFactory.createConnection(this));
        try {
            paramDownload.setParamDownload(batchNo, null, true);
            paramDownload.terminalId = deviceInfo.userData.terminalNo;
            paramDownload.merchantId = deviceInfo.userData.merchantNo;
            int res = paramDownload.sendParamDownload(serverHost, serverPort);
            if (cancelled) {
                return false;
            }
            if (res == 0) {
                if (paramDownload.responseCode.equals("00")) {
                    return true;
                } else {
                    String err = "应答码:" + paramDownload.responseCode + "\r\n"
                            + paramDownload.errorMessage;
                    callback.onCode(1, err);
                }
            } else {
                callback.onCode(1, "参数通知，通讯错误");
            }
        } catch (Exception ex) {
            callback.onCode(1, "参数通知，通讯错误, 交易异常！");
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Drops the two-digit page number and splits the rest on the text "9F06", putting the prefix
     * back on each non-empty piece. "31" + "9F06AA9F06BB" gives ["9F06AA", "9F06BB"]. Pages
     * numbered 30 or less, or of two or fewer characters, give an empty list.
     */
    private ArrayList<String> splitTlvList(String f62) {
        ArrayList<String> al = new ArrayList<String>();
        if (f62.length() > 2) {
            if (Integer.parseInt(f62.substring(0, 2)) > 0x1E) {
                int __stlv, __etlv;
                String[] tlvs = f62.substring(2).split("9F06");
                for (__stlv = 0, __etlv = tlvs.length; __stlv < __etlv; __stlv++) {
                    if (tlvs[__stlv].length() > 0) {
                        al.add("9F06" + tlvs[__stlv]);
                    }
                }
            }
        }
        return al;
    }


    /**
     * Loads one AID per round like updatePubKeys: one host request per AID, AddAid with the reply
     * data, and onAddAidSucc advancing the index. Past the end the list is cleared, the completion
     * notice is sent and the public key download begins.
     */
    private void updateAids() {
        if (cancelled) {
            return;
        }
        if (aidIndex > (aidList.size() - 1)) {
            aidIndex = 0;
            aidList.clear();

            if (notifyParamUpdate()) {
                downloadAllPubKeys();
            } else {
                callback.onCode(1, "参数更新完成通知失败");
            }
            return;
        }
        ParamDownloader2 td = new ParamDownloader2(ConnectionFactory.createConnection(this));
        try {
            td.setParamDownload(batchNo, aidList.get(aidIndex), false);
            td.terminalId = deviceInfo.userData.terminalNo;
            td.merchantId = deviceInfo.userData.merchantNo;
            int res = td.sendParamDownload(serverHost, serverPort);
            if (cancelled) {
                return;
            }
            if (res == 0) {
                if (td.responseCode.equals("00")) {
                    String typeStr = td.field62Data.substring(0, 2);// 页码
                    String tlvStr = td.field62Data.substring(2);
                    // Only replies starting "31" are loaded, with "9F0802" replaced by "9F0902"
                    // before hex decoding. Any other reply makes no AddAid call, so the index
                    // stays where it is.
                    if (typeStr.equals("31")) {
                        try {
                            byte[] aid = HexUtils.hexStringToBytes(tlvStr.replace("9F0802",
                                    "9F0902"));
                            reader.AddAid(aid, this);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            callback.onCode(1, "更新参数失败(" + ex.getMessage() + ")");
                        }
                    }

                } else {
                    String err = "应答码:" + td.responseCode + "\r\n" + td.errorMessage;
                    callback.onCode(1, err);
                }
            } else {
                callback.onCode(1, "下载参数，通讯错误");
            }
        } catch (Exception ex) {
            callback.onCode(1, "下载参数，通讯错误, 交易异常！");
            ex.printStackTrace();
        }
    }

    /**
     * Splits the sign-on key block: bytes 0–18 PIN key, 19–37 MAC key, and 38–56 track key when
     * the block is longer than 38 bytes. A block shorter than 38 bytes, or of 39 to 56 bytes,
     * makes arraycopy throw, which is reported through onDetail. A track key is loaded first when
     * present.
     */
    private void loadKeys(byte[] key) {
        if (cancelled) {
            return;
        }
        callback.onCode(0, "正在更新密钥...");
        try {
            System.arraycopy(key, 0, pinKey, 0, 19);
            System.arraycopy(key, 19, macKey, 0, 19);
            // 0x26 is 38, the end of the two 19-byte keys.
            if (key.length > 0x26) {
                trackKey = new byte[19];
                System.arraycopy(key, 0x26, trackKey, 0, 19);
            }
            if (trackKey != null) {
                loadTrackKey();
            } else {
                loadPinAndMacKeys();
            }
        } catch (Exception ex) {
            callback.onDetail(0, "更新密钥失败(" + ex.getMessage() + ")");
        }
    }


    private void loadTrackKey() {
        if (cancelled) {
            return;
        }
        if (reader == null) {
            return;
        }
        // Loads the track key into index 1; the PIN and MAC keys follow only on success.
        reader.loadTrackKey((byte) 1, trackKey, new LoadTrackKeyListener() {
            @Override
            public void onError(int i, String s) {
                callback.onDetail(1, "更新主密钥失败(" + i + ")");
            }

            @Override
            public void onLoadTrackKeySucc() {
                loadPinAndMacKeys();
            }
        });
    }

    /**
     * Loads the PIN key, then the MAC key, then writes the batch number into the reader's user
     * data. Only after all three succeed does signedIn become true and the chain move to the
     * reversal check; any error stops it with onDetail.
     */
    private void loadPinAndMacKeys() {
        if (cancelled) {
            return;
        }
        if (reader == null) {
            return;
        }
        // 载入pin密钥，mac密钥
        reader.loadPinKey((byte) 1, pinKey, new LoadPinKeyListener() {
            @Override
            public void onError(int i, String s) {
                callback.onDetail(i, "签到，更新密钥失败");
            }

            @Override
            public void onLoadPinKeySucc() {
                reader.loadMacKey((byte) 1, macKey, new BasicReaderListeners.LoadMacKeyListener() {
                    @Override
                    public void onError(int i, String s) {
                        callback.onDetail(i, "签到，更新密钥失败");
                    }

                    @Override
                    public void onLoadMacKeySucc() {
                        UserData data = new UserData();
                        data.setBatchNo(batchNo);

                        if (cancelled) {
                            return;
                        }
                        reader.setUserData(data, new SetUserDataListener() {
                            @Override
                            public void onError(int i, String s) {
                                callback.onDetail(i, "签到，更新密钥失败");
                            }

                            @Override
                            public void onSetUserDataSucc() {
                                signedIn = true;
                                callback.onCode(0, "签到成功");
                                startOperation(TradeOperation.reverse);
                            }
                        }, 2);
                    }
                });
            }
        });
    }

    /**
     * Forwards transport status text as a progress message with code 0.
     */
    @Override
    public void onStatus(String status) {
        if (callback != null) {
            callback.onCode(0, status);
        }
    }

    /**
     * Shared error callback of the reader listeners this object is passed to (AddAid, addPubKey,
     * closeDevice). A failed AID or key load stops its chain here, since no success callback
     * follows.
     */
    @Override
    public void onError(int errorCode, String errorMsg) {
        callback.onDetail(errorCode, errorMsg);
    }

    /**
     * Each successful AddAid moves on to the next AID on the reader's callback thread.
     */
    @Override
    public void onAddAidSucc() {
        if (cancelled) {
            return;
        }
        aidIndex++;
        updateAids();
    }

    /**
     * Each successful addPubKey moves on to the next key.
     */
    @Override
    public void onAddPubKeySucc() {
        if (cancelled) {
            return;
        }
        pubKeyIndex++;
        updatePubKeys();
    }

    @Override
    public boolean isConnected() {
        if (reader == null) {
            return false;
        }
        return reader.isConnected();
    }

    /**
     * Reached after checkTerminalInfo closes a rejected reader.
     */
    @Override
    public void closeSucc() {
        this.callback.onFlag(false);
    }

    /**
     * A timeout goes through the same handling as a cancel reply.
     */
    @Override
    public void onTimeout(int errorCode, TransFinance2 response) {
        onAck(errorCode, response);
    }

    @Override
    public void onPayResult(int errorCode, TransFinance2 response) {

    }

    @Override
    public void onComplete(int errorCode, TransFinance2 response) {
    }

    /**
     * Sale reply handler. If cancelled, the reader session is ended here, and onlineAuthorize and
     * handleTradeResult then return early because cancelled is set.
     */
    @Override
    public void sendPacket(int errorCode, TransFinance2 response) {
        if (cancelled) {
            if (isIcCard) {
                reader.PBOCStop(new PBOCStopListener() {
                    @Override
                    public void onError(int errorCode, String errorMessage) {

                    }

                    @Override
                    public void onPBOCStopSuccess() {

                    }
                });
            } else {
                reader.cancleTrade();
            }
        }
        // Cleared so the getinfo reached after the following reversal check does not start another
        // card wait.
        firstRun = false;
        if (isIcCard) {
            if (response.responseCode.equals("00") && errorCode == 0) {
                // An IC approval without IC response data goes on as error -6, which leads to a
                // "96" reversal record if the card approves.
                onlineAuthorize(response.icResponse == null ? -6 : errorCode, response);
                return;
            } else {
                // A declined or failed IC sale ends the PBOC session before the result is handled.
                stopPboc();
            }
        }
        handleTradeResult(errorCode, response);
    }


    /**
     * Shows a dialog that cannot be dismissed without pressing confirm, with the host's code and
     * message; confirming reports code 1.
     */
    private void showAlert(String title, String message) {
        if (cancelled) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onCode(1, "交易失败");
            }
        });
        builder.show();
    }

    /**
     * 交易结果处理
     */
    final void handleTradeResult(int errorCode, TransFinance2 response) {
        // Turns a sale outcome into callbacks and reversal store state. An approval ("00" with
        // error 0) calls onTradeSuccess, clears the record and ends the chain. A host decline or
        // -9 clears the record. -1, -4 and any other error rewrite it with "A0", "98" or "96" and
        // report 160, 98 or 96. -10 leaves the "06" record from sendTrade. Every case except
        // approval then goes to reverse, which replays any record left.
        if (cancelled) {
            return;
        }
        if (errorCode == 0) {
            if (response.responseCode.equals("00")) {

                BatchInfo batchInfo = new BatchInfo();
                batchInfo.batchNo = batchNo;
                batchInfo.traceNo = response.retrievalRef;
                batchInfo.message = response.responsePan;
                batchInfo.status = response.stan;
                // 付款成功
                callback.onTradeSuccess(batchInfo);
                reverseStore.clearReverseData();
                return;
            } else {
                reverseStore.clearReverseData();
                String m = "应答码:" + response.responseCode + "\r\n"
                        + response.resultMessage;
                // The alert's confirm button sends the failure callback; the reversal check below
                // starts at once.
                showAlert("交易收款", m);
            }
        } else if (errorCode == -9) {
            // 内部程序错误，不需要冲正
            reverseStore.clearReverseData();
            callback.onCode(-9, "交易失败");
        } else if (errorCode == -1) {
            saveReversal(response, "A0");
            callback.onCode(160, "交易失败");
        } else if (errorCode == -4) {
            saveReversal(response, "98");
            callback.onCode(98, "交易失败");
        } else if (errorCode == -10) {
            callback.onCode(-10, "交易失败");
        } else {
            saveReversal(response, "96");
            callback.onCode(96, response.resultMessage);
        }
        // Runs openJournal again, which retries whatever record remains or moves on to getinfo,
        // where the cleared firstRun stops the chain.
        startOperation(TradeOperation.reverse);
    }

    /**
     * 交易撤销结果处理
     */
    @Override
    public void onAck(int errorCode, TransFinance2 response) {
        // Cancel reply handler, also used for timeouts. For IC cards an error stops PBOC, and a
        // reply without error goes to the card through onlineDataProcess. Success reports
        // onWithdrawSuccess and clears the record; other outcomes only report, and nothing here
        // starts another stage.
        if (cancelled) {
            return;
        }
        if (isIcCard) {
            if (errorCode != 0) {
                stopPboc();
            } else {
                onlineDataProcess(errorCode == 0, response.responseCode, response.icResponse);
            }
        }
        if (errorCode == 0) {
            if (response.responseCode.equals("00")) {
                BatchInfo batchInfo = new BatchInfo();
                batchInfo.batchNo = batchNo;
                batchInfo.status = response.stan;
                batchInfo.message = response.responsePan;
                batchInfo.traceNo = response.retrievalRef;
                callback.onWithdrawSuccess(batchInfo);

                reverseStore.clearReverseData();
            } else {
                String err = "应答码:" + response.responseCode + "\r\n"
                        + response.resultMessage;
                callback.onCode(1, err);
            }
        } else {
            if (errorCode == -10) {
                callback.onCode(-10, "网络不通,交易失败");
            } else if (errorCode == -6) {
                callback.onCode(-6, "已拨卡, 交易结果以查询结果为标准");
            } else {
                callback.onCode(1, "交易撤销失败");
            }
        }

        // This sleep blocks the thread that delivered the reply for 2 s.
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reversal reply handler. With error 0, codes "00", "12" and "25" count as done and clear the
     * record; any other code is reported and the record kept; both cases go on to getinfo. -10
     * stops without another round, -3 clears the record and continues, and every other error posts
     * another handler message for the next attempt.
     */
    @Override
    public void onNak(int errorCode, TransFinance2 response) {
        if (cancelled) {
            return;
        }
        if (errorCode == 0) {
            if (!response.responseCode.equals("00")
                    && !response.responseCode.equals("12")
                    && !response.responseCode.equals("25")) {
                String err = "应答码:" + response.responseCode + "\r\n"
                        + response.resultMessage;
                callback.onCode(1, "冲正失败(" + err + ")");
            } else {
                callback.onCode(0, "冲正成功");
                reverseStore.clearReverseData();
            }
            startOperation(TradeOperation.getinfo);
            return;
        }
        if (errorCode == -10) {
            callback.onCode(-10, "冲正(网络异常，请检查网络)");
            return;
        } else if (errorCode == -3) {
            reverseStore.clearReverseData();
            callback.onCode(-3, "冲正(重复冲正，无效冲正)");
            startOperation(TradeOperation.getinfo);
            return;
        } else {
            callback.onCode(errorCode, "冲正," + response.resultMessage);
        }
        // The handler decides whether this becomes another attempt or ends the rounds at the retry
        // limit.
        handler.sendEmptyMessage(1);
    }


    /**
     * Stops the chain through the cancelled flag that each stage checks. An open in progress is
     * interrupted, but a connected reader is not closed here.
     */
    @Override
    public void close() {
        cancelled = true;
        if (connecting && reader != null)
            reader.breakOpenProcess();
    }
}
