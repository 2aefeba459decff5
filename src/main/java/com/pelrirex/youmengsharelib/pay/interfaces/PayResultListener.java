/*
 * Callback through which AliPay and WechatPay report a payment outcome.
 */
package com.pelrirex.youmengsharelib.pay.interfaces;

/**
 * 支付结果：成功、失败（含取消）、出错（带说明）、未安装支付客户端。
 */
public interface PayResultListener {
    void success();

    void fail();

    void error(String message);

    void unInstall(String message);
}
