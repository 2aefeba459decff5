/*
 * Hands a signed order string to Alipay's blocking PayTask on a new thread, then posts the outcome
 * through a main-looper Handler, so listener methods run on the UI thread. The context must be an
 * Activity, because PayTask is built from it by a cast.
 */
package com.pelrirex.youmengsharelib.pay.alpay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.pelrirex.youmengsharelib.pay.interfaces.PayResultListener;

/**
 * 支付宝支付：把服务端签好的订单串交给支付宝收银台（在后台线程），按 resultStatus 回报结果：
 * 9000 成功，8000 结果确认中，其余为失败。
 */
public class AliPay {

    private final Context context;

    public AliPay(Context context) {
        this.context = context;
    }

    public void pay(final String orderInfo, final PayResultListener listener) {
        // Null or empty input fails at once on the caller's thread, before any thread starts.
        if (TextUtils.isEmpty(orderInfo)) {
            listener.error("订单信息有误");
            return;
        }
        // Bound to the main looper, so the post below lands on the UI thread whichever thread
        // called pay.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            // Blocks this worker thread until the cashier returns; a non-Activity context throws
            // ClassCastException here.
            final String result = new PayTask((Activity) context).pay(orderInfo, true);
            handler.post(() -> {
                String status = resultStatus(result);
                if ("9000".equals(status)) {
                    listener.success();
                } else if ("8000".equals(status)) {
                    listener.error("支付结果确认中");
                } else {
                    listener.fail();
                }
            });
        }).start();
    }

    /** the value of resultStatus={...} in the cashier's answer */
    private static String resultStatus(String result) {
        // A null answer, or one without the key, gives null, which leads to fail().
        int start = result == null ? -1 : result.indexOf("resultStatus={");
        if (start < 0) {
            return null;
        }
        start += "resultStatus={".length();
        // For "resultStatus={9000};memo={}", start lands just past the first '{' and the text up
        // to the next '}' is "9000".
        return result.substring(start, result.indexOf('}', start));
    }
}
