/*
 * Answers a page's request for the previous page by parsing its params into HybridGetHistory,
 * marking an error when the activity stack is empty, and posting the result on the default
 * EventBus for whichever subscriber handles HybridGetHistory.
 */
package cncn.mochou.hybrid.action;

import cncn.mochou.hybrid.utils.MCHybridActivityManager;

import com.tencent.smtt.sdk.WebView;

import org.greenrobot.eventbus.EventBus;

/**
 * 获取上一页
 */

public class MCHybridActionGetHistory extends MCHybridAction {

    @Override
    public void onAction(WebView webView, String params, String callbackId) {
        HybridGetHistory hybridGetHistory = mGson.fromJson(params, HybridGetHistory.class);
        // Gson yields null for a null or empty params string, so an empty object is used and the
        // event is still posted.
        if (hybridGetHistory == null) {
            hybridGetHistory = new HybridGetHistory();
        }
        // With activities on the stack, errno keeps its parsed value, which is 0 when the JSON
        // omits it.
        if (MCHybridActivityManager.getInstance().getStackSize() == 0) {
            hybridGetHistory.setErrmsg("本地没有缓存");
            hybridGetHistory.setErrno(-100);
        }
        EventBus.getDefault().post(hybridGetHistory);
    }

    //  数据
    public static class HybridGetHistory {
        private int errno;
        private String errmsg;
        private String callbackId;

        public int getErrno() {
            return errno;
        }

        public void setErrno(int errno) {
            this.errno = errno;
        }

        public String getErrmsg() {
            return errmsg;
        }

        public void setErrmsg(String errmsg) {
            this.errmsg = errmsg;
        }

        public String getCallbackId() {
            return callbackId;
        }

        public void setCallbackId(String callbackId) {
            this.callbackId = callbackId;
        }
    }
}
