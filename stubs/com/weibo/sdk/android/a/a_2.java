// Stand-in for the old Sina Weibo SDK v2 (obfuscated a.a_2, the status API): a post is taken as sent (a plain share stand-in, no network).
package com.weibo.sdk.android.a;

import com.weibo.sdk.android.net.c;

public class a_2 {
    private final String accessToken;

    public a_2(String accessToken) {
        this.accessToken = accessToken;
    }

    /** Posts a status (text, latitude, longitude): the listener gets the new status. */
    public void a(String content, String lat, String lon, c listener) {
        listener.a("{\"text\":\"" + content.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}");
    }
}
