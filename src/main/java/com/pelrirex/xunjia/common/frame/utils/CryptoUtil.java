package com.pelrirex.xunjia.common.frame.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts values the app keeps on the device (AES, Base64 text). decrypt throws on text that was
 * not made by encrypt; callers then keep the text as it is.
 */
public class CryptoUtil {

    private static SecretKeySpec key() throws Exception {
        byte[] k = MessageDigest.getInstance("MD5").digest("com.pelrirex.xunjia".getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(k, "AES");
    }

    public static String encrypt(String plain) throws Exception {
        if (plain == null) {
            return "";
        }
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, key());
        return Base64.encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public static String decrypt(String encrypted) throws Exception {
        if (encrypted == null || encrypted.length() == 0) {
            return "";
        }
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, key());
        return new String(c.doFinal(Base64.decode(encrypted, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }
}
