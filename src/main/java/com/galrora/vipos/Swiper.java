/*
 * Drives an audio-jack card reader: a headset-plug receiver detects the device, silences the
 * ringer, sets music volume to its maximum, opens the native audio link and starts a 30-second
 * detection timer. The public operations start, updateWorkkey, encryptPin and calMac run only in
 * STATE_IDLE. Each one marks STATE_PROCESSING, arms a timeout timer and calls a native method. The
 * static callBack methods pack results into Bundles and post them to a static Handler, which
 * returns the state to idle, cancels timers and reports to SwiperListener. State, timers, context
 * and listener are static, so every instance shares them.
 */
package com.galrora.vipos;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Create one instance per reader session and call release when done; the constructor registers a
 * receiver that must be unregistered.
 */
public class Swiper {
    /**
     * Set to true when the plug broadcast reports state 1, and false otherwise.
     */
    private boolean isHeadsetUnplugged = false;
    private boolean isMicUnplugged = false;
    /**
     * Guards the plug branch so a repeated plug broadcast does not save the volume again or
     * restart detection; it also decides whether unplug restores the saved volume.
     */
    private boolean isPluggedIn = false;
    /**
     * Never read or written in the shown code; isDetected() derives its answer from status
     * instead.
     */
    private boolean isDetected = false;
    /**
     * Timeout in milliseconds for updateWorkkey, encryptPin and calMac; start takes its own
     * timeout in seconds instead.
     */
    private int timeout = 30000;
    private int musicVolume = 0;
    /**
     * -1 means no ringer mode is saved, so setAudioSlent(false) restores a mode at most once per
     * saved value.
     */
    private int ringerMode = -1;

    static {
        // Runs at class initialization, before any native method can be called; if the library is
        // missing, an UnsatisfiedLinkError is thrown at that point.
        System.loadLibrary("audcom");
    }

    /**
     * 扩展错误
     */
    private static final int RET_RESULT_NO_PSAM = 0x01;
    private static final int RET_RESULT_PSAM_NO_POWER = 0x02;
    private static final int RET_RESULT_PSAM_INIT_ERR = 0x03;
    private static final int RET_RESULT_PSAM_SELECT_DF_ERR = 0x04;
    private static final int RET_RESULT_PSAM_AUTH_ERR = 0x05;
    private static final int RET_RESULT_PSAM_DES_PIN_ERR = 0x06;
    private static final int RET_RESULT_PSAM_DES_DATA_ERR = 0x07;
    private static final int RET_RESULT_PSAM_CAL_MAC_ERR = 0x08;
    private static final int RET_RESULT_PSAM_READ_FILE_ERR = 0x09;
    private static final int RET_RESULT_PSAM_NO_RESPONSE = 0x0A;
    private static final int RET_RESULT_PSAM_CMD_EXEC_ERR = 0x0B;
    private static final int RET_RESULT_PSAM_UPDATE_RECORD_ERR = 0x0C;
    private static final int RET_RESULT_PSAM_READ_AUTH_KEY_ERR = 0x0D;

    /**
     * Codes 0x0E to 0x12 report the TKEY card, and each is matched by a case in getErrMsg.
     */
    private static final int RET_RESULT_NO_TKEY = 0x0E;
    private static final int RET_RESULT_TKEY_INIT_ERR = 0x0F;
    private static final int RET_RESULT_TKEY_SELECT_DF_ERR = 0x10;
    private static final int RET_RESULT_TKEY_CHECK_PIN_ERR = 0x11;
    private static final int RET_RESULT_TKEY_GET_AUTH_KEY_ERR = 0x12;
    private static final int SC_INIT_DES_ERROR = 0x13;
    private static final int RET_RESULT_MSR_ERR = 0x14;
    private static final int SC_DES_ERROR = 0x15;

    private static final int RET_RESULT_SUCCESS = 0x00;
    private static final int SIM_CHECKERR = 0x17;
    private static final int SIM_CMD_NO_SUPPORT = 0x18;
    private static final int SIM_CMD_NO_SUCCESS = 0x19;
    private static final int SIM_KEYINDEX_ERR = 0x1A;

    private static final int SIM_WKEY_NO_UPDATE = 0x1B;
    private static final int SIM_MKEY_NO_UPDATE = 0x1C;
    private static final int SIM_WKEY_CHK_ERR = 0x1D;
    private static final int SIM_MKEY_CHK_ERR = 0x1E;

    /**
     * 0x16 fills the gap between SC_DES_ERROR and SIM_CHECKERR, so each code from 0x00 to 0x1E has
     * exactly one constant.
     */
    private static final int SIM_TIMEOUT = 0x16;

    /**
     * Static and overwritten by each constructor, so the static handler reads files through the
     * most recently supplied context.
     */
    private static Context mContext = null;

    /**
     * Changed only through setState, so the listener hears every transition, including a
     * transition to the same state.
     */
    private static SwiperState status = SwiperState.STATE_NONE;
    private static Timer swiperTimer = null;
    private static TimerTask swiperTimerTask = null;
    private static Timer detectedTimer = null;
    private static TimerTask detectedTimerTask = null;
    private static boolean paramExistFlag = false;
    private static SwiperListener swiperListener = null;

    private static String strKsn;
    private static String strBattery;
    /**
     * Written by the timer thread in startMsrTimer and read on the handler's thread, which is why
     * it is volatile.
     */
    private static volatile boolean isTimeout;

    /**
     * High nibble of the first HW_VERSION byte from a successful init; stop_swiper receives it,
     * and it stays 0 before any successful init.
     */
    private static int hwVer;

    public static final int SWIPER_GET_PAN = 0;
    public static final int SWIPER_GET_ENCRYP_TRACKS = 1;
    public static final int APDU_SWIPER_TIMEOUT = 30000;
    public static final int AUDIO_CARD_DETECTED_TIMEOUT = 30000;

    /**
     * Moves NONE to DETECTING on plug, then to IDLE when init completes, to PROCESSING during an
     * operation, and back to IDLE; unplug or detection timeout returns it to NONE.
     */
    public enum SwiperState {
        STATE_NONE, // 没有检测到设备
        STATE_DETECTING, // 正在检测设备
        STATE_IDLE, // 空闲状态，可以执行加解密及读卡操作
        STATE_PROCESSING, // 正在处理事务
        STATE_MAX;
    }

    /**
     * Message codes sent by the callBack methods and the detection timer and dispatched in
     * handler.handleMessage; the GET_PAN and UPDATE_PROGRAM cases do nothing there.
     */
    private static final int MSG_INITIAL_COMPLETE = 1;
    private static final int MSG_GET_PAN_COMPLETE = 2;
    private static final int MSG_GET_ENCRYPT_TRACK_COMPLETE = 3;
    private static final int MSG_GET_TMK_INITIAL_COMPLETE = 4;
    private static final int MSG_GET_ENCRYPT_PIN_COMPLETE = 5;
    private static final int MSG_GET_CAL_MAC_COMPLETE = 6;
    private static final int MSG_DETECTED_TIMEOUT = 7;
    private static final int MSG_UPDATE_PROGRAM = 8;
    private static final int MSG_STOP_SWIPER_COMPLETE = 9;

    /**
     * Handles the sticky ACTION_HEADSET_PLUG broadcast, so the current jack state is also
     * delivered right after registration in the constructor.
     */
    private BroadcastReceiver handSetReceiver = new BroadcastReceiver() { // 注册接收耳机插入状态改变的广播监听
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_HEADSET_PLUG)) { // 如果系统广播为耳机插入或拔出
                int state = intent.getIntExtra("state", 0); // 先获取Intent的state数值，它表示了耳机的状态。

                if (state == 1) // 若数值为1，则表示耳机已插入，设置变量来记录该状态
                {
                    isHeadsetUnplugged = true;
                } else {
                    isHeadsetUnplugged = false;
                }

                int microphone = intent.getIntExtra("microphone", 0); // 获取Intent的micorphone数值，它表示了麦克风的状态。
                if (microphone == 1) // 若数值为1，则表示支持麦克风。
                {
                    isMicUnplugged = true;
                } else {
                    isMicUnplugged = false;
                }

                // Only a plug with a microphone counts as the reader; a plug without a microphone
                // takes the unplug branch.
                if (isMicUnplugged && isHeadsetUnplugged) // 如果当前已插入耳机且支持麦克风
                {
                    if (isPluggedIn) {
                        return;
                    }

                    isPluggedIn = true;

                    setState(SwiperState.STATE_DETECTING);

                    // Saves the current ringer mode before switching to silent; the unplug branch
                    // and release restore it.
                    setAudioSlent(true);

                    AudioManager localAudioManager = (AudioManager) context
                            .getSystemService(Context.AUDIO_SERVICE);
                    // The volume is saved before it is raised so the unplug branch can put it
                    // back.
                    musicVolume = localAudioManager
                            .getStreamVolume(AudioManager.STREAM_MUSIC);

                    localAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                            localAudioManager
                                    .getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                            AudioManager.FLAG_ALLOW_RINGER_MODES);

                    if (swiperListener != null) {
                        swiperListener.onPlugged();
                    }

                    // Detection must finish within AUDIO_CARD_DETECTED_TIMEOUT; otherwise the
                    // handler receives MSG_DETECTED_TIMEOUT and drops back to STATE_NONE.
                    startDetectedTimer();

                    audComInit();

                } else // 如果当前已拔出耳机
                {
                    // Timers are cleared here so that a pending detection timeout or operation
                    // timeout cannot fire after the device is gone.
                    setState(SwiperState.STATE_NONE);

                    clearDetectedTimer();
                    clearMsrTimer();

                    setAudioSlent(false);

                    // The saved volume is written back only when the reader was plugged in.
                    if (isPluggedIn) {

                        AudioManager localAudioManager = (AudioManager) context
                                .getSystemService(Context.AUDIO_SERVICE);

                        localAudioManager.setStreamVolume(
                                AudioManager.STREAM_MUSIC, musicVolume,
                                AudioManager.FLAG_ALLOW_RINGER_MODES);
                    }

                    // Closes the native audio link even when no reader was plugged in, for example
                    // on a plug without a microphone.
                    audcom_close();

                    if (swiperListener != null) {
                        swiperListener.onUnPlugged();
                    }
                    // Reset last so the next plug with a microphone runs full detection again.
                    isPluggedIn = false;

                }
            }
        }
    };

    /**
     * system_close runs before the receiver is registered and system_init runs after it; the
     * receiver can fire as soon as it is registered because the plug broadcast is sticky.
     */
    public Swiper(Context context, SwiperListener listener) {
        mContext = context;
        swiperListener = listener;
        system_close();
        IntentFilter localIntentFilter = new IntentFilter(
                Intent.ACTION_HEADSET_PLUG);
        localIntentFilter.setPriority(10000);

        context.registerReceiver(handSetReceiver, localIntentFilter);
        system_init();
    }

    /**
     * Returns null only in STATE_NONE; otherwise it returns the KSN from the last successful init,
     * which may be null if no init has succeeded yet.
     */
    public String getKsn() {
        if (status == SwiperState.STATE_NONE) {
            return null;
        }
        return strKsn;
    }

    /**
     * Holds the same rule as getKsn; the value is the two-digit battery string formatted in the
     * init handler.
     */
    public String getBattery() {
        if (status == SwiperState.STATE_NONE) {
            return null;
        }
        return strBattery;
    }

    // 检测设备状态
    private boolean checkSwiperState() {
        // Only STATE_IDLE accepts a new operation, so a second call made while one is processing
        // returns -1 until the completion message restores idle.
        if (status == SwiperState.STATE_IDLE) {
            return true;
        }
        return false;
    }

    // 开始读卡
    public int start(int timeoutSeconds) {
        // The timeout timer is armed before the state change and the native call, so a device that
        // never answers is stopped after timeoutSeconds seconds.
        if (checkSwiperState()) {
            // timeoutSeconds is converted to milliseconds, so 30 becomes 30000; a negative value
            // makes Timer.schedule throw IllegalArgumentException before the state changes.
            startMsrTimer(timeoutSeconds * 1000);
            setState(SwiperState.STATE_PROCESSING);
            get_track();
            LogUtil.i("VIPOS_DEMO", "start()-->start------");
            return 0;
        }
        LogUtil.i("VIPOS_DEMO", "start()-->return -1------");
        return -1;
    }

    // 停止读卡
    public void stop() {
        // The timer is cleared first so it cannot also call stop_swiper; isTimeout stays false,
        // and the stop completion therefore does not trigger onTimeout.
        clearMsrTimer();
        stop_swiper(hwVer);

    }

    // 更新工作密钥
    public int updateWorkkey(String pin, String mac, String magData) {
        if (checkSwiperState()) {
            // Each of the three strings must have at least 40 characters, or -2 is returned before
            // any state change or timer.
            if (pin.length() < 40) {
                return -2; // 参数错误 暂时不判断每一位
            }

            if (mac.length() < 40) {
                return -2; // 参数错误 暂时不判断每一位
            }

            if (magData.length() < 40) {
                return -2; // 参数错误 暂时不判断每一位
            }

            startMsrTimer(timeout);
            setState(SwiperState.STATE_PROCESSING);

            // Builds a 60-byte block with 20 bytes each from pin, mac and magData, at offsets 0,
            // 20 and 40.
            byte[] bKey = new byte[60];
            byte[] bPin = Convert.hexStringToByte(pin);
            byte[] bMac = Convert.hexStringToByte(mac);
            byte[] bMagData = Convert.hexStringToByte(magData); // 磁道加密密钥
            System.arraycopy(bPin, 0, bKey, 0, 20);
            System.arraycopy(bMac, 0, bKey, 20, 20);
            System.arraycopy(bMagData, 0, bKey, 40, 20);

            // The result arrives later as MSG_GET_TMK_INITIAL_COMPLETE, which reports it through
            // onUpdateWorkkeyComplete.
            update_workkey(bKey, bKey.length);

            return 0;
        }
        return -1;
    }

    // 加密PIN
    public int encryptPin(String pan) {
        if (checkSwiperState()) {
            startMsrTimer(timeout);

            setState(SwiperState.STATE_PROCESSING);

            // pan is not length-checked; the decoded array and its length go straight to the
            // native call, and the result comes back as MSG_GET_ENCRYPT_PIN_COMPLETE.
            byte[] bPan = Convert.hexStringToByte(pan);

            encrypt_pin(bPan, bPan.length);

            return 0;
        }
        return -1;
    }

    // 计算MAC
    public int calMac(String mac) {
        if (checkSwiperState()) {
            startMsrTimer(timeout);

            setState(SwiperState.STATE_PROCESSING);

            // The result comes back as MSG_GET_CAL_MAC_COMPLETE and is reported through
            // onCalMacComplete.
            byte[] bMac = Convert.hexStringToByte(mac);

            cal_mac(bMac, bMac.length);

            return 0;
        }
        return -1;
    }

    // 获取当前设备状态
    public SwiperState getState() {
        return status;
    }

    // 判断设备是否已连接
    public boolean isDetected() {
        // STATE_DETECTING counts as not detected, because the device is connected only after init
        // completes.
        if (status == SwiperState.STATE_IDLE
                || status == SwiperState.STATE_PROCESSING) {
            return true;
        }
        return false;
    }

    // 设置读卡超时
    public void setTimeout(int timeout) {
        // No range check here; the value goes directly to Timer.schedule on the next operation, so
        // a negative value throws at that point.
        this.timeout = timeout;
    }

    // 固件升级
    public int startUpdateAP(byte[] data, int size) {
        // Unlike the other operations, this one sets no timer and no STATE_PROCESSING, and the
        // boolean result of updateprogram is ignored; 0 only means the call was made.
        if (checkSwiperState()) {
            updateprogram(data, size);
            return 0;
        }
        return -1;
    }

    // 释放监听，释放声道
    public void release() {
        // The volume saved on plug is not restored here; only the unplug branch of the receiver
        // restores it.
        clearDetectedTimer();
        clearMsrTimer();
        setAudioSlent(false);
        audcom_close();
        if (handSetReceiver != null) {
            // unregisterReceiver throws IllegalArgumentException if the receiver is no longer
            // registered, so release must be called only once per instance.
            mContext.unregisterReceiver(handSetReceiver);
        }
        system_close();
    }

    // 设置状态并回调
    private static void setState(SwiperState state) {
        // The listener is called on whichever thread calls setState: the receiver's thread for
        // plug events and the handler's thread for completions.
        status = state;
        if (swiperListener != null) {
            swiperListener.onStatusChange(status);
        }
    }

    // 声音设备开启
    private void audComInit() {
        // Four bytes saved by the init handler are read back so audcom_start can receive the
        // parameters from the previous successful detection.
        byte[] data = new byte[4];
        File paramFile = mContext.getFileStreamPath("audio_param.txt");
        if (paramFile.exists()) {
            LogUtil.e("VIPOS_DEMO", "audComInit-->paramFile.exists----");
            FileInputStream is = null;
            try {
                is = new FileInputStream(paramFile);
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            }
            DataInputStream dataIn = new DataInputStream(is);

            try {
                // read may fill fewer than four bytes if the file is shorter, and any bytes it
                // does not fill keep their earlier value.
                dataIn.read(data);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    dataIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The flag tells audcom_start whether the data array holds saved parameters.
            paramExistFlag = true;
        } else {
            paramExistFlag = false;
        }

        audcom_start(paramExistFlag, data);
    }

    /**
     * Cancels the task and the timer thread and nulls both fields; it is safe to call when no
     * timer is set.
     */
    protected static void clearMsrTimer() {
        if (swiperTimerTask != null) {
            swiperTimerTask.cancel();
            swiperTimerTask = null;
        }

        if (swiperTimer != null) {
            swiperTimer.cancel();
            swiperTimer.purge();
            swiperTimer = null;
        }
    }

    /**
     * Any earlier operation timer is cancelled first, so at most one operation timeout is pending
     * at a time.
     */
    protected void startMsrTimer(int timeout) {
        clearMsrTimer();
        swiperTimer = new Timer();
        swiperTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Set before stop_swiper so the handler can tell the resulting stop completion
                // came from a timeout rather than from stop().
                isTimeout = true;
                stop_swiper(hwVer);
            }
        };
        swiperTimer.schedule(swiperTimerTask, timeout);
    }

    protected static void clearDetectedTimer() {
        if (detectedTimerTask != null) {
            detectedTimerTask.cancel();
            detectedTimerTask = null;
        }

        if (detectedTimer != null) {
            detectedTimer.cancel();
            detectedTimer.purge();
            detectedTimer = null;
        }
    }

    /**
     * Restarting cancels any earlier detection timer, so only the latest plug event can time out.
     */
    protected void startDetectedTimer() {
        clearDetectedTimer();
        detectedTimer = new Timer();

        detectedTimerTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.what = MSG_DETECTED_TIMEOUT;
                handler.sendMessage(msg);
            }
        };
        // Fires once after 30000 ms; the successful init handler cancels it before it can fire.
        detectedTimer.schedule(detectedTimerTask, AUDIO_CARD_DETECTED_TIMEOUT);
    }

    /**
     * XOR of the first len bytes; for example {0x01, 0x02, 0x04} gives 0x07, and len 0 gives 0.
     */
    private byte LRC(byte[] temp, int len) {
        byte re = 0;
        for (int i = 0; i < len; i++) {
            re = (byte) (re ^ temp[i]);
        }
        return re;
    }

    private void setAudioSlent(boolean enable) {
        AudioManager audioManager = (AudioManager) mContext
                .getSystemService(Context.AUDIO_SERVICE);

        if (enable) {
            ringerMode = audioManager.getRingerMode();
            audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        } else if (ringerMode != -1) {
            audioManager.setRingerMode(ringerMode);
            ringerMode = -1;
        }
    }

    /**
     * Packs the init result into a Bundle and posts MSG_INITIAL_COMPLETE, so the result is handled
     * on the handler's thread.
     */
    @SuppressWarnings("unused")
    private static void callBackInit(int initialStatus, int deviceBattery,
                                     byte[] byKsn, byte[] INITIAL_PARAM, byte[] HW_VERSION, byte[] byMACSN) {
        Message msg = Message.obtain();
        msg.what = MSG_INITIAL_COMPLETE;
        Bundle bundle = new Bundle();
        bundle.putInt("INITIAL_STATUS", initialStatus);
        bundle.putInt("DEVICE_BATTERY", deviceBattery);
        bundle.putByteArray("DEVICE_ID", byKsn);
        bundle.putByteArray("INITIAL_PARAM", INITIAL_PARAM);
        bundle.putByteArray("HW_VERSION", HW_VERSION);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    @SuppressWarnings("unused")
    private static void callBackGetPan(int getPanStatus, byte[] pan) {
        Message msg = Message.obtain();
        msg.what = MSG_GET_PAN_COMPLETE;
        Bundle bundle = new Bundle();
        bundle.putInt("GET_PAN_STATUS", getPanStatus);
        bundle.putByteArray("PAN_BYTE", pan);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    @SuppressWarnings("unused")
    private static void callBackGetTrackEnc(int getTrackStatus, byte[] pan,
                                            byte[] valid, byte[] track2, byte[] track3) {
        Message msg = Message.obtain();
        msg.what = MSG_GET_ENCRYPT_TRACK_COMPLETE;
        Bundle bundle = new Bundle();
        bundle.putInt("GET_ENCRYPT_TRACK_STATUS", getTrackStatus);
        bundle.putByteArray("EXPIRY_DATE", valid);
        bundle.putByteArray("PAN", pan);
        bundle.putByteArray("TRACK2", track2);
        bundle.putByteArray("TRACK3", track3);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    @SuppressWarnings("unused")
    private static void callBackUpdateAP(int status, int cur, int all) {
    }

    @SuppressWarnings("unused")
    private static void callBackTmkInitial(int tmkInitialStatus) {
        Message msg = Message.obtain();
        msg.what = MSG_GET_TMK_INITIAL_COMPLETE;
        Bundle bundle = new Bundle();
        bundle.putInt("TMK_INITIAL_STATE", tmkInitialStatus);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    @SuppressWarnings("unused")
    private static void callBackEncryptPin(int encryptPinStatus,
                                           byte[] encryptPin) {
        Message msg = Message.obtain();
        msg.what = MSG_GET_ENCRYPT_PIN_COMPLETE;
        Bundle bundle = new Bundle();
        bundle.putInt("ENCRYPT_PIN_STATE", encryptPinStatus);
        bundle.putByteArray("ENCRYPT_PIN", encryptPin);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    @SuppressWarnings("unused")
    private static void callBackCalMac(int calMacStatus, byte[] calMac) {
        Message msg = Message.obtain();
        msg.what = MSG_GET_CAL_MAC_COMPLETE;
        Bundle bundle = new Bundle();
        bundle.putInt("CAL_MAC_STATE", calMacStatus);
        bundle.putByteArray("MAC", calMac);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    @SuppressWarnings("unused")
    private static void callBackStopSwiper(int stopSwiperStatus) {
        Message msg = Message.obtain();
        msg.what = MSG_STOP_SWIPER_COMPLETE;
        Bundle bundle = new Bundle();
        bundle.putInt("STOP_SWIPER_STATE", stopSwiperStatus);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * Maps device status codes to Chinese messages; success and any unlisted code produce no
     * message text.
     */
    private static String getErrMsg(int error) {
        String errMsg = "";
        switch (error) {
            case RET_RESULT_NO_PSAM:
                errMsg = "没有PSAM卡";
                break;
            case RET_RESULT_PSAM_NO_POWER:
                errMsg = "SIM卡已下电";
                break;
            case RET_RESULT_PSAM_INIT_ERR:
                errMsg = "PSAM初始化失败";
                break;
            case RET_RESULT_PSAM_SELECT_DF_ERR:
                errMsg = "PSAM选择DF错误";
                break;
            case RET_RESULT_PSAM_AUTH_ERR:
                errMsg = "PSAM双向认证失败";
                break;
            case RET_RESULT_PSAM_DES_PIN_ERR:
                errMsg = "加密密码错误";
                break;
            case RET_RESULT_PSAM_DES_DATA_ERR:
                errMsg = "加密数据错误";
                break;
            case RET_RESULT_PSAM_CAL_MAC_ERR:
                errMsg = "计算MAC错误";
                break;
            case RET_RESULT_PSAM_READ_FILE_ERR:
                errMsg = "读记录文件错误";
                break;
            case RET_RESULT_PSAM_NO_RESPONSE:
                errMsg = "PSAM卡没有响应";
                break;
            case RET_RESULT_PSAM_CMD_EXEC_ERR:
                errMsg = "执行PSAM指令错误";
                break;
            case RET_RESULT_PSAM_UPDATE_RECORD_ERR:
                errMsg = "更新PSAM记录错误";
                break;
            case RET_RESULT_PSAM_READ_AUTH_KEY_ERR:
                errMsg = "读取认证密钥错误";
                break;
            case RET_RESULT_NO_TKEY:
                errMsg = "没有插入TKEY卡";
                break;
            case RET_RESULT_TKEY_INIT_ERR:
                errMsg = "TKEY卡初始化错误";
                break;
            case RET_RESULT_TKEY_SELECT_DF_ERR:
                errMsg = "TKEY卡选择DF错误";
                break;
            case RET_RESULT_TKEY_CHECK_PIN_ERR:
                errMsg = "TKEY卡校验PIN错误";
                break;
            case RET_RESULT_TKEY_GET_AUTH_KEY_ERR:
                errMsg = "TKEY卡获取认证密钥错误";
                break;
            case SC_INIT_DES_ERROR:
                errMsg = "加密初始化失败";
                break;
            case SC_DES_ERROR:
                errMsg = "加密失败";
                break;
            case RET_RESULT_MSR_ERR:
                errMsg = "刷卡失败";
                break;
            case RET_RESULT_SUCCESS:
                errMsg = "";
                break;
            case SIM_CHECKERR:
                errMsg = "奇偶校验错误";
                break;
            case SIM_CMD_NO_SUPPORT:
                errMsg = "命令不支持";
                break;
            case SIM_CMD_NO_SUCCESS:
                errMsg = "命令返回不是9000";
                break;
            case SIM_KEYINDEX_ERR:
                errMsg = "密钥索引错误";
                break;
            case SIM_WKEY_NO_UPDATE:
                errMsg = "工作密钥没有更新";
                break;
            case SIM_MKEY_NO_UPDATE:
                errMsg = "Master Key没有更新";
                break;
            case SIM_WKEY_CHK_ERR:
                errMsg = "工作密钥 检验失败";
                break;
            case SIM_MKEY_CHK_ERR:
                errMsg = "检验失败";
                break;
            case SIM_TIMEOUT:
                errMsg = "操作超时";
                break;
            default:
                break;
        }
        return errMsg;
    }

    @SuppressLint("HandlerLeak")
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            switch (msg.what) {
                case MSG_INITIAL_COMPLETE:
                    // Idle is set and the detection timer is cancelled even when INITIAL_STATUS
                    // reports failure, and the listener still receives that status.
                    setState(SwiperState.STATE_IDLE);
                    clearDetectedTimer();

                    int st = data.getInt("INITIAL_STATUS");
                    // Only a successful init saves four parameter bytes and refreshes the battery,
                    // KSN and hardware version; a failed init leaves the earlier values in place.
                    if (st == RET_RESULT_SUCCESS) {
                        try {
                            FileOutputStream paramOut = mContext
                                    .openFileOutput("audio_param.txt",
                                            Context.MODE_WORLD_READABLE);
                            DataOutputStream oStream = new DataOutputStream(
                                    paramOut);
                            byte[] tmp = new byte[4];
                            System.arraycopy(data.getByteArray("INITIAL_PARAM"),
                                    0, tmp, 0, 4);
                            oStream.write(tmp);
                            paramOut.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // For example, battery 7 becomes "07", and 100 stays "100".
                        strBattery = String.format("%02d", data
                                .getInt("DEVICE_BATTERY"));
                        strKsn = Convert.bytesToHexString(data
                                .getByteArray("DEVICE_ID"));
                        // Keeps the high nibble, so 0x23 gives 0x20; because the byte is
                        // sign-extended, a byte with its top bit set gives a negative int.
                        hwVer = ((data.getByteArray("HW_VERSION"))[0] & ~0x0F);
                    }

                    // Set regardless of status, but audComInit sets this flag again from the file
                    // on each plug before using it.
                    paramExistFlag = true;
                    if (swiperListener != null) {
                        swiperListener.onDetectedComplete(st,
                                strKsn, strBattery);
                    }
                    break;
                case MSG_GET_PAN_COMPLETE:
                    break;
                case MSG_GET_ENCRYPT_TRACK_COMPLETE:
                    // A track result that arrives after an unplug or timeout has changed the state
                    // is dropped, and no callback is made.
                    if (status == SwiperState.STATE_PROCESSING) {
                        setState(SwiperState.STATE_IDLE);

                        clearMsrTimer();

                        String pan = null;
                        String track2 = null;
                        String track3 = null;
                        String expiryDate = null;
                        // This local shadows the static status field for the rest of the block, so
                        // the listener receives the device result code.
                        int status = data.getInt("GET_ENCRYPT_TRACK_STATUS");
                        if (status == RET_RESULT_SUCCESS) {
                            expiryDate = Convert.bytesToHexString(data
                                    .getByteArray("EXPIRY_DATE"));

                            byte[] panArray = data.getByteArray("PAN");
                            // Finds the first zero byte: for bytes '4','1','2',0,'9' the PAN
                            // becomes "412".
                            int n = 0;
                            for (; n < panArray.length; n++) {
                                if (panArray[n] == 0) {
                                    break;
                                }
                            }
                            pan = new String(panArray).substring(0, n);
                            track2 = Convert.bytesToHexString(data
                                    .getByteArray("TRACK2"));
                            track3 = Convert.bytesToHexString(data
                                    .getByteArray("TRACK3"));
                        }
                        if (swiperListener != null) {
                            swiperListener.onGetTrackInfoComplete(status,
                                    pan, expiryDate, track2, track3);
                        }
                    }
                    break;
                case MSG_UPDATE_PROGRAM:
                    break;
                case MSG_GET_TMK_INITIAL_COMPLETE:
                    // Unlike the other completions, this case does not check for STATE_PROCESSING,
                    // so it always returns to idle.
                    setState(SwiperState.STATE_IDLE);

                    clearMsrTimer();

                    // Success reaches the listener as 0 and any other code as -1.
                    int tmkStatus = data.getInt("TMK_INITIAL_STATE");
                    if (swiperListener != null) {
                        if (tmkStatus == RET_RESULT_SUCCESS) {
                            swiperListener.onUpdateWorkkeyComplete(RET_RESULT_SUCCESS);
                        } else {
                            swiperListener.onUpdateWorkkeyComplete(-1);
                        }
                    }
                    break;
                case MSG_GET_ENCRYPT_PIN_COMPLETE:
                    // Like the track case, a late result is ignored unless an operation is still
                    // processing; the PIN is sent as hex only on success.
                    if (status == SwiperState.STATE_PROCESSING) {
                        setState(SwiperState.STATE_IDLE);

                        clearMsrTimer();

                        String pin = null;
                        int encryptPinStatus = data
                                .getInt("ENCRYPT_PIN_STATE");
                        if (encryptPinStatus == RET_RESULT_SUCCESS) {
                            pin = Convert.bytesToHexString(data
                                    .getByteArray("ENCRYPT_PIN"));
                        }
                        if (swiperListener != null) {
                            swiperListener.onEncryptPinComplete(
                                    encryptPinStatus, pin);
                        }
                    }
                    break;
                case MSG_GET_CAL_MAC_COMPLETE:
                    // The MAC is sent as hex only on success; any other status reaches the
                    // listener with a null MAC.
                    if (status == SwiperState.STATE_PROCESSING) {
                        setState(SwiperState.STATE_IDLE);

                        clearMsrTimer();

                        String mac = null;
                        int calMacStatus = data.getInt("CAL_MAC_STATE");
                        if (calMacStatus == RET_RESULT_SUCCESS) {
                            mac = Convert
                                    .bytesToHexString(data.getByteArray("MAC"));
                        }
                        if (swiperListener != null) {
                            swiperListener.onCalMacComplete(calMacStatus,
                                    mac);
                        }
                    }
                    break;
                case MSG_DETECTED_TIMEOUT:
                    // Runs only if init did not complete in time; it closes the audio link and
                    // reports status -1 with a null KSN and null battery.
                    setState(SwiperState.STATE_NONE);

                    clearDetectedTimer();

                    audcom_close();

                    if (swiperListener != null) {
                        swiperListener.onDetectedComplete(-1, null,
                                null);
                    }
                    break;
                case MSG_STOP_SWIPER_COMPLETE:
                    // Returns to idle after either kind of stop; isTimeout is cleared before
                    // onTimeout so the next stop starts with it false.
                    setState(SwiperState.STATE_IDLE);

                    if (isTimeout) {
                        isTimeout = false;
                        swiperListener.onTimeout();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Native entry points in the audcom library; each public operation calls one of them and
     * returns at once, and the outcome is handled later when the matching message reaches the
     * handler.
     */
    private native void system_init();

    private native void system_close();

    private static native void audcom_start(boolean firstOpen, byte[] param);

    private static native void audcom_close();

    private native void get_track(); // 执行刷卡命令

    private native boolean updateprogram(byte[] cmd, int i);

    private native void send(byte[] cmd, int i);

    private native void update_workkey(byte[] cmd, int i);

    private native void encrypt_pin(byte[] cmd, int i);

    private native void cal_mac(byte[] cmd, int i);

    private native void stop_swiper(int hwVer);

    /**
     * Every callback runs on the handler's thread, except onPlugged, onUnPlugged and the
     * onStatusChange calls made from the plug receiver.
     */
    public interface SwiperListener {
        public void onPlugged();

        public void onUnPlugged();

        public void onStatusChange(SwiperState swiperState);

        public void onTimeout();

        public void onDetectedComplete(int status, String ksn,
                                       String battery);

        public void onGetTrackInfoComplete(int status, String pan,
                                           String expiryDate, String hexTrack2, String hexTrack3);

        public void onUpdateWorkkeyComplete(int status);

        public void onEncryptPinComplete(int status, String encryptPin);

        public void onCalMacComplete(int status, String mac);
    }
}
