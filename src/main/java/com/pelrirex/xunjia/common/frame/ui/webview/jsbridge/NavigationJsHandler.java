/*
 * Carries out page navigation requested from JavaScript: openPage opens a URL in a new
 * CommonWebViewActivity, and goBack finishes the current Activity.
 */
package com.pelrirex.xunjia.common.frame.ui.webview.jsbridge;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.pelrirex.ots.xxjscore.core.PageNavigator;
import com.pelrirex.xunjia.common.frame.ui.webview.CommonWebViewActivity;

public class NavigationJsHandler implements PageNavigator {

    private Context context;

    public NavigationJsHandler(Context context) {
        this.context = context;
    }

    /**
     * 跳转到指定页面
     */
    @Override
    public void openPage(String url) {
        // A null or empty URL is ignored.
        if (!TextUtils.isEmpty(url)) {
            CommonWebViewActivity.start2(context, url, true);
        }
    }

    /**
     * 回到上一页
     */
    @Override
    public void goBack() {
        // With a non-Activity context this does nothing.
        if(context instanceof Activity){
            ((Activity) context).finish();
        }
    }
}
