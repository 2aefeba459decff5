/*
 * Builds payment requests from entity objects. It produces a filled SDK PayReq for one service
 * and, for another, an order string of key="value" pairs joined by &, plus the sign-type fragment.
 * One shared instance comes from getInstance.
 */
package com.pelrirex.youmengsharelib.util;

import com.pelrirex.youmengsharelib.pay.PayConstant;
import com.pelrirex.youmengsharelib.pay.entity.AliPayInfoEntity;
import com.pelrirex.youmengsharelib.pay.entity.WechatPayInfoEntity;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.text.DecimalFormat;

public class PayHelper {

    private static PayHelper helper;

    /**
     * Lazily creates the single instance. The second null check inside the lock stops two threads
     * that both saw null from each building one.
     */
    public static PayHelper getInstance() {
        if (helper == null) {
            synchronized (PayHelper.class) {
                if (helper == null) {
                    helper = new PayHelper();
                }
            }
        }
        return helper;
    }

    public PayReq createWXPayReq(WechatPayInfoEntity info) {
        PayReq req = new PayReq();
        req.appId = info.getAppid();
        req.partnerId = info.getPartnerid();
        req.prepayId = info.getPrepayid();
        req.packageValue = info.getPackageX();
        req.nonceStr = info.getNoncestr();
        req.timeStamp = info.getTimestamp();
        req.sign = info.getSign();

        return req;
    }

    /**
     * create the order info. 创建订单信息
     */
    public String getALIOrderInfo(AliPayInfoEntity info) {

        // 签约合作者身份ID
        String orderInfo = "partner=" + "\"" + PayConstant.ALI_PARTNER + "\"";

        // 签约卖家支付宝账号
        orderInfo += "&seller_id=" + "\"" + PayConstant.ALI_SELLER_ID + "\"";

        // 商户网站唯一订单号
        orderInfo += "&out_trade_no=" + "\"" + info.getTradeID() + "\"";

        // 商品名称
        orderInfo += "&subject=" + "\"" + info.getSubject() + "\"";

        // 商品详情
        orderInfo += "&body=" + "\"" + info.getBody() + "\"";

        // 商品金额
        orderInfo += "&total_fee=" + "\"" + formatAmount(info.getTotalFee()) + "\"";

        // 服务器异步通知页面路径
        orderInfo += "&notify_url=" + "\"" + info.getNotifyUrl() + "\"";

        // 服务接口名称， 固定值
        orderInfo += "&service=\"mobile.securitypay.pay\"";

        // 支付类型， 固定值
        orderInfo += "&payment_type=\"1\"";

        // 参数编码， 固定值
        orderInfo += "&_input_charset=\"utf-8\"";

        // The result starts with partner= and has no leading or trailing &; each value sits in
        // double quotes, fixed ones included.
        return orderInfo;
    }

    private String formatAmount(String amount) {
        DecimalFormat decimalFormat = new DecimalFormat("#0.00");
        // Always gives two decimals: "12.5" becomes "12.50" and "3" becomes "3.00". A non-numeric
        // amount throws NumberFormatException, and null throws NullPointerException.
        return decimalFormat.format(Double.parseDouble(amount));
    }

    /**
     * get the sign type we use. 获取签名方式
     */
    public String getSignType() {
        // Returns the fragment alone, with no leading &.
        return "sign_type=\"RSA\"";
    }
}
