/*
 * Resolves a marketing URL into an activity index and a parameter and packs them with the URL and
 * action type 4 into a HybridUpperBuilder. getHostType maps the path to an index. Its -100 marker
 * makes actionMarketInfo call getHostTypeValue, which reads the type query value and overwrites
 * both fields.
 */
package com.example.hybrid.action;

import android.net.Uri;
import android.text.TextUtils;

import com.example.hybrid.param.HybridUpperBuilder;
import com.tencent.smtt.sdk.WebView;

/**
 * 跳转市场营销相关界面
 */

public class HybridActionMarketInfo extends HybridAction {

    /**
     * These values are kept on the instance and are written by getHostTypeValue. With an empty
     * path neither is assigned, so values from an earlier call on the same object carry over.
     */
    private int activityIndex = 3;
    private String parameter = "";
    private static final String MARKET_INFO_PATH_CHANNEL = "channel";
    private static final String MARKET_INFO_PATH_POST = "post";
    private static final String MARKET_INFO_PATH_LEAFLET = "leaflet";
    private static final String WEIDAN = "weidan";
    private static final String XUNJIA = "xunjia";
    private static final String TUIGUANG = "tuiguang";
    private static final String PARAM_TYPE = "type";

    public HybridActionMarketInfo(){
    }

    @Override
    public void onAction(WebView view, String url, String callBack) {
        actionMarketInfo(url);
    }

    private void actionMarketInfo(String url) {
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        if (!TextUtils.isEmpty(path)) {
            //微单 > 微单列表 > 详情页面
            activityIndex = getHostType(path);

            if (activityIndex == -100) {
                getHostTypeValue(uri);
            }
        }
        HybridUpperBuilder builder = new HybridUpperBuilder.Builder()
                .actionType(4)
                .url(url)
                .activityIndex(activityIndex)
                .parameter(parameter)
                .build();
    }

    private int getHostType(String path) {

        // 微单 > 微单列表 > 详情页面
        if (path.contains(MARKET_INFO_PATH_POST)){
            return -100;
        }

        // 微单 > 微单列表  weidan/tuiguang
        if (path.contains(MARKET_INFO_PATH_CHANNEL) && path.contains(WEIDAN) ||
                path.contains(TUIGUANG)) {
            return 3;
        }

        // 微单 > 微单列表 xunjia
        if (path.contains(XUNJIA)){
            return 3;
        }

        // 官网单页
        if (path.contains(MARKET_INFO_PATH_LEAFLET)) {
            return 4;
        }
        return 3;
    }

    /**
     * 获取微单界面的类型
     * <p/>
     * 如果无值，默认是xunjia
     *
     * @param uri
     */
    private void getHostTypeValue(Uri uri) {
        // A missing or unknown value gives the same result as xunjia: index 2 with parameter
        // xunjia.
        String value = uri.getQueryParameter(PARAM_TYPE);
        if (WEIDAN.equals(value)) {
            activityIndex = 1;
        } else if (XUNJIA.equals(value)) {
            activityIndex = 2;
            parameter = XUNJIA;
        } else if (TUIGUANG.equals(value)) {
            activityIndex = 2;
            parameter = TUIGUANG;
        } else {
            activityIndex = 2;
            parameter = XUNJIA;
        }
    }

}
