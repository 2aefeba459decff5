/*
 * Stand-in for the acquirer's payment host that the card-payment code (finance.SignOnRequest,
 * finance.TransFinance2) talks to over TCP with ISO 8583 messages: a small working server on
 * 127.0.0.1. Each message is preceded by its length in two bytes (as app.transport.Transceiver
 * sends it) and is read and written with the project's own codec (iso8583.Iso8583Packet).
 *
 * It answers per the fields: sign-on (0800) hands out the terminal's work keys (PIN, MAC, track)
 * encrypted under its master key (field 62) and the batch (field 60); the IC-card parameters (AIDs,
 * CA public keys, stubs/data/pos_emv.json) are listed (0820) and handed out one by one (0800), the
 * kind and step told by the last three digits of field 60, as finance.ParamDownloader2 sets them;
 * a purchase (0200, 000000)
 * or void (0200, 200000) is checked - MAC (field 64), known card (field 2), PIN block (field 52,
 * against the card's PIN), balance - approved or declined with a field-39 code, and recorded in
 * the Store table "pos_txns" (which the posApp stand-in's queries read); a reversal (0400)
 * cancels the recorded transaction (garbleNextReply damages the next answer, as a line fault would,
 * so that the terminal reverses it). Cards (PAN, PIN, balance) come from stubs/data/pos_cards.json.
 * start() sets the setting "xunjia.poshost" that points the app's Transceiver here.
 */
package com.pelrirex.stub.pos;

import com.landicorp.robert.comm.api.SimulatedCardReader;
import com.pelrirex.stub.server.Store;

import java.io.DataInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import com.landicorp.mpos.util.BERTLV;
import com.landicorp.mpos.util.TlvUtils;

import iso8583.Iso8583Packet;

public final class PaymentHost {
    public static final String HOST_PROPERTY = "xunjia.poshost";
    /** Bytes before the MAC'd part of a message (TPDU and header), as TransFinance2 counts them. */
    private static final int HEADER = 11;

    private static PaymentHost running;

    private final Store store;
    private final ServerSocket server;
    private final Map<String, byte[][]> terminalKeys = new HashMap<>();
    private int batch = 1;
    private int nextRef = 100001;
    /** The next purchase or void answer is damaged on the line (its MAC no longer matches). */
    private static volatile boolean garbleNext;

    /**
     * Starts the host once per class loader (any free port) and points "xunjia.poshost" at it, again on each
     * call: another class loader's host may have taken the setting since.
     */
    public static synchronized PaymentHost start(Store store) throws IOException {
        if (running == null) {
            running = new PaymentHost(store);
        }
        System.setProperty(HOST_PROPERTY, "127.0.0.1:" + running.server.getLocalPort());
        return running;
    }

    private PaymentHost(Store store) throws IOException {
        this.store = store;
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(this::acceptLoop, "payment-host-stand-in");
        t.setDaemon(true);
        t.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "payment-host-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try (Socket socket = s) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            while (true) {
                int len;
                try {
                    len = in.readUnsignedShort();
                } catch (IOException eof) {
                    return;
                }
                byte[] request = new byte[len];
                in.readFully(request);
                byte[] reply = answer(request);
                out.writeShort(reply.length);
                out.write(reply);
                out.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    synchronized byte[] answer(byte[] request) throws Exception {
        Iso8583Packet req = new Iso8583Packet();
        req.unpack(request);
        String mti = req.getMessageId();
        String f60 = req.getFieldString(60);
        String step = f60 == null || f60.length() < 3 ? "" : f60.substring(f60.length() - 3);
        if (("0800".equals(mti) || "0820".equals(mti)) && step.matches("3[78][0-2]")) {
            return emvParams(req, step);
        }
        if ("0800".equals(mti)) {
            return signOn(req);
        }
        if ("0200".equals(mti)) {
            return financial(req, request);
        }
        if ("0400".equals(mti)) {
            return reversal(req, request);
        }
        Iso8583Packet rsp = reply(req, "0830", "12");
        return rsp.pack();
    }

    // ---- sign-on: work keys under the terminal master key ----

    private byte[] signOn(Iso8583Packet req) throws Exception {
        String terminal = req.getFieldString(41);
        Iso8583Packet rsp = reply(req, "0810", "00");
        byte[] master = SimulatedCardReader.hex(masterKeyOf(terminal));
        byte[][] keys = new byte[3][];
        byte[] field62 = new byte[57];
        for (int i = 0; i < 3; i++) {
            keys[i] = new byte[16];
            new java.security.SecureRandom().nextBytes(keys[i]);
            byte[] cipher = SimulatedCardReader.des3(master, keys[i], true);
            byte[] kcv = SimulatedCardReader.des3(keys[i], new byte[8], true);
            System.arraycopy(cipher, 0, field62, i * 19, 16);
            System.arraycopy(kcv, 0, field62, i * 19 + 16, 3);
        }
        terminalKeys.put(terminal, keys);
        rsp.setFieldText(11, req.getFieldString(11) == null ? "000001" : req.getFieldString(11));
        rsp.setFieldText(60, "00" + String.format("%06d", batch) + "003");
        rsp.setFieldBytes(62, field62);
        return rsp.pack();
    }

    private String masterKeyOf(String terminal) {
        Map<String, Object> merchant = store.find("pos_merchants", "trmNo", terminal);
        Object key = merchant == null ? null : merchant.get("masterKey");
        return key == null ? SimulatedCardReader.DEFAULT_MASTER_KEY : key.toString();
    }

    // ---- IC-card parameters: 3x2 list (0820), 3x0 one entry (0800), 3x1 end of the download; x = 8 AIDs, 7 CA keys ----

    private byte[] emvParams(Iso8583Packet req, String step) throws Exception {
        String kind = step.charAt(1) == '8' ? "aid" : "capk";
        Iso8583Packet rsp = reply(req, "0820".equals(req.getMessageId()) ? "0830" : "0810", "00");
        rsp.setFieldText(60, "00" + String.format("%06d", batch) + step);
        ByteArrayOutputStream f62 = new ByteArrayOutputStream();
        if (step.endsWith("2")) {
            // one page, the last ('1'): each entry's key elements
            f62.write('1');
            for (Map<String, Object> row : store.findAll("pos_emv", "kind", kind)) {
                f62.write(keyElements(SimulatedCardReader.hex(String.valueOf(row.get("tlv")))));
            }
        } else if (step.endsWith("0")) {
            byte[] asked = req.getFieldBytes(62);
            Map<String, Object> entry = null;
            for (Map<String, Object> row : store.findAll("pos_emv", "kind", kind)) {
                if (asked != null && Arrays.equals(keyElements(asked), keyElements(SimulatedCardReader.hex(String.valueOf(row.get("tlv")))))) {
                    entry = row;
                }
            }
            if (entry == null) {
                rsp.setFieldText(39, "25");
                return rsp.pack();
            }
            // an AID comes after '1'; a CA key after '0' (TradeController loads the key unless the lead is '1')
            f62.write("aid".equals(kind) ? '1' : '0');
            f62.write(SimulatedCardReader.hex(String.valueOf(entry.get("tlv"))));
        }
        if (f62.size() > 0) {
            rsp.setFieldBytes(62, f62.toByteArray());
        }
        return rsp.pack();
    }

    /** The elements that name an entry: the AID / RID (9F06) and, for a CA key, its index (9F22). */
    private static byte[] keyElements(byte[] tlv) throws Exception {
        java.util.Hashtable<String, BERTLV> t = TlvUtils.parseTLV(tlv);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String tag : new String[]{"9F06", "9F22"}) {
            if (t.get(tag) != null) {
                out.write(t.get(tag).toBytes());
            }
        }
        return out.toByteArray();
    }

    // ---- purchase / void ----

    private byte[] financial(Iso8583Packet req, byte[] raw) throws Exception {
        String terminal = req.getFieldString(41);
        String merchant = req.getFieldString(42);
        String processing = req.getFieldString(3);
        byte[][] keys = terminalKeys.get(terminal);
        Iso8583Packet rsp = reply(req, "0210", "00");
        copy(req, rsp, 2, 3, 4, 11, 49, 60);
        String code = check(req, raw, keys);
        String amount = req.getFieldString(4);
        Map<String, Object> card = code == null ? store.find("pos_cards", "pan", req.getFieldString(2)) : null;
        if (code == null) {
            double money = Long.parseLong(amount) / 100.0;
            double balance = ((Number) card.get("balance")).doubleValue();
            if ("200000".equals(processing)) {
                Map<String, Object> original = findOriginal(req);
                if (original == null) {
                    code = "25";
                } else {
                    original.put("TXN_STS", "C");
                    card.put("balance", balance + money);
                    code = "00";
                }
            } else if (balance < money) {
                code = "51";
            } else {
                card.put("balance", balance - money);
                code = "00";
            }
        }
        rsp.setFieldText(39, code);
        if ("00".equals(code)) {
            String ref = String.format("%012d", nextRef++);
            String auth = ref.substring(6);
            Date now = new Date();
            rsp.setFieldText(12, new SimpleDateFormat("HHmmss", Locale.US).format(now));
            rsp.setFieldText(13, new SimpleDateFormat("MMdd", Locale.US).format(now));
            rsp.setFieldText(15, new SimpleDateFormat("MMdd", Locale.US).format(now));
            rsp.setFieldText(32, "00000001");
            rsp.setFieldText(37, ref);
            rsp.setFieldText(38, auth);
            rsp.setFieldText(44, "0000000100000001");
            record(req, ref, auth, now, "200000".equals(processing) ? "MIX2030" : "MIX2020", terminal, merchant);
        }
        byte[] packed = macReply(rsp, keys);
        if (garbleNext) {
            garbleNext = false;
            packed[packed.length - 1] ^= 0x01;
        }
        return packed;
    }

    /** A line fault: the next purchase or void is processed, but its answer arrives damaged. */
    public static void garbleNextReply() {
        garbleNext = true;
    }

    /** null when the request passes the checks, else the field-39 code to decline with. */
    private String check(Iso8583Packet req, byte[] raw, byte[][] keys) throws Exception {
        if (keys == null) {
            return "A0";
        }
        byte[] mac = SimulatedCardReader.mac(keys[1], Arrays.copyOfRange(raw, HEADER, raw.length - 8));
        if (!Arrays.equals(mac, Arrays.copyOfRange(raw, raw.length - 8, raw.length))) {
            return "A0";
        }
        String pan = req.getFieldString(2);
        Map<String, Object> card = pan == null ? null : store.find("pos_cards", "pan", pan);
        if (card == null) {
            return "14";
        }
        byte[] pinBlock = req.getFieldBytes(52);
        if (pinBlock == null || pinBlock.length != 8) {
            return "55";
        }
        String pin = SimulatedCardReader.pinOf(keys[0], pinBlock, pan);
        if (pin == null || !pin.equals(String.valueOf(card.get("pin")))) {
            return "55";
        }
        return null;
    }

    private Map<String, Object> findOriginal(Iso8583Packet req) {
        String f61 = req.getFieldString(61);
        for (Map<String, Object> t : store.table("pos_txns")) {
            if ("S".equals(t.get("TXN_STS")) && "MIX2020".equals(t.get("TXN_CD"))
                    && String.valueOf(t.get("CRD_NO")).equals(req.getFieldString(2))
                    && (f61 == null || f61.equals(t.get("BAT_NO") + String.valueOf(t.get("CSEQ_NO"))))) {
                return t;
            }
        }
        return null;
    }

    private void record(Iso8583Packet req, String ref, String auth, Date now, String type, String terminal,
                        String merchant) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("LOG_NO", ref);
        row.put("CRD_NO", req.getFieldString(2));
        row.put("TXN_AMT", String.format(Locale.US, "%.2f", Long.parseLong(req.getFieldString(4)) / 100.0));
        row.put("TXN_CD", type);
        row.put("TXN_STS", "S");
        row.put("TXN_TM", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(now));
        row.put("BAT_NO", String.format("%06d", batch));
        row.put("CSEQ_NO", req.getFieldString(11));
        row.put("AUTH_NO", auth);
        row.put("trmNo", terminal);
        row.put("mercId", merchant);
        store.insert("pos_txns", row);
    }

    // ---- reversal ----

    private byte[] reversal(Iso8583Packet req, byte[] raw) throws Exception {
        byte[][] keys = terminalKeys.get(req.getFieldString(41));
        Iso8583Packet rsp = reply(req, "0410", "00");
        copy(req, rsp, 2, 3, 4, 11, 49, 60);
        // the original is the terminal's transaction with the same trace number (and card, when sent)
        String pan = req.getFieldString(2);
        Map<String, Object> original = null;
        for (Map<String, Object> t : store.table("pos_txns")) {
            if ("S".equals(t.get("TXN_STS")) && String.valueOf(t.get("trmNo")).equals(req.getFieldString(41))
                    && String.valueOf(t.get("CSEQ_NO")).equals(req.getFieldString(11))
                    && (pan == null || pan.isEmpty() || String.valueOf(t.get("CRD_NO")).equals(pan))) {
                original = t;
            }
        }
        if (original != null) {
            original.put("TXN_STS", "R");
            Map<String, Object> card = store.find("pos_cards", "pan", original.get("CRD_NO"));
            if (card != null && "MIX2020".equals(original.get("TXN_CD"))) {
                double money = Double.parseDouble(String.valueOf(original.get("TXN_AMT")));
                card.put("balance", ((Number) card.get("balance")).doubleValue() + money);
            }
        }
        return macReply(rsp, keys);
    }

    // ---- helpers ----

    private static Iso8583Packet reply(Iso8583Packet req, String mti, String code) throws Exception {
        Iso8583Packet rsp = new Iso8583Packet();
        rsp.reset();
        rsp.setMessageId(mti);
        rsp.setFieldText(39, code);
        copy(req, rsp, 41, 42);
        return rsp;
    }

    private static void copy(Iso8583Packet from, Iso8583Packet to, int... fields) throws Exception {
        for (int f : fields) {
            String v = from.getFieldString(f);
            if (v != null && v.length() > 0) {
                to.setFieldText(f, v);
            }
        }
    }

    /** Packs the reply with field 64 set to the MAC (over the bytes after the header) when keys are known. */
    private static byte[] macReply(Iso8583Packet rsp, byte[][] keys) throws Exception {
        if (keys == null) {
            return rsp.pack();
        }
        rsp.setFieldBytes(64, new byte[8]);
        byte[] packed = rsp.pack();
        byte[] mac = SimulatedCardReader.mac(keys[1], Arrays.copyOfRange(packed, HEADER, packed.length - 8));
        System.arraycopy(mac, 0, packed, packed.length - 8, 8);
        return packed;
    }
}
