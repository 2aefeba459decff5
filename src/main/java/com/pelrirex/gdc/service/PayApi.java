/*
 * Builds the payment Observables. Each method takes the Retrofit service from ApiClient and calls
 * one endpoint with an action name. It then either flat-maps the result through
 * ApiErrors.responseExtractor or wraps it with ApiObservables helpers. The sweep-code flow chains
 * two submitPayment calls, using SweepCodeMapper to feed the first result's busOrderId into the
 * second.
 */
package com.pelrirex.gdc.service;

import com.pelrirex.gdc.model.LoginInfo;
import com.pelrirex.gdc.model.OrderMessage;
import com.pelrirex.gdc.model.PayResult;
import com.pelrirex.gdc.model.RealAuthInfo;
import com.pelrirex.gdc.network.ApiClient;
import com.pelrirex.gdc.network.ApiErrors;
import com.pelrirex.gdc.network.ApiObservables;

import rx.Observable;

public class PayApi {

    /**
     * The user token is read from SessionManager when this method is called, not when the
     * Observable is subscribed.
     */
    public static Observable<LoginInfo> syncLogin(String authCode){
        return ApiClient.getApi()
                .loginByToken("sync_login",authCode,SessionManager.getInstance().getUserToken())
                .flatMap(ApiErrors.<LoginInfo>responseExtractor())
                ;
    }

    /**
     * 刷新登录凭证
     */
    public static Observable<LoginInfo> refreshLogin(String sign,String authenTicket,String time){
        return ApiClient.getApi()
                .verifySignature("refresh_login",sign,authenTicket,time)
                .flatMap(ApiErrors.<LoginInfo>responseExtractor());
    }

    /**
     * 获取实名认证状态
     */
    public static Observable<RealAuthInfo> getRealAuth(){
        return ApiClient.getApi()
                .queryStatus("get_real_auth")
                .flatMap( ApiErrors.<RealAuthInfo>responseExtractor());
    }

    /**
     * 获取付款码
     */
    public static Observable<PayResult> getSweepCode(double money,String lastSweepTime){
        // The first request goes out with an empty order id. Its PayResult is mapped into a second
        // request that carries its busOrderId, and that response is then unwrapped. The
        // authentication wrapper covers only the first request, while the retry wrapper covers the
        // whole chain.
        final double fMoney = money;
        final String fLastSweepTime = lastSweepTime;
        return ApiObservables.wrapWithRetry(ApiObservables.wrapAuthenticated(ApiClient.getApi()
                .submitPayment("get_sweepCode",money,"",lastSweepTime))
                .flatMap(SweepCodeMapper.of(fMoney, fLastSweepTime))
                .flatMap(ApiErrors.<PayResult>responseExtractor()));

    }

    /**
     * Reuses the amount and lastSweepTime; firstResponse must be non-null, since its busOrderId
     * becomes the order id.
     */
    static Observable requestSweepCode(double money, String lastSweepTime, PayResult firstResponse){
        return ApiClient.getApi()
                .submitPayment("get_sweepCode", money, firstResponse.busOrderId, lastSweepTime);
    }

    /**
     * 根据交易凭证获取付款码
     */
    public static Observable<PayResult> getSweepCodeDirect(double money,String lastSweepTime,String requestId){
        return ApiObservables.wrapWithRetry(ApiObservables.wrapAuthenticated(ApiClient.getApi()
                .submitPayment("get_sweepCode",money, lastSweepTime, requestId)));

    }

    public static Observable<OrderMessage> getOrderMessage(String busOrderId){
        return ApiObservables.wrapRequest(ApiClient.getApi()
                .queryOrder("get_order_msg",busOrderId));
    }
}
