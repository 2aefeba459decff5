/*
 * Starts a WeChat payment. It parses the prepay JSON, checks that WeChat is installed, registers
 * the app ID and sends the pay request. Only the early failures reach the listener from here.
 */
package com.pelrirex.youmengsharelib.pay.wechatpay;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pelrirex.youmengsharelib.pay.entity.WechatPayInfoEntity;
import com.pelrirex.youmengsharelib.pay.interfaces.PayResultListener;
import com.pelrirex.youmengsharelib.util.PayHelper;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付：把服务端下发的预支付信息（JSON）做成支付请求发给微信；微信的答复由
 * wxapi.WechatpayPayEntryActivity（WXPayActivity）收下。
 */
public class WechatPay {

    private final Context context;

    public WechatPay(Context context) {
        this.context = context;
    }

    public void pay(String payInfo, PayResultListener listener) {
        // Empty input is rejected before Gson runs.
        if (TextUtils.isEmpty(payInfo)) {
            listener.error("订单信息有误");
            return;
        }
        WechatPayInfoEntity info = new Gson().fromJson(payInfo, WechatPayInfoEntity.class);
        // The app ID comes from the server's JSON and is used both to create the API object and to
        // register it.
        IWXAPI api = WXAPIFactory.createWXAPI(context, info.getAppid());
        if (!api.isWXAppInstalled()) {
            listener.unInstall("未安装微信客户端");
            return;
        }
        // Registered just before sending, so the request goes out under this app ID.
        api.registerApp(info.getAppid());
        // false means the request was not sent; success is never reported from this method.
        if (!api.sendReq(PayHelper.getInstance().createWXPayReq(info))) {
            listener.fail();
        }
    }
}
