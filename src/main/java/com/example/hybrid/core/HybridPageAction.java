/*
 * Loads, intercepts and reroutes pages for a WebView through one shared instance. pageAction
 * decides how an http URL is opened: it may add a tag, jump to a matching history entry instead of
 * loading, or load directly or after a delay with extra headers. webResourceResponse serves files
 * unpacked under hybrid_webapp when the request's host matches the top page, taking the content
 * type from getMimeType. injectScriptFile embeds the bridge script asset into the current page.
 */
package com.example.hybrid.core;

import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import com.example.hybrid.param.HybridUpperBuilder;
import com.example.hybrid.utils.HybridCommUtil;
import com.example.hybrid.utils.HybridFileUtil;
import com.example.hybrid.utils.HybridMoreToolUtil;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebBackForwardList;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HybridPageAction {

    private static final String LOADED_JS = "HybridMSTWebViewJavascriptBridge.js";

    private HybridPageAction() {
    }

    /**
     * The holder class creates the instance on the first getInstance call.
     */
    private static class SingletonHolder {
        private static final HybridPageAction INSTANCE = new HybridPageAction();
    }

    public static final HybridPageAction getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * js文件注入  该JS文件是通信的基础
     */
    public void injectScriptFile(WebView webView) {
        InputStream input;
        try {
            input = webView.getContext().getAssets().open(LOADED_JS);
            byte[] buffer = new byte[input.available()];
            input.read(buffer);
            input.close();
            // The asset bytes are Base64 encoded without line breaks so they fit inside a
            // single-quoted JavaScript string, and window.atob decodes them in the page; on
            // IOException nothing is injected.
            String js = "javascript:(function() {" +
                    "var parent = document.getElementsByTagName('head').item(0);" +
                    "var script = document.createElement('script');" +
                    "script.type = 'text/javascript';" +
                    "script.innerHTML = window.atob('" + Base64.encodeToString(buffer, Base64.NO_WRAP) + "');" +
                    "parent.appendChild(script)" +
                    "})()";
            webView.loadUrl(js);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取 Url对应返回的文件类型
     */
    public String getMimeType(String url) {
        // Only the text after the last dot before the first "?" is checked, case-sensitively.
        // Example: ".../app.js?v=2" gives "js" and text/javascript, while ".../logo.PNG" or any
        // unlisted extension stays text/plain.
        String mimeType = "text/plain";
        if (url.contains(".")) {
            // If "?" comes before every dot, lastPoint is -1 and the default stays; a dotted host
            // with an undotted path yields an extension like "test/page", which also falls back to
            // text/plain.
            int lastPoint = url.indexOf("?") == -1 ? url.lastIndexOf(".") : url.lastIndexOf(".", url.indexOf("?"));
            if (lastPoint > -1) {
                int endOfUrl = url.indexOf("?");
                String extension;//获取类型后缀
                if (endOfUrl == -1) {
                    extension = url.substring(lastPoint + 1, url.length());
                } else {
                    extension = url.substring(lastPoint + 1, endOfUrl);
                }
                if (extension.equals("js")) {
                    mimeType = "text/javascript";
                } else if (extension.equals("css")) {
                    mimeType = "text/css";
                } else if (extension.equals("html")) {
                    mimeType = "text/html";
                } else if (extension.equals("png")) {
                    mimeType = "image/png";
                } else if (extension.equals("jpg")) {
                    mimeType = "image/jpg";
                } else if (extension.equals("gif")) {
                    mimeType = "image/gif";
                }
            }
        }
        return mimeType;
    }

    /**
     * 如果是网络传输的URL链接,就进行加载进行网络拉取
     */
    public boolean pageAction(String workingUrl, WebView webView) {
        //特殊网址特殊处理  添加专属标识
        if (!TextUtils.isEmpty(workingUrl) && workingUrl.startsWith("http")) {
            String u;
            //判断url是否需要增加标识符
            if (HybridUrlFilter.urlNoAddTag(workingUrl)) {
                u = HybridCommUtil.addUrlTag(workingUrl, webView.getContext());
            } else {
                u = workingUrl;
            }
            // The history check uses the untagged URL; when it finds a match the WebView moves
            // through history and nothing is loaded.
            if ((workingUrl.contains("xxjs_reuse_backforward") ||
                    workingUrl.contains("xxjs_reuse_bf_focus_params")) && reuseBackForward(workingUrl, webView)) {
                return true;
            }
            // The final URL is recorded before loading.
            HybridMoreToolUtil.putMap("url", u);
            // These URLs load at once without extra headers, while all others go through the
            // delayed load with login headers.
            if (u.contains("finance") || u.contains("entwap/single")) {
                webView.loadUrl(u);
            } else {
                loadWebUrl(u, webView);
            }

        }
        // Returns true for every input, including empty and non-http URLs, which are otherwise
        // ignored.
        return true;
    }

    /**
     * 拦截url请求网络的返回值数据
     */
    public WebResourceResponse webResourceResponse(String currentWorkingUrl, String topHost, WebView webView) {
        // Every "/webapp" in the URL is removed, so a request for /webapp/shop/index.html maps to
        // hybrid_webapp/shop/index.html under the root directory.
        String workingUrl = currentWorkingUrl.replace("/webapp", "");
        Uri workingUri = Uri.parse(workingUrl);
        File webappDir = new File(HybridFileUtil.getRootDir(webView.getContext()).getAbsolutePath() + "/hybrid_webapp/");
        File w = new File(HybridFileUtil.getRootDir(webView.getContext()).getAbsolutePath() + "/hybrid_webapp/" + workingUri.getPath());
        // Only the top page's host is served locally, and the containment check keeps ".." paths
        // inside hybrid_webapp; a directory passes exists() but FileInputStream then throws,
        // ending in null. The opened stream is handed to the response and not closed here.
        if (topHost.equals(workingUri.getHost()) && w.exists() && isInsideDir(webappDir, w)) {
            try {
                FileInputStream fis = new FileInputStream(w);
                String mimeType = getMimeType(workingUrl);
                return new WebResourceResponse(mimeType, "UTF-8", fis);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Null means no local response is supplied for this request.
        return null;
    }

    /**
     * Any effect comes from build(), since the built object is not kept.
     */
    public static void shareAction(String url, int i) {
        new HybridUpperBuilder.Builder().actionType(i).url(url).build();
    }

    /**
     * The trailing separator keeps sibling folders with a longer name, and the base itself, from
     * counting as inside.
     */
    private static boolean isInsideDir(File baseDir, File file) {
        try {
            String basePath = baseDir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * url 示例: ...?xxjs_reuse_backforward=1&name=1&age=1&sex=1
     * 限制 xxjs_reuse_backforward 只能有一个值
     */
    private boolean reuseBackForward(final String currentShouldUrl, WebView currentWebView) {
        // A missing or non-numeric value makes parseInt throw, leaving backSteps at 0 so the whole
        // history is searched. Example: with 5 entries and a value of 2 the search starts at index
        // 3; 5 or more searches from 0; a negative value starts past the end, so nothing matches.
        Uri currentUrl = Uri.parse(currentShouldUrl);
        int backSteps = 0;
        try {
            backSteps = Integer.parseInt(currentUrl.getQueryParameter("xxjs_reuse_backforward"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        WebBackForwardList webViewBackLists = currentWebView.copyBackForwardList();
        if (backSteps == 0) {
            return urlArgsBackForword(webViewBackLists, currentShouldUrl, currentUrl, 0, currentWebView);
        } else if (backSteps >= webViewBackLists.getSize()) {
            return urlArgsBackForword(webViewBackLists, currentShouldUrl, currentUrl, 0, currentWebView);
        } else {
            return urlArgsBackForword(webViewBackLists, currentShouldUrl, currentUrl, webViewBackLists.getSize() - backSteps, currentWebView);
        }

    }

    /**
     * 核心的返回栈侦测逻辑
     */
    private boolean urlArgsBackForword(WebBackForwardList webViewBackLists, String currentShouldUrl, Uri currentUrl, int i, WebView currentWebView) {
        // The two control parameters are removed from both argument lists so only real parameters
        // are compared.
        String easyUrlJudje = currentUrl.getQueryParameter("xxjs_reuse_bf_focus_params");
        List<String> argsList = new ArrayList<>(currentUrl.getQueryParameterNames());
        Iterator<String> iterator = argsList.iterator();
        while (iterator.hasNext()) {
            String keyName = iterator.next();
            if (keyName.equals("xxjs_reuse_backforward") || keyName.equals("xxjs_reuse_bf_focus_params")) {
                iterator.remove();
            }
        }
        int size = webViewBackLists.getSize();
        for (int j = i; j < size; j++) {
            String tempSingleUrl = webViewBackLists.getItemAtIndex(j).getUrl();
            Uri historyUrl = Uri.parse(tempSingleUrl);
            List<String> historyArgsList = new ArrayList<>(historyUrl.getQueryParameterNames());
            Iterator<String> iterator2 = historyArgsList.iterator();
            while (iterator2.hasNext()) {
                String keyName = iterator2.next();
                if (keyName.equals("xxjs_reuse_backforward") || keyName.equals("xxjs_reuse_bf_focus_params")) {
                    iterator2.remove();
                }
            }
            //域名+路径一样
            boolean isSamePath = (currentUrl.getHost() + currentUrl.getPath()).equals(historyUrl.getHost() + historyUrl.getPath());
            if (isSamePath) {
                boolean isAllArgsSame = true;
                // Without focus params, both URLs must carry the same number of other parameters
                // with equal values; when neither has any, the full URL strings must match
                // exactly, control parameters included.
                if (TextUtils.isEmpty(easyUrlJudje)) {
                    if (argsList.size() == 0 && historyArgsList.size() == 0) {
                        if (currentShouldUrl.equals(tempSingleUrl)) {
                            isAllArgsSame = true;
                        } else {
                            isAllArgsSame = false;
                        }
                    } else {
                        if (argsList.size() == historyArgsList.size()) {
                            for (String key : argsList) {
                                if (!(currentUrl.getQueryParameter(key).equals(historyUrl.getQueryParameter(key)))) {
                                    isAllArgsSame = false;
                                }
                            }
                        } else {
                            isAllArgsSame = false;
                        }
                    }
                } else {
                    // With focus params, a comma-separated key list, only those keys are compared,
                    // and a key absent from both URLs counts as equal.
                    isAllArgsSame = true;
                    String[] easyArgsList = easyUrlJudje.split(",");
                    for (String key : easyArgsList) {
                        if (!TextUtils.equals(currentUrl.getQueryParameter(key), historyUrl.getQueryParameter(key))) {
                            isAllArgsSame = false;
                        }
                    }
                }

                if (isAllArgsSame) {
                    // The first match from the start index wins, and the step is relative to the
                    // current entry: a match at index 1 while at index 4 gives -3, going back
                    // three pages. An unreachable entry is skipped and the scan goes on.
                    int finalStep = j - webViewBackLists.getCurrentIndex();
                    if (currentWebView.canGoBackOrForward(finalStep)) {
                        currentWebView.goBackOrForward(finalStep);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this needs a thread that has one,
     * normally the main thread; the load runs 500 ms later with the auto-login headers.
     */
    private void loadWebUrl(final String u, final WebView webView) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(u, HybridAutoLoginManager.getInstance(webView.getContext()).getExtraHeader());
            }
        }, 500);
    }
}
