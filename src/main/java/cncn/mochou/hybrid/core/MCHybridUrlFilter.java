/*
 * Routes custom-scheme URLs from web pages to native action classes. goBackXxjsapiAction handles
 * xxjsapi URLs, reading method, args and callback from the query. goBackXxxltAction handles xxxlt
 * URLs, using the host as the method and the whole URL as args. Both dispatch through
 * hybridDispatcher, which looks the method up in MCHybridConfig.TagNameMapping and invokes the
 * mapped action class. getDefaultUrl extracts the same method name without dispatching.
 */
package cncn.mochou.hybrid.core;

import android.net.Uri;
import android.util.Log;

import cncn.mochou.hybrid.action.MCHybridAction;

import com.tencent.smtt.sdk.WebView;

public class MCHybridUrlFilter {

    /**
     * 过滤h5网页中JS调用native的方法
     *
     * @param url
     * @param webView
     * @return 返回true表示拦截该url ,返回false则继续加载该url
     */
    public static boolean goBackXxjsapiAction(String url, WebView webView) {
        // Returns true on every path, including other schemes, so callers always treat the URL as
        // handled.
        Uri uri = Uri.parse(url);
        if ("xxjsapi".equals(uri.getScheme())) {
            String callback = uri.getQueryParameter("callback");
            String method = uri.getQueryParameter("method");
            String args = uri.getQueryParameter("args");
            // An unmapped method is swallowed here without dispatching.
            Class<?> tTagClazz = MCHybridConfig.TagNameMapping.mapping(method);
            if (tTagClazz == null)
                return true;
            try {
                hybridDispatcher(method, args, callback, webView);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * 用来替代和补充原生的xxjspai从而满足更多的业务需求
     *
     * @param url
     * @param webView
     * @return 返回true表示拦截该url ,返回false则继续加载该url
     */
    public static boolean goBackXxxltAction(String url, WebView webView) {
        Uri uri = Uri.parse(url);
        if ("xxxlt".equals(uri.getScheme())) {//例如    xxxlt://showProgress   show,hide,finish
            String method = uri.getHost();//获取域名
            try {
                // The callback is passed as an empty string.
                hybridDispatcher(method, url, "", webView);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * 解析URL获得返回的功能
     *
     * @param method
     * @param args
     * @param callback
     * @param mWebView
     * @throws IllegalAccessException
     * @throws InstantiationException
     */
    public static void hybridDispatcher(String method, String args, String callback, WebView mWebView)
            throws IllegalAccessException, InstantiationException {
        Log.e("TAG",method);
        Class<?> tTagClazz = MCHybridConfig.TagNameMapping.mapping(method);
        if (tTagClazz == null)
            return;
        ((MCHybridAction) tTagClazz.newInstance()).onAction(mWebView, args, callback);
    }

    /**
     * 根据xxjsapi或xxxlt链接获取对应的方法名
     * @param args
     * @return
     */
    public static String getDefaultUrl(String args) {
        // Returns "" for any scheme other than xxjsapi or xxxlt.
        Uri uri = Uri.parse(args);
        String scheme = uri.getScheme();
        if ("xxjsapi".equals(scheme)) {
            return uri.getQueryParameter("method");
        } else if ("xxxlt".equals(scheme)) {
            return uri.getHost();
        }
        return "";
    }

    /**
     * service/rest.htm 和 entwap/ 中的不添加Tag追踪
     */
    public static boolean urlNoAddTag(String url) {

        // Returns false when the URL contains service/rest.htm or entwap/, and true otherwise.
        boolean b = url.contains("service/rest.htm");
        if (b) {
            return false;
        }
        boolean a = url.contains("entwap/");
        return !a;
    }

}
