/*
 * Drives page navigation for a hybrid web view: it injects the bridge script, decides whether and
 * when a URL is loaded, serves local files as web resources and jumps back to matching history
 * entries. pageAction is the entry point. For http URLs carrying the reuse parameters it tries
 * reuseBackForward, which picks a start index and lets urlArgsBackForword search the history for
 * the same host and path with matching query values. If no jump happens, it records the URL and,
 * unless certain keywords appear, loads it after a 500 ms delay. webResourceResponse maps request
 * paths onto files under hybrid_webapp, using getMimeType for the content type and isInsideDir to
 * reject paths that resolve outside that folder.
 */
package cncn.mochou.hybrid.core;

import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import cncn.mochou.hybrid.param.MCHybridUpperBuilder;
import cncn.mochou.hybrid.utils.MCHybridFileUtil;
import cncn.mochou.hybrid.utils.MCHybridMoreToolUtil;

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

public class MCHybridPageAction {

    private static final String LOADED_JS = "HybridMSTWebViewJavascriptBridge.js";

    /**
     * The JVM initialises the holder class on the first getInstance call, so INSTANCE is created
     * lazily and only once, even under concurrent first calls.
     */
    private static class SingletonHolder {
        private static final MCHybridPageAction INSTANCE = new MCHybridPageAction();
    }

    private MCHybridPageAction() {
    }

    public static final MCHybridPageAction getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 接口回调
     * @param webView
     * @param url
     * @param menuId
     */
    public static void shareAction(WebView webView, String url, int menuId) {
        // The object returned by build() is discarded, so any effect of the menu action comes from
        // building it.
        new MCHybridUpperBuilder.Builder().actionType(menuId).url(url).objects(webView).build();
    }

    /**
     * 向页面注入 在安卓端定义的JS对象
     * @param webView
     */
    public void injectScriptFile(WebView webView) {
        InputStream input;
        try {
            input = webView.getContext().getAssets().open(LOADED_JS);
            // The buffer is sized from available() and filled with a single read before the stream
            // is closed.
            byte[] buffer = new byte[input.available()];
            input.read(buffer);
            input.close();

            // NO_WRAP keeps the Base64 text on one line, so the script fits inside one
            // single-quoted JavaScript string; the page decodes it with atob and appends it to
            // head as a script element.
            String encoded = Base64.encodeToString(buffer, Base64.NO_WRAP);
            webView.loadUrl("javascript:(function() {" +
                    "var parent = document.getElementsByTagName('head').item(0);" +
                    "var script = document.createElement('script');" +
                    "script.type = 'text/javascript';" +
                    // Tell the browser to BASE64-decode the string into your   script !!!
                    "script.innerHTML = window.atob('" + encoded + "');" +
                    "parent.appendChild(script)" +
                    "})()");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取资源要去的媒体类型
     * @param url
     * @return
     */
    public String getMimeType(String url) {
        // Used for URLs without a recognised extension, including "jpeg", "svg" or upper-case
        // suffixes, because the switch is case-sensitive.
        String mime = "text/plain";
        if (url.contains(".")) {
            String suffix;
            int position = url.lastIndexOf(".");
            if (position > -1) {
                int posit = url.indexOf("?");
                if (posit == -1)
                    posit = url.length();
                suffix = url.substring(url.lastIndexOf(".", posit - 1) + 1, posit);
                switch (suffix) {
                    case "css":
                        mime = "text/css";
                        break;
                    case "js":
                        mime = "text/javascript";
                        break;
                    case "html":
                        mime = "text/html";
                        break;
                    case "png":
                        mime = "image/png";
                        break;
                    case "jpg":
                        mime = "image/jpg";
                        break;
                    case "gif":
                        mime = "image/gif";
                        break;
                }
            }
        }
        return mime;

    }


    /**
     * 链接自调用（返回历史记录跳转功能）
     * 例子（xxjs_reuse_backforward=0&xxjs_reuse_bf_focus_params=Code,Mobile）
     * 功能：单向搜索历史记录栈，查找与当前地址host和path相同的历史地址进行url参数对比
     * （比如：当前url与历史url的参数，对应的有效参数进行对比）如果对比结果一致放弃前进操作，后退到该历史记录，
     * 否则继续加载当前地址。
     * 方法说明：url格式为：http://www.a.com/web?
     * xxjs_reuse_backforward=n&xxjs_reuse_bf_focus_params=arg1,arg2
     * 其中n为历史跳转步数，xxjs_reuse_bf_focus_params中arg表示引用的关键参数
     * xxjs_reuse_backforward：0表示从当前记录向前开始搜索，n表示当前记录偏移n表示搜索
     * 当0<n<当前记录位移时，表示xxjs_reuse_backforward参数有效。
     * xxjs_reuse_bf_focus_params参数在没有定义时，当地址中没有参数时以整个地址参与对比，
     * 有参数时与当前地址参数列表进行对比，所有参数必须一致才算匹配成功，参数定义时，只对比定义参数。
     *
     * @param url
     */
    public boolean pageAction(String url, WebView webview) {

        // pageAction returns true on every path. An empty URL loads nothing, and non-http URLs
        // fall through without any action.
        if(TextUtils.isEmpty(url)){
            return true;
        }
        if(url.startsWith("http")){
            // urlNoAddTag is false for URLs containing service/rest.htm or entwap/, so those never
            // try history reuse.
            if (MCHybridUrlFilter.urlNoAddTag(url)) {//自调用功能
                if (url.contains("xxjs_reuse_backforward") || url
                        .contains("xxjs_reuse_bf_focus_params")) {
                    // A successful jump to a history entry replaces loading the new URL.
                    if (reuseBackForward(url, webview)) {
                        return true;
                    }
                }

            }
            // Records the URL in the shared map under "url"; MCHybridWebChromeClient stores the
            // page title in the same map under "title".
            MCHybridMoreToolUtil.putMap("url", url);
            // These are plain substring checks anywhere in the URL, query included, so matching
            // URLs are recorded but not loaded here.
            if(!(url.contains("item")||url.contains("article")|| url.contains("area")||url.contains("attractions"))){
                loadWebUrl(url, webview);
            }
        }


        return true;
    }

    public WebResourceResponse webResourceResponse(String url, String host, WebView webView) {
        if (url.contains("/webapp")) {
            url = url.replace("/webapp", "");
        }
        Uri uri = Uri.parse(url);
        File baseDir = new File(MCHybridFileUtil.getRootDir(webView.getContext()).getAbsolutePath() + "/hybrid_webapp/");
        File file = new File(MCHybridFileUtil.getRootDir(webView.getContext()).getAbsolutePath() + "/hybrid_webapp/" + uri.getPath());
        if (host.equals(uri.getHost())) {// 部分不需要加载本地js /css
            if (file.exists() && isInsideDir(baseDir, file)) {
                try {
                    // The stream is handed to the WebResourceResponse and not closed here.
                    FileInputStream fis = new FileInputStream(file);
                    String type = getMimeType(url);
                    return new WebResourceResponse(type, "UTF-8", fis);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the comparison. Appending the
     * separator stops a sibling such as hybrid_webappX from matching the hybrid_webapp prefix, and
     * a resolution error counts as outside.
     */
    private static boolean isInsideDir(File baseDir, File file) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private boolean reuseBackForward(String url, WebView webView) {
        int backIndex;
        Uri mUrl = Uri
                .parse(url);
        String backIndexStr = mUrl
                .getQueryParameter("xxjs_reuse_backforward");//获取数字
        try {
            // A missing or non-numeric parameter makes parseInt throw, and the search then starts
            // at index 0.
            backIndex = Integer.parseInt(backIndexStr);
        } catch (Exception e) {
            backIndex = 0;
            e.printStackTrace();
        }

        WebBackForwardList history = webView
                .copyBackForwardList();
        // 0 or a value at least the history size searches from the oldest entry; otherwise the
        // search starts at size minus n. For example, size 5 and n 2 start at index 3 and check
        // entries 3 and 4.
        if (backIndex == 0) {
            return urlArgsBackForword(history, url,
                    mUrl, 0, webView);
        } else if (backIndex >= history
                .getSize()) {
            return urlArgsBackForword(history, url,
                    mUrl, 0, webView);
        } else {
            return urlArgsBackForword(history, url,
                    mUrl, (history
                            .getSize() - backIndex), webView);
        }


    }
    /**
     * 刷新地址
     *
     * @param url
     */
    private void loadWebUrl(final String url, final WebView webview) {
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, such as the main thread; the load happens 500 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                webview.loadUrl(url);
            }
        }, 500);
    }

    /**
     * 说明：从history的order位置开始搜索与当前地址host和path相同的地址，并与当前地址的参数比较
     * ，如果相同，使用webView.canGoBackOrForward(int steps)测试是否可以后退到该记录,steps表示从当前记录到该记录的偏移量
     * （i - history.getCurrentIndex()），根据测试结果，然后调用后退或前进到该记录
     * 返回true,否则返回false
     *
     * @param history    WebBackForwardList
     * @param url
     * @param mUrl
     * @param order
     * @param webView
     * @return
     */
    private boolean urlArgsBackForword(WebBackForwardList history, String url,
                                       Uri mUrl, int order, WebView webView) {

        // Searches entries from order upward and jumps to the first one that matches, returning
        // false if none matches or the jump is not possible.
        Uri hisUrl;
        String focusArgs = mUrl
                .getQueryParameter("xxjs_reuse_bf_focus_params");
        List<String> origin_query_key = new ArrayList<>(
                mUrl.getQueryParameterNames());
        // The reuse parameters are removed from both key lists so they never count toward the
        // parameter comparison.
        Iterator<String> iter = origin_query_key.iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            if (key.equals("xxjs_reuse_backforward")
                    || key.equals("xxjs_reuse_bf_focus_params"))
                iter.remove();
        }

        int steps;

        for (int i = order; i < history
                .getSize(); i++) {
            String hisUrlStr = history.getItemAtIndex(i).getUrl();
            hisUrl = Uri.parse(hisUrlStr);
            List<String> adjust_query_key = new ArrayList<>(
                    hisUrl.getQueryParameterNames());
            Iterator<String> iter1 = adjust_query_key.iterator();
            while (iter1.hasNext()) {
                String key = iter1.next();
                if (key.equals("xxjs_reuse_backforward")
                        || key.equals("xxjs_reuse_bf_focus_params"))
                    iter1.remove();
            }

            // Entries are considered only when host plus path equals the current one exactly as
            // strings.
            if ((mUrl.getHost() + mUrl.getPath())
                    .equals((hisUrl.getHost() + hisUrl.getPath()))) {
                boolean match = false;
                // Without focus params: if neither URL has other parameters, the raw strings must
                // be equal; different counts never match. Otherwise every key of the current URL
                // must have an equal value in the history URL, and a key the history lacks yields
                // null and fails the match.
                if (TextUtils.isEmpty(focusArgs)) {
                    if (origin_query_key.size() == 0
                            && adjust_query_key.size() == 0) {
                        match = url.equals(hisUrlStr);// 有的地址可能会直接引用整个地址
                    } else if (origin_query_key.size() != adjust_query_key
                            .size()) {
                        match = false;
                    } else {
                        match = true;
                        for (String key : origin_query_key) {
                            if (!mUrl.getQueryParameter(key).equals(
                                    hisUrl.getQueryParameter(key))) {
                                match = false;
                            }
                        }
                    }
                } else {
                    // With focus params, for example "Code,Mobile", only those keys are compared.
                    // TextUtils.equals treats two nulls as equal, so a key absent from both URLs
                    // still matches.
                    match = true;
                    String[] focusParms = focusArgs.split(",");
                    for (String key : focusParms) {
                        if (!TextUtils.equals(mUrl.getQueryParameter(key),
                                hisUrl.getQueryParameter(key))) {
                            match = false;
                        }
                    }
                }
                if (match) {
                    // The offset is relative to the current entry: negative moves back, positive
                    // moves forward, for example entry 1 with current index 3 gives -2.
                    steps = i
                            - history.getCurrentIndex();
                    if (webView
                            .canGoBackOrForward(steps)) {
                        webView.goBackOrForward(steps);
                        return true;
                    }
                }
            }
        }
        return false;
    }


}
