/*
 * Parses a page-start request from its JSON parameters, posts the parsed object on the default
 * EventBus, then passes the same object to a HybridUpperBuilder with action type 9. The nested
 * beans mirror the JSON: a url plus a params object that holds the replace_current flag.
 */
package com.example.hybrid.action;

import com.example.hybrid.param.HybridUpperBuilder;
import com.tencent.smtt.sdk.WebView;

import org.greenrobot.eventbus.EventBus;

public class HybridActionPageStart extends HybridAction {

    @Override
    public void onAction(WebView webView, String actionParams, String actionTag) {
        HybridPageStart hybridPageStart = mGson.fromJson(actionParams, HybridPageStart.class);
        EventBus.getDefault().post(hybridPageStart);
        // Runs after the post, so the builder receives the same parsed instance that was sent to
        // subscribers.
        actionPageStart(hybridPageStart);
    }

    private void actionPageStart(HybridPageStart hybridPageStart) {
        new HybridUpperBuilder.Builder().actionType(9)
                .objects(hybridPageStart).build();
    }

    public static class HybridPageStart {

        /**
         * url : http://www.baidu.com
         * params : {"replace_current":true}
         */

        private String url;
        /**
         * This is a nested object rather than a flat flag, matching the params object in the
         * incoming JSON.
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
