// Stand-in for the Landi mPOS SDK's listener collection (com.landicorp.mpos.reader.BasicReaderListeners):
// the callback interfaces through which BasicReader answers each asynchronous reader command.
// Written from the callers in BasicReader, LandiMPOS and app.devicelist.TradeController.
package com.landicorp.mpos.reader;

import com.landicorp.android.mpos.reader.model.OnlineDataProcessResult;
import com.landicorp.mpos.reader.model.MPosCapability;
import com.landicorp.mpos.reader.model.MPosDeviceInfo;
import com.landicorp.mpos.reader.model.MPosKeyBoardData;
import com.landicorp.mpos.reader.model.MPosEMVCompleteResult;
import com.landicorp.mpos.reader.model.MPosEMVContinueTradeResult;
import com.landicorp.mpos.reader.model.MPosEMVProcessResult;
import com.landicorp.mpos.reader.model.MPosQpbocReadFlowResult;
import com.landicorp.mpos.reader.model.MPosSelectApplicationResult;
import com.landicorp.mpos.reader.model.UserData;

public class BasicReaderListeners {

    public enum CardType { MAGNETIC_CARD, IC_CARD, RF_CARD }

    public enum WaitCardType { MAGNETIC_CARD, IC_CARD, MAGNETIC_IC_CARD, RF_CARD, MAGNETIC_IC_RF_CARD }

    public enum DeviceElectricity { BAD_BATTERY, NEED_CHARGE, LOW_BATTERY, NORMAL_BATTERY, HIGH_BATTERY, FULL_BATTERY }

    public enum QpbocStartTrade { OFFLINE_APPROVE, OFFLINE_REFUSE, TURN_ONLINE, TURN_PAYOFF, FAILURE }

    public enum QuerryMasterKeyResult { HAS_MATERKEY, NO_MASTERKEY }

    public interface OpenDeviceListener {
        void openSucc();

        void openFail();
    }

    public interface CloseDeviceListener {
        void closeSucc();
    }

    public interface CancelTradeListener extends OnErrorListener {
        void onCancelTradeSucc();
    }

    public interface AcquireKeyLoadRequestDataListener extends OnErrorListener {
        void onAcquireKeyLoadRequestDataSucc(byte[] arg0);
    }

    public interface AcquireTerminalAuthenDataListener extends OnErrorListener {
        void onAcquireTerminalAuthenDataSucc(byte[] arg0);
    }

    public interface ActiveM1CardListener extends OnErrorListener {
        void onActiveM1CardSucc(String arg0, String arg1, String arg2);
    }

    public interface AddAidListener extends OnErrorListener {
        void onAddAidSucc();
    }

    public interface AddDataToM1CardListener extends OnErrorListener {
        void onAddDataToM1CardSucc();
    }

    public interface AddPubKeyCipherListener extends OnErrorListener {
        void onAddPubKeyCipherSucc(byte[] arg0);
    }

    public interface AddPubKeyListener extends OnErrorListener {
        void onAddPubKeySucc();
    }

    public interface AuthM1CardListener extends OnErrorListener {
        void onAuthM1CardSucc();
    }

    public interface BackLightOffListener extends OnErrorListener {
        void onBackLightOffSucc();
    }

    public interface BackLightOnListener extends OnErrorListener {
        void onBackLightOnSucc();
    }

    public interface BeepListener extends OnErrorListener {
        void onBeepSucc();
    }

    public interface CalcMacListener extends OnErrorListener {
        void onCalcMacSucc(byte[] arg0);
    }

    public interface CheckICCardOnListener extends OnErrorListener {
        void onCheckICCardOnSucc(boolean arg0);
    }

    public interface ClearAidsListener extends OnErrorListener {
        void onClearAidsSucc();
    }

    public interface ClearPubKeysListener extends OnErrorListener {
        void onClearPubKeysSucc();
    }

    public interface ClearReversalListener extends OnErrorListener {
        void onClearReversalSucc();
    }

    public interface ClearScreenAndBackLightOffListener extends OnErrorListener {
        void onClearScreenAndBackLightOffSucc();
    }

    public interface ClearScreenListener extends OnErrorListener {
        void onClearScreenSucc();
    }

    public interface ConfigDolListener extends OnErrorListener {
        void onConfigDolSucc();
    }

    public interface CopyDataFromM1CardListener extends OnErrorListener {
        void onCopyDataFromM1CardSucc();
    }

    public interface CreateKeyPairListtener extends OnErrorListener {
        void onCreateKeyPairListtener(String arg0);
    }

    public interface CreateQrCodeImageListener extends OnErrorListener {
        void onCreateQrCodeImageSucc();
    }

    public interface DeleteAidListener extends OnErrorListener {
        void onDeleteAidSucc();
    }

    public interface DeleteAllOfflineFlowListener extends OnErrorListener {
        void onDeleteAllOfflineFlow();
    }

    public interface DeleteOfflineFlowListener extends OnErrorListener {
        void onDeleteOfflineFlow();
    }

    public interface DeletePubKeyListener extends OnErrorListener {
        void onDeletePubKeySucc();
    }

    public interface DispatchServerAuthenDataListener extends OnErrorListener {
        void onDispatchServerAuthenDataSucc();
    }

    public interface DisplayLinesListener extends OnErrorListener {
        void onDisplayLinesSucc();
    }

    public interface EMVCompleteListener extends OnErrorListener {
        void onEMVCompleteSucc(MPosEMVCompleteResult arg0);
    }

    public interface EMVContinueTradeListener extends OnErrorListener {
        void onEMVContinueTradeSucc(MPosEMVContinueTradeResult arg0);
    }

    public interface EMVProcessListener extends OnErrorListener {
        void onEMVProcessSucc(MPosEMVProcessResult arg0);
    }

    public interface EMVStopListener extends OnErrorListener {
        void onEMVStopSucc();
    }

    public interface EnterFirmwareUpdateModeListener extends OnErrorListener {
        void onEnterFirmwareUpdateModeSucc();
    }

    public interface FinalSelectListener extends OnErrorListener {
        void onFinalSelectSucc(MPosSelectApplicationResult arg0);
    }

    public interface GetCipherDataListener extends OnErrorListener {
        void onGetCipherData(byte[] arg0);
    }

    public interface GetDateTimeListener extends OnErrorListener {
        void onGetDateTimeSucc(String arg0);
    }

    public interface GetDeviceCapabilityListener extends OnErrorListener {
        void onGetDeviceCapabilitySucc(MPosCapability arg0);
    }

    public interface GetDeviceElectricityListener extends OnErrorListener {
        void onGetDeviceElectricitySucc(DeviceElectricity arg0);
    }

    public interface GetDeviceInfoListener extends OnErrorListener {
        void onGetDeviceInfoSucc(MPosDeviceInfo arg0);
    }

    public interface GetDolDataListener extends OnErrorListener {
        void onGetDolDataSucc(byte[] arg0);
    }

    public interface GetOfflineFlowNumListener extends OnErrorListener {
        void onGetOfflineFlowNum(int arg0);
    }

    public interface GetPANCipherListener extends OnErrorListener {
        void onGetPANCipherSucc(String arg0);
    }

    public interface GetPANListener extends OnErrorListener {
        void onGetPANSucc(String arg0);
    }

    public interface GetRandomCodeListener extends OnErrorListener {
        void onGetRandomCodeSucc(String arg0);
    }

    public interface GetSignImageListener extends OnErrorListener {
        void onGetSignImageSucc(byte[] arg0);
    }

    public interface GetSignatureDataListener extends OnErrorListener {
        void onGetSignatureData(String arg0);
    }

    public interface GetTaximeterDataListener extends OnErrorListener {
        void onGetTaximeterDataSucc(UserData arg0);
    }

    public interface GetTrackDataCipherListener extends OnErrorListener {
        void onGetTrackDataCipherSucc(String arg0, String arg1, String arg2, String arg3);
    }

    public interface GetTrackDataPlainListener extends OnErrorListener {
        void onGetTrackDataPlainSucc(String arg0, String arg1, String arg2);
    }

    public interface InputPinListener extends OnErrorListener {
        void onInputPinSucc(byte[] arg0);
    }

    public interface LightOffListener extends OnErrorListener {
        void onLightOffSucc();
    }

    public interface LightOnListener extends OnErrorListener {
        void onLightOnSucc();
    }

    public interface LoadMacKeyListener extends OnErrorListener {
        void onLoadMacKeySucc();
    }

    public interface LoadMasterKeyListener extends OnErrorListener {
        void onLoadMasterKeySucc();
    }

    public interface LoadPinKeyListener extends OnErrorListener {
        void onLoadPinKeySucc();
    }

    public interface LoadQrCodePublicKeyListener extends OnErrorListener {
        void onLoadQrCodePublicKeySucc();
    }

    public interface LoadSessionKeyListener extends OnErrorListener {
        void onLoadSessionKeySucc();
    }

    public interface LoadTrackKeyListener extends OnErrorListener {
        void onLoadTrackKeySucc();
    }

    public interface LoadX509CrtListener extends OnErrorListener {
        void onLoadX509CrtSucc();
    }

    public interface PowerDownICCardListener extends OnErrorListener {
        void onPowerDownICCardSucc();
    }

    public interface PowerOffW1CardListener extends OnErrorListener {
        void onPowerOffW1CardSucc();
    }

    public interface PowerUpICCardListener extends OnErrorListener {
        void onPowerUpICCardSucc(String arg0);
    }

    public interface PrintListener extends OnErrorListener {
        void onPrintSucc();
    }

    public interface QpbocStartListener extends OnErrorListener {
        void onQpbocStartSucc(QpbocStartTrade arg0);
    }

    public interface QuerryKeyInfoListener extends OnErrorListener {
        void onQuerryKeyInfoSucc(QuerryMasterKeyResult arg0, Byte arg1);
    }

    public interface ReadM1CardDataListener extends OnErrorListener {
        void onReadM1CardDataSucc(String arg0);
    }

    public interface ReadOfflineFlowListener extends OnErrorListener {
        void onReadOfflineFlowSucc(MPosQpbocReadFlowResult arg0);
    }

    public interface ReadReversalListener extends OnErrorListener {
        void onReadReversalSucc(byte[] arg0);
    }

    public interface RequestRSAPinListener extends OnErrorListener {
        void onRequestRSAPinSucc(byte[] arg0);
    }

    public interface ResetDeviceListener extends OnErrorListener {
        void onResetDeviceSucc();
    }

    public interface SendAPDUListener extends OnErrorListener {
        void onSendAPDUSucc(byte[] arg0);
    }

    public interface SendCommandListnener extends OnErrorListener {
        void onSendCommandSucc(String arg0);
    }

    public interface SetBackLightLevelListener extends OnErrorListener {
        void onSetBackLightLevelSucc();
    }

    public interface SetDateTimeListener extends OnErrorListener {
        void onSetDateTimeSucc();
    }

    public interface SetTLVListener extends OnErrorListener {
        void onSetTLVSucc();
    }

    public interface SetTerminalInfoListener extends OnErrorListener {
        void onSetTerminalInfoSucc();
    }

    public interface SetUserDataListener extends OnErrorListener {
        void onSetUserDataSucc();
    }

    public interface StartEmvTradeListener extends OnErrorListener {
        void onStartEmvTradeSucc(MPosSelectApplicationResult arg0);
    }

    public interface SubDataFromM1CardListener extends OnErrorListener {
        void onSubDataFromM1CardSucc();
    }

    public interface TestCommunicationLinkListener extends OnErrorListener {
        void onTestCommunicationLinkSucc();
    }

    public interface UpdateMasterKeyListener extends OnErrorListener {
        void onUpdateMasterKeySucc();
    }

    public interface WaitForInputDataListener extends OnErrorListener {
        void onWaitForInputDataSucc(String arg0);
    }

    public interface WaitingCardListener extends OnErrorListener {
        void onWaitingCardSucc(CardType arg0);
    }

    public interface WaitingCardUnplugListener extends OnErrorListener {
        void onWaitingCardUnplugSucc();
    }

    public interface WriteM1CardDataListener extends OnErrorListener {
        void onWriteM1CardDataSucc();
    }

    public interface WriteReversalListener extends OnErrorListener {
        void onWriteReversalSucc();
    }

    public interface GetDeviceKeyBoardListener extends OnErrorListener {
        void onGetDeviceKeyBoardSucc(MPosKeyBoardData data);
    }

    public interface GetUserDataListener extends OnErrorListener {
        void onGetUserDataSucc(String userData);
    }
}
