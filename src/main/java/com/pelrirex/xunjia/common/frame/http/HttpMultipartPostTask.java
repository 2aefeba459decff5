/*
 * Uploads files plus form fields as one multipart POST on an AsyncTask, reporting percent progress
 * and handing back the HTTP response with its body. executeUpload builds a
 * MultipartProgressEntity, measures its length, sends it through the instrumented HttpClient
 * wrapper and pairs the reply with its body text in an AppLog. onProgressUpdate and onPostExecute
 * then forward to the callbacks given through setProgressCallback and setResponseCallback, which
 * must be set before those events arrive.
 */
package com.pelrirex.xunjia.common.frame.http;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.pelrirex.xunjia.common.frame.utils.CommUtil;
import com.maa.android.agent.instrumentation.Instrumented;
import com.mato.sdk.instrumentation.ApacheHttpClientInstrumentation;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Post multipart/form-data with support for progress report
 */
@Instrumented
public class HttpMultipartPostTask extends AsyncTask<HttpResponse, Integer, AppLog> {
    public interface ProgressCallback {
        void onProgress(Integer progress);
    }

    public interface ResponseCallback {
        void onResponse(HttpResponse response, String url, JSONObject jsonObject);
    }

    private ProgressCallback progressCallback;
    private ResponseCallback responseCallback;

    /**
     * entity and totalSize are fields because the progress listener reads them, and that listener
     * is created before either is assigned.
     */
    private MultipartProgressEntity entity;
    private long totalSize;
    private String url;
    private String[] filePaths;
    private org.apache.http.entity.mime.FormBodyPart[] params;
    private String charset = "UTF-8";

    public HttpMultipartPostTask(String url, String[] file_paths, Context context, String charset, org.apache.http.entity.mime.FormBodyPart... params) {
        this.url = url;
        this.filePaths = file_paths;
        this.params = params;
        // A null or empty charset falls back to UTF-8; the value is handed to the multipart
        // entity.
        this.charset = TextUtils.isEmpty(charset) ? "UTF-8" : charset;
    }

    @Override
    protected void onPreExecute() {
        // The URL is checked before the background work starts: a URL that is not http or https
        // makes execute() throw IllegalArgumentException on the thread that called it.
        if (!URLUtil.isNetworkUrl(url)) {
            throw new IllegalArgumentException("unvalid url for post!");
        }
    }

    @Override
    protected AppLog doInBackground(HttpResponse... params) {
        return executeUpload(params);
    }

    protected AppLog executeUpload(HttpResponse... params) {
        HttpClient client = new DefaultHttpClient();
        HttpContext httpContext = new BasicHttpContext();
        HttpPost post = new HttpPost(url);

        String response_str = "";
        AppLog response = null;
        // Any IOException while building or sending leaves response null, and deliverResult then
        // passes a null HttpResponse on.
        try {

            entity = new MultipartProgressEntity(org.apache.http.entity.mime.HttpMultipartMode.BROWSER_COMPATIBLE, null,
                    Charset.forName(charset), new MultipartProgressEntity.ProgressListener() {
                @Override
                public void onProgress(long transferred) {
                    if (isCancelled()) {
                        try {
                            entity.writeTo(null);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Gives the percent of the precomputed length: 512 of 2048 bytes gives
                    // (512/2048f)*100 = 25. The float cast keeps integer division from giving 0
                    // until the last byte.
                    publishProgress((int) ((transferred / (float) totalSize) * 100));
                }
            });

            for (String filePath : filePaths) {
                // Every file goes into a part named "data", so several files share one field name.
                entity.addPart("data", new org.apache.http.entity.mime.content.FileBody(new File(filePath)));
            }

            for (org.apache.http.entity.mime.FormBodyPart nvp : this.params) {
                entity.addPart(nvp);
            }

            // The length is taken after all parts are added and before the post runs, so the
            // progress reported while sending uses the final size.
            totalSize = entity.getContentLength();
            CommUtil.logDebug("HttpMultipartPost",
                    "totalSize = " + totalSize);

            post.setEntity(entity);
            HttpResponse httpResponse = ApacheHttpClientInstrumentation.execute(client, post, httpContext);
            if (httpResponse != null) {
                HttpEntity httpEntity = httpResponse.getEntity();
                response_str = EntityUtils.toString(httpEntity);
            }

            response = new AppLog(httpResponse, response_str);
        } catch (IOException e) {
        } finally {
            // The client is created per call, so its connection manager is shut down on every
            // path, failures included.
            client.getConnectionManager().shutdown();
        }

        return response;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        updateProgress(values);
    }

    protected void updateProgress(Integer... values) {
        if (progressCallback != null) {
            // Only the first value of each published batch is forwarded.
            progressCallback.onProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(AppLog appLog) {
        deliverResult(appLog);
    }

    protected void deliverResult(AppLog response) {
        CommUtil.logDebug("HttpMultipartPost",
                "url = " + url + " mCallBackMsg = " + responseCallback + " response = " + response);

        // Nothing is delivered without a response callback. A body that is not valid JSON still
        // reaches onResponse with the HttpResponse and a null JSONObject, and a failed request
        // yields null for both.
        if (responseCallback != null) {
            JSONObject json_obj = null;
            if (response != null && response.getHttpResponse() != null) {
                try {
                    String res = response.getResponseBody();
                    CommUtil.logDebug("HttpMultipartPost", "serverResponse = " + response.getResponseBody());
                    json_obj = new JSONObject(res);
                    responseCallback.onResponse(response.getHttpResponse(), url, json_obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                    responseCallback.onResponse(response.getHttpResponse(), url, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    responseCallback.onResponse(response.getHttpResponse(), url, null);
                }
            } else {
                responseCallback.onResponse(response != null ? response.getHttpResponse() : null, url, json_obj);
            }

        }
    }

    public void setProgressCallback(ProgressCallback callback) {
        progressCallback = callback;
    }

    public void setResponseCallback(ResponseCallback callback) {
        responseCallback = callback;
    }
}
