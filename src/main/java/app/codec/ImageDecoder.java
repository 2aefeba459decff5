/*
 * Turns a Base64 string into an Android Bitmap, returning null when the input is blank or
 * BitmapFactory cannot decode the bytes; decodeBitmap just forwards to decodeBase64Image.
 */
package app.codec;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import app.io.StringUtils2;
import app.io.TextFileWriter;

public class ImageDecoder {
    public static Bitmap decodeBitmap(String base64str) { return decodeBase64Image(base64str); }

    public static Bitmap decodeBase64Image(String base64str) {
        Bitmap bitmap = null;
        if (!StringUtils2.isBlank(base64str)) {
            try {
                byte[] imagedata = Base64.decode(base64str, Base64.DEFAULT);
                if (imagedata != null)
                    bitmap = BitmapFactory.decodeByteArray(imagedata, 0, imagedata.length);
            } catch (Exception ex) {
                // Errors such as malformed Base64 are caught here, so callers only ever see null;
                // the message is also appended to the exception log file.
                ex.printStackTrace();
                String logFile = TextFileWriter.logDir + TextFileWriter.exceptionFileName;
                TextFileWriter.appendToFile(logFile, ex.getMessage(), true);
            }
        }
        return bitmap;
    }
}
