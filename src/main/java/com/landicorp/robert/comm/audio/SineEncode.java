/*
 * Swaps the square symbol tables for sine-shaped ones, and leaves the SquareEncode framing
 * unchanged.
 */
package com.landicorp.robert.comm.audio;

import com.landicorp.robert.comm.setting.CSetting;

public class SineEncode extends SquareEncode {

    public SineEncode(CSetting setting) {
        super(setting);
    }

    // One full sine period per "A" symbol, one half period per "B" symbol.
    @Override
    protected void buildTables(int nSample) {
        wavePosA = new short[nSample];
        waveNegA = new short[nSample];
        wavePosB = new short[nSample];
        waveNegB = new short[nSample];
        // With nSample 4, wavePosA is 0, 32767, 0, -32767 and wavePosB is 0, 23169, 32767, 23169.
        // The peak of 32767 keeps every negation within short range.
        for(int i = 0; i < nSample; i++) {
            wavePosA[i] = (short)(int)(32767D * Math.sin(((double)i / (double)nSample) * 6.2831853071795862D));
            waveNegA[i] = (short)-wavePosA[i];
        }

        for(int i = 0; i < nSample; i++) {
            wavePosB[i] = (short)(int)(32767D * Math.sin(((double)i / (double)nSample) * 3.1415926535897931D));
            waveNegB[i] = (short)-wavePosB[i];
        }

    }
}
