/*
 * Supports a picker that takes a photo or chooses an image, through one shared instance whose
 * state is mCameraPhotoPath. getIntentArray prepares a camera intent that writes to a new temp
 * file and records that file's path. getUriArray later turns the activity result into a Uri,
 * falling back to that recorded path when the camera returns no intent. getReceiveValue instead
 * takes a picked image, rotates it by its EXIF angle, squeezes it into a 200x200 PNG under
 * XUNJIA_PATH and returns a file Uri for it.
 */
package cncn.mochou.hybrid.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class MCHybridShowFileChooser {

	// 实现类为单例
	private static MCHybridShowFileChooser sHybridShowFileChooser;

	/**
	 * Carries a "file:" prefix so that Uri.parse gives a file-scheme Uri; it is updated only when
	 * a temp file was created.
	 */
	private String mCameraPhotoPath;

	// FileCache
	public static String XUNJIA_PATH = Environment.getExternalStorageDirectory().getPath() + "/HybridImages";

	/**
	 * Created lazily with no locking, so the single instance holds only if the first call comes
	 * from one thread.
	 */
	public static MCHybridShowFileChooser getInstance() {
		if (sHybridShowFileChooser == null) {
			sHybridShowFileChooser = new MCHybridShowFileChooser();
		}
		return sHybridShowFileChooser;
	}

	private MCHybridShowFileChooser() {

	}

	/**
	 * return source bitmap when rotate failed.
	 * */
	public static Bitmap rotateBitmapByDegree(Bitmap sourceBitmap, int degree) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		Bitmap outbitmap = null;
		try {
			outbitmap = Bitmap.createBitmap(sourceBitmap, 0, 0,
					sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix,
					true);
		} catch (OutOfMemoryError e) {
			// 内存不足时使用原图
		}
		if (outbitmap == null) {
			outbitmap = sourceBitmap;
		}
		// With degree 0, createBitmap may hand back the source itself, so the source is recycled
		// only when a new bitmap exists; callers must use only the returned bitmap.
		if (sourceBitmap != outbitmap) {
			sourceBitmap.recycle();
		}
		return outbitmap;
	}


	public Intent[] getIntentArray(PackageManager pmg) {
		Intent[] intentArray = null;
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (takePictureIntent.resolveActivity(pmg) != null) {
			File photoFile = createImageFile();
			// At this point the field still holds the previous call's path (null on the first
			// call), because it is updated only below.
			takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
			if (photoFile != null) {
				mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(photoFile));
			}
		}
		// Always holds exactly one intent, even when no camera app resolves and no output file was
		// set.
		intentArray = new Intent[1];
		intentArray[0] = takePictureIntent;
		return intentArray;
	}

	public Uri getReceiveValue(int resultCode, Uri results, Activity aty) {
		Uri out0 = null;
		
		Bitmap bitmap = null;
		Bitmap output = null;
		int outputInt = 200;
		if (resultCode != aty.RESULT_OK)
			return null;
		Uri result = results == null || resultCode != aty.RESULT_OK ? null
				: results;

		if (result == null) {

		} else {
			String path = MCHybridFileUtil.getRealPathFromUri(aty, result);
			// A null path becomes "", which does not exist, so it ends in the toast branch.
			File file = new File(path == null ? "" : path);
			if (!file.exists()) {
				Toast.makeText(aty, "Please select a local Imagefile.",
						Toast.LENGTH_LONG).show();
				return null;
			}
			int angle = getBitmapDegree(path);
			bitmap = BitmapFactory.decodeFile(path);
			if (bitmap == null)
				return null;

			bitmap = rotateBitmapByDegree(bitmap, angle);

			output = Bitmap.createBitmap(outputInt, outputInt,
					Bitmap.Config.ARGB_8888);
			// Example: a 400x800 bitmap gives scales 0.5 and 0.25. It is drawn at (100-200,
			// 100-400) and scaled about (100,100), so it exactly fills 200x200 and the aspect
			// ratio is not kept.
			float mScaleWidth = ((float) outputInt) / bitmap.getWidth();
			float mScaleHeight = ((float) outputInt) / bitmap.getHeight();

			float px = outputInt / 2;
			float py = outputInt / 2;

			Matrix matrix = new Matrix();
			matrix.setScale(mScaleWidth, mScaleHeight, px, py);

			Canvas canvas = new Canvas(output);
			canvas.setMatrix(matrix);
			canvas.drawBitmap(bitmap, px - bitmap.getWidth() / 2, py
					- bitmap.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
			File xunjiaFile = new File(XUNJIA_PATH);
			if(!xunjiaFile.exists()){
				xunjiaFile.mkdirs();
			}
			// The millisecond timestamp in the name keeps successive outputs apart.
			File tmpImage = new File(xunjiaFile, System.currentTimeMillis()
					+ "ImageResized.png");
			try {
				FileOutputStream out2 = new FileOutputStream(tmpImage);
				// PNG is lossless, so Android ignores the quality value 70.
				output.compress(Bitmap.CompressFormat.PNG, 70, out2);
				out2.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			// A file:// Uri of the saved image.
			out0 = Uri.fromFile(tmpImage);

		}
		result = out0;
		return result;
	}
	
	public Uri[] getUriArray(int resultCode, Intent intent){
		Uri results[] = null;
		// Check that the response is a good one
		if (resultCode == Activity.RESULT_OK) {
			if (intent == null) {
				// If there is not data, then we may have taken a photo
				results = new Uri[] { Uri.parse(mCameraPhotoPath) };
			} else {
				String dataString = intent.getDataString();
				// A RESULT_OK intent that has no data string still yields null.
				if (dataString != null) {
					results = new Uri[] { Uri.parse(dataString) };
				}

			}
		} else {
			results = null;
		}
		return results;
	}

	/**
	 * 从Cursor中获取图片路径
	 */
	private String getPath(Cursor cursor) {
		if (cursor == null) {
			return "";
		}
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		// Reads only the first row of the cursor.
		cursor.moveToFirst(); // 移动到首位
		return cursor.getString(column_index);
	}

	/**
	 * 创建一个临时的ImageFile
	 */
	private File createImageFile() {

		// The second-level timestamp may repeat, but createTempFile adds its own unique part to
		// the name.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";
		File storageDir = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File imageFile = null;
		try {
			imageFile = File.createTempFile(imageFileName, /* prefix */
					".jpg", /* suffix */
					storageDir /* directory */
			);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.d("imageFile", imageFileName);
		return imageFile;
	}

	private int getBitmapDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Any other orientation value, including the mirrored ones, leaves the angle at 0, as
			// does a read error.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

}
