/*
 * Static helpers for chat pictures. openGallery and openCamera start the picker or the camera for
 * a result, with request codes 1000 and 1001. In onActivityResult, the caller takes the file path
 * from getImagePath for a gallery pick, or from cameraPath, which openCamera sets before
 * launching, for a photo. uploadImage posts that file as multipart form data on the shared OkHttp
 * client and delivers the server's answer on the main thread.
 */
package com.pelrirex.linechat.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.google.gson.Gson;
import com.pelrirex.linechat.data.ThConfigPrefs;
import com.pelrirex.linechat.model.UploadPicResponse;
import com.pelrirex.linechat.model.User;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Pictures for the chat: pick one from the gallery (request 1000) or take one with the camera
 * (request 1001, saved at cameraPath), find the picked file, and upload it to the chat server.
 */
public class BitmapUtils2 {
	/** Where the last camera picture is written. */
	public static String cameraPath;

	/**
	 * One client serves all uploads, so its connections and threads are pooled across calls.
	 */
	private static final OkHttpClient client = new OkHttpClient();

	public interface UploadCallback<T> {
		void onSuccess(T response);

		void onFailure(int code, String msg);
	}

	public static void openGallery(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, 1000);
	}

	public static void openCamera(Context context) {
		// Falls back to the internal cache directory when there is no external cache directory.
		File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
		File file = new File(dir, "chat_" + System.currentTimeMillis() + ".jpg");
		// Set before launching, because the path is not taken from the camera's result intent; a
		// second call overwrites it.
		cameraPath = file.getAbsolutePath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full picture to this file URI. The context passed in must be an
		// Activity, as the next line casts it.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		((Activity) context).startActivityForResult(intent, 1001);
	}

	/** The file path of the picture picked from the gallery, or null. */
	public static String getImagePath(Activity activity, Intent data) {
		if (data == null || data.getData() == null) {
			return null;
		}
		Uri uri = data.getData();
		// A file: URI already names the path; any other URI is looked up through MediaStore's DATA
		// column.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = null;
		try {
			// A failed query or an empty cursor gives null, and the cursor is closed in every
			// case.
			cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
			}
		} catch (Exception e) {
			path = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return path;
	}

	/**
	 * Uploads the picture of the conversation cid (multipart "data" with the chat user's type,
	 * login_id, token and sid); the answer comes on the main thread.
	 */
	public static void uploadImage(Context context, String cid, String path, String url,
			final UploadCallback<UploadPicResponse> callback) {
		// Bound to the main looper, so results from OkHttp's own callback threads are handed to
		// the main thread.
		final Handler main = new Handler(Looper.getMainLooper());
		File file = new File(path);
		// A missing file is reported at once with code -1, synchronously on the caller's thread,
		// and no request is made.
		if (!file.exists()) {
			callback.onFailure(-1, "file not found");
			return;
		}
		User user = ThConfigPrefs.getShareUser(context);
		MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
				.addFormDataPart("data", file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file))
				.addFormDataPart("sid", cid == null ? "" : cid);
		// Without a stored user, only data and sid are sent; null user fields are sent as empty
		// strings.
		if (user != null) {
			builder.addFormDataPart("type", user.getType() == null ? "" : user.getType());
			builder.addFormDataPart("login_id", user.getUid() == null ? "" : user.getUid());
			builder.addFormDataPart("token", user.getToken() == null ? "" : user.getToken());
		}
		Request request = new Request.Builder().url(url).post(builder.build()).build();
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, final IOException e) {
				main.post(new Runnable() {
					@Override
					public void run() {
						// A network IOException arrives as code 0 with its message.
						callback.onFailure(0, e.getMessage());
					}
				});
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// The body is read here on OkHttp's thread, since string() does I/O and consumes
				// the body; only the finished string is posted to the main thread.
				final String body = response.body().string();
				main.post(new Runnable() {
					@Override
					public void run() {
						UploadPicResponse result = null;
						try {
							result = new Gson().fromJson(body, UploadPicResponse.class);
						} catch (Exception e) {
							result = null;
						}
						// Counts as a failure when the reply is unparsable, has a negative code or
						// has no data. For example, {"code":-2,"message":"x"} gives onFailure(-2,
						// "x"), while text that is not JSON gives onFailure(-1, body).
						if (result == null || result.code < 0 || result.data == null) {
							callback.onFailure(result == null ? -1 : result.code, result == null ? body : result.message);
						} else {
							callback.onSuccess(result);
						}
					}
				});
			}
		});
	}
}
