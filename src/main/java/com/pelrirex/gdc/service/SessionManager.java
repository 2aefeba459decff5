/*
 * Process-wide holder of session state: a lazily created singleton keeps the current LoginInfo,
 * app key and user token. refreshLogin signs a refresh request from the stored LoginInfo. Through
 * SessionSaveAction, it then replaces that LoginInfo with each one the server returns.
 */
package com.pelrirex.gdc.service;

import com.pelrirex.gdc.model.LoginInfo;
import com.pelrirex.gdc.util.Md5Util;

import rx.Observable;

public class SessionManager {

    private static SessionManager instance;

    private LoginInfo loginInfo;


    private String appKey;

    private String userToken;


    private SessionManager(){

    }

    public static SessionManager getInstance(){
        if (instance == null){
            synchronized (SessionManager.class){
                if (instance == null){
                    instance = new SessionManager();
                }
            }
        }
        return instance;
    }

    public void setLoginInfo(LoginInfo loginInfo){
        this.loginInfo = loginInfo;
    }

    public LoginInfo getLoginInfo(){
        return loginInfo;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey(){
        return appKey;
    }


    /**
     * Needs a stored LoginInfo, or it throws NullPointerException. Time is in whole seconds, so
     * 1234567 ms gives "1234". The sign is the MD5 hex of authenUserId, time and sessionSecret
     * joined without separators.
     */
    public Observable<LoginInfo> refreshLogin(){
        String time = String.valueOf(System.currentTimeMillis()/1000);
        String sign = Md5Util.md5(loginInfo.authenUserId + time + loginInfo.sessionSecret);
        return PayApi.refreshLogin(sign, loginInfo.authenTicket, time)
                .doOnNext(SessionSaveAction.of(this));
    }

    final void saveLoginInfo(LoginInfo loginInfo){
        setLoginInfo(loginInfo);
    }

    public String getUserToken(){
        return userToken;
    }

    public String getTipUrl(){
        return loginInfo != null ? loginInfo.tipUrl : "";
    }

}
