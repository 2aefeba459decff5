package com.pelrirex.api.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES encryption of request parameters (Base64 text). The key is derived from the app's package
 * name, as the program's CryptoUtil does.
 */
public class DES {

    private static SecretKeySpec key() throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest("com.pelrirex.xunjia".getBytes(StandardCharsets.UTF_8));
        byte[] k = new byte[8];
        System.arraycopy(digest, 0, k, 0, 8);
        return new SecretKeySpec(k, "DES");
    }

    public static String encryptDES(String plain) throws Exception {
        if (plain == null) {
            return "";
        }
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key());
        return Base64.encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}
