/*
 * Maps a URL for a native page to an activity index and a string parameter, then packs them with
 * the URL and action type 3 into a HybridUpperBuilder. The host selects the case, except that a
 * path containing page takes precedence over every host. decode pulls the url query value for the
 * web and web_inner hosts.
 */
package com.example.hybrid.action;

import android.net.Uri;
import android.text.TextUtils;

import com.example.hybrid.param.HybridUpperBuilder;
import com.example.hybrid.utils.HybridStringUtils;
import com.tencent.smtt.sdk.WebView;

/**
 * native 页面跳转
 */

public class HybridActionGoToActivity extends HybridAction {

    private static final String PAPTER_NEWS_ID = "newsid";
    private static final String MESSAGE_INDEX = "index";
    private static final String WORKBENCH_INDEX = "index";
    private static final String BUSINESS_INDEX = "index";
    private static final String MINE_INDEX = "index";

    public static final String TAB_OPERATE = "0";
    public static final String TAB_MESSAGE = "3";
    public static final String TAB_ME = "4";

    public HybridActionGoToActivity(){
    }

    @Override
    public void onAction(WebView view, String url, String callBack) {
        actionMarketInfo(url);
    }

    private void actionMarketInfo(String url) {

        // Index 4 survives only for the web and web_inner hosts. The parameter keeps TAB_OPERATE
        // in every branch that does not assign it, including the final else that sets index 0.
        int type = 4;
        String param = TAB_OPERATE;
        Uri uri = Uri.parse(url);

        String host = uri.getHost();
        String path = uri.getPath();

        if (!TextUtils.isEmpty(path) && path.contains("page")) {
            // This value may be null when newsid is absent.
            param = uri.getQueryParameter(PAPTER_NEWS_ID);
            type = 8;
        } else if ("news".equals(host)) {
            type = 1;
        } else if ("photo_album".equals(host)) {
            type = 2;
        } else if ("tftpos".equals(host)) {
            type = 3;
        } else if ("web".equals(host)) {
            param = decode(uri);
        }else if ("web_inner".equals(host)) {
            param = decode(uri);
        } else if("cert".equals(host)&&!TextUtils.isEmpty(path) && path.contains("guide")){
            String type1 = uri.getQueryParameter("type");
            // For example, cert/guide?type=1 gives index 9 and parameter "1"; any other or missing
            // type gives index 5.
            if(TAB_OPERATE.equals(type1)||"1".equals(type1)) {
                type = 9;
                param = uri.getQueryParameter("type");
            }else {
                type = 5;
            }
        }else if ("workbench".equals(host) && !TextUtils.isEmpty(path) && path.contains(WORKBENCH_INDEX)) {
            type = 6;
        }else if ("messages".equals(host)&&!TextUtils.isEmpty(path) && path.contains(MESSAGE_INDEX)) {
            param = TAB_MESSAGE;
            type = 6;
        }else if ("mine".equals(host)&&!TextUtils.isEmpty(path) && path.contains(MINE_INDEX)) {
            param = TAB_ME;
            type = 6;
        }else if("business_directory".equals(host)&&!TextUtils.isEmpty(path)&&path.contains(BUSINESS_INDEX)){
            type = 7;
        }else if("myqrcode".equals(host)){
            type = 10;
        }else {
            type = 0;
        }


        HybridUpperBuilder builder = new HybridUpperBuilder.Builder()
                .actionType(3)
                .url(url)
                .activityIndex(type)
                .parameter(param)
                .build();
    }

    /**
     * Returns the url query value, or an empty string when it is missing or empty, so these hosts
     * never pass a null parameter.
     */
    private static String decode(Uri uri) {
        String param;
        String url = uri.getQueryParameter("url");
        if (!TextUtils.isEmpty(url)) {
            param = url;
        } else {
            param = "";
        }
        return param;
    }

}
