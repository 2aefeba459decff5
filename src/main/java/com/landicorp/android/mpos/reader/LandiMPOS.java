/*
 * Wraps one shared card-reader driver in a process-wide singleton and exposes device search and
 * connection, key loading, card reading, EMV/PBOC transactions, offline records, printing, display
 * and QR/signature images as listener-based calls. Most methods fill a parameter object with fixed
 * values and forward it to the driver, so results arrive through callbacks rather than return
 * values. The transaction methods chain several asynchronous driver calls, each one started from
 * the previous call's success callback, so a failure at any step ends the chain and is reported
 * once through a single listener. onlineDataProcess passes the host's reply to emvComplete, which
 * finishes the transaction that startPBOC drives up to its online-request decision. getDeviceInfo
 * keeps the last device info it received in an instance field.
 */
package com.landicorp.android.mpos.reader;

import android.content.Context;

import com.landicorp.android.mpos.reader.builder.ParameterBuilder;
import com.landicorp.android.mpos.reader.model.InputPinParameter;
import com.landicorp.android.mpos.reader.model.OnlineDataProcessResult;
import com.landicorp.android.mpos.reader.model.PBOCOnlineData;
import com.landicorp.android.mpos.reader.model.StartPBOCParam;
import com.landicorp.android.mpos.reader.model.StartPBOCResult;
import com.landicorp.liu.comm.api.DownloadCallback;
import com.landicorp.mpos.reader.BaseReader;
import com.landicorp.mpos.reader.BasicReader;
import com.landicorp.mpos.reader.BasicReaderListeners;
import com.landicorp.mpos.reader.model.CardHolderValidationStep;
import com.landicorp.mpos.reader.model.DOLType;
import com.landicorp.mpos.reader.model.LoadKeyParameter;
import com.landicorp.mpos.reader.model.MPocCalculateMacDataIn;
import com.landicorp.mpos.reader.model.MPosAID;
import com.landicorp.mpos.reader.model.MPosAddPublicKeyParameter;
import com.landicorp.mpos.reader.model.MPosCardHolderValidResult;
import com.landicorp.mpos.reader.model.MPosDeviceInfo;
import com.landicorp.mpos.reader.model.MPosEMVCompleteResult;
import com.landicorp.mpos.reader.model.MPosEMVContinueTradeResult;
import com.landicorp.mpos.reader.model.MPosEMVProcessResult;
import com.landicorp.mpos.reader.model.MPosEMVStartParameter;
import com.landicorp.mpos.reader.model.MPosInputPinDataIn;
import com.landicorp.mpos.reader.model.MPosPBOCOnlineData;
import com.landicorp.mpos.reader.model.MPosPrintLine;
import com.landicorp.mpos.reader.model.MPosQPBOCStartTradeParameter;
import com.landicorp.mpos.reader.model.MPosSelectApplicationResult;
import com.landicorp.mpos.reader.model.MPosTrackParameter;
import com.landicorp.mpos.reader.model.PANParameter;
import com.landicorp.mpos.reader.model.UserData;
import com.landicorp.mpos.util.BERTLV;
import com.landicorp.mpos.util.TlvUtils;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;
import com.landicorp.robert.comm.util.StringUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Only one instance exists because the constructor is private; callers obtain it through
 * getInstance and then issue commands on it.
 */
public class LandiMPOS {
    /**
     * Shared instance returned by getInstance; it stays null until a constructor call completes
     * without throwing.
     */
    private static LandiMPOS mBasicSimpleReader;
    /**
     * Driver that every command is forwarded to. Several methods cast it to BaseReader, so they
     * depend on BasicReader.getInstance returning an object of that type.
     */
    protected BasicReader basicReader;
    protected long mCommandId;
    private Context mContext;
    /**
     * Filled by getDeviceInfo's first success callback and completed with user data by its second
     * one; null until getDeviceInfo has succeeded at least once.
     */
    MPosDeviceInfo mposDeviceInfo = null;

    /**
     * Runs only from getInstance. The driver must be initialised with the context before any
     * command is sent, and any exception thrown by init propagates to getInstance.
     */
    private LandiMPOS(Context context) {
        mContext = context;
        basicReader = BasicReader.getInstance();
        ((BaseReader) basicReader).init(context);
    }

    /**
     * Returns the existing instance whenever there is one, so the context given on later calls is
     * ignored. The method is synchronized so that two threads cannot both construct an instance.
     */
    public static synchronized LandiMPOS getInstance(Context context) {
        if (mBasicSimpleReader != null)
            return mBasicSimpleReader;
        try {
            mBasicSimpleReader = new LandiMPOS(context);
        } catch (Exception e) {
            // Leaves the field null after a failed construction, so this call returns null and the
            // next call tries again.
            mBasicSimpleReader = null;
        }
        return mBasicSimpleReader;
    }

    /**
     * The bluetooth and usb flags choose which transports are scanned; found devices are reported
     * to the listener until the timeout ends or stopSearchDev is called.
     */
    public void startSearchDev(CommunicationManagerBase.DeviceSearchListener listener, boolean bluetooth,
                               boolean usb, long timeout) {
        ((BaseReader) basicReader).startSearchDevice(listener, bluetooth, usb, timeout);
    }

    public void stopSearchDev() {
        basicReader.stopSearchDevice();
    }

    /**
     * Opens the device with the driver's default communication mode; the overload below lets the
     * caller choose the mode.
     */
    public void openDevice(DeviceInfo deviceInfo,
                           BasicReaderListeners.OpenDeviceListener listener) {
        ((BaseReader) basicReader).openDevice(deviceInfo, listener);
    }

    public void openDevice(CommunicationManagerBase.CommunicationMode mode, DeviceInfo deviceInfo,
                           BasicReaderListeners.OpenDeviceListener listener) {
        ((BaseReader) basicReader).openDevice(mode, deviceInfo, listener);
    }

    /**
     * Forwards to the driver so that an openDevice call still in progress can be interrupted.
     */
    public void breakOpenProcess() {
        basicReader.breakOpenProcess();
    }

    public void closeDevice(BasicReaderListeners.CloseDeviceListener listener) {
        ((BaseReader) basicReader).closeDevice(listener);
    }

    public void getDateTime(BasicReaderListeners.GetDateTimeListener listener) {
        basicReader.getDateTime(listener);
    }

    protected void getDeviceCapability(BasicReaderListeners.GetDeviceCapabilityListener listener) {
        basicReader.getDeviceCapability(listener);
    }

    public void getDeviceElectricity(BasicReaderListeners.GetDeviceElectricityListener listener) {
        basicReader.getDeviceElectricity(listener);
    }

    /**
     * Chains two driver calls: device info with the fixed byte 13 as its second argument, then
     * taximeter user data with the fixed timeout 6000. The caller's success callback fires only
     * after both succeed and receives the device info with its userData set; an error at either
     * stage goes to the same onError.
     */
    public void getDeviceInfo(final BasicReaderListeners.GetDeviceInfoListener listener) {
        basicReader.getDeviceInfo(new BasicReaderListeners.GetDeviceInfoListener() {
            public void onError(int error, String msg) {
                listener.onError(error, msg);
            }

            public void onGetDeviceInfoSucc(MPosDeviceInfo info) {
                // Stored in the field because the nested callback reads the info back from the
                // field rather than from a captured parameter.
                mposDeviceInfo = info;
                basicReader.getTaximeterData(new BasicReaderListeners.GetTaximeterDataListener() {
                    public void onError(int error, String msg) {
                        listener.onError(error, msg);
                    }

                    public void onGetTaximeterDataSucc(UserData userData) {
                        // Attaches the user data to the stored info object, so the object passed
                        // to the caller and the field are the same instance.
                        mposDeviceInfo.userData = userData;
                        listener.onGetDeviceInfoSucc(mposDeviceInfo);
                    }
                }, 6000);
            }
        }, (byte) 13);
    }

    public boolean isConnected() {
        return basicReader.isConnected();
    }

    protected String getLibVersion() {
        return BasicReader.getVersion();
    }

    public void displayLines(int index, int type, String msg, boolean cover, int time,
                             BasicReaderListeners.DisplayLinesListener listener) {
        // Index, type, message, cover flag and display time are passed through unchanged to the
        // driver.
        basicReader.displayLine(index, type, msg, cover, time, listener);
    }

    public void printSlip(int count, ArrayList<MPosPrintLine> lines, int timeout,
                          BasicReaderListeners.PrintListener listener) {
        // Passes the copy count, the print lines and the timeout to the driver unchanged.
        this.basicReader.print(count, lines, timeout, listener);
    }

    public void querryKeyInfo(BasicReaderListeners.QuerryKeyInfoListener listener) {
        basicReader.queryKeyInfo(listener);
    }

    /**
     * Wraps the key bytes with the given master key index and key ID 0. loadPinKey and
     * loadSessionKey also use key ID 0, while loadTrackKey uses key ID 1.
     */
    public void loadMacKey(Byte keyindex, byte[] keys,
                           BasicReaderListeners.LoadMacKeyListener listener) {
        LoadKeyParameter param = new LoadKeyParameter();
        param.setMasterKeyIndex(keyindex);
        param.setKey(keys);
        param.setKeyID((byte) 0);
        basicReader.loadMacKey(param, listener);
    }

    public void loadPinKey(Byte keyindex, byte[] keys,
                           BasicReaderListeners.LoadPinKeyListener listener) {
        LoadKeyParameter param = new LoadKeyParameter();
        param.setMasterKeyIndex(keyindex);
        param.setKey(keys);
        param.setKeyID((byte) 0);
        basicReader.loadPinKey(param, listener);
    }

    public void loadTrackKey(Byte keyindex, byte[] keys,
                             BasicReaderListeners.LoadTrackKeyListener listener) {
        LoadKeyParameter param = new LoadKeyParameter();
        param.setMasterKeyIndex(keyindex);
        param.setKey(keys);
        // Track keys are the only key type here loaded with key ID 1.
        param.setKeyID((byte) 1);
        basicReader.loadTrackKey(param, listener);
    }

    public void loadSessionKey(Byte masterkeyIndex, byte[] key,
                               BasicReaderListeners.LoadSessionKeyListener listener) {
        LoadKeyParameter param = new LoadKeyParameter();
        param.setMasterKeyIndex(masterkeyIndex);
        param.setKey(key);
        param.setKeyID((byte) 0x00);
        basicReader.loadSessionKey(param, listener);
    }

    public void waitingCard(BasicReaderListeners.WaitCardType cardType, String amount, String cardlist,
                            int timeOut, BasicReaderListeners.WaitingCardListener listener) {
        // The amount and card-list strings are forwarded as given, with no conversion or checks.
        basicReader.waitCard(cardType, amount, cardlist, timeOut, listener);
    }

    /**
     * The caller's amount must be a hex string, because hexStr2Bytes turns it into the bytes given
     * to the builder. The first two builder arguments are fixed at 1 and 0x00, the same values
     * startPBOC uses for its own PIN step.
     */
    public void inputPin(InputPinParameter parameter,
                         BasicReaderListeners.InputPinListener listener) {
        MPosInputPinDataIn pinParam = new MPosInputPinDataIn();
        // The int timeout is cast to byte, so only its low 8 bits remain; for example 300 becomes
        // 44, and any value of 128 to 255 becomes negative.
        pinParam = ParameterBuilder.buildInputPinDataIn((byte) 1, (byte) 0x00, (byte) parameter.getTimeout(),
                StringUtil.hexStr2Bytes(parameter.getAmount()), parameter.getCardNO());
        basicReader.inputPin(pinParam, listener);
    }

    public void AddAid(byte[] aid, BasicReaderListeners.AddAidListener listener) {
        // The builder gets four zero bytes as its first argument and the caller's AID bytes as its
        // second argument.
        MPosAID mAid = ParameterBuilder.buildAid(new byte[4], aid);
        basicReader.addAid(mAid, listener);
    }

    public void addPubKey(byte[] pubKeys, BasicReaderListeners.AddPubKeyListener listener) {
        MPosAddPublicKeyParameter param = new MPosAddPublicKeyParameter();
        // Builds the key parameter the same way AddAid builds its AID: four zero bytes first, then
        // the caller's key bytes.
        param = ParameterBuilder.buildPublicKeyParameter(new byte[4], pubKeys);
        basicReader.addPubKey(param, listener);
    }

    /**
     * Overload chosen by the listener type. With AddPubKeyCipherListener the bytes go to the
     * driver as a cipher block directly, without passing through ParameterBuilder.
     */
    public synchronized void addPubKey(byte[] pubKeyCipher,
                                       BasicReaderListeners.AddPubKeyCipherListener listener) {
        this.basicReader.addPubKeyCipher(pubKeyCipher, listener);
    }

    public void clearAids(BasicReaderListeners.ClearAidsListener listener) {
        basicReader.clearAids(listener);
    }

    public void clearPubKey(BasicReaderListeners.ClearPubKeysListener listener) {
        // Always sends the fixed type byte 0x02 with the clear command.
        basicReader.clearPubKeys((byte) 0x02, listener);
    }

    /**
     * Runs the contact EMV flow as one chain: configure the online DOL, start the trade, run the
     * EMV process, read a random code, ask for the online PIN, continue the trade, then report.
     * processListener gets the process result (with the random code) before PIN entry begins.
     * startListener gets every error and the final StartPBOCResult, which holds the PIN block, the
     * decision and the IC card data.
     */
    public void startPBOC(StartPBOCParam param,
                          final BasicReaderListeners.EMVProcessListener processListener,
                          final PBOCStartListener startListener) {
        final MPosEMVStartParameter parameter = new MPosEMVStartParameter();
        parameter.setAuthorizedAmount(param.getAuthorizedAmount());
        parameter.setDate(param.getDate());
        parameter.setForbidContactCard(param.isForbidContactCard());
        parameter.setForbidContactlessCard(param.isForbidContactlessCard());
        parameter.setForbidMagicCard(param.isForbidMagicCard());
        // forceOnline is copied only when it is set, so a null value leaves the parameter's own
        // default in place.
        if (param.getForceOnline() != null)
            parameter.setForceOnline(param.getForceOnline());
        parameter.setOtherAmount(param.getOtherAmount());
        parameter.setTime(param.getTime());
        parameter.setTransactionType(param.getTransactionType());
        // Hex EMV tag identifiers that the reader is told to include in its online data, starting
        // with 9F26, the application cryptogram. The trade is started only from configDol's
        // success callback, so the DOL is always in place before the card is read.
        List<String> dols = new ArrayList();

        dols.add("9F26");
        dols.add("9F27");
        dols.add("9F10");
        dols.add("9F37");
        dols.add("9F36");
        dols.add("95");
        dols.add("9A");
        dols.add("9C");
        dols.add("9F02");
        dols.add("5F2A");
        dols.add("82");
        dols.add("9F1A");
        dols.add("9F03");
        dols.add("9F33");
        dols.add("9F34");
        dols.add("9F35");
        dols.add("9F1E");
        dols.add("84");
        dols.add("9F09");
        dols.add("9F41");
        basicReader.configDol(DOLType.ONLINE_DOL, dols, new BasicReaderListeners.ConfigDolListener() {
            @Override
            public void onConfigDolSucc() {
                // The select-application result is not read; reaching this callback only moves the
                // chain on to emvProcess.
                basicReader.startEmvTrade(parameter, new BasicReaderListeners.StartEmvTradeListener() {

                    @Override
                    public void onError(int error, String msg) {
                        startListener.onError(error, msg);
                    }

                    @Override
                    public void onStartEmvTradeSucc(MPosSelectApplicationResult selectResult) {
                        //开始emv交易并成功返回
                        basicReader.emvProcess(null,
                                new BasicReaderListeners.EMVProcessListener() {

                                    @Override
                                    public void onError(int error, String msg) {
                                        startListener.onError(error, msg);
                                    }

                                    // The process result is held back from the caller until a
                                    // random code has been read and attached to it.
                                    @Override
                                    public void onEMVProcessSucc(final MPosEMVProcessResult processResult) {
                                        //emv流程处理并成功返回
                                        //获取随机数
                                        basicReader.getRandomCode(new BasicReaderListeners.GetRandomCodeListener() {
                                            @Override
                                            public void onError(int error, String msg) {
                                                startListener.onError(error, msg);
                                            }

                                            @Override
                                            public void onGetRandomCodeSucc(String randomCode) {
                                                //返回随机数
                                                MPosEMVProcessResult result = processResult;
                                                // result is the same object as processResult, so the
                                                // random code is also visible through processResult
                                                // when its PAN is read for the PIN step.
                                                result.setRandomCode(randomCode);
                                                processListener.onEMVProcessSucc(result);

                                                MPosInputPinDataIn dataIn = new MPosInputPinDataIn();
                                                // The PIN step uses a fixed timeout of 60, the
                                                // authorized amount converted from its hex string,
                                                // and the PAN the card returned during emvProcess.
                                                dataIn = ParameterBuilder.buildInputPinDataIn((byte) 1, (byte) 0x00, (byte) 60, StringUtil
                                                        .hexStr2Bytes(parameter.getAuthorizedAmount()), processResult.getPan());
                                                //输入密码

                                                basicReader.inputPin(dataIn,
                                                        new BasicReaderListeners.InputPinListener() {
                                                            @Override
                                                            public void onError(int error, String msg) {
                                                                startListener.onError(error, msg);
                                                            }

                                                            @Override
                                                            public void onInputPinSucc(byte[] pin) {
                                                                //输入密码成功
                                                                final byte[] pinData = pin;
                                                                // Tells the kernel that cardholder verification is
                                                                // complete and was done by online PIN, so
                                                                // emvContinueTrade can go on to its decision.
                                                                final MPosCardHolderValidResult cardHolderValidResult = new MPosCardHolderValidResult();
                                                                cardHolderValidResult.setStep(CardHolderValidationStep.COMPLETE);
                                                                cardHolderValidResult.setWay(MPosEMVProcessResult.CardHolderAuthentication.ONLINE_PIN_AUTH);
                                                                basicReader.emvContinueTrade(cardHolderValidResult,
                                                                        new BasicReaderListeners.EMVContinueTradeListener() {

                                                                            @Override
                                                                            public void onError(int error, String msg) {
                                                                                startListener.onError(error, msg);
                                                                            }

                                                                            @Override
                                                                            public void onEMVContinueTradeSucc(MPosEMVContinueTradeResult continueResult) {
                                                                                //emv流程继续交易成功
                                                                                StartPBOCResult result = new StartPBOCResult();
                                                                                // The PIN block from inputPin is returned to the
                                                                                // caller next to the decision so it can be sent
                                                                                // online.
                                                                                result.setPwdData(pinData);
                                                                                // Maps the four kernel decisions one to one onto the
                                                                                // result's own enum; any other option leaves the
                                                                                // result's option unset.
                                                                                if (continueResult.getOption().compareTo(
                                                                                        MPosEMVContinueTradeResult.EMVContinueTradeOption.APPROVE) == 0) {
                                                                                    result.setOption(StartPBOCResult.StartPBOCResultOption.APPROVE);
                                                                                } else if (continueResult.getOption().compareTo(
                                                                                        MPosEMVContinueTradeResult.EMVContinueTradeOption.DENIAL) == 0) {
                                                                                    result.setOption(StartPBOCResult.StartPBOCResultOption.DENIAL);
                                                                                } else if (continueResult.getOption().compareTo(
                                                                                        MPosEMVContinueTradeResult.EMVContinueTradeOption.IC_FALL_BACK) == 0) {
                                                                                    result.setOption(StartPBOCResult.StartPBOCResultOption.IC_FALL_BACK);
                                                                                } else if (continueResult.getOption().compareTo(
                                                                                        MPosEMVContinueTradeResult.EMVContinueTradeOption.ONLINE_REQUEST) == 0) {
                                                                                    result.setOption(StartPBOCResult.StartPBOCResultOption.ONLINE_REQUEST);
                                                                                }
                                                                                // IC card data is the DOL without its first byte
                                                                                if (null != continueResult.getDol() && continueResult.getDol().length > 0) {
                                                                                    // Skips the DOL's first byte: a 24-byte DOL yields
                                                                                    // 23 bytes, taken from indexes 1 to 23. A null or
                                                                                    // empty DOL leaves the IC card data unset.
                                                                                    byte[] all = new byte[continueResult.getDol().length - 1];
                                                                                    System.arraycopy(continueResult.getDol(), 1, all, 0, continueResult.getDol().length - 1);
                                                                                    result.setICCardData(all);
                                                                                }

                                                                                // Success is reported only here, after every stage
                                                                                // in the chain has succeeded.
                                                                                startListener.onPBOCStartSuccess(result);
                                                                            }
                                                                        });
                                                            }
                                                        });
                                            }
                                        });
                                    }
                                });
                    }
                });
            }

            // A DOL configuration failure ends the chain before any card work begins.
            @Override
            public void onError(int error, String msg) {
                startListener.onError(error, msg);
            }
        });
    }

    /**
     * Completes the EMV transaction with the host's answer. It configures a response DOL, takes
     * the issuer authentication data, response code and scripts from the host's TLV data, calls
     * emvComplete and maps its result. Unlike startPBOC, a null listener is tolerated: it is
     * checked before each callback.
     */
    public void onlineDataProcess(PBOCOnlineData pbocOnlineData,
                                  final PBOCOnlineDataProcessListener listener) {
        final MPosPBOCOnlineData mposPBOCOnlineData = new MPosPBOCOnlineData();
        // Copies only the response code and the online data, the two fields read later inside the
        // callbacks.
        final PBOCOnlineData onlineData = new PBOCOnlineData();
        onlineData.setAuthRespCode(pbocOnlineData.getAuthRespCode());
        onlineData.setOnlineData(pbocOnlineData.getOnlineData());
        // The same 20 tags as startPBOC's online DOL followed by 4F, 9B, 50 and 5F34, so the
        // response DOL holds 24 tags.
        List<String> dols = new ArrayList();

        dols.add("9F26");
        dols.add("9F27");
        dols.add("9F10");
        dols.add("9F37");
        dols.add("9F36");
        dols.add("95");
        dols.add("9A");
        dols.add("9C");
        dols.add("9F02");
        dols.add("5F2A");
        dols.add("82");
        dols.add("9F1A");
        dols.add("9F03");
        dols.add("9F33");
        dols.add("9F34");
        dols.add("9F35");
        dols.add("9F1E");
        dols.add("84");
        dols.add("9F09");
        dols.add("9F41");
        dols.add("4F");
        dols.add("9B");
        dols.add("50");
        dols.add("5F34");
        basicReader.configDol(DOLType.RESPONSE_DOL, dols, new BasicReaderListeners.ConfigDolListener() {

            @Override
            public void onError(int error, String msg) {
                if (null != listener)
                    listener.onError(error, msg);
            }

            @Override
            public void onConfigDolSucc() {
                // parseTLV gives a table keyed by hex tag string, which is why the lookups below
                // use keys such as "91".
                Hashtable<String, BERTLV> tlvs = TlvUtils.parseTLV(
                        onlineData.getOnlineData());
                // Tag 91 takes priority: its whole value becomes the issuer authentication data
                // and its last two bytes become the response code. For a 10-byte value, bytes 8
                // and 9 are copied. The value must be at least two bytes long. Without tag 91 the
                // caller's authRespCode is used.
                BERTLV bertlv = tlvs.get("91");
                if (null != bertlv) {
                    // the last two bytes of the issuer authentication data are the response code
                    byte[] icCardData = bertlv.getValueBytes();
                    mposPBOCOnlineData.setIssuerAuthentication(icCardData);
                    byte[] authRspCode = new byte[2];
                    System.arraycopy(icCardData, icCardData.length - 2, authRspCode, 0, 2);
                    mposPBOCOnlineData.setAuthorizationRespCode(authRspCode);
                } else {
                    mposPBOCOnlineData.setAuthorizationRespCode(onlineData.getAuthRespCode());
                }

                // Issuer script tags 71 and 72 are passed on only when present; absent tags leave
                // the scripts unset.
                bertlv = tlvs.get("71");
                if (null != bertlv)
                    mposPBOCOnlineData.setScript71(bertlv.getValueBytes());
                bertlv = tlvs.get("72");
                if (null != bertlv)
                    mposPBOCOnlineData.setScript72(bertlv.getValueBytes());

                basicReader.emvComplete(mposPBOCOnlineData,
                        new BasicReaderListeners.EMVCompleteListener() {
                            @Override
                            public void onError(int error, String msg) {
                                if (null != listener)
                                    listener.onError(error, msg);
                            }

                            @Override
                            public void onEMVCompleteSucc(MPosEMVCompleteResult completeResult) {
                                OnlineDataProcessResult sResult = new OnlineDataProcessResult();
                                // Maps approve, denial and IC trade failure one to one; any other
                                // AC leaves the result's option unset.
                                if (completeResult.getAc().compareTo(MPosEMVCompleteResult.AC.AC_APPROVE) == 0) {
                                    sResult.setOnlineDataProcessOption(OnlineDataProcessResult.OnlineDataProcessOption.APPROVE);
                                } else if (completeResult.getAc().compareTo(MPosEMVCompleteResult.AC.AC_DENIAL) == 0) {
                                    sResult.setOnlineDataProcessOption(OnlineDataProcessResult.OnlineDataProcessOption.DENIAL);
                                } else if (completeResult.getAc().compareTo(MPosEMVCompleteResult.AC.IC_TRADE_FAILED) == 0) {
                                    sResult.setOnlineDataProcessOption(OnlineDataProcessResult.OnlineDataProcessOption.IC_TRADE_FAILED);
                                }
                                // IC card data is the response DOL without its first byte
                                if (completeResult.getResponDOL() != null && completeResult.getResponDOL().length > 0) {
                                    // Drops the response DOL's first byte, just as startPBOC does:
                                    // a 30-byte DOL gives 29 bytes of IC card data, and a null or
                                    // empty one gives none.
                                    byte[] all = new byte[completeResult.getResponDOL().length - 1];
                                    System.arraycopy(completeResult.getResponDOL(), 1, all, 0, completeResult.getResponDOL().length - 1);
                                    sResult.setICCardData(all);
                                }

                                if (null != listener)
                                    listener.onPBOCOnlineDataProcess(sResult);
                            }
                        });
            }
        });
    }


    /**
     * Turns the driver's stop callbacks into the caller's own stop listener; the listener is used
     * without a null check.
     */
    public void PBOCStop(final PBOCStopListener listener) {
        basicReader.emvStop(new BasicReaderListeners.EMVStopListener() {
            @Override
            public void onError(int error, String msg) {
                listener.onError(error, msg);
            }

            @Override
            public void onEMVStopSucc() {
                listener.onPBOCStopSuccess();
            }
        });
    }

    public void qpbocStartTrade(MPosQPBOCStartTradeParameter parameter,
                                BasicReaderListeners.QpbocStartListener listener) {
        // The qPBOC parameter and listener pass straight through, with no DOL configuration or
        // chaining as in startPBOC.
        basicReader.qpbocStart(parameter, listener);
    }

    public void readAOfflineFlow(int index, BasicReaderListeners.ReadOfflineFlowListener
            listener) {
        // The offline record index is forwarded unchanged to the driver; deleteAOfflineFlow uses
        // the same index.
        basicReader.readOfflineFlow(index, listener);
    }

    public void deleteAOfflineFlow(int index,
                                   BasicReaderListeners.DeleteOfflineFlowListener listener) {
        this.basicReader.deleteOfflineFlow(index, listener);
    }

    public void getOfflineFlowNum(BasicReaderListeners.GetOfflineFlowNumListener listener) {
        basicReader.getOfflineFlowNum(listener);
    }

    public void deleteAllOffilineFlow(BasicReaderListeners.DeleteAllOfflineFlowListener listener) {
        this.basicReader.deleteAllOfflineFlow(listener);
    }

    /**
     * Sends pan cache 0x01, timeout byte 0x60, track key index 0x01 and manufacturer code 0x01.
     * getTrackDataPlain sends the same values but no manufacturer code.
     */
    public void getTrackDataCipher(BasicReaderListeners.GetTrackDataCipherListener listener) {
        MPosTrackParameter trackParameter = new MPosTrackParameter();
        trackParameter.setPanCache((byte) 0x01);
        trackParameter.setTimeout((byte) 0x60);
        trackParameter.setTrackKeyIndex((byte) 0x01);
        trackParameter.setManufacturerCode((byte) 0x01);
        basicReader.getTrackDataCipher(trackParameter, listener);
    }

    public void getTrackDataPlain(BasicReaderListeners.GetTrackDataPlainListener listener) {
        MPosTrackParameter trackParameter = new MPosTrackParameter();
        trackParameter.setPanCache((byte) 0x01);
        trackParameter.setTimeout((byte) 0x60);
        trackParameter.setTrackKeyIndex((byte) 0x01);
        basicReader.getTrackDataPlain(trackParameter, listener);
    }

    /**
     * The MAC is always computed with key index 0x00 and manufacturer code 0x01; only the data
     * comes from the caller.
     */
    public void calculateMac(byte[] data, BasicReaderListeners.CalcMacListener listener) {
        MPocCalculateMacDataIn dataIn = new MPocCalculateMacDataIn();
        dataIn.setMacKeyIndex((byte) 0x00);
        dataIn.setMacDataIn(data);
        dataIn.setManufacturerCode((byte) 0x01);
        basicReader.calcMac(dataIn, listener);
    }

    /**
     * Requests the PAN with force-swipe 0x00, data key index 0x01 and manufacturer code 0x01.
     */
    public void getPANPlain(BasicReaderListeners.GetPANListener listener) {
        PANParameter param = new PANParameter();
        param.setManufacturerCode((byte) 0x01);
        param.setForceSwipe((byte) 0x00);
        param.setDataKeyIndex((byte) 0x01);
        basicReader.getPan(param, listener);
    }

    /**
     * setManufacturerCode is called twice, and the later call leaves 0x00, so this request is sent
     * with manufacturer code 0x00, unlike getPANPlain which sends 0x01.
     */
    public void getPANCipher(BasicReaderListeners.GetPANCipherListener listener) {
        PANParameter param = new PANParameter();
        param.setManufacturerCode((byte) 0x01);
        param.setForceSwipe((byte) 0x00);
        param.setDataKeyIndex((byte) 0x01);
        param.setManufacturerCode((byte) 0x00);
        basicReader.getPanCipher(param, listener);
    }

    /**
     * Reads the encrypted tracks through getTrackDataCipher, then reads a random code. The four
     * track strings are captured from the first callback and delivered together with the code; an
     * error at either step goes to the same onError.
     */
    public synchronized void getTrackDataCipherRandomCode(final GetTrackDataCipherRandomListener
                                                                  listener) {
        getTrackDataCipher(new BasicReaderListeners.GetTrackDataCipherListener() {
            @Override
            public void onError(int error, String msg) {
                listener.onError(error, msg);
            }

            @Override
            public void onGetTrackDataCipherSucc(final String track1, final String track2,
                                                 final String track3, final String track4) {
                basicReader.getRandomCode(new BasicReaderListeners.GetRandomCodeListener() {
                    @Override
                    public void onError(int error, String msg) {
                        listener.onError(error, msg);
                    }

                    @Override
                    public void onGetRandomCodeSucc(String randomCode) {
                        listener.onGetTrackDataCipherSucc(track1, track2, track3, track4, randomCode);
                    }
                });
            }

        });
    }

    public void enterFirmwareUpdateMode(
            BasicReaderListeners.EnterFirmwareUpdateModeListener listener) {
        // Forwards the request and reports the outcome through the listener; updateFirmware below
        // is the separate download call.
        basicReader.enterFirmwareUpdateMode(listener);
    }

    /**
     * Uses the BaseReader cast; download progress and result are reported through the callback for
     * the firmware file at the given path.
     */
    public void updateFirmware(String path, DownloadCallback callback) {
        ((BaseReader) basicReader).updateFirmware(path, callback);
    }

    public void setUserData(UserData userData, BasicReaderListeners.SetUserDataListener listener,
                            int timeout) {
        // Exceptions thrown while the request is being sent are printed and swallowed here, so in
        // that case the listener gets no callback.
        try {
            basicReader.setUserData(userData, listener, timeout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads device info (with the fixed byte 0, where getDeviceInfo uses 13) only to get the
     * serial number, then reads the taximeter data with the caller's timeout. The serial number is
     * stored as the user data's terminal number. Unlike getDeviceInfo, this method does not update
     * the mposDeviceInfo field.
     */
    public void getTaximeterData(final BasicReaderListeners.GetTaximeterDataListener listener,
                                 final int timeout) {
        basicReader.getDeviceInfo(new BasicReaderListeners.GetDeviceInfoListener() {
            public void onError(int error, String msg) {
                listener.onError(error, msg);
            }

            public void onGetDeviceInfoSucc(final MPosDeviceInfo info) {
                basicReader.getTaximeterData(new BasicReaderListeners.GetTaximeterDataListener() {
                    public void onError(int error, String msg) {
                        listener.onError(error, msg);
                    }

                    public void onGetTaximeterDataSucc(UserData userData) {
                        userData.setTerminalNo(info.deviceSN);
                        listener.onGetTaximeterDataSucc(userData);
                    }
                }, timeout);
            }
        }, (byte) 0);
    }

    public void sendAPDU(byte[] adpu, BasicReaderListeners.SendAPDUListener listener) {
        // The APDU is sent with the fixed slot byte 0x00, the same value the power-up and
        // power-down calls below use.
        basicReader.sendApdu((byte) 0x00, adpu, listener);
    }

    public void powerUpICCard(BasicReaderListeners.PowerUpICCardListener listener) {
        basicReader.powerUpICCard((byte) 0x00, listener);

    }

    public void powerDownICCard(BasicReaderListeners.PowerDownICCardListener listener) {
        basicReader.powerDownICCard((byte) 0x00, listener);
    }

    public void loadMasterKey(Byte masterKeyIndex, byte[] data,
                              BasicReaderListeners.LoadMasterKeyListener listener) {
        // Unlike the other key loaders, this one sends the caller's index and data directly, with
        // no LoadKeyParameter and no key ID.
        basicReader.loadMasterKey(masterKeyIndex, data, listener);
    }

    public void cancleTrade() {
        // Forwards a cancel to the driver; the call takes no listener, so no result is reported.
        basicReader.cancelTrade();
    }

    public void loadQrcodePubKey(byte[] pubKey, BasicReaderListeners.LoadQrCodePublicKeyListener
            listener) {
        // The QR-code public key bytes are forwarded unchanged.
        basicReader.loadQrCodePublicKey(pubKey, listener);
    }

    public void craeteQrcodImage(String text, byte imgType,
                                 BasicReaderListeners.CreateQrCodeImageListener listener) {
        // The text and image type byte are forwarded, and the generated image comes back through
        // the listener.
        basicReader.createQrCodeImage(text, imgType, listener);
    }

    public synchronized void getSignImage(byte[] data, byte imgType,
                                          BasicReaderListeners.GetSignImageListener listener) {
        // Synchronized like addPubKey's cipher overload; the data and image type byte pass
        // straight to the driver.
        basicReader.getSignImage(data, imgType, listener);
    }

}
