/*
 * Wraps AQuery string requests so that each response passes through a network check, the HTTP
 * status, optional decryption and a JSON status field before reaching one ApiCallback method.
 * request() picks GET or POST. The anonymous AjaxCallback in each path parses the body, and
 * handleResponse() maps the JSON status to onSuccess or onBusinessError, showing any "msg" text as
 * a toast in the optional container. The showErrors flag and container are instance state read by
 * the error paths, so set them before calling request().
 */
package com.pelrirex.xunjia.common.frame.http;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;
import com.pelrirex.xunjia.common.frame.utils.CryptoUtil;
import com.pelrirex.xunjia.common.frame.utils.ToastHelper;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequestHelper {
    /**
     * The no-network, service and parse callbacks are reached only while showErrors is true and a
     * callback is given, so with errors hidden such a failure produces no call at all.
     */
    public interface ApiCallback {
        public void onNoNetwork();

        public void onServiceError(int code);

        public void onParseError(Exception e);

        public void onSuccess(String result);

        public void onBusinessError(int status);
    }

    private Activity activity;
    private com.androidquery.AQuery httpClient;
    private ViewGroup container;
    /**
     * When false, the no-network, service and parse paths skip both their toast and their
     * callback; business errors from handleResponse are not affected.
     */
    private boolean showErrors;

    public ApiRequestHelper(Activity activity) {
        this.httpClient = new com.androidquery.AQuery(activity);
        this.activity = activity;
        this.showErrors = true;
    }

    public static void cancelAll() {
        com.androidquery.callback.BitmapAjaxCallback.cancel();
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    /**
     * AQuery's file cache is cleared asynchronously, and only for an activity that is the root of
     * its task.
     */
    public static void clearCacheIfTaskRoot(Activity activity) {
        if (activity.isTaskRoot()) {
            com.androidquery.util.AQUtility.cleanCacheAsync(activity);
        }
    }

    /**
     * A null params map selects GET, and any non-null map, even an empty one, selects POST; with
     * no network neither is sent and showNoNetwork reports it.
     */
    public void request(String url, Map<String, String> params, final ApiCallback callback, final boolean needDecode) {
        if (CommUtil.isNetworkAvailable(activity)) {
            if (params == null) {
                this.getRequest(url, params, callback, needDecode);
            } else {
                this.postRequest(url, params, callback, needDecode);
            }
        } else {
            showNoNetwork(callback);
        }
    }

    private void getRequest(String url, Map<String, String> params, final ApiCallback callback, final boolean needDecode) {
        httpClient.ajax(url, String.class, new com.androidquery.callback.AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, com.androidquery.callback.AjaxStatus response) {
                CommUtil.logDebug("HttpRequest", "getRequest url = " + url);

                int code = response.getCode();
                String message = response.getMessage();

                CommUtil.logDebug("HttpRequest", "message = " + message);
                CommUtil.logDebug("HttpRequest", "code = " + code);

                // Only JSONException is caught on this path, while postRequest catches every
                // Exception.
                try {
                    if (code == 200) {

                        String unlockObj = object;

                        // If decryption throws, the failure is only printed and the raw,
                        // undecrypted body goes on to JSON parsing.
                        if (needDecode) {

                            try {
                                unlockObj = CryptoUtil.decrypt(object);
                                CommUtil.logDebug("HttpRequest", "unlockObj = "
                                        + unlockObj);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        CommUtil.logError("HttpRequest", "出参：" + unlockObj);

                        JSONObject obj = new JSONObject(unlockObj);
                        CommUtil.logDebug("HttpRequest", "JSONObject OK ");

                        handleResponse(obj, callback);

                        CommUtil.logDebug("HttpRequest", "callBack OK ");

                    } else {

                        CommUtil.logDebug("HttpRequest", "errObj = " + object);

                        // Any code other than 200 goes to showServiceError with that code, without
                        // looking at the body.
                        showServiceError(callback, code);
                    }
                } catch (JSONException e) {

                    CommUtil.logDebug("HttpRequest", "catch (Exception = "
                            + e.toString());

                    showParseError(callback, e);
                }
            }
        });
    }

    private void postRequest(String url, Map<String, String> params, final ApiCallback callback, final boolean needDecode) {
        httpClient.ajax(url, params, String.class, new com.androidquery.callback.AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, com.androidquery.callback.AjaxStatus response) {
                CommUtil.logDebug("HttpRequest", "postRequest url = " + url);

                int code = response.getCode();
                String message = response.getMessage();

                CommUtil.logDebug("HttpRequest", "message = " + message);
                CommUtil.logDebug("HttpRequest", "code = " + code);

                try {
                    if (code == 200) {

                        String jsonObj = object;
                        CommUtil.logDebug("HttpRequest", "object = " + jsonObj);

                        // Decryption works on the raw body text, and the decrypted result
                        // replaces it before JSON parsing. Any failure here, decryption included,
                        // is reported through onParseError.
                        if (needDecode) {
                            // A decryption exception here is caught below and reported as a parse
                            // error, so a JSON object is never built from an undecrypted body on
                            // this path.
                            String unlockObj = CryptoUtil.decrypt(jsonObj);
                            CommUtil.logDebug("HttpRequest", "unlockObj = "
                                    + unlockObj);
                            jsonObj = unlockObj;
                        }

                        handleResponse(new JSONObject(jsonObj), callback);

                    } else {

                        showServiceError(callback, code);
                    }
                } catch (Exception e) {

                    showParseError(callback, e);
                }
            }
        });
    }

    public void setShowErrors(boolean show) {
        this.showErrors = show;
    }

    private void showServiceError(ApiCallback callback, int code) {
        if (callback != null && this.showErrors) {
            // The toast text is the code in parentheses followed by the error_service string, for
            // example "(500)" and then the message for a 500 reply.
            ToastHelper.showErrorToast(activity, "(" + code + ")" + activity.getResources().getString(R.string.error_service), container);
            callback.onServiceError(code);
        }
    }

    private void showParseError(ApiCallback callback, Exception e) {
        if (callback != null && this.showErrors) {
            ToastHelper.showErrorToastRes(activity, R.string.error_resolve_data, container);
            CommUtil.logDebug("HttpRequest", "error = " + e);
            callback.onParseError(e);
        }
    }

    /**
     * The toast is posted to the UI thread, while onNoNetwork is called right away on the calling
     * thread, so the callback can run before the toast appears.
     */
    private void showNoNetwork(final ApiCallback callback) {
        if (callback != null && this.showErrors && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastHelper.showErrorToastRes(activity,
                            R.string.error_nonetwork, container);
                }
            });

            callback.onNoNetwork();
        }
    }

    private void handleResponse(JSONObject obj, ApiCallback callback) {
        // -1 stands for "no usable status": any value above -1 counts as success, and -1 or below
        // as a business error.
        int status = -1;
        try {
            if (obj.has("status")) {
                status = obj.getInt("status");
            }
            // A "code" key overrides "status" when both are present. For example,
            // {"status":0,"code":-2} ends with status -2 and a business error.
            if (obj.has("code")) {
                status = obj.getInt("code");
            }
        } catch (JSONException e) {
            // A non-integer status or code is only logged. status keeps whatever was read before
            // the failure, and the finally block still reports an outcome.
            CommUtil.logError("HttpRequest", "callBack = " + e);
        } finally {
            if (obj.has("msg")) {
                String resultMsg = obj.optString("msg");
                // A non-empty msg shows an error toast on failure and a normal toast on success,
                // even when callback is null.
                if (!TextUtils.isEmpty(resultMsg) && status <= -1) {
                    ToastHelper.showErrorToast(activity, resultMsg, container);
                }
                if (!TextUtils.isEmpty(resultMsg) && status > -1) {
                    ToastHelper.showNormalToast(activity, resultMsg, container);
                }
            }

            if (status > -1) {
                if (callback != null) {
                    callback.onSuccess(obj.toString());
                }
            } else {
                if (callback != null) {
                    // Status -105 gets an extra fixed toast after any msg toast and before
                    // onBusinessError.
                    if (status == -105) {
                        ToastHelper.showErrorToast(activity, activity.getString(R.string.errcode_105), container);
                    }
                    callback.onBusinessError(status);
                }
            }
        }
    }
}
