/*
 * Groups what a transaction request carries: a QueryCallback, an Android Context, text and title
 * strings, a Handler, a result code and a StatusFlipper.
 */
package app.bank;

import android.content.Context;
import android.os.Handler;

import callback.QueryCallback;
import app.receipt.StatusFlipper;

/**
 * 交易请求参数
 */
public class RequestParams {
    public QueryCallback device;
    public Context context;  // 上下文

    public String text;
    public String title;
    public Handler handler;
    public int resultCode;

    public StatusFlipper callback;
}
