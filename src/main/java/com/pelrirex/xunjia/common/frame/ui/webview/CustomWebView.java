/*
 * A WebView whose loadUrl(String) sends the headers from CommonAutoLoginManager.getHeaders, such
 * as Accept-Language, with each page it loads, by handing the view, the url and those headers to
 * WebviewInstrumentation.loadUrl.
 */
package com.pelrirex.xunjia.common.frame.ui.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.maa.android.agent.instrumentation.Instrumented;
import com.mato.sdk.instrumentation.WebviewInstrumentation;

import java.util.Map;

@Instrumented
public class CustomWebView extends WebView {

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /** Loads the url with the extra headers
     * provided by CommonAutoLoginManager,
     * such as Accept-Language
     * */
    @Override
    public void loadUrl(String url) {
        Map<String, String> headers = CommonAutoLoginManager.getInstance().getHeaders();
        if (this instanceof WebView)
            WebviewInstrumentation.loadUrl((WebView) this, url, headers);
        else
            super.loadUrl(url,headers);
    }
}
