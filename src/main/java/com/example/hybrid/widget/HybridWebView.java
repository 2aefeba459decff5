/*
 * Extends the SDK WebView with fixed settings, a JavaScript bridge, reporting of image URLs on
 * long press, and a JavaScript evaluation call that returns its result through a callback. Only
 * the constructor that takes an AttributeSet applies the settings, registers the bridge and
 * installs the listeners. Long presses on images pass the hit-test extra to the LongClickCallBack
 * set through setLongCallBack. stringByEvaluatingJavaScriptFromString picks how to evaluate
 * JavaScript by API level.
 */
package com.example.hybrid.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.example.hybrid.core.HybridJsInterface;
import com.example.hybrid.db.HybridSpCache;
import com.tencent.smtt.sdk.CacheManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Desc:
 * 自定义 HybridWebView
 */
public class HybridWebView extends WebView {

    /**
     * Stays null until setLongCallBack is called; image long presses then trigger nothing extra.
     */
    private LongClickCallBack longCallBack;//长点击事件回调

    public HybridWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The settings, including the user agent read from HybridSpCache, are applied here in the
        // constructor, before any caller can load a page.
        initWebViewSettings();
        // Page scripts reach the bridge object under the global name JsWriteJourney.
        addJavascriptInterface(new HybridJsInterface(), "JsWriteJourney");

        //可点击
        getView().setClickable(true);

        //点击事件
        setListener();
    }

    /**
     * This constructor skips the settings, the bridge and the listeners, so instances built this
     * way keep the SDK defaults.
     */
    public HybridWebView(Context context) {
        super(context);
    }


    /*
     * 监听用户点击
     */
    private void setListener() {
        // Returning false lets every touch continue to the view's default handling.
        getView().setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        getView().setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The hit-test result describes the element under the last touch, and its extra
                // holds the image URL for image types.
                HitTestResult result = getHitTestResult();
                if (result.getType() == HitTestResult.IMAGE_TYPE ||
                        result.getType() == HitTestResult.IMAGE_ANCHOR_TYPE ||
                        result.getType() == HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    // 如果是图片类型或者是带有图片链接的类型
                    if (longCallBack != null) {
                        //需要触发的方法
                        longCallBack.onLongClickCallBack(result.getExtra());
                    }
                    // Both branches return false, so the long press is not consumed and default
                    // long-press handling still runs.
                    return false;
                }
                return false;
            }
        });
    }


    /*
     * WebView 基础设置
     */
    private void initWebViewSettings() {
        WebSettings mSettings = getSettings();
        //允许 Js 调用
        mSettings.setJavaScriptEnabled(true);
        //允许 window.open() js 方法
        mSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //允许文件读取
        mSettings.setAllowFileAccess(true);
        mSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        //支持 viewport
        mSettings.setUseWideViewPort(true);
        //允许打开多个窗口
        mSettings.setSupportMultipleWindows(true);
        //启用应用缓存
        mSettings.setAppCacheEnabled(true);
        //启用 localStorage
        mSettings.setDomStorageEnabled(true);
        //启用地理定位
        mSettings.setGeolocationEnabled(true);
        //设置应用缓存的最大尺寸
        mSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        //设置用户代理
        mSettings.setUserAgentString(HybridSpCache.getUserInfo().userAgent);
        //插件按需加载
        mSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        //不使用缓存
        mSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        CacheManager.cacheDisabled();
    }

    /**
     * Calling this again replaces the previous callback, and passing null turns the image
     * long-press report off.
     */
    public void setLongCallBack(LongClickCallBack longCallBack) {
        this.longCallBack = longCallBack;
    }

    public interface LongClickCallBack {
        void onLongClickCallBack(String pictureDownLoadUrl);
    }

    /*
     * 执行 js 并回调结果
     * 4.4 及以上使用 evaluateJavascript，更低版本通过反射调用内核的 stringByEvaluatingJavaScriptFromString
     */
    public void stringByEvaluatingJavaScriptFromString(final String javascript, final ValueCallback<String> resultCallback) {
        // From API 19 the result arrives asynchronously through evaluateJavascript; the reflective
        // branches call resultCallback synchronously, before this method returns.
        if (Build.VERSION.SDK_INT >= 19) {
            evaluateJavascript(javascript, resultCallback);
        } else if (Build.VERSION.SDK_INT >= 16) {
            //4.1 ~ 4.3 系统内核经 mProvider 取得 mBrowserFrame
            try {
                // The reflective path walks WebView.mProvider to mWebViewCore to mBrowserFrame on
                // the underlying android.webkit.WebView from getView(), then calls the frame's own
                // evaluation method.
                Field mProvider = android.webkit.WebView.class.getDeclaredField("mProvider");
                mProvider.setAccessible(true);
                Object realProvider = mProvider.get(getView());
                Field mWebViewCore = realProvider.getClass().getDeclaredField("mWebViewCore");
                mWebViewCore.setAccessible(true);
                Object realWebViewcore = mWebViewCore.get(realProvider);
                Field mBrowserFrame = realWebViewcore.getClass().getDeclaredField("mBrowserFrame");
                mBrowserFrame.setAccessible(true);
                final Object realFrame = mBrowserFrame.get(realWebViewcore);
                // getDeclaredMethod finds only methods declared on the frame's exact class, unlike
                // the getMethod lookup in the branch below.
                Method stringByEvaluatingJavaScriptFromString = realFrame.getClass().getDeclaredMethod("stringByEvaluatingJavaScriptFromString", String.class);
                stringByEvaluatingJavaScriptFromString.setAccessible(true);
                final Object finalResult = stringByEvaluatingJavaScriptFromString.invoke(realFrame, javascript);
                // String.valueOf turns a null result into the text "null".
                resultCallback.onReceiveValue(String.valueOf(finalResult));
            } catch (Exception e) {
                // If any reflective step fails, the exception is only logged and resultCallback is
                // never called.
                e.printStackTrace();
            }
        } else {
            try {
                //4.0 及以下系统内核直接取得 mWebViewCore
                android.webkit.WebView.class.getDeclaredFields();

                // On these older versions, mWebViewCore is a field of WebView itself, with no
                // provider in between.
                Field mWebViewCore = android.webkit.WebView.class.getDeclaredField("mWebViewCore");
                mWebViewCore.setAccessible(true);
                Object realWebViewcore = mWebViewCore.get(getView());
                Field mBrowserFrame = realWebViewcore.getClass().getDeclaredField("mBrowserFrame");
                mBrowserFrame.setAccessible(true);
                Object realFrame = mBrowserFrame.get(realWebViewcore);
                // getMethod finds only public methods, including inherited ones, so this lookup
                // needs stringByEvaluatingJavaScriptFromString to be public.
                Method stringByEvaluatingJavaScriptFromString = realFrame.getClass().getMethod("stringByEvaluatingJavaScriptFromString", String.class);
                Object finalResult = stringByEvaluatingJavaScriptFromString.invoke(realFrame, javascript);
                resultCallback.onReceiveValue(String.valueOf(finalResult));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
