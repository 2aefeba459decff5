package com.pelrirex.xunjia.util.upload;

import android.app.Activity;

import com.pelrirex.xunjia.common.frame.http.FileUploader;

/**
 * The older screens' (v1) avatar upload: the program's FileUploader (multipart with progress),
 * reporting under the names the v1 screens override.
 */
public class AvatarUploader extends FileUploader {

    public abstract static class UploadCallback extends FileUploader.UploadCallback {
        @Override
        public void responseSuccessed(String result) {
            onResponseSucceeded(result);
        }

        @Override
        public void noNetWorkError() {
            onNoNetworkError();
        }

        @Override
        public void progressUpdate(Integer progress) {
            onProgressUpdate(progress);
        }

        public void onResponseSucceeded(String result) {}
        public void onNoNetworkError() {}
        public void onProgressUpdate(Integer progress) {}
    }

    public AvatarUploader(Activity activity) {
        super(activity);
    }
}
