// Stand-in for the Tencent Weibo SDK: single sign-on through the Weibo client, which the stand-in never finds installed.
package com.tencent.weibo.sdk.android.component.sso;

import android.content.Context;

public class AuthHelper {
    private static OnAuthListener listener;

    public static void register(Context context, long appId, String appSecret, OnAuthListener authListener) {
        listener = authListener;
    }

    public static void auth(Context context, String extra) {
        if (listener != null) {
            listener.onWeiBoNotInstalled();
        }
    }
}
