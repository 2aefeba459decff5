package com.pelrirex.gdc.service;

import com.pelrirex.gdc.model.PayResult;

import rx.functions.Func1;

/**
 * Turns a first PayResult into the follow-up sweep-code request with the same amount and
 * lastSweepTime.
 */
final class SweepCodeMapper implements Func1 {
   private final double money;

   private final String lastSweepTime;

   private SweepCodeMapper(double money, String lastSweepTime) {
      this.money = money;
      this.lastSweepTime = lastSweepTime;
   }

   public static Func1 of(double money, String lastSweepTime) {
      return new SweepCodeMapper(money, lastSweepTime);
   }

   @Override
   public Object call(Object payResult) {
      return PayApi.requestSweepCode(money, lastSweepTime, ((PayResult)payResult));
   }
}
