/*
 * Stand-in for SimpleCropImage's CropImage activity (eu.janmuller.android.simplecropimage), not served by any registry.
 * Extras read: "image-path" (file to crop, written back in place), "aspectX"/"aspectY" (ratio, default 1:1), "scale".
 * It crops the centre of the picture to the ratio (no hand-drawn box) and answers RESULT_OK with "image-path";
 * an unreadable picture answers -7 (the code the callers treat as "no image").
 */
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;

public class CropImage extends Activity {
    public static final String IMAGE_PATH = "image-path";
    public static final int RESULT_NO_IMAGE = -7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        String path = in.getStringExtra(IMAGE_PATH);
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            setResult(RESULT_NO_IMAGE);
            finish();
            return;
        }
        int ax = Math.max(1, in.getIntExtra("aspectX", 1));
        int ay = Math.max(1, in.getIntExtra("aspectY", 1));
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int cw = w;
        int ch = w * ay / ax;
        if (ch > h) {
            ch = h;
            cw = h * ax / ay;
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, Math.max(1, cw), Math.max(1, ch));
        try (FileOutputStream out = new FileOutputStream(path)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            setResult(RESULT_NO_IMAGE);
            finish();
            return;
        }
        Intent result = new Intent();
        result.putExtra(IMAGE_PATH, path);
        setResult(RESULT_OK, result);
        finish();
    }
}
