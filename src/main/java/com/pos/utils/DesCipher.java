package com.pos.utils;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES / 3DES (two-key) helper of the POS code: a working key is set with setMasterKey and
 * reSetWorkKey, then blocks are encrypted or decrypted in ECB mode (single_* with the first 8
 * key bytes, tri_* with all 16). The static helpers pad, clear and xor byte blocks.
 */
public class DesCipher {
    private byte[] masterKey;
    private Cipher desEnc, desDec, tdesEnc, tdesDec;

    public void setMasterKey(byte[] key) {
        masterKey = key == null ? null : key.clone();
    }

    /** Builds the ciphers for the key given to setMasterKey. */
    public void reSetWorkKey() {
        try {
            byte[] k8 = Arrays.copyOf(masterKey, 8);
            desEnc = cipher("DES", k8, Cipher.ENCRYPT_MODE);
            desDec = cipher("DES", k8, Cipher.DECRYPT_MODE);
            byte[] k24 = new byte[24];
            byte[] k16 = masterKey.length >= 16 ? Arrays.copyOf(masterKey, 16) : concat(k8, k8);
            System.arraycopy(k16, 0, k24, 0, 16);
            System.arraycopy(k16, 0, k24, 16, 8);
            tdesEnc = cipher("DESede", k24, Cipher.ENCRYPT_MODE);
            tdesDec = cipher("DESede", k24, Cipher.DECRYPT_MODE);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Cipher cipher(String alg, byte[] key, int mode) throws Exception {
        Cipher c = Cipher.getInstance(alg + "/ECB/NoPadding");
        c.init(mode, new SecretKeySpec(key, alg));
        return c;
    }

    private static byte[] run(Cipher c, byte[] data) {
        try {
            return c.doFinal(fillbase(data, (byte) 0, 8, false));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public byte[] single_enc(byte[] data) {
        return run(desEnc, data);
    }

    public byte[] single_dec(byte[] data) {
        return run(desDec, data);
    }

    public byte[] tri_enc(byte[] data) {
        return run(tdesEnc, data);
    }

    public byte[] tri_dec(byte[] data) {
        return run(tdesDec, data);
    }

    /** One 8-byte block of in, DES with the 8-byte key, written to out. */
    public void des_block(byte[] in, byte[] out, byte[] key, boolean encrypt) {
        try {
            Cipher c = cipher("DES", Arrays.copyOf(key, 8), encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE);
            System.arraycopy(c.doFinal(Arrays.copyOf(in, 8)), 0, out, 0, 8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The PIN block (ANSI X9.8: PIN length and digits padded with F, xor the 12 PAN digits before
     * the check digit) encrypted with the working key, single DES when single is true, else 3DES.
     */
    public byte[] getPinEncode(String pin, String pan, boolean single) {
        StringBuilder p = new StringBuilder(String.format("%02d", pin.length())).append(pin);
        while (p.length() < 16) {
            p.append('F');
        }
        String digits = pan.substring(0, pan.length() - 1);
        String a = "0000" + digits.substring(Math.max(0, digits.length() - 12));
        while (a.length() < 16) {
            a = "0" + a;
        }
        try {
            byte[] block = xor(toBcdBytes(p.toString()), toBcdBytes(a), 8);
            return single ? single_enc(block) : tri_enc(block);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] xor(byte[] a, byte[] b, int len) {
        byte[] r = new byte[len];
        for (int i = 0; i < len; i++) {
            r[i] = (byte) (a[i] ^ b[i]);
        }
        return r;
    }

    public static void zero(byte[] buf, byte value) {
        Arrays.fill(buf, value);
    }

    /**
     * data padded with pad up to a multiple of block; when always is true a whole block of
     * padding is added to data that is already a multiple.
     */
    public static byte[] fillbase(byte[] data, byte pad, int block, boolean always) {
        int n = data.length;
        int len = (n % block == 0 && !always) ? n : (n / block + 1) * block;
        if (len == 0) {
            len = block;
        }
        byte[] r = new byte[len];
        Arrays.fill(r, pad);
        System.arraycopy(data, 0, r, 0, n);
        return r;
    }

    /** Hex text ("6225 88..." digits, 'D' separators) packed two digits a byte; odd length ends in F. */
    public static byte[] toBcdBytes(String text) throws UnsupportedEncodingException {
        String s = text.length() % 2 == 0 ? text : text + "F";
        byte[] r = new byte[s.length() / 2];
        for (int i = 0; i < r.length; i++) {
            r[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return r;
    }

    public static String toAscStr(byte[] data) {
        return ByteBufferUtil.Byte2HexString(data, 0, data.length);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
