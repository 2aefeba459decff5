// Stand-in for the Landi mPOS SDK's reader base (com.landicorp.mpos.reader.BaseReader): the layer between
// BasicReader's commands and the communication manager. It keeps the command in flight (commandId) and
// the callback of each command, frames command data into an APDU-like request, passes it to the device
// through CommunicationManagerBase, and hands each reply back through receive().
package com.landicorp.mpos.reader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.landicorp.liu.comm.api.DownloadCallback;
import com.landicorp.mpos.reader.BasicReaderListeners.*;
import com.landicorp.mpos.reader.model.BasicRequestPacket;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;

public abstract class BaseReader implements CommunicationManagerBase.CommunicationCallBack {
    protected boolean debug = false;
    protected long commandId;
    protected Context context;
    protected CommunicationManagerBase manager;
    private Handler handler;

    protected CancelTradeListener cancelTradeListener;
    protected GetDeviceInfoListener deviceInfoListener;
    protected SetUserDataListener setUserDataListener;
    protected GetUserDataListener getUserDataListener;
    protected GetDeviceKeyBoardListener deviceKeyBoardListener;
    protected GetTaximeterDataListener getTaximeterDataListener;
    protected AcquireKeyLoadRequestDataListener acquireKeyLoadRequestDataListener;
    protected AcquireTerminalAuthenDataListener acquireTerminalAuthenDataListener;
    protected ActiveM1CardListener activeM1CardListener;
    protected AddAidListener addAidListener;
    protected AddDataToM1CardListener addDataToM1CardListener;
    protected AddPubKeyCipherListener addPubKeyCipherListener;
    protected AddPubKeyListener addPubKeyListener;
    protected AuthM1CardListener authM1CardListener;
    protected BackLightOffListener backLightOffListener;
    protected BackLightOnListener backLightOnListener;
    protected BeepListener beepListener;
    protected CalcMacListener calcMacListener;
    protected CheckICCardOnListener checkICCardOnListener;
    protected ClearAidsListener clearAidsListener;
    protected ClearPubKeysListener clearPubKeysListener;
    protected ClearReversalListener clearReversalListener;
    protected ClearScreenAndBackLightOffListener clearScreenAndBackLightOffListener;
    protected ClearScreenListener clearScreenListener;
    protected ConfigDolListener configDolListener;
    protected CopyDataFromM1CardListener copyDataFromM1CardListener;
    protected CreateKeyPairListtener createKeyPairListener;
    protected CreateQrCodeImageListener createQrCodeImageListener;
    protected GetDateTimeListener dateTimeListener;
    protected DeleteAidListener deleteAidListener;
    protected DeleteAllOfflineFlowListener deleteAllOfflineFlowListener;
    protected DeleteOfflineFlowListener deleteOfflineFlowListener;
    protected DeletePubKeyListener deletePubKeyListener;
    protected GetDeviceCapabilityListener deviceCapabilityListener;
    protected GetDeviceElectricityListener deviceElectricityListener;
    protected DispatchServerAuthenDataListener dispatchServerAuthenDataListener;
    protected DisplayLinesListener displayLinesListener;
    protected EMVCompleteListener emvCompleteListener;
    protected EMVContinueTradeListener emvContinueTradeListener;
    protected EMVProcessListener emvProcessListener;
    protected EMVStopListener emvStopListener;
    protected EnterFirmwareUpdateModeListener enterFirmwareUpdateModeListener;
    protected FinalSelectListener finalSelectListener;
    protected GetCipherDataListener getCipherDataListener;
    protected GetDolDataListener getDolDataListener;
    protected GetOfflineFlowNumListener getOfflineFlowNumListener;
    protected GetPANCipherListener getPanCipherListener;
    protected GetPANListener getPanListener;
    protected GetRandomCodeListener getRandomCodeListener;
    protected GetSignImageListener getSignImageListener;
    protected GetSignatureDataListener getSignatureDataListener;
    protected GetTrackDataCipherListener getTrackDataCipherListener;
    protected GetTrackDataPlainListener getTrackDataPlainListener;
    protected InputPinListener inputPinListener;
    protected LightOffListener lightOffListener;
    protected LightOnListener lightOnListener;
    protected LoadMacKeyListener loadMacKeyListener;
    protected LoadMasterKeyListener loadMasterKeyListener;
    protected LoadPinKeyListener loadPinKeyListener;
    protected LoadQrCodePublicKeyListener loadQrCodePublicKeyListener;
    protected LoadSessionKeyListener loadSessionKeyListener;
    protected LoadTrackKeyListener loadTrackKeyListener;
    protected LoadX509CrtListener loadX509CrtListener;
    protected PowerDownICCardListener powerDownICCardListener;
    protected PowerOffW1CardListener powerOffW1CardListener;
    protected PowerUpICCardListener powerUpICCardListener;
    protected PrintListener printListener;
    protected QpbocStartListener qpbocStartListener;
    protected QuerryKeyInfoListener queryKeyInfoListener;
    protected ReadM1CardDataListener readM1CardDataListener;
    protected ReadOfflineFlowListener readOfflineFlowListener;
    protected ReadReversalListener readReversalListener;
    protected RequestRSAPinListener requestRsaPinListener;
    protected ResetDeviceListener resetDeviceListener;
    protected SendAPDUListener sendApduListener;
    protected SendCommandListnener sendCommandListener;
    protected SetBackLightLevelListener setBackLightLevelListener;
    protected SetDateTimeListener setDateTimeListener;
    protected SetTLVListener setTlvListener;
    protected StartEmvTradeListener startEmvTradeListener;
    protected SubDataFromM1CardListener subDataFromM1CardListener;
    protected SetTerminalInfoListener terminalInfoListener;
    protected TestCommunicationLinkListener testLinkListener;
    protected UpdateMasterKeyListener updateMasterKeyListener;
    protected WaitForInputDataListener waitForInputDataListener;
    protected WaitingCardListener waitingCardListener;
    protected WaitingCardUnplugListener waitingCardUnplugListener;
    protected WriteM1CardDataListener writeM1CardDataListener;
    protected WriteReversalListener writeReversalListener;

    public abstract CommandFactory createCommandFactory();

    public void init(Context context) {
        this.context = context;
        this.handler = new Handler(Looper.getMainLooper());
    }

    public void startSearchDevice(CommunicationManagerBase.DeviceSearchListener listener, boolean bluetooth,
                                  boolean usb, long timeout) {
        CommunicationManagerBase.searchDevices(listener, bluetooth || usb, timeout);
    }

    public void stopSearchDevice() {
        CommunicationManagerBase.stopSearch();
    }

    public void openDevice(DeviceInfo deviceInfo, OpenDeviceListener listener) {
        openDevice(CommunicationManagerBase.CommunicationMode.MODE_DUPLEX, deviceInfo, listener);
    }

    public void openDevice(CommunicationManagerBase.CommunicationMode mode, DeviceInfo deviceInfo,
                           final OpenDeviceListener listener) {
        CommunicationManagerBase m = CommunicationManagerBase.getInstance(deviceInfo);
        final boolean ok = m != null && m.openDevice(deviceInfo.getIdentifier(), this, mode) == 0;
        if (ok) {
            manager = m;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (ok) {
                    listener.openSucc();
                } else {
                    listener.openFail();
                }
            }
        });
    }

    public void breakOpenProcess() {
        CommunicationManagerBase.stopSearch();
    }

    public void closeDevice(final CloseDeviceListener listener) {
        if (manager != null) {
            manager.closeDevice();
            manager = null;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.closeSucc();
                }
            }
        });
    }

    public boolean isConnected() {
        return manager != null && manager.isConnected();
    }

    /** Cancels the command the device is working on (a card wait, a PIN entry). */
    public void cancelTrade() {
        if (manager != null) {
            manager.cancelExchange();
        }
    }

    public void updateFirmware(String path, DownloadCallback callback) {
        downloadFile(path, callback);
    }

    protected void downloadFile(String path, final DownloadCallback callback) {
        // The stand-in device takes no firmware: the download is refused as an error.
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onDownloadError(-1);
                }
            }
        });
    }

    public void send(byte[] command) {
        sendWithTimeout(command, 10 * 1000);
    }

    /**
     * Frames the command data built by the CommandFactory for the command in commandId (its five
     * low bytes are CLA, INS, P1, P2 and Le) and sends it. Raw commands (negative ids) go as they are.
     */
    public void sendWithTimeout(byte[] command, int timeout) {
        byte[] frame = command;
        if (commandId > 0) {
            long id = commandId;
            frame = new BasicRequestPacket((byte) (id >> 32), (byte) (id >> 24), (byte) (id >> 16),
                    (byte) (id >> 8), command, (byte) id).toBytes();
        }
        if (manager == null || !manager.isConnected()) {
            post(new Runnable() {
                @Override
                public void run() {
                    handleError(7, "device not connected");
                }
            });
            return;
        }
        manager.exchangeData(frame, timeout, this);
    }

    protected void post(Runnable r) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(r);
    }
}
