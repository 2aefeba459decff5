package com.pelrirex.gdc.service;

import com.pelrirex.gdc.model.PayResult;

import rx.functions.Func1;

/**
 * Turns a first PayResult into the follow-up sweep-code request. latitude is passed as the amount
 * and keyword as lastSweepTime.
 */
final class SweepCodeMapper implements Func1 {
   private final double latitude;

   private final String keyword;

   private SweepCodeMapper(double latitude, String keyword) {
      this.latitude = latitude;
      this.keyword = keyword;
   }

   public static Func1 of(double latitude, String keyword) {
      return new SweepCodeMapper(latitude, keyword);
   }

   @Override
   public Object call(Object payResult) {
      return PayApi.requestSweepCode(latitude, keyword, ((PayResult)payResult));
   }
}
