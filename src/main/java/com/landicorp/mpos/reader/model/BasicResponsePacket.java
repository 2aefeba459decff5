/*
 * Carries a response as data followed by the two status bytes SW1 and SW2; fromBytes splits a
 * received frame into these fields on the same instance, and toBytes joins them back in the same
 * order.
 */
package com.landicorp.mpos.reader.model;

import com.landicorp.mpos.reader.BasicPacket;

public class BasicResponsePacket extends BasicPacket {

    private static final String DEBUG_TAG = "BasicResponPacket";

    private byte[] data;
    private byte sw1, sw2;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte getSw1() {
        return sw1;
    }

    public void setSw1(byte sw1) {
        this.sw1 = sw1;
    }

    public byte getSw2() {
        return sw2;
    }

    public void setSw2(byte sw2) {
        this.sw2 = sw2;
    }

    @Override
    public byte[] toBytes() throws Exception {
        // Null data counts as empty, giving just SW1 SW2.
        byte[] t = new byte[(data!=null ? data.length + 2 : 2)];
        int pos = 0;
        if (data != null) {
            System.arraycopy(data, 0, t, 0, data.length);
            pos += data.length;
        }
        System.arraycopy(new byte[]{sw1}, 0, t, pos, 1);
        pos++;
        System.arraycopy(new byte[]{sw2}, 0, t, pos, 1);
        pos++;
        return t;
    }

    // The last two bytes are SW1 and SW2, the rest is the response data
    @Override
    public BasicPacket fromBytes(byte[] data) {
        // Input needs at least two bytes; {01 90 00} gives data {01}, SW1 90 and SW2 00, and
        // exactly two bytes give an empty, non-null data array.
        setSw2(data[data.length - 1]);
        setSw1(data[data.length - 2]);
        byte[] t = new byte[data.length - 2];
        System.arraycopy(data, 0, t, 0, t.length);
        setData(t);
        return this;
    }

}
