/*
 * Forwards a WebView's file chooser requests to the host through OpenFileChooserCallBack, and its
 * page titles to a TitleChangedListener or, when there is none, to the activity title. The three
 * openFileChooser overloads carry no @Override because WebChromeClient does not publicly declare
 * them. Each of them ends at openFileChooserCallBack, while onShowFileChooser uses the Uri[]
 * variant.
 */
package com.pelrirex.xunjia.common.frame.ui.webview;

import android.app.Activity;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Chrome client of the app's web pages: passes the page's file chooser requests (picture upload)
 * to the host screen and the page title to the title listener, or to the activity's title when
 * no listener is given.
 */
public class CommonWebChromeClient extends WebChromeClient {

    public interface OpenFileChooserCallBack {

        void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType);

        boolean openFileChooserCallBackLollipoPlus(ValueCallback<Uri[]> uploadMsg, String acceptType);
    }

    public interface TitleChangedListener {

        void onTitleChanged(String title);
    }

    private final Activity activity;
    private final OpenFileChooserCallBack fileChooserCallBack;
    private final TitleChangedListener titleChangedListener;

    public CommonWebChromeClient(Activity activity, OpenFileChooserCallBack fileChooserCallBack) {
        this(activity, fileChooserCallBack, null);
    }

    public CommonWebChromeClient(Activity activity, OpenFileChooserCallBack fileChooserCallBack,
                                 TitleChangedListener titleChangedListener) {
        this.activity = activity;
        this.fileChooserCallBack = fileChooserCallBack;
        this.titleChangedListener = titleChangedListener;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // A listener takes precedence, so the activity title stays untouched whenever one was
        // given.
        if (titleChangedListener != null) {
            titleChangedListener.onTitleChanged(title);
        } else if (activity != null) {
            activity.setTitle(title);
        }
    }

    // Android 3.0 - 4.x 网页选择文件
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        // With no accept type, the host receives an empty string.
        openFileChooser(uploadMsg, "");
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        // Every chooser path calls this field directly, so the host must pass a non-null callback
        // to either constructor.
        fileChooserCallBack.openFileChooserCallBack(uploadMsg, acceptType);
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        // The capture argument is dropped; only the accept type reaches the host.
        openFileChooser(uploadMsg, acceptType);
    }

    // Android 5.0 以上
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        // WebView receives the host's return value, and true obliges the host to call
        // filePathCallback later. fileChooserParams is ignored, so the accept type sent is always
        // empty.
        return fileChooserCallBack.openFileChooserCallBackLollipoPlus(filePathCallback, "");
    }
}
