/*
 * Launches and post-processes image picks for a web page's file chooser through one shared
 * instance. getIntentArray builds a camera capture intent aimed at a new file in the public
 * Pictures directory and remembers that file's path. After the chooser returns, getUriArray turns
 * the result into URIs, falling back to the remembered path when no result intent arrives.
 * getReceiveValue instead resolves a gallery URI to a file path through the media store, shrinks
 * the image to 200 by 200 pixels and saves it as a PNG under the Xunjia folder. The remembered
 * path is shared state, so getIntentArray must run before getUriArray for that fallback to point
 * at the new capture.
 */
package com.example.hybrid.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HybridShowFileChooser {
    /**
     * Root folder for the resized images written by getReceiveValue, which creates it on demand.
     */
    public static String XUNJIA_PATH = Environment.getExternalStorageDirectory().getPath()
            + "/Xunjia";
    private static HybridShowFileChooser mHybridShowFileChooser;

    private HybridShowFileChooser() {

    }

    /**
     * Creates the instance on the first call and returns the same object afterwards, so
     * mCameraPhotoPath is shared by all callers.
     */
    public static HybridShowFileChooser getInstance() {
        if (mHybridShowFileChooser == null)
            mHybridShowFileChooser = new HybridShowFileChooser();
        return mHybridShowFileChooser;
    }

    /**
     * Path of the last camera target file with a file: prefix, or null if creating that file
     * failed; getUriArray reads it.
     */
    private String mCameraPhotoPath;

    public Intent[] getIntentArray(PackageManager aManager) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The file and path are prepared only when some activity can handle the capture; otherwise
        // mCameraPhotoPath keeps its previous value and the intent carries no extras.
        if (takePictureIntent.resolveActivity(aManager) != null) {
            File photoFile = createImageFile();
            mCameraPhotoPath = photoFile != null ? "file:" + photoFile.getAbsolutePath() : null;
            takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
            if (photoFile != null) {
                // EXTRA_OUTPUT asks the camera app to write the full image to this file, which is
                // why getUriArray can fall back to the saved path instead of the returned intent.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(photoFile));
            }
        }
        // Always exactly one element, the camera intent, whether or not it resolved.
        Intent[] intentArray = new Intent[1];
        intentArray[0] = takePictureIntent;
        return intentArray;
    }

    /**
     * Returns null unless the result is RESULT_OK. With no intent it uses the remembered camera
     * path, otherwise the intent's data string, each wrapped as a one-element array. It also
     * returns null when the chosen source is missing.
     */
    public Uri[] getUriArray(int aResultCode, Intent aIntent) {
        Uri[] results = null;
        if (aResultCode == Activity.RESULT_OK) {
            if (aIntent == null) {
                if (mCameraPhotoPath != null) {
                    results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                }
            } else {
                String dataString = aIntent.getDataString();
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }
        return results;
    }

    public Uri getReceiveValue(int aResultCode, Intent aIntent, Activity aActivity) {
        Uri results = null;
        if (aResultCode == Activity.RESULT_OK) {
            if (aIntent != null) {
                Uri dataUri = aIntent.getData();
                if (dataUri != null) {
                    // Queries the DATA column for the picked URI. getPath yields an empty string
                    // when the query or column fails, and a File built from that does not exist,
                    // so that case ends in the toast below.
                    String path = getPath(aActivity.managedQuery(dataUri,
                            new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null));
                    File tempFile = new File(path);
                    if (tempFile.exists()) {
                        Bitmap aBitmap = BitmapFactory.decodeFile(path);
                        if (aBitmap != null) {
                            // The target is a fixed 200 by 200 and the aspect ratio is not kept.
                            // Example: a 400x200 source gives scaleX 0.5 and scaleY 1 and is drawn
                            // at (-100, 0) so its centre sits on (100, 100). Scaling about that
                            // centre maps x from -100..300 to 0..200, so the image fills the
                            // canvas.
                            Bitmap mResizeBitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
                            float mScaleX = 200 / (float) aBitmap.getWidth();
                            float mScaleY = 200 / (float) aBitmap.getHeight();
                            float mMidX = 200 / 2.0f;
                            float mMidY = 200 / 2.0f;
                            Matrix aMatrix = new Matrix();
                            aMatrix.setScale(mScaleX, mScaleY, mMidX, mMidY);
                            Canvas aNewCanvas = new Canvas(mResizeBitmap);
                            aNewCanvas.setMatrix(aMatrix);
                            aNewCanvas.drawBitmap(aBitmap, mMidX - (aBitmap.getWidth() / 2),
                                    mMidY - (aBitmap.getHeight() / 2), new Paint(Paint.FILTER_BITMAP_FLAG));
                            File aMiliDirectory = new File(XUNJIA_PATH);
                            if (!aMiliDirectory.exists()) {
                                // The result of mkdirs is not checked; if the folder cannot be
                                // made, opening the stream below throws FileNotFoundException and
                                // the method returns null.
                                aMiliDirectory.mkdirs();
                            }
                            // The millisecond prefix gives each save its own name unless two saves
                            // happen in the same millisecond.
                            File aFile = new File(aMiliDirectory, System.currentTimeMillis() + "ImageResized.png");
                            try {
                                FileOutputStream aStream = new FileOutputStream(aFile);
                                // PNG is lossless, so the quality argument 70 does not change the
                                // output.
                                mResizeBitmap.compress(Bitmap.CompressFormat.PNG, 70, aStream);
                                aStream.close();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                // Any write failure returns null instead of a URI.
                                return null;
                            } catch (IOException e) {
                                e.printStackTrace();
                                return null;
                            }
                            results = Uri.fromFile(aFile);
                        }
                    } else {
                        // Shown when the resolved path names no existing file, including the empty
                        // path that getPath returns.
                        Toast.makeText(aActivity, "Please select a local Imagefile.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        return results;
    }

    /**
     * Reads the DATA column from the first row. It returns an empty string for a null cursor, a
     * missing column, an empty result or a null value, so callers never receive null.
     */
    private String getPath(Cursor cursor) {
        if (cursor == null) {
            return "";
        }
        int column_index = cursor
                .getColumnIndex(MediaStore.Images.Media.DATA);
        if (column_index == -1 || !cursor.moveToFirst()) {
            return "";
        }
        String path = cursor.getString(column_index);
        return path != null ? path : "";
    }

    private File createImageFile() {
        // createTempFile adds generated characters between the prefix and the .jpg suffix, so two
        // calls in the same second still get different files; an IOException leaves the result
        // null.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File imageFile = null;
        try {
            imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        return imageFile;
    }
}
