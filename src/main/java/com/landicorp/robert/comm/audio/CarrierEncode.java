/*
 * Writes a fixed carrier burst ahead of some frames, then the square-wave frame inherited from
 * SquareEncode. encode and encodedLength apply the same second-byte test, so the reported length
 * matches the samples written. The length check stops buffers shorter than two bytes from
 * throwing.
 */
package com.landicorp.robert.comm.audio;

import com.landicorp.robert.comm.setting.CSetting;

public class CarrierEncode extends SquareEncode {

    /**
     * Copies all 13200 samples at pos and returns the position just after them, so dac needs room
     * for the whole table.
     */
    protected int writeCarrier(short dac[], int pos, int len) {
        System.arraycopy(carrierTable, 0, dac, pos, carrierTable.length);
        pos += carrierTable.length;
        return pos;
    }

    // Frames whose second byte is 80 are preceded by the carrier tone.
    @Override
    public int encode(short dac[], int pos, byte buf[], int len) {
        if(buf.length >= 2 && buf[1] == 80)
            pos = writeCarrier(dac, pos, len);
        return super.encode(dac, pos, buf, len);
    }

    @Override
    public int encodedLength(byte buf[]) {
        int carrerLen = 0;
        if(buf.length >= 2 && buf[1] == 80)
            carrerLen = carrierTable.length;
        return super.encodedLength(buf) + carrerLen;
    }

    public CarrierEncode(CSetting setting) {
        super(setting);
        carrierTable = null;
        carrierLength = 13200;
        carrierTable = new short[carrierLength];
        // The pattern 0, 30000, 0, -30000 repeats, giving one cycle every four samples and 3300
        // cycles over the table.
        for(int i = 0; i < carrierLength; i++) {
            int type = i % 4;
            if(type == 0)
                carrierTable[i] = 0;
            else if(type == 1)
                carrierTable[i] = 30000;
            else if(type == 2)
                carrierTable[i] = 0;
            else
                carrierTable[i] = -30000;
        }
    }

    protected short carrierTable[];
    protected final int carrierLength;
}
