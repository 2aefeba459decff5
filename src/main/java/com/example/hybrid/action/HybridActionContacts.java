/*
 * Turns a contacts URL into a page index and an optional user id, then packs them with the URL and
 * action type 7 into a HybridUpperBuilder. The index comes from the first substring found in the
 * path, checked in the order search, potential, index, detail. No match, or an empty path, leaves
 * index 0 and an empty parameter.
 */
package com.example.hybrid.action;

import android.net.Uri;
import android.text.TextUtils;

import com.example.hybrid.param.HybridUpperBuilder;
import com.tencent.smtt.sdk.WebView;

/**
 * 支持的ｈｏｓｔ：
 * potential:能boss详情里面的潜在客户
 * contacts:界面类型
 * search：查询
 * detail:联系人详情，提供用户id uid
 */

public class HybridActionContacts extends HybridAction {

    private static final String CONTACTS_POTENTIAL = "potential";
    private static final String CONTACTS_SEARCH = "search";
    private static final String CONTACTS_INDEX = "index";
    private static final String DETAIL = "/detail";

    public HybridActionContacts(){
    }

    @Override
    public void onAction(WebView view, String url, String callBack) {
        actionContacts(url);
    }


    private void actionContacts(String url) {
        int type = 0;
        String param = "";
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        if (!TextUtils.isEmpty(path)) {
            if (path.contains(CONTACTS_SEARCH)) {
                type = 1;
            } else if (path.contains(CONTACTS_POTENTIAL)) {
                type = 2;
            } else if (path.contains(CONTACTS_INDEX)) {
                type = 3;
            } else if (path.contains(DETAIL)) {
                type = 4;
                // Only the detail case reads a parameter; getQueryParameter gives null when the
                // uid key is absent, so null can reach the builder.
                param = uri.getQueryParameter("uid");
            }
        }
        HybridUpperBuilder builder = new HybridUpperBuilder.Builder()
                .actionType(7)
                .url(url)
                .activityIndex(type)
                .parameter(param)
                .build();
    }

}
