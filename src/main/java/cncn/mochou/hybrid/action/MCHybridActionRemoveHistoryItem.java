/*
 * Checks a page's request to remove one history entry and passes it on over EventBus. The JSON
 * arguments are parsed into HybridRemoveHistoryItem, and the bridge's callback id is filled in
 * when the JSON has none. An index outside 1 to the manager's stack size gets an error before
 * posting. Nothing is removed here: the subscriber for this type acts on the event and must check
 * errno first.
 */
package cncn.mochou.hybrid.action;

import cncn.mochou.hybrid.utils.MCHybridActivityManager;
import com.tencent.smtt.sdk.WebView;

import org.greenrobot.eventbus.EventBus;

/**
 * page.removeHistoryItemAtIndex: the page asks to drop one entry (counted from 1) of the kept web-window history.
 */
public class MCHybridActionRemoveHistoryItem extends MCHybridAction {

    @Override
    public void onAction(WebView webView, String actionParams, String callbackId) {
        HybridRemoveHistoryItem param = mGson.fromJson(actionParams, HybridRemoveHistoryItem.class);
        // A parse that yields null still posts an event; its index stays 0, so the range check
        // below refuses it.
        if (param == null) {
            param = new HybridRemoveHistoryItem();
        }
        if (param.getCallbackId() == null) {
            param.setCallbackId(callbackId);
        }
        int stackSize = MCHybridActivityManager.getInstance().getStackSize();
        // The index counts from 1; one outside the kept history is refused.
        if (param.getIndex() < 1 || param.getIndex() > stackSize) {
            // With three windows kept, index 0 or 4 gets errno -100, while index 2 keeps errno 0
            // and a null errmsg.
            param.setErrno(-100);
            param.setErrmsg("没有该页面");
        }
        EventBus.getDefault().post(param);
    }

    public static class HybridRemoveHistoryItem {
        private int index;
        private int errno;
        private String errmsg;
        private String callbackId;

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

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
