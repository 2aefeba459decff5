/*
 * Runs a screen's HTTP requests behind a progress dialog and reports their failures. run checks
 * the network, may show the dialog, counts the request in pending and hands HttpRequest.send a
 * wrapping Sink. Each answer through that Sink lowers the count, may put an error bar into
 * alertContainer through ToastHelper, then forwards to the caller's sink. The dialog is created
 * lazily on the main thread, reused across requests and dropped by release.
 */
package com.pelrirex.xunjia.common.frame.http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;
import com.pelrirex.xunjia.common.frame.utils.ToastHelper;

import java.util.Map;

/**
 * A loading dialog that also sends the screen's requests (HttpRequest.send): it shows while a
 * request runs (when asked), reports errors as alert bars in the attached container and hands the
 * outcome to the callback. It closes when the last of its running requests is answered (a
 * callback may close it sooner).
 */
public class LoadingDialog {

    /**
     * Invoked from the ProgressDialog's cancel listener, so only when the user cancels it;
     * cancelling needs cancelable set, and a touch outside never cancels.
     */
    public interface DialogCallback {
        void onCancel();
    }

    /**
     * The dialog and the error bars appear only when this is an Activity that is not finishing;
     * any other context skips them without error.
     */
    protected final Context context;
    /**
     * A null or empty message makes showDialog use R.string.loading instead.
     */
    protected String message;
    /**
     * Null when setAlertLayout was given a non-ViewGroup; ToastHelper then receives null.
     */
    protected ViewGroup alertContainer;
    /**
     * Built on the first showDialog, kept for later requests, set back to null by release.
     */
    protected ProgressDialog dialog;
    protected DialogCallback dialogCallback;
    protected boolean showLoading = true;
    protected boolean showErrors = true;
    protected boolean cancelable = true;
    protected Object requestTag;
    /**
     * Requests sent but not yet answered. For example, two requests make it 2; the first answer
     * leaves 1 and the dialog stays; the second brings it to 0 and dismisses.
     */
    protected int pending;

    public LoadingDialog(Context context) {
        this(context, "");
    }

    public LoadingDialog(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    /** The third argument is the swipe listener of the dialog's content (not used by the dialog itself). */
    public LoadingDialog(Context context, String message, Object swipeListener) {
        this(context, message);
        // Any other third argument is ignored.
        if (swipeListener instanceof DialogCallback) {
            this.dialogCallback = (DialogCallback) swipeListener;
        }
    }

    // ----- settings -----

    public void setDialogCallback(DialogCallback callback) {
        this.dialogCallback = callback;
    }

    /** The container in which error alert bars are shown. */
    public void setAlertLayout(View container) {
        this.alertContainer = container instanceof ViewGroup ? (ViewGroup) container : null;
    }

    public void setAlertView(View container) { setAlertLayout(container); }
    public void attachTo(View container) { setAlertLayout(container); }
    public void attach(View container) { setAlertLayout(container); }
    public void attachAlertView(View container) { setAlertLayout(container); }
    public void attachOverlay(View container) { setAlertLayout(container); }
    public void setOverlay(View container) { setAlertLayout(container); }
    public void show(View container) { setAlertLayout(container); }
    public void attachView(View container) { setAlertLayout(container); }

    public LoadingDialog setMessage(String message) {
        this.message = message;
        // A dialog already built changes its text at once; otherwise the text is applied at the
        // next showDialog.
        if (dialog != null) {
            dialog.setMessage(message);
        }
        return this;
    }

    public LoadingDialog setMessage(int resId) {
        return setMessage(context.getString(resId));
    }

    public LoadingDialog withMessage(String message) {
        setMessage(message);
        return this;
    }

    public LoadingDialog setLoadingText(String message) { return setMessage(message); }
    /** The loading text from a string resource; returns this, so the request can follow in one statement. */
    public LoadingDialog setLoadingText(int resId) { setMessage(context.getString(resId)); return this; }
    /** Shows the loading dialog now, with the given text (the default text when empty). */
    public void show(String message) { setMessage(message); showDialog(); }

    /**
     * When false, no request shows the dialog, even one that passes showDialog true.
     */
    public void setShowLoading(boolean show) {
        this.showLoading = show;
    }

    public void setAlertEnabled(boolean enabled) {
        this.showErrors = enabled;
    }

    public LoadingDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if (dialog != null) {
            dialog.setCancelable(cancelable);
        }
        return this;
    }

    public void setShowErrors(boolean show) {
        this.showErrors = show;
    }

    public void setRequestTag(Object tag) {
        this.requestTag = tag;
    }

    // ----- requests -----

    /**
     * params null sends a GET, otherwise a POST. showDialog shows the loading dialog until the
     * callback dismisses it; needDecode lets the body go through CryptoUtil.decrypt first.
     */
    public void request(String url, Map<String, ?> params, HttpRequest.HttpCallback callback,
                        boolean showDialog, boolean needDecode) {
        run(url, params, callback, showDialog, needDecode);
    }

    public void request(String url, Map<String, ?> params, ApiRequestHelper.ApiCallback callback,
                        boolean showDialog, boolean needDecode) {
        // The ApiCallback is adapted to a Sink by HttpRequest.sinkOf and then takes the same path
        // as the HttpCallback overload.
        run(url, params, HttpRequest.sinkOf(callback), showDialog, needDecode);
    }

    public void post(String url, Map<String, ?> params, HttpRequest.HttpCallback callback, boolean showDialog, boolean needDecode) { request(url, params, callback, showDialog, needDecode); }
    public void sendRequest(String url, Map<String, ?> params, HttpRequest.HttpCallback callback, boolean showDialog, boolean needDecode) { request(url, params, callback, showDialog, needDecode); }
    public void postRequest(String url, Map<String, ?> params, HttpRequest.HttpCallback callback, boolean showDialog, boolean needDecode) { request(url, params, callback, showDialog, needDecode); }
    public void sendGetRequest(String url, Map<String, ?> params, HttpRequest.HttpCallback callback, boolean showDialog, boolean needDecode) { request(url, params, callback, showDialog, needDecode); }
    public void send(String url, Map<String, ?> params, HttpRequest.HttpCallback callback, boolean showDialog, boolean needDecode) { request(url, params, callback, showDialog, needDecode); }
    public void requestGet(String url, Map<String, ?> params, HttpRequest.HttpCallback callback, boolean showDialog, boolean needDecode) { request(url, params, callback, showDialog, needDecode); }
    public void requestData(String url, Map<String, ?> params, HttpRequest.HttpCallback callback, boolean showDialog, boolean needDecode) { request(url, params, callback, showDialog, needDecode); }
    public void httpGet(String url, Map<String, ?> params, ApiRequestHelper.ApiCallback callback, boolean showDialog, boolean needDecode) { request(url, params, callback, showDialog, needDecode); }

    protected void run(String url, Map<String, ?> params, final HttpRequest.Sink sink,
                       boolean showDialog, boolean needDecode) {
        // Without a network the caller gets deliverNoNetwork at once; pending is not raised and
        // the dialog is not shown, so there is nothing to close.
        if (!com.pelrirex.xunjia.common.frame.utils.AppUtils.isNetworkAvailable(context)) {
            showErrorRes(R.string.error_nonetwork);
            if (sink != null) {
                sink.deliverNoNetwork();
            }
            return;
        }
        if (showDialog && showLoading) {
            showDialog();
        }
        // Raised before send, so an answer that arrives during send still finds the count already
        // raised.
        pending++;
        HttpRequest.send(url, params, new HttpRequest.Sink() {
            public void deliverSuccess(String json) {
                // answered runs first in every branch, so when this is the last request the dialog
                // is already closed before the caller's code runs.
                answered();
                if (sink != null) sink.deliverSuccess(json);
            }

            public void deliverHttpError(int httpCode) {
                answered();
                if (showErrors && context != null) {
                    // An httpCode of 500 gives "(500)" followed by the R.string.error_service
                    // text.
                    showError("(" + httpCode + ")" + context.getString(R.string.error_service));
                }
                if (sink != null) sink.deliverHttpError(httpCode);
            }

            public void deliverStatusError(int status) {
                answered();
                // Status errors get no error bar here; reporting them is left to the caller's
                // sink.
                if (sink != null) sink.deliverStatusError(status);
            }

            public void deliverParseError(Exception e) {
                answered();
                showErrorRes(R.string.error_resolve_data);
                if (sink != null) sink.deliverParseError(e);
            }

            public void deliverNoNetwork() {
                answered();
                showErrorRes(R.string.error_nonetwork);
                if (sink != null) sink.deliverNoNetwork();
            }
        }, needDecode, null);
    }

    private void answered() {
        // Clamped so an extra answer cannot drive the count negative: from 0 it would reach -1, is
        // reset to 0, and dismiss runs again as a no-op.
        if (--pending <= 0) {
            pending = 0;
            dismiss();
        }
    }

    private void showErrorRes(int resId) {
        if (showErrors && context != null) {
            showError(context.getString(resId));
        }
    }

    private void showError(String text) {
        // A finishing Activity gets no bar, since its views are going away.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            ToastHelper.showErrorToast((Activity) context, text, alertContainer);
        }
    }

    // ----- the dialog -----

    public void showDialog() {
        // Dialogs must be created and shown on the main thread, so a call from another thread
        // reposts the whole method and returns at once; the dialog appears later.
        if (android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) { // requests sent from a worker thread
            new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() { public void run() { showDialog(); } });
            return;
        }
        // A ProgressDialog needs an Activity window; otherwise nothing is shown and the request
        // still runs.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        if (dialog == null) {
            dialog = new ProgressDialog(context);
            // Only the back key can cancel, and only while cancelable is true.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    if (dialogCallback != null) {
                        dialogCallback.onCancel();
                    }
                }
            });
        }
        // Settings are reapplied on every show, so a cancelable or message change made after the
        // dialog was built takes effect.
        dialog.setCancelable(cancelable);
        dialog.setMessage(message == null || message.length() == 0
                ? context.getString(R.string.loading) : message);
        // Requests that overlap reuse the visible dialog instead of showing it twice.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * pending is left unchanged, so later answers still count down and their dismiss calls do
     * nothing.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // the window is already gone
            }
        }
    }

    public void dismissLoading() { dismiss(); }
    public void hideLoading() { dismiss(); }
    public void hide() { dismiss(); }
    public void dismissDialog() { dismiss(); }
    public void finishRequest() { dismiss(); }

    /** Closes the dialog and stops the requests still running. */
    public void cancel() {
        dismiss();
        // pending is not reset here; answers from the stopped requests, if any arrive, are counted
        // as usual.
        HttpRequest.cancelAll();
    }

    /** Called when the screen goes away. */
    public void release() {
        dismiss();
        // The next showDialog builds a new dialog instead of reusing this one.
        dialog = null;
    }
}
