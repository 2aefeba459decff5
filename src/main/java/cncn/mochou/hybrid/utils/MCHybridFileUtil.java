/*
 * File helpers for the web container's storage. They manage a private hybrid folder under the
 * app's files directory, write whole files from text or downloads, and unpack zips confined to a
 * target folder. They also save images from a download or from Base64 text into the shared image
 * MediaStore as JPEG. Most failures end in false, an empty string or null rather than an
 * exception, so callers must check results; copy is the loop behind every stream transfer.
 */
package cncn.mochou.hybrid.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.ResponseBody;

/**
 * Files of the web container: the offline web-app folder, version files, downloaded zips and
 * images saved to the gallery.
 */
public class MCHybridFileUtil {

    /**
     * The container's own folder in the app's files directory.
     */
    public static File getRootDir(Context context) {
        // App-private storage, created on first use; the File is returned whether or not mkdirs
        // succeeded.
        File dir = new File(context.getFilesDir(), "hybrid");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * A fresh empty file of the name in the folder (an old one is deleted).
     */
    public static File rebuildFile(File dir, String name) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, name);
        // Deleting first drops any old content; if createNewFile throws, the error is logged and
        // the File is returned anyway.
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Empties the folder depth first, because File.delete fails on a directory that still has
     * children; the folder itself is kept. A null dir or a non-directory (listFiles gives null)
     * does nothing.
     */
    public static void clearFolder(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                clearFolder(f);
            }
            f.delete();
        }
    }

    public static boolean writeFile(File file, String text) {
        try (OutputStream out = new FileOutputStream(file)) {
            // Null text writes a zero-length file; old content is replaced because
            // FileOutputStream opens in overwrite mode.
            out.write(text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean writeFile(File file, ResponseBody body) {
        if (body == null) {
            return false;
        }
        // Both streams close through try-with-resources; on an IOException false is returned and
        // whatever was already copied stays in the file.
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A missing file and a read error both give the empty string, the same result as an empty
     * file.
     */
    public static String readFile(File file) {
        if (file == null || !file.exists()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            copy(in, out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Unpacks the zip into the folder; entries that would land outside it are skipped.
     */
    public static void unZip(String zipPath, String folderPath) {
        File folder = new File(folderPath);
        folder.mkdirs();
        try (ZipInputStream zin = new ZipInputStream(new FileInputStream(zipPath))) {
            // The trailing separator keeps the prefix test exact. With folder /a/web, entry ../x
            // resolves to /a/x and is skipped, and so is /a/web2/y, which a bare /a/web prefix
            // would let through.
            String base = folder.getCanonicalPath() + File.separator;
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                File target = new File(folder, entry.getName());
                if (!target.getCanonicalPath().startsWith(base)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    // Zips may list files without their directory entries, so parent folders are
                    // made here.
                    target.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(target)) {
                        // copy stops at the end of the current entry, because ZipInputStream reads
                        // return -1 there.
                        copy(zin, out);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Any failure empties the whole target folder, not just the entries written so far.
            clearFolder(folder);
        }
    }

    public static boolean saveImageToGallery(Context context, ResponseBody body) {
        if (body == null) {
            return false;
        }
        try (InputStream in = body.byteStream()) {
            // decodeStream gives null for data that is not an image, and saveBitmap turns that
            // into false.
            return saveBitmap(context, BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Saves an image given as Base64 text (an optional "data:image/...;base64," prefix is skipped).
     */
    public static boolean saveImageBitmapToGallery(Context context, String base64) {
        if (base64 == null) {
            return false;
        }
        // Everything after the first comma is kept, so data:image/png;base64,AAAA becomes AAAA;
        // text without a comma is decoded whole.
        String data = base64.contains(",") ? base64.substring(base64.indexOf(',') + 1) : base64;
        try {
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            return saveBitmap(context, BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static boolean saveBitmap(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        // Each image is stored as JPEG at quality 90 whatever its source format, named by the
        // current time in milliseconds.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "hybrid_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // insert gives null when the MediaStore refuses the row, reported as false.
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return false;
        }
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The file path of a content or file URI chosen by the user, or null.
     */
    public static String getRealPathFromUri(Activity activity, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file URI already carries the path; other schemes are resolved through the DATA column
        // of a MediaStore query.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }
}
