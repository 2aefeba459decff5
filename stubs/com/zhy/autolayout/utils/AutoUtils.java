// Stand-in for AutoLayout's AutoUtils (com.zhy.autolayout.utils, not served): the design size is taken
// as the screen size, so a view's sizes stay as they were laid out.
package com.zhy.autolayout.utils;

import android.view.View;

public class AutoUtils {
    public static void auto(View view) {
    }
}
