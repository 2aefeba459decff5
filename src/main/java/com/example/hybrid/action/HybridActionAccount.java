/*
 * Maps an account URL to a numeric page index and packs it, with the URL and action type 6, into a
 * HybridUpperBuilder. onAction hands the URL to actionAccount, which reads only the first path
 * segment and picks the index by exact match against a fixed set of names. Any segment that does
 * not match leaves the default of 0.
 */
package com.example.hybrid.action;

import android.net.Uri;
import android.text.TextUtils;

import com.example.hybrid.param.HybridUpperBuilder;
import com.tencent.smtt.sdk.WebView;

import java.util.List;

/**
 * 用户账号相关
 */

public class HybridActionAccount extends HybridAction {

    private static final String HOST_ACCOUNT = "account";
    private static final String CONTACTS_SIGNIN = "signin";
    private static final String CONTACTS_SIGNUP = "signup";
    private static final String CONTACTS_CHANGE_PASSWORD = "change_password";
    private static final String CONTACTS_RESET_PASSWORD = "reset_password";
    private static final String LOGOUT = "logout";

    public HybridActionAccount(){
    }

    @Override
    public void onAction(WebView view, String url, String callBack) {
        actionAccount(url);
    }


    private void actionAccount(String url) {
        // Default index 0 is kept for an empty or missing segment, for an unknown name, and for
        // change_password alike.
        int type = 0;
        Uri uri = Uri.parse(url);

        List<String> pathSegments = uri.getPathSegments();
        // Only the first segment is used: a URL with path /signup/extra has segments signup and
        // extra, so the index becomes 2.
        if (pathSegments != null && pathSegments.size() > 0) {
            String s = pathSegments.get(0);
            if (!TextUtils.isEmpty(s)) {
                switch (s) {
                    case CONTACTS_SIGNIN:
                        type = 1;
                        break;
                    case CONTACTS_SIGNUP:
                        type = 2;
                        break;
                    case CONTACTS_CHANGE_PASSWORD:
                        type = 0;
                        break;
                    case CONTACTS_RESET_PASSWORD:
                        type = 3;
                        break;
                    case LOGOUT:
                        type = 4;
                        break;
                }
            }
        }

        HybridUpperBuilder builder = new HybridUpperBuilder.Builder()
                .actionType(6)
                .url(url)
                .activityIndex(type)
                .build();
    }

}
