/*
 * Computes a keyed MD5 MAC over UTF-8 text and returns it as a 32-character hex string. cryptMd5
 * derives 64-byte inner and outer pads from the key, hashes the inner pad with the data, hashes
 * the outer pad with that result, and hands the final 16 bytes to toHex.
 */
package com.brinofen.crypt.mac;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class CryptUtilImpl {
   /*
    * HMAC-MD5 of data with key, as lower-case hex
    */
   public String cryptMd5(String data, String key) {
      byte[] innerPad = new byte[64];
      byte[] outerPad = new byte[64];
      byte[] keyBytes;
      byte[] dataBytes;
      try {
         keyBytes = key.getBytes("UTF-8");
         dataBytes = data.getBytes("UTF-8");
      } catch (UnsupportedEncodingException e) {
         // The fallback uses the platform default charset, so non-ASCII keys or data can give a
         // different MAC.
         keyBytes = key.getBytes();
         dataBytes = data.getBytes();
      }

      // Keys longer than the 64-byte MD5 block are hashed down to 16 bytes first, so the pad loop
      // below stays inside the 64-byte arrays.
      if(keyBytes.length > 64) {
         try {
            keyBytes = MessageDigest.getInstance("MD5").digest(keyBytes);
         } catch (NoSuchAlgorithmException e) {
            return null;
         }
      }

      // Bytes past the key act as zero key bytes XORed with 54 and 92; a 10-byte key leaves
      // indices 10 to 63 filled this way.
      Arrays.fill(innerPad, keyBytes.length, 64, new Integer(54).byteValue());
      Arrays.fill(outerPad, keyBytes.length, 64, new Integer(92).byteValue());

      for(int i = 0; i < keyBytes.length; ++i) {
         innerPad[i] = (byte)(keyBytes[i] ^ 54);
         outerPad[i] = (byte)(keyBytes[i] ^ 92);
      }

      MessageDigest digest;
      try {
         digest = MessageDigest.getInstance("MD5");
      } catch (NoSuchAlgorithmException e) {
         return null;
      }

      digest.update(innerPad);
      digest.update(dataBytes);
      byte[] innerHash = digest.digest();
      digest.reset();
      digest.update(outerPad);
      // Only the 16 MD5 output bytes go into the outer hash.
      digest.update(innerHash, 0, 16);
      byte[] result = digest.digest();
      return toHex(result);
   }

   public static String toHex(byte[] bytes) {
      if(bytes == null) {
         return null;
      } else {
         StringBuffer buffer = new StringBuffer(bytes.length * 2);

         for(int i = 0; i < bytes.length; ++i) {
            // Masking turns a negative byte into 0 to 255; for example -1 becomes 255, giving
            // "ff", and 10 gets a leading "0", giving "0a".
            int value = bytes[i] & 255;
            if(value < 16) {
               buffer.append("0");
            }

            buffer.append(Integer.toString(value, 16));
         }

         return buffer.toString();
      }
   }
}
