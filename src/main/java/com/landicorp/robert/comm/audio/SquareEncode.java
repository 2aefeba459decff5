/*
 * Turns byte buffers into 16-bit audio samples. Each bit becomes one symbol of moduleWidth
 * samples, a full cycle for 1 and a half cycle for 0, taken from four tables built once in the
 * constructor. encode writes lead-in symbols, the payload bytes, ten sync bytes and tail symbols.
 * Each symbol's polarity is picked from the sample just before it. dac must hold pos plus
 * encodedLength samples, since System.arraycopy throws on overrun.
 */
package com.landicorp.robert.comm.audio;

import com.landicorp.robert.comm.setting.CSetting;

public class SquareEncode extends Encoder {

    private int writeOneRun(short dac[], int pos, int len) {
        return writeRun(dac, pos, len, 1);
    }

    private int writeZeroRun(short dac[], int pos, int len) {
        return writeRun(dac, pos, len, 0);
    }

    // The polarity of each symbol follows the last written sample so the signal stays continuous.
    private int writeRun(short dac[], int pos, int len, int tag) {
        // idx is 1 when the previous sample is positive. At pos 0 it stays 0, so a run there
        // starts on the positive tables.
        int idx = 0;
        if(pos > 0 && dac[pos - 1] > 0)
            idx = 1;
        short wave[] = null;
        // Zero runs alternate the two B tables: with idx 0 the order is pos, neg, pos, and with
        // idx 1 it is neg, pos, neg.
        if(tag == 0) {
            for(int i = 0; i < len; i++) {
                if((i & 1) == idx)
                    wave = wavePosB;
                else
                    wave = waveNegB;
                System.arraycopy(wave, 0, dac, pos, wave.length);
                pos += wave.length;
            }

            return pos;
        }
        // An A table starts and ends with opposite signs, so repeating one table joins cleanly.
        // Tags other than 0 and 1 write nothing.
        if(tag == 1) {
            if(idx == 1)
                wave = waveNegA;
            else
                wave = wavePosA;
            for(int i = 0; i < len; i++) {
                System.arraycopy(wave, 0, dac, pos, wave.length);
                pos += wave.length;
            }

        }
        return pos;
    }

    private int writeHalfBit(short dac[], int pos, int bit) {
        short wave[] = null;
        // A bit 1 uses the full-cycle A table and a bit 0 the half-cycle B table. wavePosA ends
        // negative, so consecutive ones reuse it, while each zero flips the level and the next
        // zero takes the opposite B table.
        if(bit != 0) {
            wave = wavePosA;
            if(pos > 0 && dac[pos - 1] > 0)
                wave = waveNegA;
            System.arraycopy(wave, 0, dac, pos, wave.length);
            pos += wave.length;
        } else {
            wave = wavePosB;
            if(pos > 0 && dac[pos - 1] > 0)
                wave = waveNegB;
            System.arraycopy(wave, 0, dac, pos, wave.length);
            pos += wave.length;
        }
        return pos;
    }

    // Start bit, 8 data bits (LSB first), parity bit, stop bit.
    private int writeByte(short dac[], int pos, byte b) {
        if(dac != null) {
            int parity = 0;
            pos = writeHalfBit(dac, pos, 0);
            for(int i = 0; i < 8; i++) {
                // The shift is applied before the mask, so bits go out lowest first; for 0x03 the
                // data bits are 1,1,0,0,0,0,0,0.
                int bit = b >> i & 1;
                pos = writeHalfBit(dac, pos, bit);
                parity += bit;
            }

            // The parity bit is 1 when the count of ones is odd, which makes the total even; 0x03
            // has two ones and gets 0.
            pos = writeHalfBit(dac, pos, (parity & 1) == 1 ? 1 : 0);
            pos = writeHalfBit(dac, pos, 1);
        }
        return pos;
    }

    private int writeBytes(short dac[], int pos, byte buf[], int len) {
        if(dac != null) {
            for(int i = 0; i < len; i++)
                pos = writeByte(dac, pos, buf[i]);

        }
        return pos;
    }

    // Lead-in, payload, sync bytes, tail.
    private int writeFrame(short dac[], int pos, byte buf[], int len) {
        if(dac != null) {
            // 40 matches leadInLength and 6 matches tailLength, and encodedLength counts on both.
            pos = writeOneRun(dac, pos, 40);
            pos = writeBytes(dac, pos, buf, len);
            pos = writeBytes(dac, pos, syncBytes, syncBytes.length);
            pos = writeZeroRun(dac, pos, 6);
        }
        return pos;
    }

    private int fillZeros(short dac[], int pos, int len) {
        // Writes len zeros; a len of zero or less leaves pos unchanged.
        while(len > 0) {
            dac[pos] = 0;
            pos++;
            len--;
        }
        return pos;
    }

    public SquareEncode(CSetting setting) {
        wavePosA = null;
        waveNegA = null;
        wavePosB = null;
        waveNegB = null;
        leadInLength = 0x50 / 2;
        tailLength = 6;
        syncBytes = new byte[10];
        baudRate = 0;
        sampleRate = 0;
        moduleWidth = 0;

        baudRate = setting.getPlayBaudRate();
        sampleRate = setting.getPlaySampleRate();
        // Samples per symbol, truncated: 44100 / 2000 gives 22. A zero baud rate throws
        // ArithmeticException here.
        moduleWidth = sampleRate / baudRate;
        // At least 4 samples keep the edge indices 0, midpos - 1, midpos and nSample - 1 distinct
        // in buildTables.
        if(moduleWidth < 4)
            throw new IllegalArgumentException((new StringBuilder("SquareEncode Exception:NOT SUPPORT ARGUMENTS [moduleWidth = ")).append(moduleWidth).append("]").toString());
        for(int i = 0; i < syncBytes.length; i++)
            syncBytes[i] = 5;

        // Called from the constructor, so an override runs before any subclass field initializer
        // or constructor body and may rely only on nSample.
        buildTables(moduleWidth);
    }

    protected void buildTables(int nSample) {
        // N and V are 60% of full scale: 19660 and -19660 after truncation toward zero.
        int N = (int)(32767D * 0.59999999999999998D);
        int V = (int)(-32768D * 0.59999999999999998D);
        int midpos = nSample / 2;
        wavePosA = new short[nSample];
        waveNegA = new short[nSample];
        wavePosB = new short[nSample];
        waveNegB = new short[nSample];
        // In the first half both A and B sit high (pos) or low (neg). The second half inverts only
        // A, so A is a full cycle and B a flat half cycle.
        int i = 0;
        do {
            if(i >= midpos)
                break;
            wavePosA[i] = 0x7fff;
            waveNegA[i] = (short)0x8000;
            wavePosB[i] = 0x7fff;
            waveNegB[i] = (short)0x8000;
            i++;
        } while(true);
        for(i = midpos; i < nSample; i++) {
            wavePosA[i] = (short)0x8000;
            waveNegA[i] = 0x7fff;
            wavePosB[i] = 0x7fff;
            waveNegB[i] = (short)0x8000;
        }

        // Soften the edges of each symbol.
        wavePosA[midpos - 1] = (short)N;
        wavePosA[0] = (short)N;
        wavePosA[(nSample - 1)] = (short)V;
        wavePosA[midpos] = (short)V;
        waveNegA[midpos - 1] = (short)V;
        waveNegA[0] = (short)V;
        waveNegA[(nSample - 1)] = (short)N;
        waveNegA[midpos] = (short)N;
        wavePosB[(nSample - 1)] = (short)N;
        wavePosB[0] = (short)N;
        waveNegB[(nSample - 1)] = (short)V;
        waveNegB[0] = (short)V;
    }

    @Override
    public int encode(short dac[], int curpos, byte buf[], int len) {
        return writeFrame(dac, curpos, buf, len);
    }

    @Override
    public int writeSilence(short dac[], int curpos, int len) {
        return fillZeros(dac, curpos, len);
    }

    @Override
    public int encodedLength(byte buf[]) {
        // Each byte costs 11 symbols. With 22 samples per symbol and a 2-byte buffer: 880 + 484 +
        // 2420 + 132 = 3916 samples. It counts buf.length, so it agrees with encode when len
        // equals buf.length.
        return wavePosB.length * leadInLength + wavePosB.length * (3 + 8) * buf.length + wavePosB.length * (3 + 8) * syncBytes.length + wavePosB.length * tailLength;
    }

    protected short wavePosA[];
    protected short waveNegA[];
    protected short wavePosB[];
    protected short waveNegB[];
    protected final int leadInLength;
    protected final int tailLength;
    /**
     * Filled with 5 in the constructor and written after every payload.
     */
    protected byte syncBytes[];
    public static final int BIT_ZERO = 0;
    public static final int BIT_ONE = 1;
    protected int baudRate;
    protected int sampleRate;
    protected int moduleWidth;
}
