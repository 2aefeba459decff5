/*
 * Converts between strings and bytes in UTF-8 and ASCII, and decodes UTF-8 from a ByteBuffer. An
 * unsupported encoding name is rethrown as RuntimeException. A UTF-8 decoding error becomes
 * CodecException with code 1007.
 */
package net.jalvovia.codec;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

import net.jalvovia.exceptions.CodecException;

public class TextCodec {

   public TextCodec() {
      super();
   }

   /**
    * Shared mutable setting read by every decodeUtf8 call. REPORT makes malformed or unmappable
    * input throw instead of being replaced.
    */
   public static CodingErrorAction errorAction  = CodingErrorAction.REPORT;

   public static byte [] toUtf8Bytes(String str) {
      byte[] b = null;
      try {
         b = str.getBytes("UTF8");
      }
      catch (UnsupportedEncodingException e) {
         throw new RuntimeException(e);
      }
      return b;
   }
   
   
   public static byte [] toAsciiBytes(String str) {
      byte[] b = null;
      try {
         // Characters outside ASCII are replaced with the charset's default replacement byte.
         b = str.getBytes("ASCII");
      }
      catch (UnsupportedEncodingException e) {
         throw new RuntimeException(e);
      }
      return b;
   }
   
   public static String fromAsciiBytes(final byte []b, int pos, int size) {
      String s = null;
      try {
         // Decodes size bytes starting at index pos.
         s = new String(b, pos, size, "ASCII");
      }
      catch (UnsupportedEncodingException e) {
         throw new RuntimeException(e);
      }
      return s;
   }
   
   public static String decodeUtf8(ByteBuffer buffer) throws CodecException{
      
      // A fresh decoder per call, because CharsetDecoder keeps state between uses.
      CharsetDecoder decoder = Charset.forName("UTF8").newDecoder();
      decoder.onMalformedInput(errorAction);
      decoder.onUnmappableCharacter(errorAction);
      try {
         ((Buffer) buffer).mark();
         // The mark before and reset after mean that on success the buffer's position ends where
         // it started, so the caller can read the same bytes again.
         final String s = decoder.decode(buffer).toString();
         ((Buffer) buffer).reset();
         return s;
      } catch (CharacterCodingException e) {
         throw new CodecException(1007, e);
      }
   }
}
