/*
 * Returns the MD5 digest of a string as 32 lowercase hex characters, or an empty string if MD5 is
 * unavailable.
 */
package com.pelrirex.gdc.util;

import java.security.MessageDigest;

public class Md5Util {

    public static String md5(String input){
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        }catch (Exception e){
            e.printStackTrace();
            return "";
        }

        char[] chars = input.toCharArray();
        byte[] byteArray = new byte[chars.length];
        for (int i = 0; i < chars.length; i ++){
            // Each char is narrowed to its low 8 bits, so characters above 255 lose their high
            // byte before hashing.
            byteArray[i] = (byte) chars[i];
        }

        byte[] outputByte = messageDigest.digest(byteArray);
        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < outputByte.length; i++){
            int val = ((int) outputByte[i]) & 0xff;
            // Pads values below 16 to two digits, so byte 0x0A gives "0a" rather than "a".
            if (val < 16){
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString();
    }
}
