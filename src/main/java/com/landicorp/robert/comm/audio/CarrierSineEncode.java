/*
 * Combines the carrier prefix of CarrierEncode with sine symbol tables in place of square ones.
 */
package com.landicorp.robert.comm.audio;

import com.landicorp.robert.comm.setting.CSetting;

public class CarrierSineEncode extends CarrierEncode {

    public CarrierSineEncode(CSetting setting) {
        super(setting);
    }
    /**
     * Runs inside the SquareEncode constructor. A tables hold one full sine period and B tables
     * half a period, peaking at 32767, so negating a sample never overflows a short.
     */
    @Override
    protected void buildTables(int nSample) {
        wavePosA = new short[nSample];
        waveNegA = new short[nSample];
        wavePosB = new short[nSample];
        waveNegB = new short[nSample];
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
