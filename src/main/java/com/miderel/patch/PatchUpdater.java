/*
 * Decides whether a server-described patch should be fetched, and fetches it. updatePatch compares
 * the server PatchBean with the copy saved as JSON under "pathInfo" in the "hotFix" preferences
 * and calls downloadPatch when they differ. downloadPatch's one-argument callback registers the
 * saved file with the application's patch manager, stores the new bean and deletes the file. Both
 * methods create preferences lazily; downloading is set just before a download starts and cleared
 * by the first two callbacks.
 */
package com.miderel.patch;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.pelrirex.xunjia.common.app.MyApplication;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;
import com.g.a.a_2;
import com.g.a.c_2;
import com.g.a.e_2;
import com.g.a.i_2;
import com.miderel.model.PatchBean;

import java.io.File;
import java.io.IOException;

public class PatchUpdater {

    private PatchPreferences preferences;
    private i_2 downloader;
    private boolean downloading = false;

    private static class PatchUpdaterHolder {
        public static final PatchUpdater INSTANCE = new PatchUpdater();
    }

    public static PatchUpdater getInstance() {
        return PatchUpdaterHolder.INSTANCE;
    }

    public void downloadPatch(Context context, final PatchBean bean, String url) {
        if (preferences == null) {
            preferences = new PatchPreferences(context, "hotFix");
        }

        Uri uri = Uri.parse(url);
        // 指定存放的文件路径
        final String patchPath = context.getFilesDir().getAbsolutePath() + bean.data.patch_name;
        // patchPath joins the files directory and patch_name as they are, with no separator
        // inserted between them.
        Uri destinationUri = Uri.parse(patchPath);
        c_2 request = new c_2(uri)
                .a("Auth-Token", "YourTokenApiKey") // 添加请求头
                .a(new a_2())
                .a(destinationUri)
                .a(c_2.a_2.HIGH) // 设置优先级
                .a(new e_2() {
                    @Override
                    public void a(int downloadId) {
                        downloading = false;
                        try {
                            String url = patchPath;
                            // The patch is registered before the bean is stored, so if addPatch
                            // throws, "pathInfo" keeps its previous value and the next updatePatch
                            // still sees a mismatch.
                            MyApplication.patchManager.addPatch(url);
                            preferences.putString("pathInfo", JsonHelper.getInstance().toJson(bean));
                            Log.d("AndFix", "apatch:" + url + " added.");
                            File file = new File(url);
                            // Once registered, the file is deleted; a failed delete is only
                            // logged.
                            if (file.exists()) {
                                boolean delete = new File(url).delete();
                                if (!delete) {
                                    Log.e("AndFix", url + " delete fail");
                                }
                            }
                        } catch (IOException e) {
                            Log.e("AndFix", "", e);
                        } catch (Throwable e) {
                            // 记录其他异常
                            Log.e("AndFix", "", e);
                        }
                    }

                    @Override
                    public void a(int downloadId, int errorCode, String errorMessage) {
                        downloading = false;
                        Log.e("AndFix", "onDownloadFailed");
                    }

                    @Override
                    public void a(int downloadId, long totalBytes, long downloadedBytes, int progress) {
                        Log.e("AndFix", "progress:" + progress);
                    }
                });
        // Each call replaces downloader, so cancelDownload reaches only the latest request.
        downloader = new i_2(3);
        downloader.a(request);
    }

    public void updatePatch(Context context, PatchBean bean) throws Exception {
        String pathInfo = "";
        if (preferences == null) {
            preferences = new PatchPreferences(context, "hotFix");
        }
        pathInfo = preferences.getString("pathInfo");
        PatchBean patchBeanLocal = JsonHelper.getInstance().fromJson(PatchBean.class, pathInfo);
        CommUtil.logDebug("本地补丁信息", pathInfo);
        CommUtil.logDebug("服务端补丁信息", JsonHelper.getInstance().toJson(bean));
        // 如果服务端app_v不等于客户端app_v,不下载补丁
        if (!CommUtil.getAppVersionNameStatic().equals(bean.data.app_v)) {
            // The app's own version name must equal the server's app_v, or nothing happens and
            // downloading is left unchanged.
            return;
        }
        // 第一次获取补丁信息,直接下载补丁
        if ((patchBeanLocal == null && !TextUtils.isEmpty(bean.data.patch_v))
                // 如果服务端app_v不等于本地app_v,或服务的patch_v不等于本地patch_v
                || patchBeanLocal != null && (!patchBeanLocal.data.app_v.equals(bean.data.app_v)
                || !patchBeanLocal.data.patch_v.equals(bean.data.patch_v))) {
            // Reached when there is no stored info and the server's patch_v is non-empty, or when
            // the stored app_v or patch_v differs, since && binds tighter than ||. Example: stored
            // patch_v "1", server "2" and the same app_v, so the download starts.
            CommUtil.logDebug("RepairBug", "start down");
            downloading = true;
            // An empty base_url falls back to a fixed host prefix; in either case patch_name is
            // appended directly.
            if (!TextUtils.isEmpty(bean.data.base_url)) {
                downloadPatch(context, bean, bean.data.base_url + bean.data.patch_name);
            } else {
                downloadPatch(context, bean, "http://patch-cdn.example" + bean.data.patch_name);
            }
        }
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void cancelDownload() {
        if (downloader != null) {
            downloader.a();
        }
    }
}
