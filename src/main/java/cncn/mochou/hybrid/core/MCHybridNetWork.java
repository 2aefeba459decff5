package cncn.mochou.hybrid.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import cncn.mochou.hybrid.interfaces.MCHybridDownloadImageView;
import cncn.mochou.hybrid.utils.MCHybridFileUtil;

import java.io.File;
import java.util.HashMap;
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

public class MCHybridNetWork {

    /**
     * Read by unZipFile to find the storage root directory.
     */
    private static Context mContext;

    public static final String TAG ="MCHybridNetWork";

    /**
     * Retrofit 获取远程服务器数据接口
     */
    public interface IApiService {
        @GET("{path}")
        Call<String> get(@Path("path") String path, @QueryMap HashMap<String, String> map, @HeaderMap Map<String, String> header);

        /**
         * The field map is sent as an application/x-www-form-urlencoded request body.
         */
        @FormUrlEncoded
        @POST("{path}")
        Call<String> post(@Path("path") String path, @FieldMap HashMap<String, String> map);

        @FormUrlEncoded
        @POST
        Call<ResponseBody> getToken(@Url String url, @FieldMap Map<String, String> fields);

        /**
         * Fixed relative path resolved against the base URL of the service, with the map sent as
         * query parameters.
         */
        @GET("appw/app/Dispatcher.do")
        Call<ResponseBody> request(@QueryMap  Map<String, String> map);

        @GET
        @Streaming
        Call<ResponseBody> download(@Url String url, @HeaderMap Map<String, String> header);

        @GET
        Call<ResponseBody> downloadImage(@Url String url, @HeaderMap Map<String, String> header);

        @GET
        @Streaming
        Call<ResponseBody> downloadFileWithDynamicUrlAsync(@Url() String fileUrl, @HeaderMap Map<String, String> header);
    }

    private static HashMap<String, IApiService> mMap = new HashMap<>(1);

    public static IApiService getService(Uri requestUrl) {
        IApiService apiService = null;
        String baseUrl = requestUrl.getScheme() + "://" + requestUrl.getHost();
        // On a cache miss, a Retrofit instance with the Gson converter is built once and its
        // service stored for later calls to the same origin.
        if ((apiService = mMap.get(baseUrl)) == null) {
            Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl).
                    addConverterFactory(GsonConverterFactory.create()).build();
            apiService = retrofit.create(IApiService.class);

            mMap.put(baseUrl, apiService);
        }
        return apiService;
    }

    /**
     * 显示网络图片到imageview
     * @param url
     * @param imageViews
     */
    public static void showImageView(final String url,final MCHybridDownloadImageView imageViews) {
        // The service is resolved before the runnable, so parsing and caching happen on the
        // calling thread.
        final IApiService service = getService(Uri.parse(url));
        Log.e(TAG,url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> headerParams = new HashMap<String, String>(3);
                headerParams.put("Authorization", "Bearer ");
                headerParams.put("Content-Type", "application/x-www-form-urlencoded");
                Call<ResponseBody> downloadCall = service.downloadImage(url, headerParams);
                // enqueue sends the request on Retrofit's executor; on Android, Retrofit delivers
                // the callback on the main thread by default.
                downloadCall.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                        ResponseBody body = response.body();
                        // Retrofit returns a null body for non-2xx responses, so only the status
                        // code is logged and the listener is not called.
                        if (body == null) {
                            Log.e(TAG, "download image error " + response.code());
                            return;
                        }
                        Bitmap bitmap;
                        // The finally block closes the body even if decoding throws. decodeStream
                        // returns null for data it cannot decode, and that null is still passed to
                        // downloadSuccessful.
                        try {
                            bitmap = BitmapFactory.decodeStream(body.byteStream());
                        } finally {
                            body.close();
                        }
                        imageViews.downloadSuccessful(bitmap);
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Called on transport failures such as no connection or a timeout, not on
                        // HTTP error codes.
                        Log.e(TAG, "get cookie error"+t.toString());
                    }
                });
            }
        }).run();
    }

    /**
     * 保存网络图片到本地
     * @param context
     * @param url
     */
    public static void downloadImage(final Context context,final String url) {
        final IApiService service = getService(Uri.parse(url));

        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> headerParams = new HashMap<String, String>(3);
                headerParams.put("Authorization", "Bearer ");
                headerParams.put("Content-Type", "application/x-www-form-urlencoded");
                Call<ResponseBody> downloadCall = service.downloadImage(url, headerParams);
                downloadCall.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                        // For a non-2xx response body() is null, and that null is passed to
                        // saveImageToGallery as is; the toast appears only when it reports
                        // success.
                        boolean writtenToDisk = MCHybridFileUtil.saveImageToGallery(context, response.body());
                        if(writtenToDisk){
                            Toast.makeText(
                                    context,
                                    "已保存至系统相册", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Log.e(TAG, "error");
                    }
                });
            }
        }).start();
    }

    /**
     * 保存base64字符串
     * @param context
     * @param base64
     */
    public static void saveImageFromBase64(Context context, String base64) {

        // Decodes and saves on the caller's thread, with no network request involved.
        boolean writtenToDisk = MCHybridFileUtil.saveImageBitmapToGallery(context, base64);
        if(writtenToDisk){
            Toast.makeText(
                    context,
                    "已保存至系统相册", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Streams the archive at src and hands the response to unZipFile. zipFileName is the local
     * archive name, and zipFolderName is the folder it is extracted into.
     */
    private static void zipToSdcard(String src, final String zipFileName, final String zipFolderName) {
        final IApiService service = getService(Uri.parse(src));

        Map<String, String> headerParams = new HashMap<String, String>(3);
        headerParams.put("Authorization", "Bearer ");
        headerParams.put("Content-Type", "application/x-www-form-urlencoded");
        Call<ResponseBody> downloadCall = service.download(src, headerParams);
        downloadCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                // Writing and unzipping run in an AsyncTask so the callback thread is not blocked;
                // THREAD_POOL_EXECUTOR lets several downloads extract in parallel instead of
                // queuing on the serial default executor.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        unZipFile(response, zipFileName, zipFolderName);
                        return null;
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            // Transport failures are ignored, so nothing is written or extracted.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }
    /**
     * Order matters: the archive is fully written before extraction, and an existing target folder
     * is emptied first so files from an earlier extraction do not mix with the new ones.
     */
    private static void unZipFile(Response<ResponseBody> response, String zipFileName, String zipFolderName) {
        File storageDir = new File(MCHybridFileUtil.getRootDir(mContext),"hybrid_webapp");
        if(!storageDir.exists()){
            storageDir.mkdirs();
        }
        File file = MCHybridFileUtil.rebuildFile(storageDir, zipFileName);
        MCHybridFileUtil.writeFile(file, response.body());
        File unZipFolder = new File(storageDir, zipFolderName);
        if(unZipFolder.exists()){
            MCHybridFileUtil.clearFolder(unZipFolder);
        }else {
            unZipFolder.mkdirs();
        }
        MCHybridFileUtil.unZip(file.getAbsolutePath(), unZipFolder.getAbsolutePath());
    }
}
