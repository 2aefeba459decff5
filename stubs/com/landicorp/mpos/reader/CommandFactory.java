// Stand-in for the Landi mPOS SDK's command builder (com.landicorp.mpos.reader.CommandFactory). Each
// build method packs its arguments as the command data: argument i becomes the TLV element DF8i (a
// parameter object that packs itself contributes its own TLV elements instead). BaseReader adds the
// command header taken from the command in flight. parseResponse splits a reply into data and status.
package com.landicorp.mpos.reader;

import com.landicorp.mpos.reader.model.BasicResponsePacket;
import com.landicorp.mpos.util.BERTLV;

import java.io.ByteArrayOutputStream;
import java.util.Collection;

public class CommandFactory {

    /** Tag under which argument i of a build method travels. */
    public static String argTag(int i) {
        return String.format("DF%02X", 0x80 + i);
    }

    protected byte[] pack(Object... args) throws Exception {
        if (args == null) {
            args = new Object[]{null};
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < args.length; i++) {
            Object a = args[i];
            if (a instanceof MPosPackTLVInterface) {
                for (BERTLV t : ((MPosPackTLVInterface) a).toTLVs()) {
                    out.write(t.toBytes());
                }
                continue;
            }
            if (a instanceof Collection) {
                for (Object o : (Collection<?>) a) {
                    out.write(pack(o));
                }
                continue;
            }
            byte[] value = valueBytes(a);
            if (value != null) {
                out.write(new BERTLV(argTag(i), value).toBytes());
            }
        }
        return out.toByteArray();
    }

    private static byte[] valueBytes(Object a) throws Exception {
        if (a == null) {
            return null;
        }
        if (a instanceof byte[]) {
            return (byte[]) a;
        }
        if (a instanceof Byte) {
            return new byte[]{(Byte) a};
        }
        if (a instanceof Boolean) {
            return new byte[]{(byte) ((Boolean) a ? 1 : 0)};
        }
        if (a instanceof Integer || a instanceof Long || a instanceof Short) {
            long v = ((Number) a).longValue();
            return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
        }
        if (a instanceof Enum) {
            return new byte[]{(byte) ((Enum<?>) a).ordinal()};
        }
        if (a instanceof Object[]) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (Object o : (Object[]) a) {
                byte[] b = valueBytes(o);
                if (b != null) {
                    out.write(b);
                }
            }
            return out.toByteArray();
        }
        return String.valueOf(a).getBytes(BasicReader.getCharset());
    }

    public BasicResponsePacket parseResponse(byte[] data) {
        if (data == null || data.length < 2) {
            return null;
        }
        BasicResponsePacket packet = new BasicResponsePacket();
        packet.fromBytes(data);
        return packet;
    }

    public byte[] buildAcquireKeyLoadRequestData(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildAcquireTerminalAuthenData(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildActiveM1Card(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildAddAid(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildAddAidFromBytes(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildAddDataToM1Card(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildAddPubKey(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildAddPubKeyFromBytes(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildAuthM1Card(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildBackLightOff(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildBackLightOn(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildBeep(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildCalcMac(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildCheckICCardOn(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildClearAids(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildClearPubKeys(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildClearReversal(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildClearScreen(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildClearScreenAndBackLightOff(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildConfigDol(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildCopyDataFromM1Card(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildCreateKeyPair(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildCreateQrCodeImage(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildDeleteAid(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildDeletePubKey(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildDispatchServerAuthenData(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildDisplayLine(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildDisplayLines(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildEmvComplete(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildEmvContinueTrade(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildEmvProcess(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildEmvStop(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildFinalSelect(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildGetCipherData(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildGetDateTime(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildGetDeviceCapability(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildGetDeviceElectricity(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildGetDeviceInfo(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildGetDolData(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildGetKeyBoard(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildGetPan(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildGetPanCipher(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildGetRandomCode(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildGetSignImage(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildGetSignatureData(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildGetTrackDataCipher(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildGetTrackDataCipherByCard(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildGetTrackDataPlain(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildGetUserData(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildInputPin(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildLight(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildLoadMacKey(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildLoadMasterKey(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildLoadPinKey(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildLoadQrCodePublicKey(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildLoadSessionKey(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildLoadTrackKey(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildLoadX509Crt(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildOfflineFlowCommand(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildPowerDownICCard(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildPowerOffW1Card(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildPowerUpICCard(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildPrint(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildQpbocStart(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildQueryKeyInfo(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildReadM1CardData(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildReadReversal(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildRequestRsaPin(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildResetDevice(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildSendApdu(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildSetBackLightLevel(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildSetDateTime(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildSetTerminalInfo(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildSetTlv(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildSetUserData(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildStartEmvTrade(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildSubDataFromM1Card(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildTestCommunicationLink(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildUpdateMasterKey(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildUpdateMasterKeyRsa(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildWaitCard(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildWaitCardUnplug(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildWaitForInputData(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildWriteM1CardData(Object... args) throws Exception {
        return pack(args);
    }

    public byte[] buildWriteReversal(Object... args) throws Exception {
        return pack(args);
    }
}
