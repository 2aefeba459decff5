// Stand-in for the card reader hardware (a Landi M35 mPOS reached over Bluetooth or the audio jack).
// It is the device end of CommunicationManagerBase: it takes the request frames that the SDK's
// BaseReader sends (CLA INS P1 P2, data length, TLV data, Le), works out the command, and answers
// with TLV data and a status word as the reader would. The card that is "swiped" and the PIN that the
// cardholder "types" are set by the caller (a test or the start command) with insertCard / setPin.
// Each read of its terminal data hands out the trace number it holds and advances it.
// Keys: work keys arrive encrypted under the terminal master key (3DES ECB, 16 bytes + 3-byte check
// value); PIN blocks are ANSI X9.8 under the PIN key; MACs are 3DES CBC-MACs under the MAC key.
// Magnetic-stripe reads, PIN entry, MAC, keys and user data are served; EMV (IC card) commands are
// answered "not supported", so IC cards can't be used with this stand-in. It keeps the IC-card
// parameters the terminal loads into it (AIDs, CA public keys); while it holds none, it reports
// EMV parameter version 00000000, and the terminal downloads them from the host first.
package com.landicorp.robert.comm.api;

import android.os.Handler;
import android.os.Looper;

import com.landicorp.mpos.reader.BasicReader;
import com.landicorp.mpos.reader.CommandFactory;
import com.landicorp.mpos.util.BERTLV;
import com.landicorp.mpos.util.TlvUtils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SimulatedCardReader extends CommunicationManagerBase {
    /** Terminal master key the stand-in readers (and the stand-in payment host) start with. */
    public static final String DEFAULT_MASTER_KEY = "0123456789ABCDEFFEDCBA9876543210";

    /** BasicReader.getRandomCodeCommand (protected there). */
    private static final long GET_RANDOM_CODE_COMMAND = 1097532440576L;
    private static final int SW_OK = 0x9000;
    private static final int SW_TIMEOUT = 0x8E10;
    private static final int SW_USER_CANCEL = 0x8E11;
    private static final int SW_UNSUPPORTED = 0x8E13;
    private static final int SW_NO_CARD = 0x8E50;
    private static final int SW_LOADKEY_ERROR = 0xCA03;

    /** A card as the reader sees it. */
    public static class Card {
        public final String pan;
        public final String expiry;
        public final String track2;
        public final String track3;

        public Card(String pan, String expiry) {
            this(pan, expiry, pan + "=" + expiry + "2010000000000", null);
        }

        public Card(String pan, String expiry, String track2, String track3) {
            this.pan = pan;
            this.expiry = expiry;
            this.track2 = track2;
            this.track3 = track3;
        }
    }

    private final DeviceInfo deviceInfo;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SecureRandom random = new SecureRandom();
    private byte[] masterKey = hex(DEFAULT_MASTER_KEY);
    private byte[] pinKey;
    private byte[] macKey;
    private byte[] trackKey;
    private final Map<String, BERTLV> userData = new LinkedHashMap<String, BERTLV>();
    /** IC-card parameters loaded: AIDs by 9F06, CA public keys by RID (9F06) + index (9F22). */
    private final Map<String, byte[]> aids = new LinkedHashMap<String, byte[]>();
    private final Map<String, byte[]> caKeys = new LinkedHashMap<String, byte[]>();
    private volatile Card card;
    private volatile String pin;
    private volatile boolean connected;
    private volatile int exchangeSerial;

    /** name is what a Bluetooth search shows, e.g. "M35-12345678". */
    public SimulatedCardReader(String name, String address) {
        this.deviceInfo = new DeviceInfo(name, address, DeviceCommunicationChannel.BLUETOOTH);
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setMasterKey(String hexKey) {
        masterKey = hex(hexKey);
    }

    /**
     * The terminal data kept in the reader (as the acquirer's setup puts it there): merchant and
     * terminal numbers, batch and trace.
     */
    public void setUserData(String merchantNo, String terminalNo, String batchNo, String traceNo) {
        putUserData("FF51", merchantNo);
        putUserData("FF53", terminalNo);
        putUserData("FF2D", batchNo);
        putUserData("FF02", traceNo);
    }

    private void putUserData(String tag, String value) {
        if (value != null) {
            userData.put(tag, new BERTLV(tag, value.getBytes(StandardCharsets.US_ASCII)));
        }
    }

    /** The card the cardholder swipes; null takes it away (a card wait then times out). */
    public void insertCard(Card card) {
        this.card = card;
    }

    /** The PIN the cardholder types on the reader; null means the entry is cancelled. */
    public void setPin(String pin) {
        this.pin = pin;
    }

    /** The reader loses its IC-card parameters, as after a reset. */
    public void clearEmvParams() {
        aids.clear();
        caKeys.clear();
    }

    /** The AIDs loaded into the reader (hex). */
    public Set<String> aids() {
        return aids.keySet();
    }

    /** The CA public keys loaded into the reader (RID + index, hex). */
    public Set<String> caKeys() {
        return caKeys.keySet();
    }

    @Override
    public int openDevice(String identifier, CommunicationCallBack callBack, CommunicationMode mode) {
        if (!deviceInfo.getIdentifier().equals(identifier)) {
            return -1;
        }
        connected = true;
        return 0;
    }

    @Override
    public void closeDevice() {
        connected = false;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public void cancelExchange() {
        exchangeSerial++;
    }

    @Override
    public void exchangeData(final byte[] frame, long timeout, final CommunicationCallBack callBack) {
        final int serial = ++exchangeSerial;
        final byte[] reply;
        byte[] r;
        try {
            r = answer(frame);
        } catch (Exception e) {
            r = status(null, 0x8E01);
        }
        reply = r;
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onSendOk();
                if (serial == exchangeSerial && connected) {
                    callBack.receive(reply);
                }
            }
        });
    }

    private static long id(long command) {
        return command & 0xFFFFFFFFFFL;
    }

    private byte[] answer(byte[] frame) throws Exception {
        if (frame.length < 7) {
            return status(null, 0x8E02);
        }
        long cmd = ((frame[0] & 0xFFL) << 32) | ((frame[1] & 0xFFL) << 24) | ((frame[2] & 0xFFL) << 16)
                | ((frame[3] & 0xFFL) << 8) | (frame[frame.length - 1] & 0xFFL);
        int len = ((frame[4] & 0xFF) << 8) | (frame[5] & 0xFF);
        byte[] data = Arrays.copyOfRange(frame, 6, 6 + len);
        Hashtable<String, BERTLV> in = TlvUtils.parseTLV(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        if (cmd == id(BasicReader.getDeviceInfoCommand)) {
            put(out, "FF21", deviceInfo.getName().getBytes(StandardCharsets.US_ASCII));
            put(out, "FF26", "1.0.0".getBytes(StandardCharsets.US_ASCII));
            put(out, "FF29", "M35".getBytes(StandardCharsets.US_ASCII));
            put(out, "DF01", hex(deviceInfo.getName().replaceAll("[^0-9]", "") + "00"));
            put(out, "FF30", new byte[]{80});
            // EMV parameter version: none (zeros) until the terminal has loaded AIDs and keys
            put(out, "FF69", aids.isEmpty() && caKeys.isEmpty() ? new byte[4] : new byte[]{0x20, 0x15, 0x01, 0x01});
        } else if (cmd == id(BasicReader.getDateTimeCommand)) {
            out.write(new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()).getBytes(StandardCharsets.US_ASCII));
        } else if (cmd == id(BasicReader.setUserDataCommand)) {
            for (BERTLV t : in.values()) {
                userData.put(t.getTag(), t);
            }
        } else if (cmd == id(BasicReader.getUserDataCommand)) {
            for (BERTLV t : userData.values()) {
                out.write(t.toBytes());
            }
            // as the device does, the trace number read out is used up: the next read (the next transaction) gets the following one
            BERTLV trace = userData.get("FF02");
            if (trace != null) {
                putUserData("FF02", String.format("%06d", Integer.parseInt(new String(trace.getValueBytes(), StandardCharsets.US_ASCII)) % 999999 + 1));
            }
        } else if (cmd == id(BasicReader.getElectricityCommand)) {
            put(out, "FF54", new byte[]{0x04});
        } else if (cmd == id(BasicReader.queryKeyInfoCommand)) {
            out.write(0x01);
        } else if (cmd == id(BasicReader.loadTrackKeyCommand) || cmd == id(BasicReader.loadPinKeyCommand)
                || cmd == id(BasicReader.loadMacKeyCommand)) {
            byte[] key = workKey(in);
            if (key == null) {
                return status(null, SW_LOADKEY_ERROR);
            }
            if (cmd == id(BasicReader.loadTrackKeyCommand)) {
                trackKey = key;
            } else if (cmd == id(BasicReader.loadPinKeyCommand)) {
                pinKey = key;
            } else {
                macKey = key;
            }
        } else if (cmd == id(BasicReader.waitCardCommand)) {
            if (card == null) {
                return status(null, SW_TIMEOUT);
            }
            put(out, "FF4E", new byte[]{0x01});
        } else if (cmd == id(BasicReader.getPanCommand)) {
            if (card == null) {
                return status(null, SW_NO_CARD);
            }
            put(out, "FF03", card.pan.getBytes(StandardCharsets.US_ASCII));
        } else if (cmd == id(BasicReader.getTrackCipherCommand) || cmd == id(BasicReader.getTrackCipherByCardCommand)) {
            if (card == null) {
                return status(null, SW_NO_CARD);
            }
            put(out, "FF23", hex(card.pan.length() % 2 == 0 ? card.pan : card.pan + "F"));
            put(out, "5F24", card.expiry.getBytes(StandardCharsets.US_ASCII));
            put(out, "FF24", encryptTrack(card.track2));
            if (card.track3 != null) {
                put(out, "FF25", encryptTrack(card.track3));
            }
        } else if (cmd == id(GET_RANDOM_CODE_COMMAND)) {
            byte[] r = new byte[8];
            random.nextBytes(r);
            put(out, "FF40", r);
        } else if (cmd == id(BasicReader.inputPinCommand)) {
            if (pin == null) {
                return status(null, SW_USER_CANCEL);
            }
            if (card == null || pinKey == null) {
                return status(null, 0xCA01);
            }
            put(out, "FF07", pinBlock(pinKey, pin, card.pan));
        } else if (cmd == id(BasicReader.calcMacCommand)) {
            if (macKey == null) {
                return status(null, 0xC203);
            }
            BERTLV macData = in.get("DF06");
            put(out, "FF0E", mac(macKey, macData == null ? new byte[0] : macData.getValueBytes()));
        } else if (cmd == id(BasicReader.clearAidsCommand)) {
            aids.clear();
        } else if (cmd == id(BasicReader.clearPubKeysCommand)) {
            caKeys.clear();
        } else if (cmd == id(BasicReader.addAidCommand) || cmd == id(BasicReader.addPubKeyCommand)) {
            BERTLV rid = in.get("9F06");
            if (rid == null) {
                return status(null, 0x8E02);
            }
            if (cmd == id(BasicReader.addAidCommand)) {
                aids.put(hexOf(rid.getValueBytes()), data);
            } else {
                BERTLV index = in.get("9F22");
                caKeys.put(hexOf(rid.getValueBytes()) + (index == null ? "" : hexOf(index.getValueBytes())), data);
            }
        } else if (isPlainAcknowledge(cmd)) {
            // accepted, nothing to answer
        } else {
            return status(null, SW_UNSUPPORTED);
        }
        return status(out.toByteArray(), SW_OK);
    }

    private static boolean isPlainAcknowledge(long cmd) {
        long[] ack = {BasicReader.resetDeviceCommand, BasicReader.setDateTimeCommand, BasicReader.setTerminalInfoCommand,
                BasicReader.testLinkCommand, BasicReader.beepCommand, BasicReader.lightOnCommand,
                BasicReader.lightOffCommand, BasicReader.clearScreenCommand, BasicReader.displayLineCommand,
                BasicReader.displayLinesCommand, BasicReader.emvStopCommand,
                BasicReader.clearReversalCommand, BasicReader.writeReversalCommand, BasicReader.backLightOnCommand,
                BasicReader.backLightOffCommand, BasicReader.clearScreenBackLightOffCommand};
        for (long a : ack) {
            if (cmd == id(a)) {
                return true;
            }
        }
        return false;
    }

    /** A work key from a load command: 16 bytes under the master key, then a 3-byte check value. */
    private byte[] workKey(Hashtable<String, BERTLV> in) throws Exception {
        BERTLV t = in.get("DF04");
        if (t == null || t.getLength() < 19) {
            return null;
        }
        byte[] v = t.getValueBytes();
        byte[] key = des3(masterKey, Arrays.copyOfRange(v, 0, 16), false);
        byte[] kcv = des3(key, new byte[8], true);
        for (int i = 0; i < 3; i++) {
            if (kcv[i] != v[16 + i]) {
                return null;
            }
        }
        return key;
    }

    private byte[] encryptTrack(String track) throws Exception {
        byte[] plain = hex(track.replace('=', 'D') + (track.length() % 2 == 0 ? "" : "F"));
        if (trackKey == null) {
            return plain;
        }
        byte[] padded = Arrays.copyOf(plain, (plain.length + 7) / 8 * 8);
        return des3(trackKey, padded, true);
    }

    private static void put(ByteArrayOutputStream out, String tag, byte[] value) throws Exception {
        out.write(new BERTLV(tag, value).toBytes());
    }

    private static byte[] status(byte[] data, int sw) {
        int n = data == null ? 0 : data.length;
        byte[] r = new byte[n + 2];
        if (data != null) {
            System.arraycopy(data, 0, r, 0, n);
        }
        r[n] = (byte) (sw >> 8);
        r[n + 1] = (byte) sw;
        return r;
    }

    // ---- crypto shared with the stand-in payment host ----

    public static byte[] hex(String s) {
        if (s.length() % 2 != 0) {
            s = "0" + s;
        }
        byte[] r = new byte[s.length() / 2];
        for (int i = 0; i < r.length; i++) {
            r[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return r;
    }

    public static String hexOf(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x & 0xFF));
        }
        return sb.toString();
    }

    /** 3DES (two-key, 16 bytes) in ECB mode over whole 8-byte blocks. */
    public static byte[] des3(byte[] key16, byte[] data, boolean encrypt) throws Exception {
        byte[] k = new byte[24];
        System.arraycopy(key16, 0, k, 0, 16);
        System.arraycopy(key16, 0, k, 16, 8);
        Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
        c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(k, "DESede"));
        return c.doFinal(data);
    }

    /** 3DES CBC-MAC with a zero IV over the data padded with zeros: the last 8-byte block. */
    public static byte[] mac(byte[] key16, byte[] data) throws Exception {
        byte[] k = new byte[24];
        System.arraycopy(key16, 0, k, 0, 16);
        System.arraycopy(key16, 0, k, 16, 8);
        byte[] padded = Arrays.copyOf(data, Math.max(8, (data.length + 7) / 8 * 8));
        Cipher c = Cipher.getInstance("DESede/CBC/NoPadding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DESede"), new IvParameterSpec(new byte[8]));
        byte[] all = c.doFinal(padded);
        return Arrays.copyOfRange(all, all.length - 8, all.length);
    }

    /** ANSI X9.8 PIN block (format 0) under the PIN key. */
    public static byte[] pinBlock(byte[] pinKey16, String pin, String pan) throws Exception {
        StringBuilder p = new StringBuilder(String.format("%02d", pin.length())).append(pin);
        while (p.length() < 16) {
            p.append('F');
        }
        String digits = pan.substring(0, pan.length() - 1);
        String a = "0000" + digits.substring(Math.max(0, digits.length() - 12));
        byte[] pb = hex(p.toString());
        byte[] ab = hex(a);
        for (int i = 0; i < 8; i++) {
            pb[i] ^= ab[i];
        }
        return des3(pinKey16, pb, true);
    }

    /** The PIN in an ANSI X9.8 block, or null when the block is not well formed. */
    public static String pinOf(byte[] pinKey16, byte[] block, String pan) throws Exception {
        byte[] pb = des3(pinKey16, block, false);
        String digits = pan.substring(0, pan.length() - 1);
        byte[] ab = hex("0000" + digits.substring(Math.max(0, digits.length() - 12)));
        for (int i = 0; i < 8; i++) {
            pb[i] ^= ab[i];
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : pb) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        int n = Integer.parseInt(sb.substring(0, 2));
        if (n < 4 || n > 12) {
            return null;
        }
        return sb.substring(2, 2 + n);
    }

    static String argTag(int i) {
        return CommandFactory.argTag(i);
    }
}
