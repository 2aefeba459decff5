/*
 * Parses the page title from JSON, stores it in two tool maps, then posts an empty HybridTitle
 * event so subscribers know to read the new state.
 */
package com.example.hybrid.action;

import com.example.hybrid.param.HybridTitle;
import com.example.hybrid.utils.HybridMoreToolUtil;
import com.example.hybrid.utils.HybridTitleToolUtil;
import com.tencent.smtt.sdk.WebView;

import org.greenrobot.eventbus.EventBus;

public class HybridActionTitle extends HybridAction {

    @Override
    public void onAction(WebView webView, String actionParams, String actionTag) {
        HybridParamTitle hybridParamTitle = mGson.fromJson(actionParams, HybridParamTitle.class);
        // Both puts run before the post, so a subscriber reading the maps sees this title: the
        // string goes under title, and the whole bean goes under stateTitle.
        HybridMoreToolUtil.putMap("title", hybridParamTitle.getTitle());
        HybridTitleToolUtil.putMap("stateTitle", hybridParamTitle);
        EventBus.getDefault().post(new HybridTitle());
    }

    /**
     * 设置网页title
     */
    public static class HybridParamTitle {

        private String title;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
