/*
 * Converts between bitmaps and Base64 text: decodeBase64Bitmap turns a Base64 string into a Bitmap
 * through BitmapFactory, and bitmapToPngString compresses a Bitmap to PNG and Base64-encodes the
 * bytes. Neither method lets an exception escape its try block; each reports failure as null,
 * printing the stack trace and appending the exception message to the file formed by
 * FileUtils2.baseDir plus FileUtils2.exceptionLogFile.
 */
package app.codec;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import app.storage.FileUtils2;
import app.storage.StringUtils;

import java.io.ByteArrayOutputStream;

public class BitmapCodec {

    /**
     * Delegates straight to decodeBase64Bitmap, so both names behave the same for every input.
     */
    public static Bitmap decodeBase64(String base64String) { return decodeBase64Bitmap(base64String); }

    public static Bitmap decodeBase64Bitmap(String base64String) {
        // Input that StringUtils.isEmpty accepts returns null without attempting to decode.
        if (StringUtils.isEmpty(base64String)) {
            return null;
        }
        try {
            // Malformed Base64 throws IllegalArgumentException, which the catch below turns into
            // null.
            byte[] bytes = Base64.decode(base64String, Base64.DEFAULT);
            // decodeByteArray returns null when the bytes are not a decodable image, so
            // well-formed Base64 of non-image data also ends in null.
            return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            e.printStackTrace();
            FileUtils2.writeLine(FileUtils2.baseDir + FileUtils2.exceptionLogFile, e.getMessage(), true);
            return null;
        }
    }

    public static String bitmapToPngString(Bitmap bitmap) {
        if (bitmap != null) {
            ByteArrayOutputStream byteArrayOutputStream = null;
            try {
                byteArrayOutputStream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 100 does not change the output; if
                // compress reports false, the method returns null.
                if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)) {
                    return Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
                }
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                FileUtils2.writeLine(FileUtils2.baseDir + FileUtils2.exceptionLogFile, e.getMessage(), true);
            } finally {
                if (byteArrayOutputStream != null) {
                    try {
                        byteArrayOutputStream.close();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }
        // Reached for a null bitmap and after any exception caught above.
        return null;
    }
}
