/*
 * Picks a sweep-code path: a null or empty lastSweepTime uses the two-step PayApi.getSweepCode,
 * and anything else uses getSweepCodeDirect. Order-message requests pass straight through to
 * PayApi.
 */
package com.pelrirex.gdc.service;

import android.text.TextUtils;

import com.pelrirex.gdc.model.OrderMessage;
import com.pelrirex.gdc.model.PayResult;

import rx.Observable;

public class PayManager {

    public static Observable<PayResult> getSweepCode(double money,String lastSweepTime,String busOrderId){
        if (TextUtils.isEmpty(lastSweepTime)){
            return PayApi.getSweepCode(money, busOrderId);
        }
        return PayApi.getSweepCodeDirect(money, lastSweepTime, busOrderId);
    }

    public static Observable<OrderMessage> getOrderMessage(String busOrderId){
        return PayApi.getOrderMessage(busOrderId);
    }
}
