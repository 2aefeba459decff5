/*
 * A dialog that shows a web page with a title and OK and cancel texts. The constructor inflates
 * dlg_webview, looks up the views, hands the URL to the embedded SDWebView and starts loading it
 * at once. Loading therefore starts before the caller has set any texts or listeners. Clicks go
 * through onClick to the caller's listeners, and a cancel click also stores the current time in
 * preferences.
 */
package com.pelrirex.xunjia.dlg;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.ui.dialog.ADDialog;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.util.PreferenceUtil;
import com.pelrirex.xunjia.common.frame.customviews.SDWebView;

/**
 * 
 * com.pelrirex.xunjia.dlg <br>
 * ClassName: ADWebViewDialog <br>
 * ClassDescription: webviewDialog <br>
 */
public class ADWebViewDialog extends ADDialog implements View.OnClickListener {
	private DialogInterface.OnClickListener okListener = null;
	private DialogInterface.OnClickListener cancelListener = null;
	private TextView titleView;
	private TextView okText;
	private TextView cancelText;
	private SDWebView webView;

	/**
	 * 
	 * ADWebViewDialog:构造. <br>
	 *
	 * @param context
	 * @param url
	 */
	public ADWebViewDialog(Context context, String url) {
		super(context);
		setContentView(R.layout.dlg_webview);
		initViews();
		setupWebView(url);
		AppUtils.logInfo("ADWebViewDialog", "url " + url);
		setOutsideCancelable(false);
		titleView.setTextColor(context.getResources().getColor(R.color.white));
	}

	private void setupWebView(String url) {
		// Skipped when the layout has no sdWebView view, and then nothing is loaded.
		if (null != webView) {
			webView.getWebView().setVerticalScrollBarEnabled(false);
			webView.setUrl(url);
			webView.loadUrl();
			webView.setLoadListener(new SDWebView.UrlOverrideListener() {

				@Override
				public boolean shouldOverride(WebView webView, String url) {
					return false;
				}
			});
		}
	}

	/**
	 * setOkButton: 确定. <br>
	 *
	 * @param okText
	 * @param okListener
	 */
	public void setOkButton(String okText, DialogInterface.OnClickListener okListener) {
		this.okListener = okListener;
		// A null text keeps the layout's text. The click handler is attached even when the
		// listener is null.
		if (okText != null) {
			this.okText.setText(okText);
		}
		this.okText.setOnClickListener(this);
	}

	/**
	 * setCancelButton: 取消. <br>
	 *
	 * @param cancelText
	 * @param cancelListener
	 */
	public void setCancelButton(String cancelText, DialogInterface.OnClickListener cancelListener) {
		this.cancelListener = cancelListener;
		if (cancelText != null) {
			this.cancelText.setText(cancelText);
		}
		this.cancelText.setOnClickListener(this);
	}

	/**
	 * setTitle: 标题. <br>
	 *
	 * @param title
	 */
	public void setTitle(String title) {
		if (title != null) {
			titleView.setText(title);
		}
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.tvTitle);
		okText = (TextView) findViewById(R.id.tvOK);
		cancelText = (TextView) findViewById(R.id.tvCancel);
		webView = (SDWebView) findViewById(R.id.sdWebView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvOK:
			if (okListener != null) {
				// The which argument is the view id rather than a DialogInterface button constant.
				okListener.onClick(this, R.id.tvOK);
			}
			break;
		case R.id.tvCancel:
			if (cancelListener != null) {
				cancelListener.onClick(this, R.id.tvCancel);
			}
			// Only the cancel path records a time. The current epoch milliseconds are saved after
			// the caller's listener has run.
			saveInstallTime(System.currentTimeMillis());
			break;
		}
		if (enabled) {
			dismiss();
		}
	}

	/**
	 * 
	 * saveInstallTime:保存安装时间. <br>
	 *
	 * @param time
	 */
	public void saveInstallTime(long time) {
		// Each call builds a new PreferenceUtil from the dialog's context and stores the value as
		// a long under a fixed key.
		PreferenceUtil pu = new PreferenceUtil(getContext());
		pu.putLong("com.pelrirex.xunjia.KEY_INSTALL_APP_TIME", time);
	}
}
