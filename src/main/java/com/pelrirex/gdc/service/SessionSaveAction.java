/*
 * A doOnNext callback that hands each emitted value, cast to LoginInfo, to
 * SessionManager.saveLoginInfo; a value of any other type throws ClassCastException.
 */
package com.pelrirex.gdc.service;

import com.pelrirex.gdc.model.LoginInfo;

import rx.functions.Action1;

final class SessionSaveAction implements Action1 {
   private final SessionManager session;

   private SessionSaveAction(SessionManager session) {
      this.session = session;
   }

   public static Action1 of(SessionManager session) {
      return new SessionSaveAction(session);
   }

   @Override
   public void call(Object loginInfo) {
      this.session.saveLoginInfo(((LoginInfo)loginInfo));
   }
}
