/*
 * Wraps the X5 WebView with the app's setup: the constructors apply web settings, register
 * MCHybridJsInterface for page scripts, and install touch and long-press listeners on the
 * underlying view. A long press on an image reports the hit-test extra to the callback set through
 * setLongCallBack. stringByEvaluatingJavaScriptFromString runs a script and hands its string
 * result to a callback. It uses evaluateJavascript on API 19 and above, and reflection into the
 * platform WebView's fields on older releases.
 */
package cncn.mochou.hybrid.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cncn.mochou.hybrid.core.MCHybridJsInterface;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.sdk.CacheManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

public class MCHybridWebView extends WebView{
    private LongClickCallBack longCallBack;

    public MCHybridWebView(Context context) {
        super(context);
        init();
    }

    public MCHybridWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        initWebViewSettings();
        getView().setClickable(true);
        // Page scripts reach this object under the global name JsWriteJourney.
        addJavascriptInterface(new MCHybridJsInterface(), "JsWriteJourney");
        setListener();
    }

    private void setListener() {
        getView().setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Returning false leaves every touch event unconsumed, so normal scrolling and
                // clicking in the page carry on.
                return false;
            }
        });

        getView().setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The hit test describes the element under the last touch; for the three image
                // types its extra string is passed on, and every other type is ignored.
                HitTestResult result = getHitTestResult();
                if (result.getType() == HitTestResult.IMAGE_TYPE  //选中的是图片类型
                        || result.getType() == HitTestResult.IMAGE_ANCHOR_TYPE //选中的是带链接的图片
                        || result.getType() == HitTestResult.SRC_IMAGE_ANCHOR_TYPE) { //选中的是图片背后有链接的
                    if (longCallBack != null) {
                        longCallBack.onLongClickCallBack(result.getExtra());
                    }
                }
                // Returning false does not consume the long press, so the view's own long-press
                // handling still runs after the callback.
                return false;
            }
        });
    }
    /**
     * 初始化WebView项
     */
    private void initWebViewSettings() {
        WebSettings settings = getSettings();
        // Scripts must be enabled for pages to call the JsWriteJourney interface registered in
        // init.
        settings.setJavaScriptEnabled(true);

        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);

        settings.setSupportMultipleWindows(true);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);

        settings.setGeolocationEnabled(true);

        // Long.MAX_VALUE sets the largest possible cap on the application cache size.
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        // The marker is appended with no separator, so pages and servers can spot the app by
        // checking whether the user-agent string contains it.
        settings.setUserAgentString(settings.getUserAgentString() + "lvyetongApp");
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);

        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // getX5WebViewExtension can return null, in which case the scrollbar setting is skipped.
        IX5WebViewExtension ix5 = this.getX5WebViewExtension();
        if (ix5 != null) {
            ix5.setScrollBarFadingEnabled(false);
        }

        CacheManager.cacheDisabled();
    }

    public void setLongCallBack(LongClickCallBack callBack) {
        this.longCallBack = callBack;
    }

    public interface LongClickCallBack {
        void onLongClickCallBack(String hrefUrl);
    }

    /**
     * Runs jsScript and reports its result to resultCallback. On the reflection paths the result
     * goes through String.valueOf, so a null result arrives as the string "null" rather than null.
     * Those success paths call resultCallback without a null check, so callers there must pass
     * one.
     */
    @SuppressLint("NewApi")
    public void stringByEvaluatingJavaScriptFromString(String jsScript, ValueCallback<String> resultCallback) {
        if (Build.VERSION.SDK_INT >= 19) {
            this.evaluateJavascript(jsScript, resultCallback);
        } else if (Build.VERSION.SDK_INT >= 16) {
            try {
                // API 16 to 18: walks mProvider on the platform WebView, then its mWebViewCore,
                // then mBrowserFrame, and calls that frame's evaluation method, which returns the
                // result directly.
                java.lang.reflect.Field f = android.webkit.WebView.class.getDeclaredField("mProvider");
                f.setAccessible(true);
                Object provider = f.get(getView());

                java.lang.reflect.Field f2 = provider.getClass().getDeclaredField("mWebViewCore");
                f2.setAccessible(true);
                Object webviewcore = f2.get(provider);

                java.lang.reflect.Field f3 = webviewcore.getClass().getDeclaredField("mBrowserFrame");
                f3.setAccessible(true);
                Object mBrowserFrame = f3.get(webviewcore);

                java.lang.reflect.Method methodCallBack = mBrowserFrame.getClass().getDeclaredMethod("stringByEvaluatingJavaScriptFromString", String.class);
                methodCallBack.setAccessible(true);
                Object obj = methodCallBack.invoke(mBrowserFrame, jsScript);

                resultCallback.onReceiveValue(String.valueOf(obj));
            } catch (Exception e) {
                e.printStackTrace();
                // On this branch a failure reports null, so the caller still gets exactly one
                // answer.
                if (resultCallback != null) {
                    resultCallback.onReceiveValue(null);
                }
            }
        } else {
            try {
                android.webkit.WebView.class.getDeclaredFields();

                // Below API 16, mWebViewCore is read straight from the WebView, and the method is
                // found with the public getMethod lookup instead of getDeclaredMethod.
                java.lang.reflect.Field f2 = android.webkit.WebView.class.getDeclaredField("mWebViewCore");
                f2.setAccessible(true);
                Object webviewcore = f2.get(getView());

                java.lang.reflect.Field f3 = webviewcore.getClass().getDeclaredField("mBrowserFrame");
                f3.setAccessible(true);
                Object mBrowserFrame = f3.get(webviewcore);

                java.lang.reflect.Method callbackMethod = mBrowserFrame.getClass().getMethod("stringByEvaluatingJavaScriptFromString", String.class);
                Object res = callbackMethod.invoke(mBrowserFrame, jsScript);

                resultCallback.onReceiveValue(String.valueOf(res));
            } catch (Exception e) {
                // Unlike the API 16 to 18 branch, a failure here only logs, so the callback is
                // never invoked.
                e.printStackTrace();
            }
        }
    }
}
