/*
 * Shares the current page into the open chat by wrapping the raw params string, unparsed, as a url
 * in HybridParamShareChat and posting it on the default EventBus.
 */
package cncn.mochou.hybrid.action;

import com.tencent.smtt.sdk.WebView;

import org.greenrobot.eventbus.EventBus;

/**
 * 分享到当前聊天
 */
public class MCHybridActionSharePageToCurrentChat extends MCHybridAction {

    @Override
    public void onAction(WebView webView, String params, String callbackId) {
        HybridParamShareChat hybridParamShareChat = new HybridParamShareChat(params);
        EventBus.getDefault().post(hybridParamShareChat);
    }

    /**
     * Non-static inner class, so each event holds a reference to the action that created it.
     */
    public class HybridParamShareChat {
        String url;

        public HybridParamShareChat(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
