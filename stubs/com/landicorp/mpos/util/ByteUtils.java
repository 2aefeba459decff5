// Stand-in for the Landi mPOS SDK's byte helper (com.landicorp.mpos.util.ByteUtils).
package com.landicorp.mpos.util;

public class ByteUtils {

    public static String byte2hex(byte[] b) {
        return b == null ? null : byte2hex(b, 0, b.length);
    }

    public static String byte2hex(byte[] b, int off, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = off; i < off + len; i++) {
            sb.append(String.format("%02X", b[i] & 0xFF));
        }
        return sb.toString();
    }
}
