/*
 * Passes a page's segmented-title request to the native side. HybridAction's shared Gson parses
 * the arguments into HybridParamSegmentTitle, and the bridge's callback id is used only when the
 * JSON carries none. The object is then posted on the default EventBus for the subscriber handling
 * this type. Nothing is checked, so segments may be null and selected may fall outside the list.
 */
package com.example.hybrid.action;

import java.util.List;

import com.tencent.smtt.sdk.WebView;

import org.greenrobot.eventbus.EventBus;

/**
 * ui.title.setSegmentTitle: the page asks for a segmented title (segments, the selected index, the tint colour); the container shows it.
 */
public class HybridActionSegmentTitle extends HybridAction {

    @Override
    public void onAction(WebView webView, String actionParams, String callbackId) {
        HybridParamSegmentTitle param = mGson.fromJson(actionParams, HybridParamSegmentTitle.class);
        // Gson gives null for an empty argument string; an empty param is posted instead so the
        // subscriber still gets the callback id.
        if (param == null) {
            param = new HybridParamSegmentTitle();
        }
        if (param.getCallbackId() == null) {
            param.setCallbackId(callbackId);
        }
        EventBus.getDefault().post(param);
    }

    public static class HybridParamSegmentTitle {
        private String tag;
        private String callbackId;
        private String tintColor;
        private List<String> segments;
        private int selected;

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public String getCallbackId() {
            return callbackId;
        }

        public void setCallbackId(String callbackId) {
            this.callbackId = callbackId;
        }

        public String getTintColor() {
            return tintColor;
        }

        public void setTintColor(String tintColor) {
            this.tintColor = tintColor;
        }

        public List<String> getSegments() {
            return segments;
        }

        public void setSegments(List<String> segments) {
            this.segments = segments;
        }

        public int getSelected() {
            return selected;
        }

        public void setSelected(int selected) {
            this.selected = selected;
        }
    }
}
