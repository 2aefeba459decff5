/*
 * Computes a 16-bit CRC, most significant bit first, from 0xffff with polynomial 0x1021.
 */
package com.landicorp.bluetooth;

public class Crc16Calculator {
	
	private int polynomial = 0x1021;
	
    public Crc16Calculator() {
    }

    public short crc16(byte []bytes)
    {
        short crc = (short) 0xffff;
        for (int i = 0; i < bytes.length; i++) {
            // Sign-extended bits above 16 are dropped by the short assignment; an empty array
            // yields -1.
            crc ^= (((int) bytes[i]) << 8);
            for (int j = 0; j < 8; j++) {
                if ((crc & 0x8000) != 0) {
                    crc = (short) ((crc << 1) ^ polynomial);
                } else {
                    crc <<= 1;
                }
            }
        }
        
        return crc;
    }

}
