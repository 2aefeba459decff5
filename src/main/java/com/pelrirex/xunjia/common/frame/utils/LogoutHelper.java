/*
 * Logs the user out by posting to the logout endpoint through HttpRequester, which also acts as a
 * progress dialog. On certain server answers it wipes local account state. The constructor chooses
 * whether the dialog shows a logging-out message and makes it non-cancelable. Local data is
 * cleared and the listener called only in onSuccess (success) and onBusinessError (failure).
 * Network, parse and service errors just dismiss the dialog, so the user stays logged in locally
 * and no listener method runs. If OpenUdidManager is not initialized, no request is made and
 * nothing is called back.
 */
package com.pelrirex.xunjia.common.frame.utils;

import android.app.Activity;

import cn.jpush.android.api.JPushInterface;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.app.appwidget.MyAppWidgetProvider;
import com.pelrirex.xunjia.common.frame.analytics.AnalyticsUtils;
import com.pelrirex.xunjia.common.frame.loading.AppPrefs;
import com.pelrirex.xunjia.common.frame.http.ApiRequestHelper;
import com.pelrirex.xunjia.common.frame.http.HttpRequester;
import com.pelrirex.xunjia.common.frame.openudid.OpenUdidManager;

import java.util.HashMap;
import java.util.HashSet;

public class LogoutHelper {

	public interface LogoutListener {
		void onLogoutSuccess();
		void onLogoutFailure();
	}


	private LogoutListener listener;
	private HttpRequester progressDialog;
	private Activity activity;

	public LogoutHelper(Activity cxt, LogoutListener listener, boolean showMessage) {
		this.listener = listener;
		this.activity = cxt;
		if (showMessage) {
			progressDialog = new HttpRequester(cxt, cxt.getResources()
					.getString(R.string.logouting));
		} else {
			progressDialog = new HttpRequester(cxt);
		}
		progressDialog.setCancelable(false);
	}
	
	public void logout() {
		requestLogout();
	} 

	/**
	 * Resets the country filter preferences to their defaults, empties the database, and drops the
	 * user from memory and saved prefs. It then clears push alias and tags, refreshes the widget
	 * and clears notifications. After this, AppConfig.currentUser is null until a new user is set.
	 */
	private void clearLocalData() {
		DBControl dbControl = DBControl.getInstance(activity);

		AppPrefs.setCountryFilterBusyType(activity, 0);
		AppPrefs.setCountryFilterKey(activity, "");
		AppPrefs.setCountryFilterLocalP(activity, -1);
		AppPrefs
		.setCountryFilterLocalC(activity, -1);

		dbControl.clearData(activity.getApplicationContext());

		AppConfig.setCurrentUser(null);
		AppPrefs.saveLoginUser(activity, null);
		// 注销的同时，也要清除tag和alias
		JPushInterface.setAliasAndTags(activity, "", new HashSet<String>());

		// 注销时，通知widget更新
		activity.sendBroadcast(MyAppWidgetProvider.createRefreshIntent());
		// 注销时，清空status bar notification
		AppLog.cancelNotification(activity);
	}
	
	/**
	 * Overwrites any uid already in the map with an empty string.
	 */
	private static void fillCommonParams(HashMap<String, String> params) {
		params.put("uid", "");// 确保uid为""
		params.put("device_type", "2");// android设备
	}	

	private void requestLogout() {

		HashMap<String, String> params = new HashMap<String, String>();
		AppLog.logDebug("UserDataUtils", "OpenUDID_manager.isInitialized() = "
	            + OpenUdidManager.isInitialized());
		// When this check fails, logout returns silently: no dialog is dismissed and the listener
		// hears nothing.
		if (OpenUdidManager.isInitialized()) {
			fillCommonParams(params);
			String url = ApiConfig.baseUrl + ApiConfig.logoutPath;
			ApiRequestHelper.ApiCallback callback = new ApiRequestHelper.ApiCallback() {

				@Override
				public void onNoNetwork() {
					progressDialog.dismiss();
				}

				@Override
				public void onParseError(Exception e) {
					progressDialog.dismiss();
				}

				// A business error from the server still clears local data, so the device is
				// logged out locally; the listener is told it failed.
				@Override
				public void onBusinessError(int result_code) {
					AnalyticsUtils.onEventWithLabel(activity, "tLogout", "err_" + result_code);

					AppLog.logDebug("UserDataUtils", "RegistState = "
							+ result_code);

					progressDialog.dismiss();
					clearLocalData();

					if (listener != null) {
						listener.onLogoutFailure();
					}
				}

				@Override
				public void onSuccess(String data) {
					
					AnalyticsUtils.onEventWithLabel(activity, "tLogout", "ok");
					
					progressDialog.dismiss();
					clearLocalData();

					if (listener != null) {
						listener.onLogoutSuccess();
					}
					
				}

				// Unlike a business error, a service error leaves local data and the logged-in
				// user untouched.
				@Override
				public void onServiceError(int error_code) {

					AnalyticsUtils.onEventWithLabel(activity, "tLogout", "response_code_" + error_code);

					progressDialog.dismiss();
				}
			};
			progressDialog.request(url, params, callback, true, false);
		}

	}
}
