/*
 * Pairs an integer error code with a message and holds the code and text constants used to fill
 * them. updateMessageFromCode looks a code up and overwrites only the message, leaving errorCode
 * untouched, so callers that change the code must call setErrorCode as well. Codes 1 to 11 except
 * 8 have their own text; every other value, including 0, 8 and the numbered codes from 12 up, gets
 * the unknown-error text.
 */
package com.landicorp.bluetooth;

public class ErrorInfo {
    /**
     * Codes from 12 up, including this one, have no case in updateMessageFromCode and map to
     * MSG_UNKNOWN there; their messages must be set directly.
     */
    public final static int CODE_CANCEL_FAILED = 14;
    public final static String MSG_CANCEL_FAILED ="Cancel failed.";

    public final static int CODE_17 =17;

    /**
     * Same text as MSG_TIMEOUT, trailing space included.
     */
    public final static String MSG_TIMEOUT_CHECK_POWER = "Timeout,prompt check the device is power on. ";

    public final static int CODE_18 = 18;

    public final static int CODE_20 = 20;

    public final static String  MSG_CHANNEL_DISCONNECTED = "Bluetooth channel disconnected";

    /**
     * Zero is success here but also falls to the default case in updateMessageFromCode.
     */
    public final static int CODE_SUCCESS = 0;

    /**
     * Protected, so only this package and subclasses can use the two parse codes and their
     * messages.
     */
    protected final static int CODE_PARSE_NOT_OVER = 1;
    protected final static String MSG_PARSE_NOT_OVER = "Parse the wave data isn't over!";

    protected final static int CODE_PARSE_ALREADY_OVER = 2;
    protected final static String MSG_PARSE_ALREADY_OVER = "Parse the wave data is already over!";
    
    public final static int CODE_DECODE_FAILED = 3;
    public final static String MSG_DECODE_FAILED = "Failed to decode audio waveform, prompt send command again.";

    public final static int CODE_OUT_OF_MEMORY = 4;
    public final static String MSG_OUT_OF_MEMORY = "Not enough memory, call closeAudioResource and open device again.";

    public final static int CODE_TIMEOUT = 5;
    public final static String MSG_TIMEOUT = "Timeout,prompt check the device is power on. ";

    public final static int CODE_BYTE_FORMAT = 6;
    public final static String MSG_BYTE_FORMAT = "Byte format error, prompt send command again.";

    public final static int CODE_FRAME_FORMAT = 7;
    public final static String MSG_FRAME_FORMAT = "Frame format error, prompt send command again.";

    public final static int CODE_UNKNOWN = 8;
    public final static String MSG_UNKNOWN = "Unknown Error, call closeResource and open device again.";

    public final static int CODE_AUDIO_TRACK_WRITE = 9;
    public final static String MSG_AUDIO_TRACK_WRITE = "AudioTrack write data error, you must call openDevice again.";

    public final static int CODE_AUDIO_RECORD_READ = 10;
    public final static String MSG_AUDIO_RECORD_READ = "AudioRecord read data error, you must call openDevice again.";

    public final static int CODE_EXCHANGE_STATE = 11;
    public final static String MSG_EXCHANGE_STATE = "Exchage state error,prompt send command again.";

    public final static int CODE_12 = 12;
    /**
     * MSG_CANCEL_SUCCESS is declared beside CODE_12 but updateMessageFromCode does not link the
     * two.
     */
    public final static String MSG_CANCEL_SUCCESS = "Cancel success.";

    public final static int CODE_13 = 13;

    private int errorCode;
    private String message;

    /**
     * The second argument is stored as the message exactly as given; no lookup by code is done.
     */
    public ErrorInfo(int errorCode, String errorInfo) {
        this.errorCode = errorCode;
        this.message = errorInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Reads only its argument, not the errorCode field; e.g. passing 5 sets MSG_TIMEOUT while
     * errorCode keeps its old value.
     */
    public void updateMessageFromCode(int errorCode) {
        switch (errorCode) {
            case CODE_PARSE_NOT_OVER: {
                setMessage(MSG_PARSE_NOT_OVER);
                break;
            }
            case CODE_PARSE_ALREADY_OVER: {
                setMessage(MSG_PARSE_ALREADY_OVER);
                break;
            }
            case CODE_DECODE_FAILED: {
                setMessage(MSG_DECODE_FAILED);
                break;
            }
            case CODE_OUT_OF_MEMORY: {
                setMessage(MSG_OUT_OF_MEMORY);
                break;
            }
            case CODE_TIMEOUT: {
                setMessage(MSG_TIMEOUT);
                break;
            }
            case CODE_BYTE_FORMAT: {
                setMessage(MSG_BYTE_FORMAT);
                break;
            }
            case CODE_FRAME_FORMAT: {
                setMessage(MSG_FRAME_FORMAT);
                break;
            }
            case CODE_AUDIO_TRACK_WRITE: {
                setMessage(MSG_AUDIO_TRACK_WRITE);
                break;
            }
            case CODE_AUDIO_RECORD_READ: {
                setMessage(MSG_AUDIO_RECORD_READ);
                break;
            }
            case CODE_EXCHANGE_STATE:{
                setMessage(MSG_EXCHANGE_STATE);
                break;
            }
            // Catches 0, 8 and every unlisted code.
            default: {
                setMessage(MSG_UNKNOWN);
                break;
            }
        }
    }
    
}
