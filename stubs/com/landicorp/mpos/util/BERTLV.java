// Stand-in for the Landi mPOS SDK's BER-TLV element (com.landicorp.mpos.util.BERTLV): a tag (hex text)
// with its value bytes, as read from and written to the reader's command and reply data.
package com.landicorp.mpos.util;

public class BERTLV {
    private final String tag;
    private final byte[] value;

    public BERTLV(String tag, byte[] value) {
        this.tag = tag.toUpperCase();
        this.value = value == null ? new byte[0] : value;
    }

    public String getTag() {
        return tag;
    }

    public byte[] getValueBytes() {
        return value;
    }

    public int getLength() {
        return value.length;
    }

    public byte[] toBERTLVByteArray() {
        return toBytes();
    }

    /** The whole element: tag bytes, BER length, value. */
    public byte[] toBytes() {
        byte[] t = StringUtil.hexStr2Bytes(tag);
        byte[] l;
        if (value.length < 0x80) {
            l = new byte[]{(byte) value.length};
        } else if (value.length <= 0xFF) {
            l = new byte[]{(byte) 0x81, (byte) value.length};
        } else {
            l = new byte[]{(byte) 0x82, (byte) (value.length >> 8), (byte) value.length};
        }
        byte[] r = new byte[t.length + l.length + value.length];
        System.arraycopy(t, 0, r, 0, t.length);
        System.arraycopy(l, 0, r, t.length, l.length);
        System.arraycopy(value, 0, r, t.length + l.length, value.length);
        return r;
    }
}
