// Stand-in for the old Sina Weibo SDK v2 (obfuscated name f): the error a request reports.
package com.weibo.sdk.android;

public class f extends Exception {
    public f(String message) {
        super(message);
    }
}
