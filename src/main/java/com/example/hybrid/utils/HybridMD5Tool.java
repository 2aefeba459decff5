/*
 * Computes the MD5 digest of a string's UTF-8 bytes and returns it as 32 lowercase hex characters,
 * or an empty string if MD5 is unavailable.
 */
package com.example.hybrid.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public class HybridMD5Tool {

    public static String MD5(String s) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            System.out.println(e.toString());
            e.printStackTrace();
            return "";
        }
        // Encode as UTF-8 so the result matches a standard MD5 of the text.
        byte[] ba = s.getBytes(Charset.forName("UTF-8"));

        byte[] ma = md.digest(ba);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < ma.length; i++) {
            // Masking turns a signed byte such as -1 into 255, so toHexString gives "ff" rather
            // than "ffffffff".
            int b = ma[i] & 0xFF;
            if (b < 0x10) {
                sb.append('0');
            }
            sb.append(Integer.toHexString(b));
        }
        return sb.toString();
    }


}
