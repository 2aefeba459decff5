// Stand-in for the Landi mPOS SDK's string helper (com.landicorp.mpos.util.StringUtil).
package com.landicorp.mpos.util;

public class StringUtil {

    public static String bytesToHexString(byte[] b, int len) {
        return b == null ? null : ByteUtils.byte2hex(b, 0, Math.min(len, b.length));
    }

    public static byte[] hexStr2Bytes(String hex) {
        if (hex == null) {
            return null;
        }
        if (hex.length() % 2 != 0) {
            hex = "0" + hex;
        }
        byte[] r = new byte[hex.length() / 2];
        for (int i = 0; i < r.length; i++) {
            r[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return r;
    }
}
