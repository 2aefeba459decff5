/*
 * Passes the incoming URL with action type 12 into a HybridUpperBuilder. Unlike the other actions
 * here, it derives no index or parameter.
 */
package com.example.hybrid.action;

import com.example.hybrid.param.HybridUpperBuilder;
import com.tencent.smtt.sdk.WebView;

public class HybridActionMe extends HybridAction {

    public HybridActionMe(){
    }

    @Override
    public void onAction(WebView view, String url, String callBack) {
        actionContacts(url);
    }


    private void actionContacts(String url) {
        HybridUpperBuilder builder = new HybridUpperBuilder.Builder()
                .actionType(12)
                .url(url)
                .build();
    }

}
