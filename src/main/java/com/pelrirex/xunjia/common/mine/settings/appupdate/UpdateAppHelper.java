/*
 * Checks a remote JSON version descriptor against the installed package's version code and shows
 * the matching update dialog. A caller first stores the context, silent flag, URL and package name
 * through checkUpdate or checkUpdateWithInfo. checkUpdateWithInfo also starts a background thread
 * that fetches the JSON over HTTP, parses it into fields and compares versions. The worker never
 * touches views. It posts numbered messages to updateHandler, which shows or dismisses a loading
 * dialog or shows an error, no-update, optional-update or forced-update dialog. Downloads go to
 * UpdateAppService through a "start" intent that carries a cache file name and a URL.
 */
package com.pelrirex.xunjia.common.mine.settings.appupdate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.app.MainActivity;
import com.pelrirex.xunjia.common.app.MyApplication;
import com.pelrirex.xunjia.common.app.entities.UpdateInfo;
import com.pelrirex.xunjia.common.frame.analytics.AnalyticsUtils;
import com.pelrirex.xunjia.common.frame.customviews.SDWebView;
import com.pelrirex.xunjia.common.frame.loading.AppPrefs;
import com.pelrirex.xunjia.common.frame.ui.dialog.FilterDialog;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;
import com.pelrirex.xunjia.common.frame.utils.AppConfig;
import com.pelrirex.xunjia.common.frame.utils.DateUtils;
import com.pelrirex.xunjia.common.frame.utils.ConfirmDialog;
import com.pelrirex.xunjia.common.frame.utils.ChineseConverter;
import com.pelrirex.xunjia.common.frame.utils.check.ValueChecker;
import com.maa.android.agent.instrumentation.Instrumented;
import com.mato.sdk.instrumentation.ApacheHttpClientInstrumentation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

/**
 * The two handlers below are anonymous inner subclasses holding a reference to this helper, which
 * is what the HandlerLeak lint check reports.
 */
@SuppressLint("HandlerLeak")
@Instrumented
public class UpdateAppHelper {

    /**
     * Static, so it is shared by every instance. Every dialog path casts it to Activity before
     * calling isFinishing, so it must be an Activity by the time any dialog message is handled.
     */
    public static Context appContext = null;
    /**
     * Set only by checkUpdateWithInfo. The forced-update dialog uses it for analytics and for
     * exitApp, so that dialog requires the checkUpdateWithInfo entry point.
     */
    public static MainActivity mainActivity = null;
    /**
     * progressHandler reads these to compute a download percentage.
     */
    private long totalBytes, downloadedBytes;
    /**
     * Created on message 1 only when not silent, and dismissed and nulled on message 2.
     */
    private FilterDialog loadingDialog = null;
    private Handler handler = new Handler();
    /**
     * When true, the loading, error and no-update dialogs are suppressed. The optional and forced
     * update prompts still appear whenever the server version is newer.
     */
    private boolean isSilent = true;

    /**
     * Endpoint of the version JSON, read by loadServerVersion.
     */
    private String serverUrl = "";
    public String packageName = "";

    // Server fields
    public int serverVerCode = 0;
    /**
     * Filled from the "verName" field of the server JSON. serverVerCode above holds "verCode"
     * parsed as an int.
     */
    public String serverVerName = "";
    /**
     * Filled from the JSON "url" field. The optional dialog downloads from it, and the forced
     * dialog falls back to it when UpdateInfo has no update_url.
     */
    private String downloadUrl = "";
    private String updateNotes = "";


    /**
     * Created with the no-argument constructor, so it binds to the Looper of the thread that
     * constructs this helper. Dialogs therefore appear correctly only if that is the main thread.
     * Codes: 1 show loading, 2 hide loading, 3 fetch error, 4 optional prompt, 41 forced prompt
     * with a bundled UpdateInfo, 5 already up to date.
     */
    public Handler updateHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 1 && isSilent == false) {
                loadingDialog = showLoadingDialog(appContext, getResString(R.string.update_waiting));
            } else if (msg.what == 2) {
                // loadServerVersion sends message 2 even in silent mode, when no dialog was
                // created, so the null check is required.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            } else if (msg.what == 3) {
                final String title = getResString(R.string.update_err_title);
                final String msgContent = getResString(R.string.update_err_noupdateinfo);
                final Dialog SearchHistoryDialog = new ConfirmDialog(appContext).createDialog(title, msgContent, true);
                // The worker reports after an arbitrary network delay, and showing a dialog on a
                // finishing Activity would fail, hence the guard here and in every other dialog
                // path.
                if (!((Activity) appContext).isFinishing()) {
                    SearchHistoryDialog.show();
                }
            } else if (msg.what == 4) {
                // The prompt appears only when the global flag is set or the stored preference
                // still allows tips. Declining in the dialog stores false, and clearing the flag
                // here means one flag set yields at most one prompt.
                if (MyApplication.needUpdatePrompt || AppPrefs.isUpdateAppTipContinue(appContext)) {
                    showUpdateDialog();
                    MyApplication.needUpdatePrompt = false;
                }

            } else if (msg.what == 41) {
                Bundle bundleData = new Bundle();
                // The freshly created Bundle is replaced at once by the message's own data. The
                // "updateInfo" key must match the one handleUpdateInfo writes.
                bundleData = msg.getData();
                UpdateInfo updateInfo = (UpdateInfo) bundleData.getSerializable("updateInfo");
                showForceUpdateDialog(updateInfo);
            } else if (msg.what == 5) {
                showNoUpdateDialog();
            }


        }
    };
    private ADProgressDialog progressDialog = null;
    /**
     * Polls every 100 ms until downloadedBytes equals totalBytes, then dismisses. Multiplying
     * before dividing keeps integer precision: 2500 of 10000 bytes gives 2500*100/10000 = 25
     * percent. Using long keeps the product within range for large files.
     */
    private Handler progressHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (downloadedBytes == totalBytes) {
                progressDialog.dismiss();
            } else {
                long progress = downloadedBytes * 100 / totalBytes;
                progressDialog.updateProgress((int) progress);
                progressHandler.sendEmptyMessageDelayed(0, 100);
            }
        }
    };
    private boolean pending = false;


    /**
     * Only validates and stores state. Any null argument returns -100, otherwise 0. Unlike
     * checkUpdateWithInfo it neither starts a check nor sets mainActivity.
     */
    public int checkUpdate(Context ctx, boolean silent, String clientURL,
                           String pkgName) {
        if (ctx == null || clientURL == null || pkgName == null) {
            return -100;
        }

        isSilent = silent;
        appContext = ctx;
        serverUrl = clientURL;
        packageName = pkgName;
        return 0;
    }

    /**
     * Same validation as checkUpdate, but it also records the activity and starts the background
     * check. A return of 0 means the check was launched, not that an update exists.
     */
    public int checkUpdateWithInfo(MainActivity ctx, boolean silent, String clientURL,
                                   String pkgName, final UpdateInfo updateInfo) {
        if (ctx == null || clientURL == null || pkgName == null) {
            return -100;
        }

        isSilent = silent;
        appContext = ctx;
        mainActivity = ctx;
        serverUrl = clientURL;
        packageName = pkgName;

        handleUpdateInfo(updateInfo);
        return 0;
    }


    /**
     * loadServerVersion blocks on the network, so it runs on a new thread. Outcomes: a failed
     * fetch sends 3 if not silent. A newer server code sends 41 when updateInfo is non-null, else
     * 4. Otherwise it sends 5 if not silent. For example, installed 120, server 121 and non-null
     * info gives 41.
     */
    private void handleUpdateInfo(final UpdateInfo updateInfo) {
        new Thread() {
            @Override
            public void run() {

                if (loadServerVersion()) {

                    int verCode = getVersionCode(appContext, packageName);
                    CommUtil.logDebug("UpdateApp", "devuser----vercode = " + verCode + "new vercode = " + serverVerCode);
                    // getVersionCode returns -1 for a missing package, so any server code of 0 or
                    // more then counts as newer.
                    if (serverVerCode > verCode) {
                        if (updateInfo != null) {
                            CommUtil.logDebug("UpdateApp", "devuser----开始执行强制更新");
                            Message msg = new Message();
                            msg.what = 41;
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("updateInfo", updateInfo);
                            msg.setData(bundle);
                            updateHandler.sendMessage(msg);
                        } else {
                            updateHandler.sendEmptyMessage(4);
                        }

                    } else if (!isSilent) {
                        updateHandler.sendEmptyMessage(5);
                    }
                } else if (!isSilent) {
                    updateHandler.sendEmptyMessage(3);
                }
            }
        }.start();
    }

    /**
     * Reads versionCode from PackageManager and returns -1 when the package is not installed.
     */
    public int getVersionCode(Context ctx, String pkgName) {
        int verCode = -1;

        try {
            verCode = ctx.getPackageManager().getPackageInfo(pkgName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            CommUtil.logError("UpdateApp", e.getMessage());
        }

        return verCode;
    }


    /**
     * Blocking GET with a 10 s connect timeout and a 15 s read timeout. The body is read as UTF-8
     * line by line with "\n" appended to each line. A missing entity yields an empty string, and
     * exceptions propagate to the caller.
     */
    private String fetchContent(String url) throws Exception {
        StringBuilder builder = new StringBuilder();
        HttpClient client = new DefaultHttpClient();
        HttpParams httpParams = client.getParams();

        // 设置网络超时参数
        HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
        HttpConnectionParams.setSoTimeout(httpParams, 15000);

        HttpGet get = new HttpGet(url);
        try {
            // client is declared as HttpClient, so the instanceof test always holds and the
            // request goes through ApacheHttpClientInstrumentation.execute.
            HttpResponse response = client instanceof HttpClient ? ApacheHttpClientInstrumentation.execute(client, get) : client.execute(get);
            HttpEntity entity = response.getEntity();

            if (entity != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        entity.getContent(), HTTP.UTF_8), 8192);
                try {
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line + "\n");
                    }
                } finally {
                    reader.close();
                }
            }
        } finally {
            // Shutting down the connection manager in finally releases connections whether the
            // request succeeded or threw.
            client.getConnectionManager().shutdown();
        }

        return builder.toString();
    }

    /**
     * Messages 1 and 2 bracket the request, so the loading dialog closes on both success and
     * failure. It returns true when the body was fetched and the parse kept success. It must run
     * off the main thread.
     */
    public boolean loadServerVersion() {
        boolean isSucceed = false;
        try {
            CommUtil.logDebug("UpdateApp", "getServerVerCode" + serverUrl);
            updateHandler.sendEmptyMessage(1);
            String content = fetchContent(serverUrl);
            // Success is set before parsing. A JSON syntax error throws to the outer catch, which
            // resets it to false.
            isSucceed = true;
            JSONObject json = new JSONObject(content);
            try {
                serverVerCode = Integer.parseInt(json.getString("verCode"));
                serverVerName = json.getString("verName");
                downloadUrl = json.getString("url");
                updateNotes = json.getString("updates");
            } catch (Exception e) {
                // A missing field resets state only while downloadUrl is still empty. "url" is
                // read third, so JSON with verCode, verName and url but no "updates" keeps success
                // true and leaves updateNotes unchanged.
                if (downloadUrl.equals("")) {
                    serverVerCode = -1;
                    serverVerName = "";
                    downloadUrl = "";
                    isSucceed = false;
                }
            }
        } catch (Exception e) {
            isSucceed = false;
        }
        // Sent on every path so a loading dialog shown by message 1 is always dismissed.
        updateHandler.sendEmptyMessage(2);
        return isSucceed;
    }

    /**
     * Uses the static appContext, so checkUpdate or checkUpdateWithInfo must have run first.
     */
    private String getResString(int id) {
        return appContext.getResources().getString(id);
    }

    /**
     * A non-empty text is passed through ChineseConverter.convertWithDefault. A non-null result
     * replaces the default, while empty input or a null result returns the default unchanged.
     */
    private String resolveText(String text, String dfaultText) {
        if (!TextUtils.isEmpty(text)) {
            String deepenText = ChineseConverter.convertWithDefault(text);
            if (deepenText != null) {
                dfaultText = deepenText;
            }
        }
        return dfaultText;
    }

    /**
     * Builds the fallback from a resource id and delegates to resolveText.
     */
    private String resolveString(String text, int def_rid) {
        return resolveText(text, getResString(def_rid));
    }


    /**
     * Reached only through message 5, that is, in non-silent mode when the server version is not
     * newer.
     */
    private void showNoUpdateDialog() {
        String content = resolveString("update_noneedupdate", R.string.update_noneedupdate);

        ADAlertDialog dlg = new ADAlertDialog(appContext);
        dlg.setTitle(resolveString("update_updatetitle", R.string.update_updatetitle));
        dlg.setMessage(content);
        dlg.setOkButton(resolveString("update_ok_button", R.string.confirm), null);

        if (!((Activity) appContext).isFinishing()) {
            dlg.show();
        }
    }

    /**
     * Optional prompt. Close only dismisses. Decline also stores false so message 4 shows again
     * only when needUpdatePrompt is set. Accept starts the download service and dismisses only if
     * the service is not already running, so otherwise the dialog stays open.
     */
    private void showUpdateDialog() {

        final Dialog dialog = new Dialog(appContext, R.style.MDialogWithBackground);
        dialog.setContentView(R.layout.dlg_update);
        dialog.setCanceledOnTouchOutside(true);

        Window window = dialog.getWindow();
        ImageView ivClose = (ImageView) window.findViewById(R.id.ivClose);
        TextView tvUpdateNot = (TextView) window.findViewById(R.id.tvUpdateNot);
        TextView tvUpdateYes = (TextView) window.findViewById(R.id.tvUpdateYes);
        final SDWebView webView = (SDWebView) window.findViewById(R.id.sdWebView1);

        ivClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        tvUpdateNot.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppPrefs.setUpdateAppTipContinue(appContext, false);
                dialog.dismiss();

            }
        });

        tvUpdateYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!CommUtil.isServiceRunning(appContext, UpdateAppService.class.getName())) {
                    Intent intent = new Intent(appContext, UpdateAppService.class);
                    intent.setAction("start");
                    intent.putExtra("_cachefilename", com.pelrirex.xunjia.common.frame.utils.UserSession.apkFileName);
                    intent.putExtra("url", downloadUrl);
                    appContext.startService(intent);
                    dialog.dismiss();
                }


            }
        });

        // findViewById returns null when the layout lacks the id, so the embedded page is
        // optional. The timestamp query parameter makes each URL distinct so cached copies of the
        // page are not reused.
        if (webView != null) {
            webView.getWebView().setVerticalScrollBarEnabled(false);

            webView.setUrl("http://www.appvendor.example/soft/ty/config/update_info_android.html?t=" + DateUtils.getTimestamp());
            webView.loadUrl();

            webView.setLoadListener(new SDWebView.UrlOverrideListener() {
                @Override
                public boolean shouldOverride(WebView view, String url) {

                    return false;
                }
            });
        }
        if (!((Activity) appContext).isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Forced prompt. It returns early without a dialog when the info or its data is null. Touching
     * outside does not close it, and declining logs an event, stores false and exits the app.
     * Empty title, content or button text fall back to resource strings.
     */
    private void showForceUpdateDialog(final UpdateInfo updateInfo) {

        if (updateInfo == null || updateInfo.data == null) {
            CommUtil.logDebug("UpdateApp", "devuser----又返回了");
            return;
        } else {
            CommUtil.logDebug("UpdateApp", "devuser----还在继续中");
        }

        final Dialog dialog = new Dialog(appContext,
                R.style.MDialogWithBackground);
        dialog.setContentView(R.layout.dlg_update_force);
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        TextView tvTitle = (TextView) window.findViewById(R.id.tvTitle);
        TextView tvContent = (TextView) window.findViewById(R.id.tvContent);

        TextView tvUpdateNot = (TextView) window.findViewById(R.id.tvUpdateNot);
        TextView tvUpdateYes = (TextView) window.findViewById(R.id.tvUpdateYes);


        // Lets long update notes scroll inside the TextView instead of being clipped.
        tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());

        //dialog数据加载到界面上
        final UpdateInfo.UpdateDataInfo updateDataInfo = updateInfo.data;
        if (!TextUtils.isEmpty(updateDataInfo.title)) {
            tvTitle.setText(updateDataInfo.title);
        } else {
            tvTitle.setText(getResString(R.string.update_force_dlg_title));
        }
        if (!TextUtils.isEmpty(updateDataInfo.content)) {
            tvContent.setText(Html.fromHtml(updateDataInfo.content));
        } else {
            tvContent.setText(getResString(R.string.update_force_dlg_title) + "...");
        }
        if (!TextUtils.isEmpty(updateDataInfo.confirm_btn_title)) {
            tvUpdateYes.setText(updateDataInfo.confirm_btn_title);
        } else {
            tvUpdateYes.setText(getResString(R.string.update_do));
        }


        tvUpdateNot.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AnalyticsUtils.onEventWithLabel(mainActivity, "tUpdate", "取消更新");
                AppPrefs.setUpdateAppTipContinue(appContext, false);
                mainActivity.exitApp();
            }
        });

        tvUpdateYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                AnalyticsUtils.onEventWithLabel(mainActivity, "tUpdate", "立即更新");
                //判断APK下载完成没
                boolean sdCardExist = Environment.getExternalStorageState()
                        .equals(Environment.MEDIA_MOUNTED);
                // The expected APK path is storageRoot plus prefix, extraPath and extension, all
                // static AppConfig values.
                String apk_full_Name = AppConfig.apkUpdatePathPrefix + AppConfig.extraPath + AppConfig.apkExtension;
                File file = new File(AppConfig.storageRoot, apk_full_Name);

                // AppConfig is static, so the millisecond timestamp stored here persists for later
                // taps.
                if (ValueChecker.isEmpty((Object) AppConfig.extraPath)) {
                    AppConfig.extraPath = "" + System.currentTimeMillis();
                }

                // Installs only when external storage is mounted, the file exists and its length
                // reaches the stored expected length. For example, an expected 8000000 bytes
                // against a 5000000-byte file moves on to the available() check and then to a
                // download.
                if (sdCardExist && file.exists()) {
                    // 判断本地APK是否下载成功
                    CommUtil.logDebug("UpdateApp", "devuser----获取 APP 实际大小，AppLength: " + AppPrefs.getUpdateAppLength(appContext) + ", file.length(): " + file.length());
                    if (file.length() >= AppPrefs.getUpdateAppLength(appContext)) {
                        // Installing APK file.
                        CommUtil.installApk(appContext, apk_full_Name);

                    } else {
                        // try-with-resources closes the stream. available() serves as a second
                        // size estimate before falling back to a download.
                        try (FileInputStream fis = new FileInputStream(file)) {
                            CommUtil.logDebug("UpdateApp", "devuser----获取 APP 实际大小，AppLength: " + AppPrefs.getUpdateAppLength(appContext) + ", fis.available(): " + fis.available());
                            if (fis != null && fis.available() >= AppPrefs.getUpdateAppLength(appContext)) {
                                CommUtil.installApk(appContext, apk_full_Name);
                            } else {
                                if (!CommUtil.isServiceRunning(appContext, UpdateAppService.class.getName())) {
                                    Intent intent = new Intent(appContext, UpdateAppService.class);
                                    intent.setAction("start");
                                    intent.putExtra("_cachefilename", com.pelrirex.xunjia.common.frame.utils.UserSession.apkFileName);
                                    // The update_url from UpdateInfo takes precedence, and the
                                    // JSON downloadUrl is the fallback.
                                    if (!TextUtils.isEmpty(updateDataInfo.update_url)) {
                                        intent.putExtra("url", updateDataInfo.update_url);
                                    } else {
                                        intent.putExtra("url", downloadUrl);
                                    }
                                    appContext.startService(intent);
                                }
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    // There is no usable local file, so a download starts unless the service is
                    // already running. A tap while it runs does nothing and the dialog stays.
                    if (!CommUtil.isServiceRunning(appContext, UpdateAppService.class.getName())) {
                        Intent intent = new Intent(appContext, UpdateAppService.class);
                        intent.setAction("start");
                        intent.putExtra("_cachefilename", com.pelrirex.xunjia.common.frame.utils.UserSession.apkFileName);
                        if (!TextUtils.isEmpty(updateDataInfo.update_url)) {
                            intent.putExtra("url", updateDataInfo.update_url);
                        } else {
                            intent.putExtra("url", downloadUrl);
                        }
                        appContext.startService(intent);
                    }

                }

            }
        });

        // Swallow the back key so the forced update dialog cannot be dismissed
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            // Only the up event of the back key is consumed, which is when Dialog would cancel.
            // The down event returns false and passes through.
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }
                return false;
            }
        });

        if (!((Activity) appContext).isFinishing()) {
            dialog.show();
        }
    }


    /**
     * The dialog is shown before the content view is set on its window. The animation is started
     * through post so it runs after the view is attached. Back cancels it but an outside touch
     * does not, and the slide listener is cleared with null.
     */
    private FilterDialog showLoadingDialog(Context context, String title) {
        FilterDialog dialog = new FilterDialog(context, R.style.MDialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.loading_dialog);
        ImageView iv_anim = (ImageView) window.findViewById(R.id.iv_anim);
        final AnimationDrawable anim = (AnimationDrawable) iv_anim
                .getBackground();

        iv_anim.post(new Runnable() {
            @Override
            public void run() {
                CommUtil.logDebug("UpdateApp", "start anim.");
                anim.start();
            }
        });

        if (!TextUtils.isEmpty(title)) {
            TextView tvLoadingTitle = (TextView) window.findViewById(R.id.tvLoadingTitle);
            tvLoadingTitle.setText(title);
        }

        dialog.setSlideListener((FilterDialog.SwipeListener) null);
        return dialog;
    }

}
