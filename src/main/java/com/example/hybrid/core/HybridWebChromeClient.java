/*
 * Handles page script dialogs, title updates, storage quota requests and file-chooser requests for
 * a browser view, showing its dialogs on the given Activity. Alert and confirm prompts become
 * AlertDialogs that cannot be cancelled, and their buttons resolve the JsResult. When the Activity
 * is finishing, the result is resolved at once instead. Received titles reach the shared title
 * helpers only under conditions read from the current URL. Every file-chooser entry point ends in
 * the HybridWebViewListener passed to the constructor, which then owns the upload callback.
 */
package com.example.hybrid.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.example.hybrid.interfaces.HybridWebViewListener;
import com.example.hybrid.utils.HybridMoreToolUtil;
import com.example.hybrid.utils.HybridStringUtils;
import com.example.hybrid.utils.HybridTitleToolUtil;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebStorage;
import com.tencent.smtt.sdk.WebView;

public class HybridWebChromeClient extends WebChromeClient {
    /**
     * Receives every file-chooser request, so it must be non-null before the page opens a chooser.
     */
    private HybridWebViewListener webViewClientListener;
    private Activity mActivity;

    public HybridWebChromeClient(Activity activity, HybridWebViewListener webViewClientListener) {
        this.mActivity = activity;
        this.webViewClientListener = webViewClientListener;
    }

    /**
     * Returning true tells the view that the alert is handled here, so the JsResult must be
     * resolved on every path: by the OK button when the dialog is shown, or directly when the
     * Activity is finishing.
     */
    @Override
    public boolean onJsAlert(WebView webView, String s, String s1, final JsResult jsResult) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle("Alert");
        builder.setMessage(s1);
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        jsResult.confirm();
                    }
                });
        // Turning off back and outside dismissal leaves OK as the only way to close the dialog, so
        // confirm() is always reached.
        builder.setCancelable(false);
        builder.create();
        // A dialog cannot be shown on a finishing Activity, so the alert is confirmed silently and
        // the page is not left waiting.
        if (!mActivity.isFinishing())
            builder.show();
        else
            jsResult.confirm();
        return true;
    }

    /**
     * OK maps to confirm() and Cancel to cancel(). A finishing Activity gets cancel() without any
     * dialog, so the page's confirm call reads false.
     */
    @Override
    public boolean onJsConfirm(WebView webView, String s, String s1, final JsResult jsResult) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle("confirm");
        builder.setMessage(s1);
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        jsResult.confirm();
                    }
                });
        builder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        jsResult.cancel();
                    }
                });
        builder.setCancelable(false);
        builder.create();
        if (!mActivity.isFinishing())
            builder.show();
        else
            jsResult.cancel();
        return true;
    }


    @Override
    public void onProgressChanged(WebView webView, int i) {

        super.onProgressChanged(webView, i);

    }

    /**
     * Sets the shared title only when the current URL is hierarchical, has no xxjs_keep_title=1
     * query value, and HybridStringUtils.isChinese accepts the view's title. For example, a page
     * loaded with ?xxjs_keep_title=1 keeps whatever title was set before.
     */
    @Override
    public void onReceivedTitle(final WebView webView, final String s) {
        super.onReceivedTitle(webView, s);
        String url = webView.getUrl();
        if (!TextUtils.isEmpty(url) && Uri.parse(url) != null) {
            Uri uri = Uri.parse(url);
            // Uri.getQueryParameter throws on opaque URIs such as mailto:, hence this check.
            if (uri.isHierarchical()) {
                String keepTitle = uri.getQueryParameter("xxjs_keep_title");
                if (!"1".equals(keepTitle) && HybridStringUtils.isChinese(webView.getTitle())) {
                    HybridMoreToolUtil.putMap("title", s);
                    Log.e("Tag", s + "==================================");
                    HybridTitleToolUtil.setStateTitle(s);
                }
            }
        }
    }


    /**
     * Grants twice the estimated size, ignoring the current and total quota. For example, a 3 MB
     * estimate raises the quota to 6 MB.
     */
    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
        quotaUpdater.updateQuota(estimatedDatabaseSize * 2);

    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    @Override
    public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
        // Uses the same doubling as the database quota: a requirement of 2 MB yields a 4 MB quota.
        quotaUpdater.updateQuota(requiredStorage * 2);

    }

    /**
     * The other openFileChooser overloads funnel here, so the listener sees every single-file
     * request together with its accept type.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        webViewClientListener.
                openFileChooserCallBack(uploadMsg, acceptType);
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        openFileChooser(uploadMsg, "");
    }

    /**
     * The capture hint is dropped; only the accept type reaches the listener.
     */
    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        openFileChooser(uploadMsg, acceptType);
    }

    /**
     * The chooser parameters are never read, so the listener always receives an empty accept type.
     * Its boolean result tells the view whether the Uri[] callback will be answered.
     */
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {

        return webViewClientListener.
                openFileChooserCallBackLollipoPlus(filePathCallback, "");
    }

}
