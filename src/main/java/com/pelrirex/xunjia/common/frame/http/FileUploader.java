package com.pelrirex.xunjia.common.frame.http;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Uploads a picture with form fields (multipart, with progress) through HttpPostWithProgress,
 * reporting to an UploadCallback under the names the screens use.
 */
public class FileUploader {

    /** Screens override one name of each outcome. */
    public abstract static class UploadCallback implements HttpPostWithProgress.HttpPostCallback {
        @Override
        public void onSuccess(String result) {
            responseSuccessed(result);
            onResponseSuccess(result);
        }

        @Override
        public void onServiceError(int code) {
            serviceError(code);
            requestFailed(code);
        }

        @Override
        public void onBusinessError(int status) {
            responseError(status);
            onResponseError(status);
        }

        @Override
        public void onParseError(Exception e) {
            resolveDataError(e);
            onResolveDataError(e);
        }

        @Override
        public void onNoNetwork() {
            noNetWorkError();
            networkError();
        }

        @Override
        public void onProgress(Integer progress) {
            progressUpdate(progress);
        }

        /** The upload could not be made (no answer), or the picture is no original photo. */
        @Override
        public void onFailed() {
            isNotOriginality();
            uploadFailed();
            onNotOriginality();
            onUploadFailed();
        }

        public void responseSuccessed(String result) {}
        public void onResponseSuccess(String result) {}
        public void serviceError(int code) {}
        public void requestFailed(int code) {}
        public void responseError(int status) {}
        public void onResponseError(int status) {}
        public void resolveDataError(Exception e) {}
        public void onResolveDataError(Exception e) {}
        public void noNetWorkError() {}
        public void networkError() {}
        public void progressUpdate(Integer progress) {}
        public void isNotOriginality() {}
        public void uploadFailed() {}
        public void onNotOriginality() {}
        public void onUploadFailed() {}
    }

    private final HttpPostWithProgress poster;

    public FileUploader(Activity activity) {
        this.poster = new HttpPostWithProgress(activity);
    }

    public void setAlertView(View container) {
        poster.setContainer(container instanceof ViewGroup ? (ViewGroup) container : null);
    }

    /** Uploads the file at path to url with the fields; isNeedEXIF keeps the photo's EXIF data. */
    public void upload(String url, String path, Map<String, ?> params, UploadCallback callback, boolean isNeedEXIF) {
        Map<String, Object> fields = new HashMap<String, Object>();
        if (params != null) {
            fields.putAll(params);
        }
        poster.postMultipart(url, path, fields, callback, isNeedEXIF);
    }

    public void cancel() {
        poster.cancelRequest();
    }
}
