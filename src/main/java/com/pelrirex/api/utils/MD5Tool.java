/*
 * Hashes the UTF-8 bytes of a string with MD5, and returns the hex text or an empty string on any
 * exception.
 */
package com.pelrirex.api.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * MD5 digest as 32 lower-case hex digits.
 */
public class MD5Tool {

    public static String MD5(String src) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(src.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking turns byte -1 into 255, which prints as ff; %02x pads 10 to 0a.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // A null src throws NullPointerException and also lands here, so callers get "".
            return "";
        }
    }
}
