/*
 * Drives a card reader through a request and reply protocol. Most public request methods store a
 * listener, set the shared commandId to that request's constant, build a frame with
 * commandFactory, and pass it to send or sendWithTimeout. Replies arrive later through receive,
 * which parses the bytes into a BasicResponsePacket and hands it to handleResponse. handleResponse
 * combines SW1 and SW2 into a status: on 0x9000 it picks a branch by commandId, reads the TLV
 * payload and calls the matching success method; on any other status handleErrorCode uses the same
 * commandId to choose which listener gets onError. commandId holds a single pending request, so a
 * caller should wait for one callback before starting the next command, or the earlier reply
 * reaches the newer request's listener.
 */
package com.landicorp.mpos.reader;

import android.util.Log;

import com.landicorp.liu.comm.api.DownloadCallback;
import com.landicorp.mpos.reader.BasicReaderListeners.*;
import com.landicorp.mpos.reader.model.BasicResponsePacket;
import com.landicorp.mpos.reader.model.DOLType;
import com.landicorp.mpos.reader.model.LoadKeyParameter;
import com.landicorp.mpos.reader.model.M1CardAuthModel;
import com.landicorp.mpos.reader.model.MPocCalculateMacDataIn;
import com.landicorp.mpos.reader.model.MPosAID;
import com.landicorp.mpos.reader.model.MPosAddPublicKeyParameter;
import com.landicorp.mpos.reader.model.MPosCandidateAID;
import com.landicorp.mpos.reader.model.MPosCapability;
import com.landicorp.mpos.reader.model.MPosCardHolderValidResult;
import com.landicorp.mpos.reader.model.MPosDeleteAIDParameter;
import com.landicorp.mpos.reader.model.MPosDeletePublicKeyParameter;
import com.landicorp.mpos.reader.model.MPosDeviceInfo;
import com.landicorp.mpos.reader.model.MPosEMVCompleteResult;
import com.landicorp.mpos.reader.model.MPosEMVContinueTradeResult;
import com.landicorp.mpos.reader.model.MPosEMVProcessResult;
import com.landicorp.mpos.reader.model.MPosEMVStartParameter;
import com.landicorp.mpos.reader.model.MPosInputPinDataIn;
import com.landicorp.mpos.reader.model.MPosKeyBoardData;
import com.landicorp.mpos.reader.model.MPosPBOCOnlineData;
import com.landicorp.mpos.reader.model.MPosPrintLine;
import com.landicorp.mpos.reader.model.MPosQPBOCStartTradeParameter;
import com.landicorp.mpos.reader.model.MPosQpbocReadFlowResult;
import com.landicorp.mpos.reader.model.MPosResultCode;
import com.landicorp.mpos.reader.model.MPosScreenLine;
import com.landicorp.mpos.reader.model.MPosSelectApplicationResult;
import com.landicorp.mpos.reader.model.MPosTerminalInfo;
import com.landicorp.mpos.reader.model.MPosTrackParameter;
import com.landicorp.mpos.reader.model.PANParameter;
import com.landicorp.mpos.reader.model.UserData;
import com.landicorp.mpos.util.BERTLV;
import com.landicorp.mpos.util.ByteUtils;
import com.landicorp.mpos.util.StringUtil;
import com.landicorp.mpos.util.TlvUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 设备基础的命令回调类 所有命令都是异步返回，通过回调的方式返回数据
 *
 */
public class BasicReader extends BaseReader {
    /**
     * Shared instance created lazily by getInstance. It is null until the first successful
     * construction, and a construction that throws leaves it null, so a later getInstance call
     * tries again. It is public and not final, so code outside this class can also assign it;
     * getInstance then returns whatever value it holds.
     */
    public static BasicReader instance;

    /*******************************************************************
     * 基础命令
     ********************************************************************/
    //设备重启
    public static final long resetDeviceCommand = 1095216660480L;
    //获取设备支持的能力
    public static final long getCapabilityCommand = 1095216791552L;
    //获取设备时间
    public static final long getDateTimeCommand = 1095216857088L;
    //设备设置时钟
    public static final long setDateTimeCommand = 1095216857344L;
    //获取设备信息
    public static final long getDeviceInfoCommand = 1095216922624L;
    //设置终端信息
    public static final long setTerminalInfoCommand = 1095216922625L;
    //测试通讯链路
    public static final long testLinkCommand = 1095217053696L;
    /*******************************************************************
     * 卡片命令
     ********************************************************************/
    //检测IC卡
    public static final long checkICCardCommand = 1095233437696L;
    //等待用户刷卡
    public static final long waitCardCommand = 1095233503232L;
    //检测无卡
    public static final long waitCardUnplugCommand = 1095233568768L;
    //IC卡上电
    public static final long powerUpICCardCommand = 1095250280448L;
    //IC卡下电
    public static final long powerDownICCardCommand = 1095250214912L;
    //发送APDU
    public static final long sendApduCommand = 1095267057664L;

    /*******************************************************************
     * 用户交互命令
     ********************************************************************/
    //清屏并关闭背光灯
    public static final long clearScreenBackLightOffCommand = 1095283769344L;
    //设置背光等级
    public static final long setBackLightLevelCommand = 1095283769600L;
    //关闭背光灯
    public static final long backLightOffCommand = 1095283769856L;
    //打开背光灯
    public static final long backLightOnCommand = 1095283770112L;
    //清屏
    public static final long clearScreenCommand = 1095283770368L;
    //显示字符
    public static final long displayLineCommand = 1095300546560L;
    //分行多行显示
    public static final long displayLinesCommand = 1095300547072L;
    //键盘读数
    public static final long getKeyBoardCommand = 1095367655424L;
    //设置用户数据
    public static final long setUserDataCommand = 1095216988160L;
    //获取用户数据
    public static final long getUserDataCommand = 1095216988416L;
    //设备蜂鸣
    public static final long beepCommand = 1095384432640L;
    //开灯
    public static final long lightOnCommand = 1095384498176L;
    //关灯
    public static final long lightOffCommand = 1095384498177L;
    //电量读数
    public static final long getElectricityCommand = 1095384563712L;
    /*******************************************************************
     * 打印类命令
     ********************************************************************/
    //打印数据
    public static final long printDataCommand = 1095401209856L;
    //打印查询机器状态
    public static final long printStatusCommand = 1095401275392L;
    //打印保留
    public static final long printReserveCommand = 1095401340928L;
    //打印命令
    public static final long printCommand = 1095401406464L;
    //打印结束命令
    public static final long printEndCommand = 1095401472000L;
    /***********************************************************************
     * 冲正命令
     *********************************************************************/
    //写冲正数据
    public static final long writeReversalCommand = 1095468384256L;
    //读冲正数据
    public static final long readReversalCommand = 1095468318720L;
    //清空冲正数据
    public static final long clearReversalCommand = 1095468449792L;
    /*******************************************************************
     * AID命令
     ********************************************************************/
    //增加AID
    public static final long addAidCommand = 1097380921344L;
    //清空AID列表
    public static final long clearAidsCommand = 1097380986880L;
    //删除AID参数
    public static final long deleteAidCommand = 1097381511168L;
    /*******************************************************************
     * 公钥命令
     ********************************************************************/
    //增加公钥
    public static final long addPubKeyCommand = 1097381052416L;
    //删除公钥
    public static final long deletePubKeyCommand = 1097381117952L;
    //清空公钥列表
    public static final long clearPubKeysCommand = 1097381183488L;
    /*******************************************************************
     * DOL命令
     ********************************************************************/
    //设置TLV值
    public static final long setTlvCommand = 1097381249024L;
    //获取TLV值
    public static final long getTlvCommand = 1097381314560L;
    //配置DOL
    public static final long configDolCommand = 1097381380096L;
    //获取DOL数据
    public static final long getDolDataCommand = 1097381445632L;
    /*******************************************************************
     * EMV交易命令
     ********************************************************************/
    //EMV交易开始
    public static final long startEmvTradeCommand = 1097381969920L;
    //最终选择
    public static final long finalSelectCommand = 1097382035456L;
    //EMV后续数据处理
    public static final long emvProcessCommand = 1097382100992L;
    //上送数据通知设备后续操作
    public static final long emvContinueTradeCommand = 1097382166528L;
    //联机处理
    public static final long emvCompleteCommand = 1097382232064L;
    //EMV停止交易
    public static final long emvStopCommand = 1097382297600L;

    /*********************************************
     * 密钥与磁道命令
     *********************************************/
    // 加载TrackKey
    public static final long loadTrackKeyCommand = 1097531982080L;
    // 加载PIN工作秘钥
    public static final long loadPinKeyCommand = 1097531982336L;
    // 加载MAC工作秘钥
    public static final long loadMacKeyCommand = 1097531982592L;
    // 加载Session秘钥
    public static final long loadSessionKeyCommand = 1097531982593L;
    // 计算MAC
    public static final long calcMacCommand = 1097532047360L;
    // PIN输入
    public static final long inputPinCommand = 1097532112896L;
    // 获取2、3磁道加密
    public static final long getTrackCipherCommand = 1097532178688L;
    // 根据磁道信息获取2、3磁道加密
    public static final long getTrackCipherByCardCommand = 1097532375040L;
    // 获取2、3磁道明文
    public static final long getTrackPlainCommand = 1097532178432L;
    // 获取pan加密
    public static final long getPanCipherCommand = 1097532244224L;
    // 获取pan明文
    public static final long getPanCommand = 1097532243968L;

    /*******************************************************************
     * 证书命令
     ********************************************************************/
    // 下载X509证书
    public static final long loadX509Command = 1097565470720L;
    // 下载X509证书二级索引
    public static final long loadX509ReserveCommand = 1097565470976L;
    // 请求输入RSAPin码
    public static final long requestRsaPinCommand = 1097565536256L;
    /*******************************************************************
     * 密钥下载命令
     ********************************************************************/
    // 查询主密钥信息
    public static final long queryKeyInfoCommand = 1097548693504L;
    // 获取终端认证数据
    public static final long acquireTerminalAuthenCommand = 1097548759040L;
    // 分发服务器端认证响应数据
    public static final long dispatchServerAuthenCommand = 1097548824576L;
    // 获取主密钥更新请求信息
    public static final long acquireKeyLoadRequestCommand = 1097548890112L;
    // 更新主密钥
    public static final long updateMasterKeyCommand = 1097548955648L;
    // 加载主密钥
    public static final long loadMasterKeyCommand = 1097532043008L;
    /*******************************************************************
     * 脱机命令
     ********************************************************************/
    // qPBOC开始
    public static final long qpbocStartCommand = 1097383018496L;
    // 读取脱机流水
    public static final long readOfflineFlowCommand = 1097383084032L;
    // 获取脱机流水数
    public static final long getOfflineFlowNumCommand = 1097383215104L;
    // 删除指定脱机流水
    public static final long deleteOfflineFlowCommand = 1097383149568L;
    // 删除所有脱机流水
    public static final long deleteAllOfflineFlowCommand = 1097383280640L;

    /***********************************************************
     * 原始指令与固件更新
     **********************************************************/
    // 向设备发送原始指令
    public static final long sendCommandRawCommand = -1L;
    // 进入固件更新模式
    public static final long enterFirmwareUpdateCommand = -255L;

    /**************************************************************
     * 保留指令
     **************************************************************/
    public static final long reservedCommandA = 1090938470400L;
    public static final long reservedCommandB = 1090921693184L;

    /**
     * ***************************************************************
     * RSA指令集
     *
     * ***************************************************************
     */
    public static final long createKeyPairCommand = 280976794058752L;
    /**
     * The RSA commands are matched by value in handleResponse and handleErrorCode, like every
     * other constant here. Both if-else chains stop at the first constant equal to commandId, so a
     * new constant needs a value that differs from all the others, or its replies would reach the
     * earlier branch and that branch's listener.
     */
    public static final long updateMasterKeyRsaCommand = 280976794124288L;
    public static final long loadRsaKeyCommand = 280929666859008L;
    /**
     * Set as commandId by getCipherData. The success branch in handleResponse reads tag FF73 from
     * the reply and passes its raw value bytes to onGetCipherData.
     */
    public static final long getCipherDataCommand = 280968271233024L;
    /**
     * Set as commandId by waitForInputData. Its success branch decodes tag FF31 as US-ASCII text
     * and falls back to an empty string when the tag is absent.
     */
    public static final long waitForInputDataCommand = 280414153342976L;
    /***************************************************************
     * 二维码/签名
     **************************************************************/
    //装载二维码公钥
    public static final long loadQrCodePublicKeyCommand = 4287430656L;
    //生成二维码
    public static final long createQrCodeImageCommand = 4287430912L;
    //生成签名图片
    public static final long signImageComandLow = 4279304192L;

    /**
     * **************************************************************
     *
     * 电子签名
     *
     * **************************************************************
     */
    //获取电子签名数据
    protected static final long getSignatureDataCommand = 1095501873152L;

    /**
     * **************************************************************
     *
     * 获取随机因子
     *
     * **************************************************************
     */
    protected static final long getRandomCodeCommand = 1097532440576L;

    //激活M1卡
    protected static final long activeM1CardCommand = 1095485095936L;
    //验证M1卡密码
    protected static final long authM1CardCommand = 1095485161472L;
    //读取M1卡数据
    protected static final long readM1CardDataCommand = 1095485227008L;
    //写M1卡数据
    protected static final long writeM1CardDataCommand = 1095485292544L;
    //M1卡加值
    protected static final long addDataToM1CardCommand = 1095485358080L;
    //M1卡扣值
    protected static final long subDataFromM1CardCommand = 1095485423616L;
    //M1卡块数据复制
    protected static final long copyDataFromM1CardCommand = 1095485489152L;
    //USIM卡下电
    protected static final long powerOffW1CardCommand = 1095485554688L;

    /***********************************************************************************
     * mpos交易用户接口类
     ***********************************************************************************/
    private static final String TAG = "BasicReader";
    /**
     * Static, so the name chosen through setCharset is shared by every BasicReader in the process
     * and is what getCharset returns. It starts as GBK. Nothing in this class validates the name;
     * a later change of charset affects any code that reads it through getCharset.
     */
    private static String charsetName = "GBK";
    /**
     * Expected manufacturer code stored by getDeviceInfo before its frame is sent. handleResponse
     * compares it with the one-byte FF1C tag of the device-info reply. Because the field is
     * static, a second getDeviceInfo call made before the first reply arrives replaces the value
     * that reply will be checked against.
     */
    private static byte manufacturerCode;

    /**
     * 设置编码格式
     *
     * @param charset
     */
    public static void setCharset(String charset) {
        // Stores the name exactly as given, including null or an unsupported name; no charset
        // lookup happens here, so a bad name is not detected at this point.
        charsetName = charset;
    }

    /**
     * 获取当前设置的编码
     *
     * @return
     */
    public static String getCharset() {
        return charsetName;
    }

    /**
     * 获取设备单实例对象
     *
     * @return
     */
    public static synchronized BasicReader getInstance() {
        // The method is synchronized, so two threads that call it for the first time cannot both
        // construct a reader. Once instance is set, later calls return the same object without
        // creating a new one or checking its state.
        if (instance != null)
            return instance;
        try {
            instance = new BasicReader();
        } catch (Exception e) {
            // Any exception from the constructor is swallowed. The caller receives null instead of
            // an exception, and since instance stays null the next call attempts construction
            // again from scratch.
            instance = null;
        }
        return instance;
    }

    /**
     * Filled during instance initialization by calling the overridable createCommandFactory, so a
     * subclass can supply its own frame builder and response parser. The request methods build
     * their frames with this factory, and receive uses it to parse every incoming reply, so both
     * directions share one protocol definition.
     */
    public CommandFactory commandFactory = createCommandFactory();

    /**
     * 重启设备
     *
     * @param listener
     */
    public synchronized void resetDevice(ResetDeviceListener listener) {
        // The order matters: the listener is stored and commandId is set before the frame is built
        // and sent, because the reply is matched by commandId alone. A 0x9000 reply calls
        // onResetDeviceSucc. If buildResetDevice or send throws, the stack trace is printed and no
        // callback reaches the listener.
        resetDeviceListener = listener;
        commandId = resetDeviceCommand;
        byte[] command;
        try {
            command = commandFactory.buildResetDevice();
            send(command);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取设备是否支持某项功能
     *
     * @param listener
     */
    public synchronized void getDeviceCapability(GetDeviceCapabilityListener listener) {
        // The reply payload goes to parseCapability, which returns early when this listener is
        // null, needs tag FF2F and wraps its value bytes in an MPosCapability. A reply lacking
        // FF2F is reported to this listener as error 19 through handleErrorCode.
        deviceCapabilityListener = listener;
        commandId = getCapabilityCommand;
        byte[] command;
        try {
            command = commandFactory.buildGetDeviceCapability();
            send(command);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取设备键盘输入
     *
     * @param message  提示消息
     * @param keys     设置需要监听的键盘
     * @param listener 结果监听
     * @param timeout  超时时间
     */
    public synchronized void getKeyBoard(String message, List<String> keys, GetDeviceKeyBoardListener listener, int timeout) {
        // timeout reaches both buildGetKeyBoard and sendWithTimeout without conversion, so it must
        // already be in the unit the transport expects. In handleResponse the first payload byte
        // decides the result: one value sets the confirm flag, one sets the cancel flag, and any
        // other byte sets the timeout flag. A reply with no payload is error 19.
        deviceKeyBoardListener = listener;
        commandId = getKeyBoardCommand;
        byte[] command;
        try {
            command = commandFactory.buildGetKeyBoard(message, keys, timeout);
            sendWithTimeout(command, timeout);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 写用户数据
     *
     * @param userData 用户数据
     * @param listener 写数据监听
     * @param timeout  超时，单位为秒
     */
    public synchronized void setUserData(UserData userData, SetUserDataListener listener, int timeout) {
        // The builder receives timeout unchanged, while sendWithTimeout receives timeout * 1000;
        // with timeout 30 the transport waits 30000. getUserData passes its timeout unchanged to
        // both, so the two calls need differently scaled arguments. A 0x9000 reply calls
        // onSetUserDataSucc without reading any payload.
        setUserDataListener = listener;
        commandId = setUserDataCommand;
        byte[] command;
        try {
            command = commandFactory.buildSetUserData(userData, timeout);
            sendWithTimeout(command, timeout * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读用户数据
     *
     * @param userDataFlag
     * @param listener
     * @param timeout
     */
    public synchronized void getUserData(int userDataFlag, GetUserDataListener listener, int timeout) {
        // The reply is handled by the getUserDataCommand branch of handleResponse, which builds a
        // string from tags FF2D and FF02 for onGetUserDataSucc. getTaximeterDataListener is not
        // reset here, so if an earlier getTaximeterData call set it, that listener also receives
        // this reply as a UserData object.
        getUserDataListener = listener;
        commandId = getUserDataCommand;
        byte[] command;
        try {
            command = commandFactory.buildGetUserData(userDataFlag, timeout);
            sendWithTimeout(command, timeout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读计价器数据
     *
     * @param getTaximeterDataListener
     * @param timeout                  设置阻塞时间
     */
    public synchronized void getTaximeterData(GetTaximeterDataListener getTaximeterDataListener, int timeout) {
        // Reuses getUserDataCommand with the flag 99, so taximeter and user-data requests share
        // one reply branch. Clearing getUserDataListener makes the success branch skip the string
        // callback and makes handleErrorCode send any error to the taximeter listener, which
        // receives a UserData whose taximeter data holds the DF01 bytes.
        this.getTaximeterDataListener = getTaximeterDataListener;
        getUserDataListener = null;
        commandId = getUserDataCommand;
        byte[] command;
        try {
            command = commandFactory.buildGetUserData(99, timeout);
            sendWithTimeout(command, timeout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取刷卡器时间
     *
     * @param listener 返回监听
     */
    public synchronized void getDateTime(GetDateTimeListener listener) {
        // The success branch decodes the whole payload as US-ASCII and passes that string to
        // onGetDateTimeSucc with no format check. If decoding throws UnsupportedEncodingException,
        // the same listener receives onError with code 19 and the description MPosResultCode gives
        // for it.
        dateTimeListener = listener;
        commandId = getDateTimeCommand;
        byte[] command;
        try {
            command = commandFactory.buildGetDateTime();
            send(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置刷卡器时钟
     *
     * @param dateTime 时间
     * @param listener
     */
    public synchronized void setDateTime(String dateTime, SetDateTimeListener listener) {
        // dateTime goes to buildSetDateTime unchanged; this method does no format or length check,
        // so any validation happens in the builder or the device. A 0x9000 reply calls
        // onSetDateTimeSucc and its payload is not read.
        setDateTimeListener = listener;
        commandId = setDateTimeCommand;
        byte[] command;
        try {
            command = commandFactory.buildSetDateTime(dateTime);
            send(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取刷卡器信息
     *
     * @param listener             返回信息
     * @param expectManufacturerCD 期望的厂商代码
     */
    public synchronized void getDeviceInfo(GetDeviceInfoListener listener, byte expectManufacturerCD) {
        // expectManufacturerCD is stored before sending so handleResponse can compare it with the
        // one-byte FF1C tag of the reply. A reply without that tag is accepted, a matching code is
        // accepted, and a different code produces onError with code 2 instead of
        // onGetDeviceInfoSucc.
        deviceInfoListener = listener;
        manufacturerCode = expectManufacturerCD;
        commandId = getDeviceInfoCommand;
        byte[] command;
        try {
            command = commandFactory.buildGetDeviceInfo();
            send(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设备设置终端信息
     *
     * @param deviceInfo 设备信息
     * @param listener
     */
    public synchronized void setTerminalInfo(MPosTerminalInfo deviceInfo, SetTerminalInfoListener listener) {
        // A 0x9000 reply calls onSetTerminalInfoSucc; the reply payload is ignored, so the
        // device's copy of the terminal information is not read back or compared here.
        terminalInfoListener = listener;
        commandId = setTerminalInfoCommand;
        byte[] command;
        try {
            command = commandFactory.buildSetTerminalInfo(deviceInfo);
            send(command);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 测试设备是否在线
     *
     * @param listener
     */
    public synchronized void testCommunicationLink(TestCommunicationLinkListener listener) {
        // Any 0x9000 reply counts as a working link, whatever its payload. Any other status, a
        // malformed frame seen by receive, or a transport timeout reported through onTimeout
        // reaches this listener's onError.
        testLinkListener = listener;
        commandId = testLinkCommand;
        byte[] command;
        try {
            command = commandFactory.buildTestCommunicationLink();
            send(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 检测IC卡
     *
     * @param listener
     */
    public synchronized void checkICCardOn(CheckICCardOnListener listener) {
        // Both outcomes arrive through onCheckICCardOnSucc. A 0x9000 reply passes true, while
        // handleErrorCode turns any other status, including the timeout code from onTimeout, into
        // false instead of calling onError, so the listener cannot tell a missing card from a
        // failed exchange.
        checkICCardOnListener = listener;
        commandId = checkICCardCommand;
        byte[] command;
        try {
            command = commandFactory.buildCheckICCardOn();
            send(command);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 等待用户刷卡
     *
     * @param cardType 等待的卡类型
     * @param message
     * @param showUrl
     * @param timeout
     * @param listener
     */
    public synchronized void waitCard(WaitCardType cardType, String message, String showUrl,
                                      int timeout, WaitingCardListener listener) {
        // The transport wait is fixed at 60 * 1000 whatever timeout is; the timeout argument goes
        // only into the frame. The reply must carry tag FF4E with a one-byte card type, which
        // handleResponse maps to IC, magnetic or RF card; anything else is reported as error 19.
        waitingCardListener = listener;
        commandId = waitCardCommand;
        byte[] command;
        try {
            command = commandFactory.buildWaitCard(cardType,
                    message, showUrl, timeout);
            sendWithTimeout(command, 60 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 等待用户取卡
     *
     * @param cardType
     * @param listener
     */
    public synchronized void waitCardUnplug(int cardType, WaitingCardUnplugListener listener) {
        // cardType goes to the builder as an int with no range check. A 0x9000 reply calls
        // onWaitingCardUnplugSucc without reading any payload.
        waitingCardUnplugListener = listener;
        commandId = waitCardUnplugCommand;
        byte[] command;
        try {
            command = commandFactory.buildWaitCardUnplug(cardType);
            send(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * IC卡上电
     *
     * @param channelNo 通道号
     * @param listener
     */
    public synchronized void powerUpICCard(byte channelNo, PowerUpICCardListener listener) {
        // On success the ATR is taken from tag FF4F and hex-encoded. A reply with no payload still
        // succeeds with an empty ATR string, while a payload that lacks FF4F is reported as error
        // 19 and onPowerUpICCardSucc is not called.
        powerUpICCardListener = listener;
        commandId = powerUpICCardCommand;
        byte[] command;
        try {
            command = commandFactory.buildPowerUpICCard(channelNo);
            send(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * IC卡下电
     *
     * @param b
     * @param listener
     */
    public synchronized void powerDownICCard(byte b, PowerDownICCardListener listener) {
        // The byte b is passed to buildPowerDownICCard as is. A 0x9000 reply calls
        // onPowerDownICCardSucc and reads no payload.
        this.powerDownICCardListener = listener;
        commandId = powerDownICCardCommand;
        byte[] command;
        try {
            command = commandFactory.buildPowerDownICCard(b);
            send(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送APDU
     *
     * @param channelNo 通道号
     * @param data      apdu指令
     * @param listener
     */
    public synchronized void sendApdu(byte channelNo, byte[] data, SendAPDUListener listener) {
        // channelNo and data go to buildSendApdu unchanged. The card's response bytes come back in
        // tag FF4D and are passed raw to onSendAPDUSucc; a reply with no payload, or one without
        // FF4D, is reported to this listener as error 19.
        this.sendApduListener = listener;
        commandId = sendApduCommand;
        byte[] command;
        try {
            command = commandFactory.buildSendApdu(channelNo, data);
            send(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清屏并关闭背光灯
     *
     * @param listener
     */
    public synchronized void clearScreenAndBackLightOff(ClearScreenAndBackLightOffListener listener) {
        // A 0x9000 reply calls onClearScreenAndBackLightOffSucc; errors reach the same listener's
        // onError because handleErrorCode checks this command's constant.
        this.clearScreenAndBackLightOffListener = listener;
        commandId = clearScreenBackLightOffCommand;
        byte[] command;
        try {
            command = commandFactory.buildClearScreenAndBackLightOff();
            send(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置LCD背光等级
     *
     * @param backlightLvl
     * @param listener
     */
    public synchronized void setBackLightLevel(byte backlightLvl, SetBackLightLevelListener listener) {
        // backlightLvl goes to buildSetBackLightLevel with no range check here. The reply payload
        // is not read; a 0x9000 status is enough for onSetBackLightLevelSucc.
        setBackLightLevelListener = listener;
        commandId = setBackLightLevelCommand;
        byte[] command;
        try {
            command = commandFactory.buildSetBackLightLevel(backlightLvl);
            send(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭背光灯
     *
     * @param listener
     */
    public synchronized void backLightOff(BackLightOffListener listener) {
        // backLightOff and backLightOn take no arguments but use separate command constants and
        // listener fields, so a reply to one cannot be reported to the other's listener.
        backLightOffListener = listener;
        commandId = backLightOffCommand;
        byte[] command;
        try {
            command = commandFactory.buildBackLightOff();
            send(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开背光灯
     *
     * @param listener
     */
    public synchronized void backLightOn(BackLightOnListener listener) {
        // A 0x9000 reply calls onBackLightOnSucc; any other status or a timeout goes to this
        // listener's onError through handleErrorCode.
        backLightOnListener = listener;
        commandId = backLightOnCommand;
        byte[] command;
        try {
            command = commandFactory.buildBackLightOn();
            send(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清屏
     *
     * @param listener
     */
    public synchronized void clearScreen(ClearScreenListener listener) {
        // A 0x9000 reply calls onClearScreenSucc; unlike clearScreenAndBackLightOff, this command
        // has its own constant and listener field.
        clearScreenListener = listener;
        commandId = clearScreenCommand;
        byte[] command;
        try {
            command = commandFactory.buildClearScreen();
            send(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示一行文字
     *
     * @param lineIndex 第几行
     * @param maxLength 最大长度
     * @param text      内容
     * @param screen
     * @param alignment 对齐方式
     * @param listener
     */
    public synchronized void displayLine(int lineIndex, int maxLength, String text, boolean screen, int alignment, DisplayLinesListener listener) {
        // Shares displayLinesListener with displayLines but sets its own commandId, so
        // handleResponse and handleErrorCode each have a branch per command while both report
        // through the same listener field and the same callbacks.
        displayLinesListener = listener;
        commandId = displayLineCommand;
        byte[] command;
        try {
            command = commandFactory.buildDisplayLine(lineIndex, maxLength, text, screen, alignment);
            send(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 多行多列显示
     *
     * @param lines     要显示的字符串
     * @param screen
     * @param timeout   超时
     * @param listener
     */
    public synchronized void displayLines(ArrayList<MPosScreenLine> lines, boolean screen, int timeout, DisplayLinesListener listener) {
        // timeout goes unchanged to both buildDisplayLines and sendWithTimeout. A 0x9000 reply
        // calls onDisplayLinesSucc on the listener field that displayLine also uses, so a later
        // displayLine call replaces this listener.
        displayLinesListener = listener;
        commandId = displayLinesCommand;
        byte[] command;
        try {
            command = commandFactory.buildDisplayLines(lines, screen, timeout);
            sendWithTimeout(command, timeout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***************************************************************
     * 用户交流
     *********************************************************************************/
    /**
     * @param length
     * @param listener
     */
    public synchronized void beep(int length, BeepListener listener) {
        // length goes to buildBeep unchanged. A 0x9000 reply calls onBeepSucc without reading any
        // payload.
        beepListener = listener;
        commandId = beepCommand;
        byte[] command;
        try {
            command = commandFactory.buildBeep(length);
            send(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开灯
     *
     * @param listener
     */
    public synchronized void lightOn(LightOnListener listener) {
        // lightOn and lightOff build through the same buildLight and differ only in its argument,
        // 1 here and 0 in lightOff. Each has its own command constant and listener field, so
        // replies are still reported to the right listener.
        lightOnListener = listener;
        commandId = lightOnCommand;
        byte[] command;
        try {
            command = commandFactory.buildLight(1);
            send(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关灯
     *
     * @param listener
     */
    public synchronized void lightOff(LightOffListener listener) {
        // Same builder as lightOn with the argument 0; a 0x9000 reply calls onLightOffSucc.
        lightOffListener = listener;
        commandId = lightOffCommand;
        byte[] command;
        try {
            command = commandFactory.buildLight(0);
            send(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取电量读数
     *
     * @param listener
     */
    public synchronized void getDeviceElectricity(GetDeviceElectricityListener listener) {
        // The reply's tag FF54 must hold exactly one byte, which handleResponse maps to a
        // DeviceElectricity level for the values 0x00 through 0x05. A missing tag, a missing
        // payload or a value of another length is reported as error 19.
        deviceElectricityListener = listener;
        commandId = getElectricityCommand;
        byte[] command;
        try {
            command = commandFactory.buildGetDeviceElectricity();
            send(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打印报文
     *
     * @param printMode 打印方式
     * @param listener
     */
    public synchronized void print(int printMode, ArrayList<MPosPrintLine> list, int timeout, PrintListener listener) {
        // commandId is set before buildPrint runs, so when building or sending throws,
        // handleErrorCode(4095) reaches this printListener's onError. This method and printData
        // are the only request methods shown that report a build failure to the listener. A 0x9000
        // reply reaches the printCommand branch, which calls onPrintSucc.
        printListener = listener;
        commandId = printCommand;
        byte[] command = null;
        try {
            command = commandFactory.buildPrint(printMode, list);
            sendWithTimeout(command, timeout);
        } catch (Exception e) {
            handleErrorCode(4095);
            e.printStackTrace();
        }
    }

    /**
     * 打印报文
     *
     * @param printMode 打印方式
     * @param listener
     */
    public synchronized void printData(int printMode, ArrayList<MPosPrintLine> list, int timeout, PrintListener listener) {
        // Performs the same steps as print, including the printCommand id, so its reply is handled
        // by the printCommand branch; this method sets printCommand, not printDataCommand. A build
        // or send failure is reported through handleErrorCode(4095) to printListener.
        printListener = listener;
        commandId = printCommand;
        try {
            byte[] command = commandFactory.buildPrint(printMode, list);
            sendWithTimeout(command, timeout);
        } catch (Exception e) {
            handleErrorCode(4095);
            e.printStackTrace();
        }
    }

    /**
     * 下载X509认证
     *
     * @param indexCA
     * @param certificateData
     * @param listener
     */
    public synchronized void loadX509Crt(byte indexCA, byte[] certificateData, LoadX509CrtListener listener) {
        // indexCA and certificateData go to buildLoadX509Crt unchanged. A 0x9000 reply calls
        // onLoadX509CrtSucc without reading any payload.
        loadX509CrtListener = listener;
        commandId = loadX509Command;
        byte[] command;
        try {
            command = commandFactory.buildLoadX509Crt(indexCA, certificateData);
            send(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求RSA证书下载密文
     *
     * @param indexCA
     * @param publicKey 公钥
     * @param listener
     */
    public synchronized void requestRsaPin(byte indexCA, String publicKey, RequestRSAPinListener listener) {
        // Only indexCA is given to buildRequestRsaPin. On a 0x9000 reply handleResponse reads tag
        // FF48 and passes its raw value bytes to onRequestRSAPinSucc.
        this.requestRsaPinListener = listener;
        commandId = requestRsaPinCommand;
        byte[] command;
        try {
            command = commandFactory.buildRequestRsaPin(indexCA);
            send(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*********************************************************************
     * 冲正命令
     ********************************************************************/
    /**
     * 读取冲正数据
     */
    public synchronized void readReversal(ReadReversalListener listener) {
        // The reply is handed to parseReadReversal, which returns early when this listener is
        // null, needs tag FF5E and passes its raw value bytes to onReadReversalSucc; a reply
        // without that tag is error 19.
        readReversalListener = listener;
        commandId = readReversalCommand;
        byte[] command;
        try {
            command = commandFactory.buildReadReversal();
            send(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 写冲正数据
     */
    public synchronized void writeReversal(byte[] reversal, WriteReversalListener listener) {
        // reversal goes to buildWriteReversal unchanged. A 0x9000 reply calls onWriteReversalSucc
        // and reads no payload.
        writeReversalListener = listener;
        commandId = writeReversalCommand;
        byte[] command;
        try {
            command = commandFactory.buildWriteReversal(reversal);
            send(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清除冲正数据
     */
    public synchronized void clearReversal(ClearReversalListener listener) {
        // A 0x9000 reply calls onClearReversalSucc; no payload is read.
        clearReversalListener = listener;
        commandId = clearReversalCommand;
        byte[] command;
        try {
            command = commandFactory.buildClearReversal();
            send(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*****************************************************************
     * AID管理命令
     *****************************************************************/
    /**
     * 添加AID
     *
     * @param aid      参数
     * @param listener
     */
    public synchronized void addAid(MPosAID aid, AddAidListener listener) {
        // addAid and addAidFromBytes share addAidCommand and addAidListener, so either request's
        // reply calls onAddAidSucc. They differ in how the frame is built: from an MPosAID model
        // here and from caller-prepared bytes in addAidFromBytes.
        addAidListener = listener;
        commandId = addAidCommand;
        byte[] command;
        try {
            command = commandFactory.buildAddAid(aid);
            send(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据TLV报文添加AID
     *
     * @param tlv
     * @param listener
     */
    public synchronized void addAidFromBytes(byte[] tlv, AddAidListener listener) {
        // The tlv array goes to buildAddAidFromBytes as the caller prepared it, with no parsing or
        // checking here. The reply path is the same addAidCommand branch that addAid uses.
        addAidListener = listener;
        commandId = addAidCommand;
        byte[] command;
        try {
            command = commandFactory.buildAddAidFromBytes(tlv);
            send(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清空所有AID
     *
     * @param listener
     */
    public synchronized void clearAids(ClearAidsListener listener) {
        // A 0x9000 reply calls onClearAidsSucc; no payload is read.
        clearAidsListener = listener;
        commandId = clearAidsCommand;
        byte[] command;
        try {
            command = commandFactory.buildClearAids();
            send(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除指定AID
     *
     * @param deleteAIDParameter
     * @param listener
     */
    public synchronized void deleteAid(MPosDeleteAIDParameter deleteAIDParameter, DeleteAidListener listener) {
        // deleteAIDParameter goes to buildDeleteAid unchanged. A 0x9000 reply calls
        // onDeleteAidSucc.
        deleteAidListener = listener;
        commandId = deleteAidCommand;
        byte[] command;
        try {
            command = commandFactory.buildDeleteAid(deleteAIDParameter);
            send(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加公钥
     *
     * @param param
     * @param listener
     */
    public synchronized void addPubKey(MPosAddPublicKeyParameter param, AddPubKeyListener listener) {
        // Sets addPubKeyListener but leaves addPubKeyCipherListener as it was. handleResponse and
        // handleErrorCode check addPubKeyListener first, so this reply reaches this listener even
        // if a cipher listener remains from an earlier addPubKeyCipher call.
        addPubKeyListener = listener;
        commandId = addPubKeyCommand;
        byte[] command;
        try {
            command = commandFactory.buildAddPubKey(param);
            send(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据TLV报文添加公钥
     *
     * @param tlv
     * @param listener
     */
    public synchronized void addPubKeyFromBytes(byte[] tlv, AddPubKeyListener listener) {
        // Same command id and listener field as addPubKey; the frame is built from caller-prepared
        // TLV bytes instead of a parameter object. Because addPubKeyListener is set, the reply
        // goes to onAddPubKeySucc and not to any leftover cipher listener.
        addPubKeyListener = listener;
        commandId = addPubKeyCommand;
        byte[] command;
        try {
            command = commandFactory.buildAddPubKeyFromBytes(tlv);
            send(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加公钥（加密）
     *
     * @param tlv
     * @param listener
     */
    public synchronized void addPubKeyCipher(byte[] tlv, AddPubKeyCipherListener listener) {
        // On success the cipher listener receives the raw value of tag FF36 from the reply, or
        // null when that tag is absent; a missing FF36 is not treated as an error.
        addPubKeyCipherListener = listener;
        addPubKeyListener = null;
        // This shares addPubKeyCommand and the same builder with addPubKeyFromBytes.
        // handleResponse tells the two apart only by which listener field is non-null, checking
        // addPubKeyListener first, so that field is reset to null here and this reply reaches the
        // cipher listener.
        commandId = addPubKeyCommand;
        byte[] command;
        try {
            command = commandFactory.buildAddPubKeyFromBytes(tlv);
            send(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 删除公钥
     *
     * @param deleteParam
     * @param listener
     */
    public synchronized void deletePubKey(MPosDeletePublicKeyParameter deleteParam, DeletePubKeyListener listener) {
        // deleteParam goes to buildDeletePubKey unchanged. A 0x9000 reply calls
        // onDeletePubKeySucc.
        deletePubKeyListener = listener;
        commandId = deletePubKeyCommand;
        byte[] command;
        try {
            command = commandFactory.buildDeletePubKey(deleteParam);
            send(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清空所有AID公钥
     *
     * @param listener
     */
    public synchronized void clearPubKeys(byte flag, ClearPubKeysListener listener) {
        // flag goes to buildClearPubKeys unchanged. A 0x9000 reply calls onClearPubKeysSucc and
        // reads no payload.
        clearPubKeysListener = listener;
        commandId = clearPubKeysCommand;
        byte[] command;
        try {
            command = commandFactory.buildClearPubKeys(flag);
            send(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置TLV列表
     *
     * @param tlvs
     * @param listener
     */
    public synchronized void setTlv(List<BERTLV> tlvs, SetTLVListener listener) {
        // The BERTLV list is encoded by buildSetTlv. A 0x9000 reply calls onSetTLVSucc; the
        // payload is not read, so the stored values are not echoed back.
        setTlvListener = listener;
        commandId = setTlvCommand;
        byte[] command;
        try {
            command = commandFactory.buildSetTlv(tlvs);
            send(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 配置DOL参数
     *
     * @param dolType
     * @param tags    TAG列表
     * @param listener
     */
    public synchronized void configDol(DOLType dolType, List<String> tags, ConfigDolListener listener) {
        // dolType and tags go to buildConfigDol unchanged. A 0x9000 reply calls onConfigDolSucc
        // without reading any payload.
        configDolListener = listener;
        commandId = configDolCommand;
        byte[] command;
        try {
            command = commandFactory.buildConfigDol(dolType, tags);
            send(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取DOL数据
     *
     * @param dolType
     * @param listener
     */
    public synchronized void getDolData(DOLType dolType, GetDolDataListener listener) {
        // The whole reply payload, not a single tag, is passed to onGetDolDataSucc, so the caller
        // parses the DOL data itself; a reply without a payload passes null.
        getDolDataListener = listener;
        commandId = getDolDataCommand;
        byte[] command;
        try {
            command = commandFactory.buildGetDolData(dolType);
            send(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /************************************************************************
     * EMV交易命令
     *************************************************************************/
    /**
     * 开始emv销售交易
     *
     * @param param
     * @param listener
     */
    public synchronized void startEmvTrade(MPosEMVStartParameter param, StartEmvTradeListener listener) {
        // The transport wait is fixed at 60 * 1000. The reply's one-byte FF71 decides the outcome:
        // 0xa0 with no other tag gives SELECT_COMPLETE, 0xa0 with other tags gives SELECT_MANUAL,
        // 0xfe gives IC_CARD_FALLBACK, 0xff gives error 21, and any other value gives error 19.
        startEmvTradeListener = listener;
        commandId = startEmvTradeCommand;
        byte[] command;
        try {
            command = commandFactory.buildStartEmvTrade(param);
            sendWithTimeout(command, 60 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 最终选择
     *
     * @param aid
     * @param listener
     */
    public synchronized void finalSelect(MPosCandidateAID aid, FinalSelectListener listener) {
        // Unlike startEmvTrade, this uses plain send with no fixed wait. Its reply is decoded the
        // same way as startEmvTrade's, including the tag-count test for 0xa0, but the result goes
        // to onFinalSelectSucc.
        finalSelectListener = listener;
        commandId = finalSelectCommand;
        byte[] command;
        try {
            command = commandFactory.buildFinalSelect(aid);
            send(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * EMV后续数据处理
     *
     * @param tlvs
     * @param listener
     */
    public synchronized void emvProcess(List<BERTLV> tlvs, EMVProcessListener listener) {
        // When FF71 is 0xa0, the reply must also carry a one-byte FF6C method with the value 1, 2
        // or 5, and a FF03 PAN. The branch then collects the optional track 2, holder name, expiry
        // and PAN serial before calling onEMVProcessSucc. FF71 0xfe reports IC_FALL_BACK through
        // the success callback.
        emvProcessListener = listener;
        commandId = emvProcessCommand;
        byte[] command;
        try {
            command = commandFactory.buildEmvProcess(tlvs);
            send(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上送数据通知设备后续操作
     *
     * @param result
     * @param listener
     */
    public synchronized void emvContinueTrade(MPosCardHolderValidResult result, EMVContinueTradeListener listener) {
        // In the reply, FF71 0x00 (approve) and 0x02 (online request) must come with an FF56 DOL,
        // which is stored in the result; 0x01 (denial) is reported without a DOL. 0xa0 and unknown
        // values give error 19, and 0xff gives error 21.
        emvContinueTradeListener = listener;
        commandId = emvContinueTradeCommand;
        byte[] command;
        try {
            command = commandFactory.buildEmvContinueTrade(result);
            send(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 终端行为分析
     *
     * @param onlineData
     * @param listener
     */
    public synchronized void emvComplete(MPosPBOCOnlineData onlineData, EMVCompleteListener listener) {
        // FF71 0x00 and 0x01 must come with an FF56 response DOL, or the reply is error 19. Any
        // other value of that byte is reported as IC_TRADE_FAILED through onEMVCompleteSucc, not
        // through onError.
        emvCompleteListener = listener;
        commandId = emvCompleteCommand;
        byte[] command;
        try {
            command = commandFactory.buildEmvComplete(onlineData);
            send(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止交易
     *
     * @param listener
     */
    public synchronized void emvStop(EMVStopListener listener) {
        // A 0x9000 reply calls onEMVStopSucc without reading any payload.
        emvStopListener = listener;
        commandId = emvStopCommand;
        byte[] command;
        try {
            command = commandFactory.buildEmvStop();
            send(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始qpboc脱机交易
     *
     * @param param
     * @param listener
     */
    public synchronized void qpbocStart(MPosQPBOCStartTradeParameter param, QpbocStartListener listener) {
        // The reply's FF71 must be exactly one byte; 0x00, 0x01, 0x02, 0xFD and 0xFF map to the
        // QpbocStartTrade outcomes passed to onQpbocStartSucc, and other values become error 19.
        this.qpbocStartListener = listener;
        commandId = qpbocStartCommand;
        byte[] command;
        try {
            command = commandFactory.buildQpbocStart(param);
            send(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取脱机交易的流水
     *
     * @param index    流水索引
     * @param listener
     */
    public synchronized void readOfflineFlow(int index, ReadOfflineFlowListener listener) {
        // The four offline-flow requests share buildOfflineFlowCommand; the sub-code byte given
        // here is different for each of them and selects the operation, while index selects the
        // record. The reply's FF74 block and its other tags are unpacked into an
        // MPosQpbocReadFlowResult.
        this.readOfflineFlowListener = listener;
        commandId = readOfflineFlowCommand;
        byte[] command;
        try {
            command = commandFactory.buildOfflineFlowCommand((byte) 0x21, index);
            send(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取目前保存的脱机交易流水总数
     *
     * @param listener
     */
    public synchronized void getOfflineFlowNum(GetOfflineFlowNumListener listener) {
        // No record is addressed, so index 0 is passed. The reply's FF77 bytes are hex-encoded and
        // then parsed as a decimal number before onGetOfflineFlowNum is called.
        this.getOfflineFlowNumListener = listener;
        commandId = getOfflineFlowNumCommand;
        byte[] command;
        try {
            command = commandFactory.buildOfflineFlowCommand((byte) 0x23, 0);
            send(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除指定脱机交易流水
     *
     * @param index    流水索引
     * @param listener
     */
    public synchronized void deleteOfflineFlow(int index, DeleteOfflineFlowListener listener) {
        // Same builder as readOfflineFlow with a different sub-code byte. A 0x9000 reply calls
        // onDeleteOfflineFlow on the stored listener directly.
        this.deleteOfflineFlowListener = listener;
        commandId = deleteOfflineFlowCommand;
        byte[] command;
        try {
            command = commandFactory.buildOfflineFlowCommand((byte) 0x22, index);
            send(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除所有脱机流水
     *
     * @param listener
     */
    public synchronized void deleteAllOfflineFlow(DeleteAllOfflineFlowListener listener) {
        // index 0 is passed because no single record is addressed. A 0x9000 reply calls
        // onDeleteAllOfflineFlow directly on the stored listener.
        this.deleteAllOfflineFlowListener = listener;
        commandId = deleteAllOfflineFlowCommand;
        byte[] command;
        try {
            command = commandFactory.buildOfflineFlowCommand((byte) 0x24, 0);
            send(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载TrackKey
     *
     * @param param
     * @param listener
     */
    public synchronized void loadTrackKey(LoadKeyParameter param, LoadTrackKeyListener listener) {
        // loadTrackKey, loadPinKey, loadMacKey and loadSessionKey take the same LoadKeyParameter
        // and differ only in builder, command constant and listener field. Each 0x9000 reply calls
        // that listener's success method and reads no payload.
        loadTrackKeyListener = listener;
        commandId = loadTrackKeyCommand;
        byte[] command;
        try {
            command = commandFactory.buildLoadTrackKey(param);
            send(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载PinKey
     *
     * @param param
     * @param listener
     */
    public synchronized void loadPinKey(LoadKeyParameter param, LoadPinKeyListener listener) {
        // Uses buildLoadPinKey and loadPinKeyCommand; a 0x9000 reply calls onLoadPinKeySucc.
        loadPinKeyListener = listener;
        commandId = loadPinKeyCommand;
        byte[] command;
        try {
            command = commandFactory.buildLoadPinKey(param);
            send(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载MacKey
     *
     * @param param
     * @param listener
     */
    public synchronized void loadMacKey(LoadKeyParameter param, LoadMacKeyListener listener) {
        // Uses buildLoadMacKey and loadMacKeyCommand; a 0x9000 reply calls onLoadMacKeySucc.
        loadMacKeyListener = listener;
        commandId = loadMacKeyCommand;
        byte[] command;
        try {
            command = commandFactory.buildLoadMacKey(param);
            send(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载SessionKey
     *
     * @param param
     * @param listener
     */
    public synchronized void loadSessionKey(LoadKeyParameter param, LoadSessionKeyListener listener) {
        // Uses buildLoadSessionKey and loadSessionKeyCommand; a 0x9000 reply calls
        // onLoadSessionKeySucc.
        loadSessionKeyListener = listener;
        commandId = loadSessionKeyCommand;
        byte[] command;
        try {
            command = commandFactory.buildLoadSessionKey(param);
            send(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 计算MAC
     *
     * @param in
     * @param listener
     */
    public synchronized void calcMac(MPocCalculateMacDataIn in, CalcMacListener listener) {
        // The MAC comes back in tag FF0E and is passed raw to onCalcMacSucc. A reply with no
        // payload, or without FF0E, is reported to this listener as error 19.
        calcMacListener = listener;
        commandId = calcMacCommand;
        byte[] command;
        try {
            command = commandFactory.buildCalcMac(in);
            send(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 输入pin密码
     *
     * @param in
     * @param listener
     */
    public synchronized void inputPin(MPosInputPinDataIn in, InputPinListener listener) {
        // The transport wait is 90 * 1000, the longest fixed wait in this class. The PIN result is
        // the raw value of tag FF07, and a reply without a payload or without that tag is error
        // 19.
        inputPinListener = listener;
        commandId = inputPinCommand;
        byte[] command;
        try {
            command = commandFactory.buildInputPin(in);
            sendWithTimeout(command, 90 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取2、3磁道加密
     *
     * @param parameter
     * @param listener
     */
    public synchronized void getTrackDataCipher(MPosTrackParameter parameter, GetTrackDataCipherListener listener) {
        // The reply is parsed by handleTrackCipher, which getTrackDataCipherByCard also uses. Both
        // set getTrackDataCipherListener, and handleErrorCode routes errors for either command id
        // to that same listener.
        getTrackDataCipherListener = listener;
        commandId = getTrackCipherCommand;
        byte[] command;
        try {
            command = commandFactory.buildGetTrackDataCipher(parameter);
            send(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取2、3磁道加密(通过磁道信息解析)
     *
     * @param track2  二磁道信息
     * @param track3  三磁道信息
     * @param listener
     */
    public synchronized void getTrackDataCipherByCard(String track2, String track3, GetTrackDataCipherListener listener) {
        // Different command id from getTrackDataCipher, so handleResponse reaches its own branch,
        // but that branch calls the same handleTrackCipher with the same listener field; track2
        // and track3 go to the builder unchanged.
        getTrackDataCipherListener = listener;
        commandId = getTrackCipherByCardCommand;
        byte[] command;
        try {
            command = commandFactory.buildGetTrackDataCipherByCard(track2, track3);
            send(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取2、3磁道明文
     *
     * @param parameter
     * @param listener
     */
    public synchronized void getTrackDataPlain(MPosTrackParameter parameter, GetTrackDataPlainListener listener) {
        // The reply goes to handleTrackPlain, which needs FF0B, FF0C and FF0D together and decodes
        // each as US-ASCII; missing any one of them gives error 19 and no partial result.
        this.getTrackDataPlainListener = listener;
        commandId = getTrackPlainCommand;
        byte[] command;
        try {
            command = commandFactory.buildGetTrackDataPlain(parameter);
            send(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取PAN密文
     *
     * @param parameter
     * @param listener
     */
    public synchronized void getPanCipher(PANParameter parameter, GetPANCipherListener listener) {
        // The reply goes to handlePanCipher, which reads tag FF0F and passes its value to
        // onGetPANCipherSucc as a hex string.
        getPanCipherListener = listener;
        commandId = getPanCipherCommand;
        byte[] command;
        try {
            command = commandFactory.buildGetPanCipher(parameter);
            send(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The reply goes to handlePan, which reads tag FF03 as US-ASCII text; a missing tag is error
     * 19.
     */
    public synchronized void getPan(PANParameter parameter, GetPANListener listener) {
        getPanListener = listener;
        commandId = getPanCommand;
        byte[] command;
        try {
            command = commandFactory.buildGetPan(parameter);
            send(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The success branch looks at the first payload byte: 0xFF reports NO_MASTERKEY with null, and
     * any other value reports HAS_MATERKEY together with that byte. An empty or missing payload is
     * error 19.
     */
    public synchronized void queryKeyInfo(QuerryKeyInfoListener listener) {
        queryKeyInfoListener = listener;
        commandId = queryKeyInfoCommand;
        byte[] command;
        try {
            command = commandFactory.buildQueryKeyInfo();
            send(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The reply payload goes to onAcquireTerminalAuthenDataSucc unparsed, with no TLV decoding and
     * no null check on the data.
     */
    public synchronized void acquireTerminalAuthenData(AcquireTerminalAuthenDataListener listener) {
        acquireTerminalAuthenDataListener = listener;
        commandId = acquireTerminalAuthenCommand;
        byte[] command;
        try {
            command = commandFactory.buildAcquireTerminalAuthenData();
            send(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * data goes to buildDispatchServerAuthenData unchanged. A 0x9000 reply calls
     * onDispatchServerAuthenDataSucc and its payload is not read.
     */
    public synchronized void dispatchServerAuthenData(byte[] data, DispatchServerAuthenDataListener listener) {
        dispatchServerAuthenDataListener = listener;
        commandId = dispatchServerAuthenCommand;
        byte[] command;
        try {
            command = commandFactory.buildDispatchServerAuthenData(data);
            send(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 获取主密钥更新请求信息
    public synchronized void acquireKeyLoadRequestData(AcquireKeyLoadRequestDataListener listener) {
        // As with acquireTerminalAuthenData, the raw reply payload, possibly null, goes to the
        // listener without TLV parsing.
        acquireKeyLoadRequestDataListener = listener;
        commandId = acquireKeyLoadRequestCommand;
        byte[] command;
        try {
            command = commandFactory.buildAcquireKeyLoadRequestData();
            send(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新主密钥
     *
     * @param data 主密钥更新加密数据
     * @param listener
     */
    public synchronized void updateMasterKey(byte[] data, UpdateMasterKeyListener listener) {
        // Shares updateMasterKeyListener with updateMasterKeyRsa. Each has its own command id, and
        // both success branches call onUpdateMasterKeySucc, so the listener cannot tell from the
        // callback which request completed.
        updateMasterKeyListener = listener;
        commandId = updateMasterKeyCommand;
        byte[] command;
        try {
            command = commandFactory.buildUpdateMasterKey(data);
            send(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载主密钥
     *
     * @param masterKeyIndex
     * @param masterKey
     * @param listener
     */
    public synchronized void loadMasterKey(Byte masterKeyIndex, byte[] masterKey,
                                           LoadMasterKeyListener listener) {
        // onLoadMasterKeySucc is called for a 0x9000 reply that carries payload data; the success
        // branch calls the listener only when response.getData() is not null.
        loadMasterKeyListener = listener;
        commandId = loadMasterKeyCommand;
        byte[] command;
        try {
            command = commandFactory.buildLoadMasterKey(masterKeyIndex, masterKey);
            send(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 进入固件更新模式，以进行刷卡器更新
     *
     * @param listener
     */
    public void enterFirmwareUpdateMode(EnterFirmwareUpdateModeListener listener) {
        // Not synchronized, and the frame is a fixed byte array sent directly rather than built by
        // commandFactory, with a 20 * 1000 wait. Its command id is negative, so it cannot equal
        // any of the positive command constants matched in handleResponse.
        enterFirmwareUpdateModeListener = listener;
        commandId = enterFirmwareUpdateCommand;
        byte[] command = new byte[]{
                (byte) 0xF6, 0x00, 0x07,
                'S', 'D', (byte) 0xDD, 'Z', (byte) 0xA5,
                0x00, (byte) 0xFF, (byte) 0xCA,
                0x03};
        sendWithTimeout(command, 20 * 1000);
    }

    /**
     * Delegates to downloadFile and leaves commandId unchanged, so any error reported through
     * handleErrorCode during the download goes to the listener of the last command started.
     */
    public void download(String filePath, DownloadCallback callback) {
        super.downloadFile(filePath, callback);
    }

    /**
     * *****************************************************************
     * RSA
     *
     * *****************************************************************
     */
    /**
     * 生成密钥对
     *
     * @param listener
     */
    public synchronized void createKeyPair(CreateKeyPairListtener listener) {
        // On success handleResponse hex-encodes tag FF78 and passes it to
        // onCreateKeyPairListtener. The parameter notes of updateMasterKeyRsa ask for this
        // returned value as keyKTKCV.
        createKeyPairListener = listener;
        commandId = createKeyPairCommand;
        byte[] command;
        try {
            command = commandFactory.buildCreateKeyPair();
            send(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载非对称密钥
     *
     * @param masterKeyIndex
     * @param keyKTKCV       生成密钥对时返回的ktkcv
     * @param encrypData     下载密钥时的密文
     * @param listener
     */
    public synchronized void updateMasterKeyRsa(Byte masterKeyIndex, String keyKTKCV,
                                                String encrypData, UpdateMasterKeyListener listener) {
        // Shares updateMasterKeyListener with updateMasterKey but sets updateMasterKeyRsaCommand,
        // so success and error are reported through its own branches while reaching the same
        // listener.
        updateMasterKeyListener = listener;
        commandId = updateMasterKeyRsaCommand;
        byte[] command;
        try {
            command = commandFactory.buildUpdateMasterKeyRsa(masterKeyIndex, keyKTKCV, encrypData);
            send(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取加密数据
     *
     * @param index
     * @param data
     * @param listener
     */
    public synchronized void getCipherData(byte index, byte[] data, GetCipherDataListener listener) {
        // index and data go to buildGetCipherData unchanged. A reply carrying FF73 passes that
        // tag's raw value to onGetCipherData; a 0x9000 reply without FF73 leads to no callback.
        getCipherDataListener = listener;
        commandId = getCipherDataCommand;
        byte[] command;
        try {
            command = commandFactory.buildGetCipherData(index, data);
            send(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 等待输入一般信息
     *
     * @param message     提示语
     * @param encryFlag   加密标志
     * @param inputLenMin 最小长度
     * @param inputLenMax 最大长度
     * @param timeout     阻塞时间
     * @param listener
     */
    public synchronized void waitForInputData(String message, byte encryFlag, byte inputLenMin,
                                              byte inputLenMax, int timeout, WaitForInputDataListener listener) {
        // Uses plain send, so timeout reaches only the frame builder. The reply's FF31 is decoded
        // as US-ASCII, and when that tag is absent the listener receives an empty string.
        waitForInputDataListener = listener;
        commandId = waitForInputDataCommand;
        byte[] command;
        try {
            command = commandFactory.buildWaitForInputData(message, encryFlag, inputLenMin, inputLenMax, timeout);
            send(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 装载二维码公钥
     *
     * @param pubkKeyModle 模
     * @param listener
     */
    public synchronized void loadQrCodePublicKey(byte[] pubkKeyModle, LoadQrCodePublicKeyListener listener) {
        // pubkKeyModle goes to buildLoadQrCodePublicKey unchanged. A 0x9000 reply calls
        // onLoadQrCodePublicKeySucc without reading any payload.
        loadQrCodePublicKeyListener = listener;
        commandId = loadQrCodePublicKeyCommand;
        byte[] command;
        try {
            command = commandFactory.buildLoadQrCodePublicKey(pubkKeyModle);
            send(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建二维码图片
     *
     * @param qrCode   需要生成qrcode的明文
     * @param mode     加密模式
     * @param listener
     */
    public synchronized void createQrCodeImage(String qrCode, byte mode, CreateQrCodeImageListener listener) {
        // qrCode and mode go to the builder unchanged. The success callback carries no data, so
        // any image result is not returned through this path.
        createQrCodeImageListener = listener;
        commandId = createQrCodeImageCommand;
        byte[] command;
        try {
            command = commandFactory.buildCreateQrCodeImage(qrCode, mode);
            send(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 生成签名图片
     */
    public synchronized void getSignImage(byte[] signInfo, byte signImageIndex, GetSignImageListener listener) {
        // Uses the constant signImageComandLow. On success the raw value of tag FF35 goes to
        // onGetSignImageSucc.
        getSignImageListener = listener;
        commandId = signImageComandLow;
        byte[] command;
        try {
            command = commandFactory.buildGetSignImage(signInfo, signImageIndex);
            send(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送原始指令给设备
     *
     * @param signData
     * @param timeOut
     * @param listener
     */
    public void sendCommand(byte[] signData, int timeOut, SendCommandListnener listener) {
        // Not synchronized and bypasses commandFactory: signData is sent as given. The id -1 is
        // kept apart from the positive device ids. A reply with a payload is returned hex-encoded,
        // e.g. bytes 0x01 0x23 become "0123"; a reply without one produces no callback.
        commandId = sendCommandRawCommand;
        sendCommandListener = listener;
        super.sendWithTimeout(signData, timeOut);
    }

    // 获取签名数据
    public synchronized void getSignatureData(int timeout, byte[] bottomDesc,
                                              GetSignatureDataListener listener) {
        // The reply goes to parseSignatureData, which reads tag FF35; an empty value comes back as
        // an empty string and anything else as a hex string.
        commandId = getSignatureDataCommand;
        getSignatureDataListener = listener;
        byte[] command;
        try {
            // timeout单位为s
            command = commandFactory.buildGetSignatureData(timeout, bottomDesc);
            sendWithTimeout(command, timeout * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 获取随机因子
    public synchronized void getRandomCode(GetRandomCodeListener listener) {
        // Uses a fixed 6000 wait. Success returns the hex of tag FF40, or an empty string when the
        // tag is absent; a reply with no payload is reported through onError with code 19 and the
        // text given in the success branch.
        commandId = getRandomCodeCommand;
        getRandomCodeListener = listener;
        byte[] command;
        try {
            command = commandFactory.buildGetRandomCode();
            sendWithTimeout(command, 6000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 激活M1卡
    public synchronized void activeM1Card(ActiveM1CardListener listener) {
        // The M1 card commands and powerOffW1Card use a fixed 6000 wait. Success reports tags
        // DF30, DF31 and DF32 as hex strings, each replaced by an empty string when missing, so an
        // empty payload still calls onActiveM1CardSucc.
        commandId = activeM1CardCommand;
        activeM1CardListener = listener;
        byte[] command;
        try {
            command = commandFactory.buildActiveM1Card();
            sendWithTimeout(command, 6000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 验证M1卡密码
    public synchronized void authM1Card(M1CardAuthModel authModel, AuthM1CardListener listener) {
        // authModel goes to buildAuthM1Card unchanged. A 0x9000 reply calls onAuthM1CardSucc; any
        // other status reaches onError through handleErrorCode.
        commandId = authM1CardCommand;
        authM1CardListener = listener;
        byte[] command;
        try {
            command = commandFactory.buildAuthM1Card(authModel);
            sendWithTimeout(command, 6000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 读取M1卡数据
    public synchronized void readM1CardData(int BlockReadIndex, ReadM1CardDataListener listener) {
        // Block data comes back from tag FF38 as hex; a missing tag or an empty payload gives an
        // empty string instead of an error.
        commandId = readM1CardDataCommand;
        readM1CardDataListener = listener;
        byte[] command;
        try {
            command = commandFactory.buildReadM1CardData(BlockReadIndex);
            sendWithTimeout(command, 6000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 写M1卡数据
    public synchronized void writeM1CardData(int blockWriteIndex, byte[] writeData,
                                             WriteM1CardDataListener listener) {
        // blockWriteIndex and writeData go to the builder unchanged. A 0x9000 reply calls
        // onWriteM1CardDataSucc without reading data back.
        commandId = writeM1CardDataCommand;
        writeM1CardDataListener = listener;
        byte[] command;
        try {
            command = commandFactory.buildWriteM1CardData(blockWriteIndex, writeData);
            sendWithTimeout(command, 6000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // M1卡加值
    public synchronized void addDataToM1Card(int addedBlockIndex, byte[] addedData,
                                             AddDataToM1CardListener listener) {
        // addedBlockIndex and addedData go to buildAddDataToM1Card unchanged. A 0x9000 reply calls
        // onAddDataToM1CardSucc and returns no new value.
        commandId = addDataToM1CardCommand;
        addDataToM1CardListener = listener;
        byte[] command;
        try {
            command = commandFactory.buildAddDataToM1Card(addedBlockIndex, addedData);
            sendWithTimeout(command, 6000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // M1卡扣值
    public synchronized void subDataFromM1Card(int subBlockIndex, byte[] subData,
                                               SubDataFromM1CardListener listener) {
        // subBlockIndex and subData go to the builder unchanged. A 0x9000 reply calls
        // onSubDataFromM1CardSucc without a payload.
        commandId = subDataFromM1CardCommand;
        subDataFromM1CardListener = listener;
        byte[] command;
        try {
            command = commandFactory.buildSubDataFromM1Card(subBlockIndex, subData);
            sendWithTimeout(command, 6000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // M1卡块数据复制
    public synchronized void copyDataFromM1Card(int sourceBlockIndex, int targetBlockIndex,
                                                CopyDataFromM1CardListener listener) {
        // Both block indices go to buildCopyDataFromM1Card unchanged. A 0x9000 reply calls
        // onCopyDataFromM1CardSucc.
        commandId = copyDataFromM1CardCommand;
        copyDataFromM1CardListener = listener;
        byte[] command;
        try {
            command = commandFactory.buildCopyDataFromM1Card(sourceBlockIndex, targetBlockIndex);
            sendWithTimeout(command, 6000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // USIM卡下电
    public synchronized void powerOffW1Card(PowerOffW1CardListener listener) {
        // Uses the same fixed 6000 wait as the M1 commands. A 0x9000 reply calls
        // onPowerOffW1CardSucc.
        commandId = powerOffW1CardCommand;
        powerOffW1CardListener = listener;
        byte[] command;
        try {
            command = commandFactory.buildPowerOffW1Card();
            sendWithTimeout(command, 6000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public CommandFactory createCommandFactory() {
        // Supplies the default CommandFactory for the commandFactory field. A subclass that
        // overrides this changes both how request frames are built and how receive parses replies.
        return new CommandFactory();
    }

    /**
     * Dispatches replies that receive has already parsed. A status other than 0x9000 goes straight
     * to handleErrorCode; otherwise the if-else chain on commandId picks the branch, so the branch
     * reached depends on which request method ran last, not on anything carried in the reply.
     */
    public void handleResponse(BasicResponsePacket response) {
        if (debug) {
            Log.e(TAG, "SW1:" + Integer.toHexString(response.getSw1() & 0xff) + " SW2:" + Integer.toHexString(response.getSw2() & 0xff));
        }
        // Each byte is masked with 0xff before combining, so a byte such as (byte) 0x90 is not
        // sign-extended. SW1 0x6A and SW2 0x82 give 0x6A * 0x100 + 0x82 = 0x6A82, and SW1 0x90
        // with SW2 0x00 gives 0x9000, the success value.
        int errorCode = (response.getSw1() & 0xff) * 0x100 + (response.getSw2() & 0xff);
        if (errorCode != 0x9000) {
            handleErrorCode(errorCode);
        } else {
            if (debug) {
                Log.e(TAG, "mCommandId=" + commandId);
            }
            if (commandId == resetDeviceCommand) {
                if (resetDeviceListener != null) {
                    resetDeviceListener.onResetDeviceSucc();
                }
            } else if (commandId == getCapabilityCommand) {
                // parseCapability checks its own listener and reports a missing FF2F tag as error
                // 19.
                parseCapability(response.getData());
            } else if (commandId == getDateTimeCommand) {
                if (dateTimeListener == null)
                    return;
                try {
                    String dateTime = new String(response.getData(), "US-ASCII");
                    dateTimeListener.onGetDateTimeSucc(dateTime);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    dateTimeListener.onError(19, MPosResultCode.getDescription(19));
                }
            } else if (commandId == setDateTimeCommand) {
                if (setDateTimeListener == null)
                    return;
                setDateTimeListener.onSetDateTimeSucc();
            } else if (commandId == getDeviceInfoCommand) {
                if (deviceInfoListener == null)
                    return;
                MPosDeviceInfo deviceInfo = parseDeviceInfo(response.getData());
                // parseDeviceInfo sets manufacturerCode only from a one-byte FF1C value; without
                // one the field stays null and the device is accepted with no comparison.
                if (deviceInfo.manufacturerCode == null) {
                    deviceInfoListener.onGetDeviceInfoSucc(deviceInfo);
                } else {
                    // The Byte from the reply is unboxed and compared with the stored expected
                    // code. With expected 0x03, a reply value 0x03 calls onGetDeviceInfoSucc and a
                    // reply value 0x05 calls onError with code 2.
                    if (deviceInfo.manufacturerCode != null && deviceInfo.manufacturerCode == manufacturerCode) {
                        deviceInfoListener.onGetDeviceInfoSucc(deviceInfo);
                    } else {
                        deviceInfoListener.onError(2, "厂商代码错");
                        return;
                    }
                }
            } else if (commandId == setTerminalInfoCommand) {
                if (terminalInfoListener == null)
                    return;
                terminalInfoListener.onSetTerminalInfoSucc();
            } else if (commandId == testLinkCommand) {
                if (testLinkListener == null)
                    return;
                testLinkListener.onTestCommunicationLinkSucc();
            } else if (commandId == checkICCardCommand) {
                if (checkICCardOnListener == null)
                    return;
                checkICCardOnListener.onCheckICCardOnSucc(true);
            } else if (commandId == waitCardCommand) {
                if (waitingCardListener == null)
                    return;
                // A null payload is reported through handleErrorCode(19), which still reaches
                // waitingCardListener because commandId has not changed since waitCard.
                if (response.getData() != null) {
                    Hashtable<String, BERTLV> tlvHashtable = TlvUtils
                            .parseTLV(response.getData());
                    BERTLV cardTypeTlv = tlvHashtable.get("FF4E");
                    if (cardTypeTlv != null) {
                        // The card type must be exactly one byte; a longer value is rejected even
                        // if its first byte is a known type.
                        if (cardTypeTlv.getLength() != 1) {
                            waitingCardListener.onError(19, MPosResultCode.getDescription(19));
                            return;
                        }
                        byte cardType = cardTypeTlv.getValueBytes()[0];
                        // One byte selects the type: 0x02 reports IC_CARD, 0x01 MAGNETIC_CARD and
                        // 0x04 RF_CARD, so a value such as 0x03 falls to the error branch.
                        if (cardType == 0x02) {
                            waitingCardListener.onWaitingCardSucc(CardType.IC_CARD);
                        } else if (cardType == 0x01) {
                            waitingCardListener.onWaitingCardSucc(CardType.MAGNETIC_CARD);
                        } else if (cardType == 0x04) {
                            waitingCardListener.onWaitingCardSucc(CardType.RF_CARD);
                        } else {
                            waitingCardListener.onError(19, MPosResultCode.getDescription(19));
                            return;
                        }
                    } else {
                        waitingCardListener.onError(19, MPosResultCode.getDescription(19));
                        return;
                    }
                } else {
                    handleErrorCode(19);
                }
            } else if (commandId == waitCardUnplugCommand) {
                if (waitingCardUnplugListener == null)
                    return;
                waitingCardUnplugListener.onWaitingCardUnplugSucc();
            } else if (commandId == powerUpICCardCommand) {
                if (powerUpICCardListener == null)
                    return;
                // The ATR starts as an empty string, so a reply with no payload still reaches
                // onPowerUpICCardSucc with "".
                String atr = "";
                if (response.getData() != null) {
                    Hashtable<String, BERTLV> tlvHashtable = TlvUtils
                            .parseTLV(response.getData());
                    BERTLV atrTlv = tlvHashtable.get("FF4F");
                    if (atrTlv == null) {
                        handleErrorCode(19);
                        return;
                    }
                    atr = ByteUtils.byte2hex(atrTlv.getValueBytes());
                }
                powerUpICCardListener.onPowerUpICCardSucc(atr);
            } else if (commandId == powerDownICCardCommand) {
                if (powerDownICCardListener == null)
                    return;
                powerDownICCardListener.onPowerDownICCardSucc();
            } else if (commandId == sendApduCommand) {
                if (sendApduListener == null)
                    return;
                if (response.getData() == null) {
                    handleErrorCode(19);
                    return;
                }
                Hashtable<String, BERTLV> tlvHashtable = TlvUtils
                        .parseTLV(response.getData());
                BERTLV apduTlv = tlvHashtable.get("FF4D");
                if (apduTlv == null) {
                    handleErrorCode(19);
                    return;
                }
                sendApduListener.onSendAPDUSucc(apduTlv.getValueBytes());
            } else if (commandId == clearScreenBackLightOffCommand) {
                if (clearScreenAndBackLightOffListener == null)
                    return;
                clearScreenAndBackLightOffListener
                        .onClearScreenAndBackLightOffSucc();
            } else if (commandId == setBackLightLevelCommand) {
                if (setBackLightLevelListener == null)
                    return;
                setBackLightLevelListener.onSetBackLightLevelSucc();
            } else if (commandId == backLightOffCommand) {
                if (backLightOffListener == null)
                    return;
                backLightOffListener.onBackLightOffSucc();
            } else if (commandId == backLightOnCommand) {
                if (backLightOnListener == null)
                    return;
                backLightOnListener.onBackLightOnSucc();
            } else if (commandId == clearScreenCommand) {
                if (clearScreenListener == null)
                    return;
                clearScreenListener.onClearScreenSucc();
            } else if (commandId == displayLineCommand) {
                if (displayLinesListener == null)
                    return;
                displayLinesListener.onDisplayLinesSucc();
            } else if (commandId == displayLinesCommand) {
                if (displayLinesListener == null)
                    return;
                displayLinesListener.onDisplayLinesSucc();
            } else if (commandId == beepCommand) {
                if (beepListener == null)
                    return;
                beepListener.onBeepSucc();
            } else if (commandId == getKeyBoardCommand) {
                if (deviceKeyBoardListener == null)
                    return;
                // Exactly one of the three flags ends up set for each reply that has a payload;
                // the MPosKeyBoardData object is created before the null check.
                byte[] bytes = response.getData();
                MPosKeyBoardData keyBoardData = new MPosKeyBoardData();


                if (bytes == null) {
                    handleErrorCode(19);
                    return;
                }
                if (bytes[0] == 0x0D) {// 确认
                    keyBoardData.setInputConfirm(true);
                } else if (bytes[0] == 0x1b) {// 取消
                    keyBoardData.setInputCancle(true);
                } else {
                    keyBoardData.setTimeOut(true);

                }

                deviceKeyBoardListener.onGetDeviceKeyBoardSucc(keyBoardData);
            } else if (commandId == setUserDataCommand) {
                if (setUserDataListener == null)
                    return;
                setUserDataListener.onSetUserDataSucc();
            } else if (commandId == getUserDataCommand) {
                // This branch has no listener check at the top: each listener is tested just
                // before its own call, so the TLV parsing runs even if neither listener is set.
                byte[] bytes = response.getData();
                try {
                    if (bytes == null) {
                        handleErrorCode(19);
                        return;
                    }
                    Hashtable<String, BERTLV> tlvHashtable = TlvUtils
                            .parseTLV(response.getData());
                    BERTLV batchNoTlv = tlvHashtable.get("FF2D");
                    BERTLV tarceNoTlv = tlvHashtable.get("FF02");
                    BERTLV merchantNameTlv = tlvHashtable.get("FF52");
                    BERTLV merchantCodeTlv = tlvHashtable.get("FF51");
                    BERTLV terminalCodeTlv = tlvHashtable.get("FF53");

                    //	计价器数据
                    BERTLV taximeterData = tlvHashtable.get("DF01");

                    String tarceNo = "";
                    String batchNo = "";
                    String merchantName = "";
                    String merchantCode = "";
                    String terminalCode = "";
                    byte[] taximeterDataBytes = null;
                    String userData = "";
                    // userData becomes the batch number followed by the trace number when FF2D is
                    // present, e.g. "000001" and "000123" give "000001000123"; the trace number
                    // alone when only FF02 is present; the batch number alone when only FF2D is
                    // present; and an empty string when neither is.
                    if (tarceNoTlv != null) {
                        tarceNo = new String(tarceNoTlv.getValueBytes(),
                                "US-ASCII");
                        userData = tarceNo;
                    }
                    if (batchNoTlv != null) {
                        batchNo = new String(batchNoTlv.getValueBytes(),
                                "US-ASCII");
                        userData = batchNo + tarceNo;
                    }
                    if (merchantNameTlv != null) {
                        merchantName = new String(
                                merchantNameTlv.getValueBytes(), "US-ASCII");
                    }
                    if (merchantCodeTlv != null) {
                        merchantCode = new String(
                                merchantCodeTlv.getValueBytes(), "US-ASCII");
                    }
                    if (terminalCodeTlv != null) {
                        terminalCode = new String(
                                terminalCodeTlv.getValueBytes(), "US-ASCII");
                    }
                    if (taximeterData != null) {
                        taximeterDataBytes = taximeterData.getValueBytes();
                    }
                    if (taximeterData != null) {
                        taximeterDataBytes = taximeterData.getValueBytes();
                    }
                    // The UserData object carries every parsed field, each an empty string when
                    // its tag was absent, except taximeter data, which stays null without DF01.
                    UserData usrData = new UserData();
                    usrData.setBatchNo(batchNo);
                    usrData.setTraceNo(tarceNo);
                    usrData.setMerchantNo(merchantCode);
                    usrData.setMerchantName(merchantName);
                    usrData.setTaximeterData(taximeterDataBytes);
                    usrData.setTerminalNo(terminalCode);

                    // One reply can fire two callbacks. The taximeter listener, if set, gets the
                    // full UserData object, and the user-data listener, if set, is then called with the
                    // combined string.
                    if (getTaximeterDataListener != null) {
                        getTaximeterDataListener.onGetTaximeterDataSucc(usrData);
                    }

                    if (getUserDataListener != null) {
                        getUserDataListener.onGetUserDataSucc(userData);
                    }
                } catch (Exception e) {
                    handleErrorCode(19);
                }
            } else if (commandId == lightOnCommand) {
                if (lightOnListener == null)
                    return;
                lightOnListener.onLightOnSucc();
            } else if (commandId == lightOffCommand) {
                if (lightOffListener == null)
                    return;
                lightOffListener.onLightOffSucc();
            } else if (commandId == getElectricityCommand) {
                byte[] electricityBytes = response.getData();
                // BAD_BATTERY is the starting value, so a one-byte value outside 0x00 to 0x05 also
                // ends as BAD_BATTERY; e.g. 0x07 reports BAD_BATTERY.
                DeviceElectricity electricity = DeviceElectricity.BAD_BATTERY;
                if (electricityBytes == null) {
                    handleErrorCode(19);
                    return;
                } else {
                    Hashtable<String, BERTLV> tlvHashtable = TlvUtils
                            .parseTLV(response.getData());
                    BERTLV electricityTlv = tlvHashtable.get("FF54");
                    if (electricityTlv == null
                            || electricityTlv.getValueBytes() == null
                            || electricityTlv.getValueBytes().length != 1) {
                        handleErrorCode(19);
                        return;
                    } else {
                        byte electricityData = electricityTlv.getValueBytes()[0];
                        if (electricityData == 0x00) {
                            electricity = DeviceElectricity.BAD_BATTERY;
                        } else if (electricityData == 0x01) {
                            electricity = DeviceElectricity.NEED_CHARGE;
                        } else if (electricityData == 0x02) {
                            electricity = DeviceElectricity.LOW_BATTERY;
                        } else if (electricityData == 0x03) {
                            electricity = DeviceElectricity.NORMAL_BATTERY;
                        } else if (electricityData == 0x04) {
                            electricity = DeviceElectricity.HIGH_BATTERY;
                        } else if (electricityData == 0x05) {
                            electricity = DeviceElectricity.FULL_BATTERY;
                        }
                    }
                }
                // The listener check comes after parsing, so error 19 from a malformed reply still
                // goes through handleErrorCode, which performs its own null check.
                if (deviceElectricityListener == null)
                    return;
                deviceElectricityListener
                        .onGetDeviceElectricitySucc(electricity);
            } else if (commandId == printDataCommand) {
            } else if (commandId == loadX509Command) {
                if (loadX509CrtListener == null)
                    return;
                loadX509CrtListener.onLoadX509CrtSucc();
            } else if (commandId == requestRsaPinCommand) {
                Hashtable<String, BERTLV> tlvHashtable = TlvUtils
                        .parseTLV(response.getData());
                BERTLV rsaPinTlv = tlvHashtable.get("FF48");
                if (requestRsaPinListener == null)
                    return;
                requestRsaPinListener
                        .onRequestRSAPinSucc(rsaPinTlv.getValueBytes());
            } else if (commandId == printStatusCommand) {
            } else if (commandId == printReserveCommand) {
            } else if (commandId == printCommand) {
                if (printListener == null)
                    return;
                printListener.onPrintSucc();
            } else if (commandId == printEndCommand) {
            } else if (commandId == writeReversalCommand) {
                if (writeReversalListener == null)
                    return;
                writeReversalListener.onWriteReversalSucc();
            } else if (commandId == readReversalCommand) {
                parseReadReversal(response.getData());
            } else if (commandId == clearReversalCommand) {
                if (clearReversalListener == null)
                    return;
                clearReversalListener.onClearReversalSucc();
            } else if (commandId == addAidCommand) {
                if (addAidListener == null)
                    return;
                addAidListener.onAddAidSucc();
            } else if (commandId == clearAidsCommand) {
                if (clearAidsListener == null)
                    return;
                clearAidsListener.onClearAidsSucc();
            } else if (commandId == deleteAidCommand) {
                if (deleteAidListener == null)
                    return;
                deleteAidListener.onDeleteAidSucc();
            } else if (commandId == addPubKeyCommand) {
                if (addPubKeyListener != null) {
                    addPubKeyListener.onAddPubKeySucc();
                } else if (addPubKeyCipherListener != null) {
                    Hashtable<String, BERTLV> tlvHashtable = TlvUtils
                            .parseTLV(response.getData());
                    BERTLV encryVerStatus = tlvHashtable.get("FF36");
                    // A missing FF36 tag yields null for the cipher listener rather than an error.
                    addPubKeyCipherListener.onAddPubKeyCipherSucc(encryVerStatus == null ? null : encryVerStatus.getValueBytes());
                }
            } else if (commandId == deletePubKeyCommand) {
                if (deletePubKeyListener == null)
                    return;
                deletePubKeyListener.onDeletePubKeySucc();
            } else if (commandId == clearPubKeysCommand) {
                if (clearPubKeysListener == null)
                    return;
                clearPubKeysListener.onClearPubKeysSucc();
            } else if (commandId == setTlvCommand) {
                if (setTlvListener == null)
                    return;
                setTlvListener.onSetTLVSucc();
            } else if (commandId == configDolCommand) {
                if (configDolListener == null)
                    return;
                configDolListener.onConfigDolSucc();
            } else if (commandId == getDolDataCommand) {
                if (getDolDataListener == null)
                    return;
                getDolDataListener.onGetDolDataSucc(response.getData());
            } else if (commandId == deleteOfflineFlowCommand) {
                deleteOfflineFlowListener.onDeleteOfflineFlow();
            } else if (commandId == deleteAllOfflineFlowCommand) {
                deleteAllOfflineFlowListener.onDeleteAllOfflineFlow();
            } else if (commandId == getOfflineFlowNumCommand) {
                if (response.getData() == null) {
                    handleErrorCode(19);
                } else {
                    Hashtable<String, BERTLV> tlvHashtable = TlvUtils
                            .parseTLV(response.getData());
                    // Either a null table or a missing FF77 tag is treated as error 19.
                    if (tlvHashtable == null
                            || tlvHashtable.get("FF77") == null) {
                        handleErrorCode(19);
                    } else {
                        // FF77 is turned into hex digits and then parsed as decimal: bytes 0x00
                        // 0x12 become "0012" and then 12.
                        String flowNum = ByteUtils.byte2hex(tlvHashtable.get(
                                "FF77").getValueBytes());
                        getOfflineFlowNumListener.onGetOfflineFlowNum(Integer
                                .parseInt(flowNum));
                    }
                }
            } else if (commandId == qpbocStartCommand) {
                if (qpbocStartListener == null)
                    return;
                if (response.getData() == null) {
                    handleErrorCode(19);
                } else {
                    Hashtable<String, BERTLV> tlvHashtable = TlvUtils
                            .parseTLV(response.getData());
                    BERTLV termBehaviorTlv = tlvHashtable.get("FF71");
                    // FF71 must be exactly one byte; a two-byte value is error 19 even when its
                    // first byte is one of the known values.
                    if (termBehaviorTlv == null
                            || termBehaviorTlv.getValueBytes() == null
                            || termBehaviorTlv.getValueBytes().length != 1) {
                        handleErrorCode(19);
                    } else {
                        if (termBehaviorTlv.getValueBytes()[0] == 0x00) {
                            qpbocStartListener.onQpbocStartSucc(QpbocStartTrade.OFFLINE_APPROVE);
                        } else if (termBehaviorTlv.getValueBytes()[0] == 0x01) {
                            qpbocStartListener.onQpbocStartSucc(QpbocStartTrade.OFFLINE_REFUSE);
                        } else if (termBehaviorTlv.getValueBytes()[0] == 0x02) {
                            qpbocStartListener.onQpbocStartSucc(QpbocStartTrade.TURN_ONLINE);
                        } else if (termBehaviorTlv.getValueBytes()[0] == (byte) 0xFD) {
                            qpbocStartListener.onQpbocStartSucc(QpbocStartTrade.TURN_PAYOFF);
                        } else if (termBehaviorTlv.getValueBytes()[0] == (byte) 0xFF) {
                            qpbocStartListener.onQpbocStartSucc(QpbocStartTrade.FAILURE);
                        } else if (termBehaviorTlv.getValueBytes()[0] == (byte) 0xff) {
                            handleErrorCode(21);
                        } else {
                            handleErrorCode(19);
                        }
                    }
                }
            } else if (commandId == readOfflineFlowCommand) {
                if (response.getData() == null) {
                    handleErrorCode(19);
                } else {
                    Hashtable<String, BERTLV> tlvHashtable = TlvUtils
                            .parseTLV(response.getData());
                    if (tlvHashtable != null) {
                        BERTLV flowTlv = tlvHashtable.get("FF74");
                        BERTLV panTlv = tlvHashtable.get("FF03");
                        BERTLV cardExpDateTlv = tlvHashtable.get("5F24");
                        BERTLV amountTlv = tlvHashtable.get("9F02");
                        BERTLV cardSeqTlv = tlvHashtable.get("5F34");
                        BERTLV userTlv = tlvHashtable.get("DF03");
                        MPosQpbocReadFlowResult tradeResult = new MPosQpbocReadFlowResult();
                        // FF74 holds a nested TLV block. The raw block is kept through
                        // setFlowData, and the block is parsed again to extract date (9A), time
                        // (9F21) and currency (5F2A) as hex strings.
                        if (flowTlv != null && flowTlv.getValueBytes() != null) {

                            Hashtable<String, BERTLV> tlvHashtable2 = TlvUtils
                                    .parseTLV(response.getData());
                            tradeResult.setFlowData(flowTlv.getValueBytes());
                            Hashtable<String, BERTLV> tlvFlow = TlvUtils
                                    .parseTLV(tlvHashtable2.get("FF74")
                                            .getValueBytes());
                            //     日期
                            String postDate = "";
                            // Each nested field defaults to an empty string when its tag is absent
                            // or has no value bytes.
                            if (tlvFlow.containsKey("9A") && tlvFlow.get("9A") != null && tlvFlow.get("9A").getValueBytes() != null) {
                                postDate = ByteUtils.byte2hex(tlvFlow.get("9A").getValueBytes());
                            }
                            //时间

                            String postTime = "";
                            if (tlvFlow.containsKey("9F21") && tlvFlow.get("9F21") != null && tlvFlow.get("9F21").getValueBytes() != null) {
                                postTime = ByteUtils.byte2hex(tlvFlow.get("9F21").getValueBytes());
                            }
                            String cardSec = "";
                            //卡的有效期
                            if (tlvFlow.containsKey("5F24") && tlvFlow.get("5F24") != null && tlvFlow.get("5F24").getValueBytes() != null) {
                                cardSec = ByteUtils.byte2hex(tlvFlow.get("5F24").getValueBytes());
                            }
                            //交易币种
                            String moneyCode = "";
                            if (tlvFlow.containsKey("5F2A") && tlvFlow.get("5F2A") != null && tlvFlow.get("5F2A").getValueBytes() != null) {
                                moneyCode = ByteUtils.byte2hex(tlvFlow.get("5F2A").getValueBytes());
                            }
                            tradeResult.setPostDate(postDate);
                            tradeResult.setPostTime(postTime);
                            tradeResult.setMoneyCode(moneyCode);

                        }

                        // The PAN uses new String without a charset, so the platform's default
                        // charset decodes it, unlike the US-ASCII decoding used for the PAN in
                        // other branches.
                        if (panTlv != null && panTlv.getValueBytes() != null) {
                            String pan = new String(panTlv.getValueBytes());
                            tradeResult.setPan(pan);
                        }

                        // The amount is hex-encoded as is; bytes 00 00 00 00 10 00 give
                        // "000000001000".
                        if (amountTlv != null && amountTlv.getValueBytes() != null) {
                            String amount = ByteUtils.byte2hex(amountTlv.getValueBytes());
                            tradeResult.setAmount(amount);
                        }

                        // The card expiry reported here comes from the top-level 5F24 tag,
                        // hex-encoded.
                        if (cardExpDateTlv != null
                                && cardExpDateTlv.getValueBytes() != null) {
                            String cardExpDate = ByteUtils.byte2hex(cardExpDateTlv
                                    .getValueBytes());
                            tradeResult.setCardExpireDate(cardExpDate);
                        }

                        if (cardSeqTlv != null
                                && cardSeqTlv.getValueBytes() != null) {
                            // The PAN serial is also decoded with the platform's default charset.
                            String cardSeq = new String(cardSeqTlv.getValueBytes());
                            tradeResult.setPanSerial(cardSeq);
                        }

                        if (userTlv != null
                                && userTlv.getValueBytes() != null) {
                            // DF03 is passed on as raw bytes without decoding.
                            tradeResult.setUserData(userTlv.getValueBytes());
                        }

                        readOfflineFlowListener
                                .onReadOfflineFlowSucc(tradeResult);
                    } else {
                        handleErrorCode(19);
                    }
                }
            } else if (commandId == startEmvTradeCommand) {
                if (startEmvTradeListener == null)
                    return;
                MPosSelectApplicationResult selectApplicationResult = new MPosSelectApplicationResult();
                if (response.getData() == null) {
                    handleErrorCode(19);
                } else {
                    Hashtable<String, BERTLV> tlvHashtable = TlvUtils
                            .parseTLV(response.getData());
                    BERTLV termBehaviorTlv = tlvHashtable.get("FF71");
                    if (termBehaviorTlv == null
                            || termBehaviorTlv.getValueBytes() == null
                            || termBehaviorTlv.getValueBytes().length != 1) {
                        handleErrorCode(19);
                    } else {
                        if (termBehaviorTlv.getValueBytes()[0] == (byte) 0xa0) {
                            // A key count of 1 means FF71 is the only tag in the reply, giving
                            // SELECT_COMPLETE; a reply with FF71 and one other tag has a count of
                            // 2 and gives SELECT_MANUAL. setAids(null) runs in both cases, so no
                            // candidate list is passed on.
                            if (tlvHashtable.keySet().size() == 1) {
                                selectApplicationResult
                                        .setResult(MPosSelectApplicationResult.SelectApplication.SELECT_COMPLETE);
                                selectApplicationResult.setAids(null);
                            } else {
                                selectApplicationResult
                                        .setResult(MPosSelectApplicationResult.SelectApplication.SELECT_MANUAL);
                                selectApplicationResult.setAids(null);
                            }
                            startEmvTradeListener
                                    .onStartEmvTradeSucc(selectApplicationResult);
                        } else if (termBehaviorTlv.getValueBytes()[0] == (byte) 0xfe) {
                            selectApplicationResult
                                    .setResult(MPosSelectApplicationResult.SelectApplication.IC_CARD_FALLBACK);
                            selectApplicationResult.setAids(null);
                            startEmvTradeListener
                                    .onStartEmvTradeSucc(selectApplicationResult);
                        } else if (termBehaviorTlv.getValueBytes()[0] == (byte) 0xff) {
                            handleErrorCode(21);
                        } else {
                            handleErrorCode(19);
                        }
                    }
                }
            } else if (commandId == finalSelectCommand) {
                if (finalSelectListener == null)
                    return;
                // Decoded the same way as the startEmvTrade branch, including the tag-count test
                // for 0xa0, but reported through finalSelectListener.
                MPosSelectApplicationResult selectApplicationResult = new MPosSelectApplicationResult();
                if (response.getData() == null) {
                    handleErrorCode(19);
                } else {
                    Hashtable<String, BERTLV> tlvHashtable = TlvUtils
                            .parseTLV(response.getData());
                    BERTLV termBehaviorTlv = tlvHashtable.get("FF71");
                    if (termBehaviorTlv == null
                            || termBehaviorTlv.getValueBytes() == null
                            || termBehaviorTlv.getValueBytes().length != 1) {
                        handleErrorCode(19);
                    } else {
                        if (termBehaviorTlv.getValueBytes()[0] == (byte) 0xa0) {
                            if (tlvHashtable.keySet().size() == 1) {
                                selectApplicationResult
                                        .setResult(MPosSelectApplicationResult.SelectApplication.SELECT_COMPLETE);
                                selectApplicationResult.setAids(null);
                            } else {
                                selectApplicationResult
                                        .setResult(MPosSelectApplicationResult.SelectApplication.SELECT_MANUAL);
                                selectApplicationResult.setAids(null);
                            }
                            finalSelectListener
                                    .onFinalSelectSucc(selectApplicationResult);
                        } else if (termBehaviorTlv.getValueBytes()[0] == (byte) 0xfe) {
                            selectApplicationResult
                                    .setResult(MPosSelectApplicationResult.SelectApplication.IC_CARD_FALLBACK);
                            selectApplicationResult.setAids(null);
                            finalSelectListener
                                    .onFinalSelectSucc(selectApplicationResult);
                        } else if (termBehaviorTlv.getValueBytes()[0] == (byte) 0xff) {
                            handleErrorCode(21);
                        } else {
                            handleErrorCode(19);
                        }
                    }
                }
            } else if (commandId == emvProcessCommand) {
                if (emvProcessListener == null)
                    return;
                MPosEMVProcessResult processResult = new MPosEMVProcessResult();
                if (response.getData() == null) {
                    handleErrorCode(19);
                } else {
                    Hashtable<String, BERTLV> tlvHashtable = TlvUtils
                            .parseTLV(response.getData());
                    BERTLV termBehaviorTlv = tlvHashtable.get("FF71");
                    if (termBehaviorTlv == null
                            || termBehaviorTlv.getValueBytes() == null
                            || termBehaviorTlv.getValueBytes().length != 1) {
                        handleErrorCode(19);
                    } else {
                        if (termBehaviorTlv.getValueBytes()[0] == (byte) 0xa0) {
                            if (response.getData() != null) {
                                MPosEMVProcessResult.CardHolderAuthentication authentication;
                                BERTLV authMethodTlv = tlvHashtable.get("FF6C");
                                // The verification method must be one byte; 1, 2 and 5 map to
                                // online PIN, offline PIN and credential checks, and any other
                                // value ends the branch with error 19 before any card data is
                                // read.
                                if (authMethodTlv == null
                                        || authMethodTlv.getValueBytes() == null
                                        || authMethodTlv.getValueBytes().length != 1) {
                                    handleErrorCode(19);
                                    authentication = null;
                                    return;
                                } else {
                                    if (authMethodTlv.getValueBytes()[0] == 1) {
                                        authentication = MPosEMVProcessResult.CardHolderAuthentication.ONLINE_PIN_AUTH;
                                    } else if (authMethodTlv.getValueBytes()[0] == 2) {
                                        authentication = MPosEMVProcessResult.CardHolderAuthentication.OFFLINE_PIN_AUTH;
                                    } else if (authMethodTlv.getValueBytes()[0] == 5) {
                                        authentication = MPosEMVProcessResult.CardHolderAuthentication.CREDENTIAL_AUTH;
                                    } else {
                                        handleErrorCode(19);
                                        authentication = null;
                                        return;
                                    }
                                }
                                String pan = null;
                                String track2 = null;
                                String cardHolderName = null;
                                String expireData = null;
                                String panSerial = null;


                                BERTLV panTlv = tlvHashtable.get("FF03");
                                BERTLV track2Tlv = tlvHashtable.get("57");
                                if (track2Tlv != null && track2Tlv.getValueBytes() != null) {
                                    try {
                                        // Track 2 is passed on as a hex string of the raw tag
                                        // bytes.
                                        track2 = ByteUtils.byte2hex(track2Tlv.getValueBytes());
                                        processResult.setTrack2(track2);
                                    } catch (Exception e) {
                                        handleErrorCode(19);
                                    }
                                }


                                BERTLV holderTlv = tlvHashtable.get("5F20");
                                if (holderTlv != null && holderTlv.getValueBytes() != null) {
                                    try {
                                        // The cardholder name is decoded as GBK text, whatever
                                        // charset setCharset chose.
                                        cardHolderName = new String(holderTlv.getValueBytes(), "gbk");
                                        processResult.setCardHolderName(cardHolderName);
                                    } catch (Exception e) {
                                        handleErrorCode(19);
                                    }
                                }


                                BERTLV expireTlv = tlvHashtable.get("5F24");
                                if (expireTlv != null && expireTlv.getValueBytes() != null) {
                                    try {
                                        expireData = new String(expireTlv.getValueBytes(), "gbk");
                                        // Only the first four characters of the decoded expiry are
                                        // kept; e.g. text "251231" becomes "2512".
                                        processResult.setExpireData(expireData.substring(0, 4));
                                    } catch (Exception e) {
                                        handleErrorCode(19);
                                    }
                                }

                                BERTLV panTlvSerial = tlvHashtable.get("5F34");
                                if (panTlvSerial != null && panTlvSerial.getValueBytes() != null) {
                                    try {
                                        panSerial = new String(panTlvSerial.getValueBytes(), "gbk");
                                        processResult.setPanSerial(panSerial);
                                    } catch (Exception e) {
                                        handleErrorCode(19);
                                    }
                                }

                                // The FF03 PAN is required: without it the branch stops with error
                                // 19 even though the optional fields were parsed.
                                if (panTlv == null) {
                                    handleErrorCode(19);
                                    return;
                                }
                                try {
                                    pan = new String(panTlv.getValueBytes(), "US-ASCII");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                    handleErrorCode(19);
                                }


                                processResult.setAuthentication(authentication);
                                processResult.setPan(pan);
                                emvProcessListener.onEMVProcessSucc(processResult);
                            } else {
                                handleErrorCode(19);
                            }
                        } else if (termBehaviorTlv.getValueBytes()[0] == (byte) 0xfe) {
                            // A 0xfe behaviour byte reports IC_FALL_BACK through the success
                            // callback, with no other field of the result set.
                            processResult
                                    .setAuthentication(MPosEMVProcessResult.CardHolderAuthentication.IC_FALL_BACK);
                            emvProcessListener.onEMVProcessSucc(processResult);
                        } else if (termBehaviorTlv.getValueBytes()[0] == (byte) 0xff) {
                            handleErrorCode(21);
                        } else {
                            handleErrorCode(19);
                        }
                    }
                }
            } else if (commandId == emvContinueTradeCommand) {
                if (emvContinueTradeListener == null)
                    return;
                MPosEMVContinueTradeResult emvContinueTradeResult = new MPosEMVContinueTradeResult();
                if (response.getData() == null) {
                    handleErrorCode(19);
                } else {
                    Hashtable<String, BERTLV> tlvHashtable = TlvUtils
                            .parseTLV(response.getData());
                    BERTLV termBehaviorTlv = tlvHashtable.get("FF71");
                    if (termBehaviorTlv == null
                            || termBehaviorTlv.getValueBytes() == null
                            || termBehaviorTlv.getValueBytes().length != 1) {
                        handleErrorCode(19);
                    } else {
                        if (termBehaviorTlv.getValueBytes()[0] == 0x00) {
                            MPosEMVContinueTradeResult.EMVContinueTradeOption continueTradeOption = MPosEMVContinueTradeResult.EMVContinueTradeOption.APPROVE;
                            BERTLV responDolTlv = tlvHashtable.get("FF56");
                            if (responDolTlv == null
                                    || responDolTlv.getValueBytes() == null) {
                                handleErrorCode(19);
                            } else {
                                emvContinueTradeResult
                                        .setOption(continueTradeOption);
                                emvContinueTradeResult.setDol(responDolTlv
                                        .getValueBytes());
                                emvContinueTradeListener
                                        .onEMVContinueTradeSucc(emvContinueTradeResult);
                            }
                        } else if (termBehaviorTlv.getValueBytes()[0] == 0x01) {
                            emvContinueTradeResult
                                    .setOption(MPosEMVContinueTradeResult.EMVContinueTradeOption.DENIAL);
                            emvContinueTradeListener
                                    .onEMVContinueTradeSucc(emvContinueTradeResult);
                        } else if (termBehaviorTlv.getValueBytes()[0] == 0x02) {
                            MPosEMVContinueTradeResult.EMVContinueTradeOption continueTradeOption = MPosEMVContinueTradeResult.EMVContinueTradeOption.ONLINE_REQUEST;
                            BERTLV responDolTlv = tlvHashtable.get("FF56");
                            if (responDolTlv == null
                                    || responDolTlv.getValueBytes() == null) {
                                handleErrorCode(19);
                            } else {
                                emvContinueTradeResult
                                        .setOption(continueTradeOption);
                                emvContinueTradeResult.setDol(responDolTlv
                                        .getValueBytes());
                                emvContinueTradeListener
                                        .onEMVContinueTradeSucc(emvContinueTradeResult);
                            }
                        } else if (termBehaviorTlv.getValueBytes()[0] == (byte) 0xa0) {
                            // 0xa0, accepted by the selection and processing branches, is treated
                            // as error 19 here.
                            handleErrorCode(19);
                        } else if (termBehaviorTlv.getValueBytes()[0] == (byte) 0xff) {
                            handleErrorCode(21);
                        } else {
                            handleErrorCode(19);
                        }
                    }
                }
            } else if (commandId == emvCompleteCommand) {
                if (emvCompleteListener == null)
                    return;
                MPosEMVCompleteResult emvCompleteResult = new MPosEMVCompleteResult();
                if (response.getData() == null) {
                    handleErrorCode(19);
                } else {
                    Hashtable<String, BERTLV> tlvHashtable = TlvUtils
                            .parseTLV(response.getData());
                    BERTLV termBehaviorTlv = tlvHashtable.get("FF71");
                    if (termBehaviorTlv == null
                            || termBehaviorTlv.getValueBytes() == null
                            || termBehaviorTlv.getValueBytes().length != 1) {
                        handleErrorCode(19);
                    } else {
                        if (termBehaviorTlv.getValueBytes()[0] == 0x00) {
                            MPosEMVCompleteResult.AC ac = MPosEMVCompleteResult.AC.AC_APPROVE;
                            BERTLV responDolTlv = tlvHashtable.get("FF56");
                            if (responDolTlv == null
                                    || responDolTlv.getValueBytes() == null) {
                                handleErrorCode(19);
                            } else {
                                emvCompleteResult.setAc(ac);
                                emvCompleteResult.setResponDOL(responDolTlv
                                        .getValueBytes());
                                emvCompleteListener
                                        .onEMVCompleteSucc(emvCompleteResult);
                            }
                        } else if (termBehaviorTlv.getValueBytes()[0] == 0x01) {
                            MPosEMVCompleteResult.AC ac = MPosEMVCompleteResult.AC.AC_DENIAL;
                            BERTLV responDolTlv = tlvHashtable.get("FF56");
                            if (responDolTlv == null
                                    || responDolTlv.getValueBytes() == null) {
                                handleErrorCode(19);
                            } else {
                                emvCompleteResult.setAc(ac);
                                emvCompleteResult.setResponDOL(responDolTlv
                                        .getValueBytes());
                                emvCompleteListener
                                        .onEMVCompleteSucc(emvCompleteResult);
                            }
                        } else {
                            // Any byte other than 0x00 and 0x01, including 0xff, reports
                            // IC_TRADE_FAILED through the success callback.
                            emvCompleteResult.setAc(MPosEMVCompleteResult.AC.IC_TRADE_FAILED);
                            emvCompleteListener
                                    .onEMVCompleteSucc(emvCompleteResult);
                        }
                    }
                }
            } else if (commandId == emvStopCommand) {
                if (emvStopListener == null)
                    return;
                emvStopListener.onEMVStopSucc();
            } else if (commandId == loadTrackKeyCommand) {
                if (loadTrackKeyListener == null)
                    return;
                loadTrackKeyListener.onLoadTrackKeySucc();

            } else if (commandId == loadPinKeyCommand) {
                if (loadPinKeyListener == null)
                    return;
                loadPinKeyListener.onLoadPinKeySucc();

            } else if (commandId == loadMacKeyCommand) {
                if (loadMacKeyListener == null)
                    return;
                loadMacKeyListener.onLoadMacKeySucc();

            } else if (commandId == loadSessionKeyCommand) {
                if (loadSessionKeyListener == null)
                    return;
                loadSessionKeyListener.onLoadSessionKeySucc();

            } else if (commandId == calcMacCommand) {
                if (calcMacListener == null)
                    return;
                if (response.getData() != null) {
                    Hashtable<String, BERTLV> tlvHashtable = TlvUtils
                            .parseTLV(response.getData());
                    BERTLV macRes = tlvHashtable.get("FF0E".toUpperCase());
                    if (macRes != null) {
                        calcMacListener.onCalcMacSucc(macRes.getValueBytes());
                    } else {
                        handleErrorCode(19);
                    }
                } else {
                    handleErrorCode(19);
                }
            } else if (commandId == inputPinCommand) {
                if (inputPinListener == null)
                    return;
                if (response.getData() != null) {
                    Hashtable<String, BERTLV> tlvHashtable = TlvUtils
                            .parseTLV(response.getData());
                    BERTLV pinRes = tlvHashtable.get("FF07".toUpperCase());

                    if (pinRes != null) {
                        inputPinListener.onInputPinSucc(pinRes.getValueBytes());
                    } else {
                        handleErrorCode(19);
                    }
                } else {
                    handleErrorCode(19);
                }
            } else if (commandId == getTrackCipherCommand) {
                // Both cipher commands share handleTrackCipher, which uses the listener field that
                // either request method sets.
                handleTrackCipher(response.getData());
            } else if (commandId == getTrackCipherByCardCommand) {
                handleTrackCipher(response.getData());
            } else if (commandId == getTrackPlainCommand) {
                handleTrackPlain(response.getData());
            } else if (commandId == getPanCipherCommand) {
                handlePanCipher(response.getData());
            } else if (commandId == getPanCommand) {
                handlePan(response.getData());
            } else if (commandId == getTrackPlainCommand) {
                handleTrackPlain(response.getData());
            } else if (commandId == queryKeyInfoCommand) {
                if (queryKeyInfoListener == null)
                    return;
                if (response.getData() != null && response.getData().length > 0) {
                    // The first payload byte is compared with 0xFF as a byte; any other value,
                    // zero included, reports that a master key exists.
                    if ((byte) 0xFF != response.getData()[0]) {
                        queryKeyInfoListener.onQuerryKeyInfoSucc(
                                QuerryMasterKeyResult.HAS_MATERKEY,
                                response.getData()[0]);
                    } else {
                        queryKeyInfoListener.onQuerryKeyInfoSucc(
                                QuerryMasterKeyResult.NO_MASTERKEY, null);
                    }
                } else {
                    handleErrorCode(19);
                }
            } else if (commandId == acquireTerminalAuthenCommand) {
                // The reply bytes, possibly null, go to the listener without parsing.
                if (acquireTerminalAuthenDataListener != null)
                    acquireTerminalAuthenDataListener
                            .onAcquireTerminalAuthenDataSucc(response.getData());
            } else if (commandId == dispatchServerAuthenCommand) {
                if (dispatchServerAuthenDataListener != null)
                    dispatchServerAuthenDataListener
                            .onDispatchServerAuthenDataSucc();
            } else if (commandId == acquireKeyLoadRequestCommand) {
                if (acquireKeyLoadRequestDataListener != null)
                    acquireKeyLoadRequestDataListener
                            .onAcquireKeyLoadRequestDataSucc(response.getData());
            } else if (commandId == updateMasterKeyCommand) {
                if (updateMasterKeyListener != null)
                    updateMasterKeyListener.onUpdateMasterKeySucc();
            } else if (commandId == updateMasterKeyRsaCommand) {
                // updateMasterKeyRsa reuses updateMasterKeyListener, so both key-update paths
                // report success the same way.
                if (updateMasterKeyListener != null)
                    updateMasterKeyListener.onUpdateMasterKeySucc();
            } else if (commandId == loadMasterKeyCommand) {
                if (loadMasterKeyListener != null && response.getData() != null) {
                    TlvUtils.parseTLV(response.getData());
                    loadMasterKeyListener.onLoadMasterKeySucc();
                }
            } else if (commandId == enterFirmwareUpdateCommand) {
                if (enterFirmwareUpdateModeListener != null)
                    enterFirmwareUpdateModeListener
                            .onEnterFirmwareUpdateModeSucc();
            } else if (commandId == createKeyPairCommand) {
                if (response.getData() != null) {
                    Hashtable<String, BERTLV> tlvHashtable = TlvUtils.parseTLV(response.getData());
                    BERTLV ktkcv = tlvHashtable.get("FF78");
                    createKeyPairListener.onCreateKeyPairListtener(ByteUtils.byte2hex(ktkcv.getValueBytes()));
                }
            } else if (commandId == getCipherDataCommand) {
                if (response.getData() != null) {
                    Hashtable<String, BERTLV> tlvHashtable = TlvUtils.parseTLV(response.getData());
                    BERTLV encryptData = tlvHashtable.get("FF73");
                    if (encryptData != null) {
                        getCipherDataListener.onGetCipherData(encryptData.getValueBytes());
                    }
                }
            } else if (commandId == waitForInputDataCommand) {
                if (response.getData() != null) {
                    Hashtable<String, BERTLV> tlvHashtable = TlvUtils.parseTLV(response.getData());
                    BERTLV data = tlvHashtable.get("FF31");
                    String inputdata = "";
                    if (data != null) {
                        try {
                            inputdata = new String(data.getValueBytes(), "US-ASCII");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    waitForInputDataListener.onWaitForInputDataSucc(inputdata);
                }
            } else if (commandId == loadQrCodePublicKeyCommand) {
                if (loadQrCodePublicKeyListener != null)
                    loadQrCodePublicKeyListener.onLoadQrCodePublicKeySucc();
            } else if (commandId == createQrCodeImageCommand) {
                if (createQrCodeImageListener != null)
                    createQrCodeImageListener.onCreateQrCodeImageSucc();
            } else if (commandId == signImageComandLow) {
                if (response.getData() != null) {
                    Hashtable<String, BERTLV> tlvHashtable = TlvUtils.parseTLV(response.getData());
                    BERTLV sign = tlvHashtable.get("FF35");
                    getSignImageListener.onGetSignImageSucc(sign.getValueBytes());
                }
            } else if (commandId == sendCommandRawCommand) {
                // Raw replies with no payload produce no callback; otherwise the whole payload is
                // hex-encoded.
                if (response.getData() != null)
                    sendCommandListener.onSendCommandSucc(ByteUtils.byte2hex(response.getData()));
            } else if (commandId == getSignatureDataCommand) {
                // parseSignatureData calls getSignatureDataListener directly.
                parseSignatureData(response.getData());
            } else if (commandId == getRandomCodeCommand) {//获取随机因子
                if (getRandomCodeListener != null) {
                    if (response.getData() != null) {
                        Hashtable<String, BERTLV> tlvHashtable = TlvUtils.parseTLV(response.getData());
                        String randomCode = "";
                        // An empty string is passed when the tag table is null or has no FF40 key.
                        if (tlvHashtable != null && tlvHashtable.containsKey("FF40")) {
                            randomCode = ByteUtils.byte2hex(tlvHashtable.get("FF40").getValueBytes());
                        }
                        getRandomCodeListener.onGetRandomCodeSucc(randomCode);
                    } else {
                        getRandomCodeListener.onError(19, "tlv解析错误");
                    }
                }
            } else if (commandId == activeM1CardCommand) {//激活M1卡
                if (activeM1CardListener != null) {
                    String cardATR = "";
                    String cardATS = "";
                    String cardUID = "";
                    if (response.getData() != null) {
                        Hashtable<String, BERTLV> tlvHashtable = TlvUtils.parseTLV(response.getData());
                        // Each of DF30, DF31 and DF32 is read on its own, so any subset may be
                        // present.
                        if (tlvHashtable != null && tlvHashtable.containsKey("DF30")) {
                            cardATR = ByteUtils.byte2hex(tlvHashtable.get("DF30").getValueBytes());
                        }
                        if (tlvHashtable != null && tlvHashtable.containsKey("DF31")) {
                            cardATS = ByteUtils.byte2hex(tlvHashtable.get("DF31").getValueBytes());
                        }
                        if (tlvHashtable != null && tlvHashtable.containsKey("DF32")) {
                            cardUID = ByteUtils.byte2hex(tlvHashtable.get("DF32").getValueBytes());
                        }
                    }
                    activeM1CardListener.onActiveM1CardSucc(cardATR, cardATS, cardUID);
                }
            } else if (commandId == authM1CardCommand) {//验证M1卡密码
                if (authM1CardListener != null) {
                    authM1CardListener.onAuthM1CardSucc();
                }
            } else if (commandId == readM1CardDataCommand) {//从M1卡读取指定数据块
                if (readM1CardDataListener != null) {
                    String blockData = "";
                    if (response.getData() != null) {
                        Hashtable<String, BERTLV> tlvHashtable = TlvUtils.parseTLV(response.getData());
                        if (tlvHashtable != null && tlvHashtable.containsKey("FF38")) {
                            blockData = ByteUtils.byte2hex(tlvHashtable.get("FF38").getValueBytes());
                        }
                    }
                    readM1CardDataListener.onReadM1CardDataSucc(blockData);
                }
            } else if (commandId == writeM1CardDataCommand) {//向M1卡写入指定数据块
                if (writeM1CardDataListener != null) {
                    writeM1CardDataListener.onWriteM1CardDataSucc();
                }
            } else if (commandId == addDataToM1CardCommand) {//M1卡加值
                if (addDataToM1CardListener != null) {
                    addDataToM1CardListener.onAddDataToM1CardSucc();
                }
            } else if (commandId == subDataFromM1CardCommand) {//M1卡扣值
                if (subDataFromM1CardListener != null) {
                    subDataFromM1CardListener.onSubDataFromM1CardSucc();
                }
            } else if (commandId == copyDataFromM1CardCommand) {//M1卡块数据复制
                if (copyDataFromM1CardListener != null) {
                    copyDataFromM1CardListener.onCopyDataFromM1CardSucc();
                }
            } else if (commandId == powerOffW1CardCommand) {//USIM卡下电
                if (powerOffW1CardListener != null) {
                    powerOffW1CardListener.onPowerOffW1CardSucc();
                }
            }
        }
    }

    /**
     * Frames shorter than two bytes are rejected as error 19 before parsing, and a null result
     * from parseResponse is error 19 as well; both go to the listener of whatever command
     * commandId names.
     */
    @Override
    public void receive(byte[] receiveBytes) {
        if (receiveBytes.length < 2) {
            handleErrorCode(19);
            return;
        }
        BasicResponsePacket response = commandFactory
                .parseResponse(receiveBytes);
        if (response == null) {
            handleErrorCode(19);
            return;
        }
        handleResponse(response);
    }

    /**
     * The transport's errMsg is dropped; handleErrorCode rebuilds the message from MPosResultCode,
     * so the listener sees the table's description for errorCode.
     */
    @Override
    public void handleError(int errorCode, String errMsg) {
        handleErrorCode(errorCode);
    }

    /**
     * Sends an error code and its MPosResultCode description to the listener of the command that
     * commandId names. Callers include handleResponse for non-0x9000 statuses and malformed
     * replies, receive, handleError, onTimeout, and print or printData when building fails.
     */
    public void handleErrorCode(int errorCode) {
        if (debug) {
            Log.e(TAG, "error mCommandId=" + commandId);
        }
        String errMsg = MPosResultCode.getDescription(errorCode);
        // 取消交易的返回码
        if (cancelTradeListener != null && errorCode == 36369) {
            cancelTradeListener.onCancelTradeSucc();
        } else if (commandId == resetDeviceCommand) {
            if (resetDeviceListener != null) {
                resetDeviceListener.onError(errorCode, errMsg);
            }
        } else if (commandId == getCapabilityCommand) {
            if (deviceCapabilityListener != null) {
                deviceCapabilityListener.onError(errorCode, errMsg);
            }
        } else if (commandId == getDateTimeCommand) {
            if (dateTimeListener != null) {
                dateTimeListener.onError(errorCode, errMsg);
            }
        } else if (commandId == setDateTimeCommand) {
            if (setDateTimeListener == null)
                return;
            setDateTimeListener.onError(errorCode, errMsg);
        } else if (commandId == getDeviceInfoCommand) {
            if (deviceInfoListener != null) {
                deviceInfoListener.onError(errorCode, errMsg);
            }
        } else if (commandId == setTerminalInfoCommand) {
            if (terminalInfoListener != null) {
                terminalInfoListener.onError(errorCode, errMsg);
            }
        } else if (commandId == testLinkCommand) {
            if (testLinkListener == null)
                return;
            testLinkListener.onError(errorCode, errMsg);
        } else if (commandId == checkICCardCommand) {
            if (checkICCardOnListener == null)
                return;
            // Failures reach checkICCardOnListener as onCheckICCardOnSucc(false), not as onError.
            checkICCardOnListener.onCheckICCardOnSucc(false);
        } else if (commandId == waitCardCommand) {
            if (waitingCardListener == null)
                return;
            waitingCardListener.onError(errorCode, errMsg);
        } else if (commandId == waitCardUnplugCommand) {
            if (waitingCardUnplugListener == null)
                return;
            waitingCardUnplugListener.onError(errorCode, errMsg);
        } else if (commandId == powerUpICCardCommand) {
            if (powerUpICCardListener == null)
                return;
            powerUpICCardListener.onError(errorCode, errMsg);
        } else if (commandId == powerDownICCardCommand) {
            if (powerDownICCardListener == null)
                return;
            powerDownICCardListener.onError(errorCode, errMsg);
        } else if (commandId == sendApduCommand) {
            if (sendApduListener == null)
                return;
            sendApduListener.onError(errorCode, errMsg);
        } else if (commandId == clearScreenBackLightOffCommand) {
            if (clearScreenAndBackLightOffListener == null)
                return;
            clearScreenAndBackLightOffListener.onError(errorCode, errMsg);
        } else if (commandId == setBackLightLevelCommand) {
            if (setBackLightLevelListener == null)
                return;
            setBackLightLevelListener.onError(errorCode, errMsg);
        } else if (commandId == backLightOffCommand) {
            if (backLightOffListener == null)
                return;
            backLightOffListener.onError(errorCode, errMsg);
        } else if (commandId == backLightOnCommand) {
            if (backLightOnListener == null)
                return;
            backLightOnListener.onError(errorCode, errMsg);
        } else if (commandId == clearScreenCommand) {
            if (clearScreenListener == null)
                return;
            clearScreenListener.onError(errorCode, errMsg);
        } else if (commandId == displayLineCommand) {
            if (displayLinesListener == null)
                return;
            displayLinesListener.onError(errorCode, errMsg);
        } else if (commandId == displayLinesCommand) {
            if (displayLinesListener == null)
                return;
            displayLinesListener.onError(errorCode, errMsg);
        } else if (commandId == beepCommand) {
            if (beepListener == null)
                return;
            beepListener.onError(errorCode, errMsg);
        } else if (commandId == lightOnCommand) {
            if (lightOnListener == null)
                return;
            lightOnListener.onError(errorCode, errMsg);
        } else if (commandId == lightOffCommand) {
            if (lightOffListener == null)
                return;
            lightOffListener.onError(errorCode, errMsg);
        } else if (commandId == getElectricityCommand) {
            if (deviceElectricityListener == null)
                return;
            deviceElectricityListener.onError(errorCode, errMsg);
        } else if (commandId == printDataCommand) {

        } else if (commandId == loadX509Command) {
            if (loadX509CrtListener == null)
                return;
            loadX509CrtListener.onError(errorCode, errMsg);
        } else if (commandId == requestRsaPinCommand) {
            if (requestRsaPinListener == null)
                return;
            requestRsaPinListener.onError(errorCode, errMsg);
        } else if (commandId == printStatusCommand) {

        } else if (commandId == printReserveCommand) {

        } else if (commandId == printCommand) {
            if (printListener == null)
                return;
            printListener.onError(errorCode, errMsg);
        } else if (commandId == printEndCommand) {

        } else if (commandId == writeReversalCommand) {
            if (writeReversalListener == null)
                return;
            writeReversalListener.onError(errorCode, errMsg);
        } else if (commandId == readReversalCommand) {
            if (readReversalListener == null)
                return;
            readReversalListener.onError(errorCode, errMsg);
        } else if (commandId == clearReversalCommand) {
            if (clearReversalListener == null)
                return;
            clearReversalListener.onError(errorCode, errMsg);
        } else if (commandId == addAidCommand) {
            if (addAidListener == null)
                return;
            addAidListener.onError(errorCode, errMsg);
        } else if (commandId == clearAidsCommand) {
            if (clearAidsListener == null)
                return;
            clearAidsListener.onError(errorCode, errMsg);
        } else if (commandId == deleteAidCommand) {
            if (deleteAidListener == null)
                return;
            deleteAidListener.onError(errorCode, errMsg);
        } else if (commandId == addPubKeyCommand) {
            // Same precedence as the success branch: addPubKeyListener is chosen over the cipher
            // listener when both are set.
            if (addPubKeyListener != null) {
                addPubKeyListener.onError(errorCode, errMsg);
            } else if (addPubKeyCipherListener != null) {
                addPubKeyCipherListener.onError(errorCode, errMsg);
            }
        } else if (commandId == deletePubKeyCommand) {
            if (deletePubKeyListener == null)
                return;
            deletePubKeyListener.onError(errorCode, errMsg);
        } else if (commandId == clearPubKeysCommand) {
            if (clearPubKeysListener == null)
                return;
            clearPubKeysListener.onError(errorCode, errMsg);
        } else if (commandId == setTlvCommand) {
            if (setTlvListener == null)
                return;
            setTlvListener.onError(errorCode, errMsg);
        } else if (commandId == configDolCommand) {
            if (configDolListener == null)
                return;
            configDolListener.onError(errorCode, errMsg);
        } else if (commandId == getDolDataCommand) {
            if (getDolDataListener == null)
                return;
            getDolDataListener.onError(errorCode, errMsg);
        } else if (commandId == startEmvTradeCommand) {
            if (startEmvTradeListener == null)
                return;
            startEmvTradeListener.onError(errorCode, errMsg);
        } else if (commandId == finalSelectCommand) {
            if (finalSelectListener == null)
                return;
            finalSelectListener.onError(errorCode, errMsg);
        } else if (commandId == emvProcessCommand) {
            if (emvProcessListener == null)
                return;
            emvProcessListener.onError(errorCode, errMsg);
        } else if (commandId == emvContinueTradeCommand) {
            if (emvContinueTradeListener == null)
                return;
            emvContinueTradeListener.onError(errorCode, errMsg);
        } else if (commandId == emvCompleteCommand) {
            if (emvCompleteListener == null)
                return;
            emvCompleteListener.onError(errorCode, errMsg);
        } else if (commandId == emvStopCommand) {
            if (emvStopListener == null)
                return;
            emvStopListener.onError(errorCode, errMsg);
        } else if (commandId == loadTrackKeyCommand) {
            if (loadTrackKeyListener == null)
                return;
            loadTrackKeyListener.onError(errorCode, errMsg);
        } else if (commandId == loadPinKeyCommand) {
            if (loadPinKeyListener == null)
                return;
            loadPinKeyListener.onError(errorCode, errMsg);
        } else if (commandId == loadMacKeyCommand) {
            if (loadMacKeyListener == null)
                return;
            loadMacKeyListener.onError(errorCode, errMsg);
        } else if (commandId == loadSessionKeyCommand) {
            if (loadSessionKeyListener == null)
                return;
            loadSessionKeyListener.onError(errorCode, errMsg);
        } else if (commandId == calcMacCommand) {
            if (calcMacListener == null)
                return;
            calcMacListener.onError(errorCode, errMsg);

        } else if (commandId == inputPinCommand) {
            if (inputPinListener == null)
                return;
            inputPinListener.onError(errorCode, errMsg);

        } else if (commandId == getTrackCipherCommand || commandId == getTrackCipherByCardCommand) {
            if (getTrackDataCipherListener == null)
                return;
            getTrackDataCipherListener.onError(errorCode, errMsg);
        } else if (commandId == getTrackPlainCommand) {
            if (getTrackDataPlainListener == null)
                return;
            getTrackDataPlainListener.onError(errorCode, errMsg);
        } else if (commandId == getPanCipherCommand) {
            if (getPanCipherListener == null)
                return;
            getPanCipherListener.onError(errorCode, errMsg);
        } else if (commandId == getPanCommand) {
            if (getPanListener == null)
                return;
            getPanListener.onError(errorCode, errMsg);
        } else if (commandId == queryKeyInfoCommand) {
            if (queryKeyInfoListener == null)
                return;
            queryKeyInfoListener.onError(errorCode, errMsg);
        } else if (commandId == acquireTerminalAuthenCommand) {
            if (acquireTerminalAuthenDataListener == null)
                return;
            acquireTerminalAuthenDataListener.onError(errorCode, errMsg);
        } else if (commandId == dispatchServerAuthenCommand) {
            if (dispatchServerAuthenDataListener == null)
                return;
            dispatchServerAuthenDataListener.onError(errorCode, errMsg);
        } else if (commandId == acquireKeyLoadRequestCommand) {
            if (acquireKeyLoadRequestDataListener == null)
                return;
            acquireKeyLoadRequestDataListener.onError(errorCode, errMsg);
        } else if (commandId == updateMasterKeyCommand) {
            if (updateMasterKeyListener == null)
                return;
            updateMasterKeyListener.onError(errorCode, errMsg);
        } else if (commandId == loadMasterKeyCommand) {
            if (loadMasterKeyListener == null)
                return;
            loadMasterKeyListener.onError(errorCode, errMsg);

        } else if (commandId == enterFirmwareUpdateCommand) {
            if (enterFirmwareUpdateModeListener == null)
                return;
            enterFirmwareUpdateModeListener.onError(errorCode, errMsg);
        } else if (commandId == getKeyBoardCommand) {
            if (deviceKeyBoardListener == null)
                return;
            deviceKeyBoardListener.onError(errorCode, errMsg);
        } else if (commandId == getKeyBoardCommand) {
            if (deviceKeyBoardListener == null)
                return;
            deviceKeyBoardListener.onError(errorCode, errMsg);
        } else if (commandId == getUserDataCommand) {
            // For user-data errors, getUserDataListener is preferred and the taximeter listener is
            // used only when it is null. getTaximeterData clears getUserDataListener, so its errors
            // reach the taximeter listener.
            if (getUserDataListener != null) {
                getUserDataListener.onError(errorCode, errMsg);
            } else if (getTaximeterDataListener != null) {
                getTaximeterDataListener.onError(errorCode, errMsg);
            }
        } else if (commandId == setUserDataCommand) {
            if (setUserDataListener == null)
                return;
            setUserDataListener.onError(errorCode, errMsg);
        } else if (commandId == qpbocStartCommand) {
            if (qpbocStartListener == null)
                return;
            qpbocStartListener.onError(errorCode, errMsg);
        } else if (commandId == readOfflineFlowCommand) {
            if (readOfflineFlowListener == null)
                return;
            readOfflineFlowListener.onError(errorCode, errMsg);
        } else if (commandId == deleteOfflineFlowCommand) {
            if (deleteOfflineFlowListener == null)
                return;
            deleteOfflineFlowListener.onError(errorCode, errMsg);
        } else if (commandId == deleteAllOfflineFlowCommand) {
            if (deleteAllOfflineFlowListener == null)
                return;
            deleteAllOfflineFlowListener.onError(errorCode, errMsg);
        } else if (commandId == getOfflineFlowNumCommand) {
            if (getOfflineFlowNumListener == null)
                return;
            getOfflineFlowNumListener.onError(errorCode, errMsg);
        } else if (commandId == createKeyPairCommand) {
            if (createKeyPairListener == null)
                return;
            createKeyPairListener.onError(errorCode, errMsg);
        } else if (commandId == updateMasterKeyRsaCommand) {
            // RSA key-update errors reach the same listener as updateMasterKey errors.
            if (updateMasterKeyListener == null)
                return;
            updateMasterKeyListener.onError(errorCode, errMsg);
        } else if (commandId == getCipherDataCommand) {
            if (getCipherDataListener == null)
                return;
            getCipherDataListener.onError(errorCode, errMsg);
        } else if (commandId == waitForInputDataCommand) {
            if (waitForInputDataListener == null)
                return;
            waitForInputDataListener.onError(errorCode, errMsg);
        } else if (commandId == sendCommandRawCommand) {
            if (sendCommandListener == null)
                return;
            sendCommandListener.onError(errorCode, errMsg);
        } else if (commandId == loadQrCodePublicKeyCommand) {
            if (loadQrCodePublicKeyListener == null)
                return;
            loadQrCodePublicKeyListener.onError(errorCode, errMsg);
        } else if (commandId == createQrCodeImageCommand) {
            if (createQrCodeImageListener == null)
                return;
            createQrCodeImageListener.onError(errorCode, errMsg);
        } else if (commandId == signImageComandLow) {
            if (getSignImageListener == null)
                return;
            getSignImageListener.onError(errorCode, errMsg);

        } else if (commandId == getSignatureDataCommand) {
            if (getSignatureDataListener == null)
                return;
            getSignatureDataListener.onError(errorCode, errMsg);

        } else if (commandId == getRandomCodeCommand) {
            if (getRandomCodeListener == null)
                return;
            getRandomCodeListener.onError(errorCode, errMsg);
        } else if (commandId == activeM1CardCommand) {
            if (activeM1CardListener == null)
                return;
            activeM1CardListener.onError(errorCode, errMsg);
        } else if (commandId == authM1CardCommand) {
            if (authM1CardListener == null)
                return;
            authM1CardListener.onError(errorCode, errMsg);
        } else if (commandId == readM1CardDataCommand) {
            if (readM1CardDataListener == null)
                return;
            readM1CardDataListener.onError(errorCode, errMsg);
        } else if (commandId == writeM1CardDataCommand) {
            if (writeM1CardDataListener == null)
                return;
            writeM1CardDataListener.onError(errorCode, errMsg);
        } else if (commandId == addDataToM1CardCommand) {
            if (addDataToM1CardListener == null)
                return;
            addDataToM1CardListener.onError(errorCode, errMsg);
        } else if (commandId == subDataFromM1CardCommand) {
            if (subDataFromM1CardListener == null)
                return;
            subDataFromM1CardListener.onError(errorCode, errMsg);
        } else if (commandId == copyDataFromM1CardCommand) {
            if (copyDataFromM1CardListener == null)
                return;
            copyDataFromM1CardListener.onError(errorCode, errMsg);
        } else if (commandId == powerOffW1CardCommand) {
            if (powerOffW1CardListener == null)
                return;
            powerOffW1CardListener.onError(errorCode, errMsg);

        }
    }

    /**
     * Logs only when debug is set; the outcome is reported later from receive or onTimeout.
     */
    @Override
    public void onSendOk() {
        if (debug)
            Log.d(TAG, "Send ok");
    }

    /**
     * A transport timeout becomes error 3, sent like any other error to the listener of the
     * current commandId.
     */
    @Override
    public void onTimeout() {
        handleErrorCode(3);
    }

    /**
     * Does nothing with raw data; reply handling happens in receive.
     */
    @Override
    public void onRawData(byte[] data) {

    }

    /**
     * Returns before parsing when no capability listener is set; otherwise FF2F must be present,
     * and its value bytes become an MPosCapability.
     */
    private void parseCapability(byte[] data) {
        if (deviceCapabilityListener == null)
            return;
        Hashtable<String, BERTLV> tlvHashtable = TlvUtils.parseTLV(data);
        // The tag strings are already upper case, so toUpperCase leaves them unchanged; the
        // Hashtable lookup matches keys exactly.
        BERTLV cpabilityTlv = tlvHashtable.get("FF2F".toUpperCase());
        if (cpabilityTlv == null) {
            handleErrorCode(19);
            return;
        }
        MPosCapability capability = new MPosCapability(cpabilityTlv.getValueBytes());
        deviceCapabilityListener.onGetDeviceCapabilitySucc(capability);
    }

    /**
     * Like parseCapability, returns before parsing when its listener is null, and reports a
     * missing FF5E as error 19.
     */
    private void parseReadReversal(byte[] data) {
        if (readReversalListener == null)
            return;
        Hashtable<String, BERTLV> tlvHashtable = TlvUtils.parseTLV(data);
        BERTLV reversalTlv = tlvHashtable.get("FF5E".toUpperCase());
        if (reversalTlv == null) {
            handleErrorCode(19);
            return;
        }
        readReversalListener.onReadReversalSucc(reversalTlv.getValueBytes());
    }


    /**
     * Builds an MPosDeviceInfo field by field from the reply's TLV tags, leaving each field as
     * constructed when its tag is absent. Text fields are decoded as US-ASCII, FF53 and DF01
     * become hex strings, and FF69 and FF6A stay raw bytes.
     */
    private MPosDeviceInfo parseDeviceInfo(byte[] data) {
        MPosDeviceInfo deviceInfo = new MPosDeviceInfo();
        Hashtable<String, BERTLV> tlvHashtable = TlvUtils.parseTLV(data);

        BERTLV tlv = tlvHashtable.get("FF1C".toUpperCase());
        // The manufacturer code is set only from a value of exactly one byte; handleResponse
        // compares it only when it is set.
        if (tlv != null && tlv.getValueBytes() != null
                && tlv.getValueBytes().length == 1) {
            deviceInfo.manufacturerCode = tlv.getValueBytes()[0];
        }

        tlv = tlvHashtable.get("FF21".toUpperCase());
        if (tlv != null) {
            try {
                deviceInfo.deviceSN = new String(tlv.getValueBytes(),
                        "US-ASCII");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        tlv = tlvHashtable.get("FF22".toUpperCase());
        if (tlv != null) {
            try {
                deviceInfo.pinpadSN = new String(tlv.getValueBytes(),
                        "US-ASCII");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        tlv = tlvHashtable.get("FF26".toUpperCase());
        if (tlv != null) {
            try {
                if (tlv.getValueBytes() != null) {
                    deviceInfo.userSoftVer = new String(
                            tlv.getValueBytes(), "US-ASCII");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        tlv = tlvHashtable.get("FF27".toUpperCase());
        if (tlv != null) {
            try {
                deviceInfo.ctrlSoftVer = new String(tlv.getValueBytes(),
                        "US-ASCII");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        tlv = tlvHashtable.get("FF28".toUpperCase());
        if (tlv != null) {
            try {
                deviceInfo.bootSoftVer = new String(tlv.getValueBytes(),
                        "US-ASCII");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }

        tlv = tlvHashtable.get("FF2A".toUpperCase());
        if (tlv != null) {
            try {
                deviceInfo.filesysSoftVer = new String(tlv.getValueBytes(),
                        "US-ASCII");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        tlv = tlvHashtable.get("FF53".toUpperCase());
        if (tlv != null) {
            try {
                deviceInfo.terminalSn = ByteUtils.byte2hex(tlv.getValueBytes());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        tlv = tlvHashtable.get("FF76".toUpperCase());
        if (tlv != null) {
            try {
                deviceInfo.clientSN = new String(tlv.getValueBytes(),
                        "US-ASCII");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }


        }
        tlv = tlvHashtable.get("FF29".toUpperCase());
        if (tlv != null) {
            try {
                deviceInfo.hardwareVer = new String(tlv.getValueBytes(),
                        "US-ASCII");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        tlv = tlvHashtable.get("FF1E".toUpperCase());
        if (tlv != null) {
            try {
                deviceInfo.hardwareSN = new String(tlv.getValueBytes(),
                        "US-ASCII");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        tlv = tlvHashtable.get("FF69");
        if (tlv != null) {
            deviceInfo.emvParamVersion = tlv.getValueBytes();
        }

        tlv = tlvHashtable.get("DF01");
        if (tlv != null) {
            deviceInfo.ksn = ByteUtils.byte2hex(tlv.getValueBytes());
        }

        tlv = tlvHashtable.get("FF6A");
        if (tlv != null) {
            deviceInfo.publicKeyVersion = tlv.getValueBytes();
        }

        tlv = tlvHashtable.get("FF2F".toUpperCase());
        if (tlv != null && tlv.getValueBytes() != null
                && tlv.getValueBytes().length > 0) {
            // Capability is set only for a non-empty FF2F value.
            deviceInfo.capability = new MPosCapability(tlv.getValueBytes());
        }

        tlv = tlvHashtable.get("FF30".toUpperCase());
        if (tlv != null && tlv.getValueBytes() != null
                && tlv.getValueBytes().length > 0) {
            // The first byte is turned into a decimal string by String.valueOf; 0x50 gives "80".
            deviceInfo.electPercent = String.valueOf(tlv.getValueBytes()[0]);
        }

        tlv = tlvHashtable.get("FF1F".toUpperCase());
        if (tlv != null) {
            try {
                deviceInfo.productModel = new String(tlv.getValueBytes(),
                        "US-ASCII");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return deviceInfo;
    }

    /**
     * Maps the first byte: 0x00 to IC card, 0xff to magnetic card, anything else to null.
     */
    @SuppressWarnings("unused")
    private CardType parseCardType(byte[] cardTypeData) {
        int len = 0x00;
        if (cardTypeData != null)
            len = cardTypeData.length;
        if (cardTypeData[0] == 0x00) {
            return CardType.IC_CARD;
        } else if (cardTypeData[0] == (byte) 0xff) {
            return CardType.MAGNETIC_CARD;
        } else {
            return null;
        }
    }


    private DeviceElectricity parseElectricity(byte[] electricityData) {
        int len = 0x00;
        if (electricityData != null)
            len = electricityData.length;
        if (electricityData[0] == 0x00) {
            return DeviceElectricity.BAD_BATTERY;
        } else if (electricityData[1] == 0x01) {
            return DeviceElectricity.NEED_CHARGE;
        } else if (electricityData[2] == 0x02) {
            return DeviceElectricity.LOW_BATTERY;
        } else if (electricityData[3] == 0x03) {
            return DeviceElectricity.NORMAL_BATTERY;
        } else if (electricityData[4] == 0x04) {
            return DeviceElectricity.HIGH_BATTERY;
        } else if (electricityData[5] == 0x05) {
            return DeviceElectricity.FULL_BATTERY;
        } else {
            return null;
        }

    }

    /**
     * All three tracks must be present before the listener is called, so a reply missing one
     * reports error 19 rather than partial tracks.
     */
    private void handleTrackPlain(byte[] data) {
        if (getTrackDataPlainListener == null)
            return;
        String track1 = null;
        String track2 = null;
        String track3 = null;
        Hashtable<String, BERTLV> tlvHashtable = TlvUtils.parseTLV(data);
        try {
            BERTLV track1Tlv = tlvHashtable.get("FF0B".toUpperCase());
            if (track1Tlv == null) {
                handleErrorCode(19);
                return;
            }
            track1 = new String(track1Tlv.getValueBytes(), "US-ASCII");
            BERTLV track2Tlv = tlvHashtable.get("FF0C".toUpperCase());
            if (track2Tlv == null) {
                handleErrorCode(19);
                return;
            }
            track2 = new String(track2Tlv.getValueBytes(), "US-ASCII");
            BERTLV track3Tlv = tlvHashtable.get("FF0D".toUpperCase());
            if (track3Tlv == null) {
                handleErrorCode(19);
                return;
            }
            track3 = new String(track3Tlv.getValueBytes(), "US-ASCII");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            handleErrorCode(19);
            return;
        }
        getTrackDataPlainListener.onGetTrackDataPlainSucc(track1, track2,
                track3);
    }

    /**
     * Reads PAN, track 2 and track 3 from FF23, FF24 and FF25 as hex and the expiry from 5F24 as
     * ASCII, then lets later tags override: DF01 replaces pan, and FF08 replaces track2 and
     * empties track3.
     */
    private void handleTrackCipher(byte[] data) {
        if (getTrackDataCipherListener == null)
            return;
        String pan = null;
        String track2 = null;
        String track3 = null;
        String expireData = null;
        String TLV = null;
        Hashtable<String, BERTLV> tlvHashtable = TlvUtils.parseTLV(data);
        try {

            BERTLV expireTlv = tlvHashtable.get("5F24".toUpperCase());
            if (expireTlv != null) {
                expireData = new String(expireTlv.getValueBytes(), "US-ASCII");
            }
            BERTLV panTlv = tlvHashtable.get("FF23".toUpperCase());
            if (panTlv != null) {
                pan = StringUtil.bytesToHexString(panTlv.getValueBytes(), panTlv.getValueBytes().length);
                ;
            }
            BERTLV track2Tlv = tlvHashtable.get("FF24".toUpperCase());
            if (track2Tlv != null) {
                track2 = StringUtil.bytesToHexString(track2Tlv.getValueBytes(), track2Tlv.getValueBytes().length);
            }
            BERTLV track3Tlv = tlvHashtable.get("FF25".toUpperCase());
            if (track3Tlv != null) {
                track3 = StringUtil.bytesToHexString(track3Tlv.getValueBytes(), track3Tlv.getValueBytes().length);
            }
            //获取ksn
            BERTLV ksnTlv = tlvHashtable.get("DF01");
            // When DF01 is present its hex replaces the FF23 value, so the first argument of
            // onGetTrackDataCipherSucc then carries the DF01 value.
            if (ksnTlv != null) {
                pan = ByteUtils.byte2hex(ksnTlv.getValueBytes());
            }
            BERTLV cipher3Des = tlvHashtable.get("FF08".toUpperCase());
            // With FF08 present track3 becomes an empty string, and track2 holds the FF08 value in
            // hex.
            if (cipher3Des != null) {
                track2 = StringUtil.bytesToHexString(cipher3Des.getValueBytes(), cipher3Des.getValueBytes().length);
                track3 = "";
            }
            BERTLV TLVTag = tlvHashtable.get("FF40".toUpperCase());
            if (TLVTag != null) {
                TLV = StringUtil.bytesToHexString(TLVTag.getValueBytes(), TLVTag.getValueBytes().length);
            }
            // The reply is rejected only when neither track is set; a PAN or expiry on its own
            // does not pass.
            if (track2 == null && track3 == null) {
                handleErrorCode(19);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            handleErrorCode(19);
            return;
        }
        getTrackDataCipherListener.onGetTrackDataCipherSucc(pan, track2,
                track3, expireData);
    }

    /**
     * Returns before parsing when its listener is null; FF0F is required and is returned
     * hex-encoded.
     */
    private void handlePanCipher(byte[] data) {
        if (getPanCipherListener == null)
            return;
        String pan = null;
        Hashtable<String, BERTLV> tlvHashtable = TlvUtils.parseTLV(data);
        BERTLV panTlv = tlvHashtable.get("FF0F".toUpperCase());
        if (panTlv == null) {
            handleErrorCode(19);
            return;
        }
        pan = StringUtil.bytesToHexString(panTlv.getValueBytes(), panTlv.getValueBytes().length);
        ;
        getPanCipherListener.onGetPANCipherSucc(pan);
    }


    /**
     * Returns before parsing when its listener is null; FF03 is required and is decoded as
     * US-ASCII.
     */
    private void handlePan(byte[] data) {
        if (getPanListener == null)
            return;
        String pan = null;
        Hashtable<String, BERTLV> tlvHashtable = TlvUtils.parseTLV(data);
        BERTLV tlv = tlvHashtable.get("FF03".toUpperCase());
        try {

            if (tlv == null) {
                handleErrorCode(19);
                return;
            }
            pan = new String(tlv.getValueBytes(), "US-ASCII");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            handleErrorCode(19);
            return;
        }
        getPanListener.onGetPANSucc(pan);
    }

    /**
     * An FF35 tag with an empty value yields an empty string; any other value is hex-encoded with
     * StringUtil.
     */
    private void parseSignatureData(byte[] data) {
        Hashtable<String, BERTLV> tlvHashtable = TlvUtils.parseTLV(data);

        BERTLV tlv = tlvHashtable.get("FF35".toUpperCase());
        if (tlv == null) {
            handleErrorCode(19);
            return;
        }
        if (tlv.getValueBytes().length == 0) {
            getSignatureDataListener.onGetSignatureData("");
        } else {
            String sign = StringUtil.bytesToHexString(tlv.getValueBytes(), tlv.getValueBytes().length);
            getSignatureDataListener.onGetSignatureData(sign);
        }
    }

    /**
     * Returns the fixed VERSION string.
     */
    public static String getVersion() {
        return VERSION;
    }

    private static final String VERSION = "1.1.0";

}
