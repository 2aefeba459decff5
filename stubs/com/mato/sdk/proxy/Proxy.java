/*
 * Stand-in for the Mato/Wangsu APM acceleration proxy (not served): plain stand-in, traffic goes direct.
 */
package com.mato.sdk.proxy;

import android.content.Context;

public class Proxy {
    public static void start(Context context) {
    }
}
