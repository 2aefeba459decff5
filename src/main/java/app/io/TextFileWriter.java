/*
 * Static paths and a helper for writing text files under external storage. appendToFile creates
 * missing parent directories and the file, then writes the content plus a newline encoded as
 * UTF-8. Failures are printed, not thrown, so callers get no signal that a write failed.
 */
package app.io;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * @comment 文本文件的写入工具类
 */
public class TextFileWriter {
    /**
     * Evaluated once at class load from the external storage path, with a separator added before
     * and after the middle segment.
     */
    public static String logDir = new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().getPath())).append(File.separator).append("").append(File.separator).toString();
    public static String exceptionFileName = "exception.tft";
    public static String tempDir = "";
    public static String tempName = "";
    public static String lastErrorFile = null;

    public static String posAddressFileName = File.separator + "pos_address.tft";
    static String charsetName = "UTF-8";

    public static void appendToFile(String dir, String content, boolean autoNewLine) {
        // A blank path or null content returns without touching the disk.
        if (StringUtils2.isBlank(dir) || content == null)
            return;
        FileOutputStream fileOutputStream = null;
        try {
            File f = new File(dir);
            if (!f.getParentFile().exists()) {
                f.getParentFile().mkdirs();
            }
            if (!f.exists()) {
                f.createNewFile();
            }
            // The second FileOutputStream argument is its append flag: true appends to the file,
            // false truncates it first; a newline is written in both cases.
            fileOutputStream = new FileOutputStream(f, autoNewLine);
            fileOutputStream.write(
                    (new StringBuilder(String.valueOf(content))).append("\n").toString().getBytes(charsetName)
            );
            fileOutputStream.flush();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Closing in finally releases the stream even when the write throws.
            if (fileOutputStream != null)
                try {
                    fileOutputStream.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
        }
    }
}
