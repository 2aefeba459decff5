/*
 * Adapts WebChromeClient callbacks to native UI and to MCHybridWebViewListener. JavaScript alert
 * and confirm calls become non-cancelable dialogs on the owning activity. Received titles are
 * stored in the shared map and passed to MCHybridTitleToolUtil. Storage quota requests are granted
 * at twice the requested size. File chooser requests, under both the single-file and multi-file
 * signatures, are forwarded to the listener.
 */
package cncn.mochou.hybrid.core;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import cncn.mochou.hybrid.interfaces.MCHybridWebViewListener;
import cncn.mochou.hybrid.utils.MCHybridMoreToolUtil;
import cncn.mochou.hybrid.utils.MCHybridTitleToolUtil;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebStorage;
import com.tencent.smtt.sdk.WebView;

public class MCHybridWebChromeClient extends WebChromeClient {

	private Activity mActivity;
	private MCHybridWebViewListener webViewClientListener;

	public MCHybridWebChromeClient(Activity mActivity,MCHybridWebViewListener webViewClientListener) {
		this.mActivity = mActivity;
		this.webViewClientListener = webViewClientListener;
	}

	/**
	 * Alert 消息框 弹出netive 提示
	 */
	@Override
	public boolean onJsAlert(WebView view, String url, String message,
			final JsResult result) {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
		alertDialog.setTitle("Alert");
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton(android.R.string.ok,
				new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				});

		// The dialog is non-cancelable, so the JsResult is settled only by the button. If the
		// activity is finishing, the result is confirmed at once so the page's script is not left
		// waiting, and returning true marks the alert as handled natively.
		alertDialog.setCancelable(false);
		alertDialog.create();
		if(!mActivity.isFinishing())
			alertDialog.show();
		else
			result.confirm();
		return true;
	}
	@Override
	public boolean onJsConfirm(WebView view, String url, String message,
			final JsResult result) {
		android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(mActivity);
		alertDialog.setTitle("confirm");
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton(android.R.string.ok,
				new android.app.AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				});
		alertDialog.setNegativeButton(android.R.string.cancel,
				new android.app.AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.cancel();
					}
				});
		alertDialog.setCancelable(false);
		alertDialog.create();
		// When the activity is finishing, the confirm is cancelled, so the page's confirm()
		// resolves as false.
		if(!mActivity.isFinishing())
			alertDialog.show();
		else
			result.cancel();
		return true;
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
		String url = view.getUrl();
		// Pages with no URL leave the stored title unchanged.
		if (TextUtils.isEmpty(url) || Uri.parse(url) == null) {
			return;
		}

		Uri uri = Uri.parse(url);
		// Stored under "title" next to the "url" that MCHybridPageAction records.
		MCHybridMoreToolUtil.putMap("title", title);
		Log.e("Tag",title+"==================================");
		MCHybridTitleToolUtil.setStateTitle(title);
	}

	@Override
	public void onExceededDatabaseQuota(String url, String databaseIdentifier,
			long currentQuota, long estimatedSize, long totalQuota,
			WebStorage.QuotaUpdater quotaUpdater) {
		// Grants twice the estimated size; for example, an estimate of 1 MB yields a 2 MB quota.
		quotaUpdater.updateQuota(estimatedSize * 2);
	}

	@Override
	public void onGeolocationPermissionsShowPrompt(String origin,
												   GeolocationPermissionsCallback callback) {
		// Defers entirely to the base class, so no geolocation decision is made here.
		super.onGeolocationPermissionsShowPrompt(origin, callback);
	}

	@Override
	public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota,
			WebStorage.QuotaUpdater quotaUpdater) {
		// Grants twice the space needed, for example 4 MB when 2 MB is needed.
		quotaUpdater.updateQuota(spaceNeeded * 2);
	}


    /**
     * The single-file request is handed to the listener together with its accept type; the one-
     * and three-argument overloads route through here.
     */
    public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType){
        webViewClientListener.openFileChooserCallBack(filePathCallback,acceptType);
    }

    public void  openFileChooser(ValueCallback<Uri> filePathCallback){
        openFileChooser(filePathCallback,"");
    };

	@Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams params){
        // Passes an empty accept type and ignores params. The listener's return value tells the
        // web view whether the chooser request was taken.
        return webViewClientListener.openFileChooserCallBackLollipoPlus(filePathCallback, "");
    }

	@Override
	public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
		openFileChooser(filePathCallback, acceptType);
	}



}
