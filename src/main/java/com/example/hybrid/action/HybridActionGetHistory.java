/*
 * Reports the number of cached pages by posting a HybridGetHistory object on the default EventBus.
 * The JSON in url seeds the object. When HybridActivityManager reports an empty stack, errno -100
 * and an error message are set before posting.
 */
package com.example.hybrid.action;

import com.example.hybrid.utils.HybridActivityManager;
import com.tencent.smtt.sdk.WebView;

import org.greenrobot.eventbus.EventBus;

/**
 * 获取本地缓存多少页面的返回次数
 */

public class HybridActionGetHistory extends HybridAction {

    public HybridActionGetHistory(){
    }

    @Override
    public void onAction(WebView view, String url, String callBack) {
        HybridGetHistory paramPateBack = mGson.fromJson(url, HybridGetHistory.class);
        // fromJson returns null for empty input, so a blank object is used instead.
        if (paramPateBack == null) {
            paramPateBack = new HybridGetHistory();
        }
        int stackSize = HybridActivityManager.getInstance().getStackSize();
        if (stackSize == 0) {
            paramPateBack.setErrmsg("本地没有缓存");
            paramPateBack.setErrno(-100);
        }
        EventBus.getDefault().post(paramPateBack);
    }

    /**
     * Event payload for subscribers: errno and errmsg carry the error state, and callbackId holds
     * whatever the incoming JSON supplied.
     */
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
