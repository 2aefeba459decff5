/*
 * Passes a page's dialog request to the native side. The arguments are parsed into
 * MCHybridParamShowDialog, with one Actions entry per button. The bridge's callback id is filled
 * in only when the JSON has none, and the result is posted on the default EventBus. The subscriber
 * for this type builds the dialog; callbackId is the route by which the tapped button's tag
 * reaches the page.
 */
package cncn.mochou.hybrid.action;

import java.util.List;

import com.tencent.smtt.sdk.WebView;

import org.greenrobot.eventbus.EventBus;

/**
 * ui.dialog.show: the page asks for a dialog with a title and buttons (title, tag, style each); the tapped button\'s tag goes back to the page.
 */
public class MCHybridActionShowDialog extends MCHybridAction {

    @Override
    public void onAction(WebView webView, String actionParams, String callbackId) {
        MCHybridParamShowDialog param = mGson.fromJson(actionParams, MCHybridParamShowDialog.class);
        // A null parse result becomes an empty param, so an event with no title and a null button
        // list is still posted and the subscriber must handle both.
        if (param == null) {
            param = new MCHybridParamShowDialog();
        }
        if (param.getCallbackId() == null) {
            param.setCallbackId(callbackId);
        }
        EventBus.getDefault().post(param);
    }

    public static class MCHybridParamShowDialog {
        private String title;
        private String style;
        private String callbackId;
        private List<Actions> actionsList;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getStyle() {
            return style;
        }

        public void setStyle(String style) {
            this.style = style;
        }

        public String getCallbackId() {
            return callbackId;
        }

        public void setCallbackId(String callbackId) {
            this.callbackId = callbackId;
        }

        public List<Actions> getActionsList() {
            return actionsList;
        }

        public void setActionsList(List<Actions> actionsList) {
            this.actionsList = actionsList;
        }

        /**
         * One button of the dialog: its title is shown, and its tag is what identifies the tap to
         * the page.
         */
        public static class Actions {
            private String title;
            private String tag;
            private String style;

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getTag() {
                return tag;
            }

            public void setTag(String tag) {
                this.tag = tag;
            }

            public String getStyle() {
                return style;
            }

            public void setStyle(String style) {
                this.style = style;
            }
        }
    }
}
