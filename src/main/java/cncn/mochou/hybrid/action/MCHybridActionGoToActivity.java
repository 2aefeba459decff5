/*
 * Routes a dispatched url to a native screen: the url's path and host pick an activity index and a
 * parameter, which go to MCHybridUpperBuilder with action type 3 and the original url.
 */
package cncn.mochou.hybrid.action;

import android.net.Uri;
import android.text.TextUtils;

import cncn.mochou.hybrid.param.MCHybridUpperBuilder;
import cncn.mochou.hybrid.utils.MCHybridStringUtils;

import com.tencent.smtt.sdk.WebView;

public class MCHybridActionGoToActivity extends MCHybridAction {

    @Override
    public void onAction(WebView webView, String params, String callbackId) {
        actionMarketInfo(params);
    }

    private static final String PAPTER_NEWS_ID = "newsid";

    /**
     * @param url 根据分发的url 进入响应的activity
     */
    private void actionMarketInfo(String url) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        String parameter;
        int actionType = 0;
        String path = uri.getPath();
        // The path test runs first, so a web host whose path contains page still gets index 8, and
        // contains also matches substrings such as /homepage; for example .../page?newsid=12 gives
        // index 8 and parameter 12.
        if (!TextUtils.isEmpty(path) && path.contains("page")) {
            actionType = 8;
            parameter = uri.getQueryParameter(PAPTER_NEWS_ID);
        } else if ("web".equals(host)) {
            actionType = 4;
            parameter = decode(uri);
        } else if ("web_inner".equals(host)) {
            actionType = 4;
            parameter = decode(uri);
        } else {
            // Unmatched urls keep index 0 with parameter "0".
            parameter = "0";
        }

        new MCHybridUpperBuilder.Builder()
                .actionType(3)
                .url(url)
                .activityIndex(actionType)
                .parameter(parameter)
                .build();
    }

    /**
     * Returns the url query parameter, or an empty string when it is missing or empty, so the
     * result is never null.
     */
    private static String decode(Uri uri) {
        String url = uri.getQueryParameter("url");
        if (!TextUtils.isEmpty(url)) {
            return url;
        } else {
            return "";
        }
    }
}
