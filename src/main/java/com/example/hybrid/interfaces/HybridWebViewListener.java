package com.example.hybrid.interfaces;

import android.net.Uri;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

public interface HybridWebViewListener {

	void webViewError();

	void setTitle();

	void goBackClose(WebView mWebView);

	/**
	 * This variant hands over a callback for an array of Uris; openFileChooserCallBack hands over
	 * one for a single Uri.
	 */
	boolean openFileChooserCallBackLollipoPlus(ValueCallback<Uri[]> uploadComplete, String acceptTypes);

	void openFileChooserCallBack(ValueCallback<Uri> uploadComplete, String acceptType);


}
