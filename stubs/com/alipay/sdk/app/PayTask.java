/*
 * Stand-in for the Alipay SDK's PayTask (pay SDK, not served by any registry): no Alipay app or
 * cashier can be reached, so every payment comes back unpaid, as when the user leaves the
 * cashier (resultStatus 6001).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
