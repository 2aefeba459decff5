/*
 * Uploads one chat image over HTTP. It first writes a smaller JPEG copy beside the source file,
 * then posts that copy with the user's credentials as a multipart form through a shared OkHttp
 * client. The outcome is reported only through `UploadCallback`, with error code 0 for local,
 * transport and HTTP failures, and the server's own code when that code is negative. A null
 * callback is allowed; results are then just discarded.
 */
package com.pelrirex.linechat.service;

import android.graphics.Bitmap;

import com.pelrirex.linechat.greendao.db.UserInfo;
import com.pelrirex.linechat.ui.model.UploadPicResponse;
import com.pelrirex.linechat.util.BitmapUtils;
import com.pelrirex.linechat.util.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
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
 * 上传Media
 */
public class UploadManager {


    private static final String DEBUG_URL = "http://192.168.1.173:899/?action=msg&todo=app_upload_img";
    private static final String URL = "http://chat.example/?action=msg&todo=app_upload_img";
    private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
    private Logger logger = new Logger(UploadManager.class);
    private OkHttpClient client;

    private static volatile UploadManager instance;


    UploadManager() {
        client = new OkHttpClient();
    }

    public static UploadManager getInstance() {
        if (instance == null) {
            synchronized (UploadManager.class) {
                if (instance == null) {
                    instance = new UploadManager();
                }
            }
        }
        return instance;
    }

    /**
     * 回调函数
     */
    public interface UploadCallback<T> {
        void onFailed(int error, String msg);

        void onSucceed(T t);
    }


    /**
     * Local file errors are reported on the calling thread before the method returns. Network
     * results are reported later on OkHttp's callback thread, so callers must switch threads
     * themselves before touching UI.
     */
    public void uploadSinglePhoto(final UserInfo userInfo, final String uid, final String path, final UploadCallback<UploadPicResponse> callback) {
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);


        Bitmap smallBitmap = BitmapUtils.decodeSampledBitmap(path);
        File srcFile = new File(path);
        String fileName = srcFile.getName();
        // The copy sits in the source's folder with a `small_` prefix: `/a/b/img.png` becomes
        // `/a/b/small_img.png`. It is always JPEG, whatever the source format is.
        File destFile = new File(srcFile.getParent() + "/small_" + fileName);

        // Any earlier copy is deleted first, so each upload writes the copy anew from the current
        // source.
        if (destFile.exists()) {
            destFile.delete();
        }
        try {
            FileOutputStream fos = new FileOutputStream(destFile);
            // The copy is written as JPEG at quality 60.
            smallBitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {

            logger.e("uploadSinglePhoto:"+e);
            if (null != callback) {
                callback.onFailed(0, e.getMessage());
            }
            return;
        } catch (IOException e) {

            logger.e("uploadSinglePhoto:"+e);
            if (null != callback) {
                callback.onFailed(0, e.getMessage());
            }
            return;
        }

        // The copy is sent with the `image/jpeg` media type, matching how it was written, under
        // the form field `data`.
        builder.addFormDataPart("data", destFile.getName(),
                RequestBody.create(MediaType.parse("image/jpeg"), destFile));
        builder.addFormDataPart("type", userInfo.getType());
        builder.addFormDataPart("login_id", userInfo.getUid());
        builder.addFormDataPart("sid", uid);
        builder.addFormDataPart("token", userInfo.getToken());
        MultipartBody multipartBody = builder.build();

        Request request = new Request.Builder()
                .url(URL)
                .post(multipartBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (null != callback) {
                    callback.onFailed(0, e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read and parsed before the HTTP status is checked, so an error page
                // that is not JSON only logs a parse error and then falls into the failure branch.
                String string = response.body().string();
                UploadPicResponse uploadPicResposne = null;
                try {
                    uploadPicResposne = new Gson().fromJson(string,
                            UploadPicResponse.class);
                } catch (JsonParseException e) {
                    logger.e("uploadSinglePhoto:" + e);
                }
                // A non-2xx status or an empty parse result reports code 0 with the HTTP status
                // message, not any message from the body.
                if (!response.isSuccessful() || uploadPicResposne == null) {
                    if (null != callback) {
                        callback.onFailed(0, response.message());
                    }
                    return;
                }
                // Success depends on the server's own code, not just HTTP status: a 200 reply
                // whose code is -1 is reported through `onFailed` with -1 and the server's
                // message.
                if (uploadPicResposne.code < 0) {
                    if (null != callback) {
                        callback.onFailed(uploadPicResposne.code, uploadPicResposne.message);
                    }

                } else {
                    if (null != callback) {
                        callback.onSucceed(uploadPicResposne);
                    }
                }

            }
        });
    }


}
