/*
 * Checks a server for a newer build of an installed package and, when one is found, starts a
 * download service for it. checkForUpdate stores the context and package name in fields, then a
 * background thread fetches a JSON version record over HTTP, parses it into the newVer fields and
 * compares its code with the installed versionCode. When the server's code is higher, the thread
 * posts message 0 to handler, which starts AutoDownLoadAppService on the handler's thread. Message
 * 1 reports a finished download and may show an install dialog. The context and instance fields
 * are static, so all instances share them.
 */
package com.pelrirex.xunjia.common.mine.settings.appupdate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.pelrirex.xunjia.common.frame.loading.AppPrefs;
import com.pelrirex.xunjia.common.frame.utils.AppConfig;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;
import com.maa.android.agent.instrumentation.Instrumented;
import com.mato.sdk.instrumentation.ApacheHttpClientInstrumentation;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

/**
 * Description : 检查更新的类
 */ 
@Instrumented
public class AppUpdateChecker {
    /**
     * Static and shared by every instance; the handler's message 1 branch casts it to Activity, so
     * that branch needs an Activity here.
     */
    public static Context context;
    /**
     * Set to true by message 1 whenever the activity is still alive, even if the preference
     * suppresses the dialog.
     */
    public static boolean dialogShown = false;
    public static AppUpdateChecker instance;

    public String packageName = "";

    /**
     * Stays 0 until a query parses, and is set to -1 when parsing fails and no download URL is
     * known.
     */
    public int newVerCode = 0;

    private String queryUrl = "";

    private String downloadUrl = "";
    public String newVerName = "";
    private String updateNotes = "";

    /**
     * Check for update.
     *
     * @param context     Activity context
     * @param queryURL    the url of version info in the server.
     * @param packageName APK-Package name.
     * @return 更新的结果
     */
    public int checkForUpdate(Context context, String queryURL, String packageName, AppUpdateChecker instance) {
        // -100 tells the caller the check was never started; any non-null arguments give 0.
        if (context == null || queryURL == null || packageName == null) {
            return -100;
        }

        // Overwrites the shared static fields, so the latest call decides which context later
        // messages use.
        AppUpdateChecker.instance = instance;
        AppUpdateChecker.context = context;
        this.queryUrl = queryURL;
        this.packageName = packageName;

        // 0 is returned before the query ends, so it only means the check started, not that an
        // update exists.
        checkVersionAsync();  //开始查询版本号
        return 0;
    }

    /**
     * 异步检测是否有更新
     */
    private void checkVersionAsync() {
        // The network call runs off the calling thread, and only the result goes back through
        // handler.
        new Thread() {
            @Override
            public void run() {
                if (queryVersionInfo()) { //检测是否有新的版本
                    int vercode = getVersionCode(context, packageName);

                    CommUtil.logDebug("AutoDownLoadApp", "160726--------vercode: " + vercode + ", mNewVerCode: " + newVerCode);

                    // For example, server verCode 42 and installed 41 sends message 0; equal codes
                    // send nothing. An installed code of -1 (package not found) is lower than any
                    // parsed code of 0 or more.
                    if (newVerCode > vercode) {
                        handler.sendEmptyMessage(0);  //异步检测到有新版本，启动service开始下载
                    }
                } else {
                    CommUtil.logDebug("AutoDownLoadApp", "160726--------获取版本号失败");
                }
            }
        }.start();
    }

    /**
     * 得到版本号
     *
     * @param context     上下文
     * @param packageName APP的包名
     * @return 返回值，为-1则说明失败
     */
    public int getVersionCode(Context context, String packageName) {
        // -1 is kept when the package isn't installed, after logging the exception message.
        int code = -1;
        try {
            code = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("AutoDownLoadApp", e.getMessage());
        }

        return code;
    }

    /**
     * Returns the whole response body, with each line followed by a newline; a response without an
     * entity gives an empty string, which the JSON parse in queryVersionInfo then rejects.
     */
    private String fetchUrlContent(String strURL) throws Exception {
        StringBuilder sb = new StringBuilder();
        HttpClient client = new DefaultHttpClient();
        try {
            HttpParams httpParams = client.getParams();

            // 10 seconds to connect and 15 seconds between reads, in milliseconds.
            HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
            HttpConnectionParams.setSoTimeout(httpParams, 15000);

            HttpGet get = new HttpGet(strURL);

            HttpResponse responce = ApacheHttpClientInstrumentation.execute(client, get);
            HttpEntity entity = responce.getEntity();

            if (entity != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent(), "UTF-8"), 8192);
                try {
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                } finally {
                    reader.close();
                }
            }
        } finally {
            // Runs even when the request or the read throws, so each call releases its own
            // client's connections.
            client.getConnectionManager().shutdown();
        }

        return sb.toString();
    }

    public boolean queryVersionInfo() {
        try {
            String content;
            CommUtil.logVerbose("AutoDownLoadApp", "mQueryurl-->" + queryUrl);
            content = fetchUrlContent(queryUrl);

            // Any fetch or parse failure up to here falls to the outer catch and returns false.
            JSONObject json = new JSONObject(content);

            try {
                // The four keys are read in order, and a missing key stops the reading there,
                // leaving the earlier fields set.
                this.newVerCode = Integer.parseInt(json.getString("verCode"));
                this.newVerName = json.getString("verName");
                this.downloadUrl = json.getString("url");
                this.updateNotes = json.getString("updates");
            } catch (Exception e) {
                // A download URL left from an earlier successful query is kept, and then true is
                // returned even though this record was incomplete.
                if (TextUtils.isEmpty(this.downloadUrl)) {
                    this.newVerCode = -1;
                    this.newVerName = "";
                    this.downloadUrl = "";
                    return false;

                }
            }
        } catch (Exception e) {
            return false;
        }

        return true;
    }


    /**
     * The APK URL and cache file name are passed as extras to the service's "start" action.
     */
    private void startDownloadService() {
        Intent intent = new Intent(context, AutoDownLoadAppService.class);
        intent.setAction("start");
        intent.putExtra("url", this.downloadUrl);
        intent.putExtra("cachefilename", com.pelrirex.xunjia.common.frame.utils.UserSession.apkFileName);
        context.startService(intent);
    }

    /**
     * Built when the instance is constructed, so it uses that thread's Looper and
     * startDownloadService runs on that thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    CommUtil.logDebug("AutoDownLoadApp", "160726--------开始下载新版");
                    startDownloadService();
                    break;
                case 1:
                    CommUtil.logDebug("AutoDownLoadApp", "160726--------新版下载成功");
                    // The install dialog is shown only while the stored activity is still alive.
                    Activity activity = (Activity) context;

                    if (activity != null && !activity.isFinishing()) {

                        // A stored preference decides whether the install prompt appears again;
                        // either way the outcome is logged.
                        boolean isContinue = AppPrefs.isUpdateAppTipContinue(context);

                        if (isContinue) {
                            CommUtil.showUpdateDialog(context, AppConfig.apkUpdatePathPrefix + AppConfig.extraPath + AppConfig.apkExtension);
                            CommUtil.logDebug("AutoDownLoadApp", "160726--------是否继续显示提醒安装对话框--------是");
                        } else {
                            CommUtil.logDebug("AutoDownLoadApp", "160726--------是否继续显示提醒安装对话框--------否");
                        }

                        AppUpdateChecker.dialogShown = true;
                    }

                    break;
            }
        }
    };
}
