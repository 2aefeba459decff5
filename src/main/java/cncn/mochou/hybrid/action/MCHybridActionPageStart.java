/*
 * Handles a page jump: the params JSON is parsed into MCHybridPageStart, holding the target url
 * and a replace_current flag, posted on the default EventBus, then the same object goes to
 * MCHybridUpperBuilder as action type 9.
 */
package cncn.mochou.hybrid.action;

import cncn.mochou.hybrid.param.MCHybridUpperBuilder;

import com.tencent.smtt.sdk.WebView;

import org.greenrobot.eventbus.EventBus;

/**
 * 页面跳转
 */
public class MCHybridActionPageStart extends MCHybridAction {

    @Override
    public void onAction(WebView webView, String params, String callbackId) {
        MCHybridPageStart pageStart = mGson.fromJson(params, MCHybridPageStart.class);
        // The EventBus post happens before the builder call, and both get the same instance, so a
        // change made by one is visible to the other.
        EventBus.getDefault().post(pageStart);
        actionPageStart(pageStart);
    }

    private void actionPageStart(MCHybridPageStart pageStart) {
        new MCHybridUpperBuilder.Builder()
                .actionType(9)
                .objects(pageStart)
                .build();
    }

    public static class MCHybridPageStart {


        /**
         * params : {"replace_current":true}
         */

        private String url;
        /**
         * Gson fills this from a nested params object; it stays null when the JSON has none.
         */
        private ParamsBean params;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public ParamsBean getParams() {
            return params;
        }

        public void setParams(ParamsBean params) {
            this.params = params;
        }

        public static class ParamsBean {
            /**
             * replace_current : true
             */

            private boolean replace_current;

            public boolean isReplace_current() {
                return replace_current;
            }

            public void setReplace_current(boolean replace_current) {
                this.replace_current = replace_current;
            }
        }
    }

}
