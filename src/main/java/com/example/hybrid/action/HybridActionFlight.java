/*
 * Derives a flight page index and an order id from a URL path and passes them, with action type 8,
 * into a HybridUpperBuilder. An empty or unmatched path leaves index 0 and an empty id.
 */
package com.example.hybrid.action;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.example.hybrid.param.HybridUpperBuilder;
import com.tencent.smtt.sdk.WebView;

/**
 * 机票
 */

public class HybridActionFlight extends HybridAction {

    private static final String FLIGHT_INDEX = "index";
    private static final String FLIGHT_ORDER_DETAIL = "order/detail";
    private static final String FLIGHT_ORDER_LIST = "order/list";

    public HybridActionFlight(){
    }

    @Override
    public void onAction(WebView view, String url, String callBack) {
        actionFlight(url);
    }

    private void actionFlight(String url) {
        int type = 0;
        String orderId = "";
        Uri uri = Uri.parse(url);
        String path = uri.getPath();

        if (!TextUtils.isEmpty(path)) {
            // The checks run in order, so a path containing both index and order/detail yields 1.
            if (path.contains(FLIGHT_INDEX)) {
                type = 1;
            } else if (path.contains(FLIGHT_ORDER_DETAIL)) {
                String queryParameter = uri.getQueryParameter("order_id");
                Log.e("dev", "order no == " + queryParameter);
                // An order detail path without a non-empty order_id keeps index 0 and an empty id
                // instead of index 2; for example, /order/detail?order_id=42 gives index 2 and id
                // "42".
                if (!TextUtils.isEmpty(queryParameter)) {
                    orderId = queryParameter;
                    type = 2;
                }
            } else if (path.contains(FLIGHT_ORDER_LIST)) {
                type = 3;
            }
        }
        HybridUpperBuilder builder = new HybridUpperBuilder.Builder()
                .actionType(8)
                .url(url)
                .activityIndex(type)
                .parameter(orderId)
                .build();
    }

}
