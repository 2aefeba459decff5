/*
 * Static helpers for UTF-8 text files: writeLine appends or overwrites one newline-ended line,
 * creating missing folders and the file, and readFile returns a whole file as a String. Both print
 * and swallow every exception, so callers see failure only as a null read or a missing write. A
 * line written by writeLine(p, "a", false) reads back as "a" followed by a newline.
 */
package app.storage;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileUtils2 {
    /**
     * Evaluated when the class loads, giving the external storage path followed by a tft folder
     * and a trailing separator.
     */
    public static String baseDir = Environment.getExternalStorageDirectory().getPath()
            + File.separator + "tft" + File.separator;
    // 日志记录文件.
    public static String logFile;

    public static String payFile;
    // 异常记录文件.
    public static String exceptionLogFile;

    public static String currentPath = null;
    // pos地址设置文件
    public static String posAddressFile = File.separator
            + "pos_address.tft";
    // 统一用UTF-8编码
    static String charset = "UTF-8";
    static {
        // These are bare file names, and posAddressFile starts with a separator; nothing in this
        // class joins any of them to baseDir.
        logFile = "log.tft";
        payFile = "pay.tft";
        exceptionLogFile = "exception.tft";
    }

    /**
     * 一行一行地写入文件 path: 文件路径 data: 字符串行数据 append: 是否追加存储
     */
    public static void writeLine(String path, String data, boolean append) {
        if (!StringUtils.isEmpty(path) && data != null) {
            FileOutputStream fos = null;
            try {
                File tmpFile = new File(path);
                // A path with no parent folder makes getParentFile return null; the resulting
                // exception lands in the catch below and nothing is written.
                if (!tmpFile.getParentFile().exists()) {
                    tmpFile.getParentFile().mkdirs();
                }
                if (!tmpFile.exists()) {
                    tmpFile.createNewFile();
                }
                fos = new FileOutputStream(tmpFile, append);
                fos.write((data + "\n").getBytes(charset));
                fos.flush();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 读取整个文件内容，文件不存在或读取失败时返回null
     */
    public static String readFile(String path) {
        if (StringUtils.isEmpty(path)) {
            return null;
        }
        FileInputStream fis = null;
        try {
            File temp = new File(path);
            if (!temp.exists()) {
                return null;
            }
            fis = new FileInputStream(temp);
            // The file is read in 1024-byte chunks and held fully in memory before decoding, so an
            // existing empty file yields an empty string, not null.
            byte[] buffer = new byte[1024];
            int len = -1;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            while ((len = fis.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            return new String(bos.toByteArray(), charset);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
