/*
 * Chooses a chat page for a URL by substring checks on its path. When the path is non-empty, it
 * packs the URL, action type 5 and the chosen index into a HybridUpperBuilder; an empty path
 * builds nothing.
 */
package com.example.hybrid.action;

import android.net.Uri;
import android.text.TextUtils;

import com.example.hybrid.param.HybridUpperBuilder;
import com.tencent.smtt.sdk.WebView;

/**
 * 跳转聊天相关页面
 */

public class HybridActionChat extends HybridAction {

    private static final String IM_CONVERSATION = "/chat";
    private static final String IM_FORWARD_MESSAGE = "/forward_message";
    private static final String IM_INDEX = "index";

    /**
     * 首页对话界面
     */
    public static final int CHAT_PAGE = 1;

    /**
     * 首页联系人界面
     */
    public static final int HOME_PAGE = 2;

    /**
     * 转发页面
     */
    public static final int CONTACT_PAGE = 3;

    public HybridActionChat(){
    }

    @Override
    public void onAction(WebView view, String url, String callBack) {
        actionMarketInfo(url);
    }

    private void actionMarketInfo(String url) {
        // -100 is the index that reaches the builder when the path contains none of the three
        // names.
        int type = -100;
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        // 是否和路径名匹配
        if (!TextUtils.isEmpty(path)) {
            // Order matters because contains is a substring test: a path such as /chat/index
            // yields HOME_PAGE (2), not CHAT_PAGE (1).
            if (path.contains(IM_INDEX)) {
                type = HOME_PAGE;
            } else if (path.contains(IM_CONVERSATION)) {
                type = CHAT_PAGE;
            } else if (path.contains(IM_FORWARD_MESSAGE)) {
                type = CONTACT_PAGE;
            }

            HybridUpperBuilder builder = new HybridUpperBuilder.Builder()
                    .actionType(5)
                    .url(url)
                    .activityIndex(type)
                    .build();
        }
    }

}
