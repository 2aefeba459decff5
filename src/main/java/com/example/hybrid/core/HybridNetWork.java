/*
 * Fetches hybrid web packages and images over Retrofit and stores them under the app's root
 * directory. checkVersion requests the version list, writes it over the hybrid_data_version file,
 * and hands the previous and new lists to compareVersion. compareVersion calls zipToSdcard for
 * each channel that is new or changed, and unZipFile unpacks each download into
 * hybrid_webapp/<channel>. Services are cached per scheme and host in mMap. The static mContext is
 * set only by checkVersion, so the download and reset steps rely on checkVersion having run first.
 * A failed package download deletes the version file so the next check fetches every channel
 * again.
 */
package com.example.hybrid.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.pelrirex.api.manager.TokenManager;
import com.pelrirex.network.utils.AppContext;
import com.example.hybrid.action.HybridAction;
import com.example.hybrid.db.HybridPublicData;
import com.example.hybrid.db.HybridSpCache;
import com.example.hybrid.interfaces.HybridDownloadImageView;
import com.example.hybrid.param.HybridVersionEntity;
import com.example.hybrid.utils.HybridFileUtil;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public class HybridNetWork {
    public static final String TAG = "HybridNetWork";

    /**
     * Read later by the background unzip and reset steps to find the root directory, which run
     * without a Context argument of their own.
     */
    private static Context mContext;
    //使用map,避免每次使用的时候都新建service,适用性更广
    private static HashMap<String, IApiService> mMap = new HashMap<>(1);

    public interface IApiService {
        @GET("{path}")
        Call<String> get(@Path("path") String path, @QueryMap HashMap<String, String> pairs, @HeaderMap Map<String, String> headers);

        @FormUrlEncoded
        @POST("{path}")
        Call<String> post(@Path("path") String path, @FieldMap HashMap<String, String> pairs);

        @GET
        Call<ResponseBody> getCookie(@Url String path, @HeaderMap Map<String, String> headers);

        @GET
        Call<ResponseBody> downloadImage(@Url String path, @HeaderMap Map<String, String> headers);

        @GET
        @Streaming
        Call<ResponseBody> download(@Url String path, @HeaderMap Map<String, String> headers);

        @GET("/app/version/latestList")
        Call<HybridVersionEntity> requestVersion();

        @Streaming
        @GET
        Call<ResponseBody> downloadFileWithDynamicUrlAsync(@Url String fileUrl, @HeaderMap Map<String, String> headers);
    }

    /**
     * 通过在URL中获取基类地址用来重用Service
     */
    public static IApiService getService(Uri uri) {
        // The key keeps only scheme and host, so two URLs on the same host share one service
        // whatever their port, path or query; the full URL is then supplied per call through @Url
        // or @Path.
        String baseUrl = uri.getScheme() + "://" + uri.getHost();
        IApiService s = mMap.get(baseUrl);
        // Built on first use for a base and reused afterwards; entries are never removed, so the
        // map gains one entry per distinct base.
        if (s == null) {
            s = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(IApiService.class);
            mMap.put(baseUrl, s);
        }
        return s;
    }

    /**
     * 获取cookie
     */
    public static Call<ResponseBody> getCookie() {
        // Parameters are appended with a leading "&", so cookieUrl must already carry a query
        // string; values are appended without URL encoding, and the time is in whole seconds since
        // the epoch.
        final HybridPublicData info = HybridSpCache.getUserInfo();
        String timeMillis = String.valueOf(System.currentTimeMillis() / 1000);
        final String url = new StringBuilder(info.cookieUrl)
                .append("&user_agent=").append(info.userAgent)
                .append("&time=").append(timeMillis)
                .append("&uuid=").append(info.uuid)
                .append("&tuid=").append(info.uid)
                .toString();// 数据请求的地址
        //新建Service

        IApiService service = getService(Uri.parse(url));
        // The same three headers are built in each request method here, and the token is read each
        // time rather than kept in this class.
        Map<String, String> fieldMap = new HashMap<>(3);
        fieldMap.put("Accept", "cncn-net+json; version=" + AppContext.APP_VERSION_NAME);
        fieldMap.put("Authorization", "Bearer " + TokenManager.getInstance().getTokenInfo().access_token);
        fieldMap.put("Content-Type", "application/x-www-form-urlencoded");
        //获取cookie
        return service.getCookie(url, fieldMap);
    }

    /**
     * 下载图片并通过 imageViews 回调返回
     */
    public static void showImageView(final String url, final HybridDownloadImageView imageViews) {

        final IApiService service = getService(Uri.parse(url));
        Log.e(TAG, url);
        // The runnable is invoked directly on the calling thread; only the enqueued request itself
        // runs off that thread.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Map<String, String> fieldMap = new HashMap<>(3);
                fieldMap.put("Accept", "cncn-net+json; version=" + AppContext.APP_VERSION_NAME);
                fieldMap.put("Authorization", "Bearer " + TokenManager.getInstance().getTokenInfo().access_token);
                fieldMap.put("Content-Type", "application/x-www-form-urlencoded");
                Call<ResponseBody> responseBodyCall = service.downloadImage(url, fieldMap);
                responseBodyCall.enqueue(new retrofit2.Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // A missing body ends here without calling imageViews, so the caller gets
                        // no callback on this path or on failure.
                        if (response.body() == null) {
                            return;
                        }
                        InputStream is = response.body().byteStream();
                        Bitmap displayBm;
                        // The body is closed in finally even if decoding throws; decodeStream
                        // returns null for data it cannot decode, and that null is passed on to
                        // downloadSuccessful.
                        try {
                            displayBm = BitmapFactory.decodeStream(is);
                        } finally {
                            response.body().close();
                        }
                        imageViews.downloadSuccessful(displayBm);
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Log.e(TAG, "get cookie error" + t.toString());
                    }
                });
            }
        };
        runnable.run();
    }

    /**
     * The new thread only enqueues the call; Retrofit on Android delivers the callback on the main
     * thread, which is where the Toast is shown.
     */
    public static void downloadImage(final Context context, final String url) {
        final IApiService service = getService(Uri.parse(url));
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                Map<String, String> fieldMap = new HashMap<>(3);
                fieldMap.put("Accept", "cncn-net+json; version=" + AppContext.APP_VERSION_NAME);
                fieldMap.put("Authorization", "Bearer " + TokenManager.getInstance().getTokenInfo().access_token);
                fieldMap.put("Content-Type", "application/x-www-form-urlencoded");
                Call<ResponseBody> responseBodyCall = service.downloadImage(url, fieldMap);
                responseBodyCall.enqueue(new retrofit2.Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // response.body() is passed as is, which is null for a non-2xx reply; a
                        // toast appears only when saving reports success.
                        if (HybridFileUtil.saveImageToGallery(context, response.body())) {
                            Toast.makeText(context, "已保存至系统相册", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Log.e(TAG, "error");
                    }
                });
            }
        };
        Thread th = new Thread(runnable);
        th.start();
    }


    /**
     * Decoding and saving are done by HybridFileUtil on the calling thread, and a toast appears
     * only on success.
     */
    public static void saveImageFromBase64(Context context, String base64StringData) {
        if (HybridFileUtil.saveImageBitmapToGallery(context, base64StringData)) {
            Toast.makeText(context, "已保存至系统相册", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * A failed version request does nothing, leaving the stored version file and unpacked packages
     * untouched.
     */
    public static void checkVersion(final Context context) {
        // Kept in a static field for unZipFile and resetLocalVersion, which run later without a
        // Context argument.
        mContext = context;
        IApiService service = getService(Uri.parse("http://h5.qa.example"));
        Call<HybridVersionEntity> call = service.requestVersion();
        call.enqueue(new retrofit2.Callback<HybridVersionEntity>() {
            @Override
            public void onResponse(Call<HybridVersionEntity> call, Response<HybridVersionEntity> response) {
                // File reads and writes move to the shared thread pool; onPostExecute returns the
                // result to the main thread, where compareVersion only enqueues downloads.
                new AsyncTask<Void, Void, CompareVersion>() {
                    @Override
                    protected CompareVersion doInBackground(Void... params) {
                        HybridVersionEntity localVersion = null;
                        HybridVersionEntity remoteVersion;
                        File localFile = new File(HybridFileUtil.getRootDir(mContext), "hybrid_data_version");
                        // The stored file is read before it is overwritten, so localVersion holds
                        // the previous list; afterwards hybrid_data_version holds the remote list
                        // even if later downloads fail, which is why failures delete it.
                        if (localFile.exists() && !localFile.isDirectory() && !TextUtils.isEmpty(HybridFileUtil.readFile(localFile))) {
                            localVersion = new Gson().fromJson(HybridFileUtil.readFile(localFile), HybridVersionEntity.class);
                            // rebuildFile targets the same path as localFile, so the remote JSON
                            // replaces the old contents.
                            File remoteFile = HybridFileUtil.rebuildFile(HybridFileUtil.getRootDir(context), "hybrid_data_version");
                            HybridFileUtil.writeFile(remoteFile, HybridAction.mGson.toJson(response.body()));
                            String remoteDataJson = HybridFileUtil.readFile(remoteFile);
                            remoteVersion = new Gson().fromJson(remoteDataJson, HybridVersionEntity.class);
                        } else {
                            File remoteFile = HybridFileUtil.rebuildFile(HybridFileUtil.getRootDir(mContext), "hybrid_data_version");
                            HybridFileUtil.writeFile(remoteFile, HybridAction.mGson.toJson(response.body()));
                            // localFile and remoteFile name the same path, so this reads back the
                            // JSON just written; localVersion stays null, which makes
                            // compareVersion fetch every channel.
                            String remoteDataJson = HybridFileUtil.readFile(localFile);
                            remoteVersion = new Gson().fromJson(remoteDataJson, HybridVersionEntity.class);
                        }
                        CompareVersion compareVersion = new CompareVersion(localVersion, remoteVersion);
                        return compareVersion;
                    }

                    @Override
                    protected void onPostExecute(CompareVersion compareVersion) {
                        HybridNetWork.compareVersion(compareVersion.localVersion, compareVersion.remoteVersion);
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            @Override
            public void onFailure(Call<HybridVersionEntity> call, Throwable t) {

            }
        });
    }

    /**
     * Carries both version lists from the background step to onPostExecute.
     */
    private static class CompareVersion {
        HybridVersionEntity localVersion;
        HybridVersionEntity remoteVersion;

        public CompareVersion(HybridVersionEntity localVersion, HybridVersionEntity remoteVersion) {
            this.localVersion = localVersion;
            this.remoteVersion = remoteVersion;
        }
    }


    /**
     * Downloads each remote channel whose version differs from the local entry or that has no
     * local entry. Example: local [a:1, b:2] and remote [a:2, b:2, c:1] download a and c only.
     */
    private static void compareVersion(HybridVersionEntity localVersion, HybridVersionEntity remoteVersion) {
        // An error code, a null body or an empty list leaves everything as it is.
        if (remoteVersion == null || remoteVersion.getErrcode() != 0 || remoteVersion.getData() == null || remoteVersion.getData().isEmpty()) {
            return;
        }
        List<HybridVersionEntity.DataBean> remoteVersionList = remoteVersion.getData();
        int remoteListSize = remoteVersionList.size();
        // With no usable local list, every remote channel is fetched, as on a first run or after
        // resetLocalVersion.
        if (localVersion == null || localVersion.getData() == null) {
            for (int i = 0; i < remoteListSize; i++) {
                HybridVersionEntity.DataBean itemData = remoteVersionList.get(i);
                zipToSdcard(itemData.getSrc(), itemData.getChannel() + ".zip", itemData.getChannel());
            }
            return;
        }
        List<HybridVersionEntity.DataBean> localVersionList = localVersion.getData();
        int localListSize = localVersionList.size();
        for (int i = 0; i < remoteListSize; i++) {
            boolean remoteIsOld = false;
            HybridVersionEntity.DataBean remoteItemData = remoteVersionList.get(i);
            for (int j = 0; j < localListSize; j++) {
                HybridVersionEntity.DataBean localItemData = localVersionList.get(j);
                // Channels are matched by exact string, and only local entries of the same channel
                // are compared.
                if (!remoteItemData.getChannel().equals(localItemData.getChannel())) {
                    continue;
                }
                // Versions are compared for equality, not ordering, so a lower remote version also
                // triggers a download.
                if (!remoteItemData.getVersion().equals(localItemData.getVersion())) {
                    zipToSdcard(remoteItemData.getSrc(), remoteItemData.getChannel() + ".zip", remoteItemData.getChannel());
                    remoteIsOld = true;
                    break;
                } else {
                    // Marks the channel as known but keeps scanning, so a later local entry of the
                    // same channel with another version still triggers a download.
                    remoteIsOld = true;
                }
            }
            // No local entry had this channel, so it is new and is fetched.
            if (!remoteIsOld) {
                zipToSdcard(remoteItemData.getSrc(), remoteItemData.getChannel() + ".zip", remoteItemData.getChannel());
            }
        }
    }


    /**
     * src gives both the service base and the full download URL; the package is saved as
     * <channel>.zip and unpacked into a folder named after the channel.
     */
    private static void zipToSdcard(final String src, final String zipFileName, final String zipFolderName) {
        IApiService service = getService(Uri.parse(src));
        Map<String, String> fieldMap = new HashMap<>(3);
        fieldMap.put("Accept", "cncn-net+json; version=" + AppContext.APP_VERSION_NAME);
        fieldMap.put("Authorization", "Bearer " + TokenManager.getInstance().getTokenInfo().access_token);
        fieldMap.put("Content-Type", "application/x-www-form-urlencoded");
        Call<ResponseBody> responseBodyCall = service.download(src, fieldMap);
        responseBodyCall.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> responseBody) {

                // The streamed body is written to disk on a pool thread, keeping the file I/O off
                // the main thread where the callback arrives.
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        unZipFile(responseBody, zipFileName, zipFolderName);
                        return null;
                    }

                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Deleting the version file makes the next checkVersion treat every channel as
                // missing and download them all.
                resetLocalVersion();
            }
        });
    }

    /**
     * Writes the downloaded zip into hybrid_webapp and unpacks it into the channel folder,
     * replacing that folder's previous contents.
     */
    private static void unZipFile(Response<ResponseBody> responseBody, String zipFileName, String zipFolderName) {
        File webappDir = new File(HybridFileUtil.getRootDir(mContext), "hybrid_webapp");
        if (!webappDir.exists()) {
            webappDir.mkdirs();
        }
        File zipFolder = new File(webappDir, zipFolderName);
        // The channel name comes from the remote list and is used as a path part; a name such as
        // "../x" resolves outside hybrid_webapp and is rejected before anything is written,
        // without resetting the version file.
        if (!isInsideDir(webappDir, new File(webappDir, zipFileName)) || !isInsideDir(webappDir, zipFolder)) {
            Log.e(TAG, "invalid channel name: " + zipFolderName);
            return;
        }
        // An HTTP error or empty body resets the version file so the channel is retried on the
        // next check.
        if (!responseBody.isSuccessful() || responseBody.body() == null) {
            resetLocalVersion();
            return;
        }
        File zipFile = HybridFileUtil.rebuildFile(webappDir, zipFileName);
        HybridFileUtil.writeFile(zipFile, responseBody.body());
        // Old files are cleared first so files dropped from the new package do not remain.
        if (zipFolder.exists()) {
            HybridFileUtil.clearFolder(zipFolder);
        } else {
            zipFolder.mkdirs();
        }
        HybridFileUtil.unZip(zipFile.getAbsolutePath(), zipFolder.getAbsolutePath());
    }

    private static void resetLocalVersion() {
        new File(HybridFileUtil.getRootDir(mContext), "hybrid_data_version").delete();
    }

    /**
     * The trailing separator stops a sibling such as hybrid_webapp2 from matching hybrid_webapp as
     * a prefix, and means baseDir itself does not count as inside; canonical paths resolve ".."
     * and links, and an IOException counts as outside.
     */
    private static boolean isInsideDir(File baseDir, File file) {
        try {
            String basePath = baseDir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }
}
