package com.pos.utils;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * A cursor over a fixed byte array (add* writes at the cursor, get* reads from it; text is GBK),
 * plus static helpers: hex text of a byte range, BCD nibbles to ASCII hex digits, a debug dump.
 */
public class ByteBufferUtil {
    private static final String TAG = "ByteBufferUtil";
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();
    private final byte[] buf;
    private int cur;

    public ByteBufferUtil(byte[] buf) {
        this.buf = buf;
    }

    public int getCurIndex() {
        return cur;
    }

    public void movCur(int delta) {
        cur += delta;
    }

    public void addbyte(byte b) {
        buf[cur++] = b;
    }

    public void addbytes(byte[] data) {
        addbytes(data, 0, data.length);
    }

    public void addbytes(byte[] data, int offset, int length) {
        System.arraycopy(data, offset, buf, cur, length);
        cur += length;
    }

    /** The text in exactly length bytes: cut, or padded with spaces. */
    public void addString(String text, int length) throws UnsupportedEncodingException {
        byte[] b = Arrays.copyOf(text == null ? new byte[0] : text.getBytes("GBK"), length);
        for (int i = text == null ? 0 : Math.min(length, text.getBytes("GBK").length); i < length; i++) {
            b[i] = ' ';
        }
        addbytes(b);
    }

    public byte getbyte() {
        return buf[cur++];
    }

    public byte[] getbytes(int length) {
        byte[] r = Arrays.copyOfRange(buf, cur, cur + length);
        cur += length;
        return r;
    }

    public void getBytes(byte[] dst, int offset, int length) {
        System.arraycopy(buf, cur, dst, offset, length);
        cur += length;
    }

    public String getString(int length) throws UnsupportedEncodingException {
        return new String(getbytes(length), "GBK");
    }

    public String getHexString(int length) throws UnsupportedEncodingException {
        byte[] b = getbytes(length);
        return Byte2HexString(b, 0, b.length);
    }

    public static String Byte2HexString(byte[] data, int offset, int length) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(length * 2);
        for (int i = offset; i < offset + length && i < data.length; i++) {
            sb.append(HEX[(data[i] >> 4) & 0x0F]).append(HEX[data[i] & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * Writes nibbleCount hex digits (ASCII) of the BCD bytes src (from srcOffset) into dst (from
     * dstOffset). With leftAlign 1 and an odd count the first nibble is skipped (right-aligned
     * digits); with 0 the digits start at the high nibble.
     */
    public static void BcdToAscii(byte[] dst, int dstOffset, byte[] src, int srcOffset, int nibbleCount, int leftAlign) {
        int skip = (leftAlign == 1 && nibbleCount % 2 == 1) ? 1 : 0;
        for (int i = 0; i < nibbleCount; i++) {
            int n = i + skip;
            byte b = src[srcOffset + n / 2];
            int v = (n % 2 == 0) ? (b >> 4) & 0x0F : b & 0x0F;
            dst[dstOffset + i] = (byte) HEX[v];
        }
    }

    public static void DebugHex(String title, byte[] data) {
        if (data == null) {
            Log.d(TAG, title + ": null");
            return;
        }
        Log.d(TAG, title + "[" + data.length + "]: " + Byte2HexString(data, 0, data.length));
    }
}
