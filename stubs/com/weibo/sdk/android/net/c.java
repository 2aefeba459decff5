// Stand-in for the old Sina Weibo SDK v2 (obfuscated net.c): the listener of a request, told the answer or the error.
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.f;

public interface c {
    void a(String result);

    void a(f error);
}
